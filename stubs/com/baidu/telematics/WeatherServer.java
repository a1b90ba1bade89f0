package com.baidu.telematics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the weather service at api.map.baidu.com/telematics/v3/weather: a small HTTP server
 * on port 80 of this machine that answers the service's JSON (error, results[0].pm25,
 * results[0].weather_data[0].weather/temperature) from a data table keyed by city or "lng,lat";
 * a place the table lacks gets an error. Runs map the service's host to 127.0.0.1
 * (-Djdk.net.hosts.file, see src/test/resources/hosts).
 */
public class WeatherServer implements HttpHandler {
    private static final String PATH = "/telematics/v3/weather";
    /** One server per process, kept where every class loader of the run can find it. */
    private static final String KEY = "stubs.weather.server";
    /** place -> { pm25, weather, temperature } */
    private static final Map<String, String[]> sTable = new ConcurrentHashMap<String, String[]>();

    public static void put(String place, int pm25, String weather, String temperature) {
        sTable.put(place, new String[] { String.valueOf(pm25), weather, temperature });
    }

    public static void clear() {
        sTable.clear();
    }

    /** Starts serving on port 80, or hands the running server this table. */
    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(KEY);
        HttpServer server;
        if (running instanceof HttpServer) {
            server = (HttpServer) running;
            server.removeContext(PATH);
        } else {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            server.start();
            System.getProperties().put(KEY, server);
        }
        server.createContext(PATH, new WeatherServer());
    }

    private static String[] find(String place) {
        String[] row = place == null ? null : sTable.get(place);
        if (row == null && place != null && place.matches("-?[0-9.]+,-?[0-9.]+")) {
            String[] p = place.split(",");
            for (Map.Entry<String, String[]> e : sTable.entrySet()) {
                String[] q = e.getKey().split(",");
                if (q.length == 2 && q[0].matches("-?[0-9.]+") && q[1].matches("-?[0-9.]+")
                        && Math.abs(Double.parseDouble(q[0]) - Double.parseDouble(p[0])) < 0.05
                        && Math.abs(Double.parseDouble(q[1]) - Double.parseDouble(p[1])) < 0.05) {
                    return e.getValue();
                }
            }
        }
        return row;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String place = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("location=")) {
                    place = URLDecoder.decode(kv.substring(9), "UTF-8");
                }
            }
        }
        String[] row = find(place);
        JSONObject json = new JSONObject();
        try {
            json.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            if (row == null) {
                json.put("error", -3);
                json.put("status", "No result available");
            } else {
                json.put("error", 0);
                json.put("status", "success");
                JSONObject day = new JSONObject();
                day.put("weather", row[1]);
                day.put("temperature", row[2]);
                JSONObject result = new JSONObject();
                result.put("currentCity", place);
                result.put("pm25", row[0]);
                result.put("weather_data", new JSONArray().put(day));
                json.put("results", new JSONArray().put(result));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
