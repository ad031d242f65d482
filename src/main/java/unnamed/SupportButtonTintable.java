/*
 * Contract for widgets whose button drawable tint can be read and set, both as a color state list
 * and as a Porter-Duff mode; null is accepted for either.
 */
package unnamed;

import androidx.annotation.Nullable;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public abstract interface SupportButtonTintable {
  @Nullable
  public abstract ColorStateList getSupportButtonTintList();
  
  public abstract void setSupportButtonTintList(@Nullable ColorStateList tint);

  @Nullable
  public abstract PorterDuff.Mode getSupportButtonTintMode();

  public abstract void setSupportButtonTintMode(@Nullable PorterDuff.Mode tintMode);
}
