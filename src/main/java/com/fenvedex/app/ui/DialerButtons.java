/*
 * Static helpers that wire dialer keys. Each one looks up a key view, stores the key code as its
 * tag, attaches the click listener (and a long-click listener when given), and fills either an
 * image or a number-and-letters pair. The dialpad listeners read the tag back with toString and
 * parse it as an integer to tell keys apart, so tags must stay integers.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.app.R;

public class DialerButtons {

	/**
	 * Holds no state. Every method is static.
	 */
	public DialerButtons() {
	}

	/**
	 * The key view must exist in the activity's current layout and contain the image child.
	 * Otherwise findViewById returns null and the call throws.
	 */
	public static void setupImageButton(Activity activity, int viewId, int resImageId, int keyCode, android.view.View.OnClickListener onclicklistener) {
		View view =  activity.findViewById(viewId);
		view.setTag(keyCode);
		view.setOnClickListener(onclicklistener);
		((ImageView) view.findViewById(R.id.view_dialer_button_image_imageView)).setImageResource(resImageId);
	}

	/**
	 * Same as setupImageButton, plus a long-click handler; keyCode becomes the key's tag.
	 */
	public static void setupImageButtonLongClick(Activity activity, int viewId, int resImageId, int keyCode, android.view.View.OnClickListener onclicklistener, android.view.View.OnLongClickListener onlongclicklistener) {
		View view =  activity.findViewById(viewId);
		view.setTag(keyCode);
		view.setOnClickListener(onclicklistener);
		view.setOnLongClickListener(onlongclicklistener);
		((ImageView) view.findViewById(R.id.view_dialer_button_image_imageView)).setImageResource(resImageId);
	}

	/**
	 * Resolves the view by id in the activity, then hands all wiring to setupTextButton.
	 */
	public static void setupTextButtonById(Activity activity, int viewId, String number, String letters, int keyCode, android.view.View.OnClickListener onclicklistener, float numberSize, float lettersSize) {
		View view =  activity.findViewById(viewId);
		setupTextButton(view, number, letters, keyCode, onclicklistener, numberSize, lettersSize);
	}

	/**
	 * Sets both number and letters text views, each with its own text size.
	 */
	public static void setupTextButton(View view, String number, String letters, int keyCode, android.view.View.OnClickListener onclicklistener, float numberSize, float lettersSize) {
		// The key code is boxed to an Integer tag, so its toString gives the decimal digits. For
		// example, 7 becomes "7", which the listeners parse back to 7.
		view.setTag(keyCode);
		view.setOnClickListener(onclicklistener);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_num)).setText(number);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_num)).setTextSize(numberSize);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_text)).setText(letters);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_text)).setTextSize(lettersSize);
	}
}
