/*
 * Reads the game id "aid" from the intent and queues a Volley request on
 * MainApplication.requestQueue for the game's detail. Gson turns that detail into H5Data, which
 * fills the icon, name and description and enables the play button. Play opens XYXActivity with
 * the game's play URL, title and icon. When "formgift" is true, a second request lists the game's
 * gifts in a RecyclerView. Both answers are read from the JSON's "data" field, and failures only
 * show a toast.
 */
package cn.lorvaria.phoneassist.H5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.H5.common.GiftData;
import cn.lorvaria.phoneassist.H5.common.H5Data;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.GiftListAdapter2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of one H5 game, given by its "aid": icon, name, description and a play button that opens
 * XYXActivity. With "formgift" set, the game's gifts are listed below.
 */
public class LorvariaH5DetailActivity extends Activity {

    /**
     * 0 when the intent has no "aid"; it is still appended to both request URLs.
     */
    private int aid;
    private H5Data game;
    private ImageView iconImage;
    private TextView nameText;
    private TextView descText;
    private Button playButton;
    private RecyclerView giftList;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_detail);
        aid = getIntent().getIntExtra("aid", 0);

        iconImage = (ImageView) findViewById(R.id.h5_detail_icon);
        nameText = (TextView) findViewById(R.id.h5_detail_name);
        descText = (TextView) findViewById(R.id.h5_detail_desc);
        playButton = (Button) findViewById(R.id.h5_detail_play);
        giftList = (RecyclerView) findViewById(R.id.h5_detail_gifts);
        // The RecyclerView needs a layout manager before it can show the adapter that is set
        // later.
        giftList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.h5_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 游戏信息到达之前不能开始玩
        playButton.setEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LorvariaH5DetailActivity.this, XYXActivity.class);
                // game is set before the button is enabled, so it is non-null whenever this click
                // can happen.
                intent.putExtra("weburl", game.getPlayurl());
                intent.putExtra("name", game.getTitle());
                intent.putExtra("icon", game.getIcon());
                startActivity(intent);
            }
        });

        loadDetail();
        // The two requests run independently, so the gift list may arrive before the detail.
        if (getIntent().getBooleanExtra("formgift", false)) {
            loadGifts();
        }
    }

    private void loadDetail() {
        StringRequest request = new StringRequest(Connect.DETAIL + aid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The "data" value is read as a string and parsed again by Gson, so a missing
                    // "data" throws JSONException.
                    game = gson.fromJson(new JSONObject(response).getString("data"), H5Data.class);
                    // Gson returns null for JSON null or empty data, and this turns that case into
                    // the same failure toast as bad JSON.
                    if (game == null) {
                        throw new JSONException("data");
                    }
                    ImageLoadUtils.loadImage(iconImage, game.getIcon(), LorvariaH5DetailActivity.this);
                    nameText.setText(game.getTitle());
                    descText.setText(game.getDescription());
                    // Enabled only after every view is filled, so a failed parse leaves play
                    // switched off.
                    playButton.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(LorvariaH5DetailActivity.this, "加载失败，请检查网络状态");
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(LorvariaH5DetailActivity.this, "加载失败，请检查网络状态");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils2.showToast(LorvariaH5DetailActivity.this, "数据加载失败，请检查网络链接");
            }
        });
        // Volley delivers both listeners on the main thread, so the views are set directly.
        MainApplication.requestQueue.add(request);
    }

    private void loadGifts() {
        StringRequest request = new StringRequest(Connect.GAME_GIFT_LIST + aid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The TypeToken keeps the List<GiftData> element type for Gson; a raw List
                    // would give maps instead.
                    List<GiftData> gifts = gson.fromJson(new JSONObject(response).getString("data"),
                            new TypeToken<List<GiftData>>() {
                            }.getType());
                    // A null or empty list leaves the gift list as the layout set it, with no
                    // toast.
                    if (gifts != null && gifts.size() > 0) {
                        giftList.setAdapter(new GiftListAdapter2(gifts, LorvariaH5DetailActivity.this));
                        giftList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(LorvariaH5DetailActivity.this, "加载失败，请检查网络状态");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils2.showToast(LorvariaH5DetailActivity.this, "数据加载失败，请检查网络链接");
            }
        });
        MainApplication.requestQueue.add(request);
    }
}
