package com.solrefen.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

/** Floating view layout parameters */
public final class FloatingViewParams {
    final public PanelPosition part;
    public Context context;
    /** Floating position */
    public Point position=new Point();
    /** Gravity constant for the anchor */
    final public int gravity;
    /** Determine which side is justified */
    final public int alignRight;
    final public int alignLeft;
    /** Floating keyboard width the narrow version*/
    int narrowWidth;
    /** Floating keyboard width the wide version */
    int wideWidth;
    /** Screen metrics for aligning calculations */
    private DisplayMetrics metrics;
    /**
     * Floating keyboard max height
     */
    int maxHeight;
    /** Height of a (main) keyboard key */
    public float cellHeight;
    /** Current layout orientation, or Integer.MIN_VALUE when no mode has been determined (first time) */
    public int mode = Integer.MIN_VALUE;
    /**
     * Layout scale factor
     */
    public double scale;

    public FloatingViewParams(Context context, PanelPosition what){
        this.part = what;
        this.context = context;

        if ( part == PanelPosition.RIGHT ) {
            gravity = Gravity.RIGHT;
            alignRight = 1;
            alignLeft = 0;
        } else if ( part == PanelPosition.LEFT ){
            gravity = Gravity.LEFT;
            alignLeft = 1;
            alignRight = 0;
        } else {
            // FULL is centered but still sets alignRight to 1.
            gravity = Gravity.CENTER;
            alignLeft = 0;
            alignRight = 1;
        }

        loadForOrientation(GraphicKeyboardUtils.getOrientation(this.context));
    }

    public final void loadForOrientation(int orientation) {
        // Integer.MIN_VALUE means no orientation has been loaded yet. In that case there is
        // nothing to save.
        boolean noorient = (this.mode == Integer.MIN_VALUE);
        // Must run before the fields are overwritten. It saves the current layout under the
        // previous mode's key.
        if(!noorient) this.save();

        // Refreshed on every load, and used by clampPosition and getBottomOffset.
        metrics = GraphicKeyboardUtils.getDisplayMetrics(context);

        //initialize by default the keyboard size
        if (this.part == PanelPosition.RIGHT || this.part == PanelPosition.LEFT){
            // On a 1000 by 2000 px screen, a side part gets 200 or 400 px width, a full part 350
            // or 800, and maxHeight is 1400.
            narrowWidth = (int) (metrics.widthPixels * 0.2);
            wideWidth = (int) (metrics.widthPixels * 0.4);
            maxHeight = (int) (metrics.heightPixels * 0.7);
        }else{
            narrowWidth = (int) (metrics.widthPixels * 0.35);
            wideWidth = (int) (metrics.widthPixels * 0.8);
            maxHeight = (int) (metrics.heightPixels * 0.7);
        }

        //try to load the last layout used for this layout preferences
        String[] l = SettingsPrefs.getStringArray(prefName(part, orientation));
        // save writes the form "x,y,cellHeight,scale". Anything other than exactly 4 fields falls
        // back to defaults. A field that is not a number throws NumberFormatException instead.
        if ( l != null && l.length == 4 ) {
            // Loaded correctly, do not miss single parameter values!
            position.x = Integer.parseInt(l[0]);
            position.y = Integer.parseInt(l[1]);
            // Saved as an int, so a fractional cellHeight loses its fraction on each save and
            // load.
            cellHeight = Integer.parseInt(l[2]);
            scale = Double.parseDouble(l[3]);
        } else {
            // Side parts default to 1.2 in landscape and 1.0 otherwise, and FULL overrides this
            // below.
            scale = orientation == Configuration.ORIENTATION_LANDSCAPE ? 1.2 : 1.0;
            cellHeight = computeDefaultSize(orientation, metrics);
            // No data for this part, or data corrupted
            int top = 0;
            int left = 0;
            if ( this.part == PanelPosition.RIGHT) {
                left = metrics.widthPixels;
                top = metrics.heightPixels;
            } else if ( this.part == PanelPosition.LEFT) {
                left = 0;
                top = metrics.heightPixels;
            } else {
                left = metrics.widthPixels;
                top = metrics.heightPixels;
                scale=  orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.4 : 0.6;
            }

            // With zero size, RIGHT and FULL end at (width, height) and LEFT at (0, height), which
            // is the bottom edge.
            clampPosition(left, top, 0, 0);
        }
        // Set before clampValues so its defaults use the new orientation.
        mode = orientation;
        clampValues();
    }

    private void clampValues(){
        // Anything under 10 px is replaced by the default. The default comes from the context's
        // current metrics, not the cached ones.
        if(this.cellHeight < 10){
            this.cellHeight = computeDefaultSize(mode, context.getResources().getDisplayMetrics());
        }

        if ( scale <= 0 ) {
            scale = mode == Configuration.ORIENTATION_LANDSCAPE ? 0.4 : 0.6;
        }
    }

    private static float computeDefaultSize(int orientation, DisplayMetrics dspMetrics){
        // For a height of 1000 px, landscape gives 1000 * 0.3 / 4.5 ≈ 66.7 and portrait gives ≈
        // 44.4.
        return (float)(orientation == Configuration.ORIENTATION_LANDSCAPE ? dspMetrics.heightPixels * 0.3 / 4.5 : dspMetrics.heightPixels * 0.2 / 4.5);
    }

    /**
     * Persist the layout in use
     */
    public final void save() {
        // Nothing to do for unused view
        if(this.mode == Integer.MIN_VALUE)
            return;

        // Clamped first so a cellHeight under 10 or a non-positive scale is never persisted.
        clampValues();
        //save this preferences to memory in order to load them for the next time
        SettingsPrefs.setString(prefName(part, mode), Integer.toString(position.x) + ","
                + Integer.toString(position.y) + ","
                + Integer.toString((int)cellHeight) + ","
                + Double.toString(scale));
    }

    /**
     * LEFT in landscape gives "left_d_L". Every other orientation value, including undefined,
     * gives _P.
     */
    private static String prefName(PanelPosition kbdPart, int orientation) {
        String base = kbdPart.prefName;
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            base += "_L";
        } else {
            base += "_P";
        }
        return base;
    }

    /**
     *
     * @return <tt>true</tt> if the floating view has a right-hand part
     */
    public final boolean includesRight() {
        return (this.part == PanelPosition.RIGHT) || (this.part == PanelPosition.FULL);
    }

    /**
     * Limit position size and keep position inside screen boundaries
     * @param x desired left
     * @param y desired top
     * @param keyboardWidth keyboard width
     * @param keyboardHeight keyboard height
     */
    public final void clampPosition(int x, int y,
                                    int keyboardWidth, int keyboardHeight)
    {
        // Ensure that the keyboard fits within the screen width too
        if (x + keyboardWidth > metrics.widthPixels) x = metrics.widthPixels - keyboardWidth;
        else if (x < 0) x = 0;

        // Ensure that the keyboard can fit within the screen
        if (y + keyboardHeight > metrics.heightPixels)
            y = metrics.heightPixels - keyboardHeight;
        else if (y < 0) y = 0;

        position.x = x;
        position.y = y;
    }

    /**
     * Vertical position relative to the bottom of the screen.
     */
    public final int getBottomOffset() {
        // A height of 1000 and y of 700 gives -300. The result is 0 at the bottom edge and
        // negative above it.
        return -metrics.heightPixels + position.y;
    }
}
