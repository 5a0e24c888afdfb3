/*
 * Local stand-in for the maker's API server: not the real server. It answers every request the app
 * makes, from the data files in stubs/data (one directory per restaurant id), and also stands in for
 * the outside sites the replies name: the About-us and mobile web pages, the RSS feeds, the
 * WordPress site, the radio playlist and ICY stream, the images and the geocoding service.
 * URLs in the data are written with {base}, replaced by this server's own address when served.
 * Requests may carry the app's own address after ours ("/http://apis.menuapp.example/v2/..."),
 * as the "belvinor.server" setting in ALCSettings sends them; that part is dropped.
 * Billing: the theme's AccountState is always 0 (unpaid) unless a test calls setPaid.
 * A test may have a restaurant's API or WordPress site answer every request with one body (setReply).
 * Run: java -cp <classes> stubserver.StubServer PORT   (from the project root; listens on 127.0.0.1)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

	static final File DATA = new File("stubs/data");
	static final int WP_PAGE = 2, COMMENT_PAGE = 10, ICY_METAINT = 1024, ICY_BURST = 16, ICY_BLOCK_MS = 125, ICY_SONG_BLOCKS = 240;
	static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());
	static final Map<String, String> REPLY = Collections.synchronizedMap(new HashMap<String, String>());
	static final List<String> REDEEMED = Collections.synchronizedList(new ArrayList<String>());
	static final Map<String, Integer> STAMPS = new HashMap<String, Integer>();
	static final Map<String, List<String[]>> COMMENTS = new HashMap<String, List<String[]>>();
	static final Set<String> SEEDED = new HashSet<String>();
	static boolean log;

	public static void main(String[] args) throws IOException {
		log = true;
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Stub API server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + DATA.getAbsolutePath());
	}

	/** Starts on 127.0.0.1; port 0 picks a free one (server.getAddress().getPort()). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new StubServer());
		server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
		server.start();
		return server;
	}

	/** Billing for tests only: the theme answers AccountState 1 for a paid restaurant, else 0. */
	public static void setPaid(String rid, boolean paid) {
		if (paid) PAID.add(rid); else PAID.remove(rid);
	}

	/** For tests only: while set, the API ("v2/" + rid) or WordPress site ("wp/" + rid) of rid answers every request with body (an error, a page that is not JSON or XML); null ends it. */
	public static void setReply(String site, String body) {
		if (body != null) REPLY.put(site, body); else REPLY.remove(site);
	}

	/** Coupon redemptions recorded so far, each "rid|pid|udid". */
	public static List<String> redemptions() {
		synchronized (REDEEMED) { return new ArrayList<String>(REDEEMED); }
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/https?:/+[^/]+", "");
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/";
			String rid = q.getOrDefault("rid", "");
			Matcher m;
			if ((m = Pattern.compile("/v2/(\\w+)\\.php").matcher(path)).matches()) api(ex, m.group(1), rid, q, base);
			else if (path.equals("/apis/coupon_redeem.php")) redeem(ex, rid, q);
			else if ((m = Pattern.compile("/wp/(\\w+)/(\\w+)\\.php").matcher(path)).matches()) wp(ex, m.group(1), m.group(2), q, base);
			else if ((m = Pattern.compile("/site/(\\w+)/([\\w-]+\\.(\\w+))").matcher(path)).matches())
				file(ex, new File(DATA, m.group(1) + "/site/" + m.group(2)), base, m.group(3));
			else if ((m = Pattern.compile("/img/([\\w-]+)\\.png").matcher(path)).matches()) image(ex, m.group(1));
			else if ((m = Pattern.compile("/radio/(\\w+)").matcher(path)).matches()) radio(ex, m.group(1), base);
			else if (path.equals("/maps/api/geocode/json")) geocode(ex, q.getOrDefault("address", "").trim());
			else send(ex, 404, "text/plain", "not found");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** v2/<name>.php: the POSTs do their work; every other name is data/<rid>/<name>[_<value>...].json. */
	void api(HttpExchange ex, String name, String rid, Map<String, String> q, String base) throws Exception {
		if (name.equals("get_rid")) {
			for (String[] l : rows(new File(DATA, "logins.tsv")))
				if (l[0].equalsIgnoreCase(q.get("email")) && l[1].equals(q.get("pw"))) {
					json(ex, "{\"RestaurantID\":" + js(l[2]) + ",\"push_AppId\":" + js(l[3]) + ",\"push_ClientKey\":" + js(l[4]) + "}");
					return;
				}
			json(ex, "{\"RestaurantID\":\"\",\"ErrMSG\":\"Invalid email or password\"}");
			return;
		}
		if (REPLY.containsKey("v2/" + rid)) {
			json(ex, REPLY.get("v2/" + rid));
			return;
		}
		if (!rid.matches("\\w+") || !new File(DATA, rid).isDirectory()) {
			send(ex, 404, "text/plain", "unknown restaurant");
			return;
		}
		String udid = q.getOrDefault("udid", ""), bid = q.getOrDefault("bid", "");
		if (name.equals("appCount")) {
			json(ex, "{\"success\":" + (udid.length() > 0) + "}");
		} else if (name.equals("stampcard")) {
			String[] card = card(rid, bid);
			String head = "{\"Version\":\"1\",\"server_time\":" + js(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date()))
					+ ",\"bid\":" + js(bid) + ",\"rid\":" + js(rid) + ",\"udid\":" + js(udid);
			if (card == null) json(ex, head + ",\"Error\":\"1\",\"ErrMSG\":\"This branch has no stamp card\"}");
			else synchronized (STAMPS) {
				json(ex, head + ",\"StampExpiryDate\":" + js(card[5].equals("-") ? "" : card[5]) + ",\"Error\":\"0\",\"StampCardID\":" + js(card[2])
						+ ",\"StampCardType\":" + js(card[3]) + ",\"StampCardOffer\":" + js(card[4])
						+ ",\"StampCollected\":" + STAMPS.getOrDefault(rid + "|" + bid + "|" + udid, 0) + "}");
			}
		} else if (name.equals("get_stamp")) {
			// Error: 0 stamp added, 1 card expired, 2 wrong passcode, 3 failed (no such card here).
			String[] card = card(rid, bid);
			if (card == null || !card[2].equals(q.get("cid")) || udid.isEmpty()) json(ex, "{\"Error\":3}");
			else if (!card[5].equals("-") && LocalDate.now().isAfter(LocalDate.parse(card[5]))) json(ex, "{\"Error\":1}");
			else if (!md5(card[1]).equals(q.get("pcode"))) json(ex, "{\"Error\":2}");
			else synchronized (STAMPS) {
				// A full card starts again at 0, which the app takes as the offer being earned.
				int n = STAMPS.getOrDefault(rid + "|" + bid + "|" + udid, 0) + 1;
				STAMPS.put(rid + "|" + bid + "|" + udid, n = n >= Integer.parseInt(card[3]) ? 0 : n);
				json(ex, "{\"Error\":0,\"StampCollected\":" + n + "}");
			}
		} else {
			StringBuilder file = new StringBuilder(rid + "/" + name);
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (e.getKey().matches("rid|api_ver|ver")) continue;
				String v = e.getKey().equals("album_id") && e.getValue().isEmpty() ? "-1" : e.getValue();
				if (!v.matches("[\\w-]+")) {
					send(ex, 404, "text/plain", "not found");
					return;
				}
				file.append('_').append(v);
			}
			File f = new File(DATA, file + ".json");
			if (f.isFile() && "T".equals(q.get("ver"))) {
				Matcher m = Pattern.compile("\"Version\"\\s*:\\s*(\"[^\"]*\")").matcher(read(f));
				json(ex, "{\"Version\":" + (m.find() ? m.group(1) : "\"\"") + "}");
			} else if (f.isFile()) {
				json(ex, read(f).replace("{base}", base).replace("{account}", PAID.contains(rid) ? "1" : "0"));
			} else send(ex, 404, "text/plain", "not found");
		}
	}

	void redeem(HttpExchange ex, String rid, Map<String, String> q) throws IOException {
		String pid = q.getOrDefault("pid", ""), udid = q.getOrDefault("udid", "");
		File coupons = new File(DATA, rid + "/coupons.json");
		boolean known = rid.matches("\\w+") && coupons.isFile() && udid.length() > 0
				&& Pattern.compile("\"PromotionID\"\\s*:\\s*\"" + Pattern.quote(pid) + "\"").matcher(read(coupons)).find();
		synchronized (REDEEMED) {
			if (!known) json(ex, "{\"success\":false,\"message\":\"Unknown coupon\"}");
			else if (REDEEMED.contains(rid + "|" + pid + "|" + udid)) json(ex, "{\"success\":false,\"message\":\"Coupon already redeemed\"}");
			else {
				REDEEMED.add(rid + "|" + pid + "|" + udid);
				json(ex, "{\"success\":true,\"message\":\"Coupon redeemed\"}");
			}
		}
	}

	/** The WordPress site of restaurant rid; its templates are in data/<rid>/wordpress.json. */
	void wp(HttpExchange ex, String rid, String name, Map<String, String> q, String base) throws Exception {
		File dir = new File(DATA, rid + "/wp");
		if (!rid.matches("\\w+") || !dir.isDirectory()) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		String id = q.getOrDefault("id", ""), page = q.getOrDefault("page", "1");
		if (REPLY.containsKey("wp/" + rid)) xml(ex, REPLY.get("wp/" + rid));
		else if (name.equals("latest")) articles(ex, dir, null, null, page, base);
		else if (name.equals("articles")) articles(ex, dir, q.getOrDefault("cat", ""), null, page, base);
		else if (name.equals("search")) articles(ex, dir, null, q.getOrDefault("s", "").trim().toLowerCase(), page, base);
		else if (name.equals("categories")) file(ex, new File(dir, "categories.xml"), base, "xml");
		else if (name.equals("article") && id.matches("\\w+") && new File(dir, "article_" + id + ".xml").isFile())
			xml(ex, read(new File(dir, "article_" + id + ".xml")).replace("{base}", base).replace("{comments}", "" + comments(rid, id).size()));
		else if (name.equals("comments")) {
			List<String[]> list = comments(rid, id);
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<articleComments><max_num_comment_pages>"
					+ (list.size() + COMMENT_PAGE - 1) / COMMENT_PAGE + "</max_num_comment_pages><error>1</error><errorMessage></errorMessage>\n<comments>\n");
			synchronized (StubServer.class) {
				int from = (Integer.parseInt(page) - 1) * COMMENT_PAGE;
				for (int i = Math.max(0, from); i < Math.min(list.size(), from + COMMENT_PAGE); i++)
					sb.append("<comment><commentID>").append(i + 1).append("</commentID><commentAuthor>").append(esc(list.get(i)[1]))
							.append("</commentAuthor><commentDate>").append(list.get(i)[2]).append("</commentDate><commentCount>").append(i + 1)
							.append("</commentCount><commentContent>").append(esc(list.get(i)[3])).append("</commentContent></comment>\n");
			}
			xml(ex, sb.append("</comments>\n</articleComments>\n").toString());
		} else if (name.equals("post_comment")) {
			// error 1 = posted (as "1" means no error in the site's other answers), 0 = refused, with the reason.
			String aid = URLDecoder.decode(q.getOrDefault("aid", ""), "UTF-8"), author = q.getOrDefault("author", "").trim();
			String email = q.getOrDefault("email", "").trim(), body = q.getOrDefault("body", "").trim(), reason = "";
			if (!aid.matches("\\w+") || !new File(dir, "article_" + aid + ".xml").isFile()) reason = "No such article.";
			else if (author.isEmpty() || body.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) reason = "Please give your name, a valid email and a comment.";
			else if (comments(rid, aid).stream().anyMatch(c -> c[1].equals(author) && c[3].equals(body))) reason = "Duplicate comment: you have already said that.";
			else synchronized (StubServer.class) {
				comments(rid, aid).add(new String[] { aid, author, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), body });
			}
			xml(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<errors><error>" + (reason.isEmpty() ? 1 : 0) + "</error><errorMessage>" + reason + "</errorMessage></errors>\n");
		} else send(ex, 404, "text/plain", "not found");
	}

	/** A page of the posts in articles.xml: all (latest), one category, or those whose title or synopsis holds the search text. */
	void articles(HttpExchange ex, File dir, String cat, String search, String page, String base) throws IOException {
		List<String> hits = new ArrayList<String>();
		Matcher m = Pattern.compile("<article cat=\"(\\w+)\">(.*?)</article>", Pattern.DOTALL).matcher(read(new File(dir, "articles.xml")));
		while (m.find())
			if ((cat == null || cat.equals(m.group(1)))
					&& (search == null || (tag(m.group(2), "title") + " " + tag(m.group(2), "description")).toLowerCase().contains(search)))
				hits.add("<article>" + m.group(2) + "</article>\n");
		int from = (Integer.parseInt(page) - 1) * WP_PAGE;
		xml(ex, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<articles>\n<max_num_pages>" + (hits.size() + WP_PAGE - 1) / WP_PAGE
				+ "</max_num_pages><error>1</error><errorMessage></errorMessage><cid>" + (cat == null ? "" : esc(cat)) + "</cid>\n"
				+ read(new File(dir, "categories.xml"))
				+ String.join("", hits.subList(Math.min(Math.max(0, from), hits.size()), Math.min(hits.size(), Math.max(0, from + WP_PAGE))))
				+ "</articles>\n").replace("{base}", base));
	}

	/** Comments of a post, seeded once per restaurant from wp/comments.tsv. */
	static synchronized List<String[]> comments(String rid, String guid) throws IOException {
		if (SEEDED.add(rid))
			for (String[] c : rows(new File(DATA, rid + "/wp/comments.tsv")))
				comments(rid, c[0]).add(c);
		return COMMENTS.computeIfAbsent(rid + "/" + guid, k -> new ArrayList<String[]>());
	}

	/**
	 * An endless ICY stream of silence, sent as a live station sends it: a burst of ICY_BURST blocks of audio, then
	 * one every ICY_BLOCK_MS; when asked for, the StreamTitle goes round the titles of stream.txt, each for
	 * ICY_SONG_BLOCKS blocks, sent in the metadata after the block where it changes (else an empty one).
	 * It ends when the listener hangs up; meanwhile the thread is named "stub-server-stream" (the test host does not wait for it).
	 */
	void radio(HttpExchange ex, String rid, String base) throws IOException {
		File titles = new File(DATA, rid + "/stream.txt");
		if (!titles.isFile()) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		List<String[]> songs = rows(titles);
		boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
		if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 200 (stream)");
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.getResponseHeaders().set("icy-name", "Radio " + rid);
		if (meta) ex.getResponseHeaders().set("icy-metaint", "" + ICY_METAINT);
		ex.sendResponseHeaders(200, 0);
		String name = Thread.currentThread().getName();
		Thread.currentThread().setName("stub-server-stream");
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0; ; i++) {
				// The audio blocks are all zero bytes, not the MPEG frames a live station sends,
				// so a decoder finds no sound in them; only the ICY layout of audio blocks and
				// metadata blocks is kept.
				out.write(new byte[ICY_METAINT]);
				if (meta && i % ICY_SONG_BLOCKS == 0) {
					int song = i / ICY_SONG_BLOCKS % songs.size();
					byte[] m = ("StreamTitle='" + songs.get(song)[0] + "';StreamUrl='" + base + "img/art_" + rid + "_" + song + ".png';")
							.getBytes(StandardCharsets.UTF_8);
					out.write(m.length / 16 + 1);
					out.write(Arrays.copyOf(m, (m.length / 16 + 1) * 16));
				} else if (meta) {
					out.write(0);
				}
				out.flush();
				if (i >= ICY_BURST) {
					Thread.sleep(ICY_BLOCK_MS);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the listener has hung up
		} finally {
			Thread.currentThread().setName(name);
		}
	}

	/**
	 * Only an address that matches a first column of geocode.tsv as a whole, ignoring case, is
	 * found, and it gives one result with just formatted_address and location, always as ROOFTOP.
	 * The Google Geocoding API matches free-form text, can return several results with more fields
	 * such as address_components, and uses other location_type values such as APPROXIMATE.
	 */
	void geocode(HttpExchange ex, String address) throws IOException {
		for (String[] r : rows(new File(DATA, "geocode.tsv")))
			if (r[0].equalsIgnoreCase(address)) {
				json(ex, "{\"results\":[{\"formatted_address\":" + js(r[0]) + ",\"geometry\":{\"location\":{\"lat\":" + Double.parseDouble(r[1])
						+ ",\"lng\":" + Double.parseDouble(r[2]) + "},\"location_type\":\"ROOFTOP\"}}],\"status\":\"OK\"}");
				return;
			}
		json(ex, "{\"results\":[],\"status\":\"ZERO_RESULTS\"}");
	}

	/** A solid-colour PNG, its colour worked out from the name; header images are wide. */
	void image(HttpExchange ex, String name) throws IOException {
		BufferedImage img = name.startsWith("header") ? new BufferedImage(320, 64, BufferedImage.TYPE_INT_RGB) : new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	void file(HttpExchange ex, File f, String base, String ext) throws IOException {
		String type = ext.equals("html") ? "text/html" : ext.equals("xml") ? "text/xml" : ext.equals("pls") ? "audio/x-scpls" : ext.equals("m3u") ? "audio/x-mpegurl" : "text/plain";
		if (f.isFile()) send(ex, 200, type + "; charset=utf-8", read(f).replace("{base}", base));
		else send(ex, 404, "text/plain", "not found");
	}

	static String[] card(String rid, String bid) throws IOException {
		for (String[] c : rows(new File(DATA, rid + "/stampcards.tsv")))
			if (c[0].equals(bid)) return c;
		return null;
	}

	/** Lines of a tab-separated data file, without blank lines and "#" comments; none if it is missing. */
	static List<String[]> rows(File f) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		if (f.isFile())
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
		return rows;
	}

	static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
		return map;
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02X", b));
		return hex.toString();
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String js(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body);
	}

	static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", body);
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
