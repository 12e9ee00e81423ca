/*
 * Binds one row per burst key in dates: the key is shown as a date and each file of photoMap under
 * that key becomes a thumbnail with a check box in a flexbox. Ticking puts path→key into the
 * activity's photoSelection and adds the indexed size to totalSize; unticking reverses both, and
 * the size menu title is refreshed. The delete listener later uses the stored key to find the
 * burst.
 */
package com.zenrefen.xbcleaner.ui.activities.filecleanfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.util.AppUtils;

/**
 * One row per burst (dates: the burst keys of photoMap, oldest first) with its photos; a ticked
 * photo goes into photoSelection with its burst key and its size into the menu.
 */
public class PhotoGroupAdapter extends RecyclerView.Adapter<PhotoGroupAdapter.Holder> {
    public final ClearPhotographActivity activity;
    /**
     * Filled by the load task and shrunk by the delete listener; each value must be a key of
     * photoMap.
     */
    public List<Long> dates = new ArrayList<>();

    public PhotoGroupAdapter(ClearPhotographActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photograph, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Long date = dates.get(position);
        // The Long key is formatted as epoch milliseconds.
        holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm").format(date));
        // Recycled rows still hold the thumbnails of another burst, so they are cleared first.
        holder.flexboxLayout.removeAllViews();
        for (File f : activity.photoMap.get(date)) {
            View v = LayoutInflater.from(holder.flexboxLayout.getContext()).inflate(R.layout.include_photograph, holder.flexboxLayout, false);
            Glide.with(holder.itemView).load(f).into((ImageView) v.findViewById(R.id.image_photograph));
            ((TextView) v.findViewById(R.id.text_name)).setText(f.getName());
            CheckBox checkBox = v.findViewById(R.id.checkbox);
            String path = f.getAbsolutePath();
            // The tick is read back from photoSelection on each bind, since rows are recycled.
            checkBox.setChecked(activity.photoSelection.containsKey(path));
            checkBox.setOnClickListener(view -> {
                FileItem item = FileStore.fileIndex.get(path);
                long size = item != null ? item.length : 0;
                // In a click listener the box has already flipped, so isChecked is the new state.
                if (checkBox.isChecked()) {
                    // The burst key is stored with the path so a delete can find which list to
                    // edit.
                    activity.photoSelection.put(path, date);
                    // The same indexed size (0 when unindexed) is added and later subtracted, so
                    // ticking then unticking a 4 MB photo returns the total to where it was.
                    activity.totalSize += size;
                } else {
                    activity.photoSelection.remove(path);
                    activity.totalSize -= size;
                }
                activity.sizeMenuItem.setTitle(AppUtils.formatSize(activity.totalSize));
            });
            // A tap on the thumbnail outside the box opens the photo.
            v.setOnClickListener(view -> ShortcutProcessActivity.openFile(f, view.getContext()));
            holder.flexboxLayout.addView(v);
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView dateView;
        final FlexboxLayout flexboxLayout;

        Holder(View view) {
            super(view);
            dateView = view.findViewById(R.id.text_date);
            flexboxLayout = view.findViewById(R.id.layout_flexbox_all_photograph);
        }
    }
}
