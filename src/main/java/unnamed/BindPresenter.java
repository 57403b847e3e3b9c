/*
 * Adds devices for a user, either a batch of device names or one electric device together with a
 * smokerName, and looks up one device's details. Results go to a DeviceDetailView, with toasts
 * taken from the server message or from string resources. Failure branches in onSuccess show their
 * own toast and then call onError(null). onError therefore adds the cause-specific toast only when
 * a real Throwable arrives.
 */
package unnamed;

import com.norratra.fire.R;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.ResponseData;

import java.util.List;
import java.util.Map;

public class BindPresenter extends BasePresenter {

    private final DeviceDetailView view;

    public BindPresenter(DeviceDetailView view) {
        this.view = view;
    }

    public void addDevices(String userId, List<String> deviceNames, String gps, String communityCode, String bigStreet) {
        addSubscription(IotRepository.getInstance().bindDevices(userId, deviceNames, gps, communityCode, bigStreet, new ApiFactory.ResultCallback<ResponseData<List<String>>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<List<String>> listResponseData, Map<String, String> headers) {
                // A non-200 code, null content or an empty list all count as failure. The server
                // message is shown if present, otherwise the generic add_fail text. The following
                // onError(null) then skips the second toast and only notifies the view.
                if (listResponseData.getCode() != 200 || listResponseData.getContent() == null || listResponseData.getContent().isEmpty()) {
                    if (listResponseData.getMessage() == null) {
                        ToastUtil.showShort(R.string.add_fail);
                    } else {
                        ToastUtil.showShort(listResponseData.getMessage());
                    }
                    onError(null);
                } else {
                    ToastUtil.showShort(R.string.add_success);
                    view.onDeviceAdded();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Only transport or thrown errors carry a Throwable, so only they get the
                // with-cause toast.
                if (throwable != null) {
                    ToastUtil.showShort(R.string.add_fail_with_cause);
                }
                view.onDeviceAddFailed();
            }
        }));
    }

    public void addDevice(String userId, String electricName, String gps, String smokerName, String communityCode, String bigStreet) {
        addSubscription(IotRepository.getInstance().addElectricDevice(userId, electricName, gps, smokerName, communityCode, bigStreet, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
            @Override
            public void onSuccess(ResponseData responseData, Map<String, String> headers) {
                if (responseData.getCode() == 200) {
                    ToastUtil.showShort(R.string.add_success);
                    view.onDeviceAdded();
                } else {
                    // The server message is toasted as is before onError(null) notifies the view.
                    ToastUtil.showShort(responseData.getMessage());
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    ToastUtil.showShort(R.string.add_fail_with_cause);
                }
                view.onDeviceAddFailed();
            }
        }));
    }

    public void getDeviceByName(String name) {
        addSubscription(IotRepository.getInstance().getDeviceDetail(name, new ApiFactory.ResultCallback<ResponseData<Device>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<Device> deviceResponseData, Map<String, String> headers) {
                if (deviceResponseData.getCode() == 200 && deviceResponseData.getContent() != null) {
                    view.showDevice(deviceResponseData.getContent());
                } else {
                    // Wrapping the server message in a RuntimeException lets onError show it
                    // through the same getMessage call used for network errors.
                    onError(new RuntimeException(deviceResponseData.getMessage()));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.showToast(throwable.getMessage());
            }
        }));
    }

}
