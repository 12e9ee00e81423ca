/*
 * Lists photos in groups so the user can delete them. A PhotoLoadTask thread starts with the
 * activity. The activity holds photoMap, photoSelection and totalSize, which PhotoGroupAdapter and
 * the delete button's PhotoDeleteListener can share.
 */
package com.zenrefen.xbcleaner.ui.activities.filecleanfragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.filebrowser.ThemedActivity;

public class ClearPhotographActivity extends ThemedActivity {

    public RecyclerView recyclerView;
    public PhotoGroupAdapter adapter;
    /**
     * Groups of files keyed by a Long. The field is final, so the same map object is shared for
     * the whole life of the activity.
     */
    public final HashMap<Long, List<File>> photoMap = new HashMap<>();
    /**
     * Insertion order is kept, so going through the selection follows the order in which entries
     * were added.
     */
    public final LinkedHashMap<String, Long> photoSelection = new LinkedHashMap<>();

    public MenuItem sizeMenuItem;
    public long totalSize=0;

    public ClearPhotographActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_photograph);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView=findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new PhotoGroupAdapter(ClearPhotographActivity.this);
        recyclerView.setAdapter(adapter);

        // The loader starts only after the adapter is attached, so the list already exists when
        // loading begins.
        new Thread(new PhotoLoadTask(this)).start();

        findViewById(R.id.fab).setOnClickListener(new PhotoDeleteListener(this));

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photograph_file_menu, menu);

        // Stays null until the menu is built, so any code that retitles it must run after that.
        sizeMenuItem = menu.findItem(R.id.menu_checked_size);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

}
