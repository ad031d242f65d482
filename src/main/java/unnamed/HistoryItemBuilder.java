package unnamed;

import java.util.List;

public class HistoryItemBuilder {
    /**
     * The history list's top rows, one per day bean (FirstBean).
     */
    public static List<HistoryItem> buildItems(List<?> days) {
        return ItemFactory.createItems(days, null);
    }
}
