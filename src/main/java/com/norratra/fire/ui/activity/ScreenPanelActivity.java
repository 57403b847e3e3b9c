/*
 * Shows a full-screen panel that can turn the screen on and appear over the lock screen, and
 * closes when the dismiss view is tapped.
 */
package com.norratra.fire.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;

public class ScreenPanelActivity extends BaseActivity implements View.OnClickListener {

    private TextView dismissView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setupWindow() {
        super.setupWindow();

        // 锁屏时也能亮屏显示
        Window w = getWindow();
        // Added after the base window setup so they sit on top of it. KEEP_SCREEN_ON holds the
        // display awake for as long as this window is showing.
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_panel;
    }

    @Override
    public void initView() {

        dismissView = findViewById(R.id.dismiss);
    }

    @Override
    public void initData() {

        dismissView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishing is the only way out besides back.
        if (v == dismissView) {
            finish();
        }
    }


}
