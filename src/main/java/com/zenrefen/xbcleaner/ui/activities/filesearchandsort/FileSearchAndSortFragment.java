/*
 * Hosts a two-pane file manager inside FileSortActivity: a vertical list of the current directory
 * backed by FileListRecyclerAdapter, and a collapsible horizontal strip showing the files in the
 * app folder. Navigation keeps two stacks of FileStat entries (path, first visible position, pixel
 * offset) so back and forward restore the scroll position. Searches run one at a time on a
 * single-thread executor created in onCreate and shut down in onDestroy. The host activity
 * notifies the fragment through scanCompletedListeners and routes back presses to it through
 * backHandler, which onStart sets.
 */
package com.zenrefen.xbcleaner.ui.activities.filesearchandsort;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;
import com.zenrefen.xbcleaner.ui.filesearchandsort.FileAccess;
import com.zenrefen.xbcleaner.ui.filesearchandsort.FileDragListener;
import com.zenrefen.xbcleaner.ui.filesearchandsort.FileListRecyclerAdapter;
import com.zenrefen.xbcleaner.ui.filesearchandsort.SearchExpandListener;
import com.zenrefen.xbcleaner.ui.filesearchandsort.SearchHost;
import com.zenrefen.xbcleaner.ui.filesearchandsort.SearchTask;
import com.zenrefen.xbcleaner.ui.filesearchandsort.TempContainerAdapter;
import com.zenrefen.xbcleaner.ui.filesearchandsort.ToolbarClickListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.file.list.FileItem;
import app.file.list.FileStat;
import app.filebrowser.FileSortActivity;
import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.main.storage.Preferences;

/**
 * The same file manager as ui.filesearchandsort's copy, through its FileListRecyclerAdapter.
 */
public class FileSearchAndSortFragment extends SearchHost {

    /**
     * 临时文件容器区域的控件实例。
     */
    public TextView nowPathText;

    /**
     * Assigned in onCreateView from the toolbar menu; its expand listener is the shared
     * SearchExpandListener.
     */
    public MenuItem searchMenuItem;
    /**
     * Arrow that toggles the temp container; its icon points up while the container is hidden and
     * down while it is shown.
     */
    public ImageView expandButton;
    public View tempFilesLayout;

    public int itemPosition;

    /**
     * 当前路径
     */
    { currentDirectory = FileStore.storageRoot; }

    /**
     * 根目录路径。
     */
    public static File rootDirectory;

    public boolean initialized = false;

    /**
     * 为true时临时文件区域隐藏。
     */
    public boolean tempContainerHidden = true;

    /**
     * Kept in a field so onDestroy can remove the same instance it added to the activity's
     * listener list.
     */
    public Runnable activityListener;
    /**
     * 是否处于搜索模式。
     */
    public static boolean isSearchMode;

    /**
     * 在线程池中执行搜索，关键字为空时不搜索。
     */
    public static void search(FileSearchAndSortFragment fragment, String keyword) {
        // TextUtils.isEmpty is true for both null and "", so an empty submit queues nothing.
        if (!TextUtils.isEmpty(keyword)) {
            ExecutorService searchExecutor;
            SearchTask task;
            // Both branches use the same executor and differ only in the mode argument, 0 or 1,
            // that SearchTask receives; because the executor is single-threaded, a second query
            // waits until the first finishes.
            if (FileAccess.primarySearchMode) {
                searchExecutor = fragment.executor;
                task = new SearchTask(fragment, keyword, 0);
            } else {
                searchExecutor = fragment.executor;
                task = new SearchTask(fragment, keyword, 1);
            }
            searchExecutor.submit(task);
        }
    }

    /**
     * Changes only the stored directory, the path label and the back arrow, so callers must reload
     * the adapter and record history themselves; the arrow becomes the non-light variant, which
     * goBack swaps for the light one on reaching the storage root.
     */
    public final void navigateTo(File folder) {
        currentDirectory = folder;
        nowPathText.setText(currentDirectory.getAbsolutePath());
        backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // accessRequest pairs the directory that needs access with the adapter that asked for it;
        // results are handled only for request code 0.
        android.util.Pair<File, FileListRecyclerAdapter> holder = accessRequest;
        if (holder != null && requestCode == 0) {
            // Only when access is granted is the directory opened and the local change_sdcard
            // broadcast sent, using the context of the adapter's own fragment.
            if (FileAccess.handleDirectoryAccessResult(holder.first, resultCode, data)) {
                FileListRecyclerAdapter adapter = holder.second;
                adapter.openDirectory(holder.first);
                Intent intent = new Intent("com.example.scanspeed.action.change_sdcard");
                LocalBroadcastManager.getInstance(FileListRecyclerAdapter.getFragment(adapter).getContext()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The executor is created here, before the view exists, so a search submitted from the
        // view always has a pool to run on.
        super.onCreate(savedInstanceState);

        /*
          初始化线程池。
         */
        executor = Executors.newSingleThreadExecutor();

        /*
          把监听器添加到宿主的监听列表中。
         */
        if (getActivity() instanceof FileSortActivity) {
            // The lambda reads fileAdapter only when a scan completes, so it depends on
            // onCreateView having assigned the adapter by then.
            activityListener = () -> fileAdapter.setData(currentDirectory);
            ((FileSortActivity) getActivity()).scanCompletedListeners.add(activityListener);
        }
    }//end onCreate()

    /**
     * 创建视图并设置初始内容。
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_search_and_sort, container, false);

        nowPathText = view.findViewById(R.id.text_now_path);
        fileRecyclerView = view.findViewById(R.id.recycler_view_file_list);
        RecyclerView tempRecyclerView = view.findViewById(R.id.recycler_view_temp_container);
        View emptyTempView = view.findViewById(R.id.layout_empty_temp_container);
        backButton = view.findViewById(R.id.view_back);
        forwardButton = view.findViewById(R.id.view_forward);
        ImageView addButton = view.findViewById(R.id.view_add);
        deleteButton = view.findViewById(R.id.image_delete);
        ((TextView) view.findViewById(R.id.text_temp_container_path)).setText(FileStore.appFolderPath);

        /*
          Toolbar栏初始化，设置搜索。
         */
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Looks up the toolbar's search item, which the search flow and the expand listener both
        // use.
        searchMenuItem = toolbar.getMenu().findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(FileSearchAndSortFragment.this, query);
                // Returning false leaves the SearchView to perform its default submit handling
                // after the search is queued.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; a search starts only on submit.
                return false;
            }
        });
        searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this));

        // currentDirectory keeps its value while the fragment instance lives, so a recreated view
        // reopens the last directory.
        nowPathText.setText(currentDirectory.getAbsolutePath());

        /*
          初始化文件展示区域的滚动布局。
         */
        fileAdapter = new FileListRecyclerAdapter(this);
        fileLayoutManager = new LinearLayoutManager(getContext());
        fileRecyclerView.setLayoutManager(fileLayoutManager);
        fileRecyclerView.setHasFixedSize(true);
        // Keeps up to 8 off-screen rows bound so short scrolls can reuse them without rebinding.
        fileRecyclerView.setItemViewCacheSize(8);
        fileRecyclerView.setAdapter(fileAdapter);

        /*
          设置拖拽排序。
         */
        new RecyclerViewDragBar(fileRecyclerView.getContext(), null).attachTo(fileRecyclerView, fileLayoutManager, fileAdapter);

        // Filled only after the layout manager, adapter and drag bar are attached to the list.
        fileAdapter.setData(currentDirectory);

        /*
          初始化临时容器区域的列表。
         */
        tempContainerAdapter = new TempContainerAdapter(this);
        tempLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tempRecyclerView.setLayoutManager(tempLayoutManager);
        tempRecyclerView.setAdapter(tempContainerAdapter);

        // Creates the app folder if it is missing, so the temp strip and its listing below always
        // have a directory to read.
        File tempDir = new File(FileStore.appFolderPath);
        if (!tempDir.exists()) {
            FileUtils.createFile(tempDir, true);
        }

        /*
          临时容器为空时显示空布局。
         */
        File[] tempFiles = tempDir.listFiles();
        // listFiles returns null when the path is not a readable directory, so null is treated the
        // same as an empty folder.
        if (tempFiles == null || tempFiles.length == 0) {
            emptyTempView.setVisibility(View.VISIBLE);
        } else {
            emptyTempView.setVisibility(View.GONE);
        }

        // A single listener class handles every toolbar button and chooses its action from the
        // integer code passed with it.
        backButton.setOnClickListener(new ToolbarClickListener(this, 2));
        // Forward starts with the light arrow, the same icon pushBackHistory sets when it clears
        // the forward stack.
        forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
        forwardButton.setOnClickListener(new ToolbarClickListener(this, 3));
        addButton.setOnClickListener(new ToolbarClickListener(this, 4));
        expandButton = view.findViewById(R.id.view_file_container);
        tempFilesLayout = view.findViewById(R.id.layout_temp_files);
        // Both the visibility and the arrow are set from tempContainerHidden, so a recreated view
        // keeps the open or closed state.
        tempFilesLayout.setVisibility(tempContainerHidden ? View.GONE : View.VISIBLE);
        expandButton.setImageResource(tempContainerHidden ? R.drawable.ic_baseline_keyboard_arrow_up_24 : R.drawable.ic_baseline_keyboard_arrow_down_24);
        expandButton.setOnClickListener(v -> toggleTempContainer());
        fileRecyclerView.setOnDragListener(new FileDragListener(this));

        pasteLayout = view.findViewById(R.id.layout_paste);
        // pasteMode is kept on the fragment, so the paste bar reappears if the view is rebuilt
        // during a paste.
        pasteLayout.setVisibility(pasteMode ? View.VISIBLE : View.GONE);
        View closeView = view.findViewById(R.id.image_close);
        pasteLayout.setOnClickListener(new ToolbarClickListener(this, 5));
        closeView.setOnClickListener(new ToolbarClickListener(this, 0));

        return view;
    }

    /**
     * The listener is removed before the executor stops, so a scan completing afterward cannot
     * call into this fragment; shutdownNow also interrupts a search that is still running.
     */
    @Override
    public final void onDestroy() {
        /*
          从宿主的监听列表中移除监听器。
         */
        if (getActivity() instanceof FileSortActivity) {
            ((FileSortActivity) getActivity()).scanCompletedListeners.remove(activityListener);
        }

        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // On Android 13 and later without storage permission, an empty list may mean the directory
        // was never loaded, so a reload is tried.
        super.onResume();

        /*
          SDK_INT大于等于33（Android 13）且权限未授予。
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !MainActivity.hasStoragePermission(getContext())) {
            File file = currentDirectory;

            /*
              列表为空且当前目录是受限目录时，对应的授权列表不为空才重新加载。
             */
            if (fileAdapter.getItemCount()==0 && (file.getAbsolutePath().equals(FileStore.androidDataPath) || file.getAbsolutePath().equals(FileStore.obbPath))) {
                // Reloads only for Android/data or obb, and only once safTreeUris holds a tree
                // grant for that exact path; otherwise the list stays empty.
                if (file.getAbsolutePath().equals(FileStore.androidDataPath) && !FileStore.safTreeUris.containsKey(FileStore.androidDataPath))
                    return;
                else if (file.getAbsolutePath().equals(FileStore.obbPath) && !FileStore.safTreeUris.containsKey(FileStore.obbPath))
                    return;

                fileAdapter.setData(file);
            }
        }

        Log.e("TAG", "onResume, backListSize:" + backHistory.size());
    }

    /**
     * The fragment works only inside FileSortActivity; any other host throws ClassCastException as
     * soon as the fragment starts.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Log.e("TAG", "onStart, backListSize:" + backHistory.size());
        /*
        将当前Fragment交给宿主Activity。
         */
        if (getActivity()instanceof FileSortActivity)
            ((FileSortActivity) getActivity()).backHandler = this;
        else
            throw new ClassCastException("Activity需要继承自FileSortActivity！");
    }

    /**
     * 回到上一个浏览过的目录，并恢复其滚动位置。
     *
     * @return 有可回溯的记录并已回溯时返回true，否则返回false。
     */
    @Override
    public final boolean goBack() {
        // An empty back stack returns false, so the host handles the back press itself.
        if (backHistory.size() == 0)
            return false;

        // The entry is removed before its path is checked, so an entry outside the storage root is
        // dropped and nothing moves.
        FileStat backHistoryEntry = backHistory.removeLast();
        File file = new File(backHistoryEntry.path);

        if (!file.getAbsolutePath().startsWith(FileStore.storageRoot.getAbsolutePath()))
            return false;

        // With no visible rows the position is RecyclerView.NO_POSITION (-1), findViewByPosition
        // returns null, and the offset stays 0.
        int topItemPosition = fileLayoutManager.findFirstVisibleItemPosition();
        View topView = fileLayoutManager.findViewByPosition(topItemPosition);
        int offset = 0;

        if (topView != null)
            offset = topView.getTop();

        /*
          回溯后是否回到主界面。
         */
        boolean back2Root = file.getAbsolutePath().equals(FileStore.storageRoot.getAbsolutePath());

        // The current location, with its scroll state, goes onto the forward stack before
        // navigateTo replaces currentDirectory.
        forwardHistory.add(new FileStat(currentDirectory.getAbsolutePath(), topItemPosition, offset));

        navigateTo(file);
        fileAdapter.setData(file);
        // stopScroll halts any running fling so the scroll to the saved position below is not
        // overridden.
        fileRecyclerView.stopScroll();

        //更新滚动视图到指定位置。
        fileLayoutManager.scrollToPositionWithOffset(backHistoryEntry.position, backHistoryEntry.offset);

        // Reaching the storage root dims the back arrow, because the root has nothing further to
        // go back to.
        if (back2Root) {
            backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24_light);
        } else {
            backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
        }

        forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24);

        return true;
    }

    public final void scrollToFile(File src) {
        File file = currentDirectory;
        // Reloads the current directory first and then uses the list that setData returns to find
        // the target's position.
        List<FileItem> list = fileAdapter.setData(file);
        boolean showHiddenFile = Preferences.prefs.getBoolean("show_hidden_file", false);
        int totalCount = 0;
        // When hidden files are not shown, each hidden item adds −1 and then +1, so it takes no
        // row; for example, with [a, .h, b] and target b the count is 1.
        for (FileItem item : list) {
            if (!showHiddenFile && item.file.isHidden())
                totalCount--;

            if (src.getAbsolutePath().equals(item.file.getAbsolutePath()))
                break;

            totalCount++;
        }

        fileLayoutManager.scrollToPosition(totalCount);
    }

    /**
     * Records the directory being left together with its first visible row and that row's top
     * offset, the data goBack later restores.
     */
    public final void pushBackHistory() {
        int topItemPosition = fileLayoutManager.findFirstVisibleItemPosition();
        int offset = 0;
        View topView = fileLayoutManager.findViewByPosition(topItemPosition);
        if (topView != null)
            offset = topView.getTop();
        FileStat backHistoryEntry = new FileStat(currentDirectory.getAbsolutePath(), topItemPosition, offset);
        backHistory.add(backHistoryEntry);

        /*
          如果最后一条前进记录的上级目录是当前目录，则清空前进记录。
         */
        if (forwardHistory.size() > 0) {
            // When the newest forward entry lies directly inside the current directory, the
            // forward stack is cleared and the forward arrow dimmed, because the new navigation
            // replaces that path.
            if (new File(forwardHistory.getLast().path).getParentFile().equals(currentDirectory)) {
                forwardHistory.clear();
                forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
            }
        }
    }

    @Override
    public final void toggleTempContainer() {
        tempContainerHidden = !tempContainerHidden;
        expandButton.setImageResource(tempContainerHidden ? R.drawable.ic_baseline_keyboard_arrow_up_24 : R.drawable.ic_baseline_keyboard_arrow_down_24);
        tempFilesLayout.setVisibility(tempContainerHidden ? View.GONE : View.VISIBLE);
        /*
          是否显示移到临时文件容器按钮。
         */
        fileAdapter.setShowAddToTmpContainerButton(!tempContainerHidden);
        // Every row is rebound, because each row's add-to-temp button depends on the flag set just
        // above.
        fileAdapter.notifyDataSetChanged();
    }

    // SearchHost's names (the shared adapter and listeners call these) for this copy's own methods.
    @Override public final void setCurrentDirectory(File folder) { navigateTo(folder); }
    /**
     * These bridge methods let the shared adapter and listeners use the SearchHost method names
     * for this fragment's own navigation methods.
     */
    @Override public final void scrollToDirectory(File src) { scrollToFile(src); }
    @Override public final void saveCurrentToBackHistory() { pushBackHistory(); }

}//end FileSearchAndSortFragment
