/*
 * Turns an LDAP attribute array value or a directory reference into an Eclipse hyperlink that
 * opens the referenced entry. It collects the data source and the DNs from the adapted object, and
 * returns no adapter when none of them qualify. The hyperlink's open passes the DNs to
 * LdapReferenceNavigation in the active workbench window.
 */
package com.renritor.db.ldap.ui;

import com.renritor.db.ldap.model.LdapDataSource;
import com.renritor.db.ldap.model.LdapDirectoryAttribute;
import com.renritor.db.ldap.model.LdapDirectoryReference;

import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ui.UIUtils;

public class LdapReferenceAdapterFactory implements IAdapterFactory {
    @Nullable
    @Override
    public <T> T getAdapter(@NotNull Object adaptableObject, @NotNull Class<T> adapterType) {
        // Only IHyperlink is offered, matching getAdapterList; any other requested type gets null.
        if (adapterType != IHyperlink.class) {
            return null;
        }
        final LdapDataSource dataSource;
        final List<String> dns;
        // The DNs from an array value are used as they come, with no navigability filter here.
        if (adaptableObject instanceof LdapDirectoryAttribute.ArrayValue array) {
            dataSource = array.dataSource();
            dns = array.getReferenceDns();
        } else if (adaptableObject instanceof LdapDirectoryReference ref) {
            dataSource = ref.getContainer();
            // A single reference yields a list of zero or one DN, depending on whether the data
            // source reports it as navigable.
            dns = List.of(ref.getDistinguishedName()).stream()
                .filter(dataSource::isReferenceNavigable)
                .toList();
        } else {
            return null;
        }
        // Returning null here means no hyperlink is shown when nothing can be opened.
        if (dns.isEmpty()) {
            return null;
        }
        return adapterType.cast(new IHyperlink() {
            @NotNull
            @Override
            public IRegion getHyperlinkRegion() {
                // The link has no text position of its own, so a zero-length region at offset 0 is
                // returned.
                return new Region(0, 0);
            }

            @Nullable
            @Override
            public String getTypeLabel() {
                return null;
            }

            @NotNull
            @Override
            public String getHyperlinkText() {
                return adaptableObject.toString();
            }

            @Override
            public void open() {
                // No origin control is passed, so navigation later checks only the window shell
                // and the connection.
                LdapReferenceNavigation.open(UIUtils.getActiveWorkbenchWindow(), dataSource, dns);
            }
        });
    }

    @NotNull
    @Override
    public Class<?>[] getAdapterList() {
        return new Class[] {IHyperlink.class};
    }
}
