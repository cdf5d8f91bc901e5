/*
 * Copies order rows (cmdComanda) and their detail lines (cmdComanda_dettaglio) from server
 * ResultSets into the local database through DataSource. download and download_dettaglio replace
 * local rows: either all of them, or only those under one room. aggiorna and aggiorna_dettaglio
 * instead overwrite existing local rows matched by their server id. Each method opens the shared
 * DataSource, works inside one transaction and closes it again. download must run before
 * download_dettaglio, because detail lines find their order by looking up its server id in the
 * local cmdComanda table.
 */
package com.oblavan.application;

import android.content.Context;
import android.database.Cursor;

import com.oblavan.data.DataSource;
import com.oblavan.data.RemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class EComanda {
	Context context;
	AElencoTavoli elencoTavoli;
	RemoteDb db = new RemoteDb();
	/**
	 * Shared by all four methods, each of which opens it at the start and closes it at the end, so
	 * one call must finish before the next begins.
	 */
	DataSource local;
	
	
	public EComanda(Context c) {
		db.dbConnect();
		context = c;
        local = new DataSource(context);
	}
	
	/**
	 * Replaces local orders with those in res. An empty idSala clears every order; any other value
	 * clears only the orders whose table belongs to the room with that Id. idSala must not be
	 * null, since equals is called on it.
	 */
	public void download(ResultSet res, String idSala) {
		ArrayList <Object> valori = new ArrayList<>();
				
		try {
	    	local.open();
	    	// the delete is undone with the rest if reading the server's rows fails
	    	local.start_trans();
	    	// Example: with idSala "4", an order is deleted only if its Id_cmdTavolo leads through
	    	// cmdTavolo.CdcmdSala to the cmdSala row with Id 4; orders of other rooms stay.
	    	if (idSala.equals(""))
	    		local.doQuery("DELETE FROM cmdComanda");	
	    	else
	    		local.doQuery("delete from cmdComanda where id in (select cmdComanda.id from cmdComanda "+ 
	    						" join cmdTavolo on cmdComanda.Id_cmdTavolo = cmdTavolo.id "+
	    						" join cmdSala on cmdTavolo.CdcmdSala = cmdSala.CdcmdSala "+
	    						" where CmdSala.Id = "+idSala+")");			

	    	
			while (res.next()) {
				// valori is reused for every row, so it is cleared before the fourteen values are
				// added in the order of the INSERT columns.
				valori.clear();

				// The server Id goes into Id_Server rather than Id, so local and server ids stay
				// separate; aggiorna and download_dettaglio find orders through this column.
				valori.add(res.getString("Id"));
				valori.add(res.getString("Id_cmdCameriere"));
				valori.add(res.getString("Id_cmdTavolo"));
				valori.add(res.getString("Coperti"));
				valori.add(res.getString("OraSeduta"));
				valori.add(res.getString("OraComanda"));
				valori.add(res.getString("OraConto"));
				valori.add(res.getString("OraPagato"));
				valori.add(res.getString("Chiusa"));
				valori.add(res.getString("TipoConto"));
				valori.add(res.getString("TipoDocumento"));
				valori.add(res.getString("Quote"));
				valori.add(res.getString("Data"));
				valori.add(res.getString("Note"));
				
				
				
				String local_query = "INSERT INTO cmdComanda (Id_Server,Id_cmdCameriere, Id_cmdTavolo, Coperti, OraSeduta,OraComanda ,OraConto,OraPagato,Chiusa ,TipoConto,TipoDocumento, Quote, Data, Note)  "
						+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
				local.doInsert(local_query, valori);
	    
			}
			// Marks the transaction successful so that end_trans commits the delete and all the
			// inserts together.
			local.success_trans();
	    	local.end_trans();

		} catch (SQLException e) {
			local.end_trans();
			e.printStackTrace();
		}
		
	   
	    local.close();
	}
	
	/**
	 * Overwrites local orders with the server's values, matching each row on id_server. A row of
	 * res with no local match changes nothing and is not inserted.
	 */
	public void aggiorna(ResultSet res ) {
		ArrayList <Object> valori = new ArrayList<>();
				
		try {
	    	local.open();
	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				valori.add(res.getString("Id_cmdCameriere"));
				valori.add(res.getString("Id_cmdTavolo"));
				valori.add(res.getString("Coperti"));
				valori.add(res.getString("OraSeduta"));
				valori.add(res.getString("OraComanda"));
				valori.add(res.getString("OraConto"));
				valori.add(res.getString("OraPagato"));
				valori.add(res.getString("Chiusa"));
				valori.add(res.getString("TipoConto"));
				valori.add(res.getString("TipoDocumento"));
				valori.add(res.getString("Quote"));
				valori.add(res.getString("Data"));
				valori.add(res.getString("Note"));
				// The server Id is added last because it binds to the final placeholder, the one
				// in the where clause.
				valori.add(res.getString("Id"));
				
				 String local_query = "UPDATE cmdComanda " +
			                "set Id_cmdCameriere= ?" +
			                "   ,Id_cmdTavolo= ?" +
			                "   ,Coperti= ?" +
			                "  , OraSeduta= ?" +
			                "  , OraComanda= ?" +
			                "   ,OraConto= ?" +
			                "   ,OraPagato= ?" +
			                "   ,Chiusa = ?" +
			                "  , TipoConto= ?" +
			                "  , TipoDocumento= ?" +
			                "   ,Quote= ?" +
			                "  , Data= ?" +
			                "   ,Note= ?" + 
			                " where id_server = ?";
				
				// The UPDATE is passed to doInsert with valori, so the order of valori must follow
				// the placeholders above.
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
	 * Works like aggiorna but on detail lines matched by id_server. Id_cmdComanda is not in the
	 * SET list, so each line keeps its link to the local order.
	 */
	public void aggiorna_dettaglio(ResultSet res ) {
		ArrayList <Object> valori = new ArrayList<>();
				
		try {
	    	local.open();
	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				valori.add(res.getString("Id_cmdPortata"));
				valori.add(res.getString("Sequenza"));
				valori.add(res.getString("Varianti"));
				valori.add(res.getString("Aggiunta_Prezzo"));
				valori.add(res.getString("Quantita"));
				valori.add(res.getString("Servita"));
				valori.add(res.getString("Prog_Comanda"));
				valori.add(res.getString("Confermata"));
				valori.add(res.getString("Stampata"));
				valori.add(res.getString("Uscita"));
				valori.add(res.getString("GUID_CmdDispositivo"));
				valori.add(res.getString("Note"));
				valori.add(res.getString("Prezzo_Portata"));
				valori.add(res.getString("Prezzo_Varianti"));
				valori.add(res.getString("Id"));
				
				 String local_query = "UPDATE cmdComanda_dettaglio " +
			                "set Id_cmdPortata= ?" +
			                "   ,Sequenza= ?" +
			                "  , Varianti= ?" +
			                "  , Aggiunta_Prezzo= ?" +
			                "   ,Quantita= ?" +
			                "   ,Servita= ?" +
			                "   ,Prog_Comanda = ?" +
			                "  , Confermata= ?" +
			                "  , Stampata= ?" +
			                "   ,Uscita= ?" +
			                "  , GUID_CmdDispositivo= ?" +
			                "   ,Note= ?" +
			                "   ,Prezzo_Portata= ?" +
			                "   ,Prezzo_Varianti= ?" +
			                
			                " where id_server = ?";
				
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
	 * Replaces local detail lines, either all of them or only those under the room with Id idSala,
	 * as download does for orders. Each line's server order id is translated to the local order
	 * id, so orders must be downloaded first.
	 */
	public void download_dettaglio(ResultSet res, String idSala) {
		ArrayList <Object> valori = new ArrayList<>();
				
		try {
	    	local.open();
	    	// the delete is undone with the rest if reading the server's rows fails
	    	local.start_trans();
	    	if (idSala.equals(""))
	    		local.doQuery("DELETE FROM cmdComanda_Dettaglio");	
	    	else
	    		local.doQuery("delete from cmdComanda_dettaglio where id in (select cmdComanda_dettaglio.id from "+
	    						"cmdComanda_dettaglio "+
	    						"join cmdComanda on cmdComanda_dettaglio.Id_cmdComanda = cmdComanda.id "+ 
	    						"join cmdTavolo on cmdComanda.Id_cmdTavolo = cmdTavolo.id "+
	    						"join cmdSala on cmdTavolo.CdcmdSala = cmdSala.CdcmdSala "+
	    						"where CmdSala.Id ="+idSala+")");			
	    	String[] colonne = {"id"};
	    	
	    	Cursor c ;
	    	
			while (res.next()) {
				
				// local id of the order matching the server's order id
				c = local.doSelect("cmdComanda",colonne,"id_Server="+res.getString("Id_cmdComanda"),null,null,null,null);
				// a line whose order is not here is left out
		    	if (!c.moveToFirst()) {
		    		c.close();
		    		continue;
		    	}
		    	
				valori.clear();
				
				// Example: a server line with Id 90 and Id_cmdComanda 57, whose order was stored
				// locally with id 12, is inserted with Id_server 90 and Id_cmdComanda 12.
				valori.add(res.getString("Id"));
				valori.add(c.getString(0));
				c.close();
				valori.add(res.getString("Id_cmdPortata"));
				valori.add(res.getString("Sequenza"));
				valori.add(res.getString("Varianti"));
				valori.add(res.getString("Aggiunta_Prezzo"));
				valori.add(res.getString("Quantita"));
				valori.add(res.getString("Servita"));
				valori.add(res.getString("Prog_Comanda"));
				valori.add(res.getString("Confermata"));
				valori.add(res.getString("Stampata"));
				// Here Note comes before Uscita, matching this INSERT's column list;
				// aggiorna_dettaglio uses a different order for its own statement.
				valori.add(res.getString("Note"));
				valori.add(res.getString("Uscita"));
				valori.add(res.getString("GUID_CmdDispositivo"));
				valori.add(res.getString("Prezzo_Portata"));
				valori.add(res.getString("Prezzo_Varianti"));
				
				
				
				String local_query = "INSERT INTO cmdComanda_Dettaglio (Id_server,Id_cmdComanda, Id_cmdPortata, Sequenza, Varianti,Aggiunta_Prezzo, "+
									 "Quantita, Servita, Prog_Comanda, Confermata, Stampata, Note, Uscita,GUID_CmdDispositivo,Prezzo_Portata,Prezzo_Varianti)  "
						+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
				local.doInsert(local_query, valori);
	    
			}
			local.success_trans();
	    	local.end_trans();
	    	local.close();

		} catch (SQLException e) {
			local.end_trans();
			local.close();
			e.printStackTrace();
		}
	}
	
}
