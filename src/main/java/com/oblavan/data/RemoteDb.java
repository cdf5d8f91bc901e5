/*
 * Connects to a SQL Server database through the jTDS JDBC driver and runs plain queries, updates,
 * prepared inserts and one fixed stored-procedure call over that single connection. dbConnect must
 * succeed before the other methods, since they all use the conn field it sets; disconnect closes
 * that connection.
 */
package com.oblavan.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

public class RemoteDb extends Object{
	 
	Connection conn = null;
	String DB_ServerName="192.168.0.2:1433", DB_Name="SGX_RETAIL", DB_LoginName="sa", DB_LoginPassword="YOUR_DB_PASSWORD";
	
	/*FUNZIONE: dbConnect
	 * DESCRIZIONE: effettua la connessione al database
	 * OUTPUT: String
	 */
	public String dbConnect(){
		// Returns "connesso" on success and otherwise the exception text; callers compare the
		// result against "connesso".
		String ConnessioneRiuscita="Non connesso...";
		try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			conn = DriverManager.getConnection("jdbc:jtds:sqlserver://" + DB_ServerName.trim() + "//" + DB_Name.trim()+";ssl=request;", DB_LoginName.trim(), DB_LoginPassword.trim());							
			System.out.println("connected");
			ConnessioneRiuscita="connesso";
		} catch (Exception e) {			
			e.printStackTrace();
			ConnessioneRiuscita=e.toString();
		}
		return ConnessioneRiuscita;		
	}
	
	public ResultSet select(String query)  throws SQLException {

		// The Statement stays open because closing it would also close the returned ResultSet.
		Statement stm = conn.createStatement();
		
		return stm.executeQuery(query);
	}  
	
	public int insert(String query) throws SQLException {

		Statement stm = conn.createStatement();
		
		int row = stm.executeUpdate(query); 
		stm.close();
		
		return row;
	} 
	
	public PreparedStatement doCompile(String query) throws SQLException {		          
		return conn.prepareStatement(query);
	}
	
	/**
	 * Binds each value as a string at 1-based positions through toString, so null entries throw.
	 * The statement from doCompile is left open for reuse.
	 */
	public void insert(String query,ArrayList<Object> valori, PreparedStatement stm) throws SQLException {
				
        for(int i=0;i<valori.size();i++)	        		 
      	  	stm.setString((i+1), valori.get(i).toString());
        stm.executeUpdate();   
	} 
	
	public void doStoreProcedure(String proc_name) throws SQLException  { 
		
		// Passes three fixed integer inputs and registers the fourth parameter as an integer
		// output.
		CallableStatement stm = conn.prepareCall("{call dbo.Tsp_Cmd_ApriComanda(? , ? , ? , ?)}");
		stm.getConnection();
		
		stm.setInt(1, 11);
		stm.setInt(2, 5);
		stm.setInt(3, 6);
		stm.registerOutParameter(4, Types.INTEGER);
		stm.execute();
		stm.getInt(4);
		stm.close();
		}  
	
	
	public void disconnect() throws SQLException {
		if (conn != null)
			conn.close();		
	}  
	
	/**
	 * Reports true when no connection was made, when it is closed, or when the closed check itself
	 * fails.
	 */
	public boolean is_disconnected(){
		boolean res = false; 
		try {
			res = conn == null || conn.isClosed();
		} catch (SQLException e) {			
			e.printStackTrace();
			res = true;
		} 
		return res;
	}
}
