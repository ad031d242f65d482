package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxTbtbView;

import java.util.List;
import java.util.Locale;

import unnamed.GameConfigs.GmSettings;
import unnamed.GameConfigs.SongList;

/**
 * Sectioned list of player groups: each ConfigSection gives one header, one content row per item
 * in its songs list, and one footer.
 */
public class PlayerGroupAdapter2 extends SectionedAdapter<PlayerGroupAdapter2.HeaderHolder,
                                                                    PlayerGroupAdapter2.ContentHolder,
                                                                 PlayerGroupAdapter2.FooterHolder> {

	public static final String TAG_NAME="lxFcGroupApt";
	
	public static final int DEV_COUNT_SPAN=2;
	public static final int DEFAULT_CELL_SPAN=50;

	public List<SongList> groups=null;

	/**
	 * all() returns a new array on each call, in declaration order.
	 */
	public static enum ControlType {
		TilSub,TilAdd,DevSub,DevAdd,ColSub,ColAdd,PlyName,PlyCol,SoundId,
		;
		public static ControlType[] all(){
			return new ControlType[]{TilSub,TilAdd,DevSub,DevAdd,ColSub,ColAdd,PlyName,PlyCol,SoundId};
		}
	}

	public PlayerGroupAdapter2(Context context , RecyclerView recyclerView,
							   int textColor,
							   Listener listener, 
							   com.sys.lummic.lxView.ClickListener tbtbListener,
							   com.sys.lummic.lxView.ClickListener rlTextListener){
		this . context                 =context;
		this . recyclerView            =recyclerView;
		this . listener                =listener;
		this . tbtbListener            =tbtbListener;
		this . rlTextListener          =rlTextListener;
		this . textColor               =textColor;
	}

	public interface Listener {
		public void onHeaderAction(
				PlayerGroupAdapter2 adp,
				HeaderHolder vh,  
				SongList group, 
				int groupIndx,
				com.sys.lummic.lxView.ClickType type
				);

		public void onContentAction(
				PlayerGroupAdapter2 adp,
				ContentHolder vh, 
			    SongList group, 
				int groupIndx, 
				int playerIndx, 
				ControlType actionType
				);
	}

	public Context context;
	public Listener listener;
	public com.sys.lummic.lxView.ClickListener tbtbListener;
	public com.sys.lummic.lxView.ClickListener rlTextListener;

	public int textColor;
	public RecyclerView recyclerView;

	public int groupMode=1;
	public int padding = 0;

	/**
	 * groups.get throws if groupIndx is out of range. A null list or a null entry leaves the
	 * holder unbound.
	 */
	@Override
	public void onBindHeaderViewHolder(HeaderHolder header, int groupIndx) {
		SongList group= groups != null ? groups.get(groupIndx) : null;
		if (group == null) return;

		header.bindHeader(group,groupIndx);
	}

	@Override
	public void onBindFooterViewHolder(FooterHolder footer, int groupIndx) {

		SongList group= groups != null ? groups.get(groupIndx) : null;
		if (group == null) return;

		footer.bindFooter(group, null);
	}

	@Override
	public void onBindChildViewHolder(ContentHolder content, int groupIndx, int playerIndx) {
		SongList group= groups!= null ? groups.get(groupIndx) : null;
		if (group == null) return;

		content.bind(group,groupIndx, playerIndx);
	}

	@Override
	public ContentHolder onCreateChildViewHolder(ViewGroup p, int unused) {
		// The holder's itemView is the inner main_view, not the inflated root. The root's tag
		// points back to the holder.
		View v=LayoutInflater.from(context).inflate(R.layout.item_rv_content, p,false);
		ViewGroup vg=(ViewGroup) v.findViewById( R.id.main_view);
		ContentHolder ret=new ContentHolder(context,vg,p,tbtbListener,rlTextListener);
		v.setTag(ret);
		return ret;
	}

	@Override
	public FooterHolder onCreateFooterViewHolder(ViewGroup p, int unused) {
		View v=LayoutInflater.from(context).inflate(R.layout.item_rv_footer, p,false);
		return new FooterHolder(p,v,textColor);
	}

	@Override
	public HeaderHolder onCreateHeaderViewHolder(ViewGroup p, int unused) {
		ViewGroup v=(ViewGroup)LayoutInflater.from(context).inflate(R.layout.item_rv_header, p, false);
		// countView is tagged with its HeaderHolder, so the tag lookup here finds the holder. Its
		// group and groupIndx come from the last bindHeader call.
		return new HeaderHolder(context,p,v,textColor,
				new com.sys.lummic.lxView.ClickListener() {
					@Override public void onClickType(lxTbtbView tbtb, com.sys.lummic.lxView.ClickType type){
						Object tag=tbtb.getTag();
						if(tag instanceof HeaderHolder) {
							HeaderHolder hold = (HeaderHolder) tag;
							if (listener != null)
								listener.onHeaderAction(PlayerGroupAdapter2.this,
										hold, hold.group, hold.groupIndx, type);
						}
					}
				});
	}

	public class ContentHolder extends RecyclerView.ViewHolder  {

		public ViewGroup mainView;        
		public ViewGroup container;
		  
		public lxTbtbView devCountView=null;
		public lxTbtbView focusCountView=null;
		public lxTbtbView allAtOnceView=null;
		public lxTbtbView focusLedClsView=null;
		public lxTbtbView focusLedCountView=null;
		public lxRlTextView playerSoundView=null;
		public lxRlTextView focusLedRowView=null;
		
		public SongList group=null;
		public GmSettings playerItem=null;

		public int groupIndx=-1;
		public int playerIndx=-1;
		
		public Context context;

		public ContentHolder(
				Context context,
				ViewGroup vg, ViewGroup p,
				com.sys.lummic.lxView.ClickListener listener, 
				com.sys.lummic.lxView.ClickListener rlTextListener){
			super(vg);
			mainView=vg;
			this.context=context;
			
			
			// All controls are added to one FrameLayout and positioned by margins in bind, so
			// their order here does not set their position.
			mainView.addView( container=new FrameLayout( this.context ) );
			devCountView   =lxTbtbView.createWithClickListener( this.context,container,
					this.context.getString(R.string.ActGm_generalDevCount ),
					true, 2,2,DEFAULT_CELL_SPAN,
					listener);
			focusCountView   =lxTbtbView.createWithClickListener( this.context,container,
					this.context.getString(R.string.ActGm_FocusGyCount ),
					true, 1,1,DEFAULT_CELL_SPAN ,
					listener);
			allAtOnceView   =lxTbtbView.createWithClickListener( this.context,container,
					this.context.getString(R.string.ActGm_allAtOnceGmGzDev  ),
					true,1,1,DEFAULT_CELL_SPAN ,
					listener);
			focusLedClsView   =lxTbtbView.createWithClickListener( this.context,container,
					this.context.getString(R.string.ActGm_FocusGzLedCls ),
					true, 1,1,8 ,
					listener);
			focusLedCountView   =lxTbtbView.createWithClickListener( this.context,container,
					this.context.getString(R.string.ActGm_FocusGyLedCount   ),
					true, 1,1,8,
					listener);
			
			playerSoundView=lxRlTextView.create( this.context,container,
					this.context.getString(R.string.ActGm_playerPlySund),null,true,R.mipmap.it_nextsound_sel,
					rlTextListener);
			playerSoundView.setMidColorVsb(true);
			playerSoundView.hitAreasEnabled = true;
			focusLedRowView=lxRlTextView.create( this.context,container,
					this.context.getString(R.string.ActGm_FocusGyLedCls ),null,false,R.mipmap.it_nextsound_sel,
					rlTextListener);
			focusLedRowView.setMidColorVsb(true);
			focusLedRowView.setNextVsb( false );
			// Every control carries the holder as its tag, so the shared click listeners can get
			// back to the group and player indexes.
			container.setTag(this);
			devCountView   .setTag(this);
			focusCountView .setTag(this);
			allAtOnceView     .setTag(this);
			focusLedClsView      .setTag(this);
			focusLedCountView      .setTag(this);
			playerSoundView      .setTag(this);
			focusLedRowView      .setTag(this);
		}

		/**
		 * The indexes are stored before the item is fetched. A null item leaves playerItem and
		 * every view showing the previous binding.
		 */
		public void bind(SongList group, int groupIndx,int playerIndx){
			if(( group==null )||(groupIndx<0)||(playerIndx<0))
				return;

			this . group      =group;
			this . groupIndx  =groupIndx;
			this . playerIndx =playerIndx;
			GmSettings item =group.songs.get( playerIndx );
			if( item==null )
				return;
			playerItem=item;

			// Seven rows of one cell height each. With cellHeight 100 the row is 700 high and the
			// corner radius is 25.
			float l_side=getCellWidth(PlayerGroupAdapter2.this),
 				  l_main=getCellHeight(PlayerGroupAdapter2.this)*7;
			AppUtils.setSize(l_side,l_main,mainView);
			AppUtils.setRoundBackground(Color.WHITE, 0, 0x80666666, 
					getCellHeight(PlayerGroupAdapter2.this)*0.25f,mainView);
			// the rows are stacked vertically, one cell height each
			float yd=0;
			AppUtils.setFrameMargins(0,yd,l_side, getCellHeight(PlayerGroupAdapter2.this),devCountView);       yd+= getCellHeight(PlayerGroupAdapter2.this);
	  AppUtils.setFrameMargins(0,yd,l_side, getCellHeight(PlayerGroupAdapter2.this),focusCountView);     yd+= getCellHeight(PlayerGroupAdapter2.this);
	    AppUtils.setFrameMargins(0,yd,l_side, getCellHeight(PlayerGroupAdapter2.this),allAtOnceView);    yd+= getCellHeight(PlayerGroupAdapter2.this);
	   AppUtils.setFrameMargins(0,yd,l_side, getCellHeight(PlayerGroupAdapter2.this),focusLedClsView);    yd+= getCellHeight(PlayerGroupAdapter2.this);
	AppUtils.setFrameMargins(0,yd,l_side, getCellHeight(PlayerGroupAdapter2.this),focusLedCountView);yd+= getCellHeight(PlayerGroupAdapter2.this);
	  AppUtils.setFrameMargins(0,yd,l_side,getCellHeight(PlayerGroupAdapter2.this),playerSoundView);  yd+= getCellHeight(PlayerGroupAdapter2.this);
	 AppUtils.setFrameMargins(0,yd,l_side, getCellHeight(PlayerGroupAdapter2.this),focusLedRowView);
			devCountView       .setValueClamped( item.deviceNum      );
			focusCountView     .setValueClamped( item.interNum );
			allAtOnceView      .setValueClamped( item.focusNum        );
			focusLedClsView      .setValueClamped( item.focusRing.colors .size()        );
			focusLedCountView    .setValueClamped( item.interRing.colors .size() );
			playerSoundView      .setText( playerItem.focusRing .devName  );
			playerSoundView      .setValue( context.getString( item.focusRing.ringOption.tid  ) );
			playerSoundView      .setCells( item.focusRing.colors      );
			focusLedRowView      .setCells( item.interRing.colors      );
		}
	}
	   
    
	 /**
	  * Returns -1 for a null group, -2 when no list is set, and 0 after appending. It does not
	  * notify the adapter, so the caller must.
	  */
	 public int addGroup(SongList grp){
		 if( grp==null )
			 return -1;
		 if( groups==null )
			 return -2;
		 groups.add( grp );
		 return 0;
	 }

	public void checkChildTags(){
		if (recyclerView==null){return;}
		for (int i=0;i<recyclerView.getChildCount();i++) {
			View view = recyclerView.getChildAt(i);
			if( view==null )
				continue;
			Object o=view.getTag();
		}
	}

	@Override  public boolean hasFooter(int groupIndx) {
		return true;
	}

	@Override   public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}
 
	/**
	 * Throws if parentLocation is out of range.
	 */
	@Override   public int getChildCount(int parentLocation) {
		return  (groups != null) ? groups.get(parentLocation).getSongs().size() :0;
	}
	
	/**
	 * Zero until setCellSize is called, which gives zero-sized rows.
	 */
	public static float getCellWidth(PlayerGroupAdapter2 adp){
		return adp. cellWidth ;
	}
	
	public static float getCellHeight(PlayerGroupAdapter2 adp){
		return adp. cellHeight ;
	}
	
	public static int getPadding(PlayerGroupAdapter2 adp){
		return adp. padding ;
	}
	
	/**
	 * Copies the first group's items through a JSON round trip, so the new group shares no
	 * ConfigItem objects with it. Names are "<default> N-j", where N is the group count plus one.
	 * With 2 groups and 3 items in the first, the names end in 3-1, 3-2, 3-3. The result is not
	 * added to groups.
	 */
	public SongList buildGroupFrom(Context cntxt){
		if((cntxt==null)||((groups==null)||(groups.isEmpty())))
	       return null;	
	    int gi=getGroupCount();		
		SongList rt=new SongList();
		int j=0;
		for( GmSettings it:groups.get( 0 ).songs){
			String
			s=cntxt.getString( R.string.ActGm_playerDefalut  )+" "+(gi+1)+"-"+(++j);
		    GmSettings t=new GmSettings();
		    t .fromJson( it.toJson() );
		    t.setGamerName( s );
			rt. addSong( t );						
		}
		return rt;
	} 

    // @DocCmt 删掉尾部的组
	public int keepLastGroup(){
		// Removes only the last group. An empty list is left as is and still returns 0. Returns -1
		// when no list is set. There is no notify.
		if( groups==null )
			return -1;
		if( groups.size()> 0 )
			groups.remove( groups.size()-1  );
		return 0;
	}
	
	// @DocCmt 留下第一个组，删掉其余的组
	
	public int keepFirstGroup(){
		if( groups==null )
			return -1;
		// Lists of size 0 or 1 stay unchanged.
		if( groups.size() > 1 ){
			SongList s=groups.remove( 0 );
			groups.clear();
			groups.add( s );
		}
		return 0;
	}
	
	public int getGroupMode(){
		return groupMode;
	}
	
    // @DocCmt 所有组内的条目总数
	public int getTotalCount(){
		// Counts items, not devices. See getTotalPlayerCount for the deviceNum sum.
		if( groups==null )
			return 0;
		int r=0;
		for( SongList s:groups )
			r+=s.getSongs().size();
		return r;
	}

    // @DocCmt 所有组内的设备总数
	public int getTotalPlayerCount(){
		if( groups==null )
			return 0;
		int r=0;
		for( SongList s:groups )
			for( GmSettings it:s.songs )
				r+=it.deviceNum;
		return r;
	}
	
	public boolean isExpanded(){
		return expanded;
	}
	
	public boolean expanded=false;

	public float cellWidth=0,cellHeight=0;

	/**
	 * Only triggers a rebind. Header and footer text colours are applied when a holder is created.
	 */
	public void setTextColor6(int textColor){ 
		this.textColor = textColor;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify. Set it before holders are created or bound.
	 */
	public void setCellSize(float cellWidth, float cellHeight){
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	public class HeaderHolder extends RecyclerView.ViewHolder {

		public TextView titleView=null;
		public lxTbtbView countView=null;
		
		public SongList group=null;
		public int groupIndx=-1;
		
		public Context context;

		public HeaderHolder(Context context,ViewGroup p,ViewGroup v, int textColor,
				    com.sys.lummic.lxView.ClickListener listener){
			super(v);
			this.context=context;
			titleView = (TextView) v.findViewById( R.id.item_header_title );
			titleView      .setTextColor(textColor);
			countView=lxTbtbView.createWithClickListener( context,v,
					context.getString(R.string.ActGm_devGoundCount ),
					true, 1,1,DEFAULT_CELL_SPAN ,
					listener);
			countView.setIdnPdScl( 0 );
			countView.setTag(this);
			// Sizes come from the parent width at creation time, which is 0 before layout.
			// Example: width 1080 and padding 20 give a header 1040 wide and one cell high.
			float pw= p. getWidth();
			float btn_hi= getCellHeight(PlayerGroupAdapter2.this),
				    mh= btn_hi,
					mw=pw- getPadding(PlayerGroupAdapter2.this)* 2;
			AppUtils.setSize(mw,mh,v  );
			// The title covers the left half, and the count control spans the full width beneath
			// it.
			AppUtils.setBounds(0,0, mw/2,mh,titleView);
			AppUtils.setBounds(0,0,mw,mh,countView);
			// Unit 0 is pixels, so the text is a third of the header height.
			titleView. setTextSize(0,mh*0.33f );
		}  
	
		public void bindHeader(SongList group, int indx ) {
			if(group==null) return;         
			this.group=group;
			groupIndx=indx;
			// The shown group number is 1-based. Locale.ENGLISH keeps the digits ASCII.
			String s=String.format(Locale.ENGLISH, this.context.getString(R.string.proup_title_txt), indx+ 1  );
			countView.setText(s);
			countView.setValueClamped(this.group.songs.size());
		}                                              

		public void setCount(int cnt){
			countView.setValueClamped(cnt);
		}
	}
	
	public class FooterHolder extends RecyclerView.ViewHolder {

		public TextView titleView=null;
		
		public FooterHolder(ViewGroup p,View view ,int iconColor) {
			super(view);
			titleView = (TextView) view.findViewById( R.id.item_footer_title );
			titleView      .setTextColor(iconColor);
			// The height is cellHeight times 0, so the footer is laid out zero high with zero text
			// size. Unlike the header, padding is subtracted only once.
			float pw= p. getWidth(),
				    btn_hi= getCellHeight(PlayerGroupAdapter2.this)* 0f,
					  mh= btn_hi,
		 			  mw=pw-   getPadding(PlayerGroupAdapter2.this);
			AppUtils.setSize(mw,mh,view  );
		    AppUtils.setBounds(0,0, mw/2,mh,titleView);
			titleView. setTextSize(0,mh*0.33f );
		}

		/**
		 * The text is cleared. The null listener passed by onBindFooter removes any click handler.
		 */
		public void bindFooter(SongList group, View.OnClickListener listener){
			if(group==null) return;
			titleView.setText(  null );
			titleView.setOnClickListener( listener );
		}                         
	}
	
	public void reset(){
	}
	
    public void setPadding(int pd){
        padding=pd;           	
    }

	/**
	 * Keeps the caller's list itself. Changes made later through addGroup or the keep methods
	 * reach this adapter without a notify.
	 */
	public void setGroups(List<SongList> groups) {
		this.groups=groups;
		notifyDataSetChanged();
	}

	public float
		  defaultWidth=1080f,
		  defaultHeight=300f;    
}
