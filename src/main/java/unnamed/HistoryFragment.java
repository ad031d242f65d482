/*
 * Shows the play history list and lets the user select records, export them to an Excel file and
 * share it, or delete one record after a prompt. All record state lives in
 * PlayerStore.historyBeanList, FirstBean groups holding SecondBean entries whose isEdit and isSel
 * flags drive the UI. setEditMode resets those flags and the buttons, updateOutputButton enables
 * export when any entry is selected, and reloadList sorts the store off the UI thread before
 * pushing rebuilt items into the adapter. Export runs on a worker thread, keeps the file path in
 * pendingPath, and deletes that file when the share activity returns.
 */
package unnamed;

import androidx.annotation.Nullable;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxLoadView;
import com.sys.lummic.lxView.PromitListener;
import com.sys.lummic.lxView.PromitResult;
import com.sys.lummic.lxView.lxPromitView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener
{
	public static final String TAG = "FrgmHistory";
	
	public ViewGroup container = null;
	public TextView titleView = null;
	public lxImg outputButton = null;
	public lxImg selectButton = null;
	/**
	 * Created with the fragment and attached to the RecyclerView in createViews; the static
	 * getAdapter reaches this same instance from inner classes.
	 */
	public HistoryAdapter adapter = new HistoryAdapter(HistoryShowMode.SHOW_EXPAND);
	public RecyclerView recyclerView = null;
	
	/**
	 * Request code passed to shareExcelFile; onActivityResult matches it to tell that a result
	 * belongs to the export share.
	 */
	public static final int REQUEST_SHARE = 1010;
	/**
	 * Path of the last exported file, written by the export worker thread and cleared once
	 * onActivityResult deletes it; null means nothing to clean up.
	 */
	public String pendingPath = null;
	
	/**
	 * Lines are appended without separators, so a file holding a, newline, b comes back as "ab";
	 * any failure is printed and whatever was read so far, possibly an empty string, is returned.
	 */
	public String readAssetText(String filename) {
		StringBuilder content = new StringBuilder();
		try {
			AssetManager assetManager = getResources().getAssets();
			try (InputStreamReader fileReader = new InputStreamReader(assetManager.open(filename));
			     BufferedReader bufReader = new BufferedReader(fileReader)) {
				String line = "";
				while ((line = bufReader.readLine()) != null) {
					content.append(line);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		return content.toString();
	}
	
	/**
	 * Must run after createViews since it touches both buttons; every entry gets the new isEdit
	 * value and loses its selection, so switching modes always starts with nothing selected.
	 */
	public final void setEditMode(boolean isEdit) {
		selectButton.setSel(isEdit);
		outputButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		for (FirstBean firstBean : PlayerStore.historyBeanList) {
			for (FirstBean.SecondBean bean : firstBean.list) {
				bean.isEdit = isEdit;
				bean.isSel = false;
			}
		}
		updateOutputButton();
		reloadList();
	}
	
	/**
	 * Counts selected entries across all groups; export is enabled as soon as one entry is
	 * selected.
	 */
	public final void updateOutputButton() {
		int count = 0;
		for (FirstBean firstBean : PlayerStore.historyBeanList) {
			for (FirstBean.SecondBean bean : firstBean.list) {
				if(bean.isSel) count++;
			}
		}
		outputButton.setEnable(count>0);
	}
	
	public final void reloadList()  {
		// Sorting runs on a new thread each call, then the adapter is updated through
		// runOnUiThread because view data must change on the UI thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				PlayerStore.getInstance().sortHistoryRecords();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<FirstBean> beans = PlayerStore.historyBeanList;
						// Items are rebuilt from the sorted groups and replace the adapter's whole
						// data set.
						List<HistoryItem> items = HistoryItemBuilder.buildItems(beans);
						getAdapter(HistoryFragment.this).getDataSet().setItems(items);
						for (FirstBean firstBean : beans) {
							StringBuilder sb = new StringBuilder();
							sb.append("FirstBean: ");
							sb.append(firstBean.gmTime);
							sb.append("  ");
							sb.append(firstBean.isExpand ? 1 : 0);
						}
						refreshOutputButton(HistoryFragment.this);
					}
				});
			}
		};
		thread.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for REQUEST_SHARE with a stored path deletes the exported file, whatever
		// resultCode is; clearing pendingPath keeps a later result from deleting again.
		if(REQUEST_SHARE == requestCode && null != pendingPath) {
			boolean deleted = FileUtil.deleteSingleFile(pendingPath);
			StringBuilder sb = new StringBuilder();
			sb.append("onActivityResult 删除: ");
			sb.append(deleted);
			sb.append(": ");
			sb.append(pendingPath);
			pendingPath = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == outputButton) {
			// Export goes ahead only when requestStoragePermission returns exactly 1.
			if(activity.requestStoragePermission(true) != 1) return;
			// Without a loading view the export is skipped entirely.
			final lxLoadView loadView = activity.getLoadView();
			if(null == loadView) return;
			loadView.show(activity.getString(R.string.histolyExporting), -1, null);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread; a null return marks failure and leads to a toast
					// instead of sharing.
					pendingPath = ExcelExporter.exportGameRecords(activity, PlayerStore.historyBeanList);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadView.hide();
							if (pendingPath == null) AppUtils.showToast(activity, activity.getString(R.string.rqFail));
							else AppUtils.shareExcelFile(activity, pendingPath, "", REQUEST_SHARE);
							// Edit mode is left whether export succeeded or failed, which clears
							// every selection.
							setEditMode(false);
						}
					});
				}
			});
			thread.start();
			
		} else if(v == selectButton) {
			// Toggles edit mode from the select button's current state.
			setEditMode(!selectButton.getSel());
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible it returns to normal mode with no selection.
		if (!hidden) setEditMode(false);
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(v == selectButton && selectButton.getSel()) {
			// 反选
			boolean hasSel = false;
			// Finds whether any entry is selected, leaving both loops at the first hit through the
			// labelled break.
			b:for (FirstBean firstBean : PlayerStore.historyBeanList) {
				for (FirstBean.SecondBean b : firstBean.list) {
					if(b.isSel) {
						hasSel = true;
						break b;
					}
				}
			}
			// If anything was selected every entry is cleared, otherwise every entry is selected,
			// so repeated long presses alternate between all and none.
			for (FirstBean firstBean : PlayerStore.historyBeanList) {
				for (FirstBean.SecondBean b : firstBean.list)  b.isSel = !hasSel;
			}
			updateOutputButton();
			adapter.getDataSet().notifyChanged();
			return true;
		}
		// Outside edit mode the long press is not consumed.
		return false;
	}
	
	@Override
	public boolean onBackPressed() { return false; }
	
	@Override
	public void createViews(ViewGroup container) {
		this.container = container;
		titleView = ViewFactory.createLabel(activity, container, getString(R.string.home_histoly_txt), 0xFF00AEC7, 0xFF00AEC7, 0, null);
		outputButton = ViewFactory.createImgButton(activity, container, false, R.mipmap.output_btn_nor, R.mipmap.output_btn_sel, this);
		outputButton.setVisibility(View.GONE);
		selectButton = ViewFactory.createImgButton(activity, container, false, R.mipmap.seled_btn_per, R.mipmap.seled_btn_sel, this);
		// Long presses go to onLongClick, which acts only while edit mode is on.
		selectButton.setOnLongClickListener(this);
		recyclerView = new RecyclerView(activity);
		container.addView(recyclerView);
		recyclerView.setHasFixedSize(true);
		// A one-column grid, so the list shows one item per row.
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
		recyclerView.setAdapter(adapter);
		
		adapter.setOnBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				Object tag = btn.getTag();
				// Buttons without a SecondBean tag are ignored.
				if(!(tag instanceof FirstBean.SecondBean)) return;
				final FirstBean.SecondBean b = (FirstBean.SecondBean)tag;
				// In edit mode a tap toggles that entry's selection; otherwise the tap asks before
				// deleting that record.
				if(b.isEdit) {
					// 选中
					b.isSel = !b.isSel;
					refreshOutputButton(HistoryFragment.this);
					adapter.getDataSet().notifyChanged();
				} else {
					// 显示选项
					final lxPromitView promitView = activity.getPromptView();
					if(null == promitView) return;
					promitView.show(getString(R.string.promitview_title),
						activity.getString(R.string.promitview_delHistoryRecord),
						getString(R.string.promitview_cancel),
						getString(R.string.promitview_determine), -1,
					new PromitListener() {
						@Override
						public void onShow(lxPromitView v, TextView text) { }
						@Override
						public void onResult(lxPromitView v, PromitResult choose) {
							// Only OK deletes the record for the current user, reloads the list
							// and dismisses the prompt; any other choice does nothing here.
							if(choose == PromitResult.Ok) {
								StringBuilder sb = new StringBuilder();
								sb.append("删除: ");
								sb.append(b.showName(activity));
								// 删除历史记录
								PlayerStore.getInstance().delHistoryRecord(ApiClient.userInfo.getUserId(), b);
								// 更新界面列表
								reloadList();
								v.dismiss();
							}
						}
					});
				}
			}
		});
		// Starts in normal mode so the export button is hidden and no entry is selected.
		setEditMode(false);
	}
	
	@Override
	public void refreshText() { titleView.setText(getString(R.string.home_histoly_txt)); }
	
	@Override
	public void layoutViews(float w, float h) {
		// gap is 12% of the shorter side. With w=1080 and h=1920: gap=129.6, buttons 155.52 wide,
		// title text 51.84 px, d=38.4. The list gets the height left after gap, bottomBarHeight and
		// d.
		float d = h*0.02f;
		float gap = Math.min(w, h) * 0.12f;
		float gapTop = gap;
		ViewFactory.setFrame(gap, 0, w - (gap * 2), gap, titleView);
		ViewFactory.setFrame(0, 0, 1.2f*gap, gap, outputButton);
		ViewFactory.setFrame(w-1.2f*gap, 0, 1.2f*gap, gap, selectButton);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * (gapTop-0));
		h = h - gapTop - (0 + bottomBarHeight + d + 0);
		// Items are sized from the same gap and d used for the header row.
		adapter.setItemSize(gap, d);
		ViewFactory.setFrame(0, gapTop, w, h, recyclerView);
	}
	
	/**
	 * Static helpers that forward to the instance members; some are used by the anonymous classes
	 * above to reach the fragment.
	 */
	public static String getPendingPath(HistoryFragment historyFragment) {
		return historyFragment.pendingPath;
	}
	public static HistoryAdapter getAdapter(HistoryFragment historyFragment) {
		return historyFragment.adapter;
	}
	public static void setPendingPath(HistoryFragment historyFragment, String pendingPath) {
		historyFragment.pendingPath = pendingPath;
	}
	public static void applyEditMode(HistoryFragment historyFragment, boolean enable) {
		historyFragment.setEditMode(enable);
	}
	public static void refreshOutputButton(HistoryFragment historyFragment) {
		historyFragment.updateOutputButton();
	}
	public static void reloadFromOutside(HistoryFragment historyFragment) {
		historyFragment.reloadList();
	}
}
