// Stands in for the dialer provider's account/config server, the one the app reaches at
// Splash.serverUrl (the "opxmllink" preference). It answers account.AccountHelper's account and
// balance requests from an accounts file and serves the web call records (web CDR) that
// CallLogsActivity lists from a records file. JDK only; listens on 127.0.0.1.
package com.fenvedex.stubs.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /account?user=U&pass=P and GET /balance?user=U&pass=P answer key=value lines, "code" first:
 * 5 active account, 2 inactive, 1 wrong password, 4 unknown user. /account adds the account's SIP
 * settings and webCdrUrl, /balance the balance. GET /cdr?user=U answers the user's calls as
 * &lt;calls&gt;&lt;call&gt;&lt;number/&gt;&lt;callStartDate/&gt;&lt;callStartTime/&gt;&lt;durationCost/&gt;&lt;/call&gt;...&lt;/calls&gt;.
 * Accounts file: one account a line, fields split by "|":
 * username|password|active(yes/no)|balance|then the SETTINGS below in order. Records file: one call
 * a line, username|number|callStartDate|callStartTime|durationCost. Lines starting with # are
 * comments. Both files are read on every request.
 */
public class ProviderServer implements HttpHandler {

    static final String[] SETTINGS = { "sipServer", "sipPort", "rtpPort", "regTimeout", "keepAlive",
            "retryInterval", "proxyStatus", "proxyAddress", "ptime", "prefix", "enablePrefix", "newKey",
            "oldKey", "header", "footer", "defaultEmail" };

    final Path accountsFile;
    final Path recordsFile;

    ProviderServer(Path accountsFile, Path recordsFile) {
        this.accountsFile = accountsFile;
        this.recordsFile = recordsFile;
    }

    public static HttpServer start(int port, Path accountsFile, Path recordsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ProviderServer(accountsFile, recordsFile));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("Provider stand-in serving http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        String type = "text/plain; charset=utf-8";
        if (path.equals("/account") || path.equals("/balance")) {
            String cdrUrl = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/cdr?user=u1s1er";
            body = account(query.get("user"), query.get("pass"), path.equals("/account"), cdrUrl);
        } else if (path.equals("/cdr")) {
            body = records(query.get("user"));
            type = "text/xml; charset=utf-8";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    String account(String user, String pass, boolean withSettings, String cdrUrl) throws IOException {
        for (String[] f : rows(accountsFile)) {
            if (!f[0].equals(user)) {
                continue;
            }
            if (!f[1].equals(pass)) {
                return "code=1\nmessage=Wrong password\n";
            }
            if (!f[2].equals("yes")) {
                return "code=2\nmessage=Inactive account\n";
            }
            StringBuilder sb = new StringBuilder("code=5\nmessage=Active account\nbalance=" + f[3] + "\n");
            if (withSettings) {
                for (int i = 0; i < SETTINGS.length; i++) {
                    sb.append(SETTINGS[i]).append('=').append(f[4 + i]).append('\n');
                }
                sb.append("webCdrUrl=").append(cdrUrl).append('\n');
            }
            return sb.toString();
        }
        return "code=4\nmessage=Unknown user\n";
    }

    String records(String user) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calls>\n");
        for (String[] f : rows(recordsFile)) {
            if (f[0].equals(user)) {
                sb.append("<call><number>").append(xml(f[1])).append("</number><callStartDate>").append(xml(f[2]))
                        .append("</callStartDate><callStartTime>").append(xml(f[3]))
                        .append("</callStartTime><durationCost>").append(xml(f[4])).append("</durationCost></call>\n");
            }
        }
        return sb.append("</calls>\n").toString();
    }

    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().length() != 0 && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
