/*
 * Shows a list of collected items fetched from the server. onCreateView inflates the layout, binds
 * an adapter over list_data, then calls intNetData(false) for the first load. intNetData queues a
 * Volley request, and its callbacks parse the "data" array into NewCollectitemData, append it to
 * list_data and refresh the adapter. The loading flag is cleared by the scroll listener before a
 * page request and set back to true by both callbacks.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.NewCollectitemData;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaCollectAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的收藏
 */
public class LorvaRiaCollectActivity extends BaseFragment implements
		View.OnClickListener {

	private View view;
	private LorvaRiaCollectAdapter game_list_adapter;
	private ListView lorvaria_base_list;
	private boolean isHaveNextPage = true;
	private boolean loading = true;
	private int pageNumber = 1;
	private View loadMoreView;
	/**
	 * Backing list passed to the adapter in loadlisten; every successful response appends to it
	 * and then notifies the adapter.
	 */
	private List<NewCollectitemData> list_data = new ArrayList<NewCollectitemData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.lorvaria_fragment_basegamelist, null);
		loadview();
		loadlisten();
		// First load: false makes a successful response replace the list and reset pageNumber to
		// 1.
		intNetData(false);
		return view;
	}

	private void loadview() {
		lorvaria_base_list = (ListView) view.findViewById(R.id.lorvaria_base_list);
	}


	private void loadlisten() {
		game_list_adapter = new LorvaRiaCollectAdapter(getActivity(), list_data,lorvaria_base_list);
		lorvaria_base_list.setAdapter(game_list_adapter);
	}

	/**
	 * True means a next-page load that appends, false a refresh that clears list_data first. The
	 * progress dialog shown here is hidden by whichever callback runs.
	 */
	private void intNetData(final boolean isscrolltobottom) {
		showProgressDialog();
		if (isscrolltobottom) {
			lorvaria_base_list.addFooterView(loadMoreView);
		}
		String url = NetAddress.getZhunJi();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseJSONObject = new JSONObject(response);
							// Read before the errcode check, so a body without a "data" array
							// throws JSONException and goes straight to the finally block.
							JSONArray dataJSONArray = responseJSONObject.getJSONArray("data");
							String dataString = dataJSONArray.toString();
							Gson gson = new Gson();

							// Only a body with no "errcode" key changes the list; otherwise only
							// the finally block runs.
							if (!responseJSONObject.has("errcode")) {
								if (!isscrolltobottom) {
									list_data.clear();
									pageNumber=1;
								}
								List<NewCollectitemData> list = gson.fromJson(dataString,  
	                                    new TypeToken<List<NewCollectitemData>>() {  
	                                    }.getType());  
								// A null or empty page leaves the list as it is and tells the user
								// there is no more data.
								if (list != null && list.size() > 0) {
									list_data.addAll(list);
									game_list_adapter.notifyDataSetChanged();
								}else {
									ToastUtils.show(getActivity(), "没有更多了");
								}
								try {
									lorvaria_base_list
											.removeFooterView(loadMoreView);
								} catch (Exception ex) {

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs after success, errcode and parse failure alike, so a later
							// scroll can request again.
							loading = true;
							hideProgerssDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
						loading = true;
						hideProgerssDialog();
					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}
	
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires when the last row, at getCount() - 1, is visible and isHaveNextPage holds;
			// loading blocks a second request while one is in flight.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& isHaveNextPage) {
				// 加载更多功能的代码
				if (loading) {
					loading = false;
					pageNumber++;
					intNetData(true);
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
