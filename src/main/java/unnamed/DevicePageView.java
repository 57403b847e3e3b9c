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
     * 设备列表加载失败
     */
    void onPageLoadFailed();

    /**
     * 改名失败
     */
    void onRenameFailed();

    /**
     * 改名成功
     * @param newName 新名称
     */
    void onDeviceRenamed(String newName);

    /**
     * 解绑成功
     */
    void onDevicesUnbound();

    /**
     * 解绑失败
     */
    void onUnbindFailed();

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
