package unnamed;

import android.content.Context;

/**
 * 基础 View 接口
 * 提供获取 Context 的能力
 */
public interface BaseView {
    /**
     * 获取上下文
     * @return Context 实例
     */
    Context getContext();
}
