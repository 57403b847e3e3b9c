/*
 * Collects the steps the device screen tests share: logging in and reaching Home, following a card
 * tap to the screen it opens, and reading what a view or list shows. rows forces a tall layout so
 * every adapter item exists as a child view. It then flattens each row's visible TextViews into
 * one string joined by "|", which tests compare against literals. The class holds no state and
 * cannot be instantiated.
 */
package com.norratra.fire.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSessionManager;

/** Steps the device job tests share: the seed user's Home, a card's list, what a list shows. */
final class DeviceScreens {

    private DeviceScreens() {
    }

    /** Logs in 13800000001 and starts the app; returns Home once its first page and alarm count are shown. */
    static Activity home() {
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        AppTestRunner.logIn("13800000001", "abc12345");
        Activity main = Launcher.launch();
        // A non-empty alarm count is the sign that Home has received and shown its data.
        AppTestRunner.await(() -> text(main, R.id.alarmCount).length() > 0);
        return main;
    }

    /** Taps a state card on Home and returns the screen it opens. */
    static Activity open(Activity main, int card) {
        AppTestRunner.tap(main.findViewById(card));
        return Launcher.follow(main);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row as its shown texts joined by "|", the list laid out tall enough for all rows. */
    static List<String> rows(RecyclerView list) {
        // A RecyclerView creates children only for rows that fit on screen, so a fixed 1080 by
        // 8000 pixel size makes every row a child, as long as all rows fit in 8000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(list.getChildAt(i), texts);
            // Each text was appended with a leading "|", so the first character is dropped; a row
            // with no visible text becomes "".
            rows.add(texts.length() == 0 ? "" : texts.substring(1));
        }
        return rows;
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden labels
        // never reach the row string.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is checked before ViewGroup, so subclasses such as buttons count as texts;
        // children are visited depth-first in child order.
        if (view instanceof TextView) {
            texts.append('|').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
