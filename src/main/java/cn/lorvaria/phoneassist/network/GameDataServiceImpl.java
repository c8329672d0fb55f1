/*
 * Client for a game-assistant backend. Each public method builds a GET URL from a base address
 * plus "&key=value" pairs, fetches the body over HTTP, parses the JSON into model objects, and
 * reports the outcome through DataCallback.backcall or errorBackcall before it returns. Most fetch
 * methods share one loop shape: an exception means another attempt, a body equal to FALSE_RESPONSE
 * ends the call at once, and a malformed list element is skipped without failing the request. The
 * hasNext field is written by the list methods that read "next" and is echoed by several methods
 * that never read it, so its value carries over from one call to the next. Uploads take one of two
 * paths: an Apache HttpClient form post (checkUpdateApps, checkInstalledGames) or a multipart body
 * built by postMultipart or HttpUtils.uploadMultipartForm.
 */
package cn.lorvaria.phoneassist.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.lorvaria.phoneassist.WelcomePage;
import cn.lorvaria.phoneassist.common.AppCommentListData;
import cn.lorvaria.phoneassist.common.AppDetailListData;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.AppHisGameData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.BaData;
import cn.lorvaria.phoneassist.common.BannerData;
import cn.lorvaria.phoneassist.common.CollectionListItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.Flag;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.HotwordData;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.common.NecessaryListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.SearchHotData;
import cn.lorvaria.phoneassist.common.TestApp;
import cn.lorvaria.phoneassist.common.UserInfo;
import cn.lorvaria.phoneassist.common.VpnData;
import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.gametools.StreamUtil;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods do their network I/O synchronously on the calling thread and call the callback on
 * that same thread. Because the instance holds the mutable hasNext field, one instance used by
 * several threads at once can report another call's paging flag.
 */
@SuppressLint("SimpleDateFormat")
public class GameDataServiceImpl implements GameDataService {

	/**
	 * Paging flag parsed from the response key "next". Methods that never parse "next"
	 * (getCollectionList, getTagsList, getNecessaryList, getDownloadServerCount,
	 * getCollectionSubPageList) still put it in their result, so they report whatever value the
	 * previous call left here, or false on a new instance.
	 */
	private boolean hasNext;
	/**
	 * Holds a label string; none of the methods shown read it.
	 */
	String jsonTag = "Json message";
	/**
	 * Attempt limit for the retry loops. The check sits at the top of each loop and count grows
	 * once per pass, so a loop makes at most 10 attempts before it calls errorBackcall.
	 * getDownloadStatus uses its own limit of 2.
	 */
	public final static int MAX_RETRIES = 10;
	/**
	 * Literal body the server sends to signal failure. It is compared with equals, so only an
	 * exact match counts; a body such as "false\n" is not caught here and goes on to the JSON
	 * parser instead.
	 */
	public final static String FALSE_RESPONSE = "false";
	private float rating;

	/**
	 * Appends each pair as "&name=value" in array order, without URL-encoding, so a value that
	 * contains '&' or a space changes the query. For example {{"id","1"},{"data","1234"}} yields
	 * the base URL plus "&id=1&data=1234". Every inner array needs at least two elements, or the
	 * loop throws ArrayIndexOutOfBoundsException.
	 */
	public String buildKaLinghaoUrl(String[][] numArray) {
		String url = "http://ka.vendor.example/index.php?m=apizhushou&a=linghaoGt2";
		for (String[] num : numArray) {
			url += "&" + num[0] + "=" + num[1];
		}
		return url;
	}

	/**
	 * Same as buildLinghaoUrlWithPath with the path fixed to the linghao action.
	 */
	public String buildLinghaoUrl(String[][] numArray) {
		return buildLinghaoUrlWithPath("m=apizhushou&a=linghao", numArray);
	}

	/**
	 * The path is concatenated directly onto the Linghao() base with no separator, so that base
	 * has to end where the query parameters begin.
	 */
	public String buildLinghaoUrlWithPath(String path, String[][] numArray) {
		String url = DataTypeMap.NetHeadURL.Linghao() + path;
		for (String[] num : numArray) {
			url += "&" + num[0] + "=" + num[1];
		}
		return url;
	}

	/**
	 * Makes one request to the statistics URL, with "source=8" ahead of the caller's pairs. The
	 * body is read and then dropped, exceptions are only printed, and the callback is never
	 * invoked, so callers get no signal of success or failure.
	 */
	public void sendStatistics(String[][] params, DataCallback callback,
			Context context) {
		String urlPath = buildStatisticsUrl("source=8", params);
		InputStream is = null;
		try {
			is = HttpUtils.openStream(urlPath, context);
			byte[] data = StreamUtil.readBytes(is);
			String strResult = new String(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取VPN加速列表，只请求一次
	 */
	public void getVpnList(DataCallback callback, Context context) {
		// Makes exactly one request. Every path through the loop body either returns or clears
		// loadFaile, so the MAX_RETRIES branch never fires in this method. An exception while
		// fetching or while parsing the top-level array ends in errorBackcall. An element missing
		// "id" or "data" is skipped. On success the result is Object[]{List<VpnData>}.
		List<VpnData> data_list_tmp = new ArrayList<VpnData>();
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("网络连接错误，暂时关闭VPN接口");
				return;
			}
			data_list_tmp.clear();
			try {
				String url = "http://zhushouapi.vendor.example/index.php?m=jiasu&a=lists";
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				// The server signals failure with a literal "false" body, which ends the call
				// without reading any items.
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONArray array = new JSONArray(strResult);
					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							int appid = jasonObject.getInt("id");
							String data1 = jasonObject.getString("data");
							data_list_tmp.add(new VpnData(appid, data1));
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
				LogUtil.logException(e);
				callback.errorBackcall("网络连接错误，暂时关闭VPN接口");
				return;
			}
			count++;
			loadFaile = false;
		}
		callback.backcall(new Object[] { data_list_tmp });
	}

	/*
	 * 获取专区网页内容，只请求一次
	 */
	public void getWebPage(DataCallback callback, Context context, int did) {
		// Makes a single attempt and returns the raw page body as a plain String, not wrapped in
		// an Object[] like most results in this class. The body is decoded with the platform
		// default charset. Any exception goes straight to errorBackcall.
		String url = "http://m.vendor.example/index.php?m=zq&did=" + did;
		String strResult = "";
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("网络连接错误");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				strResult = new String(data);
			} catch (Exception e) {
				LogUtil.logException(e);
				callback.errorBackcall("网络连接错误");
				return;
			}
			count++;
			loadFaile = false;
		}
		callback.backcall(strResult);
	}

	public void getVpnStatus(DataCallback callback, Context context) {
		// Makes a single attempt. A failure is swallowed, so backcall always runs with
		// Object[]{status}. The status is the response body, or FALSE_RESPONSE when the request
		// threw, so callers cannot tell a failed request from a server that answered "false".
		boolean loadFaile = true;
		int count = 0;
		String strResultStatus = FALSE_RESPONSE;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("网络连接错误，暂时关闭VPN接口");
				return;
			}

			try {
				String urlStatus = "http://zhushouapi.vendor.example/index.php?m=jiasu&a=status";
				InputStream is = HttpUtils.openStream(urlStatus, context);
				byte[] data = StreamUtil.readBytes(is);
				strResultStatus = new String(data);
			} catch (Exception e) {
			}
			count++;
			loadFaile = false;
		}
		callback.backcall(new Object[] { strResultStatus });
	}

	/**
	 * 获取海外游戏列表
	 */
	public void getOverseasGames(DataCallback callback, Context context) {

		// The request itself is retried: an exception while connecting, reading, or parsing the
		// top level (for example a missing "next" or "data") is logged, and the loop runs again
		// until 10 attempts are used up. A "false" body stops the call at once with errorBackcall.
		// On success the callback gets Object[]{List<AppListItemData>, Boolean}, and hasNext is
		// updated as a side effect.
		List<AppListItemData> data_list_tmp = new ArrayList<AppListItemData>();
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			// The list is cleared at the start of each pass, so a retry never appends to items
			// from an earlier attempt.
			data_list_tmp.clear();
			try {
				String url = "http://zhushouapi.vendor.example/android/overseasGames/";
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONObject json = new JSONObject(strResult);
					// A missing or non-boolean "next" throws here, which counts as a failed
					// attempt even when "data" is present.
					hasNext = json.getBoolean("next");
					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);
					JSONArray array = json.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							int id = jasonObject.getInt("id");

							String name = jasonObject.getString("title");
							String appname = jasonObject.getString("token");
							String imageUrl = jasonObject.getString("icon");

							String versions = jasonObject.getString("versions");
							int classid = jasonObject.getInt("classid");
							String channel = jasonObject.getString("channel");
							String appkey = jasonObject.getString("appkey");

							String classname = jasonObject
									.getString("typename");
							String gameDesc = jasonObject.getString("remark");
							String zq = jasonObject.getString("zq");
							int did = jasonObject.getInt("did");
							// An empty rank becomes 0; otherwise the value is trimmed and parsed,
							// so " 1500 " becomes 1500. A non-numeric rank throws, and the
							// per-item catch drops the whole item.
							int rank = "".equals(jasonObject.getString("rank")) ? 0
									: Integer.parseInt(jasonObject.getString(
											"rank").trim());
							// Same rule as rank: empty gives 0, otherwise the trimmed integer. Any
							// other non-numeric text drops the item.
							int versioncode = "".equals(jasonObject
									.getString("versioncode")) ? 0 : Integer
									.parseInt(jasonObject.getString(
											"versioncode").trim());

							// An empty size becomes 0. Unlike rank, any size parse error also
							// falls back to 0 instead of dropping the item, so "12.5" becomes
							// 12.5f and "abc" becomes 0.
							float size;
							try {
								size = !"".equals(jasonObject.getString("size")) ? (float) jasonObject
										.getDouble("size") : 0;
							} catch (Exception e) {
								size = 0;
							}
							boolean zt = jasonObject.getBoolean("zt");
							boolean ka = jasonObject.getBoolean("ka");

							// Argument order matches the other list parsers in this class: "" in
							// the third slot, the "zt" value before the "ka" value, and null last.
							data_list_tmp.add(new AppListItemData(id, name, "",
									imageUrl, versions, size, rank, classid,
									appname, appkey, versioncode, zt, ka,
									classname, gameDesc, did,
									zq, null));

						} catch (Exception e) {
						}
					}
					// Set only after the whole array has been walked. Errors in single elements
					// never cause a retry; only errors at the top level do.
					loadFaile = false;
				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });
	}

	/**
	 * 功能：获取列表界面的数据
	 */
	@Override
	public void getAppList(String[][] params, DataCallback callback, Context context) {

		// Same parsing as getOverseasGames, but the URL comes from buildCollectUrl with the
		// caller's pairs. For example {{"page","2"}} gives NEW_COLLETC_URL +
		// "m=Android&a=lists&page=2".
		String urlPath = buildCollectUrl("m=Android&a=lists", params);
		List<AppListItemData> data_list_tmp = new ArrayList<AppListItemData>();
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			data_list_tmp.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONObject json = new JSONObject(strResult);
					// This method and the other list methods that parse "next" overwrite the
					// shared field, which later calls may echo back.
					hasNext = json.getBoolean("next");
					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);
					JSONArray array = json.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							int id = jasonObject.getInt("id");

							String name = jasonObject.getString("title");
							String appname = jasonObject.getString("token");
							String imageUrl = jasonObject.getString("icon");

							String versions = jasonObject.getString("versions");
							int classid = jasonObject.getInt("classid");
							String channel = jasonObject.getString("channel");
							String appkey = jasonObject.getString("appkey");

							String classname = jasonObject
									.getString("typename");
							String gameDesc = jasonObject.getString("remark");
							String zq = jasonObject.getString("zq");
							int did = jasonObject.getInt("did");
							int rank = "".equals(jasonObject.getString("rank")) ? 0
									: Integer.parseInt(jasonObject.getString(
											"rank").trim());
							int versioncode = "".equals(jasonObject
									.getString("versioncode")) ? 0 : Integer
									.parseInt(jasonObject.getString(
											"versioncode").trim());

							float size;
							try {
								size = !"".equals(jasonObject.getString("size")) ? (float) jasonObject
										.getDouble("size") : 0;
							} catch (Exception e) {
								size = 0;
							}
							boolean zt = jasonObject.getBoolean("zt");
							boolean ka = jasonObject.getBoolean("ka");

							data_list_tmp.add(new AppListItemData(id, name, "",
									imageUrl, versions, size, rank, classid,
									appname, appkey, versioncode, zt, ka,
									classname, gameDesc, did,
									zq, null));

						} catch (Exception e) {
						}
					}
					loadFaile = false;
				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });
	}

	/**
	 * 获取下载状态
	 */
	public void getDownloadStatus(DataCallback callback, Context context) {
		// Uses a limit of 2 attempts instead of MAX_RETRIES. Exceptions are logged and retried,
		// and a "false" body is an immediate error. Every success path hands the callback a Flag
		// object rather than an Object[].
		Flag tfee = new Flag();
		int count = 0;
		boolean loadFaile = true;
		Gson gson = new Gson();

		while (loadFaile) {
			if (2 == count) {
				callback.errorBackcall("出错了");
				return;
			}
			try {
				String urlPath = "http://zhushouapi.vendor.example/index.php?m=Download&a=status";
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONObject json = new JSONObject(strResult);
					// When "list" is absent, the callback gets a default-constructed Flag as a
					// success, not an error.
					if (!json.has("list")) {
						callback.backcall(tfee);
						return;
					} else {

						// Gson maps the entire response body onto Flag, not just the "list" entry,
						// so every top-level key that matches a Flag field is filled.
						tfee = gson.fromJson(strResult, Flag.class);

						loadFaile = false;
					}
				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}

		callback.backcall(tfee);
	}

	/**
	 * 功能：获取必备游戏列表
	 */
	public void getNecessaryListGame(DataCallback callback, Context context) {

		// The list comes from NetAddress's URL. hasNext is reset to false and this method never
		// reads "next", so the second element of the result is false unless another thread changes
		// the field meanwhile. Retry and item rules are the same as in getOverseasGames.
		String urlPath = NetAddress.getNecessaryListGameUrl();
		List<AppListItemData> data_list_tmp = new ArrayList<AppListItemData>();
		int count = 0;
		boolean loadFaile = true;
		hasNext = false;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			data_list_tmp.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					// Only "data" is required at the top level. A missing "data" throws and counts
					// as a failed attempt.
					JSONArray array = new JSONObject(strResult)
							.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							int id = jasonObject.getInt("id");
							String name = jasonObject.getString("title");
							String appname = jasonObject.getString("token");
							String imageUrl = jasonObject.getString("icon");
							String versions = jasonObject.getString("versions");
							int classid = jasonObject.getInt("classid");
							String channel = jasonObject.getString("channel");
							String appkey = jasonObject.getString("appkey");
							String classname = jasonObject
									.getString("typename");
							String gameDesc = jasonObject.getString("remark");
							String zq = jasonObject.getString("zq");
							int did = jasonObject.getInt("did");
							int rank = "".equals(jasonObject.getString("rank")) ? 0
									: Integer.parseInt(jasonObject.getString(
											"rank").trim());
							int versioncode = "".equals(jasonObject
									.getString("versioncode")) ? 0 : Integer
									.parseInt(jasonObject.getString(
											"versioncode").trim());

							float size;
							try {
								size = !"".equals(jasonObject.getString("size")) ? (float) jasonObject
										.getDouble("size") : 0;
							} catch (Exception e) {
								size = 0;
							}
							boolean zt = jasonObject.getBoolean("zt");
							boolean ka = jasonObject.getBoolean("ka");

							data_list_tmp.add(new AppListItemData(id, name, "",
									imageUrl, versions, size, rank, classid,
									appname, appkey, versioncode, zt, ka,
									classname, gameDesc, did,
									zq, null));

						} catch (Exception e) {
						}
					}
					loadFaile = false;
				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });
	}

	/**
	 * 功能：获得游戏banner列表
	 */
	public void getBannerList(DataCallback callback, Context context) {

		// The page size is fixed at 3 in the URL. Each element's "channel" selects the nested
		// payload: "8" gives a game banner, "22" gives a collection, and any other value keeps
		// only the base fields.
		String urlPath = "http://zhushouapi.vendor.example/index.php?m=Android&a=getHuanDengList&pageSize=3";

		List<BaData> data_list_tmp = new ArrayList<BaData>();

		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			data_list_tmp.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONObject json = new JSONObject(strResult);
					// "next" is read before "data" is checked, so a response without "next" is
					// retried even when it has no data at all.
					hasNext = json.getBoolean("next");
					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);
					// A missing "data" key is a success with an empty list, not an error.
					if (!json.has("data")) {
						callback.backcall(new Object[] { data_list_tmp,
								hasNext });
						return;
					}

					JSONArray array = json.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							String id = jasonObject.getString("id");
							String title = jasonObject.getString("title");
							String litpic = jasonObject.getString("litpic");
							String channel = jasonObject.getString("channel");
							BaData ba = new BaData();
							// "id" and "channel" arrive as strings and are parsed as ints. A
							// non-numeric value drops the element through the per-item catch.
							ba.setId(Integer.parseInt(id));
							ba.setTitle(title);
							ba.setLitpic(litpic);
							ba.setChannel(Integer.parseInt(channel));

							// The nested "data" object is required for every channel, including
							// ones that use neither branch below. Without it the element is
							// skipped.
							JSONObject json_data = jasonObject
									.getJSONObject("data");

							// Channel "8" wraps a single BannerData in a new one-element list. Its
							// rank, versioncode, and size use the same empty-means-zero rules as
							// the list parsers.
							if (channel.equals("8")) {// 游戏数据
								String jsidString = json_data.getString("id");
								String jstitle = json_data.getString("title");
								String jsicon = json_data.getString("icon");
								float jssize_float;
								try {
									jssize_float = !"".equals(json_data.getString("size")) ? (float) json_data
											.getDouble("size") : 0;
								} catch (Exception e) {
									jssize_float = 0;
								}

								String jsrank = json_data.getString("rank");
								int jsrank_int = "".equals(jsrank) ? 0
										: Integer.parseInt(jsrank.trim());
								int jsclassid = json_data.getInt("classid");
								String jschannel = json_data.getString("channel");
								String jsversions = json_data.getString("versions");
								String jstoken = json_data.getString("token");
								String jsappkey = json_data.getString("appkey");

								String jstypename = json_data.getString("typename");
								String jsversioncode = json_data.getString("versioncode");
								int jsversioncode_int = "".equals(jsversioncode) ? 0
										: Integer.parseInt(jsversioncode.trim());

								boolean jszt = json_data.getBoolean("zt");
								boolean jsyzw = json_data.getBoolean("ka");
								String jsremask = json_data.getString("remark");
								int jsdid = json_data.getInt("did");
								String jszq = json_data.getString("zq");
								String jslitpic = json_data.getString("litpic");

								BannerData banner = new BannerData(
										Integer.parseInt(jsidString), jstitle,
										jsicon, jssize_float, jsrank_int,
										jsclassid, Integer.parseInt(jschannel),
										jsversions, jstoken, jsappkey,
										jstypename, jsversioncode_int, jsyzw,
										jszt, jsremask, jsdid,jslitpic,jszq);

								List<BannerData> bannerList = new ArrayList<BannerData>();
								bannerList.add(banner);
								ba.setBannerDataList(bannerList);

							} else if (channel.equals("22")) {
								String collectionAid_str = json_data
										.getString("aid");
								String collectionTitle = json_data
										.getString("title");
								String collectionIcon = json_data
										.getString("icon");
								String collectionDsc = json_data.getString("dsc");
								String collectionNum = json_data.getString("num");
								String collectionimgurl = json_data
										.getString("litpic");
								String collectionClick = json_data.getString("click");
								ArrayList<CollectionListItemData> collectionDataList = new ArrayList<CollectionListItemData>();
								collectionDataList.add(new CollectionListItemData(
										Integer.parseInt(collectionAid_str), Integer.parseInt(collectionClick),
										collectionDsc, collectionIcon, collectionTitle, collectionimgurl, null));
								ba.setCollectDataList(collectionDataList);
							}
							// Elements whose channel is neither "8" nor "22" are still added,
							// carrying only id, title, litpic, and channel.
							data_list_tmp.add(ba);

						} catch (Exception e) {
						}
					}
					loadFaile = false;
				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });
	}

	public void getTestAppList(String[][] params, DataCallback callback,
			Context context) {
		// Reads test-app entries. A "false" body is an immediate error, a missing "data" is a
		// success with an empty list, and exceptions are retried. The result is
		// Object[]{List<TestApp>, Boolean}.
		String urlPath = buildCollectUrl("m=test&a=lists", params);
		List<TestApp> data_list_tmp = new ArrayList<TestApp>();
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			data_list_tmp.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONObject json = new JSONObject(strResult);
					hasNext = json.getBoolean("next");
					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);
					if (!json.has("data")) {
						callback.backcall(new Object[] { data_list_tmp,
								hasNext });
						return;
					}
					JSONArray array = json.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							int jsdid = jasonObject.getInt("did");
							String jstime = jasonObject.getString("time");
							String jstitle = jasonObject.getString("gname");
							String jsmessage = jasonObject.getString("status");
							String jsicon = jasonObject.getString("icon");

							String jsname = jasonObject.getString("appkey");
							int jsid = jasonObject.getInt("id");
							String jstoken = jasonObject.getString("token");
							String jszq = jasonObject.getString("zq");

							// The "gname" value fills three constructor slots, and the "appkey"
							// value goes into the slot right after "token". The remaining
							// arguments are fixed defaults.
							data_list_tmp.add(new TestApp(jsdid, jstime,
									jstitle, jsmessage, jsicon, jstitle,
									jstitle, "", "0", 0, "", jstoken, jsname,
									0, jsid, jszq));
						} catch (Exception e) {
						}
					}
					loadFaile = false;
				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });

	}

	/**
	 * 功能：获取游戏详情
	 */
	@Override
	public void getAppDetail(String[][] params, DataCallback callback, Context context) {
		// Has no FALSE_RESPONSE check. A "false" body fails JSONObject parsing and counts as a
		// failed attempt, so it takes all 10 attempts before errorBackcall. Every field read below
		// is required, and a missing one also triggers a retry. A pubdate shorter than 9
		// characters makes substring throw, which is likewise retried. On success the callback
		// gets one AppDetailListData, not an array.
		String urlPath = buildCollectUrl("m=android&a=view", params);
		LogUtil.logDebugAt("获得详情 getData urlPath:" + urlPath);

		AppDetailListData data_list_tmp = null;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				int aid = json.getInt("aid");
				String name = json.getString("title");
				String classname = json.getString("typename");
				String manufacturer = json.getString("corpname");
				String versions = json.getString("versions");
				int kaCount = json.getInt("kacount");
				String version_url = json.getString("url");
				// The size text gets an "M" suffix added, so "35.2" becomes "35.2M".
				String size = json.getString("size") + "M";
				int downloadCount = json.getInt("rank");
				int did =json.getInt("did");
				// 去掉发布时间末尾的时分秒部分
				String updatetime = json.getString("pubdate").substring(0,
						json.getString("pubdate").length() - 9);
				String packagename = json.getString("accreditname");
				// For a JSON null, getString returns the text "null", which is mapped to an empty
				// package name here.
				packagename = "null".equals(packagename) ? "" : packagename;
				String channel = json.getString("exp");
				String languageName = json.getString("languagename");
				String appKey = json.getString("downs");
				String token = json.getString("token");
				String appkey = json.getString("appkey");
				// "imgurls" is read as text and then parsed again as an array, so it works whether
				// the field holds a JSON array or a string that contains one.
				JSONArray array = new JSONArray(json.getString("imgurls"));
				String[] imageUrlString = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					try {
						LogUtil.logDebugAt("getData [imgurl" + i + ":"
								+ array.get(i).toString() + "]");
						// If an element fails, its slot in imageUrlString stays null and the array
						// keeps its full length.
						imageUrlString[i] = array.get(i).toString();

					} catch (Exception e) {
					}
				}
				data_list_tmp = new AppDetailListData(aid, name, "", classname,
						"", versions, size, downloadCount, updatetime,
						packagename, channel, languageName, appKey,
						imageUrlString, classname, token, appkey,
						manufacturer, kaCount,did,version_url);
				loadFaile = false;
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + count + "次重连连接");
				// Clearing the reference on failure means that when the limit is reached, the last
				// value seen is null, never a half-built object.
				data_list_tmp = null;
			}

			count++;
		}
		callback.backcall(data_list_tmp);
	}

	/**
	 * 功能：获得游戏评论
	 */
	@Override
	public void getCommentList(String[][] params, DataCallback callback, Context context) {
		// Each pair contributes "&aid=<value>&pagesize=10&page=1". Its key is ignored. For example
		// {{"aid","88"}} appends "&aid=88&pagesize=10&page=1", and a second pair would repeat all
		// three keys.
		String urlPath = "http://pinglun.vendor.example/index.php?m=apizhushou&a=lists";
		for (int j = 0, len = params.length; j < len; j++) {
			urlPath += "&aid=" + params[j][1] + "&pagesize=10&page=1";
		}
		LogUtil.logDebugAt("getCommentData urlPath" + urlPath);
		List<AppCommentListData> data_list_tmp = new ArrayList<AppCommentListData>();
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			data_list_tmp.clear();
			if (count == MAX_RETRIES) {
				callback.errorBackcall("出错了");
				return;
			}
			try {

				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					// Here "false" is not treated as an error. It means no comments, and the
					// callback gets an empty list with true.
					callback.backcall(new Object[] { data_list_tmp, true });
					return;
				} else {
					JSONObject json = new JSONObject(strResult);
					JSONArray arrays = json.getJSONArray("data");
					for (int i = 0; i < arrays.length(); i++) {
						try {
							JSONObject jasonObject = arrays.getJSONObject(i);

							int id = jasonObject.getInt("id");
							int stars = jasonObject.getInt("score");
							String title = jasonObject.getString("username");
							String time = jasonObject.getString("dtimeename");
							String messages = jasonObject.getString("msg");

							data_list_tmp.add(new AppCommentListData(id,
									stars, title, time, messages));

						} catch (Exception e) {
						}
					}
					loadFaile = false;
				}
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		// The second element is always true for this endpoint. No paging flag is parsed.
		callback.backcall(new Object[] { data_list_tmp, true });
	}

	/**
	 * 功能：获取升级应用
	 */
	public void checkUpdateApps(List<PackageInfo> installedAppsList,
			DataCallback callback, Context context) {
		// The URL is NEW_COLLETC_URL + the action + WelcomePage.getTmpString(), with that text
		// appended last. Installed packages are sent as a form field rather than in the URL.
		String gamekeyTime = WelcomePage.getTmpString();
		String urlPath = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=android&a=checkupdate" + gamekeyTime;
		LogUtil.logDebugAt("提交数据 getUpdateApps  urlPath:" + urlPath);
		Log.i("更新地址", urlPath);
		List<AppListItemData> data_list_tmp = new ArrayList<AppListItemData>();
		boolean loadFaile = true;
		int count = 0;
		// 拼接已安装应用的包名和版本号
		StringBuilder stringUserApps = new StringBuilder();
		// Joins entries as "package|||versionCode" with "||||" between entries. For example,
		// packages a (code 3) and b (code 5) give "a|||3||||b|||5", and an empty list gives "".
		boolean flag = true;
		for (PackageInfo info : installedAppsList) {
			if (!flag) {
				stringUserApps.append("||||");
			}
			stringUserApps.append(info.packageName + "|||" + info.versionCode);
			flag = false;
		}
		String updateData = stringUserApps.toString();
		while (loadFaile) {
			if (count == MAX_RETRIES) {
				LogUtil.logErrorAt("重连次数超过510次 [url:" + urlPath + "]");
				callback.errorBackcall("出错了");
				return;
			} else {
				try {
					data_list_tmp.clear();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userAppInfos",
							updateData));
					// The joined string is sent as the single form field "userAppInfos",
					// URL-encoded as UTF-8.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "utf-8");// 将参数封装实体中
					HttpPost httpRequest = new HttpPost(urlPath);
					httpRequest.setEntity(entity);

					// A new DefaultHttpClient is built on each attempt, so the proxy set below
					// only affects this attempt.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					LogUtil.logDebugAt("当前网络连接状态:"
							+ HttpUtils.getNetworkMode(context));
					int networkMode = HttpUtils.getNetworkMode(context);
					// wap 接入方式需要走运营商代理
					if (networkMode == 4 || networkMode == 5) {
						HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
						httpClient.getParams().setParameter(
								"http.route.default-proxy", proxy);
					}

					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					// A non-200 status still reaches loadFaile = false below and ends as a success
					// with an empty list. Only exceptions lead to a retry.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						LogUtil.logDebugAt("responseText:" + strResult);
						// An empty or "false" body also gives an empty success list here, not
						// errorBackcall.
						if (strResult != null
								&& !FALSE_RESPONSE.equals(strResult)
								&& !"".equals(strResult)) {
							JSONArray data = new JSONArray(strResult);

							for (int i = 0; i < data.length(); i++) {
								try {
									JSONObject object = data.getJSONObject(i);
									int jsid = object.getInt("id");
									String jstitle = object
											.getString("title");
									int jsclassID = object.getInt("classid");
									int jsdid = object.getInt("did");
									String jstoken = object.getString("token");
									String jsicon = object.getString("icon");
									String jsversions = object
											.getString("versions");
									String jsappKey = object
											.getString("appkey");
									String jszq = object.getString("zq");
									int jscount = object.getInt("rank");
									int jsverionCode = "".equals(object
											.getString("versioncode")) ? 0
											: Integer.parseInt(object
													.getString("versioncode")
													.trim());
									// The size parse has no try here, so a bad size drops the item
									// instead of falling back to 0 as the other list parsers do.
									float jssize = !"".equals(object
											.getString("size")) ? (float) object
											.getDouble("size") : 0;
									// The "title" value fills both the name and title slots. The
									// flags are false and the description strings are empty, since
									// this endpoint does not send them.
									data_list_tmp.add(new AppListItemData(jsid, jstitle,
											jstitle, jsicon, jsversions, jssize, jscount,
											jsclassID, jstoken, jsappKey, jsverionCode, false,
											false, "", "", jsdid, jszq, null));
								} catch (Exception e) {
								}
							}

						}
					}
					loadFaile = false;
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
			count++;
		}
		// Unlike most methods, the callback receives the List itself, not an Object[].
		callback.backcall(data_list_tmp);
	}

	/**
	 * 功能：获取用户关注应用,通过提交应用名称，与服务器通信比较获取本地已安装的游戏信息
	 */
	public void checkInstalledGames(PackageManager manager,
			List<PackageInfo> installedAppsList, DataCallback callback,
			Context context) {
		// Sends the installed apps' display labels, not their package names. The server returns
		// the games it recognises, and each one is mapped back to a local package by its label. A
		// "false" body calls errorBackcall("false"). Exceptions are retried, and on success the
		// callback gets List<InstalledGameData>.
		List<InstalledGameData> data_list_tmp = new ArrayList<InstalledGameData>();
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=android&a=isgameall";
		boolean loadFaile = true;
		int count = 0;
		// 拼接已安装应用的名称
		StringBuilder stringUserApps = new StringBuilder();
		// Labels are joined with "|||", so "A" and "B" become "A|||B". Labels that contain that
		// separator will be split wrongly on the other side.
		boolean flag = true;
		for (PackageInfo info : installedAppsList) {
			if (!flag) {
				stringUserApps.append("|||");
			}
			stringUserApps.append(manager.getApplicationLabel(
					info.applicationInfo).toString());
			flag = false;
		}
		String userAppInfos = stringUserApps.toString();

		while (loadFaile) {

			// 限定尝试次数
			if (MAX_RETRIES == count) {
				LogUtil.logErrorAt("重连次数超过5次 [url:" + url + "]");
				callback.errorBackcall("error");
				return;
			} else {
				try {
					data_list_tmp.clear();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userAppInfos",
							userAppInfos));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "utf-8");// 将参数封装实体中
					HttpPost httpRequest = new HttpPost(url);
					httpRequest.setEntity(entity);

					DefaultHttpClient httpClient = new DefaultHttpClient();
					LogUtil.logDebugAt("当前网络连接状态:"
							+ HttpUtils.getNetworkMode(context));
					int networkMode = HttpUtils.getNetworkMode(context);
					// wap 接入方式需要走运营商代理
					if (4 == networkMode || 5 == networkMode) {
						HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
						httpClient.getParams().setParameter(
								"http.route.default-proxy", proxy);
					}
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					// As in checkUpdateApps, a non-200 status or an empty body ends the loop as a
					// success with an empty list.
					if (200 == httpResponse.getStatusLine().getStatusCode()) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						if (FALSE_RESPONSE.equals(strResult)) {
							callback.errorBackcall(strResult);
							return;
						}
						if (strResult != null && !"".equals(strResult)) {
							JSONArray data = new JSONArray(strResult);
							for (int i = 0; i < data.length(); i++) {
								try {
									JSONObject object = data.getJSONObject(i);
									InstalledGameData tempData = new InstalledGameData();
									tempData.setId(object.getInt("id"));
									tempData.setDid(object.getInt("did"));
									tempData.setImageUrl(object
											.getString("icon"));

									tempData.setName(object.getString("name"));
									String labelName = tempData.getName();
									try {
										// The server's "name" is matched against local labels.
										// When no label matches exactly, null is stored as the
										// package name and the item is still added.
										tempData.setPackageName(findPackageNameByLabel(
												manager, installedAppsList,
												labelName));
										tempData.setAddtype(0);
										tempData.setZq(object.getString("zq"));
										data_list_tmp.add(tempData);
									} catch (Exception e) {
										LogUtil.logException(e);
									}

								}

								catch (Exception e) {
									LogUtil.logException(e);
								}
							}
						}
					}
					loadFaile = false;
				} catch (Exception e) {
					LogUtil.logException(e);
				}

			}
			count++;
		}
		callback.backcall(data_list_tmp);
	}

	/**
	 * Linear scan of the installed list using exact, case-sensitive label equality. The first
	 * match wins when labels repeat, and null is returned when nothing matches. Each call fetches
	 * every label again, so checkInstalledGames performs about items × installed label lookups.
	 */
	private String findPackageNameByLabel(PackageManager manager,
			List<PackageInfo> installedAppsList, String labelName) {
		for (PackageInfo p : installedAppsList) {
			if (manager.getApplicationLabel(p.applicationInfo).toString()
					.equals(labelName)) {
				return p.packageName;
			}
		}
		return null;
	}

	/**
	 * Looks up one app by name. If encoding fails, enName stays "" and the query is sent with an
	 * empty name. A null stream or a "false" body ends the call with an error. A JSON error inside
	 * the inner try leaves loadFaile true and leads to another attempt. After 10 failed attempts,
	 * errorBackcall receives packageName + "&" + Appname. On success the given packageName is
	 * stored, not one taken from the server.
	 */
	public void checkGameByName(String packageName, String Appname,
			DataCallback callback, Context context) {
		InstalledGameData tempData = new InstalledGameData();
		String enName = "";
		try {
			enName = URLEncoder.encode(Appname,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String index = "m=android&a=isgame";

		final String query = index + "&name=" + enName;
		String urlPath = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + query;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall(packageName + "&" + Appname);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				// A null stream from HttpUtils.openStream ends the call at once, without using up
				// the retry attempts.
				if (is == null) {
					callback.errorBackcall("error");
					return;
				}

				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (FALSE_RESPONSE.equals(strResult)) {
					callback.errorBackcall(FALSE_RESPONSE);
					return;
				}
				try {
					JSONObject json = new JSONObject(strResult);
					tempData.setId(json.getInt("id"));
					tempData.setImageUrl(json.getString("icon"));
					tempData.setName(json.getString("name"));
					tempData.setDid(json.getInt("did"));
					tempData.setPackageName(packageName);
					tempData.setAddtype(0);
					tempData.setZq(json.getString("zq"));
					loadFaile = false;
				} catch (Exception e) {

				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}

		callback.backcall(tempData);
	}

	/**
	 * 功能：提交评论
	 */
	public static boolean submitComment(String[][] params,
			DataCallback callback, Context context) {
		// Static: it needs no instance state. If any pair has a null or blank value, it returns
		// false before any request is made and without touching the callback. Only the "msg" value
		// is URL-encoded; other values go into the query as they are. Success means only that a
		// non-null stream came back, and that stream is closed unread, so the server's reply is
		// never examined.
		String urlPath = "http://pinglun.vendor.example/index.php?m=apizhushou&a=submit";

		for (String[] num : params) {

			if (num[1] == null || "".equals(num[1].trim())) {
				return false;
			} else if ("msg".equals(num[0])) {
				try {
					urlPath += "&" + num[0] + "=" + URLEncoder.encode(num[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				urlPath += "&" + num[0] + "=" + num[1];
			}
		}
		LogUtil.logDebugAt("urlpath======提交评论=======[" + urlPath + "]");

		InputStream is = null;
		try {

			is = HttpUtils.openStream(urlPath, context);
			if (null != is) {
				is.close();
				callback.backcall("成功");
				// True is returned only on this path. A null stream or an exception reports
				// errorBackcall and false.
				return true;
			} else {
				callback.errorBackcall("出错了");
			}

		} catch (Exception e) {
			callback.errorBackcall("出错了");
			LogUtil.logDebugAt("出错了!");
			return false;
		}
		return false;

	}

	/**
	 * 功能：获取搜索关键字数据
	 */
	public void getSearchKeywords(DataCallback callback, Context context) {
		// The query suffix is fixed. The result is a String[] of the entries in "data", or null
		// when "data" is empty. A "false" body fails JSON parsing and is retried.
		String urlPath = "http://zhushouapi.vendor.example/index.php?m=android&a=searchKeywords" + "" + "&aaa";
		String[] wordStrings = null;
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				LogUtil.logErrorAt("连接失败 ");
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				JSONArray program = json.getJSONArray("data");
				ArrayList<String> strings = new ArrayList<String>();
				if (program.length() > 0) {
					wordStrings = new String[program.length()];
					for (int i = 0; i < program.length(); i++) {
						strings.add(program.getString(i));
					}
					// toArray copies the collected strings into a new array of exactly the right
					// size.
					wordStrings = (String[]) strings.toArray(new String[strings
							.size()]);
				}
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第次" + (count + 2) + "重连连接");
			}
			count++;
		}

		callback.backcall(wordStrings);

	}

	/**
	 * 功能: 热门搜索
	 */
	public void getSearchHotData(DataCallback callback, Context context) {

		// The URL is NEW_HEAD_URL() + the action + WelcomePage.getTmpString(). A missing "data"
		// key calls errorBackcall(null) at once, while exceptions are retried. Each item needs
		// "shorttitle" and "icon". On success the callback gets an ArrayList<SearchHotData>, which
		// may be empty.
		String gamekeyTime = WelcomePage.getTmpString();
		String urlPath = DataTypeMap.NetHeadURL.NEW_HEAD_URL()
				+ "m=Apizhushou&a=getHotGame" + gamekeyTime;

		LogUtil.logDebugAt("搜索关键词数据 getSearchKeyWordsData urlPath:" + urlPath);
		int count = 0;
		ArrayList<SearchHotData> listData_tmp = null;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall(null);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);

				JSONObject json = new JSONObject(strResult);
				if (!json.has("data")) {
					callback.errorBackcall(null);
					return;
				}
				JSONArray data_obj = json.getJSONArray("data");
				listData_tmp = new ArrayList<SearchHotData>();

				if (data_obj.length() > 0) {
					for (int i = 0; i < data_obj.length(); i++) {
						try {
							SearchHotData temp_data = new SearchHotData();
							JSONObject tempObject = data_obj.getJSONObject(i);
							temp_data.setAppName(tempObject
									.getString("shorttitle"));
							temp_data.setIcon_url(tempObject.getString("icon"));
							listData_tmp.add(temp_data);
						} catch (Exception e) {
						}
					}
				}
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(listData_tmp);
	}

	/**
	 * 功能：提交反馈意见
	 */
	public void sendSuggestion(String[][] params, DataCallback callback,
			Context context) {
		// The getTmpString() text is appended after the caller's pairs, not before them. A null
		// stream ends the call immediately. On success the callback gets the raw reply as a
		// String.
		String gametime = WelcomePage.getTmpString();
		String urlPath = buildZhushouUrl("m=android&a=feedback", params) + gametime;
		LogUtil.logDebugAt("提交反馈意见 sendSuggestionMsg urlPath:" + urlPath);

		String strResult = null;
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall(null);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				if (is == null) {
					callback.errorBackcall(null);
					return;
				}
				byte[] data = StreamUtil.readBytes(is);
				// This method decodes the reply as UTF-8 explicitly. Most other methods here use
				// the platform default charset.
				strResult = new String(data, "utf-8");// 意见提交结果
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(strResult);
	}

	/**
	 * 功能: 获取热门合辑应用列表
	 */
	public void getCollectionList(DataCallback callback, Context context) {

		int count = 0;
		boolean loadFaile = true;

		// The type id is fixed in the URL. There is no "false" check, so that body fails JSON
		// parsing and is retried. hasNext is not read here, so the result carries the current
		// field value.
		String urlPath = DataTypeMap.NetHeadURL.NEW_COLLETC_URL +"m=heji&a=lists&typeid=176" ;
		LogUtil.logDebugAt("获得热门合辑列表 getCollectionListData urlPath:" + urlPath);

		List<CollectionListItemData> data_list_tmp = new ArrayList<CollectionListItemData>();
		while (loadFaile) {
			data_list_tmp.clear();
			if (count == MAX_RETRIES) {
				LogUtil.logErrorAt("连接失败 ");
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);

				JSONObject json = new JSONObject(strResult);
				JSONArray array = json.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jasonObject = array.getJSONObject(i);
						int aid = jasonObject.getInt("aid");
						int click = jasonObject.getInt("click");
						String dsc = jasonObject.getString("description");
						String icon = jasonObject.getString("icon");
						String title = jasonObject.getString("title");
						String litpic = jasonObject.getString("litpic");
						String pubdate = jasonObject.getString("pubdatename");
						data_list_tmp.add(new CollectionListItemData(aid, click,
								dsc, icon, title, litpic, pubdate));
					} catch (Exception e) {
					}
				}
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });

	}

	/**
	 * 功能: 获取合辑子页面列表
	 */
	public void getCollectionSubPageList(String[][] params,
			DataCallback callback, Context context) {
		int count = 0;
		boolean loadFaile = true;

		// The getTmpString() text sits between the action and the caller's pairs. For example
		// {{"aid","5"}} gives NEW_COLLETC_URL + "m=heji&a=view" + tmp + "&aid=5".
		String gamekeyTime = WelcomePage.getTmpString();
		String urlPath = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=heji&a=view" + gamekeyTime;
		for (String[] num : params) {
			urlPath += "&" + num[0] + "=" + num[1];
		}
		LogUtil.logDebugAt("获得热门合辑子列表 getCollectionSubPageList url:" + urlPath);
		List<AppListItemData> data_list_tmp = new ArrayList<AppListItemData>();
		while (loadFaile) {
			data_list_tmp.clear();
			if (count == MAX_RETRIES) {
				LogUtil.logErrorAt("连接失败 ");
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);

				// Logs the field's current value only. This method never sets hasNext, so its
				// result repeats whatever the last paging call left there.
				LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);

				JSONArray array = json.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jasonObject = array.getJSONObject(i);
						int id = jasonObject.getInt("id");
						String name = jasonObject.getString("title");
						String appname = jasonObject.getString("token");
						String imageUrl = jasonObject.getString("icon");
						String versions = jasonObject.getString("versions");
						int classid = jasonObject.getInt("classid");
						String channel = jasonObject.getString("channel");
						String appkey = jasonObject.getString("appkey");
						String classname = jasonObject.getString("typename");
						String gameDesc = jasonObject.getString("remark");
						int did = jasonObject.getInt("did");
						int rank = "".equals(jasonObject.getString("rank")) ? 0
								: Integer.parseInt(jasonObject.getString(
										"rank").trim());
						int versioncode = "".equals(jasonObject
								.getString("versioncode")) ? 0 : Integer
								.parseInt(jasonObject.getString("versioncode")
										.trim());

						float size;
						try {
							size = !"".equals(jasonObject.getString("size")) ? (float) jasonObject
									.getDouble("size") : 0;
						} catch (Exception e) {
							size = 0;
						}
						boolean zt = jasonObject.getBoolean("zt");
						boolean ka = jasonObject.getBoolean("ka");
						String zq = jasonObject.getString("zq");
						data_list_tmp.add(new AppListItemData(Integer
								.parseInt(id + ""), name, "", imageUrl,
								versions, size, rank, classid, appname, appkey,
								versioncode, zt, ka, classname, gameDesc, did,
								zq, null));

					} catch (Exception e) {
					}
				}
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });
	}

	/**
	 * 功能: 获取必备页面的分类项
	 */
	public void getNecessaryList(DataCallback callback, Context context) {
		int count = 0;
		boolean loadFaile = true;
		String gamekeyTime = WelcomePage.getTmpString();
		// Reads the category entries for the must-have page. Each item needs all seven fields or
		// it is skipped. Exceptions are retried, and hasNext is passed through without change.
		String urlPath = "http://zhushouapi.vendor.example/index.php?m=android&a=musthave" + gamekeyTime;
		LogUtil.logDebugAt("获得必备页面的分类项  getNecessaryListData urlPath:"
				+ urlPath);

		List<NecessaryListItemData> data_list_tmp = new ArrayList<NecessaryListItemData>();
		while (loadFaile) {
			data_list_tmp.clear();
			if (count == MAX_RETRIES) {
				LogUtil.logErrorAt("连接失败 ");
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);

				JSONObject json = new JSONObject(strResult);
				JSONArray array = json.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jasonObject = array.getJSONObject(i);

						int aid = jasonObject.getInt("aid");
						int click = jasonObject.getInt("click");
						String dsc = jasonObject.getString("description");
						String icon = jasonObject.getString("icon");
						String pubdate = jasonObject.getString("pubdate");
						String shorttitle = jasonObject.getString("shorttitle");
						String title = jasonObject.getString("title");

						data_list_tmp.add(new NecessaryListItemData(aid, click,
								dsc, icon, pubdate, shorttitle, title));

					} catch (Exception e) {
					}
				}
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });
	}

	/**
	 * 根据模块链接头构造链接路径(m=apizhushou&a=linghao&id=1&data=1234)
	 *
	 * @param path
	 * @param params
	 * @return String
	 */
	public String buildZhushouUrl(String path, String[][] params) {
		// Joins the pairs without URL-encoding, and logs each pair's length. Every inner array
		// needs at least two elements.
		String retUrl = "http://zhushouapi.vendor.example/index.php?" + path;
		for (String[] param : params) {
			LogUtil.logDebugAt("URL链接参数大小：" + param.length);
			retUrl += "&" + param[0] + "=" + param[1];
		}
		return retUrl;
	}

	/**
	 * 根据模块链接头构造链接路径(m=apizhushou&a=linghao&id=1&data=1234)
	 *
	 * @param path
	 * @param params
	 * @return String
	 */
	public String buildHeadUrl(String path, String[][] params) {
		// Same joining as buildZhushouUrl, but NEW_HEAD_URL() is called again on each use, so the
		// base can vary between calls.
		String retUrl = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + path;
		for (String[] param : params) {
			LogUtil.logDebugAt("URL链接参数大小：" + param.length);
			retUrl += "&" + param[0] + "=" + param[1];
		}
		return retUrl;
	}

	/**
	 * 根据模块链接头构造链接路径(m=apizhushou&a=linghao&id=1&data=1234)
	 *
	 * @param path
	 * @param params
	 * @return String
	 */
	public String buildCollectUrl(String path, String[][] params) {

		// Same joining with the NEW_COLLETC_URL field as the base and no logging. For example,
		// ("m=time&a=add", {{"uid","7"}}) gives NEW_COLLETC_URL + "m=time&a=add&uid=7".
		String retUrl = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + path;
		for (String[] param : params) {
			retUrl += "&" + param[0] + "=" + param[1];
		}
		return retUrl;
	}

	public String buildPinglunUrl(String path, String[][] params) {

		// Base for the comment service. The caller's path must carry its own m/a parameters.
		String retUrl = "http://pinglun.vendor.example/index.php?" + path;
		for (String[] param : params) {
			retUrl += "&" + param[0] + "=" + param[1];
		}
		return retUrl;
	}

	/**
	 * 统计系统参数设置
	 *
	 * @param path
	 * @param params
	 * @return String
	 */
	public String buildStatisticsUrl(String path, String[][] params) {
		// Base for the statistics service. sendStatistics calls it with "source=8" as the path.
		String retUrl = "http://statistics.vendor.example/api/index/?" + path;
		for (String[] param : params) {
			LogUtil.logDebugAt("URL链接参数大小：" + param.length);
			retUrl += "&" + param[0] + "=" + param[1];
		}
		return retUrl;
	}

	/**
	 * 获取热门标签列表
	 */
	public void getTagsList(String[][] params, DataCallback callback,
			Context context) {
		// Each pair contributes "&page=<value>&pagesize=8", and its key is ignored. For example
		// {{"page","3"}} appends "&page=3&pagesize=8" after the getTmpString() text.
		String gametime = WelcomePage.getTmpString();
		String urlPath = "http://zhushouapi.vendor.example/index.php?m=android&a=tags"
				+ gametime;

		for (int i = 0, k = params.length; i < k; i++) {
			urlPath += "&page=" + params[i][1] + "&pagesize=8";
		}

		boolean loadFaile = true;
		int count = 0;
		List<HotwordData> data_list_tmp = new ArrayList<HotwordData>();
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			data_list_tmp.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				// This endpoint answers with a top-level JSON array, not an object. Each element's
				// "name" becomes one HotwordData, and an element that fails is logged and skipped.
				JSONArray json = new JSONArray(strResult);
				for (int i = 0; i < json.length(); i++) {

					try {
						JSONObject jasonObject = json.getJSONObject(i);
						String hotword = jasonObject.getString("name");

						data_list_tmp.add(new HotwordData(hotword));

					} catch (Exception e) {
						LogUtil.logException(e);
					}
				}
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logException(e);
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });
	}

	/**
	 * 获取下载服务器数量
	 */
	public void getDownloadServerCount(DataCallback callback, Context context) {
		// Returns the raw body in Object[]{String, hasNext}. A "false" body is an immediate error,
		// and other exceptions are retried.
		String gamekeyTime = WelcomePage.getTmpString();
		String urlPath = "http://zhushouapi.vendor.example/index.php?m=android&a=downloadServerCount"
				+ gamekeyTime;

		String strResult = "";
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				LogUtil.logErrorAt("连接失败 ");
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				}
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { strResult, hasNext });
	}

	/**
	 * 功能：获取最新资讯列表
	 */
	public void getArticleList(String[][] params, DataCallback callback,
			Context context) {

		// Exceptions are swallowed without logging and retried. A "false" body is an immediate
		// error. Each item fills only aid, title, description, pubdate, and arcurl; the other
		// AppNewsListData slots get empty or zero defaults.
		String urlPath = buildCollectUrl("m=Article&a=lists", params);
		List<AppNewsListData> data_list_tmp = new ArrayList<AppNewsListData>();
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {
			if (count == MAX_RETRIES) {
				LogUtil.logErrorAt("连接失败 ");
				callback.errorBackcall("出错了");
				return;
			}
			data_list_tmp.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONObject json = new JSONObject(strResult);
					hasNext = json.getBoolean("next");
					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);
					JSONArray array = json.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							int aid = jasonObject.getInt("aid");
							String title = jasonObject.getString("title");
							String description = jasonObject
									.getString("description");
							String pubdate = jasonObject.getString("pubdate");
							String arcurl = jasonObject.getString("arcurl");

							data_list_tmp.add(new AppNewsListData(aid, title,
									description, pubdate, "", 0, "", 0, arcurl));

						} catch (Exception e) {
						}
					}

					loadFaile = false;

				}
			} catch (Exception e) {
			}
			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, hasNext });

	}

	/**
	 * 功能：获取资讯详情
	 */
	public void getArticleView(String[][] params, DataCallback callback,
			Context context) {

		String urlPath = buildZhushouUrl("m=android&a=articleView", params);
		// A single object is reused on every attempt. The setters below run only after every field
		// has been read, so a failed attempt leaves it unchanged.
		AppNewsListData itemData = new AppNewsListData();
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {

					JSONObject json = new JSONObject(strResult);

					String title = json.getString("title");
					String pubdate = json.getString("pubdate");

					// The nested "downinfo" object with aid, packagename, and versioncode is
					// required. Without it the attempt is retried.
					JSONObject downloadObject = json
							.getJSONObject("downinfo");
					int appId = downloadObject.getInt("aid");
					String packageName = downloadObject
							.getString("packagename");
					int versionCode = downloadObject.getInt("versioncode");

					itemData.setTitle(title);
					itemData.setPubdate(pubdate);
					itemData.setBody("");
					itemData.setAppID(appId);
					itemData.setPackageName(packageName);
					itemData.setVersionCode(versionCode);
					loadFaile = false;
				}

			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}

		callback.backcall(new Object[] { itemData });
	}

	public void getGiftList(String[][] params, DataCallback callback,
			Context context) {
		// The result is Object[]{list, hasNext, errcode, msg}. "errcode" is read as a string and
		// parsed, so a non-numeric value throws and is retried. A missing "errcode" or "msg" keeps
		// the defaults 0 and "".
		String urlPath = buildHeadUrl("m=apizhushou&a=lists", params);
		List<AppGiftNoData> tempListData = new ArrayList<AppGiftNoData>();
		int count = 0;
		boolean loadFaile = true;
		String msg = "";
		int errcode = 0;
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			tempListData.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {

					JSONObject json = new JSONObject(strResult);
					if (json.has("errcode")) {
						errcode = Integer.parseInt(json.getString("errcode"));
					}
					if (json.has("msg")) {
						msg = json.getString("msg");
					}
					hasNext = json.getBoolean("next");

					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);

					// This early return hands back only two elements, not four, so callers must
					// check the array length before reading errcode or msg.
					if (!json.has("data")) {
						callback.backcall(new Object[] { tempListData, hasNext });
						return;
					}
					JSONArray array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							int aid = jasonObject.getInt("aid");
							String title = jasonObject.getString("title");
							String icon = jasonObject.getString("icon");
							int proportion = jasonObject
									.getInt("proportion");
							String endltime = jasonObject.getString("endline");
							String beginltime = jasonObject
									.getString("beginline");
							int status = jasonObject.getInt("status");

							tempListData.add(new AppGiftNoData(aid, title,
									beginltime, endltime, "", "", "", 0,
									status, proportion, icon, "", 0, "", 0));

						} catch (Exception e) {

						}
					}

					loadFaile = false;

				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");

			}
			count++;
		}
		callback.backcall(new Object[] { tempListData, hasNext, errcode, msg });

	}

	// 获取礼包游戏的下载信息
	public void getKaDowns(String did, GameForGiftData tempListData,
			DataCallback callback, Context context) {
		// The variable named gametime holds the request URL. The caller's GameForGiftData is
		// filled in place and passed back to the callback as the same object. The keys
		// "VerionCode" and "Typename" are matched case-sensitively as written.
		String gametime = DataTypeMap.NetHeadURL.NEW_HEAD_URL()
				+ "m=Apizhushou&a=getKaDowns&did=" + did;
		int count = 0;
		boolean loadFaile = true;
		while (loadFaile) {

			if (count == MAX_RETRIES) {

				callback.errorBackcall(null);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(gametime, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				String aid = json.getString("aid");
				String versions = json.getString("versions");
				int varionCode = "".equals(json.getString("VerionCode")) ? 0
						: Integer.parseInt(json.getString("VerionCode").trim());
				String packageName = json.getString("packageName");
				String typename = json.getString("Typename");
				String size = json.getString("size");
				String jstoken = json.getString("token");
				String jszq = json.getString("zq");

				// The setters run in order. If Float.parseFloat or Integer.parseInt throws partway
				// through, the fields set before it keep their new values while the loop retries.
				tempListData.setVersions(versions);
				tempListData.setVersioncode(varionCode);
				tempListData.setTypename(typename);
				tempListData.setSize(Float.parseFloat(size));
				tempListData.setToken(jstoken);
				tempListData.setId(Integer.parseInt(aid));
				tempListData.setZq(jszq);
				loadFaile = false;
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + count + "次重连连接");

			}
			count++;

		}
		callback.backcall(tempListData);
	}

	/**
	 * 功能：获取新卡数据接口
	 */
	public void getGiftListV1(String page, DataCallback callback,
			Context context) {

		// The page value is appended as it is. Each item maps "dd" to the gift count and "dname"
		// to the title. A missing "data" throws and is retried. The result is Object[]{list,
		// hasNext, errcode, msg}.
		String urlPath = DataTypeMap.NetHeadURL.NEW_HEAD_URL()
				+ "m=Apizhushou&a=listsV1&page=" + page;


		List<GameForGiftData> tempListData = new ArrayList<GameForGiftData>();
		int count = 0;
		boolean loadFaile = true;
		String msg = "";
		int errcode = 0;
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			tempListData.clear();
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {

					JSONObject json = new JSONObject(strResult);
					if (json.has("errcode")) {
						errcode = Integer.parseInt(json.getString("errcode"));
					}
					if (json.has("msg")) {
						msg = json.getString("msg");
					}
					hasNext = json.getBoolean("next");

					LogUtil.logDebugAt("DataGeterImpl  next :" + hasNext);

					JSONArray array = json.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jasonObject = array.getJSONObject(i);
							String icon = jasonObject.getString("icon");
							int giftNumber = jasonObject.getInt("dd");
							String dname = jasonObject.getString("dname");
							int did = jasonObject.getInt("did");

							GameForGiftData giftData = new GameForGiftData();
							giftData.setDid(did);
							giftData.setTitle(dname);
							giftData.setIcon(icon);
							giftData.setGiftNumber(giftNumber);
							tempListData.add(giftData);

						} catch (Exception e) {

						}
					}

					loadFaile = false;

				}
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");

			}
			count++;
		}
		callback.backcall(new Object[] { tempListData, hasNext, errcode, msg });

	}

	/**
	 * 功能: 根据游戏did 获取每个游戏的礼包列表
	 */
	public void getCardGiftDetail(String[][] params, DataCallback callback,
			Context context) {

		// The id comes from the first pair's value, so params must not be empty. A null value
		// becomes 0, and non-numeric text throws and is retried. "money" is optional and defaults
		// to 0, while the other fields are required. The result is Object[]{gift or null, errcode,
		// msg}.
		String urlPath = buildHeadUrl("m=apizhushou&a=view", params);
		LogUtil.logDebugAt("获得详情 getCardGiftDetailData urlPath:" + urlPath);

		AppGiftNoData data_list_tmp = null;
		boolean loadFaile = true;
		int count = 0;
		int errcode = 0;
		String msg = "";
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall(null);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json;
				json = new JSONObject(strResult);
				if (json.has("errcode")) {
					errcode = Integer.parseInt(json.getString("errcode"));
				}
				if (json.has("msg")) {
					msg = json.getString("msg");
				}

				String title = json.getString("title");
				String dateline = json.getString("dateline");
				String endline = json.getString("endline");
				String introduction = json.getString("introduction");
				String reward = json.getString("reward");

				String operat = json.getString("operat");
				int did = json.getInt("did");
				int status = json.getInt("status");
				int proportion = json.getInt("proportion");
				String icon = json.getString("icon");
				String packagename = json.getString("packagename");
				int versioncode = json.getInt("versioncode");
				int need = json.has("money") ? json.getInt("money") : 0;

				data_list_tmp = new AppGiftNoData((Integer
						.valueOf(params[0][1] == null ? "0" : params[0][1])),
						title, dateline, endline, introduction, reward,
						operat, did, status, proportion, icon, packagename,
						versioncode, "", need);
				loadFaile = false;
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + count + "次重连连接");
				data_list_tmp = null;
			}

			count++;
		}
		callback.backcall(new Object[] { data_list_tmp, errcode, msg });

	}

	/**
	 * 功能：获取礼包领号随机码
	 */
	public void getCardNumber(String[][] params, DataCallback callback,
			Context context) {
		// The URL is logged twice, once through Log.e and once through LogUtil. The result is
		// Object[]{stater, number}, both taken from the response as strings.
		String urlPath = buildHeadUrl("m=apizhushou&a=linghao2", params);
		Log.e("devtag", urlPath);
		LogUtil.logDebugAt("获得详情 getCardNumber urlPath:" + urlPath);

		String number = "";
		String stater = "";
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall(null);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);

				stater = json.getString("stater");
				number = json.getString("number");

				loadFaile = false;
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + count + "次重连连接");

			}
			count++;
		}
		callback.backcall(new Object[] { stater, number });

	}

	/**
	 * 功能: 获取淘号数据，最多取前三个号码
	 */
	public void getTaohao(String[][] params, DataCallback callback,
			Context context) {

		// Keeps at most the first three "number" values, in order. With five entries, slots 0 to 2
		// get the first three. With two entries, slot 2 stays null.
		String urlPathString = buildHeadUrl("m=apizhushou&a=taohao", params);

		// Fixed length of 3. Slots that are never filled stay null, so callers must skip null
		// entries.
		String[] attr_array = new String[3];
		boolean loadFaile = true;
		int count = 0;

		int status = 0;
		String msg = "";
		int errcode = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall(null);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPathString, context);

				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);

				if (json.has("errcode")) {
					errcode = Integer.parseInt(json.getString("errcode"));
				}
				if (json.has("msg")) {
					msg = json.getString("msg");
				}
				// "status" is required and is read before "data". A response without it is
				// retried, even when "data" is present.
				status = json.getInt("status");
				// A missing "data" key ends the call with errorBackcall(null) and no retry, even
				// though status was parsed.
				if (!json.has("data")) {
					callback.errorBackcall(null);
					return;
				}
				JSONArray datArray = json.getJSONArray("data");
				int count_dat = datArray.length();
				int targetCount = Math.min(3, count_dat);
				for (int j = 0; j < targetCount; j++) {
					try {
						JSONObject tempJasonObject = datArray.getJSONObject(j);

						attr_array[j] = tempJasonObject.getString("number");

					} catch (Exception e) {
					}
				}
				loadFaile = false;
			} catch (Exception e) {
			}
			count++;
		}
		callback.backcall(new Object[] { status, attr_array, errcode, msg });
	}

	/**
	 * 功能: 获取单个游戏的列表项数据
	 */
	public void getAppItemData(String[][] params, DataCallback callback,
			Context context) {
		// Builds a single AppListItemData from the view endpoint. "type" fills the classid slot,
		// and "name" and "title" fill separate slots. An empty size gives 0; any other bad size
		// escapes to the outer catch and triggers a retry of the whole request.
		String urlPath = buildZhushouUrl("m=android&a=view", params);
		AppListItemData itemData = null;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall(null);
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				}
				JSONObject json = new JSONObject(strResult);
				int id = json.getInt("id");
				String name = json.getString("name");
				String title = json.getString("title");
				int type = json.getInt("type");
				String token = json.getString("token");
				String icon = json.getString("icon");
				String versions = json.getString("versions");
				int did = json.getInt("did");
				String appkey = json.getString("appkey");
				int rank = "".equals(json.getString("rank")) ? 0
						: Integer.parseInt(json.getString("rank").trim());
				int versioncode = "".equals(json.getString("versioncode")) ? 0
						: Integer.parseInt(json.getString("versioncode").trim());
				float size = "".equals(json.getString("size")) ? 0.0F
						: (float) json.getDouble("size");
				boolean zt = json.getBoolean("zt");
				boolean ka = json.getBoolean("ka");
				String zq = json.getString("zq");
				String typename = json.getString("typename");
				itemData = new AppListItemData(id, name, title, icon,
						versions, size, rank, type, token, appkey,
						versioncode, zt, ka, typename, "", did, zq, null);
				loadFaile = false;
			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(itemData);
	}

	/**
	 * 功能: 登录
	 */
	public void login(String[][] params, DataCallback callback,
			Context context) {
		// Every pair is appended to the query as it is. The default message is the success text.
		// When status is not 1, the server's "msg" replaces it and uid stays "". When status is 1,
		// "info.uid" is required, and a response without it is retried. The result is
		// Object[]{status, uid, message}.
		String urlPath = "http://pass.vendor.example/user/loginjsonp/?json=1";
		for (String[] num : params) {
			urlPath += "&" + num[0] + "=" + num[1];
		}

		String message = "恭喜，您已经登录成功！";
		String uid = "";
		int status = 0;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall(null);
				return;
			}

			try {

				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				status = json.getInt("status");
				if (status != 1) {
					message = json.getString("msg");
				} else {
					JSONObject info = json.getJSONObject("info");
					uid = info.getString("uid");
				}

				loadFaile = false;

			} catch (Exception e) {
				LogUtil.logException(e);
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(new Object[] { status, uid, message });
	}

	/**
	 * 功能: 获取盒子内的数据
	 */
	public void getCardBox(String[][] params, DataCallback callback,
			Context context) {
		// Makes a single attempt with no retry loop. A JSONException, including a missing "next"
		// or "data", calls errorBackcall. Any other exception is only logged, and execution then
		// falls through to backcall with the list collected so far and the current errcode and
		// msg.
		String urlPath = buildHeadUrl("m=apizhushou&a=cardbox", params);

		List<AppGiftNoData> tempListData = new ArrayList<AppGiftNoData>();
		String msg = "";
		int errcode = 0;
		try {

			InputStream is = HttpUtils.openStream(urlPath, context);
			byte[] data = StreamUtil.readBytes(is);
			String strResult = new String(data);
			if (strResult.equals(FALSE_RESPONSE)) {
				callback.errorBackcall("出错了");
				return;
			}
			JSONObject json = new JSONObject(strResult);
			if (json.has("errcode")) {
				errcode = Integer.parseInt(json.getString("errcode"));
			}
			if (json.has("msg")) {
				msg = json.getString("msg");
			}
			hasNext = json.getBoolean("next");

			JSONArray array = json.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject jasonObject = array.getJSONObject(i);
					String title = jasonObject.getString("ftitle");

					String fId;
					// A missing or empty "fid" becomes "0". A non-numeric value makes
					// Integer.valueOf throw, and the item is dropped.
					if (jasonObject.getString("fid") != null
							&& !jasonObject.getString("fid").equals("")) {
						fId = jasonObject.getString("fid");
					} else {
						fId = "0";
					}
					String cardNo = jasonObject.getString("number");
					String id = jasonObject.getString("id");
					String iconUrl = jasonObject.getString("icon");

					AppGiftNoData cardBoxGiftNoData = new AppGiftNoData(
							Integer.valueOf(fId), title, "", "", "", "", "", 0,
							0, 0, iconUrl, "", 0, "", 0);
					cardBoxGiftNoData.setCardNo(cardNo);
					// An empty "id" maps to 0, so these entries still get a numeric id.
					cardBoxGiftNoData.setId((id == null || "".equals(id)) ? 0
							: Integer.valueOf(id));
					tempListData.add(cardBoxGiftNoData);

				} catch (Exception e) {
				}
			}

		} catch (JSONException e) {
			Log.e("debug返回异常", e.toString());
			callback.errorBackcall("出错了");
			return;
		} catch (Exception e) {
			Log.e("debug异常", e.toString());
		}
		callback.backcall(new Object[] { tempListData, hasNext, errcode, msg });
	}

	/**
	 * 功能：删除我的盒子卡的数据
	 */
	public void deleteCard(String[][] params, DataCallback callback,
			Context context) {

		// The result is the boolean "result" field, passed directly to backcall. A "false" body is
		// an immediate error, and other exceptions are retried.
		String urlPath = buildZhushouUrl("m=ka&a=cardboxdele", params);
		boolean loadFaile = true;
		int count = 0;
		boolean result = false;
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("出错了");
					return;
				} else {
					JSONObject json = new JSONObject(strResult);

					result = json.getBoolean("result");
					loadFaile = false;
				}
			} catch (Exception e) {
				Log.e("debug", "连接失败 进行第" + count + "次重连连接");
			}
			count++;
		}
		callback.backcall(result);

	}

	/*
	 * 获取个人信息
	 */
	public void getUserInfo(int uid, DataCallback callback, Context context) {
		// The gamedogkey path segment is sign(sign(SIGN_KEY) + SERVER_TIME), and the same
		// SERVER_TIME value is also sent as the "time" segment.
		String url = "http://pass.vendor.example/api2/getUserinfo/uid/" + uid
				+ "/gamedogkey/" + SignUtils.sign(SignUtils.sign(SignUtils.SIGN_KEY) + SignUtils.SERVER_TIME)
				+ "/time/" + SignUtils.SERVER_TIME;
		UserInfo userInfo = null;
		String message = "";
		int errcode = 0;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				// All seven profile fields are required. A missing one throws, and the whole
				// request is retried.
				int uids = json.getInt("uid");
				String username = json.getString("username");
				String email = json.getString("email");
				String facial = json.getString("facial");
				String gender = json.getString("gender");
				String birthday = json.getString("birthday");
				String address = json.getString("address");
				if (json.has("errcode")) {
					errcode = Integer.parseInt(json.getString("errcode"));
				}
				if (json.has("msg")) {
					message = json.getString("msg");
				}
				userInfo = new UserInfo(uids, username, email, facial, gender,
						birthday, address);
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(new Object[] { userInfo, errcode, message });

	}

	/*
	 * 获取用户的游戏时间记录
	 */
	public void getTimeUserList(int uid, String orderBy, DataCallback callback,
			Context context) {
		// orderBy is inserted into the URL as it is. A JSONException ends the call at once with
		// errorBackcall and no retry, while other exceptions are retried. A missing "data" returns
		// only Object[]{list, hasNext}; the full result also carries errcode and message.
		String url = "http://zhushouapi.vendor.example/index.php?m=time&a=user&uid="
				+ uid + "&order=" + orderBy;
		List<AppHisGameData> tempListData = new ArrayList<AppHisGameData>();
		String message = "";
		int errcode = 0;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("数据出错啦");
					return;
				}
				JSONObject json = new JSONObject(strResult);
				if (json.has("errcode")) {
					errcode = Integer.parseInt(json.getString("errcode"));
				}
				if (json.has("msg")) {
					message = json.getString("msg");
				}
				hasNext = json.getBoolean("next");
				if (!json.has("data")) {
					callback.backcall(new Object[] { tempListData, hasNext });
					return;
				}
				JSONArray datArray = json.getJSONArray("data");
				for (int i = 0, length = datArray.length(); i < length; i++) {
					try {
						JSONObject tempJasonObject = datArray.getJSONObject(i);
						String aid;
						// A missing or empty "aid" becomes "0". Integer.valueOf then parses the
						// "aid", "id", and "did" values, and a non-numeric one drops the entry.
						if (tempJasonObject.getString("aid") != null
								&& !tempJasonObject.getString("aid").equals("")) {
							aid = tempJasonObject.getString("aid");
						} else {
							aid = "0";
						}
						String name = tempJasonObject.getString("name");
						String iconUrl = tempJasonObject.getString("id");
						int playTime = tempJasonObject.getInt("time");
						String lastTime = tempJasonObject.getString("lasttime");
						String regTime = tempJasonObject.getString("regtime");
						String zq = tempJasonObject.getString("zq");
						String did = tempJasonObject.getString("did");

						// The value read from "id" (held in iconUrl) becomes the first constructor
						// argument. The third argument is null.
						AppHisGameData temp = new AppHisGameData(
								Integer.valueOf(iconUrl), name, null,
								playTime, Integer.valueOf(aid), lastTime,
								regTime, zq, Integer.valueOf(did));
						tempListData.add(temp);
					} catch (Exception e) {
					}
				}
				loadFaile = false;

			} catch (JSONException e) {
				callback.errorBackcall("数据出错啦赶紧检查啊");
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(new Object[] { tempListData, hasNext, errcode,
				message });

	}

	/*
	 * 添加游戏时间数据
	 */
	public void addTime(String[][] params, DataCallback callback, Context context) {
		// Any reply other than "false" counts as success, and the callback gets Boolean true. A
		// "false" body is an immediate error, and exceptions are retried.
		String url = this.buildCollectUrl("m=time&a=add", params);
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("数据出错了我好怕怕");
					return;
				}
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(true);
	}

	/*
	 * 修改游戏时间记录的名称
	 */
	public void updateTimeName(String[][] params, DataCallback callback,
			Context context) {
		// Same contract as addTime, applied to the rename action.
		String url = this.buildCollectUrl("m=time&a=name", params);
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall("数据出错了我好怕怕");
					return;
				}
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(true);
	}

	/*
	 * 注册
	 */
	public void register(String[][] params, DataCallback callback,
			Context context) {
		// Every pair is appended to the query as it is. When status is zero or below, the server's
		// "msg" replaces the default success text. "errcode" is optional and keeps 0 when absent.
		// The result is Object[]{status, message, errcode}.
		String url = "http://pass.vendor.example/api2/reg/?json=1";
		for (String[] num : params) {
			url += "&" + num[0] + "=" + num[1];
		}

		String message = "恭喜，您已注册成功！";
		int errcode = 0;
		boolean loadFaile = true;
		int count = 0;
		int status = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {

				InputStream is = HttpUtils.openStream(url, context);

				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				status = json.getInt("status");
				if (status <= 0) {
					message = json.getString("msg");
				}
				errcode = json.has("errcode") ? Integer.parseInt(json
						.getString("errcode")) : errcode;
				loadFaile = false;

			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(new Object[] { status, message, errcode });

	}

	/*
	 * 设置用户信息
	 */
	public void setUserInfo(String[][] params, DataCallback callback,
			Context context) {
		// Every pair goes into the query as it is. Only "status" is read, and the result is
		// Object[]{status}.
		String url = "http://pass.vendor.example/api2/setUserInfo/?json=1";
		for (String[] num : params) {
			url += "&" + num[0] + "=" + num[1];
		}

		int status = 0;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				status = json.getInt("status");
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}

		callback.backcall(new Object[] { status });
	}

	/*
	 * 根据UID上传头像
	 */
	public void uploadAvatar(String uid, File file, DataCallback callback,
			Context context) {
		// Sends uid and a fixed "submit" field with the file in the "Filedata" part. The content
		// type is chosen by suffix: ".png", ".PNG", ".jpg" and ".JPG" get "image/pjpeg", and
		// anything else, ".jpeg" included, gets "application/octet-stream". Each retry uploads the
		// whole file again.
		List<String[]> paramDatas = new ArrayList<String[]>();
		paramDatas.add(new String[] { "uid", uid });
		paramDatas.add(new String[] { "submit", "submit" });

		List<String[]> fileDatas = new ArrayList<String[]>();
		String fileName = file.getAbsolutePath();
		String ContentType = "";
		if (fileName.endsWith(".png") || fileName.endsWith(".PNG")
				|| fileName.endsWith(".jpg") || fileName.endsWith(".JPG")) {
			ContentType = "image/pjpeg";
		}
		if (ContentType.equals("")) {
			ContentType = "application/octet-stream";
		}
		fileDatas.add(new String[] { "Filedata", file.getName(), ContentType,
				file.getAbsolutePath() });

		int status = 0;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				byte[] data = HttpUtils.uploadMultipartForm(
						"http://ucenter.vendor.example/zhushouapi.php", paramDatas,
						fileDatas, context);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				status = json.getInt("status");
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}

		callback.backcall(new Object[] { status });

	}

	public void getIcon(int aid, DataCallback callback, Context context) {
		// Returns the raw body as the icon value. There is no "false" check, so that text would be
		// passed on as the icon.
		String url = "http://zhushouapi.vendor.example/index.php?m=android&a=icon&aid="
				+ aid;
		String icon = null;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				icon = strResult;
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(icon);
	}

	/*
	 * 判断是否属于专区的游戏
	 */
	public void isGemeZq(int id, DataCallback callback, Context context) {
		// Wraps the id in a one-pair array so buildCollectUrl adds "&aid=<id>". A "false" body
		// calls errorBackcall with "false"; otherwise the callback gets the raw body.
		String[][] params = new String[1][2];
		params[0][0] = "aid";
		params[0][1] = id+"";
		String urlPath = this.buildCollectUrl("m=android&a=isGemeZq", params);
		String zq = null;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlPath, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				zq = strResult;
				if (strResult.equals(FALSE_RESPONSE)) {
					callback.errorBackcall(strResult);
					return;
				}
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(zq);
	}

	public void lostPassword(String[][] params, DataCallback callback,
			Context context) {
		// Every pair is appended as it is. The default message is the success text, and a status
		// of zero or below replaces it with the server's "msg". The result is Object[]{status,
		// message}.
		String url = "http://bbs.vendor.example/member.php?mod=lostpasswd&lostpwsubmitzhushouapi=yes";
		for (String[] num : params) {
			url += "&" + num[0] + "=" + num[1];
		}
		String message = "密码成功发送您邮箱，请立即登录邮箱重置密码，三天内如不处理示为重置无效";
		int status = 0;
		boolean loadFaile = true;
		int count = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {

				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);

				status = json.getInt("status");
				if (status <= 0) {
					message = json.getString("msg");
				}
				loadFaile = false;

			} catch (Exception e) {
				LogUtil.logErrorAt("连接失败 进行第" + count + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			count++;
		}
		callback.backcall(new Object[] { status, message });
	}

	/**
	 * 删除卡箱中的数据
	 */
	public void deleteCardBox(String[][] params, DataCallback callback,
			Context context) {
		// The path starts with "&", so the URL is NEW_HEAD_URL() followed directly by
		// "&m=apizhushou&a=cardboxdele" and then the caller's pairs.
		String url = this.buildHeadUrl("&m=apizhushou&a=cardboxdele", params);
		boolean loadFaile = true;
		int count = 0;
		boolean result = false;
		while (loadFaile) {

			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(url, context);
				byte[] data = StreamUtil.readBytes(is);
				String strResult = new String(data);
				JSONObject json = new JSONObject(strResult);
				result = json.getBoolean("result");
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(result);
	}

	/**
	 * 获取广告
	 */
	public void getAdView(int id, String UmengChannel, DataCallback callback,
			Context context) {
		// UmengChannel is passed without encoding. "data" is read before status is checked, so a
		// response without it is retried.
		String urlpath = buildCollectUrl("m=ad&a=view", new String[][] {
				{ "id", id + "" }, { "umengchannel", UmengChannel } });
		adData data = null;
		boolean loadFaile = true;
		int count = 0;
		int status = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlpath, context);
				byte[] byteArray = StreamUtil.readBytes(is);
				String strResult = new String(byteArray);
				JSONObject json = new JSONObject(strResult);
				status = json.getInt("status");
				JSONObject json_data = json.getJSONObject("data");
				// Statuses 1 and 2 fill adData in the same way.
				if (status == 1) {
					data = new adData();
					data.setAid(Integer.parseInt(json_data
							.getString("aid")));
					data.setUrl(json_data.getString("url"));
					data.setLitpic(json_data.getString("litpic"));
					data.setName(json_data.getString("name"));
					data.setToken(json_data.getString("token"));

				} else if (status == 2) {
					data = new adData();
					data.setAid(Integer.parseInt(json_data
							.getString("aid")));
					data.setUrl(json_data.getString("url"));
					data.setLitpic(json_data.getString("litpic"));
					data.setName(json_data.getString("name"));
					data.setToken(json_data.getString("token"));

				} else {
					// For any other status, errorBackcall fires, but the loop still ends, and
					// backcall then also runs with Object[]{status, null}. Callers therefore
					// receive both callbacks.
					callback.errorBackcall(null);
				}
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}

		callback.backcall(new Object[] { status, data });
	}

	public void getTimeType(String type, int uid, DataCallback callback,
			Context context) {
		// The type argument becomes the action name in the URL. The response's "type" and
		// "typename" are returned as Object[]{status, name}.
		String urlpath = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=time&a="
				+ type + "&uid=" + uid + "";
		boolean loadFaile = true;
		int count = 0;
		int status = 0;
		String name = "";
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStream(urlpath, context);
				byte[] byteArray = StreamUtil.readBytes(is);
				String strResult = new String(byteArray);
				JSONObject object = new JSONObject(strResult);
				status = object.getInt("type");
				name = object.getString("typename");
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}
		callback.backcall(new Object[] { status, name });
	}

	public void getAdViewDownload(int id, String UmengChannel,
			DataCallback callback, Context context) {
		// Same parsing and callback order as getAdView. The URL is built inline, and the fetch
		// goes through HttpUtils.openStreamSingle instead of openStream.
		String urlpath = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=ad&a=view&id=" + id + "&umengchannel=" + UmengChannel;
		adData data = null;
		boolean loadFaile = true;
		int count = 0;
		int status = 0;
		while (loadFaile) {
			if (MAX_RETRIES == count) {
				callback.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream is = HttpUtils.openStreamSingle(urlpath, context);
				byte[] byteArray = StreamUtil.readBytes(is);
				String strResult = new String(byteArray);
				 
				JSONObject json = new JSONObject(strResult);
				status = json.getInt("status");
				JSONObject json_data = json.getJSONObject("data");
				if (status == 1) {
					data = new adData();
					data.setAid(Integer.parseInt(json_data
							.getString("aid")));
					data.setUrl(json_data.getString("url"));
					data.setLitpic(json_data.getString("litpic"));
					data.setName(json_data.getString("name"));
					data.setToken(json_data.getString("token"));

				} else if (status == 2) {
					data = new adData();
					data.setAid(Integer.parseInt(json_data
							.getString("aid")));
					data.setUrl(json_data.getString("url"));
					data.setLitpic(json_data.getString("litpic"));
					data.setName(json_data.getString("name"));
					data.setToken(json_data.getString("token"));

				} else {
					callback.errorBackcall(null);
				}
				loadFaile = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}

		callback.backcall(new Object[] { status, data });
	}

	/**
	 * 上传图片
	 */
	public void uploadImages(List<String> photoList, DataCallback callback,
			int uid) {
		// Takes no Context and calls postMultipart directly, once per path, in list order, with no
		// retry. A path that does not exist is first created as an empty file, and that empty file
		// is then uploaded.
		String url = "http://bbs.vendor.example/api/zhushouapi.php?";
		List<String> image_list = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		List<String[]> paramDataslList = new ArrayList<String[]>();
		paramDataslList.add(new String[] { "action", "imgupload" });
		paramDataslList.add(new String[] { "uid", uid + "" });
		paramDataslList.add(new String[] { "submit", "submit" });
		for (String path : photoList) {
			List<String[]> fileDatas = new ArrayList<String[]>();
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String fileName = file.getAbsolutePath();
			String ContentType = "";
			if (fileName.endsWith(".png") || fileName.endsWith(".PNG")
					|| fileName.endsWith(".jpg") || fileName.endsWith(".JPG")) {
				ContentType = "image/pjpeg";
			}
			if (ContentType.equals("")) {
				ContentType = "application/octet-stream";
			}
			fileDatas.add(new String[] { "Filedata", file.getName(),
					ContentType, file.getAbsolutePath() });
			try {

				byte[] data = postMultipart(url, paramDataslList, fileDatas);
				String strResult = new String(data);

				// Replies are joined with commas, so the replies "a.jpg" and "b.jpg" become
				// "a.jpg,b.jpg". The callback receives the StringBuffer itself, not a String.
				if (sb.length() == 0) {
					sb.append(strResult);
				} else {
					sb.append("," + strResult);
				}
				image_list.add(strResult);
			} catch (Exception e) {
				e.printStackTrace();

				// The first failure stops the loop. A null result from postMultipart also ends up
				// here, because new String(null) throws NullPointerException. Files uploaded
				// before the failure stay uploaded.
				callback.errorBackcall("上传失败");
				return;
			}

		}
		callback.backcall(sb);
	}

	/*
	 * 以 multipart/form-data 方式提交参数和文件，失败时返回 null
	 */
	public static byte[] postMultipart(String path,
			List<String[]> paramDataslList, List<String[]> fileDatas)
			throws Exception {
		// A new random UUID serves as the boundary for each request, so it is very unlikely to
		// appear inside field or file data. Because this method opens an HttpURLConnection
		// directly, Android rejects it on the main thread.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--";
		String LINE_END = "\r\n";

		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		InputStream is = null;
		ByteArrayOutputStream byteos = null;
		OutputStream os = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary="
					+ BOUNDARY);

			// Sets a custom request header under the name "Charsert" with the value "UTF-8".
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			os = conn.getOutputStream();
			StringBuffer sb = new StringBuffer();
			// sb starts with a line break, so the first write produces "--BOUNDARY\r\n" ahead of
			// the first part header.
			sb.append(LINE_END);
			// The closing delimiter is "\r\n--BOUNDARY--\r\n".
			String END_DATA = LINE_END + PREFIX + BOUNDARY + PREFIX
					+ LINE_END;
			// 拼接参数文本数据
			if (paramDataslList != null) {
				for (int i = 0, len = paramDataslList.size(); i < len; i++) {
					String name = paramDataslList.get(i)[0]; // 获取字段名称
					String value = paramDataslList.get(i)[1]; // 获取字段值

					// Each field adds "Content-Disposition: form-data;
					// name=\"n\"\r\n\r\nvalue\r\n--BOUNDARY\r\n". For uid=7 the value line is "7",
					// and the part ends with the boundary line that opens the next part.
					sb.append("Content-Disposition: form-data; name=\"");
					sb.append(name);
					sb.append("\"");
					sb.append(LINE_END);

					sb.append(LINE_END);

					sb.append(value);
					sb.append(LINE_END);

					// 写入分隔符
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append(LINE_END);
				}
			}
			// 将头部请求信息写入输出流
			String requestEncoder = "utf-8";
			// All text fields go out in one write, before any file data. With no fields, only
			// "--BOUNDARY\r\n" is written.
			os.write((PREFIX + BOUNDARY + sb.toString())
					.getBytes(requestEncoder));

			// 文件数据
			StringBuffer fileSb = new StringBuffer();

			if (fileDatas != null) {
				int count = fileDatas.size();
				for (int i = 0; i < count; i++) {
					String name = fileDatas.get(i)[0]; // 获取字段名称
					String fileName = fileDatas.get(i)[1]; // 文件名称
					String contentType = fileDatas.get(i)[2]; // 获取文件类型
					String dataSource = fileDatas.get(i)[3]; // 获取文件路径

					// (1)拼接文件头部信息
					fileSb.append("Content-Disposition: form-data; ");
					// Each file part adds a header with its name and filename, then a Content-Type
					// line and a blank line. The raw file bytes follow directly.
					fileSb.append("name=\"").append(name).append("\"; ");
					fileSb.append("filename=\"").append(fileName).append("\"");
					fileSb.append(LINE_END);

					// (2)拼接文件数据类型
					fileSb.append("Content-Type: ").append(contentType);
					fileSb.append(LINE_END).append(LINE_END);
					os.write(fileSb.toString().getBytes("utf-8"));
					// (3)拼接文件数据
					File fileUpload = new File(dataSource);
					DataInputStream fis = new DataInputStream(new FileInputStream(
							fileUpload));
					try {
						// The file is streamed in 5120-byte chunks, so it is never held in memory
						// as a whole.
						int maxByte = 1024 * 5;
						byte[] fileData = new byte[maxByte];
						int thisRead = 0;
						while ((thisRead = fis.read(fileData)) != -1) {
							os.write(fileData, 0, thisRead);
						}

						// END_DATA is written after every file except the last. After the last
						// file, the write that follows the loop adds it.
						if (i < count - 1) {
							os.write(END_DATA.getBytes("utf-8"));
						}

					} finally {
						fis.close();
					}

				}
			}

			// 拼接数据结束标志
			os.write(END_DATA.getBytes("utf-8"));
			os.close();
			is = conn.getInputStream();

			// The reply is read one byte at a time into memory, so the whole response is held
			// before it is returned.
			byteos = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				byteos.write(ch);
			}
			byte[] data = byteos.toByteArray();

			return data;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The streams are closed in finally because any of them may still be null when an
			// earlier step failed.
			try {
				if(byteos!=null){
					byteos.close();
				}
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached only when the request threw. The exception has already been printed, so callers
		// get null instead of an exception despite the throws clause.
		return null;
	}

}
