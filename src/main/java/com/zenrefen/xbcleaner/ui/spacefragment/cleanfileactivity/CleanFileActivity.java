/*
 * Lets the user browse the storage tree from FileStore.storagePath, tick files and folders, see
 * their combined size in the menu, and hand the chosen paths to CleanListDialog and then
 * ListRemover. checkedPaths is the shared state: the adapter's bind, loadDirectory, the select-all
 * box and the clean callback all read or change it, and updateCheckedSize turns it into the total
 * shown by checkedSizeItem. Each forward load of a folder below the root pushes the folder being
 * left, with its scroll position, onto pathStatStack. onBackPressed pops that entry and reloads
 * with navigatingBack set, so nothing is pushed again. Rows are listed largest first, using sizes
 * held in FileStore.fileIndex.
 */
package com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import app.util.AppUtils;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.IconLoader;
import app.main.storage.ListRemover;
import app.file.list.FileStat;
import app.space.cleanfile.FileCheckListener;
import app.space.cleanfile.FileClickListener;
import app.space.cleanfile.FileEntry;
import app.space.cleanfile.FileLongClickListener;
import app.helper.StringBuilderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CleanFileActivity extends ThemedActivity {
    public MenuItem checkedSizeItem;
    public static final int DEFAULT_INDEX = 0;
    public FileAdapter fileAdapter;

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public TextView cleanButton;
    /**
     * Set only while onBackPressed reloads a popped folder, so loadDirectory skips pushing the
     * folder being left; it is reset right after that load.
     */
    public boolean navigatingBack;
    public LinkedList<File> pathStack;
    /**
     * Back stack of folders left by loadDirectory, each saved with the first visible row index and
     * that row's top offset; the last entry is the folder to return to.
     */
    public LinkedList<FileStat> pathStatStack;
    /**
     * Absolute paths of checked files and folders, and the single source of truth for check state.
     * As a TreeSet it keeps one copy of a path added twice, and rows read their selected flag from
     * it on every bind.
     */
    public Set<String> checkedPaths;
    /**
     * Absolute path of the folder now listed. It starts at the storage root, and the home button
     * uses it to choose between finishing and asking first.
     */
    public String currentPath;
    /**
     * Total in bytes, rebuilt from scratch by updateCheckedSize each time it runs.
     */
    public long checkedSize;

    public CleanFileActivity() {
        pathStack = new LinkedList<>();
        pathStatStack = new LinkedList<>();
        checkedPaths = new TreeSet<>();
        currentPath = FileStore.storagePath;
        checkedSize = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clean_file_nav_menu, menu);
        // Kept so updateCheckedSize can retitle it, so that method needs this assignment to have
        // run first.
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        { // action_check
            MenuItem menuItem = menu.findItem(R.id.action_check);
            CheckBox checkBox = (CheckBox) menuItem.getActionView();
            checkBox.setOnCheckedChangeListener(
                    new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            // Select-all acts only on the rows of the folder now shown. Unchecking
                            // removes just these rows' paths, so checks made in other folders, and
                            // a checked parent folder, stay in checkedPaths.
                            if (isChecked) {
                                for (FileEntry entry : fileAdapter.items) {
                                    entry.selected = true;
                                    checkedPaths.add(entry.file.getAbsolutePath());
                                }
                                fileAdapter.notifyDataSetChanged();
                            } else {
                                for (FileEntry entry : fileAdapter.items) {
                                    entry.selected = false;
                                    checkedPaths.remove(entry.file.getAbsolutePath());
                                }
                                fileAdapter.notifyDataSetChanged();
                            }
                            // The total is rebuilt after either branch, since both change
                            // checkedPaths.
                            updateCheckedSize();
                        }
                    }
            );
        }
        return true;
    }

    public void updateCheckedSize() {
        // Paths that have no entry in FileStore.fileIndex add nothing to the total, nor do paths
        // whose folder is checked too (opening a checked folder checks its entries): the folder's
        // size already holds them.
        checkedSize = 0;
        for (String path : checkedPaths) {
            FileItem fileItem = FileStore.fileIndex.get(path);
            if (fileItem != null && !checkedPaths.contains(new File(path).getParent())) {
                checkedSize += fileItem.length;
            }
        }
        checkedSizeItem.setTitle(AppUtils.formatSize(checkedSize));
    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        setContentView(R.layout.activity_clean_file);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_clean_file);
        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        fileAdapter = new FileAdapter();
        recyclerView.setAdapter(fileAdapter);

        RecyclerViewDragBar dragBar = findViewById(R.id.layout_drag_bar);
        dragBar.attachTo(recyclerView, layoutManager, fileAdapter);

        File defaultDirectory = new File(FileStore.storagePath);
        // The first load is of the storage root, which loadDirectory never pushes, so the back
        // stack starts empty.
        fileAdapter.loadDirectory(defaultDirectory);
        cleanButton = findViewById(R.id.text_clean);
        cleanButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the whole checkedPaths set. Only the paths it passes
                        // back to onConfirm are dropped from the set and from the list.
                        CleanListDialog dialog = new CleanListDialog(CleanFileActivity.this);
                        dialog.listener =
                                new CleanListDialog.CleanListCallback() {
                                    @Override
                                    public void onConfirm(List<String> cleanList) {
                                        for (String target : cleanList) {
                                            checkedPaths.remove(target);
                                            {
                                                int size = fileAdapter.items.size();
                                                // Walks backwards so that removing index size never
                                                // shifts the entries still to be visited.
                                                // notifyItemRemoved therefore gets the index the row
                                                // really had. Every matching entry is removed, not
                                                // just the first. The rows below are rebound, as
                                                // their listeners hold their positions.
                                                while (--size >= 0) {
                                                    FileEntry targetFile = fileAdapter.items.get(size);
                                                    if (target.equals(targetFile.file.getAbsolutePath()))
                                                    {
                                                        fileAdapter.items.remove(size);
                                                        fileAdapter.notifyItemRemoved(size);
                                                        fileAdapter.notifyItemRangeChanged(size, fileAdapter.items.size());
                                                    }
                                                }
                                            }
                                        }
                                        // The total is rebuilt once, after every confirmed row is
                                        // gone, and only then are the confirmed paths handed to
                                        // ListRemover.
                                        updateCheckedSize();
                                        ListRemover.Holder.INSTANCE.removePaths(cleanList);
                                    }
                                };
                        dialog.showDialog(checkedPaths);
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_back) {
            onBackPressed();
            return true;
        } else if (id == android.R.id.home) {
            // Home finishes at once when the storage root is listed. From any deeper folder it
            // asks for confirmation first, and cancel leaves everything as it is.
            if (currentPath.equals(FileStore.storagePath)) {
                finish();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("是否退出清理文件界面")
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getOnBackPressedDispatcher().onBackPressed();
                                    }
                                }
                        )
                        .setNegativeButton(
                                android.R.string.cancel,
                                null
                        )
                        .show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An empty stack means no folder is left to return to, so the press goes to the
        // dispatcher. Otherwise exactly one level is undone.
        if (pathStatStack.isEmpty()) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            FileStat pathStat = pathStatStack.removeLast();

            String pathToOpen = pathStat.path;

            // The flag brackets the load so the folder being left is not pushed back onto the
            // stack it was just popped from.
            navigatingBack = true;
            fileAdapter.loadDirectory(new File(pathToOpen));
            navigatingBack = false;

            // stopScroll cancels any fling, and the saved row and offset are applied after the
            // load, replacing loadDirectory's jump to the top. Example: leaving a folder with row
            // 12 at top -40 restores row 12 shifted up by 40 pixels.
            recyclerView.stopScroll();
            layoutManager.scrollToPositionWithOffset(pathStat.position, pathStat.offset);
        }
    }

    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        public final CleanFileActivity activity = CleanFileActivity.this;
        /**
         * Replaced wholesale by loadDirectory; the clean callback removes rows from it in place.
         */
        public List<FileEntry> items = new ArrayList<>();

        public class FileViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView nameText;
            public TextView sizeText;
            public TextView whyText;
            public CheckBox checkBox;

            public FileViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.text_name);
                sizeText = itemView.findViewById(R.id.text_size);
                whyText = itemView.findViewById(R.id.text_why);
                iconView = itemView.findViewById(R.id.image_icon);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }

        @Override
        public void onBindViewHolder(FileAdapter.FileViewHolder holder, final int position) {
            final FileEntry entry = items.get(position);
            final File file = entry.file;
            IconLoader.loadIcon(holder.iconView, file);
            holder.nameText.setText(file.getName());

            String reason = AppUtils.getReason(file.getAbsolutePath());
            if (TextUtils.isEmpty(reason)) {
                holder.whyText.setVisibility(View.GONE);
            } else {
                holder.whyText.setVisibility(View.VISIBLE);
                holder.whyText.setText(reason);
            }

            holder.sizeText.setText(StringBuilderUtils.newBuilder("大小:").append(AppUtils.formatSize(entry.size)).toString());

            {
                TextView textView = holder.sizeText;

                // The prefix "大小 " is three characters (two characters and a space). So spans from
                // 3 to the end cover only the formatted size, which is drawn at 16 dip in #f08c3e.
                String text = StringBuilderUtils.concat("大小 ",AppUtils.formatSize(entry.size));
                SpannableString spannableString = new SpannableString(text);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16,true);
                spannableString.setSpan(sizeSpan,3,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    Color.parseColor("#f08c3e")
                );
                spannableString.setSpan(
                    foregroundColorSpan,
                    3,
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(spannableString);
            }

            // The selected flag is recomputed from checkedPaths on every bind, so a change made to
            // the set elsewhere shows once the row is rebound.
            if (checkedPaths.contains(file.getAbsolutePath())) {
                entry.selected = true;
            } else {
                entry.selected = false;
            }

            holder.checkBox.setChecked(entry.selected);
            // These listeners capture the bind-time position, which is why removals rebind the
            // rows below the removed one.
            holder.checkBox.setOnClickListener(new FileCheckListener(this, entry, position));
            holder.itemView.setOnClickListener(new FileClickListener(this, file));
            holder.itemView.setOnLongClickListener(new FileLongClickListener(this, position, file));
        }

        @Override
        public FileAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = StringBuilderUtils.inflate(
                    parent, R.layout.item_clean_file, parent, false);
            return new FileAdapter.FileViewHolder(itemView);
        }

        /**
         * Walks up from the file's parent, unchecking each ancestor while it is checked, and stops
         * at the first one that is not. Example: with /a and /a/b checked, uncheckParents(/a/b/c)
         * removes /a/b, then /a, then stops at /. Once an ancestor is unchecked, updateCheckedSize
         * counts its still-checked children by their own sizes instead of the folder's.
         */
        public final void uncheckParents(File file) {
            File parentFile = file.getParentFile();
            String path = parentFile.getAbsolutePath();
            if (checkedPaths.contains(path)) {
                checkedPaths.remove(path);
                uncheckParents(parentFile);
            }
        }

        public void loadDirectory(final File directory) {
            layoutManager.scrollToPosition(DEFAULT_INDEX);
            // The folder being left is pushed only for forward loads of a folder other than the
            // storage root. Back loads and root loads push nothing.
            if (!navigatingBack && !directory.getAbsolutePath().equals(FileStore.storagePath)) {

                // remember the directory being left and its scroll position
                int index = layoutManager.findFirstVisibleItemPosition();
                View firstVisibleView = layoutManager.findViewByPosition(index);
                // When no row view is found, the offset falls back to 0, with DEFAULT_INDEX
                // doubling as that zero.
                int top = firstVisibleView == null ? DEFAULT_INDEX : firstVisibleView.getTop();
                String leftPath = new File(currentPath).getAbsolutePath();
                pathStatStack.add(new FileStat(leftPath, index, top));
            }

            currentPath = directory.getAbsolutePath();
            // Opening a checked folder checks every child it lists and adds them to checkedPaths.
            // updateCheckedSize then skips those children, because their parent is checked.
            final boolean isUnderChecked = checkedPaths.contains(directory.getAbsolutePath());

            List<FileEntry> newList = new ArrayList<>();

            if (directory.listFiles() != null) {
                for (File child : directory.listFiles()) {

                    // 跳过Android目录
                    if (child.getAbsolutePath().equals(FileStore.storagePath + "/Android")) {
                        continue;
                    }

                    FileItem fileItem = FileStore.fileIndex.get(child.getAbsolutePath());
                    // Children absent from FileStore.fileIndex show and sort as 0 bytes.
                    FileEntry newEntry = new FileEntry(child, fileItem != null ? fileItem.length : 0);

                    if (isUnderChecked) {
                        newEntry.selected = true;
                        checkedPaths.add(child.getAbsolutePath());
                    }
                    newList.add(newEntry);
                }

                // Largest first. Comparing avoids the overflow that subtracting longs into an int
                // could cause. Collections.sort is stable, so sizes 5, 20, 20 come out as 20, 20,
                // 5 with the two 20s in listFiles order.
                Collections.sort(newList, new Comparator<FileEntry>() {
                    @Override
                    public int compare(FileEntry f1, FileEntry f2) {
                        return f2.size > f1.size ? 1 :
                                (f2.size < f1.size ? -1 : 0);
                    }
                });

                // The list is swapped only when listFiles returns a listing, and then every row is
                // redrawn.
                items = newList;
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
