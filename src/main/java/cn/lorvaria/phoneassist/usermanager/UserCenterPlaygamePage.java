/*
 * Shows the signed-in user's played-game history, the user's face and name, and two stat labels.
 * The user id comes from the "phoneassist" preferences. On API levels above HONEYCOMB_MR2 the game
 * list and icons are fetched through the shared Volley queue; otherwise GameDataServiceImpl calls
 * run on plain threads. Every callback wraps its view updates in a TaskHandler.Task and sends it
 * to the handler built on the main looper. The shared gameList backs the adapter and is cleared
 * and refilled on each successful load, then each game's icon URL is fetched and the adapter is
 * refreshed again.
 */
package cn.lorvaria.phoneassist.usermanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.PlayedGameAdapter;
import cn.lorvaria.phoneassist.common.AppHisGameData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.UserInfo;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.view.MyListview;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserCenterPlaygamePage extends Activity {
	private ImageView backButton;
	private PlayedGameAdapter gameAdapter;
	private List<AppHisGameData> gameList;
	private MyListview listView;
	private ProgressBar progressBar;
	/**
	 * Built on the main looper, so the tasks posted to it from Volley callbacks and worker threads
	 * are queued onto the UI thread.
	 */
	private Handler handler;
	private SharedPreferences prefs;
	/**
	 * Stays -1 when the preferences hold no "uid"; that -1 is then passed unchanged into every URL
	 * and service call.
	 */
	private int uid = -1;
	private RelativeLayout noResultLayout;
	private ImageView iconView;
	private TextView nameView;
	private TextView sumTypeView;
	private TextView sumTimeView;
	private TextView typeNameView;
	private TextView typeName2View;
	private RequestQueue requestQueue;
	private TextView noResultText;
	/**
	 * Assigned from a worker-thread callback in showGames and read only inside the task that
	 * callback posts.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.playgame);
		// The handler, list, queue and preferences must be set before initViews, because initViews
		// builds the adapter over gameList and showGames reads prefs and posts to handler.
		handler = new TaskHandler(Looper.getMainLooper());
		gameList = new ArrayList<AppHisGameData>();
		requestQueue = MainApplication.requestQueue;
		prefs = getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
		uid = prefs.getInt("uid", -1);
		initViews();
		initListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.playgame_back);
		listView = (MyListview) findViewById(R.id.listview_playgame);
		listView.setFocusable(false);
		progressBar = (ProgressBar) findViewById(R.id.progress_playgame);
		noResultLayout = (RelativeLayout) findViewById(R.id.playgame_none_result_layout);
		noResultText = (TextView) findViewById(R.id.tv_data_result);
		iconView = (ImageView) findViewById(R.id.iv_playgame_icon);
		nameView = (TextView) findViewById(R.id.tv_playgame_name);
		sumTypeView = (TextView) findViewById(R.id.tv_playgame_sumtype);
		sumTimeView = (TextView) findViewById(R.id.tv_playgame_sumtime);
		typeNameView = (TextView) findViewById(R.id.tv_playgame_typename);
		typeName2View = (TextView) findViewById(R.id.tv_playgame_typename2);
		// gameList was just created in onCreate, so this condition is always true and the adapter
		// is attached to an empty list that later loads fill in place.
		if (gameList != null || gameList.size() > 0) {
			gameAdapter = new PlayedGameAdapter(this, gameList, listView);
			listView.setAdapter(gameAdapter);
			showGames(gameList);
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts the history load in "lasttime" order once the views exist; the profile and stat
		// requests were already started by showGames inside initViews.
		loadPlayGame("lasttime");
	}

	/**
	 * With no network only a long toast is shown and the progress bar keeps its state; otherwise
	 * one of two request paths is taken depending on the API level.
	 */
	private void loadPlayGame(final String order) {
		if (HttpUtils.isNetworkAvailable(this)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				String url = NetAddress.getPlayGame(uid, order);
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								parsePlayGameResponse(response);
							}

							public void parsePlayGameResponse(
									JSONObject response) {
								// getPlayGameData returns an array laid out as list, code, message
								// at indices 0, 1, 2; loadGames reads a different layout from its
								// service.
								Object[] parsed = NetAddress
										.getPlayGameData(response);
								final List<AppHisGameData> games = (List<AppHisGameData>) parsed[0];
								final int code = (Integer) parsed[1];
								final String errorString = (String) parsed[2];
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {
									public void exec() {
										progressBar.setVisibility(View.GONE);
										// Codes -1 and -2 show the no-result layout with a
										// specific string and leave gameList untouched; any other
										// code replaces the list contents.
										if (code == -1) {
											noResultLayout
													.setVisibility(View.VISIBLE);
											noResultText
													.setText(R.string.different_time);
										} else if (code == -2) {
											noResultLayout
													.setVisibility(View.VISIBLE);
											noResultText
													.setText(R.string.invalid_key);
										} else {
											// Clear then addAll keeps the same list instance the
											// adapter holds, so notifyDataSetChanged is enough to
											// redraw.
											gameList.clear();
											gameList.addAll(games);
											if (games.size() == 0
													|| games == null) {
												noResultLayout
														.setVisibility(View.VISIBLE);
											} else {
												sumTypeView.setText(games.size()
														+ "");
												// Integer division by 3600 drops the remainder:
												// playtimes 5400 and 1800 add up to 7200 and show
												// "2", while a single 3000 shows "0".
												int sumHour = 0;
												for (AppHisGameData game : games) {
													sumHour += game
															.getPlaytime();
												}
												sumTimeView.setText(sumHour
														/ 3600 + "");
												// Icon requests start only after the list is filled,
												// because each reply sets an image URL on an element
												// already shared with the adapter.
												loadGameIcons(games);
												gameAdapter
														.notifyDataSetChanged();
											}
										}
									}
								};
								handler.sendMessage(obtain);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A failed Volley request hides the spinner and shows the
								// no-result layout without changing its text.
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {
									public void exec() {
										noResultLayout
												.setVisibility(View.VISIBLE);
										progressBar
												.setVisibility(View.GONE);
									}
								};
								handler.sendMessage(obtain);
							}
						});
				requestQueue.add(jsonObjReq);
			} else {
				// On older API levels the same load goes through GameDataServiceImpl on a new
				// thread, with its result handled in loadGames.
				new Thread() {
					public void run() {
						loadGames(order);
					}
				}.start();
			}
		} else {
			Toast.makeText(this, "网络请求失败，请检查网络是否正常", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The temp argument is not read; the method loads the face image, starts a thread for the
	 * user's name, and then calls loadPlayingStats.
	 */
	public void showGames(final List<AppHisGameData> temp) {
		ImageViewLoader
				.loadRoundedUserFace(iconView, NetAddress
						.getUserInfoFace(prefs.getInt("uid", -1)));
		new Thread() {
			public void run() {
				new GameDataServiceImpl().getUserInfo(prefs.getInt("uid", -1),
						new DataCallback() {
							@Override
							public void backcall(Object result) {
								Object[] info = (Object[]) result;
								// The result array holds the UserInfo, a code and an error message
								// at indices 0, 1, 2.
								userInfo = ((UserInfo) info[0]);
								final int code = (Integer) info[1];
								final String errorString = (String) info[2];
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {
									public void exec() {
										// For codes -1 and -2 the error message is toasted, and
										// then the name is still set from userInfo.
										if (code == -1 || code == -2) {
											Toast.makeText(
													getApplicationContext(),
													errorString,
													Toast.LENGTH_SHORT).show();
										}
										nameView.setText(userInfo.getUsername());
									}
								};
								handler.sendMessage(obtain);
							}

							@Override
							public void errorBackcall(Object result) {
							}
						}, UserCenterPlaygamePage.this);
			}
		}.start();
		loadPlayingStats();
	}

	/**
	 * Starts two independent threads, one for "playingtime" and one for "playingnumber". Each
	 * fills its own label from index 1 of the result, and each shows a short toast on error; their
	 * completion order is not fixed.
	 */
	public void loadPlayingStats() {
		new Thread() {
			public void run() {
				new GameDataServiceImpl().getTimeType("playingtime",
						prefs.getInt("uid", -1), new DataCallback() {
							@Override
							public void backcall(Object result) {
								Object[] callbacks = (Object[]) result;
								final String label = (String) callbacks[1];
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {

									@Override
									public void exec() {
										typeNameView.setText(label);
									}
								};
								handler.sendMessage(obtain);
							}

							@Override
							public void errorBackcall(Object result) {
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {
									
									@Override
									public void exec() {
										Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
									}
								};
								handler.sendMessage(obtain);
							}
						}, UserCenterPlaygamePage.this);
			}
		}.start();
		new Thread() {
			public void run() {
				new GameDataServiceImpl().getTimeType("playingnumber",
						prefs.getInt("uid", -1), new DataCallback() {
							@Override
							public void backcall(Object result) {
								Object[] callbacks = (Object[]) result;
								final String label = (String) callbacks[1];
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {

									@Override
									public void exec() {
										typeName2View.setText(label);
									}
								};
								handler.sendMessage(obtain);
							}

							@Override
							public void errorBackcall(Object result) {
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {
									
									@Override
									public void exec() {
										Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
									}
								};
								handler.sendMessage(obtain);
							}
						}, UserCenterPlaygamePage.this);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread started by loadPlayGame; only the posted task touches views.
	 */
	private void loadGames(final String order) {
		new GameDataServiceImpl().getTimeUserList(uid, order, new DataCallback() {
			@Override
			public void backcall(Object result) {
				Object[] objects = (Object[]) result;
				final List<AppHisGameData> games = (List<AppHisGameData>) objects[0];
				// This service result holds the list at index 0 and the code and message at
				// indices 2 and 3, unlike the Volley parse.
				final int code = (Integer) objects[2];
				final String msg = (String) objects[3];
				Message mes = Message.obtain();
				mes.obj = new TaskHandler.Task() {
					@Override
					public void exec() {
						progressBar.setVisibility(View.GONE);
						if (code == -1) {
							noResultLayout.setVisibility(View.VISIBLE);
							noResultText.setText(R.string.different_time);
						} else if (code == -2) {
							noResultLayout.setVisibility(View.VISIBLE);
							noResultText.setText(R.string.invalid_key);
						} else {
							gameList.clear();
							gameList.addAll(games);
							if (games.size() == 0 || games == null) {
								noResultLayout.setVisibility(View.VISIBLE);
							} else {
								sumTypeView.setText(gameList.size() + "");
								loadGameIcons(games);
								int sumHour = 0;
								for (AppHisGameData game : gameList) {
									sumHour += game.getPlaytime();
								}
								// Same whole-hour truncation as the Volley path, here summed over
								// gameList after it has been refilled from games.
								sumTimeView.setText(sumHour / 3600 + "");
								gameAdapter.notifyDataSetChanged();
							}
						}
					}
				};
				handler.sendMessage(mes);
			}

			@Override
			public void errorBackcall(Object result) {
				// The outer task, when run, sends a second task, and only that one shows the
				// no-result layout and hides the spinner.
				Message outerMessage = Message.obtain();
				outerMessage.obj = new TaskHandler.Task() {
					public void exec() {
						Message obtain = Message.obtain();
						obtain.obj = new TaskHandler.Task() {
							public void exec() {
								noResultLayout.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
							}
						};
						handler.sendMessage(obtain);
					}
				};
				handler.sendMessage(outerMessage);
			}
		}, this);
	}

	/**
	 * Fetches one icon URL per game and stores it on the shared list element. The adapter is
	 * redrawn after each reply, so icons appear one by one in whatever order the replies arrive.
	 */
	private void loadGameIcons(final List<AppHisGameData> list) {
		// sets the package name on games that are installed; the returned list is not used
		filterInstalledGames(list);
		// The API check matches loadPlayGame: Volley requests on newer levels, a single thread
		// calling getIcon for each game otherwise.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			for (final AppHisGameData data : list) {
				String url = NetAddress.getPlayGameIcon(data.getId());
				StringRequest imageRequest = new StringRequest(url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								parseIcon(response);
							}

							public void parseIcon(String response) {
								String imageUrl = NetAddress
										.getPlayGameIconData(response);
								// This setImageUrl runs on the Volley delivery thread rather than
								// inside the posted task, unlike the older-API path below.
								data.setImageUrl(imageUrl);
								Message obtain = Message.obtain();
								obtain.obj = new TaskHandler.Task() {

									@Override
									public void exec() {
										// Hides the no-result layout again on each icon reply,
										// after the list load has succeeded.
										noResultLayout.setVisibility(View.GONE);
										gameAdapter.notifyDataSetChanged();
									}
								};
								handler.sendMessage(obtain);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
				requestQueue.add(imageRequest);
			}
		} else {
			// One thread issues all getIcon calls in list order; each reply posts its own task to
			// set the URL and refresh.
			new Thread() {
				public void run() {
					for (final AppHisGameData data : list) {
						new GameDataServiceImpl().getIcon(data.getId(),
								new DataCallback() {

									@Override
									public void backcall(Object result) {
										final String imagUrl = (String) result;
										Message obtain = Message.obtain();
										obtain.obj = new TaskHandler.Task() {

											@Override
											public void exec() {
												// The URL is set inside the task, so the list
												// element is modified on the handler's thread
												// together with the refresh.
												data.setImageUrl(imagUrl);
												gameAdapter.notifyDataSetChanged();
											}
										};
										handler.sendMessage(obtain);
									}

									@Override
									public void errorBackcall(Object result) {
									}
								}, UserCenterPlaygamePage.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Matches each game to installed launchable non-system packages by comparing the app label
	 * with the game name. A match sets the game's package name as a side effect. A game whose name
	 * equals several labels is added once per match and keeps the last package name.
	 */
	private List<AppHisGameData> filterInstalledGames(
			List<AppHisGameData> games) {
		List<AppHisGameData> hisGames = new ArrayList<AppHisGameData>();
		List<PackageInfo> packages = PackageUtils2
				.getLaunchableNonSystemPackages(this);
		for (AppHisGameData app : games) {
			for (PackageInfo packageInfo : packages) {
				if (packageInfo.applicationInfo.loadLabel(getPackageManager())
						.equals(app.getName())) {
					app.setPackageName(packageInfo.packageName);
					hisGames.add(app);
				}
			}
		}
		return hisGames;
	}
	
	/**
	 * Analytics page tracking starts on resume and is paired with the end call in onPause, using
	 * the same page name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserCenterPlaygamePage");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserCenterPlaygamePage");
		MobclickAgent.onPause(this);
	}
}
