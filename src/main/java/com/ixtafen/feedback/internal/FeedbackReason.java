package com.ixtafen.feedback.internal;

import org.json.JSONObject;

import java.util.List;

/**
 * A reason the user picks on the start page, as the server lists it: its titles by language,
 * whether it asks for the user's own words first, and whether it is about an in-app purchase.
 */
public final class FeedbackReason {
    private final String id;
    private final JSONObject titles;
    private final boolean customInputMode;
    private final boolean inApp;

    FeedbackReason(JSONObject json) {
        id = json.optString("id");
        titles = json.optJSONObject("title") == null ? new JSONObject() : json.optJSONObject("title");
        customInputMode = json.optBoolean("custom_input");
        inApp = json.optBoolean("in_app");
    }

    public String getId() {
        return id;
    }

    public boolean isCustomInputMode() {
        return customInputMode;
    }

    boolean isInApp() {
        return inApp;
    }

    /** The title in the first of the locales that has one, else in English, else the id. */
    String getTitle(List<String> locales) {
        for (String locale : locales) {
            if (titles.has(locale)) {
                return titles.optString(locale);
            }
        }
        return titles.optString("en", id);
    }
}
