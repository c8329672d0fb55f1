/*
 * Covers the gift tab's game list, a game's gift page, and the trial task's coin claim from that
 * page's button, under Robolectric. setUp clears static state in four classes, installs one
 * LocalNetwork queue as both MainApplication queues, and answers the detail and first gift page of
 * did 5. The claim tests set their state first: login writes the uid and storeTrial writes the
 * task records. Only then do they call open(), whose GiftListPage waits until the details are
 * shown, so the button text read afterwards reflects that state.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.fragment2.GiftTabFragment;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.lidroid.xutils.DbUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A game's gifts, opened from the gift tab, and the coins of the game's trial task claimed from its
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvaRiaGameForGiftListPageTest {
	private static final String GAME = "com.example.xxl";
	/**
	 * Lenient JSON with single quotes. The page shows Typename and the size (as 25.5M). The task's
	 * taskid 901, bonus 20 and playtime 2 are what storeTrial repeats and what the claim toast
	 * reports as 20 coins.
	 */
	private static final String DETAIL = "{data:'1',token:'t88',aid:'88',versions:'1.2',verioncode:'3',Typename:'休闲益智',"
			+ "size:'25.5',zq:'',wlink:'http://marketapi.appstore.example/xxl.apk',packageName:'" + GAME + "',"
			+ "task:{taskid:901,bonus:20,playtime:2}}";
	/**
	 * One gift with next false, so the gift list count is 1.
	 */
	private static final String GIFTS = "{next:false,data:[{aid:31,shorttitle:'新手礼包',icon:null,proportion:40,"
			+ "beginline:'2020-05-01',endline:'2020-06-01',status:0,dname:'消消乐',reward:'金币'}]}";

	private LocalNetwork net;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Each test has a new application: the stores kept process-wide are dropped.
		for (Class<?> c : new Class<?>[] { TaskDownloadDao.class, TaskStatusStore.class, UsageStatsHelper.class,
				DownloadService.class }) {
			// Only static, non-final reference fields are set to null: a final field would refuse
			// the write, and a primitive one cannot hold null.
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		context = RuntimeEnvironment.getApplication();
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		// Images share the queue, so icon requests are recorded too and, having no answer, get
		// 404.
		MainApplication.imageQueue = net.queue;
		// Both keys include did=5, and the gift key includes page=1, so only this game's first
		// gift page is answered.
		net.answer("a=getKaDowns&did=5", DETAIL);
		net.answer("a=lists&did=5&page=1&kstate=4", GIFTS);
	}

	private GiftListPage open() throws Exception {
		GameForGiftData game = new GameForGiftData();
		game.setDid(5);
		game.setTitle("消消乐");
		// did 5 ties the page to the answers added in setUp.
		game.setGiftNumber(1);
		Intent intent = new Intent(context, LorvaRiaGameForGiftListPage.class);
		intent.putExtra("gameForGiftData", game);
		return new GiftListPage(Robolectric.buildActivity(LorvaRiaGameForGiftListPage.class, intent).setup().get());
	}

	/** The page once the game's details have arrived. */
	private static final class GiftListPage {
		final LorvaRiaGameForGiftListPage activity;
		final Button button;

		GiftListPage(LorvaRiaGameForGiftListPage activity) throws Exception {
			this.activity = activity;
			button = (Button) activity.findViewById(R.id.game_gift_download_btn);
			View detail = activity.findViewById(R.id.game_gift_detail_layout);
			// If the layout never becomes visible, idleUntil gives up after its limit and the
			// constructor returns anyway, leaving the failure to later assertions.
			LocalNetwork.idleUntil(() -> detail.getVisibility() == View.VISIBLE);
		}
	}

	/** The game's trial task as this device keeps it: state 5 is a trial being played. */
	private void storeTrial(int state, long playedMs, boolean openReported) throws Exception {
		// 88 and 901 repeat DETAIL's aid and taskid, and the last 2 repeats its playtime. The
		// played time decides whether the trial counts as done: 3 minutes is enough, 1 minute is
		// not.
		DbUtils.create(context, ContentDB.DNNAME).save(new TaskDownloadInfo(88, 901, "", state, GAME, "消消乐", playedMs, 2));
		// The last value is 1 when the opening is already reported and 0 otherwise; with 0, a
		// setMytask post comes before the claim.
		TaskStatusStore.getInstance(context).save(new TaskStatusRecord(901, GAME, 0, 1, openReported ? 1 : 0));
	}

	private void login(int uid) {
		// The page reads the uid from the phoneassist preferences; -1 is used below as logged out.
		context.getSharedPreferences("phoneassist", 0).edit().putInt("uid", uid).commit();
	}

	private boolean asked(String part) {
		return net.urls.stream().anyMatch(u -> u.contains(part));
	}

	/** Shows the gift tab in the host and lays it out; returns the tab's list of games. */
	private static ListView giftTabGames(AppCompatActivity host) {
		GiftTabFragment tab = new GiftTabFragment();
		// commitNow so the tab's view exists when the window is measured.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// The pager makes its pages when it is laid out.
		View screen = host.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		return (ListView) tab.getView().findViewById(R.id.listview_novaciate_card);
	}

	@Test
	public void theGiftTabOpensAGamesGifts() throws Exception {
		// One game with dd 1, which the row shows as its gift count "1".
		net.answer("a=listsV1&page=1&kstate=4",
				"{next:false,data:[{icon:'http://img1.appstore.example/xxl.png',dd:1,dname:'消消乐',did:5}]}");
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ListView games = giftTabGames(host);
		// The adapter is set only once the answer is delivered, so a null adapter means the list
		// is still waiting.
		LocalNetwork.idleUntil(() -> games.getAdapter() != null);
		View row = games.getAdapter().getView(0, null, new FrameLayout(host));
		assertEquals("消消乐", ((TextView) row.findViewById(R.id.noviciate_card_item_name_tv)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.noviciate_card_item_gift_number_tv)).getText().toString());
		row.findViewById(R.id.noviciate_card_item_btn).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(LorvaRiaGameForGiftListPage.class.getName(), open.getComponent().getClassName());

		// Built through GiftListPage so the details have arrived before the fields are read.
		LorvaRiaGameForGiftListPage page = new GiftListPage(
				Robolectric.buildActivity(LorvaRiaGameForGiftListPage.class, open).setup().get()).activity;
		ListView gifts = (ListView) page.findViewById(R.id.game_gift_list_view);
		LocalNetwork.idleUntil(() -> gifts.getAdapter() != null);
		assertEquals("消消乐", ((TextView) page.findViewById(R.id.game_gift_name_tv)).getText().toString());
		assertEquals("休闲益智", ((TextView) page.findViewById(R.id.game_gift_type_tv)).getText().toString());
		assertEquals("25.5M", ((TextView) page.findViewById(R.id.game_gift_size_tv)).getText().toString());
		assertEquals("1", ((TextView) page.findViewById(R.id.gift_list_header_number_tv)).getText().toString());
		assertEquals(1, gifts.getCount());
		// The game is neither installed nor downloaded: its task gets a record and the button downloads.
		assertEquals("下载", ((Button) page.findViewById(R.id.game_gift_download_btn)).getText().toString());
		assertEquals(0, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(901).getState());
	}

	@Test
	public void aGiftTabPageThatFailsIsToldAndAskedForAgain() throws Exception {
		// next:true makes a scroll ask for page 2, which has no answer and so fails with 404.
		net.answer("a=listsV1&page=1&kstate=4", "{next:true,data:[{icon:null,dd:1,dname:'消消乐',did:5}]}");
		ListView games = giftTabGames(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
		LocalNetwork.idleUntil(() -> games.getAdapter() != null);
		// Laying the list out tall keeps its single row fully on screen when the idle scroll state
		// is sent.
		games.layout(0, 0, 480, 2000);

		// Page 2 is not answered: the request fails, and the next scroll asks for page 2 again.
		shadowOf(games).getOnScrollListener().onScrollStateChanged(games, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		LocalNetwork.idleUntil(() -> ShadowToast.showedToast("获取数据失败"));
		assertTrue(ShadowToast.showedToast("获取数据失败"));
		shadowOf(games).getOnScrollListener().onScrollStateChanged(games, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Three listsV1 requests means page 1, the failed page 2 and its retry; the next line
		// counts those as two page 2 requests.
		LocalNetwork.idleUntil(() -> net.urls.stream().filter(u -> u.contains("a=listsV1&page=")).count() == 3);
		assertEquals(2, net.urls.stream().filter(u -> u.contains("a=listsV1&page=2&")).count());
	}

	@Test
	public void aGiftTabPageRefusedAfterTheScreenIsLeftIsDropped() throws Exception {
		net.answer("a=listsV1&page=1&kstate=4", "{next:true,data:[{icon:null,dd:1,dname:'消消乐',did:5}]}");
		// Page 2 is answered with errcode -1, a refusal rather than a network error.
		net.answer("a=listsV1&page=2&kstate=4", "{errcode:'-1',next:false,data:[]}");
		ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
		ListView games = giftTabGames(screen.get());
		LocalNetwork.idleUntil(() -> games.getAdapter() != null);
		games.layout(0, 0, 480, 2000);
		boolean[] answered = new boolean[1];
		// Volley calls finished listeners after the answer has been delivered on the main looper,
		// so once the flag is set, the destroyed screen has handled the refusal without throwing.
		net.queue.addRequestFinishedListener(request -> answered[0] = true);
		shadowOf(games).getOnScrollListener().onScrollStateChanged(games, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Destroyed after the scroll has sent page 2's request, and before the main looper is
		// idled to deliver its answer.
		screen.pause().stop().destroy();
		LocalNetwork.idleUntil(() -> answered[0]);
		assertTrue(answered[0]);
	}

	@Test
	public void aPlayedTrialClaimsItsCoinsOnce() throws Exception {
		login(7);
		// Logged in, 3 minutes played of the 2 required, and the opening reported, so the button
		// offers the claim as 领取.
		storeTrial(5, 3 * 60 * 1000, true);
		net.answer("a=setGold", "{data:true}");
		GiftListPage page = open();
		assertEquals("领取", page.button.getText().toString());

		page.button.performClick();
		// 打开 appears once the claim answer has been handled; the request URL carries mac= and
		// taskid=901.
		LocalNetwork.idleUntil(() -> "打开".contentEquals(page.button.getText()));
		assertTrue(asked("m=task&a=setGold&mac="));
		assertTrue(asked("&taskid=901&taskkey="));
		assertEquals("任务完成，获取20金币", ShadowToast.getTextOfLatestToast());
		// State 6 marks the task finished, and a cn.lorvaria.LOGIN broadcast is sent with
		// moneyrefresh set to true.
		assertEquals(6, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(901).getState());
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "cn.lorvaria.LOGIN".equals(i.getAction())).findFirst().get();
		assertTrue(refresh.getBooleanExtra("moneyrefresh", false));

		// Claimed: the button now opens the game; once the game is gone, its records go too.
		page.button.performClick();
		// GAME is not installed under Robolectric, so opening it fails: the page shows a toast,
		// resets the button to 下载 and removes the package's records from both stores.
		assertEquals("游戏已卸载，请重新下载！", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", page.button.getText().toString());
		assertNull(TaskDownloadDao.getInstance(context).getTaskDownloadInfo(GAME));
		assertNull(TaskStatusStore.getInstance(context).getByAppkey(GAME));
	}

	@Test
	public void aClaimTheServerRefusesEndsTheTaskWithItsReason() throws Exception {
		login(7);
		storeTrial(5, 3 * 60 * 1000, true);
		// errcode -13 is shown in the page's own wording, not the errmsg, and ends the task at
		// state 6 just as a success does.
		net.answer("a=setGold", "{data:false,errcode:-13,errmsg:'已参加'}");
		GiftListPage page = open();
		page.button.performClick();
		LocalNetwork.idleUntil(() -> "对不起，您已经参加过该任务 ！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("打开", page.button.getText().toString());
		assertEquals(6, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(901).getState());
	}

	@Test
	public void aClaimRefusedForAnExpiredLoginKeepsTheTrialToClaimAgain() throws Exception {
		login(7);
		storeTrial(5, 3 * 60 * 1000, false);
		// setMytask answers the report of the opening; setGold refuses with errcode -2, the
		// expired-login case.
		net.answer("a=setMytask", "{data:true}");
		net.answer("a=setGold", "{data:false,errcode:-2}");
		GiftListPage page = open();
		// The opening not yet on record: it is posted, then the coins are claimed.
		claimRefusedForAnExpiredLogin(page);

		// The opening on record: the page claims the coins itself.
		TaskStatusStore.getInstance(context).markOpened(901);
		// Clears the first round's toast so the helper's wait sees only the new one.
		ShadowToast.reset();
		claimRefusedForAnExpiredLogin(page);
	}

	private void claimRefusedForAnExpiredLogin(GiftListPage page) throws Exception {
		page.button.performClick();
		// After the expired-login toast the button still offers 领取 and the state stays 5, so the
		// claim can be tried again.
		LocalNetwork.idleUntil(() -> "登录过期，请退出后重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("领取", page.button.getText().toString());
		assertEquals(5, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(901).getState());
	}

	@Test
	public void noClaimIsSentBeforeTheTrialTimeOrWithoutALogin() throws Exception {
		// uid -1 counts as logged out, so the click opens UserLoginPage instead of sending a
		// claim.
		login(-1);
		storeTrial(5, 3 * 60 * 1000, true);
		GiftListPage page = open();
		page.button.performClick();
		Intent next = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(UserLoginPage.class.getName(), next.getComponent().getClassName());

		// One minute played of the two the task asks for.
		DbUtils.create(context, ContentDB.DNNAME).update(new TaskDownloadInfo(88, 901, "", 5, GAME, "消消乐", 60 * 1000, 2),
				com.lidroid.xutils.db.sqlite.WhereBuilder.b("taskid", "=", 901), "time");
		login(7);
		GiftListPage shortTrial = open();
		assertEquals("继续体验", shortTrial.button.getText().toString());
		shortTrial.button.performClick();
		assertEquals("继续体验", shortTrial.button.getText().toString());
		// No setGold request was made at any point in the test, neither while logged out nor with
		// the short trial.
		assertFalse(asked("a=setGold"));
	}
}
