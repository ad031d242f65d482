/*
 * Builds the rows of the game-type list in code as FrameLayouts holding an icon and two texts,
 * reusing rows the list hands back. Each row's contents come from GameConfigs.gameModeInfos,
 * looked up by the item's game type. The row carries its Item as its tag, and a click on it
 * reports that Item to the listener.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for the game-type grid: one row per game type with its icon, title and description
 * (GameConfigs.gameModeInfos). Tapping a row reports it to the listener.
 */
public class GameItemAdapter extends BaseAdapter implements View.OnClickListener {
    public static final String TAG = "lxGmItemApt";

    public enum GameItemAction {
        Click
    }

    public interface OnItemActionListener {
        void onGameItemAction(GameItemAdapter adapter, Item item, GameItemAction action);
    }

    public static class Item {
        public int gameType;

        public Item(int gameType) {
            this.gameType = gameType;
        }
    }

    public Context context;
    public List<Item> items;
    public OnItemActionListener listener;
    /**
     * Row height in pixels; rows built before a call to setItemHeight keep the height they were
     * built with.
     */
    public int itemHeight = 60;

    public GameItemAdapter(Context context, List<Item> items, OnItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItemHeight(float height) {
        itemHeight = (int) height;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views and sizes are set only when a row is first built; a reused row keeps the width and
        // height it was built with.
        FrameLayout row = (FrameLayout) convertView;
        if (row == null) {
            row = new FrameLayout(context);
            // With h = 60 the icon is 42 wide and the texts start at x = 48 with width w - 54. The
            // title is 24 tall, with the tip below it from y = 24 and 36 tall. The text sizes are
            // 9.6 and 7.2 px.
            float w = parent.getWidth(), h = itemHeight;
            ImageView icon = ViewFactory.addImage(context, row, 0, true);
            TextView title = ViewFactory.addText(context, row, null, 0xff626262, -1, null);
            TextView tip = ViewFactory.addText(context, row, null, 0xff999999, -1, null);
            ViewFactory.placeView(0, 0, h * 0.7f, h, icon);
            ViewFactory.placeView(h * 0.8f, 0, w - h * 0.9f, h * 0.4f, title);
            ViewFactory.placeView(h * 0.8f, h * 0.4f, w - h * 0.9f, h * 0.6f, tip);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.16f);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.12f);
            AppUtils.setRoundBackground(0xffffffff, 0, 0, h * 0.15f, row);
            AppUtils.setViewSize(0, 0, w, h, row);
            row.setOnClickListener(this);
        }
        Item item = items.get(position);
        GameConfigs.IndexTriple info = GameConfigs.gameModeInfos.get(item.gameType);
        // Lets onClick find the Item without knowing the position.
        row.setTag(item);
        ((ImageView) row.getChildAt(0)).setImageResource(info == null ? 0 : info.first);
        ((TextView) row.getChildAt(1)).setText(info == null ? "" : context.getString(info.second));
        ((TextView) row.getChildAt(2)).setText(info == null ? "" : context.getString(info.third));
        // Children are read back by index in the order they were added: icon, title, tip. A game
        // type with no info gets image resource 0 and empty texts.
        return row;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views that carry no Item tag are ignored.
        if (listener != null && v.getTag() instanceof Item) {
            listener.onGameItemAction(this, (Item) v.getTag(), GameItemAction.Click);
        }
    }
}
