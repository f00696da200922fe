// Stand-in for the game's ranking server: keeps the scores it is sent in memory, per ranking kind,
// and answers the top N, best first. Start: java stubs/rankingserver/RankingServer.java [port]
package rankingserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer
{
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	public static HttpServer start(int port) throws IOException {
		Map<String, List<Map.Entry<Integer, String>>> kinds = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			StringBuilder answer = new StringBuilder();
			try {
				Map<String, String> query = new HashMap<>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] field = pair.split("=", 2);
					query.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
				}
				synchronized (kinds) {
					List<Map.Entry<Integer, String>> scores = kinds.computeIfAbsent(query.get("kind"), kind -> new ArrayList<>());
					if (exchange.getRequestURI().getPath().equals("/regist")) {
						scores.add(Map.entry(Integer.parseInt(query.get("score")), query.get("name")));
					} else {
						Comparator<Map.Entry<Integer, String>> order = Map.Entry.comparingByKey();
						scores.stream().sorted(Boolean.parseBoolean(query.get("reverse")) ? order : order.reversed())
								.limit(Integer.parseInt(query.get("rank")))
								.forEach(score -> answer.append(score.getKey()).append(' ')
										.append(URLEncoder.encode(score.getValue(), StandardCharsets.UTF_8)).append('\n'));
					}
				}
			} catch (RuntimeException e) {
				status = 400;
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
