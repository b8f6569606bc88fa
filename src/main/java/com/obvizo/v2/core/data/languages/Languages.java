/*
 * Returns the fixed English check-in text, which the receiver test expects as the notification
 * title.
 */
package com.obvizo.v2.core.data.languages;

public class Languages {

    public static String getYoureChekdedin() {
        return "You're checked in";
    }
}
