/*
 * Callbacks for a plain list of messages, or a failure to load them.
 */
package unnamed;

import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;

import java.util.List;

public interface MsgListView extends BaseView {
    void showMessages(List<Msg<String, MsgDeviceInfo>> msgInfo);
    void onMessagesLoadFailed();
}
