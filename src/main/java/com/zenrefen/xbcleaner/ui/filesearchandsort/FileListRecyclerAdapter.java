/*
 * Lists a folder in a RecyclerView with folders before files, handles opening, renaming, zip
 * extraction and bulk deletion, and binds each row's icon, name and details. setData chooses how
 * to list a folder: plain listing, virtual entries for the app data and obb folders, or tree
 * entries through the storage access framework, and fills fileList, which every row position
 * refers to. Row clicks call openDirectory, which either reloads through setData or asks for
 * access and sends the folder-picker result to the fragment. Checkbox mode, which a long press
 * starts, shares each FileItem's selected flag with deleteCheckedFiles. The static one-line
 * methods let code outside this class reach private state and methods.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

import app.file.list.FileItem;
import app.filebrowser.FileStore;
import app.filelist.FileCheckAdapter;
import app.main.storage.FileUtils;
import app.main.storage.IconLoader;
import app.main.storage.Preferences;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;
import com.zenrefen.xbcleaner.ui.ReadXBCipherFileActivity;
import com.zenrefen.xbcleaner.ui.filesearchandsort.FileAccess.VirtualEntry;
import com.zenrefen.xbcleaner.ui.filesearchandsort.FileAccess.VirtualFile;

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


@Keep
public class FileListRecyclerAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Rows shown now, indexed by adapter position; replaced on every setData, and changed in place
     * by rename, extraction and the removal of rows whose file is gone.
     */
    private List<FileItem> fileList = new ArrayList<>();
    private boolean isShowAddToTmpContainerButton = false;
    private boolean isShowCheckbox = false;
    private boolean isShowPath = false;
    /**
     * Read once when the adapter is created, so a later change to the preference is not seen by
     * this instance.
     */
    private boolean isShowHiddenFile = Preferences.prefs.getBoolean("show_hidden_file", false);
    /**
     * Filled by obtainFileAllChildren and read or replaced only through the static accessors.
     */
    private List<FileItem> allFiles = new ArrayList<>();
    /**
     * Read and written only through the static getLastSourcePath and setLastSourcePath.
     */
    private String mLastSourcePath;
    private SearchHost fragment;
    private ProgressDialog loadingDialog;
    /**
     * One worker thread, so detail loads for data and obb rows run one at a time in the order rows
     * were bound.
     */
    private ExecutorService detailExecutor = Executors.newSingleThreadExecutor();
    /**
     * Orders by name with case ignored, e.g. "apple" before "Banana" before "cat".
     */
    private Comparator<FileItem> letterComparator = (o1, o2) -> o1.file.getName().compareToIgnoreCase(o2.file.getName());

    public FileListRecyclerAdapter(SearchHost fragment) {
        this.fragment = fragment;
    }

    /**
     * The position is read when the dialog opens and used again when OK is pressed, so it assumes
     * the list has not changed in between.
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
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The row is replaced by one for the new name; a refused rename keeps it.
                    File newFile = new File(file.getParentFile(), edit.getText().toString().trim());
                    // The rename is tried only for a non-empty trimmed name whose target does not
                    // exist yet; a name of only spaces or one already taken shows the failure
                    // toast without touching the disk.
                    if (edit.getText().toString().trim().length() > 0 && !newFile.exists() && file.renameTo(newFile)) {
                        fileList.set(position, new FileItem(newFile));
                        notifyItemChanged(position);
                    } else {
                        AppUtils.showToast("重命名失败");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Runs on the thread started by openFile, so every UI change is posted with runOnUiThread and
     * only while the fragment still has an activity.
     */
    private void extractZipFile(String sourcePath, int position, File file) {
        try {
            // Drops the extension to name the target folder, e.g. "/sdcard/a.zip" becomes
            // "/sdcard/a"; openFile only gets here for names ending in ".zip", so a dot is always
            // found.
            String targetPath = sourcePath.substring(0, sourcePath.lastIndexOf("."));
            ZipFile extractor = new ZipFile(sourcePath);
            // When the locale's display country equals the fixed name, entry names are read as GBK
            // instead of the library default.
            if (fragment.getContext().getResources().getConfiguration().locale.getDisplayCountry().equals("中国")) {
                extractor.setCharset(Charset.forName("GBK"));
            }
            extractor.extractAll(targetPath);
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(() -> {
                    // The extracted folder, unless listed already, is inserted at the archive's
                    // own index, which pushes the archive down by one row.
                    addExtractedFile(position, targetPath);
                });
            }
        } catch (ZipException e) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(() -> showExtractFailure(file));
            }
        }
        // Posted after both the success path and the ZipException path, so it runs once per
        // attempt either way while the screen is still there.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(this::dismissLoadingDialog);
        }
    }

    /**
     * Gathers the rows that are ticked and shows them in a dialog with their own checkboxes, so
     * the final set to delete is what the dialog reports, not the first selection.
     */
    public void deleteCheckedFiles() {
        List<FileItem> fileItems = new ArrayList<>();
        for (FileItem fileItem : fileList) {
            if (fileItem.selected) {
                fileItems.add(fileItem);
            }
        }
        // With nothing ticked, only a toast is shown and checkbox mode stays on.
        if (fileItems.size() == 0) {
            AppUtils.showToast(fragment.getString(R.string.toast_not_selected_data));
            return;
        }
        RecyclerView recyclerView = new RecyclerView(fragment.getContext(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        FileCheckAdapter adapter = new FileCheckAdapter(fileItems);
        recyclerView.setAdapter(adapter);
        new AlertDialog.Builder(fragment.getContext())
                .setView(recyclerView)
                .setTitle(fragment.getContext().getString(R.string.cleaning_list))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> selectNoFile())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The ticked rows of the dialog are deleted, then the folder is listed again.
                    for (String path : adapter.getCheckedPaths()) {
                        FileUtils.deleteFile(new File(path));
                    }
                    isShowCheckbox = false;
                    fragment.deleteButton.setVisibility(View.GONE);
                    setData(fragment.currentDirectory);
                })
                .show();
    }

    /**
     * Folder rows get type 0 and file rows type 1; onCreateViewHolder inflates item_folder or
     * item_file from this value.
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
     * The folder is first passed through FileAccess.resolve, and that resolved path is used for
     * both the access checks and the listing.
     */
    public void openDirectory(File file) {
        File targetFile = FileAccess.resolve(file);
        if (FileAccess.isDirectlyAccessible(targetFile) || FileAccess.isSafDirectory(targetFile)) {
            // Going to the storage root pushes no back-history entry; every other folder saves the
            // current one before the list is replaced.
            if (!targetFile.getAbsolutePath().equals(FileStore.storageRoot.getAbsolutePath())) {
                fragment.saveCurrentToBackHistory();
            }
            setData(targetFile);
            fragment.setCurrentDirectory(targetFile);
            fragment.fileLayoutManager.scrollToPosition(0);
        } else {
            // The && binds tighter than ||, so any path under obb lands here, while a path under
            // data does only when Shizuku is supported or the API level is 34 or higher; the user
            // is sent to this app's settings page instead of opening it.
            if (((MainActivity.isShizukuSupported() || Build.VERSION.SDK_INT >= 34) && targetFile.getAbsolutePath().startsWith(FileStore.androidDataPath))
                    || targetFile.getAbsolutePath().startsWith(FileStore.obbPath)) {
                new AlertDialog.Builder(fragment.getContext())
                        .setTitle(R.string.hint)
                        .setMessage(R.string.hint_shizuku_data_obb)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.go_setting_page, (dialog, which) -> AppUtils.openAppPage(fragment.getContext(), fragment.getContext().getPackageName()))
                        .show();
                return;
            }
            // Tree-access paths ask for permission on the data or obb root folder, not on the
            // folder that was tapped; when checkTreeAccess returns true, nothing more happens
            // here.
            if (FileAccess.isTreeAccessPath(targetFile.getAbsolutePath())) {
                if (targetFile.getAbsolutePath().startsWith(FileStore.androidDataPath)) {
                    if (FileAccess.checkTreeAccess(FileStore.androidDataPath)) {
                        return;
                    }
                    file = new File(FileStore.androidDataPath);
                } else if (targetFile.getAbsolutePath().startsWith(FileStore.obbPath)) {
                    if (FileAccess.checkTreeAccess(FileStore.obbPath)) {
                        return;
                    }
                    file = new File(FileStore.obbPath);
                } else {
                    AppUtils.showToast(fragment.getString(R.string.not_open));
                    return;
                }
                // Paths that are not tree-access paths and failed the checks above end without any
                // message.
                grantPermissionAndOpen(file);
            }
        }
    }

    /**
     * Clears the selected flag of every row and rebinds all rows; checkbox mode itself is not
     * changed.
     */
    public void selectNoFile() {
        for (FileItem fileItem : fileList) {
            fileItem.selected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Each listing branch ends in setData(File[]) or setData(List) through FileAccess; the code at
     * the end runs only when nothing was listed, and then leaves an empty list.
     */
    public List<FileItem> setData(File file) {
        Log.e("TAG", "setData");
        fileList = new ArrayList<>();

        // With root access the resolved path is listed directly; a path that is not a directory
        // gives an empty list.
        if (MainActivity.isRoot) {
            file = FileAccess.resolve(file);
            if (file.isDirectory()) {
                return setData(file.listFiles());
            }
        } else {
            // With Shizuku or API 34 and above, the data and obb roots are swapped for virtual
            // files; deeper folders must already arrive as VirtualFile, since the cast below
            // requires it.
            if ((MainActivity.isShizukuSupported() || Build.VERSION.SDK_INT >= 34) && (file.getAbsolutePath().startsWith(FileStore.androidDataPath) || file.getAbsolutePath().startsWith(FileStore.obbPath))) {
                if (file.getAbsolutePath().equals(FileStore.androidDataPath)) {
                    file = FileAccess.dataVirtualFile();
                }
                if (file.getAbsolutePath().equals(FileStore.obbPath)) {
                    file = FileAccess.obbVirtualFile();
                }
                return setData(FileAccess.listVirtualChildren((VirtualFile) file));
            }
            // On API 30 to 32 the same folders are read as tree entries; the roots are swapped for
            // their entries, and deeper folders must already be VirtualEntry objects.
            if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT <= 32 && (file.getAbsolutePath().startsWith(FileStore.androidDataPath) || file.getAbsolutePath().startsWith(FileStore.obbPath))) {
                if (file.getAbsolutePath().equals(FileStore.androidDataPath)) {
                    file = FileAccess.dataTreeEntry();
                }
                if (file.getAbsolutePath().equals(FileStore.obbPath)) {
                    file = FileAccess.obbTreeEntry();
                }
                return setData(FileAccess.listEntryChildren((VirtualEntry) file));
            }

            if (FileAccess.isSafDirectory(file)) {
                if (file.getAbsolutePath().equals(FileStore.androidDataPath)) {
                    File[] files = FileAccess.listDataDir();
                    // An empty data listing offers the permission dialog, but the empty list is
                    // still shown at once; the grant result comes back through the fragment.
                    if (files.length == 0) {
                        new AlertDialog.Builder(fragment.getContext())
                                .setTitle(R.string.grant_access_permission)
                                .setMessage(R.string.detect_no_data_need_permission)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> grantPermissionAndOpen(new File(FileStore.androidDataPath)))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    return setData(files);
                }
                if (file.getAbsolutePath().equals(FileStore.obbPath)) {
                    File[] files = FileAccess.listObbDir();
                    if (files.length == 0) {
                        new AlertDialog.Builder(fragment.getContext())
                                .setTitle(R.string.grant_access_permission)
                                .setMessage(R.string.detect_no_obb_need_permission)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> grantPermissionAndOpen(new File(FileStore.obbPath)))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    return setData(files);
                }
                // Other SAF folders must be VirtualEntry objects, since the cast requires it.
                return setData(FileAccess.listEntryChildren((VirtualEntry) file));
            } else if (file.isDirectory()) {
                return setData(file.listFiles());
            }
        }

        notifyDataSetChanged();
        return fileList;
    }

    /**
     * The pin, encrypt or decrypt, and custom-clean titles follow the row's state when the menu
     * opens, and that same state is passed to FileMenuListener, so a click acts on what the title
     * said.
     */
    public void showFileMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.file_menu, popup.getMenu());
        MenuItem topItem = popup.getMenu().findItem(R.id.menu_top);
        boolean isTop = FileStore.pinnedPaths.contains(fileList.get(position).file.getAbsolutePath());
        topItem.setTitle(isTop ? R.string.list_cancel_top : R.string.list_top);
        MenuItem encryptDecryptItem = popup.getMenu().findItem(R.id.menu_encode_decode_toggle);
        // Only the ".xb" extension decides whether the menu offers decryption or encryption.
        boolean isEncrypt = fileList.get(position).file.getAbsolutePath().endsWith(".xb");
        encryptDecryptItem.setTitle(isEncrypt ? R.string.generate_decrypted_file : R.string.generate_encrypted_file);
        encryptDecryptItem.setVisible(true);
        popup.getMenu().findItem(R.id.menu_zip).setVisible(true);
        MenuItem addItem = popup.getMenu().findItem(R.id.menu_add_in_user_defined_clear);
        addItem.setVisible(Preferences.prefs.getBoolean("show_user_defined_clear", false));
        boolean isCustom = FileStore.userDefinedPaths.contains(fileList.get(position).file.getAbsolutePath());
        addItem.setTitle(isCustom ? R.string.remove_to_custom_clean_list : R.string.add_to_custom_clean_list);
        popup.show();
        popup.setOnMenuItemClickListener(new FileMenuListener(this, position, isTop, view, isCustom, isEncrypt));
    }

    /**
     * Same as showFileMenu but with the folder menu, and the encrypt flag is always false.
     */
    public void showFolderMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.folder_menu, popup.getMenu());
        MenuItem topItem = popup.getMenu().findItem(R.id.menu_top);
        boolean isTop = FileStore.pinnedPaths.contains(fileList.get(position).file.getAbsolutePath());
        topItem.setTitle(isTop ? R.string.list_cancel_top : R.string.list_top);
        MenuItem addItem = popup.getMenu().findItem(R.id.menu_add_in_user_defined_clear);
        addItem.setVisible(Preferences.prefs.getBoolean("show_user_defined_clear", false));
        boolean isCustom = FileStore.userDefinedPaths.contains(fileList.get(position).file.getAbsolutePath());
        addItem.setTitle(isCustom ? R.string.remove_to_custom_clean_list : R.string.add_to_custom_clean_list);
        popup.show();
        popup.getMenu().findItem(R.id.menu_zip).setVisible(true);
        popup.setOnMenuItemClickListener(new FileMenuListener(this, position, isTop, view, isCustom, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        FileItem fileItem = fileList.get(holder.getAdapterPosition());
        File file = FileAccess.resolve(fileItem.file);
        if (FileStore.pinnedPaths.contains(file.getAbsolutePath())) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
        IconLoader.loadIcon(holder.fileImage, file);
        if (holder.encryptTag != null) {
            holder.encryptTag.setVisibility(FileAccess.isEncrypted(file.getAbsolutePath()) ? View.VISIBLE : View.GONE);
        }
        holder.fileName.setText(file.getName());
        // Clears any text left from a recycled row; the tag records the path that the async detail
        // result must match.
        holder.fileDetail.setText(" ");
        holder.fileDetail.setTag(file.getAbsolutePath());

        Runnable detailLoader = () -> {
            // Date, then the item count of a folder or the size of a file; shown only if the row
            // still shows this path.
            String detail = new java.text.SimpleDateFormat("yyyy/MM/dd").format(file.lastModified()) + " - ";
            detail = file.isDirectory() ? appendFileChildNumStr(file, detail) : detail + AppUtils.formatSize(file.length());
            String text = detail;
            holder.fileDetail.post(() -> {
                // A recycled row may now show another path, e.g. bound for "/x/a", then rebound
                // for "/x/b" before the loader ends; the tag is "/x/b", so the text for "/x/a" is
                // dropped.
                if (file.getAbsolutePath().equals(holder.fileDetail.getTag())) {
                    holder.fileDetail.setText(text);
                }
            });
        };
        // Data/obb entries are loaded off the main thread
        if (!MainActivity.isRoot && (file.getAbsolutePath().startsWith(FileStore.androidDataPath) || file.getAbsolutePath().startsWith(FileStore.obbPath))) {
            detailExecutor.submit(detailLoader);
        } else {
            detailLoader.run();
        }

        if (isShowPath) {
            holder.filePath.setVisibility(View.VISIBLE);
            holder.filePath.setText(file.getAbsolutePath());
        } else {
            holder.filePath.setVisibility(View.GONE);
        }

        // The source is shown for the resolved path, like every other part of the row.
        holder.showSource(file.getAbsolutePath());

        // The lambdas capture this fileItem and file, but positions are read again when they run,
        // because rows can shift after binding.
        holder.itemView.setOnClickListener(v -> {
            // Ticks the row in checkbox mode; otherwise opens the folder, a .xb file in its reader,
            // or the file.
            if (isShowCheckbox) {
                fileItem.selected = !fileItem.selected;
                notifyItemChanged(holder.getAdapterPosition());
            } else if (file.isDirectory()) {
                openDirectory(file);
            } else if (file.getName().endsWith(".xb")) {
                fragment.startActivity(new Intent(fragment.getContext(), ReadXBCipherFileActivity.class).putExtra("xb_file_path", file.getAbsolutePath()));
            } else {
                openFile(holder.getAdapterPosition(), file);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Long press starts checkbox mode with this row ticked; the delete button deletes.
            isShowCheckbox = true;
            fileItem.selected = true;
            fragment.deleteButton.setVisibility(View.VISIBLE);
            // The delete listener is set again on every long press; deleteCheckedFiles reads the
            // selected flags when it is tapped.
            fragment.deleteButton.setOnClickListener(d -> deleteCheckedFiles());
            notifyDataSetChanged();
            return true;
        });
        // Updates the flag without rebinding, since the checkbox already shows the new state.
        holder.selectCheckBox.setOnClickListener(v -> fileItem.selected = holder.selectCheckBox.isChecked());

        // The overflow button is hidden both in checkbox mode and while rows can be moved into the
        // temporary container.
        if (isShowCheckbox || isShowAddToTmpContainerButton) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        if (isShowAddToTmpContainerButton) {
            holder.addToTmpContainerButton.setVisibility(View.VISIBLE);
            holder.addToTmpContainerButton.setOnClickListener(v -> fragment.tempContainerAdapter.moveIn(this, holder.getAdapterPosition()));
        } else {
            holder.addToTmpContainerButton.setVisibility(View.GONE);
        }

        if (isShowCheckbox) {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setChecked(fileItem.selected);
        } else {
            holder.selectCheckBox.setVisibility(View.GONE);
        }

        holder.moreButton.setOnClickListener(v -> {
            if (file.isDirectory()) {
                showFolderMenu(v, holder.getAdapterPosition());
            } else {
                showFileMenu(v, holder.getAdapterPosition());
            }
        });

        // When checkbox mode and the container button are both on, this hides the button set
        // visible just above.
        if (isShowCheckbox) {
            holder.addToTmpContainerButton.setVisibility(View.GONE);
        }

        // A row whose file is gone is removed from the list at once, but the notification is
        // posted, since RecyclerView does not accept structural notifications while it is binding.
        if (!file.exists()) {
            fileList.remove(holder.getAdapterPosition());
            holder.itemView.post(() -> notifyItemRemovedAt(holder));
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
     * Builds the list in three groups: pinned entries first, then folders, then files, each of the
     * last two sorted by name with case ignored; hidden entries are skipped unless the preference
     * allows them.
     */
    public List<FileItem> setData(File[] files) {
        Log.e("TAG", "setData");
        fileList = new ArrayList<>();

        // A null array, as listFiles returns for an unreadable folder, gives an empty list.
        if (files != null) {
            List<FileItem> folderItems = new ArrayList<>();
            List<FileItem> fileItems = new ArrayList<>();

            for (File unsortedFile : files) {
                if (isShowHiddenFile || !unsortedFile.isHidden()) {
                    FileItem unsortedFileItem = new FileItem(unsortedFile);
                    // Pinned entries go to the front of the list
                    if (FileStore.pinnedPaths.contains(unsortedFile.getAbsolutePath())) {
                        // Each pinned entry goes to index 0, so pinned entries are neither sorted
                        // nor split into folders and files, and end up in reverse order of the
                        // array: pinned a then b gives [b, a].
                        fileList.add(0, unsortedFileItem);
                    } else if (unsortedFile.isDirectory()) {
                        folderItems.add(unsortedFileItem);
                    } else {
                        fileItems.add(unsortedFileItem);
                    }
                }
            }

            Collections.sort(folderItems, letterComparator);
            Collections.sort(fileItems, letterComparator);

            fileList.addAll(folderItems);
            fileList.addAll(fileItems);
        }

        notifyDataSetChanged();
        return fileList;
    }

    /**
     * Uses the given list itself, so the rename, extraction and removal steps change the caller's
     * list too.
     */
    public void setData(List<FileItem> fileList) {
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    public static void notifyItemRemovedAt(FileListRecyclerAdapter fileListRecyclerAdapter, FileViewHolder fileViewHolder) {
        fileListRecyclerAdapter.notifyItemRemovedAt(fileViewHolder);
    }

    /**
     * The empty-folder text depends on the full count, while the number shown leaves hidden
     * entries out when they are not shown: 3 entries with 1 hidden shows 2, and a folder with only
     * hidden entries shows 0 with the items text.
     */
    private String appendFileChildNumStr(File file, String fileSizeStr) {
        file = FileAccess.resolve(file);
        int originalLength = file.list() != null ? file.list().length : 0;
        int length;
        if (isShowHiddenFile) {
            length = originalLength;
        } else {
            length = file.list() != null ? file.list((dir, name) -> !new File(dir, name).isHidden()).length : 0;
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

    public static List<FileItem> getAllFiles(FileListRecyclerAdapter adapter) {
        return adapter.allFiles;
    }

    public static List<FileItem> getFileList(FileListRecyclerAdapter adapter) {
        return adapter.fileList;
    }

    /**
     * Saves the folder and this adapter on the fragment before starting the system folder picker,
     * so the result handler knows which folder to open.
     */
    private void grantPermissionAndOpen(File file) {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.may_grant_permissions)
                .setMessage(R.string.saf_grant_dir_info)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The folder picker answers in the fragment's onActivityResult (request 0).
                    fragment.accessRequest = new android.util.Pair<>(file, this);
                    fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 0);
                })
                .show();
    }

    public static SearchHost getFragment(FileListRecyclerAdapter adapter) {
        return adapter.fragment;
    }

    public static boolean readShowCheckbox(FileListRecyclerAdapter adapter) {
        return adapter.isShowCheckbox;
    }

    /**
     * Shows the toast on every call, whatever the result, and returns
     * FileAccess.isRestrictedDataPath for the path.
     */
    private boolean isBanDesktopFile(String fileAbsolutePath) {
        AppUtils.showToast("Android14以上手机的/Android/data或/Android/obb文件夹已禁用创建桌面快捷方式，其它目录不受影响");
        return FileAccess.isRestrictedDataPath(fileAbsolutePath);
    }

    public static String getLastSourcePath(FileListRecyclerAdapter adapter) {
        return adapter.mLastSourcePath;
    }

    /**
     * Replaces the list that obtainFileAllChildren appends to; since that method never clears it,
     * this is how a caller starts a new collection.
     */
    public static void setAllFiles(FileListRecyclerAdapter adapter, ArrayList allFiles) {
        adapter.allFiles = allFiles;
    }

    public static void enableCheckbox(FileListRecyclerAdapter adapter) {
        adapter.isShowCheckbox = true;
    }

    private void notifyItemRemovedAt(FileViewHolder viewHolder) {
        notifyItemRemoved(viewHolder.getAdapterPosition());
    }

    /**
     * Does nothing if the extracted folder is already in the list, so extracting the same archive
     * twice adds one row.
     */
    private void addExtractedFile(int position, String targetPath) {
        for (FileItem fileItem : fileList) {
            if (fileItem.file.getAbsolutePath().equals(targetPath)) {
                return;
            }
        }
        fileList.add(position, new FileItem(new File(targetPath), false));
        notifyDataSetChanged();
    }

    /**
     * After a failed extraction the archive is passed to the general file opener, so the user can
     * choose another app.
     */
    private void showExtractFailure(File file) {
        AppUtils.showToast(fragment.getString(R.string.toast_extracting_failed_choose_other));
        ShortcutProcessActivity.openFile(file, fragment.getContext());
    }

    /**
     * Relies on openFile having set loadingDialog before the extraction thread that calls this was
     * started.
     */
    private void dismissLoadingDialog() {
        loadingDialog.dismiss();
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

    /**
     * Zip files are extracted in place unless they are under a restricted data path without root
     * access; all other files, and those zips, go to ShortcutProcessActivity.openFile.
     */
    private void openFile(int position, File file) {
        String filePath = file.getAbsolutePath();
        if (filePath.endsWith(".zip") && (!FileAccess.isRestrictedDataPath(file.getAbsolutePath()) || MainActivity.isRoot)) {
            loadingDialog = ProgressDialog.show(fragment.getActivity(), null,
                    fragment.getString(R.string.extracting));
            // Extraction runs on a new thread so the progress dialog stays responsive; the
            // position given is the archive's row, where the new folder is later inserted.
            new Thread(() -> extractZipFile(filePath, position, file)).start();
        } else {
            ShortcutProcessActivity.openFile(file, fragment.getContext());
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
     * Walks the folder tree breadth-first with a queue and appends every regular file found to
     * allFiles; folders are queued but never added themselves.
     */
    public void obtainFileAllChildren(File file) {
        Queue<File> fileQueue = new LinkedList<>();
        // Without root, the data and obb roots are made into VirtualFile objects and passed to
        // listVirtualChildren before being queued, so the listFiles call below works on that
        // VirtualFile.
        if (!MainActivity.isRoot && (Build.VERSION.SDK_INT >= 34 || MainActivity.isShizukuSupported()) && (file.getAbsolutePath().equals(FileStore.androidDataPath) || file.getAbsolutePath().equals(FileStore.obbPath))) {
            if (!(file instanceof VirtualFile)) {
                file = new VirtualFile(file.getAbsolutePath(), true, 0, 0);
            }
            FileAccess.listVirtualChildren((VirtualFile) file);
        }
        fileQueue.add(file);
        while (!fileQueue.isEmpty()) {
            File[] childFiles = fileQueue.poll().listFiles();
            // Null or empty listings add nothing, so unreadable or empty folders end the walk on
            // that branch.
            if (!(childFiles == null || childFiles.length == 0)) {
                for (File currentFile : childFiles) {
                    // Anything that is not a regular file is queued, which includes folders as
                    // well as entries that no longer exist.
                    if (!currentFile.isFile()) {
                        // it is a folder
                        if (!MainActivity.isRoot) {
                            // Restricted data paths are handled as virtual files, and tree-access
                            // folders are replaced with a VirtualEntry, so their children are
                            // listed through FileAccess when they are polled.
                            if (FileAccess.isRestrictedDataPath(currentFile.getAbsolutePath())) {
                                if (!(currentFile instanceof VirtualFile)) {
                                    currentFile = new VirtualFile(currentFile.getAbsolutePath(), true, 0, 0);
                                }
                                FileAccess.listVirtualChildren((VirtualFile) currentFile);
                            } else if (FileAccess.isTreeAccessFile(currentFile)) {
                                androidx.documentfile.provider.DocumentFile source = FileAccess.toTreeFile(currentFile);
                                VirtualEntry entry = new VirtualEntry(source, currentFile.getAbsolutePath(),
                                        source.isDirectory(), source.length(), source.lastModified());
                                FileAccess.listEntryChildren(entry);
                                currentFile = entry;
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

    /**
     * These three setters change only the flag; the caller must trigger a rebind for rows to show
     * the change.
     */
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
