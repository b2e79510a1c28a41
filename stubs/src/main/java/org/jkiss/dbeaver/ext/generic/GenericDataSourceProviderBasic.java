// Stand-in for the host platform: the generic provider that a plug-in's own provider extends.
package org.jkiss.dbeaver.ext.generic;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;

public class GenericDataSourceProviderBasic extends GenericDataSourceProvider<GenericDataSource> {
}
