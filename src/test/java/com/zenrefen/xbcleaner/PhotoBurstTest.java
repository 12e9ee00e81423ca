/*
 * Tests how the photo-clean screen finds bursts: images under DCIM/Camera whose shot times are
 * less than 3 s apart form one row of thumbnails, and single shots and non-images are left out.
 * The shots come from AppHost.storage() and from files the tests write with chosen times, all
 * offset from T. The first test then goes from tapping a thumbnail to the started viewer, from
 * ticking it to the title's size, and from the fab through the protected-files dialog to the
 * deleted file. The second test checks the boundary gaps, the order of the burst rows and the hint
 * shown when no burst is left.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.filecleanfragment.ClearPhotographActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppUtils;
import j.f.a.clean.ProtectedFilesDialog;

/** Job 8: photo bursts (DCIM/Camera shots less than 3 s apart), and the grouping rule they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBurstTest {

    /**
     * Base time in milliseconds; each shot's time is given as T plus an offset, so the gaps
     * between shots are exact.
     */
    static final long T = 1_600_000_000_000L;

    /** The thumbnails of the burst at the position: name view texts in order. */
    static List<String> names(ViewGroup flexbox) {
        List<String> names = new ArrayList<>();
        // Each child of the flexbox is one thumbnail carrying its own text_name view, so child
        // order is thumbnail order.
        for (int i = 0; i < flexbox.getChildCount(); i++) {
            names.add(((TextView) flexbox.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    static String opened() {
        // getNextStartedActivity takes the intent off the recorded queue, so each call reads the
        // next launch and a tap that started nothing would fail here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the first entry of the "images" list is read: the tapped photo is expected at index
        // 0.
        return new File(intent.getStringArrayListExtra("images").get(0)).getName();
    }

    @Test
    public void twoShotBurstTicksOpensAndDeletes() throws Exception {
        File root = AppHost.storage();
        MainActivity main = AppHost.start();
        main.findViewById(R.id.layout_clear_photograph_question).performClick();
        ClearPhotographActivity screen = AppHost.next(ClearPhotographActivity.class);
        // The scan runs off the main thread; counting rows before it fills the adapter would see
        // zero.
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 0);
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // IMG_001 and IMG_002 are one second apart: one burst of two; IMG_003 is alone.
        assertEquals(1, screen.adapter.getItemCount());
        // Row 0 holds the only burst, and its flexbox carries one thumbnail per shot in the burst.
        ViewGroup burst = BigFileCleanTest.row(list, 0).findViewById(R.id.layout_flexbox_all_photograph);
        assertEquals(Arrays.asList("IMG_001.jpg", "IMG_002.jpg"), names(burst));

        // A tap opens the tapped photo.
        burst.getChildAt(0).performClick();
        assertEquals("IMG_001.jpg", opened());

        // Tick IMG_002: the title shows its size; the fab deletes it through the clean list.
        burst.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // The checked size is the ticked shot's bytes alone, 210,000 for IMG_002.
        assertEquals(AppUtils.formatSize(210_000), screen.checkedSizeItem.getTitle().toString());
        screen.findViewById(R.id.fab).performClick();
        BigFileCleanTest.ok();
        // DCIM is a protected root: FileCleaner asks again; the user ticks the photo and confirms.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProtectedFilesDialog);
        assertEquals("有重要的文件", ShadowToast.getTextOfLatestToast());
        ProtectedFilesDialog again = (ProtectedFilesDialog) ShadowDialog.getLatestDialog();
        // Ticking the first row of the second dialog selects the one protected photo before the
        // positive button confirms the delete.
        BigFileCleanTest.row(BigFileCleanTest.list(again.getWindow().getDecorView()), 0).performClick();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File shot = new File(root, "DCIM/Camera/IMG_002.jpg");
        // Both the file leaving the disk and the checked set emptying are awaited, since the title
        // is only read as zero after the checked set is empty.
        AppHost.waitFor(() -> !shot.exists() && screen.checkedPhotoTimes.isEmpty());
        assertEquals(AppUtils.formatSize(0), screen.checkedSizeItem.getTitle().toString());
        // Only the deleted shot leaves the row; IMG_001 stays listed in place although it is now
        // alone.
        assertEquals(Arrays.asList("IMG_001.jpg"), names(BigFileCleanTest.row(list, 0).findViewById(R.id.layout_flexbox_all_photograph)));
        assertTrue(new File(root, "DCIM/Camera/IMG_003.jpg").exists());
    }

    /** Gaps are measured from the previous shot; a gap of exactly 3 s starts a new run; single shots and non-images never show. */
    @Test
    public void burstGroupingAndTheHint() throws Exception {
        File root = AppHost.storage();
        File camera = new File(root, "DCIM/Camera");
        // A chain of 2.999 s gaps is one burst though it spans 6 s; the shot 3 s later stands alone.
        AppStart.write(new File(camera, "B1.jpg"), 1000, T + 3_600_000);
        AppStart.write(new File(camera, "B2.jpg"), 1000, T + 3_602_999);
        AppStart.write(new File(camera, "B3.jpg"), 1000, T + 3_605_998);
        // B1 to B2 and B2 to B3 are each 2,999 ms, so the run spans 5,998 ms yet stays one burst;
        // B3 to B4 is exactly 3,000 ms, so B4 starts a new run of one and no row shows it.
        AppStart.write(new File(camera, "B4.jpg"), 1000, T + 3_608_998);
        // The video is 500 ms after B4 but is not an image, so it does not join B4 and B4 still
        // stands alone.
        AppStart.write(new File(camera, "V1.mp4"), 1000, T + 3_609_500);
        ClearPhotographActivity screen = Robolectric.buildActivity(ClearPhotographActivity.class).setup().get();
        // Two rows are expected: the IMG_001/IMG_002 burst from the prepared storage and the B
        // burst.
        AppHost.waitFor(() -> screen.adapter.getItemCount() == 2);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        ViewGroup burst = BigFileCleanTest.row(list, 1).findViewById(R.id.layout_flexbox_all_photograph);
        assertEquals(Arrays.asList("B1.jpg", "B2.jpg", "B3.jpg"), names(burst));
        // Keyed (and dated) by the burst's last shot.
        assertEquals(Arrays.asList(T + 1_000, T + 3_605_998), screen.adapter.dates);
        for (int i = 0; i < 3; i++) {
            burst.getChildAt(i).performClick();
            assertEquals("B" + (i + 1) + ".jpg", opened());
        }

        // No burst left: the hint names the folder.
        new File(camera, "IMG_002.jpg").delete();
        // With IMG_002 gone, IMG_001 has no partner; with B2 gone, B1 to B3 is 5,998 ms and B3 to
        // B4 is 3,000 ms, so no gap is under 3 s and no row remains.
        new File(camera, "B2.jpg").delete();
        ClearPhotographActivity none = Robolectric.buildActivity(ClearPhotographActivity.class).setup().get();
        TextView hint = none.findViewById(R.id.text_hint);
        AppHost.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertTrue(hint.getText().toString().endsWith("Camera" + File.separator + "文件夹下没有检测出有连拍的照片"));
        assertFalse(none.adapter.getItemCount() > 0);
    }
}
