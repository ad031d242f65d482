/*
 * Lets the user manage the stored player list: add players, rename them, pick each one's LED
 * colour and sound, and delete them. onSetup builds the title bar and a ListView backed by
 * PlayerAdapter, which wraps the list held by PlayerStore, so adapter edits change that stored
 * list directly. Every row view is tagged with its ViewHolder, so the shared listeners can recover
 * the row's PlayerItem from the clicked view. After each change, savePlyList persists the list for
 * the current user. onSizeChanged needs the views made in onSetup and sizes everything from the
 * view height; delete mode hides the add row, and back or return first leaves delete mode.
 */
package com.sys.lummic.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxHTextBtn;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxLed8x8View;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.PromitResult;
import com.sys.lummic.lxView.lxSelColorView;
import com.sys.lummic.lxView.ColorMode;
import com.sys.lummic.lxView.ColorSelectListener;
import com.sys.lummic.lxView.lxSelSoundView;
import com.sys.lummic.lxView.ResultAction;
import com.sys.lummic.lxView.ResultListener;
import com.sys.lummic.lxView.SoundItem;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GameConfigs.ColorOption;
import androidx.annotation.NonNull;
import unnamed.PlayerStore;
import unnamed.PlayerStore.PlayerItem;
import unnamed.ViewFactory;

/**
 * 管理 Player
 */
public class ActMgPlayers extends ActBasic implements
View.OnClickListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Given to the base class as pageTag in onCreate.
	 */
	private static final String TAG = "ActMgPlayers";

	private ViewGroup rootView = null;
	private ViewGroup contentLayout = null;
	private lxImg returnButton = null;
	private TextView titleView = null;
	private lxImg deleteButton = null;
	private ListView listView = null;

	/**
	 * Wraps PlayerStore's list, so add and remove calls here change the list that savePlyList
	 * writes.
	 */
	private PlayerAdapter adapter = null;

	// 要输入信息的窗口
	private lxIptWindows inputWindow = null;

	/**
	 * Runs when a row's LED view is tapped; the view's tag gives back the ViewHolder, and with it
	 * the player to update.
	 */
	private com.sys.lummic.lxView.ClickListener ledListener = new com.sys.lummic.lxView.ClickListener() {

		@Override
		public void onClick2(final lxLed8x8View sender) {
			Object tag = sender.getTag();
			PlayerAdapter.ViewHolder holder = null;
			if (tag instanceof PlayerAdapter.ViewHolder) {
				holder = (ActMgPlayers.PlayerAdapter.ViewHolder) tag;
			}
			// Holder is null when the LED view has no ViewHolder tag; the colour is then only
			// shown on the view and nothing in a player changes.
			final PlayerAdapter.ViewHolder ft_h = holder;
			showColorPicker(sender.ledData, new ColorSelectListener(){
				@Override
				public void onColorSelected(lxSelColorView view, ColorOption color) {
					String text = String.format(Locale.ENGLISH, "颜色选择: %s", color.toString());
					if (ft_h != null) {
						// Copies the chosen values into the player's existing cfg object rather
						// than replacing it, so other holders of that object see the new colour.
						ft_h.player.cfg.copyFrom(color);
					}
					// 更新到led图标上
					sender.set(color);
					{
						// Saved even when no player was updated, since saving does not depend on
						// ft_h.
						savePlyList();		// 存盘保存
					}
					// 关闭窗口
					colorPopup.dismiss();
				}// end onColorSelected

				@Override
				public void onCancel(lxSelColorView view) {
					// 关闭窗口
					colorPopup.dismiss();
				}
			});
		}
	};

	/**
	 * 项目点击监听器
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views without a ViewHolder tag are ignored, because each branch below needs the
			// holder to find its player.
			Object tag = v.getTag();
			if (!(tag instanceof PlayerAdapter.ViewHolder)) {
				return;
			}
			final PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) tag;
			if (v == holder.nameText) {
				String text = String.format(Locale.ENGLISH, "onItemClick: 名称:%s", holder.player.nickname);
				// Rename flow: the input window starts with the current nickname and stays open
				// until a valid, unused name is confirmed.
				inputWindow.show(getString(R.string.ActGm_PlayerNameTxt),
						com.sys.lummic.lxView.InputType.TEXT,
						holder.player.nickname,
						null,
						new com.sys.lummic.lxView.OnConfirmListener() {
							@Override
							public void onConfirm(lxIptWindows sender, String ipt_txt) {
								ActMgPlayers self = ActMgPlayers.this;
								if (TextUtils.isEmpty(ipt_txt)) {
									AppUtils.showToast(self, self.getString(R.string.setinfo_iptnameEmpty));
									return;
								}
								// 检查名称是否已存在
								int ret = adapter.checkNameExists(ipt_txt);
								// checkNameExists returns 0 when the name is free and 1 when it is
								// taken. Entering the player's own current name counts as taken,
								// because that player is still in the list.
								if (ret == 0) {
									// 未找到信息
									holder.player.nickname = ipt_txt;
									holder.nameText.setText(ipt_txt);
									
									savePlyList();		// 保存
									sender.dismiss();
								}else if (ret == 1){
									AppUtils.showToast(self, self.getString(R.string.setinfo_iptnameExists));
								}
							}
						});
			}else if (v == holder.ledView) {
				// Opens the full-screen picker with the player's current colour preselected.
				ColorOption cfg = holder.player.cfg;
				showColorPicker(cfg, new ColorSelectListener(){
					@Override
					public void onColorSelected(lxSelColorView view, ColorOption color) {
						String text = String.format(Locale.ENGLISH, "颜色选择: %s", color.toString());
						// Replaces the cfg reference with the picked option, unlike the LED
						// listener, which copies into it; notifyDataSetChanged then redraws the
						// LED view from the new value.
						holder.player.cfg = color;
						savePlyList();		// 保存
						adapter.notifyDataSetChanged();
						// 关闭窗口
						colorPopup.dismiss();
					}// end onColorSelected
	
					@Override
					public void onCancel(lxSelColorView view) {
						// 关闭窗口
						colorPopup.dismiss();
					}
				});
			} else if (v == holder.container) {
				// A row with no player is the add row; a tap on it opens name entry for a new
				// player.
				if (holder.player != null) {
					String text = String.format(Locale.ENGLISH, "点击: %s", holder.player.nickname);
				}else{
					inputWindow.show(getString(R.string.ActGm_PlayerNameTxt),
							com.sys.lummic.lxView.InputType.TEXT,
							null,
							null,
							new com.sys.lummic.lxView.OnConfirmListener() {
								@Override
								public void onConfirm(lxIptWindows sender, String ipt_txt) {
									ActMgPlayers self = ActMgPlayers.this;
									if (TextUtils.isEmpty(ipt_txt)) {
										AppUtils.showToast(self, self.getString(R.string.setinfo_iptnameEmpty));
										return;
									}
									// 尝试新增
									int ret = adapter.addPlayer(ipt_txt);
									// addPlayer returns 0 for a duplicate name and 1 when the name
									// was appended. On a duplicate the window stays open so the
									// user can edit the name.
									if (ret == 0) {
										AppUtils.showToast(self, self.getString(R.string.setinfo_iptnameExists));
									}else if(ret == 1){
										savePlyList();		// 保存
										sender.dismiss();
									}
								}
							});
				}
			}else if (v == holder.deleteBox){
				String text = String.format(Locale.ENGLISH, "删除: %s", holder.player.nickname);
				// Players for which isPlayable() is true cannot be deleted; a tip is shown and no
				// prompt opens.
				if (holder.player.isPlayable()) {
					AppUtils.showToast(ActMgPlayers.this, getString(R.string.players_delete_tip));
					return;
				}
				// The confirm prompt comes from the base class; if it is null, the tap does
				// nothing.
				lxPromitView promitView = getPromptView();
				if (promitView != null) {
					text = String.format(Locale.ENGLISH, getString(R.string.promitview_delPlayerTip), holder.player.nickname);
					promitView.showDefault(getString(R.string.promitview_title),
							text,
							getString(R.string.promitview_cancel),
							getString(R.string.promitview_determine),
							0, new com.sys.lummic.lxView.PromitListener() {
								@Override
								public void onShow(lxPromitView sender, TextView txtView) {
								}
							@Override
								public void onResult(lxPromitView sender, PromitResult result) {
									// The player is removed and the list saved only on Ok; the
									// prompt closes on any result.
									if (result == PromitResult.Ok) {
										adapter.removePlayer(holder.player);
										savePlyList();		// 保存
									}
									sender.dismiss();
								}
							});
				}
			}
		}
	};

	/**
	 * 声音点击监听
	 */
	private com.sys.lummic.lxView.OnTapListener soundListener = new com.sys.lummic.lxView.OnTapListener() {
		@Override
		public void onTap(lxHTextBtn sender) {
			Object tag = sender.getTag();
			if (!(tag instanceof PlayerAdapter.ViewHolder)) {
				return;
			}
			final PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) tag;
			// The current name, the sound uid (0 when the player has no sound), and the sound
			// options from GameConfigs are given to the picker.
			if (sender == holder.soundButton) {
				showSoundPicker(holder.nameText.getText().toString(), holder.player.sound == null ?0 : holder.player.sound.uid,
						GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener(){
					@Override
					public void onResult(lxSelSoundView view, SoundItem item, ResultAction action) {
						switch (action) {
						case ItemClick:{
							// 单击，试听声音
							int ret = lxApplication.playSound(item.sid, 0);
							String text = "onlxSelSoundViewCbk: ret:" + ret;
						}break;
						case Cancel:{
							soundPopup.dismiss();
						}break;
						case Ok: {
							String text = "onlxSelSoundViewCbk: " + item.toString();
							// Only Ok copies the item into the player's sound object, then redraws
							// the rows, saves and closes.
							holder.player.sound.set(item);
							adapter.notifyDataSetChanged();
							savePlyList();		// 保存
							soundPopup.dismiss();
						}break;
						default:break;
						}
					}
				});
			}
		}
	};

	/**
	 * Each picker call creates a new popup and stores it here, so the listeners' dismiss calls
	 * close the most recently shown one.
	 */
	private PopupWindow colorPopup = null;
	private PopupWindow soundPopup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the base class already sees this page's tag while it is
		// being created.
		pageTag = TAG;
		super.onCreate(savedInstanceState);
	};

	@Override
	public void onSetup() {
		// Containers supplied by the base class; without a root view no UI is built.
		rootView = getMainView(1);
		contentLayout = getMainView(2);
		if (rootView == null) {
			return;
		}
		rootView.setVisibility(View.VISIBLE);
		rootView.setBackgroundColor(0xfff2f2f2);
		contentLayout.setVisibility(View.VISIBLE);

		// 创建输入窗口
		inputWindow = new lxIptWindows(this);
		// The input window fills contentLayout (see onSizeChanged) and is reused for both naming
		// and renaming.
		contentLayout.addView(inputWindow);

		titleView = ViewFactory.createTextView(this, rootView, getString(R.string.center_gamers), 0xff626262,
				0, null);

		returnButton = ViewFactory.createImageButton(this,
				rootView,
				false,
				R.mipmap.returnbtn_nor,
				R.mipmap.returnbtn_sel,
				this);
		{
			deleteButton = ViewFactory.createImageButton(this,
					rootView,
					false,
					R.mipmap.file_delete_nor,
					R.mipmap.file_delete_sel,
					this);
		}
		{
			// 初如化列表
			adapter = new PlayerAdapter(this,
					PlayerStore.getInstance().getPlyList(),
					ledListener,
					itemClickListener,
					soundListener
					);
			// The list gets a transparent background and divider; the divider's height is set in
			// onSizeChanged.
			listView = new ListView(this);
			listView.setBackgroundColor(0);
			rootView.addView(listView);
			listView.setAdapter(adapter);
			listView.setDivider(new ColorDrawable(0));
		}
	}

	@Override
	public void onSizeChanged(float viewWidth, float viewHeight) {
		// All sizes come from the view height. Example: height 1000, width 600 gives item 65,
		// spaceSz 24, title row 0 to 65, list at (24, 89) sized 552 by 887.
		float itemHeight = viewHeight * 0.065f;
		float titleHeight = itemHeight;
		float btnSz = itemHeight;
		float lrMargins = viewHeight * 0.06f;
		float spaceSz = lrMargins * 0.4f;
		float topMargin = 0;

		ViewFactory.placeView(0, 0, viewWidth, viewHeight, contentLayout);
		ViewFactory.placeView(0, 0, viewWidth, viewHeight, inputWindow);
		{
			float y = topMargin;
			ViewFactory.placeView(0, y,
					viewWidth, titleHeight, titleView);
			ViewFactory.placeView(0, y,
					btnSz, btnSz, returnButton);
			ViewFactory.placeView(viewWidth-btnSz, y,
					btnSz, btnSz, deleteButton);
			// The list starts below the title row plus one gap.
			topMargin += titleHeight+ spaceSz;
		}
		// Title text size is set to spaceSz in pixels, 24px in the example above.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spaceSz);
		
		// Must be set before the list creates rows, because getView sizes a new row only when it
		// is first built.
		adapter.setItemHeight(itemHeight);
		// 编辑的列表view
		ViewFactory.placeView(spaceSz, topMargin,
				viewWidth-(spaceSz*2), viewHeight-topMargin-spaceSz, listView);
		listView.setDividerHeight((int)spaceSz);
	}

	/**
	 * In delete mode, leaving only exits delete mode and returns false; otherwise it returns true
	 * so the caller may close the page.
	 */
	private boolean confirmLeave(){
		if (adapter.isEditMode()) {
			setDeleteMode(false);
			return false;
		}
		// 直接退出
		return true;
	}

	@Override
	public void onBackPressed() {
		if (confirmLeave()) {
			super.onBackPressed();
		}
	}

	private void savePlyList(){
		// Stores the whole list under the logged-in user's id.
		PlayerStore.getInstance().savePlyList(ApiClient.userInfo.getUserId());
	}

	private void setDeleteMode(boolean value){
		// The adapter is given the button's state read back after setting it, so the row display
		// follows the button.
		deleteButton.setSel(value);
		adapter.setEditMode(deleteButton.getSel());
	}
	
	/**
	 * 显示颜色选择窗口
	 * @param listener 选中回调
	 */
	private void showColorPicker(ColorSelectListener listener){
		// A square popup, 60% of the shorter screen side, centred on screen. For a 1080x2000
		// screen it is 648 square, offset x 216 and y -1324 from the root view.
		lxSelColorView selView = null;
		ActMgPlayers self = ActMgPlayers.this;
		selView = new lxSelColorView(self);
		selView.listener = listener;

		FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		layout.addView(selView);

		DisplayMetrics dm = self.getResources().getDisplayMetrics();
		float popupWidth = dm.widthPixels;
		float popupHeight = dm.heightPixels;
		float realPopSize = Math.min(popupWidth, popupHeight) * 0.6f;
		AppUtils.setFrameMargins(0, 0, realPopSize, realPopSize, selView);
		AppUtils.setRoundBackground(0, 0, 0, realPopSize * 0.5f, selView);

		colorPopup = new PopupWindow(layout, (int)realPopSize, (int)realPopSize);
		colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		colorPopup.setFocusable(true);
		colorPopup.setOutsideTouchable(true);
		colorPopup.update();
		//添加消失事件的响应
		colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		colorPopup.showAsDropDown(rootView,
				(int)(popupWidth-realPopSize) / 2,
				(int) -(popupHeight - (popupHeight - realPopSize) / 2));
	}
	
	/**
	 * 显示颜色选择窗口
	 * @param defColor 默认颜色
	 * @param listener 选中回调
	 */
	private void showColorPicker(ColorOption defColor, ColorSelectListener listener){
		// Full-screen colour picker. The Led8x8 mode is used while BleUtil reports filtering;
		// otherwise the full colour mode is used.
		lxSelColorView selView = null;
		ActMgPlayers self = ActMgPlayers.this;
		// 正在滤波时只能使用8x8颜色
		selView = new lxSelColorView(self,
				BleUtil.getInstance().isFiltering() ? ColorMode.Led8x8 : ColorMode.Color,
				defColor);
		selView.listener = listener;

		FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		layout.addView(selView);

		DisplayMetrics dm = self.getResources().getDisplayMetrics();
		float popupWidth = dm.widthPixels;
		float popupHeight = dm.heightPixels;
		AppUtils.setFrameMargins(0, 0, popupWidth, popupHeight, selView);

		// The popup is the size of the display, with a transparent window background; it is
		// focusable and closes on an outside touch.
		colorPopup = new PopupWindow(layout, (int)popupWidth, (int)popupHeight);
		colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		colorPopup.setFocusable(true);
		colorPopup.setOutsideTouchable(true);
		colorPopup.update();
		//添加消失事件的响应
		colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// Both offset expressions reduce to x 0 and y -popupHeight, moving the drop-down up by a
		// full screen height from the root view's lower edge.
		colorPopup.showAsDropDown(rootView,
				(int)(popupWidth-popupWidth) / 2,
				(int) -(popupHeight - (popupHeight - popupHeight) / 2));
	}

	/**
	 * 显示声音选择窗口
	 * @param listener 选中回调
	 */
	private void showSoundPicker(String title, int sel, List<SoundItem> sounds, ResultListener listener){
		// With no sounds there is nothing to pick, so no popup is shown.
		if (sounds == null || sounds.size() == 0) {
			return;
		}
		ActMgPlayers self = ActMgPlayers.this;
		FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		lxSelSoundView selView = lxSelSoundView.createWithIndex(self,
				layout,
				title,
				sel,
				sounds,
				listener);

		DisplayMetrics dm = self.getResources().getDisplayMetrics();
		float popupWidth = dm.widthPixels;
		float popupHeight = dm.heightPixels;
		// 计算内容高度
		float itemHeight = popupHeight * 0.06f;		// 计算每个项的高度
		// Example: 1080x2000 screen with 5 sounds gives item 120, gap 24, width 756, list height
		// 7*120+48=888, below the cap of 1200, so the popup is 888 high.
		float itemSpc = itemHeight * 0.2f;
		float contentWidth = Math.min(popupWidth, popupHeight) * 0.7f;
		// 列表项再加两项的高度，以及上下间距
		float listHeight = (sounds.size() + 2) * itemHeight + itemSpc * 2;
		// 最大弹框高度为高度的60%
		float contentHeight = Math.min(listHeight, popupHeight * 0.6f);
		// Row height and gap are handed to the sound view so its rows match the popup height
		// computed here.
		selView.setMetrics(itemHeight, itemSpc);
		AppUtils.setFrameMargins(0, 0, contentWidth, contentHeight, selView);
		AppUtils.setRoundBackground(0, 0, 0, itemSpc, selView);
		
		// A sound popup that is still showing is closed before the field is replaced by the new
		// one.
		if (soundPopup != null && soundPopup.isShowing()) {
			soundPopup.dismiss();
		}

		soundPopup = new PopupWindow(layout, (int) contentWidth, (int) contentHeight);
		soundPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		soundPopup.setFocusable(true);
		soundPopup.setOutsideTouchable(true);
		soundPopup.update();
		//添加消失事件的响应
		soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// Centres the popup on screen; in the example the offsets are x 162 and y -(2000-556) =
		// -1444.
		soundPopup.showAsDropDown(rootView,
				(int)(popupWidth-contentWidth) / 2,
				(int) -(popupHeight - (popupHeight - contentHeight) / 2));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == returnButton) {
			if (confirmLeave()) {
				finish();
			}
		}else if (v == deleteButton) {
			// Toggles delete mode: rows show their delete boxes and the add row is hidden.
			setDeleteMode(!deleteButton.getSel());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns null for the extra add row, so any other position opens name entry for a
		// new player.
		if (adapter.getItem(position) instanceof PlayerItem) {
			String text = "点击: " + position;
			adapter.notifyDataSetChanged();
		} else {
			// 新增项，输入名称
			inputWindow.show(getString(R.string.ActGm_PlayerNameTxt),
					com.sys.lummic.lxView.InputType.TEXT,
					null,
					null,
					new com.sys.lummic.lxView.OnConfirmListener() {
						@Override
						public void onConfirm(lxIptWindows sender, String ipt_txt) {
							ActMgPlayers self = ActMgPlayers.this;
							if (TextUtils.isEmpty(ipt_txt)) {
								AppUtils.showToast(self, self.getString(R.string.setinfo_iptnameEmpty));
								return;
							}
							int ret = adapter.addPlayer(ipt_txt);
							if (ret == 0) {
								AppUtils.showToast(self, self.getString(R.string.setinfo_iptnameExists));
							}else if(ret == 1){
								savePlyList();		// 保存
								sender.dismiss();
							}
						}
					});
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long-pressing a player row vibrates for 60 ms. True is returned for every row, so the
		// long press is always consumed.
		if (adapter.getItem(position) instanceof PlayerItem) {
			AppUtils.vibrate(this, 60L);
			String text = "长按: " + position;
		}
		return true;
	}

	/**
	 * 自定义适配器(BaseAdapter)
	 */
	public static class PlayerAdapter extends BaseAdapter {
		/**
		 * The list shared with PlayerStore; adding and removing lock on it.
		 */
		private List<PlayerItem> players = null;					// 保存的项
		private Context context;
		private LayoutInflater inflater = null;		// 布局加载器
		private boolean editMode = false;
		// 编辑模式中点击处理事件
		private View.OnClickListener itemClickListener = null;
		private com.sys.lummic.lxView.OnTapListener soundListener = null;
		private float textPadding = 0;
		/**
		 * Default row height in pixels until setItemHeight is called.
		 */
		private int itemHeight = 60;
		private com.sys.lummic.lxView.ClickListener ledListener = null;

		/**
		 * 构造
		 * @param _context 上下文
		 */
		public PlayerAdapter(
				Context _context,
				List<PlayerItem> ply,
				com.sys.lummic.lxView.ClickListener ledListener,
				View.OnClickListener itemClickListener,
				com.sys.lummic.lxView.OnTapListener soundListener
				)
		{
			context = _context;
			this.itemClickListener = itemClickListener;
			this.soundListener = soundListener;
			inflater = LayoutInflater.from(_context);
			this.ledListener = ledListener;

			// With a null list, players stays null; the adapter then shows only the add row, and
			// add, check and remove return or do nothing.
			if(ply != null) {
				this.players = ply;
			}
		}

		/**
		 * 添加信息
		 * @param name 信息名称
		 * @return 成功与否，
		 * -1, 参数异常
		 * 0,已经存在
		 * 1.添加成功
		 */
		public int addPlayer(String name){
			// Returns -1 for a null list or empty name. Names are compared with equals, so "Ann"
			// and "ann" are different players.
			if (players != null
				&& !TextUtils.isEmpty(name))
			{
				synchronized (players) {
					Iterator<PlayerItem> it = players.iterator();
					while (it.hasNext()) {
						PlayerItem item = it.next();
						// 如果找到相同名字的，返回0
						if (name.equals(item.nickname)) {
							// Returns 0 on the first matching nickname; the list is left
							// unchanged.
							return 0;
						}
					}
					// 未找到相关信息，直接添加到集合中
					players.add(new PlayerItem(name));
					notifyDataSetChanged();
					return 1;
				}
			}
			return -1;
		}

		/**
		 * 检查名称是否存在
		 * @param name 信息名称
		 * @return 成功与否，
		 * -1, 参数异常
		 * 0, 未找到
		 * 1.已经存在
		 */
		public int checkNameExists(String name){
			// Uses the same scan as addPlayer, with the results inverted: 1 when the name is found
			// and 0 when it is free.
			if (players != null
				&& !TextUtils.isEmpty(name))
			{
				synchronized (players) {
					Iterator<PlayerItem> it = players.iterator();
					while (it.hasNext()) {
						PlayerItem item = it.next();
						// 如果找到相同名字的
						if (name.equals(item.nickname)) {
							return 1;
						}
					}
					// 未找到相关信息
					return 0;
				}
			}
			return -1;
		}

		/**
		 * 删除信息
		 * @param item 要删除的信息
		 */
		public void removePlayer(PlayerItem item){
			if (players != null
				&& item != null)
			{
				synchronized (players) {
					// Removal and refresh happen only if the item is in the list, so repeated
					// deletes of the same item are ignored.
					if (players.contains(item)) {
						players.remove(item);
						notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * 获取编辑模式
		 */
		public boolean isEditMode() {
			return editMode;
		}

		/**
		 * 设置编辑模式
		 */
		public void setEditMode(boolean editMode) {
			// Refreshes the rows, because the row count and each row's look depend on this flag.
			this.editMode = editMode;
			notifyDataSetChanged();
		}

		public void setItemHeight(float itemHeight) {
			// Fractional pixels are dropped; 65.7 becomes 65.
			this.itemHeight = (int) itemHeight;
		}
		
		@Override
		public int getCount() {
			int cnt = (players == null ? 0 : players.size());
			// Outside edit mode one extra row is counted for the add button, which sits after the
			// last player.
			if (!editMode) {
				cnt++;			// 多加一个添加按钮
			}
			return cnt;
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list, including the add row, return null; callers tell the add
			// row apart by this.
			if (players != null
				&& position >= 0
				&& position < players.size())
			{
				// 从集合中获取对应位置的用户信息
				return players.get(position);
			}
			return null;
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

		/**
		 * 获取组件
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position为 ListView的项的位置
			ViewHolder holder = null;
			View mview = convertView;

			// The parent's current width is used to lay out the children of newly built rows only.
			float width = parent.getWidth();
			// A new row is built only when there is no view to recycle; recycled rows keep their
			// first layout and get their holder from the tag.
			if(mview == null)
			{
				holder = new ViewHolder(context, itemHeight);
				{
					holder.container = ViewFactory.createFrame(context, null, 0, itemClickListener);
					holder.nameText = ViewFactory.createTextViewStyled(context, holder.container,
						null,
						0xff626262, 0x80626262, 0xffffffff, itemClickListener);
					holder.nameText.setSingleLine(false);
					holder.nameText.setMaxLines(2);
					holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
					holder.nameText.setTextColor(0xff626262);

					// 显示 Player 图片
					holder.avatarImage = ViewFactory.createImageView(context,
							holder.container, R.mipmap.center_gamer_nor, true);
					// 显示 图标图片
					holder.iconImage = ViewFactory.createImageView(context,
							holder.container, R.mipmap.center_ble, true);
					// 显示 Led图片
					holder.ledView = lxLed8x8View.create(context,
							holder.container, null, ledListener);

					// 下一个要加载的 sound
					holder.soundButton = lxHTextBtn.createWithTextLeft(context,
							holder.container, 
							R.mipmap.it_nextsound_nor, R.mipmap.it_nextsound_sel,
							null, 
							0xff626262, 0x80626262,
							true, soundListener
							);
						holder.soundButton.setIconScl(0.5f, 1f);
						holder.soundButton.setGy(1);
						holder.soundButton.setTScl(0.3f);

					// 删除信息
					holder.deleteBox = ViewFactory.createFrame(context,
							holder.container, 0, itemClickListener);
				}

				// The container is the row view. Every clickable child is tagged with the same
				// holder so the listeners can find the row's player.
				mview = holder.container;
				holder.container.setTag(holder);
				holder.nameText.setTag(holder);
				holder.ledView.setTag(holder);
				holder.soundButton.setTag(holder);
				holder.deleteBox.setTag(holder);

				// Example with width 552 and item 65: textMaxSize 243.5, textMidSize 178.5,
				// soundWidth 227.25, which is also stored as textPadding.
				float textMaxSize = (width - itemHeight) / 2f;
				float textMidSize = textMaxSize - itemHeight ;
				float soundWidth = textMaxSize - itemHeight * 0.25f;
				textPadding = soundWidth;

				// The delete box is added last and gets the full row size.
				AppUtils.setViewSize(0, 0, width, itemHeight, holder.container);

				// 显示的是删除内容
				AppUtils.setFrameMargins(0, 0, width, itemHeight, holder.deleteBox);

				// 图片内容
				AppUtils.setFrameMargins(0,0,
						itemHeight, itemHeight, holder.avatarImage);

				{
					// 显示文字按钮
					{
						// Name spans from after the avatar across the LED and sound area, 405.75
						// wide in the example; its right padding keeps player names clear of them.
						float leftPos = itemHeight;
						holder.setTextPadding(itemHeight * 0.4f);
						AppUtils.setFrameMargins(leftPos, 0,
								textPadding + textMidSize, itemHeight, holder.nameText);
					}
					// led8x8 控件
					{
						// The LED view starts at 243.5 in the example and is half an item wide.
						float leftPos = itemHeight + textMidSize;
						AppUtils.setFrameMargins(leftPos, 0,
								itemHeight/2, itemHeight, holder.ledView);
					}
					// 下一个声音
					{
						// The sound button starts one item after the LED's left edge, at 308.5 in
						// the example.
						float leftPos = itemHeight + textMidSize + itemHeight;
						AppUtils.setFrameMargins(leftPos,0,
								soundWidth, itemHeight, holder.soundButton);
					}
					// 图标
					AppUtils.setFrameMargins((width - itemHeight), 0,
							itemHeight, itemHeight, holder.iconImage);
				}

				// Name text is 30% of the row height in pixels.
				holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					itemHeight * 0.3f);
			} else {
				holder = (ViewHolder) mview.getTag();
			}

			// 是否为已有的 Player
			if (players == null
				|| position < 0
				|| position >= players.size())
			{
				// 绑定到新增按钮中
				holder.nameText.setPadding(0, 0, 0, 0);
				// The add row has no padding and no player; bind then hides the LED and sound
				// views.
				holder.bind(null, editMode, null);
			}else{
				// Player rows pad the name on the right by textPadding so it does not run under
				// the LED and sound views.
				holder.nameText.setPadding(0, 0, (int) textPadding, 0);
				Object obj = getItem(position);
				if (obj instanceof PlayerItem) {
					holder.bind((PlayerItem) obj, editMode, itemClickListener);
				}
			}
			return mview;
		}

		/**
		 * 保存内容，并重用
		 */
		public static class ViewHolder {
			Context context = null;
			float itemHeight = 60;
			FrameLayout container = null;
			/**
			 * 信息控件
			 */
			TextView nameText = null;
			ImageView iconImage = null;				// 图片
			ImageView avatarImage = null;		// 头像
			lxLed8x8View ledView = null;
			lxHTextBtn soundButton= null;			// 声音
			FrameLayout deleteBox = null;		// 删除框

			/**
			 * Set by bind on every reuse, so the listeners always act on the player currently
			 * shown in this row.
			 */
			PlayerItem player = null;	// 记录自己对应的信息
			float textPadding = 0;
			
			public void setTextPadding(float textPadding) {
				this.textPadding = textPadding;
			}

			public ViewHolder(
				@NonNull Context context,
				float itemHeight)
			{
				this.context = context;
				this.itemHeight = itemHeight;
			}

			/**
			 * 配置各信息空间
			 * @param item 对应的 Player，为空时显示新增项
			 * @param editMode 编辑模式
			 * @param itemClickListener 名称点击事件
			 */
			void bind(
				PlayerItem item,
				boolean editMode,
				View.OnClickListener itemClickListener)
			{
				this.player = item;

				// Delete boxes show in every bound row while edit mode is on.
				deleteBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
				if (item == null) {
					// 新增控件
					ledView.setVisibility(View.GONE);
					soundButton.setVisibility(View.GONE);
					iconImage.setVisibility(View.VISIBLE);
					avatarImage.setImageResource(R.mipmap.ic_add);
					iconImage.setImageResource(R.mipmap.center_nexticon);
					// The add row's name is not clickable, so a tap falls through to the container
					// listener, which treats a null player as add.
					nameText.setOnClickListener(null);
					nameText.setClickable(false);
					nameText.setText(context.getString(R.string.ActGm_ManagePlayersAdd));

					container.setBackgroundColor(0);
					container.setAlpha(1f);
				}else{
					// 类型控件
					ledView.setVisibility(View.VISIBLE);
					soundButton.setVisibility(View.VISIBLE);
					iconImage.setVisibility(View.GONE);
					// In edit mode the avatar swaps to the delete icon.
					avatarImage.setImageResource(
						editMode ? 
						// 编辑模式时显示删除图标
						R.mipmap.item_del_ct_sel :
						R.mipmap.center_gamer_nor);
					nameText.setOnClickListener(itemClickListener);
					nameText.setClickable(true);

					nameText.setText(item.nickname);			// 名称
					soundButton.setText(player.getSoundValue());
					// Rounded, bordered background only for player rows; the add row is reset to a
					// transparent background.
					float radius = itemHeight * 0.2f;		// 每个项设置圆角
					AppUtils.setRoundBackground(0,
							2,
							0x80666666,
							radius, container);

					ledView.set(player.cfg);
				}
			}
		}
	}
};
