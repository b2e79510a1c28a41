// Stand-in for the host platform: the cells of one form row.
package org.jkiss.dbeaver.ui.forms;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;

public final class UIRowBuilder {

    private final Composite cells;
    private final Label label;

    UIRowBuilder(Composite cells, Label label) {
        this.cells = cells;
        this.label = label;
    }

    private <C extends Control> C add(C control, boolean grow) {
        ((org.eclipse.swt.layout.GridLayout) cells.getLayout()).numColumns++;
        control.setLayoutData(new GridData(grow ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, grow, false));
        return control;
    }

    public UIRowBuilder titledPanel(String title, Consumer<? super UIPanelBuilder> content) {
        Group group = add(new Group(cells, SWT.NONE), true);
        group.setText(title);
        group.setLayout(new org.eclipse.swt.layout.FillLayout());
        UIPanelBuilder.build(group, content::accept);
        return this;
    }

    public UIRowBuilder panel(Consumer<? super UIPanelBuilder> content) {
        add(UIPanelBuilder.build(cells, content::accept), true);
        return this;
    }

    /** A radio button that shows the value and sets it true when chosen. */
    public UIRowBuilder radioButton(String text, UIObservable<Boolean> value) {
        Button button = add(new Button(cells, SWT.RADIO), false);
        button.setText(text);
        button.setSelection(value.get());
        button.addListener(SWT.Selection, event -> {
            if (button.getSelection()) {
                value.set(true);
            }
        });
        value.addChangeListener((oldValue, newValue) -> button.setSelection(newValue));
        return this;
    }

    public UIRowBuilder horizontalSpacer() {
        add(new Label(cells, SWT.NONE), true);
        return this;
    }

    public UIRowBuilder control(Function<Composite, Control> factory) {
        return control(factory, control -> { });
    }

    public UIRowBuilder control(Function<Composite, Control> factory, Consumer<UIControlBuilder> layout) {
        Control control = add(factory.apply(cells), false);
        layout.accept(new UIControlBuilder((GridData) control.getLayoutData()));
        return this;
    }

    /** Shows the row (its label and cells) only while the value is true. */
    public UIRowBuilder visible(UIObservable<Boolean> value) {
        Consumer<Boolean> show = visible -> {
            UIUtils.setControlVisible(cells, visible);
            if (label != null) {
                UIUtils.setControlVisible(label, visible);
            }
            cells.getParent().layout(true, true);
        };
        show.accept(value.get());
        value.addChangeListener((oldValue, newValue) -> show.accept(newValue));
        return this;
    }

    /** A panel under a check button with the title, shown while the button is checked. */
    public UIRowBuilder expandablePanel(String title, boolean expanded, Consumer<Control> onToggle, Consumer<? super UIPanelBuilder> content) {
        Composite box = add(UIUtils.createComposite(cells, 1), true);
        Button toggle = new Button(box, SWT.CHECK);
        toggle.setText(title);
        toggle.setSelection(expanded);
        Control body = UIPanelBuilder.build(box, content::accept);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        UIUtils.setControlVisible(body, expanded);
        toggle.addListener(SWT.Selection, event -> {
            UIUtils.setControlVisible(body, toggle.getSelection());
            onToggle.accept(body);
        });
        return this;
    }

    public UIRowBuilder textField(UIObservable<String> value, Consumer<UIControlBuilder> layout) {
        return text(SWT.BORDER, value, layout);
    }

    public UIRowBuilder passwordField(UIObservable<String> value, Consumer<UIControlBuilder> layout) {
        return text(SWT.BORDER | SWT.PASSWORD, value, layout);
    }

    /** A text field that shows the value and sets it as it is typed. */
    private UIRowBuilder text(int style, UIObservable<String> value, Consumer<UIControlBuilder> layout) {
        Text text = add(new Text(cells, style), false);
        text.setText(value.get() == null ? "" : value.get());
        text.addListener(SWT.Modify, event -> value.set(text.getText()));
        value.addChangeListener((oldValue, newValue) -> {
            String shown = newValue == null ? "" : newValue;
            if (!text.getText().equals(shown)) {
                text.setText(shown);
            }
        });
        layout.accept(new UIControlBuilder((GridData) text.getLayoutData()));
        return this;
    }

    /** A check button that shows the value and sets it when clicked. */
    public UIRowBuilder checkBox(String text, UIObservable<Boolean> value) {
        Button button = add(new Button(cells, SWT.CHECK), false);
        button.setText(text == null ? "" : text);
        button.setSelection(Boolean.TRUE.equals(value.get()));
        button.addListener(SWT.Selection, event -> value.set(button.getSelection()));
        value.addChangeListener((oldValue, newValue) -> button.setSelection(Boolean.TRUE.equals(newValue)));
        return this;
    }

    public UIRowBuilder label(Consumer<UILabelBuilder> content) {
        content.accept(new UILabelBuilder(add(new Label(cells, SWT.WRAP), false)));
        return this;
    }
}
