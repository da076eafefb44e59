package com.ixtafen.lib.console.imp;

/** A console switch: its current value and what a change does. */
public interface SwitchCallback {
    void onChange(boolean value);

    boolean onGet();
}
