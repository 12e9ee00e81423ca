package com.zenrefen.xbcleaner.ui.activities.filecleanfragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.flexbox.FlexboxLayout;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.db.CleanBytesLog;
import com.zenrefen.xbcleaner.ui.activities.classifyfilelist.CleanAllSortedFileActivity;

import action.ToolsItemClickListener;

import callback.ActivityLifecycleListener;

import core.FileInfo;
import core.ManageAllPermissionCallback;
import core.OtherSoftwareClickListener;
import core.PathConstants;
import core.PathWhitelist;
import core.ScanCompletedListener;
import core.SortHostActivity;

import dao.CleanBytesLogDao;

import dialog.PasswordToggleListener;
import dialog.RegisterClickListener;
import dialog.SortClickListener;

import helper.FormatUtil;
import helper.NavigationHelper;

import home.CleanBytesRunnable;
import home.ClearCacheClickListener;
import home.ClearClickListener;
import home.FileCountRunnable;
import home.HomeScanListener;
import home.HomeViewModel;
import home.OptionClickListener;
import home.PermissionDialogListener;
import home.ScanFinishReceiver;
import home.SortItemClickListener;

import j6.f_2;
import j6.g_2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listener.ToolsDismissListener;

import metrics.DensityHelper;

import permission.PermissionRequestHolder;

import sheet.ToolsDialog;

import toolbox.ToolsView;

import util.AccountUtil;
import util.ToastUtil;

@Keep
public class HomeFragment extends Fragment {
    private HomeViewModel homeViewModel;

    private static final int REQUEST_CODE_FOR_CLEAR_APP_CACHE = 0;

    private View root;
    private View mLayoutProgress;
    private TextView mTextProgress;
    private View mProgressScanBar;
    private g_2 mTooltip;

    private View mButtonTools;

    private long clearAppCacheLastFreeSpace;
    private ScanCompletedListener onScanCompletedListener;
    private ExecutorService executorService;
    private TextView mTextScanInfo;

    private ScanFinishReceiver mLoadDataBroadcastReceiver;

    /**
     * Running total of app cache bytes; initClearAppCache resets it to 0 on each call below
     * Android 11.
     */
    private long size;
    private int num = 0;
    /**
     * Static, so the chosen sort roots are shared by all instances in the process until onDestroy
     * clears them or setSortByList replaces them.
     */
    private static ArrayList<String> sortByList;
    private TextView mTextEmptyFolders;
    private boolean initDataInCreateRefresh;
    /**
     * Static, so the user's request to see scan details survives the fragment being recreated
     * while the scan is still running.
     */
    private static boolean showScanInfo;

    /**
     * 生成如 “文件大小：566GB” 的格式的字符串
     */
    public SpannableString generateSizeText(String front, String length, String later) {
        // Only the middle part gets the size and color spans. For example, front "文件大小：" (5 chars)
        // and length "566GB" give the span range [5, 10).
        String s = front + length + later;
        int start = front.length();
        int end = front.length() + length.length();
        SpannableString spannableString = new SpannableString(s);
        // The true flag makes 16 a dip value, not pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getResources needs the fragment to be attached, so the color is applied only when a
        // context exists; the size span is applied either way.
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
        homeViewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras()).get(HomeViewModel.class);

        root = inflater.inflate(R.layout.fragment_home, container, false);

        mLayoutProgress = root.findViewById(R.id.layout_progress);
        mTextProgress = root.findViewById(R.id.text_progress);
        mProgressScanBar = root.findViewById(R.id.progress_scan_bar);

        boolean b = PathConstants.hasStoragePermission(getContext());
        // The progress views are hidden when storage permission is missing, or when the scan has
        // completed, and in both cases only while no refresh is running.
        boolean q = (b ? PathConstants.scanCompleted : true) && !PathConstants.refreshing;    // 是否需要暂时隐藏掉进度条
        // 8 is View.GONE and 0 is View.VISIBLE.
        int flag = q ? 8 : 0;
        mTextProgress.setVisibility(flag);
        mProgressScanBar.setVisibility(flag);

        showTooltip();

        mTextScanInfo = root.findViewById(R.id.text_scan_info);

        mLayoutProgress.setOnClickListener(new OptionClickListener(this, 1));

        // A completed scan always hides the scan info; before completion it is shown only if the
        // user asked for it earlier.
        if (PathConstants.scanCompleted) {
            mTextScanInfo.setVisibility(View.GONE);
        } else {
            if (showScanInfo) {
                showScanInfo();
            }
        }

        PathConstants.progressListener = new e.o_2(this);

        executorService = Executors.newCachedThreadPool();

        root.findViewById(R.id.image_pie).setOnClickListener(new OptionClickListener(this, 2));

        initClearOtherSoftwareSpecial();
        initToolbox();

        // Set just before initData so the onResume that follows creation does not load the same
        // data a second time.
        initDataInCreateRefresh = true;
        initData();
        return root;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // The ViewModel is obtained with no creation extras, so the factory receives none.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onResume() {
        // The first onResume after onCreateView is skipped because onCreateView has just run
        // initData; every later resume refreshes all sections again.
        if (!initDataInCreateRefresh) {
            initData();
        }
        initDataInCreateRefresh = false;

        super.onResume();
    }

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

        // A new receiver is registered on every start and unregistered in onStop, so broadcasts
        // only reach a started fragment.
        mLoadDataBroadcastReceiver = new ScanFinishReceiver(this);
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
        // The executor is shut down here, so nothing may be submitted to it after destroy; a
        // shut-down executor rejects new tasks.
        executorService.shutdown();
        // The static list is reset so the next instance starts again from the storage root
        // default.
        sortByList = null;
        if (getActivity() instanceof SortHostActivity) {
            ((SortHostActivity) getActivity()).scanCompletedListeners.remove(onScanCompletedListener);
        }
        // The static progress callback refers to this fragment, so it is cleared to avoid calling
        // into a destroyed instance.
        PathConstants.progressListener = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy; registration happens only when the host is a
        // SortHostActivity.
        if (getActivity() instanceof SortHostActivity) {
            onScanCompletedListener = new HomeScanListener(this, 0);
            ((SortHostActivity) getActivity()).scanCompletedListeners.add(onScanCompletedListener);
        }
    }

    private void initClearAppCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TextView text = root.findViewById(R.id.text_clear_cache);
            text.setText(getString(R.string.instant_clean));
            text.setOnClickListener(new OptionClickListener(this, 0));
        } else {
            // Reset before summing so repeated refreshes do not add onto the previous total.
            size = 0;
            TextView text = root.findViewById(R.id.text_caches);
            ArrayList<String> arrayList = new ArrayList<>();
            // Below Android 11 the cache size is summed from Android/data/<package>/cache folders
            // found in the scan map. Folders missing from the map are still added to the clean
            // list but add 0 bytes.
            if (PathConstants.scanCompleted) {
                text.setText(getString(R.string.calculating));

                File file = new File(PathConstants.getAndroidDataPath());
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            File caches = new File(f.getAbsolutePath() + File.separator + "cache" + File.separator);
                            if (caches.exists()) {
                                String path = caches.getAbsolutePath();
                                if (PathConstants.fileInfoMap.containsKey(path)) {
                                    size += PathConstants.fileInfoMap.get(path).size;
                                }
                                arrayList.add(path);
                            }
                        }

                        getActivity().runOnUiThread(new FileCountRunnable(this, text, 4));
                    }
                }
            } else {
                setScanTextInfo(text);
            }
            root.findViewById(R.id.text_clear_cache)
                    .setOnClickListener(new ClearCacheClickListener(this, arrayList, text));
        }
    }

    private void initClearApk() {
        TextView text = root.findViewById(R.id.text_apks);
        if (PathConstants.scanCompleted) {
            SpannableString spannableString;
            // An empty APK list shows the "none" text instead of a zero-byte total.
            if (PathConstants.apkPaths.size() == 0) {
                spannableString = generateSizeText("", getString(R.string.wu), getString(R.string.apk));
            } else {
                long all = 0;
                for (String path : PathConstants.apkPaths) {
                    FileInfo fileInfo = PathConstants.fileInfoMap.get(path);
                    // Paths with no scan entry are skipped and add nothing to the total.
                    if (fileInfo != null) {
                        all += fileInfo.size;
                    }
                }
                spannableString = generateSizeText(getString(R.string.clear) + PathConstants.apkPaths.size() + getString(R.string.apk_release_space),
                        FormatUtil.formatSize(all), getString(R.string.despace));
            }
            text.setText(spannableString);
        } else {
            setScanTextInfo(text);
        }

        root.findViewById(R.id.text_clear_apks_button)
                .setOnClickListener(new androidx.appcompat.widget.c_2(this, 8, text));
    }

    private void initClearUninstallRemain() {
        View layout = root.findViewById(R.id.layout_unintall_remain);
        // The residue section is shown only below Android 11 (R) and only when the whitelist map
        // exists; otherwise it is hidden and nothing is computed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PathWhitelist.appDataPaths != null) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        TextView text = root.findViewById(R.id.text_uninstall_remain);

        if (PathConstants.scanCompleted) {
            File androidFile = new File(PathConstants.getAndroidDataPath());
            File mediaFile = new File(PathConstants.getAndroidMediaPath());
            File[] androidFiles = androidFile.listFiles();
            File[] mediaFiles = mediaFile.listFiles();

            if (androidFiles != null && androidFiles.length != 0) {
                for (File f : androidFiles) {
                    String path = f.getAbsolutePath();
                    // A directory under the data or media folder whose path is not a key in the
                    // whitelist counts as residue of an uninstalled app.
                    if (!PathWhitelist.appDataPaths.containsKey(path)) {
                        arrayList.add(path);
                    }
                }
            }
            if (mediaFiles != null && mediaFiles.length != 0) {
                for (File f : mediaFiles) {
                    String path = f.getAbsolutePath();
                    if (!PathWhitelist.appDataPaths.containsKey(path)) {
                        arrayList.add(path);
                    }
                }
            }

            // Walks backwards so that remove(i) only shifts entries that have already been
            // checked.
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                String path = arrayList.get(i);
                // Substring tests are case-sensitive and run on the whole absolute path, so any
                // vendor or system word anywhere in the path drops the entry.
                if (path.contains("android") || path.contains("huawei") || path.contains("google") || path.contains("xiaomi") || path.contains(".nomedia")) {
                    arrayList.remove(i);
                }
            }

            SpannableString spannableString;
            if (arrayList.size() == 0) {
                spannableString = generateSizeText("", getString(R.string.wu), getString(R.string.uninstall_residue));
            } else {
                long total = 0;
                for (String path : arrayList) {
                    FileInfo fileInfo = PathConstants.fileInfoMap.get(path);
                    if (fileInfo == null) {
                        continue;
                    }
                    if (fileInfo.size != 0) {
                        total += fileInfo.size;
                    }
                }
                spannableString = generateSizeText(
                        getString(R.string.clear_remnants_from) + arrayList.size() + getString(R.string.uninstallations_releasing_a_total_of),
                        FormatUtil.formatSize(total),
                        getString(R.string.despace));
            }
            text.setText(spannableString);
        } else {
            setScanTextInfo(text);
        }

        root.findViewById(R.id.text_clear_uninstall_remain_button)
                .setOnClickListener(new ClearCacheClickListener(this, text, arrayList));
    }

    private void initClearQuestionCache() {
        TextView text = root.findViewById(R.id.text_question_cache);
        if (PathConstants.scanCompleted) {
            new Thread(new FileCountRunnable(this, text, 0)).start();
        } else {
            setScanTextInfo(text);
        }

        root.findViewById(R.id.layout_clear_cache_question)
                .setOnClickListener(new ClearClickListener(this, 1));
    }

    private void initClearQuestionLog() {
        TextView text = root.findViewById(R.id.text_question_log);
        if (PathConstants.scanCompleted) {
            new Thread(new FileCountRunnable(this, text, 1)).start();
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_log_question)
                .setOnClickListener(new ClearClickListener(this, 4));
    }

    private void initClearQuestionTmp() {
        TextView text = root.findViewById(R.id.text_question_tmp);
        if (PathConstants.scanCompleted) {
            new Thread(new FileCountRunnable(this, text, 2)).start();
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_tmp_question)
                .setOnClickListener(new ClearClickListener(this, 5));
    }

    private void initCleanRepeatFile() {
        TextView text = root.findViewById(R.id.text_clear_repeat);
        if (PathConstants.scanCompleted) {
            text.setText(generateSizeText(getString(R.string.cleanabd), getString(R.string.duplicate), getString(R.string.duplicate_free_space)));
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_repeat_file)
                .setOnClickListener(new ClearClickListener(this, 6));
    }

    private void initClearFileOrSoftware() {
        TextView fileSizeTV = root.findViewById(R.id.text_file_size);
        TextView softwareSizeTV = root.findViewById(R.id.text_software_size);
        // Returns -1 when no scan has stored a total; the computed strings are only shown once the
        // scan has completed.
        long allFileLength = AccountUtil.appPreferences.getLong("last_file_all_length", -1);
        long availableSize = PathConstants.storageRoot.getFreeSpace();
        // Space used by apps is derived as total minus files minus free. For example, 128 GB
        // total, 40 GB files and 30 GB free gives 58 GB.
        long softwareSize = PathConstants.storageRoot.getTotalSpace() - allFileLength - availableSize;

        // Uses decimal units (1000^3 bytes per GB) and float division. For example,
        // 566,000,000,000 bytes gives "566.0GB".
        String fileSizeS = new DecimalFormat("###0.0").format(allFileLength * 1.0F / 1000 / 1000 / 1000) + "GB";
        SpannableString fileSizeSS = new SpannableString(fileSizeS);

        String softwareSizeS = new DecimalFormat("###0.0").format(softwareSize * 1.0F / 1000 / 1000 / 1000) + "GB";
        SpannableString softwareSizeSS = new SpannableString(softwareSizeS);

        int color = getResources().getColor(R.color.file_size);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The same span object is attached to both strings; each string covers its full length.
        fileSizeSS.setSpan(colorSpan, 0, fileSizeSS.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        softwareSizeSS.setSpan(colorSpan, 0, softwareSizeSS.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (PathConstants.scanCompleted) {
            fileSizeTV.setText(fileSizeSS);
            softwareSizeTV.setText(softwareSizeSS);
        } else {
            fileSizeTV.setText(getString(R.string.unknown));
            softwareSizeTV.setText(getString(R.string.unknown));
        }

        root.findViewById(R.id.layout_clear_file)
                .setOnClickListener(new ClearClickListener(this, 2));

        root.findViewById(R.id.layout_clear_software)
                .setOnClickListener(new ClearClickListener(this, 3));
    }

    private void initClearSortData() {
        Intent intent = new Intent(getContext(), CleanAllSortedFileActivity.class);
        // A null list means no selection has been made yet, so the whole storage root is the
        // default.
        if (sortByList == null) {
            sortByList = new ArrayList<>();
            sortByList.add(PathConstants.storageRoot.getAbsolutePath());
        }
        intent.putStringArrayListExtra("sortby", sortByList);

        TextView textView = root.findViewById(R.id.text_sort_by);
        textView.setOnClickListener(new SortClickListener(5, this, textView, intent));

        root.findViewById(R.id.layout_audio)
                .setOnClickListener(new SortItemClickListener(this, intent, 0));
        root.findViewById(R.id.layout_video)
                .setOnClickListener(new SortItemClickListener(this, intent, 1));
        root.findViewById(R.id.layout_picture)
                .setOnClickListener(new SortItemClickListener(this, intent, 2));
        root.findViewById(R.id.layout_document)
                .setOnClickListener(new SortItemClickListener(this, intent, 3));
        root.findViewById(R.id.layout_zip)
                .setOnClickListener(new SortItemClickListener(this, intent, 4));

        // The per-category count labels are hidden until the scan completes.
        root.findViewById(R.id.text_music_count).setVisibility(PathConstants.scanCompleted ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_video_count).setVisibility(PathConstants.scanCompleted ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_picture_count).setVisibility(PathConstants.scanCompleted ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_document_count).setVisibility(PathConstants.scanCompleted ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.text_zip_count).setVisibility(PathConstants.scanCompleted ? View.VISIBLE : View.GONE);

        updateSortClearFileCountUI(intent);
    }

    private void initUserDefinedClear() {
        View layoutUserDefinedClear = root.findViewById(R.id.layout_user_defined_clear);
        // The custom-cleaning section is hidden unless the setting has been turned on; the default
        // is off.
        boolean showUserDefinedClear = AccountUtil.settingsPreferences.getBoolean("show_user_defined_clear", false);
        if (showUserDefinedClear) {
            layoutUserDefinedClear.setVisibility(View.VISIBLE);
            TextView text = root.findViewById(R.id.text_user_defined_clear);
            if (PathConstants.scanCompleted) {
                TreeSet<String> userDefinedCleanSet = PathWhitelist.userDefinedCleanPaths;
                SpannableString spannableString;
                // An empty custom path set shows the explanatory text instead of a total.
                if (userDefinedCleanSet.isEmpty()) {
                    spannableString = generateSizeText(getString(R.string.info_customized_cleaning_1),
                            getString(R.string.info_customized_cleaning_2),
                            getString(R.string.info_customized_cleaning_3));
                } else {
                    text.setText(
                            getString(R.string.info_customized_cleaning_t_1) + userDefinedCleanSet.size() + getString(R.string.info_customized_cleaning_t2_2));
                    long all = 0;
                    for (String path : userDefinedCleanSet) {
                        FileInfo fileInfo = PathConstants.fileInfoMap.get(path);
                        if (fileInfo != null) {
                            all += fileInfo.size;
                        }
                    }
                    spannableString = generateSizeText(
                            getString(R.string.info_customized_cleaning_t_1) + PathWhitelist.userDefinedCleanPaths.size() + getString(R.string.info_customized_cleaning_t_2),
                            FormatUtil.formatSize(all),
                            getString(R.string.despace));
                }
                text.setText(spannableString);
            } else {
                setScanTextInfo(text);
            }

            layoutUserDefinedClear.setOnClickListener(new ClearClickListener(this, 0));
        } else {
            layoutUserDefinedClear.setVisibility(View.GONE);
        }
    }

    private void initClearBigFile() {
        TextView text = root.findViewById(R.id.text_clear_big_file);
        if (PathConstants.scanCompleted) {
            new Thread(new FileCountRunnable(this, text, 3)).start();
        } else {
            setScanTextInfo(text);
        }
        root.findViewById(R.id.layout_clear_big_file)
                .setOnClickListener(new ClearClickListener(this, 7));
    }

    private void initClearPhotograph() {

    }

    private void initClearTimeLineFile() {

    }

    private void initClearOtherSoftwareSpecial() {
        HashMap<String, String> map = new HashMap<>();
        // Each key is a package name and its value is the activity opened for that app's own cache
        // screen.
        map.put("com.sina.weibo", "com.sina.weibo.CacheManageActivity");
        PackageManager packageManager = getContext().getPackageManager();
        ArrayList<ApplicationInfo> mInstalledList = new ArrayList<>();
        for (String k : map.keySet()) {
            try {
                // MATCH_UNINSTALLED_PACKAGES also matches packages that were uninstalled with
                // their data kept; a package that is not found is just left out.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(k, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                mInstalledList.add(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // With no matching app installed, the whole section is hidden.
        if (mInstalledList.size() == 0) {
            root.findViewById(R.id.layout_clear_other_software).setVisibility(View.GONE);
        } else {
            FlexboxLayout layoutFlexbox = root.findViewById(R.id.layout_flexbox_other_software);
            for (ApplicationInfo applicationInfo : mInstalledList) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.include_software_specialty_clean, layoutFlexbox, false);
                ImageView icon = view.findViewById(R.id.image_icon);
                TextView textView = view.findViewById(R.id.text_name);

                String packageName = applicationInfo.packageName;
                CharSequence label = packageManager.getApplicationLabel(applicationInfo);
                icon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
                textView.setText(label + getString(R.string.specific_clean));

                layoutFlexbox.addView(view);
                view.setOnClickListener(new OtherSoftwareClickListener(1, this, map, packageName));
            }
        }
    }

    private void initToolbox() {
        // Without storage permission the tools button stays hidden and the dialog is never built.
        // mButtonTools is only set after permission is granted, so it is null on a first create
        // without permission.
        if (!isHaveManageExternalStoragePermission()) {
            if (mButtonTools != null) {
                mButtonTools.setVisibility(View.GONE);
            }
            return;
        }

        ToolsDialog toolsDialog = new ToolsDialog(getContext());
        ToolsView toolsView = new ToolsView(getContext());
        toolsDialog.setContentView(toolsView);
        toolsDialog.setOnDismissListener(new ToolsDismissListener(2, this));

        toolsView.setOnClickItemListener(new ToolsItemClickListener(5, toolsDialog));

        mButtonTools = root.findViewById(R.id.button_tools);
        mButtonTools.setOnClickListener(new PasswordToggleListener(this, 2, toolsDialog));
    }

    /**
     * Also sets the static flag so the scan info stays visible if the fragment is recreated before
     * the scan ends.
     */
    private void onScanInfoClick(View v) {
        showScanInfo();
        showScanInfo = true;

        if (mTooltip != null) {
            mTooltip.e.dismiss();
        }
    }

    /**
     * Without permission this shows the permission message. With permission and an unfinished scan
     * it shows the wait message. Otherwise the text is left as it is.
     */
    private void setScanTextInfo(TextView text) {
        boolean scanFinish = true;
        int textRes;
        if (!isHaveManageExternalStoragePermission()) {
            text.setText(R.string.toast_need_file_permission);
            return;
        }
        if (PathConstants.hasStoragePermission(getContext())) {
            if (!PathConstants.scanCompleted) {
                scanFinish = false;
            }
        }
        if (!scanFinish) {
            textRes = R.string.please_wait_scan_finish;
            text.setText(getString(textRes));
        }
    }

    private void showScanInfo() {
        mTextScanInfo.setVisibility(View.VISIBLE);
    }

    private void showTooltip() {
        // The tooltip is built only while this preference is false.
        if (!AccountUtil.appPreferences.getBoolean("show_once_show_progress_scan_info", false)) {
            f_2 tooltipBuilder = new f_2(mProgressScanBar);
            tooltipBuilder.d = Color.parseColor("#EE2A3636");
            tooltipBuilder.k = DensityHelper.dp2px(getContext(), 5.0F) * 1.0F;
            tooltipBuilder.m = DensityHelper.dp2px(getContext(), 5.0F) * 1.0F;
            tooltipBuilder.l = DensityHelper.dp2px(getContext(), 5.0F) * 1.0F;
            tooltipBuilder.x = ColorStateList.valueOf(Color.WHITE);
            tooltipBuilder.h = DensityHelper.dp2px(getContext(), 5.0F);
            tooltipBuilder.o = tooltipBuilder.z.getResources().getDimension(R.dimen.tooltip_size);
            tooltipBuilder.i = DensityHelper.dp2px(getContext(), 160.0F);
            tooltipBuilder.w = getString(R.string.info_click_check_specific_scan);
            // unset dimensions fall back to the tooltip defaults
            if (tooltipBuilder.l == -1.0F) {
                tooltipBuilder.l = tooltipBuilder.z.getResources().getDimension(R.dimen.default_tooltip_arrow_height);
            }
            if (tooltipBuilder.m == -1.0F) {
                tooltipBuilder.m = tooltipBuilder.z.getResources().getDimension(R.dimen.default_tooltip_arrow_width);
            }
            if (tooltipBuilder.n == -1.0F) {
                tooltipBuilder.n = tooltipBuilder.z.getResources().getDimension(R.dimen.default_tooltip_margin);
            }
            if (tooltipBuilder.h == -1) {
                tooltipBuilder.h = tooltipBuilder.z.getResources().getDimensionPixelSize(R.dimen.default_tooltip_padding);
            }
            g_2 tooltip = new g_2(tooltipBuilder);
            if (!tooltip.e.isShowing()) {
                tooltip.g.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.i);
                View anchorView = tooltip.d;
                anchorView.addOnAttachStateChangeListener(tooltip.l);
                anchorView.post(new androidx.activity.e_2(23, tooltip));
            }
            // Kept so that tapping the scan info can dismiss the tooltip.
            mTooltip = tooltip;
            tooltip.f = new ActivityLifecycleListener(22, this);
        }
    }

    private void updateSortClearFileCountUI(Intent intent) {
        // Counts are only computed after the scan completes, and they run on the executor rather
        // than the UI thread.
        if (PathConstants.scanCompleted) {
            executorService.submit(new androidx.appcompat.widget.j_2(this, 17, intent));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_CLEAR_APP_CACHE && resultCode == Activity.RESULT_OK) {
            TextView text = root.findViewById(R.id.text_caches);
            text.setText(getString(R.string.clean_complete));

            long currentFreeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
            // Freed space is measured as free space after the system cache screen returns minus
            // the snapshot taken on launch. For example, 10,000,000,000 before and 10,250,000,000
            // after records 250,000,000 bytes. A zero or negative difference is not recorded.
            long cleanBytes = currentFreeSpace - clearAppCacheLastFreeSpace;
            if (cleanBytes > 0) {
                new Thread(new CleanBytesRunnable(cleanBytes, 0)).start();
            }
        }
    }

    /**
     * Returns the recorded empty folders that no longer exist on disk, i.e. those removed since
     * the scan.
     */
    private List<String> getDeletedEmptyFolders() {
        List<String> arrayList = new ArrayList<>();
        for (String path : PathConstants.emptyFolders) {
            if (!new File(path).exists()) {
                arrayList.add(path);
            }
        }

        return arrayList;
    }

    private void openOtherSoftwareCache(HashMap<String, String> map, String packageName, View v) {
        // Any failure to start the other app's activity, such as a missing or non-exported
        // activity, ends in a toast instead of a crash.
        try {
            String activityName = map.get(packageName);
            Intent intent = new Intent();
            intent.setClassName(packageName, activityName);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(getString(R.string.toast_sorry_not_open));
        }
    }

    private void onClearAppCacheClick(View v) {
        // Environment.isExternalStorageManager exists from API 30 (R), so this path is for R and
        // above; without the grant a permission dialog is shown instead.
        if (Environment.isExternalStorageManager()) {
            Intent intent = new Intent();
            intent.setAction("android.os.storage.action.CLEAR_APP_CACHE");
            startActivityForResult(intent, REQUEST_CODE_FOR_CLEAR_APP_CACHE);
            // The snapshot is taken right after the launch call, which returns before the system
            // screen does any work, so it still reflects the state before cleaning.
            clearAppCacheLastFreeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        } else {
            RegisterClickListener cl = new RegisterClickListener(getContext(), new PermissionDialogListener(this, 0));
            cl.show();
        }
    }

    private static void recordCleanBytesInternal(long bytes) {
        CleanBytesLogDao dao = AppDatabase.getInstance().cleanBytesLogDao();
        // Each record stores the current time in milliseconds with the freed byte count.
        dao.insert(new CleanBytesLog(System.currentTimeMillis(), bytes));
    }

    private void openManageAllFilesSettings() {
        // Opens the system all-files access screen for this package only.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        startActivity(intent);
    }

    private void openDashboard(View v) {
        NavigationHelper.findNavController(getActivity()).navigate(R.id.action_navigation_home_to_navigation_dashboard2);
    }
    private boolean isHaveManageExternalStoragePermission() {
        return PathConstants.hasStoragePermission(getContext());
    }

    private void requestManageExternalStoragePermissions() {
        MainActivity activity = (MainActivity) getActivity();
        PermissionRequestHolder permissionRequestHolder = new PermissionRequestHolder(this, 14, activity);

        RegisterClickListener cl = new RegisterClickListener(getContext(), new androidx.emoji2.text.n_2(1, this, permissionRequestHolder, activity));
        cl.show();
    }

    private void showToolsDialog(ToolsDialog toolsDialog, View v) {
        toggleFloatingBarShowy(false);
        toolsDialog.show();
    }

    private void requestReadStoragePermission(ManageAllPermissionCallback callback, MainActivity activity) {
        // On Android 11 and above without all-files access, all-files access is requested.
        // Otherwise, including R and above with access already granted, the runtime read
        // permission is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            ((MainActivity) getActivity()).requestManageAllPermission(callback);
        } else {
            String permission = "android.permission.READ_EXTERNAL_STORAGE";
            activity.requestPermission(permission, new e.e_2(this, activity, callback));
        }
    }

    /**
     * mButtonTools must already be set; the method returns early when the button is already in the
     * requested state.
     */
    private void toggleFloatingBarShowy(final boolean show) {
        if (show && mButtonTools.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!show && mButtonTools.getVisibility() == View.GONE) {
            return;
        }
        AnimatorSet as;
        if (show) {
            // Made visible before the scale animation starts so the growth from 0 to 1 can be
            // seen.
            mButtonTools.setVisibility(View.VISIBLE);
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_X, 0, 1);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_Y, 0, 1);
            as = new AnimatorSet();
            as.playTogether(animatorScaleX, animatorScaleY);
            as.setDuration(200);
            as.setInterpolator(new AccelerateInterpolator());

        } else {
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_X, 1, 0);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mButtonTools, View.SCALE_Y, 1, 0);
            as = new AnimatorSet();
            as.playTogether(animatorScaleX, animatorScaleY);
            as.setDuration(200);
            as.setInterpolator(new AccelerateInterpolator());
            as.addListener(new androidx.appcompat.widget.d_2(10, this));
        }
        as.start();
    }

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

    public static void callShowFloatingBar(HomeFragment fragment) {
        fragment.toggleFloatingBarShowy(true);
    }

    public static void callUpdateSortClearFileCountUI(HomeFragment fragment, Intent intent) {
        fragment.updateSortClearFileCountUI(intent);
    }

    public static void callOpenManageAllFilesSettings(HomeFragment fragment) {
        fragment.openManageAllFilesSettings();
    }

    public static void recordCleanBytes(long bytes) {
        recordCleanBytesInternal(bytes);
    }

    public static void callOpenOtherSoftwareCache(HomeFragment fragment, HashMap<String, String> map, String packageName, View v) {
        fragment.openOtherSoftwareCache(map, packageName, v);
    }

    public static void callOpenDashboard(HomeFragment fragment, View v) {
        fragment.openDashboard(v);
    }

    public static void callShowToolsDialog(HomeFragment fragment, ToolsDialog toolsDialog, View v) {
        fragment.showToolsDialog(toolsDialog, v);
    }

    public static void callOnClearAppCacheClick(HomeFragment fragment, View v) {
        fragment.onClearAppCacheClick(v);
    }

    public static void callRequestReadStoragePermission(HomeFragment fragment, ManageAllPermissionCallback callback, MainActivity activity) {
        fragment.requestReadStoragePermission(callback, activity);
    }

    public static void callOnScanInfoClick(HomeFragment fragment, View v) {
        fragment.onScanInfoClick(v);
    }

    public static ExecutorService getExecutorService(HomeFragment fragment) {
        return fragment.executorService;
    }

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

    public static g_2 getTooltip(HomeFragment fragment) {
        return fragment.mTooltip;
    }

    public static int getNum(HomeFragment fragment) {
        return fragment.num;
    }

    public static View getRoot(HomeFragment fragment) {
        return fragment.root;
    }

    public static long getSize(HomeFragment fragment) {
        return fragment.size;
    }

    public static void setNum(HomeFragment fragment, int num) {
        fragment.num = num;
    }

    public static void setSize(HomeFragment fragment, long size) {
        fragment.size = size;
    }

    public static List<String> callGetDeletedEmptyFolders(HomeFragment fragment) {
        return fragment.getDeletedEmptyFolders();
    }

    public static void callInitCleanRepeatFile(HomeFragment fragment) {
        fragment.initCleanRepeatFile();
    }
}
