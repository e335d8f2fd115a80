/*
 * Stand-in for the shop server, for tests and local runs: a small HTTP server, JDK only.
 * The app's URLs stay as written; the JVM's HTTP proxy (http.proxyHost, http.proxyPort) points
 * them here, and requests are routed by path whatever host they name.
 *
 * Run from the project root: java stubs/ShopServer.java PORT
 *
 *   /api/gift/getAll?pagesize=&page=        the gifts of stubs/gifts.tsv, one page, as a JSON array
 *   /images/NAME                            a PNG of stubs/images
 *   /api/buyaddress/getbuyaddressfor?userid=  the addresses stored for that user, as a JSON array
 *   /api/buyaddress/postAddBuyaddress?address=&realname=&mobile=&cityid=&userid=  stores one: 1, or 0
 *   /api/user/updateUserFid?userid=&fid=    stores the user's referrer: 1, or 0
 *
 * What it stores lives as long as the process.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {

	private static final Path DIR = Path.of("stubs");

	private static final Map<String, List<Map<String, String>>> ADDRESSES = new ConcurrentHashMap<>();

	private static final Map<String, String> REFERRERS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/api/gift/getAll", ShopServer::gifts);
		server.createContext("/images/", ShopServer::image);
		server.createContext("/api/buyaddress/getbuyaddressfor", ShopServer::addresses);
		server.createContext("/api/buyaddress/postAddBuyaddress", ShopServer::addAddress);
		server.createContext("/api/user/updateUserFid", ShopServer::updateFid);
		server.start();
		System.out.println("shop stub on port " + args[0]);
	}

	private static void gifts(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int pageSize = Integer.parseInt(query.getOrDefault("pagesize", "20"));
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		List<String> lines = Files.readAllLines(DIR.resolve("gifts.tsv"), StandardCharsets.UTF_8);
		String[] header = lines.get(0).split("\t");
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
		List<Map<String, String>> gifts = new ArrayList<>();
		for (int i = 1 + (page - 1) * pageSize; i < lines.size() && gifts.size() < pageSize; i++) {
			String[] cells = lines.get(i).split("\t");
			Map<String, String> gift = new HashMap<>();
			for (int j = 0; j < header.length; j++) {
				gift.put(header[j], header[j].equals("Image") ? host + cells[j] : cells[j]);
			}
			gifts.add(gift);
		}
		send(exchange, "application/json", json(gifts).getBytes(StandardCharsets.UTF_8));
	}

	private static void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		send(exchange, "image/png", Files.readAllBytes(DIR.resolve("images").resolve(name)));
	}

	private static void addresses(HttpExchange exchange) throws IOException {
		String userId = query(exchange).getOrDefault("userid", "");
		List<Map<String, String>> stored = ADDRESSES.getOrDefault(userId, List.of());
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> address : stored) {
			// The app URL-decodes Realname and Address, so they go out encoded, as it sent them.
			Map<String, String> row = new HashMap<>(address);
			row.put("Realname", URLEncoder.encode(address.get("Realname"), StandardCharsets.UTF_8));
			row.put("Address", URLEncoder.encode(address.get("Address"), StandardCharsets.UTF_8));
			out.add(row);
		}
		send(exchange, "application/json", json(out).getBytes(StandardCharsets.UTF_8));
	}

	private static void addAddress(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String[] fields = { "address", "realname", "mobile", "cityid", "userid" };
		for (String field : fields) {
			if (query.getOrDefault(field, "").isEmpty()) {
				send(exchange, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		Map<String, String> address = new HashMap<>();
		address.put("Realname", query.get("realname"));
		address.put("Address", query.get("address"));
		address.put("Mobile", query.get("mobile"));
		address.put("Cityid", query.get("cityid"));
		ADDRESSES.computeIfAbsent(query.get("userid"), k -> new ArrayList<>()).add(address);
		send(exchange, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
	}

	private static void updateFid(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String userId = query.getOrDefault("userid", "");
		String fid = query.getOrDefault("fid", "");
		String answer = "0";
		if (!userId.isEmpty() && !fid.isEmpty()) {
			REFERRERS.put(userId, fid);
			answer = "1";
		}
		send(exchange, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String json(List<Map<String, String>> rows) {
		StringBuilder out = new StringBuilder("[");
		for (Map<String, String> row : rows) {
			out.append(out.length() > 1 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, String> entry : row.entrySet()) {
				out.append(first ? "" : ",").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
				first = false;
			}
			out.append('}');
		}
		return out.append(']').toString();
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
