/*
 * Creates uniquely named temporary directories under the app cache directory and deletes files or
 * whole directory trees on a shared thread pool. Deletions are queued and the methods return at
 * once, and since the pool is cached, several removals can run at the same time in any order.
 */
package moral;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CStorageManager {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private CStorageManager() {
    }

    /**
     * Synchronized, so two callers cannot settle on the same free name. It returns null on every
     * failure, including a SecurityException.
     */
    static synchronized String createTemporaryDirectory() {
        try {
            File parentDirectory = CFoundation.context().getCacheDir();
            if (parentDirectory == null) {
                CLog.e("parent of tmpDir is null.");
                return null;
            }

            // Find the first "<package>_<n>" name that does not exist yet.
            File temporaryDirectory = null;
            // The (i == 0) test forces one pass. Example: if "_0" and "_1" exist, the loop builds
            // "_0", "_1" and "_2", then stops because "_2" does not exist.
            for (int i = 0; (i == 0) || ((i < Integer.MAX_VALUE) && temporaryDirectory.exists());
                 i++) {
                temporaryDirectory = new File(parentDirectory,
                        CStorageManager.class.getPackage().getName() + "_" + i);
            }
            CLog.d("temporary directory : " + temporaryDirectory.getPath());

            // This is true only if every index up to the limit was taken.
            if (temporaryDirectory.exists()) {
                CLog.e("tempDir is already exists.");
                return null;
            }
            if (!temporaryDirectory.mkdir()) {
                CLog.e("failed to make tempDir.");
                return null;
            }
            // An unwritable directory is removed again, and null is returned.
            if (!temporaryDirectory.canWrite()) {
                removeFileAsync(temporaryDirectory);
                CLog.e("tempDir isnt't writable.");
                return null;
            }

            return temporaryDirectory.getPath();
        } catch (SecurityException e) {
            CLog.e(e.getMessage(), e);
        }
        return null;
    }

    private static void removeFileAsync(File file) {
        sExecutor.execute(() -> removeFileSync(file));
    }

    static void removeFileAsync(String filePath) {
        removeFileAsync(new File(filePath));
    }

    static void removeFileAsync(List filePathList) {
        // The paths are copied before the task is queued, so the caller may change its list
        // afterwards.
        final List pathList = new ArrayList(filePathList);
        sExecutor.execute(() -> {
            Iterator iterator = pathList.iterator();
            while (iterator.hasNext()) {
                removeFileSync(new File((String)iterator.next()));
            }
        });
    }

    /**
     * Children are removed first, because deleting a directory fails while it still has entries. A
     * null listing, for example when the directory can't be read, skips the children.
     */
    private static void removeFileSync(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    removeFileSync(f);
                }
            }
        }
        try {
            if (file.delete()) {
                CLog.v("Successed to removing file: " + file.getPath());
            } else {
                CLog.v("Failed to removing file: " + file.getPath());
            }
        } catch (SecurityException e) {
            CLog.e(e.getMessage(), e);
        }
    }
}
