/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.bellerel.fastorder;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bellerel.fastorder.permission.JPUSH_MESSAGE";
    }

}
