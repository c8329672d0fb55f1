/*
 * Shows the game category screen: 15 single-player and 6 online category labels, each using this
 * fragment as its click listener. The inflated view is cached in gameClass, so loadview runs only
 * once and later onCreateView calls return the same view. onClick maps the tapped view's id to an
 * index within its own group and passes it to intentSingleClassActivity or
 * intentOnlineClassActivity. These start the matching activity with the index as an int extra.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LorvaRiaGameOnlineClassActivity;
import cn.lorvaria.phoneassist.LorvaRiaGameSingleClassActivity;
import cn.lorvaria.phoneassist.R;

/**
 * 
 * 游戏分类，里面包含：单机游戏和联网游戏分类列表。
 * 
 */
public class LorvaRiaGameListClassFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root view inflated once and kept across onCreateView calls, so the label fields below stay
	 * bound to it.
	 */
	private View gameClass;
	/**
	 * Labels for the single-player categories; their click indexes run from 0 to 14 in the order
	 * onClick lists them.
	 */
	private TextView mGameclass_single_leisure;
	private TextView mGameclass_single_role;
	private TextView mGameclass_single_action;
	private TextView mGameclass_single_adventure;
	private TextView mGameclass_single_strategy;
	private TextView mGameclass_single_car;
	private TextView mGameclass_single_management;
	private TextView mGameclass_single_develop;
	private TextView mGameclass_single_shoot;
	private TextView mGameclass_single_fly;
	private TextView mGameclass_single_sports;
	private TextView mGameclass_single_cards;
	private TextView mGameclass_single_music;
	private TextView mGameclass_single_fighting;
	private TextView mGameclass_single_others;
	/**
	 * Labels for the online categories; their indexes run from 0 to 5 in their own order, not the
	 * single-player one.
	 */
	private TextView mGameclass_online_strategy;
	private TextView mGameclass_online_leisure;
	private TextView mGameclass_online_role;
	private TextView mGameclass_online_simulation;
	private TextView mGameclass_online_develop;
	private TextView mGameclass_online_instant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and listener wiring happen only on the first call; later calls reuse the same
		// view and listeners.
		if(gameClass==null){
			gameClass = inflater.inflate(R.layout.lorvaria_fragment_game_class, null);
			loadview();
		}
		 // A view can have only one parent, so the cached view is detached from any earlier
		 // container before it is returned.
		 ViewGroup parent = (ViewGroup) gameClass.getParent();
		  if (parent != null)
			  parent.removeView(gameClass);
		return gameClass;
	}

	private void loadview() {
		// Every id looked up here must exist in the layout, because each result gets a listener
		// below without a null check.
		mGameclass_single_leisure = (TextView) gameClass.findViewById(R.id.gameclass_single_leisure);//休闲
		mGameclass_single_role = (TextView) gameClass.findViewById(R.id.gameclass_single_role);//角色
		mGameclass_single_action = (TextView) gameClass.findViewById(R.id.gameclass_single_action);//动作
		mGameclass_single_adventure = (TextView) gameClass.findViewById(R.id.gameclass_single_adventure);//冒险
		mGameclass_single_strategy = (TextView) gameClass.findViewById(R.id.gameclass_single_strategy);//策略
		mGameclass_single_car = (TextView) gameClass.findViewById(R.id.gameclass_single_car);//赛车
		mGameclass_single_management = (TextView) gameClass.findViewById(R.id.gameclass_single_management);//经营
		mGameclass_single_develop = (TextView) gameClass.findViewById(R.id.gameclass_single_develop);//开发养成
		mGameclass_single_shoot = (TextView) gameClass.findViewById(R.id.gameclass_single_shoot);//射击
		mGameclass_single_fly = (TextView) gameClass.findViewById(R.id.gameclass_single_fly);//飞行
		mGameclass_single_sports = (TextView) gameClass.findViewById(R.id.gameclass_single_sports);//体育
		mGameclass_single_cards = (TextView) gameClass.findViewById(R.id.gameclass_single_cards);//棋牌
		mGameclass_single_music = (TextView) gameClass.findViewById(R.id.gameclass_single_music);//音乐
		mGameclass_single_fighting = (TextView) gameClass.findViewById(R.id.gameclass_single_fighting);//格斗
		mGameclass_single_others = (TextView) gameClass.findViewById(R.id.gameclass_single_others);//其他
		mGameclass_online_strategy = (TextView) gameClass.findViewById(R.id.gameclass_online_strategy);//策略
		mGameclass_online_leisure = (TextView) gameClass.findViewById(R.id.gameclass_online_leisure);//休闲
		mGameclass_online_role = (TextView) gameClass.findViewById(R.id.gameclass_online_role);//角色
		mGameclass_online_simulation = (TextView) gameClass.findViewById(R.id.gameclass_online_simulation);//模拟
		mGameclass_online_develop = (TextView) gameClass.findViewById(R.id.gameclass_online_develop);//开发
		mGameclass_online_instant = (TextView) gameClass.findViewById(R.id.gameclass_online_instant);//即时策略
		
		// All 21 labels share this fragment as their listener, so onClick tells them apart by view
		// id.
		mGameclass_single_leisure.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_role.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_action.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_adventure.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_strategy.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_car.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_management.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_develop.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_shoot.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_fly.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_sports.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_cards.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_music.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_fighting.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_single_others.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_online_strategy.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_online_leisure.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_online_role.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_online_simulation.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_online_develop.setOnClickListener(LorvaRiaGameListClassFragment.this);
		mGameclass_online_instant.setOnClickListener(LorvaRiaGameListClassFragment.this);
	}
	
	/**
	 * gameClass is not cleared here, so the next onCreateView reuses the same view.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// An id not listed below matches no case, and the click does nothing.
		switch (v.getId()) {
			
			// Single-player indexes 0 to 14 follow the order of these cases; for example, tapping
			// the racing label sends 5.
			case R.id.gameclass_single_leisure://单机游戏中的休闲
				intentSingleClassActivity(0);
				break;
			case R.id.gameclass_single_role://单机游戏中的角色
				intentSingleClassActivity(1);
				break;
			case R.id.gameclass_single_action://单机游戏中的动作
				intentSingleClassActivity(2);
				break;
			case R.id.gameclass_single_adventure://单机游戏中的冒险
				intentSingleClassActivity(3);
				break;
			case R.id.gameclass_single_strategy://单机游戏中的策略
				intentSingleClassActivity(4);
				break;
			case R.id.gameclass_single_car://单机游戏中的赛车
				intentSingleClassActivity(5);
				break;
			case R.id.gameclass_single_management://单机游戏中的经营
				intentSingleClassActivity(6);
				break;
			case R.id.gameclass_single_develop://单机游戏中的开发
				intentSingleClassActivity(7);
				break;
			case R.id.gameclass_single_shoot://单机游戏中的射击
				intentSingleClassActivity(8);
				break;
			case R.id.gameclass_single_fly://单机游戏中的飞行
				intentSingleClassActivity(9);
				break;
			case R.id.gameclass_single_sports://单机游戏中的体育
				intentSingleClassActivity(10);
				break;
			case R.id.gameclass_single_cards://单机游戏中的棋牌
				intentSingleClassActivity(11);
				break;
			case R.id.gameclass_single_music://单机游戏中的音乐
				intentSingleClassActivity(12);
				break;
			case R.id.gameclass_single_fighting://单机游戏中的格斗
				intentSingleClassActivity(13);
				break;
			case R.id.gameclass_single_others://单机游戏中的其他
				intentSingleClassActivity(14);
				break;
			
			// Online indexes start again at 0 and follow their own order: strategy is 0 here but 4
			// among single-player games, so one category can carry different numbers in the two
			// groups.
			case R.id.gameclass_online_strategy://联网游戏中的策略
				intentOnlineClassActivity(0);
				break;
			case R.id.gameclass_online_leisure://联网游戏中的休闲
				intentOnlineClassActivity(1);
				break;
			case R.id.gameclass_online_role://联网游戏中的角色
				intentOnlineClassActivity(2);
				break;
			case R.id.gameclass_online_simulation://联网游戏中的模拟
				intentOnlineClassActivity(3);
				break;
			case R.id.gameclass_online_develop://联网游戏中的开发
				intentOnlineClassActivity(4);
				break;
			case R.id.gameclass_online_instant://联网游戏中的即时
				intentOnlineClassActivity(5);
				break;
		}
	}

	/**
	 * 单机分类跳转
	 * @param singletype
	 */
	private void intentSingleClassActivity(int singletype){
		// The index goes under the "singletype" key; getActivity() must be non-null, which holds
		// while the fragment is attached.
		Intent singleintent = new Intent(getActivity(), LorvaRiaGameSingleClassActivity.class);
		singleintent.putExtra("singletype", singletype);
		getActivity().startActivity(singleintent);
	}
	/**
	 * 联网分类跳转
	 * @param singletype
	 */
	private void intentOnlineClassActivity(int singletype){
		// setClass sets the same target a two-argument constructor would; the index goes under the
		// "onlinetype" key, not "singletype".
		Intent singleintent = new Intent();
		singleintent.setClass(getActivity(), LorvaRiaGameOnlineClassActivity.class);
		singleintent.putExtra("onlinetype", singletype);
		getActivity().startActivity(singleintent);
	}
}
