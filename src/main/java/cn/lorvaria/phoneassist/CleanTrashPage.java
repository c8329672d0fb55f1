/*
 * Shows the trash that CleanPage's scan left behind: thumbnails, logs, empty directories and
 * matched folders, with a count and size for each group and an overall total. initViews reads
 * CleanPage's static counters and lists, fills in the text and hides the groups whose count is
 * zero. loadList then gives the matched folders to the list view. One checked-change listener
 * serves the three group checkboxes, and one click listener serves the header, the rows, the clean
 * button and the select-all box.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.TrashListAdapter;
import cn.lorvaria.phoneassist.database.CleanDataDao;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.view.MyListview;

import com.umeng.analytics.MobclickAgent;

public class CleanTrashPage extends Activity {

	private LinearLayout rootLayout;
	public static Button cleanButton, backButton;

	MyListview trashListView;
	private CheckBox selectAllBox;
	TrashListAdapter trashAdapter;
	CleanDataDao dataManager;

	private TextView totalCountText, totalSizeText;
	private TextView emptyDirCountText, emptyDirSizeText;
	private TextView logCountText, logSizeText;
	private TextView thumbCountText, thumbSizeText;

	TextView emptyTipText;
	ImageView thumbIcon, logIcon;
	RelativeLayout thumbRow;
	RelativeLayout logRow, emptyDirRow, emptyPanel;
	LinearLayout cacheRow, repeatRow, bottomRow;
	CheckBox logCheckBox, thumbCheckBox, emptyDirCheckBox;

	boolean selectAll = true;

	/**
	 * Each listener is a single instance shared by every view that bindListeners registers it on.
	 */
	private final CompoundButton.OnCheckedChangeListener checkListener = new TrashCheckListener(
			this);
	private final View.OnClickListener clickListener = new TrashClickListener(
			this);

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.clean_header);
		cacheRow = (LinearLayout) findViewById(R.id.trash_cache_row);
		repeatRow = (LinearLayout) findViewById(R.id.trash_repeat_row);
		cleanButton = (Button) findViewById(R.id.scan_button);
		backButton = (Button) findViewById(R.id.cancel_button);
		trashListView = (MyListview) findViewById(R.id.trash_list);
		trashListView.setFocusable(false);

		//选择按钮
		selectAllBox = (CheckBox) findViewById(R.id.trash_select_all);
		logCheckBox = (CheckBox) findViewById(R.id.cb_cache);
		thumbCheckBox = (CheckBox) findViewById(R.id.cb_thumb);
		emptyDirCheckBox = (CheckBox) findViewById(R.id.cb_empty_dir);

		//文本
		totalCountText = (TextView) findViewById(R.id.total_count_text);
		totalSizeText = (TextView) findViewById(R.id.total_size_text);
		emptyDirSizeText = (TextView) findViewById(R.id.empty_dir_size);
		emptyDirCountText = (TextView) findViewById(R.id.empty_dir_count_text);
		logCountText = (TextView) findViewById(R.id.log_text_count);
		logSizeText = (TextView) findViewById(R.id.log_text_size);
		thumbCountText = (TextView) findViewById(R.id.thumbnail_text_count);
		thumbSizeText = (TextView) findViewById(R.id.thumbnail_text_size);
		thumbRow = (RelativeLayout) findViewById(R.id.thumbnail_row);
		logRow = (RelativeLayout) findViewById(R.id.trash_log_row);
		emptyDirRow = (RelativeLayout) findViewById(R.id.empty_row);
		bottomRow = (LinearLayout) findViewById(R.id.bottom_row);
		emptyPanel = (RelativeLayout) findViewById(R.id.trash_empty_panel);
		emptyTipText = (TextView) findViewById(R.id.empty_tip_text);

		//隐藏小图标
		thumbIcon = (ImageView) findViewById(R.id.thumbnail_row_icon);
		logIcon = (ImageView) findViewById(R.id.trash_log_icon);

		//thumb
		thumbCountText.setText(CleanPage.thumbnailCount + "");
		thumbSizeText.setText(FileUtils
				.formatFileSize(CleanPage.thumbnailSize));
		// The zero test compares the displayed text with "0", so it depends on the count set just
		// above. A zero count hides both the row and its small icon.
		if (thumbCountText.getText().equals("0")) {
			thumbRow.setVisibility(View.GONE);
			thumbIcon.setVisibility(View.GONE);
		}

		//log
		logCountText.setText(CleanPage.logCount + "");
		logSizeText.setText(FileUtils.formatFileSize(CleanPage.logSize));
		if (logCountText.getText().equals("0")) {
			logRow.setVisibility(View.GONE);
			logIcon.setVisibility(View.GONE);
		}

		//empty
		emptyDirCountText.setText(CleanPage.emptyDirCount + "");
		emptyDirSizeText.setText(FileUtils
				.formatFileSize(CleanPage.emptyDirSize));
		// Only the row is hidden here, since the empty-directory group has no separate icon.
		if (emptyDirCountText.getText().equals("0")) {
			emptyDirRow.setVisibility(View.GONE);
		}

		// The tip appears only when all three groups are zero; matched folders in trashFiles play
		// no part in this test.
		if (emptyDirCountText.getText().equals("0")
				&& logCountText.getText().equals("0")
				&& thumbCountText.getText().equals("0")) {
			emptyTipText.setVisibility(View.VISIBLE);
		}

		// Empty directories and logs are counted by list size, thumbnails by counter and matched
		// folders by list entries: 2 + 3 + 10 + 1 gives 16. The size leaves out the app cache:
		// 4096 + 20000 + 500000 + 0 gives 524096 bytes. The lists must already exist, which means
		// CleanPage.resetStats has run.
		int totalCount = CleanPage.emptyDirPaths.size()
				+ CleanPage.logFilePaths.size() + CleanPage.thumbnailCount
				+ CleanPage.trashFiles.size();
		long totalSize = CleanPage.emptyDirSize + CleanPage.logSize
				+ CleanPage.thumbnailSize + CleanPage.largeFileSize;
		this.totalCountText.setText(totalCount + "");
		this.totalSizeText.setText(FileUtils.formatFileSize(totalSize));
	}

	private void bindListeners() {
		emptyDirCheckBox.setOnCheckedChangeListener(checkListener);
		logCheckBox.setOnCheckedChangeListener(checkListener);
		thumbCheckBox.setOnCheckedChangeListener(checkListener);
		rootLayout.setOnClickListener(clickListener);
		thumbRow.setOnClickListener(clickListener);
		emptyDirRow.setOnClickListener(clickListener);
		logRow.setOnClickListener(clickListener);
		cleanButton.setOnClickListener(clickListener);
		selectAllBox.setOnClickListener(clickListener);
	}

	@SuppressLint("HandlerLeak")
	private void loadList() {
		// A null or empty trashFiles shows the empty panel and hides the list; otherwise the
		// adapter receives CleanPage.trashFiles itself.
		if (CleanPage.trashFiles == null
				|| CleanPage.trashFiles.size() == 0) {
			emptyPanel.setVisibility(View.VISIBLE);
			trashListView.setVisibility(View.GONE);
		} else {
			trashAdapter = new TrashListAdapter(this, CleanPage.trashFiles);
			trashListView.setAdapter(trashAdapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_trash_page);
		dataManager = CleanDataDao.getInstance(this);

		// initViews must come first, because it finds the views that bindListeners and loadList
		// use.
		initViews();
		bindListeners();
		loadList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CleanTrashPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CleanTrashPage");
		MobclickAgent.onResume(this);
	}
}
