/*
 * Lets the user pick installed non-system apps to share. initViews loads the package list from
 * PackageUtils2 and binds it to the grid through AppListAdapter. updateView then shows either the
 * empty layout or the refreshed grid, and hides the loading bar in both cases. The hotspot name
 * arrives in the launching intent. The select, deselect, next and previous buttons are public
 * static, so they point at the buttons of the most recently created page. The back key asks for
 * confirmation before leaving.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FaceSharingSelectPage extends Activity {
	private LinearLayout rootLayout;
	public static Button selectAllButton;
	public static Button deselectAllButton;
	public static Button nextButton;
	public static Button previousButton;
	/**
	 * Static counters shared across instances; nothing in this class resets them.
	 */
	public static int selectedCount = 0;
	public static float selectedSize = 0;
	DecimalFormat sizeFormat = new DecimalFormat("0.00");
	private Dialog exitDialog;

	private ProgressBar loadingBar;
	private GridView appGrid;
	List<PackageInfo> installedApps;
	AppListAdapter appAdapter;
	private RelativeLayout emptyLayout;
	String hotspotName;
	ShareFileEntity currentFile;
	List<ShareFileEntity> selectedFiles;

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.totalTopLayout);
		selectAllButton = (Button) findViewById(R.id.send_button);
		nextButton = (Button) findViewById(R.id.selectall_next_button);
		previousButton = (Button) findViewById(R.id.deselectall_pre_button);
		deselectAllButton = (Button) findViewById(R.id.select_back_button);

		appGrid = (GridView) findViewById(R.id.facesharing_select_grid);
		// A transparent selector (color 0), so pressed grid cells draw no highlight.
		appGrid.setSelector(new ColorDrawable(0));
		loadingBar = (ProgressBar) findViewById(R.id.facesharing_select_loadingbar);
		emptyLayout = (RelativeLayout) findViewById(R.id.sfs_empty_root);

		// Replaces the empty list assigned in onCreate, so from here on installedApps is the
		// fetched list, and that is the list updateView checks.
		installedApps = PackageUtils2.getNonSystemPackages(this);
		appAdapter = new AppListAdapter(this, installedApps, appGrid);
		appGrid.setAdapter(appAdapter);

	}

	private void showExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您是否要退出分享?");
		builder.setPositiveButton("确定", new ExitConfirmListener(this));

		builder.setNegativeButton("取消", new ExitCancelListener(this));

		exitDialog = builder.create();
		exitDialog.show();
	}

	

	@SuppressLint("UseValueOf")
	private void bindListeners() {
		rootLayout.setOnClickListener(new RootClickListener(this));

		selectAllButton.setOnClickListener(new SelectAllClickListener(this));

		deselectAllButton.setOnClickListener(new DeselectAllClickListener(this));

		nextButton.setOnClickListener(new ConfirmClickListener(this));
		
	}

	private void updateView() {
		// A null or empty list shows the empty layout; otherwise the grid is refreshed. The
		// loading bar is hidden in both cases.
		if (installedApps == null || installedApps.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			appAdapter.notifyDataSetChanged();
		}
		loadingBar.setVisibility(View.GONE);
	}

	final void refreshAdapter() {
		appAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_sharing_select_page);

		installedApps = new ArrayList<PackageInfo>();
		// The launching intent must carry extras with "ssidName"; getExtras returns null when
		// there are none, and this line would then throw.
		hotspotName = getIntent().getExtras().getString("ssidName");

		initViews();

		bindListeners();

		// Called last because it needs emptyLayout, loadingBar and appAdapter from initViews.
		updateView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Back is consumed (the method returns true) and only opens the exit dialog; leaving the
		// page is left to the dialog's listeners.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(this);
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FaceSharingSelectPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FaceSharingSelectPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
