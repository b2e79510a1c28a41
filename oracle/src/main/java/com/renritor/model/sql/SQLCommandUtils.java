package com.renritor.model.sql;

import com.renritor.db.oracle.model.OracleConstantsExt;
import com.renritor.db.oracle.model.sql.OracleCommandParameters.Accept;

import java.util.Arrays;

import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateFactory;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateNode;

/**
 * Token patterns of SQL*Plus client commands.
 */
public final class SQLCommandUtils {

    private SQLCommandUtils() {
    }

    /**
     * ACC[EPT] variable [NUM[BER] | CHAR | DATE | BINARY_FLOAT | BINARY_DOUBLE] [FOR[MAT] format] [DEF[AULT] default]
     * [PROMPT text | NOPR[OMPT]] [HIDE]; the parts are kept under the keys of {@link Accept}.
     */
    public static TokenPredicateNode makeAcceptCommandPredicate(TokenPredicateFactory tt) {
        // Type keywords are the enum constant names, so a new ValueType constant becomes an
        // accepted type.
        String[] types = Arrays.stream(Accept.ValueType.values()).map(Enum::name).toArray(String[]::new);
        // The parts match in this order, for example ACCEPT x NUMBER FORMAT 999 DEFAULT 0 PROMPT
        // 'n' HIDE.
        return tt.sequence(
            tt.token(OracleConstantsExt.KW_ACC, OracleConstantsExt.KW_ACCEPT),
            tt.capture(Accept.VARIABLE, tt.any()),
            tt.optional(tt.capture(Accept.TYPE, tt.token(types))),
            tt.optional(tt.token(OracleConstantsExt.KW_FOR, OracleConstantsExt.KW_FORMAT), tt.capture(Accept.FORMAT, tt.any())),
            tt.optional(tt.token(OracleConstantsExt.KW_DEF, OracleConstantsExt.KW_DEFAULT), tt.capture(Accept.DEFAULT, tt.any())),
            tt.optional(tt.alternative(
                tt.sequence(tt.token(OracleConstantsExt.KW_PROMPT), tt.capture(Accept.PROMPT, tt.any())),
                tt.token(OracleConstantsExt.KW_NOPR, OracleConstantsExt.KW_NOPROMPT))),
            tt.optional(tt.token(OracleConstantsExt.KW_HIDE)));
    }
}
