/*
 * Edits one listening game configuration held in gameConfig, then either saves it to PlayerStore
 * or starts ActGmListening with it. onSetup reads the config JSON and an optional name from the
 * Intent, gives unnamed devices player names, builds every view in code and fills them through
 * loadConfigToViews. onSizeChanged and relayoutAll then size and stack the views from the screen
 * height. Each editor row opens a popup whose confirm callback writes into gameConfig and
 * refreshes that row's text. Group or item count changes call relayoutAll because the player panel
 * height is computed from those counts, and the popups reuse the listPopup, delayPopup, gmTmsPopup
 * and confirmPopup fields.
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
import com.sys.lummic.activity.gamePlay.ActGmListening;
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

import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import unnamed.GroupAdapter;
import unnamed.PlayerStore;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;

/**
 * Acts as the click listener for its own buttons and rows, as the counter and text listener for
 * the top-level editor views, and as GroupAdapter's group listener. Each callback tells its source
 * apart by comparing the view against the stored fields, so a field reassigned after setup would
 * no longer match its view.
 */
public class ActCfgListening extends ActBasic
        implements android.view.View.OnClickListener, com.sys.lummic.lxView.ClickListener, GroupAdapter.GroupListener {
    public static final String TAG10 = "ActCfgListening";
    /**
     * Ratio and bounds used by computeSizeUnit to turn a screen height into a size unit in pixels.
     */
    public static final float SIZE_RATIO = 0.08f;
    public static final float MAX_SIZE = 180f;
    public static final float MIN_SIZE = 80f;

    /**
     * Shared BLE helper; launchGame reads its filtered device list to find connected devices.
     */
    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * The configuration being edited. Every editor callback writes into this one instance, and it
     * is the object that gets saved or serialized into the game Intent.
     */
    public final GameConfigs.SingleGameConfig gameConfig = new GameConfigs.SingleGameConfig();

    /**
     * Both panels come from getMainView in onSetup; rootPanel is also the anchor that every popup
     * is shown against.
     */
    public ViewGroup rootPanel = null;
    public ViewGroup overlayPanel = null;
    /**
     * Text input overlay added to overlayPanel; showNameInput uses it for the game name.
     */
    public lxIptWindows inputWindow = null;

    public lxImg backButton = null;
    public TextView titleText = null;
    public lxImg deviceListButton = null;
    public ViewGroup divider = null;
    public ScrollView scrollView = null;
    public FrameLayout contentFrame = null;
    public lxRlTextBtn gameNameBtn = null;
    public TextView infoTitle = null;
    public TextView tipText = null;
    public TextView generalTitle = null;
    public ViewGroup generalPanel = null;
    public lxTbtbView generalCountView = null;
    public lxTbtbView generalDurationView = null;
    public TextView playerTitle = null;
    public ViewGroup playerPanel = null;
    public lxRlTextView playerSoundView = null;
    public lxTbtbView devCountView = null;
    public RecyclerView devRecycler = null;
    public GroupAdapter devAdapter = null;
    public TextView gameTitle = null;
    public ViewGroup gamePanel = null;
    public lxRlTextView offLedView = null;
    public lxRlTextView onDelayView = null;
    public lxRlTextView gmDurationView = null;
    public lxBtn startNowBtn = null;
    public lxBtn startTouchBtn = null;
    public lxBtn saveBtn = null;

    /**
     * Name passed in the Intent extra GmInFoNameCfg; when present, loadConfigToViews shows it in
     * place of the config's own name.
     */
    public String pendingName = null;
    /**
     * Set in onSizeChanged from computeSizeUnit and stays 0 until the first size change.
     */
    public float sizeUnit = 0f;
    /**
     * Screen width minus one edge margin on each side, set in onSizeChanged and used by
     * relayoutAll for section widths.
     */
    public float contentWidth = 0f;
    /**
     * Spacing decoration for the device grid; one instance is reused so that relayoutAll can
     * remove it before adding it again.
     */
    public final GridSpaceDecoration itemDecoration = new GridSpaceDecoration(0, 0);
    /**
     * Y offset inside contentFrame where the first section starts, below the info title, tip text
     * and name row; onSizeChanged sets it before it calls relayoutAll.
     */
    public float contentHeight3 = 0f;
    public int spareInt0 = 0;
    public int spareInt1 = 0;
    public int spareInt2 = 0;

    /**
     * Popup handles are kept so a new popup can dismiss the one still on screen, and so confirm
     * callbacks can close their own popup.
     */
    public PopupWindow confirmPopup = null;
    public PopupWindow listPopup = null;
    public PopupWindow gmTmsPopup = null;
    public PopupWindow delayPopup = null;

    /**
     * Clamps 8% of the height into the range 80..180 px. Example: h = 1500 gives 120; h = 800
     * gives 64, raised to 80; h = 3000 gives 240, cut to 180.
     */
    public static float computeSizeUnit(float h) {
        return Math.min(Math.max(h * SIZE_RATIO, MIN_SIZE), MAX_SIZE);
    }

    /**
     * Returns the width and height of the text's tight bounding box from Paint.getTextBounds,
     * which can be narrower than the advance width that Paint.measureText reports.
     */
    private static float[] measureText(Paint p, String text) {
        Rect b = new Rect();
        p.getTextBounds(text, 0, text.length(), b);
        return new float[]{b.width(), b.height()};
    }

    /**
     * Returns -1 for a null config, -2 when a name is missing, and 0 otherwise. That includes the
     * case where the store reports neither 0 nor 1 and nothing is saved. Both cfg.gameName and the
     * name on the button must be non-empty. showNameInput only fills cfg.gameName when it was
     * empty, so a config that arrives without a name gets one only after the user confirms a name.
     */
    private int saveGame(GameConfigs.BaseConfig cfg) {
        if (null == cfg) {
            return -1;
        }
        // The name checked and stored is the one shown on the button, not only cfg.gameName.
        String uiCfgName = gameNameBtn.getValue();
        if (TextUtils.isEmpty(cfg.gameName) || TextUtils.isEmpty(uiCfgName)) {
            AppUtils.showToast(this, getString(R.string.promitview_gameNameEmptyTip));
            // Disabled while the blink runs; the last task posted by the thread re-enables it.
            saveBtn.setEnable(false);
            // Blink the name field red three times to point at the missing name
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass waits 200 ms, turns the name red, waits 200 ms and turns it back
                    // grey, so three passes take about 1.2 s. Color changes are posted with
                    // runOnUiThread because views may only be touched on the UI thread.
                    for (int i = 0; i < 3; i++) {
                        try {
                            // An interrupted sleep is ignored, so that pass simply runs shorter.
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameBtn.setTextColor(0xFFFF0000);
                            }
                        });
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameBtn.setTextColor(0xFF626262);
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveBtn.setEnable(true);
                        }
                    });
                }
            });
            thread.start();
            return -2;
        }

        // 1 means a matching custom config already exists, so the user is asked whether to save as
        // a new entry or overwrite. 0 means the config is new and is added directly.
        final int hasCfg = PlayerStore.getInstance().hasCustomCfg(cfg);
        if (1 == hasCfg) {
            // Options come from GameConfigs.SAVE_TYPE_OPTIONS; the handler below treats uid 0 as
            // save-as and uid 1 as overwrite.
            showSoundListPopup(getString(R.string.saveType_SaveTitle), -1, GameConfigs.SAVE_TYPE_OPTIONS, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, final com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction ev) {
                    switch (ev) {
                        case Ok:
                            if (null == item) {
                                return;
                            }
                            new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                            // Save-as copies the config through a toJson/parseJson round trip, so
                            // the new entry and gameConfig are separate objects. The copy then
                            // gets a new id and time from the current milliseconds and the
                            // button's name; gameConfig keeps its old id.
                            if (0 == item.uid) {
                                new StringBuilder().append("另存为 0: ").append(gameConfig.toJson());
                                final GameConfigs.SingleGameConfig newCfg = new GameConfigs.SingleGameConfig();
                                newCfg.parseJson(gameConfig.toJson());
                                newCfg.setIdAndTime(System.currentTimeMillis());
                                newCfg.gameName = gameNameBtn.getValue();
                                new StringBuilder().append("另存为 1: ").append(newCfg.toJson());
                                // The callback stores the server id only when retCode is 0 and obj
                                // is not negative, and shows the finish dialog in either case. A
                                // return of 0 from addCustomCfg also shows the dialog at once.
                                int ret = PlayerStore.getInstance().addCustomCfg(newCfg, new PlayerStore.ResultCallback() {
                                    @Override
                                    public void onResult(int retCode, String msg, long obj) {
                                        if (0 == retCode && 0 <= obj) {
                                            newCfg.setNetId(obj);
                                            new StringBuilder().append("同步云端成功: ").append(newCfg.toJson());
                                        } else {
                                            new StringBuilder().append("同步云端失败: ").append(newCfg.toJson());
                                        }
                                        showFinishDialog();
                                    }
                                });
                                if (0 == ret) {
                                    showFinishDialog();
                                }
                            } else if (1 == item.uid) {
                                gameConfig.gameName = gameNameBtn.getValue();
                                int ret = PlayerStore.getInstance().updateCustomCfg(gameConfig);
                                if (1 == ret) {
                                    showFinishDialog();
                                }
                            }
                            // Closes the choice list after Ok whichever option was picked; a null
                            // item returns earlier and leaves the list open.
                            listPopup.dismiss();
                            break;
                        // Cancel closes the list only if it is still showing. ItemClick does
                        // nothing here, so picking an option takes effect only on Ok.
                        case Cancel:
                            if (null != listPopup && listPopup.isShowing()) {
                                listPopup.dismiss();
                            }
                            break;
                        case ItemClick:
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (0 == hasCfg) {
            gameConfig.setIdAndTime(System.currentTimeMillis());
            gameConfig.gameName = gameNameBtn.getValue();
            // Same store call and callback handling as the save-as branch, but applied to
            // gameConfig itself after giving it a fresh id, time and the button's name.
            int ret = PlayerStore.getInstance().addCustomCfg(gameConfig, new PlayerStore.ResultCallback() {
                @Override
                public void onResult(int retCode, String msg, long obj) {
                    if (0 == retCode && 0 <= obj) {
                        gameConfig.setNetId(obj);
                        new StringBuilder().append("同步云端成功: ").append(gameConfig.toJson());
                    } else {
                        new StringBuilder().append("同步云端失败: ").append(gameConfig.toJson());
                    }
                    showFinishDialog();
                }
            });
            if (0 == ret) {
                showFinishDialog();
            }
        }
        return 0;
    }

    /**
     * Returns 1 when any device in any group already carries exactly this name, 0 when none does,
     * and -1 for an empty name. Used to stop one player name being assigned to two devices.
     */
    private int matchPlayerName(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        for (GameConfigs.PlayerGroup2 group : gameConfig.playerGroups) {
            for (GameConfigs.PianoDevice dev : group.items) {
                if (!TextUtils.isEmpty(dev.devName) && dev.devName.equals(name)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * tpType 1 starts the game in touch-start mode (extra bTouchBigin true); any other value
     * starts it at once. The game needs at least devAdapter.getTotalValue() connected devices;
     * with fewer, a toast shows the available count and nothing starts.
     */
    private void launchGame(final int tpType) {
        new StringBuilder().append("Def配置: ").append(gameConfig.toJson().toString());
        List<String> available = new ArrayList<>();
        // Keeps only connected devices, as address strings, in the order getFilteredDevices
        // returns them.
        for (BleDevice d : bleUtil.getFilteredDevices()) {
            if (d.isConnected()) {
                available.add(d.getAddress());
            }
        }
        // The required device count is the adapter's total, the same value updateDeviceCount
        // stores as deviceNum.
        int reqCount = devAdapter.getTotalValue();
        if (available.size() < reqCount) {
            AppUtils.showToast(ActCfgListening.this,
                    String.format(Locale.ENGLISH,
                            getString(R.string.promitview_devInsufficient), available.size()));
            return;
        }
        try {
            ArrayList<String> DevList = new ArrayList<>();
            // Takes the first reqCount connected addresses. Example: 5 connected and reqCount 3
            // gives the first three. Empty addresses are skipped, so the list can be shorter than
            // reqCount.
            for (int i = 0; i < reqCount; i++) {
                String addr = i < available.size() ? available.get(i) : null;
                if (!TextUtils.isEmpty(addr)) {
                    DevList.add(addr);
                }
            }

            // ActGmListening receives the whole config as JSON under GmPianoCfg, the same key
            // onSetup reads, plus the chosen addresses under DevList.
            Bundle b = new Bundle();
            b.putBoolean("bTouchBigin", (tpType == 1 ? true : false));
            b.putString("GmPianoCfg", gameConfig.toJson().toString());
            b.putStringArrayList("DevList", DevList);
            AppUtils.startActivityClearTop(this, ActGmListening.class, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the text input prefilled with the current name. An empty entry shows a toast and keeps
     * the window open. A non-empty entry updates the button, and updates gameConfig.gameName only
     * when it had no name; saveGame reads the button value when it stores.
     */
    private void showNameInput() {
        inputWindow.show(getString(R.string.ActGm_gameNameTxt)
                , com.sys.lummic.lxView.InputType.TEXT
                , gameNameBtn.getValue()
                , getString(R.string.ActGm_gameNameTxt)
                , new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows view, String value) {
                        if (TextUtils.isEmpty(value)) {
                            AppUtils.showToast(ActCfgListening.this, getString(R.string.setinfo_iptnameEmpty));
                            return;
                        }
                        if (TextUtils.isEmpty(gameConfig.gameName)) {
                            gameConfig.gameName = value;
                        }
                        gameNameBtn.setValue(value);
                        view.dismiss();
                    }
                });
    }

    /**
     * Writes the custom config list for the logged-in user through PlayerStore, then asks whether
     * to leave. Only the Ok result closes the activity; cancel keeps the user on this screen.
     */
    private void showFinishDialog() {
        PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());
        getPromptView().showDefault(getString(R.string.promitview_title), getString(R.string.promitview_gmCreatOkFinshAtc)
                , getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1L
                , new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView view, TextView txtperiod) {
                    }

                    @Override
                    public void onResult(lxPromitView view, com.sys.lummic.lxView.PromitResult result) {
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Builds the game-over text from the model. Model 1 shows the count, 0 shows the time, 2 shows
     * both joined by a slash, and any other model leaves the value empty. Example: model 2, count
     * 20, tms 60 gives 20 plus the count unit, then " / ", then 60 plus the time unit. %.0f
     * rounds, so 19.6 shows as 20.
     */
    private void updateGmTmsText(int model, float count, float tms) {
        StringBuilder value = new StringBuilder();
        if (model == 1 || model == 2) {
            value.append(String.format(Locale.ENGLISH,
                    "%.0f%s", count, getString(R.string.gmOvtype_countTos_unit)));
        }
        if (model == 2) {
            value.append(" / ");
        }
        if (model == 0 || model == 2) {
            value.append(String.format(Locale.ENGLISH,
                    "%.0f%s", tms, getString(R.string.gmOvtype_Tos_unit)));
        }
        gmDurationView.setValue(value.toString());
    }

    /**
     * Model 1 shows the timed label with the time to one decimal, such as 2.5s; every other model
     * shows the plain hit label.
     */
    private void updateOffLedText(int model, float time) {
        String.format(Locale.ENGLISH,
                "onlxDlyTmsViewCbk[%d : %.2f]", model, time);
        String value = getString(R.string.offledtype_Hit);
        if (model == 1) {
            value = String.format(Locale.ENGLISH,
                    "%s:%.1fs", getString(R.string.offledtype_HitTos), time);
        }
        offLedView.setValue(value);
    }

    /**
     * Model 1 shows the fixed time and model 2 the random range, each to one decimal, for example
     * [0.5, 3.0]s. Model 0, or any other value, shows the empty label.
     */
    private void updateOnDelayText(int model, float fixedTime, float randomMin, float randomMax) {
        String value = getString(R.string.onLedDlyType_empty);
        if (model == 1) {
            value = String.format(Locale.ENGLISH,
                    "%s:%.1fs", getString(R.string.onLedDlyType_fixed), fixedTime);
        } else if (model == 2) {
            value = String.format(Locale.ENGLISH,
                    "%s[%.1f, %.1f]s", getString(R.string.onLedDlyType_random), randomMin, randomMax);
        }
        onDelayView.setValue(value);
    }

    /**
     * Copies every config value into its row. The name prefers pendingName, then the config's name
     * for the app language string, then the default listening title when both are empty.
     */
    private void loadConfigToViews() {
        String cfgName = TextUtils.isEmpty(pendingName)
                ? gameConfig.getNameForLanguage(getString(R.string.app_language)) : pendingName;
        if (TextUtils.isEmpty(cfgName)) {
            cfgName = getString(R.string.GmInFo_tle_Listen);
        }
        gameNameBtn.setValue(cfgName);
        generalCountView.setValueClamped(gameConfig.gameRounds);
        generalDurationView.setValueClamped(gameConfig.gameInterval);
        // corectRing.tid is a string resource id, resolved here into the row's label.
        playerSoundView.setValue(getString(gameConfig.corectRing.tid));
        // The player groups go to the adapter before updateDeviceCount, which reads the adapter's
        // totals.
        devAdapter.setGroups(gameConfig.playerGroups);
        updateDeviceCount();
        updateOffLedText(gameConfig.lighting0ffMode, (float) gameConfig.lighting0ffTime);
        updateOnDelayText(gameConfig.lightDelayMode, (float) gameConfig.lightDelayFixedTime, (float) gameConfig.lightDelayRandomMin, (float) gameConfig.lightDelayRandomMax);
        updateGmTmsText(gameConfig.gameOverModel, gameConfig.gameOverFrequency, gameConfig.gameOverTime);
    }

    /**
     * Keeps gameConfig.deviceNum in step with the adapter's total value, which launchGame also
     * uses as the number of devices to require. The counter row itself shows the number of groups.
     */
    private void updateDeviceCount() {
        gameConfig.deviceNum = devAdapter.getTotalValue();
        devCountView.setText(getString(R.string.ActGm_devGoundCount));
        devCountView.setValueClamped(devAdapter.getGroupCount());
    }

    /**
     * Lays out the three sections below contentHeight3. It must run again whenever the number of
     * groups or items changes, because the player panel height is computed from those counts. Each
     * section is a one-line title with its white panel starting 0.85 line heights below it.
     */
    private void relayoutAll() {
        getScreenWidth();
        // Sizes come from getContentHeight: a line is 6.5% of it and EDGE is 2.4% of it. Example:
        // 2000 gives a 130 px line and a 48 px edge.
        final float SIZE_BASE = getContentHeight();
        final float LINE_HEIGHT = SIZE_BASE * 0.065f;
        final float EDGE = SIZE_BASE * 0.06f * 0.4f;
        float offsetY = contentHeight3;

        updateDeviceCount();
        // Half the edge, truncated to whole pixels, used for item padding, grid spacing and the
        // list height; with EDGE 48 it is 24.
        int pgText_paddingS = (int) (0.5f * EDGE);

        // Two lines are reserved for the sound row and the group counter above the grid.
        float playerH = LINE_HEIGHT * 2;
        float groupTextH = LINE_HEIGHT + pgText_paddingS + pgText_paddingS;
        // Grid height: each group header takes one line plus padding above and below, each child
        // takes two lines plus padding, and one trailing padding plus 1 px is added. Example with
        // LINE_HEIGHT 130, padding 24, 2 groups and 3 children: 2*178 + 3*284 + 24 + 1 = 1233.
        float viewH = groupTextH * devAdapter.getGroupCount() + devAdapter.getTotalChildCount() * (2 * LINE_HEIGHT + pgText_paddingS) + pgText_paddingS + 1;
        // listW and LINE_HEIGHT go to the adapter as its offset, and the padding as its padding.
        float listW = contentWidth - EDGE;
        float radius = LINE_HEIGHT * 0.25f;

        // General panel: the round count row and the interval row, stacked inside it at 0 and at
        // one line height.
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, radius, generalPanel);
        ViewFactory.setBounds(EDGE, offsetY, contentWidth, LINE_HEIGHT, generalTitle);
        ViewFactory.setBounds(EDGE, offsetY + 0.85f * LINE_HEIGHT, contentWidth, LINE_HEIGHT * 2, generalPanel);
        offsetY = offsetY + 0.85f * LINE_HEIGHT + LINE_HEIGHT * 2;
        ViewFactory.setBounds(0, 0, contentWidth, LINE_HEIGHT, generalCountView);
        ViewFactory.setBounds(0, 0 + LINE_HEIGHT, contentWidth, LINE_HEIGHT, generalDurationView);

        // Player panel: the sound row and the group counter take two lines, then the grid fills
        // viewH below them.
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, radius, playerPanel);
        ViewFactory.setBounds(EDGE, offsetY, contentWidth, LINE_HEIGHT, playerTitle);
        ViewFactory.setBounds(EDGE, offsetY + 0.85f * LINE_HEIGHT, contentWidth, playerH + viewH, playerPanel);
        offsetY = offsetY + 0.85f * LINE_HEIGHT + playerH + viewH;
        ViewFactory.setBounds(0, 0, contentWidth, LINE_HEIGHT, playerSoundView);
        ViewFactory.setBounds(0, 0 + LINE_HEIGHT, contentWidth, LINE_HEIGHT, devCountView);
        devAdapter.setOffset(listW, LINE_HEIGHT);
        devAdapter.setPadding(pgText_paddingS);
        itemDecoration.setSpacing(pgText_paddingS, pgText_paddingS);
        // Removing first keeps the same decoration from being added twice. This method runs on
        // every resize and group change, and RecyclerView would apply a repeated decoration again.
        devRecycler.removeItemDecoration(itemDecoration);
        devRecycler.addItemDecoration(itemDecoration);
        // The grid starts under the two fixed rows and gets the full computed height viewH.
        ViewFactory.setBounds(0, 0 + LINE_HEIGHT * 2, contentWidth, viewH, devRecycler);
        // The grid background is a translucent black (alpha 0x20), rounded like the panels.
        AppUtils.setRoundBackground(0x20000000, 0, 0, radius, devRecycler);
        // Rebinds all rows so the adapter's new offset and padding reach cells that are already
        // bound.
        devAdapter.notifyDataSetChanged();

        // Game panel: the off-LED, on-delay and game-over rows, three lines tall.
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, radius, gamePanel);
        ViewFactory.setBounds(EDGE, offsetY, contentWidth, LINE_HEIGHT, gameTitle);
        ViewFactory.setBounds(EDGE, offsetY + 0.85f * LINE_HEIGHT, contentWidth, LINE_HEIGHT * 3, gamePanel);

        ViewFactory.setBounds(0, 0, contentWidth, LINE_HEIGHT, offLedView);
        ViewFactory.setBounds(0, 0 + LINE_HEIGHT, contentWidth, LINE_HEIGHT, onDelayView);
        ViewFactory.setBounds(0, 0 + LINE_HEIGHT * 2, contentWidth, LINE_HEIGHT, gmDurationView);
    }

    /**
     * Shows the on-delay editor with a fixed-time range of 0.5 to 10 in 0.5 steps. Width is 80% of
     * the shorter screen side and height is seven units of 6% of the screen height. It replaces
     * delayPopup, which it shares with showSingleDelayPopup.
     */
    private void showDelayPopup(String title, int model, float timeOut, float randomMin, float randomMax
            , final com.sys.lummic.lxView.DlyConfirmListener listener) {
        FrameLayout pop = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        float minRanage = 0.5f, maxRanage = 10.0f, step = 0.5f;
        final lxDlyTmsView confirmView = lxDlyTmsView.create(this, pop
                , title, model
                , timeOut, randomMin, randomMax
                , listener);
        confirmView.setFixedRange(timeOut, minRanage, maxRanage, step);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float minSize = Math.min(screenWidth, screenHeight);

        float sizeUt = screenHeight * 0.06f;
        float pw = minSize * 0.8f;
        float ph = sizeUt * 7;
        confirmView.setTitleMetrics(sizeUt, sizeUt * 0.2f);
        AppUtils.setFrameMargins(0, 0, pw, ph, confirmView);

        // Both delay editors reuse delayPopup, so an open one is closed before the field is
        // overwritten.
        if (null != delayPopup && delayPopup.isShowing()) {
            delayPopup.dismiss();
        }
        delayPopup = new PopupWindow(pop, (int) pw, (int) ph);
        // A background drawable is set so that outside touches can dismiss the popup; it is fully
        // transparent, so only the inflated window shows.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        delayPopup.setBackgroundDrawable(dw);
        // Focusable so the popup receives input, and outside-touchable so tapping elsewhere closes
        // it.
        delayPopup.setFocusable(true);
        delayPopup.setOutsideTouchable(true);
        delayPopup.update();
        delayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Centers the popup. showAsDropDown places it below the anchor's bottom-left, so with
        // rootPanel filling the screen, a y offset of -screenHeight returns to the top and the
        // second term centers it. Example: screenHeight 2000 and ph 840 give py = -2000 + 580 =
        // -1420. The (int) cast applies before the division by 2, which is then integer division.
        int px = (int) (screenWidth - pw) / 2;
        int py = (int) (-screenHeight + (screenHeight - ph) / 2);
        delayPopup.showAsDropDown(rootPanel, px, py);
    }

    /**
     * Single-value variant for the off-LED editor. It uses the same sizing and centering as
     * showDelayPopup, but is six units tall and sets no fixed range.
     */
    private void showSingleDelayPopup(String title, int model, float timeOut, final com.sys.lummic.lxView.Dly1ConfirmListener listener) {
        FrameLayout pop = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        final lxDlyTmsView1 confirmView = lxDlyTmsView1.create(this, pop
                , title, model
                , timeOut
                , listener);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float minSize = Math.min(screenWidth, screenHeight);

        float sizeUt = screenHeight * 0.06f;
        float pw = minSize * 0.8f;
        float ph = sizeUt * 6;
        confirmView.setTitleMetrics(sizeUt, sizeUt * 0.2f);
        AppUtils.setFrameMargins(0, 0, pw, ph, confirmView);

        if (null != delayPopup && delayPopup.isShowing()) {
            delayPopup.dismiss();
        }
        delayPopup = new PopupWindow(pop, (int) pw, (int) ph);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        delayPopup.setBackgroundDrawable(dw);
        delayPopup.setFocusable(true);
        delayPopup.setOutsideTouchable(true);
        delayPopup.update();
        delayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int px = (int) (screenWidth - pw) / 2;
        int py = (int) (-screenHeight + (screenHeight - ph) / 2);
        delayPopup.showAsDropDown(rootPanel, px, py);
    }

    /**
     * Game-over editor taking a hit count and a time. It is sized like the delay editors and
     * replaces gmTmsPopup the same way.
     */
    private void showGmTmsPopup(String title, int model, int countTms, int Tms
            , final com.sys.lummic.lxView.OnConfirmListener listener) {
        FrameLayout pop = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        final lxGmTmsView confirmView = lxGmTmsView.create(this, pop, title, model, countTms, Tms, listener);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float minSize = Math.min(screenWidth, screenHeight);

        float sizeUt = screenHeight * 0.06f;
        float pw = minSize * 0.8f;
        float ph = sizeUt * 7;
        confirmView.setTitleSize(sizeUt, sizeUt * 0.2f);
        AppUtils.setFrameMargins(0, 0, pw, ph, confirmView);

        if (null != gmTmsPopup && gmTmsPopup.isShowing()) {
            gmTmsPopup.dismiss();
        }
        gmTmsPopup = new PopupWindow(pop, (int) pw, (int) ph);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        gmTmsPopup.setBackgroundDrawable(dw);
        gmTmsPopup.setFocusable(true);
        gmTmsPopup.setOutsideTouchable(true);
        gmTmsPopup.update();
        gmTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int px = (int) (screenWidth - pw) / 2;
        int py = (int) (-screenHeight + (screenHeight - ph) / 2);
        gmTmsPopup.showAsDropDown(rootPanel, px, py);
    }

    /**
     * Square colour picker, 60% of the shorter screen side, with a corner radius of half the width
     * so the background is round.
     */
    private void showColorPopup(com.sys.lummic.lxView.ColorSelectListener listener) {
        final lxSelColorView confirmView = new lxSelColorView(this);
        confirmView.listener = listener;

        ViewGroup pop = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        pop.addView(confirmView);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float minSize = Math.min(screenWidth, screenHeight);

        float pw = minSize * 0.6f;
        float ph = pw;
        AppUtils.setFrameMargins(0, 0, pw, ph, confirmView);
        float radius = 0.5f * pw;
        AppUtils.setRoundBackground(0x00, 0, 0, radius, confirmView);

        confirmPopup = new PopupWindow(pop, (int) pw, (int) ph);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        confirmPopup.setBackgroundDrawable(dw);
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int px = (int) (screenWidth - pw) / 2;
        int py = (int) (-screenHeight + (screenHeight - ph) / 2);
        confirmPopup.showAsDropDown(rootPanel, px, py);
    }

    /**
     * Full-screen colour picker. It uses the Led8x8 mode while BleUtil reports filtering and the
     * plain colour mode otherwise. With pw and ph equal to the screen size, the offsets work out
     * to 0 across and -screenHeight down, which puts it at the top left when rootPanel fills the
     * screen.
     */
    private void showLedColorPopup(GameConfigs.ColorOption option, com.sys.lummic.lxView.ColorSelectListener listener) {
        com.sys.lummic.lxView.ColorMode mode = com.sys.lummic.lxView.ColorMode.Color;
        if (BleUtil.getInstance().isFiltering()) {
            mode = com.sys.lummic.lxView.ColorMode.Led8x8;
        }
        final lxSelColorView confirmView = new lxSelColorView(this, mode, option);
        confirmView.listener = listener;

        ViewGroup pop = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        pop.addView(confirmView);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;

        float pw = screenWidth;
        float ph = screenHeight;
        AppUtils.setFrameMargins(0, 0, pw, ph, confirmView);

        confirmPopup = new PopupWindow(pop, (int) pw, (int) ph);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        confirmPopup.setBackgroundDrawable(dw);
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int px = (int) (screenWidth - pw) / 2;
        int py = (int) (-screenHeight + (screenHeight - ph) / 2);
        confirmPopup.showAsDropDown(rootPanel, px, py);
    }

    /**
     * Returns without showing anything for a null or empty list, so the listener is not called.
     * Height grows one unit per item plus two units and double padding, capped at 60% of the
     * screen. Example with screenHeight 2000: unit 120 and padding 24, so 3 items give 648 and 10
     * items give 1488, cut to 1200.
     */
    private void showSoundListPopup(String title, int cusSelId, List<com.sys.lummic.lxView.SoundItem> options
            , com.sys.lummic.lxView.ResultListener listener) {
        if (null == options || 0 == options.size()) {
            return;
        }
        int count = options.size();
        FrameLayout pop = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        final lxSelSoundView confirmView = lxSelSoundView.createWithIndex(this, pop, title, cusSelId, options, listener);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float minSize = Math.min(screenWidth, screenHeight);

        float sizeUt = screenHeight * 0.06f;
        float padding = 0.2F * sizeUt;
        float pw = minSize * 0.7f;
        float ph = sizeUt * (count + 2) + 2 * padding;
        ph = Math.min(ph, screenHeight * 0.6f);
        confirmView.setMetrics(sizeUt, padding);
        AppUtils.setFrameMargins(0, 0, pw, ph, confirmView);
        AppUtils.setRoundBackground(0, 0, 0, padding, confirmView);

        // Every list popup, including the save-type chooser, shares listPopup, so a visible one is
        // closed before the field is replaced.
        if (null != listPopup && listPopup.isShowing()) {
            listPopup.dismiss();
        }
        listPopup = new PopupWindow(pop, (int) pw, (int) ph);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        listPopup.setBackgroundDrawable(dw);
        listPopup.setFocusable(true);
        listPopup.setOutsideTouchable(true);
        listPopup.update();
        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int px = (int) (screenWidth - pw) / 2;
        int py = (int) (-screenHeight + (screenHeight - ph) / 2);
        listPopup.showAsDropDown(rootPanel, px, py);
    }

    /**
     * Same as showSoundListPopup, but the list view is created with a name to mark instead of an
     * index.
     */
    private void showNamedSoundListPopup(String title, String playName
            , List<com.sys.lummic.lxView.SoundItem> options, com.sys.lummic.lxView.ResultListener listener) {
        if (null == options || 0 == options.size()) {
            return;
        }
        int count = options.size();
        FrameLayout pop = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        final lxSelSoundView confirmView = lxSelSoundView.createWithName(this, pop, title, playName, options, listener);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float minSize = Math.min(screenWidth, screenHeight);

        float sizeUt = screenHeight * 0.06f;
        float padding = 0.2F * sizeUt;
        float pw = minSize * 0.7f;
        float ph = sizeUt * (count + 2) + 2 * padding;
        ph = Math.min(ph, screenHeight * 0.6f);
        confirmView.setMetrics(sizeUt, padding);
        AppUtils.setFrameMargins(0, 0, pw, ph, confirmView);
        AppUtils.setRoundBackground(0, 0, 0, padding, confirmView);
        if (null != listPopup && listPopup.isShowing()) {
            listPopup.dismiss();
        }
        listPopup = new PopupWindow(pop, (int) pw, (int) ph);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        listPopup.setBackgroundDrawable(dw);
        listPopup.setFocusable(true);
        listPopup.setOutsideTouchable(true);
        listPopup.update();
        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int px = (int) (screenWidth - pw) / 2;
        int py = (int) (-screenHeight + (screenHeight - ph) / 2);
        listPopup.showAsDropDown(rootPanel, px, py);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lays out the sections again on each resume.
        relayoutAll();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the Intent, prepares device names, builds all views into rootPanel and the content
     * ScrollView, then fills them from the config; sizes are left to onSizeChanged.
     */
    @Override
    public void onSetup() {
        Intent inInt = getIntent();
        pendingName = inInt.getStringExtra("GmInFoNameCfg");
        // The config arrives as a JSON string under GmPianoCfg. A missing or empty string keeps
        // the defaults of the new SingleGameConfig, and a parse exception is swallowed.
        String cfgInfo = inInt.getStringExtra("GmPianoCfg");
        if (!TextUtils.isEmpty(cfgInfo)) {
            try {
                JSONObject jsRet = new JSONObject(cfgInfo);
                int ret = gameConfig.parseJson(jsRet);
                if (0 != ret) {
                    String.format(Locale.ENGLISH,
                            "配置 加载: [%d]:%s", ret, cfgInfo);
                    String.format(Locale.ENGLISH,
                            "配置 解析: [%d]:%s", ret, gameConfig.toJson().toString());
                }
            } catch (Exception e) {
            }
        } else {
            new StringBuilder().append("配置 默认: ").append(gameConfig.toJson());
        }

        // Player entries of type 0 and 1. The loop below marks each as already used when some
        // device already carries its nickname.
        PlayerStore.PlayerItem playCrtItem = PlayerStore.getInstance().getPlyItemByType(0);
        PlayerStore.PlayerItem playErrItem = PlayerStore.getInstance().getPlyItemByType(1);
        boolean played0 = false, played1 = false;
        for (GameConfigs.PlayerGroup2 group : gameConfig.playerGroups) {
            for (GameConfigs.PianoDevice dev : group.items) {
                if (TextUtils.isEmpty(dev.devName)) {
                    continue;
                }
                if ((null != playCrtItem) && dev.devName.equals(playCrtItem.nickname)) {
                    played0 = true;
                }
                if ((null != playErrItem) && dev.devName.equals(playErrItem.nickname)) {
                    played1 = true;
                }
                // Both loops stop once both players are found.
                if (played0 && played1) {
                    break;
                }
            }
            if (played0 && played1) {
                break;
            }
        }
        // Unnamed devices get the first two player entries if not yet used, else a default name
        int selDef = 0;
        // Example with neither player used and groups [[A, unnamed], [unnamed, unnamed]]: item 1-2
        // gets the type 0 nickname, 2-1 the type 1 nickname, and 2-2 the default label plus "
        // 2-2". Only the first two unnamed devices can receive a player, and a null player entry
        // falls back to the default label.
        for (int row = 0; row < gameConfig.playerGroups.size(); row++) {
            GameConfigs.PlayerGroup2 group = gameConfig.playerGroups.get(row);
            for (int col = 0; col < group.items.size(); col++) {
                GameConfigs.PianoDevice dev = group.items.get(col);
                if (TextUtils.isEmpty(dev.devName)) {
                    PlayerStore.PlayerItem setPlayer = null;
                    if ((0 == selDef) && !played0) {
                        setPlayer = playCrtItem;
                        played0 = true;
                    }
                    if ((1 == selDef) && !played1) {
                        setPlayer = playErrItem;
                        played1 = true;
                    }
                    selDef++;
                    // The default label uses 1-based group and item positions; for example, the
                    // third item of the second group gets " 2-3".
                    String defValue = getString(R.string.ActGm_playerDefalut) + " " + (row + 1) + "-" + (col + 1);
                    if (null != setPlayer) {
                        defValue = setPlayer.nickname;
                    }
                    dev.devName = defValue;
                }
            }
        }

        rootPanel = getMainView(1);
        overlayPanel = getMainView(2);
        // Without a root panel, nothing below is built and the view fields stay null.
        if (null == rootPanel) {
            return;
        }
        rootPanel.setVisibility(android.view.View.VISIBLE);
        rootPanel.setBackgroundColor(0xFFF2F2F2);
        overlayPanel.setVisibility(android.view.View.VISIBLE);
        // The input window sits on the overlay panel so it can cover the whole screen;
        // onSizeChanged sizes both to the full screen.
        inputWindow = new lxIptWindows(this);
        overlayPanel.addView(inputWindow);

        backButton = ViewFactory.createImageView(this, rootPanel, false
                , R.mipmap.returnbtn_nor, R.mipmap.returnbtn_nor, this);
        titleText = ViewFactory.createTextView(this, rootPanel, getString(R.string.GmInFo_tle_Listen)
                , 0xFF626262, 0xFF626262, 0, null);
        deviceListButton = ViewFactory.createImageView(this, rootPanel, false
                , R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);
        divider = ViewFactory.createLayout(this, rootPanel, 0x80666666);

        // Editable content lives in contentFrame inside a ScrollView. The title bar and the three
        // bottom buttons sit directly on rootPanel and do not scroll.
        scrollView = new ScrollView(this);
        rootPanel.addView(scrollView);
        contentFrame = ViewFactory.createLayout(this, scrollView, Color.TRANSPARENT);
        gameNameBtn = ViewFactory.createRlTextBtn(this, contentFrame, getString(R.string.ActGm_gameNameTxt), null, this);
        gameNameBtn.setColors(0xFF626262, 0x80626262, 0x80666666);
        gameNameBtn.setNextImgVisb(true);
        gameNameBtn.setNextImg(R.mipmap.it_nexticon_sel);

        infoTitle = ViewFactory.createTextView(this, contentFrame, getString(R.string.ActGm_infoTle)
                , 0xFF626262, 0xFF626262, -1, null);
        tipText = ViewFactory.createTextView(this, contentFrame, getString(R.string.GmInFo_tip_Listen)
                , 0x80626262, 0x80626262, -1, null);
        tipText.setSingleLine(false);
        tipText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        generalTitle = ViewFactory.createTextView(this, contentFrame, getString(R.string.ActGm_generalTle)
                , 0xFF626262, 0xFF626262, -1, null);
        generalPanel = ViewFactory.createLayout(this, contentFrame, 0xFFFFFFFF);
        playerTitle = ViewFactory.createTextView(this, contentFrame, getString(R.string.ActGm_playerTle)
                , 0xFF626262, 0xFF626262, -1, null);
        playerPanel = ViewFactory.createLayout(this, contentFrame, 0xFFFFFFFF);
        gameTitle = ViewFactory.createTextView(this, contentFrame, getString(R.string.ActGm_gameTle)
                , 0xFF626262, 0xFF626262, -1, null);
        gamePanel = ViewFactory.createLayout(this, contentFrame, 0xFFFFFFFF);

        // Top-level counter rows report to this activity's onClickType. Grid rows use tbtbListener
        // and rlTextListener instead, which are passed to the adapter.
        generalCountView = lxTbtbView.createWithClickListener(this, generalPanel
                , getString(R.string.ActGm_generalGmCount), true
                , 1, 1, 20
                , this);
        generalDurationView = lxTbtbView.createWithClickListener(this, generalPanel
                , getString(R.string.ActGm_generalGmTsDur), false
                , 10, 1, 60
                , this);
        playerSoundView = lxRlTextView.create(this, playerPanel
                , getString(R.string.ActGm_playerCrtSund), null, true
                , R.mipmap.it_nextsound_sel
                , this);
        devCountView = lxTbtbView.createWithClickListener(this, playerPanel
                , getString(R.string.ActGm_devGoundCount), true
                , 1, 1, 50
                , this);
        // The device groups are shown by a RecyclerView nested in the player panel, and
        // relayoutAll gives it a height computed from the adapter's counts.
        devRecycler = new RecyclerView(this);
        playerPanel.addView(devRecycler);
        devAdapter = new GroupAdapter(this, devRecycler, 0xFF626262, this
                , tbtbListener, rlTextListener);
        devRecycler.setHasFixedSize(true);
        // The span count comes from the adapter's getMode. The SpanSizeLookup built on the adapter
        // and manager sets how many spans each position takes.
        GridLayoutManager asfds = new GridLayoutManager(this, devAdapter.getMode());
        asfds.setSpanSizeLookup(new SpanSizeLookup(devAdapter, asfds));
        devRecycler.setLayoutManager(asfds);
        devRecycler.setAdapter(devAdapter);
        offLedView = lxRlTextView.create(this, gamePanel
                , getString(R.string.ActGm_gameOffLed), null, true
                , R.mipmap.it_nexticon_sel
                , this);
        onDelayView = lxRlTextView.create(this, gamePanel
                , getString(R.string.ActGm_gameOnDely), null, true
                , R.mipmap.it_nexticon_sel
                , this);
        gmDurationView = lxRlTextView.create(this, gamePanel
                , getString(R.string.ActGm_gameDurTme), null, false
                , R.mipmap.it_nexticon_sel
                , this);
        // The bottom buttons are children of rootPanel, not the scroll content; onClick routes
        // them.
        startNowBtn = ViewFactory.createButton(this, rootPanel, false
                , getString(R.string.ActGm_btn_nowStart), 0xFF626262, 0x80626262, this);
        startTouchBtn = ViewFactory.createButton(this, rootPanel, false
                , getString(R.string.ActGm_btn_tuchStart), 0xFF626262, 0x80626262, this);
        saveBtn = ViewFactory.createButton(this, rootPanel, false
                , getString(R.string.ActGm_btn_save), 0xFF626262, 0x80626262, this);

        // Values are filled in only after every view exists, because loadConfigToViews writes into
        // them and calls updateDeviceCount.
        loadConfigToViews();
    }

    @Override
    public void onSizeChanged(float sw, float sh) {
        sizeUnit = computeSizeUnit(sh);
        final float LINE_HEIGHT = 0.065f * sh;
        final float SPACING = 0.05f * sh;
        final float EDGE = 0.06f * sh * 0.4f;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LINE_HEIGHT * 0.33f);

        ViewFactory.setBounds(0, 0, sw, sh, overlayPanel);
        ViewFactory.setBounds(0, 0, sw, sh, inputWindow);
        ViewFactory.setBounds(0, 0, sw, LINE_HEIGHT, titleText);
        ViewFactory.setBounds(0, 0, LINE_HEIGHT, LINE_HEIGHT, backButton);
        ViewFactory.setBounds(sw - LINE_HEIGHT, 0, LINE_HEIGHT, LINE_HEIGHT, deviceListButton);
        ViewFactory.setBounds(0, 0 + LINE_HEIGHT, sw, 1, divider);

        // The ScrollView starts half an edge below the title bar and leaves room for a button
        // strip of edge + spacing + edge. Example: it starts at 154 and the strip is 196, so it is
        // 2000 - 154 - 196 = 1650 tall and the buttons sit at 1852.
        float offsetY = LINE_HEIGHT + 0.5f * EDGE;
        float buttonH = 0 + EDGE + SPACING + EDGE;
        float scrollH = sh - offsetY - buttonH;
        contentWidth = sw - EDGE - EDGE;
        ViewFactory.setBounds(0, offsetY, sw, scrollH, scrollView);
        offsetY = offsetY + scrollH + EDGE;

        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT. The bottom padding adds two
        // spacings of room under the last section.
        ViewFactory.setBounds(0, 0, sw, -2, contentFrame);
        contentFrame.setPadding(0, 0, 0, (int) (2 * SPACING));

        startNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SPACING * 0.3f);
        startTouchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SPACING * 0.3f);
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SPACING * 0.3f);
        float posX = EDGE;
        float posY = offsetY;
        // Three equal buttons span contentWidth with one edge gap between them. Example:
        // contentWidth 984 gives (984 - 96) / 3 = 296 each, at x 48, 392 and 736, ending 48 px
        // before the right side.
        float cellW3 = (contentWidth - 2 * EDGE) / 3;
        float cellH3 = SPACING;
        ViewFactory.setBounds(posX, posY, cellW3, cellH3, startNowBtn);
        posX = posX + cellW3 + EDGE;
        ViewFactory.setBounds(posX, posY, cellW3, cellH3, startTouchBtn);
        posX = posX + cellW3 + EDGE;
        ViewFactory.setBounds(posX, posY, cellW3, cellH3, saveBtn);
        float radius = cellH3 * 0.25f;
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, radius, startNowBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, radius, startTouchBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, radius, saveBtn);

        infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LINE_HEIGHT * 0.33f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LINE_HEIGHT * 0.25f);
        generalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LINE_HEIGHT * 0.33f);
        playerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LINE_HEIGHT * 0.33f);
        gameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LINE_HEIGHT * 0.33f);

        posX = EDGE;
        posY = 0;
        cellH3 = LINE_HEIGHT;
        ViewFactory.setBounds(posX, posY, contentWidth, cellH3, infoTitle);
        posY = posY + 0.85f * LINE_HEIGHT;
        ViewFactory.setBounds(posX, posY, contentWidth, 2 * LINE_HEIGHT, tipText);
        posY = posY + 2 * LINE_HEIGHT;
        // Padding scales are ratios of the line height, here EDGE / LINE_HEIGHT = 48 / 130.
        gameNameBtn.setIdnPdScl(EDGE / LINE_HEIGHT);
        gameNameBtn.setValueRPdScl(EDGE / LINE_HEIGHT);
        ViewFactory.setBounds(0, posY, sw, cellH3, gameNameBtn);
        cellH3 = LINE_HEIGHT + EDGE;
        posY = posY + cellH3;
        contentHeight3 = posY;
        // contentHeight3 must be set before this call, because relayoutAll starts stacking
        // sections from it.
        relayoutAll();
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder().append("onActivityResult: ").append(resultCode).append("   requestCode:").append(requestCode);
    }

    /**
     * Dispatches by view identity; the two start buttons differ only in the type passed to
     * launchGame.
     */
    @Override
    public void onClick(android.view.View target) {
        if (target == backButton) {
            finish();
        } else if (target == deviceListButton) {
            AppUtils.startActivityWithBundle(this, ActDevList.class, null);
        } else if (target == startNowBtn) {
            launchGame(0);
        } else if (target == startTouchBtn) {
            launchGame(1);
        } else if (target == saveBtn) {
            saveGame(gameConfig);
        } else if (target == gameNameBtn) {
            showNameInput();
        }
    }

    /**
     * Round count and interval are copied straight into gameConfig. The group counter adds a
     * default group or removes the last one and then relayouts; other click types on it change
     * nothing.
     */
    @Override
    public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType type) {
        if (view == generalCountView) {
            gameConfig.gameRounds = view.getValue();
            new StringBuilder().append("onlxTbtbViewCbk 1: ").append(type).append("  ").append(view.getValue());
        } else if (view == generalDurationView) {
            gameConfig.gameInterval = view.getValue();
            new StringBuilder().append("onlxTbtbViewCbk 2: ").append(type).append("  ").append(view.getValue());
        } else if (view == devCountView) {
            if (type == com.sys.lummic.lxView.ClickType.AddBtn) {
                devAdapter.addGroup(devAdapter.createDefaultGroup(this));
                relayoutAll();
            } else if (type == com.sys.lummic.lxView.ClickType.SubBtn) {
                devAdapter.removeLastGroup();
                relayoutAll();
            }
            new StringBuilder().append("onlxTbtbViewCbk: ").append(gameConfig.toJson());
        }
    }

    /**
     * Counter listener for grid item rows. The view's tag must hold its ItemViewHolder, and any
     * other tag is ignored. The value goes into that holder's child item with no relayout.
     */
    public final com.sys.lummic.lxView.ClickListener tbtbListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType type) {
            Object tag = view.getTag();
            if (!(tag instanceof GroupAdapter.ItemViewHolder)) {
                return;
            }
            GroupAdapter.ItemViewHolder holder = (GroupAdapter.ItemViewHolder) tag;
            if (view == holder.counterView) {
                holder.childItem.devCount = view.getValue();
                new StringBuilder().append("onlxTbtbViewCbk: ").append(holder.childItem.devCount);
            }
        }
    };

    /**
     * The header add and remove buttons change a group's item count, so both relayout; a null
     * group is ignored.
     */
    @Override
    public void onHeaderAction(GroupAdapter adp, GroupAdapter.HeaderViewHolder holder, GameConfigs.PlayerGroup2 group
            , int groupPos, com.sys.lummic.lxView.ClickType evType) {
        new StringBuilder().append("onlxGroupAptHeaderEv: ").append(evType);
        if (null == group) {
            return;
        }
        if (evType == com.sys.lummic.lxView.ClickType.AddBtn) {
            // The new item comes from the group's createNamedCopy, given the group position.
            GameConfigs.PianoDevice dev = group.createNamedCopy(this, groupPos);
            group.addItem(dev);
            relayoutAll();
        } else if (evType == com.sys.lummic.lxView.ClickType.SubBtn) {
            group.removeLastItem();
            relayoutAll();
        }
    }

    @Override
    public void onItemAction(GroupAdapter adp, GroupAdapter.ItemViewHolder holder, GameConfigs.PlayerGroup2 group
            , int groupPos, int childPos, GroupAdapter.ItemAction action) {
    }

    /**
     * Text-row listener for grid items: a title click picks a player name for the device, and a
     * value click picks its sound.
     */
    public final com.sys.lummic.lxView.ClickListener rlTextListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onItemClick2(lxRlTextView view, com.sys.lummic.lxView.ClickType type, GameConfigs.ColorOption color) {
            Object tag = view.getTag();
            if (!(tag instanceof GroupAdapter.ItemViewHolder)) {
                return;
            }
            final GroupAdapter.ItemViewHolder holder = (GroupAdapter.ItemViewHolder) tag;
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(view.getValue());
            if (type == com.sys.lummic.lxView.ClickType.TleClick) {
                // Player list ids are positions 0..n-1 in PlayerStore's list. The device's stored
                // id is lowered to the last index when it is larger, or to -1 for an empty list;
                // in that case the popup is not shown.
                List<com.sys.lummic.lxView.SoundItem> playerList = new ArrayList<>();
                int itemSoundId = 0;
                for (PlayerStore.PlayerItem playerItem : PlayerStore.getInstance().getPlyList()) {
                    com.sys.lummic.lxView.SoundItem item = new com.sys.lummic.lxView.SoundItem(itemSoundId++, playerItem.nickname);
                    playerList.add(item);
                }
                if (holder.childItem.id > (playerList.size() - 1)) {
                    holder.childItem.id = playerList.size() - 1;
                }
                showNamedSoundListPopup(ActCfgListening.this.getString(R.string.ActGm_playerTitle), holder.childItem.devName, playerList, new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, final com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction ev) {
                        switch (ev) {
                            case Ok:
                                new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                // A name already held by any device is refused with a toast and
                                // the popup stays open; this includes the device's own current
                                // name.
                                if (1 == matchPlayerName(item.svl)) {
                                    AppUtils.showToast(ActCfgListening.this, getString(R.string.ActGm_playerExitOnList));
                                    break;
                                }
                                // The chosen player's list position and nickname replace the
                                // device's id and name. The name view is set directly instead of
                                // refreshing the adapter.
                                holder.childItem.id = item.uid;
                                holder.childItem.devName = item.svl;
                                holder.nameView.setText(holder.childItem.devName);
                                listPopup.dismiss();
                                break;
                            case Cancel:
                                listPopup.dismiss();
                                break;
                            case ItemClick:
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else if (type == com.sys.lummic.lxView.ClickType.TxtClikc) {
                // Sound choice for this device, preselected by its ring option uid; tapping an
                // entry previews it, and Ok stores it.
                showSoundListPopup(holder.nameView.getText(), holder.childItem.ringOption.uid, GameConfigs.soundOptions
                        , new com.sys.lummic.lxView.ResultListener() {
                            @Override
                            public void onResult(lxSelSoundView view, final com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction ev) {
                                switch (ev) {
                                    case Ok:
                                        new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                                        // ringOption.set copies the chosen item into the existing
                                        // option, and the row shows the item's string resource.
                                        holder.childItem.ringOption.set(item);
                                        holder.nameView.setValue(getString(item.tid));
                                        listPopup.dismiss();
                                        break;
                                    case Cancel:
                                        listPopup.dismiss();
                                        break;
                                    case ItemClick:
                                        // ItemClick only previews the sound; the selection is
                                        // stored on Ok.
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
     * Listener for the top-level sound, off-LED, on-delay and game-over rows. Each opens its
     * editor with the current config values and, on confirm, writes back and refreshes the row
     * text.
     */
    @Override
    public void onItemClick2(lxRlTextView view, com.sys.lummic.lxView.ClickType type, GameConfigs.ColorOption color) {
        if (view == playerSoundView) {
            new StringBuilder().append("onlxRlTextViewCbk 0: ").append(type).append("  ").append(view.getValue());
            showSoundListPopup(playerSoundView.getText(), gameConfig.corectRing.uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, final com.sys.lummic.lxView.SoundItem item, com.sys.lummic.lxView.ResultAction ev) {
                    switch (ev) {
                        case Ok:
                            new StringBuilder().append("onlxSelSoundViewCbk: ").append(item.toString());
                            // The config's ring option takes the chosen item, and the row shows
                            // its label.
                            gameConfig.corectRing.set(item);
                            playerSoundView.setValue(getString(item.tid));
                            listPopup.dismiss();
                            break;
                        case Cancel:
                            listPopup.dismiss();
                            break;
                        case ItemClick:
                            lxApplication.playSound(item.sid, 0);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (view == offLedView) {
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(view.getValue());
            showSingleDelayPopup(offLedView.getText(), gameConfig.lighting0ffMode, (float) gameConfig.lighting0ffTime
                    , new com.sys.lummic.lxView.Dly1ConfirmListener() {
                        @Override
                        public void onConfirm(lxDlyTmsView1 view) {
                            // Only the fixed choice matters: mode becomes 1 when fixed is selected
                            // and 0 otherwise, and the fixed time is stored either way.
                            int time0 = view.isEmptySelected() ? 1 : 0;
                            int time1 = view.isFixedSelected() ? 1 : 0;
                            float fixdValue = view.getFixedVl();
                            String.format(Locale.ENGLISH,
                                    "onlxDlyTmsViewCbk[%d %d]: %.2f", time0, time1, fixdValue);

                            gameConfig.lighting0ffMode = time1;
                            gameConfig.lighting0ffTime = fixdValue;
                            updateOffLedText(gameConfig.lighting0ffMode, (float) gameConfig.lighting0ffTime);

                            // delayPopup is the popup just shown by showSingleDelayPopup, since
                            // that method replaced the field.
                            delayPopup.dismiss();
                        }
                    });
        } else if (view == onDelayView) {
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(view.getValue());
            showDelayPopup(onDelayView.getText(), gameConfig.lightDelayMode
                    , (float) gameConfig.lightDelayFixedTime, (float) gameConfig.lightDelayRandomMin, (float) gameConfig.lightDelayRandomMax
                    , new com.sys.lummic.lxView.DlyConfirmListener() {
                        @Override
                        public void onConfirm(lxDlyTmsView view) {
                            int time0 = view.isEmptySelected() ? 1 : 0;
                            int time1 = view.isFixedSelected() ? 1 : 0;
                            int time2 = view.isRandomSelected() ? 1 : 0;
                            float fixdValue = view.getFixedVl();
                            float getV1 = view.getValue1();
                            float getV2 = view.getValue2();
                            String.format(Locale.ENGLISH,
                                    "onlxDlyTmsViewCbk[%d %d %d]: %.2f  %.2f  %.2f", time0, time1, time2
                                    , fixdValue, getV1, getV2);

                            // Fixed wins over random when both report selected, and neither gives
                            // mode 0. All three times are stored whatever the mode.
                            int mode = 0;
                            if (1 == time1) {
                                mode = 1;
                            } else if (1 == time2) {
                                mode = 2;
                            }

                            gameConfig.lightDelayMode = mode;
                            gameConfig.lightDelayFixedTime = fixdValue;
                            gameConfig.lightDelayRandomMin = getV1;
                            gameConfig.lightDelayRandomMax = getV2;
                            updateOnDelayText(gameConfig.lightDelayMode
                                    , (float) gameConfig.lightDelayFixedTime, (float) gameConfig.lightDelayRandomMin, (float) gameConfig.lightDelayRandomMax);

                            delayPopup.dismiss();
                        }
                    });
        } else if (view == gmDurationView) {
            new StringBuilder().append("onlxRlTextViewCbk 1: ").append(type).append("  ").append(view.getValue());
            showGmTmsPopup(gmDurationView.getText(), gameConfig.gameOverModel
                    , gameConfig.gameOverFrequency, gameConfig.gameOverTime
                    , new com.sys.lummic.lxView.OnConfirmListener() {
                        @Override
                        public void onConfirm(lxGmTmsView view) {
                            int time0 = view.isHitEnabled() ? 1 : 0;
                            int time1 = view.isTimeoutEnabled() ? 1 : 0;
                            float fixdValue = view.getHitCount();
                            float getV1 = view.getTimeOut();

                            // Hit and timeout both enabled give 2, hit alone gives 1, and timeout
                            // alone or neither gives 0, which updateGmTmsText shows as time only.
                            int mode = 0;
                            if ((1 == time0) && (1 == time1)) {
                                mode = 2;
                            } else if (1 == time0) {
                                mode = 1;
                            }

                            gameConfig.gameOverModel = mode;
                            // The cast truncates, so a hit count of 12.7 is stored as 12.
                            gameConfig.gameOverFrequency = (int) fixdValue;
                            gameConfig.gameOverTime = (int) getV1;
                            String.format(Locale.ENGLISH
                                    , "onlxGmTmsViewCbk: c:%d:%.1f  t:%d:%.1f", time0, fixdValue, time1, getV1);

                            updateGmTmsText(gameConfig.gameOverModel, gameConfig.gameOverFrequency, gameConfig.gameOverTime);

                            gmTmsPopup.dismiss();
                        }
                    });
        }
    }

    /**
     * Size unit from the last onSizeChanged, or 0 before the first one.
     */
    public float getSizeUnit() {
        return sizeUnit;
    }

}
