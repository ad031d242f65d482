/*
 * Builds a settings screen for a random-play game configuration held in one PlayerModeConfig, then
 * either launches ActGmRandom with it or stores it through PlayerStore. onSetup loads the config
 * from the "GmPianoCfg" intent extra, fills empty player names, creates the views and calls
 * refreshViews to copy config values into them. onSizeChanged derives pixel sizes from the height
 * it receives and stores contentWidth and contentHeight4, which updateScrollView needs before it
 * can lay out the general, player and game sections. Click callbacks from steppers, switches,
 * adapter rows and popups write straight into config and re-run updateScrollView when row counts
 * change, while the popup fields hold the most recent window of each kind so result callbacks can
 * dismiss it.
 */
package com.sys.lummic.activity.gameCfg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gamePlay.ActGmRandom;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxDlyTmsView;
import com.sys.lummic.lxView.lxDlyTmsView1;
import com.sys.lummic.lxView.lxGmTmsView;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxRlTextBtn;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxSelColorView;
import com.sys.lummic.lxView.lxSelSoundView;
import com.sys.lummic.lxView.lxTbtbView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import unnamed.GroupAdapter2;
import unnamed.SpanSizeLookup;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * The activity is its own listener for plain view clicks, list item clicks, stepper and text-row
 * events, and GroupAdapter2 header and item actions; the adapter's rows use the separate
 * tbtbListener and rlTextListener fields instead.
 */
public class ActCfgRandom extends ActBasic implements View.OnClickListener, AdapterView.OnItemClickListener,
                                                    com.sys.lummic.lxView.ClickListener
                                                    , GroupAdapter2.Listener
{
    public static final String TAG12 = "ActCfgRandom";
    public static final String BRAND = "Lummic";
    /**
     * Shared BLE helper; startGame reads its filtered device list to collect the addresses of
     * connected devices.
     */
    public BleUtil bleUtil = BleUtil.getInstance();

    /**
     * The single config instance edited by this screen; the reference is final, so parsing,
     * editing, saving and serialising for the game all act on this same object.
     */
    public final GameConfigs.PlayerModeConfig config = new GameConfigs.PlayerModeConfig();

    public ViewGroup rootView, contentView;
    public lxIptWindows nameInputWindow;
    public lxImg backBtn;
    public TextView titleText;
    public lxImg devListBtn;
    public ViewGroup headerLine;
    public ScrollView scrollView;
    public FrameLayout scrollContent;

    public lxRlTextBtn gameNameEdit;
    public TextView infoTitle, tipText;
    public TextView generalTitle;
    public ViewGroup generalGroup;
    public lxTbtbView devCountView, gmCountView, gmIntervalView;


    public TextView playerTitle;
    public ViewGroup playerGroup;
    public lxRlTextView allAtOnceSoundSwitch, allAtOnceLamText, allAtOnceRepeatSwitch, allAtOnceBgSwitch;
    public lxTbtbView devGroundCount;
    public RecyclerView playerRecycler;
    public GroupAdapter2 playerAdapter;


    public TextView gameTitle;
    public ViewGroup gameGroup;
    public lxRlTextView offLedText, onDelayText, gmModeText, durationText;
    public lxBtn nowStartBtn,touchStartBtn, saveBtn;




    /**
     * Name passed in the "GmInFoNameCfg" extra; when non-empty, refreshViews shows it in place of
     * the config's language-specific name.
     */
    public String gameNameCfg = null;
    /**
     * Set by onSizeChanged through clampSize and returned by getTextSize; stays 0 until the first
     * size change.
     */
    public float textSize = 0.0f;

    public static final float SCALE_FACTOR = 0.08f;  // 8%的缩放因子
    public static final float MAX_SIZE = 180.0f;     // 180px上限
    public static final float MIN_SIZE = 80.0f;      // 80px下限

    /**
     * Scales the height by 8% and keeps the result within [80, 180]: h = 800 gives 64, raised to
     * 80; h = 1500 gives 120; h = 2400 gives 192, cut to 180.
     */
    public static float clampSize(float viewHeight) {
        return Math.min(Math.max(viewHeight * SCALE_FACTOR, MIN_SIZE), MAX_SIZE);
    }

    /**
     * Width of the section columns, the window width minus two margins; it is 0 until
     * onSizeChanged runs, and updateScrollView sizes every section from it.
     */
    public float contentWidth = 0.0f;
    /**
     * Kept as one field so updateScrollView can remove and re-add the same decoration on each pass
     * without stacking copies.
     */
    public final GridSpaceDecoration gridDecoration = new GridSpaceDecoration(0, 0);

    /**
     * Restores the group-count label and sets the stepper to the adapter's current group count
     * through setValueClamped, so the shown value stays within the stepper's range.
     */
    private void updateDevGroundCount() {
        devGroundCount.setText(getString(R.string.ActGm_devGoundCount));
        devGroundCount.setValueClamped(playerAdapter.getGroupCount());
    }


    /**
     * Y offset inside scrollContent where the general section title starts, just below the
     * game-name row; onSizeChanged computes it before calling updateScrollView.
     */
    public float contentHeight4 = 0.0f;
    public static final int SPAN_COUNT = 2;
    /**
     * Upper bound handed to the device-count and group-count steppers when they are created.
     */
    public static final int MAX_COUNT = 50;

    /**
     * Each popup field holds the last window of its kind; result callbacks dismiss through the
     * field, so they act on whichever popup of that kind was shown most recently.
     */
    public PopupWindow colorPopup = null;
    public PopupWindow soundPopup = null;
    public PopupWindow gmTmsPopup = null;
    public PopupWindow dlyPopup = null;

    /**
     * Lays out the general, player and game sections inside scrollContent, one under the other,
     * starting at contentHeight4. Row height is 6.5% of getContentHeight() and spacing is 2.4% of
     * it; with 2000 that gives itemHeight 130, cellSpacing 48 and space2 24. Call it again
     * whenever the number of groups or player items, or the grouping switch, changes.
     */
    private void updateScrollView() {
        getScreenWidth();
        final float contentHeight = getContentHeight();
        final float itemHeight = contentHeight * 0.065f;
        final float cellSpacing = contentHeight * 0.06f * 0.4f;
        final float yPos = contentHeight4;
        new StringBuilder().append("onUpdateScolView: ").append(playerAdapter.countAllItems());
        // The game-mode row is shown only when the adapter counts more than one item in total.
        boolean needSwitch = playerAdapter.countAllItems() > 1;

        // Reads the grouping switch and copies it into config.deviceGroup, so each layout pass
        // resyncs the config with the switch.
        boolean dgc = allAtOnceBgSwitch.getSwBtnState();
        config.deviceGroup = dgc;
        updateDevGroundCount();
        // Rows taken by one player item: 3 with grouping on, 2 with it off.
        int svcl = dgc ? 3 : 2;
        int space2 = (int) (cellSpacing * 0.5f);
        // The general group holds five stacked rows: repeat switch, grouping switch, device count,
        // round count and interval.
        float groundSize = itemHeight * 5.0f;
        // Height of the recycler: each group adds a header row plus two spacings, each item adds
        // its svcl rows plus one spacing, then one spacing and 1px at the end. With itemHeight
        // 130, space2 24, 2 groups, 3 items and grouping on: 2*178 + 3*414 + 24 + 1 = 1623.
        float playerHeight = playerAdapter.getGroupCount() * (itemHeight + space2 + space2)
                + playerAdapter.countAllItems() * (svcl * itemHeight + space2) + space2 + 1.0f;
        // Item width handed to the adapter is the column width less one cell spacing.
        float cellWidth = contentWidth - cellSpacing;
        final float radius = itemHeight * 0.25f;

        // 通用设置
        AppUtils.setRoundBackground(-1, 0, 0, radius, generalGroup);
        ViewFactory.setFrame(cellSpacing, yPos,
                contentWidth, itemHeight, generalTitle);
        // Each section title takes 0.85 of a row before its white group begins; y then advances by
        // the group height to place the next title.
        final float titleGap = itemHeight * 0.85f;
        float y = yPos + titleGap;
        ViewFactory.setFrame(cellSpacing, y,
                contentWidth, groundSize, generalGroup);
        y += groundSize;

        // Row offsets inside a group, reused by both the general and game groups; the first row
        // sits at 0.
        final float row1 = itemHeight + 0;
        final float row2 = row1 + itemHeight;
        final float row3 = row2 + itemHeight;
        ViewFactory.setFrame(0, 0,
                contentWidth, itemHeight, allAtOnceRepeatSwitch);
        ViewFactory.setFrame(0, row1,
                contentWidth, itemHeight, allAtOnceBgSwitch);
        ViewFactory.setFrame(0, row2,
                contentWidth, itemHeight, devCountView);
        ViewFactory.setFrame(0, row3,
                contentWidth, itemHeight, gmCountView);
        ViewFactory.setFrame(0, row3 + itemHeight,
                contentWidth, itemHeight, gmIntervalView);

        // 玩家设置
        float playerGroupHeight = ((dgc ? 5 : 4) - 3) * itemHeight + playerHeight;
        AppUtils.setRoundBackground(-1, 0, 0, radius, playerGroup);
        ViewFactory.setFrame(cellSpacing, y,
                contentWidth, itemHeight, playerTitle);
        y += titleGap;
        ViewFactory.setFrame(cellSpacing, y,
                contentWidth, playerGroupHeight, playerGroup);
        y += playerGroupHeight;
        // The sound switch and the lamp-sound row share the top row at y 0; onSetup hides the
        // sound switch, so only the lamp-sound row shows there.
        ViewFactory.setFrame(0, 0,
                contentWidth, itemHeight, allAtOnceSoundSwitch);
        ViewFactory.setFrame(0, 0,
                contentWidth, itemHeight, allAtOnceLamText);

        // The recycler starts under the top row and moves down one more row when the group-count
        // stepper is visible.
        float rowY = 0.0f + itemHeight;
        devGroundCount.setVisibility(dgc ? View.VISIBLE : View.GONE);
        // The adapter learns whether per-item counts are shown and is told to rebind, so existing
        // rows pick up the change.
        playerAdapter.setShowCount(dgc);
        playerAdapter.notifyDataSetChanged();
        ViewFactory.setFrame(0, rowY,
                contentWidth, itemHeight, devGroundCount);
        if(dgc) rowY += itemHeight;

        // 设置项目宽度和半高
        playerAdapter.setItemSize(cellWidth, itemHeight);
        playerAdapter.setItemSpacing(space2);
        // 更新网格间距
        gridDecoration.setSpacing(space2, space2);
        // 重新添加装饰器
        playerRecycler.removeItemDecoration(gridDecoration);
        playerRecycler.addItemDecoration(gridDecoration);

        ViewFactory.setFrame(0, rowY,
                contentWidth, playerHeight, playerRecycler);
        AppUtils.setRoundBackground(0x20000000, 0, 0, radius, playerRecycler);

        // 游戏设置
        gmModeText.setVisibility(needSwitch ? View.VISIBLE : View.GONE);
        // With the mode row hidden the game group shrinks to 3 rows, and the duration row below
        // moves up into row2, the slot the mode row used.
        float gameHeight = (needSwitch ? 4 : 3) * itemHeight;
        AppUtils.setRoundBackground(-1, 0, 0, radius, gameGroup);
        ViewFactory.setFrame(cellSpacing, y,
                contentWidth, itemHeight, gameTitle);
        ViewFactory.setFrame(cellSpacing, y + titleGap,
                contentWidth, gameHeight, gameGroup);

        ViewFactory.setFrame(0, 0,
                contentWidth, itemHeight, offLedText);
        ViewFactory.setFrame(0, row1,
                contentWidth, itemHeight, onDelayText);
        ViewFactory.setFrame(0, row2,
                contentWidth, itemHeight, gmModeText);
        ViewFactory.setFrame(0, needSwitch ? row3 : row2,
                contentWidth, itemHeight, durationText);
    }

    /**
     * Stepper events from adapter rows. The stepper's tag must be the row's ContentViewHolder; any
     * other tag is ignored. The limit stepper adds or removes a colour cell and resyncs the item's
     * colours from the name view; the count stepper copies its value into item.devCount.
     */
    public final com.sys.lummic.lxView.ClickListener tbtbListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClickType(lxTbtbView v, com.sys.lummic.lxView.ClickType type) {
            Object tag = v.getTag();
            if (!(tag instanceof GroupAdapter2.ContentViewHolder))
                return;
            final GroupAdapter2.ContentViewHolder holder = (GroupAdapter2.ContentViewHolder) tag;
            if (v == holder.limitView) {
                if (type == com.sys.lummic.lxView.ClickType.AddBtn) {
                    // The new cell's light comes from findLightByLevel with the stepper value
                    // minus one, so its level follows the stepper's current value.
                    holder.nameView.addCell(GameConfigs.findLightByLevel(holder.limitView.getValue() - 1));
                    holder.item.setColors(holder.nameView.getCvlList());
                    new StringBuilder().append("onlxTbtbViewCbk: ").append(holder.item.colors.size()).append("  ").append(holder.limitView.getValue());
                } else if (type == com.sys.lummic.lxView.ClickType.SubBtn) {
                    holder.nameView.removeLastCell();
                    holder.item.setColors(holder.nameView.getCvlList());
                    new StringBuilder().append("onlxTbtbViewCbk: ").append(holder.item.colors.size()).append("  ").append(holder.limitView.getValue());
                }
            } else if (v == holder.countView) {
                // Only the item's devCount changes here; the layout is not recomputed.
                holder.item.devCount = v.getValue();
                new StringBuilder().append("onlxTbtbViewCbk: ").append(holder.item.devCount);
            }
        }
    };

    /**
     * Text-row events from adapter rows, again keyed by the ContentViewHolder tag. A title click
     * picks a player from PlayerStore, a middle click opens the LED colour picker for the given
     * option, and a text click picks the item's ring sound.
     */
    public final com.sys.lummic.lxView.ClickListener rlTextListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onItemClick2(lxRlTextView v, com.sys.lummic.lxView.ClickType type, GameConfigs.ColorOption opt) {
            Object tag = v.getTag();
            if (!(tag instanceof GroupAdapter2.ContentViewHolder))
                return;

            final GroupAdapter2.ContentViewHolder holder = (GroupAdapter2.ContentViewHolder) tag;
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(v.getValue());

            // Builds one SoundItem per stored player, numbered from 0 in list order and carrying
            // the nickname, so a player's uid is its list index.
            if (type == com.sys.lummic.lxView.ClickType.TleClick) {
                List<com.sys.lummic.lxView.SoundItem> lst = new ArrayList<>();
                final List<PlayerStore.PlayerItem> plys = PlayerStore.getInstance().getPlyList();
                int idx = 0;
                for (PlayerStore.PlayerItem it : plys) {
                    lst.add(new com.sys.lummic.lxView.SoundItem(idx++, it.nickname));
                }
                // Clamps the item's id to the last valid index; with an empty player list it
                // becomes -1, and showSoundSelectTitled then returns without showing anything.
                if(holder.item.id > lst.size() - 1) holder.item.id = lst.size() - 1;
                showSoundSelectTitled(getString(R.string.ActGm_playerTitle), holder.item.devName, lst, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView v, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction act) {
                        final String str;
                        switch (act) {
                            case Ok:
                                new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                // A name already used by any device in any group is refused with a
                                // toast, and the picker stays open so another name can be chosen.
                                if (isPlayerDuplicate(item.svl) == 1) {
                                    AppUtils.showToast(ActCfgRandom.this, getString(R.string.ActGm_playerExitOnList));
                                    return;
                                }

                                // On a valid choice the item takes the list index as id and the
                                // nickname as devName, and the row shows the nickname.
                                holder.item.id = (item.uid);
                                holder.item.devName = (str = item.svl);
                                holder.nameView.setText(str);

                                soundPopup.dismiss();
                                break;
                            case Cancel:
                                soundPopup.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });

            } else if (type == com.sys.lummic.lxView.ClickType.MidClClick) {
                // The picker's result is copied into opt in place, so the colour cell that holds
                // this option changes without being replaced; the cells are then redrawn and the
                // item's colours resynced from the row's list.
                showLedColorPopup(opt, new com.sys.lummic.lxView.ColorSelectListener() {
                            @Override
                            public void onColorSelected(lxSelColorView view, GameConfigs.ColorOption option) {
                                // 处理颜色选择结果
                                final String str = String.format(Locale.ENGLISH, "颜色选择: %s", option.toString());
                                opt.copyFrom(option);
                                holder.nameView.refreshCells();
                                holder.item.setColors(v.getCvlList());
                                colorPopup.dismiss();
                            }

                            @Override
                            public void onCancel(lxSelColorView view) {
                                colorPopup.dismiss();
                            }
                        });
            }

            else if (type == com.sys.lummic.lxView.ClickType.TxtClikc) {
                // Preselects the item's current ring sound by uid from the shared soundOptions
                // list.
                showSoundSelect(
                        holder.nameView.getText(),
                        holder.item.ringOption.uid,
                        GameConfigs.soundOptions,
                        new com.sys.lummic.lxView.ResultListener() {
                            @Override
                            public void onResult(lxSelSoundView v, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction act) {
                                switch (act) {
                                    case Ok:
                                        new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                        // Ok copies the chosen sound into the item's ringOption
                                        // and shows its text resource; ItemClick only plays the
                                        // sound as a preview and leaves the picker open.
                                        holder.item.ringOption.set(item);
                                        holder.nameView.setValue(getString(item.tid));
                                        soundPopup.dismiss();
                                        break;
                                    case Cancel:
                                        soundPopup.dismiss();
                                        break;
                                    case ItemClick:
                                        lxApplication.playSound(item.sid, 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        }
    };



    /**
     * 显示亮灯延时选择弹窗
     */
    private void showDlyPopup(String title, int mode, float time/*s*/,
                    float rang0, float rang1, com.sys.lummic.lxView.DlyConfirmListener lissener) {
        // 新建布局方式: 使用 FrameLayout 并自动居中显示
        final FrameLayout contentLayout = (FrameLayout)getLayoutInflater()
                .inflate (R.layout.lx_confirm_window, null);

        // Builds the delay picker inside a fresh lx_confirm_window layout, with the current mode,
        // fixed time and random range as starting values; the listener receives the confirmed
        // picker.
        lxDlyTmsView dlyTmsView = lxDlyTmsView.create(this, contentLayout,title, mode, time, rang0, rang1, lissener);
        // Passes the current time together with 0.5, 10 and 0.5 as the fixed-delay settings.
        dlyTmsView.setFixedRange(time, 0.5f, 10.f, 0.5f);

        // 获取屏幕尺寸
        DisplayMetrics ds = getResources().getDisplayMetrics();
        final float w = ds.widthPixels, h = ds.heightPixels;
        // Sizes come from the screen: th is 6% of the height, the width 80% of the smaller side,
        // the height seven th rows. On a 1080x2400 screen th = 144, width 864 and height 1008.
        final float th = h * 0.06f, mrgW = Math.min(w, h), dlw = mrgW * 0.80f, dlh = th * 7.0f;
        dlyTmsView.setTitleMetrics(th, th * 0.2f);
        AppUtils.setViewBounds(0, 0, dlw, dlh, dlyTmsView);

        // A delay popup still on screen is closed before the field is reassigned, so it does not
        // stay open with no reference left to close it.
        if (dlyPopup != null && dlyPopup.isShowing()) {
            dlyPopup.dismiss();
        }

        // 创建 PopupWindow
        dlyPopup = new PopupWindow(contentLayout, (int) dlw, (int) dlh);
        // A transparent background together with focusable and outside-touchable lets a tap
        // outside the window close it.
        dlyPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dlyPopup.setFocusable(true);
        dlyPopup.setOutsideTouchable(true);
        dlyPopup.update();
        dlyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 计算 X 和 Y 坐标
        final int dlyx = (int) (w - dlw) / 2;
        // showAsDropDown offsets from the anchor's bottom-left corner, so moving up by the full
        // screen height and then down by half the spare height centres the window when rootView's
        // bottom is at the screen's bottom. For 1080x2400 and an 864x1008 window: x = 108, y =
        // -2400 + 696 = -1704.
        final float dlyy = -h + (h - dlh) / 2;
        // 显示窗口
        dlyPopup.showAsDropDown(rootView, dlyx, (int) dlyy);
    }

    /**
     * Same window setup and centring as showDlyPopup, but with lxDlyTmsView1, which only takes a
     * mode and a single time, a height of six rows instead of seven, and no fixed range call.
     */
    private void showDlyPopupSimple(String title, int mode, float time/*s*/, com.sys.lummic.lxView.Dly1ConfirmListener lissener) {
        final FrameLayout contentLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.lx_confirm_window, null);

        lxDlyTmsView1 dlyTmsView = lxDlyTmsView1.create(
                this, contentLayout, title, mode, time, lissener);
        DisplayMetrics ds = getResources().getDisplayMetrics();
        final float w = ds.widthPixels, h = ds.heightPixels;
        final float th = h * 0.06f, mrgW = Math.min(w, h), dlw = mrgW * 0.80f, dlh = th * 6.0f;
        dlyTmsView.setTitleMetrics(th, th * 0.2f);
        AppUtils.setViewBounds(0, 0, dlw, dlh, dlyTmsView);

        if (dlyPopup != null && dlyPopup.isShowing()) {
            dlyPopup.dismiss();
        }

        dlyPopup = new PopupWindow(contentLayout, (int) dlw, (int) dlh);
        dlyPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dlyPopup.setFocusable(true);
        dlyPopup.setOutsideTouchable(true);
        dlyPopup.update();
        dlyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        final int dlyx = (int) (w - dlw) / 2;
        final float dlyy = -h + (h - dlh) / 2;
        dlyPopup.showAsDropDown(rootView, dlyx, (int) dlyy);
    }

    /**
     * 显示自定义的时间选择弹窗
     */
    private void showGmTmsPopup(String title, int mode, int grd, int its, com.sys.lummic.lxView.OnConfirmListener lissener) {
        // 新建布局方式: 使用 FrameLayout 并自动居中显示
        final FrameLayout contentLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.lx_confirm_window, null);

        // grd and its carry the hit count and timeout the caller passes from config; the window is
        // seven title rows tall and centred like the delay popups.
        lxGmTmsView dlyTmsView = lxGmTmsView.create(this, contentLayout, title, mode, grd, its,  lissener);

        // 获取屏幕尺寸
        DisplayMetrics ds = getResources().getDisplayMetrics();
        final float w = ds.widthPixels, h = ds.heightPixels;
        final float th = h * 0.06f, mrgW = Math.min(w, h), dlw = mrgW * 0.80f, dlh = th * 7.0f;
        dlyTmsView.setTitleSize(th, th * 0.2f);
        AppUtils.setViewBounds(0, 0, dlw, dlh, dlyTmsView);

        // The previous game-end popup is closed before its field is replaced.
        if (gmTmsPopup != null && gmTmsPopup.isShowing()) {
            gmTmsPopup.dismiss();
        }

        // 创建 PopupWindow
        gmTmsPopup = new PopupWindow(contentLayout, (int) dlw, (int) dlh);
        gmTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        gmTmsPopup.setFocusable(true);
        gmTmsPopup.setOutsideTouchable(true);
        gmTmsPopup.update();
        gmTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 计算 X 和 Y 坐标
        final int dlyx = (int) (w - dlw) / 2;
        final float dlyy = -h + (h - dlh) / 2;
        // 显示窗口
        gmTmsPopup.showAsDropDown(rootView, dlyx, (int) dlyy);
    }

    /**
     * 显示颜色选择弹窗
     * @param listener 颜色选择回调接口
     */
    private void showColorPopup(com.sys.lummic.lxView.ColorSelectListener listener) {
        // 创建颜色选择视图
        final lxSelColorView colorView = new lxSelColorView(this);
        // The listener is assigned directly to the view, and the view is added to a fresh
        // confirm-window layout.
        colorView.listener = listener;

        // 创建弹窗容器
        final FrameLayout contentLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.lx_confirm_window, null);
        contentLayout.addView(colorView);

        // 获取屏幕尺寸
        DisplayMetrics ds = getResources().getDisplayMetrics();
        final float w = ds.widthPixels, h = ds.heightPixels;

        // 计算窗口尺寸 (按屏幕较小边的60%)
        final float dlw = Math.min(w, h) * 0.6f;

        // 设置颜色选择视图尺寸和圆角
        AppUtils.setViewBounds(0, 0, dlw, dlw, colorView);
        // The view is a square, 60% of the smaller screen side, and a corner radius of half its
        // side makes the background round.
        AppUtils.setRoundBackground(0, 0, 0, dlw * 0.5f, colorView);

        // 创建 PopupWindow
        colorPopup = new PopupWindow(contentLayout, (int) dlw, (int) dlw);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 计算 X 和 Y 坐标
        final int dlyx = (int) (w - dlw) / 2;
        // Height equals width here, so dlw stands in for both when centring.
        final float dlyy = -h + (h - dlw) / 2;
        // 显示窗口
        colorPopup.showAsDropDown(rootView, dlyx, (int) dlyy);
    }


    /**
     * 显示彩色LED选择弹窗
     * 根据蓝牙过滤状态选择8x8矩阵或普通颜色模式
     *
     * @param opt 初始颜色选项
     * @param listener 颜色选择回调接口
     */
    private void showLedColorPopup(GameConfigs.ColorOption opt, com.sys.lummic.lxView.ColorSelectListener listener) {
        // 根据设备过滤状态选择颜色模式
        final lxSelColorView colorView = new lxSelColorView(this,
                (BleUtil.getInstance().isFiltering()) ? com.sys.lummic.lxView.ColorMode.Led8x8 : com.sys.lummic.lxView.ColorMode.Color, opt);
        // Picks the Led8x8 mode when BleUtil reports filtering and the Color mode otherwise,
        // starting from opt.
        colorView.listener = listener;

        // 创建弹窗容器
        final FrameLayout contentLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.lx_confirm_window, null);
        contentLayout.addView(colorView);

        // 获取屏幕尺寸
        DisplayMetrics ds = getResources().getDisplayMetrics();
        final float w = ds.widthPixels, h = ds.heightPixels;

        // 设置颜色选择视图全屏尺寸
        AppUtils.setViewBounds(0, 0, w, h, colorView);

        // 创建全屏弹窗
        colorPopup = new PopupWindow(contentLayout, (int) w, (int) h);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 计算 X 和 Y 坐标（居中显示）
        final int dlyx = (int) (w - w) / 2;
        // The window fills the screen, so the x offset is 0 and the y offset is -h, lifting it
        // from the anchor's bottom edge to the top.
        final float dlyy = -h + (h - h) / 2;
        // 显示窗口
        colorPopup.showAsDropDown(rootView, dlyx, (int) dlyy);
    }
    /**
     * 显示声音选择弹窗
     * @param listener 声音选择回调接口
     */
    private void showSoundSelect(String title, int index, List<com.sys.lummic.lxView.SoundItem> lst, com.sys.lummic.lxView.ResultListener listener) {

        // A null or empty list shows nothing, and the listener is never called.
        if (lst == null || lst.size() == 0)
            return;
        final FrameLayout contentLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.lx_confirm_window, null);

        // index is the preselected value from the caller: an option uid, or -1 from saveOrCheck.
        final lxSelSoundView soundView = lxSelSoundView.createWithIndex(
                this, contentLayout, title, index,  lst, listener);
        DisplayMetrics ds = getResources().getDisplayMetrics();
        final float w = ds.widthPixels, h = ds.heightPixels;
        final float th = h * 0.06f, mrgh = th*0.2f;
        // Height fits the list plus two rows and two margins, capped at 60% of the screen height.
        // With th 144 and margin 28.8, five entries give 7*144 + 57.6 = 1065.6; twenty entries
        // would give 3225.6, cut to 1440 on a 2400px screen.
        final float dlw = Math.min(w, h) * 0.70f, dlh = Math.min((lst.size() + 2) * th + mrgh * 2, h * 0.6f);
        soundView.setMetrics(th, mrgh);
        AppUtils.setViewBounds(0, 0, dlw, dlh, soundView);
        AppUtils.setRoundBackground(0, 0, 0, mrgh, soundView);

        // Closes a sound picker still showing before the field is replaced; every sound-style
        // picker shares this one field.
        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.dismiss();
        }

        // 创建 PopupWindow
        soundPopup = new PopupWindow(contentLayout, (int) dlw, (int) dlh);
        soundPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();
        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 计算 X 和 Y 坐标
        final int dlyx = (int) (w - dlw) / 2;
        final float dlyy = -h + (h - dlh) / 2;
        // 显示窗口
        soundPopup.showAsDropDown(rootView, dlyx, (int) dlyy);
    }

    /**
     * Same as showSoundSelect, but the preselection is given by name through createWithName
     * instead of by index.
     */
    private void showSoundSelectTitled(String title, String tle, List<com.sys.lummic.lxView.SoundItem> lst, com.sys.lummic.lxView.ResultListener listener) {

        if (lst == null || lst.size() == 0)
            return;
        final FrameLayout contentLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.lx_confirm_window, null);

        final lxSelSoundView soundView = lxSelSoundView.createWithName(
                this, contentLayout, title, tle,  lst, listener);
        DisplayMetrics ds = getResources().getDisplayMetrics();
        final float w = ds.widthPixels, h = ds.heightPixels;
        final float th = h * 0.06f, mrgh = th*0.2f;
        final float dlw = Math.min(w, h) * 0.70f, dlh = Math.min((lst.size() + 2) * th + mrgh * 2, h * 0.6f);
        soundView.setMetrics(th, mrgh);
        AppUtils.setViewBounds(0, 0, dlw, dlh, soundView);
        AppUtils.setRoundBackground(0, 0, 0, mrgh, soundView);

        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.dismiss();
        }

        // 创建 PopupWindow
        soundPopup = new PopupWindow(contentLayout, (int) dlw, (int) dlh);
        soundPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();
        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 计算 X 和 Y 坐标
        final int dlyx = (int) (w - dlw) / 2;
        final float dlyy = -h + (h - dlh) / 2;
        // 显示窗口
        soundPopup.showAsDropDown(rootView, dlyx, (int) dlyy);
    }

    /**
     * Returns the width and height of the tight bounds Paint reports for text; these are glyph
     * bounds, not the advance width.
     */
    private static float[] measureText(Paint paint, String text) {
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final float tw = bounds.width(), th = bounds.height();
        return new float[]{tw, th};
    }


    /**
     * Saves the configuration through PlayerStore. Returns -1 for a null config, -2 when a name is
     * missing, and 0 otherwise, even when the store answer leads to no save. The store result
     * picks the path: 1 asks whether to save as new or overwrite, 0 adds the config directly.
     */
    private int saveOrCheck(GameConfigs.BaseConfig cfg)
    {
        // A null config returns at once, with no toast and no save.
        if (cfg == null) return -1;
        final String gmname = gameNameEdit.getValue();
        // Both the config's own gameName and the name field must be non-empty; if either is empty
        // the else branch runs.
        if (!TextUtils.isEmpty(cfg.gameName) && !TextUtils.isEmpty(gmname))
        {
            // Any answer other than 1 or 0 from hasCustomCfg falls through to return 0 without
            // saving.
            int rt = PlayerStore.getInstance().hasCustomCfg(cfg);
            if(rt == 1) {
                // Reuses the sound picker to show the save choices; the chosen item's uid selects
                // the branch, 0 to save as a new copy and 1 to overwrite.
                showSoundSelect(getString(R.string.saveType_SaveTitle), -1, GameConfigs.SAVE_TYPE_OPTIONS
                        , new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView v, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction act) {
                        switch (act) {
                            case Ok:
                                // A null item returns before the popup is dismissed, so the choice
                                // list stays open.
                                if (item == null) return;
                                new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                final int uid = item.uid;
                                // uid 0 leaves config unchanged and stores a separate
                                // PlayerModeConfig built from its JSON, given a new id and time
                                // from the current clock and the name from the field.
                                if (uid == 0) {
                                    // 另存为新配置
                                    new StringBuilder().append("另存为 0: ").append(config.toJson());
                                    final GameConfigs.PlayerModeConfig copy = new GameConfigs.PlayerModeConfig();
                                    copy.parseJson(config.toJson());
                                    copy.setIdAndTime(System.currentTimeMillis());
                                    copy.gameName = gameNameEdit.getValue();
                                    new StringBuilder().append("另存为 1: ").append(copy.toJson());
                                    // showFinishDialog runs when addCustomCfg returns 0, and also
                                    // from the callback, whatever err it reports.
                                    if (PlayerStore.getInstance().addCustomCfg(copy, new PlayerStore.ResultCallback() {
                                        @Override
                                        public void onResult(int err, String msg, long id) {
                                            // The network id is stored only when err is 0 and the
                                            // id is non-negative.
                                            if(err == 0 && id >= 0) {
                                                copy.setNetId(id);
                                                new StringBuilder().append("同步云端成功: ").append(copy.toJson());
                                            } else {
                                                new StringBuilder().append("同步云端失败: ").append(copy.toJson());
                                            }
                                            showFinishDialog();
                                        }
                                    }) == 0) {
                                        showFinishDialog();
                                    }
                                } else if (uid == 1) {
                                    // 覆盖当前配置
                                    config.gameName = gameNameEdit.getValue();
                                    // Overwriting keeps config's id and renames it from the field;
                                    // the finish dialog appears only when updateCustomCfg returns
                                    // 1.
                                    if(PlayerStore.getInstance().updateCustomCfg(config)==1) {
                                        showFinishDialog();
                                    }

                                }
                                // The picker closes after any Ok with a non-null item, including
                                // uids other than 0 or 1, which save nothing.
                                soundPopup.dismiss();
                                break;
                            case Cancel:
                                if (soundPopup != null && soundPopup.isShowing()) {
                                    soundPopup.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                );
                return 0;
            }
            // A config the store does not yet hold is given a new id and time and added itself,
            // not a copy.
            if(rt == 0) {
                config.setIdAndTime(System.currentTimeMillis());
                config.gameName = gameNameEdit.getValue();
                if (PlayerStore.getInstance().addCustomCfg(config, new PlayerStore.ResultCallback() {
                    @Override
                    public void onResult(int err, String msg, long id) {
                        if(err == 0 && id >= 0) {
                            config.setNetId(id);
                            new StringBuilder().append("同步云端成功: ").append(config.toJson());
                        } else {
                            new StringBuilder().append("同步云端失败: ").append(config.toJson());
                        }
                        showFinishDialog();
                    }
                }) == 0) {
                    showFinishDialog();
                }
            }
            return 0;
        } else {
            // With a missing name the save button is disabled while a background thread flashes
            // the name field red and grey three times, 200 ms per phase, about 1.2 s in total,
            // then enables the button again.
            AppUtils.showToast(ActCfgRandom.this, getString(R.string.promitview_gameNameEmptyTip));
            saveBtn.setEnable(false);
            // 名称为空时闪烁名称输入项提示
            new Thread(new Runnable() {
                // The sleeps run off the main thread; every view change is posted back with
                // runOnUiThread.
                public void run() {
                    for(int i = 0; i < 3; i++) {
                        try { Thread.sleep(200); } catch (Exception e) {}
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gameNameEdit.setTextColor(0xFFFF0000);
                            }
                        });
                        try { Thread.sleep(200); } catch (Exception e) {}
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gameNameEdit.setTextColor(0xFF626262);
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            saveBtn.setEnable(true);
                        }
                    });
                }
            }).start();
            // -2 is returned at once, before the flashing ends.
            return -2;
        }
    }

    /** 检查主录名是否已存在 */
    private int isPlayerDuplicate(String name) {
        // Returns -1 for an empty name, 1 when a device in any group already carries exactly this
        // name, and 0 otherwise; callers treat only 1 as a duplicate.
        if (TextUtils.isEmpty(name)) return -1;
        for (GameConfigs.PlayerGroup2 group : config.playerGpConfigs) {
            for (GameConfigs.PianoDevice dev : group.items) {
                if (!TextUtils.isEmpty(dev.devName) && dev.devName.equals(name)) {
                    return 1;
                }
            }
        }
        return 0;
    }
    /**
     * touchBegin 1 starts in touch mode and any other value does not. The game needs at least sum
     * connected devices, where sum is the larger of the adapter's item total and config.deviceNum:
     * with a sum of 4 and 3 connected devices, a toast shows 3 and nothing starts.
     */
    private void startGame(int touchBegin) {
        new StringBuilder().append("Def配置: ").append(config.toJson().toString());
        final List<String> devices = new ArrayList<>();
        // Only filtered devices that report a connection are used, in the order the filter returns
        // them.
        for (BleDevice dev : bleUtil.getFilteredDevices()) {
            if (dev.isConnected())
                devices.add(dev.getAddress());
        }
        final int sum = Math.max(playerAdapter.sumItemValues(), config.deviceNum);
        if (devices.size() < sum) {
            AppUtils.showToast(this, String.format(Locale.ENGLISH,
                    getString(R.string.promitview_devInsufficient), devices.size()));
            return;
        }

        try {
            final ArrayList<String> addrLst = new ArrayList<>();
            // Since devices holds at least sum entries here, the first sum addresses are taken; an
            // empty address is skipped, so the list can end up shorter than sum.
            for (int i = 0; i < sum; ++i) {
                final String addr = i < devices.size() ? devices.get(i) : null;
                if(!TextUtils.isEmpty(addr)) {
                    addrLst.add(addr);
                }
            }
            new StringBuilder().append("onGotoActGmPlay: ").append(config.toJson().toString());
            final Bundle b = new Bundle();
            // The config is sent as a JSON string and rebuilt from it by the game activity, so
            // later edits here do not reach a running game.
            b.putBoolean("bTouchBigin", touchBegin == 1);
            b.putString("GmPianoCfg", config.toJson().toString());
            b.putStringArrayList("DevList", addrLst);

            AppUtils.startActivity(this, ActGmRandom.class, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for the game name, starting from the field's current value.
     */
    private void showNameInput() {
        nameInputWindow.show(getString(R.string.ActGm_gameNameTxt),
                com.sys.lummic.lxView.InputType.TEXT, gameNameEdit.getValue(), getString(R.string.ActGm_gameNameTxt),
                new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows v, String ipt) {
                        // Empty input shows a toast and leaves the window open; otherwise the
                        // field takes the input and the window closes.
                        if (TextUtils.isEmpty(ipt))
                            AppUtils.showToast(ActCfgRandom.this, getString(R.string.setinfo_iptnameEmpty));
                        else {
                            // config.gameName is set only while it is still empty; after that only
                            // the field changes, and saveOrCheck copies the field into config when
                            // it saves.
                            if(TextUtils.isEmpty(config.gameName)) {
                                config.gameName = ipt;
                            }
                            gameNameEdit.setValue(ipt);
                            v.dismiss();
                        }
                    }
                });
    }

    /**
     * Persists the stored configurations under the current user id before asking whether to leave;
     * Ok finishes the activity, and cancel keeps the screen open.
     */
    private void showFinishDialog() {
        PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());
        getPromptView().showDefault(
                getString(R.string.promitview_title), getString(R.string.promitview_gmCreatOkFinshAtc),
                getString(R.string.promitview_cancel), getString(R.string.promitview_determine),
                -1L, new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView v, TextView e) {
                    }

                    @Override
                    public void onResult(lxPromitView v, com.sys.lummic.lxView.PromitResult r) {
                        if (r == com.sys.lummic.lxView.PromitResult.Ok) {
                            finish();
                        }
                    }
                });
    }


    /**
     * Game-end text by mode: 0 shows only the time, 1 only the hit count, 2 both joined by " / ".
     * Mode 2 with 10 hits and 60 s gives "10<count unit> / 60<time unit>"; any other mode gives an
     * empty value.
     */
    private void updateGmCountText(int gameOverModel, float gameOverFrequency, float gameOverTime) {
        StringBuilder timeCountText = new StringBuilder();
        if (gameOverModel == 1 || gameOverModel == 2) {
            timeCountText.append(String.format(Locale.ENGLISH, "%.0f%s", gameOverFrequency,
                    getString(R.string.gmOvtype_countTos_unit)));
        }
        if (gameOverModel == 2) {
            timeCountText.append(" / ");
        }
        if (gameOverModel == 0 || gameOverModel == 2) {
            timeCountText.append(String.format(Locale.ENGLISH, "%.0f%s", gameOverTime,
                    getString(R.string.gmOvtype_Tos_unit)));
        }
        durationText.setValue(timeCountText.toString());
    }
    /**
     * Mode 1 shows the timed label with one decimal, such as "<label>:1.5s"; any other mode shows
     * the plain hit label.
     */
    private void updateGmDelayText(int autoOffLedMode, float autoOffLedDelay) {
        final String e = "onlxDlyTmsViewCbk[%d : %.2f]";
        String.format(Locale.ENGLISH, e, autoOffLedMode, autoOffLedDelay);
        String delayText = getString(R.string.offledtype_Hit);
        if (autoOffLedMode == 1) {
            delayText = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.offledtype_HitTos), autoOffLedDelay);
        }
        offLedText.setValue(delayText);
    }
    /**
     * lightOffType receives config.lightDelayMode: 1 gives "<fixed>:1.5s", 2 gives "<random>[0.5,
     * 2.0]s", and any other value the empty label.
     */
    private void updateLedText(int lightOffType, float lightOnDelay, float lightOnRandomDelayStart, float lightOnRandomDelayEnd) {
        String onLedText = getString(R.string.onLedDlyType_empty);
        if (lightOffType == 1) {
            onLedText = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.onLedDlyType_fixed), lightOnDelay);
        } else if (lightOffType == 2) {
            onLedText = String.format(Locale.ENGLISH, "%s[%.1f, %.1f]s"
                    , getString(R.string.onLedDlyType_random), lightOnRandomDelayStart, lightOnRandomDelayEnd);
        }
        onDelayText.setValue(onLedText);
    }
    /**
     * Copies config into every view; it must run after the views exist, so onSetup calls it last.
     */
    private void refreshViews() {
        String name = "";
        // Name precedence: the intent's name, then the config's name for the app language, then
        // the default title string.
        if(TextUtils.isEmpty(gameNameCfg)) {
            name = config.getNameForLanguage(getString(R.string.app_language));
        } else {
            name = gameNameCfg;
        }
        final String gm = TextUtils.isEmpty(name) ? getString(R.string.GmInFo_tle_Random) : name;
        gameNameEdit.setValue(gm);
        devCountView.setValueClamped(config.deviceNum);
        gmCountView.setValueClamped(config.gameRounds);
        gmIntervalView.setValueClamped(config.gameInterval);
        // The sound switch is forced on and config.hitVoc is taken from it, so after a refresh
        // hitVoc is true whatever the loaded config held.
        allAtOnceSoundSwitch.setSwBtnState(true);
        config.hitVoc = allAtOnceSoundSwitch.getSwBtnState();
        allAtOnceRepeatSwitch.setSwBtnState(config.deviceRepeat);
        allAtOnceLamText.setValue(getString(config.lightOffRing.tid));
        allAtOnceBgSwitch.setSwBtnState(config.deviceGroup);
        // The count display is set from the grouping switch before the groups are handed to the
        // adapter.
        playerAdapter.setShowCount(allAtOnceBgSwitch.getSwBtnState());

        // The adapter is given config's own group list, and adjustPlayers and resetVersions later
        // work on that same list.
        playerAdapter.setGroups(config.playerGpConfigs);
        updateDevGroundCount();

        // The three summary rows are rebuilt from the stored modes and times with the same helpers
        // the popups call after a confirm.
        updateGmDelayText(config.lighting0ffMode, (float) config.lighting0ffTime);
        updateLedText (config.lightDelayMode, (float) config.lightDelayFixedTime, (float) config.lightDelayRandomMin, (float) config.lightDelayRandomMax);
        updateGmCountText(config.gameOverModel, config.gameOverFrequency, config.gameOverTime);
        gmModeText.setValue(getString(config.competitiveMode.tid));
    }


    public float getTextSize() {
        return textSize;
    }

    /**
     * Only logs nothing and forwards; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder().append("onActivityResult: ").append(resultCode).append("   requestCode:").append(requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the fixed buttons: back finishes, the device-list icon opens ActDevList, the two
     * start buttons call startGame with 0 or 1, save runs saveOrCheck, and the name row opens the
     * name input.
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == devListBtn) {
            AppUtils.openActivity(this, ActDevList.class, null);
        } else if (v == nowStartBtn) {
            startGame(0);
        } else if (v == touchStartBtn) {
            startGame(1);
        } else if (v == saveBtn) {
            saveOrCheck(config);
        } else if (v == gameNameEdit) {
            showNameInput();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Item clicks from adapter views have no effect here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new StringBuilder().append("onItemClick: ").append(position);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Recomputes the layout on each resume, which picks up any changes made while away.
        super.onResume();
        updateScrollView();
    }

    /**
     * Loads the config, fills empty player names, then builds every view. Views are created only
     * when getMainView(1) is non-null.
     */
    @Override
    public void onSetup() {
        // A missing "GmInFoNameCfg" extra leaves gameNameCfg null, which refreshViews treats the
        // same as empty.
        final Intent ii = getIntent();
        gameNameCfg = ii.getStringExtra("GmInFoNameCfg");
        // 获取配置信息
        String pianoCfg = ii.getStringExtra("GmPianoCfg");
        // With no config extra, config keeps its constructor defaults.
        if(!TextUtils.isEmpty(pianoCfg)) {
            try {
                // Parse errors are swallowed, leaving config with whatever parseJson had set
                // before the failure; the return code is not checked.
                int rt = config.parseJson(new JSONObject(pianoCfg));
                final String e = "配置 加载: [%d]:%s";
                String.format(Locale.ENGLISH, e, rt, pianoCfg);
                String.format(Locale.ENGLISH, "配置 解析: [%d]:%s", rt, config.toJson().toString());
            } catch (Exception e) {}
        } else {
            new StringBuilder().append("配置 默认: ").append(config.toJson());
        }

        // The stored players of type 0 and 1; either may be null.
        final PlayerStore.PlayerItem it0 = PlayerStore.getInstance().getPlyItemByType(0);
        final PlayerStore.PlayerItem it1 = PlayerStore.getInstance().getPlyItemByType(1);
        // First pass: marks whether either player's nickname already appears on some device, so it
        // is not placed a second time.
        boolean has0 = false, has1 = false;
        // 检查 it0 和 it1 是否存在
        for (GameConfigs.PlayerGroup2 group : config.playerGpConfigs) {
            for (GameConfigs.PianoDevice dev : group.items) {
                if (TextUtils.isEmpty(dev.devName)) continue;

                if (it0 != null && dev.devName.equals(it0.nickname)) {
                    has0 = true;
                }
                if (it1 != null && dev.devName.equals(it1.nickname)) {
                    has1 =true;
                }
                if (has0 && has1) break;

            }
            if (has0 && has1) break;
        }
        // 遍历所有设备，填充玩家名称
        int id = 0;
        // Second pass fills devices with empty names. id counts empty slots only: the first empty
        // slot gets player 0 and the second player 1, unless that player is already present, and
        // other slots get "<default> group-item". Empty names at items 1 to 3 of group 1 with
        // neither player present give nickname 0, nickname 1 and "<default> 1-3".
        for(int g = 0; g < config.playerGpConfigs.size(); g++) {
            GameConfigs.PlayerGroup2 group = config.playerGpConfigs.get(g);
            for(int i = 0; i < group.items.size(); i++) {
                GameConfigs.PianoDevice dev = group.items.get(i);
                if(TextUtils.isEmpty(dev.devName)) {
                    PlayerStore.PlayerItem it = null;
                    // has0 and has1 are set even when the player is null; the slot then falls back
                    // to the default name.
                    if(id == 0 && !has0) {
                        it = it0; has0 = true;
                    }
                    if(id == 1 && !has1) {
                        it = it1; has1 = true;
                    }
                    id++;
                    dev.devName = (it != null) ? it.nickname : getString(R.string.ActGm_playerDefalut) + " " + (g + 1) + "-" + (i + 1);
                }
            }
        }


        // Root and content containers come from ActBasic; without a root view setup stops here and
        // no views are created.
        rootView = getMainView(1);
        contentView = getMainView(2);
        if (rootView == null)
            return;

        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFFF2F2F2);
        contentView.setVisibility(View.VISIBLE);
        // The name input lives in contentView and is sized to the whole window in onSizeChanged.
        nameInputWindow = new lxIptWindows(this);
        contentView.addView(nameInputWindow);

        backBtn = ViewFactory.createImageButton(
                this, rootView, false, R.mipmap.returnbtn_nor,
                R.mipmap.returnbtn_nor, this);
        titleText = ViewFactory.createTextView(this, rootView,
                getString(R.string.GmInFo_tle_Random), 0xFF626262, 0xFF626262, 0, null);
        devListBtn = ViewFactory.createImageButton(
                this, rootView, false, R.mipmap.icn_devlist_nor,
                R.mipmap.icn_devlist_per, this);
        headerLine = ViewFactory.createFrame(this, rootView, 0x80666666);

        // scrollContent inside scrollView holds the name row, titles and section groups; the three
        // action buttons are added to rootView instead, so they stay outside the scrolling area.
        scrollView = new ScrollView(this);
        rootView.addView(scrollView);
        scrollContent = ViewFactory.createFrame(this, scrollView, Color.TRANSPARENT);
        gameNameEdit = ViewFactory.createTextButton(this, scrollContent, getString(R.string.ActGm_gameNameTxt), null, this);
        gameNameEdit.setColors(0xFF626262, 0x80626262, 0x80666666);
        gameNameEdit.setNextImgVisb(true);
        gameNameEdit.setNextImg(R.mipmap.it_nexticon_sel);

        infoTitle = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_infoTle),
                0xFF626262, 0xFF626262, -1, null);


        tipText = ViewFactory.createTextView(this, scrollContent, getString(R.string.GmInFo_tip_Random),
                0x80626262, 0x80626262,
                -1, null);
        tipText.setSingleLine(false);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        generalTitle = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_generalTle),
                0xFF626262, 0xFF626262, -1, null);
        generalGroup = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        playerTitle = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_playerTle),
                0xFF626262, 0xFF626262, -1, null);
        playerGroup = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        gameTitle = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_gameTle),
                0xFF626262, 0xFF626262, -1, null);
        gameGroup = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        // Rows are added to their section group here, but positions are set only in
        // updateScrollView.
        allAtOnceRepeatSwitch = lxRlTextView.createWithMid(this, generalGroup, getString(R.string.ActGm_allAtbRepeat),
                null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this);
        allAtOnceBgSwitch = lxRlTextView.createWithMid(this, generalGroup, getString(R.string.ActGm_allAtOnceBGound),
                null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this);
///////////////////////////////////////////
        devCountView = lxTbtbView.create(this, generalGroup, getString(R.string.ActGm_generalDevCount),
                true, config.deviceNum, 2, MAX_COUNT, this);
        gmCountView = lxTbtbView.create(this, generalGroup, getString(R.string.ActGm_generalGmCount),
                true, 1, 1, 20, this);
        gmIntervalView = lxTbtbView.create(this, generalGroup, getString(R.string.ActGm_generalGmTsDur),
                false, 30, 1, 60, this);


        // The group-count stepper's range is narrowed to 1..deviceNum whenever the device count
        // changes.
        devGroundCount = lxTbtbView.create(this, playerGroup,
                getString(R.string.ActGm_devGoundCount),
                true, 1, 1, MAX_COUNT, this);

        // 初始化 RecyclerView
        playerRecycler=new RecyclerView(this);
        // The recycler sits inside playerGroup, below the rows above it that updateScrollView lays
        // out.
        playerGroup.addView(playerRecycler);
        // 设置 Adapter
        playerAdapter = new GroupAdapter2(this, playerRecycler,
                0, 0xFF626262,
                this, tbtbListener, rlTextListener);
        // 设置RecyclerView的布局特性
        playerRecycler.setHasFixedSize(true);
        // 设置 Adapter 和 LayoutManager
        final GridLayoutManager gridLayout = new GridLayoutManager(this, playerAdapter.getSpanCount());
        // The column count comes from the adapter, and per-position spans are delegated to a
        // SpanSizeLookup built over the adapter and the layout manager.
        gridLayout.setSpanSizeLookup(new SpanSizeLookup(playerAdapter, gridLayout));
        playerRecycler.setLayoutManager(gridLayout);
        playerRecycler.setAdapter(playerAdapter);

///////////////////////////////////////////
        allAtOnceSoundSwitch = lxRlTextView.createWithMid(this, playerGroup,
                getString(R.string.ActGm_allAtOnceOnSound),
                null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this);
        allAtOnceLamText = lxRlTextView.create(this, playerGroup,
                getString(R.string.ActGm_allAtOnceOffLam),
                null, true, R.mipmap.it_nextsound_sel, this);
        // 初始化游戏设置项目
        offLedText  = lxRlTextView.create(this, gameGroup,
                getString(R.string.ActGm_gameOffLed),
                null, true, R.mipmap.it_nexticon_sel, this);
        onDelayText = lxRlTextView.create(this, gameGroup,
                getString(R.string.ActGm_gameOnDely),
                null, true, R.mipmap.it_nexticon_sel, this);
        gmModeText  = lxRlTextView.create(this, gameGroup,
                getString(R.string.ActGm_gameGmMode),
                null, true, R.mipmap.it_nexticon_sel, this);
        durationText= lxRlTextView.create(this, gameGroup,
                getString(R.string.ActGm_gameDurTme),
                null, false, R.mipmap.it_nexticon_sel, this);

        // The three buttons are created with no position; onSizeChanged places them side by side
        // below the scroll view.
        nowStartBtn = ViewFactory.createButton(this, rootView, false,
                getString(R.string.ActGm_btn_nowStart),
                0xFF626262, 0x80626262, this);
        touchStartBtn = ViewFactory.createButton(this, rootView, false,
                getString(R.string.ActGm_btn_tuchStart),
                0xFF626262, 0x80626262, this);
        saveBtn = ViewFactory.createButton(this, rootView, false,
                getString(R.string.ActGm_btn_save),
                0xFF626262, 0x80626262, this);


        // Hidden before the refresh, so the lamp-sound row alone occupies the top row of the
        // player group.
        allAtOnceSoundSwitch.setVisibility(View.GONE);
        refreshViews();
    }

    /**
     * Derives every size from the window height h: th = 6.5%, lnh = 5%, mrg = 2.4%, fh = two rows.
     * With h = 2000: th 130, lnh 100, mrg 48, fh 260.
     */
    @Override
    public void onSizeChanged(float w, float h) {
        textSize = clampSize(h);
        final float th = h * 0.065f, lnh = h * 0.05f,
                mrg = h * 0.06f * 0.4f,
                fh = th * 2;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.33f);
        // The content container and the name input both cover the whole window.
        ViewFactory.setFrame(0, 0, w, h, contentView);
        ViewFactory.setFrame(0, 0, w, h, nameInputWindow);

        ViewFactory.setFrame(0, 0, w, th, titleText);
        ViewFactory.setFrame(0, 0, th, th, backBtn);
        ViewFactory.setFrame(w - th, 0, th, th, devListBtn);
        // A 1px line sits right under the header row, with back at the left, the device-list icon
        // at the right, and the title spanning the full width.
        final float headerY = th + 0;
        ViewFactory.setFrame(0, headerY, w, 1, headerLine);
        // 计算滑动布局高度
        final float ofy = headerY + mrg * 0.5f, sch = h - ofy - (0 + mrg + lnh + mrg);
        // The scroll view starts half a margin below the header and leaves room for a margin, the
        // button row and another margin. With h = 2000: ofy = 154 and sch = 2000 - 154 - 196 =
        // 1650.
        final float mrg2 = mrg * 2.0f;
        contentWidth = w - mrg2;

        // Buttons sit one margin below the scroll view: btnY = 154 + 1650 + 48 = 1852, so a 100px
        // button ends 48px above the bottom.
        ViewFactory.setFrame(0, ofy, w, sch, scrollView);
        final float btnY = ofy + (sch + mrg);
        // A height of -2 equals ViewGroup.LayoutParams.WRAP_CONTENT; the bottom padding of two
        // button heights adds room after the last section.
        ViewFactory.setFrame(0, 0, w, -2, scrollContent);
        scrollContent.setPadding(0, 0, 0, (int) (lnh * 2.0f));

        // Three equal buttons share the column less two gaps. With w = 1080: contentWidth 984,
        // btnwid 296, starts at x 48, 392 and 736, and the last one ends at 1032, one margin from
        // the right edge.
        float btnwid = (contentWidth - mrg2) / 3f, btnhei = lnh;
        final float btnStep = mrg + btnwid;
        ViewFactory.setFrame( mrg, btnY, btnwid, btnhei, nowStartBtn);
        ViewFactory.setFrame( btnStep + mrg, btnY, btnwid, btnhei, touchStartBtn);
        ViewFactory.setFrame( btnStep * 2 + mrg, btnY, btnwid, btnhei, saveBtn);
        AppUtils.setRoundBackground(-1, 0, 0, btnhei * 0.25f, nowStartBtn);
        AppUtils.setRoundBackground(-1, 0, 0, btnhei * 0.25f, touchStartBtn);
        AppUtils.setRoundBackground(-1, 0, 0, btnhei * 0.25f, saveBtn);
        nowStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnhei * 0.30f);
        touchStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnhei * 0.30f);
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnhei * 0.30f);

        infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.33f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.25f);
        generalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.33f);
        playerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.33f);
        gameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.33f);

        ViewFactory.setFrame( mrg, 0, contentWidth, th, infoTitle);
        float posY = th*0.85f + 0;

        ViewFactory.setFrame( mrg, posY, contentWidth, fh, tipText);
        posY += fh;
        // Both paddings are given as a fraction of the row height, mrg/th, which is 0.37 for h =
        // 2000.
        gameNameEdit.setIdnPdScl(mrg/th);
        gameNameEdit.setValueRPdScl(mrg/th);
        ViewFactory.setFrame( 0, posY, w, th, gameNameEdit);

        // The general section starts one row plus a margin below the top of the name row. With h =
        // 2000: the tip starts at 110.5, the name row at 370.5, and contentHeight4 = 548.5.
        contentHeight4 = posY + (th + mrg);
        // Runs last, because it reads the contentWidth and contentHeight4 values just computed.
        updateScrollView();
    }


    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
    }

    /**
     * Small holder for a name, sound index, mode index and value; its getters resolve the indexes
     * through GameConfigs.
     */
    public static class CfgItem
    {
        public String name;
        public int soundIndex;
        public int modeIndex;
        public int value;
        /**
         * Resolves modeIndex as a light level and returns that light's colorId.
         */
        public int getModeId(){
            return GameConfigs.findLightByLevel(modeIndex).colorId;
        }
        /**
         * Resolves soundIndex through findSaveOptionByValue.
         */
        public com.sys.lummic.lxView.SoundItem getSoundItem() {
            return GameConfigs.findSaveOptionByValue(soundIndex);
        }

        /**
         * Every constructor sets the fields it does not take to null or 0.
         */
        public CfgItem() {
            name = null; soundIndex = 0; modeIndex = 0; value = 0;
        }
        public CfgItem(String name) {
            soundIndex = 0; modeIndex = 0; value = 0;
            this.name = name;
        }
        public CfgItem(int value) {
            name = null; soundIndex = 0; modeIndex = 0;
            this.value = value;
        }

        public CfgItem(int modeIndex, String name) {
            this.soundIndex = 0;
            this.modeIndex = modeIndex;
            this.value = 0;
            this.name = name;
        }
    }



    /**
     * Handles the general steppers and the group-count stepper. Device-count changes, including
     * failed add or subtract, trim the players to the new value, re-lay out, and then store
     * deviceNum.
     */
    @Override
    public void onClickType(lxTbtbView v, com.sys.lummic.lxView.ClickType type) {
        if(v == devCountView) {
            if(type == com.sys.lummic.lxView.ClickType.AddErr
                    || type == com.sys.lummic.lxView.ClickType.SubErr
                    || type == com.sys.lummic.lxView.ClickType.AddBtn
                    || type == com.sys.lummic.lxView.ClickType.SubBtn) {
                new StringBuilder().append("onlxTbtbViewCbk: ").append(v.getValue()).append("  ").append(config.playerConfigs.size());
                // Drops trailing playerConfigs entries while the value is positive and below the
                // list size: a value of 3 with 5 entries removes the last two.
                while (v.getValue() > 0 && config.playerConfigs.size() > 0 && v.getValue() < config.playerConfigs.size()) {
                    config.playerConfigs.remove(config.playerConfigs.size() - 1);
                }
                // adjustPlayers runs with the new value before deviceNum is stored, so
                // config.deviceNum still holds the old value while the groups are trimmed.
                adjustPlayers(v.getValue(), config.playerGpConfigs);
                updateScrollView();
                config.deviceNum = v.getValue();
                // The group count can range from 1 up to the device count.
                devGroundCount.setRange(1, config.deviceNum);
            }
        } else if(v == gmCountView) {
            // Round count and interval are copied straight into config, with no relayout.
            config.gameRounds = v.getValue();
            new StringBuilder().append("onlxTbtbViewCbk gmRounds: ").append(config.gameRounds);
        } else if(v == gmIntervalView) {
            config.gameInterval = v.getValue();
            new StringBuilder().append("onlxTbtbViewCbk interval: ").append(config.gameInterval);
        } else if(v == devGroundCount) {
            new StringBuilder().append("onlxTbtbViewCbk plyContIt: ").append(type);
            // Adding a group clones the first one and removing drops the last; the Err types are
            // ignored here.
            if(type == com.sys.lummic.lxView.ClickType.AddBtn) {
                playerAdapter.addGroup(playerAdapter.cloneFirstGroup());
                updateScrollView();
            } else if(type == com.sys.lummic.lxView.ClickType.SubBtn) {
                playerAdapter.removeLastGroup();
                updateScrollView();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles the activity's own text rows and switches: the switches write booleans into config,
     * while the other rows open pickers whose confirm callbacks update config and the row's text.
     */
    @Override
    public void onItemClick2(lxRlTextView v, com.sys.lummic.lxView.ClickType type, GameConfigs.ColorOption opt) {
        if(v == allAtOnceSoundSwitch) {
            if(type == com.sys.lummic.lxView.ClickType.SwBtnClick) {
                config.hitVoc = v.getSwBtnState();
            }
        } else if(v == allAtOnceRepeatSwitch) {
            if(type == com.sys.lummic.lxView.ClickType.SwBtnClick) {
                config.deviceRepeat = v.getSwBtnState();
            }
        } else if(v == allAtOnceBgSwitch) {
            if(type == com.sys.lummic.lxView.ClickType.SwBtnClick) {
                config.deviceGroup = v.getSwBtnState();
                // Turning grouping off clears the adapter's groups; turning it on keeps them.
                if(!config.deviceGroup) {
                    playerAdapter.clearGroups();
                }

                playerAdapter.setShowCount(allAtOnceBgSwitch.getSwBtnState());
                updateDevGroundCount();
                // Every device count in both lists is reset to 1 before the relayout, in either
                // switch direction.
                resetVersions();
                updateScrollView();
                playerAdapter.notifyDataSetChanged();
            }
        } else if(v == allAtOnceLamText) {
            // Picks the lamp-off sound, preselected by the current uid; Ok stores the choice in
            // config.lightOffRing, and ItemClick only plays a preview.
            showSoundSelect(allAtOnceLamText.getText(), config.lightOffRing.uid, GameConfigs.soundOptions
                    , new com.sys.lummic.lxView.ResultListener() {
                        @Override
                        public void onResult(lxSelSoundView v, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction act) {
                            switch (act) {
                                case Ok:
                                    new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                    config.lightOffRing.set(item);
                                    allAtOnceLamText.setValue(getString(item.tid));
                                    soundPopup.dismiss();
                                    break;
                                case Cancel:
                                    soundPopup.dismiss();
                                    break;
                                case ItemClick:
                                    lxApplication.playSound(item.sid, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else if(v == offLedText) {
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(v.getValue());
            final String title = offLedText.getText();
            // The auto-off picker starts from the stored mode and time.
            showDlyPopupSimple(title, config.lighting0ffMode, (float)config.lighting0ffTime
                , new com.sys.lummic.lxView.Dly1ConfirmListener() {
                @Override
                public void onConfirm(lxDlyTmsView1 v) {
                    final boolean ny = v.isEmptySelected(), fc = v.isFixedSelected();
                    final float ft = v.getFixedVl();
                    String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d %d]: %.2f", ny ? 1 : 0, fc ? 1 : 0, ft);

                    // Mode is 1 only when fixed is selected, otherwise 0; the fixed time is stored
                    // in either case.
                    config.lighting0ffMode = fc ? 1 : 0;
                    config.lighting0ffTime = ft;
                    updateGmDelayText(config.lighting0ffMode, (float)config.lighting0ffTime);
                    dlyPopup.dismiss();
                }
            });
        } else if(v == onDelayText) {
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(v.getValue());
            final String title = onDelayText.getText();
            // The light-on delay picker starts from the stored mode, fixed time and random range.
            showDlyPopup(title, config.lightDelayMode,
                    (float)config.lightDelayFixedTime, (float)config.lightDelayRandomMin
                    , (float)config.lightDelayRandomMax, new com.sys.lummic.lxView.DlyConfirmListener() {
                        @Override
                        public void onConfirm(lxDlyTmsView v) {
                            final boolean ny = v.isEmptySelected(),
                            fc = v.isFixedSelected(), rm = v.isRandomSelected();
                            final float ft = v.getFixedVl(), r0 = v.getValue1(), r1 = v.getValue2();
                            final String formattedString = String.format(Locale.ENGLISH,
                                    "onlxDlyTmsViewCbk[%d %d %d]: %.2f  %.2f  %.2f",
                                    ny ? 1 : 0, fc ? 1 : 0, rm ? 1 : 0, ft, r0, r1);

                            // Fixed takes precedence over random: fixed gives 1, random alone
                            // gives 2, neither gives 0. All three values are stored whatever the
                            // mode.
                            config.lightDelayMode = fc ? 1 : ( rm ? 2 : 0 );
                            config.lightDelayFixedTime = ft;
                            config.lightDelayRandomMin = r0;
                            config.lightDelayRandomMax = r1;
                            updateLedText(config.lightDelayMode, (float)config.lightDelayFixedTime,
                                    (float)config.lightDelayRandomMin,
                                    (float)config.lightDelayRandomMax);
                            dlyPopup.dismiss();
                    }
                }
            );
        } else if(v == gmModeText) {
            // Picks the competitive mode from gameModeOptions; unlike the sound lists there is no
            // preview on ItemClick.
            showSoundSelect(gmModeText.getText(), config.competitiveMode.uid, GameConfigs.gameModeOptions
                    , new com.sys.lummic.lxView.ResultListener() {
                        @Override
                        public void onResult(lxSelSoundView v, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction act) {
                            switch (act) {
                                case Ok:
                                    new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                    config.competitiveMode.set(item);
                                    gmModeText.setValue(getString(config.competitiveMode.tid));
                                    soundPopup.dismiss();
                                    break;
                                case Cancel:
                                    soundPopup.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );

        } else if(v == durationText) {
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(v.getValue());
            final String title = durationText.getText();
            // The game-end picker starts from the stored mode, hit count and time.
            showGmTmsPopup( title, config.gameOverModel,
                    config.gameOverFrequency, config.gameOverTime,
                    new com.sys.lummic.lxView.OnConfirmListener() {
                @Override
                public void onConfirm(lxGmTmsView v) {
                    final boolean isc = v.isHitEnabled(), ist = v.isTimeoutEnabled();
                    final float fc = v.getHitCount(), ft = v.getTimeOut();
                    // Both options enabled gives mode 2, hits only gives 1, and anything else
                    // gives 0, including neither enabled.
                    config.gameOverModel = isc && ist ? 2 : (isc ? 1 : 0);
                    config.gameOverFrequency = (int) fc;
                    // Both values are truncated to whole numbers: 12.7 becomes 12.
                    config.gameOverTime = (int) ft;
                    final String formattedString = String.format(Locale.ENGLISH, "onlxGmTmsViewCbk: c:%d:%.1f  t:%d:%.1f", isc ? 1 : 0, fc, ist ? 1 : 0, ft);

                    // 更新 UI
                    updateGmCountText(config.gameOverModel, config.gameOverFrequency, config.gameOverTime);

                    // 关闭弹窗
                    gmTmsPopup.dismiss();
                }
            });

        }

    }

    /** 调整多余项 */
    public final void adjustPlayers(int gross, List<GameConfigs.PlayerGroup2> groups) {
        // Brings the adapter's total down to gross in three passes, each recomputing the excess
        // from playerAdapter.sumItemValues(): first lower device counts, then remove items, then
        // remove whole groups. With gross 3 and a sum of 5, each pass repeats its step twice.
        if(groups == null) return;
        int s = playerAdapter.sumItemValues();
        for (int i = gross; i < s; i++) {
            // The label lets break leave both loops, so each pass-one step lowers only the first
            // devCount above 1 by one.
            groupLoop:
            for (GameConfigs.PlayerGroup2 g : groups)
                for (GameConfigs.PianoDevice d : g.items)
                    if (d.devCount > 1) {
                        d.devCount--;
                        break groupLoop;
                    }
        }
        s = playerAdapter.sumItemValues();
        for (int i = gross; i < s; i++) {
            // Each step removes the last item of the first group that has more than one, so no
            // group is emptied here.
            for (GameConfigs.PlayerGroup2 g : groups)
                if (g.items.size() > 1) {
                    g.removeLastItem();
                    break;
            }
        }

        // Whole groups are removed from the end only for the excess still left after the first two
        // passes.
        s = playerAdapter.sumItemValues();
        for (int i = gross; i < s; i++) {
            playerAdapter.removeLastGroup();
        }
    }



    /**
     * Sets devCount to 1 on every device in playerConfigs and in every group of playerGpConfigs.
     */
    public final void resetVersions() {
        for(GameConfigs.PianoDevice dev : config.playerConfigs) {
            dev.devCount = (1);
        }
        for(GameConfigs.PlayerGroup2 g : config.playerGpConfigs) {
            for(GameConfigs.PianoDevice d : g.items) {
                d.devCount = (1);
            }

        }
    }


    /**
     * Item actions from the adapter have no effect here; item edits arrive through tbtbListener
     * and rlTextListener.
     */
    @Override
    public void onItemAction(GroupAdapter2 adapter, GroupAdapter2.ContentViewHolder holder, GameConfigs.PlayerGroup2 group, int groupPos, int itemIndex, GroupAdapter2.ActionType type) {

    }

    /**
     * Header buttons add or remove items in one group; each change re-lays out so the recycler
     * height follows the item count.
     */
    @Override
    public void onHeaderAction(GroupAdapter2 adapter, GroupAdapter2.HeaderViewHolder holder, GameConfigs.PlayerGroup2 group, int groupPos, com.sys.lummic.lxView.ClickType type) {
        new StringBuilder().append("onlxGroupAptHeaderEv: ").append(type);
        // Events with no group are ignored.
        if(group == null) return;

        // Add appends a copy made by createNamedCopy for this group position; Sub removes the
        // group's last item.
        if(type == com.sys.lummic.lxView.ClickType.AddBtn) {
            group.addItem(group.createNamedCopy(this, groupPos));
            updateScrollView();
        } else if(type == com.sys.lummic.lxView.ClickType.SubBtn) {
            group.removeLastItem();
            updateScrollView();
        }

    }
}
