// Stand-in for the host platform: hands the JDBC* interfaces on to the driver's own java.sql objects.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCCallableStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;

public final class JDBCWrapper implements InvocationHandler {

    /** Each wrapper type and the java.sql type of the object it wraps. */
    private static final Map<Class<?>, Class<?>> BASE_TYPES = Map.of(
        JDBCSession.class, Connection.class,
        JDBCCallableStatement.class, CallableStatement.class,
        JDBCStatement.class, Statement.class,
        JDBCPreparedStatement.class, PreparedStatement.class,
        JDBCResultSet.class, ResultSet.class,
        JDBCDatabaseMetaData.class, DatabaseMetaData.class);

    private final Object target;
    private final Class<?> baseType;
    private final DBCExecutionContext context;
    private Object owner;

    private JDBCWrapper(Object target, Class<?> baseType, DBCExecutionContext context) {
        this.target = target;
        this.baseType = baseType;
        this.context = context;
    }

    /**
     * A statement whose connection is the session that made it, or a result set whose statement is
     * the one that made it: closing what they give back closes no more than the caller opened.
     */
    public static <T> T wrapOwned(Class<T> type, Object target, Object owner) {
        JDBCWrapper wrapper = new JDBCWrapper(target, BASE_TYPES.get(type), null);
        wrapper.owner = owner;
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, wrapper));
    }

    public static <T> T wrap(Class<T> type, Object target) {
        return wrap(type, target, null);
    }

    /** A session, statement or result set, whose session runs in the given context. */
    static <T> T wrap(Class<T> type, Object target, DBCExecutionContext context) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            new JDBCWrapper(target, BASE_TYPES.get(type), context)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if (baseType == Connection.class && method.getName().equals("close")) {
            // A session borrows the data source's connection.
            return null;
        }
        if (method.getName().equals("getExecutionContext")) {
            return context;
        }
        if (owner != null && (method.getName().equals("getConnection") || method.getName().equals("getStatement"))) {
            return owner;
        }
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        if (method.getName().equals("getOriginal")) {
            return target;
        }
        Object result;
        try {
            result = baseType.getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        Class<?> returnType = method.getReturnType();
        return result != null && BASE_TYPES.containsKey(returnType) ? wrapOwned(returnType, result, proxy) : result;
    }
}
