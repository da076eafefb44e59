package com.ixtafen.lib.event.info;

import java.util.Map;

/**
 * One item of the event check list (assets/ixtafen_event_check_list.json): the event and, for
 * each parameter, a list of values that must all be seen or a rule such as "#nonull#".
 */
public class CheckListConfig {
    public String title;
    public String eventName;
    public Map<String, Object> parameter;
}
