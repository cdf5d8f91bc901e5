/*
 * Creates the app's local SQLite schema of thirteen tables, each held as a CREATE TABLE IF NOT
 * EXISTS statement in a private string field. SQLiteOpenHelper drives the work: the first open of
 * a missing database file calls onCreate, which runs the statements in a fixed order. An open that
 * finds a stored version below DATABASE_VERSION calls onUpgrade, which drops one table and reruns
 * onCreate. Because every statement is IF NOT EXISTS, a rerun only adds absent tables and leaves
 * existing ones and their rows in place.
 */
package com.oblavan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class _SqlLiteHelper extends SQLiteOpenHelper {

	/**
	 * Name of the one table onUpgrade drops; none of the statements in this class creates a table
	 * with this name.
	 */
	public static final String TABLE_COMMENTS = "comments";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_COMMENT = "comment";


	/**
	 * A bare file name, so the file lives in the app's private database folder, out of reach of
	 * other apps.
	 */
	private static final String DATABASE_NAME = "Trend_Menu.db";
	/**
	 * Raising this value, for example from 1 to 2, makes the next open of an existing file call
	 * onUpgrade(db, 1, 2). Lowering it below the stored version makes the default onDowngrade
	 * throw, so the open fails.
	 */
	private static final int DATABASE_VERSION = 1;

	
	
	

	// Stampanti di rete
	private String cmdStampante =
				" CREATE TABLE IF NOT EXISTS cmdStampante (" +
				"Id      				INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdStampante     	Char(6)          NOT NULL," +
				"Descrizion         	Varchar(50)      NOT NULL," +
				"Ip     		        Varchar(50)          NULL," +
				"NomeStampante		    Varchar(100)         NULL," +
				"DefaultBanco		    Bit              NOT NULL DEFAULT (0)," +
				"Sequenza		        int              NOT NULL DEFAULT (1)," +
				"UNIQUE(Sequenza)" +
				")";

	// Cameriere
	private String cmdCameriere =
				" CREATE TABLE IF NOT EXISTS cmdCameriere (" +
				"Id              	INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdCameriere     CHAR(6)          NOT NULL," +
				"Descrizion         VARCHAR(50)      NOT NULL," +
				"Password           VARCHAR(20)          NULL," +
				"Attivo             BIT              NOT NULL DEFAULT(1)," +
				"Cassa              BIT              NOT NULL DEFAULT(0)," +
				"Extra              BIT              NOT NULL DEFAULT(0)," +
				"Telefono           VARCHAR(30)          NULL," +
				"Cellulare          VARCHAR(30)          NULL," +
				"Email              VARCHAR(50)          NULL," +
				"LOCALITA           VARCHAR(50)          NULL," +
				"UltimoServizio     DATETIME             NULL," +
				"Mansione           INT              NOT NULL DEFAULT(1) ," +
				"UNIQUE(CdCmdCameriere)" +
				")";

	// Sale
	private String cmdSala =
				" CREATE TABLE IF NOT EXISTS cmdSala (" +
				"Id              	INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdSala          CHAR(6) UNIQUE   NOT NULL," +
				"Descrizion         VARCHAR(50)      NOT NULL," +
				"Coperti            INT              NOT NULL DEFAULT (1)," +
				"Asporto            BIT              NOT NULL DEFAULT(0)," +
				"Attiva             BIT              NOT NULL DEFAULT(1)," +
				"UNIQUE(CdcmdSala)" +
				")";

	// Stati Tavolo
	private String cmdStatoTavolo =
				" CREATE TABLE IF NOT EXISTS cmdStatoTavolo (" +
				"Id      			INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdStatoTavolo   CHAR(6) UNIQUE   NOT NULL," +
				"Descrizion         VARCHAR(50)      NOT NULL," +
				"CdColore           CHAR(6)          NOT NULL," +
				"Img                Text             NULL," +				
				"UNIQUE(CdcmdStatoTavolo)" +
				")";

	// Tavoli
	private String cmdTavolo =
				" CREATE TABLE IF NOT EXISTS cmdTavolo (" +
				"Id            	    INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdTavolo        CHAR(6)          NOT NULL," +
				"CdcmdSala          CHAR(6)          NOT NULL," +
				"Descrizion         VARCHAR(50)       NOT NULL," +
				"Coperti            INT              NOT NULL    DEFAULT (1)," +
				"Sequenza           INT              NOT NULL DEFAULT(0)," +
				"CdcmdStatoTavolo   CHAR(6)          NOT NULL ," +
				"Id_cmdTavolo_Master INT             NULL," +
				"Forma               INT             NOT NULL    DEFAULT(1)," +				
				"Note                TEXT            NULL," +				
				"UNIQUE(CdcmdTavolo,CdcmdSala)," +
				"FOREIGN KEY(CdcmdSala) REFERENCES cmdSala(CdcmdSala) ON DELETE CASCADE," +
				"FOREIGN KEY(CdCmdStatoTavolo) REFERENCES cmdStatoTavolo(CdCmdStatoTavolo)" +
				")";

	// Prenotazioni
	private String cmdPrenotazione =
				" CREATE TABLE IF NOT EXISTS cmdPrenotazione (" +
				"Id            	    INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdPrenotazione  CHAR(6)          NOT NULL," +
				"Descrizion         VARCHAR(50)       NOT NULL," +
				"Id_cmdTavolo        INT              NOT NULL ," +
				"DataPrenotazione    DATETIME         NOT NULL DEFAULT(dateTime())," +
				"Telefono       	Varchar(20)      NULL ," +
				"Coperti          	INT              NOT NULL DEFAULT(1)," +
				"Servita          	bit              NOT NULL    DEFAULT(0)," +
				"Note                TEXT            NULL," +				
				"UNIQUE(CdcmdPrenotazione)," +
				"FOREIGN KEY(Id_cmdTavolo) REFERENCES cmdTavolo(Id) ON DELETE CASCADE" +
				")";

	// Tipi portate
	private String cmdTipoPortata =
				"  CREATE TABLE IF NOT EXISTS cmdTipoPortata (" +
				"Id             INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdTipoPortata    CHAR(6) UNIQUE         NOT NULL," +
				"Descrizion         VARCHAR(50)     NOT NULL," +
				"Sequenza           INT             NOT NULL DEFAULT(0)," +
				"ArticoloObbligatorio BIT        NOT NULL DEFAULT(0)," +
				"TipoVariante           INT        NOT NULL DEFAULT(0)," +
				"UNIQUE(CdcmdTipoPortata)" +
				")";

	// Tipi varianti
	private String cmdTipoVariante =
				"  CREATE TABLE IF NOT EXISTS cmdTipoVariante (" +
				"Id             INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdTipoVariante    CHAR(6) UNIQUE         NOT NULL," +
				"Descrizion         VARCHAR(50)     NOT NULL," +
				"TipoBinario           INT        NOT NULL DEFAULT(1)," +
				"UNIQUE(CdcmdTipoVariante)" +
				")";

	// Varianti
	private String cmdVariante =
				"  CREATE TABLE IF NOT EXISTS cmdVariante (" +
				"Id          INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdVariante       CHAR(6)         NOT NULL," +
				"Descrizion         VARCHAR(50)      NOT NULL," +
				"CdcmdTipoVariante    CHAR(6)         NOT NULL," +
				"IsDefault               BIT             NULL	DEFAULT(0)," +
				"Aggiunta_Prezzo               NUMERIC(18,6)      NOT NULL	DEFAULT(0)," +
				"Costo               NUMERIC(18,6)      NOT NULL	DEFAULT(0)," +
				"VarianteLibera               BIT             NULL	DEFAULT(0)," +				
				"FOREIGN KEY(CdcmdTipoVariante) REFERENCES cmdTipoVariante(CdcmdTipoVariante) ON DELETE CASCADE" +				
				")";

	// Portate
	private String cmdPortata =
				"  CREATE TABLE IF NOT EXISTS cmdPortata (" +
				"Id          		INTEGER PRIMARY KEY  NOT NULL," +
				"CdcmdPortata      	CHAR(6)         NOT NULL," +
				"Descrizion        	VARCHAR(50)     NOT NULL," +
				"Descrizione_Estesa TEXT                 NULL," +
				"Descrizione_Breve  VARCHAR(20)          NULL," +
				"CdcmdTipoPortata   CHAR(6)        	NOT NULL," +
				"CdNeAr          	VARCHAR(20)         NULL," +				
				"DelGiorno         	BIT             NOT NULL	DEFAULT(0)," +
				"CdUM                  CHAR(6)        NOT NULL DEFAULT('NR')," +
				"Servibile         	BIT             NOT NULL	DEFAULT(1)," +				
				"Prezzo1           	NUMERIC(18,6)   NOT NULL	DEFAULT(0)," +
				"Prezzo2           	NUMERIC(18,6)   NOT NULL	DEFAULT(0)," +
				"Prezzo3           	NUMERIC(18,6)   NOT NULL	DEFAULT(0)," +
				"Costo            	NUMERIC(18,6)   NOT NULL	DEFAULT(0)," +
				"TipoVariante         	INT            NOT NULL DEFAULT(0)," +
				"StampanteComanda     	INT         NOT    NULL DEFAULT(1)," +
				"Magazzino            	BIT             NOT NULL DEFAULT(0)," +
				"Articolo_a_Peso        BIT				NOT NULL DEFAULT(0)," +
				"Note                   TEXT       		NULL,"+
				"UNIQUE(CdcmdPortata)," +					
				"FOREIGN KEY(CdcmdTipoPortata) REFERENCES cmdTipoPortata(CdcmdTipoPortata) ON DELETE CASCADE" +
				")";

	// Associazione varianti portata
	private String cmdVariante_Portata =
			    "  CREATE TABLE IF NOT EXISTS cmdVariante_Portata (" +
			    "Id         		INTEGER PRIMARY KEY  NOT NULL," +
			    "Id_cmdVariante         int         NOT NULL," +
			    "Id_cmdPortata          int         NOT NULL," +
			    "Quantita               NUMERIC(18,6)              NOT NULL        DEFAULT(0)," +
		      	"Prezzo                  NUMERIC(18,6)   NOT NULL	DEFAULT(0)," +
			    "Sequenza                   int   NOT NULL    DEFAULT(0)," +
			    "FOREIGN KEY(Id_cmdVariante) REFERENCES CmdVariante(Id) ON DELETE CASCADE," +
			    "FOREIGN KEY(Id_cmdPortata) REFERENCES CmdPortata(Id) ON DELETE CASCADE" +
			    ")";	

	// Testata comanda
	private String cmdComanda =
				" CREATE TABLE IF NOT EXISTS cmdComanda (" +
				"Id			INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"Id_Server			 INT			 NULL," +
				"Id_cmdCameriere     INT         NOT NULL," +
				"Id_cmdTavolo        INT         NOT NULL," +
				"Coperti             INT         NOT NULL    DEFAULT (1)," +
				"OraSeduta           DATETIME    NULL DEFAULT (dateTime())," +
				"OraComanda          DATETIME    NULL," +
				"OraConto            DATETIME    NULL," +
				"OraPagato           DATETIME    NULL," +
				"Chiusa              BIT         NOT NULL    DEFAULT (0)," +
				"TipoConto           INT         NOT NULL    DEFAULT (1)," +
				"TipoDocumento             INT         NOT NULL    DEFAULT (1)," +
				"Quote               INT         NOT NULL    DEFAULT (1)," +
				"CdList              CHAR(6)         NULL," +
				"Data                DATETIME    NULL," +
				"Note                TEXT            NULL," +
				"FOREIGN KEY(Id_cmdCameriere) REFERENCES cmdCameriere(Id)," +
				"FOREIGN KEY(CdList) REFERENCES list(CdList)," +
				"FOREIGN KEY(Id_cmdTavolo) REFERENCES cmdTavolo(Id)" +
				")";

	// Dettaglio comanda
	private String cmdComanda_Dettaglio=
				" CREATE TABLE IF NOT EXISTS cmdComanda_Dettaglio (" +
				"Id      			INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"Id_cmdComanda           INT             NOT NULL," +
				"Id_cmdPortata           INT             NOT NULL," +
				"Sequenza                INT             NOT NULL DEFAULT(0)," +
				"Uscita                  INT             NOT NULL DEFAULT(1)," +
				"Varianti                XML            NULL," +
				"Aggiunta_Prezzo         NUMERIC(18,6)   NOT NULL	DEFAULT(0)," +
				"Prezzo_Portata          NUMERIC(18,6)   NOT NULL DEFAULT(0)," +
				"Prezzo_Varianti         NUMERIC(18,6)   NOT NULL DEFAULT(0)," +
				"Quantita                NUMERIC(18,6)   NOT NULL	DEFAULT(1)," +
				"Quantita_Fatturata      NUMERIC(18,6)   NOT NULL DEFAULT(0)," +
				"Servita                 BIT             NOT NULL	DEFAULT(0)," +
				"Prog_Comanda            INT             NOT NULL	DEFAULT(1)," +
				"Confermata              BIT             NOT NULL	DEFAULT(0)," +
				"Stampata                BIT             NOT NULL	DEFAULT(0)," +
				"Note                    TEXT            NULL," +
				"FOREIGN KEY(Id_cmdComanda) REFERENCES cmdComanda(Id) ON DELETE CASCADE ," +
				"FOREIGN KEY(Id_cmdPortata) REFERENCES cmdPortata(Id) " +
				") ";

	/**
	 * Only records the name and version. The file is opened, and onCreate or onUpgrade run, on the
	 * first getReadableDatabase or getWritableDatabase call. The null factory selects the default
	 * cursor type.
	 */
	public _SqlLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * SQLiteOpenHelper calls this inside a transaction and stamps the version only if it returns,
	 * so an exception from any statement rolls back every table created here and the next open
	 * tries again. The printer table created first has UNIQUE(Sequenza), so two printers cannot
	 * share a sequence number.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
			// Abilita supporto per foreign keys
			database.execSQL("PRAGMA foreign_keys = ON;");
								
			// Creazione tabelle
			database.execSQL(cmdStampante);
			// The UNIQUE clause names CdCmdCameriere while the column is CdcmdCameriere; SQLite
			// matches identifiers without regard to case, so the constraint applies to that
			// column.
			database.execSQL(cmdCameriere);
			// CdcmdSala must be unique because cmdTavolo uses it as a foreign-key parent, and
			// SQLite requires parent columns to be a primary key or unique. With foreign keys
			// enforced, deleting a room cascades to its tables and from them to their bookings,
			// but a table still named by cmdComanda makes the delete fail, since that reference
			// has no delete action.
			database.execSQL(cmdSala);
			// cmdTavolo references states without a delete action, so with foreign keys enforced a
			// state still used by any table cannot be deleted.
			database.execSQL(cmdStatoTavolo);
			// Table codes are unique per room, not globally: code T1 may exist in rooms A and B,
			// but only once in A.
			database.execSQL(cmdTavolo);
			// Bookings point at a table by its Id and are removed with it. DataPrenotazione
			// defaults to datetime(), the current UTC time as text in the form YYYY-MM-DD
			// HH:MM:SS.
			database.execSQL(cmdPrenotazione);
			// Deleting a course type cascades to its dishes and from them to their
			// cmdVariante_Portata links. A dish still used by a cmdComanda_Dettaglio row blocks
			// the delete, because that reference has no delete action.
			database.execSQL(cmdTipoPortata);
			// Deleting a variant type removes its variants, which in turn removes their dish
			// links.
			database.execSQL(cmdTipoVariante);
			// Variant codes carry no UNIQUE constraint, so the same code may repeat; the link
			// table refers to variants by Id instead.
			database.execSQL(cmdVariante);
			// SQLite does not enforce declared sizes such as VARCHAR(20) or NUMERIC(18,6); they
			// only set column affinity, so a 30-character note or a price with eight decimals is
			// not cut to fit.
			database.execSQL(cmdPortata);
			// The references to CmdVariante and CmdPortata resolve to cmdVariante and cmdPortata
			// because SQLite table names are case-insensitive. No unique pair is declared, so one
			// variant can be linked to the same dish more than once.
			database.execSQL(cmdVariante_Portata);
			// AUTOINCREMENT stops order ids from being reused after deletes by tracking the
			// highest one in sqlite_sequence. OraSeduta defaults to the current UTC time.
			database.execSQL(cmdComanda);
			// Deleting an order header cascades to its lines. The declared type XML of Varianti is
			// not an SQLite type and gets NUMERIC affinity, so text that does not look like a
			// number is kept as text.
			database.execSQL(cmdComanda_Dettaglio);
	}
	
	/**
	 * SQLiteOpenHelper passes the stored and the new version numbers here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(_SqlLiteHelper.class.getName(),
	            "Upgrading database from version " + oldVersion + " to "
	                    + newVersion + ", which will destroy all old data");
	    // IF EXISTS keeps the statement from failing when the table is absent.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
	    // Rerunning the creation path adds any table missing from the file. Tables already present
	    // keep their rows and their existing column lists, because each statement is IF NOT
	    // EXISTS.
	    onCreate(db);
	}

}
