/*
 * Tests the VIP screen and the offline purchase screen against a local AccountServer whose
 * recorded requests, accounts, paid flags and purchase JSON each test sets or reads. setUp points
 * the app's server and version base URLs at that server through system properties, and tearDown
 * stops it and resets them. Each test opens the screen, triggers a payment or contact action, and
 * reads the toast it ends with, the dialog it opens, the clipboard or the activity it starts.
 * Together they check that only the server's answer makes the account paid, and that every
 * activation code is refused.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenrefen.xbcleaner.stubs.AccountServer;
import com.zenrefen.xbcleaner.ui.login.LoginActivity;
import com.zenrefen.xbcleaner.ui.purchase.PurchaseActivity;
import com.zenrefen.xbcleaner.ui.settings.SettingsActivity;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;
import com.zenrefen.xbcleaner.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.main.storage.Preferences;

/** The VIP screen (account, server) and the offline purchase (activation code), against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static final String ACCOUNT = "user01";
    /**
     * A new server per test instance, so the accounts, paid flags and request log do not carry
     * over between tests.
     */
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        AppHost.storage();
        // The server must be started before its URL exists; the app reads both base URLs from
        // these properties, so they are set before any screen is built.
        String url = server.start();
        System.setProperty("xbcleaner.server.base_url", url);
        System.setProperty("xbcleaner.version.base_url", url);
    }

    @After
    public void tearDown() {
        server.stop();
        // Both properties are reset to a fixed loopback URL, so a later test does not keep the URL
        // of this stopped server.
        System.setProperty("xbcleaner.server.base_url", "http://127.0.0.1:9/");
        System.setProperty("xbcleaner.version.base_url", "http://127.0.0.1:9/");
    }

    /** A registered account, signed in on this device; vip is what the device last stored. */
    private void signIn(boolean vip) {
        JsonObject account = new JsonObject();
        account.addProperty("account", ACCOUNT);
        account.addProperty("password", "x");
        server.accounts.put(ACCOUNT, account);
        // The server knows the account and the device holds a signed-in state with the given vip
        // value; the two can disagree, which the tests rely on.
        Preferences.login(ACCOUNT, 0, vip);
    }

    private static VIPObtainActivity openVip() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(VIPObtainActivity.class, new Intent(app, VIPObtainActivity.class)).setup().get();
    }

    /** Runs the action and waits for the toast it ends with. */
    private static String toastOf(Runnable action) {
        // Clearing first keeps a toast left by an earlier step from ending the wait at once.
        ShadowToast.reset();
        action.run();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private boolean asked(String request) {
        // Matches on a prefix of the recorded request line, so "POST /pay/alipay_order" matches
        // whatever query or body follows.
        return server.requests.stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void vipScreenAsksForLoginThenEachWayToPayReportsUnpaid() {
        VIPObtainActivity vip = openVip();
        // Nobody is signed in yet, so the screen offers login and hides the payment options.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.text_login_first).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.layout_payment).getVisibility());
        vip.findViewById(R.id.text_login_first).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // Signing in after the first screen was built needs a fresh screen, because visibility is
        // set when the activity is set up.
        signIn(false);
        vip = openVip();
        assertEquals(View.GONE, vip.findViewById(R.id.text_login_first).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layout_payment).getVisibility());
        View alipay = vip.findViewById(R.id.layout_zhifubao_pay);
        // The Alipay tap posts an order to the server and ends with the unpaid toast, since the
        // server holds no payment for the account.
        assertEquals("尚未购买VIP", toastOf(alipay::performClick));
        assertTrue(asked("POST /pay/alipay_order"));
        // No WeChat app is installed on the test device, so this path ends with the not-installed
        // toast.
        assertEquals("没有安装微信", toastOf(vip.findViewById(R.id.layout_weixin_pay)::performClick));
        vip.findViewById(R.id.text_user_agreement).performClick();
        assertEquals(vip.getString(R.string.vip_user_agreement),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        Toolbar toolbar = vip.findViewById(R.id.toolbar);
        // The toolbar refresh asks the server for the account's pay info and reports it as a
        // toast.
        assertEquals("尚未购买VIP", toastOf(() -> toolbar.getMenu().performIdentifierAction(R.id.menu_pay_refresh, 0)));
        assertTrue(asked("GET /pay/info?account=" + ACCOUNT));
    }

    @Test
    public void unpaidStaysUnpaidUntilTheServerSaysPaid() {
        // A flag stored on the device, a WeChat Pay "success" and an order: the server's answer wins.
        signIn(true);
        VIPObtainActivity vip = openVip();
        // With a default of true, getBoolean only returns false once the key holds false, so the
        // wait ends when the screen has written false although signIn stored true.
        AppHost.waitFor(() -> !Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", true));
        Context app = RuntimeEnvironment.getApplication();
        // A WeChat Pay result with error code 0 still ends unpaid, because the server reports no
        // payment.
        assertEquals("尚未购买VIP", toastOf(() -> Robolectric.buildActivity(WXPayEntryActivity.class,
                UserAwardTest.fromWeChat(WXPayEntryActivity.class, new PayResp(), 0)).setup()));
        assertEquals("尚未购买VIP", toastOf(vip.findViewById(R.id.layout_zhifubao_pay)::performClick));
        // Neither the WeChat result nor the Alipay order has set the key back to true.
        assertFalse(Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false));

        // Once the server marks the account paid, the next refresh shows the paid toast and stores
        // true.
        server.setPaid(ACCOUNT);
        Toolbar toolbar = vip.findViewById(R.id.toolbar);
        assertEquals("已是VIP", toastOf(() -> toolbar.getMenu().performIdentifierAction(R.id.menu_pay_refresh, 0)));
        assertTrue(Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false));
        assertEquals("用户取消", toastOf(() -> Robolectric.buildActivity(WXPayEntryActivity.class,
                UserAwardTest.fromWeChat(WXPayEntryActivity.class, new PayResp(), -2)).setup()));
    }

    private static PurchaseActivity openPurchase() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        // checkVersion asks the server for the purchase offer; when it is open, the settings
        // screen starts PurchaseActivity.
        PurchaseActivity.checkVersion(settings);
        // peekNextStartedActivity leaves the intent queued, so AppHost.next can still take it and
        // build the purchase screen.
        AppHost.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return AppHost.next(PurchaseActivity.class);
    }

    @Test
    public void offlinePurchaseShowsTheServersPriceCopiesTheContactsAndOpensTheApps() {
        PurchaseActivity purchase = openPurchase();
        // The price text starts with the price the server's offer gives, 24.8, which the Alipay
        // request later sends too.
        assertTrue(((TextView) purchase.findViewById(R.id.text_price)).getText().toString().startsWith("永久VIP，￥24.8元，￥24"));
        ClipboardManager clipboard = (ClipboardManager) purchase.getSystemService(Context.CLIPBOARD_SERVICE);

        assertEquals("微信号已复制", toastOf(() -> purchase.onPurchaseWeixin(null)));
        assertEquals("wxid_demo01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AlertDialog weixin = dialog();
        // The contact was copied first; confirming the dialog without WeChat installed ends with
        // the not-installed toast and starts nothing.
        assertEquals("没有安装微信", toastOf(weixin.getButton(DialogInterface.BUTTON_POSITIVE)::performClick));
        AppHost.installApp("com.tencent.mm", "微信", null);
        purchase.onPurchaseWeixin(null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued work run so that the launch of the installed app is recorded before it
        // is read.
        AppHost.idle();
        assertEquals("com.tencent.mm", shadowOf(purchase).getNextStartedActivity().getComponent().getPackageName());

        assertEquals("邮箱号已复制", toastOf(() -> purchase.onPurchaseEmail(null)));
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The email path copies its address first; its dialog then tries Alipay, which is not
        // installed.
        assertEquals("没有安装支付宝", toastOf(dialog().getButton(DialogInterface.BUTTON_POSITIVE)::performClick));

        assertEquals("支付宝订单未支付", toastOf(() -> purchase.onPurchaseZhiFuBao(null)));
        // The Alipay purchase sends the offer's price as a query value and reports the order as
        // unpaid.
        assertTrue(asked("POST /pay/alipay?price=24.8"));

        // A closed offer shows its text and opens nothing.
        server.purchaseJson = "{\"enable\":false,\"text\":\"请更新到最新版本后购买\"}";
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With enable false, checkVersion shows the offer's own text and must start no activity.
        assertEquals("请更新到最新版本后购买", toastOf(() -> PurchaseActivity.checkVersion((SettingsActivity) host)));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void everyActivationCodeIsRefused() {
        PurchaseActivity purchase = openPurchase();
        // The empty string, an all-zero pattern and a free-form string are all tried, and each
        // must be refused alike.
        for (String code : new String[]{"", "0000-0000-0000", "stand-in-"}) {
            purchase.onActive(null);
            AlertDialog active = dialog();
            // The dialog's custom area holds one frame whose first child is the code's EditText.
            ViewGroup frame = (ViewGroup) ((ViewGroup) active.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            ((EditText) frame.getChildAt(0)).setText(code);
            assertEquals("激活码错误", toastOf(active.getButton(DialogInterface.BUTTON_POSITIVE)::performClick));
        }
        // A refused code leaves the purchase screen open.
        assertFalse(purchase.isFinishing());
        // Nothing is written to the "tomato" preferences, so no refused code leaves any stored
        // state behind.
        assertTrue(purchase.getSharedPreferences("tomato", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
