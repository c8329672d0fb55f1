/*
 * Shows the user's saved collection entries read from local storage through CollectDao. Each
 * onResume starts a GetDataTask, which reads the list on a background thread. It then posts a
 * MessageHandler.Task to a main-looper handler that hides the progress bar, builds a fresh
 * CollectListAdapter and toggles the empty-result text. onResume and onPause also report the page
 * to the Umeng MobclickAgent analytics library under the same page name.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.CollectListAdapter;
import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.MessageHandler;
import cn.lorvaria.phoneassist.sqlite.CollectDao;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 * 
 */
public class NewsCollectFragment extends BaseFragment {
	private View view;
	private ListView listView;
	private CollectListAdapter newsRaidersAdapter;
	private List<CollectData> collectList;
	private ProgressBar proLoading;
	private Handler messageHandler;
	private TextView tv_result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collect_list, null);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Starts as an empty list; GetDataTask replaces it with the list read from CollectDao.
		collectList = new ArrayList<CollectData>();
		intView();
		return view;
	}

	private void intView() {
		listView = (ListView) view.findViewById(R.id.listview);
		proLoading = (ProgressBar) view.findViewById(R.id.progress_list);
		tv_result = (TextView) view.findViewById(R.id.tv_result);
	}

	/**
	 * The view updates are posted through messageHandler instead of being done in onPostExecute,
	 * which is not overridden, so the returned list goes unused.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<CollectData>> {
		@Override
		protected List<CollectData> doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread, using the fragment's activity as the DAO
			// context.
			collectList = CollectDao.getInstance(getActivity())
					.getCollectList();
			Message message = Message.obtain();
			message.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					proLoading.setVisibility(View.GONE);
					// A new adapter is built on every load, so the list reflects any changes made
					// since the last resume.
					newsRaidersAdapter = new CollectListAdapter(getActivity(), collectList, listView,0);
					listView.setAdapter(newsRaidersAdapter);
					// With zero saved entries, the empty-result text is shown over the empty list.
					if (collectList.size()>0) {
						tv_result.setVisibility(View.GONE);
					} else {
						tv_result.setVisibility(View.VISIBLE);
					}
				}
			};
			messageHandler.sendMessage(message);
			return collectList;
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up entries added or removed while another screen was in
		// front.
		new GetDataTask().execute();
		// The page name must match the one passed to onPageEnd in onPause for the analytics start
		// and end to pair up.
		MobclickAgent.onPageStart("NewsCollectFragment"); // 统计页面
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsCollectFragment");
		MobclickAgent.onPause(getActivity());
	}
}
