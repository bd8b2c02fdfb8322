/*
 * Builds view animations. One is a two-stage flip on a ViewAnimator: the current child scales out
 * over 500 ms, then the target child scales in after a 500 ms offset. Factories also create slide,
 * fade-in and fade-to-alpha animations, each returned new for the caller to attach and start.
 */
package com.solrefen.android.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Various helper methods for animations.
 *
 */
public final class AnimationHelper {

  /**
   * Does nothing when viewIndex is already displayed; the given direction applies to moves toward
   * a higher index.
   */
  public static void switchViewWithScale(ViewAnimator viewAnimator, int viewIndex, AnimationDirection
          direction) {

      final View currentView = viewAnimator.getCurrentView();
      final int currentDisplayedChild = viewAnimator.getDisplayedChild();
      Animation[] animations = new Animation[2];

      if (viewIndex != currentDisplayedChild) {
          AnimationDirection animationDirection;
          // switching to an earlier child plays the reversed transition
          if (viewIndex < currentDisplayedChild) {
              animationDirection = direction.reverse();
          } else {
              animationDirection = direction;
          }

          // The outgoing view's centre is the pivot for both halves of the flip.
          final float centerX = currentView.getWidth() / 2.0f;
          final float centerY = currentView.getHeight() / 2.0f;

          // old view scale down

          final Animation scaleDown = new FlipAnimation(AnimationDirection.outStart(), animationDirection
                  .outEnd(), centerX, centerY, FlipDirection.SCALE_DOWN);
          // Fill-after keeps the view at its scaled-down end state instead of letting it snap back
          // before it is hidden.
          scaleDown.setDuration(500);
          scaleDown.setFillAfter(true);

          scaleDown.setInterpolator(new AccelerateInterpolator());
          final AnimationSet flipAnimation = new AnimationSet(true);
          flipAnimation.addAnimation(scaleDown);
          animations[0] = flipAnimation;

          // new view scale up

          final Animation scaleUp = new FlipAnimation(animationDirection.inStart(),
                  AnimationDirection.inEnd(),
                  centerX, centerY,
                  FlipDirection.SCALE_UP);

          scaleUp.setDuration(500);
          scaleUp.setFillAfter(true);
          scaleUp.setInterpolator(new AccelerateInterpolator());
          // The offset equals the outgoing duration, so the new view starts growing only after the
          // old one has shrunk, for 1000 ms in total.
          scaleUp.setStartOffset(500);
          final AnimationSet replaceAnimation = new AnimationSet(true);
          replaceAnimation.addAnimation(scaleUp);
          animations[1] = replaceAnimation;

          viewAnimator.setOutAnimation(animations[0]);
          viewAnimator.setInAnimation(animations[1]);

          // The out and in animations must be set before this call, because changing the child is
          // what plays them.
          viewAnimator.setDisplayedChild(viewIndex);
      }

  }

  /**
   * Moves the view from one parent height above (Y -1) down to its place (Y 0); a null
   * interpolator becomes an accelerating one.
   */
  public static Animation createSlideAnimation(long duration, Interpolator interpolator) {
    Animation aAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation
            .RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f);
    aAnim.setDuration(duration);
    if (interpolator == null)
      interpolator = new AccelerateInterpolator();
    aAnim.setInterpolator(interpolator);
    return aAnim;
  }

  /**
   * Fades from transparent to opaque over 500 ms, starting after the offset (0 starts at once),
   * and keeps the opaque end state.
   */
  public static Animation createFadeInAnimation(long offset) {
    Animation aAnim = new AlphaAnimation(0.0f, 1.0f);
    aAnim.setInterpolator(new DecelerateInterpolator());
    aAnim.setDuration(500);
    if (offset != 0)
      aAnim.setStartOffset(offset);
    aAnim.setFillAfter(true);
    return aAnim;
  }

  /**
   * Alpha is on a 0–255 scale; negative values clamp to 0 and no upper clamp is applied, e.g. 128
   * fades to 128/255 ≈ 0.50.
   */
  public static Animation createFadeToAlphaAnimation(int alpha) {
    Animation aAnim;
    int nTrueAlpha;
    if (alpha < 0)
      nTrueAlpha = 0;
    else
      nTrueAlpha = alpha;
    aAnim = new AlphaAnimation(1.0f, (float) (nTrueAlpha * 1.0 / 255));
    aAnim.setInterpolator(new AccelerateInterpolator());
    aAnim.setStartOffset(0);
    aAnim.setDuration(1000);
    // A target of 0 does not keep its end state, so after the fade the view shows at full opacity
    // again.
    aAnim.setFillAfter(nTrueAlpha != 0);
    return aAnim;
  }

}
