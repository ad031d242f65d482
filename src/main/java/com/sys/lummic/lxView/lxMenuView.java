/*
 * A collapsible language picker: a rounded title row with an icon, and below it a ListView of
 * LanguageItem entries that tapping the title shows or hides. setItems fills the shared items
 * list, which LanguageAdapter reads directly. It then marks one entry selected by matching the
 * given locale's language code, falling back to English. Picking a row clears the other
 * selections, shows its text in the title, collapses the list and passes the item to the
 * ItemSelectListener. setLayoutParams treats the requested height as one row and grows the view to
 * fit the title plus up to four list rows.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxMenuView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxBtnTextView";
    public Context context = null;

    public ImageView iconView = null;
    public TextView titleView = null;              // 显示语言
    public ListView listView = null;               // 语言列表
    public LanguageAdapter adapter = null;

    /**
     * The adapter is built on this same list object, so edits here reach the list after
     * notifyDataSetChanged. Being final, the shared reference cannot be replaced.
     */
    public final List<LanguageItem> items = new ArrayList<>();

    public static class LanguageItem {
        public Locale locale = null;        // 语言区域设置
        public String text = null;          // 用于显示文本

        public LanguageItem(String text, Locale locale) {
            this.locale = locale;
            this.text = text;
        }

        /**
         * The adapter draws a selected item in red. setItems and row clicks clear every flag
         * before setting one, so at most one item is marked.
         */
        public boolean selected = false;
    }

    public interface ItemSelectListener {
        void onItemSelected(lxMenuView menuView, LanguageItem item);
    }

    public ItemSelectListener listener = null;

    public lxMenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Pixel height of the title row and of each list row. It stays zero until setLayoutParams
     * runs, so the background set during init has no corner rounding.
     */
    public float itemHeight = 0;
    public int edgePadding = 0;

    public final void init(@NonNull Context context) {
        this.context = context;
        iconView = ViewFactory.createImageView(context, this, 0, true);
        // This view is the title's click listener, so a tap on the title reaches onClick and
        // toggles the list.
        titleView = ViewFactory.createTextView(this.context, this, null, 0xFF8C8C8C, 0, this);

        listView = new ListView(this.context);
        addView(listView);

        /* 设置监听器 */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanguageItem item = (LanguageItem) parent.getAdapter().getItem(position);
                // Every flag is cleared before this item is marked, so only one row is
                // highlighted. notifyDataSetChanged then redraws the row colours.
                adapter.clearSelection();
                item.selected = true;                           // 设置已选择项
                adapter.notifyDataSetChanged();

                titleView.setText(item.text);
                // The list collapses before the listener is called, so the callback sees the
                // picker closed.
                setListExpanded(false);         // 隐藏下拉列表

                // 调用回调实现语言更新，传入item，内部有locale信息
                if (listener != null) {
                    listener.onItemSelected(lxMenuView.this, item);
                }
            }
        });


        adapter = new LanguageAdapter(this.context, items);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);               // 无间隔线
        // The picker starts collapsed, showing only the title row.
        setListExpanded(false);
    }

    /* 控制列表框展开/收起*/
    public final void setListExpanded(boolean expanded) {
        listView.setVisibility(expanded ? View.VISIBLE : View.GONE);

        int background = expanded ? 0xFF333333 : Color.TRANSPARENT;
        // While expanded, the whole view gets a dark rounded background behind the title and the
        // list. The corner radius is half a row height, e.g. 40 for an 80 px row.
        AppUtils.setRoundBackground(background, 0, 0, itemHeight/2, this);
    }

    /**
     * Replaces the contents and selects one entry; a null or empty list leaves the picker empty
     * with a blank title. Every item needs a non-null locale, because its language code is read. A
     * match needs equal codes, or the locale's code starting with the item's. The first match sets
     * the title and returns early. Otherwise the first English item is chosen, and with none the
     * title stays blank and nothing is selected.
     */
    public void setItems(int iconRes, Locale locale, List<LanguageItem> items) {
        iconView.setImageResource(iconRes);
        this.items.clear();

        titleView.setText(null);

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        adapter.clearSelection();
        /* 选中与locale语言匹配的项，没有则选英语 */
        if (locale != null) {
            for (LanguageItem item : this.items) {
                if (locale.getLanguage().equals(item.locale.getLanguage()) ||
                    locale.getLanguage().startsWith(item.locale.getLanguage())) {
                    titleView.setText(item.text);
                    item.selected = true;
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        for (LanguageItem item : this.items) {
            if (Locale.ENGLISH.getLanguage().equals(item.locale.getLanguage()) ||
                Locale.ENGLISH.getLanguage().startsWith(item.locale.getLanguage())) {
                titleView.setText(item.text);
                item.selected = true;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setItemsArray(int iconRes, Locale locale, LanguageItem... items) {
        // The varargs array is wrapped as a list, and setItems then copies its entries into items.
        setItems(iconRes, locale, Arrays.asList(items));
    }

    @Override
    public void onClick(View v) {
        if (v == titleView) {
            /* 展开/收起列表框 */
            setListExpanded(listView.getVisibility() != VISIBLE);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Negative sizes such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) return before super is
        // called, so the params are not applied at all. Only exact pixel sizes take effect.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        float width = params.width;
        itemHeight = params.height;
        edgePadding = (int)(itemHeight * 0.15f);

        // The count is read now, so setItems should run before the layout params are set if the
        // height is to fit the list.
        int count = Math.min(adapter.getCount(), 4);        // 列表最多显示4项
        // Example: an 80 px height with 6 items gives count 4, so the height becomes 80 × 5 + 1 =
        // 401.
        params.height = (int)(itemHeight * (count + 1)) + 1;

        super.setLayoutParams(params);

        ViewFactory.setViewBounds(0, 0, width, itemHeight, titleView);
        ViewFactory.setViewBounds(0, 0, itemHeight, itemHeight, iconView);
        // The list sits directly under the title row and is tall enough for count rows; further
        // rows scroll.
        ViewFactory.setViewBounds(0, itemHeight, width, itemHeight * count, listView);
        adapter.setItemHeight(itemHeight);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.4f);

        // A left padding of one row height keeps the title text clear of the square icon drawn at
        // the left.
        titleView.setPadding((int)itemHeight, 0, edgePadding, 0);
        iconView.setPadding(edgePadding, edgePadding, edgePadding, edgePadding);

        // Gives the title a 1 px translucent grey outline with fully rounded ends.
        AppUtils.setRoundBackground(Color.TRANSPARENT, 1, 0x808C8C8C, itemHeight / 2, titleView);
    }


    public lxMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Renders LanguageItem rows from the list reference it was given, which it shares with the
     * enclosing picker.
     */
    public static class LanguageAdapter extends BaseAdapter {
        public static final String TAG = "LanguageApt";
        public LayoutInflater inflater = null;
        public List<LanguageItem> items = null;
        public LanguageItem selectedItem = null;
        public Context context;

        /**
         * Row height in pixels, 60 until setItemHeight replaces it.
         */
        public int itemHeight = 60;

        public LanguageAdapter(Context context, List<LanguageItem> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public void clearSelection() {
            if (items == null) {
                return;
            }
            for (LanguageItem item : items) {
                item.selected = false;
            }
        }

        /**
         * The fraction is dropped. Sizes are applied only when getView first builds a row, so rows
         * built earlier keep their old height.
         */
        public void setItemHeight(float height) {
            itemHeight = (int)height;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or an out-of-range position, and getView then leaves
            // the row's text unchanged.
            return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list has no distinct item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is built only when no recycled view is offered. Its holder is stored as the
            // tag so recycled rows skip the build.
            if (convertView == null) {
                FrameLayout itemRoot = new FrameLayout(context);
                convertView = itemRoot;
                holder = new ViewHolder();

                holder.setTextView(ViewFactory.createTextView(context, itemRoot, null, 0xFFFFFFFF, 0, null));
                holder.setContainer(ViewFactory.createFrameLayout(context, itemRoot, 0xFF999999));

                // The parent's width is read when the row is built, and it is zero if the list has
                // not been laid out yet.
                float parentWidth = parent.getWidth();
                float itemWidth = parentWidth;
                // Example: with itemHeight 60 the side inset is 20, and a 400 px list gives 360 px
                // for the text.
                float edgePadding = itemHeight / 3;
                float centralWidth = parentWidth - 2 * edgePadding;

                ViewFactory.setItemSize(itemWidth, itemHeight, itemRoot);
                ViewFactory.setViewBounds(edgePadding, 0, centralWidth, itemHeight, holder.getTextView());
                // A 1 px grey strip at the top of the row acts as the separator between rows.
                ViewFactory.setViewBounds(edgePadding, 0, centralWidth, 1, holder.getContainer());
                holder.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.4f);

                itemRoot.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object itemObj = getItem(position);
            if (itemObj instanceof LanguageItem) {
                LanguageItem item = (LanguageItem) itemObj;
                holder.getTextView().setText(item.text);
                holder.getTextView().setTextColor(item.selected ? 0xFFFF0000 : 0xFFFFFFFF);
            }
            // The first row hides its separator, so no line appears between the title and the
            // first entry.
            holder.getContainer().setVisibility(position == 0 ? GONE : VISIBLE);

            return convertView;
        }

        public static class ViewHolder {
            View getContainer() {
                return container;
            }

            void setContainer(View container) {
                this.container = container;
            }

            public View container = null;
            TextView getTextView() {
                return textView;
            }

            void setTextView(TextView textView) {
                this.textView = textView;
            }

            public TextView textView = null;
        }
    }


}
