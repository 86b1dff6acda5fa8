/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.disk.usage;

/**
 * Root directories of the app that the disk-usage check looks at.
 */
public enum GlobalDirs {
    INTERNAL_DATA,
    EXTERNAL_DATA,
    SRC;

    /**
     * Names a path below this root, as "NAME/relative/path" (this stand-in's own format; the
     * result is only stored in a DiskUsageConfiguration). Leading slashes of the path are dropped.
     */
    public String excludePath(String relativePath) {
        String path = relativePath == null ? "" : relativePath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return name() + "/" + path;
    }
}
