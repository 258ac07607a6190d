/*
 * Checks that DisableSeniorLoader hides or shows a linked senior both locally and on the fake
 * server, returning 0 on success and -1 when the server refuses.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;

import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisableSeniorLoaderTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Reads the hidden flag of the link between the test user and the senior as the server stores
     * it.
     */
    private boolean hiddenOnServer() {
        return rule.server.link(ServerRule.USER, "anna").get("hidden").getAsBoolean();
    }

    @Test
    public void hidesThenShowsAgainAndKeepsTheStateWhenRefused() {
        rule.senior("anna", true);

        assertEquals(0, (int) new DisableSeniorLoader(rule.app, "anna", true).loadInBackground());
        assertTrue(Senior.getSeniorByUsername("anna").getDisabled());
        assertTrue(hiddenOnServer());

        assertEquals(0, (int) new DisableSeniorLoader(rule.app, "anna", false).loadInBackground());
        assertFalse(Senior.getSeniorByUsername("anna").getDisabled());
        assertFalse(hiddenOnServer());

        // Not linked on the server: 404
        Senior bob = new Senior();
        bob.setUsername("bob");
        bob.save();
        // For a senior the server does not know, the loader returns -1 and the local disabled flag
        // stays false, so no local change is made when the request fails.
        assertEquals(-1, (int) new DisableSeniorLoader(rule.app, "bob", true).loadInBackground());
        assertFalse(Senior.getSeniorByUsername("bob").getDisabled());
    }
}
