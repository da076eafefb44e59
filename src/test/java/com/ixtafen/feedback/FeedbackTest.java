/*
 * Robolectric tests of the feedback flow opened through SdkX.showFeedback after the policy is
 * accepted. They cover validation of the description and contact, the unsent draft offered back,
 * and an in-app problem sent with a picked image.
 */
package com.ixtafen.feedback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixtafen.feedback.internal.FeedbackInstance;
import com.ixtafen.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static final String OPEN = "com.ixtafen.ads.SdkX.launchFlow(@activity, null, cb); click(\"Accept\"); com.ixtafen.ads.SdkX.showFeedback(); ";
    private Activity activity;

    @Before
    public void launch() {
        // Clears the stored feedback content first, so a draft left by an earlier test is not
        // offered back.
        FeedbackInstance.getInst().cleanContent();
        activity = Start.launch();
    }

    @Test
    public void typedFeedbackIsSentOnlyWithADescriptionAndAValidContact() {
        // The first Next comes with no description and the second with the invalid contact
        // "nobody". Each is refused with a toast before the valid address lets the feedback go
        // out.
        String out = Start.output(OPEN + "click(\"Something else\"); click(\"Next\"); type(\"feedback_user_input\", \"Door stuck\");"
                + " type(\"feedback_contact_input\", \"nobody\"); click(\"Next\"); type(\"feedback_contact_input\", \"me@example.com\"); click(\"Next\"); click(\"Send\")");
        assertTrue(out, out.contains("[Something does not work] [Purchase problem] [Too many ads] [Something else]"));
        assertTrue(out, out.contains("toast \"Please describe the problem\""));
        assertTrue(out, out.contains("toast \"Enter an e-mail address or a phone number\""));
        assertTrue(out, out.contains("\"type\":\"other\",\"in_app\":false,\"contact\":\"me@example.com\",\"description\":\"Door stuck\""));
        assertTrue(out, out.contains("toast \"Thank you for your feedback\""));
    }

    @Test
    public void anUnsentDraftIsOfferedBackOnTheNextShow() {
        String out = Start.output(OPEN + "click(\"Too many ads\"); type(\"feedback_user_input\", \"Half written\"); click(\"Next\"); click(\"Close\");"
                + " com.ixtafen.ads.SdkX.showFeedback(); click(\"Continue it\")");
        assertTrue(out, out.contains("\"You have an unsent feedback.\""));
        // Only the output after the Continue it click is checked, where the type, the contact
        // field and the half-written text are shown again.
        assertTrue(out, out.substring(out.indexOf("Continue it\")")).contains("\"Too many ads\" [feedback_contact_input] [Half written]"));
    }

    @Test
    public void inAppProblemGoesWithItsSnapshot() throws Exception {
        Start.output(OPEN + "click(\"Purchase problem\"); click(\"Continue\"); click(\"+ Image\")");
        // "+ Image" starts a document picker for a result, and the test plays its answer.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(String.valueOf(picker), picker != null && Intent.ACTION_OPEN_DOCUMENT.equals(picker.intent.getAction()));
        File png = new File(activity.getCacheDir(), "shot.png");
        // Copies a PNG from the stub server's files into the cache and returns its file URI as the
        // picked document.
        Files.copy(new File("stubs/server/files/ad_card_puzzle.png").toPath(), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Lets the result be handled before the description is typed.
        Start.settle();
        String out = Start.output("type(\"feedback_user_input\", \"Paid, no gems\"); click(\"Next\")");
        assertTrue(out, out.contains("\"in_app\":true"));
        assertTrue(out, out.contains("\"description\":\"Paid, no gems\",\"images\":[{\"name\":\""));
        assertTrue(out, out.contains("toast \"Thank you for your feedback\""));
    }
}
