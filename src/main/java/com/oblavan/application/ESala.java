/*
 * Stores the server's cmdSala rows locally and lists the rooms that can be chosen on this device.
 */
package com.oblavan.application;

import android.content.Context;
import android.database.Cursor;

import com.oblavan.data.DataSource;
import com.oblavan.data.RemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ESala {
	Context context;
	RemoteDb db;
	AElencoTavoli elencoTavoli;
	DataSource local;
	
	public ESala(Context c) {
		context = c;
        local = new DataSource(context);
	}
	
	/**
	 * Deletes every local cmdSala row, then inserts each row of res inside a transaction.
	 * CdcmdSala and Descrizion are trimmed, so both must be non-null.
	 */
	public void download(ResultSet res) {
		ArrayList <Object> valori = new ArrayList<>();
				
		try {
	    	local.open();
	    	
	    	local.doQuery("DELETE FROM cmdSala");			

	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				valori.add(res.getString("Id"));
				valori.add(res.getString("CdcmdSala").trim());
				valori.add(res.getString("Descrizion").trim());
				valori.add(res.getString("Coperti"));
				valori.add(res.getString("Asporto"));
				valori.add(res.getString("Attiva"));
				valori.add(res.getString("Offline"));
				valori.add(res.getString("GUID_CmdDispositivo"));
				
		    	String local_query = "INSERT INTO cmdSala "
		    						+"(Id,CdcmdSala,Descrizion,Coperti,Asporto,Attiva,Offline,GUID_CmdDispositivo) "		
		    						+ "VALUES(?,?,?,?,?,?,?,?)";
		
				local.doInsert(local_query, valori);
	    
			}
			local.success_trans();
	    	local.end_trans();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	   
	    local.close();
		
	}
	
	/**
	 * Returns {Id, description, Offline, GUID} arrays, with Id and description trimmed. The filter
	 * uses AMain.id_device, which must be set before the call. Example: an active dine-in room
	 * with offline 1 and another device's guid is left out.
	 */
	public ArrayList<String[]> get(){
		
		String [] sala;
		ArrayList <String[]> sale = new ArrayList<String[]>();
		
		String[] columns = {"Id,Descrizion,Offline,GUID_cmdDispositivo"};
		
		local.open();
		
		local.start_trans();
		
		// active dine-in rooms, offline ones only when bound to this device
		Cursor c = local.doSelect("cmdSala",columns,"asporto = 0 and " +
				"\tattiva = 1 AND ((offline = 1 and guid_cmddispositivo ="+AMain.id_device+") OR offline = 0)" ,null,null,null,null);
		
		while (c.moveToNext()) {
    		sala = new String [] {c.getString(0).trim(),c.getString(1).trim(),c.getString(2),c.getString(3)};
    		
    		sale.add(sala);
    	}
		c.close();
		
		local.success_trans();
	    local.end_trans();
		
	    local.close();
	    
	    return sale;
	}
}
