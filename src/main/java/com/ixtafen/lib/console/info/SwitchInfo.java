/*
 * A named console switch; toString reads its current value from the callback at print time.
 */
package com.ixtafen.lib.console.info;

import com.ixtafen.lib.console.imp.SwitchCallback;

/** A named console switch. */
public class SwitchInfo {
    public String name;
    public SwitchCallback callback;

    @Override
    public String toString() { return name + "=" + callback.onGet(); }
}
