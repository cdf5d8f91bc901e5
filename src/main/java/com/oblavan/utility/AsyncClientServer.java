/*
 * Sends a waiter device's restaurant data to a remote SQL database and writes the answers back
 * into the local database. Each public method stores the context, often the table id, and a
 * numeric operation code in fields. It then builds a stored-procedure call, a single statement or
 * a batch of statements, and hands it to a new SqlRemoteDb that is given this object.
 * onPostExecute later receives the result and picks its branch by operation, so a second call
 * before the answer arrives overwrites fields the first answer's branch reads. Order lines go up
 * as one sync procedure call each, and num_righe must match the id pairs that come back.
 */
package com.oblavan.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;

import com.oblavan.application.AElencoTavoli;
import com.oblavan.application.AMain;
import com.oblavan.application.EComanda;
import com.oblavan.application.ETavolo;
import com.oblavan.application.VComanda;
import com.oblavan.components.C_Base_Activity;
import com.oblavan.data.DataSource;
import com.oblavan.data.SqlRemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Serves as the object SqlRemoteDb is built with; the fields below carry a request's context from
 * the method that starts it to the branch of onPostExecute that handles its answer.
 */
public class AsyncClientServer extends C_Base_Activity {

	/**
	 * Local table id of the last request; the branches for operations 1, 10, 2 and 6 update this
	 * table row.
	 */
	int Id_cmdTavolo;
	public ProgressDialog dialog;
	/**
	 * Selects the onPostExecute branch: 1 and 10 for opening a table, 2 for a state change, 6 for
	 * the bill time, 3 for sending an order, 4 for authentication, 5 for a room refresh; -1
	 * matches none.
	 */
	int operation;
	DataSource local;
	/**
	 * Count of line-sync procedure calls queued by invioComanda or refresh; the callback compares
	 * it with, or loops over, that many id pairs at the head of the result list.
	 */
	int num_righe = 0;

	/**
	 * Opens an order on the server for a table, passing the table id, the current waiter id and
	 * the cover count; nCoperti must parse as an integer or parseInt throws before anything is
	 * sent.
	 */
	public void seduta(int Id_cmdTavolo, String nCoperti, Context c,
			boolean offline) {
		// The flag only changes the callback branch: 1 stores the returned server order id on the
		// latest local order, 10 just marks the table as synced.
		if (offline) {
			this.operation = 1;
		} else {
			this.operation = 10;
		}

		this.context = c;
		this.Id_cmdTavolo = Id_cmdTavolo;

		// Each parameter is an array of three: a type code (0 for ints, 1 for strings, 3 for
		// doubles in this class), the value, then a flag that is 1 here only on the last,
		// null-valued entry.
		ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

		Object[] DB_Param = { 0, Id_cmdTavolo, 0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 0, AMain.current_id_cmdCameriere, 0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 0, Integer.parseInt(nCoperti), 0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 0, null, 1 };
		DB_AL_Param.add(DB_Param);

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);
		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"DB_PASSWORD_PLACEHOLDER");

		sqlRemoteDb.setStoreProcedure(DB_AL_Param,
				"dbo.Tsp_Cmd_ApriComanda(?,?,?,?)");
	}

	/**
	 * Writes a table's new state code on the server as a single update; branch 2 then copies the
	 * local state into the server-state column if the answer counts at least one row.
	 */
	public void cambia_stato(int Id_cmdTavolo, int new_stato, Context c) {

		this.context = c;
		this.Id_cmdTavolo = Id_cmdTavolo;

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);

		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"DB_PASSWORD_PLACEHOLDER");

		this.operation = 2;

		// Both values are ints, so the statement holds only numbers: state 2 and table 7 give "...
		// set CdcmdStatoTavolo=2 where id = 7".
		sqlRemoteDb.setQuery("Update cmdTavolo set CdcmdStatoTavolo="
				+ new_stato + " where id = " + Id_cmdTavolo, 3);

	}

	/**
	 * Stamps the bill time on the table's latest order, first locally and then on the server; in
	 * each database the latest order is the one with the highest id for that table.
	 */
	public void preconto(int Id_cmdTavolo, String offline, Context c) {
		this.context = c;
		this.Id_cmdTavolo = Id_cmdTavolo;
		local = new DataSource(c);

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);

		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"DB_PASSWORD_PLACEHOLDER");

		local.open();

		// datetime('now') is SQLite's current UTC time, while the server statement uses getDate(),
		// so each copy takes its own clock's time.
		local.doQuery("Update cmdComanda set oraConto = datetime('now') where id= (select MAX(ID) from cmdComanda where Id_cmdTavolo="
				+ Id_cmdTavolo + ")");

		local.close();

		// Set before the task starts; its answer marks the new local state as the server's.
		this.operation = 6;

		sqlRemoteDb
				.setQuery(
						"Update cmdComanda set OraConto=getDate() where id = (select MAX(ID) from cmdComanda where Id_cmdTavolo="
								+ Id_cmdTavolo + ")", 3);
	}

	/**
	 * Sends an order's lines as one batch: one sync procedure call per line, then an update of the
	 * order time, then a select of the lines other devices wrote for that order. Offline the lines
	 * come from cmdComanda_Dettaglio, online from VComanda.group_query.
	 */
	public void invioComanda(int Id_cmdComanda, Context c, boolean offline) {
		this.operation = 3;
		this.context = c;
		local = new DataSource(this.context);
		local.open();

		// Cursor indexes used below follow this order: 0 is the order's server id, 1 the line's
		// server id, 2 the local line id.
		String[] columns = { "c.id_server", "cd.id_server", "cd.id",
				"Id_cmdPortata", "Uscita", "Sequenza", "Quantita",
				"Prezzo_Varianti", "Servita", "Confermata", "cd.Note",
				"Varianti", "cd.GUID_CmdDispositivo" };

		Cursor righe_dett;

		ArrayList<Object[]> DB_AL_Query = new ArrayList<Object[]>();

		// Stays 0 when no line is read, so the closing update and select then name order id 0.
		int id_comanda = 0;

		if (offline) {
			// -------------- OFFLINE ------------------------------------------
			local.doQuery("Update cmdComanda set oraComanda = datetime('now') where id="
					+ Id_cmdComanda);

			// Picks only this device's lines, and only for orders that already have a server id
			// and whose Sync_dettaglio flag is still 1.
			righe_dett = local
					.doSelect(
							"cmdComanda_Dettaglio cd join cmdComanda c on cd.Id_cmdComanda = c.id",
							columns, "Id_cmdComanda=" + Id_cmdComanda
									+ " and c.id_server>0"
									+ " and c.Sync_dettaglio=1"
									+ " and cd.GUID_cmdDispositivo="
									+ AMain.id_device, null, null, null, null);

			while (righe_dett.moveToNext()) {
				// Counted per queued call so branch 3 can tell whether every line came back with a
				// server id.
				num_righe++;

				Object[] DB_Query;
				ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

				Object[] DB_Param = { 0, righe_dett.getInt(0), 0 };
				DB_AL_Param.add(DB_Param);

				// The line's server id and local id carry flag 1, as do the matching entries in
				// the online branch; branch 3 reads each call's answer as a pair of server id and
				// local id.
				DB_Param = new Object[] { 0, righe_dett.getInt(1), 1 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(2), 1 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getString(3), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(4), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(5), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 3, righe_dett.getDouble(6), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 3, righe_dett.getDouble(7), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(8), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(9), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 1, righe_dett.getString(10), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 1, righe_dett.getString(11), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 1, righe_dett.getString(12), 0 };
				DB_AL_Param.add(DB_Param);

				// Kind 5 marks a stored-procedure call in the batch; kind 3 is used for the update
				// and kind 1 for the select below.
				DB_Query = new Object[] { 5,
						"dbo.Tsp_Cmd_SyncRigaDettaglio_C2S(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						DB_AL_Param };

				DB_AL_Query.add(DB_Query);

				// The order's server id, not its local id, so the closing statements address the
				// server's row.
				id_comanda = righe_dett.getInt(0);
			}

		} else {

			// -1 matches no branch of onPostExecute, so the online send writes no ids back
			// locally.
			this.operation = -1;

			// -------------- ONLINE ------------------------------------------
			righe_dett = local.doGenericQuery(VComanda.group_query);

			// Highest sequence already in the temporary line table; new lines are numbered after
			// it. MAX over a table returns one row even when the table is empty.
			Cursor max = local
					.doGenericQuery("Select MAX(Sequenza) from cmdComanda_dettaglio_temp");
			max.moveToNext();
			int max_sequenza = max.getInt(0);

			while (righe_dett.moveToNext()) {
				num_righe++;

				Object[] DB_Query;
				ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

				Object[] DB_Param = { 0, Id_cmdComanda, 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(13), 1 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, Id_cmdComanda, 1 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getString(4), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(3), 0 };
				DB_AL_Param.add(DB_Param);

				// Rows with column 1 above 0 keep the sequence in column 2; other rows with a
				// non-null column 4 get the next free number; the rest get 0. With max_sequenza 4,
				// two such new rows get 5 and 6.
				int sequenza;
				if (righe_dett.getInt(1) > 0) {
					sequenza = righe_dett.getInt(2);
				} else if (righe_dett.getString(4) != null) {
					max_sequenza++;
					sequenza = max_sequenza;
				} else {
					sequenza = 0;
				}
				DB_Param = new Object[] { 0, sequenza, 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 3, righe_dett.getDouble(6), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 3, righe_dett.getDouble(9), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(18), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0, righe_dett.getInt(17), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 1, righe_dett.getString(15), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 1, righe_dett.getString(8), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 1, righe_dett.getString(16), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Query = new Object[] { 5,
						"dbo.Tsp_Cmd_SyncRigaDettaglio_C2S(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						DB_AL_Param };

				DB_AL_Query.add(DB_Query);

				id_comanda = Id_cmdComanda;
			}
		}

		// Queued after every line call, so the result list ends with this update's answer and then
		// the select's, which is why branch 3 stops its id loop two entries short of the end.
		Object[] DB_Query = new Object[] { 3,
				"Update cmdComanda set oraComanda = getDate() where id="
						+ id_comanda, null };
		DB_AL_Query.add(DB_Query);

		// Fetches the order's lines written by any other device, so branch 3 can replace the local
		// copies of those lines.
		DB_Query = new Object[] { 1,
				"Select id, id_cmdComanda, id_cmdPortata,Uscita,Sequenza,Quantita,Quantita_Fatturata,Prezzo_Portata,Prezzo_Varianti,Servita,Prog_Comanda,Stampata,Varianti,Note,GUID_cmdDispositivo from cmdComanda_Dettaglio where id_cmdComanda="
						+ id_comanda
						+ " AND GUID_cmdDispositivo<>"
						+ AMain.id_device, null };
		DB_AL_Query.add(DB_Query);

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);

		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"DB_PASSWORD_PLACEHOLDER");

		sqlRemoteDb.setMultipleQuery(DB_AL_Query);

		// Closed as soon as the batch is handed over; the callback opens its own DataSource.
		local.close();

	}

	/**
	 * Sends this device's MAC address and description to the authentication procedure; branch 4
	 * stores the device id it returns and dismisses the progress dialog shown here.
	 */
	public void autenticazione(Context c) {
		dialog = ProgressDialog.show(c, "", "Autenticazione, attendere...",
				false);
		dialog.show();

		this.context = c;

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);

		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"DB_PASSWORD_PLACEHOLDER");

		ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

		Object[] DB_Param = { 1, AMain.mac_adress, 0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 1, null, 0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 1, AMain.desc_device, 0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 0, null, 1 };
		DB_AL_Param.add(DB_Param);

		this.operation = 4;

		sqlRemoteDb.setStoreProcedure(DB_AL_Param,
				"dbo.Tsp_cmd_autenticazione_dispositivo(?,?,?,?)");
	}

	/**
	 * Screen that branch 5 reloads on its UI thread once the downloaded data is stored.
	 */
	AElencoTavoli elencoTavoli;

	/**
	 * Rebuilds the local copy of one room: with offline "1" it first queues sync calls for this
	 * device's lines of each table's latest local order, then three selects fetch that room's
	 * latest orders, their lines and its tables.
	 */
	public void refresh(Context c, String id_sala, AElencoTavoli aelencoTavoli,
			String offline) {
		this.elencoTavoli = aelencoTavoli;
		this.id_sala = id_sala;
		// Reset here because branch 5 loops over exactly num_righe id pairs from the head of the
		// result list.
		this.num_righe = 0;
		local = new DataSource(c);
		dialog = ProgressDialog.show(c, "", "Aggiornamnto, attendere...",
				false);
		dialog.show();
		this.context = c;

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);

		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"DB_PASSWORD_PLACEHOLDER");

		ArrayList<Object[]> DB_AL_Query = new ArrayList<Object[]>();

		local.open();
		// Latest order per table: MAX(c.id) grouped by table, for tables whose room code matches
		// that of the room with id id_sala.
		Cursor id_comande_cursor = local
				.doGenericQuery("select * from cmdComanda where id in("
						+ "select MAX(c.id) as Id from cmdComanda c join cmdTavolo t on c.Id_cmdTavolo = t.Id "
						+ "where t.CdcmdSala = (select CdcmdSala  from cmdSala"
						+ " s where s.id=" + id_sala
						+ ")group by Id_cmdTavolo)" + "order by Id_cmdTavolo");

		String[] columns = { "c.id_server", "cd.id_server", "cd.id",
				"Id_cmdPortata", "Uscita", "Sequenza", "Quantita",
				"Prezzo_Varianti", "Servita", "Confermata", "cd.Note",
				"Varianti", "cd.GUID_CmdDispositivo" };

		String Id_cmdComanda_server = "";
		ArrayList<String> list_comande = new ArrayList<String>();
		while (id_comande_cursor.moveToNext()) {

			String Id_cmdComanda = id_comande_cursor.getString(0);

			// -------------- offline ---------------------------
			if (offline.equals("1")) {

				// Unlike invioComanda, this picks all of this device's lines of the order,
				// whatever its server id or Sync_dettaglio flag.
				Cursor righe_dett = local.doSelect(
						"cmdComanda_Dettaglio cd join cmdComanda c on cd.Id_cmdComanda = c.id",
						columns,
						"Id_cmdComanda="
								+ Id_cmdComanda
								+ "  and cd.GUID_cmdDispositivo="
								+ AMain.id_device, null, null, null, null);

				while (righe_dett.moveToNext()) {
					ArrayList<String> DB_AL_Id_Rows = new ArrayList<String>();
					this.num_righe++;
					Object[] DB_Query;
					ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

					Object[] DB_Param = { 0, righe_dett.getInt(0), 0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 0, righe_dett.getInt(1), 1 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 0, righe_dett.getInt(2), 1 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 0, righe_dett.getString(3), 0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 0, righe_dett.getInt(4), 0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 0, righe_dett.getInt(5), 0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 3, righe_dett.getDouble(6),
							0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 3, righe_dett.getDouble(7),
							0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 0, righe_dett.getInt(8), 0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 0, righe_dett.getInt(9), 0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 1, righe_dett.getString(10),
							0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 1, righe_dett.getString(11),
							0 };
					DB_AL_Param.add(DB_Param);

					DB_Param = new Object[] { 1, righe_dett.getString(12),
							0 };
					DB_AL_Param.add(DB_Param);

					DB_Query = new Object[] {
							5,
							"dbo.Tsp_Cmd_SyncRigaDettaglio_C2S(?,?,?,?,?,?,?,?,?,?,?,?,?)",
							DB_AL_Param };

					DB_AL_Query.add(DB_Query);

					// Remembers the order's server id from the line just read.
					Id_cmdComanda_server = righe_dett.getString(0);

				}
				righe_dett.close();

			}
			if (!Id_cmdComanda_server.equals("")) {
				list_comande.add(Id_cmdComanda_server);
			}
			// Cleared per order so an order with no lines does not add the previous order's id.
			Id_cmdComanda_server = "";
		}
		id_comande_cursor.close();

		// The three selects come last, so branch 5 finds their result sets at the last three
		// positions however many sync calls precede them.
		Object[] DB_Query = new Object[] {
				1,
				"select * from cmdComanda where id in("
						+ "select MAX(c.id) as Id from cmdComanda c join cmdTavolo t on c.Id_cmdTavolo = t.Id "
						+ "where t.CdcmdSala = (select CdcmdSala  from cmdSala s where s.id="
						+ id_sala + ")" + " group by Id_cmdTavolo)"
						+ "order by id", null };
		DB_AL_Query.add(DB_Query);

		DB_Query = new Object[] {
				1,
				"select * from cmdComanda_Dettaglio where id_cmdComanda in("
						+ "select MAX(c.id) as Id from cmdComanda c join cmdTavolo t on c.Id_cmdTavolo = t.Id"
						+ " where t.CdcmdSala = (select CdcmdSala  from cmdSala s where s.id="
						+ id_sala + ")"
						+ " group by Id_cmdTavolo)order by id_cmdComanda",
				null };
		DB_AL_Query.add(DB_Query);

		DB_Query = new Object[] { 1,
				"select * from cmdTavolo t join CmdSala s on t.CdcmdSala=s.CdcmdSala where s.Id= "+id_sala, null };
		DB_AL_Query.add(DB_Query);

		this.operation = 5;
		sqlRemoteDb.setMultipleQuery(DB_AL_Query);

		local.close();
	}

	/**
	 * Room id of the last refresh, passed to the download methods and the screen reload in branch
	 * 5.
	 */
	String id_sala;

	/**
	 * Handles the answer for the request last started, by operation; branches 10, 2, 6, 3 and 5
	 * change nothing locally on a null result, while branch 1 then stores 0 as the server order
	 * id.
	 */
	@Override
	public void onPostExecute(Object result) {
		// Runs on the task's thread: its own DataSource, not the field the caller is using.
		DataSource local = new DataSource(context);

		if (operation == 1) {
			@SuppressWarnings("unchecked")
			ArrayList<Object> last_seduta = (ArrayList<Object>) result;

			int id_comanda_server = 0;

			// A null result or null first element leaves the server id at 0, which is still
			// written below.
			if (!(result == null || last_seduta.get(0) == null)) {
				id_comanda_server = Integer.parseInt(last_seduta.get(0)
						.toString());
			}

			local.open();

			String[] columns = { "c.id", "t.CdcmdTavolo" };

			// The newest local order of the table (highest id, limit 1) is taken as the one just
			// opened; moveToFirst needs at least one to exist.
			Cursor c = local.doSelect(
					"cmdComanda c join cmdTavolo t on c.Id_cmdTavolo = t.Id",
					columns, "Id_cmdTavolo = " + Id_cmdTavolo, null, null,
					"c.id desc", "1");

			c.moveToFirst();

			int id_local = c.getInt(0);

			String num_tavolo = c.getString(1);

			local.doQuery("Update cmdcomanda set Id_Server =" + id_comanda_server
					+ " Where Id = " + id_local);

			// 2 is written as the table's server-side state once the opening is answered.
			local.doQuery("Update cmdTavolo set CdcmdStatoTavolo_Server = 2 Where Id = "
					+ Id_cmdTavolo);

			onSuccessMessage = "Tavolo " + num_tavolo + " sincronizzato";

			local.close();
		}

		if (operation == 10) {
			if (!(result == null)) {
				local.open();

				local.doQuery("Update cmdTavolo set CdcmdStatoTavolo_Server = 2 Where Id = "
						+ Id_cmdTavolo);

				onSuccessMessage = "Tavolo sincronizzato";

				local.close();
			}
		}

		if (operation == 2 || operation == 6) {

			if (result != null) {

				// The result is treated as a row count boxed as an Integer; only a count of 1 or
				// more is taken as success.
				int r = (int) result;

				if (r >= 1) {

					local.open();

					// Copies the local state into the server-state column of the same row, so both
					// columns agree.
					local.doQuery("Update cmdTavolo set CdcmdStatoTavolo_Server = CdcmdStatoTavolo Where Id = "
							+ Id_cmdTavolo);

					onSuccessMessage = "Stato Tavolo " + Id_cmdTavolo
							+ " sincronizzato";

					local.close();

				}
			}
		}

		// null: the server was not reached, the order stays to be sent
		if (operation == 3 && result != null) {
			@SuppressWarnings({ "unchecked" })
			ArrayList<Object> ids_comanda_dettaglio = (ArrayList<Object>) result;
			local.open();
			String id_cmdComanda = "";
			
			int id_server = 0, id_locale = 0, righe_senza_id = 0;
			//recupero id_server locale
			
			for (int i = 0; i < ids_comanda_dettaglio.size() - 2; i++) {

				id_server = 0;
				id_locale = 0;
				id_server = (int) ((ArrayList<Object>) ids_comanda_dettaglio
						.get(i)).get(0);
				id_locale = (int) ((ArrayList<Object>) ids_comanda_dettaglio
						.get(i)).get(1);
				// A server id of 0 or less is not stored on the line but is counted, which keeps
				// Sync_dettaglio from being cleared below.
				if (id_server > 0) {
					local.doQuery("Update cmdcomanda_dettaglio set Id_Server ="
							+ id_server + " Where Id = " + id_locale);
				} else
					righe_senza_id++;
				// The temporary table gets the id whatever its value, 0 included.
				local.doQuery("Update cmdcomanda_dettaglio_temp set Id_Server ="
						+ id_server + " Where Id_cmdComanda_Dettaglio = "
						+ id_locale);

			}
			ResultSet r = (ResultSet) ids_comanda_dettaglio
					.get(ids_comanda_dettaglio.size() - 1);
			if (r != null) {
				// the other devices' lines are replaced all together or not at all
				local.start_trans();
				try {
					while (r.next()) {
						// Done once, on the first row: finds the local order whose id_server
						// equals the row's order column, then deletes that order's lines from
						// other devices before the server's copy is inserted.
						if (id_cmdComanda.equals("")){
							//recuper id_comanda locale in base a id_server
							String[] column={"id"};
							Cursor c=local.doSelect("cmdComanda", column, "id_server="+r.getString(2), null, null, null, null);
							c.moveToNext();
							id_cmdComanda=c.getString(0);
							local.doQuery("DELETE FROM cmdComanda_Dettaglio where GUID_CmdDispositivo<>"
									+ AMain.id_device
									+ " AND id_CmdComanda="
									+id_cmdComanda);

						}
						ArrayList<Object> valori = new ArrayList<Object>();

						// ResultSet columns are 1-based: column 1 is the server line id, stored as
						// id_server; the server order id in column 2 is replaced by the local
						// order id; columns 3 to 15 follow the select's order.
						valori.add(r.getString(1));
						valori.add(id_cmdComanda);
						valori.add(r.getString(3));
						valori.add(r.getString(4));
						valori.add(r.getString(5));
						valori.add(r.getString(6));
						valori.add(r.getString(7));

						valori.add(r.getString(8));
						valori.add(r.getString(9));
						valori.add(r.getString(10));
						valori.add(r.getString(11));
						valori.add(r.getString(12));
						valori.add(r.getString(13));
						valori.add(r.getString(14));
						valori.add(r.getString(15));

						local.doInsert(
								"INSERT INTO cmdComanda_Dettaglio"
										+ " (id_server, id_cmdComanda, id_cmdPortata,Uscita,Sequenza,Quantita,Quantita_Fatturata,Prezzo_Portata,Prezzo_Varianti,Servita,Prog_Comanda,Stampata,Varianti,Note,GUID_cmdDispositivo)"
										+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								valori);
						 
					}
					// Reached only if every row is read and inserted without an SQLException;
					// end_trans below runs either way.
					local.success_trans();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				local.end_trans();
			}

			// every line sent has its server id
			if (this.num_righe == ids_comanda_dettaglio.size() - 2 && righe_senza_id == 0
					&& !ids_comanda_dettaglio.contains(null)
					&& !ids_comanda_dettaglio.contains(0)) {
				// id_locale still holds the local id from the last pair, and the subquery finds
				// the order of that line, whose flag is cleared.
				local.doQuery("Update cmdcomanda set Sync_dettaglio = 0  Where "
						+ "Id = (select id_cmdComanda from cmdComanda_Dettaglio where id="
						+ id_locale + ")");
			}
			local.close();

		}

		if (this.operation == 4) {
			@SuppressWarnings("unchecked")
			ArrayList<Integer> id_device = (ArrayList<Integer>) result;
			// The returned id is kept in AMain, where the line queries in this class filter by
			// device; 0 means the server gave no id.
			AMain.id_device = id_device.get(0);

			if (AMain.id_device != 0) {
				onSuccessMessage = "Dispositivo sincronizzato";

				dialog.dismiss();
			} else {
				dialog.dismiss();
				onSuccessMessage = "Collegamento non riuscito. Non sarà possibile sincronizzare i dati o visualizzare le sale online.";
			}
		}

		if (this.operation == 5) {
			System.out.println(result);
			// the server was not reached: nothing to store
			if (result == null) {
				dialog.dismiss();
				return;
			}
			@SuppressWarnings({ "unchecked" })
			ArrayList<Object> ids_comanda_dettaglio = (ArrayList<Object>) result;
			local.open();
			// Loops exactly num_righe times, the count refresh reset and then raised per queued
			// call; as in branch 3, the pairs sit at the head of the list.
			for (int i = 0; i < this.num_righe; i++) {
				int id_server = 0, id_locale = 0;
				id_server = (int) ((ArrayList<Object>) ids_comanda_dettaglio
						.get(i)).get(0);
				id_locale = (int) ((ArrayList<Object>) ids_comanda_dettaglio
						.get(i)).get(1);
				if (id_server > 0) {
					local.doQuery("Update cmdcomanda_dettaglio set Id_Server ="
							+ id_server + " Where Id = " + id_locale);
				}
				local.doQuery("Update cmdcomanda_dettaglio_temp set Id_Server ="
						+ id_server + " Where Id_cmdComanda_Dettaglio = "
						+ id_locale);
			}

			// The three result sets sit at the end in the order they were queued: orders, lines,
			// tables.
			ResultSet r = (ResultSet) ids_comanda_dettaglio
					.get(ids_comanda_dettaglio.size() - 3);

			EComanda comanda = new EComanda(this.context);

			comanda.download(r, this.id_sala);

			r = (ResultSet) ids_comanda_dettaglio.get(ids_comanda_dettaglio
					.size() - 2);

			comanda.download_dettaglio(r, this.id_sala);

			r = (ResultSet) ids_comanda_dettaglio.get(ids_comanda_dettaglio
					.size() - 1);

			ETavolo tavolo = new ETavolo(this.context);
			tavolo.download(r, this.id_sala);

			// The reload and the dismissal run on the UI thread through the screen, and the dialog
			// closes only after load_tavoli returns.
			elencoTavoli.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					elencoTavoli.load_tavoli(context, true, AsyncClientServer.this.id_sala);
					dialog.dismiss();
				}
			});

			local.close();
			return;
		}

	}
}
