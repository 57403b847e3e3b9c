/*
 * Drives a device list screen: a paged server fetch, renaming a device, batch and single
 * unbinding, and reading locally stored devices. Server calls go through IotRepository with
 * callbacks that send every non-success to onError. For rename and unbind, onError shows a toast
 * and then tells the DevicePageView. loadBoundDevices instead reads the local object store off the
 * main thread. All work is registered with addSubscription from BasePresenter.
 */
package unnamed;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.PageDevices;
import com.norratra.fire.entity.ResponseData;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BindListPresenter extends BasePresenter {

    private final DevicePageView view;

    public BindListPresenter(DevicePageView view) {
        this.view = view;
    }

    public void loadBindPage(String userId, int pageIndex, int pageSize) {
        addSubscription(IotRepository.getInstance().getDevicePage(userId, pageIndex, pageSize, new ApiFactory.ResultCallback<ResponseData<PageDevices>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<PageDevices> body, Map<String, String> headers) {
                // Only code 200 counts here, while AlarmPresenter's page load also accepts 201.
                if (body.getCode() == 200) {
                    view.showPage(body.getContent());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onPageLoadFailed();
            }
        }));
    }

    public void modifyName(String deviceId, final String name) {
        addSubscription(IotRepository.getInstance().renameDevice(deviceId, name, new ApiFactory.ResultCallback<String, Throwable>() {
            @Override
            public void onSuccess(String s, Map<String, String> headers) {
                // Success is judged by comparing the returned string with this fixed literal, not
                // by a status code. Any other string, including null, goes to onError.
                if ("修改成功".equals(s)) {
                    // The final name captured from the outer call is passed back, so the view can
                    // show it without reloading.
                    view.onDeviceRenamed(name);
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showShort(R.string.modify_fail);
                view.onRenameFailed();
            }
        }));
    }

    public void deleteBindList(String userId, List<String> bindIds) {
        addSubscription(IotRepository.getInstance().unbindDevices(userId, bindIds, new ApiFactory.ResultCallback<ResponseData<List<String>>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<List<String>> listResponseData, Map<String, String> headers) {
                // A null or empty list of unbound ids counts as failure even when the code is 200.
                if (listResponseData.getCode() == 200 && listResponseData.getContent() != null && listResponseData.getContent().size() > 0) {
                    view.onDevicesUnbound();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showShort(R.string.delete_fail);
                view.onUnbindFailed();
            }
        }));
    }

    /**
     * Reads every locally stored Device on the io scheduler, then delivers the list on the
     * Android main thread.
     */
    public void loadBoundDevices() {
        addSubscription(
                Observable.create(new ObservableOnSubscribe<List<Device>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Device>> emitter) {
                        // getAll runs inside subscribe, so with subscribeOn(io) the store read
                        // happens on an io thread. The list is emitted with onNext only.
                        emitter.onNext(App.getApp(view.getContext()).getBox(Device.class).getAll());
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object devices) {
                                // The Consumer is typed Object, so the emitted value is cast back
                                // to List<Device> before it is passed to the view.
                                showDevices((List<Device>) devices);
                            }

                            private void showDevices(List<Device> devices) {
                                view.showDevices(devices);
                            }
                        })
        );
    }

    /**
     * Sends electricName, type and smokerName through unbindElectricDevice. Only code 200 clears the view.
     */
    public void unbindDevice(String userId, String electricName, String type, String smokerName) {
        addSubscription(IotRepository.getInstance().unbindElectricDevice(userId, electricName, type, smokerName, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
            @Override
            public void onSuccess(ResponseData body, Map<String, String> headers) {
                if (body.getCode() == 200) {
                    view.onDevicesUnbound();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Uses the same toast and view callback as a failed batch unbind, so the view
                // cannot tell which kind of unbind failed.
                ToastUtil.showShort(R.string.delete_fail);
                view.onUnbindFailed();
            }
        }));
    }
}
