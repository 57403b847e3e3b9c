// Stand-in for EasyPermissions 2.x's EasyPermissions (3.0.0 is AndroidX, older ones not served): only the members this app calls.
package pub.devrel.easypermissions;

import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EasyPermissions {

    /**
     * When every permission of the answer was granted, runs on each receiver the methods (of its
     * class and superclasses) annotated AfterPermissionGranted with this request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        if (permissions.length == 0 || grantResults.length != permissions.length) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Receivers that implement PermissionCallbacks get no onPermissionsGranted or
        // onPermissionsDenied call here, as they do in the library; only the annotated methods
        // run.
        for (Object receiver : receivers) {
            runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> clazz = receiver.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation == null || annotation.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new IllegalStateException("Cannot run " + method.getName() + ": it takes parameters");
                }
                // Errors from the invoked method, or from reaching it, are rethrown here, whereas
                // the library logs them and goes on to the next method.
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
