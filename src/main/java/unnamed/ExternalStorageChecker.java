/*
 * Reports external storage as ready only if its root directory exists, is readable, has a nonzero
 * modification time and can be listed.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

class ExternalStorageChecker implements StorageCheck {

    @Override
    public boolean isExternalStorageReady() {
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // lastModified() gives 0 and list() gives null on an I/O error, so either case counts as
        // not ready.
        return externalStorageDirectory.exists() && externalStorageDirectory.canRead()
                && externalStorageDirectory.lastModified() > 0
                && externalStorageDirectory.list() != null;
    }

}
