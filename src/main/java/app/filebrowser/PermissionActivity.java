/*
 * Base activity that requests one runtime permission at a time, using request code 1, and reports
 * the result through PermissionCallback. On denial it shows a rationale dialog offering to ask
 * again, or, when the system advises against a rationale, a dialog leading to the app's settings
 * page. The permission and callback are kept in fields so the result handler and the dialog
 * buttons can use them later.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrefen.xbcleaner.R;

public class PermissionActivity extends AppCompatActivity {

    //回调接口
    public interface PermissionCallback {

        /**
         * 被授予时回调
         */
        void onGranted();

        /**
         * 被拒绝时回调
         */
        void onDenied();
    }

    /**
     * Kept so the rationale dialog can ask again for the same permission.
     */
    public String permission;
    public PermissionCallback callback;

    /**
     * 动态请求权限：已授权则直接回调，否则申请权限（requestCode 为 1）
     *
     * @param permission 权限
     * @param callback   回调接口
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        this.permission = permission;
        this.callback = callback;

        //1.判断是否授权
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        // Already granted calls onGranted at once and shows no system prompt.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //没有授权，申请权限
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else {
            //授权了回调
            callback.onGranted();
        }
    }

    /**
     * 权限申请结果回调：授予则回调 onGranted；
     * 否则根据 shouldShowRequestPermissionRationale 提示再次申请，或引导进入应用设置手动开启
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only results for code 1, the code used by requestPermission, are handled here.
        if (requestCode == 1) {

            // Exactly one permission is requested, so only the first result counts. An empty
            // array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //授权回调
                callback.onGranted();
            } else {

                // shouldShowRequestPermissionRationale exists on Activity only from API 23. When
                // it returns false, the system would show no prompt again, so the user is sent to
                // settings instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.permission_message_01);

                    //确认按钮
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asking again leads back to this method with code 1, so the same flow
                            // repeats until the permission is granted or cancelled.
                            ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{permission}, 1); //再次申请权限
                        }
                    });

                    //取消按钮，拒绝授权
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onDenied();
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.permission_message_02);

                    //确认按钮
                    builder.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The package: scheme tells the settings screen to open this app's
                            // detail page. No result is reported back after the user returns.
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent); //跳转到应用设置详情界面，进行手动开启
                        }
                    });

                    //取消按钮，拒绝授权
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onDenied();
                        }
                    });

                    builder.show();
                }
            }
        }

    }
}
