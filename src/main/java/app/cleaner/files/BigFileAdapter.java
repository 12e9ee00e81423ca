/*
 * Binds a list of large-file paths to check-box rows in a RecyclerView, showing each file's icon,
 * name, path and a size read from FileStore.fileIndex. Each bind installs three listeners that
 * share this adapter: a check-box listener that flips PathState.checked and edits checkedPaths, a
 * row click that opens the file, and a long click that offers copy or move. getSelectedSize
 * rebuilds totalSize from checkedPaths against the same index, so a path absent from the index
 * adds nothing to the total.
 */
package app.cleaner.files;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.FileStore;
import app.helper.StringBuilderUtils;
import app.main.storage.IconLoader;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Rows for large files with check boxes. Check state is kept on each PathState, and checked paths
 * are also kept in checkedPaths for the size total.
 */
public class BigFileAdapter extends RecyclerView.Adapter {

    /**
     * Row data in display order; the positions handed to the listeners index into this list, so
     * inserting a row shifts the position of every row after it.
     */
    public List<PathState> items = new ArrayList<>();

    public long totalSize = 0;
    /**
     * Checked paths mapped to the row position they had when checked; only the keys feed
     * getSelectedSize, so a path counts at most once however often it is checked.
     */
    public HashMap<String, Integer> checkedPaths = new HashMap<>();
    public List<Integer> selectedPositions = new ArrayList<>();

    public BigFileAdapter() {
        Executors.newSingleThreadExecutor();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = StringBuilderUtils.inflate(parent, R.layout.item_file_check2, parent, false);
        return new BigFileViewHolder(view);
    }

    public View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BigFileViewHolder viewHolder = (BigFileViewHolder) holder;
        PathState item = items.get(position);
        File file = new File(item.path);
        IconLoader.loadIcon(viewHolder.icon, file);
        viewHolder.nameView.setText(file.getName());
        String absolutePath = file.getAbsolutePath();
        // A path missing from FileStore.fileIndex shows a size of zero instead of throwing.
        long size = FileStore.fileIndex.containsKey(absolutePath) ?
                FileStore.fileIndex.get(absolutePath).length : 0;
        viewHolder.sizeView.setText(StringBuilderUtils.newBuilder("大小：").append(AppUtils.formatSize(size)).toString());
        viewHolder.pathView.setText(absolutePath);
        viewHolder.checkBox.setChecked(item.checked);

        // The listener captures the position of this bind, so it matches the row only while the
        // row is rebound after list changes; the field ends up holding the listener from the most
        // recent bind.
        viewHolder.checkBox.setOnClickListener(
                clickListener = new BigFileCheckClickListener(this, item, position));

        //单击查看文件
        viewHolder.itemView.setOnClickListener(new ShortcutClickListener(this, file));

        //长按复制或移动
        viewHolder.itemView.setOnLongClickListener(
                new CopyMoveLongClickListener(
                        this,
                        position,
                        item,
                        absolutePath,
                        file));
    }

    public long getSelectedSize() {
        // The total is recomputed from zero on each call, so a removed path drops out; e.g.
        // checked files of 3,000 and 5,000 bytes give 8,000, and unchecking the first leaves
        // 5,000.
        totalSize = 0;
        for (String path : checkedPaths.keySet()) {
            if (FileStore.fileIndex.containsKey(path)) {
                totalSize += FileStore.fileIndex.get(path).length;
            }
        }
        return totalSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the five child views of one row so each bind skips the layout search.
     */
    public class BigFileViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView nameView;
        public final TextView sizeView;
        public final TextView pathView;
        public final CheckBox checkBox;

        public BigFileViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            nameView = itemView.findViewById(R.id.text_name);
            sizeView = itemView.findViewById(R.id.text_size);
            pathView = itemView.findViewById(R.id.text_path);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
