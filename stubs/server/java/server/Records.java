package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * What the stand-in server knows: the records read from data.json (games, categories, gifts with
 * their codes, articles and videos, comments, users, tasks, collections, ads, prizes, forum threads),
 * and what the app changes in them: accounts, sessions, texted codes, claimed gift codes, comments,
 * votes, feedback, and each user's credits and tasks. A device (its imei, or its mac) belongs to the
 * user who last signed in for the day from it; credits and tasks asked by device go to that user.
 */
final class Records {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final List<JsonObject> categories, games, gifts, h5games, servers, articles, comments, users, tasks,
			collections, ads, prizes, threads, tests;
	final int signBonus;
	/** Played games {id, uid, package, name (a game not in the catalogue), time in seconds, lasttime, regtime}. */
	final List<JsonObject> played;
	/** Player titles by kind (playingtime: hours, playingnumber: games), each {from, name} from the lowest; the agreement {title, text}. */
	final JsonObject playTitles, agreement;

	/** Claimed codes: {id, uid, gift, number}. */
	final List<JsonObject> cards = new ArrayList<JsonObject>();
	/** Codes of each gift still to give, by gift aid. */
	private final Map<Integer, List<String>> freeCodes = new HashMap<Integer, List<String>>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Texts sent, by mobile number: the last code sent to it. */
	private final Map<String, String> texts = new HashMap<String, String>();
	/** Third-party accounts ("weixin:openid:unionid") and the users they sign in as. */
	private final Map<String, Integer> openIds = new HashMap<String, Integer>();
	private final Map<String, Integer> devices = new HashMap<String, Integer>();
	/** Per user: money, lasted, last sign date, tasks {taskid: 1 taken, 2 opened, 3 rewarded}, money log. */
	private final Map<Integer, JsonObject> credits = new HashMap<Integer, JsonObject>();
	private final Map<Integer, int[]> dings = new HashMap<Integer, int[]>();
	final List<String> feedback = new ArrayList<String>();
	/** The forum's emoji {code, imgurl}; pictures uploaded for posts {aid, uid, filename, size}; replies kept. */
	final List<JsonObject> smileys;
	final List<JsonObject> attachments = new ArrayList<JsonObject>();
	final List<JsonObject> posts = new ArrayList<JsonObject>();
	private final Random random = new Random();

	Records(Reader data) {
		JsonObject root = JsonParser.parseReader(data).getAsJsonObject();
		categories = list(root, "categories");
		games = list(root, "games");
		gifts = list(root, "gifts");
		h5games = list(root, "h5games");
		servers = list(root, "servers");
		articles = list(root, "articles");
		comments = list(root, "comments");
		users = list(root, "users");
		tasks = list(root, "tasks");
		collections = list(root, "collections");
		ads = list(root, "ads");
		prizes = list(root, "prizes");
		threads = list(root, "threads");
		smileys = list(root, "smileys");
		tests = list(root, "tests");
		signBonus = root.get("signBonus").getAsInt();
		played = list(root, "played");
		playTitles = root.getAsJsonObject("playTitles");
		agreement = root.getAsJsonObject("agreement");
		for (JsonObject gift : gifts) {
			List<String> codes = new ArrayList<String>();
			for (JsonElement code : gift.getAsJsonArray("codes")) {
				codes.add(code.getAsString());
			}
			freeCodes.put(gift.get("aid").getAsInt(), codes);
		}
	}

	static Records load() {
		try (Reader reader = new InputStreamReader(Records.class.getResourceAsStream("/server/data.json"),
				StandardCharsets.UTF_8)) {
			return new Records(reader);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JsonObject> list(JsonObject root, String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : root.getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static int num(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsInt() : 0;
	}

	static String text(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	static JsonObject find(List<JsonObject> list, String key, int value) {
		for (JsonObject o : list) {
			if (num(o, key) == value) {
				return o;
			}
		}
		return null;
	}

	JsonObject category(JsonObject game) {
		return find(categories, "id", num(game, "classid"));
	}

	/** The game a gift belongs to (by the game's did), or null for an H5 game's gift. */
	JsonObject gameOfGift(JsonObject gift) {
		return find(games, "did", num(gift, "did"));
	}

	// ---- gifts

	synchronized int codesLeft(int giftAid) {
		List<String> codes = freeCodes.get(giftAid);
		return codes == null ? 0 : codes.size();
	}

	/** 0 while codes are left, -2 when only taken ones remain (tao), -3 when it has ended, 1 before it starts. */
	synchronized int giftStatus(JsonObject gift) {
		LocalDate today = LocalDate.now();
		if (LocalDate.parse(text(gift, "endline")).isBefore(today)) {
			return -3;
		}
		if (LocalDate.parse(text(gift, "beginline")).isAfter(today)) {
			return 1;
		}
		return codesLeft(num(gift, "aid")) > 0 ? 0 : -2;
	}

	/** Percent of the gift's codes still to give. */
	synchronized int proportion(JsonObject gift) {
		int all = gift.getAsJsonArray("codes").size();
		return all == 0 ? 0 : codesLeft(num(gift, "aid")) * 100 / all;
	}

	/**
	 * Gives uid a code of the gift: {stater, number}. Stater 1 is a new code, 2 the code uid already
	 * holds (no second one), -1 an unknown user, -2 an ended gift, -3 an unknown or not yet started
	 * one, -7 no codes left, -10 too little gold for a gift that costs gold.
	 */
	synchronized String[] claim(int uid, int giftAid) {
		JsonObject gift = find(gifts, "aid", giftAid);
		if (user(uid) == null) {
			return new String[] { "-1", "" };
		}
		if (gift == null || giftStatus(gift) == 1) {
			return new String[] { "-3", "" };
		}
		for (JsonObject card : cards) {
			if (num(card, "uid") == uid && num(card, "gift") == giftAid) {
				return new String[] { "2", text(card, "number") };
			}
		}
		int status = giftStatus(gift);
		if (status == -3) {
			return new String[] { "-2", "" };
		}
		if (status == -2) {
			return new String[] { "-7", "" };
		}
		int cost = num(gift, "money");
		if (cost > 0 && !spend(uid, cost, text(gift, "title"))) {
			return new String[] { "-10", "" };
		}
		String number = freeCodes.get(giftAid).remove(0);
		JsonObject card = new JsonObject();
		card.addProperty("id", cards.size() + 1);
		card.addProperty("uid", uid);
		card.addProperty("gift", giftAid);
		card.addProperty("number", number);
		cards.add(card);
		return new String[] { "1", number };
	}

	/** Codes of the gift already given out (淘号: others may still be unused), at most three. */
	synchronized List<String> takenCodes(int giftAid) {
		List<String> taken = new ArrayList<String>();
		for (JsonObject card : cards) {
			if (num(card, "gift") == giftAid && taken.size() < 3) {
				taken.add(text(card, "number"));
			}
		}
		return taken;
	}

	synchronized List<JsonObject> cardsOf(int uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = cards.size() - 1; i >= 0; i--) {
			if (num(cards.get(i), "uid") == uid) {
				list.add(cards.get(i));
			}
		}
		return list;
	}

	/** Takes a code out of uid's card box (the code stays given). */
	synchronized boolean deleteCard(int uid, int id) {
		for (JsonObject card : cards) {
			if (num(card, "id") == id && num(card, "uid") == uid) {
				card.addProperty("uid", -uid);
				return true;
			}
		}
		return false;
	}

	// ---- users

	synchronized JsonObject user(int uid) {
		return uid <= 0 ? null : find(users, "uid", uid);
	}

	synchronized JsonObject userByName(String name) {
		for (JsonObject u : users) {
			if (text(u, "username").equals(name) || (!name.isEmpty() && text(u, "mobile").equals(name))) {
				return u;
			}
		}
		return null;
	}

	/** Sends (keeps) a six-digit code for the mobile number and returns it. */
	synchronized String sendText(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		texts.put(mobile, code);
		System.out.println("[server] text to " + mobile + ": code " + code);
		return code;
	}

	synchronized String lastText(String mobile) {
		return texts.get(mobile);
	}

	/** True once: the code sent to mobile is spent by checking it. */
	synchronized boolean checkText(String mobile, String code) {
		if (code != null && !code.isEmpty() && code.equals(texts.get(mobile))) {
			texts.remove(mobile);
			return true;
		}
		return false;
	}

	/** A new account; null when the name is taken. */
	synchronized JsonObject register(String username, String password, String mobile, String email) {
		if (userByName(username) != null || (!mobile.isEmpty() && userByName(mobile) != null)) {
			return null;
		}
		int uid = 1001;
		for (JsonObject u : users) {
			uid = Math.max(uid, num(u, "uid") + 1);
		}
		JsonObject u = new JsonObject();
		u.addProperty("uid", uid);
		u.addProperty("username", username);
		u.addProperty("password", password);
		u.addProperty("mobile", mobile);
		u.addProperty("email", email);
		u.addProperty("gender", "");
		u.addProperty("birthday", "--");
		u.addProperty("address", "");
		users.add(u);
		return u;
	}

	/** A session secret for the user (also the cookie the pass server sets). */
	synchronized String openSession(int uid) {
		String secret = UUID.randomUUID().toString().replace("-", "");
		sessions.put(secret, uid);
		return secret;
	}

	synchronized int sessionUser(String secret) {
		Integer uid = secret == null ? null : sessions.get(secret);
		return uid == null ? -1 : uid;
	}

	synchronized Integer openIdUser(String key) {
		return openIds.get(key);
	}

	synchronized void bindOpenId(String key, int uid) {
		openIds.put(key, uid);
	}

	// ---- credits and tasks

	synchronized void linkDevice(String device, int uid) {
		if (!device.isEmpty()) {
			devices.put(device, uid);
		}
	}

	synchronized int deviceUser(String device) {
		Integer uid = devices.get(device);
		return uid == null ? -1 : uid;
	}

	synchronized JsonObject credits(int uid) {
		JsonObject c = credits.get(uid);
		if (c == null) {
			c = new JsonObject();
			c.addProperty("money", 0);
			c.addProperty("lasted", 0);
			c.addProperty("signed", "");
			c.add("tasks", new JsonObject());
			c.add("log", new JsonArray());
			credits.put(uid, c);
		}
		return c;
	}

	private void earn(int uid, int money, String title) {
		JsonObject c = credits(uid);
		c.addProperty("money", num(c, "money") + money);
		JsonObject entry = new JsonObject();
		entry.addProperty("title", title);
		entry.addProperty("money", money);
		entry.addProperty("dateline", LocalDateTime.now().format(TIME));
		c.getAsJsonArray("log").add(entry);
	}

	private boolean spend(int uid, int money, String title) {
		if (num(credits(uid), "money") < money) {
			return false;
		}
		earn(uid, -money, title);
		return true;
	}

	/** Today's sign-in: 1 done (money added), 0 already signed today. */
	synchronized int sign(int uid) {
		JsonObject c = credits(uid);
		LocalDate today = LocalDate.now();
		if (text(c, "signed").equals(today.toString())) {
			return 0;
		}
		boolean running = text(c, "signed").equals(today.minusDays(1).toString());
		c.addProperty("lasted", running ? num(c, "lasted") + 1 : 1);
		c.addProperty("signed", today.toString());
		earn(uid, signBonus, "每日签到");
		return 1;
	}

	synchronized int taskState(int uid, int taskid) {
		JsonObject states = credits(uid).getAsJsonObject("tasks");
		return states.has("" + taskid) ? states.get("" + taskid).getAsInt() : 0;
	}

	synchronized void setTaskState(int uid, int taskid, int state) {
		credits(uid).getAsJsonObject("tasks").addProperty("" + taskid, Math.max(state, taskState(uid, taskid)));
	}

	/** Pays the task's bonus once its game was opened: 0 paid, else the app's error code. */
	synchronized int reward(int uid, JsonObject task) {
		int state = taskState(uid, num(task, "taskid"));
		if (state == 3) {
			return -13;
		}
		if (state < 2) {
			return -6;
		}
		setTaskState(uid, num(task, "taskid"), 3);
		earn(uid, num(task, "bonus"), text(task, "description"));
		return 0;
	}

	// ---- comments, votes, feedback

	synchronized List<JsonObject> commentsOf(int aid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (num(comments.get(i), "aid") == aid) {
				list.add(comments.get(i));
			}
		}
		return list;
	}

	synchronized JsonObject addComment(int aid, String username, int score, String msg) {
		JsonObject c = new JsonObject();
		c.addProperty("id", comments.isEmpty() ? 1 : num(comments.get(comments.size() - 1), "id") + 1);
		c.addProperty("aid", aid);
		c.addProperty("username", username);
		c.addProperty("score", score);
		c.addProperty("msg", msg);
		c.addProperty("time", LocalDateTime.now().format(TIME));
		comments.add(c);
		return c;
	}

	/** {good, bad} votes of an article. */
	synchronized int[] dings(int aid) {
		int[] d = dings.get(aid);
		if (d == null) {
			d = new int[2];
			dings.put(aid, d);
		}
		return d;
	}
}
