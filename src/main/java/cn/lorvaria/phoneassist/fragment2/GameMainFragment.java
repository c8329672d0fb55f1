/*
 * Hosts five tab screens in one container and keeps exactly one child fragment showing, picked by
 * tab index. When the view is created, it binds the tab views, registers click listeners,
 * highlights tab 0 and sends an ad request. Every way that request can end (success, JSON error,
 * network error) sets the news tab label and calls selectTab(currentTab), so the first child
 * fragment appears only after the request returns. Children are created lazily into fields; after
 * a recreation onActivityCreated relinks and hides them by tag. onHiddenChanged forwards
 * visibility to the children and refreshes adapters of the lists that are showing.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.H5MainFragment;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.fragment.SearchVideoFragment;
import cn.lorvaria.phoneassist.view.PercentRelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongViewCast")
public class GameMainFragment extends BaseMainFragment implements View.OnClickListener{
	private View rootView;
	public static GameMainFragment instance;
	private PercentRelativeLayout headLayout;

	private LinearLayout guideLayout;
	/**
	 * Each tab TextView pairs with the underline view in the same position of the next line;
	 * selectTab colours both of the chosen pair.
	 */
	private TextView bestChoseTab,newsTab,videoTab,topTab,newClassTab;
	private View bestChoseLine,newsLine,videoLine,topLine,newClassLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This static field is overwritten on every view creation, so it always points at the
		// newest instance. onDestroy clears it.
		instance = this;
		rootView = View.inflate(getActivity(), R.layout.lorvaria_frament_gamemainpage, null);
		// Must be set before loadAd, because the ad callbacks call selectTab, which uses this
		// manager.
		fragmentManager = getChildFragmentManager();
		bindViews();
		initTabListeners();
		loadAd();
		return rootView;
	}

	/**
	 * Assigned only in onCreateView; selectTab and onHiddenChanged depend on it being set first.
	 */
	private FragmentManager fragmentManager;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		restoreFragmentState(savedInstanceState);
	}

	/**
	 * These stay null until selectTab creates them or restoreFragmentState finds them by tag. The
	 * tags used here and in selectTab must match, or a restored child would be added a second
	 * time.
	 */
	private Fragment bestChoseFragment;
	private Fragment topFragment;
	private Fragment newClassFragment;
	private Fragment newsFragment;
	private Fragment videoFragment;
	/**
	 * After recreation the child manager may already hold children; relinking them lets selectTab
	 * show them instead of adding duplicates. All are hidden so only the tab chosen later is
	 * visible. Any exception is swallowed, leaving unresolved fields null.
	 */
	private void restoreFragmentState(Bundle savedInstanceState) {
		try {
			FragmentTransaction trx = getChildFragmentManager().beginTransaction();
			bestChoseFragment = getChildFragmentManager().findFragmentByTag("bestchose");
			if (bestChoseFragment != null) {
				trx.hide(bestChoseFragment);
			}
			topFragment = getChildFragmentManager().findFragmentByTag("top");
			if (topFragment != null) {
				trx.hide(topFragment);
			}
			newClassFragment = getChildFragmentManager().findFragmentByTag("newClass");
			if (newClassFragment != null) {
				trx.hide(newClassFragment);
			}
			newsFragment = getChildFragmentManager().findFragmentByTag("new");
			if (newsFragment != null) {
				trx.hide(newsFragment);
			}
			videoFragment = getChildFragmentManager().findFragmentByTag("video");
			if (videoFragment != null) {
				trx.hide(videoFragment);
			}
			// commitAllowingStateLoss lets this commit go through even if state has already been
			// saved.
			trx.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Becomes true only when the ad response carries a nonzero "status".
	 */
	private boolean hasStatusFlag=false;

	public void loadAd() {
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=ad&a=view&id=1214";
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleResponse(response);
					}
					public void handleResponse(JSONObject response) {
						// The response can arrive after the activity has gone or is finishing;
						// returning here avoids touching views then.
						if (GameMainFragment.this.getActivity() == null|| GameMainFragment.this.getActivity().isFinishing()) {
							return;
						}
						try {
							// A response without a "status" key is treated as status 0.
							int status=0;
							if(response.has("status")){
								status=response.getInt("status");
							}
							if(status!=0){
								hasStatusFlag=true;
								newsTab.setText("H5");
							}else{
								newsTab.setText("H5");
							}
							// On first load currentTab is still 0, so this is where the first
							// child fragment gets added and shown.
							selectTab(currentTab);
						} catch (JSONException e) {
							e.printStackTrace();
							newsTab.setText("H5");
							selectTab(currentTab);
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (GameMainFragment.this.getActivity() == null|| GameMainFragment.this.getActivity().isFinishing()) {
					return;
				}
				newsTab.setText("H5");
				selectTab(currentTab);
			}
		}){
			// Built once per request with the library's default timeout, retry count and backoff
			// multiplier.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置超时
				return retryPolicy;
			}
		};
		// Volley delivers both listeners on the main thread, so they can update views directly.
		MainApplication.requestQueue.add(request);

	}

	private void bindViews() {
		headLayout= (PercentRelativeLayout) rootView.findViewById(R.id.lorvaria_main_head);
		guideLayout=(LinearLayout)rootView.findViewById(R.id.gamedogmainguide);
		bestChoseTab=(TextView)rootView.findViewById(R.id.gamedogmain_bestchose);
		newsTab=(TextView)rootView.findViewById(R.id.gamedogmain_news);
		videoTab=(TextView)rootView.findViewById(R.id.gamedogmain_video);
		topTab=(TextView)rootView.findViewById(R.id.gamedogmain_top);
		newClassTab=(TextView)rootView.findViewById(R.id.gamedogmain_newclass);
		bestChoseLine=(View)rootView.findViewById(R.id.jx_line);
		newsLine=(View)rootView.findViewById(R.id.news_line);
		videoLine=(View)rootView.findViewById(R.id.video_line);
		topLine=(View)rootView.findViewById(R.id.top_line);
		newClassLine=(View)rootView.findViewById(R.id.newclass_line);
	}
	/**
	 * Tab indices: 0 best choice, 1 top, 2 new class, 3 news (H5), 4 video. Index 0 is the
	 * default, matching the highlight set in initTabListeners.
	 */
	private int currentTab = 0;

	/**
	 * Builds one transaction that hides every loaded child, resets all tab styles, then highlights
	 * the chosen tab and adds its fragment on first use or shows it later. For example, the first
	 * selectTab(2) creates a GameListFragment with type "youxi" and urlchange true under tag
	 * "newClass", and later calls only show it. An index outside 0–4 leaves everything hidden and
	 * unstyled but still stores it in currentTab.
	 */
	public void selectTab(int tabIndex) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// 隐藏所有已加载的 Fragment
		hideAllFragments(transaction);

		// 重置所有按钮样式
		resetTabStyles();

		currentTab = tabIndex;

		switch (tabIndex) {
			case 0:
				bestChoseTab.setTextColor(0xff118fe3);
				bestChoseLine.setBackgroundColor(0xff118fe3);
				if (bestChoseFragment == null) {
					bestChoseFragment = new BestChoseFragment();
					transaction.add(R.id.lorvaria_listcontent, bestChoseFragment, "bestchose");
				} else {
					transaction.show(bestChoseFragment);
				}
				// Plays a 500 ms animation on the tab every time it is selected, including
				// reselection.
				YoYo.with(Techniques.Tada).duration(500L).playOn(bestChoseTab);
				break;

			case 1:
				topTab.setTextColor(0xff118fe3);
				topLine.setBackgroundColor(0xff118fe3);
				if (topFragment == null) {
					topFragment = new TopMainFragment();
					transaction.add(R.id.lorvaria_listcontent, topFragment, "top");
				} else {
					transaction.show(topFragment);
				}
				YoYo.with(Techniques.Tada).duration(500L).playOn(topTab);
				break;

			case 2:
				newClassTab.setTextColor(0xff118fe3);
				newClassLine.setBackgroundColor(0xff118fe3);
				if (newClassFragment == null) {
					newClassFragment = new GameListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("type", "youxi");
					bundle.putBoolean("urlchange", true);
					newClassFragment.setArguments(bundle);
					transaction.add(R.id.lorvaria_listcontent, newClassFragment, "newClass");
				} else {
					transaction.show(newClassFragment);
				}
				YoYo.with(Techniques.Tada).duration(500L).playOn(newClassTab);
				break;

			case 3:
				newsTab.setTextColor(0xff118fe3);
				newsLine.setBackgroundColor(0xff118fe3);
				if (newsFragment == null) {
					newsFragment = new H5MainFragment();
					transaction.add(R.id.lorvaria_listcontent, newsFragment, "new");
				} else {
					transaction.show(newsFragment);
				}
				YoYo.with(Techniques.Tada).duration(500L).playOn(newsTab);
				break;

			case 4:
				videoTab.setTextColor(0xff118fe3);
				videoLine.setBackgroundColor(0xff118fe3);
				if (videoFragment == null) {
					videoFragment = new SearchVideoFragment();
					transaction.add(R.id.lorvaria_listcontent, videoFragment, "video");
				} else {
					transaction.show(videoFragment);
				}
				YoYo.with(Techniques.Tada).duration(500L).playOn(videoTab);
				break;
		}

		// Committing once applies the hide-all and the show/add together.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Skips children that have not been created yet.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (bestChoseFragment != null) transaction.hide(bestChoseFragment);
		if (topFragment != null) transaction.hide(topFragment);
		if (newClassFragment != null) transaction.hide(newClassFragment);
		if (newsFragment != null) transaction.hide(newsFragment);
		if (videoFragment != null) transaction.hide(videoFragment);
	}

	/**
	 * Highlights tab 0 up front, before any child fragment exists.
	 */
	private void initTabListeners() {
		bestChoseTab.setOnClickListener(this);
		newsTab.setOnClickListener(this);
		videoTab.setOnClickListener(this);
		topTab.setOnClickListener(this);
		bestChoseTab.setTextColor(0xff118fe3);
		newClassTab.setOnClickListener(this);
		bestChoseLine.setBackgroundColor(0xff118fe3);
	}

	/**
	 * Puts every tab back to grey text with transparent backgrounds and underlines, so selectTab
	 * only has to colour one pair.
	 */
	private void resetTabStyles() {
		bestChoseTab.setTextColor(0xff777777);
		bestChoseTab.setBackgroundColor(Color.TRANSPARENT);

		newClassTab.setTextColor(0xff777777);
		newClassTab.setBackgroundColor(Color.TRANSPARENT);

		topTab.setTextColor(0xff777777);
		topTab.setBackgroundColor(Color.TRANSPARENT);

		newsTab.setTextColor(0xff777777);
		newsTab.setBackgroundColor(Color.TRANSPARENT);

		videoTab.setTextColor(0xff777777);
		videoTab.setBackgroundColor(Color.TRANSPARENT);

		bestChoseLine.setBackgroundColor(Color.TRANSPARENT);
		topLine.setBackgroundColor(Color.TRANSPARENT);
		newsLine.setBackgroundColor(Color.TRANSPARENT);
		videoLine.setBackgroundColor(Color.TRANSPARENT);
		newClassLine.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Maps view ids to tab indices; the ids do not follow index order (news is 3, new class is 2).
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gamedogmain_bestchose) {
			selectTab(0);
		} else if (v.getId() == R.id.gamedogmain_top) {
			selectTab(1);
		} else if (v.getId() == R.id.gamedogmain_news) {
			selectTab(3);
		} else if (v.getId() == R.id.gamedogmain_video) {
			selectTab(4);
		} else if (v.getId() == R.id.gamedogmain_newclass) {
			selectTab(2);
		}
	}
	/**
	 * Message 0 refreshes the best-choice list adapter. The cast relies on that field holding a
	 * BestChoseFragment, which selectTab creates under the matching tag.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(((BestChoseFragment)bestChoseFragment).adapter!=null)
					((BestChoseFragment)bestChoseFragment).adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		try {
			// Passes the same hidden flag to every child, including children that are already
			// hidden; any exception here is swallowed.
			for (Fragment f:fragmentManager.getFragments()) {
				f.onHiddenChanged(hidden);
			}
		} catch (Exception e) {
		}

		if(!hidden){
			// The best-choice refresh is posted through the handler instead of being run inline.
			if(bestChoseFragment!=null
					&&!bestChoseFragment.isHidden()&&
					((BestChoseFragment)bestChoseFragment).adapter!=null){
				handler.sendEmptyMessage(0);
			}
			if(topFragment!=null){
				// Returning here ends the method, since the top-list refresh is its last step.
				if(topFragment.isHidden())return;
				if(((TopMainFragment)topFragment).allGameFragment!=null&&((TopMainFragment)topFragment).allGameFragment.adapter!=null&&!((TopMainFragment)topFragment).allGameFragment.isHidden())
					((TopMainFragment)topFragment).allGameFragment.adapter.notifyDataSetChanged();
				if(((TopMainFragment)topFragment).singleGameFragment!=null&&((TopMainFragment)topFragment).singleGameFragment.adapter!=null&&!((TopMainFragment)topFragment).singleGameFragment.isHidden())
					((TopMainFragment)topFragment).singleGameFragment.adapter.notifyDataSetChanged();
				if(((TopMainFragment)topFragment).onlineGameFragment!=null&&((TopMainFragment)topFragment).onlineGameFragment.adapter!=null&&!((TopMainFragment)topFragment).onlineGameFragment.isHidden())
					((TopMainFragment)topFragment).onlineGameFragment.adapter.notifyDataSetChanged();
			}
		}else{
			// While hidden, pending refresh messages are dropped so none fires off screen.
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears every pending message before destruction so the handler does not touch the
		// fragment afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// Checking identity first keeps a newer instance's reference from being wiped.
		if (instance == this) {
			instance = null;
		}
	}
}
