/*
 * Runs one-time setup on a background thread. start sends this IntentService an intent with a
 * private action, and its worker thread calls initJPush. That method bootstraps the app,
 * configures the logger and initializes the push SDK with debug mode off.
 */
package com.norratra.fire.component.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import unnamed.AppBootstrap;
import unnamed.Logger;

/**
 * 非主线程中初始化Jpush组件,合并其他需要在非UI线程中初始化的代码，所以取名InitializeService
 */
public class InitializeService extends IntentService {
    private static final String ACTION_INIT_TASK = "com.norratra.fire.INIT";

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT_TASK);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an intent with any other action is ignored, so only start triggers
        // setup.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INIT_TASK.equals(action)) {
                initJPush();
            }
        }
    }

    private void initJPush(){
        AppBootstrap.init(this);
        Logger.getConfig().setLogSwitch(false).setConsoleSwitch(true).setLogHeadSwitch(false).setBorderSwitch(true);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }
}
