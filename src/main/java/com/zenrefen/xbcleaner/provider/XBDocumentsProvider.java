/*
 * Exposes the folder at FileStore.appFolderPath to the system document picker as one searchable
 * root. Document ids are absolute file paths, and "/" stands for the folder itself. resolveFile
 * turns every incoming id back into a File and rejects any id that canonicalizes outside the
 * folder. Listing, lookup and search build MatrixCursor rows, and listing and search do so through
 * includeFile. The open calls hand out ParcelFileDescriptors for the resolved file. The provider
 * keeps no state of its own, so each call reads the filesystem afresh.
 */
package com.zenrefen.xbcleaner.provider;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import app.filebrowser.FileStore;
import app.util.AppUtils;

public class XBDocumentsProvider extends DocumentsProvider {

    /**
     * Default root columns when the caller passes a null projection; queryRoots fills six of these
     * eight, so summary and available bytes stay null.
     */
    public static final String[] ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID,
            Root.COLUMN_MIME_TYPES,
            Root.COLUMN_FLAGS,
            Root.COLUMN_ICON,
            Root.COLUMN_TITLE,
            Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_AVAILABLE_BYTES};

    /**
     * Default document columns when the projection is null; includeFile sets all six.
     */
    public static final String[] DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS,
            Document.COLUMN_SIZE};

    // DocumentId -> file path
    public static File resolveFile(String documentId) {
        // Any id other than "/" is used directly as a path, so it must be in the absolute form
        // that includeFile writes. For example, "<folder>/../x" canonicalizes outside the folder
        // and throws IllegalArgumentException. A null id throws NullPointerException at equals.
        File root = new File(FileStore.appFolderPath);
        if (documentId.equals("/")) {
            return root;
        } else {
            File file = new File(documentId);
            if (!isInsideRoot(root, file)) {
                throw new IllegalArgumentException("Document " + documentId + " is outside the root");
            }
            return file;
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check. The
     * trailing separator on the prefix stops root "/a/b" from matching "/a/bc". An IOException
     * during canonicalization counts as outside.
     */
    private static boolean isInsideRoot(File root, File file) {
        try {
            String rootPath = root.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return filePath.equals(rootPath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static void includeFile(MatrixCursor result, File file) {
        final MatrixCursor.RowBuilder row = result.newRow();

        // The absolute path becomes the document id so that resolveFile can map the row back to
        // this file.
        row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
        String mimeType;
        // Anything that is not a regular file, including a path that no longer exists, is typed as
        // a directory here.
        if (file.isFile()) {
            String path = file.getAbsolutePath();
            // The extension is everything after the last dot, so "/x/photo.jpg" gives "jpg". With
            // no dot, lastIndexOf returns -1 and the whole path is looked up; a dot only in a
            // folder name, as in "/a.b/file", gives "b/file".
            String extension = path.substring(path.lastIndexOf(".") + 1);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) mimeType = "*/*";
        } else {
            mimeType = Document.MIME_TYPE_DIR;
        }
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        // Mark thumbnail support when the path passes the check
        int flags = 0;
        // This is the only flag ever set, so listed documents advertise no write, delete or rename
        // support.
        if (AppUtils.isImage(file.getAbsolutePath())) {
            flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        }
        row.add(Document.COLUMN_FLAGS, flags);
    }

    // 在这里返回Root节点的信息
    // Android访问后对供应商显示的root目录,可以有多个root目录，比如emulated、sd card、usb
    @Override
    public Cursor queryRoots(String[] projection) {

        // Always exactly one root row.
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : ROOT_PROJECTION);
        final MatrixCursor.RowBuilder row = result.newRow();
        String rootId = "xb_root_id";
        row.add(Root.COLUMN_ROOT_ID, rootId);
        // This flag tells the picker that it can send searches to querySearchDocuments.
        row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_SEARCH);
        row.add(Root.COLUMN_TITLE, "XB临时盘");
        // Must stay "/" so that resolveFile maps it to the temp container's folder.
        row.add(Root.COLUMN_DOCUMENT_ID, "/");
        row.add(Root.COLUMN_MIME_TYPES, Document.MIME_TYPE_DIR);
        row.add(Root.COLUMN_ICON, R.mipmap.ic_launcher);
        return result;
    }

    // 返回parentDocumentId，也就是query该文件夹下所有的文件和文件夹
    // query方法处理完毕后，会将返回值转为MatrixCursor
    @Override
    public Cursor queryChildDocuments(
            String parentDocumentId, String[] projection, String sortOrder) {

        Log.e("XBDocumentsProvider", "queryChildDocuments , parentDocumentId:" + parentDocumentId);
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        // resolveFile throws for ids outside the folder. If the parent is not a directory or
        // cannot be read, listFiles returns null and the cursor stays empty. sortOrder is not
        // applied.
        final File parent = resolveFile(parentDocumentId);
        final File[] files = parent.listFiles();
        if (null != files) {
            for (File file : files) {
                includeFile(result, file);
            }
        }
        return result;
    }

    // 返回documentId，也就是query该文件信息
    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        Log.e("XBDocumentsProvider", "queryDocument");
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        final File file = resolveFile(documentId);

        final MatrixCursor.RowBuilder row = result.newRow();
        // Echoes the caller's id unchanged, so the root keeps the id "/" instead of its absolute
        // path.
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_SIZE, file.length());

        String mimeType;
        // Folders get the directory type; files are typed by their extension.
        if (!file.isDirectory()) {
            String path = file.getAbsolutePath();
            String extension = path.substring(path.lastIndexOf(".") + 1);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) mimeType = "*/*";
        } else {
            mimeType = Document.MIME_TYPE_DIR;
        }
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        // Always 0 here, so even an image reports no thumbnail support through this query.
        row.add(Document.COLUMN_FLAGS, 0);

        return result;
    }

    @Override
    public boolean onCreate() {
        // No setup is needed, because every call resolves paths on demand.
        return true;
    }

    // 返回docId指定文件的file descriptor，写模式下附带关闭监听
    @Override
    public ParcelFileDescriptor openDocument(
            String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {

        Log.e("XBDocumentsProvider", "openDocument, mode: " + mode + ",documentId:" + documentId);
        File file = resolveFile(documentId);

        // parseMode maps strings such as "r", "w" or "rw" to mode bits and throws
        // IllegalArgumentException for an unknown string.
        final int accessMode = ParcelFileDescriptor.parseMode(mode);

        // Any mode containing 'w', such as "w", "rw" or "wt", takes the write path.
        final boolean isWrite = (mode.indexOf('w') != -1);

        if (isWrite) {
            try {
                // The close listener runs on the main looper after the descriptor is closed, and
                // it only logs.
                Handler handler = new Handler(getContext().getMainLooper());
                return ParcelFileDescriptor.open(file, accessMode, handler,
                        e -> Log.e("XBDocumentsProvider", "document closed after writing: " + documentId));
            } catch (IOException e) {
                // The listener variant of open declares IOException, so the exception is rewrapped
                // as the FileNotFoundException this method is allowed to throw.
                throw new FileNotFoundException("Failed to open document with id " + documentId +
                        " and mode " + mode);
            }
        } else {
            return ParcelFileDescriptor.open(file, accessMode);
        }
    }

    // 返回documentId的缩略图
    @Override
    public AssetFileDescriptor openDocumentThumbnail(
            String documentId, Point sizeHint, CancellationSignal signal)
            throws FileNotFoundException {
        Log.e("XBDocumentsProvider", "openDocumentThumbnail");
        final File file = resolveFile(documentId);
        final ParcelFileDescriptor pfd =
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // The whole file serves as the thumbnail, and sizeHint is ignored; UNKNOWN_LENGTH lets the
        // reader go from offset 0 to the end.
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    // 返回根目录下名称包含query（不区分大小写）的所有文件
    @Override
    public Cursor querySearchDocuments(String rootId, String query,
                                       String[] projection) {
        Log.e("XBDocumentsProvider", "querySearchDocuments rootId:" + rootId + ",query:" + query);
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);

        List<File> filteredPaths = new ArrayList<>();

        // Breadth-first walk of the whole folder through a queue; rootId is not consulted, since
        // there is only one root.
        File rootDir = new File(FileStore.appFolderPath);
        Queue<File> filesLeft = new ArrayDeque<>();
        filesLeft.add(rootDir);
        // The root is dequeued first, so this flag drops only the root from the matches while its
        // children are still enqueued.
        boolean skipRoot = true;
        while (true) {
            File fileToConsider = filesLeft.poll();
            if (fileToConsider == null) {
                break;
            }

            // Directories are expanded before the name check, so their contents are searched
            // whether or not the directory name matches.
            if (fileToConsider.isDirectory()) {
                File[] listFiles = fileToConsider.listFiles();
                if (null != listFiles) {
                    for (File listFile : listFiles) {
                        filesLeft.add(listFile);
                    }
                }
            }

            if (skipRoot) {
                skipRoot = false;
                continue;
            }

            String name = fileToConsider.getName();
            // Case-insensitive substring match. For example, query "IMG" matches "img_01.jpg", and
            // an empty query matches every entry.
            if (name.toLowerCase().contains(query.toLowerCase())) {
                filteredPaths.add(fileToConsider);
            }
        }

        // Rows come out in visit order, with shallower entries first.
        for (File file : filteredPaths) {
            includeFile(result, file);
        }

        return result;
    }
}
