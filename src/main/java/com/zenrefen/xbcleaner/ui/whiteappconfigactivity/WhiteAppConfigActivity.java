/*
 * Shows the device's launcher apps, except this one, in a scrolling list with a search box that
 * filters the list. onCreate connects the adapter and drag bar to the RecyclerView. A background
 * thread then fills appList from the package manager and passes a name-sorted copy to the adapter
 * on the UI thread, where it also sets appsLoaded. Until that flag is set the search listener
 * ignores input; after that, each text change rebuilds the adapter's items from appList. The
 * toolbar's up button closes the activity.
 */
package com.zenrefen.xbcleaner.ui.whiteappconfigactivity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.filebrowser.ThemedActivity;
import app.space.cleansoftware.SoftwareInfo;

public class WhiteAppConfigActivity extends ThemedActivity {

    /**
     * Passed as the flags to queryIntentActivities, so no extra match options are asked for.
     */
    public static final int defaultFlags = 0;
    public PackageManager packageManager;
    public CopyOnWriteArrayList<SoftwareInfo> appList;
    public WhiteAppAdapter adapter;
    /**
     * Written and read only on the UI thread (the runOnUiThread block and the text listener), so
     * no locking is needed.
     */
    public boolean appsLoaded = false;

    public WhiteAppConfigActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_app_config);

        setSupportActionBar(findViewById(R.id.toolbar));
        // Shows an up arrow whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//返回键


        packageManager = getPackageManager();
        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);

        adapter = new WhiteAppAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((RecyclerViewDragBar) findViewById(R.id.layout_drag_bar)).attachTo(recyclerView, layoutManager, adapter);

        // Copy-on-write, so iterating the list while the loader thread is still adding to it never
        // throws.
        appList = new CopyOnWriteArrayList<>();
        WhiteList.load();
        new Thread(() -> {
            // The launcher apps but this one, by label.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, defaultFlags)) {
                ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
                // Leaves out this app's own package.
                if (!info.packageName.equals(getPackageName())) {
                    // The system bit is tested with a mask, so any app with FLAG_SYSTEM set gets
                    // true whatever its other flags.
                    appList.add(new SoftwareInfo(info.loadLabel(packageManager).toString(), info.packageName,
                            info.loadIcon(packageManager), (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
                }
            }
            // A sorted copy goes to the adapter while appList keeps query order, which is why each
            // search sorts its matches again.
            List<SoftwareInfo> sorted = new ArrayList<>(appList);
            sorted.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
            // The items are set before the flag, so the first search always runs against a filled
            // list.
            runOnUiThread(() -> {
                adapter.setItems(sorted);
                appsLoaded = true;
            });
        }).start();

        EditText editText = findViewById(R.id.edit_search_app);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The apps whose label holds the text, ignoring case; nothing before they are loaded.
                if (!appsLoaded) {
                    return;
                }
                List<SoftwareInfo> matches = new ArrayList<>();
                for (SoftwareInfo info : appList) {
                    // Both sides are lowercased, so "ma" matches both "Maps" and "Gmail". An empty
                    // box matches every app and brings back the full list.
                    if (info.name.toLowerCase().contains(s.toString().toLowerCase())) {
                        matches.add(info);
                    }
                }
                matches.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
                // Jumps to the top so the new results are not shown at an old scroll offset.
                layoutManager.scrollToPosition(0);
                adapter.setItems(matches);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            this.finish();
            return true;
        }
        // Any other item returns false without calling super.
        return false;
    }

}
