/*
 * A settings screen edits one game configuration (a GameConfigs.RingGameConfig) and then either
 * saves it through PlayerStore or starts the play screen with it. onSetup reads the configuration
 * JSON from the launching intent, fills in any missing player names, builds the view tree and
 * calls bindConfig to copy the values into the widgets. onSizeChanged works out all sizes from the
 * screen height and then calls refreshLayout, which positions the scrolling panels and the
 * RecyclerView of player groups. Widget callbacks write straight back into the shared ringConfig
 * field, and each popup is kept in a field so that anonymous listeners can close it later through
 * the static accessors. The nested RingGameConfigAdapter is a separate ListView adapter for
 * DeviceConfig rows.
 */
package com.sys.lummic.activity.gameCfg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gamePlay.ActGmMemory;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxDlyTmsView;
import com.sys.lummic.lxView.lxFixedTmsView;
import com.sys.lummic.lxView.lxHTextBtn;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxLed8x8View;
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

import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import unnamed.SpanSizeLookup;
import unnamed.PlayerGroupAdapter;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * The activity is its own click listener for the title bar, the buttons and the fixed setting
 * rows, and its own PlayerGroupAdapter.GroupListener for group header events. The anonymous
 * listener fields below handle the widgets that sit inside the adapter's cells.
 */
public class ActCfgMemory extends ActBasic implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        com.sys.lummic.lxView.ClickListener, PlayerGroupAdapter.GroupListener {

    public static final String TAG = "ActCfgMemory";
    /**
     * The lower bound on a group's item count: the per-group SubBtn handler removes an item only
     * while more than MIN_COUNT remain. Together with MAX_COUNT it also fills the range shown in
     * the out-of-range toast.
     */
    public static final int MIN_COUNT = 2;
    public static final int MAX_COUNT = 50;

    /**
     * clampSize multiplies a height by SCALE_FACTOR and keeps the result between MIN_SIZE and
     * MAX_SIZE. For example, 1600 gives 128, 800 gives 64 which is raised to 80, and 3000 gives
     * 240 which is cut to 180.
     */
    public static final float SCALE_FACTOR = 0.08f;
    public static final float MAX_SIZE = 180f;
    public static final float MIN_SIZE = 80f;

    /**
     * Supplies the filtered device list when the game starts, and the filtering flag that chooses
     * the LED colour picker mode.
     */
    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * The one configuration object that every callback edits. It is final, so the static
     * getConfigOf accessor and the listeners always reach the same instance. Save-as works on a
     * JSON copy, so this object keeps its own id.
     */
    public final GameConfigs.RingGameConfig ringConfig = new GameConfigs.RingGameConfig();

    // root
    public ViewGroup rootView = null;
    /**
     * A full-screen overlay layer that holds checkW, the text input window opened for the game
     * name. Both are sized to the whole screen in onSizeChanged.
     */
    public ViewGroup lUiCheckView = null;
    public lxIptWindows checkW = null;


    // titlebar
    public lxImg backBtn = null;
    public TextView titleView = null;
    public lxImg devListBtn = null;
    public ViewGroup titleBar = null;

    // scroller
    public ScrollView scrollView = null;
    public FrameLayout contentLayout = null;

    /**
     * Shows the game name. A click opens showNameInput, and checkAndSave later reads the name back
     * from here, not from the config.
     */
    public lxRlTextBtn nameView = null;
    public TextView infoTitleView = null;
    public TextView tipView = null;
    public TextView playerTitleView = null;
    public ViewGroup playerPanel = null;
    // player
    public lxTbtbView devCountView = null;

    /**
     * Lists the player groups. The adapter lays out each group as a header followed by its items,
     * and refreshLayout resizes it whenever a group or an item is added or removed.
     */
    public RecyclerView playerRecler = null;
    public PlayerGroupAdapter playAdapter = null;

    /**
     * These steppers and switches sit in playerPanel at fixed row positions set by refreshLayout.
     * Their values are copied into ringConfig from onClickType and onItemClick2.
     */
    public lxTbtbView invlView = null;
    public lxTbtbView levelView = null;
    public lxRlTextView ledSwitchView = null;
    public lxRlTextView saveLevelSwitchView = null;
    public lxRlTextView saveQueueSwitchView = null;
    public lxRlTextView autoStartSwitchView = null;

    public lxRlTextView okSoundView = null;
    public lxRlTextView erSoundView = null;

    // game play
    public TextView gameTitleView = null;
    public ViewGroup gameTimePanel = null;
    // game play delay
    public lxRlTextView delayView = null;

    // bottom did
    public lxBtn startBtn = null;
    public lxBtn saveBtn = null;

    /**
     * The name passed in the "GmInFoNameCfg" intent extra. When it is not empty, bindConfig shows
     * it in place of the configuration's language-specific name.
     */
    public String gameName = null;
    /**
     * Set in onSizeChanged as clampSize(height), so it always lies between 80 and 180 once a size
     * is known.
     */
    public float scaleBase = 0f;

    /**
     * The usable width of the scroll content, the screen width minus one cellSpace on each side.
     * It stays 0 until onSizeChanged has run.
     */
    public float contentWidth = 0f;
    /**
     * A single decoration instance, so that refreshLayout can remove it and add it again with new
     * spacing without stacking copies.
     */
    public final GridSpaceDecoration mDecoration = new GridSpaceDecoration(0, 0);
    // Y offset of the player panel title inside the scroll content
    public float contentTop = 0f;

    /**
     * Each field holds the newest popup of its kind, so that listeners created earlier can dismiss
     * whichever window is showing now through the get...PopupOf accessors.
     */
    public PopupWindow colorPopupWindow = null;
    public PopupWindow soundPopupWindow = null;
    public PopupWindow timePopupWindow = null;
    public PopupWindow dealyTimeWindow = null;


    /**
     * Handles taps on an LED view inside an adapter cell. The picker starts from the view's own
     * ledData. The chosen colour is copied into the row's sound only when the view's tag is an
     * ItemRow, but the view itself is always updated.
     */
    public com.sys.lummic.lxView.ClickListener ledViewCbk = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClick2(lxLed8x8View ledView) {
            Object tag = ledView.getTag();
            // The tag may be missing or of another type. In that case row stays null and only the
            // view is recoloured.
            PlayerGroupAdapter.ItemRow row = (tag instanceof PlayerGroupAdapter.ItemRow) ? (PlayerGroupAdapter.ItemRow) tag : null;

            // The listener is created before showLedColorPicker replaces colorPopupWindow, so it
            // reads the popup through getColorPopupOf at callback time to close the new window.
            showLedColorPickerOf(ActCfgMemory.this, ledView.ledData, new com.sys.lummic.lxView.ColorSelectListener() {
                @Override
                public void onColorSelected(lxSelColorView view, GameConfigs.ColorOption color) {
                    String.format(Locale.ENGLISH, "颜色选择: %s", color.toString());
                    if(row != null) {
                        row.sound.color.copyFrom(color);
                    }
                    ledView.set(color);
                    getColorPopupOf(ActCfgMemory.this).dismiss();
                }

                @Override
                public void onCancel(lxSelColorView view) {
                    getColorPopupOf(ActCfgMemory.this).dismiss();
                }
            });
        }
    };

    /**
     * Reacts only when the clicked view is the row's own ledView. Unlike ledViewCbk, the picker
     * starts from the stored row.sound.color, and the row is redrawn through row.refresh() after
     * the copy.
     */
    public View.OnClickListener devClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof PlayerGroupAdapter.ItemRow)) return;
            final PlayerGroupAdapter.ItemRow row = (PlayerGroupAdapter.ItemRow) tag;

            // 识别点击了哪个控件
            if (v == row.ledView) {
                showLedColorPickerOf(ActCfgMemory.this, row.sound.color, new com.sys.lummic.lxView.ColorSelectListener() {
                    @Override
                    public void onColorSelected(lxSelColorView view, GameConfigs.ColorOption color) {
                        String.format(Locale.ENGLISH, "颜色选择: %s", color.toString());
                        row.sound.color.copyFrom(color);
                        row.refresh();
                        getColorPopupOf(ActCfgMemory.this).dismiss();
                    }

                    @Override
                    public void onCancel(lxSelColorView view) {
                        getColorPopupOf(ActCfgMemory.this).dismiss();
                    }
                });

            }
        }
    };

    /**
     * Opens the sound list for a row's sound button. The current ring uid, or 0 when the row has
     * no sound, is passed as the list position. Ok stores the item and closes the list, Cancel
     * only closes it, and ItemClick previews the sound while the list stays open.
     */
    public com.sys.lummic.lxView.OnTapListener btnCbk = new com.sys.lummic.lxView.OnTapListener() {
        @Override
        public void onTap(lxHTextBtn btn) {
            Object tag = btn.getTag();
            if (!(tag instanceof PlayerGroupAdapter.ItemRow)) return;
            PlayerGroupAdapter.ItemRow row = (PlayerGroupAdapter.ItemRow) tag;

            if (btn == row.soundButton) {
                showSoundListOf(ActCfgMemory.this, row.nameText.getText().toString(),
                        row.sound != null ? row.sound.ringOption.uid : 0, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                            @Override
                            public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                                switch (action) {
                                    case Ok:
                                        new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                        row.sound.ringOption.set(item);
                                        row.refresh();
                                        getSoundPopupOf(ActCfgMemory.this).dismiss();
                                        break;
                                    case Cancel:
                                        getSoundPopupOf(ActCfgMemory.this).dismiss();
                                        break;
                                    case ItemClick:
                                        // playSound is called with the item's sid. Its return
                                        // value only feeds a discarded string.
                                        int ret = lxApplication.playSound(item.sid, 0);
                                        new StringBuilder().append("onlxSelSoundViewCbk: ret:").append(ret);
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
     * Handles the item-count stepper inside one group cell. The view's tag must be the
     * ItemViewHolder, which links the stepper back to the group item whose item list it edits.
     */
    public final com.sys.lummic.lxView.ClickListener tbtbCbk = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType tp) {

            Object tag = view.getTag();
            if (!(tag instanceof PlayerGroupAdapter.ItemViewHolder)) return;
            PlayerGroupAdapter.ItemViewHolder holder = (PlayerGroupAdapter.ItemViewHolder) tag;

            if (view == holder.countView) {
                // Without a player there is no devCount to keep in step, so the event is dropped.
                if (holder.item.player == null) return;
                com.sys.lummic.lxView.ClickType pro = tp;
                new StringBuilder().append("onlxTbtbViewCbk: ").append(tp);
                switch (pro) {
                    case AddBtn:
                        // New items are numbered from the current size. For example, with 3 items
                        // the new PianoDevice gets index 4, devNo 4 and the name "Lummic 4".
                        int index = holder.item.items.size() + 1;
                        GameConfigs.PianoDevice dev = new GameConfigs.PianoDevice(1, index);
                        dev.devName = "Lummic " + index;
                        dev.devNo = index;
                        // devCount is set from the list size after every change, so the two never
                        // disagree.
                        holder.item.addItem(dev);
                        holder.item.player.devCount = holder.item.items.size();

                        // Adding a device makes the cell taller, so the whole panel is laid out
                        // again.
                        refreshLayoutOf(ActCfgMemory.this);
                        new StringBuilder().append("getCenterItem onlxTbtbViewCbk: ").append(dev.devNo);
                        break;
                    case AddErr:
                    case SubErr:
                        AppUtils.showToast(ActCfgMemory.this, String.format(Locale.ENGLISH,
                                getString(R.string.promitview_minValue), MIN_COUNT, MAX_COUNT));
                        break;
                    // The removal happens only while more than MIN_COUNT items remain. devNo is
                    // then pulled back to 1 if it points past the end, for example devNo 5 with 4
                    // items left becomes 1.
                    case SubBtn:
                        if (holder.item.items.size() > MIN_COUNT)
                            holder.item.items.remove(holder.item.items.size() - 1);
                        // 对齐实际数量
                        holder.item.player.devCount = holder.item.items.size();
                        // 如果 devNo 超过最大长度，修正为 1
                        if (holder.item.player.devNo > holder.item.items.size()) {
                            holder.item.player.devNo = 1;
                        }
                        refreshLayoutOf(ActCfgMemory.this);
                        break;
                    default:
                        break;
                }
                new StringBuilder().append("onlxTbtbViewCbk: ").append(getConfigOf(ActCfgMemory.this).toJson());
            }
        }
    };

    /**
     * Handles the title row of a group item. A text click builds a list from PlayerStore's players
     * and opens it preselected by the player's current devName. On Ok, a name already held by any
     * player in ringConfig is refused with a toast, and otherwise the player's id and devName take
     * the chosen entry.
     */
    public final com.sys.lummic.lxView.ClickListener rlCbk = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onItemClick2(lxRlTextView lxRlTextView1, com.sys.lummic.lxView.ClickType tp, GameConfigs.ColorOption colorOption) {
            Object tag = lxRlTextView1.getTag();
            if (!(tag instanceof PlayerGroupAdapter.ItemViewHolder)) return;
            PlayerGroupAdapter.ItemViewHolder holder = (PlayerGroupAdapter.ItemViewHolder) tag;

            com.sys.lummic.lxView.ClickType pro = tp;
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(pro).append("  ").append(lxRlTextView1.getValue());
            if (lxRlTextView1 == holder.titleView) {
                switch (pro) {
                    case TxtClikc:
                        List<com.sys.lummic.lxView.SoundItem> soundItems = new ArrayList<com.sys.lummic.lxView.SoundItem>();
                        // Each SoundItem gets uid 0, 1, 2 and so on in store order. This is why
                        // player.id is treated as an index into this list.
                        int max = 0;
                        for (PlayerStore.PlayerItem item : PlayerStore.getInstance().getPlyList()) {
                            soundItems.add(new com.sys.lummic.lxView.SoundItem(max++, item.nickname));
                        }

                        // 1. 修正当前 holder 的 uid，如果数组缩短
                        if (holder.item.player != null) {
                            // If the store now has fewer players than before, the stored id is
                            // pulled down to the last index. For example, id 4 with 3 players
                            // becomes 2, and with no players it becomes -1.
                            if (holder.item.player.id > soundItems.size() - 1) {
                                holder.item.player.id = soundItems.size() - 1;
                            }
                        }

                        showNamedSoundListOf(ActCfgMemory.this, getString(R.string.ActGm_playerTitle),
                                holder.item.player != null ? holder.item.player.devName : null,
                                soundItems, new com.sys.lummic.lxView.ResultListener() {
                                    @Override
                                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                                        switch (action) {
                                            case Ok:
                                                new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                                // findNameUsed scans every group, including this
                                                // item's own player. Choosing the name this player
                                                // already has therefore also shows the toast and
                                                // leaves the list open.
                                                if (findNameUsedOf(ActCfgMemory.this, item.svl) == 1) {
                                                    AppUtils.showToast(ActCfgMemory.this, getString(R.string.ActGm_playerExitOnList));
                                                    return;
                                                }
                                                if (holder.item.player != null) {
                                                    holder.item.player.id = item.uid;
                                                    holder.item.player.devName = item.svl;
                                                }
                                                holder.titleView.setValue(item.svl);
                                                getSoundPopupOf(ActCfgMemory.this).dismiss();
                                                break;
                                            case Cancel:
                                                getSoundPopupOf(ActCfgMemory.this).dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void showSoundList(String title, int position, List<com.sys.lummic.lxView.SoundItem> list,
                               com.sys.lummic.lxView.ResultListener soundListener) {
        // With nothing to list, no popup is built, and any popup already showing stays open.
        if(list == null || list.size() == 0) return;

        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSelSoundView selSoundView = lxSelSoundView.createWithIndex(ActCfgMemory.this,
                contentView, title, position, list, soundListener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        // All sizes come from the screen height. For example, on a 1080×2340 screen: titleHeight
        // 140.4, tileSpace 28.08, width 0.7×1080 = 756.
        float titleHeight = screenHeight*0.06f;
        float tileSpace = titleHeight*0.2f;
        float popupWidth = Math.min(screenWidth, screenHeight) * 0.70f;
        // The height is room for the items plus two extra rows, plus two gaps. With 10 items on
        // 2340 px that is 12×140.4 + 56.16 = 1740.96, which the next check cuts to 0.6×2340 =
        // 1404.
        float popupHeight = (list.size()+2) * titleHeight + 2*tileSpace;
        if(popupHeight > screenHeight*0.6f){
            popupHeight = screenHeight*0.6f;
        }

        selSoundView.setMetrics(titleHeight, tileSpace);
        AppUtils.setFrameMargins(0, 0, popupWidth, popupHeight, selSoundView);
        AppUtils.setRoundBackground(0,0, 0, tileSpace, selSoundView);

        // Any sound popup that is already open is closed before the field is replaced, so only one
        // sound list shows at a time.
        if (soundPopupWindow != null && soundPopupWindow.isShowing()) {
            soundPopupWindow.dismiss();
        }
        soundPopupWindow = new PopupWindow(contentView, (int) popupWidth, (int) popupHeight);
        soundPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        soundPopupWindow.setFocusable(true);
        soundPopupWindow.setOutsideTouchable(true);
        soundPopupWindow.update();
        soundPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Do nothing for now
            }
        });

        // showAsDropDown places the window below rootView. The negative y offset pulls it up by
        // the screen height and then down by half the free space. With the numbers above: offsetX
        // = (1080−756)/2 = 162 and offsetY = −2340 + 468 = −1872, which centres it when rootView
        // ends at the bottom of the screen.
        int offsetX = (int) (screenWidth - popupWidth) / 2;
        int offsetY = (int) (-screenHeight + (screenHeight - popupHeight) / 2f);
        soundPopupWindow.showAsDropDown(rootView, offsetX, offsetY);
    }

    /**
     * Same sizing and placement as showSoundList. The list is built with createWithName, so the
     * starting selection is given by the entry's text value and not by a position.
     */
    private void showNamedSoundList(String title, String value, List<com.sys.lummic.lxView.SoundItem> list,
                                    com.sys.lummic.lxView.ResultListener soundListener) {

        if(list == null || list.size() == 0) return;
        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSelSoundView selSoundView = lxSelSoundView.createWithName(ActCfgMemory.this,
                                         contentView, title, value, list, soundListener);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        float titleHeight = screenHeight*0.06f;
        float tileSpace = titleHeight*0.2f;
        float popupWidth = Math.min(screenWidth, screenHeight) * 0.70f;
        float popupHeight = (list.size()+2) * titleHeight + 2*tileSpace;

        if(popupHeight > screenHeight*0.6f){
            popupHeight = screenHeight*0.6f;
        }

        selSoundView.setMetrics(titleHeight, tileSpace);
        AppUtils.setFrameMargins(0, 0, popupWidth, popupHeight, selSoundView);

        AppUtils.setRoundBackground(0,0, 0, tileSpace, selSoundView);

        if (soundPopupWindow != null && soundPopupWindow.isShowing()) {
            soundPopupWindow.dismiss();
        }
        soundPopupWindow = new PopupWindow(contentView, (int) popupWidth, (int) popupHeight);
        soundPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        soundPopupWindow.setFocusable(true);
        soundPopupWindow.setOutsideTouchable(true);
        soundPopupWindow.update();
        soundPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {}
        });

        int offsetX = (int) (screenWidth - popupWidth) / 2;
        int offsetY = (int) (-screenHeight + (screenHeight - popupHeight) / 2f);
        soundPopupWindow.showAsDropDown(rootView, offsetX, offsetY);
    }

    /**
     * These static accessors let the anonymous listeners above read fields and call private
     * methods of a given instance. Because the popup getters read the field at call time, they
     * always return the newest window.
     */
    public static lxRlTextView getErSoundViewOf(ActCfgMemory memory) {
        return memory.erSoundView;
    }

    public static lxRlTextView getOkSoundViewOf(ActCfgMemory memory) {
        return memory.okSoundView;
    }

    public static GameConfigs.RingGameConfig getConfigOf(ActCfgMemory memory) {
        return memory.ringConfig;
    }

    public static PopupWindow getColorPopupOf(ActCfgMemory memory) {
        return memory.colorPopupWindow;
    }

    public static PopupWindow getFixedPopupOf(ActCfgMemory memory) {
        return memory.timePopupWindow;
    }

    public static PopupWindow getSoundPopupOf(ActCfgMemory memory) {
        return memory.soundPopupWindow;
    }

    public static lxRlTextBtn getNameViewOf(ActCfgMemory memory) {
        return memory.nameView;
    }

    public static lxBtn getSaveBtnOf(ActCfgMemory memory) {
        return memory.saveBtn;
    }

    /**
     * Returns 1 if name is already a player's devName in ringConfig, 0 if not, and -1 for an empty
     * name.
     */
    public static int findNameUsedOf(ActCfgMemory memory, String name) {
        return memory.findNameUsed(name);
    }

    public static void showFinishDialogOf(ActCfgMemory memory) {
        memory.showFinishDialog();
    }

    public static void updateDelayLabelOf(ActCfgMemory memory, int idx, float value) {
        memory.setDelayText(idx, value);
    }

    public static void refreshLayoutOf(ActCfgMemory memory) {
        memory.refreshLayout();
    }

    public static void showLedColorPickerOf(ActCfgMemory memory, GameConfigs.ColorOption color,
                                            com.sys.lummic.lxView.ColorSelectListener listener) {
        memory.showLedColorPicker(color, listener);
    }

    public static void showSoundListOf(ActCfgMemory memory, String title, int position, List list,
                                       com.sys.lummic.lxView.ResultListener listener) {
        memory.showSoundList(title, position, list, listener);
    }

    public static void showNamedSoundListOf(ActCfgMemory memory, String title, String value, List list,
                                            com.sys.lummic.lxView.ResultListener listener) {
        memory.showNamedSoundList(title, value, list, listener);
    }

    /**
     * Example: clampSize(2000) = min(max(160, 80), 180) = 160.
     */
    public static float clampSize(float size) {
        return Math.min(Math.max(size * SCALE_FACTOR, MIN_SIZE), MAX_SIZE);
    }


    /**
     * Returns the width and height, in pixels, of the tight bounding box of text drawn with paint.
     * Both are taken from the Rect that Paint.getTextBounds fills.
     */
    private static float[] measureText(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return new float[]{bounds.width(), bounds.height()};
    }

    /**
     * Saves cfg through PlayerStore. The result is -1 for a null cfg, -2 when a name is missing
     * (after starting the warning blink) and 0 otherwise. A 0 only means that no early exit was
     * taken: the actual save may still be waiting on the save-type list, or on PlayerStore's
     * callback.
     */
    private int checkAndSave(GameConfigs.BaseConfig cfg) {

        if(cfg == null) return -1;

        String gmName = nameView.getValue();
        // The check fails when either the config's own gameName or the name shown in nameView is
        // empty.
        if(TextUtils.isEmpty(cfg.gameName) || TextUtils.isEmpty(gmName)) {
            AppUtils.showToast(this, getString(R.string.promitview_gameNameEmptyTip));
            saveBtn.setEnable(false);
            // Blinks the name red and grey three times with 200 ms pauses, about 1.2 s in all, and
            // only then turns the save button back on. The sleeps run on a background thread, and
            // every view change goes through runOnUiThread because views may only be touched on
            // the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getNameViewOf(ActCfgMemory.this).setTextColor(Color.RED);
                            }
                        });
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getNameViewOf(ActCfgMemory.this).setTextColor(0xFF626262);
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSaveBtnOf(ActCfgMemory.this).setEnable(true);
                        }
                    });
                }
            });
            thread.start();

            return -2;
        }

        // For the result of hasCustomCfg, 1 leads to a choice between save-as and overwrite, and 0
        // adds a new entry directly. Any other value saves nothing and still returns 0.
        int nRet = PlayerStore.getInstance().hasCustomCfg(cfg);
        if(nRet == 1) {
            // Position -1 is passed as-is to the list. The uid of the chosen item then picks the
            // save mode.
            showSoundList(getString(R.string.saveType_SaveTitle), -1, GameConfigs.SAVE_TYPE_OPTIONS,
                    new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                    switch (action) {
                        case Ok:
                            if(item == null) return;
                            new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                            // uid 0 is save-as. The config is copied through its JSON so that the
                            // new entry gets a fresh id and time and the edited ringConfig keeps
                            // its own.
                            if(item.uid == 0) {
                                // 另存为
                                new StringBuilder().append("另存为 0: ").append(getConfigOf(ActCfgMemory.this).toJson());
                                final GameConfigs.RingGameConfig cfgTmp = new GameConfigs.RingGameConfig();
                                cfgTmp.parseJson(getConfigOf(ActCfgMemory.this).toJson());
                                // The current time in milliseconds is passed to setIdAndTime, the
                                // same call used for a first save.
                                cfgTmp.setIdAndTime(System.currentTimeMillis());

                                cfgTmp.gameName = nameView.getValue();
                                new StringBuilder().append("另存为 1: ").append(cfgTmp.toJson());
                                // If addCustomCfg returns 0, the finish dialog opens at once. The
                                // callback opens it again when the cloud result arrives, on both
                                // success and failure.
                                int result = PlayerStore.getInstance().addCustomCfg(cfgTmp, new PlayerStore.ResultCallback() {
                                    @Override
                                    public void onResult(int code, String message, long psId) {
                                        // The network id is stored only when the code is 0 and
                                        // psId is not negative.
                                        if(code == 0 && psId >= 0 ) {
                                            cfgTmp.setNetId(psId);
                                            new StringBuilder().append("同步云端成功: ").append(cfgTmp.toJson());
                                        } else {
                                            new StringBuilder().append("同步云端失败: ").append(cfgTmp.toJson());
                                        }
                                        showFinishDialogOf(ActCfgMemory.this);
                                    }
                                });
                                if(result == 0) {
                                    showFinishDialogOf(ActCfgMemory.this);
                                }
                            } else if(item.uid == 1) {
                                // uid 1 overwrites the stored config with ringConfig under the
                                // current name. The finish dialog opens only when updateCustomCfg
                                // returns 1.
                                getConfigOf(ActCfgMemory.this).gameName = nameView.getValue();
                                if(PlayerStore.getInstance().updateCustomCfg(getConfigOf(ActCfgMemory.this)) == 1) {
                                    showFinishDialogOf(ActCfgMemory.this);
                                }
                            }
                            // The list is closed after either choice, even when the save did not
                            // open the finish dialog.
                            getSoundPopupOf(ActCfgMemory.this).dismiss();
                            break;
                        case Cancel:
                            // Cancel checks that the popup exists and is showing before dismissing
                            // it.
                            if(getSoundPopupOf(ActCfgMemory.this) != null && getSoundPopupOf(ActCfgMemory.this).isShowing()) {
                                getSoundPopupOf(ActCfgMemory.this).dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            return 0;
        } else if (nRet == 0) {
            // On a first save, ringConfig itself gets its id, time and name, so later saves of
            // this screen find it through hasCustomCfg.
            ringConfig.setIdAndTime(System.currentTimeMillis());
            ringConfig.gameName = nameView.getValue();
            if(PlayerStore.getInstance().addCustomCfg(ringConfig, new PlayerStore.ResultCallback() {
                 @Override
                 public void onResult(int code, String message, long psId) {
                     if(code == 0 && psId >= 0 ) {
                         getConfigOf(ActCfgMemory.this).setNetId(psId);
                         new StringBuilder().append("同步云端成功: ").append(getConfigOf(ActCfgMemory.this).toJson());
                     } else {
                         new StringBuilder().append("同步云端失败: ").append(getConfigOf(ActCfgMemory.this).toJson());
                     }
                     showFinishDialogOf(ActCfgMemory.this);
                 }
             }) == 0) {
                showFinishDialog();
            }
        }

        return 0;
    }

    /**
     * Linear search over every player in every group. It uses a case-sensitive equals, and players
     * that are null or have no name are skipped.
     */
    private int findNameUsed(String name) {

        if (TextUtils.isEmpty(name)) return -1;

        for(GameConfigs.PlayerGroup grp : ringConfig.playerGroups) {
            for(GameConfigs.PlayerGroup2 pls : grp.items ) {
                if(pls.player != null) {
                    if(!TextUtils.isEmpty(pls.player.devName) && pls.player.devName.equals(name))
                        return 1;
                }
            }
        }

        return 0;
    }


    /**
     * Starts the play screen only when enough devices are connected. The connected addresses are
     * taken in the order of BleUtil's filtered list, and the needed count is the sum the adapter
     * reports over its items.
     */
    private void launchGameMemory(int mode) {
        // 直接获取已连接设备地址
        new StringBuilder().append("Def配置: ").append(ringConfig.toJson().toString());
        // Only devices whose isConnected() is true are counted. Disconnected ones in the filtered
        // list are skipped.
        List<String> devMacList = new ArrayList<>();
        for (BleDevice d : bleUtil.getFilteredDevices()) {
            if (d.isConnected()) {
                devMacList.add(d.getAddress());
            }
        }

        // 2. 核对数量
        int usedCount = playAdapter.sumItemValues();
        // For example, 2 connected and 3 needed shows the shortage toast with the count 2 and does
        // not start.
        if (devMacList.size() < usedCount) {
            AppUtils.showToast(this,
                    String.format(Locale.ENGLISH, getString(R.string.promitview_devInsufficient), devMacList.size()));
            return;
        }

        try {
            // 3. 写入配置
            for (int i = 0; i < ringConfig.devices.size(); i++) {
                // Addresses go to configuration devices by index, and devices beyond the address
                // list get a null devMac. With 5 addresses and 7 devices, devices 5 and 6 get
                // null.
                GameConfigs.DeviceConfig item = ringConfig.devices.get(i);
                item.devMac = (i < devMacList.size()) ? devMacList.get(i) : null;
            }

            // 4. 组装简单数组
            ArrayList<String> mList = new ArrayList<>();
            // Passes on at most usedCount addresses, skipping empty ones. With 5 connected and 3
            // needed, the list holds the first 3.
            for (int j = 0; j < usedCount && j < devMacList.size(); j++) {
                if (!TextUtils.isEmpty(devMacList.get(j))) {
                    mList.add(devMacList.get(j));
                }
            }

            // "GmPianoCfg" is the same key that onSetup reads, so the play screen gets the
            // configuration in the format this screen accepts.
            Bundle bn = new Bundle();
            bn.putString("GmPianoCfg", ringConfig.toJson().toString());
            bn.putStringArrayList("DevList", mList);

            // Any exception while filling devices or building the bundle is printed and the launch
            // is dropped without a message.
            AppUtils.startActivityClearTop(this, ActGmMemory.class, bn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the shared input window, prefilled with the current name.
     */
    private void showNameInput() {
        checkW.show(getString(R.string.ActGm_gameNameTxt),
                com.sys.lummic.lxView.InputType.TEXT, nameView.getValue(), getString(R.string.ActGm_gameNameTxt),
                new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows iptWindows, String value) {
                        // An empty value shows a toast and returns before dismiss, so the input
                        // window stays open.
                        if (TextUtils.isEmpty(value)) {
                            AppUtils.showToast(ActCfgMemory.this, getString(R.string.setinfo_iptnameEmpty));
                            return;
                        }
                        // The config name is filled only when it was empty. After that only
                        // nameView changes, and checkAndSave and the save paths copy it into the
                        // config.
                        if (TextUtils.isEmpty(getConfigOf(ActCfgMemory.this).gameName)) {
                            getConfigOf(ActCfgMemory.this).gameName = value;
                        }
                        // nameView is updated whether or not the config name changed.
                        getNameViewOf(ActCfgMemory.this).setValue(value);
                        iptWindows.dismiss();
                    }
                });
    }

    /**
     * Writes the custom configs to storage under the current user's id, then asks whether to leave
     * the screen.
     */
    private void showFinishDialog() {
        PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());

        // Only an Ok result finishes the activity. Any other result leaves the user on the screen
        // with the data already saved.
        getPromptView().show(this.getString(R.string.promitview_title),
                getString(R.string.promitview_gmCreatOkFinshAtc), getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine), -1L, new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView view, TextView tvus) {
                    }
                    @Override
                    public void onResult(lxPromitView view, com.sys.lummic.lxView.PromitResult result) {
                        switch (result) {
                            case Ok:
                                ActCfgMemory.this.finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Copies ringConfig into the widgets. It must run after onSetup has created every view it
     * touches.
     */
    private void bindConfig() {
        String name = null;
        // Name priority: the intent's gameName first, then the config's name for the app language,
        // then the built-in default title.
        if(TextUtils.isEmpty(gameName)) {
            name = ringConfig.getNameForLanguage(getString(R.string.app_language));
        } else {
            name = gameName;
        }
        if (!TextUtils.isEmpty(name)) {
            nameView.setValue(name);
        } else {
            nameView.setValue(getString(R.string.GmInFo_tle_Memory));
        }

        // Stepper values go through setValueClamped, so the view keeps them inside its own range.
        invlView.setValueClamped(ringConfig.gameInterval);
        levelView.setValueClamped(ringConfig.gameLevels);
        ledSwitchView.setSwBtnState(ringConfig.initLightOn);
        saveLevelSwitchView.setSwBtnState(ringConfig.stayLevel);
        saveQueueSwitchView.setSwBtnState(ringConfig.staySeq);
        autoStartSwitchView.setSwBtnState(ringConfig.autoRestart);

        // The ring entries hold string resource ids, which getString turns into labels.
        okSoundView.setValue(getString(ringConfig.gameSuccessRing.tid));
        erSoundView.setValue(getString(ringConfig.gameFailRing.tid));

        // The adapter gets the config's playerGroups list before updateDeviceCount reads
        // getGroupCount from it.
        playAdapter.setGroups(ringConfig.playerGroups);
        updateDeviceCount();

        // The index 0 is passed on to setDelayText. The fixed light delay is shown as a float.
        setDelayText(0, (float) ringConfig.lightDelayFixedTime);
    }

    /**
     * Resets the stepper label and shows the adapter's current group count, clamped by the
     * stepper.
     */
    private void updateDeviceCount() {
        devCountView.setText(getString(R.string.ActGm_devGoundCount));
        devCountView.setValueClamped(playAdapter.getGroupCount());
    }

    /**
     * Lays out the player panel, its fixed rows and the group list, then the game panel below
     * them. It uses contentWidth and contentTop from onSizeChanged, and it must run again whenever
     * the list's height can change.
     */
    private void refreshLayout() {
        getScreenWidth();
        float height_ = getContentHeight();
        // With a content height of 2000: cellH 130, cellSpace 48, pding 24.
        float cellH_ = height_ * 0.065f;
        float cellSpace = height_ * 0.06f * 0.4f;
        float top = contentTop;

        // pding is whole pixels, being half of cellSpace truncated, and it serves as both the
        // adapter spacing and the decoration spacing.
        float pding = (int) (cellSpace * 0.5f);

        // The cells are narrower than the panel by one cellSpace. For example, 984 − 48 = 936.
        float cotWidth_ = contentWidth - cellSpace;

        updateDeviceCount();

        // The cell size must be set before measureHeight, because the list height comes from the
        // cells.
        playAdapter.setCellSize(cotWidth_, cellH_);
        int spacing = (int) pding;
        playAdapter.setSpacing(spacing);

        // The list is as tall as the adapter measures its rows, plus one spacing and 1 px.
        float listH = playAdapter.measureHeight(cellH_) + pding + 1;
        // Nine fixed rows (interval, levels, four switches, two sounds, group count) sit above the
        // list, so the panel is 9×cellH plus the list height.
        float panelH = cellH_ * 9 + listH;

        new StringBuilder().append("onUpdateScolView lstH: ").append(listH);
        float round = cellH_ * 0.25f;

        // 播放器面板
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, round, playerPanel);
        ViewFactory.setBounds(cellSpace, top, contentWidth, cellH_, playerTitleView);
        // Section titles take 0.85 of a row, and each panel starts that far below its title. For
        // example, with contentTop 548.5 and cellH 130 the panel starts at 659.
        float titleGap = cellH_ * 0.85f;
        float panelY = top + titleGap;
        ViewFactory.setBounds(cellSpace, panelY, contentWidth, panelH, playerPanel);
        // The game section starts right below the player panel. For example, with panelY 659 and
        // listH 400, panelH is 1570 and gameY is 2229.
        float gameY = panelY + panelH;

        // invl
        float y = 0;
        // Rows are placed inside playerPanel from y = 0 in order. The list then starts at 9×cellH,
        // directly under devCountView.
        ViewFactory.setBounds(0, y, contentWidth, cellH_, invlView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, levelView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, ledSwitchView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, saveLevelSwitchView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, saveQueueSwitchView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, autoStartSwitchView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, okSoundView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, erSoundView);
        y += cellH_;
        ViewFactory.setBounds(0, y, contentWidth, cellH_, devCountView);
        y += cellH_;

        // The spacing is set on the shared decoration before it is removed and added again.
        mDecoration.setSpacing(spacing, spacing);
        playerRecler.removeItemDecoration(mDecoration); // 清除旧的
        playerRecler.addItemDecoration(mDecoration);    // 重新添加最新的

        // The list gets exactly the measured height, so the panel rather than the list holds the
        // full height.
        ViewFactory.setBounds(0, y, contentWidth, listH, playerRecler);

        // Forces every cell to rebind with the new cell size and spacing.
        playAdapter.notifyDataSetChanged();
        // The translucent round background is applied after the list gets its bounds.
        AppUtils.setRoundBackground(0x20000000, 0, 0, round, playerRecler);

        // 自动播放
        setTitleWithTip( autoStartSwitchView.getTxView(), getString(R.string.ActGm_memoryAutoStart),
                        getString(R.string.ActGm_memoryAutoStartTip));

        // The game panel is one row tall and holds only the delay row.
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, round, gameTimePanel);
        // The title and panel follow the same title-gap pattern as the player section.
        ViewFactory.setBounds(cellSpace, gameY, contentWidth, cellH_, gameTitleView);
        ViewFactory.setBounds(cellSpace, gameY + titleGap,
                contentWidth, 1 * cellH_, gameTimePanel);

        // 游戏时间
        ViewFactory.setBounds(0, 0, contentWidth, cellH_, delayView);
    }

    /** 弹窗显示延迟 */
    private void showDelayDialog(String title, int mixVlu, int maxVlu, int stpVul, int value,
                                 com.sys.lummic.lxView.DlyConfirmListener prxCallback) {
        // Builds a delay picker with the given min, max, step and value. It is 80% of the smaller
        // screen side wide and seven item heights tall, and it is centred with the same drop-down
        // offsets as the other popups.
        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxDlyTmsView delView = lxDlyTmsView.create(ActCfgMemory.this, contentView, title,
                mixVlu, maxVlu, stpVul, value, prxCallback);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float itemH_ = screenHeight * 0.06f;

        // For example, on a 1080×2340 screen: itemH 140.4, width 864, height 982.8.
        float popupWidth = Math.min(screenWidth, screenHeight) * 0.80f;
        float popupHeight = itemH_ * 7;
        delView.setTitleMetrics(itemH_, itemH_ * 0.2f);
        AppUtils.setFrameMargins(0, 0, popupWidth, popupHeight, delView);

        // Any delay popup already showing is closed before the field is replaced.
        if (dealyTimeWindow != null && dealyTimeWindow.isShowing()) {
            dealyTimeWindow.dismiss();
        }
        dealyTimeWindow = new PopupWindow(contentView, (int) popupWidth, (int) popupHeight);
        dealyTimeWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dealyTimeWindow.setFocusable(true);
        dealyTimeWindow.setOutsideTouchable(true);
        dealyTimeWindow.update();
        dealyTimeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Do nothing for now
            }
        });

        int offsetX = (int) (screenWidth - popupWidth) / 2;
        int offsetY = (int) (-screenHeight + (screenHeight - popupHeight) / 2f);
        dealyTimeWindow.showAsDropDown(rootView, offsetX, offsetY);

    }

    /** 显示颜色选择弹出框 模式*/
    private void showColorPicker(com.sys.lummic.lxView.ColorSelectListener colorSelectListener) {

        // A square colour picker with a side of 60% of the smaller screen side. Its corner radius
        // is half the side, so its background is round.
        lxSelColorView selColorView = new lxSelColorView(ActCfgMemory.this);
        selColorView.listener = colorSelectListener;
        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        contentView.addView(selColorView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float pering = Math.min(screenWidth, screenHeight) * 0.6f;
        float ment = pering;
        AppUtils.setFrameMargins(0, 0, pering, pering, selColorView);
        float round = pering * 0.5f;
        AppUtils.setRoundBackground(0, 0, 0, round, selColorView);

        // Unlike the sound lists, colorPopupWindow is replaced here without first dismissing an
        // earlier one.
        colorPopupWindow = new PopupWindow(contentView, (int) pering, (int) pering);
        colorPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopupWindow.setFocusable(true);
        colorPopupWindow.setOutsideTouchable(true);
        colorPopupWindow.update();
        colorPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Do nothing for now
            }
        });

        // Centred like the other popups. For example, on 1080×2340 the side is 648, offsetX = 216
        // and offsetY = −2340 + 846 = −1494.
        int offsetX = (int) (screenWidth - pering) / 2;
        int offsetY = (int) (-screenHeight + (screenHeight - ment) / 2f);
        colorPopupWindow.showAsDropDown(rootView, offsetX, offsetY);

    }

    /** 显示颜色选择弹出框 数组矩阵模式*/
    private void showLedColorPicker(GameConfigs.ColorOption color, com.sys.lummic.lxView.ColorSelectListener colorSelectListener) {

        // The LED grid mode is used while BleUtil is filtering, and the plain colour mode
        // otherwise. Either way the picker starts from the given colour.
        lxSelColorView selColorView = new lxSelColorView(ActCfgMemory.this,
                BleUtil.getInstance().isFiltering() ? com.sys.lummic.lxView.ColorMode.Led8x8 : com.sys.lummic.lxView.ColorMode.Color, color);
        selColorView.listener = colorSelectListener;
        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        contentView.addView(selColorView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // The picker fills the whole screen.
        AppUtils.setFrameMargins(0, 0, screenWidth, screenHeight, selColorView);

        colorPopupWindow = new PopupWindow(contentView, (int) screenWidth, (int) screenHeight);
        colorPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopupWindow.setFocusable(true);
        colorPopupWindow.setOutsideTouchable(true);
        colorPopupWindow.update();
        colorPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Do nothing for now
            }
        });

        // Since the popup is as large as the screen, the offsets come out as 0 and −screenHeight,
        // which puts its top at rootView's top when rootView ends at the bottom of the screen.
        int offsetX = (int) (screenWidth - screenWidth) / 2;
        int offsetY = (int) (-screenHeight + (screenHeight - screenHeight) / 2f);
        colorPopupWindow.showAsDropDown(rootView, offsetX, offsetY);

    }

    /**
     * Shows title and tip on two lines in one TextView, with the tip at 80% of the text size.
     */
    public final void setTitleWithTip(TextView tv, String title, String tip) {
        if (tv == null) return;

        if (TextUtils.isEmpty(tip)) tip = "";  // 避免 null

        // The newline separates the two spans. The tip is always last, so tipEnd is the full
        // length.
        String fullText = String.format(Locale.ENGLISH, "%s\n%s", title, tip);
        // The tip span starts at the first place the tip text appears in the combined string.
        int tipStart = fullText.indexOf(tip);  // 提示文本的起始位置
        int tipEnd = fullText.length();

        // A SpannableStringBuilder is used so that the size spans can be attached to ranges of the
        // text.
        Spannable spannable = new SpannableStringBuilder(fullText);

        // 标题样式
        spannable.setSpan(new RelativeSizeSpan(1.0f), 0, tipStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // 提示样式（小字号）
        spannable.setSpan(new RelativeSizeSpan(0.8f), tipStart, tipEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // This replaces any plain text set earlier. refreshLayout uses it to restyle the
        // auto-start row.
        tv.setText(spannable);
    }

    /**
     * Handles the add and remove buttons on a group header. The group's player list is changed,
     * and the layout is rebuilt because the list height changes.
     */
    @Override
    public void onHeaderAction(PlayerGroupAdapter adapter, PlayerGroupAdapter.HeaderViewHolder holder,
                                    GameConfigs.PlayerGroup group, int index, com.sys.lummic.lxView.ClickType type) {
        new StringBuilder().append("onlxGroupAptHeaderEv: ").append(type);
        // A null group ignores the event, including any add or remove.
        if (group == null) return;
        if (type == com.sys.lummic.lxView.ClickType.AddBtn) {
            // createDefaultPlayer gets the header's index, so the new player is built for this
            // position.
            group.addPlayer(group.createDefaultPlayer(this, index));
            refreshLayout();
        } else if (type == com.sys.lummic.lxView.ClickType.SubBtn) {
            group.removeLastPlayer();
            refreshLayout();
        }
        new StringBuilder().append("onlxGroupAptHeaderEv: ").append(group.items.size());
    }

    /**
     * Runs once to load the configuration, repair player names and build every view, finishing
     * with bindConfig. Sizes are set later in onSizeChanged.
     */
    @Override
    public void onSetup() {

        Intent intent = getIntent();

        // Both extras may be missing. A missing config keeps the defaults of the new
        // RingGameConfig.
        gameName = intent.getStringExtra("GmInFoNameCfg");
        String str = intent.getStringExtra("GmPianoCfg");

        if (!TextUtils.isEmpty(str)) {
            try {
                // A non-zero parse code only builds discarded strings, and a JSON exception is
                // swallowed. In both cases the screen carries on with whatever the config holds.
                int nRet = ringConfig.parseJson(new JSONObject(str));
                if (nRet != 0) {
                    String.format(Locale.ENGLISH, "配置 加载: [%d]:%s", nRet, str);
                    String.format(Locale.ENGLISH, "配置 解析: [%d]:%s", nRet, ringConfig.toJson().toString());
                }
            } catch (Exception e) {
            }
        } else {
            new StringBuilder().append("配置 默认: ").append(ringConfig.toJson());
        }

        // The stored players of type 0 and type 1 are the first candidates for unnamed slots.
        PlayerStore.PlayerItem selex1 =
                PlayerStore.getInstance().getPlyItemByType(0);
        PlayerStore.PlayerItem selex2 =
                PlayerStore.getInstance().getPlyItemByType(1);
        // checkRed and checkBlk record whether the type-0 and type-1 players' nicknames are
        // already in use, so they are not handed out twice.
        boolean checkRed = false;
        boolean checkBlk = false;
        // The label lets the scan stop across both loops as soon as both nicknames have been
        // found.
        outerLoop:  // 外层循环标签

        for (int i1 = 0; i1 < ringConfig.playerGroups.size(); i1++) {
            GameConfigs.PlayerGroup g = ringConfig.playerGroups.get(i1);
            for (int i = 0; i < g.items.size(); i++) {
                if(g.items.get(i).player != null) {
                    if(!TextUtils.isEmpty(g.items.get(i).player.devName)) {
                        if(selex1 != null && g.items.get(i).player.devName.equals(selex1.nickname))
                            checkRed = true;
                        if(selex2 != null && g.items.get(i).player.devName.equals(selex2.nickname))
                            checkBlk = true;
                        if (checkRed && checkBlk) {
                            break outerLoop;  // 同时跳出内外两层循环！
                        }
                    }
                }
            }
        }

        // Gives a name to each player that has none. seqx counts unnamed players across all
        // groups. The first may get the type-0 player and the second the type-1 player, each only
        // if not in use yet, and every other one gets the default "<default> group-item" name.
        for (int i1 = 0, seqx = 0; i1 < ringConfig.playerGroups.size(); i1++) {
            GameConfigs.PlayerGroup g = ringConfig.playerGroups.get(i1);
            for (int i = 0; i < g.items.size(); i++) {
                // Players that already have a name, and null players, are left alone and do not
                // advance seqx.
                if(g.items.get(i).player != null && TextUtils.isEmpty(g.items.get(i).player.devName)) {
                    PlayerStore.PlayerItem selex = null;
                    // If the type-0 nickname is already used, selex stays null and this first
                    // unnamed slot falls back to the default name.
                    if(seqx == 0 && !checkRed) {
                        selex = selex1;
                        checkRed = true;
                    }
                    if(seqx == 1 && !checkBlk) {
                        selex = selex2;
                        checkBlk = true;
                    }
                    seqx++;
                    // The numbering starts at 1. For example, the third item of the first group
                    // becomes "<default> 1-3".
                    String devName = getString(R.string.ActGm_playerDefalut) + " " + (i1+1) + "-" + (i+1);
                    g.items.get(i).player.devName = (selex != null) ? selex.nickname : devName;
                }
            }
        }

        // 设置布局
        rootView = getMainView(1);
        // rootView is checked for null on the next line before either view is shown. If it is null
        // the method returns, so no views are built and bindConfig never runs.
        lUiCheckView = getMainView(2);
        if (rootView == null) return;
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFF_F2_F2_F2);
        lUiCheckView.setVisibility(View.VISIBLE);

        // The input window lives on the overlay layer so that it can cover the whole screen.
        checkW = new lxIptWindows(this);
        lUiCheckView.addView(checkW);

        // The title bar controls go directly into rootView, outside the scroll view, so they stay
        // fixed.
        backBtn = ViewFactory.createImageView(this, rootView, false, R.mipmap.returnbtn_nor,
                R.mipmap.returnbtn_nor, this);

        titleView = ViewFactory.createTextView(this, rootView, getString(R.string.GmInFo_tle_Memory),
                0xFF626262, 0xFF626262, 0, null);
        devListBtn = ViewFactory.createImageView(ActCfgMemory.this, rootView, false, R.mipmap.icn_devlist_nor,
                R.mipmap.icn_devlist_per, this);

        titleBar = ViewFactory.createFrame(this, rootView, 0x80666666);

        // Only contentLayout is placed in the ScrollView. All scrolling sections are children of
        // that one frame.
        scrollView = new ScrollView(ActCfgMemory.this);
        rootView.addView(scrollView);
        contentLayout = ViewFactory.createFrame(this, scrollView, 0);

        // nameView's click goes to onClick, which opens showNameInput.
        nameView = ViewFactory.createRlTextBtn(this, contentLayout, getString(R.string.ActGm_gameNameTxt),
                null, this);
        nameView.setColors(0xFF626262, 0x80626262, 0x80666666);
        nameView.setNextImgVisb(true);
        nameView.setNextImg(R.mipmap.it_nexticon_sel);

        infoTitleView = ViewFactory.createTextView(this, contentLayout, getString(R.string.ActGm_infoTle),
                0xFF626262, 0xFF626262, -1, null);
        tipView = ViewFactory.createTextView(this, contentLayout, getString(R.string.GmInFo_tip_Memory), 0x80626262,
                0x80626262, -1, null);
        // The tip text may wrap, so single-line mode is turned off and the text is aligned to the
        // top centre.
        tipView.setSingleLine(false);
        tipView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        playerTitleView = ViewFactory.createTextView(this, contentLayout, getString(R.string.ActGm_playerTle), 0xFF626262,
                0xFF626262, -1, null);
        playerPanel = ViewFactory.createFrame(this, contentLayout, 0xFFFFFFFF);

        gameTitleView = ViewFactory.createTextView(this, contentLayout, getString(R.string.ActGm_gameTle), 0xFF626262,
                0xFF626262, -1, null);
        gameTimePanel = ViewFactory.createFrame(this, contentLayout, 0xFFFFFFFF);

        // The auto-start row starts with plain two-line text. refreshLayout later replaces it with
        // the spanned version.
        final String sauto = getString(R.string.ActGm_memoryAutoStart) + "\n" +
                getString(R.string.ActGm_memoryAutoStartTip);

        // The steppers, switches and sound rows are all created inside playerPanel, and
        // refreshLayout places them in the row order it uses.
        invlView = lxTbtbView.createWithClickListener(ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_memoryDur1Gm), true, 3, 1, 60, this);

        int iconBtn = R.mipmap.swbtn_nor;
        int iconScl = R.mipmap.swbtn_sel;
        levelView = lxTbtbView.createWithClickListener(ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_memoryGmLeve), true, 2, 2, 50, this);
        ledSwitchView = lxRlTextView.createWithMid( ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_memoryIsOnLLed),
                null, true, iconBtn, iconScl, this);

        saveLevelSwitchView = lxRlTextView.createWithMid( ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_memorySaveLeve),
                null, true, iconBtn, iconScl, this);

        saveQueueSwitchView = lxRlTextView.createWithMid( ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_memorySaveQueue),
                null, true, iconBtn, iconScl, this);

        autoStartSwitchView = lxRlTextView.createWithMid( ActCfgMemory.this,
                playerPanel,
                sauto,
                null, true, iconBtn, iconScl, this);

        okSoundView = lxRlTextView.create(ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_memoryGmOkSound), null,
                true, R.mipmap.it_nextsound_sel, this);

        erSoundView = lxRlTextView.create(ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_memoryGmErSound), null,
                true, R.mipmap.it_nextsound_sel, this);

        // These defaults only last until bindConfig copies ringConfig's values over them.
        ledSwitchView.setSwBtnState(true);
        autoStartSwitchView.setSwBtnState(true);

        // The group-count stepper reports to onClickType, which adds or removes whole groups.
        devCountView = lxTbtbView.createWithClickListener(ActCfgMemory.this,
                playerPanel,
                getString(R.string.ActGm_devGoundCount), true, 1, 1, 50, this);
        // The group list sits inside playerPanel, so it scrolls with the rest of the content
        // rather than on its own.
        playerRecler = new RecyclerView(this);
        playerPanel.addView(playerRecler);
        // The adapter gets all the cell listeners: LED taps, group events (this), row clicks,
        // sound buttons, count steppers and title rows.
        playAdapter = new PlayerGroupAdapter(this, playerRecler, 0xFF626262, ledViewCbk, this,
                    devClickListener, btnCbk, tbtbCbk, rlCbk);

        // The list is given a fixed height by refreshLayout, which fits setHasFixedSize.
        playerRecler.setHasFixedSize(true);
        // The grid's span count comes from the adapter mode, and SpanSizeLookup decides how many
        // spans each header or item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(this, playAdapter.getMode());
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(playAdapter, layoutManager));
        playerRecler.setLayoutManager(layoutManager);
        playerRecler.setAdapter(playAdapter);

        delayView = lxRlTextView.create(ActCfgMemory.this,
                gameTimePanel,
                getString(R.string.ActGm_gameOnDely), null,
                false, R.mipmap.it_nexticon_sel, this);


        // Btn
        startBtn = ViewFactory.createBtn(this, rootView, false, getString(R.string.ActGm_btn_nowStart),
                0xFF626262, 0x80626262, this);
        // Start and save sit in rootView below the scroll view, so they stay visible while the
        // content scrolls.
        saveBtn = ViewFactory.createBtn(this, rootView, false, getString(R.string.ActGm_btn_save),
                0xFF626262, 0x80626262, this);

        // Must come last, after every widget it fills exists.
        bindConfig();
    }

    /**
     * Sets every size from the screen size, then calls refreshLayout, which depends on the
     * contentWidth and contentTop computed here.
     */
    @Override
    public void onSizeChanged(float width_, float height_) {
        // scaleBase is kept for getScaleBase. For example, with a height of 2000 it is 160.
        scaleBase = clampSize(height_);
        // With a height of 2000: cellH 130, btnH 100, cellSpace 48, title text 42.9 px.
        float cellH_ = height_ * 0.065f;
        float btnH_ = height_ * 0.05f;
        float cellSpace = height_ * 0.06f * 0.4f;
        float titleSize = cellH_ * 0.33f;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        ViewFactory.setBounds(0, 0, width_, height_, lUiCheckView);
        ViewFactory.setBounds(0, 0, width_, height_, checkW);
        ViewFactory.setBounds(0, 0, width_, cellH_, titleView);
        ViewFactory.setBounds(0, 0, cellH_, cellH_, backBtn);
        ViewFactory.setBounds(width_ - cellH_, 0, cellH_, cellH_, devListBtn);

        // The 1 px divider sits right under the title bar row.
        float lineY = cellH_ + 0f;
        ViewFactory.setBounds(0, lineY, width_, 1, titleBar);
        float scrollY = lineY + cellSpace * 0.5f;
        // The scroll view fills the space between the divider and the buttons, leaving one
        // cellSpace above and below the buttons. For example: scrollY 154, scrollH 2000 − 154 −
        // 196 = 1650.
        float scrollH = height_ - scrollY - (cellSpace + btnH_ + cellSpace);
        float tipH_ = cellH_ * 2;
        // For example, with a width of 1080, contentWidth = 1080 − 96 = 984.
        contentWidth = width_ - cellSpace * 2;
        ViewFactory.setBounds(0, scrollY, width_, scrollH, scrollView);

        // 底部按钮
        float btnY = scrollY + (scrollH + cellSpace);
        // -2 is the numeric value of LayoutParams.WRAP_CONTENT. The bottom padding of two button
        // heights adds space at the end of the content.
        ViewFactory.setBounds(0, 0, width_, -2, contentLayout);
        contentLayout.setPadding(0, 0, 0, (int) (btnH_ * 2));
        // The two buttons share the content width with one gap between them. For example, btnW =
        // (984 − 48)/2 = 468, start at x = 48, save at x = 564, ending at 1032, 48 px from the
        // right edge.
        float btnW = (contentWidth - cellSpace) / 2;
        ViewFactory.setBounds(cellSpace, btnY, btnW, btnH_, startBtn);
        ViewFactory.setBounds(cellSpace + btnW + cellSpace, btnY, btnW, btnH_, saveBtn);
        float btnRound = btnH_ * 0.25f;
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, btnRound, startBtn);
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, btnRound, saveBtn);
        float btnTxt = btnH_ * 0.3f;
        startBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxt);
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxt);

        infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellH_ * 0.25f);
        playerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        gameTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        // The information title sits at the top of the content, and the two-row tip follows 0.85
        // of a row below it.
        ViewFactory.setBounds(cellSpace, 0, contentWidth, cellH_, infoTitleView);
        float tipY = cellH_ * 0.85f + 0f;
        ViewFactory.setBounds(cellSpace, tipY, contentWidth, tipH_, tipView);
        // For example, nameY = 110.5 + 260 = 370.5, and contentTop = 370.5 + 130 + 48 = 548.5.
        float nameY = tipY + tipH_;
        // The name row's padding is given as a share of the row height. For example, 48/130 ≈
        // 0.37.
        float padScl = cellSpace / cellH_;
        nameView.setIdnPdScl(padScl);
        nameView.setValueRPdScl(padScl);
        ViewFactory.setBounds(0, nameY, width_, cellH_, nameView);
        contentTop = nameY + (cellH_ + cellSpace);
        // Must come after contentWidth and contentTop are set above.
        refreshLayout();
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();

    }

    /**
     * Handles the fixed steppers. Interval and levels copy the view's value into ringConfig on
     * every event.
     */
    @Override
    public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType tp) {

        com.sys.lummic.lxView.ClickType pro = tp;
        if(view == invlView) {
            ringConfig.gameInterval = view.getValue();
            new StringBuilder().append("onlxTbtbViewCbk invl: ").append(ringConfig.gameInterval);
        } else if(view == levelView) {
            ringConfig.gameLevels = view.getValue();
            new StringBuilder().append("onlxTbtbViewCbk leve: ").append(ringConfig.gameLevels);
        } else if(view == devCountView) {
            // Group count changes add a default group or remove the last one, then rebuild the
            // layout because the list height changes.
            switch (pro) {
                case AddBtn:
                    playAdapter.addGroup(playAdapter.buildDefaultGroup(ActCfgMemory.this));
                    refreshLayout();
                    break;
                case SubBtn:
                    playAdapter.removeLastGroup();
                    refreshLayout();
                    break;
                // Out-of-range events are ignored here, with no toast, unlike the per-group item
                // stepper.
                case SubErr:
                case AddErr:
                default:
                    break;
            }
            new StringBuilder().append("onlxTbtbViewCbk: ").append(ringConfig.toJson());
        }

    }

    @Override
    public void onChildAction(PlayerGroupAdapter p, PlayerGroupAdapter.ItemViewHolder h, GameConfigs.PlayerGroup data,
                              int gIdx, int iIdx, PlayerGroupAdapter.ActionType type) {
    }

    public float getScaleBase() {
        return scaleBase;
    }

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
     * Routes clicks from the title bar, the bottom buttons and the name row.
     */
    @Override
    public void onClick(View v) {

        if (v == backBtn) {
            finish();
        } else if (v == devListBtn) {
            AppUtils.startActivityWithBundle(ActCfgMemory.this, ActDevList.class, null);
        } else if (v == startBtn) {
            // Start checks the connected devices first and may stop with a toast.
            launchGameMemory(0);
        } else if(v == saveBtn) {
            checkAndSave(ringConfig);
        } else if (v == nameView) {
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
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        new StringBuilder().append("onItemClick: ").append(pos);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If this runs before onSizeChanged, contentWidth and contentTop are still 0. The layout is
        // laid out again once onSizeChanged supplies real sizes.
        refreshLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles the fixed setting rows. The switches copy their state into ringConfig. The sound
     * rows open a list preselected by the current ring uid, and the delay row opens the fixed-time
     * dialog.
     */
    @Override
    public void onItemClick2(lxRlTextView rl, com.sys.lummic.lxView.ClickType type, GameConfigs.ColorOption color) {

        // The switch state is read from the view after the click, so ringConfig follows what the
        // switch shows.
        if(rl == ledSwitchView) {
            ringConfig.initLightOn = rl.getSwBtnState();
        } else if (rl == saveLevelSwitchView) {
            ringConfig.stayLevel = rl.getSwBtnState();
        } else if (rl == saveQueueSwitchView) {
            ringConfig.staySeq = rl.getSwBtnState();
        } else if (rl == autoStartSwitchView) {
            ringConfig.autoRestart = rl.getSwBtnState();
        } else if(rl == okSoundView) {
            // The stored uid of the success ring is the starting list position.
            int pos = ringConfig.gameSuccessRing.uid;
            showSoundList(okSoundView.getText(), pos, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                    switch (action) {
                        case Ok:
                            new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                            getConfigOf(ActCfgMemory.this).gameSuccessRing.set(item);
                            getOkSoundViewOf(ActCfgMemory.this).setValue(getString(item.tid));
                            getSoundPopupOf(ActCfgMemory.this).dismiss();
                            break;
                        case Cancel:
                            getSoundPopupOf(ActCfgMemory.this).dismiss();
                            break;
                        // ItemClick only previews the sound. The list stays open until Ok or
                        // Cancel.
                        case ItemClick:
                            lxApplication.playSound(item.sid, 0);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if(rl == erSoundView) {
            // Same flow as the success sound, but writes gameFailRing and erSoundView.
            showSoundList(erSoundView.getText(), ringConfig.gameFailRing.uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                    switch (action) {
                        case Ok:
                            new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                            getConfigOf(ActCfgMemory.this).gameFailRing.set(item);
                            getErSoundViewOf(ActCfgMemory.this).setValue(getString(item.tid));
                            getSoundPopupOf(ActCfgMemory.this).dismiss();
                            break;
                        case Cancel:
                            getSoundPopupOf(ActCfgMemory.this).dismiss();
                            break;
                        case ItemClick:
                            lxApplication.playSound(item.sid, 0);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if(rl == delayView) {
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(rl.getValue());
            // The dialog starts from the stored fixed delay.
            showFixedDialog(delayView.getText(), (float) ringConfig.lightDelayFixedTime,
                   new com.sys.lummic.lxView.FixedConfirmListener(){

                        @Override
                        public void onConfirm(lxFixedTmsView basedialog) {

                            // The confirmed value is stored first, then the label is redrawn from
                            // the stored value, and only then is the popup closed.
                            getConfigOf(ActCfgMemory.this).lightDelayFixedTime = basedialog.getFixedVl();
                            updateDelayLabelOf(ActCfgMemory.this, 0, (float) getConfigOf(ActCfgMemory.this).lightDelayFixedTime);
                            getFixedPopupOf(ActCfgMemory.this).dismiss();
                        }
            });

        }

    }

    /**
     * Shows the delay with one decimal followed by the unit string.
     */
    public final void setDelayText( int idx, float value) {
        // Locale.ENGLISH keeps a dot as the decimal mark. For example, 2.5 becomes "2.5" followed
        // by the unit.
        String str = String.format(Locale.ENGLISH, "%.1f%s", value, getString(R.string.gmOvtype_Tos_unit));
        delayView.setValue(str);
    }

    /**
     * Builds the fixed-delay popup and shows it centred the same way as the other popups.
     */
    public final void showFixedDialog(String title, float value, com.sys.lummic.lxView.FixedConfirmListener checkListener) {
        // 构造 contentView
        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        // 构造 lxFixedTmsView 实例，这里是延迟时间页面
        lxFixedTmsView fixedView = lxFixedTmsView.create(ActCfgMemory.this, contentView, title, value, checkListener);

        // 校准屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float itemH_ = screenHeight * 0.06f;
        float titleH_ = itemH_ * 0.2f;
        // With a height of 2340: itemH 140.4, titleH 28.08, width 0.8 × the smaller side = 864 on
        // a 1080 px wide screen.
        float popupWidth = Math.min(screenWidth, screenHeight) * 0.8f;
        // Four rows plus four gaps, for example 561.6 + 112.32 = 673.92 px.
        float popupHeight = itemH_ * 4 + 4 * titleH_;
        fixedView.setTitleMetrics(itemH_, titleH_);
        AppUtils.setFrameMargins(0, 0, popupWidth, popupHeight, fixedView);

        // Any time popup already showing is closed before the field is replaced, so
        // getFixedPopupOf always reaches the current one.
        if (timePopupWindow != null && timePopupWindow.isShowing()) {
            timePopupWindow.dismiss();
        }
        timePopupWindow = new PopupWindow(contentView, (int) popupWidth, (int) popupHeight);
        timePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        timePopupWindow.setFocusable(true);
        timePopupWindow.setOutsideTouchable(true);
        timePopupWindow.update();
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Do nothing for now
            }
        });

        // For example, offsetX = (1080 − 864)/2 = 108 and offsetY = −2340 + 833 = −1507.
        int offsetX = (int) (screenWidth - popupWidth) / 2;
        int offsetY = (int) (-screenHeight + (screenHeight - popupHeight) / 2f);
        timePopupWindow.showAsDropDown(rootView, offsetX, offsetY);
    }


    /**
     * A ListView adapter that draws one row per DeviceConfig: a name, a round colour chip and a
     * sound button, with a divider under every row except the last. setSize must be called before
     * rows are first created, because getView computes the row geometry from width and height.
     */
    public static class RingGameConfigAdapter extends BaseAdapter{

        public Context context;
        public LayoutInflater inflater = null;

        public List<GameConfigs.DeviceConfig> items = null;


        public float width = 0f;
        public float height = 0f;
        public float iconSize = 0;

        public View.OnClickListener clickListener = null;
        public com.sys.lummic.lxView.OnTapListener btnCbk = null;

        /**
         * The listeners are attached to the views of every row, and each view is tagged with its
         * ViewHolder, so callers can find the row from the clicked view.
         */
        public RingGameConfigAdapter(Context context1,
                                     List<GameConfigs.DeviceConfig> items,
                                     View.OnClickListener listener,
                                     com.sys.lummic.lxView.OnTapListener btnClick) {
            context = context1;
            inflater = LayoutInflater.from(context1);
            this.items = items;
            this.clickListener = listener;
            this.btnCbk = btnClick;
        }

        /**
         * Affects only row views created after this call, since recycled rows keep the sizes they
         * were built with.
         */
        public void setSize(float width_, float height_) {
            width = width_;
            height = height_;
        }


        /**
         * Swaps the list and redraws every row.
         */
        public void setItems(List<GameConfigs.DeviceConfig> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * A ListView requires AbsListView.LayoutParams on its row views, so the row root gets its
         * size this way.
         */
        public final void setRect(float x, float y, float w, float h, View v) {
            v.setLayoutParams(new AbsListView.LayoutParams((int) w, (int) h));
        }

        /**
         * Places a child inside the FrameLayout row with left and top margins, which act as x and
         * y.
         */
        public final void setMarginRect(float x, float y, float w, float h, View v) {
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams((int)w, (int)h);
            params.setMargins((int) x, (int)y, 0, 0);
            v.setLayoutParams(params);
        }

        /** 获取 ListView 在 pos 处的 View，并刷新它的显示 */
        public void refreshItemAt(int pos, ListView lst) {
            // Only rows on screen have a view to update. Rows off screen are bound again when they
            // scroll in.
            int first = lst.getFirstVisiblePosition();

            int last = lst.getLastVisiblePosition();

            if (pos >= first && pos <= last) {
                // The child index is relative to the first visible row. For example, with the
                // first visible at 4 and pos 6, the child is at index 2.
                View v = lst.getChildAt(pos - first);
                bindItem(pos, (ViewHolder) v.getTag());
            }
        }

        /**
         * getCount and getItem read items directly, so items must not be null.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Fills an existing row from items[pos]. A null entry leaves the row's old content in
         * place.
         */
        public final void bindItem(int pos, ViewHolder holder) {
            GameConfigs.DeviceConfig item = items.get(pos);
            if(item == null) return;
            ViewHolder.setItem(holder, item);

            com.sys.lummic.lxView.SoundItem soundItem = item.ring;
            // An unnamed device is shown by its 1-based position. For example, pos 0 shows "Lummic
            // 1".
            String name = TextUtils.isEmpty(item.devName) ? "Lummic " + (pos + 1) : item.devName;

            ViewHolder.getTitleView(holder).setText(name);

            // The ring's tid is passed to setText.
            ViewHolder.getValueBtn(holder).setText(soundItem.tid);


            // The chip is filled with the device colour and has a 1 px dark border. Its radius is
            // half of iconSize, so it is round.
            AppUtils.setRoundBackground(item.color.color, 1, 0xFF333333, iconSize*0.5f,
                    ViewHolder.getLabelBox(holder));

        }

        /**
         * Builds a row only when there is no view to recycle. A recycled view's holder is read
         * from its tag, and either way the divider and the contents are set again.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row is a FrameLayout whose children are positioned with margins by
            // setMarginRect.
            if(convertView == null) {
                FrameLayout contetView = new FrameLayout(context);
                holder = new ViewHolder(context);

                // 标题控件
                TextView title = ViewFactory.createTextView(context, contetView, null,
                        0xFF626262, 0x80626262, -1, clickListener);
                // The holder keeps each child so that bindItem can update the row without looking
                // views up.
                ViewHolder.setTitleView(holder, title);
                ViewGroup iconBox = ViewFactory.createGroup(context, contetView, 0, clickListener);
                ViewHolder.setIconBox(holder, iconBox);
                FrameLayout labelBox = ViewFactory.createFrame(context, ViewHolder.getIconBox(holder), 0);
                ViewHolder.setLabelBox(holder, labelBox);
                ViewHolder.setValueBtn(holder, lxHTextBtn.createWithTextLeft(context, contetView,
                        R.mipmap.it_nextsound_sel, R.mipmap.it_nextsound_sel,
                        null, 0xFF626262, 0x80626262, true, this.btnCbk));

                FrameLayout hr_inline = ViewFactory.createFrame(context, contetView, 0x80666666);
                ViewHolder.setDivider(holder, hr_inline);

                ViewHolder.getValueBtn(holder).setIconScl(0.5f, 1.0f);
                ViewHolder.getValueBtn(holder).setGy(1);

                // Tagging the row and each clickable child with the holder lets clickListener and
                // btnCbk get back to the row's data.
                contetView.setTag(holder);
                ViewHolder.getIconBox(holder).setTag(holder);
                ViewHolder.getValueBtn(holder).setTag(holder);
                ViewHolder.getTitleView(holder).setTag(holder);
                // 计算尺寸
                float width_ = width;
                // For example, with a 900×100 row: btnW 800, txtW 280, icon 40, icon offset 30,
                // text 30 px.
                float height_ = height;
                float btnW = width_ - height_;
                float txtW = btnW*0.35f;
                float r_name_w = txtW;
                float c_icsize = height_*0.4f;
                float c_05_off = (height_ - c_icsize) / 2;
                float f_txt_size = height_ * 0.3f;
                // iconSize is set when a row is created and used by bindItem for the chip radius.
                iconSize = c_icsize;

                // The row's size is set through setRect.
                setRect(0, 0, width_, height_, contetView);
                setMarginRect(0, 0, r_name_w, height_, ViewHolder.getTitleView(holder));
                setMarginRect(r_name_w, 0, height_, height_, ViewHolder.getIconBox(holder));
                setMarginRect(c_05_off, c_05_off, c_icsize, c_icsize, ViewHolder.getLabelBox(holder));
                // The title spans 0–280 and the icon box 280–380, and the value button fills 380
                // to the right end, with a width of 520.
                setMarginRect(txtW + height_, 0, btnW - txtW, height_,
                                ViewHolder.getValueBtn(holder));
                // The divider is a 1 px line at the bottom edge of the row.
                setMarginRect(0, height_ - 1, width_, 1, ViewHolder.getDivider(holder));

                ViewHolder.getTitleView(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, f_txt_size);

                String.format(Locale.ENGLISH, "SetItemView 0: %d  x:%.1f  y:%.1f", pos, width_, height_);

                convertView = contetView;
            } else {
                // Recycled rows keep the sizes they were built with. Changes made later through
                // setSize show only in rows created after them.
                holder = (ViewHolder)convertView.getTag();
            }

            // Visibility is set on every bind because a recycled row may have been the last row
            // before.
            int visb = (pos == items.size() - 1) ? View.GONE:View.VISIBLE;
            ViewHolder.getDivider(holder).setVisibility(visb);


            new StringBuilder().append("getView position: ").append(pos);
            // Binding happens after the divider update, for new and recycled rows alike.
            bindItem(pos, holder);

            return convertView;
        }

        /**
         * Holds the child views of one row and the DeviceConfig last bound to it, reached through
         * static get and set helpers.
         */
        public static class ViewHolder {

            public TextView titleView;
            public ViewGroup iconBox;
            public ViewGroup labelBox;
            public lxHTextBtn valueBtn;
            public FrameLayout divider;
            public GameConfigs.DeviceConfig item = null;
            public Context context;

            public ViewHolder(Context ctx) {
                context = ctx;
            }

            public static FrameLayout getDivider(ViewHolder holder) {
                return holder.divider;
            }

            public static TextView getTitleView(ViewHolder holder) {
                return holder.titleView;
            }

            public static ViewGroup getLabelBox(ViewHolder holder) {
                return holder.labelBox;
            }

            public static ViewGroup getIconBox(ViewHolder holder) {
                return holder.iconBox;
            }

            public static lxHTextBtn getValueBtn(ViewHolder holder) {
                return holder.valueBtn;
            }

            public static void setDivider(ViewHolder holder, FrameLayout divider) {
                holder.divider = divider;
            }

            public static void setTitleView(ViewHolder holder, TextView titleView) {
                holder.titleView = titleView;
            }

            public static void setLabelBox(ViewHolder holder, ViewGroup labelBox) {
                holder.labelBox = labelBox;
            }

            public static void setIconBox(ViewHolder holder, ViewGroup iconBox) {
                holder.iconBox = iconBox;
            }

            public static void setItem(ViewHolder holder, GameConfigs.DeviceConfig item) {
                holder.item = item;
            }

            public static void setValueBtn(ViewHolder holder, lxHTextBtn valueBtn) {
                holder.valueBtn = valueBtn;
            }
        }
    }

}
