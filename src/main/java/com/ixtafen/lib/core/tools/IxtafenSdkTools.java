package com.ixtafen.lib.core.tools;

/**
 * Checks of what the app was built with.
 */
public final class IxtafenSdkTools {
    private IxtafenSdkTools() {
    }

    /** Whether the app holds the class, that is, was built with the SDK that has it. */
    public static boolean containsClass(String className) {
        return classForName(className) != null;
    }

    /** The class of that name, or null when the app doesn't hold it. */
    public static Class<?> classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
