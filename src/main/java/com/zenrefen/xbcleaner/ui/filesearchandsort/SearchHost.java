/*
 * Abstract fragment base that holds the widgets, dialogs, executor and navigation state. The
 * package's listeners, adapters and SearchTask read and write these directly through public
 * fields. Navigation state is the two history lists plus currentDirectory as the folder shown, and
 * subclasses supply the abstract navigation steps. Paste state is static, so every instance shares
 * it and it outlives a recreated fragment.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.list.FileStat;
import app.filelist.SelectionListener;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

/**
 * What both copies of the later file manager (this package's and ui.activities') share, so one
 * FileListRecyclerAdapter and one set of listeners serve both. A FileSortActivity host keeps it
 * in backHandler.
 */
public abstract class SearchHost extends Fragment implements SelectionListener {

    /**
     * 文件内容区域的控件实例。
     */
    public RecyclerView fileRecyclerView;
    /**
     * The search, toolbar and temp container code all write to this one adapter. SearchTask builds
     * its hits on a worker thread but calls setData on the UI thread.
     */
    public FileListRecyclerAdapter fileAdapter;
    public LinearLayoutManager fileLayoutManager;
    public ImageView backButton;
    public ImageView forwardButton;
    public ImageView deleteButton;
    public View pasteLayout;
    public TempContainerAdapter tempContainerAdapter;
    public LinearLayoutManager tempLayoutManager;
    public MenuItem searchMenuItem;
    public ExecutorService executor;
    public Dialog dialog;
    public AlertDialog alertDialog;

    /** History entries: FileStat(path, first visible position, its top offset). */
    public final LinkedList<FileStat> forwardHistory = new LinkedList<>();
    /**
     * ToolbarClickListener.forward calls saveCurrentToBackHistory before setCurrentDirectory, so
     * the folder being left is still current when it is saved.
     */
    public final LinkedList<FileStat> backHistory = new LinkedList<>();

    /**
     * SearchTask walks this folder and the collapse listener relists it. create, paste and
     * moveFile use it as the destination. It starts null until a subclass sets it.
     */
    public File currentDirectory;

    /** The paste bar is shown while true; the copied file or folder waits in pasteSource. */
    public static boolean pasteMode = false;
    /**
     * Static, so it stays set after a paste and after the bar is closed; paste checks that it
     * still exists before copying.
     */
    public static File pasteSource;

    /** The folder and the adapter of a pending folder-access request (request code 0). */
    public android.util.Pair<File, FileListRecyclerAdapter> accessRequest;

    /**
     * Returns false when there is nothing to go back to, and the toolbar then only shows a toast.
     */
    public abstract boolean goBack();

    public abstract void saveCurrentToBackHistory();

    public abstract void setCurrentDirectory(File dir);

    /**
     * Called on the UI thread with a newly created, pasted or moved entry once that work has
     * finished.
     */
    public abstract void scrollToDirectory(File file);

    public abstract void toggleTempContainer();
}
