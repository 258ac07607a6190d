/*
 * Keeps a registry of authorization modules keyed by name. authz builds a module from a config and
 * stores it under the config's name, get looks one up and remove drops it; only OAuth2 configs are
 * accepted, and any other type throws.
 */
package org.jboss.aerogear.android;

import java.util.HashMap;
import java.util.Map;

import org.jboss.aerogear.android.authorization.AuthzModule;
import org.jboss.aerogear.android.impl.authz.AuthzConfig;
import org.jboss.aerogear.android.impl.authz.AuthzTypes;
import org.jboss.aerogear.android.impl.authz.oauth2.OAuth2AuthzModule;

public class Authorizer {

    private final Map<String, AuthzModule> modules = new HashMap<String, AuthzModule>();

    public AuthzModule authz(AuthzConfig config){

      if(AuthzTypes.OAUTH2.equals(config.getType())){
        // A module already registered under the same name is replaced, and the newly built
        // instance is returned.
        modules.put(config.getName(), new OAuth2AuthzModule(config));
        return modules.get(config.getName());
      }

      throw new IllegalArgumentException(config.getType().getName() + " is not supported");
    }

    public AuthzModule remove(String moduleName){
        // Returns the removed module, or null if no module had that name.
        return modules.remove(moduleName);
    }

    public AuthzModule get(String moduleName){
        return modules.get(moduleName);
    }

}
