/*
 * Application subclass that starts InitializeService, opens the ObjectBox store when the process
 * is created, and holds static helpers used by the screens. Every box is obtained through
 * boxStore, which is null until onCreate has run. The helpers cover four things: a process-wide
 * click debounce, nested formatting of string resources, toggling an EditText between masked and
 * plain text, and reading the user's primary locale.
 */
package com.norratra.fire.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.norratra.fire.component.service.InitializeService;
import com.norratra.fire.entity.DeviceType;
import com.norratra.fire.entity.MyObjectBox;

import io.objectbox.BoxStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.objectbox.Box;

public class App extends Application {
    /**
     * Static, so a single timestamp is shared by every caller of isFastClick across all activities
     * and fragments.
     */
    private static long lastClickTime;
    private BoxStore boxStore;


    @Override
    public void onCreate() {
        super.onCreate();

        InitializeService.start(this);


        // Built after the service is started. getBox and getDeviceTypeMap depend on this store.
        boxStore = MyObjectBox.builder().androidContext(this).build();


    }

    public static App getApp(Context context) {
        return  (App)context.getApplicationContext();
    }

    public <T> Box<T> getBox(Class<T> entityType){
        return boxStore.boxFor(entityType);
    }

    /**
     * Loads every DeviceType row into a map keyed by its type id. If two rows share an id, the
     * later one read replaces the earlier one.
     */
    public Map<String,DeviceType> getDeviceTypeMap(){
        List<DeviceType> list=getBox(DeviceType.class).getAll();
        Map<String ,DeviceType> hashMap=new HashMap<>(list.size());
        for(DeviceType deviceType:list){

            hashMap.put(deviceType.getDeviceTypeId(),deviceType);

        }
        return hashMap;
    }

    public static boolean isFastClick() {

        // The window runs from the last accepted click. With an accepted click at 1000 ms, a click
        // at 1300 ms returns true and leaves the timestamp alone. A click at 1450 ms returns false
        // and stores 1450.
        if (SystemClock.uptimeMillis() - App.lastClickTime < 400) {
            return true;
        } else {
            App.lastClickTime = SystemClock.uptimeMillis();
            return false;
        }

    }

    /**
     * Each id is formatted with the string built from the ids after it. For ids {a, b} the result
     * is getString(formatId, getString(a, getString(b))), so every format except the innermost
     * takes exactly one argument.
     */
    public static String getStringWithIds(Context context, int formatId, int... ids) {
        switch (ids.length) {
            case 0:
                return context.getString(formatId);
            case 1:
                return context.getString(formatId, context.getString(ids[0]));
            default:
                return context.getString(formatId, getStringWithIds(context, ids[0], Arrays.copyOfRange(ids, 1, ids.length)));
        }
    }


    /**
     * 切换密码可视
     */
    public static boolean togglePasswordVisibility(EditText textView) {

        boolean visible;
        // The view's tag holds the state: null means masked. The method returns true when the text
        // has just been made visible.
        Object tag = textView.getTag();
        if (tag == null) {
            visible = true;
            textView.setTag(1);
            textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            visible = false;
            textView.setTag(null);
            textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        return visible;
    }


    public static Locale getLocale() {

        // From API 24 on, this returns the first entry of the user's locale list; on older devices
        // it returns the JVM default.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();

    }



}
