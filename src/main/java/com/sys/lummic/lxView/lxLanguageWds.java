/*
 * Language picker: a grey rounded panel with a title, a list of language options and an OK button,
 * over a transparent full-size overlay. LanguageAdapter draws the list and marks items as selected
 * by comparing locale language codes. show marks the entries that match the saved locale. Tapping
 * a row marks its language and reports its locale to the listener at once, while OK only hides the
 * window. setLayoutParams sizes everything from the given pixel size and passes the row height to
 * the adapter.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sys.lummic.R;

import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.LocaleUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/**
 * 选择语言的窗口
 */
public class lxLanguageWds extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "lxIptWindows";

    /**
     * Builds list rows in code and keeps the selected flags on the items themselves; it stores the
     * list it is given, so any other holder of that list sees the flags set here.
     */
    public static class LanguageAdapter extends BaseAdapter{

        public static class ViewHolder{
            public TextView label = null;
            public ImageView icon = null;
        }

        public LayoutInflater inflater = null;//从当前上下文中创建视图.
        public List<LocaleUtils.LanguageItem> languages = null;
        /**
         * Row height in pixels used when a row view is built; setLayoutParams overwrites it, but
         * rows that are already built keep the size they were given.
         */
        public int rowHeight = 60;
        public Context context = null;//适配器的当前上下文.

        public LanguageAdapter(Context context, List<LocaleUtils.LanguageItem> languages){
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.languages = languages;
        }

        /**
         * 当前选择的对象.
         * @return 返回的对象.
         */
        public final LocaleUtils.LanguageItem findSelected(){
            // Returns the first selected item in list order, or null if none is selected;
            // applyLocale can mark more than one item.
            for (LocaleUtils.LanguageItem item : languages) {
                if(item.selected)
                    return item;
            }
            return null;
        }

        /**
         * 更新当前选择的区域.
         * @param locale 区域对象.
         */
        public final void applyLocale(Locale locale){
            // A null locale, or one with no language, leaves every flag unchanged.
            if(locale==null)
                return;
            String language = locale.getLanguage();
            if(TextUtils.isEmpty(language))
                return;
            // Each item whose language code is a prefix of the given one is selected and all other
            // items are cleared, so items that share a language code are selected together.
            for (LocaleUtils.LanguageItem item : languages) {
                item.selected = language.equals(item.locale.getLanguage())
                        ||language.startsWith(item.locale.getLanguage());
                new StringBuilder().append("setSelItem: ").append(language).append(" ").append(item.locale.getLanguage());
            }
            // Redraws the visible rows so their icons and colours follow the new flags.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return languages==null?0:languages.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position or a null list gives null, which getView treats as nothing
            // to bind.
            return languages!=null&&position>=0&&position<languages.size()
                    ?languages.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // The row size is computed from the parent's width only when a row is first built, and
            // a recycled row keeps that size. For width 900 and rowHeight 60, the label is 840
            // wide, the icon is a 60-pixel square at x 840, and the text is 21 px with 15 px side
            // padding.
            float width = parent.getWidth();
            if(view==null){
                holder = new ViewHolder();
                FrameLayout layout = new FrameLayout(context);
                view = layout;
                holder.label = new TextView(context);
                layout.addView(holder.label);
                holder.label.setMaxLines(1);
                holder.label.setTextColor(0xffffffff);
                holder.label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                holder.icon = new ImageView(context);
                layout.addView(holder.icon);
                view.setTag(holder);
                AppUtils.setViewSize(0, 0, width, rowHeight, view);
                AppUtils.setFrameMargins(0,0,width-rowHeight,rowHeight,holder.label);
                AppUtils.setFrameMargins(width-rowHeight,(rowHeight-rowHeight)/2f,rowHeight,rowHeight,holder.icon);
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight*0.35f);
                holder.label.setPadding((int) (0.25f*rowHeight),0,(int) (rowHeight*0.25f),0);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            Object object = getItem(position);
            if(object instanceof LocaleUtils.LanguageItem){
                final LocaleUtils.LanguageItem item = (LocaleUtils.LanguageItem) object;
                holder.label.setText(item.name);
                // The icon and the text colour are set on every bind, because recycled rows would
                // otherwise keep the previous item's look.
                holder.icon.setImageResource(item.selected?R.mipmap.lge_sel:R.mipmap.lge_nor);
                holder.label.setTextColor(item.selected?0xff00aec7:0xffffffff);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    public OnLanguageSelectedListener languageListener = null;
    public Context context = null;
    public ViewGroup panel = null;
    public TextView titleView = null;
    public Button okButton = null;
    public ListView listView = null;
    public LanguageAdapter adapter = null;
    public boolean showing = false;

    /**
     * 设置当前控件隐藏
     */
    public void hide() {
        showing = false;
        setVisibility(GONE);
    }

    /**
     * 创建列表视图.
     * @param context 上下文.
     * @param panel 添加的位置.
     * @return 返回创建的视图.
     */
    public final ListView createListView(Context context, ViewGroup panel){
        ListView listview = new ListView(context);
        listview.setBackgroundColor(0);
        panel.addView(listview);
        return listview;
    }

    /**
     * 初始化当前控件.
     */
    public final void init(@NonNull Context context) {
        this.context = context;
        setBackgroundColor(0x00000000);
        panel = ViewFactory.createFrameLayout(this.context, this, 0xff999999);
        titleView = ViewFactory.createTextView(this.context, (FrameLayout) panel, null, 0xffffffff, Gravity.NO_GRAVITY, null);
        listView = createListView(this.context, panel);
        // The adapter works on LocaleUtils.LANGUAGE_OPTIONS directly, so selections stay on those
        // items between showings.
        adapter = new LanguageAdapter(this.context, LocaleUtils.LANGUAGE_OPTIONS);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(0xA6FFFFFF));
        listView.setOnItemClickListener(this);
        new StringBuilder().append("onInitView getCount: ").append(adapter.getCount());

        okButton = new Button(this.context);
        okButton.setAllCaps(false);
        okButton.setTextColor(0xffffffff);
        okButton.setText(this.context.getString(R.string.ActLanguage_okbtn));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.findSelected();
                hide();
            }
        });
        panel.addView(okButton);
        updateTexts();
        // Clickable so that the overlay takes touches aimed at the views beneath; the window
        // starts hidden.
        setClickable(true);
        hide();
    }

    /**
     * 更新语言.
     */
    public void updateTexts(){
        // Reads both strings from the context again, so a later call picks up the context's
        // current resources.
        titleView.setText(context.getString(R.string.ActLanguage_title));
        okButton.setText(context.getString(R.string.ActLanguage_okbtn));
    }

    /**
     * Sets the listener before adding the window to the container; with a null container, the
     * caller must add the window itself.
     */
    public static final lxLanguageWds create(Context context, ViewGroup container, OnLanguageSelectedListener listener){
        final lxLanguageWds langWds = new lxLanguageWds(context);
        langWds.languageListener = listener;
        if(container!=null)
            container.addView(langWds);
        return langWds;
    }

    public lxLanguageWds(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLanguageWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLanguageWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 显示当前控件.
     */
    public void show() {
        showing = true;
        // Marks rows from the saved locale, with English passed as the fallback, every time the
        // window opens.
        Locale loc = LocaleUtils.getSavedLocale(context, Locale.ENGLISH);
        adapter.applyLocale(loc);
        setVisibility(VISIBLE);
    }

    public void showWithListener(OnLanguageSelectedListener listener){
        languageListener = listener;
        show();
    }

    @Override
    public void onClick(View v) {
        if(v==this){
            hide();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = adapter.getItem(position);
        if(item instanceof LocaleUtils.LanguageItem){
            LocaleUtils.LanguageItem langItem = (LocaleUtils.LanguageItem) item;
            // The tapped locale is marked and sent to the listener right away; the window stays
            // open until OK is pressed.
            adapter.applyLocale(langItem.locale);
            if(languageListener!=null)
                languageListener.onLanguageSelected(this, langItem.locale);
            new StringBuilder().append("onScrollStateChange: ").append(position).append(":").append(langItem.toString());
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float width = params.width;
        float height = params.height;

        // For 1080 by 1920: the panel is 972 by 1152 at (54, 384), button and title height is
        // 105.6, margin is 52 and rowHeight is 105. The list is 868 by 732.8 at (52, 209), and OK
        // is 680.4 wide at (145.8, 994.4).
        float panel_w = width*0.9F;
        float panelH = height*0.6F;

        float btn_h = height*0.055f;
        float ok_w = panel_w*0.7f;
        float titleTextSize = btn_h*0.5f;
        int margin = (int) titleTextSize;

        float panelX = (width - panel_w) / 2.f;
        float panelY = (height - panelH) / 2.f;

        float okX = (panel_w-ok_w)/2.f;
        float okY = panelH-btn_h-margin;

        AppUtils.setFrameMargins(panelX, panelY, panel_w, panelH, panel);
        AppUtils.setFrameMargins(0, margin, panel_w, btn_h, titleView);
        adapter.rowHeight = (int) btn_h;
        listView.setDividerHeight(1);
        AppUtils.setFrameMargins(margin, (int) (btn_h+margin+margin), panel_w-margin*2, panelH-btn_h*2f-margin*4, listView);
        AppUtils.setFrameMargins(okX, okY, ok_w, btn_h, okButton);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_h*0.35f);
        okButton.setPadding(margin, 0, margin, 0);
        okButton.setPadding(0, 0, 0, 0);

        // The panel and the OK button share a corner radius of a quarter of the button height,
        // 26.4 px in the example; the OK button gets a two-colour gradient running from left to
        // right.
        float round = btn_h*0.25f;
        AppUtils.setRoundBackground(0xff666666, 0, 0,
                round, panel);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xff00aec7,0xff008191});
        drawable.setCornerRadius(round);
        okButton.setBackground(drawable);
    }

}
