/*
 * Drives the app under Robolectric in three steps. open builds an activity from an intent and runs
 * it through setup; follow keeps opening the next started intent while the current screen is
 * finishing; settle pumps the main looper between steps. The optional sign-in fills the account
 * and password fields, clicks the button and follows again, so a screen that the click finished is
 * replaced by the one it started. print walks the visible view tree depth first, and the decor
 * view is drawn into a bitmap, which needs the native graphics mode to hold real pixels.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tengen.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, on the stand-ins: launches the manifest's launcher intent, follows
 * the screen it hands over to (signed out: the sign-in screen), prints the texts the screen shows
 * and writes target/start.png. -Dstart.signIn=13800000001/123456 signs in on the sign-in screen
 * first. Not a test (it asserts nothing): run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Only the application is kept; each screen comes from the intents it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Activity screen = follow(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        String signIn = System.getProperty("start.signIn", "");
        // Sign-in needs a "/" in the value and a login button on the screen; the account is the
        // text before the first "/" and the password is the rest.
        if (signIn.contains("/") && screen.findViewById(R.id.login_btn) != null) {
            ((EditText) screen.findViewById(R.id.login_account)).setText(signIn.substring(0, signIn.indexOf('/')));
            ((EditText) screen.findViewById(R.id.login_password)).setText(signIn.substring(signIn.indexOf('/') + 1));
            screen.findViewById(R.id.login_btn).performClick();
            settle();
            screen = follow(screen);
        }
        View window = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getName());
        print(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    private Activity open(Intent intent) throws Exception {
        // The launcher intent names its component, so the class can be loaded by name; the cast
        // fails if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen shown after a screen that finished and started another. */
    private Activity follow(Activity screen) throws Exception {
        Intent next;
        // Started intents are taken in the order they were recorded, one per pass, until a screen
        // stays open or none are left.
        while (screen.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
            screen = open(next);
        }
        return screen;
    }

    /** Lets the stand-ins answer (they answer on background threads) for up to two seconds. */
    private static void settle() throws InterruptedException {
        // Always runs all 40 rounds of 50 ms; the sleep lets background threads post their
        // results, which the next idle then runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and other TextView subclasses print their text; an empty EditText prints its
            // hint in brackets instead.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
