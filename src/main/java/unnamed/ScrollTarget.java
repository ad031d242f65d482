/*
 * Holds a position plus one of three targets (an item index, a header index or a plain offset) and
 * writes them onto a ConstraintLayout Guideline when apply runs. Keys become int indexes through
 * the State's convertDimension, and -1 marks an index as unset. The Guideline is created lazily by
 * getConstraintWidget or taken from setConstraintWidget, and it must exist before apply.
 */
package unnamed;

import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.state.helpers.Facade;
import androidx.constraintlayout.core.state.State;
import androidx.constraintlayout.core.state.Reference;

public class ScrollTarget implements Facade, Reference {

    public final State keyIndexer;

    public int position;

    public int itemIndex = -1;

    public int headerIndex = -1;

    public float offset = 0;
    public Object key;
    public Guideline state;


    public ScrollTarget(State keyIndexer) {
        this.keyIndexer = keyIndexer;
    }

    /**
     * Each to* call clears the other two targets, so the last one called wins.
     */
    public ScrollTarget toHeader(Object key) {
        itemIndex = -1;
        headerIndex = keyIndexer.convertDimension(key);
        offset = 0;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public ScrollTarget toOffset(float offset) {
        itemIndex = -1;
        headerIndex = -1;
        this.offset = offset;
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ScrollTarget toItem(Object key) {
        itemIndex = keyIndexer.convertDimension(key);
        headerIndex = -1;
        offset = 0;

        return this;
    }

    @Override
    public void apply() {
        // Precedence: an item index goes to the guide begin, otherwise a header index goes to the
        // guide end, otherwise the offset is set as a percent. The position is passed as the
        // orientation.
        state.setOrientation(position);
        if (itemIndex != -1) state.setGuideBegin(itemIndex);
        else if (headerIndex != -1) state.setGuideEnd(headerIndex);
        else state.setGuidePercent(offset);
    }

    @Override
    public ConstraintWidget getConstraintWidget() {
        if (state == null) state = new Guideline();
        return state;
    }

    @Override
    public void setKey(Object key) {
        this.key = key;
    }

    @Override
    public void setConstraintWidget(ConstraintWidget state) {
        // Any other holder type clears state; the next getConstraintWidget creates a fresh Guideline.
        if (state instanceof Guideline) this.state = (Guideline) state;
        else this.state = null;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Facade getFacade() {
        return null;
    }
}
