package unnamed;

import android.content.Context;

import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class PermissionNames {

    /**
     * The readable names of the permission groups (camera, storage, location...), each once.
     */
    public static List<String> toDisplayNames(Context context, List<String> permissions) {
        return Permission.transformText(context, permissions);
    }

    public static List<String> toReadableNames(Context context, List<String> permissions) {
        return toDisplayNames(context, permissions);
    }
}
