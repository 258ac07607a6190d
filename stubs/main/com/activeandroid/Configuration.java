// Stand-in replacement for the ActiveAndroid ORM, which no registry serves.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;
    final List<Class<? extends Model>> modelClasses;

    private Configuration(Builder builder) {
        context = builder.mContext;
        databaseName = builder.mDatabaseName;
        databaseVersion = builder.mDatabaseVersion;
        modelClasses = new ArrayList<>(builder.mModelClasses);
    }

    public static class Builder {
        private final Context mContext;
        /**
         * ActiveAndroid reads the name and version from the manifest's AA_DB_NAME and
         * AA_DB_VERSION meta-data when unset; this stub uses fixed defaults.
         */
        private String mDatabaseName = "Application.db";
        private int mDatabaseVersion = 1;
        private final List<Class<? extends Model>> mModelClasses = new ArrayList<>();

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder setDatabaseName(String databaseName) {
            mDatabaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            mDatabaseVersion = databaseVersion;
            return this;
        }

        public Builder addModelClass(Class<? extends Model> modelClass) {
            mModelClasses.add(modelClass);
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
