// Stand-in for the host platform: stream helpers.
package org.jkiss.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public final class IOUtils {

    private IOUtils() {
    }

    public static String readToString(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        return text.toString();
    }
}
