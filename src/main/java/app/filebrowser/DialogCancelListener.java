/*
 * Records that the settings prompt has been shown when the dialog is cancelled, so dismissing it
 * counts the same as answering it.
 */
package app.filebrowser;

import android.content.DialogInterface;

import com.zenrefen.xbcleaner.MainActivity;

import app.main.storage.Preferences;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public DialogCancelListener(MainActivity activity){
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        Preferences.setSettingsPromptShown(true);
    }
}
