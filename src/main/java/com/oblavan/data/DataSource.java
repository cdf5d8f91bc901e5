/*
 * Wraps one local SQLite database, opened through SqlLiteHelper, and passes raw SQL, compiled
 * inserts, table queries and transaction control straight to it. open must run before any other
 * method, because each one uses the database field it sets. Transactions go start_trans, then
 * success_trans once the work succeeds, then end_trans; ending without marking success rolls the
 * work back.
 */
package com.oblavan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class DataSource  {
	  private SQLiteDatabase database;
	  private SqlLiteHelper dbHelper; 
	  private String[] allColumns = {"_id", "comment"};
	  
	  public DataSource(Context context) {
	    dbHelper = new SqlLiteHelper(context);
	  }
	  
	  /**
	   * A failure to open is only printed, so the database field keeps its earlier value, which is
	   * null on first use.
	   */
	  public void open() throws SQLException {	
		  try {
			    database = dbHelper.getWritableDatabase();
			    database.setLockingEnabled(false);
		  }catch (Exception e){
			  e.printStackTrace();
		  }
	  }
	  
	  public void doQuery(String query) throws SQLException {
		  database.execSQL(query);
	  }
	  
	  public Cursor doGenericQuery(String query) throws SQLException {
		  return database.rawQuery(query, null);
	  }
	  
	  /**
	   * Binds values to 1-based placeholders: non-null entries must be Strings and null binds SQL
	   * NULL, so ["a", null] gives ?1 = 'a' and ?2 = NULL. The statement is closed after its
	   * single insert.
	   */
	  public void doInsert(String query, ArrayList<Object> valori) throws SQLException {		          
			SQLiteStatement stm = database.compileStatement(query);	  
	          for(int i=0;i<valori.size();i++){	        	 
	        	  if (valori.get(i)!=null)
	        		  stm.bindString((i+1), (String)valori.get(i));
	        	  else
	        		  stm.bindNull(i+1);
	          }	 
		      stm.executeInsert();   
		      stm.close();
	  }
	  
	  /**
	   * Reuses a statement from doCompile across calls without closing it. Every value goes
	   * through toString, so none may be null.
	   */
	  public void doInsert2(ArrayList<Object> valori, SQLiteStatement stm) throws SQLException {		          
	          for(int i=0;i<valori.size();i++)	        		 
	        	  	stm.bindString((i+1), valori.get(i).toString());
	          stm.executeInsert();   
	  }
	  
	  public SQLiteStatement doCompile(String query) throws SQLException {		          
		  return database.compileStatement(query);
	  }
	  
	  public void start_trans(){
		  database.beginTransaction();
	  }
	  
	  public void end_trans(){
		  database.endTransaction();
	  }
	  
	  public void success_trans(){
		  database.setTransactionSuccessful();
	  }
	  
	  /**
	   * Selection arguments are always null, so selection must carry its values inline.
	   */
	  public Cursor doSelect(String table,String[] columns,String selection,String groupBy,
              String having, String orderBy,String limit) throws SQLException{
	  
		  return database.query(table, columns, selection, null, groupBy,
                  having, orderBy,limit);
	  }
	  
	  public void close() {
	    dbHelper.close();
	  }
	}
