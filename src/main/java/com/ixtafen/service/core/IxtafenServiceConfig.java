/*
 * Loads a JSON map of parameters from an HTTP endpoint on a pool thread and answers lookups by key
 * through callbacks. init, or the first getParam after it, starts a single fetch. Lookups made
 * before that fetch ends wait in pending and are answered by the fetching thread once params is
 * set; later lookups are answered at once on the caller's thread. A successful answer is saved in
 * shared preferences, and that copy is used when the request or its parsing fails. params,
 * fetching and pending are read and changed under the class lock.
 */
package com.ixtafen.service.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.service.core.info.ValueInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters the ixtafen service holds for this app and channel (the ad card's and the update
 * popup's URLs, …). init fetches them once from the service (its URL is the system property
 * ixtafen.service.url) and keeps the last answer, which serves when the service can't be reached;
 * getParam answers once they are there, with null for a parameter the service doesn't have.
 */
public final class IxtafenServiceConfig {

    public interface Callback {
        void onCallback(ValueInfo info);
    }

    private static final String PREFS = "ixtafen_service_config";
    private static volatile boolean debug;
    private static volatile boolean test;
    /**
     * Application context kept from init. getParam starts a fetch only once it is set, and fetch
     * reads its preferences through it.
     */
    private static Context context;
    private static JSONObject params;
    /**
     * True from the moment a fetch is scheduled until fetch publishes its result, so concurrent
     * init and getParam calls schedule only one fetch.
     */
    private static boolean fetching;
    /**
     * Queued {key, callback} pairs for lookups made before params was loaded.
     */
    private static final List<Object[]> pending = new ArrayList<>();

    private IxtafenServiceConfig() {
    }

    public static void setDebug(boolean debug) {
        IxtafenServiceConfig.debug = debug;
    }

    static boolean isDebug() {
        return debug || IxtafenCore.isDebug();
    }

    /** Asks the service for its test parameters. */
    public static void setTest(boolean test) {
        IxtafenServiceConfig.test = test;
    }

    /** The service's base URL, or "" when none is set. */
    public static String getServerUrl() {
        return System.getProperty("ixtafen.service.url", "");
    }

    public static synchronized void init(Context context) {
        IxtafenCore.init(context);
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held by this static field.
        IxtafenServiceConfig.context = context.getApplicationContext();
        if (params != null || fetching) return;
        fetching = true;
        SdkThreadPool.run(IxtafenServiceConfig::fetch);
    }

    public static void getParam(String key, Callback callback) {
        final JSONObject loaded;
        synchronized (IxtafenServiceConfig.class) {
            if (params == null) {
                pending.add(new Object[]{key, callback});
                // Without a context, the lookup waits in pending until init schedules the fetch.
                if (!fetching && context != null) {
                    fetching = true;
                    SdkThreadPool.run(IxtafenServiceConfig::fetch);
                }
                return;
            }
            loaded = params;
        }
        // The callback runs outside the lock, on the caller's thread.
        callback.onCallback(valueOf(loaded, key));
    }

    /** Forgets the parameters and the downloaded files; the next getParam fetches again. */
    public static synchronized void cleanCache() {
        params = null;
        if (context == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        final File[] files = FileDownloader.cacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    private static ValueInfo valueOf(JSONObject params, String key) {
        final JSONObject value = params.optJSONObject(key);
        // A key that is absent or not a JSON object gives null. Missing fields become "" through
        // optString, so {"value":"u"} gives value "u" with isABTest false.
        return value == null ? null : new ValueInfo(value.optString("value"), value.optString("abtest"));
    }

    private static void fetch() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        JSONObject result;
        try {
            final String server = getServerUrl();
            if (server.isEmpty()) throw new IOException("no ixtafen.service.url");
            final String appId = IxtafenCore.getIxtafenAppId();
            final String channel = IxtafenCore.getChannel();
            final URL url = new URL(server + "/service/params?app_id=" + URLEncoder.encode(appId == null ? "" : appId, "UTF-8")
                    + "&channel=" + URLEncoder.encode(channel == null ? "" : channel, "UTF-8") + (test ? "&test=1" : ""));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                final String text = FileUtil.Reader.readToText(in);
                result = new JSONObject(text).getJSONObject("params");
                prefs.edit().putString("params", result.toString()).apply();
                LogUtil.i("IxtafenServiceConfig", "params " + result);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            LogUtil.i("IxtafenServiceConfig", "fetch failed: " + e);
            try {
                result = new JSONObject(prefs.getString("params", "{}"));
            } catch (JSONException bad) {
                result = new JSONObject();
            }
        }
        final List<Object[]> waiting;
        synchronized (IxtafenServiceConfig.class) {
            params = result;
            fetching = false;
            // Pending requests are copied and cleared under the lock, then answered after it is
            // released, on this pool thread.
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] request : waiting) {
            ((Callback) request[1]).onCallback(valueOf(result, (String) request[0]));
        }
    }
}
