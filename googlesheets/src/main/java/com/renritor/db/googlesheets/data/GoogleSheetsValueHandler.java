package com.renritor.db.googlesheets.data;

import com.renritor.jdbc.googlesheets.GoogleSheetsCell;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.data.handlers.JDBCObjectValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Handles CELL values: the driver's cells become GoogleSheetsCellValue (shown as the sheet shows
 * them), and the cell editor's formula and value texts become a new cell value.
 */
public class GoogleSheetsValueHandler extends JDBCObjectValueHandler {
    /**
     * The class has no state, so one shared instance serves all columns.
     */
    public static final GoogleSheetsValueHandler INSTANCE = new GoogleSheetsValueHandler();

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) {
        if (object instanceof GoogleSheetsCellValue value) {
            return copy ? value.cloneValue(null) : value;
        }
        if (object instanceof GoogleSheetsCell cell) {
            return new GoogleSheetsCellValue(cell.rawValue(), cell.renderedValue(), cell.effectiveValue(), cell.formula());
        }
        // Any other value is wrapped with itself as the raw and effective value and its
        // String.valueOf as the rendered text. Null stays null.
        return object == null ? null : new GoogleSheetsCellValue(object, String.valueOf(object), object);
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        return value instanceof GoogleSheetsCellValue cell ? cell.toString() : super.getValueDisplayString(column, value, format);
    }

    /** The cell's formula, or "" when it has none. */
    public static String getFormulaEditorText(Object value) {
        return value instanceof GoogleSheetsCellValue cell && cell.getFormula() != null ? cell.getFormula() : "";
    }

    /** What the value box shows: a formula's result as the sheet shows it, else the value as typed. */
    public static String getValueEditorText(Object value) {
        if (!(value instanceof GoogleSheetsCellValue cell)) {
            return value == null ? "" : value.toString();
        }
        Object shown = cell.formula() ? cell.renderedValue() : cell.rawValue();
        // Whole doubles drop the fraction: 14.0 shows as "14", while 14.5 stays "14.5". Infinities
        // go to toString, and NaN fails the equality test.
        if (shown instanceof Double number && number == Math.rint(number) && !number.isInfinite()) {
            return String.valueOf(number.longValue());
        }
        return shown == null ? "" : shown.toString();
    }

    /**
     * The cell value the editors' texts make: the original value where they are unchanged, a formula
     * whose result is not known yet, a typed value, or null for a cleared cell.
     */
    public static Object getValueFromEditors(Object original, String formula, String value) throws DBCException {
        // A non-empty formula wins, and the value text is then ignored.
        if (!formula.isEmpty()) {
            if (!formula.startsWith("=")) {
                throw new DBCException("A formula starts with '=': " + formula);
            }
            // Returning the original marks an unchanged formula as no edit. A new formula has no
            // rendered or effective result yet.
            return formula.equals(getFormulaEditorText(original)) ? original
                : new GoogleSheetsCellValue(formula, null, null, true, true);
        }
        // If the original had a formula that is now cleared, this never matches, so a value text
        // of "14" becomes a new typed value.
        if (getFormulaEditorText(original).isEmpty() && value.equals(getValueEditorText(original))) {
            return original;
        }
        // A typed value is kept as a string in all three places, so "15" is stored as text, not a
        // number.
        return value.isEmpty() ? null : new GoogleSheetsCellValue(value, value, value);
    }
}
