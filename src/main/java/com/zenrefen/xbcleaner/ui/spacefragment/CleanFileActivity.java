/*
 * Browses the storage tree from FileStore.storagePath. Each directory's entries are listed largest
 * first, with sizes from FileStore.fileIndex, and the user can tick files or folders and pass them
 * to CleanListDialog. selectedPaths is shared by the row checkboxes, the select-all checkbox in
 * the menu and loadDirectory, which all read and edit it; rows redraw their ticks from it on each
 * bind. FileAdapter.loadDirectory changes the listed directory and records the one being left,
 * with its scroll position, in history unless isRestoring is set. onBackPressed pops that history
 * to step back. After a confirmed clean, the nearest existing directory found by
 * findExistingDirectory is reloaded.
 */
package com.zenrefen.xbcleaner.ui.spacefragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.list.FileStat;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileMoveDialog;
import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.IconLoader;
import app.space.cleanfile.FileEntry;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CleanFileActivity extends ThemedActivity {

    public RecyclerView recyclerView;
    public FileAdapter fileAdapter;
    public LinearLayoutManager layoutManager;
    public TextView cleanButton;

    public LinkedList<File> fileStack = new LinkedList<>();
    public LinkedList<FileStat> history = new LinkedList<>(); //遍历历史
    /**
     * True only while onBackPressed reloads a directory from history. It tells loadDirectory not
     * to push a new history entry.
     */
    public boolean isRestoring = false;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Absolute paths ticked anywhere in the tree, kept across directory changes. A ticked folder
     * stands for its contents, and loadDirectory also ticks the children of a ticked folder.
     */
    public Set<String> selectedPaths = new TreeSet<>();

    /**
     * The directory now listed. loadDirectory changes it only after listFiles succeeds.
     */
    public String currentPath = FileStore.storagePath;
    /**
     * Holds the last result of findExistingDirectory, which passes its answer up through this
     * field.
     */
    public File existingDir = new File(currentPath);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_file);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.recyclerView = findViewById(R.id.recycler_view_clean_file);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);

        this.fileAdapter = new CleanFileActivity.FileAdapter();
        this.recyclerView.setAdapter(this.fileAdapter);

        //访问某个目录
        this.fileAdapter.loadDirectory(new File(FileStore.storagePath));

        this.cleanButton = findViewById(R.id.text_clean);
        this.cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CleanListDialog confirmDeleteDialog = new CleanListDialog(CleanFileActivity.this);
                confirmDeleteDialog.listener = new CleanListDialog.CleanListCallback() {
                    @Override
                    public void onConfirm(List<String> deletedPathList) {
                        // Reported paths leave the selection. The list is then reloaded from the
                        // nearest existing directory, since the current one may itself have been
                        // deleted.
                        for(String path:deletedPathList){
                            selectedPaths.remove(path);
                        }
                        if(!TextUtils.isEmpty(currentPath)){
                            File dir = findExistingDirectory(new File(currentPath));
                            fileAdapter.loadDirectory(dir);
                        }
                    }
                };
                confirmDeleteDialog.showDialog(selectedPaths);
            }
        });
    }

    /**
     * Walks up the parents until one exists or the root is reached. For example, if /root/a/b is
     * gone but /root/a exists, this returns /root/a. Reaching the root returns the root.
     */
    public final File findExistingDirectory(File dir){
        String TAG = "TAG";
        // The storage root ends the walk even if it does not exist.
        if(!dir.getAbsolutePath().equals(FileStore.storagePath)){
            String findDirResult;
            if(dir.exists()){
                this.existingDir = dir;
                findDirResult = new StringBuilder().append("找到了").append(dir.getAbsolutePath()).toString();
            }
            else{
                Log.e(TAG, "文件不存在，继续找");
                // The return value of this call is not used. The deepest call stores its answer in
                // existingDir, and the return at the end reads that field.
                findExistingDirectory(dir.getParentFile());
                findDirResult = "没找到用根目录";
            }
            Log.e(TAG, findDirResult);
        }
        else{
            this.existingDir = dir;
            Log.e(TAG, "没找到用根目录");
        }
        return this.existingDir;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clean_file_nav_menu, menu);
        // The menu item's action view is a checkbox acting as select-all for the rows of the
        // directory now shown. Paths ticked in other directories are left alone either way.
        MenuItem checkItem = menu.findItem(R.id.action_check);
        CheckBox checkBox = (CheckBox)checkItem.getActionView();
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    //全选
                    for(FileEntry item:fileAdapter.items){
                        item.selected = true;
                        selectedPaths.add(item.file.getAbsolutePath());
                    }
                    // Rows redraw and re-read their ticks from selectedPaths in onBindViewHolder.
                    fileAdapter.notifyDataSetChanged();
                }
                else{
                    for(FileEntry item:fileAdapter.items){
                        item.selected = false;
                        selectedPaths.remove(item.file.getAbsolutePath());
                    }
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back item steps back through history, just like the system back key.
        if (item.getItemId() == R.id.action_back){
            onBackPressed();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // At the storage root the screen closes at once. Deeper in, the user must confirm
            // first, and OK calls the dispatcher directly rather than this class's onBackPressed,
            // so the history steps are not walked.
            if(currentPath.equals(FileStore.storagePath)){
                finish();
            }
            else{
                new AlertDialog.Builder(this)
                        .setMessage("是否退出清理文件界面")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getOnBackPressedDispatcher().onBackPressed();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no history, the press goes to the dispatcher's default handling instead of this
        // override.
        if (history.isEmpty()) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            FileStat previous = history.removeLast();
            String path = previous.path;
            // The flag stops loadDirectory from pushing the directory being left. For example,
            // root, then /a, then /a/b gives history [root, /a]. Back pops /a and reloads it,
            // leaving [root]. Without the flag it would push /a/b, and the next back would return
            // to /a/b.
            isRestoring = true;
            fileAdapter.loadDirectory(new File(path));
            isRestoring = false;
            // Halts any fling in progress before the saved position is applied.
            recyclerView.stopScroll();
            // Restore the previous scroll position and offset
            layoutManager.scrollToPositionWithOffset(previous.position, previous.offset);
        }
    }

    /**
     * Holds the entries of the directory in currentPath. Row ticks and clicks update the
     * activity's selectedPaths, and folder clicks move deeper through loadDirectory.
     */
    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<FileEntry> items;

        public FileAdapter(){
            super();
            items = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clean_file, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileViewHolder fileHolder = (FileViewHolder) holder;
            FileEntry fileItem = items.get(position);
            File file = fileItem.file;
            IconLoader.loadIcon(fileHolder.iconView, file);
            fileHolder.nameView.setText(file.getName());
            // AppUtils.getReason gives the explanation shown under the name; an empty result hides
            // that line.
            String why = AppUtils.getReason(file.getAbsolutePath());
            if(TextUtils.isEmpty(why)){
                fileHolder.whyView.setVisibility(View.GONE);
            }
            else{
                fileHolder.whyView.setVisibility(View.VISIBLE);
                fileHolder.whyView.setText(why);
            }
            fileHolder.sizeView.setText(new StringBuilder().append("大小:").append(AppUtils.formatSize(fileItem.size)).toString());
            //设置字号和颜色
            String size = "大小 " + AppUtils.formatSize(fileItem.size);
            Spannable spannable = new SpannableString(size);
            spannable.setSpan(new AbsoluteSizeSpan(16, true), 3, size.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f08c3e")), 3,
                    size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileHolder.sizeView.setText(spannable);
            String path = file.getAbsolutePath();
            // Each entry's selected flag is rebuilt from selectedPaths on every bind, so recycled
            // holders agree with the shared set.
            if (selectedPaths.contains(path)) {
                fileItem.selected = true;
            } else {
                fileItem.selected = false;
            }
            fileHolder.checkBox.setChecked(fileItem.selected);
            fileHolder.checkBox.setOnClickListener(v -> {
                // A checked folder stands for its entries, so their own checks go; unchecking
                // drops the checks of its ancestors and of everything under it.
                fileItem.selected = !fileItem.selected;
                if (fileItem.selected) {
                    // Only direct children are dropped, that is, paths whose parent equals this
                    // path. For example, ticking /s/a removes /s/a/x but leaves /s/a/x/y.
                    Iterator<String> iterator = selectedPaths.iterator();
                    while (iterator.hasNext()) {
                        if (path.equals(new File(iterator.next()).getParent())) {
                            iterator.remove();
                        }
                    }
                    selectedPaths.add(path);
                } else {
                    selectedPaths.remove(path);
                    unselectParents(file);
                    // The separator in the prefix keeps siblings with longer names out: unticking
                    // /s/a clears /s/a/x but not /s/ab.
                    selectedPaths.removeIf(p -> p.startsWith(path + File.separator));
                }
                notifyDataSetChanged();
            });
            fileHolder.itemView.setOnClickListener(v -> {
                if (file.isDirectory()) {
                    // Entering a folder records the current directory in history through
                    // loadDirectory.
                    loadDirectory(file);
                } else {
                    ShortcutProcessActivity.openFile(file, v.getContext());
                }
            });
            fileHolder.itemView.setOnLongClickListener(v -> {
                // "另存": the file moved elsewhere leaves the list and the selection.
                FileMoveDialog dialog = new FileMoveDialog();
                dialog.callback = new FileMoveDialog.MoveCallback() {
                    @Override
                    public void onMoveSucceeded(String newPath) {
                        AppUtils.showToast("另存成功");
                        items.remove(fileItem);
                        selectedPaths.remove(path);
                        notifyDataSetChanged();
                        AppUtils.updatePath(path, newPath);
                    }

                    @Override
                    public void onMoveFailed() {
                    }
                };
                dialog.showMoveDialog(v.getContext(), path);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView sizeView;
            public TextView whyView;
            public ImageView iconView;
            public CheckBox checkBox;

            public FileViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.text_name);
                sizeView = itemView.findViewById(R.id.text_size);
                whyView = itemView.findViewById(R.id.text_why);
                iconView = itemView.findViewById(R.id.image_icon);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }

        /**
         * Walks up while each parent is ticked and stops at the first unticked one. For example,
         * with /s/a and /s/a/b ticked, unticking /s/a/b/c removes /s/a/b, then /s/a, and stops at
         * /s.
         */
        public final void unselectParents(File child){
            File parent = child.getParentFile();
            String path = parent.getAbsolutePath();
            if(selectedPaths.contains(path)){
                selectedPaths.remove(path);
                unselectParents(parent);
            }
        }

        public void loadDirectory(File directory) {
            // A directory that is gone or cannot be read leaves the list and the history as they are.
            File[] children = directory.listFiles();
            if (children == null) return;
            // A new listing starts at the top. Any return position comes from history in
            // onBackPressed.
            layoutManager.scrollToPosition(0);

            // Moving to the root and reloading from history never record anything. Otherwise the
            // directory being left is pushed, with its first visible row and that row's top
            // offset, for onBackPressed to restore.
            if (!isRestoring && !directory.getAbsolutePath().equals(FileStore.storagePath)) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();  //当前第一个可见的位置
                View firstVisibleView = layoutManager.findViewByPosition(firstVisible);
                int topOffset = (firstVisibleView != null) ? firstVisibleView.getTop() : 0;
                String path = new File(currentPath).getAbsolutePath();
                history.add(new FileStat(path, firstVisible, topOffset));  //上次的目录
            }
            currentPath = directory.getAbsolutePath();

            // If this folder itself is ticked, each listed child is ticked and its path added too.
            // The folder's own path stays in the set.
            boolean isDirSelected = selectedPaths.contains(directory.getAbsolutePath());
            List<FileEntry> tempList = new ArrayList<>();
            for (File child : children) {
                String path = child.getAbsolutePath();
                // The Android folder directly under the storage root is never listed.
                boolean isAndroid = path.equals(FileStore.storagePath + "/Android");
                if (isAndroid) continue;
                app.filebrowser.FileItem indexEntry = FileStore.fileIndex.get(path);
                FileEntry fileItem = null;
                // Entries missing from the index get size 0, so they sort after every indexed
                // entry with a positive size.
                if(indexEntry!=null){
                    fileItem = new FileEntry(child, indexEntry.length);
                }
                else{
                    fileItem = new FileEntry(child, 0);
                }
                if (isDirSelected) {
                    fileItem.selected = true;
                    selectedPaths.add(child.getAbsolutePath());
                }
                tempList.add(fileItem);
            }

            //给文件排序
            Collections.sort(tempList, new Comparator<FileEntry>() {
                @Override
                public int compare(FileEntry o1, FileEntry o2) {
                    long second = o2.size;
                    long first = o1.size;
                    return second > first ? 1 : (second < first ? -1 : 0);
                }
            });
            // The new list replaces the old one whole, then every row is redrawn.
            items = tempList;
            notifyDataSetChanged();
        }

    }
}
