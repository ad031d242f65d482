/*
 * A constraint-layout helper that places every referenced widget between shared top and bottom
 * anchors, positioned by a vertical bias.
 */
package unnamed;

import androidx.constraintlayout.core.state.State;
import androidx.constraintlayout.core.state.HelperReference;
import androidx.constraintlayout.core.state.ConstraintReference;

public class VerticalAlignStrategy extends HelperReference {
   /**
    * Bias applied to each reference. The default is 0.5, which is never written explicitly; for
    * example, 0.3 is passed to verticalBias as is.
    */
   public float verticalAlignFactor;

   public VerticalAlignStrategy(State scope) {
      super(scope, State.Helper.ALIGN_VERTICALLY);
      this.verticalAlignFactor = 0.5F;
   }

   /**
    * Each key is cleared vertically, then anchored at both ends. A missing anchor falls back to PARENT. Only
    * factors other than 0.5 are written, leaving reset's state otherwise.
    */
   @Override
   public void apply() {
      for (Object child : this.mReferences) {
         ConstraintReference reference = mState.constraints(child);
         reference.clearVertical();
         // Top-to-top takes precedence over top-to-bottom when both are set. The bottom side
         // likewise prefers bottom-to-top over bottom-to-bottom.
         if (this.mTopToTop != null) {
            reference.topToTop(this.mTopToTop);
         } else if (this.mTopToBottom != null) {
            reference.topToBottom(this.mTopToBottom);
         } else {
            reference.topToTop(State.PARENT);
         }

         if (this.mBottomToTop != null) {
            reference.bottomToTop(this.mBottomToTop);
         } else if (this.mBottomToBottom != null) {
            reference.bottomToBottom(this.mBottomToBottom);
         } else {
            reference.bottomToBottom(State.PARENT);
         }

         float factor = this.verticalAlignFactor;
         if (factor != 0.5F) {
            reference.verticalBias(factor);
         }
      }

   }
}
