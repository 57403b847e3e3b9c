/*
 * Loads the messages for one device of a user and hands them to an MsgListView. Only code 200
 * shows the list. Other codes call onError(null), so they end in onMessagesLoadFailed, just as
 * request errors do.
 */
package unnamed;

import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.ResponseData;

import java.util.List;
import java.util.Map;

public class DeviceMessagePresenter extends BasePresenter {

    private final MsgListView view;

    public DeviceMessagePresenter(MsgListView view) {
        this.view = view;
    }

    public void loadDeviceMessages(String userId, String deviceName) {
        addSubscription(IotRepository.getInstance().getMessagesByDevice(userId, deviceName, new ApiFactory.ResultCallback<ResponseData<List<Msg<String,MsgDeviceInfo>>>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<List<Msg<String,MsgDeviceInfo>>> body, Map<String, String> headers) {
                if (body.getCode() == 200) {
                    view.showMessages(body.getContent());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onMessagesLoadFailed();
            }
        }));
    }
}
