/*
 * Switches Wi-Fi on or off in background tasks for one screen and reflects the result in that
 * screen's Wi-Fi icon. wifiOn and wifiOff start an AsyncTask whose doInBackground changes the
 * radio and whose onPostExecute, on the UI thread, updates flag_wifiOn and flag_wifiOff and calls
 * set_wifi_ico_visibility with 1 for on or 2 for off on whichever screen was passed. wifiTest
 * reads the state synchronously and returns a code.
 */
package com.oblavan.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.oblavan.application.ADownload;
import com.oblavan.application.AElencoTavoli;

public class _XWifiManager {
	private Context context;
	/**
	 * Written only in onPostExecute, so they hold the outcome of the last finished task, not of
	 * one still running.
	 */
	private boolean flag_wifiOn=false;
	private boolean flag_wifiOff=false;
    private WifiManager wifiManager;
    private ADownload download;
    private AElencoTavoli elencoTavoli;
    
	/**
	 * Each constructor sets one screen and nulls the other, so the icon callbacks reach just that
	 * screen.
	 */
	public _XWifiManager(Context context,ADownload download) {
		super();
		this.context=context;
		this.download=download;
		this.elencoTavoli=null;
	}
	
	public _XWifiManager(Context context,AElencoTavoli elencoTavoli) {
		super();
		this.context=context;
		this.elencoTavoli=elencoTavoli;
		this.download=null;
	}
	
	
	// Classe interna (on Wifi)
	private class WifiOn_async extends AsyncTask<Integer, Integer, String> {
		
		protected void onPreExecute() {
        }

		/**
		 * Enables the radio, or asks it to reconnect if already enabled. It then polls once a
		 * second, for at most 10 s, until connected.
		 */
		protected String doInBackground(Integer... Urls) {

        	// Assigns the outer field, which onPostExecute then reads.
        	wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        	if (!wifiManager.isWifiEnabled()) 
        		wifiManager.setWifiEnabled(true);
        	else
        		wifiManager.reconnect();
        	
        	ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo conn=conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	
        		        	
        	long time1=System.currentTimeMillis();
        	while(!conn.isConnected() && System.currentTimeMillis()-time1<10000){
        		try { Thread.sleep(1000); } catch (InterruptedException e) { break; }
        		conn=conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	}
        	
            // Returns the same string whether or not the connection came up; onPostExecute checks
            // the radio itself.
            return "true";
        }

		protected void onPostExecute(String result) {
			
				// Only an enabled radio updates the flags and icon; if it is still disabled
				// nothing changes.
				if (wifiManager.isWifiEnabled()) {
					flag_wifiOn=true;
					flag_wifiOff=false;
					
					if (elencoTavoli!=null)
						elencoTavoli.set_wifi_ico_visibility(1);				
					
					if (download!=null)
						download.set_wifi_ico_visibility(1);				
				}
        }
	}
	
	// Classe interna (off Wifi)
		private class WifiOff_async extends AsyncTask<Integer, Integer, String> {
		
		protected void onPreExecute() {
        }

		protected String doInBackground(Integer... Urls) {
			
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);			
        	if (wifiManager.isWifiEnabled()) 
        		wifiManager.setWifiEnabled(false);
            return "true";
        }

		protected void onPostExecute(String result) {
			
				// Checks right after setWifiEnabled(false); if the radio has not yet reported
				// disabled, flags and icon stay as they were.
				if (!wifiManager.isWifiEnabled()) {
					flag_wifiOn=false;
					flag_wifiOff=true;
													
					if (elencoTavoli!=null)
							elencoTavoli.set_wifi_ico_visibility(2);
					
					if (download!=null)
						download.set_wifi_ico_visibility(2);
				}
					
			
        }

		
	}
		
	// --------------------------------------
	// apre la connessione WiFi in modalità ASYNC
	// --------------------------------------
	public boolean wifiOn() {
		 WifiOn_async async=new WifiOn_async();
		 async.execute();
		 // execute returns at once, so this is the flag from an earlier finished task, false if
		 // none has finished yet.
		 return flag_wifiOn;
    }
	
	public boolean wifiOff() {
		WifiOff_async async=new WifiOff_async();
		 async.execute();
		 // As in wifiOn, the value predates the task just started.
		 return flag_wifiOff;
    }
	
	// -----------------------------
	// TEST dell'hardware WiFi
	// -----------------------------
	public int wifiTest() {
		// Codes: 0 disabled, 2 connected, 1 enabled but not connected, -1 on any exception.
		try{
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) 
				 return 0;
			 else 
			 {
					ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo conn = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (conn.isConnected())
					 return 2;
					else { 
					 if (conn.isConnectedOrConnecting()) {
						 
						 long time1=System.currentTimeMillis();
						 long time2=System.currentTimeMillis();
						 
						 // Busy-polls without sleeping for up to 5000 ms, printing on each pass,
						 // while the link is connecting.
						 while (!conn.isConnected() && (time2-time1)<5000) {
							 System.out.println("WHILE");
							 conn = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							 time2=System.currentTimeMillis();
						 }
						 
						 if (conn.isConnected()) return 2; else return 1; }
					 
					 else
						 return 1;
					 }
				}
			} 
		catch (Exception e)
			{
				  Log.i("WIFITEST", e.toString());
				  return -1;
			}	
	}


}
