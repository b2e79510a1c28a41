package com.renritor.model.cds.model;

import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;

/** Meta model of federated connections, whose schemas carry an {@code S}. */
public abstract class CDSMetaModel<S extends CDSSchemaInfo> extends GenericMetaModel {
}
