/*
 * Fills a message's {0}, {1} placeholders with the given args using MessageFormat.
 */
package com.prinenia.util;

import java.text.MessageFormat;

public class GT {

    public static String tr(String message, Object... args) {
        return MessageFormat.format(message, args);
    }
}
