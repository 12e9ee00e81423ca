/*
 * Marks the settings prompt as shown when a dialog button is pressed, whatever button index
 * arrives in which, so the prompt counts as answered.
 */
package app.filebrowser;

import android.content.DialogInterface;

import com.zenrefen.xbcleaner.MainActivity;

import app.main.storage.Preferences;

public class DialogOkListener implements DialogInterface.OnClickListener {
    public DialogOkListener(MainActivity activity){
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Preferences.setSettingsPromptShown(true);
    }
}
