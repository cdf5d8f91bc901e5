/*
 * Fragment form of the order screen: an expandable list of numbered groups, each starting with an
 * "Aggiungi Portata" child that starts VOrdine for a result tagged with the group index. fasiMap
 * and portateMap are index-aligned data kept as fields, and each view build wraps them in a new
 * SimpleExpandableListAdapter. fasiExpanded records expanded positions, and reload suppresses that
 * recording while expandFasi reopens them.
 */
package com.oblavan.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class _FComanda extends Fragment {
	
	ExpandableListView listFasi;
	ExpandableListAdapter mAdapter;
	List<Map<String,String>> fasiMap;
	List<List<Map<String,String>>> portateMap; 
	ArrayList<Integer> fasiExpanded=new ArrayList<Integer>();
	boolean reload=false;
	String portata="niente";
	
	
	public static _FComanda newInstance(String text) {

		_FComanda comanda = new _FComanda();
        Bundle b = new Bundle();
        // Arguments set through setArguments are kept by the framework when it recreates the
        // fragment.
        b.putString("title", text);

        comanda.setArguments(b);

        return comanda;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.comanda, container, false);
        		listFasi = (ExpandableListView)view.findViewById(R.id.listFasi);
        		// The lists are made with the first view only, so groups and courses added
        		// before are kept when the view is rebuilt.
        		if (fasiMap == null) {
        			portateMap = new ArrayList<List<Map<String,String>>>();
        			fasiMap = new ArrayList<Map<String, String>>(); 
        			addUscita();
        		}
                // container.getContext() needs a non-null container, such as the one a ViewPager
                // supplies.
                mAdapter = new SimpleExpandableListAdapter(
                        container.getContext(), 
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
                // Group 0 exists because addUscita ran on the first build. Expanding it records 0,
                // since reload is false here.
                listFasi.expandGroup(0);
                return view;
        }
	
	private View.OnClickListener add = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			addUscita();
			// Rebuilds the adapter so the new group appears; open groups are not reopened in this
			// handler.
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
		}
		
	};
	
	private ExpandableListView.OnGroupExpandListener traceGroupExpanded = new ExpandableListView.OnGroupExpandListener() {
		
		public void onGroupExpand(int groupPosition) {
			if(!reload)
				fasiExpanded.add(groupPosition);
		}
	};
	
	private ExpandableListView.OnGroupCollapseListener traceGroupCollapsed = new ExpandableListView.OnGroupCollapseListener() {
		
		public void onGroupCollapse(int groupPosition) {
				// The int from indexOf selects remove(int), so the entry at that index is removed,
				// not the matching Integer value.
				fasiExpanded.remove(fasiExpanded.indexOf(groupPosition));
				
		}
	 };
	 
	 private ExpandableListView.OnChildClickListener add_portata = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView list, View v,
				int groupPosition, int childPosition, long id) {
			// Child 0 of each group is the "Aggiungi Portata" row, so only it opens VOrdine.
			// Returning false leaves the click unconsumed.
			if(childPosition==0){
				Intent i = new Intent(v.getContext(),VOrdine.class);
				i.putExtra("Uscita", groupPosition);
				startActivityForResult(i, 100);
			}
			return false;
		}
		
		
	 };
	
	public void addUscita(){
		Map<String, String> Uscita = new HashMap<String,String>();
        // The label is the count plus one, so the first call gives "Uscita 1". Its child list goes
        // to the same index, keeping both lists aligned.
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
        // Removing and re-adding the same list at idUscita keeps the order unchanged. idUscita
        // must be a valid group index.
        portateMap.remove(idUscita);
        portateMap.add(idUscita, itemMap);
        
    }
}
