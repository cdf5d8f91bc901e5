/*
 * Runs a background synchronisation from a remote SQL Server database, started from either the
 * table-list screen or the download screen. onPreExecute turns Wi-Fi on if it is off.
 * doInBackground connects through RemoteDb and, only if that succeeds, handles each data set whose
 * flag in tabelle is 1, then disconnects. onPostExecute uses the returned outcome string to
 * refresh whichever screen started the task.
 */
package com.oblavan.data;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.oblavan.application.ADownload;
import com.oblavan.application.AElencoTavoli;
import com.oblavan.application.ECameriere;
import com.oblavan.application.EComanda;
import com.oblavan.application.EPortata;
import com.oblavan.application.EPrenotazione;
import com.oblavan.application.ESala;
import com.oblavan.application.EStampante;
import com.oblavan.application.ETavolo;
import com.oblavan.application.R;
import com.oblavan.utility.XWifiManager;

import java.sql.SQLException;

@SuppressWarnings("unused")
public class _Download_Manager extends AsyncTask <Integer, Integer, String>{
	
	DataSource local;
	ADownload download;
	byte[] tabelle;
	AElencoTavoli elencoTavoli;
	Context context;
	private WifiManager wifiManager;
	private XWifiManager xWifiManager;
	
	/**
	 * Each constructor sets exactly one of elencoTavoli and download, and onPostExecute uses that
	 * field to choose the screen to update.
	 */
	public _Download_Manager(Context c, AElencoTavoli elencoTav, byte[] tab){
		context = c;
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);		
		local = new DataSource(context);
		elencoTavoli = elencoTav;
		download = null;
		tabelle=tab;
	}
	
	public _Download_Manager(Context c, ADownload down, byte[] tab){
		context = c;
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);		
		local = new DataSource(context);
		elencoTavoli = null;
		download = down;
		tabelle=tab;
	}	
 
	protected void onPreExecute() {
		if(!wifiManager.isWifiEnabled()){ 
    		XWifiManager.wifiOn();
    	}	
    } 		
	
	@Override
	protected String doInBackground(Integer... Urls) {
		RemoteDb db = new RemoteDb();
		String esito = db.dbConnect();
		// tabelle needs at least 14 entries, and an index is handled only when its byte is exactly
		// 1. Several indexes construct the same entity class, so flags at 1 and 2 build ETavolo
		// twice.
		if (esito.equals("connesso")){
			if (tabelle[0]==1)
    			new ESala(context);
    		if (tabelle[1]==1)
    			new ETavolo(context);
    		if (tabelle[2]==1)
    			new ETavolo(context);
    		if (tabelle[3]==1){    			
    			EPrenotazione prenotazione = new EPrenotazione(context);
    			prenotazione.download();
    		}
    		if (tabelle[4]==1)
    			new ECameriere(context);
    		if (tabelle[5]==1)
    			new EComanda(context);
    		if (tabelle[6]==1)
    			new EComanda(context);
    		if (tabelle[7]==1)
    			new EStampante(context);
    		if (tabelle[8]==1)
    			new EPortata(context);
    		if (tabelle[9]==1)
    			new EPortata(context);
    		if (tabelle[10]==1)
    			new EPortata(context);
    		if (tabelle[11]==1)
    			new EPortata(context);
    		if (tabelle[12]==1)
    			new EPortata(context);
    		// Index 13 runs the stored procedure; a failure is only printed, and disconnection
    		// still follows.
    		if (tabelle[13]==1)
    			try {
					db.doStoreProcedure("{call dbo.Tsp_Cmd_ApriComanda(?,?,?,?)}");
				} catch (SQLException e) {					
					e.printStackTrace();
				}	
        	try {
				db.disconnect();
			} catch (SQLException e) { 				
				e.printStackTrace();
			}
		}
		// Returns "connesso" on success, otherwise the connection error text that onPostExecute
		// shows.
		return esito; 	 
	}
	
	@Override
    protected void onPostExecute(String result) {
		// The table list is reloaded for the room id stored in the title's tag, whether or not the
		// sync succeeded.
		if (elencoTavoli != null){
			elencoTavoli.load_tavoli(context, true, elencoTavoli.txtTitle.getTag(R.string.Id_Sala).toString());
		}
		if (download != null){
			// Progress bars are hidden in both outcomes; only on success are the checkboxes
			// cleared.
			download.prgCamerieri.setVisibility(View.INVISIBLE);
			download.prgPortate.setVisibility(View.INVISIBLE);
			download.prgSale.setVisibility(View.INVISIBLE);
			download.prgStampanti.setVisibility(View.INVISIBLE);
			// nothing was downloaded: the checked sets stay checked and the failure is shown
			if (!result.equals("connesso")) {
				Toast.makeText(context, "Sincronizzazione non riuscita: " + result, Toast.LENGTH_LONG).show();
				return;
			}
			
			download.ckbCamerieri.setChecked(false);
			download.ckbPortate.setChecked(false);
			download.ckbSale.setChecked(false);
			download.ckbStampanti.setChecked(false);
			Toast t = Toast.makeText(context, "Sincronizzazione effettuata con successo", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();			
		}
    } 
}
