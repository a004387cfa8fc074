/*
 * Declares the app's custom permission name as a string constant.
 */
package com.ralbevio.sd;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralbevio.sd.permission.JPUSH_MESSAGE";
    }
}
