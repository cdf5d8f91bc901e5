/*
 * Coordinates one shared Wi-Fi radio among threads through static state: inCoda counts callers
 * that want Wi-Fi and semaforo is a one-slot counter, both changed under the class lock. A caller
 * brackets its work with richiedi_WiFi and rilascia_WiFi; the first to take the slot switches the
 * radio on with wifiOn, and the last to release switches it off with wifiOff. wifiTest reports the
 * radio state as a code and is polled by both. The static context must be set, by the constructor
 * or directly, before any static method runs, since each one reaches the system services through
 * it.
 */
package com.oblavan.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class XWifiManager {
		
	/**
	 * Bound in milliseconds for the busy polls in wifiOn and wifiTest, which re-read the network
	 * state without sleeping.
	 */
	private static int timeout = 3000;	
    private static WifiManager wifiManager;
    public static Context context;
    public String mac_adress;
    
    // Shared by the app's threads: read fresh each time, changed under the class lock.
    public static volatile int inCoda;
    public static volatile int semaforo = 1;

	// --------------------------------------
	// costruttore di classe XWifiManager
	// --------------------------------------
	public XWifiManager(Context context) {
	   super();
	   // Resets the shared counters to one free slot and nobody waiting, whatever callers were
	   // holding before.
	   this.semaforo=1;
	   inCoda=0;
	   this.context=context;
	   wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	   WifiInfo conn = wifiManager.getConnectionInfo();
	   this.mac_adress = conn.getMacAddress();	   
	}	
	
	// -----------------------------
	// richiesta di accesso al WiFi
	// -----------------------------
	public static boolean richiedi_WiFi(){
		
		long time1=System.currentTimeMillis();
		long time2=System.currentTimeMillis();
		synchronized (XWifiManager.class) { inCoda=inCoda+1; }
		
		// Waits in one-second steps while Wi-Fi is not connected and the slot is taken, giving up
		// after about 10 s; once code 2 appears the loop ends at once.
		while ((wifiTest()!=2) && (semaforo==0)  && (time2-time1)<10000)  {
			try {
				time2=System.currentTimeMillis();
				Thread.sleep(1000); 
			} catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }	
		}
		
		int preso;
		synchronized (XWifiManager.class) {
			// Every call decrements, even after timing out or finding Wi-Fi connected, so each
			// call needs one rilascia_WiFi to bring semaforo back; with two callers it goes 1 to 0
			// to -1.
			semaforo=semaforo-1;
			preso=semaforo;
		}
		// Only the caller that brought semaforo from 1 to 0 within 10 s switches Wi-Fi on and
		// waits, for at most 10 s more and until interrupted, for code 2.
		if ((time2-time1)<10000 && (preso==0)) {
			// apertura wifi
			wifiOn();
			time1=System.currentTimeMillis();
			while (wifiTest()!=2 && System.currentTimeMillis()-time1<10000) 
				try { Thread.sleep(1000); } 
				catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }	
			return wifiTest()==2;
		}
		else return wifiTest()==2;
		
		
	}
	
	
	/**
	 * Synchronized on the class, the same lock as the blocks in richiedi_WiFi.
	 */
	public static synchronized void rilascia_WiFi(){
		inCoda=inCoda-1;
		semaforo=semaforo+1;
		// Wi-Fi goes off only when the last requester releases.
		if (inCoda==0)
			wifiOff();
	}
	
	public static boolean wifiOn() {
    	
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if (!wifiManager.isWifiEnabled()) {
	            wifiManager.setWifiEnabled(true);
	    }
		
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conn=conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
        if (conn.isConnected())
		 return true;
		else { 
		 if (conn.isConnectedOrConnecting()) {
			 
			 long time1=System.currentTimeMillis();
			 long time2=System.currentTimeMillis();		 

			 while (!conn.isConnected() && (time2-time1)<timeout) {
				 conn = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				 time2=System.currentTimeMillis();
			 }		 

			 
		 	return (conn.isConnected()); }
		 
		 else{
			 
			 // Neither connected nor connecting: toggles the radio off and on, checks once more,
			 // and waits up to timeout only if a connection is in progress.
			 wifiManager.setWifiEnabled(false);
			 wifiManager.setWifiEnabled(true);
			 conn = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			 if (conn.isConnected())
				return true;
				else { 
				 if (conn.isConnectedOrConnecting()) {
					 
					 long time1=System.currentTimeMillis();
					 long time2=System.currentTimeMillis();		 
	
					 while (!conn.isConnected() && (time2-time1)<timeout) {
						 conn = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						 time2=System.currentTimeMillis();
					 }		 
	
					 
				 	return (conn.isConnected()); }
				 
				 else
					 return false;
				 }
		 }
    }
	}
	
	public static boolean wifiOff() {
		
		if (wifiManager.isWifiEnabled()) 
			wifiManager.setWifiEnabled(false);
		
		return true;

    }
	
	
	
	
	/**
	 * Returns 0 when the radio is disabled, 2 when connected, 1 when enabled but still not
	 * connected after up to timeout ms of polling a connecting link, and -1 if any exception
	 * occurs, such as with a null context.
	 */
	public static int wifiTest() {
		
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
						 
						 while (!conn.isConnected() && (time2-time1)<timeout) {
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
