package unnamed;

/**
 * Extends BaseView, so a Context must come with both feedback callbacks.
 */
public interface RefreshView extends BaseView {
    void onFeedbackSent();
    void onFeedbackFailed();
}
