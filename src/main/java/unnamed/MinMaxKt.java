package unnamed;

import androidx.annotation.NonNull;
import kotlin.SinceKotlin;
import java.util.Comparator;

public class MinMaxKt extends ComparisonBase {

   @SinceKotlin(
      version = "1.4"
   )
   public static final <T> T maxOf(T a, @NonNull T[] b, @NonNull Comparator<? super T> comparator) {
      NullChecks.checkNotNullParameter(b, "other");
      NullChecks.checkNotNullParameter(comparator, "comparator");
      T result = a;
      T[] items = b;
      int index = 0;
      int length = b.length;

      while(index < length) {
         T candidate = items[index];
         if (comparator.compare(result, candidate) < 0) {
            result = candidate;
         }

         ++index;
      }

      return result;
   }

   @SinceKotlin(
      version = "1.1"
   )
   public static final <T> T maxOfPair(T a, T b, @NonNull Comparator<? super T> comparator) {
      NullChecks.checkNotNullParameter(comparator, "comparator");
      return comparator.compare(a, b) < 0 ? b : a;
   }

   @SinceKotlin(
      version = "1.1"
   )
   public static final <T> T minOfPair(T a, T b, @NonNull Comparator<? super T> comparator) {
      NullChecks.checkNotNullParameter(comparator, "comparator");
      return comparator.compare(a, b) > 0 ? b : a;
   }

   @SinceKotlin(
      version = "1.1"
   )
   public static final <T> T maxOfThree(T a, T b, T c, @NonNull Comparator<? super T> comparator) {
      NullChecks.checkNotNullParameter(comparator, "comparator");
      return maxOfPair(a, maxOfPair(b, c, comparator), comparator);
   }

   @SinceKotlin(
      version = "1.1"
   )
   public static final <T> T minOfThree(T a, T b, T c, @NonNull Comparator<? super T> comparator) {
      NullChecks.checkNotNullParameter(comparator, "comparator");
      return minOfPair(a, minOfPair(b, c, comparator), comparator);
   }
   
   @SinceKotlin(
		      version = "1.4"
		   )
		   public static final <T> T minOf(T a, @NonNull T[] b, @NonNull Comparator<? super T> comparator) {
		      NullChecks.checkNotNullParameter(b, "other");
		      NullChecks.checkNotNullParameter(comparator, "comparator");
		      T result = a;
		      T[] items = b;
		      int index = 0;
		      int length = b.length;

		      while(index < length) {
		         T candidate = items[index];
		         if (comparator.compare(result, candidate) > 0) {
		            result = candidate;
		         }

		         ++index;
		      }

		      return result;
		   }
}
