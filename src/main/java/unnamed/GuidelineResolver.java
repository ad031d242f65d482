/*
 * Places a single offset node within its parent along one axis, chosen by the state's orientation:
 * 1 uses the horizontal runs and any other value the vertical runs. addToSolver links the node to
 * the parent's start or end. resolve turns the parent's position into a value by percent, and
 * apply writes the result as the final X or Y. The state is cast to ScrollState throughout, so it
 * must be one.
 */
package unnamed;

public class GuidelineResolver extends LayoutRun {
    public GuidelineResolver(StateHolder state) {
        super(state);
        state.horizontalRun.update();
        state.verticalRun.update();
        orientation = ((ScrollState) state).getOrientation();
    }

    @Override
    public void resolve(LayoutDependency system) {
        LayoutNode start = startNode;
        if (!start.ready) {
            return;
        }
        if (start.resolved) {
            return;
        }
        ScrollState klass = (ScrollState) state;
        // Scales the first target's value by the percent and rounds half up for positive results:
        // a target of 201 with percent 0.5 gives 100.5 + 0.5 = 101.
        int value = (int) (start.targets.get(0).value * klass.getPercent() + 0.5f);
        startNode.resolveValue(value);
    }

    @Override
    public void addToSolver() {
        ScrollState klass = (ScrollState) state;
        int start = klass.getStartOffset();
        int end = klass.getEndOffset();
        float percent = klass.getPercent();
        // A start offset takes precedence over an end offset. An end offset is stored as a
        // negative margin so it counts back from the parent's end. With neither set, the node is
        // marked delegated and its value comes from resolve.
        if (klass.getOrientation() == 1) {
            if (start != -1) {
                startNode.targets.add(state.parent.horizontalRun.startNode);
                state.parent.horizontalRun.startNode.dependencies.add(startNode);
                startNode.margin = start;
            } else if (end != -1) {
                startNode.targets.add(state.parent.horizontalRun.endNode);
                state.parent.horizontalRun.endNode.dependencies.add(startNode);
                startNode.margin = -end;
            } else {
                LayoutNode dimension = startNode;
                dimension.delegated = true;
                dimension.targets.add(state.parent.horizontalRun.endNode);
                state.parent.horizontalRun.endNode.dependencies.add(startNode);
            }
            // Makes the element's own start and end nodes depend on this node, so they can settle
            // only after its position is known.
            addDependency(state.horizontalRun.startNode);
            addDependency(state.horizontalRun.endNode);
        } else {
            if (start != -1) {
                startNode.targets.add(state.parent.verticalRun.startNode);
                state.parent.verticalRun.startNode.dependencies.add(startNode);
                startNode.margin = start;
            } else if (end != -1) {
                startNode.targets.add(state.parent.verticalRun.endNode);
                state.parent.verticalRun.endNode.dependencies.add(startNode);
                startNode.margin = -end;
            } else {
                LayoutNode dimension = startNode;
                dimension.delegated = true;
                dimension.targets.add(state.parent.verticalRun.endNode);
                state.parent.verticalRun.endNode.dependencies.add(startNode);
            }
            addDependency(state.verticalRun.startNode);
            addDependency(state.verticalRun.endNode);
        }
    }

    @Override
    public void apply() {
        if (((ScrollState) state).getOrientation() == 1) {
            state.setFinalX(startNode.value);
        } else {
            state.setFinalY(startNode.value);
        }
    }

    @Override
    public void update() {
        startNode.clear();
    }

    @Override
    public void reset() {
        startNode.resolved = false;
        endNode.resolved = false;
    }

    @Override
    public boolean isDependent() {
        return false;
    }

    /**
     * Links both ways: the dependency is recorded on this start node, and this start node is added
     * to the dependency's targets.
     */
    public final void addDependency(LayoutNode dependency) {
        startNode.dependencies.add(dependency);
        dependency.targets.add(startNode);
    }
}
