/*
 * Binds a list of FileItem entries to rows with an icon, name, path, optional size and a check
 * box. Selection lives in each FileItem's selected flag, toggled by one CheckBoxClickListener
 * shared by the row and its check box. getCheckedPaths collects the absolute paths of selected
 * items in list order. The size line shows only when showSize is true and FileStore.fileIndex has
 * the path.
 */
package app.filelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import app.file.list.FileItem;
import app.filebrowser.FileStore;
import app.helper.StringBuilderUtils;
import app.main.storage.IconLoader;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCheckAdapter extends RecyclerView.Adapter{
    public List<FileItem> items = new ArrayList<>();

    /**
     * The given list is copied into this adapter's own list, so adding or removing items in the
     * caller's list afterwards doesn't change the rows.
     */
    public FileCheckAdapter(List<FileItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns an empty list when nothing is selected; e.g. items A, B and C with only C selected
     * give a list holding C's absolute path.
     */
    public List<String> getCheckedPaths(){
        List<String> result = new ArrayList<>();
        for (FileItem item : items) {
            if(item.selected){
                result.add(item.file.getAbsolutePath());
            }
        }
        return result;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = StringBuilderUtils.inflate(parent, R.layout.item_file_check, parent, false);
        return new FileCheckViewHolder(view);
    }

    public View.OnClickListener clickListener;
    //是否显示文件大小
    public boolean showSize = false;
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileCheckViewHolder vh = (FileCheckViewHolder) holder;
        FileItem item = items.get(position);
        File file = item.file;
        IconLoader.loadIcon(vh.icon,file);
        vh.nameView.setText(file.getName());
        String absolutePath = file.getAbsolutePath();
        // The size view is hidden in every other case, and it has to be set back to visible here
        // because a recycled holder may have been hidden by an earlier bind.
        if (showSize && FileStore.fileIndex.containsKey(absolutePath)) {
            vh.sizeView.setVisibility(View.VISIBLE);
            long size = FileStore.fileIndex.get(absolutePath).length;
            vh.sizeView.setText(StringBuilderUtils.newBuilder("大小：").append(AppUtils.formatSize(size)).toString());
        }else {
            vh.sizeView.setVisibility(View.GONE);
        }
        vh.pathView.setText(absolutePath);
        vh.checkBox.setChecked(item.selected);

        // One listener serves both the check box and the whole row, so tapping either toggles the
        // item; the field keeps the listener from the latest bind.
        vh.checkBox.setOnClickListener(clickListener = new CheckBoxClickListener(this,item,position));
        vh.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FileCheckViewHolder extends RecyclerView.ViewHolder{

        public final ImageView icon;
        public final TextView nameView;
        public final TextView sizeView;
        public final TextView pathView;
        public final CheckBox checkBox;

        public FileCheckViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            nameView = itemView.findViewById(R.id.text_name);
            sizeView = itemView.findViewById(R.id.text_size);
            pathView = itemView.findViewById(R.id.text_path);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
