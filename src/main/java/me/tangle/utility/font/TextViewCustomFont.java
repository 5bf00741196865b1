/*
 * A TextView with the two standard constructors, so it can be built from code or from a layout
 * file.
 */
package me.tangle.utility.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the app's custom font. No font file is named or shipped, so it keeps the default
 * typeface.
 */
public class TextViewCustomFont extends TextView
{
	public TextViewCustomFont(Context context) {
		super(context);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
