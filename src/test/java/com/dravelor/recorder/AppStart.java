package com.dravelor.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.store.StoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher activity from the manifest, the privacy accepted with a tap, then
 * every activity the app opens. Prints each screen's texts and saves it as target/start-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// StoreTestApp stores the store stand-in's loopback address (and its update time) as the app's
// server setting before RecordApplication.onCreate queues the store and preload work.
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StoreTestApp.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int n = 1; intent != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            View decor = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(decor, texts);
            System.out.println("SHOWS: " + activity.getClass().getName() + "\nTEXTS:" + texts);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
            View accept = activity.findViewById(R.id.privacy_accept);
            if (accept != null) {
                accept.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The next of the app's own screens that this one started; others (e.g. a
            // permission request) are only named.
            Intent started = null;
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                boolean own = i.getComponent() != null
                        && i.getComponent().getClassName().startsWith("com.dravelor.recorder.");
                System.out.println("STARTED: " + (i.getComponent() != null ? i.getComponent().getClassName() : i));
                if (own && started == null) {
                    started = i;
                }
            }
            intent = started;
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
