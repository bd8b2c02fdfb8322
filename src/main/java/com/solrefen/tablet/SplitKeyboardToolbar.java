/*
 * A side toolbar that drags and resizes a floating keyboard panel through its move, half and
 * resize buttons. To resize, it snapshots the keyboard view into a bitmap, swaps that snapshot
 * into parentView in the keyboard's place, rescales it from the unscaled copy on each finger move
 * while growing and shifting the panel, and reports scale factors to PanelResizer with the shared
 * static listener. setSettings, setKeyboardView and setParentView must be called before a resize
 * touch, because those paths use all three without null checks; setPanel is optional.
 * restoreKeyboard undoes the swap and clears the moving flag.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ViewIds;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.MemoryMonitor;

/**
 * The toolbar beside a floating keyboard panel, used to move and resize it.
 */
public class SplitKeyboardToolbar extends LinearLayout {

    /**
     * Static, so one handler serves every toolbar; it is handed to each PanelResizer call.
     */
    static StickyDragHandler listener;
    PanelLayout settings;
    ImageView imageView;
    private Bitmap cachedBitmap;
    /**
     * Size of the unscaled snapshot; every reported scale factor divides by it.
     */
    int bitmapWidth;
    int bitmapHeight;
    /**
     * True while the snapshot ImageView stands in parentView in place of the keyboard view.
     */
    boolean moving;
    LatinKeyboardBaseView keyboardView;
    private ViewGroup parentView;
    private SplitKeyboardLayout panel;
    private float scaleX;
    private float scaleY;
    /**
     * Size of the most recent image, used to work out how far the panel shifts after a rescale.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Raw screen coordinates of the previous resize event, so each move applies only the change
     * since then.
     */
    float[] touchPoint = new float[2];


    public SplitKeyboardToolbar(Context context) {
        super(context);
    }

    public SplitKeyboardToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each button id must exist in the inflated layout, otherwise findViewById returns null
        // and setOnTouchListener throws.
        findViewById(ViewIds.moveButton).setOnTouchListener(
                new ToolbarReleaseListener(this));
        findViewById(ViewIds.halfButton).setOnTouchListener(
                new ToolbarPressListener(this));
        findViewById(ViewIds.resizeButton).setOnTouchListener(
                new ToolbarTouchListener(this));
    }

    public static void setListener(StickyDragHandler listener) {
        SplitKeyboardToolbar.listener = listener;
    }

    public final void setSettings(PanelLayout settings) {
        this.settings = settings;
        if(!this.settings.isNotFull()){ //if it's full, there is no half to move: remove the half button
            findViewById(ViewIds.halfButton).setVisibility(View.GONE);
        }
    }

    public final void setKeyboardView(LatinKeyboardBaseView keyboardView) {
        this.keyboardView = keyboardView;
        //use the keyboard's own background if it has one
        if(keyboardView.getKeyboardBackground()!=null){
            setBackgroundDrawable(keyboardView.getKeyboardBackground());
        }
        else {
            setBackgroundColor(0xff000000);//apply solid black instead
        }
    }
    public final void setParentView(LinearLayout parentView) {
        this.parentView = parentView;
    }
    public final void setPanel(SplitKeyboardLayout panel) {
        this.panel = panel;
    }

    final float getHeaderHeight() {
        // 0 when no panel is attached.
        return panel==null?0:panel.getHeaderHeight();
    }

    /** Highlights the touched button and drags the panel while the finger moves. */
    static boolean handleDragTouch(SplitKeyboardToolbar toolbar, View view, MotionEvent event, boolean sticky) {
        // DOWN and UP only switch the button highlight; MOVE drags, with an anchor at half the
        // toolbar width and y = top + header - half button height, e.g. 40 + 30 - 10 = 60.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(DrawableIds.buttonPressedBackground);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundDrawable(null);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            PanelResizer.onDrag(listener, toolbar.settings.getSide(), event, sticky, toolbar.getWidth() / 2,
                    (int) (view.getTop() + toolbar.getHeaderHeight() - view.getHeight() / 2));
        }
        return false;
    }

    /** Resizes the keyboard snapshot while the finger moves and reports the final scale on release. */
    static void handleResizeTouch(SplitKeyboardToolbar toolbar, View view, MotionEvent event) {
        // DOWN records the start point and takes the snapshot; if capture fails, moving stays
        // false and later MOVE and UP events only change the highlight.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(DrawableIds.buttonPressedBackground);
            toolbar.touchPoint[0] = event.getRawX();
            toolbar.touchPoint[1] = event.getRawY();
            toolbar.moving = toolbar.captureKeyboard();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundDrawable(null);
            if (toolbar.moving) {
                // Frees the drawing cache that captureKeyboard enabled; moving stays true until
                // restoreKeyboard swaps the keyboard back.
                toolbar.keyboardView.destroyDrawingCache();
                toolbar.keyboardView.setDrawingCacheEnabled(false);
                // Final scale is the shown drawable's intrinsic size over the snapshot size, e.g.
                // 600 over 400 gives 1.5.
                double widthScale = toolbar.imageView.getBackground().getIntrinsicWidth() * 1.0 / toolbar.bitmapWidth * 1.0;
                double heightScale = toolbar.imageView.getBackground().getIntrinsicHeight() * 1.0 / toolbar.bitmapHeight * 1.0;
                PanelResizer.onResizeEnd(listener, toolbar.settings.getSide(), widthScale, heightScale);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && toolbar.moving) {
            // Previous minus current, so moving left or up gives positive values that enlarge the
            // image; for a LEFT panel dx is negated, e.g. 500 to 480 gives 20, which becomes -20.
            double dx = toolbar.touchPoint[0] - event.getRawX();
            double dy = toolbar.touchPoint[1] - event.getRawY();
            toolbar.resize(toolbar.settings.getSide() == PanelPosition.LEFT ? dx * -1.0 : dx, dy, true);
            toolbar.touchPoint[0] = event.getRawX();
            toolbar.touchPoint[1] = event.getRawY();
        }
    }

    final boolean captureKeyboard() {
        if(moving) return true; //nothing to do here

        MemoryMonitor.getInstance().trimCaches();
        keyboardView.setDrawingCacheEnabled(true);
        keyboardView.buildDrawingCache(true);
        // When getDrawingCache yields no bitmap, every loop pass hits continue, so all five passes
        // run without work and the method returns false.
        final Bitmap srcBitmap = new BitmapDrawable(keyboardView.getDrawingCache(true)).getBitmap();

        //copy the bitmap to our own private cache bitmap
        boolean continueRetry = true;
        // Retries only after OutOfMemoryError, at most five times, and stops once canRetry()
        // returns false.
        for (int retryCount = 0; retryCount < 5 && continueRetry; retryCount++) {
            try {
                if(srcBitmap==null) continue;

                // Any earlier snapshot view and bitmap are dropped first, and the bitmap is
                // recycled so its pixels are freed at once.
                if(imageView!=null) {
                    GraphicKeyboardUtils.removeFromParent(imageView);
                    imageView = null;
                }
                if (cachedBitmap != null) {
                    cachedBitmap.recycle();
                    cachedBitmap = null;
                }
                imageView = new ImageView(getContext());
                imageView.setId(55555);
                cachedBitmap = Bitmap.createBitmap(srcBitmap);
                bitmapWidth = srcBitmap.getWidth();
                bitmapHeight = srcBitmap.getHeight();

                final BitmapDrawable bd = new BitmapDrawable(cachedBitmap);
                // Intrinsic sizes then follow screen density, and updateSize and the reported
                // scales read those intrinsic sizes.
                bd.setTargetDensity(getResources().getDisplayMetrics());
                bd.setAntiAlias(true);
                bd.setFilterBitmap( true);

                imageView.setBackgroundDrawable(bd);

                // The snapshot goes in at the getRightEdgeFlag index, the same index
                // restoreKeyboard uses to put the keyboard back.
                parentView.removeView(keyboardView);
                parentView.addView(imageView,settings.getRightEdgeFlag());
                updateSize(bd);
                moving = true;

                return true;
            } catch (OutOfMemoryError e) {
                // The half-built view and bitmap are cleared so the next pass starts empty;
                // MemoryMonitor decides whether another pass runs.
                Log.e("FLOATING_VIEW_OUT_OF_MEMORY","out of memory during resize",e);
                imageView=null;
                if(cachedBitmap!=null){
                    cachedBitmap.recycle();
                }
                cachedBitmap = null;
                continueRetry = MemoryMonitor.getInstance().canRetry();
            }
        }
        return false;
    }

    /**
     * With absolute true, fw and fh are pixel deltas added to the current image; otherwise they
     * are factors of the snapshot size, e.g. 1.5 on a 400-wide snapshot asks for 600. Only the
     * absolute path reports onResize.
     */
    final void resize(final double fw, final double fh,final boolean absolute) {
        if(!moving) return;
        // b is the image from before scaling; after applyScale, lastWidth and lastHeight hold the
        // new size.
        final Bitmap b = ((BitmapDrawable) imageView.getBackground()).getBitmap();

        if(absolute) {
            if (applyScale(b.getWidth()+fw, b.getHeight()+fh)){
                PanelResizer.onResize(listener, settings.getSide(), lastWidth * 1.0 / bitmapWidth,
                        lastHeight * 1.0 / bitmapHeight);
            }
        }
        else {
            applyScale(bitmapWidth*fw,bitmapHeight*fh);
        }

        if(panel!=null) {
            if (settings.isNotLeft()){
                // The shift is old size minus new, e.g. growing from 400 to 420 wide moves the
                // panel by -20.
                panel.moveBy(b.getWidth()-lastWidth,b.getHeight()-lastHeight);
            } else { //only move vertically for left panels
                panel.moveBy(0,b.getHeight()-lastHeight);
            }
        }
        // lastWidth and lastHeight are then reset to the pre-scale size taken from b.
        lastWidth = b.getWidth();
        lastHeight = b.getHeight();
    }

    private boolean applyScale(double desiredWidth,double desiredHeight) {
        // Without a snapshot of positive size nothing is scaled, and resize then skips the
        // onResize report.
        if (bitmapWidth<=0 || bitmapHeight<=0) return false;
        // Width is clamped between getPanelWidth and getMaxPanelWidth, and height between this
        // toolbar's height and getPanelHeight; e.g. min 300, max 600 and a request of 650 gives
        // 600.
        if (desiredWidth <= settings.getPanelWidth())
            desiredWidth = settings.getPanelWidth();
        else if (desiredWidth > settings.getMaxPanelWidth()) {
            desiredWidth = settings.getMaxPanelWidth();
        }

        if (desiredHeight <= getHeight())
            desiredHeight = getHeight();
        else if (desiredHeight > settings.getPanelHeight()) {
            desiredHeight = settings.getPanelHeight();
        }

        // Each step scales the unscaled cachedBitmap, never the previous scaled image, so
        // smoothing loss does not build up.
        scaleX = (float) (desiredWidth / bitmapWidth);
        scaleY = (float) (desiredHeight / bitmapHeight);
        final Matrix m = new Matrix();
        m.postScale(scaleX, scaleY);

        final Bitmap b = Bitmap.createBitmap(cachedBitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
        final BitmapDrawable bd = new BitmapDrawable(b);
        bd.setTargetDensity(getResources().getDisplayMetrics());
        bd.setAntiAlias(true);
        bd.setFilterBitmap(true);
        imageView.setBackgroundDrawable(bd);

        updateSize(bd);
        return true;
    }

    private void updateSize(final BitmapDrawable bd) {
        lastWidth=bd.getIntrinsicWidth();
        lastHeight=bd.getIntrinsicHeight();
        // Panel size is the image plus the header tall and the image plus this toolbar's measured
        // width wide, e.g. a 400x300 image, header 30 and toolbar 48 give 448x330.
        final int panelHeight = (int) (bd.getIntrinsicHeight() + getHeaderHeight());
        final int panelWidth = bd.getIntrinsicWidth() + getMeasuredWidth();
        // Reported only when a panel is attached and showing.
        if(panel!=null && panel.isShowing()) panel.update(panelWidth, panelHeight);
    }

    public final boolean isMoving() {
        return moving;
    }

    /**
     * Puts the keyboard view back and recycles the snapshot only while moving; otherwise it just
     * clears the flag again.
     */
    public final void restoreKeyboard() {
        if(moving){
            parentView.removeView(imageView);
            cachedBitmap.recycle();
            cachedBitmap = null;
            imageView=null;
            parentView.addView(keyboardView,settings.getRightEdgeFlag());
        }
        moving=false;
    }
}
