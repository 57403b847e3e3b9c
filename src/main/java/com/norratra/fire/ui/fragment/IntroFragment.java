/*
 * Shows one page of an introduction sequence: an image chosen by the caller and, if asked for, a
 * start button. newInstance stores both choices in the fragment arguments, onCreate copies them
 * into fields, and initView applies them to the layout. Tapping the start button opens
 * MainActivity and finishes the hosting activity.
 */
package com.norratra.fire.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.ui.activity.MainActivity;

public class IntroFragment extends BaseFragment {

    private int imageResId;
    private boolean showButton;

    private Button startButton;

    /**
     * The keys "imageSrc" and "isShowButton" must match those read back in onCreate. Arguments
     * survive the framework recreating the fragment, which plain constructor values would not.
     */
    public static IntroFragment newInstance(int imageRes, boolean showButton) {
        IntroFragment fragment = new IntroFragment();
        Bundle b = new Bundle();
        b.putInt("imageSrc", imageRes);
        b.putBoolean("isShowButton", showButton);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, image id 0 and false, so the button
        // stays hidden.
        if(getArguments() != null) {
            imageResId = getArguments().getInt("imageSrc");
            showButton = getArguments().getBoolean("isShowButton");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_intro;
    }

    @Override
    public void initView() {
        ImageView imageView = rootView.findViewById(R.id.introImg);
        startButton = rootView.findViewById(R.id.start);
        imageView.setImageResource(imageResId);
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        startButton.setVisibility(showButton? View.VISIBLE : View.GONE);
        startButton.setOnClickListener(this);
    }

    @Override
    public void initData() { }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if(v == startButton) {
            if(getActivity() != null) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Finishing the host means Back from MainActivity does not return to the
                // introduction.
                getActivity().finish();
            }
            return;
        }
    }
}
