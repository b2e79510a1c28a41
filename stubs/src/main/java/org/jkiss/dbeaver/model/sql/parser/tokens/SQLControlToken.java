// Stand-in for the host platform: the token of a control command (a client command, not SQL).
package org.jkiss.dbeaver.model.sql.parser.tokens;

public class SQLControlToken {

    private final String commandId;

    public SQLControlToken(String commandId) {
        this.commandId = commandId;
    }

    public String getCommandId() {
        return commandId;
    }
}
