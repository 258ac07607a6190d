/*
 * Empties six local ActiveAndroid tables with one Delete query per model, in the order Contact,
 * Metric, PhoneNumber, User, Senior, App.
 */
package com.valsalia.mdm.relative.utilities;

import android.util.Log;

import com.activeandroid.query.Delete;
import com.valsalia.mdm.relative.models.App;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;

public class AccountHelper {

    public static void clearData() {
        try {
            new Delete().from(Contact.class).execute();
            new Delete().from(Metric.class).execute();
            new Delete().from(PhoneNumber.class).execute();
            new Delete().from(User.class).execute();
            new Delete().from(Senior.class).execute();
            new Delete().from(App.class).execute();
        } catch (Exception e) {
            // Any exception is only logged, so the caller never sees a failure, and the tables
            // after the one that threw are not deleted.
            Log.e("AccountHelper", e.getMessage());
        }
    }
}
