package com.zenrefen.xbcleaner.ui.activities.timeclear;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrefen.xbcleaner.R;

import java.text.SimpleDateFormat;

import app.main.storage.Preferences;
import app.util.AppUtils;

/** Tells whether today's timed clean has run and switches the daily clean on or off. */
public class TimeClearDialog {

    /**
     * Fills the dialog view with today's clean state and the daily switch, then shows it; nowDay
     * must use the same day key as whatever stores time_clear_day.
     */
    public static void initView(ClearUserDefinedFileActivity activity, ImageView timeClearIcon) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_toggle_time_clear, null);
        TextView timeClearTime = dialogView.findViewById(R.id.text_clear_time);
        int nowDay = (int) AppUtils.toDayKey(System.currentTimeMillis());
        // A stored day of 0 is the default when nothing was saved.
        if (Preferences.prefs.getInt("time_clear_day", 0) == nowDay) {
            // clear_time is shown as hours and minutes of that run.
            long clearTime = Preferences.prefs.getLong("clear_time", 0);
            timeClearTime.setText("今日已清理，清理时间" + new SimpleDateFormat("HH:mm").format(clearTime) + "分");
        } else {
            timeClearTime.setText("今日还未清理");
        }
        SwitchMaterial switchButton = dialogView.findViewById(R.id.switch_button);
        // The daily clean counts as on when time_clear_on has never been saved.
        switchButton.setChecked(Preferences.prefs.getBoolean("time_clear_on", true));
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The switch is saved at once with apply; OK and Cancel only close the dialog and undo
            // nothing.
            Preferences.prefs.edit().putBoolean("time_clear_on", isChecked).apply();
            // The icon passed in is tinted in step with the switch.
            timeClearIcon.setColorFilter(Color.parseColor(isChecked ? "#2d8ee4" : "#000000"));
        });
        new AlertDialog.Builder(activity)
                .setTitle("定期清理")
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
