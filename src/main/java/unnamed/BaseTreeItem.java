package unnamed;

/** TreeItem under the name FirstItem lists its children by. */
public abstract class BaseTreeItem<D> extends BaseItem<D> {}
