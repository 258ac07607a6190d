/*
 * Checks the terms screen: its button first reads end and scrolls to the end of the terms, then
 * turns into accept, with a refuse button shown beside it. open forces a 5000-pixel summary inside
 * a measured 480 by 800 window so that there is something to scroll. Accepting finishes with
 * RESULT_OK and sets SPK_TC_CHECKED in the default preferences; refusing finishes with
 * RESULT_CANCELED.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.valsalia.mdm.relative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OptInScreenTest {

    /** Opens the terms with a page taller than the screen, as the loaded terms are. */
    private static OptInScreen open() {
        OptInScreen screen = Robolectric.buildActivity(OptInScreen.class).setup().get();
        // Views under Robolectric have no size until measured and laid out, so without these calls
        // the tall summary would not overflow the 800-pixel window and the scroll would have no
        // end to reach.
        screen.findViewById(R.id.terms_summary).setMinimumHeight(5000);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return screen;
    }

    @Test
    public void scrollingToTheEndTurnsConfirmIntoAcceptWhichIsKept() {
        OptInScreen screen = open();
        Button confirm = (Button) screen.findViewById(R.id.accept);
        assertEquals(screen.getString(R.string.end), confirm.getText().toString());

        confirm.performClick();
        // Three seconds of main-looper time let the scroll run to completion before the label is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(screen.getString(R.string.accept), confirm.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refuse).getVisibility());

        confirm.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The accepted state is stored under SPK_TC_CHECKED, the same key the sign-up test sets
        // before registering.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(OptInScreen.SPK_TC_CHECKED, false));
    }

    @Test
    public void refusingClosesWithoutAccepting() {
        OptInScreen screen = open();
        screen.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.refuse).getVisibility());
        screen.findViewById(R.id.refuse).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // With a default of true, this passes only if refusing wrote false explicitly.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(OptInScreen.SPK_TC_CHECKED, true));
    }
}
