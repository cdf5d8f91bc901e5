/*
 * Copies dining-table rows and table-state rows from a server ResultSet into the local cmdTavolo
 * and cmdStatoTavolo tables. Each download method opens its own DataSource and starts a
 * transaction. It then deletes the rows it is about to replace and inserts one local row per
 * remaining result row. On success it marks the transaction successful before ending it; on a read
 * error or a null it ends the transaction without that mark. The ResultSet is read forward from
 * its current cursor to its end and is not closed here.
 */
package com.oblavan.application;

import android.content.Context;

import com.oblavan.data.DataSource;
import com.oblavan.data.RemoteDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ETavolo {


    /**
     * Context handed to every DataSource that this class creates.
     */
    Context context;

    DataSource local;
    RemoteDb db;


    AElencoTavoli elencoTavoli;

    /**
     * Builds a DataSource for the field; the download methods create and use their own.
     */
    public ETavolo(Context c) {
        this.context= c;
        local =new DataSource(context);
    }

    /**
     * Replaces the whole cmdTavolo table with the rows in res.
     */
    public void download(ResultSet res)
    {
        ArrayList<Object> valori=new ArrayList<Object>();
        // This local shadows the field, so the connection opened here is closed by the same call.
        DataSource local=new DataSource(context);
        try {
            local.open();
            // the delete is undone with the rest if reading the server's rows fails
            local.start_trans();
            local.doQuery("DELETE FROM cmdTavolo");


            while (res.next())
            {
                // The list is reused for every row, so clearing it keeps exactly eleven values per
                // insert.
                valori.clear();
                valori.add(res.getString("Id"));
                // A null in any trimmed column throws NullPointerException, which undoes the
                // download like a read error.
                valori.add(res.getString("CdcmdTavolo").trim());
                valori.add(res.getString("CdcmdSala").trim());
                valori.add(res.getString("Descrizion").trim() );
                valori.add(res.getString("Coperti"));
                valori.add(res.getString("Sequenza"));
                valori.add(res.getString("CdcmdStatoTavolo").trim());
                valori.add(res.getString("Id_cmdTavolo_Master"));
                valori.add(res.getString("Forma"));
                valori.add(res.getString("Note"));
                // The server state code is added a second time, so one value fills both
                // CdcmdStatoTavolo and CdcmdStatoTavolo_Server.
                valori.add(res.getString("CdcmdStatoTavolo").trim());
                // The column order must match the order of the values added above, one per
                // placeholder.
                String local_query="INSERT INTO cmdTavolo (Id, CdcmdTavolo, CdcmdSala, Descrizion, Coperti, Sequenza, CdcmdStatoTavolo, Id_cmdTavolo_Master, Forma, Note,CdcmdStatoTavolo_Server)  VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                local.doInsert(local_query, valori );


            }
            local.success_trans();
            local.end_trans();
        } catch (SQLException | NullPointerException e) {
            // Ending the transaction without success_trans leaves the earlier delete and inserts
            // uncommitted.
            local.end_trans();
            e.printStackTrace();
        }
        // Runs after both the normal and the caught path, so the connection is closed either way.
        local.close();
    }
    /**
     * Replaces only the tables of one hall: the delete keeps rows whose hall code differs from the
     * code of the cmdSala row whose id equals sala.
     */
    public void download(ResultSet res, String sala)
    {
        ArrayList<Object> valori=new ArrayList<Object>();
        DataSource local=new DataSource(context);
        try {
            local.open();
            local.start_trans();
            local.doQuery("DELETE FROM cmdTavolo where cdcmdsala=(select cdcmdSala from cmdSala where id="+sala+")");


            while (res.next())
            {
                valori.clear();
                valori.add(res.getString("Id"));
                valori.add(res.getString("CdcmdTavolo").trim());
                valori.add(res.getString("CdcmdSala").trim());
                valori.add(res.getString("Descrizion").trim() );
                valori.add(res.getString("Coperti"));
                valori.add(res.getString("Sequenza"));
                valori.add(res.getString("CdcmdStatoTavolo").trim());
                valori.add(res.getString("Id_cmdTavolo_Master"));
                valori.add(res.getString("Forma"));
                valori.add(res.getString("Note"));
                valori.add(res.getString("CdcmdStatoTavolo").trim());
                String local_query="INSERT INTO cmdTavolo (Id, CdcmdTavolo, CdcmdSala, Descrizion, Coperti, Sequenza, CdcmdStatoTavolo, Id_cmdTavolo_Master, Forma, Note,CdcmdStatoTavolo_Server)  VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                local.doInsert(local_query, valori );


            }
            local.success_trans();
            local.end_trans();
        } catch (SQLException | NullPointerException e) {
            local.end_trans();
            e.printStackTrace();
        }
        local.close();
    }

    /**
     * Replaces the whole cmdStatoTavolo table with the state rows in res.
     */
    public void download_stati(ResultSet res)
    {
        ArrayList<Object> valori=new ArrayList<Object>();
        DataSource local =new DataSource(context);
        try {
            local.open();
            local.start_trans();
            local.doQuery("DELETE FROM cmdStatoTavolo");
            while (res.next())
            {
                    valori.clear();
                    valori.add(res.getString("Id"));
                    valori.add(res.getString("CdcmdStatoTavolo").trim());
                    valori.add(res.getString("Descrizion").trim());
                    valori.add(res.getString("CdColore").trim());
                    // The two successor codes are not trimmed, so a null in them is stored as is
                    // instead of throwing.
                    valori.add(res.getString("CdcmdStatoTavolo_Successivo"));
                    valori.add(res.getString("CdcmdStatoTavolo_Successivo_Asporto"));
                    String local_query="INSERT INTO cmdStatoTavolo (Id,CdcmdStatoTavolo,Descrizion,CdColore,CdcmdStatoTavolo_Successivo,CdcmdStatoTavolo_Successivo_Asporto) VALUES(?,?,?,?,?,?)";
                    local.doInsert(local_query, valori);
            }
            local.success_trans();
            local.end_trans();
            }catch(SQLException | NullPointerException e)
            {
                local.end_trans();
                e.printStackTrace();
            }
            local.close();


        }

    }
