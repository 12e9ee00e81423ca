/*
 * Recomputes folder sizes in FileStore.fileIndex after files change, working upward from the
 * parent folders of the changed paths. At each level it sums the indexed lengths of a folder's
 * direct children, stores a FileItem for the folder, and then recurses on those folders. The climb
 * stops at storageRoot or at a folder outside storagePath. The work runs on one background thread,
 * reached through the Holder singleton.
 */
package app.main.storage;

import androidx.collection.ArraySet;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SizeCalculator {

    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Set<File> folders;


    public static class Holder {
        public static final SizeCalculator INSTANCE = new SizeCalculator();
    }

    private SizeCalculator() {
    }

    public final void computeSizes(List<String> paths){
        // The set is rebuilt at every level of recursion and drops duplicate parents, so sibling
        // paths cause one sum per folder.
        folders = new ArraySet<>();
        for (String path : paths) {
            File file = new File(path);
            folders.add(file.getParentFile());
        }
        List <String> parentPaths = new ArrayList<>();
        for (File file : folders){
            // Skipping the storage root and anything outside storagePath is what ends the
            // recursion.
            if (file.equals(FileStore.storageRoot))
                continue;
            if (!file.getAbsolutePath().startsWith(FileStore.storagePath))
                continue;

            File[] files = file.listFiles();
            long fileSize=0;
            if (files!=null && files.length!=0){
                for (File f: files) {
                    if (FileStore.fileIndex.containsKey(f.getAbsolutePath())){
                        // Only children already in the index count: children of 10 and 20 bytes
                        // give the folder 30, and a child missing from the index adds nothing.
                        fileSize += FileStore.fileIndex.get(f.getAbsolutePath()).length;
                    }
                }
            }
            FileStore.fileIndex.put(
                    file.getAbsolutePath(),
                    new FileItem(file.getName(), fileSize,
                            file.lastModified(), file.isDirectory()));
            parentPaths.add(file.getAbsolutePath());
        }
        if (parentPaths.size()>0)
            computeSizes(parentPaths);
    }

    /**
     * Readiness is checked at call time, so nothing is queued while storage is not ready;
     * otherwise the computation runs on the single worker thread.
     */
    public void updateSizesAsync(List<String> paths) {
        // 在后台计算文件大小
        if (!FileStore.storageReady)
            return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                computeSizes(paths);
            }
        });

    }
}
