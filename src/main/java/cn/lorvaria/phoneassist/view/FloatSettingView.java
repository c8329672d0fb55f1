/*
 * Shows a floating panel that lists installed games, loading the list off the main thread. The
 * constructor inflates the layout, wires the back button and starts a worker thread that reads
 * games from InstalledGameDao. It then sends a TaskHandler.Task to a main-looper handler, and that
 * task's exec builds the adapter from games and gameData and hides the loading bar. The back
 * button and the back key both return to the wheel view through FloatViewManager.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.FloatLayerGameAdapter;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import java.util.List;

public class FloatSettingView extends LinearLayout {
	public int width;
	public int height;
	// 提供快捷方式点击的listview
	private ListView listView;
	// listView的加载提示
	private ProgressBar loadingBar;
	// 返回按钮
	private ImageView backButton;
	private Context context;
	private FloatLayerGameAdapter adapter;
	/**
	 * Written by the worker thread and read in the posted task on the main thread.
	 */
	private List<InstalledGameData> games;
	private InstalledGameData gameData;
	// 用到了线程操作，使用handler进行UI界面更新
	private Handler handler;
	// 悬浮窗口管理器
	private FloatViewManager manager;

	public FloatSettingView(Context context) {
		this(context, null);
	}

	public FloatSettingView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.float_setting, this);
		// 绑定handler到主线程 用于改变UI
		handler = new TaskHandler(Looper.getMainLooper());
		manager = FloatViewManager.getInstance(context);
		initViews();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// 获取游戏列表
		new Thread() {
			@Override
			public void run() {
				InstalledGameDao inDao = InstalledGameDao.getInstance(context);
				games = inDao.getGamesWithDefaultAddType();
				Message message = Message.obtain();
				// Building the adapter in a task sent to the main-looper handler keeps the
				// ListView and the loading bar touched only on the main thread.
				message.obj = new TaskHandler.Task() {
					@Override
					public void exec() {
						adapter = new FloatLayerGameAdapter(getContext(), 0,
								games, gameData);
						listView.setAdapter(adapter);
						loadingBar.setVisibility(View.GONE);
					}
				};
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * This only takes effect if called before the posted task runs. Calling it right after
	 * construction on the main thread is in time, because that task cannot run until the current
	 * main-thread work returns.
	 */
	public void setGameData(InstalledGameData gameData) {
		this.gameData = gameData;
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		width = this.findViewById(R.id.float_layer_setting_rl)
				.getLayoutParams().width;
		height = this.findViewById(R.id.float_layer_setting_rl)
				.getLayoutParams().height;
		backButton = (ImageView) this.findViewById(R.id.float_layer_back_btn);
		loadingBar = (ProgressBar) this.findViewById(R.id.float_layer_loading);
		listView = (ListView) this.findViewById(R.id.float_layer_lv);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				manager.switchToWheelView();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			manager.switchToWheelView();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// The home key is consumed rather than passed to super.onKeyDown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
