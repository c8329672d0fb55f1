/*
 * Builds the request URLs for the app's account, forum, task, gift, game-time and catalogue
 * endpoints, and turns the JSON replies from those endpoints into model objects or into Object
 * arrays whose slots the caller reads by position. Most URL builders append each row of a
 * String[][] as "&name=value" to a fixed query prefix, and several sign the request with a
 * gamedogkey computed through SignUtils from a seconds timestamp. The parsers fall into two
 * groups: those that return their result and those that hand it to a DataCallback through backcall
 * or errorBackcall. Many parsers wrap a single parse in a while loop driven by i and rid, which
 * repeats the same parse after a failure until a pass limit or a break ends it, and most list
 * parsers skip an element that fails to read instead of failing the whole list. The class declares
 * no fields, so every method is static and works only on its arguments and the shared constants in
 * DataTypeMap and SignUtils.
 */
package cn.lorvaria.phoneassist.common;

import android.content.Context;
import android.util.Log;

import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.network.DataCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields or constructors, so all work goes through its static methods.
 */
public class NetAddress {

	/**
	 * The signature comes from the current time in seconds: sign(SIGN_KEY) is concatenated with
	 * the decimal time and signed again, and the same time is sent as &time. For example, at time
	 * 1000 the second sign call receives sign(SIGN_KEY) followed by "1000". The openid, unionid
	 * and username values are concatenated unencoded, so callers must pass values that are already
	 * fit for a query string.
	 */
	public static final String WX_REG(String wxcode,String wxid,String nickname){
		long time = System.currentTimeMillis()/1000;
		String keyAndTime = SignUtils.sign(SignUtils.SIGN_KEY) + time;
		String gamedogkey=SignUtils.sign(keyAndTime);
		return "http://sdkh5.appportal.example/Apizs/weixinReg/?openid="+ wxcode + "&unionid="+wxid+"&type=zhushou&username="+nickname
				+ "&gamedogkey=" + gamedogkey
				+ "&time=" + time;
	}
	/**
	 * Uses the same signing scheme as WX_REG with its own fresh timestamp, so a URL built here
	 * carries the time at which it was constructed rather than the time at which it is sent.
	 */
	public static final String WX_JUDGE_URL(String wxCode,String wxid){
		long time = System.currentTimeMillis()/1000;
		String keyAndTime = SignUtils.sign(SignUtils.SIGN_KEY) + time;
		String gamedogkey=SignUtils.sign(keyAndTime);
		return "http://sdkh5.appportal.example/Apizs/weixinStatus/?openid=" + wxCode + "&unionid="+wxid
				+ "&type=zhushou&gamedogkey="
				+ gamedogkey + "&time=" + time;
	}
	/**
	 * Unlike WX_REG, adds no type parameter; openid, unionid and username are appended as given,
	 * followed by the signed key and time.
	 */
	public static final String QQ_REG(String qqcode,String unionid,String nickname){
		long time = System.currentTimeMillis()/1000;
		String keyAndTime = SignUtils.sign(SignUtils.SIGN_KEY) + time;
		String gamedogkey=SignUtils.sign(keyAndTime);
		return "http://sdkh5.appportal.example/Apizs/qqReg/?openid="+ qqcode + "&unionid="+unionid+"&username="+nickname
				+ "&gamedogkey=" + gamedogkey
				+ "&time=" + time;
	}
	/**
	 * Status query that pairs with QQ_REG and is signed the same way from the current seconds
	 * timestamp.
	 */
	public static final String QQ_JUDGE_URL(String qqcode,String unionid){
		long time = System.currentTimeMillis()/1000;
		String keyAndTime = SignUtils.sign(SignUtils.SIGN_KEY) + time;
		String gamedogkey=SignUtils.sign(keyAndTime);
		return "http://sdkh5.appportal.example/Apizs/qqStatus/?openid=" + qqcode + "&unionid="+unionid
				+"&gamedogkey="
				+ gamedogkey + "&time=" + time;
	}
	/**
	 * Takes only an openid; no unionid is sent on this status query.
	 */
	public static final String WB_JUDGE_URL(String wp_code){
		long time = System.currentTimeMillis()/1000;
		String keyAndTime = SignUtils.sign(SignUtils.SIGN_KEY) + time;
		String gamedogkey=SignUtils.sign(keyAndTime);
		return "http://sdkh5.appportal.example/Apizs/weiboStatus/?openid=" + wp_code
				+"&gamedogkey="
				+ gamedogkey + "&time=" + time;
	}
	/**
	 * code goes into openid and name into username, both unencoded, followed by the signed key and
	 * time.
	 */
	public static final String WB_REG(String code,String name){
		long time = System.currentTimeMillis()/1000;
		String keyAndTime = SignUtils.sign(SignUtils.SIGN_KEY) + time;
		String gamedogkey=SignUtils.sign(keyAndTime);
		return "http://sdkh5.appportal.example/Apizs/weiboReg/?openid=" + code+ "&username=" + name
				+ "&gamedogkey=" + gamedogkey + "&time=" + time;
	}

	/**
	 * cid is concatenated straight after the umengchannel value with no separator, so its text
	 * becomes part of that parameter unless it starts with its own '&'. For example, channel "abc"
	 * with cid "&cid=5" yields ...&umengchannel=abc&cid=5.
	 */
	public static String getBanner(int BannerId,String umengChannel,String cid){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+ "m=ad&a=view"+"&id="+BannerId+"&umengchannel="+ umengChannel+cid;
	}

	/**
	 * Reads a forum post and its comments: the post object becomes the BbsData and each element of
	 * data becomes a Comment. Returns {next flag, BbsData, list}, which callers read by position.
	 * pid, tid and authorid must be numeric strings, or the whole pass fails.
	 */
	public static Object[] getBbsCommentList(JSONObject json) {
		List<Comment> list = new ArrayList<Comment>();
		boolean isNext = false;
		int i = 1;
		int rid = 0;
		BbsData bd = null;
		// A failed pass repeats the parse of the same json. rid rises by two per failed pass (once
		// at the top, once at the bottom), so its value at the check is 1, 3, 5 and so on, and the
		// loop stops on the sixth failed pass, where rid is 11. After that, isNext and bd hold
		// whatever the last pass set.
		while (i != 0) {
			rid++;
			// Cleared at the start of every pass so that a repeated pass does not append the same
			// comments twice.
			list.clear();
			try {
				isNext = json.getBoolean("next");
				JSONObject post = json.getJSONObject("post");
				String pid = post.getString("pid");
				String tid = post.getString("tid");
				String author = post.getString("author");
				String authorid = post.getString("authorid");
				String datelinename = post.getString("datelinename");
				String message = post.getString("message");
				String authoricon = post.getString("authoricon");//  被评论人的头像
				bd = new BbsData(); //评论主贴
				bd.setPid(Integer.parseInt(pid));
				bd.setTid(Integer.parseInt(tid));
				bd.setAuthor(author);
				bd.setAuthorid(Integer.parseInt(authorid));
				bd.setDateline(datelinename);
				bd.setMessage(message);
				bd.setAuthoricon(authoricon); //头像字段
				JSONArray jsonArray = json.getJSONArray("data");
				// A comment with a missing field or a non-numeric id is skipped and the rest are
				// kept.
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						String id = jobj.getString("id");
						String author1= jobj.getString("author");
						String datelinename1 = jobj.getString("datelinename");
						String comment = jobj.getString("comment");
						Comment reply = new Comment(Integer.parseInt(id),author1,datelinename1,comment);
						list.add(reply);
					} catch (Exception e) {

					}
				}
				// Ends the loop after one full pass; a successful pass is never repeated.
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return new Object[] { isNext, bd, list };
	}

	/**
	 * Parses the raw string on every pass, so malformed text fails each time. With the same rid
	 * stepping as getBbsCommentList, the loop gives up after six passes and returns the defaults
	 * {0, ""}, or the status alone if it was read before msg failed.
	 */
	public static Object[] getReply(String s) {
		int i = 1;
		int rid = 0;
		String msg = "";
		int status = 0;
		while (i != 0) {
			rid++;
			try {
				JSONObject json = new JSONObject(s);
				status = json.getInt("status");
				msg = json.getString("msg");
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return new Object[] { status, msg};
	}

	/**
	 * Turns each element of data into a BbsData carrying its image list and returns {next flag,
	 * list}. A failed pass repeats with the same six-pass limit as getBbsCommentList.
	 */
	public static Object[] getTopicDetailData(JSONObject json) {
		List<BbsData> list = new ArrayList<BbsData>();
		boolean isNext = false;
		int i = 1;
		int rid = 0;
		while (i != 0) {
			rid++;
			list.clear();
			try {
				isNext = json.getBoolean("next");
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						String pid = jobj.getString("pid");
						String tid = jobj.getString("tid");
						String first = jobj.getString("first");
						String subject = jobj.getString("subject");
						String dateline = jobj.getString("dateline");
						String author = jobj.getString("author");
						String authoricon = jobj.getString("authoricon");
						String views = jobj.getString("views");
						String replies = jobj.getString("replies");
						String message = jobj.getString("message");
						// floor is the element's 1-based position in the array, counted before any
						// skipping, so if element 0 fails, the first kept post still has floor 2.
						int floor=j+1;
						List<BbsImageUrl> listBbsImage=new ArrayList<BbsImageUrl>();
						// imageids is optional; when it is absent the post gets an empty image
						// list. Each entry is cast to String, so a non-string entry throws and the
						// catch below skips the whole post.
						if(jobj.has("imageids")){
							JSONArray jsonImages=jobj.getJSONArray("imageids");
							for(int ii=0;ii<jsonImages.length();ii++){
								String url=(String)jsonImages.get(ii);
								BbsImageUrl bbs=new BbsImageUrl(url);
								listBbsImage.add(bbs);
							}
						}
						// pid, tid and first must parse as integers, while views and replies stay
						// strings.
						BbsData post = new BbsData(Integer.parseInt(pid),
								Integer.parseInt(tid), Integer.parseInt(first),
								subject, dateline, author, authoricon, views,
								replies, message,floor,listBbsImage);
						list.add(post);
					} catch (Exception e) {

					}
				}
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return new Object[] { isNext, list };
	}

	/**
	 * Each row of param is a name/value pair, and row[0] and row[1] are appended unencoded. An
	 * empty array returns the base URL unchanged, and a null array throws NullPointerException
	 * from the for-each.
	 */
	public static String getReplyUrl(String param[][]){
		String httpUrl="http://bbs.appportal.example/api/zhushouapi.php?action=reply";
		for(String[] para1:param){
			httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
		}
		return httpUrl;
	}

	public static String getBbsUrl(String action, String param[][]){
		// action is placed directly after '?', so it must itself be a name=value text such as
		// "action=list", which is what getTaskBbsList passes.
		String httpUrl = "http://bbs.appportal.example/api/zhushouapi.php?" + action;
		for(String[] para1:param){
			httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
		}
		return httpUrl;
	}

	/**
	 * Reads status and msg the same way as getReply, but from an already parsed JSONObject, with
	 * the same six-pass limit on failure.
	 */
	public static Object[] getDeleteReply(JSONObject json){
		int i = 1;
		int rid = 0;
		String msg = "";
		int status = 0;
		while (i != 0) {
			rid++;
			try {
				status = json.getInt("status");
				msg = json.getString("msg");
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return new Object[] { status, msg};
	}

	/**
	 * 精品推荐链接地址拼接
	 * 固定链接地址
	 */
	public static String getJptj(){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Android&a=jingpintuijian";
	}
	/**
	 * 休闲游戏链接地址拼接
	 * 固定链接地址
	 */
	public static String getxxyxUrl(){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Android&a=xiuxianyouxi";
	}

	/**
	 * 热门网游链接地址拼接
	 * 固定链接地址
	 */
	public static String getrmyxUrl(){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Android&a=remenwangyou";
	}
	/**
	 * 最热游戏链接地址拼接
	 * 固定链接地址
	 */
	public static String getHotlist(){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Android&a=zuire";
	}
	/**
	 * 发现列表链接地址拼接
	 * 固定链接地址
	 */
	public static String getFindlist(){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Android&a=faxian";
	}
	/**
	 * QQ用户信息链接地址拼接
	 */
	public static String getNewQQ(String[][] param){
		// The base already ends in '?' and each pair starts with '&', so the result reads
		// "?&name=value..."; an empty param yields the bare base.
		String httpUrl="https://graph.qq.com/user/get_user_info?";
		for(String[] para1:param){
			httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
		}
		return httpUrl;
	}

	/**
	 * 替换链接地址
	 *
	 */
	public static String getNewFullUrl(String param,String param1[][]){
		// The prefix comes from the NEW_HEAD_URL() method, whereas getNewFullUrl1 uses the
		// NEW_COLLETC_URL field. param is the leading module/action text, and param1 supplies the
		// extra pairs and must not be null.
		String httpUrl = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + param;
		for(String[] para1:param1){
			httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
		}
		return httpUrl;
	}
	public static String getNewFullUrl1(String param,String param1[][]){
		String httpUrl=DataTypeMap.NetHeadURL.NEW_COLLETC_URL+param;
		for(String[] para1:param1){
			httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
		}
		return httpUrl;
	}
	public static String getFullUrl(String param,String param1[][]){
		// Unlike the builders above, accepts a null param1 and then returns just the base followed
		// by param.
		String httpUrl = "http://zhushouapi.appportal.example/index.php?" + param;
		if(param1!=null){
			for(String[] para1:param1){
				httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
			}
		}
		return httpUrl;
	}

	public static String getSearchFullUrl(String param,String param1[][]){
		// Same null handling as getFullUrl, but on the NEW_COLLETC_URL prefix.
		String httpUrl = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + param;
		if(param1!=null){
			for(String[] para1:param1){
				httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
			}
		}
		return httpUrl;
	}
	public static String getSearchGiftFullUrl(String param,String param1[][]){
		// Same null handling as getFullUrl, but on the NEW_HEAD_URL() prefix that getNewFullUrl
		// also uses.
		String httpUrl=DataTypeMap.NetHeadURL.NEW_HEAD_URL()+ param;
		if(param1!=null){
			for(String[] para1:param1){
				httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
			}
		}
		return httpUrl;
	}
	/**
	 * 新版通行证地址拼接
	 */
	public static String  getNewPassUrl(String param,String para[][]){
		// para must be non-null, because the for-each dereferences it; getLoginstatus builds its
		// URL through here.
		String httpUrl="http://pass.appportal.example/index.php?"+param;
		for(String[] para1:para){
			httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
		}
		return httpUrl;
	}
	public static String getAppStr(String param[][]){
		// Delegates to getNewFullUrl1, so the article list URL sits under NEW_COLLETC_URL with the
		// caller's pairs after m=Article&a=lists.
		return getNewFullUrl1("m=Article&a=lists",param);
	}
	/*
	 * 返回 GameInfoAPI 链接地址
	 */
	public static String getListGame(String param[][]){
		return getNewFullUrl1("m=Android&a=lists",param);
	}
	/*
	 * 获取必备游戏列表
	 */
	public static String getBestListUrl(String [][]param){
		return getNewFullUrl1("m=android&a=indexshow2020", param);
	}
	/**
	 * 论坛首页,得到的是底部论坛，热门点到列表
	 */
	public static String getTaskBbsList(String param[][]){
		return getBbsUrl("action=list",param);
	}
	/**
	 * 任务列表
	 */

	public static String getTaskList(String[][] param) {
		return getNewFullUrl1("m=task&a=lists", param);
	}
	/**
	 * 任务明细
	 */
	public static String getTaskDetail(String[][] param) {
		return getNewFullUrl1("m=task&a=view", param);
	}
	/**
	 * 我的任务
	 */
	public static String getMyTask(String[][] param) {
		return getNewFullUrl1("m=Task&a=getMytask", param);
	}

	/**
	 * 登录状态
	 */
	public static String getLoginstatus(String[][] param) {
		// Goes to the pass host through getNewPassUrl, unlike the task builders around it, which
		// use getNewFullUrl1.
		return getNewPassUrl("m=api2&a=loginstatus", param);
	}
	/**
	 * 领取任务
	 */
	public static String setMytask(String[][] param) {
		return getNewFullUrl1("m=task&a=setMytask", param);
	}
	/**
	 * 提交任务返回金币
	 */
	public static String setGold(String[][] param) {
		return getNewFullUrl1("m=task&a=setGold", param);
	}
	/**
	 * 兑换记录
	 */
	public static String getExchangeList(String[][] param){
		return getNewFullUrl1("m=task&a=getMyMoneylog", param);
	}
	/**
	 * 我的任务(查询我的金币数量 )
	 */
	public static String getMyGold(String[][] param) {
		return getNewFullUrl1("m=member&a=getMemberView", param);
	}
	/**
	 * 商品m详情 duiba
	 */
	public static String getPrizeInfoURL(String[][] param) {
		return getNewFullUrl1("m=Duiba&a=prize", param);
	}
	/**
	 * 兑吧登录地址
	 */
	public static String getDuiBaURl(String[][] param) {
		return getNewFullUrl1("m=Duiba&a=loginUrl", param);
	}
	/**
	 * 每日签到
	 */
	public static String getMyTaskInfo(String[][] param) {
		return getNewFullUrl1("m=Tasksign&a=getSignView", param);
	}
	/**
	 * 每日签到
	 */
	public static String getTasksign(String[][] param) {
		return getNewFullUrl1("m=Tasksign&a=setsign", param);
	}
	/**
	 * 获取qq信息
	 */
	public static String getQQinfo(String[][] param) {
		// Delegates to getNewQQ, so the result has the "?&" form described there.
		return getNewQQ( param);
	}

	/**
	 * 获取必备游戏列表
	 */
	public static String getNecessaryListGameUrl() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=Android&a=biBeiGames";
	}

	/**
	 * 主机专辑地址
	 */
	public static String getZhunJi(){
		// typeid and pagesize are fixed here; getZhunJiBestchose and getZhunJi2 build the same URL
		// but with pagesize 2.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=heji&a=lists&typeid=176&pagesize=30";
	}
	/**
	 * 必备游戏专辑地址
	 */
	public static String getZhunJiBestchose(){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=heji&a=lists&typeid=176&pagesize=2";
	}

	/**
	 * 专辑地址
	 */
	public static String getZhunJi2(){
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=heji&a=lists&typeid=176&pagesize=2";
	}
	/**
	 * 专辑详情地址
	 */
	public static String getsubZhuanji(String param[][]){
		// All further selectors come from param and are appended after the fixed m=heji&a=view
		// query; a null param throws from the for-each.
		String httpUrl=DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=heji&a=view";
		for(String[] para1:param){
			httpUrl=httpUrl+"&"+para1[0]+"="+para1[1];
		}
		return httpUrl;
	}


	/**
	 * 用户头像地址
	 * */
	public static String getUserInfoFace(int uid) {
		// uid is appended as a decimal int after the fixed size=middle parameter.
		String header="http://ucenter.appportal.example/avatar.php?size=middle&uid=";
		return header+uid;
	}

	/**
	 * app详情
	 * */
	public  static String getAppdetail(String[][] param){
		return getNewFullUrl1("m=android&a=view",param);
	}
	/**
	 * 获取评论
	 * */
	public static String getComment(String[][] param) {
		// Only the value of each row is used, and row[0] is ignored. Each row adds aid,
		// pagesize=10 and page=1, so one row {"aid","7"} gives ...&aid=7&pagesize=10&page=1, and
		// two rows repeat the pagesize and page pair.
		String url = "http://pinglun.appportal.example/index.php?m=apizhushou&a=lists";
		int len = param.length;
		for (int i = 0; i < len; i++) {
			url = url + "&aid=" + param[i][1] + "&pagesize=10&page=1";
		}
		return url;
	}

	/**
	 * 获取攻略
	 * */
	public static String getGongl(String[][] param) {
		// The StringBuilder only joins the two literals once; the pairs are then added by plain
		// string concatenation.
		String url = new StringBuilder().append(
				"http://zhushouapi.appportal.example/index.php?").append(
				"m=android&a=articleView").toString();
		for (String[] param1 : param) {
			url = url + "&" + param1[0] + "=" + param1[1];
		}
		return url;
	}

	public static String getNetTest(String[][] param) {
		String url = NetAddress.getNewFullUrl1("m=test&a=lists",
				param);
		return url;
	}

	/**
	 * 用户信息地址
	 */
	public static String getUserInfo(String uid) {
		// The time is taken as a string of the current seconds, and uid goes into the path rather
		// than into the query.
		String time = System.currentTimeMillis() / 1000 + "";
		String gamedogkey = SignUtils.sign(SignUtils.sign(SignUtils.SIGN_KEY) + time);
		return "http://pass.appportal.example/api2/getUserinfo/uid/" + uid + "/?"
				+ "gamedogkey=" + gamedogkey + "&time=" + time;
	}


	/**
	 * 用户游戏时间
	 * */
	public static String getPlayGame(int uid, String orderBy) {
		// Signs with SignUtils.SERVER_TIME instead of the device clock and sends the same value as
		// &time, so the signed input and the sent time always match whatever SERVER_TIME holds.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=time&a=user&uid="
				+ uid + "&order=" + orderBy + "&gamedogkey="
				+ SignUtils.sign(SignUtils.sign(SignUtils.SIGN_KEY) + SignUtils.SERVER_TIME)
				+ "&time=" + SignUtils.SERVER_TIME;
	}

	/**
	 * 游戏时间查询游戏图标地址
	 * */
	public static String getPlayGameIcon(int aid) {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=android&a=icon&aid=" + aid;
	}

	/**
	 * 用户信息更新
	 */
	public static String getUserUpate(String param[][]) {
		// json=1 is always the first parameter, and the caller's pairs follow it.
		String httpUrl = "http://pass.appportal.example/api2/setUserInfo/?json=1";
		for (String[] para1 : param) {
			httpUrl = httpUrl + "&" + para1[0] + "=" + para1[1];
		}
		return httpUrl;
	}


	/**
	 * 用户登录
	 */
	public static String getUserLogin(String param[][]) {
		// type=3 is fixed before the caller's pairs, so a pair named type adds a second value
		// instead of replacing it.
		String httpUrl = "http://pass.appportal.example/index.php?m=api4&a=login&type=3";
		for (String[] para1 : param) {
			httpUrl = httpUrl + "&" + para1[0] + "=" + para1[1];
		}
		return httpUrl;
	}

	/**
	 * 用户注册发送验证码
	 */
	public static String getCodeRegiset(String param[][]) {
		String httpUrl = "http://pass.appportal.example/index.php?m=api4&a=sendSms";
		for (String[] para1 : param) {
			httpUrl = httpUrl + "&" + para1[0] + "=" + para1[1];
		}
		return httpUrl;
	}

	/**
	 * 用户注册
	 */
	public static String getUserRegist(String param[][]) {
		String httpUrl = "http://pass.appportal.example/index.php?m=api4&a=regm=api4&a=reg";
		for (String[] para1 : param) {
			httpUrl = httpUrl + "&" + para1[0] + "=" + para1[1];
		}
		return httpUrl;
	}

	/**
	 * 用户密码找回
	 */
	public static String getUserPwd(String code, String name) {
		// Like getPlayGame, signs with SERVER_TIME; code is sent as the email parameter and name
		// as username, both unencoded.
		return "http://bbs.appportal.example/member.php?mod=lostpasswd&lostpwsubmitzhushouapi=yes&email=" + code
				+ "&username=" + name + "&gamedogkey="
				+ SignUtils.sign(SignUtils.sign(SignUtils.SIGN_KEY) + SignUtils.SERVER_TIME)
				+ "&time=" + SignUtils.SERVER_TIME;
	}

	/**
	 * 卡劵列表
	 */
	public static String getMyCard(String param[][]) {
		// Uses the NEW_HEAD_URL() prefix through getNewFullUrl, unlike most delegates here, which
		// go through getNewFullUrl1.
		return getNewFullUrl("m=apizhushou&a=cardbox", param);
	}

	public static String cardDelete(String param[][]) {
		return getNewFullUrl("m=apizhushou&a=cardboxdele", param);
	}

	public static String getDetailCard(String param[][]) {
		// With an empty action, the URL is NEW_HEAD_URL() followed directly by the "&name=value"
		// pairs.
		return getNewFullUrl("", param);
	}

	/**
	 * 游戏计时累加
	 * */
	public static String getUpdateGametime(String param[][]) {
		return getNewFullUrl1("m=time&a=add", param);
	}

	/**
	 * 游戏计时发送包名
	 * */
	public static String getSendGame(String param[][]) {
		return getNewFullUrl1("m=time&a=name", param);
	}


	/**
	 * 游戏计时统计接口返回数据
	 * */
	public static boolean getSendGameData(JSONObject json) {
		// Reads the result boolean once; the break on failure means there is no second pass and
		// false is returned. rid is still 0 when the log line runs, so the log always reports pass
		// 0.
		boolean isSuccess = false;
		int i = 1;
		int rid = 0;
		while (i != 0) {
			try {
				isSuccess = json.getBoolean("result");
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!发送未识别的游戏名称和包名接口错误请看======>", e.toString());
				break;
			}
			rid++;
		}
		return isSuccess;
	}
	/**
	 * 游戏计时统计接口返回数据
	 * */
	public static Object[] getUpdateGametimeData(JSONObject json) {
		// When errcode is present it is read as a numeric string and result is not read, so
		// unOnline stays false. The loop has no break, so a failing parse repeats up to 50 times
		// (rid 0 to 49) before the defaults are returned as {unOnline, errcode, msg}.
		boolean unOnline=false;
		int i = 1;
		int rid = 0;
		int errcode = 0;
		String msg = "";
		while (i != 0&&rid<50) {
			try {
				if(json.has("errcode")){
					errcode = Integer.parseInt(json.getString("errcode"));
				}else{
					unOnline = json.getBoolean("result");
				}
				if(json.has("msg")){
					msg = json.getString("msg");
				}
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!游戏计时统计接口错误请看======>", e.toString());
			}
			rid++;
		}
		return new Object[] { unOnline, errcode, msg };

	}

	/**
	 * Builds one gift entry per element of data, passing did as the tobind argument. A missing
	 * data array ends the loop through break with an empty list, and an element missing any field
	 * is skipped.
	 */
	public static List<AppGiftNoData> getDetailCardList(JSONObject json) {
		List<AppGiftNoData> list = new ArrayList<AppGiftNoData>();
		int i = 1;
		while (i != 0) {
			list.clear();
			try {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {

						JSONObject jobj = jsonArray.getJSONObject(j);
						int aid = jobj.getInt("aid");
						String title = jobj.getString("title");
						String icon = jobj.getString("icon");
						int proportion = jobj.getInt("proportion");
						String endline = jobj.getString("endline");
						String beginline = jobj.getString("beginline");
						int tobind = jobj.getInt("did");
						int status = jobj.getInt("status");
						String dname = jobj.getString("dname");
						String reward = jobj.getString("reward");
						int money = jobj.getInt("money");
						AppGiftNoData cd = new AppGiftNoData(aid, title,
								beginline, endline, "", reward, "", tobind,
								status, proportion, icon, "", 0, dname, money);
						list.add(cd);
					} catch (Exception e) {

					}
				}
				i = 0;
			} catch (Exception e) {
				break;
			}
		}
		return list;
	}
	/**
	 * Overloads the URL builder cardDelete(String[][]). This one reads result once and returns
	 * false if it is absent or not a boolean.
	 */
	public static boolean cardDelete(JSONObject json) {
		boolean isDelete = false;
		int i = 1;
		int rid = 0;
		while (i != 0) {
			try {
				isDelete = json.getBoolean("result");
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!礼包删除错误请看======>", e.toString());
				break;
			}
			rid++;
		}
		return isDelete;
	}

	/**
	 * Returns {list, errcode, msg}. Each element's fid becomes the gift's aid and number becomes
	 * its card number. The loop body runs once whether or not parsing succeeds.
	 */
	public static Object[] getMyCardData(JSONObject json) {
		List<AppGiftNoData> list = new ArrayList<AppGiftNoData>();
		int i = 1;
		int errcode = 0;
		String msg = "";
		while (i != 0) {
			list.clear();
			try {
				if(json.has("errcode")){
					errcode = Integer.parseInt(json.getString("errcode"));
				}
				if(json.has("msg")){
					msg = json.getString("msg");
				}
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {

						JSONObject jobj = jsonArray.getJSONObject(j);
						String title = jobj.getString("ftitle");
						String aid;
						// An empty fid is stored as "0" so that Integer.valueOf does not throw; a
						// non-numeric fid still throws, and the element is skipped.
						if(jobj.getString("fid") == null || jobj.getString("fid").equals("")) {
							aid = "0";
						} else {
							aid = jobj.getString("fid");
						}
						String number = jobj.getString("number");
						String id = jobj.getString("id");
						String icon = jobj.getString("icon");
						AppGiftNoData gift = new AppGiftNoData(Integer.valueOf(aid), title, "", "", "", "", "", 0, 0, 0, icon, "", 0, "", 0);
						gift.setCardNo(number);
						// Applies the same rule to id: an empty value becomes 0 instead of being
						// parsed.
						gift.setId(id == null || "".equals(id) ? 0  : Integer.valueOf(id));
						list.add(gift);
					} catch (Exception e) {

					}
				}
			} catch (Exception e) {
				Log.i("出错啦!获取我的礼包数据错误请看======>", e.toString());
			}
			// 只解析一次，无论成功与否
			i = 0;
		}
		return new Object[] { list, errcode, msg};
	}

	/**
	 * The default success text is kept when status is positive; for a zero or negative status the
	 * server's msg replaces it. Any failure leaves status 0 with the text as it stood. Returns
	 * {status, text, errcode}.
	 */
	public static Object[] getUserPwdData(JSONObject json) {
		String str = "密码成功发送您邮箱，请立即登录邮箱重置密码，三天内如不处理示为重置无效";
		int status = 0;
		int errcode = 0;
		try {
			status = json.getInt("status");
			if (status <= 0) {
				str = json.getString("msg");
			}
			if(json.has("errcode")){
				errcode = Integer.parseInt(json.getString("errcode"));
			}
		} catch (Exception e) {
			Log.i("出错啦!密码找回数据返回错误请看======>", e.toString());
		}
		return new Object[] { status, str, errcode };
	}

	/**
	 * Returns {url, litpic} only when status is exactly 1. Any other status, a missing field or a
	 * parse error gives null, so callers must check for null.
	 */
	public static Object[] getAdvertisementData(JSONObject json) {
		int status = 0;
		try {
			status = json.getInt("status");
			if(status == 1) {
				JSONObject jobj = json.getJSONObject("data");
				String url = jobj.getString("url");
				String img = jobj.getString("litpic");
				return new Object[]{url, img};
			} else {
				return null;
			}

		} catch (Exception e) {
			Log.i("出错啦!加载广告弹出数据错误请看======>", e.toString());
		}
		return null;
	}

	/**
	 * errcode and status are exclusive: when errcode exists, status is not read and stays 0. A
	 * failing pass repeats at most 20 times, and msg may already have replaced the default text by
	 * then. Returns {status, text, errcode}.
	 */
	public static Object[] getUserRegistData(JSONObject json) {
		String str = "恭喜，您已注册成功！";
		int status = 0;
		int i = 1;
		int rid = 0;
		int errcode = 0;
		while (i != 0&&rid<20) {
			try {
				if(json.has("msg")){
					str = json.getString("msg");
				}
				if(json.has("errcode")){
					errcode = Integer.parseInt(json.getString("errcode"));
				}else{
					status = json.getInt("status");
					if (status <= 0) {
						str = json.getString("msg");
					}
				}
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!用户注册数据错误请看======>", e.toString());
			}
			rid++;
		}
		return new Object[] { status, str, errcode };
	}

	/**
	 * On status 1, uid and secret come from the info object and message keeps its default; on any
	 * other status, message is the server's msg and uid and secret stay empty. Any failure breaks
	 * at once. Returns {status, uid, message, secret}.
	 */
	public static Object[] getUserLoginData(JSONObject json) {
		String uid = "";
		String message = "恭喜，您已经登录成功！";
		String secret = "";
		int status = 0;
		int i = 1;
		int rid = 0;
		while (i != 0) {
			try {
				status = json.getInt("status");
				if (status != 1) {
					message = json.getString("msg");
				} else {
					JSONObject jobj = json.getJSONObject("info");
					uid = jobj.getString("uid");
					secret = jobj.getString("secret");
				}
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!用户登录数据错误请看======>", e.toString());
				break;
			}
			rid++;
		}
		return new Object[] { status, uid, message, secret };
	}

	/**
	 * errcode and msg are optional but status is required; a missing status makes every pass fail,
	 * up to 50 passes. Returns {status, errcode, msg}, an order that differs from
	 * getUserRegistData.
	 */
	public static Object[] getUserUpateData(JSONObject json) {
		int status = 0;
		String str = "";
		int i = 1;
		int rid = 0;
		int errcode = 0;
		while (i != 0&&rid<50) {
			try {
				if(json.has("errcode")){
					errcode = Integer.parseInt(json.getString("errcode"));
				}
				if(json.has("msg")){
					str = json.getString("msg");
				}
				status = json.getInt("status");
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!用户修改资料错误请看======>", e.toString());
			}
			rid++;
		}
		return new Object[] { status, errcode, str };
	}

	/**
	 * When errcode is present, no profile field is read, yet a UserInfo is still built with uid -1
	 * and empty strings. Otherwise an empty uid becomes 0. A failure sets userInfo to null and
	 * repeats the pass, up to 50 times. Returns {userInfo, errcode, msg}.
	 */
	public static Object[] getUserInfoData(JSONObject json) {
		UserInfo userInfo = null;
		String msg = "";
		int i = 1;
		int rid = 0;
		int errcode = 0;
		while (i != 0&&rid<50) {
			try {
				String uid = "-1";
				String username = "";
				String email = "";
				String facial = "";
				String gender = "";
				String birthday = "";
				String address = "";
				if(json.has("errcode")){
					errcode = Integer.parseInt(json.getString("errcode"));
				} else {
					if(json.getString("uid") == null || json.getString("uid").equals("")) {
						uid = "0";
					} else {
						uid = json.getString("uid");
					}
					username = json.getString("username");
					email = json.getString("email");
					facial = json.getString("facial");
					gender = json.getString("gender");
					birthday = json.getString("birthday");
					address = json.getString("address");
				}
				if(json.has("msg")){
					msg = json.getString("msg");
				}
				userInfo = new UserInfo(Integer.valueOf(uid), username,
						email, facial, gender, birthday, address);
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!得到用户资料详细资料错误请看======>", e.toString());
				userInfo = null;
			}
			rid++;
		}
		return new Object[] { userInfo, errcode, msg };
	}

	/**
	 * Each element becomes an AppHisGameData. An empty aid is read as 0, while id and did must be
	 * numeric or the element is skipped. Returns {list, errcode, msg}, and a failed pass repeats
	 * up to 50 times.
	 */
	public static Object[] getPlayGameData(JSONObject json) {
		List<AppHisGameData> list = new ArrayList<AppHisGameData>();
		int i = 1;
		int rid = 0;
		int errcode = 0;
		String msg = "";
		while (i != 0&&rid<50) {
			list.clear();
			try {
				if(json.has("errcode")){
					errcode = Integer.parseInt(json.getString("errcode"));
				}
				if(json.has("msg")){
					msg = json.getString("msg");
				}
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						String aid;
						if(jobj.getString("aid") == null || jobj.getString("aid").equals("")){
							aid = "0";
						} else {
							aid = jobj.getString("aid");
						}
						String name = jobj.getString("name");
						String id = jobj.getString("id");
						int time = jobj.getInt("time");
						String lasttime = jobj.getString("lasttime");
						String regtime = jobj.getString("regtime");
						String zq = jobj.getString("zq");
						String did = jobj.getString("did");
						AppHisGameData game = new AppHisGameData(Integer.valueOf(id), name, null, time, Integer.valueOf(aid), lasttime, regtime, zq, Integer.valueOf(did));
						list.add(game);
					} catch (Exception e) {
					}
				}
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看======>", e.toString());
			}
			rid++;
		}
		return new Object[] { list, errcode, msg};
	}

	/**
	 * Maps each data element into a TestApp: did, time, gname, status, icon, appkey, id, token and
	 * zq fill the constructor slots named by the local variables, with gname passed three times.
	 * The loop ends only through i = 0, which is reached once getJSONArray("data") succeeds.
	 */
	public static List<TestApp> getNew(JSONObject json) {
		List<TestApp> list = new ArrayList<TestApp>();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			list.clear();
			try {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						// icon;zq;token;gname;id;time;appkey
						int id = jobj.getInt("did");
						String test_type_name = jobj.getString("time");
						String title = jobj.getString("gname");
						String version = jobj.getString("status");
						String img_url = jobj.getString("icon");
						String online_time = jobj.getString("appkey");
						int packageName = jobj.getInt("id");
						String firm_version = jobj.getString("token");
						String remark = jobj.getString("zq");

						TestApp app = new TestApp(id, test_type_name, title, version, img_url,title,title,
								"", "0", 0, "", firm_version, online_time, 0, packageName, remark);
						list.add(app);
					} catch (Exception e) {
					}
				}
				i = 0;
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
			}
			rid++;
		}
		return list;
	}

	/**
	 * All reads happen before any setter runs, so a failure returns the empty AppNewsListData with
	 * no fields set. body is always set to "".
	 */
	public static AppNewsListData getGonglDe(JSONObject json) {
		AppNewsListData cd = new AppNewsListData();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			try {
				String title = json.getString("title");
				String pubdate = json.getString("pubdate");
				JSONObject jd = json.getJSONObject("downinfo");
				int aid = jd.getInt("aid");
				String packageName = jd.getString("packagename");
				int versionCode = jd.getInt("versioncode");
				cd.setTitle(title);
				cd.setPubdate(pubdate);
				cd.setBody("");
				cd.setAppID(aid);
				cd.setPackageName(packageName);
				cd.setVersionCode(versionCode);
				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				break;
			}
			rid++;
		}
		return cd;
	}

	/**
	 * Returns false without calling dc when any value is null or blank, checking the rows in
	 * order. Only the msg value is URL-encoded as UTF-8; the other values go in raw.
	 */
	public static boolean setCommentData(String param[][], DataCallback dc, Context context) {
		String url = "http://pinglun.appportal.example/index.php?m=apizhushou&a=submit";
		for (String[] param1 : param) {
			if(param1[1] == null || "".equals(param1[1].trim())) {
				return false;
			}
			if("msg".equals(param1[0])) {
				try {
					url = url + "&" + param1[0] + "=" + URLEncoder.encode(param1[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				url = url + "&" + param1[0] + "=" + param1[1];
			}

		}
		try {
			// The stream from HttpUtils.openStream is closed unread, so success means only that a
			// stream was returned. A null stream or an exception leads to dc.errorBackcall and a
			// false result.
			InputStream is = HttpUtils.openStream(url, context);
			if (is != null) {
				is.close();
				dc.backcall("成功");
				return true;
			} else {
				dc.errorBackcall("出错了");
				return false;
			}
		} catch (Exception e) {
			dc.errorBackcall("出错了");
			LogUtil.logDebugAt("出错了!");
		}
		return false;
	}

	/**
	 * A missing data array breaks with an empty list, and an element lacking any of the five
	 * fields is skipped.
	 */
	public static List<AppCommentListData> getCommentList(JSONObject json) {
		List<AppCommentListData> list = new ArrayList<AppCommentListData>();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			list.clear();
			try {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {

						JSONObject jobj = jsonArray.getJSONObject(j);

						int id = jobj.getInt("id");
						int score = jobj.getInt("score");
						String username = jobj.getString("username");
						String dtimeename = jobj.getString("dtimeename");
						String msg = jobj.getString("msg");
						AppCommentListData cd = new AppCommentListData(id,
								score, username, dtimeename, msg);
						list.add(cd);
					} catch (Exception e) {

					}
				}
				i = 0;
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + rid + "次重连连接");
				break;
			}
			rid++;
		}
		return list;
	}

	/**
	 * Reads one app from top-level fields and returns null if any required field fails to read.
	 */
	public static AppDetailListData getAppde(JSONObject json) {
		AppDetailListData cd = null;
		int i = 1;
		int rid = 0;
		while (i != 0) {
			try {
				int id = json.getInt("aid");
				String name = json.getString("title");
				String type_name = json.getString("typename");
				String hz_name = json.getString("corpname");
				String versions = json.getString("versions");
				String down_url = json.getString("url");
				int kacount = json.getInt("kacount");
				// The size text gets an "M" suffix, so "12.5" becomes "12.5M".
				String sizes = json.getString("size") + "M";
				int level = json.getInt("rank");
				// did is optional and defaults to 0 when it is missing or unreadable.
				int did = 0;
				try {
					did = json.getInt("did");
				} catch (Exception e) {
				}
				// Drops the last nine characters of pubdate, so a 19-character value keeps its
				// first 10. A value shorter than nine characters throws, and the method returns
				// null.
				String issue_time = json.getString("pubdate").substring(0,
						(json.getString("pubdate").length() - 9));
				String safe = json.getString("accreditname");
				// A literal "null" text from the server is shown as an empty string.
				if ("null".equals(safe)) {
					safe = "";
				}
				String safe_info = json.getString("exp");
				String language = json.getString("languagename");
				String update_time = json.getString("downs");
				String token = json.getString("token");
				String appKey = json.getString("appkey");
				// imgurls is read with getString and parsed again into a JSONArray; an entry that
				// fails to read leaves a null slot in image_url.
				JSONArray jsonArray = new JSONArray(json.getString("imgurls"));
				String image_url[] = new String[jsonArray.length()];
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						LogUtil.logDebugAt("getData [imgurl" + j + ":"
								+ jsonArray.get(j).toString() + "]");
						image_url[j] = jsonArray.get(j).toString();
					} catch (Exception e) {

					}
				}
				cd = new AppDetailListData(id, name, "",
						type_name, "", versions, sizes, level, issue_time,
						safe, safe_info, language, update_time, image_url,
						type_name, token, appKey, hz_name,kacount, did, down_url);
				i = 0;
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + rid + "次重连连接");
				cd = null;
				break;
			}
			rid++;
		}
		return cd;
	}

	/**
	 * A missing data array breaks with an empty list, and an element lacking any field is skipped.
	 */
	public static List<CollectionListItemData> getZhuanjiList(JSONObject json) {

		List<CollectionListItemData> list = new ArrayList<CollectionListItemData>();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			list.clear();
			try {

				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						//aid;click;description;icon;litpic;pubdatename;title
						int aid = jobj.getInt("aid");
						int click = jobj.getInt("click");
						String description = jobj.getString("description");
						String icon = jobj.getString("icon");
						String title = jobj.getString("title");
						String litpic = jobj.getString("litpic");
						String pubdatename = jobj.getString("pubdatename");
						list.add(new CollectionListItemData(aid, click,
								description, icon, title, litpic, pubdatename));
					} catch (Exception e) {

					}
				}

				i = 0;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
				break;
			}
			rid++;
		}
		return list;
	}

	/**
	 * A failed pass repeats the same parse, with the six-pass limit of getBbsCommentList, and an
	 * element missing zt or ka is dropped by the inner catch.
	 */
	public static List<AppListItemData> getAppList(JSONObject json, Context context) {
		List<AppListItemData> list = new ArrayList<AppListItemData>();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			rid++;
			list.clear();
			try {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						int aid = jobj.getInt("id");
						String titles = jobj.getString("title");
						String token = jobj.getString("token");
						String icon = jobj.getString("icon");
						String version = jobj.getString("versions");
						int classid = jobj.getInt("classid");
						String chanel = jobj.getString("channel");
						String appkey = jobj.getString("appkey");
						String typename = jobj.getString("typename");
						String remark = jobj.getString("remark");
						String zq = jobj.getString("zq");
						int did = jobj.getInt("did");
						// trim runs only after the empty check, so a rank of "  " is not treated
						// as empty; parseInt then gets "" and throws, and the element is skipped.
						int rank = ("".equals(jobj.getString("rank")))?0:Integer.parseInt(jobj.getString("rank").trim());
						int versioncode= "".equals(jobj.getString("versioncode"))?0: Integer.parseInt(jobj.getString("versioncode").trim());
						 float size= 0f;
						 try {
							 // An unparseable size keeps 0 without dropping the element.
							 size = "".equals(jobj.getString("size"))?0f:(float)jobj.getDouble("size");
						 }catch (Exception e){

						 }
						 try {
						boolean zt = jobj.getBoolean("zt");
						boolean ka = jobj.getBoolean("ka");
						AppListItemData cd = new AppListItemData(aid, titles,"",
								icon, version, size, rank, classid, token, appkey, versioncode, zt, ka, typename, remark, did, zq,null);
						list.add(cd);
						}catch (Exception e){

						}
					} catch (Exception e) {

					}
				}
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return list;
	}

	/**
	 * Each element becomes a BaData with id, title, litpic and a numeric channel, and every
	 * element must also have a data object or it is skipped. Channel "8" adds one BannerData built
	 * from that object, channel "22" adds one CollectionListItemData, and any other channel keeps
	 * just the base fields.
	 */
	public static List<BaData> getBannerData(JSONObject json) {
		List<BaData> list = new ArrayList<BaData>();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			rid++;
			list.clear();
			try {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						String id = jobj.getString("id");
						String title = jobj.getString("title");
						String litpic = jobj.getString("litpic");
						String channel = jobj.getString("channel");
						BaData bd = new BaData();
						bd.setId(Integer.parseInt(id));
						bd.setTitle(title);
						bd.setLitpic(litpic);
						bd.setChannel(Integer.parseInt(channel));
						JSONObject jdata = jobj.getJSONObject("data");
						// Compares the channel string, so "08" does not match here even though it
						// parses to 8 above.
						if (channel.equals("8")) {

							String gameId = jdata.getString("id");
							String gameTitle = jdata.getString("title");
							String icon = jdata.getString("icon");
							float size= 0f;
							try {
								size = "".equals(jdata.getString("size"))?0f:(float)jdata.getDouble("size");
							}catch (Exception e){

							}
							int rank = ("".equals(jdata.getString("rank")))?0:Integer.parseInt(jdata.getString("rank").trim());
							int classId = jdata.getInt("classid");
							String gameChannel = jdata.getString("channel");
							int gameChannelNumber = Integer.parseInt(gameChannel);
							String versions = jdata.getString("versions");
							String token = jdata.getString("token");
							String appkey = jdata.getString("appkey");
							String typename = jdata.getString("typename");
							int versionCode= "".equals(jdata.getString("versioncode"))?0: Integer.parseInt(jdata.getString("versioncode").trim());
							boolean zt = jdata.getBoolean("zt");
							boolean ka = jdata.getBoolean("ka");
							String remark = jdata.getString("remark");
							int did = jdata.getInt("did");
							String zq = jdata.getString("zq");
							String cover = jdata.getString("litpic");
							BannerData banner = new BannerData(Integer.parseInt(gameId), gameTitle, icon, size, rank, classId, gameChannelNumber, versions, token, appkey, typename, versionCode, ka, zt, remark, did, cover, zq);
							List<BannerData> alist = new ArrayList<BannerData>();
							alist.add(banner);
							bd.setBannerDataList(alist);
						} else if (channel.equals("22")) {
							String zhuanjiNum = jdata.getString("aid");
							String title2 = jdata.getString("title");
							String icon2 = jdata.getString("icon");

							String des_info = jdata.getString("dsc");
							String usernum = jdata.getString("num");
							String cover2 = jdata.getString("litpic");
							String looknum = jdata.getString("click");
							ArrayList<CollectionListItemData> clist = new ArrayList<CollectionListItemData>();
							// pubdatename is passed as null for items of this channel.
							clist.add(new CollectionListItemData(Integer.parseInt(zhuanjiNum),
									Integer.parseInt(looknum), des_info, icon2, title2, cover2, null));
							bd.setCollectDataList(clist);
						}
						list.add(bd);
					} catch (Exception e) {

					}
				}
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return list;
	}

	/**
	 * Parses once: the loop sets i = 0 after the try whether or not it succeeded, so a failure
	 * returns whatever was added before it.
	 */
	public static List<AppNewsListData> getAppStrData(JSONObject json) {
		List<AppNewsListData> list = new ArrayList<AppNewsListData>();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			list.clear();
			try {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						int aid = jobj.getInt("aid");
						String title = jobj.getString("title");
						String body = jobj.getString("description");
						String pubdate = jobj.getString("pubdate");
						String url=jobj.getString("arcurl");
						AppNewsListData news = new AppNewsListData(aid, title,
								body, pubdate, "", 0, "", 0,url);
						list.add(news);
					} catch (Exception e) {

					}
				}
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			// 只解析一次，无论成功与否
			i = 0;
			rid++;
		}
		return list;
	}

	/**
	 * Never reports a next page: the callback always receives {list, false}. Only JSONException is
	 * caught at the outer level, and an element that fails is skipped.
	 */
	public static void getNecessaryGameListData(DataCallback callback,
												JSONObject jsonObject, Context context) {

		List<AppListItemData> list = new ArrayList<AppListItemData>();
		String title = "";
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					title = item.getString("title");
					String token = item.getString("token");
					String icon = item.getString("icon");
					String versions = item.getString("versions");
					int classid = item.getInt("classid");
					String appkey = item.getString("appkey");
					String typename = item.getString("typename");
					String remark = item.getString("remark");
					String zq = item.getString("zq");
					int did = item.getInt("did");
					int rank = "".equals(item.getString("rank"))?0:Integer.parseInt(item.getString("rank").trim());
					int versioncode = "".equals(item.getString("versioncode"))?0:Integer.parseInt(item.getString("versioncode").trim());
					float size = 0f;
					try {
						size = "".equals(item.getString("size"))?0f:(float)item.getDouble("size");
					}catch (Exception e){

					}
					boolean zt = item.getBoolean("zt");
					boolean ka = item.getBoolean("ka");
					AppListItemData cd = new AppListItemData(id, title,"",
							icon, versions, size, rank, classid, token, appkey, versioncode, zt, ka, typename, remark, did, zq,null);
					list.add(cd);
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			LogUtil.logException(e);
			e.printStackTrace();
		}
		callback.backcall(new Object[] { list, false });
	}

	/**
	 * Passes {list, isNext} to callback.backcall. If next is missing, the JSONException skips the
	 * whole array, and an empty list goes out with false.
	 */
	public static void getListData(DataCallback callback, JSONObject jsonObject, Context context) {

		List<AppListItemData> list = new ArrayList<AppListItemData>();
		boolean isNext = false;
		String title = "";
		try {
			isNext = jsonObject.getBoolean("next");
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					title = item.getString("title");
					String token = item.getString("token");
					String icon = item.getString("icon");
					String versions = item.getString("versions");
					int classid = item.getInt("classid");
					String appkey = item.getString("appkey");
					String typename = item.getString("typename");
					String remark = item.getString("remark");
					String zq = item.getString("zq");
					int did = item.getInt("did");
					int rank =  "".equals(item.getString("rank"))?0:Integer.parseInt(item.getString("rank").trim());
					int versioncode = "".equals(item.getString("versioncode"))?0: Integer.parseInt(item.getString("versioncode").trim());
					float size = 0f;
					try {
						size = "".equals(item.getString("size"))?0f: (float) item.getDouble("size");
					}catch (Exception e) {

					}
					boolean zt = item.getBoolean("zt");
					boolean ka = item.getBoolean("ka");
					AppListItemData cd = new AppListItemData(id, title,"",
							icon, versions, size, rank, classid, token, appkey, versioncode, zt, ka, typename, remark, did, zq,null);
					list.add(cd);
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			LogUtil.logException(e);
			e.printStackTrace();
		}
		callback.backcall(new Object[] { list, isNext });
	}

	/**
	 * dd supplies the gift count and dname the title. backcall receives {list, isNext, errcode,
	 * msg} even when parsing stopped part way.
	 */
	public static void getGameForGiftData(DataCallback callback,JSONObject jo) {
		boolean isNext = false;
		int errcode = 0;
		String msg = "";
		List<GameForGiftData> list=new ArrayList<GameForGiftData>();
		try{
			if(jo.has("errcode")){
				errcode = Integer.parseInt(jo.getString("errcode"));
			}
			if(jo.has("msg")){
				msg = jo.getString("msg");
			}
			isNext=jo.getBoolean("next");
			LogUtil.logDebugAt("DataGeterImpl  next :"+isNext);
			JSONArray jsonArray=jo.getJSONArray("data");
			for(int j=0;j<jsonArray.length();j++){
				try {
					JSONObject jobj=jsonArray.getJSONObject(j);
					String icon=jobj.getString("icon");
					int giftNumber = jobj.getInt("dd");
					String dname = jobj.getString("dname");
					int did = jobj.getInt("did");
					GameForGiftData game=new GameForGiftData();
					game.setDid(did);
					game.setTitle(dname);
					game.setIcon(icon);
					game.setGiftNumber(giftNumber);
					list.add(game);
				} catch (Exception e) {

				}
			}
		}catch (Exception e) {
			LogUtil.logException(e);
		}
		callback.backcall(new Object[]{list,isNext, errcode, msg});
	}


	/**
	 * A missing data key calls errorBackcall(null) and returns without calling backcall. Otherwise
	 * Gson maps the array onto AppItemData, and a Gson failure leaves list null, which is still
	 * passed to backcall.
	 */
	public static void  getSearchKeyWordsData(DataCallback callback,JSONObject jo){

		List<AppItemData> list = null;

		try {
			if (!jo.has("data")) {
				callback.errorBackcall(null);
				return;
			}
			JSONArray array = jo.getJSONArray("data");

			Gson gs = new Gson();
			list = gs.fromJson(array.toString(), new TypeToken<List<AppItemData>>(){}.getType());
		} catch (Exception e){
			e.printStackTrace();
		}

		callback.backcall(list);
	}

	/**
	 * With no data key the callback gets a two-slot array {list, isNext}; otherwise it gets four
	 * slots {list, isNext, errcode, msg}, so callers must check the length. tobind is always 0
	 * here, and money defaults to 0 when it is absent.
	 */
	public static void getCardGiftListData(DataCallback callback, JSONObject jo) {
		List<AppGiftNoData> list = new ArrayList<AppGiftNoData>();
		boolean isNext = false;
		int errcode = 0;
		String msg = "";
		try {
			if (jo.has("errcode")) {
				errcode = Integer.parseInt(jo.getString("errcode"));
			}
			if (jo.has("msg")) {
				msg = jo.getString("msg");
			}
			isNext = jo.getBoolean("next");
			if (!jo.has("data")) {
				callback.backcall(new Object[] { list, isNext });
				return;
			}
			JSONArray jsonArray = jo.getJSONArray("data");
			for (int j = 0; j < jsonArray.length(); j++) {
				try {
					JSONObject jobj = jsonArray.getJSONObject(j);
					int aid = jobj.getInt("aid");
					String title = jobj.getString("shorttitle");
					String icon = jobj.getString("icon");
					int proportion = jobj.getInt("proportion");
					String endline = jobj.getString("endline");
					String beginline = jobj.getString("beginline");
					int status = jobj.getInt("status");
					String dname = jobj.getString("dname");
					String reward = jobj.getString("reward");
					int money = 0;
					if (jobj.has("money")) {
						money = jobj.getInt("money");
					}
					AppGiftNoData cd = new AppGiftNoData(aid, title, beginline, endline, "", reward, "", 0, status, proportion, icon, "", 0, dname, money);
					list.add(cd);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.backcall(new Object[]{list, isNext, errcode, msg});
	}

	/**
	 * Fills the caller's GameForGiftData in place and passes that same object to backcall. If
	 * reading data throws, datajo stays "" and parsing continues; only a data value of "null" ends
	 * early with errorBackcall.
	 */
	public static void getGameGiftData(GameForGiftData localGameData, DataCallback callback, JSONObject jo) {
		String datajo = "";
		try {
			datajo =jo.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(datajo==null||datajo.equals("null")){
			callback.errorBackcall("data is null");
		}else{
			try {
				String token=jo.getString("token");
				String id=jo.getString("aid");
				String versions = jo.getString("versions");
				String versioncode = "0";
				// The version code key is tried as verioncode first and VerionCode second; an
				// empty or absent value leaves "0".
				if (jo.has("verioncode")) {
					if(jo.getString("verioncode") == null || jo.getString("verioncode").equals("")) {
						versioncode = "0";
					} else {
						versioncode = jo.getString("verioncode");
					}
				} else if (jo.has("VerionCode")) {
					if(jo.getString("VerionCode") == null || jo.getString("VerionCode").equals("")) {
						versioncode = "0";
					} else {
						versioncode = jo.getString("VerionCode");
					}
				}
				String typename = jo.getString("Typename");
				// The local names are shifted: zq holds the size field and lv holds the zq field,
				// and they are stored with setSize and setZq respectively.
				String zq = jo.getString("size");
				String lv = jo.getString("zq");
				String download = jo.getString("wlink");
				String key =jo.getString("packageName");
				// 解析任务信息
				String task =jo.getString("task");
				// A literal "null" task string skips Gson; any other value is parsed into
				// AppItemData.Task and stored in the public task field.
				if(!task.equals("null")){
					Gson gson = new Gson();
					localGameData.task = gson.fromJson(task , AppItemData.Task.class);
				}
				localGameData.setVersions(versions);
				localGameData.setVersioncode(Integer.valueOf(versioncode));
				localGameData.setTypename(typename);
				localGameData.setSize(Float.parseFloat(zq));
				localGameData.setToken(token);
				localGameData.setId(Integer.parseInt(id));
				localGameData.setZq(lv);
				localGameData.setWlink(download);
				localGameData.setAppkey(key);
			} catch (JSONException e) {
				e.printStackTrace();
				callback.errorBackcall("data is null");
				return;
			}
			callback.backcall(localGameData);
		}

	}
	/**
	 * Gson maps each element of data onto AppNewsListData fields by name. If next or data is
	 * missing, the callback gets an empty list and false.
	 */
	public static void getNewsList(DataCallback callback,JSONObject json){
		boolean isNext=false;
		List<AppNewsListData> mdata=new ArrayList<AppNewsListData>();
		try {
			isNext = json.getBoolean("next");
			JSONArray jsonArray = json.getJSONArray("data");
			Gson gson =new Gson();


			mdata=gson.fromJson(jsonArray.toString(), new TypeToken<List<AppNewsListData>>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.backcall(new Object[]{mdata,isNext});
	}
	/**
	 * Uses the same Gson mapping as getNewsList but returns the list directly; the next flag is
	 * read and then dropped.
	 */
	public static List<AppNewsListData> getNewsBannerList(JSONObject json){
		boolean isNext=false;
		List<AppNewsListData> mdata=new ArrayList<AppNewsListData>();
		try {
			isNext = json.getBoolean("next");
			JSONArray jsonArray = json.getJSONArray("data");
			Gson gson =new Gson();


			mdata=gson.fromJson(jsonArray.toString(), new TypeToken<List<AppNewsListData>>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mdata;
	}

	/**
	 * Maps fields by hand rather than with Gson: aid must be numeric and arcurl becomes the url,
	 * and an element that fails either is skipped.
	 */
	public static void getNewsListData(DataCallback callback,JSONObject jsonObject){
		List<AppNewsListData> list=new ArrayList<AppNewsListData>();
		boolean isNext=false;
		try {
			isNext = jsonObject.getBoolean("next");
			JSONArray jsonArray=jsonObject.getJSONArray("data");
			for(int j=0;j<jsonArray.length();j++){
				try {
					JSONObject jobj=jsonArray.getJSONObject(j);
					String aid=jobj.getString("aid");
					String title=jobj.getString("title");
					String description = jobj.getString("description");
					String pubdate = jobj.getString("pubdate");
					String url=jobj.getString("arcurl");
					AppNewsListData news=new AppNewsListData(Integer.parseInt(aid),title,description,pubdate,"",0,"",0,url);
					list.add(news);
				} catch (Exception e) {

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.backcall(new Object[]{list,isNext});
	}

	/**
	 * Same Gson mapping and callback shape as getNewsList: {list, next flag}, or an empty list
	 * with false on JSONException.
	 */
	public static void getSearchNewsListData(DataCallback callback,JSONObject jo){
		boolean isNext=false;
		List<AppNewsListData> mdata=new ArrayList<AppNewsListData>();
		try {
			isNext = jo.getBoolean("next");
			JSONArray jsonArray = jo.getJSONArray("data");
			Gson gson =new Gson();


			mdata=gson.fromJson(jsonArray.toString(), new TypeToken<List<AppNewsListData>>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.backcall(new Object[]{mdata,isNext});
	}

	/**
	 * The callback receives a one-slot array. On failure the AppNewsListData is still sent, empty,
	 * because every read happens before the setters.
	 */
	public static void getNewsDetailData(DataCallback callback,JSONObject jo){
		AppNewsListData cd = new AppNewsListData();
		try {
			String title = jo.getString("title");
			String pubdate = jo.getString("pubdate");
			JSONObject jd = jo.getJSONObject("downinfo");
			int aid = jd.getInt("aid");
			String packageName = jd.getString("packagename");
			int versionCode = jd.getInt("versioncode");
			cd.setTitle(title);
			cd.setPubdate(pubdate);
			cd.setBody("");
			cd.setAppID(aid);
			cd.setPackageName(packageName);
			cd.setVersionCode(versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.backcall(new Object[]{cd});
	}

	/**
	 * Setters run as each field is read, so after six failed passes the returned object holds
	 * whatever fields came before the failing one. bodyshipinarray is optional; when present, its
	 * non-null entries are stored as strings.
	 */
	public static NewsDetailInfo getNewsRaidersDetail(JSONObject jo,boolean gonl){
		NewsDetailInfo ndf = new NewsDetailInfo();
		int i = 1;
		int rid = 0;
		List<String> list = new ArrayList<String>();
		while (i != 0) {
			rid++;
			try {
				ndf.setAid(jo.getString("aid"));
				ndf.setTitle(jo.getString("title"));
				ndf.setUrl(jo.getString("url"));
				ndf.setPubdate(jo.getString("pubdate"));
				if (jo.has("bodyshipinarray")) {
					JSONArray ja = jo.getJSONArray("bodyshipinarray");
					for (int j = 0; j < ja.length(); j++) {
						try {
							if (ja.get(j) != null) {
								list.add(ja.get(j).toString());
							}
						} catch (Exception e) {
							e.toString();
						}
					}
					ndf.setList(list);
				}
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return ndf;
	}

	/**
	 * Parses the raw string, and each key is optional, keeping its default of 0, 0 or "" when
	 * absent. Malformed text also returns the defaults.
	 */
	public static Object[] getMyTaskData(String ss) {
		int status = 0;
		int errcode = 0;
		String errmsg = "";
		try {
			JSONObject jo = new JSONObject(ss);
			if(jo.has("status")){
				status = jo.getInt("status");
			}
			if(jo.has("errcode")){
				errcode = jo.getInt("errcode");
			}
			if(jo.has("errmsg")){
				errmsg = jo.getString("errmsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { status, errcode, errmsg };
	}

	/**
	 * data is read as a boolean flag; returns {flag, errcode, errmsg}, with false, 0 and "" for
	 * anything missing or malformed.
	 */
	public static Object[] setGoldData(String data) {
		boolean data_ = false;
		int errcode = 0;
		String errmsg = "";
		try {
			JSONObject jo = new JSONObject(data);
			if(jo.has("data")){
				data_ = jo.getBoolean("data");
			}
			if(jo.has("errcode")){
				errcode = jo.getInt("errcode");
			}
			if(jo.has("errmsg")){
				errmsg = jo.getString("errmsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[]{data_,errcode,errmsg};
	}

	public static Object[] getMyGoldData(String ss) {
		// Defaults to -1 so that a missing balance differs from a real balance of 0.
		int money = -1;
		int errcode = 0;
		String errmsg = "";
		try {
			JSONObject jo = new JSONObject(ss);
			if(jo.has("money")){
				money = jo.getInt("money");
			}
			if(jo.has("errcode")){
				errcode = jo.getInt("errcode");
			}
			if(jo.has("errmsg")){
				errmsg = jo.getString("errmsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { money, errcode, errmsg};
	}


	/**
	 * No exception is caught here, so Gson errors on malformed text reach the caller.
	 */
	public static List<PrizeData> getPrizeData(String data){
		List<PrizeData> list = null;
		Gson gs = new Gson();

		list = gs.fromJson(data,new TypeToken<List<PrizeData>>(){}.getType());

		return list;
	}

	/**
	 * Returns null when the text is not JSON or has no data object; otherwise Gson maps data onto
	 * TaskSignData.
	 */
	public static TaskSignData getMyTaskSignData(String ss) {
		TaskSignData taskSignData= null;
		try {
			JSONObject jsData = null;
			jsData = new JSONObject(ss).getJSONObject("data");
			Gson gs = new Gson();
			taskSignData = gs.fromJson(jsData.toString(),TaskSignData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return taskSignData;
	}


	/**
	 * 获取表情数据
	 * */
	public static List<EmojiData> getEmojiData(JSONObject json) {
		// Each element supplies a code and an image URL, and the same six-pass retry limit as
		// getBbsCommentList applies.
		List<EmojiData> list = new ArrayList<EmojiData>();
		int i = 1;
		int rid = 0;
		while (i != 0) {
			rid++;
			list.clear();
			try {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jobj = jsonArray.getJSONObject(j);
						String code = jobj.getString("code");
						String imgurl = jobj.getString("imgurl");
						EmojiData emj = new EmojiData();
						emj.setCode(code);
						emj.setImgurl(imgurl);
						list.add(emj);
					} catch (Exception e) {
					}
				}
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return list;
	}
	/**
	 * 发表评论，或帖子，或回复
	 * */
	public static Object[] getPosts(String s) {
		// Performs the same read as getReply, parsing status and msg from the raw string, with the
		// same six-pass limit.
		int i = 1;
		int rid = 0;
		String msg = "";
		int status = 0;
		while (i != 0) {
			rid++;
			try {
				JSONObject json = new JSONObject(s);
				status = json.getInt("status");
				msg = json.getString("msg");
				i = 0;
			} catch (Exception e) {
				if (rid > 10) {
					break;
				}
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + rid + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			rid++;
		}
		return new Object[] { status, msg};
	}

	/**
	 * Returns orderBy unchanged; the loop body runs exactly once.
	 */
	public static String getPlayGameIconData(String orderBy) {
		int i = 1;
		String url = null;
		while (i != 0) {
			url = orderBy;
			i = 0;
		}
		return url;
	}

}
