package app.cleaner.files;

import android.content.DialogInterface;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;
    public ConfirmDialogListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any button wired to this listener starts a scan, because which is not checked. getActivity()
        // must return a MainActivity or the cast throws.
        ((MainActivity) fragment.getActivity()).startScan();
    }
}
