/*
 * Shows groups of duplicate files, one RecyclerView row per key in keys, with that group's paths
 * from groups inflated as child views inside the row. keys sets the row order and count and must
 * be set before the list asks for items, and groups must hold a list for every key. Each child
 * gets a delete listener, an open listener and a save-as listener; the delete and save-as
 * listeners are given the group list and the row position.
 */
package app.cleaner.files;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import app.helper.StringBuilderUtils;
import app.main.storage.IconLoader;
import app.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class DuplicateGroupAdapter extends RecyclerView.Adapter {

    /** This screen's own format, created on first use. */
    public static SimpleDateFormat dateFormat;

    /**
     * Group key to the paths in that group; the key is only used here to look the list up.
     */
    public HashMap<String, List<String>> groups = new HashMap<>();
    /**
     * Row order; getItemCount reads its size, so it must be non-null before the list is shown.
     */
    public List<String> keys;

    public DuplicateGroupAdapter() {

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = StringBuilderUtils.inflate(parent, R.layout.item_duplicate_file, parent, false);
        return new DuplicateGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DuplicateGroupViewHolder vh = (DuplicateGroupViewHolder) holder;
        String key = keys.get(position);
        List<String> list = groups.get(key);
        // Rows are recycled, so children from the group last bound to this holder are cleared
        // before the current group's files are added.
        vh.container.removeAllViews();
        // The header shows the number of files in the group; e.g. a group of 3 paths shows 3
        // followed by the suffix.
        vh.headText.setText(list.size()+"项");

        for (String path : list) {
            View view = LayoutInflater.from(vh.container.getContext())
                    .inflate(R.layout.view_duplicate_file, vh.container, false);
            ImageView icon = view.findViewById(R.id.image_icon);
            TextView nameText = view.findViewById(R.id.text_name);
            TextView pathText = view.findViewById(R.id.text_path);
            TextView sizeText = view.findViewById(R.id.text_size);
            TextView dateText = view.findViewById(R.id.text_date);
            TextView cleanView = view.findViewById(R.id.text_clean);
            File file = new File(path);
            IconLoader.loadIcon(icon, file);
            nameText.setText(file.getName());
            pathText.setText(path);
            // Size and date are read from the file on disk at bind time, not from
            // FileStore.fileIndex.
            sizeText.setText(AppUtils.formatSize(file.length()));
            long lastModified = file.lastModified();
            // The formatter is created on first use and then kept in this adapter's static field for
            // all later rows.
            if (dateFormat == null) dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // format takes the millisecond timestamp as a Number; a missing file reports 0, which
            // shows as the epoch in local time.
            dateText.setText(dateFormat.format(lastModified));
            // Each child's listeners capture the group list and this row's position, so a change
            // to one file can rebind the whole group row.
            cleanView.setOnClickListener(new DeleteClickListener(this,file,list,path,position));
            view.setOnClickListener(new OpenFileClickListener(this, file));
            view.setOnLongClickListener(new SaveAsLongClickListener(this,list,path,position,file));
            vh.container.addView(view);
        }
    }

    /**
     * Called after a file of the group at position was deleted and left its list: rebinds that row.
     */
    public void refreshGroupAt(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    /**
     * Holds the group header and the container that receives one child view per file.
     */
    public class DuplicateGroupViewHolder extends RecyclerView.ViewHolder {

        public final TextView headText;
        public final LinearLayout container;

        public DuplicateGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            headText = itemView.findViewById(R.id.text_head);
            container = itemView.findViewById(R.id.layout_duplicate_file_container);
        }
    }
}
