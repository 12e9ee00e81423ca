/*
 * Shows a folder passed in the launching intent as a vertical list and lets the user step back
 * through earlier folders. onCreate reads the path and an exit-animation index, resolves the
 * folder to its absolute path and hands it to the adapter. A back press either leaves with the
 * chosen animation or pops the last saved folder from pathHistory and restores its scroll spot.
 * The menu's exit item and the up arrow lead into these same two paths.
 */
package com.zenrefen.xbcleaner.ui.previewfolderlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.list.FileStat;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.LinkedList;

import app.filebrowser.ThemedActivity;

public class PreviewFolderActivity extends ThemedActivity {

    public FileListAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public String rootPath;
    public String folderPath;
    public int exitAnimType;
    /**
     * Stack of visited folders, with the newest entry at the end; each entry holds the path plus
     * the list position and pixel offset to scroll back to.
     */
    public final LinkedList<FileStat> pathHistory = new LinkedList<>();

    public PreviewFolderActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_folder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        {
            recyclerView = findViewById(R.id.recycler_view);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new FileListAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        folderPath = getIntent().getStringExtra("folderPath");
        // The "index" extra picks the exit animation in finishWithAnimation and defaults to 3 when
        // absent.
        exitAnimType = getIntent().getIntExtra("index", 3);
        if (!TextUtils.isEmpty(folderPath)) {
            File file = new File(folderPath);
            // rootPath stays null when the path is missing or names a file, so a back press then
            // exits at once.
            if (file.exists() && file.isDirectory()) {
                rootPath = file.getAbsolutePath();
                adapter.showDirectory(file);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The screen is left when no folder was loaded or the current folder is the root;
        // otherwise back moves through the folder stack.
        if (TextUtils.isEmpty(rootPath) || rootPath.equals(folderPath)) {
            finishWithAnimation();
        } else {
            if (pathHistory.size() != 0) {
                FileStat previous = pathHistory.removeLast();
                adapter.showDirectory(new File(previous.path));
                // Stopping any fling first keeps it from carrying the list past the restored
                // position.
                recyclerView.stopScroll();
                layoutManager.scrollToPositionWithOffset(previous.position, previous.offset);
            }
        }
    }

    /**
     * Each branch calls finish before overridePendingTransition, so the zoom animation replaces
     * the default closing transition; the enter animation is 0, meaning none.
     */
    public final void finishWithAnimation() {
        if (exitAnimType == 1) {
            finish();
            overridePendingTransition(0, R.anim.zoom_exit1);
        }
        if (exitAnimType == 2) {
            finish();
            overridePendingTransition(0, R.anim.zoom_exit2);
        }
        if (exitAnimType == 3) {
            finish();
            overridePendingTransition(0, R.anim.zoom_exit);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_folder_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_exit) {
            finishWithAnimation();
            return true;
        }
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
