/*
 * Drives a file browser screen with two lists: the current folder, with back and forward history,
 * search, create, paste and drop-to-stash, and a collapsible horizontal list of the files in the
 * app folder. Navigation centres on currentPath. pushHistory saves the folder being left, with its
 * scroll position, on backStack, and goBack and the forward button move FileStat entries between
 * backStack and forwardStack. setCurrentPath and fileAdapter.loadDirectory then refresh the views.
 * Searches run on a single-thread executor while the search view is expanded, and collapsing it
 * reloads currentPath. onCreateView must run before any navigation method, because those methods
 * use the views and adapters it assigns.
 */
package com.zenrefen.xbcleaner.ui.filesortfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import app.filebrowser.FileSortActivity;
import app.filebrowser.FileStore;
import app.filelist.SelectionListener;
import app.file.list.FileItem;
import app.file.list.FileListAdapter;
import app.file.list.FileSortAdapter;
import app.file.list.FileStat;
import app.file.list.SearchFilesTask;
import app.main.storage.FileUtils;
import app.main.storage.Preferences;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PasteClickListener reads currentPath and PasteDoneCallback calls scrollToFile, so these public
 * members are state shared with those classes.
 */
public class FileSortFragment extends Fragment implements SelectionListener {

    /**
     * Starts at the storage root, which matches the path text and the first loadDirectory call in
     * onCreateView.
     */
    public String currentPath = FileStore.storagePath;  //当前所处的目录
    /**
     * Both stacks are used from the tail: add pushes and removeLast pops, so the last element is
     * the newest entry. Each FileStat holds a path, the first visible position and that row's top
     * offset.
     */
    public LinkedList<FileStat> forwardStack = new LinkedList<>();  //保存可以前进的目录列表
    public LinkedList<FileStat> backStack = new LinkedList<>();  //保存返回的目录列表
    public FileListAdapter fileAdapter;  //文件列表适配器
    public ImageView backButton;  //返回控件
    public ImageView forwardButton;  //前进控件
    public ImageView addButton;  //创建控件
    public LinearLayoutManager fileLayoutManager;
    public RecyclerView fileRecyclerView;
    public MenuItem searchItem;  //标题栏的搜索条目
    public boolean searching = false;  //搜索标志
    public ImageView deleteButton;  //删除文件按钮
    public boolean tempCollapsed = true;  //暂存文件是否是折叠起来的
    public ImageView containerToggle;  //容器折叠展开按钮
    public View tempFilesLayout;  //暂存文件布局
    public FileSortAdapter tempAdapter;  //暂存文件适配器
    public LinearLayoutManager tempLayoutManager;  //暂存文件适配器布局管理器
    /**
     * pasteVisible and pasteSource are static, so they are shared by every instance and outlive a
     * recreated view. PasteClickListener and PasteTask read pasteSource directly.
     */
    public static boolean pasteVisible = false;  //复制粘贴布局是否可见
    public View pasteLayout;  //复制粘贴控件
    public static File pasteSource;  //复制粘贴源路径，当源路径不为空的时候，可以粘贴
    public ExecutorService executor;
    public Dialog pendingDialog;  //输入名字的弹窗
    public AlertDialog createDialog;  //选择创建类型的弹窗
    public int savedPosition;

    public TextView pathText;  //地址文本框
    /**
     * Search generation: each submitted query raises it, and a running SearchFilesTask stops once
     * it differs from the value it started with.
     */
    public int searchGeneration;
    /**
     * True while currentPath is not below the storage root; Back with no history left goes up a
     * folder (navigateUp) only when this is false.
     */
    public boolean atTopLevel = true;


    /**
     * Call this before currentPath changes, so the saved entry is the folder being left, and
     * goBack can restore both the folder and its scroll position.
     */
    public void pushHistory(){
        // 获取当前第一个可见的列表项的索引和偏移量
        int firstVisiblePosition = fileLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = fileLayoutManager.findViewByPosition(firstVisiblePosition);
        // If nothing is laid out, findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1)
        // and findViewByPosition gives null, so the offset falls back to 0.
        int offset = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();

        String path = new File(currentPath).getAbsolutePath();
        Log.e("TAG", "添加返回路径：" + path);
        backStack.add(new FileStat(path, firstVisiblePosition, offset));  //保存当前路径进行后退(即将进入新的子路径，放入后退的列表进行保存)

        forwardStack.clear();  //清空前进列表(当进入子路径的时候，之前之前后退过的目录都会作废)
        forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
    }

    /**
     * 折叠|展开暂存文件列表
     */
    public final void toggleTempContainer(){
        tempCollapsed = !tempCollapsed;
        containerToggle.setImageResource(tempCollapsed
                ?R.drawable.ic_baseline_keyboard_arrow_up_24:R.drawable.ic_baseline_keyboard_arrow_down_24);
        tempFilesLayout.setVisibility(tempCollapsed?View.GONE:View.VISIBLE);  //根据折叠状态，决定暂存文件是否可见

        // The adapter's tempMode follows the expanded state. notifyDataSetChanged rebinds every
        // row so each one picks up the new mode.
        fileAdapter.tempMode = !tempCollapsed;
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAG", "onResume, backListSize:" + backStack.size());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("TAG", "onStart, backListSize:" + backStack.size());
        // Fails fast when the host is not FileSortActivity, because the next line casts to it.
        // Registering in onStart repeats the registration each time the fragment starts.
        if (!(getActivity() instanceof FileSortActivity)) {
            throw new ClassCastException("Activity需要继承自FileSortActivity！");
        }
        ((FileSortActivity) getActivity()).sortFragment = this;
    }

    /**
     * 按下了后退按钮
     */
    public boolean goBack(){
        // Returns true only after a move back. It returns false when the stack is empty or the
        // popped path is not under FileStore.storagePath, and the back button then shows a toast.
        // The entry is popped before the prefix check, so an entry outside the root is dropped in
        // either case.
        if(backStack.size() != 0){  //后退列表不为空，说明可以进行后退操作，后退到上一级目录
            FileStat stackTop = backStack.removeLast();  //删除列表顶端的， 也就是上一级的路径
            String path = stackTop.path;
            Log.e("TAG", "返回：" + path);
            if(path.startsWith(FileStore.storagePath)){  //只有位于存储根目录下的路径才能返回
                // 获取当前第一个可见的列表项的索引和偏移量
                int firstVisiblePosition = fileLayoutManager.findFirstVisibleItemPosition();
                View firstVisibleView = fileLayoutManager.findViewByPosition(firstVisiblePosition);
                int offset = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
                // The folder being left goes onto forwardStack with its scroll state, mirroring
                // pushHistory, so that the forward button reopens it at the same place.
                forwardStack.add(new FileStat(currentPath, firstVisiblePosition, offset));  //保存当前路径进行前进
                currentPath = path;  //后退到上一级
                // The check needs a separator after the root. With a root of /sdcard, the paths
                // /sdcard and /sdcardX give true, and /sdcard/DCIM gives false.
                atTopLevel = !path.startsWith(FileStore.storagePath + File.separator);
                pathText.setText(path);
                backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
                fileAdapter.loadDirectory(new File(path));

                // 滚动到上次退出列表的位置
                fileRecyclerView.stopScroll();
                // The offset is the old first row's top, so that row returns to the same pixel
                // height. For example, position 12 with offset -30 shows row 12 with 30 px
                // scrolled off the top.
                fileLayoutManager.scrollToPositionWithOffset(stackTop.position, stackTop.offset);

                // At the root, the back arrow takes the _light variant, the same variant the
                // forward arrow uses when its stack is empty.
                if(path.equals(FileStore.storagePath)){
                    backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24_light);
                }
                else{
                    backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
                }
                forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24);
                return true;
            }
        }

        return false;
    }

    /**
     * Reloads currentPath, walks the list returned by loadDirectory to find the row for file, and
     * scrolls there.
     */
    public void scrollToFile(File file){
        File directory = new File(currentPath);
        List<FileItem> files = fileAdapter.loadDirectory(directory);  //加载文件
        int position = 0;
        SharedPreferences prefs = Preferences.prefs;
        boolean showHiddenFiles = prefs.getBoolean("show_hidden_file", false);  //显示隐藏文件
        for(FileItem item:files){
            // When hidden files are not shown, a hidden item is decremented and then restored by
            // the shared increment, so it takes no row. For [a, .b, c] with target c, position
            // goes 1, then 0 and back to 1, and the loop stops at 1. A file missing from the list
            // leaves position at the count of the items it passed.
            if(!showHiddenFiles){
                if(item.file.isHidden()){
                    position--;
                }
            }
            if(file.getAbsolutePath().equals(item.file.getAbsolutePath())){
                break;
            }
            position++;
        }

        //移动到目标文件
        fileLayoutManager.scrollToPosition(position);
    }

    /**
     * Updates the path, the top-level flag, the path text and the back arrow. It neither loads the
     * folder nor touches history, so callers follow it with loadDirectory and call pushHistory
     * first when entering a folder.
     */
    public void setCurrentPath(String path){
        this.currentPath = path;
        atTopLevel = !path.startsWith(FileStore.storagePath + File.separator);
        pathText.setText(path);
        backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
    }


    /**
     * Back with no history left: shows the parent folder without adding history, so repeated Back
     * walks up to the storage root and then leaves.
     */
    public void navigateUp(){
        // No scroll position is saved or restored here, unlike goBack.
        File parent = new File(currentPath).getParentFile();
        setCurrentPath(parent.getAbsolutePath());
        fileAdapter.loadDirectory(parent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.dp2px(getContext(), 48.0F);  // 将Dp转化为像素单位

        //获取分辨率
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Log.e("TAG", "onCreate, backListSize:" + backStack.size());

        // One worker runs the submitted SearchFilesTask jobs one at a time, in the order they were
        // submitted. It exists before onCreateView wires up the search listener.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        TextView tempPathText = view.findViewById(R.id.text_temp_container_path);
        // The stash header shows FileStore.appFolderPath, whose contents fill the horizontal temp
        // list.
        tempPathText.setText(FileStore.appFolderPath);

        Log.e("TAG", "onCreateView, backListSize:" + backStack.size());

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        searchItem = toolbar.getMenu().findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // Links the SearchView to the host activity's searchable configuration through
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search generation stops a search still running; results replace the list.
                searchGeneration++;
                // Returning false also leaves the SearchView's default submit handling in place.
                executor.execute(new SearchFilesTask(FileSortFragment.this, query));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts nothing; only a submitted query searches.
                return false;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // searching and the adapter's showPath flag are set only while the view is
                // expanded, and both are cleared on collapse. Returning true lets the expansion
                // proceed.
                searching = true;
                fileAdapter.showPath = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                fileAdapter.showPath = false;
                // Reloading currentPath replaces the last search results with the folder listing.
                fileAdapter.loadDirectory(new File(currentPath));
                return true;
            }
        });



        Log.e("TAG", "onCreateView");

        //当前所在路径文本框
        pathText = view.findViewById(R.id.text_now_path);
        pathText.setText(FileStore.storagePath);

        fileRecyclerView = view.findViewById(R.id.recycler_view_file_list);
        fileAdapter = new FileListAdapter(this);
        fileLayoutManager = new LinearLayoutManager(getContext());
        fileRecyclerView.setLayoutManager(fileLayoutManager);
        fileRecyclerView.setAdapter(fileAdapter);
        RecyclerViewDragBar dragBar = view.findViewById(R.id.layout_drag_bar);
        // The drag bar receives this list, its layout manager and its adapter, so it works on the
        // same data the list shows.
        dragBar.attachTo(fileRecyclerView, fileLayoutManager, fileAdapter);

        fileAdapter.loadDirectory(new File(FileStore.storagePath));  //第一次加载文件列表的时候要加载

        View emptyView = view.findViewById(R.id.layout_empty_temp_container);
        RecyclerView tempRecyclerView = view.findViewById(R.id.recycler_view_temp_container);
        // The stash list scrolls horizontally and is not reversed.
        tempLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tempRecyclerView.setLayoutManager(tempLayoutManager);
        tempAdapter = new FileSortAdapter(this);
        tempRecyclerView.setAdapter(tempAdapter);
        // 获取暂存目录文件夹，如果暂存目录文件夹不存在，则创建暂存目录文件
        File tempFolder = new File(FileStore.appFolderPath);
        if(!tempFolder.exists()){
            // The stash folder is created as a directory (second argument true, as in the folder
            // branch of the create dialog) before it is listed.
            FileUtils.createFile(tempFolder, true);
        }
        File[] files = tempFolder.listFiles();
        // listFiles returns null for a missing or unreadable folder. Null and empty both show the
        // placeholder, and this check runs only when the view is created.
        if(files == null || files.length == 0){  //当暂存文件列表没有文件的时候
            emptyView.setVisibility(View.VISIBLE);
        }
        else{
            emptyView.setVisibility(View.GONE);
        }

        //前后退按钮的点击处理
        backButton = view.findViewById(R.id.view_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goBack returns false only when it did nothing, which is the one case that shows
                // the toast.
                if(!goBack()){
                    AppUtils.showToast("不能后退了");
                }
            }
        });
        forwardButton = view.findViewById(R.id.view_forward);
        forwardButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24_light);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(forwardStack.size() == 0){  //当前进列表为空的时候，说明已经没有前进路径
                    AppUtils.showToast("不能前进了");
                }
                else{  //当前进列表不为空的时候，说明有前进路径
                    FileStat fileStat = forwardStack.removeLast();  //从最后一个前进路径开始前进
                    String forwardPath = fileStat.path;
                    backButton.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
                    File file = new File(forwardPath);  //取得前进路径
                    // Must come before setCurrentPath so the back entry is the directory being
                    // left. pushHistory also clears forwardStack, so the remaining forward entries
                    // are kept aside and put back.
                    LinkedList<FileStat> remaining = new LinkedList<>(forwardStack);
                    pushHistory();
                    forwardStack = remaining;
                    setCurrentPath(forwardPath);  //将新的当前路径替换为前进路径
                    fileAdapter.loadDirectory(file);  //刷新列表
                    // 恢复上次退出时的滚动位置
                    fileLayoutManager.scrollToPositionWithOffset(fileStat.position, fileStat.offset);

                    // The arrow dims if the entry just used was the last one. Entries kept aside
                    // and restored after pushHistory keep it lit.
                    forwardButton.setImageResource(forwardStack.size() == 0
                            ?R.drawable.ic_baseline_keyboard_arrow_right_24_light:R.drawable.ic_baseline_keyboard_arrow_right_24);
                }

            }
        });

        //添加文件、添加文件夹按钮
        addButton = view.findViewById(R.id.view_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击新建按钮出现弹窗菜单
                String[] menus = {"文件", "文件夹"};
                // Single choice with nothing preselected (-1), so tapping an item opens the name
                // dialog at once. which is 0 for 文件 and 1 for 文件夹, the indexes into menus.
                createDialog = new AlertDialog.Builder(getContext())
                        .setTitle("创建")
                        .setSingleChoiceItems(menus, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                //关闭上一个弹窗
                                createDialog.dismiss();

                                String title = menus[which];
                                View view = LayoutInflater.from(getContext()).inflate(
                                        R.layout.layout_edit_file_name,null);
                                final EditText nameInput = view.findViewById(R.id.edit_file_name);

                                androidx.appcompat.app.AlertDialog.Builder builder =
                                        new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                builder.setTitle(title);
                                builder.setView(view);
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which2) {
                                        //创建文件或文件夹
                                        String name = nameInput.getText().toString().trim();
                                        // An empty or blank name sets an error and shows the
                                        // dialog again, because pressing the button closes it
                                        // (after this listener: so the show is posted).
                                        if(!TextUtils.isEmpty(name)){

                                            File file;
                                            if(which == 0){  //文件
                                                file = new File(currentPath + File.separator + name);
                                                boolean state = FileUtils.createFile(file, false);
                                                if(state){
                                                    // A new file is added to FileStore.fileIndex under
                                                    // its absolute path, with its name, length, the
                                                    // current time and false. This is the same index
                                                    // that PasteDoneCallback copies entries from.
                                                    app.filebrowser.FileItem indexEntry = new app.filebrowser.FileItem(file.getName(),
                                                            file.length(),
                                                            System.currentTimeMillis(),
                                                            false);
                                                    FileStore.fileIndex.put(file.getAbsolutePath(), indexEntry);
                                                }
                                            }
                                            else{  //文件夹
                                                // File drops the trailing separator when it
                                                // normalizes the path, so the getAbsolutePath call
                                                // below returns the folder path without it.
                                                file = new File(currentPath + File.separator
                                                        + name + File.separator);
                                                boolean state = FileUtils.createFile(file, true);
                                                if(state){
                                                    // A new folder's path is added to
                                                    // FileStore.emptyFolderPaths, but only if creation
                                                    // succeeded.
                                                    FileStore.emptyFolderPaths.add(file.getAbsolutePath());
                                                }
                                            }

                                            // Runs whether or not creation succeeded: it reloads
                                            // the folder and scrolls to the row with that name.
                                            scrollToFile(file);
                                        }
                                        else{
                                            nameInput.setError("名字不能为空");
                                            AppUtils.showToast("名字不能为空");
                                            nameInput.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pendingDialog.show();
                                                }
                                            });
                                        }

                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, null);
                                // Kept in pendingDialog so that the posted runnable above can show
                                // this same dialog again, with its view and error.
                                pendingDialog = builder.create();
                                pendingDialog.show();
                            }
                        }).create();
                createDialog.show();
            }
        });

        //暂存文件布局的默认状态
        deleteButton = view.findViewById(R.id.image_delete);
        tempFilesLayout = view.findViewById(R.id.layout_temp_files);
        // Applies the starting collapsed state. After this, toggleTempContainer keeps the
        // visibility, the arrow and the adapter mode in step.
        tempFilesLayout.setVisibility(tempCollapsed?View.GONE:View.VISIBLE);
        //展开/折叠暂存文件
        containerToggle = view.findViewById(R.id.view_file_container);
        containerToggle.setImageResource(tempCollapsed
                ?R.drawable.ic_baseline_keyboard_arrow_up_24:R.drawable.ic_baseline_keyboard_arrow_down_24);
        containerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击展开/折叠按钮进行暂存文件布局的展开/折叠
                toggleTempContainer();

                // The temp list is read from disk each time it is expanded, so files added since
                // the last expansion appear.
                if(!tempCollapsed){
                    File[] files = tempFolder.listFiles();  //刷新
                    if(tempFolder != null && files != null) {
                        ArrayList<String> paths = new ArrayList<>();  //刷新
                        for(File file:tempFolder.listFiles()) {
                            paths.add(file.getAbsolutePath());
                        }
                        // The adapter's list is replaced by absolute paths in listFiles order,
                        // which the platform leaves unspecified.
                        tempAdapter.files = paths;  //刷新
                        tempAdapter.notifyDataSetChanged();  //刷新
                    }
                }
            }
        });

        //暂存拖拽监听
        fileRecyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                // Only a drop acts. The label of the ClipData description carries the dragged
                // item's tag, which is passed to tempAdapter.moveFile.
                if(dragEvent.getAction() == DragEvent.ACTION_DROP){

                    String tag = dragEvent.getClipData().getDescription().getLabel().toString();
                    Log.e("TAG", "释放拖拽的view," + tag);

                    tempAdapter.moveFile(tag);
                }
                // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
                // receiving the drag up to its ACTION_DROP.
                return true;
            }
        });



        //复制粘贴布局的默认状态
        pasteLayout = view.findViewById(R.id.layout_paste);
        // Because pasteVisible is static, a paste bar opened earlier reappears when the view is
        // recreated.
        pasteLayout.setVisibility(pasteVisible?View.VISIBLE:View.GONE);
        View closeButton = view.findViewById(R.id.image_close);
        //复制粘贴
        pasteLayout.setOnClickListener(new PasteClickListener(this));
        //关闭复制粘贴布局
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setTitle("是否关闭")
                        .setMessage("您要关闭复制粘贴吗？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing only hides the bar and clears pasteVisible; pasteSource
                                // is left as it was.
                                pasteVisible = false;
                                pasteLayout.setVisibility(View.GONE);
                                AppUtils.showToast("已关闭");
                            }
                        })
                        .show();


            }
        });

        return view;
    }

}
