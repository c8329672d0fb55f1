/*
 * Feeds hand-written JSON replies to NetAddress's static parsers and checks the objects they
 * produce. Callback parsers deliver through Result, which records whatever reached backcall or
 * errorBackcall; the other parsers return lists or Object arrays directly. The cases cover empty
 * strings read as zero, items lacking required fields being dropped, server error codes passed on,
 * and bad replies becoming null or empty results. The JSON uses single quotes, which org.json's
 * tokenizer accepts.
 */
package cn.lorvaria.phoneassist.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.lorvaria.phoneassist.network.DataCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** NetAddress's parsers on server replies written here: the data the pages get, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class NetAddressTest {

	/** Keeps what the parser hands to the page. */
	static class Result implements DataCallback {
		Object data;
		Object error;
		/**
		 * Set only by errorBackcall, so an error with a null payload can be told apart from no
		 * call at all.
		 */
		boolean failed;

		@Override
		public void backcall(Object data) {
			this.data = data;
		}

		@Override
		public void errorBackcall(Object data) {
			this.error = data;
			failed = true;
		}
	}

	/**
	 * One complete game item reused by several tests. Its rank is empty and its versioncode is
	 * padded with spaces to exercise number parsing. Other tests edit it with replace, which works
	 * because it has a single closing brace.
	 */
	private static final String GAME = "{'id':7,'title':'Game','token':'t7','icon':'i.png','versions':'1.2',"
			+ "'classid':3,'appkey':'com.example.game','typename':'RPG','remark':'r','zq':'z','did':70,"
			+ "'rank':'','versioncode':' 12 ','size':35.5,'zt':true,'ka':false}";

	@Test
	public void gameListKeepsGoodItemsWithEmptyNumbersAsZero() throws Exception {
		// The second game lacks its token, so only the first one is listed.
		JSONObject json = new JSONObject("{'next':true,'data':[" + GAME + ",{'id':8,'title':'Broken'}]}");
		Result result = new Result();
		NetAddress.getListData(result, json, RuntimeEnvironment.getApplication());

		// objs[0] is the parsed list and objs[1] the reply's next flag.
		Object[] objs = (Object[]) result.data;
		List<AppListItemData> list = (List<AppListItemData>) objs[0];
		assertEquals(true, objs[1]);
		assertEquals(1, list.size());
		AppListItemData game = list.get(0);
		assertEquals(7, game.getId());
		assertEquals("com.example.game", game.getPackageName());
		// The empty rank string comes back as grade 0, and the padded ' 12 ' version code as 12.
		assertEquals(0, game.getGrade());
		assertEquals(12, game.getVersionCode());
		assertEquals(35.5f, game.getSize(), 0f);
		assertEquals(70, game.getDid());
		assertTrue(game.isZt());
	}

	@Test
	public void searchResultsFillAppItemsWithTheirTask() throws Exception {
		// Gives rank a real value and an unpadded version code, and swaps the closing brace for a
		// download link, an image array and a nested task object.
		String item = GAME.replace("'rank':''", "'rank':4").replace("' 12 '", "12")
				.replace("}", ",'wlink':'http://dl.example/g.apk','imgurls':['a.jpg','b.jpg'],"
						+ "'task':{'taskid':55,'bonus':20,'playtime':3}}");
		Result result = new Result();
		NetAddress.getSearchKeyWordsData(result, new JSONObject("{'data':[" + item + "]}"));

		AppItemData app = ((List<AppItemData>) result.data).get(0);
		assertEquals("Game", app.getTitle());
		// The numeric classid 3 is kept as the string "3".
		assertEquals("3", app.getClassid());
		assertEquals(4, app.getRank());
		assertEquals("http://dl.example/g.apk", app.getWlink());
		assertEquals("b.jpg", app.getImgurls()[1]);
		assertEquals(55, app.getTask().getTaskid());
		assertEquals(20, app.getTask().getBonus());
		assertEquals(3, app.getTask().getPlaytime());

		Result empty = new Result();
		// A reply with no data array goes to errorBackcall and leaves data null.
		NetAddress.getSearchKeyWordsData(empty, new JSONObject("{'errcode':1}"));
		assertTrue(empty.failed);
		assertNull(empty.data);
	}

	@Test
	public void giftGameDetailFillsTheGivenGameOrReportsMissingData() throws Exception {
		// VerionCode is empty and size is a string, so both go through string-to-number parsing.
		JSONObject jo = new JSONObject("{'data':'ok','token':'t','aid':'9','versions':'2.0','VerionCode':'',"
				+ "'Typename':'Card','size':'12.5','zq':'z9','wlink':'http://dl.example/9.apk',"
				+ "'packageName':'com.example.nine','task':{'taskid':77,'bonus':5,'playtime':2}}");
		GameForGiftData game = new GameForGiftData();
		Result result = new Result();
		NetAddress.getGameGiftData(game, result, jo);

		// The parser fills the game passed in and hands that same object to backcall.
		assertEquals(game, result.data);
		// The string aid '9' becomes id 9, and the empty version code becomes 0.
		assertEquals(9, game.getId());
		assertEquals(0, game.getVersioncode());
		assertEquals(12.5f, game.getSize(), 0f);
		assertEquals("com.example.nine", game.getAppkey());
		assertEquals(77, game.getTask().getTaskid());

		Result missing = new Result();
		// A null data field is reported through errorBackcall with the text "data is null".
		NetAddress.getGameGiftData(new GameForGiftData(), missing, new JSONObject("{'data':null}"));
		assertEquals("data is null", missing.error);
		assertNull(missing.data);
	}

	@Test
	public void giftListPassesTheServerErrorOn() throws Exception {
		Result result = new Result();
		NetAddress.getCardGiftListData(result, new JSONObject("{'errcode':'-2','msg':'expired','next':false,"
				+ "'data':[{'aid':3,'shorttitle':'Pack','icon':'p.png','proportion':40,'endline':'e',"
				+ "'beginline':'b','status':-3,'dname':'Game','reward':'gold'}]}"));
		// objs[2] and objs[3] carry errcode and msg; the string '-2' comes back as the integer -2.
		Object[] objs = (Object[]) result.data;
		AppGiftNoData gift = ((List<AppGiftNoData>) objs[0]).get(0);
		assertEquals("Pack", gift.getTitle());
		// The item's dateline is taken from beginline, not from endline.
		assertEquals("b", gift.getDateline());
		assertEquals(-3, gift.getStatus());
		assertEquals(0, gift.getMoney());
		assertEquals(-2, objs[2]);
		assertEquals("expired", objs[3]);

		// Without a data array only the empty list and the next flag come back.
		Result noData = new Result();
		NetAddress.getCardGiftListData(noData, new JSONObject("{'next':true}"));
		assertEquals(2, ((Object[]) noData.data).length);
	}

	@Test
	public void userInfoIsReadOrTheErrorCodeReturned() throws Exception {
		// Returns [user, code, msg] directly, with code 0 on success.
		Object[] ok = NetAddress.getUserInfoData(new JSONObject("{'uid':'15','username':'amy','email':'a@example.com',"
				+ "'facial':'f.png','gender':'2','birthday':'1990-05-07','address':'town'}"));
		UserInfo user = (UserInfo) ok[0];
		assertEquals("amy", user.getUsername());
		assertEquals("1990-05-07", user.getBirthday());
		assertEquals(0, ok[1]);

		Object[] expired = NetAddress.getUserInfoData(new JSONObject("{'errcode':'-2','msg':'login expired'}"));
		// On an error reply a UserInfo is still returned, with an empty username.
		assertEquals("", ((UserInfo) expired[0]).getUsername());
		assertEquals(-2, expired[1]);
		assertEquals("login expired", expired[2]);
	}

	@Test
	public void myCardsTakeTheirNumbersAndAnEmptyGameIdAsZero() throws Exception {
		Object[] objs = NetAddress.getMyCardData(new JSONObject("{'data':[{'ftitle':'Pack','fid':'','number':'AB-12',"
				+ "'id':'31','icon':'c.png'}]}"));
		AppGiftNoData card = ((List<AppGiftNoData>) objs[0]).get(0);
		// An empty fid becomes aid 0, and the string id '31' becomes 31.
		assertEquals(0, card.getAid());
		assertEquals(31, card.getId());
		assertEquals("AB-12", card.getCardNo());
	}

	@Test
	public void collectionListHasOneItemPerCollection() throws Exception {
		assertEquals(1, NetAddress.getZhuanjiList(new JSONObject("{'data':[{'aid':2001,'click':320,"
				+ "'description':'d','icon':'i.png','title':'RPG','litpic':'l.png','pubdatename':'2024-02-01'}]}")).size());
	}

	@Test
	public void eachBannerHoldsOnlyItsOwnGameOrCollection() throws Exception {
		// A channel 8 banner whose data is a GAME copy with its own channel and litpic; it is
		// listed twice so that sharing between banners would show.
		String game = "{'id':1,'title':'g','litpic':'l.png','channel':'8','data':" + GAME.replace("}", ",'channel':1,'litpic':'c.png'}") + "}";
		List<BaData> banners = NetAddress.getBannerData(new JSONObject("{'data':[" + game + "," + game + ",{'id':3,'title':'c',"
				+ "'litpic':'l.png','channel':'22','data':{'aid':'5','title':'c','icon':'i.png','dsc':'d','num':'3','litpic':'l.png','click':'9'}}]}"));
		// Reads private lists by reflection: the first banner holds one game, not two, so banners
		// do not share a list.
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(banners.get(0), "bannerDataList")).size());
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(banners.get(2), "collectDataList")).size());
	}

	@Test
	public void signInfoIsReadAndABadReplyGivesNull() {
		TaskSignData sign = NetAddress.getMyTaskSignData("{'data':{'lasted':3,'money':15}}");
		assertEquals(3, sign.getLasted());
		assertEquals(15, sign.getMoney());
		// "<html>" is not JSON, so null is returned instead of an exception.
		assertNull(NetAddress.getMyTaskSignData("<html>"));
	}

	@Test
	public void forumFloorsAndNewsVideosAreRead() throws Exception {
		Object[] topic = NetAddress.getTopicDetailData(new JSONObject("{'next':false,'data':[{'pid':'1','tid':'40',"
				+ "'first':'1','subject':'Hello','dateline':'d','author':'amy','authoricon':'a.png','views':'9',"
				+ "'replies':'2','message':'m','imageids':['x.jpg']}]}"));
		// topic[0] is the next flag and topic[1] the list of floors; the string tid '40' becomes
		// 40.
		assertFalse((Boolean) topic[0]);
		BbsData floor = ((List<BbsData>) topic[1]).get(0);
		assertEquals(40, floor.getTid());
		assertEquals("Hello", floor.getSubject());

		NewsDetailInfo info = NetAddress.getNewsRaidersDetail(new JSONObject("{'aid':'5','title':'Guide','url':'u',"
				+ "'pubdate':'p','bodyshipinarray':['v1.mp4','v2.mp4']}"), true);
		assertEquals("Guide", info.getTitle());
		// Both entries of bodyshipinarray appear in the list.
		assertEquals(2, info.getList().size());
	}

	@Test
	public void anEmptyReplyDeletesNoCardAndListsNoComments() throws Exception {
		// Waited for on its own thread: Robolectric's @Test(timeout) only interrupts, which a retry loop never sees.
		FutureTask<Object[]> parse = new FutureTask<Object[]>(() -> new Object[] {
				NetAddress.cardDelete(new JSONObject("{}")), NetAddress.getCommentList(new JSONObject("{}")) });
		Thread thread = new Thread(parse);
		thread.setDaemon(true);
		thread.start();
		// Times out after 10 seconds instead of hanging. The thread is a daemon, so a parser that
		// never returns does not keep the JVM alive.
		Object[] got = parse.get(10, TimeUnit.SECONDS);
		// An empty reply gives false from cardDelete and an empty, non-null list from
		// getCommentList.
		assertEquals(false, got[0]);
		assertTrue(((List<?>) got[1]).isEmpty());
	}
}
