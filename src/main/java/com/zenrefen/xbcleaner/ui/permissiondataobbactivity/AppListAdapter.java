/*
 * Shows AppEntry rows and launches the picker. refreshData filters and merges a new list;
 * startAuth records the asked app and launches ACTION_OPEN_DOCUMENT_TREE on the owning activity
 * under REQUEST_CODE. packageName and selectedPosition are static, so they outlast this adapter
 * and any rebuild of the list. isData chooses between the data and obb maps and paths throughout.
 */
package com.zenrefen.xbcleaner.ui.permissiondataobbactivity;

import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.FileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DataApps33Activity's rows: icon, name, package and tick; a tap on a row opens the system folder
 * picker at that app's Android/data (or obb) folder.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {

    /**
     * The activity receives the picker's result under this request code.
     */
    public static final int REQUEST_CODE = 33;
    /** The app and row the picker was last opened for. */
    public static String packageName;
    /**
     * Stays -1 until a picker is opened or refreshData finds the asked package.
     */
    public static int selectedPosition = -1;

    private final DataApps33Activity activity;
    private final boolean isData;
    private List<AppEntry> list = new ArrayList<>();

    public AppListAdapter(DataApps33Activity activity, boolean isData) {
        this.activity = activity;
        this.isData = isData;
    }

    /**
     * Shows the list less the apps already granted (they leave the list itself); ticks carry over by
     * package, and the asked app keeps its row number.
     */
    public void refreshData(List<AppEntry> newList, int from) {
        Map<String, String> granted = isData ? FileStore.dataSafMap : FileStore.obbSafMap;
        String root = isData ? FileStore.androidDataPath : FileStore.obbPath;
        // Grant keys are the root, a separator and the package name, so an app leaves the list
        // once its folder's grant is stored. removeIf changes the caller's list itself.
        newList.removeIf(entry -> granted.containsKey(root + File.separator + entry.packageName));
        for (int i = 0; i < newList.size(); i++) {
            AppEntry entry = newList.get(i);
            // Ticks are matched by package name across the old and new lists; a package not seen
            // before keeps its default of true.
            for (AppEntry old : list) {
                if (old.packageName.equals(entry.packageName)) {
                    entry.selected = old.selected;
                }
            }
            // Re-finds the asked app's index in the filtered list: if two granted apps above it
            // were removed, its index drops by two. If the asked app was removed itself,
            // selectedPosition keeps its old value.
            if (entry.packageName.equals(packageName)) {
                selectedPosition = i;
            }
        }
        list = newList;
        notifyDataSetChanged();
    }

    public void startAuth(int position, AppEntry entry) {
        selectedPosition = position;
        packageName = entry.packageName;
        // The id names that package's folder under Android/data or Android/obb on the primary
        // volume, for example primary:Android/data/com.example.app.
        String documentId = "primary:Android/" + (isData ? "data/" : "obb/") + entry.packageName;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // EXTRA_INITIAL_URI only sets where the picker opens; the user can still pick a different
        // folder.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", documentId));
        // The persistable flag lets the returned grant be kept across restarts through
        // takePersistableUriPermission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppEntry entry = list.get(position);
        holder.icon.setImageDrawable(entry.icon);
        holder.name.setText(entry.name);
        holder.packageName.setText(entry.packageName);
        // The listener is cleared before setChecked so that a recycled holder's old listener does
        // not write this state into the entry it was bound to before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(entry.selected);
        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> entry.selected = isChecked);
        // The position is read at click time, so it reflects moves made since binding.
        holder.itemView.setOnClickListener(v -> startAuth(holder.getAdapterPosition(), entry));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView packageName;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_app_icon);
            name = itemView.findViewById(R.id.text_app_name);
            packageName = itemView.findViewById(R.id.text_package_name);
            check = itemView.findViewById(R.id.check_box);
        }
    }
}
