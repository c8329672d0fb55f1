/*
 * A task page that shows a list of download tasks with a daily sign-in header above it and a list
 * of forum activities below it. The root view is kept in gamelist, so only the first onCreateView
 * registers the refresh receiver and starts the task-list and forum requests; later calls only
 * re-find the views and rebind the listeners. Sign-in runs in a fixed order: signTask posts the
 * sign request, then getTasksignInfo fetches the totals, then PopupWindows shows them. Whether the
 * header shows depends on the "signdate" preference, which holds the date prefix followed by the
 * uid. TaskRefreshReceive refreshes the task rows on broadcast until onDestroy unregisters it.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.BbsDetailPage;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.NewsDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.BbsData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskSignData;
import cn.lorvaria.phoneassist.gametools.TelephoneUtils;
import cn.lorvaria.phoneassist.gametools.ToastUtils;
import cn.lorvaria.phoneassist.newadapter.TaskBbsListAdapter;
import cn.lorvaria.phoneassist.newadapter.TaskListAdapter;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.MyListview;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends BaseFragment {

	/**
	 * Cached root view. Once it is non-null, onCreateView skips inflating, registering and the
	 * network loads.
	 */
	private View gamelist;
	private MyListview game_ty_list;
	private TextView tv_tourial_gold;
	private boolean isInit = true;
	private RequestQueue mQueue;
	private MyListview lv_bbs;

	/**
	 * Backing list shared with TaskListAdapter. intNetData only appends to it, and item clicks
	 * index into it with the header offset applied.
	 */
	private List<TaskData> list_data = new ArrayList<TaskData>();
	private TaskListAdapter game_list_adapter;
	private Button btn_sign;
	private View listview_head;
	private TextView tv_task_des;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	/**
	 * Static, so it holds the receiver registered by the latest first-time onCreateView until
	 * onDestroy unregisters it and clears it.
	 */
	public static TaskRefreshReceive mTaskreceive;
	private String refreshAction = "cn.lorvaria.taskrefresh";
	private DownloadManager downloadManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		sp = getActivity().getSharedPreferences("phoneassist",
				Context.MODE_PRIVATE);
		ed = sp.edit();
		// First creation builds everything and starts both requests. A recreated view only needs
		// its views and listeners rebound, because the data is still in list_data.
		if (gamelist == null) {
			gamelist = View.inflate(getActivity(),
					R.layout.lorvaria_fragment_tasklist, null);
			downloadManager = DownloadService
					.getDownloadManager(getActivity().getApplicationContext());
			mQueue = MainApplication.queuecookie;
			// 注册广播
			mTaskreceive = new TaskRefreshReceive();
			IntentFilter filter = new IntentFilter();
			filter.addAction(refreshAction);
			getActivity().registerReceiver(mTaskreceive, filter);

			// Inflated once with no parent and kept, so loadview can add the same header again
			// without inflating a new one.
			listview_head = inflater.inflate(R.layout.frament_task_item_head,
					null);
			loadview();
			loadlisten();
			// Both requests hide this dialog, so whichever succeeds first dismisses it.
			showProgressDialog();
			intNetData();
			intBbsData();
		} else {
			loadview();
			loadlisten();
		}
		// The cached view may still be attached to the previous container. Returning it without
		// detaching would make the new container fail when it adds a child that already has a
		// parent.
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		if (parent != null) {
			parent.removeView(gamelist);
		}
		return gamelist;
	}

	private void loadview() {
		lv_bbs = (MyListview) gamelist.findViewById(R.id.lv_bbs);
		game_ty_list = (MyListview) gamelist
				.findViewById(R.id.lorvaria_ty_list_ty);
		btn_sign = (Button) listview_head.findViewById(R.id.btn_sign);
		tv_task_des = (TextView) listview_head.findViewById(R.id.tv_task_des);
		tv_tourial_gold = (TextView) gamelist
				.findViewById(R.id.tv_tourial_gold);
		// The span covers index 6 up to 7, which is the seventh character, the digit "1", so only
		// the reward amount is orange.
		String source = "每日签到领取1金币";
		SpannableString ss = new SpannableString(source);
		ss.setSpan(new ForegroundColorSpan(0xFFFF6C00), 6, 7,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_task_des.setText(ss);
		// The stored marker is this date prefix followed by the uid. For example, prefix P and uid
		// 42 give "P42", so a different day or a different account no longer matches.
		String signdate = StringUtils.getStringDate().substring(0, 10);
		int uid = sp.getInt("uid", -1);
		// A logged-out user (uid -1) never matches, so the header is offered. Adding it only when
		// the count is 0 avoids stacking duplicate headers on re-entry.
		if (uid != -1
				&& sp.getString("signdate", "").equals(
						new StringBuilder(signdate).append(uid).toString())) {
			btn_sign.setText("已签到");
			btn_sign.setEnabled(false);
		} else {
			if (game_ty_list.getHeaderViewsCount() == 0)
				game_ty_list.addHeaderView(listview_head);
		}

	}

	private void loadlisten() {
		// A new adapter is created on every bind and registered in DataTypeMap.adapterlist.
		// onDestroyView removes only the adapter held at that time.
		game_list_adapter = new TaskListAdapter(getActivity(), list_data,
				game_ty_list);
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// With the header at position 0, row n maps to list_data index n-1. For example,
				// position 3 opens list_data.get(2). Without a header, positions map directly.
				if (game_ty_list.getHeaderViewsCount() > 0) {
					// Tapping the header behaves like the sign button: it sends a logged-out user
					// to the login page and otherwise starts signTask.
					if (position <= 0) {
						int uid = sp.getInt("uid", -1);
						if (uid == -1) {
							startActivity(new Intent(getActivity(),
									UserLoginPage.class));
							return;
						}
						signTask();
						return;
					} else {
						// The detail page gets the first element of the task's appinfo, cast to
						// AppItemData, with issoft set to false.
						AppItemData appItemData = (AppItemData) list_data
								.get(position - 1).getAppinfo().get(0);
						bundle.putSerializable("data", appItemData);
						bundle.putBoolean("issoft", false);
					}
				} else {
					AppItemData appItemData = (AppItemData) list_data.get(
							position).getAppinfo().get(0);
					bundle.putSerializable("data", appItemData);
					bundle.putBoolean("issoft", false);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A uid of -1 means no stored login, so the user goes to the login page instead of
				// signing.
				int uid = sp.getInt("uid", -1);
				if (uid == -1) {
					startActivity(new Intent(getActivity(),
							UserLoginPage.class));
				} else
					signTask();
			}
		});
		tv_tourial_gold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a fixed tutorial article by passing the aid, title and litpic extras that
				// NewsDetailActivity reads from its bundle.
				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", "1541915");
				bundle.putString("title", "游戏狗手游助手福利系统 金币获取教程");
				bundle.putString("litpic",
						"http://img1.appstore.example/2015/12/25/72-1512251102470.jpg");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	/**
	 * 获取任务列表
	 */
	private void intNetData() {
		// The query is built from key/value pairs and carries the device MAC and IMEI.
		String url = NetAddress.getTaskList(new String[][] {
				{ "mac", TelephoneUtils.getMacAddress(getActivity()) },
				{ "imei", TelephoneUtils.getImei(getActivity()) } });
		JsonObjectRequest jRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgerssDialog();
						try {
							// "data" is read before the errcode check. A reply without it throws
							// JSONException, which is printed, and the list stays as it was.
							JSONArray array = response.getJSONArray("data");
							String result = array.toString();
							Gson gson = new Gson();
							// 没有errcode表示请求成功
							if (!response.has("errcode")) {
								List<TaskData> list = gson
										.fromJson(
												result,
												new TypeToken<List<TaskData>>() {
												}.getType());
								if (list != null && list.size() > 0) {
									// Results are appended, not replaced. That is sound only
									// because this request runs once per cached view.
									list_data.addAll(list);
									game_list_adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "获取任务列表失败！",
									Toast.LENGTH_LONG).show();
						hideProgerssDialog();
					}
				}) {
			// Volley's DefaultRetryPolicy with a 5000 ms timeout, one retry and multiplier 1.0:
			// the retry waits 5000 + 5000×1 = 10000 ms before the error listener fires.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
					5000, 1, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() // 设置超时时间
			{
				return retryPolicy;
			}
		};
		jRequest.setShouldCache(true);
		// mQueue is MainApplication.queuecookie, so this request goes through the cookie-carrying
		// queue, while the forum list below uses MainApplication.queue.
		mQueue.add(jRequest);
	}

	/**
	 * 获取bbs活动
	 */
	private void intBbsData() {
		// Fixed forum filter values, passed as-is to the URL builder.
		String url = NetAddress.getTaskBbsList(new String[][] {
				{ "fid", "78" }, { "typeid", "303" }, { "displayorder", "3" } });
		JsonObjectRequest jRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgerssDialog();
						try {
							JSONArray array = response.getJSONArray("data");
							String result = array.toString();
							Gson gson = new Gson();
							// 没有errcode表示请求成功
							if (!response.has("errcode")) {
								final List<BbsData> bbslist = gson.fromJson(
										result, new TypeToken<List<BbsData>>() {
										}.getType());
								if (bbslist != null && bbslist.size() > 0) {
									// The adapter and the click listener are set only when the
									// list is non-empty. The listener captures bbslist, and lv_bbs
									// has no header, so position indexes it directly.
									lv_bbs.setAdapter(new TaskBbsListAdapter(
											getActivity(), bbslist));
									lv_bbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Intent intent = new Intent(
													getActivity(),
													BbsDetailPage.class);
											intent.putExtra("tid", bbslist.get(
													position).getTid());
											intent.putExtra("title", bbslist
													.get(position).getSubject());
											getActivity().startActivity(intent);
										}
									});
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// This error path shows a toast only and leaves the progress dialog to the
						// task-list callbacks.
						if (getActivity() != null)
							Toast.makeText(getActivity(), "获取活动列表失败！",
									Toast.LENGTH_LONG).show();
					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
					5000, 1, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() // 设置超时时间
			{
				return retryPolicy;
			}
		};
		jRequest.setShouldCache(true);
		MainApplication.queue.add(jRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return so that download and task progress made elsewhere shows up.
		if (game_list_adapter != null)
			game_list_adapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// The adapter is dropped from DataTypeMap.adapterlist before download info is backed
			// up.
			if (game_list_adapter != null && downloadManager != null) {
				// The inner catch ignores removal failures so that backupDownloadInfoList still
				// runs. Its DbException is caught by the outer block and logged.
				try {
					DataTypeMap.adapterlist.remove(game_list_adapter);
				} catch (Exception e) {
				}
				downloadManager.backupDownloadInfoList();
			}

		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	/**
	 * 展示签到提示
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds and shows itself from the constructor, centred over parent. status is the value
		 * returned by the sign request and chooses the first sentence.
		 */
		public PopupWindows(Context mContext, View parent,
				TaskSignData signData, int status) {

			View view = View.inflate(mContext, R.layout.pop_sign_notice, null);
			view.startAnimation(AnimationUtils
					.loadAnimation(mContext, R.anim.fanzhuan));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is needed for the outside-touch setting to dismiss the popup
			// on older Android releases.
			setBackgroundDrawable(new BitmapDrawable());
			setOutsideTouchable(true);
			setFocusable(true);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			ImageView iv_colse = (ImageView) view.findViewById(R.id.iv_colse);
			Button btn_pop_sign = (Button) view.findViewById(R.id.btn_pop_sign);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			TextView tv_cntent_bottom = (TextView) view
					.findViewById(R.id.tv_cntent_bottom);

			// days and money are both built from getLasted(), and moneyall from getMoney(). For
			// example, getLasted() = 3 shows "3" in red in both slots.
			String days = new StringBuilder(String.valueOf(signData.getLasted()))
					.toString();
			String money = new StringBuilder(String.valueOf(signData.getLasted()))
					.toString();
			String percent = new StringBuilder(String.valueOf(signData
					.getMoney())).append("%").toString();
			String moneyall = new StringBuilder(String.valueOf(signData.getMoney()))
					.toString();
			String shopping = "点击跳转";

			SpannableString daysStr = new SpannableString(days);
			daysStr.setSpan(new ForegroundColorSpan(0xffff0000), 0,
					days.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableString moneyStr = new SpannableString(money);
			moneyStr.setSpan(new ForegroundColorSpan(0xffff0000), 0,
					money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableString percentStr = new SpannableString(percent);
			percentStr.setSpan(new ForegroundColorSpan(0xffff0000), 0,
					percent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableString moneyallStr = new SpannableString(moneyall);
			moneyallStr.setSpan(new ForegroundColorSpan(0xffff0000), 0,
					moneyall.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableString shoppingStr = new SpannableString(shopping);
			// Tapping the link switches the welfare ViewPager to page 1 and closes the popup.
			// updateDrawState keeps the default link styling but recolours it green.
			ClickableSpan span = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					MainWelfareFragment.vp_welfare.setCurrentItem(1);
					dismiss();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(0xff75b717);
				}

			};
			shoppingStr.setSpan(span, 0, shopping.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// A positive status means this request did the signing. Any other value is reported as
			// an earlier sign-in today.
			if (status > 0)
				tv_content.setText("签到成功，您目前已经累计签到");
			else
				tv_content.setText("您今天已经签到过，目前已经累计签到");
			tv_content.append(daysStr);
			tv_content.append("天，获得签到奖励");
			tv_content.append(moneyStr);
			tv_content.append("金币。");

			tv_cntent_bottom.setText("您目前拥有的钱币数量是");
			tv_cntent_bottom.append(moneyallStr);
			tv_cntent_bottom.append("，快去商城挑挑喜欢的宝贝吧!");
			tv_cntent_bottom.append(shoppingStr);
			// Without LinkMovementMethod the ClickableSpan gets no taps. The transparent highlight
			// hides the pressed-state block.
			tv_cntent_bottom.setMovementMethod(LinkMovementMethod.getInstance());
			tv_cntent_bottom.setHighlightColor(Color.TRANSPARENT);

			// 关闭按钮
			iv_colse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			btn_pop_sign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is dismissed first because signTask ends by opening a new popup
					// through getTasksignInfo.
					dismiss();
					signTask();

				}
			});

		}

	}

	/**
	 * 获取签到信息
	 */
	private void getTasksignInfo(final int status) {
		// Fetches the current sign totals for the popup. status is passed through unchanged from
		// signTask's response.
		String url = NetAddress.getMyTaskInfo(new String[][] {
				{ "mac", TelephoneUtils.getMacAddress(getActivity()) },
				{ "imei", TelephoneUtils.getImei(getActivity()) } });
		StringRequest jRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The reply can arrive after the fragment has detached. Without an
						// activity there is nothing to show the toast or popup on.
						if (getActivity() == null)
							return;

						TaskSignData taskSignData = NetAddress
								.getMyTaskSignData(response);
						// A reply that NetAddress.getMyTaskSignData cannot turn into data is
						// treated as an expired login.
						if (taskSignData == null) {
							ToastUtils.show(getActivity(), "登录过期，请退出后重新登录！");
						} else {
							new PopupWindows(getActivity(), gamelist,
									taskSignData, status);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		jRequest.setShouldCache(true);
		MainApplication.queuecookie.add(jRequest);
	}

	/**
	 * 签到任务
	 */
	private void signTask() {
		// Sends the sign request on the cookie queue. The reply's status drives the toast, the
		// stored marker, the header removal and the follow-up popup.
		String url = NetAddress.getTasksign(new String[][] {
				{ "mac", TelephoneUtils.getMacAddress(getActivity()) },
				{ "imei", TelephoneUtils.getImei(getActivity()) } });
		StringRequest jRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							// getInt and getString throw if the keys are missing. The catch then
							// skips everything below, including the popup.
							int status = result.getInt("status");
							String msg = result.getString("msg");
							// Called before branching, so the popup opens for a failed status too,
							// and its wording then takes the already-signed branch.
							getTasksignInfo(status);
							if (status > 0) {
								ToastUtils.show(getActivity(), "签到成功");
								String signdate = StringUtils.getStringDate()
										.substring(0, 10);
								// Stored in both branches (not for -2), so the header stays hidden for
								// this uid until the date prefix changes.
								ed.putString(
										"signdate",
										new StringBuilder(signdate).append(
												sp.getInt("uid", -1))
												.toString());
								ed.commit();
								// Broadcasts the LOGIN action with moneyrefresh=true so that
								// receivers of that action can reload the coin balance after a
								// successful sign-in.
								Intent intent = new Intent();
								intent.setAction("cn.lorvaria.LOGIN");
								intent.putExtra("moneyrefresh", true);
								getActivity().sendBroadcast(intent);
							} else {
								ToastUtils.show(getActivity(), msg);
								// -2 is an expired login: nothing was signed, so the header stays.
								if (status == -2)
									return;
								String signdate = StringUtils.getStringDate()
										.substring(0, 10);
								ed.putString(
										"signdate",
										new StringBuilder(signdate).append(
												sp.getInt("uid", -1))
												.toString());
								ed.commit();
							}
							// Reached on success and on failures other than -2. The header leaves
							// the list, so row positions go back to matching list_data indices
							// directly.
							game_ty_list.removeHeaderView(listview_head);
							btn_sign.setText("已签到");
							btn_sign.setEnabled(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		jRequest.setShouldCache(true);
		MainApplication.queuecookie.add(jRequest);
	}

	/**
	 * On a refresh broadcast, redraws the rows and checks whether the app for the given appkey ran
	 * long enough to earn its reward.
	 */
	class TaskRefreshReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (game_list_adapter != null) {
				game_list_adapter.notifyDataSetChanged();
				String appkey = intent.getStringExtra("appkey");
				TaskDownloadInfo taskDownloadInfo = TaskDownloadDao
						.getInstance(context).getTaskDownloadInfo(appkey);
				if (taskDownloadInfo != null) {
					// The check applies only to stored states of 5 or above, excluding 6.
					if (taskDownloadInfo.getState() >= 5
							&& taskDownloadInfo.getState() != 6) {
						// A play time of 0 falls back to a one-minute requirement. Otherwise that
						// many minutes are required; for example, playtime 3 with too little run
						// time shows the "3分钟" message.
						if (taskDownloadInfo.getPlaytime() == 0) {
							if (!TaskDownloadDao.getInstance(context)
									.isRunOneMin(appkey, 1)) {
								ToastUtils.show(context,
										"体验时间不够哦,请重新体验1分钟获取奖励");
							}
						} else if (!TaskDownloadDao.getInstance(context)
								.isRunOneMin(appkey,
										taskDownloadInfo.getPlaytime()))
							ToastUtils.show(context, "体验时间不够哦,请重新体验"
									+ taskDownloadInfo.getPlaytime() + "分钟获取奖励");
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in the first onCreateView. Clearing the static field drops
		// the reference to this fragment's receiver.
		getActivity().unregisterReceiver(mTaskreceive);
		mTaskreceive = null;
	}
}
