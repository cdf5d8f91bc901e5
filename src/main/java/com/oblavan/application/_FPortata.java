/*
 * Fragment that lists the names of the courses of one type, loaded through EPortata using the type
 * passed to newInstance.
 */
package com.oblavan.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class _FPortata extends Fragment {

	static Bundle bundle;
    ListView listPortata;
    ArrayList<String[]> portate;
	    
	public static _FPortata newInstance(String text) {

		_FPortata portata = new _FPortata();
        // bundle is static and replaced on each call, but every fragment still reads its own
        // Bundle through getArguments().
        bundle = new Bundle();
        bundle.putString("tipoPortata", text);

        portata.setArguments(bundle);

        return portata;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        
		// container must be non-null for getContext(), and each row of portate needs at least one
		// element for the name.
		portate = new EPortata(container.getContext()).getPortata(getArguments().getString("tipoPortata"));
        View view = inflater.inflate(R.layout.portata, container, false);
        listPortata = (ListView) view.findViewById(R.id.lstPortata);
		
		// each row shows the course's name, [0] of its array
		String[] nomi = new String[portate.size()];
		for (int i = 0; i < nomi.length; i++)
			nomi[i] = portate.get(i)[0];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(container.getContext(), R.layout.riga_portata, 
				nomi);
		listPortata.setAdapter(adapter);
		
		return view;
	}


}
