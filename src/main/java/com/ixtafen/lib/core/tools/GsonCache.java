package com.ixtafen.lib.core.tools;

import com.google.gson.Gson;

/**
 * One Gson for the Ixtafen libraries.
 */
public final class GsonCache {
    private static final Gson GSON = new Gson();

    private GsonCache() {
    }

    public static Gson get() {
        return GSON;
    }
}
