/*
 * Base for text sources read by suffix; it caches the platform file separator, defaulting to "/".
 */
package com.melroto.smokeout.data.filemanager;

abstract class FileManager {
    final String mSeparator;

    FileManager() {
        mSeparator = getFileSeparator();
    }

    private static String getFileSeparator() {
        return System.getProperty("file.separator", "/");
    }

    abstract public String readTextFile(String suffix);

    public abstract String id();
}
