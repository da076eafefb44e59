/*
 * Tests local notification scheduling under Robolectric. Each test starts the host through
 * Start.launch, schedules or cancels through Notifications, moves the main looper's clock with
 * pass, and then reads what the shadowed NotificationManager recorded. The remaining tests read
 * the topic flags in the .ew_notification_topic preferences, including under Turkish and Arabic
 * default locales, and check the UserPrefs icon fallback.
 */
package com.ixtafen.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixtafen.android.telemetry.PredictionLocation;
import com.ixtafen.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private List<Notification> posted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Moves the paused main-looper clock forward by the given seconds and runs each task that
     * became due, so a delayed post fires without waiting in real time.
     */
    private void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void scheduledNotificationIsPostedAfterItsDelay() {
        Start.launch();
        // The assertions below show that the message comes first and the title second; 60 is the
        // delay in seconds.
        Notifications.scheduleNotification("Come back", "Energy full", 60, true, "energy", true);
        pass(59);
        assertEquals(0, posted().size());
        // After 59 seconds nothing is posted; one more second reaches the delay, and exactly one
        // notification appears.
        pass(1);
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void foregroundCancelAndDisabledNotificationsPostNothing() {
        Start.launch();
        // Three schedules with 1-second delays are followed by a cancel of the gift tag and a
        // cancelAll; two seconds later, past every delay, nothing may be posted.
        Notifications.scheduleNotification("in foreground", "A", 1, true, null, false);
        Notifications.scheduleNotification("tagged", "B", 1, false, "gift", true);
        Notifications.cancel("gift");
        Notifications.scheduleNotification("all", "C", 1, false, null, true);
        Notifications.cancelAll();
        pass(2);
        assertEquals(0, posted().size());

        // After the shadow application denies POST_NOTIFICATIONS, a schedule made afterwards must
        // also post nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Notifications.scheduleNotification("denied", "D", 1, false, null, true);
        pass(2);
        assertEquals(0, posted().size());
    }

    @Test
    public void launcherStartSubscribesTopicsAndPaidUser() {
        Start.launch();
        pass(1);
        SharedPreferences topics = RuntimeEnvironment.getApplication()
                .getSharedPreferences(".ew_notification_topic", Context.MODE_PRIVATE);
        assertTrue(topics.getBoolean("all_users", false));
        // The stored map serves as the failure message, so a miss shows which keys exist; only the
        // region_ prefix is checked.
        assertTrue(topics.getAll().toString(), topics.getAll().keySet().stream().anyMatch(k -> k.startsWith("region_")));
        assertTrue(topics.getBoolean("current_version_1.0.0", false));
        Notifications.setIsPaidUser();
        // The looper runs again before paid_users is checked, so a subscription done on the main
        // thread is counted.
        pass(1);
        assertTrue(topics.getBoolean("paid_users", false));
    }

    @Test
    public void topicNamesStayAsciiInEveryLocale() {
        // The default locale is JVM-wide, so it is saved here and restored in finally, which keeps
        // later tests from running in Turkish or Arabic.
        Locale saved = Locale.getDefault();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Under Turkish, toUpperCase maps i to a dotted capital, yet the country iso "id" must
            // still come back as ASCII "ID".
            Locale.setDefault(new Locale("tr", "TR"));
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("id");
            assertEquals("ID", PredictionLocation.getPredictionLocationCountryCode(app));
            // An Arabic default locale can make number formatting produce Arabic-Indic digits; the
            // timezone topic must still end in two ASCII digits.
            Locale.setDefault(new Locale("ar", "EG"));
            Start.launch();
            pass(1);
            SharedPreferences topics = app.getSharedPreferences(".ew_notification_topic", Context.MODE_PRIVATE);
            assertTrue(topics.getAll().toString(), topics.getAll().keySet().stream().anyMatch(k -> k.matches("timezone_[0-9]{2}")));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void aStoredIconThatNoLongerExistsFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // An icon id that the test treats as gone is stored; a new UserPrefs must return the
        // default icon instead.
        new UserPrefs(context).setIcon(0x7f0fffff);
        assertEquals(R.drawable.notification_default_icon, new UserPrefs(context).getIcon());
        assertEquals("SdkX", new UserPrefs(context).getChannelName());
    }
}
