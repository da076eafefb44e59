/*
 * Checks the bit-flag states: noState with a true supplier stores the bits, a new PolicySpState
 * with the same key reads back what was stored, containState accepts any of the given bits,
 * hasState needs all of them, and a PolicyStaticState copies another state and can be reset to 0.
 */
package com.ixtafen.policy.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyStateTest {
    @Test
    public void storedFlagsOutliveTheirStateAndTestAnyOrAllBits() {
        Application app = RuntimeEnvironment.getApplication();
        PolicySpState state = new PolicySpState(app, "flags", 0L);
        assertTrue(state.noState(0b0011L, () -> true));
        assertTrue(state.containState(0b0001L));
        state.clearState(0b0001L);
        PolicySpState again = new PolicySpState(app, "flags", 0L);
        assertEquals(0b0010L, again.value());
        assertTrue(again.containState(0b0110L));
        // 0b0010 shares bit 0b0010 with 0b0110 but lacks 0b0100, so containState is true and
        // hasState is false.
        assertFalse(again.hasState(0b0110L, null));
        PolicyStaticState copy = new PolicyStaticState();
        copy.update(again);
        assertFalse(copy.noState(0b0010L, () -> true));
        copy.restState();
        assertEquals(0L, copy.value());
    }
}
