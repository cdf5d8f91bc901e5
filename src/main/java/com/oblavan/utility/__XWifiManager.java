package com.oblavan.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.oblavan.application.ADownload;
import com.oblavan.application.AElencoTavoli;

public class __XWifiManager {
	
	public static Context context;
	private static WifiManager wifiManager;
	private ADownload download;
	private AElencoTavoli elencoTavoli;
	private boolean flag_wifiOn = false, flag_wifiOff = false;
	// Shared by the app's threads: read fresh each time, changed under the class lock.
	public static volatile int    semaforo, inCoda;
    public static String mac_adress;
	

	/**
	 * Static methods use context and wifiManager, so this must run first.
	 */
	public __XWifiManager(Context Context){ //Attenzione, devo chiamare il costruttore con un parametro che è il context.
    	semaforo = 1;
    	inCoda = 0;
    	this.context = Context;
    	this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    	this.mac_adress  = wifiManager.getConnectionInfo().getMacAddress();
	}
	
    /*
     * Ritorna true se l'accensione del Wi-Fi è andata a buon fine
     */
	public static boolean richiedi_WiFi(){ 
		// Every call must be paired with one rilascia_WiFi call, or the count never returns to 0.
		synchronized (__XWifiManager.class) { inCoda ++; }
		//controllo semaforo
		while(semaforo == 0 && wifiTest() != 2){ 
			try{ Thread.sleep(1000);}
			catch(InterruptedException e){e.printStackTrace();}
		}
			int preso;
			synchronized (__XWifiManager.class) { preso = -- semaforo; }
			
			// Only the caller that takes semaforo from 1 to 0 switches Wi-Fi on and waits, for at
			// most 10 s, until wifiTest reports 2. Any other caller just returns whether Wi-Fi is
			// connected right now.
			if(preso == 0){
				wifiOn();
				
				long inizio = System.currentTimeMillis();
				while(wifiTest() != 2 && System.currentTimeMillis() - inizio < 10000){ 
					try{ Thread.sleep(1000);}
					catch(InterruptedException e){e.printStackTrace();}
				}
				return wifiTest() == 2;	
			}
			else{
				if(wifiTest() == 2)
					return true;
				else 
					return false;	
			}
	}
	public static synchronized void rilascia_WiFi(){
		inCoda --;
		semaforo ++;
		// Wi-Fi is switched off only when the last queued caller releases it.
		if(inCoda == 0)
			wifiOff();
		
	}
	
	public static boolean wifiOn(){
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);

		
		 ConnectivityManager conn = null;
         conn =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()){
        	 return true;
        }
         else if (networkInfo.isConnectedOrConnecting ()){
        	 //attende 5 secondi 
        	 long startTime = System.currentTimeMillis();
             long endTime = System.currentTimeMillis();
             // Polls the Wi-Fi state continuously for up to 5000 ms.
             while(!networkInfo.isConnected() && (endTime-startTime)<5000 ){
            	 networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            	 endTime = System.currentTimeMillis();
             }
             if (networkInfo.isConnected())
            	 return true;
             else return false;

		    }
		else {
			return false;
		}
			
	
	}
	
	
	public static boolean wifiOff(){
		
		if(wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
		return true;
	}
	
	public static int wifiTest(){ //-1=errore, 0=spento, 1=acceso ma non connesso, 2=acceso e connesso
		try{
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager.isWifiEnabled()){ 
				ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(networkInfo.isConnected()) {
					return 2;
				}
				else if (networkInfo.isConnectedOrConnecting ()){
					 //attende 5 secondi 
					 long startTime = System.currentTimeMillis();
					 long endTime = System.currentTimeMillis();
					 while(!networkInfo.isConnected() && (endTime-startTime)<5000 ){
			            	 networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			            	 endTime = System.currentTimeMillis();
					 }
					 if (networkInfo.isConnected())
				            	 return 2;
					 else return 1;
				}
			 else return 1;

			}	
			else return 0;
		}
		catch (Exception e) {Log.i("WIFITEST", e.toString()); return -1;}
	}
	
}
