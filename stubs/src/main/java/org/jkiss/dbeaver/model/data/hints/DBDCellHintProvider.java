// Stand-in for the host platform: what gives the hints for a result-set cell.
package org.jkiss.dbeaver.model.data.hints;

import java.util.EnumSet;

import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDResultSetModel;
import org.jkiss.dbeaver.model.data.DBDValueRow;

public interface DBDCellHintProvider {

    DBDValueHint[] getCellHints(DBDResultSetModel model, DBDAttributeBinding attr, DBDValueRow row, Object value,
        EnumSet<DBDValueHint.HintType> supportedHints, int hintForceOptions);
}
