package unnamed;

import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.MsgTypeInfo;

/**
 * Receives response content from MsgTypePresenter unchanged; failures call onMsgTypesLoadFailed.
 */
public interface MsgTypeView extends BaseView {
	void showMsgTypes(MsgTypeInfo<Object, Msg<String, MsgDeviceInfo>, Msg<String, MsgDeviceInfo>> typeInfo);
	void onMsgTypesLoadFailed();
}
