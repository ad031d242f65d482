package unnamed;

import com.sys.lummic.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemFactory {
    /**
     * One item per bean, of the class the bean's @ItemTypeBinding names, hung under parent (null
     * for top rows) and initialised, so a group item builds its own children in turn.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> createItems(List<?> beans, TreeItemGroup parent) {
        List<T> items = new ArrayList<>();
        for (Object bean : beans) {
            TreeItem item;
            try {
                item = bean.getClass().getAnnotation(ItemTypeBinding.class).iClass().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            item.data = bean;
            item.parentItem = parent;
            item.init();
            items.add((T) item);
        }
        return items;
    }
}
