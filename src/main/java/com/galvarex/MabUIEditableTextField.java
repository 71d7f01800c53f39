/*
 * Shows a single-line Android text field over the activity's content layout and relays edits and
 * keyboard actions to a native object identified by a long handle. Create builds the views on the
 * UI thread and, after a short delay, focuses the field and feeds it a synthetic tap so the soft
 * keyboard opens; Remove detaches the views and hides the keyboard. beforeTextChanged records the
 * prior text, and afterTextChanged posts the before and after strings to the render thread.
 * SetText raises set_text so that the change it causes is not reported back. Done, next, previous,
 * focus loss and a released back key all become native calls on the render thread.
 */
package com.galvarex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MabUIEditableTextField implements TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener
{
	/**
	 * Native handle passed to every native callback; render-thread tasks read the field when they
	 * run, so they pass 0 once Destroy has cleared it.
	 */
	private long thiz = 0;
	private MabActivity activity;
	private MabEditText text_field;
	/**
	 * Text as it was just before the latest edit, written by beforeTextChanged on every change.
	 */
	private String before_text;
	/**
	 * True from a SetText call until the next afterTextChanged, which consumes it and skips
	 * exactly one native notification.
	 */
	private boolean set_text;
	/**
	 * Outer container added to the content layout; removing it also removes the field inside it.
	 */
	private RelativeLayout background;

	MabUIEditableTextField(long in_thiz) {
		thiz = in_thiz;
		activity = MabActivity.getInstance();
	}
	
	/**
	 * Clears the handle before removal, so any native callbacks still queued see 0.
	 */
	void Destroy() {
		thiz = 0;
		if (text_field != null) {
			Remove();
		}
	}
	
	/**
	 * keyboard 1 adds the email variation, keyboard 2 swaps in the phone class, and any other
	 * value keeps plain text. inPlace drops the dimmed backdrop and makes both the text and the
	 * cursor invisible. next and prev take effect only on API 11 and later.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void Create(final String text, final int keyboard, final boolean inPlace, final boolean next, final boolean prev)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MabLog.msg("MabUIEditableTextField - Add to View");

				background = new RelativeLayout(activity);
				if(!inPlace)
				{
					// ARGB colour, black with alpha 0xAA; making the backdrop clickable keeps taps
					// from reaching the views beneath it.
					background.setBackgroundColor(0xAA000000);
					background.setClickable(true);
				}

				text_field = new MabEditText(activity);
				text_field.SetMabUIParent(MabUIEditableTextField.this);
				text_field.setText(text);
				text_field.setSingleLine();
				int kb_type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				if(keyboard == 1)
					kb_type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				// Assigns rather than ORs, so the phone keyboard loses the text class and the
				// no-suggestions flag.
				if(keyboard == 2)
					kb_type = InputType.TYPE_CLASS_PHONE;
				text_field.setInputType(kb_type);
				// IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract
				// editor, for example in landscape.
				int imeType = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					MabLog.msg("MabUIEditableTextField - Running Api 11 Code");
					
					if(next)
					{
						MabLog.msg("MabUIEditableTextField - Add Next flag");
						imeType |= EditorInfo.IME_FLAG_NAVIGATE_NEXT;
					}
						
					if(prev)
					{
						MabLog.msg("MabUIEditableTextField - Add Prev flag");
						imeType |= EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS;
					}
				}
				text_field.setImeOptions(imeType);
				// In place, the text colour is fully transparent and the cursor is hidden, so
				// the field draws nothing of its own.
				if(inPlace)
					text_field.setTextColor(Color.TRANSPARENT);
				else
					text_field.setTextColor(Color.WHITE);
				text_field.setCursorVisible(!inPlace);
				text_field.setTextSize(32);
				// Drops EditText's default background so that only the text draws.
				text_field.setBackgroundDrawable(null);
				text_field.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));

				text_field.addTextChangedListener(MabUIEditableTextField.this);
				text_field.setOnEditorActionListener(MabUIEditableTextField.this);
				text_field.setOnFocusChangeListener(MabUIEditableTextField.this);
				text_field.setEnabled(true);

				RelativeLayout.LayoutParams lp_background = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp_text.addRule(RelativeLayout.CENTER_IN_PARENT);

				background.addView(text_field, lp_text);
				activity.getContentLayout().addView(background, lp_background);

				text_field.postDelayed(new Runnable() 
				{
					public void run() 
					{
						// Remove may have run during the 100 ms delay; the down/up pair at (0,0)
						// acts as a tap, which makes EditText open the soft keyboard.
						if(text_field != null)
						{
							text_field.requestFocus();

							MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
							text_field.dispatchTouchEvent(event);
							event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
							text_field.dispatchTouchEvent(event);

							// Puts the cursor after the initial text; for example, "abc" places it
							// at 3.
							text_field.setSelection(text.length());
						}
					}
				}, 100);
			}
		});
	}
	
	public void Remove()
	{
		// The outer check avoids posting when nothing is shown; the inner check covers two Remove
		// calls queued before either one runs.
		if(text_field != null)
		{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					MabLog.msg("MabUIEditableTextField - Remove");

					if (text_field != null) {
						activity.getContentLayout().removeView(background);
						text_field.removeTextChangedListener(MabUIEditableTextField.this);
						text_field.setOnEditorActionListener(null);
						text_field = null;

						// Hides the soft keyboard through the content layout's window token, since
						// the field itself is already gone.
						InputMethodManager input = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (input != null)
							input.hideSoftInputFromWindow(activity.getContentLayout().getWindowToken(), 0);
					}
				}
			});
		}
	}
	
	public void SetText(final String text) 
	{
		// Equal text is skipped, so echoing back a value that came from afterTextChanged causes no
		// extra change.
		if(text_field != null && !text_field.getText().toString().equals(text))
		{
			MabLog.msg("MabUIEditableTextField - Set Text - " + text + " before:" + before_text);
			before_text = text;
			set_text = true;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					text_field.setTextKeepState(text);
				}
			});
		}
	}
	
	public String GetText() {
		MabLog.msg("MabUIEditableTextField - Get Text");
		// Returns an empty string when no field exists, either before Create has run or after
		// Remove.
		return (text_field == null ? "" : text_field.getText().toString());
	}
	
	@Override public void afterTextChanged(Editable s)
	{
		// Copied into final locals so the queued call carries this edit's texts even if more edits
		// follow.
		final String before = before_text;
		final String after_text = text_field.getText().toString();
		// A change made by SetText is swallowed here once; every other change goes to native.
		if(set_text) 
			set_text = false;
		else
		{
			MabLog.msg("MabUIEditableTextField - Text Changed before:" + before_text + " current:" + after_text);

			activity.runOnRenderThread(new Runnable() {
				public void run() {
					nativeTextChanged(thiz, before, after_text);
				}
			});
		}
	}
	
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		before_text = s.toString();
	}
	
	@Override public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
	
	/**
	 * EditText subclass whose only addition is a hook on the back key that runs before the IME
	 * handles it.
	 */
	private class MabEditText extends EditText
	{
		private MabUIEditableTextField mabui_parent;

		public void SetMabUIParent(MabUIEditableTextField parent)
		{
			mabui_parent = parent;
		}

		public MabEditText(Context context) 
		{
			super(context);
		}
		
		@Override public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
			// Releasing back while the keyboard is up counts as losing focus, so native gets a
			// done signal; the event is still passed on to default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) 
				mabui_parent.onFocusChange(MabEditText.this, false);
			return super.onKeyPreIme(keyCode, event);
		}
	}
	
	/**
	 * Maps done, next and previous to native calls and returns true for them; any other action,
	 * such as IME_ACTION_GO, returns false and is left to default handling.
	 */
	@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		MabLog.msg("MabUIEditableTextField - Editor Action");

		boolean result = false;
		if(actionId == EditorInfo.IME_ACTION_DONE)
		{
			result = true;
			activity.runOnRenderThread(new Runnable() {
				public void run() {
					nativeTextDone(thiz);
				}
			});
		}
		if(actionId == EditorInfo.IME_ACTION_NEXT)
		{
			result = true;
			activity.runOnRenderThread(new Runnable() {
				public void run() {
					nativeTextGotoNext(thiz);
				}
			});
		}
		if(actionId == EditorInfo.IME_ACTION_PREVIOUS)
		{
			result = true;
			activity.runOnRenderThread(new Runnable() {
				public void run() {
					nativeTextGotoPrevious(thiz);
				}
			});
		}
		return result;
	}
	
	@Override public void onFocusChange(View v, boolean hasFocus)
	{
		// Only losing focus is reported, and it maps to the same done call as the IME action.
		if(!hasFocus)
		{
			activity.runOnRenderThread(new Runnable() {
				public void run() {
					nativeTextDone(thiz);
				}
			});
		}
	}
	
	private native void nativeTextChanged(long pointer, String before, String text);
	private native void nativeTextDone(long pointer);
	private native void nativeTextGotoNext(long pointer);
	private native void nativeTextGotoPrevious(long pointer);
}
