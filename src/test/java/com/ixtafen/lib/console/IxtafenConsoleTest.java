/*
 * Checks the console registry: services, plugins, switches, check lists and launcher callbacks
 * registered through IxtafenConsole come back from its getters, and init of the config and event
 * modules adds their own entries. Assertions look entries up by key, by membership or as the last
 * switch added, not by exact size. It also checks that console init records SDK versions in debug
 * mode and that the console launch intent carries the token.
 */
package com.ixtafen.lib.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.event.IxtafenEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxtafenConsoleTest {
    @Test
    public void registrationsAreReadBackAndUnknownServiceTypesDropped() {
        // Three distinct lambdas, so assertSame and contains can tell which registration landed
        // where.
        ServiceImp config = ServiceStatus::new;
        ServiceImp custom = ServiceStatus::new;
        ServiceImp typo = ServiceStatus::new;
        IxtafenConsole.registerService("config", config);
        IxtafenConsole.registerService("custom", custom);
        // confg is not a recognised service type, so this registration must end up in neither the
        // system map nor the custom list.
        IxtafenConsole.registerService("confg", typo);
        IxtafenConsole.registerPlugin("ABTest", 7, Activity.class);
        boolean[] value = {false};
        IxtafenConsole.registerSwitch("log", new SwitchCallback() {
            @Override public void onChange(boolean v) { value[0] = v; }
            @Override public boolean onGet() { return value[0]; }
        });
        IxtafenConsole.registerCheckList(Collections::emptyList);
        IxtafenConsole.registerLauncherCallback(activity -> { });

        assertSame(config, IxtafenConsole.getAllSystemService().get("config"));
        assertTrue(IxtafenConsole.getAllCustomService().contains(custom));
        assertFalse(IxtafenConsole.getAllSystemService().containsValue(typo));
        assertFalse(IxtafenConsole.getAllCustomService().contains(typo));
        // Plugins are keyed by the simple name of the registered class, so Activity.class is found
        // under Activity with icon 7.
        assertEquals(7, IxtafenConsole.getAllPlugin().get("Activity").iconId);
        // The switch registered above is the last entry; setting it through the stored callback
        // must show up in onGet through the shared flag.
        SwitchCallback sw = IxtafenConsole.getAllSwitch().get(IxtafenConsole.getAllSwitch().size() - 1).callback;
        sw.onChange(true);
        assertTrue(sw.onGet());
        assertFalse(IxtafenConsole.getAllCheckList().isEmpty());
        assertFalse(IxtafenConsole.getAllLauncherCallback().isEmpty());
    }

    @Test
    public void configAndEventRegisterTheirPartsAtInit() {
        Application app = RuntimeEnvironment.getApplication();
        IxtafenCore.setDebug(true);
        // Debug mode is set before init; each module's init is expected to add its services,
        // switches, check list and launcher entry.
        IxtafenConfig.init(app, true);
        IxtafenEvent.init(app);
        assertTrue(IxtafenConsole.getAllSystemService().keySet().containsAll(List.of("config", "event", "analysis")));
        assertEquals("分析服务", IxtafenConsole.getAllSystemService().get("analysis").onGetStatus().getName());
        List<String> switches = new ArrayList<>();
        for (SwitchInfo info : IxtafenConsole.getAllSwitch()) switches.add(info.name);
        assertTrue(switches.toString(), switches.containsAll(List.of("在线配置日志", "埋点日志")));
        assertFalse(IxtafenConsole.getAllCheckList().isEmpty());
        assertFalse(IxtafenConsole.getAllLauncherCallback().isEmpty());
    }

    @Test
    public void initRecordsTheVersionListInDebugMode() throws InterruptedException {
        IxtafenCore.setDebug(true);
        IxtafenConsole.init(RuntimeEnvironment.getApplication());
        // Versions are recorded off the test thread, so the first recorded Adjust version is
        // polled for up to about ten seconds.
        for (int i = 0; i < 100 && SdkVersionManager.getSdkVersionFirst(SdkVersionManager.SDK_Adjust) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("stand-in", SdkVersionManager.getSdkVersionNow(SdkVersionManager.SDK_Adjust));
        assertEquals("stand-in", SdkVersionManager.getSdkVersionFirst(SdkVersionManager.SDK_Adjust));
        // The core SDK has a map entry but no current version.
        assertTrue(SdkVersionManager.sdkVersionMap.containsKey(SdkVersionManager.SDK_IxtafenCore));
        assertNull(SdkVersionManager.getSdkVersionNow(SdkVersionManager.SDK_IxtafenCore));
    }

    @Test
    public void consoleIntentCarriesTheToken() {
        Application app = RuntimeEnvironment.getApplication();
        // The empty token is included so the URI must still end with token= and nothing after it.
        for (String token : new String[]{"abc", "x1", ""}) {
            IxtafenConsole.startConsoleActivity(app, token);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals("ew://sdk.ixtafen.app/main?token=" + token, intent.getDataString());
            // Starting an activity from an application context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
