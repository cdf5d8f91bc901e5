/*
 * Edits the per-waiter settings kept in the local cmdDefault table. onCreate fills the fields
 * through read_impostazioni. The save button writes them back, together with the current room and
 * waiter ids from AMain, and then closes the screen. The static getters let other code read one
 * setting each for AMain.current_id_cmdCameriere, so that id must be set before any of them runs.
 * Every method opens the shared static DataSource, runs its query and closes it again.
 */
package com.oblavan.application;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblavan.data.DataSource;

import java.util.ArrayList;

public class APreferenze extends Activity {

	Button btnBack, btnSalva, btnRefresh;
	/**
	 * Static so the getters can use it; onCreate and each getter replace it with a new instance.
	 */
	static DataSource local;
	LinearLayout topBar;
	CheckBox wifi_attiva;
	EditText timer_refresh_planning, cdCmdPortata_Coperto, timeout_caricamento;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferenze);

		local = new DataSource(getApplicationContext());

		timer_refresh_planning = (EditText) findViewById(R.id.timer_refresh_planning);
		timeout_caricamento = (EditText) findViewById(R.id.timeout_caricamento);
		cdCmdPortata_Coperto = (EditText) findViewById(R.id.cdCmdPortata_Coperto);
		wifi_attiva = (CheckBox) findViewById(R.id.wifi_attiva);

		btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setVisibility(View.GONE);

		// The save button is built in code and added at child index 1 of the top bar, making it
		// the bar's second child.
		Button btnSalva = new Button(this);
		btnSalva.setBackgroundResource(R.drawable.ico_salva);
		topBar = (LinearLayout) findViewById(R.id.topBar);
		topBar.addView(btnSalva, 1);
		btnSalva.setOnClickListener(salva);

		read_impostazioni();
	}

	private View.OnClickListener salva = new View.OnClickListener() {
		public void onClick(View v) {
			String v_id_cmdCameriere = AMain.current_id_cmdCameriere;
			String v_id_cmdSala = AMain.current_id_cmdSala;
			String v_timer_refresh = timer_refresh_planning.getText().toString();
			String v_cdCmdPortata_Coperto = cdCmdPortata_Coperto.getText().toString();
			String v_timeout_caricamento = timeout_caricamento.getText().toString();
			// Stored as the text 1 or 0; read_impostazioni treats only 0 as unchecked.
			String v_wifi_attiva;
			if (wifi_attiva.isChecked())
				v_wifi_attiva = "1";
			else
				v_wifi_attiva = "0";

			// Order matters here: the values fill columns 1 to 6 after the NULL first column, and
			// read_impostazioni reads them back by position. For example, the timer is at 3,
			// cdCmdPortata_Coperto at 4 and the load timeout at 5.
			ArrayList<Object> valori = new ArrayList<Object>();
			valori.add(v_id_cmdCameriere);
			valori.add(v_id_cmdSala);
			valori.add(v_timer_refresh);
			valori.add(v_cdCmdPortata_Coperto);
			valori.add(v_timeout_caricamento);
			valori.add(v_wifi_attiva);

			// The database is opened only for the insert and closed before the screen finishes.
			local.open();
			local.doInsert("INSERT OR REPLACE INTO cmdDefault "
					+ " VALUES (NULL,?,?,?,?,?,?)", valori);
			local.close();
			finish();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preferenze, menu);
		return true;
	}

	private void read_impostazioni() {
		local.open();
		String[] columns = { "*" };
		Cursor c = local
				.doSelect("cmdDefault", columns, "id_CmdCameriere="
						+ AMain.current_id_cmdCameriere, null, null, null,
						null);
		// with no settings stored for the waiter the fields stay empty
		if (c.moveToNext()) {
			// Columns are read by index in the order the save writes them: 3 for the timer, 4 for
			// cdCmdPortata_Coperto, 5 for the timeout and 6 for the wifi flag.
			timer_refresh_planning.setText(c.getString(3));
			timeout_caricamento.setText(c.getString(5));
			cdCmdPortata_Coperto.setText(c.getString(4));
			if (c.getString(6).equals("0"))
				wifi_attiva.setChecked(false);
			else
				wifi_attiva.setChecked(true);
		}
		c.close();

		local.close();
	}

	// GETTERS

	public static long get_timer_refresh_planning(Context context) {
		local = new DataSource(context);
		local.open();
		String[] columns = { "Timer_refresh_planning" };
		Cursor c = local
				.doSelect("cmdDefault", columns, "id_CmdCameriere="
						+ AMain.current_id_cmdCameriere, null, null, null,
						null);

		c.moveToNext();
		long timer_refresh_planning = c.getLong(0);
		c.close();
		local.close();
		return timer_refresh_planning;
	}

	/**
	 * Same steps as the timer getter, returning CdCmdPortata_Coperto as an int.
	 */
	public static int get_CdCmdPortata_Coperto(Context context) {
		local = new DataSource(context);
		local.open();
		String[] columns = { "CdCmdPortata_Coperto" };
		Cursor c = local
				.doSelect("cmdDefault", columns, "id_CmdCameriere="
						+ AMain.current_id_cmdCameriere, null, null, null,
						null);
		c.moveToNext();
		int cdCmdPortata_Coperto = c.getInt(0);
		c.close();
		local.close();
		return cdCmdPortata_Coperto;
	}

	/**
	 * Same steps as the timer getter, returning Timeout_caricamento as a long.
	 */
	public static long get_Timeout_caricamento(Context context) {
		local = new DataSource(context);
		local.open();
		String[] columns = { "Timeout_caricamento" };
		Cursor c = local.doSelect("cmdDefault", columns, "id_CmdCameriere="
				+ AMain.current_id_cmdCameriere, null, null, null, null);
		c.moveToNext();
		long timeout_caricamento = c.getLong(0);
		c.close();
		local.close();
		return timeout_caricamento;
	}

	/**
	 * Returns the saved flag as an int: 1 when the box was checked at save time and 0 otherwise.
	 */
	public static int get_Wifi_attiva(Context context) {
		local = new DataSource(context);
		local.open();
		String[] columns = { "Wifi_attiva" };
		Cursor c = local.doSelect("cmdDefault", columns, "id_CmdCameriere="
				+ AMain.current_id_cmdCameriere, null, null, null, null);
		c.moveToNext();
		int wifi_attiva = c.getInt(0);
		c.close();
		local.close();
		return wifi_attiva;
	}

}
