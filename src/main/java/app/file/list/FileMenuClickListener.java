/*
 * Row menu handler that opens a popup for the row, using the folder or file menu by type. It
 * titles the pin and custom-clean entries by whether the row's path is in FileStore's pinned and
 * user-defined sets. It then passes those two flags to the listener that performs the chosen
 * action. The custom-clean entry is hidden unless the preference enables it.
 */
package app.file.list;

import android.view.MenuItem;
import android.view.View;

import com.zenrefen.xbcleaner.R;

import androidx.appcompat.widget.PopupMenu;

import app.filebrowser.FileStore;
import app.main.storage.Preferences;

import java.io.File;

public class FileMenuClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final File file;
    public final int position;

    public FileMenuClickListener(FileListAdapter adapter, File file, int position){
        this.adapter=adapter;
        this.file=file;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        if (file.isDirectory()) {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            popupMenu.getMenuInflater().inflate(R.menu.folder_menu, popupMenu.getMenu());
            MenuItem topItem = popupMenu.getMenu().findItem(R.id.menu_top);
            // The title names the action to take, so a pinned row offers unpin. Pinned means the
            // path is in FileStore.pinnedPaths.
            boolean isTop = FileStore.pinnedPaths.contains(adapter.items.get(position).file.getAbsolutePath());
            topItem.setTitle(isTop ? "取消置顶" : "置顶");
            MenuItem addInUserDefinedClearMenu = popupMenu.getMenu().findItem(R.id.menu_add_in_user_defined_clear);
            // The custom-clean entry shows only when the preference enables it. A path already in
            // userDefinedPaths gets the remove title.
            addInUserDefinedClearMenu.setVisible(Preferences.isUserDefinedClearEnabled());
            // The row is read through items at the bound position, so this checks the path at that
            // index when the menu opens.
            boolean isAdd = FileStore.userDefinedPaths.contains(adapter.items.get(position).file.getAbsolutePath());
            addInUserDefinedClearMenu.setTitle(isAdd ? "移除出自定义清理" : "加入自定义清理");

            popupMenu.show();
            // The flags go with the listener, so it acts on the same state the titles showed.
            popupMenu.setOnMenuItemClickListener(new FileDialogMenuListener(adapter, position, isTop, v, isAdd));
        } else {
            // Same steps as the folder branch, with the file menu and FileActionMenuListener in
            // place of the folder menu and FileDialogMenuListener.
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            popupMenu.getMenuInflater().inflate(R.menu.file_menu, popupMenu.getMenu());
            MenuItem topItem = popupMenu.getMenu().findItem(R.id.menu_top);
            boolean isTop = FileStore.pinnedPaths.contains(adapter.items.get(position).file.getAbsolutePath());
            topItem.setTitle(isTop ? "取消置顶" : "置顶");
            MenuItem addInUserDefinedClearMenu = popupMenu.getMenu().findItem(R.id.menu_add_in_user_defined_clear);
            addInUserDefinedClearMenu.setVisible(Preferences.isUserDefinedClearEnabled());
            boolean isAdd = FileStore.userDefinedPaths.contains(adapter.items.get(position).file.getAbsolutePath());
            addInUserDefinedClearMenu.setTitle(isAdd ? "移除出自定义清理" : "加入自定义清理");
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new FileActionMenuListener(adapter, position, isTop, v, isAdd));
        }
    }
}
