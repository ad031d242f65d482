package unnamed;

/** TreeItem under the name the history list's top rows go by. */
public abstract class HistoryItem<D> extends BaseTreeItem<D> {}
