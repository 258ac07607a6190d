/*
 * Checks that VersionCodeLoader gives -1 before ServerRule's server has a version code, and the
 * code that was set, here 42, afterwards.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;

import com.valsalia.mdm.relative.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionCodeLoaderTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void givesTheServersVersionCodeOrMinusOneWithoutOne() {
        // The (int) cast makes assertEquals compare two ints rather than an int with a boxed
        // value.
        assertEquals(-1, (int) new VersionCodeLoader(rule.app).loadInBackground());

        rule.server.setVersionCode(42);
        assertEquals(42, (int) new VersionCodeLoader(rule.app).loadInBackground());
    }
}
