/*
 * Registers an account with ServerRule, runs RelativeExistLoader for it and checks that the loader
 * gives false, adds no user row and sends only a GET to /api/relative/me.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;

import com.activeandroid.query.Select;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RelativeExistLoaderTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void anAccountTheServerDoesNotKnowIsNeitherStoredNorSynced() {
        rule.account("new@gmail.com");

        assertFalse(new RelativeExistLoader(rule.app, "new@gmail.com").loadInBackground());

        // Only the row of ServerRule.USER remains, so the checked account was not saved as a user.
        List<User> users = new Select().from(User.class).execute();
        assertEquals(1, users.size());
        assertEquals(ServerRule.USER, users.get(0).getUsername());
        assertEquals(List.of("GET /api/relative/me"), rule.server.requests());
    }
}
