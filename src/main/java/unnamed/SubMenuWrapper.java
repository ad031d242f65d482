package unnamed;

import androidx.core.internal.view.SupportSubMenu;
import androidx.annotation.RestrictTo;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A {@link SubMenu} that forwards its calls to a delegate and wraps the
 * item returned by {@link #getItem()}.
 *
 * @see MenuWrapper
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class SubMenuWrapper extends MenuWrapper implements SubMenu {

	public final SupportSubMenu delegate;

	/**
	 * Creates a new wrapper around the given delegate.
	 *
	 * @param context  The context for this menu.
	 * @param delegate The delegate to wrap.
	 */
	public SubMenuWrapper(Context context, SupportSubMenu delegate) {
		// The delegate also goes to the base class, so inherited menu calls and these overrides
		// act on the same object.
		super(context, delegate);

		this.delegate = delegate;
	}

	/**
	 * Setters return this wrapper, not the delegate's result, so chained calls stay on the
	 * wrapper.
	 */
	@Override
	public SubMenu setHeaderTitle(int titleResId) {
		delegate.setHeaderTitle(titleResId);
		return this;
	}

	@Override
	public SubMenu setHeaderTitle(CharSequence title) {
		delegate.setHeaderTitle(title);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(int iconResId) {
		delegate.setHeaderIcon(iconResId);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(Drawable icon) {
		delegate.setHeaderIcon(icon);
		return this;
	}

	@Override
	public SubMenu setHeaderView(View view) {
		delegate.setHeaderView(view);
		return this;
	}

	@Override
	public void clearHeader() {
		delegate.clearHeader();
	}

	@Override
	public SubMenu setIcon(int iconResId) {
		delegate.setIcon(iconResId);
		return this;
	}

	@Override
	public SubMenu setIcon(Drawable icon) {
		delegate.setIcon(icon);
		return this;
	}

	@Override
	public MenuItem getItem() {
		// The delegate's item goes through the base class's wrapMenuItem rather than being
		// returned as is.
		return wrapMenuItem(delegate.getItem());
	}
}
