/*
 * Hosts three game lists in one container, switched by three tab labels: all games (type "youxi"),
 * online games and single games (type "game"), each a GameListFragment tagged with its type. A
 * child is created with its type argument and added the first time its tab is shown, and after
 * that switching only hides and shows it, so loaded pages survive. The view opens on the all tab.
 * After a saved-state restore, the existing children are looked up by tag so they are reused
 * instead of added again.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class TopMainFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	
	private FrameLayout contentLayout;
	
	private TextView allTab,singleTab,onlineTab;
	
	private FragmentManager childFragmentManager;

	/**
	 * 单机游戏
	 */
	public GameListFragment singleGameFragment;
	/**
	 * 网络游戏
	 */
	public GameListFragment onlineGameFragment;
	/**
	 * 全部
	 */
	public GameListFragment allGameFragment;
	
	/**
	 * Whenever this field is non-null, each tab switch hides it along with the three lists;
	 * showTab never shows it.
	 */
	public GameListFragment extraFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(),
				R.layout.lorvaria_frament_topmain, null);
		childFragmentManager = getChildFragmentManager();
		// Without saved state, no lookup happens and the fields keep whatever this instance
		// already holds.
		if (savedInstanceState != null) {
			allGameFragment = (GameListFragment) childFragmentManager.findFragmentByTag("youxi");
			onlineGameFragment = (GameListFragment) childFragmentManager.findFragmentByTag("online");
			singleGameFragment = (GameListFragment) childFragmentManager.findFragmentByTag("game");
		}
		findViews();
		setListeners();
		showTab(0);
		return rootView;
	}
	/**
	 * @param index 位置
	 */
	private void showTab(int index) {
		// Resetting all labels and hiding every child before showing one leaves at most one label
		// styled as selected; all changes go in one committed transaction.
		resetTabColors();
		FragmentTransaction transaction = childFragmentManager
				.beginTransaction();
		hideAllFragments(transaction);
		// Index 0 is the all tab with the left drawable, 1 the online tab with the middle one and
		// 2 the single tab with the right one; any other value leaves every child hidden.
		switch (index) {
		case 0:
			allTab.setTextColor(0XFFFFFFFF);
			allTab.setBackgroundResource(R.drawable.game_top_menu_select_left);
			if (allGameFragment == null) {
				allGameFragment = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "youxi");
				allGameFragment.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, allGameFragment, "youxi");
			} else {
				transaction.show(allGameFragment);
			}
			break;
		case 1:
			onlineTab.setTextColor(0XFFFFFFFF);
			onlineTab.setBackgroundResource(R.drawable.game_top_menu_select_middle);
			if (onlineGameFragment == null) {
				onlineGameFragment = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "online");
				onlineGameFragment.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, onlineGameFragment, "online");
			} else {
				transaction.show(onlineGameFragment);
			}
			break;
		case 2:
			singleTab.setTextColor(0XFFFFFFFF);
			singleTab.setBackgroundResource(R.drawable.game_top_menu_select_right);
			if (singleGameFragment == null) {
				singleGameFragment = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				singleGameFragment.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, singleGameFragment, "game");
			} else {
				transaction.show(singleGameFragment);
			}
			break;

		default:
			break;
		}

		transaction.commit();
	}

	private void findViews() {
		allTab= (TextView) rootView.findViewById(R.id.lorvariaTop_all);
		singleTab=(TextView)rootView.findViewById(R.id.gamedogtop_singer);
		onlineTab=(TextView)rootView.findViewById(R.id.gamedogtop_online);
		contentLayout = (FrameLayout) rootView
				.findViewById(R.id.lorvaria_listcontent);
	}

	private void setListeners() {
		allTab.setOnClickListener(this);
		singleTab.setOnClickListener(this);
		onlineTab.setOnClickListener(this);
	}

	private void hideAllFragments(FragmentTransaction transaction) {
		if (allGameFragment != null) {
			transaction.hide(allGameFragment);
		}
		if (onlineGameFragment != null) {
			transaction.hide(onlineGameFragment);
		}
		if (singleGameFragment != null) {
			transaction.hide(singleGameFragment);
		}
		if (extraFragment != null) {
			transaction.hide(extraFragment);
		}
	}

	private void resetTabColors() {
		allTab.setTextColor(0XFF118FE3);
		singleTab.setTextColor(0XFF118FE3);
		onlineTab.setTextColor(0XFF118FE3);
		// Zero is fully transparent, which drops the selected-tab drawable set by showTab.
		allTab.setBackgroundColor(0);
		singleTab.setBackgroundColor(0);
		onlineTab.setBackgroundColor(0);
	}

	@Override
	public void onClick(View v) {
		// Click order differs from index order: singleTab maps to 2 and onlineTab to 1.
		if (v.getId() == R.id.lorvariaTop_all) {
			showTab(0);
		} else if (v.getId() == R.id.gamedogtop_singer) {
			showTab(2);
		} else if (v.getId() == R.id.gamedogtop_online) {
			showTab(1);
		} 
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Only the lists currently shown get their rows redrawn; the fragment then returns to
			// the all tab, whichever tab was open before it was hidden.
			if (allGameFragment != null && allGameFragment.isVisible() && allGameFragment.adapter != null) {
				allGameFragment.adapter.notifyDataSetChanged();
			}
			if (singleGameFragment != null && singleGameFragment.isVisible() && singleGameFragment.adapter != null) {
				singleGameFragment.adapter.notifyDataSetChanged();
			}
			if (onlineGameFragment != null && onlineGameFragment.isVisible() && onlineGameFragment.adapter != null) {
				onlineGameFragment.adapter.notifyDataSetChanged();
			}
			showTab(0);
		}
	}
}
