/*
 * Caches downloads in the app's cache folder, one file per URL, named by Md5Util's hash of the
 * URL. download captures the current cache factory. On an SdkThreadPool task it reuses the cached
 * file unless the file is missing or the factory marks it stale; otherwise it fetches the URL. It
 * then reports the path with state 2 or -1 to the callback on that worker thread. fetch writes to
 * a .part file and renames it into place, so a half-written body never takes the cached name.
 */
package com.ixtafen.service.core;

import android.content.Context;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SdkThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a URL into the app's cache, once: a file already there is handed back unless the cache
 * factory finds it stale. The answer comes on a worker thread, state 2 for a file that is there,
 * -1 for a failed download.
 */
public class FileDownloader {

    /** Decides whether a cached file must be downloaded again. */
    public interface CacheFactory {
        /**
         * Asked only when the file exists; returning true forces a new fetch.
         */
        boolean onInvalid(String url, File file);
    }

    /** A cached file stays good. */
    public static class DefCacheFactory implements CacheFactory {
        @Override
        public boolean onInvalid(String url, File file) {
            // An existing file is always reused.
            return false;
        }
    }

    public interface OnDownloadCallback {
        void onDownload(FileInfo fileInfo, Result result);
    }

    public static class FileInfo {
        public final String url;
        public final String path;

        FileInfo(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }

    public static class Result {
        public static final int STATE_FAILED = -1;
        public static final int STATE_SUCCESS = 2;
        public final int state;

        Result(int state) {
            this.state = state;
        }
    }

    private CacheFactory cacheFactory = new DefCacheFactory();

    public void setCacheFactory(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    /** The folder downloads are cached in. */
    static File cacheDir(Context context) {
        return new File(context.getCacheDir(), "ixtafen_download");
    }

    /** The file a URL is cached in. */
    public static File cacheFile(Context context, String url) {
        return new File(cacheDir(context), Md5Util.toMd5(url));
    }

    public void download(String url, OnDownloadCallback callback) {
        // Captured before the task is queued, so a setCacheFactory call after this has no effect
        // on this download.
        final CacheFactory factory = cacheFactory;
        SdkThreadPool.run(() -> {
            final File file = cacheFile(IxtafenCore.getContext(), url);
            int state = Result.STATE_SUCCESS;
            // Example: with a file present and DefCacheFactory, fetch is skipped and state 2 is
            // reported at once; with the file missing, fetch runs and an IOException turns the
            // state into -1.
            if (!file.isFile() || factory.onInvalid(url, file)) {
                try {
                    fetch(url, file);
                    LogUtil.i("FileDownloader", "downloaded " + url);
                } catch (IOException e) {
                    LogUtil.i("FileDownloader", "failed " + url + ": " + e);
                    state = Result.STATE_FAILED;
                }
            }
            if (callback != null) {
                // The path is reported on failure too; with state -1 it may point to an older copy
                // or to no file.
                callback.onDownload(new FileInfo(url, file.getPath()), new Result(state));
            }
        });
    }

    private static void fetch(String url, File file) throws IOException {
        // The result is ignored; if the folder can't be made, the copy below fails with an
        // IOException.
        file.getParentFile().mkdirs();
        final File part = new File(file.getPath() + ".part");
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 30 s for each read; the body as a whole has no time limit.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            // Only 200 counts; any other code, e.g. 404, throws before the .part file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING overwrites a .part file left by an earlier failed attempt.
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            connection.disconnect();
        }
        // renameTo returns false instead of throwing, so the failure becomes an IOException and is
        // reported as state -1.
        if (!part.renameTo(file)) {
            throw new IOException("can't keep " + file);
        }
    }
}
