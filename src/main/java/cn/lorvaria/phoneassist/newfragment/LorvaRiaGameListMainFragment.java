/*
 * Hosts a four-tab game list screen: a header of four text tabs, each with an underline view,
 * switches which of four child fragments is visible inside one frame container. onCreateView
 * builds the view once and caches it, picks up any children the child fragment manager already
 * holds by tag, then selects the first tab. Each tab change is one child transaction that hides
 * every known child and then shows the chosen one, creating and adding it on first use. When this
 * fragment becomes visible again, it refreshes the adapters of three of the list children.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.fragment2.GameListBestFragment;
import cn.lorvaria.phoneassist.fragment2.GameListFragment;

public class LorvaRiaGameListMainFragment extends BaseFragment implements View.OnClickListener{
	private LinearLayout gamedoggamelistguide;
	private TextView gamedoggamelist_best,gamedoggamelist_class,gamedoggamelist_online,gamedoggamelist_singer;
	private FrameLayout lorvaria_listcontent;
	/**
	 * Each child is also registered under a tag ("best", "class", "online", "game"); a null field
	 * means that tab has not been created yet.
	 */
	private GameListBestFragment BestList;
	private GameListFragment online,game;
	private LorvaRiaGameListClassFragment gameListClass;
	private View gamelist;
	private FragmentManager fragmentManager;
	private View best_line,class_line,online_line,single_line;
	/**
	 * Points at the instance whose onCreateView ran most recently. It is cleared when that
	 * instance is destroyed.
	 */
	public static LorvaRiaGameListMainFragment gamelistmain; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		gamelistmain=LorvaRiaGameListMainFragment.this;
		// The inflated view is kept across onCreateView calls, so a re-attach reuses the same tabs
		// and children instead of building them again.
		if (gamelist==null) {
			gamelist = View.inflate(getActivity(), R.layout.lorvaria_frament_gamelistmain, null);
			fragmentManager = getChildFragmentManager();
			// After the activity is recreated the child manager restores its children itself;
			// looking them up by the tags used in setTabSelection keeps the fields pointing at
			// them, so a second copy is not added.
			BestList = (GameListBestFragment) fragmentManager.findFragmentByTag("best");
			gameListClass = (LorvaRiaGameListClassFragment) fragmentManager.findFragmentByTag("class");
			online = (GameListFragment) fragmentManager.findFragmentByTag("online");
			game = (GameListFragment) fragmentManager.findFragmentByTag("game");
			loadview();
			loadlisten();
			setTabSelection(0);
		}
		// The cached view may still sit in the container from an earlier pass, and Android throws
		// when a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		if (parent != null) {
			parent.removeView(gamelist);
		}
		return gamelist;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not wipe the pointer set by a newer one.
		if (gamelistmain == this) {
			gamelistmain = null;
		}
	}
	/**
	 * Needs onCreateView to have run, since it uses fragmentManager and the tab views. Example:
	 * with tab 0 open, setTabSelection(2) resets all tabs, hides BestList, and on first use
	 * creates online and adds it under "online"; later calls only show it. An index outside 0 to 3
	 * commits with every child hidden and no tab highlighted.
	 */
	public void setTabSelection(int index) {
		// Styling is reset before the chosen tab is painted blue; the other order would turn the
		// new highlight back to black.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			gamedoggamelist_best.setTextColor(Color.parseColor("#2698ed"));
			best_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (BestList == null) {
				BestList=new GameListBestFragment();
				transaction.add(R.id.lorvaria_listcontent, BestList, "best");
			} else {
				transaction.show(BestList);
			}
			break;

		case 1:
			gamedoggamelist_class.setTextColor(Color.parseColor("#2698ed"));
			class_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (gameListClass == null) {
				gameListClass = new LorvaRiaGameListClassFragment();
				transaction.add(R.id.lorvaria_listcontent, gameListClass, "class");
			} else {
				transaction.show(gameListClass);
			}
			break;
			
		case 2:
			gamedoggamelist_online.setTextColor(Color.parseColor("#2698ed"));
			online_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (online == null) {
				// Tabs 2 and 3 share GameListFragment and differ only by the "type" argument,
				// which is set before the add is committed.
				online = new GameListFragment();
				Bundle bundle=new Bundle();
				bundle.putString("type", "online");
				bundle.putBoolean("showpic",false);
				online.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, online, "online");
			} else {
				transaction.show(online);
			}
			break;
			
		case 3:
			gamedoggamelist_singer.setTextColor(Color.parseColor("#2698ed"));
			single_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (game == null) {
				game = new GameListFragment();
				Bundle bundle=new Bundle();
				bundle.putString("type", "game");
				bundle.putBoolean("showpic",false);
				game.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, game, "game");
			} else {
				transaction.show(game);
			}
			break;
		}
		transaction.commit();
	}
	private void loadview()
	{
		gamedoggamelistguide=(LinearLayout) gamelist.findViewById(R.id.gamedoggamelistguide);
		gamedoggamelist_best=(TextView) gamelist.findViewById(R.id.gamedoggamelist_best);
		gamedoggamelist_class=(TextView) gamelist.findViewById(R.id.gamedoggamelist_class);
		gamedoggamelist_online=(TextView) gamelist.findViewById(R.id.gamedoggamelist_online);
		gamedoggamelist_singer=(TextView) gamelist.findViewById(R.id.gamedoggamelist_singer);
		lorvaria_listcontent=(FrameLayout) gamelist.findViewById(R.id.lorvaria_listcontent);
		best_line=gamelist.findViewById(R.id.best_line);
		class_line=gamelist.findViewById(R.id.class_line);
		online_line=gamelist.findViewById(R.id.online_line);
		single_line=gamelist.findViewById(R.id.singer_line);
	}
	private void loadlisten()
	{
		gamedoggamelist_best.setOnClickListener(this);
		gamedoggamelist_class.setOnClickListener(this);
		gamedoggamelist_online.setOnClickListener(this);
		gamedoggamelist_singer.setOnClickListener(this);
	}
	private void hideFragments(FragmentTransaction transaction)
	{
			if (BestList != null) {
				transaction.hide(BestList);
			}
			if (gameListClass != null) {
				transaction.hide(gameListClass);
			}
			if (online != null) {
				transaction.hide(online);
			}
			if (game != null) {
				transaction.hide(game);
			}
			
	}

	/**
	 * Returns every tab to the unselected look: black text, transparent background and a white
	 * underline.
	 */
	private void clearSelection() {		
		gamedoggamelist_best.setTextColor(Color.BLACK);
		gamedoggamelist_class.setTextColor(Color.BLACK);
		gamedoggamelist_online.setTextColor(Color.BLACK);
		gamedoggamelist_singer.setTextColor(Color.BLACK);
		
		gamedoggamelist_best.setBackgroundColor(Color.TRANSPARENT);
		gamedoggamelist_class.setBackgroundColor(Color.TRANSPARENT);
		gamedoggamelist_online.setBackgroundColor(Color.TRANSPARENT);
		gamedoggamelist_singer.setBackgroundColor(Color.TRANSPARENT);
		
		best_line.setBackgroundColor(Color.WHITE);
		class_line.setBackgroundColor(Color.WHITE);
		online_line.setBackgroundColor(Color.WHITE);
		single_line.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.gamedoggamelist_best) {
			setTabSelection(0);
		}else if (v.getId()==R.id.gamedoggamelist_class) {
			setTabSelection(1);
		}else if (v.getId()==R.id.gamedoggamelist_online) {
			setTabSelection(2);
		}else if (v.getId()==R.id.gamedoggamelist_singer) {
			setTabSelection(3);
		}
	}
	/**
	 * Runs when the parent shows or hides this fragment, not on tab changes inside it. On becoming
	 * visible it redraws the best, online and game lists whose adapter exists; the class child is
	 * not refreshed here.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (BestList != null) {
				if (BestList.adapter != null) {
					BestList.adapter.notifyDataSetChanged();
				}
			}
			if (online != null && online.adapter != null) {
				online.adapter.notifyDataSetChanged();
			}
			if (game != null && game.adapter != null) {
				game.adapter.notifyDataSetChanged();
			}
		}
	}
}
