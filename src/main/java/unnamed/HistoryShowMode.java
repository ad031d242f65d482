package unnamed;

/** How HistoryAdapter shows groups: SHOW_EXPAND shows each expanded group's children under it. */
public enum HistoryShowMode {
    SHOW_EXPAND
}
