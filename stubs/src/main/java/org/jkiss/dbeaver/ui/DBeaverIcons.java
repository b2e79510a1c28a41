// Stand-in for the host platform: the images of icons. "platform:/plugin/BUNDLE/PATH" is read from PATH
// on the class path; the host's own icons (named otherwise) are not to be had and show blank.
package org.jkiss.dbeaver.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBIcon;

public final class DBeaverIcons {

    private static final Map<String, Image> IMAGES = new HashMap<>();

    private DBeaverIcons() {
    }

    public static Image getImage(DBIcon icon) {
        return IMAGES.computeIfAbsent(icon.getLocation(), location -> {
            if (!location.startsWith("platform:/plugin/")) {
                return new Image(Display.getDefault(), 16, 16);
            }
            String path = location.replaceFirst("^platform:/plugin/[^/]+/", "");
            try (InputStream stream = DBeaverIcons.class.getClassLoader().getResourceAsStream(path)) {
                if (stream == null) {
                    throw new IllegalArgumentException("No icon " + location);
                }
                return new Image(Display.getDefault(), stream);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read icon " + location, e);
            }
        });
    }

    /** The icon's image, or null for the host's own icons (a button then shows its text). */
    public static ImageDescriptor getImageDescriptor(DBIcon icon) {
        return icon.getLocation().startsWith("platform:/plugin/") ? ImageDescriptor.createFromImage(getImage(icon)) : null;
    }
}
