/*
 * Talks HTTP to the account server. login and register post the form fields and keep the returned
 * body as the session id. uploadBackup, downloadBackup and logoff then send that id in a Session
 * header. There is one instance per process, built on the application context, and session is its
 * only shared state. Backup calls need a successful login or register first, or they go out with
 * no Session header. Every call except logoff blocks on the network.
 */
package com.jallaren.antivirus.net.sync;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.jallaren.antivirus.common.CommonUtils;
import com.mymobileprotection15.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Client of the account server. Its address is the "server" preference of "contact", by default
 * the vendor's address in R.string.sync_server_url. It keeps the session that a login or a
 * registration answers, and backs up to and restores from that session's account.
 */
public class SyncManager {
    /**
     * Results of login and register; these are this class's own codes, not HTTP statuses.
     */
    public static final int OK = 0;
    public static final int WRONG_PASSWORD = 1;
    public static final int UNKNOWN_ACCOUNT = 2;
    public static final int ACCOUNT_EXISTS = 3;
    public static final int NO_CONNECTION = 4;

    private static SyncManager instance;

    private final Context context;

    /**
     * volatile because login, backup and logoff calls may run on different threads.
     */
    private volatile String session;

    private SyncManager(Context context) {
        this.context = context;
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds a screen alive.
            instance = new SyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Logs in with the Username, Password and UID params; returns OK or why it failed.
     */
    public int login(ContentValues params) {
        return openSession("login", params);
    }

    /**
     * Creates the account and logs in to it; returns OK or why it failed.
     */
    public int register(ContentValues params) {
        return openSession("register", params);
    }

    public void logoff() {
        // The session is cleared before the request is sent, so a backup call made right after
        // already runs without it. The logoff POST runs on a new thread with an empty body, and
        // any failure is ignored.
        final String old = session;
        session = null;
        if (old != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        request("POST", "logoff", old, new byte[0]);
                    } catch (IOException e) {
                        // the session is dropped here all the same
                    }
                }
            }).start();
        }
    }

    /**
     * Stores the vCard text as the logged-in account's backup.
     */
    public void uploadBackup(String vcards) throws IOException {
        // A non-200 answer throws IOException with the server's body text as its message.
        expect(request("POST", "backup", session, vcards.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The logged-in account's last backup.
     */
    public String downloadBackup() throws IOException {
        return expect(request("GET", "backup", session, null));
    }

    private int openSession(String path, ContentValues params) {
        Uri.Builder form = new Uri.Builder();
        // Each value is sent as text through String.valueOf, so a null value becomes "null".
        // Username and Password end up as a form body such as Username=a&Password=b, in whatever
        // order valueSet gives.
        for (Map.Entry<String, Object> param : params.valueSet()) {
            form.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        try {
            String[] answer = request("POST", path, null,
                    form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
            // 200 keeps the body as the session. 403 means a wrong password and 409 an existing
            // account. Every other status, such as 404 or 500, is reported as an unknown account.
            switch (Integer.parseInt(answer[0])) {
            case HttpURLConnection.HTTP_OK:
                session = answer[1];
                return OK;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return WRONG_PASSWORD;
            case HttpURLConnection.HTTP_CONFLICT:
                return ACCOUNT_EXISTS;
            default:
                return UNKNOWN_ACCOUNT;
            }
        } catch (IOException e) {
            // Timeouts, unknown hosts and refused connections all end here as NO_CONNECTION.
            return NO_CONNECTION;
        }
    }

    private static String expect(String[] answer) throws IOException {
        // The status was turned into text by String.valueOf, so the comparison is with the exact
        // text "200".
        if (!answer[0].equals("200")) {
            throw new IOException(answer[1]);
        }
        return answer[1];
    }

    /**
     * Sends one request; answers the status code and the body as text.
     */
    private String[] request(String method, String path, String sessionId, byte[] body)
            throws IOException {
        // The server address is read on every request, so a changed preference takes effect on the
        // next call.
        String base = CommonUtils.getStringPref(context, "contact", "server",
                context.getString(R.string.sync_server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + path)
                .openConnection();
        try {
            connection.setRequestMethod(method);
            // Waits up to 10 s to connect and 30 s for each read; a timeout throws an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (sessionId != null) {
                connection.setRequestProperty("Session", sessionId);
            }
            // A null body, as in downloadBackup, sends nothing. logoff's empty array still opens a
            // request body, just an empty one.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above carry their text on the error stream. That stream can be
            // null, and then the body is empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0;) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return new String[] { String.valueOf(code), text.toString("UTF-8") };
        } finally {
            // disconnect runs even when sending or reading fails.
            connection.disconnect();
        }
    }
}
