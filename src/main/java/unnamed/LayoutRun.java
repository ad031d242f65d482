package unnamed;

/** Places one widget (state) on one axis between its start and end nodes. */
public abstract class LayoutRun implements LayoutDependency {
    public final StateHolder state;
    public final LayoutNode startNode = new LayoutNode(this);
    public final LayoutNode endNode = new LayoutNode(this);
    public int orientation;

    public LayoutRun(StateHolder state) {
        this.state = state;
    }

    public abstract void addToSolver();

    public abstract void apply();

    public abstract void update();

    public abstract void reset();

    public abstract boolean isDependent();
}
