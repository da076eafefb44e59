/*
 * Robolectric tests of EwPolicySDK's privacy-policy dialog. showPolicy builds the dialog for
 * publish area 2 with a listener that records accept or exit in answers. click presses a button,
 * idles the main looper and returns whichever dialog is now the latest, so chained clicks can walk
 * from the policy dialog to its confirm dialog and back. Other tests follow the message's links to
 * the policy and terms pages and check the text produced by the content builder.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ixtafen.host.Start;
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivatePolicyDialogTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    private AlertDialog showPolicy(Activity activity) {
        EwPolicySDK.createPrivatePolicyDialog(activity).setPublishArea(2)
                .setOnPrivatePolicyClickListener(new OnPrivatePolicyClickListener() {
                    @Override public void onAccept() { answers.add("accept"); }
                    @Override public void onExit() { answers.add("exit"); }
                }).show();
        // The builder's return value is not used; the dialog just shown is taken from
        // ShadowAlertDialog as the latest one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets a follow-up dialog appear before the latest one is fetched; if the click
        // only dismissed the dialog, the same dialog comes back.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void acceptIsStoredAndAnswered() {
        Activity activity = Start.launch();
        // A fresh Robolectric app starts with the policy not accepted.
        assertFalse(EwPolicySDK.isAcceptedPrivatePolicy(activity));
        click(showPolicy(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("accept"), answers);
        assertTrue(EwPolicySDK.isAcceptedPrivatePolicy(activity));
    }

    @Test
    public void disagreeConfirmsThenBackReturnsAndExitAnswers() {
        Activity activity = Start.launch();
        // Disagree opens a confirm dialog whose negative button carries the exit label.
        AlertDialog confirm = click(showPolicy(activity), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.ew_policy_exit), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The confirm dialog's positive button returns to the policy dialog, which is recognised
        // by its accept label.
        AlertDialog policy = click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.ew_policy_accept), policy.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Disagree again, then exit on the confirm dialog: only this step answers exit, exactly
        // once, and acceptance stays false.
        click(click(policy, DialogInterface.BUTTON_NEGATIVE), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("exit"), answers);
        assertFalse(EwPolicySDK.isAcceptedPrivatePolicy(activity));
    }

    @Test
    public void linksOpenPolicyAndTermsPagesOfTheArea() {
        Activity activity = Start.launch();
        TextView message = showPolicy(activity).findViewById(android.R.id.message);
        // The message is a Spanned; its first URLSpan leads to the privacy policy and its second
        // to the terms.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // Clicking a span shows the page as a new dialog, whose message text is then read.
        links[0].onClick(message);
        String page = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).<TextView>findViewById(android.R.id.message).getText().toString();
        assertTrue(page, page.startsWith("Privacy Policy") && page.contains("Ixtafen"));
        links[1].onClick(message);
        page = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).<TextView>findViewById(android.R.id.message).getText().toString();
        assertTrue(page, page.startsWith("Terms of Service"));
    }

    @Test
    public void customAccountAndChinaTextsFillTheContent() {
        Activity activity = Start.launch();
        // With content type 2, the HTML must contain 用户协议 (user agreement) as well as the custom
        // account name and email.
        String html = EwPolicySDK.createPolicyContent(activity).setContentType(2)
                .setPolicyAccount(EwPolicySDK.PolicyAccount.GP_IXTAFEN)
                .setCustomPolicyAccount("Acme", "help@acme.test", true).create();
        assertTrue(html, html.contains("用户协议") && html.contains("Acme") && html.contains("help@acme.test"));
    }
}
