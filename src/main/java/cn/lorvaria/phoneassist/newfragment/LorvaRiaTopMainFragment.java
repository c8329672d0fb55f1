/*
 * Hosts three ranking lists as child GameListTopFragment instances in one FrameLayout and switches
 * between them with three tab buttons. Each child gets a "type" argument and a tag of youxi,
 * online or game. Children are created the first time their tab is chosen, then only shown or
 * hidden. On every view creation the tags are looked up in the child fragment manager, so children
 * it kept are reused and not added twice.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

/**
 * 热门排行榜主页
 */
public class LorvaRiaTopMainFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * singer holds the child tagged "game" and shown for tab index 2; soft is not assigned in this
	 * class, and hideFragments hides it only if it was set.
	 */
	public GameListTopFragment online, singer, soft, BestList;
	private View topmain;
	private FrameLayout lorvaria_listcontent;
	private TextView lorvariaTop_all, gamedogtop_singer, gamedogtop_online;
	private FragmentManager fragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the other fragments, this view is inflated anew on every onCreateView call.
		topmain = View.inflate(getActivity(),R.layout.lorvaria_frament_topmain, null);
		fragmentManager = getChildFragmentManager();
		// Children kept by the child manager after the view is recreated are found by tag here, so
		// setTabSelection shows them instead of adding duplicates.
		BestList = (GameListTopFragment) fragmentManager.findFragmentByTag("youxi");
		online = (GameListTopFragment) fragmentManager.findFragmentByTag("online");
		singer = (GameListTopFragment) fragmentManager.findFragmentByTag("game");
		loadview();
		loadlisten();
		// Each new view starts on tab 0, whichever tab was chosen before.
		setTabSelection(0);
		return topmain;
	}

	/**
	 * 选择栏目
	 * 
	 * @param index
	 *            对应碎片标号
	 */
	private void setTabSelection(int index) {
		// All three buttons are reset before one is highlighted, so only one looks selected.
		clearSelection();
		// 开启1个事务碎片处理
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏所有碎片
		hideFragments(transaction);
		// Index 0 is the youxi list with the left drawable, 1 the online list with the middle one,
		// 2 the game list with the right one; any other index leaves every child hidden.
		switch (index) {
		case 0:
			lorvariaTop_all.setTextColor(0xffffffff);
			lorvariaTop_all.setBackgroundResource( R.drawable.game_top_menu_select_left);
			// The tag passed to add matches the one looked up in onCreateView, which keeps reuse
			// by tag working.
			if (BestList == null) {
				BestList = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "youxi");
				BestList.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, BestList, "youxi");
			} else {
				transaction.show(BestList);
			}
			break;
		case 1:
			gamedogtop_online.setTextColor(0xffffffff);
			gamedogtop_online.setBackgroundResource(R.drawable.game_top_menu_select_middle);
			if (online == null) {
				online = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "online");
				online.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, online, "online");
			} else {
				transaction.show(online);
			}
			break;
		case 2:
			gamedogtop_singer.setTextColor(0xffffffff);
			gamedogtop_singer.setBackgroundResource(R.drawable.game_top_menu_select_right);
			if (singer == null) {
				singer = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				singer.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, singer, "game");
			} else {
				transaction.show(singer);
			}
			break;
		default:
			break;
		}
		// commit schedules the transaction, so the fragments change on a later pass of the main
		// thread.
		transaction.commit();
	}

	/**
	 * 加载控件
	 */
	private void loadview() {
		lorvariaTop_all = (TextView) topmain.findViewById(R.id.lorvariaTop_all);
		gamedogtop_singer = (TextView) topmain.findViewById(R.id.gamedogtop_singer);
		gamedogtop_online = (TextView) topmain.findViewById(R.id.gamedogtop_online);
		lorvaria_listcontent = (FrameLayout)topmain.findViewById(R.id.lorvaria_listcontent);
	}

	/**
	 * 加载监听
	 */
	private void loadlisten() {
		lorvariaTop_all.setOnClickListener(this);
		gamedogtop_singer.setOnClickListener(this);
		gamedogtop_online.setOnClickListener(this);
	}

	/**
	 * 将所有的Fragment隐藏
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Every child that exists is hidden first, so only the one shown in the switch below ends
		// up visible.
		if (BestList != null) {
			transaction.hide(BestList);
		}
		if (online != null) {
			transaction.hide(online);
		}
		if (singer != null) {
			transaction.hide(singer);
		}
		if (soft != null) {
			transaction.hide(soft);
		}
	}

	/**
	 * 清除点击状态
	 */
	private void clearSelection() {
		// Setting a transparent background color also replaces any selected-state drawable set
		// earlier.
		lorvariaTop_all.setTextColor(0xff118fe3);
		gamedogtop_singer.setTextColor(0xff118fe3);
		gamedogtop_online.setTextColor(0xff118fe3);
		lorvariaTop_all.setBackgroundColor(0x00000000);
		gamedogtop_singer.setBackgroundColor(0x00000000);
		gamedogtop_online.setBackgroundColor(0x00000000);
	}

	/**
	 * 选择栏目
	 */
	@Override
	public void onClick(View v) {
		// The button ids map to indexes that differ from their layout order: gamedogtop_singer
		// selects index 2 and gamedogtop_online selects index 1.
		if (v.getId() == R.id.lorvariaTop_all) {
			setTabSelection(0);
		} else if (v.getId() == R.id.gamedogtop_singer) {
			setTabSelection(2);
		} else if (v.getId() == R.id.gamedogtop_online) {
			setTabSelection(1);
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
			/** 重新显示时，刷新当前可见列表的Adapter */
			if (BestList != null && BestList.isVisible()
					&& BestList.game_list_adapter != null) {
				BestList.game_list_adapter.notifyDataSetChanged();
			}
			if (singer != null && singer.isVisible()
					&& singer.game_list_adapter != null) {
				singer.game_list_adapter.notifyDataSetChanged();
			}
			if (online != null && online.isVisible()
					&& online.game_list_adapter != null) {
				online.game_list_adapter.notifyDataSetChanged();
			}
		}
	}
}
