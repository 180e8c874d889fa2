/*
 * Holds one permission name as a string constant for use elsewhere in the app.
 */
package com.melvenex;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvenex.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
