/*
 * Builds and fills the detail page for one app or game, passed in the fragment arguments as an
 * AppItemData under "data" with an "issoft" flag. onCreateView inflates the layout once and binds
 * local fields through loadview and loadlisten. It then sends up to three Volley requests on one
 * shared queue: the detail record, the guide list (only when issoft is false) and the recommended
 * apps. Each response fills or hides its own section of the cached view. The gift section depends
 * on the detail response, because getGift reads datadetail, which that response sets.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.LorvaRiaGameForGiftListPage;
import cn.lorvaria.phoneassist.ImagePreviewActivity;
import cn.lorvaria.phoneassist.NewsDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppDeatailGlData;
import cn.lorvaria.phoneassist.common.AppDetailData;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TimeUtils;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaDetailGLadapter;
import cn.lorvaria.phoneassist.newadapter.LorvariaImageAdapter;
import cn.lorvaria.phoneassist.newview.HorizontalListView;
import cn.lorvaria.phoneassist.newview.MyScrollView;
import cn.lorvaria.phoneassist.view.MyListview;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情 fragment
 */
@SuppressLint("ClickableViewAccessibility")
public class LorvaRiaAppdetailFragment extends BaseFragment{

	/**
	 * Inflated once and kept across onCreateView calls, so later calls return the same filled view
	 * instead of reloading it.
	 */
	private View detailview;
	
	private HorizontalListView horizeon_list;
	private static Bitmap[] imgBitmaps; 
	private MyScrollView scrollview;

	private TextView updatetime;
	private TextView version;
	private TextView desc;

	private ImageView bestoneimage;
	private TextView bestonename;
	private ImageView besttwoimage;
	private TextView besttwoname;
	private ImageView bestthreeimage;
	private TextView bestthreename;
	private ImageView bestfourimage;
	private TextView bestfourname;

	/**
	 * Guide list; getGl shows at most three entries here.
	 */
	private MyListview gonglue_list;
	private TextView gonglue_more;

	/**
	 * The item from the fragment arguments; every loader builds its request and fallback texts
	 * from it.
	 */
	private AppItemData appdata;
	/**
	 * Null until the getnetinfo response arrives; getGift and the screenshot click handler read
	 * it, and both can only run after that response.
	 */
	private AppDetailData datadetail;
	/**
	 * When true, the guide section and its four divider lines are hidden and getGl is never
	 * called.
	 */
	private boolean issoft;

	private ImageView noviciate_card_item_ico_img;
	private ImageView noviciate_card_item_btn;
	private TextView noviciate_card_item_name_tv;
	private RelativeLayout giftno_list_item_detail_layout;
	private TextView noviciate_card_item_all_tv;
	private TextView noviciate_card_item_gift_number_tv;
	private TextView noviciate_card_item_all_gift_tv;
	private TextView lorvaria_tyadapter_appname;
	private ImageView game_app_start_level;
	private TextView lorvaria_tyadapter_apptype;
	private ImageView lorvaria_tyadapter_icon;

	/**
	 * Created once per fragment instance; onDestroy cancels every pending request and stops it.
	 */
	private RequestQueue mQueue;
	
	/**
	 * Display width in pixels, read on each onCreateView and handed to the screenshot adapter.
	 */
	private int width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The queue is built from the application context, so it does not hold a reference to the
		// activity.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// Only the first call shows the progress dialog and starts loading; the getnetinfo
		// callbacks hide that dialog again.
		if (detailview == null) {
			showProgressDialog();
			detailview = View.inflate(getActivity(),
					R.layout.lorvaria_fragment_appdetail, null);
			// Missing arguments or a missing "data" item leave the dialog showing a failure
			// message, and no request is sent.
			if (getArguments() == null) {
				showProgressDialog("数据读取失败");
			} else {
				appdata = (AppItemData) getArguments().get("data");
				issoft = getArguments().getBoolean("issoft");
				if (appdata != null) {
					// loadview must run before loadlisten and the requests, because they all use
					// the view fields it binds.
					loadview();
					loadlisten();
					getnetinfo();
					if (!issoft) {
						getGl();
					} else {
						detailview.findViewById(R.id.gonglue_rel).setVisibility(
								View.GONE);
						detailview.findViewById(R.id.gonglue_line1)
								.setVisibility(View.GONE);
						detailview.findViewById(R.id.gonglue_line2)
								.setVisibility(View.GONE);
						detailview.findViewById(R.id.gonglue_line3)
								.setVisibility(View.GONE);
						detailview.findViewById(R.id.gonglue_line4)
								.setVisibility(View.GONE);
					}

					getRecommandApp();
				} else {
					showProgressDialog("数据读取失败");
				}
			}
		}
		// A view can have only one parent, so the cached view is detached from any earlier
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) detailview.getParent();
		if (parent != null) {
			parent.removeView(detailview);
		}

		return detailview;
	}

	private ImageView iv_mark_gold;
	private TextView tv_mark_gold;
	private LinearLayout lin_mark1,lin_mark2,lin_mark3;

	/**
	 * @descrp 加载视图
	 */
	private void loadview() {
		horizeon_list = (HorizontalListView) detailview
				.findViewById(R.id.horizeon_list);
		scrollview = (MyScrollView) detailview.findViewById(R.id.scrollview);

		updatetime = (TextView) detailview.findViewById(R.id.updatetime);
		version = (TextView) detailview.findViewById(R.id.version);
		desc = (TextView) detailview.findViewById(R.id.desc);
		gonglue_list = (MyListview) detailview.findViewById(R.id.gonglue_list);

		noviciate_card_item_ico_img = (ImageView) detailview
				.findViewById(R.id.noviciate_card_item_ico_img);
		noviciate_card_item_btn = (ImageView) detailview
				.findViewById(R.id.noviciate_card_item_btn);
		noviciate_card_item_name_tv = (TextView) detailview
				.findViewById(R.id.noviciate_card_item_name_tv);
		giftno_list_item_detail_layout = (RelativeLayout) detailview
				.findViewById(R.id.giftno_list_item_detail_layout);
		noviciate_card_item_all_tv = (TextView) detailview
				.findViewById(R.id.noviciate_card_item_all_tv);
		noviciate_card_item_gift_number_tv = (TextView) detailview
				.findViewById(R.id.noviciate_card_item_gift_number_tv);
		noviciate_card_item_all_gift_tv = (TextView) detailview
				.findViewById(R.id.noviciate_card_item_all_gift_tv);

		bestoneimage = (ImageView) detailview.findViewById(R.id.bestoneimage);
		bestonename = (TextView) detailview.findViewById(R.id.bestonename);
		besttwoimage = (ImageView) detailview.findViewById(R.id.besttwoimage);
		besttwoname = (TextView) detailview.findViewById(R.id.besttwoname);
		bestthreeimage = (ImageView) detailview
				.findViewById(R.id.bestthreeimage);
		bestthreename = (TextView) detailview.findViewById(R.id.bestthreename);
		bestfourimage = (ImageView) detailview.findViewById(R.id.bestfourimage);
		bestfourname = (TextView) detailview.findViewById(R.id.bestfourname);

		gonglue_more = (TextView) detailview.findViewById(R.id.gonglue_more);

		lorvaria_tyadapter_appname = (TextView) detailview
				.findViewById(R.id.lorvaria_tyadapter_appname);
		game_app_start_level = (ImageView) detailview
				.findViewById(R.id.game_app_start_level);
		lorvaria_tyadapter_apptype = (TextView) detailview
				.findViewById(R.id.lorvaria_tyadapter_apptype);
		lorvaria_tyadapter_icon = (ImageView) detailview
				.findViewById(R.id.lorvaria_tyadapter_icon);
		iv_mark_gold = (ImageView) detailview.findViewById(R.id.mark_icon);
		tv_mark_gold = (TextView) detailview.findViewById(R.id.mark_txt);
		lin_mark1 = (LinearLayout) detailview.findViewById(R.id.lin_mark1);
		lin_mark2 = (LinearLayout) detailview.findViewById(R.id.lin_mark2);
		lin_mark3 = (LinearLayout) detailview.findViewById(R.id.lin_mark3);
		// The reward row and its three layouts appear only when the item carries a task.
		if (appdata.getTask() == null) {
			iv_mark_gold.setVisibility(View.GONE);
			lin_mark1.setVisibility(View.GONE);
			lin_mark2.setVisibility(View.GONE);
			lin_mark3.setVisibility(View.GONE);
		}else{
			iv_mark_gold.setVisibility(View.VISIBLE);
			lin_mark1.setVisibility(View.VISIBLE);
			lin_mark2.setVisibility(View.VISIBLE);
			lin_mark3.setVisibility(View.VISIBLE);
			String source="完成任务，领取"+appdata.getTask().getBonus()+"金币奖励";
			SpannableString ss=new SpannableString(source);
			// The prefix "完成任务，领取" is 7 characters and the suffix "金币奖励" is 4, so the span covers
			// only the bonus; with a bonus of 50 the text has 13 characters and indexes 7 to 9
			// cover "50".
			ss.setSpan(new ForegroundColorSpan(0xffec6941), 7, source.length()-4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_mark_gold.setText(ss);
		}
		
		if (!TextUtils.isEmpty(appdata.getIcon())) {
			ContentDB.loadImageView(lorvaria_tyadapter_icon, appdata.getIcon());
		}

		if (appdata.getTitle() != null) {
			lorvaria_tyadapter_appname.setText(appdata.getTitle());
		}

		// Shows "type|sizeMB", for example "角色扮演|120MB"; with no type name it shows "其他" instead.
		if (appdata != null && appdata.getTypename() != null) {
			lorvaria_tyadapter_apptype.setText(appdata.getTypename() + "|"
					+ appdata.getSize() + "MB");
		} else {
			lorvaria_tyadapter_apptype.setText("其他");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// The filter accepts every request, so all pending requests from this fragment are
			// cancelled and their responses are not delivered after destruction.
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mQueue.stop();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void loadlisten() {
		// The "more" link stays visible only when zq holds some value other than null, empty or
		// "false".
		if (appdata.getZq() == null || appdata.getZq().equals("")
				|| appdata.getZq().equals("false")) {
			gonglue_more.setVisibility(View.GONE);
		}

		gonglue_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Switches the host activity's static pager to page index 2; any exception,
					// such as the pager not being set yet, is caught and ignored.
					LorvaRiaAppDetailActivity.game_content.setCurrentItem(2);
				} catch (Exception e) {
				}

			}
		});

		// Screenshot items exist only after getnetinfo has set the adapter, so datadetail is
		// already filled when this handler runs.
		horizeon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 ImagePreviewActivity.showImagePrivew(getActivity(), arg2,
				 datadetail.getImgurls()); // 跳转
			}
		});

		// Placeholder texts: getnetinfo later replaces the time label with the formatted publish
		// date and the description with the detail record's text.
		updatetime.setText("时间:");
		version.setText(appdata.getVersions());
		desc.setText(appdata.getRemark() + "");
	}

	private void getGl() {

		// Asks for page 1 of the "gonglue" entries for this app id.
		String str = NetAddress.getAppStr(new String[][] {
				{ "aid", appdata.getId() + "" }, { "type", "gonglue" },
				{ "page", "1" } });
		StringRequest sq = new StringRequest(str,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject o = new JSONObject(arg0);
							// A missing "data" array throws JSONException, and the catch block
							// below hides the whole guide section.
							JSONArray arrs = o.getJSONArray("data");
							String arr = arrs.toString();
							Gson gson = new Gson();
							List<AppDeatailGlData> listgl = gson.fromJson(arr,
									new TypeToken<List<AppDeatailGlData>>() {
									}.getType());

							if (listgl != null && listgl.size() > 0) {
								// Longer lists are cut to their first three entries; for example,
								// 7 entries show items 0 to 2.
								if (listgl.size() > 3) {
									gonglue_list
											.setAdapter(new LorvaRiaDetailGLadapter(
													getActivity(),
													listgl.subList(0, 3)));
								} else {
									gonglue_list
											.setAdapter(new LorvaRiaDetailGLadapter(
													getActivity(), listgl));
								}

								gonglue_list
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {

												// Rows without a real id, which get -1, are ignored;
												// other rows open the news detail screen with that
												// entry's aid, title and litpic.
												if (arg3 != -1) {
													AppDeatailGlData appNewsListData = (AppDeatailGlData) gonglue_list
															.getItemAtPosition(arg2);
													Intent intent = new Intent(
															getActivity(),
															NewsDetailActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("aid",
															appNewsListData
																	.getAid()
																	+ "");
													bundle.putString("title",
															appNewsListData
																	.getTitle());
													bundle.putString("litpic",
															appNewsListData
																	.getLitpic());
													intent.putExtras(bundle);
													startActivity(intent);
												}
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							detailview.findViewById(R.id.gonglue_rel)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gonglue_line1)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gonglue_line2)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gonglue_line3)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gonglue_line4)
									.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failed request hides the guide block and its four divider lines, the
						// same views hidden in the issoft case.
						detailview.findViewById(R.id.gonglue_rel).setVisibility(
								View.GONE);

						detailview.findViewById(R.id.gonglue_line1)
								.setVisibility(View.GONE);
						detailview.findViewById(R.id.gonglue_line2)
								.setVisibility(View.GONE);
						detailview.findViewById(R.id.gonglue_line3)
								.setVisibility(View.GONE);
						detailview.findViewById(R.id.gonglue_line4)
								.setVisibility(View.GONE);
					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				// There is a 5000 ms timeout and one retry, and a backoff multiplier of 1.0 doubles
				// the retry's timeout to 10000 ms. A request can therefore take about 15 s before
				// the error listener runs.
				return retryPolicy;
			}
		};
		// Cached responses can answer a later identical request for the same URL.
		sq.setShouldCache(true);

		mQueue.add(sq);
	}

	/**
	 * Called only from the getnetinfo response when the gift count is not zero, so datadetail is
	 * set when this runs.
	 */
	private void getGift() {
		ContentDB
				.loadImageView(noviciate_card_item_ico_img, appdata.getIcon());
		noviciate_card_item_name_tv.setText(datadetail.getName());
		noviciate_card_item_gift_number_tv.setText(datadetail.getKacount()
				+ "");

		detailview.findViewById(R.id.gift_rel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 礼包入口
						Intent intent = new Intent(getActivity(),
								LorvaRiaGameForGiftListPage.class); // 打开新的界面
						Bundle bundle = new Bundle(); // 新建一个包裹
						GameForGiftData gameForGiftData = new GameForGiftData(); // 新建一个gameForGiftData
						// The gift list screen gets id, did, title and icon from the passed item
						// and the gift count from the detail record.
						gameForGiftData.setDid(appdata.getDid());
						gameForGiftData.setTitle(appdata.getTitle());
						gameForGiftData.setIcon(appdata.getIcon());
						gameForGiftData.setId(appdata.getId());
						gameForGiftData.setGiftNumber(datadetail.getKacount());
						bundle.putSerializable("gameForGiftData",
								gameForGiftData); // 序列化数据
						intent.putExtras(bundle);
						startActivity(intent); // 启动新的界面
					}
				});

	}

	/**
	 * @descrp 获取推荐应用
	 */
	private void getRecommandApp() {
		// Fetches games of the same class id as this item, ordered by weight.
		String str = NetAddress.getListGame(new String[][] { { "order",
				"weight" }, { "type", appdata.getClassid() + "" } });

		JsonObjectRequest jRequest = new JsonObjectRequest(str, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// "data" is read after the errcode check, so only a response without
							// errcode and without a "data" array throws JSONException and is only
							// logged. In that case the section is not hidden.
							Gson gson = new Gson();
							if (!response.has("errcode")) {
								JSONArray array = response.getJSONArray("data");
								String arr = array.toString();

								List<AppItemData> listcainis = gson.fromJson(
										arr,
										new TypeToken<List<AppItemData>>() {
										}.getType());

								if (listcainis != null && listcainis.size() > 0) {
									// Only a list of five or more items fills the four slots, with
									// items 0 to 3; a list of one to four items hides the section.
									if (listcainis.size() > 4) {

										final AppItemData data1 = listcainis
												.get(0);
										bestonename.setText(data1.getTitle());
										ContentDB.loadImageView(bestoneimage,
												data1.getIcon());
										bestoneimage
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// Each slot opens a new detail screen with its own
														// item under the "data" key, the same key this
														// fragment reads from its arguments.
														Intent intent = new Intent(
																getActivity(),
																LorvaRiaAppDetailActivity.class);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"data", data1);

														intent.putExtras(bundle);
														startActivity(intent);

													}
												});

										final AppItemData data2 = listcainis
												.get(1);
										besttwoname.setText(data2.getTitle());
										ContentDB.loadImageView(besttwoimage,
												data2.getIcon());
										besttwoimage
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																getActivity(),
																LorvaRiaAppDetailActivity.class);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"data", data2);
														intent.putExtras(bundle);
														startActivity(intent);
													}
												});

										final AppItemData data3 = listcainis
												.get(2);
										bestthreename
												.setText(data3.getTitle());
										ContentDB.loadImageView(
												bestthreeimage, data3.getIcon());
										bestthreeimage
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																getActivity(),
																LorvaRiaAppDetailActivity.class);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"data", data3);
														intent.putExtras(bundle);
														startActivity(intent);
													}
												});

										final AppItemData data4 = listcainis
												.get(3);
										bestfourname.setText(data4.getTitle());
										ContentDB.loadImageView(bestfourimage,
												data4.getIcon());
										bestfourimage
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {

														Intent intent = new Intent(
																getActivity(),
																LorvaRiaAppDetailActivity.class);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"data", data4);
														intent.putExtras(bundle);
														startActivity(intent);
													}
												});
									} else {
										detailview.findViewById(
												R.id.caini_line1).setVisibility(
												View.GONE);
										detailview.findViewById(
												R.id.caini_title).setVisibility(
												View.GONE);
										detailview.findViewById(
												R.id.cainilayout).setVisibility(
												View.GONE);
									}
								}
							} else {
								// A response carrying an errcode hides the recommendation title,
								// layout and divider.
								detailview.findViewById(R.id.caini_line1)
										.setVisibility(View.GONE);
								detailview.findViewById(R.id.caini_title)
										.setVisibility(View.GONE);
								detailview.findViewById(R.id.cainilayout)
										.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						// A network failure shows a long toast and hides the recommendation
						// section.
						Toast.makeText(getActivity(), "获取推荐应用信息失败",
								Toast.LENGTH_LONG).show();
						detailview.findViewById(R.id.caini_line1).setVisibility(
								View.GONE);
						detailview.findViewById(R.id.caini_title).setVisibility(
								View.GONE);
						detailview.findViewById(R.id.cainilayout).setVisibility(
								View.GONE);
					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				// Same policy as the guide request: 5 s timeout, one retry, whose timeout doubles
				// to 10 s.
				return retryPolicy;
			}

		};

		jRequest.setShouldCache(true);

		mQueue.add(jRequest);
	}

	/**
	 * @descrp 加载网络中的数据
	 */
	private void getnetinfo() {
		String str = NetAddress.getAppdetail(new String[][] { { "aid",
				appdata.getId() + "" } });
		// The whole JSON response is mapped onto AppDetailData, so field names in the reply must
		// match that class.
		JsonObjectRequest jq = new JsonObjectRequest(str, null,
				new Response.Listener<JSONObject>() {

					// Publish time parsed from the detail record.
					private long time;

					@Override
					public void onResponse(JSONObject response) {
						// The progress dialog from onCreateView is hidden here, and the scroll
						// view becomes visible only on success.
						hideProgerssDialog();
						scrollview.setVisibility(View.VISIBLE);
						Gson gson = new Gson();
						datadetail = gson.fromJson(response.toString(),
								AppDetailData.class);
						desc.setText(datadetail.getDescription() + "");
						if (datadetail.getImgurls() != null) {
							horizeon_list.setAdapter(new LorvariaImageAdapter(getActivity(),
									datadetail.getImgurls(), width));
						}

						horizeon_list.setFadingEdgeLength(0);
						horizeon_list.setSelection(0);
						try {
							// pubdate is in seconds and is multiplied by 1000 to get milliseconds,
							// for example 1500000000 becomes 1500000000000; a null or non-numeric
							// value goes to the catch and shows "未知".
							time = Long.valueOf(datadetail.getPubdate());
							updatetime.setText(TimeUtils
									.getTime(time * 1000));
						} catch (Exception e) {
							updatetime.setText("未知");
						}
						// A gift count of zero hides the gift title, its block and four divider
						// lines; any other count fills the block through getGift.
						if (datadetail.getKacount() == 0) {
							detailview.findViewById(R.id.gift_line1)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gift_line2)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gift_line3)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gift_line4)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gift_title)
									.setVisibility(View.GONE);
							detailview.findViewById(R.id.gift_rel)
									.setVisibility(View.GONE);
						} else {
							getGift();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On failure the loading dialog is swapped for one showing "加载失败", and the
						// scroll view stays hidden.
						hideProgerssDialog();
						showProgressDialog("加载失败");
					}
				});
		jq.setShouldCache(true);
		mQueue.add(jq);

	}

}
