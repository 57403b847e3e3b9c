/*
 * Turns runtime permission names into names a user can read, through AndPermission's Permission
 * helper.
 */
package unnamed;

import android.content.Context;

import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionNames {

    /**
     * The readable names of the permission groups (camera, storage, location...), each once.
     */
    public static List<String> toDisplayNames(Context context, List<String> permissions) {
        // No null check here, so the list passed in must not be null.
        return Permission.transformText(context, permissions);
    }

    /**
     * As toDisplayNames; no names for null (PermissionCallback.onDenied gets null lists).
     */
    public static List<String> toReadableNames(Context context, List<String> permissions) {
        // A null list gives a new empty list, which callers may modify.
        return permissions == null ? new ArrayList<String>() : toDisplayNames(context, permissions);
    }
}
