/*
 * OK handler for the rename dialog. It trims the typed name and renames the file in place, with
 * File.renameTo or, when FileUtils says a document tree is needed, through the document provider
 * using the tree uri stored for the storage root. On success it swaps the row at its position for
 * one holding the renamed file. A blank name or a failed rename shows a message and leaves the row
 * unchanged.
 */
package app.file.list;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.documentfile.provider.DocumentFile;

import com.zenrefen.xbcleaner.App;

import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.util.AppUtils;

import java.io.File;

public class RenameClickListener implements DialogInterface.OnClickListener {
    public final FileListAdapter adapter;
    public final EditText editText;
    public final File target;
    public final int position;

    public RenameClickListener(FileListAdapter adapter,EditText editText,File target,int position){
        this.adapter=adapter;
        this.editText=editText;
        this.target=target;
        this.position=position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName=editText.getText().toString().trim();
        if (!TextUtils.isEmpty(newName)) {
            File parentDir=target.getParentFile();
            // newFile is built the same way as the File.renameTo target, parent path plus
            // separator plus name, and is what the row shows after success.
            File newFile=new File(parentDir.getAbsolutePath()+ File.separator+newName);

            boolean renameSuccess=false;
            File currentFile=target;
            if(!FileUtils.needsDocumentTree()){
                renameSuccess=currentFile.renameTo(new File(currentFile.getParentFile().toString()+File.separator+newName));
            }else{
                // The tree uri is looked up by FileStore.storagePath, and the file is then
                // resolved to its document inside that tree.
                String treeUri = FileStore.safTreeUris.get(FileStore.storagePath);
                Uri uri = Uri.parse(treeUri);
                DocumentFile sdcardDocumentFile = DocumentFile.fromTreeUri(App.appContext, uri);
                DocumentFile documentFile= FileUtils.resolveDocumentFile(sdcardDocumentFile, currentFile);
                // rename through the document provider and keep the new document uri
                try {
                    // A false result and any exception are both treated as failure, so the row is
                    // left unchanged.
                    renameSuccess = documentFile.renameTo(newName);
                } catch (Exception ex) {
                    renameSuccess = false;
                }
            }
            if (renameSuccess) {
                // Replacing the item rather than editing it gives the row a new FileItem whose
                // selected flag is false.
                adapter.items.remove(position);
                adapter.items.add(position, new FileItem(newFile));
                adapter.notifyItemChanged(position);
            } else {
                AppUtils.showToast("重命名失败");
            }

        } else {

            // Whitespace-only input is empty after the trim and lands here.
            editText.setError("名字不能为空");
            AppUtils.showToast("名字不能为空");
        }
    }
}
