/*
 * Shows the user's saved collection entries in a list, reloading them from CollectDataStore every
 * time the fragment resumes. onCreateView inflates the layout and finds the views. onResume then
 * starts LoadCollectTask, which queries all entries on an AsyncTask worker thread and sends a Task
 * that builds the adapter to a TaskHandler on the main looper. When that Task runs, the progress
 * bar is hidden and tv_result is shown only if the list is empty. onResume and onPause also
 * bracket Umeng page tracking under the name NewsCollectFragment.
 */
package cn.lorvaria.phoneassist.fragment2;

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
import cn.lorvaria.phoneassist.database.CollectDataStore;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment2 extends MessageFragment{

	private View rootView;
	private Handler handler;
	private List<CollectData> collectList;
	private ListView listView;
	private CollectListAdapter collectAdapter;
	private ProgressBar progressBar;
	private TextView resultText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.collect_list, null);
		// Bound to the main looper so messages sent from LoadCollectTask's worker thread are
		// delivered on the UI thread, where views may be touched.
		handler = new TaskHandler(Looper.getMainLooper());
		collectList = new ArrayList<CollectData>();
		initViews();
		return rootView;
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.listview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_list);
		resultText = (TextView) rootView.findViewById(R.id.tv_result);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so entries added or removed elsewhere appear
		// when the user returns; each run builds a fresh adapter.
		new LoadCollectTask().execute();
		MobclickAgent.onPageStart("NewsCollectFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsCollectFragment");
	}

	private class LoadCollectTask extends AsyncTask<Void, Void, List<CollectData>> {
		@Override
		protected List<CollectData> doInBackground(Void... params) {
			// Runs on the worker thread, and the result replaces collectList before the Task below
			// reads it.
			collectList = CollectDataStore.getInstance(getActivity()).queryAll();
			Message msg = Message.obtain();
			msg.obj = new TaskHandler.Task() {
				@Override
				public void exec() {
					progressBar.setVisibility(View.GONE);
					collectAdapter = new CollectListAdapter(getActivity(), collectList, listView, 0);
					listView.setAdapter(collectAdapter);
					// Example: zero stored entries give an empty list and show tv_result, while
					// one or more hide it.
					if (collectList.size() > 0){
						resultText.setVisibility(View.GONE);
					}else {
						resultText.setVisibility(View.VISIBLE);
					}
				}
			};
			handler.sendMessage(msg);
			return collectList;
		}
	}
}
