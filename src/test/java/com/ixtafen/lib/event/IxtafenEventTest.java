/*
 * Drives IxtafenEvent through Start's call strings and checks what each analytics endpoint
 * received through the logged helper from SdkXTest. START enables debug mode and initialises the
 * event module ahead of each test's calls. Cases cover common fields merged into events, with an
 * event's own value winning; pay-button, Adjust, Firebase and user-property calls; check lists
 * built from recorded events; and deep events that carry the current page and AB plan.
 */
package com.ixtafen.lib.event;

import static com.ixtafen.ads.SdkXTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtafen.host.Start;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.event.info.EventCheckInfo;
import com.ixtafen.lib.event.utils.CheckListUtil;
import com.ixtafen.lib.event.utils.EventCheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxtafenEventTest {
    private static final String E = "com.ixtafen.lib.event.IxtafenEvent.";
    /**
     * Prepended to each test's first call string so init runs before any event is sent.
     */
    private static final String START = "com.ixtafen.lib.core.IxtafenCore.setDebug(true); " + E + "init(@app); ";

    @Test
    public void eventsReachEachEndpointWithTheCommonFields() {
        Start.launch();
        Start.output(START + E + "agreePrivacy(@activity); " + E + "setEventCommonField(\"user_lv\", \"7\");"
                + E + "event(\"level_up\", {\"level\": \"3\", \"user_lv\": \"9\"}); " + E + "event(\"coin_get\", {\"n\": \"5\"}); "
                + E + "event(\"\", {}); " + E + "eventPayBtnShow(\"gems_100\"); " + E + "eventAdjust(\"tok1\"); "
                + E + "eventFirebase(@app, \"fb_ev\", {\"a\": \"1\"}); " + E + "setUserProperty(\"vip\", \"yes\"); " + E + "setUserPropertyOnce(\"first_lv\", \"3\")");
        assertTrue(logged("UMConfigure", "init demo_umeng_key"));
        assertTrue(logged("Adjust", "initSdk token:demo_adjust_token"));
        // The event's own user_lv 9 overrides the common field's 7, while coin_get, which has no
        // user_lv, gets 7.
        assertTrue(logged("YFDataAgent", "trackEvents level_up {user_lv=9, level=3}"));
        assertTrue(logged("YFDataAgent", "trackEvents coin_get {user_lv=7, n=5}"));
        // An event with an empty name is still tracked, carrying only the common field.
        assertTrue(logged("YFDataAgent", "trackEvents  {user_lv=7}"));
        // eventPayBtnShow sends a pay_btnshow event with the given item as item_id, plus the
        // common field.
        assertTrue(logged("YFDataAgent", "trackEvents pay_btnshow {user_lv=7, item_id=gems_100}"));
        assertTrue(logged("YFDataAgent", "trackUserSet {vip=yes}"));
        assertTrue(logged("YFDataAgent", "trackUserSetOnce {first_lv=3}"));
        assertTrue(logged("Adjust", "trackEvent tok1"));
        assertTrue(logged("FirebaseAnalytics", "logEvent fb_ev Bundle[{a=1}]"));
    }

    @Test
    public void checkListsTellMetMissedAndUnseenItems() {
        Start.launch();
        Start.output(START + E + "event(\"level_start\", {\"level\": \"1\", \"mode\": \"easy\"}); "
                + E + "event(\"level_start\", {\"level\": \"2\", \"mode\": \"hard\"}); "
                + E + "event(\"level_end\", {\"old\": \"1\"}); "
                + "com.ixtafen.lib.event.utils.EventCheckUtil.initCheckedConfig(@app)");
        List<CheckStatus> statuses = CheckListUtil.getCheckStatus();
        // Each status prints as its name, its event key and a count; ad_show was never sent, so
        // its count is 0.
        assertEquals("[Level start(level_start): 1, Ad shown(ad_show): 0]", statuses.toString());
        List<EventCheckInfo> plan = EventCheckUtil.getList();
        // level_start carried both required params, so it passed; level_end lacked level, so it
        // did not.
        assertEquals("[level_start[level, mode] passed, level_end[level] not passed]", plan.toString());

        Start.output(E + "event(\"level_start\", {\"level\": \"2\"})");
        // A later level_start without mode changes the first item's state to 2.
        assertEquals(2, CheckListUtil.getCheckStatus().get(0).getState());
    }

    @Test
    public void deepEventsCarryThePageAndPlan() {
        Start.launch();
        String h = "com.ixtafen.lib.event.helper.EwDeepEventHelper.";
        // Page and plan are set before the ad and pay events so that those events carry page and
        // ab_test fields.
        Start.output(START + h + "init(@app, true); " + h + "setPageNow(\"shop\"); " + h + "setABTest(\"Shop_AB_B\"); "
                + h + "eventAd(\"video_unit\", 4, null, \"revive\"); " + h + "eventPay(null, 3, 199, \"USD\", \"gems\")");
        // Initialising the helper logs a deep_start event.
        assertTrue(logged("YFDataAgent", "trackEvents deep_start"));
        assertTrue(logged("YFDataAgent", "deep_ad {"));
        assertTrue(logged("YFDataAgent", "placement=revive"));
        assertTrue(logged("YFDataAgent", "page=shop"));
        assertTrue(logged("YFDataAgent", "ab_test=Shop_AB_B"));
        assertTrue(logged("YFDataAgent", "deep_pay {"));
        assertTrue(logged("YFDataAgent", "price=199"));
    }
}
