/*
 * Helpers shared by the tests. They drive Robolectric's main looper while real background threads
 * work, run database calls on a worker thread, click the latest dialog or menu, prepare the media
 * shadows, store sessions and clear static singletons by reflection. waitUntil is the loop the
 * others rely on; offMain serves storeSession.
 */
package com.torsarel.fsep;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.session.Session;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Waiting on the app's background work, and a fresh start of its process-wide singletons. */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds, for at most ten seconds unless told; its clock moves on
     * with the real one, so delayed work falls due.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 10, condition);
    }

    public static void waitUntil(String what, int seconds, BooleanSupplier condition) {
        // The L makes the product a long, so a large seconds value cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock by 20 ms and runs whatever falls due. The real sleep
            // below lets background threads move on between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after each step, so it returns as soon as the condition holds.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError, which ends the test.
        fail("Timed out waiting for " + what);
    }

    /** Room refuses the main thread, which is the test's: database work runs on another. */
    public static <T> T offMain(Callable<T> work) {
        // One-element arrays carry the result and the error out of the lambda; join makes the
        // worker's writes visible here.
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // A failure on the worker is rethrown on the test's thread as an AssertionError, with the
        // original as its cause.
        if (error[0] != null) throw new AssertionError(error[0]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Clicks the positive or negative button of the dialog shown last, once it shows. */
    public static void answerLatestDialog(Dialog previous, int button) {
        // Passing the dialog from an earlier step keeps it from satisfying the wait again.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posted, such as listener callbacks and dismissal.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the popup menu shown last. */
    public static void pickLatestMenuItem(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the item, without opening the menu on screen; an
        // unknown id passes null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A phone's media framework plays the app's raw sounds at its ringer's volume: the host's is
     * told of the fish alarm's sound, and its ringer, silent here, is turned up.
     */
    public static void knowFishAlarmSound(Application app) {
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.fish_alarm);
        // MediaInfo(2000, 0) gives 2000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 7, 0);
    }

    /** A session stored as the app stores one; returns its id. */
    public static int storeSession(Application app, String title, boolean current) {
        Session session = new Session(title);
        session.setCurrent(current);
        session.setCreatedDate("2026-12-01");
        session.setModifiedDate("2026-12-02");
        // Inserted off the main thread; the Long id is unboxed and narrowed to an int.
        return (int) (long) offMain(() -> SonarDataRepository.getRepository(app).insertSession(session));
    }

    /** Each test gets a new database, repository and buoy link, as a new process would. */
    public static void resetSingletons() throws Exception {
        // Each static is set to null, so the next getter builds a new instance.
        clear("com.torsarel.fsep.persistence.SonarDataRoomDatabase", "INSTANCE");
        clear("com.torsarel.fsep.persistence.SonarDataRepository", "mRepository");
        // lifecycle keeps the first Application it is given, a previous test's here
        clear("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance");
        // The old instance is returned so that its threads can be stopped.
        Object buoy = clear("com.torsarel.fsep.udp.buoy_control.BuoyControl", "mControl");
        if (buoy != null) {
            // StatusReceiver is a public field, and setRunning(false) is invoked on it by
            // reflection.
            Object receiver = buoy.getClass().getField("StatusReceiver").get(buoy);
            receiver.getClass().getMethod("setRunning", boolean.class).invoke(receiver, false);
            // The old ping receiver would go on storing into the old database.
            Field sonar = buoy.getClass().getDeclaredField("sonarUdpThread");
            sonar.setAccessible(true);
            Thread thread = (Thread) sonar.get(buoy);
            thread.getClass().getMethod("setRunning", boolean.class).invoke(thread, false);
            // Also interrupted, which ends any sleep or wait the thread is blocked in.
            thread.interrupt();
        }
    }

    private static Object clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // A static field, so get and set take null; the value held before clearing is returned.
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
