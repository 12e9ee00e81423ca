/*
 * Runs the share-for-reward flow under Robolectric by driving the award screen's share dialog and
 * faking WeChat's reply to its entry screen. shareTo clicks the share button, picks an item in the
 * latest dialog and returns the toast that follows. fromWeChat writes a response into a bundle,
 * lets MMessageActV2 start the entry screen on the shadow application, and takes that intent back
 * instead of launching it. shareAnswer builds the entry screen from that intent and idles the app.
 * The tests then check the toast, the reward time in Preferences and which screens are finishing.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenrefen.xbcleaner.ui.useraward.UserAwardActivity;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;
import com.zenrefen.xbcleaner.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.main.storage.Preferences;

/** The share task (both copies of its screen) and the screen the WeChat app answers a share to. */
@RunWith(RobolectricTestRunner.class)
public class UserAwardTest {

    /**
     * Preference key the tests read for the reward: a finished share stores a millisecond time
     * there, and a cancelled one leaves it absent.
     */
    private static final String REWARD = "usdafse_expifasdfare_tifsdameee";
    /**
     * 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, how far ahead of the share the stored reward time
     * lies.
     */
    private static final long EIGHT_DAYS = 8L * 24 * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.storage();
    }

    /** The intent the WeChat app sends to one of the entry screens, answering with resp and errCode. */
    static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp, int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Set before toBundle so the code is carried in the bundle.
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The captured intent is returned without being launched, with the token extra added to
        // what send put in it.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private static WXEntryActivity shareAnswer(int errCode) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, new SendMessageToWX.Resp(), errCode)).setup().get();
        // Idles so the work queued by the answer runs before the caller checks prefs, toasts and
        // finishing.
        AppHost.idle();
        return entry;
    }

    /** Clicks the share button, picks QQ (0) or WeChat (1), and returns the toast that answers. */
    private static String shareTo(Activity award, int which) {
        // Cleared first so a toast from an earlier call is never returned for a pick that shows
        // none.
        ShadowToast.reset();
        award.findViewById(R.id.text_share).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(which);
        AppHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareTaskFromTheVipMenuReportsMissingAppsAndWeChatsShareGivesTheReward() {
        VIPObtainActivity vip = Robolectric.buildActivity(VIPObtainActivity.class, new Intent(app, VIPObtainActivity.class)).setup().get();
        ((Toolbar) vip.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_free_use_count, 0);
        UserAwardActivity award = AppHost.next(UserAwardActivity.class);
        // Neither app is installed here, so each pick ends in its own missing-app toast.
        assertEquals("分享失败：没有安装QQ", shareTo(award, 0));
        assertEquals("没有安装微信", shareTo(award, 1));

        long before = System.currentTimeMillis();
        WXEntryActivity entry = shareAnswer(BaseResp.ErrCode.ERR_OK);
        long reward = Preferences.prefs.getLong(REWARD, 0);
        // before is read ahead of the answer, so the stored time must fall between before +
        // 691,200,000 and now + 691,200,000; with before = 1,000 it is at least 691,201,000.
        assertTrue(reward >= before + EIGHT_DAYS && reward <= System.currentTimeMillis() + EIGHT_DAYS);
        assertEquals("分享完成，奖励已到账", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The award screen closes even though its WeChat pick above failed, so the answer alone
        // closes it.
        assertTrue(award.isFinishing());
    }

    /** With a QQ app, the share starts it for a result: a cancelled share gives nothing, a finished one the reward. */
    @Test
    public void qqShareRewardsOnlyWhenQqReportsItDone() {
        AppHost.installApp("com.tencent.mobileqq", "QQ", null);
        UserAwardActivity award = Robolectric.buildActivity(UserAwardActivity.class, new Intent(app, UserAwardActivity.class)).setup().get();
        shareTo(award, 0);
        ShadowActivity.IntentForResult share = shadowOf(award).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", share.intent.getPackage());
        // Cancel and then OK are delivered for the same started intent; only the second leaves a
        // reward.
        shadowOf(award).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.prefs.contains(REWARD));
        shadowOf(award).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals("分享完成，奖励已到账", ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.prefs.contains(REWARD));
        assertTrue(award.isFinishing());
    }

    @Test
    public void onlyAFinishedShareRewardsAndClosesTheOtherCopyToo() {
        // The award screen in the ui.activities.useraward package gets the same checks as the one
        // above.
        com.zenrefen.xbcleaner.ui.activities.useraward.UserAwardActivity award = Robolectric.buildActivity(
                com.zenrefen.xbcleaner.ui.activities.useraward.UserAwardActivity.class,
                new Intent(app, com.zenrefen.xbcleaner.ui.activities.useraward.UserAwardActivity.class)).setup().get();
        assertEquals("分享失败：没有安装QQ", shareTo(award, 0));

        // A cancelled answer still closes the entry screen, but it leaves no reward and the award
        // screen open.
        assertTrue(shareAnswer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertFalse(Preferences.prefs.contains(REWARD));
        assertFalse(award.isFinishing());

        // This award screen never picked WeChat, yet an OK answer still rewards and closes it.
        shareAnswer(BaseResp.ErrCode.ERR_OK);
        assertTrue(Preferences.prefs.contains(REWARD));
        assertTrue(award.isFinishing());
    }
}
