package unnamed;

import androidx.transition.VisibilityPropagation;
import androidx.transition.TransitionValues;
import androidx.transition.Transition;
import androidx.core.view.ViewCompat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Propagation that delays each view by its distance from the epicenter,
 * measured along a configurable slide edge.
 */
public class ViewPropagation extends VisibilityPropagation {
  public int slideEdge = Gravity.BOTTOM;
  public float propagationSpeed = 3.0f;

  /**
   * Computes the delay for a view from its distance to the epicenter of the
   * transition (or the center of the scene root when there is none), relative
   * to the size of the scene root along the slide edge. The delay is scaled
   * by the transition duration and divided by {@code propagationSpeed}.
   *
   * @param sceneRoot        The root of the transition hierarchy.
   * @param transition       The transition being run.
   * @param startValues      The values in the start scene.
   * @param endValues        The values in the end scene.
   * @return The delay, or 0 when there are neither start nor end values.
   * @see #setPropagationSpeed(float)
   */
  @Override
  public long getStartDelay(ViewGroup sceneRoot, Transition transition,
                             TransitionValues startValues, TransitionValues endValues) {
    int directionMultiplier = 1;
    if (startValues == null && endValues == null) {
      return 0;
    }
    Rect center = transition.getEpicenter();
    // A view also counts as disappearing when its start state is visible. Its start values are
    // then used and the delay becomes negative.
    if (endValues == null || getViewVisibility(startValues) == View.VISIBLE) {
      // disappearing
      directionMultiplier = -1;
      endValues = startValues;
    }
    int viewCenterX = getViewX(endValues);
    int viewCenterY = getViewY(endValues);
    int[] loc = new int[2];
    sceneRoot.getLocationOnScreen(loc);
    // Scene bounds are in screen coordinates and include the root's translation.
    int left = loc[0] + Math.round(sceneRoot.getTranslationX());
    int top = loc[1] + Math.round(sceneRoot.getTranslationY());
    int right = left + sceneRoot.getWidth();
    int bottom = top + sceneRoot.getHeight();
    int epiX, epiY;
    if (center != null) {
      epiX = center.centerX();
      epiY = center.centerY();
    } else {
      epiX = (left + right) / 2;
      epiY = (top + bottom) / 2;
    }
    float distance = distance(sceneRoot, viewCenterX, viewCenterY, epiX, epiY,
                              left, top, right, bottom);
    float maxDistance = getMaxDistance(sceneRoot);
    float distanceFraction = distance / maxDistance;
    long duration = transition.getDuration();
    // A negative duration means unset, so 300 ms is used.
    if (duration < 0) {
      duration = 300;
    }
    // Example: duration 300, speed 3 and half the maximum distance give 50 ms, or -50 for
    // disappearing views.
    return Math.round((duration * directionMultiplier) /
                      propagationSpeed * distanceFraction);
  }

  public final int distance(View sceneRoot, int viewX, int viewY, int epiX, int epiY,
                       int left, int top, int right, int bottom) {
    // START and END resolve to LEFT or RIGHT by the root's layout direction.
    int edge = slideEdge;
    if (edge == Gravity.START) {
      if (ViewCompat.getLayoutDirection(sceneRoot)
          == View.LAYOUT_DIRECTION_RTL) {
        edge = Gravity.RIGHT;
      } else {
        edge = Gravity.LEFT;
      }
    } else if (edge == Gravity.END) {
      if (ViewCompat.getLayoutDirection(sceneRoot)
          == View.LAYOUT_DIRECTION_RTL) {
        edge = Gravity.LEFT;
      } else {
        edge = Gravity.RIGHT;
      }
    }
    switch (edge) {
      case Gravity.LEFT:
        // Distance from the scene edge opposite the slide edge, plus the cross-axis offset from
        // the epicenter. Unknown edges give 0.
        return right - viewX + Math.abs(epiY - viewY);
      case Gravity.TOP:
        return bottom - viewY + Math.abs(epiX - viewX);
      case Gravity.RIGHT:
        return viewX - left + Math.abs(epiY - viewY);
      case Gravity.BOTTOM:
        return viewY - top + Math.abs(epiX - viewX);
      default:
        return 0;
    }
  }

  /**
   * Uses the width for horizontal edges and the height for all others.
   */
  public final int getMaxDistance(ViewGroup sceneRoot) {
    switch (this.slideEdge) {
      case Gravity.START:
      case Gravity.END:
      case Gravity.LEFT:
      case Gravity.RIGHT:
        return sceneRoot.getWidth();
      default:
        return sceneRoot.getHeight();
    }
  }

  /**
   * The speed at which the propagation travels along the
   * {@link #setSlideEdge(int) slide edge}. Larger values shorten the delays.
   *
   * @param speed The propagation speed.
   *              Must be non-zero.
   * @throws IllegalArgumentException when the propagation speed is 0.
   */
  public void setPropagationSpeed(float speed) {
    if (speed == 0) {
      throw new IllegalArgumentException("propagationSpeed may not be 0");
    }
    propagationSpeed = speed;
  }

  public void setSlideEdge(int edge) {
    slideEdge = edge;
  }
}
