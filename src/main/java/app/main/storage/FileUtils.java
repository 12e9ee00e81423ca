/*
 * Provides copy, create, delete and move operations for files under FileStore.storagePath, and
 * needsDocumentTree picks between java.io and the Storage Access Framework on each call. On the
 * document-tree path, a java.io File is mapped to a DocumentFile by walking its path names down
 * from storagePath with findFile. New documents there are created through DocumentsContract. A
 * move on that path is a copy followed by deleting the source, and folder copies recurse through
 * copyDirectory and copyFile.
 */
package app.main.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.zenrefen.xbcleaner.App;

import app.util.AppUtils;
import app.filebrowser.FileStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Plain java.io is used when storagePath is primary external storage. Otherwise work goes through
 * the document tree whose URI is stored in safTreeUris under storagePath. Without that entry, calls
 * do nothing or return false.
 */
public class FileUtils {

    /**
     * This is set during class initialisation, so App.appContext must already exist before any
     * member of this class is used.
     */
    public static ContentResolver contentResolver = App.appContext.getContentResolver();

    /**
     * Copies one file's bytes from src to dest. On the document-tree path it creates dest first,
     * resolves both files inside the picked tree, then streams the bytes. With no stored tree URI
     * it returns without copying and without an error.
     */
    public static void copyFile(File src, File dest) throws IOException {
        if (!needsDocumentTree()){
            AppUtils.copyFile(src,dest);
        }else if (FileStore.safTreeUris.containsKey(FileStore.storagePath)){
            String treeUriString = FileStore.safTreeUris.get(FileStore.storagePath);
            Uri treeUri = Uri.parse(treeUriString);
            DocumentFile pickedDir = DocumentFile.fromTreeUri(App.appContext, treeUri);
            // The destination document must be created first; if that fails, nothing is copied and
            // an IOException is raised, so a move keeps its source.
            if (createFile(dest,false)){
                DocumentFile destFile = resolveDocumentFile(pickedDir, dest);
                OutputStream out = contentResolver.openOutputStream(destFile.getUri());
                DocumentFile srcFile = resolveDocumentFile(pickedDir, src);
                InputStream in = contentResolver.openInputStream(srcFile.getUri());
                // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends
                // the loop.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
            }else {
                throw new IOException("创建失败：" + dest.getAbsolutePath());
            }
        }
    }

    /**
     * Creates a file or, with isDir, a folder, and reports success. With java.io, a folder call
     * creates all missing parents and a file call creates the parent chain first. On the
     * document-tree path, each parent folder is looked up with findFile rather than created, so
     * only the last name is new.
     */
    public static boolean createFile(File file, boolean isDir){
        if (!needsDocumentTree()){
            if (isDir){
                return file.mkdirs();
            }else {
                // The result here is ignored; createNewFile then reports whether the file itself
                // was made and returns false if it already existed.
                file.getParentFile().mkdirs();
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    return false;
                }
            }
        }else if (FileStore.safTreeUris.containsKey(FileStore.storagePath)){
            String treeUriString = FileStore.safTreeUris.get(FileStore.storagePath);
            Uri treeUri = Uri.parse(treeUriString);
            DocumentFile pickedDir = DocumentFile.fromTreeUri(App.appContext, treeUri);
            ArrayList<String> middlePaths = new ArrayList<>();
            File tempFile = file;
            // Collects parent names from the immediate parent up to, but not including,
            // storagePath; storagePath/A/B/f.txt gives [B, A].
            while (true){
                tempFile = tempFile.getParentFile();
                if (tempFile.getAbsolutePath().equals(FileStore.storagePath)){
                    break;
                }
                middlePaths.add(tempFile.getName());
            }
            int size = middlePaths.size();
            // Walks down from the tree root in reverse order, A then B, to reach the parent
            // folder.
            for (int i=size-1;i>=0;i--){
                pickedDir = pickedDir.findFile(middlePaths.get(i));
            }
            Uri result = null;
            DocumentFile parentDir = pickedDir;
            try {
                if (isDir){
                    result = DocumentsContract.createDocument(App.appContext.getContentResolver(), parentDir.getUri(),
                            DocumentsContract.Document.MIME_TYPE_DIR, file.getName());
                }else {
                    // Plain files get the wildcard MIME type, and folders get the directory MIME
                    // type above.
                    result = DocumentsContract.createDocument(App.appContext.getContentResolver(), parentDir.getUri(),
                            "*/*", file.getName());
                }
            } catch (Exception e) {
                // 创建失败时视为未创建
            }
            // A null result means no document was made, including when createDocument threw.
            return result != null;
        }else {
            return false;
        }
    }

    /**
     * Deletes one file or document and returns whether it is gone; a file that does not exist
     * counts as success. On the document-tree path, the document id is the tree URI's last path
     * segment followed by the path below storagePath, and DocumentsContract deletes that document.
     */
    public static boolean deleteFile(File file){
        if (!file.exists())
            return true;
        if (!needsDocumentTree()){
            return file.delete();
        }else if (FileStore.safTreeUris.containsKey(FileStore.storagePath)){
            String treeUriStr = FileStore.safTreeUris.get(FileStore.storagePath);
            Uri rootUri = Uri.parse(treeUriStr);
            String filePath = file.getAbsolutePath();
            String parentPath = FileStore.storagePath + File.separator;
            // With storagePath /mnt/s, the path /mnt/s/A/f.txt splits into an empty string and
            // A/f.txt, so the id ends with A/f.txt.
            String[] relativePaths = filePath.split(parentPath);
            String documentId = rootUri.getLastPathSegment() + relativePaths[1];
            Uri uri = DocumentsContract.buildDocumentUriUsingTree(rootUri, documentId);
            try {
                if (DocumentsContract.deleteDocument(contentResolver, uri)){
                    return true;
                }
            } catch (FileNotFoundException e) {
                return false;
            }
        }
        // This is reached when the delete reports false or when no tree URI is stored.
        return false;
    }

    /**
     * Copies a folder tree. On the document-tree path it creates destDir in the tree, then copies
     * each child: files go through copyFile and folders recurse. An empty or unlistable source
     * yields only the empty destination folder.
     */
    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        if (!needsDocumentTree()){
            AppUtils.copyDirectory(srcDir,destDir);
        }else if (FileStore.safTreeUris.containsKey(FileStore.storagePath)){
            // Children are copied only after creating the destination folder succeeds; otherwise
            // an IOException is raised.
            if (createFile(destDir,true)){
                // 获取源文件夹里面的所有文件和子文件夹
                File[] files = srcDir.listFiles();
                // 如果文件夹不为空
                if (files != null && files.length > 0) {
                    // 遍历每个文件或子文件夹
                    for (File file : files) {
                        // Each child keeps its own name under destDir.
                        File destFile = new File(destDir.getAbsolutePath() + File.separator + file.getName());
                        // 如果是文件，就复制文件
                        if (!file.isDirectory()) {
                            copyFile(file, destFile);
                        } else {
                            // 如果是子文件夹，就递归调用复制方法
                            copyDirectory(file, destFile);
                        }
                    }
                }
            }else {
                throw new IOException("创建失败：" + destDir.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes a folder's contents depth first and then the folder itself, all through deleteFile,
     * so either storage mode applies. For a plain file, listFiles returns null and only the file
     * is deleted.
     */
    public static void deleteRecursively(File file) {
        // 如果文件是目录，就先删除其下的所有文件和子目录
        File[] files = file.listFiles();
        if (files != null){
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    deleteFile(f);
                }
            }
        }
        // 最后删除目录本身
        deleteFile(file);
    }

    /**
     * Returns true when storagePath is anything other than the primary external storage directory
     * and the device runs Lollipop or later, the API level that introduced document trees.
     */
    public static boolean needsDocumentTree(){
        return !FileStore.storagePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Moves src to dest and returns success. With java.io this is a single renameTo. With a
     * document tree it copies the file or folder and then deletes the source. A copy error returns
     * false before anything is deleted, so the source stays in place.
     */
    public static boolean moveFile(File src, File dest) {
        if (!needsDocumentTree()){
            return src.renameTo(dest);
        }else if (FileStore.safTreeUris.containsKey(FileStore.storagePath)){
            try {
                //复制文件或文件夹里的内容
                if (src.isDirectory()){
                    copyDirectory(src,dest);
                }else {
                    copyFile(src, dest);
                }
                //删除源文件或源文件夹的内容
                deleteFile(src);
                // This return comes after the delete call, whose result does not change the value
                // returned.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * Maps a java.io File to its DocumentFile inside the tree at pickedDir, which must correspond
     * to storagePath. Names are gathered from the file itself upward, so storagePath/A/f.txt gives
     * [f.txt, A]. They are then looked up from the root in reverse order: A, then f.txt.
     */
    public static DocumentFile resolveDocumentFile(DocumentFile pickedDir, File file){
        ArrayList<String> middlePaths = new ArrayList<>();
        File tempFile = file;
        while (true){
            if (tempFile.getAbsolutePath().equals(FileStore.storagePath)){
                break;
            }
            middlePaths.add(tempFile.getName());
            tempFile = tempFile.getParentFile();
        }
        int size = middlePaths.size();
        for (int i=size-1;i>=0;i--){
            pickedDir = pickedDir.findFile(middlePaths.get(i));
        }
        // If findFile finds no match for the final name, the result is null.
        return pickedDir;
    }


}
