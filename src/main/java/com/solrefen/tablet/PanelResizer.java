package com.solrefen.tablet;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

/**
 * Turns the toolbar's drags into StickyDragHandler messages: 50 moves a panel, 52 reports the
 * size during a resize and 53 its final size.
 */
final class PanelResizer {

    private PanelResizer() {
    }

    /**
     * The left panel's toolbar is at its right edge, so its x is the panel's right edge; for the
     * other panels x is their left edge. y is the panel's top.
     */
    static void onDrag(StickyDragHandler handler, PanelPosition side, MotionEvent event,
            boolean sticky, int offsetX, int offsetY) {
        int x = (int) event.getRawX() + (side == PanelPosition.LEFT ? offsetX : -offsetX);
        Message msg = handler.obtainMessage(50, side);
        Bundle data = new Bundle();
        data.putInt("x_pos", x);
        data.putInt("y_pos", (int) event.getRawY() - offsetY);
        data.putBoolean(StickyDragHandler.stickyDragKey, sticky);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    static void onResize(StickyDragHandler handler, PanelPosition side, double width, double height) {
        sendResize(handler, 52, side, width, height);
    }

    static void onResizeEnd(StickyDragHandler handler, PanelPosition side, double width, double height) {
        sendResize(handler, 53, side, width, height);
    }

    private static void sendResize(StickyDragHandler handler, int what, PanelPosition side,
            double width, double height) {
        Message msg = handler.obtainMessage(what, side);
        Bundle data = new Bundle();
        data.putDouble("resize_width", width);
        data.putDouble("resize_height", height);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
