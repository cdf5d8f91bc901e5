/*
 * Builds and edits an order's courses in an expandable list, where each group is an uscita (the
 * first is labelled COMANDA) and each child is a dish row. Most edits go to the table
 * cmdComanda_Dettaglio_temp. After each edit, cmdComanda_Dettaglio_temp_to_Maps reruns group_query
 * and refills fasiMap and portateMap in place for the SimpleExpandableListAdapter.
 * write_cmdComanda_Dettaglio_temp loads the saved rows of one order into that table, and
 * copy_cmdComanda_Dettaglio_temp writes the grouped result back to cmdComanda_Dettaglio.
 * onCreateView must run before anything else, since it creates the DataSource, the list view and
 * the two maps that every other method uses.
 */
package com.oblavan.application;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.oblavan.utility.IconContextMenu;
import com.oblavan.utility.Utility_generiche;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class __VComanda {

	/**
	 * Title label that shows the uscita currently receiving new dishes, as "USCITA n".
	 */
	TextView lblComandaTitle;
	/**
	 * Bottom panel that write_varianti clears and refills with the variant text of the selected
	 * row.
	 */
	LinearLayout dettVarianti;

	ExpandableListAdapter mAdapter;

	/**
	 * Database access object created in onCreateView; every method that reads or writes rows
	 * depends on it being set.
	 */
	DataSource local;
	/**
	 * Id of the order being edited; it is used as Id_cmdComanda in every insert and filter.
	 */
	public int current_id;
	public String curret_tav_id;

	/**
	 * Positions of expanded groups. It starts with 0 because the COMANDA group is kept open.
	 */
	ArrayList<Integer> fasiExpanded = new ArrayList<Integer>();
	/**
	 * Child rows per group, indexed by group position. The adapter holds this exact list, so it is
	 * cleared and refilled, never replaced.
	 */
	List<List<Map<String, Object>>> portateMap;
	/**
	 * One map per group with the single key "Uscita" holding its label. The adapter holds this
	 * instance too.
	 */
	List<Map<String, String>> fasiMap;
	
	/**
	 * The query has three branches. Tipo 1 returns saved rows (Id_cmdComanda_Dettaglio > 0) one by
	 * one. The first Tipo 0 branch merges new rows that have no variants and are not sold by
	 * weight, per uscita and dish, summing quantity and price and keeping the highest Id. The
	 * second Tipo 0 branch groups by Id, so each weighed or variant row stays separate. The join
	 * back on id adds columns 13 to 17 (id_server, id_cmdComanda, note, id_cmdDispositivo,
	 * Confermata) from that row. AMain.id_device is concatenated once, when the class is
	 * initialised.
	 */
	static private String group_query = "Select " + 
			" t.*,cd.id_server,cd.id_cmdComanda,cd.note, cd.id_cmdDispositivo, cd.Confermata" +
			" From (select 1 as Tipo,D.Id_cmdComanda_Dettaglio,D.Sequenza,D.uscita,D.Id_cmdPortata, case when P.Descrizion is null then 'USCITA' else P.Descrizion end as Des_Portata," +
			"D.Quantita, Prezzo_Portata,D.Varianti,D.Prezzo_Varianti,D.Id, P.Articolo_a_Peso, case when D.id_cmdDispositivo = " +
			AMain.id_device + " then 1 else 0 end as My_Device" +
			" from cmdComanda_Dettaglio_temp As D LEFT JOIN cmdPortata AS P ON P.Id = D.Id_cmdPortata" +
			" where D.Id_cmdComanda_Dettaglio > 0 " +
			" union all " +
			"select 0 as Tipo,D.Id_cmdComanda_Dettaglio,MAX(D.Sequenza)+1 as Sequenza,D.uscita,D.Id_cmdPortata, case when P.Descrizion is null then 'USCITA' else P.Descrizion end as Des_Portata," +
			"SUM(D.Quantita) as Quantita, SUM(D.Prezzo_Portata) as Prezzo_Portata, D.Varianti,D.Prezzo_Varianti ,max(D.Id) as Id, P.Articolo_a_Peso," +
			"case when MAX(D.id_cmdDispositivo) = " + AMain.id_device + " then 1 else 0 end as My_Device" +
			" from cmdComanda_Dettaglio_temp As D LEFT JOIN cmdPortata AS P ON P.Id = D.Id_cmdPortata" +
			" where D.Id_cmdComanda_Dettaglio = 0 " +
			" AND (P.Articolo_a_Peso=0 OR P.Articolo_a_Peso is null) AND D.varianti is null " +
			" group by D.uscita,Id_cmdPortata,P.Descrizion,D.Varianti,D.Prezzo_Varianti " +
			"union all " +
			"select 0 as Tipo,D.Id_cmdComanda_Dettaglio,MAX(D.Sequenza)+1 as Sequenza,D.uscita,D.Id_cmdPortata, case when P.Descrizion is null then 'USCITA' else P.Descrizion end as Des_Portata," +
			"sum(D.Quantita) as Quantita, sum(D.Prezzo_Portata) as Prezzo_Portata, D.Varianti,sum(D.Prezzo_Varianti) as Prezzo_Varianti ,D.Id, P.Articolo_a_Peso, " +
			"case when D.id_cmdDispositivo = " + AMain.id_device + " then 1 else 0 end as My_Device " +
			" from cmdComanda_Dettaglio_temp As D LEFT JOIN cmdPortata AS P ON P.Id = D.Id_cmdPortata" +
			" where D.Id_cmdComanda_Dettaglio = 0 " +
			" AND (P.Articolo_a_Peso =1 OR D.Varianti is not null)" +
			"group by D.Id,D.Id_cmdComanda_Dettaglio,D.uscita,D.Id_cmdPortata,P.Descrizion,D.Varianti,P.Articolo_a_Peso) as T " +
			"join cmdComanda_dettaglio_temp as cd on t.id = cd.id " +
			"Order By T.Uscita,T.Tipo desc,T.Id";
	
	/**
	 * Group position that receives new dishes. It is set by a group click, by adding an uscita and
	 * by each rebuild.
	 */
	int last_uscita;

	/**
	 * While true, expanding a group is not recorded in fasiExpanded.
	 */
	boolean reload=false;
	
	String portata="niente";

	/**
	 * Shared variant list, with each array holding description, price added, tipobinario, id,
	 * funzionamento and type description, in that order. leggi_varianti_from_xml replaces it, the
	 * context menu assigns it, and crea_varianti_xml and aggiungi_variante read it.
	 */
	public ArrayList<String[]> varianti = new ArrayList<String[]>();
	public int funzionalita=1;
	/**
	 * Cover charge added to the total by calcola_tot_comanda.
	 */
	public Double tot_coperti = 0.00;
	/**
	 * Menu shown on a long press of a row. It must be assigned before the first long press,
	 * because context_menu calls it without a check.
	 */
	public IconContextMenu riga_contextMenu = null;

	/**
	 * Not read or written anywhere in this class.
	 */
	public ArrayList<Integer> uscite_modificate;
	
	ExpandableListView listFasi;
	TextView lblVariante;
	
	// CONSTRUCTOR
	public __VComanda(LinearLayout bottom,TextView titleComanda) {
		// Starts at the first group, so dishes added before any group click go to COMANDA.
		last_uscita=0;
		dettVarianti = bottom;
		lblComandaTitle = titleComanda;
	}

	// VIEW CREATOR
	public View onCreateView(Context c) {

		LayoutInflater layoutInflater =	(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    	
		// Inflated without a parent; the caller attaches the returned view.
		View view = layoutInflater.inflate(R.layout.comanda, null);

		local = new DataSource(c);

		listFasi  = (ExpandableListView)view.findViewById(R.id.listFasi);

		// Setup expandable list for uscite and portate
		portateMap = new ArrayList<List<Map<String, Object>>>();	
		fasiMap = new ArrayList<Map<String, String>>();

		// Group rows show the "Uscita" label. Child rows bind five keys of each row map to the
		// dish, price, quantity, variant label and variant price views. Other keys in the maps are
		// carried along but not displayed.
		mAdapter = new SimpleExpandableListAdapter(
				c,
				fasiMap, 
				R.layout.uscita, 
				new String[] { "Uscita" }, 
				new int[] { R.id.lblUscita }, 
				portateMap,
				R.layout.righe_uscita, 
				new String[] { "Portata", "Prezzo", "Quantita", "lblVarianti", "przVarianti" }, 
				new int[] { R.id.lblRigaUscita,R.id.lblPrezzoPortata,R.id.lblQtaPortata,R.id.lblVarianti, R.id.lblPrezzoVarianti });

		listFasi.setAdapter(mAdapter);

		// Set listeners
		listFasi.setOnChildClickListener(add_portata);
		// All four listeners use the maps created above, so they must be set after the maps exist.
		listFasi.setOnGroupExpandListener(traceGroupExpanded);   
		listFasi.setOnGroupClickListener(traceGroupClick);   
		listFasi.setOnGroupCollapseListener(traceGroupCollapsed);     
		listFasi.setOnItemLongClickListener(context_menu);  

		// Initialization
		fasiExpanded.add(0);		

		return view;
	}

	// Register the change on expanded group key
	private OnGroupExpandListener traceGroupExpanded = new OnGroupExpandListener () {
		@Override
		public void onGroupExpand(int groupPosition) {    	
			// Rebuilds that expand groups programmatically can set reload to keep the tracked list
			// unchanged.
			if (reload==false)
				fasiExpanded.add(groupPosition);
		} 
	};

	// Register the change on collapsed group key
	private OnGroupCollapseListener traceGroupCollapsed = new OnGroupCollapseListener () {
		@Override
		public void onGroupCollapse(int groupPosition) {    	
			// Group 0 cannot stay collapsed: collapsing it expands it again at once. Any other
			// group is dropped from fasiExpanded.
			if (groupPosition != 0) {
				int i = fasiExpanded.indexOf(groupPosition);
				fasiExpanded.remove(i);
			}
			else{
				listFasi.expandGroup(0);
			}
		}
	};

	// Register the click to a group key
	private OnGroupClickListener traceGroupClick = new OnGroupClickListener () {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			last_uscita=groupPosition;
			lblComandaTitle.setText("USCITA "+ groupPosition);
			// Returning true consumes the click, so a group with no child list at that position is
			// never expanded. The clicked group still becomes last_uscita.
			return (groupPosition >= portateMap.size());
		}
	};

	private OnChildClickListener add_portata = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView list, View v, int groupPosition, int childPosition, long id) {
			List<Map<String, Object>> itemMap;
			// Reads the value at position 6 of the row map's values and casts it to the variant
			// list of that row, then shows it in the bottom panel. Returning false lets the list
			// handle the click as usual.
			itemMap = portateMap.get(groupPosition);			
			Collection<Object> coll = itemMap.get(childPosition).values();			
			ArrayList<String[]> varianti= (ArrayList<String[]>)coll.toArray()[6];			
			write_varianti(varianti,v.getContext(),null);			
			return false;
		}
	};

	/**
	 * Renders the variant list as one text block inside a scroll view placed in dettVarianti. If
	 * no scroll view is passed, a new one is created.
	 */
	private void write_varianti(ArrayList<String[]> varianti, Context c, ScrollView scroll){
		if (scroll==null){
			scroll = new ScrollView(c);
		}		
		TextView txtVarianti = new TextView(c);
		txtVarianti.setTextSize(14);
		txtVarianti.setTextColor(Color.BLACK);
		String testoVarianti="";
		// Clears the panel first, so only the variants of the last selected row remain.
		dettVarianti.removeAllViews();
		for (int i=0;i < varianti.size();i++){
			// Type "4" entries are shown by funzionamento: 1 adds "PIU" and the price, 2 adds
			// "POCA", 3 adds "SENZA", and any other value adds nothing. For example,
			// {"Cheese","1.50","4",id,"1",type} gives "   PIU Cheese    1.50".
			if (varianti.get(i)[4].toString().equals("1") && varianti.get(i)[2].toString().equals("4")){
				testoVarianti= testoVarianti+"   PIU "+varianti.get(i)[0]+"    "+Utility_generiche.formatta_numero(Double.parseDouble(varianti.get(i)[1]),"0.00")+"\n";
			}
			if (varianti.get(i)[4].toString().equals("2") && varianti.get(i)[2].toString().equals("4")){
				testoVarianti= testoVarianti+"   POCA "+varianti.get(i)[0]+"\n";
			}
			if (varianti.get(i)[4].toString().equals("3") && varianti.get(i)[2].toString().equals("4")){
				testoVarianti= testoVarianti+"   SENZA "+varianti.get(i)[0]+"\n";
			}
			// Every entry whose type is not "4" is listed with its description and price, whatever
			// its funzionamento.
			if (!varianti.get(i)[2].toString().equals("4")){
				testoVarianti= testoVarianti+"   "+varianti.get(i)[0]+"    "+Utility_generiche.formatta_numero(Double.parseDouble(varianti.get(i)[1]),"0.00")+"\n";
			}
		}		
		txtVarianti.setText(testoVarianti);
		scroll.addView(txtVarianti);
		dettVarianti.addView(scroll);
	}

	// Add a new uscita group
	public void aggiungi_uscita2(int id_cmdComandaDettaglio) {

		// Adds a group only in memory. The first becomes COMANDA and later ones "Uscita n", where
		// n is the number of groups before the add, so the third group is "Uscita 2".
		Map<String, String> Uscita = new HashMap<String, String>();

		if (fasiMap.size() > 0 ){
			Uscita.put("Uscita","Uscita " +fasiMap.size());	
			listFasi.expandGroup(0);
			ArrayList<Object> valori = new ArrayList<Object>();
			local.open();		
			valori.add(String.valueOf(current_id));
			valori.add(String.valueOf(fasiMap.size()));
			valori.add(String.valueOf(0));	

		}
		else{
			Uscita.put("Uscita","COMANDA");
		}

		fasiMap.add(Uscita);    

		List<Map<String, Object>> itemMap = new ArrayList<Map<String, Object>>();    
		Map<String, Object> groupData = new HashMap<String, Object>();    
		// Placeholder child whose map has a single entry. Other methods detect it by a values
		// array of length 1 or less and skip or remove it.
		groupData.put("", "");    
		itemMap.add(groupData);    
		portateMap.add(itemMap);    

		// Setting the adapter again makes the list redraw from the changed maps.
		listFasi.setAdapter(mAdapter);
		last_uscita= fasiMap.size()-1;
		lblComandaTitle.setText("USCITA "+ last_uscita);
	}

	/**
	 * Adds a new uscita as a marker row (no dish, Sequenza 0) numbered one past the highest marker
	 * uscita in the temp table, then rebuilds the view. For example, a highest marker of 2 inserts
	 * uscita 3, which becomes the current one.
	 */
	public void aggiungi_uscita() {
		local.open();
		String[] columns = { "max(uscita)" };
		// The max covers every order in the temp table, not only current_id.
		Cursor c = local.doSelect("cmdComanda_dettaglio_temp", columns, "id_cmdPortata is null and sequenza =0 ", null, null, null, null);
		ArrayList<Object> valori = new ArrayList<Object>();		
		c.moveToNext();		
		valori.add(String.valueOf(current_id)); 
		valori.add(String.valueOf(c.getInt(0)+1));
		valori.add(String.valueOf(0));		
		valori.add(String.valueOf(AMain.id_device));		
		String local_query = "INSERT INTO cmdComanda_Dettaglio_temp (Id_cmdComanda, Uscita,  Sequenza, Id_CmdDispositivo)  VALUES(?,?,?,?)";
		local.doInsert(local_query,valori);
		last_uscita= c.getInt(0)+1;
		lblComandaTitle.setText("USCITA "+ last_uscita);
		cmdComanda_Dettaglio_temp_to_Maps();
	}

	/**
	 * Adds one dish to a group in memory and in cmdComanda_Dettaglio. A new, non-weighed dish with
	 * no variants that is already in the group is merged: its row is removed and re-added with
	 * quantity plus one, so "3x " becomes 4.
	 */
	public void aggiungi_portata_old(int idUscita,View portata,boolean in_lettura) {
		List<Map<String, Object>> itemMap = portateMap.get(idUscita);   

		int qnt=1;
		Double tot_portata = 0.00;
		String desc="";
		String qta="";
		String id_cmdPortata="";
		boolean insert= true;
		int id_comanda_dettaglio=0;

		ArrayList<String> var = new ArrayList<String>();

		local.open();
		String[] max_id_portata = { "max(id)" };
		// Selects the newest saved row of this dish in this uscita that has no variants.
		String where="Id_cmdComanda="+ current_id + " AND Id_cmdPortata="+portata.getTag(R.string.Id_cmdPortata)+" AND Uscita="+idUscita +" AND varianti is null";
		int rigaNuova=0;
		Cursor c = local.doSelect("cmdComanda_Dettaglio", max_id_portata, where, null, null, null, null);
		if (c.getCount()>0){
			c.moveToNext();			
			c.getInt(0);
		}			
		// Scans the group's rows. Placeholder maps keep the values of the previous row, and a row
		// with an empty description is removed.
		for (int i=0; i < itemMap.size(); i++) {
			Collection<Object> coll = itemMap.get(i).values();
			Object[] coll_array = coll.toArray();
			if (coll_array.length > 1){
				desc=coll_array[4].toString();
				qta=coll_array[3].toString();
				id_cmdPortata=coll_array[1].toString();
				var = (ArrayList<String>)coll_array[6];
				Integer.parseInt(coll_array[0].toString());
				rigaNuova = Integer.parseInt(coll_array[5].toString());					
			}
			if (desc.equals("")){itemMap.remove(i);}
			if (id_cmdPortata.equals(portata.getTag(R.string.Id_cmdPortata))&& rigaNuova==1 && var.size()==0
					&& portata.getTag(R.string.Articolo_A_Peso).equals("0")){
				id_comanda_dettaglio=Integer.parseInt(coll_array[0].toString());
				// Quantity is stored as text such as "3x ", so the digits before 'x' are parsed.
				qnt=Integer.parseInt(qta.substring(0,qta.indexOf('x') ))+1;   
				tot_portata = Double.parseDouble(coll_array[8].toString());    
				itemMap.remove(i);				
				// Stops the scan after the first merge. Because this leaves insert false, a merge
				// is reported only when it happens on the scan's last pass.
				i=itemMap.size();
				insert = false;
			}
			else{
				insert = true;
			}
		}

		Map<String, Object> groupData = new HashMap<String, Object>();
		groupData.put("Portata", ((TextView)portata).getText().toString());
		groupData.put("Id_cmdPortata", portata.getTag(R.string.Id_cmdPortata).toString());

		// The tag holds a Double; the unit price is added to the merged row's previous total.
		tot_portata  = ( (Double) portata.getTag(R.string.Prezzo1) )+tot_portata;

		// Weighed dishes ("1" in the Articolo_A_Peso tag) show a zero quantity and price until
		// weighed.
		if (portata.getTag(R.string.Articolo_A_Peso).equals("0")){
			groupData.put("Quantita", qnt+"x ");
			groupData.put("Prezzo",Utility_generiche.formatta_numero(tot_portata,"0.00"));	
		}
		else{
			groupData.put("Quantita", "0.000x");
			groupData.put("Prezzo","0.00" );	
		}

		groupData.put("lblVarianti", "");
		groupData.put("Varianti", new ArrayList<String>());
		groupData.put("przVarianti", "");

		ArrayList<Object> valori = new ArrayList<Object>();
		String old_id_server="";
		local.start_trans();
		String[] columns = { "id_server"};
		// Reuses the server id of the merged row, or "0" when no row matched.
		c = local.doSelect("cmdComanda_dettaglio", columns, "id="+id_comanda_dettaglio, null, null, null, null);
		if (c.moveToFirst()) {
			old_id_server= c.getString(0);
		}
		else{
			old_id_server = "0";
		}
		int sequenza=0;
		String[] sequenza_col = new String[1];
		// A new row gets the next sequence of the order once more than one group exists, and 0
		// otherwise. A merged row keeps its own sequence.
		if (insert){
			sequenza_col[0]="MAX(Sequenza)";			
			if (fasiMap.size()>1){
				c = local.doSelect("cmdComanda_dettaglio", sequenza_col, "id_cmdComanda="+current_id, null, null, null, null);
				if (c.moveToFirst()) {
					sequenza= c.getInt(0)+1;
				}
				else{
					sequenza = 0;
				}					
			}
			else{
				sequenza=0;
			}
		}
		else{
			sequenza_col[0]="Sequenza";
			c = local.doSelect("cmdComanda_dettaglio", sequenza_col, "id="+id_comanda_dettaglio, null, null, null, null);
			if (c.moveToFirst()) {
				sequenza= c.getInt(0);
			}
		}
		if (portata.getTag(R.string.Articolo_A_Peso).equals("0")){
			// For non-weighed dishes, deletes the newest matching row before the insert, so the
			// merged quantity replaces it instead of adding a second row.
			local.doQuery("DELETE FROM cmdComanda_Dettaglio where id = (select max(id) from cmdComanda_dettaglio where Id_cmdComanda="+ current_id + " AND Id_cmdPortata="+portata.getTag(R.string.Id_cmdPortata)+" AND Uscita="+idUscita +" AND varianti is null)");	
		}
		valori.add(String.valueOf(old_id_server));		
		valori.add(String.valueOf(current_id));		
		valori.add(portata.getTag(R.string.Id_cmdPortata));
		valori.add(String.valueOf(last_uscita));
		valori.add(String.valueOf(portata.getTag(R.string.Prezzo1)));
		valori.add(String.valueOf(qnt));		
		valori.add(String.valueOf(sequenza));		

		String local_query = "INSERT INTO cmdComanda_Dettaglio (Id_server,Id_cmdComanda, Id_cmdPortata, Uscita, Prezzo_Portata, Quantita,Sequenza)  VALUES(?,?,?,?,?,?,?)";
		local.doInsert(local_query,valori);
		local.success_trans();
		local.end_trans();
		local.close();

		// Stores the id just inserted and marks the row as new, which later merges look for.
		groupData.put("id_cmdComanda_Dettaglio",last_id_Comanda_Dettaglio(current_id));
		groupData.put("rigaNuova",1);
		itemMap.add(groupData);

		// Puts the updated list back at the same group position, then redraws and scrolls to the
		// end of the current group.
		portateMap.remove(idUscita);
		portateMap.add(idUscita, itemMap);

		listFasi.setAdapter(mAdapter);		
		listFasi.expandGroup(0);
		listFasi.expandGroup(last_uscita);

		listFasi.setSelection(portateMap.get(last_uscita).size());
	}   

	/**
	 * Adds one unit of a dish to the temp table with quantity 1 and the unit price, then rebuilds.
	 * Repeated adds stay separate rows that group_query merges, so adding a 5.00 dish twice shows
	 * "2X" at 10.00.
	 */
	public void aggiungi_portata(int idUscita,View portata) {

		int id_cmdPortata =  Integer.parseInt(portata.getTag(R.string.Id_cmdPortata).toString());
		double prezzo_portata = Double.parseDouble(portata.getTag(R.string.Prezzo1).toString());

		local.open();	
		local.doQuery("INSERT INTO cmdComanda_Dettaglio_temp (Id_cmdComanda,Id_cmdPortata,Uscita,Prezzo_Portata,Quantita,Id_CmdDispositivo) select "
				+ current_id + "," + id_cmdPortata + "," + idUscita + "," + prezzo_portata + ",1," + AMain.id_device);
		local.close();
		cmdComanda_Dettaglio_temp_to_Maps();
	}   

	/**
	 * Empties the whole temp table, whatever the order.
	 */
	public void delete_cmdComanda_Dettaglio_temp() {
		local.open();			
		local.doQuery("Delete from cmdComanda_Dettaglio_temp");
		local.close();
	}   
	
	/**
	 * Appends the saved rows of one order to the temp table, with the saved id going into
	 * Id_cmdComanda_Dettaglio. That value above 0 sends these rows through the Tipo 1 branch of
	 * group_query. Rows already in the table are kept, so clearing it first avoids mixing orders.
	 */
	public void write_cmdComanda_Dettaglio_temp(int id_cmdComanda) {
		local.open();		
		local.doQuery("INSERT INTO cmdComanda_Dettaglio_temp " +
				"(Id_Server," +
				"Id_cmdComanda_Dettaglio," +
				"Id_cmdComanda," +
				"Id_cmdPortata," +
				"Sequenza," +
				"Uscita," +
				"Varianti," +
				"Aggiunta_Prezzo," +
				"Prezzo_Portata," +
				"Prezzo_Varianti," +
				"Quantita," +
				"Quantita_Fatturata," +
				"Servita," +
				"Prog_Comanda," +
				"Confermata," +
				"Stampata," +
				"Note," +
				"Id_CmdDispositivo) " +
				"select " +
				"Id_Server," +
				"id," +
				"Id_cmdComanda," +
				"Id_cmdPortata," +
				"Sequenza," +
				"Uscita," +
				"Varianti," +
				"Aggiunta_Prezzo," +
				"Prezzo_Portata," +
				"Prezzo_Varianti," +
				"Quantita," +
				"Quantita_Fatturata," +
				"Servita," +
				"Prog_Comanda," +
				"Confermata," +
				"Stampata," +
				"Note," +
				"Id_CmdDispositivo from cmdComanda_Dettaglio where id_cmdComanda = " + id_cmdComanda);
		local.close();
	}
	
	/**
	 * Replaces the saved rows of the order with the grouped temp rows, so merged new rows are
	 * stored as one row with the summed quantity and price.
	 */
	public void copy_cmdComanda_Dettaglio_temp(int id_cmdComanda) {
		local.open();	
		local.doQuery("DELETE FROM cmdComanda_Dettaglio where id_cmdComanda=" + id_cmdComanda);	
		Cursor c = local.doGenericQuery("Select MAX(Sequenza) from cmdCOmanda_dettaglio_temp");		
		c.moveToNext();
		// Highest sequence in the temp table, used to number new rows after it.
		int max_sequenza =c.getInt(0);
		c = local.doGenericQuery(group_query);	
		while (c.moveToNext()) {
			ArrayList<Object> valori = new ArrayList<Object>(); 
			valori.add(c.getString(13));  //id_server 
			valori.add(c.getString(14));  //id_cmdComanda
			valori.add(c.getString(4));   //id_portata
			// Saved rows keep their sequence. New dish rows are numbered from max_sequenza + 2
			// because of the increment before use: with a max of 3, the first gets 5 and the next
			// 6. Uscita marker rows (no dish) get 0.
			if (c.getInt(1)>0)	{
				valori.add(c.getString(2));	  //sequenza
			}else{
				if (c.getString(4)!=null){
					max_sequenza++;
					valori.add(String.valueOf(max_sequenza + 1));
				}else{
					valori.add("0");
				}				
			}					
			valori.add(c.getString(3));   //uscita
			valori.add(c.getString(8));   //varianti
			valori.add(c.getString(7));   //prezzo_portata
			valori.add(c.getString(9));   //prezzo_varianti
			valori.add(c.getString(6));   //quantità
			valori.add(c.getString(15));   //note
			valori.add(c.getString(16));   //id_cmddispositivo
			// Confermata is copied too, so rows hidden in the temp table stay flagged in the saved
			// table.
			valori.add(c.getString(17));   //confermata
			System.out.println(valori);
			local.doInsert("INSERT INTO cmdComanda_Dettaglio (Id_Server,Id_cmdComanda,Id_cmdPortata,Sequenza,Uscita,Varianti,Prezzo_Portata,Prezzo_Varianti,Quantita,Note,Id_CmdDispositivo,Confermata) values (?,?,?,?,?,?,?,?,?,?,?,?)",valori);
		}
		local.close();
	}
	
	/**
	 * Rebuilds fasiMap and portateMap from group_query and redraws the list.
	 */
	void cmdComanda_Dettaglio_temp_to_Maps() {  
		local.open();		
		Cursor c = local.doGenericQuery(group_query);			
		List<Map<String, Object>> itemMap = new ArrayList<Map<String, Object>>();    
		int id_uscita = -1;
		portateMap.clear();
		fasiMap.clear();
		while (c.moveToNext()) {	
			// Only rows with Confermata "0" are shown; rows set to 1 by elimina_portata are
			// skipped.
			if (c.getString(17).equals("0")){
				// The row's uscita is compared with the running group counter, so uscita numbers
				// must run from 0 without gaps for each to form one group. The first group is
				// labelled COMANDA and group k is labelled "USCITA k".
				if (c.getInt(3) != id_uscita){			
					Map<String, String> uscita = new HashMap<String, String>();
					if (id_uscita == -1){
						uscita.put("Uscita","COMANDA");
					}
					else{
						// The finished group's rows are stored when the next uscita starts. The
						// last group is stored after the loop.
						portateMap.add(id_uscita, itemMap);
						uscita.put("Uscita","USCITA " +String.valueOf(id_uscita+1));
					}
					itemMap = new ArrayList<Map<String, Object>>();   					
					fasiMap.add(uscita); 
					id_uscita ++;				
				}					
				// Marker rows have no dish, so the query names them "USCITA". They create a group
				// but add no child.
				if (!c.getString(5).equals("USCITA")){			
					Map<String, Object> groupData = new HashMap<String, Object>();
					// Rows created on another device get a "*" prefix, which context_menu uses to
					// refuse editing them.
					if (c.getString(16).equals(String.valueOf(AMain.id_device)))
						groupData.put("Portata", c.getString(5).toUpperCase());
					else
						groupData.put("Portata", "*"+c.getString(5).toUpperCase());
					groupData.put("Id_cmdPortata", c.getString(4));
					// Column 11 is Articolo_a_Peso; "0" shows quantity and price, and weighed
					// dishes show zeros.
					if (c.getString(11).equals("0")){
						groupData.put("Quantita",c.getString(6)+"X");   
						groupData.put("Prezzo",Utility_generiche.formatta_numero(Double.parseDouble(c.getString(7)),"0.00"));
					}else{
						groupData.put("Quantita", "0.000x");
						groupData.put("Prezzo","0.00" );	
					}
					if (c.getString(8)==null){
						groupData.put("lblVarianti", "");
						groupData.put("Varianti", new ArrayList<String>());
						groupData.put("przVarianti", "");	
					}else{
						groupData.put("lblVarianti", "VARIANTI");
						try {								
							// Replaces the field varianti with a new list for this row, so each
							// row map keeps its own list.
							leggi_varianti_from_xml(c.getString(8));
						} catch (JDOMException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						groupData.put("Varianti", varianti);
						groupData.put("przVarianti", Utility_generiche.formatta_numero(Double.parseDouble(c.getString(9)),"0.00"));
					}
					groupData.put("id_cmdComanda_Dettaglio", c.getString(10));	  
					// Weighed rows are marked new (1) and the others 0.
					if (c.getString(11).equals("0")){
						groupData.put("rigaNuova", 0);	
					}else{
						groupData.put("rigaNuova", 1);
					}
					itemMap.add(groupData);  
				}				
			}			
		}		
		// no row shown: the list is left empty
		if (id_uscita == -1) {
			listFasi.setAdapter(mAdapter);
			return;
		}
		// Stores the last group, makes it current, keeps COMANDA open and scrolls to its end.
		portateMap.add(id_uscita, itemMap);
		last_uscita= id_uscita;		
		listFasi.setAdapter(mAdapter);
		listFasi.expandGroup(0);
		listFasi.expandGroup(last_uscita);	
		listFasi.setSelection(portateMap.get(last_uscita).size());
	}   


	/**
	 * Inserts a dish with the current variants straight into cmdComanda_Dettaglio and adds it as a
	 * separate row of the group. The variant price is the sum of the entries' prices, so 1.50 and
	 * 0.50 give 2.00.
	 */
	public void aggiungi_portata_variante2(int idUscita,View portata,boolean in_lettura) {
		List<Map<String, Object>> itemMap = portateMap.get(idUscita);    

		int qnt=1;
		Double tot_portata = 0.00;

		Map<String, Object> groupData = new HashMap<String, Object>();
		groupData.put("Portata", ((TextView)portata).getText().toString());
		groupData.put("Id_cmdPortata", portata.getTag(R.string.Id_cmdPortata).toString());

		tot_portata  = ( (Double) portata.getTag(R.string.Prezzo1) )+tot_portata;
		groupData.put("lblVarianti", "VARIANTI");	
		Double przVarianti=0.00;

		for (int i=0;i<varianti.size();i++){
			przVarianti =przVarianti +Double.valueOf(varianti.get(i)[1]);
		}		
		if (portata.getTag(R.string.Articolo_A_Peso).equals("0")){
			groupData.put("Quantita", qnt+"x ");
			groupData.put("Prezzo",Utility_generiche.formatta_numero(tot_portata,"0.00"));
		}
		else{
			groupData.put("Quantita", "0.000x");
			groupData.put("Prezzo","0.00" );	
		}
		groupData.put("przVarianti", Utility_generiche.formatta_numero(przVarianti,"0.00"));
		groupData.put("Varianti", varianti);

		// Expects dettVarianti to hold a ScrollView whose first child is a LinearLayout starting
		// with a TextView; that text is stored as the row's Note.
		ScrollView scroll = (ScrollView)dettVarianti.getChildAt(0);
		LinearLayout line = (LinearLayout)scroll.getChildAt(0);
		TextView txt = (TextView)line.getChildAt(0);
		// From here on, varianti names this local text, not the field list.
		String varianti = txt.getText().toString();

		ArrayList<Object> valori = new ArrayList<Object>();
		local.open();

		local.start_trans();

		String[] max_sequenza = { "MAX(Sequenza)" };
		int sequenza;
		// A new row gets the order's highest sequence plus one, or 0 when no group exists yet.
		if (fasiMap.size()>0){
			Cursor c = local.doSelect("cmdComanda_dettaglio", max_sequenza, "id_cmdComanda="+current_id, null, null, null, null);
			if (c.moveToFirst()) {
				sequenza= c.getInt(0)+1;
			}
			else{
				sequenza = 0;
			}					
		}
		else{
			sequenza=0;
		}

		valori.add(String.valueOf(current_id));		
		valori.add(portata.getTag(R.string.Id_cmdPortata));
		valori.add(String.valueOf(last_uscita));
		// crea_varianti_xml reads the field list, not the local text.
		valori.add(crea_varianti_xml());
		valori.add(String.valueOf(portata.getTag(R.string.Prezzo1)));
		valori.add(String.valueOf(przVarianti));		
		valori.add(String.valueOf(qnt));
		valori.add(String.valueOf(varianti));  
		valori.add(String.valueOf(sequenza)); 
		String local_query = "INSERT INTO cmdComanda_Dettaglio (Id_cmdComanda, Id_cmdPortata, Uscita, Varianti, Prezzo_Portata, Prezzo_Varianti, Quantita, Note, Sequenza)  VALUES(?,?,?,?,?,?,?,?,?)";
		local.doInsert(local_query,valori);
		local.success_trans();
		local.end_trans();
		local.close();

		groupData.put("id_cmdComanda_Dettaglio",last_id_Comanda_Dettaglio(current_id));		
		itemMap.add(groupData);

		portateMap.remove(idUscita);
		portateMap.add(idUscita, itemMap);

		listFasi.setAdapter(mAdapter);		
		listFasi.expandGroup(0);
		listFasi.expandGroup(last_uscita);	
		listFasi.setSelection(portateMap.get(last_uscita).size());
	}



	/**
	 * Attaches the current variant list and its summed price to the temp row with the highest id,
	 * which is the row most recently added by aggiungi_portata, so it must follow that call. The
	 * row then falls into the variant branch of group_query and stays separate.
	 */
	public void aggiungi_variante(View portata) {	
		Double przVarianti=0.00;
		for (int i=0;i<varianti.size();i++){
			przVarianti =przVarianti +Double.valueOf(varianti.get(i)[1]);
		}

		String varianti_xml= crea_varianti_xml(); 
		local.open();
		// quotes are doubled so the XML stays inside the SQL string literal
		local.doQuery("UPDATE cmdComanda_Dettaglio_temp SET Varianti =' " + varianti_xml.replace("'", "''") + "', Prezzo_varianti = " + przVarianti + " where id = (select max(id) from cmdComanda_Dettaglio_temp) ");
		local.close();
		cmdComanda_Dettaglio_temp_to_Maps();
	}




	/**
	 * Adds an already saved row to a group from the tags of the given view, for example 4.50 × 2
	 * shown as "2x " at 9.00. The field varianti is used if it is not empty.
	 */
	public void read_portata2(int idUscita,View portata) {
		List<Map<String, Object>> itemMap = portateMap.get(idUscita);    
		Map<String, Object> groupData = new HashMap<String, Object>();
		groupData.put("Portata", ((TextView)portata).getText().toString());
		groupData.put("Id_cmdPortata", portata.getTag(R.string.Id_cmdPortata).toString());

		Collection<Object> coll = itemMap.get(0).values();
		Object[] coll_array = coll.toArray();		
		// Removes the placeholder child left by aggiungi_uscita2 before adding the first real row.
		if (coll_array.length <=1){
			itemMap.remove(0);
		}
		double przVarianti = Double.parseDouble(portata.getTag(R.string.przVariantiCmdComanda_Dettaglio).toString());
		
		
		double tot_portata  = Double.parseDouble(portata.getTag(R.string.Prezzo1).toString())*Double.parseDouble(portata.getTag(R.string.qtaCmdComanda_Dettaglio).toString());
		if (portata.getTag(R.string.Articolo_A_Peso).equals("0")){
			groupData.put("Quantita", portata.getTag(R.string.qtaCmdComanda_Dettaglio)+"x ");
			groupData.put("Prezzo",Utility_generiche.formatta_numero(tot_portata,"0.00"));
		}
		else{
			groupData.put("Quantita", "0.000x");
			groupData.put("Prezzo",Utility_generiche.formatta_numero(0,"0.00"));
		}

		if (varianti.size()>0){
			groupData.put("lblVarianti", "VARIANTI");
			groupData.put("Varianti", varianti);
			groupData.put("przVarianti", Utility_generiche.formatta_numero(przVarianti,"0.00"));
		}
		else{
			groupData.put("lblVarianti", "");
			groupData.put("Varianti", new ArrayList<String>());
			groupData.put("przVarianti", "");
		}

		groupData.put("id_cmdComanda_Dettaglio", portata.getTag(R.string.id_cmdComanda_Dettaglio));		
		groupData.put("rigaNuova",0);
		itemMap.add(groupData);

		portateMap.remove(idUscita);
		portateMap.add(idUscita, itemMap);

		listFasi.setAdapter(mAdapter);	

		listFasi.expandGroup(0);

	}       

	/**
	 * Serialises the field varianti as a VFPData root with one varianti_comanda element per entry,
	 * with each array slot in its own tag. An empty list gives a root with no children.
	 */
	private String crea_varianti_xml(){
		String xml="";
		xml = xml + "<VFPData>";
		for(int i=0;i<varianti.size();i++){
			xml=xml + "<varianti_comanda>";
			xml=xml + "<id_cmdvariante>" + varianti.get(i)[3] + "</id_cmdvariante>";
			xml=xml + "<des_cmdtipovariante>" + varianti.get(i)[5] + "</des_cmdtipovariante>";
			xml=xml + "<des_cmdvariante>" + varianti.get(i)[0] + "</des_cmdvariante>";
			xml=xml + "<aggiunta_prezzo>" + varianti.get(i)[1] + "</aggiunta_prezzo>";
			xml=xml + "<tipobinario>" + varianti.get(i)[2] + "</tipobinario>";
			xml=xml + "<funzionamento>" + varianti.get(i)[4] + "</funzionamento>";
			xml=xml + "</varianti_comanda>";

		}
		xml=xml + "</VFPData>";
		
		return xml;			
	}

	/**
	 * Parses the XML written by crea_varianti_xml and replaces the field varianti with a new list.
	 * Each child of the root must contain all six tags, whose text is stored in the same array
	 * order crea_varianti_xml reads.
	 */
	public void leggi_varianti_from_xml(String xml) throws JDOMException, IOException{
		SAXBuilder builder = new SAXBuilder();
		// external entities resolve to nothing
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document  = builder.build(new StringReader(xml));
		Element root = document.getRootElement();
		List<Element> varianti_comanda= root.getChildren();

		Element item;		
		Iterator<Element> iterator = varianti_comanda.iterator();
		varianti = new ArrayList<String[]>();
		while(iterator.hasNext() ){
			item = iterator.next();

			String[] variante = {
					item.getChildText("des_cmdvariante").toString(),
					item.getChildText("aggiunta_prezzo").toString(),
					item.getChildText("tipobinario").toString(),
					item.getChildText("id_cmdvariante").toString(),
					item.getChildText("funzionamento").toString(),
					item.getChildText("des_cmdtipovariante").toString()
			};
			varianti.add(variante);			
		}
	}


	/**
	 * Sums every displayed row and adds tot_coperti; placeholder maps are skipped. The values at
	 * positions 8 and 7 are read as the row price and the variant price, with an empty string
	 * meaning no variants. For example, 10.00 + 2.00 with 4.00 of cover gives 16.00.
	 */
	public double calcola_tot_comanda(){
		double tot_comanda = 0;
		for (int i=0; i < portateMap.size(); i++) {	
			List<Map<String, Object>> itemMap = portateMap.get(i);   				
			for (int j=0; j < itemMap.size(); j++) {
				Collection<Object> coll = itemMap.get(j).values();
				Object[] coll_array = coll.toArray();
				if (coll_array.length > 1){
					double tot_portata = Double.parseDouble(coll_array[8].toString());   					
					double tot_varianti = 0;
					if (!coll_array[7].toString().equals("")){
						tot_varianti = Double.parseDouble(coll_array[7].toString());
					}							
					tot_comanda = tot_comanda + tot_portata + tot_varianti;  	
				}
			}
		}
		return tot_coperti + tot_comanda;
	}

	/**
	 * Removes one unit of a row in memory and in cmdComanda_Dettaglio. For example, "3x " at 15.00
	 * with a 5.00 unit becomes "2x " at 10.00. A weighed row drops to quantity 0 at once.
	 */
	public void elimina_portata_old(int idUscita,View portata, String id_cmdComanda_Dettaglio) {
		List<Map<String, Object>> itemMap = portateMap.get(idUscita);    
		int qnt=1;
		Double tot_portata = 0.00;
		String desc="";
		String qta="";
		String id_cmdPortata="";
		ArrayList<String> varianti_inserite = new ArrayList<String>();
		String id_Dettaglio = "";
		for (int i=0; i < itemMap.size(); i++) {
			Collection<Object> coll = itemMap.get(i).values();
			Object[] coll_array = coll.toArray();
			if (coll_array.length > 1){
				desc=coll_array[4].toString();
				qta=coll_array[3].toString();
				id_cmdPortata=coll_array[1].toString();
				varianti_inserite = (ArrayList<String>)coll_array[6];
				id_Dettaglio=coll_array[0].toString();
			}
			if ( id_Dettaglio.equals(id_cmdComanda_Dettaglio) ){				
				if (portata.getTag(R.string.Articolo_A_Peso).equals("0")){
					qnt=Integer.parseInt(qta.substring(0,qta.indexOf('x') ))-1;   
					tot_portata = Double.parseDouble(coll_array[8].toString());    
				}
				else{
					qnt=0;
					tot_portata = 0.00;								
				}
				itemMap.remove(i);   		   		   				
				i=itemMap.size();
			}
		}
		Map<String, Object> groupData = new HashMap<String, Object>();
		groupData.put("Portata", ((TextView)portata).getText().toString());
		groupData.put("Quantita", qnt+"x ");
		groupData.put("Id_cmdPortata", portata.getTag(R.string.Id_cmdPortata).toString());
		// The formatter uses '.' both as the decimal and the grouping separator.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ITALIAN);
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat("0.00",otherSymbols);		
		tot_portata  = tot_portata - (( (Double) portata.getTag(R.string.Prezzo1)));
		groupData.put("Prezzo",df.format(tot_portata));
		groupData.put("lblVarianti", "");
		groupData.put("Varianti", new ArrayList<String>());
		groupData.put("przVarianti", "");		
		ArrayList<Object> valori = new ArrayList<Object>();
		local.open();
		local.start_trans();
		// Decrements the row, then deletes it if it reached 0, in one transaction so both happen
		// together.
		local.doQuery("UPDATE cmdComanda_Dettaglio set quantita = quantita-1 where  id="+id_cmdComanda_Dettaglio);
		local.doQuery("DELETE FROM cmdComanda_Dettaglio  where id="+id_cmdComanda_Dettaglio + " AND Quantita = 0");
		local.success_trans();
		local.end_trans();
		local.close();
		
		groupData.put("id_cmdComanda_Dettaglio", id_cmdComanda_Dettaglio);
		// The row is shown again only while its quantity stays above 0.
		if (qnt>0){
			itemMap.add(groupData);   
		}
		portateMap.remove(idUscita);
		portateMap.add(idUscita, itemMap);
		listFasi.setAdapter(mAdapter);
		listFasi.expandGroup(last_uscita);
		listFasi.setSelection(portateMap.get(last_uscita).size());
	}

	/**
	 * With all set, removes every plain row of the dish in that uscita: unsent rows (id_server 0)
	 * are deleted and sent ones are flagged Confermata=1, which hides them. Otherwise it removes
	 * one unit of the given row. Grouped rows carry their highest id, so a single removal acts on
	 * the newest row of the group: two new rows shown as "2X" become "1X".
	 */
	public void elimina_portata(boolean all,String id_cmdComanda_Dettaglio, String id_cmdPortata,String id_uscita) {	
		local.open();
		local.start_trans();
		String query;
		if (all){
			query = "DELETE FROM cmdComanda_Dettaglio_temp where id_cmdPortata="+ id_cmdPortata + " AND varianti is null AND uscita="+ id_uscita + " AND id_server=0";			
			local.doQuery(query);
			query = "UPDATE cmdComanda_Dettaglio_temp set Confermata=1 where id_cmdPortata="+ id_cmdPortata + " AND varianti is null AND uscita="+ id_uscita + " AND id_server>0";			
			local.doQuery(query);
		}
		else{
			query = "UPDATE cmdComanda_Dettaglio_temp set quantita=quantita-1 where id=" + id_cmdComanda_Dettaglio;
			local.doQuery(query);
		}	
		
		// Unsent rows are removed at quantity 0. Sent rows keep quantity 0 and are hidden.
		local.doQuery("DELETE FROM cmdComanda_Dettaglio_temp  where id="+id_cmdComanda_Dettaglio + " AND Quantita = 0 AND id_server=0");	
		local.doQuery("UPDATE cmdComanda_Dettaglio_temp set Confermata=1  where id="+id_cmdComanda_Dettaglio + " AND Quantita = 0 AND id_server>0");
		local.success_trans();
		local.end_trans();
		cmdComanda_Dettaglio_temp_to_Maps();
	}

	/**
	 * Returns the highest saved id of the order, as text.
	 */
	public String last_id_Comanda_Dettaglio(int id_cmdComanda){
		local.open();
		String[] colonne ={"id"};
		Cursor c = local.doSelect("cmdComanda_Dettaglio",colonne, "id_cmdComanda="+id_cmdComanda, null, null,  "id desc", "1");
		c.moveToFirst();
		return c.getString(0);		
	}

	private AdapterView.OnItemLongClickListener context_menu = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, final View item, int position, long id) {
			// The list passes a packed position as id, so the group and child are unpacked from
			// it. A child of -1 means a group header.
			final int uscita = ExpandableListView.getPackedPositionGroup( id );
			int riga = ExpandableListView.getPackedPositionChild(id);
			// an uscita header has no menu
			if (riga == -1)
				return false;
			List<Map<String, Object>> itemMap = portateMap.get(uscita);
			Collection<Object> coll = itemMap.get(riga).values();
			Object[] coll_array = coll.toArray();
			final String desc = coll_array[4].toString();

			final String id_cmdComanda_dettaglio_temp=coll_array[0].toString();
			final String id_cmdPortata = coll_array[1].toString();
			final String prezzo = coll_array[8].toString();
			final String a_peso = coll_array[5].toString();
			final ArrayList<String[]> varianti_inserite = (ArrayList<String[]>) coll_array[6];
			final EPortata ePortata = new	EPortata(item.getContext());

			// Rows added on another device ("*" prefix) get no menu.
			if (!desc.startsWith("*")){			
				final Dialog d = riga_contextMenu.createMenu(desc);
				d.show();
				// Menu ids: 1 removes one unit, 2 removes the dish from the uscita, and 3 opens
				// variant editing.
				riga_contextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener(){
					@Override
					public void onClick(int menuId) {
						switch (menuId){
						case 1:	
							elimina_portata(false,id_cmdComanda_dettaglio_temp,id_cmdPortata,String.valueOf(uscita));
							break;
						case 2:
							elimina_portata(true,id_cmdComanda_dettaglio_temp,id_cmdPortata,String.valueOf(uscita));
							break;
						case 3:
							ArrayList<String[]> all_varianti = ePortata.getVarianti(id_cmdPortata);
							if (all_varianti.size()>0){	
								TextView row_desc = new TextView(item.getContext());
								row_desc.setText(desc);
								// The variant editor reads the dish id, price and weighed flag
								// from these tags on the view stored under ViewPortata.
								row_desc.setTag(R.string.Id_cmdPortata,id_cmdPortata);
								row_desc.setTag(R.string.Prezzo1,prezzo);
								row_desc.setTag(R.string.Articolo_A_Peso,a_peso);
								VOrdine.varianti.setTag(R.string.ViewPortata,row_desc);
								VOrdine.varianti.setEnabled(true);
								VOrdine.varianti.setBackgroundColor(Color.GREEN );
								VOrdine.varianti.setVisibility(View.VISIBLE);
								VOrdine.varianti.performClick();								
								write_varianti(varianti_inserite, item.getContext(), VVariante.bottomBar);
								// The row's current variants become the shared list, so the next
								// aggiungi_variante saves them together with any new choice.
								varianti = varianti_inserite;
							}	
							else{
								Toast t =Toast.makeText(item.getContext(), "La portata selezionata non ha varianti", Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
							break;
						}
					}   });
			}
			return false;
		}

	};

}
