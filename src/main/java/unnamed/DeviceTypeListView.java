/*
 * Callbacks that deliver device types or report that there are none.
 */
package unnamed;

import com.norratra.fire.entity.DeviceType;

import java.util.List;

public interface DeviceTypeListView extends BaseView {
    void showDeviceTypes(List<DeviceType> types);
    void onNoDeviceTypes();
}
