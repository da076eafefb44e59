/*
 * Talks to the feedback server whose base URL comes from IxtafenServiceConfig.getServerUrl.
 * reasons sends a GET and turns the reply's "reasons" array into FeedbackReason objects. submit
 * puts the content fields and Base64 images into one JSON object and POSTs it. A reply only counts
 * as accepted when its "code" is 0. Both calls go through request, which signs POST bodies with
 * the client's secret, needs HTTP 200 and returns the reply as text.
 */
package com.ixtafen.feedback.internal;

import android.util.Base64;

import com.ixtafen.service.core.FileUtil;
import com.ixtafen.service.core.IxtafenServiceConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The feedback server's two calls: the reasons of an app, and sending a feedback, signed with the
 * app secret. The server is the ixtafen service's (IxtafenServiceConfig.getServerUrl).
 */
final class HttpUtils {

    /** Where the calls go and how they are signed. */
    static final class Client {
        final String appId;
        final String appSecret;

        Client(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }
    }

    private HttpUtils() {
    }

    static List<FeedbackReason> reasons(Client client, String appId) throws IOException {
        // The id is URL-encoded as UTF-8, so characters such as '&' or spaces can't break the
        // query. With a null body, request leaves the method at HttpURLConnection's default GET
        // and adds no sign header.
        final String body = request("/feedback/reasons?app_id=" + URLEncoder.encode(appId, "UTF-8"), null, client);
        try {
            // Reply text that isn't JSON, or has no "reasons" array, throws a JSONException. That
            // becomes an IOException carrying the whole body, so callers only handle IOException.
            final JSONArray array = new JSONObject(body).getJSONArray("reasons");
            final List<FeedbackReason> reasons = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                reasons.add(new FeedbackReason(array.getJSONObject(i)));
            }
            return reasons;
        } catch (JSONException e) {
            throw new IOException("bad reasons: " + body, e);
        }
    }

    static void submit(Client client, FeedbackContent content, boolean inApp) throws IOException {
        try {
            final JSONObject json = new JSONObject()
                    .put("app_id", content.appId)
                    .put("user_id", content.userId)
                    .put("package", content.packageName)
                    .put("version", content.versionName)
                    .put("device", content.device)
                    .put("type", content.getTypeId())
                    .put("in_app", inApp)
                    .put("contact", content.contact())
                    .put("description", content.description());
            final JSONArray images = new JSONArray();
            // Each image file is read whole into memory. It is encoded with NO_WRAP so the Base64
            // has no line breaks inside the JSON string. A file that can't be read throws from
            // readAllBytes and aborts the whole submit.
            for (FeedbackContent.ImageFile image : content.images()) {
                images.put(new JSONObject().put("name", image.name)
                        .put("data", Base64.encodeToString(Files.readAllBytes(image.file.toPath()), Base64.NO_WRAP)));
            }
            json.put("images", images);
            final String answer = request("/feedback/submit", json.toString(), client);
            // A reply without "code" counts as -1, so only an explicit 0 is success. A reply that
            // isn't JSON ends in the JSONException handler below.
            if (new JSONObject(answer).optInt("code", -1) != 0) {
                throw new IOException("refused: " + answer);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String request(String path, String body, Client client) throws IOException {
        final String server = IxtafenServiceConfig.getServerUrl();
        // A null or empty server URL fails here, before any connection is opened.
        if (server == null || server.isEmpty()) {
            throw new IOException("no ixtafen service url");
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        // Each limit is 10 seconds: one for connecting, one for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                // The sign is the md5 of the body text followed by the app secret, taken over
                // UTF-8 bytes. It is computed from the same string whose bytes are written below.
                connection.setRequestProperty("sign", Helper.md5((body + client.appSecret).getBytes(StandardCharsets.UTF_8)));
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // Any status other than 200 is an error, including other 2xx codes such as 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return FileUtil.Reader.readToText(in);
            }
        } finally {
            // Runs both on success and after every exception above, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
