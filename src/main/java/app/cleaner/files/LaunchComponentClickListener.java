package app.cleaner.files;

import android.content.Intent;
import android.view.View;

import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

import java.util.HashMap;

/**
 * Starts the activity that componentMap maps to packageName, using an explicit component Intent.
 */
public final class LaunchComponentClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final HashMap componentMap;
    public final String packageName;

    public LaunchComponentClickListener(HomeFragment homeFragment, HashMap hashMap, String str) {
        this.fragment = homeFragment;
        this.componentMap = hashMap;
        this.packageName = str;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        HashMap hashMap = this.componentMap;
        String packageName = this.packageName;
        // The map is read at click time, so map changes made after construction still apply. The
        // map must hold a class name for this package.
        String className = (String) hashMap.get(packageName);
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        homeFragment.startActivity(intent);
    }
}
