/*
 * Checks ViewFactory's helpers against real views. createTextView adds the view to the given
 * parent, sets its gravity from the alignment argument and wires the click listener. setViewBounds
 * fixes position and size, which are read after measuring and laying out a 300 by 300 frame.
 * getResourceId finds mipmap ids by name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sys.lummic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens build their views with ViewFactory and place them with its layout calls. */
@RunWith(RobolectricTestRunner.class)
public class ViewFactoryTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void builtViewIsAddedAlignedClickableAndPlacedAtItsBounds() {
        FrameLayout root = ViewFactory.createFrame(ctx, null, Color.WHITE);
        // An array lets the anonymous listener record the clicked view.
        final View[] clicked = {null};
        // Alignment 1 yields end plus vertical centre, as the gravity assertion shows.
        TextView value = ViewFactory.createTextView(ctx, root, "42", Color.BLACK, 1, new View.OnClickListener() {
            @Override public void onClick(View v) { clicked[0] = v; }
        });
        assertSame(value, root.getChildAt(0));
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, value.getGravity());
        value.performClick();
        assertSame(value, clicked[0]);

        // Left 15, top 25, width 60 and height 30 take effect only once the root has been measured
        // and laid out.
        ViewFactory.setViewBounds(15, 25, 60, 30, value);
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 300);
        assertEquals(15, value.getLeft());
        assertEquals(25, value.getTop());
        assertEquals(60, value.getWidth());
        assertEquals(30, value.getHeight());
    }

    @Test
    public void getResourceIdLooksMipmapsUpByName() {
        assertEquals(R.mipmap.logoimg0, ViewFactory.getResourceId(ctx, "logoimg0"));
        assertNotEquals(R.mipmap.logoimg0, ViewFactory.getResourceId(ctx, "logoimg1"));
        // A name with no matching mipmap gives 0, as Resources.getIdentifier does for unknown
        // names.
        assertEquals(0, ViewFactory.getResourceId(ctx, "logoimg99"));
    }
}
