/*
 * Help screen with a title bar, a back button and one vertically centred line reading "Visit" plus
 * the host name; tapping that line opens mUrl through AppUtils. A version line is created from the
 * app version name but kept hidden. All sizes are recomputed from the screen in onSizeChanged.
 */
package com.sys.lummic.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import unnamed.AppUtils;
import unnamed.ViewFactory;

public class ActHelp extends ActBasic implements View.OnClickListener {

	public static final String TAG3 = "ActHelp";

	// 顶栏
	public ViewGroup root = null;
	public ViewGroup layer = null;
	public ViewGroup titleBar = null;
	public TextView  titleTxt = null;
	public lxImg     backBtn = null;

	public TextView versionTxt = null;
	public TextView webTxt = null;

	public boolean needLayout = false;
	public float downX = 0;
	public float downY = 0;
	public float baseY = 0;
	public float lasX = 0;
	public float lasY = 0;
	public float speed = 0;
	public float wilConsume = -2;
	public String mHost = "www.vendor.example";
	/**
	 * Built from mHost when the activity is constructed, so the opened link and the shown text
	 * name the same host.
	 */
	public String mUrl = "https://" + mHost;

	@Override
	public void onSetup() 
	{
		root = getMainView(0);
		layer = getMainView(1);

		if (root == null) return;
		root.setVisibility(View.VISIBLE);
		layer.setVisibility(View.VISIBLE);
		root.setBackgroundColor(0xFFF2F2F2);

		titleBar = ViewFactory.createFrame(this, root, 0);
		titleTxt = ViewFactory.createText(this, titleBar, getString(R.string.center_helpid), 0xFF626262, 0, null);
		backBtn  = ViewFactory.createImageButton(this, titleBar, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

		versionTxt = ViewFactory.createText(this, root, AppUtils.getVersionName(), 0xFF626262, 0, null);
		webTxt = ViewFactory.createText(this, root, null, 0xFF626262, 0, this);

		// The version text is still given a place under the link in onSizeChanged, but stays
		// hidden.
		versionTxt.setVisibility(View.GONE);

		String title = "Visit " + mHost;
		int fTitLen = title.length();
		Spannable spanTimeTitle = new SpannableStringBuilder(title);
		// "Visit " is 6 characters, so the first span colours that prefix black and the second
		// colours the host from index 6 to the end.
		spanTimeTitle.setSpan(new ForegroundColorSpan(0xFF000000), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spanTimeTitle.setSpan(new ForegroundColorSpan(0xFF00AEC7), 6, fTitLen, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		webTxt.setText(spanTimeTitle);
	}

	@Override
	public void onSizeChanged(float width, float height) 
	{
		needLayout = false;
		baseY = 0;

		final float menuH = Math.max(width, height) * 0.06f;
		final float mpadding = Math.max(width, height) * 0.02f;
		final float btnH = Math.min(width, height) * 0.4f / 3;
		final float txtPad = mpadding * 2;

		final float maxW = width - txtPad;

		AppUtils.setViewRect(0, 0, width, menuH, titleBar);
		AppUtils.setViewRect(0, 0, width, menuH, titleTxt);
		AppUtils.setViewRect(0, 0, menuH*1.3f, menuH, backBtn);

		// Centres the link row vertically: for height 1920 and menuH 115.2, ycnt is 902.4 and the
		// row's middle falls at 960, half the height.
		final float ycnt = (height - menuH) / 2;

		AppUtils.setViewRect(mpadding, ycnt, maxW, menuH, webTxt);
		AppUtils.setViewRect(mpadding, ycnt + menuH, maxW, menuH, versionTxt);

		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.4f); 

		versionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.4f); 
		webTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.4f); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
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

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		AppUtils.hideSoftInput(this);

		// Back closes the screen; the link opens mUrl.
		if (v == backBtn) finish();
		else if (v == webTxt) AppUtils.openWebUrl(this, mUrl);
	}
}
