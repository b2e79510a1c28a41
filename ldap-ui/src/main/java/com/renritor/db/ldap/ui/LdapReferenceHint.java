/*
 * Action hint attached to a result-set cell that holds LDAP references. It carries the data source
 * and the DNs to open, labels itself by how many DNs it has, and on activation hands them to
 * LdapReferenceNavigation with the result-set control as origin.
 */
package com.renritor.db.ldap.ui;

import com.renritor.db.ldap.model.LdapDataSource;

import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Point;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.data.hints.DBDValueHint;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.data.DBDValueHintActionHandler;

record LdapReferenceHint(
    @NotNull
    LdapDataSource dataSource,

    @NotNull
    List<String> dns
) implements DBDValueHint, DBDValueHintActionHandler {
    LdapReferenceHint {
        // List.copyOf takes a copy, so later changes to the caller's list do not affect the hint;
        // it also rejects null elements.
        dns = List.copyOf(dns);
    }

    @NotNull
    @Override
    public HintType getHintType() {
        return HintType.ACTION;
    }

    @Nullable
    @Override
    public String getHintText() {
        return null;
    }

    @Nullable
    @Override
    public String getHintDescription() {
        return getActionText();
    }

    @NotNull
    @Override
    public DBPImage getHintIcon() {
        return UIIcon.LINK;
    }

    @NotNull
    @Override
    public String getActionText() {
        // Example: with dns [x] the text is reference_open_dn bound to x; with two or more DNs it
        // is the generic reference_open.
        return dns.size() == 1 ? NLS.bind(LdapMessages.reference_open_dn, dns.getFirst()) : LdapMessages.reference_open;
    }

    @Override
    public void performAction(
        @NotNull IResultSetController controller,
        @Nullable Point cursorLocation,
        long actionId
    ) {
        // A disposed result-set control means the view is gone, so no navigation starts; while
        // resolution runs, that control is checked again as origin.
        if (!controller.getControl().isDisposed()) {
            LdapReferenceNavigation.open(
                UIUtils.getActiveWorkbenchWindow(),
                dataSource,
                dns,
                controller.getControl()
            );
        }
    }
}
