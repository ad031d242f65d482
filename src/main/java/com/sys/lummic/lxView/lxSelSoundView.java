/*
 * Shows a modal list picker: a title row, a scrolling list of SoundItem rows, and cancel and
 * confirm buttons below. SoundItemAdapter keeps the selection as a flag on each item and draws the
 * flagged row's label in red. Tapping a row moves the flag and reports that item with ItemClick,
 * confirm reports the flagged item with Ok, and cancel reports null with Cancel, all through the
 * ResultListener. The create factories attach the view and load the items. setLayoutParams, given
 * explicit sizes, stacks the parts and derives row and text sizes from the row height.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sys.lummic.R;

import java.util.List;
import java.util.Locale;

import androidx.annotation.Nullable;
import unnamed.ViewFactory;
import androidx.annotation.NonNull;
import unnamed.AppUtils;

// 选择对话框遮罩模态窗, 提供了一个对话框结果选择监听器接口类: ResultListener
public class lxSelSoundView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxSelSoundView";
    public Context context = null;

    /**
     * Adapter over a caller-supplied SoundItem list; selection is written straight into the
     * selected fields of those items.
     */
    public static class SoundItemAdapter extends BaseAdapter {
        public static final String TAG = "LanguageApt";
        public LayoutInflater inflater  = null;
        public List<SoundItem> items = null;
        public SoundItem selectedItem = null;
        public Context context = null;
        /**
         * Row height in whole pixels, applied when a row view is first created; it stays 60 until
         * setRowHeight is called.
         */
        public int rowHeight = 60;
        public SoundItemAdapter(Context context, List<SoundItem> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Returns the first flagged item in list order, or null when there is no list or no item
         * is flagged.
         */
        public SoundItem getSelectedItem() {
            if (null == items) return null;
            for (SoundItem item : items) {
                if(item.selected) {
                    return item;
                }
            }
            return null;
        }

        public void setRowHeight(float rowHeight) {
            this.rowHeight = (int) rowHeight;
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the list and flags the items whose uid matches. The list must not be null here,
         * because the selection loops walk it without a check, even though getCount and getItem
         * treat null as empty.
         */
        public void setItemsWithIndex(List<SoundItem> items, int uid){
            this.items = items;
            this.selectByUid(uid);
        }

        public void setItemsWithName(List<SoundItem> items, String name){
            this.items = items;
            this.selectByStringValue(name);
        }

        /**
         * Rewrites every item's flag, so a uid shared by several items flags all of them and an
         * unknown uid leaves none selected.
         */
        public void selectByUid(int uid) {
            for (SoundItem item : items) {
                item.selected = item.uid == uid;
            }
            this.notifyDataSetChanged();
        }

        public void selectByStringValue(String name) {
            for (SoundItem item : items) {
                // Items with no string value never match, and a null name matches nothing.
                item.selected = item.svl != null && item.svl.equals(name);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == items ? 0 : this.items.size();
        }
        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null, which getView then skips.
            return null == items ? null : (position < 0 || position >= this.items.size() ? null : this.items.get(position));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public static class ItemViewHolder {
            public TextView label;
            public View container;
            public static void setLabel(ItemViewHolder holder, TextView text) {holder.label = text;}
            public static void setContainer(ItemViewHolder holder, View container) {holder.container = container;}
            public static TextView getLabel(ItemViewHolder holder) {return holder.label;}
            public static View getContainer(ItemViewHolder holder) {return holder.container;}
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are built and sized only when there is no view to reuse. A recycled row
            // keeps the height and text size it was created with, even after setRowHeight.
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = new FrameLayout(context);
                holder = new ItemViewHolder();
                ItemViewHolder.setLabel(holder, ViewFactory.createTextView(this.context, (ViewGroup)convertView, null, 0xFFFFFFFF, 0, null));
                ItemViewHolder.setContainer(holder,ViewFactory.createFrame(this.context, (ViewGroup)convertView, 0x80999999));
                // rowHeight is an int, so the division truncates: a row height of 100 gives a
                // separator inset of 33 px on each side.
                float width = parent.getWidth(), space = rowHeight / 3;
                ViewFactory.setViewSize(width, rowHeight, convertView); // 设置行尺寸
                ViewFactory.layoutView(0, 0, width, rowHeight, ItemViewHolder.getLabel(holder)); // 初始化选项
                // The container is a one-pixel separator line along the top of the row.
                ViewFactory.layoutView(space, 0, width - space * 2, 1, ItemViewHolder.getContainer(holder)); // 初始化分割线
                ItemViewHolder.getLabel(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f); // 字体大小
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder)convertView.getTag();
            }
            Object object = this.getItem(position);
            if(object instanceof SoundItem) {
                SoundItem item = (SoundItem)object;
                // The kind selects which field is shown. For any other kind the label keeps the
                // text the reused view already had.
                switch (SoundItem.getKind(item)) {
                    default:
                        break;
                    case 0: // 值的资源
                        ItemViewHolder.getLabel(holder).setText(item.tid);
                        break;
                    case 1: // 浮点数值
                        // Always one decimal in English format, so a value of 2 shows as 2.0.
                        ItemViewHolder.getLabel(holder).setText(String.format(Locale.ENGLISH, "%.1f", item.fvl));
                        break;
                    case 2: // 字符串值
                        ItemViewHolder.getLabel(holder).setText(item.svl);
                        break;
                }
                ItemViewHolder.getLabel(holder).setTextColor(item.selected ? 0xFFFF6666 : 0xFFFFFFFF);
            }
            // The first row has no separator, so lines appear only between rows.
            ItemViewHolder.getContainer(holder).setVisibility(0 == position ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    public ResultListener resultListener = null;
    public TextView titleView = null;
    public SoundItemAdapter adapter = null; // 选项列表适配器
    public ListView listView = null; // 选项滚动框
    public lxBtn cancelButton = null, okButton = null;
    /**
     * Zero means unset: setLayoutParams then uses 12% of the height and keeps that value for later
     * layouts. setMetrics can set rowHeight and margin before layout, and it truncates margin to
     * an int.
     */
    public float rowHeight = 0;
    public int   margin    = 0;

    // 构造函数
    public lxSelSoundView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxSelSoundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxSelSoundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static SoundItemAdapter getItemAdapter(lxSelSoundView view) {return view.adapter;}

    /**
     * The order of creation sets the drawing order: title, list, then the two buttons.
     */
    public final void init(@NonNull Context content) {
        // 0. 记录参数配置
        this.context = content;   // 记录参数配置
        // 1. 初始化子控件
        titleView = ViewFactory.createTextView(content, this, null,   0xFFFFFFFF, 0, null);
        // 1.1 初始化选项列表子控件
        adapter = new SoundItemAdapter(content, null);
        listView = new ListView(content);
        this.addView(listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SoundItem item = (SoundItem)(parent.getAdapter().getItem(position));
                        // The flag moves before the listener runs, so a listener that calls
                        // getSelectedItem sees the tapped item.
                        getItemAdapter(lxSelSoundView.this).selectByUid(item.uid);
                        if(null != lxSelSoundView.this.resultListener) lxSelSoundView.this.resultListener.onResult(lxSelSoundView.this, item, ResultAction.ItemClick);
                    }
                }
        );
        // 1.2 初始化按钮子控件
        cancelButton = ViewFactory.createButton(content, this, false, this.context.getString(R.string.promitview_cancel), 0xFFFFFFFF, 0x80FFFFFF, this);
        okButton     = ViewFactory.createButton(content, this, false, this.context.getString(R.string.promitview_determine),     0xFFFFFFFF, 0x80FFFFFF, this);
        okButton.tag = null;
    }

    // 设置尺寸参数
    public void setMetrics(float rowHeight, float margin) {this.rowHeight = rowHeight; this.margin = (int) margin;}

    // 创建选择窗控件
    static public lxSelSoundView createWithIndex(Context context, ViewGroup parent, final String title, final int uid, final List<SoundItem> items, final ResultListener listener) {
        // Adds the view to parent when one is given and wires the listener and title before
        // loading items and flagging the one with the given uid. createWithName does the same but
        // matches by string value.
        lxSelSoundView view = new lxSelSoundView(context);
        if(null != parent) parent.addView(view);
        view.resultListener = listener;
        view.setTitle(title);
        view.setItemsWithIndex(items, uid);
        return view;
    }
    static public lxSelSoundView createWithName(Context context, ViewGroup parent, final String title, final String name, final List<SoundItem> items, final ResultListener listener) {
        lxSelSoundView view = new lxSelSoundView(context);
        if(null != parent) parent.addView(view);
        view.resultListener = listener;
        view.setTitle(title);
        view.setItemsWithName(items, name);
        return view;
    }

    public void setTitle(CharSequence title){this.titleView.setText(title);}
    public void setItemsWithIndex(List<SoundItem> items, int uid){this.adapter.setItemsWithIndex(items, uid);}
    public void setItemsWithName(List<SoundItem> items, String name){this.adapter.setItemsWithName(items, name);}
    public void setSelItem(int uid){this.adapter.selectByUid(uid);}

    @Override
    public void onClick(View v){
        if(v == this.cancelButton) {
            if (null != this.resultListener) this.resultListener.onResult(this, null,  ResultAction.Cancel); // 通知结果选择器：结果为点击取消
        }else if(v == this.okButton) {
            // This is null when no item is flagged, and the listener then receives null with Ok.
            SoundItem item   = this.adapter.getSelectedItem();
            if (null != this.resultListener) this.resultListener.onResult(this, item,  ResultAction.Ok);     // 通知结果选择器：结果为点击确定
        }
    }

    // 设置布局参数(主要是大小参数, 可利用这个函数, 设置视图的尺寸)
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params){
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative values, so only explicit pixel sizes trigger
        // a layout.
        if(params.width >= 0 && params.height >= 0) {
            float width = params.width, height = params.height;
            // 计算各视图尺寸
            if(this.rowHeight == 0) {this.rowHeight = height * 0.12f;}
            float  rowHeight   = this.rowHeight;              // 对话框中行元素占项高度
            // For width 600, height 1000 and margin 20: rowHeight 120, listHeight 1000 − 140 × 2 =
            // 720, halfWidth 290. The title sits at 0, the list at 140 and the buttons at 880,
            // with ok starting at x 310, which fills the height exactly.
            float  listHeight  = height - (rowHeight + margin) * 2;
            // 1. 对所有子组件重新布局
            adapter.setRowHeight(rowHeight);
            // The row height passed to the adapter just above affects only rows created after this
            // call.
            float top = 0, halfWidth = (width - this.margin) * 0.5f;
            ViewFactory.layoutView(0, 0, width, this.rowHeight, this.titleView);
            top += this.rowHeight + this.margin;
            ViewFactory.layoutView(0, top, width, listHeight, this.listView);
            top += listHeight + this.margin;
            ViewFactory.layoutView(0, top, halfWidth, this.rowHeight, this.cancelButton);
            ViewFactory.layoutView(halfWidth + this.margin, top, halfWidth, this.rowHeight, this.okButton);
            // 2. 对所有子组件重新设置大小
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.rowHeight * 0.3f);
            // Text is 30% of the row height and corner radius is 20% of it, 36 px and 24 px in the
            // example.
            this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.rowHeight * 0.3f);
            this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.rowHeight * 0.3f);
            // 3. 对所有子组件设置按钮效果
            this.titleView.setPadding(this.margin, 0, this.margin, 0);
            int bgColor = 0xFF333333;
            AppUtils.setRoundBackground(bgColor, 0, 0, this.rowHeight * 0.2f, this.titleView); // 圆形背景
            AppUtils.setRoundBackground(bgColor, 0, 0, this.rowHeight * 0.2f, this.listView);  // 圆形背景
            AppUtils.setRoundBackground(bgColor, 0, 0, this.rowHeight * 0.2f, this.cancelButton); // 圆形背景
            AppUtils.setRoundBackground(bgColor, 0, 0, this.rowHeight * 0.2f, this.okButton); // 圆形背景
        }
    }
}
