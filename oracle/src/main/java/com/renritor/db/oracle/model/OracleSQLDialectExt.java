/*
 * Extends the Oracle SQL dialect for client-side commands. Their keywords, full and abbreviated,
 * are added to the dialect's keywords when driver settings are initialized, and a predicate for
 * ACCEPT commands joins the tokens the parser skips.
 */
package com.renritor.db.oracle.model;

import com.renritor.model.sql.SQLCommandUtils;

import java.util.List;

import org.jkiss.dbeaver.ext.oracle.model.OracleSQLDialect;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateFactory;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateSet;

public class OracleSQLDialectExt extends OracleSQLDialect {

    @Override
    public void initDriverSettings(JDBCSession session, JDBCDataSource dataSource, JDBCDatabaseMetaData metaData) {
        // Both short and full spellings are registered, such as ACC and ACCEPT, so either form is
        // known to the dialect.
        this.addSQLKeywords(List.of(
            OracleConstantsExt.KW_ACC,
            OracleConstantsExt.KW_ACCEPT,
            OracleConstantsExt.KW_FOR,
            OracleConstantsExt.KW_FORMAT,
            OracleConstantsExt.KW_DEF,
            OracleConstantsExt.KW_DEFAULT,
            OracleConstantsExt.KW_PROMPT,
            OracleConstantsExt.KW_NOPR,
            OracleConstantsExt.KW_NOPROMPT,
            OracleConstantsExt.KW_PA,
            OracleConstantsExt.KW_PAUSE,
            OracleConstantsExt.KW_HIDE
        ));

        super.initDriverSettings(session, dataSource, metaData);
    }

    @Override
    protected TokenPredicateSet makeDialectSkipTokenPredicatesImpl(JDBCDataSource dataSource, TokenPredicateFactory tt) {
        // The inherited skip set is extended in place and returned, so every base rule stays in
        // force.
        TokenPredicateSet conditions = super.makeDialectSkipTokenPredicatesImpl(dataSource, tt);

        // Add skipped commands
        conditions.add(SQLCommandUtils.makeAcceptCommandPredicate(tt));

        return conditions;
    }

}
