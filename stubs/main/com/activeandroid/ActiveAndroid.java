// Stand-in replacement for the ActiveAndroid ORM, which no registry serves.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the context and the database of the process. Besides initialize and dispose, the public
 * methods serve the query and content packages.
 */
public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static boolean sLoggingEnabled;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration, boolean loggingEnabled) {
        if (sHelper != null) {
            return;
        }
        sLoggingEnabled = loggingEnabled;
        sContext = configuration.context;
        final List<Class<? extends Model>> models = configuration.modelClasses;
        sHelper = new SQLiteOpenHelper(sContext, configuration.databaseName, null, configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made only for classes added to the Configuration; ActiveAndroid
                // itself scans the app's code for models when none are listed.
                for (Class<? extends Model> model : models) {
                    execSQL(db, Model.createTableSql(model), new Object[0]);
                }
            }

            // A version change drops every table and creates them anew.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // ActiveAndroid itself runs the SQL migration scripts from the app's assets on
                // upgrade rather than dropping its tables, so here every stored row is lost.
                for (Class<? extends Model> model : models) {
                    execSQL(db, "DROP TABLE IF EXISTS " + getTableName(model), new Object[0]);
                }
                onCreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sContext = null;
        Model.clearCache();
    }

    public static Context getContext() {
        return sContext;
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static String getTableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    public static <T extends Model> List<T> rawQuery(Class<T> type, String sql, String[] args) {
        log(sql);
        List<T> models = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                models.add(Model.fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public static void execSQL(String sql, Object[] args) {
        execSQL(getDatabase(), sql, args);
    }

    private static void execSQL(SQLiteDatabase db, String sql, Object[] args) {
        log(sql);
        db.execSQL(sql, args);
    }

    static void log(String message) {
        if (sLoggingEnabled) {
            Log.v(TAG, message);
        }
    }
}
