/*
 * Tests the editable text field: Create adds a backdrop layout, holding an EditText, as the
 * content layout's last child. Typing, editor actions, the Back key and losing focus reach the
 * engine tagged with the field's id, until Remove takes the backdrop out.
 */
package com.galvarex;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MabUIEditableTextFieldTest extends EngineTest {
	/**
	 * Fields are found as the content layout's last child.
	 */
	private RelativeLayout backdrop() {
		RelativeLayout content = activity.getContentLayout();
		return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void typingAndActionsReachTheEngineUntilRemoved() throws Exception {
		MabUIEditableTextField field = new MabUIEditableTextField(21);
		// With these arguments the test expects a clickable backdrop and Done with next and
		// previous navigation flags.
		field.Create("abc", 0, false, true, true);
		RelativeLayout backdrop = backdrop();
		EditText text = (EditText) backdrop.getChildAt(0);
		assertEquals("abc", text.getText().toString());
		assertTrue(backdrop.isClickable());
		assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NAVIGATE_NEXT
				| EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS, text.getImeOptions());
		// Advancing the main looper 100 ms runs the queued focus and cursor work; the cursor then
		// sits at the end, 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, text.getSelectionStart());
		assertTrue(text.hasFocus());

		text.append("d");
		// The change is reported with the old and the new text.
		assertTrue(engineGets("nativeTextChanged(21, abc, abcd)"));
		field.SetText("xyz");
		assertEquals("xyz", field.GetText());

		// Next and Previous each give their own call. Done, Back before the keyboard and losing
		// focus each expect nativeTextDone, three in a row.
		text.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		text.onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		text.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		text.clearFocus();
		MabEngine.settle(activity);
		assertEquals(Arrays.asList("nativeTextChanged(21, abc, abcd)", "nativeTextGotoNext(21)", "nativeTextGotoPrevious(21)",
				"nativeTextDone(21)", "nativeTextDone(21)", "nativeTextDone(21)"),
				MabEngine.calls().subList(MabEngine.calls().indexOf("nativeTextChanged(21, abc, abcd)"), MabEngine.calls().size()));

		field.Remove();
		assertEquals(-1, activity.getContentLayout().indexOfChild(backdrop));
		// After Remove the backdrop is gone and GetText returns an empty string.
		assertEquals("", field.GetText());
	}

	@Test
	public void keyboardsAndInPlaceFields() {
		// Keyboard type 1 with these flags expects an email keyboard without suggestions, a
		// backdrop that does not take clicks, and no navigation flags.
		new MabUIEditableTextField(1).Create("", 1, true, false, false);
		EditText email = (EditText) backdrop().getChildAt(0);
		assertFalse(backdrop().isClickable());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
		assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI, email.getImeOptions());

		// Keyboard type 2 expects a phone keyboard.
		new MabUIEditableTextField(2).Create("", 2, false, false, false);
		assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) backdrop().getChildAt(0)).getInputType());
	}
}
