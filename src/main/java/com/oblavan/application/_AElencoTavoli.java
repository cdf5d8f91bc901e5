/*
 * Shows the tables of a dining room as a grid of cells, one per table, whose drawable encodes the
 * table state and whether the local state matches the copy from the server. onCreate reads the
 * room linked to the current waiter from the local database and stores its id and offline flag as
 * tags on the title view. It then builds the icon menus and either posts updateSala, which queues
 * a remote query and reloads the grid every 20 seconds, or loads the grid once from local data.
 * load_tavoli turns cursor rows into an array read by ImageAdapter, which gives each cell a click
 * listener by state. That listener stores the cell's child index in num_tavolo, which the menu
 * actions then use to read the cell's tags and to write state codes locally and through
 * AsyncClientServer.
 */
package com.oblavan.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavan.components.C_Base_Activity;
import com.oblavan.components.C_customDialog;
import com.oblavan.data.DataSource;
import com.oblavan.data.SqlRemoteDb;
import com.oblavan.utility.AsyncClientServer;
import com.oblavan.utility.IconContextMenu;
import com.oblavan.utility.XWifiManager;

import java.sql.ResultSet;
import java.util.ArrayList;

/* ###################################################################################
 Questa Activity visualizza la lista dei tavoli della sala selezionata.

 ###################################################################################
 */
public class _AElencoTavoli extends C_Base_Activity {

    //region "Dichiarazione variabili"
    // Data
    static int table_width;
    Button btnBack, btnRefresh;
    public static boolean salaOffline = false;
    /**
     * Application context set in onCreate; static so updateSala and onPostExecute can pass it on
     * without holding the activity.
     */
    public static Context context;
    public TextView txtTitle;
    /**
     * Replaced by a new adapter on every load_tavoli call.
     */
    public static ImageAdapter imageadapter;
    /**
     * Static grid read by the menu actions through getChildAt(num_tavolo), so it must be the grid
     * currently on screen.
     */
    static GridView grdTavoli;
    public static WindowManager windowsManager;
    DataSource local;
    /**
     * Ids passed to each IconContextMenu constructor, one per menu.
     */
    private final int libero_context_menu_id = 1;
    private final int inAttesa_context_menu_id = 2;
    private final int occupato_context_menu_id = 3;
    private final int conto_context_menu_id = 4;
    private final int preconto_context_menu_id = 5;
    private final int daPulire_context_menu_id = 6;
    private final int prenotato_context_menu_id = 7;
    ImageView wifi_ico;
    /**
     * Carries the self-rescheduling updateSala cycle; every path that leaves the screen or picks
     * another room removes it.
     */
    private Handler mHandler = new Handler();
    private IconContextMenu libero_ContextMenu = null;
    private IconContextMenu occupato_ContextMenu = null;
    private IconContextMenu prenotato_ContextMenu = null;
    private IconContextMenu daPulire_ContextMenu = null;
    private IconContextMenu inAttesa_ContextMenu = null;
    /**
     * Child index of the tapped cell inside the grid, not its adapter position; set by the lst
     * listeners before a menu opens and read by every menu action.
     */
    int num_tavolo;
    /**
     * Passed to SqlRemoteDb inside updateSala, where this would mean the Runnable.
     */
    _AElencoTavoli thisActivity = this;
    /**
     * Dialog built and shown by siedi.
     */
    C_customDialog l_InserisciCoperto;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elencotavoli);

        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Kept in the static field because updateSala reloads the grid with it.
        context = getApplicationContext();
        windowsManager = getWindowManager();
        onSuccessMessage = "Sala aggiornata";

        // Riferimento a questa activity
        thisActivity = this;

        //region "links all views"
        grdTavoli = (GridView) findViewById(R.id.grdTavoli);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        // One DataSource for the activity, opened and closed around each query.
        local = new DataSource(this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        //endregion

        //region "links all event"
        btnBack.setOnClickListener(back);
        btnRefresh.setOnClickListener(refresh);
        //endregion

        //region "inizializzazione variabili"
        local.open();

        // One string holding three comma-separated expressions, so the cursor's columns 0, 1 and 2
        // are the room id, its description and its offline flag.
        String[] columns = {"cmdSala.Id, cmdSala.Descrizion, cmdSala.offline"};
        // Picks the settings row of the current waiter, joined to its room, with the waiter id
        // concatenated into the where clause.
        Cursor c = local.doSelect("cmdImpostazione join cmdSala on cmdSala.id = cmdImpostazione.id_cmdSala", columns, " id_cmdCameriere=" + AMain.current_id_cmdCameriere, null, null, null, null);
        // Only the first matching row is used; if none matches, the getString calls below fail on
        // a cursor past its end.
        c.moveToNext();

        local.close();
        // Room id and offline flag live as tags on the title view; all later code reads the
        // current room from there, and lstSelectSala rewrites them.
        txtTitle.setTag(R.string.Id_Sala, c.getString(0));
        txtTitle.setTag(R.string.Sala_offline, c.getString(2));
        txtTitle.setText(c.getString(1));
        c.close();
        //endregion

        txtTitle.setOnClickListener(this.lstSelectSala);

        //region "Inizializzazione ContextMenu"

        Resources res = getResources();
        // Item ids given here are the values the matching switch below receives, so an added item
        // needs a case with the same id.
        libero_ContextMenu = new IconContextMenu(this, libero_context_menu_id);
        libero_ContextMenu.addItem(res, "Siedi", R.drawable.sedia_ico, 1);
        libero_ContextMenu.addItem(res, "Unisci", R.drawable.accorpa_ico, 2);

        inAttesa_ContextMenu = new IconContextMenu(this, inAttesa_context_menu_id);
        inAttesa_ContextMenu.addItem(res, "Comanda", R.drawable.comanda_ico, 1);
        inAttesa_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 2);

        occupato_ContextMenu = new IconContextMenu(this, occupato_context_menu_id);
        occupato_ContextMenu.addItem(res, "Conto", R.drawable.conto_ico, 1);
        occupato_ContextMenu.addItem(res, "Comanda", R.drawable.comanda_ico, 2);
        occupato_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 3);

        prenotato_ContextMenu = new IconContextMenu(this, prenotato_context_menu_id);
        prenotato_ContextMenu.addItem(res, "Siedi", R.drawable.sedia_ico, 1);
        prenotato_ContextMenu.addItem(res, "Unisci", R.drawable.accorpa_ico, 2);
        prenotato_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 3);

        daPulire_ContextMenu = new IconContextMenu(this, daPulire_context_menu_id);
        daPulire_ContextMenu.addItem(res, "Libera", R.drawable.tav_libero_ico, 1);
        //endregion

        wifi_ico = (ImageView) findViewById(R.id.wifi_ico);

        //region "ContextMenu: Definisce tutte le voci di menu"

        // SETTA LA VOCE DI MENU NEL MENU LIBERO
        libero_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                // Free table: 1 seats guests, 2 joins tables.
                switch (menuId) {
                    case 1:
                        siedi();
                        break;
                    case 2:
                        unisci();
                        break;
                    default:
                        break;
                }
            }
        });

        // SETTA LA VOCE DI MENU NEL MENU OCCUPATO
        occupato_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                // Occupied table: 1 asks for the bill, 2 opens the existing order, 3 frees the
                // table.
                switch (menuId) {
                    case 1:
                        conto();
                        break;
                    case 2:
                        read_comanda();
                        break;
                    case 3:
                        libera();
                        break;
                    default:
                        break;
                }
            }
        });

        // SETTA LA VOCE DI MENU NEL MENU INATTESA
        inAttesa_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                // Waiting table: 1 opens the order and marks it occupied, 2 frees the table.
                switch (menuId) {
                    case 1:
                        comanda();
                        break;
                    case 2:
                        libera();
                        break;
                    default:
                        break;
                }
            }
        });

        // SETTA LA VOCE DI MENU NEL MENU A PRENOTATO
        prenotato_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                // Booked table: same first two items as a free one, plus 3 to free it.
                switch (menuId) {
                    case 1:
                        siedi();
                        break;
                    case 2:
                        unisci();
                        break;
                    case 3:
                        libera();
                        break;
                    default:
                        break;
                }
            }
        });

        // SETTA LA VOCE DI MENU NEL MENU A PULIRE
        daPulire_ContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                // A table to clean offers only freeing it.
                switch (menuId) {
                    case 1:
                        libera();
                        break;
                    default:
                        break;
                }
            }
        });
        //endregion

        //region "se la sala non è offline ricarica i tavoli partendo dal server, altrimenti partendo da quelli locali"
        if (txtTitle.getTag(R.string.Sala_offline).toString().equals("0")) {
            // Online room (flag "0"): asks for WiFi, runs updateSala at once so it queues its own
            // repeats, and shows the WiFi icon.
            XWifiManager.richiedi_WiFi();
            mHandler.post(updateSala);
            set_wifi_ico_visibility(View.VISIBLE);
        } else {
            // Offline room: a single load from local data, with no periodic refresh.
            load_tavoli(getApplicationContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
        }
        //endregion
    }

    @Override
    public void onPostExecute(Object result) {
        // The result must be a list whose first element is a ResultSet; any other shape fails the
        // casts here.
        ETavolo tavolo = new ETavolo(_AElencoTavoli.context);
        tavolo.download((ResultSet) ((ArrayList) result).get(0));

    }

    //region "A CONTEXT MENU EVENTI: SIEDI"
    private void siedi() {
        // Reads the tapped cell's tags, so num_tavolo must have been set by a lst listener first.
        ArrayList<Object> xParametri = new ArrayList<Object>();
        xParametri.add(grdTavoli.getChildAt(num_tavolo).getTag(R.string.NumTavolo));
        xParametri.add(grdTavoli.getChildAt(num_tavolo).getTag(R.string.Coperti));
        xParametri.add(grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Tavolo));
        xParametri.add(grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Comanda));
        xParametri.add(txtTitle.getTag(R.string.Sala_offline));
        // visualizzo l'oggetto per inserire copetri.
        l_InserisciCoperto = new C_customDialog(this, R.drawable.white_blue_gradient);
        l_InserisciCoperto.setContentView(R.layout.plusminus);
        l_InserisciCoperto.setCanceledOnTouchOutside(false);
        l_InserisciCoperto.show();

    }
    //endregion

    //region "A CONTEXT MENU EVENTI: UNISCI"
    private void unisci() {
        // E' necessario spostare la comanda (tutto) di un tavolo nell'altro (comanda chiusa) e forzare il trasferimento al server.
    }
    //endregion

    //region "A CONTEXT MENU EVENTI: LIBERA"
    private void libera() {
        // Id of the tapped table from the cell's Id_Tavolo tag; a non-numeric tag makes parseInt
        // throw.
        int id_tavolo = Integer.parseInt(grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Tavolo).toString());

        //region "Aggiorno lo stato dell'ordine nel db locale"
        local.open();
        // State code 1 is written locally first; since the server copy column is not changed here,
        // the reload shows the async free drawable unless that column already holds 1.
        local.doQuery("Update cmdTavolo set cdCmdStatoTavolo = 1 Where Id = " + id_tavolo);
        local.close();
        //endregion

        //region "Aggiorno lo stato dell'ordine nel db remoto"
        AsyncClientServer asyncClientServer = new AsyncClientServer();
        // Sends the same state code 1 to the server for this table.
        asyncClientServer.cambia_stato(id_tavolo, 1, getApplicationContext());
        //endregion

        load_tavoli(getApplicationContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
    }
    //endregion

    //region "A CONTEXT MENU EVENTI: COMANDA"
    private void comanda() {
        // Stops the periodic refresh before leaving; onRestart posts it again for an online room.
        mHandler.removeCallbacks(updateSala);
        Intent i = new Intent(this, VOrdine.class);
        String num = grdTavoli.getChildAt(num_tavolo).getTag(R.string.NumTavolo).toString();
        String coperti = grdTavoli.getChildAt(num_tavolo).getTag(R.string.Coperti).toString();
        String id_CmdTavolo = grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Tavolo).toString();
        String id_CmdComanda = grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Comanda).toString();

        //region "Aggiorno lo stato dell'ordine nel db locale"
        local.open();
        // State 3 marks the table occupied once its order is opened.
        local.doQuery("Update CmdTavolo set CdcmdStatoTavolo=3 where id=" + id_CmdTavolo);
        local.close();
        //endregion

        //region "Aggiorno lo stato dell'ordine nel db remoto"
        AsyncClientServer asyncClientServer = new AsyncClientServer();
        // Same state code 3 sent to the server.
        asyncClientServer.cambia_stato(Integer.parseInt(id_CmdTavolo), 3, getApplicationContext());
        //endregion

        //region "Pass variables to VOrdine activity"
        i.putExtra("NumTavolo", num);
        i.putExtra("Coperto", coperti);
        i.putExtra("id_cmdTavolo", id_CmdTavolo);
        i.putExtra("id_cmdComanda", id_CmdComanda);
        i.putExtra("read", true);
        i.putExtra("offline", txtTitle.getTag(R.string.Sala_offline).toString());
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        //endregion
    }

    //endregion

    //region "A CONTEXT MENU EVENTI: READ COMANDA"
    private void read_comanda() {
        // Stops the refresh before opening the order; unlike comanda this leaves the table state
        // as it is.
        mHandler.removeCallbacks(updateSala);

        // For an online room this tag holds the Integer 0 set by load_tavoli, since no order id is
        // read there.
        String id_comanda = grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Comanda).toString();
        Intent i = null;

        i = new Intent(this, VOrdine.class);
        String num = grdTavoli.getChildAt(num_tavolo).getTag(R.string.NumTavolo).toString();
        String coperti = grdTavoli.getChildAt(num_tavolo).getTag(R.string.Coperti).toString();
        String id_CmdTavolo = grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Tavolo).toString();
        i.putExtra("NumTavolo", num);
        i.putExtra("Coperto", coperti);
        i.putExtra("id_cmdTavolo", id_CmdTavolo);
        i.putExtra("read", true);
        i.putExtra("id_cmdComanda", id_comanda);
        i.putExtra("offline", txtTitle.getTag(R.string.Sala_offline).toString());
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    //endregion

    //region "A CONTEXT MENU EVENTI: CONTO"
    private void conto() {
        // Asks for the bill by setting state 4 locally and on the server.
        String id_CmdTavolo = grdTavoli.getChildAt(num_tavolo).getTag(R.string.Id_Tavolo).toString();

        //region "Aggiorno lo stato dell'ordine nel db locale"
        local.open();
        local.doQuery("Update CmdTavolo set CdcmdStatoTavolo=4 where id=" + id_CmdTavolo);
        local.close();
        //endregion

        //region "Aggiorno lo stato dell'ordine nel db remoto"
        AsyncClientServer asyncClientServer = new AsyncClientServer();
        // The grid is not reloaded here, so the cell keeps its old drawable until the refresh
        // button or the next updateSala run.
        asyncClientServer.cambia_stato(Integer.parseInt(id_CmdTavolo), 4, getApplicationContext());
        //endregion
    }
    //endregion

    //region "Gestisce il WiFi_in_use"
    public void set_wifi_ico_visibility(int state) {
        wifi_ico.setVisibility(state);
    }
    //endregion

    //region "Metodo che carica i tavoli dal db locale"
    public void load_tavoli(Context context, boolean animation, String sala) {

        int num_elementi;

        // Own DataSource on the given context, separate from the activity's field.
        DataSource local = new DataSource(context);
        Cursor c = null;

        // se la sala è offline leggo anche l'ultima comanda locale di ogni tavolo,
        // altrimenti leggo solo i tavoli.
        if (txtTitle.getTag(R.string.Sala_offline).toString().equals("1")) {
            // Offline room: each table is joined to its highest cmdComanda id, taken as its latest
            // order, and to that order's row, filling columns 6 to 8 with order id, Id_server and
            // Sync_dettaglio.
            String[] colonne = {"T.CdcmdTavolo,T.Descrizion,T.CdcmdStatoTavolo,T.Coperti,T.id,T.CdcmdStatoTavolo_Server, mC.id as id_cmdComanda,C.Id_server,C.Sync_dettaglio,S.Id "};
            local.open();
            c = local.doSelect("cmdTavolo T left join (Select id_cmdTavolo, MAX(id) as id from cmdComanda group by Id_cmdTavolo) as mC on t.Id = mC.Id_cmdTavolo left join cmdComanda as C ON C.Id = Mc.id left join CmdSala as S on T.CdcmdSala = S.CdcmdSala", colonne, " S.id=" + sala, null, null, null, null);
            // Five slots per table: 0 drawable id, 1 table number, 2 covers, 3 table id, 4 order
            // id.
            num_elementi = 5;
        } else {
            // Online room: the constants null, 1 and 0 fill columns 6 to 8, so the loop reads the
            // same indexes and gets no order id, sync_testata 1 and sync_dettaglio "0".
            String[] colonne = {"T.CdcmdTavolo,T.Descrizion,T.CdcmdStatoTavolo,T.Coperti,T.id,T.CdcmdStatoTavolo_Server, null,1,0,S.Id "};
            local.open();
            c = local.doSelect("cmdTavolo T left join CmdSala as S on T.CdcmdSala = S.CdcmdSala", colonne, " S.id=" + sala, null, null, null, null);
            num_elementi = 5;
        }

        // One row per table returned by the query.
        Object[][] aTavoli = new Object[c.getCount()][num_elementi];

        //region "Ciclo tutti i tavoli ottenuti dal db"
        for (int i = 0; i < c.getCount(); i++) {
            // Moves from before the first row to row i; a null order id is stored as the Integer
            // 0.
            c.moveToNext();

            //region "Controllo se è presente l'id della comanda"
            if (c.getString(6) == null)
                aTavoli[i][4] = 0;
            else
                aTavoli[i][4] = c.getString(6);

            String sync_dettaglio;
            // A null Sync_dettaglio counts as "0", the value the occupied case needs for the plain
            // drawable.
            if (c.getString(8) == null)
                sync_dettaglio = "0";
            else
                sync_dettaglio = c.getString(8);

            int sync_testata;
            // A null Id_server becomes 0, which forces the async drawable for a waiting table.
            if (c.getString(7) == null)
                sync_testata = 0;
            else
                sync_testata = c.getInt(7);

            //endregion

            //region "Ciclo tutti gli stati di un tavolo per cambiare la gestione del context menu"
            switch (Integer.parseInt(c.getString(2).trim())) {

                //region "Stato 1 - Tavolo Libero"
                case 1:
                    // Each case compares the local state (column 2) with the server copy (column
                    // 5) after trimming; for example local "1" with server "3" gives
                    // tav_libero_async.
                    if (c.getString(2).trim().equals(c.getString(5).trim())) // controllo che il codice locale e remoto siano uguali
                        aTavoli[i][0] = R.drawable.tav_libero;
                    else
                        aTavoli[i][0] = R.drawable.tav_libero_async;
                    break;
                //endregion

                //region "Stato 2 - Tavolo InAttesa"
                case 2:
                    // A waiting table also needs a nonzero Id_server; online rooms always pass
                    // through the constant 1.
                    if (c.getString(2).trim().equals(c.getString(5).trim()) && sync_testata > 0) // controllo che il codice locale e remoto siano uguali
                        aTavoli[i][0] = R.drawable.tav_attesa;
                    else
                        aTavoli[i][0] = R.drawable.tav_attesa_async;
                    break;
                //endregion

                //region "Stato 3 - Tavolo Occupato"
                case 3:
                    // An occupied table also needs sync_dettaglio "0"; online rooms always pass
                    // through the constant "0".
                    if (c.getString(2).trim().equals(c.getString(5).trim()) && sync_dettaglio.equals("0")) // controllo che il codice locale e remoto siano uguali
                        aTavoli[i][0] = R.drawable.tav_occupato;
                    else
                        aTavoli[i][0] = R.drawable.tav_occupato_async;
                    break;
                //endregion

                //region "Stato 4 - Tavolo Conto"
                case 4:
                    // State 4 uses the ricconto drawables and state 5 the conto drawables.
                    if (c.getString(2).trim().equals(c.getString(5).trim()))
                        aTavoli[i][0] = R.drawable.tav_ricconto;
                    else
                        aTavoli[i][0] = R.drawable.tav_ricconto_async;
                    break;
                //endregion

                //region "Stato 5 - Tavolo Preconto"
                case 5:
                    if (c.getString(2).trim().equals(c.getString(5).trim()))
                        aTavoli[i][0] = R.drawable.tav_conto;
                    else
                        aTavoli[i][0] = R.drawable.tav_conto_async;
                    break;
                //endregion

                //region "Stato 6 - Tavolo Da Pulire"
                case 6:
                    if (c.getString(2).trim().equals(c.getString(5).trim()))
                        aTavoli[i][0] = R.drawable.tav_pulire;
                    else
                        aTavoli[i][0] = R.drawable.tav_pulire_async;
                    break;
                //endregion

                //region "Stato 7 - Tavolo Prenotato"
                case 7:
                    if (c.getString(2).trim().equals(c.getString(5).trim()))
                        aTavoli[i][0] = R.drawable.tav_prenotato;
                    else
                        aTavoli[i][0] = R.drawable.tav_prenotato_async;
                    break;
                //endregion

                default:
                    // Unknown state codes are drawn as a synced free table; a non-numeric state
                    // makes the parseInt above throw.
                    aTavoli[i][0] = R.drawable.tav_libero;
                    break;
            }
            //endregion

            //region "aggiungo i campi descrizione n_coperti e id"
            aTavoli[i][1] = c.getString(0);
            aTavoli[i][2] = c.getString(3);
            aTavoli[i][3] = c.getString(4);
            //endregion

        }
        //endregion

        c.close();
        local.close();

        /*
         * Getting screen metrics for placing items at appropriate places.
		 */
        DisplayMetrics metric = new DisplayMetrics();
        // Screen metrics size the columns so a row holds as many cells as possible within 70 to
        // 120 dp.
        windowsManager.getDefaultDisplay().getMetrics(metric);

        float density = metric.density;
        int width = metric.widthPixels;
        // Side margin in dp; 20 at density 1.5 and 15 at density 2, so a 720 px screen at density
        // 2 gives width_dp = 360 - 15 = 345.
        float space = (float) (20.0 * (1.5 / density));

        // converted width
        int width_dp = (int) ((width / density) - space);

        // standard width of table layout
        float std_column_space = 10;
        int max_table_width = 120;
        int min_table_width = 70;

		/*
		 * Here, I want to display table width as in range of 70 to 120.
		 * Therefore,
		 * 
		 * After calculations, whole tables should be divided in same number of
		 * column for both table widths (70 and 120)
		 */
        int n_column_max = (int) ((width_dp + std_column_space) / (float) (max_table_width + std_column_space));
        // Same count with 70 dp cells: 355 / 80 = 4.43, truncated to 4.
        int n_column_min = (int) ((width_dp + std_column_space) / (float) (min_table_width + std_column_space));

        // If both widths give the same count, the widest cell is used, converted to pixels.
        if (n_column_max == n_column_min){
            table_width = (int) (max_table_width * density);
            grdTavoli.setColumnWidth(table_width);
        } else {
            // Otherwise widths from 120 down to 70 are tried and the first that reaches
            // n_column_min wins; for 345 dp, 79 gives 3 and 78 gives 4, so cells are 78 dp, or 156
            // px at density 2.
            for (int i = max_table_width; i >= min_table_width; i--) {

                int n_column = (int) ((width_dp + std_column_space) / (float) (i + std_column_space));

                if (n_column == n_column_min){
                    table_width = (int) (i * density);
                    // Setting i to 0 ends the loop after the first match, keeping the widest
                    // fitting width.
                    i=0;
                    grdTavoli.setColumnWidth(table_width);
                }
            }
        }

        // table_width must be set before the adapter is built, because getView uses it as each new
        // cell's height.
        imageadapter = new ImageAdapter(context, aTavoli);
        grdTavoli.setAdapter(imageadapter);

        // Only the refresh button, updateSala and the offline onRestart path ask for the layout
        // animation.
        if (animation == true)
            grdTavoli.startLayoutAnimation();


        //region "onItemClick"
        grdTavoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Prints the tapped cell's Sequenza tag to standard output.
                System.out.println(v.getTag(R.string.Sequenza));
            }
        });
        //endregion
    }
    //endregion

    //region "Load adapter with data"
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Rows built by load_tavoli, in the slot order described there.
         */
        private Object[][] mTavoli;

        public ImageAdapter(Context c, Object[][] tavoli) {
            mTavoli = tavoli;
            mContext = c;
        }

        public int getCount() {
            return mTavoli.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtTavolo;
            // A new cell gets full column width and table_width as height; a recycled cell keeps
            // the height it was created with.
            if (convertView == null) {
                txtTavolo = new TextView(mContext);
                txtTavolo
                        .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, table_width));
            } else {
                txtTavolo = (TextView) convertView;
            }
            txtTavolo.setBackgroundColor(Color.TRANSPARENT);

            // Slot 0 holds a drawable id as an Integer; the string round trip turns it back into
            // an int.
            txtTavolo.setBackgroundResource(Integer
                    .parseInt(mTavoli[position][0].toString()));

            txtTavolo.setText(mTavoli[position][1].toString());
            txtTavolo.setTextColor(Color.BLACK);
            txtTavolo.setTypeface(null, Typeface.BOLD);
            txtTavolo.setTextSize(18);

            int drawableId = Integer.parseInt(mTavoli[position][0].toString());

            // A recycled cell drops the listener of the table it showed before, and every cell
            // carries its position as Sequenza.
            txtTavolo.setOnClickListener(null);
            txtTavolo.setClickable(false);
            txtTavolo.setTag(R.string.Sequenza, position);
            // Only some states get a listener: synced occupied, waiting and bill cells get none
            // here, and async cells are tappable only in an offline room (flag "1").
            switch (drawableId) {
                case R.drawable.tav_libero:
                    txtTavolo.setOnClickListener(lstTavoloLibero);
                    break;
                case R.drawable.tav_prenotato:
                    txtTavolo.setOnClickListener(lstTavoloPrenotato);
                    break;
                case R.drawable.tav_occupato:
                    txtTavolo.setTag(R.string.Sequenza, 3);
                    break;
                case R.drawable.tav_attesa:
                    txtTavolo.setTag(R.string.Sequenza, 2);
                    break;
                case R.drawable.tav_pulire:
                    txtTavolo.setOnClickListener(lstTavoloPulire);
                    break;
                // A joined table opens the same menu as a free one.
                case R.drawable.tav_accorpato:
                    txtTavolo.setOnClickListener(lstTavoloLibero);
                    break;
                // In an offline room an async occupied table opens the occupied menu, and an async
                // waiting table the waiting menu.
                case R.drawable.tav_occupato_async:
                    if (txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
                        txtTavolo.setOnClickListener(lstTavoloOccupato);
                    break;
                case R.drawable.tav_libero_async:
                    if (txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
                        txtTavolo.setOnClickListener(lstTavoloLibero);
                    break;
                case R.drawable.tav_prenotato_async:
                    if (txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
                        txtTavolo.setOnClickListener(lstTavoloPrenotato);
                    break;
                case R.drawable.tav_attesa_async:
                    if (txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
                        txtTavolo.setOnClickListener(lstTavoloAttesa);
                    break;
                case R.drawable.tav_pulire_async:
                    if (txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
                        txtTavolo.setOnClickListener(lstTavoloPulire);
                    break;
            }
            // These tags are what the menu actions read back through num_tavolo.
            txtTavolo.setTag(R.string.NumTavolo, mTavoli[position][1]);
            txtTavolo.setTag(R.string.Coperti, mTavoli[position][2]);
            txtTavolo.setTag(R.string.Id_Tavolo, mTavoli[position][3]);
            txtTavolo.setTag(R.string.Id_Comanda, mTavoli[position][4]);
            return txtTavolo;
        }

    }
    //endregion

    //region "onCreateOptionsMenu"
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    //endregion

    //region "onDestroy"
    @Override
    public void onDestroy() {
        // Removing the callbacks stops updateSala from posting itself again once the activity is
        // gone.
        super.onDestroy();
        // The periodic refresh ends with the screen.
        mHandler.removeCallbacks(updateSala);
    }
    //endregion

    //region "onRestart"
    @Override
    public void onRestart() {
        super.onRestart();
        // The offline path reloads from AMain.current_id_cmdSala, which lstSelectSala keeps in
        // step with the title tag.
        if (txtTitle.getTag(R.string.Sala_offline).toString().equals("1"))
            load_tavoli(getApplicationContext(), true, AMain.current_id_cmdSala);
        else {
            // Any run still pending is dropped, so only one refresh cycle is queued.
            mHandler.removeCallbacks(updateSala);
            mHandler.post(updateSala);
        }
    }
    //endregion

    //region "Selezione sala"
    private View.OnClickListener lstSelectSala = new View.OnClickListener() {

        public void onClick(View v) {

            // Hides the WiFi icon and stops the refresh while a room is being chosen.
            set_wifi_ico_visibility(View.GONE);
            mHandler.removeCallbacks(updateSala);
            //espongo un form con l'elenco delle sale
            ESala sale = new ESala(v.getContext());
            // Each entry is read as [0] room id, [1] name shown in the list, [2] offline flag.
            final ArrayList<String[]> array_sale = sale.get();
            CharSequence[] list_sale = new CharSequence[array_sale.size()];

            for (int i = 0; i < array_sale.size(); i++)
                list_sale[i] = array_sale.get(i)[1];

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle("Seleziona una sala");
            builder.setItems(list_sale, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    new ETavolo(getApplicationContext());

                    // The chosen room's id and offline flag replace the title tags that
                    // load_tavoli, updateSala and the menu actions read.
                    txtTitle.setTag(R.string.Id_Sala, array_sale.get(item)[0]);
                    txtTitle.setTag(R.string.Sala_offline, array_sale.get(item)[2]);

                    grdTavoli.startLayoutAnimation();
                    txtTitle.setText(array_sale.get(item)[1]);
                    // Kept for onRestart, which reloads an offline room by this id.
                    AMain.current_id_cmdSala = array_sale.get(item)[0];

                    // Online room: same start as in onCreate, with WiFi requested and the refresh
                    // cycle restarted.
                    if (array_sale.get(item)[2].equals("0")) {
                        XWifiManager.richiedi_WiFi();
                        mHandler.post(updateSala);
                        set_wifi_ico_visibility(View.VISIBLE);
                    } else {
                        // Offline room: one local load, then WiFi is released.
                        load_tavoli(v.getContext(), false, txtTitle.getTag(R.string.Id_Sala).toString());
                        XWifiManager.rilascia_WiFi();
                    }
                }
            });
            // Closing without a choice leaves the refresh stopped and the WiFi icon hidden until
            // another room is picked.
            builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create();
            builder.show();
        }
    };
    //endregion

    //region "Aggiorno periodicamente la sala dal server"
    private Runnable updateSala = new Runnable() {
        public void run() {
            // Each run builds a new SqlRemoteDb on the activity and queues one query, with id 1,
            // for every table ordered by room and table.
            SqlRemoteDb sqlRemoteDb = new SqlRemoteDb(thisActivity);
            sqlRemoteDb.setConnection("192.168.0.2:1433", "SGX_Retail", "sa", "YOUR_DB_PASSWORD");

            ArrayList<Object[]> DB_AL_Query = new ArrayList<Object[]>();
            Object[] DB_Query = {1, "Select * from cmdTavolo order by cdCmdSala,cdCmdTavolo ", null};
            DB_AL_Query.add(DB_Query);
            sqlRemoteDb.setMultipleQuery(DB_AL_Query);

            // The next run is scheduled before loading, so every run queues the next;
            // removeCallbacks in comanda, read_comanda, back, onDestroy, onRestart and
            // lstSelectSala breaks the chain.
            mHandler.postDelayed(this, 20000);
            // The grid is redrawn from the local tables in the same run, without waiting for the
            // remote query.
            load_tavoli(_AElencoTavoli.context, true, txtTitle.getTag(R.string.Id_Sala).toString());
        }
    };
    //endregion

    private View.OnClickListener refresh = new View.OnClickListener() {
        public void onClick(View v) {
            // Reloads from local data only, with the layout animation.
            load_tavoli(v.getContext(), true, txtTitle.getTag(R.string.Id_Sala).toString());
        }
    };

    private View.OnClickListener back = new View.OnClickListener() {
        public void onClick(View v) {
            // Closes the screen and stops the refresh cycle, then slides out to the right.
            finish();
            mHandler.removeCallbacks(updateSala);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    };

    private View.OnClickListener lstTavoloLibero = new View.OnClickListener() {

        public void onClick(View v) {

            // Sequenza is the cell's position in the adapter; the child index is counted from the
            // first cell shown.
            num_tavolo = (Integer) v.getTag(R.string.Sequenza) - grdTavoli.getFirstVisiblePosition();
            // For example, Sequenza 12 with first visible position 8 gives num_tavolo 4, the fifth
            // child in the grid.
            Dialog d = libero_ContextMenu.createMenu("Tavolo libero n° " + v.getTag(R.string.NumTavolo));
            d.show();
        }
    };

    private View.OnClickListener lstTavoloPrenotato = new View.OnClickListener() {

        public void onClick(View v) {

            // Booked table: same index step, then the booked menu.
            num_tavolo = (Integer) v.getTag(R.string.Sequenza) - grdTavoli.getFirstVisiblePosition();
            Dialog d = prenotato_ContextMenu.createMenu("Tavolo Prenotato n° " + v.getTag(R.string.NumTavolo));
            d.show();
        }
    };

    private View.OnClickListener lstTavoloOccupato = new View.OnClickListener() {

        public void onClick(View v) {

            // Occupied table: same index step, then the occupied menu.
            num_tavolo = (Integer) v.getTag(R.string.Sequenza) - grdTavoli.getFirstVisiblePosition();
            Dialog d = occupato_ContextMenu.createMenu("Tavolo Occupato n° " + v.getTag(R.string.NumTavolo));
            d.show();
        }
    };

    private View.OnClickListener lstTavoloPulire = new View.OnClickListener() {

        public void onClick(View v) {
            // Table to clean: same index step, then the menu whose only item frees it.
            num_tavolo = (Integer) v.getTag(R.string.Sequenza) - grdTavoli.getFirstVisiblePosition();
            Dialog d = daPulire_ContextMenu.createMenu("Tavolo da pulire n° " + v.getTag(R.string.NumTavolo));
            d.show();
        }
    };

    private View.OnClickListener lstTavoloAttesa = new View.OnClickListener() {

        public void onClick(View v) {

            // Waiting table: same index step, then the menu to open the order or free the table.
            num_tavolo = (Integer) v.getTag(R.string.Sequenza) - grdTavoli.getFirstVisiblePosition();
            Dialog d = inAttesa_ContextMenu.createMenu("Tavolo in attesa n° " + v.getTag(R.string.NumTavolo));
            d.show();
        }
    };
}
