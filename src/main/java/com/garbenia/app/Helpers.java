package com.garbenia.app;

import java.util.List;

/**
 * Small helpers shared by the models.
 */
public class Helpers {

    /**
     * Joins the parts with the separator between them, e.g. ("-", [a, b]) gives "a-b".
     */
    public static String join(String separator, List<String> parts) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String part : parts) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(part);
        }
        return sb.toString();
    }
}
