/*
 * Holds the views of one file or folder row, looked up once from either item layout, and fills the
 * source-app label.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.zenrefen.xbcleaner.R;

/** One row of item_folder / item_file; text_why carries the row's source app. */
public class FileViewHolder extends RecyclerView.ViewHolder {
    public final View topIcon, moreButton, addToTmpContainerButton, encryptTag;
    public final ImageView fileImage;
    public final TextView fileName, fileDetail, filePath, sourceText;
    public final CheckBox selectCheckBox;

    /**
     * findViewById returns null for an id the inflated layout lacks, so a field can be null if
     * that layout has no such view.
     */
    public FileViewHolder(View itemView) {
        super(itemView);
        topIcon = itemView.findViewById(R.id.view_mask);
        fileImage = itemView.findViewById(R.id.image_icon);
        encryptTag = itemView.findViewById(R.id.text_encrypt_tag);
        fileName = itemView.findViewById(R.id.text_name);
        fileDetail = itemView.findViewById(R.id.text_sub_msg);
        filePath = itemView.findViewById(R.id.text_path);
        sourceText = itemView.findViewById(R.id.text_why);
        selectCheckBox = itemView.findViewById(R.id.checkbox);
        moreButton = itemView.findViewById(R.id.image_file_menu_more);
        addToTmpContainerButton = itemView.findViewById(R.id.image_add_to_temp_container);
    }

    public void showSource(String path) {
        // An empty source hides the label, and the text is set either way, so a recycled row never
        // keeps an older app name.
        String source = AppUtils.getFileSource(path);
        sourceText.setVisibility(source.isEmpty() ? View.GONE : View.VISIBLE);
        sourceText.setText(source);
    }
}
