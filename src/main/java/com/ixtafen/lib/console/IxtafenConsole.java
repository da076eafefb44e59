/*
 * Static entry point for the developer console: each register call either wraps its arguments in
 * an info object or passes them straight to ConsoleManager, and the getAll methods read those
 * registrations back from the same manager. init runs SdkVersionManager setup once per process,
 * while startConsoleActivity opens the console screen through an implicit intent whose
 * custom-scheme data URI carries the caller's token.
 */
package com.ixtafen.lib.console;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenConsole {

    private static final AtomicBoolean isInit = new AtomicBoolean(false);

    public static void init(Context context) {
        // getAndSet flips the flag and returns the old value atomically, so only the first caller,
        // even among concurrent ones, sees false and runs SdkVersionManager.init.
        if(!isInit.getAndSet(true)){
            SdkVersionManager.init(context);
        }
    }

    // 注册插件
    public static void registerPlugin(String name, int iconId, Class<?> clazz) {
        PluginInfo info = new PluginInfo();
        info.name = name;
        info.iconId = iconId;
        info.activityClass = clazz;
        // Plugins are keyed by the activity class's simple name, not by the display name passed
        // in.
        ConsoleManager.addPlugin(clazz.getSimpleName(), info);
    }

    public static void registerCheckList(CheckImp info) {
        ConsoleManager.addCheck(info);
    }

    // 注册开关
    public static void registerSwitch(String name, SwitchCallback callback) {
        SwitchInfo info = new SwitchInfo();
        info.name = name;
        info.callback = callback;
        ConsoleManager.addSwitch(info);
    }

    //注册接入方自定义功能
    public static void registerService(String type, ServiceImp service) {
        // Only the five listed system types and custom are accepted; any other type string, such
        // as a typo, is dropped without error.
        switch (type){
            case "config":
            case "analysis":
            case "billing":
            case "ad":
            case "event":
                // System services are stored under their type string, whereas custom services are
                // added without a key.
                ConsoleManager.addSystemService(type, service);
                break;
            case "custom":
                ConsoleManager.addCustomService(service);
                break;
        }
    }

    //Launcher 启动时回调函数
    public static void registerLauncherCallback(LauncherCallback callback){
        ConsoleManager.addLauncherCallback(callback);
    }

    //启动控制台
    public static void startConsoleActivity(Context context, String token) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("ew://sdk.ixtafen.app/main?token=" + token));
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeStartActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeStartActivity(Context context, Intent intent) {
        // Writes a debug log entry before delegating; a null intent is ignored rather than
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // 检查参数是否有效
        if (intent == null) {
            return;
        }

        // 安全启动 Activity
        context.startActivity(intent);
    }

    public static Map<String, ServiceImp> getAllSystemService(){
        return ConsoleManager.getAllSystemService();
    }

    public static List<ServiceImp> getAllCustomService(){
        return ConsoleManager.getAllCustomService();
    }

    public static List<LauncherCallback> getAllLauncherCallback(){
        return ConsoleManager.getAllLauncherCallback();
    }

    public static List<SwitchInfo> getAllSwitch(){
        return ConsoleManager.getAllSwitch();
    }

    public static List<CheckImp> getAllCheckList(){
        return ConsoleManager.getAllCheckList();
    }

    public static Map<String, PluginInfo> getAllPlugin(){
        return ConsoleManager.getAllPlugin();
    }
}
