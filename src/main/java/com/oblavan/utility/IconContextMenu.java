/*
 * Builds a menu dialog from three parallel lists that addItem fills together: titles, icons and
 * action tags. createMenu wraps the titles in an ArrayAdapter that draws each row's icon at its
 * left. A tap maps the row index back to the tag and passes it to clickHandler, so
 * setOnClickListener must have been called before any row is tapped.
 */
package com.oblavan.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Menu dialog that lists its items, icon and title each. Picking an item hands its id to the
 * listener set at that moment.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private Activity parentActivity;
	private ArrayList<String> titoli = new ArrayList<String>();
	private ArrayList<Drawable> icone = new ArrayList<Drawable>();
	/**
	 * titoli, icone and ids stay index-aligned, because a row's position indexes icone when it is
	 * drawn and ids when it is tapped.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		this.parentActivity = parent;
	}

	public void addItem(Resources res, String title, int imageResourceId, int actionTag) {
		titoli.add(title);
		icone.add(res.getDrawable(imageResourceId));
		ids.add(actionTag);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(parentActivity,
				android.R.layout.select_dialog_item, titoli) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView riga = (TextView) super.getView(position, convertView, parent);
				// The icon is set on every call because rows come back recycled through
				// convertView and may still carry another row's drawable.
				riga.setCompoundDrawablesWithIntrinsicBounds(icone.get(position), null, null, null);
				return riga;
			}
		};
		return new AlertDialog.Builder(parentActivity).setTitle(menuTitle)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the row position. For example, tapping the second item added
						// gives ids.get(1), its actionTag, and the listener is read at tap time,
						// so the one set last before the tap receives it.
						clickHandler.onClick(ids.get(which));
					}
				}).create();
	}
}
