/*
 * Opens the preferences from AMain after login and checks the values shown for the chosen waiter.
 * Edits saved with the top bar's second child are shown again on the next opening and returned by
 * APreferenze's static getter.
 */
package com.oblavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

public class APreferenzeTest extends AppTestBase {

	APreferenze preferenze(AMain main) {
		main.findViewById(R.id.cmdPref).performClick();
		// next() asserts that the started intent targets APreferenze and runs it, and cmdPref
		// responds only once a waiter has logged in.
		return next(main, APreferenze.class);
	}

	static String testo(APreferenze p, int id) {
		return ((EditText) p.findViewById(id)).getText().toString();
	}

	@Test
	public void preferenzeShowsAndSavesTheWaitersSettings() {
		AMain main = login(0, 0);
		APreferenze p = preferenze(main);
		assertEquals("10000", testo(p, R.id.timer_refresh_planning));
		assertFalse(((CheckBox) p.findViewById(R.id.wifi_attiva)).isChecked());
		((EditText) p.findViewById(R.id.timer_refresh_planning)).setText("7000");
		p.findViewById(R.id.wifi_attiva).performClick();
		((ViewGroup) p.findViewById(R.id.topBar)).getChildAt(1).performClick();
		assertTrue(p.isFinishing());

		p = preferenze(main);
		assertEquals("7000", testo(p, R.id.timer_refresh_planning));
		assertTrue(((CheckBox) p.findViewById(R.id.wifi_attiva)).isChecked());
		assertEquals(7000, APreferenze.get_timer_refresh_planning(app));
	}

	@Test
	public void aWaitersFirstLoginStoresTheDefaults() {
		// The second waiter gets the stored defaults, unlike the first, whose refresh reads 10000.
		APreferenze p = preferenze(login(1, 0));
		assertEquals("5000", testo(p, R.id.timer_refresh_planning));
		assertEquals("20000", testo(p, R.id.timeout_caricamento));
		assertEquals("135", testo(p, R.id.cdCmdPortata_Coperto));
		assertFalse(((CheckBox) p.findViewById(R.id.wifi_attiva)).isChecked());
	}
}
