package pl.lorrato.groupchat.utils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Splits a message into its words, each keeping the space that follows it, so that joining
     * the words again gives back the message.
     */
    public static List<String> getWordsFromMessage(String message) {
        return Arrays.asList(message.split("(?<= )"));
    }

    public static String getStringFromList(List<String> list) {
        return String.join(", ", list);
    }

    private static final Pattern LEGACY_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    private static final String LEGACY_CODE_CHARS = "0123456789abcdefklmnor";
    private static final String[] MINIMESSAGE_TAGS = { "black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset" };

    /**
     * Turns '&' colour and format codes into the matching MiniMessage tags, so "&aHi" becomes
     * "<green>Hi"; an '&' that starts no code is kept as it is.
     */
    public static String legacyCodesToMiniMessage(String text) {
        return LEGACY_CODE.matcher(text).replaceAll(code -> "<" + MINIMESSAGE_TAGS[LEGACY_CODE_CHARS.indexOf(code.group(1).toLowerCase())] + ">");
    }
}
