/*
 * Runs the sending side of a share. onCreate reads the hotspot name, file count, total size and
 * file list from the intent, starts a Wi-Fi hotspot through WifiApManager, and then builds the
 * views and listeners. As DataTransferListener and WifiStateListener, the page receives callbacks.
 * When the hotspot is enabled, it shows the SSID and starts HotspotStartThread. The transfer
 * callbacks move the screen from a spinning radar to the transfer layout, update a whole-number
 * percent, and swap the cancel button for done at the end. The back key stops the hotspot and then
 * asks whether to cancel.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.DataSender;
import cn.lorvaria.phoneassist.common.DataTransferListener;
import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.common.WifiApManager;
import cn.lorvaria.phoneassist.view.ViewSearchAnimationFrameLayout;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class FaceSharingSendingPage extends Activity implements
		DataTransferListener,
		WifiApManager.WifiStateListener {
	ViewSearchAnimationFrameLayout searchLayout;
	private ImageView iconImage;
	private ImageView arrowImage;
	private ImageView phoneImage;
	private TextView statusText;
	private TextView nameText;
	private TextView infoText;
	private TextView apNameText;
	ImageView radarImage;
	private TextView progressText;
	private TextView hintText;
	private Button cancelButton;
	private Button doneButton;
	private RelativeLayout waitLayout;
	private RelativeLayout transferLayout;

	private Dialog cancelDialog;
	private String hotspotName;
	private Animation spinAnimation;
	/**
	 * File count and total size in megabytes, both from the intent; initViews shows them once.
	 */
	private int checkCount;
	private float totalSize;

	WifiApManager apManager;
	DataSender dataSender;
	List<ShareFileEntity> files;
	private DecimalFormat sizeFormat = new DecimalFormat("0.00");

	private void initViews() {
		iconImage = (ImageView) findViewById(R.id.faceSharingSendingIcon);
		cancelButton = (Button) findViewById(R.id.faceSharingSendingCancelButton);
		doneButton = (Button) findViewById(R.id.faceSharingSendingDoneButton);
		radarImage = (ImageView) findViewById(R.id.faceSahringSendingRadarImage);
		arrowImage = (ImageView) findViewById(R.id.faceSharingSendingArrowImage);
		statusText = (TextView) findViewById(R.id.faceSharingSendingStatusText);
		nameText = (TextView) findViewById(R.id.faceSharingSendingUserNameText);
		infoText = (TextView) findViewById(R.id.faceSharingSendingInfoText);
		apNameText = (TextView) findViewById(R.id.faceSharingSendingApNameText);
		phoneImage = (ImageView) findViewById(R.id.faceSharingSendingPhoneImage);
		waitLayout = (RelativeLayout) findViewById(R.id.faceSharingSendingWaitLayout);
		transferLayout = (RelativeLayout) findViewById(R.id.faceSharingSendingTransferLayout);
		hintText = (TextView) findViewById(R.id.faceSharingSendHint);
		progressText = (TextView) findViewById(R.id.faceSharingSendingProgressText);
		searchLayout = (ViewSearchAnimationFrameLayout) findViewById(R.id.faceSharingSendingSearchLayout);
		spinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.view_searchradar_anim);
		LinearInterpolator interpolator = new LinearInterpolator();
		spinAnimation.setInterpolator(interpolator);
		// A linear interpolator keeps the radar spin at a constant speed; the spin runs until
		// onBegin or the back key clears it.
		radarImage.startAnimation(spinAnimation);
		statusText.setVisibility(View.VISIBLE);

		// Example: checkCount 3 and totalSize 12.5 give "共有3个文件要分享,共12.50M". Both fields must be
		// read from the intent before initViews runs, as onCreate does.
		infoText.setText("共有" + checkCount + "个文件要分享,共" + sizeFormat.format(totalSize)
				+ "M");
	}

	final void showCancelDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您是否要取消分享?");
		builder.setPositiveButton("确定", new CancelConfirmListener(this));

		builder.setNegativeButton("取消", new CancelDismissListener(this));
		cancelDialog = builder.create();
		cancelDialog.show();
	}

	private void bindListeners() {
		iconImage.setOnClickListener(new IconClickListener(this));

		cancelButton.setOnClickListener(new CancelClickListener(this));

		doneButton.setOnClickListener(new DoneClickListener(this));
	}

	@Override
	public void onBegin(ShareFileEntity file) {
		// First transfer callback: stops the radar, hides the waiting layout, starts the search
		// animations and reveals the transfer layout.
		radarImage.clearAnimation();
		waitLayout.setVisibility(View.GONE);
		searchLayout.startAnimations();
		transferLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectNetworkFailed(NetworkInfo networkInfo) {

	}

	@Override
	public void onConnectNetworkSucceeded(NetworkInfo networkInfo, WifiInfo info) {
		if (!info.getSSID().contains("lorvaria_")) {

		}
	}

	@Override
	public void onConnectionPrepared(boolean canConnect, String ssid) {
		// ssid must contain "_", because the second segment is shown. For example, "lorvaria_Tom"
		// shows "Tom". A name without "_" throws ArrayIndexOutOfBoundsException.
		statusText.setText(canConnect ? "连接热点" + ssid.split("_")[1] : "热点"
				+ ssid.split("_")[1] + "不能连接");
	}

	@Override
	public void onConnectionPreparing(String ssid) {
		// Shows the full SSID, whereas onConnectionPrepared shows only its second "_" segment.
		statusText.setText("热点" + ssid + "准备中....");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_sharing_sending_page);

		hotspotName = getIntent().getExtras().getString("ssidName");
		checkCount = getIntent().getExtras().getInt("checkNum");
		totalSize = getIntent().getExtras().getFloat("sumSize");
		// Read as a Serializable extra and cast without an element check; an element of the wrong
		// type fails when it is first used, not here.
		files = (List<ShareFileEntity>) getIntent().getSerializableExtra(
				"sfEntityList");

		apManager = new WifiApManager(this, this);
		// The hotspot is started before initViews runs, so hotspotName must already have been read
		// from the intent.
		apManager.startWifiAp(hotspotName);

		initViews();
		bindListeners();
	}

	@Override
	public void onEnd(ShareFileEntity file) {
		infoText.setTextColor(getResources().getColor(R.color.gold));
		// On completion the info line turns gold and shows the full_transfer string, and the done
		// button replaces cancel.
		infoText.setText(R.string.full_transfer);

		cancelButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the dialog appears, apManager.destroy is called with this page, both
			// animations are cleared and the hotspot is stopped; this method restarts none of
			// them, whatever the dialog answer is.
			apManager.destroy(this);
			radarImage.clearAnimation();
			searchLayout.clearAnimations();
			apManager.stopWifiAp();
			showCancelDialog(this);
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void onNetworkIdsChanged() {

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FaceSharingSendingPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPickWifiNetwork() {

	}

	@Override
	public void onProgress(ShareFileEntity file, long transferred, long total) {
		// Example: 512 of 2048 gives 25.0, shown as "25%"; 999 of 1000 gives 99.9, truncated to
		// "99%". With a total of 0, the float division yields NaN or infinity, which the int cast
		// turns into 0 or Integer.MAX_VALUE.
		float percent = (float) transferred / (float) total * 100;
		int wholePercent = (int) percent;
		progressText.setText(wholePercent + "%");
	}

	@Override
	public void onRSSIChanged(int rssi) {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FaceSharingSendingPage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onScanFinished(List<ScanResult> results) {

	}

	@Override
	public void onSupplicantConnectionChanged(boolean connected) {

	}

	@Override
	public void onSupplicantStateChanged(SupplicantState supplicantState, int error) {

	}

	@Override
	public void onWifiApStateChanged(int state) {
		// Only the enabled state with a non-null configuration updates the name label and starts a
		// HotspotStartThread; each such callback starts a new thread.
		WifiConfiguration configuration = apManager.getWifiApConfiguration();
		if (state == WifiApManager.WIFI_AP_STATE_ENABLED
				&& configuration != null) {
			apNameText.setText("我的昵称：" + configuration.SSID);

			new HotspotStartThread(this).start();
		}
	}

	@Override
	public void onWifiStateChanged(int state, int previousState) {

	}

}
