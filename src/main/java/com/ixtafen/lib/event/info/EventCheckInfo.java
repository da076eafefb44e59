package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;

/**
 * An event of the app's tracking plan and the parameters it must carry; isPass once it was sent
 * with all of them.
 */
public class EventCheckInfo {
    public String eventName;
    public List<String> parameters = new ArrayList<>();
    public boolean isPass;

    @Override
    public String toString() {
        return eventName + parameters + (isPass ? " passed" : " not passed");
    }
}
