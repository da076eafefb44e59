/*
 * Robolectric tests of two policy dialogs. The school-age dialog is driven by a Start.output
 * script, and the transcript it returns is searched for the dialog text and the done callbacks.
 * The health-tips dialog is built directly and closed through its button.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.ads.SdkXTest;
import com.ixtafen.host.Start;
import com.ixtafen.policy.dialog.HealthTipsDialog;
import com.ixtafen.policy.dialog.fragment.DialogEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyDialogsTest {
    @Test
    public void schoolAgeDialogShowsTheAgeAndEitherButtonClosesIt() {
        Start.launch();
        // The script shows the dialog for age 12 and closes it with OK, then shows it for age 16
        // and closes it with Close.
        String out = Start.output(SdkXTest.FLOW + "com.ixtafen.ads.SdkX.showSchoolAgeDialog(@activity, 12, done); click(\"OK\");"
                + " com.ixtafen.ads.SdkX.showSchoolAgeDialog(@activity, 16, done); click(\"Close\")");
        assertTrue(out, out.contains("suitable for players aged 12 and over.] [OK]"));
        assertTrue(out, out.contains("suitable for players aged 16 and over.] [OK]"));
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one counts the
        // done.invoke() lines exactly; 2 means each close called done once.
        assertEquals(out, 2, out.split("proxy done.invoke\\(\\)", -1).length - 1);
        assertTrue(SdkXTest.logged("YFDataAgent", "popup_window {popup_id=schoolAge}"));
    }

    @Test
    public void healthTipsTellsTheListenerAndCloses() {
        FragmentActivity activity = (FragmentActivity) Start.launch();
        List<String> heard = new ArrayList<>();
        Dialog dialog = new HealthTipsDialog.Builder(activity).setListener(() -> heard.add("exit")).show();
        assertTrue(DialogEnum.healthTips.isShowing());
        dialog.findViewById(R.id.ew_policy_i_know).performClick();
        // Idling runs anything the click posted to the main looper before the listener and the
        // showing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exit"), heard);
        assertFalse(dialog.isShowing());
        // DialogEnum keeps its own showing state, so it must turn false along with the dialog.
        assertFalse(DialogEnum.healthTips.isShowing());
    }
}
