/*
 * Tests build on shared helpers and check the local rows, through query and lines, and each tile's
 * artwork. ordina always takes the same order: two ORECCHIETTE and one ENTRECOTE with RUCOLA.
 * occupato seats a table, saves that order and returns to the tables. onServer waits for a table
 * state to reach the server and checks the tile drawn on return.
 */
package com.oblavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavan.components.C_viewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A demo device's day in an offline room: tables, seating, the order, the bill and freeing. */
public class TavoliTest extends AppTestBase {

	@Test
	public void tavoliShowsTheRoomsTilesByStateAndSwitchesRoom() {
		AElencoTavoli tavoli = tavoli();
		assertEquals("Sala Principale", ((TextView) tavoli.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(20, ((GridView) tavoli.findViewById(R.id.grdTavoli)).getCount());
		// Tiles in this offline room use the _async artwork. Table 5 is seeded with its bill
		// asked, and table 8 as booked.
		assertEquals(R.drawable.tav_libero_async, art(tap(tavoli, "001")));
		assertEquals(R.drawable.tav_ricconto_async, art(tap(tavoli, "005")));
		assertEquals(R.drawable.tav_prenotato_async, art(tap(tavoli, "008")));

		// Tapping the title opens the room list that choose() picks from.
		tavoli.findViewById(R.id.txtTitle).performClick();
		choose("Tavernetta");
		assertEquals("Tavernetta", ((TextView) tavoli.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(5, ((GridView) tavoli.findViewById(R.id.grdTavoli)).getCount());

		tavoli.findViewById(R.id.btnRefresh).performClick();
		assertEquals("VERSIONE DEMO.IMPOSSIBILE AGGIORNARE I DATI", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void siediBoundsTheCoversAndOpensTheOrder() throws Exception {
		AElencoTavoli tavoli = tavoli();
		tap(tavoli, "004");
		choose("Siedi");
		Dialog coperti = ShadowDialog.getLatestDialog();
		TextView valore = (TextView) coperti.findViewById(R.id.txtValue);
		// The covers start at 2. Three Minus taps stop at the floor of 1, and 35 Plus taps stop at
		// the ceiling of 30.
		assertEquals("2", valore.getText().toString());
		for (int i = 0; i < 3; i++)
			coperti.findViewById(R.id.cmdMinus).performClick();
		assertEquals("1", valore.getText().toString());
		for (int i = 0; i < 35; i++)
			coperti.findViewById(R.id.cmdPlus).performClick();
		assertEquals("30", valore.getText().toString());
		coperti.findViewById(R.id.cmdConferma).performClick();
		assertEquals("2", query("select CdcmdStatoTavolo from cmdTavolo where Id = 4"));
		// Seating writes an exit-1 line with no dish and a line for dish 2 whose quantity is the
		// 30 covers confirmed.
		assertEquals("1|null|0;0|2|30;", lines(query("select max(Id) from cmdComanda where Id_cmdTavolo = 4")));
		onServer("004", "2", R.drawable.tav_attesa);
	}

	@Test
	public void comandaAddsDishesAndAVariantAndSavesTheOrder() {
		AElencoTavoli tavoli = tavoli();
		siedi(tavoli, "004");
		VOrdine ordine = ordina(tavoli, "004");
		// Sottrai on the first child of group 1 removes 7, one ORECCHIETTE (ServerTest finds 14
		// for two), so 29 becomes 22.
		assertEquals("29.00", ((TextView) ordine.findViewById(R.id.lblTotComanda)).getText().toString());
		ExpandableListView righe = (ExpandableListView) ordine.findViewById(R.id.listFasi);
		// The listener is called directly with a packed child position, the form
		// ExpandableListView uses for a row's id.
		righe.getOnItemLongClickListener().onItemLongClick(righe, righe, 0, ExpandableListView.getPackedPositionForChild(1, 0));
		choose("Sottrai");
		assertEquals(22.0, ordine.comanda.calcola_tot_comanda(), 0.001);
		// an uscita header opens no menu
		assertFalse(righe.getOnItemLongClickListener().onItemLongClick(righe, righe, 0, ExpandableListView.getPackedPositionForGroup(1)));
		pick(tipi(ordine), "PRIMI");
		pick(piatti(ordine), "ORECCHIETTE GRANO ARSO");
		((ViewGroup) ordine.findViewById(R.id.topBar)).getChildAt(1).performClick();
		assertEquals("3", query("select CdcmdStatoTavolo from cmdTavolo where Id = 4"));
		// The new pick brings ORECCHIETTE back to 2. Saving moves the table to state 3 and leaves
		// exit 1's empty line, ENTRECOTE (18), ORECCHIETTE (12) and exit 0's cover line.
		assertEquals("1|null|0;1|18|1;1|12|2;0|2|2;", lines(query("select max(Id) from cmdComanda where Id_cmdTavolo = 4")));
		// 13 is the ENTRECOTE's price plus that of its RUCOLA variant.
		assertEquals("13", query("select Prezzo_Varianti + Prezzo_Portata from cmdComanda_Dettaglio where Id_cmdPortata = 18"));
	}

	/** Comanda on a waiting table: two ORECCHIETTE, one ENTRECOTE MANZO with PIU RUCOLA. */
	static VOrdine ordina(AElencoTavoli tavoli, String num) {
		tap(tavoli, num);
		choose("Comanda");
		VOrdine ordine = next(tavoli, VOrdine.class);
		pick(tipi(ordine), "PRIMI");
		pick(piatti(ordine), "ORECCHIETTE GRANO ARSO");
		pick(piatti(ordine), "ORECCHIETTE GRANO ARSO");
		pick(tipi(ordine), "SECONDI");
		pick(piatti(ordine), "ENTRECOTE MANZO");
		TextView varianti = (TextView) ordine.findViewById(R.id.txtVarianti);
		// The tap switches the pager to the last dish's variants, and the label then reads
		// PORTATE, the way back. The second tap returns to the dishes.
		varianti.performClick();
		assertEquals("PORTATE", varianti.getText().toString());
		pick(piatti(ordine), "RUCOLA");
		varianti.performClick();
		idle();
		return ordine;
	}

	static ListView tipi(VOrdine ordine) {
		return (ListView) ordine.findViewById(R.id.lstTipiPortata);
	}

	/** The pager page shown: dishes of the chosen type, or the variants. */
	static ListView piatti(VOrdine ordine) {
		C_viewPager pagine = (C_viewPager) ordine.findViewById(R.id.pagerPortate);
		// The current item's index picks the ListView from the same list the pager's pages were
		// built from.
		return (ListView) pagine.pagine.get(pagine.getCurrentItem());
	}

	/** Table num seated, its order taken and saved, back on the tables. */
	AElencoTavoli occupato(String num) {
		AElencoTavoli tavoli = tavoli();
		siedi(tavoli, num);
		VOrdine ordine = ordina(tavoli, num);
		((ViewGroup) ordine.findViewById(R.id.topBar)).getChildAt(1).performClick();
		// ritorno replays pause, stop, restart and resume on the activity tavoli() started, as
		// when VOrdine closes.
		return ritorno();
	}

	@Test
	public void anOccupiedTablesComandaReadsItsSavedLines() {
		AElencoTavoli tavoli = occupato("004");
		assertEquals(R.drawable.tav_occupato_async, art(tap(tavoli, "004")));
		choose("Comanda");
		VOrdine ordine = next(tavoli, VOrdine.class);
		assertEquals("29.00", ((TextView) ordine.findViewById(R.id.lblTotComanda)).getText().toString());
		// The two exits hold 3 lines, where lines() would list 4 rows for this order.
		assertEquals(3, ordine.comanda.portateMap.get(1).size() + ordine.comanda.portateMap.get(0).size());
	}

	@Test
	public void contoAsksForTheBill() throws Exception {
		AElencoTavoli tavoli = occupato("010");
		tap(tavoli, "010");
		choose("Conto");
		assertEquals("4", query("select CdcmdStatoTavolo from cmdTavolo where Id = 10"));
		// Conto moves the table to state 4 and stamps OraConto on its one order.
		assertEquals("1", query("select count(*) from cmdComanda where Id_cmdTavolo = 10 and OraConto is not null"));
		onServer("010", "4", R.drawable.tav_ricconto);
	}

	@Test
	public void liberaFreesTheTable() throws Exception {
		AElencoTavoli tavoli = occupato("012");
		tap(tavoli, "012");
		choose("Libera");
		assertEquals("1", query("select CdcmdStatoTavolo from cmdTavolo where Id = 12"));
		onServer("012", "1", R.drawable.tav_libero);
	}

	/** Waits for table num's stato to reach the server; checks the server's row and the tile drawn on return. */
	void onServer(String num, String stato, int tile) throws InterruptedException {
		// Tile numbers are zero-padded, so "010" gives table id 10.
		int id = Integer.parseInt(num);
		waitFor(() -> stato.equals(query("select CdcmdStatoTavolo_Server from cmdTavolo where Id = " + id)));
		assertEquals(stato, server("select CdcmdStatoTavolo from cmdTavolo where Id = " + id));
		// Once the server has the state, the tile drawn on return loses its _async suffix, for
		// example tav_libero for a freed table.
		assertEquals(tile, art(tap(ritorno(), num)));
	}

	/** Uscita|portata|quantity of each line of the order, exits from the last. */
	String lines(String comanda) {
		// group_concat with '' as separator joins the subquery's rows in their order: exit
		// descending, then Id. ifnull prints a line with no dish as null, giving for example
		// "1|null|0;0|2|30;".
		return query("select group_concat(Uscita || '|' || ifnull(Id_cmdPortata, 'null') || '|' || Quantita || ';', '') from "
				+ "(select * from cmdComanda_Dettaglio where Id_cmdComanda = " + comanda + " order by Uscita desc, Id)");
	}
}
