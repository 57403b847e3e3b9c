/*
 * Loads, marks read and deletes messages for a MessageView through IotRepository. Each request is
 * registered with addSubscription and treats code 200 as success, unlike the 0 used by the profile
 * presenters. Any other code is passed to onError(null), so each operation has a single failure
 * callback for server and network errors alike.
 */
package unnamed;

import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.MsgInfo;
import com.norratra.fire.entity.ResponseData;

import java.util.List;
import java.util.Map;

/**
 * 消息列表 Presenter
 *
 * 功能：
 * 1. 加载消息列表
 * 2. 标记消息已读
 * 3. 删除消息
 */
public class MessagePresenter extends BasePresenter {
    /**
     * Target of every load, mark-read and delete result.
     */
    private final MessageView view;

    public MessagePresenter(MessageView view) {
        this.view = view;
    }

    /**
     * 加载消息列表
     *
     * @param userId   用户 ID
     * @param type     消息类型
     * @param page     页码
     * @param pageSize 每页大小
     */
    public void loadMessages(String userId, String type, int page, int pageSize) {
        // Code 200 is the only success; any other code goes to onError(null), so onMessagesLoadFailed covers
        // both server rejects and transport failures.
        addSubscription(IotRepository.getInstance()
                .getMessages(userId, type, page, pageSize, new ApiFactory.ResultCallback<ResponseData<MsgInfo<List<Msg<String, MsgDeviceInfo>>>>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<MsgInfo<List<Msg<String, MsgDeviceInfo>>>> data, Map<String, String> header) {
                        if (data.getCode() == 200) {
                            // Passes the whole MsgInfo content, paging wrapper included, to the
                            // view.
                            view.showMessages(data.getContent());
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onMessagesLoadFailed();
                    }
                }));
    }

    /**
     * 标记消息已读
     *
     * @param messageId 消息 ID
     */
    public void markRead(String messageId) {
        addSubscription(IotRepository.getInstance()
                .markMessageRead(messageId, new ApiFactory.ResultCallback<ResponseData<String>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<String> data, Map<String, String> header) {
                        // Only the code decides; the string content of the reply is not read.
                        if (data.getCode() == 200) {
                            view.onMarkedRead();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onMarkReadFailed();
                    }
                }));
    }

    /**
     * 删除消息
     *
     * @param messageIds 消息 ID 列表
     */
    public void deleteMessages(List<String> messageIds) {
        addSubscription(IotRepository.getInstance()
                .deleteMessages(messageIds, new ApiFactory.ResultCallback<ResponseData<List<String>>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<List<String>> data, Map<String, String> header) {
                        // Deletion needs code 200 and a non-empty returned list; a 200 with null
                        // or empty content is reported as onDeleteFailed. For example, deleting
                        // two ids and getting back [] fails.
                        if (data.getCode() == 200 && data.getContent() != null && data.getContent().size() > 0) {
                            view.onMessagesDeleted();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onDeleteFailed();
                    }
                }));
    }
}
