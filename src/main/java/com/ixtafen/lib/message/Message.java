package com.ixtafen.lib.message;

/**
 * A message from one Ixtafen library to the listeners of its tag: what happened, and a value.
 */
public class Message {
    public final String tag;
    public final String what;
    public Object obj;

    public Message(String tag, String what) {
        this.tag = tag;
        this.what = what;
    }
}
