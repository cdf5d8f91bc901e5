/*
 * Checks AMain on a new demo device: before login only cmdLogin is enabled and the database holds
 * its seeded tables. Exit finishes the activity. The login dialog lists the seeded waiters and
 * rooms, cancelling it changes nothing, and confirming stores the choice and enables the table and
 * preference buttons.
 */
package com.oblavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AMainTest extends AppTestBase {

	@Test
	public void demoDeviceStartsWithLoginOnlyAndSeededDatabase() {
		AMain main = start();
		assertTrue(main.findViewById(R.id.cmdLogin).isEnabled());
		for (int id : new int[] { R.id.cmdMenuTavoli2, R.id.cmdMenuSync, R.id.cmdPref, R.id.btnAutenticazione2 })
			assertFalse(main.findViewById(id).isEnabled());
		// The disabled tables button shows its off artwork, checked by the resource id the
		// background drawable was created from.
		assertEquals(R.drawable.btnsale2_off, shadowOf(main.findViewById(R.id.cmdMenuTavoli2).getBackground()).getCreatedFromResId());
		assertEquals("25", query("select count(*) from cmdTavolo"));
		main.findViewById(R.id.cmdMenuEsci).performClick();
		assertTrue(main.isFinishing());

		// a database of the app's version 1 is built and seeded again
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AMain.file_dir + "/Trend_Menu.db", null, SQLiteDatabase.OPEN_READWRITE);
		// With the stored version set back to 1, the next start treats the file as an older
		// database, and the count of 25 rather than 50 shows that the rebuild leaves no duplicate
		// tables.
		db.setVersion(1);
		db.close();
		start();
		assertEquals("25", query("select count(*) from cmdTavolo"));
	}

	@Test
	public void loginStoresTheWaitersDefaultsAndEnablesTavoliAndPreferenze() {
		AMain main = start();
		main.findViewById(R.id.cmdLogin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner camerieri = (Spinner) d.findViewById(R.id.spnCameriere);
		assertEquals(4, camerieri.getCount());
		// Each spinner item is a String array whose first element is the padded name, hence the
		// trim().
		assertEquals("Luca Bianchi", ((String[]) camerieri.getItemAtPosition(0))[0].trim());
		assertEquals("Sala Principale", ((String[]) ((Spinner) d.findViewById(R.id.spnSala)).getItemAtPosition(0))[0].trim());
		d.findViewById(R.id.cmdAnnulla_login).performClick();
		assertFalse(d.isShowing());
		assertFalse(main.findViewById(R.id.cmdMenuTavoli2).isEnabled());

		// login(0, 1) picks the first waiter and the second room, whose ids are 1 and 3. The room
		// is then saved in cmdDefault as that waiter's default.
		login(0, 1);
		assertEquals("1", AMain.current_id_cmdCameriere);
		assertEquals("3", AMain.current_id_cmdSala);
		assertEquals("3", query("select Id_cmdSala from cmdDefault where Id_cmdCameriere = 1"));
		assertTrue(AMain.cmdMenuTavoli.isEnabled());
		assertTrue(AMain.cmdMenuPref.isEnabled());
	}
}
