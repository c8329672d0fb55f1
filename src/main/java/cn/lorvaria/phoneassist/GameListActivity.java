/*
 * Hosts one list screen inside R.id.container and picks the fragment from the launching intent. A
 * flag of 1 shows SearchVideoFragment. Any other value, including the default 0 when the extra is
 * absent, shows GameListFragment2, built from the "type" and "issoft" extras. The header has back,
 * search and download-manager buttons, and its title comes from the "title" extra.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.phoneassist.fragment.SearchVideoFragment;
import cn.lorvaria.phoneassist.fragment2.GameListFragment2;

import com.statusbar.tint.StatusBarTinter;
import com.umeng.message.PushAgent;

public class GameListActivity extends AppCompatActivity {
    private int flag;
    private String listType;
    private boolean isSoft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_game_list);
        StatusBarTinter.with(this).transparentStatusBar()
                .titleBar(findViewById(R.id.header))
                .init();
        listType = getIntent().getStringExtra("type");
        flag = getIntent().getIntExtra("flag",0);
        isSoft = getIntent().getBooleanExtra("issoft",false);
        findViewById(R.id.lin_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.base_search).setOnClickListener(this::onSearchClick);
        ((TextView)findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.base_down).setOnClickListener(this::onDownloadClick);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one already in the container, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            showFragmentByFlag();
        }
    }

    private void onBackClick(View view){
        finish();
    }

    private void onSearchClick(View view){
        Intent intent = new Intent(this,LorvaRiaSearchHelperActivity.class);
        Bundle bundle = new Bundle();
        // Sends the search helper the same pageType 3 that GameTopActivity sends.
        bundle.putInt("pageType",3);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void onDownloadClick(View view){
        startActivity(new Intent(this,DownloadManagerActivity.class));
    }

    private void showFragmentByFlag() {
        // Case 0 and the default branch both lead to the list fragment, so a flag of 7 behaves
        // like a flag of 0.
        switch (flag) {
            case 0:
                showListFragment();
                break;
            case 1:
                showHomeFragment();
                break;
            default:
                showListFragment();
                break;
        }
    }

    private void showListFragment(){
        GameListFragment2 fragment = new GameListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("type", listType);
        bundle.putBoolean("issoft",isSoft);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of losing the transaction on a later restore.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void showHomeFragment(){
        getSupportFragmentManager().beginTransaction().add(R.id.container, new SearchVideoFragment()).commitAllowingStateLoss();
    }
}
