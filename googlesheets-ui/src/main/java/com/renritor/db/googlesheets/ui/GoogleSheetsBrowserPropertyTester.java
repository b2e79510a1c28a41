/*
 * Evaluates the canOpenInBrowser property for a navigator node by asking GoogleSheetsBrowser
 * whether the node's model object is supported; the open-in-browser handler repeats the same check
 * when it runs.
 */
package com.renritor.db.googlesheets.ui;

import com.renritor.db.googlesheets.model.GoogleSheetsBrowser;

import org.eclipse.core.expressions.PropertyTester;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseItem;

/**
 * Enables "Open in Google Sheets" entries only for Google Sheets navigator nodes.
 */
public class GoogleSheetsBrowserPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Any other property name, a receiver that is not a database item, or an unsupported
        // object yields false, and args and expectedValue are ignored.
        return "canOpenInBrowser".equals(property)
            && receiver instanceof DBNDatabaseItem item
            && GoogleSheetsBrowser.supports(item.getObject());
    }
}
