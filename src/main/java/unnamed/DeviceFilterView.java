/*
 * Callbacks for filtering devices: names, a count, one page, and two failures.
 */
package unnamed;

import com.norratra.fire.entity.PageDevices;

import java.util.List;

public interface DeviceFilterView extends BaseView {
    void showNames(List<String> nameList);
    void showDeviceCount(int count);
    void onPageLoadFailed();
    void onUnreadCountFailed();
    void showPage(PageDevices pageDevices);
}
