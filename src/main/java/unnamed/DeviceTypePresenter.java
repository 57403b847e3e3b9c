/*
 * Fetches the device type list and shows it on a DeviceTypeListView. A non-200 code calls
 * onNoDeviceTypes directly instead of going through onError. Both that branch and a request error
 * end at the same view method.
 */
package unnamed;

import com.norratra.fire.entity.DeviceType;
import com.norratra.fire.entity.ResponseData;

import java.util.List;
import java.util.Map;

public class DeviceTypePresenter extends BasePresenter {

    private final DeviceTypeListView view;

    public DeviceTypePresenter(DeviceTypeListView view) {
        this.view = view;
    }

    public void loadDeviceTypes() {
        addSubscription(IotRepository.getInstance().getDeviceTypes(new ApiFactory.ResultCallback<ResponseData<List<DeviceType>>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<List<DeviceType>> typeResponseData, Map<String, String> headers) {
                if (typeResponseData.getCode() == 200) {
                    view.showDeviceTypes(typeResponseData.getContent());
                } else {
                    view.onNoDeviceTypes();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onNoDeviceTypes();
            }
        }));
    }
}
