package com.solrefen.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.ImeHost;
import com.android.inputmethod.latin.LatinIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command: runs the app under Robolectric as Android starts it. It launches the
 * manifest's launcher activity, or the activity named by -Dlaunch, prints the texts on the screen
 * and writes a screenshot under target/. -Dlaunch=com.android.inputmethod.latin.LatinIME starts
 * the keyboard on an editor and types -Dtype with its keys.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("launch", "");
        if (name.equals(LatinIME.class.getName())) {
            // The keyboard: an editor on screen, the service started on it, its input view shown.
            ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
            host.type(System.getProperty("type", ""));
            System.out.println("Editor: " + host.text());
            show(host.activity.getWindow().getDecorView(), "LatinIME");
            return;
        }
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the screen's opening animations run to their end.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show(activity.getWindow().getDecorView(), type.getSimpleName());
    }

    /** Prints the texts of the views on screen and writes the screenshot target/<name>.png. */
    static void show(View root, String name) throws Exception {
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
