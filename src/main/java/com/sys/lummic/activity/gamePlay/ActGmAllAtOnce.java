/*
 * Runs an all-at-once reaction game on a set of Bluetooth lights. It reads the device list and
 * game config from the launching intent, hands the lights out to players, and then drives a mode
 * state machine from a background timer thread that ticks every 10 ms. The modes run Pair, then
 * Touch or a TmSec countdown, then Game, with Sleep between rounds. During Game it picks random
 * target lights for each player, sends them light commands and times the round held in futureInfo.
 * Presses arrive through onCount, are graded against that round, and refresh the per-round list
 * built by GmItemAdapter. Changes made from the timer thread and BLE callbacks reach the views
 * through the main-looper handler or runOnUiThread, and history is saved after hits and when the
 * timer thread ends.
 */
package com.sys.lummic.activity.gamePlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.lxView.lxDiyBgView;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxLineChartView;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxSectorSldV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GameConfigs.ColorOption;
import unnamed.GameConfigs.GameState;
import unnamed.GameConfigs.PianoDevice;
import unnamed.GameConfigs.PlayerGroup2;
import unnamed.GameConfigs.PlaySession;
import unnamed.GridSpaceDecoration;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import androidx.annotation.NonNull;
import unnamed.PlayerStore;
import unnamed.RdmPairAdapter2;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;

/**
 * Receives BLE connection, notify and press-count events only while registered as listener and
 * callback between onResume and onPause; pairing-list clicks arrive through the RdmPairAdapter2
 * listener.
 */
public class ActGmAllAtOnce extends ActBasic implements View.OnClickListener, BleDevice.BleCallback, BleDevice.CountListener, RdmPairAdapter2.OnItemClickListener {
    /**
     * Read from the intent in onSetup; chooses whether play begins with the Touch step or goes
     * straight to the TmSec countdown, both after pairing and after a restart.
     */
    public boolean touchBegin = false;
    /**
     * True only until the first TimerThread run clears it, so the first start shows the pairing
     * screen and every restart skips straight to Touch or TmSec.
     */
    public boolean pairPending = true;
    /**
     * Order matters: onSetup hands these addresses out to player devices in list order, and every
     * broadcast command loops over this list.
     */
    public final ArrayList<String> devAddrs = new ArrayList<>();
    /**
     * Filled by parseJson in onSetup; its rounds, interval, gameOverModel, gameOverTime and
     * gameOverFrequency steer onTick, and its playerGroups seed each new round.
     */
    public final GameConfigs.GameModeConfig gmConfig = new GameConfigs.GameModeConfig();
    public RdmPairAdapter2 pairAdapter = null;
    public ViewGroup mainLayout = null;
    public ListView listView = null;
    public ViewGroup rootView = null, bottomLayout = null;
    public lxImg backBtn = null, startBtn = null, restartBtn = null;
    public TextView titleView = null;
    public ImageView imageView = null;
    public ViewGroup recordLayout = null;
    public TextView answerBtn = null;
    public TextView tipView = null;
    public RecyclerView recyclerView = null;
    public final GridSpaceDecoration itemDecoration = new GridSpaceDecoration(0, 0);

    public lxSectorSldV sectorSlider = null;
    public TextView reactionLabel = null;
    public TextView timeView = null;
    public TextView roundCounter = null;
    public TextView countView = null;
    public TextView playerNameView = null;

    public GmItemAdapter adapter = null;
    /**
     * Newest round first, because onTick inserts each new round at index 0; the same list object
     * backs GmItemAdapter, so every change needs notifyDataSetChanged on the UI thread.
     */
    public final List<GameConfigs.GameRound> rounds = new ArrayList<>();
    public static final String TAG = "ActGmAllAtOnce";
    public static final String EXTRA_TOUCH_BEGIN = "bTouchBigin";
    public static final String EXTRA_GM_PIANO_CFG = "GmPianoCfg";
    public static final String EXTRA_DEV_LIST = "DevList";
    public static final float DEFAULT_ANGLE = 90f;
    /**
     * History entry for this session; fillRecord sets its header fields at each timer start,
     * onTick keeps gmDurtms current, and onSyncHistoryRecord attaches the results list before
     * saving it.
     */
    public FirstBean.SecondBean his = new FirstBean.SecondBean();
    public PopupWindow setupPopup = null;
    public static final int COLOR_1 = 0xff448844;
    public static final int COLOR_2 = 0xff005372;
    public static final int COLOR_3 = 0xffd18c6c;

    /**
     * Called at the start of every TimerThread run, so a restart begins a fresh header with zero
     * duration and no results list until onSyncHistoryRecord fills one.
     */
    public final void fillRecord(){
        his.gmType = gmConfig.getGameModel();
        his.gmName = gmConfig.getDisplayName(this);
        his.gmTmieMs = System.currentTimeMillis();
        his.gmDurtms = 0;
        his.gmCount = gmConfig.rounds;
        his.gmPlyCnt = gmConfig.countDevices();
        his.list = null;

    }
    public TextView countdownText = null;
    public PopupWindow countdownPopup = null;
    /**
     * Together with getArcSweep, makes the sector slider span 270 degrees starting at 135, which
     * leaves a 90-degree gap between the 45 and 135 degree marks.
     */
    public final float getArcStart() {
        return 135f;
    }

    public final float getArcSweep() {
        return 270f;
    }

    /**
     * ev carries 1 for the confirm button and 0 for cancel in showSetupDialog.
     */
    public interface PopupCallback {
        void onResult(PopupWindow popupWindow, int ev);
    }


    /**
     * Run by timeoutTask once the delay posted by startRound or sendRoundCommand has passed.
     */
    public interface Callback {
        void onComplete();
    }
    /**
     * A selected start button means paused: the TimerThread loop skips ticks and onCount ignores
     * presses while it is set, and the restart button is only offered while paused.
     */
    public final void setToggle(boolean sel) {
        startBtn.setSel(sel);
        restartBtn.setVisibility(startBtn.getSel() ? View.VISIBLE : View.GONE);
    }

    public final void setRecordVisible(boolean visible) {
        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the one live timer thread; startTimer and stopTimer replace or clear it, and onResume
     * and onPause use its presence to resume or pause play.
     */
    public TimerThread timerThread = null;

    // 列表适配器
    public static class GmItemAdapter extends BaseAdapter {
        public static final String TAG = "lxGmItApt";
        public Context context;
        public List<GameConfigs.GameRound> items = null;
        public LayoutInflater inflater = null;

        /**
         * Keeps a reference to the list it is given rather than a copy; the activity passes its
         * own rounds list, so the adapter sees every insert and clear after notifyDataSetChanged.
         */
        public GmItemAdapter(Context ctx, List<GameConfigs.GameRound> items) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            this.items = items;
        }

        /**
         * One list row per round: a FrameLayout holding the round number, the elapsed time, a line
         * chart, and pooled title and player holders that grow on demand and are detached when a
         * round has fewer sets or players.
         */
        public static class GroupViewHolder {
            public float width = 0;
            public GameConfigs.GameRound round = null;
            public final List<GameConfigs.PianoDevice> devices = new ArrayList<>();
            public final List<RoundViewHolder> rowHolders = new ArrayList<>();
            public TextView indexLabel;
            public TextView timeLabel;
            public lxLineChartView chart;
            public Context context = null;

            public ViewGroup root;
            public float size;

            /**
             * width is read from the ListView at creation and size is the adapter's itemHeight;
             * both are fixed for the holder's life, and layoutViews derives every position from
             * them.
             */
            public GroupViewHolder(@NonNull Context context,ViewGroup parent,float size) {
                this.context = context;
                this.size = size;
                this.width = parent.getWidth();

                root = new FrameLayout(this.context);
                indexLabel = ViewFactory.createTextView(this.context,root,null, 0xff626262,0,null);
                timeLabel = ViewFactory.createTextView(this.context,root,null, 0xff626262,0,null);

                chart = lxLineChartView.create(this.context,root);

            }
            public static ViewGroup getRoot(GroupViewHolder me) {
                return me.root;
            }
            /**
             * Binds a round by refilling the pooled sub-holders in order and then re-running
             * layoutViews, so a recycled row adapts to a round with a different number of item
             * sets or players.
             */
            public void bind(GameConfigs.GameRound round) {
                if (round == null) {
                    return;
                }

                this.round = round;
                int index = this.round.roundIndex + 1;
                indexLabel.setText("" + index);

                // Example: elapsedTime 65432 ms gives minutes 1, seconds 5 and 432 ms, formatted
                // as "01:05.43" because the millisecond part is cut to hundredths.
                long tm = this.round.elapsedTime;
                long minutes = (tm / (60 * 1000));
                long seconds = (tm / 1000 % 60);
                long milliseconds = (tm % 1000);
                String timeText = String.format(Locale.ENGLISH,"%02d:%02d.%02d", (int) minutes, (int) seconds, (int) (milliseconds / 10));
                /* "."之后的位置 */
                int pos = (timeText.indexOf(".") + 1);
                int length = timeText.length();
                CharSequence string;
                SpannableStringBuilder builder = new SpannableStringBuilder(timeText);

                // The minutes and seconds up to the dot keep full size and solid grey, while the
                // hundredths after it shrink to 0.6 and use a translucent grey.
                builder.setSpan(new RelativeSizeSpan(1f), 0, pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(0.6f), pos, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // 设置颜色
                builder.setSpan(new ForegroundColorSpan(0xff626262), 0, pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xaa626262), pos, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                string = builder;
                timeLabel.setText(string);


                chart.setAryGpList(this.round.itemSets);

                // For each item set, a title holder is created only when the pool is shorter than
                // the set index; existing holders are reused and rebound in place.
                for (int i = 0; i < this.round.itemSets.size(); i++) {
                    GameConfigs.GameItemSet set = this.round.itemSets.get(i);
                    if (i >= rowHolders.size()) {
                        rowHolders.add(new RoundViewHolder(context,root));
                    }
                    RoundViewHolder rowViewHolder = rowHolders.get(i);
                    rowViewHolder.bind(context,set,i);

                    for (int j = 0; j < set.items.size(); j++) {
                        GameConfigs.PlaySession record = set.items.get(j);
                        if (j >= RoundViewHolder.getPlayerRows(rowViewHolder).size()) {
                            RoundViewHolder.getPlayerRows(rowViewHolder).add(new PlayerViewHolder(context,root));
                        }

                        RoundViewHolder.getPlayerRows(rowViewHolder).get(j).bind(context,record);
                    }

                    // Walks backwards from the pool end down to the set's player count, detaching
                    // player holders this set no longer needs while keeping them in the pool.
                    for (int k = RoundViewHolder.getPlayerRows(rowViewHolder).size() - 1; k >= set.items.size(); k--) {
                        RoundViewHolder.getPlayerRows(rowViewHolder).get(k).detach(root);
                    }
                }
                for (int i = rowHolders.size() - 1; i >= this.round.itemSets.size(); i--) {
                    rowHolders.get(i).detach(root);
                }

                layoutViews();

            }

            /**
             * Example with size 300: margin 9, indexSize 30, h = (300 - 18 - 30) / 4 = 63 and
             * chart height 126. One set with two players then ends at y = 9 + 30 + 126 + 30 + 135
             * + 135 = 465, which becomes the row height.
             */
            public final void layoutViews() {
                float w,h;
                float margin = size * 0.03f;
                float indexSize = size * 0.1f;

                h = (size - margin * 2 - indexSize) / 4.0f;
                w = (width - margin * 2);

                float timeHeight = h * 2;
                float playerHeight = indexSize;

                // The corner radius is a quarter of the unit height h, so the card rounding scales
                // with the item size.
                AppUtils.setRoundBackground(Color.WHITE, 0, Color.TRANSPARENT, h * 0.25f, root);

                float x = margin;
                float y = margin;

                indexLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexSize * 0.5f);
                timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexSize * 0.7f);

                // The round number takes a square of side indexSize at the top left, and the time
                // fills the rest of that line, minus two index widths.
                ViewFactory.setBounds(x, y, indexSize, indexSize, indexLabel);
                ViewFactory.setBounds(x + indexSize, y, w - indexSize * 2, indexSize, timeLabel);
                y += indexSize;
                ViewFactory.setBounds(x, y, w, timeHeight, chart);
                y += timeHeight;

                AppUtils.setRoundBackground(0x20000000, 0, Color.TRANSPARENT, indexSize * 0.5f, indexLabel);
                // Stacks each set's title line (indexSize high) and then each of its player blocks
                // (chart height plus one margin), so the final y is the total content height.
                for (RoundViewHolder rowViewHolder : rowHolders) {
                    RoundViewHolder.layoutRow(rowViewHolder, x, y, w, playerHeight, margin);
                    y += playerHeight;
                    for(PlayerViewHolder playerViewHolder : RoundViewHolder.getPlayerRows(rowViewHolder)){
                        PlayerViewHolder.layoutPlayer(playerViewHolder, x, y, w, timeHeight, margin);
                        y += timeHeight;
                        y += margin;
                    }
                }
                // Sets the root height to the accumulated y, so the row is only as tall as its
                // sets and players need.
                AppUtils.setViewSize(0, 0,width,y,root);
            }
        }
        /**
         * Truncates to int; onSizeChanged sets 5 × margin here, and only holders created
         * afterwards pick up the new size.
         */
        public void setItemHeight(float size){
            itemHeight = (int) size;
        }

        public int itemHeight = 60;
        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return items == null ? 0 : items.size();
        }
        @Override
        public Object getItem(int position) {
            // Out-of-range or null lookups return null, which getView screens out with its
            // instanceof check.
            if(items == null || position < 0 || position >= items.size()){
                return null;
            }
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root;
            GroupViewHolder holder;

            if (convertView == null) {
                holder = new GroupViewHolder(context,parent,itemHeight);
                root = GroupViewHolder.getRoot(holder);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (GroupViewHolder) root.getTag();
            }

            // Rebinds only when the position is in range and the item is a GameRound, so a
            // recycled view keeps its old content otherwise.
            if (position >= 0 && position < items.size()) {
                Object obj = this.getItem(position);
                if(obj instanceof GameConfigs.GameRound){
                    holder.bind((GameConfigs.GameRound) obj);
                }
            }

            return root;
        }


        /**
         * Shows one player's statistics for a round: name, reaction, correct, hit, average and
         * error counts in two rows of three labels, on a rounded light-grey card.
         */
        public static class PlayerViewHolder {
            public PlaySession session = null;
            public TextView nameLabel, hitLabel, okLabel, errLabel;
            public TextView reactionLabel;
            public TextView avgLabel;
            public lxDiyBgView bgView;
            public ViewGroup root;

            /**
             * The background view starts hidden, and layoutContent gives it a zero width.
             */
            public PlayerViewHolder(@NonNull Context context,ViewGroup parent) {
                root = ViewFactory.createFrame(context,parent,0);
                nameLabel = ViewFactory.createTextView(context, root, null, 0xff626262, 0, null);
                hitLabel = ViewFactory.createTextView(context, root, null, 0xff626262, 0, null);
                okLabel = ViewFactory.createTextView(context, root, null, 0xff626262, 0, null);
                errLabel = ViewFactory.createTextView(context, root, null, 0xff626262, 0, null);
                reactionLabel = ViewFactory.createTextView(context, root, null, 0xff626262, 0, null);
                avgLabel = ViewFactory.createTextView(context, root, null, 0xff626262, 0, null);

                bgView = lxDiyBgView.create(context,root);
                bgView.setVisibility(View.GONE);


            }

            public static void layoutPlayer(PlayerViewHolder viewHolder, float x, float y, float width, float height, float margin) {
                viewHolder.layoutContent(x, y, width, height, margin);
            }
            /**
             * Removes the six labels from this holder's frame and then the frame from the parent;
             * a null parent leaves everything attached.
             */
            public void detach(ViewGroup parent){
                if(parent == null){
                    return;
                }
                root.removeView(nameLabel);
                root.removeView(hitLabel);
                root.removeView(okLabel);
                root.removeView(errLabel);
                root.removeView(reactionLabel);
                root.removeView(avgLabel);
                parent.removeView(root);

            }
            /**
             * Reads the stats from the session each time it binds, so the row refreshes whenever
             * the adapter is notified after a hit.
             */
            public void bind(@NonNull Context context, PlaySession info) {
                if (info == null) {
                    return;
                }
                session = info;

                bgView.setColor(info.device.markColor);

                long recordTime = session.getLastRecordTime();
                // Times are in ms and shown as seconds with two decimals, e.g. 1234 becomes
                // "1.23s"; a value of zero or below shows "N/A".
                String reactionText = recordTime > 0 ? String.format(Locale.ENGLISH, "%.2fs", session.getLastRecordTime() / 1000.0f) : "N/A";
                String avgText = session.getAverageTime() > 0 ? String.format(Locale.ENGLISH, "%.2fs", session.getAverageTime() / 1000.0f) : "N/A";

                nameLabel.setText(session.getDeviceName());
                nameLabel.setTextColor(info.color);

                setStatLabel(reactionLabel, reactionText, context.getString(R.string.GmListen_reaction));
                setStatLabel(okLabel, "" + session.rightCount, context.getString(R.string.GmMemory_OkTxt));
                setStatLabel(hitLabel, "" + session.matchCount, context.getString(R.string.offledtype_Hit));
                setStatLabel(avgLabel, avgText, context.getString(R.string.GmListen_reaction_vag));
                setStatLabel(errLabel, "" + session.wrongCount, context.getString(R.string.GmMemory_ErrTxt));
            }
            /**
             * Builds "value\ntitle" with the value enlarged and solid and the title smaller and
             * translucent; a null title is first replaced so the format and indexOf calls still
             * work.
             */
            public final void setStatLabel(TextView label, String value, String title) {
                if (label == null) {
                    return;
                }

                if (TextUtils.isEmpty(title)) {
                    title = "";
                }

                // pos marks where the title starts, and so splits the two styles; it is the first
                // match of the title text in the whole string.
                String full = String.format(Locale.ENGLISH, "%s\n%s", value, title);
                int pos = full.indexOf(title);
                int length = full.length();

                SpannableStringBuilder builder =
                        new SpannableStringBuilder(full);

                builder.setSpan(
                        new RelativeSizeSpan(1.25f),
                        0,
                        pos,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );

                builder.setSpan(
                        new RelativeSizeSpan(0.8f),
                        pos,
                        length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );

                // 设置颜色
                builder.setSpan(
                        new ForegroundColorSpan(0xff626262),
                        0,
                        pos,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                );

                builder.setSpan(
                        new ForegroundColorSpan(0xaa626262),
                        pos,
                        length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                );

                label.setText(builder);
            }

            public final void layoutContent(float x, float y, float width, float height, float margin) {
                /* 两行三列显示 */
                float halfHeight = height / 2;
                float spacing = 0;
                float innerWidth = width - spacing;
                // Three columns share the width minus two margins, e.g. width 600 and margin 9
                // give a column of 194 px, with a margin added before each column.
                float columnWidth = (innerWidth - margin * 2) / 3;
                float fontSize = 0.3f * halfHeight;
                nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                hitLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                okLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                errLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                reactionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                avgLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                float curX = 0;
                curX += margin;

                ViewFactory.setBounds(x,y,width,height,root);
                // The card corner radius is an eighth of the block height (a quarter of the half
                // height), and the same radius is used for the root background below.
                bgView.radius = halfHeight * 0.25f;
                ViewFactory.setBounds(0, 0, 0, height, bgView);

                float row = 0;
                // The first row holds name, reaction and correct count; after halfHeight the
                // second row holds hits, average and errors in the same columns.
                ViewFactory.setBounds(curX, row, columnWidth, halfHeight, nameLabel);
                curX += columnWidth;
                curX += margin;

                ViewFactory.setBounds(curX, row, columnWidth, halfHeight, reactionLabel);
                curX += columnWidth;
                curX += margin;

                ViewFactory.setBounds(curX, row, columnWidth, halfHeight, okLabel);

                row += halfHeight;
                curX = 0;
                curX += margin;
                ViewFactory.setBounds(curX, row, columnWidth, halfHeight, hitLabel);
                curX += columnWidth;
                curX += margin;
                ViewFactory.setBounds(curX, row, columnWidth, halfHeight, avgLabel);
                curX += columnWidth;
                curX += margin;
                ViewFactory.setBounds(curX, row, columnWidth, halfHeight, errLabel);

                // Gives the player block its light-grey rounded card.
                AppUtils.setRoundBackground(0xfff2f2f2, 0, Color.TRANSPARENT, bgView.radius, root);
            }
        }

        /**
         * Title line for one item set in a round, holding the pool of player holders laid out
         * beneath it by GroupViewHolder.
         */
        public static class RoundViewHolder {
            public final List<PlayerViewHolder> playerRows = new ArrayList<>();
            public GameConfigs.GameItemSet set = null;
            public TextView titleLabel;

            public RoundViewHolder(@NonNull Context context, ViewGroup root) {
                // The label is added straight to the round's root frame, so detach has to remove
                // it from that same frame.
                titleLabel = ViewFactory.createTextView(context, root, null, 0x80626262, Color.WHITE, null);

            }

            public static List<PlayerViewHolder> getPlayerRows(RoundViewHolder me) {
                return me.playerRows;
            }

            public static void layoutRow(RoundViewHolder viewHolder, float x, float y, float width, float height, float margin) {
                viewHolder.placeLabel(x, y, width, height, margin);
            }

            /**
             * Removes only the title label; the player holders are detached separately by
             * GroupViewHolder.bind.
             */
            public void detach(ViewGroup parent){
                if(parent == null){
                    return;
                }
                parent.removeView(titleLabel);
            }

            /**
             * Places the title at x = margin across the width minus both margins, ignoring the x
             * argument; its font is half the line height.
             */
            public final void placeLabel(float x, float y, float width, float height, float margin) {
                float fontSize = 0.5f * height;
                titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                ViewFactory.setBounds(margin, y, width - margin * 2, height, titleLabel);
            }

            /**
             * Shows the 1-based set number through a format string resource, e.g. index 0 is shown
             * as 1.
             */
            public void bind(@NonNull Context context,GameConfigs.GameItemSet info, int index) {
                if (info == null) {
                    return;
                }
                set = info;
                titleLabel.setText(String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), index + 1));

            }
        }
    }

    /**
     * Main-looper handler used to post UI changes from the timer thread and BLE callbacks, and to
     * run delayed tasks such as timeoutTask and the Touch arming.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Game clock in ms: the sum of capped tick deltas since onResetState, so paused or stalled
     * time is left out. Round, countdown and demo timings all subtract against it.
     */
    public long totalTime = 0;
    /**
     * Used as the minimum wait before a new demo pass; the tick sets it to 0 for each new round.
     */
    public long roundTime = 0;
    /**
     * Wall-clock stamps that throttle UI refreshes: countdown every 100 ms, sleep countdown every
     * 50 ms and game stats every 50 ms.
     */
    public long tmInfoUpdTime = 0;
    public long sleepTmUpdTime = 0;
    /**
     * Game-clock time when the current Sleep began; 0 means not yet started, and
     * setModeState(Sleep) resets it.
     */
    public long sleepBeginTime = 0;
    public long hitInfoUpdTime = 0;
    /**
     * The round being played; null between rounds until the next Game tick creates it. Other
     * threads copy it to a local before use, because the tick thread can clear it.
     */
    public GameConfigs.GameRound futureInfo = null;
    /**
     * Stops any running thread first, so the timer thread started here is the only one live.
     */
    private void startTimer() {
        stopTimer();
        if (timerThread == null) {
            timerThread = new TimerThread();
            timerThread.start();
        }
    }
    /**
     * Sets the cancel flag and interrupts the sleep, so the loop exits on the next check; the
     * thread then still runs its history sync.
     */
    private void stopTimer() {
        TimerThread thread = timerThread;
        if (thread != null) {
            thread.cancelled = true;
            thread.interrupt();
            timerThread = null;
        }
    }

    /**
     * Runs one play session: resets state, chooses the first mode, then ticks until cancelled, and
     * syncs history on exit.
     */
    public class TimerThread extends Thread {
        public boolean cancelled = false;
        /**
         * Wall-clock time of the previous loop pass; starting at 0 makes the first delta huge, so
         * it is discarded by the MAX_TICK_MS guard.
         */
        public long update = 0;

        @Override
        public void run() {
            // The record header and the clocks are reset before the first mode is set, so onTick
            // never sees stale times from a previous run.
            fillRecord();

            onResetState();

            // The first run goes to Pair, which waits for the answer button; later runs jump to
            // Touch or the TmSec countdown.
            if(pairPending){
                pairPending = false;
                setModeState(Mode.Pair,8);
            }else{
                setModeState(touchBegin ? Mode.Touch : Mode.TmSec,10);
            }

            // Loops every 10 ms; an interrupt from stopTimer breaks out at once.
            while (!cancelled) {
                try {
                    Thread.sleep(10); // 10ms更新一次
                } catch (InterruptedException e) {
                    break; // 线程中断时退出循环
                }

                // While paused, ticks are skipped and update is not refreshed, so the first delta
                // after resuming is the whole pause and gets discarded below.
                if (startBtn.getSel()) {
                    continue;
                }

                long now = System.currentTimeMillis();
                long deltaMs = now - update;
                update = now;

                // Example: after a 3 s pause deltaMs is 3000, above 500, so it becomes 0 and
                // onTick returns at once; the game clock therefore does not jump over the pause.
                if (deltaMs < 0 || deltaMs > MAX_TICK_MS) {
                    deltaMs = 0;
                }

                onTick(deltaMs);

            }
            // Saves the results gathered so far when the thread ends, such as on restart or on
            // destroy.
            onSyncHistoryRecord(rounds);
        }

    }

    /**
     * touchStatus value at which a press in Touch mode starts the countdown; onTick sets 1, and
     * the delayed task sets 2 one second later.
     */
    public static final int TOUCH_ARMED = 2;
    /**
     * Length of the TmSec countdown before each Game start, in ms.
     */
    public static final long TM_SEC_LIMIT_MS = 4000;
    public static final long MAX_TICK_MS = 500; // 最大允许的 tick 间隔

    /**
     * onSizeChanged stores the slider's full size here, not half of it.
     */
    public float arcRadius = 100f;


    /**
     * Set when a device reconnects; onCount drops that device's presses for 2000 ms afterwards.
     */
    public long confirmTime = 0;
    public BleDevice confirmDev = null;

    /**
     * Advances the game clock and runs one step of the current mode. It is called only from the
     * timer thread, and a zero delta skips the whole step.
     */
    private void onTick(long deltaMs) {
        if (deltaMs == 0) {
            return;
        }

        long now = System.currentTimeMillis();

        totalTime += deltaMs;

        // Runs once per Touch entry: shows the start image, resets all lights, and arms touch
        // input a second later so an early press cannot start the countdown.
        if(mode == Mode.Touch && touchStatus == 0){
            touchStatus = 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setRecordVisible(true);
                }
            });
            sendResetCommand(GameConfigs.findLightByLevel(0));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    touchStatus = 2;
                }
            },1000);
        }
        // The first tick in TmSec records the start and shows the countdown; tmSecBeginTime is
        // reset to 0 by setModeState(TmSec) so each entry restarts it.
        if(mode == Mode.TmSec){
            if(tmSecBeginTime == 0){
                tmInfoUpdTime = now;
                tmSecBeginTime = totalTime;
                tmSecUseTime = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCountdownValue((TM_SEC_LIMIT_MS - tmSecUseTime) / 1000);
                    }
                });
            }
            // Used time is capped at 4000. Example: 500 ms used shows (4000 - 500) / 1000 = 3; at
            // 3100 ms the value is 0, so showCountdownValue closes the popup. It reaches Game once
            // 4000 is hit.
            tmSecUseTime = Math.min(totalTime - tmSecBeginTime,TM_SEC_LIMIT_MS);
            if(tmSecUseTime >= TM_SEC_LIMIT_MS){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatusViews(Mode.Game, 0, 0, 0);
                        showCountdownValue(-1);
                    }
                });
                setModeState(Mode.Game,0);
            }else{
                // Refreshes the countdown text at most every 100 ms of wall-clock time.
                if(now - tmInfoUpdTime > 100){
                    tmInfoUpdTime = now;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCountdownValue((TM_SEC_LIMIT_MS - tmSecUseTime) / 1000);
                        }
                    });
                }
            }
        }


        // Waits interval seconds between rounds, updating the remaining time every 50 ms, then
        // enters Game so the next round is created on the following tick.
        if (mode == Mode.Sleep) {
            if (sleepBeginTime == 0) {
                sleepBeginTime = totalTime;
            }
            long diff = totalTime - sleepBeginTime;
            // Example: interval 5 gives total 5000; after 1200 ms in Sleep the view shows 3800
            // remaining.
            long total = gmConfig.interval * 1000L;
            if(diff < total){
                if (now - sleepTmUpdTime >= 50) { // 控制 UI 刷新频率
                    sleepTmUpdTime = now;
                    long count = total - diff;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStatusViews(Mode.Sleep, 0, count, total);
                        }
                    });
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatusViews(Mode.Game,0,0,0);
                    }
                });
                setModeState(Mode.Game,1);
            }

        }
        if (mode == Mode.Game) {

            // A new round is created here when none is running; its index is the count of rounds
            // so far, and every session starts in Demoing so it gets targets on a later tick.
            if (futureInfo == null) {
                futureInfo = new GameConfigs.GameRound(rounds.size(),gmConfig.playerGroups);
                futureInfo.restart(totalTime);

                for(GameConfigs.GameItemSet info : futureInfo.itemSets){
                    for(PlaySession record : info.items){
                        record.setMode(GameState.Demoing);
                    }
                }
                // The round is inserted into the shared list on the UI thread because the adapter
                // reads that list while drawing.
                final GameConfigs.GameRound newRound = futureInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rounds.add(0, newRound);
                        updateRoundCount(rounds.size(),gmConfig.rounds);
                        adapter.notifyDataSetChanged();
                    }
                });
                roundTime = 0;
            }
            GameConfigs.GameRound round = futureInfo;
            // Timing and grading wait until the round has a start time on the game clock.
            if(round == null || round.startTime == 0){
                return;
            }
            long diff = totalTime - round.startTime;
            // Model 1 has no time limit, so elapsed time runs freely; other models cap it at
            // gameOverTime seconds, e.g. 30 s caps at 30000 ms.
            if (gmConfig.gameOverModel == 1) {
                round.elapsedTime = diff;
            } else {
                round.elapsedTime = Math.min(diff, gmConfig.gameOverTime * 1000L);
            }

            // Stored in whole seconds, so a round under one second keeps 0, and
            // onSyncHistoryRecord then declines to save.
            his.gmDurtms = round.elapsedTime / 1000;
            if (now - hitInfoUpdTime > 50) {
                hitInfoUpdTime = now;
                final int counter = round.maxDoneCount();
                final long timer = diff;
                // Only the timed models 0 and 2 give the slider a maximum; model 1 passes 0, which
                // leaves the slider at 0.
                final long max = gmConfig.gameOverModel == 0 || gmConfig.gameOverModel == 2 ?
                        gmConfig.gameOverTime * 1000L : 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatusViews(Mode.Game, counter, timer, max);
                    }
                });
            }
            String test = "";
            boolean bFinished = false;
            // The round ends once any session meets the model's rule: model 0 when elapsed reaches
            // gameOverTime, model 1 when a session's current targets are all matched, and model 2
            // when a session's doneCount reaches gameOverFrequency. Once true it stays true for
            // the rest of the scan.
            for(GameConfigs.GameItemSet info : round.itemSets){
                for(PlaySession record : info.items){
                    switch (gmConfig.gameOverModel){
                        case 0:           // 延迟
                            if(!bFinished){
                                bFinished = diff >= gmConfig.gameOverTime * 1000L;
                            }
                            test = gmConfig.gameOverTime + "s";
                            break;
                        case 1:           // 全部熄灭
                            if(!bFinished && record.currentRecord != null) {
                                bFinished = record.currentRecord.isAllMatched();
                                test = "全部熄灭:" + record.currentRecord.matchedNames.size() + " "+record.currentRecord.expectedNames.size();
                            }
                            break;
                        case 2:           // 重复
                            if(!bFinished) {
                                bFinished = record.doneCount >= gmConfig.gameOverFrequency;
                            }
                            test = "重复" + gmConfig.gameOverFrequency + "次";
                            break;
                    }
                }
            }
            if(bFinished){

                new StringBuilder().append("游戏结束[").append(gmConfig.gameOverModel).append("]:").append( diff).append("   ").append(test);
                // The final count is capped at the repeat target, and the slider maximum is kept
                // only for model 0.
                final int groupCnt = Math.min(round.maxDoneCount(), gmConfig.gameOverFrequency);
                final long tmUse = round.elapsedTime;
                final long tmMax = gmConfig.gameOverModel == 0 ? gmConfig.gameOverTime * 1000L : 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        updateStatusViews(Mode.Game, groupCnt, tmUse, tmMax);

                    }
                });

                // Level 2 flashes every light with the level-0 colour and posts timeoutTask after
                // 800 ms, whose callback resets the lights.
                sendRoundCommand(2, GameConfigs.findLightByLevel(0), 0, new Callback() {
                    @Override
                    public void onComplete() {
                        sendResetCommand(null);
                    }
                });
                // Clearing the round makes the next Game tick build a fresh one.
                futureInfo = null;
                // roundIndex is 0-based, e.g. with 3 rounds configured, the round at index 2 ends
                // the game in Nil, where onTick does nothing more.
                if(round.roundIndex + 1 >= gmConfig.rounds) {
                    String.format(Locale.ENGLISH,"游戏结束: %d == %d 轮",rounds.size(),gmConfig.rounds);
                    setModeState(Mode.Nil,3);
                }else{
                    // For a non-final round the timeoutTask just posted is removed here, so play
                    // moves to Sleep without the delayed reset; setModeState(Game) resets the
                    // lights before the next round.
                    handler.removeCallbacks(timeoutTask);
                    setModeState(Mode.Sleep,4);
                }

            }

            // A round that has just finished gets no further demo pass.
            if(bFinished){
                return;
            }
            // Demo pass: sessions in Demoing get new random target lights and are switched on;
            // sessions in DemoEd wait 200 ms before taking presses.
            for(GameConfigs.GameItemSet info : round.itemSets){
                for(PlaySession record : info.items){
                    if(record.mode == GameState.Demoing){
                        if(record.pauseTime == 0){
                            record.pauseTime = totalTime;
                        }
                        long diff2 = totalTime - record.pauseTime;
                        // roundTime is 0 after round creation, so the first Demoing tick only
                        // stamps pauseTime and the next tick, about 10 ms later, sends the
                        // targets.
                        if(diff2 > Math.max(roundTime,0)){
                            record.pauseTime = totalTime;
                            // Example: macs [A, B, C], devNo 1, previous match [B]; since 3 > 1, B
                            // is removed and the new target is A or C, so the same light is not
                            // lit twice in a row when there are spare lights.
                            List<String> remainMacs = new ArrayList<>(record.device.macs);
                            List<String> oldMark = null;
                            if(record.currentRecord != null){
                                oldMark = new ArrayList<>(record.currentRecord.matchedNames);
                                String mark = randomItem(oldMark);
                                if(!TextUtils.isEmpty(mark)){
                                    if(remainMacs.size() > record.device.devNo){
                                        remainMacs.remove(mark);
                                    }
                                }
                            }
                            record.currentRecord = new GameConfigs.PressRecord();
                            // Picks devNo distinct targets from the remaining lights and falls
                            // back to the previous matched lights only when the fresh ones run
                            // out.
                            for(int m = 0; m < record.device.devNo; m++){
                                String mac = randomItem(remainMacs);
                                if(mac != null){
                                    record.currentRecord.addExpected(mac);
                                    remainMacs.remove(mac);
                                }else{
                                    mac = randomItem(oldMark);
                                    if(mac != null && oldMark != null){
                                        record.currentRecord.addExpected(mac);
                                        oldMark.remove(mac);
                                    }
                                }
                            }
                            record.mode = GameState.DemoEd;

                            new StringBuilder().append("演示发码:").append(record.currentRecord.expectedNames.size());
                            // Every light of the player is set to mode 2; targets get the player
                            // colour and ring option uid, and the others get a command with no
                            // colour.
                            for (String addr : record.device.macs) {
                                BleDevice dev = bleUtil.findDevice(addr);
                                if (dev == null) {
                                    continue;
                                }

                                byte[] pkt = LummicDevice.buildSetModeCommand(2);
                                dev.writeData(pkt, 100);

                                pkt = LummicDevice.buildCommand(1, 1, 0, 0, null, 0);
                                if (record.currentRecord.expectedNames.contains(addr)) {
                                    pkt = LummicDevice.buildCommand(1, 1, 0, 0, record.device.color, record.device.ringOption.uid);
                                }

                                dev.writeData(pkt, 100);
                            }
                        }
                    }else if(record.mode == GameState.DemoEd){
                        // The pause runs on the game clock from the first DemoEd tick; after 200
                        // ms the session accepts presses, unless onNotify has already switched it
                        // on an acknowledgement.
                        if(record.elapsed == 0){
                            record.elapsed = totalTime;
                        }
                        if(totalTime - record.elapsed > 200){
                            record.elapsed = totalTime;
                            record.setMode(GameState.Game);
                        }

                    }
                    // Clearing elapsed outside DemoEd makes the next demo pass time its 200 ms
                    // from scratch.
                    if(record.mode != GameState.DemoEd){
                        record.elapsed = 0;
                    }
                }
            }

        }
    }

    /**
     * Runs whichever Callback was stored last, after the delay posted by startRound or
     * sendRoundCommand.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onComplete();
            }
        }
    };

    /**
     * Sends the same level-0 colour round command to every known light; devices not found by
     * BleUtil are skipped.
     */
    public final void startRound(int level, Callback cb) {
        callback = cb;
        int timeoutMs = Math.max(1, level);
        ColorOption color = GameConfigs.findLightByLevel(0);
        for (String addr : devAddrs) {
            BleDevice dev = bleUtil.findDevice(addr);
            if (dev == null) {
                continue;
            }

            byte[] pkt = LummicDevice.buildCommand(1, 2, timeoutMs, 2, color,0);
            dev.writeData(pkt, 100);
        }
        handler.removeCallbacks(timeoutTask);
        // The delay is 400 ms per level with a floor of one level, e.g. level 2 waits 800 ms and
        // level 0 waits 400 ms; any earlier pending timeout is removed first.
        handler.postDelayed(timeoutTask, timeoutMs * 400);
    }

    public BleUtil bleUtil = BleUtil.getInstance();

    /**
     * Like startRound but with a caller-chosen colour and mark, and the callback replaces any
     * earlier one.
     */
    public final void sendRoundCommand(int level, ColorOption color, int mark, Callback cb) {
        callback = cb;
        int timeoutMs = Math.max(1, level);
        for (String addr : devAddrs) {
            BleDevice dev = bleUtil.findDevice(addr);
            if (dev == null) {
                continue;
            }
            byte[] pkt = LummicDevice.buildCommand(1, 2, timeoutMs, 2, color,mark);

            dev.writeData(pkt, 100);
        }
        
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs * 400);
    }

    /**
     * Sets mode 0 on each light, then sends a command carrying the given status and no colour.
     */
    public final void sendStopCommand(int status) {
        byte[] pktMode = LummicDevice.buildSetModeCommand(0);
        for (String addr : devAddrs) {
            BleDevice dev = bleUtil.findDevice(addr);
            if (dev == null) {
                continue;
            }
            byte[] pktComm = LummicDevice.buildCommand(1, 1, 1, 2, null, status);
            dev.writeData(pktMode, 100);
            dev.writeData(pktComm, 100);
        }
    }

    /**
     * Sends the command with the given colour before setting mode 2, the reverse of the order used
     * by sendStopCommand and sendClearCommand.
     */
    public final void sendResetCommand(ColorOption color) {
        byte[] pktMode = LummicDevice.buildSetModeCommand(2);
        for (String addr : devAddrs) {
            BleDevice dev = bleUtil.findDevice(addr);
            if (dev == null) {
                continue;
            }
            dev.writeData(LummicDevice.buildCommand(1, 1, 1, 2, color, 0), 100);
            dev.writeData(pktMode, 100);
        }
    }

    /**
     * Sets mode 2 on each light and then sends a command with no colour.
     */
    public final void sendClearCommand() {
        byte[] pktMode = LummicDevice.buildSetModeCommand(2);
        for (String addr : devAddrs) {
            BleDevice dev = bleUtil.findDevice(addr);
            if (dev == null) {
                continue;
            }
            byte[] pktComm = LummicDevice.buildCommand(1, 1, 0, 2, null, 0);
            dev.writeData(pktMode, 100);
            dev.writeData(pktComm, 100);
        }
    }

    /**
     * Shared by startRound and sendRoundCommand, so a second call before the timeout replaces the
     * first callback.
     */
    public Callback callback = null;
    /**
     * Touch-step progress: 0 not started, 1 lights reset and waiting, 2 armed, 3 pressed;
     * setModeState(Touch) sets it back to 0.
     */
    public int touchStatus = 0;

    @Override
    public void onScanUpdated(BleDevice dev) {

    }

    @Override
    public void onWriteResult(BleDevice dev, int status, byte[] data) {

    }



    /**
     * Only used during Game: a 3-byte acknowledgement from a light lets its session leave DemoEd
     * early instead of waiting out the 200 ms.
     */
    @Override
    public void onNotify(BleDevice dev, byte[] data) {
        if(data == null || data.length == 0) {
            return;
        }
        if(mode != Mode.Game){
            return;
        }

        // 03 51 00
        boolean bPairAck = false;
        if(data.length == 3){
            if((data[0] & 0xff) == 0x03 && (data[1] & 0xff) == LummicDevice.HEADER_CMD && (data[2] & 0xff) == 0x00){
                bPairAck = true;
            }
        }

        // Uses a local copy because the timer thread may clear futureInfo while this callback
        // runs.
        GameConfigs.GameRound round = futureInfo;
        if(round != null && bPairAck){
            for(GameConfigs.GameItemSet info : round.itemSets){
                for(PlaySession record : info.items){
                    if(null != record.currentRecord &&
                            dev.getAddress().equals(record.currentRecord.name)){
                        if(record.mode == GameState.DemoEd){
                            record.setMode(GameState.Game);
                        }
                    }
                }
            }
        }
    }

    /**
     * On each completed connection, stores the device and time so onCount can ignore its presses
     * for 2 s, and sets it to mode 2.
     */
    @Override
    public void onStateChanged(BleDevice dev, BleDevice.ConnectState state) {
        if(dev == null){
            return;
        }
        if(state == BleDevice.ConnectState.Ed){
            confirmTime = System.currentTimeMillis();
            confirmDev = dev;
            dev.writeData(LummicDevice.buildSetModeCommand(2), 100);
        }
    }

    public enum PlayKind{
        Sleep,
        Demo,
    }
    /**
     * Play goes Pair → Touch (optional) → TmSec countdown → Game, then Sleep and Game again for
     * each further round, ending in Nil after the last one.
     */
    public enum Mode {
        Nil,
        Pair,
        Touch,
        TmSec,
        Sleep,
        Game,
    }

    /**
     * Written by setModeState from both the timer thread and UI callbacks, and read by onTick,
     * onNotify and onCount.
     */
    public Mode mode = Mode.Nil;
    /**
     * Does nothing while the countdown popup is showing, so the user cannot leave during the
     * countdown; confirming finishes the activity, and onDestroy then stops the timer.
     */
    public final void showExitDialog() {
        if(countdownPopup != null && countdownPopup.isShowing()){
            return;
        }
        lxPromitView promitView = getPromptView();
        if(promitView == null){
            return;
        }
        promitView.showDefault(getString(R.string.promitview_title)
                , getString(R.string.running_tip)
                , getString(R.string.promitview_cancel)
                , getString(R.string.promitview_determine)
                , -1
                , new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView view, TextView content) {

                    }
                    @Override
                    public void onResult(lxPromitView view, com.sys.lummic.lxView.PromitResult result) {
                        if(result == com.sys.lummic.lxView.PromitResult.Ok){
                            view.dismiss();
                            finish();
                        }
                    }
                });
    }
    /**
     * Clears every game-clock stamp so the mode branches in onTick start over; it runs on the
     * timer thread, and the status views are reset through the handler.
     */
    public final void onResetState(){
        totalTime = 0;
        tmSecBeginTime = 0;
        tmInfoUpdTime = 0;
        sleepTmUpdTime = 0;
        sleepBeginTime = 0;
        hitInfoUpdTime = 0;
        tmSecUseTime = 0;

        touchStatus = 0;
        futureInfo = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateStatusViews(Mode.Nil,0,0,0);
                updateRoundCount(rounds.size(),gmConfig.rounds);
            }
        });
    }

    /**
     * Builds a four-row result popup showing the level, the maximum and current values, an error
     * label, and ok/cancel buttons whose clicks report to cb.
     */
    public final void showSetupDialog(int level, int group10NoColor, int currentColor,PopupCallback cb){


        LayoutInflater inflater = getLayoutInflater();
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        FrameLayout frame = ViewFactory.createFrame(this, root,Color.WHITE);
        TextView title = ViewFactory.createTextButton(this, frame,"" + level
                ,Color.parseColor("#e25043")
                ,Color.parseColor("#e25043")
                ,0,null);
        TextView tv1 = ViewFactory.createTextButton(this, frame,getString(R.string.GmMemory_MaxLeveTxt)
                , Color.parseColor("#626262")
                , Color.parseColor("#626262")
                ,0,null);

        TextView value1 = ViewFactory.createTextButton(this, frame,"" + group10NoColor
                , Color.parseColor("#626262")
                , Color.parseColor("#626262")
                ,0,null);



        TextView tv2 = ViewFactory.createTextButton(this, frame,getString(R.string.GmMemory_OkTxt)
                , Color.parseColor("#626262")
                , Color.parseColor("#626262")
                ,0
                ,null);

        TextView value2 = ViewFactory.createTextButton(this, frame,"" + currentColor
                , Color.parseColor("#626262")
                , Color.parseColor("#626262")
                ,0
                ,null);
        TextView tv3 = ViewFactory.createTextButton(this, frame,getString(R.string.GmMemory_ErrTxt)
                , Color.parseColor("#626262")
                , Color.parseColor("#626262")
                ,0
                ,null);
        TextView btnOk = ViewFactory.createTextButton(this, frame,getString(R.string.GmMemory_GmInFoViewOverBtn)
                ,Color.parseColor("#626262")
                ,Color.parseColor("#80626262")
                ,0
                ,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb != null){
                    cb.onResult(setupPopup,1);
                }
            }
        });
        TextView btnCancel = ViewFactory.createTextButton(this, frame,getString(R.string.GmMemory_GmInFoViewCancelBtn)
               ,Color.parseColor("#626262")
               ,Color.parseColor("#80626262")
                ,0
                ,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb != null){
                    cb.onResult(setupPopup,0);
                }
            }
        });
        FrameLayout divider1 = ViewFactory.createFrame(this, frame,0x80666666);
        FrameLayout divider2 = ViewFactory.createFrame(this, frame,0x80666666);
        // Sizes come from the screen, e.g. on a 1200 × 2000 screen a row is 120 px, the dialog 960
        // × 480 and the button divider inset by 18 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float rowHeight = height * 0.06f;
        float gap = rowHeight * 0.15f;
        float dialogWidth = Math.min(width,height) * 0.8f;
        float dialogHeight = 4.0f * rowHeight;
        AppUtils.setFrameMargins(dialogWidth * 0.5f, 0, dialogWidth * 0.5f, rowHeight,title);

        AppUtils.setFrameMargins(0, 0, dialogWidth * 0.5f, rowHeight,tv1);
        AppUtils.setFrameMargins(dialogWidth * 0.5f, rowHeight * 1, dialogWidth * 0.5f, rowHeight,value1);

        AppUtils.setFrameMargins(0, rowHeight * 1, dialogWidth * 0.5f, rowHeight,tv2);
        AppUtils.setFrameMargins(dialogWidth * 0.5f, rowHeight * 2, dialogWidth * 0.5f, rowHeight,value2);

        AppUtils.setFrameMargins(0, rowHeight * 2, dialogWidth * 0.5f, rowHeight,tv3);
        AppUtils.setFrameMargins(0, rowHeight * 3, dialogWidth * 0.5f, rowHeight,btnOk);
        AppUtils.setFrameMargins(dialogWidth * 0.5f, rowHeight * 3, dialogWidth * 0.5f, rowHeight,btnCancel);

        AppUtils.setFrameMargins(0, dialogHeight - rowHeight, dialogWidth, 1,divider1);
        AppUtils.setFrameMargins(dialogWidth * 0.5f, dialogHeight - rowHeight + gap, 1, rowHeight - gap * 2,divider2);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.5f);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f);
        value1.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f);

        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f);
        value2.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f);

        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f);
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.33f);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.33f);

        AppUtils.setFrameMargins(0, 0, dialogWidth,dialogHeight,frame);
        AppUtils.setRoundBackground(Color.WHITE, 1, 0x80666666, rowHeight * 0.2f, frame);

        // Only one setup popup at a time. The buttons report setupPopup at click time together with 1
        // (ok) or 0 (cancel).
        if(setupPopup != null && setupPopup.isShowing()){
            setupPopup.dismiss();
        }
        setupPopup = new PopupWindow(root, (int) dialogWidth, (int) dialogHeight);
        setupPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setupPopup.setFocusable(true);
        setupPopup.setOutsideTouchable(true);
        setupPopup.update();
        setupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The drop-down sits below rootView; shifting it up by the screen height and down by half
        // the spare height centres the dialog vertically, assuming rootView spans that height.
        setupPopup.showAsDropDown(rootView, (int)(width - dialogWidth) / 2,(int)( - height + (height - dialogHeight) / 2));

    }

    /**
     * A positive value updates the text in the open popup or opens one; zero or below closes it,
     * which also re-enables the buttons.
     */
    public final void showCountdownValue(long countdown/* s */) {
        if(countdown > 0){
            if(countdownPopup != null && countdownPopup.isShowing()){
                if(countdownText != null){
                    countdownText.setText("" + countdown);
                }
            }else{
                showCountdownPopup(countdown);
            }
        }else{
            if(countdownPopup != null){
                countdownPopup.dismiss();
            }
        }
    }

    /**
     * Replaces any open countdown with a round badge 40 % of the shorter screen side; start and
     * restart stay disabled until it is dismissed.
     */
    public final void showCountdownPopup(long countdown/* s */) {
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        countdownText = ViewFactory.createTextView(this, root,"" + countdown
                ,Color.WHITE
                ,0
                ,null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float itemWidth = Math.min(width,height) * 0.4f;

        AppUtils.setFrameMargins(0, 0, itemWidth,itemWidth,countdownText);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth * 0.7f);
        AppUtils.setRoundBackground(0x80000000, (int) (itemWidth * 0.04f), 0xff012f60, itemWidth * 0.5f, countdownText);

        restartBtn.setEnable(false);
        startBtn.setEnable(false);

        if(countdownPopup != null && countdownPopup.isShowing()){
            countdownPopup.dismiss();
        }
        countdownPopup = new PopupWindow(root, (int) itemWidth, (int) itemWidth);
        countdownPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        countdownPopup.setFocusable(false);
        countdownPopup.setOutsideTouchable(false);
        countdownPopup.update();
        countdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restartBtn.setEnable(true);
                startBtn.setEnable(true);
            }
        });
        // Uses the same offset as the setup dialog to centre the badge on screen.
        countdownPopup.showAsDropDown(rootView, (int)(width - itemWidth) / 2,(int)( - height + (height - itemWidth) / 2));
    }

    /**
     * pageTag is set before super.onCreate, and the timer starts right after, so play begins as
     * the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = TAG;
        super.onCreate(savedInstanceState);

        startTimer();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Registers for BLE events only while visible and resumes a paused timer when returning.
     */
    @Override
    public void onResume() {
        super.onResume();

        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);
        if(timerThread != null){
            setToggle(false);
        }
        updatePairAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pauses play by selecting the start button and unregisters the BLE listeners before the
     * superclass pause.
     */
    @Override
    public void onPause() {
        if(timerThread != null){
            setToggle(true);
        }
        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);
        super.onPause();
    }

    /**
     * Stops pending timeouts and the timer thread, which saves history on exit, then sets every
     * light to mode 0 and sends a level-0 colour command.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeoutTask);
        stopTimer();
        ColorOption color1 = GameConfigs.findLightByLevel(0);
        byte[] pktSleep = LummicDevice.buildSetModeCommand(0);
        for(String addr : devAddrs){
            BleDevice dev = bleUtil.findDevice(addr);
            if (dev == null) {
                continue;
            }
            byte[] pktComm = LummicDevice.buildCommand(1, 2, 3, 2, color1,0);
            dev.writeData(pktSleep,100 );
            dev.writeData(pktComm, 100);
        }
        super.onDestroy();
    }



    /**
     * Refreshes the pairing grid from the player groups built in onSetup.
     */
    public final void updatePairAdapter(){
        pairAdapter.setItems(gmConfig.playerGroups);
        pairAdapter.notifyDataSetChanged();
    }

    /**
     * Example: index 2, total 5 gives "2/5\n" plus the unit; "2" is at 0.55 size, "/5" at 0.4 and
     * the unit at 0.23.
     */
    public final void updateRoundCount(int index, int total) {
        String str1 = "" + index;
        String str2 = "" + total;
        String str3 = getString(R.string.gmOvtype_Tos_unitGmCount);

        String fullText = String.format(Locale.ENGLISH,"%s/%s\n%s",str1,str2,str3);
        int pos1 = fullText.indexOf("/");
        int pos2 = fullText.indexOf(str3);
        int length = fullText.length();
        CharSequence string;
        SpannableStringBuilder builder;

        builder = new SpannableStringBuilder(fullText);

        // 设置字体大小
        builder.setSpan(new RelativeSizeSpan(0.55f), 0, pos1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置字体大小
        builder.setSpan(new RelativeSizeSpan(0.4f), pos1, pos2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置字体大小
        builder.setSpan(new RelativeSizeSpan(0.23f), pos2, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置颜色
        builder.setSpan(new ForegroundColorSpan(0xff626262), 0, pos1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xaa626262), pos1, pos2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xff626262), pos2, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        string = builder;

        countView.setText(string);
    }



    /**
     * Shows the mode's tip, the hit count against the repeat target, the time, and the slider
     * fraction; it has to run on the UI thread.
     */
    public final void updateStatusViews(Mode mode, int hit, long useTime, long maxTime) {
        int rId;
        switch (mode){
            case Sleep:
                rId = R.string.GmMemory_tmsTmTip;
                break;
            case Game:
                rId = R.string.GmMemory_tmsGmTip;
                break;
            default:
                rId = R.string.GmMemory_prepareTip;
                break;
        }
        reactionLabel.setText(getString(rId));

        String countString = "" + hit + "/" + gmConfig.gameOverFrequency + getString(R.string.gmOvtype_countTos_unit);
        roundCounter.setText(countString);

        // Example: 65432 ms gives "01:05.43", with the part after the dot drawn smaller and
        // lighter.
        long minutes = useTime / (60 * 1000);
        long seconds = useTime / 1000 % 60;
        long milliseconds = useTime % 1000;
        String timeText = String.format(Locale.ENGLISH,"%02d:%02d.%02d", (int) minutes, (int) seconds, (int) (milliseconds / 10));
        /* "."之后的位置 */
        int pos = (timeText.indexOf(".") + 1);
        int length = timeText.length();
        CharSequence string;
        SpannableStringBuilder builder;

        builder = new SpannableStringBuilder(timeText);
        builder.setSpan(new RelativeSizeSpan(0.5f), 0, pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.3f), pos, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置颜色
        builder.setSpan(new ForegroundColorSpan(0xff626262), 0, pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xaa626262), pos, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        string = builder;

        // 将 TextView 设置为显示 SpannableString
        timeView.setText(string);


        // The slider shows the remaining fraction, e.g. max 30000 and use 12000 give 0.6; with no
        // limit it stays at 0.
        if(maxTime == 0){
            sectorSlider.setValue(0);
        }else{
            sectorSlider.setValue((maxTime - useTime) * 1.0f / maxTime);
        }

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Restart clears the round list and starts a new timer thread, which skips pairing because
     * pairPending is already false.
     */
    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            showExitDialog();
        } else if (view == restartBtn) {
            rounds.clear();
            adapter.notifyDataSetChanged();
            startTimer();
            setToggle(false);
        } else if (view == startBtn) {
            setToggle(!startBtn.getSel());
        }else if (view == answerBtn) {
            // The answer button is only visible in Pair, so this ends pairing and begins the touch
            // or countdown step.
            setModeState(touchBegin ? Mode.Touch : Mode.TmSec,9);
        }
    }


    /**
     * Switches mode and resets the per-mode start stamp so onTick restarts that mode's timing; the
     * view switch between pairing and game layouts is posted to the UI thread because callers
     * include the timer thread.
     */
    public final void setModeState(Mode newMode,int ev){
        mode = newMode;
        final Mode m  = newMode;
        new StringBuilder().append("游戏模式: ").append(ev).append("  ").append(mode);
        handler.post(new Runnable() {
            @Override
            public void run() {
                answerBtn.setVisibility(m == Mode.Pair ? View.VISIBLE : View.GONE);
                bottomLayout.setVisibility(m == Mode.Pair ? View.VISIBLE : View.GONE);
                mainLayout.setVisibility(m != Mode.Pair ? View.VISIBLE : View.GONE);
            }
        });

        switch (newMode){
            case Sleep:
                sleepBeginTime = 0;
                break;
            case TmSec:
                tmSecBeginTime = 0;
                break;
            case Game:
                sendResetCommand(null);
                if(futureInfo != null){
                    // The start stamp is set only when a round already exists; otherwise the round
                    // is created on the next Game tick.
                    futureInfo.setStartTime(totalTime);
                    // If setStartTime left startTime at 0, the current clock is used, so onTick can
                    // start timing this round.
                    if (futureInfo.startTime == 0) {
                        futureInfo.startTime = totalTime;
                        futureInfo.elapsedTime = 0;
                    }
                    String str1 = gmConfig.gameOverModel == 0 ? "延迟" + gmConfig.gameOverTime : (gmConfig.gameOverModel == 1 ? "全部熄灭" :
                            "重复" + gmConfig.gameOverFrequency);
                    new StringBuilder().append("开始游戏:").append(str1);
                }
                break;
            case Touch:
                touchStatus = 0;
                break;
            default:
                break;
        }
    }
    public long tmSecBeginTime = 0;
    public long tmSecUseTime = 0;

    /**
     * Reads the launch extras, parses the game config, assigns device addresses to players, and
     * builds all views; the layout sizes are set later in onSizeChanged.
     */
    @Override
    public void onSetup() {
        Intent intent = getIntent();
        touchBegin = intent.getBooleanExtra(EXTRA_TOUCH_BEGIN,false);

        ArrayList<String> devList = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        devAddrs.clear();
        if (devList != null && devList.size() > 0) {
            devAddrs.addAll(devList);
        }
        new StringBuilder().append("onInitView: ").append(devList);

        String cfgString = intent.getStringExtra(EXTRA_GM_PIANO_CFG);

        // A missing or invalid config string throws inside the try and is swallowed, leaving
        // gmConfig with its defaults.
        try{
            int doc = gmConfig.parseJson(new JSONObject(cfgString));
            Locale loc = Locale.ENGLISH;
            String.format(loc,"onInitView src: [%d]:%s",doc,cfgString);
            String.format(loc,"onInitView  dc: [%d]:%s",doc,gmConfig.toJson().toString());
        }catch (Exception e){
        }

        // Addresses are handed out in order up to each device's devCount, e.g. five addresses over
        // three devices of count 2 give [A, B], [C, D] and [E].
        int size = 0;
        for(PlayerGroup2 info : gmConfig.playerGroups){
            for(PianoDevice dev : info.items){
                dev.macs.clear();
                for(int i = 0; i < dev.devCount; i++){
                    if(size < devAddrs.size()){
                        dev.macs.add(devAddrs.get(size));
                        size++;
                    }
                }
                new StringBuilder().append("onInitView Groud: ").append(dev.devCount).append("  ").append(dev.macs.size());
            }
        }

        rootView = getMainView(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFFf2f2f2);
        titleView = ViewFactory.createTextView(this, rootView, getString(R.string.GmInFo_tle_AllAtOnce), Color.parseColor("#626262"), 0, null);
        backBtn = ViewFactory.createImageButton(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        answerBtn = ViewFactory.createTextButton(this, rootView, getString(R.string.Answer_pairComplete), Color.parseColor("#626262"), Color.parseColor("#80626262"), 0, this);
        answerBtn.setMaxLines(2);
        answerBtn.setEllipsize(TextUtils.TruncateAt.END);

        mainLayout = ViewFactory.createFrame(this,rootView,0);

        timeView = ViewFactory.createTextView(this, mainLayout, "00:00.00", Color.parseColor("#626262"), 0, null);

        sectorSlider = lxSectorSldV.create(this,mainLayout,0,getArcStart(),getArcSweep());
        sectorSlider.setColors(0xaa999999,0xff49a2e7,0xffffffff);
        reactionLabel = ViewFactory.createTextView(this, mainLayout, null, Color.parseColor("#626262"), 0, null);
        roundCounter = ViewFactory.createTextView(this, mainLayout, null, Color.parseColor("#626262"), 0, null);
        countView = ViewFactory.createTextView(this, mainLayout, null, Color.parseColor("#626262"), 0, null);

        playerNameView = ViewFactory.createTextView(this, mainLayout, getPlayerName(), Color.parseColor("#626262"), 0, null);
        playerNameView.setBackgroundColor(Color.RED);
        playerNameView.setVisibility(View.GONE);
        // The repeat counter is only relevant, and so only shown, for game-over model 2.
        roundCounter.setVisibility(gmConfig.gameOverModel == 2 ? View.VISIBLE : View.GONE);

        // Both are toggle buttons; startBtn's selected state is the pause flag read by the timer
        // thread and onCount.
        restartBtn =  ViewFactory.createToggleButton(this, mainLayout, false, R.mipmap.ic_restart_nor, R.mipmap.ic_restart_sel, true,this);
        startBtn =  ViewFactory.createToggleButton(this, mainLayout, false, R.mipmap.ic_pasuer_nor, R.mipmap.ic_start_nor, true,this);

        setToggle(false);

        adapter = new GmItemAdapter(this, rounds);
        listView = new ListView(this);
        listView.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.addView(listView);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Full-screen overlay with the start image, shown during the Touch step until a press arms
        // the countdown.
        recordLayout = ViewFactory.createLinearLayout(this, rootView, 0, this);

        imageView = ViewFactory.createImageView(this,recordLayout,0,true);
        setRecordVisible(false);
        Glide.with(this)
                .load(R.mipmap.start_on_hit)
                .into(imageView);
        // Pairing screen with a tip and a grid of players; setModeState shows it only in Pair.
        bottomLayout = ViewFactory.createFrame(this, rootView, 0);
        tipView = ViewFactory.createTextView(this, bottomLayout, getString(R.string.Answer_pairTipTxt), Color.parseColor("#626262"), Color.WHITE, null);
        recyclerView = new RecyclerView(this);
        bottomLayout.addView(recyclerView);
        pairAdapter = new RdmPairAdapter2(this,recyclerView,1, Color.parseColor("#626262"), this);
        recyclerView.setHasFixedSize(true);
        // The grid uses the adapter's span count, with SpanSizeLookup deciding how many spans each
        // entry takes.
        GridLayoutManager layoutManager = new GridLayoutManager(this, pairAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(pairAdapter,layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pairAdapter);

    }

    /**
     * Builds one result entry per item set, with one entry per session, across all rounds; it
     * saves only when there is data, a nonzero duration and at least one correct or wrong press.
     */
    public final void onSyncHistoryRecord(List<GameConfigs.GameRound> rounds){
        if (rounds == null || rounds.isEmpty()) {
            return;
        }
        List<FirstBean.SecondBean.ThirdBean> list = new ArrayList<>();
        boolean isNoTouch = true;
        for (GameConfigs.GameRound round : rounds) {
            for (GameConfigs.GameItemSet itemSet : round.itemSets) {
                List<FirstBean.SecondBean.ThirdBean.AreasBean> subList = new ArrayList<>();
                for (GameConfigs.PlaySession session : itemSet.items) {

                    FirstBean.SecondBean.ThirdBean.AreasBean areas = new FirstBean.SecondBean.ThirdBean.AreasBean();

                    areas.dType = 0;
                    areas.gmPlyName = session.getDeviceName();
                    areas.gmOkCount = session.rightCount;
                    areas.gmErCount = session.wrongCount;
                    areas.gmAckSped = session.getAverageTime();
                    if (areas.gmOkCount + areas.gmErCount > 0) {
                        isNoTouch = false;
                    }

                    subList.add(areas);
                }
                // The set number stored is the position of this set within its round's list.
                list.add(new FirstBean.SecondBean.ThirdBean(round.itemSets.indexOf(itemSet), subList));
            }
        }
        // Example: a round that ended after 850 ms has gmDurtms 0, so nothing is saved even if
        // presses were recorded.
        if (list.isEmpty() || his.gmDurtms == 0 || isNoTouch) {
            new StringBuilder().append("onSyncHistoryRecord:  list.size:").append(list.size()).append("   gmDurtms:")
                    .append(his.gmDurtms).append("ms   isNoTouch:").append(isNoTouch);
            return ;
        }
        his.list = list;
        PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), his);
    }
    /**
     * Lays out everything from the view size, e.g. on 1200 × 2000 the margin is 130, the font size
     * 39 and the time dial 540 px.
     */
    @Override
    public void onSizeChanged(float width, float height) {
        float margin = height * 0.065f;
        float applyRingSize = Math.min(width, height) * 0.25f;
        float fontSize = margin * 0.30f;
        float handerRadius = Math.min(width, height);

        float x,y,w,h;

        /* 层次结构 */
        y = 0;

        w = width ;
        h = height;
        ViewFactory.setBounds(0, y, w, h,rootView);

        ViewFactory.setBounds(0, y, w, h,mainLayout);

        ViewFactory.setBounds(0, y, w, h,recordLayout);
        ViewFactory.setBounds(0, y, w, h,imageView);


        x = margin * 1;
        y = 0;
        w = width - margin * 2;
        h = margin;
        ViewFactory.setBounds(x, y, w, h,titleView);

        x = 0;
        y = 0;
        w = margin;
        h = margin;
        ViewFactory.setBounds(x, y,w, h,backBtn);

        float top = margin;


        // 自动测量文字宽度
        answerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // 获取文字显示宽度
        float textWidth = AppUtils.measureTextWidth(answerBtn);

        // 限制最小和最大宽度
        float minBtnWidth = margin;
        float maxBtnWidth = 2 * margin;
        // The answer button is sized to its text but kept between one and two margins, e.g. text
        // 300 px with margin 130 gives 260.
        float finalWidth = Math.max(minBtnWidth, Math.min(maxBtnWidth, textWidth));

        // 设置布局
        h = margin;
        x = width - finalWidth;
        w = finalWidth;
        y = 0;
        ViewFactory.setBounds(x, y, w, h, answerBtn);
        // Pads the title by the button width on both sides so centred text stays clear of the back
        // and answer buttons.
        titleView.setPadding((int) finalWidth, 0, (int) finalWidth, 0);



        float tmSize = Math.min(width,height) * 0.45f;
        float tmHandSize = tmSize * 0.20f;
        float arcWidth = tmSize * 0.3f;
        float arcRadius = tmSize / 2.0f;
        float circularRingRadius = arcRadius - tmSize * 0.07f;
        // Width of the inner ring's chord at the level of the time text, e.g. ring radius 232.2
        // and offset 135 give 2 × √(232.2² − 135²) ≈ 378 px; it bounds the reaction label.
        float rt = (float) Math.sqrt(Math.pow(circularRingRadius, 2) - Math.pow(tmHandSize * 0.5f + arcWidth * 0.5f , 2)) * 2;
        float rw = rt;
        float rh = arcWidth * 0.8f;
        // The field stores the full dial size, while the local arcRadius is half of it.
        this.arcRadius = tmSize;
        x = (width - tmSize) / 2;
        y = top;
        w = tmSize;
        h = tmSize;
        ViewFactory.setBounds(x, y, w, h,sectorSlider);

        float centerY = arcRadius + top;
        float timeTop = centerY - tmHandSize * 0.5f;

        x = (width - rw) / 2;
        y = timeTop;
        w = rw;
        h = rh;
        ViewFactory.setBounds(x, y - h, w, h,reactionLabel);


        x = (width - tmSize) / 2;
        y = timeTop;
        w = tmSize;
        h = tmHandSize;
        ViewFactory.setBounds(x, y, w, h,timeView);

        x = (width - tmSize) / 2;
        y = timeTop + tmHandSize;
        w = tmSize;
        h = tmHandSize;
        ViewFactory.setBounds(x, y, w, h,roundCounter);

        float countViewSize = Math.min(width, height) * 0.2f;
        float halfTmSize = tmSize * 0.5f;
        float halfCountSize = countViewSize * 0.5f;
        double countDistance = halfTmSize + halfCountSize;
        // 右上方约 -15° 方向
        x = (float) (width / 2.0f + Math.cos(-0.26179939560137916) * countDistance) - halfCountSize;
        y = (float) (centerY + countDistance * Math.sin(-0.26179939560137916)) - halfCountSize;
        w = countViewSize;
        h = countViewSize;
        // The round counter circle sits diagonally up and right, with its centre one dial radius
        // plus its own radius from the dial centre.
        ViewFactory.setBounds(x, y, w, h,countView);

        AppUtils.setRoundBackground(Color.TRANSPARENT, (int) (tmSize * 0.04f), 0xaa999999, halfCountSize, countView);


        float buttonSize = height * 0.055f;

        // The controls line is placed 0.707 of a radius below the dial centre, e.g. 130 + 270 +
        // 191 ≈ 591 px.
        float rectTop = top + (halfTmSize + Math.abs((float) (halfTmSize * Math.cos(0.7853981633974483))));
        x = fontSize;
        y = rectTop;
        w = width - fontSize * 2;
        h = rh;
        ViewFactory.setBounds(x, y, w, h,playerNameView);

        // Restart sits above start, both aligned to the left, ending at the controls line.
        ViewFactory.setBounds(fontSize, rectTop - buttonSize * 2 - fontSize, buttonSize, buttonSize, restartBtn);

        /* 启停 */
        ViewFactory.setBounds(fontSize, rectTop - buttonSize, buttonSize, buttonSize, startBtn);

        x = fontSize;
        y = rectTop + rh;
        w = width - fontSize * 2;
        h = height - y - fontSize;
        // Round rows are five margins tall, e.g. 650 px; rows already built keep their old height.
        float itemHeight = 5.0f * margin;
        adapter.setItemHeight(itemHeight);
        ViewFactory.setBounds(x, y, w, h, listView);
        int space = (int) fontSize;
        listView.setDividerHeight(space);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, margin * 0.33f);

        reactionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh * 0.3f);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, applyRingSize * 0.5f);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, applyRingSize * 0.5f);
        roundCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmHandSize * 0.4f);

        playerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, margin * 0.35f);

        answerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        float tipHeight = 2.5f * margin;
        float bottomHeight = height - margin;
        // The pairing panel covers everything below the title bar.
        ViewFactory.setBounds(0, margin, width, bottomHeight, bottomLayout);

        x = fontSize;
        y = 0;
        w = width - fontSize * 2;
        h = tipHeight;
        ViewFactory.setBounds(x, y, w, h,tipView);

        /* 配对间距 */
        pairAdapter.setGap(space);

        /* 项间距装饰器*/
        itemDecoration.setSpacing(space, space);

        // The decoration is removed before it is added again, so repeated size changes do not
        // stack the spacing.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);

        x = fontSize;
        y = tipHeight;
        w = width - fontSize * 2;
        h = bottomHeight - tipHeight - fontSize;
        ViewFactory.setBounds(x, y, w, h, recyclerView);

        listView.setDividerHeight(space);

        // Resets the status views and shows round 1 of the configured total before play starts.
        updateStatusViews(Mode.Nil,0,0,0);
        updateRoundCount(1, gmConfig.rounds);
    }

    /**
     * Tapping a player in the pairing grid toggles its check and lights or clears all of that
     * player's lights so the user can see which lights belong to them.
     */
    @Override
    public void onItemClick(RdmPairAdapter2 adapter, RdmPairAdapter2.ItemViewHolder holder, GameConfigs.PianoDevice ply, int groupIndex, int itemIndex, RdmPairAdapter2.ClickType click) {
        if (ply == null) {
            return;
        }
        new StringBuilder().append("onlxRdmPairAptHeaderEv: ").append(ply.devName).append("   ev:").append(click);

        // Flips the checkbox mode between 1 and 0; 1 means selected.
        holder.checkBox.mode = holder.checkBox.mode != 1 ? 1 : 0;
        boolean sel = holder.checkBox.mode == 1;
        holder.checkBox.setSel(sel);

        // The player's first colour is used, or the level-5 colour if the player has none;
        // deselecting sends a command with no colour.
        ColorOption color1 = ply.colors.size() > 0 ? ply.colors.get(0) : GameConfigs.findLightByLevel(5);
        byte[] pkt = LummicDevice.buildCommand(1, 1, 3, 2, sel ? color1 : null,0);
        for (String addr : ply.macs) {
            BleDevice dev = BleUtil.getInstance().findDevice(addr);

            sendPacket(dev, pkt);
        }
    }
    @Override
    public void onHeaderClick(RdmPairAdapter2 adapter, RdmPairAdapter2.HeaderViewHolder holder, GameConfigs.PlayerGroup2 item, int groupIndex, RdmPairAdapter2.ClickType click) {
    }

    /**
     * Same index formula as randomItem, applied to all device addresses; it returns null when
     * there are none.
     */
    public String randomDevice() {
        if(devAddrs.size() == 0){
            return null;
        }
        int index = Math.round((float) (Math.random() * 10000.0)) % devAddrs.size();
        return devAddrs.get(index);
    }

    /**
     * Returns -1 without writing when the device or packet is missing, so the unknown addresses in
     * onItemClick are skipped.
     */
    public final int sendPacket(BleDevice dev,byte[] pkt) {
        if(pkt == null || dev == null){
            return -1;
        }
        int err = dev.writeData(pkt,200);
        AppUtils.formatBytesDump("发码:" + err, true, pkt, pkt.length);
        return err;
    }

    public final boolean isGameMode(){
        return mode == Mode.Game;
    }

    /**
     * The flag turns true after the first element, so commas go between elements only, e.g. [a, b]
     * gives "{a, b}"; null or empty gives "{ }".
     */
    public String listToString(List<String> list) {
        if (list == null || list.size() == 0) {
            return "{ }";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        boolean first = false;

        for (String s : list) {
            if (first) {
                sb.append(", ");
            }
            sb.append(s);

            first = true;
        }

        sb.append("}");

        return sb.toString();
    }

    /**
     * Falls back to the default player string when the configured name is empty.
     */
    public final String getPlayerName(){
        return TextUtils.isEmpty(gmConfig.lightOnConfig.devName) ? getString(R.string.ActGm_playerDefalut) : gmConfig.lightOnConfig.devName;
    }

    /**
     * Handles press counts from lights: in Touch mode an armed press starts the countdown; in Game
     * a press on a session's light is debounced, graded and shown, and may send that session back
     * to Demoing for new targets.
     */
    @Override
    public void onCount(BleDevice dev, int count) {
        if (dev == null) {
            return;
        }

        // A count of 2 is treated as a press; it only counts once touchStatus is armed, a second
        // after Touch began.
        if(mode == Mode.Touch && touchStatus == TOUCH_ARMED && count == 2){
            touchStatus = 3;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setRecordVisible(false);
                }
            });
            setModeState(Mode.TmSec,6);
        }

        // Finds the session that owns this light in the current round; presses without a session
        // or without current targets are dropped.
        GameConfigs.GameRound round = futureInfo;
        PlaySession session = round != null ? round.findHitSession(true,dev.getAddress()) : null;
        if (session == null || session.currentRecord == null) {
            new StringBuilder().append("onlxBleDevRfSteCbk: ").append(count);
            return;
        }

        Locale loc = Locale.ENGLISH;
        String str = String.format(loc, "收到数据 : 游戏状态[%b]%s  数据:%d", startBtn.getSel(),mode,count);

        long now = System.currentTimeMillis();
        boolean isValid = true;


        // Presses from a device within 2 s of its reconnect are ignored; the first one after that
        // window clears the marker.
        if (confirmDev != null && dev == confirmDev) {
            if(now - confirmTime < 2000){
                isValid = false;
            }else{
                confirmTime = 0;
                confirmDev = null;
            }
        }
        // Grading needs the activity and the session both in game mode, play not paused, and a
        // count of 2.
        if (isValid && isGameMode() && session.isGameMode()) {
            if (!startBtn.getSel() && count == 2) {
                long pressTime = System.currentTimeMillis();
                long diff2 = pressTime - dev.parser.lastTimestamp;
                // Presses on the same light less than 400 ms apart are ignored, using the parser's
                // last timestamp.
                if(diff2 > 400) {
                    dev.parser.lastTimestamp = pressTime;

                    // Example: the round started at game time 5000, the clock is at 8200, so
                    // gmTime is 3200; with a previous session stamp of 1000 the reaction time is
                    // 2200 ms, and 3200 becomes the new stamp.
                    long gmTime = totalTime - round.startTime;
                    long itemTime = gmTime - session.startTime;
                    session.startTime = gmTime;

                    // A return value of 0 appends a copy of the current target record to the
                    // session's records.
                    int maxGain = session.recordHitWithGrade(true, dev.getAddress(), itemTime, 1);

                    if (maxGain == 0) {
                        session.addRecord(new GameConfigs.PressRecord(session.currentRecord));
                    }

                    str = String.format(loc,"游戏判定[%s]: thCnt:%-3d  %3s %-3d 反应时间:%-5d", session.getDeviceName(),
                            session.matchCount, session.currentRecord.pressed ? "OK" : "ERR",
                            session.records.size(), itemTime);

                    final int rc = rounds.size();
                    final int tc = gmConfig.rounds;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateRoundCount(rc,tc);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    /* 答对有声 */
                    int lightOnSound = gmConfig.lightOffSound.uid;
                    // The configured sound plays only when the press matched a target, and only if
                    // hitVoc is on.
                    if(!session.currentRecord.pressed){
                        lightOnSound = 0;
                    }

                    byte[] pkt = LummicDevice.buildCommand(1, 1, 1, 2, null,gmConfig.hitVoc ? lightOnSound : 0);
                    dev.writeData(pkt, 100);

                    // Once all targets of the current record are done, the session goes back to
                    // Demoing so the next demo pass gives it fresh targets.
                    if (session.currentRecord.complete && mode == Mode.Game) {
                        session.setMode(GameState.Demoing);
                    }

                    // History is saved after every graded press, so results survive an abrupt
                    // exit.
                    onSyncHistoryRecord(rounds);
                }else{
                    new StringBuilder().append("onlxBleDevRfSteCbk: ").append(diff2).append("ms");
                }
            }
        }
    }

    /**
     * Index is round(random × 10000) mod size, e.g. 0.12345 gives 1235 % 3 = 2; it returns null
     * for a null or empty list.
     */
    public String randomItem(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        int index = Math.round((float) (Math.random() * 10000.0)) % list.size();
        String result = list.get(index);

        return result;
    }
}
