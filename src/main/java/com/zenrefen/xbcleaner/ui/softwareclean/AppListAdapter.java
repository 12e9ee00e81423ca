/*
 * Shows CleanSoftwareActivity's installed apps in a SortedList ordered by the activity's
 * currentComparator, and keeps that list in step with package removals. The constructor builds the
 * list and registers a package-removed receiver on the activity. That receiver drops the removed
 * app from both the SortedList and activity.appList, then hands the app's Android/data and obb
 * folder paths to ListRemover. setItems rebuilds the rows and filter narrows them. The static
 * launch, extractApk and uninstall actions each confirm with the user, or hand off to the system,
 * before acting on the package.
 */
package com.zenrefen.xbcleaner.ui.softwareclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.ListRemover;
import app.space.cleansoftware.SoftwareInfo;
import app.util.AppUtils;

/**
 * The rows of CleanSoftwareActivity, kept in the activity's current order. A tap launches the app,
 * a long press extracts its APK, "卸载" asks the system to uninstall it; a removed package's row
 * leaves the list.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    public final CleanSoftwareActivity activity;
    public final SortedList<SoftwareInfo> sortedList;
    public final BroadcastReceiver packageRemovedReceiver;

    public AppListAdapter(CleanSoftwareActivity activity) {
        this.activity = activity;
        // The callback forwards every list change to this adapter, so SortedList edits update rows
        // without explicit notify calls.
        sortedList = new SortedList<>(SoftwareInfo.class, new SortedListAdapterCallback<SoftwareInfo>(this) {
            @Override
            public int compare(SoftwareInfo o1, SoftwareInfo o2) {
                // The comparator is read on every comparison, so a newly chosen currentComparator
                // only places rows added afterwards. Rows already in the list keep their positions
                // until setItems re-adds them.
                return activity.currentComparator.compare(o1, o2);
            }

            @Override
            public boolean areContentsTheSame(SoftwareInfo oldItem, SoftwareInfo newItem) {
                // A row is rebound only when its displayed name differs; an icon or description
                // change alone doesn't refresh it.
                return oldItem.name.equals(newItem.name);
            }

            @Override
            public boolean areItemsTheSame(SoftwareInfo item1, SoftwareInfo item2) {
                // Package name is the identity, so adding an app that is already present replaces
                // its row instead of showing it twice.
                return item1.packageName.equals(item2.packageName);
            }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package scheme the filter wouldn't match, because ACTION_PACKAGE_REMOVED
        // carries a package: data URI.
        filter.addDataScheme("package");
        activity.registerReceiver(packageRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An update sends this broadcast too, flagged as replacing: that app stays.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                // The data URI is package:<name>, so its scheme-specific part is the bare package
                // name.
                String packageName = intent.getData().getSchemeSpecificPart();
                // The loop iterates a copy because it removes from activity.appList itself.
                for (SoftwareInfo info : new ArrayList<>(activity.appList)) {
                    if (info.packageName.equals(packageName)) {
                        sortedList.remove(info);
                        activity.appList.remove(info);
                    }
                }
                // These paths are built even when no row matched; for example, package com.x gives
                // <androidDataPath>/com.x and <obbPath>/com.x.
                List<String> paths = new ArrayList<>();
                paths.add(FileStore.androidDataPath + File.separator + packageName);
                paths.add(FileStore.obbPath + File.separator + packageName);
                ListRemover.Holder.INSTANCE.removePaths(paths);
            }
        }, filter);
    }

    /** Shows the list again in the current order. */
    public void setItems(List<SoftwareInfo> list) {
        // The list is cleared first because SortedList doesn't re-sort items it already holds;
        // re-adding places each one by the current comparator.
        sortedList.clear();
        sortedList.addAll(list);
    }

    /** Keeps only the rows of the list given, adding those missing. */
    public void filter(List<SoftwareInfo> list) {
        // Batching merges the removals and insertions below into fewer adapter notifications.
        sortedList.beginBatchedUpdates();
        // Walks from the end, so removing index i leaves the indices still to visit unchanged.
        for (int i = sortedList.size() - 1; i >= 0; i--) {
            if (!list.contains(sortedList.get(i))) {
                sortedList.removeItemAt(i);
            }
        }
        // Adds the rows the list lacks; apps already present are matched through areItemsTheSame
        // and kept once.
        sortedList.addAll(list);
        sortedList.endBatchedUpdates();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logoView;
        public final TextView nameView, descView, uninstallView, systemHintView;

        public ViewHolder(View view) {
            super(view);
            logoView = view.findViewById(R.id.image_logo);
            nameView = view.findViewById(R.id.package_name);
            descView = view.findViewById(R.id.text_des_msg);
            uninstallView = view.findViewById(R.id.text_uninstall);
            systemHintView = view.findViewById(R.id.text_system_hint);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_usage_stats, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SoftwareInfo info = sortedList.get(position);
        holder.logoView.setImageDrawable(info.icon);
        holder.nameView.setText(info.name);
        // A null or empty description shows as blank, which also clears text left over from a
        // recycled row.
        holder.descView.setText(TextUtils.isEmpty(info.description) ? "" : info.description);
        holder.systemHintView.setVisibility(info.isSystem ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind, so a recycled view acts on the app it now shows.
        holder.itemView.setOnClickListener(v -> launch(activity, info.name, info.packageName));
        // extractApk returns true, so the long press is consumed and no click follows it.
        holder.itemView.setOnLongClickListener(v -> extractApk(activity, info.name, info.packageName));
        holder.uninstallView.setOnClickListener(v -> uninstall(activity, info.packageName));
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    /** Asks first, then starts the app's launcher screen (a toast when it has none). */
    public static void launch(Activity activity, String name, String packageName) {
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage("您要启动运行它吗？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // This is null when the package has no launcher activity or is no longer
                    // installed.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        activity.startActivity(intent);
                    } else {
                        AppUtils.showToast("无法启动");
                    }
                }).show();
    }

    /** Asks first, then copies the app's base APK to <storage>/xbcleaner/<name>.apk and indexes it. */
    public static boolean extractApk(Activity activity, String name, String packageName) {
        new AlertDialog.Builder(activity)
                .setTitle("是否提取" + name + "的apk")
                .setMessage("点击确定，可以将" + name + "应用的安装包提取出来，放在内部存储卡的临时盘里，即xbcleaner文件夹下")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> new Thread(() -> {
                    try {
                        // sourceDir is the base APK only. NameNotFoundException is thrown if the
                        // package was removed after the row was shown.
                        File source = new File(activity.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
                        // For example, an app named Notes is written to <appFolderPath>/Notes.apk.
                        File backup = new File(FileStore.appFolderPath, name + ".apk");
                        backup.getParentFile().mkdirs();
                        AppUtils.copyFile(source, backup);
                        // Records the copy in FileStore's APK list and its index, with the current
                        // time as the file's date.
                        FileStore.apkPaths.add(backup.getAbsolutePath());
                        FileStore.fileIndex.put(backup.getAbsolutePath(), new FileItem(backup.getName(), backup.length(), System.currentTimeMillis(), false));
                        activity.runOnUiThread(() -> AppUtils.showToast("提取成功"));
                    } catch (PackageManager.NameNotFoundException | IOException e) {
                        activity.runOnUiThread(() -> AppUtils.showToast("提取失败"));
                    }
                }).start()).show();
        return true;
    }

    /** Hands the app to the system's uninstall screen. */
    public static void uninstall(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // The uninstall screen returns no result here; removal reaches this adapter through the
        // package-removed receiver registered in the constructor.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
