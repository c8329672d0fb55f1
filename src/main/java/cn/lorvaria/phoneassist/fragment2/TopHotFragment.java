/*
 * Hosts two child lists in one container and switches between them with two tab labels: a sortable
 * list under allTab and a plain list under singleTab. Both are of type "game" or "online", as
 * chosen by the "flag" argument. Each child is created and added with a tag the first time its tab
 * is shown, and after that it is only hidden or shown, so its state survives tab switches.
 * onCreateView first looks the children up by tag, so a recreated view reuses those already in the
 * child FragmentManager instead of adding duplicates.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class TopHotFragment extends Fragment implements View.OnClickListener {

	private FragmentManager childFragmentManager;

	private TextView allTab, singleTab;

	private View rootView;

	private FrameLayout contentLayout;

	private GameSortListFragment sortFragment;

	public GameListFragment listFragment;
	
	/**
	 * true 时列表类型为game, false 时为online
	 */
	private boolean isGameType = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.lorvaria_fragment_top_hot, null);
		childFragmentManager = getChildFragmentManager();
		sortFragment = (GameSortListFragment) childFragmentManager.findFragmentByTag("sort");
		listFragment = (GameListFragment) childFragmentManager.findFragmentByTag("list");
		// The fragment needs an arguments bundle; a missing "flag" reads as false, which gives the
		// "online" type.
		isGameType = getArguments().getBoolean("flag");
		findViews();
		setListeners();
		// The plain list tab opens first.
		showTab(2);
		return rootView;
	}

	/**
	 * @param index
	 *            位置
	 */
	private void showTab(int index) {
		// Every switch first resets both labels and hides both children, then styles and shows
		// one, all in a single committed transaction.
		resetTabColors();
		FragmentTransaction transaction = childFragmentManager
				.beginTransaction();
		hideAllFragments(transaction);
		// Index 1 is the sort tab behind allTab and index 2 is the list tab behind singleTab. Any
		// other value hides both.
		switch (index) {
		case 1:
			// Opaque white marks the selected label; resetTabColors restores the unselected color.
			allTab.setTextColor(0XFFFFFFFF);
			allTab.setBackgroundResource(R.drawable.game_top_menu_select_right);
			if (sortFragment == null) {
				sortFragment = new GameSortListFragment();
				Bundle bundle = new Bundle();
				// The two bundles differ only in type: pictures are off and sorting is on for
				// both.
				if (!isGameType) {
					bundle.putString("type", "online");
					bundle.putBoolean("showpic", false);
					bundle.putBoolean("showsort", true);
				} else {
					bundle.putString("type", "game");
					bundle.putBoolean("showpic", false);
					bundle.putBoolean("showsort", true);
				}
				sortFragment.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, sortFragment, "sort");
			} else {
				transaction.show(sortFragment);
			}
			break;
		case 2:
			singleTab.setTextColor(0XFFFFFFFF);
			singleTab
					.setBackgroundResource(R.drawable.game_top_menu_select_left);
			if (listFragment == null) {
				listFragment = new GameListFragment();
				if (!isGameType) {
					Bundle bundle1 = new Bundle();
					bundle1.putString("type", "online");
					listFragment.setArguments(bundle1);
				} else {
					Bundle bundle1 = new Bundle();
					bundle1.putString("type", "game");
					listFragment.setArguments(bundle1);
				}
				transaction.add(R.id.lorvaria_listcontent, listFragment, "list");
			} else {
				transaction.show(listFragment);
			}
			break;

		default:
			break;
		}

		transaction.commit();
	}

	private void findViews() {
		allTab = (TextView) rootView.findViewById(R.id.lorvariaTop_all);
		singleTab = (TextView) rootView.findViewById(R.id.gamedogtop_singer);
		contentLayout = (FrameLayout) rootView
				.findViewById(R.id.lorvaria_listcontent);
	}

	private void setListeners() {
		allTab.setOnClickListener(this);
		singleTab.setOnClickListener(this);
	}

	private void hideAllFragments(FragmentTransaction transaction) {
		if (sortFragment != null) {
			transaction.hide(sortFragment);
		}
		if (listFragment != null) {
			transaction.hide(listFragment);
		}
	}

	private void resetTabColors() {
		allTab.setTextColor(0XFF118FE3);
		singleTab.setTextColor(0XFF118FE3);
		// Zero is a fully transparent color, which removes the selected-tab drawable.
		allTab.setBackgroundColor(0);
		singleTab.setBackgroundColor(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lorvariaTop_all) {
			showTab(1);
		} else if (v.getId() == R.id.gamedogtop_singer) {
			showTab(2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("onResume", "是否");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Log.d("hidden", hidden + "是否");
			// Only a child that is currently shown gets its rows redrawn; the view then returns to
			// the plain list tab, whichever tab was open before.
			if (sortFragment != null && sortFragment.isVisible() && sortFragment.adapter != null) {
				sortFragment.adapter.notifyDataSetChanged();
			}
			if (listFragment != null && listFragment.isVisible() && listFragment.adapter != null) {
				listFragment.adapter.notifyDataSetChanged();
			}
			showTab(2);
		}
	}
}
