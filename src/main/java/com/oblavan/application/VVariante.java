/*
 * Shows the options of one course as a list and, when a row is tapped, merges the chosen option
 * into the shared comanda.varianti list and rewrites the summary in the static bottomBar scroll
 * view. onCreateView loads the options through EPortata from the course view's Id_cmdPortata tag.
 * VariantiAdapter copies each option's columns into tags on its row, and the click handler reads
 * those tags back, so both must use the same keys.
 */
package com.oblavan.application;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblavan.utility.Utility_generiche;

import java.util.ArrayList;
import java.util.List;

public class VVariante {

	 static Bundle bundle;
	 VComanda comanda;
	 ListView listVarianti;
	 View portata;
	 ArrayList<String[]> varianti;
	 TextView txtVarianti;
	 /**
	  * Static and shared by every instance. The one-argument constructor leaves it at the scroll
	  * view given most recently, or null if none was given, and the click handler writes into it.
	  */
	 public static ScrollView bottomBar;

	 public VVariante(VComanda v)
	 {
		 comanda = v;
	 }
	 
	 public VVariante(VComanda v,TextView varianti,ScrollView bottom)
	 {
		 comanda = v;
		 txtVarianti = varianti;
		 bottomBar = bottom;
	 }
	 
	 /**
	  * Precondition: portata_p carries a non-null Id_cmdPortata tag, or toString() throws. The
	  * returned view is inflated with no parent.
	  */
	 public View onCreateView(Context c,View portata_p) {
		 	portata = portata_p;
	        varianti = new EPortata(c).getVarianti(portata.getTag(R.string.Id_cmdPortata).toString());
	        View view = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	                R.layout.variante, null);
	        
	        listVarianti = (ListView) view.findViewById(R.id.lstVariante);

	        // The resource id passed here is not used for rows, because getView inflates
	        // riga_variante itself.
	        VariantiAdapter adapter = new VariantiAdapter(c, R.layout.portata, varianti);
	        listVarianti.setAdapter(adapter);
	        listVarianti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// The tapped row is cast to TextView below, so the root of riga_variante must
	            	// be the TextView with id rowVariante that getView fills and tags.
	            	int tipo_variante = Integer.parseInt(view.getTag(R.string.TipoVariante).toString());
	            	// Entry stored in comanda.varianti: [0] name, [1] price, [2] type, [3] option
	            	// id, [4] comanda.funzionalita at tap time, [5] type description. The type
	            	// sits at [2] here but at [3] in the adapter's source rows.
	            	String[] variante = {((TextView) view).getText().toString(),view.getTag(R.string.PrezzoVariante).toString(),String.valueOf(tipo_variante),view.getTag(R.string.Id_cmdVariante).toString(),String.valueOf(comanda.funzionalita),view.getTag(R.string.DescTipoVariante).toString()};
	            	int counter;
	            	// Types 1 and 2 keep at most one entry per type, so a new type-1 option
	            	// replaces the earlier type-1 one. Any other type replaces only an entry with
	            	// the same option id, so tapping one option twice leaves a single entry.
	            	switch(tipo_variante){ //controllo se aggiungo una variante dicotomica o no
		            	case 1://variante con prezzo
		            		for(counter=0;counter<comanda.varianti.size();counter++){ //controllo se c'è una variante dicotomica uguale e la cancello
		                		if(comanda.varianti.get(counter)[2].toString().equals("1")){ //la elimino
		                			comanda.varianti.remove(counter);
		                			// Pushing counter past size ends the scan after the first
		                			// match, so at most one entry is removed.
		                			counter=comanda.varianti.size()+1; //esco dal ciclo
		                		}
		                    }
		            		comanda.varianti.add(variante); //aggiungo normalmente la variante
		            		break;
		            	case 2://variante no prezzo
		            		for(counter=0;counter<comanda.varianti.size();counter++){ //controllo se c'è una variante dicotomica uguale e la cancello
		                		if(comanda.varianti.get(counter)[2].toString().equals("2")){ //la elimino
		                			comanda.varianti.remove(counter);
		                			counter=comanda.varianti.size()+1; //esco dal ciclo
		                		}
		                    }
		            		comanda.varianti.add(variante); //aggiungo normalmente la variante
		            		break;
	            		default: //tutte le altre varianti
	            			for(counter=0;counter<comanda.varianti.size();counter++){ //controllo se c'è una variante uguale e la cancello
		                		if(comanda.varianti.get(counter)[3].toString().equals(view.getTag(R.string.Id_cmdVariante).toString())){ //la elimino
		                			comanda.varianti.remove(counter);
		                			counter=comanda.varianti.size()+1; //esco dal ciclo
		                		}
		                    }
	            			comanda.varianti.add(variante); //aggiungo normalmente la variante
	            			break;
	            	}
	            	
	            	// With funzionalita 4 the entry just added is taken out again, so the tap only
	            	// removes the earlier match found above. indexOf finds it by identity, since
	            	// arrays use Object.equals.
	            	if(comanda.funzionalita==4){
	            		comanda.varianti.remove(comanda.varianti.indexOf(variante));
	            	}
	            	bottomBar.removeAllViews(); //rimuovo tutte le view dal bottom
	            	LinearLayout l = new LinearLayout(view.getContext());
	            	l.setOrientation(LinearLayout.VERTICAL);
	            	//aggiungo gli elementi al bottom
	            	String testoVarianti="";
	            	// Each pass clears l and adds a new TextView holding every line built so far,
	            	// so l ends with one TextView listing all entries. An empty list leaves l
	            	// empty.
	            	for(counter = 0; counter<comanda.varianti.size();counter++){
	            		l.removeAllViews();
	            		TextView txtVarianti = new TextView(view.getContext());
						txtVarianti.setTextSize(14);
						txtVarianti.setTextColor(Color.BLACK);
						LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lastTxtParams.setMargins(0, 0,0, 50);
						txtVarianti.setLayoutParams(lastTxtParams);
						// Type-4 wording follows the funzionalita saved at [4]: 1 gives PIU with
						// the price, 2 gives POCA, and 3 gives SENZA. POCA and SENZA also
						// overwrite the stored price with "0" in the shared array. Any other value
						// adds no line.
						if(comanda.varianti.get(counter)[4].toString().equals("1") && comanda.varianti.get(counter)[2].toString().equals("4") )
							testoVarianti+="   PIU "+comanda.varianti.get(counter)[0]+"    "+Utility_generiche.formatta_numero(Double.parseDouble(comanda.varianti.get(counter)[1]), "0.00")+"\n";
						if(comanda.varianti.get(counter)[4].toString().equals("2") && comanda.varianti.get(counter)[2].toString().equals("4") ){
							testoVarianti+="   POCA "+comanda.varianti.get(counter)[0]+"\n";
							comanda.varianti.get(counter)[1]="0";
						}
						if(comanda.varianti.get(counter)[4].toString().equals("3") && comanda.varianti.get(counter)[2].toString().equals("4") ){
							testoVarianti+="   SENZA "+comanda.varianti.get(counter)[0]+"\n";
							comanda.varianti.get(counter)[1]="0";
						}
						// Other types print the name and the price from [1], parsed with
						// Double.parseDouble and formatted with the pattern 0.00.
						if(!comanda.varianti.get(counter)[2].toString().equals("4") ) //non sono aggiunte ma varianti
							testoVarianti+="   "+comanda.varianti.get(counter)[0]+"    "+Utility_generiche.formatta_numero(Double.parseDouble(comanda.varianti.get(counter)[1]), "0.00")+"\n";
						
						txtVarianti.setText(testoVarianti);
						l.addView(txtVarianti);
					}
	            	bottomBar.addView(l);
	            }
	        });
	        return view;
	 }
	 
	 public ListView getList(){
		 return listVarianti;
	 }
	 
	 /**
	  * Builds rows whose text is the option name and whose tags carry the price, type, id and type
	  * description that the click handler reads back.
	  */
	 public class VariantiAdapter extends ArrayAdapter{

		 ArrayList<String[]> varianti;
		 Context context;
		 
		public VariantiAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			varianti=(ArrayList<String[]>) objects;
		}
		
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.riga_variante, null);
	    	   TextView row_desc = (TextView) rowView.findViewById(R.id.rowVariante);
	    	   row_desc.setText(varianti.get(position)[0]); //la colonna 0 ha il nome della variante
	    	   rowView.setTag(R.string.PrezzoVariante, varianti.get(position)[1]); //la colonna 1 ha il prezzo della variante
	    	   rowView.setTag(R.string.TipoVariante, varianti.get(position)[3]); //la colonna 3 ha il tipo della variante
	    	   rowView.setTag(R.string.Id_cmdVariante, varianti.get(position)[4]); //id della variante
	    	   rowView.setTag(R.string.DescTipoVariante, varianti.get(position)[5]);
			return rowView;
	       }
	 }
	 
	 
}
