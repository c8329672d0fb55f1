/*
 * Shows one game's detail screen. It reads the game from the launching Intent's extras and builds
 * pages for details and comments, plus a zq page when the "zq" extra is set and not "false". The
 * pages are shown in a ViewPager with matching tabs; tab clicks move the pager, and onPageSelected
 * recolors the tabs using currentTab, the previous index. Several views and the game data are held
 * in static fields that onResume rebinds to this instance and onDestroy clears only when they
 * still point here.
 */
package cn.lorvaria.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.database.FavoriteStore;
import cn.lorvaria.phoneassist.fragment2.AppCommentFragment;
import cn.lorvaria.phoneassist.fragment2.AppDetailFragment;
import cn.lorvaria.phoneassist.fragment2.AppDetailFragment2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaFragmentPagerAdapter;
import cn.lorvaria.phoneassist.net.DownloadStartCallbackTemplate;
import cn.lorvaria.phoneassist.net.DownloadStarter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏点击进入的详情页面
 *
 */
public class MainAppDetail extends FragmentActivity implements OnPageChangeListener {

	private List<Fragment> fragments;
	/**
	 * Static, shared by every instance; onResume points it at this activity's pager and onDestroy
	 * clears it only when it still does.
	 */
	public static ViewPager pager;
	private TextView detailTab, commentTab, zqTab, titleText;
	private ImageView backButton, shareButton;
	/**
	 * Same handling as pager: rebound in onResume and cleared in onDestroy only when it still
	 * refers to this instance's view.
	 */
	static ImageView topIcon;
	/**
	 * Index of the last page handled by onPageSelected; it starts at 0, matching the detail tab
	 * highlighted in onCreate.
	 */
	private int currentTab;
	/**
	 * Width of one tab in pixels: screen width divided by 2 without zq or by 3 with it. For
	 * example, 1080 px with zq gives 360.
	 */
	private int tabOffset;
	private int appId;
	private AppDetailFragment2 detailFragment;
	private AppCommentFragment commentFragment;
	private Bundle extras;
	private String fragmentName;
	/**
	 * Static value set by tab clicks.
	 */
	public static int selectedTab = 0;
	public static String appName;
	/**
	 * Static menu icon from the popup, rebound and cleared like topIcon.
	 */
	static ImageView popupIcon;
	TaskHandler handler;
	PopupWindow popupWindow;
	private View popupView;
    ImageView favoriteIcon;
    FavoriteStore favoriteManager;
    private DownloadNoticeReceiver downloadReceiver;
    /**
     * Static game record built from the extras in each onCreate, so the most recently created
     * detail screen overwrites it.
     */
    public static AppListItemData appData;
    private String classId;

    // Data
    String appTitle, token, packageName, imageUrl;
    int downloadId, grade;
    private String appType;
    private float appSize;
    /**
     * Raw "zq" extra: null or "false" means two pages and a hidden zq tab; any other value means
     * three pages.
     */
    String zqFlag;
    private AppDetailFragment zqFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_main_page);
		
		popupView = View.inflate(this.getApplicationContext(),	R.layout.download_list_popup_window, null);
		popupWindow = new PopupWindow(
										popupView,
										LayoutParams.WRAP_CONTENT, 
										LayoutParams.WRAP_CONTENT, 
										false
								);
		//生成一个背景,点击身边才会消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		//设置点击窗口外边窗口消失  
		popupWindow.setOutsideTouchable(true);
		
		//设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		handler = new TaskHandler(Looper.getMainLooper());
		
		// 从上一个页面接收数据
		extras = getIntent().getExtras();
		// Requires the Intent to carry extras; Bundle getters return 0, 0f or false for missing
		// numbers and booleans, and null for missing strings.
		appId = extras.getInt("id");
		downloadId = extras.getInt("did");
		appTitle = extras.getString("name");
		fragmentName = extras.getString("fragment");
		appName = appTitle;
		imageUrl = extras.getString("imageUrl");
		grade = extras.getInt("grade");
		token = extras.getString("token");
		packageName = extras.getString("packageName");
		appType = extras.getString("type");
		appSize = extras.getFloat("size");
		zqFlag = extras.getString("zq");
		// For example, classId 7 becomes "7"; a missing extra becomes "0".
		classId = extras.getInt("classId") + "";
		
        appData = new AppListItemData();
        appData.setId(extras.getInt("id"));
        appData.setName(extras.getString("name"));
        appData.setImageUrl(extras.getString("imageUrl"));
        appData.setSize(extras.getFloat("size"));
        appData.setToken(extras.getString("token"));
        appData.setVersion(extras.getString("version"));
        appData.setPackageName(extras.getString("packageName"));
        appData.setVerionCode(extras.getInt("verionCode"));
        appData.setZT(extras.getBoolean("zt"));
        appData.setKA(extras.getBoolean("ka"));
        appData.setTypename(extras.getString("typename"));

		favoriteManager = FavoriteStore.getInstance(this);
		
		backButton = (ImageView) findViewById(R.id.back_button);
		shareButton = (ImageView) findViewById(R.id.share_button);
		titleText = (TextView) findViewById(R.id.top_bar_title);
		pager = (ViewPager) findViewById(R.id.view_pager);
		detailTab = (TextView) findViewById(R.id.app_detail_tab);
		commentTab = (TextView) findViewById(R.id.app_comment_tab);
		zqTab = (TextView) findViewById(R.id.app_zq_tab);
		
		if (zqFlag == null || zqFlag.equals("false")) {
			zqTab.setVisibility(View.GONE);
		} else {
			zqTab.setVisibility(View.VISIBLE);
		}
	
		topIcon = (ImageView) findViewById(R.id.app_link_icon);
		popupIcon = (ImageView) popupView.findViewById(R.id.menu_icon);
	
		titleText.setText(appTitle);
		
		/*
		 * 设置滑块的宽度
		 * */
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		int screenWidth = dpMetrics.widthPixels;
		if (zqFlag == null || zqFlag.equals("false")) {
			// Each tab takes an equal share of the screen width.
			tabOffset = screenWidth / 2;
		} else {
			tabOffset = screenWidth / 3;
		}
		
		fragments = new ArrayList<Fragment>();
		detailFragment = new AppDetailFragment2();
		// MainAppDetail's share button opens its own menu, so the detail page's url is not kept.
		detailFragment.setDownloadListener(url -> { });
		// Values are stored boxed as Serializable; the zq page later receives this same Bundle
		// instance.
		final Bundle detailArgs = new Bundle();
		detailArgs.putSerializable("did", downloadId);//下載id
		detailArgs.putSerializable("id", appId);
		detailArgs.putSerializable("icon", imageUrl);
		detailArgs.putSerializable("name", appTitle);
		detailArgs.putSerializable("grade", grade);
		detailArgs.putSerializable("type", appType);
		detailArgs.putSerializable("size", appSize);
		detailArgs.putSerializable("zq", zqFlag);
		detailArgs.putSerializable("classId", classId);
		detailArgs.putSerializable("token", token);
		detailArgs.putSerializable("packagename", packageName);

		detailArgs.putSerializable("version", appData.getVersion());
		detailArgs.putSerializable("verionCode", appData.getVersionCode());
		detailArgs.putSerializable("zt", appData.getZT());
		detailArgs.putSerializable("ka", appData.getKA());
		// The detail and zq pages read the game as an AppItemData under "data".
		AppItemData item = new AppItemData();
		item.setId(appId);
		item.setDid(downloadId);
		item.setTitle(appTitle);
		item.setIcon(imageUrl);
		item.setTypename(appData.getTypename());
		item.setSize(appSize);
		item.setZq(zqFlag);
		item.setClassid(classId);
		item.setToken(token);
		item.setAppkey(packageName);
		item.setVersions(appData.getVersion());
		item.setVersioncode(appData.getVersionCode());
		detailArgs.putSerializable("data", item);

		// The "fragment" key ends up as "AppComment", "AppZq" or the literal string "null" when
		// the extra is missing or has any other value.
		if (fragmentName != null && fragmentName.equals("AppComment")) {
			detailArgs.putSerializable("fragment", "AppComment");
		} else if (fragmentName != null && fragmentName.equals("AppZq")) {
			detailArgs.putSerializable("fragment", "AppZq");
		}  else {
			detailArgs.putSerializable("fragment", "null");
		}
		// The comment page receives only the game id and name.
		commentFragment = new AppCommentFragment();
		Bundle commentArgs = new Bundle();
		commentArgs.putSerializable("id", appId);
		commentArgs.putSerializable("name", appTitle);
		detailFragment.setArguments(detailArgs);
		commentFragment.setArguments(commentArgs);
		fragments.add(detailFragment);
		fragments.add(commentFragment);
		// The zq page is added third, so the page indexes are 0 for details, 1 for comments and 2
		// for zq; this matches the zq tab's setCurrentItem(2).
		if (zqFlag != null && !zqFlag.equals("false")) {
			zqFragment = new AppDetailFragment();
			zqFragment.setArguments(detailArgs);
			fragments.add(zqFragment);
		}
		// The cast holds because fragments was created as an ArrayList.
		pager.setAdapter(new LorvaRiaFragmentPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) fragments));
		pager.setOnPageChangeListener(this);
		
		//设置选中的按钮字体颜色
		detailTab.setTextColor(0xff3981dd);
		
		detailTab.setBackgroundResource(R.drawable.current_cursor);
		
		detailTab.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
        				// Moves to page 0 and recolors the tabs; when the page actually changes,
        				// onPageSelected runs as well and applies the same colors.
        				selectedTab = 0;
        				pager.setCurrentItem(0);
        				detailTab.setBackgroundResource(R.drawable.current_cursor);
        				detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
        				commentTab.setBackgroundColor(Color.WHITE);
						commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						zqTab.setBackgroundColor(Color.WHITE);
						zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
        				Animation animation = new TranslateAnimation(tabOffset, 0, 0, 0);
        				animation.setFillAfter(true);
        				animation.setDuration(0);
                    }
                }
		);
		
		zqTab.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
        				selectedTab = 1;
        				// Page 2 exists only with zq, and the zq tab is visible only then, so this
        				// click is reachable only on the three-page layout.
        				pager.setCurrentItem(2);
        				zqTab.setBackgroundResource(R.drawable.current_cursor);
        				zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
        				detailTab.setBackgroundColor(Color.WHITE);
        				detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
        				commentTab.setBackgroundColor(Color.WHITE);
        				commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
        				Animation animation = new TranslateAnimation(2 * tabOffset, 0, 0, 0);
        				animation.setFillAfter(true);
        				animation.setDuration(0);
                    }
                }
		);
			
		commentTab.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
						selectedTab = 1;
						// Moves to the comment page and highlights its tab while the other two
						// tabs return to white with the unselected color.
						pager.setCurrentItem(1);
						commentTab.setBackgroundResource(R.drawable.current_cursor);
						commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
						detailTab.setBackgroundColor(Color.WHITE);
						detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
        				zqTab.setBackgroundColor(Color.WHITE);
        				zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						Animation animation = new TranslateAnimation(
								tabOffset, 0, 0, 0);
						animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
						animation.setDuration(0);
                    }
                }
		);
		
		backButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
		                finish();
                    }
                }
		);

		// Opens the popup menu under the share button, shifted by fixed pixel offsets.
		shareButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
		                popupWindow.showAsDropDown(v, -51, -18);
                    }
                }
		);		
		popupWindow.setOnDismissListener(
                new OnDismissListener() {

                    @Override
                    public void onDismiss () {
                        // Returns the activity window to full opacity whenever the popup closes.
                        Window window = getWindow();
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.alpha = 1;
                        window.setAttributes(attributes); 
                    }
                }
        );

		//popupWindow:返回我的下载
        popupView.findViewById(R.id.download_list_button).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(MainAppDetail.this, DownloadManagerActivity.class));
                        popupWindow.dismiss();
                    }
                }
        );

		//收藏 & 取消收藏
        favoriteIcon = (ImageView) popupView.findViewById(R.id.favorite_icon);
        // Any record for this id marks the game as a favorite; the icon is chosen once, when the
        // screen is created.
        if (FavoriteStore.getInstance(this.getApplicationContext()).queryById(detailArgs.getInt("id")).size() != 0) {
        	favoriteIcon.setBackgroundResource(R.drawable.menu_favorite_done);
        } else {
        	favoriteIcon.setBackgroundResource(R.drawable.menu_favorite);
        }
		// A local copy is captured so the click saves this screen's game even if another detail
		// screen has since replaced the static appData.
		final AppListItemData pageData = appData;
		popupView.findViewById(R.id.favorite_button).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                    	// The game read from the extras is stored as the favorite record.
                    	FavoriteStore.getInstance(MainAppDetail.this).saveFavorite(pageData);
                        popupWindow.dismiss();
                    }
                }
        );

        popupView.findViewById(R.id.close_popup_button).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        // Closing from the menu finishes the whole screen, then dismisses the
                        // popup.
                        finish();
                        popupWindow.dismiss();
                    }
                }
        );

		// Inner receiver registered here for "mainapp_download_notice"; onDestroy unregisters it,
		// and the two calls must stay paired.
		downloadReceiver = new DownloadNoticeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("mainapp_download_notice");
		intentFilter.addAction("mainapp_download_notice");
		registerReceiver(downloadReceiver, intentFilter);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	
	@Override
	public void onPageSelected(int index) {
		// Picks the two-tab or three-tab layout from zqFlag. For the new index, it resets the
		// other tabs to white with the unselected color, depending on currentTab, and highlights
		// the selected tab. For example, with zq, moving from 1 to 2 resets detail and comment and
		// highlights zq.
		Animation animation = null;
		if (zqFlag == null || zqFlag.equals("false")) {
			// 无ZQ的
			switch (index) {
				case 0:
					if (1 == currentTab) {
						animation = new TranslateAnimation(tabOffset, 0, 0, 0);
						commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						commentTab.setBackgroundColor(Color.WHITE);
					}
					detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
					detailTab.setBackgroundResource(R.drawable.current_cursor);
					break;
				case 1:
					if (currentTab == 0) {
						animation = new TranslateAnimation(0, tabOffset, 0, 0);
						detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						detailTab.setBackgroundColor(Color.WHITE);
					}
					commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
					commentTab.setBackgroundResource(R.drawable.current_cursor);
					break;
			}
		} else {
			// 有ZQ的状况
			switch (index) {
				case 0:
					if (1 == currentTab) {
						animation = new TranslateAnimation(tabOffset, 0, 0, 0);
						commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						commentTab.setBackgroundColor(Color.WHITE);
						zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						zqTab.setBackgroundColor(Color.WHITE);
					} else if (2 == currentTab) {
						animation = new TranslateAnimation(0, 0, tabOffset, 0);
						commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						commentTab.setBackgroundColor(Color.WHITE);
						zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						zqTab.setBackgroundColor(Color.WHITE);
					}
					detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
					detailTab.setBackgroundResource(R.drawable.current_cursor);
					break;
				case 1:
					if (currentTab == 0) {
						animation = new TranslateAnimation(0, tabOffset, 0, 0);
						detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						detailTab.setBackgroundColor(Color.WHITE);
						zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						zqTab.setBackgroundColor(Color.WHITE);
					} else if (2 == currentTab) {
						animation = new TranslateAnimation(0, 0, tabOffset, 0);
						detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						detailTab.setBackgroundColor(Color.WHITE);
						zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						zqTab.setBackgroundColor(Color.WHITE);
					}
					commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
					commentTab.setBackgroundResource(R.drawable.current_cursor);
					break;
				case 2:
					if (currentTab == 0) {
						animation = new TranslateAnimation(0, 0, tabOffset, 0);
						detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						detailTab.setBackgroundColor(Color.WHITE);
						commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						commentTab.setBackgroundColor(Color.WHITE);
					} else if (1 == currentTab) {
						animation = new TranslateAnimation(0, tabOffset, 0, 0);
						detailTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						detailTab.setBackgroundColor(Color.WHITE);
						commentTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_unselected));
						commentTab.setBackgroundColor(Color.WHITE);
					}
					zqTab.setTextColor(MainAppDetail.this.getResources().getColor(R.color.app_detail_tab_font_selected));
					zqTab.setBackgroundResource(R.drawable.current_cursor);
					break;
			}
		}
		// Updated only after recoloring, because the switch needs the previous index.
		currentTab = index;
		animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(300);
	}
	
	// 接收下载通知的广播
	public class DownloadNoticeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
		// Each static is cleared only when it still equals this instance's view, so references
		// already rebound by a newer detail screen survive.
		if (pager == findViewById(R.id.view_pager)) {
			pager = null;
		}
		if (topIcon == findViewById(R.id.app_link_icon)) {
			topIcon = null;
		}
		if (popupIcon == popupView.findViewById(R.id.menu_icon)) {
			popupIcon = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebinding on resume points the statics back at this screen when the user returns from
		// another detail screen.
		pager = (ViewPager) findViewById(R.id.view_pager);
		topIcon = (ImageView) findViewById(R.id.app_link_icon);
		popupIcon = (ImageView) popupView.findViewById(R.id.menu_icon);
		new DownloadStarter();
		// Registers a download-start callback with DownloadStarter for this activity each time it
		// resumes.
		DownloadStarter.registerCallback(this, new DownloadStartCallbackTemplate() {

			@Override
			public void download() {
			}

		});

	}
}
