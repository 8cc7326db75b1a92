package com.fenvedex.app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.app.R;

/**
 * Static helpers that wire dialer keys; the tag set on each view is the key code the click
 * listeners parse back with Integer.parseInt.
 */
public class DialerButtons {

	public DialerButtons() {
	}

	/**
	 * The view must contain an ImageView with id view_dialer_button_image_imageView, or the cast
	 * line throws.
	 */
	public static void setupImageButton(Activity activity, int viewId, int resImageId, int resValueId, android.view.View.OnClickListener onclicklistener) {
		View view =  activity.findViewById(viewId);
		view.setTag(resValueId);
		view.setOnClickListener(onclicklistener);
		((ImageView) view.findViewById(R.id.view_dialer_button_image_imageView)).setImageResource(resImageId);
	}

	/**
	 * Same as setupImageButton, plus a long-click handler; the int i becomes the key's tag.
	 */
	public static void setupImageButtonLongClick(Activity activity, int resId, int resImageId, int i, android.view.View.OnClickListener onclicklistener, android.view.View.OnLongClickListener onlongclicklistener) {
		View view =  activity.findViewById(resId);
		view.setTag(i);
		view.setOnClickListener(onclicklistener);
		view.setOnLongClickListener(onlongclicklistener);
		((ImageView) view.findViewById(R.id.view_dialer_button_image_imageView)).setImageResource(resImageId);
	}

	public static void setupTextButtonById(Activity activity, int resId, String text, String s1, int i, android.view.View.OnClickListener onclicklistener, float f, float f1) {
		View view =  activity.findViewById(resId);
		setupTextButton(view, text, s1, i, onclicklistener, f, f1);
	}

	/**
	 * Sets both number and caption text views; f sizes the number and f1 the caption.
	 */
	public static void setupTextButton(View view, String text, String text1, int resValueId, android.view.View.OnClickListener onclicklistener, float f, float f1) {
		view.setTag(resValueId);
		view.setOnClickListener(onclicklistener);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_num)).setText(text);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_num)).setTextSize(f);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_text)).setText(text1);
		((TextView) view.findViewById(R.id.view_dialer_button_text_textView_text)).setTextSize(f1);
	}
}
