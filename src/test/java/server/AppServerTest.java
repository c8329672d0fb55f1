/*
 * Runs the app's own request code against AppServer, a local server started before each test. URLs
 * come from NetAddress, DataTypeMap and Connect, bytes come through HttpUtils, and replies go
 * through the app's parsers: NetAddress's *Data methods, or Gson into BaseData. The tests walk
 * whole flows, several of which check that a second try is refused or answered differently.
 * Accounts, phone numbers and comments carry System.nanoTime so that none meets a record made
 * before.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.common.AppCommentListData;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.BaseData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.ItemListDataBase;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.CardNumberDecoder;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.SignUtil;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.gametools.StreamUtil;
import cn.lorvaria.phoneassist.gametools.VersionInfo;
import cn.lorvaria.phoneassist.network.DataCallback;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server answering the app's own requests (URLs built by NetAddress, DataTypeMap and
 * Connect, fetched with the app's HttpUtils) in the shapes the app's parsers read.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

	private Context context;

	@Before
	public void setUp() {
		// Called before every test; the context is the Robolectric application that HttpUtils and
		// the package manager are given.
		AppServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	private String get(String url) throws Exception {
		// Reads the whole reply and decodes it as UTF-8.
		return new String(StreamUtil.readBytes(HttpUtils.openStream(url, context)), StandardCharsets.UTF_8);
	}

	/** Keeps what a parser hands on. */
	static class Result implements DataCallback {
		Object data;

		@Override
		public void backcall(Object data) {
			this.data = data;
		}

		/**
		 * Keeps nothing, so a failed parse leaves data null and the caller then fails on it.
		 */
		@Override
		public void errorBackcall(Object data) {
		}
	}

	@SuppressWarnings("unchecked")
	private List<AppListItemData> games(String url) throws Exception {
		Result result = new Result();
		NetAddress.getListData(result, new JSONObject(get(url)), context);
		// getListData hands back an Object[] whose first element is the game list.
		return (List<AppListItemData>) ((Object[]) result.data)[0];
	}

	private static String titles(List<AppListItemData> games) {
		// Each name is followed by a comma: two games give "A,B," and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (AppListItemData g : games) {
			sb.append(g.getName()).append(',');
		}
		return sb.toString();
	}

	/** A new account (api2/reg) logged in through the app's login URL: its uid. */
	private int newUser(String name) throws Exception {
		assertEquals(1, new JSONObject(get("http://pass.appstore.example/api2/reg/?json=1&username=" + name
				+ "&password=secret1&email=" + name + "@example.com")).getInt("status"));
		Object[] login = NetAddress.getUserLoginData(new JSONObject(get(NetAddress.getUserLogin(new String[][] {
				{ "username", name }, { "password", "secret1" } }))));
		// login[1] is the uid as a string; element 0 of the same array is the status, as the login
		// test shows.
		return Integer.parseInt((String) login[1]);
	}

	@Test
	public void homePageListsTheGamesInSections() throws Exception {
		// The home reply parses straight into BaseData: item 0 is a section heading read through
		// getData1, and items of type 2 are games read through getData2.
		BaseData home = new Gson().fromJson(get(NetAddress.getBestListUrl(new String[][] { { "page", "1" }, { "pagesize", "80" } })),
				BaseData.class);
		List<ItemListDataBase> items = home.getData();
		assertEquals("精品推荐", items.get(0).getData1().getTitle());
		assertEquals(2, items.get(1).getType());
		assertEquals("星海传说", items.get(1).getData2().getTitle());
		assertEquals("cn.lorvaria.demo.starsea", items.get(1).getData2().getAppkey());
		int games = 0;
		for (ItemListDataBase item : items) {
			games += item.getType() == 2 ? 1 : 0;
		}
		// There are at least seven games, counted by type 2, and isNext is false for this page of
		// size 80.
		assertTrue(games >= 7);
		assertFalse(home.isNext());
	}

	@Test
	public void listsChooseByCategoryChannelNameAndPage() throws Exception {
		// Category 571 with a page size of 8 gives exactly two games, in this order, each with
		// classid 571.
		List<AppListItemData> rpg = games(NetAddress.getListGame(new String[][] { { "type", "571" }, { "page", "1" }, { "pagesize", "8" } }));
		assertEquals("星海传说,剑影江湖,", titles(rpg));
		assertEquals(571, rpg.get(0).getClassId());
		assertEquals("系统工具", games(NetAddress.getListGame(new String[][] { { "channel", "soft" } })).get(0).getTypename());
		// Keywords are passed already percent-encoded as UTF-8 bytes; with an empty channel this
		// one still finds a single game, and the next finds none, which titles turns into "".
		assertEquals("疾风跑酷,", titles(games(NetAddress.getListGame(new String[][] { { "channel", "" }, { "keyword", "%E8%B7%91%E9%85%B7" } }))));
		assertEquals("", titles(games(NetAddress.getListGame(new String[][] { { "keyword", "%E4%B8%8D%E5%AD%98%E5%9C%A8" } }))));
		// By downloads, two a page: the second page holds the third and fourth.
		assertEquals("疾风跑酷,剑影江湖,", titles(games(NetAddress.getListGame(new String[][] { { "channel", "youxi" },
				{ "order", "down" }, { "page", "2" }, { "pagesize", "2" } }))));
	}

	@Test
	public void apkOfAGameIsReadByThePackageManagerAsItsRecord() throws Exception {
		List<AppListItemData> found = games(NetAddress.getListGame(new String[][] { { "keyword", "%E6%B6%88%E6%B6%88%E4%B9%90" } }));
		// The first hit's aid fetches its detail, whose wlink and icon fields are URLs that
		// HttpUtils then fetches too.
		JSONObject detail = new JSONObject(get(NetAddress.getAppdetail(new String[][] { { "aid", "" + found.get(0).getId() } })));
		File apk = new File(context.getCacheDir(), "blocks.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(StreamUtil.readBytes(HttpUtils.openStream(detail.getString("wlink"), context)));
		}
		// getPackageArchiveInfo with flags 0 reads the package name and version from the saved
		// file, so the download has to be a real package.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		assertEquals("cn.lorvaria.demo.blocks", info.packageName);
		assertEquals(40, info.versionCode);
		assertEquals("4.0.0", info.versionName);
		byte[] icon = StreamUtil.readBytes(HttpUtils.openStream(detail.getString("icon"), context));
		// Every PNG file starts with 0x89 followed by "PNG", so this checks that the icon is a PNG
		// image.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, java.util.Arrays.copyOf(icon, 4));
	}

	@Test
	public void loginAcceptsTheRegisteredPasswordOnly() throws Exception {
		// 1001 is the demo account's uid (see getUserInfo("1001") below), so a new account has to
		// get a higher one.
		assertTrue(newUser("login_" + System.nanoTime()) > 1001);
		Object[] wrong = NetAddress.getUserLoginData(new JSONObject(get(NetAddress.getUserLogin(new String[][] {
				{ "username", "demo" }, { "password", "nope" } }))));
		// A wrong password gives status 0 at [0] and the message at [2]; the right one gives 1 at
		// [0].
		assertEquals(0, wrong[0]);
		assertEquals("密码错误", wrong[2]);
		assertEquals(1, NetAddress.getUserLoginData(new JSONObject(get(NetAddress.getUserLogin(new String[][] {
				{ "username", "demo" }, { "password", "demo123" } }))))[0]);
	}

	/** Codes come by text (read from the stand-in's outbox) and count once. */
	@Test
	public void aTextedCodeRegistersAPhoneAccountAndBindsAnotherPhone() throws Exception {
		// For a non-negative nanoTime, the sum lies between 10000000 and 99999999, so the number
		// is 139 followed by eight digits.
		String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
		assertTrue(new JSONObject(get(NetAddress.getCodeRegiset(new String[][] { { "mobile", mobile } }))).getBoolean("result"));
		// The outbox endpoint returns the code texted to that number.
		String code = new JSONObject(get("http://pass.appstore.example/outbox?mobile=" + mobile)).getString("code");
		String reg = DataTypeMap.NetHeadURL.PASS_URL + "&mobile=" + mobile + "&password=secret1&code=";
		// Six copies of a digit other than the code's first digit: a code starting with 9 gets
		// 111111 and any other gets 999999, so the guess never matches and [2] is -3.
		Object[] wrong = NetAddress.getUserRegistData(new JSONObject(get(reg + "000000".replace('0', code.charAt(0) == '9' ? '1' : '9'))));
		assertEquals(-3, wrong[2]);
		assertEquals(1, NetAddress.getUserRegistData(new JSONObject(get(reg + code)))[0]);
		Object[] login = NetAddress.getUserLoginData(new JSONObject(get(NetAddress.getUserLogin(new String[][] {
				{ "username", mobile }, { "password", "secret1" } }))));
		assertEquals(1, login[0]);

		// The last eight digits stay the same under prefix 137, so the number differs from mobile
		// but is still new for each run.
		String other = "137" + mobile.substring(3);
		get(NetAddress.getCodeRegiset(new String[][] { { "mobile", other } }));
		String bind = DataTypeMap.NetHeadURL.BindPhone + "&uid=" + login[1] + "&token=&mobile=" + other + "&code="
				+ new JSONObject(get("http://pass.appstore.example/outbox?mobile=" + other)).getString("code");
		// The first bind with the texted code succeeds; the same URL again gives errcode -3, since
		// the code counts once.
		assertTrue(new JSONObject(get(bind)).optBoolean("result"));
		assertEquals("-3", new JSONObject(get(bind)).getString("errcode"));
	}

	/** Claims through the H5 box's captcha URL (Base64 number) and then through the signed card URL. */
	@Test
	public void aGiftCodeIsClaimedOncePerUserAndShowsInTheCardBox() throws Exception {
		int uid = newUser("gift_" + System.nanoTime());
		long time = System.currentTimeMillis() / 1000;
		// The map holds every parameter the URL sends except sign itself, so createSign signs
		// exactly what is sent.
		Map<String, String> map = new HashMap<String, String>();
		map.put("geetest_challenge", "c1");
		map.put("signid", SignUtils.getSignId());
		map.put("geetest_validate", "v1");
		map.put("geetest_seccode", "s1");
		map.put("aid", "303");
		map.put("uid", "" + uid);
		map.put("timestamp", "" + time);
		map.put("version", VersionInfo.getVersionName(context));
		JSONObject first = new JSONObject(get(Connect.getNewYzUrl(new String[][] { { "version", VersionInfo.getVersionName(context) },
				{ "geetest_seccode", "s1" }, { "geetest_validate", "v1" }, { "geetest_challenge", "c1" }, { "timestamp", time + "" },
				{ "uid", uid + "" }, { "signid", SignUtils.getSignId() }, { "aid", "303" }, { "sign", SignUtil.createSign("", map) } })));
		// stater 1 marks a first claim; the number comes encoded, and CardNumberDecoder turns it
		// into the card number.
		assertEquals("1", first.getString("stater"));
		String number = new CardNumberDecoder().decode(first.getString("number"));

		// Linghao() already carries its own sign and ends ready for more parameters; claiming aid
		// 303 again gives stater 2 and the same number.
		JSONObject again = new JSONObject(get(DataTypeMap.NetHeadURL.Linghao() + "aid=303&uid=" + uid));
		assertEquals("2", again.getString("stater"));
		assertEquals(number, again.getString("number"));

		// The card box then holds just that one card, under the gift's title.
		Object[] box = NetAddress.getMyCardData(new JSONObject(get(NetAddress.getMyCard(new String[][] { { "uid", "" + uid }, { "page", "1" } }))));
		@SuppressWarnings("unchecked")
		List<AppGiftNoData> cards = (List<AppGiftNoData>) box[0];
		assertEquals(1, cards.size());
		assertEquals(number, cards.get(0).getCardNo());
		assertEquals("三国霸业新服礼包", cards.get(0).getTitle());
	}

	@Test
	public void signedRequestsWithAWrongSignAreRefused() throws Exception {
		// Replacing the sign's hex digits with 0 gives stater -6. A changed gamedogkey gives -2 at
		// [1], while the unchanged user info URL returns the demo user.
		String linghao = DataTypeMap.NetHeadURL.Linghao().replaceAll("sign=[0-9a-f]+", "sign=0") + "aid=301&uid=1001";
		assertEquals("-6", new JSONObject(get(linghao)).getString("stater"));
		Object[] info = NetAddress.getUserInfoData(new JSONObject(get(NetAddress.getUserInfo("1001").replaceAll("gamedogkey=\\w+", "gamedogkey=x"))));
		assertEquals(-2, info[1]);
		assertEquals("demo", ((cn.lorvaria.phoneassist.common.UserInfo) NetAddress.getUserInfoData(
				new JSONObject(get(NetAddress.getUserInfo("1001"))))[0]).getUsername());
	}

	@Test
	public void aPostedCommentShowsFirstInTheGamesList() throws Exception {
		Result posted = new Result();
		String msg = "第" + System.nanoTime() + "条：好玩";
		assertTrue(NetAddress.setCommentData(new String[][] { { "aid", "105" }, { "msg", msg }, { "score", "4" } }, posted, context));
		List<AppCommentListData> list = NetAddress.getCommentList(new JSONObject(get(NetAddress.getComment(new String[][] { { "aid", "105" } }))));
		// The newest comment comes first, so the message just posted is at index 0, with its score
		// of 4 as the star count.
		assertEquals(msg, list.get(0).getComment());
		assertEquals(4, list.get(0).getStarNum());
	}

	/** Daily sign-in ties the device to the user; the task's bonus is paid once, after its game was opened. */
	@Test
	public void signInAndTasksPayCreditsOnce() throws Exception {
		int uid = newUser("task_" + System.nanoTime());
		// The device is named by mac and imei; imei includes the uid, so each run's device is new.
		String imei = "imei" + uid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("mac", "02:00:00:00:00:00");
		map.put("imei", imei);
		map.put("timestamp", "1700000000");
		map.put("uid", "" + uid);
		map.put("signid", SignUtils.getSignId());
		map.put("version", "3.3.1");
		map.put("umengchannel", ImageLoadUtils.readMetaData(MainApplication.instance, "UMENG_CHANNEL"));
		String[][] signParams = { { "mac", "02:00:00:00:00:00" }, { "timestamp", "1700000000" }, { "uid", "" + uid },
				{ "imei", imei }, { "signid", SignUtils.getSignId() }, { "version", "3.3.1" }, { "sign", SignUtil.createSign("ssss", map) } };
		// Sign-in counts once: status 1 the first time and 0 on a repeat, after which the device
		// holds 1 credit.
		assertEquals(1, new JSONObject(get(NetAddress.getTasksign(signParams))).getInt("status"));
		assertEquals(0, new JSONObject(get(NetAddress.getTasksign(signParams))).getInt("status"));
		String[][] device = { { "mac", "02:00:00:00:00:00" }, { "imei", imei } };
		assertEquals(1, NetAddress.getMyGoldData(get(NetAddress.getMyGold(device)))[0]);

		String[][] task = { { "mac", "02:00:00:00:00:00" }, { "imei", imei }, { "taskid", "12" }, { "taskkey", "" } };
		assertEquals(1, NetAddress.getMyTaskData(get(NetAddress.getMyTask(task)))[0]);
		// Asking for the bonus before the task's game is marked opened (status 2 via setMytask)
		// gives -6.
		assertEquals(-6, NetAddress.setGoldData(get(NetAddress.setGold(task)))[1]);
		get(NetAddress.setMytask(new String[][] { { "mac", "02:00:00:00:00:00" }, { "imei", imei }, { "taskid", "12" }, { "status", "2" } }));
		// The bonus is paid once: a second claim gives -13, and the balance is 11, which is the
		// sign-in's 1 plus the task's 10.
		assertEquals(true, NetAddress.setGoldData(get(NetAddress.setGold(task)))[0]);
		assertEquals(-13, NetAddress.setGoldData(get(NetAddress.setGold(task)))[1]);
		assertEquals(11, NetAddress.getMyGoldData(get(NetAddress.getMyGold(device)))[0]);
		// A device that never signed in gives -2 at [1].
		assertEquals(-2, NetAddress.getMyGoldData(get(NetAddress.getMyGold(new String[][] { { "mac", "x" }, { "imei", "unknown" } })))[1]);
	}
}
