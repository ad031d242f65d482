package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One end of a LayoutRun: the nodes it is placed from (targets), the ones that wait on it
 * (dependencies), its margin and, once resolved, its value.
 */
public class LayoutNode implements LayoutDependency {
    public final LayoutRun run;
    public boolean ready;
    public boolean resolved;
    public boolean delegated;
    public int margin;
    public int value;
    public final List<LayoutNode> targets = new ArrayList<>();
    public final List<LayoutDependency> dependencies = new ArrayList<>();

    public LayoutNode(LayoutRun run) {
        this.run = run;
    }

    /** Takes value once and tells every dependency. */
    public void resolveValue(int value) {
        if (resolved) {
            return;
        }
        resolved = true;
        this.value = value;
        for (LayoutDependency dependency : dependencies) {
            dependency.resolve(dependency);
        }
    }

    /** Ready once every target is resolved; the run then places it. */
    @Override
    public void resolve(LayoutDependency source) {
        for (LayoutNode target : targets) {
            if (!target.resolved) {
                return;
            }
        }
        ready = true;
        run.resolve(this);
    }

    public void clear() {
        targets.clear();
        dependencies.clear();
        resolved = false;
        value = 0;
        ready = false;
    }
}
