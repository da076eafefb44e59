/*
 * Scripts IxtafenUpdate through Start.output. After its cache is cleared, checkAndShow shows the
 * update popup, and Update starts a market intent for com.ixtafen.sdkx. A second run that clicks
 * the radio button and then Later must start no intent on the check that follows.
 */
package com.ixtafen.service.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtafen.ads.SdkXTest;
import com.ixtafen.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxtafenUpdateTest {
    private static final String CHECK = "com.ixtafen.service.update.IxtafenUpdate.checkAndShow(@activity)";

    @Test
    public void popupFromTheServiceOpensTheStoreAndARefusalKeepsItAway() {
        Start.launch();
        String out = Start.output(SdkXTest.FLOW + "com.ixtafen.service.update.IxtafenUpdate.cleanAllCache(); " + CHECK + "; click(\"Update\")");
        assertTrue(out, out.contains("\"A new version is out\" [Version 2.0 brings new levels."));
        assertTrue(out, out.contains("data market://details?id=com.ixtafen.sdkx"));
        out = Start.output("com.ixtafen.service.update.IxtafenUpdate.cleanAllCache(); " + CHECK + "; click(\"esuRadioButton\"); click(\"Later\"); " + CHECK);
        // Only the transcript from the Later click onward is searched, which covers just the final
        // check.
        String afterRefusal = out.substring(out.indexOf("call click(\"Later\")"));
        assertFalse(afterRefusal, afterRefusal.contains("started intent"));
    }
}
