// Stand-in for the host platform: builds a form panel row by row on a grid layout: each row has an
// optional label in the first column and its controls in the rest.
package org.jkiss.dbeaver.ui.forms;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class UIPanelBuilder {

    private final Composite panel;
    private boolean grow;

    private UIPanelBuilder(Composite panel) {
        this.panel = panel;
    }

    public static Control build(Composite parent, Consumer<UIPanelBuilder> content) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        content.accept(new UIPanelBuilder(panel));
        return panel;
    }

    public UIPanelBuilder grow(UIGrowX growX) {
        grow = true;
        return this;
    }

    public UIPanelBuilder align(UIAlignX alignX) {
        return this;
    }

    public UIPanelBuilder grow(UIGrowX growX, UIGrowY growY) {
        grow = true;
        if (panel.getLayoutData() instanceof GridData data) {
            data.grabExcessVerticalSpace = true;
            data.verticalAlignment = SWT.FILL;
        }
        return this;
    }

    public UIPanelBuilder align(UIAlignX alignX, UIAlignY alignY) {
        return this;
    }

    public UIPanelBuilder row(Consumer<UIRowBuilder> content) {
        return row(null, content);
    }

    public UIPanelBuilder row(String label, Consumer<UIRowBuilder> content) {
        Label rowLabel = null;
        if (label != null) {
            rowLabel = new Label(panel, SWT.NONE);
            rowLabel.setText(label);
        }
        Composite cells = new Composite(panel, SWT.NONE);
        GridLayout layout = new GridLayout(0, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        cells.setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, grow, false);
        data.horizontalSpan = label == null ? 2 : 1;
        cells.setLayoutData(data);
        content.accept(new UIRowBuilder(cells, rowLabel));
        return this;
    }
}
