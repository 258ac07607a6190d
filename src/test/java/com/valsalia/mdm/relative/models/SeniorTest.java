/*
 * Checks how seniors split into active, pending and disabled lists, how getNext and getPrevious
 * step between seniors by id, and that AccountHelper.clearData removes the rows of each model
 * type. The senior helper saves each row at once, so ids follow creation order.
 */
package com.valsalia.mdm.relative.models;

import static org.junit.Assert.*;

import com.valsalia.mdm.relative.utilities.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeniorTest {

    /**
     * Creates and saves a senior with the given flags; the returned object carries the id assigned
     * on save.
     */
    static Senior senior(String username, boolean active, boolean disabled) {
        Senior senior = new Senior();
        senior.setUsername(username);
        senior.setActive(active);
        senior.setDisabled(disabled);
        senior.save();
        return senior;
    }

    /**
     * Maps seniors to usernames so that list contents and order can be compared directly.
     */
    private static List<String> usernames(List<Senior> seniors) {
        List<String> names = new ArrayList<String>();
        for (Senior s : seniors) names.add(s.getUsername());
        return names;
    }

    @Test
    public void everySeniorIsInExactlyOneListAndStepsGoById() {
        Senior first = senior("zoe", true, false);
        Senior pendingB = senior("bob", false, false);
        senior("dan", true, true);
        Senior pendingA = senior("amy", false, false);
        Senior last = senior("eve", true, false);

        // The active list keeps creation order and leaves out the senior that is active but
        // disabled; the pending list comes out sorted by username, so the senior created later is
        // listed first.
        assertEquals(List.of("zoe", "eve"), usernames(Senior.getAllActive()));
        assertEquals(List.of("amy", "bob"), usernames(Senior.getAllInactive()));
        assertEquals(List.of("dan"), usernames(Senior.getAllDisabled()));

        // Stepping ignores the lists: the next id after the first is the second senior created,
        // though it is pending, and the one before the fourth is the disabled third.
        assertEquals("bob", Senior.getNext(first.getId()).getUsername());
        assertEquals("dan", Senior.getPrevious(pendingA.getId()).getUsername());
        // At both ends there is nothing to step to, and null is returned.
        assertNull(Senior.getNext(last.getId()));
        assertNull(Senior.getPrevious(first.getId()));
        assertEquals(pendingB.getId(), Senior.getSeniorByUsername("bob").getId());
    }

    @Test
    public void clearDataEmptiesEveryTable() {
        Senior senior = senior("zoe", true, false);
        PhoneNumber phone = new PhoneNumber();
        phone.setSenior(senior);
        phone.setPosition(0);
        phone.save();
        // The lookup gives a metric object for the senior, which is saved so a metric row exists
        // before clearing.
        Metric metric = Metric.getMetricByNameAndSenior("volume", senior);
        metric.save();
        Contact contact = new Contact();
        contact.setSenior(senior);
        contact.save();
        App app = new App();
        app.setSenior(senior);
        app.save();
        User user = User.getInstance();
        user.setUsername("relative@example.com");
        user.save();

        // Afterwards each table is checked empty; User.getInstance still returns an object, but
        // one without a username.
        AccountHelper.clearData();

        assertTrue(Senior.getAll().isEmpty());
        assertTrue(PhoneNumber.getAllForSenior(senior.getId()).isEmpty());
        assertTrue(Metric.getAllForSenior(senior.getId()).isEmpty());
        assertTrue(Contact.getAllForSenior(senior.getId()).isEmpty());
        assertNull(App.getForSeniorAndPosition(senior.getId(), 0));
        assertNull(User.getInstance().getUsername());
    }
}
