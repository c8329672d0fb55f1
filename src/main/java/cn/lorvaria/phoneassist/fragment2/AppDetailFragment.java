/*
 * Shows the detail page for one app. It reads the app's id from the fragment arguments, requests
 * its detail JSON, and builds one section view per recognised key in the response. Each view
 * change is wrapped in a Task and sent to a handler on the main looper. The Tasks are queued in a
 * fixed order: reveal the scroll view, then hot, gfnews, ziliao, every guanka key, news, jingyan
 * and shipin, and each section is appended to contentLayout when its Task runs. Taps in any
 * section open either a news detail screen or a web page.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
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
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.DetailNewsAdapter;
import cn.lorvaria.phoneassist.adapter.DetailTitleAdapter;
import cn.lorvaria.phoneassist.adapter.LitterTitleAdapter;
import cn.lorvaria.phoneassist.adapter.VideoChildAdapter;
import cn.lorvaria.phoneassist.adapter.ZiliaoListAdapter;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DetailLitterTitle;
import cn.lorvaria.phoneassist.common.DetailNews;
import cn.lorvaria.phoneassist.common.DetailZiliaoListData;
import cn.lorvaria.phoneassist.common.DetailshipinChildren;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.TaskHandler.Task;
import cn.lorvaria.phoneassist.view.MyGridview;
import cn.lorvaria.phoneassist.view.MyListview;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose page is built from a single detail request: onCreateView starts it, and
 * onDataLoaded or onRequestError receive the outcome.
 */
public class AppDetailFragment extends BaseFragment {
	private TextView emptyView;
	private View rootView;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * Static, so it is one slot shared by every instance; each onCreateView overwrites it with
	 * that fragment's argument, including with null.
	 */
	public static AppItemData currentAppItem;
	private ScrollView scrollView;
	/**
	 * Stays 0 when no item was passed or its did is 0, and 0 sends onCreateView to the empty view
	 * instead of a request.
	 */
	private int appId;
	/**
	 * Read by the video section's "moretext" click handlers when they run, not when they are
	 * attached, so switching video tabs changes where an existing handler leads.
	 */
	String videoTypeLink;
	private String titleText;
	private View hotView;
	private View newsView;
	/**
	 * Parent of every section view; sections appear in the order their Tasks run, which is the
	 * order they were queued in renderDetail.
	 */
	LinearLayout contentLayout;
	Gson gson;
	private View newsSectionView;
	private View experienceView;
	private View errorView;
	View videoView;
	private View ziliaoView;
	/**
	 * Id of the ziliao type selected last; the ziliao "more" button uses it to know which list to
	 * expand in full.
	 */
	private String currentTypeId;
	private boolean resumed = false;
	/**
	 * Set to true by setupViews and cleared by resetLoadFlag once the fragment is visible; nothing
	 * shown here reads it.
	 */
	private boolean loadPending;
	private String guankaTypeLink = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first, because the lines below use handler, progressBar and emptyView, which
		// setupViews creates.
		setupViews();
		// Needs arguments containing the "data" key; a missing item leaves appId at 0.
		currentAppItem = (AppItemData) getArguments().getSerializable("data");
		if (currentAppItem != null) {
			appId = currentAppItem.getDid();

		}
		if (appId != 0) {
			loadDetail();
		} else {
			// Posted through the handler instead of being done directly, so it takes the same
			// main-looper path as every other view change here.
			Message msg = new Message();
			msg.obj = new Task() {

				@Override
				public void exec() {
					progressBar.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

				}
			};
			handler.sendMessage(msg);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void loadDetail() {
		// With no network, the error view is shown instead, and tapping it runs this check again.
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			errorView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// Puts appId into the did query parameter; the reply reaches renderDetail through
			// onDataLoaded.
			requestData("http://m.appcenter.example/index.php?m=zq&did=" + appId, false);
		} else {
			errorView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// A tap simply re-enters loadDetail, so a later successful check hides this view and
			// starts the request.
			errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadDetail();
				}
			});
		}
	}

	/**
	 * Turns the response body into sections. The JSON is parsed here, and each section's list is
	 * parsed later inside its own Task. Any one of hot, gfnews, ziliao, news and shipin can be
	 * missing and the others still appear, because each is guarded by its own has() check.
	 */
	private void renderDetail(String response) {
		// A body that is the literal text "null" means there is no detail, and the else branch
		// shows the empty view.
		if (!response.equals("null")) {
			// Queued before any section, so the scroll view is revealed even if no section gets
			// added after it.
			Message message = new Message();
			message.obj = new Task() {

				@Override
				public void exec() {
					progressBar.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);

				}
			};
			handler.sendMessage(message);

			try {
				// If the body is not valid JSON, the catch at the end only prints the error; the
				// reveal Task is already queued, so an empty scroll view is shown.
				final JSONObject json = new JSONObject(response);
				// The hot section requires the key to exist, to be non-null and to have a
				// non-empty string form. A value that is not an array fails the cast, and the
				// empty catch skips the section.
				if (json.has("hot") && json.get("hot") != null
						&& !json.get("hot").toString().equals("")) {
					try {
						final JSONArray hotArray = (JSONArray) json.get("hot");
						message = new Message();
						message.obj = new Task() {

							@Override
							public void exec() {
								// Parsing happens inside exec, so a malformed list throws when the
								// Task runs, not while renderDetail is running.
								List<DetailNews> list = gson
										.fromJson(
												hotArray.toString(),
												new TypeToken<List<DetailNews>>() {
												}.getType());
								// getActivity() is null once the fragment is detached, and the
								// section is then dropped, because it would have no context to
								// inflate with.
								if (getActivity() != null) {

									hotView = View.inflate(getActivity(),
											R.layout.app_detail_list, null);
									final TextView moreView = (TextView) hotView
											.findViewById(R.id.more);
									TextView titletext = (TextView) hotView
											.findViewById(R.id.title);
									titletext.setBackgroundColor(0xAA6197E7);
									titletext.setText("热门");
									titletext.setTextColor(Color.WHITE);
									final MyListview listview = (MyListview) hotView
											.findViewById(R.id.new_list);
									// Shows at most 6 rows at first. For example, with 9 items
									// rows 0 to 5 are shown, and "more" is made visible below.
									if (list.size() > 6) {
										listview.setAdapter(new DetailNewsAdapter(
												getActivity(), list.subList(0,
														6)));
									} else {
										listview.setAdapter(new DetailNewsAdapter(
												getActivity(), list));
									}

									contentLayout.addView(hotView);
									// Expanding cannot be undone: the full list replaces the
									// capped one and the button hides itself.
									moreView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											listview.setAdapter(new DetailNewsAdapter(
													getActivity(), list));
											moreView.setVisibility(View.GONE);
										}
									});
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											// Any failure while opening the detail screen is
											// swallowed, so a bad row does nothing when tapped.
											try {
												openNewsDetail(
														(list.get(position))
																.getId(),
														list.get(position)
																.getTitle(),
														list.get(position)
																.getLitpic());
											} catch (Exception e) {

											}

										}
									});	
									if (list.size() > 6) {
										moreView.setVisibility(View.VISIBLE);
									} else {
										moreView.setVisibility(View.GONE);
									}
								}
							}
						};
						handler.sendMessage(message);
					} catch (Exception e) {

					}
				}
				// Built the same way as the hot section, with its own title colour and text, but
				// read with getJSONArray, which throws JSONException instead of failing a cast.
				if (json.has("gfnews") && json.has("gfnews")
						&& json.get("gfnews") != null
						&& !json.get("gfnews").toString().equals("")) {
					try {
						final JSONArray jsonArray = json
								.getJSONArray("gfnews");
						message = new Message();
						message.obj = new Task() {
							@Override
							public void exec() {
								List<DetailNews> list = gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<DetailNews>>() {
												}.getType());
								if (getActivity() != null) {
									newsView = View.inflate(getActivity(),
											R.layout.app_detail_list, null);
									final TextView moreView = (TextView) newsView
											.findViewById(R.id.more);
									TextView titletext = (TextView) newsView
											.findViewById(R.id.title);
									titletext.setBackgroundColor(0xAA6DBCDB);
									titletext.setText("官方新闻");
									titletext.setTextColor(Color.WHITE);
									final MyListview listview = (MyListview) newsView
											.findViewById(R.id.new_list);
									if (list.size() > 6) {
										listview.setAdapter(new DetailNewsAdapter(
												getActivity(), list.subList(0,
														6)));
									} else {
										listview.setAdapter(new DetailNewsAdapter(
												getActivity(), list));
									}
									contentLayout.addView(newsView);
									moreView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											listview.setAdapter(new DetailNewsAdapter(
													getActivity(), list));
											moreView.setVisibility(View.GONE);
										}
									});
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											openNewsDetail(
													(list.get(position)).getId(),
													list.get(position).getTitle(),
													list
															.get(position)
															.getLitpic());
										}
									});
									if (list.size() > 6) {
										moreView.setVisibility(View.VISIBLE);
									} else {
										moreView.setVisibility(View.GONE);
									}
								}
							}
						};
						handler.sendMessage(message);
					} catch (Exception e) {
					}

				}
				if (json.has("ziliao") && json.get("ziliao") != null
						&& !json.get("ziliao").toString().equals("")) {
					try {
						// ziliao is an object: "type" is an array of tabs, and "list" is an object
						// whose keys are tab ids, each mapped to that tab's item array.
						final JSONObject ziliaoObj = (JSONObject) json
								.get("ziliao");

						message = new Message();
						message.obj = new Task() {
							@SuppressLint("NewApi")
							@Override
							public void exec() {
								try {
									List<DetailLitterTitle> typeList = gson
											.fromJson(
													ziliaoObj.getJSONArray(
															"type").toString(),
													new TypeToken<List<DetailLitterTitle>>() {

													}.getType());
									if (getActivity() != null) {
										ziliaoView = View
												.inflate(
														getActivity(),
														R.layout.app_detail_ziliao,
														null);

										TextView titletext = (TextView) ziliaoView
												.findViewById(R.id.title);

										TextView moreView = (TextView) ziliaoView
												.findViewById(R.id.more);
										titletext
												.setBackgroundColor(0xAAFF3D7F);
										final MyGridview typeGrid = (MyGridview) ziliaoView
												.findViewById(R.id.new_list);
										final MyGridview itemGrid = (MyGridview) ziliaoView
												.findViewById(R.id.new_list_desc);

										contentLayout.addView(ziliaoView);
										// Column count is the number of tabs, up to 4. For
										// example, 3 tabs give 3 columns, while 7 tabs give 4
										// columns over 2 rows.
										if (typeList.size() < 4) {
											typeGrid.setNumColumns(typeList
													.size());
										} else {
											typeGrid.setNumColumns(4);
										}
										// The highlight colour is the title colour with full alpha
										// (0xFF instead of the title's 0xAA).
										final LitterTitleAdapter typeAdapter = new LitterTitleAdapter(
												getActivity(), typeList, 0xFFFF3D7F);
										typeGrid.setAdapter(typeAdapter);

										itemGrid
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														// Items come from whichever ZiliaoListAdapter is
														// currently set, so the position is resolved against
														// the capped or the full list as currently shown.
														DetailZiliaoListData data = (DetailZiliaoListData) itemGrid
																.getItemAtPosition(position);
														openNewsDetail(
																data.getAid(),
																data.getTitle(),
																data.getLitpic());
													}
												});

										// A tab tap loads list[tabId], caps it at 10 and records
										// the tab in currentTypeId. If that array is missing, the
										// error is printed and the grid keeps its old items, yet
										// the tab highlight below still moves.
										typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												try {
													String desStr = ziliaoObj
															.getJSONObject(
																	"list")
															.getJSONArray(
																	typeList
																			.get(position)
																			.getId())
															.toString();
													currentTypeId = typeList.get(
															position).getId();
													List<DetailZiliaoListData> desList = gson
															.fromJson(
																	desStr,
																	new TypeToken<List<DetailZiliaoListData>>() {

																	}.getType());
													// The cap here is 10, not 6. For example, a tab with
													// 14 items shows items 0 to 9 and reveals "more".
													if (desList.size() > 10) {
														itemGrid
																.setAdapter(new ZiliaoListAdapter(
																		getActivity(),
																		desList.subList(
																				0,
																				10)));
														moreView.setVisibility(View.VISIBLE);
													} else {
														itemGrid
																.setAdapter(new ZiliaoListAdapter(
																		getActivity(),
																		desList));
														moreView.setVisibility(View.GONE);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												typeAdapter.setSelectedPosition(position);
												typeAdapter.notifyDataSetChanged();
											}
										});
										// The first tab is selected at start-up. An empty type
										// array makes get(0) throw, and the outer catch stops
										// setup after the view was already added.
										currentTypeId = typeList.get(0).getId();
										String desStr = ziliaoObj
												.getJSONObject("list")
												.getJSONArray(
														typeList.get(0).getId())
												.toString();
										List<DetailZiliaoListData> desList = gson
												.fromJson(
														desStr,
														new TypeToken<List<DetailZiliaoListData>>() {

														}.getType());
										if (desList.size() > 10) {
											moreView.setVisibility(View.VISIBLE);
											itemGrid
													.setAdapter(new ZiliaoListAdapter(
															getActivity(),
															desList.subList(0,
																	10)));
										} else {
											moreView.setVisibility(View.GONE);
											itemGrid
													.setAdapter(new ZiliaoListAdapter(
															getActivity(),
															desList));
										}
										// Re-reads the full list for the tab in currentTypeId
										// instead of keeping one, so the expansion follows the
										// latest tab tap.
										moreView.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													String desStr = ziliaoObj
															.getJSONObject(
																	"list")
															.getJSONArray(
																	currentTypeId)
															.toString();
													List<DetailZiliaoListData> desList = gson
															.fromJson(
																	desStr,
																	new TypeToken<List<DetailZiliaoListData>>() {

																	}.getType());

													itemGrid
															.setAdapter(new ZiliaoListAdapter(
																	getActivity(),
																	desList));
												} catch (JSONException e) {
													e.printStackTrace();
												}

												moreView.setVisibility(View.GONE);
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
						handler.sendMessage(message);
					} catch (Exception e) {

					}

				}
				// Queued here so the guanka sections land between ziliao and news; it parses the
				// body again on its own.
				addGuankaSections(response);
				if (json.has("news") && json.get("news") != null
						&& !json.get("news").toString().equals("")) {
					try {
						final JSONObject newsObj = (JSONObject) json
								.get("news");
						// getString throws when "id" is absent, so a news object without an id is
						// skipped through the catch below.
						newsObj.getString("id");

						message = new Message();
						message.obj = new Task() {

							@Override
							public void exec() {
								try {
									List<DetailNews> list = gson
											.fromJson(
													newsObj.getJSONArray(
															"lists")
															.toString(),
													new TypeToken<List<DetailNews>>() {
													}.getType());
									if (getActivity() != null) {

										newsSectionView = View.inflate(
												getActivity(),
												R.layout.app_detail_list, null);
										// Two separate links: "moretext" opens typelink in a web
										// page, while "more" expands the list in place.
										TextView moreText=(TextView)newsSectionView.findViewById(R.id.moretext);
										TextView moreView = (TextView) newsSectionView
												.findViewById(R.id.more);
										TextView titletext = (TextView) newsSectionView
												.findViewById(R.id.title);
										titletext.setBackgroundColor(0xAA006400);
										titletext.setText("新闻资讯");
										titletext.setTextColor(Color.WHITE);
										// Read inside exec, so a missing typename or typelink only
										// stops this section, after the list has been parsed but
										// before its view is inflated.
										final String mTypeName=newsObj.getString("typename");
										final String mTypeLink=newsObj.getString("typelink").toString();
										// The empty string and the text "null" are both treated as
										// having no link, and the web link is hidden.
										if(mTypeLink==null||mTypeLink.equals("")||mTypeLink.equals("null")){
											moreText.setVisibility(View.GONE);
										}else{
											moreText.setVisibility(View.VISIBLE);
											moreText.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													openWebView(mTypeName, mTypeLink);
												}
											});
										}
										final MyListview listview = (MyListview) newsSectionView
												.findViewById(R.id.new_list);
										if (list.size() > 6) {
											listview.setAdapter(new DetailNewsAdapter(
													getActivity(), list
															.subList(0, 6)));
										} else {
											listview.setAdapter(new DetailNewsAdapter(
													getActivity(), list));
										}
										contentLayout.addView(newsSectionView);
										listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												openNewsDetail(list.get(
														position).getId(), list
														.get(position)
														.getTitle(), list.get(
														position).getLitpic());
											}
										});
										moreView.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												listview.setAdapter(new DetailNewsAdapter(
														getActivity(), list));
												moreView.setVisibility(View.GONE);
											}
										});
										if (list.size() > 6) {
											moreView.setVisibility(View.VISIBLE);
										} else {
											moreView.setVisibility(View.GONE);
										}

									}
								} catch (JsonSyntaxException e) {

									e.printStackTrace();
								} catch (Exception e) {

									e.printStackTrace();
								}

							}

						};
						handler.sendMessage(message);
					} catch (Exception e) {
					}

				}

				// There is no inner try here, so a missing "id", "typename" or "typelink", or a
				// non-object value, throws to the outer catch, and the shipin section after it is
				// never built.
				if (json.has("jingyan") && json.get("jingyan") != null
						&& !json.get("jingyan").toString().equals("")) {
					final JSONObject jingyanObj = json
							.getJSONObject("jingyan");
					jingyanObj.getString("id");
					// Read before the Task is queued and captured as finals, so the click handler
					// uses these exact values.
					final String mTypeName=jingyanObj.getString("typename");
					final String mTypeLink=jingyanObj.getString("typelink").toString();

					message = new Message();
					message.obj = new Task() {

						@Override
						public void exec() {
							try {
								List<DetailNews> list = gson.fromJson(
										jingyanObj.getJSONArray("lists")
												.toString(),
										new TypeToken<List<DetailNews>>() {
										}.getType());
								if (getActivity() != null) {

									experienceView = View.inflate(
											getActivity(),
											R.layout.app_detail_list, null);
									final TextView moreView = (TextView) experienceView
											.findViewById(R.id.more);
									TextView titletext = (TextView) experienceView
											.findViewById(R.id.title);
									TextView moreText=(TextView) experienceView
											.findViewById(R.id.moretext);

									
									if(mTypeLink==null||mTypeLink.equals("")||mTypeLink.equals("null")){
										moreText.setVisibility(View.GONE);
									}else{
										moreText.setVisibility(View.VISIBLE);
										moreText.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												openWebView(mTypeName, mTypeLink);
											}
										});
									}

									titletext.setBackgroundColor(0xAAFFC73B);
									titletext.setText("游戏经验");
									titletext.setTextColor(Color.WHITE);
									final MyListview listview = (MyListview) experienceView
											.findViewById(R.id.new_list);
									if (list.size() > 6) {
										listview.setAdapter(new DetailNewsAdapter(
												getActivity(), list.subList(0,
														6)));
									} else {
										listview.setAdapter(new DetailNewsAdapter(
												getActivity(), list));
									}
									contentLayout.addView(experienceView);
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											openNewsDetail(
													list.get(position).getId(),
													list.get(position)
															.getTitle(), list
															.get(position)
															.getLitpic());
										}
									});
									moreView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											listview.setAdapter(new DetailNewsAdapter(
													getActivity(), list));
											moreView.setVisibility(View.GONE);

										}
									});
									if (list.size() > 6) {
										moreView.setVisibility(View.VISIBLE);
									} else {
										moreView.setVisibility(View.GONE);
									}

								}
							} catch (JsonSyntaxException e) {

								e.printStackTrace();
							} catch (Exception e) {

								e.printStackTrace();
							}

						}

					};
					handler.sendMessage(message);

				}
				// shipin comes in two shapes: a flat "lists" array, or a "children" array of
				// groups that each have their own lists and typelink.
				if (json.has("shipin") && json.get("shipin") != null
						&& !json.get("shipin").toString().equals("")) {
					final JSONObject shipinObj = json.getJSONObject("shipin");
					shipinObj.getString("id");
					final String mTypeName=shipinObj.getString("typename");
					shipinObj.getString("typelink").toString();
					// get("lists") throws if the key is absent, which skips shipin through the
					// outer catch; the text "null" selects the children shape.
					if (!shipinObj.get("lists").toString().equals("null")) {

						message = new Message();
						message.obj = new Task() {

							@Override
							public void exec() {
								try {
									List<DetailNews> list = gson.fromJson(
											shipinObj.getJSONArray("lists")
													.toString(),
											new TypeToken<List<DetailNews>>() {
											}.getType());

									// Stored in the shared field, which the moretext click reads
									// when it runs.
									videoTypeLink = shipinObj.get(
											"typelink").toString();
									videoView = View.inflate(getActivity(),
											R.layout.app_detail_grid, null);
									
									TextView moreText=(TextView) videoView.findViewById(R.id.moretext);
									

									final TextView moreView = (TextView) videoView
											.findViewById(R.id.more);

									if(videoTypeLink==null||videoTypeLink.equals("")||videoTypeLink.equals("null")){
										moreText.setVisibility(View.GONE);
									}else{
										moreText.setVisibility(View.VISIBLE);
										moreText.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												openWebView(mTypeName, videoTypeLink);
											}
										});
									}
									TextView titletext = (TextView) videoView
											.findViewById(R.id.title);
									titletext
											.setBackgroundColor(0xAAFF530D);
									titletext.setText("游戏视频");
									titletext.setTextColor(Color.WHITE);
									final MyGridview listview = (MyGridview) videoView
											.findViewById(R.id.new_list);
									if (list.size() > 6) {
										listview.setAdapter(new DetailTitleAdapter(
												getActivity(), list.subList(0,
														6)));
									} else {
										listview.setAdapter(new DetailTitleAdapter(
												getActivity(), list));
									}

									contentLayout.addView(videoView);
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											openNewsDetail(
													list.get(position).getId(),
													list.get(position)
															.getTitle(), list
															.get(position)
															.getLitpic());
										}
									});
									moreView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											listview.setAdapter(new DetailTitleAdapter(
													getActivity(), list));
											moreView.setVisibility(View.GONE);

										}
									});
									if (list.size() > 6) {
										moreView.setVisibility(View.VISIBLE);
									} else {
										moreView.setVisibility(View.GONE);
									}

								} catch (JsonSyntaxException e) {

									e.printStackTrace();
								} catch (Exception e) {

									e.printStackTrace();
								}
							}

						};
						handler.sendMessage(message);
					} else {
						if (!shipinObj.get("children").toString().equals("null")) {

							// videos grouped by sub-category, with a tab grid above the list
							message = new Message();
							message.obj = new Task() {
								// Holds the list of the selected group. Tab taps replace it, so
								// "more" always expands the group chosen last, not the first one.
								List<DetailNews> lists;

								@Override
								public void exec() {
									try {
										List<DetailshipinChildren> videoList = gson
												.fromJson(
														shipinObj
																.getJSONArray(
																		"children")
																.toString(),
														new TypeToken<List<DetailshipinChildren>>() {
														}.getType());
										// Requires at least one group with a non-null first
										// element, which becomes the initial tab.
										if (videoList != null
												&& !videoList.isEmpty()
												&& videoList.get(0) != null) {

											lists = videoList.get(0).getLists();
											videoView = View.inflate(
													getActivity(),
													R.layout.app_detail_grid,
													null);
											final TextView moreView = (TextView) videoView
													.findViewById(R.id.more);

											TextView moreText=(TextView) videoView
													.findViewById(R.id.moretext);
											TextView titletext = (TextView) videoView
													.findViewById(R.id.title);
											titletext
													.setBackgroundColor(0xAAFF530D);
											titletext.setText("游戏视频");
											titletext.setTextColor(Color.WHITE);
											videoTypeLink = videoList.get(0)
													.getTypelink();
											if(videoTypeLink==null||videoTypeLink.equals("")||videoTypeLink.equals("null")){
												moreText.setVisibility(View.GONE);
											}else{
												moreText.setVisibility(View.VISIBLE);
												moreText.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														openWebView(mTypeName, videoTypeLink);
													}
												});
											}
											final MyGridview titlegrid = (MyGridview) videoView
													.findViewById(R.id.titlegrid);
											titlegrid
													.setVisibility(View.VISIBLE);
											// Same rule as the ziliao tabs: one column per group,
											// up to 4.
											if (videoList.size() > 4) {
												titlegrid.setNumColumns(4);
											} else {
												titlegrid
														.setNumColumns(videoList
																.size());
											}
											final VideoChildAdapter adapter = new VideoChildAdapter(
													getActivity(), videoList,
													0xFFFF530D);
											titlegrid.setAdapter(adapter);

											final MyGridview listview = (MyGridview) videoView
													.findViewById(R.id.new_list);

											titlegrid
													.setOnItemClickListener(new AdapterView.OnItemClickListener() {
														public void onItemClick(
																AdapterView<?> parent,
																View view,
																final int position,
																long id) {
															DetailshipinChildren currentData = (DetailshipinChildren) titlegrid
																	.getItemAtPosition(position);
															lists = currentData
																	.getLists();

															listview.setAdapter(new DetailTitleAdapter(
																	getActivity(),
																	lists));
															if (lists.size() > 6) {
																moreView.setVisibility(View.VISIBLE);
																listview.setAdapter(new DetailTitleAdapter(
																		getActivity(),
																		lists.subList(
																				0,
																				6)));
															} else {
																listview.setAdapter(new DetailTitleAdapter(
																		getActivity(),
																		lists));
																moreView.setVisibility(View.GONE);
															}

															// A group without a usable typelink hides "moretext"
															// and leaves videoTypeLink as it was; a group with
															// one replaces it.
															if(currentData.getTypelink()==null||
																	currentData.getTypelink().equals("")||
																	currentData.getTypelink().equals("null")){
																moreText.setVisibility(View.GONE);
															}else{
																videoTypeLink = currentData
																		.getTypelink();
																moreText.setVisibility(View.VISIBLE);
																moreText.setOnClickListener(new View.OnClickListener() {

																	@Override
																	public void onClick(View v) {
																		openWebView(mTypeName, videoTypeLink);
																	}
																});
															}
															// Moves the tab highlight; notifyDataSetChanged
															// redraws the grid so the change is visible.
															adapter.setSelectedPosition(position);
															adapter.notifyDataSetChanged();
														}
													});
											if (lists.size() > 6) {
												moreView.setVisibility(View.VISIBLE);
												listview.setAdapter(new DetailTitleAdapter(
														getActivity(), lists
																.subList(0, 6)));
											} else {
												listview.setAdapter(new DetailTitleAdapter(
														getActivity(), lists));
												moreView.setVisibility(View.GONE);
											}
											moreView.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													listview.setAdapter(new DetailTitleAdapter(
															getActivity(),
															lists));
													moreView.setVisibility(View.GONE);

												}
											});

											// This shape adds its view only after every adapter
											// and listener is set, while the other sections add
											// theirs earlier.
											contentLayout.addView(videoView);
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
							handler.sendMessage(message);

						}
					}

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			// Reached only for the literal body "null"; it hides the spinner and shows the empty
			// text.
			Message msg = new Message();
			msg.obj = new Task() {

				@Override
				public void exec() {
					progressBar.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

				}

			};
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only clears the flag, which setupViews sets to true; calling it again is harmless.
	 */
	private void resetLoadFlag() {
		if (loadPending) {
			loadPending = false;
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
		// Becoming visible to the user is one of the two paths that clear loadPending; onResume is
		// the other.
		if (isVisibleToUser) {
			resetLoadFlag();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers the case where the fragment is already marked visible when it resumes, since
		// setUserVisibleHint may not be called again.
		if (getUserVisibleHint()) {
			resetLoadFlag();
		}

		// Started here and ended in onPause under the same page name, so each visible period is
		// counted as one page view.
		MobclickAgent.onPageStart("AppDetailFragmentTwo");

	}

	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
		MobclickAgent.onPageEnd("AppDetailFragmentTwo");
	}

	// adds one section for every response key that contains "guanka"
	public void addGuankaSections(String response) {
		try {
			JSONObject responseObj = new JSONObject(response);
			Iterator<?> iterator = responseObj.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				if (key.contains("guanka")) {
					final JSONObject guankaObj = responseObj
							.getJSONObject(key);
					final String typeName = guankaObj.getString("typename");
					// guankaTypeLink is one field shared by every guanka key, and each key with a
					// typelink overwrites it. The check below and the click both read typelink
					// from their own guankaObj.
					if (guankaObj.has("typelink")) {
						guankaTypeLink = guankaObj.getString("typelink");
					}
					Message msg = new Message();
					msg.obj = new Task() {

						@Override
						public void exec() {
							try {
								List<DetailNews> list = gson
										.fromJson(guankaObj
												.getJSONArray("lists")
												.toString(),
												new TypeToken<List<DetailNews>>() {
												}.getType());
								if (getActivity() != null) {
									// Each guanka key inflates its own view, so several keys give
									// several sections.
									View guankaView = View.inflate(
											getActivity(),
											R.layout.app_detail_guanka, null);
									RelativeLayout guanka_layout = (RelativeLayout) guankaView
											.findViewById(R.id.layout_detail_guanka);
									TextView guankaTitle = (TextView) guankaView
											.findViewById(R.id.tv_guanka_title);
									// Only these two typename values get a coloured background;
									// any other name keeps the layout's default and gets a suffix
									// added to its title.
									if (typeName.equals("综合")) {
										guanka_layout
												.setBackgroundColor(0XAAA68CED);
										guankaTitle.setText(typeName + "攻略");
										guankaTitle
												.setTextColor(Color.WHITE);
									} else if (typeName.equals("常见问题")) {
										guanka_layout
												.setBackgroundColor(0XAA5273A6);
										guankaTitle.setText(typeName);
										guankaTitle
												.setTextColor(Color.WHITE);
									} else {
										guankaTitle.setText(typeName+"主题图文攻略");
									}

									TextView guankaMore = (TextView) guankaView
											.findViewById(R.id.tv_guanka_more);
									// optString returns "" for a missing key, so without a
									// typelink the "more" text gets no click handler at all.
									if (!guankaObj.optString("typelink")
											.equals("")) {
										guankaMore
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														try {

															openWebView(
																	typeName,
																	guankaObj
																			.getString("typelink"));
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									}
									final MyGridview listview = (MyGridview) guankaView
											.findViewById(R.id.gridview_guanka_list);
									// Capped at 6 like the other lists, but this layout has no
									// expand button, so items past the sixth are never shown.
									if (list.size() > 6) {
										listview.setAdapter(new DetailTitleAdapter(
												getActivity(), list.subList(0,
														6)));
									} else {
										listview.setAdapter(new DetailTitleAdapter(
												getActivity(), list));
									}
									contentLayout.addView(guankaView);
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											openNewsDetail(
													list.get(position).getId(),
													list.get(position)
															.getTitle(), list
															.get(position)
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
					handler.sendMessage(msg);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens DetailWebViewActivity with the link in the "url" extra; typeName is not added to the
	 * bundle.
	 */
	private void openWebView(String typeName, String link) {
		Intent intent = new Intent(getActivity(), DetailWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", link);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * Opens NewsDetailActivity with the "aid", "title" and "litpic" extras; every list and grid
	 * tap in this class ends here.
	 */
	private void openNewsDetail(String id, String title, String litpic) {
		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("aid", id);
		bundle.putString("title", title);
		bundle.putString("litpic", litpic);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * Adds nothing to the base request; the result comes back through onDataLoaded or
	 * onRequestError.
	 */
	@Override
	public void requestData(String url, boolean get) {
		super.requestData(url, get);
	}

	@Override
	public void setupViews() {
		// Built on the main looper, so every Task sent to it reaches the thread that owns the
		// views, whichever thread sends it.
		handler = new TaskHandler(Looper.getMainLooper());
		// Inflated without a parent and returned from onCreateView as the fragment's whole view.
		rootView = View.inflate(getActivity(), R.layout.lorvaria_textview,
				null);
		progressBar = (ProgressBar) rootView.findViewById(R.id.bar);
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contain);
		emptyView = (TextView) rootView.findViewById(R.id.emptytxt);
		errorView = rootView.findViewById(R.id.public_baseactivity_error_include);
		gson = new Gson();
		loadPending = true;
	}

	@Override
	public void onDataLoaded(String result, boolean get) {
		renderDetail(result);

	}

	@Override
	public void onRequestError(VolleyError error) {
		Message msg = new Message();
		msg.obj = new Task() {

			@Override
			public void exec() {
				progressBar.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

			}

		};
		handler.sendMessage(msg);

	}

	@Override
	public void loadData() {

	}
}
