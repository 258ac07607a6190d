/*
 * Checks that VCardContact.getContactFromLocalVCard gives null for a name with no file, and an
 * empty postal address for a card whose ADR has an empty second field though street, city and code
 * are set.
 */
package com.valsalia.mdm.relative.utilities;

import static org.junit.Assert.*;

import android.content.Context;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VCardContactTest {

    @Test
    public void aMissingFileGivesNoContactAndAnAddressWithoutExtendedPartGivesNoText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(VCardContact.getContactFromLocalVCard(app, "none.vcf"));

        // The card is written into the app's files directory, where the lookup by bare file name
        // finds it.
        FileUtils.writeStringToFile(new File(app.getFilesDir(), "jon.vcf"), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jon;;;\r\n"
                + "ADR:;;1 Main St;Paris;;75001;FR\r\nEND:VCARD\r\n", StandardCharsets.UTF_8);
        assertEquals("", VCardContact.getContactFromLocalVCard(app, "jon.vcf").getPostAddress());
    }
}
