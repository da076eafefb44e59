package com.ixtafen.lib.config.abtest.config;

/**
 * A further condition a user must meet to join a test.
 */
public interface ABCtrl {
    boolean check();
}
