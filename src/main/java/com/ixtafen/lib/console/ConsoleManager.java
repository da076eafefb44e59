/*
 * Process-wide registry that holds console plugins, system and custom services, switches, checks
 * and launcher callbacks in static collections. The add methods register entries. The getters
 * return the live collections themselves, not copies, so callers see later additions and can
 * change the contents directly. Plugins and system services are keyed by string, while the other
 * four kinds are kept in lists in the order they were added.
 */
package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConsoleManager {

    private static final Map<String, PluginInfo> pluginMap = new HashMap<>();
    private static final Map<String, ServiceImp> systemService = new HashMap<>();
    private static final List<ServiceImp> customService = new ArrayList<>();
    private static final List<SwitchInfo> switchList = new ArrayList<>();
    private static final List<CheckImp> checkList = new ArrayList<>();
    private static final List<LauncherCallback> launcherCallbackList = new ArrayList<>();

    public static void addPlugin(String uniqueValue, PluginInfo pluginInfo) {
        // HashMap put replaces any plugin already stored under the same uniqueValue.
        pluginMap.put(uniqueValue, pluginInfo);
    }

    public static void addSystemService(String serviceName, ServiceImp serviceImp) {
        // A second service under the same serviceName replaces the first.
        systemService.put(serviceName, serviceImp);
    }

    public static void addCustomService(ServiceImp serviceImp) {
        // Lists keep insertion order and accept the same service twice.
        customService.add(serviceImp);
    }

    public static void addSwitch(SwitchInfo switchInfo) {
        switchList.add(switchInfo);
    }

    public static void addCheck(CheckImp checkInfo) { checkList.add(checkInfo); }

    public static void addLauncherCallback(LauncherCallback launcherCallback) { launcherCallbackList.add(launcherCallback); }

    /**
     * HashMap iteration order is unspecified, so callers cannot rely on plugins coming back in
     * registration order.
     */
    public static Map<String, PluginInfo> getAllPlugin() {
        return pluginMap;
    }

    public static Map<String, ServiceImp> getAllSystemService() {
        return systemService;
    }

    public static List<ServiceImp> getAllCustomService() {
        return customService;
    }

    public static List<SwitchInfo> getAllSwitch() {
        return switchList;
    }

    public static List<CheckImp> getAllCheckList() { return checkList; }

    public static List<LauncherCallback> getAllLauncherCallback() { return launcherCallbackList; }
}
