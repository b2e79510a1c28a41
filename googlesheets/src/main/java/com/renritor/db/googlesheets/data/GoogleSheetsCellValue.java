/*
 * Holds one spreadsheet cell as its raw input, rendered text and computed value, plus flags for a
 * formula and a pending formula. It converts back into the driver's cell type and gives the
 * computed value, not the raw input, to the data layer as its raw value.
 */
package com.renritor.db.googlesheets.data;

import com.renritor.jdbc.googlesheets.GoogleSheetsCell;

import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public record GoogleSheetsCellValue(
        Object rawValue,
        String renderedValue,
        Object effectiveValue,
        boolean formula,
        boolean pendingFormula
) implements DBDValueCloneable {
    public GoogleSheetsCellValue(Object rawValue, String renderedValue, Object effectiveValue, boolean formula) {
        this(rawValue, renderedValue, effectiveValue, formula, false);
    }

    public GoogleSheetsCellValue(Object rawValue, String renderedValue, Object effectiveValue) {
        // A raw String starting with "=" marks a formula, so "=A1+1" gives true while the number
        // 42 or the text "A1" gives false.
        this(rawValue, renderedValue, effectiveValue, rawValue instanceof String text && text.startsWith("="));
    }

    public GoogleSheetsCell toJdbcCell() {
        return new GoogleSheetsCell(rawValue, renderedValue, effectiveValue, formula);
    }

    @Override
    public GoogleSheetsCellValue cloneValue(DBRProgressMonitor monitor) {
        return new GoogleSheetsCellValue(rawValue, renderedValue, effectiveValue, formula, pendingFormula);
    }

    public String getFormula() {
        // A pending formula is hidden, so a formula cell yields its text only while pendingFormula
        // is false.
        return formula && !pendingFormula && rawValue instanceof String text ? text : null;
    }

    @Override
    public Object getRawValue() {
        return effectiveValue;
    }

    @Override
    public boolean isNull() {
        // The cell counts as null only when all three values are null.
        return rawValue == null && renderedValue == null && effectiveValue == null;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public String toString() {
        return renderedValue == null ? "" : renderedValue;
    }
}
