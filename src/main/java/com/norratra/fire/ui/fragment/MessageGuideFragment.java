/*
 * Inflates a fixed message guide layout with no logic or state, passing false so that attaching
 * the view to the container is left to the fragment manager.
 */
package com.norratra.fire.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norratra.fire.R;

public class MessageGuideFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_guide, container, false);
    }
}
