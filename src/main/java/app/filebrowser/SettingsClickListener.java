/*
 * Opens SettingsActivity from the main activity when the dialog button is pressed, and records
 * that the settings prompt has been shown so the prompt counts as handled.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.settingactivity.SettingsActivity;

import app.main.storage.Preferences;

public class SettingsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public SettingsClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
        Preferences.setSettingsPromptShown(true);
    }
}
