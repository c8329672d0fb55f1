/*
 * Shows the games of one fixed subject (aid 979321) in a list, requesting page 1 when the activity
 * is created. The static listView, adapter and uiHandler are shared with helper classes, and
 * isVisible is true only between onResume and onStop. Pause and resume work is posted to
 * workHandler as message tasks.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.net.DownloadStarter;

import com.android.volley.RequestQueue;

import java.util.List;

public class MyotherPhoneassist extends Activity
{
	static ListView listView;
	public static AppListAdapter adapter;
	private RelativeLayout  container;
	private RequestQueue requestQueue;
	private int screenWidth;
	private int screenHeight;

	/**
	 * 已存在其他游戏列表
	 */
	List<AppListItemData> itemList;

	public static boolean isVisible = false;

	boolean hasMore = true;
	private boolean loading = true;
	private int pageNumber = 1;

	Handler workHandler;
	/**
	 * Created once on the main looper when the class loads, so its messages run on the UI thread.
	 */
	public static Handler uiHandler = new MyotherListHandler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamelist_activity);
		listView = (ListView) findViewById(R.id.datalist_view);
		workHandler = new TaskHandler();
		requestQueue = MainApplication.requestQueue;
		
		container = (RelativeLayout) findViewById(R.id.gamelist_view);
		final ImageView backButton = (ImageView) findViewById(R.id.home_menu_btn);
		backButton.setOnClickListener(new MyotherBackListener(this));
		
		DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        // Three quarters of the display height, e.g. 1920 px gives 1440.
        this.screenHeight = dm.heightPixels * 3 / 4;
        
        // Above HONEYCOMB_MR2 (API 13) the list comes from the shared request queue; older
        // versions go through DownloadStarter with the same parameters.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            String url = NetAddress.getsubZhuanji(new String[][] { { "aid", "979321" }, { "page", "" + pageNumber } });
            requestQueue.add(new com.android.volley.toolbox.StringRequest(url, new MyotherResponseListener(this), new MyotherErrorListener(this)));
        }else {
            new DownloadStarter().loadSubjectList(new String[][] { { "aid", "979321" }, { "page", "" + pageNumber } }, new MyotherLoadCallback(this), this);
        }

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The adapter is static, so it is cleared here; onResume and onPause post no task while it
		// is null.
		adapter = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The pause task is posted only when the list has more than one item and an adapter
		// exists.
		if (itemList != null && itemList.size() > 1)
		{
			if (adapter != null)
			{
				Message message = Message.obtain();
				message.obj = new MyotherPauseTask(this);
				workHandler.sendMessage(message);
			}
		}
		com.umeng.analytics.MobclickAgent.onPageEnd("MyotherPhoneassist");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MainApplication.currentPage = "MyotherPhoneassist";

		isVisible = true;
		if (adapter != null)
		{
			Message message = Message.obtain();
			message.obj = new MyotherResumeTask(this);
			workHandler.sendMessage(message);
		}
		com.umeng.analytics.MobclickAgent.onPageStart("MyotherPhoneassist");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancels queued requests whose tag is this activity; isVisible stays false until the next
		// onResume.
		requestQueue.cancelAll(this);
		isVisible = false;
	}

}
