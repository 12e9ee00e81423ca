package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

public final class MainActivityClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public MainActivityClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    /**
     * Starts a new scan. The object returned by getActivity() must be a MainActivity, or the cast fails.
     */
    @Override
    public final void onClick(View view) {
        ((MainActivity) this.fragment.getActivity()).startScan();
    }
}
