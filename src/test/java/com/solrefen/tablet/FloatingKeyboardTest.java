package com.solrefen.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.R;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.feature.FeatureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FloatingKeyboardTest {
    private LatinIME ime;

    @Before
    public void setUp() {
        ime = Robolectric.setupService(LatinIME.class);
        SettingsPrefs.init(ime);
        GraphicKeyboardUtils.initialize(ime, ime.getPackageName());
        FeatureManager.initialize("com.solrefen.android.tablet", new ClientLogger() {
            public boolean isDebugEnabled() { return false; }
            public void debug(String message) { }
            public void info(String message) { }
            public void error(String message, Throwable error) { throw new AssertionError(message, error); }
        });
    }

    static java.util.List panels(FloatingKeyboardManager fkm) {
        try {
            java.lang.reflect.Field f = FloatingKeyboardManager.class.getDeclaredField("panelList");
            f.setAccessible(true);
            return (java.util.List) f.get(fkm);
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void explore() {
        TabletKeyboard kb = new TabletKeyboard(ime, R.xml.kbd_qwerty, Locale.US, true, '\0');
        FloatingKeyboardManager fkm = new FloatingKeyboardManager(ime);
        View parent = new FrameLayout(ime);
        EditorInfo ei = new EditorInfo();
        fkm.updateKeyboard(ei, kb, 0, 1, false, Locale.US);
        fkm.showLayout(KeyboardMode.FLOATING_FULL_KEYBOARD, parent, kb, 0, ei);
        SplitKeyboardLayout full = (SplitKeyboardLayout) panels(fkm).get(0);
        System.out.println("full showing=" + full.isShowing() + " w=" + full.getWidth() + " h=" + full.getHeight()
            + " kv=" + full.getKeyboardView().getKeyboard() + " keys=" + full.getKeyboardView().getKeyboard().getKeys().size()
            + " kvw=" + full.getKeyboardView().getMeasuredWidth() + " bounds=" + full.getBounds(ime.getResources().getDisplayMetrics()));
        fkm.showLayout(KeyboardMode.FLOATING_SPLIT_KEYBOARD, parent, kb, 0, ei);
        for (Object o : panels(fkm)) {
            SplitKeyboardLayout p = (SplitKeyboardLayout) o;
            System.out.println(p + " showing=" + p.isShowing() + " w=" + p.getWidth() + " h=" + p.getHeight()
                + " keys=" + p.getKeyboardView().getKeyboard().getKeys().size()
                + " bounds=" + p.getBounds(ime.getResources().getDisplayMetrics()));
        }
        SplitKeyboardLayout right = (SplitKeyboardLayout) panels(fkm).get(2);
        View root = right.getContentView();
        View move = root.findViewById(com.solrefen.android.ViewIds.moveButton);
        View half = root.findViewById(com.solrefen.android.ViewIds.halfButton);
        View resize = root.findViewById(com.solrefen.android.ViewIds.resizeButton);
        touch(move, 700, 300);
        System.out.println("after move " + right.getBounds(ime.getResources().getDisplayMetrics()));
        touch(half, 700, 400);
        for (Object o : panels(fkm)) System.out.println("after half " + o + ((SplitKeyboardLayout) o).getBounds(ime.getResources().getDisplayMetrics()));
        touch(resize, 600, 300);
        for (Object o : panels(fkm)) System.out.println("after resize " + o + ((SplitKeyboardLayout) o).getBounds(ime.getResources().getDisplayMetrics()));
    }

    static void touch(View v, float x, float y) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x + 50, y + 50, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
