/*
 * Test screen for PlaySoundService. The test button both starts and binds the service, and the
 * stop button calls togglePlayback on the binder once it is connected. Two flags record whether
 * starting and binding succeeded, so onDestroy stops and unbinds only what actually happened.
 */
package com.norratra.fire.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.component.service.PlaySoundService;

public class SoundActivity extends BaseActivity implements View.OnClickListener {

    private Button testButton;
    private Button stopButton;

    private boolean serviceStarted;
    private boolean serviceBound;
    /**
     * Null until onServiceConnected runs, and the stop button does nothing while it is null.
     */
    private PlaySoundService.PlayBinder playSoundBinder;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            playSoundBinder = (PlaySoundService.PlayBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sound;
    }

    @Override
    public void initView() {
        testButton = findViewById(R.id.test);
        stopButton = findViewById(R.id.stop);
    }

    @Override
    public void initData() {
        testButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == testButton) {
            Intent intent = new Intent(this, PlaySoundService.class);
            // startService returns the service's component name on success and null otherwise, and
            // that result becomes the flag. A started service keeps running apart from the
            // binding, which is why onDestroy both stops and unbinds it.
            serviceStarted = startService(intent) != null;
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (v == stopButton) {
            if (playSoundBinder == null) {
                return;
            }

            playSoundBinder.togglePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceStarted) {
            Intent intent = new Intent(this, PlaySoundService.class);
            stopService(intent);
        }
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }
}
