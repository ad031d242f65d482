package unnamed;

/** TreeItem under the name its leaf items (AreaItem) extend. */
public abstract class BaseItem<D> extends TreeItem<D> {}
