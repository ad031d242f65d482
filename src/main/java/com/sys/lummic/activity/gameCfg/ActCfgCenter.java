/*
 * Lets the user edit one center-mode game configuration and then either save it or start a game
 * with it. onSetup reads the config JSON and an optional name from the launching Intent and fills
 * in missing player names. It then builds the header, the scrolling form and the bottom buttons,
 * and calls refreshViews. onSizeChanged sizes the header, the buttons and the top of the scroll
 * content, then calls layoutViews, which stacks the general, player and game sections below
 * contentHeight2. Every listener and popup callback writes straight into the shared `config`
 * object. The static helpers at the end give anonymous callbacks access to fields and private
 * methods.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gamePlay.ActGmCenter;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxDlyTmsView;
import com.sys.lummic.lxView.lxDlyTmsView1;
import com.sys.lummic.lxView.lxGmTmsView;
import com.sys.lummic.lxView.lxHTextBtn;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxLed8x8View;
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

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import unnamed.PlayerStore;
import unnamed.SpanSizeLookup;
import unnamed.TrackGroupAdapter;
import unnamed.ViewFactory;

/*===============================================*/
/*============================================= 游戏 配置中心界面 =============================================*/
/*===============================================*/
public class ActCfgCenter extends ActBasic
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		com.sys.lummic.lxView.ClickListener, TrackGroupAdapter.TrackGroupListener
{
	public static final String TAG8 = "ActCfgCenter";
	/**
	 * Scale and bounds that match the literals used by clampSize: a height is scaled by 0.08 and
	 * kept between 80 and 180.
	 */
	public static final float SIZE_SCALE = 0.08F;
	public static final float SIZE_MAX = 180.0F;
	public static final float SIZE_MIN = 80.0F;
	/**
	 * Shared BLE helper. startGame reads its filtered device list to find which devices are
	 * connected.
	 */
	public BleUtil bleUtil = BleUtil.getInstance();

	/**
	 * The one configuration instance that the whole screen edits. onSetup fills it from the
	 * Intent, the listeners mutate it in place, startGame serializes it into the game bundle, and
	 * saveConfig stores it or a copy of it. It is final, so code replaces its contents but never
	 * the reference.
	 */
	public final GameConfigs.CenterModeConfig config = new GameConfigs.CenterModeConfig();

	/**
	 * Obtained from getMainView(1). It holds the header, the scroll form and the buttons, and it
	 * is also the anchor that every popup is positioned against with showAsDropDown.
	 */
	public ViewGroup     topContainer    = null;
	/**
	 * Obtained from getMainView(2). Its only child here is the full-size text input overlay used
	 * by showNameInput.
	 */
	public ViewGroup     bottomContainer = null;
	public lxIptWindows inputWindow      = null;

	public lxImg   backBtn     = null;
	public TextView        titleView   = null;
	public lxImg   devListBtn  = null;

	public ViewGroup topBottomDiv = null;

	public ScrollView    scrollView    = null;
	public FrameLayout   contentLayout = null;
	public lxRlTextBtn nameBtn       = null;

	public TextView infoTitle  = null;
	public TextView tipText = null;

	public TextView generalTitle = null;
	public ViewGroup        generalGroup = null;
	public lxTbtbView gmCountView       = null;
	public lxTbtbView gmDurationView    = null;

	public TextView playerTitle  = null;
	public ViewGroup        playerGroup = null;
	public lxRlTextView allOnSwitch = null;
	public lxRlTextView allOffView  = null;
	public lxTbtbView devCountView = null;

	public RecyclerView devRecycler = null;
	public TrackGroupAdapter adapter = null;

	public TextView gameTitle = null;
	public ViewGroup        gameGroup    = null;
	public lxRlTextView ledOffView   = null;
	public lxRlTextView ledDelayView = null;
	public lxRlTextView durationView = null;

	public lxBtn startNowBtn   = null;
	public lxBtn startTouchBtn = null;
	public lxBtn saveBtn       = null;

	/**
	 * Name passed in the "GmInFoNameCfg" extra. When it is non-empty, refreshViews shows it
	 * instead of the config's language-specific name.
	 */
	public String gameNameCfg  = null;

	/**
	 * Set in onSizeChanged as clampSize of the view height. getItemSize returns it.
	 */
	public float  cellSize        = 0;
	/**
	 * Width of each form section: the full width minus one gap on each side. For example, 1080
	 * minus 2×48 gives 984.
	 */
	public float  contentWidth    = 0;
	/**
	 * A single decoration instance. layoutViews removes it and adds it again, so repeated layout
	 * passes never stack extra spacing onto the recycler.
	 */
	public final GridSpaceDecoration listItemDecoration = new GridSpaceDecoration(0, 0);

	/**
	 * Y offset inside the scroll content where the general section begins. onSizeChanged sets it
	 * to just below the info title, the tip text and the name row.
	 */
	public float  contentHeight2    = 0;
	public int selectedIndex = 0;

	public PopupWindow colorPopup   = null;
	public final List<com.sys.lummic.lxView.SoundItem> volumeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
		add(new com.sys.lummic.lxView.SoundItem(0, 0.0f));
		add(new com.sys.lummic.lxView.SoundItem(1, 0.5f));
		add(new com.sys.lummic.lxView.SoundItem(2, 1.0f));
	}};
	public final List<com.sys.lummic.lxView.SoundItem> timeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
		add(new com.sys.lummic.lxView.SoundItem(10, R.string.AsTimeList_10));
		add(new com.sys.lummic.lxView.SoundItem(20, R.string.AsTimeList_20));
		add(new com.sys.lummic.lxView.SoundItem(30, R.string.AsTimeList_30));
		add(new com.sys.lummic.lxView.SoundItem(40, R.string.AsTimeList_40));
		add(new com.sys.lummic.lxView.SoundItem(50, R.string.AsTimeList_50));
		add(new com.sys.lummic.lxView.SoundItem(60, R.string.AsTimeList_60));
		add(new com.sys.lummic.lxView.SoundItem(0, R.string.AsTimeList_0));
	}};

	/**
	 * Shared by both list pickers. Each show method dismisses a visible instance before replacing
	 * it, so the callbacks always dismiss the one currently on screen.
	 */
	public PopupWindow listPopup    = null;
	public PopupWindow gmTmsPopup   = null;
	/**
	 * Shared by the delay window and the fixed-delay window, which the LED-off and LED-delay rows
	 * open.
	 */
	public PopupWindow dlyTmsPopup  = null;

	/**
	 * Handles taps on LED views in the recycler. The view's tag is read as a TrackRow when it is
	 * one. On a selection the colour is copied into that row's item, if a row was found, and
	 * always into the LED view itself; either outcome then closes the colour popup.
	 */
	public com.sys.lummic.lxView.ClickListener ledColorListener = new com.sys.lummic.lxView.ClickListener() {
		@Override
		public void onClick2(final lxLed8x8View _view) {
			TrackGroupAdapter.TrackRow _racIt = null;
			Object _tagIt = _view.getTag();
			if (_tagIt instanceof TrackGroupAdapter.TrackRow) {
				_racIt = (TrackGroupAdapter.TrackRow) _tagIt;
			}
			// Copied into a final local so the picker callback below can read it. It stays null
			// when the tag is not a TrackRow, and then only the view is recoloured.
			final TrackGroupAdapter.TrackRow trackRow = _racIt;

			showLedColorPicker(ActCfgCenter.this, _view.ledData, new com.sys.lummic.lxView.ColorSelectListener() {
				@Override
				public void onColorSelected(lxSelColorView container, GameConfigs.ColorOption color) {
					String _resutSt = String.format(Locale.ENGLISH, "颜色选择: %s", color.toString());
					if (trackRow != null) {
						trackRow.item.color.copyFrom(color);
					}
					_view.set(color);
					getColorPopup(ActCfgCenter.this).dismiss();
				}
				@Override
				public void onCancel(lxSelColorView container) {
					getColorPopup(ActCfgCenter.this).dismiss();
				}
			});
		}
	};
	/**
	 * Click handler for views inside recycler rows. Only the row's LED view opens the colour
	 * picker, seeded with the item's colour. A selection copies into the item and re-binds the
	 * row.
	 */
	public View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View trackView) {
			Object _tagIt = trackView.getTag();
			if ((_tagIt instanceof TrackGroupAdapter.TrackRow)) {
				final TrackGroupAdapter.TrackRow _racIt = (TrackGroupAdapter.TrackRow) _tagIt;
				if (trackView == _racIt.nameText) {
					return ;
				}
				// Any view other than the row's LED view does nothing, including the name text
				// rejected just above.
				if (trackView != _racIt.ledView) {
					return ;
				}

				showLedColorPicker(ActCfgCenter.this, _racIt.item.color, new com.sys.lummic.lxView.ColorSelectListener() {
					@Override
					public void onColorSelected(lxSelColorView container, GameConfigs.ColorOption color) {
						String _resutSt = String.format(Locale.ENGLISH, "颜色选择: %s", color.toString());
						_racIt.item.color.copyFrom(color);
						_racIt.refresh();
						getColorPopup(ActCfgCenter.this).dismiss();
					}
					@Override
					public void onCancel(lxSelColorView container) {
						getColorPopup(ActCfgCenter.this).dismiss();
					}
				});
			}
		}
	};
	/**
	 * Handles the row's sound button, and only the button whose tag row owns it. It opens the
	 * sound list over GameConfigs.soundOptions with the item's ring uid preselected, or 0 when the
	 * row has no item. Ok stores the choice and re-binds the row. ItemClick only previews the
	 * sound and leaves the list open.
	 */
	public com.sys.lummic.lxView.OnTapListener cellBtnListener = new com.sys.lummic.lxView.OnTapListener() {
		@Override
		public void onTap(lxHTextBtn _button) {
			Object _tagIt = _button.getTag();
			if (!(_tagIt instanceof TrackGroupAdapter.TrackRow)) {
				return;
			}
			final TrackGroupAdapter.TrackRow _racIt = (TrackGroupAdapter.TrackRow)_tagIt;
			if (_button != _racIt.button) {
				return;
			}

			showSoundSelect(ActCfgCenter.this, _racIt.nameText.getText().toString(),
					_racIt.item != null ? _racIt.item.ringOption.uid : 0, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
						@Override
						public void onResult(lxSelSoundView soundView, com.sys.lummic.lxView.SoundItem _value, com.sys.lummic.lxView.ResultAction _actId) {
							if (_actId == com.sys.lummic.lxView.ResultAction.Ok) {
								String _logSt = "onlxSelSoundViewCbk: " + _value.toString();
								_racIt.item.ringOption.set(_value);
								_racIt.refresh();
								getListPopup(ActCfgCenter.this).dismiss();
							}
							else if (_actId == com.sys.lummic.lxView.ResultAction.Cancel) {
								getListPopup(ActCfgCenter.this).dismiss();
							}
							else if (_actId == com.sys.lummic.lxView.ResultAction.ItemClick) {
								int _result = lxApplication.playSound(_value.sid, 0);
								String _logSt = "onlxSelSoundViewCbk: ret:" + _result;
							}
						}
					});
		}
	};

	/**
	 * Handles the per-group device-count stepper inside the recycler. It acts only when the tag is
	 * a GroupViewHolder, the view is that holder's countView, and the group has a player. Each
	 * change re-syncs player.devCount with the item list and then relays out the form, so the
	 * recycler height follows the new row count.
	 */
	public final com.sys.lummic.lxView.ClickListener tbtbListener = new com.sys.lummic.lxView.ClickListener() {
		@Override
		public void onClickType(lxTbtbView tbView, com.sys.lummic.lxView.ClickType cbkType)
		{
			Object _viewObj = tbView.getTag();
			if (!(_viewObj instanceof TrackGroupAdapter.GroupViewHolder)) {
				return;
			}
			TrackGroupAdapter.GroupViewHolder holder = (TrackGroupAdapter.GroupViewHolder)_viewObj;
			if (tbView != holder.countView) {
				return ;
			}
			if(holder.currentItem.player == null) {
				return;
			}
			String _logSt = "onlxTbtbViewCbk: " + cbkType;
			switch (cbkType)
			{
				case SubBtn:
					// Removal stops at two devices, so this path never shrinks a group below two.
					// With three devices and devNo 3, removal leaves two devices, and because 3 >
					// 2 the devNo falls back to 1.
					if (holder.currentItem.items.size() > 2) {
						holder.currentItem.items.remove(holder.currentItem.items.size() - 1);
					}
					holder.currentItem.player.devCount = holder.currentItem.items.size();
					if (holder.currentItem.player.devNo > holder.currentItem.items.size()) {
						holder.currentItem.player.devNo = 1;
					}
					refreshGroups(ActCfgCenter.this);
					break;

				case AddBtn:
					{
						// New devices are numbered one past the current count. For example, with
						// four devices the new one gets devId and devNo 5 and the name "Pod 5".
						int devId = holder.currentItem.items.size() + 1;
						GameConfigs.PianoDevice _newDev = new GameConfigs.PianoDevice(1, devId);
						_newDev.devName  = "Pod " + devId;
						_newDev.devNo = devId;
						holder.currentItem.addItem(_newDev);
						holder.currentItem.player.devCount = holder.currentItem.items.size();
						refreshGroups(ActCfgCenter.this);
						String _addSt = "getCenterItem onlxTbtbViewCbk: " + _newDev.devNo;
					}
					break ;

				case SubErr:
				case AddErr:
					// Both error kinds show the same toast, with 2 and 50 formatted into the range
					// message.
					AppUtils.showToast(ActCfgCenter.this, String.format(Locale.ENGLISH, getString(R.string.promitview_minValue), 2, 50));
					break ;

				default:
					break;
			}

			String _cfgSt = "onlxTbtbViewCbk: " + getConfig(ActCfgCenter.this).toJson();
		}
	};

	/**
	 * Handles the two text rows of a group holder. The title row picks a stored player for the
	 * group. The player row picks which of the group's devices that player uses. Only text clicks
	 * (TxtClikc) open a picker.
	 */
	public final com.sys.lummic.lxView.ClickListener rlTextListener = new com.sys.lummic.lxView.ClickListener() {
		@Override
		public void onItemClick2(lxRlTextView itView, com.sys.lummic.lxView.ClickType cbkType, GameConfigs.ColorOption color) {
			Object _viewObj = itView.getTag();
			if (!(_viewObj instanceof TrackGroupAdapter.GroupViewHolder)) {
				return;
			}
			final TrackGroupAdapter.GroupViewHolder holder = (TrackGroupAdapter.GroupViewHolder)_viewObj;

			String _logSt = "onlxRlTextViewCbk 1: " + cbkType + "  " + itView.getValue();

			if (itView == holder.partTitleView) {
				if (cbkType == com.sys.lummic.lxView.ClickType.TxtClikc) {
					int _ttId = 0;
					// Store players are numbered 0, 1, 2 and so on in store order. These numbers
					// become the uids written back into player.id.
					List<com.sys.lummic.lxView.SoundItem> _arrPlayer = new ArrayList<>();
					List<PlayerStore.PlayerItem>   _store     = PlayerStore.getInstance().getPlyList();
					for (PlayerStore.PlayerItem _ply : _store) {
						_arrPlayer.add(new com.sys.lummic.lxView.SoundItem(_ttId, _ply.nickname));
						_ttId++;
					}

					// Keeps the player's id within the list. For example, with two stored players
					// an id of 5 is lowered to 1.
					if (holder.currentItem.player != null && holder.currentItem.player.id > _arrPlayer.size() - 1){
						holder.currentItem.player.id = _arrPlayer.size() - 1;
					}
					showSoundSelectWithTitle(ActCfgCenter.this, getString(R.string.ActGm_playerTitle),
							holder.currentItem.player != null ? holder.currentItem.player.devName : null, _arrPlayer, new com.sys.lummic.lxView.ResultListener() {
						@Override
						public void onResult(lxSelSoundView soundView, com.sys.lummic.lxView.SoundItem _value, com.sys.lummic.lxView.ResultAction _actId) {
							if (_actId == com.sys.lummic.lxView.ResultAction.Ok) {
								String _resSt = "onlxSelSoundViewCbk: " + _value.toString();

								// A nickname already held by any player in any group is refused
								// with a toast. In that case the picker stays open and nothing
								// changes.
								if (isNameTaken(ActCfgCenter.this, _value.svl) == 1)
								{
									AppUtils.showToast(ActCfgCenter.this, getString(R.string.ActGm_playerExitOnList));
									return ;
								}
								if (holder.currentItem.player != null) {
									holder.currentItem.player.id   = _value.uid;
									holder.currentItem.player.devName = _value.svl;
								}
								holder.partTitleView.setValue(_value.svl);
								getListPopup(ActCfgCenter.this).dismiss();
							}
							else if (_actId == com.sys.lummic.lxView.ResultAction.Cancel) {
								getListPopup(ActCfgCenter.this).dismiss();
							}
						}
					});
				}
			}
			else if (itView == holder.partPlayerView) {
				if (cbkType == com.sys.lummic.lxView.ClickType.TxtClikc) {
					List<com.sys.lummic.lxView.SoundItem> _array = new ArrayList<>();

					// The device choices come from the group's own items, each labelled with its
					// devName and identified by its devNo. An empty group opens nothing.
					List<GameConfigs.PianoDevice> _store = holder.currentItem.getItems();
					if (_store == null || _store.size() == 0) {
						return ;
					}
					for (int i = 0; i < _store.size(); ++i) {
						GameConfigs.PianoDevice _devIt = _store.get(i);
						_array.add(new com.sys.lummic.lxView.SoundItem(_devIt.devNo, _devIt.devName));
					}
					// The current devNo is preselected, or 1 when the group has no player.
					showSoundSelect(ActCfgCenter.this, holder.partPlayerView.getText(), holder.currentItem.player != null ? holder.currentItem.player.devNo : 1, _array, new com.sys.lummic.lxView.ResultListener() {
						@Override
						public void onResult(lxSelSoundView soundView, com.sys.lummic.lxView.SoundItem _value, com.sys.lummic.lxView.ResultAction _actId) {
							if (_actId == com.sys.lummic.lxView.ResultAction.Ok) {
								String _resSt = "onlxSelSoundViewCbk: " + _value.toString();
								if (holder.currentItem.player != null) {
									holder.currentItem.player.devNo = _value.uid;
								}
								holder.partPlayerView.setValue(_value.svl);
								getListPopup(ActCfgCenter.this).dismiss();
							}
							else if (_actId == com.sys.lummic.lxView.ResultAction.Cancel) {
								getListPopup(ActCfgCenter.this).dismiss();
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Returns -1 for a null config, -2 when the game name is missing, and 0 otherwise. A return of
	 * 0 does not mean anything was stored, since saving may still wait on a dialog or on the
	 * store's callback.
	 */
	private int saveConfig(GameConfigs.BaseConfig _config)
	{
		if (_config == null) {
			return -1;
		}

		final String _btnName = nameBtn.getValue();
		// Saving needs both config.gameName and the name row's value to be non-empty.
		if (TextUtils.isEmpty(_config.gameName) || TextUtils.isEmpty(_btnName)) {
			AppUtils.showToast(ActCfgCenter.this, getString(R.string.promitview_gameNameEmptyTip));

			// The save button stays disabled until the blink loop below finishes. This blocks
			// repeat taps during the animation.
			saveBtn.setEnable(false);

			// blink the name row to point at the missing game name
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Three cycles of red then grey, each step 200 ms, take about 1.2 s in total.
					// The sleeps run on the worker thread, and each colour change is posted to the
					// UI thread because views may only be touched there.
					for (int i = 0; i < 3; ++i) {
						try {
							Thread.sleep(200);
						}catch (Exception e){}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getNameBtn(ActCfgCenter.this).setTextColor(0xFFFF0000);
							}
						});
						try {
							Thread.sleep(200);
						}catch (Exception e){}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getNameBtn(ActCfgCenter.this).setTextColor(0xFF626262);
							}
						});
					}


					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getSaveBtn(ActCfgCenter.this).setEnable(true);
						}
					});
				}
			}).start();
			return -2;
		}
		// A result of 1 asks the user how to save. A result of 0 adds the config directly. Any
		// other value saves nothing, and the method still returns 0.
		int _nResult = PlayerStore.getInstance().hasCustomCfg(_config);
		if (_nResult == 1) {
			showSoundList(getString(R.string.saveType_SaveTitle),
					-1, GameConfigs.SAVE_TYPE_OPTIONS, new com.sys.lummic.lxView.ResultListener() {
						@Override
						public void onResult(lxSelSoundView soundView, com.sys.lummic.lxView.SoundItem _value, com.sys.lummic.lxView.ResultAction _actId) {
							if (_actId == com.sys.lummic.lxView.ResultAction.Ok) {
								if (_value == null) {
									return ;
								}
								String _logSt = "onlxSelSoundViewCbk: " + _value.toString();
								// uid 0 stores a separate copy. The copy is filled from config's
								// JSON and then given a fresh id/time and the name row's value, so
								// config keeps its own id.
								if (_value.uid == 0) {
									String _log0 = "另存为 0: " + getConfig(ActCfgCenter.this).toJson();

									final GameConfigs.CenterModeConfig _clone = new GameConfigs.CenterModeConfig();
									_clone.parseJson(getConfig(ActCfgCenter.this).toJson());
									_clone.setIdAndTime(System.currentTimeMillis());
									_clone.gameName = getNameBtn(ActCfgCenter.this).getValue();
									String _log1 = "另存为 1: " + _clone.toJson();

									int _ret = PlayerStore.getInstance().addCustomCfg(_clone, new PlayerStore.ResultCallback() {
										@Override
										public void onResult(int statusCode, String message, long netId) {
											// The network id is recorded only for status 0 with a
											// non-negative id. The save prompt appears whether or
											// not the upload succeeded.
											if (statusCode == 0 && netId >= 0) {
												_clone.setNetId(netId);
												String _okSt = "同步云端成功: " + _clone.toJson();
											}
											else {
												String _errSt = "同步云端失败: " + _clone.toJson();
											}
											onSaveFinished(ActCfgCenter.this);
										}
									});
									// onSaveFinished runs here when addCustomCfg returns 0, and it
									// also runs from the callback above.
									if (_ret == 0) {
										onSaveFinished(ActCfgCenter.this);
									}
								}
								else if (_value.uid == 1) {
									getConfig(ActCfgCenter.this).gameName = getNameBtn(ActCfgCenter.this).getValue();
									int _ret = PlayerStore.getInstance().updateCustomCfg(getConfig(ActCfgCenter.this));
									if (_ret == 1) {
										onSaveFinished(ActCfgCenter.this);
									}
								}
								getListPopup(ActCfgCenter.this).dismiss();
							}
							else if (_actId == com.sys.lummic.lxView.ResultAction.Cancel) {
								if (getListPopup(ActCfgCenter.this) != null &&
										getListPopup(ActCfgCenter.this).isShowing()) {
									getListPopup(ActCfgCenter.this).dismiss();
								}
							}
						}
					});
			return 0;
		}
		else if (_nResult == 0) {
			// A config with no stored match gets a fresh id/time from the current millisecond
			// clock and the name row's value before it is added.
			config.setIdAndTime(System.currentTimeMillis());
			config.gameName = nameBtn.getValue();
			int _ret = PlayerStore.getInstance().addCustomCfg(config, new PlayerStore.ResultCallback() {
				@Override
				public void onResult(int statusCode, String message, long netId) {
					if (statusCode == 0 && netId >= 0) {
						getConfig(ActCfgCenter.this).setNetId(netId);
						String _okSt = "同步云端成功: " + getConfig(ActCfgCenter.this).toJson();
					}
					else {
						String _errSt = "同步云端失败: " + getConfig(ActCfgCenter.this).toJson();
					}
					onSaveFinished(ActCfgCenter.this);
				}
			});
			if (_ret == 0)
			{
				showSaveOkPrompt();
			}
		}
		return 0;
	}
	/**
	 * Returns -1 for an empty name, 1 when a player in any group has exactly that devName
	 * (compared case-sensitively), and 0 otherwise. Players without a name are skipped.
	 */
	private int checkNameTaken(String _newName)
	{
		if (TextUtils.isEmpty(_newName)) {
			return -1;
		}

		for (GameConfigs.PlayerGroup _wClip : config.playerGroups) {
			for (GameConfigs.PlayerGroup2 _pyIt : _wClip.items) {
				if (_pyIt.player != null && !TextUtils.isEmpty(_pyIt.player.devName)) {
					if (_pyIt.player.devName.equals(_newName)) {
						return 1;
					}
				}
			}
		}

		return 0;
	}
	/**
	 * _mode 1 sets the "bTouchBigin" flag and any other value clears it. The button handler passes
	 * 0 for the immediate start and 1 for the touch start. The game screen receives the config
	 * JSON and one address per required device.
	 */
	private void startGame(int _mode)
	{
		String _logSt = "Def配置: " + config.toJson().toString();

		// Connected devices are collected in the order getFilteredDevices returns them. Devices
		// that are not connected are ignored.
		List<String> _btList = new ArrayList<>();
		for (BleDevice _btIt : bleUtil.getFilteredDevices()) {
			if (_btIt.isConnected()) {
				_btList.add(_btIt.getAddress());
			}
		}

		int _alCount = adapter.sumItemValues();

		// The device count required by the groups is compared with the connected count. For
		// example, with two connected devices and a sum of 3, a toast reports 2 and the game does
		// not start.
		if (_btList.size() < _alCount) {
			String _text = String.format(Locale.ENGLISH, getString(R.string.promitview_devInsufficient), _btList.size());
			AppUtils.showToast(ActCfgCenter.this, _text);
			return;
		}
		try {
			ArrayList<String> _device = new ArrayList<>();

			// Only the first _alCount addresses are passed, so five connected devices and a sum of
			// 3 send three addresses. Empty addresses are skipped, which can make the list
			// shorter.
			for (int i = 0; i < _alCount; ++i) {
				String _macIt = null;
				if (i < _btList.size()) {
					_macIt = _btList.get(i);
				}
				if (!TextUtils.isEmpty(_macIt)) {
					_device.add(_macIt);
				}
			}

			Bundle _bundle = new Bundle();
			_bundle.putBoolean("bTouchBigin", _mode == 1);
			_bundle.putString("GmPianoCfg", config.toJson().toString());
			_bundle.putStringArrayList("DevList", _device);
			AppUtils.startActivityClearTop(ActCfgCenter.this, ActGmCenter.class, _bundle);
		}catch( Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Scales the height by 0.08 and clamps the result to 80..180. A height of 1600 gives 128, 800
	 * gives 64 and is raised to 80, and 3000 gives 240 and is lowered to 180.
	 */
	public static float clampSize(float _size)
	{
		return Math.min(Math.max(_size * 0.08f,80.0f), 180.0f);
	}
	private static float[] measureText(Paint _paint, String _text)
	{
		Rect rect = new Rect();
		_paint.getTextBounds(_text, 0, _text.length(), rect);
		float textWidth  = rect.width();
		float textHeight = rect.height();

		return new float[]{textWidth, textHeight};
	}

	/**
	 * Opens the input overlay prefilled with the name row's value. Empty input shows a toast and
	 * keeps the overlay open. The row always takes the new name, but config.gameName is written
	 * only when it was still empty. saveConfig later copies the row's value into the stored
	 * config.
	 */
	private void showNameInput(){
		inputWindow.show(getString(R.string.ActGm_gameNameTxt), com.sys.lummic.lxView.InputType.TEXT,
				nameBtn.getValue(), getString(R.string.ActGm_gameNameTxt), new com.sys.lummic.lxView.OnConfirmListener() {
					@Override
					public void onConfirm(lxIptWindows owner, String newName) {
						if (TextUtils.isEmpty(newName)) {
							AppUtils.showToast(ActCfgCenter.this, getString(R.string.setinfo_iptnameEmpty));
							return;
						}
						if (TextUtils.isEmpty(getConfig(ActCfgCenter.this).gameName)) {
							getConfig(ActCfgCenter.this).gameName = newName;
						}
						getNameBtn(ActCfgCenter.this).setValue(newName);
						owner.dismiss();
					}
				});
	}

	/**
	 * Writes the custom configs for the current user through PlayerStore, then shows the
	 * confirmation. Only the Ok result finishes the activity.
	 */
	private void showSaveOkPrompt()
	{
		PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());

		getPromptView().showDefault(getString(R.string.promitview_title),
				getString(R.string.promitview_gmCreatOkFinshAtc), getString(R.string.promitview_cancel),
				getString(R.string.promitview_determine), -1,
				new com.sys.lummic.lxView.PromitListener() {
					@Override
					public void onShow(lxPromitView promitView, TextView messageView) {
					}
					@Override
					public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult _result) {
						if (_result == com.sys.lummic.lxView.PromitResult.Ok) {
							ActCfgCenter.this.finish();
						}
					}
				});
	}

	/**
	 * The displayed name comes first from the Intent extra, then from the config's name for the
	 * app_language string, and finally from the default title. Refreshing also passes
	 * config.playerGroups to the adapter and rewrites the three game-section summaries from the
	 * config.
	 */
	private void refreshViews() {
		String _tmpName = null;
		if (TextUtils.isEmpty(gameNameCfg)) {
			_tmpName = config.getNameForLanguage(getString(R.string.app_language));
		}
		else {
			_tmpName = gameNameCfg;
		}
		if (TextUtils.isEmpty(_tmpName)) {
			_tmpName = getString(R.string.GmInFo_tle_Center);
		}
		nameBtn.setValue(_tmpName);

		gmCountView.setValueClamped(config.rounds);
		gmDurationView.setValueClamped(config.interval);
		// The switch is forced on whatever the loaded config says, and hitVoc is then read back
		// from the switch.
		allOnSwitch.setSwBtnState(true);
		config.hitVoc = allOnSwitch.getSwBtnState();
		allOffView.setValue(getString(config.lightOffSound.tid));

		adapter.setGroups(config.playerGroups);
		refreshDevCount();

		setLedOffText(config.lightOffMode, (float) config.lightOffTime);
		setDelayText(config.lightDelayMode, (float) config.lightDelayFixedTime, (float) config.lightDelayRandomMin, (float) config.lightDelayRandomMax);
		setDurationText(config.gameOverModel, config.gameOverFrequency, config.gameOverTime);
	}
	private void refreshDevCount() {
		devCountView.setText(getString(R.string.ActGm_devGoundCount));
		devCountView.setValueClamped(adapter.getGroupCount());
	}

	/**
	 * Every size comes from getContentHeight. With a height of 2000, rows are 130 px, the gap is
	 * 48 and the spacing is 24. Each title is a row tall, and its group starts 0.85 of a row below
	 * it, so the title overlaps the group by 15%. The layout needs contentHeight2, which
	 * onSizeChanged sets first.
	 */
	private void layoutViews() {
		getScreenWidth();
		float _rcH = getContentHeight();
		float itemHeight   = _rcH * 0.065f;
		float paddingDp    = _rcH * 0.06f * 0.4f;
		float topY         = contentHeight2;
		// The int cast truncates the half gap. For example, 48.6 × 0.5 becomes 24.
		float paddingDp2   = (int)(paddingDp * 0.5f);

		float genH = itemHeight * 2;
		float rcW  = contentWidth - paddingDp;

		refreshDevCount();
		adapter.setItemSize(rcW, itemHeight);
		int _space = (int) paddingDp2;
		adapter.setSpacing(_space);

		/* ---------- general section ---------- */
		float itemRounds = itemHeight * 0.25f;
		AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, itemRounds, generalGroup);
		ViewFactory.placeView(paddingDp, topY, contentWidth, itemHeight, generalTitle);
		topY += itemHeight * 0.85f;
		ViewFactory.placeView(paddingDp, topY, contentWidth, genH, generalGroup);
		topY += genH;

		// These offsets place the two general rows at 0 and one row, and they are reused below for
		// the second and third game rows.
		float rcY = 0;
		ViewFactory.placeView(0, rcY, contentWidth, itemHeight, gmCountView);
		rcY += itemHeight;
		ViewFactory.placeView(0, rcY, contentWidth, itemHeight, gmDurationView);
		float rcY2 = rcY + itemHeight;

		// The recycler height is the adapter's content height plus one spacing and one pixel. The
		// player group is two rows plus this height, so adding or removing groups or players
		// changes the group's height and shifts the game section.
		float lstH = adapter.computeContentHeight(itemHeight) + paddingDp2 + 1;
		float totalHei = itemHeight * 2 + lstH;

		String _logSt = "onUpdateScolView lstH: " + lstH;

		/* ---------- player section ---------- */
		AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, itemRounds, playerGroup);
		ViewFactory.placeView(paddingDp, topY, contentWidth, itemHeight, playerTitle);
		topY += itemHeight * 0.85f;
		ViewFactory.placeView(paddingDp, topY, contentWidth, totalHei, playerGroup);
		topY += totalHei;

		// Both rows share the top slot of the player group. onSetup hides allOnSwitch, so
		// allOffView is the one that shows.
		ViewFactory.placeView(0, 0, contentWidth, itemHeight, allOnSwitch);
		ViewFactory.placeView(0, 0, contentWidth, itemHeight, allOffView);
		float rcY3 = itemHeight;
		ViewFactory.placeView(0, rcY3, contentWidth, itemHeight, devCountView);
		listItemDecoration.setSpacing(_space, _space);
		// RecyclerView keeps a list of decorations. Removing before adding leaves exactly one copy
		// however many times layout runs.
		devRecycler.removeItemDecoration(listItemDecoration);
		devRecycler.addItemDecoration(listItemDecoration);

		ViewFactory.placeView(0, rcY3 + itemHeight, contentWidth, lstH, devRecycler);
		// Re-binds every cell so the new item size and spacing given to the adapter take effect.
		adapter.notifyDataSetChanged();
		AppUtils.setRoundBackground(0x20000000, 0, 0, itemRounds, devRecycler);

		/* ---------- game section ---------- */
		AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, itemRounds, gameGroup);
		ViewFactory.placeView(paddingDp, topY, contentWidth, itemHeight, gameTitle);
		topY += itemHeight * 0.85f;

		// The game section is three rows tall: LED off, LED delay and game duration, one row each.
		float totalN = itemHeight * 3;
		ViewFactory.placeView(paddingDp, topY, contentWidth, totalN, gameGroup);
		ViewFactory.placeView(0, 0, contentWidth, itemHeight, ledOffView);
		ViewFactory.placeView(0, rcY, contentWidth, itemHeight, ledDelayView);
		ViewFactory.placeView(0, rcY2, contentWidth, itemHeight, durationView);
	}

	/**
	 * Static entry point that callbacks use to reach the private name check.
	 */
	public static int isNameTaken(ActCfgCenter trackView, String _newName)
	{
		return trackView.checkNameTaken(_newName);
	}

	/**
	 * Static entry point that save callbacks use to reach the private confirmation prompt.
	 */
	public static void onSaveFinished(ActCfgCenter trackView)
	{
		trackView.showSaveOkPrompt();
	}
	private void showColorWindow(com.sys.lummic.lxView.ColorSelectListener listener) {
		lxSelColorView _color_ = new lxSelColorView(this);
		_color_.listener = listener;

		FrameLayout _contet_ = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		_contet_.addView(_color_);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float _scWid_ = dm.widthPixels;
		float _scHit_ = dm.heightPixels;
		float _wid_   = Math.min(_scWid_, _scHit_) * 0.6f;
		float _hit_   = _wid_;

		float _dx_ = (_scWid_ - _wid_) / 2.0f;
		float _dy_ = -_scHit_ + (_scHit_ - _hit_) / 2.0f;

		AppUtils.setFrameMargins(0, 0, _wid_, _hit_, _color_);
		AppUtils.setRoundBackground(0, 0, 0, 0.5f * _wid_, _color_);

		colorPopup = new PopupWindow(_contet_, (int) _wid_,  (int) _hit_);
		// PopupWindow消失时背景透明
		colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		colorPopup.setFocusable(true);
		colorPopup.setOutsideTouchable(true); // 设置同意在外点击消失
		// 刷新状态
		colorPopup.update();

		colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		colorPopup.showAsDropDown(topContainer, (int)_dx_, (int)_dy_);
	}

	/**
	 * Opens a full-screen colour picker seeded with the given colour. When BLE filtering is active
	 * the picker works in Led8x8 mode, and otherwise in plain colour mode. Because the width and
	 * height equal the screen, the offsets work out to 0 and minus the screen height.
	 */
	private void showLedColorWindow(GameConfigs.ColorOption _ledCr, com.sys.lummic.lxView.ColorSelectListener listener) {
		com.sys.lummic.lxView.ColorMode _mode   = (BleUtil.getInstance().isFiltering()) ? com.sys.lummic.lxView.ColorMode.Led8x8 : com.sys.lummic.lxView.ColorMode.Color;
		lxSelColorView _color_ = new lxSelColorView(this, _mode, _ledCr);
		_color_.listener = listener;

		FrameLayout _contet_ = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		_contet_.addView(_color_);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float _scWid_ = dm.widthPixels;
		float _scHit_ = dm.heightPixels;
		float _wid_   = _scWid_;
		float _hit_   = _scHit_;

		float _dx_ = (_scWid_ - _wid_) / 2.0f;
		float _dy_ = -_scHit_ + (_scHit_ - _hit_) / 2.0f;

		AppUtils.setFrameMargins(0, 0, _wid_, _hit_, _color_);

		// The popup is rebuilt on each call and stored in colorPopup, so the picker callbacks
		// dismiss the newest one.
		colorPopup = new PopupWindow(_contet_, (int) _wid_,  (int) _hit_);
		// PopupWindow消失时背景透明
		colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		colorPopup.setFocusable(true);
		colorPopup.setOutsideTouchable(true); // 设置同意在外点击消失
		// 刷新状态
		colorPopup.update();

		colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		colorPopup.showAsDropDown(topContainer, (int)_dx_, (int)_dy_);
	}

	/**
	 * Opens the game-over picker. Its width is 80% of the shorter screen side and its height is
	 * seven title rows of 6% of the screen height. On a 1080×1920 screen that gives 864 by 806.4,
	 * with dx = (1080−864)/2 = 108 and dy = −1920 + (1920−806.4)/2 ≈ −1363. The negative dy lifts
	 * the popup from the anchor's bottom edge toward the screen centre.
	 */
	private void showGmTmsWindow(String _title, int _model, int _count, int _tos, com.sys.lummic.lxView.OnConfirmListener listener) {
		FrameLayout _contet_ = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		lxGmTmsView _dySet_ = lxGmTmsView.create(ActCfgCenter.this, _contet_, _title, _model, _count, _tos, listener);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float _scWid_ = dm.widthPixels;
		float _scHit_ = dm.heightPixels;

		float _wid_  = 0.0f;
		float _hit_  = 0.0f;
		_wid_  = Math.min(_scWid_, _scHit_) * 0.8f;
		_hit_  = _scHit_ * 0.06f * 7;

		float _titleS_ = _scHit_ * 0.06f;
		float _contS_  = _titleS_ * 0.20f;

		float _dx_ = (_scWid_ - _wid_) / 2.0f;
		float _dy_ = -_scHit_ + (_scHit_ - _hit_) / 2.0f;

		_dySet_.setTitleSize(_titleS_, _contS_);
		AppUtils.setFrameMargins(0, 0, _wid_, _hit_, _dySet_);

		if (gmTmsPopup != null && gmTmsPopup.isShowing()) {
			gmTmsPopup.dismiss();
		}
		gmTmsPopup = new PopupWindow(_contet_, (int) _wid_,  (int) _hit_);
		// PopupWindow消失时背景透明
		gmTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		gmTmsPopup.setFocusable(true);
		gmTmsPopup.setOutsideTouchable(true); // 设置同意在外点击消失
		// 刷新状态
		gmTmsPopup.update();
		gmTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		gmTmsPopup.showAsDropDown(topContainer, (int)_dx_, (int)_dy_);
	}
	/**
	 * Same centred sizing as the game-over window, seven rows tall. The dialog is seeded with the
	 * delay mode, the fixed time and the random min/max. Its callback writes the choice back
	 * through ledDelayView's handler.
	 */
	private void showDlyTmsWindow(String _title, int _type, float _tos, float _min, float _max, com.sys.lummic.lxView.DlyConfirmListener listener) {
		FrameLayout _contet_ = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

		lxDlyTmsView _dySet_ = lxDlyTmsView.create(ActCfgCenter.this, _contet_, _title, _type, _tos, _min, _max, listener);
		_dySet_.setFixedRange(_tos, 0.5f, 10, 0.5f);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float _scWid_ = dm.widthPixels;
		float _scHit_ = dm.heightPixels;

		float _wid_  = 0.0f;
		float _hit_  = 0.0f;
		_wid_  = Math.min(_scWid_, _scHit_) * 0.8f;
		_hit_  = _scHit_ * 0.06f * 7;

		float _titleS_ = _scHit_ * 0.06f;
		float _contS_  = _titleS_ * 0.20f;

		float _dx_ = (_scWid_ - _wid_) / 2.0f;
		float _dy_ = -_scHit_ + (_scHit_ - _hit_) / 2.0f;

		_dySet_.setTitleMetrics(_titleS_, _contS_);
		AppUtils.setFrameMargins(0, 0, _wid_, _hit_, _dySet_);

		if (dlyTmsPopup != null && dlyTmsPopup.isShowing()) {
			dlyTmsPopup.dismiss();
		}
		dlyTmsPopup = new PopupWindow(_contet_, (int) _wid_,  (int) _hit_);
		// PopupWindow消失时背景透明
		dlyTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		dlyTmsPopup.setFocusable(true);
		dlyTmsPopup.setOutsideTouchable(true); // 设置同意在外点击消失
		// 刷新状态
		dlyTmsPopup.update();
		dlyTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		dlyTmsPopup.showAsDropDown(topContainer, (int)_dx_, (int)_dy_);
	}
	/**
	 * Same centred sizing, but six rows tall. It opens the one-value delay dialog used for the
	 * LED-off setting and shares dlyTmsPopup with the seven-row delay window.
	 */
	public final void showDelayFixedWindow(String _title, int _type, float _fixed, com.sys.lummic.lxView.Dly1ConfirmListener listener) {
		FrameLayout _contet_ = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

		lxDlyTmsView1 _dySet_ = lxDlyTmsView1.create(ActCfgCenter.this, _contet_, _title, _type, _fixed, listener);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float _scWid_ = dm.widthPixels;
		float _scHit_ = dm.heightPixels;

		float _wid_  = 0.0f;
		float _hit_  = 0.0f;
		_wid_  = Math.min(_scWid_, _scHit_) * 0.8f;
		_hit_  = _scHit_ * 0.06f * 6;

		float _titleS_ = _scHit_ * 0.06f;
		float _contS_  = _titleS_ * 0.20f;

		float _dx_ = (_scWid_ - _wid_) / 2.0f;
		float _dy_ = -_scHit_ + (_scHit_ - _hit_) / 2.0f;

		_dySet_.setTitleMetrics(_titleS_, _contS_);
		AppUtils.setFrameMargins(0, 0, _wid_, _hit_, _dySet_);

		if (dlyTmsPopup != null && dlyTmsPopup.isShowing()) {
			dlyTmsPopup.dismiss();
		}
		dlyTmsPopup = new PopupWindow(_contet_, (int) _wid_,  (int) _hit_);
		// PopupWindow消失时背景透明
		dlyTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		dlyTmsPopup.setFocusable(true);
		dlyTmsPopup.setOutsideTouchable(true); // 设置同意在外点击消失
		// 刷新状态
		dlyTmsPopup.update();
		dlyTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		dlyTmsPopup.showAsDropDown(topContainer, (int)_dx_, (int)_dy_);
	}


	/**
	 * Shows nothing for a null or empty list. _type is handed to createWithIndex as the
	 * preselected value; callers pass a uid, or -1 for the save-type choice.
	 */
	private void showSoundList(String _title, int _type, List<com.sys.lummic.lxView.SoundItem> _items,
							   com.sys.lummic.lxView.ResultListener listener) {
		if (_items == null || _items.size() == 0) {
			return;
		}

		FrameLayout _contet_ = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		lxSelSoundView _selView_ = lxSelSoundView.createWithIndex(ActCfgCenter.this, _contet_, _title, _type, _items, listener);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float _scWid_ = dm.widthPixels;
		float _scHit_ = dm.heightPixels;

		float _itmH_ = _scHit_ * 0.06f;
		float _contS_  = _itmH_ * 0.20f;

		float _wid_ = Math.min(_scWid_, _scHit_) * 0.70f;
		// The height is the items plus two rows plus two margins, capped at 60% of the screen
		// height. With a height of 1920 a row is 115.2. Seven items need 1082.88 and fit, while
		// ten items need 1428.48 and are cut to 1152.
		float _hit_ = (_items.size() + 2) * _itmH_ + _contS_ * 2;
		float _hit2_ = _scHit_ * 0.60f;
		_hit_ = Math.min(_hit_, _hit2_);

		float _dx_ = (_scWid_ - _wid_) / 2.0f;
		float _dy_ = -_scHit_ + (_scHit_ - _hit_) / 2.0f;

		_selView_.setMetrics(_itmH_, _contS_);
		AppUtils.setFrameMargins(0, 0, _wid_, _hit_, _selView_);
		AppUtils.setRoundBackground(0, 0, 0, _contS_, _selView_);

		if (listPopup != null && listPopup.isShowing()) {
			listPopup.dismiss();
		}
		listPopup = new PopupWindow(_contet_, (int) _wid_,  (int) _hit_);
		// PopupWindow消失时背景透明
		listPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		listPopup.setFocusable(true);
		listPopup.setOutsideTouchable(true); // 设置同意在外点击消失
		// 刷新状态
		listPopup.update();

		listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		listPopup.showAsDropDown(topContainer, (int)_dx_, (int)_dy_);
	}
	/**
	 * Same sizing as showSoundList, but the current entry is preselected by its name (_content)
	 * through createWithName.
	 */
	private void showSoundListWithTitle(String _title, String _content, List<com.sys.lummic.lxView.SoundItem> _items,
										com.sys.lummic.lxView.ResultListener listener) {
		if (_items == null || _items.size() == 0) {
			return;
		}

		FrameLayout _contet_ = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		lxSelSoundView _selView_ = lxSelSoundView.createWithName(ActCfgCenter.this, _contet_, _title,
				_content, _items, listener);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float _scWid_ = dm.widthPixels;
		float _scHit_ = dm.heightPixels;

		float _itmH_ = _scHit_ * 0.06f;
		float _contS_  = _itmH_ * 0.20f;

		float _wid_ = Math.min(_scWid_, _scHit_) * 0.70f;
		float _hit_ = (_items.size() + 2) * _itmH_ + _contS_ * 2;
		float _hit2_ = _scHit_ * 0.60f;
		_hit_ = Math.min(_hit_, _hit2_);


		float _dx_ = (_scWid_ - _wid_) / 2.0f;
		float _dy_ = -_scHit_ + (_scHit_ - _hit_) / 2.0f;

		_selView_.setMetrics(_itmH_, _contS_);
		AppUtils.setFrameMargins(0, 0, _wid_, _hit_, _selView_);
		AppUtils.setRoundBackground(0, 0, 0, _contS_, _selView_);

		if (listPopup != null && listPopup.isShowing()) {
			listPopup.dismiss();
		}
		listPopup = new PopupWindow(_contet_, (int) _wid_,  (int) _hit_);
		// PopupWindow消失时背景透明
		listPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		listPopup.setFocusable(true);
		listPopup.setOutsideTouchable(true); // 设置同意在外点击消失
		// 刷新状态
		listPopup.update();

		listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		listPopup.showAsDropDown(topContainer, (int)_dx_, (int)_dy_);
	}

	public float getItemSize() {
		return cellSize;
	}

	/**
	 * Mode 2 shows the count and the time, mode 1 the count only, and any other mode the time
	 * only. %.0f rounds, so the mode 2 arguments 30 and 60 render as count "30" and time "60" with
	 * their unit strings.
	 */
	public final void setDurationText(int _index, float _count, float _tos)
	{
		String _cntStr = String.format(Locale.ENGLISH, "%.0f%s", _count, getString(R.string.gmOvtype_countTos_unit));
		String _tosStr = String.format(Locale.ENGLISH, "%.0f%s", _tos,   getString(R.string.gmOvtype_Tos_unit));

		String _logSt = "onSetDurTmeState: " + _index + "  " + _cntStr + "  " + _tosStr;
		StringBuffer _buf_ = new StringBuffer();
		if (_index == 2){
			_buf_.append(_cntStr);
			_buf_.append(" / ");
			_buf_.append(_tosStr);
		}
		else if (_index == 1) {
			_buf_.append(_cntStr);
		}
		else {
			_buf_.append(_tosStr);
		}
		durationView.setValue(_buf_.toString());
	}
	/**
	 * Only mode 1 shows a time, with one decimal, for example "…:1.5s". Every other mode shows the
	 * plain label.
	 */
	public final void setLedOffText(int _index, float _tos)
	{
		String _txt0 = getString(R.string.offledtype_Hit);
		String _txt1 = getString(R.string.offledtype_HitTos);

		String _rText = _txt0;
		if (_index == 1) {
			_rText = String.format(Locale.ENGLISH, "%s:%.1fs", _txt1, _tos);
		}
		ledOffView.setValue(_rText);
	}
	/**
	 * Mode 1 shows the fixed time and mode 2 the random range, for example "…[0.5, 2.0]s". Mode 0
	 * and any unknown mode show the empty label.
	 */
	public final void setDelayText(int _index, float _tos, float _min, float _max)
	{
		String _txt0 = getString(R.string.onLedDlyType_empty);
		String _txt1 = getString(R.string.onLedDlyType_fixed);
		String _txt2 = getString(R.string.onLedDlyType_random);

		String _rText = _txt0;
		if (_index == 1) {
			_rText = String.format(Locale.ENGLISH, "%s:%.1fs", _txt1, _tos);
		}
		else if (_index == 2) {
			_rText = String.format(Locale.ENGLISH, "%s[%.1f, %.1f]s", _txt2, _min, _max);
		}
		else {
			_rText = getString(R.string.onLedDlyType_empty);
		}
		ledDelayView.setValue(_rText);
	}


	/**
	 * A ListView adapter for DeviceConfig rows. Each row has a name on the left, a round colour
	 * swatch in a centred square, and a sound button on the right. The row size must be set
	 * through setItemSize before cells are created, because recycled cells keep the size they were
	 * built with.
	 */
	public static class SetItemAdapter extends BaseAdapter {
		public Context context = null;
		public LayoutInflater inflater = null;

		public List<GameConfigs.DeviceConfig> items = null;
		public float itemWidth  = 0;
		public float itemHeight = 0;
		public float iconSize = 0;

		public View.OnClickListener clickListener = null;
		public com.sys.lummic.lxView.OnTapListener btnListener = null;

		public SetItemAdapter(Context context, List<GameConfigs.DeviceConfig> items,
							  View.OnClickListener _clickLis, com.sys.lummic.lxView.OnTapListener _btnLis) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.clickListener = _clickLis;
			this.btnListener = _btnLis;
		}
		public List<GameConfigs.DeviceConfig> getItems() {
			return items;
		}
		public void setItemSize(float _width, float _height) {
			itemWidth = _width;
			itemHeight = _height;
		}

		/**
		 * Replaces the list reference and asks the ListView to redraw.
		 */
		public void setItems(List<GameConfigs.DeviceConfig> newItems) {
			items = newItems;
			notifyDataSetChanged();
		}

		/**
		 * Only the size is used. ListView children need AbsListView.LayoutParams, so x and y
		 * cannot be applied here.
		 */
		public final void setCellLayout(float _x, float _y, float _width, float _height, View _view) {
			AbsListView.LayoutParams _U_R = new  AbsListView.LayoutParams((int)_width, (int)_height);
			_view.setLayoutParams(_U_R);
		}
		/**
		 * Positions a child inside the row's FrameLayout through its top and left margins.
		 */
		public final void setMarginLayout(float _x, float _y, float _width, float _height, View _view) {
			FrameLayout.LayoutParams _U_M = new  FrameLayout.LayoutParams((int)_width, (int)_height);
			_U_M.setMargins((int)_x, (int)_y, 0, 0);
			_view.setLayoutParams(_U_M);
		}

		/**
		 * Null entries are left unbound. An empty devName falls back to a 1-based label, so
		 * position 0 shows "Pod 1". The swatch is filled with the item's colour, with a 1 px dark
		 * border and a radius of half iconSize, which makes it round.
		 */
		public final void bindItem(int position, ItemHolder holder) {
			GameConfigs.DeviceConfig _item = items.get(position);
			if (_item == null) {
				return;
			}
			holder.setItemData(_item);

			String _dName = _item.devName;
			if (TextUtils.isEmpty(_dName)) {
				_dName = "Pod " + (position + 1);
			}
			holder.getTitleView().setText(_dName);
			holder.getSwitchBtn().setText(_item.ring.tid);

			int _sclorT = _item.color.color;
			AppUtils.setRoundBackground(_sclorT, 1, 0xFF333333, iconSize * 0.5f, holder.getIconBox());
		}
		/**
		 * ListView only has children for the visible rows, so the child index is the position
		 * minus the first visible position. For example, position 6 with the first visible row at
		 * 4 is child 2. Rows that are off screen are bound when they scroll in.
		 */
		public void refreshVisibleItem(int position, ListView listView) {
			int firstVisible = listView.getFirstVisiblePosition();
			int lastVisible = listView.getLastVisiblePosition();

			// 只刷新可见范围内的item
			if (position >= firstVisible && position <= lastVisible) {
				View itemView = listView.getChildAt(position - firstVisible);
				ItemHolder holder = (ItemHolder) itemView.getTag();
				bindItem(position, holder);
			}
		}
		@Override
		public int getCount() { return items.size(); }

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemViews  = null;
			ItemHolder holder = null;
			// New cells are built once, with the holder tagged on the row and on its clickable
			// children, so the listeners can find the row data from the clicked view.
			if (convertView == null) {
				FrameLayout  itemLayout = new FrameLayout(context);
				holder = new ItemHolder(context);
				holder.setTitleView(ViewFactory.createTextView(context, itemLayout, null, 0xFF626262, 0xFF626262, -1, clickListener));
				holder.setIconBox(ViewFactory.createClickFrame(context, itemLayout, 0, clickListener));
				holder.setContentBox(ViewFactory.createFrame(context, holder.getContentBox(), 0));
				holder.setSwitchBtn(lxHTextBtn.createWithTextLeft(context, itemLayout, R.mipmap.it_nextsound_sel, R.mipmap.it_nextsound_sel, null,
						0xFF626262, 0xFF626262, true, btnListener));
				holder.setRootLayout(ViewFactory.createFrame(context, itemLayout, 0x80666666));

				holder.getSwitchBtn().setIconScl(0.5f, 1);
				holder.getSwitchBtn().setGy(1);

				itemLayout.setTag(holder);
				holder.getContentBox().setTag(holder);
				holder.getSwitchBtn().setTag(holder);
				holder.getTitleView().setTag(holder);

				float _x_ = 0;
				float _y_ = 0;
				float _w_ = itemWidth;
				float _h_ = itemHeight;

				// The two side parts share the width left over after a square of the row height.
				// With w = 600 and h = 100 each side is 250, the icon is 40 and its inset is 30.
				float _sw_ = (_w_ - _h_) / 2.0f;
				float _ico_ = _h_ * 0.40f;
				// Stored on the adapter so bindItem can round the swatch. It is updated only when
				// a new cell is built.
				iconSize = _ico_;
				setCellLayout(_x_, _y_, _w_, _h_, itemLayout);
				setMarginLayout(_x_, _y_, _sw_, _h_, holder.getTitleView());
				setMarginLayout(_x_ + _sw_, _y_, _h_, _h_, holder.getContentBox());
				float _im_ = (_h_ - _ico_) / 2.0f;
				setMarginLayout(_x_ + _im_, _y_ + _im_, _ico_, _ico_, holder.getIconBox());
				setMarginLayout(_x_ + _sw_ + _h_, _y_, _sw_, _h_, holder.getSwitchBtn());

				// A 1 px divider along the bottom edge, hidden on the last row.
				setMarginLayout(0, _h_ - 1, _w_, 1.0f, holder.getRootLayout());

				holder.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.30f * _h_);
				String _logSt = String.format(Locale.ENGLISH, "SetItemView 0: %d  x:%.1f  y:%.1f", position, _w_, _h_);
				itemViews = itemLayout;
			}
			else {
				itemViews  = convertView;
				holder = (ItemHolder) itemViews.getTag();
			}

			holder.getRootLayout().setVisibility(position==items.size()-1 ? View.GONE : View.VISIBLE);
			String _posSt = "getView position: " + position;
			bindItem(position, holder);
			return itemViews;
		}





		/**
		 * Holds the views of one row and the DeviceConfig last bound to it. It is stored as the
		 * tag of the row and of its clickable parts.
		 */
		public static class ItemHolder {
			public Context context = null;
			public GameConfigs.DeviceConfig itemData = null;

			public FrameLayout rootLayout  = null;
			public TextView    titleView   = null;
			public ViewGroup         contentBox  = null;
			public ViewGroup         iconBox     = null;

			public lxHTextBtn switchBtn = null;

			public ItemHolder(Context ctx) {
				context = ctx;
			}
			public FrameLayout getRootLayout() {
				return rootLayout;
			}
			public TextView getTitleView() {
				return titleView;
			}
			public ViewGroup getIconBox() {
				return contentBox;
			}
			public ViewGroup getContentBox() {
				return iconBox;
			}
			public lxHTextBtn getSwitchBtn() {
				return switchBtn;
			}
			public void setRootLayout(FrameLayout rootLayout) {
				this.rootLayout = rootLayout;
			}
			public void setTitleView(TextView titleView) {
				this.titleView = titleView;
			}
			public void setContentBox(ViewGroup contentBox) {
				this.contentBox = contentBox;
			}
			public void setIconBox(ViewGroup iconBox) {
				this.iconBox = iconBox;
			}
			public void setItemData(GameConfigs.DeviceConfig itemData) {
				this.itemData = itemData;
			}
			public void setSwitchBtn(lxHTextBtn switchBtn) {
				this.switchBtn = switchBtn;
			}
		}
	}


	@Override
	public void onSetup() {
		Intent this_intent = getIntent();
		// Both extras are optional. Without "GmPianoCfg" the config keeps its defaults.
		gameNameCfg = this_intent.getStringExtra("GmInFoNameCfg");

		String _cfgStr = this_intent.getStringExtra("GmPianoCfg");
		if(TextUtils.isEmpty(_cfgStr)) {
			String _defSt = "配置 默认: " + config.toJson();
		}
		else {
			try {
				// A malformed string throws and is caught here, and the config keeps whatever
				// parseJson had set. A non-zero parse result is only logged.
				int _result = config.parseJson(new JSONObject(_cfgStr));
				if (_result != 0) {
					String _loadSt = String.format(Locale.ENGLISH, "配置 加载: [%d]:%s", _result, _cfgStr);
					String _parseSt = String.format(Locale.ENGLISH, "配置 解析: [%d]:%s", _result, config.toJson().toString());
				}
			}catch(Exception e){

			}
		}
		PlayerStore.PlayerItem _ply1 = PlayerStore.getInstance().getPlyItemByType(0);
		PlayerStore.PlayerItem _ply2 = PlayerStore.getInstance().getPlyItemByType(1);
		boolean _isPly1 = false;
		boolean _isPly2 = false;
		// First pass: finds whether the nicknames of the type-0 and type-1 store players already
		// appear in any group. The labelled break stops scanning once both are found.
		OUT_LAB:
		for (GameConfigs.PlayerGroup _wIt : config.playerGroups) {
			for (GameConfigs.PlayerGroup2 _pIt : _wIt.items) {
				if (_pIt.player != null && !TextUtils.isEmpty(_pIt.player.devName)) {
					if (_ply1 != null) {
						if (_pIt.player.devName.equals(_ply1.nickname)) {
							_isPly1 = true;
						}
					}
					if (_ply2 != null) {
						if (_pIt.player.devName.equals(_ply2.nickname)) {
							_isPly2 = true;
						}
					}
					if (_isPly1 && _isPly2) {
						break OUT_LAB;
					}
				}
			}
		}
		// Second pass: _id counts only the players that have no name. The first unnamed player
		// takes the type-0 nickname and the second the type-1 nickname, each only if that nickname
		// is unused. All others get "<default> g-p", numbered from 1. For example, if neither
		// nickname is used, player 1-2 gets the type-1 nickname and player 2-1 gets "<default>
		// 2-1".
		int _id = 0;
		for (int _wi = 0; _wi < config.playerGroups.size(); ++_wi) {
			GameConfigs.PlayerGroup _wIt = config.playerGroups.get(_wi);
			for (int _pi = 0; _pi < _wIt.items.size(); ++_pi) {
				GameConfigs.PlayerGroup2 _pIt = _wIt.items.get(_pi);
				if (_pIt.player != null && TextUtils.isEmpty(_pIt.player.devName)) {

					PlayerStore.PlayerItem _plyIt = null;
					if (_id == 0 && !_isPly1) {
						_isPly1 = true;
						_plyIt  = _ply1;
					}
					if (_id == 1 && !_isPly2) {
						_isPly2 = true;
						_plyIt  = _ply2;
					}
					_id++;

					String _plName = getString(R.string.ActGm_playerDefalut) + " " + (_wi + 1) + "-" + (_pi + 1);
					_pIt.player.devName = (_plyIt != null) ? _plyIt.nickname : _plName;
				}
			}
		}

		// All the views below hang off these two containers, and the popups anchor to
		// topContainer.
		topContainer = getMainView(1);
		bottomContainer = getMainView(2);
		if (topContainer == null) {
			return ;
		}
		topContainer.setVisibility(View.VISIBLE);
		topContainer.setBackgroundColor(0xFFF2F2F2);

		bottomContainer.setVisibility(View.VISIBLE);
		inputWindow = new lxIptWindows(this);
		bottomContainer.addView(inputWindow);

		backBtn = ViewFactory.createImageButton(this, topContainer, false,
				R.mipmap.returnbtn_nor, R.mipmap.returnbtn_nor, this);
		titleView   = ViewFactory.createTextView(this, topContainer, getString(R.string.GmInFo_tle_Center),
				0xFF626262, 0xFF626262, 0, null);
		devListBtn  = ViewFactory.createImageButton(this, topContainer, false,
				R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);
		topBottomDiv = ViewFactory.createFrame(this, topContainer, 0x80666666);

		scrollView = new ScrollView(this);
		topContainer.addView(scrollView);
		contentLayout = ViewFactory.createFrame(this, scrollView, 0x00000000);

		nameBtn = ViewFactory.createRowTextBtn(this, contentLayout, getString(R.string.ActGm_gameNameTxt),
				null, this);
		nameBtn.setColors(0xFF626262, 0x80626262, 0x80666666);
		nameBtn.setNextImgVisb(true);
		nameBtn.setNextImg(R.mipmap.it_nexticon_sel);

		infoTitle  = ViewFactory.createTextView(this, contentLayout, getString(R.string.ActGm_infoTle),
				0xFF626262, 0xFF626262, -1, null);
		tipText = ViewFactory.createTextView(this, contentLayout, getString(R.string.GmInFo_tip_Center),
				0x80626262, 0x80626262, -1, null);
		tipText.setSingleLine(false);
		tipText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		generalTitle = ViewFactory.createTextView(this, contentLayout, getString(R.string.ActGm_generalTle),
				0xFF626262, 0xFF626262, -1, null);
		generalGroup = ViewFactory.createFrame(this, contentLayout,0xFFFFFFFF);

		playerTitle  = ViewFactory.createTextView(this, contentLayout, getString(R.string.ActGm_playerTle),
				0xFF626262, 0xFF626262, -1, null);
		playerGroup = ViewFactory.createFrame(this, contentLayout,0xFFFFFFFF);

		gameTitle    = ViewFactory.createTextView(this, contentLayout, getString(R.string.ActGm_gameTle),
				0xFF626262, 0xFF626262, -1, null);
		gameGroup    = ViewFactory.createFrame(this, contentLayout,0xFFFFFFFF);

		devCountView = lxTbtbView.createWithClickListener(this, playerGroup, getString(R.string.ActGm_devGoundCount),
				true, 1, 1, 50, this);
		devRecycler = new RecyclerView(this);
		playerGroup.addView(devRecycler);

		// The adapter receives every row and group listener defined above. The grid's span count
		// and per-item span sizes both come from it.
		adapter = new TrackGroupAdapter(this, devRecycler, 0xFF626262, this,
				ledColorListener, cellClickListener, cellBtnListener, tbtbListener, rlTextListener);
		devRecycler.setHasFixedSize(true);

		GridLayoutManager lao = new GridLayoutManager(this, adapter.getMode());
		SpanSizeLookup oss = new SpanSizeLookup(adapter, lao);
		lao.setSpanSizeLookup(oss);
		devRecycler.setLayoutManager(lao);
		devRecycler.setAdapter(adapter);

		gmCountView    = lxTbtbView.createWithClickListener(this, generalGroup, getString(R.string.ActGm_generalGmCount),
				true, 1, 1, 20, this );
		gmDurationView = lxTbtbView.createWithClickListener(this, generalGroup, getString(R.string.ActGm_generalGmTsDur),
				false, 30, 1, 60, this);

		// config.plyItInfo.id takes the sound uid of the first store player, or 0 when there is
		// none.
		PlayerStore.PlayerItem item = PlayerStore.getInstance().getPlyItem(0);
		String _name = item == null ? getString(R.string.ActGm_playerPlySund) : item.nickname;

		config.plyItInfo.id = item == null ? 0 : item.sound.uid;
		allOnSwitch  = lxRlTextView.createWithMid(this, playerGroup, getString(R.string.ActGm_allAtOnceOnSound),
				null, true, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this );

		allOffView     = lxRlTextView.create(this, playerGroup, getString(R.string.ActGm_allAtOnceOffLam),
				null, true, R.mipmap.it_nextsound_sel, this );
		allOnSwitch.setVisibility(View.GONE);

		ledOffView     = lxRlTextView.create(this, gameGroup, getString(R.string.ActGm_gameOffLed),
				null, true, R.mipmap.it_nexticon_sel, this );
		ledDelayView   = lxRlTextView.create(this, gameGroup, getString(R.string.ActGm_gameOnDely),
				null, true, R.mipmap.it_nexticon_sel, this );
		durationView   = lxRlTextView.create(this, gameGroup, getString(R.string.ActGm_gameDurTme),
				null, false, R.mipmap.it_nexticon_sel, this );

		startNowBtn    = ViewFactory.createButton(this, topContainer, false,
				getString(R.string.ActGm_btn_nowStart),0xFF626262, 0x80626262, this);
		startTouchBtn  = ViewFactory.createButton(this, topContainer, false,
				getString(R.string.ActGm_btn_tuchStart),0xFF626262, 0x80626262, this);
		saveBtn       = ViewFactory.createButton(this, topContainer, false,
				getString(R.string.ActGm_btn_save),0xFF626262, 0x80626262, this);
		// Must run last, because it fills views and the adapter that are created above.
		refreshViews();
	}
	@Override
	public void onSizeChanged(float w, float h) {
		// Header rows are 6.5% of the height, the bottom buttons 5%, and the gap 2.4%. With h =
		// 2000 these are 130, 100 and 48.
		cellSize = clampSize(h);
		float _itemH_ = h * 0.065f;
		float _padD_  = h * 0.05f;
		float _itmD_  = h * 0.06f * 0.4f;

		float _secTileSize_ = _itemH_ * 0.33f;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _secTileSize_);

		ViewFactory.placeView(0,  0, w, h, bottomContainer);
		ViewFactory.placeView(0,  0, w, h, inputWindow);
		ViewFactory.placeView(0,  0, w, _itemH_, titleView);
		ViewFactory.placeView(0,  0, _itemH_, _itemH_, backBtn);
		ViewFactory.placeView(w - _itemH_,  0, _itemH_, _itemH_, devListBtn);
		float _topY_ = _itemH_;
		ViewFactory.placeView(0,  _topY_, w, 1, topBottomDiv);

		float _listY = _topY_ + _itmD_ * 0.5f;
		// The scroll area starts half a gap below the header line and leaves room at the bottom
		// for a gap, the button row and another gap. With h = 2000 it starts at 154 and is 1650
		// tall, so the buttons sit at 1852.
		float _listH = h - _listY - (_itmD_ + _padD_ + _itmD_);

		contentWidth = w - _itmD_ * 2.0f;

		ViewFactory.placeView(0,  _listY, w, _listH, scrollView);
		_listY += _listH + _itmD_;
		// -2 is the platform's WRAP_CONTENT value, so the scroll content grows with the stacked
		// sections. The extra bottom padding keeps the last section clear of the scroll edge.
		ViewFactory.placeView(0,  0, w, -2, contentLayout);
		contentLayout.setPadding(0, 0, 0, (int)(_padD_ * 2.0f));

		// Three equal buttons separated by gaps. With w = 1080 the content width is 984, each
		// button is 296 wide and the x positions are 48, 392 and 736.
		float _btnW  = (contentWidth - _itmD_ * 2.0f) / 3.0f;
		float _btnStep = _itmD_ + _btnW;
		ViewFactory.placeView(_itmD_,  _listY, _btnW, _padD_, startNowBtn);
		ViewFactory.placeView(_btnStep + _itmD_,  _listY, _btnW, _padD_, startTouchBtn);
		ViewFactory.placeView(_btnStep * 2.0f + _itmD_,  _listY, _btnW, _padD_, saveBtn);

		float     _rnd_ = _padD_ * 0.25f;
		AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, _rnd_, startNowBtn);
		AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, _rnd_, startTouchBtn);
		AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, _rnd_, saveBtn);

		float     _btnS_ = _padD_ * 0.3f;
		startNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, _btnS_);
		startTouchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, _btnS_);
		saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, _btnS_);

		float     _tleH_ = _itemH_;
		float     _capS_ = _secTileSize_;
		float     _txtS_ = _tleH_ * 0.25f;

		infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _capS_);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _txtS_);
		generalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _capS_);
		playerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _capS_);
		gameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _capS_);


		// The top of the scroll content is the info title, a two-row tip, then the name row and a
		// gap. With 130 px rows contentHeight2 is 110.5 + 260 + 178 = 548.5.
		float     _fullH_ = 0;
		ViewFactory.placeView(_itmD_,  _fullH_, contentWidth, _tleH_, infoTitle);
		_fullH_ += 0.85f * _tleH_;
		ViewFactory.placeView(_itmD_,  _fullH_, contentWidth, _tleH_*2, tipText);
		_fullH_ += _tleH_ * 2;

		nameBtn.setIdnPdScl(_itmD_ / _tleH_);
		nameBtn.setValueRPdScl(_itmD_ / _tleH_);
		ViewFactory.placeView(0, _fullH_, w, _tleH_, nameBtn);
		_fullH_ += _tleH_ + _itmD_;

		contentHeight2 = _fullH_;
		layoutViews();
	}

	@Override
	public void onUiRefresh() {
		super.onUiRefresh();
	}

	/**
	 * The general steppers write straight into rounds and interval. The group-count stepper adds a
	 * named group or removes the last one through the adapter, then relays out the form so the
	 * recycler height matches.
	 */
	@Override
	public void onClickType(lxTbtbView trackView, com.sys.lummic.lxView.ClickType cbkType) {
		if (trackView == gmCountView) {
			String _logSt = "onlxTbtbViewCbk 1: " + cbkType + "  " + trackView.getValue();
			config.rounds = trackView.getValue();
		}
		else if (trackView == gmDurationView) {
			String _logSt = "onlxTbtbViewCbk 2: " + cbkType + "  " + trackView.getValue();
			config.interval = trackView.getValue();
		}
		else if (trackView == devCountView) {
			if (cbkType == com.sys.lummic.lxView.ClickType.AddBtn) {
				adapter.addGroup(adapter.createNamedGroup(this));
				layoutViews();
			} else if (cbkType == com.sys.lummic.lxView.ClickType.SubBtn) {
				adapter.removeLastGroup();
				layoutViews();
			}
			String _logSt = "onlxTbtbViewCbk: " + config.toJson();
		}
	}

	/**
	 * Header steppers inside the recycler add a default player to the group, or remove its last
	 * player, and relay out the form. Null groups are ignored.
	 */
	@Override
	public void onHeaderAction(TrackGroupAdapter adapterIt,
							   TrackGroupAdapter.HeaderViewHolder holder,
							   GameConfigs.PlayerGroup groupIt, int groupIndex,
							   com.sys.lummic.lxView.ClickType action) {
		String _logSt = "onlxGroupAptHeaderEv: " + action;
		if(groupIt == null) {
			return;
		}
		if (action == com.sys.lummic.lxView.ClickType.AddBtn) {
			GameConfigs.PlayerGroup2 _newTrack = groupIt.createDefaultPlayer(this, groupIndex);
			groupIt.addPlayer(_newTrack);
			layoutViews();
		} else if (action == com.sys.lummic.lxView.ClickType.SubBtn) {
			groupIt.removeLastPlayer();
			layoutViews();
		}
		String _sizeSt = "onlxGroupAptHeaderEv: " + groupIt.items.size();
	}

	@Override
	public void onItemAction(TrackGroupAdapter adapterIt,
							 TrackGroupAdapter.GroupViewHolder holder,
							 GameConfigs.PlayerGroup trackIt, int playerIndex, int viewIndex,
							 TrackGroupAdapter.EditAction editType) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String _logSt = "onActivityResult: " + resultCode + "   requestCode:" + requestCode;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The two start buttons differ only in the mode passed to startGame: 0 for the immediate
		// start, 1 for the touch start.
		if (v == backBtn) {
			finish();
		}
		else if (v == devListBtn) {
			AppUtils.startActivityWithBundle(ActCfgCenter.this, ActDevList.class, null);
		}
		else if (v == startNowBtn) {
			startGame(0);
		}
		else if (v == startTouchBtn) {
			startGame(1);
		}
		else if (v == saveBtn) {
			saveConfig(config);
		}
		else if (v == nameBtn) {
			showNameInput();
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
		String _logSt = "onItemClick: " + position;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relays out the form each time the screen returns to the foreground, for example after
		// the device-list screen closes.
		layoutViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Dispatches taps on the fixed rows. Each picker's confirm callback writes the config and then
	 * refreshes that row's summary text through the static helpers.
	 */
	@Override
	public void onItemClick2(lxRlTextView trackView, com.sys.lummic.lxView.ClickType itIndex,
							 GameConfigs.ColorOption value) {
		if (trackView == allOffView)
		{
			// The light-off sound list preselects the current uid. Ok stores the sound and shows
			// its label, and ItemClick previews the sound without closing.
			showSoundList(allOffView.getText(), config.lightOffSound.uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
				@Override
				public void onResult(lxSelSoundView soundView, com.sys.lummic.lxView.SoundItem _value, com.sys.lummic.lxView.ResultAction _actId) {
					if (_actId == com.sys.lummic.lxView.ResultAction.Ok) {
						String _logSt = "onlxSelSoundViewCbk: " + _value.toString();

						getConfig(ActCfgCenter.this).lightOffSound.set(_value);
						getAllOffView(ActCfgCenter.this).setValue(getString(_value.tid));
						getListPopup(ActCfgCenter.this).dismiss();
					}
					else if (_actId == com.sys.lummic.lxView.ResultAction.Cancel) {
						getListPopup(ActCfgCenter.this).dismiss();
					}
					else if (_actId == com.sys.lummic.lxView.ResultAction.ItemClick) {
						lxApplication.playSound(_value.sid, 0);
					}
				}
			});
		}
		else if (trackView == allOnSwitch)
		{
			config.hitVoc = allOnSwitch.getSwBtnState();
			String _logSt = "onlxRlTextViewCbk: 拍击发声:" + config.hitVoc;
		}
		else if (trackView == ledOffView)
		{
			String _logSt = "onlxRlTextViewCbk 1: " + itIndex + "  " + trackView.getValue();

			showDelayFixedWindow(ledOffView.getText(), config.lightOffMode,
					(float) config.lightOffTime, new com.sys.lummic.lxView.Dly1ConfirmListener() {
						@Override
						public void onConfirm(lxDlyTmsView1 view) {
							boolean _empty = view.isEmptySelected();
							boolean _fixed = view.isFixedSelected();
							float _infFixVl = view.getFixedVl();
							// Mode 1 when fixed is selected, otherwise 0. The fixed time is stored
							// in either case.
							int _infIdx = (_fixed) ? 1 : 0;
							String _logSt = String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d %d]: %.2f",
									(_empty ? 1 : 0), (_fixed ? 1 : 0), _infFixVl);

							getConfig(ActCfgCenter.this).lightOffMode = _infIdx;
							getConfig(ActCfgCenter.this).lightOffTime = _infFixVl;
							applyDlyFixedConfig(ActCfgCenter.this, _infIdx, _infFixVl);
							getDlyPopup(ActCfgCenter.this).dismiss();
						}
					});
		}
		else if (trackView == ledDelayView)
		{
			String _logSt = "onlxRlTextViewCbk 1: " + itIndex + "  " + trackView.getValue();

			showDlyTmsWindow(ledDelayView.getText(), config.lightDelayMode,
					(float) config.lightDelayFixedTime, (float) config.lightDelayRandomMin,
					(float) config.lightDelayRandomMax, new com.sys.lummic.lxView.DlyConfirmListener() {
						@Override
						public void onConfirm(lxDlyTmsView view) {
							boolean _empty = view.isEmptySelected();
							boolean _fixed = view.isFixedSelected();
							boolean _rndom = view.isRandomSelected();
							float _infFixVl = view.getFixedVl();
							float _rndMin   = view.getValue1();
							float _rndMax   = view.getValue2();
							int _infIdx;
							String _logSt = String.format(Locale.ENGLISH, "onlxDlyTmsViewCbk[%d %d %d]: %.2f  %.2f  %.2f",
									(_empty ? 1 : 0), (_fixed ? 1 : 0), (_rndom ? 1 : 0), _infFixVl, _rndMin, _rndMax);
							// Fixed takes priority over random, and neither gives mode 0. All
							// three times are stored whichever mode wins.
							if (_fixed) {
								_infIdx = 1;
							}
							else if (_rndom) {
								_infIdx = 2;
							}
							else {
								_infIdx = 0;
							}

							getConfig(ActCfgCenter.this).lightDelayMode = _infIdx;
							getConfig(ActCfgCenter.this).lightDelayFixedTime = _infFixVl;
							getConfig(ActCfgCenter.this).lightDelayRandomMin = _rndMin;
							getConfig(ActCfgCenter.this).lightDelayRandomMax = _rndMax;
							applyDlyTmsConfig(ActCfgCenter.this, getConfig(ActCfgCenter.this).lightDelayMode,
									_infFixVl, _rndMin, _rndMax);
							getDlyPopup(ActCfgCenter.this).dismiss();
						}
					});
		}
		else if (trackView == durationView)
		{
			String _logSt = "onlxRlTextViewCbk 1: " + itIndex + "  " + trackView.getValue();

			showGmTmsWindow(durationView.getText(), config.gameOverModel,
					config.gameOverFrequency, config.gameOverTime, new com.sys.lummic.lxView.OnConfirmListener() {
						@Override
						public void onConfirm(lxGmTmsView view) {
							boolean _cntEnb = view.isHitEnabled();
							boolean _tmEnb  = view.isTimeoutEnabled();
							float    _cnt    = view.getHitCount();
							float    _tos    = view.getTimeOut();
							int _idx  = 0;
							String _infSt = String.format(Locale.ENGLISH, "onlxGmTmsViewCbk: c:%d:%.1f  t:%d:%.1f",
									(_cntEnb ? 1 : 0), _cnt, (_tmEnb ? 1 : 0), _tos);
							// Both enabled gives mode 2 and hit count only gives mode 1. Time
							// only, or neither, gives mode 0. The int casts truncate, so 12.7
							// becomes 12.
							if (_cntEnb && _tmEnb) {
								_idx = 2;
							}
							else if (_cntEnb) {
								_idx = 1;
							}

							getConfig(ActCfgCenter.this).gameOverModel     = _idx;
							getConfig(ActCfgCenter.this).gameOverFrequency = (int)_cnt;
							getConfig(ActCfgCenter.this).gameOverTime      = (int)_tos;
							applyGmTmsConfig(ActCfgCenter.this, getConfig(ActCfgCenter.this).gameOverModel, getConfig(ActCfgCenter.this).gameOverFrequency, getConfig(ActCfgCenter.this).gameOverTime);
							getGmPopup(ActCfgCenter.this).dismiss();
						}
					});
		}
	}
	/**
	 * Static accessors and forwarders. The anonymous listeners above reach fields and private
	 * methods through them, always with the activity passed in.
	 */
	public static lxRlTextView getAllOffView(ActCfgCenter trackView) {return trackView.allOffView; }
	public static void applyGmTmsConfig(ActCfgCenter trackView, int _index, float _count, float _tos) { trackView.setDurationText(_index, _count, _tos); }
	public static void applyDlyFixedConfig(ActCfgCenter trackView, int _index, float _tos) { trackView.setLedOffText(_index, _tos); }
	public static void applyDlyTmsConfig(ActCfgCenter trackView, int _index, float _tos, float _min, float _max) { trackView.setDelayText(_index, _tos, _min, _max); }
	public static PopupWindow getGmPopup(ActCfgCenter trackView) {return trackView.gmTmsPopup; }
	public static PopupWindow getDlyPopup(ActCfgCenter trackView) {return trackView.dlyTmsPopup; }
	public static PopupWindow getColorPopup(ActCfgCenter trackView) {return trackView.colorPopup; }
	public static PopupWindow getListPopup(ActCfgCenter trackView) {return trackView.listPopup; }
	public static void showLedColorPicker(ActCfgCenter trackView, GameConfigs.ColorOption _ledCr, com.sys.lummic.lxView.ColorSelectListener listener) {
		trackView.showLedColorWindow(_ledCr, listener); }
	public static GameConfigs.CenterModeConfig getConfig(ActCfgCenter trackView) {return trackView.config; }
	public static lxRlTextBtn getNameBtn(ActCfgCenter trackView) {return trackView.nameBtn; }
	public static lxBtn getSaveBtn(ActCfgCenter trackView) { return trackView.saveBtn; }
	/**
	 * Relays out the whole form, so recycler height changes take effect after device edits.
	 */
	public static void refreshGroups(ActCfgCenter trackView) { trackView.layoutViews(); }
	public static void showSoundSelect(ActCfgCenter trackView, String _title, int _type, List<com.sys.lummic.lxView.SoundItem> _items, com.sys.lummic.lxView.ResultListener listener) {
		trackView.showSoundList(_title, _type, _items, listener); }
	public static void showSoundSelectWithTitle(ActCfgCenter trackView, String _title, String _content, List<com.sys.lummic.lxView.SoundItem> _items, com.sys.lummic.lxView.ResultListener listener) {
		trackView.showSoundListWithTitle(_title, _content, _items, listener); }
}
