package com.oblavan.utility;

import android.content.Context;
import android.os.AsyncTask;

public class _AsyncClientServer extends AsyncTask<Integer, Integer, String> {
	
	//-------------------------------------
	//--  Async Wifimanager	           --
	//-------------------------------------
	// Apre il WIFIMANAGER
	// Chiude il wifi manager al completamento del task
	//--------------------------------------	
    private Context context;

	public _AsyncClientServer(Context context) {
		this.context=context;
	}

	protected void onPreExecute() {
		XWifiManager.context=context;
		// Counted before the background work starts, so Wi-Fi stays on until onPostExecute
		// decrements it.
		synchronized (XWifiManager.class) { XWifiManager.inCoda=XWifiManager.inCoda+1; }
    }

	protected String doInBackground(Integer... Urls) {
		
		// Spins without sleeping until another holder gives the slot back, and takes it in the
		// same locked step.
		boolean preso = false;
		while (!preso)
			synchronized (XWifiManager.class) {
				preso = XWifiManager.semaforo>0;
				if (preso)
					XWifiManager.semaforo=XWifiManager.semaforo-1;
			}
		
		System.out.println("SEMAFORO-->"+ XWifiManager.semaforo);
		
		if (XWifiManager.wifiTest()!=2) 
			XWifiManager.wifiOn();
		
		return "1";
	}

	protected void onPostExecute(String result) {
		
		synchronized (XWifiManager.class) {
			XWifiManager.semaforo=XWifiManager.semaforo+1;
			System.out.println("SEMAFORO-->"+ XWifiManager.semaforo);
		
			XWifiManager.inCoda=XWifiManager.inCoda-1;
			// Only the last task still queued switches the radio off.
			if (XWifiManager.inCoda==0)
				XWifiManager.wifiOff();
		}
	}


}
