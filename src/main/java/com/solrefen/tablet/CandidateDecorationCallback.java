package com.solrefen.tablet;

import java.util.Properties;

/** Gives the decoration feature the height of the candidate strip ("Height", a Float). */
final class CandidateDecorationCallback extends Properties {

    CandidateDecorationCallback(FloatingController controller, float height) {
        put("Height", Float.valueOf(height));
    }
}
