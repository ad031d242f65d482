package com.sys.lummic.treerecyclerview.item;

import java.util.ArrayList;
import java.util.List;

import unnamed.HistoryItem;
import unnamed.TreeItem;

/**
 * A tree row with children (initChild, built at init) that the list shows under it while it is
 * expanded; a tap on the row toggles that.
 */
public abstract class TreeItemGroup<D> extends HistoryItem<D> {
    public List<? extends TreeItem> children = new ArrayList<>();
    public boolean expand = false;

    public abstract List<? extends TreeItem> initChild(D data);

    @Override
    public void init() {
        children = initChild(data);
    }

    public boolean isCanExpand() {
        return true;
    }

    public boolean isExpand() {
        return expand;
    }

    public void updateIsExpand(boolean expand) {
        this.expand = expand;
    }

    public void setExpand(boolean expand) {
        if (isCanExpand()) updateIsExpand(expand);
    }
}
