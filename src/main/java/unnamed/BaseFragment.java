package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.sys.lummic.activity.ActBasic;

/**
 * Base of the tab and page fragments. The fragment builds its views in code in createViews, lays them
 * out in layoutViews whenever its size changes, and sets their texts in refreshText. The hosting
 * activity calls refreshUi after a language change and handleBackPressed on back.
 */
public abstract class BaseFragment extends Fragment {
    /** ActHome: the home screen with its bottom bar. */
    public interface Host {
        float getBottomNavHeight();
        void setNavBarHidden(boolean hidden);
        void showLanguageWindow(boolean show);
    }

    /** ActDevList: a screen that shows one fragment. */
    public interface FragmentHost {
        float getTopOffset();
        void onFullScreen(boolean fullScreen);
    }

    public interface Callback {
        void onLoginChanged(boolean visible);
    }

    public ActBasic activity = null;
    /** The activity that shows this fragment: a Host or a FragmentHost. */
    public Object host = null;
    public Callback callback = null;
    public int pageState = 0;
    public int fetchSize = 0;
    public float statusBarHeight = 0;
    /** Height of the host's bottom bar, which covers the bottom of this fragment. */
    public float bottomBarHeight = 0;
    public FrameLayout rootView = null;
    /** The size the views were last laid out for. */
    public int viewWidth = 0, viewHeight = 0;

    public abstract void createViews(ViewGroup parent);

    public abstract void layoutViews(float w, float h);

    public void refreshText() {
    }

    /** True when the fragment has consumed the back press. */
    public boolean onBackPressed() {
        return false;
    }

    public final boolean handleBackPressed() {
        return onBackPressed();
    }

    public final void refreshUi() {
        if (rootView != null) refreshText();
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ActBasic) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // laid out as soon as its size is known, before its children are measured
        rootView = new FrameLayout(activity) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
                if (w != viewWidth || h != viewHeight) {
                    viewWidth = w;
                    viewHeight = h;
                    if (host instanceof Host) bottomBarHeight = ((Host) host).getBottomNavHeight();
                    layoutViews(w, h);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        createViews(rootView);
        refreshText();
        return rootView;
    }
}
