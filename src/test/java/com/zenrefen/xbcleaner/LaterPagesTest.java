/*
 * Robolectric tests, with native graphics so views really paint into bitmaps, that open later
 * pages and views and check what they show. They cover the JSON and XML readers' indented text,
 * WhoFileTextView's label, color and visibility for a path, CircleView's fill, and the addresses
 * loaded by the privacy and survey web pages. Two helpers carry most of it: open drives an
 * activity through its lifecycle with the given extras, and draw forces a view through measure,
 * layout and draw into a bitmap so its pixels can be read.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrefen.xbcleaner.ui.JsonReaderActivity;
import com.zenrefen.xbcleaner.ui.QuestionnaireActivity;
import com.zenrefen.xbcleaner.ui.WhoFileTextView;
import com.zenrefen.xbcleaner.ui.XMLReaderActivity;
import com.zenrefen.xbcleaner.ui.privacy.PrivacyActivity;
import com.zenrefen.xbcleaner.ui.toolbox.CircleView;
import com.zenrefen.xbcleaner.ui.toolbox.ReadPretendPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

import app.filebrowser.FileStore;

/** Job 7 of issue 8 and the pages settings opens: the JSON / XML readers, the two views, privacy, survey, toolbox page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaterPagesTest {

    /**
     * Copies the extras onto an explicit intent for the class, and setup() runs create, start and
     * resume, so the screen's views exist before any lookup.
     */
    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().get();
    }

    private static String text(Activity screen) {
        // Both reader screens put their output in the same text_view id, so one helper serves JSON
        // and XML alike.
        return ((TextView) screen.findViewById(R.id.text_view)).getText().toString();
    }

    /** The readers indent what they are handed by 9; text that does not parse leaves the page empty. */
    @Test
    public void readersIndentTheTextOrShowNothingForBadText() {
        Activity json = open(JsonReaderActivity.class, new Intent().putExtra("json", "{\"a\":[1,2]}"));
        // The expected string shows nine spaces per level: the key at 9, the array items at 18,
        // and the closing bracket back at 9.
        assertEquals("{\n         \"a\": [\n                  1,\n                  2\n         ]\n}", text(json));
        // The unclosed array fails to parse, and the page is expected to be empty rather than hold
        // partial text or an error message.
        assertEquals("", text(open(JsonReaderActivity.class, new Intent().putExtra("json", "[1, 2"))));

        Activity xml = open(XMLReaderActivity.class, new Intent().putExtra("xml", "<a><b>1</b></a>"));
        // contains rather than equals, so text around the indented body does not fail the check;
        // the first argument prints the whole output when it does fail.
        assertTrue(text(xml), text(xml).contains("<a>\n         <b>1</b>\n</a>"));
        assertEquals("", text(open(XMLReaderActivity.class, new Intent().putExtra("xml", "<a><b></a>"))));
        // The back button finishes the reader, which isFinishing reports without any lifecycle
        // step.
        xml.findViewById(R.id.button_back).performClick();
        assertTrue(xml.isFinishing());
    }

    private static Bitmap draw(View view, int width, int height) {
        // Gives the view the same size as the exact measure specs that follow.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // layout fixes the bounds at 0,0 to width,height; without bounds the view would draw into
        // a zero-size area and leave the bitmap blank.
        view.layout(0, 0, width, height);
        // An ARGB_8888 bitmap starts fully transparent, every pixel 0, so any nonzero pixel was
        // painted by the view.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A known system folder, an app's folder (its label from the scan) and any other path. */
    @Test
    public void whoFileTextViewNamesKnownFoldersAndAppsAndHidesOtherwise() throws Exception {
        File root = AppHost.storage();
        Activity host = open(ReadPretendPictureActivity.class, new Intent());
        // Built with an activity as its context so color lookups come from a real screen; the null
        // attribute set means no XML attributes.
        WhoFileTextView who = new WhoFileTextView(host, null);
        who.updateDescription(new File(root, "DCIM").getAbsolutePath());
        assertEquals("相册（您拍的照片和视频）", who.getText().toString());
        assertEquals(Color.parseColor("#F0B901"), who.getCurrentTextColor());
        assertEquals(View.VISIBLE, who.getVisibility());
        Bitmap shown = draw(who, 400, 60);
        boolean inked = false;
        // Walks column by column and stops at the first non-transparent pixel; any ink proves the
        // label actually painted and was not only set.
        for (int x = 0; x < 400 && !inked; x++) for (int y = 0; y < 60 && !inked; y++) inked = shown.getPixel(x, y) != 0;
        assertTrue(inked);

        String game = new File(root, "Android/data/com.example.game").getAbsolutePath();
        // The label is keyed by the app's folder, yet the lookup passes a path inside it, so the
        // view must match a parent folder.
        FileStore.pathLabels.put(game, "示例游戏");
        who.updateDescription(game + "/files");
        assertEquals("示例游戏", who.getText().toString());
        assertEquals(host.getColor(R.color.d_file_who_bg_color2), who.getCurrentTextColor());
        who.updateDescription(new File(root, "Elsewhere").getAbsolutePath());
        // A path with neither a known folder nor an app label hides the view entirely instead of
        // showing empty text.
        assertEquals(View.GONE, who.getVisibility());
    }

    @Test
    public void circleViewDrawsAFilledCircleInItsColor() {
        CircleView circle = new CircleView(RuntimeEnvironment.getApplication(), null);
        assertEquals(Color.GRAY, circle.getColor());
        circle.setColor(Color.RED);
        Bitmap bitmap = draw(circle, 40, 40);
        // Pixel 20,20 is the centre of the 40 by 40 view; pixel 1,1 lies about 26.9 from the
        // centre, outside a radius of 20, so it stays transparent.
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(0, bitmap.getPixel(1, 1));
    }

    /** Privacy page by type, the survey's own address, the toolbox page's up arrow. */
    @Test
    public void pagesLoadTheirAddressesAndUpCloses() throws Exception {
        PrivacyActivity privacy = open(PrivacyActivity.class, new Intent());
        // With no type extra the privacy page loads; the shadow records the last address handed to
        // the WebView.
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("隐私协议", privacy.getSupportActionBar().getTitle().toString());
        // Type 2 switches the same activity to the user agreement asset.
        PrivacyActivity agreement = open(PrivacyActivity.class, new Intent().putExtra("type", 2));
        assertEquals("file:///android_asset/user_agreement.html", shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
        for (String page : new String[]{"privacy.html", "user_agreement.html"}) {
            try (InputStream in = privacy.getAssets().open(page)) {
                // open throws on a missing asset, and read returns -1 on an empty one, so this
                // checks both pages ship with content.
                assertTrue(in.read() > 0);
            }
        }

        QuestionnaireActivity survey = open(QuestionnaireActivity.class, new Intent());
        WebView web = survey.findViewById(R.id.web_view);
        assertEquals("https://wj.qq.com/s2/14205137/5f5a/", shadowOf(web).getLastLoadedUrl());
        // The survey page needs JavaScript, so the setting is checked along with the address.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        ReadPretendPictureActivity tool = open(ReadPretendPictureActivity.class, new Intent());
        // Clicking the home item stands for the action bar's up arrow; the page handles it by
        // finishing.
        shadowOf(tool).clickMenuItem(android.R.id.home);
        assertTrue(tool.isFinishing());
    }
}
