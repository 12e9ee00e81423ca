/*
 * Tests SpaceFragment, the space tab, outside the main activity, by hosting it in
 * fragment-testing's empty container activity. space() launches the fragment and keeps the
 * scenario in a static field so that tests can move its lifecycle later or detach and re-attach
 * it. Menu items are checked through menu(), which returns the class name of the activity the item
 * started. The pie chart holds three slices in GB, in the order files, apps, free, and files()
 * reads the files slice. Write permission is granted through grant() before space() is called,
 * except in the test that checks how the tab behaves without it.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.testing.FragmentScenario;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.zenrefen.xbcleaner.ui.spacefragment.SpaceFragment;
import com.zenrefen.xbcleaner.ui.whiteappconfigactivity.WhiteAppConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

import app.filebrowser.FileStore;
import app.main.storage.Preferences;
import app.util.AppUtils;

/** The later version's space tab (SpaceFragment), hosted in fragment-testing's container. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SpaceTabTest {

    static FragmentScenario<SpaceFragment> scenario;

    static SpaceFragment space() {
        // The container activity of fragment-testing, as its own manifest declares it.
        android.content.pm.ActivityInfo host = new android.content.pm.ActivityInfo();
        // Robolectric resolves activities only from the manifests it knows, so the container
        // activity is registered with the shadow package manager before launchInContainer starts
        // it.
        host.name = "androidx.fragment.app.testing.FragmentScenario$EmptyFragmentActivity";
        host.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(host);
        scenario = FragmentScenario.launchInContainer(SpaceFragment.class, null, R.style.Theme_XBCleaner, (FragmentFactory) null);
        SpaceFragment[] fragment = new SpaceFragment[1];
        // onFragment runs its action on the main thread before returning, so the one-element array
        // carries the instance out of the lambda.
        scenario.onFragment(f -> fragment[0] = f);
        return fragment[0];
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picks a menu item of the fragment's toolbar and returns the class the app then started, if any. */
    static String menu(SpaceFragment space, int id) {
        // Drains the queue first so that startedClass returns only what this item started, or null
        // if it started nothing.
        DashboardTest.drainStarted();
        space.onMenuItemClick(space.toolbar.getMenu().findItem(id));
        AppHost.idle();
        return DashboardTest.startedClass();
    }

    private static boolean tinted(ImageView icon, String color) {
        // Relies on the equality of PorterDuffColorFilter, so the icon must carry exactly this
        // color with SRC_ATOP.
        return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP).equals(icon.getColorFilter());
    }

    private static float files(SpaceFragment space) {
        return space.pieChart.getData().getDataSet().getEntryForIndex(0).getValue();
    }

    @Test
    public void chartLineRefreshMenuAndCleanButton() throws Exception {
        File root = AppHost.storage();
        grant();
        SpaceFragment space = space();
        // The chart is filled by background work, so the test waits until data is present and the
        // refresh spinner has stopped.
        AppHost.waitFor(() -> space.pieChart.getData() != null && !space.refreshLayout.isRefreshing());

        PieDataSet set = space.pieChart.getData().getDataSet();
        assertEquals("文件", set.getEntryForIndex(0).getLabel());
        assertEquals("软件", set.getEntryForIndex(1).getLabel());
        assertEquals("剩余", set.getEntryForIndex(2).getLabel());
        // Files outside Android/ count; the three slices make up the volume.
        assertEquals(DashboardTest.TREE_FILES / 1e9f, files(space), 1e-6);
        assertEquals(root.getTotalSpace() / 1e9f, files(space) + set.getEntryForIndex(1).getValue()
                + set.getEntryForIndex(2).getValue(), 1e-3);
        assertEquals(DashboardTest.TREE_FILES, Preferences.prefs.getLong("last_file_all_length", -1));
        assertEquals("内部存储", space.sdcardNameText.getText().toString());
        assertTrue(space.sdcardStoreText.getText().toString().startsWith("总" + AppUtils.formatSize(root.getTotalSpace()) + "，软件和文件合计占用"));

        // Pull to refresh counts the files again.
        AppStart.write(new File(root, "Download/new.bin"), 3_000_000, 0);
        space.refreshLayout.setRefreshing(true);
        space.storageSpaceListener.onRefresh();
        // The wait ends once the files slice has grown by exactly the 3,000,000 bytes just
        // written.
        AppHost.waitFor(() -> Math.abs(files(space) - (DashboardTest.TREE_FILES + 3_000_000) / 1e9f) < 1e-6);
        assertFalse(space.refreshLayout.isRefreshing());

        // The file page waits for a finished scan; the other entries open their screens.
        assertNull(menu(space, R.id.clear_file));
        assertEquals("请等待一会儿，待扫描完成", ShadowToast.getTextOfLatestToast());
        FileStore.storageReady = true;
        assertEquals(com.zenrefen.xbcleaner.ui.cleanfile.CleanFileActivity.class.getName(), menu(space, R.id.clear_file));
        assertEquals(com.zenrefen.xbcleaner.ui.softwareclean.CleanSoftwareActivity.class.getName(), menu(space, R.id.clear_software));
        assertEquals("com.zenrefen.xbcleaner.ui.settings.SettingsActivity", menu(space, R.id.settings));
        assertEquals("com.zenrefen.xbcleaner.ui.login.LoginActivity", menu(space, R.id.personal_center));
        // With the login flag set, the same item leads to the personal center instead of the login
        // screen.
        Preferences.prefs.edit().putBoolean("is_login", true).commit();
        assertEquals("com.zenrefen.xbcleaner.ui.personalcenter.PersonalCenterActivity", menu(space, R.id.personal_center));
        // From Android 11 the volume is the internal storage only.
        assertNull(menu(space, R.id.change_sdcard));
        assertEquals(space.getString(R.string.toast_no_other_sdcard), ShadowToast.getTextOfLatestToast());

        // The clean button opens the app cleaner, or the file cleaner once the files slice is tapped.
        space.cleanText.performClick();
        assertEquals(com.zenrefen.xbcleaner.ui.softwareclean.CleanSoftwareActivity.class.getName(), DashboardTest.startedClass());
        // Highlighting entry 0, the files slice, sends the clean button to the file cleaner;
        // clearing the highlight sends it back to the app cleaner.
        space.pieChart.highlightValue(new Highlight(0, 0, 0), true);
        space.cleanText.performClick();
        assertEquals(com.zenrefen.xbcleaner.ui.cleanfile.CleanFileActivity.class.getName(), DashboardTest.startedClass());
        space.pieChart.highlightValue(null, true);
        space.cleanText.performClick();
        assertEquals(com.zenrefen.xbcleaner.ui.softwareclean.CleanSoftwareActivity.class.getName(), DashboardTest.startedClass());

        // A view made again (the tab left on the back stack and shown again) hears a finished scan once.
        scenario.onFragment(f -> f.getParentFragmentManager().beginTransaction().detach(f).commitNow());
        scenario.onFragment(f -> f.getParentFragmentManager().beginTransaction().attach(f).commitNow());
        // Set before the broadcast, since the tab asks for app paths only when this flag is set.
        Preferences.prefs.edit().putBoolean("show_privacy_agree", true).commit();
        int[] asked = {0};
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(space.requireContext());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked[0]++;
            }
        }, new IntentFilter("obtain_all_app_path_and_name"));
        broadcasts.sendBroadcast(new Intent("scan_finish"));
        AppHost.idle();
        // If a receiver from the destroyed view were still registered, one scan_finish would give
        // two requests instead of one.
        assertEquals(1, asked[0]);
    }

    @Test
    public void withoutPermissionThePanelAsksAndTheChartFollowsTheGrant() throws Exception {
        AppHost.storage();
        SpaceFragment space = space();
        assertEquals(View.VISIBLE, space.permissionLayout.getVisibility());
        // Without permission the chart stays INVISIBLE, not GONE, while the panel asks for access.
        assertEquals(View.INVISIBLE, space.pieChart.getVisibility());

        space.getView().findViewById(R.id.button_gain_permission).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(space.requireActivity()).getLastRequestedPermission().requestedPermissions[0]);

        grant();
        // Moving down to STARTED and back up to RESUMED runs onResume again, and that is where the
        // tab checks the permission once more.
        scenario.moveToState(Lifecycle.State.STARTED);
        scenario.moveToState(Lifecycle.State.RESUMED);
        assertEquals(View.GONE, space.permissionLayout.getVisibility());
        assertEquals(View.VISIBLE, space.pieChart.getVisibility());
        AppHost.waitFor(() -> space.pieChart.getData() != null);
    }

    @Test
    public void configIconsEditTheCleanOptionsAndTheWhiteList() throws Exception {
        AppHost.storage();
        grant();
        AppHost.installApp("com.example.game", "示例游戏", null);
        AppHost.installApp("com.example.tool", "Tool Box", null);
        SpaceFragment space = space();
        // Both icons start grey because no clean option is set and no app is on the white list.
        assertTrue(tinted(space.cleanConfigIcon, "#C6C6C6"));
        assertTrue(tinted(space.whiteListIcon, "#C6C6C6"));

        // Any clean option lights its icon, the temporary files' one included.
        Preferences.prefs.edit().putBoolean("scanned_clean_question_tmp", true).commit();
        // The refresh_config_ui broadcast makes the tab read the options again and recolor its
        // icons.
        LocalBroadcastManager.getInstance(space.requireContext()).sendBroadcast(new Intent("refresh_config_ui"));
        AppHost.idle();
        assertTrue(tinted(space.cleanConfigIcon, "#4A8BDB"));
        space.cleanConfigIcon.performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The options dialog lists five options; tapping item 0 turns on the empty-folder option.
        assertEquals(5, options.getListView().getCount());
        shadowOf(options.getListView()).performItemClick(0);
        assertTrue(Preferences.prefs.getBoolean("scanned_clean_empty_folders", false));

        // The white list: apps with search; a ticked app is kept and lights the icon.
        DashboardTest.drainStarted();
        space.whiteListIcon.performClick();
        WhiteAppConfigActivity white = AppHost.next(WhiteAppConfigActivity.class);
        AppHost.waitFor(() -> white.appsLoaded);
        assertEquals(2, white.adapter.getItemCount());
        android.widget.EditText search = white.findViewById(R.id.edit_search_app);
        search.setText("TOOL");
        // The filter "TOOL" still matches "Tool Box", so the matching ignores case.
        assertEquals(1, white.adapter.getItemCount());
        assertEquals("Tool Box", white.adapter.items.get(0).name);
        RecyclerView list = white.findViewById(R.id.recycler_view_app_list);
        // Runs main-looper tasks due within 50 ms, so the filtered list has its view holders
        // before the first row is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertEquals(Set.of("com.example.tool"), Preferences.prefs.getStringSet("white_app_list", null));
        // The white list is saved as a string set, and the tab's icon turns blue while the white
        // list activity is still open.
        assertTrue(tinted(space.whiteListIcon, "#4A8BDB"));
        search.setText("");
        assertEquals(2, white.adapter.getItemCount());
    }
}
