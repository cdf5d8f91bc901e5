/*
 * Builds requests against the remote restaurant database through SqlRemoteDb and then applies each
 * reply to the local database through DataSource. The requests open a table's order, change a
 * table's state, send an order's lines, register the device, or refresh a room. Each request
 * method stores its request code in operation, along with the ids the reply will need, in fields
 * of this object. It then passes this object to SqlRemoteDb, and onPostExecute branches on
 * operation to write the returned ids or rows locally. A request method must run on the same
 * instance before its reply is handled, because the handler reads only these shared fields.
 */
package com.oblavan.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;

import com.oblavan.application.AElencoTavoli;
import com.oblavan.application.AMain;
import com.oblavan.application.ETavolo;
import com.oblavan.application.VComanda;
import com.oblavan.components.C_Base_Activity;
import com.oblavan.data.DataSource;
import com.oblavan.data.SqlRemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class __AsyncClientServer extends C_Base_Activity {

	/**
	 * Request code set by the request methods and read by onPostExecute to pick a branch; -1 and
	 * any value without a branch leave the reply unhandled.
	 */
	int operation;
	public ProgressDialog dialog;
	String id_sala;
	int Id_cmdTavolo;
	DataSource local;
	/**
	 * Count of order lines queued as stored-procedure calls; onPostExecute uses it to split the
	 * reply list into id pairs and result tables.
	 */
	int num_righe = 0;
	/**
	 * Room list screen that operation 5 reloads on its UI thread once the tables have been
	 * downloaded.
	 */
	AElencoTavoli elencoTavoli;

	/**
	 * Opens a table's order on the server; offline selects request code 1, which stores the
	 * returned order id locally, while code 10 only marks the table as synchronized.
	 */
	public void seduta(int Id_cmdTavolo, String nCoperti, Context c,
			boolean offline) {
		if (offline) {
			operation = 1;
		} else {
			operation = 10;
		}
		context = c;
		this.Id_cmdTavolo = Id_cmdTavolo;

		// parametri: { tipo, valore, direzione (1 = output) }
		ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();
		Object[] DB_Param = new Object[] { 0, Id_cmdTavolo, 0 };
		DB_AL_Param.add(DB_Param);
		DB_Param = new Object[] { 0, 5, 0 };
		DB_AL_Param.add(DB_Param);

		// nCoperti must be a decimal integer string, otherwise Integer.parseInt throws before any
		// request is built.
		DB_Param = new Object[] { 0, Integer.parseInt(nCoperti), 0 };
		DB_AL_Param.add(DB_Param);

		// Fourth parameter is the output slot; operation 1 reads the value returned there as the
		// first element of the reply.
		DB_Param = new Object[] { 0, null, 1 };
		DB_AL_Param.add(DB_Param);

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);
		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"CHANGE_ME_DB_PASSWORD");
		sqlRemoteDb.setStoreProcedure(DB_AL_Param,
				"dbo.Tsp_Cmd_ApriComanda(?,?,?,?)");
	}

	/**
	 * Sends the new table state as a plain update; operation 2 copies the local state into the
	 * server-state column only when the reply is at least 1.
	 */
	public void cambia_stato(int Id_cmdTavolo, int new_stato, Context c) {
		context = c;
		this.Id_cmdTavolo = Id_cmdTavolo;

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);
		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"CHANGE_ME_DB_PASSWORD");
		sqlRemoteDb.setQuery("Update cmdTavolo set CdcmdStatoTavolo="
				+ new_stato + " where id = " + Id_cmdTavolo, 3);
		operation = 2;
	}

	/**
	 * Queues one stored-procedure call per order line plus a final select for the other devices'
	 * lines, then sends them all in one batch; offline chooses whether lines come from the local
	 * order tables or from VComanda.group_query.
	 */
	public void invioComanda(int Id_cmdComanda, Context c, boolean offline) {
		operation = 3;
		context = c;
		local = new DataSource(context);
		local.open();

		// Positions in this array are the indices read below, so getInt(0) is the order's server
		// id and getInt(2) the line's local id.
		String[] columns = { "c.id_server", "cd.id_server", "cd.id",
				"Id_cmdPortata", "Uscita", "Sequenza", "Quantita",
				"Prezzo_Varianti", "Servita", "Confermata", "cd.Note",
				"Varianti", "cd.GUID_CmdDispositivo" };

		ArrayList<Object[]> DB_AL_Query = new ArrayList<Object[]>();

		int id_comanda = 0;
		
		if (offline) {
			Cursor righe_dett;
			
			// Picks only this device's lines of an order that already has a server id and is
			// flagged with Sync_dettaglio=1; operation 3 clears that flag once every line comes
			// back with a server id.
			righe_dett = local.doSelect(
					"cmdComanda_Dettaglio cd join cmdComanda c on cd.Id_cmdComanda = c.id",
					columns, "Id_cmdComanda=" + Id_cmdComanda + " and c.id_server>0 and c.Sync_dettaglio=1"
							+ " and cd.GUID_cmdDispositivo="+AMain.id_device, null, null, null, null);
			
			

			while (righe_dett.moveToNext()) {
				num_righe++;
				// Param
				ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

				Object[] DB_Param = new Object[] { 0,
						righe_dett.getInt(0), 0 };
				DB_AL_Param.add(DB_Param);

				// The line's server id and local id are the two output parameters; onPostExecute
				// reads each line's reply as a pair of server id and local id.
				DB_Param = new Object[] { 0,
						righe_dett.getInt(1), 1 };
				DB_AL_Param.add(DB_Param);// 1

				DB_Param = new Object[] { 0,
						righe_dett.getInt(2), 1 };
				DB_AL_Param.add(DB_Param);// 2
				DB_Param = new Object[] { 0,
						righe_dett.getString(3), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 0,
						righe_dett.getInt(4), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 0,
						righe_dett.getInt(5), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 3,
						righe_dett.getDouble(6), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 3,
						righe_dett.getDouble(7), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 0,
						righe_dett.getInt(8), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 0,
						righe_dett.getInt(9), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 1,
						righe_dett.getString(10), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 1,
						righe_dett.getString(11), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 1,
						righe_dett.getString(12), 0 };
				DB_AL_Param.add(DB_Param);

				Object[] DB_Query = new Object[] {
						5, "dbo.Tsp_Cmd_SyncRigaDettaglio_C2S(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						DB_AL_Param };
				DB_AL_Query.add(DB_Query);
				// Keeps the order's server id, which the final select on the server table needs;
				// if no line is queued it stays 0.
				id_comanda = righe_dett.getInt(0);
			}
			righe_dett.close();
		} else {
			// No branch of onPostExecute handles -1, so the replies to this online send are not
			// written back locally.
			operation = -1;

			// Values below are read by position from VComanda.group_query's select list, so these
			// indices must follow any change to that query.
			Cursor righe_dett = local.doGenericQuery(VComanda.group_query);
			// Highest sequence already used in the temp table, so new lines are numbered after it.
			Cursor max = local.doGenericQuery("Select MAX(Sequenza) from cmdComanda_dettaglio_temp");
			max.moveToNext();
			int max_sequenza = max.getInt(0);
			max.close();
			while (righe_dett.moveToNext()) {
				num_righe++;
				// Param
				ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

				Object[] DB_Param = new Object[] { 0,
						Id_cmdComanda, 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0,
						righe_dett.getInt(13), 1 };
				DB_AL_Param.add(DB_Param);// 1

				DB_Param = new Object[] { 0,
						Id_cmdComanda, 1 };
				DB_AL_Param.add(DB_Param);// 2

				DB_Param = new Object[] { 0,
						righe_dett.getString(4), 0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 0,
						righe_dett.getInt(3), 0 };
				DB_AL_Param.add(DB_Param);

				// sequenza della riga se presente, altrimenti una nuova in coda
				// se la colonna 4 è valorizzata, altrimenti 0
				int sequenza;
				// Example with max_sequenza 7: a line whose column 1 is positive keeps its column
				// 2 value, the next two new lines with column 4 set get 8 and 9, and a line with
				// column 4 null gets 0.
				if (righe_dett.getInt(1) > 0)
					sequenza = righe_dett.getInt(2);
				else if (righe_dett.getString(4) != null)
					sequenza = ++max_sequenza;
				else{
					sequenza = 0;
				}

				DB_Param = new Object[] { 0, sequenza,
						0 };
				DB_AL_Param.add(DB_Param);

				DB_Param = new Object[] { 3,
						righe_dett.getDouble(6), 0 };
				DB_AL_Param.add(DB_Param);
				
				DB_Param = new Object[] { 3,
						righe_dett.getDouble(9), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 0,
						righe_dett.getInt(18), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 0,
						righe_dett.getInt(17), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 1,
						righe_dett.getString(15), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 1,
						righe_dett.getString(8), 0 };
				DB_AL_Param.add(DB_Param);
				DB_Param = new Object[] { 1,
						righe_dett.getString(16), 0 };
				DB_AL_Param.add(DB_Param);

				Object[] DB_Query = new Object[] {
						5, "dbo.Tsp_Cmd_SyncRigaDettaglio_C2S(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						DB_AL_Param };
				DB_AL_Query.add(DB_Query);
				id_comanda = Id_cmdComanda;
			}
			righe_dett.close();
		}

		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);
		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"CHANGE_ME_DB_PASSWORD");

		// Last batch entry reads the server lines of this order written by other devices; its
		// result comes back as the final element of the reply.
		Object[] DB_Query = new Object[] {
				1,
				"Select id, id_cmdComanda, id_cmdPortata,Uscita,Sequenza,Quantita,Quantita_Fatturata,"
						+ "Prezzo_Portata,Prezzo_Varianti,Servita,Prog_Comanda,Stampata,Varianti,Note,GUID_cmdDispositivo from cmdComanda_Dettaglio where id_cmdComanda="+id_comanda+ " AND GUID_cmdDispositivo<>"+AMain.id_device,
				null };
		DB_AL_Query.add(DB_Query);

		// Sends the line calls followed by the select. The order matters because onPostExecute
		// treats every element but the last as a line's id pair.
		sqlRemoteDb.setMultipleQuery(DB_AL_Query);
		local.close();
	}

	/**
	 * Registers this device by its MAC address and description; the progress dialog stays up until
	 * operation 4 dismisses it.
	 */
	public void autenticazione(Context c) {
		dialog = ProgressDialog.show(c, "", "Autenticazione, attendere...",
				false);
		dialog.show();

		context = c;
		
		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);
		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"CHANGE_ME_DB_PASSWORD");

		ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();

		Object[] DB_Param = new Object[] { 1,
				AMain.mac_adress, 0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 1, null,
				0 };
		DB_AL_Param.add(DB_Param);

		DB_Param = new Object[] { 1, AMain.desc_device,
				0 };
		DB_AL_Param.add(DB_Param);

		// Output slot that returns the device id; operation 4 stores it in AMain.id_device, where
		// 0 means the registration failed.
		DB_Param = new Object[] { 0, null,
				1 };
		DB_AL_Param.add(DB_Param);

		sqlRemoteDb.setStoreProcedure(DB_AL_Param,
				"dbo.Tsp_cmd_autenticazione_dispositivo(?,?,?,?)");
		operation = 4;
	}
	
	/**
	 * Resends this device's lines for the newest order of each table in the room when offline is
	 * "1", then asks for the other devices' lines of those orders and for the room's tables.
	 */
	public void refresh(Context c,String id_sala,AElencoTavoli aelencoTavoli, String offline) {
		elencoTavoli = aelencoTavoli;
		this.id_sala = id_sala;
		// id_sala must hold a number, optionally padded with spaces, otherwise Long.parseLong
		// throws before the dialog is shown.
		long id_sala_num = Long.parseLong(id_sala.trim());
		// Reset here because operation 5 uses this count as the boundary between line replies and
		// result tables.
		num_righe = 0;
		local = new DataSource(c);
		dialog = ProgressDialog.show(c, "", "Aggiornamnto, attendere...",	false);
		dialog.show();

		context = c;
		SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(this);
		sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa",
				"CHANGE_ME_DB_PASSWORD");
		
		ArrayList<Object[]> DB_AL_Query = new ArrayList<Object[]>();
		
		local.open();
		
		// Selects, for each table in the room, only the order with the highest local id, sorted by
		// table.
		Cursor id_comande_cursor = local.doGenericQuery("select * from cmdComanda where id in" +
				"(select MAX(c.id) as Id from cmdComanda c join cmdTavolo t on c.Id_cmdTavolo = " +
				"t.Id where t.CdcmdSala = (select CdcmdSala  from cmdSala s where s.id="+id_sala_num+")" +
				"group by Id_cmdTavolo)order by Id_cmdTavolo");
		
		String Id_cmdComanda ;
		String Id_cmdComanda_server = "" ;
		
		String[] columns = { "c.id_server", "cd.id_server", "cd.id", "Id_cmdPortata", "Uscita", "Sequenza",
				"Quantita", "Prezzo_Varianti", "Servita", "Confermata", "cd.Note", "Varianti",
					"cd.GUID_CmdDispositivo" };
		ArrayList<String>list_comande  = new ArrayList<>();
		while (id_comande_cursor.moveToNext()){
			Id_cmdComanda = id_comande_cursor.getString(0);
			
			// Only the string "1" queues line uploads; any other value skips them, so no order
			// server id is collected and only the tables select is sent.
			if(offline.equals("1")){
				Cursor righe_dett;
			
				righe_dett = local.doSelect("cmdComanda_Dettaglio cd join cmdComanda c on cd.Id_cmdComanda = c.id",
					columns, "Id_cmdComanda=" + Id_cmdComanda +  " " +
							" and cd.GUID_cmdDispositivo="+AMain.id_device, null, null, null, null);
				while (righe_dett.moveToNext()) {
					ArrayList<String[]> DB_AL_Query_Crypted = new ArrayList<String[]>();
					num_righe++;
					ArrayList<Object[]> DB_AL_Param = new ArrayList<Object[]>();
	
					Object[] DB_Param = new Object[] { 0,
							righe_dett.getInt(0), 0 };
					DB_AL_Param.add(DB_Param);
	
					DB_Param = new Object[] { 0,
							righe_dett.getInt(1), 1 };
					DB_AL_Param.add(DB_Param);// 1
	
					DB_Param = new Object[] { 0,
							righe_dett.getInt(2), 1 };
					DB_AL_Param.add(DB_Param);// 2
					DB_Param = new Object[] { 0,
							righe_dett.getString(3), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 0,
							righe_dett.getInt(4), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 0,
							righe_dett.getInt(5), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 3,
							righe_dett.getDouble(6), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 3,
							righe_dett.getDouble(7), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 0,
							righe_dett.getInt(8), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 0,
							righe_dett.getInt(9), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 1,
							righe_dett.getString(10), 0 };
					DB_AL_Param.add(DB_Param);
					DB_Param = new Object[] { 1,
							righe_dett.getString(11), 0 };
					DB_AL_Param.add(DB_Param);
	
					DB_Param = new Object[] { 1,
							righe_dett.getString(12), 0 };
					DB_AL_Param.add(DB_Param);
	
					Object[] DB_Query = new Object[] {
							5, "dbo.Tsp_Cmd_SyncRigaDettaglio_C2S(?,?,?,?,?,?,?,?,?,?,?,?,?)",
							DB_AL_Param };
					DB_AL_Query.add(DB_Query);
					// Column 0 is the order's server id, equal on every line of the order, so the
					// last line's value identifies the order.
					Id_cmdComanda_server = righe_dett.getString(0);
				}
			}
			// An order adds a server id only if at least one of this device's lines was queued;
			// the id is then cleared so the next order starts empty.
			if(!Id_cmdComanda_server.equals("")){
				list_comande.add(Id_cmdComanda_server);
			}
			Id_cmdComanda_server = "";
		}
	
		// One select per collected order, placed after all line calls, so in the reply the result
		// tables follow the num_righe id pairs in the same order.
		for(int i = 0; i < list_comande.size(); i++){
			String Id_cmdComanda_server_dettaglio = list_comande.get(i);
			Object[] DB_Query = new Object[] {1,
					"Select id, id_cmdComanda, id_cmdPortata,Uscita,Sequenza,Quantita,Quantita_Fatturata,"
							+ "Prezzo_Portata,Prezzo_Varianti,Servita,Prog_Comanda,Stampata,Varianti,"
							+ "Note,GUID_cmdDispositivo from cmdComanda_Dettaglio where id_cmdComanda="+Id_cmdComanda_server_dettaglio+ " AND GUID_cmdDispositivo<>"+AMain.id_device,
					null };
			DB_AL_Query.add(DB_Query);
		}
		
		// Final batch entry, so its table list is always the last element that operation 5 passes
		// to ETavolo.download.
		Object[] DB_Query = new Object[] {1,"select * from cmdTavolo t join CmdSala s on t.CdcmdSala=s.CdcmdSala where s.Id= "+id_sala_num,
				null };
		DB_AL_Query.add(DB_Query);
		
		sqlRemoteDb.setMultipleQuery(DB_AL_Query);
		operation = 5;
		
		local.close();
	}
	
	/**
	 * Applies the reply of the request recorded in operation to the local database and sets
	 * onSuccessMessage; each branch opens and closes its own local connection.
	 */
	@Override
	public void onPostExecute(Object result) {
		// Processo di sync per i risultati ottenuti dal server
		local = new DataSource(context);

		if (operation == 1) {
			ArrayList<Object> last_seduta = (ArrayList) result;
			int id_comanda_server = 0;
			// The first element of the reply is the new order's server id; a null reply or empty
			// slot leaves it 0.
			if (result != null && last_seduta.get(0) != null)
				id_comanda_server = Integer.parseInt(last_seduta.get(0)
						.toString());// id restituito nella prima casella

			local.open();

			String[] columns = { "c.id", "t.CdcmdTavolo" };
			// Takes the table's most recent local order, sorted by id descending with limit 1, as
			// the one just opened on the server.
			Cursor c = local.doSelect("cmdComanda c join cmdTavolo t on c.Id_cmdTavolo = t.Id",
					columns, "Id_cmdTavolo = " + Id_cmdTavolo, null, null, "c.id desc", "1");
			c.moveToFirst();
			int id_local = c.getInt(0);
			String num_tavolo = c.getString(1);
			local.doQuery("Update cmdcomanda set Id_Server =" + id_comanda_server
					+ " Where Id = " + id_local);
			local.doQuery("Update cmdTavolo set CdcmdStatoTavolo_Server = 2 Where Id = "
					+ Id_cmdTavolo);

			onSuccessMessage = "Tavolo " + num_tavolo + " sincronizzato";
			local.close();

		}

		if (operation == 10) {
			ArrayList list = (ArrayList) result;
			if (result != null) {

				local.open();

				local.doQuery("Update cmdTavolo set CdcmdStatoTavolo_Server = 2 Where Id = "
						+ Id_cmdTavolo);

				onSuccessMessage = "Tavolo sincronizzato";
				local.close();
			}
		}

		if (operation == 2) {
			if (result != null) {
				// Values below 1 make no local change, so the server-state column keeps its old
				// value and the change can be sent again.
				int r = (Integer) result;
				if (r < 1) {

				} else {

					local.open();
					local.doQuery("Update cmdTavolo set CdcmdStatoTavolo_Server = CdcmdStatoTavolo Where Id = "
							+ Id_cmdTavolo);
					onSuccessMessage = "Stato Tavolo " + Id_cmdTavolo + " sincronizzato";
					local.close();
				}
			}
		}

		// null: the server was not reached, the order stays to be sent
		if (operation == 3 && result != null) {
			ArrayList<Object> ids_comanda_dettaglio = (ArrayList) result;
			local.open();

			String id_cmdComanda = "";
			int id_locale = 0, righe_senza_id = 0;
			// Every element but the last is a line's [server id, local id] pair; for example, 3
			// lines sent give a reply of size 4.
			for (int i = 0; i < ids_comanda_dettaglio.size() - 1; i++) {
				int id_server = (int) ((ArrayList) ids_comanda_dettaglio.get(i))
						.get(0);
				id_locale = (int) ((ArrayList) ids_comanda_dettaglio.get(i))
						.get(1);
				
				// A line without a positive server id keeps its local row unchanged and is counted
				// so the order stays flagged for another send.
				if(id_server>0)
				local.doQuery("Update cmdcomanda_dettaglio set Id_Server ="
						+ id_server + " Where Id = " + id_locale);
				else
					righe_senza_id++;
				
				// The temp table gets the server id even when it is not positive.
				local.doQuery("Update cmdcomanda_dettaglio_temp set Id_Server ="
						+ id_server + " Where Id_cmdComanda_Dettaglio = "
						+ id_locale);
			}

			// la casella "ids_comanda_dettaglio.size() - 1" contiene la tabella
			// quindi leggo i nuovi records di cmdComanda_Dettaglio se presenti
			ResultSet r = (ResultSet) ids_comanda_dettaglio.get(ids_comanda_dettaglio.size() - 1);
			if (r != null) {
				// the other devices' lines are replaced all together or not at all
				local.start_trans();
				try {
					while (r.next()) {
						// cerco id della cmdComanda esterno del record e lo
						// stesso id in locale
						if (id_cmdComanda.equals("")) {
							String[] column = { "id" };
							// Column 2 of the remote row is the order's server id, used to find
							// the local order once for the whole result.
							Cursor c = local.doSelect("cmdComanda", column, "id_server="
									+ r.getString(2), null, null, null, null);
							c.moveToNext();
							id_cmdComanda = c.getString(0);
							// Removes the other devices' lines of this order before the first
							// insert, so a repeated sync replaces them instead of duplicating
							// them.
							local.doQuery("DELETE FROM cmdComanda_Dettaglio where GUID_CmdDispositivo<>"+AMain.id_device+" AND id_CmdComanda="+id_cmdComanda);
						}
						ArrayList<Object> valori = new ArrayList<Object>();
						// JDBC columns start at 1: remote id (1) becomes the local id_server, the
						// local order id replaces column 2, and columns 3 to 15 are copied in
						// select order.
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
						local.doInsert("INSERT INTO cmdComanda_Dettaglio "
								+ "(id_server, id_cmdComanda, id_cmdPortata,Uscita,Sequenza,"
								+ "Quantita,Quantita_Fatturata,Prezzo_Portata,"
								+ "Prezzo_Varianti,"
								+ "Servita,Prog_Comanda,Stampata,Varianti,Note,GUID_cmdDispositivo)"
								+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								valori);
					}
					local.success_trans();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				local.end_trans();
			}
			// controllo che tutte le righe inviate siano state sincronizzate
			if (num_righe == (ids_comanda_dettaglio.size() - 1) && righe_senza_id == 0 &&	!ids_comanda_dettaglio.contains(null)&&!ids_comanda_dettaglio.contains(0)) {
				local.doQuery("Update cmdcomanda set Sync_dettaglio = 0  Where Id = "
						+ "(select id_cmdComanda from cmdComanda_Dettaglio where id="+id_locale+")");
			}
			local.close();
		}

		if (operation == 4) {
			ArrayList<Integer> id_device = (ArrayList) result;
			// The first element of the reply is the device id that later queries use to tell this
			// device's lines from others.
			AMain.id_device = id_device.get(0);
			if (AMain.id_device != 0) {
				onSuccessMessage = "Dispositivo sincronizzato";
				dialog.dismiss();
			} else {
				dialog.dismiss();
				onSuccessMessage = "Collegamento non riuscito. Non sarà possibile sincronizzare i dati o visualizzare le sale online.";
			}
		}

		if (operation == 5) {
			System.out.println(result);
			ArrayList<Object> ids_comanda_dettaglio = (ArrayList) result;
			local.open();
			// The first num_righe elements are id pairs for the uploaded lines, handled as in
			// operation 3.
			for(int i = 0; i < num_righe; i++){
				int id_server_comanda_dettaglio_locale = (int) ((ArrayList) ids_comanda_dettaglio.get(i)).get(0);
				int id_locale = (int) ((ArrayList) ids_comanda_dettaglio.get(i)).get(1);
				
				if(id_server_comanda_dettaglio_locale>0)
				local.doQuery("Update cmdcomanda_dettaglio set Id_Server ="
						+ id_server_comanda_dettaglio_locale + " Where Id = " + id_locale);
				
				local.doQuery("Update cmdcomanda_dettaglio_temp set Id_Server ="+ id_server_comanda_dettaglio_locale + 
						" Where Id_cmdComanda_Dettaglio = "+ id_locale);
			}
			
			// One result table per order collected in refresh, in the same order; the last element
			// is kept for the tables.
			for(int i = num_righe; i < ids_comanda_dettaglio.size() - 1; i++){
				// le caselle da num_righe in poi contengono le righe remote
				// di cmdComanda_Dettaglio di ogni comanda, se presenti
				String id_cmdComanda = "";
				ResultSet r = (ResultSet) ids_comanda_dettaglio.get(i);
				if (r != null) {
					try {
						while (r.next()) {
							// cerco id della cmdComanda esterno del record e lo
							// stesso id in locale
							if (id_cmdComanda.equals("")) {
								String[] column = { "id" };
								Cursor c = local.doSelect("cmdComanda", column, "id_server="
										+ r.getString(2), null, null, null, null);
								c.moveToNext();
								id_cmdComanda = c.getString(0);
								// As in operation 3, the other devices' lines are deleted on the
								// first remote row and then reinserted. Here no transaction
								// surrounds them.
								local.doQuery("DELETE FROM cmdComanda_Dettaglio where GUID_CmdDispositivo<>"+AMain.id_device+" AND id_CmdComanda="+id_cmdComanda);
							}
							ArrayList<Object> valori = new ArrayList<Object>();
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
							local.doInsert("INSERT INTO cmdComanda_Dettaglio "
									+ "(id_server, id_cmdComanda, id_cmdPortata,Uscita,Sequenza,"
									+ "Quantita,Quantita_Fatturata,Prezzo_Portata,"
									+ "Prezzo_Varianti,"
									+ "Servita,Prog_Comanda,Stampata,Varianti,Note,GUID_cmdDispositivo)"

									+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
									valori);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			// The last element is the room's table list, which ETavolo.download stores for
			// id_sala.
			ResultSet r = (ResultSet) ids_comanda_dettaglio.get( ids_comanda_dettaglio.size() - 1);
			ETavolo tavolo = new ETavolo(context);
			tavolo.download(r, id_sala);
			// load_tavoli is posted to the room list activity's UI thread before the local
			// connection is closed and the dialog dismissed.
			elencoTavoli.runOnUiThread(new Runnable() {
				public void run() {
					elencoTavoli.load_tavoli(context, true, id_sala);
				}
			});
			local.close();
			dialog.dismiss();
		}

	}

}
