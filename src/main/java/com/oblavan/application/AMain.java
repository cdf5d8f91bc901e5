/*
 * Main menu screen. It sets up the menu tiles, enables or greys them according to the static
 * id_device value, and on a tap either opens a login dialog or starts server authentication. Its
 * public static fields are shared with other screens; APreferenze, for example, reads
 * current_id_cmdCameriere. These fields hold the current room and waiter ids, the device id and
 * description, the external files path, the MAC address and two tiles. Because static fields
 * outlive the activity, the exit button puts current_id_cmdSala and id_device back to their
 * starting values before finishing.
 */
package com.oblavan.application;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblavan.components.C_cmdMenu;
import com.oblavan.components.C_customDialog;
import com.oblavan.data.DataSource;
import com.oblavan.utility.AsyncClientServer;
import com.oblavan.utility.XWifiManager;

public class AMain extends Activity {
	public static ImageView btnAutenticazione;
	ImageView btnesci;
	public static String mac_adress;
	/**
	 * Starts at 4, which makes onCreate enable only the login tile; a value of -1 greys sync,
	 * preferences and login as well.
	 */
	public static int id_device = 4;
	public static String desc_device = Build.MODEL;
	public static String current_id_cmdSala = "",file_dir="";
	public static String current_id_cmdCameriere;		
	public static C_cmdMenu cmdMenuTavoli,cmdMenuPref;
	private C_cmdMenu cmdLogin, cmdMenuSync;
	private C_customDialog c_CustomLogin;
	ProgressBar progressAutenticazione;
	TextView txtAutenticazione;
	Button btnSincronizza, btnSeduta;
	public XWifiManager xwifimanager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);			
		
		// Path of the app's external files directory, kept in a static field for use from other
		// classes.
		file_dir=getExternalFilesDir(null).toString();
		
		DataSource local = new DataSource(this);
		local.open();		
		local.close();		
		
		setTitle("Trend Menù");
			
		xwifimanager = new XWifiManager (getApplicationContext());
		// Copies the address that XWifiManager has already read into the static field.
		mac_adress = xwifimanager.mac_adress;		
				
		
		cmdMenuTavoli =(C_cmdMenu) findViewById(R.id.cmdMenuTavoli2);		
		cmdMenuTavoli.activity_class = AElencoTavoli.class;
		cmdMenuTavoli.activity_padre = this;
		
		// Runs only when no room is set and id_device is -1; with the starting value 4, the tables
		// tile is greyed by the id_device 4 branch instead.
		if(current_id_cmdSala.equals("") && id_device== -1)
		{		
			cmdMenuTavoli.setEnabled(false);
			cmdMenuTavoli.setBackgroundResource(R.drawable.btnsale2_off);						
		}
		
		cmdMenuSync =(C_cmdMenu) findViewById(R.id.cmdMenuSync);		
		cmdMenuSync.activity_class = ADownload.class;
		cmdMenuSync.activity_padre = this;
		
		cmdMenuPref = (C_cmdMenu) findViewById(R.id.cmdPref);
		cmdMenuPref.activity_class = APreferenze.class;
		cmdMenuPref.activity_padre = this;	
		
		cmdLogin =(C_cmdMenu) findViewById(R.id.cmdLogin);
		
		btnAutenticazione = (ImageView) findViewById(R.id.btnAutenticazione2);	
		// Authentication starts disabled, and when id_device is 4 it also shows its off image.
		btnAutenticazione.setEnabled(false);					
		
			
		if(id_device== -1)
		{			
			cmdMenuSync.setEnabled(false);
			cmdMenuPref.setEnabled(false);
			cmdLogin.setEnabled(false);	
			
			cmdMenuSync.setBackgroundResource(R.drawable.btnsync2_off);
			cmdLogin.setBackgroundResource(R.drawable.btnlogin_off);
			cmdMenuPref.setBackgroundResource(R.drawable.btnpref_off);	
		}					
		// Worked case for the default value 4: sync, preferences and tables are disabled and drawn
		// as off, while login stays enabled.
		if(id_device== 4)
		{			
			cmdMenuSync.setEnabled(false);
			cmdMenuPref.setEnabled(false);
			cmdLogin.setEnabled(true);		
			cmdMenuTavoli.setEnabled(false);
			
			cmdMenuSync.setBackgroundResource(R.drawable.btnsync2_off);
			btnAutenticazione.setImageResource(R.drawable.autenticazione_off);
			cmdMenuTavoli.setBackgroundResource(R.drawable.btnsale2_off);
			cmdMenuPref.setBackgroundResource(R.drawable.btnpref_off);	
		}		
		
		cmdLogin.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
                c_CustomLogin=new C_customDialog(v.getContext(),R.drawable.white_blue_gradient);
				c_CustomLogin.setContentView(R.layout.login);
				c_CustomLogin.xcustom_login();
				// Keeps the dialog open when the user taps outside it.
				c_CustomLogin.setCanceledOnTouchOutside(false);
				c_CustomLogin.show();
			}
		});				
		
		btnesci= (ImageView)findViewById(R.id.cmdMenuEsci);
		progressAutenticazione = (ProgressBar) findViewById(R.id.progressBar1);
		txtAutenticazione = (TextView) findViewById(R.id.txtAutenticazione);	
		
		btnesci.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Restores the starting values, since these static fields would otherwise carry
				// over into the next launch in the same process.
				current_id_cmdSala="";
				id_device=4;
				finish();				
			}
		});
		
		btnAutenticazione.setOnClickListener(new View.OnClickListener() 
		{						
			public void onClick(View v) 
			{
				//ASYNC AUTENTICAZIONE CLIENTE - SERVER
				AsyncClientServer asyncClientServer = new AsyncClientServer();					
				asyncClientServer.autenticazione(v.getContext());		
				// Authentication is disabled so it cannot start twice, and the sync and login
				// tiles are enabled as soon as the asynchronous call has been started.
				btnAutenticazione.setEnabled(false);
				btnAutenticazione.setBackgroundResource(R.drawable.autenticazione_off);					
				cmdMenuSync.setEnabled(true);
				cmdLogin.setEnabled(true);
				cmdMenuSync.setBackgroundResource(R.drawable.btnsync2);
				cmdLogin.setBackgroundResource(R.drawable.btnlogin);
			}
		});		
    }  
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
	
}
