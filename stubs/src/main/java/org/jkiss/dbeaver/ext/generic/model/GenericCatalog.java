// Stand-in for the host platform: a catalog of a generic data source (the databases here have none).
package org.jkiss.dbeaver.ext.generic.model;

public class GenericCatalog {
}
