/*
 * Builds three custom dialogs from layout resources: text input, confirm/cancel and loading. Each
 * is non-cancelable, shown at once and returned so the caller can dismiss it later. The input and
 * confirm dialogs wire their own text views as buttons after show() and report back through a
 * listener interface. A listener's result decides whether confirm closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norratra.fire.R;

public class DialogUtils {

    /**
     * Callbacks for showConfirmDialog; the dialog is already dismissed when onCancel runs.
     */
    public interface ConfirmDialogListener {

        /**
         * 确认, 如果返回true, 表示符合要求, dialog将会关闭, 否则dialog不关闭, 不做处理
         * @return 是否关闭
         */
        boolean onConfirm();

        void onCancel();
    }

    /**
     * 显示输入对话框
     */
    public static AlertDialog showInputDialog(
            final Context activity,
            final String title,
            String defaultText,
            String hint,
            final int maxTextLength,
            final String confirmButtonText,
            final String cancelButtonText, final InputDialogListener listener) {

        // Inflated with no parent, because the AlertDialog builder attaches the view itself
        // through setView.
        final View view = LayoutInflater.from(activity).inflate(R.layout.dial_input, null);

        final TextView textTitle = (TextView) view.findViewById(R.id.title);
        final EditText inputEt = (EditText) view.findViewById(R.id.inputContent);
        final TextView textConfirm = (TextView) view.findViewById(R.id.confirm);
        final TextView textCancel = (TextView) view.findViewById(R.id.cancel);

        // 设置title
        textTitle.setText(title);

        // 设置最大长度
        if (maxTextLength > 0) {
            // A non-positive maxTextLength means no limit: no filter is set and the texts are not
            // cut.
            inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});

            // The preset text is cut to the limit as well, because the filter covers typed input.
            // For example, with a limit of 5, "abcdefg" becomes "abcde".
            if (defaultText != null && defaultText.length() > maxTextLength) {
                defaultText = defaultText.substring(0, maxTextLength);
            }

            if (hint != null && hint.length() > maxTextLength) {
                hint = hint.substring(0, maxTextLength);
            }
        }

        // 设置预设文字
        inputEt.setHint(hint);
        inputEt.setText(defaultText);
        // Puts the cursor at the end of the preset text, or at 0 when there is none.
        inputEt.setSelection(defaultText == null ? 0 : defaultText.length());

        // 设置确定/取消文字
        if (confirmButtonText != null) {
            // Texts are replaced only when given, so null keeps the text from the layout.
            textConfirm.setText(confirmButtonText);
        }

        if (cancelButtonText != null) {
            textCancel.setText(cancelButtonText);
        }

        // Not cancelable, so back presses and outside touches do not close it; only the two text
        // buttons do.
        AlertDialog dialog =
                new AlertDialog.Builder(activity, R.style.NoFrameDial)
                        .setCancelable(false)
                        .setView(view)
                        .create();

        dialog.show();

        // 确认按钮的操作
        textConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The input is trimmed before validation, so " ab " is checked as "ab".
                    String text = inputEt.getText().toString().trim();
                    String errorMsg = listener.validate(text);

                    // A non-empty error keeps the dialog open, and the message is not shown
                    // anywhere here. With a null listener, confirm never closes the dialog, though
                    // cancel still does.
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        // 取消
        textCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so onCancel runs with the dialog already closed.
                dialog.dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return dialog;
    }

    /**
     * 显示确认对话框
     */
    public static AlertDialog showConfirmDialog(
            Context activity,
            final String content,
            final String confirmText,
            final String cancelText,
            final ConfirmDialogListener listener) {

        View view = LayoutInflater.from(activity).inflate(R.layout.dial_confirm, null);

        final TextView textContent = (TextView) view.findViewById(R.id.content);
        final TextView textConfirm = (TextView) view.findViewById(R.id.confirm);
        final TextView textCancel = (TextView) view.findViewById(R.id.cancel);

        // 设置显示内容
        textContent.setText(content);

        // 设置按键文字
        if (confirmText != null) {
            textConfirm.setText(confirmText);
        }

        if (cancelText != null) {
            textCancel.setText(cancelText);
        }

        final AlertDialog dialog =
                new AlertDialog.Builder(activity, R.style.NoFrameDial)
                        .setCancelable(false)
                        .setView(view)
                        .create();

        dialog.show();

        textConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // onConfirm decides: true closes the dialog, and false leaves it open for another
                // try.
                if (listener != null && listener.onConfirm()) {
                    dialog.dismiss();
                }
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return dialog;
    }

    /**
     * 显示加载界面
     */
    public static AlertDialog showLoadingDialog(Context activity) {
        // Uses a translucent style and cannot be cancelled, so the caller must dismiss the
        // returned dialog when loading ends.
        View view = LayoutInflater.from(activity).inflate(R.layout.dial_loading, null, false);

        AlertDialog dial =
                new AlertDialog.Builder(activity, R.style.TranslucentDial).setCancelable(false)
                        .setView(view).create();
        dial.show();

        return dial;
    }

    /**
     * 输入对话框的监听器
     */
    public interface InputDialogListener {

        /**
         * 校验输入的字符串是否合法, 如果返回null或空, 表示合法, 否则返回的字符串表示错误信息
         */
        String validate(String input);

        void onCancel();
    }
}
