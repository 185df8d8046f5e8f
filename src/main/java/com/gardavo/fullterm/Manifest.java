package com.gardavo.fullterm;

/**
 * Constants for the C2D_MESSAGE permission
 */
public final class Manifest {
    /**
     * Nested as permission so references read Manifest.permission.C2D_MESSAGE, like the platform
     * class.
     */
    public final static class permission {
        public static final String C2D_MESSAGE = "com.gardavo.fullterm.permission.C2D_MESSAGE";
    }
}
