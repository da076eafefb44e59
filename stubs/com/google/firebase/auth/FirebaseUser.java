/*
 * Stand-in for Firebase Auth's user: a plain account of one provider, its uid made from the
 * provider and token it signed in with.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String providerId;
    private int tokenCount;

    FirebaseUser(String providerId, String token) {
        this.providerId = providerId;
        this.uid = UUID.nameUUIDFromBytes((providerId + ":" + token).getBytes()).toString().replace("-", "");
    }

    public String getUid() { return uid; }

    public String getDisplayName() { return providerId + " user"; }

    public Uri getPhotoUrl() { return null; }

    public List<UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo(providerId));
    }

    /** A new id token each time it is refreshed. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh) tokenCount++;
        return Task.completed(new GetTokenResult("id-token-" + uid + "-" + tokenCount));
    }
}
