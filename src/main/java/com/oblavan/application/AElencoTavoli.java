/*
 * Shows the tables of one dining room as a grid of coloured tiles and lets the waiter act on a
 * tapped table through a menu chosen by that table's state. onCreate reads the device's default
 * room from the local database, then either starts a repeating poll of the remote server (online
 * room) or draws straight from local data (offline room). Each poll's answer reaches
 * onPostExecute, is stored through ETavolo and redrawn by load_tavoli. load_tavoli builds one row
 * per table, sizes the grid columns to the screen and installs the tap handler, which records the
 * tapped tile in current_table for the menu actions. Actions such as libera, unisci and conto
 * update the local tables and redraw, while comanda and read_comanda stop polling and open
 * VOrdine; the room id and offline flag live as tags on txtTitle.
 */
package com.oblavan.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavan.components.C_Base_Activity;
import com.oblavan.components.C_customDialog;
import com.oblavan.data.DataSource;
import com.oblavan.data.SqlRemoteDb;
import com.oblavan.utility.AsyncClientServer;
import com.oblavan.utility.IconContextMenu;
import com.oblavan.utility.XWifiManager;

import java.sql.ResultSet;
import java.util.ArrayList;

public class AElencoTavoli extends C_Base_Activity  {

	/**
	 * Static so the grid sizing and adapter setup in load_tavoli can reach it; reassigned on each
	 * onCreate.
	 */
	static GridView grdTavoli;
	/**
	 * Application context, read by updateSala for the refresh interval and by onPostExecute for
	 * ETavolo and the redraw.
	 */
	public static Context context;
	AElencoTavoli aelencoTavoli;
	Button btnBack, btnRefresh;
	/**
	 * The tile last tapped in the grid; every menu action reads its NumTavolo, Coperti, Id_Tavolo
	 * and Id_Comanda tags, so it stays null until the first tap.
	 */
	View current_table;
	DataSource local;
	int num_tavolo;
	C_customDialog l_InserisciCoperto;
	public TextView txtTitle;
	private ProgressDialog dialog;
	ImageView wifi_ico;
	
	
	/**
	 * Ids handed to the IconContextMenu constructors, one per menu built in onCreate.
	 */
	private final int libero_context_menu_id = 1;
    private final int inAttesa_context_menu_id=2;
    private final int occupato_context_menu_id=3;
    private final int conto_context_menu_id=4;
    private final int preconto_context_menu_id=5;
    private final int daPulire_context_menu_id=6;
    private final int prenotato_context_menu_id=7;
    
    /**
     * Main-thread handler that runs updateSala and lets it reschedule itself; each path that
     * leaves the room or the screen removes its callbacks.
     */
    public Handler mHandler = new Handler();
    private  IconContextMenu  libero_ContextMenu = null;
    private  IconContextMenu  occupato_ContextMenu = null;
    private  IconContextMenu  prenotato_ContextMenu = null;
    private  IconContextMenu  daPulire_ContextMenu = null;
    private  IconContextMenu  inAttesa_ContextMenu = null;
    
 
 
	public static WindowManager windowsManager;
	public static boolean salaOffline = false;
	
	/**
	 * Reference to this activity, used inside the anonymous listeners and the polling Runnable.
	 */
	AElencoTavoli thisActivity = this;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
	    setContentView(R.layout.elencotavoli);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Elimina le status-bar         
	            	
	    aelencoTavoli = this;
	    windowsManager = getWindowManager();
	    onSuccessMessage = "Sala aggiornata";
	    
	    thisActivity=this;
	    
		context = getApplicationContext();
		grdTavoli = (GridView) findViewById(R.id.grdTavoli);
	 
        btnBack = (Button) findViewById(R.id.btnBack);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
	
		local = new DataSource(this);
		
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		btnBack.setOnClickListener(back);
		btnRefresh.setOnClickListener(refresh);
		
		
		//Visualizza la sala di riferimento per il dispositivo
		local.open();
		// One string carrying three columns, read by index below: 0 room id, 1 room description, 2
		// offline flag.
		String[] columns={"cmdSala.Id, cmdSala.Descrizion, cmdSala.offline" };
    	Cursor c = local.doSelect("cmdDefault join cmdSala on cmdSala.id = cmdDefault.id_cmdSala", columns," id_cmdCameriere="+AMain.current_id_cmdCameriere, null, null, null, null);
		// Only the first row matching this waiter is used to choose the starting room.
		c.moveToNext();
		local.close();
		// These two tags hold the current room for the whole activity; load_tavoli, onRestart, the
		// adapter and the actions compare the offline flag as the string "0" or "1".
		txtTitle.setTag(R.string.Id_Sala, c.getString(0));
		txtTitle.setTag(R.string.Sala_offline, c.getString(2));
		txtTitle.setText(c.getString(1));
		c.close();
		
		txtTitle.setOnClickListener(lstSelectSala);
		
		//Gestisco gli alert per il menu dei tavoli
		Resources res = getResources();
	 
		// The item ids given to addItem (1, 2, 3) are the values matched by the switch in each
		// menu's listener below, so a new item needs its own case there.
		libero_ContextMenu = new IconContextMenu(this, libero_context_menu_id);
		libero_ContextMenu.addItem(res, "Siedi", R.drawable.sedia_ico, 1);
		libero_ContextMenu.addItem(res, "Unisci", R.drawable.accorpa_ico, 2);
		 
		inAttesa_ContextMenu = new IconContextMenu(this,inAttesa_context_menu_id);
		inAttesa_ContextMenu.addItem(res, "Comanda", R.drawable.comanda_ico, 1);
		inAttesa_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 2);
		
		occupato_ContextMenu = new IconContextMenu(this,occupato_context_menu_id);
		occupato_ContextMenu.addItem(res, "Conto", R.drawable.conto_ico, 1);
		occupato_ContextMenu.addItem(res, "Comanda", R.drawable.comanda_ico, 2);
		occupato_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 3);
		
		prenotato_ContextMenu = new IconContextMenu(this,prenotato_context_menu_id);
		prenotato_ContextMenu.addItem(res, "Siedi", R.drawable.sedia_ico, 1);
		prenotato_ContextMenu.addItem(res, "Unisci", R.drawable.accorpa_ico, 2);
		prenotato_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 3);
		
		daPulire_ContextMenu = new IconContextMenu(this,daPulire_context_menu_id);
		daPulire_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 1);
		
		wifi_ico = (ImageView) findViewById(R.id.wifi_ico);
		
		// The free and booked menus lead to seating or joining; the others lead to orders, the
		// bill or freeing the table.
		libero_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
		public void onClick(int menuId) {
		      	switch (menuId) {
				case 1:
					siedi();
					break;
				case 2:
					unisci();
					break;
		  		}
		   	 }
		 });
				 
		occupato_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			 public void onClick(int menuId) {
		        	switch (menuId) {
						case 1:
						conto();
						break;
				
						case 2:
						read_comanda();
						break;
						
						case 3:
						libera();
						break;
		        	}
		      }
		});
		
		inAttesa_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			 public void onClick(int menuId) {
		        	switch (menuId) {
						case 1:
						comanda();
						break;
						
						case 2:
						libera();
						break;
		        	}
		      }
		});
		
		prenotato_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			 public void onClick(int menuId) {
		        	switch (menuId) {
						case 1:
							siedi();
						break;
				
						case 2:
							unisci();
						break;
						
						case 3:
							libera();
						break;
		        	}
		      }
		});
		
		daPulire_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			 public void onClick(int menuId) {
		        	switch (menuId) {
						case 1:
							libera();
						break;
		        	}
		      }
		});

		//Scarica i dati dal server
		if(txtTitle.getTag(R.string.Sala_offline).toString().equals("0")){
			// Online room: Wi-Fi is requested, and any queued run is removed before posting so
			// that only one polling loop exists.
			XWifiManager. richiedi_WiFi();
			
			mHandler.removeCallbacks(updateSala);
			mHandler.post(updateSala);
			
			set_wifi_ico_visibility(View.VISIBLE);
		}else{
			// Offline room: the grid comes straight from the local database, with no animation.
			load_tavoli(getApplicationContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
		}
		
		
	}
     
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Polling ends with the screen.
        mHandler.removeCallbacks(updateSala);
    }
    
    
    
    
    //Aggiorno la vista reyurn dall'ordine
    @Override
    public void onRestart(){
    	super.onRestart();
    	// Offline rooms reload from the local database with the layout animation; online rooms
    	// resume polling, with any run still pending dropped so only one loop is queued.
    	if(txtTitle.getTag(R.string.Sala_offline).toString().equals("1")){
			load_tavoli(getApplicationContext(), true, AMain.current_id_cmdSala);
		}else{
			mHandler.removeCallbacks(updateSala);
			mHandler.post(updateSala);
		}
    }
    
	/**
	 * Opens the covers dialog for the tapped table; xset_custom_coperti receives five values in
	 * fixed order: table number, covers, table id, order id and the room's offline flag.
	 */
	private void siedi() {
		
		ArrayList<Object> xParametri = new ArrayList<Object>(5);
		xParametri.add(current_table.getTag(R.string.NumTavolo));
		xParametri.add(current_table.getTag(R.string.Coperti));
		xParametri.add(current_table.getTag(R.string.Id_Tavolo));
		xParametri.add(current_table.getTag(R.string.Id_Comanda));
		xParametri.add(txtTitle.getTag(R.string.Sala_offline));
		
		l_InserisciCoperto = new C_customDialog(this, R.drawable.white_blue_gradient);
		l_InserisciCoperto.setContentView(R.layout.plusminus);
		l_InserisciCoperto.xset_custom_coperti(this, xParametri);
		// The dialog can only be left through its own controls, not by tapping outside it.
		l_InserisciCoperto.setCanceledOnTouchOutside(false);
		l_InserisciCoperto.show();
		
	}

	/**
	 * Reached only from the free and booked menus, so the tapped table's own state (1 or 7) keeps
	 * it out of the list it is offered.
	 */
	private void unisci() {
		final String id_tavolo = current_table.getTag(R.string.Id_Tavolo).toString();
		// The room's tables with an order under way, waiting or occupied, as the grid draws them.
		final ArrayList<Object[]> tavoli_aperti = new ArrayList<Object[]>();
		for (Object[] tavolo : imageadapter.mTavoli) {
			int img = (Integer) tavolo[0];
			if (img == R.drawable.tav_attesa || img == R.drawable.tav_attesa_async || img == R.drawable.tav_occupato || img == R.drawable.tav_occupato_async)
				tavoli_aperti.add(tavolo);
		}
		// Labels are the table numbers from column 1, in the same order as tavoli_aperti, so the
		// chosen index maps straight back to its row.
		CharSequence[] list_tavoli = new CharSequence[tavoli_aperti.size()];
		for (int i = 0; i < list_tavoli.length; i++)
			list_tavoli[i] = tavoli_aperti.get(i)[1].toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Unisci al tavolo");
		builder.setItems(list_tavoli, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The chosen table becomes the master of the tapped one.
		    	ArrayList<Object> valori = new ArrayList<Object>();
		    	// Column 3 of the row is the master's id_cmdTavolo; the bound values fill the two
		    	// placeholders in order, master first, then the tapped table.
		    	valori.add(tavoli_aperti.get(item)[3].toString());
		    	valori.add(id_tavolo);
		    	local.open();
		    	local.doInsert("Update cmdTavolo set Id_cmdTavolo_Master = ? Where Id = ?", valori);
		    	local.close();
		    	// On redraw the tapped table has a non-null master column, so load_tavoli draws it
		    	// as tav_accorpato.
		    	load_tavoli(getApplicationContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
		    }
		});
		builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int id)
	        {
	                dialog.cancel();
	        }
		});
		builder.create();
		builder.show();
	}

	/**
	 * The table id tag is parsed as an int, so a tag that is not a number throws
	 * NumberFormatException before anything is written.
	 */
	private void libera() {
		int id_tavolo = Integer.parseInt(current_table.getTag(R.string.Id_Tavolo).toString());
		
		local.open();
		local.doQuery("Update cmdTavolo set cdCmdStatoTavolo = 1 Where Id = " + id_tavolo);
		// The tables joined to this one are released too.
		ArrayList<Object> valori = new ArrayList<Object>();
		valori.add(String.valueOf(id_tavolo));
		local.doInsert("Update cmdTavolo set Id_cmdTavolo_Master = null Where Id_cmdTavolo_Master = ?", valori);
		local.close();
		
		// After the local update the server is told the new state 1 for this table, and the grid
		// is redrawn from local data.
		AsyncClientServer asyncClientServer = new AsyncClientServer();
		asyncClientServer.cambia_stato(id_tavolo, 1, getApplicationContext());
		
		load_tavoli(getApplicationContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
	}
	
	
	/**
	 * Polling is stopped before leaving for VOrdine; for online rooms onRestart posts it again on
	 * return.
	 */
	private void comanda() {
		
		mHandler.removeCallbacks(updateSala);
		
		Intent i = new Intent(this, VOrdine.class);
		String num= current_table.getTag(R.string.NumTavolo).toString();
		String coperti = current_table.getTag(R.string.Coperti).toString();
		String id_CmdTavolo = current_table.getTag(R.string.Id_Tavolo).toString();
		String id_CmdComanda = current_table.getTag(R.string.Id_Comanda).toString();
		
		local.open();
		// Zeroing the server state makes the state checks in load_tavoli fail, so the tile is
		// drawn with its _async drawable until a poll brings the server state back.
		local.doQuery("Update CmdTavolo set CdcmdStatoTavolo_server=0 where id="+id_CmdTavolo);
		local.close();
		
		
		i.putExtra("NumTavolo", num);
		i.putExtra("Coperto", coperti);
		i.putExtra("id_cmdTavolo", id_CmdTavolo);
		i.putExtra("id_cmdComanda", id_CmdComanda);
		// Both comanda and read_comanda pass read as true; only comanda zeroes the table's server
		// state first.
		i.putExtra("read", true);
		i.putExtra("offline", txtTitle.getTag(R.string.Sala_offline).toString());
		
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}	
	
	/**
	 * Opens the existing order of an occupied table, using the latest comanda id stored on the
	 * tile.
	 */
	private void read_comanda() {
		
		mHandler.removeCallbacks(updateSala);
		
		String id_comanda = current_table.getTag(R.string.Id_Comanda).toString();
		
		Intent i = new Intent(this, VOrdine.class);
		String num= current_table.getTag(R.string.NumTavolo).toString();
		String coperti = current_table.getTag(R.string.Coperti).toString();
		String id_CmdTavolo = current_table.getTag(R.string.Id_Tavolo).toString();
		
		
		i.putExtra("NumTavolo", num);
		i.putExtra("Coperto", coperti);
		i.putExtra("id_cmdTavolo", id_CmdTavolo);
		i.putExtra("read", true);
		i.putExtra("id_cmdComanda", id_comanda);
		i.putExtra("offline", txtTitle.getTag(R.string.Sala_offline).toString());
		
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	
	/**
	 * Reached from the occupied menu: the server state is zeroed as in comanda, the preconto
	 * request goes out with the room's offline flag, and the grid is redrawn.
	 */
	private void conto() {
		String id_CmdTavolo = current_table.getTag(R.string.Id_Tavolo).toString();
		
		local.open();
    	local.doQuery("Update cmdTavolo set cdCmdStatoTavolo_server = 0 Where Id = " + id_CmdTavolo);
		local.close();
		
		AsyncClientServer asyncClientServer = new AsyncClientServer();
		asyncClientServer.preconto(Integer.parseInt(id_CmdTavolo), txtTitle.getTag(R.string.Sala_offline).toString(), getApplicationContext());
		
		load_tavoli(getApplicationContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
		
	}
	
	
	/**
	 * Shows or hides the Wi-Fi icon; the room is online when it is shown.
	 */
	public void set_wifi_ico_visibility(int state){
		wifi_ico.setVisibility(state);
	}
	
	
	/**
	 * Builds the tile rows for room sala from the local database, sizes the grid for the screen
	 * and installs the tap handler; it uses its own DataSource from the given context, not the
	 * field local.
	 */
	public void load_tavoli(Context context, boolean animation, String sala){
		
		Cursor c;
		String sync_dettaglio;
		DataSource local = new DataSource(context);
		
		if(txtTitle.getTag(R.string.Sala_offline).toString().equals("1")){
			
			// Column order is read by index below: 0 table number, 1 description, 2 local state, 3
			// covers, 4 table id, 5 server state, 6 latest comanda id, 7 comanda server id, 8
			// detail sync flag, 10 master table.
			String[] colonne={"T.CdcmdTavolo,T.Descrizion,T.CdcmdStatoTavolo,T.Coperti,T.id,T.CdcmdStatoTavolo_Server, mC.id as id_cmdComanda,C.Id_server,C.Sync_dettaglio,S.Id,T.Id_cmdTavolo_Master " };
			local.open();
			c = local.doSelect("cmdTavolo T left join (Select id_cmdTavolo, MAX(id) as id from cmdComanda group by Id_cmdTavolo) as mC on t.Id = mC.Id_cmdTavolo "
								+"left join cmdComanda as C ON C.Id = Mc.id left join CmdSala as S on T.CdcmdSala = S.CdcmdSala", colonne," S.id="+sala
							  , null, null,	null, null) ;
		
		}else{
			// Online rooms skip the order joins: constants fill columns 6 to 8, so every row gets
			// order id 0, sync_testata 1 and sync_dettaglio "0", and the drawable depends only on
			// local and server state.
			String[] colonne={"T.CdcmdTavolo,T.Descrizion,T.CdcmdStatoTavolo,T.Coperti,T.id,T.CdcmdStatoTavolo_Server, null,1,0,S.Id,T.Id_cmdTavolo_Master " };
			local.open();
			c = local.doSelect("cmdTavolo T left join CmdSala as S on T.CdcmdSala = S.CdcmdSala", colonne," S.id="+sala
							  , null, null,	null, null) ;
			
		}
		
		int stato_tavolo_server;
		
		// Five slots per row: 0 drawable id, 1 table number, 2 covers, 3 table id, 4 latest order
		// id (0 when the table has none).
		Object[][] aTavoli= new Object [c.getCount()][5];
		for(int i=0;i<c.getCount();i++)
		{		
              
        	// The cursor moves once per row, and getCount bounds the loop, so each row is read
        	// exactly once.
        	c.moveToNext(); 
        	stato_tavolo_server = c.getInt(5);
        	int sync_testata = 0;
        
        	// A missing order id becomes 0 and a missing sync flag becomes "0", so the checks
        	// below never meet null.
        	if(c.getString(6)==null){
        		aTavoli[i][4]=0;
        	}else{
        		aTavoli[i][4]=c.getString(6);
        	}
        	if(c.getString(8)==null){
        		sync_dettaglio="0";
        	}else{
        		sync_dettaglio=c.getString(8);
        	}
        	if(c.getString(7)==null){
        		sync_testata=0;
        	}else{
        		sync_testata=c.getInt(7);
        	}
        	
        	// The synced drawable is chosen only when the trimmed local and server states match
        	// and the server state is not 0; for example local "3", server "3", sync_dettaglio "0"
        	// gives tav_occupato, while server 0 after comanda gives tav_occupato_async.
        	switch (Integer.parseInt(c.getString(2).trim())){
        	
        	case 1:
        		if(c.getString(2).trim().equals(c.getString(5).trim()) && stato_tavolo_server!=0)
        			aTavoli[i][0]=R.drawable.tav_libero;
        		else
        			aTavoli[i][0]=R.drawable.tav_libero_async;
        		
    			break;
        	case 2:
        		// Waiting also needs the order header to have a server id (sync_testata above 0).
        		if(c.getString(2).trim().equals(c.getString(5).trim()) && stato_tavolo_server!=0 && sync_testata>0)
        			aTavoli[i][0]=R.drawable.tav_attesa;
        		else
        			aTavoli[i][0]=R.drawable.tav_attesa_async;
    			break;
        	case 3:
        		// Occupied also needs the order detail flag to be "0".
        		if(c.getString(2).trim().equals(c.getString(5).trim()) && stato_tavolo_server!=0 && sync_dettaglio.equals("0"))
        			aTavoli[i][0]=R.drawable.tav_occupato;
        		else
        			aTavoli[i][0]=R.drawable.tav_occupato_async;
        		
    			break;
        	case 4:
        		if(c.getString(2).trim().equals(c.getString(5).trim()) && stato_tavolo_server!=0)
        			aTavoli[i][0]=R.drawable.tav_ricconto;
        		else
        			aTavoli[i][0]=R.drawable.tav_ricconto_async;
    			break;
        	case 5:
        		if(c.getString(2).trim().equals(c.getString(5).trim()) && stato_tavolo_server!=0)
        			aTavoli[i][0]=R.drawable.tav_conto;
        		else
        			aTavoli[i][0]=R.drawable.tav_conto_async;
        		
    			break;
        	case 6:
        		if(c.getString(2).trim().equals(c.getString(5).trim()) && stato_tavolo_server!=0)
        			aTavoli[i][0]=R.drawable.tav_pulire;
        		else
        			aTavoli[i][0]=R.drawable.tav_pulire_async;
    			break;
        	case 7:
        		if(c.getString(2).trim().equals(c.getString(5).trim()) && stato_tavolo_server!=0)
        			aTavoli[i][0]=R.drawable.tav_prenotato;
        		else
        			aTavoli[i][0]=R.drawable.tav_prenotato_async;
    			break;
    		// Any other state is drawn as a synced free table, which the adapter maps to state 1
    		// and so to the free menu.
    		default:
    			aTavoli[i][0]=R.drawable.tav_libero;
        		break;
        	}	
        	// A table joined to a master is drawn as joined, whatever its own state.
        	if(c.getString(10)!=null)
        		aTavoli[i][0]=R.drawable.tav_accorpato;
        	// Column 1 is filled from query column 0 (the table number), column 2 from the covers
        	// and column 3 from the table id; the adapter copies all three onto the tile tags.
        	aTavoli[i][1]=c.getString(0);  //num tavolo
        	aTavoli[i][2]=c.getString(3);  //coperti
        	aTavoli[i][3]=c.getString(4); //id_cmdTavolo
        	
        }
        c.close();
		local.close();
	 
         //adattamento della griglia
     	DisplayMetrics metric = new DisplayMetrics();
     	// Sizing is done in dp. Example: 720 px at density 2 gives 360 dp, the side padding is
     	// 1.5/2*20 = 15, so width_dp is 345; each column takes its width plus 10 dp spacing.
     	windowsManager.getDefaultDisplay().getMetrics(metric);
     	float density = metric.density;
     	int width = metric.widthPixels;
 		float std_column_space = 10; //Spazio tra una colonna e l'altra
 		float padding_laterale = (float) (1.5/density*20);
 		int max_table_width = 120;  //larghezza massima di una tavolo in dp
 		int min_table_width = 70;   //larghezza minima di un tavolo in dp
 		int width_dp = (int) ((width/density) - padding_laterale);
 		// Continuing the example, 355/130 gives at most 2 columns at 120 dp, and 355/80 gives 4
 		// columns at 70 dp.
 		int n_column_max = (int) ((width_dp+std_column_space) / (max_table_width+std_column_space));
 		int n_column_min = (int) ((width_dp+std_column_space) / (min_table_width+std_column_space));
     	
 		
 		// When both sizes give the same number of columns, the widest tile is used.
 		if(n_column_max==n_column_min){
 			table_width =(int) (max_table_width * density);
 			grdTavoli.setColumnWidth(table_width);
 		}
 		else
 		{
 			int n_column;
 			// Searches down from 120 dp for the widest tile that still fits n_column_min columns:
 			// in the example 78 dp fits (355/88 = 4) while 79 does not (355/89 = 3), so tiles are
 			// 156 px. The search always stops by 70 dp, since that width defined n_column_min, and
 			// setting i to 0 ends it.
 			for (int i=max_table_width ; i>= min_table_width;i--){
 			 n_column= (int) ((width_dp+std_column_space) / (i+std_column_space));
 				if(n_column == n_column_min){
 					table_width =(int) (i * density);
 					i=0;
 					grdTavoli.setColumnWidth(table_width);
 				}
 			}
 		}
	     
        
         // Replaces the static adapter, whose rows unisci reads when listing open tables.
         imageadapter = new ImageAdapter(context, aTavoli);
         
         
         
         grdTavoli.setAdapter(imageadapter);
         
         
         if(animation){
        	 grdTavoli.startLayoutAnimation();
         }
       
        //Inizializzo il menu di apertura
        grdTavoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                	
                	Dialog d;
                	
                	switch(Integer.parseInt(v.getTag(R.string.statoTavolo).toString())){
               	 	
                	case 1:
                		 d = libero_ContextMenu.createMenu("Tavolo libero n\u00b0 " + v.getTag(R.string.NumTavolo));
                		 d.show();
                		 break;
               		case 2:
               			 d = inAttesa_ContextMenu.createMenu("Tavolo libero n\u00b0 " + v.getTag(R.string.NumTavolo));
               			 d.show();
               			break;
               		case 3:
               			 d = occupato_ContextMenu.createMenu("Tavolo libero n\u00b0 " + v.getTag(R.string.NumTavolo));
               			 d.show();
               			break;
               		case 6:
               			 d = daPulire_ContextMenu.createMenu("Tavolo libero n\u00b0 " + v.getTag(R.string.NumTavolo));
               			 d.show();
               			break;
               		case 7:
               			 d = prenotato_ContextMenu.createMenu("Tavolo libero n\u00b0 " + v.getTag(R.string.NumTavolo));
               			 d.show();
               			break;
               		default:
               			break;
               		 }
                	
            		// Set after show(), but a menu item can only be chosen after this handler
            		// returns, so the actions see this tile; a tap that opens no menu still
            		// updates it.
            		current_table = v;
                }
            });

	}
	
	
	
	/**
	 * Polling is stopped and the Wi-Fi icon hidden before the room list opens; if the list is
	 * closed with Chiudi, polling stays stopped until onRestart or the next pick.
	 */
	private View.OnClickListener lstSelectSala= new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			
			set_wifi_ico_visibility(View.GONE);
			mHandler.removeCallbacks(updateSala);
			
			// Each entry is read as an array of room id, description and offline flag, in that
			// order.
			final ArrayList<String[]> array_sale= new ESala(v.getContext()).get();
			
			CharSequence[] list_sale= new CharSequence[array_sale.size()];
			for(int i=0;i<array_sale.size();i++){
				list_sale[i]=array_sale.get(i)[1];
			}
		
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle("Seleziona una sala");
			builder.setItems(list_sale, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	
			    	new ETavolo(AElencoTavoli.this.getApplicationContext());
			    	
			    	// The title tags are changed before any reload, because load_tavoli and
			    	// updateSala read the room from them.
			    	txtTitle.setTag(R.string.Id_Sala,array_sale.get(item)[0]);
			    	txtTitle.setTag(R.string.Sala_offline,array_sale.get(item)[2]);
			    	
			    	  grdTavoli.startLayoutAnimation();
			    	
				    txtTitle.setText(array_sale.get(item)[1]);
				    // Also stored on AMain so that onRestart reloads this room for an offline
				    // room.
				    AMain.current_id_cmdSala=array_sale.get(item)[0];

				    
				    // Online room: Wi-Fi is requested and polling restarts; the removal done when
				    // the list opened keeps it to a single loop.
				    if(array_sale.get(item)[2].equals("0")){
				    	XWifiManager. richiedi_WiFi();
				    	
				    	thisActivity.mHandler.post(updateSala);
						
				    	set_wifi_ico_visibility(View.VISIBLE);
				    }
				    else{
				    	// Offline room: any polling is dropped, the grid is loaded locally and
				    	// Wi-Fi is released.
				    	thisActivity.mHandler.removeCallbacks(updateSala);
				    	load_tavoli(v.getContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
				    	XWifiManager. rilascia_WiFi();
				    }

			    }
			});
			builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() 
			{
		        public void onClick(DialogInterface dialog, int id)
		        {
		                dialog.cancel();
		        }
			});
     
			builder.create();
			builder.show();
        
			
		}
	};
	
	
	
	
	/**
	 * Each run queues a single query for all tables of the current room and then reschedules
	 * itself, so it repeats until removeCallbacks is called.
	 */
	private Runnable updateSala = new Runnable(){
		public void run(){
			
			SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(thisActivity);
			sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa", "<DB_PASSWORD>");
			
			ArrayList<Object[]> DB_AL_Query = new ArrayList<Object[]> ();
			// The room id is read from the title tag on every run, so a room change takes effect
			// on the next run.
			Object[] DB_Query={1, "select * from cmdTavolo t join CmdSala s on t.CdcmdSala=s.CdcmdSala where s.Id= "+txtTitle.getTag(R.string.Id_Sala).toString(), null};
			DB_AL_Query.add(DB_Query);
			
			sqlRemoteDb.setMultipleQuery(DB_AL_Query);
		   
		    // The delay comes from the saved refresh setting and is applied whatever the query
		    // returns.
		    mHandler.postDelayed(this, APreferenze.get_timer_refresh_planning(context));
		}
		
		};
	
	
	@Override
	public void onPostExecute(Object result) {
		
		// Stores the downloaded tables locally and then redraws the grid from the local database
		// on the UI thread. Without an answer from the server the grid stays as it is.
		if (result == null)
			return;
		// The result is cast to a list of ResultSet whose first entry answers the single query
		// queued by updateSala.
		ETavolo tavolo = new ETavolo(context);
		
		tavolo.download(((ArrayList<ResultSet>) result).get(0), txtTitle.getTag(R.string.Id_Sala).toString());
		
		
		// load_tavoli touches views, so the redraw is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
            public void run() {
            	load_tavoli(context, false, txtTitle.getTag(R.string.Id_Sala).toString());
            }
        });
		
	}
	

	private View.OnClickListener refresh = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Device id 4 is treated as the demo, which only shows a toast.
			if(AMain.id_device!=4){
				AsyncClientServer asyncClientServer = new AsyncClientServer();
				// The request carries the room id, this activity and the offline flag.
				asyncClientServer.refresh(v.getContext(), txtTitle.getTag(R.string.Id_Sala).toString(), aelencoTavoli , txtTitle.getTag(R.string.Sala_offline).toString() );
			}
			else{
				//VERSIONE DEMO. ACTIVITY ESCLUSA
				Toast t= Toast.makeText(v.getContext(), "VERSIONE DEMO.IMPOSSIBILE AGGIORNARE I DATI", Toast.LENGTH_SHORT );
				t.show();
				
			}
			
		}
	};
	
	/**
	 * Polling is stopped before finishing so no queued run fires after the screen closes.
	 */
	private View.OnClickListener back = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			thisActivity.mHandler.removeCallbacks(updateSala);
			
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
		}
	};
	
	/**
	 * Turns each row built by load_tavoli into a tile: the background comes from slot 0, the text
	 * from slot 1, and tags copy the row so the tap handler and actions read table data from the
	 * view. getItem and getItemId return null and 0, so the tags are the only source of a tile's
	 * data.
	 */
	public class ImageAdapter extends BaseAdapter {

	    private Context mContext;
	    private Object[][] mTavoli;

	     
	    public ImageAdapter(Context c, Object[][] tavoli) {
	        this.mTavoli=tavoli;
	        mContext = c;
	        
	    }

	    public int getCount() {
	        return mTavoli.length;
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        TextView txtTavolo;
	        if (convertView == null) {
	        	txtTavolo = new TextView(mContext);
	        	// Height is table_width pixels and width fills the column set to the same size, so
	        	// tiles are square; a recycled view keeps the height it was created with.
	        	txtTavolo.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, table_width));
	        	
	        } else {
	        	txtTavolo = (TextView) convertView;
	        }
	        txtTavolo.setBackgroundColor(0);
		 
	        txtTavolo.setBackgroundResource(Integer.parseInt(mTavoli[position][0].toString()));    
	        txtTavolo.setText(mTavoli[position][1].toString());
	        txtTavolo.setTextColor(Color.BLACK); 
	        txtTavolo.setTypeface(null, Typeface.BOLD);
	        txtTavolo.setTextSize(18);
	   // Maps the drawable to the menu state: synced drawables give their state, _async ones give
	   // it only in an offline room and 0 otherwise, and joined, bill and any other drawables give
	   // 0.
	   switch (Integer.parseInt(mTavoli[position][0].toString())){
       
	        case R.drawable.tav_libero:
	        	txtTavolo.setTag(R.string.statoTavolo,1);
	        	break;
	        case R.drawable.tav_libero_async:
	        	if(AElencoTavoli.this.txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
	        		txtTavolo.setTag(R.string.statoTavolo,1);
	        	else
	        		txtTavolo.setTag(R.string.statoTavolo,0);
	        	break;
       
       case R.drawable.tav_occupato:
    	   txtTavolo.setTag(R.string.statoTavolo,3);
   			break;
       case R.drawable.tav_occupato_async:
    	   if(AElencoTavoli.this.txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
    		   txtTavolo.setTag(R.string.statoTavolo,3);
    	   else
    		   txtTavolo.setTag(R.string.statoTavolo,0);
   			break;
       
    	   
       case R.drawable.tav_attesa:
    	   txtTavolo.setTag(R.string.statoTavolo,2);
	        break;
	        
       case R.drawable.tav_attesa_async:
	    	   if(AElencoTavoli.this.txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
	    		   txtTavolo.setTag(R.string.statoTavolo,2);
	    	   else
	    		   txtTavolo.setTag(R.string.statoTavolo,0);
   			break;
       case R.drawable.tav_pulire:
    	   txtTavolo.setTag(R.string.statoTavolo,6);
   			break;
       case R.drawable.tav_pulire_async:
    	   if(AElencoTavoli.this.txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
    		   txtTavolo.setTag(R.string.statoTavolo,6);
    	   else
    		   txtTavolo.setTag(R.string.statoTavolo,0);
   			break;
       case R.drawable.tav_prenotato:
    	   txtTavolo.setTag(R.string.statoTavolo,7);
	        break;
       case R.drawable.tav_prenotato_async:
	    	   if(AElencoTavoli.this.txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
	    		   txtTavolo.setTag(R.string.statoTavolo,7);
	    	   else
	    		   txtTavolo.setTag(R.string.statoTavolo,0);
			break;
	        
       case R.drawable.tav_accorpato:
    	   txtTavolo.setTag(R.string.statoTavolo,0);
	        break;
	        
       default: 
    	   txtTavolo.setTag(R.string.statoTavolo,0);
       break;
       }  
	   
	        // The tile's tags copy slots 1 to 4 of its row for the actions.
	        txtTavolo.setTag(R.string.NumTavolo,mTavoli[position][1]);
	        txtTavolo.setTag(R.string.Coperti,mTavoli[position][2]);
	        txtTavolo.setTag(R.string.Id_Tavolo,mTavoli[position][3]);
	        txtTavolo.setTag(R.string.Id_Comanda,mTavoli[position][4]);
	        
	        return txtTavolo;
	    }
	 
	}
	
	 /**
	  * Static so unisci can read the rows of the last load.
	  */
	 public static ImageAdapter imageadapter;
	 /**
	  * Tile size in pixels, written by load_tavoli before the adapter that reads it is created.
	  */
	 static int table_width;

	
}
