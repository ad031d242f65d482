package unnamed;

/**
 * A guideline widget: its orientation (1 horizontal runs) and where it sits, a start offset, an
 * end offset (-1 when unset) or a percentage of the parent.
 */
public class ScrollState extends StateHolder {
    public int orientation;
    public int startOffset = -1;
    public int endOffset = -1;
    public float percent = -1;

    public int getOrientation() {
        return orientation;
    }

    public float getPercent() {
        return percent;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
