/*
 * Provides the access-token form for a Google Sheets connection. loadSettings copies the stored
 * token and the data source's save-password flag into observable fields, and edits report through
 * onChange. saveSettings builds new token credentials from the field and stores them together with
 * the remember flag. Unlike the OAuth form it keeps no session state, so each settings method
 * depends only on the data source passed in.
 */
package com.renritor.db.googlesheets.ui.auth;

import com.renritor.db.googlesheets.auth.GoogleSheetsTokenAuthModel;
import com.renritor.db.googlesheets.auth.GoogleSheetsTokenCredentials;
import com.renritor.db.googlesheets.ui.GoogleSheetsUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.forms.UIAlignX;
import org.jkiss.dbeaver.ui.forms.UIAlignY;
import org.jkiss.dbeaver.ui.forms.UIGrowX;
import org.jkiss.dbeaver.ui.forms.UIGrowY;
import org.jkiss.dbeaver.ui.forms.UIObservable;
import org.jkiss.dbeaver.ui.forms.UIPanelBuilder;
import org.jkiss.utils.CommonUtils;

/**
 * UI for the Google Sheets access-token authentication method: a masked
 * access token field and a "remember" option.
 */
public class GoogleSheetsTokenConfigurator implements IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> {

    /**
     * Bound to the masked field and the checkbox; empty and false until loadSettings runs.
     */
    private final UIObservable<String> accessToken = UIObservable.of("");
    private final UIObservable<Boolean> remember = UIObservable.of(false);

    @Override
    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable onChange) {
        Control panel = UIPanelBuilder.build(parent, pb -> pb
            .row(GoogleSheetsUIMessages.token_access_token, rb ->
                rb.passwordField(accessToken, tb -> tb.grow(UIGrowX.ALWAYS).align(UIAlignX.FILL)))
            .row(rb -> rb.checkBox(GoogleSheetsUIMessages.token_remember, remember))
            .row(rb -> rb.panel(info ->
                info.grow(UIGrowX.ALWAYS, UIGrowY.ALWAYS).align(UIAlignX.FILL, UIAlignY.FILL)
                    .row(row -> row
                        .label(lb -> lb.image(DBIcon.SMALL_INFO).align(UIAlignY.TOP))
                        .label(lb -> lb
                            .text(GoogleSheetsUIMessages.token_description)
                            .wrap()
                            .grow(UIGrowX.ALWAYS, UIGrowY.ALWAYS)
                            .align(UIAlignX.FILL, UIAlignY.FILL))))));
        // Spans both columns of the parent's grid and grows in both directions.
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Each edit calls onChange so the host learns that the form changed.
        accessToken.addChangeListener((prev, value) -> onChange.run());
        remember.addChangeListener((prev, value) -> onChange.run());
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        GoogleSheetsTokenCredentials credentials = new GoogleSheetsTokenAuthModel()
            .loadCredentials(dataSource, dataSource.getConnectionConfiguration());
        // notEmpty turns a missing token into an empty string, so the field and the isBlank check
        // in isComplete never receive null.
        accessToken.set(CommonUtils.notEmpty(credentials.getAccessToken()));
        remember.set(dataSource.isSavePassword());
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        GoogleSheetsTokenAuthModel model = new GoogleSheetsTokenAuthModel();
        // Credentials are rebuilt on each save and hold only the access token from the field.
        GoogleSheetsTokenCredentials credentials = model.createCredentials();
        credentials.setAccessToken(accessToken.get());
        model.saveCredentials(dataSource, dataSource.getConnectionConfiguration(), credentials);
        dataSource.setSavePassword(remember.get());
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {
        // Reset reloads the stored values and drops unsaved edits.
        loadSettings(dataSource);
    }

    public boolean isComplete() {
        // A token made only of whitespace counts as missing, so the form is complete only when the
        // token has at least one non-whitespace character.
        return !accessToken.get().isBlank();
    }
}
