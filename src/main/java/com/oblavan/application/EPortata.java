/*
 * Refreshes the local menu tables (cmdPortata, cmdTipoPortata, cmdTipoVariante, cmdVariante,
 * cmdVariante_Portata) from server ResultSets and reads them back for display. Each download
 * method deletes the whole table and then inserts every row of res, keeping the server Id as the
 * local Id, so ids and trimmed codes can be joined across tables later. getTipoPortata, getPortata
 * and getVarianti read through the shared DataSource field and return rows as String arrays. The
 * code in a getTipoPortata entry is what getPortata expects, and an Id from getPortata is what
 * getVarianti expects.
 */
package com.oblavan.application;

import android.content.Context;
import android.database.Cursor;

import com.oblavan.data.DataSource;
import com.oblavan.data.RemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class EPortata {
	Context context;
	AElencoTavoli elencoTavoli;
	RemoteDb db = new RemoteDb();
	DataSource local;

	public EPortata(Context c) {
		db.dbConnect();
		context = c;
        local = new DataSource(context);
	}
	
	/**
	 * Replaces every cmdPortata row with the rows of res. The four code and description columns
	 * are trimmed, so they must not be null; the trimmed codes are what getPortata and getVarianti
	 * compare against.
	 */
	public void download(ResultSet res) {
		
		ArrayList <Object> valori = new ArrayList<>();
		
		try {
	    	local.open();
	    	
	    	local.doQuery("DELETE FROM cmdPortata");			

	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				valori.add(res.getString("Id"));
				valori.add(res.getString("CdcmdPortata").trim());
				valori.add(res.getString("Descrizion").trim());
				valori.add(res.getString("CdcmdTipoPortata").trim());
				valori.add(res.getString("CdNeAr").trim());
				valori.add(res.getString("DelGiorno"));
				valori.add(res.getString("Servibile"));
				valori.add(res.getString("Prezzo1"));
				valori.add(res.getString("Prezzo2"));
				valori.add(res.getString("Prezzo3"));
				valori.add(res.getString("Costo"));
				valori.add(res.getString("TipoVariante"));
				valori.add(res.getString("Descrizione_Estesa"));
				valori.add(res.getString("StampanteComanda"));
				valori.add(res.getString("Note"));
				valori.add(res.getString("Descrizione_Breve"));
				valori.add(res.getString("CdUm"));
				valori.add(res.getString("Magazzino"));
				valori.add(res.getString("Articolo_a_Peso"));
				
				// Nineteen placeholders, one for each value added above and in the same order.
				String local_query = "INSERT INTO cmdPortata (Id, CdcmdPortata, Descrizion, CdcmdTipoPortata, CdNeAr, DelGiorno,Servibile,Prezzo1,Prezzo2,Prezzo3,Costo,TipoVariante,Descrizione_Estesa, StampanteComanda, "+
									 "Note, Descrizione_Breve, CdUm, Magazzino, Articolo_a_Peso)  "
						+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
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
	 * Opens and closes its own DataSource instead of the shared field, as do the three download
	 * methods after it.
	 */
	public void download_tipoPortata(ResultSet res) {
		
		ArrayList <Object> valori = new ArrayList<>();
		DataSource local;
		local = new DataSource(context);
		try {
	    	local.open();
	    	local.doQuery("DELETE FROM cmdTipoPortata");			

	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				valori.add(res.getString("Id"));
				// Trimmed so that getPortata's equality test on CdcmdTipoPortata matches the codes
				// in cmdPortata, which are trimmed in download as well.
				valori.add(res.getString("CdcmdTipoPortata").trim());
				valori.add(res.getString("Descrizion").trim());
				valori.add(res.getString("Sequenza"));
				valori.add(res.getString("ArticoloObbligatorio"));
				valori.add(res.getString("TipoVariante"));
				
				String local_query = "INSERT INTO cmdTipoPortata (Id,CdcmdTipoPortata,Descrizion,Sequenza,ArticoloObbligatorio,TipoVariante)  "
						+ "VALUES(?,?,?,?,?,?)";
		
				local.doInsert(local_query, valori);
	    
			}
			local.success_trans();
	    	local.end_trans();
	    	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	    local.close();
		
	}

	public void download_tipoVariante(ResultSet res) {
		
		ArrayList <Object> valori = new ArrayList<>();
		DataSource local;
		local = new DataSource(context);
		try {
	    	local.open();
	    	local.doQuery("DELETE FROM cmdTipoVariante");			

	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				valori.add(res.getString("Id"));
				valori.add(res.getString("CdcmdTipoVariante").trim());
				valori.add(res.getString("Descrizion").trim());
				valori.add(res.getString("TipoBinario"));
				
				String local_query = "INSERT INTO cmdTipoVariante (Id,CdcmdTipoVariante,Descrizion,TipoBinario)  "
						+ "VALUES(?,?,?,?)";
		
				local.doInsert(local_query, valori);
	    
			}
			local.success_trans();
	    	local.end_trans();
	    	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	    local.close();
		
	}
	
	public void download_Variante(ResultSet res) {
		
		ArrayList <Object> valori = new ArrayList<>();
		DataSource local;
		local = new DataSource(context);
		try {
	    	local.open();
	    	local.doQuery("DELETE FROM cmdVariante");			

	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				valori.add(res.getString("Id"));
				valori.add(res.getString("CdcmdVariante").trim());
				valori.add(res.getString("Descrizion").trim());
				// The type code is trimmed in both cmdVariante and cmdTipoVariante because
				// getVarianti joins the two tables on it.
				valori.add(res.getString("CdcmdTipoVariante").trim());
				valori.add(res.getString("IsDefault"));
				valori.add(res.getString("Aggiunta_Prezzo"));
				valori.add(res.getString("Costo"));
				valori.add(res.getString("VarianteLibera"));
				
				String local_query = "INSERT INTO cmdVariante (Id,CdcmdVariante,Descrizion,CdcmdTipoVariante,IsDefault,Aggiunta_Prezzo,Costo,VarianteLibera)  "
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
	
	public void download_VariantexPortata(ResultSet res) {
		
		ArrayList <Object> valori = new ArrayList<>();
		DataSource local;
		local = new DataSource(context);
		try {
	    	local.open();
	    	local.doQuery("DELETE FROM cmdVariante_Portata");			

	    	local.start_trans();
	    	
			while (res.next()) {
				
				valori.clear();
				
				// Both foreign ids are server ids; they match the local Id columns because
				// cmdVariante and cmdPortata also keep the server Id.
				valori.add(res.getString("Id"));
				valori.add(res.getString("Id_cmdVariante"));
				valori.add(res.getString("Id_cmdPortata"));
				valori.add(res.getString("Quantita"));
				valori.add(res.getString("Prezzo"));
				valori.add(res.getString("Sequenza"));
				
				String local_query = "INSERT INTO cmdVariante_Portata (Id,Id_cmdVariante,Id_cmdPortata,Quantita,Prezzo,Sequenza)  "
						+ "VALUES(?,?,?,?,?,?)";
		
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
	 * Returns one {description, code} pair for each cmdTipoPortata row, sorted by Sequenza;
	 * Sequenza is selected only for the sort. Example: a row (2, " first ", "A1") gives {"FIRST",
	 * "A1"}.
	 */
	public ArrayList<String[]> getTipoPortata(){
		local.open();
		
		String[] columns = {"Sequenza","Descrizion","CdcmdTipoPortata"};
		String[] val;
		ArrayList <String[]> tipi = new ArrayList<String[]>();
		
		local.start_trans();
    	Cursor c = local.doSelect("cmdTipoPortata",columns,null,null,null,"Sequenza",null);
    	
    	while (c.moveToNext()) {
    		val = new String [] {c.getString(1).trim().toUpperCase(), c.getString(2).toString()};
    		
    		tipi.add(val);
    	}
    	c.close();
    	
    	local.success_trans();
	    local.end_trans();
	    local.close();
    	
	    
	    return tipi;
	}
	
	/**
	 * Returns the cmdPortata rows whose CdcmdTipoPortata equals tipoPortata, each as nine strings
	 * with the description upper-cased. An unknown code gives an empty list.
	 */
	public ArrayList<String[]> getPortata(String tipoPortata){
		local.open();
		
		// A single string naming nine columns, used as the select list, so the getString indexes 0
		// to 8 below follow this order.
		String[] columns = {"Descrizion,Id,CdcmdPortata,Prezzo1,Prezzo2,Prezzo3,Articolo_a_Peso,StampanteComanda,TipoVariante"};		

		String[] portata;
		ArrayList <String[]> portate = new ArrayList<String[]>();
		
		local.start_trans();
    	Cursor c = local.doSelect("cmdPortata",columns,"CdcmdTipoPortata = '"+tipoPortata+"'" ,null,null,null,null);
    	
    	while (c.moveToNext()) {
    		portata = new String [] {c.getString(0).toUpperCase(),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7),c.getString(8)};
    		
    		portate.add(portata);
    	}
    	c.close();
    	
    	local.success_trans();
	    local.end_trans();
	    local.close();
    	
	    
	    return portate;
	}
	
/**
 * Returns the variants linked to portata idPortata, each as {description, Aggiunta_Prezzo,
 * vp.Prezzo, TipoBinario, variant id, variant type description}. The inner joins leave out any
 * link whose variant, portata or variant type is missing locally.
 */
public ArrayList<String[]> getVarianti(String idPortata){
	local.open();

	String[] columns = {"v.Descrizion, v.Aggiunta_Prezzo, vp.Prezzo, tv.TipoBinario, vp.Id_cmdVariante, tv.Descrizion"};		
	String[] variante;
	ArrayList <String[]> varianti = new ArrayList<>();

	local.start_trans();
	Cursor c = local.doSelect("cmdVariante_Portata vp "+
	        "join cmdVariante v on vp.Id_cmdVariante = v.Id "+
	        "join cmdPortata p on vp.Id_cmdPortata = p.Id "+
	        "join cmdTipoVariante tv on v.CdcmdTipoVariante = tv.CdcmdTipoVariante",columns,
	        "vp.Id_cmdPortata = '"+idPortata+"'" ,null,null,null,null);	
    	
    	while (c.moveToNext()) {
    		// Only the variant description is trimmed and upper-cased; the prices and ids are
    		// returned as stored strings.
    		variante = new String [] {c.getString(0).trim().toUpperCase(),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5)};
    		
    		varianti.add(variante);
    	}
    	c.close();
    	
    	local.success_trans();
	    local.end_trans();
	    local.close();
    	
	    
	    return varianti;
	}
	
	
}
