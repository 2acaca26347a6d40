package app.core;

public class GlobalFlags {
    /** True while the feeding alarm popup is open. */
    public static boolean enabled = false;
}
