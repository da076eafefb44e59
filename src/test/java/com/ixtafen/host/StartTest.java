/*
 * Checks that Start.runCalls runs a semicolon-separated list of fully qualified static calls,
 * printing a failure for a call that does not exist and still running the calls after it.
 */
package com.ixtafen.host;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void runsCallsByNameAndGoesOnAfterAMistake() {
        Start.launch();
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // The output is captured through an autoflushing stream and restored in the finally block,
        // so an exception from runCalls cannot leave System.out redirected.
        System.setOut(new PrintStream(seen, true));
        try {
            Start.runCalls("com.ixtafen.sdkx.SdkxKt.nothing(); com.ixtafen.sdkx.SdkxKt.getAds()");
        } finally {
            System.setOut(out);
        }
        String text = seen.toString();
        assertTrue(text, text.contains("failed: java.lang.NoSuchMethodException"));
        assertTrue(text, text.contains(">> returned com.ixtafen.ads.Ads"));
    }
}
