package unnamed;

/**
 * Extends BaseView; only the login success and failure callbacks are declared.
 */
public interface ActionView extends BaseView {
    void onLoginSuccess();
    void onLoginFailed();
}
