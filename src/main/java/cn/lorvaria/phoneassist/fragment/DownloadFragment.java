/*
 * Lists the download manager's unfinished downloads in a ListView built in code, with no layout
 * file. The view is made once per onCreateView, and its adapter is made again on every resume from
 * the manager's current downloading list.
 */
package cn.lorvaria.phoneassist.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.newadapter.GameDowningAdapter;

/**
 * The downloads not yet finished, each with its progress and its pause or resume button.
 */
public class DownloadFragment extends Fragment {

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter each time the fragment resumes reads the list as it stands then. The
		// manager is reached through the application context, and the adapter is also given the
		// ListView itself.
		listView.setAdapter(new GameDowningAdapter(getActivity(),
				DownloadService.getDownloadManager(getActivity().getApplicationContext()).getDowningList(), listView));
	}
}
