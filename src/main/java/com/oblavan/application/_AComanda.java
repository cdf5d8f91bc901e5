/*
 * Lets the user build an order as numbered groups, each opening with an "Aggiungi Portata" child.
 * Tapping that child starts VOrdine for a result carrying the group index, and the returned name
 * is appended under that group. The upload button appends another group. fasiMap and portateMap
 * are index-aligned data for a SimpleExpandableListAdapter that is rebuilt after each change.
 * fasiExpanded remembers the open groups so expandFasi can reopen them, and reload keeps those
 * reopenings from being recorded again.
 */
package com.oblavan.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class _AComanda extends Activity {

	TextView txtTitle;
	TextView addPortata;
	Button btnBack,btnUpload,btnRefresh;
	LinearLayout topBar, bottomBar;
	ExpandableListView listFasi;
	ExpandableListAdapter mAdapter;
	List<Map<String,String>> fasiMap;
	List<List<Map<String,String>>> portateMap; 
	/**
	 * Positions of the groups the user expanded, in the order they were opened; expandFasi reads
	 * it back.
	 */
	ArrayList<Integer> fasiExpanded=new ArrayList<Integer>();
	boolean reload=false;
	String portata="niente";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comanda);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Comanda");
		btnBack = (Button)findViewById(R.id.btnBack);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setVisibility(View.GONE);
		// Inserted at index 1 of the top bar; tapping it adds a group through add.
		Button btnUpload = new Button(this);
		btnUpload.setBackgroundResource(R.drawable.upload_ico);
		btnUpload.setOnClickListener(add);
		topBar = (LinearLayout)findViewById(R.id.topBar);
		topBar.addView(btnUpload, 1);
		
		Intent i = getIntent();
		TextView txtNumTavolo = new TextView(this);
		txtNumTavolo.setTextSize(18);
		txtNumTavolo.setTypeface(null, Typeface.BOLD);
		txtNumTavolo.setText("Tavolo n° "+i.getStringExtra("NumTavolo"));
		TextView txtCoperto = new TextView(this);
		txtCoperto.setText("Coperti "+i.getStringExtra("Coperto"));
		txtCoperto.setTypeface(null, Typeface.BOLD);
		txtCoperto.setTextSize(18);
		bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
		bottomBar.addView(txtNumTavolo, 0);
		bottomBar.addView(txtCoperto, 1);
		listFasi = (ExpandableListView)findViewById(R.id.listFasi);
		portateMap = new ArrayList<List<Map<String,String>>>();
		fasiMap = new ArrayList<Map<String, String>>(); 
        // The first group must exist before expandGroup(0) below runs. Expanding it records 0 in
        // fasiExpanded, because reload is false at that point.
        addUscita();
        mAdapter = new SimpleExpandableListAdapter(
                this, 
                fasiMap,
                R.layout.uscita,
                new String[] { "Uscita" }, 
                new int[] { R.id.lblUscita }, 
                portateMap,
                R.layout.righe_uscita,
                new String[] { "Portata" }, 
                new int[] { R.id.lblRigaUscita });
        listFasi.setAdapter(mAdapter);
        listFasi.setOnChildClickListener(add_portata);
        listFasi.setOnGroupExpandListener(traceGroupExpanded);
        listFasi.setOnGroupCollapseListener(traceGroupCollapsed);
        listFasi.expandGroup(0);
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comanda, menu);
		return true;
	}

	private View.OnClickListener add = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			addUscita();
			// A new adapter replaces the old one and starts with every group closed, so expandFasi
			// reopens the remembered groups.
			mAdapter = new SimpleExpandableListAdapter(
	                v.getContext(), 
	                fasiMap,
	                R.layout.uscita,
	                new String[] { "Uscita" }, 
	                new int[] { R.id.lblUscita }, 
	                portateMap,
	                R.layout.righe_uscita,
	                new String[] { "Portata" }, 
	                new int[] { R.id.lblRigaUscita });
	        listFasi.setAdapter(mAdapter);
	        expandFasi();
		}
		
	};
	
	private ExpandableListView.OnGroupExpandListener traceGroupExpanded = new ExpandableListView.OnGroupExpandListener() {
		
		public void onGroupExpand(int groupPosition) {
			// Skipped while expandFasi restores groups, so restoring does not append the same
			// positions again.
			if(!reload)
				fasiExpanded.add(groupPosition);
		}
	};
	
	private ExpandableListView.OnGroupCollapseListener traceGroupCollapsed = new ExpandableListView.OnGroupCollapseListener() {
		
		public void onGroupCollapse(int groupPosition) {
				// indexOf returns an int, so this calls remove(int) and drops the entry at that
				// index, not the Integer with that value.
				fasiExpanded.remove(fasiExpanded.indexOf(groupPosition));
				
		}
	 };
	 
	 private ExpandableListView.OnChildClickListener add_portata = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView list, View v,
				int groupPosition, int childPosition, long id) {
			// Only child 0, the "Aggiungi Portata" row added by addUscita, opens VOrdine; taps on
			// course rows do nothing. Returning false leaves the click unconsumed.
			if(childPosition==0){
				Intent i = new Intent(v.getContext(),VOrdine.class);
				i.putExtra("Uscita", groupPosition);
				startActivityForResult(i, 100);
			}
			return false;
		}
		
		
	 };
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// nessun dato se la scelta della portata viene annullata
		if(data==null)
			return;
		
		// A missing Uscita extra falls back to group 0.
		portata = data.getStringExtra("NomePortata");
		addRigaUscita(data.getIntExtra("Uscita", 0), portata);
        mAdapter = new SimpleExpandableListAdapter(
                getApplicationContext(), 
                fasiMap,
                R.layout.uscita,
                new String[] { "Uscita" }, 
                new int[] { R.id.lblUscita }, 
                portateMap,
                R.layout.righe_uscita,
                new String[] { "Portata" }, 
                new int[] { R.id.lblRigaUscita });
        listFasi.setAdapter(mAdapter);
        expandFasi();
	}
	
	public void addUscita(){
		Map<String, String> Uscita = new HashMap<String,String>();
        // Groups are numbered by current count plus one, so with two groups the next is labelled
        // "Uscita 3". Its child list is added at the same index, which keeps fasiMap and
        // portateMap aligned.
        Uscita.put("Uscita", "Uscita "+(fasiMap.size()+1));
        fasiMap.add(Uscita);
        
        List<Map<String,String>> itemMap = new ArrayList<Map<String,String>>();
        
        Map<String, String> groupData = new HashMap<String, String>();
        groupData.put("Portata", "Aggiungi Portata");
        itemMap.add(groupData);
        portateMap.add(itemMap); 
    }
	
	private void expandFasi(){
		reload=true;
		for(int i=0;i<fasiExpanded.size();i++){
			listFasi.expandGroup(fasiExpanded.get(i));
		}
		reload=false;	
	}
	
	public void addRigaUscita(int idUscita, String nome){
        List<Map<String,String>> itemMap = portateMap.get(idUscita);
        
        Map<String, String> groupData = new HashMap<String, String>();
        groupData.put("Portata", nome);
        itemMap.add(groupData);
        // Removing and re-inserting the same list at idUscita leaves the order unchanged, because
        // the new row was already added to that list. idUscita must be a valid group index, or get
        // throws.
        portateMap.remove(idUscita);
        portateMap.add(idUscita, itemMap);
        
    }
	

}
