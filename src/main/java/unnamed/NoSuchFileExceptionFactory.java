/*
 * Builds a java.nio NoSuchFileException from a file path, an optional second path and a reason,
 * passing each straight to the constructor.
 */
package unnamed;

import java.nio.file.NoSuchFileException;

public final class NoSuchFileExceptionFactory
{
   public static NoSuchFileException newNoSuchFileException(String file, String other, String reason) {
      return new NoSuchFileException(file, other, reason);
   }
}
