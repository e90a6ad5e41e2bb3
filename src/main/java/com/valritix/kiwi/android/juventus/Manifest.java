/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.valritix.kiwi.android.juventus;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.valritix.kiwi.android.juventus.permission.C2D_MESSAGE";
    }
}
