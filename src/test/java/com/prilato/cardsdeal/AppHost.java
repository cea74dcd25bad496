package com.prilato.cardsdeal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.util.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part of a run: what a phone gives the app, and the state that outlives one test. */
public final class AppHost {
    public static final String LOCAL_ADDRESS = "00:11:22:33:44:01";
    private static final Class<?>[] STATEFUL = {Constant.class, Games.class, RealTimeMultiplayer.class};
    private static List<Object[]> initial;

    private AppHost() {
    }

    /** Restores the static state of a fresh process, registers the sounds and switches Bluetooth on. */
    public static void prepare() throws Exception {
        stopTimers();
        if (initial == null) {
            initial = new ArrayList<>();
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        initial.add(new Object[] {f, f.get(null)});
                    }
                }
            }
        }
        for (Object[] e : initial) {
            ((Field) e[0]).set(null, e[1]);
        }
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.prilato.cardsdeal/" + f.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress(LOCAL_ADDRESS);
        shadowOf(adapter).setEnabled(true);
        adapter.setName("Local");
    }

    /** The app's timers run on real time and outlive a test; the next test must not get their ticks. */
    private static void stopTimers() {
        try {
            if (Constant.gameMethod != null) {
                Constant.gameMethod.cancelTimer();
                Constant.gameMethod.cancelPendingTimer();
                Constant.monopolyTableScreen.stoptimertask();
            }
            if (Constant.bluetoothChatService != null && Constant.bluetoothChatService.getmChatService() != null) {
                Constant.bluetoothChatService.getmChatService().stop();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Starts MainActivity as the launcher does and lets its first messages run. */
    public static ActivityController<MainActivity> start() throws Exception {
        prepare();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the given real time pass: the app's java.util.Timer tasks run on real time and post to
     * the main looper, which runs along in steps.
     */
    public static void run(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1000000L;
        while (System.nanoTime() < end) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Runs the app (see run) until the condition holds; fails after maxMillis of real time. */
    public static void runUntil(java.util.function.BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long end = System.nanoTime() + maxMillis * 1000000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("the app did not get there in " + maxMillis + " ms");
            }
            run(50);
        }
    }

    /** The texts of every shown TextView (buttons included) under the given view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
