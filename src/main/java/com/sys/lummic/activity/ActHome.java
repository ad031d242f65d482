/*
 * Main tabbed screen: four fragments share the content container, and a bottom button bar chooses
 * which one is visible, animating in the direction of the move. onSetup loads the user's players,
 * custom settings, history and game configs before creating the fragments, and makes this activity
 * each one's host. A language window sits in the top layer; picking a language resets the app
 * locale and refreshes every text. The shared BLE helper checks support on start and drops all
 * connections on destroy.
 */
package com.sys.lummic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxFuntionBtnView;
import com.sys.lummic.lxView.lxLanguageWds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.BaseFragment;
import unnamed.BleUtil;
import unnamed.CenterFragment;
import unnamed.GameConfigFragment;
import unnamed.GameConfigs;
import unnamed.PlayerStore;
import unnamed.HistoryFragment;
import unnamed.SecondTabFragment;
import unnamed.ViewFactory;

public class ActHome extends ActBasic 
implements com.sys.lummic.lxView.OnSelectListener, BaseFragment.Host, 
CenterFragment.OnToggleListener, com.sys.lummic.lxView.OnLanguageSelectedListener 
{
	public static final String TAG4 = "ActHome";

	public BleUtil mBle = BleUtil.getInstance();

	/**
	 * Bottom bar height is 8% of screen height, clamped to 80..180.
	 */
	public static final float navRatio = 0.08f;
	public static final float navMax = 180.f;
	public static final float navMin = 80.f;

	public ViewGroup bg_content_layout = null;
	public ViewGroup nav_bottom_layout = null;
	public ViewGroup nav_top_layout = null;
	public lxFuntionBtnView bnv = null;
	/**
	 * Tabs in bar order; onSelect uses the button index directly as an index into this list.
	 */
	public final List<BaseFragment> fgms = new ArrayList<>();

	public lxLanguageWds langWds = null;

	public float naHeight = 0;

	/**
	 * The fragment now shown; switchFragment hides it before revealing another, and back presses
	 * go to it first.
	 */
	public BaseFragment currentFragment = null;
	/**
	 * Adds target on its first visit, tagged with its class name, or shows it if already added;
	 * the old fragment is hidden, not removed, so its state survives. A positive dirct uses the
	 * right-in/left-out animations, a negative one the reverse, and zero none.
	 */
	private void switchFragment(BaseFragment target, int dirct) {

		if (target == null) return;

		FragmentTransaction trs = getSupportFragmentManager().beginTransaction();

		if (dirct > 0) trs.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
		else if (dirct < 0) trs.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);

		if (!target.isAdded()) {

			if (currentFragment != null) {

				trs.hide(currentFragment);
			}
			trs.add(bg_content_layout.getId(), target, target.getClass().getName());
		} else {

			if (currentFragment != target) {

				trs.hide(currentFragment).show(target);
			}
		}
		// Set before commit, which runs later, so the next switch or back press already sees the
		// new tab.
		currentFragment = target;
		trs.commit();
	}

	public static float computeNavHeight(float h) {

		// E.g. height 1920 gives 153.6; 800 gives 64, raised to 80; 2400 gives 192, capped at 180.
		return Math.min(Math.max(h * navRatio, navMin), navMax);
	}

	public float getNaHeight() {

		return naHeight;
	}

	@Override
	public float getBottomNavHeight() {

		return naHeight;
	}

	@Override
	public void onSetup() {

		bg_content_layout = getMainView(1);
		nav_bottom_layout = getMainView(2);
		nav_top_layout = getMainView(3);

		// nav_top_layout is not checked and is assumed present once these two are.
		if (bg_content_layout == null || nav_bottom_layout == null) return;

		bg_content_layout.setVisibility(View.VISIBLE);
		bg_content_layout.setBackgroundColor(0xFFF2F2F2);
		nav_bottom_layout.setVisibility(View.VISIBLE);
		nav_top_layout.setVisibility(View.VISIBLE);

		langWds = lxLanguageWds.create(this, nav_top_layout, this);

		// Player data and configs are loaded before the fragments exist, so the data is ready when
		// a tab first shows.
		PlayerStore.getInstance().loadPlyList(ApiClient.userInfo);
		PlayerStore.getInstance().loadCustomCfg(ApiClient.userInfo.getUserId());
		int rdRet = PlayerStore.getInstance().loadHistoryRecords(ApiClient.userInfo.getUserId());
		new StringBuilder().append("loadHistoryRecordList ret : ").append(rdRet);

		GameConfigs.loadNetworkConfig(this);
		GameConfigs.loadCustomConfig(this, ApiClient.userInfo.getUserId());

		CenterFragment centerFragment = new CenterFragment();
		centerFragment.listener = this;
		fgms.clear();
		fgms.add(new GameConfigFragment());
		fgms.add(new SecondTabFragment());
		fgms.add(new HistoryFragment());
		fgms.add(centerFragment);

		for (BaseFragment fg : fgms) {

			// Each fragment gets this activity as host and starts with pageState 0.
			fg.host = this;
			fg.pageState = 0;
		}

		bnv = new lxFuntionBtnView(this);
		nav_bottom_layout.addView(bnv);
		bnv.listener = this;
		bnv.setBackgroundColor(0xFFF2F2F2);
		bnv.setSelIndex(0);
	}

	@Override
	public void onSizeChanged(float width, float height) 
	{
		naHeight = computeNavHeight(height);

		ViewFactory.setBounds(0, 0, width, height, langWds);
		ViewFactory.setBounds(0, 0, width, height, bg_content_layout);
		// The language window and content fill the screen; the bar covers the bottom naHeight of
		// the content.
		ViewFactory.setBounds(0, height - naHeight, width, naHeight, bnv);
	}

	@Override
	public void onUiRefresh() {
		super.onUiRefresh();

		langWds.updateTexts();
		bnv.refreshTexts();
		
		// Only fragments already added to the manager are refreshed; tabs never visited are
		// skipped.
		if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
			
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragmentList) {
				
				if (fragment instanceof BaseFragment) {
					
					((BaseFragment)fragment).refreshUi();
				}
			}
		}
	}
	
	
	@Override
	public void setNavBarHidden(boolean b) {

		bnv.setVisibility(b ? View.GONE : View.VISIBLE);
	}

	@Override
	public void showLanguageWindow(boolean isShow) {

		if (isShow) {

			langWds.show();
		} else {

			langWds.hide();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		new StringBuilder().append("onActivityResult: ").append(resultCode).append("   requestCode:").append(requestCode);
	}

	@Override
	public void onBackPressed() {

		if (currentFragment != null) {

			// A fragment returning true consumes the back press.
			if (currentFragment.handleBackPressed()) return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		doubleBackExit = true;
		new StringBuilder().append("onCreate XXh: ").append(savedInstanceState != null);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {

		// All BLE connections are dropped before the base teardown.
		mBle.disconnectAll(true);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		mBle.checkSupport(this);
	}

	@Override
	public boolean onSelect(lxFuntionBtnView v, int lstIdx, int selectedIndex) {

		new StringBuilder().append("onlxFuntionBtnViewCbk: ").append(selectedIndex);
		if (selectedIndex >= 0 && selectedIndex < fgms.size()) {

			// E.g. moving from tab 1 to 3 passes 2 and plays the right-in animation; out-of-range
			// indices are ignored yet still return true.
			switchFragment(fgms.get(selectedIndex), selectedIndex - lstIdx);
		}

		return true;
	}

	// ==========================================================
	// 客户端语言改变
	// ==========================================================
	@Override
	public void onLanguageSelected(lxLanguageWds languageWds, Locale language) {
		
		// Applies the new locale, then onUiRefresh redraws texts in the window, the bar and the
		// added fragments.
		setAppLanguage(language, false);
		onUiRefresh();
	}
}
