/*
 * Checks that Robolectric builds SdkXApplication as the app and that Start.launch returns a
 * resumed UnityPlayerActivityX.
 */
package com.ixtafen.sdkx_unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtafen.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void applicationStartsAndLauncherActivityResumes() {
        assertEquals(SdkXApplication.class, RuntimeEnvironment.getApplication().getClass());
        Activity activity = Start.launch();
        assertTrue(activity instanceof UnityPlayerActivityX);
        assertTrue(activity.isResumed());
    }
}
