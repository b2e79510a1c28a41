package com.renritor.model.document;

import com.renritor.model.document.data.DBMapValue;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;

/**
 * A data source whose documents have a native form (DOC) beside the map form that the viewer
 * edits; it converts one into the other and reads and writes their text.
 */
public interface DocumentDataManager<DS extends DBPDataSource, DOC> {

    void serializeDocument(DOC document, Writer writer) throws IOException;

    /**
     * Unlike convertNativeDocumentToMap, this gives a plain map with no data source or parent
     * attached.
     */
    Map<String, Object> deserializeDocument(Reader reader) throws IOException;

    DBMapValue<DS> convertNativeDocumentToMap(DOC document);

    DOC convertMapToNativeDocument(DBMapValue<DS> map);
}
