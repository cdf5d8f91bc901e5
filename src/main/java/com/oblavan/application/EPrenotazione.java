/*
 * Fetches every cmdPrenotazione row from the server with its own query and replaces the local
 * table with them in one transaction.
 */
package com.oblavan.application;

import android.content.Context;

import com.oblavan.data.DataSource;
import com.oblavan.data.RemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class EPrenotazione {
	Context context;
	AElencoTavoli elencoTavoli;
	RemoteDb db = new RemoteDb();
	DataSource local;
	
	
	public EPrenotazione(Context c) {
		db.dbConnect();
		context = c;
        local = new DataSource(context);
	}
	
	/**
	 * The remote query runs inside the transaction and before the delete, so if it throws, the
	 * local rows are left as they were.
	 */
	public void download() {
		String remote_query = "use Sgx_Retail;select "
				+  "Id, "
				+   "CdcmdPrenotazione, "
				+    "Descrizion, "
				+    "Id_cmdTavolo, "
				+    "DataPrenotazione, "
				+    "Telefono, "
				+    "Coperti, "
				+    "Servita, "
				+    "Note "
				+  "from cmdPrenotazione";
		ArrayList <Object> valori = new ArrayList<>();
				
		// This new DataSource shadows the field; it is opened, used and closed within this method.
		DataSource local = new DataSource(context);
		try {
	    	local.open();
	    	// the delete is undone with the rest if reading the server's rows fails
	    	local.start_trans();
	    	ResultSet res = db.select(remote_query);
	    	
	    	local.doQuery("DELETE FROM cmdPrenotazione");			

	    	
			while (res.next()) {
				
				valori.clear();
				valori.add(res.getString("Id"));
				valori.add(res.getString("CdcmdPrenotazione").trim());
				valori.add(res.getString("Descrizion").trim());
				valori.add(res.getString("Id_cmdTavolo"));
				valori.add(res.getString("DataPrenotazione"));
				valori.add(res.getString("Telefono"));
				valori.add(res.getString("Coperti"));
				valori.add(res.getString("Servita"));
				valori.add(res.getString("Note"));
				String local_query = "INSERT INTO cmdPrenotazione (Id,CdcmdPrenotazione, Descrizion, Id_cmdTavolo, DataPrenotazione, Telefono, Coperti, Servita, Note)  "
						+ "VALUES(?,?,?,?,?,?,?,?,?)";
		
				local.doInsert(local_query, valori);
	    
			}
			local.success_trans();
	    	local.end_trans();
	    	res.close();
	    	// Disconnects the connection opened in the constructor; this happens only on the
	    	// success path.
	    	db.disconnect();

		} catch (SQLException e) {
			local.end_trans();
			e.printStackTrace();
		}
		
	   
	    local.close();
		
	}
}
