/*
 * Fragment counterpart of BaseActivity. onCreateView inflates getLayoutId into rootView, then
 * calls initView, onContentCreated and initData in that order, and returns rootView. The top bar
 * helpers search only rootView, so they work only after that inflation. Clicks share the app-wide
 * debounce. Navigation between children uses the child fragment manager and falls back to the host
 * BaseActivity once the child back stack is empty. A single loading dialog is tracked in a field,
 * and lifecycle callbacks are forwarded to an optional BindActionView listener.
 */
package com.norratra.fire.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratra.fire.R;

import java.util.List;

import unnamed.BindActionView;
import unnamed.BaseView;
import unnamed.DialogUtils;
import unnamed.FragmentUtils;
import unnamed.HostContext;

public abstract class BaseFragment extends Fragment implements HostContext, BaseView, View.OnClickListener {

   private final boolean debug;
    /**
     * Null until onCreateView runs. setTopTitle and setTopLeftButton throw if called before then.
     */
    protected View rootView;
    private AlertDialog loadingDialog;

    private BindActionView lifecycleListener;
    public BaseFragment() {
        debug = false;
    }
    /*
    *Life Cycle
    * */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logLifecycle("onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logLifecycle("onActivityCreated");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifecycle("onCreateView");

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        initView();

        // Hook for subclasses. It runs after initView has bound the views and before initData.
        onContentCreated(container, savedInstanceState);

        initData();

        return rootView;
    }

    protected void onContentCreated(ViewGroup container, Bundle savedInstanceState) {
    }



    protected void setTopTitle(@StringRes int strResId) {
        setTopTitle(getString(strResId));
    }

    public void setTopTitle(String title) {
        ((TextView) rootView.findViewById(R.id.topTitle)).setText(title);
    }

    protected void showTopLeftButton() {
        setTopLeftButton(0, true);
    }

    public void setTopLeftButton(@DrawableRes int resId, boolean visible) {
        // The layout must contain R.id.topLeft, otherwise view is null and setVisibility throws. A
        // resId of 0 keeps the current image.
        View view = rootView.findViewById(R.id.topLeft);
        if (resId > 0 && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(this);
    }


    protected void onTopRightClick() {
    }



    @Override
    public void onClick(View v) {

        // A tap less than 400 ms after the last accepted click anywhere in the app is ignored.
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
        // Nothing happens while the fragment is detached from an activity.
        if (getActivity() != null) {
            popFragment();
        }
    }

    protected void showLoadingDialog() {
        // Repeated calls reuse the open dialog. hideLoadingDialog clears the field so the next call
        // creates a new one.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(getContext());

        }
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null) {
            // Dismisses the dialog and then clears the field, so the next showLoadingDialog opens
            // a new dialog.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /*
     * Fragment
     * */

    protected void showFragment(Fragment fragment) {
        showFragmentInContainer(fragment, R.id.body);
    }

    protected void showFragmentInContainer(Fragment fragment, int containerViewId) {
        showFragmentWith(fragment, containerViewId, false);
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
        // Same show, hide and switch rules as BaseActivity.showFragmentWith, but applied to this
        // fragment's children.
        List<Fragment> fragments = FragmentUtils.getAddedFragments(getChildFragmentManager());
        Fragment topFragment = FragmentUtils.getTopFragment(getChildFragmentManager());
        if (fragments.contains(fragment)) {
            if (fragment != topFragment) {

                if (topFragment == null) {
                    FragmentUtils.showFragment(fragment);
                } else {
                    FragmentUtils.switchFragment(fragment, topFragment);
                }
            }
        } else {
            FragmentUtils.addFragment(getChildFragmentManager(), fragment, containerViewId, false, isAdd);

            if (topFragment != null) {
                FragmentUtils.hideFragment(topFragment);
            }
        }
    }

    public void popFragment() {
        final List<Fragment> backStack = FragmentUtils.getBackStackFragments(getChildFragmentManager());
        if (backStack.size() > 0) {

            // Unlike the activity version, this pops first and then shows whatever FragmentUtils
            // reports as the previous fragment after the pop.
            FragmentUtils.popFragment(getChildFragmentManager());
            final Fragment previous = FragmentUtils.getPreviousFragment(getChildFragmentManager());
            FragmentUtils.showFragment(previous);
        } else {
            // With no child back-stack entries, navigation passes up to the activity. The host
            // must be a BaseActivity, otherwise the cast throws ClassCastException.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).popFragment();
            }
        }
    }

    /*
    * Fragment
    * */
    @Override
    public Context getHostContext() {
        // Returns null while the fragment is not attached to a context.
        return getContext();
    }

    protected void setLifecycleListener(BindActionView listener) {
        lifecycleListener = listener;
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
    public void onDestroyView() {
        super.onDestroyView();
        logLifecycle("onDestroyView");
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
    public void onDetach() {
        super.onDetach();
        logLifecycle("onDetach");
    }
    /*
    *Life Cycle
    * */
    private void logLifecycle(String text) {
    }
}
