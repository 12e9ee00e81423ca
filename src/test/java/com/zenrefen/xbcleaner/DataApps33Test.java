/*
 * Robolectric tests of the screen that grants access to other apps' Android/data folders one app
 * at a time. They also test AuthDOAccessibilityService, which presses the confirm button in the
 * system picker's window. open() installs three apps, opens the screen from the scan_data setting
 * and waits for its list. answer() plays the folder picker: it checks the folder that the screen
 * asked for and returns a tree URI for the folder that it names. A granted app leaves the list,
 * its tree URI is kept in FileStore.dataSafMap under the app's folder path, and the number of
 * grants appears in the setting's summary. open() fills the fields, so each test must call it
 * first.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.permissiondataobbactivity.AuthDOAccessibilityService;
import com.zenrefen.xbcleaner.ui.permissiondataobbactivity.DataApps33Activity;
import com.zenrefen.xbcleaner.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.filebrowser.FileStore;

/** Android 13's per-app Android/data grants (DataApps33Activity) and the accessibility service that confirms them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DataApps33Test {

    /**
     * DashboardTest.TreeProvider is registered under this authority, so queries on the tree URIs
     * built in answer() reach it.
     */
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] APPS = {"com.a.one", "com.a.two", "com.a.three"};

    /**
     * The controller is kept so that tests can take the screen through pause, stop and destroy.
     */
    private ActivityController<DataApps33Activity> controller;
    private DataApps33Activity screen;
    private RecyclerView list;

    /** Three apps on the device; the screen is started from the settings' Android/data entry. */
    private void open() throws Exception {
        AppHost.storage();
        // dataSafMap is static, so it is emptied here to keep earlier grants out.
        FileStore.dataSafMap.clear();
        for (String app : APPS) AppHost.installApp(app, app, null);
        Robolectric.setupContentProvider(DashboardTest.TreeProvider.class, AUTHORITY);
        // Clicking the scan_data preference must start the screen, and the recorded intent is used
        // to build it, so any extras that settings adds reach it.
        LaterSettingsTest.open(SettingsActivity.class).findPreference("scan_data").performClick();
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(DataApps33Activity.class, started).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.recycler_view_app_list);
        // The wait is for all three rows; the idle that follows lets them be laid out before a
        // test looks up view holders.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
        AppHost.idle();
    }

    /** The host's folder picker: takes the open request (asked for the app's folder) and answers with a folder. */
    private void answer(String asked, String picked) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // The request's initial URI must name primary:Android/data/ followed by the asked package,
        // which proves that the picker is aimed at that app's folder.
        assertEquals("primary:Android/data/" + asked, DocumentsContract.getDocumentId(
                request.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)));
        // TreeProvider will answer the screen's queries with the picked name.
        DashboardTest.TreeProvider.name = picked;
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Android/data/" + picked);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        AppHost.idle();
    }

    /**
     * The method reads screen.appList by adapter index, so it relies on the two staying in the
     * same order.
     */
    private int row(String app) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (screen.appList.get(i).packageName.equals(app)) return i;
        }
        return -1;
    }

    @Test
    public void manualGrantKeepsTheTickedAppsFolderAndRefusesAnother() throws Exception {
        open();
        // All ticks are cleared first, so a manual grant with nothing ticked gets the warning
        // toast.
        screen.selectAllCheckBox.setChecked(false);
        AppHost.idle();
        screen.findViewById(R.id.text_manual_operation).performClick();
        assertEquals("请先勾选应用", ShadowToast.getTextOfLatestToast());
        int two = row("com.a.two");
        // Only com.a.two is ticked, so the picker must be aimed at its folder.
        list.findViewHolderForAdapterPosition(two).itemView.findViewById(R.id.check_box).performClick();

        screen.findViewById(R.id.text_manual_operation).performClick();
        // Picking another app's folder must be refused: nothing is stored, and the list keeps all
        // three rows.
        answer("com.a.two", "com.a.one");
        assertEquals("路径选择错误，请选择存储卡的根路径", ShadowToast.getTextOfLatestToast());
        assertTrue(FileStore.dataSafMap.isEmpty());
        assertEquals(3, list.getAdapter().getItemCount());

        screen.findViewById(R.id.text_manual_operation).performClick();
        answer("com.a.two", "com.a.two");
        assertEquals("授予成功", ShadowToast.getTextOfLatestToast());
        // The grant is stored under the app's folder below FileStore.androidDataPath, and the
        // grants are saved to d_below_sd_saf_list.
        String folder = FileStore.androidDataPath + File.separator + "com.a.two";
        assertEquals(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Android/data/com.a.two").toString(),
                FileStore.dataSafMap.get(folder));
        assertTrue(new File(screen.getFilesDir(), "d_below_sd_saf_list").isFile());
        // The reload that follows keeps the granted app out, and the others' ticks.
        Thread.sleep(200);
        // Nothing signals when the reload after a grant is done; the sleep and the idle give it
        // time before the rows are counted.
        AppHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(-1, row("com.a.two"));
        // Row 0 is unticked, which shows that the ticks cleared earlier were kept through the
        // reload.
        assertFalse(screen.appList.get(0).selected);

        // The list from LaterSettingsTest.rescans() is taken before destroy, and it must hold
        // exactly one intent afterwards.
        List<Intent> heard = LaterSettingsTest.rescans();
        controller.pause().stop().destroy();
        AppHost.idle();
        assertEquals(1, heard.size());
        // The settings entry's summary must count the one grant.
        assertEquals("已授权1项", LaterSettingsTest.open(SettingsActivity.class).findPreference("scan_data").getSummary());
    }

    /**
     * The node is a clickable button-class node; null text gives a button with no label, like an
     * icon.
     */
    private static AccessibilityNodeInfo button(String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName("android.widget.Button");
        node.setText(text);
        node.setClickable(true);
        return node;
    }

    @Test
    public void autoGrantAsksEveryTickedAppWhileTheServiceConfirmsThePicker() throws Exception {
        open();
        // The picker's window as the system would report it: the service clicks its confirm button only.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        // Of the three buttons, one has no label; the service must click only the one with the
        // confirm text.
        AccessibilityNodeInfo icon = button(null), allow = button("允许"), cancel = button("取消");
        shadowOf(root).addChild(icon);
        shadowOf(root).addChild(allow);
        shadowOf(root).addChild(cancel);
        AuthDOAccessibilityService service = Robolectric.setupService(AuthDOAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.documentsui");
        // The event comes from com.android.documentsui, the package whose window the service acts
        // on.
        service.onAccessibilityEvent(event);
        // Exactly one ACTION_CLICK was recorded on the confirm button, so it was clicked once.
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(allow).getPerformedActions());
        assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
        // Another app's window is left alone.
        AccessibilityEvent other = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        other.setPackageName("com.a.one");
        service.onAccessibilityEvent(other);
        // The confirm button's actions are unchanged after another app's event, so nothing more
        // was clicked.
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(allow).getPerformedActions());

        // Each answer leaves the list and the next ticked app is asked, until none is left.
        screen.findViewById(R.id.text_auto_operation).performClick();
        // Each round answers with the first row's package. A granted app leaves the list and the
        // next app moves to position 0, so three rounds cover all three apps.
        for (int i = 0; i < 3; i++) {
            String asked = screen.appList.get(0).packageName;
            answer(asked, asked);
            // The sleep and the idle let the screen reload and send the next request before the
            // next answer is taken.
            Thread.sleep(100);
            AppHost.idle();
        }
        // After the third grant, the screen must report completion, hold all three folders, and
        // show an empty list.
        assertEquals("授权完成", ShadowToast.getTextOfLatestToast());
        assertEquals(3, FileStore.dataSafMap.size());
        assertEquals(0, list.getAdapter().getItemCount());

        // Once the screen is gone the service clicks nothing.
        controller.pause().stop().destroy();
        AccessibilityNodeInfo later = button("允许");
        shadowOf(root).addChild(later);
        // The same documents UI event arrives again, but with the screen destroyed, the new
        // confirm button must stay unclicked.
        service.onAccessibilityEvent(event);
        assertTrue(shadowOf(later).getPerformedActions().isEmpty());
    }
}
