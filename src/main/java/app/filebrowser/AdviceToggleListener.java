/*
 * Writes the switch state, inverted, to the shared preferences: checking the switch saves
 * show_clean_advice as false and unchecking saves true. apply() writes in the background.
 */
package app.filebrowser;

import android.widget.CompoundButton;

import app.main.storage.Preferences;
import com.zenrefen.xbcleaner.MainActivity;

public class AdviceToggleListener implements CompoundButton.OnCheckedChangeListener {

    public AdviceToggleListener(MainActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Preferences.prefs.edit()
                .putBoolean("show_clean_advice", !isChecked)
                .apply();
    }
}
