/*
 * Hosts the main game screen: four text tabs with underlines pick which of four child fragments is
 * visible in one container, by hiding all known children and then showing the chosen one or adding
 * it on first use. Unlike the list screen, onCreateView inflates a fresh view each time, but keeps
 * child fields that are already set and fills null ones from the child fragment manager by tag.
 * When this fragment is shown again it schedules delayed refreshes of the four adapters of
 * bestchose and immediately refreshes the visible lists inside top. When it is hidden it cancels
 * the pending refreshes. A Handler carries the delayed work.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.fragment.AppNewsFragment;
import cn.lorvaria.phoneassist.fragment.AppVideoFragment;
import cn.lorvaria.phoneassist.view.PercentRelativeLayout;

/**
 * Silences lint's check on view casts, such as the findViewById result cast to
 * PercentRelativeLayout in intview.
 */
@SuppressLint("WrongViewCast")
public class LorvaRiaGameMainFragment extends BaseFragment implements
		View.OnClickListener {
	private LinearLayout gamedogmainguide;
	private TextView gamedogmain_bestchose,
			gamedogmain_news, gamedogmain_video, gamedogmain_top;
	private View video_line, jx_line, news_line, top_line, gamemainview;
	private LorvaRiaBestChoseFragment bestchose;
	private PercentRelativeLayout lorvaria_main_head;
	private AppVideoFragment videoFragment;
	private AppNewsFragment newsFragment;
	private FragmentManager fragmentManager;
	private LorvaRiaTopMainFragment top;
	/**
	 * Overwritten by every onCreateView and cleared when that instance is destroyed.
	 */
	public static LorvaRiaGameMainFragment main;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main=LorvaRiaGameMainFragment.this;
		gamemainview = View.inflate(getActivity(), R.layout.lorvaria_frament_gamemainpage, null);
		fragmentManager = getChildFragmentManager();
		// Only null fields are looked up; after activity recreation this finds the children the
		// manager restored under the tags set in setTabSelection.
		if (bestchose == null) {
			bestchose = (LorvaRiaBestChoseFragment) fragmentManager.findFragmentByTag("bestchose");
		}
		if (top == null) {
			top = (LorvaRiaTopMainFragment) fragmentManager.findFragmentByTag("top");
		}
		if (newsFragment == null) {
			newsFragment = (AppNewsFragment) fragmentManager.findFragmentByTag("news");
		}
		if (videoFragment == null) {
			videoFragment = (AppVideoFragment) fragmentManager.findFragmentByTag("video");
		}
		intview();
		intlisten();
		setTabSelection(0);
		return gamemainview;
	}
	private void intview() {
		lorvaria_main_head=(PercentRelativeLayout) gamemainview.findViewById(R.id.lorvaria_main_head);
		gamedogmainguide = (LinearLayout) gamemainview.findViewById(R.id.gamedogmainguide);
		gamedogmain_bestchose = (TextView) gamemainview.findViewById(R.id.gamedogmain_bestchose);
		gamedogmain_news = (TextView) gamemainview.findViewById(R.id.gamedogmain_news);
		gamedogmain_video = (TextView) gamemainview.findViewById(R.id.gamedogmain_video);
		gamedogmain_top = (TextView) gamemainview.findViewById(R.id.gamedogmain_top);
		jx_line = gamemainview.findViewById(R.id.jx_line);
		news_line = gamemainview.findViewById(R.id.news_line);
		video_line = gamemainview.findViewById(R.id.video_line);
		top_line = gamemainview.findViewById(R.id.top_line);	
	}
	/**
	 * Index mapping matches onClick: 0 is bestchose, 1 top, 2 news and 3 video. Example:
	 * setTabSelection(1) with bestchose open hides bestchose, paints the top tab blue, and adds
	 * top under the tag "top" if it was never created, otherwise shows it. Any other index commits
	 * with every child hidden and no tab highlighted.
	 */
	public void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// clear only touches tab styling, so running it after hideFragments is fine as long as it
		// comes before the highlight below.
		clear();	
		switch (index) {
		case 0:
			gamedogmain_bestchose.setTextColor(Color.parseColor("#2698ed"));
			jx_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (bestchose == null) {
				bestchose = new LorvaRiaBestChoseFragment();
				transaction.add(R.id.lorvaria_listcontent, bestchose, "bestchose");
			} else {
				transaction.show(bestchose);
			}
			break;
		case 1:
			gamedogmain_top.setTextColor(Color.parseColor("#2698ed"));
			top_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (top==null) {
				top=new LorvaRiaTopMainFragment();
				transaction.add(R.id.lorvaria_listcontent, top, "top");
			}else {
				transaction.show(top);
			}
			break;
		case 2:
			gamedogmain_news.setTextColor(Color.parseColor("#2698ed"));
			news_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (newsFragment == null) {
				newsFragment = new AppNewsFragment();
				transaction.add(R.id.lorvaria_listcontent, newsFragment, "news");
			} else {
				transaction.show(newsFragment);
			}
			break;
		case 3:
			gamedogmain_video
					.setTextColor(Color.parseColor("#2698ed"));
			video_line.setBackgroundColor(Color.parseColor("#2698ed"));
			if (videoFragment == null) {
				videoFragment = new AppVideoFragment();
				transaction.add(R.id.lorvaria_listcontent, videoFragment, "video");
			} else {
				transaction.show(videoFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (bestchose != null) {
			transaction.hide(bestchose);
		}
		if (top != null) {
			transaction.hide(top);
		}
		if (newsFragment != null) {
			transaction.hide(newsFragment);			
		}
		if (videoFragment != null) {
			transaction.hide(videoFragment);
		}
	}

	private void intlisten() {
		gamedogmain_bestchose.setOnClickListener(this);
		gamedogmain_news.setOnClickListener(this);
		gamedogmain_video.setOnClickListener(this);
		gamedogmain_top.setOnClickListener(this);
		gamedogmain_bestchose.setTextColor(Color.parseColor("#2698ed"));
		jx_line.setBackgroundColor(Color.parseColor("#2698ed"));
	}

	private void clear() {		
		gamedogmain_bestchose.setTextColor(Color.BLACK);
		gamedogmain_bestchose.setBackgroundColor(Color.TRANSPARENT);
		gamedogmain_top.setTextColor(Color.BLACK);
		gamedogmain_top.setBackgroundColor(Color.TRANSPARENT);
		gamedogmain_news.setTextColor(Color.BLACK);
		gamedogmain_news.setBackgroundColor(Color.TRANSPARENT);
		gamedogmain_video.setTextColor(Color.BLACK);
		gamedogmain_video.setBackgroundColor(Color.TRANSPARENT);	
		jx_line.setBackgroundColor(Color.WHITE);
		top_line.setBackgroundColor(Color.WHITE);
		news_line.setBackgroundColor(Color.WHITE);
		video_line.setBackgroundColor(Color.WHITE);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gamedogmain_bestchose) {
			setTabSelection(0);
		} else if (v.getId() == R.id.gamedogmain_top) {
			setTabSelection(1);
		} else if (v.getId() == R.id.gamedogmain_news) {
			setTabSelection(2);
		} else if (v.getId() == R.id.gamedogmain_video) {
			setTabSelection(3);
		}
	}
	/**
	 * Built with the no-argument constructor, so messages run on the thread that created the
	 * fragment. Each what value from 0 to 3 refreshes one of the four bestchose adapters; messages
	 * are posted only from onHiddenChanged, after checking that bestchose is non-null.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (bestchose.adaper_jptj != null) {
					bestchose.adaper_jptj.notifyDataSetChanged();
				}
				break;
			case 1:
				if (bestchose.adaper_xxyx != null) {
					bestchose.adaper_xxyx.notifyDataSetChanged();
				}
				break;
			case 2:
				if (bestchose.adaper_rmwy != null) {
					bestchose.adaper_rmwy.notifyDataSetChanged();
				}
				break;
			case 3:
				if (bestchose.adaper_yyrj != null) {
					bestchose.adaper_yyrj.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reached when the parent shows this fragment again; a tab switch inside this screen does
		// not call it.
		if (!hidden) {
			if (bestchose!=null) {
				// True when bestchose is the child currently shown, so no refresh is queued while
				// another tab is on screen.
				boolean istop=bestchose.isHidden()?false:true;
				if (istop && bestchose.adaper_jptj != null) {
					// Each refresh waits 2000 ms; showing the screen again within that window
					// queues another message with the same what, and both run.
					mhandler.sendEmptyMessageDelayed(0, 2000);  
				}
				if (istop && bestchose.adaper_xxyx != null) {
					mhandler.sendEmptyMessageDelayed(1, 2000);  
				}
				if (istop && bestchose.adaper_rmwy != null) {
					mhandler.sendEmptyMessageDelayed(2, 2000);  
				}
				if (istop && bestchose.adaper_yyrj != null) {
					mhandler.sendEmptyMessageDelayed(3, 2000);  
				}
				
			}
			if (top!=null) {
				boolean istop=top.isHidden()?false:true;
				// Inside top, each of its three sub-lists is refreshed at once only if it exists,
				// has an adapter and is not hidden, so only the sub-list on screen is redrawn.
				if (istop) {
					if (top.BestList != null && top.BestList.game_list_adapter != null && !top.BestList.isHidden()) {
						top.BestList.game_list_adapter.notifyDataSetChanged();
					}
					if (top.singer != null && top.singer.game_list_adapter != null && !top.singer.isHidden()) {
						top.singer.game_list_adapter.notifyDataSetChanged();
					}
					if (top.online != null && top.online.game_list_adapter != null && !top.online.isHidden()) {
						top.online.game_list_adapter.notifyDataSetChanged();
					}
				}
			}
		}else {
			// Hiding drops every queued refresh, so no adapter update runs while this screen is
			// off.
			mhandler.removeMessages(0);
			mhandler.removeMessages(1);
			mhandler.removeMessages(2);
			mhandler.removeMessages(3);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so an older instance's
		// destruction leaves a newer instance's pointer in place.
		if (main == this) {
			main = null;
		}
	}
	
}
