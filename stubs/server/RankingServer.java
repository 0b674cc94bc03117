// Stand-in for the game's ranking server, which is not rebuilt here. It keeps the submitted scores
// in memory and serves each board as a plain HTML page. Not part of the app; start it with
//   java stubs/server/RankingServer.java 8765
// (the port that the manifest's "rankingServer" meta-data names).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RankingServer {

	record Score(String device, String user, int score, String difficulty, String game) {
	}

	static final List<Score> scores = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// /submit?device=&user=&score=&difficulty=&game=
		server.createContext("/submit", ex -> {
			Map<String, String> q = query(ex);
			try {
				scores.add(new Score(q.get("device"), q.get("user"), Integer.parseInt(q.get("score")),
						q.get("difficulty"), q.get("game")));
				reply(ex, 200, "ok");
			} catch (NumberFormatException e) {
				reply(ex, 400, "bad score");
			}
		});
		// /ranking?device=&difficulty=&sort=&game=&package=: best first unless sort=asc
		server.createContext("/ranking", ex -> {
			Map<String, String> q = query(ex);
			Comparator<Score> order = Comparator.comparingInt(Score::score);
			if (!"asc".equals(q.get("sort"))) {
				order = order.reversed();
			}
			StringBuilder html = new StringBuilder("<html><body><h1>Ranking</h1><ol>\n");
			scores.stream()
					.filter(s -> s.game().equals(q.get("game")) && s.difficulty().equals(q.get("difficulty")))
					.sorted(order)
					.forEach(s -> html.append("<li>").append(escape(s.user())).append(' ').append(s.score())
							.append(s.device().equals(q.get("device")) ? " (you)" : "").append("</li>\n"));
			reply(ex, 200, html.append("</ol></body></html>\n").toString());
		});
		server.start();
		System.out.println("ranking server on http://127.0.0.1:" + port);
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
