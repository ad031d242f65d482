package unnamed;

/** A laid-out widget: its runs on both axes, its parent and its final position. */
public class StateHolder {
    public LayoutRun horizontalRun;
    public LayoutRun verticalRun;
    public StateHolder parent;
    public int finalX;
    public int finalY;

    public void setFinalX(int x) {
        finalX = x;
    }

    public void setFinalY(int y) {
        finalY = y;
    }
}
