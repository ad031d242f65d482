package unnamed;

/**
 * Scroll request aimed at an item, a header or a raw offset. Each to* call clears the other two
 * targets.
 */
public class ScrollTarget implements Scrollable, KeyedItem {

    public final KeyIndexer keyIndexer;

    public int position;

    public int itemIndex = -1;

    public int headerIndex = -1;

    public float offset = 0;
    public Object key;
    public ScrollState state;


    public ScrollTarget(KeyIndexer keyIndexer) {
        this.keyIndexer = keyIndexer;
    }

    public ScrollTarget toHeader(Object key) {
        itemIndex = -1;
        headerIndex = keyIndexer.indexOf(key);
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
        itemIndex = keyIndexer.indexOf(key);
        headerIndex = -1;
        offset = 0;

        return this;
    }

    @Override
    public void apply() {
        state.setPosition(position);
        if (itemIndex != -1) state.scrollToItem(itemIndex);
        else if (headerIndex != -1) state.scrollToHeader(headerIndex);
        else state.scrollToOffset(offset);
    }

    @Override
    public StateHolder getState() {
        if (state == null) state = new ScrollState();
        return state;
    }

    @Override
    public void setKey(Object key) {
        this.key = key;
    }

    @Override
    public void setState(StateHolder state) {
        // Any other holder type clears state; the next getState creates a fresh ScrollState.
        if (state instanceof ScrollState) this.state = (ScrollState) state;
        else this.state = null;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Scrollable getParent() {
        return null;
    }
}
