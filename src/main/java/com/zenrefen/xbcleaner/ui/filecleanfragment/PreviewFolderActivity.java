/*
 * Browses a folder tree one level at a time, starting at the folderPath intent extra.
 * FileListAdapter.loadFolder lists a directory into files and records it as currentPath. Back and
 * the home button climb to the parent until currentPath equals folderPath; after that the screen
 * closes with the exit animation chosen by the index extra. Rows show each entry's icon, name,
 * indexed size and path, and pass clicks to SaveCopyClickListener and FolderOpenListener.
 */
package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import app.util.AppUtils;
import app.main.storage.IconLoader;
import app.filebrowser.ThemedActivity;
import app.filebrowser.FileStore;
import app.cleaner.files.SaveCopyClickListener;
import app.cleaner.files.FolderOpenListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewFolderActivity extends ThemedActivity {

    public String folderPath;
    /**
     * Taken from the index extra, defaulting to 3. It picks the exit animation in
     * closeWithAnimation.
     */
    public int exitAnimation;
    public FileListAdapter adapter;
    /**
     * Absolute path of the folder currently listed, set by loadFolder. It stays null until a
     * folder loads.
     */
    public String currentPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_folder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileListAdapter();
        recyclerView.setAdapter(adapter);

        folderPath = getIntent().getStringExtra("folderPath");
        exitAnimation = getIntent().getIntExtra("index", 3);

        // A missing, empty or non-directory path leaves the list empty and currentPath null, so
        // back closes the screen at once.
        if (!TextUtils.isEmpty(folderPath)) {
            File file = new File(folderPath);
            if (file.exists() && file.isDirectory()) {
                adapter.loadFolder(file);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Climbs one level while inside a subfolder. folderPath is the floor, compared as a string
        // against the absolute path that loadFolder records.
        if (!TextUtils.isEmpty(currentPath) && !currentPath.equals(folderPath)) {
            File file = new File(currentPath).getParentFile();
            adapter.loadFolder(file);
        } else {
            closeWithAnimation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_folder_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_exit) {
            closeWithAnimation();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Home behaves like back, moving up a level before closing.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeWithAnimation() {
        // Only 1, 2 and 3 close the screen. Each one finishes, then sets its own zoom exit with no
        // enter animation.
        if (exitAnimation == 1) {
            finish();
            overridePendingTransition(0, R.anim.zoom_exit1);
        }
        if (exitAnimation == 2) {
            finish();
            overridePendingTransition(0, R.anim.zoom_exit2);
        }
        if (exitAnimation == 3) {
            finish();
            overridePendingTransition(0, R.anim.zoom_exit);
        }
    }

    public class FileListAdapter extends RecyclerView.Adapter {
        public List<File> files = new ArrayList<>();

        public class FileItemHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;
            public final TextView nameView;
            public final TextView sizeView;
            public final TextView pathView;
            public final TextView moveView;

            public FileItemHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.image_icon);
                nameView = itemView.findViewById(R.id.text_name);
                sizeView = itemView.findViewById(R.id.text_size);
                pathView = itemView.findViewById(R.id.text_path);
                moveView = itemView.findViewById(R.id.text_move);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_file, parent, false);
            return new FileItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileItemHolder fileItemHolder = (FileItemHolder) holder;
            File file = files.get(position);
            IconLoader.loadIcon(fileItemHolder.iconView, file);
            fileItemHolder.nameView.setText(file.getName());
            // The size is read from FileStore.fileIndex by absolute path, so every listed file
            // needs an entry there.
            fileItemHolder.sizeView.setText("大小：" + AppUtils.formatSize(FileStore.fileIndex.get(file.getAbsolutePath()).length));
            fileItemHolder.pathView.setText(file.getAbsolutePath());
            // The move label's listener gets the row position and the file. The whole row gets
            // FolderOpenListener with the file.
            fileItemHolder.moveView.setOnClickListener(new SaveCopyClickListener(this, position, file));
            holder.itemView.setOnClickListener(new FolderOpenListener(this, file));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /** Called after files.remove(index): drops that row. */
        public void removeAt(int index) {
            notifyItemRemoved(index);
        }

        public void loadFolder(File file) {
            // currentPath is set first, so onBackPressed knows which level is shown even if the
            // listing comes back empty.
            currentPath = file.getAbsolutePath();
            files.clear();
            // listFiles returns null for a non-directory or an I/O error, and the list then stays
            // empty. Entries are added in the order returned, without sorting.
            if (file.listFiles() != null) {
                files.addAll(Arrays.asList(file.listFiles()));
            }
            notifyDataSetChanged();
        }

    }
}
