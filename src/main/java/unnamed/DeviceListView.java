/*
 * Callbacks that deliver a device list or report that there is none.
 */
package unnamed;

import com.norratra.fire.entity.Device;

import java.util.List;

public interface DeviceListView extends BaseView {
    void showDevices(List<Device> devices);
    void onNoDevices();
}
