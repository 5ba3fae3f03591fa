// Stand-in for the Ceres core library (not served by any registry here): argument checks.
package com.bc.ceres.core;

public class Assert {

    private Assert() {
    }

    public static void argument(boolean expression) {
        argument(expression, "argument check failed");
    }

    public static void argument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object object, String name) {
        argument(object != null, name + " is null");
    }
}
