package app.cleaner.files;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;
    public ConfirmDialogListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button wired to this listener starts a scan, because i is not checked. getActivity()
        // must return a MainActivity or the cast throws.
        Activity activity = fragment.getActivity();
        ((MainActivity) activity).startScan();
    }
}
