/*
 * Button that starts a new activity when clicked. It builds an Intent from activity_class, which
 * must hold a Class object, and launches it through activity_padre. Both public fields must be
 * assigned before the first click, or the click throws.
 */
package com.oblavan.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class C_cmdMenu extends Button {

	public Activity activity_padre;
	public Object activity_class;

	public C_cmdMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(C_cmdMenu_OnClickListener);
	}

	private OnClickListener C_cmdMenu_OnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			start_Activity(activity_class);
		}
	};

	private void start_Activity(Object activity) {
		Intent i = new Intent(this.getContext(), (Class<?>) activity_class);
		activity_padre.startActivity(i);
	}

}
