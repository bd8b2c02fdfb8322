/*
 * Six constants naming feature tasks; the enum has no fields or methods.
 */
package com.solrefen.api.feature;

public enum FeatureTask {
    ON_START_INPUT_TASK,
    CANDIDATE_VIEW_DECORATION_TASK,
    ON_CREATE_TASK,
    ON_FINISH_INPUT_TASK,
    ON_FIRST_KEYSTROKE_TASK,
    ON_FIRST_LAUNCH_TASK
}
