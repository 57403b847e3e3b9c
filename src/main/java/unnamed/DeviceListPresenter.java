/*
 * Loads a user's device list and shows it on a DeviceListView, treating both 200 and 201 as
 * success. Other codes are routed through onError(null), so a bad code and a request error both
 * end in onNoDevices.
 */
package unnamed;

import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.ResponseData;

import java.util.List;
import java.util.Map;

public class DeviceListPresenter extends BasePresenter {

    private final DeviceListView view;

    public DeviceListPresenter(DeviceListView view) {
        this.view = view;
    }

    public void loadDevices(String userId) {
        addSubscription(IotRepository.getInstance().getDeviceList(userId, new ApiFactory.ResultCallback<ResponseData<List<Device>>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<List<Device>> body, Map<String, String> headers) {
                if (body.getCode() == 200 || body.getCode() == 201) {
                    view.showDevices(body.getContent());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onNoDevices();
            }
        }));
    }
}
