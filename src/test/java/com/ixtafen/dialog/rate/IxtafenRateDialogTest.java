/*
 * Shows the rate dialog three times. With threshold 3, three stars lead to the feedback screen and
 * four stars open the store listing. The last run closes the dialog through its ivClose view.
 */
package com.ixtafen.dialog.rate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtafen.ads.SdkXTest;
import com.ixtafen.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxtafenRateDialogTest {
    @Test
    public void starsUnderTheThresholdGiveFeedbackAboveTheStoreAndCloseDismisses() {
        Start.launch();
        String out = Start.output(SdkXTest.FLOW + "com.ixtafen.ads.SdkX.showRateDialog(@activity, false, 3, onRate); type(\"ratingBar\", \"3\"); click(\"Rate\")");
        assertTrue(out, out.contains("proxy onRate.invoke([3])"));
        assertTrue(out, out.contains("\"Feedback\" [Close] \"What is it about?\""));
        out = Start.output("click(\"Close\"); com.ixtafen.ads.SdkX.showRateDialog(@activity, false, 3, onRate); type(\"ratingBar\", \"4\"); click(\"Rate\")");
        assertTrue(out, out.contains("proxy onRate.invoke([4])"));
        assertTrue(out, out.contains("data market://details?id=com.ixtafen.sdkx"));
        out = Start.output("com.ixtafen.ads.SdkX.showRateDialog(@activity, false); click(\"ivClose\")");
        // Only the output after the click is checked, so the title printed when the dialog opened
        // does not count.
        assertFalse(out, out.substring(out.indexOf("call click")).contains("Enjoying the game?"));
    }
}
