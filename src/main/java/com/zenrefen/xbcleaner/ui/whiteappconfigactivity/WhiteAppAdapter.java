/*
 * Lists apps, each with a check box that mirrors whether its package name is in WhiteList.apps. A
 * tap toggles the package name in that set, saves the set to preferences at once, and sends
 * refresh_config_ui as a local broadcast. The set, the stored copy and the check box therefore
 * change together. setItems swaps in the whole list and redraws every row.
 */
package com.zenrefen.xbcleaner.ui.whiteappconfigactivity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import java.util.ArrayList;
import java.util.List;

import app.space.cleansoftware.SoftwareInfo;

/** The apps of WhiteAppConfigActivity; a tap puts an app on the white list or takes it off. */
public class WhiteAppAdapter extends RecyclerView.Adapter<WhiteAppAdapter.ViewHolder> {
    public final WhiteAppConfigActivity activity;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    public List<SoftwareInfo> items = new ArrayList<>();

    public WhiteAppAdapter(WhiteAppConfigActivity activity) {
        this.activity = activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logoView;
        public final TextView nameView;
        public final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            logoView = view.findViewById(R.id.image_logo);
            nameView = view.findViewById(R.id.package_name);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    public void setItems(List<SoftwareInfo> list) {
        // Keeps the caller's list itself, not a copy, so later edits to that list show only after
        // another notify.
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_white_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SoftwareInfo info = items.get(position);
        holder.logoView.setImageDrawable(info.icon);
        holder.nameView.setText(info.name);
        // Set on every bind, because a recycled row's check box still shows the previous app's
        // state.
        holder.checkBox.setChecked(WhiteList.apps.contains(info.packageName));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the app wasn't listed, so one tap adds it and the next tap
            // removes it.
            if (!WhiteList.apps.remove(info.packageName)) {
                WhiteList.apps.add(info.packageName);
            }
            WhiteList.save();
            // Read back from the set after the toggle rather than flipped, so the box can't drift
            // from WhiteList.
            holder.checkBox.setChecked(WhiteList.apps.contains(info.packageName));
            // The space tab recolours its white list icon.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_config_ui"));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
