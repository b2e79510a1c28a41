// Stand-in for the host platform: a PostgreSQL object with script text.
package org.jkiss.dbeaver.ext.postgresql.model;

public interface PostgreScriptObjectExt {
}
