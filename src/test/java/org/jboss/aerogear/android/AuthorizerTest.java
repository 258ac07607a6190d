/*
 * Checks that Authorizer.authz builds an OAuth2 module for the OAuth2 type and registers it under
 * the config's name, that get and remove find it by that name, and that another type is rejected
 * before anything is registered.
 */
package org.jboss.aerogear.android;

import static org.junit.Assert.*;

import java.net.URL;

import org.jboss.aerogear.android.authorization.AuthzModule;
import org.jboss.aerogear.android.authorization.AuthzType;
import org.jboss.aerogear.android.impl.authz.AuthzConfig;
import org.jboss.aerogear.android.impl.authz.AuthzTypes;
import org.jboss.aerogear.android.impl.authz.oauth2.OAuth2AuthzModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorizerTest {

    @Test
    public void registersFindsAndRemovesAnOAuth2Module() throws Exception {
        Authorizer authorizer = new Authorizer();
        AuthzConfig config = new AuthzConfig(new URL("http://127.0.0.1/"), "relative");
        config.setType(AuthzTypes.OAUTH2);

        AuthzModule module = authorizer.authz(config);

        // remove returns the module it drops, and a later get of the same name gives null.
        assertTrue(module instanceof OAuth2AuthzModule);
        assertSame(module, authorizer.get("relative"));
        assertSame(module, authorizer.remove("relative"));
        assertNull(authorizer.get("relative"));
    }

    @Test
    public void rejectsAnotherTypeWithoutRegisteringIt() throws Exception {
        Authorizer authorizer = new Authorizer();
        AuthzConfig config = new AuthzConfig(new URL("http://127.0.0.1/"), "other");
        // An anonymous type named BASIC; the error message checked below is built from this name.
        config.setType(new AuthzType() {
            @Override
            public String getName() {
                return "BASIC";
            }
        });

        try {
            authorizer.authz(config);
            // fail throws AssertionError, which the catch below does not take, so the test fails
            // if authz returns normally.
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("BASIC is not supported", expected.getMessage());
        }
        assertNull(authorizer.get("other"));
    }
}
