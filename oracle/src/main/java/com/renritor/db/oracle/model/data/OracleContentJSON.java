/*
 * Holds JSON as character content and converts between that text and the binary JSON form stored
 * in BLOBs. On read, tryFrom checks a blob's leading bytes, runs a binary-to-text conversion and
 * wraps the UTF-8 result. On write, bindParameter converts the text back to binary and binds it as
 * a new BLOB. Both directions share convertJson. It reaches the parser and generator by reflection
 * through the JDBC driver's class loader, so this code needs no compile-time link to those
 * classes.
 */
package com.renritor.db.oracle.model.data;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.data.JDBCContentChars;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class OracleContentJSON extends JDBCContentChars {
    private static final byte[] OSON_MAGIC = new byte[]{(byte) 0xFF, 'J', 'Z'};

    private static final String JSON_FACTORY_CLASS = "oracle.sql.json.OracleJsonFactory";
    private static final String JSON_FACTORY_CREATE_TEXT_PARSER = "createJsonTextParser";
    private static final String JSON_FACTORY_CREATE_BINARY_PARSER = "createJsonBinaryParser";
    private static final String JSON_FACTORY_CREATE_TEXT_GENERATOR = "createJsonTextGenerator";
    private static final String JSON_FACTORY_CREATE_BINARY_GENERATOR = "createJsonBinaryGenerator";
    private static final String JSON_GENERATOR_CLASS = "oracle.sql.json.OracleJsonGenerator";
    private static final String JSON_GENERATOR_WRITE_PARSER = "writeParser";

    public OracleContentJSON(DBCExecutionContext executionContext, String data) {
        super(executionContext, data);
    }

    public OracleContentJSON(OracleContentJSON source) {
        super(source);
    }

    public static OracleContentJSON tryFrom(JDBCSession session, Blob blob) throws DBCException {
        try {
            // JDBC blob positions are 1-based, so getBytes(1, 3) reads the first three bytes. A
            // blob shorter than 4 bytes is rejected even when its first three bytes match, so a
            // 3-byte blob returns null.
            if (blob == null || blob.length() < 4 || !Arrays.equals(blob.getBytes(1, 3), OSON_MAGIC)) {
                return null;
            }
            var os = new ByteArrayOutputStream();
            try (var is = blob.getBinaryStream()) {
                convertJson(session, is, os, false);
            }
            // The output stream is read only after convertJson returns, by which point its
            // generator has been closed.
            return new OracleContentJSON(session.getExecutionContext(), os.toString(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            throw new DBCException("Error reading JSON", e, session.getExecutionContext());
        }
    }

    /**
     * Converts the text held by this object into binary JSON and copies the bytes into a new Blob
     * created on the underlying JDBC connection. Every failure, including a reflection failure,
     * becomes a DBCException.
     */
    private Blob convertIntoBlob(JDBCSession session) throws DBCException {
        try {
            var os = new ByteArrayOutputStream();
            try (var is = getContentStream()) {
                convertJson(session, is, os, true);
            }
            var blob = session.getOriginal().createBlob();
            // Writing at position 1 fills the empty blob with the whole converted byte array.
            blob.setBytes(1, os.toByteArray());
            return blob;
        } catch (Throwable e) {
            throw new DBCException("Error writing JSON", e, session.getExecutionContext());
        }
    }

    public void bindParameter(JDBCSession session, JDBCPreparedStatement stmt, DBSTypedObject columnType, int paramIndex) throws DBCException {
        try {
            // convertIntoBlob already reports its own errors as DBCException, so only the
            // SQLException from setBlob is wrapped here.
            stmt.setBlob(paramIndex, convertIntoBlob(session));
        } catch (SQLException e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @NotNull
    @Override
    public JDBCContentChars cloneValue(DBRProgressMonitor monitor) {
        return new OracleContentJSON(this);
    }

    /**
     * With fromText true this pairs a text parser with a binary generator, converting text to
     * binary. With false it pairs a binary parser with a text generator. writeParser then copies
     * everything the parser reads into the generator.
     */
    private static void convertJson(JDBCSession session, InputStream is, OutputStream os, boolean fromText)
            throws Throwable {
        // Loading through the connection's class loader finds the driver's JSON classes even when
        // they are not visible to this class's loader.
        var classLoader = session.getOriginal().getClass().getClassLoader();
        var jsonFactoryClass = Class.forName(JSON_FACTORY_CLASS, true, classLoader);
        var createParserMethod = jsonFactoryClass.getDeclaredMethod(fromText
                ? JSON_FACTORY_CREATE_TEXT_PARSER
                : JSON_FACTORY_CREATE_BINARY_PARSER,
            InputStream.class);
        var createGeneratorMethod = jsonFactoryClass.getDeclaredMethod(fromText
                ? JSON_FACTORY_CREATE_BINARY_GENERATOR
                : JSON_FACTORY_CREATE_TEXT_GENERATOR,
            OutputStream.class);
        var jsonGeneratorClass = Class.forName(JSON_GENERATOR_CLASS, true, classLoader);
        var writeParserMethod = jsonGeneratorClass.getDeclaredMethod(JSON_GENERATOR_WRITE_PARSER, Object.class);
        var factory = jsonFactoryClass.getConstructor().newInstance();
        // The resources close in reverse order, generator first and then the parser, before either
        // stream is used by the caller.
        try (var parser = (Closeable) createParserMethod.invoke(factory, is);
             var generator = (Closeable) createGeneratorMethod.invoke(factory, os)) {
            writeParserMethod.invoke(generator, parser);
        }
    }
}
