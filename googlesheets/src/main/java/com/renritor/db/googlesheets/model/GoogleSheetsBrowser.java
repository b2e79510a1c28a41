/*
 * Builds the browser address for a spreadsheet or one of its sheets. A schema stands for a
 * spreadsheet and a table for a sheet; both are resolved to identifiers through the live driver
 * connection, then checked and formatted by buildURL.
 */
package com.renritor.db.googlesheets.model;

import com.renritor.jdbc.googlesheets.GoogleSheetsConnection;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public final class GoogleSheetsBrowser {
    private GoogleSheetsBrowser() {
    }

    public static boolean supports(DBSObject object) {
        return (object instanceof GenericSchema || object instanceof GoogleSheetsTable)
                && object.getDataSource() instanceof GoogleSheetsDataSource;
    }

    public static String getURL(DBRProgressMonitor monitor, DBSObject object) throws DBException {
        if (!supports(object)) {
            throw new DBException("Not a Google Sheets spreadsheet or sheet");
        }
        // A sheet is resolved through the spreadsheet that owns it.
        GenericSchema schema = object instanceof GenericSchema spreadsheet
                ? spreadsheet
                : ((GoogleSheetsTable) object).getSchema();
        if (schema == null) {
            throw new DBException("Google Sheets spreadsheet is missing");
        }
        try {
            // The sheet name is passed only for a table; for a spreadsheet it is null.
            GoogleSheetsConnection.ObjectIdentifiers identifiers = ((GoogleSheetsDataSource) object.getDataSource())
                    .getConnection(monitor)
                    .getObjectIdentifiers(
                            schema.getName(),
                            object instanceof GoogleSheetsTable ? object.getName() : null);
            return buildURL(identifiers.spreadsheetId(), identifiers.sheetId());
        } catch (SQLException | IllegalArgumentException e) {
            throw new DBException("Unable to resolve Google Sheets browser URL", e);
        }
    }

    public static String buildURL(String spreadsheetId, Integer sheetId) {
        // The spreadsheet ID may hold only letters, digits, "_" and "-", and a sheet ID must not
        // be negative.
        if (!spreadsheetId.matches("[A-Za-z0-9_-]+") || sheetId != null && sheetId < 0) {
            throw new IllegalArgumentException("Invalid Google Sheets identifier");
        }
        // With no sheet ID the address ends at /edit; for example ID abc with sheet 7 ends in
        // abc/edit#gid=7.
        return "https://docs.google.com/spreadsheets/d/" + spreadsheetId + "/edit"
                + (sheetId == null ? "" : "#gid=" + sheetId);
    }
}
