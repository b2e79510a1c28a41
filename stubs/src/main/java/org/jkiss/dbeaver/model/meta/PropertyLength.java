// Stand-in for the host platform: how much room a property's editor gives.
package org.jkiss.dbeaver.model.meta;

public enum PropertyLength {
    PLAIN,
    MULTILINE
}
