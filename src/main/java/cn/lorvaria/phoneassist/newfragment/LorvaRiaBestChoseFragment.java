/*
 * Builds and fills a recommended-apps page: one inflated view holds two banner images, two
 * collection tiles, an updates strip and four app lists. onCreateView inflates that view once,
 * binds its views and adapters in loadview and seeds placeholder rows. loadlisten then queues
 * Volley string requests on the shared MainApplication.queue, and their callbacks parse the JSON
 * with Gson to refresh the lists, images and click targets. On every onResume the fragment asks
 * MainApplication for available updates, keeps those for installed packages that are not ignored,
 * and draws the updates strip. The four adapters are also registered in the static
 * DataTypeMap.adapterlist and removed again in onDestroyView.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.UpdateCallback;
import cn.lorvaria.phoneassist.CommonSoftwarePage;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.LorvaRiaCollectSubPage;
import cn.lorvaria.phoneassist.LorvaRiaUpdateActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.NewCollectitemData;
import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.newadapter.GameMainPageGridAdapter;
import cn.lorvaria.phoneassist.view.MyListview;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated root is kept in bestChose across view recreations, so the fields below survive
 * while the fragment instance lives, and the network load in loadlisten runs only on the first
 * inflation.
 */
public class LorvaRiaBestChoseFragment extends BaseFragment {
	/**
	 * One adapter per list section; loadview builds each over the matching list_* list and gives
	 * it the screen width.
	 */
	public GameMainPageGridAdapter adaper_jptj, adaper_xxyx, adaper_rmwy,
			adaper_yyrj;
	private View bestChose;
	/**
	 * Backing lists for the four sections; loadview passes them to the adapters, and each network
	 * callback clears and refills its list in place before notifying its adapter.
	 */
	private List<AppItemData> list_jptj = new ArrayList<AppItemData>();
	private List<AppItemData> list_xxyx = new ArrayList<AppItemData>();
	private List<AppItemData> list_rmwy = new ArrayList<AppItemData>();
	private List<AppItemData> list_yyrj = new ArrayList<AppItemData>();
	/**
	 * Stays true until reLoadlistView has seeded the placeholders, so a later call adds nothing.
	 */
	private boolean isInit = true;
	private ImageView lorvaria_bannerone, lorvaria_bannertwo, lorvaria_collectone,
			lorvaria_collecttwo;
	private DownloadManager downloadManager;
	/**
	 * Latest unfiltered update list from checkUpdate, held in a static field so it outlives this
	 * instance; rowDataList holds the filtered subset shown on this page.
	 */
	public static List<AppItemData> updateAppList1;
	private DbUtils db;
	private List<AppItemData> rowDataList = new ArrayList<AppItemData>();
	/**
	 * Download folder read from ContentDB once, when the class loads; DownloadRequestCallBackTY
	 * builds the apk path from it.
	 */
	public static String downPath = ContentDB.getDownloadPath();
	private TextView lorvaria_collecttitle, lorvaria_collecttitletwo, soft_more,
			best_more, xx_more, hot_more;
	private MyListview gamemain_grid_jptj, gamemain_grid_xxyx,
			gamemain_grid_rmwy, gamemain_grid_yyrj;
	/**
	 * Display width in pixels, read in onCreateView before loadview builds the adapters with it.
	 */
	private int width;
	private ScrollView scrollView;
	public static boolean updateornot = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getWidth on the default display gives the screen width in pixels; it must be read here
		// because loadview passes it into every adapter.
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// onDestroyView unregisters the adapters and backs up download records only when this
		// manager is non-null.
		downloadManager = DownloadService
				.getDownloadManager(getActivity().getApplicationContext());
		// Opens the database at ContentDB.DNNAME with version 1, and the upgrade hook does
		// nothing; getUpdateList reads the ignored-update records from it.
		db = DbUtils.create(getActivity(), ContentDB.DNNAME, 1,
				new DbUtils.DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {

					}
				});

		// The first call inflates and wires everything. Order matters: loadview finds the views
		// and builds the adapters that reLoadlistView and loadlisten then use, so loadlisten would
		// hit null views if it ran first.
		if (bestChose == null) {
			bestChose = View.inflate(getActivity(),
					R.layout.lorvaria_frament_bestchose, null);
			loadview();
			reLoadlistView();
			loadlisten();
			if (scrollView != null) {
				scrollView.smoothScrollTo(0, 20);
			}
		} else {
			// The view is being reused: the adapters kept their data, but onDestroyView removed
			// them from the shared list, so they are registered again here.
			DataTypeMap.adapterlist.add(adaper_jptj);
			DataTypeMap.adapterlist.add(adaper_xxyx);
			DataTypeMap.adapterlist.add(adaper_rmwy);
			DataTypeMap.adapterlist.add(adaper_yyrj);
		}
		// A view can have only one parent, so the cached root is detached from its old container
		// before it is returned; adding it to a new container while it still has a parent throws
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) bestChose.getParent();
		if (parent != null) {
			parent.removeView(bestChose);
		}
		return bestChose;

	}

	/**
	 * Draws the updates strip from the filtered list. A null or empty list hides the strip and its
	 * two divider lines. Otherwise up to three icons are shown, each opening its app's detail
	 * page, and the count text is set.
	 */
	private void loadUpdateData(List<AppItemData> rowDataList) {
		ImageView updateone = (ImageView) bestChose
				.findViewById(R.id.oneupdateicon);
		ImageView updatetwo = (ImageView) bestChose
				.findViewById(R.id.twoupdateicon);
		ImageView updateThree = (ImageView) bestChose
				.findViewById(R.id.threeupdateicon);
		Button update = (Button) bestChose.findViewById(R.id.updatebtn);
		// Both the button and the whole strip open the update screen.
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LorvaRiaBestChoseFragment.this
						.getActivity(), LorvaRiaUpdateActivity.class);
				startActivity(intent);
			}
		});
		bestChose.findViewById(R.id.updatelayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LorvaRiaBestChoseFragment.this
								.getActivity(), LorvaRiaUpdateActivity.class);
						startActivity(intent);
					}
				});
		TextView updatanum = (TextView) bestChose
				.findViewById(R.id.updatenum);
		if (rowDataList != null) {
			if (rowDataList.size() > 0) {
				bestChose.findViewById(R.id.updatelayout).setVisibility(
						View.VISIBLE);
				bestChose.findViewById(R.id.updatelineone).setVisibility(
						View.VISIBLE);
				bestChose.findViewById(R.id.updatelinetwo).setVisibility(
						View.VISIBLE);
				// Only the first three entries get icons; with five updates, the icons show items
				// 0 to 2 and the text still counts five.
				if (rowDataList.size() >= 3) {
					AppItemData dataone = rowDataList.get(0);
					AppItemData datatwo = rowDataList.get(1);
					AppItemData datathree = rowDataList.get(2);
					ContentDB.loadImageView(updateone, dataone.getIcon());
					ContentDB.loadImageView(updatetwo, datatwo.getIcon());
					ContentDB.loadImageView(updateThree, datathree.getIcon());
					updateone.setVisibility(View.VISIBLE);
					updatetwo.setVisibility(View.VISIBLE);
					updateThree.setVisibility(View.VISIBLE);
					updateAppdetail(dataone, updateone);
					updateAppdetail(datatwo, updatetwo);
					updateAppdetail(datathree, updateThree);
				} else if (rowDataList.size() == 2) {
					AppItemData dataone = rowDataList.get(0);
					AppItemData datatwo = rowDataList.get(1);
					ContentDB.loadImageView(updateone, dataone.getIcon());
					ContentDB.loadImageView(updatetwo, datatwo.getIcon());
					updatetwo.setVisibility(View.VISIBLE);
					updateone.setVisibility(View.VISIBLE);
					updateThree.setVisibility(View.GONE);
					updateAppdetail(datatwo, updatetwo);
					updateAppdetail(dataone, updateone);
				} else if (rowDataList.size() == 1) {
					AppItemData dataone = rowDataList.get(0);
					ContentDB.loadImageView(updateone, dataone.getIcon());
					updateone.setVisibility(View.VISIBLE);
					updatetwo.setVisibility(View.GONE);
					updateThree.setVisibility(View.GONE);
					updateAppdetail(dataone, updateone);
				}
				// The text is one leading character, then the count, then a suffix, so the count
				// starts at index 1. For 7 updates the span covers [1,2), which is "7"; for 12 it
				// covers [1,3), which is "12".
				SpannableString tSS = new SpannableString("共"
						+ rowDataList.size() + "个更新");
				// highlight the digits of the count (two digits from 10 on)
				if (rowDataList.size() >= 10) {
					tSS.setSpan(
							new ForegroundColorSpan(Color.parseColor("#ff7900")),
							1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					tSS.setSpan(
							new ForegroundColorSpan(Color.parseColor("#ff7900")),
							1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				updatanum.setText(tSS, TextView.BufferType.SPANNABLE);
			} else {
				bestChose.findViewById(R.id.updatelayout).setVisibility(
						View.GONE);
				bestChose.findViewById(R.id.updatelineone).setVisibility(
						View.GONE);
				bestChose.findViewById(R.id.updatelinetwo).setVisibility(
						View.GONE);
			}
		} else {
			bestChose.findViewById(R.id.updatelayout)
					.setVisibility(View.GONE);
			bestChose.findViewById(R.id.updatelineone)
					.setVisibility(View.GONE);
			bestChose.findViewById(R.id.updatelinetwo)
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds a click on one update icon that opens the detail activity with the item as the
	 * serializable "data" extra; the item is final so that the listener can capture it.
	 */
	private void updateAppdetail(final AppItemData data, ImageView ima) {
		ima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LorvaRiaBestChoseFragment.this
						.getActivity(), LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// fills the first lists with empty placeholder items before the data arrives
	private void reLoadlistView() {
		// Seeds 8 empty rows in the first section and 6 in the second, so those grids have rows
		// before data arrives; each list response clears these rows before adding the real items.
		if (isInit) {
			for (int i = 0; i < 8; i++) {
				list_jptj.add(new AppItemData());
			}
			for (int i = 0; i < 6; i++) {
				list_xxyx.add(new AppItemData());
			}
			isInit = false;
		}
	}

	/**
	 * Looks up every view in the inflated root, builds the four adapters over the section lists
	 * with the stored width, registers them in DataTypeMap.adapterlist and attaches them to their
	 * lists; width must already be set.
	 */
	private void loadview() {
		gamemain_grid_jptj = (MyListview) bestChose
				.findViewById(R.id.gamemain_grid_jptj);
		gamemain_grid_xxyx = (MyListview) bestChose
				.findViewById(R.id.gamemain_grid_xxyx);
		gamemain_grid_rmwy = (MyListview) bestChose
				.findViewById(R.id.gamemain_grid_rmwy);
		gamemain_grid_yyrj = (MyListview) bestChose
				.findViewById(R.id.gamemain_grid_yyrj);
		scrollView = (ScrollView) bestChose.findViewById(R.id.scrollview);
		lorvaria_bannerone = (ImageView) bestChose
				.findViewById(R.id.lorvaria_bannerone);
		lorvaria_bannertwo = (ImageView) bestChose
				.findViewById(R.id.lorvaria_bannertwo);
		// The two collection tiles use the third and fourth banner view ids.
		lorvaria_collectone = (ImageView) bestChose
				.findViewById(R.id.lorvaria_bannerthree);
		lorvaria_collecttwo = (ImageView) bestChose
				.findViewById(R.id.lorvaria_bannerfour);
		lorvaria_collecttitle = (TextView) bestChose
				.findViewById(R.id.lorvaria_titileone);
		lorvaria_collecttitletwo = (TextView) bestChose
				.findViewById(R.id.lorvaria_titiletwo);
		soft_more = (TextView) bestChose.findViewById(R.id.soft_more);
		best_more = (TextView) bestChose.findViewById(R.id.best_more);
		xx_more = (TextView) bestChose.findViewById(R.id.xx_more);
		hot_more = (TextView) bestChose.findViewById(R.id.hot_more);

		adaper_jptj = new GameMainPageGridAdapter(getActivity(), list_jptj,
				false, false, gamemain_grid_jptj, width);
		adaper_xxyx = new GameMainPageGridAdapter(getActivity(), list_xxyx,
				false, false, gamemain_grid_xxyx, width);
		adaper_rmwy = new GameMainPageGridAdapter(getActivity(), list_rmwy,
				false, false, gamemain_grid_rmwy, width);
		adaper_yyrj = new GameMainPageGridAdapter(getActivity(), list_yyrj,
				false, false, gamemain_grid_yyrj, width);
		DataTypeMap.adapterlist.add(adaper_jptj);
		DataTypeMap.adapterlist.add(adaper_xxyx);
		DataTypeMap.adapterlist.add(adaper_rmwy);
		DataTypeMap.adapterlist.add(adaper_yyrj);

		gamemain_grid_jptj.setAdapter(adaper_jptj);
		gamemain_grid_xxyx.setAdapter(adaper_xxyx);
		gamemain_grid_rmwy.setAdapter(adaper_rmwy);
		gamemain_grid_yyrj.setAdapter(adaper_yyrj);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Shows the loading dialog, then queues both banner requests, the collection request and the
	 * four list requests, and wires the four more-links. Only the second section's callback hides
	 * the dialog.
	 */
	private void loadlisten() {

		showProgressDialog("加载中...");

		// Banner slot 5 fills the first image and slot 7 the second; both pass the channel
		// meta-data value, which is null when it is absent.
		String fristBannerUrl = NetAddress.getBanner(5, getMetaValue(
				getActivity(), "UMENG_CHANNEL"), "");
		loadBanner(fristBannerUrl, lorvaria_bannerone);
		String secondBannerUrl = NetAddress.getBanner(7, getMetaValue(
				getActivity(), "UMENG_CHANNEL"), "");
		loadBanner(secondBannerUrl, lorvaria_bannertwo);
		loadcollect();
		// Each more-link opens CommonSoftwarePage with its own type key; only the software link
		// sets issoft to true.
		best_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommonSoftwarePage.class);
				intent.putExtra("type", "youxi");
				intent.putExtra("showpic", false);
				intent.putExtra("issoft", false);
				startActivity(intent);
			}
		});
		xx_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommonSoftwarePage.class);
				intent.putExtra("type", "game");
				intent.putExtra("showpic", false);
				intent.putExtra("issoft", false);
				startActivity(intent);
			}
		});
		hot_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommonSoftwarePage.class);
				intent.putExtra("type", "online");
				intent.putExtra("showpic", false);
				intent.putExtra("issoft", false);
				startActivity(intent);
			}
		});
		soft_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommonSoftwarePage.class);
				intent.putExtra("type", "soft");
				intent.putExtra("showpic", false);
				intent.putExtra("issoft", true);
				startActivity(intent);
			}
		});
		Listjptj();
		Listxxyx();
		Listrmyx();
		Listyyrj();
	}

	/**
	 * Fetches the collection feed and fills up to two tiles from its data array: item 0 goes to
	 * the first tile and item 1 to the second, each only when it exists and has a non-empty
	 * picture. A response that carries an errcode key changes nothing.
	 */
	private void loadcollect() {
		String url = NetAddress.getZhunJiBestchose();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseText) {
						try {
							JSONObject response = new JSONObject(responseText);
							// getJSONArray throws JSONException when data is missing or is not an
							// array; the catch below absorbs it and leaves the tiles as they were.
							JSONArray array = response.getJSONArray("data");
							String result = array.toString();
							Gson gson = new Gson();
							if (!response.has("errcode")) {
								final List<NewCollectitemData> list = gson
										.fromJson(result,
												new TypeToken<List<NewCollectitemData>>() {
												}.getType());
								if (list != null && list.size() > 0) {
									if (list.get(0) != null
											&& !TextUtils.isEmpty(list.get(0)
													.getLitpic())) {
										ContentDB.loadImageView(
												lorvaria_collectone, list.get(0)
														.getLitpic());
										lorvaria_collecttitle.setText(list.get(0).getTitle());
										lorvaria_collectone
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														// The list is final, so the click listener reads the
														// same parsed item later.
														final NewCollectitemData newdata = list
																.get(0);
														Intent intent = new Intent(
																getActivity(),
																LorvaRiaCollectSubPage.class);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"data", newdata);
														intent.putExtras(bundle);
														getActivity()
																.startActivity(
																		intent);
													}

												});
									}
									// The size check guards get(1) when the feed has only one
									// item.
									if (list.size() > 1 && list.get(1) != null
											&& !TextUtils.isEmpty(list.get(1)
													.getLitpic())) {
										ContentDB.loadImageView(
												lorvaria_collecttwo, list.get(1)
														.getLitpic());
										lorvaria_collecttitletwo.setText(list.get(1).getTitle());
										lorvaria_collecttwo
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														final NewCollectitemData newdata = list
																.get(1);
														Intent intent = new Intent(
																getActivity(),
																LorvaRiaCollectSubPage.class);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"data", newdata);
														intent.putExtras(bundle);
														getActivity()
																.startActivity(
																		intent);
													}

												});
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// The request is marked cacheable, so Volley may answer a repeated URL from its cache;
		// every request in this class does the same.
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	// 加载顶部BANNER下载

	private void loadBanner(String url, final ImageView imageview) {
		// Loads in two steps: the string response names the picture and the aid, then an image
		// request draws the picture and bannerdown attaches the click for that aid.
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseText) {
						try {
							JSONObject response = new JSONObject(responseText);
							// The banner payload is an object under data, not an array as in the
							// list feeds.
							JSONObject array = response.getJSONObject("data");
							array.toString();
							Gson gson = new Gson();
							final adData data = gson.fromJson(
									array.toString(), adData.class);
							if (data != null) {
								// Max width and height of 0 keep the decoded bitmap at full size,
								// and RGB_565 stores two bytes per pixel with no alpha. If the
								// image request fails, the view shows the default background.
								ImageRequest imageRequest = new ImageRequest(
										data.getLitpic(),
										new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(
													Bitmap response) {
												imageview
														.setImageBitmap(response);
											}
										}, 0, 0, Bitmap.Config.RGB_565,
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												imageview
														.setImageResource(R.drawable.default_background_2_1);
											}
										});
								imageRequest.setShouldCache(true);
								MainApplication.queue.add(imageRequest);
								// Queued right after the image request, so the click may be bound
								// before or after the picture appears.
								bannerdown(data.getAid(), imageview);
							}
						} catch (JSONException e) {

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	// 下载AID进对应的进行详情加载，加载完毕注册点击事件
	private void bannerdown(final int aid, final ImageView imageview) {
		// Fetches the detail for one aid and, only if it parses, makes the banner open that app's
		// detail page; until then this code binds no click to the banner.
		String datadetailurl = "http://api.example/index.php?m=Android&a=view&aid="
				+ aid;
		StringRequest stringRequest = new StringRequest(datadetailurl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseText) {
						String result = responseText;
						Gson gson = new Gson();
						final AppItemData data;
						try {
							// The whole body, not a data field, is parsed as one item; malformed
							// JSON or a null result leaves the banner without a click.
							data = gson.fromJson(
									result.toString(), AppItemData.class);
						} catch (JsonSyntaxException e) {
							return;
						}
						if (data == null) {
							return;
						}
						// The id is overwritten with the aid used in the request, so the detail
						// page gets that id whatever the body carried.
						data.setId(aid);
						imageview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										LorvaRiaAppDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", data);
								bundle.putBoolean("issoft", false);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	// 加载经典推荐数据
	private void Listjptj() {
		// Each list loader follows the same pattern: parse data into AppItemData, clear the list
		// (which drops the placeholders), keep at most ten items, notify the adapter, and only
		// then bind item clicks to the refreshed list.
		String url = NetAddress.getJptj();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseText) {
						try {
							JSONObject response = new JSONObject(responseText);
							JSONArray array = response.getJSONArray("data");
							String result = array.toString();
							Gson gson = new Gson();
							list_jptj.clear();
							List<AppItemData> list = gson.fromJson(result,
									new TypeToken<List<AppItemData>>() {
									}.getType());
							// subList(0, min(10, size)) keeps the first ten items: a feed of 4
							// gives 4, and a feed of 25 gives 10.
							list_jptj.addAll(list.subList(0, Math.min(10, list.size())));
							adaper_jptj.notifyDataSetChanged();
							// The click reads list_jptj at click time, so position indexes the
							// current contents.
							gamemain_grid_jptj
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Intent intent = new Intent(
													getActivity(),
													LorvaRiaAppDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("data",
													list_jptj.get(position));
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	// 加载休闲游戏数据
	private void Listxxyx() {
		String url = NetAddress.getxxyxUrl();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseText) {
						try {
							JSONObject response = new JSONObject(responseText);
							JSONArray array = response.getJSONArray("data");
							String result = array.toString();
							Gson gson = new Gson();
							list_xxyx.clear();
							List<AppItemData> list = gson.fromJson(result,
									new TypeToken<List<AppItemData>>() {
									}.getType());
							list_xxyx.addAll(list.subList(0, Math.min(10, list.size())));
							adaper_xxyx.notifyDataSetChanged();
							gamemain_grid_xxyx
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Intent intent = new Intent(
													getActivity(),
													LorvaRiaAppDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("data",
													list_xxyx.get(position));
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
							// Only this callback closes the dialog opened in loadlisten. It does
							// so on success, on a JSON error and on a network error, whatever
							// state the other requests are in.
							hideProgerssDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							hideProgerssDialog();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgerssDialog();
					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	// 加载热门网游数据
	private void Listrmyx() {
		String url = NetAddress.getrmyxUrl();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseText) {
						try {
							JSONObject response = new JSONObject(responseText);
							JSONArray array = response.getJSONArray("data");
							String result = array.toString();
							Gson gson = new Gson();
							list_rmwy.clear();
							List<AppItemData> list = gson.fromJson(result,
									new TypeToken<List<AppItemData>>() {
									}.getType());
							list_rmwy.addAll(list.subList(0, Math.min(10, list.size())));
							adaper_rmwy.notifyDataSetChanged();
							gamemain_grid_rmwy
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Intent intent = new Intent(
													getActivity(),
													LorvaRiaAppDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("data",
													list_rmwy.get(position));
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	/**
	 * Builds the software-channel URL from key/value pairs: weight order, channel soft, page 1,
	 * page size 10; the ten-item cap below matches this page size.
	 */
	private void Listyyrj() {
		String url = NetAddress
				.getListGame(new String[][] { { "order", "weight" },
						{ "channel", "soft" }, { "page", "1" },
						{ "pagesize", "10" } });
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseText) {
						try {
							JSONObject response = new JSONObject(responseText);
							JSONArray array = response.getJSONArray("data");
							String result = array.toString();
							Gson gson = new Gson();
							list_yyrj.clear();
							List<AppItemData> list = gson.fromJson(result,
									new TypeToken<List<AppItemData>>() {
									}.getType());
							list_yyrj.addAll(list.subList(0, Math.min(10, list.size())));
							adaper_yyrj.notifyDataSetChanged();
							gamemain_grid_yyrj
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Intent intent = new Intent(
													getActivity(),
													LorvaRiaAppDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("data",
													list_yyrj.get(position));
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Unregisters the four adapters from the shared list and saves the download records; if the
	 * view is reused, onCreateView registers the adapters again. Each removal is skipped while
	 * downloadManager is null.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			if (adaper_jptj != null) {
				if (downloadManager != null) {
					try {
						DataTypeMap.adapterlist.remove(adaper_jptj);
					} catch (Exception e) {
					}
				}
			}
			if (adaper_rmwy != null) {
				if (downloadManager != null) {
					try {
						DataTypeMap.adapterlist.remove(adaper_rmwy);
					} catch (Exception e) {
					}
				}
			}
			if (adaper_xxyx != null) {
				if (downloadManager != null) {
					try {
						DataTypeMap.adapterlist.remove(adaper_xxyx);
					} catch (Exception e) {
					}
				}
			}
			if (adaper_yyrj != null) {
				if (downloadManager != null) {
					try {
						DataTypeMap.adapterlist.remove(adaper_yyrj);
					} catch (Exception e) {
					}
					// Runs only when both the last adapter and the manager exist; a DbException
					// from it is logged.
					downloadManager.backupDownloadInfoList();
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Returns the string meta-data value for metaKey from the application's manifest entry. It
	 * returns null when the context or key is null, when the package is not found, or when no such
	 * value exists.
	 */
	public String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return apiKey;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The updates strip is rebuilt on every resume, so changes made on the update screen or to
		// the ignore list show when the user returns.
		getUpdateList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Asks MainApplication for updates, keeps only those whose appkey matches an installed
	 * non-system package name and is not in the ignore table, and draws the result.
	 */
	public void getUpdateList() {
		MainApplication.instance.checkUpdate(new UpdateCallback() {

			@Override
			public void getUpdate(List<AppItemData> updateAppList) {
				updateAppList1 = updateAppList;
				List<PackageInfo> installAppList = PackageUtils2
						.getNonSystemPackages(getActivity());
				// Keyed by package name; each update's appkey is compared against these keys
				// below.
				Map<String, PackageInfo> installAppsMap = new HashMap<String, PackageInfo>();
				for (PackageInfo packageInfo : installAppList) {
					installAppsMap.put(packageInfo.packageName, packageInfo);
				}
				List<IgnoreUpdateData> ignoreDbList = new ArrayList<IgnoreUpdateData>();
				try {
					// If the query fails, the empty list stays; the loop below also guards against
					// a null result.
					ignoreDbList = db.findAll(IgnoreUpdateData.class);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				if (rowDataList != null && rowDataList.size() > 0) {
					rowDataList.clear();
				}
				// keep only installed apps whose update has not been ignored
				for (final AppItemData rowData : updateAppList1) {
					// Ignored keys are removed from the installed map, so the containsKey test
					// fails for them. Example: updates a, b and c, with a and b installed and b
					// ignored, leave only a.
					if (ignoreDbList != null && ignoreDbList.size() > 0) {
						for (IgnoreUpdateData item : ignoreDbList) {
							if (item.getAppkey().equals(rowData.getAppkey())) {
								installAppsMap.remove(item.getAppkey());
							}
						}
					}
					if (installAppsMap.containsKey(rowData.getAppkey())) {
						rowDataList.add(rowData);
					}
				}
				loadUpdateData(rowDataList);
			}
		});
	}

	/**
	 * Download callback that installs the apk when the transfer succeeds; the start, progress,
	 * failure and cancel callbacks do nothing.
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private AppItemData news;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo,
				AppItemData news) {
			this.downloadInfo = downloadInfo;
			this.news = news;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The file path is downPath, then the item's title, then .apk, so it must match the
			// place where the download was saved.
			PackageUtils.installNormal(getActivity(), downPath + news.getTitle()
					+ ".apk");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}

		@Override
		public void onCancelled() {
		}

		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
		}

	}

}
