/*
 * Switches the host's shared file adapter between search display and folder display as the search
 * action view opens and closes. Both callbacks return true, which lets the menu item expand and
 * collapse.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.view.MenuItem;

/** While the search box is open rows show their path; closing it lists the folder again. */
public class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public final SearchHost fragment;

    public SearchExpandListener(SearchHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        fragment.fileAdapter.setShowPath(true);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        fragment.fileAdapter.setShowPath(false);
        // Search hits are replaced with the contents of currentDirectory, so the host must have
        // set currentDirectory before the search collapses.
        fragment.fileAdapter.setData(fragment.currentDirectory);
        return true;
    }
}
