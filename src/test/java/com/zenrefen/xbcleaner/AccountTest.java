/*
 * Drives the login, register, reset, change-password and personal-centre screens through
 * Robolectric against a local AccountServer. The server's base URL reaches the app through a
 * system property. Helpers open a screen, fill its two fields, click its button and wait for the
 * toast that answers. The server object records accounts and raw requests for the assertions. The
 * tests check toast texts, stored login state, how credentials are encoded on the wire, account
 * masking and VIP state.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.db.CleanBytesLog;
import com.zenrefen.xbcleaner.server.ApiService;
import com.zenrefen.xbcleaner.server.ClientUser;
import com.zenrefen.xbcleaner.server.PayBody;
import com.zenrefen.xbcleaner.stubs.AccountServer;
import com.zenrefen.xbcleaner.ui.editpwd.EditPasswordActivity;
import com.zenrefen.xbcleaner.ui.login.LoginActivity;
import com.zenrefen.xbcleaner.ui.login.RegisterActivity;
import com.zenrefen.xbcleaner.ui.login.RegisterAndResetPWDActivity;
import com.zenrefen.xbcleaner.ui.personalcenter.PersonalCenterActivity;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.main.storage.Preferences;

/** Sign-in, register, password and the personal centre against the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server and no accounts
     * carry over.
     */
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        // start returns the server's base URL; setting it before any screen opens sends the app's
        // calls there.
        System.setProperty("xbcleaner.server.base_url", server.start());
        // Set to null so no database instance from an earlier test is reused.
        AppDatabase.INSTANCE = null;
    }

    @After
    public void tearDown() {
        server.stop();
        // Points the property away from the stopped server, so nothing is sent to its old address.
        System.setProperty("xbcleaner.server.base_url", "http://127.0.0.1:9/");
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup drives the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Types into the screen's two fields and clicks its button; waits for the toast that answers. */
    private static String submit(Activity screen, int first, int second, String one, String two, int button) {
        ((EditText) screen.findViewById(first)).setText(one);
        ((EditText) screen.findViewById(second)).setText(two);
        // Cleared so waitFor sees only the toast this click produces, not one left from an earlier
        // step.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // The toast appears only after the server replies and not during the click, so the test
        // polls for it.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String login(String account, String password) {
        return submit(open(LoginActivity.class), R.id.edit_account, R.id.edit_password, account, password, R.id.text_login);
    }

    private static String register(String account, String password) {
        return submit(open(RegisterActivity.class), R.id.edit_account, R.id.edit_password, account, password, R.id.text_register);
    }

    private static Intent started() {
        // Each call pops the next started intent, so calls must follow the clicks in the same
        // order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void logInRegisterResetAndChangePassword() {
        // The login screen leads to register and to the reset screen, whose button copies the address.
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.text_register).performClick();
        assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
        login.findViewById(R.id.text_forget_password).performClick();
        assertEquals(RegisterAndResetPWDActivity.class.getName(), started().getComponent().getClassName());
        open(RegisterAndResetPWDActivity.class).findViewById(R.id.text_obtain_auth_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Only the first register creates an account; a duplicate, an empty password and a
        // two-character name are all refused, leaving the server with exactly one account.
        assertEquals("注册成功，请登录", register("user01", "pass-1"));
        assertEquals("账号已存在", register("user01", "other"));
        assertEquals("账号和密码不能为空", register("user02", ""));
        assertEquals("账号至少3个字符", register("u2", "pass"));
        assertEquals(1, server.accounts.size());

        assertEquals("账号和密码不能为空", login("", "pass-1"));
        assertEquals("账号或密码错误", login("user01", "pass-2"));
        assertEquals("账号或密码错误", login("nobody", "pass-1"));
        assertFalse(Preferences.isLoggedIn());
        assertEquals("登录成功", login("user01", "pass-1"));
        assertTrue(Preferences.isLoggedIn());
        assertEquals("user01", Preferences.getAccount());
        // The default is true, so this passes only if login actually wrote false under this key.
        assertFalse(Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", true));

        // Change password: a wrong old one is refused, then the new one is the one that logs in.
        EditPasswordActivity edit = open(EditPasswordActivity.class);
        assertEquals("账号或密码错误", submit(edit, R.id.edit_old_password, R.id.edit_new_password, "wrong", "pass-2", R.id.text_sure_ok));
        // A refused change keeps the screen open; the accepted change finishes it.
        assertFalse(edit.isFinishing());
        assertEquals("密码修改成功", submit(edit, R.id.edit_old_password, R.id.edit_new_password, "pass-1", "pass-2", R.id.text_sure_ok));
        assertTrue(edit.isFinishing());
        // The old password no longer logs in, which shows the server stored the new one.
        assertEquals("账号或密码错误", login("user01", "pass-1"));
        assertEquals("登录成功", login("user01", "pass-2"));
    }

    @Test
    public void credentialsReachTheServerXorEncodedWithTheNativeSecret() {
        // Lower bound for the time carried in the request's validMark.
        long before = System.currentTimeMillis();
        register("mail+box@host", "密码pw");
        JsonObject sent = server.accounts.get("mail+box@host");
        byte[] plain = "密码pw".getBytes(StandardCharsets.UTF_8);
        byte[] encoded = Base64.decode(sent.get("password").getAsString(), Base64.DEFAULT);
        // The password's two CJK characters take three UTF-8 bytes each and its two Latin letters
        // one byte each, so both arrays are 8 long. Each byte is encoded on its own, with no
        // header or padding.
        assertEquals(plain.length, encoded.length);
        // Each byte is XOR-ed with one and the same secret byte, which is not zero.
        int secret = (plain[0] ^ encoded[0]) & 0xFF;
        assertNotEquals(0, secret);
        for (int i = 0; i < plain.length; i++) assertEquals(secret, (plain[i] ^ encoded[i]) & 0xFF);
        assertEquals("huawei", sent.get("channel").getAsString());
        assertEquals(Preferences.getDeviceName(), sent.get("deviceName").getAsString());

        // validMark: base64(the time) "." base64(the account's last three characters XOR the secret).
        String request = server.requests.stream().filter(r -> r.startsWith("POST /user/register")).findFirst().get();
        // The third space-separated token of the recorded request is taken as the mark, and it is
        // split at its dot into the time part and the tail.
        String[] mark = request.split(" ")[2].split("\\.");
        long time = Long.parseLong(new String(Base64.decode(mark[0], Base64.DEFAULT), StandardCharsets.US_ASCII));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        byte[] tail = Base64.decode(mark[1], Base64.DEFAULT);
        // The registered account ends in ost, so these are the three bytes the tail must encode.
        byte[] last3 = "ost".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 3; i++) assertEquals(secret, (last3[i] ^ tail[i]) & 0xFF);
        // The password in plain text must appear nowhere in the recorded request.
        assertFalse(request.contains("密码pw"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void personalCentreShowsTheAccountSizesAndVipThenLogsOutAndDeletes() throws Exception {
        register("13812345678", "pw1");
        login("13812345678", "pw1");
        // 4096 here plus the two logged sizes, 1024 and 2048, make 7168 bytes, shown as 7.00KB in
        // total.
        Preferences.prefs.edit().putLong("save_storage", 4096).apply();
        Thread writer = new Thread(() -> {
            AppDatabase.getInstance().cleanBytesLogDao().insert(new CleanBytesLog(System.currentTimeMillis(), 1024));
            // Three days old, so this entry counts toward the total but not toward today's 1.00KB.
            AppDatabase.getInstance().cleanBytesLogDao().insert(new CleanBytesLog(System.currentTimeMillis() - 3 * 86400000L, 2048));
        });
        // Written on its own thread and joined, so both rows exist before the screen reads them.
        writer.start();
        writer.join();

        PersonalCenterActivity centre = open(PersonalCenterActivity.class);
        // The middle three of the eleven characters become ***.
        assertEquals("1381***5678", text(centre, R.id.text_account));
        AppHost.waitFor(() -> text(centre, R.id.text_today_clean_size).equals("1.00KB")
                && text(centre, R.id.text_total_clean_size).equals("7.00KB"));
        // A logged-in account that hasn't paid shows the buy label.
        assertEquals("立即购买", text(centre, R.id.text_vip_status));
        centre.findViewById(R.id.layout_vip).performClick();
        assertEquals(VIPObtainActivity.class.getName(), started().getComponent().getClassName());

        // Edit password is the XML onClick beside it; log out goes back to MainActivity, logged out.
        centre.onEditPassword(null);
        assertEquals(EditPasswordActivity.class.getName(), started().getComponent().getClassName());
        centre.onLogout(null);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.isLoggedIn());
        // Logging out leaves an empty account string, not null.
        assertEquals("", Preferences.getAccount());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // Delete account: asked first, then the server forgets it and this device is logged out.
        login("13812345678", "pw1");
        PersonalCenterActivity again = open(PersonalCenterActivity.class);
        again.findViewById(R.id.text_delete_account).performClick();
        // The delete button opens an androidx AlertDialog, and confirming it starts the server
        // call.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the server answers, so the test waits for that.
        AppHost.waitFor(again::isFinishing);
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertTrue(server.accounts.isEmpty());
        assertFalse(Preferences.isLoggedIn());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The server no longer holds the account, so its old credentials are refused.
        assertEquals("账号或密码错误", login("13812345678", "pw1"));
    }

    @Test
    public void maskingTakesTheMiddleThreeCharactersLiterally() {
        // Each account has its middle three characters replaced by ***: five characters keep one
        // at each end, seven keep two, and three keep none. Symbols such as + . * ? are treated as
        // plain characters.
        for (String[] account : new String[][]{{"ab+cd", "a***d"}, {"a.b*c?d", "a.***?d"}, {"abc", "***"}}) {
            // Stores the login directly in Preferences, bypassing the login screen and the server.
            Preferences.login(account[0], 0, false);
            assertEquals(account[1], text(open(PersonalCenterActivity.class), R.id.text_account));
        }
    }

    @Test
    public void paymentsStayUnpaidUntilTheTestSetsTheAccountPaid() {
        register("payer", "pw");
        ApiService api = ApiService.server();
        assertFalse(api.getPayInfo("payer").blockingFirst().isVIP());
        // Orders are only pending orders: none of the app's calls makes the account paid.
        assertEquals("", api.getAliPayOrder(new PayBody(24.8f, "payer")).blockingFirst().getOrderInfo());
        ClientUser after = api.getPayInfo("payer").blockingFirst();
        assertFalse(after.isVIP());
        login("payer", "pw");
        // Logging in with an unpaid account writes false under the same key the first test checks.
        assertFalse(Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", true));
        assertEquals("立即购买", text(open(PersonalCenterActivity.class), R.id.text_vip_status));

        // Only this test-side call marks the account paid; after it, both the API and the screen
        // after a fresh login report a lifetime member.
        server.setPaid("payer");
        assertTrue(api.getPayInfo("payer").blockingFirst().isVIP());
        login("payer", "pw");
        assertEquals("永久会员", text(open(PersonalCenterActivity.class), R.id.text_vip_status));
    }
}
