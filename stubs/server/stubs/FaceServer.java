/*
 * Stand-in for the app's three web servers, which can't be had here: sign-in at
 * https://www.site.example, the PK votes at http://www.votesite.example and the billboard at
 * http://www.campusrank.example. It runs in the JVM of the tests and of the start, on ports 80 and
 * 443 of this machine; stubs/hosts and the certificate that the build makes point the hostnames
 * at it (see pom.xml). Its players are seeded from the app's own res/raw/locations.json, their
 * ratings move with the votes, and their pictures are solid images that it draws.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceServer implements HttpHandler {

	public static class Player {
		public String id, schoolId, school, department;
		public int province, sex;
		public double rating = 1500;
	}

	private static final String[] DEPARTMENTS = { "计算机系", "外语系", "数学系" };
	public static final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private static final Random random = new Random();
	private static HttpServer http, https;

	/** Seeds the players once and listens on 80 and 443 until stop. */
	public static synchronized void start() throws Exception {
		if (players.isEmpty()) {
			seed();
		}
		if (http != null) {
			return;
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https = secure;
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", new FaceServer());
			server.start();
		}
	}

	public static synchronized void stop() {
		http.stop(0);
		https.stop(0);
		http = null;
		https = null;
	}

	private static void seed() throws Exception {
		JSONArray provinces = new JSONArray(new String(
				Files.readAllBytes(Paths.get("src/main/res/raw/locations.json")), StandardCharsets.UTF_8));
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray schools = provinces.getJSONObject(i).getJSONArray("schools");
			for (int j = 0; j < schools.length(); j++) {
				for (int sex = 0; sex < 2; sex++) {
					for (int n = 0; n < DEPARTMENTS.length; n++) {
						Player player = new Player();
						player.province = provinces.getJSONObject(i).getInt("id");
						player.schoolId = schools.getJSONObject(j).getString("id");
						player.school = schools.getJSONObject(j).getString("name");
						player.sex = sex;
						player.department = DEPARTMENTS[n];
						player.id = player.schoolId + "-" + sex + "-" + n;
						players.put(player.id, player);
					}
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if (post) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		String g = params.get("g");
		int status = 200;
		String body;
		if (path.equals("/signin") && !post) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			exchange.getResponseHeaders().add("Set-Cookie", "_xsrf=" + token + "; Path=/");
			body = "sign in";
		} else if (path.equals("/signin")) {
			boolean known = tokens.contains(params.get("_xsrf")) && !isEmpty(params.get("renren_id"))
					&& !isEmpty(params.get("cf_passwd"));
			status = known ? 200 : 403;
			body = known ? "signed in" : "refused";
		} else if (post && (path.equals("/players") || path.equals("/province_players"))) {
			body = vote(params) ? "ok" : "refused";
		} else if (path.equals("/players")) {
			body = pair(select(g, params.get("s"), null, null), "department");
		} else if (path.equals("/province_players")) {
			body = pair(select(g, null, null, params.get("prv")), "school");
		} else if (path.equals("/billboard")) {
			body = billboard(select(g, null, params.get("s"), null));
		} else if (path.startsWith("/img/")) {
			reply(exchange, 200, "image/png", picture(path));
			return;
		} else {
			body = null;
		}
		if (body == null) {
			status = 404;
			body = "not found";
		}
		reply(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The players of that sex and, where given, of that school name, school id or province id, best first. */
	private static synchronized List<Player> select(String sex, String school, String schoolId, String province) {
		List<Player> found = new ArrayList<Player>();
		for (Player player : players.values()) {
			if (String.valueOf(player.sex).equals(sex) && (school == null || school.equals(player.school))
					&& (schoolId == null || schoolId.equals(player.schoolId))
					&& (province == null || province.equals(String.valueOf(player.province)))) {
				found.add(player);
			}
		}
		Collections.sort(found, new Comparator<Player>() {
			public int compare(Player a, Player b) {
				return Double.compare(b.rating, a.rating);
			}
		});
		return found;
	}

	/** Two different players drawn from the list, or null when it holds fewer than two. */
	private static String pair(List<Player> found, String label) {
		if (found.size() < 2) {
			return null;
		}
		Player p1 = found.remove(random.nextInt(found.size()));
		Player p2 = found.get(random.nextInt(found.size()));
		JSONObject json = new JSONObject();
		try {
			for (Player player : new Player[] { p1, p2 }) {
				json.put(player == p1 ? "p1" : "p2", new JSONObject().put("_id", player.id)
						.put(label, label.equals("school") ? player.school : player.department)
						.put("avatar_large", "http://www.votesite.example/img/" + player.id + "/large.png"));
			}
		} catch (Exception e) {
			return null;
		}
		return json.toString();
	}

	/** Counts one vote in both ratings (Elo); false for a token it didn't issue or an unknown id. */
	private static synchronized boolean vote(Map<String, String> params) {
		Player p1 = players.get(params.get("p1id"));
		Player p2 = players.get(params.get("p2id"));
		String win = params.get("win");
		if (!tokens.contains(params.get("_xsrf")) || p1 == null || p2 == null || p1 == p2
				|| !(win.equals("1") || win.equals("2"))) {
			return false;
		}
		Player winner = win.equals("1") ? p1 : p2;
		Player loser = winner == p1 ? p2 : p1;
		double change = 32 * (1 - 1 / (1 + Math.pow(10, (loser.rating - winner.rating) / 400)));
		winner.rating += change;
		loser.rating -= change;
		return true;
	}

	/** The school's ranking: one participant div each, the picture in url(...), then the department. */
	private static String billboard(List<Player> found) {
		StringBuilder html = new StringBuilder("<html><body><div class=\"board\">");
		for (Player player : found) {
			html.append("<div class=\"participant\"><div class=\"photo\" style=\"background:url(http://www.campusrank.example/img/")
					.append(player.id).append("/small.png)\"></div><p>").append(player.department).append("</p></div>");
		}
		return found.isEmpty() ? null : html.append("</div></body></html>").toString();
	}

	/** A solid picture in the player's own colour; "small" is smaller than the others. */
	private static byte[] picture(String path) throws IOException {
		String[] parts = path.split("/");
		int width = parts[3].startsWith("small") ? 60 : 240;
		BufferedImage image = new BufferedImage(width, width * 4 / 3, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((parts[2].hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return params;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
