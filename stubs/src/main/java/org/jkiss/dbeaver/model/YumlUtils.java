// Stand-in for the host platform: YAML text, written by SnakeYAML.
package org.jkiss.dbeaver.model;

import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class YumlUtils {

    private YumlUtils() {
    }

    public static String toYaml(Map<String, Object> map) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(map);
    }
}
