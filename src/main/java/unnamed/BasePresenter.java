/*
 * Collects the Rx subscriptions a presenter starts and disposes them all together when the host is
 * destroyed. The other host lifecycle hooks do nothing unless a subclass overrides them.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Screens pass their presenter to setLifecycleListener. The screen's destroy event arrives as
 * onHostDestroy and ends every request the presenter started.
 */
public class BasePresenter implements BindActionView {

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    protected void addSubscription(Disposable disposable) {
        subscriptions.add(disposable);
    }

    public void onDestroy() {
        // clear disposes the held subscriptions but keeps the container usable, so requests added
        // afterwards are still tracked and a second call does no harm.
        subscriptions.clear();
    }

    @Override
    public void onHostStart() {
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostStop() {
    }

    @Override
    public void onHostDestroy() {
        onDestroy();
    }
}
