/*
 * Holds permission name strings, each prefixed with this app's package, as constants for code that
 * declares, checks or requests them.
 */
package com.jalrira.windhome1;

public final class Manifest
{
     public static final class permission
     {
            public static final java.lang.String INSTALL_SHORTCUT="com.jalrira.windhome1.permission.INSTALL_SHORTCUT";

            // The permission name for accessing launcher settings.
            public static final java.lang.String READ_SETTINGS="com.jalrira.windhome1.permission.READ_SETTINGS";

            public static final java.lang.String UNINSTALL_SHORTCUT="com.jalrira.windhome1.permission.UNINSTALL_SHORTCUT";

            public static final java.lang.String WRITE_SETTINGS="com.jalrira.windhome1.permission.WRITE_SETTINGS";
     }
}
