/*
 * Gives the file manager three ways into folders: plain File listing, documents of trees granted
 * through the system folder picker, and listings gated on Shizuku support. Grants live in
 * FileStore.safTreeUris, keyed by the granted folder's absolute path; grantedRoot finds the key
 * covering a path, toTreeFile walks from that tree's document down to the path, and VirtualEntry
 * wraps documents as File objects so they can be listed and sized like files. A tree lookup only
 * succeeds after handleDirectoryAccessResult has stored a grant.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import app.filebrowser.FileStore;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.utils.XBCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * The later file manager's access to folders: plain files, folder grants (FileStore.safTreeUris:
 * path -> tree uri) for Android/data and obb, and Shizuku listings (none without its service).
 */
public final class FileAccess {

    /** Search mode of SearchTask: true searches the media store, false walks the folder shown. */
    public static boolean primarySearchMode = false;

    /** A File entry known by its own flags (Android/data and obb listings). */
    public static class VirtualFile extends File {
        /**
         * Captured at construction; the overrides below return these values instead of asking the
         * file system.
         */
        public final boolean dir;
        public final long size, modified;

        public VirtualFile(String path, boolean dir, long size, long modified) {
            super(path);
            this.dir = dir;
            this.size = size;
            this.modified = modified;
        }

        @Override public boolean isDirectory() { return dir; }
        @Override public boolean isFile() { return !dir; }
        @Override public long length() { return size; }
        @Override public long lastModified() { return modified; }
    }

    /** A VirtualFile backed by a document of a granted folder tree. */
    public static class VirtualEntry extends VirtualFile {
        public final DocumentFile document;

        public VirtualEntry(DocumentFile document, String path, boolean dir, long size, long modified) {
            super(path, dir, size, modified);
            this.document = document;
        }

        /**
         * A null document, such as for a path under no granted tree, reads as not existing.
         */
        @Override public boolean exists() { return document != null && document.exists(); }
        @Override public File[] listFiles() { return listEntryChildren(this); }
    }

    public static File resolve(File file) {
        return file;
    }

    public static boolean isDirectlyAccessible(File file) {
        // list() returns null for a folder that can't be read, so this separates readable folders
        // from blocked ones.
        return file.isDirectory() && file.list() != null;
    }

    /** A folder under a granted tree. */
    public static boolean isSafDirectory(File file) {
        return grantedRoot(file.getAbsolutePath()) != null;
    }

    public static boolean isRestrictedDataPath(String path) {
        // From API level 30 on, paths under the Android data or obb folders count as restricted.
        return Build.VERSION.SDK_INT >= 30 && (path.startsWith(FileStore.androidDataPath) || path.startsWith(FileStore.obbPath));
    }

    public static boolean isTreeAccessPath(String path) {
        return isRestrictedDataPath(path);
    }

    public static boolean isTreeAccessFile(File file) {
        // A VirtualEntry already reads through its document, so only plain Files under a granted
        // root count here.
        return !(file instanceof VirtualEntry) && isSafDirectory(file);
    }

    /** True when the folder already has a grant. */
    public static boolean checkTreeAccess(String path) {
        return FileStore.safTreeUris.containsKey(path);
    }

    public static VirtualFile dataVirtualFile() {
        return new VirtualFile(FileStore.androidDataPath, true, 0, 0);
    }

    public static VirtualFile obbVirtualFile() {
        return new VirtualFile(FileStore.obbPath, true, 0, 0);
    }

    /** Lists through Shizuku; with its service not running the folder lists as empty. */
    public static File[] listVirtualChildren(VirtualFile dir) {
        if (!MainActivity.isShizukuSupported()) {
            return new File[0];
        }
        // After the support check the listing is a plain File.listFiles of the same path, copied
        // into VirtualFiles with each child's flags, length and time read once.
        File[] files = new File(dir.getAbsolutePath()).listFiles();
        if (files == null) {
            return new File[0];
        }
        File[] children = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            children[i] = new VirtualFile(files[i].getAbsolutePath(), files[i].isDirectory(), files[i].length(), files[i].lastModified());
        }
        return children;
    }

    public static VirtualEntry dataTreeEntry() {
        return new VirtualEntry(toTreeFile(new File(FileStore.androidDataPath)), FileStore.androidDataPath, true, 0, 0);
    }

    public static VirtualEntry obbTreeEntry() {
        return new VirtualEntry(toTreeFile(new File(FileStore.obbPath)), FileStore.obbPath, true, 0, 0);
    }

    public static File[] listEntryChildren(VirtualEntry entry) {
        if (entry.document == null) {
            return new File[0];
        }
        // Each child's path is the parent's path plus the document name, so entries keep
        // file-style paths that grantedRoot and toTreeFile can match again.
        DocumentFile[] documents = entry.document.listFiles();
        File[] children = new File[documents.length];
        for (int i = 0; i < documents.length; i++) {
            DocumentFile child = documents[i];
            children[i] = new VirtualEntry(child, entry.getAbsolutePath() + File.separator + child.getName(), child.isDirectory(), child.length(), child.lastModified());
        }
        return children;
    }

    public static File[] listDataDir() {
        return listEntryChildren(dataTreeEntry());
    }

    public static File[] listObbDir() {
        return listEntryChildren(obbTreeEntry());
    }

    /** The document of a path under a granted tree, or null. */
    public static DocumentFile toTreeFile(File file) {
        String root = grantedRoot(file.getAbsolutePath());
        if (root == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(App.appContext, Uri.parse(FileStore.safTreeUris.get(root)));
        // rest keeps its leading separator, so the first split piece is empty and skipped: for
        // root .../Android/data and path .../Android/data/pkg/files the walk is findFile("pkg")
        // then findFile("files"); once a step finds nothing, document stays null.
        String rest = file.getAbsolutePath().substring(root.length());
        for (String name : rest.split(File.separator)) {
            if (document != null && !name.isEmpty()) {
                document = document.findFile(name);
            }
        }
        return document;
    }

    private static String grantedRoot(String path) {
        for (Map.Entry<String, String> entry : FileStore.safTreeUris.entrySet()) {
            // The separator check stops a key matching a longer sibling name: a grant for /x/data
            // covers /x/data/a but not /x/database. The first match in the map's iteration order
            // wins.
            if (path.equals(entry.getKey()) || path.startsWith(entry.getKey() + File.separator)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Keeps the tree the folder picker granted for the folder; false if nothing was granted. */
    public static boolean handleDirectoryAccessResult(File file, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        Uri uri = data.getData();
        // A persistable read and write grant keeps the tree usable after restarts; it is stored
        // under the given file's path, which grantedRoot later matches.
        App.appContext.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        FileStore.safTreeUris.put(file.getAbsolutePath(), uri.toString());
        return true;
    }

    /** A file that starts with the .xb header. */
    public static boolean isEncrypted(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        byte[] head = new byte[XBCipher.header.length];
        try (InputStream in = new FileInputStream(file)) {
            // A read returning fewer bytes than the header, as for a shorter file, counts as not
            // encrypted, and any I/O error also gives false.
            return in.read(head) == head.length && Arrays.equals(head, XBCipher.header);
        } catch (IOException e) {
            return false;
        }
    }
}
