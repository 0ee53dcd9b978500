/*
 * Launches the app from its login screen, follows the one screen that screen opens, and renders
 * what it reaches. The render is at a fixed 480 by 800 pixels, saved as a PNG, and the figures of
 * eight text views are printed. Robolectric runs the screens in the JVM, and native graphics mode
 * makes the drawn bitmap carry real pixels.
 */
package com.alririo.profit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.alririo.profit.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher activity, as the device would, follows it to the screen it
 * reaches, writes a picture of that screen to target/screen.png and prints its figures.
 * Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume. If that run starts another
        // activity, the intent is left queued on the shadow, and getNextStartedActivity takes it.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // Only one hop is followed. The class named in the intent's component is built with
            // that same intent so its extras reach the new screen, and it replaces the login
            // screen for everything below.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View screen = activity.getWindow().getDecorView();
        // Measured with EXACTLY specs and laid out at the origin, the view tree fills the same 480
        // by 800 area as the bitmap, so the draw covers the whole picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist; under Maven it does,
        // which is why the test is run through mvn.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        print(activity, "Cost today", R.id.expDay);
        print(activity, "Cost this week", R.id.expWeek);
        print(activity, "Cost this month", R.id.expMonth);
        print(activity, "Profit today", R.id.incDay);
        print(activity, "Profit this week", R.id.incWeek);
        print(activity, "Profit this month", R.id.incMonth);
        print(activity, "Balance", R.id.balanceAll);
        print(activity, "Main currency", R.id.tvMainCurrency);
    }

    /**
     * A view missing from the reached screen prints nothing rather than failing, so the same list
     * of labels works whichever screen is reached.
     */
    private static void print(Activity activity, String label, int id) {
        TextView view = activity.findViewById(id);
        if (view != null) System.out.println(label + ": " + view.getText());
    }
}
