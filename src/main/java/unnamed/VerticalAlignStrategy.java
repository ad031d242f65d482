package unnamed;

import androidx.constraintlayout.core.state.State;
import androidx.constraintlayout.core.state.HelperReference;
import androidx.constraintlayout.core.state.ConstraintReference;

public class VerticalAlignStrategy extends HelperReference {
   public float verticalAlignFactor;

   public VerticalAlignStrategy(State scope) {
      super(scope, State.Helper.ALIGN_VERTICALLY);
      // 0.5 is the value apply() treats as needing no explicit factor.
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
         if (this.mStartToStart != null) {
            reference.startToStart(this.mStartToStart);
         } else if (this.mStartToEnd != null) {
            reference.startToEnd(this.mStartToEnd);
         } else {
            reference.startToStart(State.PARENT);
         }

         if (this.mEndToStart != null) {
            reference.endToStart(this.mEndToStart);
         } else if (this.mEndToEnd != null) {
            reference.endToEnd(this.mEndToEnd);
         } else {
            reference.endToEnd(State.PARENT);
         }

         float factor = this.verticalAlignFactor;
         if (factor != 0.5F) {
            reference.verticalBias(factor);
         }
      }

   }
}
