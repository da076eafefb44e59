/*
 * Gathers the events sent in debug builds for the console. addEvent finds the event's entry by
 * name or creates it, raises its count, then finds or creates each parameter's entry and
 * overwrites its value. Both lookups are linear scans over lists, so entries stay in first-seen
 * order.
 */
package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The events sent in debug builds, for the console: each event name once, with how often it was
 * sent and every parameter it carried, with its latest value.
 */
public class CollectEventInfo {
    public String version;
    public List<EventInfo> eventInfoList = new ArrayList<>();

    public static class EventInfo {
        public String name;
        public int count;
        public List<ParameterInfo> parameterInfoList = new ArrayList<>();
    }

    public static class ParameterInfo {
        public String name;
        public String value;
    }

    /**
     * Synchronized, so two threads sending the same event can't create two entries or lose a
     * count; the lock covers only this method. map must not be null; an empty map only raises the
     * count.
     */
    public synchronized void addEvent(String eventName, Map<String, Object> map) {
        EventInfo eventInfo = null;
        for (EventInfo info : eventInfoList) {
            if (info.name.equals(eventName)) {
                eventInfo = info;
                break;
            }
        }
        if (eventInfo == null) {
            eventInfo = new EventInfo();
            eventInfo.name = eventName;
            eventInfoList.add(eventInfo);
        }
        // Example: "level" sent with {a=1}, then with {a=2, b=3}, leaves count 2 with a="2" and
        // b="3"; a parameter missing from a later send keeps its older value.
        eventInfo.count++;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            ParameterInfo parameterInfo = null;
            for (ParameterInfo info : eventInfo.parameterInfoList) {
                if (info.name.equals(entry.getKey())) {
                    parameterInfo = info;
                    break;
                }
            }
            if (parameterInfo == null) {
                parameterInfo = new ParameterInfo();
                parameterInfo.name = entry.getKey();
                eventInfo.parameterInfoList.add(parameterInfo);
            }
            // String.valueOf turns a null value into "null" instead of failing.
            parameterInfo.value = String.valueOf(entry.getValue());
        }
    }
}
