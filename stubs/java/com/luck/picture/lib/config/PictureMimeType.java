// Stand-in for PictureSelector 2.x's PictureMimeType (not served for the support library): only the members this app calls.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** The kind of media to choose: images. */
    public static int ofImage() {
        return 1;
    }
}
