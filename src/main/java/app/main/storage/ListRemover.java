/*
 * Removes installation package paths from FileStore.apkPaths on one background thread, shared
 * through the Holder singleton. Requests go onto a single-thread executor, so removals run one at
 * a time in submission order. A request that runs while FileStore.storageReady is false is
 * dropped.
 */
package app.main.storage;

import app.util.AppUtils;
import app.filebrowser.FileStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListRemover {

    /**
     * This field is static but set by the private constructor, so it exists only once
     * Holder.INSTANCE has been created.
     */
    public static ExecutorService executor;

    /**
     * Wraps one path in a list so it takes the same queued route as removePaths.
     */
    public void removePath(String path){
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        removePaths(paths);
    }

    public void removePaths(List<String> paths) {
        // 在后台从列表中移除路径
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked when the task runs, not when it is submitted.
                if (!FileStore.storageReady)
                    return;
                for (String path : paths) {
                    // A path leaves apkPaths only if it is an installation package (isApk), and only its
                    // first match is removed.
                    if (AppUtils.isApk(path)){
                        for (int i= 0; i<FileStore.apkPaths.size(); i++){
                            if (FileStore.apkPaths.get(i).equals(path)){
                                FileStore.apkPaths.remove(i);
                                break;
                            }
                        }
                    }

                }
            }
        });

    }

    public static class Holder {
        public static final ListRemover INSTANCE = new ListRemover();
    }

    private ListRemover() {
        executor = Executors.newSingleThreadExecutor();
    }
}
