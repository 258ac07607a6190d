/*
 * Sets up the process-wide application: it keeps a static handle to itself, registers the seven
 * model classes with ActiveAndroid and opens MdmRelative.db at version 9. MultiDex is installed
 * before any of that runs, and the database is released on terminate. Other code reaches a Context
 * through getContext().
 */
package com.valsalia.mdm.relative;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.valsalia.mdm.relative.models.App;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Folder;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;

public class RelativeApp extends Application {

	/**
	 * Null until onCreate runs, then holds the application itself for the life of the process.
	 */
	private static Context sContext;

	@Override
    public void onCreate() {
        super.onCreate();

		sContext = this;

		// Only the classes added here are known to ActiveAndroid, so a new model needs its own
		// addModelClass call, and a schema change goes with a new database version.
		Configuration.Builder builder = new Configuration.Builder(this)
                .setDatabaseName("MdmRelative.db")
                .setDatabaseVersion(9)
				.addModelClass(App.class)
				.addModelClass(Contact.class)
                .addModelClass(Folder.class)
				.addModelClass(Metric.class)
				.addModelClass(PhoneNumber.class)
				.addModelClass(User.class)
				.addModelClass(Senior.class);

		ActiveAndroid.initialize(builder.create(), true);
    }

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so classes in secondary dex files can already be
		// loaded when ActiveAndroid is initialized.
		MultiDex.install(this);
	}

    @Override
    public void onTerminate() {
		super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on a real device the database
        // is not disposed through this path.
        ActiveAndroid.dispose();
    }
}
