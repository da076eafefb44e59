package com.ixtafen.lib.console.info;

/** State of one item of a check list: its name, tag and a state code. */
public class CheckStatus {
    private String name;
    private String tag;
    private int state;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    @Override
    public String toString() { return name + "(" + tag + "): " + state; }
}
