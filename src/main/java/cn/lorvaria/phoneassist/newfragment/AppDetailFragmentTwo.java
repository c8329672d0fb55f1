/*
 * Builds a scrollable page of content sections for one app, fetched by its did from a remote
 * endpoint with Volley. onCreateView reads the did from the detail activity's shared app data and,
 * when it is non-zero, loadDetail requests the page; renderDetail then parses the JSON reply. For
 * each known key (hot, gfnews, ziliao, any key containing guanka, news, jingyan, shipin), it wraps
 * the view building in a HandlerMission sent to a handler on the main looper. Each mission
 * inflates a section layout, fills a list or grid from Gson-parsed items and appends it to lin, so
 * sections appear in the order their messages are handled. Item taps open an article through
 * setIntentNewsActivity, and link texts open a web page through setIntent.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.DetailWebViewActivity;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.NewsDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.AppdetailNewlistAdapter;
import cn.lorvaria.phoneassist.adapter.AppdetailshipinAdapter;
import cn.lorvaria.phoneassist.adapter.AppdetailziliaoAdapter;
import cn.lorvaria.phoneassist.adapter.DetailTitileAdapter;
import cn.lorvaria.phoneassist.adapter.DetailTitleVideoAdapter;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DetailLitterTitle;
import cn.lorvaria.phoneassist.common.DetailNews;
import cn.lorvaria.phoneassist.common.DetailshipinChildren;
import cn.lorvaria.phoneassist.common.DetailZiliaoListData;
import cn.lorvaria.phoneassist.gametools.MessageHandler;
import cn.lorvaria.phoneassist.gametools.NetTool;
import cn.lorvaria.phoneassist.view.MyGridview;
import cn.lorvaria.phoneassist.view.MyListview;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailFragmentTwo extends Fragment {

	/**
	 * Progress spinner shown until an outcome is known; the empty, offline, failed and successful
	 * paths each hide it.
	 */
	private ProgressBar bar;
	/**
	 * Shown only when there is no network; tapping it retries loadDetail, and a later successful
	 * reply hides it again.
	 */
	private View error_layout;
	private View jingyanview;
	/**
	 * Shown when there is no did, the request fails, or the reply body is the literal text null.
	 */
	private TextView empty;
	/**
	 * Set true on each onCreateView and cleared by the first showData call after that.
	 */
	private boolean isInit;
	/**
	 * Static, so it is shared by every instance of this fragment; copied from
	 * LorvaRiaAppDetailActivity.appdata in onCreateView and may stay null.
	 */
	public static AppItemData appData;// App数据
	/**
	 * Built on the main looper, so the missions sent to it touch views on the UI thread; one
	 * handler for all sections keeps them in the order they were sent.
	 */
	private Handler messageHandler;
	private ScrollView scroll;
	private View rootView;
	/**
	 * Root views of the inflated sections; each is assigned when its mission builds the section.
	 */
	private View newsview, hotview, gfnewsview, ziliaoview;
	View shipinview;
	/**
	 * Id of the selected ziliao tab; the ziliao more button reads it to load that tab's full entry
	 * list.
	 */
	private String ziliaoflag;
	Gson gson;
	/**
	 * Container inside scroll that receives each section view in turn.
	 */
	LinearLayout lin;
	/**
	 * Id of the app whose content is loaded; 0, the int default, means no app data and leads to
	 * the empty text instead of a request.
	 */
	private int did;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before any view work so the empty-state mission below can be sent right away.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		rootView = View.inflate(getActivity(), R.layout.lorvaria_textview, null);
		bar = (ProgressBar) rootView.findViewById(R.id.bar);
		scroll = (ScrollView) rootView.findViewById(R.id.scroll);
		lin = (LinearLayout) rootView.findViewById(R.id.contain);
		empty = (TextView) rootView.findViewById(R.id.emptytxt);
		error_layout = rootView
				.findViewById(R.id.public_baseactivity_error_include);
		gson = new Gson();
		isInit = true;
		// If the activity holds no app data, did keeps its default of 0.
		appData = LorvaRiaAppDetailActivity.appdata;
		if (appData !=null ) {
			did = appData.getDid();
		}
		// Only a non-zero did is requested; otherwise the spinner is swapped for the empty text
		// through the handler.
		if (did != 0) {
			loadDetail();
		}else
		{
			Message message = new Message();
			message.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					bar.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
			};
			messageHandler.sendMessage(message);
		}
		return rootView;
	}
	/**
	 * URL of the last request, rebuilt from did on every loadDetail call.
	 */
	private String detailUrl;
	/**
	 * Requests the page for did when a network is available; otherwise shows the error layout,
	 * whose click calls this method again, so each retry repeats the connectivity check.
	 */
	private void loadDetail() {
		if (NetTool.isConnecting(getActivity())) {
			// The did is appended as the query value; for example did 1234 ends the URL with
			// did=1234.
			detailUrl = "http://m.mobile-portal.example/index.php?m=zq&did="+ did;
			StringRequest stringRequest = new StringRequest(detailUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A retry that now succeeds must hide the error layout before sections
							// are drawn.
							error_layout.setVisibility(View.GONE);
							renderDetail(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any Volley error ends in the empty state, not in the retry layout.
							Message message = new Message();
							message.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									bar.setVisibility(View.GONE);
									empty.setVisibility(View.VISIBLE);
								}
							};
							messageHandler.sendMessage(message);

						}
					});
			// Lets Volley answer from its cache for the same URL.
			stringRequest.setShouldCache(true);
			// The request goes to the app-wide queue held by MainApplication; the two listeners
			// above receive the outcome.
			MainApplication.queue.add(stringRequest);
		} else {
			error_layout.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			error_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadDetail();
				}
			});
		}
	}

	/**
	 * Turns the reply text into sections. A body equal to the text null shows the empty state. Any
	 * other body first swaps the spinner for the scroll view, then checks each known key in a
	 * fixed order and, when the key is present and its value is not an empty string, sends a
	 * mission that builds the section. A JSONException that reaches the outer catch stops parsing,
	 * so no section after the failing key is sent.
	 */
	private void renderDetail(final String responseText) {
		if (!responseText.equals("null")) {
			Message message = new Message();
			message.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					bar.setVisibility(View.GONE);
					scroll.setVisibility(View.VISIBLE);
				}
			};
			// The scroll is shown before any key is parsed, so a reply whose sections all fail
			// still leaves an empty scroll view rather than the empty text.
			messageHandler.sendMessage(message);
			try {
				JSONObject response = new JSONObject(responseText);
				// 热门
				if (response.has("hot")) {
					// has() guards the get, and a value whose text is empty skips the section.
					if (response.get("hot") != null
							&& !response.get("hot").toString().equals("")) {
						// The cast throws ClassCastException when hot is not an array (JSON null,
						// for example), and this catch drops the section without a trace.
						try {
							final JSONArray hot = (JSONArray) response
									.get("hot");
							Message msg = new Message();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// Gson parsing happens inside the mission, when the handler
									// runs it, not in the Volley callback.
									final List<DetailNews> hotlist = gson
											.fromJson(hot.toString(),
													new TypeToken<List<DetailNews>>() {
													}.getType());

									// Skips the section if the fragment is detached by the time
									// the mission runs, since inflating needs the activity.
									if (getActivity() != null) {
										hotview = View.inflate(getActivity(),
												R.layout.app_detail_list, null);
										final TextView more = (TextView) hotview
												.findViewById(R.id.more);
										final TextView titlview = (TextView) hotview
												.findViewById(R.id.title);
										titlview.setBackgroundColor(0xaa6197e7);
										titlview.setText("热门");
										titlview.setTextColor(0xffffffff);
										final MyListview list = (MyListview) hotview
												.findViewById(R.id.new_list);
									

										// Preview cap: more than 6 items shows the first 6. For
										// example, 9 items show indexes 0 to 5, and the more
										// button is revealed below.
										if (hotlist.size()> 6) {
											list.setAdapter(new AppdetailNewlistAdapter(
													getActivity(), hotlist.subList(0, 6)));

										} else {
											list.setAdapter(new AppdetailNewlistAdapter(
													getActivity(), hotlist));
										}
										lin.addView(hotview);
										// Tapping more swaps in an adapter over the whole list and
										// hides the button; because the preview is a prefix,
										// positions in the item listener index hotlist directly
										// either way.
										more.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												list.setAdapter(new AppdetailNewlistAdapter(
														getActivity(),
														hotlist));
												more.setVisibility(View.GONE);
												
											}
										});
										list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Any exception from opening the article is caught
												// and ignored.
												try{
												
												setIntentNewsActivity(
														hotlist.get(position).getId(), hotlist.get(position).getTitle(), hotlist.get(position).getLitpic());
												}catch(Exception e)
												{
														
													}
											}
										});
										// The more button is visible only when the preview cut the
										// list short.
										if (hotlist.size() >6) {

											more.setVisibility(View.VISIBLE);
										}
										else {
											more.setVisibility(View.GONE);
											
										}

									
									}
								}
							};
							messageHandler.sendMessage(msg);
						} catch (Exception e) {

						}
					}
				}
				// 官方新闻

				if (response.has("gfnews")) {

					// Same flow as hot, but the value is read with getJSONArray, which throws
					// JSONException instead of a cast error when it is not an array; the
					// surrounding catch skips the section either way.
					if (response.has("gfnews") && response.get("gfnews") != null
							&& !response.get("gfnews").toString().equals("")) {
						try {
							final JSONArray gfnews = response
									.getJSONArray("gfnews");
							Message msg = new Message();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									final List<DetailNews> gfnewslist = gson
											.fromJson(gfnews.toString(),
													new TypeToken<List<DetailNews>>() {
													}.getType());

									if (getActivity() != null) {
										gfnewsview = View.inflate(getActivity(),
												R.layout.app_detail_list, null);
										final TextView more = (TextView) gfnewsview
												.findViewById(R.id.more);
										final TextView titlview = (TextView) gfnewsview
												.findViewById(R.id.title);
										titlview.setBackgroundColor(0xaa6dbcdb);
										titlview.setText("官方新闻");
										titlview.setTextColor(0xffffffff);
										final MyListview list = (MyListview) gfnewsview
												.findViewById(R.id.new_list);

										// Same cap of 6 as hot; for example, 7 items show 6 plus
										// the more button.
										if (gfnewslist.size() > 6) {
											list.setAdapter(new AppdetailNewlistAdapter(
													getActivity(), gfnewslist.subList(0, 6)));

										} else {
											list.setAdapter(new AppdetailNewlistAdapter(
													getActivity(), gfnewslist));
										}
										lin.addView(gfnewsview);
										more.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												list.setAdapter(new AppdetailNewlistAdapter(
														getActivity(),
														gfnewslist));
												more.setVisibility(View.GONE);
												
											}
										});
										list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												
											
												setIntentNewsActivity(
														gfnewslist.get(position).getId(), gfnewslist.get(position).getTitle(),  gfnewslist.get(position).getLitpic());
												
											}
										});

										if (gfnewslist.size() > 6) {

											more.setVisibility(View.VISIBLE);
										}
										else {
											more.setVisibility(View.GONE);
											
										}
									}
								}
							};
							messageHandler.sendMessage(msg);
						} catch (Exception e) {

						}
					}
				}
				// 资料
				if (response.has("ziliao")) {
					// ziliao is an object holding a type array of tabs and a list object that maps
					// each tab id to that tab's entries.
					if (response.has("ziliao") && response.get("ziliao") != null
							&& !response.get("ziliao").toString().equals("")) {
						try {
							final JSONObject ziliao = (JSONObject) response
									.get("ziliao");
							Message msg = new Message();
							msg.obj  = new MessageHandler.HandlerMission() {
								
								@SuppressLint("NewApi")
								@Override
								public void exec() {

									// Tabs parsed from type; each tab's getId() is the key of its
									// entries inside list.
									final List<DetailLitterTitle> ziliaotitle;
									try {
										ziliaotitle = gson.fromJson(ziliao
												.getJSONArray("type").toString(),
												new TypeToken<List<DetailLitterTitle>>() {
												}.getType());

										if (getActivity() != null) {
											ziliaoview = View.inflate(
													getActivity(),
													R.layout.app_detail_ziliao,
													null);
											TextView titlview = (TextView) ziliaoview
													.findViewById(R.id.title);
											final TextView more = (TextView) ziliaoview
													.findViewById(R.id.more);
											titlview.setBackgroundColor(0xaaff3d7f);
											MyGridview title = (MyGridview) ziliaoview
													.findViewById(R.id.new_list);

											final MyGridview griddesc = (MyGridview) ziliaoview
													.findViewById(R.id.new_list_desc);

											// The view is added before the grids are filled, so if
											// a later step throws, for example get(0) on an empty
											// type array, the section stays with only its header
											// and tab grid.
											lin.addView(ziliaoview);
											// Column count is the smaller of the tab count and 4:
											// 3 tabs give 3 columns, 7 tabs give 4.
											if(ziliaotitle.size()<4)
											{
												title.setNumColumns(ziliaotitle.size());
											}
											else {
												title.setNumColumns(4);
											}
											final DetailTitileAdapter titleadapter= new DetailTitileAdapter(
													getActivity(), ziliaotitle,
													0xffff3d7f);
											title.setAdapter(titleadapter);
											// Entries come from the grid's current adapter through
											// getItemAtPosition, so a tap reads whichever tab's
											// list is shown, capped or full.
											griddesc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {

													DetailZiliaoListData data = (DetailZiliaoListData) griddesc
															.getItemAtPosition(position);
													setIntentNewsActivity(data
															.getAid(), data
															.getTitle(), data
															.getLitpic());
												}
											});
											// Tab tap: looks up that tab's array in list by id,
											// records the id in ziliaoflag for the more button,
											// and shows at most 10 entries, with more visible only
											// when there are more than 10.
											title.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													try {
														String json = ziliao
																.getJSONObject(
																		"list")
																.getJSONArray(
																		ziliaotitle
																				.get(position)
																				.getId())
																.toString();
														ziliaoflag = ziliaotitle
																.get(position)
																.getId();
														// This local list shadows the outer tab list of the
														// same name; the ziliaotitle.get(position) calls
														// above still read the tabs, and from here on the
														// name means the entries.
														final List<DetailZiliaoListData> ziliaotitle = gson
																.fromJson(
																		json,
																		new TypeToken<List<DetailZiliaoListData>>() {
																		}
																				.getType());
														// For example, 14 entries show indexes 0 to 9 plus
														// the more button; 10 or fewer show all of them and
														// hide it.
														if (ziliaotitle.size() > 10) {
															griddesc.setAdapter(new AppdetailziliaoAdapter(
																	getActivity(),
																	ziliaotitle
																			.subList(
																					0,
																					10)));
															more.setVisibility(View.VISIBLE);
														} else {
															griddesc.setAdapter(new AppdetailziliaoAdapter(
																	getActivity(),
																	ziliaotitle));
															more.setVisibility(View.GONE);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													
													// Runs even when the lookup above failed, so the
													// tapped position is always passed to the adapter
													// and the tab grid redrawn.
													titleadapter.setView(position);
													titleadapter.notifyDataSetChanged();
												}
											});

											// Initial state: the first tab is selected and its
											// entries are shown with the same 10-item cap a tab
											// tap uses.
											ziliaoflag = ziliaotitle.get(0)
													.getId();
											String json = ziliao
													.getJSONObject("list")
													.getJSONArray(
															ziliaotitle.get(0)
																	.getId())
													.toString();
											final List<DetailZiliaoListData> ziliaotitle1 = gson
													.fromJson(
															json,
															new TypeToken<List<DetailZiliaoListData>>() {
															}.getType());
											if (ziliaotitle1.size() > 10) {
												more.setVisibility(View.VISIBLE);
												griddesc.setAdapter(new AppdetailziliaoAdapter(
														getActivity(),
														ziliaotitle1.subList(0,
																10)));
											} else {
												more.setVisibility(View.GONE);
												griddesc.setAdapter(new AppdetailziliaoAdapter(
														getActivity(),
														ziliaotitle1));
											}

											// more reloads the full entry list of the tab in
											// ziliaoflag, the last one selected, then hides
											// itself.
											more.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														String json;
														json = ziliao
																.getJSONObject(
																		"list")
																.getJSONArray(
																		ziliaoflag)
																.toString();

														final List<DetailZiliaoListData> ziliaotitle1 = gson
																.fromJson(
																		json,
																		new TypeToken<List<DetailZiliaoListData>>() {
																		}
																				.getType());

														griddesc.setAdapter(new AppdetailziliaoAdapter(
																getActivity(),
																ziliaotitle1));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													// Hidden even when the lookup failed, so a failed
													// tap does not leave the button showing.
													more.setVisibility(View.GONE);
												}
											});
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							};
							messageHandler.sendMessage(msg);
						} catch (Exception e) {

						}

					}
				}
				// 攻略
				getGuankaData(responseText);
				
				if (response.has("news")) {
					if (response.get("news") != null
							&& !response.get("news").toString().equals("")) {
						try {
							final JSONObject news = (JSONObject) response
									.get("news");

							// The value is discarded; the call throws JSONException when id is
							// missing, and the catch below then skips the news section.
							news.getString("id");
							Message msg = new Message();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									try {
										final List<DetailNews> gfnews = gson
												.fromJson(
														news.getJSONArray("lists")
																.toString(),
														new TypeToken<List<DetailNews>>() {
														}.getType());
										if (getActivity() != null) {

											newsview = View
													.inflate(
															getActivity(),
															R.layout.app_detail_list,
															null);
											final TextView moretext = (TextView) newsview
													.findViewById(R.id.moretext);
											final TextView more = (TextView) newsview
													.findViewById(R.id.more);
											final TextView titlview = (TextView) newsview
													.findViewById(R.id.title);
											titlview.setBackgroundColor(0xaa006400);
											titlview.setText("新闻资讯");
											titlview.setTextColor(0xffffffff);
											// A missing typename or typelink throws here, before
											// the view is added, and the catches below drop the
											// section.
											final String type = news.getString("typename");
											final String tiplink = news.getString("typelink").toString();
											// The link text appears only for a non-empty link that
											// is not the literal text null; tapping it opens the
											// link in the web view activity.
											if(tiplink!=null&&(!tiplink.equals("")&&!tiplink.equals("null"))){
												moretext.setVisibility(View.VISIBLE);
												moretext.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
																setIntent(type,tiplink);
														}
												});
											}else {
												moretext.setVisibility(View.GONE);
											}
											final MyListview list = (MyListview) newsview
													.findViewById(R.id.new_list);

											// Same 6-item preview and more button as the other
											// list sections.
											if (gfnews.size() > 6) {
												list.setAdapter(new AppdetailNewlistAdapter(
														getActivity(),
														gfnews.subList(0, 6)));

											} else {
												list.setAdapter(new AppdetailNewlistAdapter(
														getActivity(), gfnews));
											}
											lin.addView(newsview);
											list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													
														setIntentNewsActivity(
																gfnews.get(
																		position)
																		.getId(),
																gfnews.get(
																		position)
																		.getTitle(),
																gfnews.get(
																		position)
																		.getLitpic());
												}
											});

											more.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													list.setAdapter(new AppdetailNewlistAdapter(
															getActivity(),
															gfnews));
													more.setVisibility(View.GONE);
												}
											});

											if (gfnews.size() > 6) {

												more.setVisibility(View.VISIBLE);
											} else {
												more.setVisibility(View.GONE);
											}
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							};
							messageHandler.sendMessage(msg);
						} catch (Exception e) {

						}
					}
				}
				// Unlike news, these reads are not inside an inner try: a missing id, typename or
				// typelink throws JSONException into the outer catch, so the shipin section after
				// it is never sent.
				if (response.has("jingyan")) {
					if (response.get("jingyan") != null
							&& !response.get("jingyan").toString().equals("")) {
						final JSONObject jingyan = (JSONObject) response
								.get("jingyan");
						jingyan.getString("id");
						final String typejingyan = jingyan.getString("typename");
						final String tiplinkjingyan = jingyan.getString("typelink").toString();
						Message msg = new Message();
						msg.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								try {
									final List<DetailNews> gfnews = gson
											.fromJson(
													jingyan.getJSONArray("lists")
															.toString(),
													new TypeToken<List<DetailNews>>() {
													}.getType());
									if (getActivity() != null) {
										jingyanview = View.inflate(getActivity(),
												R.layout.app_detail_list, null);
										final TextView more = (TextView) jingyanview
												.findViewById(R.id.more);
										final TextView titlview = (TextView) jingyanview
												.findViewById(R.id.title);
										TextView moretext = (TextView) jingyanview
												.findViewById(R.id.moretext);
										// Same link rule as news: shown only for a non-empty link
										// that is not the text null.
										if(tiplinkjingyan!=null&&(!tiplinkjingyan.equals("")&&!tiplinkjingyan.equals("null"))){
											moretext.setVisibility(View.VISIBLE);
											moretext.setOnClickListener(new View.OnClickListener() {
												
													@Override
													public void onClick(View v) {
														setIntent(typejingyan, tiplinkjingyan);
														
													}
											});
										}else {
											moretext.setVisibility(View.GONE);
											
										}
										titlview.setBackgroundColor(0xaaffc73b);
										titlview.setText("游戏经验");
										titlview.setTextColor(0xffffffff);
										final MyListview list = (MyListview) jingyanview
												.findViewById(R.id.new_list);

										// Capped at 6 with a more button, as in the other list
										// sections.
										if (gfnews.size() > 6) {
											list.setAdapter(new AppdetailNewlistAdapter(
													getActivity(),
													gfnews.subList(0, 6)));

										} else {
											list.setAdapter(new AppdetailNewlistAdapter(
													getActivity(), gfnews));
										}
										lin.addView(jingyanview);
										list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

												setIntentNewsActivity(
														gfnews.get(position)
																.getId(),
														gfnews.get(position)
																.getTitle(),
														gfnews.get(position)
																.getLitpic());
											}
										});

										more.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												list.setAdapter(new AppdetailNewlistAdapter(
														getActivity(),
														gfnews));
												more.setVisibility(View.GONE);
											}
										});

										if (gfnews.size() > 6) {
											more.setVisibility(View.VISIBLE);
										} else {
											more.setVisibility(View.GONE);
										}
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						};
						messageHandler.sendMessage(msg);

					}
				}
				// shipin has two shapes: a flat lists array, or, when lists is the literal null, a
				// children array of tabs that each carry their own lists and link.
				if (response.has("shipin")) {
					if (response.get("shipin") != null
							&& !response.get("shipin").toString().equals("")) {
						final JSONObject shipin = (JSONObject) response
								.get("shipin");
						
						shipin.getString("id");
						// Captured for the link listeners, which pass it to setIntent.
						final String type = shipin.getString("typename");
						// Read only so that a missing key throws; the mission reads the link
						// again.
						shipin.getString("typelink").toString();
						// get throws JSONException when lists is absent, which ends parsing
						// through the outer catch.
						if (!shipin.get("lists").toString().equals("null")) {
							Message msg = new Message();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									final List<DetailNews> gfnews;
									try {
										gfnews = gson
												.fromJson(
														shipin.getJSONArray("lists").toString(),
														new TypeToken<List<DetailNews>>() {
														}.getType());
									
										// Stored in the shipinmore field, which the link listener
										// reads at click time.
										shipinmore=shipin.get("typelink").toString();
										shipinview = View.inflate(
												getActivity(),
												R.layout.app_detail_grid, null);
										TextView moretext = (TextView) shipinview.findViewById(R.id.moretext);
									
										final TextView more = (TextView) shipinview
												.findViewById(R.id.more);
										if(shipinmore!=null&&(!shipinmore.equals("")&&!shipinmore.equals("null"))){
											moretext.setVisibility(View.VISIBLE);
											moretext.setOnClickListener(new View.OnClickListener() {
												
													@Override
													public void onClick(View v) {
														setIntent(type, shipinmore);
													}
											});
										}else {
											moretext.setVisibility(View.GONE);
											
										}
										final TextView titlview = (TextView) shipinview
												.findViewById(R.id.title);
										titlview.setBackgroundColor(0xaaff530d);
										titlview.setText("游戏视频");
										titlview.setTextColor(0xffffffff);
										final MyGridview list = (MyGridview) shipinview
												.findViewById(R.id.new_list);

										// Grid preview capped at 6, with the same more behaviour
										// as the list sections.
										if (gfnews.size() > 6) {
											list.setAdapter(new AppdetailshipinAdapter(
													getActivity(),
													gfnews.subList(0, 6)));

										} else {
											list.setAdapter(new AppdetailshipinAdapter(
													getActivity(), gfnews));
										}
										lin.addView(shipinview);
										list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												
													setIntentNewsActivity(
															gfnews.get(
																	position)
																	.getId(),
															gfnews.get(
																	position)
																	.getTitle(),
															gfnews.get(
																	position)
																	.getLitpic());
												
											}
										});

										more.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												list.setAdapter(new AppdetailshipinAdapter(
														getActivity(),
														gfnews));
												more.setVisibility(View.GONE);
											}
										});

										if (gfnews.size() > 6) {

											more.setVisibility(View.VISIBLE);
										} else {
											more.setVisibility(View.GONE);
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							};
							messageHandler.sendMessage(msg);
						} else if(!shipin.get("children").toString().equals("null")){
							Message msg = new Message();
							msg.obj = new MessageHandler.HandlerMission() {
								// A field of the mission so the listeners can swap it: a tab tap
								// replaces it with that tab's items, and the more button then
								// shows the full list of the current tab.
								private List<DetailNews> gfnews;

								@Override
								public void exec() {
									try {
										List<DetailshipinChildren> children = gson.fromJson(
												shipin.getJSONArray("children").toString(),
												new TypeToken<List<DetailshipinChildren>>() {
												}.getType());
										// Builds the section only when children has a non-null
										// first entry; an empty or null list adds no view.
										if(children!=null&&!children.isEmpty()&&children.get(0)!=null){
										gfnews=children.get(0).getLists();
									
											shipinview = View.inflate(
													getActivity(),
													R.layout.app_detail_grid, null);
											final TextView more = (TextView) shipinview
													.findViewById(R.id.more);
											final TextView moretext = (TextView) shipinview
													.findViewById(R.id.moretext);
											final TextView titlview = (TextView) shipinview
													.findViewById(R.id.title);
											titlview.setBackgroundColor(0xaaff530d);
											titlview.setText("游戏视频");
											titlview.setTextColor(0xffffffff);
											// Link of the first child; a tab tap replaces it only
											// when the new tab has a usable link, otherwise the
											// link text is hidden and shipinmore keeps the older
											// value.
											shipinmore=children.get(0).getTypelink();
											if(shipinmore!=null&&(!shipinmore.equals("")&&!shipinmore.equals("null"))){
												moretext.setVisibility(View.VISIBLE);
												moretext.setOnClickListener(new View.OnClickListener() {
													
														@Override
														public void onClick(View v) {
															setIntent(type, shipinmore);
														}
												});
											}else {
												moretext.setVisibility(View.GONE);
												
											}
											
											final MyGridview titlegrid=(MyGridview) shipinview.findViewById(R.id.titlegrid);
											titlegrid.setVisibility(View.VISIBLE);
											// Column count is the smaller of the child count and
											// 4.
											if(children.size()>4){
												titlegrid.setNumColumns(4);
											}
											else {
												titlegrid.setNumColumns(children.size());
											}
											final DetailTitleVideoAdapter videoadapter=new DetailTitleVideoAdapter(getActivity(), children, 0xffff530d);
											titlegrid.setAdapter(videoadapter);
											final MyGridview list = (MyGridview) shipinview
													.findViewById(R.id.new_list);
											titlegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position, long id) {
													
													// The child comes from the tab grid's adapter, so
													// position maps to the same entry in children.
													DetailshipinChildren child=(DetailshipinChildren) titlegrid.getItemAtPosition(position);
													List<DetailNews> lists = child.getLists();
													gfnews=lists;
													list.setAdapter(new AppdetailshipinAdapter(
															getActivity(),
															gfnews));
													// The adapter that stays depends on the size: more
													// than 6 items shows the first 6 with more visible,
													// otherwise all items with more hidden.
													if (gfnews.size() > 6) {
														more.setVisibility(View.VISIBLE);
														list.setAdapter(new AppdetailshipinAdapter(
																getActivity(),
																gfnews.subList(0, 6)));

													} else {
														list.setAdapter(new AppdetailshipinAdapter(
																getActivity(), gfnews));
														more.setVisibility(View.GONE);
													}
													if(child.getTypelink()!=null&&(!child.getTypelink().equals("")&&!child.getTypelink().equals("null"))){
														shipinmore=child.getTypelink();
														moretext.setVisibility(View.VISIBLE);
														moretext.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																setIntent(type, shipinmore);
															}
														});
													}else {
														moretext.setVisibility(View.GONE);
													}
													// Passes the tapped position to the tab adapter and
													// redraws the tab grid.
													videoadapter.setView(position);
													videoadapter.notifyDataSetChanged();
												
												}
											});
											// Initial grid for the first child, with the same
											// 6-item cap.
											if (gfnews.size() > 6) {
												more.setVisibility(View.VISIBLE);
												list.setAdapter(new AppdetailshipinAdapter(
														getActivity(),
														gfnews.subList(0, 6)));

											} else {
												list.setAdapter(new AppdetailshipinAdapter(
														getActivity(), gfnews));
												more.setVisibility(View.GONE);
											}

											more.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													list.setAdapter(new AppdetailshipinAdapter(
															getActivity(),
															gfnews));
													more.setVisibility(View.GONE);
												}
											});

											// Added last, after every listener is set, so any
											// exception before this point leaves no video section.
											lin.addView(shipinview);
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}

									

								}
							};
							messageHandler.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Reply body was the literal text null, so the empty state replaces the spinner.
			Message message = new Message();
			message.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					bar.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
			};
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			showData();
		}
	}

	/**
	 * Only clears isInit on its first call after onCreateView; it reads or changes no other state.
	 */
	private void showData() {

		if (isInit) {
			isInit = false;

		}
	}

	private boolean isFresh = false;

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			showData();
		}
	}

	@Override
	public void onPause() {
		isFresh = false;
		super.onPause();
	}

	/**
	 * Overwritten by each guanka section that has a typelink; the link listeners read the link
	 * from their own object instead.
	 */
	private String typelink="";

	/**
	 * Parses the whole reply again and builds a section for every top-level key whose name
	 * contains guanka, such as guanka or guanka2. Each section's typename is read before its
	 * mission is sent, and a missing typename throws JSONException, which ends the loop and skips
	 * any later guanka keys. renderDetail carries on afterwards, because that exception is caught
	 * here.
	 */
	public void getGuankaData(final String json) {

		try {
			JSONObject jsonObject=new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext())
			{
				String key=iterator.next().toString();
				if(key.contains("guanka"))
				{
					final JSONObject guanka = (JSONObject) jsonObject.get(key);
					final String typename = guanka.getString("typename");
					// typelink is optional; when it is absent, the field keeps its earlier value.
					if(guanka.has("typelink")){
						typelink=guanka.getString("typelink");
					}
					Message msg = new Message();
					msg.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							try {
								final List<DetailNews> guankalist = gson
										.fromJson(
												guanka.getJSONArray("lists")
												.toString(),
												new TypeToken<List<DetailNews>>() {
												}.getType());
								if (getActivity() != null) {
									View  guankaview = View.inflate(getActivity(),
											R.layout.app_detail_guanka, null);
									RelativeLayout layoutGuanka =(RelativeLayout) guankaview.findViewById(R.id.layout_detail_guanka);
									TextView tvGktitle  =(TextView) guankaview.findViewById(R.id.tv_guanka_title);
									
									// Title text and header styling depend on typename: two
									// specific values get a header background and white text, and
									// any other value gets only a suffixed title.
									if(typename.equals("综合")){
									layoutGuanka.setBackgroundColor(0xaaa68ced);
									tvGktitle.setText(typename+"攻略");
									tvGktitle.setTextColor(0xffffffff);
									}
									else if(typename.equals("常见问题")){
										
										layoutGuanka.setBackgroundColor(0xaa5273a6);
										tvGktitle.setText(typename);
										tvGktitle.setTextColor(0xffffffff);
										}
									else {
										tvGktitle.setText(typename+"主题图文攻略");
									}
									
									
									TextView tvGkmore = (TextView) guankaview.findViewById(R.id.tv_guanka_more);
									// optString gives an empty string for a missing key, so the
									// more view gets a listener only when a link exists; the
									// listener reads the link again at click time.
									if(!guanka.optString("typelink").equals("")){
										tvGkmore.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												try {
													setIntent(typename, guanka.getString("typelink"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
									MyGridview guanlaView=(MyGridview)guankaview.findViewById(R.id.gridview_guanka_list);
								
									// Capped at 6 items with no more button, so entries past the
									// sixth are not reachable from this section.
									if (guankalist.size() > 6) {
										guanlaView.setAdapter(new AppdetailshipinAdapter(
												getActivity(),
												guankalist.subList(0, 6)));

									} else {
										guanlaView.setAdapter(new AppdetailshipinAdapter(
												getActivity(), guankalist));
									}
									lin.addView(guankaview);
									
									guanlaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// The shown items are a prefix of guankalist, so
											// position indexes it directly.
											setIntentNewsActivity(
													guankalist.get(
															position)
															.getId(),
													guankalist.get(
															position)
															.getTitle(),
													guankalist.get(
															position)
															.getLitpic());
										}
										
									});

								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					};
					messageHandler.sendMessage(msg);
				}
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Current video link, shared by both shipin shapes and updated on tab changes; the link
	 * listeners read it when clicked.
	 */
	String shipinmore;
	
	/**
	 * Opens the link in DetailWebViewActivity under the url key; type is accepted but not put in
	 * the bundle. Needs the fragment attached, since getActivity() both builds and starts the
	 * intent.
	 */
	final void setIntent(String type,String tiplink) {
		Intent intent;
		intent= new Intent(getActivity(), DetailWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", tiplink);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Opens an article in NewsDetailActivity with aid, title and litpic as string extras; every
	 * list and grid item tap ends here, and the ziliao grid passes its getAid() value as aid.
	 */
	private void setIntentNewsActivity(String aid,String title,String litpic){
		Intent intent;
			intent= new Intent(getActivity(), NewsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("aid", aid);
			bundle.putString("title", title);
			bundle.putString("litpic", litpic);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
	}



}
