/*
 * Builds the storage cleaner's home screen: a set of cards, each showing a summary taken from the
 * static FileStore scan results and wiring a click that opens a dialog or another activity.
 * onResume and ScanFinishReceiver both rerun the same update methods, so each method re-reads
 * FileStore and rebinds its listeners on every call. Totals that walk Android/data or sum index
 * entries run on one single-thread executor and post their text back with runOnUiThread. Most
 * click handlers first call ensureScanned, which offers a scan dialog while FileStore.storageReady
 * is false. buildHighlightedText formats the size or count inside a card sentence.
 */
package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;
import com.zenrefen.xbcleaner.ui.timeclear.ClearUserDefinedFileActivity;

import app.util.AppUtils;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.main.storage.ListRemover;
import app.main.storage.Preferences;
import j.f.a.clean.EmptyFolderCleaner;
import app.cleaner.files.CategoryCountTask;
import app.cleaner.files.ConfirmDialogListener;
import app.cleaner.files.FileSizeEntry;
import app.cleaner.files.HomeViewModel;
import app.cleaner.files.LaunchComponentClickListener;
import app.cleaner.files.MainActivityClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds no scan data of its own. Every figure comes from FileStore's static fields, and the card
 * views are looked up again through rootView on each refresh.
 */
public class HomeFragment extends Fragment {
    /**
     * Single-threaded, so background sums run one at a time in the order they were submitted. It
     * is created in onCreateView and shut down in onDestroyView, so submits are only valid between
     * those two calls.
     */
    public ExecutorService executor;

    /**
     * The inflated fragment_home layout. Every update method finds its views through it, so none
     * of them may run before onCreateView has assigned it.
     */
    public View rootView;

    /**
     * Shared by the card's own count task and the recount started by the cache button. Each task
     * resets it to 0 before summing, and it is read later on the UI thread when the text is
     * posted.
     */
    public long cacheSize;

    /**
     * Reassigned on each updateEmptyFoldersCard call, so the cleaner's onFinished callback writes
     * to the view of the current layout.
     */
    public TextView emptyFoldersText;

    /**
     * Static, so the chosen app filter outlives this fragment instance and seeds the shared intent
     * in setupFileTypeCards. onDestroyView() sets it back to null, after which the storage root
     * becomes the default again.
     */
    public static ArrayList<String> sortByList;

    /**
     * Inflates the layout, creates the executor the update methods rely on, and adds one shortcut
     * tile for each app in the fixed map that is installed. The cards themselves are filled later,
     * in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取（或创建）本页的 ViewModel
        HomeViewModel homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        rootView=inflater.inflate(R.layout.fragment_home,container,false);

        //后台线程依次计算清理缓存大小
        executor=Executors.newSingleThreadExecutor();

        // 设置各个组件
        final HashMap<String, String> clearOtherAppsMap = new HashMap<>();
        // Maps an app's package name to an activity class name inside that app. The key set
        // decides which packages are probed, and the whole map is handed to
        // LaunchComponentClickListener.
        clearOtherAppsMap.put("com.sina.weibo", "com.sina.weibo.CacheManageActivity");

        PackageManager packageManager = getContext().getPackageManager();
        ArrayList<ApplicationInfo> clearOtherApps = new ArrayList<>();
        for (String packageName : clearOtherAppsMap.keySet()) {
            try {
                // Throws NameNotFoundException when the package is not found. The catch below
                // skips that app, so only installed packages get a tile. GET_UNINSTALLED_PACKAGES
                // also matches packages that are removed but whose data was kept.
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                clearOtherApps.add(info);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // When no listed app is installed, the whole section is hidden rather than left empty.
        if (clearOtherApps.size() == 0) {
            rootView.findViewById(R.id.layout_clear_other_software).setVisibility(View.GONE);
        } else {
            FlexboxLayout clearOtherAppsLayout = rootView.findViewById(R.id.layout_flexbox_other_software);
            for (ApplicationInfo applicationInfo : clearOtherApps) {
                // Inflated with the flexbox as parent but not attached, so the flexbox supplies
                // the layout params. The tile is added explicitly a few lines below.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.include_software_specialty_clean, clearOtherAppsLayout, false);
                ImageView imageIcon = view.findViewById(R.id.image_icon);
                TextView textName = view.findViewById(R.id.text_name);

                String packageName = applicationInfo.packageName;
                String applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
                Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                imageIcon.setImageDrawable(applicationIcon);
                textName.setText(applicationName + "专清");

                clearOtherAppsLayout.addView(view);
                // The listener gets the full map and this tile's package name, so it can look up
                // the activity to launch for that package.
                view.setOnClickListener(new LaunchComponentClickListener(this, clearOtherAppsMap, packageName));
            }
        }

        // storageReady stays false until a scan has completed. The cards still render, but they
        // show a scan-needed text instead of sizes.
        if (!FileStore.storageReady) {
            // 显示提示先扫描的 Snackbar. rootView has no parent yet, so its root must be a
            // CoordinatorLayout or FrameLayout, or Snackbar.make throws.
            Snackbar.make(rootView, "此页很多功能需要先扫描才可用", Snackbar.LENGTH_LONG)
                    .setAction("扫描", new MainActivityClickListener(this))
                    .show();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // shutdown() rejects new tasks but lets tasks already queued finish. Any update method
        // that submits work after this point would have it rejected.
        executor.shutdown();
        // Clearing the static filter makes the next setupFileTypeCards call seed it with the
        // storage root again.
        sortByList = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Reruns every card refresh, because FileStore may have changed while another activity was
        // in front. Methods that submit background work queue their tasks in this call order on
        // the single executor.
        updateEmptyFoldersCard();
        updateCacheCard();
        updateApkSection();
        updateUninstallRemain();
        updateUserDefinedCard();
        updateCacheQuestionCard();
        updateRepeatCard();
        updateFileAndSoftwareSizes();
        updateLogQuestionCard();
        updateTmpQuestionCard();
        setupFileTypeCards();
        updateBigFileCard();
        updateTimeLineCard();
        updatePhotoQuestionCard();

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is registered for "scan_finish". onStop unregisters this same instance,
        // so the two calls must stay paired.
        scanFinishReceiver = new ScanFinishReceiver();
        // Registered in onStart and removed in onStop, so broadcasts sent while the fragment is
        // stopped are missed. The full refresh in onResume makes up for them.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(scanFinishReceiver, new IntentFilter("scan_finish"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver that onStart created. Each onStart builds a fresh instance, so
        // a stale one is never left registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(scanFinishReceiver);
    }
    
    /**
     * LocalBroadcastManager delivers on the main thread, so these view updates run on the UI
     * thread like the onResume refresh.
     */
    public class ScanFinishReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same refresh set as onResume in a slightly different order. Only the order of the
            // queued background tasks differs.
            updateEmptyFoldersCard();
            updateCacheCard();
            updateApkSection();
            updateUninstallRemain();
            updateCacheQuestionCard();
            updateUserDefinedCard();
            updateBigFileCard();
            updateRepeatCard();
            updateFileAndSoftwareSizes();
            updateLogQuestionCard();
            updateTmpQuestionCard();
            setupFileTypeCards();
            updateTimeLineCard();
            updatePhotoQuestionCard();
        }
    }
    /**
     * Set in onStart and read in onStop. It is null before the first onStart.
     */
    public ScanFinishReceiver scanFinishReceiver;

    /**
     * The cache card is hidden when there is no Android/data. Otherwise a background task sums the
     * indexed size of every Android/data/<package>/cache directory. For example, two caches of 10
     * MB and 5 MB give cacheSize = 15 MB, which is shown through buildHighlightedText.
     */
    public final void updateCacheCard() {
        FrameLayout cacheCardLayout = rootView.findViewById(R.id.layout_clear_cache);
        // hasAndroidData is a FileStore flag. When it is false, the card is hidden and no listener
        // is bound.
        if (!FileStore.hasAndroidData) {
            cacheCardLayout.setVisibility(View.GONE);
            return;
        }

        TextView cachesText = rootView.findViewById(R.id.text_caches);
        // A new list on each call. It is captured by both the count task and the click task below,
        // so the dialog shows paths from this refresh's layout, not an earlier one.
        ArrayList<String> cachePaths = new ArrayList<>();        //所有缓存
        if (FileStore.storageReady) {
            cachesText.setText("计算中...");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Reset before summing, so a repeat refresh does not add onto the previous
                    // total.
                    cacheSize = 0;
                    File dataDir = new File(FileStore.storagePath + File.separator + "Android" + File.separator + "data" + File.separator);
                    if (dataDir.exists()) {
                        File[]files=dataDir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                // Looks for a cache subfolder directly inside each package folder
                                // under Android/data. Package folders without one are skipped.
                                File cacheDir = new File(file.getAbsolutePath()
                                        + File.separator + "cache" + File.separator);
                                if (cacheDir.exists()) {
                                    String path = cacheDir.getAbsolutePath();
                                    // Only folders present in fileIndex add to the size. Unindexed
                                    // cache folders are still listed, so the dialog can show more
                                    // entries than the size counts.
                                    if (FileStore.fileIndex.containsKey(path)) {
                                        cacheSize += FileStore.fileIndex.get(path).length;
                                    }
                                    cachePaths.add(path);
                                }
                            }

                            // Posted only when listFiles returned an array. If it returned null,
                            // the card keeps its in-progress text.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cachesText.setText(buildHighlightedText("可以清理总计",
                                            AppUtils.formatSize(cacheSize), "的缓存"));
                                }
                            });
                        }
                    }
                }
            });
        } else {
            cachesText.setText("需要先扫描");
        }

        rootView.findViewById(R.id.text_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before any work, so an unscanned tap only shows the scan dialog.
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                // Recomputes the list and size on click instead of reusing the card's result, so
                // folders created or removed since the last refresh are reflected.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        //一定要清空，不然上面更新缓存卡片时加入的路径还在
                        cachePaths.clear();
                        cacheSize = 0;

                        File dataDir = new File(FileStore.storagePath + File.separator + "Android" + File.separator + "data" + File.separator);
                        if (dataDir.exists()) {
                            File[] files = dataDir.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    File cacheDir = new File(file.getAbsolutePath()
                                            + File.separator + "cache" + File.separator);
                                    if (cacheDir.exists()) {
                                        String path = cacheDir.getAbsolutePath();
                                        if (FileStore.fileIndex.containsKey(path)) {
                                            cacheSize += FileStore.fileIndex.get(path).length;
                                        }
                                        cachePaths.add(path);
                                    }
                                }
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cachesText.setText(buildHighlightedText("可以清理总计",
                                            AppUtils.formatSize(cacheSize), "的缓存"));
                                    // Built on the UI thread inside the posted runnable. showSize
                                    // asks the dialog to display sizes next to the paths.
                                    CleanListDialog cleanListDialog = new CleanListDialog(getActivity());
                                    cleanListDialog.showSize = true;
                                    cleanListDialog.listener = new CleanListDialog.CleanListCallback() {
                                        @Override
                                        public void onConfirm(List<String> selectedPathList) {
                                            // Only the card text changes here. The cache total is
                                            // recomputed on the next refresh.
                                            cachesText.setText("清理完毕!");
                                        }
                                    };
                                    cleanListDialog.showDialog(cachePaths);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Files = the byte total saved by the last scan under last_file_all_length. Software = total
     * space minus files minus free space. Example: 128e9 total, 40e9 files and 30e9 free give
     * 58e9, shown as 58.0GB.
     */
    public final void updateFileAndSoftwareSizes() {
        TextView fileSizeText = rootView.findViewById(R.id.text_file_size);
        TextView softwareSizeText = rootView.findViewById(R.id.text_software_size);

        // Defaults to -1 when no scan has stored a value, so software then comes out as total
        // minus free plus one byte.
        long fileSize = Preferences.prefs.getLong("last_file_all_length", -1);
        long freeSize = FileStore.storageRoot.getFreeSpace();
        long softwareSize = FileStore.storageRoot.getTotalSpace() - fileSize - freeSize;

        // The pattern always prints at least one integer digit and exactly one decimal, for
        // example 58.0.
        DecimalFormat decimalFormat = new DecimalFormat("###0.0");
        //文件
        float result = (fileSize * 1.0f / 1000 / 1000 / 1000);
        String fileSizeString = decimalFormat.format(result);
        fileSizeString += "GB";
        SpannableString fileSpan = new SpannableString(fileSizeString);
        //软件
        result = (softwareSize * 1.0f / 1000 / 1000 / 1000);
        String softwareSizeString = decimalFormat.format(result);
        softwareSizeString += "GB";
        SpannableString softwareSpan = new SpannableString(softwareSizeString);

        // The same color span object is set on both strings. Each string only gets the colored
        // span when a scan is ready.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.file_size));
        fileSpan.setSpan(colorSpan, 0, fileSpan.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        softwareSpan.setSpan(colorSpan, 0, softwareSpan.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Before a scan the numbers are shown as plain text, without the highlight color.
        if (FileStore.storageReady) {
            fileSizeText.setText(fileSpan);
            softwareSizeText.setText(softwareSpan);
        } else {
            fileSizeText.setText(fileSpan.toString());
            softwareSizeText.setText(softwareSpan.toString());
        }

        rootView.findViewById(R.id.layout_clear_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                Intent intent = new Intent(getContext(), CleanFileActivity.class);
                startActivity(intent);
            }
        });

        // The software card opens without the scan check, unlike the file card above.
        rootView.findViewById(R.id.layout_clear_software).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CleanSoftwareActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void updateApkSection() {
        TextView apksText = rootView.findViewById(R.id.text_apks);
        CharSequence sequence;

        if (FileStore.storageReady) {
            // Reads the live FileStore.apkPaths list, so apks removed by an earlier dialog are
            // already gone from the count.
            if (FileStore.apkPaths.size() == 0) {
                sequence = buildHighlightedText("", "无", "安装包");
            } else {
                long totalSize = 0L;
                // Every entry in apkPaths is expected to have a fileIndex record, because get
                // is not guarded here.
                for (String path : FileStore.apkPaths) {
                    totalSize += FileStore.fileIndex.get(path).length;
                }

                // Example: three apks of 2, 3 and 5 MB show the count 3 and a highlighted 10 MB
                // total formatted by AppUtils.formatSize.
                sequence = buildHighlightedText("清理" + FileStore.apkPaths.size() + "个安装包，总计可释放",
                        AppUtils.formatSize(totalSize), "的空间");
            }
        } else {
            sequence = "需要先扫描";
        }

        apksText.setText(sequence);

        rootView.findViewById(R.id.text_clear_apks_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                // A new dialog is built on each tap, so a confirm callback from an earlier tap is
                // not reused.
                CleanListDialog cleanListDialog = new CleanListDialog(getActivity());
                cleanListDialog.showSize = true;
                cleanListDialog.listener = new CleanListDialog.CleanListCallback() {
                    @Override
                    public void onConfirm(List<String> selectedPathList) {
                        // Selected entries leave apkPaths before the removal call, so the
                        // count shown afterwards is what remains.
                        for (String path : selectedPathList) {
                            FileStore.apkPaths.remove(path);
                        }
                        // The selection is handed to ListRemover's singleton after apkPaths has
                        // been trimmed.
                        ListRemover.Holder.INSTANCE.removePaths(selectedPathList);

                        if (FileStore.apkPaths.size() == 0) {
                            apksText.setText("清理完毕!");
                        } else {
                            // The count that remains after removal is highlighted as the number.
                            apksText.setText(buildHighlightedText("清理", String.valueOf(FileStore.apkPaths.size()), "个安装包"));
                        }
                    }
                };
                // The dialog gets the live apkPaths list, not a copy made here.
                cleanListDialog.showDialog(FileStore.apkPaths);
            }
        });
    }

    public final void updateUninstallRemain() {
        View uninstallRemainLayout = rootView.findViewById(R.id.layout_unintall_remain);
        // pathLabels maps paths to app labels. When it is empty, every folder would count as
        // leftover, so the card is hidden until labels exist.
        if (!FileStore.hasAndroidData || FileStore.pathLabels.size() <= 0) {
            uninstallRemainLayout.setVisibility(View.GONE);
            return;
        } else {
            uninstallRemainLayout.setVisibility(View.VISIBLE);
        }

        // Rebuilt on each refresh and captured by the click below. The dialog lists what this
        // refresh found, not a fresh listing.
        final ArrayList<String> remainList = new ArrayList<>();
        TextView uninstallRemainText = rootView.findViewById(R.id.text_uninstall_remain);
        CharSequence sequence;
        if (FileStore.storageReady) {
            File dataFileDir = new File(FileStore.androidDataPath);
            File obbFileDir = new File(FileStore.obbPath);

            // listFiles returns null when the folder is missing or unreadable. Both results are
            // null-checked before use.
            File[] dataFiles = dataFileDir.listFiles();
            File[] obbFiles = obbFileDir.listFiles();

            if (dataFiles != null && dataFiles.length != 0) {
                for (File file : dataFiles) {
                    final String path = file.getAbsolutePath();
                    // A data or obb folder whose absolute path is not a key of pathLabels has no
                    // known owner, so it counts as a leftover candidate.
                    if (!FileStore.pathLabels.containsKey(path)) {
                        remainList.add(path);
                    }
                }
            }

            if (obbFiles != null && obbFiles.length != 0) {
                for (File file : obbFiles) {
                    final String path = file.getAbsolutePath();
                    if (!FileStore.pathLabels.containsKey(path)) {
                        remainList.add(path);
                    }
                }
            }

            // Walks backwards so that remove(i) does not shift entries still to be checked.
            for (int i = remainList.size() - 1; i >= 0; i--) {
                String path = remainList.get(i);
                // contains() is case-sensitive and tests the whole absolute path. A folder is
                // dropped when any part of its path holds one of these four lowercase substrings.
                if (path.contains("android") || path.contains("huawei") || path.contains("google")
                        || path.contains("xiaomi")) {
                    remainList.remove(i);
                }
            }

            if (remainList.size() == 0) {
                sequence = buildHighlightedText("", "无", "卸载残留");
            } else {
                long totalSize = 0L;
                for (String path : remainList) {
                    // Unindexed leftovers still count toward the number but add nothing to the
                    // size.
                    if (FileStore.fileIndex.containsKey(path)) {
                        totalSize += FileStore.fileIndex.get(path).length;
                    }
                }
                sequence = buildHighlightedText("清理" + remainList.size() + "处卸载残留，总计可释放",
                        AppUtils.formatSize(totalSize), "的空间");
            }
        } else {
            sequence = "需要先扫描";
        }

        uninstallRemainText.setText(sequence);

        rootView.findViewById(R.id.text_clear_uninstall_remain_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                CleanListDialog cleanListDialog = new CleanListDialog(getActivity());
                cleanListDialog.showSize = true;
                cleanListDialog.listener = new CleanListDialog.CleanListCallback() {
                    @Override
                    public void onConfirm(List<String> selectedPathList) {
                        ListRemover.Holder.INSTANCE.removePaths(selectedPathList);
                        uninstallRemainText.setText("清理完毕!");
                    }
                };
                // The list built at the last refresh is shown as it was. Confirming removes the
                // selection and replaces the card text.
                cleanListDialog.showDialog(remainList);
            }
        });
    }

    public final void updateUserDefinedCard() {
        View userDefinedCardLayout = rootView.findViewById(R.id.layout_user_defined_clear);
        // The card only appears when the user-defined clear preference is on. When it is off, the
        // listener is not bound either.
        if (!Preferences.isUserDefinedClearEnabled()) {
            userDefinedCardLayout.setVisibility(View.GONE);
            return;
        }

        userDefinedCardLayout.setVisibility(View.VISIBLE);

        TextView userDefinedCardTextView = rootView.findViewById(R.id.text_user_defined_clear);
        CharSequence sequence;

        if (FileStore.storageReady) {
            if (FileStore.userDefinedPaths.isEmpty()) {
                sequence = buildHighlightedText("您可以在文件整理页面将文件加入", "自清", "中");
                userDefinedCardTextView.setText(sequence);
            } else {
                // Placeholder text with the count until the background sum posts the size.
                userDefinedCardTextView.setText("您已加入" + FileStore.userDefinedPaths.size() +"文件，合计可释放空间未知");

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        long totalSize = 0L;
                        // Iterates FileStore.userDefinedPaths on the worker thread. Paths missing
                        // from fileIndex add nothing.
                        for (String path : FileStore.userDefinedPaths) {
                            if (FileStore.fileIndex.containsKey(path)) {
                                totalSize += FileStore.fileIndex.get(path).length;
                            }
                        }

                        final long finalTotalSize = totalSize;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The count is read again at post time, so it reflects the list as
                                // it is when the text is set.
                                SpannableString userDefinedRemain = buildHighlightedText("您已加入" + FileStore.userDefinedPaths.size() +"文件，清理合计可释放",
                                        AppUtils.formatSize(finalTotalSize), "的空间");
                                userDefinedCardTextView.setText(userDefinedRemain);
                            }
                        });
                    }
                });
            }
        } else {
            sequence = "需要先扫描";
            userDefinedCardTextView.setText(sequence);
        }

        userDefinedCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                Intent intent = new Intent(getContext(), ClearUserDefinedFileActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void updateCacheQuestionCard() {
        TextView textView = rootView.findViewById(R.id.text_question_cache);

        if (FileStore.storageReady) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Kind 0 matches the type extra 0 that the click below passes, so the card's
                    // total and the opened list refer to the same kind.
                    List<FileSizeEntry> fileSizeEntries = FileStore.collectFilesByKind(0);
                    long totalSize = 0L;
                    for (FileSizeEntry fileSizeEntry : fileSizeEntries) {
                        totalSize += fileSizeEntry.size;
                    }

                    final long finalTotalSize = totalSize;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The suffix is empty, so the highlighted size ends the sentence.
                            textView.setText(buildHighlightedText("辨别清理缓存内容，很可能会释放大量空间。",
                                    AppUtils.formatSize(finalTotalSize), ""));
                        }
                    });
                }
            });
        } else {
            textView.setText("需要先扫描");
        }

        rootView.findViewById(R.id.layout_clear_cache_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                Intent intent = new Intent(getContext(), CleanAllSortedFileActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    public final void updateLogQuestionCard() {
        TextView textView = rootView.findViewById(R.id.text_question_log);

        if (FileStore.storageReady) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Kind 1 pairs with type extra 1 in this card's click, in the same way as the
                    // cache card.
                    List<FileSizeEntry> fileSizeEntries = FileStore.collectFilesByKind(1);
                    long totalSize = 0L;
                    for (FileSizeEntry fileSizeEntry : fileSizeEntries) {
                        totalSize += fileSizeEntry.size;
                    }

                    final long finalTotalSize = totalSize;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(buildHighlightedText("辨别清理日志文件，释放空间。",
                                    AppUtils.formatSize(finalTotalSize), ""));
                        }
                    });
                }
            });
        } else {
            textView.setText("需要先扫描");
        }

        rootView.findViewById(R.id.layout_clear_log_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                Intent intent = new Intent(getContext(), CleanAllSortedFileActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    public final void updateTmpQuestionCard() {
        TextView textView = rootView.findViewById(R.id.text_question_tmp);

        if (FileStore.storageReady) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Kind 2 pairs with type extra 2 in this card's click.
                    List<FileSizeEntry> fileSizeEntries = FileStore.collectFilesByKind(2);
                    long totalSize = 0L;
                    for (FileSizeEntry fileSizeEntry : fileSizeEntries) {
                        totalSize += fileSizeEntry.size;
                    }

                    final long finalTotalSize = totalSize;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(buildHighlightedText("辨别清理临时文件，释放空间。",
                                    AppUtils.formatSize(finalTotalSize), ""));
                        }
                    });
                }
            });
        } else {
            textView.setText("需要先扫描");
        }

        rootView.findViewById(R.id.layout_clear_tmp_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                Intent intent = new Intent(getContext(), CleanAllSortedFileActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    public final void updateRepeatCard() {
        TextView repeatText = rootView.findViewById(R.id.text_clear_repeat);
        CharSequence sequence;
        if (FileStore.storageReady) {
            // Static text. No duplicate count is computed here; the figures are left to
            // ClearRepeatFileActivity.
            sequence = buildHighlightedText("清理","疑似重复", "的文件，释放空间");
        } else {
            sequence = "需要先扫描";
        }

        repeatText.setText(sequence);

        rootView.findViewById(R.id.layout_clear_repeat_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                Intent intent = new Intent(getContext(), ClearRepeatFileActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void updateBigFileCard() {
        TextView textView = rootView.findViewById(R.id.text_clear_big_file);
        CharSequence sequence;
        if (FileStore.storageReady) {
            // The highlighted middle word is fixed text, not a number.
            sequence = buildHighlightedText("文件从","大","到小排序");
        } else {
            sequence = "需要先扫描";
        }
        textView.setText(sequence);

        rootView.findViewById(R.id.layout_clear_big_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }
                Intent intent = new Intent(getContext(), ClearBigFileActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void updateEmptyFoldersCard() {
        // Stored in the field before any branch, so the clean callback always updates this
        // refresh's view.
        emptyFoldersText = rootView.findViewById(R.id.text_empty_folders);
        if (!FileStore.storageReady) {
            emptyFoldersText.setText("此功能需要先扫描");
        } else {
            // The number is the count of recorded paths from the scan. Some of them may no longer
            // be empty, which is why the text says at least.
            int number = FileStore.emptyFolderPaths.size();
            if (number == 0) {
                emptyFoldersText.setText("无空文件夹");
            } else {
                emptyFoldersText.setText(buildHighlightedText("一键清理所有空文件夹，目前检测到至少", String.valueOf(number), "个空文件夹"));
            }
        }

        // This button runs without the scan check. Before a scan, emptyFolderPaths is simply passed to
        // the cleaner as it stands.
        rootView.findViewById(R.id.text_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                EmptyFolderCleaner cleaner = new EmptyFolderCleaner(activity);
                cleaner.callback = new EmptyFolderCleaner.EmptyFolderCleanCallback() {
                    @Override
                    public void onFinished() {
                        emptyFoldersText.setText("清理完毕！");
                    }
                };

                //清理前更新一下哪些文件夹要删
                for (int i = FileStore.emptyFolderPaths.size() - 1; i >= 0; i--) {
                    String path = FileStore.emptyFolderPaths.get(i);
                    File file = new File(path);
                    //文件夹已不存在或有子项了，则删除此记录
                    if ((!file.exists()) || (file.list() != null && file.list().length != 0)) {
                        FileStore.emptyFolderPaths.remove(i);
                    }
                }

                // The cleaner receives the live FileStore list after pruning, not a copy.
                cleaner.clean(FileStore.emptyFolderPaths);
            }
        });
    }

    public final void updatePhotoQuestionCard() {
        TextView textView = rootView.findViewById(R.id.text_question_photograph);
        CharSequence sequence;

        if (FileStore.storageReady) {
            // Static text. Any duplicate search is left to ClearPhotographActivity.
            sequence = buildHighlightedText("拍的","照片可能有重复哟", "，可以清理看看，"
                                        + "但照片很宝贵的，能不删就不删吧，所以把它放最末尾");
        } else {
            sequence = "需要先扫描";
        }

        textView.setText(sequence);

        rootView.findViewById(R.id.layout_clear_photograph_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                Intent intent = new Intent(getContext(), ClearPhotographActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void updateTimeLineCard() {
        TextView timeLineText = rootView.findViewById(R.id.text_time_line);
        CharSequence sequence;

        if (FileStore.storageReady) {
            // Static text. The activity opened below handles the time ordering.
            sequence = buildHighlightedText("文件数据按其时间排序，此功能清理效率低放最底下，但使用时可能会", "回忆满满", "哟，"
                                + "所以当时间线浏览来用也不错的哈");
        } else {
            sequence = "需要先扫描";
        }
        timeLineText.setText(sequence);

        rootView.findViewById(R.id.layout_time_line_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), TimeLineCleanActivity.class);
                startActivity(intent);
            }
        });
    }

    //设置文件分类数量以及排序
    public final void setupFileTypeCards() {
        // One intent is shared by the sort dialog and all five type cards. Each card overwrites
        // the type extra before starting it, and the dialog replaces the sortby extra.
        final Intent intent = new Intent(getContext(), CleanAllSortedFileActivity.class);
        // The static filter survives this call. Only the first call after onDestroyView seeds it
        // with the storage root.
        if (sortByList == null) {
            sortByList = new ArrayList<>();
            sortByList.add(FileStore.storagePath);
        }
        intent.putStringArrayListExtra("sortby", sortByList);

        final TextView sortByText = rootView.findViewById(R.id.text_sort_by);
        sortByText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> pathLabels = FileStore.pathLabels;
                // Labels are produced by the scan. Before they exist, the dialog would have
                // nothing to offer, so it only shows a toast.
                if (pathLabels.size() == 0) {
                    AppUtils.showToast("请等会儿再试");
                    return;
                }

                // 按标签合并路径
                HashMap<String, ArrayList<String>> sortByMap = new HashMap<>();
                ArrayList<String> list = new ArrayList<>();
                list.add(FileStore.storagePath);
                sortByMap.put("所有应用", list);
                for (String path : pathLabels.keySet()) {
                    String label = FileStore.pathLabels.get(path);
                    if (sortByMap.containsKey(label)) {
                        sortByMap.get(label).add(path);
                    } else {
                        ArrayList<String> newList = new ArrayList<>();
                        newList.add(path);
                        sortByMap.put(label, newList);
                    }
                }

                // HashMap key order is unspecified. Only the all-apps entry is forced to the
                // front, and the other labels appear in hash order.
                ArrayList<String> sortByArrayList = new ArrayList<>(sortByMap.keySet());
                sortByArrayList.remove("所有应用");
                sortByArrayList.add(0, "所有应用");
                final String[] sortByArray = sortByArrayList.toArray(new String[sortByArrayList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("选择应用");
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //选择后无需确定即生效
                        String type = sortByArray[which];
                        // Looks up the paths for the chosen label. The list from the map becomes
                        // both the intent extra and the static filter.
                        ArrayList<String> list = sortByMap.get(type);
                        sortByText.setText(type);
                        // Mutates the shared intent, so any type card tapped later opens with this
                        // filter.
                        intent.putStringArrayListExtra("sortby", list);
                        //存起来
                        sortByList = list;

                        //排序条件变了，更新数量
                        if (FileStore.storageReady) {
                            // Recounts categories with the new filter. Before a scan no count is
                            // queued.
                            executor.submit(new CategoryCountTask(HomeFragment.this, intent));
                        }

                        dialog.dismiss();
                    }
                };
                // -1 preselects nothing. A tap runs clickListener right away, which applies the
                // choice and dismisses the dialog.
                builder.setSingleChoiceItems(sortByArray, -1, clickListener);

                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });

        rootView.findViewById(R.id.layout_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                // Type codes 20 to 24 pick the audio, video, picture, document and zip cards. The
                // shared intent keeps whatever sortby list was last set.
                intent.putExtra("type", 20);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.layout_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                intent.putExtra("type", 21);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.layout_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                intent.putExtra("type", 22);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.layout_document).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                intent.putExtra("type", 23);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.layout_zip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureScanned(HomeFragment.this)) {
                    return;
                }

                intent.putExtra("type", 24);
                startActivity(intent);
            }
        });

        // Count labels are hidden until a scan has produced counts. CategoryCountTask, queued
        // below, fills them in.
        rootView.findViewById(R.id.text_music_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.text_video_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.text_picture_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.text_document_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.text_zip_count).setVisibility(FileStore.storageReady ? View.VISIBLE : View.GONE);

        if (FileStore.storageReady) {
            // Given this fragment and the shared intent, so the counts use the current sortby
            // filter.
            executor.submit(new CategoryCountTask(HomeFragment.this, intent));
        }
    }


    /**
     * Concatenates the three parts and styles only the number's range. Example: prefix 清理 (2
     * chars) and number 3 give start 2 and end 3. The number gets a 16dp size (true means dip
     * units) and the file_size color.
     */
    public SpannableString buildHighlightedText(String prefix, String number, String suffix) {
        String fullText = prefix + number + suffix;
        int start = prefix.length();
        int end = start + number.length();

        SpannableString spannableString = new SpannableString(fullText);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    // 未扫描时弹窗询问是否现在扫描
    public static boolean ensureScanned(HomeFragment fragment) {
        boolean ready = FileStore.storageReady;
        if (!ready) {
            AlertDialog.Builder builder=new AlertDialog.Builder(fragment.getContext());
            builder.setTitle("扫描");
            builder.setMessage("需要先扫描空间，是否现在扫描");
            builder.setPositiveButton(android.R.string.ok, new ConfirmDialogListener(fragment));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
        return ready;
    }

}
