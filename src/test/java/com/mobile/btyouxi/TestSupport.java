package com.mobile.btyouxi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;

import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.db.SQLHelper;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.OkhttpManage;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.service.CheckLoginService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the device gives the app under Robolectric: fresh singletons, storage, Wi-Fi, time to run. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app keeps its database, download manager and HTTP client in static fields; each test starts them anew. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{SQLiteDao.class, SQLHelper.class, TaskManage.class, OkhttpManage.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Clears only static, non-primitive, non-final fields. Final fields cannot be set
                // and primitives cannot hold null.
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && !Modifier.isFinal(f.getModifiers())) {
                    // Needed before set on private fields.
                    f.setAccessible(true);
                    // The receiver is null because the fields are static.
                    f.set(null, null);
                }
            }
        }
    }

    public static Application deviceOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network becomes the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the system hands a bound service's binder to whoever binds it
        CheckLoginService login = Robolectric.buildService(CheckLoginService.class).create().get();
        // Any bindService to this component receives this one instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckLoginService.class),
                login.onBind(new Intent(app, CheckLoginService.class)));
        return app;
    }

    /** Runs the main looper until the condition holds. */
    public static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked first, so one that already holds returns after a single idle.
        while (!condition.getAsBoolean()) {
            // Fails the test, naming what was awaited, once the time is up.
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the source gives an intent with the action, skipping others. */
    public static Intent awaitIntent(String what, long millis, String action, Supplier<Intent> source) throws InterruptedException {
        Intent[] found = new Intent[1];
        // Intents with other actions are taken from the source and dropped. The first match is
        // kept.
        await(what, millis, () -> {
            Intent next = source.get();
            if (next != null && action.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper's clock on, as screens wait in real and posted time, until the activity starts another. */
    public static Intent awaitNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Only intents with a component count. Implicit intents are taken from the queue and
            // lost.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            // Moves looper time 100 ms and waits 100 ms of real time, so both posted delays and
            // background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Returns null when nothing starts in time, where await would fail the test.
        return null;
    }

    /** The names of the games a list shows. */
    public static List<String> games(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list. Items of other types are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GameItem) {
                names.add(((GameItem) item).getGame());
            } else if (item instanceof DownLoadFileInfo) {
                names.add(((DownLoadFileInfo) item).getName());
            }
        }
        return names;
    }
}
