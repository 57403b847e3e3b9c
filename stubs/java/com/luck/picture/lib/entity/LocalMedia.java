// Stand-in for PictureSelector 2.x's LocalMedia (not served for the support library): only the members this app calls.
package com.luck.picture.lib.entity;

/**
 * One chosen picture: the file it was saved to, and the cropped and compressed files made from it
 * (null when not made).
 */
public class LocalMedia {

    private final String path;
    private final String cutPath;
    private final String compressPath;

    public LocalMedia(String path, String cutPath, String compressPath) {
        this.path = path;
        this.cutPath = cutPath;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * True exactly when a cut path was given; the library's LocalMedia keeps isCut as a separate
     * flag.
     */
    public boolean isCut() {
        return cutPath != null;
    }

    public String getCutPath() {
        return cutPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
