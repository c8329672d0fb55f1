/*
 * Stand-in for the app's servers (the market API "zhushouapi", downloads "marketapi", accounts "pass",
 * gift cards "ka", comments "pinglun", the forum "bbs", statistics, the H5 game box and third-party
 * sign-in "sdkh5", avatars "ucenter", images and the web pages the app opens), none of which can be
 * reached here. One HTTP server on this machine's port 80 answers them all; the JVM finds it through
 * its hosts file (stubs/server/hosts, set as jdk.net.hosts.file), which maps the host names the app
 * uses to 127.0.0.1. It tells the servers apart by the first label of the Host header and answers at
 * the paths, with the parameters and in the JSON shapes that the app sends and parses, from the
 * records it keeps (Records, read from data.json); what the app posts changes those records.
 * Start it with AppServer.start(), which starts QQ's sign-in stand-in (QqServer) too.
 */
package server;

import cn.lorvaria.phoneassist.gametools.SignUtil;
import cn.lorvaria.phoneassist.gametools.SignUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each request passes through serve, which reads any POST or PUT body and folds the query and form
 * parameters into one case-insensitive map that keeps the first value of each name. It then routes
 * by the first label of the Host header to one handler per server. Image and avatar paths are
 * answered first with a generated PNG. A request that carries gamedogkey is refused before routing
 * when that key does not match. Handlers return a Response, an Html page, JSON or a plain value:
 * serve sends Html as HTML, the rest as JSON, and null as the text false. All handlers share one
 * Records instance, and several of them lock on it while they read or change it.
 */
public final class AppServer {

	public static final int PORT = 80;
	private static final String IMAGES = "http://img1.appstore.example/";
	private static final String DOWNLOADS = "http://marketapi.appstore.example/index.php?m=index&a=download&aid=";
	private static final String PAGES = "http://m.appstore.example/";
	private static final String[] CHANNELS = { "", "online", "game", "soft" };
	private static final String[] CHANNEL_NAMES = { "", "网游", "单机", "软件" };

	private static AppServer running;

	final Records records;

	private final NanoHTTPD http = new NanoHTTPD(address(), PORT) {
		@Override
		public Response serve(IHTTPSession session) {
			return AppServer.this.serve(session);
		}

		@Override
		protected boolean useGzipWhenAccepted(Response r) {
			return false;
		}
	};

	AppServer(Records records) {
		this.records = records;
	}

	/** Where the app's host names point (the hosts file's address), else 127.0.0.1. */
	private static String address() {
		try {
			return InetAddress.getByName("zhushouapi.appstore.example").getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}

	/**
	 * Starts the stand-in once per class loader, as a daemon, listening on port 80 of the address
	 * that the app's host names resolve to. When port 80 is already held (the
	 * stand-in started by another class loader of this JVM, or by another process), that one answers.
	 */
	public static synchronized void start() {
		if (running != null) {
			return;
		}
		QqServer.start();
		AppServer server = new AppServer(Records.load());
		try {
			server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			running = server;
		} catch (BindException e) {
			System.out.println("[server] port " + PORT + " is taken; the stand-in already running there answers");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Response serve(IHTTPSession session) {
		try {
			// Uploaded files: form field -> the temporary file that holds it during this request.
			Map<String, String> files = new HashMap<String, String>();
			if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
				session.parseBody(files);
			}
			Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
				if (!p.containsKey(e.getKey()) && !e.getValue().isEmpty()) {
					p.put(e.getKey(), e.getValue().get(0));
				}
			}
			String host = String.valueOf(session.getHeaders().get("host")).toLowerCase().replaceAll(":\\d+$", "");
			String label = host.split("\\.")[0];
			String path = session.getUri();
			String[] parts = path.replaceAll("^/+|/+$", "").split("/");
			// The pass server's /api2/<action>/<name>/<value>/... carries parameters in the path as well.
			for (int i = 2; label.equals("pass") && i + 1 < parts.length; i += 2) {
				p.put(parts[i], parts[i + 1]);
			}
			if (path.matches("(?i).*\\.(png|jpe?g|gif|webp)$") || path.startsWith("/avatar")) {
				return bytes("image/png", Files.png(0x406080 ^ (path.hashCode() & 0x3f3f3f)));
			}
			Object answer;
			// A request keyed with gamedogkey = sign(sign(key) + time) must carry the right key: the
			// pass server's own for its third-party sign-in, the market's for all others.
			String key = label.equals("pass") && path.contains("weixin") ? SignUtils.passKey : SignUtils.SIGN_KEY;
			if (p.containsKey("gamedogkey") && !SignUtils.sign(SignUtils.sign(key) + p.get("time")).equals(p.get("gamedogkey"))) {
				answer = answer("status", 0, "errcode", "-2", "msg", "秘钥失效");
			} else switch (label) {
				case "pass":
					answer = pass(path, p, session);
					break;
				case "ka":
					answer = gifts(lower(p.get("a")), p);
					break;
				case "pinglun":
					answer = comments(lower(p.get("a")), p);
					break;
				case "bbs":
					answer = forum(path, p, files);
					break;
				case "sdkh5":
					answer = h5(path, p, session);
					break;
				case "statistics":
				case "ucenter":
					answer = object("status", 1);
					break;
				case "m":
				case "h5":
				case "www":
				case "articles":
					answer = page(path, p);
					break;
				default:
					if ("index".equalsIgnoreCase(p.get("m")) && "download".equalsIgnoreCase(p.get("a"))) {
						return apk(p, session);
					}
					answer = market(lower(p.get("m")), lower(p.get("a")), p, session);
			}
			if (answer instanceof Response) {
				return (Response) answer;
			}
			String body = answer == null ? "false" : answer.toString();
			Response r = NanoHTTPD.newFixedLengthResponse(Response.Status.OK,
					answer instanceof Html ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8", body);
			r.addHeader("Cache-Control", "no-cache");
			return r;
		} catch (Exception e) {
			e.printStackTrace();
			return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	// ---- the market API (zhushouapi and its other names)

	private Object market(String m, String a, Map<String, String> p, IHTTPSession session) {
		switch (m + "/" + a) {
			case "android/lists":
				return paged(gameList(p), p, 10);
			case "android/indexshow2020":
				return paged(homeItems(), p, 40);
			case "android/view": {
				JsonObject g = Records.find(records.games, "id", intParam(p, "aid"));
				return g == null ? null : game(g);
			}
			case "android/jingpintuijian":
				return list(gameList(params("channel", "youxi")));
			case "android/xiuxianyouxi":
				return list(gameList(params("channel", "game")));
			case "android/remenwangyou":
				return list(gameList(params("channel", "online", "order", "down")));
			case "android/zuire":
				return list(gameList(params("channel", "hot")));
			case "android/faxian":
				return list(gameList(params("channel", "new")));
			case "android/bibeigames":
				return list(gameList(params("channel", "soft")));
			case "android/searchkeywords": {
				JsonArray words = new JsonArray();
				for (JsonObject g : gameList(params("channel", "hot"))) {
					words.add(Records.text(g, "title"));
				}
				return object("data", words);
			}
			case "android/searchkeywords2":
				return list(gameList(params("keyword", p.get("keyword"))));
			case "android/tags": {
				JsonArray tags = new JsonArray();
				for (JsonObject c : records.categories) {
					tags.add(object("name", Records.text(c, "name")));
				}
				return tags;
			}
			case "android/checkupdate":
				return updates(String.valueOf(p.get("userAppInfos")));
			case "android/isgameall":
			case "android/isgame": {
				JsonArray found = new JsonArray();
				for (String name : String.valueOf(p.containsKey("name") ? p.get("name") : p.get("userAppInfos")).split("\\|\\|\\|")) {
					for (JsonObject g : records.games) {
						if (Records.text(g, "title").equals(name)) {
							JsonObject f = game(g);
							f.addProperty("name", name);
							found.add(f);
						}
					}
				}
				return a.equals("isgame") ? (found.size() == 0 ? null : found.get(0)) : found;
			}
			case "android/articleview": {
				JsonObject art = Records.find(records.articles, "aid", intParam(p, "aid"));
				return art == null ? null : article(art);
			}
			case "android/icon": {
				JsonObject g = Records.find(records.games, "id", intParam(p, "aid"));
				return g == null ? null : IMAGES + "icon/" + Records.num(g, "id") + ".png";
			}
			case "android/isgemezq": {
				JsonObject g = Records.find(records.games, "id", intParam(p, "aid"));
				return g == null ? null : PAGES + "zq/" + Records.num(g, "did");
			}
			case "android/feedback":
				synchronized (records) {
					records.feedback.add(String.valueOf(p.get("content")));
				}
				return "1";
			case "android/musthave":
			case "heji/lists": {
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject c : records.collections) {
					items.add(collection(c));
				}
				return paged(items, p, 10);
			}
			case "heji/view": {
				JsonObject c = Records.find(records.collections, "aid", intParam(p, "aid"));
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonElement id : c == null ? new JsonArray() : c.getAsJsonArray("games")) {
					items.add(game(Records.find(records.games, "id", id.getAsInt())));
				}
				return paged(items, p, 10);
			}
			case "android/gethuandenglist": {
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject ad : records.ads) {
					items.add(banner(ad));
				}
				return paged(items, p, 3);
			}
			case "ad/view": {
				JsonObject ad = Records.find(records.ads, "id", intParam(p, "id"));
				JsonObject answer = object("status", ad == null ? 0 : 1);
				answer.add("data", ad == null ? new JsonObject() : adData(ad));
				return answer;
			}
			case "article/lists":
				return paged(articleList(p), p, 10);
			case "article/view": {
				JsonObject art = Records.find(records.articles, "aid", intParam(p, "aid"));
				return art == null ? null : article(art);
			}
			case "article/show": {
				JsonObject art = Records.find(records.articles, "aid", intParam(p, "aid"));
				return art == null ? new Html("文章", "没有这篇文章") : new Html(Records.text(art, "title"), Records.text(art, "body"));
			}
			case "article/getding": {
				int[] d = records.dings(intParam(p, "aid"));
				JsonObject data = object("goodpost", "" + d[0]);
				data.addProperty("badpost", "" + d[1]);
				return object("data", data);
			}
			case "article/setding": {
				if (Records.find(records.articles, "aid", intParam(p, "aid")) == null) {
					return object("data", 0);
				}
				synchronized (records) {
					records.dings(intParam(p, "aid"))["bad".equals(p.get("type")) ? 1 : 0]++;
				}
				return object("data", 1);
			}
			case "task/lists": {
				JsonArray list = new JsonArray();
				for (JsonObject t : records.tasks) {
					list.add(task(t));
				}
				return object("data", list);
			}
			case "task/view": {
				JsonObject t = Records.find(records.tasks, "taskid", intParam(p, "taskid"));
				if (t == null) {
					return null;
				}
				JsonObject o = object("data", task(t));
				o.addProperty("body", "<p>" + Records.text(t, "description") + "</p>");
				return o;
			}
			case "task/getmytask":
			case "task/setmytask":
			case "task/setgold":
			case "task/getmymoneylog":
			case "member/getmemberview":
			case "tasksign/getsignview":
			case "tasksign/setsign":
				return credits(a, p);
			case "duiba/prize": {
				JsonArray list = new JsonArray();
				for (JsonObject prize : records.prizes) {
					JsonObject item = object("title", Records.text(prize, "title"));
					item.addProperty("litpic", IMAGES + "prize/" + Records.num(prize, "id") + ".png");
					list.add(item);
				}
				return list;
			}
			case "duiba/loginurl":
				return object("url", "http://api.shop.example/index.php?m=shop");
			case "shop/": {
				StringBuilder sb = new StringBuilder();
				for (JsonObject prize : records.prizes) {
					sb.append("<p>").append(Records.text(prize, "title")).append(" — ").append(Records.num(prize, "money"))
							.append(" 金币</p>");
				}
				return new Html("金币商城", sb.toString());
			}
			case "time/user":
				return list(played(intParam(p, "uid"), String.valueOf(p.get("order"))));
			case "time/playingtime":
			case "time/playingnumber":
				return playTitle(a, played(intParam(p, "uid"), ""));
			case "time/add":
				return object("result", true);
			case "time/name":
				return object("result", addPlayed(records.deviceUser(session.getRemoteIpAddress()), p));
			case "ka/cardboxdele":
				return gifts("cardboxdele", p);
			// ---- game tests (the older new-tests screen)
			case "test/lists":
				return paged(gameTests(String.valueOf(p.get("type"))), p, 10);
			default:
				return null;
		}
	}

	/** Games chosen by channel, class (type), attribute (newshuxing), topic (typeid) and name part (keyword), in the asked order. */
	private List<JsonObject> gameList(Map<String, String> p) {
		String channel = p.containsKey("channel") ? p.get("channel") : "";
		String order = channel.equals("hot") ? "down" : channel.equals("new") ? "new" : String.valueOf(p.get("order"));
		String keyword = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : records.games) {
			String gameChannel = Records.text(records.category(g), "channel");
			// youxi: the games (not the software); online, game, soft: that channel; any other value: all.
			boolean inChannel = channel.equals("youxi") ? !gameChannel.equals("soft")
					: !java.util.Arrays.asList(CHANNELS).contains(channel) || channel.isEmpty() || channel.equals(gameChannel);
			boolean inClass = !p.containsKey("type") || p.get("type").isEmpty() || p.get("type").equals("" + Records.num(g, "classid"));
			boolean hasTag = !p.containsKey("newshuxing") || g.getAsJsonArray("tags").contains(new JsonPrimitive(intParam(p, "newshuxing")));
			// typeid: a topic (such as the cracked games) that the game is tagged with
			hasTag &= !p.containsKey("typeid") || g.getAsJsonArray("tags").contains(new JsonPrimitive(intParam(p, "typeid")));
			// a keyword sent blank is a search for no word, which names no game
			boolean named = !p.containsKey("keyword") || !keyword.isEmpty() && Records.text(g, "title").toLowerCase().contains(keyword);
			if (inChannel && inClass && hasTag && named && flagged(g, p)) {
				list.add(g);
			}
		}
		final String key = order.equals("down") || order.equals("click") ? "downs" : "weight";
		if (order.equals("new")) {
			list.sort(Comparator.comparing((JsonObject g) -> Records.text(g, "pubdate")).reversed());
		} else {
			list.sort(Comparator.comparingInt((JsonObject g) -> Records.num(g, key)).reversed());
		}
		List<JsonObject> answer = new ArrayList<JsonObject>();
		for (JsonObject g : list) {
			answer.add(game(g));
		}
		return answer;
	}

	/** The home page: section titles, their games, a banner and the collections. */
	private List<JsonObject> homeItems() {
		List<JsonObject> items = new ArrayList<JsonObject>();
		String[][] sections = { { "精品推荐", "youxi" }, { "热门网游", "online" }, { "休闲游戏", "game" }, { "新品推荐", "new" } };
		for (String[] section : sections) {
			JsonObject title = object("type", 1);
			title.add("data1", object("title", section[0]));
			items.add(title);
			for (JsonObject g : gameList(params("channel", section[1]))) {
				JsonObject item = object("type", 2);
				item.add("data2", g);
				items.add(item);
			}
			if (section[1].equals("youxi")) {
				items.add(object("type", 3));
			} else if (section[1].equals("online")) {
				for (JsonObject c : records.collections) {
					JsonObject item = object("type", 4);
					item.add("data4", collection(c));
					items.add(item);
				}
			}
		}
		return items;
	}

	/** A game as the lists, the detail and the home page read it. */
	private JsonObject game(JsonObject g) {
		int id = Records.num(g, "id"), did = Records.num(g, "did");
		JsonObject category = records.category(g);
		int channel = java.util.Arrays.asList(CHANNELS).indexOf(Records.text(category, "channel"));
		int gifts = 0;
		for (JsonObject gift : records.gifts) {
			gifts += Records.num(gift, "did") == did ? 1 : 0;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("aid", id);
		o.addProperty("did", did);
		o.addProperty("title", Records.text(g, "title"));
		o.addProperty("name", Records.text(g, "title"));
		o.addProperty("shorttitle", Records.text(g, "title"));
		o.addProperty("icon", IMAGES + "icon/" + id + ".png");
		o.addProperty("litpic", IMAGES + "cover/" + id + ".png");
		o.add("size", g.get("size"));
		o.addProperty("rank", Records.num(g, "downs"));
		o.addProperty("downs", Records.num(g, "downs") + "次下载");
		o.addProperty("classid", Records.num(g, "classid"));
		o.addProperty("type", Records.num(g, "classid"));
		o.addProperty("typename", Records.text(category, "name"));
		o.addProperty("channel", "" + channel);
		o.addProperty("channelname", CHANNEL_NAMES[Math.max(channel, 0)]);
		o.addProperty("versions", Records.text(g, "versionName"));
		o.addProperty("versioncode", Records.num(g, "versionCode"));
		o.addProperty("token", Records.text(g, "token"));
		o.addProperty("appkey", Records.text(g, "package"));
		o.addProperty("packagename", Records.text(g, "package"));
		o.addProperty("remark", Records.text(g, "remark"));
		o.addProperty("description", Records.text(g, "description"));
		o.addProperty("corpname", Records.text(g, "corp"));
		o.addProperty("languagename", "中文");
		o.addProperty("accreditname", "官方版");
		o.addProperty("exp", "无广告 · 已检测");
		o.addProperty("zq", PAGES + "zq/" + did);
		o.addProperty("zt", true);
		o.addProperty("ka", gifts > 0);
		o.addProperty("kacount", gifts);
		o.addProperty("wlink", DOWNLOADS + id);
		o.addProperty("url", DOWNLOADS + id);
		o.addProperty("pubdate", "" + seconds(Records.text(g, "pubdate")));
		JsonArray shots = new JsonArray();
		for (int i = 1; i <= 3; i++) {
			shots.add(IMAGES + "shot/" + id + "-" + i + ".png");
		}
		o.add("imgurls", shots);
		JsonObject t = Records.find(records.tasks, "game", id);
		if (t != null) {
			JsonObject task = object("taskid", Records.num(t, "taskid"));
			task.addProperty("bonus", Records.num(t, "bonus"));
			task.addProperty("playtime", Records.num(t, "playtime"));
			o.add("task", task);
		} else {
			o.add("task", JsonNull.INSTANCE);
		}
		return o;
	}

	private JsonObject collection(JsonObject c) {
		int aid = Records.num(c, "aid");
		JsonObject o = object("aid", aid);
		o.addProperty("title", Records.text(c, "title"));
		o.addProperty("shorttitle", Records.text(c, "title"));
		o.addProperty("description", Records.text(c, "description"));
		o.addProperty("icon", IMAGES + "collection/" + aid + "-icon.png");
		o.addProperty("litpic", IMAGES + "collection/" + aid + ".png");
		o.addProperty("click", Records.num(c, "click"));
		o.addProperty("num", c.getAsJsonArray("games").size());
		o.addProperty("pubdate", "" + seconds(Records.text(c, "pubdate")));
		o.addProperty("pubdatename", Records.text(c, "pubdate").substring(0, 10));
		return o;
	}

	private JsonObject adData(JsonObject ad) {
		JsonObject g = Records.find(records.games, "id", Records.num(ad, "game"));
		JsonObject o = object("aid", "" + Records.num(g, "id"));
		o.addProperty("url", PAGES + "zq/" + Records.num(g, "did"));
		o.addProperty("litpic", IMAGES + "ad/" + Records.num(ad, "id") + ".png");
		o.addProperty("name", Records.text(g, "title"));
		o.addProperty("token", Records.text(g, "token"));
		return o;
	}

	private JsonObject banner(JsonObject ad) {
		JsonObject g = game(Records.find(records.games, "id", Records.num(ad, "game")));
		JsonObject o = object("id", "" + Records.num(ad, "id"));
		o.add("title", g.get("title"));
		o.addProperty("litpic", IMAGES + "ad/" + Records.num(ad, "id") + ".png");
		o.addProperty("channel", "8");
		o.add("data", g);
		return o;
	}

	/** Installed "package|||versionCode" entries (joined by "||||") that a record holds a newer version of. */
	private Object updates(String installed) {
		JsonArray list = new JsonArray();
		for (String entry : installed.split("\\|\\|\\|\\|")) {
			String[] pv = entry.split("\\|\\|\\|");
			for (JsonObject g : records.games) {
				if (pv.length == 2 && Records.text(g, "package").equals(pv[0])
						&& Records.num(g, "versionCode") > Integer.parseInt(pv[1].trim())) {
					list.add(game(g));
				}
			}
		}
		return list.size() == 0 ? null : list;
	}

	private List<JsonObject> articleList(Map<String, String> p) {
		String type = String.valueOf(p.get("type"));
		String keyword = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject art : records.articles) {
			boolean flagged = flagged(art, p);
			if ((!p.containsKey("type") || type.equals(Records.text(art, "type")))
					&& (!p.containsKey("aid") || intParam(p, "aid") == Records.num(art, "game"))
					&& (keyword.isEmpty() || Records.text(art, "title").toLowerCase().contains(keyword)) && flagged) {
				list.add(art);
			}
		}
		list.sort(Comparator.comparing((JsonObject art) -> Records.text(art, "pubdate")).reversed());
		List<JsonObject> answer = new ArrayList<JsonObject>();
		for (JsonObject art : list) {
			answer.add(article(art));
		}
		return answer;
	}

	private JsonObject article(JsonObject art) {
		int aid = Records.num(art, "aid");
		JsonObject o = object("aid", "" + aid);
		o.addProperty("id", aid);
		o.addProperty("title", Records.text(art, "title"));
		o.addProperty("shorttitle", Records.text(art, "title"));
		o.addProperty("description", Records.text(art, "description"));
		o.addProperty("body", Records.text(art, "body"));
		o.addProperty("litpic", IMAGES + "article/" + aid + ".png");
		o.addProperty("pubdate", Records.text(art, "pubdate"));
		o.addProperty("arcurl", "http://api.example/index.php?m=Article&a=show&aid=" + aid);
		o.addProperty("url", "http://api.example/index.php?m=Article&a=show&aid=" + aid);
		JsonArray videos = new JsonArray();
		for (JsonElement name : art.has("videos") ? art.getAsJsonArray("videos") : new JsonArray()) {
			videos.add(PAGES + "video/" + name.getAsString() + ".mp4");
		}
		o.add("bodyshipinarray", videos);
		JsonObject g = Records.find(records.games, "id", Records.num(art, "game"));
		JsonObject down = object("aid", g == null ? 0 : Records.num(g, "id"));
		down.addProperty("packagename", g == null ? "" : Records.text(g, "package"));
		down.addProperty("versioncode", g == null ? 0 : Records.num(g, "versionCode"));
		o.add("downinfo", down);
		return o;
	}

	private JsonObject task(JsonObject t) {
		JsonObject o = object("taskid", Records.num(t, "taskid"));
		o.addProperty("taskkey", Records.text(t, "taskkey"));
		o.addProperty("bonus", Records.num(t, "bonus"));
		o.addProperty("playtime", Records.num(t, "playtime"));
		o.addProperty("prize", Records.text(t, "prize"));
		o.addProperty("description", Records.text(t, "description"));
		o.addProperty("icon", IMAGES + "icon/" + Records.num(t, "game") + ".png");
		JsonArray info = new JsonArray();
		info.add(game(Records.find(records.games, "id", Records.num(t, "game"))));
		o.add("appinfo", info);
		return o;
	}

	/** Credits, daily sign-in and tasks of the user the asking device (imei, else mac) belongs to. */
	private Object credits(String a, Map<String, String> p) {
		String device = p.containsKey("imei") && !p.get("imei").isEmpty() ? p.get("imei") : String.valueOf(p.get("mac"));
		if (a.equals("setsign")) {
			Map<String, String> signed = new HashMap<String, String>(p);
			signed.remove("sign");
			signed.remove("m");
			signed.remove("a");
			if (!SignUtil.createSign("ssss", signed).equals(p.get("sign"))) {
				return answer("status", -1, "msg", "签名错误，签到失败");
			}
			int uid = intParam(p, "uid");
			if (records.user(uid) == null) {
				return answer("status", -2, "msg", "登录已过期");
			}
			records.linkDevice(device, uid);
			return records.sign(uid) == 1 ? answer("status", 1, "msg", "签到成功，获得" + records.signBonus + "金币")
					: answer("status", 0, "msg", "今天已经签到过了");
		}
		int uid = records.deviceUser(device);
		if (uid < 0) {
			JsonObject o = answer("errcode", -2, "errmsg", "登录已过期，请重新登录后签到");
			if (a.equals("getmemberview")) {
				o.addProperty("money", -1);
			}
			return o;
		}
		synchronized (records) {
			JsonObject c = records.credits(uid);
			switch (a) {
				case "getmemberview":
					return object("money", Records.num(c, "money"));
				case "getsignview": {
					JsonObject data = object("lasted", Records.num(c, "lasted"));
					data.addProperty("money", Records.num(c, "money"));
					return object("data", data);
				}
				case "getmymoneylog":
					return object("data", c.getAsJsonArray("log").deepCopy());
				default:
			}
			JsonObject t = Records.find(records.tasks, "taskid", intParam(p, "taskid"));
			if (t == null) {
				return answer("status", 0, "errcode", -4, "errmsg", "任务id无效");
			}
			String key = String.valueOf(p.get("taskkey"));
			if (!key.isEmpty() && !key.equals("null") && !key.equals(Records.text(t, "taskkey"))) {
				return answer("status", 0, "errcode", -3, "errmsg", "任务秘钥错误");
			}
			int taskid = Records.num(t, "taskid");
			if (a.equals("getmytask")) {
				if (records.taskState(uid, taskid) == 3) {
					return answer("status", 0, "errcode", -13, "errmsg", "已经参加过该任务");
				}
				records.setTaskState(uid, taskid, 1);
				return object("status", 1);
			}
			if (a.equals("setmytask")) {
				records.setTaskState(uid, taskid, Math.max(1, Math.min(2, intParam(p, "status"))));
				return object("status", 1);
			}
			int code = records.reward(uid, t);
			return code == 0 ? object("data", true) : answer("data", false, "errcode", code, "errmsg", "不符合领取条件");
		}
	}

	// ---- gift cards (ka)

	private Object gifts(String a, Map<String, String> p) {
		switch (a) {
			case "lists": {
				// keyword: a part of the gift's title or of its game's title.
				String word = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (int i = records.gifts.size() - 1; i >= 0; i--) {
					JsonObject gift = records.gifts.get(i);
					JsonObject game = records.gameOfGift(gift);
					if (game != null && (!p.containsKey("did") || intParam(p, "did") == Records.num(gift, "did"))
							&& (!"1".equals(p.get("money")) || Records.num(gift, "money") > 0)
							&& (Records.text(gift, "title").toLowerCase().contains(word)
									|| Records.text(game, "title").toLowerCase().contains(word))) {
						list.add(gift(gift));
					}
				}
				return paged(list, p, 20);
			}
			case "listsv1": {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject g : records.games) {
					int count = 0;
					for (JsonObject gift : records.gifts) {
						count += Records.num(gift, "did") == Records.num(g, "did") ? 1 : 0;
					}
					if (count > 0) {
						JsonObject o = object("did", Records.num(g, "did"));
						o.addProperty("dname", Records.text(g, "title"));
						o.addProperty("icon", IMAGES + "icon/" + Records.num(g, "id") + ".png");
						o.addProperty("dd", count);
						o.addProperty("title", Records.text(g, "title"));
						o.addProperty("giftNumber", count);
						list.add(o);
					}
				}
				return pageCounted(paged(list, p, 10), p, 10);
			}
			case "view": {
				JsonObject gift = Records.find(records.gifts, "aid", intParam(p, "aid"));
				return gift == null ? null : gift(gift);
			}
			case "gethotgame": {
				JsonArray list = new JsonArray();
				for (JsonObject g : gameList(params("channel", "hot"))) {
					if (g.get("ka").getAsBoolean()) {
						JsonObject o = object("shorttitle", g.get("title").getAsString());
						o.add("icon", g.get("icon"));
						list.add(o);
					}
				}
				return object("data", list);
			}
			case "getkadowns": {
				JsonObject g = Records.find(records.games, "did", intParam(p, "did"));
				if (g == null) {
					return object("data", JsonNull.INSTANCE);
				}
				JsonObject o = game(g);
				o.addProperty("data", "1");
				o.addProperty("verioncode", "" + Records.num(g, "versionCode"));
				o.addProperty("VerionCode", "" + Records.num(g, "versionCode"));
				o.addProperty("Typename", o.get("typename").getAsString());
				o.addProperty("packageName", Records.text(g, "package"));
				return o;
			}
			case "linghao":
			case "linghao2":
			case "linghaogt2": {
				if (a.equals("linghao") && !SignUtils.sign(SignUtils.sign(SignUtils.getCardKey() + p.get("time"))
						+ SignUtils.getCardSalt()).equals(p.get("sign"))) {
					return answer("stater", "-6", "number", "", "msg", "签名错误");
				}
				String[] result = records.claim(intParam(p, "uid"), intParam(p, "aid"));
				return answer("stater", result[0], "number", result[1]);
			}
			case "taohao":
				return taohao(p);
			case "cardbox": {
				int uid = intParam(p, "uid");
				if (records.user(uid) == null) {
					JsonObject o = answer("errcode", "-1", "msg", "请先登录", "next", false);
					o.add("data", new JsonArray());
					return o;
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject card : records.cardsOf(uid)) {
					JsonObject gift = Records.find(records.gifts, "aid", Records.num(card, "gift"));
					JsonObject g = records.gameOfGift(gift);
					JsonObject o = object("id", "" + Records.num(card, "id"));
					o.addProperty("fid", "" + Records.num(gift, "aid"));
					o.addProperty("ftitle", Records.text(gift, "title"));
					o.addProperty("number", Records.text(card, "number"));
					o.addProperty("icon", IMAGES + (g != null ? "icon/" + Records.num(g, "id") : "h5/" + Records.num(gift, "did")) + ".png");
					list.add(o);
				}
				return paged(list, p, 10);
			}
			case "cardboxdele":
				return object("result", records.deleteCard(intParam(p, "uid"), intParam(p, "id")));
			default:
				return null;
		}
	}

	private JsonObject gift(JsonObject gift) {
		JsonObject g = records.gameOfGift(gift);
		JsonObject o = object("aid", Records.num(gift, "aid"));
		o.addProperty("did", Records.num(gift, "did"));
		for (String name : new String[] { "title", "shorttitle", "reward", "introduction", "operat", "beginline", "endline" }) {
			o.addProperty(name, Records.text(gift, name));
		}
		o.addProperty("dateline", Records.text(gift, "beginline"));
		o.addProperty("money", Records.num(gift, "money"));
		o.addProperty("status", records.giftStatus(gift));
		o.addProperty("proportion", records.proportion(gift));
		o.addProperty("dname", g == null ? "" : Records.text(g, "title"));
		o.addProperty("icon", IMAGES + (g == null ? "h5/" + Records.num(gift, "did") : "icon/" + Records.num(g, "id")) + ".png");
		o.addProperty("packagename", g == null ? "" : Records.text(g, "package"));
		o.addProperty("versioncode", g == null ? 0 : Records.num(g, "versionCode"));
		return o;
	}

	/** 淘号: codes of the gift already given out. */
	private Object taohao(Map<String, String> p) {
		JsonArray data = new JsonArray();
		for (String number : records.takenCodes(intParam(p, "aid"))) {
			data.add(object("number", number));
		}
		JsonObject o = object("status", data.size() > 0 ? 1 : 0);
		o.add("data", data);
		return o;
	}

	// ---- comments (pinglun)

	private Object comments(String a, Map<String, String> p) {
		int aid = intParam(p, "aid");
		if (a.equals("submit")) {
			String msg = String.valueOf(p.get("msg")).trim();
			if (aid <= 0 || msg.isEmpty() || msg.equals("null")) {
				return answer("status", 0, "msg", "评论内容不能为空");
			}
			JsonObject u = records.user(intParam(p, "uid"));
			int score = p.containsKey("score") ? Math.round(Float.parseFloat(p.get("score"))) : 5;
			records.addComment(aid, u == null ? "手机用户" : Records.text(u, "username"), score, msg);
			return answer("status", 1, "msg", "评论成功");
		}
		if (!a.equals("lists")) {
			return null;
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : records.commentsOf(aid)) {
			JsonObject o = object("id", Records.num(c, "id"));
			o.addProperty("score", Records.num(c, "score"));
			o.addProperty("username", Records.text(c, "username"));
			o.addProperty("dtimeename", Records.text(c, "time"));
			o.addProperty("msg", Records.text(c, "msg"));
			list.add(o);
		}
		return paged(list, p, 10);
	}

	// ---- accounts (pass)

	private Object pass(String path, Map<String, String> p, IHTTPSession session) {
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		String action = parts[0].equals("index.php") || parts[0].isEmpty() ? lower(p.get("a"))
				: (parts[0] + "/" + (parts.length > 1 ? parts[1] : "")).toLowerCase();
		switch (action) {
			case "login":
			case "user/loginjsonp": {
				JsonObject u = records.userByName(String.valueOf(p.get("username")));
				if (u == null) {
					return answer("status", -1, "msg", "用户不存在");
				}
				if (!Records.text(u, "password").equals(p.get("password"))) {
					return answer("status", 0, "msg", "密码错误");
				}
				String secret = records.openSession(Records.num(u, "uid"));
				// The asking address is this user's now (as a device), for requests that carry no uid.
				records.linkDevice(session.getRemoteIpAddress(), Records.num(u, "uid"));
				JsonObject info = object("uid", "" + Records.num(u, "uid"));
				info.addProperty("username", Records.text(u, "username"));
				info.addProperty("secret", secret);
				JsonObject o = object("status", 1);
				o.add("info", info);
				Response r = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", o.toString());
				r.addHeader("Set-Cookie", "sid=" + secret + "; Path=/");
				return r;
			}
			case "sendsms": {
				String mobile = String.valueOf(p.get("mobile"));
				if (!mobile.matches("1\\d{10}")) {
					return answer("errcode", "-1", "msg", "手机号不正确");
				}
				records.sendText(mobile);
				return object("result", true);
			}
			case "outbox/": {
				// The texts this stand-in sent in place of an SMS gateway, as the phone would show them.
				String code = records.lastText(String.valueOf(p.get("mobile")));
				return code == null ? null : answer("mobile", p.get("mobile"), "code", code);
			}
			case "reg": {
				String mobile = String.valueOf(p.get("mobile"));
				String password = String.valueOf(p.get("password"));
				if (!records.checkText(mobile, p.get("code"))) {
					return answer("errcode", "-3", "msg", "验证码错误");
				}
				if (password.length() < 6) {
					return answer("errcode", "-4", "msg", "密码不能少于6位");
				}
				String name = p.containsKey("username") ? p.get("username") : mobile;
				JsonObject u = records.register(name, password, mobile, "");
				return u == null ? answer("errcode", "-2", "msg", "该用户已注册")
						: answer("status", 1, "msg", "恭喜，您已注册成功！", "uid", "" + Records.num(u, "uid"));
			}
			case "api2/reg": {
				String name = String.valueOf(p.get("username")), password = String.valueOf(p.get("password"));
				if (name.isEmpty() || password.length() < 6) {
					return answer("status", 0, "msg", "用户名或密码不正确");
				}
				JsonObject u = records.register(name, password, "", String.valueOf(p.get("email")));
				return u == null ? answer("status", 0, "msg", "用户名已存在") : object("status", 1);
			}
			case "resetmobile": {
				JsonObject u = records.user(intParam(p, "uid"));
				if (u == null) {
					return answer("errcode", "-1", "msg", "请先登录");
				}
				if (!records.checkText(String.valueOf(p.get("mobile")), p.get("code"))) {
					return answer("errcode", "-3", "msg", "验证码错误");
				}
				synchronized (records) {
					u.addProperty("mobile", p.get("mobile"));
				}
				return object("result", true);
			}
			case "resetpassword": {
				JsonObject u = records.userByName(String.valueOf(p.get("mobile")));
				if (u == null || !records.checkText(String.valueOf(p.get("mobile")), p.get("code"))) {
					return answer("errcode", "-3", "msg", "验证码错误");
				}
				synchronized (records) {
					u.addProperty("password", p.get("password"));
				}
				return object("result", true);
			}
			case "api2/getuserinfo": {
				JsonObject u = records.user(intParam(p, "uid"));
				if (u == null) {
					return answer("errcode", "-1", "msg", "用户不存在");
				}
				JsonObject o = object("uid", "" + Records.num(u, "uid"));
				for (String name : new String[] { "username", "email", "gender", "birthday", "address" }) {
					o.addProperty(name, Records.text(u, name));
				}
				o.addProperty("facial", "http://ucenter.appportal.example/avatar.php?size=middle&uid=" + Records.num(u, "uid"));
				return o;
			}
			case "api2/setuserinfo": {
				JsonObject u = records.user(intParam(p, "uid"));
				if (u == null) {
					return answer("status", 0, "errcode", "-1", "msg", "用户不存在");
				}
				synchronized (records) {
					for (String name : new String[] { "email", "birthday", "address" }) {
						if (p.containsKey(name)) {
							u.addProperty(name, p.get(name));
						}
					}
					// The app sends sex as 男 or 女 and reads gender as 1 or 2 (empty: 保密).
					if (p.containsKey("sex")) {
						u.addProperty("gender", p.get("sex").equals("男") ? "1" : p.get("sex").equals("女") ? "2" : "");
					}
				}
				return answer("status", 1, "msg", "修改成功");
			}
			case "api2/weixinstatus":
			case "api2/weixinreg":
			case "api2/weixinupdate":
				return thirdParty("weixin", action.substring(11), p, session);
			case "zcxy.html/":
				return new Html(Records.text(records.agreement, "title"), Records.text(records.agreement, "text"));
			default:
				return new Html("通行证", "通行证服务");
		}
	}

	/**
	 * Sign-in through a third party: status (uid -1 when unknown), reg (a new account) or update (bind to an account).
	 * The account is the one of the openid with the unionid (where the platform gives one); the asking address is
	 * its user's now.
	 */
	private Object thirdParty(String kind, String step, Map<String, String> p, IHTTPSession session) {
		String key = kind + ":" + p.get("openid") + ":" + p.get("unionid");
		synchronized (records) {
			Integer uid = records.openIdUser(key);
			if (step.equals("status") && uid == null) {
				return object("uid", "-1");
			}
			if (step.equals("update")) {
				JsonObject u = records.userByName(String.valueOf(p.get("username")));
				if (u == null || !Records.text(u, "password").equals(p.get("password"))) {
					return answer("errcode", "40001", "msg", "账号或密码错误");
				}
				uid = Records.num(u, "uid");
			} else if (step.equals("reg")) {
				String name = String.valueOf(p.get("username"));
				JsonObject u = records.register(records.userByName(name) == null ? name : name + "_" + kind, "", "", "");
				uid = Records.num(u, "uid");
			}
			records.bindOpenId(key, uid);
			records.linkDevice(session.getRemoteIpAddress(), uid);
			JsonObject u = records.user(uid);
			return answer("uid", "" + uid, "secret", records.openSession(uid), "token", records.openSession(uid), "bindPhone",
					Records.text(u, "mobile").isEmpty() ? "0" : "1", "username", Records.text(u, "username"));
		}
	}

	// ---- the H5 game box, login status and third-party sign-in (sdkh5)

	private Object h5(String path, Map<String, String> p, IHTTPSession session) {
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		String action = (parts.length > 1 ? parts[1] : "").toLowerCase();
		switch (action) {
			case "loginstatus": {
				// The session's user (its cookie, else the user last signed in from the asking address).
				int uid = records.sessionUser(session.getCookies().read("sid"));
				JsonObject u = records.user(uid > 0 ? uid : records.deviceUser(session.getRemoteIpAddress()));
				return u == null ? object("uid", "-1") : answer("uid", "" + Records.num(u, "uid"), "username",
						Records.text(u, "username"), "token", records.openSession(Records.num(u, "uid")));
			}
			case "games": {
				List<JsonObject> list = new ArrayList<JsonObject>(records.h5games);
				list.sort("new".equals(p.get("type")) ? Comparator.comparing((JsonObject g) -> Records.text(g, "pubdate")).reversed()
						: Comparator.comparingInt((JsonObject g) -> Records.num(g, "hot")).reversed());
				List<JsonObject> answer = new ArrayList<JsonObject>();
				for (JsonObject g : list) {
					answer.add(h5game(g));
				}
				return paged(answer, p, 10);
			}
			case "collect": {
				// The session's user (its cookie, else the user last signed in from the asking address).
				int uid = records.sessionUser(session.getCookies().read("sid"));
				JsonObject u = records.user(uid > 0 ? uid : records.deviceUser(session.getRemoteIpAddress()));
				List<JsonObject> answer = new ArrayList<JsonObject>();
				for (JsonElement aid : u == null || !u.has("h5collect") ? new JsonArray() : u.getAsJsonArray("h5collect")) {
					answer.add(h5game(Records.find(records.h5games, "aid", aid.getAsInt())));
				}
				return paged(answer, p, 10);
			}
			case "detail": {
				JsonObject g = Records.find(records.h5games, "aid", intParam(p, "aid"));
				JsonObject o = new JsonObject();
				o.add("data", g == null ? JsonNull.INSTANCE : h5game(g));
				return o;
			}
			case "gifts": {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject gift : records.gifts) {
					JsonObject g = Records.find(records.h5games, "aid", Records.num(gift, "did"));
					if (g != null && (!p.containsKey("did") || intParam(p, "did") == Records.num(g, "aid"))) {
						JsonObject o = gift(gift);
						o.addProperty("dname", Records.text(g, "title"));
						o.addProperty("proportion", records.proportion(gift) + "%");
						o.addProperty("ksum", records.codesLeft(Records.num(gift, "aid")));
						list.add(o);
					}
				}
				return p.containsKey("did") ? list(list) : paged(list, p, 10);
			}
			case "taohao":
				return taohao(p);
			case "servers": {
				int day = "soon".equals(p.get("day")) ? 1 : "past".equals(p.get("day")) ? -1 : 0;
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject s : records.servers) {
					int d = Records.num(s, "day");
					if (Integer.signum(d) == day) {
						JsonObject o = object("sname", Records.text(s, "sname"));
						o.addProperty("dateline", LocalDate.now().plusDays(d) + " " + Records.text(s, "time"));
						list.add(o);
					}
				}
				return paged(list, p, 10);
			}
			case "linghao": {
				Map<String, String> signed = new HashMap<String, String>(p);
				signed.remove("sign");
				if (!SignUtil.createSign("", signed).equals(p.get("sign"))) {
					return answer("stater", "-6", "number", "", "msg", "验证失败");
				}
				String[] result = records.claim(intParam(p, "uid"), intParam(p, "aid"));
				return answer("stater", result[0], "number",
						Base64.getEncoder().encodeToString(result[1].getBytes(StandardCharsets.UTF_8)));
			}
			case "weixinstatus":
			case "weixinreg":
			case "qqstatus":
			case "qqreg":
			case "weibostatus":
			case "weiboreg": {
				String kind = action.startsWith("weixin") ? "weixin" : action.startsWith("qq") ? "qq" : "weibo";
				return thirdParty(kind, action.substring(kind.length()), p, session);
			}
			default:
				return null;
		}
	}

	private JsonObject h5game(JsonObject g) {
		int aid = Records.num(g, "aid");
		JsonObject o = object("aid", aid);
		o.addProperty("title", Records.text(g, "title"));
		o.addProperty("icon", IMAGES + "h5/" + aid + ".png");
		o.addProperty("description", Records.text(g, "description"));
		o.addProperty("playurl", "http://h5.site.example/play/" + aid);
		o.addProperty("label", Records.text(g, "label"));
		return o;
	}

	// ---- the forum (bbs)

	private Object forum(String path, Map<String, String> p, Map<String, String> files) throws java.io.IOException {
		if (path.contains("member.php")) {
			JsonObject u = records.userByName(String.valueOf(p.get("username")));
			return u != null && Records.text(u, "email").equals(p.get("email")) ? object("status", 1)
					: answer("status", 0, "msg", "用户名和邮箱不匹配");
		}
		if ("reply".equals(p.get("action"))) {
			JsonObject t = Records.find(records.threads, "tid", intParam(p, "tid"));
			if (t == null || String.valueOf(p.get("message")).trim().isEmpty()) {
				return answer("status", 0, "msg", "回复失败");
			}
			synchronized (records) {
				t.addProperty("replies", Records.num(t, "replies") + 1);
				keepReply(t, p);
			}
			return answer("status", 1, "msg", "回复成功");
		}
		if ("imgupload".equals(p.get("action")) && files.containsKey("Filedata")) {
			return upload(p, java.nio.file.Files.readAllBytes(new java.io.File(files.get("Filedata")).toPath()));
		}
		if ("getsmiley".equals(p.get("action"))) {
			return list(records.smileys);
		}
		if (p.containsKey("tid")) {
			return floors(intParam(p, "tid"));
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : records.threads) {
			if (!p.containsKey("fid") || intParam(p, "fid") == Records.num(t, "fid")) {
				JsonObject o = t.deepCopy();
				o.addProperty("pid", Records.num(t, "tid"));
				o.addProperty("first", 1);
				o.addProperty("views", "" + Records.num(t, "views"));
				o.addProperty("replies", "" + Records.num(t, "replies"));
				o.addProperty("authoricon", "http://ucenter.appportal.example/avatar.php?size=middle&uid=" + Records.num(t, "authorid"));
				list.add(o);
			}
		}
		return paged(list, p, 10);
	}

	// ---- web pages, downloads

	/** A game's zone page, an H5 game's page, the zone list (sitemap/zq), or a plain page. */
	private Object page(String path, Map<String, String> p) {
		if ("zq".equalsIgnoreCase(p.get("m")) && path.endsWith("index.php")) {
			return zq(intParam(p, "did"));
		}
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		if (path.matches("/sitemap/zq/?")) {
			StringBuilder sb = new StringBuilder();
			for (JsonObject g : records.games) {
				if (Records.num(g, "did") > 0) {
					sb.append("<p><a href=\"").append(PAGES).append("zq/").append(Records.num(g, "did")).append("\">")
							.append(Records.text(g, "title")).append("</a></p>");
				}
			}
			return new Html("专区导航", sb.toString());
		}
		int id = p.containsKey("did") ? intParam(p, "did") : parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 0;
		JsonObject g = Records.find(records.games, "did", id);
		if (g != null) {
			return new Html(Records.text(g, "title") + "专区", Records.text(g, "description"));
		}
		JsonObject h5 = Records.find(records.h5games, "aid", id);
		if (h5 != null) {
			return new Html(Records.text(h5, "title"), Records.text(h5, "description"));
		}
		return new Html("手游助手", path);
	}

	/** The game's APK; a Range request from an offset gets the rest of it (206). */
	private Response apk(Map<String, String> p, IHTTPSession session) {
		JsonObject g = Records.find(records.games, "id", intParam(p, "aid"));
		if (g == null) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no such game");
		}
		byte[] apk = Files.apk(Records.text(g, "package"), Records.num(g, "versionCode"), Records.text(g, "versionName"),
				Records.text(g, "title"));
		String range = session.getHeaders().get("range");
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Math.min(apk.length, Integer.parseInt(range.substring(6, range.length() - 1)));
		}
		Response r = NanoHTTPD.newFixedLengthResponse(from > 0 ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
				"application/vnd.android.package-archive", new ByteArrayInputStream(apk, from, apk.length - from), apk.length - from);
		if (from > 0) {
			r.addHeader("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
		}
		r.addHeader("Content-Disposition", "attachment; filename=\"" + Records.text(g, "token") + ".apk\"");
		return r;
	}

	// ---- helpers

	/** A web page: title and text. */
	private static final class Html {
		final String title, body;

		Html(String title, String body) {
			this.title = title;
			this.body = body;
		}

		@Override
		public String toString() {
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
					+ "</h1><div>" + body + "</div></body></html>";
		}
	}

	private static Response bytes(String mime, byte[] data) {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(data), data.length);
	}

	/** {next, count, data}: the page ("page", from 1) of "pagesize" items (or the given default). */
	private static JsonObject paged(List<JsonObject> list, Map<String, String> p, int defaultSize) {
		// the older list screens name it pageSize
		String sizeName = p.containsKey("pagesize") ? "pagesize" : "pageSize";
		int size = intParam(p, sizeName) > 0 ? intParam(p, sizeName) : defaultSize;
		int page = Math.max(1, p.containsKey("page") ? intParam(p, "page") : 1);
		int from = (page - 1) * size;
		JsonArray data = new JsonArray();
		for (int i = from; i < Math.min(list.size(), from + size); i++) {
			data.add(list.get(i));
		}
		JsonObject o = object("next", from + size < list.size());
		o.addProperty("count", list.size());
		o.add("data", data);
		return o;
	}

	private static JsonObject list(List<JsonObject> list) {
		JsonArray data = new JsonArray();
		for (JsonObject o : list) {
			data.add(o);
		}
		JsonObject o = object("next", false);
		o.add("data", data);
		return o;
	}

	private static JsonObject object(String name, Object value) {
		return answer(name, value);
	}

	/** A JSON object of name, value pairs. */
	private static JsonObject answer(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) pairs[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) pairs[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) pairs[i], (Boolean) v);
			} else {
				o.addProperty((String) pairs[i], String.valueOf(v));
			}
		}
		return o;
	}

	private static Map<String, String> params(String... pairs) {
		Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				p.put(pairs[i], pairs[i + 1]);
			}
		}
		return p;
	}

	private static int intParam(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(String.valueOf(p.get(name)).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase();
	}

	private static long seconds(String dateTime) {
		return LocalDateTime.parse(dateTime, Records.TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	// ---- played games (m=time): the records of what each user played, and the player titles

	/** The user's played games as the app reads them, newest first by the asked field (lasttime, regtime, time). */
	private List<JsonObject> played(int uid, String order) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (records) {
			for (JsonObject r : records.played) {
				if (Records.num(r, "uid") == uid) {
					list.add(r.deepCopy());
				}
			}
		}
		if (order.equals("time")) {
			list.sort(Comparator.comparingInt((JsonObject r) -> Records.num(r, "time")).reversed());
		} else if (order.equals("lasttime") || order.equals("regtime")) {
			list.sort(Comparator.comparing((JsonObject r) -> Records.text(r, order)).reversed());
		}
		List<JsonObject> answer = new ArrayList<JsonObject>();
		for (JsonObject r : list) {
			JsonObject g = null;
			for (JsonObject game : records.games) {
				if (Records.text(game, "package").equals(Records.text(r, "package"))) {
					g = game;
				}
			}
			JsonObject o = object("id", "" + Records.num(r, "id"));
			o.addProperty("aid", g == null ? "" : "" + Records.num(g, "id"));
			o.addProperty("name", g == null ? Records.text(r, "name") : Records.text(g, "title"));
			o.addProperty("time", Records.num(r, "time"));
			o.addProperty("lasttime", Records.text(r, "lasttime"));
			o.addProperty("regtime", Records.text(r, "regtime"));
			o.addProperty("zq", g == null ? "" : PAGES + "zq/" + Records.num(g, "did"));
			o.addProperty("did", g == null ? "0" : "" + Records.num(g, "did"));
			answer.add(o);
		}
		return answer;
	}

	/** {type, typename}: the highest of the kind's titles (playingtime: by hours played, playingnumber: by games) reached. */
	private JsonObject playTitle(String kind, List<JsonObject> played) {
		int seconds = 0;
		for (JsonObject g : played) {
			seconds += g.get("time").getAsInt();
		}
		int reached = kind.equals("playingtime") ? seconds / 3600 : played.size();
		JsonArray titles = records.playTitles.getAsJsonArray(kind);
		int type = 0;
		for (int i = 0; i < titles.size(); i++) {
			type = Records.num(titles.get(i).getAsJsonObject(), "from") <= reached ? i : type;
		}
		return answer("type", type + 1, "typename", Records.text(titles.get(type).getAsJsonObject(), "name"));
	}

	/**
	 * Games added by name and package (each "|||"-joined): played records with no time yet of the
	 * user signed in from the asking address (none known: only taken). False when they don't pair up.
	 */
	private boolean addPlayed(int uid, Map<String, String> p) {
		String[] names = String.valueOf(p.get("name")).split("\\|\\|\\|"), packages = String.valueOf(p.get("packname")).split("\\|\\|\\|");
		if (names.length != packages.length || packages[0].isEmpty()) {
			return false;
		}
		if (records.user(uid) == null) {
			return true;
		}
		String now = LocalDateTime.now().format(Records.TIME);
		synchronized (records) {
			for (int i = 0; i < names.length; i++) {
				boolean known = false;
				int id = 1;
				for (JsonObject r : records.played) {
					known |= Records.num(r, "uid") == uid && Records.text(r, "package").equals(packages[i]);
					id = Math.max(id, Records.num(r, "id") + 1);
				}
				if (!known) {
					records.played.add(answer("id", id, "uid", uid, "package", packages[i], "name", names[i], "time", 0,
							"lasttime", now, "regtime", now));
				}
			}
		}
		return true;
	}

	// ---- a game's strategy page (m=zq on the m. hosts): its articles by kind, as the detail page's zq fragment reads them

	/** The literal null for a game this server does not have, as the app expects. */
	private Object zq(int did) {
		JsonObject g = Records.find(records.games, "did", did);
		if (g == null) {
			return JsonNull.INSTANCE;
		}
		String link = PAGES + "zq/" + did;
		Map<String, JsonArray> byType = new java.util.LinkedHashMap<String, JsonArray>();
		JsonArray hot = new JsonArray();
		for (JsonObject art : records.articles) {
			if (Records.num(art, "game") != Records.num(g, "id")) {
				continue;
			}
			int aid = Records.num(art, "aid");
			JsonObject item = object("id", "" + aid);
			item.addProperty("aid", "" + aid);
			item.addProperty("title", Records.text(art, "title"));
			item.addProperty("shorttitle", Records.text(art, "title"));
			item.addProperty("litpic", IMAGES + "article/" + aid + ".png");
			String type = Records.text(art, "type");
			if (!byType.containsKey(type)) {
				byType.put(type, new JsonArray());
			}
			byType.get(type).add(item);
			if (Records.text(art, "flags").contains("f")) {
				hot.add(item);
			}
		}
		JsonObject o = new JsonObject();
		if (hot.size() > 0) {
			o.add("hot", hot);
		}
		String[][] sections = { { "news", "news", "新闻" }, { "jingyan", "gonglue", "攻略" }, { "shipin", "shipin", "视频" } };
		for (String[] section : sections) {
			JsonArray items = byType.get(section[1]);
			if (items == null) {
				o.addProperty(section[0], "");
				continue;
			}
			JsonObject s = object("id", section[1]);
			s.addProperty("typename", section[2]);
			s.addProperty("typelink", link);
			s.add("lists", items);
			s.add("children", JsonNull.INSTANCE);
			o.add(section[0], s);
		}
		JsonArray types = new JsonArray();
		JsonObject lists = new JsonObject();
		for (String[] section : sections) {
			if (byType.containsKey(section[1])) {
				JsonObject t = object("id", section[1]);
				t.addProperty("typename", section[2]);
				types.add(t);
				lists.add(section[1], byType.get(section[1]));
			}
		}
		JsonObject ziliao = new JsonObject();
		ziliao.add("type", types);
		ziliao.add("list", lists);
		o.add("ziliao", ziliao);
		return o;
	}

	// ---- the other versions' home page (banner games by flag)

	/** flag=f,p: whether the record's flags hold each flag that the request names. */
	private static boolean flagged(JsonObject record, Map<String, String> p) {
		boolean flagged = true;
		for (String flag : p.containsKey("flag") ? p.get("flag").split(",") : new String[0]) {
			flagged &= flag.isEmpty() || ("," + Records.text(record, "flags") + ",").contains("," + flag + ",");
		}
		return flagged;
	}

	// ---- the older main page, its tabs and sub-screens

	/** Adds the page number asked for and the number of pages to a paged answer. */
	private static JsonObject pageCounted(JsonObject o, Map<String, String> p, int size) {
		JsonObject page = object("currentPage", Math.max(1, p.containsKey("page") ? intParam(p, "page") : 1));
		page.addProperty("pageCount", (o.get("count").getAsInt() + size - 1) / size);
		o.add("page", page);
		return o;
	}

	// ---- game tests (the older new-tests screen)

	/** The game tests of one kind (future or history), latest first: the game with the test's time and status. */
	private List<JsonObject> gameTests(String type) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : records.tests) {
			JsonObject g = Records.find(records.games, "id", Records.num(t, "game"));
			if (g != null && Records.text(t, "type").equals(type)) {
				JsonObject o = game(g);
				o.addProperty("gname", Records.text(g, "title"));
				o.addProperty("time", Records.text(t, "time"));
				o.addProperty("status", Records.text(t, "status"));
				list.add(o);
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> Records.text(o, "time")).reversed());
		return list;
	}

	// ---- the forum's posts: replies with their pictures, and the emoji

	/** Keeps an uploaded picture as an attachment of the user; answers its aid as plain text. */
	private Object upload(Map<String, String> p, byte[] data) {
		synchronized (records) {
			int aid = records.attachments.size() + 1;
			records.attachments.add(answer("aid", aid, "uid", intParam(p, "uid"), "filename", p.get("Filedata"), "size", data.length));
			return aid;
		}
	}

	/** Keeps a reply as a floor of thread t; imgaids names the attachments it shows. */
	private void keepReply(JsonObject t, Map<String, String> p) {
		JsonArray images = new JsonArray();
		for (String aid : String.valueOf(p.get("imgaids")).split(",")) {
			JsonObject a = aid.trim().matches("\\d+") ? Records.find(records.attachments, "aid", Integer.parseInt(aid.trim())) : null;
			if (a != null) {
				images.add("http://bbs.forum.example/data/attachment/forum/" + Records.num(a, "aid") + "/" + Records.text(a, "filename"));
			}
		}
		JsonObject o = answer("tid", Records.num(t, "tid"), "authorid", intParam(p, "uid"), "author", p.get("username"),
				"message", p.get("message"), "dateline", LocalDateTime.now().format(Records.TIME));
		o.add("imageids", images);
		records.posts.add(o);
	}

	/** A thread's floors: the thread itself first, then its replies in the order they came. */
	private JsonObject floors(int tid) {
		JsonObject t = Records.find(records.threads, "tid", tid);
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (t != null) {
			List<JsonObject> all = new ArrayList<JsonObject>();
			all.add(t);
			for (JsonObject r : records.posts) {
				if (Records.num(r, "tid") == tid) {
					all.add(r);
				}
			}
			for (JsonObject r : all) {
				JsonObject o = r.deepCopy();
				o.addProperty("pid", "" + (list.size() + 1));
				o.addProperty("first", r == t ? "1" : "0");
				o.addProperty("subject", Records.text(t, "subject"));
				o.addProperty("views", "" + Records.num(t, "views"));
				o.addProperty("replies", "" + Records.num(t, "replies"));
				o.addProperty("authoricon", "http://ucenter.appportal.example/avatar.php?size=middle&uid=" + Records.num(r, "authorid"));
				if (!o.has("imageids")) {
					o.add("imageids", new JsonArray());
				}
				list.add(o);
			}
		}
		return list(list);
	}
}
