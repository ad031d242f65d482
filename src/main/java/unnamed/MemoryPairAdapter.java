/*
 * Shows game groups in a sectioned list: each group becomes a header row, one child row per device
 * slot, and a footer row with no height. Child rows display a slot's name, play state, elapsed
 * time, four counters and its level sequences. On bind, the child holder registers itself as the
 * slot's state listener so later changes can be redrawn. Every size is computed in pixels from
 * adapter fields, so setItemSize must set the row width and height, and selectedIndex the padding,
 * before rows are bound. refreshVisibleItems redraws the text of attached child rows without
 * rebinding them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.gamePlay.ActGmMemory;
import com.sys.lummic.lxView.lxImg;

import java.util.List;
import java.util.Locale;

public class MemoryPairAdapter extends
        SectionedAdapter<MemoryPairAdapter.HeaderHolder, MemoryPairAdapter.ChildHolder, MemoryPairAdapter.FooterHolder> {

    public static final String TAG = "lxRdmPairApt";

    /**
     * Receives header clicks, with the group and its 0-based position; the header listener reports
     * ItemClick for the title and LedOnOff for the light button.
     */
    public interface Callback {
        //点击群组，
        void onHeaderAction(MemoryPairAdapter aAdp, HeaderHolder aHolder, ActGmMemory.AreaGroup aItem, int aPositon, ClickType aType);
        //方格点灯，
        void onChildAction(MemoryPairAdapter aAdp, ChildHolder aHolder, ActGmMemory.DeviceSlot aItem, int aRow, int aCol, ClickType aType);
    }

    public enum ClickType {
        //点击选中
        SteClick,
        //点击item。
        ItemClick,

        //led点击控灯，
        LedOnOff,
        //断开所有灯，
        DiscntAll,
        //重扫连接，
        ReScan,
        ;

        /**
         * Returns a new array on each call, in declaration order, so a caller can change it
         * without affecting other callers.
         */
        public static ClickType[] all() {
            return new ClickType[]{SteClick, ItemClick, LedOnOff, DiscntAll, ReScan,};
        }
    }

    public enum Mode {
        Sleep,
        Demo,
        ;

        public static Mode[] all() {
            return new Mode[]{Sleep, Demo};
        }
    }


    //header
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView = null;
        public lxImg lightButton = null;
        public FrameLayout overlay = null;
        public ActGmMemory.AreaGroup item = null;
        /**
         * Set in the constructor to the overlay width, which is 0.2 of the button height.
         */
        public float gap = 0;

        public Context context;

        /**
         * Sizes come from the parent's current width and height, so the parent must already be
         * laid out; before layout both read 0 and every frame collapses. Example with a 1000×2000
         * parent and selectedIndex 20: btnSize 120, row width 980, light button 144 wide at x 816,
         * title at x 36 and 824 wide, overlay 24×60 at y 30.
         */
        public HeaderHolder(Context context, ViewGroup parent, ViewGroup itemView, int textColor) {
            super(itemView);
            this.context = context;

            titleView = itemView.findViewById(R.id.item_header_title);
            titleView.setTextColor(textColor);
            lightButton = ViewFactory.addToggleImage(context, itemView, false, R.mipmap.icn_light_off, R.mipmap.icn_light_on,true, null);
            overlay  = ViewFactory.addFrameLayout(context, itemView, 0);

            float rcWidth = parent.getWidth();
            float rcHei = Math.min(rcWidth, parent.getHeight());
            float btnSize = rcHei * 0.12f;
            float btnFunSize = rcWidth - selectedIndex;
            float lightSize = btnSize * 1.2f;
            float overSize = btnSize * 0.2f;
            float overY = btnSize * 0.5f;
            float titleX = overSize * 1.5f;

            gap = overSize;

            ViewFactory.setSize(btnFunSize, btnSize, itemView);
            ViewFactory.setFrame(titleX, 0, btnFunSize - titleX - btnSize, btnSize, titleView);
            ViewFactory.setFrame(btnFunSize - selectedIndex - lightSize,0, lightSize, btnSize, lightButton);
            ViewFactory.setFrame(0, (btnSize - overY) / 2, overSize, overY, overlay);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize * 0.33f);
        }

        /**
         * A null group returns early and leaves the previous binding on screen. The title is
         * numbered from 1, and Locale.ENGLISH keeps the digits Western. The light button and
         * overlay are hidden on every bind. Title and light button share one listener, which tells
         * them apart by view identity.
         */
        public void bind(ActGmMemory.AreaGroup aItem, int aPositon, View.OnClickListener aClickListener) {
            if(null == aItem) {
                return;
            }

            item = aItem;
            String title = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), aPositon + 1);

            titleView.setText(title);
            titleView.setOnClickListener(aClickListener);

            lightButton.setOnClickListener(aClickListener);
            lightButton.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        }
    }

    //footer
    public class FooterHolder extends RecyclerView.ViewHolder {
        public TextView titleView = null;

        /**
         * Every height here is 0 and the text size is 0, so the footer row takes the width minus
         * selectedIndex but no vertical space. The second setFrame on the title replaces the
         * first.
         */
        public FooterHolder(ViewGroup parent, View itemView, int textColor) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_footer_title);
            titleView.setTextColor(textColor);

            float rcWidth = parent.getWidth();
            float rcHei = parent.getHeight();
            float btnFunSize = rcWidth - selectedIndex;
            float btnSize = 0;
            float lightSize = 0;

            ViewFactory.setSize(btnFunSize, 0, itemView);
            ViewFactory.setFrame(0,0, btnFunSize / 2, btnSize, titleView);
            ViewFactory.setFrame(0,0, btnFunSize / 2, lightSize, titleView);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0);
        }

        /**
         * The group only gates the call: the text is always set to empty. The adapter's footer
         * bind passes a null listener, which clears any click handler.
         */
        public void bind(ActGmMemory.AreaGroup aItem, View.OnClickListener aClickListener) {
            if(null == aItem) {
                return;
            }

            String txt = "";
            titleView.setText(txt);
            titleView.setOnClickListener(aClickListener);
        }
    }

    //children
    public class ChildHolder extends RecyclerView.ViewHolder implements BleDevice.SignalListener, ActGmMemory.DeviceSlot.StepListener {
        /**
         * Background colors for the timer in the game, sleep and demo states; the sleep color is
         * also used for any state the switch does not list.
         */
        public static final int COLOR_GAME = 0xFFD18C6C;
        public static final int COLOR_SLEEP = 0xFF448844;
        public static final int COLOR_DEMO = 0xFF005372;

        public Context context = null;

        public ViewGroup container = null;
        public FrameLayout contentLayout = null;

        public lxImg refreshButton = null;
        public TextView nameText = null;
        public TextView statusText = null;
        public TextView timerText = null;
        public TextView curLevelLabel = null;
        public TextView pairCountView = null;
        public TextView maxLevelLabel = null;
        public TextView okCountView = null;
        public TextView okLabel = null;
        public TextView maxValueView = null;
        public TextView errLabel = null;
        public TextView errValueView = null;

        public ListView listView = null;
        public ActGmMemory.LevelAdapter cardAdapter = null;

        public View.OnClickListener clickListener = null;

        /**
         * The slot currently bound; it stays null until the first bind with a non-null slot.
         */
        public ActGmMemory.DeviceSlot round = null;
        public int rowIndex = -1;
        public int colIndex = -1;
        /**
         * Only used for the timer's corner radius, which is half of it: 50 px.
         */
        public float textScale = 100f;

        /**
         * Only the timer text update is posted here; the status text and background in
         * onStateChanged are set on the calling thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        public ChildHolder(Context context, ViewGroup itemView, ViewGroup parent, View.OnClickListener aListener) {
            super(itemView);
            this.context = context;
            container = itemView;
            clickListener = aListener;

            contentLayout = ViewFactory.addFrameLayout(context, itemView, Color.WHITE);
            nameText = ViewFactory.addTextButton(context, contentLayout, null, 0xFF626262, 0xFF626262, 0, null);
            nameText.setSingleLine(false);

            refreshButton = ViewFactory.addImageButton(context, contentLayout, false, R.mipmap.refresh_nor, R.mipmap.refresh_sel, aListener);
            refreshButton.setVisibility(View.GONE);
            // The tag lets the shared click listener find this holder from the button.
            refreshButton.setTag(this);

            timerText = ViewFactory.addTextView(context, contentLayout, "00:00.00", 0xFF626262, 0, null);
            statusText = ViewFactory.addTextView(context, contentLayout, "准备", Color.WHITE, 0, null);

            curLevelLabel = ViewFactory.addTextView(context, contentLayout, context.getString(R.string.GmMemory_CurLevelTxt), 0xFF626262, 0, null);
            maxLevelLabel = ViewFactory.addTextView(context, contentLayout, context.getString(R.string.GmMemory_MaxLeveTxt), 0xFF626262, 0, null);
            okLabel = ViewFactory.addTextView(context, contentLayout, context.getString(R.string.GmMemory_OkTxt), 0xFF626262, 0, null);
            errLabel = ViewFactory.addTextView(context, contentLayout, context.getString(R.string.GmMemory_ErrTxt), 0xFF626262, 0, null);

            pairCountView = ViewFactory.addTextView(context, contentLayout, "2", Color.BLACK, 0, null);
            okCountView = ViewFactory.addTextView(context, contentLayout, "3", Color.BLACK, 0, null);
            maxValueView = ViewFactory.addTextView(context, contentLayout, "4", Color.BLACK, 0, null);
            errValueView = ViewFactory.addTextView(context, contentLayout, "5", Color.BLACK, 0, null);

            // Starts with null items; bind hands it the slot's sequences.
            cardAdapter = new ActGmMemory.LevelAdapter(context, null);
            listView = new ListView(context);
            listView.setBackgroundColor(Color.TRANSPARENT);
            contentLayout.addView(listView);
            listView.setAdapter(cardAdapter);
            listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public void onStateChanged(ActGmMemory.StepMode aState, long aMS) {
            String stateTxt;
            int stateColor = COLOR_SLEEP;
            switch (aState) {
                case Game:
                    stateTxt = context.getString(R.string.GmMemory_tmsGmTip);
                    stateColor = COLOR_GAME;
                    break;

                case Sleep:
                    stateTxt = context.getString(R.string.GmMemory_tmsTmTip);
                    stateColor = COLOR_SLEEP;
                    break;

                // No break here: DemoIng shows 00:00.00 and then shares the DemoEd text and color.
                case DemoIng:
                    aMS = 0;
                case DemoEd:
                    stateTxt = context.getString(R.string.GmMemory_demoTip);
                    stateColor = COLOR_DEMO;
                    break;

                default:
                    stateTxt = context.getString(R.string.GmMemory_prepareTip);
                    break;
            }
            statusText.setText(stateTxt);
            AppUtils.setRoundBackground(stateColor, 0, 0, textScale * 0.5f, timerText);

            // Example: 125678 ms gives min 2, sec 5 and ms 678, formatted as 02:05.67 because
            // hundredths are ms / 10. Past 99 minutes, the first field grows beyond two digits.
            long min = aMS / 60000;
            long sec = (aMS / 1000) % 60;
            long ms = aMS % 1000;
            final String text = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int)min, (int)sec, (int)(ms / 10));


            //定时器
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The text is split just after the dot. In 02:05.67, txtIdx is 6, so 02:05.
                    // stays full size and white while 67 is drawn at 70% size in semi-transparent
                    // white.
                    int txtIdx = text.indexOf(".") + 1;
                    int txtEnd = text.length();
                    Spannable spannableStringBuilder = new SpannableStringBuilder(text);
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(1.0f), 0, txtIdx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(0.7f), txtIdx, txtEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
                    spannableStringBuilder.setSpan(foregroundColorSpan, 0, txtIdx, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(0xAAffffff);
                    spannableStringBuilder.setSpan(foregroundColorSpan2, txtIdx, txtEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    timerText.setText(spannableStringBuilder);
                }
            });
        }

        @Override
        public void onSignal(BleDevice aDev, int aVal, int aErr) {
        }

        //要求高度。每行8个。
        public final float computeContentHeight(float width, int gap)
        {
            float gapX = itemHeight * 0.1f;
            float gapY = itemHeight * 0.1f;
            float wCell = Math.min((width - gapX) / 8.0f - gapX, itemHeight - 2*gapY);
            int hCell = (int)Math.min(itemHeight, wCell + 2*gapY);

            int layoutHeight = 0;
            if(null != round) {
                for(ActGmMemory.LevelSequence seq : round.sequences)
                {
                    int count = seq.items.size();
                    layoutHeight += (int)(hCell * Math.max(1, Math.ceil(count / 8.0f)) + itemHeight);
                }

                if(round.sequences.size() > 1) {
                    layoutHeight += (round.sequences.size() - 1) * gap;
                }
            }

            return layoutHeight;
        }

        /**
         * Needs round set: only the player-name lookup checks for null, while the counter and
         * timer lines read round directly. The default name is built from the 1-based row and
         * column, and a player on the slot's area replaces it. perLen falls back to 0 when there
         * is no current sequence.
         */
        public void refreshInfo() {
            String nameTxt = context.getString(R.string.ActGm_playerDefalut) + " " + (rowIndex + 1) + "-" + (colIndex + 1);
            if(null != round && null != round.area && null != round.area.player) {
                nameTxt = round.area.player.devName;
            }
            nameText.setText(nameTxt);

            int perLen = (null != round.sequence) ? round.sequence.items.size() : 0;
            int totalLen = round.totalCount;
            int successCount = round.winCount;
            int errorCount = round.failCount;
            // Argument order matters: the current sequence length, total count, win count and fail
            // count land in pairCountView, okCountView, maxValueView and errValueView
            // respectively.
            setStats(perLen, totalLen, successCount , errorCount);

            //定时器
            long playMs = round.gameTickMs - round.gameStartMs;
            onStateChanged(round.state, playMs);                        //1，设置时间，

            refreshButton.setVisibility(round.finished ? View.VISIBLE : View.GONE);
        }

        /**
         * A null slot returns before anything changes. The holder detaches from its previous slot
         * only while that slot still points back to it, so recycling never clears a listener that
         * another holder has since claimed. refreshInfo then runs before the layout is computed.
         */
        public void bind(ActGmMemory.DeviceSlot aRound, int aRowIndex, int aColIndex) {
            if (null == aRound) {
                return;
            }

            rowIndex = aRowIndex;
            colIndex = aColIndex;
            if (null != round && round != aRound && round.stateListener == ChildHolder.this) {
                round.stateListener = null;
            }
            round = aRound;

            round.stateListener = ChildHolder.this;
            refreshInfo();

            // Row width from setItemSize. The example used below has width 900, itemHeight 100 and
            // selectedIndex 10, giving layoutPad 20, nameHei 60, actionHei 150 and actionWid 195.
            float totWidth = rotationDegree;
            float totHeight = itemHeight;

            float layoutPad = selectedIndex * 2;
            float nameHei = totHeight * 0.6f;
            float actionHei = 1.5f * totHeight;
            float actionWid = actionHei * 1.3f;

            //名称
            float nameYTop = 0;
            float nameXLeft = layoutPad;
            float nameWid = totWidth - layoutPad * 2;
            ViewFactory.setFrame(nameXLeft, nameYTop, nameWid,nameHei, nameText);

            //刷新
            ViewFactory.setFrame(totWidth - totHeight, nameYTop, totHeight, nameHei, refreshButton);

            //action , time
            float actionYTop = nameHei + nameYTop;
            // Centers the status and timer block. In the example, x = (900 - 195) / 2 = 352.5,
            // which also becomes the width of each side column.
            float actionXLeft = (totWidth - actionWid) / 2;
            ViewFactory.setFrame(actionXLeft, actionYTop, actionWid, nameHei, statusText);
            // Status and timer share the same top, so the two overlap over the first nameHei of
            // the taller timer box.
            ViewFactory.setFrame(actionXLeft, actionYTop, actionWid, actionHei, timerText);

            // Four rows of a quarter actionHei each add up to the timer height (4 × 37.5 = 150 in
            // the example), which keeps the side columns level with the timer.
            float indexHei = 0.25f * actionHei;
            float indexWid = actionXLeft;
            float rightXLeft = totWidth - indexWid;

            //第一排
            ViewFactory.setFrame(0, actionYTop, indexWid, indexHei, curLevelLabel);
            ViewFactory.setFrame(rightXLeft, actionYTop, indexWid, indexHei, okLabel);
            actionYTop += indexHei;

            //第二排
            ViewFactory.setFrame(0, actionYTop, indexWid, indexHei, pairCountView);
            ViewFactory.setFrame(rightXLeft, actionYTop, indexWid, indexHei, maxValueView);
            actionYTop += indexHei;

            //第三排  最大级，错误
            ViewFactory.setFrame(0, actionYTop, indexWid, indexHei, maxLevelLabel);
            ViewFactory.setFrame(rightXLeft, actionYTop, indexWid, indexHei, errLabel);
            actionYTop += indexHei;

            //第四排
            ViewFactory.setFrame(0, actionYTop, indexWid, indexHei, okCountView);
            ViewFactory.setFrame(rightXLeft, actionYTop, indexWid, indexHei, errValueView);
            // In the example the list starts at 60 + 150 + 20 = 230.
            actionYTop += (indexHei + layoutPad);

            //列表。
            int cellPad = (int) layoutPad;
            float hCon = computeContentHeight(nameWid, cellPad);
            float wCon = nameWid;
            float xCon = nameXLeft;
            float yCon = actionYTop;
            cardAdapter.setDisplay(totHeight, layoutPad);
            ViewFactory.setFrame(xCon, yCon, wCon, hCon,listView);
            actionYTop += hCon + layoutPad;

            listView.setDividerHeight(cellPad);
            cardAdapter.setItems(round.sequences);

            //--------------------------
            ViewFactory.setSize(rotationDegree, actionYTop, container);
            AppUtils.setFrameMargins(0, 0, rotationDegree, actionYTop, contentLayout);

            int backColor = 0x20000000;
            int borColor = 0x80666666;
            // Translucent black fill with a grey border, and corners a quarter of the row height.
            AppUtils.setRoundBackground(backColor, 0, borColor, totHeight * 0.25f, contentLayout);

            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHei * 0.5f);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHei * 0.3f);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionHei * 0.2f);

            curLevelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.50f * indexHei);
            okLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.50f * indexHei);
            maxLevelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.50f * indexHei);
            errLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.50f * indexHei);

            pairCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * indexHei);
            okCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * indexHei);
            maxValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * indexHei);
            errValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * indexHei);
        }

        /**
         * Negative values print as 0, so -1 shows 0.
         */
        public final void setStats(int aMax, int aTot, int aNow, int aErr) {
            aMax = Math.max(0, aMax);
            aTot = Math.max(0, aTot);
            aNow = Math.max(0, aNow);
            aErr = Math.max(0, aErr);

            pairCountView.setText("" + aMax);
            maxValueView.setText("" + aNow);
            okCountView.setText("" + aTot);
            errValueView.setText("" + aErr);
        }
    }

    public Context context = null;
    public RecyclerView recyclerView = null;
    public int headerTextColor = 0;
    public int spanCount = 0;
    public View.OnClickListener clickListener = null;
    public Callback listener = null;

    /**
     * Used by all three holders as a pixel inset: it is subtracted from the header and footer
     * widths and doubled as the child row padding, not used as an index into the items.
     */
    public int selectedIndex = 0;

    public List<ActGmMemory.AreaGroup> items = null;
    public boolean editMode = false;

    /**
     * Row width in pixels, stored by setItemSize and read by the child holder's layout.
     */
    public float rotationDegree = 0;
    /**
     * Row height unit in pixels, used by the child layout and by computeContentHeight.
     */
    public float itemHeight = 0;

    public MemoryPairAdapter(Context context, RecyclerView recyclerView, int headerTextColor, Callback callback, View.OnClickListener aListener)  {
        super();

        this.context = context;
        this.recyclerView = recyclerView;
        // Fixed at one column; getSpanCount returns it.
        this.spanCount = 1;
        this.listener = callback;
        this.clickListener = aListener;
        this.headerTextColor = headerTextColor;
    }

    public void setSelectedIndex(int aSel) {
        selectedIndex = aSel;
    }

    public void setItemSize(float aWidth, float aHeight){
        rotationDegree = aWidth;
        itemHeight = aHeight;
    }

    /**
     * The color is read only when header and footer holders are created.
     */
    public void setHeaderTextColor(int color) {
        this.headerTextColor = color;
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode rebinds every row. Entering it calls the onEditModeChanged hook with
     * false, which is empty here.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            notifyDataSetChanged();
        } else {
            onEditModeChanged(false);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show after the next notify.
     */
    public void setItems(List<ActGmMemory.AreaGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void onEditModeChanged(boolean enter) {

    }

    public void release() {

    }

    /**
     * Finds child holders through the tag set in onCreateChildViewHolder. Rows this adapter does
     * not tag are skipped, and so are holders with no slot, because refreshInfo dereferences the
     * slot. Only text and visibility are refreshed, not layout.
     */
    public void refreshVisibleItems() {
        RecyclerView rv = recyclerView;
        if (rv == null) {
            return;
        }

        int nlen = rv.getChildCount();
        for (int idx = 0; idx < nlen; idx++) {
            View view = rv.getChildAt(idx);
            if (view == null) {
                continue;
            }

            Object tag = view.getTag();
            if (tag instanceof ChildHolder) {
                ChildHolder item = (ChildHolder) tag;
                if (item.round != null) {
                    item.refreshInfo();
                }
            }
        }
    }

    /**
     * Every group gets a footer row, which the footer holder gives zero height.
     */
    @Override
    public boolean hasFooter(int i) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getChildCount(int i) {
        return items != null ? items.get(i).slots.size() : 0;
    }

    public int getHeaderOffset() {
        return 0;
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewHolder, int position) {
        StringBuilder build = new StringBuilder();
        build.append("onBindItemViewHolder 头: ").append(position);

        ActGmMemory.AreaGroup item;
        List<ActGmMemory.AreaGroup> items = this.items;
        if (items != null) {
            item = items.get(position);
        } else {
            return;              //路过不干
        }

        if (item == null) {
            return;
        }

        viewHolder.bind(item, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickType type = ClickType.ItemClick;
                // Identity check against the holder's own light button; any other clicked view,
                // such as the title, counts as an item click.
                if(v == viewHolder.lightButton) {
                    type = ClickType.LedOnOff;
                }

                if (listener != null) {
                    listener.onHeaderAction(MemoryPairAdapter.this, viewHolder, item, position, type);
                }
            }
        });
    }

    @Override
    public void onBindChildViewHolder(ChildHolder viewHolder, int parent, int child) {
        ActGmMemory.AreaGroup group;
        List<ActGmMemory.AreaGroup> items = this.items;
        if (items != null) {
            group = items.get(parent);
        } else {
            group = null;
        }

        if (group == null || parent < 0 || child < 0) {
            return;
        }

        ActGmMemory.DeviceSlot item = child < group.slots.size() ? group.slots.get(child) : null;
        viewHolder.bind(item, parent, child);
    }

    @Override
    public void onBindFooterViewHolder(FooterHolder viewHolder, int position) {
        ActGmMemory.AreaGroup item;
        List<ActGmMemory.AreaGroup> items = this.items;
        if (items != null) {
            item = items.get(position);
        } else {
            return;              //路过不干
        }

        if (item == null) {
            return;
        }

        // The null listener clears any click listener on the footer title.
        viewHolder.bind(item, null);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup aParent, int i) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_rv_header, aParent, false);
        HeaderHolder vh = new HeaderHolder(context, aParent, itemView, headerTextColor);

        return vh;
    }

    @Override
    public ChildHolder onCreateChildViewHolder(ViewGroup aParent, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_content, aParent, false);
        ViewGroup mainLayout = itemView.findViewById(R.id.main_view);

        ChildHolder vh = new ChildHolder(context, mainLayout, aParent, clickListener);

        // Tags the inflated root with the holder for refreshVisibleItems to look up, while the
        // holder itself is built on the inner main_view group.
        itemView.setTag(vh);
        return vh;
    }

    @Override
    public FooterHolder onCreateFooterViewHolder(ViewGroup viewGroup, int type) {
        View    itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, viewGroup, false);
        FooterHolder vh = new FooterHolder(viewGroup, itemView, headerTextColor);
        return vh;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
