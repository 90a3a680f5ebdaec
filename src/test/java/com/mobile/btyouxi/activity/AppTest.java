/*
 * End-to-end tests that drive the app's activities, services and broadcasts under Robolectric
 * against a StubServer started as the network proxy. Each test begins with reset static
 * singletons, a fresh stub and a device on Wi-Fi. It then steps the main looper with TestSupport's
 * wait helpers until the expected screen, dialog, intent or recorded request appears. A test
 * changes server behaviour by putting canned JSON under a path key in stub.answers, and asked()
 * checks which requests the app sent.
 */
package com.mobile.btyouxi.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.TestSupport;
import com.mobile.btyouxi.bean.AppInfo;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.RedPacketDialog;
import com.mobile.btyouxi.dialog.RedPacketWarnDialog;
import com.mobile.btyouxi.dialog.UnFoldReaPacketDialog;
import com.mobile.btyouxi.fragment.GameAdapter;
import com.mobile.btyouxi.interfaces.CompleteLoginListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.stub.StubServer;
import com.mobile.btyouxi.tencent.TencentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test a simulated application, main looper and package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Started anew in setUp. A test that stops it must start a new one so tearDown has one to
     * stop.
     */
    private StubServer stub;
    /**
     * The simulated application returned by deviceOnWifi, used for broadcasts, system services and
     * intents.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared first so no database, download manager or HTTP client from an
        // earlier test is reused.
        TestSupport.resetSingletons();
        stub = StubServer.startAsProxy();
        app = TestSupport.deviceOnWifi();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private boolean asked(String path) {
        // Substring match over every request the stub recorded. E.g. "a=getlist" matches any
        // request whose text contains that query part; the method returns false when nothing
        // matches.
        for (String request : stub.requests) {
            if (request.contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStartShowsTheAdThenOpensTheMainScreenAndGoesStraightThereOffline() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView skip = (TextView) start.findViewById(R.id.tv_skip);
        TestSupport.await("the ad's countdown", 10000, () -> {
            // The condition itself advances the looper by 100 ms per check, so the countdown's
            // posted ticks run. The regex expects the skip label to end in one digit from 0 to 5.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return skip.getText().toString().matches("跳过 [0-5]");
        });
        // By the time the countdown shows, both the config and the ad list must have been fetched.
        assertTrue(asked("a=getconfigval"));
        assertTrue(asked("a=getlist"));
        Intent next = TestSupport.awaitNextActivity(start, 20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // a first start with no network and no cached ad
        stub.stop();
        // Clearing singletons and deleting database.db removes any ad the first run cached, so
        // this start has nothing to show.
        TestSupport.resetSingletons();
        app.deleteDatabase("database.db");
        long begin = System.currentTimeMillis();
        StartActivity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
        next = TestSupport.awaitNextActivity(offline, 20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Under 4 s of real time shows the screen did not wait out an ad countdown.
        assertTrue("no ad to wait for", System.currentTimeMillis() - begin < 4000);
        // A new stub is started for tearDown to stop.
        stub = StubServer.startAsProxy();
    }

    @Test
    public void theStartMovesOnWhenTheServerRefusesOrHasNoPictureButNotAfterBack() throws Exception {
        // Three failures in turn: the config is refused, the ad list is refused, and the only ad
        // in the list has an empty picture.
        String[][] answers = {{"config/getconfigval", "{\"resultCode\":201}"}, {"adv/getlist", "{\"resultCode\":201}"},
                {"adv/getlist", "{\"resultCode\":100,\"resultData\":{\"advPos_7\":[{\"id\":\"1\",\"advphoto\":\"\"}]}}"}};
        for (String[] answer : answers) {
            // Clearing first means only one path is overridden in each round.
            stub.answers.clear();
            stub.answers.put(answer[0], answer[1]);
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next = TestSupport.awaitNextActivity(start, 10000);
            // The answer text serves as the failure message, naming the case that stalled.
            assertNotNull(answer[1], next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }

        // a game's launcher moves on too
        stub.answers.put("config/getconfigval", "{\"resultCode\":201}");
        // With the config refused, the launcher must finish by itself within 10 s.
        GameLaucherActivity launcher = Robolectric.buildActivity(GameLaucherActivity.class).setup().get();
        TestSupport.await("the launcher moves on", 10000, launcher::isFinishing);

        // Default answers again, so the ad is showing and counting down before back is pressed.
        stub.answers.clear();
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        TextView skip = (TextView) left.get().findViewById(R.id.tv_skip);
        TestSupport.await("the ad's countdown", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return skip.getText().toString().matches("跳过 [0-5]");
        });
        left.get().onBackPressed();
        // Destroying the screen after back must cancel the pending move to the main screen. 7 s of
        // looper time then pass with no activity started.
        left.pause().stop().destroy();
        assertNull(TestSupport.awaitNextActivity(left.get(), 7000));
    }

    @Test
    public void theMainScreenKeepsBackAndLeavesOtherKeysToTheSystem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // false hands the volume key to the system; true means the main screen consumes back.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }

    /** Signs in with QQ and opens the user centre's page. */
    private static WebView signInAndOpenTheUserCentre(MainActivity main) throws InterruptedException {
        // Runs pending layout and posted work so the head view is ready to click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_head).performClick();
        // The negative button of the sign-in dialog is the QQ choice used here. Success shows as a
        // secureCode in the "login" preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        TestSupport.await("the sign-in", 10000, () -> SharePreferenceUtils.getString("secureCode", null, main, "login") != null);
        // Switches to the user tab, whose layout holds the WebView returned.
        main.findViewById(R.id.rb_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) main.findViewById(R.id.webView);
    }

    /** Calls the page's bridge method from another thread, as a WebView does, and waits for its dialog. */
    private void tipFromTheScriptThread(WebView web, Class<?> dialog) throws Exception {
        // The page's bridge object registered under "jsObj".
        Object page = shadowOf(web).getJavascriptInterface("jsObj");
        Throwable[] failed = new Throwable[1];
        // A separate thread makes the call, as page scripts do. Errors are caught into the array
        // because the lambda cannot throw checked exceptions.
        Thread script = new Thread(() -> {
            try {
                page.getClass().getMethod("csTips", String.class).invoke(page, "余额不足");
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        script.start();
        // join makes sure the call has returned before the failure check.
        script.join();
        assertNull(failed[0]);
        // The dialog must reach the main thread, so the wait idles the looper until a dialog of
        // the given class is the latest.
        TestSupport.await("the tip", 10000, () -> dialog.isInstance(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void userPagesShowTheirScriptsTipsAndSendOtherLinksOutside() throws Exception {
        // Makes startActivity throw when no activity resolves an intent, so sending an
        // unknown-scheme link outside must not crash.
        shadowOf(app).checkActivities(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView centre = signInAndOpenTheUserCentre(main);
        tipFromTheScriptThread(centre, RedPacketWarnDialog.class);
        WebViewClient client = shadowOf(centre).getWebViewClient();
        // true means the WebView does not load the link itself, both for web links elsewhere and
        // for unknown schemes.
        assertTrue(client.shouldOverrideUrlLoading(centre, "http://elsewhere.example/offer.html"));
        assertTrue(client.shouldOverrideUrlLoading(centre, "unknownapp://open"));
        // a red packet answered without its share data is claimed at once
        String code = SharePreferenceUtils.getString("secureCode", null, main, "login");
        // The red-packet answer is fetched straight from the stub with the real secure code, then
        // replayed without its spreadData.
        org.json.JSONObject packet = new org.json.JSONObject(new String(new URL("http://api1.gamehub.example/index.php?m=api&c=user&a=checkredbagisvalid&securecode="
                + code).openStream().readAllBytes(), "UTF-8"));
        packet.getJSONObject("resultData").remove("spreadData");
        stub.answers.put("user/checkredbagisvalid", packet.toString());
        Object bridge = shadowOf(centre).getJavascriptInterface("jsObj");
        bridge.getClass().getMethod("openRedPackage").invoke(bridge);
        TestSupport.await("the red packet", 10000, () -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        // Pressing share on a packet without share data must send the reward claim.
        TestSupport.await("the claim", 10000, () -> asked("a=rewardredbag"));

        String page = "http://page.gamebox.example/redbag.html";
        MyselfActivity detail = Robolectric.buildActivity(MyselfActivity.class, new Intent(app, MyselfActivity.class)
                .putExtra("url", page).putExtra("title", "红包")).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        tipFromTheScriptThread(web, RedPacketWarnDialog.class);
        client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "unknownapp://open"));
        // A failed sub-resource load, with isForMainFrame false, must leave the empty view hidden.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(page + "/missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        assertEquals(View.GONE, detail.findViewById(R.id.empty_view).getVisibility());

        // The user-info screen takes its page from "ucenterUrl" and must show the same tip and
        // link handling.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)
                .putExtra("ucenterUrl", page)).setup().get();
        WebView user = (WebView) info.findViewById(R.id.webView);
        tipFromTheScriptThread(user, RedPacketWarnDialog.class);
        assertTrue(shadowOf(user).getWebViewClient().shouldOverrideUrlLoading(user, "unknownapp://open"));
    }

    @Test
    public void qqSignInKeepsTheSecureCodeTheServerGave() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_head).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        // The same QQ sign-in as the helper, with the dialog kept in a variable before its
        // negative button is pressed.
        login.findViewById(R.id.btn_negative).performClick();
        TestSupport.await("the secure code", 10000, () -> SharePreferenceUtils.getString("secureCode", null, main, "login") != null);

        String code = SharePreferenceUtils.getString("secureCode", null, main, "login");
        HttpURLConnection check = (HttpURLConnection) new URL("http://api1.gamebox.example/index.php?m=api&c=user&a=getuserinfo&securecode=" + code).openConnection();
        String answer = new String(check.getInputStream().readAllBytes(), "UTF-8");
        // The stub must accept the stored secure code with resultCode 100.
        assertTrue(answer, answer.contains("\"resultCode\":100"));
        assertTrue(SharePreferenceUtils.getBoolean("login", false, main, "login"));

        // after a restart the saved session answers with its token
        String[] restored = new String[1];
        // A new TencentManager reads the saved session, as after a restart, and must report the
        // token stored under "token".
        new TencentManager(main).hasLoginUpdate(new CompleteLoginListener() {
            @Override
            public void loginComplete(String token, String expires, String openId, String nickName, String imageUrl) {
                restored[0] = token;
            }
        });
        TestSupport.await("the restored session", 10000, () -> restored[0] != null);
        assertEquals(SharePreferenceUtils.getString("token", null, main, "login"), restored[0]);
    }

    @Test
    public void aRedPacketFromTheUserCentreIsSharedOpenedThenWithdrawn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView centre = signInAndOpenTheUserCentre(main);
        // what the user centre page's script calls
        Object page = shadowOf(centre).getJavascriptInterface("jsObj");
        // Invoked on the test thread, unlike in tipFromTheScriptThread.
        page.getClass().getMethod("openRedPackage").invoke(page);
        TestSupport.await("the red packet", 10000, () -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        TestSupport.await("the opened packet", 10000, () -> ShadowDialog.getLatestDialog() instanceof UnFoldReaPacketDialog);
        assertEquals("1.50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString());
        // The opened packet shows 1.50, and the claim request carries cid=redbag&sid=3.
        assertTrue(asked("a=rewardredbag&cid=redbag&sid=3"));

        // five invited friends install the app, which lifts the money above the withdrawal limit
        String code = SharePreferenceUtils.getString("secureCode", null, main, "login");
        for (int friend = 1; friend <= 5; friend++) {
            // Each call records an install for a different device id, friend1 to friend5, under
            // the signed-in secure code. Each stream is closed at once.
            new URL("http://api1.gamebox.example/index.php?m=api&c=user&a=recordinvitinstall&securecode=" + code + "&deviceid=friend" + friend).openStream().close();
        }
        page.getClass().getMethod("openRedPackage").invoke(page);
        TestSupport.await("the red packet with money", 10000, () -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog);
        Dialog packet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, packet.findViewById(R.id.rl_money_info).getVisibility());
        // The amount shown goes from 1.50 to 11.50, and the money panel becomes visible.
        assertEquals("11.50", ((TextView) packet.findViewById(R.id.tv_money)).getText().toString());
        packet.findViewById(R.id.btn_money).performClick();
        Intent[] withdrawal = new Intent[1];
        // The assignment inside the condition keeps the started intent for the checks below.
        TestSupport.await("the withdrawal page", 10000, () -> (withdrawal[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), withdrawal[0].getComponent().getClassName());
        // The withdrawal page's URL carries the secure code and the amount with two decimals.
        assertTrue(withdrawal[0].getStringExtra("url").endsWith("withdraw.html?securecode=" + code + "&money=11.50"));
        assertTrue(asked("a=mwithdraw"));
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() throws Exception {
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"content\":\"新游上线\",\"games\":[{\"photo\":\"http://img.gamebox.example/game/101/icon.png\"}]}");
        app.sendBroadcast(push);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Exactly one notification is expected.
        TestSupport.await("the notification", 10000, () -> shadowOf(notifications).getAllNotifications().size() == 1);
        // The notification's content intent must open the start screen.
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aGameInstalledFromItsDetailWhileFindingGamesIsInMyGamesAndLaunches() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = new Intent(app, DownLoadDetailActivity.class).putExtra("gameId", "101");
        DownLoadDetailActivity detail = Robolectric.buildActivity(DownLoadDetailActivity.class, open).setup().get();
        // Waits until the detail data for id 101 has filled in the name.
        TestSupport.await("the game's detail", 10000, () -> "三国志战歌".equals(((TextView) detail.findViewById(R.id.tv_game_name)).getText().toString()));
        detail.findViewById(R.id.rl_load).performClick();
        // Other started services are skipped until the download action appears.
        Intent download = TestSupport.awaitIntent("the download service started", 10000, DownLoadService.ACTION_DOWNLOAD, shadowOf(app)::getNextStartedService);
        // The service is built by hand with that intent; startCommand passes flags 0 and start id
        // 1.
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        // the finished download hands the package to the system installer
        Intent installer = TestSupport.awaitIntent("the installer", 20000, Intent.ACTION_VIEW, shadowOf(main)::getNextStartedActivity);
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // the system installs it and says so
        PackageInfo game = new PackageInfo();
        game.packageName = "com.gamebox.sanguo";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Registers the package, then a MAIN/LAUNCHER activity for it, so a launch intent for the
        // package resolves to entry.
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName entry = new ComponentName(game.packageName, game.packageName + ".Main");
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(entry);
        assertNotNull(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(entry, launcher);
        // The package-added broadcast tells the app the game is installed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game.packageName)));
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.rb_play_game).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView games = (GridView) main.findViewById(R.id.gv_play_game);
        // The my-games grid fills after the tab switch.
        TestSupport.await("my games", 10000, () -> games.getAdapter() != null && games.getAdapter().getCount() > 0);
        // a long press opens the game's menu and is consumed; the grid's size holds between calls
        assertTrue(games.getAdapter().getView(0, null, games).performLongClick());
        List<AppInfo> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ten.add(new AppInfo());
        }
        // A separate adapter over ten empty AppInfo entries.
        GameAdapter grid = new GameAdapter(main, ten, null, false, false, false);
        assertEquals(12, grid.getCount());
        assertEquals(12, grid.getCount());

        // A short press on the first game goes through the launcher activity, not straight to the
        // game.
        games.getAdapter().getView(0, null, games).performClick();
        Intent toLauncher = shadowOf(main).getNextStartedActivity();
        assertEquals(GameLaucherActivity.class.getName(), toLauncher.getComponent().getClassName());

        GameLaucherActivity launching = Robolectric.buildActivity(GameLaucherActivity.class, toLauncher).setup().get();
        // The launcher must start the entry component registered above and report the start to the
        // server.
        Intent started = TestSupport.awaitNextActivity(launching, 20000);
        assertEquals(entry, started.getComponent());
        TestSupport.await("the launch is recorded", 5000, () -> asked("a=rcdgamestart"));
    }
}
