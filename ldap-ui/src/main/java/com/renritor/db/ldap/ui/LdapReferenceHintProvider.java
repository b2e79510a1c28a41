/*
 * Supplies a link action hint for result-set cells whose value is one LDAP DN or a collection of
 * DN references. It works only for LDAP data sources, gathers distinct DNs and keeps those the
 * data source reports as navigable. It then wraps them in one LdapReferenceHint.
 */
package com.renritor.db.ldap.ui;

import com.renritor.db.ldap.model.LdapDataSource;
import com.renritor.jdbc.ldap.LdapDn;
import com.renritor.jdbc.ldap.LdapDnValues;

import java.util.EnumSet;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDResultSetModel;
import org.jkiss.dbeaver.model.data.DBDValueRow;
import org.jkiss.dbeaver.model.data.hints.DBDCellHintProvider;
import org.jkiss.dbeaver.model.data.hints.DBDValueHint;

public class LdapReferenceHintProvider implements DBDCellHintProvider {
    @Nullable
    @Override
    public DBDValueHint[] getCellHints(
        @NotNull DBDResultSetModel model,
        @NotNull DBDAttributeBinding attr,
        @NotNull DBDValueRow row,
        @Nullable Object value,
        @NotNull EnumSet<DBDValueHint.HintType> supportedHints,
        int hintForceOptions
    ) {
        // Returns null when the viewer does not accept action hints or the column is not backed by
        // an LdapDataSource.
        if (!supportedHints.contains(DBDValueHint.HintType.ACTION) || !(attr.getDataSource() instanceof LdapDataSource dataSource)) {
            return null;
        }
        List<String> dns;
        if (value instanceof LdapDn dn) {
            dns = List.of(dn.getDistinguishedName());
        } else if (value instanceof LdapDnValues values) {
            // distinct removes repeated DNs and keeps first-seen order, e.g. [a, b, a] becomes [a,
            // b].
            dns = values.getReferences().stream()
                .map(LdapDn::getDistinguishedName)
                .distinct()
                .toList();
        } else {
            return null;
        }
        // Filtering comes after collection, so both value kinds get the same navigability rule.
        dns = dns.stream()
            .filter(dataSource::isReferenceNavigable)
            .toList();

        // Null when no DN is left, so the cell shows no link icon.
        return dns.isEmpty() ? null : new DBDValueHint[] {new LdapReferenceHint(dataSource, dns)};
    }
}
