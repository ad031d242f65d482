/*
 * Shows nearby BLE devices from the shared BleUtil in a grid list with two fixed groups, connected
 * and connectable, and a full-screen panel that switches the scanner between two device kinds. The
 * fragment registers itself as the scanner's state and device listener in onResume and clears both
 * in onPause. Scanner callbacks, connection changes and user taps all end in rebuildDeviceList,
 * which re-sorts the filtered devices into the two groups. createViews must run before
 * layoutViews, rebuildDeviceList or any panel call, because those use the views and adapter it
 * creates.
 */
package unnamed;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import java.util.ArrayList;
import java.util.List;

public class DevListFragment extends BaseFragment implements DeviceAdapter.ActionListener, BleUtil.StateListener, BleDevice.BleCallback{

	public static final String TAG = "FrgmDevList";
	/**
	 * The scanner is a single shared instance, so listeners set here replace any that another
	 * screen set.
	 */
	public BleUtil bleScanner = BleUtil.getInstance();

	/**
	 * When true, layoutViews shortens the list by bottomBarHeight.
	 */
	public boolean showBottomBar = false;

	public TextView titleView = null;
	public lxImg backButton = null;

	public RecyclerView deviceList = null;
	/**
	 * One decoration object is kept so layoutViews can remove it and add it again.
	 */
	public final GridSpaceDecoration gapDecoration = new GridSpaceDecoration(0, 0);
	public DeviceAdapter adapter = null;

	/**
	 * Index 0 is always the connected group and index 1 the connectable group; onItemAction and
	 * refreshText depend on this order.
	 */
	public final List<DeviceGroup> items = new ArrayList<>();
	public lxImg filterButton = null;
	public ViewGroup filterPanel = null;
	public TextView filterTitle = null;
	public lxImg oldDeviceImage = null;
	public lxImg ledDeviceImage = null;

	public View.OnClickListener filterToggleListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			setPanelVisible( true );
		}
	};

	public View.OnClickListener panelClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// The panel background uses this listener too, so a tap outside both images closes the
			// panel without changing the filter.
			if( v == oldDeviceImage ) {
				bleScanner.onScanEnabled( false );
			} else if( v == ledDeviceImage ) {
				bleScanner.onScanEnabled( true );
			}

			applyFilterState(bleScanner.isFiltering());
			rebuildDeviceList();
			setPanelVisible(false);
		}
	};

	/**
	 * Set by layoutViews and used for the highlight border width; it stays 0 until the first
	 * layout.
	 */
	public float padding = 0.0f;

	/**
	 * Returns -1 without writing when cmd is null; otherwise it writes with 200 as the second
	 * argument and logs a byte dump labelled with the write result.
	 */
	private int sendCommand( BleDevice dev, byte[] cmd ) {
		if( cmd == null ) return -1;
		int ret = dev.writeData(cmd,200);
		AppUtils.formatBytesDump("\u53d1\u7801:"+ret, true, cmd, cmd.length);
		return ret;
	}

	private void rebuildDeviceList() {
		// getString needs an attached fragment, so callbacks that arrive after detaching do
		// nothing.
		if( !isAdded() ) return;

		// The list is rebuilt from scratch each time, and both groups are added even when they are
		// empty.
		items.clear();
		DeviceGroup groupConnected = new DeviceGroup(getString(R.string.ActDevs_ConnectedTxt)," ");
		DeviceGroup groupConnectable = new DeviceGroup(getString(R.string.ActDevs_ConnectableTxt)," ");
		items.add( groupConnected );
		items.add( groupConnectable );

		List<BleDevice> scanned = bleScanner.getFilteredDevices();
		for (BleDevice dev : scanned) {
			if (dev.isConnected()) groupConnected.addDevice(dev);
			else groupConnectable.addDevice(dev);
		}
		adapter.setDevices( items );
		adapter.notifyDataSetChanged();
	}

	/**
	 * Showing the panel first re-syncs the highlight with the scanner's current filter.
	 */
	public final void setPanelVisible( boolean show ) {
		if( show ) {
			applyFilterState(bleScanner.isFiltering());
		}
		filterPanel.setVisibility( show ? View.VISIBLE : View.GONE );
	}

	/**
	 * Exactly one image gets the red rounded background: the LED image while filtering, the
	 * old-device image otherwise. The border is padding*0.2, so 86.4 gives 17.28px.
	 */
	public final void applyFilterState(boolean filtering) {
		AppUtils.setRoundBackground( 0, 5,
				filtering ? Color.TRANSPARENT : Color.RED,
				padding * 0.2f, oldDeviceImage);
		AppUtils.setRoundBackground( 0, 5,
				filtering ? Color.RED : Color.TRANSPARENT,
				padding * 0.2f, ledDeviceImage );
	}

	public final void checkBleState( boolean autoScan ) {
		int ret = bleScanner.open();
		// Codes 0 and -5 from open() go on to the permission checks. Of the other codes, only -1
		// and -3 produce a toast; any other code is silent.
		if( ret==0 || ret==-5 ) {
			if (Build.VERSION.SDK_INT >= 31) {
				ret = activity.requestBluetoothPermission(true);
				// A result of 0 or -1 from the permission request stops here, so no scan starts
				// until a later call.
				if( ret==0 || ret==-1 ) {
					return;
				}
			} else {
				ret = activity.requestLocationPermission(true);
				if( ret==0 || ret==-1 ) {
					return;
				}
				if( !AppUtils.isLocationEnabled(activity) ) {
					AppUtils.showToast(activity, getString(R.string.openLocationServices));
					return;
				}
			}

			// The scan is always stopped first, so a running scan restarts; with autoScan false,
			// as when the fragment is hidden, scanning stays off.
			bleScanner.stopScan();
			if( autoScan && !bleScanner.isScanning() ) {
				bleScanner.startScan();
			}
		} else {
			String err = null;
			switch( ret ) {
				case -1:
					err = getString(R.string.notSupportBle);
					break;
				case -3:
					err = getString(R.string.bleOpenError);
					break;
			}
			if( !TextUtils.isEmpty(err) ) {
				AppUtils.showToast( activity, err );
			}
		}
	}

	@Override
	public void onScanStateChanged(BleUtil scanner, boolean scanning) {
	}

	@Override
	public void onScanUpdated(BleDevice dev) {
	}
	@Override
	public void onWriteResult(BleDevice dev, int result, byte[] cmd) {
		if( cmd==null ) return;
		// Every write result is logged except the exact three-byte command 03 51 03.
		if( cmd.length!=3 || (0xFF&cmd[0])!=3 || (0xFF&cmd[1])!=0x51 || (0xFF&cmd[2])!=3 ) {
			AppUtils.formatBytesDump("\u53d1:", true, cmd, cmd.length );
		}
	}

	@Override
	public void onNotify(BleDevice dev, byte[] data) {
	}

	@Override
	public void onDeviceListChanged(BleUtil mgr) {
		rebuildDeviceList();
	}
	@Override
	public void onHeaderAction(DeviceAdapter adp, DeviceAdapter.HeaderHolder holder, DeviceGroup grp, int grpIdx, DeviceAdapter.ClickType typ) {
		switch ( typ ) {
			case LedOnOff:
				// ledButton.mode alternates between 1 and 0. Turning on sends a command built with
				// light level 5, turning off one built with null, and the same command goes to
				// every device in the tapped group.
				boolean on = holder.ledButton.mode!=1;
				holder.ledButton.mode = on ? 1 : 0;
				byte[] opCode = LummicDevice.buildCommand(1, 1, 3, 2, on ? GameConfigs.findLightByLevel(5) : null, 0);
				for( BleDevice dev : grp.getDevices() ) {
					sendCommand( dev, opCode);
				}
				break;
			case DiscntAll:
				bleScanner.disconnectAll(true);
				break;
			case ReScan:
				bleScanner.disconnectAll(false);
				break;
			case Filtype:
				setPanelVisible( true );
				break;
		}
	}

	@Override
	public void onItemAction(DeviceAdapter adp, DeviceAdapter.ContentHolder holder, DeviceGroup grp, int grpIdx, int icnIdx, BleDevice dev, DeviceAdapter.ClickType typ) {
		// In group 0, ItemClick sends a level-5 light command to that device, SteClick falls
		// through to the group-1 connect toggle, and other click types do nothing. Any other group
		// index is ignored.
		switch( grpIdx ) {
			case 0:
				if( typ== DeviceAdapter.ClickType.ItemClick ) {
					sendCommand( dev, LummicDevice.buildCommand(1,2,3,2, GameConfigs.findLightByLevel(5),0) );
					break;
				} else if( typ == DeviceAdapter.ClickType.SteClick ) {
					// NO BREAK
				} else {
					break;
				}
			case 1:
				// Both connected and connecting devices are stopped; only an idle device is
				// started.
				if( dev.isConnected() ) {
					dev.stop();
				} else if(dev.isConnecting()) {
					dev.stop();
				} else {
					dev.start2();
				}
				rebuildDeviceList();
				break;
		}
	}

	@Override public void onStateChanged(BleDevice dev, BleDevice.ConnectState state ) {
		rebuildDeviceList();
		// A device reaching state Ed first gets mode command 0, then a light command.
		if (state == BleDevice.ConnectState.Ed) {
			sendCommand(dev, LummicDevice.buildSetModeCommand(0));
			sendCommand(dev, LummicDevice.buildCommand(1, 2, 2, 2, GameConfigs.findLightByLevel(5), 0));
		}
	}

	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged( hidden );
		// Hiding passes false, so scanning stops; showing rescans and refreshes the list.
		checkBleState(!hidden);
		if( !hidden ) {
			rebuildDeviceList();
		}
	}

	@Override public void onPause() {
		// Both listeners are cleared before the pause, so scanner callbacks stop reaching a paused
		// fragment.
		bleScanner.listener = null;
		bleScanner.setDeviceListener(null);
		super.onPause();

	}
	@Override public void onResume() {
		super.onResume();
		bleScanner.listener = this;
		bleScanner.setDeviceListener(this);
		checkBleState(true);
		rebuildDeviceList();
	}

	@Override public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}

	@Override public void createViews(ViewGroup group) {
		/// 标题: 文字  返回按钮
		titleView = ViewFactory.addLabel(activity, group, getString(R.string.ActDevs_title), 0xFF626262, 0, null );
		backButton = ViewFactory.addImage(activity, group, false,
				R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel,
				new View.OnClickListener() { @Override public void onClick(View v) { activity.finish(); } });

		deviceList = new RecyclerView(activity);
		group.addView(deviceList);
		adapter = new DeviceAdapter( activity, deviceList, 1,0xFF626262, this, this );
		deviceList.setHasFixedSize(true);
		// The span count comes from the adapter, and the lookup lets rows take different widths.
		GridLayoutManager layoutManager = new GridLayoutManager(activity, adapter.spanOf());
		layoutManager.setSpanSizeLookup( new SpanSizeLookup(adapter, layoutManager));
		deviceList.setLayoutManager(layoutManager);
		deviceList.setAdapter(adapter);

		filterButton = ViewFactory.addToggleImage(activity, group, false,
				R.mipmap.icn_filtype_nor, R.mipmap.icn_filtype_sel,
				true, filterToggleListener );

		filterPanel = ViewFactory.addPanel(activity, group, Color.WHITE, panelClickListener );
		// The cast requires addPanel to return a FrameLayout.
		filterTitle = ViewFactory.addLabel(activity, (FrameLayout) filterPanel, getString(R.string.filltype_title), 0xFF626262, 0, null);

		oldDeviceImage = ViewFactory.addImage(activity, filterPanel, false,
				R.mipmap.devimg_old, R.mipmap.devimg_old, panelClickListener );
		ledDeviceImage = ViewFactory.addImage(activity, filterPanel, false,
				R.mipmap.devimg_led8x8, R.mipmap.devimg_led8x8, panelClickListener );

		// The filter button is always hidden, so the panel opens only through the Filtype header
		// action.
		filterButton.setVisibility(View.GONE);
		setPanelVisible(false);
	}
	@Override public void layoutViews(float w, float h) {
		// Sizes scale from the shorter side. For w=720 and h=1280: padding 86.4, margin 25.92,
		// icon 83.2, list height 1280-112.32=1167.68 without a bottom bar, images 172.8 square at
		// x=161.28 and x=385.92.
		float tmp = Math.min(w, h);
		float padding = tmp*0.12f;
		float margin = padding*0.3f;
		float titleIcnSize = h*0.065f;
		titleView.setPadding(0,0,0,0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding*0.4f);
		ViewFactory.placeView( 0, 0, titleIcnSize, titleIcnSize, backButton);
		ViewFactory.placeView(w-titleIcnSize, 0, titleIcnSize, titleIcnSize, filterButton);
		ViewFactory.placeView(margin, 0, w-margin*2, padding, titleView);
		float adapterH = h-(padding+margin+0)-(showBottomBar?bottomBarHeight:0);
		this.padding = padding;
		adapter.setGapWidth((int) margin);
		// The one decoration is removed and added again, so repeated layouts do not stack gaps.
		gapDecoration.setSpacing( (int) margin, (int) margin );
		deviceList.removeItemDecoration( gapDecoration );
		deviceList.addItemDecoration( gapDecoration );
		ViewFactory.placeView(0, padding, w, adapterH, deviceList);
		ViewFactory.placeView(0, 0, w, h, filterPanel);
		ViewFactory.placeView(margin, h/2f-padding*1.5f, w-margin*2, padding, filterTitle);
		tmp = padding*2;
		ViewFactory.placeView(w/2f-tmp-margin, h/2f, tmp, tmp, oldDeviceImage);
		ViewFactory.placeView(w/2f+margin, h/2f, tmp, tmp, ledDeviceImage);

		filterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding*0.5f);
	}

	@Override public void refreshText() {
		// Only titles are updated, on groups that already exist.
		DeviceGroup grpConnected = items.size()>0 ? items.get(0) : null;
		DeviceGroup grpDiscnted = items.size()>1 ? items.get(1) : null;
		if( grpConnected!=null ) grpConnected.setTitle( getString(R.string.ActDevs_ConnectedTxt) );
		if( grpDiscnted!=null ) grpDiscnted.setTitle( getString(R.string.ActDevs_ConnectableTxt) );
	}
}
