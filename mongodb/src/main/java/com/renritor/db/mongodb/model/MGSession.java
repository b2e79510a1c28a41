/*
 * Wraps one entry of the inprog array from a currentOp result and exposes some of its fields as
 * viewable properties, ordered 1 to 5. Each getter reads the stored Document when it is called, so
 * nothing is parsed up front.
 */
package com.renritor.db.mongodb.model;

import org.bson.Document;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.dbeaver.model.meta.Property;

/**
 * One operation of the server, as currentOp lists it.
 */
public class MGSession implements DBAServerSession {

    private final Document operation;

    MGSession(Document operation) {
        this.operation = operation;
    }

    @Override
    @Property(viewable = true, order = 1)
    public Object getSessionId() {
        // Returned as an untyped Object and passed back unchanged as the op value of killOp by
        // MGSessionManager.
        return operation.get("opid");
    }

    @Property(viewable = true, order = 2)
    public boolean isActive() {
        // A missing active field reads as false, so such an operation shows as idle.
        return operation.getBoolean("active", false);
    }

    @Property(viewable = true, order = 3)
    public String getClient() {
        return operation.getString("client");
    }

    @Property(viewable = true, order = 4)
    public String getNamespace() {
        return operation.getString("ns");
    }

    @Property(viewable = true, order = 5)
    public String getCommand() {
        Object command = operation.get("command");
        // A command sub-document is rendered as JSON. Anything else goes through String.valueOf,
        // so an absent command shows as the text null.
        return command instanceof Document document ? document.toJson() : String.valueOf(command);
    }

    @Override
    public String toString() {
        // Parts are joined with single spaces, so active or idle always stands as a separate word;
        // absent string fields show as null.
        return operation.getString("desc") + " " + (isActive() ? "active" : "idle") + " " + getClient() + " " + getNamespace() + " " + getCommand();
    }
}
