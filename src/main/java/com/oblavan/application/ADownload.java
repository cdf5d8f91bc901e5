/*
 * Lets the user choose which groups of tables to copy from the server (sale, portate, camerieri,
 * stampanti) and stores the results locally. The download listener queues one SQL query per table
 * for each checked box and passes the whole list to SqlRemoteDb in one call. onPostExecute then
 * hands each returned ResultSet to the entity class that stores it. Both methods walk the boxes in
 * the same order, so the result at each index matches the query queued at that position. The
 * progress dialog opened on click is closed at the end of onPostExecute.
 */
package com.oblavan.application;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblavan.components.C_Base_Activity;
import com.oblavan.data.SqlRemoteDb;
import com.oblavan.utility.XWifiManager;

import java.sql.ResultSet;
import java.util.ArrayList;

public class ADownload extends C_Base_Activity
{
	/**
	 * Holds the activity itself, because inside the anonymous download listener this refers to the
	 * listener, and SqlRemoteDb needs the activity.
	 */
	ADownload thisActivity = this;
	ImageView wifi_ico;
	ProgressDialog dialog;	
	Button btnBack,btnRefresh; 
	TextView txtTitle;
	XWifiManager wifi;
	LinearLayout downLayout,topBar;	
	/**
	 * Each box selects one group of queries in the download listener, and onPostExecute reads the
	 * box again to know which results to expect.
	 */
	public CheckBox ckbSale,ckbPortate,ckbCamerieri,ckbStampanti;
	public ProgressBar prgSale,prgPortate,prgCamerieri,prgStampanti;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		topBar=(LinearLayout)findViewById(R.id.topBar);
		downLayout=(LinearLayout)findViewById(R.id.downLayout);
		
		
		// The download button is built in code and inserted at child index 1 of the top bar, so it
		// becomes its second child, with a 10-pixel right margin.
		Button btnDownload=new Button(this);
		btnDownload.setBackgroundResource(R.drawable.ico_refresh_white);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		l.setMargins(0, 0, 10, 0);
		btnDownload.setLayoutParams(l);
		btnDownload.setOnClickListener(download);
		topBar.addView(btnDownload, 1);
		
		btnBack=(Button)findViewById(R.id.btnBack);	
		btnBack.setOnClickListener(back);
		
		// The layout's refresh button is hidden, and the added download button starts the sync
		// instead.
		btnRefresh=(Button)findViewById(R.id.btnRefresh);
		btnRefresh.setVisibility(View.GONE);		
		
		txtTitle =(TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("Sync");
		
		ckbSale=(CheckBox)findViewById(R.id.ckbSale);
		ckbPortate=(CheckBox)findViewById(R.id.ckbPortate);
		ckbCamerieri=(CheckBox)findViewById(R.id.ckbCamerieri);
		ckbStampanti=(CheckBox)findViewById(R.id.ckbStampanti);
		
		prgSale=(ProgressBar)findViewById(R.id.prgSale);
		prgPortate=(ProgressBar)findViewById(R.id.prgPortate);
		prgCamerieri=(ProgressBar)findViewById(R.id.prgCamerieri);
		prgStampanti=(ProgressBar)findViewById(R.id.prgStampanti);
		
		wifi_ico=(ImageView)findViewById(R.id.wifi_ico);		

		// context is not declared in this class, so it is a field inherited from C_Base_Activity;
		// it is set to the application context as the last step of onCreate.
		context =  getApplicationContext();
	}
	
	/**
	 * Closes the screen and then sets the slide-right animation, which has to be called after
	 * finish to apply to this exit.
	 */
	private View.OnClickListener back = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.downlad__view, menu);
		return true;
	}

	/**
	 * Passes state straight to the icon, so callers must give a View visibility constant such as
	 * View.VISIBLE or View.GONE.
	 */
	public void set_wifi_ico_visibility(int state) {
		wifi_ico.setVisibility(state);
	}			
	
	
	private View.OnClickListener download = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{			
			// Kept in a field because onPostExecute dismisses it once the results arrive.
			dialog= ProgressDialog.show(v.getContext(), "","Sincornizzazione, attendere...", false);			
			dialog.show();
			SqlRemoteDb sqlRemoteDb=new SqlRemoteDb(thisActivity);
			sqlRemoteDb.setConnection("192.168.0.2:1433","SGX_Retail","sa","<db_password>");		
			
			// Each entry is an Object array whose second element is the SQL text. Groups add their
			// queries in a fixed order (sale 5, portate 5, camerieri 1, stampanti 1), and
			// onPostExecute relies on that order.
			ArrayList<Object[]> DB_AL_Query=new ArrayList<Object[]>();
			if(ckbSale.isChecked())
			{
				prgSale.setVisibility(1);
				Object[] DB_Query = {1,"Select * from cmdSala",null};
				DB_AL_Query.add(DB_Query);
				DB_Query = new Object[] {1,"Select * from cmdStatoTavolo",null};
				DB_AL_Query.add(DB_Query);
				DB_Query = new Object[] {1,"Select * from cmdTavolo order by cdCmdSala,cdCmdTavolo ",null};
				DB_AL_Query.add(DB_Query);
				// Fetches only the newest order for each table: the subquery keeps the MAX(id) of
				// cmdComanda for each Id_cmdTavolo.
				DB_Query = new Object[] {1,"select * from cmdComanda where " +
										  "id in (select MAX(id) as Id from cmdComanda group by Id_cmdTavolo) " +
										  "order by Id_cmdTavolo",null};
				DB_AL_Query.add(DB_Query);
				// Limits the details to those same newest orders by reusing the MAX(id) subquery.
				DB_Query = new Object[] {1,"select * from cmdComanda_dettaglio where id_cmdComanda " +
										  "in (select MAX(id) as Id from cmdComanda group by Id_cmdTavolo) " +
										  " order by Id_cmdComanda",null};
				DB_AL_Query.add(DB_Query);			
			}
			if(ckbPortate.isChecked())
			{
				prgPortate.setVisibility(1);
				Object[] DB_Query = {1,"Select * from CmdTipoPortata order by cdCmdTipoPortata",null};
				DB_AL_Query.add(DB_Query);
				DB_Query = new Object[] {1,"Select * from CmdTipoVariante",null};
				DB_AL_Query.add(DB_Query);
				DB_Query = new Object[] {1,"Select * from CmdPortata order by cdCmdTipoPortata,Descrizion",null};
				DB_AL_Query.add(DB_Query);
				DB_Query = new Object[] {1,"Select * from CmdVariante order by cdCmdTipoVariante,Descrizion",null};
				DB_AL_Query.add(DB_Query);
				DB_Query = new Object[] {1,"Select * from CmdVariante_Portata",null};
				DB_AL_Query.add(DB_Query);			
			}
			if(ckbCamerieri.isChecked())
			{
				prgCamerieri.setVisibility(1);
				Object[] DB_Query = {1,"Select * from cmdCameriere",null};
				DB_AL_Query.add(DB_Query);
			}
			if(ckbStampanti.isChecked())
			{
				prgStampanti.setVisibility(1);
				Object[] DB_Query = {1,"Select * from cmdStampante",null};
				DB_AL_Query.add(DB_Query);
			}				
			
		
			// All queries go out in one call; if no box is checked, the list is empty.
			sqlRemoteDb.setMultipleQuery(DB_AL_Query);					
			
			prgCamerieri.setVisibility(ProgressBar.INVISIBLE);
			prgPortate.setVisibility(ProgressBar.INVISIBLE);
			prgSale.setVisibility(ProgressBar.INVISIBLE);
			prgStampanti.setVisibility(ProgressBar.INVISIBLE);

		}
	};
	
	@Override
	public void onPostExecute(Object result) 
	{
		int indice=0;
		// Results are read by position, and indice advances once per stored ResultSet. For
		// example, with only portate and stampanti checked, indices 0 to 4 go to EPortata and
		// index 5 goes to EStampante.
		ArrayList<Object> DB_result = (ArrayList<Object>) result;
		// the server was not reached: nothing to store
		if (result == null) {
			dialog.dismiss();
			return;
		}
		
		// The boxes are read again here, so they must be in the same state as when the queries
		// were queued, or the indices land on the wrong tables.
		if(ckbSale.isChecked())
		{
			ESala sale = new ESala(getApplicationContext());		
			sale.download((ResultSet) DB_result.get(indice++));
			ETavolo tavolo = new ETavolo(getApplicationContext());
			// Table states are stored before the tables, matching the query order of
			// cmdStatoTavolo and then cmdTavolo.
			tavolo.download_stati((ResultSet) DB_result.get(indice++));
			tavolo.download((ResultSet) DB_result.get(indice++));	
			EComanda comanda = new EComanda(getApplicationContext());
			comanda.download((ResultSet) DB_result.get(indice++),"");
			comanda.download_dettaglio((ResultSet) DB_result.get(indice++), "");
		}
		if(ckbPortate.isChecked())
		{		
			EPortata portata = new EPortata(getApplicationContext());
			portata.download_tipoPortata(((ResultSet) DB_result.get(indice++)));
			portata.download_tipoVariante(((ResultSet) DB_result.get(indice++)));
			portata.download(((ResultSet) DB_result.get(indice++)));
			portata.download_Variante(((ResultSet) DB_result.get(indice++)));
			portata.download_VariantexPortata(((ResultSet) DB_result.get(indice++)));
		}	
		if(ckbCamerieri.isChecked())
		{				
			ECameriere cameriere = new ECameriere(getApplicationContext());			
			cameriere.download((ResultSet) DB_result.get(indice++));
		}
		if(ckbStampanti.isChecked())
		{			
			EStampante stampante = new EStampante(getApplicationContext());			
			stampante.download((ResultSet) DB_result.get(indice++));
		}	
		// The dialog closes only after every selected group has been stored.
		dialog.dismiss();
	}
}
