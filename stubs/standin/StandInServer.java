/*
 * Stand-in for the servers that the app names and that can't be reached here: the identify
 * nodes and ping (port 8080), the release search and its cover images (api.7digital.com, port
 * 80) and the release page (m.7digital.com, port 80). It listens on 127.0.0.1, where stubs/hosts
 * points those names, and answers from the catalog beside it (catalog.tsv, covers/).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StandInServer {
	/** An upload whose loudness is further than this from every song's is not identified. */
	static final int NEAR = 10;
	public static final Path DIR = Paths.get(System.getProperty("stubs.dir", "stubs"));

	private static final List<String[]> songs = new ArrayList<>();
	private static String[] columns;
	private static final Set<String> downHosts = new HashSet<>();
	private static HttpServer[] servers;

	public static synchronized void start() throws IOException {
		if (servers != null)
			return;
		if (columns == null)
			readCatalog();
		servers = new HttpServer[] { listen(8080), listen(80) };
	}

	public static synchronized void stop() {
		if (servers == null)
			return;
		for (HttpServer server : servers)
			server.stop(0);
		servers = null;
	}

	/** The named hosts drop every connection without an answer, as a node that is down. */
	public static synchronized void setDown(String... hosts) {
		downHosts.clear();
		downHosts.addAll(Arrays.asList(hosts));
	}

	private static HttpServer listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		return server;
	}

	private static void readCatalog() throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("catalog.tsv"))) {
			if (line.startsWith("#"))
				continue;
			if (columns == null)
				columns = line.split("\t");
			else
				songs.add(line.split("\t"));
		}
	}

	private static String field(String[] song, String column) {
		return song[Arrays.asList(columns).indexOf(column)];
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		synchronized (StandInServer.class) {
			if (downHosts.contains(host)) {
				exchange.close();
				return;
			}
		}
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/rest-api/search/identify")) {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			reply(exchange, 200, identify(filePart(body, type.substring(type.indexOf("boundary=") + 9))));
		} else if (path.startsWith("/rest-api/search/ping")) {
			reply(exchange, 200, "Ping works");
		} else if (path.equals("/1.2/release/search")) {
			reply(exchange, 200, releaseSearch(exchange.getRequestURI().getRawQuery()));
		} else if (path.startsWith("/covers/") && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
			reply(exchange, 200, Files.readAllBytes(DIR.resolve(path.substring(1))));
		} else if (path.startsWith("/US/releases/")) {
			String[] song = find("Release", path.substring("/US/releases/".length()));
			if (song == null)
				reply(exchange, 404, "No such release");
			else if (Boolean.parseBoolean(field(song, "Sold")))
				reply(exchange, 200, "<html><body>" + field(song, "Album") + ": buy</body></html>");
			else
				reply(exchange, 200, "<html><body>This product is not available in your territory</body></html>");
		} else {
			reply(exchange, 404, "Not found");
		}
	}

	/** The bytes of the multipart part named "file". */
	static byte[] filePart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file\"");
		if (part < 0)
			return new byte[0];
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The answer for uploaded features: the song whose reference loudness is nearest theirs. */
	static String identify(byte[] features) {
		double sum = 0;
		for (byte value : features)
			sum += value;
		if (sum == 0)
			return "<xml></xml>";
		double loudness = sum / features.length;
		String[] nearest = songs.get(0);
		for (String[] song : songs)
			if (distance(song, loudness) < distance(nearest, loudness))
				nearest = song;
		if (distance(nearest, loudness) > NEAR)
			return "<xml>Confindence below 70.0 percent</xml>";
		StringBuilder answer = new StringBuilder("<xml>");
		for (int i = Arrays.asList(columns).indexOf("Tuid"); i < columns.length; i++)
			answer.append('<').append(columns[i]).append('>').append(nearest[i])
					.append("</").append(columns[i]).append('>');
		return answer.append("</xml>").toString();
	}

	private static double distance(String[] song, double loudness) {
		return Math.abs(loudness - Double.parseDouble(field(song, "Loudness")));
	}

	private static String releaseSearch(String query) {
		String q = "";
		for (String parameter : query.split("&"))
			if (parameter.startsWith("q="))
				q = URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8);
		StringBuilder answer = new StringBuilder("<response status=\"ok\"><searchResults>");
		for (String[] song : songs) {
			if (q.equals(field(song, "Artist") + " " + field(song, "Title"))) {
				String release = field(song, "Release");
				answer.append("<searchResult><release id=\"").append(release).append("\"><title>")
						.append(field(song, "Album")).append("</title><image>http://api.7digital.com/covers/")
						.append(release).append(".png</image></release></searchResult>");
			}
		}
		return answer.append("</searchResults></response>").toString();
	}

	private static String[] find(String column, String value) {
		for (String[] song : songs)
			if (field(song, column).equals(value))
				return song;
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
