/*
 * Builds and runs an Android screen for editing one GameConfigs.StepModeConfig. onSetup parses the
 * config from the launching intent, fills in missing player names, creates every view and hands
 * the config's player groups to a DeviceGroupAdapter-backed grid, and bindConfigToViews then
 * copies config values into the widgets. Layout has two stages: onSizeChanged places the fixed
 * header, the scroll area and the bottom buttons and records contentWidth and contentBottom, then
 * layoutAll stacks the settings sections below contentBottom. layoutAll runs again whenever group
 * or item counts change and on every resume. User edits arrive through listener callbacks and
 * picker popups centred over contentLayout, and each one writes into the shared sequenceCfg before
 * refreshing the row text. The bottom buttons either start the play activity with the config as
 * JSON plus connected device addresses, or save the config through PlayerStore.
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
import android.view.LayoutInflater;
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
import com.sys.lummic.activity.gamePlay.ActGmSequence;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxDlyTmsView;
import com.sys.lummic.lxView.lxDlyTmsView1;
import com.sys.lummic.lxView.lxGmTmsView1;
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

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.DeviceGroupAdapter;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import unnamed.PlayerStore;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;

/**
 * The activity is itself the listener for its own buttons, steppers and text rows created in
 * onSetup, and the change listener for the device grid adapter. The anonymous listener fields
 * below serve the adapter's cells instead. Callbacks tell their sources apart by comparing the
 * view reference against the stored fields.
 */
public class ActCfgSequence extends ActBasic implements View.OnClickListener, AdapterView.OnItemClickListener,
        com.sys.lummic.lxView.ClickListener, DeviceGroupAdapter.ChangeListener {
    public static final String TAG = "ActCfgSequence";

    /**
     * clampRowHeight uses these three values: the height is scaled by ROW_SCALE, then clamped to
     * the MIN_ROW_HEIGHT..MAX_ROW_HEIGHT range.
     */
    public static final float ROW_SCALE = 0.08f;
    public static final float MAX_ROW_HEIGHT = 180f;
    public static final float MIN_ROW_HEIGHT = 80f;

    //---------------------------------------------------------------------------------------------
    public BleUtil bleUtil = BleUtil.getInstance();

    /**
     * The one config instance this screen edits. Every listener, the adapter (through setGroups)
     * and both save paths work on this object, and onSetup parses into it in place, so it is final
     * rather than replaced.
     */
    public final GameConfigs.StepModeConfig sequenceCfg = new GameConfigs.StepModeConfig();


    /**
     * contentLayout is main view 1 and holds the whole screen. Every popup is shown as a drop-down
     * anchored to it. overlayLayout is main view 2 and hosts the name input window above the
     * content.
     */
    public ViewGroup contentLayout = null;
    public ViewGroup overlayLayout = null;

    /**
     * Added to overlayLayout in onSetup and sized to the full screen in onSizeChanged.
     * showGameNameInput reuses it for each edit.
     */
    public lxIptWindows nameInputWindow = null;

    public lxImg backBtn = null;
    public TextView titleText = null;
    public lxImg devListBtn = null;
    public ViewGroup headerDivider = null;
    public ScrollView scrollView = null;
    public FrameLayout scrollContent = null;

    /**
     * The text shown on this button is what both save paths copy into gameName, and the empty-name
     * check reads it too.
     */
    public lxRlTextBtn gameNameBtn = null;

    public TextView infoTitleText = null;
    public TextView tipText = null;

    public TextView generalTitleText = null;
    public ViewGroup generalContainer = null;
    /**
     * The two steppers in the general section. The activity-level onClickType copies their values
     * into gameRounds and gameInterval.
     */
    public lxTbtbView gmCountView = null;
    public lxTbtbView tsDurView = null;

    public TextView playerTitleText = null;
    public ViewGroup playerContainer = null;
    /**
     * onSetup hides this switch, yet bindConfigToViews still turns it on and copies its state into
     * hitVoc.
     */
    public lxRlTextView allAtOnceOnSwitch = null;
    public lxRlTextView allAtOnceOffLampView = null;
    /**
     * Hidden in onSetup. layoutAll checks its visibility to decide whether the player section gets
     * a third fixed row.
     */
    public lxRlTextView playerTitleView = null;
    /**
     * Shows the group count rather than the device count. Its add and subtract taps add or remove
     * whole groups through the adapter.
     */
    public lxTbtbView devCountView = null;
    public RecyclerView devRecycler = null;
    /**
     * Owns the grid cells for sequenceCfg.playerGroups. Its device and group counts drive
     * updateDevCount, and its content height drives layoutAll.
     */
    public DeviceGroupAdapter sequenceAdapter = null;

    public TextView gameTitleText = null;
    public ViewGroup gameContainer = null;
    public lxRlTextView offLedView = null;                         // 开灯后灭灯方式
    public lxRlTextView onDelayView = null;                        // 开灯延时
    public lxRlTextView durationView = null;                       // 游戏持续时间

    public lxBtn nowStartBtn = null;
    public lxBtn touchStartBtn = null;
    public lxBtn saveBtn = null;

    /**
     * Taken from the intent extra "GmInFoNameCfg". When it is non-empty, it takes priority over
     * the config's own localized name in bindConfigToViews.
     */
    public String gameInfoName = null;
    /**
     * Set from clampRowHeight on each size change and only read back through getRowHeight.
     */
    public float rowHeight = 0f;
    /**
     * The screen width minus two spacing units, set in onSizeChanged. layoutAll uses it as the
     * width of every section.
     */
    public float contentWidth = 0f;
    /**
     * A single decoration instance, so layoutAll can remove it and add it back without stacking
     * duplicate spacing on the grid.
     */
    public final GridSpaceDecoration gridSpaceDecoration = new GridSpaceDecoration(0, 0);
    /**
     * The y position inside the scroll content where the general section starts. It is written by
     * onSizeChanged after the name button is placed.
     */
    public float contentBottom = 0f;

    public final GameConfigs.ColorOption defaultColor = GameConfigs.findLightByLevel(0);
    /**
     * Each show method builds a new PopupWindow and stores it here, so callbacks can dismiss
     * whichever window is currently open through these fields.
     */
    public PopupWindow colorPopup = null;
    public PopupWindow soundPopup = null;
    public PopupWindow gmTmsPopup = null;
    public PopupWindow dlyTmsPopup = null;

    /**
     * Returns isNameUsed's code: -1 for an empty name, 1 when a player in the config already has
     * it, and 0 otherwise.
     */
    public static int checkNameUsed(ActCfgSequence act, String last) {
        return act.isNameUsed(last);
    }

    public static void runShowSaveDoneDialog(ActCfgSequence act) {
        act.showSaveDoneDialog();
    }

    /**
     * This forwarder and the ones near it let the anonymous listener classes reach private methods
     * and fields through an explicit activity reference.
     */
    public static void setOffLedState(ActCfgSequence act, int offledtype, float mOffLampTime) {
        act.updateOffLedText(offledtype, mOffLampTime);
    }

    public static GameConfigs.StepModeConfig getSequenceCfg(ActCfgSequence act) {
        return act.sequenceCfg;
    }

    public static lxRlTextView getAllOffLampView(ActCfgSequence act) {
        return act.allAtOnceOffLampView;
    }

    public static void setOnDelayState(ActCfgSequence act, int lightDelayMode, float lightDelayFixedTime, float lightDelayRandomMin, float lightDelayRandomMax) {
        act.updateOnDelayText(lightDelayMode, lightDelayFixedTime, lightDelayRandomMin, lightDelayRandomMax);
    }

    public static PopupWindow getColorPopup(ActCfgSequence act) {
        return act.colorPopup;
    }

    public static void relayoutViews(ActCfgSequence act) {
        act.layoutAll();
    }

    /**
     * Handles taps on an LED preview inside a grid cell. The cell's holder comes from the view
     * tag. The chosen colour goes into the device model only when that tag is a CellHolder, but
     * the LED view is updated in both cases.
     */
    public com.sys.lummic.lxView.ClickListener ledClickListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClick2(final lxLed8x8View ledView) {
            Object holderTag = ledView.getTag();
            // A null holder means the view was not tagged by the adapter. In that case only the
            // LED view changes and the config keeps its old colour.
            final DeviceGroupAdapter.CellHolder holder = holderTag instanceof DeviceGroupAdapter.CellHolder
                    ? (DeviceGroupAdapter.CellHolder) holderTag : null;
            openColorPicker(ActCfgSequence.this, ledView.ledData, new com.sys.lummic.lxView.ColorSelectListener() {
                @Override
                public void onColorSelected(lxSelColorView view, GameConfigs.ColorOption option) {
                    String.format(Locale.ENGLISH, "颜色选择: %s", option.toString());
                    if (holder != null) {
                        // copyFrom writes into the device's existing colour object, so the config
                        // that gets saved or played sees the new colour without the object being
                        // replaced.
                        holder.device.color.copyFrom(option);
                    }
                    ledView.set(option);
                    // colorPopup was set by showColorPickerWith just before this callback could
                    // fire, so dismissing it closes the picker that produced the result.
                    getColorPopup(ActCfgSequence.this).dismiss();
                }

                @Override
                public void onCancel(lxSelColorView view) {
                    getColorPopup(ActCfgSequence.this).dismiss();
                }
            });
        }

    };

    /**
     * Handles taps on two parts of a device cell, told apart by reference: the label opens a
     * device-number list, and the LED view opens the colour picker for that device.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object holderTag = view.getTag();
            if (!(holderTag instanceof DeviceGroupAdapter.CellHolder)) {
                return;
            }
            final DeviceGroupAdapter.CellHolder holder = (DeviceGroupAdapter.CellHolder) holderTag;
            if (view == holder.labelText) {
                new StringBuilder()
                        .append("onItemClick: 设备 ")
                        .append(holder.device != null ? holder.device.devNo : 0)
                        .append("  ")
                        .append(holder.item != null ? holder.item.player.devCount : -1);
                // One entry per device of the cell's player, numbered from 1. For example,
                // devCount 3 gives entries with uid 1, 2 and 3. With a devCount of 0 the list is
                // empty, and showSoundListWindow then returns without showing anything.
                List<com.sys.lummic.lxView.SoundItem> soundItems = new ArrayList<>();
                for (int devIndex = 0; devIndex < holder.item.player.devCount; ++devIndex) {
                    int devNo = devIndex + 1;
                    soundItems.add(new com.sys.lummic.lxView.SoundItem(devNo, "Lightpad " + devNo));
                }
                String title = getString(R.string.bleListTitle);
                // The device's current number is passed as the preselected id. Entries are
                // numbered from 1, so a missing device (0) preselects nothing in that list.
                int selectedIndex = holder.device != null ? holder.device.devNo : 0;
                openSoundList(ActCfgSequence.this, title, selectedIndex, soundItems, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                        switch (action) {
                            case Ok:
                                new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                // The chosen entry's uid is the device number, so the cell is
                                // rebound to that device, and refreshViews redraws its label.
                                holder.device.devNo = item.uid;
                                holder.refreshViews();
                                getSoundPopup(ActCfgSequence.this).dismiss();
                                break;
                            case Cancel:
                                getSoundPopup(ActCfgSequence.this).dismiss();
                                break;
                        }
                    }
                });
            } else if (view == holder.ledView) {
                openColorPicker(ActCfgSequence.this, holder.device.color, new com.sys.lummic.lxView.ColorSelectListener() {
                    @Override
                    public void onColorSelected(lxSelColorView view, GameConfigs.ColorOption option) {
                        String.format(Locale.ENGLISH, "颜色选择: %s", option.toString());
                        holder.device.color.copyFrom(option);
                        holder.refreshViews();
                        getColorPopup(ActCfgSequence.this).dismiss();
                    }

                    @Override
                    public void onCancel(lxSelColorView view) {
                        getColorPopup(ActCfgSequence.this).dismiss();
                    }
                });
            }
        }
    };

    /**
     * Handles the next button in a cell header. It opens the shared sound list preselected on the
     * device's current ring option. Taps on list items only preview the sound; Ok stores the
     * choice and closes the list.
     */
    public com.sys.lummic.lxView.OnTapListener headerBtnListener = new com.sys.lummic.lxView.OnTapListener() {
        @Override
        public void onTap(lxHTextBtn view) {
            Object holderTag = view.getTag();
            if (!(holderTag instanceof DeviceGroupAdapter.CellHolder)) {
                return;
            }
            final DeviceGroupAdapter.CellHolder holder = (DeviceGroupAdapter.CellHolder) holderTag;
            if (view == holder.nextButton) {
                String title = holder.labelText.getText().toString();
                int selectedIndex = holder.device != null ? holder.device.ringOption.uid : 0;
                openSoundList(ActCfgSequence.this, title, selectedIndex, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                        switch (action) {
                            case Ok:
                                new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                // set copies the chosen item into the device's existing ring
                                // option, and refreshViews shows the new choice in the cell.
                                holder.device.ringOption.set(item);
                                holder.refreshViews();
                                getSoundPopup(ActCfgSequence.this).dismiss();
                                break;
                            case Cancel:
                                getSoundPopup(ActCfgSequence.this).dismiss();
                                break;
                            case ItemClick:
                                // 播放点击条目音乐
                                int play_sound = lxApplication.playSound(item.sid, 0);
                                new StringBuilder().append("onlxSelSoundViewCbk: ret:").append(play_sound);

                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles the two steppers inside a content holder. The step-count stepper appends or removes
     * PianoDevice items for that player. The device-count stepper sets how many devices the player
     * uses.
     */
    public final com.sys.lummic.lxView.ClickListener tbtbListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType clickType) {
            Object holderTag = view.getTag();
            if (!(holderTag instanceof DeviceGroupAdapter.ContentHolder)) {
                return;
            }
            DeviceGroupAdapter.ContentHolder holder = (DeviceGroupAdapter.ContentHolder) holderTag;
            if (view == holder.stepCountView) {
                new StringBuilder()
                        .append("onlxTbtbViewCbk: ")
                        .append(clickType)
                        .append(" ")
                        .append(holder.item.player != null ? holder.item.player.devCount : -1);
                switch (clickType) {
                    case AddBtn: {
                        // Clamped to at least 1 so the modulo below cannot divide by zero. A
                        // missing player also falls back to 1.
                        int maxCount = Math.max(1, holder.item.player != null ? holder.item.player.devCount : 1);
                        int itemAllIndex = holder.item.items.size() + 0;
                        // Device numbers cycle through 1..maxCount as items are added. With 4
                        // existing items and a devCount of 3, itemAllIndex is 4 and devNo becomes
                        // 4 % 3 + 1 = 2.
                        GameConfigs.PianoDevice newDevice = new GameConfigs.PianoDevice(1, itemAllIndex + 1);
                        newDevice.devNo = holder.item.items.size() % maxCount + 1;
                        new StringBuilder().append("onlxTbtbViewCbk: ").append(newDevice.toJson());
                        holder.item.addItem(newDevice);
                        // The grid height depends on the item count, so the whole page is laid out
                        // again after adding.
                        relayoutViews(ActCfgSequence.this);
                        break;
                    }

                    case AddErr:
                    case SubErr:
                        // Both limit errors show the same toast, with 2 and 50 formatted into the
                        // message.
                        AppUtils.showToast(ActCfgSequence.this, String.format(Locale.ENGLISH, getString(R.string.promitview_minValue), 2, 50));
                        break;

                    case SubBtn:
                        // Removes the last item only while more than two remain. A player with
                        // exactly two items is left unchanged.
                        if (holder.item.items.size() > 2) {
                            holder.item.items.remove(holder.item.items.size() - 1);
                            relayoutViews(ActCfgSequence.this);
                        }
                        break;
                }
                new StringBuilder()
                        .append("onlxTbtbViewCbk: ")
                        .append(getSequenceCfg(ActCfgSequence.this).toJson());
            } else if (view == holder.deviceCountView) {
                if (holder.item.player != null) {
                    // The stepper's value becomes the player's device count, and the holder's
                    // clampCounts runs right after to adjust the holder's counts to it.
                    holder.item.player.devCount = view.getValue();
                    holder.clampCounts();
                    new StringBuilder().append("onlxTbtbViewCbk: ").append(holder.item.player.devCount);
                }
            }
        }
    };

    /**
     * Only a text tap on a content holder's title row does anything here: it opens a list of
     * stored player nicknames so the row's player can be picked by name.
     */
    public final com.sys.lummic.lxView.ClickListener rlTextListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onItemClick2(lxRlTextView view, com.sys.lummic.lxView.ClickType clickType, GameConfigs.ColorOption color) {
            Object holderTag = view.getTag();
            if (!(holderTag instanceof DeviceGroupAdapter.ContentHolder)) {
                return;
            }
            final DeviceGroupAdapter.ContentHolder holder = (DeviceGroupAdapter.ContentHolder) holderTag;
            new StringBuilder()
                    .append("onlxRlTextViewCbk 1: ")
                    .append(clickType).append("  ")
                    .append(view.getValue());
            if (view == holder.titleView && clickType == com.sys.lummic.lxView.ClickType.TxtClikc) {
                List<com.sys.lummic.lxView.SoundItem> options = new ArrayList<>();
                int count = 0;
                // Entries take their uid from the position in the store's player list, so a later
                // Ok stores that index as the player id.
                for (PlayerStore.PlayerItem playerItem : PlayerStore.getInstance().getPlyList()) {
                    options.add(new com.sys.lummic.lxView.SoundItem(count, playerItem.nickname));
                    ++count;
                }
                // Pulls a stored player id back to the last valid index when the store list has
                // shrunk. With an empty list the id becomes -1, and the list below is not shown at
                // all.
                if (holder.item.player != null && holder.item.player.id > (options.size() - 1)) {
                    holder.item.player.id = options.size() - 1;
                }

                openSoundListWithSub(ActCfgSequence.this, getString(R.string.ActGm_playerTitle), holder.item.player != null ? holder.item.player.devName : null, options, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                        switch (action) {
                            case Ok: {
                                new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                // A name already assigned to any player in the config is refused,
                                // including the name this row already holds. The early return
                                // skips the dismiss, so the list stays open for another choice.
                                if (checkNameUsed(ActCfgSequence.this, item.svl) == 1) {
                                    AppUtils.showToast(ActCfgSequence.this, getString(R.string.ActGm_playerExitOnList));
                                    return;
                                }

                                if (holder.item.player != null) {
                                    holder.item.player.id = item.uid;
                                    holder.item.player.devName = item.svl;
                                }
                                holder.titleView.setValue(item.svl);
                                getSoundPopup(ActCfgSequence.this).dismiss();
                                break;
                            }

                            case Cancel:
                                getSoundPopup(ActCfgSequence.this).dismiss();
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
     * Opens the full-screen colour picker preselected on currentColor and stores it in colorPopup
     * for the caller's later dismiss.
     */
    public static void openColorPicker(ActCfgSequence act, GameConfigs.ColorOption currentColor, com.sys.lummic.lxView.ColorSelectListener colorSelectListener) {
        act.showColorPickerWith(currentColor, colorSelectListener);
    }

    public static PopupWindow getSoundPopup(ActCfgSequence act) {
        return act.soundPopup;
    }

    public static lxRlTextBtn getGameNameBtn(ActCfgSequence act) {
        return act.gameNameBtn;
    }

    public static lxBtn getSaveBtn(ActCfgSequence act) {
        return act.saveBtn;
    }

    public static PopupWindow getGmTmsPopup(ActCfgSequence act) {
        return act.gmTmsPopup;
    }

    public static PopupWindow getDlyTmsPopup(ActCfgSequence act) {
        return act.dlyTmsPopup;
    }

    /**
     * Converts the end-condition fields into row text: model 0 shows the time with its unit, model
     * 2 the hit count with its unit, model 1 a fixed all-off label, and any other model passes
     * null to the row.
     */
    public static void setDurTmsState(ActCfgSequence act, int gameOverModel, int gameOverTime, int gameOverFrequency) {
        act.updateDurTmsText(gameOverModel, gameOverTime, gameOverFrequency);
    }

    public final void updateDurTmsText(int gameOverModel, int gameOverTime, int gameOverFrequency) {
        String gmOver = null;
        switch (gameOverModel) {
            case 0:
                // For example, model 0 with gameOverTime 60 shows "60" followed by the time unit
                // string.
                gmOver = String.format(Locale.ENGLISH, "%d%s", gameOverTime, getString(R.string.gmOvtype_Tos_unit));
                break;
            case 2:
                gmOver = String.format(Locale.ENGLISH, "%d%s", gameOverFrequency, getString(R.string.gmOvtype_countTos_unit));
                break;
            case 1:
                gmOver = getString(R.string.gmAllAtOnce_allOff);
                break;
            default:

                break;
        }
        new StringBuilder().append("setDurTmsState: ").append(gameOverModel).append("  ").append(gameOverTime).append("  ").append(gameOverFrequency);
        durationView.setValue(gmOver);
    }

    /**
     * Builds the off-light dialog. Sizes are based on j, 6% of the display height: width is 80% of
     * the shorter side and height is 6j. On a 1080x2400 display, j is 144, so the dialog is 864 by
     * 864.
     */
    private void showDlyTms1Window(String title, final int stepMode, float mOffLampTime, com.sys.lummic.lxView.Dly1ConfirmListener dly1ConfirmListener) {
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);

        // 创建选择组件实例
        final lxDlyTmsView1 lxTmsView = lxDlyTmsView1.create(ActCfgSequence.this, contentView, title, stepMode, mOffLampTime, dly1ConfirmListener);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;

        // 行高作为基准单位
        float j = displayHeight * 0.06f;
        float width = Math.min(displayWidth, displayHeight) * 0.8f;
        float height = j * 6.0f;
        lxTmsView.setTitleMetrics(j,      j * 0.20f);
        // 设置选择组件的基本属性
        AppUtils.setFrameMargins(0.0f, 0.0f, width, height, lxTmsView);

        // An open dialog of the same kind is dismissed before the field is replaced, so two
        // stacked windows never share one field.
        if (dlyTmsPopup != null) {
            if (dlyTmsPopup.isShowing()) {
                dlyTmsPopup.dismiss();
            }
        }
        dlyTmsPopup = new PopupWindow(contentView, (int) width, (int) height);
        //设置mPopWindow框的背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        dlyTmsPopup.setBackgroundDrawable(cd);
        dlyTmsPopup.setFocusable(true);
        dlyTmsPopup.setOutsideTouchable(true);
        dlyTmsPopup.update();
        dlyTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The cast applies to the width difference before halving, which gives an integer x offset
        // that centres the popup; 1080 - 864 = 216 gives 108.
        final int menuX = (int) (displayWidth - width) / 2;
        // showAsDropDown places the popup below the anchor, so the offset first moves up a full
        // display height, then down by half the free space. For a 2400-high display and an
        // 864-high dialog this is -2400 + 768 = -1632.
        final float menuY = -displayHeight + (displayHeight - height) / 2.0f;
        dlyTmsPopup.showAsDropDown(contentLayout, menuX, (int) menuY);
    }

    /**
     * Same centring and sizing as the off-light dialog, but 7j tall for the extra random range
     * controls. It holds the light delay mode, fixed time and random bounds.
     */
    private void showDlyTmsWindow(String title, final int stepMode, float fixedTime, float randomMin, float randomMax, com.sys.lummic.lxView.DlyConfirmListener dlyConfirmListener) {
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);

        // 创建选择组件实例
        final lxDlyTmsView lxTmsView = lxDlyTmsView.create(ActCfgSequence.this, contentView, title, stepMode, fixedTime, randomMin, randomMax, dlyConfirmListener);
        lxTmsView.setFixedRange(fixedTime, 0.5f, 10.0f, 0.5f);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;

        // 行高作为基准单位
        float j = displayHeight * 0.06f;
        float width = Math.min(displayWidth, displayHeight) * 0.8f;
        float height = j * 7.0f;
        lxTmsView.setTitleMetrics(j,      j * 0.20f);
        // 设置选择组件的基本属性
        AppUtils.setFrameMargins(0.0f, 0.0f, width, height, lxTmsView);

        if (dlyTmsPopup != null) {
            if (dlyTmsPopup.isShowing()) {
                dlyTmsPopup.dismiss();
            }
        }
        dlyTmsPopup = new PopupWindow(contentView, (int) width, (int) height);
        //设置mPopWindow框的背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        dlyTmsPopup.setBackgroundDrawable(cd);
        dlyTmsPopup.setFocusable(true);
        dlyTmsPopup.setOutsideTouchable(true);
        dlyTmsPopup.update();
        dlyTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        final int menuX = (int) (displayWidth - width) / 2;
        final float menuY = -displayHeight + (displayHeight - height) / 2.0f;
        dlyTmsPopup.showAsDropDown(contentLayout, menuX, (int) menuY);
    }

    /**
     * Same construction as the delay dialogs, 8j tall. Note the order: the hit count comes before
     * the time, both here and when this is called from onItemClick2.
     */
    private void showGmTmsWindow(String title, final int stepMode, int gameOverFrequency, int gameOverTime, com.sys.lummic.lxView.OnConfirmListener onConfirmListener) {
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);

        // 创建选择组件实例
        final lxGmTmsView1 lxTmsView = lxGmTmsView1.create(ActCfgSequence.this, contentView, title, stepMode, gameOverFrequency, gameOverTime, onConfirmListener);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;

        // 行高作为基准单位
        float j = displayHeight * 0.06f;
        float width = Math.min(displayWidth, displayHeight) * 0.8f;
        float height = j * 8.0f;
        lxTmsView.setTitleAndGap(j,      j * 0.20f);
        // 设置选择组件的基本属性
        AppUtils.setFrameMargins(0.0f, 0.0f, width, height, lxTmsView);

        if (gmTmsPopup != null) {
            if (gmTmsPopup.isShowing()) {
                gmTmsPopup.dismiss();
            }
        }
        gmTmsPopup = new PopupWindow(contentView, (int) width, (int) height);
        //设置mPopWindow框的背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        gmTmsPopup.setBackgroundDrawable(cd);
        gmTmsPopup.setFocusable(true);
        gmTmsPopup.setOutsideTouchable(true);
        gmTmsPopup.update();
        gmTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        final int menuX = (int) (displayWidth - width) / 2;
        final float menuY = -displayHeight + (displayHeight - height) / 2.0f;
        gmTmsPopup.showAsDropDown(contentLayout, menuX, (int) menuY);
    }

    /**
     * Square picker whose side is 60% of the shorter display side, with a corner radius of half
     * the side, so the background is round. On a 1080-wide portrait display the side is 648 and
     * the radius 324.
     */
    private void showColorPicker(final com.sys.lummic.lxView.ColorSelectListener cbk) {
        final lxSelColorView colorView = new lxSelColorView(ActCfgSequence.this);
        colorView.listener = cbk;

        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        contentView.addView(colorView);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;

        float smallLen = Math.min(displayWidth, displayHeight) * 0.60f;
        AppUtils.setFrameMargins(0.0f, 0.0f, smallLen, smallLen, colorView);
        AppUtils.setRoundBackground(0, 0, 0, smallLen * 0.5f, colorView);

        final int nSmallLen = (int) smallLen;
        colorPopup = new PopupWindow(contentView, nSmallLen, nSmallLen);
        //设置mPopWindow框的背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        colorPopup.setBackgroundDrawable(cd);
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        final int menuX = (int) (displayWidth - smallLen) / 2;
        final float menuY = -displayHeight + (displayHeight - smallLen) / 2.0f;
        colorPopup.showAsDropDown(contentLayout, menuX, (int) menuY);
    }

    /**
     * Full-screen colour picker. It uses the LED matrix mode while the BLE utility is filtering
     * and the plain colour mode otherwise, and starts from currentColor.
     */
    private void showColorPickerWith(GameConfigs.ColorOption currentColor, final com.sys.lummic.lxView.ColorSelectListener cbk) {
        final lxSelColorView colorView = new lxSelColorView(ActCfgSequence.this,
                BleUtil.getInstance().isFiltering() ? com.sys.lummic.lxView.ColorMode.Led8x8 : com.sys.lummic.lxView.ColorMode.Color,
                currentColor);
        colorView.listener = cbk;

        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        contentView.addView(colorView);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;

        // 全屏显示
        AppUtils.setFrameMargins(0.0f, 0.0f, displayWidth, displayHeight, colorView);

        colorPopup = new PopupWindow(contentView, (int) displayWidth, (int) displayHeight);
        //设置mPopWindow框的背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        colorPopup.setBackgroundDrawable(cd);
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // With the popup as large as the display, these offsets work out to x = 0 and y =
        // -displayHeight.
        final int menuX = (int) (displayWidth - displayWidth) / 2;
        final float menuY = -displayHeight + (displayHeight - displayHeight) / 2.0f;
        colorPopup.showAsDropDown(contentLayout, menuX, (int) menuY);
    }

    public static void openSoundList(ActCfgSequence act, String title, int curlID, List<com.sys.lummic.lxView.SoundItem> soundList, com.sys.lummic.lxView.ResultListener listener) {
        act.showSoundListWindow(title, curlID, soundList, listener);
    }

    public static void openSoundListWithSub(ActCfgSequence act, String title, String subTitle, List<com.sys.lummic.lxView.SoundItem> soundList, com.sys.lummic.lxView.ResultListener listener) {
        act.showSoundListWindowWithSub(title, subTitle, soundList, listener);
    }

    /**
     * Does nothing for a null or empty list, so the listener is never called and soundPopup keeps
     * its previous value. Otherwise the list window is preselected by id.
     */
    private void showSoundListWindow(String title, int curlID, List<com.sys.lummic.lxView.SoundItem> soundList, com.sys.lummic.lxView.ResultListener resultListener) {
        if (soundList == null || soundList.size() == 0)
            return;

        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);

        // 创建选择组件实例
        final lxSelSoundView lxSSView = lxSelSoundView.createWithIndex(ActCfgSequence.this, contentView, title, curlID, soundList, resultListener);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;

        // 行高作为基准单位
        float j = displayHeight * 0.06f;
        float spacing = j * 0.20f;
        float width = Math.min(displayWidth, displayHeight) * 0.7f;
        // Height fits the items plus two header rows and spacing, capped at 60% of the display.
        // With a display height of 2400 (j = 144, spacing 28.8), 5 items need 1065.6 px; 12 items
        // would need 2073.6 px and are capped at 1440.
        float height = Math.min((soundList.size() + 2) * j + spacing * 2, displayHeight * 0.60f);
        lxSSView.setMetrics(j, spacing);
        // 设置选择组件的基本属性
        AppUtils.setFrameMargins(0.0f, 0.0f, width, height, lxSSView);
        AppUtils.setRoundBackground(0, 0, 0, spacing, lxSSView);

        if (soundPopup != null) {
            if (soundPopup.isShowing()) {
                soundPopup.dismiss();
            }
        }
        soundPopup = new PopupWindow(contentView, (int) width, (int) height);
        //设置mPopWindow框的背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        soundPopup.setBackgroundDrawable(cd);
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();
        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        final int menuX = (int) (displayWidth - width) / 2;
        final float menuY = -displayHeight + (displayHeight - height) / 2.0f;
        soundPopup.showAsDropDown(contentLayout, menuX, (int) menuY);
    }

    /**
     * Same sizing and centring as showSoundListWindow, but the list is created by name, with
     * subTitle marking the current entry instead of a numeric id.
     */
    private void showSoundListWindowWithSub(String title, String subTitle, List<com.sys.lummic.lxView.SoundItem> soundList, com.sys.lummic.lxView.ResultListener resultListener) {
        if (soundList == null || soundList.size() == 0)
            return;
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);

        // 创建选择组件实例
        final lxSelSoundView lxSSView = lxSelSoundView.createWithName(ActCfgSequence.this, contentView, title, subTitle, soundList, resultListener);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;

        // 行高作为基准单位
        float j = displayHeight * 0.06f;
        float spacing = j * 0.20f;
        float width = Math.min(displayWidth, displayHeight) * 0.7f;
        float height = Math.min((soundList.size() + 2) * j + spacing * 2, displayHeight * 0.60f);
        lxSSView.setMetrics(j, spacing);
        // 设置选择组件的基本属性
        AppUtils.setFrameMargins(0.0f, 0.0f, width, height, lxSSView);
        AppUtils.setRoundBackground(0, 0, 0, spacing, lxSSView);

        if (soundPopup != null) {
            if (soundPopup.isShowing()) {
                soundPopup.dismiss();
            }
        }
        soundPopup = new PopupWindow(contentView, (int) width, (int) height);
        //设置mPopWindow框的背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        soundPopup.setBackgroundDrawable(cd);
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();
        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        final int menuX = (int) (displayWidth - width) / 2;
        final float menuY = -displayHeight + (displayHeight - height) / 2.0f;
        soundPopup.showAsDropDown(contentLayout, menuX, (int) menuY);
    }

    /**
     * For example, 1500 scales to 120 and is kept; 800 scales to 64 and is raised to 80; 3000
     * scales to 240 and is cut to 180.
     */
    public static float clampRowHeight(float v) {
        return Math.min(Math.max(v * ROW_SCALE, MIN_ROW_HEIGHT), MAX_ROW_HEIGHT);
    }

    /**
     * Returns the pixel width and height of the text's tight glyph bounds as measured by the given
     * Paint, as a two-element array.
     */
    private static float[] measureTextSize(Paint tPaint, String text) {
        Rect bounds = new Rect();
        tPaint.getTextBounds(text, 0, text.length(), bounds);
        float width = bounds.width();
        float height = bounds.height();
        return new float[]{width, height};
    }

    /**
     * Returns -1 for a null config and -2 when a name is missing, otherwise 0. A return of 0 does
     * not mean a save happened, because the save-as choice is asynchronous and unknown
     * hasCustomCfg codes save nothing.
     */
    private int saveSequence(GameConfigs.BaseConfig pianoCfg) {
        if (pianoCfg == null) {
            return -1;
        }

        String nameBxStr = gameNameBtn.getValue();
        // Both the config's stored name and the button text must be non-empty. The stored name is
        // filled by showGameNameInput only when it was empty before.
        if (TextUtils.isEmpty(pianoCfg.gameName) || TextUtils.isEmpty(nameBxStr)) {
            AppUtils.showToast(ActCfgSequence.this, getString(R.string.promitview_gameNameEmptyTip));
            saveBtn.setEnable(false);
            // 游戏名称闪烁提示
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 3; ++i) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGameNameBtn(ActCfgSequence.this).setTextColor(0xFFFF0000);
                            }
                        });
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGameNameBtn(ActCfgSequence.this).setTextColor(0xFF626262);
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSaveBtn(ActCfgSequence.this).setEnable(true);
                        }
                    });
                }
            }).start();
            return -2;
        }

        // A result of 1 means a matching custom config already exists, so the user is asked
        // whether to save a copy or overwrite. A result of 0 adds the config as new.
        int name_use = PlayerStore.getInstance().hasCustomCfg(pianoCfg);
        if (name_use == 1) {
            showSoundListWindow(getString(R.string.saveType_SaveTitle), -1, GameConfigs.SAVE_TYPE_OPTIONS, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                    switch (action) {
                        case Ok: {
                            if (item == null) {
                                return;
                            }
                            new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                            switch (item.uid) {
                                case 0: {
                                    new StringBuilder().append("另存为 0: ").append(getSequenceCfg(ActCfgSequence.this).toJson());
                                    // The JSON round trip gives the copy its own objects, so
                                    // stamping a new id and name on it leaves sequenceCfg, and the
                                    // stored original, unchanged.
                                    final GameConfigs.StepModeConfig newSC = new GameConfigs.StepModeConfig();
                                    newSC.parseJson(getSequenceCfg(ActCfgSequence.this).toJson());
                                    newSC.setIdAndTime(System.currentTimeMillis());
                                    newSC.gameName = getGameNameBtn(ActCfgSequence.this).getValue();
                                    new StringBuilder().append("另存为 1: ").append(newSC.toJson());
                                    // The done dialog is opened from the store callback and also
                                    // right away when addCustomCfg returns 0, so it can be reached
                                    // by either route.
                                    if (PlayerStore.getInstance().addCustomCfg(newSC, new PlayerStore.ResultCallback() {
                                        @Override
                                        public void onResult(int ret, String msg, long netId) {
                                            if (ret == 0 && netId >= 0) {
                                                // On a successful sync with a non-negative network
                                                // id, the copy records that id. Otherwise it stays
                                                // local, and the done dialog opens in both cases.
                                                newSC.setNetId(netId);
                                                new StringBuilder().append("同步云端成功: ").append(newSC.toJson());
                                            } else {
                                                new StringBuilder().append("同步云端失败: ").append(newSC.toJson());
                                            }

                                            runShowSaveDoneDialog(ActCfgSequence.this);

                                        }
                                    }) == 0) {
                                        runShowSaveDoneDialog(ActCfgSequence.this);
                                    }

                                    break;
                                }
                                case 1: {
                                    // Overwrite keeps the current id and only takes the edited
                                    // name. The done dialog opens only when updateCustomCfg
                                    // returns 1.
                                    getSequenceCfg(ActCfgSequence.this).gameName = getGameNameBtn(ActCfgSequence.this).getValue();
                                    if (PlayerStore.getInstance().updateCustomCfg(getSequenceCfg(ActCfgSequence.this)) == 1) {
                                        runShowSaveDoneDialog(ActCfgSequence.this);
                                    }

                                    break;
                                }
                            }

                            getSoundPopup(ActCfgSequence.this).dismiss();
                            break;
                        }
                        case Cancel:
                            if (getSoundPopup(ActCfgSequence.this) != null && getSoundPopup(ActCfgSequence.this).isShowing()) {
                                getSoundPopup(ActCfgSequence.this).dismiss();
                            }
                            break;
                    }
                }
            });
            return 0;
        } else if (name_use == 0) {
            // A new save stamps a fresh id and time on sequenceCfg itself before adding it, unlike
            // the save-as path, which stamps a copy.
            sequenceCfg.setIdAndTime(System.currentTimeMillis());
            sequenceCfg.gameName = gameNameBtn.getValue();
            if (PlayerStore.getInstance().addCustomCfg(sequenceCfg, new PlayerStore.ResultCallback() {
                @Override
                public void onResult(int ret, String msg, long netId) {
                    if (ret == 0 && netId >= 0) {
                        getSequenceCfg(ActCfgSequence.this).setNetId(netId);
                        new StringBuilder().append("同步云端成功: ").append(getSequenceCfg(ActCfgSequence.this).toJson());
                    } else {
                        new StringBuilder().append("同步云端失败: ").append(getSequenceCfg(ActCfgSequence.this).toJson());
                    }

                    runShowSaveDoneDialog(ActCfgSequence.this);

                }
            }) == 0) {
                showSaveDoneDialog();
            }
        }

        return 0;
    }

    // 检查玩家名是否已被使用
    private int isNameUsed(String nameUsedTemp) {
        if (TextUtils.isEmpty(nameUsedTemp)) {
            return -1;
        }
        for (GameConfigs.PlayerGroup group : this.sequenceCfg.playerGroups) {
            for (GameConfigs.PlayerGroup2 group2 : group.items) {
                if (group2.player != null) {
                    if (!TextUtils.isEmpty(group2.player.devName)) {
                        if (group2.player.devName.equals(nameUsedTemp)) {
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Collects the addresses of connected filtered devices in list order. It refuses to start when
     * there are fewer than the adapter's device count, and otherwise passes the first devCount
     * addresses. For example, 5 connected and devCount 3 sends the first three. Mode 1 means the
     * round starts on touch.
     */
    private void startGmPlay(int nBeginMode) {
        new StringBuilder().append("Def配置: ").append(sequenceCfg.toJson().toString());
        List<String> altDevices = new ArrayList<String>();
        for (BleDevice dtt : bleUtil.getFilteredDevices()) {
            if (dtt.isConnected()) {
                altDevices.add(dtt.getAddress());
            }
        }

        int devCount = sequenceAdapter.getDeviceCount();
        new StringBuilder().append("onGotoActGmPlay: ").append(devCount);
        if (altDevices.size() < devCount) {
            // The toast reports how many connected devices were found, so the user can compare it
            // with the number the grid needs.
            AppUtils.showToast(ActCfgSequence.this, String.format(Locale.ENGLISH, getString(R.string.promitview_devInsufficient), altDevices.size()));
            return;
        }

        try {
            ArrayList<String> selection = new ArrayList<>();
            for (int i = 0; i < devCount; ++i) {
                // The earlier count check keeps i within the list here. Empty addresses are
                // skipped, so the list passed on can be shorter than devCount.
                String deviceAddress = i < altDevices.size() ? altDevices.get(i) : null;
                if (!TextUtils.isEmpty(deviceAddress)) {
                    selection.add(deviceAddress);
                }
            }

            Bundle extras = new Bundle();
            // Extra keys read by the play activity: the touch-start flag, the full config JSON and
            // the ordered device address list.
            extras.putBoolean("bTouchBigin", nBeginMode == 1);  // 是否触摸开始
            extras.putString("GmPianoCfg", sequenceCfg.toJson().toString());
            extras.putStringArrayList("DevList", selection);
            AppUtils.startActivityClearTop(ActCfgSequence.this, ActGmSequence.class, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Edits the name through the overlay input window. Empty input is refused with a toast and the
     * window stays open. A non-empty value always updates the button, but reaches
     * sequenceCfg.gameName only when that was empty.
     */
    private void showGameNameInput() {

        nameInputWindow.show(getString(R.string.ActGm_gameNameTxt), com.sys.lummic.lxView.InputType.TEXT, gameNameBtn.getValue(),
                getString(R.string.ActGm_gameNameTxt), new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows view, String ipt) {

                        if (TextUtils.isEmpty(ipt)) {
                            AppUtils.showToast(ActCfgSequence.this, getString(R.string.setinfo_iptnameEmpty));
                            return;
                        }

                        if (TextUtils.isEmpty(sequenceCfg.gameName)) {
                            sequenceCfg.gameName = ipt;
                        }

                        getGameNameBtn(ActCfgSequence.this).setValue(ipt);

                        view.dismiss();
                    }
                });
    }

    /**
     * Persists the custom configs for the logged-in user's id before telling the user. Confirming
     * the prompt finishes the activity; the other button only closes the prompt.
     */
    private void showSaveDoneDialog() {
        PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());
        getPromptView().showDefault(getString(R.string.promitview_title), getString(R.string.promitview_gmCreatOkFinshAtc), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1L, new com.sys.lummic.lxView.PromitListener() {
            @Override
            public void onShow(lxPromitView promitView, TextView tipView) {
            }

            @Override
            public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult action) {
                if (action == com.sys.lummic.lxView.PromitResult.Ok) {
                    finish();
                }
            }
        });
    }

    /**
     * Type 1 shows the timed label with one decimal, for example time 1.5 gives label ":1.5s". Any
     * other type shows the plain off-light label.
     */
    private void updateOffLedText(int type, float time) {
        String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d : %.2f]", type, time);
        String offLedTxt = getString(R.string.offledtype_Hit);
        if (type == 1) {
            offLedTxt = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.offledtype_HitTos), time);
        }
        offLedView.setValue(offLedTxt);
    }

    /**
     * Mode 1 shows the fixed time, for example ":2.0s". Mode 2 shows the random range, for example
     * "[0.5, 3.0]s". Any other mode shows the empty label.
     */
    private void updateOnDelayText(int lightDelayMode, float lightDelayFixedTime, float lightDelayRandomMin, float lightDelayRandomMax) {
        String txtOnLedDly = getString(R.string.onLedDlyType_empty);
        if (lightDelayMode == 1) {
            txtOnLedDly = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.onLedDlyType_fixed), lightDelayFixedTime);
        } else if (lightDelayMode == 2) {
            txtOnLedDly = String.format(Locale.ENGLISH, "%s[%.1f, %.1f]s", getString(R.string.onLedDlyType_random), lightDelayRandomMin, lightDelayRandomMax);
        }
        onDelayView.setValue(txtOnLedDly);
    }

    /**
     * Copies config values into the widgets after onSetup has created them. The name comes from
     * the intent name first, then the config's name for the app language, and last the default
     * title string.
     */
    private void bindConfigToViews() {
        PlayerStore pldb = PlayerStore.getInstance();
        PlayerStore.PlayerItem ply = pldb.getPlyItem(0);
        String playerName = (ply != null && !TextUtils.isEmpty(ply.nickname)) ? ply.nickname : getString(R.string.ActGm_playerDefalut);

        String gName = "";
        if (TextUtils.isEmpty(gameInfoName)) {
            gName = sequenceCfg.getNameForLanguage(this.getString(R.string.app_language));
        } else {
            gName = gameInfoName;
        }
        if (TextUtils.isEmpty(gName)) {
            gName = getString(R.string.GmInFo_tle_Sequence);
        }
        gameNameBtn.setValue(gName);
        gmCountView.setValueClamped(sequenceCfg.gameRounds);
        tsDurView.setValueClamped(sequenceCfg.gameInterval);

        // The switch is forced on and hitVoc is overwritten with its state, so any hitVoc value
        // loaded from the intent is replaced by true here.
        allAtOnceOnSwitch.setSwBtnState(true);
        sequenceCfg.hitVoc = allAtOnceOnSwitch.getSwBtnState();

        allAtOnceOffLampView.setValue(getString(sequenceCfg.lightOffRing.tid));

        // ensureName receives the first store player's nickname, or the default player label when
        // there is none, and its result is shown on the hidden title row.
        playerTitleView.setValue(sequenceCfg.gmPlayIt.ensureName(playerName));
        // The adapter gets the config's own group list, so adapter edits change sequenceCfg
        // directly. updateDevCount then syncs deviceNum with it.
        sequenceAdapter.setGroups(sequenceCfg.playerGroups);
        updateDevCount();

        updateOffLedText(sequenceCfg.lighting0ffMode, (float) sequenceCfg.lighting0ffTime);
        updateOnDelayText(sequenceCfg.lightDelayMode, (float) sequenceCfg.lightDelayFixedTime, (float) sequenceCfg.lightDelayRandomMin, (float) sequenceCfg.lightDelayRandomMax);
        updateDurTmsText(sequenceCfg.gameOverModel, sequenceCfg.gameOverTime, sequenceCfg.gameOverFrequency);
    }

    /**
     * deviceNum takes the adapter's device total, which startGmPlay also checks, while the stepper
     * shows the number of groups.
     */
    private void updateDevCount() {
        sequenceCfg.deviceNum = sequenceAdapter.getDeviceCount();
        devCountView.setText(getString(R.string.ActGm_devGoundCount));
        devCountView.setValueClamped(sequenceAdapter.getGroupCount());
    }

    /**
     * Stacks the general, player and game sections below contentBottom. It sizes from the content
     * height: panel rows are 6.5% of it and spacing 2.4%. With a content height of 2000, rows are
     * 130, spacing is 48 and the grid gap is 24. Before onSizeChanged has run, contentWidth and
     * contentBottom are still 0.
     */
    private void layoutAll() {
        this.getScreenWidth();
        final float screenHeight = this.getContentHeight();
        final float panel_height = screenHeight * 0.065f;
        final float spacing = screenHeight * 0.06f * 0.4f;
        final float content_y = contentBottom;

//=========================Content=================================================================
        float sX = (int) (spacing * 0.5f);
        float widgetW = contentWidth - spacing;
        // Runs before the adapter sizes are set so that deviceNum and the stepper match the
        // current groups on every relayout.
        updateDevCount();
        sequenceAdapter.setCellSize(widgetW, panel_height);
        final int gap = (int) sX;
        this.sequenceAdapter.setGap(gap);
        // The grid's height is the adapter's content height for this row height, plus one gap and
        // one pixel.
        float gmContent_h = this.sequenceAdapter.computeContentHeight(panel_height) + sX + 1.0f;
        final float c2Y = 2.0f * panel_height;
        final float rlH = panel_height * 0.25f;
        // 游戏设置
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, rlH, generalContainer);
        ViewFactory.placeView(spacing, content_y, contentWidth, panel_height, generalTitleText);
        final float titleGap = panel_height * 0.85f;
        // Each section title sits at the section's y, and its white container starts 0.85 rows
        // lower. The next title follows directly under the container.
        float generalY = content_y + titleGap;
        ViewFactory.placeView(spacing, generalY, contentWidth, c2Y, generalContainer);
        float playerTitleY = generalY + c2Y;
        ViewFactory.placeView(0, 0, contentWidth, panel_height, gmCountView);
        float row1 = panel_height + 0.0f;
        ViewFactory.placeView(0, row1, contentWidth, panel_height, tsDurView);
        float row2 = row1 + panel_height;

        // 玩家
        boolean bUseNickName = playerTitleView.getVisibility() == View.VISIBLE;
        // The player container holds two fixed rows (the off-light sound row and the group
        // stepper), plus the nickname row when it is visible, plus the grid.
        float plyVH = (bUseNickName ? 3 : 2) * panel_height + gmContent_h;
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, rlH, playerContainer);

        ViewFactory.placeView(spacing, playerTitleY, contentWidth, panel_height, playerTitleText);
        float playerY = playerTitleY + titleGap;
        ViewFactory.placeView(spacing, playerY, contentWidth, plyVH, playerContainer);
        float gameTitleY = playerY + plyVH;
        // The switch and the off-light sound row share the top slot. The switch is hidden, so only
        // the sound row shows there.
        ViewFactory.placeView(0, 0, contentWidth, panel_height, allAtOnceOnSwitch);
        ViewFactory.placeView(0, 0, contentWidth, panel_height, allAtOnceOffLampView);
        float rowY = 0.0f + panel_height;
        ViewFactory.placeView(0, rowY, contentWidth, panel_height, playerTitleView);
        if (bUseNickName) {
            rowY += panel_height;
        }
        // The group stepper moves down one row when the nickname row is visible, and the grid
        // always starts one row below the stepper.
        ViewFactory.placeView(0, rowY, contentWidth, panel_height, devCountView);

        // 游戏单元
        this.gridSpaceDecoration.setSpacing(gap, gap);
        // Removing before adding keeps exactly one copy of the decoration, even though layoutAll
        // runs many times.
        devRecycler.removeItemDecoration(this.gridSpaceDecoration);
        devRecycler.addItemDecoration(this.gridSpaceDecoration);
        ViewFactory.placeView(0, rowY + panel_height, contentWidth, gmContent_h, devRecycler);
        // Rebinding every cell makes the new cell size and gap take effect on the visible cells.
        this.sequenceAdapter.notifyDataSetChanged();
        AppUtils.setRoundBackground(0x20000000, 0, 0, rlH, devRecycler);

        AppUtils.setRoundBackground(Color.WHITE, 0, 0, rlH, gameContainer);
        ViewFactory.placeView(spacing, gameTitleY, contentWidth, panel_height, gameTitleText);
        ViewFactory.placeView(spacing, gameTitleY + titleGap, contentWidth, 3.0f * panel_height, gameContainer);
        // The game rows reuse the general section's row offsets: off-light at 0, delay at one row
        // and duration at two rows, inside a three-row container.
        ViewFactory.placeView(0, 0, contentWidth, panel_height, offLedView);
        ViewFactory.placeView(0, row1, contentWidth, panel_height, onDelayView);
        ViewFactory.placeView(0, row2, contentWidth, panel_height, durationView);

    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onHeaderValueChanged(DeviceGroupAdapter adapter, DeviceGroupAdapter.HeaderHolder holder, GameConfigs.PlayerGroup group, int adapterPosition, com.sys.lummic.lxView.ClickType ev) {
        new StringBuilder().append("onlxGroupAptHeaderEv: ").append(ev);
        if (group == null) {
            return;
        }

        if (ev == com.sys.lummic.lxView.ClickType.AddBtn) {
            group.addPlayer(group.createDefaultPlayer(this, adapterPosition));
            for (int j = 0; j < sequenceCfg.playerGroups.size(); ++j) {
                GameConfigs.PlayerGroup gg = sequenceCfg.playerGroups.get(j);
                for (int k = 0; k < gg.items.size(); k++) {
                    GameConfigs.PlayerGroup2 ggg = gg.items.get(k);
                    String.format(Locale.ENGLISH, "lxSqGroupApt: %d-%d %d", j, k, ggg.items.size());
                }
            }
            layoutAll();
        } else if (ev == com.sys.lummic.lxView.ClickType.SubBtn) {
            group.removeLastPlayer();
            layoutAll();
        }
        new StringBuilder().append("onlxGroupAptHeaderEv: ").append(group.items.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new StringBuilder().append("onItemClick: ").append(position);
    }

    @Override
    public void onItemValueChanged(DeviceGroupAdapter adapter, DeviceGroupAdapter.ContentHolder holder, GameConfigs.PlayerGroup group, int adapterPosition, int index, DeviceGroupAdapter.EditAction action) {
    }

    @Override
    public void onSetup() {
        Intent intent = getIntent();
        this.gameInfoName = intent.getStringExtra("GmInFoNameCfg");
        String gmCfg = intent.getStringExtra("GmPianoCfg");
        if (!TextUtils.isEmpty(gmCfg)) {
            try {
                JSONObject obj = new JSONObject(gmCfg);
                int ret = this.sequenceCfg.parseJson(obj);
                if (ret != 0) {
                    String.format(Locale.ENGLISH, "配置 加载: [%d]:%s", ret, gmCfg);
                    String.format(Locale.ENGLISH, "配置 解析: [%d]:%s", ret, this.sequenceCfg.toJson().toString());
                }
            } catch (Exception e) {
            }
        } else {
            new StringBuilder().append("配置 默认: ").append(sequenceCfg.toJson());
        }
        // 首先用下两个玩家
        PlayerStore pldb = PlayerStore.getInstance();
        // The store's players of type 0 and 1 are offered for the first two unnamed slots, unless
        // the config already uses their nicknames somewhere.
        PlayerStore.PlayerItem ply1 = pldb.getPlyItemByType(0);
        PlayerStore.PlayerItem ply2 = pldb.getPlyItemByType(1);
        boolean isUsed1 = false;
        boolean isUsed2 = false;
        for (GameConfigs.PlayerGroup group : this.sequenceCfg.playerGroups) {
            for (GameConfigs.PlayerGroup2 group2 : group.items) {
                if (group2.player != null) {
                    if (!TextUtils.isEmpty(group2.player.devName)) {
                        if (ply1 != null && group2.player.devName.equals(ply1.nickname)) {
                            isUsed1 = true;
                        }
                        if (ply2 != null && group2.player.devName.equals(ply2.nickname)) {
                            isUsed2 = true;
                        }
                        // Both loops stop early once both nicknames have been found, because
                        // nothing further can change the flags.
                        if (isUsed1 && isUsed2) {
                            break;
                        }
                    }
                }
            }
            if (isUsed1 && isUsed2) {
                break;
            }
        }

        // nowCount counts unnamed slots in group, then item order. Slot 0 may take the type-0
        // player and slot 1 the type-1 player. Every other slot gets the default label with
        // 1-based group and item numbers, for example "2-1".
        int nowCount = 0;
        for (int j = 0; j < sequenceCfg.playerGroups.size(); ++j) {
            GameConfigs.PlayerGroup group = sequenceCfg.playerGroups.get(j);
            for (int k = 0; k < group.items.size(); ++k) {
                GameConfigs.PlayerGroup2 group2 = group.items.get(k);
                if (group2.player != null) {
                    if (TextUtils.isEmpty(group2.player.devName)) {
                        PlayerStore.PlayerItem newItem = null;
                        // If the type-0 player is null or already used, the first unnamed slot
                        // falls back to the default label. It is not shifted to the type-1 player.
                        if (nowCount == 0 && !isUsed1) {
                            newItem = ply1;
                            isUsed1 = true;
                        }
                        if (nowCount == 1 && !isUsed2) {
                            newItem = ply2;
                            isUsed2 = true;
                        }
                        nowCount++;
                        String devName = getString(R.string.ActGm_playerDefalut) + " " + (j + 1) + "-" + (k + 1);
                        group2.player.devName = newItem != null ? newItem.nickname : devName;
                    }
                }
            }
        }

        this.contentLayout = this.getMainView(1);
        this.overlayLayout = this.getMainView(2);
        // Without a content view the method stops before creating any widget, which leaves every
        // view field null.
        if (contentLayout == null) {
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setBackgroundColor(0xFFF2F2F2);
        overlayLayout.setVisibility(View.VISIBLE);


        nameInputWindow = new lxIptWindows(ActCfgSequence.this);
        overlayLayout.addView(nameInputWindow);

        backBtn = ViewFactory.createImageButton(this, contentLayout, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_nor, this);
        titleText = ViewFactory.createTextView(this, contentLayout, getString(R.string.GmInFo_tle_Sequence), 0xFF626262, 0xFF626262, Gravity.NO_GRAVITY, null);
        devListBtn = ViewFactory.createImageButton(this, contentLayout, false, R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);

        headerDivider = ViewFactory.createFrame(this, contentLayout, 0x80666666);

        scrollView = new ScrollView(ActCfgSequence.this);
        contentLayout.addView(scrollView);
        scrollContent = ViewFactory.createFrame(this, scrollView, 0);
        gameNameBtn = ViewFactory.createRlTextBtn(this, scrollContent, getString(R.string.ActGm_gameNameTxt), null, this);
        gameNameBtn.setColors(0xFF626262, 0x80626262, 0x80666666);
        gameNameBtn.setNextImgVisb(true);
        gameNameBtn.setNextImg(R.mipmap.it_nexticon_sel);

        infoTitleText = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_infoTle), 0xFF626262, 0xFF626262, -1, null);
        tipText = ViewFactory.createTextView(this, scrollContent, getString(R.string.GmInFo_tip_Sequence), 0x80626262, 0x80626262, -1, null);
        tipText.setSingleLine(false);
        tipText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        generalTitleText = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_generalTle), 0xFF626262, 0xFF626262, -1, null);
        generalContainer = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        playerTitleText = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_playerTle), 0xFF626262, 0xFF626262, -1, null);
        playerContainer = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        gameTitleText = ViewFactory.createTextView(this, scrollContent, getString(R.string.ActGm_gameTle), 0xFF626262, 0xFF626262, -1, null);
        gameContainer = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        gmCountView = lxTbtbView.createWithClickListener(this, generalContainer, getString(R.string.ActGm_generalGmCount), true, 1, 1, 20, this);
        tsDurView = lxTbtbView.createWithClickListener(this, generalContainer, getString(R.string.ActGm_generalGmTsDur), false, 5, 1, 60, this);

        devCountView = lxTbtbView.createWithClickListener(this, playerContainer, getString(R.string.ActGm_devGoundCount), true, 1, 1, 50, this);
        devRecycler = new RecyclerView(ActCfgSequence.this);
        playerContainer.addView(devRecycler);

        // The adapter receives the activity as change listener plus the listener fields. Those are
        // field initializers, so they exist before onSetup runs.
        sequenceAdapter = new DeviceGroupAdapter(this, devRecycler, 0xFF626262, this, ledClickListener, itemClickListener, headerBtnListener, tbtbListener, rlTextListener);

        devRecycler.setHasFixedSize(true);
        // The grid's column count comes from the adapter, and SpanSizeLookup, built over the
        // adapter and this manager, decides how many columns each cell spans.
        final GridLayoutManager glm = new GridLayoutManager(this, this.sequenceAdapter.getSpanCount());
        glm.setSpanSizeLookup(new SpanSizeLookup(this.sequenceAdapter, glm));
        devRecycler.setLayoutManager(glm);
        devRecycler.setAdapter(sequenceAdapter);

        allAtOnceOnSwitch = lxRlTextView.createWithMid(this, playerContainer, getString(R.string.ActGm_allAtOnceOnSound), null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, ActCfgSequence.this);
        allAtOnceOffLampView = lxRlTextView.create(this, playerContainer, getString(R.string.ActGm_allAtOnceOffLam), null, true, R.mipmap.it_nextsound_sel, ActCfgSequence.this);
        playerTitleView = lxRlTextView.create(this, playerContainer, getString(R.string.ActGm_playerTitle), null, true, R.mipmap.it_nexticon_sel, ActCfgSequence.this);
        playerTitleView.hitAreasEnabled = true;
        playerTitleView.setVisibility(View.GONE);
        allAtOnceOnSwitch.setVisibility(View.GONE);

        offLedView = lxRlTextView.create(this, gameContainer, getString(R.string.ActGm_gameOffLed), null, true, R.mipmap.it_nexticon_sel, ActCfgSequence.this);
        onDelayView = lxRlTextView.create(this, gameContainer, getString(R.string.ActGm_gameOnDely), null, true, R.mipmap.it_nexticon_sel, ActCfgSequence.this);
        durationView = lxRlTextView.create(this, gameContainer, getString(R.string.ActGm_gameDurTme), null, false, R.mipmap.it_nexticon_sel, ActCfgSequence.this);

        nowStartBtn = ViewFactory.createButton(this, contentLayout, false, getString(R.string.ActGm_btn_nowStart), 0xFF626262, 0x80626262, this);
        touchStartBtn = ViewFactory.createButton(this, contentLayout, false, getString(R.string.ActGm_btn_tuchStart), 0xFF626262, 0x80626262, this);
        saveBtn = ViewFactory.createButton(this, contentLayout, false, getString(R.string.ActGm_btn_save), 0xFF626262, 0x80626262, this);

        // Runs last because it writes into views created above and hands the config's groups to
        // the adapter.
        bindConfigToViews();
    }

    @Override
    public void onSizeChanged(float width, final float height) {
        this.rowHeight = clampRowHeight(height);

        final float panel_height = height * 0.065f;
        final float buttionHeight = height * 0.05f;
        final float spacing = height * 0.06f * 0.4f;
        final float titleTextSize = panel_height * 0.33f;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        ViewFactory.placeView(0, 0, width, height, overlayLayout);
        ViewFactory.placeView(0, 0, width, height, nameInputWindow);

        ViewFactory.placeView(0, 0, width, panel_height, titleText);
        ViewFactory.placeView(0, 0, panel_height, panel_height, backBtn);
        ViewFactory.placeView(width - panel_height, 0, panel_height, panel_height, devListBtn);

        // 分割线
        float dividerY = panel_height + 0.0f;
        ViewFactory.placeView(0, dividerY, width, 1.0f, headerDivider);

        float scrollViewY = dividerY + 0.5f * spacing;
        // The scroll area leaves room at the bottom for one spacing, the button row and another
        // spacing.
        float scrollViewHeight = height - scrollViewY - (0 + spacing + buttionHeight + spacing);
        float infoTitle_height = panel_height * 2.0f;

        float windowMargin = spacing * 2.0f;
        contentWidth = width - windowMargin;
        ViewFactory.placeView(0, scrollViewY, width, scrollViewHeight, scrollView);
        float savingOptions_y = scrollViewY + (scrollViewHeight + spacing);
        // A height of -2 is the layout parameter for wrap content, so the scroll content grows
        // with the sections layoutAll places inside it.
        ViewFactory.placeView(0, 0, width, -2, scrollContent);
        // Extra bottom padding of two button heights lets the last section scroll fully clear of
        // the bottom edge of the scroll area.
        scrollContent.setPadding(0, 0, 0, (int) (buttionHeight * 2.0f));

        final float btn_size = (contentWidth - windowMargin) / 3.0f;
        ViewFactory.placeView(spacing, savingOptions_y, btn_size, buttionHeight, nowStartBtn);
        final float btnStep = spacing + btn_size;
        ViewFactory.placeView(btnStep + spacing, savingOptions_y, btn_size, buttionHeight, touchStartBtn);
        ViewFactory.placeView(btnStep * 2.0f + spacing, savingOptions_y, btn_size, buttionHeight, saveBtn);
        final float btnR = buttionHeight * 0.25f;
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, btnR, nowStartBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, btnR, touchStartBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, btnR, saveBtn);

        nowStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttionHeight * 0.30f);
        touchStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttionHeight * 0.30f);
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttionHeight * 0.30f);


        infoTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, panel_height * 0.25f);

        generalTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        playerTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        gameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        ViewFactory.placeView(spacing, 0, contentWidth, panel_height, infoTitleText);

        // The tip text starts 0.85 rows down and is two rows tall. The name button follows, and
        // contentBottom is one row plus one spacing below it. With rows of 130 this gives 110.5,
        // 370.5 and 548.5.
        float tipY = panel_height * 0.85f + 0.0f;
        ViewFactory.placeView(spacing, tipY, contentWidth, infoTitle_height, tipText);

        float y2 = tipY + infoTitle_height;
        // The spacing-to-row ratio is fixed at 0.024 / 0.065 ≈ 0.37 whatever the height, so the
        // name button's padding scales with its row.
        float pct = spacing / panel_height;
        gameNameBtn.setIdnPdScl(pct);
        gameNameBtn.setValueRPdScl(pct);
        ViewFactory.placeView(0, y2, width, panel_height, gameNameBtn);
        this.contentBottom = y2 + (panel_height + spacing);

        layoutAll();
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder().append("onActivityResult: ").append(resultCode).append("   requestCode:").append(requestCode);
    }

    /**
     * Dispatches taps by view identity. The two start buttons differ only in the begin mode passed
     * to startGmPlay: 0 starts at once, 1 waits for a touch.
     */
    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            finish();
        } else if (view == devListBtn) {
            AppUtils.startActivityWithBundle(this, ActDevList.class, null);
        } else if (view == nowStartBtn) {  // 立即开始
            int bTouchBigin = 0;
            startGmPlay(bTouchBigin);
        } else if (view == touchStartBtn) {     // 触摸开始
            int bTouchBigin = 1;
            startGmPlay(bTouchBigin);
        } else if (view == saveBtn) {          // 保存
            saveSequence(sequenceCfg);
        } else if (view == gameNameBtn) {
            showGameNameInput();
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
        // Lays out again on each resume, so counts changed while away (such as after the device
        // list screen) are reflected.
        layoutAll();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles the activity's own steppers. The round and interval steppers copy their values. The
     * group stepper instead adds a default group or removes the last one through the adapter and
     * relayouts, which also refreshes deviceNum.
     */
    @Override
    public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType clickType) {
        if (view == gmCountView) {
            sequenceCfg.gameRounds = view.getValue();
        } else if (view == tsDurView) {
            sequenceCfg.gameInterval = view.getValue();
        } else if (view == devCountView) {
            if (clickType == com.sys.lummic.lxView.ClickType.AddBtn) {
                sequenceAdapter.addGroup(sequenceAdapter.createDefaultGroup(this));
                layoutAll();
            } else if (clickType == com.sys.lummic.lxView.ClickType.SubBtn) {
                sequenceAdapter.removeLastGroup();
                layoutAll();
            }
            new StringBuilder().append("onlxTbtbViewCbk: ").append(sequenceCfg.toJson());
        }
    }

    public float getRowHeight() {
        return rowHeight;
    }

    /**
     * Handles taps on the activity's text rows. Each non-switch row opens its picker preset from
     * the config, and the picker's confirm callback writes back to the config before refreshing
     * the row.
     */
    @Override
    public void onItemClick2(lxRlTextView view, com.sys.lummic.lxView.ClickType clickType, GameConfigs.ColorOption color) {


        // This check runs for every tap, separately from the chain below. Only a switch tap on the
        // switch row copies the new state into hitVoc.
        if (view == allAtOnceOnSwitch && clickType == com.sys.lummic.lxView.ClickType.SwBtnClick) {
            // 切换同步声效开关
            sequenceCfg.hitVoc = view.getSwBtnState();
        }

        if (view == allAtOnceOffLampView) {
            // Uses the shared sound list preselected on the current off-light sound. Item taps
            // preview a sound, and Ok stores the choice and shows its text resource on the row.
            showSoundListWindow(allAtOnceOffLampView.getText(), sequenceCfg.lightOffRing.uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {

                    switch (action) {
                        case Ok:
                            new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                            getSequenceCfg(ActCfgSequence.this).lightOffRing.set(item);
                            getAllOffLampView(ActCfgSequence.this).setValue(getString(item.tid));
                            getSoundPopup(ActCfgSequence.this).dismiss();
                            break;
                        case Cancel:
                            getSoundPopup(ActCfgSequence.this).dismiss();
                            break;
                        case ItemClick:
                            lxApplication.playSound(item.sid, 0);
                            break;
                    }
                }
            });
        } else if (view == offLedView) {

            new StringBuilder()
                    .append("onlxRlTextViewCbk 1: ")
                    .append(clickType).append("  ")
                    .append(view.getValue());
            showDlyTms1Window(offLedView.getText(), sequenceCfg.lighting0ffMode, (float) sequenceCfg.lighting0ffTime, new com.sys.lummic.lxView.Dly1ConfirmListener() {
                @Override
                public void onConfirm(lxDlyTmsView1 dlyTmsView) {
                    int empty = dlyTmsView.isEmptySelected() ? 1 : 0;
                    int fixed = dlyTmsView.isFixedSelected() ? 1 : 0;
                    float fixedTime = dlyTmsView.getFixedVl();
                    String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d %d]: %.2f", empty, fixed, fixedTime);
                    // The dialog's fixed choice becomes mode 1 and anything else mode 0. The fixed
                    // time is stored either way, so it survives switching back.
                    getSequenceCfg(ActCfgSequence.this).lighting0ffMode = fixed;
                    getSequenceCfg(ActCfgSequence.this).lighting0ffTime = fixedTime;
                    // 更新显示
                    setOffLedState(ActCfgSequence.this, getSequenceCfg(ActCfgSequence.this).lighting0ffMode, (float) getSequenceCfg(ActCfgSequence.this).lighting0ffTime);

                    getDlyTmsPopup(ActCfgSequence.this).dismiss();
                }
            });
        } else if (view == onDelayView) {

            new StringBuilder()
                    .append("onlxRlTextViewCbk 1: ")
                    .append(clickType).append("  ")
                    .append(view.getValue());
            showDlyTmsWindow(onDelayView.getText(), sequenceCfg.lightDelayMode, (float) sequenceCfg.lightDelayFixedTime, (float) sequenceCfg.lightDelayRandomMin, (float) sequenceCfg.lightDelayRandomMax, new com.sys.lummic.lxView.DlyConfirmListener() {
                @Override
                public void onConfirm(lxDlyTmsView dlyTmsView) {
                    //空白+固定值+随机
                    int empty = dlyTmsView.isEmptySelected() ? 1 : 0;
                    int fixed = dlyTmsView.isFixedSelected() ? 1 : 0;
                    int random = dlyTmsView.isRandomSelected() ? 1 : 0;
                    float fixedTime = dlyTmsView.getFixedVl();
                    float vl1 = dlyTmsView.getValue1();
                    float vl2 = dlyTmsView.getValue2();
                    String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d %d %d]: %.2f  %.2f  %.2f", empty, fixed, random, fixedTime, vl1, vl2);
                    // Fixed wins over random: fixed gives mode 1, random alone gives 2, and
                    // neither gives 0. All three times are stored whatever the mode.
                    int type = (fixed == 0 ? (random != 0 ? 2 : 0) : 1);
                    getSequenceCfg(ActCfgSequence.this).lightDelayMode = type;
                    getSequenceCfg(ActCfgSequence.this).lightDelayFixedTime = fixedTime;
                    getSequenceCfg(ActCfgSequence.this).lightDelayRandomMin = vl1;
                    getSequenceCfg(ActCfgSequence.this).lightDelayRandomMax = vl2;
                    // 更新显示
                    setOnDelayState(ActCfgSequence.this, getSequenceCfg(ActCfgSequence.this).lightDelayMode, (float) getSequenceCfg(ActCfgSequence.this).lightDelayFixedTime,
                            (float) getSequenceCfg(ActCfgSequence.this).lightDelayRandomMin, (float) getSequenceCfg(ActCfgSequence.this).lightDelayRandomMax);

                    getDlyTmsPopup(ActCfgSequence.this).dismiss();
                }
            });
        } else if (view == durationView) {

            // 持续时间 / 击打次数 / 所有都灭灯
            new StringBuilder()
                    .append("onlxRlTextViewCbk 1: ")
                    .append(clickType).append("  ")
                    .append(view.getValue())
                    .append("  ")
                    .append(sequenceCfg.gameOverTime);
            showGmTmsWindow(durationView.getText(), sequenceCfg.gameOverModel, sequenceCfg.gameOverFrequency, sequenceCfg.gameOverTime, new com.sys.lummic.lxView.OnConfirmListener() {
                @Override
                public void onConfirm(lxGmTmsView1 gmTmsView1) {
                    int durf = gmTmsView1.isDurationEnabled() ? 1 : 0;
                    boolean offf = gmTmsView1.isAllOffEnabled();
                    int btnf = gmTmsView1.isCountEnabled() ? 1 : 0;
                    float count = gmTmsView1.getHitCount();
                    float time = gmTmsView1.getTimeOut();
                    // Duration wins over all-off, and all-off over the hit count: duration gives
                    // 0, all-off 1, and otherwise 2.
                    int model = durf != 0 ? 0 : (offf ? 1 : 2);
                    getSequenceCfg(ActCfgSequence.this).gameOverModel = model;
                    // The picker values are truncated to whole numbers, so 12.7 becomes 12, and
                    // both are stored whatever model was chosen.
                    getSequenceCfg(ActCfgSequence.this).gameOverFrequency = (int) count;
                    getSequenceCfg(ActCfgSequence.this).gameOverTime = (int) time;
                    String.format(Locale.ENGLISH, "onlxGmTmsView1Cbk: c:%d:%.1f  t:%d:%.1f", btnf, count, durf, time);
                    // 更新显示
                    setDurTmsState(ActCfgSequence.this, getSequenceCfg(ActCfgSequence.this).gameOverModel, getSequenceCfg(ActCfgSequence.this).gameOverTime, getSequenceCfg(ActCfgSequence.this).gameOverFrequency);

                    getGmTmsPopup(ActCfgSequence.this).dismiss();
                }
            });
        }
    }
}
