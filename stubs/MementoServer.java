// Stand-in for the cloud server (see README); billing answers unpaid.
// Run from the project root: java stubs/MementoServer.java PORT

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

public class MementoServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/api/storage", ex -> {
            String[] account = account(ex);
            send(ex, "{\"plan\":\"" + account[0] + "\",\"used\":" + account[1] + ",\"max\":" + account[2] + "}");
        });
        server.createContext("/api/ai/library", ex -> send(ex, designLibrary(new String(ex.getRequestBody().readAllBytes()))));
        server.createContext("/pricing/pricing.jsp", ex -> send(ex, pricing(account(ex)[0], "Free:100 MB:0", "Pro:10 GB:4.99")));
        server.createContext("/pricing/pricing_teams.jsp", ex -> send(ex, pricing(account(ex)[0], "Team:100 GB:14.99")));
        server.createContext("/pricing/order", ex -> send(ex, "Order not paid"));
        server.start();
    }

    // plan, used, max of the query's user; an unknown user has the free plan, nothing used.
    static String[] account(HttpExchange ex) throws IOException {
        Properties accounts = new Properties();
        try (Reader reader = new FileReader("stubs/accounts.properties")) {
            accounts.load(reader);
        }
        String query = Objects.toString(ex.getRequestURI().getQuery(), "");
        return accounts.getProperty(query.replaceFirst("^user=", ""), "free,0,104857600").split(",");
    }

    // "Books: title, author, year" gives the library Books with the text fields title, author and year.
    static String designLibrary(String description) {
        String[] parts = description.split(":", 2);
        StringJoiner fields = new StringJoiner(",");
        for (String field : parts.length > 1 ? parts[1].split(",") : new String[0]) {
            if (!field.isBlank()) {
                fields.add("{\"title\":" + json(field.trim()) + ",\"type\":\"TEXT\"}");
            }
        }
        return "{\"title\":" + json(parts[0].trim()) + ",\"fields\":[" + fields + "]}";
    }

    // Each plan is "name:storage:price a month".
    static String pricing(String current, String... plans) {
        StringBuilder page = new StringBuilder("<h2>Plans</h2>");
        for (String plan : plans) {
            String[] p = plan.split(":");
            page.append("<h3>" + p[0] + (p[0].equalsIgnoreCase(current) ? " (your plan)" : "") + "</h3>" + p[1] + ", $" + p[2]
                    + " a month <a href='/pricing/order'>Buy</a>");
        }
        return page.toString();
    }

    static String json(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes();
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
