package unnamed;

import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.PageDevices;

import java.util.List;

/**
 * 设备分页列表 View 接口
 * 定义设备分页列表相关的视图操作
 */
public interface DevicePageView extends BaseView {
    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 隐藏加载
     */
    void hideLoading();

    /**
     * 显示消息提示
     * @param message 消息内容
     */
    void showMessage(String message);

    /**
     * 显示空数据提示
     */
    void showEmpty();

    /**
     * 显示错误提示
     */
    void showError();

    /**
     * 刷新设备列表
     * @param devices 设备列表
     */
    void showDevices(List<Device> devices);

    /**
     * 显示分页信息
     * @param pageDevices 分页设备信息
     */
    void showPage(PageDevices pageDevices);
}
