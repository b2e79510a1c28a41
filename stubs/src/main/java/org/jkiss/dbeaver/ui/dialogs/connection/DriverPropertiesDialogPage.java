// Stand-in for the host platform: a page that edits the connection's driver properties, one name=value a line.
package org.jkiss.dbeaver.ui.dialogs.connection;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;

public class DriverPropertiesDialogPage extends ConnectionPageAbstract {

    private final ConnectionPageAbstract hostPage;
    private Text propertiesText;
    private String shownText;

    public DriverPropertiesDialogPage(ConnectionPageAbstract hostPage) {
        this.hostPage = hostPage;
        setTitle("Driver properties");
    }

    @Override
    public void createControl(Composite parent) {
        Composite panel = UIUtils.createComposite(parent, 1);
        UIUtils.createControlLabel(panel, "Driver properties (name=value, one a line)");
        propertiesText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        propertiesText.setLayoutData(new GridData(GridData.FILL_BOTH));
        setControl(panel);
    }

    @Override
    public void loadSettings() {
        StringBuilder lines = new StringBuilder();
        hostPage.site.getActiveDataSource().getConnectionConfiguration().getProperties()
            .forEach((name, value) -> lines.append(name).append('=').append(value).append('\n'));
        propertiesText.setText(shownText = lines.toString());
    }

    /** Writes back only the properties changed here: other pages may have saved the rest. */
    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        Map<String, String> shown = parse(shownText), typed = parse(propertiesText.getText());
        shown.keySet().stream().filter(name -> !typed.containsKey(name)).forEach(configuration::removeProperty);
        typed.forEach((name, value) -> {
            if (!value.equals(shown.get(name))) {
                configuration.setProperty(name, value);
            }
        });
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> properties = new LinkedHashMap<>();
        for (String line : text.split("\\R")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                properties.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return properties;
    }
}
