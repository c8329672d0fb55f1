/*
 * Shows a fixed list of seven game categories and opens ClassifyViewSubpage for the one tapped.
 * The list is built in code during initViews with no network request. Each tap passes the
 * category's id and name, together with a page type of 3, in a Bundle.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.ClassifyAppListAdapter;
import cn.lorvaria.phoneassist.common.ClassifyAppListItemData;

import java.util.ArrayList;
import java.util.List;

public class OnlineClassify extends Activity implements OnItemClickListener {
	private TextView titleView;

	private ImageView backButton;

	private ImageView menuButton;

	private ListView categoryList;

	private ClassifyAppListAdapter categoryAdapter;

	private List<ClassifyAppListItemData> categories;

	/**
	 * Page type handed to the subpage; it stays 0 until loadDefaultCategories sets it to 3.
	 */
	private int pageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classfy_list);

		categories = new ArrayList<ClassifyAppListItemData>();
		initViews();
	}

	private void initViews() {
		categoryList = (ListView) findViewById(R.id.listviewtab);
		titleView = (TextView) findViewById(R.id.text_title);
		backButton = (ImageView) findViewById(R.id.ic_back);
		menuButton = (ImageView) findViewById(R.id.title_bar_icon);

		titleView.setText("网游分类");
		categoryList.setOnItemClickListener(this);
		backButton.setOnClickListener(new OnlineBackClick(this));
		menuButton.setOnClickListener(new OnlineMenuClick(this));
		loadDefaultCategories();
	}

	/**
	 * 加载默认分类
	 */
	private void loadDefaultCategories() {
		pageType = 3;
		// Clearing first means a second call rebuilds the seven entries instead of appending
		// duplicates.
		categories.clear();

		// Each entry holds a display name, a category id sent to the subpage and a drawable
		// resource id for its icon.
		categories.add(new ClassifyAppListItemData("回合", 521,
				2130837670));
		categories.add(new ClassifyAppListItemData("策略", 522,
				2130837671));
		categories.add(new ClassifyAppListItemData("休闲", 523,
				2130837974));

		categories.add(new ClassifyAppListItemData("角色", 571,
				2130837676));
		categories.add(new ClassifyAppListItemData("即时", 520,
				2130837669));
		categories.add(new ClassifyAppListItemData("模拟", 576,
				2130837678));
		categories.add(new ClassifyAppListItemData("养成", 525,
				2130837683));
		categoryAdapter = new ClassifyAppListAdapter(this, categories, categoryList);
		categoryList.setAdapter(categoryAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter directly; the list has no header views added here, so it
		// matches the order the categories were added.
		ClassifyAppListItemData item = categoryAdapter.getItem(position);
		Intent intent = new Intent(this, ClassifyViewSubpage.class);
		Bundle bundle = new Bundle();
		// The "classtag" key carries the literal string "classtag" alongside PageType, id and
		// name.
		bundle.putString("classtag", "classtag");
		bundle.putInt("PageType", pageType);
		bundle.putInt("id", item.getId());
		bundle.putString("name", item.getNameString());
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	protected void onPause() {
		super.onPause();

		com.umeng.analytics.MobclickAgent.onPageEnd("OnlineClassify");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		com.umeng.analytics.MobclickAgent.onPageStart("OnlineClassify");
		com.umeng.analytics.MobclickAgent.onResume(this);

	}

}
