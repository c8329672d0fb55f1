/*
 * Builds the personal menu screen: login state, gold balance, shortcuts to other pages, and badges
 * for app updates and active downloads. onCreateView finds the views, attaches the click handlers,
 * registers a receiver for the login action, runs an update check and loads the user state. Login
 * state lives in the "phoneassist" SharedPreferences, where a "uid" of -1 means logged out.
 * Network and update callbacks hand their view changes to the main-looper TaskHandler as Message
 * objects. The receiver registered in onCreateView is unregistered in onDestroyView.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.download.UpdateCallback;
import cn.lorvaria.phoneassist.CommonSoftwarePage;
import cn.lorvaria.phoneassist.DownloadManagerActivity;
import cn.lorvaria.phoneassist.FeedBackActivity;
import cn.lorvaria.phoneassist.FindSoftListPage;
import cn.lorvaria.phoneassist.LorvaRiaUpdateActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MainPage_New;
import cn.lorvaria.phoneassist.MyCardPage;
import cn.lorvaria.phoneassist.MyCollectPage;
import cn.lorvaria.phoneassist.PrefecturePage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.SettingActivity;
import cn.lorvaria.phoneassist.UnstallActivity;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;
import cn.lorvaria.phoneassist.common.UserInfo;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.permission.PermissionHelper;
import cn.lorvaria.phoneassist.usermanager.LoginManager;
import cn.lorvaria.phoneassist.usermanager.UserInfoPage;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.CaptureActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends MessageFragment {
	private View rootView;
	private LinearLayout welfareLayout, giftLayout, collectLayout,commentLayout, preLayout,
			assistLayout, feedbackLayout;
	private RelativeLayout downloadsLayout,uninstallLayout,updateLayout, gdToolsLayout,browserLayout,settingLayout,codeLayout;
	private RelativeLayout loginLayout;
	private ImageView avatarView;
	private TextView nameText,logoutText, goldText, getGoldText, welfareShoppingText;
	/**
	 * Static, so other classes can reach it, and reassigned on every onCreateView. Its text comes
	 * either from bannerCount minus pending updates or from updateCountShown.
	 */
	public static BadgeView updateBadge;
	private BadgeView downloadBadge;
	private DbUtils dbUtils;
	private com.android.volley.RequestQueue requestQueue;
	private TaskHandler uiHandler;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private List<AppItemData> appList;
	/**
	 * Static and shared. Each update callback clears and refills this same instance rather than
	 * replacing it, so any reader holding the reference sees the new contents.
	 */
	public static List<UpdateAppListItemData> updateList = new ArrayList<UpdateAppListItemData>();// 可更新列表
	/**
	 * Filled alongside updateList with installed apps whose appkey has an IgnoreUpdateData row in
	 * the database.
	 */
	public static List<UpdateAppListItemData> ignoredUpdateList = new ArrayList<UpdateAppListItemData>();// 忽略更新列表
	/**
	 * updateCount is rebuilt by each update callback. updateCountShown is the copy that the posted
	 * badge task reads when it runs.
	 */
	public int updateCount = 0,updateCountShown = 0;
	private final String toolsPackage = "cn.seeddestiny.tools";
	/**
	 * Static. Holds the size of the download manager's downloading list at the last
	 * refreshDownloadBadge call.
	 */
	public static int downloadingCount = 0;
	/**
	 * Starts true and is set to false at the end of each update callback.
	 */
	private boolean updateChecking = true;
	/**
	 * Static. Set in onCreateView and set back to null in onDestroyView after unregistering.
	 */
	public static LoginReceiver loginReceiver;
	private String loginAction = "cn.lorvaria.LOGIN";
	private UserInfo userInfo;
	private List<AppListItemData> appListItems;
	/**
	 * Guards fetchGold so a second call made while a request is pending is dropped. Both the
	 * success and the error listener reset it.
	 */
	private boolean goldLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_findmain, null);
		requestQueue = MainApplication.requestQueue;

		// Bound to the main looper, so tasks posted from network or update threads can touch
		// views.
		uiHandler = new TaskHandler(Looper.getMainLooper());
		prefs = getActivity().getSharedPreferences("phoneassist", android.content.Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		dbUtils = DbUtils.create(getActivity());
		// Must run before bindClickListeners and before the badge code below, because both use the
		// views found here.
		initViews();
		bindClickListeners();
		// The badge shows bannerCount minus the size of pendingUpdates. For example, 5 and 2 give
		// "3". A difference of 0 still shows "0" here; onResume hides the badge in that case.
		if (MainPage_New.bannerCount > 0) {
			updateBadge.setVisibility(View.VISIBLE);
			updateBadge.setText(""+(MainPage_New.bannerCount - MainPage_New.pendingUpdates.size()));
		}
		// Without auto-login, the stored uid is reset to -1, so every new view starts logged out.
		// commit writes synchronously before refreshUserState reads it.
		if (!prefs.getBoolean("isAutoLogin", false)) {
			prefsEditor.putInt("uid", -1);
			prefsEditor.commit();
			avatarView.setImageDrawable(getResources().getDrawable(R.drawable.default_person_hui));
		}
		/* 注册广播 */
		loginReceiver = new LoginReceiver();
		IntentFilter filter =new IntentFilter();
		filter.addAction(loginAction);
		getActivity().registerReceiver(loginReceiver, filter);

		// The update check runs before refreshUserState, which relies on the uid value settled
		// just above.
		checkUpdates();
		refreshUserState();
		return rootView;
	}

	private void initViews() {
		loginLayout = (RelativeLayout) rootView.findViewById(R.id.layout_menu_login);
		goldText = (TextView) rootView.findViewById(R.id.tv_gold);
		avatarView = (ImageView) rootView.findViewById(R.id.iv_person_baseicon);
		nameText = (TextView) rootView.findViewById(R.id.yidenglu);
		logoutText = (TextView) rootView.findViewById(R.id.tv_logout);
		welfareLayout = (LinearLayout) rootView.findViewById(R.id.lin_welfare);
		getGoldText = (TextView) rootView.findViewById(R.id.tv_get_gold);              //赚金币
		welfareShoppingText = (TextView) rootView.findViewById(R.id.tv_welfare_shopping);  //福利中心
		giftLayout = (LinearLayout) rootView.findViewById(R.id.tv_my_gift);
		collectLayout = (LinearLayout) rootView.findViewById(R.id.tv_my_collect);
		commentLayout= (LinearLayout) rootView.findViewById(R.id.tv_comment_soft);
		preLayout = (LinearLayout) rootView.findViewById(R.id.tv_pre);
		assistLayout= (LinearLayout) rootView.findViewById(R.id.tv_phone_assist);
		feedbackLayout = (LinearLayout) rootView.findViewById(R.id.tv_feedback);
		downloadsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_find_downloads);
		uninstallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_find_uninstall);
		updateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_find_update);
		gdToolsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_find_gdtools);
		updateBadge = (BadgeView) rootView.findViewById(R.id.icon_find_update);
		updateBadge.setVisibility(View.GONE);
		downloadBadge = (BadgeView) rootView.findViewById(R.id.icon_find_downloads);
		downloadBadge.setVisibility(View.GONE);
		browserLayout=(RelativeLayout) rootView.findViewById(R.id.rl_find_brower);
		settingLayout=(RelativeLayout) rootView.findViewById(R.id.rl_find_setting);
		codeLayout=(RelativeLayout) rootView.findViewById(R.id.rl_find_code);

	}
	/**
	 * With a stored uid, loads gold, the uncached avatar and, on a new thread, the user info;
	 * fetchUserInfo posts the name back through uiHandler. With uid -1, shows the login prompt and
	 * hides the gold and logout views.
	 */
	private void refreshUserState() {
		if (prefs.getInt("uid", -1) != -1) {
			fetchGold();
			ImageLoadUtils.loadImageNoCache(avatarView, NetAddress.getUserInfoFace(prefs.getInt("uid", -1)), getActivity());
			new Thread(){
				@Override
				public void run() {
					fetchUserInfo(getActivity());
				}
			}.start();;
			logoutText.setVisibility(View.VISIBLE);
		} else {
			nameText.setText("点击登录");
			goldText.setVisibility(View.GONE);
			logoutText.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得搜索网址
	 */
	private String buildSearchUrl(String s) {
		// Three name/value pairs: an empty channel, the URL-encoded keyword and page 1. For
		// example, "chat app" is encoded as "chat+app". If encoding fails, the keyword falls back
		// to empty.
		String[][] param = new String[3][2];
		param[0][0] = "channel";
		param[0][1] = "";
		param[1][0] = "keyword";
		try {
			param[1][1] = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			param[1][1] = "";
		}
		param[2][0] = "page";
		param[2][1] = 1 + "";
		return NetAddress.getNewFullUrl1("m=Android&a=lists", param);
	}

	private void refreshDownloadBadge() {
		// getAlllistdata is called first so that getDowningList reflects the current list. The
		// badge change is posted through uiHandler.
		DownloadManager dm = DownloadService.getDownloadManager(getActivity());
		dm.getAlllistdata();
		downloadingCount = dm.getDowningList().size();
		Message msg = Message.obtain();
		msg.obj = new TaskHandler.Task() {
			@Override
			public void exec() {
				if (downloadingCount > 0) {
					downloadBadge.setVisibility(View.VISIBLE);
					downloadBadge.setText(""+downloadingCount);
				} else {
					downloadBadge.setVisibility(View.GONE);
				}
			}
		};
		uiHandler.sendMessage(msg);
	}

	private void checkUpdates() {
		// The map is keyed by package name, so a server entry matches only when its appkey equals
		// an installed package name.
		List<PackageInfo> installedList = PackageUtils2.getLaunchableNonSystemPackages(getActivity());
		final Map<String, PackageInfo> pmap = new HashMap<String, PackageInfo>();

		for (PackageInfo installed : installedList) {
			pmap.put(installed.packageName, installed);
		}

		// The callback replaces appList and rebuilds both static lists and the count, then posts
		// the badge change.
		MainApplication.instance.checkUpdate(new UpdateCallback() {
			@Override
			public void getUpdate(List<AppItemData> list) {
				appList = list;
				List<IgnoreUpdateData> ignoredDataList = null;
				try {
					ignoredDataList = dbUtils
							.findAll(IgnoreUpdateData.class);
				} catch (DbException e) {
					e.printStackTrace();
				}

				if (updateList != null && updateList.size() > 0)
					updateList.clear();

				if (ignoredUpdateList != null && ignoredUpdateList.size() > 0)
					ignoredUpdateList.clear();

				updateCount = 0;
				// Each server app is checked against every ignored row. A match adds the app to
				// ignoredUpdateList and removes it from pmap, so the containsKey tests below fail
				// and the app is neither counted nor listed. If the ignored app is not installed,
				// pmap.get returns null and the entry holds a null PackageInfo. For example,
				// installed {a,b}, server {a,b,c} and ignored {b} give updateList [a],
				// ignoredUpdateList [b] and a count of 1. c is skipped because it is not
				// installed.
				for (AppItemData app : appList) {
					if (ignoredDataList != null && ignoredDataList.size() > 0) {
						Iterator<IgnoreUpdateData> ignoredIterator = ignoredDataList
								.iterator();
						if (ignoredIterator != null) {
							while (ignoredIterator.hasNext()) {
								IgnoreUpdateData ignored = ignoredIterator.next();
								if (ignored.getAppkey().equals(app.getAppkey())) {
									ignoredUpdateList.add(new UpdateAppListItemData(ignored.getAppkey(), pmap.get(ignored.getAppkey()), app));
									pmap.remove(ignored.getAppkey());
								}
							}
						}
					}

					// A repeated, non-ignored appkey in the server list is counted and listed once
					// per occurrence, because pmap is only reduced for ignored keys.
					if (pmap.containsKey(app.getAppkey())) {
						updateCount += 1;
					}
					if (pmap.containsKey(app.getAppkey())) {
						updateList.add(new UpdateAppListItemData(app.getAppkey(), pmap.get(app.getAppkey()), app));
					}
				}

				// The badge task runs later on the main thread, so it reads this snapshot and
				// hides the badge when the snapshot is zero.
				updateCountShown = updateCount;
				Message msg = Message.obtain();
				msg.obj = new TaskHandler.Task() {
					@Override
					public void exec() {
						if (updateCountShown > 0) {
							updateBadge.setVisibility(View.VISIBLE);
							updateBadge.setText(""+updateCountShown);
						} else {
							updateBadge.setVisibility(View.GONE);
						}
					}
				};
				uiHandler.sendMessage(msg);
				updateChecking = false;
			}
		});
	}

	private void bindClickListeners() {
		getGoldText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasts the fragment intent action with position 0; the welfare text below
				// sends position 1.
				Intent intent = new Intent().setAction("cn.lorvaria.fragmentintent");
				intent.putExtra("position", 0);
				getActivity().sendBroadcast(intent);
			}
		});
		welfareShoppingText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setAction("cn.lorvaria.fragmentintent");
				intent.putExtra("position", 1);
				getActivity().sendBroadcast(intent);		;	}
		});
		loginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logged-in users go to their info page; others go to the login page.
				if (prefs.getInt("uid", -1) != -1)
					startActivity(new Intent(getActivity(), UserInfoPage.class));
				else
					startActivity(new Intent(getActivity(), UserLoginPage.class));
			}
		});

		logoutText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logging out clears uid, name and bindPhone, resets the avatar and text views,
				// clears the shared cookie store, and then calls LoginManager.logout.
				prefsEditor.putInt("uid", -1);
				prefsEditor.putString("name","");
				prefsEditor.putInt("bindPhone", 0);
				prefsEditor.commit();
				avatarView.setImageDrawable(getResources().getDrawable(R.drawable.default_person_hui));
				nameText.setText("点击登录");
				logoutText.setVisibility(View.GONE);
				goldText.setVisibility(View.GONE);
				MainApplication.cookieStore.clear();
				new LoginManager().logout(getActivity());
			}
		});
		
		/* 我的礼包 */
		giftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Gifts need a login; with uid -1 the login page opens instead.
				if (prefs.getInt("uid", -1) != -1) {
					startActivity(new Intent(getActivity(), MyCardPage.class));
				} else {
					startActivity(new Intent(getActivity(), UserLoginPage.class));
				}
			}
		});
		/*我的收藏*/
		collectLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), MyCollectPage.class));
			}
		});
		commentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type, showpic and issoft extras are passed unchanged to CommonSoftwarePage.
				Intent intent = new Intent(getActivity(), CommonSoftwarePage.class);
				intent.putExtra("type", "soft");
				intent.putExtra("showpic", false);
				intent.putExtra("issoft", true);
				startActivity(intent);
			}
		});
		preLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),PrefecturePage.class));
			}
		});
		/* 软件助手 */
		assistLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						FindSoftListPage.class);
				// FindSoftListPage always receives this fixed aid.
				intent.putExtra("aid", "979321");
				startActivity(intent);
			}
		});
		//联系客服
		feedbackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FeedBackActivity.class));
			}
		});
		/* 下载管理 */
		downloadsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
			}
		});

		/* 卸载管理 */
		uninstallLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UnstallActivity.class));
			}
		});

		/* 扫描二维码 */
		codeLayout.setOnClickListener(view -> {
			// The QR scan needs the CAMERA permission. When granted, onGranted opens
			// CaptureActivity; when denied, onDenied handles the permission list.
			PermissionHelper pr = new PermissionHelper(getActivity());
			pr.request(this::onGranted, permissions -> onDenied(pr, permissions), "android.permission.CAMERA");
		});
		/* 检查更新 */
		updateLayout.setOnClickListener(this::openUpdate);
		/* 设置 */
		settingLayout.setOnClickListener(this::openSettings);

	}

	private void onGranted(List<String> list) {
		// 跳转到拍照界面扫描二维码
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivity(intent);
	}

	private void onDenied(PermissionHelper pr, @NonNull List<String> permissions) {
		// The settings prompt appears only when a permission is marked as always denied. The toast
		// below appears on every denial.
		if (AndPermission.hasAlwaysDeniedPermission(getContext(), permissions)) {
			pr.showSetting(permissions);
		}

		ToastUtils2.show(getContext(), "没有最基本的存储和读取手机信息权限，下载和应用功能可能无法使用，请去应用详情界面进行授权", 1);
	}

	private void openUpdate(View v){
		Intent intent = new Intent(getActivity(), LorvaRiaUpdateActivity.class);
		startActivity(intent);
	}

	private void openSettings(View v){
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		startActivity(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			if (prefs.getInt("uid", -1) != -1)
				fetchGold();
			ImageLoadUtils.loadImageNoCache(avatarView, NetAddress.getUserInfoFace(prefs.getInt("uid", -1)), getActivity());
			if (loginLayout != null)
				loginLayout.setClickable(true);
		} else {
			if (loginLayout != null)
				loginLayout.setClickable(false);
		}
	}

	private void fetchUserInfo(final Context context) {
		// The result is read as Object[] {UserInfo, Integer code, String message}. Codes -1 and -2
		// show the message as a toast before the name is set. errorBackcall does nothing, so on
		// error the name text keeps its previous value.
		new GameDataServiceImpl().getUserInfo(prefs.getInt("uid", -1), new DataCallback() {
			@Override
			public void backcall(Object result) {
				Object[] res = (Object[]) result;
				userInfo = (UserInfo) res[0];
				final int code = (Integer) res[1];
				final String message = (String) res[2];
				Message msg = Message.obtain();
				msg.obj = new TaskHandler.Task() {
					@Override
					public void exec() {
						if (code == -1 || code == -2)
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						nameText.setText(userInfo.getUsername());
					}
				};
				uiHandler.sendMessage(msg);
			}

			@Override
			public void errorBackcall(Object result) {

			}
		}, context);
	}

	private void fetchGold() {
		// Returns at once while a request is pending. The flag is set before any UI work is
		// queued.
		if (goldLoading) return;
		goldLoading = true;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				goldText.setText("获取金币中");
				goldText.setVisibility(View.VISIBLE);
			}
		});
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The request carries the device's MAC address and device id as the mac and imei
				// parameters.
				String[][] param = {{"mac", DeviceInfo2.getMacAddress(getActivity())}, {"imei", DeviceInfo2.getDeviceId(getActivity())}};
				String url = NetAddress.getMyGold(param);
				// The request is queued on MainApplication.imageQueue rather than on the
				// requestQueue field.
				StringRequest jor = new StringRequest(
						url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						NetAddress.getMyGoldData(response);
						goldLoading = false;
						try {
							JSONObject joj = new JSONObject(response);
							// A missing "money" field yields -1, and the else branch then shows a
							// balance of 0.
							int money = (joj.has("money")) ? joj.getInt("money") : -1;
							if (joj.has("errmsg"))
								joj.getString("errmsg");

							if (money != -1) {
								String moneyText = "我的金币:" + money + "个";
								SpannableString ss = new SpannableString(moneyText);
								// Colors from index 5, just after the five-character prefix, up to
								// the character before the final one, so only the number is
								// colored. For example, money 120 gives a 9-character string with
								// the span covering 5..8, "120".
								ss.setSpan(new ForegroundColorSpan(0xffec6941), 5, moneyText.length() - 1,
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								goldText.setText(ss);
								goldText.setVisibility(View.VISIBLE);
							} else {
								String moneyText = "我的金币:0个";
								SpannableString ss = new SpannableString(moneyText);
								ss.setSpan(new ForegroundColorSpan(0xffec6941), 5, moneyText.length() - 1,
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								goldText.setText(ss);
								goldText.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							goldText.setText("获取金币失败" + e.toString());
						}
					}
				},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								goldText.setText("获取金币失败");
								goldLoading = false;
							}
						});
				MainApplication.imageQueue.add(jor);
			}
		});
	}

	@Override
	public void onResume() {
		// Re-checks updates and the download badge every time the page returns. The analytics page
		// start here pairs with onPageEnd in onPause.
		super.onResume();

		if (loginLayout != null)
			loginLayout.setClickable(true);

		// Hides the update badge when the banner-based count is zero, which covers the "0" case
		// left visible by onCreateView.
		if (MainPage_New.bannerCount - MainPage_New.pendingUpdates.size() == 0) {
			updateBadge.setVisibility(View.GONE);
		}

		checkUpdates();
		refreshDownloadBadge();
		Log.d("debuglog", "11111");
		MobclickAgent.onPageStart("FindFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loginLayout != null)
			loginLayout.setClickable(false);
		Log.d("debuglog", "2222");
		MobclickAgent.onPageEnd("FindFragment");
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver call in onCreateView. unregisterReceiver throws if the
		// receiver isn't registered. That exception is swallowed here so destroy still reaches super.
		try {
			if (getActivity() != null)
				getActivity().unregisterReceiver(loginReceiver);
		} catch (Exception e) {

		}
		// Clearing the static reference lets the next onCreateView register a new instance.
		loginReceiver = null;
		super.onDestroyView();
	}

	/**
	 * An intent with the moneyrefresh extra only refreshes gold. Any other intent re-reads uid and
	 * updates the avatar, name, gold and logout views to match.
	 */
	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("moneyrefresh")) {
				fetchGold();
				return ;
			}
			if (prefs.getInt("uid", -1) != -1) {
				ImageLoadUtils.loadImageNoCache(avatarView, NetAddress.getUserInfoFace(prefs.getInt("uid", -1)), getActivity());
				// The outer thread starts a second thread for user info and then calls fetchGold
				// itself. fetchGold sends its view work to the UI thread through runOnUiThread.
				new Thread() {
					@Override
					public void run() {
						new Thread(){
							@Override
							public void run() {
								fetchUserInfo(getActivity());
							}
						}.start();;
						fetchGold();
					}
				}.start();;
				logoutText.setVisibility(View.VISIBLE);
			} else {
				// The logged-out branch resets the name and avatar only; the gold and logout views
				// keep whatever state they already had.
				nameText.setText("点击登录");
				avatarView.setImageDrawable(getResources().getDrawable(R.drawable.default_person_hui));
			}

		}
	}

}
