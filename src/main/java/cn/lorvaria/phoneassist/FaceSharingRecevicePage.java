/*
 * Activity that scans for Wi-Fi through WifiApManager while a looping scan animation plays, and
 * receives shared files once it joins a sending network. A successful connection starts a
 * DataReceiver on a background thread against the network's DHCP gateway, saving into saveDirPath.
 * The receiver reports back through onBegin, onProgress and onEnd. onEnd reads the APK's icon,
 * works out its size in MB, stores the record with ShareFileDao and shows the finished panel.
 * hotspotSsid comes from the "ssidName" intent extra and must be set before initViews, which
 * splits it.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.DataReceiver;
import cn.lorvaria.phoneassist.common.DataTransferListener;
import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.common.Utils;
import cn.lorvaria.phoneassist.common.WifiApManager;
import cn.lorvaria.phoneassist.common.WifiApManager.WifiStateListener;
import cn.lorvaria.phoneassist.sqlite.ShareFileDao;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Receiving side of face-to-face sharing. It scans with WifiApManager, joins a network whose SSID
 * contains "lorvaria_", pulls files from that network's gateway, and records each finished APK
 * through ShareFileDao.
 */
public class FaceSharingRecevicePage extends Activity implements DataTransferListener, WifiStateListener {
	private LinearLayout containerLayout;
	ImageView scanImage;
	private ImageView statusImage, signalImage, appIconImage;
	private TextView statusText, subtitleText;
	private TextView gameNameText;
	private Button actionButton;
	DataReceiver dataReceiver;
	WifiApManager wifiApManager;
	Animation scanAnimation;
	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	static final String saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "gamedogfile";
	private String hotspotSsid;
	/**
	 * Locale.US keeps the decimal separator a '.', which Float.parseFloat in onEnd requires; a
	 * locale using ',' would produce "1,50", which parseFloat rejects.
	 */
	private final DecimalFormat sizeFormatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	private RelativeLayout finishedLayout;
	/**
	 * Set in onEnd just before loadApkInfo, which writes the APK icon into it.
	 */
	private ShareFileEntity receivedFile;

	/**
	 * Parses the APK with PackageParser through reflection to get its ApplicationInfo. It then
	 * builds an AssetManager on the APK path, and a Resources over it with the current display
	 * metrics and configuration, so the APK's own icon id can be resolved. Any reflective or
	 * parsing exception is caught and printed, leaving the icon view unchanged.
	 */
	private void loadApkInfo(String path) {
		try {
			Class<?> pkClass = Class.forName("android.content.pm.PackageParser");
			Object packageParser = pkClass.getConstructor(String.class).newInstance(path);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			Method packageParser_parsePackageMethod = pkClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
			Object pkgParserPkg = packageParser_parsePackageMethod.invoke(packageParser, new File(path), path, metrics, 0);
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);

			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
			Object assetMag = assetMagCt.newInstance((Object[]) null);
			Method assetMag_addAssetPathMthd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
			assetMag_addAssetPathMthd.invoke(assetMag, path);
			Resources res = getResources();
			Constructor<Resources> resCt = (Constructor<Resources>) Resources.class.getConstructor(assetMag.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass());
			res = resCt.newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());

			if (info.labelRes != 0) {
				res.getText(info.labelRes);
			}
			// An icon id of 0 means no icon resource, so the view stays as it was and receivedFile
			// gets no image.
			if (info.icon != 0) {
				Drawable icon = res.getDrawable(info.icon);
				appIconImage.setVisibility(View.VISIBLE);
				appIconImage.setImageDrawable(icon);
				receivedFile.setImage(icon);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after setContentView so the ids resolve, and after hotspotSsid is read; the scan
	 * animation starts looping at once.
	 */
	private void initViews() {
		containerLayout = (LinearLayout) findViewById(R.id.scanninglayout);
		scanImage = (ImageView) findViewById(R.id.mc_scan_scanningIMG);
		statusImage = (ImageView) findViewById(R.id.mc_scan_statusIMG);
		statusText = (TextView) findViewById(R.id.mc_scan_statusTXT);
		subtitleText = (TextView) findViewById(R.id.mc_scan_subtitleTXT);
		actionButton = (Button) findViewById(R.id.mc_scan_actionBTN);
		signalImage = (ImageView) findViewById(R.id.mc_scan_statusSignalIMG);
		appIconImage = (ImageView) findViewById(R.id.im_game_icon);
		gameNameText = (TextView) findViewById(R.id.tv_game_name);
		finishedLayout = (RelativeLayout) findViewById(R.id.finished_layout);
		scanAnimation = AnimationUtils.loadAnimation(this, R.anim.android_advanced_scan_scanning);
		Interpolator interpolator = new LinearInterpolator();
		scanAnimation.setInterpolator(interpolator);
		scanImage.startAnimation(scanAnimation);
		// When the SSID contains "lorvaria", the nickname is the second "_"-separated part. For
		// example, "lorvaria_Tom" shows "Tom".
		String[] ssidParts = hotspotSsid.split("_");
		// With no underscore, split returns a single part, so the whole SSID is shown.
		if (hotspotSsid.contains("lorvaria") && ssidParts.length > 1) {
			gameNameText.setText("我的昵称："+ssidParts[1]);
		} else {
			gameNameText.setText("我的昵称："+hotspotSsid);
		}
	}
	
	private void bindClickListeners() {
		// An empty click listener still makes the view clickable, so taps on it are consumed here.
		containerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Hides the finished panel, stops the scan animation, starts a new Wi-Fi scan and hides
		// the button itself.
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishedLayout.setVisibility(View.GONE);
				scanAnimation.cancel();
				wifiApManager.startScan();
				actionButton.setVisibility(View.GONE);
			}
		});
		finishedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wifi_list_receive);
		Bundle bundle = getIntent().getExtras();
		// Throws if the activity was started without extras, because bundle would be null.
		hotspotSsid = bundle.getString("ssidName");
		initViews();
		bindClickListeners();
		// The activity serves as both the context and the WifiStateListener that receives the
		// connection callbacks below.
		wifiApManager = new WifiApManager(this, this);
		wifiApManager.startScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WifiApManager created in onCreate, using the same context.
		wifiApManager.destroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FaceSharingRecevicePage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FaceSharingRecevicePage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBegin(ShareFileEntity file) {
		gameNameText.setText(file.getGamename());
	}

	@Override
	public void onProgress(ShareFileEntity file, long currentLength, long totalLength) {
		// This is a whole percentage. For example, 512 of 2048 bytes gives 25. Both lengths are
		// kept as long.
		int progress = ((float) (currentLength) / totalLength) * 100f == 100f ? 100 : (int) (((float) (currentLength) / totalLength) * 100f);
		statusText.setText( progress+"%");
	}

	@Override
	public void onEnd(ShareFileEntity file) {
		statusText.setText("接收完成");
		scanImage.clearAnimation();
		ShareFileDao sqlite = ShareFileDao.getInstance(FaceSharingRecevicePage.this);
		// The APK is looked up under the SD card path as the game name plus ".apk".
		String apkPath = Utils.getSDCardPath() + file.getGamename() + ".apk";
		receivedFile = file;
		loadApkInfo(apkPath);
		// 计算文件大小
		long apkBytes = new java.io.File(apkPath).length();
		float sizeMb = (float) apkBytes / 1024f / 1024f;
		// Rounds to two decimals by formatting and parsing back. For example, 3,300,000 bytes is
		// 3.147 MB, formatted "3.15" and stored as 3.15.
		file.setSize(Float.parseFloat(sizeFormatter.format(sizeMb)));
		sqlite.saveShareData(file);
		finishedLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * These WifiStateListener callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void onWifiStateChanged(int state, int previousState) {
	}

	@Override
	public void onScanFinished(List<ScanResult> results) {
	}

	@Override
	public void onPickWifiNetwork() {
	}

	@Override
	public void onConnectionPreparing(String SSID) {
		statusText.setText("热点" + SSID + "准备中....");
	}

	@Override
	public void onConnectionPrepared(boolean canConnect, String SSID) {
		if (canConnect) {
			statusText.setText("连接热点" + SSID);
		} else {
			statusText.setText("热点" + SSID + "不能连接");
		}
	}

	@Override
	public void onConnectNetworkSucceeded(NetworkInfo networkInfo, WifiInfo wifiInfo) {
		// Only networks whose SSID contains "lorvaria_" are treated as a sender. Other successful
		// connections are ignored.
		if (wifiInfo.getSSID().contains("lorvaria_")) {// 接收数据
			File file = new File(saveDirPath);
			if (!file.exists()) {
				// mkdir creates only the last directory level, directly under the external storage
				// root.
				file.mkdir();
			}
			// Read on the calling thread before the worker starts; the gateway is the sender's
			// hotspot address.
			final DhcpInfo dhcpInfo = wifiApManager.getWifiManager().getDhcpInfo();
			// receive() runs on its own thread, which keeps the transfer off the main thread.
			new Thread() {
				@Override
				public void run() {
					InetAddress host = Utils.intToInetAddress(dhcpInfo.gateway);
					dataReceiver = new DataReceiver(saveDirPath, host, FaceSharingRecevicePage.this);
					dataReceiver.receive();
				}
			}.start();
		}
	}

	@Override
	public void onConnectNetworkFailed(NetworkInfo networkInfo) {
	}

	@Override
	public void onSupplicantStateChanged(SupplicantState supplicantState, int error) {
	}

	@Override
	public void onRSSIChanged(int rssi) {
	}

	@Override
	public void onNetworkIdsChanged() {
	}

	@Override
	public void onWifiApStateChanged(int state) {
	}

	@Override
	public void onSupplicantConnectionChanged(boolean connected) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
