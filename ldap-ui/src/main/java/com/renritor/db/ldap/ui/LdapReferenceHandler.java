/*
 * Command handler that opens the LDAP entries referenced by the selected attributes.
 * collectReferences groups their DNs by data source, and execute starts one navigation per data
 * source. The focused control at invocation is passed as origin, so navigation stops if that
 * control is disposed first.
 */
package com.renritor.db.ldap.ui;

import com.renritor.db.ldap.model.LdapDataSource;
import com.renritor.db.ldap.model.LdapDirectoryAttribute;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class LdapReferenceHandler extends AbstractHandler {
    @Nullable
    @Override
    public Object execute(ExecutionEvent event) {
        if (HandlerUtil.getCurrentSelection(event) instanceof IStructuredSelection selection) {
            // Read before the navigations start; if it is not a Control, null is passed and only
            // the shell is checked.
            final Object focus = HandlerUtil.getVariable(event, ISources.ACTIVE_FOCUS_CONTROL_NAME);
            collectReferences(selection).forEach((dataSource, dns) -> LdapReferenceNavigation.open(
                HandlerUtil.getActiveWorkbenchWindow(event),
                dataSource,
                List.copyOf(dns),
                focus instanceof Control control ? control : null
            ));
        }
        return null;
    }

    /**
     * Groups referenced DNs by data source; returns an empty map unless every selected element is a reference attribute.
     */
    @NotNull
    static Map<LdapDataSource, Set<String>> collectReferences(@NotNull IStructuredSelection selection) {
        final Map<LdapDataSource, Set<String>> references = new LinkedHashMap<>();
        for (Object item : selection) {
            final DBSObject object = DBUtils.getFromObject(item);
            if (!(object instanceof LdapDirectoryAttribute attribute)) {
                // An item that does not resolve to an LDAP attribute makes the whole selection
                // unusable, so nothing is opened.
                return Map.of();
            }
            final List<String> dns = attribute.getReferenceDns();
            if (dns.isEmpty()) {
                // An attribute with no reference DNs likewise discards the entire selection rather
                // than being skipped.
                return Map.of();
            }
            // Example: attributes with DNs [a, b] and [b, c] on the same data source merge to
            // {source: [a, b, c]}, because the LinkedHashSet drops the duplicate b and keeps
            // insertion order.
            references.computeIfAbsent(attribute.getDataSource(), ignored -> new LinkedHashSet<>()).addAll(dns);
        }
        return references;
    }
}
