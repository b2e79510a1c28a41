// Stand-in for the host platform: a folder of child objects, read by an @Association getter.
package org.jkiss.dbeaver.model.navigator.meta;

import java.lang.reflect.Method;

public class DBXTreeItem extends DBXTreeNode {

    private final Method getter;
    private final String propertyName;

    DBXTreeItem(Method getter) {
        super(getter.getReturnType(), label(getter));
        this.getter = getter;
        String name = getter.getName().replaceFirst("^get", "");
        this.propertyName = Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** "getDirectoryRoots" is labelled "Directory roots". */
    private static String label(Method getter) {
        String words = getter.getName().replaceFirst("^get", "").replaceAll("(?<=[a-z])(?=[A-Z])", " ");
        return words.charAt(0) + words.substring(1).toLowerCase();
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Method getGetter() {
        return getter;
    }
}
