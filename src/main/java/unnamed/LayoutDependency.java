package unnamed;

/** Something a LayoutNode tells when it is resolved (GuidelineResolver's layout solver). */
public interface LayoutDependency {
    void resolve(LayoutDependency source);
}
