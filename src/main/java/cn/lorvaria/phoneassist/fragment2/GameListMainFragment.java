/*
 * Hosts five game list tabs in one container and switches between them by hiding every child
 * fragment, then adding or showing the chosen one. Child fragments are created lazily the first
 * time their tab is picked. After recreation, findRestoredFragments reattaches the ones the child
 * fragment manager restored, so they are not added twice. The tab labels and their underline views
 * are restyled on each switch.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class GameListMainFragment extends MessageFragment implements View.OnClickListener {

	private TextView bestButton;//最佳游戏
	private TextView classButton;//游戏分类
	private TextView onlineButton;//网络游戏
	private TextView singleButton;//单机游戏
	private TextView newButton;//新游专区
	private FrameLayout contentFrame;//内容区域
	private View rootView;
	
	/**
	 * The online and standalone tabs are both TopHotFragment, told apart by the flag argument:
	 * false means online, true means standalone.
	 */
	private Fragment onlineFragment;
	private Fragment singleFragment;
	private Fragment newFragment;//新游专区fragment
	private GameListBestFragment bestFragment;
	private GameClassFragment classFragment;//游戏分类fragment
	
	private FragmentManager fragmentManager;
	
	private LinearLayout guideLayout;
	
	private View bestLine;
	private View classLine;
	private View onlineLine;
	private View singleLine;
	private View newLine;
	
	/**
	 * Set on every view creation, so it always refers to the most recently created instance, and
	 * cleared when that instance is destroyed.
	 */
	public static GameListMainFragment instance;

	/**
	 * These default-family typefaces are rebuilt on each view creation and used for the unselected
	 * and selected tab labels.
	 */
	private Typeface normalTypeface;

	private Typeface boldTypeface;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		instance = this;
		normalTypeface = Typeface.create((Typeface)null, Typeface.NORMAL);
		boldTypeface = Typeface.create((Typeface)null, Typeface.BOLD);
		// Setup runs once. The child fragment manager must be taken and the restored fragments
		// found before selectTab(0); otherwise the best tab would be added a second time over a
		// restored copy.
		if(rootView == null) {
			rootView = View.inflate(getActivity(), R.layout.lorvaria_frament_gamelistmain, null);
			fragmentManager = getChildFragmentManager();
			findRestoredFragments();
			bindViews();
			setListeners();
			selectTab(0);
			
		}
		
		// The cached view may still belong to its previous parent; detaching it lets the framework
		// add it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	/**
	 * Indices are 0 best, 1 new, 2 online, 3 single and 4 class. Any other value hides every tab
	 * and highlights none. The order matters: styles are reset and all tabs hidden first, then the
	 * chosen tab is highlighted and added or shown, all in one transaction.
	 */
	public void selectTab(int index) {
		resetTabs();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0://切换最佳游戏
			// Each case applies the same highlight: colour 0xff118fe3 on the label and underline,
			// plus bold type.
			bestButton.setTextColor(0xff118fe3);
			bestButton.setTypeface(boldTypeface);
			bestLine.setBackgroundColor(0xff118fe3);
			// Each tab's fragment is created and added once; later selections only show the
			// existing fragment, which keeps its state.
			if(bestFragment == null) {
				bestFragment = new GameListBestFragment();
				transaction.add(R.id.lorvaria_listcontent, bestFragment);
			} else {
				transaction.show(bestFragment);
			}
			
			// A 500 ms Tada animation plays on the chosen label.
			YoYo.with(Techniques.Tada)
			.duration(500)
			.playOn(bestButton);
			break;
		case 1://切换新游专区
			newButton.setTextColor(0xff118fe3);
			newButton.setTypeface(boldTypeface);
			newLine.setBackgroundColor(0xff118fe3);
			if(newFragment == null) {
				newFragment = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "youxi");
				bundle.putBoolean("urlchange", true);
				newFragment.setArguments(bundle);
				// The newClass tag is how findRestoredFragments finds this fragment again after
				// recreation.
				transaction.add(R.id.lorvaria_listcontent, newFragment, "newClass");
			} else {
				transaction.show(newFragment);
			}
			
			YoYo.with(Techniques.Tada).duration(500).playOn(newButton);
			break;
		case 2:
			onlineButton.setTextColor(0xff118fe3);
			onlineButton.setTypeface(boldTypeface);
			onlineLine.setBackgroundColor(0xff118fe3);
			if(onlineFragment == null) {
				onlineFragment = new TopHotFragment();
				Bundle bundle = new Bundle();
				// flag false marks the online list, and findRestoredFragments relies on this
				// value.
				bundle.putBoolean("flag", false);
				onlineFragment.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, onlineFragment);
			} else {
				transaction.show(onlineFragment);
			}
			
			YoYo.with(Techniques.Tada)
			.duration(500)
			.playOn(onlineButton);
			break;
		case 3:
			singleButton.setTextColor(0xff118fe3);
			singleButton.setTypeface(boldTypeface);
			singleLine.setBackgroundColor(0xff118fe3);
			if(singleFragment == null) {
				singleFragment = new TopHotFragment();
				Bundle bundle = new Bundle();
				// flag true marks the standalone list, and findRestoredFragments checks it to
				// restore this fragment into singleFragment.
				bundle.putBoolean("flag", true);
				singleFragment.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, singleFragment);
			} else {
				transaction.show(singleFragment);
			}
			
			YoYo.with(Techniques.Tada)
			.duration(500)
			.playOn(singleButton);
			break;
		case 4://切换游戏分类
			classButton.setTextColor(0xff118fe3);
			classButton.setTypeface(boldTypeface);
			classLine.setBackgroundColor(0xff118fe3);
			if(classFragment == null) {
				classFragment = new cn.lorvaria.phoneassist.fragment2.GameClassFragment();
				transaction.add(R.id.lorvaria_listcontent, classFragment);
			} else {
				transaction.show(classFragment);
			}
			
			YoYo.with(Techniques.Tada)
			.duration(500)
			.playOn(classButton);
			break;
		}
		
		// This commits even if state has already been saved, accepting that the tab change may be
		// lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	
	private void bindViews() {
		guideLayout = (LinearLayout) rootView.findViewById(R.id.gamedoggamelistguide);
		bestButton = (TextView) rootView.findViewById(R.id.gamedoggamelist_best);
		classButton = (TextView) rootView.findViewById(R.id.gamedoggamelist_class);
		onlineButton = (TextView) rootView.findViewById(R.id.gamedoggamelist_online);
		singleButton = (TextView) rootView.findViewById(R.id.gamedoggamelist_singer);
		contentFrame = (FrameLayout) rootView.findViewById(R.id.lorvaria_listcontent);
		newButton = (TextView) rootView.findViewById(R.id.gamedoggamelist_new);
		
		bestLine = rootView.findViewById(R.id.best_line);
		classLine = rootView.findViewById(R.id.class_line);
		onlineLine = rootView.findViewById(R.id.online_line);
		singleLine = rootView.findViewById(R.id.singer_line);
		newLine = rootView.findViewById(R.id.online_new);
	}
	
	private void findRestoredFragments() {
		// The method returns early on a null list and skips null entries, leaving the fields null
		// so selectTab creates fresh fragments.
		if (fragmentManager.getFragments() == null) {
			return;
		}
		for (Fragment fragment : fragmentManager.getFragments()) {
			if (fragment == null) {
				continue;
			}
			// The tag check comes first because the new games tab is matched by tag rather than by
			// type. TopHotFragment instances go to singleFragment when flag is true and to
			// onlineFragment otherwise, including when the arguments are missing.
			if ("newClass".equals(fragment.getTag())) {
				newFragment = fragment;
			} else if (fragment instanceof GameListBestFragment) {
				bestFragment = (GameListBestFragment) fragment;
			} else if (fragment instanceof GameClassFragment) {
				classFragment = (GameClassFragment) fragment;
			} else if (fragment instanceof TopHotFragment) {
				Bundle args = fragment.getArguments();
				if (args != null && args.getBoolean("flag")) {
					singleFragment = fragment;
				} else {
					onlineFragment = fragment;
				}
			}
		}
	}
	
	private void setListeners() {
		bestButton.setOnClickListener(this);
		classButton.setOnClickListener(this);
		newButton.setOnClickListener(this);
		onlineButton.setOnClickListener(this);
		singleButton.setOnClickListener(this);
	}
	
	/**
	 * Hides every child that exists; tabs never opened are still null and are skipped.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if(bestFragment != null) {
			fragmentTransaction.hide(bestFragment);
		}
		if(classFragment != null) {
			fragmentTransaction.hide(classFragment);
		}
		if(onlineFragment != null) {
			fragmentTransaction.hide(onlineFragment);
		}
		if(singleFragment != null) {
			fragmentTransaction.hide(singleFragment);
		}
		if(newFragment != null) {
			fragmentTransaction.hide(newFragment);
		}
	}
	
	/**
	 * Returns every label to the unselected colour 0xff777777, normal weight and a transparent
	 * background, and clears every underline, before selectTab highlights one.
	 */
	private void resetTabs() {
		bestButton.setTextColor(0xff777777);
		classButton.setTextColor(0xff777777);
		onlineButton.setTextColor(0xff777777);
		singleButton.setTextColor(0xff777777);
		newButton.setTextColor(0xff777777);
		
		bestButton.setTypeface(normalTypeface);
		classButton.setTypeface(normalTypeface);
		onlineButton.setTypeface(normalTypeface);
		singleButton.setTypeface(normalTypeface);
		newButton.setTypeface(normalTypeface);
		
		bestButton.setBackgroundColor(Color.TRANSPARENT);
		classButton.setBackgroundColor(Color.TRANSPARENT);
		onlineButton.setBackgroundColor(Color.TRANSPARENT);
		singleButton.setBackgroundColor(Color.TRANSPARENT);
		newButton.setBackgroundColor(Color.TRANSPARENT);
		
		bestLine.setBackgroundColor(Color.TRANSPARENT);
		classLine.setBackgroundColor(Color.TRANSPARENT);
		onlineLine.setBackgroundColor(Color.TRANSPARENT);
		singleLine.setBackgroundColor(Color.TRANSPARENT);
		newLine.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void onClick(View v) {
		// Buttons map to indices as best 0, new 1, online 2, singer 3 and class 4; the index order
		// differs from the order the buttons are checked here.
		if(v.getId() == R.id.gamedoggamelist_best) {
			selectTab(0);
		}else if (v.getId() == R.id.gamedoggamelist_class) {
			selectTab(4);
		}else if (v.getId() == R.id.gamedoggamelist_online) {
			selectTab(2);
		}else if (v.getId() == R.id.gamedoggamelist_singer) {
			selectTab(3);
		}else if (v.getId() == R.id.gamedoggamelist_new) {
			selectTab(1);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		try {
			for (Fragment fragment : fragmentManager.getFragments()) {
				 fragment.onHiddenChanged(hidden);
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static field only if it still points here, so destroying an older instance
		// does not clear a newer one.
		if (instance == this) {
			instance = null;
		}
	}
}
