/*
 * Lists the games saved in InstalledGameDao that are still installed as launchable non-system
 * packages, each with its current icon. onCreate starts FloatLayerService, then a worker thread
 * reads and filters the games and posts a TaskHandler.Task through a handler on the main looper,
 * and the task updates the views. installedGames is assigned before the message is sent, so the
 * task reads the finished list.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.adapter.InstalledGameAdapter;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.services.FloatLayerService;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装游戏列表
 */
public class FloatLayerActivity extends Activity {
	private InstalledGameAdapter adapter;
	private RelativeLayout emptyLayout;
	private LinearLayout backLayout;

	private List<InstalledGameData> installedGames;

	private Handler handler;
	private ListView listView;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_layer_activity);

		// Bound to the main looper, so messages it handles run on the UI thread.
		handler = new TaskHandler(Looper.getMainLooper());
		initViews();
		initListeners();
		startService(new Intent(this, FloatLayerService.class));

		new Thread() {
			public void run() {
				InstalledGameDao dao = InstalledGameDao.getInstance(FloatLayerActivity.this);
				// Database reads and icon loading run here, off the main thread.
				installedGames = filterInstalledGames(dao.getAllGames());
				Message msg = Message.obtain();
				msg.obj = new TaskHandler.Task() {
					public void exec() {
						// Neither the DAO rows nor the launchable packages matched, so the empty
						// layout replaces the list.
						if (installedGames == null || installedGames.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							loadingBar.setVisibility(View.GONE);
						} else {
							adapter = new InstalledGameAdapter(FloatLayerActivity.this, installedGames);
							listView.setAdapter(adapter);
						}
						// Runs in both branches, so the loading bar always goes away once the
						// result is shown.
						loadingBar.setVisibility(View.GONE);
					}
				};

				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initViews() {
		emptyLayout = (RelativeLayout) findViewById(R.id.float_none_result_layout);
		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		loadingBar = (ProgressBar) findViewById(R.id.float_layer_loading);
		listView = (ListView) findViewById(R.id.float_layer_lv);
	}

	private void initListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatLayerActivity.this.finish();
			}
		});
	}

	/**
	 * 过滤出仍安装在设备上的游戏，并加载其图标
	 */
	private List<InstalledGameData> filterInstalledGames(List<InstalledGameData> allGames) {
		// Each stored game is compared with every launchable package; the result keeps the DAO's
		// order and adds a game once for each package whose name matches.
		List<InstalledGameData> filterApps = new ArrayList<InstalledGameData>();
		List<PackageInfo> packages = PackageUtils2.getLaunchableNonSystemPackages(this);
		for (InstalledGameData app : allGames) {
			for (PackageInfo packageInfo : packages) {
				if (packageInfo.packageName.equals(app.getPackageName())) {
					InstalledGameData game = app;
					// The icon is set on the stored game object itself, not on a copy.
					game.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
					filterApps.add(game);
				}
			}
		}
		return filterApps;
	}

	public void onResume() {
		super.onResume();
		// 友盟数据统计
		MobclickAgent.onPageStart("FloatLayerActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟数据统计
		MobclickAgent.onPageEnd("FloatLayerActivity");
		MobclickAgent.onPause(this);
	}

}
