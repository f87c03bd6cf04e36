/*
 * Creates one of each of four helper objects from the plugin passed in and returns those same
 * objects through getters; static helpers check whether text parses as a number and convert
 * between booleans and 0/1 integers.
 */
package pl.lorrato.groupchat.utils;

import pl.lorrato.groupchat.GroupChat;

public class Utils {
    private MaterialUtils materialUtils;
    private MainUtils mainUtils;
    private GroupUtils groupUtils;
    private InventoryEventUtils invEventUtils;

    private GroupChat instance;

    /**
     * Every helper receives the same plugin.
     */
    public Utils(GroupChat plugin) {
        this.instance = plugin;
        this.mainUtils = new MainUtils(this.instance);
        this.materialUtils = new MaterialUtils(this.instance);
        this.groupUtils = new GroupUtils(this.instance);
        this.invEventUtils = new InventoryEventUtils(this.instance);
    }

    public MainUtils getMainUtils() {
        return this.mainUtils;
    }

    public MaterialUtils getMaterialUtils() {
        return this.materialUtils;
    }

    public GroupUtils getGroupUtils() {
        return groupUtils;
    }

    public InventoryEventUtils getInventoryEventUtils() {
        return invEventUtils;
    }

    /**
     * Out-of-range text such as "2147483648" fails to parse and returns false, as does null.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    public static boolean isLong(String input) {
        try {
            Long.parseLong(input);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * The Integer is unboxed, so it must not be null; any value but 1, such as 2, gives false.
     */
    public static boolean getBooleanFromInt(Integer number) {
        return number == 1;
    }

    /**
     * Inverse of getBooleanFromInt.
     */
    public static Integer getIntegerFromBoolean(boolean bool) {
        return bool ? 1 : 0;
    }
}
