package com.ixtafen.lib.console.info;

/** A plugin screen of the console. */
public class PluginInfo {
    public String name;
    public int iconId;
    public Class<?> activityClass;

    @Override
    public String toString() { return name + ":" + activityClass.getName(); }
}
