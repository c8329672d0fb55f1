/*
 * Main screen with four tabs in a ViewPager, a user avatar and a search button. onCreate builds
 * the fragments and per-tab click listeners; each page change is handed to a TabSwitchRunnable on
 * a new thread. onResume shows the remote avatar for a stored uid or the default face otherwise.
 * onDestroy clears the static pager and avatar fields only when they belong to this instance.
 */
package cn.lorvaria.phoneassist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.FragmentTabAdapter;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.fragment.InstalledAppFragment;
import cn.lorvaria.phoneassist.fragment2.GameClassFragment;
import cn.lorvaria.phoneassist.fragment2.TopMainFragment;
import cn.lorvaria.phoneassist.fragment2.GameMainFragment;
import cn.lorvaria.phoneassist.gametools.UiHandler;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class GameMainPage extends FragmentActivity implements OnPageChangeListener {

	public static ViewPager pager;
	UiHandler uiHandler;
	private List<Fragment> fragments;
	int selectedIndex;
	TextView tabHomeText, tabRankText, tabCategoryText, tabMineText;
	private SharedPreferences prefs;
	/**
	 * Static so other classes can reach the avatar; it is reset in onDestroy.
	 */
	public static ImageView avatarImage;
	int tabWidth;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);

		uiHandler = new UiHandler(Looper.getMainLooper());

		prefs = getSharedPreferences("phoneassist", Context.MODE_PRIVATE);

		tabHomeText = (TextView) findViewById(R.id.tabOneTextInMainPage);
		tabRankText = (TextView) findViewById(R.id.tabTwoTextInMainPage);
		tabCategoryText = (TextView) findViewById(R.id.tabThreeTextInMainPage);
		tabMineText = (TextView) findViewById(R.id.tabFourTextInMainPage);
		pager = (ViewPager) findViewById(R.id.main_page_pager);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A quarter of the screen width in pixels, one slot per tab; e.g. a 1080 px wide screen
		// gives 270.
		tabWidth = dm.widthPixels / 4;
		fragments = new ArrayList<Fragment>();
		Fragment categoryFragment = new GameClassFragment();
		Fragment rankFragment = new TopMainFragment();
		Fragment indexFragment = new GameMainFragment();
		Fragment mineFragment = new InstalledAppFragment();
		// Pager positions follow the add order and the tabs: 0 index, 1 rank, 2 category, 3 mine.
		fragments.add(indexFragment);
		fragments.add(rankFragment);
		fragments.add(categoryFragment);
		fragments.add(mineFragment);

		pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(),
				(ArrayList<Fragment>) fragments));
		pager.setCurrentItem(0);
		// The home tab is styled by hand because the page listener is attached only after
		// setCurrentItem(0), so onPageSelected does not run for the first page.
		tabHomeText.setTextColor(0xff3981dd);
		tabHomeText.setBackgroundResource(R.drawable.index_tab);
		pager.setOnPageChangeListener(this);

		tabHomeText.setOnClickListener(new HomeTabClickListener(this));
		tabRankText.setOnClickListener(new RankTabClickListener(this));
		tabCategoryText.setOnClickListener(new CategoryTabClickListener(this));
		tabMineText.setOnClickListener(new MineTabClickListener(this));

		avatarImage = (ImageView) findViewById(R.id.avatarImageInGameMainPage);
		avatarImage.setOnClickListener(new AvatarClickListener(this));

		ImageView searchImage = (ImageView) findViewById(R.id.searchImageInActionbar);
		searchImage.setOnClickListener(new SearchClickListener(this));

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(final int index) {
		// Leaves the work to TabSwitchRunnable on a fresh thread for each selection, so this
		// callback returns at once.
		new Thread(new TabSwitchRunnable(this, index)).start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.currentPageName = "GameMainPage";
		// A uid of -1 means no logged-in user; otherwise the face URL for that uid is loaded into
		// the static avatar view.
		if (-1 != prefs.getInt("uid", -1)) {
			ImageViewLoader.loadUserFace(avatarImage, NetAddress.getUserInfoFace(prefs.getInt("uid", -1)));
		} else {
			Bitmap bp = BitmapFactory.decodeResource(avatarImage.getResources(),
					R.drawable.user_face);
			avatarImage.setImageBitmap(bp);
		}
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears only static references that belong to this instance, so a newer GameMainPage
		// keeps its own pager and avatar.
		if (pager != null && pager.getContext() == this) {
			pager = null;
		}
		if (avatarImage != null && avatarImage.getContext() == this) {
			avatarImage = null;
		}
	}

}
