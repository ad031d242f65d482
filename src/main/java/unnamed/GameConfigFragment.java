/*
 * Shows a header of three text tabs and a device-list image button above a single ListView, and
 * picks the list's adapter and data from the selected tab. selectTab marks one tab, redraws
 * through updateListView, then starts a network fetch guarded by a pending flag. Fetch callbacks
 * move to the UI thread, parse the reply into the GameConfigs stores, clear the flag and redraw.
 * Taps on rows in either adapter end in openGameCfg, which maps a game-type number to a
 * configuration activity. createViews must run before layoutViews, selectTab or updateListView,
 * since these dereference the buttons and adapters it builds.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gameCfg.ActCfgAllAtOnce;
import com.sys.lummic.activity.gameCfg.ActCfgAnswer;
import com.sys.lummic.activity.gameCfg.ActCfgCenter;
import com.sys.lummic.activity.gameCfg.ActCfgFocus;
import com.sys.lummic.activity.gameCfg.ActCfgListening;
import com.sys.lummic.activity.gameCfg.ActCfgMemory;
import com.sys.lummic.activity.gameCfg.ActCfgPiano;
import com.sys.lummic.activity.gameCfg.ActCfgRandom;
import com.sys.lummic.activity.gameCfg.ActCfgRunTms;
import com.sys.lummic.activity.gameCfg.ActCfgSequence;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxPromitView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameConfigFragment extends BaseFragment implements
		View.OnClickListener, GameCfgAdapter.OnItemActionListener,
		GameItemAdapter.OnItemActionListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	public static final String TAG = "FrgmGame";
	public GameConfigFragment() { }

	public ViewGroup container = null;

	public ImageView logoImage = null;
	public lxBtn discoverBtn = null;
	public lxBtn defaultCfgBtn = null;
	public lxBtn diyCfgBtn = null;
	public lxImg devListBtn = null;
	public ListView listView = null;
	public GameCfgAdapter gameCfgAdapter = null;
	public GameItemAdapter gameItemAdapter = null;

	/**
	 * Anonymous ArrayList subclass filled at construction; the order here is the row order of the
	 * game-type grid, and each number is a game type understood by openGameCfg, so the first row
	 * (6) opens ActCfgAllAtOnce.
	 */
	public List<GameItemAdapter.Item> items = new ArrayList<GameItemAdapter.Item>() {{
		add(new GameItemAdapter.Item(6));
		add(new GameItemAdapter.Item(2));
		add(new GameItemAdapter.Item(3));
		add(new GameItemAdapter.Item(7));
		add(new GameItemAdapter.Item(1));
		add(new GameItemAdapter.Item(8));
		add(new GameItemAdapter.Item(9));
		add(new GameItemAdapter.Item(5));
		add(new GameItemAdapter.Item(4));
		add(new GameItemAdapter.Item(10));
	}};

	/**
	 * Written by layoutViews as two header rows plus padding; it stays 0 until the first layout.
	 */
	public float headerHeight = 0;
	/** The tab shown first: 0 discover, 3 the game-type grid (the DIY tab of the home screen). */
	public int startTab = 0;

	// 是否待查询
	public boolean discoverPending = true;
	/**
	 * Both flags start true and are cleared only on a reply with code 0, so a failed request is
	 * retried the next time its tab is selected, and a successful one is not repeated for this
	 * fragment instance.
	 */
	public boolean diyCfgPending = true;

	/**
	 * 判断是否需要更新
	 * @param needing
     */
	private void setDiscoverPending(boolean needing) {
		this.discoverPending = needing;
	}
	private void setDiyCfgPending(boolean needing) {
		this.diyCfgPending = needing;
	}
	/**
	 * 刷新显示列表
	 */
	private void refreshList() {
		updateListView();
	}

	/**
	 * 进入详情界面
	 * @param game
	 */
	public final void openGameCfg(int game, GameConfigs.BaseConfig cfg) {
		// Stays null for an unknown game number, in which case nothing is launched.
		Class<?> targetAct = null;
		Bundle bundle = null;
		// A null cfg (coming from the game-type grid) starts the activity with no bundle;
		// otherwise the config travels as JSON under the same key for every game type, plus its
		// name for the app's language.
		if (cfg != null) {
			bundle = new Bundle();
			bundle.putString("GmPianoCfg", cfg.toJson().toString());
			bundle.putString("GmInFoNameCfg", cfg.getNameForLanguage(getString(R.string.app_language)));
		}
		switch (game) {
			case 1: {
				targetAct = ActCfgListening.class;
				break;
			}
			case 2: {
				targetAct = ActCfgAnswer.class;
				break;
			}
			case 3: {
				targetAct = ActCfgFocus.class;
				break;
			}
			case 4: {
				targetAct = ActCfgSequence.class;
				break;
			}
			case 5: {
				targetAct = ActCfgRandom.class;
				break;
			}
			case 6: {
				targetAct = ActCfgAllAtOnce.class;
				break;
			}
			case 7: {
				targetAct = ActCfgCenter.class;
				break;
			}
			case 8: {
				targetAct = ActCfgMemory.class;
				break;
			}
			case 9: {
				targetAct = ActCfgPiano.class;
				break;
			}
			case 10: {
				targetAct = ActCfgRunTms.class;
				break;
			}
			default: {
				break;
			}
		}
		if (targetAct != null) {
			AppUtils.startActivityClearTop(this.activity, targetAct, bundle);
		}
	}

	// 加载下载项
	public final void fetchDiyCfg() {
		// Returns early once a successful fetch has cleared the flag, so repeated selections of
		// the DIY tab send no further requests.
		if (!this.diyCfgPending) {
			return;
		}
		String url = ApiClient.buildGameConfigsUrl(ApiClient.account.getUserId());
		ApiClient.httpGetAsync(url, 10000, null, new ApiClient.ResponseCallback() {
			@Override
			public void onResult(Object tag, final String responseJson) {
				// The HTTP callback is not assumed to be on the UI thread, so parsing and list
				// updates are posted to it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ApiClient.ApiResponse response = new ApiClient.ApiResponse(responseJson);
						if (response.code == 0) {
							setDiyCfgPending(false);
							int parsedCount = GameConfigs.parseCustomList(GameConfigs.EMPTY_CUSTOM_CONFIGS, response.data);
							// When parsing yields zero entries, saveCustomConfig is called for the
							// current user instead; the list is redrawn in both cases.
							if (parsedCount == 0) {
								GameConfigs.saveCustomConfig(activity, ApiClient.account.getUserId());
							}
							refreshList();
						}
					}
				});
			}
		});
	}

	// 加载下载项
	public final void fetchDiscover() {
		// The discover and default tabs share this fetch and its flag, so after either loads
		// successfully, switching to the other sends no request.
		if (!this.discoverPending) {
			return;
		}
		String url = ApiClient.buildOnlineGameUrl();
		ApiClient.httpGetAsync(url, 10000, null, new ApiClient.ResponseCallback() {
			@Override
			public void onResult(Object tag, final String responseJson) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ApiClient.ApiResponse response = new ApiClient.ApiResponse(responseJson);
						if (response.code == 0) {
							setDiscoverPending(false);
							int parsedCount = GameConfigs.parseNetworkList(GameConfigs.EMPTY_NETWORK_CONFIGS, response.data);
							if (parsedCount == 0) {
								GameConfigs.saveNetworkConfig(activity);
							}
							refreshList();
						}
					}
				});
			}
		});
	}

	/**
	 * 选择时更新
	 * @param sel
     */
	public final void selectTab(int sel) {
		// Only a tab whose number equals sel is selected; a value outside 0 to 3 deselects all
		// four, and updateListView then leaves the previous adapter in place and no fetch starts.
		discoverBtn.setSel(sel == discoverBtn.index);
		defaultCfgBtn.setSel(sel == defaultCfgBtn.index);
		diyCfgBtn.setSel(sel == diyCfgBtn.index);
		// The image button stores its tab number in extra rather than index.
		devListBtn.setSel(sel == devListBtn.extra);
		// The list is drawn from whatever is already stored before the fetch, and is drawn again
		// when the fetch's callback calls refreshList.
		updateListView();
		if (discoverBtn.getSel()) {
			fetchDiscover();
		}
		else if (defaultCfgBtn.getSel()) {
			fetchDiscover();
		}
		else if (diyCfgBtn.getSel()) {
			fetchDiyCfg();
		}
	}

	/**
	 * 更新列表
	 */
	public final void updateListView() {
		if (discoverBtn.getSel()) {
			List<GameConfigs.BaseConfig> filteredConfigs = GameConfigs.filterPresetsByType(0);
			gameCfgAdapter.updateItems(filteredConfigs, false);
			listView.setAdapter(gameCfgAdapter);
		}
		else if (defaultCfgBtn.getSel()) {
			List<GameConfigs.BaseConfig> filteredConfigs = GameConfigs.filterPresetsByType(1);
			gameCfgAdapter.updateItems(filteredConfigs, false);
			listView.setAdapter(gameCfgAdapter);
		}
		else if (diyCfgBtn.getSel()) {
			// The DIY list is rebuilt from the custom config list and EMPTY_CUSTOM_CONFIGS on
			// every redraw, so changes to either show up the next time this runs.
			PlayerStore.getInstance().rebuildActiveCfgList(PlayerStore.customCfgList, GameConfigs.EMPTY_CUSTOM_CONFIGS);
			gameCfgAdapter.updateItems(PlayerStore.activeCfgList, true);
			listView.setAdapter(gameCfgAdapter);
		}
		else if (devListBtn.getSel()) {
			listView.setAdapter(gameItemAdapter);
		}
	}

	@Override
	public void onItemAction(GameCfgAdapter adapter, final GameConfigs.BaseConfig config, GameCfgAdapter.ItemAction action) {
		// Events from any adapter other than this fragment's own config adapter are ignored.
		if (adapter != gameCfgAdapter) {
			return;
		}
		if (action == GameCfgAdapter.ItemAction.DelItem) {
			final lxPromitView promptView = activity.getPromptView();
			// Without a prompt view the delete is dropped silently rather than done unconfirmed.
			if (promptView == null) {
				return;
			}
			// A null or empty game name is formatted as an empty string, so the message never
			// shows "null".
			String gameName = TextUtils.isEmpty(config.gameName) ? "" : config.gameName;
			String title = getString(R.string.promitview_title);
			String message = String.format(Locale.ENGLISH, getString(R.string.promitview_delGameCfgTip), gameName);
			promptView.showDefault(title, message,
					getString(R.string.promitview_cancel), getString(R.string.promitview_determine),
					0, new com.sys.lummic.lxView.PromitListener() {
						@Override
						public void onShow(lxPromitView view, TextView txtMessage) {
						}

						@Override
						public void onResult(lxPromitView btn, com.sys.lummic.lxView.PromitResult result) {
							if (result == com.sys.lummic.lxView.PromitResult.Ok) {
								int delResult = PlayerStore.getInstance().delCustomCfgItem(config, true);
								// Only when the value-2 bit of the delete result is set is the
								// matching entry also removed from EMPTY_CUSTOM_CONFIGS and a
								// delete request sent to the server.
								if ((delResult & 2) == 2) {
									for (GameConfigs.CustomNetConfig item : GameConfigs.EMPTY_CUSTOM_CONFIGS) {
										// An entry matches by local id or by net id; removing it
										// inside the for-each is only workable because the break
										// ends the loop at once, since a further iteration would
										// throw ConcurrentModificationException.
										if (item.getConfig().getId() == config.getId() ||
												config.matchesNetId(item.getId())) {
											GameConfigs.EMPTY_CUSTOM_CONFIGS.remove(item);
											break;
										}
									}
									String url = ApiClient.buildDelGameConfigUrl(ApiClient.account.getUserId(), config.getNetId());
									ApiClient.httpGetAsync(url, 10000, null, new ApiClient.ResponseCallback() {
										@Override
										public void onResult(Object tag, final String responseJson) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													ApiClient.ApiResponse response = new ApiClient.ApiResponse(responseJson);
													if (response.code == 0) {
														refreshList();
													}
												}
											});
										}
									});
								}
								// The list is redrawn and the toast shown straight away, without
								// waiting for the server; a successful server reply redraws once
								// more.
								refreshList();
								AppUtils.showToast(activity, getString(R.string.promitview_delGameCfgOk));
							}
							// Reached for every result, so the prompt is also dismissed on cancel.
							btn.dismiss();
						}
					});
		}
		else if (action == GameCfgAdapter.ItemAction.Click) {
			openGameCfg(config.getGameModel(), config);
		}
	}

	@Override
	public void onGameItemAction(GameItemAdapter adapter, GameItemAdapter.Item item, GameItemAdapter.GameItemAction action) {
		if (adapter != gameItemAdapter) {
			return;
		}
		// Grid items carry no saved config, so the activity opens with defaults.
		openGameCfg(item.gameType, null);
	}

	@Override
	public void onClick(View view) {
		if (view == discoverBtn) {
			selectTab(discoverBtn.index);
		}
		else if (view == defaultCfgBtn) {
			selectTab(defaultCfgBtn.index);
		}
		else if (view == diyCfgBtn) {
			selectTab(diyCfgBtn.index);
		}
		else if (view == devListBtn) {
			AppUtils.startActivityWithBundle(activity, ActDevList.class, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the current tab from the stored data without fetching, so changes made while
		// another activity was in front appear.
		updateListView();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void createViews(ViewGroup container) {
		this.container = container;

		this.logoImage = ViewFactory.createImageView(
				activity, container, R.mipmap.logoimg0, true);

		this.discoverBtn = ViewFactory.createTextButton(
				activity, container, false, getString(R.string.home_discover_txt),
				0xFF626262, 0xFF00AEC7, this);
		this.diyCfgBtn = ViewFactory.createTextButton(
				activity, container, false, getString(R.string.home_diycfig_txt),
				0xFF626262, 0xFF00AEC7, this);
		this.defaultCfgBtn = ViewFactory.createTextButton(
				activity, container, false, getString(R.string.home_defcfig_txt),
				0xFF626262, 0xFF00AEC7, this);
		this.devListBtn = ViewFactory.createImageButton(
				activity, container, false,
				R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);
		// Tab numbers do not follow screen order: default is 2 but laid out in the middle, DIY is
		// 1 but on the right.
		this.discoverBtn.index = 0;
		this.diyCfgBtn.index = 1;
		this.defaultCfgBtn.index = 2;
		this.devListBtn.extra = 3;

		gameItemAdapter = new GameItemAdapter(this.activity, items, this);
		// Starts with no items; the selectTab call below fills it for the starting tab.
		gameCfgAdapter = new GameCfgAdapter(this.activity, null, this);
		this.listView = new ListView(this.activity);
		this.listView.setBackgroundColor(0);
		container.addView(this.listView);
		this.listView.setAdapter(gameCfgAdapter);
		this.listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// Must follow the index assignments above, since selectTab compares sel against them.
		selectTab(startTab);
	}

	@Override
	public void layoutViews(float w, float h) {
		// Row unit t is 12% of the shorter side; on 1080 by 1920, t = 129.6, the logo height lw =
		// 77.76, padding b = 38.88 and each tab width pw = (1080 - 155.52) / 3 = 308.16.
		float t = Math.min(w, h) * 0.12f;
		float lw = (t * 0.6f), b = t * 0.3f;
		float pw = (w - 4 * b) / 3, ph = t;
		// Two rows of t, one padding and 8 extra pixels; 306.08 in the 1080 by 1920 example.
		this.headerHeight = t + t + b + 8;
		ViewFactory.setFrame(
				t, 0 + (0 + t - lw) / 2,
				w - 2 * t, lw, this.logoImage);

		// Square button of side t in the top row, its right edge b from the screen's right edge.
		ViewFactory.setFrame(w - t - b, 0, t, t, this.devListBtn);

		// Tabs are 0.8 of a row high and centred in the second row; with t = 129.6 the height is
		// 103.68 and the top is 129.6 + 12.96 = 142.56.
		ViewFactory.setFrame(
				b, t + (t - ph * 0.8f) / 2,
				pw, ph * 0.8f, this.discoverBtn);
		ViewFactory.setFrame(
				b + pw + b, t + (t - ph * 0.8f) / 2,
				pw, ph * 0.8f, this.defaultCfgBtn);
		ViewFactory.setFrame(
				b + pw + pw + b + b, t + (t - ph * 0.8f) / 2,
				pw, ph * 0.8f, this.diyCfgBtn);

		int divideHeight = (int) b;
		// The list starts half a padding below the tab row (278.64 in the example) and ends above
		// the bottom bar plus one padding.
		ViewFactory.setFrame(b, t + (t + b / 2), w - 2 * b,
				h - (t + (t + b / 2)) - ((bottomBarHeight + b) + 0), this.listView);
		listView.setDividerHeight(divideHeight);

		// Both adapters use rows two units tall, so switching adapters keeps the row height.
		gameCfgAdapter.setItemHeight(t + t);
		gameItemAdapter.setItemHeight(t + t);

		// Label text is 30% of the tab height, about 31 px in the example.
		discoverBtn.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (0.3f * (ph * 0.8f)));
		defaultCfgBtn.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (0.3f * (ph * 0.8f)));
		diyCfgBtn.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (0.3f * (ph * 0.8f)));

		// Transparent fill with a 1 px grey border and corner radius 15% of the tab height.
		AppUtils.setRoundBackground(
				0x00000000, 1, 0xFF626262, ph * 0.8f * 0.15f, this.discoverBtn);
		AppUtils.setRoundBackground(
				0x00000000, 1, 0xFF626262, ph * 0.8f * 0.15f, this.defaultCfgBtn);
		AppUtils.setRoundBackground(
				0x00000000, 1, 0xFF626262, ph * 0.8f * 0.15f, this.diyCfgBtn);
	}

	@Override
	public void refreshText() {
		// Labels are read from resources again, and both adapters are notified so their visible
		// rows redraw their text too.
		discoverBtn.setText(getString(R.string.home_discover_txt));
		diyCfgBtn.setText(getString(R.string.home_diycfig_txt));
		defaultCfgBtn.setText(getString(R.string.home_defcfig_txt));
		gameItemAdapter.notifyDataSetChanged();
		gameCfgAdapter.notifyDataSetChanged();
	}
}
