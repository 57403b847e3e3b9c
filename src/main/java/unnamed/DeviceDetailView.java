/*
 * Callbacks for one device's details, a toast message, and adding that device.
 */
package unnamed;

import com.norratra.fire.entity.Device;

public interface DeviceDetailView extends BaseView {
    void showDevice(Device device);
    void showToast(String content);
    void onDeviceAdded();
    void onDeviceAddFailed();
}
