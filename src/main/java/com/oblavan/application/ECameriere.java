/*
 * Replaces the local cmdCameriere table with the waiter rows from a server ResultSet. The
 * constructor connects a RemoteDb and builds the local DataSource. download deletes the old rows
 * and inserts the new ones inside one transaction. It then disconnects the remote connection and
 * closes the local one, so each instance serves a single download.
 */
package com.oblavan.application;

import android.content.Context;

import com.oblavan.data.DataSource;
import com.oblavan.data.RemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ECameriere 
{
	RemoteDb db = new RemoteDb();
	Context context;	
	DataSource local;
	AElencoTavoli elencoTavoli;
	
	/**
	 * Connects to the remote database at construction; download is where that connection is
	 * closed.
	 */
	public ECameriere(Context c)
	{
		db.dbConnect();		
		context= c;
		 local = new DataSource(context);
	}
	
	public void download(ResultSet res)
	{								
		ArrayList<Object> valori = new ArrayList<Object>();				
		try 
		{	
			String local_query;		
			local.open();
			// the delete is undone with the rest if reading the server's rows fails
			local.start_trans();
			local.doQuery("DELETE FROM cmdCameriere");
			while(res.next())
			{
				// The list is reused for every row, so it is cleared first; its 13 values follow
				// the column order of the INSERT below.
				valori.clear();
				
				valori.add(res.getString("Id"));
				// Code and description are trimmed of surrounding spaces before they are stored.
				valori.add(res.getString("CdcmdCameriere").trim());
				valori.add(res.getString("Descrizion").trim());
				valori.add(res.getString("Password"));
				valori.add(res.getString("Attivo"));
				valori.add(res.getString("Cassa"));
				valori.add(res.getString("Extra"));
				valori.add(res.getString("Telefono"));
				valori.add(res.getString("Cellulare"));
				valori.add(res.getString("Email"));
				valori.add(res.getString("Localita"));
				valori.add(res.getString("UltimoServizio"));
				valori.add(res.getString("Mansione"));
				
				local_query = "INSERT INTO cmdCameriere (Id, CdcmdCameriere, Descrizion, Password, " +
							"Attivo, Cassa, Extra, Telefono, Cellulare, Email, Localita, UltimoServizio, Mansione) " +
							" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
				local.doInsert(local_query, valori);
			}			
			// Commits only after every row has been inserted; with an empty ResultSet, the commit
			// leaves the table empty.
			local.success_trans();		
			local.end_trans();
			
		} catch (SQLException e){local.end_trans(); e.printStackTrace();}
		try {
			db.disconnect();
		} catch (SQLException e) {e.printStackTrace();}
		// The local database is closed after the copy and the disconnect, whether or not an
		// SQLException was caught.
		local.close();		
	}	
}
