/*
 * Binds the rows of the custom clean list from fileInfos, by insertion order. Ticks are read from
 * and written to the activity's checkedFiles, keyed by path, and each change calls updateMenuSize.
 * A path whose file no longer exists gets a note after its size and a visible intercept view over
 * its row.
 */
package com.zenrefen.xbcleaner.ui.activities.timeclear;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.main.storage.IconLoader;
import app.util.AppUtils;

/** One row per path of the custom clean list (fileInfos, in list order); missing files are marked. */
public class UserFileAdapter extends RecyclerView.Adapter<UserFileAdapter.Holder> {
    public final ClearUserDefinedFileActivity activity;
    /**
     * Replaced as a whole by ScanRunnable; row order is its insertion order.
     */
    public LinkedHashMap<String, FileInfo> fileInfos = new LinkedHashMap<>();

    public UserFileAdapter(ClearUserDefinedFileActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_define_clear_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A LinkedHashMap has no index, so the values are copied into a list on each bind to take
        // the position-th one.
        FileInfo info = new ArrayList<>(fileInfos.values()).get(position);
        String path = info.path;
        File file = new File(path);
        IconLoader.loadIcon(holder.iconView, file);
        holder.nameText.setText(file.getName());
        holder.sizeText.setText("大小:" + AppUtils.formatSize(info.size) + (file.exists() ? "" : " 文件已不存在"));
        holder.pathText.setText(path);
        String source = AppUtils.getFileSource(path);
        // The source line is hidden when getFileSource gives null or an empty string.
        holder.sourceText.setVisibility(source == null || source.isEmpty() ? View.GONE : View.VISIBLE);
        holder.sourceText.setText(source);
        // Shown only over rows whose file does not exist.
        holder.interceptView.setVisibility(file.exists() ? View.GONE : View.VISIBLE);
        // The tick shown comes from checkedFiles, not from info.isChecked.
        holder.checkBox.setChecked(activity.checkedFiles.contains(path));
        holder.checkBox.setOnClickListener(v -> {
            // The new state is the opposite of the current membership in checkedFiles, so FileInfo
            // and the set agree after the click.
            info.isChecked = !activity.checkedFiles.contains(path);
            if (info.isChecked) {
                activity.checkedFiles.add(path);
            } else {
                activity.checkedFiles.remove(path);
            }
            activity.updateMenuSize();
        });
    }

    @Override
    public int getItemCount() {
        return fileInfos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;
        final TextView sizeText;
        final TextView pathText;
        final TextView sourceText;
        final CheckBox checkBox;
        final View interceptView;

        Holder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            nameText = itemView.findViewById(R.id.text_name);
            sizeText = itemView.findViewById(R.id.text_size);
            pathText = itemView.findViewById(R.id.text_path);
            sourceText = itemView.findViewById(R.id.text_source);
            checkBox = itemView.findViewById(R.id.checkbox);
            interceptView = itemView.findViewById(R.id.view_intercept_click);
        }
    }
}
