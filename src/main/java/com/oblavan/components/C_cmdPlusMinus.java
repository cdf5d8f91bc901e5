/*
 * Image button that steps an integer shown in a TextView by one. txtToAdd must be a TextView whose
 * text parses as an int. Type true increments while the value is below maxValue, and false
 * decrements while it is above minValue. A value already past a bound is left as it is and never
 * pulled back, so with maxValue 30 a plus click on 30 leaves 30.
 */
package com.oblavan.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class C_cmdPlusMinus extends ImageButton {

	public Object txtToAdd;
	public boolean Type;
	public int maxValue;
	public int minValue;

	public C_cmdPlusMinus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(C_cmdPlus_OnClickListener);
	}

	private OnClickListener C_cmdPlus_OnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int currentvalue = Integer.parseInt(((TextView) txtToAdd).getText()
					.toString());
			// verifico stato
			if (Type) {
				// plus
				if (currentvalue < maxValue)
					currentvalue = currentvalue + 1;

			} else {
				// minus
				if (currentvalue > minValue)
					currentvalue = currentvalue - 1;
			}
			((TextView) txtToAdd)
					.setText(String.valueOf(currentvalue));
		}
	};

}
