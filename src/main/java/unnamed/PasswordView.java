/*
 * Receives the outcome of a password change: success or failure.
 */
package unnamed;

public interface PasswordView extends BaseView {
    void onPasswordChanged();
    void onPasswordChangeFailed();
}
