/*
 * Connects through the container built from the arguments, looks up the object at the given path
 * and prints its definition. For an object with extended source it then prints a blank line and
 * that source. The container is disconnected in every case, including when the path reaches no
 * object with a definition.
 */
package com.renritor.example;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.DBPScriptObjectExt;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/** {@code ddl CLASS k=v... -- PATH}: prints the source of the object reached by the path (and its extended source). */
final class Ddl {

    private Ddl() {
    }

    static void run(Main.Args args) throws Exception {
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        try {
            if (!(Main.find(dataSource, args.tail()) instanceof DBPScriptObject object)) {
                throw new DBException(args.tail() + " has no source");
            }
            System.out.println(object.getObjectDefinitionText(Main.MONITOR, Map.of()));
            if (object instanceof DBPScriptObjectExt extended) {
                System.out.println();
                System.out.println(extended.getExtendedDefinitionText(Main.MONITOR));
            }
        } finally {
            container.disconnect();
        }
    }
}
