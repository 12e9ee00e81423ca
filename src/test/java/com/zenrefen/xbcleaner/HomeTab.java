/*
 * Helpers shared by the home and screen tests for reaching HomeFragment, reading texts, waiting
 * for values, finding the latest AlertDialog, and laying out a RecyclerView so its rows can be
 * clicked. All of them are static and read Robolectric's global dialog and started-activity
 * records. Their results therefore depend on what the test has shown or started before.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/** What the home tab's tests share: the fragment, its texts, the app's dialogs and lists. */
final class HomeTab {

    private HomeTab() {
    }

    static HomeFragment home(MainActivity main) {
        // The nav host's primary navigation fragment is the tab on screen, so the cast holds only
        // while the home tab is shown.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the value reaches what is expected, then compares (so a wrong value fails with both shown). */
    static <T> void await(T expected, Supplier<T> actual) {
        try {
            // If waitFor fails with an AssertionError, the value is read once more and compared,
            // so the failure shows both the expected and actual values.
            AppHost.waitFor(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    /** The latest framework AlertDialog, if showing (CleanListDialog, copy / move, the tip...). */
    static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a framework AlertDialog or is no longer
        // showing.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits for the latest dialog to be a showing AlertDialog with this title. */
    static AlertDialog alert(String title) {
        // String.valueOf turns a null title into text for the comparison. The dialog is looked up
        // again after the wait because the value is not kept.
        await(title, () -> alert() == null ? null : String.valueOf(shadowOf(alert()).getTitle()));
        return alert();
    }

    /** The list of a dialog or screen, laid out so its rows exist. */
    static RecyclerView list(View root) {
        RecyclerView list = find(root, RecyclerView.class);
        // An exact 720 by 4000 pass gives the list room to bind its rows, so
        // findViewHolderForAdapterPosition has holders to return. Callers lay the list out again
        // after its data changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    static <V extends View> V find(View view, Class<V> type) {
        // Searches depth first, checking the given view before its children. The first match in
        // child order wins, and null means there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Forgets the activities the app started so far (the start's own screens). */
    static void drainStarted() {
        // Each call takes one started intent, and the loop ends once none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
