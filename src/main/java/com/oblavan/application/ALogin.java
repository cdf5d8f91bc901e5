/*
 * Shows the login layout and looks up its room and waiter spinners; nothing here fills or reads
 * them, and the options menu stays empty because no menu is inflated.
 */
package com.oblavan.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Spinner;

public class ALogin extends Activity {

	Spinner spnSala,spnCameriere;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    
        spnCameriere =(Spinner)findViewById(R.id.spnCameriere);
        spnSala = (Spinner)findViewById(R.id.spnSala);
    }
    
    @Override
   	public boolean onCreateOptionsMenu(Menu menu) {
   		return true;
   	}

}
