/*
 * Shows a read-only list of files, each row with a folder or file icon, the name and the absolute
 * path, and no selection or click handling.
 */
package app.filelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import app.helper.StringBuilderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileShowAdapter extends RecyclerView.Adapter{
    public List<File> items = new ArrayList<>();

    /**
     * Copies the given list, so later changes to the caller's list don't change the rows.
     */
    public FileShowAdapter(List<File> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = StringBuilderUtils.inflate(parent, R.layout.item_file_show, parent, false);
        return new FileShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileShowViewHolder viewHolder = (FileShowViewHolder) holder;
        File file = items.get(position);
        // isDirectory is checked on disk at bind time, so a path that no longer exists gets the
        // file icon.
        if(file.isDirectory()) {
            viewHolder.icon.setImageResource(R.drawable.ic_folder_56dp);
        } else {
            viewHolder.icon.setImageResource(R.drawable.ic_file_56dp);
        }
        viewHolder.nameView.setText(file.getName());
        viewHolder.pathView.setText(file.getAbsolutePath());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FileShowViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView nameView;
        public final TextView pathView;

        public FileShowViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            nameView = itemView.findViewById(R.id.text_name);
            pathView = itemView.findViewById(R.id.text_path);
        }
    }
}
