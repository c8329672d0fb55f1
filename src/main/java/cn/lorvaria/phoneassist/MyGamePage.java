/*
 * Shows the user's saved games in two lists. The first holds games of the default add type, the
 * second those of add type 1, and each list keeps only entries whose package is installed and
 * launchable. loadGames shows a progress dialog, reads both lists from InstalledGameDao and
 * filters them on a worker thread. A main-thread Handler then builds fresh adapters and toggles
 * the empty text. RefreshReceiver, registered in onCreate and unregistered in onDestroy, reruns
 * loadGames on the "cn.lorvaria.REFRESH" broadcast that MyGameAddPage sends. Long-pressing a row
 * in the second list deletes that game after confirmation.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.MyGameSimpleAdapter;
import cn.lorvaria.phoneassist.adapter.MyGameListAdapter;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.gametools.ListViewHelper;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.usermanager.UserCenterPlaygamePage;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.MyListview;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏页面
 *
 */
public class MyGamePage extends Activity {

    private static final String TAG = "MyGamePage_SwipeListView";
    private MyGameListAdapter adapter;
    private MyGameSimpleAdapter swipeAdapter;
    private ListView listView;
    private MyListview swipeListView;
    private TextView emptyText;
    private LinearLayout backLayout;
    private Button addButton;
    private Button playButton;

    /**
     * Rows for the main list, from getGamesWithDefaultAddType after filtering.
     */
    private List<InstalledGameData> gameList;
    /**
     * Rows for the second list, from getGamesByAddType(1) after filtering. Long-click positions
     * index into it.
     */
    private List<InstalledGameData> extraGameList;

    private InstalledGameDao gameManager;
    /**
     * The "uid" key in this store decides whether the play button opens the play page or the login
     * page.
     */
    private SharedPreferences prefs;
    private RefreshReceiver refreshReceiver;

    /**
     * 数据loading
     */
    private ProgressDialog progressDialog;

    /**
     * The receiver is registered after the first load, so only later broadcasts trigger reloads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygames);

        gameManager = InstalledGameDao.getInstance(this);
        prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);
        initViews();
        loadGames();

        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.lorvaria.REFRESH");
        registerReceiver(refreshReceiver, filter);
    }

    private void initViews() {
        emptyText = (TextView) findViewById(R.id.mygame_none_result_layout); // 无结果显示
        listView = (ListView) findViewById(R.id.listview_mygame); // 游戏列表
        swipeListView = (MyListview) findViewById(R.id.listview_mygame2);
        backLayout = (LinearLayout) findViewById(R.id.lin_back); // 返回按钮
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playButton = (Button) findViewById(R.id.btn_playgame);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 is the default when no uid is stored, which sends the user to login.
                if (prefs.getInt("uid", -1) != -1) {
                    startActivity(new Intent(MyGamePage.this, UserCenterPlaygamePage.class));
                } else {
                    startActivity(new Intent(MyGamePage.this, UserLoginPage.class));
                }
            }
        });

        addButton = (Button) findViewById(R.id.iv_mygame_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyGamePage.this, MyGameAddPage.class));
            }
        });
        swipeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into extraGameList, the list swipeAdapter
                // was built from.
                final InstalledGameData game = extraGameList.get(position);
                new AlertDialog.Builder(MyGamePage.this)
                        .setIcon(R.drawable.notifi_quit_icon)
                        .setTitle("温馨提示")
                        .setMessage("您确定要删除" + game.getName() + "?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The database row goes first, then the in-memory list, then the adapter
                        // is told to redraw. The row is removed without a full reload.
                        InstalledGameDao.getInstance(MyGamePage.this).deleteByPackage(game.getPackageName());
                        extraGameList.remove(position);
                        swipeAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    /**
     * Both lists are read again from the database on a worker thread. The fields keep the lists
     * the adapters show until the handler takes the new ones from msg.obj.
     */
    private void loadGames() {
        // The lists are created only on the first call. On a reload, the old lists stay in place
        // until the handler replaces them.
        if (gameList == null) {
            gameList = new ArrayList<>();
        }
        if (extraGameList == null) {
            extraGameList = new ArrayList<>();
        }

        // A dialog is shown whenever none is visible. The else branch is reached only while a
        // load's dialog is still showing, so a refresh during a load is skipped.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...",
                    true, true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (progressDialog.isShowing()) {
            return;
        }

        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // If the user cancels the dialog, isShowing is false when the result arrives and
                // the result is dropped.
                if (progressDialog == null || progressDialog.isShowing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (msg.what == 1) {
                        Object[] objs = (Object[]) msg.obj;
                        // The worker packs the results as {default-type list, type-1 list}, so the
                        // order here must match.
                        gameList = (List<InstalledGameData>) objs[0];
                        extraGameList = (List<InstalledGameData>) objs[1];
                        if (gameList != null || gameList.size() > 0) {
                            adapter = new MyGameListAdapter(MyGamePage.this, gameList);
                            listView.setAdapter(adapter);
                            ListViewHelper.setHeightByChildren(listView);
                        }

                        if (extraGameList != null || extraGameList.size() > 0) {
                            swipeAdapter = new MyGameSimpleAdapter(MyGamePage.this, extraGameList);
                            swipeListView.setAdapter(swipeAdapter);
                        }
                        // The empty text is hidden as soon as either list has at least one row.
                        if ((gameList != null && gameList.size() != 0) || (extraGameList != null && extraGameList.size() != 0)) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }

                    }

                    else {
                        Toast.makeText(MyGamePage.this, "加载游戏出错...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Database reads and package filtering both run on this thread; any exception
                    // becomes what -1 and a toast.
                    List<InstalledGameData> games = filterInstalledGames(gameManager.getGamesWithDefaultAddType());
                    List<InstalledGameData> extraGames = filterInstalledGames(gameManager.getGamesByAddType(1));
                    msg.what = 1;
                    msg.obj = new Object[]{games, extraGames};
                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Keeps each stored game whose package name matches a launchable installed package and sets
     * its icon from that package. The output follows the order of the input list, and games whose
     * app is no longer installed are left out.
     */
    private List<InstalledGameData> filterInstalledGames(List<InstalledGameData> games) {
        List<InstalledGameData> validRetValue = new ArrayList<>();

        List<PackageInfo> installedPackageInfos = PackageUtils2.getLaunchableNonSystemPackages(this);
        for (InstalledGameData game : games) {
            for (PackageInfo info : installedPackageInfos) {
                if (info.packageName.equals(game.getPackageName())) {
                    game.setIcon(info.applicationInfo.loadIcon(this.getPackageManager()));
                    validRetValue.add(game);
                }
            }
        }
        return validRetValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyGamePage"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyGamePage");
        MobclickAgent.onPause(this);
    }

    /**
     * Pairs with registerReceiver in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, where loadGames may
     * create its dialog and Handler.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGames();
        }
    }


}
