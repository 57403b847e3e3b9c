/*
 * Shows a single guide image and, when it is tapped, tells the hosting activity through
 * OnReadGuidListener; the host must implement that interface, or attaching throws a
 * RuntimeException.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norratra.fire.R;

public class HomeGuideFragment extends Fragment implements View.OnClickListener {
    private OnReadGuidListener listener;
    private ImageView guideImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReadGuidListener) {
            listener = (OnReadGuidListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnReadGuidListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that the fragment does not keep a reference to its host.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_guide, container, false);
        guideImage = view.findViewById(R.id.guideRead);

        guideImage.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the guide image is registered for clicks here.
        if (view == guideImage) {
            listener.onReadGuide();
        }
    }

    /**
     * Package-private, so only types in this package can implement it.
     */
    interface OnReadGuidListener {
        void onReadGuide();
    }

}
