/*
 * Maps a Calendar's day of week to a localized weekday name from string resources.
 */
package unnamed;

import android.content.Context;

import com.norratra.fire.R;

import java.util.Calendar;

public class WeekdayNames {

    /**
     * 获取星期名称
     */
    public static String getWeekdayName(Context context, Calendar calendar) {
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return context.getString(R.string.sunday);
            case Calendar.MONDAY:
                return context.getString(R.string.monday);
            case Calendar.TUESDAY:
                return context.getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return context.getString(R.string.thursday);
            case Calendar.FRIDAY:
                return context.getString(R.string.friday);
            // Saturday, and any value not matched above, falls through to the Saturday name.
            default:
                return context.getString(R.string.saturday);
        }
    }
}
