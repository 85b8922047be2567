package zendaria;

/**
 * Static switches shared by every caller. Both start false.
 */
public class RCFlags {
    public static boolean enabled = false;
    public static boolean verbose = false;
}
