/*
 * Resets shared state, starts the app and drives its threads for Robolectric tests. storage() must
 * run before start(): it rebuilds the tree through AppStart and clears FileStore's static index,
 * listeners and the process singletons, so one test's run does not leak into the next. start()
 * builds SplashActivity, takes MainActivity from the queue of started intents, and spins the main
 * looper until both the scan and the app labels are in. next() and waitFor() let a test follow
 * later screens and background work the same way, and installApp adds packages that labelsIn then
 * counts.
 */
package com.zenrefen.xbcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import app.filebrowser.FileStore;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

/** The host's part for the tests: storage, permission, the app's start and waiting for its threads. */
public final class AppHost {

    private AppHost() {
    }

    /** Empties the emulated storage, lays the start's tree in it, and forgets the last run's scan. */
    public static File storage() throws Exception {
        // storageRoot deletes any earlier tree and points the shadow Environment at the new one,
        // so layStorage always writes into an empty directory.
        File root = AppStart.storageRoot();
        AppStart.layStorage(root);
        // FileStore's fields are static and outlive each test in the same JVM; putting
        // storageReady back to false is what lets start()'s wait see this run's scan finish rather
        // than the last one's.
        FileStore.storageReady = false;
        FileStore.fileIndex.clear();
        FileStore.emptyFolderPaths.clear();
        FileStore.apkPaths.clear();
        // These are given new empty collections rather than cleared.
        FileStore.userDefinedPaths = new TreeSet<>();
        FileStore.pinnedPaths = new TreeSet<>();
        FileStore.safTreeUris = new HashMap<>();
        FileStore.pathLabels.clear();
        FileStore.setStoragePath(root.getAbsolutePath());
        HomeFragment.sortByList = null;
        // The later screens' scan hooks and clean log belong to the last test's app too.
        FileStore.scanListener = null;
        FileStore.progressListener = null;
        // Drops the reference the last test left in the static INSTANCE field.
        com.zenrefen.xbcleaner.db.AppDatabase.INSTANCE = null;
        // A new app process: the last test's screens were never destroyed, so their broadcast receivers
        // and their snackbar (which a new one would queue behind) go with the process's singletons.
        forget(LocalBroadcastManager.class, "mInstance");
        // SnackbarManager is looked up by name, and its private static field is cleared through
        // forget.
        forget(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        return root;
    }

    /**
     * Sets a static field to null through reflection; if the field is not there,
     * NoSuchFieldException propagates and the test fails in setup.
     */
    private static void forget(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the app from its launcher screen, grants storage, and waits until MainActivity's scan ends. */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted in the shadow application before any activity runs, so checkSelfPermission
        // reports it granted from the first screen on.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the splash through create, start and resume; started() then requires that
        // MainActivity was queued, or it throws.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = started(MainActivity.class);
        // The small test storage is often scanned before the apps' labels are in. On a device the scan takes
        // longer; here the user leaves the app and comes back once both are done, and the tab's onResume
        // fills the cards.
        waitFor(() -> FileStore.storageReady && labelsIn());
        main.pause().resume();
        return main.get();
    }

    /** Whether MainActivity's own thread has put the labels of the apps: two for each launcher app. */
    public static boolean labelsIn() {
        // A set, so a package with several launcher activities is counted once.
        Set<String> packages = new HashSet<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            packages.add(info.activityInfo.packageName);
        }
        // Example: with the app's own launcher and one installed app, packages has 2 entries and
        // the check waits for exactly 4 labels; any other count keeps it false.
        return FileStore.pathLabels.size() == 2 * packages.size();
    }

    /** Builds the next activity the app started, which must be of the given type (others are skipped). */
    public static <T extends Activity> T next(Class<T> type) {
        return started(type).get();
    }

    /**
     * Drains the shadow's queue of started intents; an intent with no component, or for another
     * class, is consumed and lost to later calls.
     */
    private static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        throw new AssertionError("the app did not start " + type.getSimpleName());
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        // About 10 s at most: 400 rounds of a 25 ms sleep, plus the time each idle takes.
        for (int i = 0; i < 400; i++) {
            // The condition is checked only after the looper has run whatever workers have posted
            // to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep();
        }
        throw new AssertionError("timed out");
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs an app with a launcher activity, as the device would have it; apk (may be null) is its package file. */
    public static void installApp(String packageName, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // With no apk, sourceDir is left unset.
        if (apk != null) info.applicationInfo.sourceDir = apk.getPath();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".MainActivity";
        // The activity shares the package's ApplicationInfo object, so both carry the same label.
        activity.applicationInfo = info.applicationInfo;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this filter, the launcher query in labelsIn would not find the package.
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(packageName, activity.name), launcher);
    }

    /**
     * Runs what is already queued on the main looper once, without waiting for worker threads.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean granted(String permission) {
        return RuntimeEnvironment.getApplication().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
