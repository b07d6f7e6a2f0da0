/*
 * Records that a plugin class implements a named extension over a range of extension versions.
 * Both parsers fill it through the setters, and each version setter rebuilds versionRange from
 * both stored bounds.
 */
package com.daldato.extension;

public class ImplementationInfo {
    private String implementation;
    private String extension;

    private VersionRange versionRange;

    private int minVersion;
    private int maxVersion;

    public ImplementationInfo(String implementation, String extension, int minVersion, int maxVersion) {
        this.implementation = implementation;
        this.extension = extension;
        // This constructor builds the range directly and leaves minVersion and maxVersion at 0, so
        // a later setter pairs its new bound with 0.
        versionRange = new VersionRange(minVersion, maxVersion);
    }

    /**
     * versionRange stays null until a version setter runs.
     */
    public ImplementationInfo() {
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public String getImplementation() {
        return implementation;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public VersionRange getVersionRange() {
        return versionRange;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
        // Example: setMaxVersion(3) first gives range 0..3, and a following setMinVersion(1) gives
        // 1..3.
        versionRange = new VersionRange(minVersion, this.maxVersion);
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
        versionRange = new VersionRange(this.minVersion, maxVersion);
    }

    @Override
    public String toString() {
        return String.format("[ImplementationInfo implementation: %s, extension: %s, version range: %s]", getImplementation(), getExtension(), getVersionRange());
    }
}
