/*
 * Loads one user's message-type summary through IotRepository for a MsgTypeView, registering the
 * request with addSubscription.
 */
package unnamed;

import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.MsgTypeInfo;
import com.norratra.fire.entity.ResponseData;

import java.util.Map;

/**
 * 消息类型 Presenter
 *
 * 功能：加载消息类型列表
 */
public class MsgTypePresenter extends BasePresenter {
    /**
     * Receives either the message-type content or the single failure callback.
     */
    private final MsgTypeView view;

    public MsgTypePresenter(MsgTypeView view) {
        this.view = view;
    }

    /**
     * Loads message types for one user. Code 200 passes the content to the view unchanged; other
     * codes and failures both end in onMsgTypesLoadFailed.
     */
    public void loadMsgTypes(String userId) {
        addSubscription(IotRepository.getInstance()
                .getMessageTypes(userId, new ApiFactory.ResultCallback<ResponseData<MsgTypeInfo<Object, Msg<String, MsgDeviceInfo>, Msg<String, MsgDeviceInfo>>>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<MsgTypeInfo<Object, Msg<String, MsgDeviceInfo>, Msg<String, MsgDeviceInfo>>> data, Map<String, String> header) {
                        // 200 is the success code here, as in MessagePresenter, so a reply with
                        // code 0 counts as a failure.
                        if (data.getCode() == 200) {
                            view.showMsgTypes(data.getContent());
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onMsgTypesLoadFailed();
                    }
                }));
    }
}
