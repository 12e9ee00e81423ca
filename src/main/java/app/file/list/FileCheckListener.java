package app.file.list;

import android.view.View;

public class FileCheckListener implements View.OnClickListener {
    public final FileItem item;

    public FileCheckListener(FileListAdapter adapter, FileItem item){
        this.item=item;
    }

    @Override
    public void onClick(View v) {
        // Flips only the flag. The CheckBox already shows its own toggle, so no rebind is made.
        item.selected ^= true;
    }
}
