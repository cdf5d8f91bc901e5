/*
 * Keeps the detail rows of one comanda in the local table cmdComanda_Dettaglio_temp and shows them
 * as an expandable list, with one group per uscita. Rows enter the table from cmdComanda_Dettaglio
 * when offline, from a remote result set otherwise, or through aggiungi_uscita, aggiungi_portata,
 * aggiungi_variante and elimina_portata. Each of these edits ends by calling
 * cmdComanda_Dettaglio_temp_to_Maps, which reruns group_query and refills fasiMap and portateMap
 * in place for the adapter. Variants travel as String[] arrays in the varianti field and are
 * stored on each row both as XML and as note text. copy_cmdComanda_Dettaglio_temp writes the
 * grouped temp rows back to cmdComanda_Dettaglio, and onCreateView must run before any other
 * method because it creates the data source, the list and the maps.
 */
package com.oblavan.application;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavan.data.DataSource;
import com.oblavan.data.SqlRemoteDb;
import com.oblavan.utility.IconContextMenu;
import com.oblavan.utility.Utility_generiche;

import java.io.IOException;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Holds the view state and the SQL steps for editing one comanda; the listeners below read and
 * write the same fields as the public methods.
 */
public class VComanda {

			
	/**
	 * Table id that the online branch of write_cmdComanda_Dettaglio_temp puts into its remote
	 * query.
	 */
	public String curret_tav_id;
	/**
	 * Local database wrapper, created in onCreateView and opened and closed around each use.
	 */
	DataSource local;
	ExpandableListView listFasi ;
	ExpandableListAdapter mAdapter ;
	/**
	 * One child list per group, kept at the same index as its header in fasiMap; the adapter holds
	 * these exact list objects, so they are cleared and refilled rather than replaced.
	 */
	List<List<Map <String, Object>>> portateMap;
	List<Map<String, String>> fasiMap ;
	/**
	 * Positions of expanded groups; it starts with group 0 and is updated by the expand and
	 * collapse listeners.
	 */
	ArrayList<Integer> fasiExpanded = new ArrayList<Integer>();
	
	/**
	 * While true, expanded groups are not recorded in fasiExpanded.
	 */
	boolean reload = false;
	String portata = "niente";
	/**
	 * Group index of the current uscita; the refresh resets it to the last group and a group click
	 * sets it to the clicked group.
	 */
	int last_uscita = 0;
	
	/**
	 * Working variant list, where each array is laid out as [description, price, tipobinario,
	 * variant id, funzionamento, type description], matching crea_varianti_xml and
	 * leggi_varianti_from_xml.
	 */
	public ArrayList<String[]> varianti = new ArrayList<String[]>();
	public ArrayList<Integer> uscite_modificate;
	
	public int funzionalita = 1;
	
	LinearLayout dettVarianti;

	/**
	 * Id of the temp row picked by a long press; while it is empty, aggiungi_variante targets the
	 * temp row with the highest id.
	 */
	private String id_riga_comanda_selezionata = "";
	/**
	 * Must be assigned before the first long press, because the long-click listener calls
	 * createMenu on it.
	 */
	public IconContextMenu riga_contextMenu = null;
	
	/**
	 * Added to the sum of the rows in calcola_tot_comanda.
	 */
	public Double tot_coperti = (double) 0;
	
	/**
	 * Volatile so that a thread polling it sees the write made at the end of
	 * write_cmdComanda_Dettaglio_temp_from_remote.
	 */
	volatile boolean load_complete = false;
	/**
	 * When true, a long press on a row from another device (marked with "*") opens no menu.
	 */
	public boolean offline;
	// query per raggruppare e ordinare in modo corretto le portate nelle uscite
	public static String group_query = "Select  t.*, cd.id_server,cd.id_cmdComanda,cd.note, cd.GUID_cmdDispositivo, cd.Confermata,cd.Servita " +
									   "From (select 1 as Tipo,D.Id_cmdComanda_Dettaglio,D.Sequenza,D.uscita,D.Id_cmdPortata, " +
									   "case when P.Descrizion is null then 'USCITA' else P.Descrizion end as Des_Portata," +
									   "D.Quantita,  D.Prezzo_Portata,D.Varianti,D.Prezzo_Varianti,D.Id, P.Articolo_a_Peso, case when D.GUID_cmdDispositivo ="+AMain.id_device+ " then 1 else 0 end as My_Device " +
									   "from cmdComanda_Dettaglio_temp As D " +									   
									   "LEFT JOIN cmdPortata AS P ON P.Id = D.Id_cmdPortata " +									   	   
									   "where D.id_Server > 0 " +
									   "union all " +
									   "select 0 as Tipo,D.Id_cmdComanda_Dettaglio,MAX(D.Sequenza) as Sequenza,D.uscita,D.Id_cmdPortata," +
									   " case when P.Descrizion is null then 'USCITA' else P.Descrizion end as Des_Portata," +
									   "SUM(D.Quantita) as Quantita, D.Prezzo_Portata, D.Varianti,D.Prezzo_Varianti ,max(D.Id) as Id, P.Articolo_a_Peso," +
									   "case when MAX(D.GUID_cmdDispositivo) ="+AMain.id_device+ " then 1 else 0 end as My_Device " +  
				                       "from cmdComanda_Dettaglio_temp As D " +									   
			  						   "LEFT JOIN cmdPortata AS P ON P.Id = D.Id_cmdPortata " +			                       
									   "where D.id_Server = 0  AND (P.Articolo_a_Peso=0 OR P.Articolo_a_Peso is null) AND D.varianti is null  " +
									   "group by D.uscita,Id_cmdPortata,P.Descrizion,D.Varianti,D.Prezzo_Varianti,D.Prezzo_Portata " +
									   "union all " +
						  			   "select 0 as Tipo,D.Id_cmdComanda_Dettaglio,MAX(D.Sequenza) as Sequenza,D.uscita,D.Id_cmdPortata, " +
						  			   "case when P.Descrizion is null then 'USCITA' else P.Descrizion end as Des_Portata," +
						  			   "sum(D.Quantita) as Quantita, D.Prezzo_Portata, D.Varianti,sum(D.Prezzo_Varianti) as Prezzo_Varianti ,D.Id, P.Articolo_a_Peso," +
						  			   " case when D.GUID_cmdDispositivo ="+AMain.id_device+ " then 1 else 0 end as My_Device " +  		
						  			   " from cmdComanda_Dettaglio_temp As D " +						  			 		
						  			   "LEFT JOIN cmdPortata AS P ON P.Id = D.Id_cmdPortata " + 
						  			   "where D.Id_Server = 0  AND (P.Articolo_a_Peso =1 OR D.Varianti is not null)" +
									   "group by D.Id,D.Id_cmdComanda_Dettaglio,D.uscita,D.Id_cmdPortata,P.Descrizion,D.Varianti,P.Articolo_a_Peso) as T join cmdComanda_dettaglio_temp as cd on t.id = cd.id " +
									   "Order By T.Uscita,T.Tipo desc,T.Id";
	
	/**
	 * Set to 1 by the online branch of write_cmdComanda_Dettaglio_temp.
	 */
	public int operation = 0;
	
	/**
	 * Id of the comanda that new temp rows are written under; a remote load sets it from the rows
	 * it reads.
	 */
	public int current_id ;
	
	TextView lblComandaTitle;
	TextView lblVariante;
	
	/**
	 * bottom is the layout that receives the variant text, and titleComanda shows the current
	 * uscita.
	 */
	public VComanda(LinearLayout bottom,TextView titleComanda) {		
		dettVarianti = bottom;
		lblComandaTitle = titleComanda;
	}
	
	/**
	 * Inflates the layout and wires the adapter: group maps bind the key "Uscita", and child maps
	 * bind Portata, Prezzo, Quantita, lblVarianti and przVarianti to their TextViews.
	 */
	public View onCreateView(Context c)
	{
		View view =  ((LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	      .inflate(R.layout.comanda, null);	       
		local = new DataSource(c);	
		
		listFasi = (ExpandableListView)view.findViewById(R.id.listFasi);
        portateMap = new ArrayList<List <Map<String, Object>>>();
        fasiMap = new ArrayList<Map<String, String>>();
		mAdapter = new SimpleExpandableListAdapter(c,fasiMap,R.layout.uscita,new String[] {"Uscita"},new int[] {R.id.lblUscita},
				   portateMap,R.layout.righe_uscita,new String[] {"Portata","Prezzo","Quantita","lblVarianti","przVarianti"}, 
				   new int[] {R.id.lblRigaUscita,R.id.lblPrezzoPortata,R.id.lblQtaPortata,R.id.lblVarianti,R.id.lblPrezzoVarianti});
		listFasi.setAdapter(mAdapter);
		listFasi.setOnChildClickListener(add_portata);
        listFasi.setOnGroupExpandListener(traceGroupExpanded);
        listFasi.setOnGroupClickListener(traceGroupClick);
        listFasi.setOnGroupCollapseListener(traceGroupCollapsed);
        listFasi.setOnItemLongClickListener(context_menu);
        
        // Group 0 (the COMANDA header) is recorded as expanded from the start; the collapse
        // listener keeps it open.
        fasiExpanded.add(0);
        
        return view;
	}
	
	
	/**
	 * Replaces whatever dettVarianti shows with one text view holding the note text of the given
	 * variants; a new ScrollView is made when none is passed.
	 */
	private void write_varianti(ArrayList<String[]> varianti,Context c,ScrollView scroll)
    {
   	 if(scroll == null)
   	 {
   	    scroll = new ScrollView(c);
   	 }
   	 
   	 TextView txtVarianti = new TextView(c);
	 txtVarianti.setTextSize(14);
	 txtVarianti.setTextColor(Color.BLACK);
	 
	 String testoVarianti = note_varianti(varianti);
	 
	 // Clears the previous variant display first, so only the latest row's variants remain
	 // visible.
	 dettVarianti.removeAllViews();
	   	 
     txtVarianti .setText(testoVarianti);
     scroll.addView(txtVarianti);          
     dettVarianti.addView(scroll);
    } 
	
	/**
	 * Builds one line per variant. With tipobinario "4", funzionamento 1 gives "PIU name price", 2
	 * gives "MENO name" and 3 gives "SENZA name". Any other tipobinario gives "name price", and
	 * each price is formatted with pattern 0.00.
	 */
	private String note_varianti(ArrayList<String[]> varianti)
	{
		String testoVarianti = "";
		 for(int i = 0;i < varianti.size();i++)
	   	 {
	 		if(varianti.get(i)[4].toString().equals("1") && (varianti.get(i)[2].toString().equals("4")))
	 			testoVarianti = testoVarianti+"   PIU "+varianti.get(i)[0]+"    "+Utility_generiche.formatta_numero(Double.parseDouble(varianti.get(i)[1]), "0.00")+"\n";
	 		if(varianti.get(i)[4].toString().equals("2") && (varianti.get(i)[2].toString().equals("4")))
	 			testoVarianti = testoVarianti +"   MENO "+varianti.get(i)[0]+"\n";
	 		if(varianti.get(i)[4].toString().equals("3") && (varianti.get(i)[2].toString().equals("4")))
	 			testoVarianti = testoVarianti +"   SENZA "+varianti.get(i)[0]+"\n";
	 		if(!(varianti.get(i)[2].toString().equals("4")))
	 			testoVarianti = testoVarianti +"   "+varianti.get(i)[0]+"    "+Utility_generiche.formatta_numero(Double.parseDouble(varianti.get(i)[1]), "0.00")+"\n";
	   	 }
		 return testoVarianti;
	}

	/**
	 * Adds an empty uscita. It reads the highest uscita among placeholder rows (no portata,
	 * sequenza 0) and inserts a new placeholder one higher, so a highest value of 2 yields uscita
	 * 3.
	 */
	public void aggiungi_uscita(){	
    				
		 local.open(); 	 		
		 
		 String[] columns = {"max(uscita)"};
  		 
		 Cursor c = local.doSelect("cmdComanda_dettaglio_temp", columns,"id_cmdPortata is null and sequenza =0 ",null,null,null,null);
		 ArrayList<Object> valori = new ArrayList<Object> ();
		 
		 c.moveToNext();
		 valori.add(String.valueOf(current_id));		
		 valori.add(String.valueOf(c.getInt(0)+1));
		 valori.add(String.valueOf(0));		
		 valori.add(String.valueOf(AMain.id_device));
		 String local_query = "INSERT INTO cmdComanda_Dettaglio_temp (Id_cmdComanda, Uscita,  Sequenza, GUID_CmdDispositivo)  VALUES(?,?,?,?)";
		 
		 local.doInsert(local_query, valori);
		 // Reads the same cursor value again, so the title shows the same number that was
		 // inserted.
		 last_uscita = c.getInt(0)+1;
		 lblComandaTitle.setText("USCITA "+last_uscita);
		 cmdComanda_Dettaglio_temp_to_Maps();
	
	}
	
	/**
	 * Reads the portata id and price from the tags of the tapped view and inserts a temp row with
	 * quantity 1 for this device in the given uscita.
	 */
	public void aggiungi_portata(int idUscita,View portata)
	{
		
		int id_cmdPortata = Integer.parseInt(portata.getTag(R.string.Id_cmdPortata).toString());
		
		double prezzo_portata = Double.parseDouble(portata.getTag(R.string.Prezzo1).toString());
		local.open();
		String local_query = "INSERT INTO cmdComanda_Dettaglio_temp (Id_cmdComanda,Id_cmdPortata,Uscita,Prezzo_Portata,Quantita,GUID_CmdDispositivo) select "+String.valueOf(current_id)+","+String.valueOf(id_cmdPortata)+","+String.valueOf(idUscita)+","+String.valueOf(prezzo_portata)+",1,"+AMain.id_device;
		local.doQuery(local_query);
		local.close();
		cmdComanda_Dettaglio_temp_to_Maps();
		
	}

	/**
	 * Empties the whole temp table, not only the rows of current_id.
	 */
	public void delete_cmdComanda_Dettaglio_temp()
    {
    	local.open();			
        local.doQuery("Delete from cmdComanda_Dettaglio_temp");
        local.close();
    }    
	/**
	 * Offline, copies the saved rows of id_cmdComanda into the temp table and maps their id to
	 * Id_cmdComanda_Dettaglio. Online, sets operation to 1 and hands a query to SqlRemoteDb for
	 * the rows of the newest comanda of table curret_tav_id.
	 */
	public void write_cmdComanda_Dettaglio_temp(int id_cmdComanda,boolean offline,VOrdine ordineActivity)
	{			
		if(offline)
		{
			local.open();
			local.doQuery("INSERT INTO cmdComanda_Dettaglio_temp (Id_Server,Id_cmdComanda_Dettaglio,Id_cmdComanda,Id_cmdPortata,Sequenza,Uscita,Varianti,Aggiunta_Prezzo,Prezzo_Portata,Prezzo_Varianti,Quantita,Quantita_Fatturata,Servita,Prog_Comanda,Confermata,Stampata,Note,GUID_CmdDispositivo) select Id_Server,id,Id_cmdComanda,Id_cmdPortata,Sequenza,Uscita,Varianti,Aggiunta_Prezzo,Prezzo_Portata,Prezzo_Varianti,Quantita,Quantita_Fatturata,Servita,Prog_Comanda,Confermata,Stampata,Note,GUID_CmdDispositivo from cmdComanda_Dettaglio where id_cmdComanda = "+id_cmdComanda);
			local.close();
		}
		else
		{
			operation = 1;
			System.out.println("write_cmdComanda_Dettaglio_temp");
			SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(ordineActivity);
			sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa", "YOUR_DB_PASSWORD");     
			sqlRemoteDb.setQuery("Select Id,Id_cmdPortata,Uscita,Sequenza,Quantita,Quantita_Fatturata,Prezzo_Portata,Prezzo_Varianti,Aggiunta_Prezzo,Servita,Prog_Comanda,Confermata,Stampata,Varianti,Note,Guid_cmdDispositivo,id_cmdComanda from cmdComanda_Dettaglio where id_cmdComanda=(select MAX(id) from cmdComanda where Id_cmdTavolo="+curret_tav_id+")",1);			
		} 
	}
	
	/**
	 * Inserts each remote row into the temp table, with the remote Id stored as Id_Server. The
	 * order of valori follows the column list of the INSERT.
	 */
	public void write_cmdComanda_Dettaglio_temp_from_remote(Object r)
	{
		 ResultSet result =  (ResultSet)r;
		 ArrayList<Object> valori = new ArrayList <Object>();		 
		 try {									 				 					 				 
			while(result.next()) {
				valori.clear();
				valori.add(result.getString("Id"));
				valori.add(result.getString("id_cmdComanda"));
				valori.add(result.getString("Id_cmdPortata"));	
				valori.add(result.getString("Sequenza"));												
				valori.add(result.getString("Uscita"));
				valori.add(result.getString("Varianti"));
				valori.add(result.getString("Aggiunta_Prezzo"));
				valori.add(result.getString("Prezzo_Portata"));
				valori.add(result.getString("Prezzo_Varianti"));
				valori.add(result.getString("Quantita"));
				valori.add(result.getString("Quantita_Fatturata"));
				valori.add(result.getString("Servita"));
				valori.add(result.getString("Prog_Comanda"));
				valori.add(result.getString("Confermata"));
				valori.add(result.getString("Stampata"));
				valori.add(result.getString("Note"));
				valori.add(result.getString("GUID_CmdDispositivo"));

				local.open();
				local.doInsert("INSERT INTO cmdComanda_Dettaglio_temp (Id_Server,Id_cmdComanda,Id_cmdPortata,Sequenza,Uscita,Varianti,Aggiunta_Prezzo,Prezzo_Portata,Prezzo_Varianti,Quantita,Quantita_Fatturata,Servita,Prog_Comanda,Confermata,Stampata,Note,GUID_CmdDispositivo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", valori);				 
				local.close();
		
				// Ends up holding the comanda id of the last row read; with no rows, current_id
				// keeps its value.
				current_id = result.getInt("id_cmdComanda");
			 }
	   }catch(SQLException e){				
				e.printStackTrace();
		}catch(Exception e ){
				e.printStackTrace();
		}
		 // Set even when reading fails, so anything waiting on it does not wait forever.
		 load_complete = true;
	}
	
	/**
	 * Replaces the saved rows of id_cmdComanda with the grouped rows of group_query, so identical
	 * unsent rows that group_query merged are saved as one row with their summed quantity.
	 */
	public void copy_cmdComanda_Dettaglio_temp(int id_cmdComanda)
	{
		 local.open();
		 local.doQuery("DELETE FROM cmdComanda_Dettaglio where id_cmdComanda="+String.valueOf(id_cmdComanda));
		 Cursor c = local.doGenericQuery("Select MAX(Sequenza) from cmdComanda_dettaglio_temp");
		 c.moveToNext();
		 int max_sequenza = c.getInt(0);
		 // Cursor columns: 0 Tipo, 1 Id_cmdComanda_Dettaglio, 2 Sequenza, 3 uscita, 4
		 // Id_cmdPortata, 5 Des_Portata, 6 Quantita, 7 Prezzo_Portata, 8 Varianti, 9
		 // Prezzo_Varianti, 10 Id, 11 Articolo_a_Peso, 12 My_Device, then 13 id_server, 14
		 // id_cmdComanda, 15 note, 16 GUID, 17 Confermata, 18 Servita.
		 c = local.doGenericQuery(VComanda.group_query);
		 	
		 while(c.moveToNext()) 
		 {
			ArrayList<Object> valori = new ArrayList<Object> ();
			
			valori.add(c.getString(13));
			valori.add(c.getString(14));
			valori.add(c.getString(4));
			// Rows that already had a saved detail id keep their sequenza. New portata rows get
			// numbers past the current maximum; with a maximum of 5 the first gets 7 and the next
			// 8. Placeholder uscita rows get 0.
			if(c.getInt(1) > 0)
				valori.add(c.getString(2));
			else
			{
				if( c.getString(4) != null )
				{
					max_sequenza = max_sequenza+1;
					valori.add(String.valueOf(max_sequenza+1));
				}
				else
					valori.add("0");
			}
			valori.add(c.getString(3));
			valori.add(c.getString(8));
			valori.add(c.getString(7));
			valori.add(c.getString(9));
			valori.add(c.getString(6));
			valori.add(c.getString(15));
			valori.add(c.getString(16));
			valori.add(c.getString(17));
			
			
		    local.doInsert("INSERT INTO cmdComanda_Dettaglio (Id_Server,Id_cmdComanda,Id_cmdPortata,Sequenza,Uscita,Varianti,Prezzo_Portata,Prezzo_Varianti,Quantita,Note,GUID_CmdDispositivo,Confermata)" +
			   " values (?,?,?,?,?,?,?,?,?,?,?,?)", valori);		  			
		 }
		 local.close();
	}

	
	/**
	 * Rebuilds both adapter lists from group_query, using only rows whose Confermata (column 17)
	 * is "1". The rows come ordered by uscita, and a new group starts whenever a row's uscita
	 * differs from the running counter id_uscita, which counts groups from 0.
	 */
	@SuppressWarnings("unchecked")
	void cmdComanda_Dettaglio_temp_to_Maps()
	{
		local.open();
		 Cursor c = local.doGenericQuery(group_query);
		 List<Map <String, Object>> itemMap = new ArrayList<Map <String, Object>> ();
		 int id_uscita = -1;
		 portateMap.clear();
		 fasiMap.clear();
		 while(c.moveToNext()) 
		 {		
			 if(c.getString(17).equals("1"))
			 {			 
				 if(c.getInt(3) != id_uscita)
				 {				   
					   Map<String, String> uscita = new HashMap<String, String>();				   
					  
					   // The first group is labelled COMANDA. A later group stores the finished
					   // child list at the previous index and is labelled with that index plus
					   // one, so uscita rows 0, 0, 1 give groups COMANDA and USCITA 1.
					   if(id_uscita == -1)				  
						   uscita.put("Uscita", "COMANDA");				  
					   else
					   {
						  portateMap.add(id_uscita,itemMap);
						  uscita.put("Uscita", "USCITA "+String.valueOf(id_uscita+1));
					   }
					   
					   itemMap  = new ArrayList<Map <String, Object>> ();
					   fasiMap.add(uscita);											   
					   id_uscita++;			   
				 }
				 
				 // Placeholder rows (Des_Portata "USCITA") only open a group and add no child.
				 if(!c.getString(5).equals("USCITA"))
				 {
					 Map<String, Object> groupData = new HashMap<String, Object>();	
					 // Rows whose GUID differs from this device get a "*" prefix, which the
					 // long-click listener checks.
					 if(c.getString(16) != null && c.getString(16).equals(String.valueOf(AMain.id_device)))
						 groupData.put("Portata",c.getString(5).toUpperCase());
					 else
						 groupData.put("Portata","*"+c.getString(5).toUpperCase());
					 groupData.put("Id_cmdPortata",c.getString(4));
					 // For rows not sold by weight, the price is the unit price times the
					 // quantity, so 3.5 times 2 gives 7.00. Weighed rows show 0.000X and 0.00.
					 if(c.getString(11).equals("0"))
					 {		    
						groupData.put("Quantita",  c.getString(6)+"X");					
						groupData.put("Prezzo", Utility_generiche.formatta_numero(Double.parseDouble(c.getString(7))*Double.parseDouble(c.getString(6)), "0.00"));
					 }
					 else
					 {
						groupData.put("Quantita",  "0.000X");					
						groupData.put("Prezzo", "0.00");
					 }
					 
					 if(c.getString(8) != null && !c.getString(8).equals(""))
					 {
						 groupData.put("lblVarianti","VARIANTI");
						 varianti = new ArrayList<String[]>();
						 try {
							 leggi_varianti_from_xml(c.getString(8));
						 } catch (JDOMException e) {
							e.printStackTrace();
						 } catch (IOException e) {
							e.printStackTrace();
						 }
						 // leggi_varianti_from_xml assigns a new list to varianti, so each row
						 // keeps its own. If parsing fails, the row gets an empty list.
						 groupData.put("Varianti",varianti); 
						 groupData.put("przVarianti", Utility_generiche.formatta_numero(Double.parseDouble(c.getString(9)), "0.00"));
					 }	
					 else
					 {
						 groupData.put("lblVarianti","");
						 groupData.put("Varianti",new ArrayList<Object>()); 
						 groupData.put("przVarianti", "");
					 } 
					 // Column 10 is the temp row id (the highest id for merged rows), which
					 // elimina_portata and aggiungi_variante use as their target.
					 groupData.put("id_cmdComanda_Dettaglio",c.getString(10));
					 
					 // rigaNuova holds the Articolo_a_Peso flag, which the long-click listener
					 // passes on as the a_peso tag.
					 if(c.getString(11).equals("0"))
						 groupData.put("rigaNuova",0);
					 else
						 groupData.put("rigaNuova",1);
					 
					 itemMap.add(groupData);			
		  		  }
			 }
        }
		 local.close();
		 
		// Stores the last group, which the loop never closes, at its index.
		portateMap.add(id_uscita,itemMap);
		last_uscita = fasiMap.size()-1;
		// Setting the adapter again makes the list redraw from the refilled maps, after which the
		// first and the last group are expanded.
		listFasi.setAdapter(mAdapter);
		listFasi.expandGroup(0);
		listFasi.expandGroup(last_uscita);
		
		listFasi.setSelection(portateMap.get(last_uscita).size());
		
		

	}
	
	/**
	 * Sums the variant prices (for example 1.50 and 0.50 give 2.0) and writes the XML and the note
	 * text onto the selected row or the newest row. The selection is used once and then cleared.
	 */
	public void aggiungi_variante(View portata)
	{		
		Double przVarianti = (double) 0;
		for(int i = 0;i < varianti.size();i++)
		{
			przVarianti = przVarianti + Double.valueOf(varianti.get(i)[1]);
		}

		String varianti_xml = crea_varianti_xml();	
		String where;
		if(id_riga_comanda_selezionata.equals(""))
		{
		  where ="(select max(id) from cmdComanda_Dettaglio_temp)";
		}
		else
		{
			where = id_riga_comanda_selezionata;
			id_riga_comanda_selezionata = "";
		}
		local.open();
		
		// apici raddoppiati per l'SQL
		local.doQuery("UPDATE cmdComanda_Dettaglio_temp SET Varianti =' "+varianti_xml.replace("'", "''")+"', Prezzo_varianti = "+przVarianti+", Note = ' "+note_varianti(varianti).replace("'", "''")+"' where id ="+where +"  ");
		local.close();
		cmdComanda_Dettaglio_temp_to_Maps();

	}
	
	/**
	 * Serializes varianti into a VFPData root element with one varianti_comanda element per entry,
	 * using the index layout described at the field.
	 */
	private String crea_varianti_xml()
	{		
		String xml = "";
		xml=xml+"<VFPData>";
		for(int i = 0; i < varianti.size();i++)
		{			
			xml=xml+"<varianti_comanda>";
			xml=xml+"<id_cmdvariante>"+varianti.get(i)[3]+"</id_cmdvariante>";
			xml=xml+"<des_cmdtipovariante>"+varianti.get(i)[5]+"</des_cmdtipovariante>";
			xml=xml+"<des_cmdvariante>"+varianti.get(i)[0]+"</des_cmdvariante>";
			xml=xml+"<aggiunta_prezzo>"+varianti.get(i)[1]+"</aggiunta_prezzo>";
			xml=xml+"<tipobinario>"+varianti.get(i)[2]+"</tipobinario>"; 
			xml=xml+"<funzionamento>"+varianti.get(i)[4]+"</funzionamento>";
			xml=xml+"</varianti_comanda>";
		}	
		xml=xml+"</VFPData>";
		return xml;	
	}
	
	/**
	 * Parses stored variant XML into a new varianti list, taking every child of the root as one
	 * variant with the same index layout as crea_varianti_xml.
	 */
	public void leggi_varianti_from_xml(String xml) throws JDOMException, IOException
	{
		 SAXBuilder builder = new SAXBuilder();
		 
		 // le entità esterne non vengono mai risolte
		 builder.setEntityResolver(new EntityResolver() {
			 public InputSource resolveEntity(String publicId, String systemId) {
				 return new InputSource(new StringReader(""));
			 }
		 });
		 
		 Document document = builder.build(new StringReader(xml));
		 
		 Element root = document.getRootElement(); 
		 
		 List<Element> varianti_comanda = root.getChildren();
		 
		 Iterator<Element> iterator = varianti_comanda.iterator();
		 
		 // A new list is assigned rather than the old one cleared, so lists already stored in row
		 // maps stay unchanged.
		 varianti = new ArrayList<String[]> ();
		 
		 while (iterator.hasNext())
		 {
			 Element item = iterator.next();
			 
			 String[] variante = {
					 item.getChildText("des_cmdvariante").toString(),
					 item.getChildText("aggiunta_prezzo").toString(),
					 item.getChildText("tipobinario").toString(),
					 item.getChildText("id_cmdvariante").toString(),
					 item.getChildText("funzionamento").toString(),
					 item.getChildText("des_cmdtipovariante").toString()};
			 
			varianti.add(variante);	 
		 }		
	}
	
	@SuppressWarnings("unused")
	public double calcola_tot_comanda()
	{
		double tot_comanda = 0;
		// Each row's price and variant price are read by their keys in cmdComanda_Dettaglio_temp_to_Maps.
		for(int i = 0;i < portateMap.size();i++)
		{
			List<Map <String, Object>> itemMap = portateMap.get(i);
			 
			for(int j = 0;j < itemMap.size();j++)
			{								
				Collection<Object> coll = itemMap.get(j).values();
				Object[] coll_array = coll.toArray();
				
				// Every row map built by cmdComanda_Dettaglio_temp_to_Maps has more than one
				// entry, so all of those rows are counted.
				if(coll_array.length > 1)
				{
					double tot_portata = 0;;
					double tot_varianti = 0;
					tot_portata = Double.parseDouble(itemMap.get(j).get("Prezzo").toString());
						
					if(!itemMap.get(j).get("przVarianti").toString().equals(""))
						tot_varianti = Double.parseDouble(itemMap.get(j).get("przVarianti").toString());
					
					tot_comanda += (tot_portata + tot_varianti);
				}
			}
		}
		 return (tot_coperti + tot_comanda) ;
	}
	
	/**
	 * Records expanded groups unless reload is set.
	 */
	private OnGroupExpandListener traceGroupExpanded = new OnGroupExpandListener(){
		
		public void onGroupExpand(int groupPosition){
        	 if(!reload)	
        	 {
        		 fasiExpanded.add(groupPosition);
        	 }
        }
    };
    
    	/**
    	 * Group 0 is expanded again at once, so it stays open; any other group is removed from
    	 * fasiExpanded by value.
    	 */
    	private OnGroupCollapseListener traceGroupCollapsed = new OnGroupCollapseListener(){
		
		public void onGroupCollapse(int groupPosition){

			  if(groupPosition != 0)
			  {
				 
				  fasiExpanded.remove(fasiExpanded.indexOf(groupPosition));
			  }
			  else
				 listFasi.expandGroup(0); 
        	 

        }
    };
    
    /**
     * Makes the clicked group the current uscita; returning true, which blocks expanding, happens
     * only for positions beyond portateMap.
     */
    private OnGroupClickListener traceGroupClick = new OnGroupClickListener(){
		

		public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id){
			last_uscita=groupPosition;
	    	lblComandaTitle.setText("USCITA "+groupPosition);
			return groupPosition>=portateMap.size();
		}
	};
	
	/**
	 * Shows the tapped row's variant list in the bottom layout and returns false, leaving the
	 * click to the list.
	 */
	private OnChildClickListener add_portata = new OnChildClickListener(){
		

		public boolean onChildClick(ExpandableListView list,View v, int groupPosition, int childPosition, long id) {
	    	      
			List<Map <String, Object>> itemMap = portateMap.get(groupPosition);
			
			
			
			ArrayList<String[]> varianti = ((ArrayList<String[]>)itemMap.get(childPosition).get("Varianti"));
			write_varianti(varianti,v.getContext(), null);
			return false;
		}
	};
	
	
	@SuppressWarnings("unchecked")
	private OnItemLongClickListener context_menu = new OnItemLongClickListener(){

		// Decodes the packed id into a group and a child index. It remembers the row for
		// aggiungi_variante and opens the menu, whose choices are 1 to remove one, 2 to remove all
		// of this portata in the uscita, and 3 to edit variants.
		public boolean onItemLongClick(AdapterView<?> arg0, View item, int position,
				long id) {
						
			int uscita =  ExpandableListView.getPackedPositionGroup(id);
		    int riga =  ExpandableListView.getPackedPositionChild(id);
		    // an uscita header has no menu
		    if (riga == -1)
		    	return false;
		    List<Map <String, Object>> itemMap = portateMap.get(uscita);
			
		    Map<String, Object> riga_map = itemMap.get(riga);
		    String desc = riga_map.get("Portata").toString();
		    final String id_cmdComanda_dettaglio_temp = riga_map.get("id_cmdComanda_Dettaglio").toString();
		    final String id_cmdPortata = riga_map.get("Id_cmdPortata").toString();
		    String prezzo = riga_map.get("Prezzo").toString();
		    String a_peso = riga_map.get("rigaNuova").toString();
		    final ArrayList<String[]> varianti_inserite = ((ArrayList<String[]>)riga_map.get("Varianti"));
		  		 		   
		    final EPortata ePortata  = new EPortata(item.getContext());
		    id_riga_comanda_selezionata = id_cmdComanda_dettaglio_temp;
		    		    	    
		    // le righe di altri dispositivi non sono modificabili in offline
		    if(desc.startsWith("*"))
		    {
		    	if(offline)
		    	{
		    		return false;
		    	}
		    }
	    		    
			Dialog d = riga_contextMenu.createMenu(desc);
			d.show();
			
		        	
			riga_contextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener(){
		    		public void onClick(int menuId) {
		    			switch(menuId){
		    			case 1:                                               		
		                	// The group index is passed as the uscita value for the SQL in
		                	// elimina_portata.
		                	elimina_portata(false,id_cmdComanda_dettaglio_temp,id_cmdPortata,String.valueOf(uscita));
		                	break;
		    			case 2: 
		                	elimina_portata(true,id_cmdComanda_dettaglio_temp,id_cmdPortata,String.valueOf(uscita));
		                	break;
		    			case 3:
		            		// Loads the variants available for the portata; only when there are
		            		// some is the variant editor opened.
		            		ArrayList<String[]> all_varianti = ePortata.getVarianti(id_cmdPortata);
		            		
			                if(all_varianti.size() > 0)
			                {                    	
			                	// Builds a view carrying the same tags as a portata button, then
			                	// attaches it to VOrdine.varianti and clicks that control, so the
			                	// editor starts from this row.
			                	TextView row_desc = new TextView(item.getContext());
			                	row_desc.setText(desc);
			                	row_desc.setTag(R.string.Id_cmdPortata, id_cmdPortata);
			                	row_desc.setTag(R.string.Prezzo1,prezzo);
			                	row_desc.setTag(R.string.Articolo_A_Peso,a_peso);

			                	VOrdine.varianti.setTag(R.string.ViewPortata, row_desc);
			         		    VOrdine.varianti.setEnabled(true);
			         		    VOrdine.varianti.setBackgroundColor(Color.GREEN);         		                        	    
			         		    VOrdine.varianti.setVisibility(View.VISIBLE);         		                        	    
			         		    VOrdine.varianti.performClick(); 
			         		    
			         		    write_varianti(varianti_inserite,item.getContext(),VVariante.bottomBar);
			         		    
			         		    // Edits then start from the row's current variants, and
			         		    // aggiungi_variante writes them back to the row remembered above.
			         		    varianti = varianti_inserite;
			         		    
			                }
			                else
			                {
		                		Toast t = Toast.makeText(item.getContext(), "La portata selezionata non ha varianti", Toast.LENGTH_SHORT);
		                		t.setGravity(Gravity.CENTER, 0, 0);
		                	    t.show();
			                }
		                   break;
		    			}             
		    		}
		        		
		        });		
	    	return false;
		}
		
	};	
	
	
	/**
	 * Runs in one local transaction. With all set, unsent rows of the portata in that uscita are
	 * deleted and sent ones get Confermata 0, which hides them from the list. Otherwise the row's
	 * quantity drops by one.
	 */
	public void elimina_portata(boolean all,String id_cmdComanda_Dettaglio,String id_cmdPortata,String id_uscita)
    {
    	local.open();
   	 		
    	local.start_trans();
    	
    	String query ;
    	if(all)	
    	{
    		query = "DELETE FROM cmdComanda_Dettaglio_temp where id_cmdPortata="+id_cmdPortata+" AND uscita="+id_uscita + " AND id_server=0";
    		
    		local.doQuery(query);
    		
    		query = "UPDATE cmdComanda_Dettaglio_temp set Confermata=0 where id_cmdPortata="+id_cmdPortata+" AND uscita="+id_uscita + " AND id_server>0";
    		
    		local.doQuery(query);
    		
    	}
    	else
    	{
    		query = "UPDATE cmdComanda_Dettaglio_temp set quantita=quantita-1 where id="+id_cmdComanda_Dettaglio;
    		local.doQuery(query);
    	}
    			
    	// A row whose quantity has reached 0 is deleted when unsent or unconfirmed when sent, so a
    	// row with quantity 1 disappears after one removal.
    	query = "DELETE FROM cmdComanda_Dettaglio_temp  where id="+id_cmdComanda_Dettaglio+" AND Quantita = 0" + " AND id_server=0";
		local.doQuery(query);
		
		query = "UPDATE cmdComanda_Dettaglio_temp set Confermata=0  where id="+id_cmdComanda_Dettaglio+" AND Quantita = 0" + " AND id_server>0";
		local.doQuery(query);
		
		local.success_trans();
		local.end_trans();		
    			
		cmdComanda_Dettaglio_temp_to_Maps();
    
    }
	
	/**
	 * Returns the id of the highest-id saved row for the comanda and expects at least one such row
	 * to exist.
	 */
	public String last_id_Comanda_Dettaglio(int id_cmdComanda)
	{
		local.open();
		
		 String[] colonne = {"id"};
		 
		 Cursor c = local.doSelect("cmdComanda_Dettaglio", colonne, "id_cmdComanda="+id_cmdComanda,null,null,"id desc","1"); 
		 c.moveToFirst();
			 
		 return c.getString(0);
	}
}
