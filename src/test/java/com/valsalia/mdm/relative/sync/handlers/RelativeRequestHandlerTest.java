/*
 * Feeds RelativeRequestHandler RELREQ notifications built in the test and checks how each command
 * changes the senior zoe that setUp saves before every test. A post activates her with the posted
 * names and rights, a later PUT changes the write right but not the name, and a DELETE removes her
 * with her phone numbers and metrics.
 */
package com.valsalia.mdm.relative.sync.handlers;

import static org.junit.Assert.*;

import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelativeRequestHandlerTest {

    private Senior senior;

    @Before
    public void setUp() {
        senior = new Senior();
        senior.setUsername("zoe");
        senior.setFirstname("Zoe");
        senior.save();
    }

    private static void handle(String cmd, String data) throws Exception {
        // data is spliced in unquoted because it is itself a JSON object, while cmd is quoted, so
        // it must hold no double quote.
        JSONObject notification = new JSONObject("{\"type\":\"RELREQ\",\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        new RelativeRequestHandler(RuntimeEnvironment.getApplication(), notification).run();
    }

    @Test
    public void postActivatesAndPutChangesOnlyTheRights() throws Exception {
        handle("post", "{\"username\":\"zoe\",\"firstname\":\"Zoé\",\"lastname\":\"Roe\","
                + "\"readAuthorized\":true,\"writeAuthorized\":true}");
        Senior stored = Senior.getSeniorByUsername("zoe");
        assertTrue(stored.isActive());
        assertEquals("Zoé Roe", stored.getName());
        assertTrue(stored.isWriteAuthorized());

        // The command is upper case here but lower case in the post above, and both take effect;
        // firstname X is sent, yet the name stays Zoé Roe.
        handle("PUT", "{\"username\":\"zoe\",\"firstname\":\"X\",\"readAuthorized\":true,\"writeAuthorized\":false}");
        stored = Senior.getSeniorByUsername("zoe");
        assertFalse(stored.isWriteAuthorized());
        assertEquals("Zoé Roe", stored.getName());
        assertTrue(stored.isActive());
    }

    @Test
    public void deleteRemovesTheSeniorWithItsRows() throws Exception {
        PhoneNumber phone = new PhoneNumber();
        phone.setSenior(senior);
        phone.setPosition(0);
        phone.save();
        Metric.getMetricByNameAndSenior("volume", senior).save();

        handle("DELETE", "{\"username\":\"zoe\"}");

        assertNull(Senior.getSeniorByUsername("zoe"));
        // senior still holds the id it was saved with, so its former rows can be looked up after
        // the delete.
        assertTrue(PhoneNumber.getAllForSenior(senior.getId()).isEmpty());
        assertTrue(Metric.getAllForSenior(senior.getId()).isEmpty());
    }
}
