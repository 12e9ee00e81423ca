/*
 * Grid adapter that lists the direct children of one folder for FolderPopupActivity. loadFolder
 * replaces the list and records currentPath, and each bound cell gets a FileClickListener tied to
 * its file. A tap on a folder calls back into loadFolder.
 */
package app.filebrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.storage.IconLoader;
import com.zenrefen.xbcleaner.FolderPopupActivity;
import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileGridAdapter extends RecyclerView.Adapter {
    /**
     * Read by FileClickListener for the layout manager, the path history and the activity's own
     * adapter.
     */
    public FolderPopupActivity activity;
    /**
     * Shared with FileClickListener, which scans it to build the image preview list.
     */
    public List<File> files = new ArrayList<>();
    /**
     * Set only by loadFolder. FileClickListener reads it to record the folder being left.
     */
    public String currentPath;

    public FileGridAdapter(FolderPopupActivity activity) {

        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.image_icon);
            nameText = itemView.findViewById(R.id.text_file_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_file, parent, false);

        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        // A new click listener is made on every bind, so a reused cell always points at the file
        // it now shows.
        File file = files.get(position);

        IconLoader.loadIcon(viewHolder.icon, file);
        viewHolder.nameText.setText(file.getName());
        viewHolder.itemView.setOnClickListener(new FileClickListener(this, file, viewHolder));
    }

    public void loadFolder(String folder) {
        currentPath = folder;

        // listFiles returns null for a path that is not a readable folder. The list is cleared
        // either way, so such a path shows an empty grid. Children keep the order listFiles gives,
        // with no sorting.
        File[] children = new File(folder).listFiles();
        this.files.clear();

        if (children != null && children.length > 0) {
            this.files.addAll(Arrays.asList(children));
        }

        // The whole list changed, so the full data set is redrawn.
        notifyDataSetChanged();
    }
}
