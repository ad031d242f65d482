/*
 * Turns a list of player groups into a sectioned RecyclerView, with one section per group made of
 * a header, one content cell per device and a footer. The SectionedAdapter base class reads
 * getGroupCount and getChildCount for the shape, then calls the create/bind pairs, and each bind
 * looks up the shared items list by section index. Holders size their views from itemWidth,
 * itemHeight and sideMargin, so call setItemSize and setSideMargin before rows are created or
 * bound. A header counter click finds its holder through the view tag and goes to
 * ItemActionListener.onHeaderClick, while content views report to the two ClickListeners given to
 * the constructor. addItem, removeLastItem, keepOnlyFirstItem and sortAllGroups change the list
 * without notifying, so callers must refresh the view themselves.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxTbtbView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AltGroupAdapter extends SectionedAdapter<AltGroupAdapter.HeaderViewHolder, AltGroupAdapter.ContentViewHolder, AltGroupAdapter.FooterViewHolder> {
	
	public static final String TAG = "lxAltGroupApt";

	/**
	 * Size argument passed to lxTbtbView.createWithClickListener for every counter view built in
	 * this adapter.
	 */
	public static final int DEFAULT_SIZE = 50;
	public static final int DEFAULT_COLUMNS = 2;
	
	/**
	 * Kinds of content actions carried by ItemActionListener.onContentClick in its last argument.
	 */
	public enum ActionType {
		TilSub, TilAdd,
		DevSub, DevAdd,
		ColSub, ColAdd,
		PlyName, PlyCol,
		SoundId
	}

	public interface ItemActionListener {
		public void onContentClick(AltGroupAdapter apt, ContentViewHolder hld, GameConfigs.PlayerGroup2 grp, int grpIdx, int devIdx, ActionType t);
		public void onHeaderClick(AltGroupAdapter apt, HeaderViewHolder hld,GameConfigs.PlayerGroup2 group, int grpIdx, com.sys.lummic.lxView.ClickType t);
	}
	
	//	fields and consts
	public ItemActionListener listener;

	public Context context;
	public RecyclerView recyclerView;
	public List<GameConfigs.PlayerGroup2> items = null;

	public com.sys.lummic.lxView.ClickListener tbtbListener;
	public com.sys.lummic.lxView.ClickListener textListener;
	
	/**
	 * Stays 1 unless set from outside, and getSpanCount returns it.
	 */
	public int spanCount = 1;
	public int textColor;
	public int sideMargin = 0;

	public boolean expanded = false;//展开状态

	/**
	 * Pixel sizes, with itemHeight as the row unit: a header is one unit tall and a content cell
	 * three units.
	 */
	public float itemWidth = 0;
	public float itemHeight = 0;
	public float designWidth = 1080;
	public float designHeight = 300;

	public AltGroupAdapter(Context context, RecyclerView view, int textColor,
						   ItemActionListener listener,
						   com.sys.lummic.lxView.ClickListener tbt,
						   com.sys.lummic.lxView.ClickListener txt) {
		this.context = context;
		this.recyclerView = view;
		this.listener = listener;

		this.tbtbListener = tbt;
		this.textListener = txt;
		this.textColor = textColor;
	}//constructor

	//	设置文字颜色
	public void setTextColor(int color) {
		this.textColor = color;
		// Header and footer holders apply textColor when they are bound.
		this.notifyDataSetChanged();
	}


	/**
	 * Nothing is redrawn here; headers read these sizes when created and content cells read them
	 * on every bind.
	 */
	public void setItemSize(float width, float height){
		itemWidth = width;
		itemHeight = height;
	}

//	设置边距
	public void setSideMargin(int sideMargin) {
		this.sideMargin = sideMargin;
	}

	//	装载数据
	public void setItems(List<GameConfigs.PlayerGroup2> groups) {
		this.items = groups;
		this.notifyDataSetChanged();
	}

//	排序
	public void sortAllGroups() {
		if (items == null)	return;
		// Locks on the list object and sorts only each group's device list, leaving the group
		// order unchanged; Collections.sort needs comparable elements.
		synchronized (this.items) {
			for (GameConfigs.PlayerGroup2 group : items) {
				Collections.sort(group.getItems());
			}
		}//synchronized
	}
	
	/**
	 * Returns -1 for a null group, -2 when no list has been set, and 0 after appending.
	 */
	public int addItem(GameConfigs.PlayerGroup2 group) {
		if (group == null)	return -1;
		if (this.items == null)	return -2;
		this.items.add(group);
		return 0;
	}
	
	public void refreshChildren() {
		if (this.recyclerView == null)	return;
		for (int c = 0; c < this.recyclerView.getChildCount(); c++) {
			View child = this.recyclerView.getChildAt(c);
			if (child != null) {
				Object hld = child.getTag();
				if (hld instanceof ContentViewHolder) {
					
				}
			}//child != null
		}//for recyclerView.getChildCount
	}
	
	public GameConfigs.PlayerGroup2 createCopyOfFirst(Context context) {
		GameConfigs.PlayerGroup2 group = null;
		// Returns null when there is no context, no list, an empty list, or when the first group's
		// getFirstHeight is negative; otherwise it copies the first group by round-tripping it
		// through JSON with that height.
		if (false
				|| context == null
				|| items == null
				|| items.isEmpty()
				)	return group;
		
		group = new GameConfigs.PlayerGroup2();
		GameConfigs.PlayerGroup2 first = items.get(0);
		int h = first.getFirstHeight();
		if (h >= 0) {
			org.json.JSONObject json = first.toJson();
			group.fromJson(json, h);
			// Names are cleared so ContentViewHolder.bind fills in a default label that matches
			// the copy's own position.
			if (group.player != null)
				group.player.devName = null;
			for (GameConfigs.PianoDevice dev : group.items) {
				dev.devName = null;
			}
			return group;
		}
		
		return null;
	}

	/**
	 * An empty list still returns 0; -1 means only that no list is set.
	 */
	public int removeLastItem() {
		if (this.items == null)	return -1;
		if (this.items.size() > 0) {
			this.items.remove(this.items.size() - 1);
		}
		return 0;
	}

	/**
	 * Takes out the first group, clears the rest and puts it back; lists of zero or one group are
	 * left as they are.
	 */
	public int keepOnlyFirstItem() {
		if (this.items == null)	return -1;
		GameConfigs.PlayerGroup2 tempItem;
		if (this.items.size() > 1) {
			tempItem = this.items.remove(0);
			this.items.clear();
			this.items.add(tempItem);
		}
		return 0;
	}
	
	public int getSpanCount() {
		return spanCount;
	}
	
	/**
	 * Counts device entries, e.g. groups holding 2 and 3 devices give 5.
	 */
	public int getTotalCellCount() {
		int result = 0;
		if (this.items == null)	return result;
		for (GameConfigs.PlayerGroup2 g : this.items) {
			result += g.getItems().size();
		}
		return result;
	}
	
	/**
	 * Sums devCount over all devices, so two devices with devCount 4 and 2 give 6, while
	 * getTotalCellCount gives 2.
	 */
	public int getTotalDeviceCount() {
		int result = 0;
		if (this.items == null)	return result;
		for (GameConfigs.PlayerGroup2 g : this.items) {
			for (GameConfigs.PianoDevice d : g.items)	result += d.devCount;
		}
		return result;
	}
	
	public boolean isExpanded() {
		return expanded;
	}


	//	number of sections, one per group
	@Override
	public int getGroupCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public int getChildCount(int section) {
		// items.get throws for an out-of-range section, so this relies on the base adapter passing
		// indexes below getGroupCount.
		return this.items != null ? this.items.get(section).getItems().size() : 0;
	}

	@Override
	public boolean hasFooter(final int section) {
		// Every section gets a footer.
		return true;
	}

	@Override
	public ContentViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(this.context).inflate(R.layout.item_rv_content, parent, false);
		ViewGroup mainView = (ViewGroup) v.findViewById(R.id.main_view);

		ContentViewHolder sectionHolder = new ContentViewHolder(context,mainView,parent, tbtbListener,textListener);

		// Tagging the inflated root with its holder lets code walking the RecyclerView's children
		// get it back with getTag.
		v.setTag(sectionHolder);

		return sectionHolder;
	}

	@Override
	public void onBindChildViewHolder(ContentViewHolder holder, int section, int relativePosition) {
		GameConfigs.PlayerGroup2 group = this.items != null ? this.items.get(section) : null;
		if (group == null)	return;
		holder.bind(group, section, relativePosition);
	}

	@Override
	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {

		ViewGroup vg = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.item_rv_header, parent, false);
		HeaderViewHolder holder = new HeaderViewHolder(context, parent, vg, textColor, new com.sys.lummic.lxView.ClickListener() {
			@Override
			public void onClickType(lxTbtbView tbt, com.sys.lummic.lxView.ClickType type) {
				// The header constructor sets the counter's tag to its holder, so the group and
				// index reported here are the ones from that holder's latest bind.
				Object catchedTag = tbt.getTag();
				HeaderViewHolder hld = null;
				if (catchedTag instanceof HeaderViewHolder)
					hld = (HeaderViewHolder) catchedTag;
				if (hld == null)	return;
				if (listener != null)
					listener.onHeaderClick(AltGroupAdapter.this, hld, hld.group, hld.groupIndex, type);
			}
		});
		return holder;
	}

	@Override
	public void onBindHeaderViewHolder(HeaderViewHolder holder, int section) {
		GameConfigs.PlayerGroup2 group = this.items != null ? this.items.get(section) : null;
		if (group == null)	return;
		holder.bind(group, section);
	}

	/**
	 * Holder for a section header, with a title view and a clickable counter that shows the group
	 * title and its device count.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView = null;
		public lxTbtbView countView = null;

		public Context context = null;

		public GameConfigs.PlayerGroup2 group = null;
		public int groupIndex = -1;

		/**
		 * The second argument is the RecyclerView parent and is used only for its width.
		 */
		public HeaderViewHolder(Context context,ViewGroup mainView, ViewGroup view, int textColor, final com.sys.lummic.lxView.ClickListener listener) {
			super(view);
			this.context = context;
			titleView = view.findViewById(R.id.item_header_title);
			titleView.setTextColor(textColor);

			//设置计数
			countView = lxTbtbView.createWithClickListener(context, view, context.getString(R.string.ActGm_devGoundCount),
					true,1,1, DEFAULT_SIZE, listener);
			countView.setIdnPdScl(0);

			countView.setTag(this);

			// Uses the parent's current width, so the RecyclerView must already be laid out. The
			// header spans that width less sideMargin on each side, e.g. 1080 wide with margin 20
			// gives 1040.
			final float w = mainView.getWidth();
			final float h = mainView.getHeight();

			float hgt = itemHeight;
			float tWt = w - sideMargin * 2;
			float mrg = 0;

			ViewFactory.setViewSize(tWt, hgt, view);

			ViewFactory.setViewBounds(mrg, mrg, tWt / 2, hgt, titleView);
			ViewFactory.setViewBounds(mrg, mrg, tWt, hgt, countView);
			// Text is a third of the row height, e.g. itemHeight 150 gives 49.5 px.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hgt * 0.33f);

		}//constructor

		public void bind(GameConfigs.PlayerGroup2 group, int groupIndex) {
			if (group == null)	return;
			this.group = group;

			this.groupIndex = groupIndex;
			titleView.setTextColor(textColor);
			// Fills the string resource with the 1-based group number, so section 0 shows 1;
			// Locale.ENGLISH keeps the digits Latin. The result goes into the counter, not
			// titleView.
			String title = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), (groupIndex + 1));
			countView.setText(title);
			countView.setValueClamped(this.group.items.size());
		}

		/**
		 * Updates the counter without rebinding the group.
		 */
		public void setCount(int value) {
			countView.setValueClamped(value);
		}
	}

	@Override
	public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(this.context).inflate(R.layout.item_rv_footer, parent, false);
		FooterViewHolder sectionHolder = new FooterViewHolder(parent, v, textColor);

		return sectionHolder;
	}

	@Override
	public void onBindFooterViewHolder(FooterViewHolder holder, int section) {
		GameConfigs.PlayerGroup2 group = this.items != null ? this.items.get(section) : null;
		if (group == null)	return;
		holder.bind(group, null);

	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView = null;

		public FooterViewHolder(ViewGroup owner, View view, int textColor) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.item_footer_title);
			titleView.setTextColor(textColor);

			final float w = owner.getWidth();
			final float h = owner.getHeight();

			// The footer height is itemHeight times zero, so footers are laid out with zero height
			// and zero text size.
			float hgt = itemHeight * 0;
			float tWt = w - sideMargin;

			float mrg = 0;
			ViewFactory.setViewSize(tWt, hgt, view);

			ViewFactory.setViewBounds(mrg, mrg, tWt / 2, hgt, titleView);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hgt * 0.33f);
		}//constructor

		/**
		 * onBindFooterViewHolder passes null here, which removes any click listener left from an
		 * earlier bind.
		 */
		public void bind(GameConfigs.PlayerGroup2 group, View.OnClickListener listener) {
			if (group == null)	return;
			titleView.setText(null);
			titleView.setTextColor(textColor);
			titleView.setOnClickListener(listener);
		}
	}

	/**
	 * Content cell with three stacked rows in a FrameLayout: total device count, all-at-once
	 * count, and a cell for the name, color and ring sound.
	 */
	public class ContentViewHolder extends RecyclerView.ViewHolder {
		public ViewGroup mainView;
		public lxTbtbView deviceCountView;
		public lxTbtbView allAtOnceView;
		public lxRlTextView textCell;//初始化后不会改变
		public ViewGroup container;

		public FrameLayout dividerView;
		public Context context;

		public ContentViewHolder(Context context, ViewGroup mainView, ViewGroup grpv, com.sys.lummic.lxView.ClickListener tblc, final com.sys.lummic.lxView.ClickListener itmc) {
			super(mainView);

			this.mainView = mainView;
			this.context = context;
			// All child views go into this FrameLayout, which bind then places row by row.
			container = new FrameLayout(this.context);
			mainView.addView(container);

			//针对每组设备的总数定制
			deviceCountView = lxTbtbView.createWithClickListener(context, container,
					context.getString(R.string.ActGm_generalDevCount), false,2,2, DEFAULT_SIZE, tblc);

			allAtOnceView = lxTbtbView.createWithClickListener(context, container,
					context.getString(R.string.ActGm_allAtOnceGmGzDev), false, 2, 1, DEFAULT_SIZE,tblc);

			textCell = lxRlTextView.create(context, container,
					context.getString(R.string.ActGm_playerDefalut), null,
					false, R.mipmap.it_nextsound_sel, itmc);
			textCell.hitAreasEnabled = true;
			textCell.setGridLimits(5, 9);
			textCell.setMidColorVsb(true);
			textCell.addCell(GameConfigs.findLightByLevel(0));

			dividerView = ViewFactory.createDivider(context, container, 0x20ffffff);
			// Tags let the shared tblc and itmc listeners find this holder, and through it the
			// group, device and indexes from the latest bind.
			container.setTag(this);
			deviceCountView.setTag(this);
			allAtOnceView.setTag(this);
			textCell.setTag(this);

			// The divider is hidden, but bind still positions it.
			dividerView.setVisibility(View.GONE);
		}
		
		public GameConfigs.PlayerGroup2 group = null;
		public GameConfigs.PianoDevice device = null;		//	holds the name, color, ring option and device counts

		public int groupIndex = -1;
		public int deviceIndex = -1;
		
		public void bind(GameConfigs.PlayerGroup2 group,int groupIdx,int relativeIndex) {
			// Null groups and negative indexes are ignored; an index past the group's device list
			// makes items.get throw.
			if (false
					|| group == null || groupIdx < 0 || relativeIndex < 0
					) {
				return;
			}
			this.group = group;
			this.groupIndex = groupIdx;
			this.deviceIndex = relativeIndex;
			
			GameConfigs.PianoDevice dev = group.items.get(relativeIndex);
			if (dev == null)	return;
			device = dev;
			
			
			float h = itemHeight;
			//调整高度和位置
			ViewFactory.setViewSize(itemWidth,h*3,mainView);
			AppUtils.setRoundBackground(0xffffffff, 0x00000000, 0x80666666,
					h*0.25f, mainView);

			// Rows start at tops 0, h and 2h, and the divider is a 1 px line at h*3-1, e.g. 299
			// when h is 100.
			float eTop = 0.0f;
			AppUtils.setFrameMargins(0, eTop, itemWidth, h, deviceCountView);
			eTop+=h;
			AppUtils.setFrameMargins(0, eTop, itemWidth, h, allAtOnceView);
			eTop+=h;
			AppUtils.setFrameMargins(0, eTop, itemWidth, h, textCell);
			AppUtils.setFrameMargins(0, h*3-1, itemWidth, 1, dividerView);


			// Clamps the stored devNo into the model before setting the all-at-once range to
			// 1..devCount, e.g. devNo 5 with devCount 3 becomes 3.
			if (device.devNo > device.devCount)
				device.devNo = device.devCount;

			deviceCountView.setValueClamped(device.devCount);
			allAtOnceView.setRange(1,device.devCount);
			allAtOnceView.setValueClamped(device.devNo);

			// The default name is written back into the device, so it stays after later rebinds
			// and saves.
			if (TextUtils.isEmpty(device.devName)) {
				//	default name for a player without one: group and device numbers, both 1-based
				device.devName = context.getString(R.string.ActGm_playerDefalut)
						+ " " + (groupIdx+1) + "-" + (relativeIndex+1);
			}
			textCell.setText(device.devName);
			textCell.setCell(device.color);

			// ringOption.tid is a string resource id, resolved here to the sound's display name.
			textCell.setValue(context.getString(device.ringOption.tid));//铃声名称

			
		}
	}//Holder


}
