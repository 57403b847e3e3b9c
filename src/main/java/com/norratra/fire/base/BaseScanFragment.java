/*
 * Base for scanner screens. It keeps the flash and autofocus flags, the selected barcode formats
 * and a fixed camera id, and writes all four into the saved-state bundle under fixed string keys.
 * selectedFormats is stored as is, even when it is null.
 */
package com.norratra.fire.base;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public abstract class BaseScanFragment extends BaseFragment{
    protected boolean autoFocusOn;
    protected boolean flashOn;


    protected final int cameraId = -1;

    private ArrayList<Integer> selectedFormats;






    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys are plain literals, so any code that restores from this bundle must use exactly
        // the same strings.
        outState.putBoolean("FLASH_STATE", flashOn);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocusOn);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
