/*
 * Replaces the local cmdStampante table with the server rows passed in, inside one transaction.
 */
package com.oblavan.application;

import android.content.Context;

import com.oblavan.data.DataSource;
import com.oblavan.data.RemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class EStampante {
	Context context;
	AElencoTavoli elencoTavoli;
	RemoteDb db = new RemoteDb();
	DataSource local;
	
	
	public EStampante(Context c) {
		db.dbConnect();
		context = c;
        local = new DataSource(context);
	}
	
	/**
	 * Uses its own DataSource to clear the table and insert each row, keeping the server Id as the
	 * local Id. On a failed read the catch prints the trace, and the DataSource is then closed.
	 */
	public void download(ResultSet res) {
		
		ArrayList <Object> valori = new ArrayList<>();
		DataSource local;
		local = new DataSource(context);
		try {
	    	local.open();
	    	
	    	local.doQuery("DELETE FROM cmdStampante");			

	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				valori.add(res.getString("Id"));
				// Code and description are trimmed, so they must be non-null.
				valori.add(res.getString("CdcmdStampante").trim());
				valori.add(res.getString("Descrizion").trim());
				valori.add(res.getString("Ip"));
				valori.add(res.getString("NomeStampante"));
				valori.add(res.getString("DefaultBanco"));
				valori.add(res.getString("Sequenza"));
				
				
				
				String local_query = "INSERT INTO cmdStampante (Id, CdcmdStampante, Descrizion, Ip, NomeStampante, DefaultBanco, Sequenza)  "
						+ "VALUES(?,?,?,?,?,?,?)";
		
				local.doInsert(local_query, valori);
	    
			}
			local.success_trans();
	    	local.end_trans();
	    	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	    local.close();
		
		
	}
}
