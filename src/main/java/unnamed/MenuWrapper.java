/*
 * Wraps a support menu through appcompat's MenuWrapperICS and keeps the context, so menu items can
 * be wrapped the way appcompat wraps them internally.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;

/**
 * The menu wrapper SubMenuWrapper extends: appcompat's MenuWrapperICS, plus the item wrapping
 * that appcompat keeps package-private.
 */
public class MenuWrapper extends MenuWrapperICS {
    public final Context context;

    public MenuWrapper(Context context, SupportMenu delegate) {
        super(context, delegate);
        this.context = context;
    }

    /**
     * Items that are SupportMenuItems get a new MenuItemWrapperICS on each call; any other item is
     * returned unchanged.
     */
    public MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            return new MenuItemWrapperICS(context, (SupportMenuItem) item);
        }
        return item;
    }
}
