/*
 * Runs the app's server jobs against the database at the jTDS URL and compares local rows, read by
 * query(), with server rows, read by server(). The jobs are the download sync, an online room's
 * polling and table actions, sending an offline room's orders, a refresh, a sync that cannot
 * connect, an interrupted Wi-Fi wait and a refused device authentication. Background work is
 * awaited with waitFor, which runs the main looper between sleeps of 20 ms for at most 500 rounds.
 */
package com.oblavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.oblavan.utility.AsyncClientServer;
import com.oblavan.utility.XWifiManager;

import java.lang.reflect.Field;
import java.sql.Driver;
import java.sql.DriverManager;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The jobs that go through the back office's server (its stand-in in stubs/). */
public class ServerTest extends AppTestBase {

	/**
	 * Ticks all four download sets and starts with the top bar's second child. The progress dialog
	 * is captured right after the click, so the wait ends when that dialog closes and a later
	 * dialog cannot satisfy it.
	 */
	void sync() throws Exception {
		ADownload download = Robolectric.buildActivity(ADownload.class).setup().get();
		for (int id : new int[] { R.id.ckbSale, R.id.ckbPortate, R.id.ckbCamerieri, R.id.ckbStampanti })
			((CheckBox) download.findViewById(id)).setChecked(true);
		((ViewGroup) download.findViewById(R.id.topBar)).getChildAt(1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void syncDownloadsTheCheckedSets() throws Exception {
		sync();
		// After the sync Terrazza has Offline 0, which makes it the online room used by
		// anOnlineRoomGoesThroughTheServer.
		assertEquals("0", query("select Offline from cmdSala where Descrizion = 'Terrazza'"));
		assertEquals("3", query("select CdcmdStatoTavolo from cmdTavolo where Id = 52"));
		// Table 52's open order arrives with server id 100 and its 3 lines.
		assertEquals("100", query("select Id_Server from cmdComanda where Id_cmdTavolo = 52"));
		assertEquals("3", query("select count(*) from cmdComanda_Dettaglio d join cmdComanda c on c.Id = d.Id_cmdComanda where c.Id_Server = 100"));
		assertEquals("4.5", query("select Prezzo1 from cmdPortata where Descrizion = 'CANNOLO SICILIANO'"));
		assertEquals("3", query("select count(*) from cmdVariante_Portata"));
		assertEquals("Giulia Rossi", query("select Descrizion from cmdCameriere where Id = 5"));
		assertEquals("2", query("select count(*) from cmdStampante"));
	}

	@Test
	public void anOnlineRoomGoesThroughTheServer() throws Exception {
		sync();
		AElencoTavoli tavoli = tavoli(4);
		assertEquals("Terrazza", ((TextView) tavoli.findViewById(R.id.txtTitle)).getText().toString());
		// An online room's tiles load in the background, so the count of 3 is awaited rather than
		// asserted at once.
		waitFor(() -> ((GridView) tavoli.findViewById(R.id.grdTavoli)).getCount() == 3);
		// back on the room, one polling loop runs; each task closes its connection
		ritorno();
		idle();
		assertEquals(1, polls(tavoli));
		// Online tiles use artwork without the _async suffix that TavoliTest sees in the offline
		// room.
		assertEquals(R.drawable.tav_occupato, art(tap(tavoli, "052")));

		// seating: operation 10, the server opens the order; the next poll brings the table back
		siedi(tavoli, "051");
		// The local copy of the server state turns to 2, the seated state, and the server's row
		// agrees.
		waitFor(() -> "2".equals(query("select CdcmdStatoTavolo_Server from cmdTavolo where Id = 51")));
		assertEquals("2", server("select CdcmdStatoTavolo from cmdTavolo where Id = 51"));
		// Sessions are counted before the poll, so the later wait can show that the count is back
		// at or below it and the poll's connection was closed.
		int sessioni = sessions();
		// Advancing the looper clock by the refresh interval (10000 ms for the first waiter) makes
		// the next poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(APreferenze.get_timer_refresh_planning(app)));
		waitFor(() -> art(tap(tavoli, "051")) == R.drawable.tav_attesa);
		waitFor(() -> sessions() <= sessioni);

		tap(tavoli, "052");
		choose("Comanda");
		VOrdine ordine = next(tavoli, VOrdine.class);
		assertEquals("18.00", ((TextView) ordine.findViewById(R.id.lblTotComanda)).getText().toString());

		tap(tavoli, "052");
		choose("Conto");
		// Conto sets OraConto on server order 100, and Libera then sets table 52 to state 1.
		waitFor(() -> server("select OraConto from cmdComanda where Id = 100") != null);
		tap(tavoli, "052");
		choose("Libera");
		waitFor(() -> "1".equals(server("select CdcmdStatoTavolo from cmdTavolo where Id = 52")));
		ritorno();
		sala.destroy();
		// Destroying the activity must remove its pending poll, leaving no message for its
		// handler.
		assertEquals(0, polls(tavoli));
	}

	/** Runs of the room's polling waiting on the main looper. */
	static int polls(AElencoTavoli tavoli) throws Exception {
		// Walks the main MessageQueue's private linked list, starting at mMessages and following
		// each Message's next field, through reflection. It counts the messages whose target is
		// the room's handler, so one pending poll gives 1.
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		MessageQueue queue = Looper.getMainLooper().getQueue();
		int n = 0;
		// MessageQueue guards this list with its own monitor while enqueueing, so the walk holds
		// the same lock.
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m))
				if (m.getTarget() == tavoli.mHandler)
					n++;
		}
		return n;
	}

	static int sessions() {
		// The count includes the connection that server() opens for this query, so only
		// comparisons between two calls carry meaning.
		return Integer.parseInt(server("select count(*) from information_schema.sessions"));
	}

	@Test
	public void syncWithTheServerUnreachableEndsAndKeepsTheDevicesData() throws Exception {
		Driver driver = DriverManager.getDriver("jdbc:jtds:sqlserver://localhost/SGX_Retail");
		// With the jTDS driver deregistered, every connection to that URL fails, so the sync runs
		// with the server unreachable. The finally block registers the driver again for later
		// tests.
		DriverManager.deregisterDriver(driver);
		try {
			sync();
		} finally {
			DriverManager.registerDriver(driver);
		}
		// Still the 4 seeded waiters, so the failed sync left the waiters table as it was.
		assertEquals("4", query("select count(*) from cmdCameriere"));
	}

	@Test(timeout = 30000)
	public void anInterruptedWaitForWifiEnds() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The interrupt flag is set before the wait, with Wi-Fi disconnected. richiedi_WiFi must
		// return false and leave the flag set, and Thread.interrupted() reads and clears it so
		// later tests do not inherit it. The 30000 ms timeout bounds the test if the wait never
		// ends.
		Thread.currentThread().interrupt();
		assertFalse(XWifiManager.richiedi_WiFi());
		assertTrue(Thread.interrupted());
	}

	@Test
	public void seatingAndSavingInAnOfflineRoomReachTheServer() throws Exception {
		AElencoTavoli tavoli = tavoli();
		siedi(tavoli, "004");
		// max(Id) is the order the seating just created.
		String comanda = query("select max(Id) from cmdComanda where Id_cmdTavolo = 4");
		// Id_Server stays 0 until the server has accepted the order.
		waitFor(() -> !"0".equals(query("select Id_Server from cmdComanda where Id = " + comanda)));
		String id_server = query("select Id_Server from cmdComanda where Id = " + comanda);
		assertEquals("4", server("select Id_cmdTavolo from cmdComanda where Id = " + id_server));
		assertEquals("2", server("select CdcmdStatoTavolo from cmdTavolo where Id = 4"));

		VOrdine ordine = TavoliTest.ordina(tavoli, "004");
		((ViewGroup) ordine.findViewById(R.id.topBar)).getChildAt(1).performClick();
		// Sync_dettaglio back at 0 marks the lines as sent, after which no line of this device
		// (GUID 4, the id_device set before each test) is left with Id_Server 0.
		waitFor(() -> "0".equals(query("select Sync_dettaglio from cmdComanda where Id = " + comanda)));
		assertEquals("0", query("select count(*) from cmdComanda_Dettaglio where Id_cmdComanda = " + comanda + " and Id_Server = 0 and GUID_CmdDispositivo = 4"));
		// 14 is the 2 ORECCHIETTE (dish 12) of ordina, times their price.
		assertEquals("14", server("select cast(Quantita * Prezzo_Portata as int) from cmdComanda_Dettaglio where Id_cmdPortata = 12 and Id_cmdComanda = " + id_server));
	}

	@Test
	public void refreshSendsTheRoomsLinesAndReloadsOrdersAndTables() throws Exception {
		AElencoTavoli tavoli = tavoli();
		// The device id is changed after login, so the lines this test sends are the ones found
		// with GUID 7 on the server.
		AMain.id_device = 7;
		siedi(tavoli, "004");
		waitFor(() -> !"0".equals(query("select Id_Server from cmdComanda where Id = (select max(Id) from cmdComanda where Id_cmdTavolo = 4)")));
		VOrdine ordine = TavoliTest.ordina(tavoli, "004");
		((ViewGroup) ordine.findViewById(R.id.topBar)).getChildAt(1).performClick();
		String id_server = query("select Id_Server from cmdComanda where Id = (select max(Id) from cmdComanda where Id_cmdTavolo = 4)");
		waitFor(() -> "0".equals(query("select Sync_dettaglio from cmdComanda where Id_Server = " + id_server)));

		tavoli.findViewById(R.id.btnRefresh).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// The refresh reloads all 20 tables of the room.
		assertEquals(20, ((GridView) tavoli.findViewById(R.id.grdTavoli)).getCount());
		assertEquals("2", server("select count(*) from cmdComanda_Dettaglio where GUID_CmdDispositivo = '7' and Id_cmdComanda = " + id_server));
		assertEquals("0", query("select count(*) from cmdComanda_Dettaglio d join cmdComanda c on c.Id = d.Id_cmdComanda where c.Id_Server = " + id_server + " and d.Id_Server = 0"));
		assertEquals("4", query("select count(*) from cmdComanda_Dettaglio d join cmdComanda c on c.Id = d.Id_cmdComanda where c.Id_Server = " + id_server));
	}

	@Test
	public void deviceAuthenticationIsRefused() throws Exception {
		AMain main = start();
		AsyncClientServer autenticazione = new AsyncClientServer();
		autenticazione.autenticazione(main);
		// The refusal shows as id_device reset to 0 from the 4 set before the test, the progress
		// dialog closed, and the message kept in onSuccessMessage.
		waitFor(() -> AMain.id_device == 0);
		assertFalse(autenticazione.dialog.isShowing());
		assertEquals("Collegamento non riuscito. Non sarà possibile sincronizzare i dati o visualizzare le sale online.", autenticazione.onSuccessMessage);
	}
}
