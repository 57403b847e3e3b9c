package unnamed;

/**
 * Callbacks for bind and unbind outcomes, plus one generic error.
 */
public interface BindActionView {

    void onBindSuccess();

    void onBindFailed();

    void onUnbindSuccess();

    void onUnbindFailed();

    void onError();
}
