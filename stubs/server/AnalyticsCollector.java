package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the analytics collector (the outside host that receives the analytics SDK's hits).
 * The app reaches it through the manifest meta-data ACE_COLLECTOR_URL (http://127.0.0.1:18081/collect).
 * It accepts GET /collect on loopback, records each hit's decoded query parameters and its Cookie
 * header, and answers 200 with an empty body. Plain JDK; run alone with
 * {@code java stubs/server/AnalyticsCollector.java [port]} (default 18081).
 */
public class AnalyticsCollector {
  public static final String PATH = "/collect";

  private final int requestedPort;
  private HttpServer server;
  private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
  private final List<String> cookies = Collections.synchronizedList(new ArrayList<>());

  public AnalyticsCollector(int port) {
    this.requestedPort = port;
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
    server.createContext(PATH, this::handle);
    server.start();
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Each hit's decoded query parameters, in the order received. */
  public List<Map<String, String>> hits() {
    synchronized (hits) {
      return new ArrayList<>(hits);
    }
  }

  /** Each hit's Cookie header ("" when it had none), in the same order as hits(). */
  public List<String> cookies() {
    synchronized (cookies) {
      return new ArrayList<>(cookies);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
      String cookie = exchange.getRequestHeaders().getFirst("Cookie");
      synchronized (hits) {
        hits.add(params);
        cookies.add(cookie != null ? cookie : "");
      }
      exchange.sendResponseHeaders(200, -1);
    } finally {
      exchange.close();
    }
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> params = new LinkedHashMap<>();
    if (rawQuery == null || rawQuery.isEmpty()) {
      return params;
    }
    for (String pair : rawQuery.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return params;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
    AnalyticsCollector collector = new AnalyticsCollector(port);
    collector.start();
    System.out.println("AnalyticsCollector listening on http://127.0.0.1:" + collector.getPort() + PATH);
    Runtime.getRuntime().addShutdownHook(new Thread(collector::stop));
    int seen = 0;
    while (true) {
      Thread.sleep(500);
      List<Map<String, String>> all = collector.hits();
      List<String> allCookies = collector.cookies();
      for (; seen < all.size(); seen++) {
        System.out.println("hit " + all.get(seen) + " cookie=" + allCookies.get(seen));
      }
    }
  }
}
