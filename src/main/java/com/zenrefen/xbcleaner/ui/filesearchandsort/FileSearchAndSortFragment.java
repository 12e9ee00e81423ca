package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import lifecycle.ActivityStateListener;

import filebrowser.DirectoryHistoryEntry;
import filebrowser.FileItem;
import filebrowser.FragmentClickListener;
import filebrowser.SearchTask;
import filebrowser.SearchExpandListener;
import filebrowser.FileDragListener;
import filebrowser.TempContainerAdapter;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.SelectionStore;
import base.RecyclerDragHelper;
import base.BaseActivity2;
import base.PermissionRequest;
import base.AppData;
import base.SearchFragmentHost;

import broadcast.LocalBroadcaster;

import utils.FileUtils;
import utils.DensityUtils;
import utils.ActivityResultUtils;
import utils.AccountUtils;

import dispatch.ResultDispatcher;

import common.SearchHost;

public class FileSearchAndSortFragment extends Fragment implements SearchHost {

    public RecyclerView fileRecyclerView;
    public TextView pathText;
    public ImageView backButton, forwardButton, deleteButton;

    public LinearLayoutManager tempLayoutManager;
    public TempContainerAdapter tempContainerAdapter;
    public View tempFilesLayout;
    public ImageView containerToggleButton;
    public boolean tempContainerCollapsed = true;

    public File currentDirectory = AppData.rootDirectory;

    public MenuItem searchMenuItem;
    public LinearLayoutManager fileLayoutManager;

    public boolean searchPending = false;
    public ExecutorService executor;
    public AlertDialog alertDialog;

    public FileListRecyclerAdapter fileAdapter;

    public static File rootDirectory;

    public final LinkedList<DirectoryHistoryEntry> forwardHistory = new LinkedList<>();
    public final LinkedList<DirectoryHistoryEntry> backHistory = new LinkedList<>();
    public Dialog dialog;

    public static boolean showHiddenFiles = false;
    public static boolean pasteMode = false;
    public View pasteLayout;

    public int pendingPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.dpToPx(getContext(), 48);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        backHistory.size();

        executor = Executors.newSingleThreadExecutor();

        if (getActivity() instanceof BaseActivity2) {
            activityListener = new ActivityStateListener(this, 1);
            BaseActivity2 activity2 = (BaseActivity2) getActivity();
            activity2.stateListeners.add(activityListener);
        }
    }

    public ActivityStateListener activityListener;
    public ResultDispatcher resultDispatcher;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_search_and_sort, container, false);

        TextView text = view.findViewById(R.id.text_temp_container_path);
        text.setText(AppData.getTempContainerPath());

        backHistory.size();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new ResultDispatcher(21, this));
        searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this));

        pathText = view.findViewById(R.id.text_now_path);

        pathText.setText(AppData.rootDirectory.getAbsolutePath());

        fileRecyclerView = view.findViewById(R.id.recycler_view_file_list);
        fileAdapter = new FileListRecyclerAdapter(this);
        fileLayoutManager = new LinearLayoutManager(getContext());
        fileRecyclerView.setLayoutManager(fileLayoutManager);
        fileRecyclerView.setAdapter(fileAdapter);
        Context context = fileRecyclerView.getContext();
        new RecyclerDragHelper(context).attach(fileRecyclerView, fileLayoutManager, fileAdapter);

        fileAdapter.setData(AppData.rootDirectory);

        View emptyView = view.findViewById(R.id.layout_empty_temp_container);

        //初始化临时文件列表
        RecyclerView tempRecyclerView = view.findViewById(R.id.recycler_view_temp_container);
        tempLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tempRecyclerView.setLayoutManager(tempLayoutManager);
        tempContainerAdapter = new TempContainerAdapter(this);
        tempRecyclerView.setAdapter(tempContainerAdapter);

        String tmp = AppData.getTempContainerPath();
        File f = new File(tmp);
        if (!f.exists()) {
            FileUtils.createDirectory(f, true);
        }
        File[] fls = f.listFiles();
        if (fls != null && fls.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // 初始化后退按钮
        backButton = view.findViewById(R.id.view_back);
        backButton.setOnClickListener(new FragmentClickListener(this, 2));

        // 初始化前进按钮
        forwardButton = view.findViewById(R.id.view_forward);
        forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
        forwardButton.setOnClickListener(new FragmentClickListener(this, 3));

        ImageView createFileButton = view.findViewById(R.id.view_add);
        createFileButton.setOnClickListener(new FragmentClickListener(this, 4));

        deleteButton = view.findViewById(R.id.image_delete);
        tempFilesLayout = view.findViewById(R.id.layout_temp_files);
        tempFilesLayout.setVisibility(tempContainerCollapsed ? View.GONE : View.VISIBLE);

        containerToggleButton = view.findViewById(R.id.view_file_container);
        containerToggleButton.setImageResource(
                tempContainerCollapsed ? R.drawable.ic_baseline_keyboard_arrow_up_24 : R.drawable.ic_baseline_keyboard_arrow_down_24);
        containerToggleButton.setOnClickListener(new androidx.appcompat.widget.c_2(this, 11, f));

        // 设置文件列表区域的拖拽监听器
        fileRecyclerView.setOnDragListener(new FileDragListener(this));

        pasteLayout = view.findViewById(R.id.layout_paste);
        pasteLayout.setVisibility(pasteMode ? View.VISIBLE : View.GONE);
        View closeButton = view.findViewById(R.id.image_close);

        pasteLayout.setOnClickListener(new FragmentClickListener(this, 5));
        closeButton.setOnClickListener(new FragmentClickListener(this, 0));

        return view;
    }

    public boolean goBack() {
        if (backHistory.size() != 0) {
            DirectoryHistoryEntry entry = backHistory.removeLast();
            File targetDirectory = entry.directory;

            String path = targetDirectory.getAbsolutePath();
            if (path.startsWith(AppData.rootDirectory.getAbsolutePath())) {
                int firstPos = fileLayoutManager.V0();
                View firstView = fileLayoutManager.B(firstPos);
                int offset = (firstView == null) ? 0 : firstView.getTop();
                forwardHistory.add(new DirectoryHistoryEntry(firstPos, offset, currentDirectory));

                setCurrentDirectory(targetDirectory);
                fileAdapter.setData(targetDirectory);

                fileRecyclerView.e0();
                fileLayoutManager.l1(entry.position, entry.offset);

                if (path.equals(AppData.rootDirectory.getAbsolutePath())) {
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

    public void scrollToDirectory(File directory) {
        File currentDir = currentDirectory;
        List<FileItem> files = fileAdapter.setData(currentDir);

        boolean hiddenFileState = AccountUtils.preferences.getBoolean("show_hidden_file", false);
        int targetPosition = 0; // 用来存储目标文件夹的位置

        for (FileItem i : files) {
            if (!hiddenFileState) {
                if (i.file.isHidden()) {
                    targetPosition--;
                }
            }
            if (directory.getAbsolutePath().equals(i.file.getAbsolutePath())) {
                break;
            }
            targetPosition++;
        }

        fileLayoutManager.y0(targetPosition);
    }

    public void saveCurrentToBackHistory() {
        int firstVisibleItemPosition = fileLayoutManager.V0();
        View firstVisibleItem = fileLayoutManager.B(firstVisibleItemPosition);
        int offset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
        File file = currentDirectory;

        file.getAbsolutePath();
        backHistory.add(new DirectoryHistoryEntry(firstVisibleItemPosition, offset, currentDirectory));

        LinkedList<DirectoryHistoryEntry> list = forwardHistory;

        if (list.size() > 0) {
            DirectoryHistoryEntry historyEntry = list.getLast();
            File lastDir = historyEntry.directory;
            if (lastDir.getParentFile().equals(file)) {
                list.clear();
                forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (this.resultDispatcher != null && requestCode == 0 && ActivityResultUtils.handleDirectoryAccessResult((File) ((PermissionRequest) this.resultDispatcher.request).file, resultCode, resultData))
        {
            PermissionRequest req = (PermissionRequest) this.resultDispatcher.request;
            ((FileListRecyclerAdapter) req.adapter).openDirectory((File) req.file);

            Intent intent = new Intent("com.example.scanspeed.action.change_sdcard");
            LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(FileListRecyclerAdapter.getFragment((FileListRecyclerAdapter) req.adapter).getContext());
            localBroadcaster.sendBroadcast(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("TAG", "onStart, backListSize:" + backHistory.size());
        if (getActivity() instanceof SearchFragmentHost) {
            ((SearchFragmentHost) getActivity()).searchFragment = this;
        } else {
            throw new ClassCastException("Activity需要继承自BaseOnBackSFFActivity！");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!MainActivity.hasFullStorageAccess()) {
                File directory = currentDirectory;
                if (fileAdapter.getItemCount() == 0) {
                    String s = directory.getAbsolutePath();
                    boolean cap1 = s.equals(AppData.getPrimaryPath()), cap2 = s.equals(AppData.getSecondaryPath());
                    if (cap1 || cap2) {
                        if (cap1 && SelectionStore.primarySelection.size() == 0) {
                            return;
                        }
                        if (cap2 && SelectionStore.secondarySelection.size() == 0) {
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
        if (getActivity() instanceof BaseActivity2) {
            BaseActivity2 activity2 = (BaseActivity2) getActivity();
            activity2.stateListeners.remove(activityListener);
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    public void setCurrentDirectory(File dir) {
        this.currentDirectory = dir;
        pathText.setText(dir.getAbsolutePath());
        backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
    }

    public void toggleTempContainer() {
        tempContainerCollapsed = !tempContainerCollapsed;
        containerToggleButton.setImageResource(
                tempContainerCollapsed ? R.drawable.ic_baseline_keyboard_arrow_up_24 : R.drawable.ic_baseline_keyboard_arrow_down_24);
        tempFilesLayout.setVisibility(tempContainerCollapsed ? View.GONE : View.VISIBLE);
        fileAdapter.setShowAddToTmpContainerButton(!tempContainerCollapsed);
        fileAdapter.notifyDataSetChanged();
    }

    public static void submitSearch(final FileSearchAndSortFragment fragment, String str) {
        if (!TextUtils.isEmpty(str)) {
            if (!AppData.primarySearchMode) {
                fragment.executor.submit(new SearchTask(fragment, str, 1));
            } else {
                fragment.executor.submit(new SearchTask(fragment, str, 0));
            }
        }
    }

}
