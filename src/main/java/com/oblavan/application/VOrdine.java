/*
 * An Android activity for editing the order of one table. The left list picks a course type, the
 * pager shows that type's dishes (pages built by VPortata), and tapped dishes are added to a
 * VComanda whose view sits in the bottom panel or in a sliding drawer. The varianti label switches
 * the pager between the dish pages and a single variants page for the last tapped dish, and the
 * five image buttons choose the variant kind through comanda.funzionalita. When the "read" extra
 * is set, the existing order is loaded into a temporary table before the panels are shown. Saving
 * copies the temporary rows when offline, hands the order to AsyncClientServer, then finishes the
 * activity.
 */
package com.oblavan.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.oblavan.components.C_Base_Activity;
import com.oblavan.components.C_customDialog;
import com.oblavan.components.C_viewPager;
import com.oblavan.data.DataSource;
import com.oblavan.utility.AsyncClientServer;
import com.oblavan.utility.IconContextMenu;
import com.oblavan.utility.Utility_generiche;
import com.oblavan.utility.XWifiManager;

import java.util.ArrayList;

public class VOrdine extends C_Base_Activity {
	
	public TextView tot_comanda;
	TextView lblComandaTitle, txtTitle, addPortata,lblTotale,lblTotComanda;
	View vComanda,old_view;
	C_viewPager pagerPortate;
	VPortata vPortata;
	DataSource local;
	SlidingDrawer slidingComanda;
	public ListView listTipiPortata;
	VComanda comanda;
	ScrollView scrollVarianti;
	ArrayList<String[]> portate;
	Button btnRefresh, btnUpload, btnBack;
	LinearLayout topBar, bottomBar, content, comandaLayout;
	int num_pagine = 0, current_page = 0;
	ArrayList<String> tipiPortateApp = new ArrayList<String>();
	/**
	 * Its text doubles as a mode flag: "PORTATE" means the variants page is showing and anything
	 * else means the dish pages are. The drawer listeners and showVarianti branch on it, and
	 * VPortata stores the tapped dish view in its ViewPortata tag.
	 */
	public static TextView varianti;
	/**
	 * Counts course-type taps so that old_view is only reset once a previous row exists.
	 */
	int click_count = 0;
	/**
	 * Each row holds the type name in [0], used as a page title and list entry, and in [1] the key
	 * that VPortata uses to load that type's dishes.
	 */
	static ArrayList<String[]> tipiPortate;
	int id_comanda;
	RelativeLayout toolVarianti;
	ImageView imgAgg, imgPoca, imgSenza, imgElimina, imgLibera;
	/**
	 * read asks for the existing order to be loaded on start; offline makes the load and the save
	 * use the local database path.
	 */
	boolean read = false, offline = false;
	IconContextMenu riga_contextMenu = null;
	
	String id_portata_coperto = "135";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vordine);
		
		Intent i = getIntent();
		context = getApplicationContext();
		
		onSuccessMessage = "Comanda del tavolo " + i.getStringExtra("NumTavolo") + " inviata al server";
		local = new DataSource(getBaseContext());
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(back);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setVisibility(View.GONE);
		// The save button is created in code and inserted at position 1 of the top bar.
		Button btnUpload = new Button(this);
		btnUpload.setBackgroundResource(R.drawable.ico_salva);
		topBar = (LinearLayout) findViewById(R.id.topBar);
		topBar.addView(btnUpload, 1); 
		btnUpload.setOnClickListener(invia_comanda);
		tipiPortate = new EPortata(this).getTipoPortata();
		num_pagine = tipiPortate.size();
				
		read = i.getBooleanExtra("read", false);
		// The "offline" extra must be supplied, or equals is called on null; only the value "1"
		// switches to offline mode.
		if (i.getStringExtra("offline").equals("1")){
			offline = true;
		}
		else{
			offline = false;
		}
		txtTitle.setText("Tavolo n° " + i.getStringExtra("NumTavolo"));
		
		tot_comanda = (TextView) findViewById(R.id.lblTotComanda);
		lblComandaTitle = (TextView) findViewById(R.id.lblComandaTitle);
		lblTotale = (TextView) findViewById(R.id.lblTotale);
		lblTotComanda = (TextView) findViewById(R.id.lblTotComanda);
		comandaLayout = (LinearLayout)findViewById(R.id.comandaLayout);
		content = (LinearLayout)findViewById(R.id.content);
		// vComanda is the single order view; it is moved between comandaLayout and the drawer's
		// content layout, never shown in both at once.
		comanda = new VComanda(comandaLayout, lblComandaTitle);
		vComanda = comanda.onCreateView(getApplicationContext());
		comanda.curret_tav_id = i.getStringExtra("id_cmdTavolo");
		
		slidingComanda = (SlidingDrawer) findViewById(R.id.slidingComanda);
		slidingComanda.setOnDrawerOpenListener(new OnDrawerOpened());
		slidingComanda.setOnDrawerCloseListener(new OnDrawerClosed());
		
		varianti = (TextView) findViewById(R.id.txtVarianti);
		varianti.setEnabled(false);
		varianti.setOnClickListener(showVarianti);
		
		pagerPortate = (C_viewPager) findViewById(R.id.pagerPortate);
		toolVarianti = (RelativeLayout) findViewById(R.id.toolVarianti);
		imgAgg = (ImageView)findViewById(R.id.imgAgg);
		imgPoca = (ImageView)findViewById(R.id.imgPoca);
		imgSenza = (ImageView)findViewById(R.id.imgSenza);
		imgElimina = (ImageView)findViewById(R.id.imgElimina);
		imgLibera = (ImageView)findViewById(R.id.imgLibera);
		
		// Each variant button shows its selected image, resets the other three images and sets
		// comanda.funzionalita: 1 for imgAgg, 2 for imgPoca, 3 for imgSenza, 4 for imgElimina.
		imgAgg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((ImageView)v).setImageResource( R.drawable.var_agg_sel);
				imgPoca.setImageResource( R.drawable.var_poca);
				imgSenza.setImageResource( R.drawable.var_senza);
				imgElimina.setImageResource( R.drawable.var_elimina);
				
				comanda.funzionalita = 1;
				
			}
		});
		
		imgPoca.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((ImageView)v).setImageResource( R.drawable.var_poca_sel);
				imgAgg.setImageResource( R.drawable.var_agg);
				imgSenza.setImageResource( R.drawable.var_senza);
				imgElimina.setImageResource( R.drawable.var_elimina);
				
				comanda.funzionalita = 2;
			}
		});
		
		imgSenza.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((ImageView)v).setImageResource( R.drawable.var_senza_sel);
				imgPoca.setImageResource( R.drawable.var_poca);
				imgAgg.setImageResource( R.drawable.var_agg);
				imgElimina.setImageResource( R.drawable.var_elimina);
				
				comanda.funzionalita = 3;
			}
		});
		
		imgElimina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((ImageView)v).setImageResource( R.drawable.var_elimina_sel);
				imgPoca.setImageResource( R.drawable.var_poca);
				imgSenza.setImageResource( R.drawable.var_senza);
				imgAgg.setImageResource( R.drawable.var_agg);
				
				comanda.funzionalita = 4;
			}
		});
		
		// Free variant: all four images are reset, funzionalita becomes 5, and a dialog collects
		// the text.
		imgLibera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imgPoca.setImageResource( R.drawable.var_poca);
				imgSenza.setImageResource( R.drawable.var_senza);
				imgElimina.setImageResource( R.drawable.var_elimina);
				imgAgg.setImageResource( R.drawable.var_agg);
				
				comanda.funzionalita = 5;
				
				// It receives the current scrollVarianti, which showVarianti creates each time
				// variants mode is entered.
				C_customDialog inserisci_var_libera = new C_customDialog(v.getContext(), R.drawable.white_blue_gradient);
				inserisci_var_libera.setTitle("Variante Libera");
				inserisci_var_libera.setContentView(R.layout.variante_libera);
				inserisci_var_libera.xvariante_libera(comanda, scrollVarianti);
				inserisci_var_libera.setCanceledOnTouchOutside(false);
				
				EditText txtVarLibera = (EditText)inserisci_var_libera.findViewById(R.id.txtVarLibera);
				txtVarLibera.requestFocus();
		
				inserisci_var_libera.show();
			
			}
		});
		
		// Passing this activity lets the dish click handler move listTipiPortata and update
		// tot_comanda.
		vPortata = new VPortata(this, comanda, (TextView) findViewById(R.id.txtVarianti));
		
		// The order id extra must be a decimal integer string; anything else makes parseInt throw
		// NumberFormatException.
		id_comanda = Integer.parseInt(i.getStringExtra("id_cmdComanda").toString());
		
		comanda.current_id = id_comanda;
		
		// vPortata and tipiPortate must exist before these run; bottomPanel loads the order before
		// adding vComanda and showing the current course number.
		leftPanel();
		centerPanel();
		bottomPanel();
		
		Resources res = getResources();
		// Row menu with items 1 Sottrai, 2 Elimina, 3 Varianti, handed to comanda for its order
		// rows.
		riga_contextMenu = new IconContextMenu(this, 1);
		riga_contextMenu.addItem(res, "Sottrai", R.drawable.var_poca_ico, 1);
        riga_contextMenu.addItem(res, "Elimina", R.drawable.var_elimina_ico, 2);
        riga_contextMenu.addItem(res, "Varianti", R.drawable.comanda_ico, 3);
        comanda.riga_contextMenu = riga_contextMenu;
	}
	
	/**
	 * Builds the course-type list from column [0], then inserts "USCITA" at position 0, so list
	 * position p shows pager page p-1. Example: types [Antipasti, Primi] give [USCITA, Antipasti,
	 * Primi], and tapping Primi (2) shows page 1.
	 */
	private void leftPanel(){
		portate = new EPortata(getBaseContext()).getTipoPortata();
		for( int j=0;j<portate.size();j++){
			tipiPortateApp.add(portate.get(j)[0]);
		}
		tipiPortateApp.add(0,"USCITA");
		
		listTipiPortata = (ListView)findViewById(R.id.lstTipiPortata);
		listTipiPortata.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ArrayAdapter<String> adapterTipi = new ArrayAdapter<String>(getBaseContext(), R.layout.righe_tipiportata, tipiPortateApp.toArray(new String[tipiPortateApp.size()] ));
		listTipiPortata.setAdapter(adapterTipi);
		listTipiPortata.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A new course type means no dish is picked yet, so the varianti button is
				// disabled, red and hidden, and the list's bottom margin goes back to 30 (VPortata
				// raises it to 65 when the button appears).
				if (position > 0){
					varianti.setEnabled(false);
					varianti.setBackgroundColor( Color.RED );
					varianti.setTag(R.string.Id_cmdPortata, "");
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listTipiPortata.getLayoutParams();
					params.setMargins(0,0,0,30);
					listTipiPortata.setLayoutParams(params);
					varianti.setVisibility(View.GONE);
					view.setBackgroundResource(R.drawable.blue_gradient_bar);
					
					// Restores the previously highlighted row before the tapped row becomes
					// old_view.
					if (click_count > 0) { old_view.setBackgroundResource(R.drawable.white_gradient);}
					old_view = view;
					click_count ++;
					
					pagerPortate.setCurrentItem(position - 1, true);
				}
				else
				{
					// Position 0 is the USCITA entry: it starts a new course in the order instead
					// of changing page.
					comanda.aggiungi_uscita();
				}
			}
		});
	}
	
	/**
	 * Adds one page per course type, built from key [1] and titled with [0]. It runs again when
	 * showVarianti leaves variants mode, after the page and title lists have been cleared.
	 */
	private void centerPanel(){
		// Paging is driven by num_pagine, which the variants mode sets to 1, so it is reset here.
		pagerPortate.num_pagine = tipiPortate.size();
		for(int x = 0; x < num_pagine; x++){
			pagerPortate.pagine.add(vPortata.onCreateView(getApplicationContext(), tipiPortate.get(x)[1]));
			pagerPortate.titoli.add(tipiPortate.get(x)[0]);
		}
		// The listener does nothing; page changes come from the course-type list.
		pagerPortate.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
				@Override
				public void onPageSelected(int arg0) { }
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) { }
				
				@Override
				public void onPageScrollStateChanged(int arg0) { }
			});
		pagerPortate.setAdapter();
		pagerPortate.setCurrentItem(0); 
	}
	
	private void bottomPanel(){
		if (read == true){
			read_comanda();
		}
		// Added after read_comanda so that last_uscita reflects the loaded order.
		comandaLayout.addView(vComanda);
		lblComandaTitle.setText("USCITA " + comanda.last_uscita);
	}
	
	/**
	 * Legge la comanda (da remoto o dal db locale se offline)
	 */
	private void read_comanda(){
		
		
		// The temporary table is emptied and load_complete cleared before the new request, so
		// stale rows or a stale flag cannot be taken as the answer.
		comanda.delete_cmdComanda_Dettaglio_temp();
		comanda.load_complete = false;
		// richiedo al server di inviarmi la comanda nel db temporaneo
		comanda.offline = offline;
		comanda.write_cmdComanda_Dettaglio_temp(comanda.current_id, offline, this);
		
		// Offline, the write call fills the temporary table from the local database, so the rows
		// can be mapped and totalled at once.
		if (offline){
			comanda.cmdComanda_Dettaglio_temp_to_Maps();
			tot_comanda.setText(Utility_generiche.formatta_numero(comanda.calcola_tot_comanda() ,"0.00"));
		}
		else{
			//attendo per 30 secondi il successo dell'operazione
			long start = System.currentTimeMillis();
			long end = System.currentTimeMillis();
			
			// Online, this loop checks load_complete on the calling thread until it becomes true
			// or 30000 ms pass.
			while (comanda.load_complete == false && (end - start) < 30000){
				end = System.currentTimeMillis();
			}
			
			
			// An elapsed time under 30000 ms means the loop ended because load_complete was set.
			// Otherwise WiFi is released and the activity closes without an order.
			if ((end - start) < 30000){
				//carico e mostro la comanda letta da remoto
				comanda.cmdComanda_Dettaglio_temp_to_Maps();
				tot_comanda.setText(Utility_generiche.formatta_numero(comanda.calcola_tot_comanda() ,"0.00"));
			}
			else{
				//chiudo l'attività
				XWifiManager.rilascia_WiFi();
				finish();
			}
		}
	}
	
	@Override
	public void onPostExecute(Object result){
		
		// Only results for operation 1 (an order sent back from the server) are written. Resetting
		// operation to 0 keeps a later result from being written again.
		if(comanda.operation == 1){
			comanda.write_cmdComanda_Dettaglio_temp_from_remote(result); //scrivi la comanda ricevuta da remoto
			comanda.operation = 0;
		}
	}
	
	/*************************************** EVENTI ****************************************************************/
	
	/**
	 * Evento onDrawerOpened del menù strisciante con la comanda
	 *
	 */
	private class OnDrawerOpened implements OnDrawerOpenListener{
		@Override
		public void onDrawerOpened() {
			// The view is taken out of comandaLayout first, since a view that still has a parent
			// cannot be added to another layout. The drawer then shows the order, or in variants
			// mode the variant list with the tool row hidden.
			comandaLayout.removeAllViews();
			if (!varianti.getText().toString().equals("PORTATE")){
				content.addView(vComanda);
			}
			else{
				content.addView(scrollVarianti);
				toolVarianti.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Evento onDrawerClosed del menù strisciante con la comanda
	 *
	 */
	private class OnDrawerClosed implements OnDrawerCloseListener{
		@Override
		public void onDrawerClosed() {
			// Reverses OnDrawerOpened: empties both layouts and puts the order or the variant
			// list, with its tool row, back into the bottom panel.
			content.removeAllViews();
			comandaLayout.removeAllViews();
			if (!varianti.getText().toString().equals("PORTATE")){
				comandaLayout.addView(vComanda);
			}
			else{
				toolVarianti.setVisibility(View.VISIBLE);
				comandaLayout.addView(scrollVarianti);
			}
		}
	}
	
	/**
	 * Asks whether to save. "SI" copies temporary rows when offline, sends the order and closes;
	 * "NO" closes without sending. Both use the slide-right transition.
	 */
	private OnClickListener back = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setMessage("Salvare la comanda?");
			builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (offline){
						comanda.copy_cmdComanda_Dettaglio_temp(comanda.current_id);
					}
					// invio la comanda al server
					AsyncClientServer asyncClientServer = new AsyncClientServer();
					asyncClientServer.invioComanda(comanda.current_id, v.getContext(), offline);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			builder.show();
			
		}
	};
	
	private OnClickListener add_uscita = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			comanda.aggiungi_uscita();			
		}
	};
	
	/**
	 * Evento per la selezione del tasto VARIANTI
	 */
	private OnClickListener showVarianti = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Closes the drawer before the panels are swapped.
			if (slidingComanda.isOpened()){slidingComanda.close();}
			
			// Entering variants mode: "agg" is preselected, the current page is remembered, the
			// type list is locked and greyed, and a new variant list and scroll view are made for
			// the dish stored in the ViewPortata tag.
			if (varianti.getText().toString().equals("VARIANTI")){
				imgPoca.setImageResource( R.drawable.var_poca);
				imgAgg.setImageResource( R.drawable.var_agg_sel);
				imgSenza.setImageResource( R.drawable.var_senza);
				imgElimina.setImageResource( R.drawable.var_elimina);
				comanda.funzionalita = 1;
				
				current_page = pagerPortate.getCurrentItem();

				listTipiPortata.setEnabled(false);
				listTipiPortata.setBackgroundColor(Color.GRAY);
				comanda.varianti = new ArrayList<String[]>();
				scrollVarianti = new ScrollView(v.getContext());
				VVariante vVarianti = new VVariante(comanda, (TextView)findViewById(R.id.txtVarianti), scrollVarianti);
				toolVarianti.setVisibility(View.VISIBLE);
				pagerPortate.num_pagine = 1;
				// Removes every child but the last from the pager before its pages are replaced
				// with the single "Varianti" page.
				pagerPortate.removeViews(0, pagerPortate.getChildCount() - 1);
				pagerPortate.pagine.clear();
				pagerPortate.pagine.add(vVarianti.onCreateView(getApplicationContext(), (View)varianti.getTag(R.string.ViewPortata)));
				pagerPortate.titoli.clear();
				pagerPortate.titoli.add("Varianti");
				pagerPortate.setAdapter();
				varianti.setText("PORTATE");
				//Mostro le varianti
				comandaLayout.removeAllViews();
				// The title uses the text of the tapped dish row stored on the label.
				lblComandaTitle.setText("VARIAZIONI PER " + (((TextView)vPortata.txtVarianti.getTag(R.string.ViewPortata))).getText().toString());
				lblTotComanda.setVisibility(View.GONE);
				lblTotale.setVisibility(View.GONE);				
				comandaLayout.addView(scrollVarianti);	
			}
			else{
					toolVarianti.setVisibility(View.GONE);
					pagerPortate.pagine.clear();
					pagerPortate.titoli.clear();
					pagerPortate.removeViewAt(0);
					
			        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)listTipiPortata.getLayoutParams();
			        params2.setMargins(0,0,0,30);
			        listTipiPortata.setLayoutParams(params2); 
					
					varianti.setVisibility(View.GONE);
					varianti.setText("VARIANTI");
					varianti.setEnabled(false);
					varianti.setBackgroundColor( Color.RED );
					
					// Variants are applied to the tagged dish only if at least one was chosen; the
					// total is then recalculated.
					if (comanda.varianti.size() > 0){
						comanda.aggiungi_variante((View)varianti.getTag(R.string.ViewPortata));
						tot_comanda.setText(Utility_generiche.formatta_numero(comanda.calcola_tot_comanda(),"0.00"));
					}
					
					listTipiPortata.setEnabled(true);
					listTipiPortata.setBackgroundColor(Color.TRANSPARENT);
					centerPanel();
					// Returns to the page saved on entry, without animation.
					pagerPortate.setCurrentItem(current_page, false);
					
				lblTotComanda.setVisibility(View.VISIBLE);
				lblTotale.setVisibility(View.VISIBLE);
					
				//mostro la comanda
				lblComandaTitle.setText("");
				comandaLayout.removeAllViews();
				comandaLayout.addView(vComanda);
			}
		}
	};
	
	/**
	 * Same steps as the "SI" branch of back, without the transition: offline, the temporary rows
	 * are copied before the order is sent.
	 */
	private OnClickListener invia_comanda = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (offline){
				comanda.copy_cmdComanda_Dettaglio_temp(comanda.current_id);
			}
			// invio la comanda al server
			AsyncClientServer asyncClientServer = new AsyncClientServer();
			asyncClientServer.invioComanda(comanda.current_id, v.getContext(), offline);
			finish();
		}
	};
}
