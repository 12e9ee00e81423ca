/*
 * Shows media items as a timeline with one header row followed by rows of two items each, and a
 * checkbox on every item. getItemCount pads the item list in place so that each pair of slots
 * holds items from a single day. onBindViewHolder reads row p from slots 2(p-1) and 2(p-1)+1, and
 * hides the second item when it is the padded copy. The check listeners write into selectedPaths,
 * and getSelectedSize totals the selected lengths from FileStore.fileIndex.
 */
package app.cleaner.files;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;
import app.main.storage.IconLoader;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeLineAdapter extends RecyclerView.Adapter {

    /** This screen's own format, created on first use. */
    public static SimpleDateFormat dateFormat;

    /**
     * The list grows when getItemCount inserts copies, so its size is not the number of distinct
     * media items.
     */
    public List<MediaItem> items = new ArrayList<>();
    /**
     * Maps each selected path to its slot index in items. Only the keys are read in this class.
     */
    public Map<String, Integer> selectedPaths = new HashMap<>();
    /**
     * Holds the result of the last getSelectedSize call.
     */
    public long selectedSize = 0;
    public List<Integer> positions = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TimeLineViewHolder viewHolder = (TimeLineViewHolder) holder;
        // Position 0 is the header row, which is bound to the empty layout and has nothing to
        // fill.
        if (position != 0) {
            //第二个元素
            MediaItem firstItem = items.get((position - 1) * 2);
            MediaItem secondItem = items.get((position - 1) * 2 + 1);
            //检查是否同一天
            if (AppUtils.toDayKey(Long.valueOf(firstItem.time)) == AppUtils.toDayKey(Long.valueOf(secondItem.time)) && firstItem != secondItem) {
                viewHolder.layout2.setVisibility(View.VISIBLE);
                File secondFile = new File(secondItem.path);
                IconLoader.loadIcon(viewHolder.image2, secondFile);
                viewHolder.layout2.setOnClickListener(new TimeLineSecondOpenListener(this, secondFile));
                viewHolder.name2.setText(secondFile.getName());
                viewHolder.path2.setText(secondItem.path);
                viewHolder.size2.setText(AppUtils.formatSize(secondFile.length()));
                viewHolder.check2.setChecked(selectedPaths.containsKey(secondItem.path));
                viewHolder.check2.setOnClickListener(new TimeLineSecondCheckListener(this, viewHolder, position, secondItem));
            } else {
                // A copy of firstItem (see getItemCount): the row shows firstItem alone.
                viewHolder.layout2.setVisibility(View.INVISIBLE);
            }

            //第一个元素
            File file = new File(firstItem.path);
            // The date format is created once and kept in this class's static field.
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            // The date label comes from the first item only. Padding keeps the second item on the
            // same day.
            viewHolder.timeText.setText(dateFormat.format(Long.valueOf(firstItem.time)));
            IconLoader.loadIcon(viewHolder.image1, file);
            viewHolder.layout1.setOnClickListener(new TimeLineOpenListener(this, file));
            viewHolder.name1.setText(file.getName());
            viewHolder.path1.setText(firstItem.path);
            viewHolder.size1.setText(AppUtils.formatSize(file.length()));
            viewHolder.check1.setChecked(selectedPaths.containsKey(firstItem.path));
            viewHolder.check1.setOnClickListener(new TimeLineFirstCheckListener(this, viewHolder, position, firstItem));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 0, which only position 0 gets, inflates the empty header layout. Every other row
        // uses the two-item layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_file_empty, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_file, parent, false);
        }
        return new TimeLineViewHolder(view);
    }

    public long getSelectedSize() {
        selectedSize = 0;
        for (String path : selectedPaths.keySet()) {
            // The total is recomputed from scratch on each call. Every selected path must be in
            // FileStore.fileIndex, or get returns null.
            selectedSize += FileStore.fileIndex.get(path).length;
        }
        return selectedSize;
    }

    /** The list getItemCount has padded, so each new list is padded once. */
    private List<MediaItem> paddedItems;

    @Override
    public int getItemCount() {
        // Two items per row plus the header. Before RecyclerView binds a new list, a day change
        // (or the odd last item) gets a copy of the item before it, so that row shows it alone and
        // no row mixes two days. Example: [A(day 1), B(day 2), C] becomes [A, A, B, C].
        if (paddedItems != items) {
            // The loop bound reads items.size() on every pass because inserts grow the list. After
            // an insert, i skips past the pair it just completed.
            for (int i = 0; i < items.size(); i += 2) {
                if (i + 1 == items.size() || AppUtils.toDayKey(items.get(i).time) != AppUtils.toDayKey(items.get(i + 1).time)) {
                    items.add(i + 1, items.get(i));
                }
            }
            paddedItems = items;
        }
        // Padding always leaves an even size, so nothing is lost in the division. For example, 4
        // slots give 2 rows, plus the header, for 3.
        final int size = items.size() / 2;
        return size + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Holds both halves of a row. Fields ending in 1 belong to the first item, and those ending in
     * 2 to the second.
     */
    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeText;
        public final FrameLayout layout1;
        public final ImageView image1;
        public final TextView name1;
        public final TextView path1;
        public final TextView size1;
        public final CheckBox check1;
        public final FrameLayout layout2;
        public final ImageView image2;
        public final TextView name2;
        public final TextView path2;
        public final TextView size2;
        public final CheckBox check2;

        public TimeLineViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.text_time);
            layout1 = itemView.findViewById(R.id.layout_1);
            image1 = itemView.findViewById(R.id.imageview_1);
            name1 = itemView.findViewById(R.id.text_name1);
            path1 = itemView.findViewById(R.id.text_path1);
            size1 = itemView.findViewById(R.id.text_size1);
            check1 = itemView.findViewById(R.id.checkbox_1);
            layout2 = itemView.findViewById(R.id.layout_2);
            image2 = itemView.findViewById(R.id.imageview_2);
            name2 = itemView.findViewById(R.id.text_name2);
            path2 = itemView.findViewById(R.id.text_path2);
            size2 = itemView.findViewById(R.id.text_size2);
            check2 = itemView.findViewById(R.id.checkbox_2);
        }
    }
}
