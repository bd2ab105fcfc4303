/*
 * Holds the app's MIPUSH_RECEIVE permission name as a constant.
 */
package com.obvovan.sister;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE="com.obvovan.sister.permission.MIPUSH_RECEIVE";
    }
}
