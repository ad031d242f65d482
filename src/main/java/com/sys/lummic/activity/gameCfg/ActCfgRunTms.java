/*
 * Android screen for building and saving a timed-run game setup. onSetup reads an optional name
 * and a JSON config from the launching intent into the shared config object, gives empty player
 * slots names taken from stored players, builds every view in code, and calls loadViews to copy
 * config values into those views. onSizeChanged places the header and scroll area and stores
 * contentWidth and contentBottom; layoutViews then stacks the player and game panels below that
 * point and reruns after each group or item change. Edits made in rows and popups write straight
 * into config, which the start button hands to the play screen and the save button stores through
 * PlayerStore.
 */
package com.sys.lummic.activity.gameCfg;

import android.content.Context;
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
import com.sys.lummic.activity.gamePlay.ActGmRunTms;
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
import com.sys.lummic.lxView.ColorMode;
import com.sys.lummic.lxView.lxSelSoundView;
import com.sys.lummic.lxView.SoundItem;
import com.sys.lummic.lxView.lxTbtbView;

import java.util.ArrayList;
import java.util.Iterator;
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
import unnamed.GameConfigs.PianoDevice;
import unnamed.GameConfigs.PlayerGameConfig;
import unnamed.GameConfigs.PlayerGroup2;
import unnamed.GridSpaceDecoration;
import unnamed.GroupAdapter2;
import unnamed.PlayerStore;
import unnamed.PlayerStore.PlayerItem;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;

/**
 * The activity is its own listener for plain clicks, adapter group events, list item clicks and
 * the custom row callbacks. Rows inside the device grid report to deviceListener and rlListener
 * instead.
 */
public class ActCfgRunTms extends ActBasic implements View.OnClickListener, GroupAdapter2.Listener, AdapterView.OnItemClickListener, com.sys.lummic.lxView.ClickListener {

    public static final String TAG = "ActCfgRunTms";

    /**
     * Small value holder for one slot: a label plus three ints. getTypeId resolves index through
     * the light table and getSoundItem resolves kind through the save-option table, both in
     * GameConfigs.
     */
    public static class SlotSpec {
        public String label = null;
        public int kind = 0;
        public int index = 0;
        public int extra = 0;

        public SlotSpec() {
        }

        public SlotSpec(int extra) {
            this.extra = extra;
        }

        public SlotSpec(String label) {
            this.label = label;
        }

        public SlotSpec(int kind, String label) {
            this.kind = kind;
            this.label = label;
        }

        /**
         * Looks up the light whose level equals index and returns its colorId.
         */
        public int getTypeId() {
            GameConfigs.ColorOption lamp = GameConfigs.findLightByLevel(index);
            return lamp.colorId;
        }

        /**
         * Looks up the save option whose value equals kind.
         */
        public com.sys.lummic.lxView.SoundItem getSoundItem() {
            return GameConfigs.findSaveOptionByValue(kind);
        }
    }

    /**
     * Scales a size by SCALE_FACTOR and clamps it to [MIN_ITEM, MAX_ITEM]. For example, 1500 gives
     * 120, 800 gives 64 which is raised to 80, and 2500 gives 200 which is capped at 180.
     */
    public static float scaleClamp(float base) {
        return Math.min(Math.max(base * SCALE_FACTOR, MIN_ITEM), MAX_ITEM);
    }

    /**
     * Returns {width, height} of the smallest rectangle enclosing the drawn glyphs, as reported by
     * Paint.getTextBounds.
     */
    private static float[] measureText(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return new float[]{bounds.width(), bounds.height()};
    }

    public static final String APP_NAME = "Lummic";

    public static final int SPAN_COUNT = 2;
    /**
     * Matches the upper limit of 50 passed to the group count stepper in onSetup.
     */
    public static final int MAX_DEVICE_COUNT = 50;
    public static final float SCALE_FACTOR = 0.08f;
    public static final float MAX_ITEM = 180f;
    public static final float MIN_ITEM = 80f;

    /**
     * BLE singleton. gotoPlay reads its filtered device list, and showColorPickerView checks
     * whether filtering is on.
     */
    public BleUtil deviceSettings = BleUtil.getInstance();
    /**
     * The one config object every edit writes into and that save and play read. It is final, so
     * onSetup fills it in place with parseJson instead of replacing it.
     */
    public final PlayerGameConfig config = new PlayerGameConfig();

    /**
     * View references are assigned in onSetup. They stay null if getMainView(1) returns null,
     * because onSetup stops before creating them.
     */
    public ViewGroup topContainer = null;
    public ViewGroup bottomContainer = null;
    public lxIptWindows inputWindows = null;
    public lxImg backButton = null;
    public TextView titleView = null;
    public lxImg devListButton = null;
    public ViewGroup middleContainer = null;
    public ScrollView scrollView = null;
    public FrameLayout contentLayout = null;
    public lxRlTextBtn gameNameView = null;
    public TextView infoTitleView = null;
    public TextView infoTipView = null;
    public TextView playerTitleView = null;
    public ViewGroup playerLayout = null;
    public lxRlTextView switchOnLedView = null;
    public lxRlTextView switchAllAtOnceView = null;
    public lxRlTextView allAtOnceOffView = null;
    public lxTbtbView devCountView = null;
    public RecyclerView deviceRecycler = null;
    public GroupAdapter2 deviceAdapter = null;
    public TextView gameTitleView = null;
    public ViewGroup gameLayout = null;
    public lxRlTextView offLedView = null;
    public lxRlTextView onDelayView = null;
    public lxRlTextView stopModeView = null;
    public lxRlTextView durationView = null;
    public lxBtn startButton = null;
    public lxBtn saveButton = null;

    /**
     * Game name from the intent extra "GmInFoNameCfg". When it is non-empty, loadViews shows it in
     * place of the config's localized name.
     */
    public String gameNameExtra = null;

    /**
     * Set from scaleClamp(height) in onSizeChanged and exposed through getLayoutScale.
     */
    public float layoutScale = 0;
    /**
     * Width of the panels, equal to the screen width minus two margins. It is 0 until
     * onSizeChanged runs.
     */
    public float contentWidth = 0;
    /**
     * A single decoration instance. layoutViews removes it and adds it back on every pass, so the
     * spacing is applied once and never stacks.
     */
    public final GridSpaceDecoration itemDecoration = new GridSpaceDecoration(0, 0);
    /**
     * Y position inside contentLayout where the player title begins. onSizeChanged sets it, and
     * layoutViews starts stacking panels from it.
     */
    public float contentBottom = 0;
    /**
     * Each show method assigns a new PopupWindow to one of these fields. The result callbacks
     * reach the popup through getColorPopup and getSelectPopup, so they close whichever popup was
     * created most recently.
     */
    public PopupWindow colorPopup = null;
    public PopupWindow selectPopup = null;
    public PopupWindow gmTmsPopup = null;
    public PopupWindow dlyPopup = null;

    /**
     * Receives stepper clicks from rows in the device grid. The row's view holder travels in the
     * view tag, and anything other than a ContentViewHolder is ignored.
     */
    public final com.sys.lummic.lxView.ClickListener deviceListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType clickType) {
            Object tag = view.getTag();
            if (!(tag instanceof GroupAdapter2.ContentViewHolder)) {
                return;
            }
            GroupAdapter2.ContentViewHolder holder = (GroupAdapter2.ContentViewHolder)tag;
            // Only the holder's own count stepper updates the item, and it copies the stepper's
            // current value into devCount.
            if (view == holder.countView) {
                holder.item.devCount = view.getValue();
                String log = String.format("onlxTbtbViewCbk: %d", holder.item.devCount);
            }
        }
    };

    /**
     * Receives clicks from rows in the device grid and branches on click type. A title click picks
     * a stored player as the slot name, a middle-cell click opens the color picker, and a text
     * click picks the slot's sound.
     */
    public final com.sys.lummic.lxView.ClickListener rlListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onItemClick2(lxRlTextView view, com.sys.lummic.lxView.ClickType clickType, ColorOption color) {
            Object tag = view.getTag();
            if (!(tag instanceof GroupAdapter2.ContentViewHolder)) {
                return;
            }
            GroupAdapter2.ContentViewHolder holder = (GroupAdapter2.ContentViewHolder)tag;
            String log = String.format("onlxRlTextViewCbk 1: %s  %s", clickType, view.getValue());
            if (clickType == com.sys.lummic.lxView.ClickType.TleClick) {
                // Builds the choice list from stored players. Each uid is the player's position in
                // the list and each label is the player's nickname.
                List<SoundItem> names = new ArrayList<SoundItem>();
                List<PlayerItem> playerList = PlayerStore.getInstance().getPlyList();
                int idx = 0;
                for (Iterator<PlayerItem> it = playerList.iterator(); it.hasNext();) {
                    PlayerItem item = it.next();
                    names.add(new SoundItem(idx, item.nickname));
                    idx += 1;
                }
                
                // Clamps the slot id to the last list index. With 3 players, an id of 5 becomes 2.
                // With no players it becomes -1, and showSoundSelectList then returns without
                // showing anything.
                if (holder.item.id > names.size() - 1) {
                    holder.item.id = names.size() - 1;
                }

                // Passes the slot's current devName as the preselected text, so the list is
                // matched by name rather than by id.
                showSoundSelectList(ActCfgRunTms.this, getString(R.string.ActGm_playerTitle), holder.item.devName, names, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                        switch (action) {
                            case Ok: {
                                    String log = String.format("onlxSelSoundViewCbk: %s", item.toString());
                                    // hasNameUsed returns 1 when any slot in config.playerGroups
                                    // already carries this name. If the edited slot is one of
                                    // those items, choosing the name it already shows is refused
                                    // as well.
                                    int res = checkPlayerName(ActCfgRunTms.this, item.svl);
                                    if (res == 1) {
                                        AppUtils.showToast(ActCfgRunTms.this, getString(R.string.ActGm_playerExitOnList));
                                        // Returns before dismiss, so the list stays open and the
                                        // user can choose another player.
                                        return;
                                    }
                                    // Stores the list position as the slot id and the nickname as
                                    // devName, then shows the name in the row.
                                    holder.item.id = item.uid;
                                    String name = holder.item.devName = item.svl;
                                    holder.nameView.setText(name);

                                    getSelectPopup(ActCfgRunTms.this).dismiss();
                                    break;
                                }

                            case Cancel: {
                                    getSelectPopup(ActCfgRunTms.this).dismiss();
                                    break;
                                }
                                
                            default: {
                                    break;
                                }
                        }
                    }
                });
                return;
            }

            if (clickType == com.sys.lummic.lxView.ClickType.MidClClick) {
                // Starts from the row's current color. On confirm, the selection is copied into
                // that color object, into the item's color and into the row cell.
                showColorPicker(ActCfgRunTms.this, color, new com.sys.lummic.lxView.ColorSelectListener() {
                    @Override
                    public void onColorSelected(lxSelColorView view, ColorOption selected) {
                        String log = String.format(Locale.ENGLISH, "\u989c\u8272\u9009\u62e9: %s", selected.toString());
                        color.copyFrom(selected);
                        holder.nameView.setCell(selected);
                        holder.item.color.copyFrom(selected);
                        getColorPopup(ActCfgRunTms.this).dismiss();
                    }

                    @Override
                    public void onCancel(lxSelColorView view) {
                        getColorPopup(ActCfgRunTms.this).dismiss();
                    }
                });
                return;
            }

            // Offers the shared sound list with the slot's current ring uid preselected. Ok copies
            // the choice into ringOption and shows its text resource.
            if (clickType == com.sys.lummic.lxView.ClickType.TxtClikc) {
                showSoundSelect(ActCfgRunTms.this, holder.nameView.getText(), holder.item.ringOption.uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                        switch (action) {
                            case Ok: {
                                String log = String.format("onlxSelSoundViewCbk: %s", item.toString());
                                holder.item.ringOption.set(item);
                                holder.nameView.setValue(getString(item.tid));

                                getSelectPopup(ActCfgRunTms.this).dismiss();
                                break;
                            }

                            case Cancel: {
                                getSelectPopup(ActCfgRunTms.this).dismiss();
                                break;
                            }

                            // A single tap only previews the sound. The popup stays open until Ok
                            // or Cancel.
                            case ItemClick: {
                                lxApplication.playSound(item.sid, 0);
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Shows a square color popup whose side is 60% of the shorter screen edge, with a corner
     * radius of half the side. On a 1080×2340 screen the side is 648, the x offset is 216 and the
     * y offset is -2340 + 846 = -1494, measured from the bottom-left of topContainer.
     */
    private void showColorDialog(com.sys.lummic.lxView.ColorSelectListener listener) {
        lxSelColorView content = new lxSelColorView(this);
        content.listener = listener;

        FrameLayout wrapper = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        wrapper.addView(content);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float side = Math.min(screenWidth, screenHeight) * 0.6f;

        int width = (int)side;
        int height = (int)side;

        AppUtils.setFrameMargins(0, 0, side, side, content);
        AppUtils.setRoundBackground(Color.TRANSPARENT, Color.TRANSPARENT, 0, side * 0.5f, content);

        colorPopup = new PopupWindow(wrapper, width, height);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int xOffset = (int)(screenWidth - side) / 2;
        int yOffset = (int)(-screenHeight + (screenHeight - side) / 2.0f);
        colorPopup.showAsDropDown(topContainer, xOffset, yOffset);
    }

    /**
     * Shows the color picker over the full screen size. The picker uses the 8×8 LED mode while BLE
     * filtering is on and the plain color mode otherwise. Because the size equals the screen, the
     * offsets reduce to 0 and -screenHeight.
     */
    private void showColorPickerView(ColorOption initialColor, com.sys.lummic.lxView.ColorSelectListener listener) {
        ColorMode mode = BleUtil.getInstance().isFiltering() ? ColorMode.Led8x8 : ColorMode.Color;
        lxSelColorView content = new lxSelColorView(this, mode, initialColor);
        content.listener = listener;

        FrameLayout wrapper = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        wrapper.addView(content);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float width = screenWidth;
        float height = screenHeight;

        AppUtils.setFrameMargins(0, 0, width, height, content);
        colorPopup = new PopupWindow(wrapper, (int)width, (int)height);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int xOffset = (int)(screenWidth - width) / 2;
        int yOffset = (int)(-screenHeight + (screenHeight - height) / 2.0f);
        colorPopup.showAsDropDown(topContainer, xOffset, yOffset);
    }

    /**
     * Shows a single-choice list preselected by index, and does nothing when the list is null or
     * empty, so the listener never fires. Each row is 6% of the screen height, and the height
     * covers the rows plus two extra plus padding, capped at 60% of the screen. With a 2340 px
     * height, 5 options give 7×140.4 + 56.2 ≈ 1039 px, while 12 options would need about 2022 px
     * and are capped at 1404.
     */
    private void showSoundSelectDialog(String title, int selectedIndex, List<com.sys.lummic.lxView.SoundItem> options, com.sys.lummic.lxView.ResultListener listener) {
        if (options == null || options.size() == 0) {
            return;
        }

        FrameLayout wrapper = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSelSoundView content = lxSelSoundView.createWithIndex(this, wrapper, title, selectedIndex, options, listener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        float rowHeight = screenHeight * 0.06f;
        float padding = rowHeight * 0.2f;
        float width = Math.min(screenWidth, screenHeight) * 0.7f;
        float height = Math.min((options.size() + 2) * rowHeight + (2.0f * padding), screenHeight * 0.6f);

        int w = (int)width;
        int h = (int)height;
        content.setMetrics(rowHeight, padding);

        AppUtils.setFrameMargins(0, 0, width, height, content);
        AppUtils.setRoundBackground(Color.TRANSPARENT, Color.TRANSPARENT, 0, padding, content);

        // Closes any list still showing before its reference is overwritten, so only one list
        // popup is open at a time.
        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }

        selectPopup = new PopupWindow(wrapper, w, h);
        selectPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        selectPopup.setFocusable(true);
        selectPopup.setOutsideTouchable(true);
        selectPopup.update();
        selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int xOffset = (int)(screenWidth - width) / 2;
        int yOffset = (int)(-screenHeight + (screenHeight - height) / 2.0f);
        selectPopup.showAsDropDown(topContainer, xOffset, yOffset);
    }

    /**
     * Uses the same sizing and placement as showSoundSelectDialog, but the view is built with
     * createWithName, so the preselection is matched by the selected text rather than by an index.
     */
    private void showSoundSelectDialogTwo(String title, String selectedText, List<com.sys.lummic.lxView.SoundItem> options, com.sys.lummic.lxView.ResultListener listener) {
        if (options == null || options.size() == 0) {
            return;
        }

        FrameLayout wrapper = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSelSoundView content = lxSelSoundView.createWithName(this, wrapper, title, selectedText, options, listener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        float rowHeight = screenHeight * 0.06f;
        float padding = rowHeight * 0.2f;
        float width = Math.min(screenWidth, screenHeight) * 0.7f;
        float height = Math.min((options.size() + 2) * rowHeight + (2.0f * padding), screenHeight * 0.6f);

        int w = (int)width;
        int h = (int)height;
        content.setMetrics(rowHeight, padding);

        AppUtils.setFrameMargins(0, 0, width, height, content);
        AppUtils.setRoundBackground(Color.TRANSPARENT, Color.TRANSPARENT, 0, padding, content);

        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }

        selectPopup = new PopupWindow(wrapper, w, h);
        selectPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        selectPopup.setFocusable(true);
        selectPopup.setOutsideTouchable(true);
        selectPopup.update();
        selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int xOffset = (int)(screenWidth - width) / 2;
        int yOffset = (int)(-screenHeight + (screenHeight - height) / 2.0f);
        selectPopup.showAsDropDown(topContainer, xOffset, yOffset);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String log = String.format("onActivityResult: %d   requestCode:%d", resultCode, requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes clicks by view identity. Start opens the play screen in touch-start mode, save runs
     * saveConfig on the shared config, and the name row opens the text input.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
            return;
        } else if (view == devListButton) {
            AppUtils.startActivityWithBundle(this, ActDevList.class, null);
            return;
        } else if (view == startButton) {
            gotoPlay(1);
            return;
        } else if (view == saveButton) {
            saveConfig(config);
            return;
        } else if (view == gameNameView) {
            inputGameName();
            return;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String record = String.format("onItemClick: %d", position);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reruns the panel layout on every resume, for example after returning from the device list,
     * so the grid height follows the current groups.
     */
    @Override
    public void onResume() {
        super.onResume();
        layoutViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Order matters here: the config must be parsed before slot names are filled, the views must
     * exist before loadViews copies config into them, and loadViews must run before any layout.
     */
    @Override
    public void onSetup() {
        Intent intent = this.getIntent();

        this.gameNameExtra = intent.getStringExtra("GmInFoNameCfg");
        String jsonString = intent.getStringExtra("GmPianoCfg");
        // A non-empty JSON extra is parsed into config. A non-zero status only formats text, and
        // an exception is caught and dropped, leaving whatever parseJson had set before it threw.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject root = new JSONObject(jsonString);
                int status = config.parseJson(root);
                if (status != 0) {
                    String log = String.format(Locale.ENGLISH, "\u914d\u7f6e \u52a0\u8f7d: [%d]:%s", status, jsonString);
                    log = String.format(Locale.ENGLISH, "\u914d\u7f6e \u89e3\u6790: [%d]:%s", status, config.toJson().toString());
                }
            }
            catch (Exception e) {
            }

        } else {
            String log = String.format("\u914d\u7f6e \u9ed8\u8ba4: %s", config.toJson());
        }

        // Looks up the stored players of type 0 and type 1. Either one may be null.
        PlayerStore plyStore = PlayerStore.getInstance();
        PlayerItem plyZero = plyStore.getPlyItemByType(0);
        PlayerItem plyOne = plyStore.getPlyItemByType(1);

        // First pass: records whether each of the two players' nicknames already names a slot. It
        // stops scanning once both are found.
        boolean hasZero = false;
        boolean hasOne = false;
        for (Iterator<PlayerGroup2> groupIt = config.playerGroups.iterator(); groupIt.hasNext();) {
            PlayerGroup2 group = groupIt.next();
            for (Iterator<PianoDevice> deviceIt = group.items.iterator(); deviceIt.hasNext();) {
                PianoDevice item = deviceIt.next();
                if (TextUtils.isEmpty(item.devName)) {
                    continue;
                }

                if (plyZero != null && item.devName.equals(plyZero.nickname)) {
                    hasZero = true;
                }

                if (plyOne != null && item.devName.equals(plyOne.nickname)) {
                    hasOne = true;
                }

                if (hasZero && hasOne) {
                    break;
                }
            }

            if (hasZero && hasOne) {
                break;
            }
        }

        // Second pass: names every slot that has no name. pickIndex counts only empty slots. The
        // first empty slot gets player 0 and the second gets player 1, unless that player is
        // already used or is null. Every other empty slot gets the default label followed by
        // "group-item". For example, with groups [[empty, player 1's name], [empty]], slot 1-1
        // gets player 0's nickname and slot 2-1 gets the default label with 2-1.
        int pickIndex = 0;
        for (int gi = 0; gi < config.playerGroups.size(); gi += 1) {
            PlayerGroup2 group = config.playerGroups.get(gi);
            for (int di = 0; di < group.items.size(); di += 1) {
                PianoDevice item = group.items.get(di);
                if (!TextUtils.isEmpty(item.devName)) {
                    continue;
                }

                PlayerItem chosen = null;
                if (pickIndex == 0 && !hasZero) {
                    chosen = plyZero;
                    // Marking the player as used here keeps the same nickname from being handed
                    // out twice.
                    hasZero = true;
                }

                if (pickIndex == 1 && !hasOne) {
                    chosen = plyOne;
                    hasOne = true;
                }

                pickIndex += 1;
                String fallback = getString(R.string.ActGm_playerDefalut) + " " + (gi + 1) + "-" + (di + 1);
                if (chosen != null) {
                    fallback = chosen.nickname;
                }

                item.devName = fallback;
            }
        }

        // The base activity supplies both containers. Without a top container, no views are built
        // and onSetup ends here.
        this.topContainer = getMainView(1);
        this.bottomContainer = getMainView(2);
        if (topContainer == null) {
            return;
        }

        topContainer.setVisibility(View.VISIBLE);
        topContainer.setBackgroundColor(0xFFF2F2F2);
        bottomContainer.setVisibility(View.VISIBLE);

        // The input overlay lives in the bottom container, which onSizeChanged sizes to the whole
        // screen so the overlay can cover it.
        inputWindows = new lxIptWindows(this);
        bottomContainer.addView(inputWindows);

        backButton = ViewFactory.createImage(this, topContainer, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_nor, this);
        titleView = ViewFactory.createText(this, topContainer, getString(R.string.GmInFo_tle_RunTms), 0xFF626262, 0xFF626262, 0, null);
        devListButton = ViewFactory.createImage(this, topContainer, false, R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);
        // Thin divider: onSizeChanged gives it a height of 1 px directly under the title bar.
        middleContainer = ViewFactory.createContainer(this, topContainer, 0x80666666);

        // Scrolling content goes into contentLayout inside the ScrollView. The start and save
        // buttons are added to topContainer instead, so they stay fixed below the scroll area.
        scrollView = new ScrollView(this);
        topContainer.addView(scrollView);

        contentLayout = ViewFactory.createContainer(this, scrollView, Color.TRANSPARENT);
        gameNameView = ViewFactory.createRlTextBtn(this, contentLayout, getString(R.string.ActGm_gameNameTxt), null, this);
        gameNameView.setColors(0xFF626262, 0x80626262, 0x80666666);
        gameNameView.setNextImgVisb(true);
        gameNameView.setNextImg(R.mipmap.it_nexticon_sel);

        infoTitleView = ViewFactory.createText(this, contentLayout, getString(R.string.ActGm_infoTle), 0xFF626262, 0xFF626262, Color.WHITE, null);
        infoTipView = ViewFactory.createText(this, contentLayout, getString(R.string.GmInFo_tip_RunTms), 0x80626262, 0x80626262, Color.WHITE, null);
        infoTipView.setSingleLine(false);
        infoTipView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        playerTitleView = ViewFactory.createText(this, contentLayout, getString(R.string.ActGm_playerTle), 0xFF626262, 0xFF626262, Color.WHITE, null);
        playerLayout = ViewFactory.createContainer(this, contentLayout, Color.WHITE);
        gameTitleView = ViewFactory.createText(this, contentLayout, getString(R.string.ActGm_gameTle), 0xFF626262, 0xFF626262, Color.WHITE, null);
        gameLayout = ViewFactory.createContainer(this, contentLayout, Color.WHITE);

        // Stepper for the number of player groups. Its add and subtract clicks reach onClickType
        // on this activity.
        devCountView = lxTbtbView.createWithClickListener(this, playerLayout, getString(R.string.ActGm_devGoundCount), true, 1, 1, 50, this);

        deviceRecycler = new RecyclerView(this);
        playerLayout.addView(deviceRecycler);
        // The adapter gets the row listeners declared above, so stepper and row clicks inside the
        // grid go to deviceListener and rlListener rather than to the activity's own handlers.
        deviceAdapter = new GroupAdapter2(this, deviceRecycler, 1, 0xFF626262, this, deviceListener, rlListener);
        deviceRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, deviceAdapter.getSpanCount());
        // The grid takes its span count from the adapter, and the lookup built on the adapter
        // decides how many spans each position covers.
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(deviceAdapter, layoutManager));
        deviceRecycler.setLayoutManager(layoutManager);
        deviceRecycler.setAdapter(deviceAdapter);

        switchOnLedView = lxRlTextView.createWithMid(this, playerLayout, getString(R.string.ActGm_pianoStOnLLed), null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this);
        switchAllAtOnceView = lxRlTextView.createWithMid(this, playerLayout, getString(R.string.ActGm_allAtOnceOnSound), null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this);
        allAtOnceOffView = lxRlTextView.create(this, playerLayout, getString(R.string.ActGm_allAtOnceOffLam), null, true, R.mipmap.it_nextsound_sel, this);
        // Both all-at-once rows start hidden. layoutViews checks allAtOnceOffView's visibility to
        // decide whether to reserve a row for it.
        allAtOnceOffView.setVisibility(View.GONE);
        switchAllAtOnceView.setVisibility(View.GONE);

        stopModeView = lxRlTextView.create(this, gameLayout, getString(R.string.ActGm_gameStopMd), null, true, R.mipmap.it_nexticon_sel, this);
        offLedView = lxRlTextView.create(this, gameLayout, getString(R.string.ActGm_gameOffLed), null, true, R.mipmap.it_nexticon_sel, this);
        onDelayView = lxRlTextView.create(this, gameLayout, getString(R.string.ActGm_gameOnDely), null, true, R.mipmap.it_nexticon_sel, this);
        durationView = lxRlTextView.create(this, gameLayout, getString(R.string.ActGm_gameDurTme), null, false, R.mipmap.it_nexticon_sel, this);
        // Only the stop-mode row stays visible in the game panel, and it is the panel's last row,
        // so its bottom line is hidden.
        offLedView.setVisibility(View.GONE);
        onDelayView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        stopModeView.setBtLineVsb(false);

        startButton = ViewFactory.createBtn(this, topContainer, false, getString(R.string.ActGm_btn_tuchStart), 0xFF626262, 0x80626262, this);
        saveButton = ViewFactory.createBtn(this, topContainer, false, getString(R.string.ActGm_btn_save), 0xFF626262, 0x80626262, this);
        // Copies config into the views that now exist. It needs deviceAdapter and all the rows
        // created above.
        loadViews();
    }

    /**
     * Lays out everything above the player panel from the given height. With height 2000 and width
     * 1080: unit is 130, gap 100, margin 48, scrollY 154, scroll height 2000 − 154 − 196 = 1650,
     * buttons at y 1852 with height 100, contentWidth 984, and each button 468 wide.
     */
    @Override
    public void onSizeChanged(float width, float height) {
        layoutScale = scaleClamp(height);
        float unit = 0.065f * height;
        float gap = height * 0.05f;
        float margin = height * 0.06f * 0.4f;
        float titleSize = unit * 0.33f;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        ViewFactory.placeView(0, 0, width, height, bottomContainer);
        ViewFactory.placeView(0, 0, width, height, inputWindows);
        ViewFactory.placeView(0, 0, width, unit, titleView);
        ViewFactory.placeView(0, 0, unit, unit, backButton);
        ViewFactory.placeView(width - unit, 0, unit, unit, devListButton);
        ViewFactory.placeView(0, unit, width, 1, middleContainer);

        float scrollY = unit + 0.5f * margin;
        float scrollHeight = height - scrollY - (margin + gap + margin);
        float fpsHeight = 2.0f * unit;

        float contentX = margin;
        contentWidth = width - (2.0f * margin);

        ViewFactory.placeView(0, scrollY, width, scrollHeight, scrollView);
        float buttonY = scrollY + (scrollHeight + margin);
        // A height of -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the content's
        // height follows its children.
        ViewFactory.placeView(0, 0, width, -2, contentLayout);
        // Bottom padding of two gaps lets the last panel scroll fully into view.
        contentLayout.setPadding(0, 0, 0, (int)(gap * 2.0f));

        float buttonWidth = (contentWidth - margin) / 2.0f;
        ViewFactory.placeView(contentX, buttonY, buttonWidth, gap, startButton);
        ViewFactory.placeView(contentX + buttonWidth + margin, buttonY, buttonWidth, gap, saveButton);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, gap * 0.25f, startButton);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, gap * 0.25f, saveButton);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gap * 0.3f);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gap * 0.3f);

        infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        infoTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 0.25f);
        playerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        gameTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        float infoY = 0;
        float infoHeight = unit;
        ViewFactory.placeView(contentX, infoY, contentWidth, infoHeight, infoTitleView);
        // The tip starts at 0.85 of the title height, overlapping the title row slightly, and is
        // two units tall so multi-line text fits.
        float tipY = 0.85f * infoHeight + infoY;
        ViewFactory.placeView(contentX, tipY, contentWidth, fpsHeight, infoTipView);

        float gameNameY = tipY + fpsHeight;
        // margin / unit is always 0.06 × 0.4 / 0.065 ≈ 0.37 whatever the height, so the name row's
        // insets keep the same proportion on every screen.
        float rightPadding = margin / unit;
        gameNameView.setIdnPdScl(rightPadding);
        gameNameView.setValueRPdScl(rightPadding);
        ViewFactory.placeView(0, gameNameY, width, unit, gameNameView);

        // With unit 130 and margin 48, the tip is at 110.5, the name row at 370.5 and
        // contentBottom at 548.5. layoutViews reads contentBottom, so it has to be set before the
        // call below.
        float playerLayoutY = gameNameY + (unit + margin);
        this.contentBottom = playerLayoutY;
        this.layoutViews();
    }

    @Override
    public void onItemAction(GroupAdapter2 adapter, GroupAdapter2.ContentViewHolder holder, PlayerGroup2 group, int groupIndex, int itemIndex, GroupAdapter2.ActionType action) {
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
    }

    /**
     * Handles the group-count stepper. Add appends a clone of the first group and subtract drops
     * the last group. layoutViews then resizes the grid and, through updateDeviceCount, refreshes
     * config.deviceNum and the stepper value.
     */
    @Override
    public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType clickType) {
        if (view == devCountView) {
            String log = String.format("onlxTbtbViewCbk plyContIt: %s", clickType);
            if (clickType == com.sys.lummic.lxView.ClickType.AddBtn) {
                deviceAdapter.addGroup(deviceAdapter.cloneFirstGroup());
                layoutViews();
            } else if (clickType == com.sys.lummic.lxView.ClickType.SubBtn) {
                deviceAdapter.removeLastGroup();
                layoutViews();
            } else {
                com.sys.lummic.lxView.ClickType addErr = com.sys.lummic.lxView.ClickType.AddErr;
            }
        }
    }

    /**
     * Header buttons change the items within one group. Add appends a named copy built for that
     * group index, subtract removes the group's last item, and a null group is ignored.
     */
    @Override
    public void onHeaderAction(GroupAdapter2 adapter, GroupAdapter2.HeaderViewHolder holder, PlayerGroup2 group, int groupIndex, com.sys.lummic.lxView.ClickType clickType) {
        String log = String.format("onlxGroupAptHeaderEv: %s", clickType);
        if (group == null) {
            return;
        }

        if (clickType == com.sys.lummic.lxView.ClickType.AddBtn) {
            group.addItem(group.createNamedCopy(this, groupIndex));
            layoutViews();
            return;
        }

        if (clickType == com.sys.lummic.lxView.ClickType.SubBtn) {
            group.removeLastItem();
            layoutViews();
            return;
        }
    }

    /**
     * Returns 1 if the name already names a slot, 0 if it does not, and -1 for an empty name.
     */
    public static int checkPlayerName(ActCfgRunTms activity, String name) {
        return activity.hasNameUsed(name);
    }

    /**
     * Static accessors used from anonymous callbacks. They return the current field value, so a
     * popup getter returns null until that popup has been shown once.
     */
    public static lxRlTextView getAllOffLedView(ActCfgRunTms activity) {
        return activity.allAtOnceOffView;
    }

    public static PlayerGameConfig getConfig(ActCfgRunTms activity) {
        return activity.config;
    }

    public static lxBtn getSaveButton(ActCfgRunTms activity) {
        return activity.saveButton;
    }

    public static lxRlTextBtn getGameNameView(ActCfgRunTms activity) {
        return activity.gameNameView;
    }

    public static PopupWindow getColorPopup(ActCfgRunTms activity) {
        return activity.colorPopup;
    }

    public static PopupWindow getSelectPopup(ActCfgRunTms activity) {
        return activity.selectPopup;
    }

    public static lxRlTextView getStopModeView(ActCfgRunTms activity) {
        return activity.stopModeView;
    }

    /**
     * Does not finish on its own: showSaveDone persists the store and asks the user, and only an
     * Ok answer closes the screen.
     */
    public static void finishAfterSave(ActCfgRunTms activity) {
        activity.showSaveDone();
    }

    public static void showColorPicker(ActCfgRunTms activity, ColorOption initialColor, com.sys.lummic.lxView.ColorSelectListener listener) {
        activity.showColorPickerView(initialColor, listener);
    }

    public static void showSoundSelect(ActCfgRunTms activity, String title, int selectedIndex, List<com.sys.lummic.lxView.SoundItem> options, com.sys.lummic.lxView.ResultListener listener) {
        activity.showSoundSelectDialog(title, selectedIndex, options, listener);
    }

    public static void showSoundSelectList(ActCfgRunTms activity, String title, String selectedText, List<com.sys.lummic.lxView.SoundItem> options, com.sys.lummic.lxView.ResultListener listener) {
        activity.showSoundSelectDialogTwo(title, selectedText, options, listener);
    }

    /**
     * Shrinks the setup toward totalCount in three phases, each running once per unit that
     * sumItemValues is above totalCount when the phase starts. The first phase lowers one devCount
     * above 1 per step, scanning from the first group. The second removes the last item of the
     * first group that has more than one. The third removes trailing groups. For counts
     * [[3,1],[2]] and an excess of 2, the first phase yields [[1,1],[2]].
     */
    private void removeEmptyItems(int totalCount, List<PlayerGroup2> groups) {
        if (groups == null) {
            return;
        }

        int currentCount = deviceAdapter.sumItemValues();
        for (int i = totalCount; i < currentCount; i = i + 1) {
            boolean found = false;
            for (Iterator<PlayerGroup2> groupIt = groups.iterator(); groupIt.hasNext();) {
                PlayerGroup2 group = groupIt.next();
                for (Iterator<PianoDevice> itemIt = group.items.iterator(); itemIt.hasNext();) {
                    PianoDevice item = itemIt.next();
                    if (item.devCount > 1) {
                        item.devCount -= 1;
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }
            }
        }

        currentCount = deviceAdapter.sumItemValues();
        for (int i = totalCount; i < currentCount; i = i + 1) {
            for (Iterator<PlayerGroup2> groupIt = groups.iterator(); groupIt.hasNext();) {
                PlayerGroup2 group = groupIt.next();
                if (group.items.size() > 1) {
                    group.removeLastItem();
                    break;
                }
            }
        }

        currentCount = deviceAdapter.sumItemValues();
        for (int i = totalCount; i < currentCount; i = i + 1) {
            deviceAdapter.removeLastGroup();
        }
    }

    /**
     * Returns -1 for a null config, -2 when either the config name or the displayed name is empty,
     * and 0 otherwise. Storing happens through PlayerStore, either directly or after the user
     * chooses a save type when hasCustomCfg reports 1. Any other hasCustomCfg value returns 0
     * without storing.
     */
    private int saveConfig(BaseConfig config) {
        if (config == null) {
            return -1;
        }

        String inputName = gameNameView.getValue();
        boolean noExtra = TextUtils.isEmpty(config.gameName) || TextUtils.isEmpty(inputName);
        if (!noExtra) {
            int existsType = PlayerStore.getInstance().hasCustomCfg(config);
            if (existsType == 1) {
                // An index of -1 preselects nothing, so the user must pick between saving a copy
                // and updating.
                showSoundSelectDialog(getString(R.string.saveType_SaveTitle), -1, GameConfigs.SAVE_TYPE_OPTIONS, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                        switch (action) {
                            case Ok: {
                                    if (item == null) {
                                        return;
                                    }

                                    String log = String.format("onlxSelSoundViewCbk: %s", item.toString());
                                    // Save as copy: a JSON round trip gives a separate object. It
                                    // gets a new id and time from the current milliseconds and the
                                    // displayed name, while config itself is left unchanged.
                                    // finishAfterSave runs when the local add returns 0, and again
                                    // when the cloud callback arrives.
                                    if (item.uid == 0) {
                                        log = String.format("\u53e6\u5b58\u4e3a 0: %s", getConfig(ActCfgRunTms.this).toJson());
                                        final PlayerGameConfig newCopy = new PlayerGameConfig();
                                        newCopy.parseJson(getConfig(ActCfgRunTms.this).toJson());
                                        newCopy.setIdAndTime(System.currentTimeMillis());
                                        newCopy.gameName = getGameNameView(ActCfgRunTms.this).getValue();
                                        log = String.format("\u53e6\u5b58\u4e3a 1: %s", newCopy.toJson());
                                        int localRet = PlayerStore.getInstance().addCustomCfg(newCopy, new PlayerStore.ResultCallback() {
                                            @Override
                                            public void onResult(int code, String message, long netId) {
                                                if (code == 0 && netId >= 0) {
                                                    newCopy.setNetId(netId);
                                                    String tip = String.format("\u540c\u6b65\u4e91\u7aef\u6210\u529f: %s", newCopy.toJson());
                                                } else {
                                                    String tip = String.format("\u540c\u6b65\u4e91\u7aef\u5931\u8d25: %s", newCopy.toJson());
                                                }
                                                finishAfterSave(ActCfgRunTms.this);
                                            }
                                        });
                                        if (localRet == 0) {
                                            finishAfterSave(ActCfgRunTms.this);
                                        }
                                    } else if (item.uid == 1) {
                                        getConfig(ActCfgRunTms.this).gameName = getGameNameView(ActCfgRunTms.this).getValue();
                                        int ret = PlayerStore.getInstance().updateCustomCfg(getConfig(ActCfgRunTms.this));
                                        if (ret == 1) {
                                            finishAfterSave(ActCfgRunTms.this);
                                        }
                                        log = String.format("onlxSelSoundViewCbk: %d", ret);
                                    }

                                    getSelectPopup(ActCfgRunTms.this).dismiss();
                                    break;
                                }

                            case Cancel: {
                                    if (getSelectPopup(ActCfgRunTms.this) != null && getSelectPopup(ActCfgRunTms.this).isShowing()) {
                                        getSelectPopup(ActCfgRunTms.this).dismiss();
                                    }
                                    break;
                                }
                                
                            default: {
                                    break;
                                }
                        }
                    }
                });
                return 0;
            }

            // New entry: config itself gets the id, time and name before it is added. A successful
            // cloud result also stores the returned net id on config.
            if (existsType == 0) {
                this.config.setIdAndTime(System.currentTimeMillis());
                this.config.gameName = gameNameView.getValue();
                int localRet = PlayerStore.getInstance().addCustomCfg(this.config, new PlayerStore.ResultCallback() {
                    @Override
                    public void onResult(int code, String message, long netId) {
                        if (code == 0 && netId >= 0) {
                            getConfig(ActCfgRunTms.this).setNetId(netId);
                            String tip = String.format("\u540c\u6b65\u4e91\u7aef\u6210\u529f: %s", getConfig(ActCfgRunTms.this).toJson());
                        } else {
                            String tip = String.format("\u540c\u6b65\u4e91\u7aef\u5931\u8d25: %s", getConfig(ActCfgRunTms.this).toJson());
                        }
                        finishAfterSave(ActCfgRunTms.this);
                    }
                });
                if (localRet == 0) {
                    showSaveDone();
                }
            }
            return 0;
        } else {
            AppUtils.showToast(this, getString(R.string.promitview_gameNameEmptyTip));
            saveButton.setEnable(false);
            // flash the game name field red three times to point at the missing name
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 3; i += 1) {
                        try {
                            Thread.sleep(200);
                        }
                        catch (Exception e) {
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGameNameView(ActCfgRunTms.this).setTextColor(0xFFFF0000);
                            }
                        });

                        try {
                            Thread.sleep(200);
                        }
                        catch (Exception e) {
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGameNameView(ActCfgRunTms.this).setTextColor(0xFF626262);
                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSaveButton(ActCfgRunTms.this).setEnable(true);
                        }
                    });
                }
            }).start();
            return -2;
        }
    }

    /**
     * Exact, case-sensitive match against every slot name in config.playerGroups.
     */
    private int hasNameUsed(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }

        for (Iterator<PlayerGroup2> groupIt = config.playerGroups.iterator(); groupIt.hasNext();) {
            PlayerGroup2 group = groupIt.next();
            for (Iterator<PianoDevice> itemIt = group.items.iterator(); itemIt.hasNext();) {
                PianoDevice item = itemIt.next();
                if (!TextUtils.isEmpty(item.devName) && item.devName.equals(name)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Starts the play screen with the current config. It needs at least sumItemValues connected
     * devices among the filtered ones; otherwise it shows a toast with the connected count and
     * stays on this screen.
     */
    private void gotoPlay(int playerMode) {
        String json = config.toJson().toString();
        String log = String.format("Def\u914d\u7f6e: %s", json);

        List<BleDevice> filtered = deviceSettings.getFilteredDevices();
        List<String> macList = new ArrayList<String>();
        for (Iterator<BleDevice> it = filtered.iterator(); it.hasNext();) {
            BleDevice device = it.next();
            if (device.isConnected()) {
                macList.add(device.getAddress());
            }
        }

        int neededCount = deviceAdapter.sumItemValues();
        if (macList.size() < neededCount) {
            String message = String.format(Locale.ENGLISH, getString(R.string.promitview_devInsufficient), macList.size());
            AppUtils.showToast((Context)this, message);
            return;
        }

        // Takes the first neededCount connected addresses in list order, skipping empty ones. With
        // 5 connected and 3 needed, the first three are sent. The config travels under
        // "GmPianoCfg", the same key onSetup reads.
        try {
            ArrayList<String> devs = new ArrayList<String>();
            for (int i = 0; i < neededCount; i += 1) {
                String address = null;
                if (i < macList.size()) {
                    address = macList.get(i);
                }
                if (!TextUtils.isEmpty(address)) {
                    devs.add(address);
                }
            }

            log = String.format("onGotoActGmPlay: %s", config.toJson().toString());
            Bundle bundle = new Bundle();
            bundle.putBoolean("bTouchBigin", playerMode == 1);
            bundle.putString("GmPianoCfg", config.toJson().toString());
            bundle.putStringArrayList("DevList", devs);
            AppUtils.startActivityClearTop(this, ActGmRunTms.class, bundle);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The input is prefilled with the displayed name. An empty entry shows a toast and leaves the
     * input open. config.gameName is set only while it is empty, which lets saveConfig's name
     * check pass; after that, saveConfig copies the displayed name in.
     */
    private void inputGameName() {
        inputWindows.show(getString(R.string.ActGm_gameNameTxt), com.sys.lummic.lxView.InputType.TEXT, gameNameView.getValue(), getString(R.string.ActGm_gameNameTxt), new com.sys.lummic.lxView.OnConfirmListener() {
            @Override
            public void onConfirm(lxIptWindows dialog, String name) {
                if (TextUtils.isEmpty(name)) {
                    AppUtils.showToast(ActCfgRunTms.this, getString(R.string.setinfo_iptnameEmpty));
                    return;
                }

                if (TextUtils.isEmpty(getConfig(ActCfgRunTms.this).gameName)) {
                    getConfig(ActCfgRunTms.this).gameName = name;
                }
                getGameNameView(ActCfgRunTms.this).setValue(name);
                dialog.dismiss();
            }
        });
    }

    /**
     * Resets devCount to 1 on every flat player config and on every item in every group.
     */
    private void resetItemFlags() {
        for (Iterator<PianoDevice> it = config.playerConfigs.iterator(); it.hasNext();) {
            PianoDevice item = it.next();
            item.devCount = 1;
        }

        for (Iterator<PlayerGroup2> groupIt = config.playerGroups.iterator(); groupIt.hasNext();) {
            PlayerGroup2 group = groupIt.next();
            for (Iterator<PianoDevice> itemIt = group.items.iterator(); itemIt.hasNext();) {
                PianoDevice item = itemIt.next();
                item.devCount = 1;
            }
        }
    }

    public float getLayoutScale() {
        return layoutScale;
    }

    /**
     * Writes the custom configs for the current user, then asks whether to leave. Only an Ok
     * result finishes the activity; cancel keeps the screen open for more edits.
     */
    private void showSaveDone() {
        PlayerStore plyStore = PlayerStore.getInstance();
        int saveRet = plyStore.saveCustomCfg(ApiClient.userInfo.getUserId());
        String saveLog = String.format("onSaveAndPromitShow \u4fdd\u5b58: %d", saveRet);
        getPromptView().showDefault(getString(R.string.promitview_title), getString(R.string.promitview_gmCreatOkFinshAtc), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1L, new com.sys.lummic.lxView.PromitListener() {
            @Override
            public void onShow(lxPromitView view, TextView content) {
            }

            @Override
            public void onResult(lxPromitView view, com.sys.lummic.lxView.PromitResult result) {
                if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                    ActCfgRunTms.this.finish();
                }
            }
        });
    }

    /**
     * Mode 1 shows the round seconds, mode 0 the level seconds, and mode 2 both separated by " /
     * ", each rounded to whole numbers with its unit. Mode 2 with 30 and 5 gives "30<unit> /
     * 5<unit>". Any other mode leaves the row empty.
     */
    private void updateStopModeText(int mode, float roundSeconds, float levelSeconds) {
        StringBuilder sb = new StringBuilder();
        if (mode == 1 || mode == 2) {
            sb.append(String.format(Locale.ENGLISH, "%.0f%s", roundSeconds, getString(R.string.gmOvtype_countTos_unit)));
        }
        if (mode == 2) {
            sb.append(" / ");
        }
        if (mode == 0 || mode == 2) {
            sb.append(String.format(Locale.ENGLISH, "%.0f%s", levelSeconds, getString(R.string.gmOvtype_Tos_unit)));
        }

        durationView.setValue(sb.toString());
    }

    /**
     * Mode 1 appends the seconds with one decimal, so 2.5 gives "<label>:2.5s". Every other mode
     * shows only the plain hit label.
     */
    private void updateHitDelayText(int mode, float seconds) {
        String log = String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d : %.2f]", mode, seconds);
        String text = getString(R.string.offledtype_Hit);
        if (mode == 1) {
            text = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.offledtype_HitTos), seconds);
        }
        offLedView.setValue(text);
    }

    /**
     * Mode 1 shows the fixed delay and mode 2 the random range, for example "<label>[0.5, 2.0]s".
     * Any other mode shows the empty-delay label.
     */
    private void updateLedDelayText(int mode, float fixedSeconds, float minSeconds, float maxSeconds) {
        String text = getString(R.string.onLedDlyType_empty);
        if (mode == 1) {
            text = String.format(Locale.ENGLISH, "%s:%.1fs", getString(R.string.onLedDlyType_fixed), fixedSeconds);
        } else if (mode == 2) {
            text = String.format(Locale.ENGLISH, "%s[%.1f, %.1f]s", getString(R.string.onLedDlyType_random), minSeconds, maxSeconds);
        }
        onDelayView.setValue(text);
    }

    /**
     * The delay popup is 80% of the shorter screen edge wide and 7 rows tall, with each row 6% of
     * the screen height; a 2340 px height gives 982 px. Any delay popup still showing is closed
     * first, because this and showDlyTmsDialog1 share dlyPopup.
     */
    private void showDlyTmsDialog(String title,
            int mode,
            float minSeconds,
            float maxSeconds,
            float fixedSeconds,
            com.sys.lummic.lxView.DlyConfirmListener listener) {
        FrameLayout wrapper = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxDlyTmsView content = lxDlyTmsView.create(this, wrapper, title, mode, minSeconds, maxSeconds, fixedSeconds, listener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float rowHeight = screenHeight * 0.06f;
        float width = Math.min(screenWidth, screenHeight) * 0.8f;
        float height = rowHeight * 7.0f;

        content.setTitleMetrics(rowHeight, rowHeight * 0.2f);
        AppUtils.setFrameMargins(0, 0, width, height, content);

        if (dlyPopup != null && dlyPopup.isShowing()) {
            dlyPopup.dismiss();
        }

        dlyPopup = new PopupWindow(wrapper, (int)width, (int)height);
        dlyPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dlyPopup.setFocusable(true);
        dlyPopup.setOutsideTouchable(true);
        dlyPopup.update();
        dlyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int xOffset = (int)(screenWidth - width) / 2;
        int yOffset = (int)(-screenHeight + (screenHeight - height) / 2.0f);
        dlyPopup.showAsDropDown(topContainer, xOffset, yOffset);
    }

    /**
     * Same placement as showDlyTmsDialog, but one row shorter, at 6 rows, for the single-value
     * delay view.
     */
    private void showDlyTmsDialog1(String title,
            int mode,
            float seconds,
            com.sys.lummic.lxView.Dly1ConfirmListener listener) {
        FrameLayout wrapper = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxDlyTmsView1 content = lxDlyTmsView1.create(this, wrapper, title, mode, seconds, listener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float rowHeight = screenHeight * 0.06f;
        float width = Math.min(screenWidth, screenHeight) * 0.8f;
        float height = rowHeight * 6.0f;

        content.setTitleMetrics(rowHeight, rowHeight * 0.2f);
        AppUtils.setFrameMargins(0, 0, width, height, content);

        if (dlyPopup != null && dlyPopup.isShowing()) {
            dlyPopup.dismiss();
        }

        dlyPopup = new PopupWindow(wrapper, (int)width, (int)height);
        dlyPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dlyPopup.setFocusable(true);
        dlyPopup.setOutsideTouchable(true);
        dlyPopup.update();
        dlyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int xOffset = (int)(screenWidth - width) / 2;
        int yOffset = (int)(-screenHeight + (screenHeight - height) / 2.0f);
        dlyPopup.showAsDropDown(topContainer, xOffset, yOffset);
    }

    /**
     * Game-time popup, 7 rows tall, kept in its own gmTmsPopup field so it does not close a delay
     * popup.
     */
    private void showGmTmsDialog(String title, int round, int countTos, int levelSeconds, com.sys.lummic.lxView.OnConfirmListener listener) {
        FrameLayout wrapper = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxGmTmsView content = lxGmTmsView.create(this, wrapper, title, round, countTos, levelSeconds, listener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float rowHeight = screenHeight * 0.06f;
        float width = Math.min(screenWidth, screenHeight) * 0.8f;
        float height = rowHeight * 7.0f;

        content.setTitleSize(rowHeight, rowHeight * 0.2f);
        AppUtils.setFrameMargins(0, 0, width, height, content);

        if (gmTmsPopup != null && gmTmsPopup.isShowing()) {
            gmTmsPopup.dismiss();
        }

        gmTmsPopup = new PopupWindow(wrapper, (int)width, (int)height);
        gmTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        gmTmsPopup.setFocusable(true);
        gmTmsPopup.setOutsideTouchable(true);
        gmTmsPopup.update();
        gmTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int xOffset = (int)(screenWidth - width) / 2;
        int yOffset = (int)(-screenHeight + (screenHeight - height) / 2.0f);
        gmTmsPopup.showAsDropDown(topContainer, xOffset, yOffset);
    }

    /**
     * The name comes from the intent extra, then from the config name for the app language, and
     * falls back to the screen title. The all-at-once switch is forced on and its state copied
     * into config.hitVoc, replacing any parsed value.
     */
    private void loadViews() {
        String gameName;
        if (TextUtils.isEmpty(gameNameExtra)) {
            gameName = config.getNameForLanguage(getString(R.string.app_language));
        } else {
            gameName = gameNameExtra;
        }
        gameNameView.setValue(TextUtils.isEmpty(gameName) ? getString(R.string.GmInFo_tle_RunTms) : gameName);
        switchOnLedView.setSwBtnState(config.initLightOn);

        switchAllAtOnceView.setSwBtnState(true);
        config.hitVoc = switchAllAtOnceView.getSwBtnState();

        allAtOnceOffView.setValue(getString(config.lightOffRing.tid));
        deviceAdapter.setShowCount(true);
        deviceAdapter.setGroups(config.playerGroups);
        updateDeviceCount();
        stopModeView.setValue(getString(config.competitiveMode.tid));
    }

    /**
     * config.deviceNum takes the adapter's item sum, while the stepper shows the group count as
     * clamped by the view.
     */
    private void updateDeviceCount() {
        config.deviceNum = deviceAdapter.sumItemValues();
        devCountView.setText(getString(R.string.ActGm_devGoundCount));
        devCountView.setValueClamped(deviceAdapter.getGroupCount());
    }

    /**
     * Row size here comes from getContentHeight, the height given to onSizeChanged.
     * Positions depend on contentWidth and contentBottom, which stay 0 until onSizeChanged has run.
     */
    private void layoutViews() {
        getScreenWidth();
        float screenHeight = getContentHeight();
        float baseHeight = 0.065f * screenHeight;
        float basePaddingUnit = screenHeight * 0.06f * 0.4f;
        float startY = contentBottom;

        // Refreshing the count first keeps config.deviceNum matched to the adapter before the grid
        // is sized.
        updateDeviceCount();

        int spacing = (int)(0.5f * basePaddingUnit);
        float groupCount = deviceAdapter.getGroupCount();
        float rowCount = deviceAdapter.getDeviceRowCount();
        // Grid height is one header plus two spacings per group, two rows plus one spacing per
        // device row, then a trailing spacing plus 1 px. With height 2000 (base 130, spacing 24),
        // 2 groups and 3 rows give 356 + 852 + 25 = 1233.
        float deviceHeight = groupCount * (baseHeight + spacing + spacing) + rowCount * (2 * baseHeight + spacing) + spacing + 1.0f;
        float itemWidth = contentWidth - basePaddingUnit;

        boolean allOffVisible = allAtOnceOffView.getVisibility() == View.VISIBLE;
        // The player panel holds the switch row, the stepper row, an optional all-off row and the
        // grid. With the example above it is 260 + 1233 = 1493 tall.
        float bigHeight = (allOffVisible ? 3 : 2) * baseHeight + deviceHeight;

        float playerMargin = 0.25f * baseHeight;
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, playerMargin, playerLayout);
        ViewFactory.placeView(basePaddingUnit, startY, contentWidth, baseHeight, playerTitleView);
        float confInfoGap = 0.85f * baseHeight;
        // The panel starts 0.85 of a row below its title, overlapping the title slightly, and the
        // game title then sits directly under the panel.
        startY += confInfoGap;
        ViewFactory.placeView(basePaddingUnit, startY, contentWidth, bigHeight, playerLayout);
        startY += bigHeight;
        // The rows below use coordinates relative to playerLayout, starting at 0 with the switch
        // row.
        ViewFactory.placeView(0, 0, contentWidth, baseHeight, switchOnLedView);

        float rowY = 0 + baseHeight;
        float infoYOffset;
        if (allOffVisible) {
            ViewFactory.placeView(0, rowY, contentWidth, baseHeight, allAtOnceOffView);
            infoYOffset = rowY + baseHeight;
        } else {
            infoYOffset = rowY;
        }

        ViewFactory.placeView(0, infoYOffset, contentWidth, baseHeight, devCountView);
        deviceAdapter.setShowCount(true);
        // The adapter is refreshed and given the new item size and spacing so rows match the
        // height just reserved for the grid.
        deviceAdapter.notifyDataSetChanged();
        deviceAdapter.setItemSize(itemWidth, baseHeight);
        deviceAdapter.setItemSpacing(spacing);
        itemDecoration.setSpacing(spacing, spacing);
        deviceRecycler.removeItemDecoration(itemDecoration);
        deviceRecycler.addItemDecoration(itemDecoration);
        ViewFactory.placeView(0, infoYOffset + baseHeight, contentWidth, deviceHeight, deviceRecycler);
        AppUtils.setRoundBackground(0x20000000, 0, 0, playerMargin, deviceRecycler);

        boolean offLedVisible = offLedView.getVisibility() == View.VISIBLE;
        boolean delayVisible = onDelayView.getVisibility() == View.VISIBLE;
        boolean durationVisible = durationView.getVisibility() == View.VISIBLE;
        // The game panel gets one row for stop mode plus one for each optional row that is
        // visible.
        float gameLayoutHeight = baseHeight;
        if (offLedVisible) {
            gameLayoutHeight += baseHeight;
        }
        if (delayVisible) {
            gameLayoutHeight += baseHeight;
        }
        if (durationVisible) {
            gameLayoutHeight += baseHeight;
        }

        AppUtils.setRoundBackground(Color.WHITE, 0, 0, playerMargin, gameLayout);
        ViewFactory.placeView(basePaddingUnit, startY, contentWidth, baseHeight, gameTitleView);
        ViewFactory.placeView(basePaddingUnit, startY + confInfoGap, contentWidth, gameLayoutHeight, gameLayout);
        // rowY is still one row height at this point, so the optional game rows stack directly
        // under the stop-mode row.
        ViewFactory.placeView(0, 0, contentWidth, baseHeight, stopModeView);
        if (offLedVisible) {
            ViewFactory.placeView(0, rowY, contentWidth, baseHeight, offLedView);
            rowY += baseHeight;
        }
        if (delayVisible) {
            ViewFactory.placeView(0, rowY, contentWidth, baseHeight, onDelayView);
            rowY += baseHeight;
        }
        if (durationVisible) {
            ViewFactory.placeView(0, rowY, contentWidth, baseHeight, durationView);
        }
    }

    /**
     * Handles the activity's own rows. Switch clicks copy the switch state into config. The
     * all-off row opens the sound list with preview, and the stop-mode row opens the short mode
     * list. On Ok, each writes the chosen item into config, and the stop-mode label is then read
     * back from config.
     */
    @Override
    public void onItemClick2(lxRlTextView view, com.sys.lummic.lxView.ClickType clickType, ColorOption color) {
        String log;
        if (view == switchOnLedView) {
            if (clickType == com.sys.lummic.lxView.ClickType.SwBtnClick) {
                config.initLightOn = view.getSwBtnState();
            }
            return;
        } else if (view == switchAllAtOnceView) {
            if (clickType == com.sys.lummic.lxView.ClickType.SwBtnClick) {
                config.hitVoc = view.getSwBtnState();
            }
            return;
        } else if (view == allAtOnceOffView) {
            showSoundSelectDialog(allAtOnceOffView.getText(), config.lightOffRing.uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                    switch (action) {
                        case Ok: {
                                String log = String.format("onlxSelSoundViewCbk: %s", item.toString());
                                getConfig(ActCfgRunTms.this).lightOffRing.set(item);
                                getAllOffLedView(ActCfgRunTms.this).setValue(getString(item.tid));

                                getSelectPopup(ActCfgRunTms.this).dismiss();
                                break;
                            }

                        case Cancel: {
                                getSelectPopup(ActCfgRunTms.this).dismiss();
                                break;
                            }

                        case ItemClick: {
                                lxApplication.playSound(item.sid, 0);
                                break;
                            }
                            
                            default: {
                                    break;
                                }
                    }
                }
            });
            return;
        } else if (view == offLedView) {
            log = String.format("onlxRlTextViewCbk 1: %s  %s", clickType, view.getValue());
            return;
        } else if (view == onDelayView) {
            log = String.format("onlxRlTextViewCbk 1: %s  %s", clickType, view.getValue());
            return;
        } else if (view == stopModeView) {
            showSoundSelectDialog(stopModeView.getText(), config.competitiveMode.uid, GameConfigs.gameModeOptionsShort, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction action) {
                    switch (action) {
                        case Ok: {
                                String log = String.format("onlxSelSoundViewCbk: %s", item.toString());
                                getConfig(ActCfgRunTms.this).competitiveMode.set(item);
                                getStopModeView(ActCfgRunTms.this).setValue(getString(getConfig(ActCfgRunTms.this).competitiveMode.tid));

                                getSelectPopup(ActCfgRunTms.this).dismiss();
                                break;
                            }

                        case Cancel: {
                                getSelectPopup(ActCfgRunTms.this).dismiss();
                                break;
                            }

                            default: {
                                    break;
                                }
                    }
                }
            });
            return;
        } else if (view == durationView) {
            log = String.format("onlxRlTextViewCbk 1: %s  %s", clickType, view.getValue());
            return;
        }
    }

}
