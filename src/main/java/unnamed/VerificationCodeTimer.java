/*
 * Runs a single app-wide countdown for a verification-code button. The button is disabled while
 * counting, shows the seconds left on each tick, and is re-enabled with its label at the end.
 * Timer, remaining seconds and view are static, so every caller shares them and a new start
 * replaces the previous countdown.
 */
package unnamed;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.norratra.fire.R;

import java.lang.ref.WeakReference;

public class VerificationCodeTimer {

    /**
     * Seconds left, and also the length of the next countdown; it is reset to 60 only in onFinish.
     */
    public static int remainingSeconds = 60;
    private static CountDownTimer countDownTimer;
    /**
     * Weak, so the running timer does not keep the view alive; ticks after the view is gone are
     * skipped.
     */
    private static WeakReference<TextView> viewRef;

    public static void startCountdown(TextView btn) {
        viewRef = new WeakReference<>(btn);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = null;
        // Built from the current remainingSeconds. For example, 60 gives a 60000 ms timer ticking
        // each 1000 ms.
        countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Decremented before display, so the first tick shows 59.
                remainingSeconds--;

                TextView view = viewRef.get();

                if (view != null) {
                    view.setText(view.getContext().getString(R.string.how_many_seconds, remainingSeconds));
                }
            }

            @Override
            public void onFinish() {
                remainingSeconds = 60;
                TextView view = viewRef.get();

                if (view != null) {
                    view.setEnabled(true);
                    view.setText(R.string.get_verification_code);
                }
            }
        };

        countDownTimer.start();
        btn.setEnabled(false);
    }

    public static void stopCountdown() {
        // Calls onFinish directly so the button is re-enabled and the count reset at once, then
        // cancels the pending ticks.
        countDownTimer.onFinish();
        countDownTimer.cancel();
    }
}
