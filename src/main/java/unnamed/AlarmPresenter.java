/*
 * Loads the alarm screen's data through the IotRepository singleton and hands the results to a
 * DeviceFilterView. Each request is registered with addSubscription from BasePresenter. Each
 * callback that checks a code turns a non-success code into onError(null), so the view sees one
 * failure path for bad codes and request errors alike. loadQuitAlarms also compares server notices
 * against a JSON map stored in preferences under alarming_list_before_quit, which is keyed by the
 * value found in each message's extras.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.PageDevices;
import com.norratra.fire.entity.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmPresenter extends BasePresenter {

    private final DeviceFilterView view;

    public AlarmPresenter(DeviceFilterView view) {
        this.view = view;
    }

    /**
     * Accepts both 200 and 201 as success, unlike the bind list page load. Any other code is
     * routed to onError(null) and so ends in onPageLoadFailed.
     */
    public void loadAlarmPage(String userId, int pageIndex, int pageSize) {
        addSubscription(IotRepository.getInstance().getDevicePage(userId, pageIndex, pageSize, new ApiFactory.ResultCallback<ResponseData<PageDevices>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<PageDevices> body, Map<String, String> headers) {
                if (body.getCode() == 200 || body.getCode() == 201) {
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

    /**
     * Only code 200 counts as success here. The returned Integer is passed to showDeviceCount
     * unchanged.
     */
    public void loadUnreadCount(String userId) {
        addSubscription(IotRepository.getInstance().getUnreadTotal(userId, new ApiFactory.ResultCallback<ResponseData<Integer>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<Integer> integerResponseData, Map<String, String> headers) {
                if (integerResponseData.getCode() == 200) {
                    view.showDeviceCount(integerResponseData.getContent());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onUnreadCountFailed();
            }
        }));
    }

    /**
     * Requests notices for deviceIds, then keeps only those whose extras key has a saved time
     * later than the notice's createAt. userId is used only for the request.
     */
    public void loadQuitAlarms(final String userId, List<String> deviceIds) {
        addSubscription(IotRepository.getInstance().getDeviceNotices(userId, deviceIds, new ApiFactory.ResultCallback<ResponseData<List<Msg<String,String>>>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<List<Msg<String,String>>> body, Map<String, String> headers) {
                Logger.log(body.toString());
                if (body.getCode() == 200 && body.getContent() != null) {
                    // The stored map is parsed again on every success. If the stored string yields
                    // null or an empty map, nothing is shown at all.
                    String json = UserSessionManager.getPrefs().getString("alarming_list_before_quit");
                    HashMap<String, String> alamingMap = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    if (alamingMap != null && alamingMap.size() > 0) {
                        Logger.log(">> alamingMap " + alamingMap.size());
                        Logger.log(">> body.getContent() " + body.getContent().size());
                        // Devices still alarming: saved alarm time is newer than the message time
                        List<String> stillAlaming = new ArrayList<>(body.getContent().size());
                        for (Msg<String,String> warn : body.getContent()){
                            // A notice needs non-null extras, a matching saved key and a strictly
                            // later saved time. For example, a saved "5000" against createAt 4000
                            // keeps the entry, while a saved "4000" drops it. A saved value that
                            // is not a decimal long makes parseLong throw.
                            if (warn.getExtras() != null
                                    && alamingMap.containsKey(warn.getExtras())
                                    && Long.parseLong(alamingMap.get(warn.getExtras())) > warn.getCreateAt()) {
                                stillAlaming.add(warn.getExtras());
                            }
                        }
                        // The list is delivered even when it is empty, so the view is still called
                        // when no notice matches.
                        view.showNames(stillAlaming);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        }));
    }
}
