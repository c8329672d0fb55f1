/*
 * Entry page for face-to-face sharing. onCreate reads the stored user id, creates the Wi-Fi helper
 * and a main-looper handler, finds the views, and then attaches click listeners to the status
 * image, the hint text, both hotspot buttons, the start button and all eight avatars. Each
 * listener gets the activity, so it can use the package-private views and state. Without a stored
 * id, the name field is filled from the current AP SSID. With one, the user's face image is loaded
 * from the network and a FaceLoadThread is started.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.UserInfo;
import cn.lorvaria.phoneassist.common.WifiAdmin;
import cn.lorvaria.phoneassist.gametools.MainThreadHandler;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;

import com.umeng.analytics.MobclickAgent;

public class FaceSharingPage extends Activity {

	private LinearLayout contentLayout;
	ImageView statusImage;
	TextView nameText;
	LinearLayout wifiLayout;
	LinearLayout stepLayout;
	LinearLayout hintLayout;
	private ImageView avatar1;
	private ImageView avatar2;
	private ImageView avatar3;
	private ImageView avatar4;
	private ImageView avatar5;
	private ImageView avatar6;
	private ImageView avatar7;
	private ImageView avatar8;
	EditText ssidInput;
	ImageView headerImage;
	TextView hintText;
	private Button hotspotButton;
	private Button refreshButton;
	private Button startButton;

	private WifiAdmin wifiAdmin;
	MainThreadHandler uiHandler;
	UserInfo userInfo;
	/**
	 * -1 means no user id is stored; initViews uses it to choose between showing the AP name and
	 * loading the user's face.
	 */
	int userId = -1;
	private SharedPreferences preferences;

	private void initViews() {
		hotspotButton = (Button) findViewById(R.id.hotspotButton);
		refreshButton = (Button) findViewById(R.id.refreshButton);
		ssidInput = (EditText) findViewById(R.id.apNameInput);
		statusImage = (ImageView) findViewById(R.id.gameQuanStatusImage);
		hintText = (TextView) findViewById(R.id.gameQuanUserHintText);
		contentLayout = (LinearLayout) findViewById(R.id.totalTopLayout);
		nameText = (TextView) findViewById(R.id.gameQuanUserName);
		wifiLayout = (LinearLayout) findViewById(R.id.wifiLayout);
		stepLayout = (LinearLayout) findViewById(R.id.gameQuanStepLayout);
		hintLayout = (LinearLayout) findViewById(R.id.gameQuanHintLayout);
		headerImage = (ImageView) findViewById(R.id.gameQuanUserHeaderImage);
		startButton = (Button) findViewById(R.id.gameQuanStartButton);
		avatar1 = (ImageView) findViewById(R.id.gameQuanUserAvatar1);
		avatar2 = (ImageView) findViewById(R.id.gameQuanUserAvatar2);
		avatar3 = (ImageView) findViewById(R.id.gameQuanUserAvatar3);
		avatar4 = (ImageView) findViewById(R.id.gameQuanUserAvatar4);
		avatar5 = (ImageView) findViewById(R.id.gameQuanUserAvatar5);
		avatar6 = (ImageView) findViewById(R.id.gameQuanUserAvatar6);
		avatar7 = (ImageView) findViewById(R.id.gameQuanUserAvatar7);
		avatar8 = (ImageView) findViewById(R.id.gameQuanUserAvatar8);

		// Runs after onCreate has set userId and wifiAdmin; calling initViews earlier would read
		// the default -1 and a null wifiAdmin.
		if (userId == -1) {
			if (wifiAdmin.getApSSID() != null) {
				// An AP name containing "lorvaria" with at least one underscore shows only its
				// second "_" segment. For example, "lorvaria_Tom" becomes "Tom" and "lorvaria_Tom_2"
				// also becomes "Tom". Any other name is shown unchanged.
				if (wifiAdmin.getApSSID().contains("lorvaria")
						&& wifiAdmin.getApSSID().split("_").length > 1)
					ssidInput.setText(wifiAdmin.getApSSID().split("_")[1]);
				else
					ssidInput.setText(wifiAdmin.getApSSID());
			} else {
				// Reached only when getApSSID returned null, so the field receives null, which
				// TextView shows as empty text.
				ssidInput.setText(wifiAdmin.getApSSID());
			}
		} else {
			// Sets the header image directly from the face address for this id, then starts
			// FaceLoadThread as a separate step.
			ImageViewLoader.loadUserFace(headerImage, NetAddress.getUserInfoFace(userId));
			loadUserFace();
		}

	}

	private void bindListeners() {
		contentLayout.setOnClickListener(new PageLayoutClickListener(this));

		statusImage.setOnClickListener(new FaceImageClickListener(this));

		hotspotButton.setOnClickListener(new CreateHotspotClickListener(this));

		refreshButton.setOnClickListener(new JoinHotspotClickListener(this));

		hintText.setOnClickListener(new RefreshClickListener(this));

		startButton.setOnClickListener(new StartSharingClickListener(this));

		// Each of the eight avatars gets its own AvatarClickListener instance, and all of them are
		// bound to this activity.
		avatar1.setOnClickListener(new AvatarClickListener(this));

		avatar2.setOnClickListener(new AvatarClickListener(this));

		avatar3.setOnClickListener(new AvatarClickListener(this));

		avatar4.setOnClickListener(new AvatarClickListener(this));

		avatar5.setOnClickListener(new AvatarClickListener(this));

		avatar6.setOnClickListener(new AvatarClickListener(this));

		avatar7.setOnClickListener(new AvatarClickListener(this));

		avatar8.setOnClickListener(new AvatarClickListener(this));
	}

	private void loadUserFace() {
		new FaceLoadThread(this).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_sharing_page);

		wifiAdmin = WifiAdmin.getInstance(FaceSharingPage.this);

		// Private preferences file "phoneassist"; its key "uid" holds the stored user id, and -1
		// is returned when the key is absent.
		preferences = getSharedPreferences("phoneassist", MODE_PRIVATE);

		userId = preferences.getInt("uid", -1);

		// Created before initViews, which may start FaceLoadThread, so the handler already exists
		// if that thread uses it.
		uiHandler = new MainThreadHandler(Looper.getMainLooper());

		initViews();

		bindListeners();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FaceSharingPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FaceSharingPage");
		MobclickAgent.onResume(this);
	}

}
