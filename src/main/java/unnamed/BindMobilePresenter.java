/*
 * Submits user feedback through IotRepository and reports the outcome to a RefreshView. The
 * endpoint signals success with code 0, not 200. Any other code is routed to onError(null), so the
 * view gets onFeedbackSent or onFeedbackFailed, never both.
 */
package unnamed;

import com.norratra.fire.entity.ResponseData;

import java.util.Map;

public class BindMobilePresenter extends BasePresenter {

    private final RefreshView view;

    public BindMobilePresenter(RefreshView view) {
        this.view = view;
    }

    public void submitFeedback(String userId, String content, String contact) {
        addSubscription(IotRepository.getInstance().submitFeedback(userId, content, contact, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
            @Override
            public void onSuccess(ResponseData body, Map<String, String> headers) {
                if (body.getCode() == 0) {
                    view.onFeedbackSent();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Server failures and errors both report the feedback as failed.
                view.onFeedbackFailed();
            }
        }));
    }
}
