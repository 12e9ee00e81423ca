/*
 * Starts, from the given fragment, the activity class that componentMap holds for packageName,
 * inside that package.
 */
package app.cleaner.files;

import android.content.Intent;
import android.view.View;

import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

import java.util.HashMap;

public final class LaunchComponentClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final HashMap componentMap;
    public final String packageName;

    public LaunchComponentClickListener(HomeFragment fragment, HashMap componentMap, String packageName) {
        this.fragment = fragment;
        this.componentMap = componentMap;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(View view) {
        // The map value is cast to String, and it is looked up at click time, so changes made to
        // the map after construction are seen.
        String className = (String) componentMap.get(packageName);
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        fragment.startActivity(intent);
    }
}
