package com.solrefen.tablet;

import android.view.ViewGroup;

import java.util.Properties;

/** Names the candidate panel ("Container") that the decoration feature decorates. */
final class CandidateDecorationListener extends Properties {

    CandidateDecorationListener(FloatingController controller, ViewGroup container) {
        put("Container", container);
    }
}
