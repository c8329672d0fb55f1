/*
 * Shows the non-system installed packages and keeps that list in step with package removals.
 * onCreateView registers a removal receiver and starts loadApps, which reads the packages on a new
 * thread and hands a Task to a handler on the main looper. That Task fills the list and toggles
 * the empty layout. Until it runs, adapter stays null and the receiver ignores broadcasts.
 * onDestroyView unregisters the receiver that its matching onCreateView registered.
 */
package cn.lorvaria.phoneassist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.InstalledAppAdapter;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.TaskHandler.Task;

import java.util.List;

/**
 * The apps the user installed (system apps left out), each with its uninstall button. An app
 * that the system removes leaves the list.
 */
public class InstalledAppFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private ProgressBar progressBar;
	private RelativeLayout emptyLayout;
	private InstalledAppAdapter adapter;
	/**
	 * Written on the loader thread and read by the Task on the main thread.
	 */
	private List<PackageInfo> appList;
	private Handler uiHandler;

	/**
	 * Takes a removed package out of the list.
	 */
	private final BroadcastReceiver removedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null adapter means the first load has not finished, and EXTRA_REPLACING marks an
			// update that removes and re-adds the same package, so in both cases the list is left
			// unchanged.
			if (adapter == null || intent.getData() == null
					|| intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			// The data URI has the form package:NAME, so its scheme-specific part is the package
			// name.
			String packageName = intent.getData().getSchemeSpecificPart();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Only the first matching row is removed. If no row matches, the list is
				// unchanged, but the empty state is still checked again.
				if (adapter.getItem(i).packageName.equals(packageName)) {
					adapter.remove(adapter.getItem(i));
					break;
				}
			}
			showEmpty(adapter.getCount() == 0);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_installed_app, container,
				false);
		uiHandler = new TaskHandler(Looper.getMainLooper());
		listView = (ListView) rootView.findViewById(R.id.installed_app_list_view);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_installed_app);
		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.installed_app_none_result_layout);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would not
		// match them.
		filter.addDataScheme("package");
		getActivity().registerReceiver(removedReceiver, filter);
		loadApps();
		return rootView;
	}

	/**
	 * Reads the installed packages off the main thread, then fills the list on it.
	 */
	private void loadApps() {
		// The application context is taken on the main thread before the thread starts, because
		// getActivity() may be null by the time the thread runs.
		final Context context = getActivity().getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				appList = PackageUtils2.getNonSystemPackages(context);
				Message msg = Message.obtain();
				msg.obj = new Task() {

					@Override
					public void exec() {
						// The fragment may have been detached while the packages were being read.
						// In that case the result is dropped without touching the views.
						if (getActivity() == null) {
							return;
						}
						progressBar.setVisibility(View.GONE);
						adapter = new InstalledAppAdapter(getActivity(), appList);
						listView.setAdapter(adapter);
						showEmpty(appList.isEmpty());
					}
				};
				uiHandler.sendMessage(msg);
			}
		}.start();
	}

	private void showEmpty(boolean empty) {
		emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registration in onCreateView, so each view lifetime registers the
		// receiver once and unregisters it once.
		getActivity().unregisterReceiver(removedReceiver);
	}
}
