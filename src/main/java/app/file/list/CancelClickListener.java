/*
 * Dialog cancel handler that only rebinds every row of the adapter, so rows redraw from their
 * current items after the dialog closes.
 */
package app.file.list;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final FileListAdapter adapter;

    public CancelClickListener(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.notifyDataSetChanged();
    }
}
