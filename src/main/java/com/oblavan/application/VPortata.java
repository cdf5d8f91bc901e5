/*
 * Builds one pager page listing the dishes of one course type. Tapping a dish adds it to the order
 * under the current course (comanda.last_uscita), refreshes the total shown by VOrdine, and stores
 * the tapped row on txtVarianti. That stored row is what VOrdine's variants mode later works on.
 */
package com.oblavan.application;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavan.utility.Utility_generiche;

import java.util.ArrayList;
import java.util.List;

public class VPortata {
	
	ListView listPortata;
	VComanda comanda;
	public TextView txtVarianti;
	ArrayList<String[]> portate;
	VOrdine ordine;
	static Bundle bundle;
	
	public VPortata(VComanda v) {
		this.comanda = v;
	}
	
	public VPortata(VComanda v, TextView varianti) {
		this.comanda = v;
		this.txtVarianti = varianti;
	}
	
	/**
	 * Only this constructor sets ordine, which the item click handler uses for the type list
	 * margin and the total.
	 */
	public VPortata(VOrdine o, VComanda v, TextView varianti) {
		this.comanda = v;
		this.ordine = o;
		this.txtVarianti = varianti;
	}
	
	/**
	 * portata is the course-type key from column [1] of the type rows. listPortata is replaced on
	 * each call, so getList returns the list of the page built last.
	 */
	public View onCreateView(Context c, String portata) {
		portate = new EPortata(c).getPortata(portata);
		View view = ((LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.portata, null);
		listPortata = (ListView)view.findViewById(R.id.lstPortata);
		PortateAdapter adapter = new PortateAdapter (c, R.layout.portata, portate);  
		listPortata.setAdapter(adapter);
		listPortata.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				new EPortata(view.getContext());
				Toast t = Toast.makeText(view.getContext(), ((TextView)view).getText(), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.TOP, 0, 0);
				t.show();
				txtVarianti.setEnabled(true);
				// The tapped row, carrying the tags set in getView, is stored so that VOrdine can
				// find the dish when variants are added.
				txtVarianti.setTag(R.string.ViewPortata, view);
				txtVarianti.setBackgroundColor( Color.GREEN );
				
		        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ordine.listTipiPortata.getLayoutParams();
		        // A margin of 65 leaves room for the varianti button made visible below; VOrdine
		        // sets it back to 30 when the button is hidden.
		        params.setMargins(0,0,0,65);
		        ordine.listTipiPortata.setLayoutParams(params); 
		        
				txtVarianti.setVisibility(View.VISIBLE);
				
				// The dish goes under the current course number.
				comanda.aggiungi_portata(comanda.last_uscita, view);
				ordine.tot_comanda.setText(Utility_generiche.formatta_numero(comanda.calcola_tot_comanda(),"0.00"));
			}
		});
		return view;
	}
	
	public ListView getList(){
		
		return listPortata;
	}
	
	/***************** CLASS ADAPTER ******************/
	public class PortateAdapter extends ArrayAdapter {
		
		Context context;
		ArrayList<String[]> port;
		
		  public PortateAdapter(Context context, int textViewResourceId, List objects) {
		    super(context, textViewResourceId, objects);
		    this.context = context;
		    this.port = (ArrayList<String[]>) objects;
		  }
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    // Each row shows column [0] and tags the text view with id [1], code [2], price [3]
		    // and the weight flag [6]. The price is parsed as a double, so a non-numeric value
		    // throws NumberFormatException.
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View rowView = inflater.inflate(R.layout.riga_portata, null);
		    TextView row_desc = (TextView) rowView.findViewById(R.id.rowTextView);
		    row_desc.setText(port.get(position)[0]);
		    row_desc.setTag(R.string.Id_cmdPortata, port.get(position)[1]);
		    row_desc.setTag(R.string.cdCmdPortata, port.get(position)[2]);
		    row_desc.setTag(R.string.Prezzo1, Double.parseDouble(port.get(position)[3]));
		    row_desc.setTag(R.string.Articolo_A_Peso, port.get(position)[6]);
		    return rowView;
		  }
	}
	/***************** END CLASS ADAPTER ******************/
}
