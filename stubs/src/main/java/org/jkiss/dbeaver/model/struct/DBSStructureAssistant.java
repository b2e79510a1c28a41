// Stand-in for the host platform: finds objects by name across a data source.
package org.jkiss.dbeaver.model.struct;

public interface DBSStructureAssistant {
}
