/*
 * Drives a sectioned RecyclerView in which every GameItemSet in lapGroups becomes a section: a
 * header titled with the 1-based section number plus a hidden light toggle, one content row per
 * PlaySession in the set's items, and a footer. Each content row shows the session's device name
 * and record count, then stacks one CellHolder per PressRecord, reusing cells by index and
 * detaching surplus ones. Sizes derive from the RecyclerView's width and height read when a holder
 * is created, from padding and from columns, and header clicks go to the ClickListener with a
 * ClickType.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PairListAdapter extends SectionedAdapter<PairListAdapter.HeaderHolder,
		                                                     PairListAdapter.ContentHolder,
		                                                     PairListAdapter.FooterHolder>
{
	public final static String TAG = "lxRdmPairApt";
	public Context context;
	/**
	 * Source of sections, kept by reference; null reads as no sections in the counts and bind
	 * methods.
	 */
	public List<GameConfigs.GameItemSet> lapGroups = null;
	public ClickListener listener = null;
	public RecyclerView recyclerView;
	/**
	 * The constructor clamps it to at least 1; layoutCells divides the row width by it.
	 */
	public int columns = 1;
	/**
	 * Pixel gap around and between cells; setPadding rebinds nothing, and headers read it only
	 * when created.
	 */
	public int padding = 0;
	public boolean multiSelect = false;

	/**
	 * ARGB color that a ContentHolder applies to its title view when it creates and lays it out.
	 */
	public int textColor = 0xFF333333;

	public enum ClickType {
		SteClick, ItemClick, LedOnOff, DiscntAll, ReScan
	}

	public interface ClickListener {
		public void onHeaderClick(PairListAdapter adapter, HeaderHolder header, GameConfigs.GameItemSet group, int groupPos, ClickType
				cickType);


		public void onChildClick(PairListAdapter adapter, ContentHolder header, GameConfigs.GameItemSet group, int groupPos, int childPos, GameConfigs.PressRecord laps,
		                         ClickType cickType);
	}

	public PairListAdapter(Context context, RecyclerView recyclerView, int columns, int txc, ClickListener itemClickListener) {
		super();
		this.context = context;
		this.recyclerView = recyclerView;
		this.columns = Math.max(1, columns);
		this.listener = itemClickListener;
		this.textColor = txc;
	}

	/**
	 * Enabling hands off to updateSelection(false) without notifying; disabling rebinds every row
	 * through notifyDataSetChanged.
	 */
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
		if (multiSelect) {
			updateSelection(false);
		} else {
			notifyDataSetChanged();
		}
	}

	public boolean isMultiSelect() {
		return this.multiSelect;
	}

	/**
	 * The rebind makes layoutCells reapply textColor to content titles; header and footer titles
	 * keep their creation color.
	 */
	public void setTextColor4(int color) {
		this.textColor = color;
		notifyDataSetChanged();
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * Later edits to the same list show only after another notify call.
	 */
	public void setLapGroups(List<GameConfigs.GameItemSet> data) {
		this.lapGroups = data;
		notifyDataSetChanged();
	}
	public void reset(){}
	public void updateSelection(boolean forceSelectFirst) {
	}

	public int getFooterCount() {
		return 0;
	}

	@Override
	public int getGroupCount() {
		return this.lapGroups != null ? this.lapGroups.size() : 0;
	}

	@Override
	public boolean hasFooter(int section) {
		return true;
	}

	@Override
	public int getChildCount(int sectionIndex) {
		// sectionIndex must be a valid index; the count is that set's number of PlaySessions.
		return this.lapGroups != null ? this.lapGroups.get(sectionIndex).items.size() : 0;
	}


	@Override
	public HeaderHolder onCreateHeaderViewHolder(ViewGroup container, int type) {
		ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_rv_header, container, false);
		// Integer.MIN_VALUE is passed as the header title color; the container lets the holder
		// size itself from the RecyclerView.
		return new HeaderHolder(context, container, v, Integer.MIN_VALUE);
	}

	@Override
	public ContentHolder onCreateChildViewHolder(ViewGroup container, int type) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_rv_content, container, false);
		// Title and cells go into main_view, which serves as both the holder's item view and the
		// container that layoutCells sizes.
		ViewGroup mv = v.findViewById(R.id.main_view);
		ContentHolder cv = new ContentHolder(context, mv, container);
		v.setTag(cv);
		return cv;
	}


	@Override
	public FooterHolder onCreateFooterViewHolder(ViewGroup container, int type) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, container, false);
		return new FooterHolder(container, v, Integer.MIN_VALUE);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderHolder holder, int section) {
		// Without data the holder keeps its previous content.
		final GameConfigs.GameItemSet set = this.lapGroups != null ? this.lapGroups.get(section) : null;
		if (set == null) {
			return;
		}
		// A listener is built per bind so it captures this section's set and index.
		holder.bindHeader(set, section, new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickType ct = ClickType.ItemClick;
				// Identity check: the light icon reports LedOnOff, the title reports ItemClick.
				if (v == holder.lightIcon) {
					ct = ClickType.LedOnOff;
				}
				if (listener != null) {
					listener.onHeaderClick(PairListAdapter.this, holder, set, section, ct);
				}
			}
		});
	}

	@Override
	public void onBindFooterViewHolder(FooterHolder holder, int section) {
		final GameConfigs.GameItemSet set = this.lapGroups != null ? this.lapGroups.get(section) : null;
		if (set == null) {
			return;
		}
		// Passing null clears the footer title's click listener.
		holder.bindFooter(set, null);
	}

	@Override
	public void onBindChildViewHolder(ContentHolder holder, final int section, final int relativePosition) {
		final GameConfigs.GameItemSet set = this.lapGroups != null ? this.lapGroups.get(section) : null;
		if (set == null) {
			return;
		}

		final GameConfigs.PlaySession item = set.items.get(relativePosition);
		holder.bind(item, section, relativePosition);
	}


	public int getColumnCount() {
		return this.columns;
	}

	/**
	 * Counts content rows only, not headers or footers: sets with 2 and 3 items give 5.
	 */
	public int countItems() {
		if (this.lapGroups == null) {
			return 0;
		}
		int count = 0;
		for (GameConfigs.GameItemSet lg : lapGroups) {
			count += lg.items.size();
		}
		return count;
	}

	// Re-lays out the cells of every attached content row that is bound to a session.
	public void relayoutVisibleItems() {
		if (this.recyclerView == null) {
			return;
		}
		// Only attached children are visited; other rows are laid out by bind when they are
		// rebound.
		for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
			View child = this.recyclerView.getChildAt(i);
			if (child != null && child.getTag() instanceof ContentHolder) {
				ContentHolder holder = (ContentHolder) child.getTag();
				if (holder.group != null) {
					holder.layoutCells();
				}
			}
		}
	}

	public class HeaderHolder extends RecyclerView.ViewHolder {
		public Context context;
		public TextView titleView = null;
		public lxImg lightIcon = null;
		public FrameLayout selectBox = null;
		public GameConfigs.PlaySession group = null;
		public float pad = 0;

		public HeaderHolder(Context context, ViewGroup container, ViewGroup itemView, int tc) {
			super(itemView);
			this.context = context;
			this.titleView = (TextView) itemView.findViewById(R.id.item_header_title);
			this.titleView.setTextColor(tc);
			this.titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			this.lightIcon = ViewFactory.addToggleImage(context, itemView, false, R.mipmap.icn_light_off, R.mipmap.icn_light_on, true, null);
			this.lightIcon.setVisibility(View.GONE);
			this.selectBox = ViewFactory.addFrame(context, itemView, 0);
			this.selectBox.setVisibility(View.GONE);

			// Example with a 1080x1920 container and padding 20: hh 129.6, hw 1040, bs 155.52, ls
			// 25.92, sbs 64.8; the select box offset (hh - sbs) / 2 is 32.4 and the light icon
			// offset hw - padding - bs is 864.48.
			float cw = container.getWidth(), ch = container.getHeight();
			float ms = Math.min(cw, ch);
			float hw = cw - padding * 2, hh = ms * 0.12f;
			float bs = hh * 1.2f, ls = hh * 0.2f;
			float sbs = hh * 0.5f, sbx = 0;
			this.pad = ls;


			ViewFactory.setViewSize(cw, hh, itemView);
			ViewFactory.setLayoutMargins(sbx, 0, hw - sbx, hh, titleView);
			ViewFactory.setLayoutMargins(sbx, (hh - sbs) / 2, ls, sbs, selectBox);

			ViewFactory.setLayoutMargins(hw - padding * 1 - bs, 0, bs, hh, lightIcon);

			// Text size in pixels is 40% of hh, 51.84 in the example above.
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 0.4f);
		}

		public void bindHeader(final GameConfigs.GameItemSet set, int section, final OnClickListener listener) {
			if (set == null) {
				return;
			}

			// The format receives section + 1, so section 0 shows as 1.
			titleView.setText(String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), section + 1));
			titleView.setOnClickListener(listener);
			lightIcon.setOnClickListener(listener);
		}
	}


	public class FooterHolder extends RecyclerView.ViewHolder {
		public TextView titleView = null;

		public FooterHolder(ViewGroup container, View itemView, int tc) {
			super(itemView);

			this.titleView = (TextView) itemView.findViewById(R.id.item_footer_title);
			this.titleView.setTextColor(tc);
			float w = container.getWidth(), h = container.getHeight();
			float ms = Math.min(w, h);
			// hh is 4.8% of the smaller container side, 51.84 for 1080, and the text size comes to
			// about 17.1.
			float hh = ms * 0.12f * 0.4f;


			ViewFactory.setViewSize(w - padding, 1, itemView);
			ViewFactory.setLayoutMargins(0, 0, (w - padding) / 2, hh, titleView);
			ViewFactory.setLayoutMargins(0, 0, (w - padding) / 2, hh, titleView);

			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 0.33f);
		}

		public void bindFooter(final GameConfigs.GameItemSet set, final OnClickListener listener) {
			if (set == null) {
				return;
			}

			titleView.setText("");
			titleView.setOnClickListener(listener);
		}


	}


	public class ContentHolder extends RecyclerView.ViewHolder implements BleDevice.SignalListener {

		public Context context = null;
		public ViewGroup container = null;

		public TextView titleView = null;
		public final List<CellHolder> cells = new ArrayList<>();

		public GameConfigs.PlaySession group = null;
		public int groupPos = -1;
		public int childPos = -1;
		/**
		 * Read from the RecyclerView once at creation; later resizes are not seen by this holder.
		 */
		public float viewWidth = 0, viewHeight = 0;


		public ContentHolder(Context context, ViewGroup cv, ViewGroup container) {
			super(cv);
			this.context = context;
			this.viewWidth = container.getWidth();
			this.viewHeight = container.getHeight();
			this.container = cv;
			// Uses textColor as it is at creation; layoutCells reapplies it on each layout.
			this.titleView = ViewFactory.addTextView(context, cv, null, textColor, textColor, 0, null);
			this.titleView.setSingleLine(false);
		}

		public void layoutCells() {
			if (this.group == null) {
				return;
			}

			// Worked example, 1080x1920 view, 2 columns, padding 20 and 3 records: cellHeight
			// 155.52, cWidth (1080 - 60) / 2 = 510, cHeight 155.52 + 3 x 155.52 + 2 x 20 = 662.08.
			int count = this.group.records.size();
			float rate = 1.2f;
			float ms = Math.min(this.viewWidth, this.viewHeight);
			float cellHeight = ms * 0.12f * rate;
			float padding = PairListAdapter.this.padding;
			float cWidth = (this.viewWidth - padding * (columns + 1)) / columns;

			// A title band, one band per record and a gap between records; with no records only
			// the title band remains.
			float cHeight = cellHeight + cellHeight * count + padding * Math.max(0, count - 1);

			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHeight * 0.33f);
			titleView.setTextColor(textColor);
			ViewFactory.setViewSize(cWidth, cHeight, container);
			AppUtils.setFrameMargins(0, 0, cWidth, cellHeight, titleView);

			// Without a device name the fallback is the default player string plus groupPos+1 and
			// childPos+1, so group 0, child 2 ends in 1-3; the record count follows in brackets.
			String devName = this.group.device != null && !TextUtils.isEmpty(group.device.devName) ? this.group.device.devName : (context.getString(R.string.ActGm_playerDefalut) + " " + (this.groupPos + 1) + "-" + (this.childPos + 1));
			titleView.setText(devName + " [" + this.group.records.size() + "]");

			// Removing from the end keeps the remaining indices valid: 5 cells and 3 records
			// remove index 4, then 3.
			for (int i = cells.size() - 1; i >= this.group.records.size(); i--) {
				CellHolder sub = cells.remove(i);
				sub.detach(container);
			}

			float top = cellHeight;
			// Cells are reused by index and created only when missing; tops start under the title
			// and advance by cellHeight + padding, giving 155.52, 331.04 and 506.56 in the
			// example.
			for (int i = 0; i < this.group.records.size(); i++) {
				GameConfigs.PressRecord item = this.group.records.get(i);
				CellHolder sub = (i < cells.size()) ? cells.get(i) : null;

				if (sub == null) {
					sub = new CellHolder(context, container, new OnClickListener() {
						@Override
						public void onClick(View view) {
							ClickType clickType = ClickType.ItemClick;
						}
					});
					cells.add(sub);
				}

				sub.layout(0, top, cWidth, cellHeight);
				top += cellHeight + padding;
				sub.bindLap(item);
			}
		}


		/**
		 * Positions are stored before layoutCells because the fallback title reads them.
		 */
		public void bind(GameConfigs.PlaySession group, final int gi, final int ci) {
			synchronized (this) {
				this.group = group;
			}
			this.groupPos = gi;
			this.childPos = ci;

			layoutCells();
		}

		@Override
		public void onSignal(BleDevice dev, int result, int data) {

		}
	}

	/**
	 * Not a ViewHolder: a set of views that a content row adds to its container and removes
	 * through detach.
	 */
	public class CellHolder {
		public Context context;
		public FrameLayout cellFrame = null;
		public FrameLayout cellBorder = null;
		public TextView lapTimeView = null;
		public TextView indexView = null;
		public TextView arrowView = null;
		public TextView nextIndexView = null;
		public GameConfigs.PressRecord lap = null;


		public CellHolder(Context context, ViewGroup container, OnClickListener clickListener) {
			this.context = context;
			this.cellFrame = ViewFactory.addClickableFrame(context, container, 0, clickListener);
			this.cellBorder = ViewFactory.addFrame(context, this.cellFrame, 0xFFFFFFFF);

			lapTimeView = ViewFactory.addTextView(context, this.cellFrame, null, 0xFF626262, 0xFF626262, 1, null);
			lapTimeView.setSingleLine(false);

			this.indexView = ViewFactory.addTextView(context, this.cellFrame, "1", 0xFF626262, 0x80626262, 0, null);
			this.arrowView = ViewFactory.addTextView(context, this.cellFrame, "->", 0xFF626262, 0x80626262, 0, null);
			this.nextIndexView = ViewFactory.addTextView(context, this.cellFrame, "2", 0xFF626262, 0x80626262, 0, null);
		}


		/**
		 * A null record leaves the cell's previous content.
		 */
		public void bindLap(GameConfigs.PressRecord item) {
			if (item == null) {
				return;
			}

			lap = item;


			// Milliseconds are split by truncation: 83456 gives 1, 23 and 456, shown as 01:23.45;
			// minutes are not wrapped, so an hour shows as 60:00.00.
			long nt = item.time;
			long m1 = (nt / (60 * 1000));
			long s1 = (nt / 1000 % 60);
			long d1 = (nt % 1000);

			nt = item.startTime;
			long m2 = (nt / (60 * 1000));
			long s2 = (nt / 1000 % 60);
			long d2 = (nt % 1000);


			String time1 = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) m1, (int) s1, (int) (d1 / 10));
			String time2 = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) m2, (int) s2, (int) (d2 / 10));

			// With startTime 5200 the line is (01:23.45) 00:05.20; d/10 is at most 99, so each
			// time ends in exactly two digits.
			String line = String.format(Locale.ENGLISH, "(%s) %s", time1, time2);
			// For that line lti is 6 and ati 16, giving idt 7, dot 9, edt 10, bdt 17 and adt 19,
			// the end of the line.
			int lti = line.indexOf(".");
			int idt = lti + 1;
			int dot = lti + 3;
			int edt = lti + 4;
			int ati = line.lastIndexOf(".");
			int bdt = ati + 1;
			int adt = ati + 3;

			// Sizes: 0.7 up to the first dot, 0.4 for its hundredths, 0.7 for the bracket, 1.0 for
			// the start time up to its dot, 0.7 for its hundredths.
			SpannableStringBuilder builder = new SpannableStringBuilder(line);
			builder.setSpan(new RelativeSizeSpan(0.70f), 0, idt, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			builder.setSpan(new RelativeSizeSpan(0.40f), idt, dot, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			builder.setSpan(new RelativeSizeSpan(0.70f), dot, edt, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			builder.setSpan(new RelativeSizeSpan(1.00f), edt, bdt, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			builder.setSpan(new RelativeSizeSpan(0.70f), bdt, adt, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			// Both hundredths get the translucent 0xAA color, everything else the opaque one.
			builder.setSpan(new ForegroundColorSpan(0xFF626262), 0, idt, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(0xAA626262), idt, dot, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(0xFF626262), dot, bdt, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(0xAA626262), bdt, adt, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			lapTimeView.setText(builder);
			// Addition happens before concatenation, so pressCount 0 shows as 1, not 01.
			indexView.setText(item.pressCount + 1 + "");
			nextIndexView.setText(item.deviceNo + 1 + "");
			// Arrow and next index hide together when nextName is null.
			arrowView.setVisibility(item.nextName==null?View.GONE:View.VISIBLE);
			nextIndexView.setVisibility(item.nextName==null?View.GONE:View.VISIBLE);
		}


		/**
		 * Builds a resource name from format and group, e.g. icon_%d and 3 give icon_3; an id of 0
		 * means no match and leaves the image unchanged.
		 */
		public final void loadIcon(Context context, ImageView imageView, String format, int group) {
			String color = String.format(Locale.ENGLISH, format, group);
			int resId = ViewFactory.getResourceId(context, color);
			if (resId != 0) {
				imageView.setImageResource(resId);
			}
		}


		/**
		 * Removes the border and text views from the frame, then the frame from the given
		 * container.
		 */
		public void detach(ViewGroup container) {
			this.cellFrame.removeView(this.cellBorder);

			this.cellFrame.removeView(this.lapTimeView);
			this.cellFrame.removeView(this.indexView);
			this.cellFrame.removeView(this.arrowView);
			this.cellFrame.removeView(this.nextIndexView);
			container.removeView(this.cellFrame);
		}


		/**
		 * Example with cWidth 510 and cHeight 155.52: thumbHeight 124.416, marginH1 15.552,
		 * nameWidth 90.096; index, arrow and next index start at 15.552, 139.968 and 264.384.
		 */
		public void layout(float px, float py, float cWidth, float cHeight) {

			final float thumbHeight = cHeight * 0.8f;
			final float marginH1 = (cHeight - thumbHeight) / 2f;
			final float nameWidth = cWidth - thumbHeight * 3 - marginH1 * 3;


			this.indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cHeight * 0.33f);
			this.arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cHeight * 0.40f);
			this.nextIndexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cHeight * 0.33f);

			AppUtils.setFrameMargins(px, py, cWidth, cHeight, this.cellFrame);

			AppUtils.setFrameMargins(1, 1, cWidth - 3, cHeight - 3, this.cellBorder);

			// index, arrow and next index sit side by side, followed by the lap time
			AppUtils.setFrameMargins(marginH1, marginH1, thumbHeight, thumbHeight, this.indexView);

			final float arrowLeft = marginH1 + thumbHeight;
			AppUtils.setFrameMargins(arrowLeft, marginH1, thumbHeight, thumbHeight, this.arrowView);

			final float nextLeft = arrowLeft + thumbHeight;
			AppUtils.setFrameMargins(nextLeft, marginH1, thumbHeight, thumbHeight, this.nextIndexView);

			// The lap time starts at nextLeft + arrowLeft, 404.352 in the example.
			AppUtils.setFrameMargins(nextLeft + arrowLeft, 0, nameWidth, cHeight, this.lapTimeView);

			AppUtils.setRoundBackground(0x40999999, 0, 0, cHeight * 0.5f, indexView);
			AppUtils.setRoundBackground(0x40999999, 0, 0, cHeight * 0.5f, nextIndexView);

			this.lapTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cHeight * 0.45f);
			AppUtils.setRoundBackground(0x20999999, 0, 0, cHeight * 0.15f, this.cellFrame);
			AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, cHeight * 0.15f, this.cellBorder);
		}

	}


}
