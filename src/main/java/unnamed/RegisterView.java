/*
 * Receives the outcome of register: success after the session is saved, or failure.
 */
package unnamed;

public interface RegisterView extends BaseView {
    void onRegisterSuccess();
    void onRegisterFailed();
}
