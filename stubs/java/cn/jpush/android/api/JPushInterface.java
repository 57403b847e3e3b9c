// Stand-in for JPush's JPushInterface (not served; the push service is not rebuilt): only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records what the app asks of the push service in the SharedPreferences file "jpush_stand_in":
 * "init" (boolean), "debug_mode" (boolean), "alias" (String, removed by deleteAlias) and
 * "alias_sequence" (int, the sequence of the last setAlias or deleteAlias).
 */
public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("init", true).putBoolean("debug_mode", debugMode).apply();
    }

    /**
     * This stub only records the alias in preferences, whereas JPush sends it to its server and
     * reports the result for this sequence to a JPushMessageReceiver.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).putInt("alias_sequence", sequence).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").putInt("alias_sequence", sequence).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
