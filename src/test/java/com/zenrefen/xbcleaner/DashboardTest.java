/*
 * Robolectric tests of the dashboard tab at 360x800 dp. They cover the pie chart's three slices
 * and its centre text, and the storage line. They check that pull-to-refresh and a finished scan
 * redraw both of these. They also cover the volume chooser, which grants a second card through the
 * system folder picker, and the clean button's choice between the app cleaner and the file
 * cleaner. The static helpers launch the app, select the tab, click dialog buttons, and read or
 * drain Robolectric's record of started activities; DataApps33Test reuses them and TreeProvider.
 * Slice values are in units of 1e9 bytes, so expected byte totals are divided by 1e9f.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrefen.xbcleaner.ui.spacefragment.DashboardFragment;
import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.filebrowser.FileStore;
import app.util.AppUtils;

/** The dashboard tab: the storage chart and line, the volume switch with its grant, the clean button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DashboardTest {

    /** Bytes of the start's tree outside Android/ (what the files slice counts), without the app's launch counter. */
    static final long TREE_FILES = 120_000 + 90_000 + 3_000 + 2_000 + 200_000 + 210_000 + 190_000 + 300_000
            + 500_000 + 25_000 + 25_000 + 12 * 1024 * 1024;

    /**
     * These class names are compared against startedClass() to tell which cleaner the clean button
     * opened.
     */
    private static final String SOFTWARE = CleanSoftwareActivity.class.getName(), FILES = CleanFileActivity.class.getName();

    /** Launches the app with "launch_scan" set; with it off, no scan runs. */
    static MainActivity launch(boolean scan) {
        // The flag is stored as the string "true" or "false". commit() writes it synchronously,
        // before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("launch_scan", String.valueOf(scan)).commit();
        if (scan) return AppHost.start();
        // Without a scan, the launch is done by hand: the write permission is granted up front,
        // SplashActivity is set up, and AppHost.next returns the MainActivity that the splash
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppHost.next(MainActivity.class);
    }

    /**
     * The method picks the dashboard item and takes the NavHostFragment's primary navigation
     * fragment. It returns only once the chart has data, so callers can read the slices at once.
     */
    static DashboardFragment dashboard(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        AppHost.idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        DashboardFragment dash = (DashboardFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        AppHost.waitFor(() -> dash.pieChart.getData() != null);
        return dash;
    }

    /**
     * The newest dialog must be a platform AlertDialog; idling after the click lets the click's
     * work finish.
     */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.idle();
    }

    /**
     * The method empties the record of started activities, so the next startedClass() sees only
     * what starts afterwards.
     */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    static String startedClass() {
        // The method returns null both when nothing was started and when the intent names no
        // component, as an implicit intent does.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void chartShowsTheVolumeAndRedrawsOnRefreshAndScanFinish() throws Exception {
        File root = AppHost.storage();
        MainActivity main = AppHost.start();
        DashboardFragment dash = dashboard(main);

        // Slices are read by index: 0 is files, 1 is apps, 2 is free.
        PieDataSet set = dash.pieChart.getData().getDataSet();
        assertEquals(3, set.getEntryCount());
        assertEquals("文件", set.getEntryForIndex(0).getLabel());
        assertEquals("软件", set.getEntryForIndex(1).getLabel());
        assertEquals("剩余", set.getEntryForIndex(2).getLabel());
        // The centre text is the volume's total from AppUtils.formatSize, after a line break.
        assertEquals("总\n" + AppUtils.formatSize(root.getTotalSpace()), dash.pieChart.getCenterText().toString());
        assertEquals("内部存储", dash.sdcardNameView.getText().toString());
        // The line is matched by pattern because the used and free sizes vary. Dots in the total
        // are escaped so that they match only a dot.
        assertTrue(dash.storeMsgView.getText().toString().matches("总" + AppUtils.formatSize(root.getTotalSpace())
                .replace(".", "\\.") + "，软件和文件合计占用[0-9.]+[KMGT]?B，剩余[0-9.]+[KMGT]?B"));

        // Pull to refresh counts the files again, new ones included.
        AppStart.write(new File(root, "Download/new.bin"), 3_000_000, 0);
        SwipeRefreshLayout swipe = dash.getView().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test set the refreshing state and call onRefresh() as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.waitFor(() -> Math.abs(dash.pieChart.getData().getDataSet().getEntryForIndex(0).getValue()
                - (TREE_FILES + 3_000_001) / 1e9f) < 1e-6);
        // The refresh must end by clearing the spinner.
        assertFalse(swipe.isRefreshing());

        // A finished scan redraws the chart and the storage line.
        dash.pieChart.setData(null);
        dash.storeMsgView.setText("");
        // The chart and the line were emptied just before, so the wait can pass only once the
        // finished scan, seen through FileStore.storageReady, has redrawn them.
        main.startScan();
        AppHost.waitFor(() -> FileStore.storageReady && dash.pieChart.getData() != null);
        assertTrue(dash.storeMsgView.getText().toString().startsWith("总"));
    }

    @Test
    public void slicesAddUpToTheVolume() throws Exception {
        File root = AppHost.storage();
        // Nested files count, the Android folder does not.
        AppStart.write(new File(root, "Documents/deep/er/notes.txt"), 700_000, 0);
        // This file under Android/data must stay out of the files slice, and the expected sum
        // below leaves it out.
        AppStart.write(new File(root, "Android/data/com.example.game/files/big.dat"), 900_000, 0);
        DashboardFragment dash = dashboard(AppHost.start());

        PieDataSet set = dash.pieChart.getData().getDataSet();
        float files = set.getEntryForIndex(0).getValue();
        float apps = set.getEntryForIndex(1).getValue();
        float free = set.getEntryForIndex(2).getValue();
        // The launch counter is read after launch and counts toward the files slice, although
        // TREE_FILES leaves it out.
        long launchCount = new File(root, "Documents/.xblaunchCount").length();
        assertEquals((TREE_FILES + launchCount + 700_000) / 1e9f, files, 1e-6);
        // The three slices must add up to the total only within 1e-3, that is 1,000,000 bytes, so
        // the apps slice is held to no exact value.
        assertEquals(root.getTotalSpace() / 1e9f, files + apps + free, 1e-3);
        // The byte total must also be stored under last_file_all_length; the default of -1 makes a
        // missing value fail.
        assertEquals(TREE_FILES + launchCount + 700_000, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("last_file_all_length", -1));
    }

    /** The system folder picker's side: every tree document has the name the test gives. */
    public static class TreeProvider extends ContentProvider {
        /**
         * The test sets this before each picker answer; it is static because Robolectric creates
         * the provider instance itself.
         */
        static String name;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row, whatever the URI or selection. MatrixCursor.addRow throws
         * unless the row's length matches the columns, so only a query for exactly one column
         * works.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{name});
            return cursor;
        }
        /**
         * The remaining methods change nothing and report nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Picks the volume in the dashboard's chooser, agrees to grant it, and answers the folder picker. */
    private void chooseAndGrant(MainActivity main, DashboardFragment dash, String volume, String pickedName, Uri tree) {
        dash.getView().findViewById(R.id.layout_sdcard).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // If the volume is listed twice, its last position wins; if it is not listed, index stays
        // -1.
        int index = -1;
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            if (volume.equals(chooser.getListView().getItemAtPosition(i))) index = i;
        }
        shadowOf(chooser.getListView()).performItemClick(index);
        AppHost.idle();
        // Picking a volume must first raise an explanation dialog, whose positive button then
        // opens the picker.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("授予软件允许访问当前存储卡的权限"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The picker request is taken from the main activity's record, so receiveResult answers
        // that very request.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        TreeProvider.name = pickedName;
        // The result carries the tree URI and the read, write and persistable grant flags.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        AppHost.idle();
    }

    /** A device with an SD card: the app's files folder on each volume, laid out as Android does. */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoVolumes extends ShadowContextImpl {
        /**
         * The card root is set by the test before launch and read on every call below.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Each volume gets Android/data/<package>/files/<type>; a null type makes the path end
            // in the text null.
            String tail = "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/" + type;
            // The primary volume is listed first and the card second.
            return new File[]{new File(Environment.getExternalStorageDirectory(), tail), new File(card, tail)};
        }
    }

    @Test
    @Config(shadows = TwoVolumes.class)
    public void otherVolumeIsGrantedThroughTheFolderPickerAndRemembered() throws Exception {
        // The card folder sits two levels above the primary root; its name, ABCD-1234, is the name
        // the chooser is searched for.
        File card = TwoVolumes.card = new File(AppHost.storage().getParentFile().getParentFile(), "ABCD-1234");
        AppStart.write(new File(card, "Music/live.mp3"), 40_000, 0);
        // The tree URIs below use this authority, so queries on them reach TreeProvider.
        String authority = "com.android.externalstorage.documents";
        Robolectric.setupContentProvider(TreeProvider.class, authority);
        MainActivity main = AppHost.start();
        DashboardFragment dash = dashboard(main);

        // A folder other than the card's root is refused.
        chooseAndGrant(main, dash, "ABCD-1234", "Download", DocumentsContract.buildTreeDocumentUri(authority, "ABCD-1234:Download"));
        // A tree whose document id names a folder under the card, not the card root, must be
        // refused. The chosen path stays on the card, but no tree URI is stored.
        assertEquals("路径选择错误，请选择存储卡的根路径", ShadowToast.getTextOfLatestToast());
        assertEquals(card.getAbsolutePath(), FileStore.storagePath);
        assertNull(FileStore.safTreeUris.get(card.getAbsolutePath()));

        // A document id of just the volume name and a colon is the card's root, which must be
        // accepted.
        Uri tree = DocumentsContract.buildTreeDocumentUri(authority, "ABCD-1234:");
        chooseAndGrant(main, dash, "ABCD-1234", "ABCD-1234", tree);
        assertEquals("选择成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ABCD-1234", dash.sdcardNameView.getText().toString());
        assertEquals(tree.toString(), FileStore.safTreeUris.get(card.getAbsolutePath()));
        // The grant is also written to sd_saf_list in the app's files folder.
        assertTrue(new File(main.getFilesDir(), "sd_saf_list").exists());

        // The next launch reads the grant back.
        FileStore.safTreeUris = new java.util.HashMap<>();
        // The map was replaced just before this launch, so the tree found afterwards can only have
        // come from that saved list.
        AppHost.start();
        assertEquals(tree.toString(), FileStore.safTreeUris.get(card.getAbsolutePath()));
    }

    @Test
    public void cleanButtonOpensTheAppCleanerOrOffersTheScanFirst() throws Exception {
        AppHost.storage();
        // The app is launched without a scan, so FileStore.storageReady is false at the first
        // click.
        MainActivity main = launch(false);
        DashboardFragment dash = dashboard(main);
        assertFalse(FileStore.storageReady);
        // Activities started during launch are drained, so startedClass() reports only the clean
        // button's.
        drainStarted();

        // With no slice chosen, the button opens the app cleaner.
        dash.cleanButton.performClick();
        assertEquals(SOFTWARE, startedClass());

        // With the files slice chosen, cleaning files first offers the scan.
        dash.pieChart.highlightValue(new Highlight(0, 0f, 0), true);
        // Index 0 is the files slice. Before a scan, the click must start nothing and raise the
        // scan question instead.
        dash.cleanButton.performClick();
        assertNull(startedClass());
        assertEquals("文件清理需要先扫描文件，是否扫描",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Agreeing starts the scan; once storageReady turns true, the same click opens the file
        // cleaner.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> FileStore.storageReady);
        dash.cleanButton.performClick();
        assertEquals(FILES, startedClass());

        // Clearing the choice goes back to the app cleaner.
        dash.pieChart.highlightValue(null, true);
        // A null highlight clears the choice.
        dash.cleanButton.performClick();
        assertEquals(SOFTWARE, startedClass());
    }
}
