/*
 * Base plugin contract: one check reporting whether the plugin is compatible.
 */
package com.daldato.extension;

public interface Plugin {
    boolean isCompatible();
}
