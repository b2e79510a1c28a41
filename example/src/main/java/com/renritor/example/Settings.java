package com.renritor.example;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;

/**
 * The {@code page} verb for a settings panel (an {@link IObjectPropertyConfigurator}) as the host
 * shows it: a network handler's panel edits the k=v connection's handler, an auth model's panel
 * the connection itself. OK is enabled while the panel is complete.
 */
final class Settings extends Dialog {

    private final IObjectPropertyConfigurator<Object, Object> configurator;
    private final Object settings;
    private final Object object;

    @SuppressWarnings("unchecked")
    Settings(Shell shell, IObjectPropertyConfigurator<?, ?> configurator, DBPDataSourceContainer container) {
        super(shell);
        this.configurator = (IObjectPropertyConfigurator<Object, Object>) configurator;
        Method load = Arrays.stream(configurator.getClass().getMethods())
            .filter(method -> method.getName().equals("loadSettings") && !method.isBridge()).findFirst().orElseThrow();
        boolean handler = load.getParameterTypes()[0] == DBWHandlerConfiguration.class;
        this.settings = handler ? container.getConnectionConfiguration().getHandlers().getFirst() : container;
        this.object = handler ? null : container.getConnectionConfiguration().getAuthModel();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(configurator.getClass().getSimpleName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        configurator.createControl(area, object, this::updateButtons);
        configurator.loadSettings(settings);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        updateButtons();
    }

    private void updateButtons() {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(configurator.isComplete());
        }
    }

    @Override
    protected void okPressed() {
        configurator.saveSettings(settings);
        super.okPressed();
    }
}
