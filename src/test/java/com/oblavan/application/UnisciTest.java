/*
 * Unisci on free table 1, choosing waiting table 4, stores 4 as table 1's master. Libera on the
 * master then frees 4 and clears the link.
 */
package com.oblavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UnisciTest extends AppTestBase {

	@Test
	public void aFreeTableJoinsAWaitingOneAndLiberaOnTheMasterFreesBoth() {
		AElencoTavoli tavoli = tavoli();
		siedi(tavoli, "004");
		tap(tavoli, "001");
		choose("Unisci");
		choose("004");
		assertEquals("4", query("select Id_cmdTavolo_Master from cmdTavolo where Id = 1"));
		Dialog ultimo = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.tav_accorpato, art(tap(tavoli, "001")));
		// Tapping a joined table's tile opens no new dialog, so the latest dialog is still the
		// earlier one.
		assertSame(ultimo, ShadowDialog.getLatestDialog());

		tap(tavoli, "004");
		choose("Libera");
		assertNull(query("select Id_cmdTavolo_Master from cmdTavolo where Id = 1"));
		assertEquals("1", query("select CdcmdStatoTavolo from cmdTavolo where Id = 4"));
		// Table 1 is drawn free again once its master is freed.
		assertEquals(R.drawable.tav_libero_async, art(tap(tavoli, "001")));
	}
}
