/*
 * Shows groups of duplicate paths, one card per key with a count header and one child view per
 * file showing name, path, size and modification time. A file view opens the file, or, once
 * selection mode is on, toggles its path in checkedSet; a long press turns selection mode on and
 * checks that file. After each toggle the activity is told to update its delete menu.
 */
package com.zenrefen.xbcleaner.ui.clearrepeat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.main.storage.IconLoader;
import app.util.AppUtils;

/**
 * One row per group of same-named files (keys in row order, dataMap key to paths). A long press
 * starts selection mode; then a tap (un)checks a file and the screen shows the checked size.
 */
public class RepeatFileAdapter extends RecyclerView.Adapter<RepeatFileAdapter.Holder> {
    public final ClearRepeatFileActivity activity;
    /**
     * Gives the row order; every key must be present in dataMap, whose value lists that group's
     * paths.
     */
    public List<String> keys = new ArrayList<>();
    public Map<String, List<String>> dataMap = new HashMap<>();
    /**
     * Holds paths rather than positions, so a check follows the file across rebinds.
     */
    public final Set<String> checkedSet = new HashSet<>();
    public boolean isSelecting;

    public RepeatFileAdapter(ClearRepeatFileActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duplicate_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        List<String> paths = dataMap.get(keys.get(position));
        holder.head.setText(paths.size() + "项");
        // Child views are rebuilt on every bind because a recycled card may have shown a group of
        // a different size.
        holder.container.removeAllViews();
        for (String path : paths) {
            View view = LayoutInflater.from(holder.container.getContext())
                    .inflate(R.layout.view_duplicate_file, holder.container, false);
            // Name, size and time are read from the file on disk each time the card binds.
            File file = new File(path);
            IconLoader.loadIcon(view.findViewById(R.id.image_icon), file);
            ((TextView) view.findViewById(R.id.text_name)).setText(file.getName());
            ((TextView) view.findViewById(R.id.text_path)).setText(path);
            ((TextView) view.findViewById(R.id.text_size)).setText(AppUtils.formatSize(file.length()));
            ((TextView) view.findViewById(R.id.text_date)).setText(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(file.lastModified()));
            view.findViewById(R.id.text_clean).setVisibility(View.GONE);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            // Check boxes show only in selection mode, with their state taken from checkedSet.
            checkBox.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
            checkBox.setChecked(checkedSet.contains(path));
            view.setOnClickListener(v -> {
                if (isSelecting) toggle(path, position);
                else ShortcutProcessActivity.openFile(file, v.getContext());
            });
            view.setOnLongClickListener(v -> {
                // The mode flag changes every row's look, so after toggling this path all rows are
                // rebound to show their boxes.
                isSelecting = true;
                toggle(path, position);
                notifyDataSetChanged();
                return true;
            });
            holder.container.addView(view);
        }
    }

    private void toggle(String path, int position) {
        // remove returns false when the path was absent, and then it is added, so one call flips
        // the check.
        if (!checkedSet.remove(path)) checkedSet.add(path);
        // Redrawing only this card is enough for a tap, because the selection mode hasn't changed.
        notifyItemChanged(position);
        activity.updateDelMenu();
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView head;
        final LinearLayout container;

        Holder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.text_head);
            container = itemView.findViewById(R.id.layout_duplicate_file_container);
        }
    }
}
