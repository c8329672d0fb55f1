/*
 * Shows a fixed grid of game category tiles, 15 for standalone games and 16 for online games, and
 * opens a category list when one is tapped. The inflated view is cached and bound once, and every
 * tile shares this fragment as its click listener. onClick maps the tapped view id to an integer
 * and passes it to openSingleClass or openOnlineClass. Each of those starts the matching activity
 * with that number as its only extra. Analytics page timing runs from resume to pause.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LorvaRiaGameOnlineClassActivity;
import cn.lorvaria.phoneassist.LorvaRiaGameSingleClassActivity;
import cn.lorvaria.phoneassist.R;

import com.umeng.analytics.MobclickAgent;

public class GameClassFragment extends MessageFragment implements View.OnClickListener{

	private View rootView;

	
	private TextView singleLeisure;
	private TextView singleRole;
	private TextView singleAction;
	private TextView singleAdventure;
	private TextView singleStrategy;
	private TextView singleCar;
	private TextView singleManagement;
	private TextView singleDevelop;
	private TextView singleShoot;
	private TextView singleFly;
	private TextView singleSports;
	private TextView singleCards;
	private TextView singleMusic;
	private TextView singleFighting;
	private TextView singleOthers;
	
	/**
	 * Only seven of the sixteen online tiles are kept in fields; the other nine are looked up by
	 * id just to attach the listener.
	 */
	private TextView onlineStrategy;
	private TextView onlineLeisure;
	private TextView onlineRole;
	private TextView onlineSimulation;
	private TextView onlineDevelop;
	private TextView onlineInstant;
	private TextView onlineHh;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated layout and its listeners are reused when the view is recreated, so the
		// tiles are not bound twice.
		if(rootView == null) {
			
			rootView = inflater.inflate(R.layout.lorvaria_fragment_game_class, null);
			bindViews();
			
		}
		
		// A reused view may still be attached to its old parent, and the framework cannot add a
		// view that already has one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	/**
	 * Every id must exist in the layout; otherwise the cast view is null and the
	 * setOnClickListener call throws.
	 */
	private void bindViews() {
		
		singleLeisure = (TextView) rootView.findViewById(R.id.gameclass_single_leisure);
		singleRole = (TextView) rootView.findViewById(R.id.gameclass_single_role);
		singleAction = (TextView) rootView.findViewById(R.id.gameclass_single_action);
		singleAdventure = (TextView) rootView.findViewById(R.id.gameclass_single_adventure);
		singleStrategy = (TextView) rootView.findViewById(R.id.gameclass_single_strategy);
		singleCar = (TextView) rootView.findViewById(R.id.gameclass_single_car);
		singleManagement = (TextView) rootView.findViewById(R.id.gameclass_single_management);
		singleDevelop = (TextView) rootView.findViewById(R.id.gameclass_single_develop);
		singleShoot = (TextView) rootView.findViewById(R.id.gameclass_single_shoot);
		singleFly = (TextView) rootView.findViewById(R.id.gameclass_single_fly);
		singleSports = (TextView) rootView.findViewById(R.id.gameclass_single_sports);
		singleCards = (TextView) rootView.findViewById(R.id.gameclass_single_cards);
		singleMusic = (TextView) rootView.findViewById(R.id.gameclass_single_music);
		singleFighting = (TextView) rootView.findViewById(R.id.gameclass_single_fighting);
		singleOthers = (TextView) rootView.findViewById(R.id.gameclass_single_others);
		
		onlineStrategy = (TextView) rootView.findViewById(R.id.gameclass_online_strategy);
		onlineLeisure = (TextView) rootView.findViewById(R.id.gameclass_online_leisure);
		onlineRole = (TextView) rootView.findViewById(R.id.gameclass_online_role);
		onlineSimulation = (TextView) rootView.findViewById(R.id.gameclass_online_simulation);
		onlineDevelop = (TextView) rootView.findViewById(R.id.gameclass_online_develop);
		onlineInstant = (TextView) rootView.findViewById(R.id.gameclass_online_instant);
		onlineHh = (TextView) rootView.findViewById(R.id.gameclass_online_hh);

		
		singleLeisure.setOnClickListener(this);
		singleRole.setOnClickListener(this);
		singleAction.setOnClickListener(this);
		singleAdventure.setOnClickListener(this);
		singleStrategy.setOnClickListener(this);
		singleCar.setOnClickListener(this);
		singleManagement.setOnClickListener(this);
		singleDevelop.setOnClickListener(this);
		singleShoot.setOnClickListener(this);
		singleFly.setOnClickListener(this);
		singleSports.setOnClickListener(this);
		singleCards.setOnClickListener(this);
		singleMusic.setOnClickListener(this);
		singleFighting.setOnClickListener(this);
		singleOthers.setOnClickListener(this);
		
		// These nine online tiles need only the listener, so the view is not stored.
		rootView.findViewById(R.id.gameclass_online_dz).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_js).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_cq).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_sg).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_slg).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_kp).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_ecy).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_xy).setOnClickListener(this);
		rootView.findViewById(R.id.gameclass_online_xx).setOnClickListener(this);
		
		onlineStrategy.setOnClickListener(this);
		onlineLeisure.setOnClickListener(this);
		onlineRole.setOnClickListener(this);
		onlineSimulation.setOnClickListener(this);
		onlineDevelop.setOnClickListener(this);
		onlineInstant.setOnClickListener(this);
		onlineHh.setOnClickListener(this);
	}
	
	/**
	 * Nothing extra is released here; rootView and the tile fields stay set, so the next
	 * onCreateView reuses them.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		// Online tile ids map to onlinetype 0 to 15 and standalone tile ids map to singletype 0 to
		// 14, each number used once per group. For example, gameclass_online_role sends 0 and
		// gameclass_single_others sends 14. Ids without a case do nothing.
		switch (v.getId()) {
		// The nine field-less tiles take 6 and 8 to 15 (dz 6, js 8, cq 9, sg 10, slg 11, kp 12,
		// ecy 13, xy 14, xx 15). The seven fielded tiles take 0 to 5 and 7.
		case R.id.gameclass_online_cq:
			openOnlineClass(9);
			break;
		case R.id.gameclass_online_develop:
			openOnlineClass(4);
			break;
		case R.id.gameclass_online_dz:
			openOnlineClass(6);
			break;
		case R.id.gameclass_online_ecy:
			openOnlineClass(13);
			break;
		case R.id.gameclass_online_hh:
			openOnlineClass(7);
			break;
		case R.id.gameclass_online_instant:
			openOnlineClass(5);
			break;
		case R.id.gameclass_online_js:
			openOnlineClass(8);
			break;
		case R.id.gameclass_online_kp:
			openOnlineClass(12);
			break;
		case R.id.gameclass_online_leisure:
			openOnlineClass(2);
			break;
		case R.id.gameclass_online_role:
			openOnlineClass(0);
			break;
		case R.id.gameclass_online_sg:
			openOnlineClass(10);
			break;
		case R.id.gameclass_online_simulation:
			openOnlineClass(3);
			break;
		case R.id.gameclass_online_slg:
			openOnlineClass(11);
			break;
		case R.id.gameclass_online_strategy:
			openOnlineClass(1);
			break;
		case R.id.gameclass_online_xx:
			openOnlineClass(15);
			break;
		case R.id.gameclass_online_xy:
			openOnlineClass(14);
			break;
		// Standalone ids run 0 to 14 with no gaps: leisure 0, role 1, action 2, adventure 3,
		// strategy 4, car 5, management 6, develop 7, shoot 8, fly 9, sports 10, cards 11, music
		// 12, fighting 13, others 14.
		case R.id.gameclass_single_action:
			openSingleClass(2);
			break;
		case R.id.gameclass_single_adventure:
			openSingleClass(3);
			break;
		case R.id.gameclass_single_car:
			openSingleClass(5);
			break;
		case R.id.gameclass_single_cards:
			openSingleClass(11);
			break;
		case R.id.gameclass_single_develop:
			openSingleClass(7);
			break;
		case R.id.gameclass_single_fighting:
			openSingleClass(13);
			break;
		case R.id.gameclass_single_fly:
			openSingleClass(9);
			break;
		case R.id.gameclass_single_leisure:
			openSingleClass(0);
			break;
		case R.id.gameclass_single_management:
			openSingleClass(6);
			break;
		case R.id.gameclass_single_music:
			openSingleClass(12);
			break;
		case R.id.gameclass_single_others:
			openSingleClass(14);
			break;
		case R.id.gameclass_single_role:
			openSingleClass(1);
			break;
		case R.id.gameclass_single_shoot:
			openSingleClass(8);
			break;
		case R.id.gameclass_single_sports:
			openSingleClass(10);
			break;
		case R.id.gameclass_single_strategy:
			openSingleClass(4);
			break;
		}
	}
	
	/**
	 * Starts the standalone category screen with the number under the singletype extra; the number
	 * is passed unchanged, with no range check.
	 */
	private void openSingleClass(int id) {
		Intent intent = new Intent(getActivity(), LorvaRiaGameSingleClassActivity.class);
		intent.putExtra("singletype", id);
		getActivity().startActivity(intent);
	}
	/**
	 * Works like openSingleClass but for the online category screen and the onlinetype extra. Both
	 * need the fragment to be attached, since getActivity supplies the context and starts the
	 * activity.
	 */
	private void openOnlineClass(int id) {
		Intent intent = new Intent(getActivity(), LorvaRiaGameOnlineClassActivity.class);
		intent.putExtra("onlinetype", id);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics timing for this page name; onPause ends it under the same name, so the
		// two strings must match.
		MobclickAgent.onPageStart("LorvaRiaGameListClassFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LorvaRiaGameListClassFragment"); 
	}

}
