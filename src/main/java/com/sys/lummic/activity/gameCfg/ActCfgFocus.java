/*
 * Screen for editing one round-based focus game configuration, held in `config`. onSetup reads an
 * optional JSON config and a game name from the Intent and gives names to unnamed players. It then
 * builds the view tree and calls refreshViews to copy config values into the controls.
 * onSizeChanged lays out the fixed title bar and bottom buttons, then layoutViews sizes the
 * scrolling sections; layoutViews runs again whenever groups or players are added or removed,
 * because section heights come from those counts. Control callbacks and popup results write edits
 * straight back into `config`, or into the per-player GmSettings reached through adapter holders.
 * The start buttons check connected BLE devices and ring colors before launching ActGmFocus with
 * the config as JSON, and Save either adds the config to PlayerStore or updates the stored one.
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
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gamePlay.ActGmFocus;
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
import unnamed.GameConfigs.BaseConfig;
import unnamed.GameConfigs.ColorOption;
import unnamed.GameConfigs.GmSettings;
import unnamed.GameConfigs.RoundGameConfig;
import unnamed.GameConfigs.SongList;
import unnamed.GridSpaceDecoration;
import unnamed.SpanSizeLookup;
import unnamed.PlayerGroupAdapter2;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * One instance receives plain view clicks (onClick), screen-level stepper and text-row events
 * (onClickType, onItemClick2) and group header events from PlayerGroupAdapter2. Events from inside
 * player items go to the two listener fields instead. View fields stay null until onSetup builds
 * them. onSetup returns early and builds none of them when getMainView(1) gives null, so the
 * layout and refresh methods depend on it having run fully.
 */
public class ActCfgFocus extends ActBasic implements View.OnClickListener, com.sys.lummic.lxView.ClickListener, PlayerGroupAdapter2.Listener {
    public static final String TAG9 = "ActCfgFocus";


    /**
     * Shared BLE helper; startPlay counts the connected devices in its filtered device list.
     */
    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * The single config this screen edits. Being final, listeners and the static accessors always
     * reach the same object, and onSetup fills it in place through parseJson. Save-as-new copies
     * it through JSON instead of sharing it.
     */
    public final RoundGameConfig config = new RoundGameConfig();
    // ===== 主内容区布局 =====
    public ViewGroup contentView = null;  // 主内容区
    /**
     * Filled from getMainView(2) and sized to the full screen in onSizeChanged; nameInputWindow is
     * added to it so the name dialog draws above the main content.
     */
    public ViewGroup overlayLayer = null; // 弹窗层，悬浮在主内容之上

    // ===== 游戏名称输入弹窗 =====
    public lxIptWindows nameInputWindow = null;

    // ===== 顶部导航栏 =====
    public lxImg backButton = null;
    public TextView titleText = null;
    public lxImg devListButton = null;
    public ViewGroup dividerView = null;
    // ===== 页面滚动区 =====
    public ScrollView scrollView = null;
    /**
     * Its height is given as -2 (wrap content) in onSizeChanged, so its size follows the sections
     * placed inside it plus its bottom padding.
     */
    public FrameLayout scrollContent = null;

    // ===== 游戏信息区（名称）=====
    public lxRlTextBtn gameNameBtn = null;

    // ===== 通用设置区（轮次、时间）=====
    public TextView infoTitleText = null;
    public TextView tipText = null;
    public TextView generalTitleText = null;
    public ViewGroup generalGroup = null;
    public lxTbtbView gameCountView = null;
    public lxTbtbView gameDurationView = null;

    // ===== 玩家设置区 =====
    public TextView playerTitleText = null;
    /**
     * Its height is computed in layoutViews as two stepper rows plus the player grid, so it grows
     * as groups or players are added.
     */
    public ViewGroup playerGroup = null;

    /**
     * Hidden (GONE) in onSetup, yet refreshViews switches it on and copies that state to
     * config.hitVoc, so hitVoc starts true on this screen whatever the loaded config held.
     */
    public lxRlTextView allAtOnceSwitch = null;
    public lxRlTextView allAtOnceOffLampView = null;
    public lxTbtbView deviceCountView = null;
    /**
     * Grid with a span count from devAdapter.getGroupMode(); its height is set in layoutViews from
     * the group and player counts, not measured from its children.
     */
    public RecyclerView devRecyclerView = null;           // 玩家组列表
    public PlayerGroupAdapter2 devAdapter = null;      // 玩家组列表 适配器

    public TextView gameTitleText = null;
    public ViewGroup gameGroup = null;
    public lxRlTextView offLedView = null;           // 灭灯方式
    public lxRlTextView onDelayView = null;            // 亮灯延时
    public lxRlTextView durationView = null;           // 游戏时长
    // ===== 底部操作区 =====
    public lxBtn nowStartBtn = null;      // 立即开始按钮
    public lxBtn touchStartBtn = null;    // 触屏开始按钮
    /**
     * Disabled while the name field flashes after a save with an empty name, and re-enabled at the
     * end of that flash.
     */
    public lxBtn saveBtn = null;          // 保存按钮

    // ===== 外部传入的配置 =====
    public String initialGameName = null;  // 来自 GmInFoNameCfg
    // ===== 页面尺寸计算 =====
    // 根据屏幕高度自适应格子大小
    public static final float SCALE_RATIO = 0.08f;     // 格子占屏幕高度的比例
    public static final float MAX_CELL_SIZE = 180f;   // 最大格子尺寸（px）
    public static final float MIN_CELL_SIZE = 80f;    // 最小格子尺寸（px）
    /**
     * Set in onSizeChanged through clampCellSize and read by the adapter through getCellSize.
     */
    public float cellSize = 0f;                   // 实际格子尺寸

    /**
     * Set in onSizeChanged as the screen width minus two side gaps. layoutViews sizes every
     * section from it, so any layoutViews call made before onSizeChanged works with 0.
     */
    public float contentWidth = 0f;               // 内容区宽度
    /**
     * Y offset inside scrollContent just below the info header, tip text and name button;
     * layoutViews adds it to the y of every section title and group.
     */
    public float scrollHeight = 0f;               // 设置区在滚动内容中的起始纵坐标
    /**
     * Reused instance. layoutViews removes it and adds it again on each pass so new spacing takes
     * effect without the same decoration being applied twice.
     */
    public final GridSpaceDecoration gridSpacingDecoration = new GridSpaceDecoration(0, 0);


    public final com.sys.lummic.lxView.ClickListener devTbtbListener = new com.sys.lummic.lxView.ClickListener() {


        // Handles steppers inside each player item. Player counts are kept so that focus plus
        // inter never exceed the device count, and color counts so that focus colors plus inter
        // colors stay at most 9. Each change is written into the item's GmSettings.
        @Override
        public void onClickType(lxTbtbView v, com.sys.lummic.lxView.ClickType t) {

            // The adapter is expected to tag each item stepper with its ContentHolder; a stepper
            // without one is ignored.
            Object tag = v.getTag();
            if (!(tag instanceof PlayerGroupAdapter2.ContentHolder)) {
                return;
            }

            PlayerGroupAdapter2.ContentHolder cntHolder = (PlayerGroupAdapter2.ContentHolder) tag;

            // When the device total shrinks below focus + inter, only the larger of the two is
            // reduced. Example: total set to 4 with focus 3 and inter 2 gives 5 > 4, and focus ≥
            // inter, so focus becomes 4 − 2 = 2. With focus 1 and inter 4, inter becomes 4 − 1 =
            // 3.
            if (v == cntHolder.devCountView) {
                int MM = v.getValue();
                int focus = cntHolder.allAtOnceView.getValue();
                int interF = cntHolder.focusCountView.getValue();
                if (focus + interF > MM) {
                    if (focus >= interF) {
                        cntHolder.allAtOnceView.setValueClamped(MM - interF);
                    } else {
                        cntHolder.focusCountView.setValueClamped(MM - focus);
                    }
                }

                // All three counts are copied back after the clamp, because either focus or inter
                // may have just changed.
                GameConfigs.GmSettings pcfg = cntHolder.playerItem;
                pcfg.deviceNum = MM;
                pcfg.focusNum = cntHolder.allAtOnceView.getValue();
                cntHolder.playerItem.interNum = cntHolder.focusCountView.getValue();
            } else if (v == cntHolder.allAtOnceView) {
                int MM = cntHolder.devCountView.getValue();
                int focus = cntHolder.allAtOnceView.getValue();
                int interF = cntHolder.focusCountView.getValue();
                // Only an increase can push the sum over the total, so SubBtn skips the check.
                // Example: total 5, inter 2, focus raised to 4 gives 6 > 5, so focus is set back
                // to 3.
                if (t == com.sys.lummic.lxView.ClickType.AddBtn) {
                    if (focus + interF > MM) {
                        v.setValueClamped(MM - interF);
                    }
                }

                cntHolder.playerItem.focusNum = v.getValue();
            } else if (v == cntHolder.focusCountView) {

                int MM = cntHolder.devCountView.getValue();
                int focus = cntHolder.allAtOnceView.getValue();
                int interF = cntHolder.focusCountView.getValue();
                // Same rule with the roles swapped: inter is cut back to total minus focus when
                // raising it overflows.
                if (t == com.sys.lummic.lxView.ClickType.AddBtn) {
                    if (interF + focus > MM) {
                        v.setValueClamped(MM - focus);
                    }
                }
                cntHolder.playerItem.interNum = v.getValue();
            } else if (v == cntHolder.focusLedClsView) {
                if (t == com.sys.lummic.lxView.ClickType.AddBtn) {
                    int focus = cntHolder.focusLedClsView.getValue();
                    int interF = cntHolder.focusLedCountView.getValue();
                    // Example: inter count 4 and focus raised to 6 gives 10 > 9, so focus is set
                    // to 5 and a toast is shown. The return comes before addCell, so the cell list
                    // and the ring colors stay as they were.
                    if (focus + interF > 9) {
                        cntHolder.focusLedClsView.setValueClamped(9 - interF);
                        AppUtils.showToast(ActCfgFocus.this, getString(R.string.promitview_maxColorTip));
                        return;
                    }
                    // The new cell's color comes from GameConfigs.pickAvailableLight, which is
                    // given the current colors of both rows.
                    cntHolder.playerSoundView.addCell(GameConfigs.pickAvailableLight(cntHolder.playerSoundView.getCvlList(), cntHolder.focusLedRowView.getCvlList()));
                } else if (t == com.sys.lummic.lxView.ClickType.SubBtn) {
                    cntHolder.playerSoundView.removeLastCell();
                }

                // On every path that reaches here the focus ring is rebuilt from the visible
                // cells, so the saved colors match what the row shows.
                cntHolder.playerItem.focusRing.setColors(cntHolder.playerSoundView.getCvlList());
                StringBuilder msg = new StringBuilder();
                msg.append("onlxSelColorViewCbk: ").append(cntHolder.playerItem.toJson());
            } else if (v == cntHolder.focusLedCountView) {
                if (t == com.sys.lummic.lxView.ClickType.AddBtn) {
                    int focus = cntHolder.focusLedClsView.getValue();
                    int interF = cntHolder.focusLedCountView.getValue();
                    if (focus + interF > 9) {
                        cntHolder.focusLedCountView.setValueClamped(9 - focus);
                        AppUtils.showToast(ActCfgFocus.this, getString(R.string.promitview_maxColorTip));
                        return;
                    }
                    // The two lists are passed in the opposite order from the focus branch: this
                    // row's own colors first, the other row's second.
                    cntHolder.focusLedRowView.addCell(GameConfigs.pickAvailableLight(cntHolder.focusLedRowView.getCvlList(), cntHolder.playerSoundView.getCvlList()));
                } else if (t == com.sys.lummic.lxView.ClickType.SubBtn) {
                    cntHolder.focusLedRowView.removeLastCell();
                }

                cntHolder.playerItem.interRing.setColors(cntHolder.focusLedRowView.getCvlList());
                StringBuilder msg = new StringBuilder();
                msg.append("onlxSelColorViewCbk: ").append(cntHolder.playerItem.toJson());
            }
        }
    };

    public final com.sys.lummic.lxView.ClickListener textViewListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onItemClick2(lxRlTextView v, com.sys.lummic.lxView.ClickType t, ColorOption lxColorOption) {
            // Text rows inside player items carry their ContentHolder as tag. Rows without one,
            // and rows other than playerSoundView and focusLedRowView, are ignored.
            Object tag = v.getTag();
            if (!(tag instanceof PlayerGroupAdapter2.ContentHolder)) { // 不是 ViewHolder 对象则忽略处理
                return;
            }
            PlayerGroupAdapter2.ContentHolder pltHolder = (PlayerGroupAdapter2.ContentHolder) tag;
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(t).append("  ").append(v.getValue());
            if (v == pltHolder.playerSoundView) {
                // Title click opens a picker of PlayerStore players; choosing one sets the focus
                // ring's id and devName.
                if (t == com.sys.lummic.lxView.ClickType.TleClick) {

                    // Each player gets a uid equal to its position in getPlyList(), so item.uid
                    // later maps back to that position.
                    List<com.sys.lummic.lxView.SoundItem> lxSoundItem = new ArrayList<>();
                    int num = 0;
                    for (PlayerStore.PlayerItem it : PlayerStore.getInstance().getPlyList()) {
                        lxSoundItem.add(new com.sys.lummic.lxView.SoundItem(num++, it.nickname));
                    }
                    // The preselected index is clamped to the last list position. With an empty
                    // store it becomes −1, and showSoundListWindow then returns without showing
                    // anything.
                    if (pltHolder.playerItem.focusRing.id > (lxSoundItem.size() - 1)) {
                        pltHolder.playerItem.focusRing.id = (lxSoundItem.size() - 1);
                    }
                    openSoundListWindow(ActCfgFocus.this, getString(R.string.ActGm_playerTitle), pltHolder.playerItem.focusRing.id, lxSoundItem, new com.sys.lummic.lxView.ResultListener() {
                        @Override
                        public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {

                            switch (action) {
                                case Ok:
                                    StringBuilder msg = new StringBuilder();
                                    msg.append("onlxSelSoundViewCbk: ").append(item.toString());
                                    // checkNameUsed returns 1 when any player in any group already
                                    // has this devName. In that case only the toast appears and
                                    // the popup stays open.
                                    if (queryNameUsed(ActCfgFocus.this, item.svl) == 1) {
                                        AppUtils.showToast(ActCfgFocus.this, getString(R.string.ActGm_playerExitOnList));
                                        return;
                                    } else {
                                        // Both the store index and the nickname are kept, so the
                                        // picker can preselect this player next time and other
                                        // players' picks are checked against the name.
                                        GameConfigs.PianoDevice pinp = pltHolder.playerItem.focusRing;
                                        pinp.id = item.uid;
                                        pltHolder.playerItem.focusRing.devName = item.svl;
                                        pltHolder.playerSoundView.setText(item.svl);
                                        getSoundPopup(ActCfgFocus.this).dismiss();
                                    }
                                    break;
                                case Cancel:
                                    getSoundPopup(ActCfgFocus.this).dismiss();
                                    break;
                            }
                        }
                    });
                } else if (t == com.sys.lummic.lxView.ClickType.MidClClick) {
                    // lxColorOption is the clicked cell's own ColorOption. copyFrom edits it in
                    // place, refreshCells redraws the row, and setColors copies the row's list
                    // into focusRing.
                    openColorPicker(ActCfgFocus.this, lxColorOption, new com.sys.lummic.lxView.ColorSelectListener() {
                        @Override
                        public void onColorSelected(lxSelColorView view, ColorOption item) {
                            String.format(Locale.ENGLISH, "颜色选择: %s", item.toString());
                            lxColorOption.copyFrom(item);
                            pltHolder.playerSoundView.refreshCells();
                            pltHolder.playerItem.focusRing.setColors(pltHolder.playerSoundView.getCvlList());
                            getColorPopup(ActCfgFocus.this).dismiss();
                            StringBuilder msg = new StringBuilder();
                            msg.append("onlxSelColorViewCbk: ").append(pltHolder.playerItem.toJson());
                        }

                        @Override
                        public void onCancel(lxSelColorView view) {
                            getColorPopup(ActCfgFocus.this).dismiss();
                        }
                    });
                } else if (t == com.sys.lummic.lxView.ClickType.TxtClikc) {
                    // The preselected ring comes from this item's settings. Ok writes
                    // the choice to this item's settings.
                    openSoundListWindow(ActCfgFocus.this, v.getText(), pltHolder.playerItem.focusRing.ringOption.uid, GameConfigs.soundOptions,
                            new com.sys.lummic.lxView.ResultListener() {
                                @Override
                                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                                    switch (action) {
                                        case Ok:
                                            StringBuilder msg = new StringBuilder();
                                            msg.append("onlxSelSoundViewCbk: ").append(item.toString());
                                            pltHolder.playerItem.focusRing.ringOption.set(item);
                                            pltHolder.playerSoundView.setValue(getString(item.tid));
                                            getSoundPopup(ActCfgFocus.this).dismiss();
                                            break;
                                        // ItemClick only plays a preview of the sound; the popup
                                        // stays open until Ok or Cancel.
                                        case ItemClick:
                                            lxApplication.playSound(item.sid, 0);
                                            break;
                                        case Cancel:
                                            getSoundPopup(ActCfgFocus.this).dismiss();
                                            break;
                                    }
                                }
                            });
                }
            } else if (v == pltHolder.focusLedRowView) {

                // On the inter color row only middle color-cell clicks do anything; the edited
                // cell's colors are then copied into interRing.
                if (t == com.sys.lummic.lxView.ClickType.MidClClick) {
                    openColorPicker(ActCfgFocus.this, lxColorOption, new com.sys.lummic.lxView.ColorSelectListener() {
                        @Override
                        public void onColorSelected(lxSelColorView view, ColorOption colors) {
                            String.format(Locale.ENGLISH, "颜色选择: %s", colors.toString());
                            lxColorOption.copyFrom(colors);
                            pltHolder.focusLedRowView.refreshCells();
                            pltHolder.playerItem.interRing.setColors(pltHolder.focusLedRowView.getCvlList());
                            getColorPopup(ActCfgFocus.this).dismiss();
                            StringBuilder msg = new StringBuilder();
                            msg.append("onlxSelColorViewCbk: ").append(getConfig(ActCfgFocus.this).toJson());
                        }

                        @Override
                        public void onCancel(lxSelColorView view) {
                            getColorPopup(ActCfgFocus.this).dismiss();
                        }
                    });
                }

            }
        }
    };

    // ===== POPUP WINDOWS =====
    public PopupWindow colorPopup = null;
    /**
     * Shared by every list picker: ring sounds, player names and the save-type choice. A new
     * picker replaces the reference, and callbacks dismiss whatever it points to when they run.
     */
    public PopupWindow soundPopup = null;
    public PopupWindow gmTmsPopup = null;
    /**
     * Shared by the fixed-delay and random-delay windows, so opening either one dismisses the
     * other if it is showing.
     */
    public PopupWindow dlyTmsPopup = null;

    // ========== 弹窗方法 ==========

    /**
     * 显示颜色展示窗口
     */
    private void showColorWindow(com.sys.lummic.lxView.ColorSelectListener listener) {
        // 创建 lxSelColorView
        lxSelColorView colorView = new lxSelColorView(ActCfgFocus.this);
        // This window is a square whose side is 60% of the shorter screen edge, with corner radius
        // half that side. On a 1080×2340 screen that is 648 px.
        colorView.listener = listener;

        FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        frame.addView(colorView);

        // 计算弹窗尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        // showAsDropDown anchors below contentView. The x offset (1080 − 648) / 2 = 216 centers it
        // horizontally. The y offset −2340 + (2340 − 648) / 2 = −1494 moves it up by the screen
        // height and back down by half the spare space, which centers it when contentView ends at
        // the bottom of the screen.
        float yw = Math.min(width, height) * 0.6f;

        // 设置边距和折角
        AppUtils.setFrameMargins(0, 0, yw, yw, colorView);
        AppUtils.setRoundBackground(0, 0, 0, yw * 0.5f, colorView);

        // 创建 PopupWindow
        colorPopup = new PopupWindow(frame, (int) yw, (int) yw);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 显示
        colorPopup.showAsDropDown(contentView, (int) (width - yw) / 2, (int) (-height + (height - yw) / 2.0f));
    }

    /**
     * 显示颜色选择器弹窗
     */
    private void showColorPickerWindow(ColorOption def, com.sys.lummic.lxView.ColorSelectListener listener) {
        // 创建 lxSelColorView
        lxSelColorView colorView = new lxSelColorView(ActCfgFocus.this, BleUtil.getInstance().isFiltering() ? com.sys.lummic.lxView.ColorMode.Led8x8 : com.sys.lummic.lxView.ColorMode.Color, def);
        colorView.listener = listener;

        FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        frame.addView(colorView);

        // 计算弹窗尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // This picker fills the whole screen. Its offsets work out to x = 0 and y = −height, so it
        // covers the screen from the top of contentView's bottom edge.
        float width = dm.widthPixels;
        float height = dm.heightPixels;

        // 设置边距
        AppUtils.setFrameMargins(0, 0, width, height, colorView);

        // 创建 PopupWindow
        colorPopup = new PopupWindow(frame, (int) width, (int) height);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 显示
        colorPopup.showAsDropDown(contentView, (int) (width - width) / 2, (int) (-height + (height - height) / 2.0f));
    }

    /**
     * 显示声音列表选择窗口
     */
    private void showSoundListWindow(String title, int index, List<com.sys.lummic.lxView.SoundItem> soundList, com.sys.lummic.lxView.ResultListener listener) {
        // A null or empty list shows nothing. The caller's result listener is then never called,
        // so any dismiss it would do never runs either.
        if (soundList == null || soundList.size() == 0) {
            return;
        }

        FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        // 创建 lxSelSoundView
        lxSelSoundView soundView = lxSelSoundView.createWithIndex(ActCfgFocus.this, frame, title, index, soundList, listener);

        // 计算弹窗尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        // Row height is 6% of screen height, and halfH is a fifth of that, used for the top and
        // bottom padding and the corner radius.
        float yh = 0.06f * height;
        float halfH = 0.2f * yh;
        float yw = Math.min(width, height) * 0.7f;
        // 列表项数 + top + bottom

        float yl = Math.min((yh * (soundList.size() + 2) + halfH * 2), height * 0.6f);// 最大不超过屏幕高度的60%

        // 设置尺寸
        soundView.setMetrics(yh, halfH);

        // 设置边距和折角
        AppUtils.setFrameMargins(0, 0, yw, yl, soundView);
        AppUtils.setRoundBackground(0, 0, 0, halfH, soundView);

        // The old popup is dismissed before its reference is overwritten; otherwise it would stay
        // on screen with nothing left to close it.
        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.dismiss();
        }
        // 创建 PopupWindow
        soundPopup = new PopupWindow(frame, (int) yw, (int) yl);
        soundPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();
        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 显示
        soundPopup.showAsDropDown(contentView, (int) (width - yw) / 2, (int) (-height + (height - yl) / 2.0f));
    }

    /**
     * 游戏时长
     */
    private void showGmTmsWindow(String title, int mode, int tos, int roundSize, com.sys.lummic.lxView.OnConfirmListener listener) {
        // The game-over window is 80% of the shorter edge wide and a fixed seven rows high. At
        // 1080×2340 that is 864 × 982.8 px.
        FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        // 创建 lxGmTmsView
        lxGmTmsView soundView = lxGmTmsView.create(ActCfgFocus.this, frame, title, mode, tos, roundSize, listener);

        // 计算弹窗尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float yh = 0.06f * height;
        float halfH = 0.2f * yh;
        float yw = Math.min(width, height) * 0.8f;
        float yl = yh * 7;

        // 设置尺寸
        soundView.setTitleSize(yh, halfH);

        // 设置边距
        AppUtils.setFrameMargins(0, 0, yw, yl, soundView);

        if (gmTmsPopup != null && gmTmsPopup.isShowing()) {
            gmTmsPopup.dismiss();
        }
        // 创建 PopupWindow
        gmTmsPopup = new PopupWindow(frame, (int) yw, (int) yl);
        gmTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        gmTmsPopup.setFocusable(true);
        gmTmsPopup.setOutsideTouchable(true);
        gmTmsPopup.update();
        gmTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 显示
        gmTmsPopup.showAsDropDown(contentView, (int) (width - yw) / 2, (int) (-height + (height - yl) / 2.0f));
    }


    /**
     * Delay window with empty, fixed and random choices. It uses the same sizing as the game-over
     * window: seven rows of 6% screen height, 80% of the shorter edge wide.
     */
    public final void showRandomDlyWindow(String title, int ty, float fixed, float r_close, float r_far, com.sys.lummic.lxView.DlyConfirmListener listener) {
        FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        // 创建 lxDlyTmsView
        lxDlyTmsView soundView = lxDlyTmsView.create(ActCfgFocus.this, frame, title, ty, fixed, r_close, r_far, listener);
        soundView.setFixedRange(fixed, 0.5f, 10f, 0.5f);

        // 计算弹窗尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float yh = 0.06f * height;
        float halfH = 0.2f * yh;
        float yw = Math.min(width, height) * 0.8f;
        float yl = yh * 7;

        // 设置尺寸
        soundView.setTitleMetrics(yh, halfH);

        // 设置边距
        AppUtils.setFrameMargins(0, 0, yw, yl, soundView);

        if (dlyTmsPopup != null && dlyTmsPopup.isShowing()) {
            dlyTmsPopup.dismiss();
        }
        // 创建 PopupWindow
        dlyTmsPopup = new PopupWindow(frame, (int) yw, (int) yl);
        dlyTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dlyTmsPopup.setFocusable(true);
        dlyTmsPopup.setOutsideTouchable(true);
        dlyTmsPopup.update();
        dlyTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 显示
        dlyTmsPopup.showAsDropDown(contentView, (int) (width - yw) / 2, (int) (-height + (height - yl) / 2.0f));
    }

    /**
     * Delay window with a single fixed value; one row shorter than the random one, so six rows of
     * 6% screen height.
     */
    private void showFixedDlyWindow(String title, int ty, float fixed, com.sys.lummic.lxView.Dly1ConfirmListener listener) {
        FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        // 创建 lxDlyTmsView1
        lxDlyTmsView1 soundView = lxDlyTmsView1.create(ActCfgFocus.this, frame, title, ty, fixed, listener);

        // 计算弹窗尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float yh = 0.06f * height;
        float halfH = 0.2f * yh;
        float yw = Math.min(width, height) * 0.8f;
        float yl = yh * 6;

        // 设置尺寸
        soundView.setTitleMetrics(yh, halfH);

        // 设置边距
        AppUtils.setFrameMargins(0, 0, yw, yl, soundView);

        if (dlyTmsPopup != null && dlyTmsPopup.isShowing()) {
            dlyTmsPopup.dismiss();
        }
        // 创建 PopupWindow
        dlyTmsPopup = new PopupWindow(frame, (int) yw, (int) yl);
        dlyTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dlyTmsPopup.setFocusable(true);
        dlyTmsPopup.setOutsideTouchable(true);
        dlyTmsPopup.update();
        dlyTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 显示
        dlyTmsPopup.showAsDropDown(contentView, (int) (width - yw) / 2, (int) (-height + (height - yl) / 2.0f));
    }


    /**
     * Returns −1 for a null cfg and −2 when a name is missing; otherwise it returns 0, whether the
     * config was stored or a save-type popup was shown. With an existing stored config
     * (hasCustomCfg returns 1) the user picks save-as-new or overwrite. With none (0) the config
     * is added at once. Any other result stores nothing and still returns 0.
     */
    private int saveConfig(BaseConfig cfg) {
        int ret = -1;
        if (cfg == null) {
            return ret;
        }
        String name = gameNameBtn.getValue();
        // Both the config's gameName and the button text must be set. showNameInput only fills
        // config.gameName when it was empty, so the two can differ and the button text is what
        // gets stored.
        if (TextUtils.isEmpty(cfg.gameName) || TextUtils.isEmpty(name)) {
            AppUtils.showToast(this, getString(R.string.promitview_gameNameEmptyTip));
            // Save stays disabled during the flash so it cannot start a second flash thread at the
            // same time.
            saveBtn.setEnable(false);

            // 名称为空时让名称按钮闪烁提示
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Three red and grey cycles with 200 ms sleeps take about 1.2 s. Each color
                    // change goes through runOnUiThread, because views must not be touched from
                    // this background thread.
                    for (int i = 0; i < 3; i++) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGameNameBtn(ActCfgFocus.this).setTextColor(0xFFFF0000);
                            }
                        });

                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGameNameBtn(ActCfgFocus.this).setTextColor(0xFF626262);
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSaveBtn(ActCfgFocus.this).setEnable(true);
                        }
                    });
                }
            }).start();
            ret = -2;
        } else {

            int result = PlayerStore.getInstance().hasCustomCfg(cfg);
            if (result == 1) {
                // The list comes from GameConfigs.SAVE_TYPE_OPTIONS. Its uid decides the action: 0
                // saves a new copy and 1 overwrites the stored config.
                showSoundListWindow(getString(R.string.saveType_SaveTitle), -1, GameConfigs.SAVE_TYPE_OPTIONS, new com.sys.lummic.lxView.ResultListener() {

                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                        if (action == com.sys.lummic.lxView.ResultAction.Ok) {
                            if (item == null) {
                                return;
                            }
                            StringBuilder msg = new StringBuilder();
                            msg.append("onlxSelSoundViewCbk: ").append(item.toString());
                            if (item.uid == 0) {
                                msg.setLength(0);
                                msg.append("另存为 0: ").append(getConfig(ActCfgFocus.this).toJson());
                                // A JSON round trip gives a separate config, so the new entry's
                                // id, time and name never change the one being edited.
                                RoundGameConfig newC = new RoundGameConfig();
                                newC.parseJson(getConfig(ActCfgFocus.this).toJson());
                                newC.setIdAndTime(System.currentTimeMillis());
                                newC.gameName = getGameNameBtn(ActCfgFocus.this).getValue();
                                msg.setLength(0);
                                msg.append("另存为 1: ").append(newC.toJson());
                                // The finished dialog opens from the callback once the cloud
                                // result arrives, and also right away when addCustomCfg returns 0.
                                if (PlayerStore.getInstance().addCustomCfg(newC, new PlayerStore.ResultCallback() {
                                    @Override
                                    public void onResult(int status, String msg, long netId) {
                                        // The network id is stored only when status is 0 and netId
                                        // is not negative; in either case the finished dialog
                                        // follows.
                                        if (status == 0 && netId >= 0) {
                                            // 云端同步成功，使用返回的网络 ID
                                            newC.setNetId(netId);
                                            StringBuilder okMsg = new StringBuilder();
                                            okMsg.append("同步云端成功: ").append(newC.toJson());
                                        } else {
                                            StringBuilder failMsg = new StringBuilder();
                                            failMsg.append("同步云端失败: ").append(newC.toJson());
                                        }
                                        openCreateFinishedDialog(ActCfgFocus.this);
                                    }
                                }) == 0) {
                                    openCreateFinishedDialog(ActCfgFocus.this);
                                }
                            } else if (item.uid == 1) {
                                // Overwrite renames the live config in place, and the finished
                                // dialog appears only when updateCustomCfg returns 1.
                                getConfig(ActCfgFocus.this).gameName = getGameNameBtn(ActCfgFocus.this).getValue();
                                if (PlayerStore.getInstance().updateCustomCfg(getConfig(ActCfgFocus.this)) == 1) {
                                    openCreateFinishedDialog(ActCfgFocus.this);
                                }
                            }
                            getSoundPopup(ActCfgFocus.this).dismiss();
                        } else if (action == com.sys.lummic.lxView.ResultAction.Cancel) {
                            // The null and isShowing checks here let Cancel run even when no sound
                            // popup reference exists.
                            if (getSoundPopup(ActCfgFocus.this) != null && getSoundPopup(ActCfgFocus.this).isShowing()) {
                                getSoundPopup(ActCfgFocus.this).dismiss();
                            }
                        }
                    }
                });
                return 0;
            } else if (result == 0) {
                // First save: the live config itself gets a new id and time, so later saves from
                // this screen find it through hasCustomCfg.
                config.setIdAndTime(System.currentTimeMillis());
                config.gameName = gameNameBtn.getValue();
                if (PlayerStore.getInstance().addCustomCfg(config, new PlayerStore.ResultCallback() {
                    @Override
                    public void onResult(int status, String msg, long netId) {
                        if (status == 0 && netId >= 0) {
                            // 云端同步成功，使用返回的网络 ID
                            getConfig(ActCfgFocus.this).setNetId(netId);
                            StringBuilder okMsg = new StringBuilder();
                            okMsg.append("同步云端成功: ").append(getConfig(ActCfgFocus.this).toJson());
                        } else {
                            StringBuilder failMsg = new StringBuilder();
                            failMsg.append("同步云端失败: ").append(getConfig(ActCfgFocus.this).toJson());
                        }
                        openCreateFinishedDialog(ActCfgFocus.this);
                    }
                }) == 0) {
                    showCreateFinishedDialog();
                }
            }
            ret = 0;
        }

        return ret;
    }

    /**
     * Returns −1 for an empty name, 1 when some player in any group has exactly this
     * focusRing.devName, and 0 otherwise.
     */
    private int checkNameUsed(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        for (SongList group : config.playerGroups) {
            for (GmSettings player : group.songs) {
                if (!TextUtils.isEmpty(player.focusRing.devName) && player.focusRing.devName.equals(name)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * touch is 1 for the touch-start button, which sets bTouchBigin. Play starts only when enough
     * devices are connected and no player repeats a color between its two rings; each failed check
     * shows a message and returns.
     */
    private void startPlay(int touch) {
        StringBuilder msg = new StringBuilder();
        msg.append("Def配置: ").append(config.toJson().toString());

        // 校验设备连接数量是否充足
        List<String> connectedDevices = new ArrayList<>();
        // Only connected devices from the filtered list count, and their addresses are kept in
        // list order.
        for (BleDevice dev : bleUtil.getFilteredDevices()) {
            if (dev.isConnected()) {
                connectedDevices.add(dev.getAddress());
            }
        }
        // requiredCount is the number of players over all groups. Example: 2 connected and 3
        // required shows the insufficient-device toast with 2.
        int requiredCount = devAdapter.getTotalPlayerCount();
        if (connectedDevices.size() < requiredCount) {
            AppUtils.showToast(this, String.format(Locale.ENGLISH, getString(R.string.promitview_devInsufficient), connectedDevices.size()));
            return;
        }

        // The repeat-color prompt only informs the user; its Ok just closes it and play stays
        // stopped.
        if (hasDuplicateColor()) {
            lxPromitView p = getPromptView();
            if (p != null) {
                p.showDefault(getString(R.string.promitview_title), getString(R.string.custom_focus_repeat_tip), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1, new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onResult(lxPromitView view, com.sys.lummic.lxView.PromitResult result) {
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                            view.dismiss();
                        }
                    }

                    @Override
                    public void onShow(lxPromitView view, TextView txtView) {

                    }
                });
            }
            return;
        }

        try {
            // 只传递设备地址列表，避免传递整个 BleDevice 对象
            ArrayList<String> deviceNames = new ArrayList<>();
            // The count check above has passed here, so this takes the first requiredCount
            // connected addresses. Empty addresses are skipped, so the list can be shorter.
            for (int i = 0; i < requiredCount; i++) {
                String name = null;
                if (i < connectedDevices.size()) {
                    name = connectedDevices.get(i);
                }

                if (!TextUtils.isEmpty(name)) {
                    deviceNames.add(name);
                }
            }

            // The config goes to ActGmFocus as a JSON string under "GmPianoCfg", the same key
            // onSetup reads.
            Bundle cfg = new Bundle();
            cfg.putBoolean("bTouchBigin", touch == 1);
            cfg.putString("GmPianoCfg", config.toJson().toString());
            cfg.putStringArrayList("DevList", deviceNames);

            // 启动游戏 Activity
            AppUtils.startActivityClearTop(this, ActGmFocus.class, cfg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog starts with the current button text. Confirm rejects empty input, fills
     * config.gameName only when it is still empty, and always updates the button that saveConfig
     * reads the name from.
     */
    private void showNameInput() {
        nameInputWindow.show(
                getString(R.string.ActGm_gameNameTxt),
                com.sys.lummic.lxView.InputType.TEXT,
                gameNameBtn.getValue(),
                getString(R.string.ActGm_gameNameTxt),
                new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows view, String inputText) {
                        // 校验输入是否为空
                        if (TextUtils.isEmpty(inputText)) {
                            AppUtils.showToast(ActCfgFocus.this, getString(R.string.setinfo_iptnameEmpty));
                            return;
                        }
                        if (TextUtils.isEmpty(getConfig(ActCfgFocus.this).gameName)) {
                            getConfig(ActCfgFocus.this).gameName = inputText;
                        }
                        // 更新游戏名称按钮显示
                        getGameNameBtn(ActCfgFocus.this).setValue(inputText);
                        view.dismiss();
                    }
                });

    }

    /**
     * Custom configs are saved for the current user before the prompt. Ok closes this screen and
     * cancel keeps the user editing.
     */
    private void showCreateFinishedDialog() {
        // 保存自定义配置
        PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());
        getPromptView().showDefault(getString(R.string.promitview_title),
                getString(R.string.promitview_gmCreatOkFinshAtc),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine), -1, new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onResult(lxPromitView view, com.sys.lummic.lxView.PromitResult result) {
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                            ActCfgFocus.this.finish();
                        }
                    }

                    @Override
                    public void onShow(lxPromitView view, TextView txtView) {

                    }
                });
    }

    /**
     * Mode 0 shows the time only, 1 the hit count only, and 2 both as "count / time"; any other
     * mode leaves the row blank. Example: mode 2, tos 10, t 60 gives "10<count unit> / 60<time
     * unit>", since %.0f rounds to whole numbers.
     */
    private void formatDurationText(int mode, float tos, float t) {
        StringBuilder ps = new StringBuilder();
        if (mode == 1 || mode == 2) {// 次数
            ps.append(String.format(Locale.ENGLISH, "%.0f%s", tos, getString(R.string.gmOvtype_countTos_unit)));
        }
        if (mode == 2) {
            ps.append(" / ");
        }
        if (mode == 0 || mode == 2) {// 时长
            ps.append(String.format(Locale.ENGLISH, "%.0f%s", t, getString(R.string.gmOvtype_Tos_unit)));
        }
        durationView.setValue(ps.toString());
    }

    /**
     * Mode 1 shows the hit-off label with the time to one decimal, such as ":1.5s". Any other mode
     * shows only the plain hit label.
     */
    private void formatHitText(int mode, float tos) {

        String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d : %.2f]", mode, tos);
        String value = getString(R.string.offledtype_Hit);
        if (mode == 1) {
            value = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.offledtype_HitTos), tos);
        }
        offLedView.setValue(value);
    }

    /**
     * Mode 1 shows the fixed delay and mode 2 the random range, such as "[0.5, 2.0]s"; 0 or any
     * other mode shows the empty-delay label.
     */
    private void formatOnDelayText(int mode, float fixedD, float closeR, float farR) {
        String value = getString(R.string.onLedDlyType_empty);
        if (mode == 1) {
            value = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.onLedDlyType_fixed), fixedD);
        } else if (mode == 2) {
            value = String.format(Locale.ENGLISH, "%s[%.1f, %.1f]s", getString(R.string.onLedDlyType_random), closeR, farR);
        }
        onDelayView.setValue(value);
    }

    /**
     * Name priority is the Intent's GmInFoNameCfg, then the config's name for the app language,
     * then the default focus title. Stepper values go through setValueClamped, so out-of-range
     * stored values are pulled into the stepper limits.
     */
    private void refreshViews() {
        String strName = initialGameName;
        if (TextUtils.isEmpty(strName)) {
            strName = config.getNameForLanguage(getString(R.string.app_language));
        }
        gameNameBtn.setValue(TextUtils.isEmpty(strName) ? getString(R.string.GmInFo_tle_Focus) : strName);

        gameCountView.setValueClamped(config.gameRounds);
        gameDurationView.setValueClamped(config.gameInterval);
        allAtOnceSwitch.setSwBtnState(true);
        config.hitVoc = allAtOnceSwitch.getSwBtnState();
        allAtOnceOffLampView.setValue(getString(config.lightOffRing.tid));

        // The adapter gets the groups before refreshDeviceCount, which reads its group and player
        // counts.
        devAdapter.setGroups(config.playerGroups);

        refreshDeviceCount();

        formatHitText(config.lighting0ffMode, (float) config.lighting0ffTime);
        formatOnDelayText(config.lightDelayMode, (float) config.lightDelayFixedTime, (float) config.lightDelayRandomMin, (float) config.lightDelayRandomMax);
        formatDurationText(config.gameOverModel, config.gameOverFrequency, config.gameOverTime);
    }

    private void refreshDeviceCount() {
        // config.deviceNum holds the sum over all groups, while the stepper shows the number of
        // groups.
        config.deviceNum = devAdapter.getTotalPlayerCount();
        deviceCountView.setText(getString(R.string.ActGm_devGoundCount));
        deviceCountView.setValueClamped(devAdapter.getGroupCount());
    }

    /**
     * These static helpers take the activity as a parameter and only forward to its fields or
     * methods; the anonymous listeners call them with ActCfgFocus.this.
     */
    private static lxRlTextView getOffLampView(ActCfgFocus ic) {
        return ic.allAtOnceOffLampView;
    }

    private static RoundGameConfig getConfig(ActCfgFocus ic) {
        return ic.config;
    }

    private static PopupWindow getColorPopup(ActCfgFocus ic) {
        return ic.colorPopup;
    }

    private static PopupWindow getDlyTmsPopup(ActCfgFocus ic) {
        return ic.dlyTmsPopup;
    }

    private static PopupWindow getGmTmsPopup(ActCfgFocus ic) {
        return ic.gmTmsPopup;
    }

    private static PopupWindow getSoundPopup(ActCfgFocus ic) {
        return ic.soundPopup;
    }

    private static lxRlTextBtn getGameNameBtn(ActCfgFocus ic) {
        return ic.gameNameBtn;
    }

    private static lxBtn getSaveBtn(ActCfgFocus ic) {
        return ic.saveBtn;
    }

    private static int queryNameUsed(ActCfgFocus ic, String name) {
        return ic.checkNameUsed(name);
    }

    private static void openCreateFinishedDialog(ActCfgFocus ic) {
        ic.showCreateFinishedDialog();
    }

    private static void refreshDurationText(ActCfgFocus ic, int mode, float tos, float t) {
        ic.formatDurationText(mode, tos, t);
    }

    private static void refreshHitText(ActCfgFocus ic, int mode, float tos) {
        ic.formatHitText(mode, tos);
    }


    private static void refreshOnDelayText(ActCfgFocus ic, int mode, float fixedD, float closeR, float farR) {
        ic.formatOnDelayText(mode, fixedD, closeR, farR);
    }

    private static void openColorPicker(ActCfgFocus ac, ColorOption def, com.sys.lummic.lxView.ColorSelectListener cb) {
        ac.showColorPickerWindow(def, cb);
    }

    /**
     * The list parameter is a raw List, so either the player nickname list or a GameConfigs option
     * list can be passed through unchecked.
     */
    private static void openSoundListWindow(ActCfgFocus ac, String title, int index, List list, com.sys.lummic.lxView.ResultListener listener) {
        ac.showSoundListWindow(title, index, list, listener);
    }

    /**
     * 8% of the height, clamped to 80–180 px. Example: 1000 px gives 80, 1500 gives 120, and 2400
     * gives 192, which is capped to 180.
     */
    public static float clampCellSize(float height) {
        float ll = height * SCALE_RATIO;
        return Math.min(Math.max(ll, MIN_CELL_SIZE), MAX_CELL_SIZE);
    }

    /**
     * Returns the width and height of the tight bounds Paint reports for the whole string.
     */
    private static float[] measureText(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return new float[]{rect.width(), rect.height()};
    }

    /**
     * Places the General, Player and Game sections one under another in scrollContent, starting at
     * scrollHeight. Each group's children use coordinates relative to their group.
     */
    private void layoutViews() { // 布局自适应缩放
        getScreenWidth();
        float hH = getContentHeight();

        // Row height dyH is 6.5% of the content height, and the side gap spX is 2.4% of it; the
        // grid spacing spXI is half of spX.
        float dyH = hH * 0.065f;
        float spX = hH * 0.06f * 0.4f;
        float scHeight = scrollHeight;
        refreshDeviceCount();

        int spXI = (int) (spX * 0.5f);
        float cH1 = dyH * 2;

        float itemH = dyH, divW = 1;
        float count = devAdapter.getGroupCount();
        float itemNum = devAdapter.getTotalCount();
        float itemW = contentWidth - spX;
        // Grid height: each group gets a header row plus twice spXI, each player gets seven rows
        // plus spXI, then one more spXI and a 1 px divider. Example: hH 2000 gives dyH 130 and
        // spXI 24. With 2 groups and 3 players that is 2 × 178 + 3 × 934 + 25 = 3183.
        float cH2 = count * (itemH + spXI + spXI) + itemNum * (itemH * 7 + spXI) + spXI + divW;

        new StringBuilder().append("onUpdateScolView: ").append(cH2);
        float yy = 0;
        // General
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, dyH * 0.25f, generalGroup);

        // Each section title is one row high, and its group starts 0.85 rows lower, so the group
        // overlaps the bottom of the title.
        ViewFactory.layoutView(spX, yy + scHeight, contentWidth, dyH, generalTitleText);

        yy += dyH * 0.85f;
        ViewFactory.layoutView(spX, yy + scHeight, contentWidth, cH1, generalGroup);
        yy += cH1;
        // The round-count stepper sits in row 0 and the interval stepper in row 1 of the General
        // group, which is cH1, two rows, high.
        ViewFactory.layoutView(0, 0, contentWidth, dyH, gameCountView);
        ViewFactory.layoutView(0, dyH, contentWidth, dyH, gameDurationView);


        // player
        float cH3 = cH1 + cH2;
        // The Player group is two stepper rows (cH1) plus the computed grid height (cH2).
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, dyH * 0.25f, playerGroup);
        ViewFactory.layoutView(spX, yy + scHeight, contentWidth, dyH, playerTitleText);
        yy += dyH * 0.85f;
        ViewFactory.layoutView(spX, yy + scHeight, contentWidth, cH3, playerGroup);
        yy += cH3;
        // The switch and the off-lamp row share row 0; the switch is hidden, so only the off-lamp
        // row is visible there.
        ViewFactory.layoutView(0, 0, contentWidth, dyH, allAtOnceSwitch);
        ViewFactory.layoutView(0, 0, contentWidth, dyH, allAtOnceOffLampView);
        ViewFactory.layoutView(0, 0 + dyH, contentWidth, dyH, deviceCountView);

        // Player cells are the content width minus one gap wide and one row high; the adapter is
        // given these sizes before the grid is refreshed.
        devAdapter.setCellSize(itemW, itemH);
        devAdapter.setPadding(spXI);

        gridSpacingDecoration.setSpacing(spXI, spXI);
        devRecyclerView.removeItemDecoration(gridSpacingDecoration);
        devRecyclerView.addItemDecoration(gridSpacingDecoration);
        // The grid sits under the off-lamp and group-count rows, at 2 × dyH inside the Player
        // group.
        ViewFactory.layoutView(0, 0 + dyH * 1 + dyH, contentWidth, cH2, devRecyclerView);
        AppUtils.setRoundBackground(0x20000000, 0, 0, dyH * 0.25f, devRecyclerView);
        // A full refresh so every cell is bound again with the new sizes and padding.
        devAdapter.notifyDataSetChanged();

        // Game
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, dyH * 0.25f, gameGroup);
        ViewFactory.layoutView(spX, yy + scHeight, contentWidth, dyH, gameTitleText);
        yy += dyH * 0.85f;
        // The Game group holds three rows: lamp-off mode, light-on delay and game duration.
        ViewFactory.layoutView(spX, yy + scHeight, contentWidth, dyH * 3, gameGroup);
        ViewFactory.layoutView(0, 0, contentWidth, dyH, offLedView);
        ViewFactory.layoutView(0, 0 + dyH, contentWidth, dyH, onDelayView);
        ViewFactory.layoutView(0, 0 + dyH * 2, contentWidth, dyH, durationView);

    }


    /**
     * Adds or removes the last player of one group, then calls layoutViews, because the grid and
     * Player group heights come from the player count.
     */
    @Override
    public void onHeaderAction(PlayerGroupAdapter2 adapter, PlayerGroupAdapter2.HeaderHolder headerHolder, GameConfigs.SongList model, int pos, com.sys.lummic.lxView.ClickType type) {
        if (model == null) {
            return;
        }
        new StringBuilder().append("onlxFcGroupAptHeaderEv: ").append(type);
        if (type == com.sys.lummic.lxView.ClickType.AddBtn) {
            model.addSong(model.createDefaultSong(this, pos));
            layoutViews();
        } else if (type == com.sys.lummic.lxView.ClickType.SubBtn) {
            model.removeLastSong();
            layoutViews();
        }
    }

    /**
     * Left empty: item steppers and text rows report through devTbtbListener and textViewListener
     * instead.
     */
    @Override
    public void onContentAction(PlayerGroupAdapter2 adapter, PlayerGroupAdapter2.ContentHolder holder,
                                GameConfigs.SongList groupModel, int groupPosition,
                                int playerPosition, PlayerGroupAdapter2.ControlType controlType) {
    }

    /**
     * Builds the whole screen. Parse errors in the passed JSON are swallowed, so config keeps
     * whatever it held before or partly parsed. Players are named before any view exists, so
     * refreshViews can show the names.
     */
    @Override
    public void onSetup() {
        Intent intent = getIntent();
        initialGameName = intent.getStringExtra("GmInFoNameCfg");
        String mStrCfg = intent.getStringExtra("GmPianoCfg");

        if (!TextUtils.isEmpty(mStrCfg)) {
            try {
                JSONObject obj = new JSONObject(mStrCfg);
                int rst = config.parseJson(obj);
                if (rst != 0) {
                    String.format(Locale.ENGLISH, "配置 加载: [%d]:%s", rst, mStrCfg);
                    String.format(Locale.ENGLISH, "配置 解析: [%d]:%s", rst, config.toJson().toString());
                }
            } catch (Exception ignored) {
            }
        } else { // Default
            new StringBuilder().append("配置 默认: ").append(config.toJson());
        }
        PlayerStore.PlayerItem fdp = PlayerStore.getInstance().getPlyItemByType(0);
        PlayerStore.PlayerItem idp = PlayerStore.getInstance().getPlyItemByType(1);

        // 检查两个默认玩家是否已被使用
        boolean fl = false, il = false;
        // fl and il become true when the type-0 or type-1 store player is already named in the
        // config, so that player is not given to a second player.
        for (SongList item : config.playerGroups) {
            for (GmSettings pi : item.songs) {
                if (TextUtils.isEmpty(pi.focusRing.devName)) {
                    continue;
                }
                if (fdp != null && pi.focusRing.devName.equals(fdp.nickname)) {
                    fl = true;
                }
                if (idp != null && pi.focusRing.devName.equals(idp.nickname)) {
                    il = true;
                }
                if (fl && il) {
                    break;
                }
            }
            if (fl && il) {
                break;
            }
        }
        // 为未命名的玩家补上名称
        int lightIndex = 0;
        // lightIndex counts only unnamed players. The first unnamed one gets the type-0 nickname
        // and the second the type-1 nickname, if that store player exists and is unused. The rest
        // get the default label with 1-based group and player numbers; player 3 of group 2 becomes
        // "<label> 2-3".
        for (int i = 0; i < config.playerGroups.size(); i++) {
            SongList item = config.playerGroups.get(i);
            for (int u = 0; u < item.songs.size(); u++) {
                GmSettings pi = item.songs.get(u);
                if (!TextUtils.isEmpty(pi.focusRing.devName)) {
                    continue;
                }
                PlayerStore.PlayerItem ip = null;
                if (lightIndex == 0 && !fl) {
                    ip = fdp;
                    fl = true;
                }
                if (lightIndex == 1 && !il) {
                    ip = idp;
                    il = true;
                }
                lightIndex++;
                String name = getString(R.string.ActGm_playerDefalut) + " " + (i + 1) + "-" + (u + 1);
                pi.focusRing.devName = ip != null ? ip.nickname : name;
            }
        }

        // ========== contentView 以下布局使用 ==========
        contentView = getMainView(1); // 主内容区
        overlayLayer = getMainView(2); // 弹窗层
        // When the main view is missing, setup stops here and no views are created, although
        // config has already been parsed and named.
        if (contentView == null) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        contentView.setBackgroundColor(0xFFF2F2F2); // 背景色

        overlayLayer.setVisibility(View.VISIBLE);

        // 创建输入窗口
        nameInputWindow = new lxIptWindows(this);
        // The input window is added to the overlay layer, so it draws above the scroll content and
        // the buttons.
        overlayLayer.addView(nameInputWindow);
        // ========== 创建各 UI 组件 ==========
        backButton = ViewFactory.addImageButton(this, contentView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_nor, this);
        // Title, back button, device-list button and divider are sized in onSizeChanged; here they
        // are only created and colored.
        titleText = ViewFactory.addTextView(this, contentView, getString(R.string.GmInFo_tle_Focus), 0xFF626262, 0xFF626262, 0, null);
        devListButton = ViewFactory.addImageButton(this, contentView, false, R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);
        dividerView = ViewFactory.addFrameLayout(this, contentView, 0x80666666);// 顶部分割线

        scrollView = new ScrollView(this);
        contentView.addView(scrollView);
        scrollContent = ViewFactory.addFrameLayout(this, scrollView, 0x0);// 滚动内容容器

        // -------------- 添加具体布局内容
        gameNameBtn = ViewFactory.addTextButton(this, scrollContent, getString(R.string.ActGm_gameNameTxt), null,
                this);
        gameNameBtn.setColors(0xFF626262, 0x80626262, 0x80666666);
        gameNameBtn.setNextImgVisb(true);
        gameNameBtn.setNextImg(R.mipmap.it_nexticon_sel);

        infoTitleText = ViewFactory.addTextView(this, scrollContent, getString(R.string.ActGm_infoTle), 0xFF626262, 0xFF626262, 0xFFFFFFFF, null);
        tipText = ViewFactory.addTextView(this, scrollContent, getString(R.string.GmInFo_tip_Focus), 0x80626262, 0x80626262, 0xFFFFFFFF, null);
        tipText.setSingleLine(false);
        tipText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // generalGroup ===
        generalTitleText = ViewFactory.addTextView(this, scrollContent, getString(R.string.ActGm_generalTle), 0xFF626262, 0xFF626262, 0xFFFFFFFF, null);
        generalGroup = ViewFactory.addFrameLayout(this, scrollContent, 0xFFFFFFFF);
        // playerGroup === 播放配置
        playerTitleText = ViewFactory.addTextView(this, scrollContent, getString(R.string.ActGm_playerTle), 0xFF626262, 0xFF626262, 0xFFFFFFFF, null);
        playerGroup = ViewFactory.addFrameLayout(this, scrollContent, 0xFFFFFFFF);

        gameTitleText = ViewFactory.addTextView(this, scrollContent, getString(R.string.ActGm_gameTle), 0xFF626262, 0xFF626262, 0xFFFFFFFF, null);
        gameGroup = ViewFactory.addFrameLayout(this, scrollContent, 0xFFFFFFFF);

        gameCountView = lxTbtbView.createWithClickListener(this, generalGroup, getString(R.string.ActGm_generalGmCount), true, 1, 1, 20, this);
        gameDurationView = lxTbtbView.createWithClickListener(this, generalGroup, getString(R.string.ActGm_generalGmTsDur), false, 5, 1, 60, this);

        allAtOnceSwitch = lxRlTextView.createWithMid(this, playerGroup, getString(R.string.ActGm_allAtOnceOnSound), null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this);
        allAtOnceOffLampView = lxRlTextView.create(this, playerGroup, getString(R.string.ActGm_allAtOnceOffLam), null, true, R.mipmap.it_nextsound_sel, this);
        // Hidden, but it is still laid out and still read by refreshViews.
        allAtOnceSwitch.setVisibility(View.GONE);
        deviceCountView = lxTbtbView.createWithClickListener(this, playerGroup, getString(R.string.ActGm_devGoundCount), true, 1, 1, 50, this);
        devRecyclerView = new RecyclerView(this);
        playerGroup.addView(devRecyclerView);
        // The adapter routes header events to this activity and item events to the two listener
        // fields, so the player-item logic lives in those fields.
        devAdapter = new PlayerGroupAdapter2(this, devRecyclerView, 0xFF626262, this, devTbtbListener, textViewListener);
        devRecyclerView.setHasFixedSize(true);
        // The span count comes from the adapter's group mode, and SpanSizeLookup decides how many
        // spans each item takes.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, devAdapter.getGroupMode());
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(devAdapter, layoutManager));
        devRecyclerView.setLayoutManager(layoutManager);
        devRecyclerView.setAdapter(devAdapter);

        offLedView = lxRlTextView.create(this, gameGroup, getString(R.string.ActGm_gameOffLed), null, true, R.mipmap.it_nexticon_sel, this);
        onDelayView = lxRlTextView.create(this, gameGroup, getString(R.string.ActGm_gameOnDely), null, true, R.mipmap.it_nexticon_sel, this);
        durationView = lxRlTextView.create(this, gameGroup, getString(R.string.ActGm_gameDurTme), null, false, R.mipmap.it_nexticon_sel, this);

        // ===== 底部操作区 =====
        nowStartBtn = ViewFactory.addButton(this, contentView, false, getString(R.string.ActGm_btn_nowStart), 0xFF626262, 0x80626262, this);
        touchStartBtn = ViewFactory.addButton(this, contentView, false, getString(R.string.ActGm_btn_tuchStart), 0xFF626262, 0x80626262, this);
        saveBtn = ViewFactory.addButton(this, contentView, false, getString(R.string.ActGm_btn_save), 0xFF626262, 0x80626262, this);
        // Called last, because it fills values into views created above and hands the groups to
        // devAdapter.
        refreshViews();
    }


    @Override
    public void onSizeChanged(float width, float height) {
        // Example at 1080×2340: title bar yBi = 152.1, button bar 117, and gap spXI = 56.16 (0.4 ×
        // 6% of height).
        float r = clampCellSize(height);
        this.cellSize = r;

        float yBi = height * 0.065f;// 标题栏高
        float yBarHeight = height * 0.05f;// 底部按钮高
        float ytsBtnH = height * 0.06f;
        float spXI = ytsBtnH * 0.4f;
        // ytTleW is first the x of the back button (0) and later the running y inside
        // scrollContent. ytTleH is the running y of the fixed parts.
        float ytTleW = 0;
        float ytTleH = 0;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBi * 0.33f);

        // The overlay and the name input window cover the full screen.
        ViewFactory.layoutView(0, ytTleH, width, height, overlayLayer);
        ViewFactory.layoutView(0, ytTleH, width, height, nameInputWindow);

        ViewFactory.layoutView(0, ytTleH, width, yBi, titleText);
        ViewFactory.layoutView(ytTleW, ytTleH, yBi, yBi, backButton);
        ViewFactory.layoutView(width - yBi, ytTleH, yBi, yBi, devListButton);
        ViewFactory.layoutView(0, ytTleH + yBi, width, 1, dividerView);

        // ====
        ytTleH += yBi + 0.5f * spXI;
        float yBtnHeight = yBarHeight;
        // Scroll height is what is left between the title bar plus half a gap and the button bar
        // with its gaps. Example: 2340 − 180.18 − (56.16 + 117 + 56.16) ≈ 1930.5.
        float scHeight = height - ytTleH - (spXI + yBtnHeight + spXI);
        float spS = spXI * 2;
        // With the example numbers, contentWidth = 1080 − 112.32 = 967.68.
        contentWidth = width - spS;
        ViewFactory.layoutView(0.0f, ytTleH, width, scHeight, scrollView);
        ViewFactory.layoutView(0.0f, 0.0f, width, -2f, scrollContent);
        // Extra bottom padding of two button-bar heights lets the last section scroll well clear
        // of the bottom edge.
        scrollContent.setPadding(0, 0, 0, (int) (yBarHeight * 2));
        // 底部按钮：立即开始、触屏开始、保存
        float yBtnW = (contentWidth - spS) / 3;

        // Three equal buttons of (contentWidth − 2 × spXI) / 3. With the example numbers that is
        // 285.12 wide, at x 56.16, 397.44 and 738.72, leaving a 56.16 margin on the right.
        ViewFactory.layoutView(spXI, ytTleH + scHeight + spXI, yBtnW, yBtnHeight, nowStartBtn);
        ViewFactory.layoutView(spXI * 2 + yBtnW, ytTleH + scHeight + spXI, yBtnW, yBtnHeight, touchStartBtn);
        ViewFactory.layoutView(spXI * 3 + yBtnW * 2, ytTleH + scHeight + spXI, yBtnW, yBtnHeight, saveBtn);

        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, yBarHeight * 0.25f, nowStartBtn);
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, yBarHeight * 0.25f, touchStartBtn);
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, yBarHeight * 0.25f, saveBtn);
        nowStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBarHeight * 0.3f);
        touchStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBarHeight * 0.3f);
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBarHeight * 0.3f);

        // Info
        infoTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBi * 0.33f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBi * 0.25f);
        generalTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBi * 0.33f);
        playerTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBi * 0.33f);
        gameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, yBi * 0.33f);

        // Info title, then the two-row tip text, then the name button, stacked with ytTleW inside
        // scrollContent.
        ViewFactory.layoutView(spXI, ytTleW, contentWidth, yBi, infoTitleText);

        ytTleW += yBi * 0.85f;
        ViewFactory.layoutView(spXI, ytTleW, contentWidth, yBi * 2, tipText);
        ytTleW += yBi * 2;

        // The gap-to-row ratio scales the name button's indent and the padding of its value text.
        float yd = spXI / yBi;
        gameNameBtn.setIdnPdScl(yd);
        gameNameBtn.setValueRPdScl(yd);
        ViewFactory.layoutView(0, ytTleW, width, yBi, gameNameBtn);
        ytTleW += yBi;
        ytTleW += spXI;


        // scrollHeight must be set before layoutViews, which places every section below this
        // offset.
        scrollHeight = ytTleW;
        layoutViews();
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
    }
    /* ---------------------------- lxTbtbView 控件回调接口 ------------------------------ */

    @Override
    public void onClickType(lxTbtbView v, com.sys.lummic.lxView.ClickType clickType) {
        // Changing the group count adds a group built by the adapter (AddBtn) or calls
        // keepLastGroup (SubBtn), and then lays everything out again. The round and interval
        // steppers write their values straight into config.
        if (v == deviceCountView) {
            new StringBuilder().append("onlxTbtbViewCbk plyContIt: ").append(clickType);
            // 处理玩家组数量的添加和删除
            if (clickType == com.sys.lummic.lxView.ClickType.AddBtn) {
                // 添加一个新的玩家组
                SongList mG = devAdapter.buildGroupFrom(this);
                devAdapter.addGroup(mG);
                layoutViews();
            } else if (clickType == com.sys.lummic.lxView.ClickType.SubBtn) {
                // 删除最后一个玩家组
                devAdapter.keepLastGroup();
                layoutViews();
            }
        } else if (v == gameCountView) {
            // 处理游戏轮次的增减
            new StringBuilder().append("onlxTbtbViewCbk 1: ").append(clickType).append("  ").append(v.getValue());
            config.gameRounds = v.getValue();
        } else if (v == gameDurationView) {
            // 处理游戏时长的增减
            new StringBuilder().append("onlxTbtbViewCbk 2: ").append(clickType).append("  ").append(v.getValue());
            config.gameInterval = v.getValue();
        }
    }

    /**
     * 获取格子尺寸（用于 Adapter 计算按钮尺寸）
     */
    public float getCellSize() {
        // cellSize stays 0 until onSizeChanged has run.
        return cellSize;
    }

    /**
     * 检查专注与干扰两组灯色中是否有重复颜色
     */
    public final boolean hasDuplicateColor() {
        // Compares colors only within one player, focus ring against inter ring, by color value;
        // players are not compared with each other. Example: focus {A, B} and inter {B} returns
        // true.
        for (SongList group : config.playerGroups) for (GmSettings item : group.songs)
        for (ColorOption gameColor : item.focusRing.colors) {
            for (ColorOption blockColor : item.interRing.colors) {
                if (gameColor.color == blockColor.color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StringBuilder msg = new StringBuilder();
        msg.append("onActivityResult: ").append(resultCode).append("   requestCode:").append(requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both start buttons share startPlay and differ only in the touch flag. Save passes the live
     * config.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == devListButton) {
            AppUtils.startActivityWithBundle(this, ActDevList.class, null);
        } else if (v == nowStartBtn) {
            startPlay(0);
        } else if (v == touchStartBtn) {
            startPlay(1);
        } else if (v == saveBtn) {
            saveConfig(config);
        } else if (v == gameNameBtn) {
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lays out again on return from other screens, such as the device list, using the sizes
        // from the last onSizeChanged.
        layoutViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles the screen-level text rows: the off-lamp sound picker, the switch, and the three
     * game-setting windows. Every confirmed value is written to config first, and the row text is
     * then rebuilt from config.
     */
    @Override
    public void onItemClick2(lxRlTextView v, com.sys.lummic.lxView.ClickType t, ColorOption lxColorOption) {
        if (v == allAtOnceOffLampView) {
            // 处理全部同时灭灯设置
            new StringBuilder().append("onlxRlTextViewCbk 0: ").append(t).append("  ").append(v.getValue());
            // The picker opens with the sound list preselected at the config's lightOffRing uid.
            showSoundListWindow(allAtOnceOffLampView.getText(), config.lightOffRing.uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                    switch (action) {
                        case Ok:
                            StringBuilder msg = new StringBuilder();
                            msg.append("onlxSelSoundViewCbk: ").append(item.toString());
                            // Ok stores the sound, shows its label on the row and closes the
                            // picker.
                            getConfig(ActCfgFocus.this).lightOffRing.set(item);
                            getOffLampView(ActCfgFocus.this).setValue(getString(item.tid));
                            getSoundPopup(ActCfgFocus.this).dismiss();
                            break;
                        // ItemClick only previews the sound; the picker stays open.
                        case ItemClick:
                            lxApplication.playSound(item.sid, 0);
                            break;
                        case Cancel:
                            getSoundPopup(ActCfgFocus.this).dismiss();
                            break;
                    }
                }
            });

        } else if (v == allAtOnceSwitch) {
            // 处理全部同时亮灯开关
            new StringBuilder().append("onlxRlTextViewCbk: ").append(t);
            // Only switch-button clicks change hitVoc; other click types on the switch row are
            // ignored.
            if (t == com.sys.lummic.lxView.ClickType.SwBtnClick) {
                config.hitVoc = v.getSwBtnState();
            }
        } else if (v == offLedView) {// 灭灯方式
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(t).append("  ").append(v.getValue());
            // The lamp-off window opens with the current mode and time.
            showFixedDlyWindow(offLedView.getText(), config.lighting0ffMode, (float) config.lighting0ffTime, new com.sys.lummic.lxView.Dly1ConfirmListener() {
                @Override
                public void onConfirm(lxDlyTmsView1 view) {
                    boolean empty = view.isEmptySelected();
                    boolean fixed = view.isFixedSelected();
                    float fixv = view.getFixedVl();
                    // Mode is 1 when fixed is selected and 0 otherwise; the fixed time is stored
                    // in both cases.
                    getConfig(ActCfgFocus.this).lighting0ffMode = fixed ? 1 : 0;
                    getConfig(ActCfgFocus.this).lighting0ffTime = fixv;
                    refreshHitText(ActCfgFocus.this, getConfig(ActCfgFocus.this).lighting0ffMode, (float) getConfig(ActCfgFocus.this).lighting0ffTime);

                    getDlyTmsPopup(ActCfgFocus.this).dismiss();
                }
            });
        } else if (v == onDelayView) {// 亮灯延时
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(t).append("  ").append(v.getValue());
            showRandomDlyWindow(onDelayView.getText(), config.lightDelayMode,
                    (float) config.lightDelayFixedTime, (float) config.lightDelayRandomMin, (float) config.lightDelayRandomMax, new com.sys.lummic.lxView.DlyConfirmListener() {
                        @Override
                        public void onConfirm(lxDlyTmsView view) {
                            boolean empty = view.isEmptySelected();
                            boolean fixed = view.isFixedSelected();
                            boolean random = view.isRandomSelected();
                            float fixv = view.getFixedVl();
                            float v1 = view.getValue1();
                            float v2 = view.getValue2();
                            String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d %d %d]: %.2f  %.2f  %.2f", empty ? 1 : 0, fixed ? 1 : 0, random ? 1 : 0, fixv, v1, v2);
                            // Fixed takes priority over random, and neither gives 0. All three
                            // time values are stored whatever mode results, so switching modes
                            // later keeps the old numbers.
                            int mode = fixed ? 1 : (random ? 2 : 0);
                            getConfig(ActCfgFocus.this).lightDelayMode = mode;
                            getConfig(ActCfgFocus.this).lightDelayFixedTime = fixv;
                            getConfig(ActCfgFocus.this).lightDelayRandomMin = v1;
                            getConfig(ActCfgFocus.this).lightDelayRandomMax = v2;
                            refreshOnDelayText(ActCfgFocus.this, getConfig(ActCfgFocus.this).lightDelayMode,
                                    (float) getConfig(ActCfgFocus.this).lightDelayFixedTime, (float) getConfig(ActCfgFocus.this).lightDelayRandomMin, (float) getConfig(ActCfgFocus.this).lightDelayRandomMax);

                            getDlyTmsPopup(ActCfgFocus.this).dismiss();
                        }
                    });
        } else if (v == durationView) {// 游戏时长
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(t).append("   ").append(config.gameOverModel).append("   ").append(v.getValue());

            showGmTmsWindow(durationView.getText(), config.gameOverModel, config.gameOverFrequency, config.gameOverTime, new com.sys.lummic.lxView.OnConfirmListener() {
                @Override
                public void onConfirm(lxGmTmsView window) {
                    boolean hitB = window.isHitEnabled();
                    boolean timeB = window.isTimeoutEnabled();
                    float hitF = window.getHitCount();
                    float timeF = window.getTimeOut();
                    // Mode 2 when both limits are on, 1 when only the hit count is on, and 0
                    // otherwise, which includes time-only and neither.
                    int mode = hitB && timeB ? 2 : hitB ? 1 : 0;
                    getConfig(ActCfgFocus.this).gameOverModel = mode;
                    // Both values are cut to int before storing, so 12.7 becomes 12; the row text
                    // is then built from the stored values.
                    getConfig(ActCfgFocus.this).gameOverFrequency = (int) hitF;
                    getConfig(ActCfgFocus.this).gameOverTime = (int) timeF;
                    String.format(Locale.ENGLISH, "onlxGmTmsViewCbk: c:%d:%.1f  t:%d:%.1f", hitB ? 1 : 0, hitF, timeB ? 1 : 0, timeF);
                    refreshDurationText(ActCfgFocus.this, getConfig(ActCfgFocus.this).gameOverModel, getConfig(ActCfgFocus.this).gameOverFrequency, getConfig(ActCfgFocus.this).gameOverTime);

                    getGmTmsPopup(ActCfgFocus.this).dismiss();
                }
            });
        }
    }
}
