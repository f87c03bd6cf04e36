package pl.lorrato.groupchat.utils;

import java.util.Arrays;
import java.util.List;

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
}
