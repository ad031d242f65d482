/*
 * Sectioned RecyclerView adapter that shows a list of PlayerGroup entries. Each group gets a
 * header, one child row per PlayerGroup2 in its items, and a footer for every group. A child
 * holder lays out a title, a light icon and one ItemCell row per mac address, stacked below the
 * title. It sizes them from itemWidth, itemHeight and itemGap, read at bind time. Header clicks
 * reach Listener.onHeaderClick as LedOnOff or ItemClick, while child and cell clicks go to the
 * shared clickListener. setPairs and setTextColor5 refresh all rows, but setItemSize and
 * setItemGap do not, so they must be set before rows bind.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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

public class PairListAdapter2 extends SectionedAdapter<PairListAdapter2.HeaderViewHolder, PairListAdapter2.ChildViewHolder, PairListAdapter2.FooterViewHolder>{
	public static final String TAG = "lxRdmPairApt";
	public Context context = null;
	public RecyclerView recyclerView = null;
	public List<GameConfigs.PlayerGroup> pairs  = null;
	public View.OnClickListener clickListener = null;
	public Listener listener = null;
	/**
	 * Kept at least 1 by the constructor, so a requested span of 0 or -3 becomes 1.
	 */
	public int spanCount = 1;
	public int itemGap = 0;
	public boolean editMode = false;
	public int textColor = 0xFF333333;
	/**
	 * Both stay 0 until setItemSize is called, and child rows bound before then are laid out with
	 * zero size.
	 */
	public float itemWidth = 0f;
	public float itemHeight = 0f;
	public interface Listener{
		void onHeaderClick(PairListAdapter2 adt, HeaderViewHolder vh, GameConfigs.PlayerGroup pair, int groupIndex, ClickAction action);
		void onChildClick(PairListAdapter2 adt, ChildViewHolder vh, GameConfigs.PlayerGroup2 pair, int groupIndex, int chldIndex, ClickAction action);
	}
	public enum ClickAction{
		SteClick,
		ItemClick,
		LedOnOff,
		DiscntAll,
		ReScan,
	}
	/**
	 * The context is used for every inflation and string lookup; recyclerView is only read by
	 * refreshChildren.
	 */
	public PairListAdapter2(Context context, RecyclerView recyclerView, int spanCount, int textColor, Listener listener, View.OnClickListener clickListener){
		this.context = context;
		this.recyclerView = recyclerView;
		this.spanCount = Math.max(1, spanCount);
		this.listener = listener;
		this.clickListener = clickListener;
		this.textColor = textColor;
	}
	static public float getItemWidth(PairListAdapter2 adt){
		return adt.itemWidth;
	}
	static public float getItemHeight(PairListAdapter2 adt){
		return adt.itemHeight;
	}
	static public int getItemGap(PairListAdapter2 adt){
		return adt.itemGap;
	}
	/**
	 * Visits only the attached views whose tag is a ChildViewHolder with a bound pair; detached or
	 * unbound holders are skipped.
	 */
	public void refreshChildren(){
		if(recyclerView == null){
			return;
		}
		for(int i = 0; i < recyclerView.getChildCount(); i++){
			View child = recyclerView.getChildAt(i);
			if(child == null || !(child.getTag() instanceof ChildViewHolder)){
				continue;
			}
			ChildViewHolder ch = (ChildViewHolder)(child.getTag());
			if(ch.pair == null){
				continue;
			}
			ch.onRecycle();
		}
	}
	public void onPairsChanged(){
	}
	public void onEditModeChanged(boolean first){
	}
	public int getSpanCount(){
		return spanCount;
	}
	public int getHeaderCount(){
		return 0;
	}
	/**
	 * Sums the sizes of the item lists nested inside each PlayerGroup2, which is a deeper count
	 * than getChildCount, which counts PlayerGroup2 entries per group.
	 */
	public int getTotalCount(){
		if(pairs == null){
			return 0;
		}
		int totalCount = 0;
		for(GameConfigs.PlayerGroup pair : pairs){
			for(GameConfigs.PlayerGroup2 item : pair.items){
				totalCount += item.items.size();
			}
		}
		return totalCount;
	}
	@Override
	public int getGroupCount(){
		return pairs == null ? 0 : pairs.size();
	}
	@Override
	public int getChildCount(int groupIndex){
		// Precondition: groupIndex must be a valid index into pairs when pairs is set, or get
		// throws.
		return pairs == null ? 0 : pairs.get(groupIndex).items.size();
	}
	@Override
	public boolean hasFooter(int groupIndex){
		return true;
	}
	public class HeaderViewHolder extends RecyclerView.ViewHolder{
		public Context context = null;
		public TextView headerTitle = null;
		public lxImg lightIcon = null;
		public FrameLayout indicator = null;
		public GameConfigs.PlayerGroup headerPair = null;
		public float gap = 0f;
		/**
		 * Layout is computed once here from the parent's size. Example: a 1000x600 parent gives
		 * headerHeight 72, gap 14.4, iconSize 86.4, indicator 14.4x36 and text 23.76px. The width
		 * is reduced by itemGap, and the icon's x subtracts itemGap again.
		 */
		public HeaderViewHolder(Context context, ViewGroup parent, ViewGroup container, int textColor){
			super(container);
			this.context = context;
			headerTitle = (TextView)container.findViewById(R.id.item_header_title);
			headerTitle.setTextColor(textColor);
			lightIcon = ViewFactory.createLightImage(context, container, false, R.mipmap.icn_light_off, R.mipmap.icn_light_on, true, null);
			indicator = ViewFactory.createFrame(context, container, 0);
			float w = parent.getWidth();
			float h = parent.getHeight();
			float headerHeight = Math.min(w, h) * 0.12f;
			w = w - itemGap;
			float iconSize = 1.2f * headerHeight;
			gap = 0.2f * headerHeight;
			float indicatorWidth = gap;
			float indicatorHeight = 0.5f * headerHeight;
			float titleGap = 1.5f * gap;
			ViewFactory.layoutView(w, headerHeight, container);
			ViewFactory.setBounds(titleGap, 0f, w - titleGap - headerHeight, headerHeight, headerTitle);
			ViewFactory.setBounds(w - itemGap - iconSize, 0f, iconSize, headerHeight, lightIcon);
			ViewFactory.setBounds(0f, (headerHeight - indicatorHeight)/2, indicatorWidth, indicatorHeight, indicator);
			headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.33f);
		}
		public void bind(GameConfigs.PlayerGroup pair, int groupIndex, View.OnClickListener listener){
			if(pair == null){
				return;
			}
			headerPair = pair;
			// The title shows the 1-based group number through the format string resource, and the
			// ENGLISH locale keeps the digits Western.
			String text = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), groupIndex + 1);
			headerTitle.setText(text);
			headerTitle.setTextColor(PairListAdapter2.this.textColor);
			headerTitle.setOnClickListener(listener);
			lightIcon.setOnClickListener(listener);
			// The light icon and indicator are hidden on every bind, although they still get the
			// click listener.
			lightIcon.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
		}
	}
	public class ChildViewHolder extends RecyclerView.ViewHolder implements BleDevice.SignalListener{
		public Context context = null;
		public ViewGroup container = null;
		public FrameLayout wrapper = null;
		public TextView titleView = null;
		public lxImg lightIcon = null;
		public final List<ItemCell> cells = new ArrayList<ItemCell>();
		public GameConfigs.PlayerGroup2 pair = null;
		public int groupIndex = -1;
		public int childIndex = -1;
		public View.OnClickListener clickListener = null;
		public ChildViewHolder(Context context, final ViewGroup container, ViewGroup parent, View.OnClickListener clickListener){
			super(container);
			this.context = context;
			this.container = container;
			this.clickListener = clickListener;
			wrapper = ViewFactory.createFrame(context, container, 0xFFFFFFFF);
			titleView = ViewFactory.createText(context, container, null, 0xFF626262, 0xFF626262, -0x1, null);
			titleView.setSingleLine(false);
			lightIcon = ViewFactory.createLightImage(context, container, false, R.mipmap.icn_light_off, R.mipmap.icn_light_on, true, clickListener);
			// The holder is stored as the icon's tag, so the shared clickListener can find which
			// row was clicked from the view alone.
			lightIcon.setTag(this);
		}
		public void onRecycle(){
		}
		@Override
		public void onSignal(BleDevice device, int rssi, int lenged){
		}
		/**
		 * Returns early on a null pair or player, leaving the previous binding's views and indices
		 * in place.
		 */
		public void bindPair(GameConfigs.PlayerGroup2 pair, final int groupIndex, final int chldIndex){
			if(pair == null || pair.player == null){
				return;
			}
			this.groupIndex = groupIndex;
			this.childIndex = chldIndex;
			this.pair = pair;
			// The fallback name is the default player string followed by 1-based group and child
			// numbers, such as "... 2-3" for groupIndex 1 and childIndex 2. It is used when
			// devName is empty.
			String defName = context.getString(R.string.ActGm_playerDefalut) + " " + (groupIndex + 1) + "-" + (childIndex + 1);
			titleView.setText(this.pair.player == null || TextUtils.isEmpty(this.pair.player.devName) ? defName : this.pair.player.devName);
			float itemWidth = PairListAdapter2.getItemWidth(PairListAdapter2.this);
			float itemHeight = PairListAdapter2.getItemHeight(PairListAdapter2.this);
			// Worked layout for itemWidth 400, itemHeight 60 and itemGap 5: gap is 10, the title
			// is x 10, width 380 and text 18px, and the light icon is a 60px square at x 330.
			float gap = PairListAdapter2.getItemGap(PairListAdapter2.this) * 2;
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.3f * itemHeight);
			FileUtil.setFrameMargins(gap, 0f, itemWidth - 2 * gap, itemHeight, titleView);
			FileUtil.setFrameMargins(itemWidth - gap - itemHeight, 0f, itemHeight, itemHeight, lightIcon);
			float offsetY = itemHeight;
			// drop cells left over from a previous binding with more addresses
			for(int i = cells.size() - 1; i >= pair.player.macs.size(); i--){
				ItemCell cell = cells.remove(i);
				cell.removeFrom(container);
			}
			// Cells are reused by position and created only when missing. Each row starts one
			// itemHeight lower, so two macs in the example give rows at y 60 and 120 and a
			// container height of 180.
			for(int i = 0; i < pair.player.macs.size(); i++){
				ItemCell cell = i < cells.size() ? cells.get(i): null;
				if(cell == null){
					cell = new ItemCell(context, container, clickListener);
					cells.add(cell);
				}
				cell.bind(pair, i);
				cell.layout(gap, offsetY, itemWidth - 2 * gap, itemHeight - gap / 2, gap);
				offsetY += itemHeight;
			}
			ViewFactory.layoutView(itemWidth, offsetY, container);
			FileUtil.setFrameMargins(0f, 0f, itemWidth, offsetY, wrapper);
			// The wrapper is sized to the final stacked height, so its rounded background covers
			// the title and every cell row.
			FileUtil.setRoundBackground(0xFFFFFFFF, 0, 0x80666666, itemHeight * 0.25f, wrapper);
		}
	}
	public class FooterViewHolder extends RecyclerView.ViewHolder{
		public TextView footerTitle = null;
		/**
		 * The footer is laid out with zero height and zero text size, and bind sets empty text, so
		 * every group's footer takes no visible space.
		 */
		public FooterViewHolder(ViewGroup parent, View container, int textColor){
			super(container);
			footerTitle = (TextView)container.findViewById(R.id.item_footer_title);
			footerTitle.setTextColor(textColor);
			float w = parent.getWidth();
			float h = parent.getHeight();
			w = w - itemGap;
			ViewFactory.layoutView(w, 0, container);
			ViewFactory.setBounds(0, 0, w/2, 0, footerTitle);
			ViewFactory.setBounds(0, 0, w/2, 0, footerTitle);
			footerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0);
		}
		public void bind(GameConfigs.PlayerGroup pair, View.OnClickListener listener){
			if(pair == null){
				return;
			}
			footerTitle.setText("");
			footerTitle.setOnClickListener(listener);
		}
	}
	@Override
	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int groupIndex){
		ViewGroup container = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.item_rv_header, parent, false);
		HeaderViewHolder h = new HeaderViewHolder(context, parent, container, textColor);
		return h;
	}
	@Override
	public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int groupIndex){
		View container = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, parent, false);
		return new FooterViewHolder(parent, container, textColor);
	}
	@Override
	public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int groupIndex){
		ViewGroup container = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);
		ViewGroup layout = (ViewGroup)container.findViewById(R.id.main_view);
		ChildViewHolder ch = new ChildViewHolder(context, layout, parent, clickListener);
		// The holder is stored as the tag of the inflated root view, which is where
		// refreshChildren looks for it.
		container.setTag(ch);
		return ch;
	}
	@Override
	public void onBindHeaderViewHolder(final HeaderViewHolder h, final int groupIndex){
		GameConfigs.PlayerGroup p = null;
		if(this.pairs != null){
			p = this.pairs.get(groupIndex);
		}
		if(p == null){
			return;
		}
		final GameConfigs.PlayerGroup pair = p;
		h.bind(p, groupIndex, new View.OnClickListener(){
			public void onClick(View v){
				// Tells the light icon apart from the title by view identity; any other view
				// counts as an item click.
				ClickAction action = v == h.lightIcon ? ClickAction.LedOnOff : ClickAction.ItemClick;
				if(listener != null){
					listener.onHeaderClick(PairListAdapter2.this, h, pair, groupIndex, action);
				}
			}
		});
	}
	@Override
	public void onBindFooterViewHolder(FooterViewHolder f, int groupIndex){
		GameConfigs.PlayerGroup p = null;
		if(this.pairs != null){
			p = this.pairs.get(groupIndex);
		}
		if(p == null){
			return;
		}
		// The footer gets a null click listener, so clicks on it go nowhere.
		f.bind(p, null);
	}
	@Override
	public void onBindChildViewHolder(ChildViewHolder ch, final int groupIndex, final int childIndex){
		GameConfigs.PlayerGroup group = this.pairs == null ? null : this.pairs.get(groupIndex);
		if(group == null || groupIndex < 0 || childIndex < 0){
			return;
		}
		// A child index past the group's items passes null, so bindPair returns without changing
		// the holder.
		ch.bindPair(childIndex < group.items.size() ? group.items.get(childIndex) : null, groupIndex, childIndex);
	}
	/**
	 * Turning edit mode on only calls the onEditModeChanged hook with false, while turning it off
	 * rebinds every row through notifyDataSetChanged.
	 */
	public void setEditMode(boolean editMode){
		this.editMode = editMode;
		if(this.editMode){
			onEditModeChanged(false);
		}else{
			notifyDataSetChanged();
		}
	}
	public void setTextColor5(int textColor){
		this.textColor = textColor;
		notifyDataSetChanged();
	}
	public void setItemSize(float w, float h){
		itemWidth = w;
		itemHeight = h;
	}
	public void setItemGap(int gap){
		itemGap = gap;
	}
	public void setPairs(List<GameConfigs.PlayerGroup> pairs){
		this.pairs = pairs;
		notifyDataSetChanged();
	}
	public boolean isEditMode(){
		return editMode;
	}
	/**
	 * One mac-address row inside a child. The row container is created with the shared click
	 * listener and tagged with its cell, so a click can be traced back to its pair and index.
	 */
	public static class ItemCell{
		public Context context = null;
		public ViewGroup container = null;
		public TextView titleView = null;
		public TextView subtitleView = null;
		public ImageView icon = null;
		public GameConfigs.PlayerGroup2 pair = null;
		public int index = 0;
		public ItemCell(Context context, ViewGroup container, View.OnClickListener clickListener){
			this.context = context;
			FrameLayout cellContainer = (FrameLayout)(this.container = ViewFactory.createRow(context, container, 0, clickListener));
			icon = ViewFactory.createIcon(context, cellContainer, R.mipmap.icon_devpod_nor, true);
			titleView = ViewFactory.createText(context, this.container, null, 0xFF626262, 0x80626262, -0x1, null);
			subtitleView = ViewFactory.createText(context, this.container, null, 0xFF626262, 0x80626262, -0x1, null);
			subtitleView.setSingleLine(false);
			subtitleView.setMaxLines(2);
			subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			subtitleView.setTextColor(0xFF626262);
			this.container.setTag(this);
		}
		public String getName(){
			// Returns the mac at this cell's index, or null when the cell is unbound or the index
			// is out of range.
			return pair == null || pair.player == null || index < 0 || index >= pair.player.macs.size() ? null : pair.player.macs.get(index);
		}
		/**
		 * The three child views are detached first, then the row itself is removed from the given
		 * parent.
		 */
		public void removeFrom(ViewGroup container){
			this.container.removeView(icon);
			this.container.removeView(titleView);
			this.container.removeView(subtitleView);
			container.removeView(this.container);
		}
		public void layout(float offsetX, float offsetY, float contentWidth, float contentHeight, float emptyWidth){
			// A square icon takes contentHeight, the title takes 30% of the rest and the subtitle
			// takes what remains. For example, 380x55 gives an icon of 55, a title at x 55 of
			// width 97.5 and a subtitle at x 152.5 of width 227.5, with 16.5px text.
			float w1 = (contentWidth - contentHeight) * 0.3f;
			FileUtil.setFrameMargins(offsetX, offsetY, contentWidth, contentHeight, container);
			FileUtil.setFrameMargins(0, 0, contentHeight, contentHeight, icon);
			FileUtil.setFrameMargins(0 + contentHeight, 0, w1, contentHeight, titleView);
			FileUtil.setFrameMargins(0 + contentHeight + w1, 0, (contentWidth - contentHeight) - w1, contentHeight, subtitleView);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.3f * contentHeight);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.3f * contentHeight);
			FileUtil.setRoundBackground(0x20000000, 0, 0x80666666, contentHeight * 0.25f, container);
		}
		public void bind(GameConfigs.PlayerGroup2 pair, int index){
			// Out-of-range or null input leaves the cell's previous pair, index and text
			// unchanged.
			if(pair == null || pair.player == null || index < 0 || index >= pair.player.macs.size()){
				return;
			}
			this.pair = pair;
			this.index = index;
			// The title is a fixed label plus the 1-based cell number, and the subtitle shows the
			// raw mac string.
			titleView.setText("Lummic " + (index + 1));
			String mac = pair.player.macs.get(index);
			subtitleView.setText(mac);
		}
	}
}
