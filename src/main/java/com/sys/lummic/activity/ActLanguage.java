/*
 * Shows a language picker inside one rounded container: a title, a list of the entries in
 * LocaleUtils.LANGUAGE_OPTIONS with a selected or unselected icon on each row, and a confirm
 * button. onSetup builds the views. onCreate reads the return flag and marks the saved locale, or
 * English when none is saved, as selected. onSizeChanged lays everything out as fractions of the
 * screen size. A row tap switches the app language at once and reloads the localized texts; the
 * button either just returns RESULT_OK or, on the first-run path, records the choice, applies it
 * and opens ActLogin.
 */
package com.sys.lummic.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import unnamed.PrefsUtil;
import unnamed.ViewFactory;

public class ActLanguage extends ActBasic implements AdapterView.OnItemClickListener {
    public final static String TAG = "ActLanguage";
    public final static String EXTRA_IS_RETURN = "IsReturn";   // 是否通过返回的方式，返回到调用的页面，不触发登录操作
    public final static String KEY_LANGUAGE_SET = "LanguageIsSet";      // 语言是否已设置，此项为首次打开

    /**
     * Read from EXTRA_IS_RETURN in onCreate. When true, the button only finishes with RESULT_OK,
     * without storing KEY_LANGUAGE_SET or opening ActLogin, although a row tap has already applied
     * the chosen language.
     */
    public boolean                  returnFlag = false;
    public ViewGroup                container = null;
    public TextView                 titleView = null;
    public Button                   okButton = null;
    public ListView                 listView = null;
    public LanguageAdapter          adapter = null;

    @Override
    public void onSetup() {
        // Main view 0 holds the whole picker; if it is missing, setup stops here and every other
        // view field, the adapter included, stays null.
        container = getMainView(0);
        if (container == null)  return;

        container.setVisibility(View.VISIBLE);

        // Created without text; onUiRefresh sets it, so it can be reloaded after a language
        // switch.
        titleView = ViewFactory.createTextView(this, container, null, Color.WHITE, 0, null);

        listView = createListView(container);
        // The adapter keeps the given list itself and writes selection flags straight onto its
        // items, so the flags live on those shared LanguageItem objects.
        adapter = new LanguageAdapter(this, LocaleUtils.LANGUAGE_OPTIONS);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(0xA6FFFFFF));
        listView.setOnItemClickListener(this);
        Log.d(TAG, "onInitView getCount: " + adapter.getCount());

        okButton = new Button(this);
        okButton.setAllCaps(false);
        okButton.setTextColor(Color.WHITE);
        okButton.setText(getString(R.string.ActLanguage_okbtn));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return mode: the caller only needs RESULT_OK, so the selection is neither
                // checked nor saved here.
                if (returnFlag) {
                    finishWithResult();
                    return;
                }
                // If no item is flagged as selected, the tap does nothing and the page stays open.
                LocaleUtils.LanguageItem item = adapter.findSelectedItem();
                if (item != null) {
                    PrefsUtil.putValue(ActLanguage.this, KEY_LANGUAGE_SET, true);
                    setAppLanguage(item.locale, false);
                    Log.d(TAG, "onClick:" + item.toString());
                    // ActLogin is opened before this page finishes; RESULT_OK is still set for any
                    // caller waiting on a result.
                    AppUtils.startActivityClearTop(ActLanguage.this, ActLogin.class, null);
                    finishWithResult();
                }
            }
        });
        container.addView(okButton);
    }

    @Override
    public void onSizeChanged(float actualWidth, float actualHeight) {
        // All sizes derive from the screen. For 1080x1920 the container is 972x1152, titleHeight
        // is 105.6, the button is 680.4 wide, configSpace is (int)52.8 = 52, and the container
        // sits at 54,384.
        final float containerWidth = actualWidth * 0.90f;
        final float containerHeight = actualHeight * 0.60f;
        final float titleHeight = actualHeight * 0.055f;
        final float okButtonWidth = containerWidth * 0.70f;
        final int configSpace = (int) (titleHeight * 0.5f);

        // main container
        float containerLeft = (actualWidth - containerWidth) / 2;
        float containerTop = (actualHeight - containerHeight) / 2;
        AppUtils.setFrameMargins(containerLeft, containerTop, containerWidth, containerHeight, container);

        AppUtils.setFrameMargins(0, configSpace, containerWidth, titleHeight, titleView);

        // Only rows built after this point use the new height, because getView sizes a row once
        // when it creates it.
        adapter.itemHeight = (int)titleHeight;
        listView.setDividerHeight(2);
        // The list fills the gap between title and button with configSpace margins. With the
        // numbers above it starts at x 52, y 209.6, and is 868 wide and 732.8 tall, so it ends 52
        // px above the button.
        AppUtils.setFrameMargins(configSpace, (int)(configSpace + titleHeight + configSpace),
                containerWidth - configSpace * 2,
                containerHeight - titleHeight * 2 - configSpace * 4,
                listView);

        final float okButtonLeft = (containerWidth - okButtonWidth) / 2;
        // The button sits configSpace above the container bottom: 1152 - 105.6 - 52 = 994.4, and
        // its left edge is (972 - 680.4) / 2 = 145.8.
        final float okButtonTop = containerHeight - titleHeight - configSpace;
        AppUtils.setFrameMargins(okButtonLeft, okButtonTop, okButtonWidth, titleHeight, okButton);

        // 设置标题字号
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.5f);

        // 设置按钮
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.35f);
        okButton.setPadding(configSpace, 0, configSpace, 0);
        okButton.setPadding(0, 0, 0, 0);

        // The container and the button share a corner radius of a quarter title height, 26.4 px in
        // the example.
        AppUtils.setRoundBackground(0x1affffff, 0, 0, titleHeight * 0.25f, container);

        GradientDrawable okButtonBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF4136F1, 0xFF8743FF});
        okButtonBg.setCornerRadius(titleHeight * 0.25f);
        okButton.setBackground(okButtonBg);
    }

    @Override
    public void onUiRefresh() {
        titleView.setText(getString(R.string.ActLanguage_title));
        okButton.setText(getString(R.string.ActLanguage_okbtn));
    }

    public static class LanguageAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater = null;
        public List<LocaleUtils.LanguageItem> items = null;
        public int itemHeight = 60;

        public static class ItemViewHolder {
            public ImageView icon;
            public TextView label;
        }

        public LanguageAdapter(Context ctx, List<LocaleUtils.LanguageItem> items) {
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.items = items;
        }

        /**
         * Returns the first item whose flag is set, or null. setLanguage can flag more than one
         * item, and then list order decides.
         */
        public final LocaleUtils.LanguageItem findSelectedItem() {
            for (LocaleUtils.LanguageItem item: items) {
                if (item.selected) return item;
            }
            return null;
        }
        public final void setLanguage(Locale locale) {
            // A null locale, or one with an empty language, leaves every flag as it was.
            if (locale == null)  return;
            String lang = locale.getLanguage();
            if (TextUtils.isEmpty(lang)) return;

            for (LocaleUtils.LanguageItem item: items) {
                // An item is flagged when the locale's language equals the item's or begins with
                // it, so with items en and fr, locale en marks only en. Every other item is
                // cleared in the same pass.
                item.selected = lang.equals(item.locale.getLanguage()) || lang.startsWith(item.locale.getLanguage());
                Log.d(TAG, "setSelItem: " + lang + " " + item.locale.getLanguage());
            }
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null)  return null;
            // Out-of-range positions give null, which getView and onItemClick skip through their
            // instanceof checks.
            if (position < 0 || position >= items.size())  return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Taken from the parent at call time; a row built before the list has been laid out
            // gets a width of 0.
            float width = parent.getWidth();
            ItemViewHolder holder;

            // Views and sizes are set up only for a fresh row; a recycled row keeps the layout it
            // was built with and is only rebound below.
            if (convertView == null) {
                holder = new ItemViewHolder();

                convertView = new FrameLayout(context);
                holder.label = new TextView(context);
                ((FrameLayout)convertView).addView(holder.label);

                holder.label.setMaxLines(1);
                holder.label.setTextColor(Color.WHITE);
                holder.label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                holder.icon = new ImageView(context);
                ((FrameLayout)convertView).addView(holder.icon);

                convertView.setTag(holder);

                float height = itemHeight;
                // The icon is a square of side itemHeight at the right end, and the label takes
                // the rest. With width 868 and height 105, the label is 763 wide and the 105x105
                // icon sits at x 763.
                float labelWidth = width - height;
                AppUtils.setViewSize(0, 0, width, itemHeight, convertView);

                AppUtils.setFrameMargins(0, 0, labelWidth, itemHeight, holder.label);

                AppUtils.setFrameMargins(
                        labelWidth, (itemHeight - height) / 2,
                        height, height, holder.icon);

                // 设置文字大小
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.35f);
                // Text is 35% of the row height and the side padding a quarter of it: 36.75 px
                // text and 26 px padding for a 105 px row.
                int configSpace = (int)(itemHeight * 0.25f);
                holder.label.setPadding(configSpace, 0, configSpace, 0);

            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Text and icon are rebound on every call, recycled or not, so a row always shows the
            // item's current flag.
            Object obj = getItem(position);
            if (obj instanceof LocaleUtils.LanguageItem) {
                LocaleUtils.LanguageItem item = (LocaleUtils.LanguageItem) obj;
                holder.label.setText(item.name);
                holder.icon.setImageResource(item.selected ? R.mipmap.lge_sel : R.mipmap.lge_nor);
            }
            return convertView;
        }

    }
    // ====================================================================================
    //  Base override function
    // ====================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        returnFlag = getIntent().getBooleanExtra(EXTRA_IS_RETURN, false);

        // The saved locale, or English by default, picks the first flagged row. adapter is set
        // only in onSetup, so this line needs onSetup to have run first.
        Locale locale = LocaleUtils.getSavedLocale(this, Locale.ENGLISH);
        adapter.setLanguage(locale);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ====================================================================================
    //  Listener
    // ====================================================================================
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row becomes the match for its language, the app language changes right away,
        // and onUiRefresh reloads the title and button text. KEY_LANGUAGE_SET is written only by
        // the button.
        Object obj = adapter.getItem(position);
        if (obj instanceof LocaleUtils.LanguageItem) {
            LocaleUtils.LanguageItem item = (LocaleUtils.LanguageItem) obj;

            adapter.setLanguage(item.locale);
            setAppLanguage(item.locale, false);
            onUiRefresh();

            Log.d(TAG, "onScrollStateChange: " + position + ":" + item.toString());
        }
    }
    // ====================================================================================
    //  Custom Function
    // ====================================================================================
    // 创建ListView
    public final ListView createListView(final ViewGroup container) {
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.TRANSPARENT);
        container.addView(listView);
        return listView;
    }
    public final void finishWithResult() {
        // RESULT_OK is set before finish, so a caller that started this page for a result receives
        // it.
        setResult(RESULT_OK);
        this.finish();
    }
}
