/*
 * Helpers the file tab tests share, all working on the live FileSortFragment. open switches the
 * bottom navigation and takes the fragment from the nav host, row scrolls to a name and lays the
 * list out so that row's view holder exists, and tap, menu and pick build on row to click rows and
 * their popup menus. The dialog helpers always act on the latest dialog, and MediaStoreHost
 * answers MediaStore queries from an in-memory SQLite table. Most helpers idle the main looper
 * afterwards so queued UI work has run before the test looks.
 */
package com.zenrefen.xbcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.file.list.FileItem;

/** What the file tab's tests share: the tab, its rows, the row menus (androidx PopupMenu) and dialogs. */
final class FileTab {

    /**
     * Only static helpers, so no instances.
     */
    private FileTab() {
    }

    static FileSortFragment open(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        AppHost.idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (FileSortFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Names in adapter order, so duplicate names such as search results from two folders each
     * appear.
     */
    static List<String> names(FileSortFragment tab) {
        List<String> names = new ArrayList<>();
        for (FileItem item : tab.fileAdapter.items) names.add(item.file.getName());
        return names;
    }

    /** The row showing this name, scrolled to and laid out. */
    static RecyclerView.ViewHolder row(FileSortFragment tab, String name) {
        // The first row with that name is taken; a missing name fails with the whole listing for
        // diagnosis.
        int position = names(tab).indexOf(name);
        if (position < 0) throw new AssertionError(name + " is not listed: " + names(tab));
        // Putting the row at the top and then laying out makes its view holder exist before
        // lookup.
        tab.fileLayoutManager.scrollToPositionWithOffset(position, 0);
        layout(tab);
        return tab.fileRecyclerView.findViewHolderForAdapterPosition(position);
    }

    static void layout(FileSortFragment tab) {
        RecyclerView list = tab.fileRecyclerView;
        // The fixed 720 by 1000 size gives every test the same number of visible rows, which the
        // scroll and fast-scroll checks rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
    }

    static void tap(FileSortFragment tab, String name) {
        row(tab, name).itemView.performClick();
        AppHost.idle();
    }

    /** Opens the row's "⋮" menu and returns the titles it shows. */
    static List<String> menu(FileSortFragment tab, String name) {
        // Opens the menu, then reads the shown titles from the popup's list adapter.
        row(tab, name).itemView.findViewById(R.id.image_file_menu_more).performClick();
        AppHost.idle();
        List<String> titles = new ArrayList<>();
        ListAdapter items = popupList().getAdapter();
        for (int i = 0; i < items.getCount(); i++) titles.add(String.valueOf(((MenuItem) items.getItem(i)).getTitle()));
        return titles;
    }

    /** Opens the row's "⋮" menu and picks the item with this title. */
    static void pick(FileSortFragment tab, String name, String title) {
        // A missing title fails listing the titles that were shown.
        int index = menu(tab, name).indexOf(title);
        if (index < 0) throw new AssertionError("no menu item " + title + " in " + menu(tab, name));
        // The title's index in the menu serves as both position and id of the clicked item.
        popupList().performItemClick(null, index, index);
        AppHost.idle();
    }

    /** The list of the popup menu shown last (a window of its own). */
    static ListView popupList() {
        // The popup is the last added window; its first children are walked down to the ListView,
        // failing if a leaf or empty group comes first.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View window = windows.get(windows.size() - 1);
        while (!(window instanceof ListView)) {
            if (!(window instanceof ViewGroup) || ((ViewGroup) window).getChildCount() == 0) throw new AssertionError("no popup menu is showing");
            window = ((ViewGroup) window).getChildAt(0);
        }
        return (ListView) window;
    }

    /** Forgets the activities the app started so far. */
    static void drainStarted() {
        // Each call pops one started intent, so the loop runs until none are left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Drops a temp container row (its drag carries the path as its clip's label) on the file list. */
    static void drop(FileSortFragment tab, File file) {
        // The path travels as the clip's label; the drag start carries only the clip description
        // and the drop carries the clip itself, as the platform delivers them.
        ClipData clip = ClipData.newIntent(file.getPath(), new Intent());
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            tab.fileRecyclerView.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, null, clip.getDescription(),
                    action == DragEvent.ACTION_DROP ? clip : null, null, null, false));
        }
    }

    /** "+", then 文件 (0) or 文件夹 (1), then the name. */
    static void create(FileSortFragment tab, int kind, String name) {
        tab.addButton.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, kind, kind);
        enterName(name);
    }

    /** Types a name into the shown name dialog (layout_edit_file_name) and presses OK. */
    static void enterName(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_file_name)).setText(name);
        ok();
    }

    /**
     * The device's media store as the search asks it (MediaStore.Files "external"): one row per file under the
     * storage root, plus the rows given (paths elsewhere), queried with SQLite as on a device.
     */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * In-memory database created in onCreate, one per provider instance.
         */
        private SQLiteDatabase db;
        /**
         * Count of inserts so far; new picture ids are 1, 2 and so on.
         */
        private int inserted;

        static void install(File root, String... elsewhere) {
            // Registering under the MediaStore authority makes the app's resolver reach this host;
            // each install makes a new provider with an empty table and the count at zero.
            MediaStoreHost host = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
            // Every file under the root gets a row, walked recursively; folders get none.
            host.add(root);
            for (String path : elsewhere) host.row(new File(path));
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns the rows are given; a query asking for another column fails in
            // SQLite.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, _data TEXT, bucket_id INTEGER)");
            return true;
        }

        private void add(File folder) {
            for (File file : folder.listFiles()) {
                if (file.isDirectory()) add(file);
                else row(file);
            }
        }

        private void row(File file) {
            ContentValues values = new ContentValues();
            values.put("_display_name", file.getName());
            // title is the name without its last extension: "report.pdf" becomes "report", and a
            // name with no dot stays whole.
            values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            values.put("_data", file.getPath());
            // The parent path's hashCode, so all files of one folder share a bucket_id.
            values.put("bucket_id", file.getParent().hashCode());
            db.insert("files", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored; every query runs on the one table with the caller's projection,
            // selection, arguments and order.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** A new picture (the preview's share): its content goes to the stream the test gives for its uri. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // No row is stored; the returned uri only numbers the insert, so a stream registered
            // for that uri receives what the caller writes.
            return ContentUris.withAppendedId(uri, ++inserted);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Presses OK (button1 in both the framework's and androidx's AlertDialog) of the latest dialog. */
    static void ok() {
        // button1 is the positive button, then the looper is idled so the click's work has run.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppHost.idle();
    }
}
