/*
 * On long press of an app row, asks for confirmation and then copies the app's installed APK into
 * an xbcleaner folder at the root of external storage, named after the app. The copy runs on a new
 * thread, and toasts are posted back to the activity's UI thread. After a copy, the new file is
 * added to FileStore's APK list and file index, and SizeCalculator is asked to update sizes for
 * that path. An unknown package or an I/O error ends with a failure toast.
 */
package app.space.cleansoftware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.SizeCalculator;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExtractApkListener implements View.OnLongClickListener{
    public final CleanSoftwareActivity.AppAdapter adapter;
    public final SoftwareInfo info;
    public ExtractApkListener(CleanSoftwareActivity.AppAdapter adapter, SoftwareInfo info)
    {
        this.adapter=adapter;
        this.info=info;
    }
    @Override
    public boolean onLongClick(View v) {

        new AlertDialog.Builder(v.getContext())
                .setTitle("是否提取" + info.name + "的apk")
                .setMessage("点击确定，可以将" + info.name + "应用的安装包提取出来，放在内部存储卡的临时盘里，即xbcleaner文件夹下")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Runs when OK is pressed; the cancel button has no listener and only closes
                    // the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy is moved off the UI thread because it reads and writes a whole
                        // APK.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The package name is resolved to its ApplicationInfo, whose
                                    // sourceDir is the path of the installed APK; an unknown
                                    // package throws NameNotFoundException here.
                                    ApplicationInfo appInfo = adapter.activity.getPackageManager()
                                            .getApplicationInfo(info.packageName, 0);

                                    // Example: an app named Notes is saved as xbcleaner/Notes.apk
                                    // under the external storage root.
                                    File sourceApk = new File(appInfo.sourceDir);


                                    //准备存储apk的文件
                                    File backupApk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"xbcleaner"+ File.separator +
                                            info.name + ".apk");
                                    //确保目录存在
                                    if(!backupApk.getParentFile().exists()){
                                        // mkdirs also creates any missing parent folders, not only
                                        // xbcleaner itself.
                                        backupApk.getParentFile().mkdirs();
                                    }
                                    //开始复制
                                    AppUtils.copyFile(sourceApk,backupApk);

                                    //更新UI
                                    adapter.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showToast("提取成功");

                                        }
                                    });

                                    // FileStore is updated from this worker thread, after the
                                    // success toast has been queued.
                                    FileStore.apkPaths.add(backupApk.getAbsolutePath());

                                    // The entry records the copy's name, its length in bytes, the
                                    // current time and its directory flag.
                                    FileItem item=new FileItem(backupApk.getName(),backupApk.length(),System.currentTimeMillis(),backupApk.isDirectory());
                                    FileStore.fileIndex.put(backupApk.getAbsolutePath(),item);
                                    // SizeCalculator takes a list, so the single path is wrapped
                                    // in one.
                                    ArrayList<String> paths=new ArrayList<>();
                                    paths.add(backupApk.getAbsolutePath());
                                    SizeCalculator.Holder.INSTANCE.updateSizesAsync(paths);

                                } catch (PackageManager.NameNotFoundException | IOException e) {
                                    // Both failure kinds share one path: the stack trace is
                                    // printed and a failure toast is posted to the UI thread.
                                    e.printStackTrace();
                                    adapter.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showToast("提取失败");
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }).show();
        // Consuming the long press keeps a click from following it.
        return true;
    }

}
