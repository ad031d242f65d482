/*
 * Feedback form screen: a title bar with a back button, three tappable rows (order number,
 * nationality, model/phone), a category label with a live character counter, a multi-line text box
 * and a submit button. onSetup builds the views and onSizeChanged sizes them all from the screen
 * dimensions. The single onClick routes taps to the input popup, the country picker or submission.
 * The country picked is parsed into mTargetContry, whose code is later sent with the form.
 * Submitting checks login and each field in turn, then sends an asynchronous GET and reports the
 * result as a toast.
 */
package com.sys.lummic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxLoadView;
import com.sys.lummic.lxView.lxRlTextBtn;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.ViewFactory;

public class ActFeedbk extends ActBasic implements View.OnClickListener {

	public static final String TAG2 = "ActFeedbk";

	/**
	 * Limit shown in the counter and passed to createEditText for the feedback box.
	 */
	public static final int MAX_TEXT_LENGTH = 500;
	/**
	 * Request code for the country picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	public static final int REQUEST_COUNTRY = 2000;

	public ViewGroup root = null;
	public ViewGroup layer = null;
	public ViewGroup titleBar = null;
	public TextView  titleTxt = null;
	public lxImg     backBtn = null;
	public ScrollView scv = null;
	public FrameLayout formBox = null;
	public lxRlTextBtn orderItem = null;
	public lxRlTextBtn nativeItem = null;
	public lxRlTextBtn tellItem = null;
	public TextView catgoryTxt = null;
	public TextView wordsNumTxt = null;
	public EditText  exprsEdt = null;
	public TextView submitTxt = null;
	/**
	 * Popup input window shared by the order-number and phone rows.
	 */
	public lxIptWindows ipt = null;

	public boolean needLayout = false;
	public float downX = 0;
	public float downY = 0;
	public float baseY = 0;
	public float lasX = 0;
	public float lasY = 0;
	public float speed = 0;
	public float wilConsume = -2;

	/**
	 * Holds the country last parsed from a picker result; its code is the submitted nationality,
	 * so submission is refused until a pick has parsed successfully.
	 */
	public final ActCountry.Country mTargetContry = new ActCountry.Country();

	@Override
	public void onSetup() 
	{
		root = getMainView(0);
		layer = getMainView(1);

		// Without the main container nothing is built; layer is assumed present whenever root is.
		if (root == null) return;
		root.setVisibility(View.VISIBLE);
		layer.setVisibility(View.VISIBLE);
		root.setBackgroundColor(0xFFF2F2F2);

		ipt = new lxIptWindows(this);
		// ipt goes into the overlay layer rather than root, and onSizeChanged gives it full-screen
		// bounds.
		layer.addView(ipt);

		// 顶栏
		titleBar = ViewFactory.createFrame(this, root, 0);
		titleTxt = ViewFactory.createText(this, titleBar, getString(R.string.feedbk_title), 0xFF626262, 0, null);
		backBtn  = ViewFactory.createImageButton(this, titleBar, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

		// 内容
		scv = new ScrollView(this);
		root.addView(scv);
		// The form sits inside the scroll view so the rows and the tall text box can scroll; the
		// submit button is added to root instead, so it does not scroll with them.
		formBox = ViewFactory.createFrame(this, scv, 0xFFF2F2F2);

		orderItem = createItem(formBox, getString(R.string.feedbk_OrderNumber), null);
		nativeItem = createItem(formBox, getString(R.string.feedbk_Nationality), null);
		tellItem = createItem(formBox, getString(R.string.feedbk_ModelNumber), null);

		catgoryTxt   = ViewFactory.createText(this, formBox, getString(R.string.ActEmail_problem), 0xFF626262, -1, null);
		wordsNumTxt = ViewFactory.createText(this, formBox, "0/" + MAX_TEXT_LENGTH, 0xFF626262, 1, null);

		exprsEdt    = createEditText(formBox, getString(R.string.feedbk_Text), MAX_TEXT_LENGTH, InputType.TYPE_CLASS_TEXT);

		// 提交
		submitTxt = ViewFactory.createButton(this, root, getString(R.string.ActEmail_submt), 0xFFFFFFFF, 0x80FFFFFF, 0, this);
		// Top-left gravity and multi-line mode make the box act as a text area rather than a
		// one-line field.
		exprsEdt.setGravity(Gravity.TOP | Gravity.LEFT);
		exprsEdt.setSingleLine(false);

		exprsEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the counter after every edit, e.g. 42 characters shows "42/500"; a null
				// Editable shows 0.
				wordsNumTxt.setText((s != null ? s.length() : 0) + "/" + MAX_TEXT_LENGTH);
			}
		});

		// Tapping empty background dismisses the keyboard.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppUtils.hideSoftInput(ActFeedbk.this);
			}
		});
	}

	@Override
	public void onSizeChanged(float width, float height) 
	{
		needLayout = false;
		baseY = 0;

		// Every size comes from the screen; for 1080x1920, menuH is 115.2, mpadding 38.4, btnH
		// 144, btnW about 404.2, txtPad 76.8 and maxW 1003.2.
		final float menuH = Math.max(width, height) * 0.06f;
		final float mpadding = Math.max(width, height) * 0.02f;
		final float btnH = Math.min(width, height) * (0.4f / 3);
		final float btnW = btnH * 2.8067226f;
		final float txtPad = mpadding * 2;
		final float maxW = width - txtPad;

		ViewFactory.setBounds(0, 0, width, height, ipt);
		AppUtils.setViewRect(0, 0, width, menuH, titleBar);
		AppUtils.setViewRect(0, 0, width, menuH, titleTxt);
		AppUtils.setViewRect(0, 0, menuH*1.3f, menuH, backBtn);

		// The scroll view starts under the title bar and reaches 4 past each side of the screen.
		AppUtils.setViewRect(-4, baseY + menuH, width + 8, height - menuH, scv);
		// Centres the submit button horizontally with txtPad above the bottom edge; with the
		// numbers above it sits at x 337.9, y 1699.2.
		AppUtils.setViewRect((width - btnW) / 2, height - btnH - txtPad, btnW, btnH, submitTxt);

		// bh is the running y inside the form: rows at 0, 115.2 and 230.4, the label row at 345.6,
		// and the text box at 460.8, five rows (576) tall.
		float bh = 0;
		AppUtils.setViewRect(4, bh, width, menuH, orderItem);

		bh += menuH;
		AppUtils.setViewRect(4, bh, width, menuH, nativeItem);

		bh += menuH;
		AppUtils.setViewRect(4, bh, width, menuH, tellItem);

		bh += menuH;
		AppUtils.setViewRect(mpadding, bh, maxW - menuH * 2, menuH, catgoryTxt);

		// The label ends at mpadding + maxW - 2*menuH, which equals this x, so label and counter
		// share one row without overlapping.
		AppUtils.setViewRect(width - mpadding - menuH * 2, bh, menuH * 2, menuH, wordsNumTxt);

		bh += menuH;
		AppUtils.setViewRect(mpadding, bh, maxW, menuH * 5, exprsEdt);

		submitTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.4f); 
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.4f); 

		catgoryTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.33f); 
		wordsNumTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.33f); 
		exprsEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuH * 0.33f); 

		formBox.setPadding(0, 0, 0, (int)(mpadding));
		// Side padding of mpadding + menuH keeps the centred title clear of the back button, which
		// is menuH*1.3 wide.
		titleTxt.setPadding((int)(mpadding + menuH), 0, (int)(mpadding + menuH), 0);

		exprsEdt.setPadding((int)(mpadding), (int)(mpadding), (int)(mpadding), (int)(mpadding));
		AppUtils.setRoundBackground(0x00000000, 0, 0, menuH * 0.25f, exprsEdt);
		AppUtils.setRoundBackground(0xFF00AEC7, 0, 0, btnH * 0.15f, submitTxt);
	}

	/**
	 * Builds a row with a label, an optional value and a next arrow; the activity is its click
	 * listener, so taps arrive in onClick.
	 */
	public final lxRlTextBtn createItem(ViewGroup group, String hintText, String value) {

		lxRlTextBtn item = ViewFactory.createTextBtn(this, group, hintText, value, this);
		item.setColors(0xFF626262, 0xFF626262, 0x80666666);
		item.setTscl(0.3f);
		item.setNextImg(R.mipmap.ic_nexticon_pre);
		item.setNextImgVisb(true);
		return item;
	}

	public final EditText createEditText(ViewGroup group, String hintText, int maxLength, int type) {

		EditText edit = new EditText(this);
		edit.setHintTextColor(0x80AAAAAA);
		edit.setTextColor(0xFF626262);
		edit.setHint(hintText);
		edit.setInputType(type);
		ViewFactory.setMaxLength(edit, maxLength);
		group.addView(edit);
		return edit;
	}

	/**
	 * Opens the country list for a result; the choice returns in onActivityResult under
	 * REQUEST_COUNTRY.
	 */
	public final void openCountryPicker() {

		AppUtils.startActivityForResultClearTop(this, ActCountry.class, null, REQUEST_COUNTRY);
	}

	/**
	 * On confirm the entered text becomes the order row's value and the popup closes.
	 */
	public final void showOrderInput() {

		ipt.show(getString(R.string.feedbk_OrderNumber),
				com.sys.lummic.lxView.InputType.PASWVIS,
				null, null, new com.sys.lummic.lxView.OnConfirmListener() {
					@Override
					public void onConfirm(lxIptWindows window, String text) {

						orderItem.setValue(text);
						window.dismiss();
					}
				});
	}

	/**
	 * Same popup in phone mode; the confirmed text is stored on tellItem, which submission reads
	 * as the model value.
	 */
	public final void showPhoneInput() {

		ipt.show(getString(R.string.actsetinfo_tel),
				com.sys.lummic.lxView.InputType.PHONE,
				null, getString(R.string.actsetinfo_tel), new com.sys.lummic.lxView.OnConfirmListener() {
					@Override
					public void onConfirm(lxIptWindows window, String text) {

						tellItem.setValue(text);
						window.dismiss();
					}
				});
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
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled picks, other request codes and a missing intent are ignored.
		if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && intent != null){

			String countryJson = intent.getStringExtra("elxCountryItemKey");
			new StringBuilder().append("onActivityResult: ").append(countryJson);
			int jsonRet = mTargetContry.parseJson(countryJson);
			// Only a parse result of 0 updates the row; an empty parsed name shows the
			// select-country prompt instead.
			if (jsonRet == 0)
			{
				String countryName = mTargetContry.getName();
				nativeItem.setValue(TextUtils.isEmpty(countryName) ? getString(R.string.register_selCountry) : countryName);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Every tap closes the keyboard first, whichever view was tapped.
		AppUtils.hideSoftInput(this);

		if (v == backBtn) {

			finish();
		} else if (v == submitTxt) {

			long mUerId = ApiClient.userInfo.getUserId();
			// A negative user id is treated as not logged in, and nothing is sent.
			if (mUerId < 0) {
				AppUtils.showToast(this, getString(R.string.withoutLogin));
				return;
			}

			new StringBuilder().append("onClick mUerId: ").append(mUerId);

			// Fields are checked in screen order; the first empty one gets its own toast and stops
			// submission.
			String order = orderItem.getValue();
			if (TextUtils.isEmpty(order)) {
				AppUtils.showToast(this, getString(R.string.feedbk_OrderEmptyTip));
				return;
			}

			String natvie = (mTargetContry != null) ? mTargetContry.getCode() : null;
			if (TextUtils.isEmpty(natvie)) {

				AppUtils.showToast(this, getString(R.string.feedbk_NationalityEmptyTip));
				return;
			}

			String model = tellItem.getValue();
			if (TextUtils.isEmpty(model)) {
				AppUtils.showToast(this, getString(R.string.feedbk_PhoneEmptyTip));
				return;
			}

			String txt = exprsEdt.getText().toString();
			if (TextUtils.isEmpty(txt)) {
				AppUtils.showToast(this, getString(R.string.feedbk_feedbkEmptyTip));
				return;
			}

			// The loader shows for up to 10000 ms, matching the request timeout; a timeout only
			// shows a toast.
			final lxLoadView load = getLoadView();
			if (load == null) {
				return;
			}

			load.show(getString(R.string.sendNetWorkRq), 10000, new com.sys.lummic.lxView.Listener() {
                @Override
                public void onTimeout(lxLoadView view) {
                    AppUtils.showToast(ActFeedbk.this, getString(R.string.rqTimeOut));
                }
            });

			String url = ApiClient.buildFeedbackUrl(mUerId, order, natvie, model, txt, null);
			new StringBuilder().append("submitFeedback url: ").append(url);

			ApiClient.httpGetAsync(url,10000, null, new ApiClient.ResponseCallback() {
				@Override
				public void onResult(Object ctx, final String response) {
					// The response callback may arrive off the main thread, so hiding the loader
					// and toasting are posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lxLoadView v = getLoadView();
							if(v != null) {
								v.hide();
							}
							// A retCode of 0 means success; any other value shows the response's
							// localized message.
							ApiClient.ApiResponse rsp = new ApiClient.ApiResponse(response);
							new StringBuilder().append("submitFeedback ret: ").append(rsp.toString());
							if(rsp.retCode == 0){
								AppUtils.showToast(ActFeedbk.this, getString(R.string.rqSuccess));
							}
							else{
								AppUtils.showToast(ActFeedbk.this, rsp.getLocalizedMessage(ActFeedbk.this));
							}
						}
					});
				}
			});
		} else if (v == orderItem) {

			showOrderInput();
		} else if (v == nativeItem) {

			openCountryPicker();
		} else if (v == tellItem) {

			showPhoneInput();
		} 
	}
}
