package com.ixtafen.feedback.internal;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the user is about to send: the reason, the description, a way to reach them and the
 * snapshot images, with the facts of the app and the device.
 */
public final class FeedbackContent {

    /** A snapshot picked by the user, kept as a file under its name. */
    public static final class ImageFile {
        public final String name;
        public final File file;

        public ImageFile(String name, File file) {
            this.name = name;
            this.file = file;
        }
    }

    final String appId;
    final String versionName;
    final String userId;
    final String packageName;
    final String device = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    @Nullable
    private String typeId;
    private String contact = "";
    private String description = "";
    private final List<ImageFile> images = new ArrayList<>();

    public FeedbackContent(Context context, String appId, @Nullable String versionName, String userId, @Nullable String typeId) {
        this.appId = appId;
        this.versionName = versionName == null ? "" : versionName;
        this.userId = userId;
        this.packageName = context.getPackageName();
        this.typeId = typeId;
    }

    @Nullable
    public String getTypeId() {
        return typeId;
    }

    void setTypeId(@Nullable String typeId) {
        this.typeId = typeId;
    }

    public List<ImageFile> images() {
        return images;
    }

    public void contact(String contact) {
        this.contact = contact;
    }

    public void description(String description) {
        this.description = description;
    }

    String contact() {
        return contact;
    }

    String description() {
        return description;
    }

    /** Nothing typed or picked yet: there is no draft to offer back. */
    boolean isEmpty() {
        return description.isEmpty() && contact.isEmpty() && images.isEmpty();
    }
}
