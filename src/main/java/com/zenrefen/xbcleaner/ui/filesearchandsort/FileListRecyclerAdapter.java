package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clean.CleanListAdapter;
import clean.FileCheckClickListener;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import dialog.LoadingDialog;

import fileaccess.DatabaseBuilder;

import filelist.DialogClickListener;
import filelist.FileItem;
import filelist.FileLongClickListener;
import filelist.FileMenuListener;
import filelist.FileRenameListener;
import filelist.FileViewHolder;
import filelist.FolderMenuListener;

import filter.HiddenFileFilter;

import listener.FileClickListener;
import listener.FileRunnable;

import loader.ThumbnailLoader;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sort.FileNameComparator;

import storage.AppData;
import storage.PermissionRequest;
import storage.SelectionStore;
import storage.VirtualEntry;
import storage.VirtualFile;

import toast.ToastUtils;

import util.AccountUtils;
import util.ActivityResultUtils;
import util.DensityUtils;
import util.FileUtils;

@Keep
public class FileListRecyclerAdapter extends RecyclerView.Adapter<FileViewHolder> {
    private List<FileItem> fileList = new ArrayList<>();
    private boolean isShowAddToTmpContainerButton = false;
    private boolean isShowCheckbox = false;
    private boolean isShowPath = false;
    private boolean isShowHiddenFile = AccountUtils.preferences.getBoolean("show_hidden_file", false);
    private List<FileItem> allFiles = new ArrayList<>();
    private String mLastSourcePath;
    private FileSearchAndSortFragment fragment;
    private LoadingDialog linearLoadingDialogWithText;
    private ExecutorService executorServiceSingle = Executors.newSingleThreadExecutor();
    private Comparator<FileItem> letterComparator = new FileNameComparator(6, this);

    public FileListRecyclerAdapter(FileSearchAndSortFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The dialog's listener is given the row position as it is now, so the list must not be
     * reordered while the dialog is open.
     */
    private void fileRenameTo(int position) {
        File file = fileList.get(position).file;

        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_edit_file_name, null);
        EditText edit = view.findViewById(R.id.edit_file_name);
        edit.setText(file.getName());
        edit.setSelectAllOnFocus(true);
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.rename)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new FileRenameListener(this, edit, file, position))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void extractZipFile(String sourcePath, int position, File file) {
        try {
            // Only reached from openFile with a path ending in ".zip", so the dot is always found;
            // "/sdcard/a.zip" extracts into "/sdcard/a".
            String targetPath = sourcePath.substring(0, sourcePath.lastIndexOf("."));
            ZipFile extractor = new ZipFile(sourcePath);
            // When the locale's country displays as 中国, entry names are decoded as GBK; otherwise
            // zip4j's default charset applies.
            if (fragment.getContext().getResources().getConfiguration().locale.getDisplayCountry().equals("中国")) {
                extractor.setCharset(Charset.forName("GBK"));
            }
            // This runs on the worker thread started by openFile, so every list or UI change below
            // goes through runOnUiThread.
            extractor.extractAll(targetPath);
            if (fragment != null) {
                fragment.getActivity().runOnUiThread(() -> {
                    // The extracted folder is inserted at the archive's own index, which pushes
                    // the archive down by one row.
                    addExtractedFile(position, targetPath);
                });
            }
        } catch (ZipException e) {
            if (fragment != null) {
                fragment.getActivity().runOnUiThread(new FileRunnable(this, 6, file));
            }
        }
        // Posted after both the success path and the ZipException path, so it runs once per
        // attempt either way.
        if (fragment != null) {
            fragment.getActivity().runOnUiThread(new androidx.activity.b_2(17, this));
        }
    }

    /**
     * Only rows with checked set are offered; with none, a toast is shown and no dialog opens.
     */
    public void deleteCheckedFiles() {
        List<FileItem> fileItems = new ArrayList<>();
        for (FileItem fileItem : fileList) {
            if (fileItem.checked) {
                fileItems.add(fileItem);
            }
        }
        if (fileItems.size() == 0) {
            ToastUtils.showToast(fragment.getString(R.string.toast_not_selected_data));
            return;
        }
        RecyclerView recyclerView = new RecyclerView(fragment.getContext(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        CleanListAdapter adapter = new CleanListAdapter(fileItems);
        recyclerView.setAdapter(adapter);
        Context context = fragment.getContext();
        new AlertDialog.Builder(context)
                .setView(recyclerView)
                .setTitle(fragment.getContext().getString(R.string.cleaning_list))
                .setNegativeButton(android.R.string.cancel, new DialogClickListener(this, 3))
                .setPositiveButton(android.R.string.ok, new PermissionRequest(this, 5, adapter))
                .show();
    }

    /**
     * 0 for folders and 1 for files; onCreateViewHolder picks item_folder or item_file by these
     * same values.
     */
    @Override
    public int getItemViewType(int position) {
        File file = fileList.get(position).file;
        if (file.isDirectory()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The path is resolved first, and every check below uses the resolved file rather than the
     * argument.
     */
    public void openDirectory(File file) {
        File targetFile = DatabaseBuilder.resolve(file);
        if (DatabaseBuilder.isDirectlyAccessible(targetFile) || DatabaseBuilder.isSafDirectory(targetFile)) {
            // The root is not pushed onto the back history, so going back never returns to the
            // root from itself.
            if (!targetFile.getAbsolutePath().equals(AppData.rootDir.getAbsolutePath())) {
                fragment.saveCurrentToBackHistory();
            }
            setData(targetFile);
            fragment.setCurrentDirectory(targetFile);
            fragment.fileLayoutManager.y0(0);
        } else {
            targetFile.getAbsolutePath();
            // The obb check is not gated by the Shizuku/SDK condition, so any obb path reaching
            // here always gets this dialog.
            if (((MainActivity.isShizukuAvailable() || Build.VERSION.SDK_INT >= 34) && targetFile.getAbsolutePath().startsWith(AppData.androidDataPath()))
                    || targetFile.getAbsolutePath().startsWith(AppData.androidObbPath())) {
                new AlertDialog.Builder(fragment.getContext())
                        .setTitle(R.string.hint)
                        .setMessage(R.string.hint_shizuku_data_obb)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.go_setting_page, new DialogClickListener(this, 0))
                        .show();
                return;
            }
            // Paths that are neither directly accessible nor tree-access paths end here with no
            // message.
            if (ActivityResultUtils.isTreeAccessPath(targetFile.getAbsolutePath())) {
                if (targetFile.getAbsolutePath().startsWith(AppData.androidDataPath())) {
                    // If checkTreeAccess returns true, nothing more happens here; otherwise access
                    // is requested for the data or obb root, not for the subfolder.
                    if (ActivityResultUtils.checkTreeAccess(AppData.androidDataPath())) {
                        return;
                    }
                    file = new File(AppData.androidDataPath());
                } else if (targetFile.getAbsolutePath().startsWith(AppData.androidObbPath())) {
                    if (ActivityResultUtils.checkTreeAccess(AppData.androidObbPath())) {
                        return;
                    }
                    file = new File(AppData.androidObbPath());
                } else {
                    ToastUtils.showToast(fragment.getString(R.string.not_open));
                    return;
                }
                grantPermissionAndOpen(file);
            }
        }
    }

    public void selectNoFile() {
        for (FileItem fileItem : fileList) {
            fileItem.checked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Branch order matters: root first, then the Shizuku or SDK 34+ virtual listing, then SDK
     * 30–32 tree entries, then SAF, then a plain directory. Anything else leaves an empty list.
     */
    public List<FileItem> setData(File file) {
        Log.e("TAG", "setData");
        fileList = new ArrayList<>();

        if (MainActivity.isRoot) {
            file = DatabaseBuilder.resolve(file);
            if (file.isDirectory()) {
                return setData(file.listFiles());
            }
        } else {
            // Only the exact data or obb root is swapped for its virtual file; deeper paths are
            // cast as they are, so callers must already pass a VirtualFile for them.
            if ((MainActivity.isShizukuAvailable() || Build.VERSION.SDK_INT >= 34) && (file.getAbsolutePath().startsWith(AppData.androidDataPath()) || file.getAbsolutePath().startsWith(AppData.androidObbPath()))) {
                if (file.getAbsolutePath().equals(AppData.androidDataPath())) {
                    file = AppData.dataVirtualFile();
                }
                if (file.getAbsolutePath().equals(AppData.androidObbPath())) {
                    file = AppData.obbVirtualFile();
                }
                return setData(AppData.listVirtualChildren((VirtualFile) file));
            }
            // On SDK 34 the branch above has already returned, so this only sees 30–32.
            if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT <= 32 && (file.getAbsolutePath().startsWith(AppData.androidDataPath()) || file.getAbsolutePath().startsWith(AppData.androidObbPath()))) {
                if (file.getAbsolutePath().equals(AppData.androidDataPath())) {
                    file = AppData.dataTreeEntry();
                }
                if (file.getAbsolutePath().equals(AppData.androidObbPath())) {
                    file = AppData.obbTreeEntry();
                }
                return setData(AppData.listEntryChildren((VirtualEntry) file));
            }

            if (DatabaseBuilder.isSafDirectory(file)) {
                if (file.getAbsolutePath().equals(AppData.androidDataPath())) {
                    File[] files = ActivityResultUtils.listDataDir();
                    // An empty listing still replaces the list, so the dialog appears over an
                    // empty view.
                    if (files.length == 0) {
                        new AlertDialog.Builder(fragment.getContext())
                                .setTitle(R.string.grant_access_permission)
                                .setMessage(R.string.detect_no_data_need_permission)
                                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 1))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    return setData(files);
                }
                if (file.getAbsolutePath().equals(AppData.androidObbPath())) {
                    File[] files = ActivityResultUtils.listObbDir();
                    if (files.length == 0) {
                        new AlertDialog.Builder(fragment.getContext())
                                .setTitle(R.string.grant_access_permission)
                                .setMessage(R.string.detect_no_obb_need_permission)
                                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 2))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    return setData(files);
                }
                return setData(AppData.listEntryChildren((VirtualEntry) file));
            } else if (file.isDirectory()) {
                return setData(file.listFiles());
            }
        }

        notifyDataSetChanged();
        return fileList;
    }

    public void showFileMenu(View view, int viewpos) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.file_menu, popup.getMenu());
        MenuItem topItem = popup.getMenu().findItem(R.id.menu_top);
        // These flags are read when the menu opens and handed to the listener, so they describe
        // the state at that moment, not at click time.
        boolean isTop = SelectionStore.topPaths.contains(fileList.get(viewpos).file.getAbsolutePath());
        topItem.setTitle(isTop ? R.string.list_cancel_top : R.string.list_top);
        MenuItem encryptDecryptItem = popup.getMenu().findItem(R.id.menu_encode_decode_toggle);
        // The ".xb" suffix alone decides whether the menu offers decrypting or encrypting.
        boolean isEncrypt = fileList.get(viewpos).file.getAbsolutePath().endsWith(".xb");
        encryptDecryptItem.setTitle(isEncrypt ? R.string.generate_decrypted_file : R.string.generate_encrypted_file);
        MenuItem addItem = popup.getMenu().findItem(R.id.menu_add_in_user_defined_clear);
        addItem.setVisible(AccountUtils.preferences.getBoolean("show_user_defined_clear", false));
        boolean isCustom = SelectionStore.customCleanPaths.contains(fileList.get(viewpos).file.getAbsolutePath());
        addItem.setTitle(isCustom ? R.string.remove_to_custom_clean_list : R.string.add_to_custom_clean_list);
        popup.show();
        popup.setOnMenuItemClickListener(new FileMenuListener(this, viewpos, isTop, view, isCustom, isEncrypt));
    }

    public void showFolderMenu(View view, int viewpos) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.folder_menu, popup.getMenu());
        MenuItem topItem = popup.getMenu().findItem(R.id.menu_top);
        boolean isTop = SelectionStore.topPaths.contains(fileList.get(viewpos).file.getAbsolutePath());
        topItem.setTitle(isTop ? R.string.list_cancel_top : R.string.list_top);
        MenuItem addItem = popup.getMenu().findItem(R.id.menu_add_in_user_defined_clear);
        addItem.setVisible(AccountUtils.preferences.getBoolean("show_user_defined_clear", false));
        boolean isCustom = SelectionStore.customCleanPaths.contains(fileList.get(viewpos).file.getAbsolutePath());
        addItem.setTitle(isCustom ? R.string.remove_to_custom_clean_list : R.string.add_to_custom_clean_list);
        popup.show();
        popup.setOnMenuItemClickListener(new FolderMenuListener(this, viewpos, isTop, view, isCustom));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // The row is looked up by the holder rather than by the position argument.
        FileItem fileItem = fileList.get(holder.d());
        File file = DatabaseBuilder.resolve(fileItem.file);
        if (SelectionStore.topPaths.contains(file.getAbsolutePath())) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
        DensityUtils.loadIcon(holder.fileImage, file, false, false);
        if (holder.encryptTag != null) {
            holder.encryptTag.setVisibility(DensityUtils.isEncrypted(file.getAbsolutePath()) ? View.VISIBLE : View.GONE);
        }
        holder.fileName.setText(file.getName());
        holder.fileDetail.setText(" ");
        // The tag holds the path this row is currently bound to; a recycled row gets a new tag on
        // every bind.
        holder.fileDetail.setTag(file.getAbsolutePath());

        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this, holder.fileDetail, file);
        // Data/obb entries are loaded off the main thread
        if (!MainActivity.isRoot && (file.getAbsolutePath().startsWith(AppData.androidDataPath()) || file.getAbsolutePath().startsWith(AppData.androidObbPath()))) {
            // The single-thread executor runs these loads one at a time, in submit order.
            executorServiceSingle.submit(thumbnailLoader);
        } else {
            thumbnailLoader.run();
        }

        if (isShowPath) {
            holder.filePath.setVisibility(View.VISIBLE);
            holder.filePath.setText(file.getAbsolutePath());
        } else {
            holder.filePath.setVisibility(View.GONE);
        }

        // The chip list is loaded from the resolved path, like every other part of the row.
        holder.chipList.loadChips(file.getAbsolutePath());

        holder.itemView.setOnClickListener(new FileClickListener(this, file, holder, fileItem, 3));
        holder.itemView.setOnLongClickListener(new FileLongClickListener(this, fileItem));
        holder.selectCheckBox.setOnClickListener(new androidx.appcompat.widget.c_2(this, 9, fileItem));

        if (isShowCheckbox || isShowAddToTmpContainerButton) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        if (isShowAddToTmpContainerButton) {
            holder.addToTmpContainerButton.setVisibility(View.VISIBLE);
            holder.addToTmpContainerButton.setOnClickListener(new androidx.appcompat.widget.c_2(this, 10, holder));
        } else {
            holder.addToTmpContainerButton.setVisibility(View.GONE);
        }

        if (isShowCheckbox) {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setChecked(fileItem.checked);
        } else {
            holder.selectCheckBox.setVisibility(View.GONE);
        }

        holder.moreButton.setOnClickListener(new FileCheckClickListener(6, this, file, holder));

        // Checkbox mode wins: the tmp-container button is hidden even if it was shown just above.
        if (isShowCheckbox) {
            holder.addToTmpContainerButton.setVisibility(View.GONE);
        }

        // The row is dropped from the list now; the runnable is posted so it runs after this bind
        // instead of inside it.
        if (!file.exists()) {
            fileList.remove(holder.d());
            holder.itemView.post(new FileRunnable(this, 5, holder));
        }
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        }
        return new FileViewHolder(view);
    }

    /**
     * A null array still clears the list and notifies, so the view shows as empty.
     */
    public List<FileItem> setData(File[] files) {
        Log.e("TAG", "setData");
        fileList = new ArrayList<>();

        if (files != null) {
            List<FileItem> folderItems = new ArrayList<>();
            List<FileItem> fileItems = new ArrayList<>();

            for (File unsortedFile : files) {
                // The show_hidden_file preference is read once when the adapter is built, so
                // changing it later has no effect on this adapter.
                if (isShowHiddenFile || !unsortedFile.isHidden()) {
                    FileItem unsortedFileItem = new FileItem(unsortedFile);
                    // Pinned entries go to the front of the list
                    if (SelectionStore.topPaths.contains(unsortedFile.getAbsolutePath())) {
                        // Each pinned entry is inserted at index 0, so pinned entries stay
                        // unsorted and end up in reverse listing order; pinned A then B gives [B,
                        // A, folders…, files…].
                        fileList.add(0, unsortedFileItem);
                    } else if (unsortedFile.isDirectory()) {
                        folderItems.add(unsortedFileItem);
                    } else {
                        fileItems.add(unsortedFileItem);
                    }
                }
            }

            // Folders and files are sorted separately, so all folders come before all files.
            Collections.sort(folderItems, letterComparator);
            Collections.sort(fileItems, letterComparator);

            fileList.addAll(folderItems);
            fileList.addAll(fileItems);
        }

        notifyDataSetChanged();
        return fileList;
    }

    /**
     * The caller's list is stored by reference; later changes to it show up in this adapter.
     */
    public void setData(List<FileItem> fileList) {
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    public static void notifyItemRemovedAt(FileListRecyclerAdapter fileListRecyclerAdapter, FileViewHolder fileViewHolder) {
        fileListRecyclerAdapter.notifyItemRemovedAt(fileViewHolder);
    }

    /**
     * The empty-folder label depends on the count with hidden entries included. With 3 entries, 1
     * of them hidden, and hidden files off, the result is fileSizeStr + "2" + the items string. A
     * folder holding only hidden files shows "0" items rather than the empty label.
     */
    private String appendFileChildNumStr(File file, String fileSizeStr) {
        file = DatabaseBuilder.resolve(file);
        // Each call to list() reads the directory again.
        int originalLength = file.list() != null ? file.list().length : 0;
        int length;
        if (isShowHiddenFile) {
            length = originalLength;
        } else {
            length = file.list() != null ? file.list(new HiddenFileFilter(1, this)).length : 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(fileSizeStr);
        if (originalLength == 0) {
            sb.append(fragment.getContext().getString(R.string.empty_folders_pure));
        } else {
            sb.append(length);
            sb.append(fragment.getContext().getString(R.string.items));
        }
        return sb.toString();
    }

    public static void dismissLoadingDialog(FileListRecyclerAdapter adapter) {
        adapter.dismissLoadingDialog();
    }

    public static void showExtractFailure(FileListRecyclerAdapter adapter, File file) {
        adapter.showExtractFailure(file);
    }

    public static List getAllFiles(FileListRecyclerAdapter adapter) {
        return adapter.allFiles;
    }

    public static List getFileList(FileListRecyclerAdapter adapter) {
        return adapter.fileList;
    }

    private void grantPermissionAndOpen(File file) {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.may_grant_permissions)
                .setMessage(R.string.saf_grant_dir_info)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new PermissionRequest(this, 4, file))
                .show();
    }

    public static FileSearchAndSortFragment getFragment(FileListRecyclerAdapter adapter) {
        return adapter.fragment;
    }

    public static boolean readShowCheckbox(FileListRecyclerAdapter adapter) {
        return adapter.isShowCheckbox;
    }

    private boolean isBanDesktopFile(String fileAbsolutePath) {
        ToastUtils.showToast("Android14以上手机的/Android/data或/Android/obb文件夹已禁用创建桌面快捷方式，其它目录不受影响");
        return AppData.isRestrictedDataPath(fileAbsolutePath);
    }

    public static String getLastSourcePath(FileListRecyclerAdapter adapter) {
        return adapter.mLastSourcePath;
    }

    public static void setAllFiles(FileListRecyclerAdapter adapter, ArrayList allFiles) {
        adapter.allFiles = allFiles;
    }

    public static void enableCheckbox(FileListRecyclerAdapter adapter) {
        adapter.isShowCheckbox = true;
    }

    private void notifyItemRemovedAt(FileViewHolder viewHolder) {
        notifyItemRemoved(viewHolder.d());
    }

    private void addExtractedFile(int position, String targetPath) {
        fileList.add(position, new FileItem(new File(targetPath), false));
        notifyDataSetChanged();
    }

    private void showExtractFailure(File file) {
        ToastUtils.showToast(fragment.getString(R.string.toast_extracting_failed_choose_other));
        ShortcutProcessActivity.open(fragment.getContext(), file);
    }

    private void dismissLoadingDialog() {
        linearLoadingDialogWithText.dismiss();
    }

    public static void setLastSourcePath(FileListRecyclerAdapter adapter, String path) {
        adapter.mLastSourcePath = path;
    }

    public static String appendChildNum(FileListRecyclerAdapter adapter, File file, String fileSizeStr) {
        return adapter.appendFileChildNumStr(file, fileSizeStr);
    }

    public static void renameFileAt(FileListRecyclerAdapter adapter, int position) {
        adapter.fileRenameTo(position);
    }

    private void openFile(int position, File file) {
        String filePath = file.getAbsolutePath();
        // Zips under the restricted data path are only extracted with root; otherwise they are
        // handed to ShortcutProcessActivity like any other file.
        if (filePath.endsWith(".zip") && (!AppData.isRestrictedDataPath(file.getAbsolutePath()) || MainActivity.isRoot)) {
            // Only one loading dialog is tracked at a time; a second extraction replaces this
            // reference.
            linearLoadingDialogWithText = new LoadingDialog(fragment.getActivity(),
                    fragment.getString(R.string.extracting));
            linearLoadingDialogWithText.show();
            new Thread(() -> extractZipFile(filePath, position, file)).start();
        } else {
            ShortcutProcessActivity.open(fragment.getContext(), file);
        }
    }

    public static void openFileAt(FileListRecyclerAdapter adapter, int position, File file) {
        adapter.openFile(position, file);
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    public boolean isShowPath() {
        return isShowPath;
    }

    /**
     * Breadth-first walk that adds only regular files to allFiles. allFiles is never cleared here,
     * so repeated calls keep adding to it.
     */
    public void obtainFileAllChildren(File file) {
        Queue<File> fileQueue = new LinkedList<>();
        // For the data or obb root, listVirtualChildren is called on the same object the queue
        // later lists.
        if (!MainActivity.isRoot && (Build.VERSION.SDK_INT >= 34 || MainActivity.isShizukuAvailable()) && (file.getAbsolutePath().equals(AppData.androidDataDirPath()) || file.getAbsolutePath().equals(AppData.androidObbDirPath()))) {
            if (!(file instanceof VirtualFile)) {
                file = new VirtualFile(file.getAbsolutePath(), true, 0, 0);
            }
            AppData.listVirtualChildren((VirtualFile) file);
        }
        fileQueue.add(file);
        while (!fileQueue.isEmpty()) {
            File[] childFiles = fileQueue.poll().listFiles();
            // A null or empty listing is skipped, so unreadable folders end the walk at that
            // branch.
            if (!(childFiles == null || childFiles.length == 0)) {
                for (File currentFile : childFiles) {
                    // Anything that is not a regular file is queued as a folder; the null check
                    // above covers entries that list as nothing.
                    if (!currentFile.isFile()) {
                        // it is a folder
                        if (!MainActivity.isRoot) {
                            if (AppData.isRestrictedDataPath(currentFile.getAbsolutePath())) {
                                if (!(currentFile instanceof VirtualFile)) {
                                    currentFile = new VirtualFile(currentFile.getAbsolutePath(), true, 0, 0);
                                }
                                AppData.listVirtualChildren((VirtualFile) currentFile);
                            } else if (FileUtils.isTreeAccessFile(currentFile)) {
                                r0.a_2 source = FileUtils.toTreeFile(currentFile);
                                VirtualEntry ze = new VirtualEntry(source, currentFile.getAbsolutePath(),
                                        source.e(), source.g(), source.f());
                                AppData.listEntryChildren(ze);
                                // The wrapped entry replaces the plain file, so its children are
                                // listed through the tree entry when it is polled.
                                currentFile = ze;
                            }
                        }
                        fileQueue.add(currentFile);
                    } else {
                        allFiles.add(new FileItem(currentFile));
                    }
                }
            }
        }
    }

    public void setShowAddToTmpContainerButton(boolean isShowAddToTmpContainerButton) {
        this.isShowAddToTmpContainerButton = isShowAddToTmpContainerButton;
    }

    public void setShowCheckbox(boolean isShowCheckbox) {
        this.isShowCheckbox = isShowCheckbox;
    }

    public void setShowPath(boolean isShowPath) {
        this.isShowPath = isShowPath;
    }
}
