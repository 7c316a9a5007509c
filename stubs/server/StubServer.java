// 桩服务器：有聊（org.oblevel.telua）服务器的替身，供测试和启动使用，不是真服务器。
// 只用 JDK。运行：java -Dstubs.dir=stubs stubs/server/StubServer.java（stubs/start.sh 会这样启动它）。
// HTTP 在 127.0.0.1 的 7001、8080、80 端口（同一套处理，Host 头不看）；聊天 socket 在 127.0.0.1:54321。
// 数据在内存里，启动时读入 stubs/data/users.txt；回复的 XML 用 ResolveXML 各解析方法读的元素名。
// 设置（系统属性）：stubs.dir（默认 stubs）、sip.host、sip.port、stun.host、stun.port。

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final Path DIR = Path.of(System.getProperty("stubs.dir", "stubs"));
	static final String PHOTO_HOST = "http://www.photo-host.example:7001/";
	static final int PAGE = 5; // 附近的人、声波广场每页条数
	static final String[] MEDALS = { "identity", "progress", "perseverance", "friends", "momentum", "style" };
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class User {
		String id, yx, password, imsi, imei, phone, nickname, sex, age, marry, city, purpose, desc, location;
		String medals = "000000";
		String[] small = new String[4], big = new String[4];
		Set<String> friends = new LinkedHashSet<String>();
		boolean online;
	}

	// 聊天消息（to 为接收者）和声波广场的帖子（to 为 null）
	static class Msg {
		final String from, to, time, content;
		boolean read;

		Msg(String from, String to, String time, String content) {
			this.from = from;
			this.to = to;
			this.time = time;
			this.content = content;
		}
	}

	// 以下数据都在 StubServer.class 的锁内读写
	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final List<Msg> msgs = new ArrayList<Msg>(); // 按时间先后
	static final List<Msg> posts = new ArrayList<Msg>(); // 新的在前
	static final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	static final Map<String, PrintWriter> sockets = new HashMap<String, PrintWriter>();
	static final List<String> feedback = new ArrayList<String>();
	static int nextId = 1, photoSeq = 0;

	public static void main(String[] args) throws Exception {
		seed();
		for (int port : new int[] { 7001, 8080, 80 }) {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				http.createContext("/", StubServer::handle);
				http.setExecutor(Executors.newCachedThreadPool());
				http.start();
			} catch (IOException e) {
				if (port == 7001)
					throw e;
				System.out.println("port " + port + " not bound: " + e);
			}
		}
		ServerSocket chat = new ServerSocket(54321, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stub server up: http 7001 8080 80, chat 54321, " + users.size() + " users");
		while (true) {
			final Socket s = chat.accept();
			new Thread(() -> chat(s)).start();
		}
	}

	// ================= 种子数据 =================
	static void seed() throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("data/users.txt"), UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "user" -> {
				User u = new User();
				u.id = f[1];
				u.yx = f[2];
				u.password = f[3];
				u.imsi = f[4];
				u.imei = f[5];
				u.phone = f[6];
				u.nickname = f[7];
				u.sex = f[8];
				u.age = f[9];
				u.marry = f[10];
				u.city = f[11];
				u.purpose = f[12];
				u.desc = f[13];
				u.location = f[14];
				u.medals = f[15];
				users.put(u.id, u);
				nextId = Math.max(nextId, Integer.parseInt(u.id) + 1);
			}
			case "friend" -> users.get(f[1]).friends.add(f[2]);
			case "photo" -> savePhoto(users.get(f[1]), Integer.parseInt(f[2]), colorJpeg(Integer.parseInt(f[3], 16)));
			case "post" -> posts.add(0, new Msg(f[1], null, f[2], f[3]));
			case "msg" -> msgs.add(new Msg(f[1], f[2], f[3], f[4]));
			default -> throw new IOException("bad seed line: " + line);
			}
		}
	}

	// ================= HTTP =================
	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		int code = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] out;
		try {
			Object reply;
			synchronized (StubServer.class) {
				reply = route(path, query(ex.getRequestURI().getRawQuery()), body);
			}
			if (reply == null) {
				code = 404;
				out = new byte[0];
			} else if (reply instanceof String) {
				out = ((String) reply).getBytes(UTF_8);
			} else {
				out = (byte[]) reply;
				type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".html") ? "text/html; charset=UTF-8"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain; charset=UTF-8";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = new byte[0];
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// 返回 String（XML）、byte[]（文件）或 null（404）
	static Object route(String path, Map<String, String> q, byte[] body) throws Exception {
		User me = users.get(q.get("user_id"));
		switch (path) {
		case "/userlogin.do":
			return login(q.get("user_imsi"), q.get("user_imei"));
		case "/alluser.do":
			return resp(nearby(me, Integer.parseInt(q.get("page"))));
		case "/register.do":
			return register(parse(body));
		case "/comparenumber.do":
			return compare(parse(body));
		case "/phoneIterface/doReq": // ContactsActivity，code=4001
			return contacts(parse(body));
		case "/sendchat.do":
			return sendChat(me, q.get("content"));
		case "/chatsquarepagelist.do":
			return resp(pageXml(posts, Integer.parseInt(q.get("page")), StubServer::postXml));
		case "/chatmessagelist.do":
			return conversations(me);
		case "/chatmessages.do":
			return unread(me, q.get("friend_id"));
		case "/userinfo.do":
			return resp(me == null ? "" : userXml(me, "", true));
		case "/whetherfriend.do":
			return result(me.friends.contains(q.get("friend_id")));
		case "/addfriend.do": {
			String fid = q.get("friend_id");
			boolean ok = users.containsKey(fid) && !me.id.equals(fid);
			if (ok)
				me.friends.add(fid);
			return result(ok);
		}
		case "/deletefriend.do":
			return result(me.friends.remove(q.get("friend_id")));
		case "/searchuser.do":
			return search(me, q.get("condition"));
		case "/updateuser.do":
			return update(parse(body));
		case "/uploadphoto.do":
			savePhoto(me, Integer.parseInt(q.get("img_id")), body);
			return result(true);
		case "/getfeedback.do": {
			Document d = parse(body);
			feedback.add(text(d, "user_id") + ": " + text(d, "content"));
			System.out.println("feedback " + feedback.get(feedback.size() - 1));
			return result(true);
		}
		case "/exit.do":
			me.online = false;
			return result(true);
		case "/getsip.do":
			return resp(sipXml());
		case "/getversion.do":
			return version(q.get("number"));
		case "/svn/images/checkin": // Checkin 读的运营商通知列表（80 端口）
			return Files.readAllBytes(DIR.resolve("checkin"));
		case "/notice.html":
			return Files.readAllBytes(DIR.resolve("notice.html"));
		}
		if (path.startsWith("/photos/"))
			return photos.get(path.substring(1));
		if (path.startsWith("/apk/")) {
			Path apk = DIR.resolve("apk").resolve(Path.of(path).getFileName().toString());
			return Files.isRegularFile(apk) ? Files.readAllBytes(apk) : null;
		}
		return null;
	}

	// 按 SIM 序列号和 IMEI 找手机；找不到时 result 不是 0，应用转去注册
	static String login(String imsi, String imei) {
		User me = null;
		for (User u : users.values())
			if (u.imsi.equals(imsi) && u.imei.equals(imei))
				me = u;
		if (me == null)
			return resp(el("result", "1") + el("note", "unknown phone"));
		me.online = true;
		int unread = 0;
		for (Msg m : msgs)
			if (me.id.equals(m.to) && !m.read)
				unread++;
		return resp(el("result", "0") + nearby(me, 1) + "<sip>" + sipXml() + "</sip><myself>" + el("userid", me.id)
				+ el("yxnumber", me.yx) + el("nickname", me.nickname) + el("password", me.password)
				+ el("description", me.desc) + el("age", me.age) + el("sex", me.sex) + el("marry", me.marry)
				+ el("livecity", me.city) + el("phoneNumber", me.phone) + el("photosmall1", me.small[0])
				+ el("photosmall2", me.small[1]) + el("photosmall3", me.small[2]) + el("photosmall4", me.small[3])
				+ el("purpose", me.purpose) + el("msgnum", unread) + "</myself>");
	}

	// 除自己以外的所有用户，按页
	static String nearby(User me, int page) {
		List<User> list = new ArrayList<User>(users.values());
		list.remove(me);
		return pageXml(list, page, u -> userXml(u, "", false));
	}

	// page 回的是下一页的页码，最后一页回 -1
	static <T> String pageXml(List<T> list, int page, Function<T, String> xml) {
		int from = (page - 1) * PAGE, to = Math.min(list.size(), from + PAGE);
		StringBuilder sb = new StringBuilder(el("page", to < list.size() ? String.valueOf(page + 1) : "-1"));
		for (int i = from; i < to; i++)
			sb.append(xml.apply(list.get(i)));
		return sb.toString();
	}

	static String register(Document d) {
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.yx = String.valueOf(100000 + Integer.parseInt(u.id));
		u.password = Integer.toHexString(new Random().nextInt() | 0x10000000);
		u.nickname = text(d, "user_nickname");
		u.sex = text(d, "user_sex");
		u.marry = text(d, "user_marry");
		u.purpose = text(d, "user_purpose");
		u.imsi = text(d, "user_imsi");
		u.imei = text(d, "user_imei");
		u.phone = text(d, "user_mobilephone");
		users.put(u.id, u);
		return result(true);
	}

	static String update(Document d) {
		User u = users.get(text(d, "user_id"));
		if (u == null)
			return result(false);
		u.nickname = text(d, "user_nickname");
		u.sex = text(d, "user_sex");
		u.age = text(d, "user_age");
		u.city = text(d, "user_livecity");
		u.marry = text(d, "user_marry");
		u.desc = text(d, "user_description");
		u.purpose = text(d, "user_purpose");
		u.phone = text(d, "user_mobilephone");
		return result(true);
	}

	// 好友（type="2"）是自己的全部好友；通讯录好友是号码在通讯录里、还不是好友的用户
	static String compare(Document d) {
		User me = users.get(text(d, "user_id"));
		StringBuilder sb = new StringBuilder();
		for (String f : me.friends)
			sb.append(userXml(users.get(f), " type=\"2\"", false));
		Set<User> seen = new LinkedHashSet<User>();
		for (String n : text(d, "number").split("[;,]")) {
			User u = byPhone(n);
			if (u != null && u != me && !me.friends.contains(u.id) && seen.add(u))
				sb.append(userXml(u, " type=\"1\"", false));
		}
		return resp(sb.toString());
	}

	// 通讯录里服务器认识的号码：号码按发来的原样回，id 是该用户的 id
	static String contacts(Document d) {
		StringBuilder sb = new StringBuilder();
		for (String n : text(d, "number").split("[;,]")) {
			User u = byPhone(n);
			if (u != null)
				sb.append("<user id=\"" + u.id + "\">" + el("number", n) + "</user>");
		}
		return resp(sb.toString());
	}

	static User byPhone(String number) {
		String digits = number.replaceAll("\\D", "");
		if (digits.length() == 13 && digits.startsWith("86"))
			digits = digits.substring(2);
		for (User u : users.values())
			if (!digits.isEmpty() && digits.equals(u.phone))
				return u;
		return null;
	}

	static String search(User me, String condition) {
		StringBuilder sb = new StringBuilder();
		for (User u : users.values())
			if (u != me && (contains(u.nickname, condition) || contains(u.yx, condition) || contains(u.phone, condition)))
				sb.append(userXml(u, "", false));
		return resp(sb.toString());
	}

	static boolean contains(String s, String part) {
		return s != null && s.contains(part);
	}

	// 声波广场发帖，回帖子的时间；失败回 0
	static String sendChat(User me, String content) {
		if (me == null || content == null)
			return resp(el("result", "0"));
		Msg p = new Msg(me.id, null, now(), content);
		posts.add(0, p);
		return resp(el("result", p.time));
	}

	static String postXml(Msg p) {
		User u = users.get(p.from);
		return "<user>" + el("userid", u.id) + el("nickname", u.nickname) + el("content", p.content) + el("yxnumber", u.yx)
				+ el("head", u.small[0]) + el("msgtime", p.time) + el("sex", u.sex) + el("location", u.location) + "</user>";
	}

	// 与 me 有过消息的每个人一条：未读数、最后一条消息，最近的在前
	static String conversations(User me) {
		Map<String, Msg> last = new LinkedHashMap<String, Msg>();
		Map<String, Integer> count = new HashMap<String, Integer>();
		for (Msg m : msgs) {
			String other = me.id.equals(m.to) ? m.from : me.id.equals(m.from) ? m.to : null;
			if (other == null)
				continue;
			last.remove(other);
			last.put(other, m);
			count.merge(other, me.id.equals(m.to) && !m.read ? 1 : 0, Integer::sum);
		}
		List<String> others = new ArrayList<String>(last.keySet());
		StringBuilder sb = new StringBuilder();
		for (int i = others.size() - 1; i >= 0; i--) {
			User u = users.get(others.get(i));
			Msg m = last.get(u.id);
			sb.append("<user>" + el("userid", u.id) + el("nickname", u.nickname) + el("count", count.get(u.id))
					+ el("content", m.content) + el("msgtime", m.time) + el("yxnumber", u.yx)
					+ el("photosmall1", u.small[0]) + el("sex", u.sex) + el("location", u.location) + "</user>");
		}
		return resp(sb.toString());
	}

	// friendId 发给 me 的未读消息，交出后记为已读。userid 是接收者，friendid 是发送者
	static String unread(User me, String friendId) {
		StringBuilder sb = new StringBuilder();
		for (Msg m : msgs)
			if (me.id.equals(m.to) && m.from.equals(friendId) && !m.read) {
				m.read = true;
				sb.append("<user>" + el("userid", me.id) + el("friendid", m.from) + el("username", me.nickname)
						+ el("friendname", users.get(m.from).nickname) + el("content", m.content) + el("msgtime", m.time)
						+ "</user>");
			}
		return resp(sb.toString());
	}

	// 列表里的用户；full 时是 userinfo.do 的详细资料（多手机号）
	static String userXml(User u, String attrs, boolean full) {
		StringBuilder sb = new StringBuilder("<user" + attrs + ">");
		sb.append(el("userid", u.id) + el("yxnumber", u.yx) + el("nickname", u.nickname) + el("description", u.desc)
				+ el("age", u.age) + el("sex", u.sex) + el("marry", u.marry) + el("online", u.online ? "1" : "0")
				+ el("location", u.location) + el("purpose", u.purpose) + el("livecity", u.city));
		if (full)
			sb.append(el("phonenumber", u.phone));
		for (int i = 0; i < 4; i++)
			sb.append(el("photosmall" + (i + 1), u.small[i]) + el("photobig" + (i + 1), u.big[i]));
		for (int i = 0; i < MEDALS.length; i++)
			sb.append(el(MEDALS[i], u.medals.charAt(i)));
		// 资料完整度（百分数）
		String[] fields = { u.nickname, u.sex, u.age, u.marry, u.city, u.purpose, u.desc, u.phone, u.small[0] };
		int filled = 0;
		for (String f : fields)
			if (f != null && !f.isEmpty())
				filled++;
		return sb.append(el("num", filled * 100 / fields.length) + "</user>").toString();
	}

	// SIP 服务器：getsip.do 直接放在根下，userlogin.do 包在 <sip> 里
	static String sipXml() {
		return el("sipserver", System.getProperty("sip.host", "127.0.0.1")) + el("sipport", System.getProperty("sip.port", "5060"))
				+ el("stunserver", System.getProperty("stun.host", "127.0.0.1"))
				+ el("stunport", System.getProperty("stun.port", "3478"));
	}

	// stubs/apk 里最新的 telua-版本.apk 比发来的版本新时 result 1；发来的版本读不出数字时当作 0
	static String version(String sent) throws IOException {
		String best = null, name = null;
		try (var files = Files.list(DIR.resolve("apk"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Matcher m = Pattern.compile("telua-(.+)\\.apk").matcher(p.getFileName().toString());
				if (m.matches() && (best == null || compareVersions(m.group(1), best) > 0)) {
					best = m.group(1);
					name = m.group();
				}
			}
		}
		if (best == null || compareVersions(best, sent == null ? "" : sent) <= 0)
			return resp(el("result", "0"));
		return resp(el("result", "1") + el("note", "发现新版本 " + best + "，是否升级？") + el("path", "apk/" + name));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(number(x, i), number(y, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	static int number(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
	}

	// 上传的 JPEG 当大图（路径），再缩一张 90x90 的小图（完整 URL）
	static void savePhoto(User u, int slot, byte[] jpeg) throws IOException {
		String name = "photos/" + u.id + "_" + slot + "_" + (++photoSeq);
		byte[] small = jpeg;
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
		if (img != null) {
			BufferedImage t = new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB);
			t.createGraphics().drawImage(img, 0, 0, 90, 90, null);
			small = jpeg(t);
		}
		photos.put(name + ".jpg", jpeg);
		photos.put(name + "_s.jpg", small);
		u.big[slot - 1] = name + ".jpg";
		u.small[slot - 1] = PHOTO_HOST + name + "_s.jpg";
	}

	static byte[] colorJpeg(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 480, 640);
		return jpeg(img);
	}

	static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// ================= 聊天 socket =================
	// 每行一条：登录回 login，聊天（XML 行后跟 msglength 个字符的正文）存为接收者的未读消息并回 chat，
	// 接收者在线时发给它 msg；其余的行（心跳：用户 id）回 heartbeat。从不发空行。
	static void chat(Socket s) {
		String me = null;
		PrintWriter out = null;
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank())
					continue; // 客户端 println 时多出的空行
				String reply;
				if (line.contains("<request tag=\"login\">")) {
					me = tag(line, "user_id");
					synchronized (StubServer.class) {
						sockets.put(me, out);
						if (users.containsKey(me))
							users.get(me).online = true;
					}
					reply = "<response tag=\"login\"><result>1</result></response>";
				} else if (line.contains("<request tag=\"chat\">")) {
					char[] text = new char[Integer.parseInt(tag(line, "msglength"))];
					for (int n = 0, r; n < text.length; n += r)
						if ((r = in.read(text, n, text.length - n)) < 0)
							throw new EOFException();
					in.readLine(); // 正文后的换行
					Msg m = new Msg(tag(line, "senderid"), tag(line, "receiverid"), now(), new String(text));
					PrintWriter to;
					boolean known;
					synchronized (StubServer.class) {
						known = users.containsKey(m.to);
						if (known)
							msgs.add(m);
						to = sockets.get(m.to);
					}
					reply = "<response tag=\"chat\">" + el("result", known ? "1" : "0") + el("msgtime", m.time)
							+ el("msgid", tag(line, "msgid")) + "</response>";
					if (known && to != null)
						send(to, "<response tag=\"msg\">" + el("senderid", m.from) + "</response>");
				} else {
					reply = "<response tag=\"heartbeat\"></response>";
				}
				send(out, reply);
			}
		} catch (Exception e) {
			System.out.println("chat socket " + me + ": " + e);
		} finally {
			synchronized (StubServer.class) {
				if (me != null)
					sockets.remove(me, out);
			}
		}
	}

	static void send(PrintWriter out, String line) {
		synchronized (out) {
			out.print(line + "\n");
			out.flush();
		}
		System.out.println("chat -> " + line);
	}

	// 一行 XML 里第一个 <name>..</name> 的文字
	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
	}

	// ================= 小工具 =================
	// 参数按应用发来的样子解码：%XX 是 UTF-8，+ 保持原样（表情 "+o(" 就是这样原样发来的）
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), UTF_8));
			}
		return q;
	}

	static Document parse(byte[] body) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	// 应用把没设的值写成文字 "null"，这里当作没有
	static String text(Document d, String name) {
		NodeList n = d.getElementsByTagName(name);
		String s = n.getLength() == 0 ? null : n.item(0).getTextContent().trim();
		return "null".equals(s) ? null : s;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String result(boolean ok) {
		return resp(el("result", ok ? "1" : "0"));
	}

	static String resp(String inner) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + inner + "</response>";
	}

	static String el(String name, Object value) {
		String s = value == null ? "" : value.toString();
		return "<" + name + ">" + s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}
}
