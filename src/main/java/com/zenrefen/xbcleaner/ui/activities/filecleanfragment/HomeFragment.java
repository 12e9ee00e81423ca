/*
 * Builds the home screen of a storage cleaner: cards show sizes and counts taken from FileStore's
 * last scan and open cleaning screens or dialogs. onCreateView finds the views, sets up the
 * progress display, tooltip and executor, and then calls initData to fill every card. onResume
 * calls initData again, except straight after creation, as do a local "scan_finish" broadcast and,
 * when the host is a FileSortActivity, its scan-completed listener. Each card checks
 * FileStore.storageReady and shows figures when it is true, or a permission or wait message from
 * setScanTextInfo when it is false. Clicks pass through isReady, which asks for permission or says
 * to wait. Counting runs on the executor or on new threads, which post their text back with
 * runOnUiThread.
 */
package com.zenrefen.xbcleaner.ui.activities.filecleanfragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.flexbox.FlexboxLayout;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.db.CleanBytesLog;
import com.zenrefen.xbcleaner.ui.activities.classifyfilelist.CleanAllSortedFileActivity;

import app.cleaner.files.FileSizeEntry;
import app.cleaner.files.HomeViewModel;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileItem;
import app.filebrowser.FileSortActivity;
import app.filebrowser.FileStore;
import app.filebrowser.PermissionActivity;
import app.main.storage.ListRemover;
import j.f.a.clean.EmptyFolderCleaner;
import app.main.storage.Preferences;
import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tooltip.Tooltip;
import com.zenrefen.xbcleaner.db.CleanLogDao;
import com.zenrefen.xbcleaner.ui.activities.bigfilelist.ClearBigFileActivity;
import com.zenrefen.xbcleaner.ui.activities.cleanfile.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.activities.clearrepeat.ClearRepeatFileActivity;
import com.zenrefen.xbcleaner.ui.activities.timeclear.ClearUserDefinedFileActivity;
import com.zenrefen.xbcleaner.ui.activities.toolbox.ReadPretendPictureActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


@Keep
public class HomeFragment extends Fragment {
    private HomeViewModel homeViewModel;

    /**
     * Request code of the system clear-cache screen; onActivityResult compares against it.
     */
    private static final int REQUEST_CODE_FOR_CLEAR_APP_CACHE = 0;

    /**
     * The inflated layout; every init method finds its views through it, so none of them may run
     * before onCreateView.
     */
    private View root;
    private View mLayoutProgress;
    private TextView mTextProgress;
    private View mProgressScanBar;
    /**
     * Set only when the one-time tooltip is built, so it can stay null; onScanInfoClick dismisses
     * it when present.
     */
    private Tooltip mTooltip;

    /**
     * Null until initToolbox runs with storage permission; toggleFloatingBarShowy reads its
     * visibility as the current shown or hidden state.
     */
    private View mButtonTools;

    /**
     * Free space on external storage, taken when the clear-cache screen is started;
     * onActivityResult subtracts it from the free space afterwards to get the bytes freed.
     */
    private long clearAppCacheLastFreeSpace;
    /**
     * The same reference added in onCreate must be passed to remove in onDestroy, so it is kept in
     * a field.
     */
    private Runnable onScanCompletedListener;
    /**
     * Created once per fragment instance and shut down in onDestroy; countSortedFiles runs on it.
     */
    private ExecutorService executorService;
    private TextView mTextScanInfo;

    /**
     * Replaced by a new receiver in every onStart and unregistered in onStop.
     */
    private BroadcastReceiver mLoadDataBroadcastReceiver;

    /**
     * Running total of the app cache folders; it is a field because the lambda posted at the end
     * of initClearAppCache reads it, and Java lambdas cannot capture a local that is reassigned.
     */
    private long size;
    /**
     * Read and written only through the static getNum and setNum.
     */
    private int num = 0;
    /**
     * Static, so one choice of app folders is shared by every instance; it fills the "sortby"
     * extra of the category cards and is reset to null in onDestroy, after which initClearSortData
     * starts again from the storage root.
     */
    private static ArrayList<String> sortByList;
    private TextView mTextEmptyFolders;
    /**
     * True between onCreateView's own initData and the next onResume, so that first resume does
     * not fill the cards twice.
     */
    private boolean initDataInCreateRefresh;
    /**
     * Static, so once the user has tapped the progress area, views created later also show the
     * scan info while storage is not ready.
     */
    private static boolean showScanInfo;

    /**
     * 生成如 “文件大小：566GB” 的格式的字符串
     */
    public SpannableString generateSizeText(String front, String size, String back) {
        // Only the middle part gets the size and color spans. For example, front "文件大小：" (5 chars)
        // and size "566GB" give the span range [5, 10).
        String s = front + size + back;
        int start = front.length();
        int end = front.length() + size.length();
        SpannableString spannableString = new SpannableString(s);
        // The second argument true makes 16 a size in dp rather than pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Fragment.getResources needs an attached context and throws without one; when detached
        // the middle part keeps only its size span.
        if (getContext() != null) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_size)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment's own store, not to the host activity.
        homeViewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory()).get(HomeViewModel.class);

        root = inflater.inflate(R.layout.fragment_home, container, false);

        mLayoutProgress = root.findViewById(R.id.layout_progress);
        mTextProgress = root.findViewById(R.id.text_progress);
        mProgressScanBar = root.findViewById(R.id.progress_scan_bar);

        // hideProgress is true when no scan is running and either there is no permission or
        // storage is ready; e.g. with permission, storage not ready and no scan running, it is
        // false and the bar shows.
        boolean hasPermission = MainActivity.hasStoragePermission(getContext());
        boolean hideProgress = (hasPermission ? FileStore.storageReady : true) && !FileStore.scanning;    // 是否需要暂时隐藏掉进度条
        int visibility = hideProgress ? View.GONE : View.VISIBLE;
        mTextProgress.setVisibility(visibility);
        mProgressScanBar.setVisibility(visibility);

        // The tooltip anchors on mProgressScanBar, so this call must follow the lookup of that
        // view.
        showTooltip();

        mTextScanInfo = root.findViewById(R.id.text_scan_info);

        mLayoutProgress.setOnClickListener(this::onScanInfoClick);

        // Once storage is ready the scan info is always hidden; before that it appears only if the
        // user tapped the progress area in an earlier view.
        if (FileStore.storageReady) {
            mTextScanInfo.setVisibility(View.GONE);
        } else {
            if (showScanInfo) {
                showScanInfo();
            }
        }

        // A static hook into FileStore, replaced by each new view and cleared in onDestroy.
        FileStore.progressListener = progress -> mTextProgress.setText(progress + "%");

        // The null check keeps one pool when the view is rebuilt while the same fragment instance
        // lives on.
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }

        // Tapping the pie chart moves to the dashboard destination of the navigation graph.
        View pie = root.findViewById(R.id.image_pie);
        pie.setVisibility(View.VISIBLE);
        pie.setOnClickListener(this::openDashboard);

        initClearOtherSoftwareSpecial();
        initToolbox();

        // Set before initData so the onResume that follows creation skips its own refresh.
        initDataInCreateRefresh = true;
        initData();
        return root;
    }

    @Override
    public void onResume() {
        // Refreshes on every later return to the screen, e.g. after a cleaning screen closes, so
        // the cards reflect deletions.
        if (!initDataInCreateRefresh) {
            initData();
        }
        // Cleared after every resume, so only the first resume after a creation is skipped.
        initDataInCreateRefresh = false;

        super.onResume();
    }

    /**
     * Re-reads FileStore into every card; it uses root, so it needs a created view, and it is also
     * the callback for a finished scan.
     */
    public void initData() {
        /*
         * 初始化空文件夹
         */
        initClearEmptyFolder();

        /*
         * 初始化清理应用缓存
         */
        initClearAppCache();

        initClearApk();

        initClearUninstallRemain();

        initUserDefinedClear();
        initClearQuestionCache();
        initClearQuestionLog();
        initClearQuestionTmp();
        initCleanRepeatFile();
        initClearFileOrSoftware();
        initClearSortData();
        initClearBigFile();
        initClearTimeLineFile();
        initClearPhotograph();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On a finished scan the progress views are hidden and all cards are filled again.
        mLoadDataBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTextProgress.setVisibility(View.GONE);
                mProgressScanBar.setVisibility(View.GONE);
                initData();
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this process; a scan that
        // finishes while the fragment is stopped is missed here, but the onResume that follows
        // onStart calls initData.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mLoadDataBroadcastReceiver, new IntentFilter("scan_finish"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mLoadDataBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        // shutdown lets counts already submitted finish but accepts no new tasks.
        executorService.shutdown();
        // Drops the shared app choice, so the next instance counts the whole storage root again.
        sortByList = null;
        if (getActivity() instanceof FileSortActivity) {
            ((FileSortActivity) getActivity()).scanCompletedListeners.remove(onScanCompletedListener);
        }
        FileStore.progressListener = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy; registration happens only when the host is a
        // FileSortActivity.
        if (getActivity() instanceof FileSortActivity) {
            onScanCompletedListener = this::initData;
            ((FileSortActivity) getActivity()).scanCompletedListeners.add(onScanCompletedListener);
        }
    }

    /**
     * On Android 11 (R) and later the card only opens the system clear-cache screen; below that it
     * lists each Android/data/<package>/cache folder and sums their sizes from the scan index.
     */
    private void initClearAppCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TextView text = root.findViewById(R.id.text_clear_cache);
            text.setText(getString(R.string.instant_clean));
            text.setOnClickListener(this::onClearAppCacheClick);
        } else {
            // size lives across calls, so it is zeroed here; without this, every refresh would add
            // onto the previous total.
            size = 0;
            TextView text = root.findViewById(R.id.text_caches);
            ArrayList<String> arrayList = new ArrayList<>();
            if (FileStore.storageReady) {
                text.setText(getString(R.string.calculating));

                File file = new File(FileStore.androidDataPath);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            // File drops the trailing separator, so the path read back is
                            // ".../cache", the form looked up in fileIndex.
                            File caches = new File(f.getAbsolutePath() + File.separator + "cache" + File.separator);
                            if (caches.exists()) {
                                String path = caches.getAbsolutePath();
                                // A cache folder missing from the index is still listed for
                                // cleaning but adds nothing to the total.
                                if (FileStore.fileIndex.containsKey(path)) {
                                    size += FileStore.fileIndex.get(path).length;
                                }
                                arrayList.add(path);
                            }
                        }

                        // Activity.runOnUiThread runs the action at once on the UI thread and
                        // posts it from any other thread, so this works whatever thread initData
                        // was called on.
                        getActivity().runOnUiThread(() -> text.setText(generateSizeText("可以清理总计", AppUtils.formatSize(size), "的缓存")));
                    }
                }
            } else {
                setScanTextInfo(text);
            }
            // The dialog gets the list built above; when storage was not ready it is empty, but
            // showCleanList then stops at isReady.
            root.findViewById(R.id.text_clear_cache)
                    .setOnClickListener(v -> showCleanList(arrayList, text));
        }
    }

    /**
     * The card's size is the sum of the indexed sizes of FileStore.apkPaths; paths missing from
     * the index count in the number but add no bytes.
     */
    private void initClearApk() {
        TextView text = root.findViewById(R.id.text_apks);
        if (FileStore.storageReady) {
            SpannableString spannableString;
            if (FileStore.apkPaths.size() == 0) {
                spannableString = generateSizeText("", getString(R.string.wu), getString(R.string.apk));
            } else {
                long all = 0;
                for (String path : FileStore.apkPaths) {
                    FileItem fileInfo = FileStore.fileIndex.get(path);
                    if (fileInfo != null) {
                        all += fileInfo.length;
                    }
                }
                spannableString = generateSizeText(getString(R.string.clear) + FileStore.apkPaths.size() + getString(R.string.apk_release_space),
                        AppUtils.formatSize(all), getString(R.string.despace));
            }
            text.setText(spannableString);
        } else {
            setScanTextInfo(text);
        }

        // After a clean the card shows only the number of APKs left, not their size; the size
        // returns on the next initData.
        root.findViewById(R.id.text_clear_apks_button)
                .setOnClickListener(v -> {
                    if (!isReady()) {
                        return;
                    }
                    CleanListDialog cleanListDialog = new CleanListDialog(getActivity());
                    cleanListDialog.showSize = true;
                    cleanListDialog.listener = selected -> {
                        // Removing the ticked paths from the shared FileStore list keeps later
                        // refreshes from counting deleted files; e.g. 3 APKs with 1 ticked leaves
                        // 2 on the card.
                        FileStore.apkPaths.removeAll(selected);
                        ListRemover.Holder.INSTANCE.removePaths(selected);
                        text.setText(FileStore.apkPaths.isEmpty() ? getString(R.string.clean_complete)
                                : generateSizeText(getString(R.string.clear), String.valueOf(FileStore.apkPaths.size()), getString(R.string.apk)));
                    };
                    cleanListDialog.showDialog(FileStore.apkPaths);
                });
    }

    /**
     * Leftovers are top-level folders under Android/data and Android/media that have no entry in
     * FileStore.pathLabels; the card exists only below Android 11 and only once pathLabels holds
     * any labels.
     */
    private void initClearUninstallRemain() {
        View layout = root.findViewById(R.id.layout_unintall_remain);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !FileStore.pathLabels.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        TextView text = root.findViewById(R.id.text_uninstall_remain);

        if (FileStore.storageReady) {
            File androidFile = new File(FileStore.androidDataPath);
            File mediaFile = new File(FileStore.storagePath + File.separator + "Android" + File.separator + "media");
            File[] androidFiles = androidFile.listFiles();
            File[] mediaFiles = mediaFile.listFiles();

            // listFiles returns null when the folder is missing or unreadable, and such a folder
            // adds no candidates.
            if (androidFiles != null && androidFiles.length != 0) {
                for (File f : androidFiles) {
                    String path = f.getAbsolutePath();
                    if (!FileStore.pathLabels.containsKey(path)) {
                        arrayList.add(path);
                    }
                }
            }
            if (mediaFiles != null && mediaFiles.length != 0) {
                for (File f : mediaFiles) {
                    String path = f.getAbsolutePath();
                    if (!FileStore.pathLabels.containsKey(path)) {
                        arrayList.add(path);
                    }
                }
            }

            // Walking backwards lets items be removed by index without skipping the one that
            // slides into the freed slot.
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                String path = arrayList.get(i);
                // contains is case-sensitive, so the capitalised "Android" segment of each path
                // does not itself match; only names with lower-case parts such as "android" or
                // "google" are dropped.
                if (path.contains("android") || path.contains("huawei") || path.contains("google") || path.contains("xiaomi") || path.contains(".nomedia")) {
                    arrayList.remove(i);
                }
            }

            SpannableString spannableString;
            if (arrayList.size() == 0) {
                spannableString = generateSizeText("", getString(R.string.wu), getString(R.string.uninstall_residue));
            } else {
                // Size is summed only over folders found in the scan index; the count in the text
                // includes all remaining folders.
                long total = 0;
                for (String path : arrayList) {
                    FileItem fileInfo = FileStore.fileIndex.get(path);
                    if (fileInfo == null) {
                        continue;
                    }
                    if (fileInfo.length != 0) {
                        total += fileInfo.length;
                    }
                }
                spannableString = generateSizeText(
                        getString(R.string.clear_remnants_from) + arrayList.size() + getString(R.string.uninstallations_releasing_a_total_of),
                        AppUtils.formatSize(total),
                        getString(R.string.despace));
            }
            text.setText(spannableString);
        } else {
            setScanTextInfo(text);
        }

        // The dialog gets the filtered list, so only candidates that survived the name filter can
        // be ticked.
        root.findViewById(R.id.text_clear_uninstall_remain_button)
                .setOnClickListener(v -> showCleanList(arrayList, text));
    }

    /**
     * The size is summed on a new thread because collecting files by kind walks the scan data;
     * kind 0 is suspected caches, opened as card 1.
     */
    private void initClearQuestionCache() {
        TextView text = root.findViewById(R.id.text_question_cache);
        if (FileStore.storageReady) {
            new Thread(() -> showFileCount(text, 0)).start();
        } else {
            setScanTextInfo(text);
        }

        root.findViewById(R.id.layout_clear_cache_question)
                .setOnClickListener(v -> openCard(1));
    }

    /**
     * Kind 1 is logs; its screen is card 4, which openCard maps back to type 1.
     */
    private void initClearQuestionLog() {
        TextView text = root.findViewById(R.id.text_question_log);
        if (FileStore.storageReady) {
            new Thread(() -> showFileCount(text, 1)).start();
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_log_question)
                .setOnClickListener(v -> openCard(4));
    }

    /**
     * Kind 2 is temporary files; card 5 opens them with type 2.
     */
    private void initClearQuestionTmp() {
        TextView text = root.findViewById(R.id.text_question_tmp);
        if (FileStore.storageReady) {
            new Thread(() -> showFileCount(text, 2)).start();
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_tmp_question)
                .setOnClickListener(v -> openCard(5));
    }

    /**
     * No size is computed for duplicates; the card shows fixed text and the screen does the
     * search.
     */
    private void initCleanRepeatFile() {
        TextView text = root.findViewById(R.id.text_clear_repeat);
        if (FileStore.storageReady) {
            text.setText(generateSizeText(getString(R.string.cleanabd), getString(R.string.duplicate), getString(R.string.duplicate_free_space)));
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_repeat_file)
                .setOnClickListener(v -> openCard(6));
    }

    /**
     * Files size is the total saved in preferences under "last_file_all_length", -1 when none was
     * saved; software size is what remains of the volume after files and free space.
     */
    private void initClearFileOrSoftware() {
        TextView fileSizeTV = root.findViewById(R.id.text_file_size);
        TextView softwareSizeTV = root.findViewById(R.id.text_software_size);
        // The stored total comes from the preferences, not from the current scan, so it may lag
        // behind the disk.
        long allFileLength = Preferences.prefs.getLong("last_file_all_length", -1);
        long availableSize = FileStore.storageRoot.getFreeSpace();
        long softwareSize = FileStore.storageRoot.getTotalSpace() - allFileLength - availableSize;

        // Divides by 1000 three times, so GB here is decimal; e.g. 12,345,000,000 bytes gives
        // 12.345, which "###0.0" shows as "12.3GB", and 500,000,000 gives "0.5GB".
        String fileSizeS = new DecimalFormat("###0.0").format(allFileLength * 1.0F / 1000 / 1000 / 1000) + "GB";
        SpannableString fileSizeSS = new SpannableString(fileSizeS);

        String softwareSizeS = new DecimalFormat("###0.0").format(softwareSize * 1.0F / 1000 / 1000 / 1000) + "GB";
        SpannableString softwareSizeSS = new SpannableString(softwareSizeS);

        // One span object is set on both strings, each covering its whole text.
        int color = getResources().getColor(R.color.file_size);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        fileSizeSS.setSpan(colorSpan, 0, fileSizeSS.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        softwareSizeSS.setSpan(colorSpan, 0, softwareSizeSS.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both texts are built either way but shown only once storage is ready; otherwise both
        // cards say unknown.
        if (FileStore.storageReady) {
            fileSizeTV.setText(fileSizeSS);
            softwareSizeTV.setText(softwareSizeSS);
        } else {
            fileSizeTV.setText(getString(R.string.unknown));
            softwareSizeTV.setText(getString(R.string.unknown));
        }

        root.findViewById(R.id.layout_clear_file)
                .setOnClickListener(v -> openCard(2));

        root.findViewById(R.id.layout_clear_software)
                .setOnClickListener(v -> openCard(3));
    }

    /**
     * One intent is built per refresh and shared by the five category cards and the app chooser;
     * openSorted only changes its "type" extra before each start.
     */
    private void initClearSortData() {
        Intent intent = new Intent(getContext(), CleanAllSortedFileActivity.class);
        // With no app chosen the cards count the whole storage root.
        if (sortByList == null) {
            sortByList = new ArrayList<>();
            sortByList.add(FileStore.storageRoot.getAbsolutePath());
        }
        intent.putStringArrayListExtra("sortby", sortByList);

        TextView textView = root.findViewById(R.id.text_sort_by);
        textView.setOnClickListener(v -> chooseSortBy(textView, intent));

        root.findViewById(R.id.layout_audio)
                .setOnClickListener(v -> openSorted(intent, 20));
        root.findViewById(R.id.layout_video)
                .setOnClickListener(v -> openSorted(intent, 21));
        root.findViewById(R.id.layout_picture)
                .setOnClickListener(v -> openSorted(intent, 22));
        root.findViewById(R.id.layout_document)
                .setOnClickListener(v -> openSorted(intent, 23));
        root.findViewById(R.id.layout_zip)
                .setOnClickListener(v -> openSorted(intent, 24));

        // The five count views stay hidden until storage is ready, because counting is only
        // started then.
        root.findViewById(R.id.text_music_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_video_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_picture_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_document_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_zip_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);

        updateSortClearFileCountUI(intent);
    }

    /**
     * The card is shown only when the "show_user_defined_clear" preference is true; the size is
     * the indexed total of FileStore.userDefinedPaths.
     */
    private void initUserDefinedClear() {
        View layoutUserDefinedClear = root.findViewById(R.id.layout_user_defined_clear);
        boolean showUserDefinedClear = Preferences.prefs.getBoolean("show_user_defined_clear", false);
        if (showUserDefinedClear) {
            layoutUserDefinedClear.setVisibility(View.VISIBLE);
            TextView text = root.findViewById(R.id.text_user_defined_clear);
            if (FileStore.storageReady) {
                Set<String> userDefinedCleanSet = FileStore.userDefinedPaths;
                SpannableString spannableString;
                if (userDefinedCleanSet.isEmpty()) {
                    spannableString = generateSizeText(getString(R.string.info_customized_cleaning_1),
                            getString(R.string.info_customized_cleaning_2),
                            getString(R.string.info_customized_cleaning_3));
                } else {
                    text.setText(
                            getString(R.string.info_customized_cleaning_t_1) + userDefinedCleanSet.size() + getString(R.string.info_customized_cleaning_t2_2));
                    long all = 0;
                    // Paths absent from the scan index are counted in the number but add no bytes
                    // to the size.
                    for (String path : userDefinedCleanSet) {
                        FileItem fileInfo = FileStore.fileIndex.get(path);
                        if (fileInfo != null) {
                            all += fileInfo.length;
                        }
                    }
                    spannableString = generateSizeText(
                            getString(R.string.info_customized_cleaning_t_1) + FileStore.userDefinedPaths.size() + getString(R.string.info_customized_cleaning_t_2),
                            AppUtils.formatSize(all),
                            getString(R.string.despace));
                }
                text.setText(spannableString);
            } else {
                setScanTextInfo(text);
            }

            // Card 0 opens the custom-clean screen through the same readiness check as the other
            // cards.
            layoutUserDefinedClear.setOnClickListener(v -> openCard(0));
        } else {
            layoutUserDefinedClear.setVisibility(View.GONE);
        }
    }

    /**
     * Type 3 only builds a fixed "largest first" text; the real listing is in the big-file screen,
     * card 7.
     */
    private void initClearBigFile() {
        TextView text = root.findViewById(R.id.text_clear_big_file);
        if (FileStore.storageReady) {
            new Thread(() -> showFileCount(text, 3)).start();
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_big_file)
                .setOnClickListener(v -> openCard(7));
    }

    private void initClearPhotograph() {

    }

    private void initClearTimeLineFile() {

    }

    private void initClearEmptyFolder() {
        // Kept in a field so the cleaner's callback and the static getter reach the same view.
        mTextEmptyFolders = root.findViewById(R.id.text_empty_folders);
        if (FileStore.storageReady) {
            // The count comes from the last scan, while folders may have emptied since.
            int number = FileStore.emptyFolderPaths.size();
            mTextEmptyFolders.setText(number == 0 ? "无空文件夹"
                    : generateSizeText("一键清理所有空文件夹，目前检测到至少", String.valueOf(number), "个空文件夹"));
        } else {
            setScanTextInfo(mTextEmptyFolders);
        }
        root.findViewById(R.id.text_clean).setOnClickListener(v -> {
            if (!isReady()) {
                return;
            }
            // The callback only changes the text; the pruned FileStore list is what the next
            // refresh counts.
            EmptyFolderCleaner cleaner = new EmptyFolderCleaner(getActivity());
            cleaner.callback = () -> mTextEmptyFolders.setText(getString(R.string.clean_complete));
            // Folders gone or filled since the scan are not cleaned.
            for (int i = FileStore.emptyFolderPaths.size() - 1; i >= 0; i--) {
                // list() gives null for a path that no longer exists or is not a folder.
                String[] children = new File(FileStore.emptyFolderPaths.get(i)).list();
                if (children == null || children.length != 0) {
                    // The pruning changes the shared FileStore list, so every later reader sees
                    // only the folders still empty.
                    FileStore.emptyFolderPaths.remove(i);
                }
            }
            cleaner.clean(FileStore.emptyFolderPaths);
        });
    }

    /** The cards need the storage permission (asked for here) and a finished scan (a toast asks to wait). */
    private boolean isReady() {
        if (!isHaveManageExternalStoragePermission()) {
            // The click itself is dropped; on grant the request rebuilds the toolbox and starts a
            // scan, and the user taps again when it finishes.
            requestManageExternalStoragePermissions();
            return false;
        }
        if (!FileStore.storageReady) {
            AppUtils.showToast(getString(R.string.please_wait_scan_finish));
            return false;
        }
        return true;
    }

    /** The cache and leftover cards' clean: the ticked paths of the list are deleted. */
    private void showCleanList(ArrayList<String> paths, TextView text) {
        if (!isReady()) {
            return;
        }
        CleanListDialog cleanListDialog = new CleanListDialog(getActivity());
        cleanListDialog.showSize = true;
        // Unlike the APK card, the caller's list is not pruned, and the text says complete however
        // many paths were ticked.
        cleanListDialog.listener = selected -> {
            ListRemover.Holder.INSTANCE.removePaths(selected);
            text.setText(getString(R.string.clean_complete));
        };
        cleanListDialog.showDialog(paths);
    }

    /** Runs on a worker: the size of the suspected caches (0), logs (1) or temp files (2); 3 is the big-file card. */
    private void showFileCount(TextView text, int type) {
        CharSequence sequence;
        // Type 3 skips the walk and only builds the fixed text, so the thread does no counting for
        // it.
        if (type == 3) {
            sequence = generateSizeText("文件从", "大", "到小排序");
        } else {
            long totalSize = 0L;
            for (FileSizeEntry entry : FileStore.collectFilesByKind(type)) {
                totalSize += entry.size;
            }
            // fronts is indexed by type, so this branch only works for types 0 to 2.
            String[] fronts = {"辨别清理缓存内容，很可能会释放大量空间。", "辨别清理日志文件，释放空间。", "辨别清理临时文件，释放空间。"};
            sequence = generateSizeText(fronts[type], AppUtils.formatSize(totalSize), "");
        }
        // The text is built off the UI thread and only set on it.
        getActivity().runOnUiThread(() -> text.setText(sequence));
    }

    /** The cards' screens: 0 custom clean, 1/4/5 suspected caches/logs/temp files, 2 files, 3 software, 6 duplicates, 7 big files. */
    private void openCard(int which) {
        // The software screen opens without the checks, as the main home tab's does.
        if (which != 3 && !isReady()) {
            return;
        }
        Class<?>[] screens = {ClearUserDefinedFileActivity.class, CleanAllSortedFileActivity.class, CleanFileActivity.class,
                CleanSoftwareActivity.class, CleanAllSortedFileActivity.class, CleanAllSortedFileActivity.class,
                ClearRepeatFileActivity.class, ClearBigFileActivity.class};
        Intent intent = new Intent(getContext(), screens[which]);
        if (which == 1 || which == 4 || which == 5) {
            // Maps card numbers to file kinds: 1 gives 0, 4 gives 1 and 5 gives 2, the same kinds
            // showFileCount sums; e.g. card 4 puts type 4 - 3 = 1, logs.
            intent.putExtra("type", which == 1 ? 0 : which - 3);
        }
        startActivity(intent);
    }

    /** A category card (type 20 audio .. 24 archives) in the apps chosen by sortby. */
    private void openSorted(Intent intent, int type) {
        if (!isReady()) {
            return;
        }
        // The shared intent keeps the last type put, so each click overwrites it before starting.
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /** The apps whose folders the category cards count: one choice per app label, "所有应用" first. */
    private void chooseSortBy(TextView textView, Intent intent) {
        if (FileStore.pathLabels.isEmpty()) {
            AppUtils.showToast("请等会儿再试");
            return;
        }
        // Each label maps to its folders; two folders with the same label, e.g. an app's data and
        // media folders, share one choice.
        HashMap<String, ArrayList<String>> sortByMap = new HashMap<>();
        ArrayList<String> all = new ArrayList<>();
        all.add(FileStore.storagePath);
        sortByMap.put("所有应用", all);
        for (String path : FileStore.pathLabels.keySet()) {
            // A label equal to "所有应用" would add its folders to the storage-path list created
            // above.
            sortByMap.computeIfAbsent(FileStore.pathLabels.get(path), k -> new ArrayList<>()).add(path);
        }
        // HashMap order is unspecified, so "所有应用" is moved to the front and the rest keep whatever
        // order the map gives.
        ArrayList<String> labels = new ArrayList<>(sortByMap.keySet());
        labels.remove("所有应用");
        labels.add(0, "所有应用");
        String[] items = labels.toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setTitle("选择应用")
                .setSingleChoiceItems(items, -1, (dialog, which) -> {
                    ArrayList<String> list = sortByMap.get(items[which]);
                    textView.setText(items[which]);
                    intent.putStringArrayListExtra("sortby", list);
                    // Stored statically so the next initData, which builds a new intent, keeps the
                    // same choice.
                    setSortByList(list);
                    updateSortClearFileCountUI(intent);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Runs on the executor: count and size of each category in the apps the intent's sortby names. */
    private void countSortedFiles(Intent intent) {
        int[] ids = {R.id.text_music_count, R.id.text_video_count, R.id.text_picture_count, R.id.text_document_count, R.id.text_zip_count};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Kinds 20 to 24 follow the order of ids, so the views must stay in audio, video,
            // picture, document, archive order.
            List<FileSizeEntry> files = FileStore.filterFiles(20 + i, intent.getStringArrayListExtra("sortby"));
            long size = 0;
            for (FileSizeEntry entry : files) {
                size += entry.size;
            }
            // Each text is the file count followed by the formatted total size in parentheses.
            texts[i] = files.size() + " (" + AppUtils.formatSize(size) + ")";
        }
        // All five texts are set together on the UI thread after every kind is counted.
        getActivity().runOnUiThread(() -> {
            for (int i = 0; i < ids.length; i++) {
                ((TextView) root.findViewById(ids[i])).setText(texts[i]);
            }
        });
    }

    private void initClearOtherSoftwareSpecial() {
        // Each entry pairs a package with the class name of a cache screen inside that package.
        HashMap<String, String> cacheActivities = new HashMap<>();
        cacheActivities.put("com.sina.weibo", "com.sina.weibo.CacheManageActivity");
        PackageManager packageManager = getContext().getPackageManager();
        ArrayList<ApplicationInfo> installedList = new ArrayList<>();
        for (String cachePackage : cacheActivities.keySet()) {
            try {
                // MATCH_UNINSTALLED_PACKAGES also finds packages removed with their data kept; a
                // package not found is skipped.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(cachePackage, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                installedList.add(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // With no listed package found, the whole card is hidden.
        if (installedList.size() == 0) {
            root.findViewById(R.id.layout_clear_other_software).setVisibility(View.GONE);
        } else {
            FlexboxLayout layoutFlexbox = root.findViewById(R.id.layout_flexbox_other_software);
            for (ApplicationInfo applicationInfo : installedList) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.include_software_specialty_clean, layoutFlexbox, false);
                ImageView icon = view.findViewById(R.id.image_icon);
                TextView textView = view.findViewById(R.id.text_name);

                String packageName = applicationInfo.packageName;
                CharSequence label = packageManager.getApplicationLabel(applicationInfo);
                icon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
                textView.setText(label + getString(R.string.specific_clean));

                layoutFlexbox.addView(view);
                // packageName is captured per view, so each tile opens its own app's cache screen.
                view.setOnClickListener(v -> openOtherSoftwareCache(cacheActivities, packageName, v));
            }
        }
    }

    /**
     * Without permission the tools button is hidden, when it exists, and nothing else is built;
     * onGranted calls this again to build it.
     */
    private void initToolbox() {
        if (!isHaveManageExternalStoragePermission()) {
            if (mButtonTools != null) {
                mButtonTools.setVisibility(View.GONE);
            }
            return;
        }

        // Each call builds a new bottom sheet and replaces the button's click listener, so
        // repeated calls leave one working sheet.
        BottomSheetDialog toolsDialog = new BottomSheetDialog(getContext());
        View toolsView = LayoutInflater.from(getContext()).inflate(R.layout.view_tools, null);
        toolsDialog.setContentView(toolsView);
        // Dismissing the sheet brings back the floating button hidden when the sheet opened.
        toolsDialog.setOnDismissListener(dialog -> toggleFloatingBarShowy(true));

        toolsView.findViewById(R.id.text_read_pretend_picture).setOnClickListener(v -> {
            toolsDialog.dismiss();
            startActivity(new Intent(getContext(), ReadPretendPictureActivity.class));
        });

        mButtonTools = root.findViewById(R.id.button_tools);
        mButtonTools.setVisibility(View.VISIBLE);
        mButtonTools.setOnClickListener(v -> showToolsDialog(toolsDialog, v));
    }

    /**
     * Sets the static flag, so views created later show the info too until storage is ready.
     */
    private void onScanInfoClick(View v) {
        showScanInfo();
        showScanInfo = true;

        if (mTooltip != null) {
            mTooltip.dismiss();
        }
    }

    /**
     * Outcomes: no permission gives the permission message; permission with storage not ready
     * gives the wait message; otherwise the text is left as it was.
     */
    private void setScanTextInfo(TextView text) {
        boolean scanFinish = true;
        if (!isHaveManageExternalStoragePermission()) {
            text.setText(R.string.toast_need_file_permission);
            return;
        }
        if (MainActivity.hasStoragePermission(getContext())) {
            if (!FileStore.storageReady) {
                scanFinish = false;
            }
        }
        if (!scanFinish) {
            text.setText(getString(R.string.please_wait_scan_finish));
        }
    }

    private void showScanInfo() {
        mTextScanInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Shown until it is dismissed once; the dismiss listener stores the preference that stops it.
     */
    private void showTooltip() {
        if (!Preferences.prefs.getBoolean("show_once_show_progress_scan_info", false)) {
            // dp2px results are multiplied by 1.0F to give the float values these setters take.
            Tooltip tooltip = new Tooltip.Builder(mProgressScanBar)
                    .setBackgroundColor(Color.parseColor("#EE2A3636"))
                    .setCornerRadius(AppUtils.dp2px(getContext(), 5.0F) * 1.0F)
                    .setArrowWidth(AppUtils.dp2px(getContext(), 5.0F) * 1.0F)
                    .setArrowHeight(AppUtils.dp2px(getContext(), 5.0F) * 1.0F)
                    .setTextColor(ColorStateList.valueOf(Color.WHITE))
                    .setPadding(AppUtils.dp2px(getContext(), 5.0F))
                    .setTextSize(getResources().getDimension(R.dimen.tooltip_size))
                    .setMaxWidth(AppUtils.dp2px(getContext(), 160.0F))
                    .setText(getString(R.string.info_click_check_specific_scan))
                    // Once closed, it is not shown again.
                    .setOnDismissListener(() -> Preferences.prefs.edit().putBoolean("show_once_show_progress_scan_info", true).apply())
                    .build();
            // mTooltip keeps this instance so a tap on the progress area can close it.
            if (!tooltip.isShowing()) {
                tooltip.show();
            }
            mTooltip = tooltip;
        }
    }

    /**
     * Does nothing until storage is ready; the counts appear later when the executor posts them.
     */
    private void updateSortClearFileCountUI(Intent intent) {
        if (FileStore.storageReady) {
            executorService.submit(() -> countSortedFiles(intent));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the clear-cache screen updates the card and logs bytes.
        if (requestCode == REQUEST_CODE_FOR_CLEAR_APP_CACHE && resultCode == Activity.RESULT_OK) {
            TextView text = root.findViewById(R.id.text_caches);
            text.setText(getString(R.string.clean_complete));

            long currentFreeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
            // Freed bytes are free space now minus free space at launch; e.g. 10,000,000,000
            // before and 10,300,000,000 after records 300,000,000.
            long cleanBytes = currentFreeSpace - clearAppCacheLastFreeSpace;
            // Zero or negative differences, e.g. when other files grew meanwhile, are not
            // recorded.
            if (cleanBytes > 0) {
                // The database insert runs on a new thread, off the UI thread.
                new Thread(() -> recordCleanBytes(cleanBytes)).start();
            }
        }
    }

    /**
     * Returns the scanned empty-folder paths that no longer exist on disk; the list itself is not
     * changed.
     */
    private List<String> getDeletedEmptyFolders() {
        List<String> arrayList = new ArrayList<>();
        for (String path : FileStore.emptyFolderPaths) {
            if (!new File(path).exists()) {
                arrayList.add(path);
            }
        }

        return arrayList;
    }

    /**
     * Any exception from starting the other app's screen, e.g. none found by that class name, ends
     * in a toast instead of a crash.
     */
    private void openOtherSoftwareCache(HashMap<String, String> cacheActivities, String packageName, View v) {
        try {
            String activityName = cacheActivities.get(packageName);
            Intent intent = new Intent();
            intent.setClassName(packageName, activityName);
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(getString(R.string.toast_sorry_not_open));
        }
    }

    /**
     * Reached only on Android 11 and later, where initClearAppCache sets this listener; the system
     * screen needs all-files access, so without it a dialog leads to that settings page.
     */
    private void onClearAppCacheClick(View v) {
        if (Environment.isExternalStorageManager()) {
            Intent intent = new Intent();
            intent.setAction("android.os.storage.action.CLEAR_APP_CACHE");
            startActivityForResult(intent, REQUEST_CODE_FOR_CLEAR_APP_CACHE);
            // startActivityForResult returns before the screen runs, so the free space recorded
            // here is the value before any clearing.
            clearAppCacheLastFreeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(R.string.hint).setMessage(R.string.permission_message_01)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openManageAllFilesSettings()).setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Stores one row with the current time in milliseconds and the byte count.
     */
    private static void recordCleanBytesInternal(long bytes) {
        CleanLogDao dao = AppDatabase.getInstance().cleanBytesLogDao();
        dao.insert(new CleanBytesLog(System.currentTimeMillis(), bytes));
    }

    private void openManageAllFilesSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The "package:" URI opens the all-files access page for this app only.
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        startActivity(intent);
    }

    /**
     * Moves to the dashboard through the host's navigation graph.
     */
    private void openDashboard(View v) {
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_home_to_navigation_dashboard2);
    }
    private boolean isHaveManageExternalStoragePermission() {
        return MainActivity.hasStoragePermission(getContext());
    }

    /**
     * The host must be a MainActivity, since both the cast and the callback's startScan need it.
     */
    private void requestManageExternalStoragePermissions() {
        MainActivity activity = (MainActivity) getActivity();
        PermissionActivity.PermissionCallback permissionRequestHolder = new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // After a grant the toolbox is built, since it was skipped without permission, and
                // a scan starts so the cards can fill.
                initToolbox();
                activity.startScan();
            }

            @Override
            public void onDenied() {
                AppUtils.showToast(getString(R.string.toast_need_file_permission));
            }
        };

        // The request runs only from the dialog's OK button; cancelling the dialog leaves the
        // permission unrequested.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(R.string.hint).setMessage(R.string.permission_message_01)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestReadStoragePermission(permissionRequestHolder, activity));
        builder.show();
    }

    private void showToolsDialog(BottomSheetDialog toolsDialog, View v) {
        toggleFloatingBarShowy(false);
        toolsDialog.show();
    }

    /**
     * On Android 11 and later without all-files access it asks for that access; otherwise it asks
     * for the runtime read permission.
     */
    private void requestReadStoragePermission(PermissionActivity.PermissionCallback callback, MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            ((MainActivity) getActivity()).requestManageAllPermission(callback);
        } else {
            activity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, callback);
        }
    }

    /**
     * Returns early when the button already is in the wanted state; mButtonTools must be non-null,
     * which initToolbox ensures once permission is granted.
     */
    private void toggleFloatingBarShowy(final boolean show) {
        if (show && mButtonTools.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!show && mButtonTools.getVisibility() == View.GONE) {
            return;
        }
        AnimatorSet animatorSet;
        if (show) {
            // Made visible first so the 0 to 1 scale over 200 ms can be seen.
            mButtonTools.setVisibility(View.VISIBLE);
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_X, 0, 1);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_Y, 0, 1);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorScaleX, animatorScaleY);
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new AccelerateInterpolator());

        } else {
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_X, 1, 0);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_Y, 1, 0);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorScaleX, animatorScaleY);
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            // The button stays VISIBLE during the 200 ms shrink and becomes GONE only at its end,
            // so a show call made mid-shrink returns early.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mButtonTools.setVisibility(View.GONE);
                }
            });
        }
        animatorSet.start();
    }

    /**
     * Static like the field, so the choice outlives this instance until onDestroy resets it.
     */
    public static void setSortByList(ArrayList<String> sortByList) {
        HomeFragment.sortByList = sortByList;
    }

    // Accessors used by the listeners and runnables of this screen
    public static void callInitClearApk(HomeFragment fragment) {
        fragment.initClearApk();
    }

    public static void callInitClearAppCache(HomeFragment fragment) {
        fragment.initClearAppCache();
    }

    public static void callInitClearBigFile(HomeFragment fragment) {
        fragment.initClearBigFile();
    }

    public static void callInitClearEmptyFolder(HomeFragment fragment) {
        fragment.initClearEmptyFolder();
    }

    public static void callInitClearFileOrSoftware(HomeFragment fragment) {
        fragment.initClearFileOrSoftware();
    }

    public static void callInitClearPhotograph(HomeFragment fragment) {
        fragment.initClearPhotograph();
    }

    public static void callInitClearQuestionCache(HomeFragment fragment) {
        fragment.initClearQuestionCache();
    }

    public static void callInitClearQuestionLog(HomeFragment fragment) {
        fragment.initClearQuestionLog();
    }

    public static void callInitClearQuestionTmp(HomeFragment fragment) {
        fragment.initClearQuestionTmp();
    }

    public static void callInitClearSortData(HomeFragment fragment) {
        fragment.initClearSortData();
    }

    public static void callInitClearTimeLineFile(HomeFragment fragment) {
        fragment.initClearTimeLineFile();
    }

    public static void callInitClearUninstallRemain(HomeFragment fragment) {
        fragment.initClearUninstallRemain();
    }

    public static void callInitUserDefinedClear(HomeFragment fragment) {
        fragment.initUserDefinedClear();
    }

    public static boolean callIsHaveManageExternalStoragePermission(HomeFragment fragment) {
        return fragment.isHaveManageExternalStoragePermission();
    }

    public static void callRequestManageExternalStoragePermissions(HomeFragment fragment) {
        fragment.requestManageExternalStoragePermissions();
    }

    /**
     * Does nothing when the button is already visible.
     */
    public static void callShowFloatingBar(HomeFragment fragment) {
        fragment.toggleFloatingBarShowy(true);
    }

    public static void callUpdateSortClearFileCountUI(HomeFragment fragment, Intent intent) {
        fragment.updateSortClearFileCountUI(intent);
    }

    public static void callOpenManageAllFilesSettings(HomeFragment fragment) {
        fragment.openManageAllFilesSettings();
    }

    /**
     * Static and instance-free, so the thread started in onActivityResult can call it.
     */
    public static void recordCleanBytes(long bytes) {
        recordCleanBytesInternal(bytes);
    }

    public static void callOpenOtherSoftwareCache(HomeFragment fragment, HashMap<String, String> cacheActivities, String packageName, View v) {
        fragment.openOtherSoftwareCache(cacheActivities, packageName, v);
    }

    public static void callOpenDashboard(HomeFragment fragment, View v) {
        fragment.openDashboard(v);
    }

    public static void callShowToolsDialog(HomeFragment fragment, BottomSheetDialog toolsDialog, View v) {
        fragment.showToolsDialog(toolsDialog, v);
    }

    public static void callOnClearAppCacheClick(HomeFragment fragment, View v) {
        fragment.onClearAppCacheClick(v);
    }

    public static void callRequestReadStoragePermission(HomeFragment fragment, PermissionActivity.PermissionCallback callback, MainActivity activity) {
        fragment.requestReadStoragePermission(callback, activity);
    }

    public static void callOnScanInfoClick(HomeFragment fragment, View v) {
        fragment.onScanInfoClick(v);
    }

    /**
     * Null before the first onCreateView of this instance.
     */
    public static ExecutorService getExecutorService(HomeFragment fragment) {
        return fragment.executorService;
    }

    /**
     * Null until initToolbox has run with permission.
     */
    public static View getButtonTools(HomeFragment fragment) {
        return fragment.mButtonTools;
    }

    public static View getProgressScanBar(HomeFragment fragment) {
        return fragment.mProgressScanBar;
    }

    public static TextView getTextEmptyFolders(HomeFragment fragment) {
        return fragment.mTextEmptyFolders;
    }

    public static TextView getTextProgress(HomeFragment fragment) {
        return fragment.mTextProgress;
    }

    public static TextView getTextScanInfo(HomeFragment fragment) {
        return fragment.mTextScanInfo;
    }

    public static Tooltip getTooltip(HomeFragment fragment) {
        return fragment.mTooltip;
    }

    public static int getNum(HomeFragment fragment) {
        return fragment.num;
    }

    public static View getRoot(HomeFragment fragment) {
        return fragment.root;
    }

    /**
     * The last cache total summed below Android 11; on later versions initClearAppCache never sets
     * it.
     */
    public static long getSize(HomeFragment fragment) {
        return fragment.size;
    }

    public static void setNum(HomeFragment fragment, int num) {
        fragment.num = num;
    }

    /**
     * Below Android 11 the next initClearAppCache zeroes this again before summing.
     */
    public static void setSize(HomeFragment fragment, long size) {
        fragment.size = size;
    }

    /**
     * Reports only folders from the last scan that are gone from disk.
     */
    public static List<String> callGetDeletedEmptyFolders(HomeFragment fragment) {
        return fragment.getDeletedEmptyFolders();
    }

    public static void callInitCleanRepeatFile(HomeFragment fragment) {
        fragment.initCleanRepeatFile();
    }
}
