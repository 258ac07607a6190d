package com.valsalia.mdm.relative;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name for C2D messages, scoped under this app's package name.
         */
        public static final String C2D_MESSAGE = "com.valsalia.mdm.relative.permission.C2D_MESSAGE";
    }
}
