/*
 * Abstract activity base used by the screens. onCreate locks portrait, applies window defaults,
 * inflates getLayoutId, and then calls initView and initData in that order. The top bar views
 * topTitle, topLeft and topRight send taps through onClick, which drops clicks made too fast and
 * dispatches to overridable hooks. The fragment helpers show, hide and pop fragments in the
 * R.id.body container through the support fragment manager, and finish the activity once the back
 * stack is empty. Lifecycle callbacks are forwarded to an optional BindActionView listener.
 */
package com.norratra.fire.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratra.fire.R;

import java.util.List;

import unnamed.ActivityUtils;
import unnamed.BindActionView;
import unnamed.BaseView;
import unnamed.FragmentUtils;
import unnamed.HostContext;
import unnamed.Logger;
import unnamed.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity implements HostContext, BaseView, View.OnClickListener {

    /**
     * logLifecycle writes to Logger only when this flag is true.
     */
    private boolean debug;
    /**
     * Receives the start, resume, pause, stop and destroy callbacks after the matching super call.
     * When it is null, nothing is forwarded.
     */
    private BindActionView lifecycleListener;
    /*
     * Life cycle
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");

        // The order matters: window setup runs before the layout is set, and initView runs only
        // after setContentView so that findViewById can find the inflated views; initData comes
        // last.
        setupWindow();

        setContentView(getLayoutId());

        initView();

        initData();
    }


    /**
     * Besides returning the mode that StatusBarUtils.setStatusBarDarkMode reports, this changes
     * window flags and the status bar mode. A reported mode of 0 triggers a second flag change.
     */
    protected int applyDarkStatusBar(){
        ActivityUtils.applyWindowFlags(this, 0);

        int statusBarMode = StatusBarUtils.setStatusBarDarkMode(this);
        if (statusBarMode == 0) {
            ActivityUtils.applyWindowFlags(this, 56);
        }
        return statusBarMode;
    }


    protected void setupWindow() {

        // Every subclass is locked to portrait. A subclass that overrides setupWindow loses both
        // this and the window defaults unless it calls super.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActivityUtils.applyWindowDefaults(this);
    }

    public void setTopTitle(@StringRes int strResId) {
        setTopTitle(getString(strResId));
    }

    public void setTopTitle(String title) {
        ((TextView) findViewById(R.id.topTitle)).setText(title);
    }

    protected void showTopLeftButton() {
        setTopLeftButton(0, true);
    }

    /**
     * A resId of 0 keeps the current image. The layout must contain R.id.topLeft, otherwise
     * findViewById returns null and setVisibility throws. INVISIBLE still keeps the button's space
     * in the layout.
     */
    public void setTopLeftButton(@DrawableRes int resId, boolean visible) {
        View view = findViewById(R.id.topLeft);
        if (resId > 0 && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(this);
    }

    protected void showTopRightButton() {
        setTopRightButton(0, true);
    }

    public void setTopRightButton(@DrawableRes int resId, boolean visible) {
        View view = findViewById(R.id.topRight);
        if (resId > 0 && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The debounce is shared with App.isFastClick, so a tap less than 400 ms after any
        // accepted click anywhere in the app is ignored.
        if (App.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.topLeft:
                onTopLeftClick();
                break;
            case R.id.topRight:
                onTopRightClick();
                break;
            default:
                onOtherClick(v);
        }
    }

    protected void onOtherClick(View v) {
    }

    protected void onTopLeftClick() {
        // By default the left button closes the whole activity.
        finish();
    }

    protected void onTopRightClick() {
    }
    /*
     * Life cycle
     * */

    /*
     *Fragment
     * */
    protected void showFragment(Fragment fragment) {
        // Shows the fragment in the R.id.body container without adding the transaction to the back
        // stack.
        showFragmentInContainer(fragment, R.id.body);
    }

    protected void showFragmentInContainer(Fragment fragment, int containerViewId) {
        showFragmentWith(fragment, containerViewId, false);
    }

    protected void addFragment(Fragment fragment) {
        // Same as showFragment, but the transaction is added to the back stack so that popFragment
        // can undo it.
        showFragmentWith(fragment, R.id.body, true);
    }

    

    
    /**
     * 显示Fragment
     *
     * @param fragment        Fragment
     * @param containerViewId 容器id
     * @param isAdd           是否加入回退栈
     */
    public void showFragmentWith(Fragment fragment, int containerViewId, boolean isAdd) {
        if (fragment == null) {
            return;
        }
        // The current top fragment is read before anything changes, so that it can be hidden or
        // switched away from afterwards.
        List<Fragment> fragments = FragmentUtils.getAddedFragments(getSupportFragmentManager());
        Fragment topFragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
        // A fragment that is already added is not added again; it is brought forward with
        // switchFragment against the current top, or shown directly when there is no top fragment.
        if (fragments.contains(fragment)) {
            if (fragment != topFragment) {

                if (topFragment == null) {
                    FragmentUtils.showFragment(fragment);
                } else {
                    FragmentUtils.switchFragment(fragment,topFragment);
                }
            }
        } else {
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, containerViewId, false, isAdd);
            
            // After the add, the previous top is hidden, so only the newly added fragment is shown
            // in the container.
            if (topFragment != null) {
                FragmentUtils.hideFragment(topFragment);
            }
        }
    }

    public void popFragment() {
        // With back-stack entries [A, B, C], B (the second to last) is shown and then the stack is
        // popped. With one entry, a fragment that was added outside the back stack is brought back
        // before the pop. With an empty stack, the activity finishes.
        final List<Fragment> backStack = FragmentUtils.getBackStackFragments(getSupportFragmentManager());
        if (backStack.size() > 0) {
            if (backStack.size() <= 1) {

                final List<Fragment> fragments = FragmentUtils.getAddedFragments(getSupportFragmentManager());
                fragments.removeAll(backStack);
                Fragment toShow = null;
                for (Fragment fragment : fragments) {
                    // Only fragments with a tag count. Glide's headless request-manager fragment
                    // is skipped, because it has no screen to show.
                    if (fragment.getTag() != null && !fragment.getTag().equals("com.bumptech.glide.manager")) {
                        toShow = fragment;
                        break;
                    }
                }
                if (toShow != null) {
                    // Pops back to the chosen fragment's class and shows it, and only then pops
                    // the single remaining back-stack entry.
                    FragmentUtils.popTo(getSupportFragmentManager(), toShow.getClass(), false);
                    FragmentUtils.showFragment(toShow);

                }
                FragmentUtils.popFragment(getSupportFragmentManager());
            } else {
                final Fragment previous = backStack.get(backStack.size() - 2);
                FragmentUtils.showFragment(previous);
                FragmentUtils.popFragment(getSupportFragmentManager());

            }
        } else {
            finish();
        }
    }
    /*
     *Fragment
     * */

    protected void setLifecycleListener(BindActionView listener) {
        lifecycleListener = listener;
    }



    /**
     * When enabled, each entry looks like "lifecycle: MainActivity - onStart".
     */
    private void logLifecycle(String text) {
        if (debug) {
            Logger.log("lifecycle: " + getClass().getSimpleName() + " - " + text);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        logLifecycle("onRestart");
    }

    @Override
    public void onStart() {
        super.onStart();
        logLifecycle("onStart");
        if (lifecycleListener != null) {
            lifecycleListener.onHostStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logLifecycle("onResume");
        if (lifecycleListener != null) {
            lifecycleListener.onHostResume();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logLifecycle("onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logLifecycle("onSaveInstanceState");
    }

    @Override
    public void onPause() {
        super.onPause();
        logLifecycle("onPause");
        if (lifecycleListener != null) {
            lifecycleListener.onHostPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        logLifecycle("onStop");
        if (lifecycleListener != null) {
            lifecycleListener.onHostStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");
        if (lifecycleListener != null) {
            lifecycleListener.onHostDestroy();
        }
    }

    @Override
    public Context getHostContext() {
        // The activity itself is the host context handed to views and helpers.
        return this;
    }
    /*
     * Life cycle
     * */
}
