/*
 * Runs the app from its launcher under Robolectric and records what each screen shows. start()
 * lays the storage, installs a sample app and writes an upgrade file for UpgradeServer. It then
 * works through a queue of intents: each intent for this package builds the named activity, grants
 * any permission it asked for, prints and saves its screen, and queues the activities it started.
 * Once MainActivity has appeared, it polls the main looper for the scan, then selects each
 * bottom-navigation tab and shows the screen again. show() counts the dialogs and toasts already
 * reported, so each is printed once; storageRoot, layStorage and write are static so AppHost can
 * reuse them.
 */
package com.zenrefen.xbcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.Deque;

import app.filebrowser.FileStore;
import com.zenrefen.xbcleaner.stubs.UpgradeServer;

/**
 * The app's start as Android runs it, hosted by Robolectric (not a test: Surefire runs it only when asked,
 * see the README). It lays a small storage tree, launches the manifest's launcher activity, grants the
 * storage permission when the app asks, follows each activity the app starts, waits for the scan, visits the
 * three tabs, and prints each screen with its texts; each screen is saved to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Can be overridden with the screens.dir system property; its parent directory also holds the
     * upgrade folder.
     */
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Incremented before each file name, so the first shot is numbered 01.
     */
    private int shot;
    /**
     * Index into ShadowDialog's list of shown dialogs, kept across show() calls.
     */
    private int dialogsSeen;
    /**
     * The toast count already reported.
     */
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        layStorage(storageRoot());
        // The apk path is the file layStorage writes at Download/game.apk, so sourceDir names a
        // real file.
        AppHost.installApp("com.example.game", "示例游戏", new File(Environment.getExternalStorageDirectory(), "Download/game.apk"));
        // The upgrade check asks the local stand-in server, which serves a newer version.
        File upgrade = new File(screens.getParentFile(), "upgrade");
        upgrade.mkdirs();
        // Written before the server starts; the served file has show true and a version code of
        // 999.
        java.nio.file.Files.write(new File(upgrade, "upgrade.json").toPath(), ("{\"show\":true,\"versioncode\":999,"
                + "\"text\":\"新版本修复了一些问题\",\"downloadUrl\":\"http://127.0.0.1/app.apk\",\"need\":false}").getBytes("UTF-8"));
        UpgradeServer server = new UpgradeServer(upgrade);
        // start() returns the server's base URL, handed to the app through a system property
        // before the launcher activity is built.
        System.setProperty("xbcleaner.upgrade.base_url", server.start());
        screens.mkdirs();
        // Removes the last run's shots, so every numbered file comes from this run.
        for (File old : screens.listFiles()) old.delete();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves this package's own launcher activity, as a device's launcher would.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setComponent(new ComponentName(app, launcher.activityInfo.name));
        Deque<Intent> intents = new ArrayDeque<>();
        intents.add(launch);
        Activity main = null;
        while (!intents.isEmpty()) {
            // FIFO, so activities are built in the order the app started them.
            Intent intent = intents.poll();
            ComponentName component = intent.getComponent();
            // Intents without a component or for other packages, such as a view intent, are only
            // printed.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("== the host records an intent: " + intent);
                continue;
            }
            // The started class must be on the test classpath and must extend Activity, or this
            // throws.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Only the first permission of the activity's last request is read.
            String asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
            // Shown before the grant, so the screen is captured while the app waits for the
            // answer.
            show(activity);
            if (asked != null) {
                System.out.println("== the user grants " + asked);
                shadowOf(app).grantPermissions(asked);
                // The result is delivered by calling the callback directly, with the request code
                // the activity used.
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                        new String[]{asked}, new int[]{PackageManager.PERMISSION_GRANTED});
            }
            // If MainActivity is built more than once, the last one is kept.
            if (activity instanceof MainActivity) main = activity;
            // Queues everything started during setup and during the grant callback.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) intents.add(next);
        }
        // If MainActivity never appeared, there is no scan to wait for: the server is stopped and
        // the run ends.
        if (main == null) {
            server.stop();
            return;
        }
        // Polls for up to about 30 s, 600 rounds of 50 ms, and ends early once the scan flag is
        // set.
        for (int i = 0; i < 600 && !FileStore.storageReady; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // About 1 s more, so that results posted after the flag flips reach the screen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== scan finished: " + FileStore.storageReady + ", " + FileStore.fileIndex.size() + " paths");
        show(main);
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        // Home comes last, so the final shot is the home tab after the other two have been
        // visited.
        for (int id : new int[]{R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_home}) {
            tabs.setSelectedItemId(id);
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            show(main);
        }
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        // Running the looper first lets pending layouts and posted tasks land before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + name);
        printTexts(activity.getWindow().getDecorView());
        save(activity.getWindow().getDecorView(), name);
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs reported on an earlier screen are not repeated; dismissed ones are counted but
        // skipped.
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            if (!dialog.isShowing()) continue;
            System.out.println("== dialog over " + name);
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        // If several toasts appeared since the last call, only the latest text is printed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void printTexts(View view) {
        // isShown is false if this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private void save(View root, String name) throws Exception {
        // A window that has not been laid out has zero size, and createBitmap would throw on it.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Example: the third saved screen of MainActivity becomes 03-MainActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The emulated shared storage, with its public folders (DCIM, Documents...) under it as on a device. Its
     * path holds none of the words the app's cache / log / temp filters look for (Robolectric's own temp
     * folders do), nor ".xb", where XBCipher cuts a file's name, so only the files laid here match them.
     */
    static File storageRoot() throws Exception {
        // Under user.home, so the path avoids the temp folders the class comment warns about.
        File root = new File(System.getProperty("user.home"), "xbcleaner/storage/emulated/0");
        if (root.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(root.toPath())) {
                // Reverse order deletes children before their parents; File.delete fails on a
                // directory that is not empty.
                paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        return root;
    }

    /** A small storage tree with something for every card of the app. */
    static void layStorage(File root) throws Exception {
        // The cache of com.example.game, the package start() installs.
        write(new File(root, "Android/data/com.example.game/cache/img_cache_1"), 40_000, 0);
        write(new File(root, "Android/data/com.example.game/cache/img_cache_2"), 60_000, 0);
        write(new File(root, "Android/data/com.example.game/files/save.dat"), 5_000, 0);
        // com.gone.app is never installed, so its data and obb folders belong to no app.
        write(new File(root, "Android/data/com.gone.app/files/left.dat"), 8_000, 0);
        write(new File(root, "Android/obb/com.gone.app/main.obb"), 30_000, 0);
        write(new File(root, "Download/game.apk"), 120_000, 0);
        write(new File(root, "Download/tool.apk"), 90_000, 0);
        write(new File(root, "logs/app.log"), 3_000, 0);
        write(new File(root, "temp/upload.tmp"), 2_000, 0);
        // Three photos with set modification times: the first two are 1 s apart, the third is 900
        // s later.
        write(new File(root, "DCIM/Camera/IMG_001.jpg"), 200_000, 1_600_000_000_000L);
        write(new File(root, "DCIM/Camera/IMG_002.jpg"), 210_000, 1_600_000_001_000L);
        write(new File(root, "DCIM/Camera/IMG_003.jpg"), 190_000, 1_600_000_900_000L);
        write(new File(root, "Music/song.mp3"), 300_000, 0);
        write(new File(root, "Movies/clip.mp4"), 500_000, 0);
        write(new File(root, "Documents/report.pdf"), 25_000, 0);
        // A second report.pdf of the same size in another folder.
        write(new File(root, "Download/report.pdf"), 25_000, 0);
        // 12 MiB (12,582,912 bytes), the largest file in the tree.
        write(new File(root, "Download/backup.zip"), 12 * 1024 * 1024, 0);
        // Left empty on purpose; it is the only directory with no file in it.
        new File(root, "EmptyFolder").mkdirs();
    }

    /**
     * Writes the file's name as bytes, then pads or cuts to the length with setLength, so
     * same-size files still differ in content; for example, img_cache_1 is 11 name bytes followed
     * by zeros up to 40,000.
     */
    static void write(File file, long length, long modified) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(file.getName().getBytes());
            out.setLength(length);
        }
        // A modified time of 0 keeps the time of the write.
        if (modified > 0) file.setLastModified(modified);
    }
}
