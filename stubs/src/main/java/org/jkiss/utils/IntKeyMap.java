// Stand-in for the host platform: a map with int keys.
package org.jkiss.utils;

import java.util.HashMap;

public class IntKeyMap<VALUE> extends HashMap<Integer, VALUE> {

    public VALUE get(int key) {
        return super.get(key);
    }

    public VALUE put(int key, VALUE value) {
        return super.put(key, value);
    }
}
