package unnamed;

/**
 * Extends BaseView, so a Context must come with both refresh callbacks.
 */
public interface RefreshView extends BaseView {
    void onRefreshStart();
    void onRefreshEnd();
}
