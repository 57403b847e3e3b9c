package unnamed;

/**
 * Extends BaseView; only the loading show and hide callbacks are declared.
 */
public interface ActionView extends BaseView {
    void showLoading();
    void hideLoading();
}
