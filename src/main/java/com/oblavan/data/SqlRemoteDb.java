/*
 * Runs one remote SQL Server operation per instance on an AsyncTask background thread: a select,
 * an update, a stored-procedure call, or a list of these. Callers call setConnection first, then
 * one of setQuery, setStoreProcedure or setMultipleQuery, which store the request and start the
 * task; an AsyncTask instance can run only once. doInBackground requests Wi-Fi, connects,
 * dispatches on DB_Operation, hands the result to the calling activity and closes the connection.
 * onPostExecute then releases Wi-Fi on the UI thread.
 */
package com.oblavan.data;

import android.os.AsyncTask;

import com.oblavan.components.C_Base_Activity;
import com.oblavan.utility.XWifiManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

public class SqlRemoteDb extends AsyncTask <Integer, Integer, String>{
	String DB_ServerName ;
	String DB_Name;        
	String DB_LoginName;   
	String DB_LoginPassword; 	    
	
	//VARIABILE CHE CONTIENE LA QUERY DA ESEGUIRE
	String DB_Query;
	/**
	 * Each entry is {operation code, SQL text, stored-procedure parameter list} and is read by
	 * doMultipleQuery.
	 */
	ArrayList<Object[]> DB_AL_Query;
	/**
	 * Each entry is {type code, value or null, 1 if output} and is read by doStoreProcedure.
	 */
	ArrayList<Object[]> DB_AL_Param;
	//VARIABILE CHE CONTIENE LA CONNESSIONE
    Connection DB_Connection=null;
    //VARIABLE CHE CONTIENE IL RISULTATO
    Object DB_Result;
    //VARIABILE CHE IDENTIFICA l'operazione
    int DB_Operation; 
    
    C_Base_Activity ObjCaller;    
    
   
    public SqlRemoteDb(C_Base_Activity ObjCaller){
        this.ObjCaller = ObjCaller;       
    }       
    
    protected void onPreExecute() {  
    	
    }
    
	@Override
	protected String doInBackground(Integer... Urls) {		
		DB_Result=null;
		XWifiManager.richiedi_WiFi();		
		// The operation runs only when a connection exists and wifiTest returns 2; otherwise the
		// caller receives null. Codes 1, 3, 5 and 8 pick the operation, and any other code also
		// yields null.
		if (dbConnect()){
			if (XWifiManager.wifiTest()==2){
				switch (DB_Operation){
				case 1: DB_Result=doSelect();break;
				case 3: DB_Result=doUpdate();break;
				case 5: DB_Result=doStoreProcedure();break;
				case 8: DB_Result=doMultipleQuery();break; 
				}  
			}
		} 		
		ObjCaller.onPostExecute(DB_Result);
		// The caller has read the results: the task's connection is closed with them.
		try {
			if (DB_Connection != null)
				DB_Connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "1";
	}
	
	@Override
    protected void onPostExecute(String result) {
		XWifiManager.rilascia_WiFi(); 
    }
	
	
	public void setOperationMode(int DB_Operation) {
		this.DB_Operation = DB_Operation;
	}
	
	public void setDbQuery(String DB_Query) {
		this.DB_Query = DB_Query;
	}
	
	/**
	 * Values are trimmed here, so none may be null. They must be set before the task runs, because
	 * dbConnect reads them.
	 */
	public void setConnection(String DB_ServerName, String DB_Name, String DB_LoginName, String DB_LoginPassword) {
		this.DB_ServerName = DB_ServerName.trim();
		this.DB_Name = DB_Name.trim();        
		this.DB_LoginName = DB_LoginName.trim();   
		this.DB_LoginPassword = DB_LoginPassword.trim();
	}
	
	public void setQuery(String query, int DB_Operation){
		this.DB_Operation=DB_Operation;
		DB_Query=query;
		this.execute();
	}
	
	public void setMultipleQuery(ArrayList<Object[]> DB_AL_Query){
		this.DB_Operation=8;
		this.DB_AL_Query=DB_AL_Query;
		this.execute();
	}
	
	public void setStoreProcedure(ArrayList<Object[]> DB_AL_Param, String DB_Query){
		this.DB_Operation=5;
		this.DB_Query=DB_Query;
		this.DB_AL_Param=DB_AL_Param;
		this.execute();
	}
		
	/*FUNZIONE: dbConnect
	 * DESCRIZIONE: effettua la connessione al database
	 * OUTPUT: boolean
	 */
	private boolean dbConnect(){
		try {
			// An open connection is reused; a new one is made only when none exists or the current
			// one is closed.
			if (DB_Connection==null || DB_Connection.isClosed()){
				
				try {
					
					Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
					
					DB_Connection = DriverManager.getConnection("jdbc:jtds:sqlserver://" + DB_ServerName + "/" + DB_Name+";ssl=request;", DB_LoginName, DB_LoginPassword);					
					
					return true;
					
				} catch (Exception e) {			
					e.printStackTrace();					
					return false;
				}
				
			}else
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return true;
		}					
	}	
	
	/**
	 * The Statement is left open because closing it would close the returned ResultSet. A failed
	 * query returns null.
	 */
	private ResultSet doSelect(){
		ResultSet res=null;
	    
		setOperationMode(1);
		
		try {
			Statement stm = DB_Connection.createStatement();    			
			res = stm.executeQuery(DB_Query); 			
		} catch (SQLException e) {
			e.printStackTrace();
		}			
		
		return res;     	
	}
	
	// null when the update fails, else the number of rows changed
	private Integer doUpdate(){
		Integer res=null;
	    
		setOperationMode(3);
		
		try {
			Statement stm = DB_Connection.createStatement();
			res = stm.executeUpdate(DB_Query);
			stm.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		
		return res;     	
	}
	
	/**
	 * Runs the entries in order on one connection, setting DB_Query and DB_AL_Param for each. It
	 * collects one result per entry with code 1, 3 or 5; entries with other codes add nothing, so
	 * later results move to lower indexes. For entries {1, sel, null} and {5, proc, params}, the
	 * list holds a ResultSet and then the procedure's result.
	 */
	private ArrayList<Object> doMultipleQuery(){
		ArrayList<Object[]> res=new ArrayList<Object[]>() ;		
		ArrayList<Object> res_item=new ArrayList<Object>();		
		
		for (int i=0; i<DB_AL_Query.size();i++){
			
			int op_mode = Integer.valueOf(DB_AL_Query.get(i)[0].toString());
			String query = DB_AL_Query.get(i)[1].toString();
			ArrayList<Object[]> param = (ArrayList<Object[]>)DB_AL_Query.get(i)[2];
			
			DB_Query=query;
			DB_AL_Param = param;
			
			switch (op_mode){				
				case 1:	res_item.add(doSelect());	break;
				case 3:	res_item.add(doUpdate());	break;
				case 5:	res_item.add(doStoreProcedure());	break;				
			}
		}	
		return res_item;     	
	}
	
	/**
	 * Builds "{call " + DB_Query + "}", so DB_Query holds the procedure name with its placeholder
	 * list. Parameters bind at 1-based positions in list order.
	 */
	private Object doStoreProcedure(){
		ResultSet res=null;
		ArrayList<Object> out_params = new ArrayList<Object>();
		
		try {
			CallableStatement stm = DB_Connection.prepareCall("{call " + DB_Query + "}");
			
			for (int i=0;i<DB_AL_Param.size();i++){				
				
				// Type code 0 binds an int and registers INTEGER output; 1 binds a string with
				// CHAR, 2 a string with BIT, and 3 a string with NUMERIC. A null value is bound as
				// a null string. For {0, "11", 0}, position 1 gets int 11 as input only. Any other
				// code leaves the position unbound.
				switch (Integer.parseInt(DB_AL_Param.get(i)[0].toString())){
					
					case 0:
						if (DB_AL_Param.get(i)[1]!=null)
							stm.setInt(i+1,Integer.parseInt(DB_AL_Param.get(i)[1].toString()));
						else
							stm.setString(i+1,null);					
						if (Integer.parseInt(DB_AL_Param.get(i)[2].toString())==1)
							stm.registerOutParameter(i+1, Types.INTEGER);
					break;
					
					case 1:
						if (DB_AL_Param.get(i)[1]!=null)
							stm.setString(i+1,DB_AL_Param.get(i)[1].toString());
						else
							stm.setString(i+1,null);					
						if (Integer.parseInt(DB_AL_Param.get(i)[2].toString())==1)
							stm.registerOutParameter(i+1, Types.CHAR);
					break;
					
					case 2:
						if (DB_AL_Param.get(i)[1]!=null)
							stm.setString(i+1,DB_AL_Param.get(i)[1].toString());
						else
							stm.setString(i+1,null);					
						if (Integer.parseInt(DB_AL_Param.get(i)[2].toString())==1)
							stm.registerOutParameter(i+1, Types.BIT);
					break;
					
					case 3:
						if (DB_AL_Param.get(i)[1]!=null)
							stm.setString(i+1,DB_AL_Param.get(i)[1].toString());
						else
							stm.setString(i+1,null);					
						if (Integer.parseInt(DB_AL_Param.get(i)[2].toString())==1)
							stm.registerOutParameter(i+1, Types.NUMERIC);
					break;
					
				}
			}			
			
			// When the first result is a result set, it is returned as is and output parameters
			// are not read. Otherwise outputs are collected in parameter order, so params {0,
			// "11", 0} and {0, null, 1} yield a list holding the integer from position 2.
			if ( stm.execute())
		         return stm.getResultSet();
		    else {
		    	for (int i=0;i<DB_AL_Param.size();i++){
			    	if (Integer.parseInt(DB_AL_Param.get(i)[2].toString())==1){
			    		switch (Integer.parseInt(DB_AL_Param.get(i)[0].toString())){
				    		case 0: out_params.add(stm.getInt(i+1));break;
				    		case 1: out_params.add(stm.getString(i+1));break;
				    		case 2: out_params.add(stm.getBoolean(i+1));break;
				    		case 3: out_params.add(stm.getBigDecimal(i+1));break;
			    		}
			    	}
		    	}
		    	stm.close();
		        return out_params;
		    }
		     
			 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Reached only after an SQLException, so it returns null.
		return res;     	
	}
	
		
}
