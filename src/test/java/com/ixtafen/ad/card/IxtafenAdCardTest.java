/*
 * Robolectric tests of the ad card, run after the launch flow's Accept click. One test shows the
 * card and clicks Install; the other installs every promoted package and expects hasAdCard to
 * answer false. Both read the printed host output.
 */
package com.ixtafen.ad.card;

import static org.junit.Assert.assertTrue;

import com.ixtafen.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IxtafenAdCardTest {
    @Test
    public void cardFromTheServedConfigShowsAndItsClickOpensTheLink() {
        Start.launch();
        String out = Start.output("com.ixtafen.ads.SdkX.launchFlow(@activity, null, cb); click(\"Accept\"); com.ixtafen.ads.SdkX.hasAdCard();"
                + " com.ixtafen.ads.SdkX.showAdCard({\"level\": 3}); click(\"Install\")");
        assertTrue(out, out.contains(">> returned true"));
        assertTrue(out, out.contains("\"You may like\" [ad_card_image] \"Puzzle Town\""));
        // The click is checked in the log lines of the YFDataAgent tag, which carry the card's
        // ad_id.
        assertTrue(ShadowLog.getLogsForTag("YFDataAgent").stream().anyMatch(l -> l.msg.contains("trackEvents ad_click {") && l.msg.contains("ad_id=card_puzzle")));
        assertTrue(out, out.contains("data https://play.google.com/store/apps/details?id=com.example.puzzle"));
    }

    @Test
    public void noCardWhenEveryPromotedAppIsInstalled() {
        android.app.Activity activity = Start.launch();
        Start.output("com.ixtafen.ads.SdkX.launchFlow(@activity, null, cb); click(\"Accept\")");
        // Marks both packages as installed in Robolectric's package manager, so no card remains to
        // show.
        for (String pkg : new String[]{"com.example.puzzle", "com.example.racing"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            org.robolectric.Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
        }
        String out = Start.output("com.ixtafen.ads.SdkX.hasAdCard()");
        assertTrue(out, out.contains(">> returned false"));
    }
}
