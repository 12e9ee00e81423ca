/*
 * Shows how much of the selected storage volume is used, draws a pie chart of the scanned file
 * total, and opens the software or file cleaner or switches volumes. onCreateView wires the views,
 * creates a single-thread executor and registers a local receiver for "scan_finish". onResume,
 * swipe-to-refresh, that receiver and a volume switch each call refreshData and then
 * updateSdcardInfo. refreshData first draws the size cached in Preferences, then rescans on the
 * executor when a rescan is forced or free space has moved by more than 100 MiB, and stores the
 * new values. cleanMode is set by the chart's selection listener and read by the clean button.
 */
package com.zenrefen.xbcleaner.ui.spacefragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.settingactivity.SettingsActivity;

import app.main.storage.Preferences;
import app.filebrowser.FileStore;
import app.space.PieChartUpdater;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DashboardFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    public PieChart pieChart;
    public TextView cleanButton;
    public DecimalFormat decimalFormat;
    /**
     * Holds the sum of scanned bytes. The scan task resets and adds to it on the executor thread,
     * then stores it under "last_file_all_length" and passes it to PieChartUpdater.
     */
    public long lastSize;
    public TextView sdcardNameView;
    public TextView storeMsgView;

    public ScanFinishReceiver scanFinishReceiver;
    public ExecutorService executor;
    /**
     * Forces the next refreshData to scan whatever the free-space delta; swipe-to-refresh and a
     * volume switch set it, and starting a scan clears it.
     */
    public boolean needRescan;

    public long totalFileSize = 0;

    public static final int CLEAN_MODE_SOFTWARE=1;
    public static final int CLEAN_MODE_FILE=2;
    /**
     * Chooses which cleaner the clean button opens; it stays CLEAN_MODE_SOFTWARE until the files
     * slice of the chart is selected.
     */
    public int cleanMode=1;

    public boolean scanning=false;

    /**
     * Wraps the text in a span that colours its whole length #555555.
     */
    public static SpannableString buildGrayText(DashboardFragment fragment, String grayText) {
        SpannableString grayLabel = new SpannableString(grayText);
        grayLabel.setSpan(
                new ForegroundColorSpan(Color.parseColor("#555555")),
                0,
                grayLabel.length(),
                0
        );
        return grayLabel;
    }

    /**
     * Call only after onCreateView, since it uses pieChart and executor. Each call sets a new
     * listener and format, so it can be called again and again.
     */
    public final void refreshData(){
        pieChart.setNoDataText("加载中...");
        decimalFormat = new DecimalFormat("###0.0");
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // Slice 0 is the files slice: the clean button then opens the file cleaner.
                cleanMode = highlight.getX() == 0 ? CLEAN_MODE_FILE : CLEAN_MODE_SOFTWARE;
            }

            @Override
            public void onNothingSelected() {
                cleanMode = CLEAN_MODE_SOFTWARE;
            }
        });

        // A stored total of -1 means no scan has finished yet. Any other value is drawn at once,
        // so the chart does not wait for a new scan.
        long savedSize = Preferences.prefs.getLong("last_file_all_length", -1);
        if (savedSize !=-1 && getActivity()!=null){
            getActivity().runOnUiThread(new PieChartUpdater(this, savedSize));
        }

        long freeSize= FileStore.storageRoot.getFreeSpace();
        long lastFreeSize=Preferences.prefs.getLong("last_free_space_size", -1);

        //如果超过一定阈值已使用的空间增长，则重新扫描文件
        if (needRescan||Math.abs(lastFreeSize-freeSize)>100*1024*1024){
            needRescan=false;
            AppUtils.showToast("分析中...");
            lastFreeSize = Preferences.prefs.getLong("last_free_space_size", -1);
            // The current free space becomes the baseline before the scan runs, so the next
            // refresh measures growth from this point.
            Preferences.prefs.edit().putLong("last_free_space_size", freeSize).apply();

            // The executor has one thread, so scans submitted one after another run in order and
            // never overlap. Each one restarts totalFileSize from zero.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    scanning=true;

                    totalFileSize=0;

                    File dir = new File(FileStore.storagePath);
                    File[] files= dir.listFiles();
                    if (files!=null&&files.length>0){
                        for (int i=0;i<files.length;i++){
                            File file=files[i];
                            // Top-level entries whose path starts with the volume's Android folder
                            // are skipped, which leaves app-private data out of the file total;
                            // the match is on the path prefix.
                            if (file.getAbsolutePath().startsWith(FileStore.storagePath+File.separator+"Android")){
                                continue;
                            }
                            if (file.isDirectory()){
                                totalFileSize+=getFolderSize(file);
                            }else {
                                totalFileSize+=file.length();
                            }
                        }
                    }
                    //以1000为进制格式化大小
                    long bytes = totalFileSize;
                    String sizeText;
                    // Sizes below 1000 in magnitude keep whole bytes; larger ones are divided by
                    // 1000 until they fit, advancing one unit letter each time.
                    if (-1000 < bytes && bytes < 1000) {
                        sizeText = bytes + " B";
                    } else {
                        StringCharacterIterator unitPrefixes = new StringCharacterIterator("kMGTPE");
                        // Comparing with 999950 rather than 1000000 moves values that would round
                        // up to "1000.0" into the next unit. For example 1,234,567,890 becomes
                        // 1234567 (M), then 1234 (G), and is printed as "1.2 GB"; 999,960 becomes
                        // 999 and prints as "1.0 MB".
                        while (bytes <= -999950 || bytes >= 999950) {
                            bytes /= 1000;
                            unitPrefixes.next();
                        }
                        sizeText = String.format("%.1f %cB", bytes / 1000.0, unitPrefixes.current());
                    }
                    Log.e("TAG","大小:"+sizeText);
                    Preferences.prefs.edit().putLong("last_file_all_length", totalFileSize).apply();
                    // The fragment may have left its activity while the scan ran; in that case the
                    // chart update is dropped, but the stored total is already saved.
                    if (getActivity() !=null){
                        getActivity().runOnUiThread(new PieChartUpdater(DashboardFragment.this,totalFileSize));
                    }
                }
            });
        }
    }

    /**
     * Request code that ties the document-tree picker launched in showStorageChooser to the branch
     * in onActivityResult.
     */
    public static final int CHOOSE_FILE_FOR_REWRITE_PERMISSION=0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //用户点击确定
        if (requestCode == CHOOSE_FILE_FOR_REWRITE_PERMISSION && resultCode == MainActivity.RESULT_OK) {
            // Only the read and write grant bits from the result are kept, because
            // takePersistableUriPermission accepts just those, and it makes the grant last across
            // restarts.
            int takeFlags = (data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            Uri uri = data.getData();
            getContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);

            // The chosen tree is accepted only if its display name equals the label of the current
            // volume; otherwise the user is told to pick that volume's root.
            if (DocumentFile.fromTreeUri(getContext(), uri).getName().equals(FileStore.rootLabel)) {
                AppUtils.showToast("选择成功");

                //存入Path Name映射集合
                FileStore.safTreeUris.put(FileStore.storagePath, data.getData().toString());
                //序列化映射集合
                ObjectOutputStream out = null;
                try {
                    // The whole map is written to the private file "sd_saf_list" each time,
                    // replacing the previous contents; IO errors are ignored and the in-memory
                    // entry remains.
                    out = new ObjectOutputStream(
                            getContext().openFileOutput("sd_saf_list", Context.MODE_PRIVATE));
                    out.writeObject(FileStore.safTreeUris);
                } catch (IOException e) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                AppUtils.showToast("路径选择错误，请选择存储卡的根路径");
            }
        }
    }

    @Override
    public void onDestroyView() {
        //注销广播接收器
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(scanFinishReceiver);
        // shutdown stops new tasks but lets a running scan finish. onCreateView makes a new
        // executor if the view is created again.
        executor.shutdown();
        super.onDestroyView();
    }

    /**
     * Reacts to the local "scan_finish" broadcast by reloading the chart and the volume info.
     */
    public class ScanFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
            updateSdcardInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        updateSdcardInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        final SwipeRefreshLayout swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forcing a rescan makes the pull gesture scan even when free space has barely
                // changed. The spinner is stopped at once because the scan runs in the background.
                needRescan=true;
                refreshData();
                updateSdcardInfo();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        //线程池初始化为单线程
        executor= Executors.newSingleThreadExecutor();

        Toolbar toolbar=root.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        pieChart = root.findViewById(R.id.pie_chart);
        cleanButton = root.findViewById(R.id.text_clean);

        sdcardNameView = root.findViewById(R.id.text_sdcard_name);
        storeMsgView = root.findViewById(R.id.text_sdcard_store_msg);

        root.findViewById(R.id.layout_sdcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStorageChooser();
            }
        });
        updateSdcardInfo();

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=null;
                switch (cleanMode){
                    case CLEAN_MODE_SOFTWARE:
                        intent=new Intent(getActivity(), CleanSoftwareActivity.class);
                        break;
                    case CLEAN_MODE_FILE:
                        // File cleaning needs the file index from a scan. Without it a dialog
                        // offers to start the scan, which casts the host activity to MainActivity,
                        // and no activity is opened.
                        if (!FileStore.storageReady){
                            new AlertDialog.Builder(getContext())
                                    .setTitle("扫描")
                                    .setMessage("文件清理需要先扫描文件，是否扫描")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((MainActivity)getActivity()).startScan();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel,null)
                                    .show();
                            return;
                        }
                        intent=new Intent(getActivity(), CleanFileActivity.class);
                        break;
                    // Unknown modes open nothing.
                    default:
                        return;
                }
                startActivity(intent);
            }
        });

        //注册广播接收器,接收扫描完成广播
        scanFinishReceiver = new ScanFinishReceiver();
        // The same receiver instance is unregistered in onDestroyView().
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(scanFinishReceiver, new IntentFilter("scan_finish"));
        return root;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the two handled items and false for any other, so the toolbar can pass
        // those on.
        switch ((item.getItemId())){
            case R.id.change_sdcard:
                showStorageChooser();
                break;
            case R.id.settings:
                startActivity(new Intent(getContext(),SettingsActivity.class));
                break;
            default:
                return false;
        }
        return true;
    }

    public void showStorageChooser(){
        File[] dirs = new File[]{};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The type argument adds a subfolder, so each entry looks like
            // volume/Android/data/package/files/mounted; below KitKat the array stays empty and
            // the dialog has no items.
            dirs = getContext().getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        }
        List<String> names = new ArrayList<>();
        final List<File> roots = new ArrayList<>();
        if (dirs.length > 0) {
            for (int i = 0; i < dirs.length; i++) {
                File root;
                try {
                    // Five parent steps go from mounted to files, package, data and Android,
                    // ending at the volume root. An unavailable volume gives a null entry or
                    // parent, and the exception skips that volume.
                    root = dirs[i].getParentFile().getParentFile().getParentFile()
                            .getParentFile().getParentFile();
                } catch (NullPointerException ignored) {
                    continue;
                }
                roots.add(root);
                // names and roots are filled together, so the index the dialog returns selects the
                // matching root. The primary external storage gets a fixed label, other volumes
                // get their folder name.
                names.add(root.getAbsolutePath().equals(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()) ? "内部存储" : root.getName());
            }
        }

        final String[] items = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            items[i] = names.get(i);
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (roots.size() > 0) {
                            // The index, empty folders and APKs belong to the previous volume, so
                            // they are cleared before the path changes.
                            FileStore.storageReady=false;
                            // Clearing the index also sets storageReady false, so the file cleaner
                            // asks for a new scan before it opens.
                            FileStore.fileIndex.clear();
                            FileStore.emptyFolderPaths
                                    .clear();
                            FileStore.apkPaths
                                    .clear();
                            final String name = items[which];
                            FileStore.setStoragePath(roots.get(which).getAbsolutePath());
                            updateSdcardInfo();

                            needRescan=true;
                            // Forces a scan of the new volume rather than waiting for the
                            // free-space threshold.
                            refreshData();

                            //如果是内部存储，无需进行下列操作
                            if (FileStore.storagePath.equals(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath())){
                                return;
                            }

                            // From Lollipop on, a removable volume needs a document tree grant for
                            // writes; the picker is offered only if no URI is saved for this path,
                            // and its result arrives in onActivityResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                //没有在映射集合里存入，则要再获取
                                if (!FileStore.safTreeUris
                                        .containsKey(FileStore.storagePath)) {
                                    new AlertDialog.Builder(
                                            getContext())
                                            .setTitle("是否授予权限")
                                            .setMessage("您需要授予软件允许访问当前存储卡的权限，软件才能操作当前存储卡的文件进行删除或其它操作，不授予，就仅能阅读查看")
                                            .setNegativeButton(android.R.string.cancel,
                                                    null)
                                            .setPositiveButton(
                                                    android.R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            Intent intent=new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                                            startActivityForResult(intent, CHOOSE_FILE_FOR_REWRITE_PERMISSION);
                                                        }
                                                    })
                                            .show();
                                }
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Also asks, through a local broadcast, for the app path and name list to be obtained again;
     * used space is total minus free space of the current root.
     */
    public void updateSdcardInfo(){
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(new Intent("obtain_all_app_path_and_name"));

        sdcardNameView.setText(FileStore.rootLabel);

        File root=FileStore.storageRoot;
        long totalSpace =root.getTotalSpace();
        long freeSpace=root.getFreeSpace();
        storeMsgView.setText("总"+
                AppUtils.formatSize(totalSpace)+"，软件和文件合计"+
                "占用"+ AppUtils.formatSize(totalSpace-freeSpace)+"，剩余"+
                AppUtils.formatSize(freeSpace));

    }


    /**
     * Sums file lengths by depth-first recursion. A folder that cannot be listed, so listFiles
     * returns null, or that is empty adds nothing; any entry that is not a plain file is treated
     * as a folder and recursed into.
     */
    public final long getFolderSize(File dir){
        long totalSize=0;
        File[] files= dir.listFiles();
        if (files==null||files.length==0){

        }else {
            for (int i=0;i<files.length;i++){
                File file=files[i];
                if (file.isFile()){
                    totalSize+=file.length();
                }else {
                    totalSize+=getFolderSize(file);
                }
            }
        }
        return totalSize;
    }
}
