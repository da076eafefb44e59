package com.ixtafen.unity.firebase.core;

public final class R {
    private R() {}
}
