/*
 * Shows the apps in the shared MainPage_New.pendingUpdates list through an IgnoreListAdapter kept
 * in a public static field. Tapping a row asks the adapter to toggle that row's menu. onResume
 * looks the views up again and attaches a fresh adapter over the same list. onDestroy clears the
 * static field only while this list view still uses it.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.lorvaria.phoneassist.adapter.IgnoreListAdapter;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IgnrUpdateActivity extends Activity{
	static public IgnoreListAdapter adapter;
	private ListView listView;
	private LinearLayout backButton;
	private List<UpdateAppListItemData> appList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ignoractivity);
		appList = new ArrayList<>();
		// appList now refers to the same list object as MainPage_New.pendingUpdates, replacing the
		// empty list created just before.
		appList = MainPage_New.pendingUpdates;
		initViews();
		initListeners();
	}

	private void initViews(){
		listView = (ListView) findViewById(R.id.ignored_list_view);
		backButton = (LinearLayout) findViewById(R.id.lin_back);
	}

	private void initListeners(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the static field at click time, so the tap reaches whichever adapter was
				// attached last.
				adapter.toggleMenu(view, position);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is built after the listeners, so each call (from onCreate and each onResume)
		// replaces the static field and the list's adapter.
		adapter = new IgnoreListAdapter(this, appList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
		initViews();
		initListeners();
		// Page start and end, and resume and pause, are paired under the page name for analytics.
		MobclickAgent.onPageStart("IgnrUpdateActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IgnrUpdateActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the static adapter only when this list view still shows it, leaving in place an
		// adapter that another screen attached.
		if (null != adapter && null != listView && listView.getAdapter() == adapter) {
			adapter = null;
		}
		super.onDestroy();
	}
}
