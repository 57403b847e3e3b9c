/*
 * Fetches the communities under a parent code and passes them to a CommunityListView. Code 200
 * shows the content as returned. Any other code or a request error ends in onNoCommunities.
 */
package unnamed;

import com.norratra.fire.entity.CommunityInfo;
import com.norratra.fire.entity.ResponseData;

import java.util.List;
import java.util.Map;

public class CommunityPresenter extends BasePresenter {

    private CommunityListView view;

    public CommunityPresenter(CommunityListView view) {
        this.view = view;
    }

    public void loadCommunities(String parentCode) {
        addSubscription(IotRepository.getInstance().getCommunities(parentCode, new ApiFactory.ResultCallback<ResponseData<List<CommunityInfo>>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<List<CommunityInfo>> listResponseData, Map<String, String> headers) {
                if (listResponseData.getCode() == 200) {
                    // The content is forwarded without a null check, so the view receives whatever
                    // list the server sent.
                    view.showCommunities(listResponseData.getContent());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onNoCommunities();
            }
        }));
    }
}
