/*
 * Drives the app's screens under Robolectric against AppServer. The screens covered are the home
 * list, a category, game and gift search, login, an H5 gift claim through its captcha, an apk
 * download with its install prompt, played games, My Games, H5 collections, the profile gender and
 * an article's video list. Accounts are made over HTTP through register and login, and signIn
 * writes the uid into the "phoneassist" preferences that the screens are expected to read. Every
 * wait goes through MainPageTest.idleUntil with a condition on the views. New account names get a
 * nanoTime suffix so a rerun against the same server records does not reuse a name.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.MainPageTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadButtonController;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.H5.BannerListFragment2;
import cn.lorvaria.phoneassist.H5.GiftListFragment2;
import cn.lorvaria.phoneassist.H5.adapter.BannerAdapter;
import cn.lorvaria.phoneassist.adapter.GiftListAdapter2;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.AppHisGameData;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.ItemListDataBase;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.fragment.SearchGiftFragment;
import cn.lorvaria.phoneassist.fragment2.GameClassDetailFragment;
import cn.lorvaria.phoneassist.gametools.StreamUtil;
import cn.lorvaria.phoneassist.newadapter.GameDownedAdapter;
import cn.lorvaria.phoneassist.newadapter.GameDowningAdapter;
import cn.lorvaria.phoneassist.usermanager.UserCenterPlaygamePage;
import cn.lorvaria.phoneassist.usermanager.UserInfoPage;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.geetest.sdk.GtDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler.State;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The start's screens talking to the stand-in for the app's servers (stubs/server): what they show
 * comes from its records, and what they post changes them.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInScreensTest {
	// the games of the home list's first page (the software is listed in its last section, on a later page)
	private static final String[] GAMES = { "星海传说", "剑影江湖", "三国霸业", "疾风跑酷", "方块消消乐" };
	/**
	 * Made fresh before every test; it holds the shortcut flag and, once signIn runs, the
	 * signed-in uid.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		app = DbTestSupport.freshContext();
		// The home page checks for its shortcut on a thread that posts 4 s later, into whichever test
		// runs then; here the check is marked done.
		app.getSharedPreferences("SETTING_FLAG_LORVARIA", Context.MODE_PRIVATE).edit().putString("CUT_FLAG", "phoneassist").commit();
	}

	/**
	 * Reads the whole response body as UTF-8.
	 */
	private static String get(String url) throws Exception {
		return new String(StreamUtil.readBytes(new URL(url).openStream()), StandardCharsets.UTF_8);
	}

	/** Titles of the games a game list (AppItemData rows) holds. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// A list not found yet, or one without an adapter, reads as empty, so idleUntil keeps
		// polling.
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof AppItemData) {
				titles.add(((AppItemData) item).getTitle());
			} else if (item instanceof ItemListDataBase && ((ItemListDataBase) item).getType() == 2) {
				titles.add(((ItemListDataBase) item).getData2().getTitle());
			}
		}
		return titles;
	}

	/**
	 * Depth-first search that returns the first view, root included, that is an instance of type,
	 * or null when there is none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The registration reply is ignored; logging in afterwards both proves the account exists and
	 * yields its uid. Name and password go into the URL unencoded, so they must be URL-safe.
	 */
	private int register(String name, String password) throws Exception {
		get("http://pass.appstore.example/api2/reg/?json=1&username=" + name + "&password=" + password + "&email=");
		return login(name, password);
	}

	/** Signs in from this machine (the app's login request). */
	private int login(String name, String password) throws Exception {
		// getJSONObject throws JSONException when the reply has no "info" object, so a failed
		// login throws here instead of returning a uid.
		return new JSONObject(get("http://pass.appstore.example/index.php?m=api4&a=login&type=3&username=" + name
				+ "&password=" + password)).getJSONObject("info").getInt("uid");
	}

	/**
	 * commit() writes synchronously, so the uid is in place before the next activity is built.
	 */
	private void signIn(int uid) {
		app.getSharedPreferences("phoneassist", 0).edit().putInt("uid", uid).commit();
	}

	@Test
	public void homeTabListsTheGamesTheServerHolds() throws Exception {
		MainPage_New main = Robolectric.buildActivity(MainPage_New.class).setup().get();
		// Waits until the home list has any rows; the first row must be 星海传说.
		idleUntil(() -> titles((ListView) main.findViewById(R.id.gamemain_grid_jptj)).size() > 0);
		List<String> shown = titles((ListView) main.findViewById(R.id.gamemain_grid_jptj));
		for (String game : GAMES) {
			assertTrue(game, shown.contains(game));
		}
		assertEquals("星海传说", shown.get(0));
	}

	@Test
	public void aCategoryShowsItsGamesOnly() throws Exception {
		// The category page holds several GameClassDetailFragment pages. The loop keeps the list
		// of the one whose "classid" argument is 571 once its view exists, and the one-element
		// array lets the lambda hand that list out.
		FragmentActivity page = Robolectric.buildActivity(LorvaRiaGameOnlineClassActivity.class).setup().get();
		ListView[] list = new ListView[1];
		idleUntil(() -> {
			for (Fragment f : page.getSupportFragmentManager().getFragments()) {
				if (f instanceof GameClassDetailFragment && f.getArguments().getInt("classid") == 571 && f.getView() != null) {
					list[0] = (ListView) f.getView().findViewById(R.id.lorvaria_ty_list_ty);
				}
			}
			return titles(list[0]).size() > 0;
		});
		assertEquals("[星海传说, 剑影江湖]", titles(list[0]).toString());
	}

	@Test
	public void searchFindsAGameByPartOfItsNameAndNothingForAnUnknownWord() throws Exception {
		SearchResultActivity found = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keyword", "消消").putExtra("pageType", 1)).setup().get();
		idleUntil(() -> titles((ListView) found.findViewById(R.id.lorvaria_ty_list_ty)).size() > 0);
		assertEquals("[方块消消乐]", titles((ListView) found.findViewById(R.id.lorvaria_ty_list_ty)).toString());

		SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keyword", "赛车").putExtra("pageType", 1)).setup().get();
		TextView empty = (TextView) none.findViewById(R.id.tv_search_none_result);
		// For an unknown word the no-result view must show and the game list stay empty.
		idleUntil(() -> empty.isShown());
		assertTrue(empty.isShown());
		assertEquals(0, titles((ListView) none.findViewById(R.id.lorvaria_ty_list_ty)).size());
	}

	@Test
	public void loginWithTheRegisteredPasswordSucceedsAndAWrongOneShowsTheError() throws Exception {
		// The modulo keeps the suffix to at most five digits, e.g. a nanoTime ending in 42017
		// gives player42017.
		String name = "player" + System.nanoTime() % 100000;
		int uid = register(name, "secret9");
		UserLoginPage wrong = Robolectric.buildActivity(UserLoginPage.class).setup().get();
		((EditText) wrong.findViewById(R.id.usermanage_username)).setText(name);
		((EditText) wrong.findViewById(R.id.usermanage_passwd)).setText("secret8");
		// A wrong password must show the error toast and leave the page open.
		wrong.findViewById(R.id.usermanage_btn_login).performClick();
		idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());

		UserLoginPage right = Robolectric.buildActivity(UserLoginPage.class).setup().get();
		((EditText) right.findViewById(R.id.usermanage_username)).setText(name);
		((EditText) right.findViewById(R.id.usermanage_passwd)).setText("secret9");
		right.findViewById(R.id.usermanage_btn_login).performClick();
		// The right password finishes the page, and the uid that register returned must be stored
		// as the signed-in user.
		idleUntil(right::isFinishing);
		assertTrue(right.isFinishing());
		assertEquals(uid, app.getSharedPreferences("phoneassist", 0).getInt("uid", -1));
	}

	/** Claims the first H5 gift through its captcha; returns the code the result dialog shows. */
	private String claimFirstGift(RecyclerView list) throws Exception {
		// Needs the row at position 0 to be bound already, which the caller's idleUntil ensures.
		GiftListAdapter2.GiftViewHolder holder = (GiftListAdapter2.GiftViewHolder) list.findViewHolderForAdapterPosition(0);
		holder.playButton.performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GtDialog);
		GtDialog captcha = (GtDialog) ShadowDialog.getLatestDialog();
		// The captcha dialog's layout: the text of its second child is copied into the first
		// EditText found, and then the first Button found is pressed.
		ViewGroup layout = (ViewGroup) ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0);
		find(layout, EditText.class).setText(((TextView) layout.getChildAt(1)).getText());
		find(layout, Button.class).performClick();
		// Waits until the newest dialog is the result dialog holding txt_code. The dialog is
		// dismissed before its code is read, which still works on a dismissed dialog's views.
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_code) != null);
		Dialog result = ShadowDialog.getLatestDialog();
		result.dismiss();
		return ((TextView) result.findViewById(R.id.txt_code)).getText().toString();
	}

	@Test
	public void aClaimedGiftCodeShowsInMyCardsAndASecondClaimGivesNoOther() throws Exception {
		int uid = register("gifter" + System.nanoTime() % 100000, "secret9");
		app.getSharedPreferences("phoneassist", 0).edit().putInt("uid", uid).putInt("bindPhone", 1).commit();
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its RecyclerView can be searched for
		// on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GiftListFragment2()).commitNow();
		RecyclerView list = find(host.getWindow().getDecorView(), RecyclerView.class);
		idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
		assertEquals("糖果连连看", ((GiftListAdapter2.GiftViewHolder) list.findViewHolderForAdapterPosition(0)).nameText.getText().toString());

		String code = claimFirstGift(list);
		assertTrue(code, code.startsWith("TG"));
		// A second claim must return the same code rather than a new one, and My Cards must then
		// list exactly that one code.
		assertEquals(code, claimFirstGift(list));

		MyCardPage cards = Robolectric.buildActivity(MyCardPage.class).setup().get();
		ListView box = (ListView) cards.findViewById(R.id.mycard_gift_list_view);
		idleUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < box.getAdapter().getCount(); i++) {
			// Only AppGiftNoData rows carry card numbers; rows of any other type are skipped.
			if (box.getAdapter().getItem(i) instanceof AppGiftNoData) {
				numbers.add(((AppGiftNoData) box.getAdapter().getItem(i)).getCardNo());
			}
		}
		assertEquals("[" + code + "]", numbers.toString());
	}

	@Test
	public void aGamesApkDownloadsToTheEndAndItsInstallIsAsked() throws Exception {
		// Points every static download directory (detail page, manager, both adapters, button
		// controller) at one folder under the app's files dir, so they all agree on where the apk
		// lands.
		File dir = new File(app.getFilesDir(), "gamed");
		dir.mkdirs();
		String path = dir.getPath() + "/";
		LorvaRiaAppDetailActivity.downloadDir = path;
		DownloadManagerActivity.downloadDir = path;
		GameDowningAdapter.downPath = path;
		GameDownedAdapter.downPath = path;
		DownloadButtonController.downloadDir = path;
		// The game record for aid 104, fetched from the app API, is passed to the detail page as
		// "data".
		AppItemData game = new Gson().fromJson(get("http://zhushouapi.appstore.example/index.php?m=android&a=view&aid=104"),
				AppItemData.class);
		Activity detail = Robolectric.buildActivity(LorvaRiaAppDetailActivity.class, new Intent().putExtra("data", game)).setup().get();
		detail.findViewById(R.id.bigdown).performClick();
		DownloadInfo[] info = new DownloadInfo[1];
		// 504 is the download id this game is expected to be stored under. peekNextStartedActivity
		// leaves the install intent queued for getNextStartedActivity below.
		idleUntil(() -> (info[0] = DownloadService.getDownloadManager(detail).getDownloadInfoByid(504)) != null
				&& info[0].getState() == State.SUCCESS && shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(State.SUCCESS, info[0].getState());

		Intent install = shadowOf(detail).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Parses the file the install intent points at as an archive, which proves a real apk was
		// written with package cn.lorvaria.demo.runner and versionCode 15.
		PackageInfo apk = app.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0);
		assertEquals("cn.lorvaria.demo.runner", apk.packageName);
		assertEquals(15, apk.versionCode);
	}

	@Test
	public void aGiftSearchListsTheGiftsOfTheWordOrTheNoResultView() throws Exception {
		SearchResultActivity found = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keyword", "三国").putExtra("pageType", 10)).setup().get();
		// The gift results live in a SearchGiftFragment; get() throws if the activity holds none.
		View page = found.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SearchGiftFragment).findFirst().get().getView();
		ListView list = (ListView) page.findViewById(R.id.search_result_gift_listview);
		idleUntil(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		assertEquals(303, ((AppGiftNoData) list.getItemAtPosition(0)).getAid());

		((EditText) found.findViewById(R.id.search_result_content_et)).setText("赛车");
		found.findViewById(R.id.search_result_sure_btn).performClick();
		idleUntil(() -> page.findViewById(R.id.tv_search_none_result).isShown());
		assertTrue(page.findViewById(R.id.tv_search_none_result).isShown());
		assertEquals(0, list.getCount());
	}

	private static List<String> played(UserCenterPlaygamePage page) {
		ListView list = (ListView) page.findViewById(R.id.listview_playgame);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is cast to AppHisGameData, so a row of any other type throws
			// ClassCastException.
			names.add(((AppHisGameData) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void thePlayedGamesShowLastPlayedFirstWithTheirHoursAndTitles() throws Exception {
		// 1001 is an account the server records already hold, with three played games.
		signIn(1001);
		UserCenterPlaygamePage page = Robolectric.buildActivity(UserCenterPlaygamePage.class).setup().get();
		// The second type name starts as placeholder text and is filled in separately, so waiting
		// on rows alone could read it too early.
		idleUntil(() -> played(page).size() > 0 && !text(page, R.id.tv_playgame_typename2).equals(app.getString(R.string.placeholder_text)));
		assertEquals("[三国霸业, 星海传说, 疾风跑酷]", played(page).toString());
		assertEquals("3", text(page, R.id.tv_playgame_sumtype));
		assertEquals("10", text(page, R.id.tv_playgame_sumtime));
		assertEquals("资深玩家", text(page, R.id.tv_playgame_typename));
		assertEquals("游戏达人", text(page, R.id.tv_playgame_typename2));
	}

	@Test
	public void aGameAddedToMyGamesShowsAmongThePlayedOnes() throws Exception {
		signIn(register("adder" + System.nanoTime() % 100000, "secret9"));
		// Installs a package through the MyGameAddPageTest helper, selects row 0, and presses the
		// static submitButton. The new account's played list must then show only that game, with a
		// total time of 0.
		MyGameAddPageTest.installGame(app, "com.example.chess", "象棋大师");
		MyGameAddPage add = Robolectric.buildActivity(MyGameAddPage.class).setup().get();
		ListView games = (ListView) add.findViewById(R.id.listview_mygame_add);
		idleUntil(() -> games.getAdapter() != null);
		games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
		MyGameAddPage.submitButton.performClick();
		idleUntil(add::isFinishing);

		UserCenterPlaygamePage page = Robolectric.buildActivity(UserCenterPlaygamePage.class).setup().get();
		idleUntil(() -> played(page).size() > 0);
		assertEquals("[象棋大师]", played(page).toString());
		assertEquals("0", text(page, R.id.tv_playgame_sumtime));
	}

	@Test
	public void theH5PageOfMyCollectionsListsTheSignedInUsersGames() throws Exception {
		signIn(login("demo", "demo123"));
		MyCollectPage page = Robolectric.buildActivity(MyCollectPage.class).setup().get();
		page.findViewById(R.id.tv_mycollect_H5).performClick();
		RecyclerView[] list = new RecyclerView[1];
		idleUntil(() -> {
			for (Fragment f : page.getSupportFragmentManager().getFragments()) {
				if (f instanceof BannerListFragment2 && f.getView() != null) {
					list[0] = (RecyclerView) f.getView().findViewById(R.id.recyclerview);
				}
			}
			// Waits until position 1 is bound, so at least two rows exist. The loop below then
			// reads a holder for every position the adapter counts.
			return list[0] != null && list[0].findViewHolderForAdapterPosition(1) != null;
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list[0].getAdapter().getItemCount(); i++) {
			names.add(((BannerAdapter.BannerHolder) list[0].findViewHolderForAdapterPosition(i)).nameText.getText().toString());
		}
		assertEquals("[飞刀大师, 糖果连连看]", names.toString());
	}

	@Test
	public void aChangedGenderIsShownOnReopeningTheProfile() throws Exception {
		signIn(register("profile" + System.nanoTime() % 100000, "secret9"));
		UserInfoPage page = Robolectric.buildActivity(UserInfoPage.class).setup().get();
		// A new account starts with the unset gender 保密. Item 1 of the choice dialog sets it, and
		// a reopened page must read back 女.
		idleUntil(() -> text(page, R.id.tv_userinfo_sexinfo).equals("保密"));
		page.findViewById(R.id.rl_userinfo_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idleUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()));

		UserInfoPage again = Robolectric.buildActivity(UserInfoPage.class).setup().get();
		idleUntil(() -> text(again, R.id.tv_userinfo_sexinfo).equals("女"));
		assertEquals("女", text(again, R.id.tv_userinfo_sexinfo));
	}

	@Test
	public void theFullScreenButtonOfAnArticleWithVideosListsThemAll() throws Exception {
		LocalNetwork.freshCommentStore();
		NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)
				.putExtra("aid", "1006").putExtra("title", "星海传说实机演示").putExtra("litpic", "")).setup().get();
		View fullScreen = article.findViewById(R.id.fullscreen_btn);
		// The button becomes visible only once the article has loaded, so it is polled before the
		// click.
		idleUntil(() -> fullScreen.getVisibility() == View.VISIBLE);
		fullScreen.performClick();
		Intent open = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(VidoListActivity.class.getName(), open.getComponent().getClassName());
		ListView episodes = (ListView) Robolectric.buildActivity(VidoListActivity.class, open).setup().get().findViewById(R.id.list);
		assertEquals(3, episodes.getCount());
		// Three episodes are expected; the third item is the URL of part 3 of article 1006.
		assertEquals("http://m.appstore.example/video/1006-3.mp4", episodes.getItemAtPosition(2));
	}
}
