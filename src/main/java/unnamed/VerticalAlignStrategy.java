package unnamed;

public class VerticalAlignStrategy extends OrientedAlignStrategy {
   public float verticalAlignFactor;

   public VerticalAlignStrategy(KeyIndexer scope) {
      super(scope, KeyIndexer.Kind.ALIGN_VERTICALLY);
      // 0.5 is the value apply() treats as needing no explicit factor.
      this.verticalAlignFactor = 0.5F;
   }

   /**
    * Each key is reset, then anchored at both ends. A missing anchor falls back to ROOT. Only
    * factors other than 0.5 are written, leaving reset's state otherwise.
    */
   @Override
   public void apply() {
      for (Object child : this.keys) {
         KeyReference reference = PlayerItem.referenceFor(child);
         reference.reset();
         if (this.startToStart != null) {
            reference.startToStart(this.startToStart);
         } else if (this.startToEnd != null) {
            reference.startToEnd(this.startToEnd);
         } else {
            reference.startToStart(KeyIndexer.ROOT);
         }

         if (this.endToStart != null) {
            reference.endToStart(this.endToStart);
         } else if (this.endToEnd != null) {
            reference.endToEnd(this.endToEnd);
         } else {
            reference.endToEnd(KeyIndexer.ROOT);
         }

         float factor = this.verticalAlignFactor;
         if (factor != 0.5F) {
            reference.setAlignFactor(factor);
         }
      }

   }
}
