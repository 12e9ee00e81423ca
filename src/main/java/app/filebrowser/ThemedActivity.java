/*
 * Base activity that, from Android 6.0 (API 23) on and while the system is not in night mode,
 * switches the status bar to dark icons on a light background.
 */
package app.filebrowser;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ThemedActivity extends AppCompatActivity {
    public ThemedActivity() {
    }

    /** The later screens pass a number, which this constructor ignores. */
    public ThemedActivity(int variant) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查是否为亮色模式，且SDK >= 23
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Masking uiMode keeps only the night bits. Only an explicit "not night" value turns
            // on the light status bar, so an undefined mode leaves it unchanged.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                // 设置浅色状态栏（深色图标）
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

    }


}
