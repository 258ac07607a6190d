/*
 * Checks that the end-of-life notice sends the user on to sign-in, and that ticking
 * do-not-show-again makes a later launch skip the notice and go straight to sign-in. launch builds
 * the activity with the package's launcher intent, as a normal app start would deliver it.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.valsalia.mdm.relative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EndOfLifeActivityTest {

    private static ActivityController<EndOfLifeActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the launcher intent from the app's manifest.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(EndOfLifeActivity.class, launcher).setup();
    }

    @Test
    public void noticeLeadsToSignInAndDoNotShowAgainIsKept() {
        ActivityController<EndOfLifeActivity> first = launch();
        EndOfLifeActivity notice = first.get();
        ((CheckBox) notice.findViewById(R.id.do_not_show_again)).setChecked(true);

        // The handler is called directly with a null view; with the box ticked, it finishes and
        // starts AuthenticationActivity.
        notice.onOkClicked(null);
        assertTrue(notice.isFinishing());
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        // Destroying the first instance ensures the second launch can rely only on the saved
        // choice, not on state left in the old activity.
        first.pause().stop().destroy();

        EndOfLifeActivity again = launch().get();
        // The second launch finishes at once and forwards to sign-in, showing that the ticked box
        // was kept.
        assertTrue(again.isFinishing());
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
