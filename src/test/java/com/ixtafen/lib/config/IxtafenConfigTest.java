/*
 * Exercises the config facade through Start's call strings and the AB-test layer directly. The
 * first test seeds values into three remote-config providers, initialises, reads typed values,
 * then switches mode and reads again. The second test gives Firebase remote config a JSON AB-test
 * list, waits for IxtafenABTest to initialise, then checks plan drawing, the joined-test limit,
 * fixed and invalid tests and the saved history.
 */
package com.ixtafen.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.host.Start;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IxtafenConfigTest {
    /**
     * Each call string below is this prefix plus a static method of IxtafenConfig.
     */
    private static final String C = "com.ixtafen.lib.config.IxtafenConfig.";

    @Test
    public void valuesComeFromTheProvidersOfTheMode() {
        Start.launch();
        // The listener is set before init so that its onComplete call with true appears in the
        // captured output.
        String out = Start.output("com.ixtafen.lib.core.IxtafenCore.setDebug(true);"
                + " com.google.firebase.remoteconfig.FirebaseRemoteConfig.setValue(\"coins\", \"120\");"
                + " com.umeng.cconfig.UMRemoteConfig.setValue(\"hard_mode\", \"true\");"
                + " com.yifants.sdk.SDKAgent.setOnlineParam(\"speed\", \"1.5\");"
                + C + "setConfigListener(ready); " + C + "init(@app, true);"
                + C + "getInt(\"coins\", 5); " + C + "getBoolean(\"hard_mode\", false); "
                + C + "getFloat(\"speed\", 1); " + C + "getString(\"missing\", \"dflt\");"
                + C + "setMode(\"umeng\"); " + C + "getInt(\"coins\", 5); " + C + "setMode(\"foreach\")");
        assertTrue(out, out.contains("proxy ready.onComplete([true])"));
        // Output from the first setMode("umeng") on holds the read made after the switch;
        // everything before it holds the reads made before.
        String umeng = out.substring(out.indexOf("setMode(\"umeng\")"));
        String foreach = out.substring(0, out.indexOf("setMode(\"umeng\")"));
        assertTrue(out, foreach.contains("returned 120"));
        assertTrue(out, foreach.contains("returned true"));
        assertTrue(out, foreach.contains("returned 1.5"));
        assertTrue(out, foreach.contains("returned dflt"));
        // umeng mode doesn't fall back to Firebase's value
        assertTrue(out, umeng.contains("returned 5"));
        // The collected info keeps the value read for speed as the string 1.5.
        assertEquals("1.5", IxtafenConfig.getCollectConfigInfo().values.get("speed"));
    }

    @Test
    public void abTestsDrawPlansByWeightAndKeepToTheirLimit() throws Exception {
        IxtafenCore.setDebug(true);
        // maxABSize 2 limits how many tests are joined; Reward_AB's first plan has weight 0, so
        // the draw must pick its second plan, B, whose reward is 100.
        FirebaseRemoteConfig.getInstance().setValue("ABTest", "{\"maxABSize\": 2, \"abList\": ["
                + "{\"name\": \"Reward_AB\", \"isOnlyNew\": false, \"isOnlyEqualVer\": false,"
                + " \"dataV2\": [{\"weight\": 0, \"parameter\": {\"reward\": \"50\"}}, {\"weight\": 1, \"parameter\": {\"reward\": \"100\"}}]},"
                + "{\"name\": \"Shop_AB\", \"isOnlyNew\": false, \"isOnlyEqualVer\": false, \"data\": [{\"shop\": \"old\"}]},"
                + "{\"name\": \"Extra_AB\", \"isOnlyNew\": false, \"isOnlyEqualVer\": false, \"data\": [{\"extra\": \"first\"}, {\"extra\": \"second\"}]}]}");
        IxtafenABTest.init(Start.launch().getApplication(), true);
        // Init completes asynchronously, so isInit is polled for up to about five seconds (100
        // tries of 50 ms).
        for (int i = 0; i < 100 && !IxtafenABTest.isInit(); i++) Thread.sleep(50);

        assertEquals("100", IxtafenConfig.getStringByABTest("reward", "10"));
        assertEquals("Reward_AB_B", IxtafenABTest.getPlanFullName("Reward_AB"));
        assertTrue(IxtafenABTest.canTest("Shop_AB"));
        assertEquals("A", IxtafenABTest.getPlanName("Shop_AB"));
        // over the limit: not joined, yet its first plan serves its parameter
        assertFalse(IxtafenABTest.canTest("Extra_AB"));
        assertEquals("first", IxtafenABTest.getString("extra", null));

        // A fixed test's parameter is served by getString, while a key that no test defines falls
        // back to the given default.
        IxtafenABTest.fixValue("Fixed_AB", Map.of("color", "red"), false);
        assertEquals("red", IxtafenABTest.getString("color", "blue"));
        assertEquals(7, IxtafenABTest.getInt("no_such_key", 7));
        // An invalid test still gets plan A and holds its first value under the test's own name as
        // key.
        ABValueInfo invalid = IxtafenABTest.createInvalidABTest("Inv_AB", List.of("x"));
        assertFalse(invalid.isValid());
        assertEquals("x", invalid.parameterMap.get("Inv_AB"));
        assertEquals("Inv_AB_A", IxtafenABTest.getPlanFullName("Inv_AB"));
        // the saved history, read at the next start, keeps it invalid
        assertFalse(new JSONObject(SharedPreferencesHelper.getValue("ab_test_ab_history_v3", null)).getJSONObject("Inv_AB").getBoolean("isValid"));
        // A key that no test defines gives null from getFormJson.
        assertNull(IxtafenABTest.getFormJson("no_json", Map.class));
    }
}
