/*
 * Receives MessagePresenter results: a loaded MsgInfo, and success or failure callbacks for
 * loading, marking read and deleting.
 */
package unnamed;

import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.MsgInfo;

import java.util.List;

public interface MessageView extends BaseView {
    void showMessages(MsgInfo<List<Msg<String, MsgDeviceInfo>>> msgInfo);
    void onMessagesLoadFailed();
    void onMessagesDeleted();
    void onMarkReadFailed();
    void onDeleteFailed();
    void onMarkedRead();
}
