/*
 * Reads the first column of a query's rows through an Oracle BLOB value handler and prints each
 * value; with text= set, it also rewrites the last value read and stores it through an update
 * statement. run connects, opens a metadata session and calls print, which returns the last row's
 * value. That value must be JDBCContentChars to take the new text. The handler turns the edited
 * content into a value and binds it as parameter 1 of the update, then print runs the query again.
 * SQL failures are rethrown as DBException, and the container is disconnected in every case.
 */
package com.renritor.example;

import java.sql.SQLException;
import java.sql.Types;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.data.OracleBLOBValueHandler;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.data.JDBCContentChars;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code value CLASS k=v... value=HANDLER [text=TEXT update=UPDATE] -- QUERY}: prints the first column of the rows as the
 * BLOB value handler HANDLER (its INSTANCE) reads it; with text, writes TEXT into the last value read, as its editor
 * does, stores it through UPDATE (its one parameter bound by the handler) and prints the rows again.
 */
final class Value {

    /**
     * Type description given to every handler call, for the fetched column and the bound parameter
     * alike, whatever the real column type is.
     */
    private static final DBSTypedObject BLOB = new DBSTypedObject() {
        @Override
        public String getTypeName() {
            return "BLOB";
        }

        @Override
        public int getTypeID() {
            return Types.BLOB;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.OBJECT;
        }
    };

    private Value() {
    }

    static void run(Main.Args args) throws Exception {
        // The class named by value= must have a public static INSTANCE field holding an
        // OracleBLOBValueHandler; null is passed as the target because the field is static.
        OracleBLOBValueHandler handler = (OracleBLOBValueHandler) Class.forName(args.settings().get("value")).getField("INSTANCE").get(null);
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        // Try-with-resources closes the session before the catch and finally blocks run, so it is
        // closed before the container disconnects.
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(Main.MONITOR, (DBSObject) dataSource, "Value")) {
            DBDContent value = print(session, handler, args.tail());
            if (args.settings().containsKey("text")) {
                // Also reached when the query returned no rows, since print then returns null,
                // which matches no type.
                if (!(value instanceof JDBCContentChars chars)) {
                    throw new DBException("The value is not text");
                }
                chars.updateContents(args.settings().get("text"));
                try (JDBCPreparedStatement statement = session.prepareStatement(args.settings().get("update"))) {
                    // The edited content goes through getValueFromObject with copy and validate
                    // both true, and the result is bound as parameter 1 of the update statement.
                    handler.bindValueObject(session, statement, BLOB, 1, handler.getValueFromObject(session, BLOB, chars, true, true));
                    System.out.println(statement.executeUpdate() + " row(s) changed");
                }
                print(session, handler, args.tail());
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        } finally {
            container.disconnect();
        }
    }

    /**
     * Returns the value of the last row, or null when there are no rows; every row's value is
     * printed after the simple name of its class.
     */
    private static DBDContent print(JDBCSession session, OracleBLOBValueHandler handler, String query) throws SQLException, DBException {
        DBDContent value = null;
        try (JDBCStatement statement = session.createStatement(); JDBCResultSet rows = statement.executeQuery(query)) {
            while (rows.next()) {
                value = handler.fetchValueObject(session, rows, BLOB, 1);
                System.out.println(value.getClass().getSimpleName() + ": " + value);
            }
        }
        return value;
    }
}
