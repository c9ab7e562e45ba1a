// Stand-in for the company server, not the real one: a small HTTP server that answers the calls
// the app makes, from its own data file (stubs/server/data.json), so the app can be run and tested
// on this machine. Run: java com.ellaria.stub.StubServer [port]   (default 18080)
package com.ellaria.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Charset UTF8 = StandardCharsets.UTF_8;
	private static final String JSON = "application/json; charset=utf-8";
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Runnable stopper = this::stop;
	private boolean stopped;
	private final Map<String, List<JsonObject>> db = new LinkedHashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	/** Photos by "detailId_index". */
	private final Map<String, byte[]> photos = new HashMap<>();
	private final byte[] banner = image(new Color(0x2e7dd2)), banner1 = image(new Color(0x3c9a5f));

	private StubServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Throwable e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
			} finally {
				ex.close();
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/**
	 * Loads the data file afresh and listens on 127.0.0.1:port. A server still running on that
	 * port in this JVM (even one loaded by another class loader) is stopped first.
	 */
	public static StubServer start(int port) {
		Object old = System.getProperties().get("stub.server." + port);
		if (old instanceof Runnable) ((Runnable) old).run();
		try {
			StubServer s = new StubServer(port);
			System.getProperties().put("stub.server." + port, s.stopper);
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void stop() {
		if (stopped) return;
		stopped = true;
		System.getProperties().remove("stub.server." + http.getAddress().getPort(), stopper);
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + port + " (data " + dataFile() + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- data

	static Path dataFile() {
		return Paths.get(System.getProperty("stub.data", "stubs/server/data.json"));
	}

	/** Reloads the data file; forgets tokens, uploaded photos and whatever requests changed. */
	public synchronized void reset() {
		JsonObject root;
		try {
			root = JsonParser.parseString(new String(Files.readAllBytes(dataFile()), UTF8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		db.clear();
		tokens.clear();
		photos.clear();
		long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		for (Map.Entry<String, JsonElement> t : root.entrySet()) {
			if (!t.getValue().isJsonArray()) continue;
			List<JsonObject> rows = rows(t.getKey());
			for (JsonElement e : t.getValue().getAsJsonArray()) {
				JsonObject r = e.getAsJsonObject();
				for (String k : new ArrayList<>(r.keySet()))
					if (k.endsWith("_time")) r.addProperty(k, midnight + i(r, k));
				if (!r.has("update_time")) r.addProperty("update_time", midnight - 86400);
				rows.add(r);
			}
		}
		for (JsonObject p : rows("virtual_plan"))
			for (int id : ids(s(p, "task_groups")))
				fill(row("task", id), p, "project_id", "user_id", "plan_time", "period_type");
		for (JsonObject t : rows("task")) fill(t, row("device", i(t, "dev_id")), "check_by_code", "maintain_by_code");
		for (JsonObject d : rows("task_detail")) {
			fill(d, row("task", i(d, "task_id")), "dev_id");
			fill(d, row("dev_type_item", i(d, "type_item_id")), "kind", "period_type", "is_snap");
			for (int n = 1; n <= 4; n++)
				if (s(d, "image_" + n).startsWith("http")) photos.put(i(d, "id") + "_" + n, image(Color.GRAY));
		}
	}

	/** The stored row itself (changes to it are seen by the server), or null. */
	public synchronized JsonObject row(String table, int id) {
		for (JsonObject r : rows(table)) if (i(r, "id") == id) return r;
		return null;
	}

	/** The stored rows of a table (tables: the data file's keys, plus repair and suggest). */
	public synchronized List<JsonObject> rows(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Adds or replaces a row (by id) as if changed on the server now, so the next sync sends it. */
	public synchronized void put(String table, JsonObject r) {
		rows(table).remove(row(table, i(r, "id")));
		rows(table).add(touch(r));
	}

	/** Deletes a task and its details on the server and records that in task_deleted for the next sync. */
	public synchronized void deleteTask(int id) {
		JsonObject t = row("task", id);
		if (t == null) return;
		rows("task").remove(t);
		StringJoiner details = new StringJoiner(",");
		for (Iterator<JsonObject> it = rows("task_detail").iterator(); it.hasNext(); ) {
			JsonObject d = it.next();
			if (i(d, "task_id") == id) {
				details.add(String.valueOf(i(d, "id")));
				it.remove();
			}
		}
		rows("task_deleted").add(touch(obj("id", rows("task_deleted").size() + 1, "task_ids", String.valueOf(id),
				"detail_ids", details.toString(), "branch_id", i(t, "project_id"))));
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), host = "http://" + header(ex, "Host");
		Map<String, String> form = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		parse(ex, form, files);
		if (path.startsWith("/Api/")) {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "POST only".getBytes(UTF8));
				return;
			}
			Object[] reply;
			synchronized (this) {
				reply = api(path.substring(5), header(ex, "access-token"), form, files, host);
			}
			JsonElement m = reply[1] instanceof JsonElement ? (JsonElement) reply[1] : new JsonPrimitive(String.valueOf(reply[1]));
			send(ex, 200, JSON, GSON.toJson(obj("code", reply[0], "message", m)).getBytes(UTF8));
		} else if (path.startsWith("/api/downloadimage/")) {
			String[] p = path.split("/"); // "", api, downloadimage, detail_id, <id>, image_index, <n>
			byte[] b;
			synchronized (this) {
				b = p.length == 7 ? photos.get(p[4] + "_" + p[6]) : null;
			}
			if (b == null) send(ex, 404, "text/plain", "no image".getBytes(UTF8));
			else send(ex, 200, b.length > 3 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
		} else if (path.equals("/Application/Estate/Public/image/banner.jpg")) {
			send(ex, 200, "image/jpeg", banner);
		} else if (path.equals("/Application/Estate/Public/image/banner1.jpg")) {
			send(ex, 200, "image/jpeg", banner1);
		} else if (path.equals("/Publish/version")) {
			JsonObject v;
			synchronized (this) {
				v = copy(rows("version").get(0), "id", "update_time");
			}
			if (!s(v, "Url").startsWith("http")) v.addProperty("Url", host + s(v, "Url"));
			send(ex, 200, JSON, GSON.toJson(v).getBytes(UTF8));
		} else if (path.equals("/Publish/app.apk")) {
			// The package built here holds only a README.txt entry and no AndroidManifest.xml, so
			// Android cannot install it, although an app update that downloads it from
			// /Publish/app.apk would expect an installable package.
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(bo)) {
				z.putNextEntry(new ZipEntry("README.txt"));
				z.write("Placeholder package served by the stand-in server.\n".getBytes(UTF8));
			}
			send(ex, 200, "application/vnd.android.package-archive", bo.toByteArray());
		} else if (path.equals("/Publish/aboutus")) {
			html(ex, 200, "关于我们", "<h2>物业巡检</h2><p>巡查、维保、保洁、安保的日常任务与报修。</p><p>本页由本机的替代服务器提供。</p>");
		} else if (path.equals("/Flow/index")) {
			flow(ex, form);
		} else {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF8));
		}
	}

	/** One /Api call: {code, message}; code 0 success, 1 refused, 2 unknown token. */
	private Object[] api(String name, String token, Map<String, String> f, Map<String, byte[]> files, String host) {
		if (name.equals("login")) {
			for (JsonObject u : rows("user"))
				if (s(u, "account").equals(f.get("account")) && s(u, "password").equals(f.get("password"))) {
					String tk = UUID.randomUUID().toString().replace("-", "");
					tokens.put(tk, i(u, "id"));
					return ok(obj("access-token", tk, "user", loginUser(u)));
				}
			return err("用户名或密码错误");
		}
		JsonObject me = token == null ? null : row("user", tokens.getOrDefault(token, -1));
		if (me == null) return new Object[]{2, "登录已失效，请重新登录"};
		int now = now();
		switch (name) {
			case "logout":
				tokens.remove(token);
				return ok("已退出登录");
			case "changePassword":
				if (!s(me, "password").equals(f.get("old_password"))) return err("原密码错误");
				if (f.getOrDefault("new_password", "").trim().isEmpty()) return err("新密码不能为空");
				me.addProperty("password", f.get("new_password"));
				return ok("密码修改成功");
			case "addSuggest":
				if (f.getOrDefault("content", "").trim().isEmpty()) return err("请填写意见内容");
				rows("suggest").add(touch(obj("id", rows("suggest").size() + 1, "user_id", i(me, "id"),
						"title", f.getOrDefault("title", ""), "content", f.get("content"))));
				return ok("感谢您的意见");
			case "getTodayTask": {
				int pid = num(f.get("project_id")), since = num(f.get("project_update_time")), sys = num(f.get("system_update_time"));
				if (!projects(me).contains(pid)) return err("无权访问该项目");
				int uid = i(me, "id");
				JsonArray users = new JsonArray(), plans = new JsonArray(), tasks = new JsonArray(), details = new JsonArray();
				for (JsonObject u : rows("user"))
					if (i(u, "update_time") >= since && projects(u).contains(pid)) users.add(copy(u, "password", "permissions", "companys"));
				for (JsonObject p : rows("virtual_plan"))
					if (i(p, "project_id") == pid && i(p, "user_id") == uid && i(p, "update_time") >= since) plans.add(p);
				Set<Integer> mine = new HashSet<>();
				for (JsonObject t : rows("task"))
					if (i(t, "project_id") == pid && i(t, "user_id") == uid) {
						mine.add(i(t, "id"));
						if (i(t, "update_time") >= since) tasks.add(t);
					}
				for (JsonObject d : rows("task_detail"))
					if (mine.contains(i(d, "task_id")) && i(d, "update_time") >= since) details.add(d);
				return ok(obj("user", users, "dev_type", select("dev_type", sys, null, 0),
						"dev_type_item", select("dev_type_item", sys, null, 0),
						"device", select("device", since, "branch_id", pid), "area", select("area", since, "branch_id", pid),
						"virtual_plan", plans, "task", tasks, "task_detail", details,
						"task_deleted", select("task_deleted", since, "branch_id", pid), "last_update_time", now));
			}
			case "uploadTask": {
				JsonArray list;
				try {
					list = JsonParser.parseString(f.getOrDefault("task_detail", "")).getAsJsonArray();
				} catch (RuntimeException e) {
					return err("task_detail 参数错误");
				}
				for (JsonElement e : list)
					if (row("task_detail", i(e.getAsJsonObject(), "id")) == null)
						return err("任务明细不存在：" + i(e.getAsJsonObject(), "id"));
				for (JsonElement e : list) {
					JsonObject in = e.getAsJsonObject(), d = row("task_detail", i(in, "id"));
					for (String k : new String[]{"value", "value_1", "value_2", "value_3", "value_4", "value_5", "value_6",
							"fault", "content", "last_value", "item_update_time"})
						if (in.has(k)) d.add(k, in.get(k));
					for (int n = 1; n <= 4; n++) {
						byte[] b = files.get(i(d, "id") + "_image_" + n);
						if (b == null) continue;
						photos.put(i(d, "id") + "_" + n, b);
						d.addProperty("image_" + n, host + "/api/downloadimage/detail_id/" + i(d, "id") + "/image_index/" + n);
					}
					d.addProperty("state", 2);
					touch(d);
					if (in.has("last_value")) // later checks of the same item on the device show it as the last value
						for (JsonObject o : rows("task_detail"))
							if (o != d && i(o, "state") == 0 && i(o, "dev_id") == i(d, "dev_id") && i(o, "type_item_id") == i(d, "type_item_id")) {
								o.add("last_value", in.get("last_value"));
								o.addProperty("item_update_time", i(in, "item_update_time") > 0 ? i(in, "item_update_time") : now);
								touch(o);
							}
				}
				String tj = f.getOrDefault("task", "");
				if (!tj.isEmpty() && !tj.equals("null")) applyTask(JsonParser.parseString(tj).getAsJsonObject());
				return ok(new JsonPrimitive(now));
			}
			case "updateTaskCurrentState": {
				JsonObject in;
				try {
					in = JsonParser.parseString(f.getOrDefault("task", "")).getAsJsonObject();
				} catch (RuntimeException e) {
					return err("task 参数错误");
				}
				return applyTask(in) ? ok("任务状态已更新") : err("任务不存在：" + i(in, "id"));
			}
			case "updateAreaCurrentState": {
				int area = num(f.get("area_id")), state = num(f.get("current_state")), count = 0;
				for (int id : ids(f.get("task_groups"))) {
					JsonObject t = row("task", id), d = t == null ? null : row("device", i(t, "dev_id"));
					if (d == null || i(d, "area_id") != area) continue;
					for (String k : new String[]{"start_time", "finish_time"}) t.addProperty(k, now);
					t.addProperty("current_state", state);
					t.addProperty("status", 2);
					d.addProperty("state", state);
					touch(t);
					touch(d);
					count++;
				}
				planStatus();
				return count > 0 ? ok("已更新" + count + "项任务") : err("该区域没有所选计划的任务");
			}
			case "updateDevicePowerState": {
				JsonObject d = row("device", num(f.get("device_id")));
				if (d == null) return err("设备不存在");
				d.addProperty("state", num(f.get("state")));
				touch(d);
				return ok("设备状态已更新");
			}
			case "getRepairTask": {
				JsonObject last = null;
				for (JsonObject r : rows("repair"))
					if (projects(me).contains(i(r, "project_id")) && (last == null || i(r, "id") > i(last, "id"))) last = r;
				return last == null ? err("暂无维修任务") : ok(obj("id", i(last, "id"), "title", s(last, "title")));
			}
		}
		return err("未知的接口：" + name);
	}

	/** Stores a task's state as sent by the app; the server marks a done task accepted (status 2). */
	private boolean applyTask(JsonObject in) {
		JsonObject t = row("task", i(in, "id"));
		if (t == null) return false;
		for (String k : new String[]{"fault", "current_state", "start_time", "finish_time", "task_user"})
			if (in.has(k)) t.add(k, in.get(k));
		t.addProperty("status", i(in, "status") == 0 ? 0 : 2);
		touch(t);
		JsonObject d = row("device", i(t, "dev_id"));
		if (d != null && in.has("current_state") && i(d, "state") != i(in, "current_state")) {
			d.add("state", in.get("current_state"));
			touch(d);
		}
		planStatus();
		return true;
	}

	/** Plan status from its tasks: 0 none done, 1 some, 2 all. */
	private void planStatus() {
		for (JsonObject p : rows("virtual_plan")) {
			int total = 0, done = 0, start = 0;
			for (int id : ids(s(p, "task_groups"))) {
				JsonObject t = row("task", id);
				if (t == null) continue;
				total++;
				if (i(t, "status") > 0) done++;
				int st = i(t, "start_time");
				if (st > 0 && (start == 0 || st < start)) start = st;
			}
			int status = done == 0 ? 0 : done == total ? 2 : 1;
			if (status == i(p, "status")) continue;
			p.addProperty("status", status);
			p.addProperty("start_time", start);
			p.addProperty("finish_time", status == 2 ? now() : 0);
			touch(p);
		}
	}

	/** The repair request page: needs the access_token cookie; a posted request becomes a repair task. */
	private void flow(HttpExchange ex, Map<String, String> f) throws IOException {
		JsonObject me = null;
		synchronized (this) {
			for (String c : header(ex, "Cookie").split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("access_token") && tokens.containsKey(kv[1])) me = row("user", tokens.get(kv[1]));
			}
		}
		if (me == null) {
			html(ex, 403, "报修", "<p>请先登录后再报修。</p>");
			return;
		}
		String error = "", title = f.getOrDefault("title", "").trim();
		int pid = num(f.get("project_id"));
		if ("POST".equals(ex.getRequestMethod())) {
			if (title.isEmpty()) error = "请填写报修标题";
			else if (!projects(me).contains(pid)) error = "请选择项目";
			else {
				int id = 1;
				synchronized (this) {
					for (JsonObject r : rows("repair")) id = Math.max(id, i(r, "id") + 1);
					rows("repair").add(touch(obj("id", id, "title", title, "code", f.getOrDefault("code", ""),
							"content", f.getOrDefault("content", ""), "project_id", pid, "user_id", i(me, "id"), "create_time", now())));
				}
				html(ex, 200, "报修", "<p id=\"done\">报修已提交，单号：" + id + "</p><p>" + esc(title) + "</p><a href=\"/Flow/index\">继续报修</a>");
				return;
			}
		}
		StringBuilder sel = new StringBuilder();
		for (int p : projects(me)) {
			JsonObject c = row("company", p);
			if (c != null && i(c, "type") == 3)
				sel.append("<option value=\"").append(p).append(p == pid ? "\" selected>" : "\">").append(esc(s(c, "name"))).append("</option>");
		}
		html(ex, 200, "报修", "<script>function setBarcode(code){document.getElementById('code').value=code;}</script>"
				+ (error.isEmpty() ? "" : "<p id=\"error\" style=\"color:red\">" + error + "</p>")
				+ "<form method=\"post\" action=\"/Flow/index\" accept-charset=\"utf-8\">"
				+ "<p>项目：<select name=\"project_id\">" + sel + "</select></p>"
				+ "<p>设备/区域编号：<input id=\"code\" name=\"code\" value=\"" + esc(f.getOrDefault("code", "")) + "\">"
				+ "<button type=\"button\" id=\"scan\" onclick=\"window.native.scanBarcode()\">扫码</button></p>"
				+ "<p>标题：<input id=\"title\" name=\"title\" value=\"" + esc(title) + "\"></p>"
				+ "<p>说明：<textarea id=\"content\" name=\"content\">" + esc(f.getOrDefault("content", "")) + "</textarea></p>"
				+ "<p><input type=\"submit\" id=\"submit\" value=\"提交报修\"></p></form>");
	}

	// ---------------------------------------------------------------- helpers

	private Object[] ok(Object m) { return new Object[]{0, m}; }

	private Object[] err(String m) { return new Object[]{1, m}; }

	/** The user as login returns it: company fields from company_id, companys expanded from ids. */
	private JsonObject loginUser(JsonObject u) {
		JsonObject m = copy(u, "password", "update_time"), c = row("company", i(u, "company_id"));
		if (c != null) {
			m.add("company_name", c.get("name"));
			m.add("company_type", c.get("type"));
			m.add("company_code", c.get("code"));
		}
		JsonArray cs = new JsonArray();
		for (int id : projects(u))
			if (row("company", id) != null) cs.add(copy(row("company", id), "update_time"));
		m.add("companys", cs);
		return m;
	}

	private static List<Integer> projects(JsonObject u) {
		List<Integer> l = new ArrayList<>();
		if (u.has("companys")) for (JsonElement e : u.getAsJsonArray("companys")) l.add(e.getAsInt());
		return l;
	}

	private JsonArray select(String table, int since, String key, int val) {
		JsonArray a = new JsonArray();
		for (JsonObject r : rows(table))
			if (i(r, "update_time") >= since && (key == null || i(r, key) == val)) a.add(r);
		return a;
	}

	private static void fill(JsonObject to, JsonObject from, String... keys) {
		if (to != null && from != null) for (String k : keys) if (!to.has(k) && from.has(k)) to.add(k, from.get(k));
	}

	private static JsonObject copy(JsonObject o, String... drop) {
		JsonObject c = o.deepCopy();
		for (String k : drop) c.remove(k);
		return c;
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2)
			o.add((String) kv[n], kv[n + 1] instanceof JsonElement ? (JsonElement) kv[n + 1] : GSON.toJsonTree(kv[n + 1]));
		return o;
	}

	private static JsonObject touch(JsonObject r) {
		r.addProperty("update_time", now());
		return r;
	}

	private static int now() { return (int) (System.currentTimeMillis() / 1000); }

	private static int i(JsonObject o, String k) {
		try {
			return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
		} catch (RuntimeException x) {
			return 0;
		}
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static List<Integer> ids(String csv) {
		List<Integer> l = new ArrayList<>();
		if (csv != null) for (String p : csv.split(",")) if (!p.trim().isEmpty()) l.add(num(p));
		return l;
	}

	private static String header(HttpExchange ex, String name) {
		return Optional.ofNullable(ex.getRequestHeaders().getFirst(name)).orElse("");
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small solid-colour JPEG. */
	private static byte[] image(Color c) {
		BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 64, 24);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", bo);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bo.toByteArray();
	}

	private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
		send(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>").getBytes(UTF8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** Query string, url-encoded body and multipart/form-data (text parts to form, file parts to files). */
	private static void parse(HttpExchange ex, Map<String, String> form, Map<String, byte[]> files) throws IOException {
		decode(ex.getRequestURI().getRawQuery(), form);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(bo);
		byte[] body = bo.toByteArray();
		String type = header(ex, "Content-Type");
		if (!type.toLowerCase().startsWith("multipart/")) {
			decode(new String(body, UTF8), form);
			return;
		}
		byte[] delim = ("\r\n--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(UTF8);
		int pos = find(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2;
			int next = find(body, delim, start), head = find(body, "\r\n\r\n".getBytes(UTF8), start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, UTF8);
			String name = headers.replaceAll("(?is).*[^e]name=\"([^\"]*)\".*", "$1");
			byte[] content = Arrays.copyOfRange(body, head + 4, next);
			if (headers.toLowerCase().contains("filename=")) files.put(name, content);
			else form.put(name, new String(content, UTF8));
			pos = next + 2;
		}
	}

	private static void decode(String q, Map<String, String> form) throws UnsupportedEncodingException {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			String[] p = kv.split("=", 2);
			form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
	}

	private static int find(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
