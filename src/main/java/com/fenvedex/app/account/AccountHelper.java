/*
 * Talks to the provider's account server over HTTP GET and keeps each answer in static fields that
 * other code reads after a call returns. register and checkAccount go through fetchAccount, which
 * sends the credentials through request, parses the key=value reply and copies each known key into
 * its field. fetchBalance asks the balance path and also saves the value in AppPreferences. All
 * state is static and shared, so each request replaces what the previous one left.
 */
package com.fenvedex.app.account;

import android.content.Context;

import com.fenvedex.app.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Client of the provider's account server. GET url/account?user=..&pass=.. and GET
 * url/balance?user=..&pass=.. answer key=value lines; "code" is the result (5 good active
 * account, 2 inactive, 1 wrong password, 4 unknown user), the other keys are named as the fields
 * below. Any IO failure gives code 3.
 */
public class AccountHelper {

    /**
     * Filled by fetchAccount from the reply key of the same name ("message" for statusMessage); a
     * missing key leaves "", and a failed request keeps the previous values.
     */
    public static String statusMessage = "";
    public static String lastResponse = "";
    public static String sipServer = "";
    public static String sipPort = "";
    public static String rtpPort = "";
    public static String regTimeout = "";
    public static String keepAlive = "";
    public static String retryInterval = "";
    public static String proxyStatus = "";
    public static String proxyAddress = "";
    public static String ptime = "";
    public static String prefix = "";
    public static String enablePrefix = "";
    public static String newKey = "";
    public static String oldKey = "";
    public static String header = "";
    public static String footer = "";
    public static String balance = "";
    public static String webCdrUrl = "";
    public static String defaultEmail = "";

    /**
     * Both this and checkAccount return fetchAccount's code for the given url, username and
     * password.
     */
    public static int register(String url, String userId, String username, String password) {
        return fetchAccount(url, username, password);
    }

    public static int checkAccount(String url, String displayName, String username, String password) {
        return fetchAccount(url, username, password);
    }

    /**
     * The balance argument is the value kept when the request fails or the code is not 5. Any
     * exception, including a reply with no numeric code, is dropped and leaves that value. Only
     * code 5 takes the server's balance and stores it in AppPreferences under "balance".
     */
    public static void fetchBalance(String balance, String url, String username, String password, String domain, Context c) {
        AccountHelper.balance = balance;
        try {
            Map<String, String> reply = request(url + "/balance", username, password);
            if (Integer.parseInt(reply.get("code")) == 5) {
                AccountHelper.balance = reply.get("balance");
                new AppPreferences(c).putString("balance", AccountHelper.balance);
            }
        } catch (Exception e) {
        }
    }

    private static int fetchAccount(String url, String username, String password) {
        Map<String, String> reply;
        try {
            reply = request(url + "/account", username, password);
        } catch (IOException e) {
            return 3;
        }
        // The fields are copied before the code is read, so they hold this reply even when the
        // code is not 5.
        statusMessage = value(reply, "message");
        sipServer = value(reply, "sipServer");
        sipPort = value(reply, "sipPort");
        rtpPort = value(reply, "rtpPort");
        regTimeout = value(reply, "regTimeout");
        keepAlive = value(reply, "keepAlive");
        retryInterval = value(reply, "retryInterval");
        proxyStatus = value(reply, "proxyStatus");
        proxyAddress = value(reply, "proxyAddress");
        ptime = value(reply, "ptime");
        prefix = value(reply, "prefix");
        enablePrefix = value(reply, "enablePrefix");
        newKey = value(reply, "newKey");
        oldKey = value(reply, "oldKey");
        header = value(reply, "header");
        footer = value(reply, "footer");
        balance = value(reply, "balance");
        webCdrUrl = value(reply, "webCdrUrl");
        defaultEmail = value(reply, "defaultEmail");
        // The code must be numeric: parseInt of null or of other text throws NumberFormatException
        // to the caller.
        return Integer.parseInt(reply.get("code"));
    }

    private static String value(Map<String, String> reply, String key) {
        String v = reply.get(key);
        // Missing keys read as "", so after a successful request no string field is null.
        return v == null ? "" : v;
    }

    /** Sends the credentials to address, keeps the reply in lastResponse and returns its key=value pairs. */
    private static Map<String, String> request(String address, String username, String password) throws IOException {
        HttpClient httpclient = new DefaultHttpClient();
        // Both credentials are URL-encoded as UTF-8, so a '&' or '=' in a password can't split the
        // query.
        HttpGet httpget = new HttpGet(address + "?user=" + URLEncoder.encode(username, "UTF-8")
                + "&pass=" + URLEncoder.encode(password, "UTF-8"));
        HttpResponse httpresponse = httpclient.execute(httpget);
        StatusLine statusline = httpresponse.getStatusLine();
        // Any status but 200 closes the body stream and fails with the reason phrase, and
        // lastResponse keeps the previous reply.
        if (statusline.getStatusCode() != 200) {
            httpresponse.getEntity().getContent().close();
            throw new IOException(statusline.getReasonPhrase());
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        httpresponse.getEntity().writeTo(byteArrayOutputStream);
        byteArrayOutputStream.close();
        lastResponse = byteArrayOutputStream.toString("UTF-8");
        Map<String, String> reply = new HashMap<String, String>();
        // Each line splits at its first '=': "header=a=b" gives header -> "a=b". Lines without
        // '=', or starting with it, are skipped. A later duplicate key wins, and trim drops a
        // trailing \r from the value while the key is kept as is.
        for (String line : lastResponse.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                reply.put(line.substring(0, eq), line.substring(eq + 1).trim());
            }
        }
        return reply;
    }
}
