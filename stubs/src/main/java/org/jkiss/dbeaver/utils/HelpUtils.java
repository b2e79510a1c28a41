// Stand-in for the host platform: where the help pages are.
package org.jkiss.dbeaver.utils;

public final class HelpUtils {

    private HelpUtils() {
    }

    /** The help page of the topic, at the anchor, in the help that ships with the host (help/). */
    public static String getHelpExternalReference(String topic, String anchor) {
        return "help/" + topic + ".html#" + anchor;
    }
}
