/*
 * Drives the two things a pinned desktop shortcut leads to, plus the image preview. A file-tab
 * menu pick pins a shortcut whose intent carries the absolute path in the "filePath" extra.
 * Running ShortcutProcessActivity with such an intent opens FolderPopupActivity for a folder, or
 * hands a file to a matching viewer or the in-app preview and finishes. Started activities are
 * read from the shadow application, so each test first calls FileTab.drainStarted to drop what
 * MainActivity started itself.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 5 (desktop shortcuts into ShortcutProcessActivity and the folder popup) and job 6 (image preview). */
@RunWith(RobolectricTestRunner.class)
public class FileShortcutTest {

    /**
     * Storage root of the current test; paths in these tests resolve against it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    /** The intent of the one shortcut the app pinned, as the launcher sends it. */
    static Intent pinned() {
        // Exactly one pinned shortcut is expected, so the test fails if the pick pinned none or
        // more than one.
        List<ShortcutInfo> shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, shortcuts.size());
        return shortcuts.get(0).getIntent();
    }

    /** The popup's grid laid out at the size it has on screen (400dp high), so its rows exist. */
    static void layout(FolderPopupActivity popup) {
        // The grid gets an exact 300 by 400 size and is laid out here, so its rows exist for
        // position lookups; it is called again after each scroll or folder change before the first
        // visible row is read.
        popup.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        popup.recyclerView.layout(0, 0, 300, 400);
    }

    @Test
    public void aFolderShortcutOpensThePopupGrid() throws Exception {
        // 60 new folders plus the Camera folder the start provides give DCIM the 61 entries the
        // popup must show.
        for (int i = 0; i < 60; i++) new File(root, String.format("DCIM/d%02d", i)).mkdirs();
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        FileTab.pick(tab, "DCIM", "创建桌面快捷方式");
        Intent shortcut = pinned();
        assertEquals(new File(root, "DCIM").getPath(), shortcut.getStringExtra("filePath"));
        FileTab.drainStarted();

        // Launching ShortcutProcessActivity with the pinned intent, as the launcher would, must
        // start the folder popup.
        Robolectric.buildActivity(ShortcutProcessActivity.class, shortcut).setup();
        FolderPopupActivity popup = AppHost.next(FolderPopupActivity.class);
        assertEquals(61, popup.adapter.getItemCount());
        // Scrolling to entry 30 and laying out records the first visible row that back must later
        // restore.
        popup.gridLayoutManager.scrollToPositionWithOffset(30, 0);
        layout(popup);
        int first = popup.gridLayoutManager.findFirstVisibleItemPosition();
        File folder = popup.adapter.files.get(30);
        // Tapping a folder entry replaces the grid with that folder's entries, so the item count
        // becomes the count of that folder's contents.
        popup.recyclerView.findViewHolderForAdapterPosition(30).itemView.performClick();
        assertEquals(folder.getPath(), popup.adapter.currentPath);
        assertEquals(folder.list().length, popup.adapter.getItemCount());
        // Tapping outside the grid (out_layout) while inside a subfolder keeps the popup open;
        // only at the shortcut's own folder does the same tap finish it, as the end of the test
        // shows.
        popup.findViewById(R.id.out_layout).performClick();
        assertFalse(popup.isFinishing());

        // Back in the popup returns to DCIM with all 61 entries and the scroll position recorded
        // before the folder was entered, not the top.
        popup.onBackPressed();
        layout(popup);
        assertEquals(61, popup.adapter.getItemCount());
        assertEquals(first, popup.gridLayoutManager.findFirstVisibleItemPosition());
        popup.findViewById(R.id.out_layout).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void eachKindOfFileOpensItsWayAndAMissingOneSaysSo() throws Exception {
        MainActivity main = AppHost.start();
        FileTab.drainStarted();
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so a
        // file type with no viewer reaches the app's no-app path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Viewers are registered for apk and pdf only, so the mp3 below has none.
        handles("com.example.installer", "application/vnd.android.package-archive");
        handles("com.example.reader", "application/pdf");
        // The app's own "存入XB临时盘" target takes any file; here the user has turned it off.
        RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.zenrefen.xbcleaner.ui.activities.filecleanfragment.StoreToTempContainerActivity.class),
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        // A jpg opens the in-app preview with only that one picture's path.
        open("DCIM/Camera/IMG_001.jpg");
        ImagePreviewActivity preview = AppHost.next(ImagePreviewActivity.class);
        assertEquals(Arrays.asList(new File(root, "DCIM/Camera/IMG_001.jpg").getPath()), preview.imagePaths);

        // An apk goes out with the package-archive type and a content: uri rather than a file
        // path.
        open("Download/game.apk");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        // A pdf goes out as a plain ACTION_VIEW with its MIME type.
        open("Documents/report.pdf");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // An mp3 with no viewer ends in a toast instead of a crash.
        open("Music/song.mp3");
        assertEquals("没有可以打开此类型文件的软件", ShadowToast.getTextOfLatestToast());
        // A missing file is caught before any start: the toast names the problem, and the null
        // next started activity shows neither failure launched anything.
        open("Download/gone.txt");
        assertEquals("文件已经不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs the shortcut of this file (relative to the storage root) as the launcher sends it. */
    private void open(String path) {
        // Built by hand with the same action and extra the pinned shortcut carries, so any file
        // can be run without pinning it first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortcutProcessActivity.class)
                .setAction(Intent.ACTION_VIEW).putExtra("filePath", new File(root, path).getPath());
        // Whatever the file's kind or state, the shortcut activity must finish itself after setup.
        assertTrue(Robolectric.buildActivity(ShortcutProcessActivity.class, intent).setup().get().isFinishing());
    }

    /** Installs an app that views this type of file. */
    static void handles(String app, String type) throws Exception {
        // The viewer activity is named inside the given package.
        ComponentName viewer = new ComponentName(app, app + ".View");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        // An implicit startActivity only resolves to filters with the DEFAULT category, so the
        // filter matches what the shortcut sends: ACTION_VIEW, DEFAULT and the MIME type.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewSwipesCountsHidesItsBarAndShares() throws Exception {
        // The native graphics look their classes up on first use, which must be on this thread, not Glide's.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // a real picture to share (the start's pictures hold only their names)
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "DCIM/Camera/IMG_003.jpg"));
        // With the pictures already on disk, the preview is reached through the tab: root, DCIM,
        // Camera, then IMG_002.jpg.
        MainActivity main = AppHost.start();
        FileTab.drainStarted();
        FileSortFragment tab = FileTab.open(main);
        FileTab.tap(tab, "DCIM");
        FileTab.tap(tab, "Camera");
        FileTab.tap(tab, "IMG_002.jpg");
        // The preview opens on the second of the folder's three pictures: the title is its file
        // name and the checked menu item reads "2/3".
        ImagePreviewActivity preview = AppHost.next(ImagePreviewActivity.class);
        AppHost.idle();
        assertEquals("IMG_002.jpg", preview.getTitle().toString());
        assertEquals("2/3", preview.checkedMenuItem.getTitle().toString());

        ViewPager pager = preview.findViewById(R.id.view_pager);
        // Paging to index 2 moves to the third picture and updates both the title and the counter.
        pager.setCurrentItem(2);
        AppHost.idle();
        assertEquals("IMG_003.jpg", preview.getTitle().toString());
        assertEquals("3/3", preview.checkedMenuItem.getTitle().toString());

        assertEquals(View.VISIBLE, preview.toolbar.getVisibility());
        // Two seconds idle make the toolbar hide itself (INVISIBLE, not GONE), and a click on a
        // page view brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, preview.toolbar.getVisibility());
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, preview.toolbar.getVisibility());

        // The first share goes to RefusingMediaStore, whose update throws SecurityException; the
        // preview reports the failure by toast instead of crashing.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        preview.onOptionsItemSelected(preview.toolbar.getMenu().findItem(R.id.menu_share_img));
        assertEquals("分享失败，请重试", ShadowToast.getTextOfLatestToast());
        // A fresh MediaStoreHost numbers its first insert 1, so the stream registered for images
        // uri 1 captures the bytes the preview writes for its share.
        FileTab.MediaStoreHost.install(root);
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        shadowOf(preview.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), shared);
        preview.onOptionsItemSelected(preview.toolbar.getMenu().findItem(R.id.menu_share_img));
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shared.size() > 0);
    }

    /** A media store that takes a new picture's row but refuses to publish it. */
    public static class RefusingMediaStore extends FileTab.MediaStoreHost {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Any update fails, so the share stops after the picture's row has been inserted.
            throw new SecurityException("refused");
        }
    }
}
