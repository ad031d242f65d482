/*
 * Feeds a list of BaseConfig rows to an AdapterView, building each row in code through
 * ItemViewHolder rather than from a layout. A row shows an icon, a title, a delete button and
 * three display-only info buttons for a config's network type, default period and row type. The
 * root view and the delete button both carry the holder as their tag and send clicks to the
 * adapter's onClick. onClick maps the clicked view to Click or DelItem and passes the holder's
 * bound item to the listener. updateItems replaces the list and the delete-button visibility but
 * does not refresh the view itself.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxVTextBtn;

import java.util.ArrayList;
import java.util.List;

import unnamed.GameConfigs.BaseConfig;

public class GameCfgAdapter extends BaseAdapter implements View.OnClickListener {

  public Context context;

  public LayoutInflater inflater = null;

  public List<BaseConfig> items = null;

  /**
   * Row height in pixels. setItemHeight truncates, so 60.9 becomes 60.
   */
  public int itemHeight = 60;

  /**
   * Passed to each bind call as cfg: true shows the delete button, and false hides it with GONE.
   */
  public boolean showCheck = false;

  public static final String TAG = "lxGmCfgApt";

  public OnItemActionListener listener;

  public enum ItemAction {
    Click,
    DelItem;
    /**
     获取全部值
     */
    public static ItemAction[] allValues() {
      return new ItemAction[] {
          Click,
          DelItem
      };
    }
  }

  public interface OnItemActionListener {
    void onItemAction(GameCfgAdapter adapter, BaseConfig item, ItemAction action);
  }

  public static class ItemViewHolder {

    public Context context;

    public float rowHeight;

    public BaseConfig boundItem = null;

    public ViewGroup leftBorder, bottomBorder;

    public ViewGroup root;

    public TextView title;

    public ImageView icon;

    public lxImg delButton;

    public lxVTextBtn playersButton;

    public lxVTextBtn timeButton;

    public lxVTextBtn podsButton;

    public static lxImg getDelButton(ItemViewHolder holder) {
      return holder.delButton;
    }

    public static BaseConfig getBoundItem(ItemViewHolder holder) {
      return holder.boundItem;
    }

    public static ViewGroup getRoot(ItemViewHolder holder) {
      return holder.root;
    }

    /**
     * Sizes everything from rowHeight and the parent's width at construction. With rowHeight 100
     * and width 500, the icon column is 70 wide and the title band 40 tall with 16px text. The
     * delete button is a 40 square at x 460, the three info buttons are about 143 wide and 42 tall
     * starting at y 49, and the corner radius is 15px.
     */
    public ItemViewHolder(@NonNull Context context, final ViewGroup parent, float rowHeight, View.OnClickListener clickListener) {
      super();
      this.context = context;
      this.rowHeight = rowHeight;
      // The width is read once here, so a holder keeps its layout if the parent's width changes
      // later.
      float width = parent.getWidth();
      root = new FrameLayout(context);
      bottomBorder = ViewFactory.addFrame(context, root, 0xfff2f2f2);
      leftBorder = ViewFactory.addFrame(context, root, 0xfff2f2f2);
      icon = ViewFactory.addImage(context, root, 0, true);
      title = ViewFactory.addText(context, root, null, 0xff626262, 0, null);
      delButton = ViewFactory.addImageButton(context, root, false, R.mipmap.item_del_sel, R.mipmap.item_del_nor, clickListener);
      delButton.setAlpha(0.5f);
      playersButton = createButton(context, root, R.mipmap.main_game_list_players, 0xff0DA5EA);
      podsButton = createButton(context, root, R.mipmap.main_game_list_pods, 0xffDE5145);
      timeButton = createButton(context, root, R.mipmap.main_game_list_time, 0xff16A05C);
      final float LEEL_WIDTH = this.rowHeight * 0.7f;
      final float TITLE_HEIGHT = this.rowHeight * 0.4f;
      final float INFO_WIDTH = width - LEEL_WIDTH;
      final float BUTTON_WIDTH = INFO_WIDTH / 3.0f;
      final float BUTTON_HEIGHT = (this.rowHeight - TITLE_HEIGHT) * 0.7f;
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_HEIGHT * 0.4f);
      ViewFactory.placeView(0.0f, 0.0f, LEEL_WIDTH, this.rowHeight, icon);
      ViewFactory.placeView(LEEL_WIDTH, 0.0f, INFO_WIDTH - TITLE_HEIGHT, TITLE_HEIGHT, title);
      ViewFactory.placeView(width - TITLE_HEIGHT, 0.0f, TITLE_HEIGHT, TITLE_HEIGHT, delButton);
      ViewFactory.placeView(LEEL_WIDTH, TITLE_HEIGHT + (this.rowHeight - TITLE_HEIGHT - BUTTON_HEIGHT) / 2.0f, BUTTON_WIDTH, BUTTON_HEIGHT, playersButton);
      ViewFactory.placeView(LEEL_WIDTH + BUTTON_WIDTH, TITLE_HEIGHT + (this.rowHeight - TITLE_HEIGHT - BUTTON_HEIGHT) / 2.0f, BUTTON_WIDTH, BUTTON_HEIGHT, timeButton);
      ViewFactory.placeView(LEEL_WIDTH + BUTTON_WIDTH * 2.0f, TITLE_HEIGHT + (this.rowHeight - TITLE_HEIGHT - BUTTON_HEIGHT) / 2.0f, BUTTON_WIDTH, BUTTON_HEIGHT, podsButton);
      // The separators are 2px lines: one runs under the title band across the info area, and one
      // runs down the left edge of the info area.
      ViewFactory.placeView(LEEL_WIDTH, TITLE_HEIGHT, INFO_WIDTH, 0.0f + 2, bottomBorder);
      ViewFactory.placeView(LEEL_WIDTH, 0.0f, 2.0f, this.rowHeight, leftBorder);
      // Tagging the delete button with its holder lets onClick find the bound item, because the
      // button's click listener is the adapter itself.
      delButton.setTag(this);
      AppUtils.setRoundBackground(0xffffffff, 0, 0, this.rowHeight * 0.15f, root);
    }

    /**
     * Info buttons get no listener and enabled set to false, so they only display text. The button
     * is added to viewGroup only when viewGroup is non-null.
     */
    public final lxVTextBtn createButton(@NonNull Context context, ViewGroup viewGroup, int imgId, int txtColor) {
      lxVTextBtn button = new lxVTextBtn(context);
      button.setup(imgId, imgId, null, txtColor, txtColor);
      button.listener = null;
      button.setImgSel(0.55f);
      button.enabled = false;
      if (viewGroup != null) {
        viewGroup.addView(button);
      }
      return button;
    }

    public void bind(BaseConfig item, int position, boolean cfg) {
      // A null item returns before any view changes, so a recycled row keeps what it last showed.
      if (item == null) {
        return;
      }
      boundItem = item;
      delButton.setVisibility(cfg ? View.VISIBLE : View.GONE);
      title.setText(item.getNameForLanguage(this.context.getString(R.string.app_language)));
      playersButton.setText("".concat(String.valueOf(item.getNetworkType())));
      podsButton.setText("".concat(String.valueOf(item.getRowType())));
      // A positive default period shows as the number followed by the unit string; zero or a
      // negative value shows a dash.
      timeButton.setText(item.getDefaultPeriod() > 0 ? (item.getDefaultPeriod() + this.context.getString(R.string.gmOvtype_Tos_unit)) : "-");
      icon.setImageResource(item.getModelIndex());
    }

  }


  public GameCfgAdapter(Context context, List<BaseConfig> list, OnItemActionListener actionListener) {
    super();
    this.context = context;
    this.listener = actionListener;
    inflater = LayoutInflater.from(context);
    items = list;
  }

  public void setItemHeight(float height) {
    itemHeight = ((int) height);
  }

  public void updateItems(List<BaseConfig> _items, boolean cfg) {
    items = _items;
    showCheck = cfg;
  }

  @Override
  public int getCount() {
    // A null list counts as empty.
    return items == null ? 0 : items.size();
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public Object getItem(int position) {
    // Out-of-range positions and a null list give null instead of throwing.
    return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public void onClick(View v) {
    Object tag = v.getTag();
    if (tag instanceof ItemViewHolder) {
      ItemAction action = null;
      ItemViewHolder holder = (ItemViewHolder) tag;
      // Identity comparison picks the action. A view tagged with a holder that is neither its root
      // nor its delete button yields no action.
      if (v == ItemViewHolder.getDelButton(holder)) {
        action = ItemAction.DelItem;
      } else if (v == ItemViewHolder.getRoot(holder)) {
        action = ItemAction.Click;
      }
      // Nothing is reported when there is no listener.
      if (action != null && listener != null) {
        listener.onItemAction(GameCfgAdapter.this, ItemViewHolder.getBoundItem(holder), action);
      }
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    ItemViewHolder holder = null;
    // Only a fresh row builds a holder, tags the root with it and registers the click listener.
    // Recycled rows reuse the holder from convertView's tag, which assumes every convertView came
    // from this adapter.
    if (convertView == null) {
      holder = new ItemViewHolder(context, parent, itemHeight, GameCfgAdapter.this);
      view = ItemViewHolder.getRoot(holder);
      view.setTag(holder);
      view.setOnClickListener(GameCfgAdapter.this);
      AppUtils.setViewSize(0.0f, 0.0f, parent.getWidth(), itemHeight, view);
    } else {
      holder = (ItemViewHolder) convertView.getTag();
      view = convertView;
    }
    if (position >= 0 && position < items.size()) {
      Object item = getItem(position);
      if (item instanceof BaseConfig) {
        holder.bind(((BaseConfig) item), position, showCheck);
      }
    } else {
      // Positions outside the list call bind with null, which leaves the row unchanged.
      holder.bind(null, -1, false);
    }
    return view;
  }

  /**
   * Returns a new list of the items whose changed flag is set, in list order. The list is empty
   * when the item list is null or no item has changed.
   */
  public List<BaseConfig> getSelectedItems() {
    List<BaseConfig> selectedItems = new ArrayList<>();
    if (items != null) {
      for (BaseConfig item : items) {
        if (item.changed) {
          selectedItems.add(item);
        }
      }
    }
    return selectedItems;
  }

}
