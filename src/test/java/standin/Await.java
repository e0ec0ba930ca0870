/*
 * Every wait here polls a condition while idling the main looper, so callbacks posted there get to
 * run. ok and error both rely on answer, which records the first listener outcome as a pair of an
 * error marker and a payload.
 */
package standin;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: signs in on a fresh stand-in cloud and waits for background answers while the main looper runs. */
public class Await {

    /**
     * The steps run in order: drain the old callbacks, unregister the old subscribers, load the
     * seed, then sign in.
     */
    public static StandInCloud freshCloud(String loginName, String password) {
        // let callbacks still queued from an earlier test run out first
        java.util.concurrent.atomic.AtomicBoolean drained = new java.util.concurrent.atomic.AtomicBoolean();
        // The flag is set only when this delivered task runs, and until keeps idling the looper
        // until then.
        StandInCloud.deliver(() -> drained.set(true));
        until(drained::get);
        // screens of earlier tests stay registered on the bus and would reload on this test's messages
        try {
            // typesBySubscriber is EventBus's private map of registered subscribers; its keys are
            // copied first because unregister removes entries from that same map.
            java.lang.reflect.Field subscribers = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet())) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StandInCloud cloud = StandInCloud.load("stubs/data/cloud-seed.json");
        if (loginName != null) {
            // signIn returns null on success, so any other value fails the test; a null loginName
            // skips signing in.
            assertEquals(null, cloud.signIn(loginName, password));
        }
        return cloud;
    }

    public static void until(BooleanSupplier condition) {
        // Fails after 5 seconds; the 5 ms sleep gives background threads time between idles.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything posted by the callback that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a call that answers through a Volley listener pair; returns its response, fails on an error. */
    public static <T> T ok(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        Object[] result = answer(call);
        // A non-null marker means the error path was taken, and slot 1 then holds the VolleyError.
        if (result[0] != null) {
            fail("error: " + (result[1] == null ? null : ((VolleyError) result[1]).getMessage()));
        }
        @SuppressWarnings("unchecked") T value = (T) result[1];
        return value;
    }

    /** Runs a call that should fail; returns the error handed to the error listener (may be null). */
    public static <T> VolleyError error(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        Object[] result = answer(call);
        if (result[0] == null) {
            fail("no error, got " + result[1]);
        }
        return (VolleyError) result[1];
    }

    private static <T> Object[] answer(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // compareAndSet from null keeps only the first answer; a non-null "error" marker tells a
        // failure apart even when the VolleyError itself is null.
        call.accept(response -> result.compareAndSet(null, new Object[]{null, response}),
                error -> result.compareAndSet(null, new Object[]{"error", error}));
        until(() -> result.get() != null);
        return result.get();
    }
}
