/*
 * Runs background syncs whose results are mostly stored rather than shown; only the unread count
 * reaches the ProgressView. loadMessageCount forwards the count and loadProfile saves the profile
 * when their success codes match. syncDeviceTypes reconciles the local DeviceType box with the
 * server list. Each onError callback in this class is empty.
 */
package unnamed;

import com.norratra.fire.base.App;
import com.norratra.fire.entity.DeviceType;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class SyncPresenter extends BasePresenter {

    private final ProgressView view;

    public SyncPresenter(ProgressView view) {
        this.view = view;
    }

    public void loadMessageCount(String userId) {
        // Only code 200 forwards the count; anything else goes to onError, which does nothing.
        addSubscription(IotRepository.getInstance().getUnreadCount(userId, new ApiFactory.ResultCallback<ResponseData<Integer>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<Integer> integerResponseData, Map<String, String> headers) {
                if (integerResponseData.getCode() == 200) {
                    view.onUnreadCountChanged(integerResponseData.getContent());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        }));
    }

    public void loadProfile(String userId) {
        // Saves the profile only on code 0; no view method is called either way.
        addSubscription(IotRepository.getInstance().getUserInfo(userId, new ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<UserInfo> body, Map<String, String> headers) {
                // This endpoint signals success with code 0; other codes carry no user.
                if (body.getCode() == 0) {
                    UserSessionManager.saveUserInfo(body.getContent());
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        }));
    }

    public void syncDeviceTypes() {
        addSubscription(IotRepository.getInstance().getDeviceTypes(new ApiFactory.ResultCallback<ResponseData<List<DeviceType>>, Throwable>() {
                    @Override
                    public void onSuccess(final ResponseData<List<DeviceType>> response, Map<String, String> headers) {
                        if (response.getCode() == 200) {
                            // The store work runs inside Observable.create, so it executes when
                            // subscribe() is called at the end of this chain.
                            Observable.create(new ObservableOnSubscribe<Object>() {
                                @Override
                                public void subscribe(ObservableEmitter<Object> emitter) {
                                    // The box comes from the App instance reached through the
                                    // view's application context, so the view must still provide a
                                    // context at that point.
                                    Box<DeviceType> box = ((App) view.getContext().getApplicationContext()).getBox(DeviceType.class);
                                    List<DeviceType> oldTypes = box.getAll();
                                    List<DeviceType> newTypes = response.getContent();
                                    if (oldTypes != null) {
                                        // Drop stored types missing from the server list, keep local ids for the rest
                                        List<DeviceType> deletes = new ArrayList<>(oldTypes);
                                        // removeAll matches entries using DeviceType.equals. For
                                        // example, stored A, B, C against server B, C, D removes
                                        // only A from the box.
                                        deletes.removeAll(newTypes);
                                        box.remove(deletes);
                                        // Each server type whose id matches a stored type takes
                                        // over that stored entry's dtId before the list is
                                        // written. Server types with no stored match keep the dtId
                                        // they arrived with.
                                        for (DeviceType newType : newTypes) {
                                            for (DeviceType oldType : oldTypes) {
                                                if (newType.getId().equals(oldType.getId())) {
                                                    newType.setDtId(oldType.getDtId());
                                                    break;
                                                }
                                            }
                                        }
                                        // Writes the whole server list, including the dtId values
                                        // just copied from matching stored entries.
                                        box.put(response.getContent());
                                    }
                                }
                            }).observeOn(Schedulers.io()).subscribe();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                })
        );
    }


}
