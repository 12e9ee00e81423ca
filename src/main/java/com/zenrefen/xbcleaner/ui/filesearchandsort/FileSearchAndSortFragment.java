/*
 * Shows one folder of device storage as a list, with back and forward navigation, a search box, a
 * collapsible strip for the app's temp container folder, and a paste bar. Leaving a folder records
 * a FileStat (path, first visible position, pixel offset) in backHistory or forwardHistory, so
 * goBack and saveCurrentToBackHistory can bring back the exact scroll position. currentDirectory
 * is shared by the adapter, the path label and the history methods, and is changed through
 * setCurrentDirectory so the label keeps up. Searches run one at a time on an executor made in
 * onCreate and shut down in onDestroy, and onStart requires a FileSortActivity host.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.list.FileItem;
import app.file.list.FileStat;
import app.filebrowser.FileSortActivity;
import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.main.storage.Preferences;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FileSearchAndSortFragment extends SearchHost {

    /**
     * Holds currentDirectory's absolute path; onCreateView fills it first and setCurrentDirectory
     * keeps it up to date afterwards.
     */
    public TextView pathText;

    public View tempFilesLayout;
    public ImageView containerToggleButton;
    /**
     * True hides the temp files strip; onCreateView reads it for the first layout and
     * toggleTempContainer flips it.
     */
    public boolean tempContainerCollapsed = true;

    { currentDirectory = FileStore.storageRoot; }

    public boolean searchPending = false;

    public static File rootDirectory;

    public static boolean showHiddenFiles = false;

    public int pendingPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single worker thread, so submitted searches queue up and run in order, never in
        // parallel.
        executor = Executors.newSingleThreadExecutor();

        // The scan listener is registered only with a FileSortActivity host, and onDestroy removes
        // it from that same host.
        if (getActivity() instanceof FileSortActivity) {
            activityListener = () -> fileAdapter.setData(currentDirectory);
            FileSortActivity host = (FileSortActivity) getActivity();
            host.scanCompletedListeners.add(activityListener);
        }
    }

    /** Reloads the folder shown when the host's scan has finished (sizes are known then). */
    public Runnable activityListener;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_search_and_sort, container, false);

        TextView tempPathText = view.findViewById(R.id.text_temp_container_path);
        tempPathText.setText(FileStore.appFolderPath);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Ties the SearchView to the host activity's searchable configuration from the
        // SearchManager.
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitSearch(FileSearchAndSortFragment.this, query);
                // Returning false lets the SearchView also perform its default submit action after
                // the search task has been queued.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this));

        pathText = view.findViewById(R.id.text_now_path);

        // The instance initializer set currentDirectory to the storage root, so a new fragment
        // opens there.
        pathText.setText(currentDirectory.getAbsolutePath());

        fileRecyclerView = view.findViewById(R.id.recycler_view_file_list);
        fileAdapter = new FileListRecyclerAdapter(this);
        fileLayoutManager = new LinearLayoutManager(getContext());
        fileRecyclerView.setLayoutManager(fileLayoutManager);
        fileRecyclerView.setAdapter(fileAdapter);
        new RecyclerViewDragBar(fileRecyclerView.getContext(), null).attachTo(fileRecyclerView, fileLayoutManager, fileAdapter);

        fileAdapter.setData(currentDirectory);

        View emptyView = view.findViewById(R.id.layout_empty_temp_container);

        //初始化临时文件列表
        RecyclerView tempRecyclerView = view.findViewById(R.id.recycler_view_temp_container);
        tempLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tempRecyclerView.setLayoutManager(tempLayoutManager);
        tempContainerAdapter = new TempContainerAdapter(this);
        tempRecyclerView.setAdapter(tempContainerAdapter);

        // The temp container folder is created when missing, so listFiles here and loadFiles on
        // expand have a directory to read.
        File tempContainerDir = new File(FileStore.appFolderPath);
        if (!tempContainerDir.exists()) {
            FileUtils.createFile(tempContainerDir, true);
        }
        File[] tempFiles = tempContainerDir.listFiles();
        // listFiles gives null when the path is not a readable directory, which is treated as
        // empty; the empty view is only set here, when the view is created.
        if (tempFiles == null || tempFiles.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // 初始化后退按钮
        backButton = view.findViewById(R.id.view_back);
        // All toolbar buttons share ToolbarClickListener, and the integer passed picks the action
        // it runs.
        backButton.setOnClickListener(new ToolbarClickListener(this, 2));

        // 初始化前进按钮
        forwardButton = view.findViewById(R.id.view_forward);
        // Forward starts with the light icon; goBack switches it to the normal one, and
        // saveCurrentToBackHistory switches it back when it clears the forward history.
        forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
        forwardButton.setOnClickListener(new ToolbarClickListener(this, 3));

        ImageView createFileButton = view.findViewById(R.id.view_add);
        createFileButton.setOnClickListener(new ToolbarClickListener(this, 4));

        deleteButton = view.findViewById(R.id.image_delete);
        tempFilesLayout = view.findViewById(R.id.layout_temp_files);
        tempFilesLayout.setVisibility(tempContainerCollapsed ? View.GONE : View.VISIBLE);

        containerToggleButton = view.findViewById(R.id.view_file_container);
        containerToggleButton.setImageResource(
                tempContainerCollapsed ? R.drawable.ic_baseline_keyboard_arrow_up_24 : R.drawable.ic_baseline_keyboard_arrow_down_24);
        containerToggleButton.setOnClickListener(v -> {
            toggleTempContainer();
            // Expanding reads the temp container folder again.
            if (!tempContainerCollapsed) {
                tempContainerAdapter.loadFiles(tempContainerDir);
            }
        });

        // 设置文件列表区域的拖拽监听器
        fileRecyclerView.setOnDragListener(new FileDragListener(this));

        pasteLayout = view.findViewById(R.id.layout_paste);
        // Follows pasteMode, so a recreated view keeps the paste bar as it was.
        pasteLayout.setVisibility(pasteMode ? View.VISIBLE : View.GONE);
        View closeButton = view.findViewById(R.id.image_close);

        pasteLayout.setOnClickListener(new ToolbarClickListener(this, 5));
        closeButton.setOnClickListener(new ToolbarClickListener(this, 0));

        return view;
    }

    @Override
    public boolean goBack() {
        // With an empty back history nothing changes and false is returned, leaving the back press
        // to the caller.
        if (backHistory.size() != 0) {
            FileStat entry = backHistory.removeLast();
            File targetDirectory = new File(entry.path);

            String path = targetDirectory.getAbsolutePath();
            // Only entries under the storage root are restored; otherwise the popped entry is
            // dropped and false is returned.
            if (path.startsWith(FileStore.storageRoot.getAbsolutePath())) {
                // The folder being left goes to forwardHistory with its scroll state; offset is
                // the top in pixels of the first visible row, or 0 when that row has no view.
                int firstPos = fileLayoutManager.findFirstVisibleItemPosition();
                View firstView = fileLayoutManager.findViewByPosition(firstPos);
                int offset = (firstView == null) ? 0 : firstView.getTop();
                forwardHistory.add(new FileStat(currentDirectory.getAbsolutePath(), firstPos, offset));

                setCurrentDirectory(targetDirectory);
                fileAdapter.setData(targetDirectory);

                // Stopping a running fling first keeps it from moving the list after the saved
                // position and offset are applied.
                fileRecyclerView.stopScroll();
                fileLayoutManager.scrollToPositionWithOffset(entry.position, entry.offset);

                // The light back icon marks the storage root, where navigation starts.
                if (path.equals(FileStore.storageRoot.getAbsolutePath())) {
                    backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24_light);
                } else {
                    backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
                }
                forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24);
                return true;
            }
        }
        return false;
    }

    @Override
    public void scrollToDirectory(File directory) {
        // Reloads currentDirectory, not the directory argument, and looks for the argument among
        // its items.
        List<FileItem> files = fileAdapter.setData(currentDirectory);

        boolean showHidden = Preferences.prefs.getBoolean("show_hidden_file", false);
        int targetPosition = 0; // 用来存储目标文件夹的位置

        // A hidden item before the match adds -1 and then +1, so it takes no slot. For example,
        // with items [a, .b, c] and hidden files off, c ends at 1. A hidden match stops one lower,
        // and no match leaves the count of non-hidden items.
        for (FileItem item : files) {
            if (!showHidden) {
                if (item.file.isHidden()) {
                    targetPosition--;
                }
            }
            if (directory.getAbsolutePath().equals(item.file.getAbsolutePath())) {
                break;
            }
            targetPosition++;
        }

        fileLayoutManager.scrollToPosition(targetPosition);
    }

    @Override
    public void saveCurrentToBackHistory() {
        // Same FileStat capture as in goBack, so a later goBack restores this folder at this
        // scroll position.
        int firstVisibleItemPosition = fileLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleItem = fileLayoutManager.findViewByPosition(firstVisibleItemPosition);
        int offset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
        backHistory.add(new FileStat(currentDirectory.getAbsolutePath(), firstVisibleItemPosition, offset));

        // When the newest forward entry is a direct child of the folder being left, the forward
        // history is cleared and the forward icon dimmed.
        if (forwardHistory.size() > 0) {
            FileStat historyEntry = forwardHistory.getLast();
            File lastDir = new File(historyEntry.path);
            if (lastDir.getParentFile().equals(currentDirectory)) {
                forwardHistory.clear();
                forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Request code 0 with a pending accessRequest (directory, adapter) is the directory access
        // grant, and handleDirectoryAccessResult decides whether it succeeded.
        if (this.accessRequest != null && requestCode == 0 && FileAccess.handleDirectoryAccessResult(this.accessRequest.first, resultCode, resultData))
        {
            android.util.Pair<File, FileListRecyclerAdapter> req = this.accessRequest;
            // On success the adapter opens the granted directory, and a local broadcast announces
            // the access change to listeners in the app.
            req.second.openDirectory(req.first);

            Intent intent = new Intent("com.example.scanspeed.action.change_sdcard");
            LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(FileListRecyclerAdapter.getFragment(req.second).getContext());
            localBroadcaster.sendBroadcast(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("TAG", "onStart, backListSize:" + backHistory.size());
        // Registers this fragment as the host's backHandler; any other host type throws
        // ClassCastException here.
        if (getActivity() instanceof FileSortActivity) {
            ((FileSortActivity) getActivity()).backHandler = this;
        } else {
            throw new ClassCastException("Activity需要继承自FileSortActivity！");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On Android 13 and later without storage permission, an empty list showing
        // androidDataPath or obbPath is reloaded only once a SAF tree URI is stored for that path;
        // the early returns also skip the log below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!MainActivity.hasStoragePermission(getContext())) {
                File directory = currentDirectory;
                if (fileAdapter.getItemCount() == 0) {
                    String path = directory.getAbsolutePath();
                    boolean isDataDir = path.equals(FileStore.androidDataPath), isObbDir = path.equals(FileStore.obbPath);
                    if (isDataDir || isObbDir) {
                        if (isDataDir && !FileStore.safTreeUris.containsKey(FileStore.androidDataPath)) {
                            return;
                        }
                        if (isObbDir && !FileStore.safTreeUris.containsKey(FileStore.obbPath)) {
                            return;
                        }
                        fileAdapter.setData(directory);
                    }
                }
            }
        }

        Log.e("TAG", "onResume, backListSize:" + backHistory.size());
    }

    @Override
    public void onDestroy() {
        if (getActivity() instanceof FileSortActivity) {
            FileSortActivity host = (FileSortActivity) getActivity();
            host.scanCompletedListeners.remove(activityListener);
        }
        // shutdownNow interrupts a running search and drops any queued ones.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void setCurrentDirectory(File dir) {
        // Every directory change passes here so the path label stays in step; the back icon is
        // reset to normal, and goBack replaces it again at the storage root.
        this.currentDirectory = dir;
        pathText.setText(dir.getAbsolutePath());
        backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
    }

    @Override
    public void toggleTempContainer() {
        tempContainerCollapsed = !tempContainerCollapsed;
        containerToggleButton.setImageResource(
                tempContainerCollapsed ? R.drawable.ic_baseline_keyboard_arrow_up_24 : R.drawable.ic_baseline_keyboard_arrow_down_24);
        tempFilesLayout.setVisibility(tempContainerCollapsed ? View.GONE : View.VISIBLE);
        // Rows show the add-to-temp-container button only while the strip is expanded;
        // notifyDataSetChanged rebinds every row so the change appears at once.
        fileAdapter.setShowAddToTmpContainerButton(!tempContainerCollapsed);
        fileAdapter.notifyDataSetChanged();
    }

    public static void submitSearch(final FileSearchAndSortFragment fragment, String query) {
        // TextUtils.isEmpty is true for both null and "", so an empty submit queues nothing.
        if (!TextUtils.isEmpty(query)) {
            // With primarySearchMode off the task gets mode 1, and with it on, mode 0.
            if (!FileAccess.primarySearchMode) {
                fragment.executor.submit(new SearchTask(fragment, query, 1));
            } else {
                fragment.executor.submit(new SearchTask(fragment, query, 0));
            }
        }
    }

}
