/*
 * Lists videos from the static NewsDetailActivity.videoList through an EpisodeAdapter and opens
 * FullScreenVideo with the tapped item's URL, while reporting page time to Umeng analytics.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.phoneassist.adapter.EpisodeAdapter;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.umeng.analytics.MobclickAgent;

public class VidoListActivity extends Activity
{
    private ListView listView;
    private ImageView backButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videolist);
        initViews();
        setupListeners();
    }

    private void initViews() {
        this.listView = ((ListView)findViewById(R.id.list));
        this.backButton = ((ImageView)findViewById(R.id.btn_back));
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                VidoListActivity.this.finish();
            }
        });
        // The list comes from a static field on NewsDetailActivity, read once when the adapter is
        // built here.
        listView.setAdapter(new EpisodeAdapter(getApplicationContext(), NewsDetailActivity.videoList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is cast to String and used as the video URL, so EpisodeAdapter's
                // getItem must return the URL string for that position.
                String videoUrl = (String)VidoListActivity.this.listView.getItemAtPosition(position);
                // The application context builds the intent, but it is started from the activity,
                // so no new-task flag is needed.
                Intent playIntent = new Intent(VidoListActivity.this.getApplicationContext(), FullScreenVideo.class);
                playIntent.putExtra("url", videoUrl);
                VidoListActivity.this.startActivity(playIntent);
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // The page name matches the one in onPause so Umeng pairs the start and end.
        MobclickAgent.onPageStart("VidoListActivity");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VidoListActivity");
        MobclickAgent.onPause(this);
    }
}
