// Stand-in for PictureSelector 2.x's PictureSelector (not served for the support library): only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Hands the choice on to Android's gallery or camera (see PictureSelectionModel); the caller's
 * onActivityResult passes the returned Intent to obtainMultipleResult.
 */
public final class PictureSelector {

    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    /**
     * The pictures chosen by the last forResult, saved as files in the app's cache dir (cropped
     * and compressed as asked); null when nothing was chosen.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        return PictureSelectionModel.obtainResult(data);
    }
}
