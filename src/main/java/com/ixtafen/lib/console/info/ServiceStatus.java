package com.ixtafen.lib.console.info;

/** State of a console service: its name, what it runs on, a state code and a tip. */
public class ServiceStatus {
    private String name;
    private String content;
    private int state;
    private String tip;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getTip() { return tip; }
    public void setTip(String tip) { this.tip = tip; }
}
