/*
 * Shows the history of shared files. onCreate builds a main-looper handler, gets the ShareFileDao
 * instance, finds the views, starts a HistoryLoader on this page and then attaches the click
 * listeners. The loader and the listeners receive the activity itself, so they can reach its
 * package-private fields such as statusText, historyList, sharedFiles and uiHandler. Page start
 * and end are reported to MobclickAgent in onResume and onPause.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.HistoryAdapter;
import cn.lorvaria.phoneassist.sqlite.ShareFileDao;
import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.gametools.MainThreadHandler;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class FaceSharingHistoryPage extends Activity {
	private LinearLayout topLayout;
	private Button backButton;
	TextView statusText;
	ListView historyList;
	HistoryAdapter historyAdapter;
	List<ShareFileEntity> sharedFiles;

	Dialog progressDialog;
	Handler uiHandler;
	/**
	 * Formats sizes with exactly two decimals, so 3.456 becomes "3.46".
	 */
	final DecimalFormat sizeFormat = new DecimalFormat("0.00");
	float totalSize;
	String countLabel;
	String sizeLabel;
	ShareFileDao fileManager;
	/**
	 * Static, so one count is shared by every instance of this page and by other classes.
	 */
	public static int selectedCount = 0;

	private void initViews() {
		topLayout = (LinearLayout) findViewById(R.id.totalTopLayout);
		backButton = (Button) findViewById(R.id.backButton);

		statusText = (TextView) findViewById(R.id.historyStatus);
		historyList = (ListView) findViewById(R.id.historyList);
	}

	private void loadHistory() {
		new HistoryLoader(this).start();
	}

	private void bindListeners() {
		topLayout.setOnClickListener(new HistoryBackClickListener(this));

		backButton.setOnClickListener(new HistoryClearClickListener(this));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_sharing_history_page);

		// Bound to the main looper, so messages posted from other threads run on the UI thread.
		uiHandler = new MainThreadHandler(Looper.getMainLooper());

		fileManager = ShareFileDao.getInstance(FaceSharingHistoryPage.this);
		initViews();

		loadHistory();

		bindListeners();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FaceSharingHistoryPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FaceSharingHistoryPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
