/*
 * Stateless helpers for the dialogs and pages. They cover screen-class checks and dp conversion,
 * window sizing, the locale list used for title lookup, page inflation and the fade between pages.
 * They also provide MD5 hex names and the snapshot files kept under the app's cache directory.
 */
package com.ixtafen.feedback.internal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.sdkx.SdkxKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small tools of the feedback module: sizes, locales, pages, snapshot files and hashes.
 */
public final class Helper {
    private Helper() {
    }

    public static boolean isSW600dp(Context context) {
        // The threshold is inclusive, so a smallest width of exactly 600dp counts as sw600dp.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A feedback dialog's window: a fixed width for phones or sw600dp screens, the given height. */
    public static void layoutWindow(Dialog dialog, int height) {
        final Window window = dialog.getWindow();
        if (window == null) return;
        // The width is 320dp, or 380dp on sw600dp screens; at a density of 3.0, 320dp becomes
        // 960px. Clearing the background drawable removes the window's default background.
        window.setLayout(dip2px(dialog.getContext(), isSW600dp(dialog.getContext()) ? 380 : 320), height);
        window.setBackgroundDrawable(null);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 15dp at 2.625 gives 39.375, then 39.875, then 39.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Picking a file leaves the app; coming back from it shows no splash ad. */
    public static void skipOnceSplash() {
        try {
            SdkxKt.getAds().skipSplashAdOnce();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The user's languages, each as its tag and then its bare language, in order. */
    static List<String> getLocales(Context context) {
        final LocaleList list = context.getResources().getConfiguration().getLocales();
        // For en-US then fr-FR this gives en-US, en, fr-FR, fr. For en-US then en-GB it gives
        // en-US, en, en-GB, because the repeated "en" is skipped.
        final List<String> locales = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final Locale locale = list.get(i);
            if (!locales.contains(locale.toLanguageTag())) locales.add(locale.toLanguageTag());
            if (!locales.contains(locale.getLanguage())) locales.add(locale.getLanguage());
        }
        return locales;
    }

    /** The start page keeps its own height; the other pages fill the page area's width. */
    static Page<?> inflatePage(LayoutInflater inflater, FrameLayout parent, int layoutId, boolean onlyInner) {
        final View view = inflater.inflate(layoutId, parent, false);
        // With onlyInner true, the layout params from the inflated XML are kept as they are.
        if (!onlyInner) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Each page is chosen by its layout id; any other id throws.
        if (layoutId == FeedbackStartPage.layoutId()) return new FeedbackStartPage((LinearLayout) view);
        if (layoutId == FeedbackMainPage.layoutId()) return new FeedbackMainPage((LinearLayout) view);
        if (layoutId == FeedbackFinishPage.layoutId()) return new FeedbackFinishPage((LinearLayout) view);
        throw new IllegalArgumentException("not a feedback page: " + layoutId);
    }

    /** Puts the new page in place of the old one and fades it in. */
    static void switchAnim(@Nullable Page<?> oldPage, Page<?> newPage, FrameLayout pageLayout) {
        if (oldPage != null) pageLayout.removeView(oldPage.view);
        // Alpha is set to 0 before the view is added, so the new page appears only through the 200
        // ms fade.
        newPage.view.setAlpha(0f);
        pageLayout.addView(newPage.view);
        newPage.view.animate().alpha(1f).setDuration(200).start();
    }

    static String md5(byte[] bytes) {
        try {
            final StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Each digest byte becomes two lowercase hex digits, so -1 prints as "ff" and the
                // 16 MD5 bytes give 32 characters. Locale.ROOT keeps the digits independent of the
                // user's locale.
                builder.append(String.format(Locale.ROOT, "%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is treated as unreachable and rethrown as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    static File feedbackSnapshotDir(Context context) {
        // Snapshots live in the app cache directory, under one folder, and cleanUp lists that
        // folder.
        return new File(context.getCacheDir(), "ixtafen_feedback");
    }

    static File feedbackSnapshotImageFile(Context context, String name, boolean create) {
        final File file = new File(feedbackSnapshotDir(context), name);
        if (create) {
            // The directory is made only when create is true; the parent is never null because the
            // file was built from a parent directory.
            file.getParentFile().mkdirs();
        }
        return file;
    }

    @Nullable
    static Bitmap loadFeedbackSnapshotImage(Context context, String name) throws IOException {
        final File file = feedbackSnapshotImageFile(context, name, false);
        // A missing file gives null, while a file that does not decode throws, so callers can tell
        // the two cases apart.
        if (!file.isFile()) return null;
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) throw new IOException("not an image: " + file);
        return bitmap;
    }

    @Nullable
    static Bitmap copyBitmapToCache(Context context, Uri uri, File file) throws IOException {
        // The stream is closed before decoding. A null stream from the resolver returns null
        // without touching the file, and REPLACE_EXISTING lets a re-pick overwrite a file of the
        // same name.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
