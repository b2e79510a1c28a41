// Stand-in for the host platform: a catalog of a generic data source.
package org.jkiss.dbeaver.ext.generic.model;

public class GenericCatalog {
}
