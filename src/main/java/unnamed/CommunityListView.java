/*
 * Callbacks for a community list: the list, or a no-communities case.
 */
package unnamed;

import com.norratra.fire.entity.CommunityInfo;

import java.util.List;

public interface CommunityListView extends BaseView {
    void showCommunities(List<CommunityInfo> communities);
    void onNoCommunities();
}
