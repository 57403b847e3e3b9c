/*
 * Describes a screen built in three steps (layout id, views, data) and supplies getContext from
 * getHostContext; a class that already has a getContext method keeps its own, since class methods
 * win over interface defaults.
 */
package unnamed;

import android.content.Context;

/**
 * BaseActivity and BaseFragment build their screen from these: the layout, then the views, then
 * the data. getContext comes from getHostContext where the class has none of its own (activities).
 */
public interface HostContext extends BaseView {

    int getLayoutId();

    void initView();

    void initData();

    Context getHostContext();

    @Override
    default Context getContext() {
        return getHostContext();
    }
}
