// Stand-in for the host platform: a hint that a result-set viewer shows on a cell.
package org.jkiss.dbeaver.model.data.hints;

import org.jkiss.dbeaver.model.DBPImage;

public interface DBDValueHint {

    enum HintType {
        ACTION
    }

    HintType getHintType();

    String getHintText();

    String getHintDescription();

    DBPImage getHintIcon();
}
