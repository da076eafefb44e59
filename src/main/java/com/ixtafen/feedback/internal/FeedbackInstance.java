package com.ixtafen.feedback.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What outlives one feedback dialog in the process: the reasons the server listed, the draft not
 * sent yet, the app secret and the controller of the dialog on screen.
 */
public final class FeedbackInstance {
    private static final FeedbackInstance INST = new FeedbackInstance();

    private final List<FeedbackReason> reasons = new ArrayList<>();
    @Nullable
    private FeedbackContent content;
    @Nullable
    private DialogControllerForMain controller;
    private String appSecret = "";

    public static FeedbackInstance getInst() {
        return INST;
    }

    private FeedbackInstance() {
    }

    public List<FeedbackReason> getReasons() {
        return reasons;
    }

    @Nullable
    public FeedbackContent currentContent() {
        return content;
    }

    void setCurrentContent(@Nullable FeedbackContent content) {
        this.content = content;
    }

    /** Drops the draft and the snapshot files it held. */
    public void cleanContent() {
        final FeedbackContent content = this.content;
        this.content = null;
        if (content == null) return;
        for (FeedbackContent.ImageFile image : content.images()) {
            if (image.file != null) image.file.delete();
        }
    }

    /** Deletes snapshot files that no draft holds any more. */
    void cleanUp(Context context) {
        final File[] files = Helper.feedbackSnapshotDir(context).listFiles();
        if (files == null) return;
        outer:
        for (File file : files) {
            if (content != null) {
                for (FeedbackContent.ImageFile image : content.images()) {
                    if (file.getName().equals(image.name)) continue outer;
                }
            }
            file.delete();
        }
    }

    void setCurrentController(@Nullable DialogControllerForMain controller) {
        this.controller = controller;
    }

    @Nullable
    DialogControllerForMain getCurrentController() {
        return controller;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret == null ? "" : appSecret;
    }

    String getAppSecret() {
        return appSecret;
    }
}
