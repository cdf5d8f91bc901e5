/*
 * Creates and fills a local SQLite database: lookup tables (cmdStampante, cmdCameriere, cmdSala,
 * cmdTavolo with its chain of cmdStatoTavolo states, course types, variants and a priced menu in
 * cmdPortata), then cmdComanda rows and their cmdComanda_Dettaglio lines. SQLiteOpenHelper calls
 * onCreate on a new file and onUpgrade when the stored version is lower, and onUpgrade drops every
 * table before calling onCreate again. onCreate runs the SQL text held in the instance fields
 * below in a fixed order: each referenced table before the tables that point at it, and each seed
 * insert before the triggers on that table. Triggers on cmdComanda move the linked cmdTavolo row
 * one step along its state chain, passing the new code through the one-row scratch table cmdTemp.
 * Triggers on cmdComanda_Dettaglio set Sync_dettaglio on the owning cmdComanda row.
 */
package com.oblavan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.oblavan.application.AMain;

/**
 * Holds the schema as one string field per CREATE, INSERT or CREATE TRIGGER statement; these are
 * plain instance strings, set at construction, before SQLiteOpenHelper can call onCreate or
 * onUpgrade on a database opened through this helper.
 */
public class SqlLiteHelper extends SQLiteOpenHelper {

  /**
   * Only onUpgrade uses this name, to drop a table of that name if an older file holds one;
   * onCreate makes no table called comments.
   */
  public static final String TABLE_COMMENTS = "comments";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_COMMENT = "comment";

  /**
   * Built once when the class is initialised, because it is static final: AMain.file_dir must
   * already hold the directory by then, and changing that field later does not move the database.
   * A directory "/x" gives "/x/Trend_Menu.db".
   */
  private static final String DATABASE_NAME = AMain.file_dir+"/Trend_Menu.db";
  /**
   * SQLiteOpenHelper compares this with the version stored in the file: a new file gets onCreate,
   * and a file at a lower version gets onUpgrade, which drops all its tables. Raising this number
   * therefore erases the data of every existing file on its next open.
   */
  private static final int DATABASE_VERSION = 2;


  /**
   * No file is opened here; opening waits for the first getWritableDatabase or getReadableDatabase
   * call, which is when onCreate or onUpgrade runs. The null factory gives the default cursors.
   */
  public SqlLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }


  //***********************************************************  ONCREATE *****************************************************
  @Override
  public void onCreate(SQLiteDatabase dbx) {
  	dbx.execSQL("PRAGMA foreign_keys = ON;");
  	//**********************************************************************************************************  cmdStampante
  	dbx.execSQL(cmdStampante);
  	//**********************************************************************************************************  cmdCameriere
  	dbx.execSQL(cmdCameriere);dbx.execSQL(Insert_cmdCameriere);
  	//**********************************************************************************************************  cmdSala
  	dbx.execSQL(cmdSala);dbx.execSQL(Insert_cmdSala);
  	//**********************************************************************************************************   cmdStatoTavolo
  	dbx.execSQL(cmdStatoTavolo);dbx.execSQL(Insert_cmdStatoTavolo);
  	//**********************************************************************************************************  cmdTavolo
  	dbx.execSQL(cmdTavolo);dbx.execSQL(Insert_cmdTavolo);
  	//**********************************************************************************************************  cmdPrenotazione
  	dbx.execSQL(cmdPrenotazione);
  	//**********************************************************************************************************  cmdTipoPortata
  	dbx.execSQL(cmdTipoPortata); dbx.execSQL(Insert_cmdTipoPortata);
  	//**********************************************************************************************************  cmdTipoVariante
  	dbx.execSQL(cmdTipoVariante); dbx.execSQL(Insert_cmdTipoVariante);
  	//**********************************************************************************************************  cmdVariante
  	dbx.execSQL(cmdVariante); dbx.execSQL(Insert_cmdVariante);
  	//**********************************************************************************************************  cmdPortata
  	dbx.execSQL(cmdPortata); dbx.execSQL(Insert_cmdPortata);
  	//**********************************************************************************************************  cmdVariante_Portata
  	dbx.execSQL(cmdVariante_Portata); dbx.execSQL(Insert_cmdVariante_Portata);
  	//**********************************************************************************************************  cmdComanda per Trigger
  	dbx.execSQL(cmdTemp);
  	//**********************************************************************************************************  cmdComanda
  	dbx.execSQL(cmdComanda); dbx.execSQL(Insert_cmdComanda);
  	//**********************************************************************************************************  cmdComanda trg I
  	dbx.execSQL(cmdComanda_trg_I);
  	// These two triggers, like cmdComanda_trg_I on the line before, are created only after
  	// Insert_cmdComanda has run, so the eight seeded cmdComanda rows leave their tables in the
  	// states Insert_cmdTavolo gave them; table Id 6, for example, stays at '6' instead of moving
  	// on to '1'.
  	dbx.execSQL(cmdComanda_trg_U_OraComanda);
  	dbx.execSQL(cmdComanda_trg_U_OraConto);
  	//**********************************************************************************************************  cmdComanda_Dettaglio
  	dbx.execSQL(cmdComanda_Dettaglio); dbx.execSQL(cmdComanda_Dettaglio_temp);
  	// Runs after both detail tables exist and before the three detail triggers on the next line,
  	// so the twelve seeded lines for cmdComanda 6, 7 and 8 leave Sync_dettaglio at its default 0
  	// on those rows.
  	dbx.execSQL(Insert_cmdComanda_Dettaglio);
  	// From here on, every insert, update or delete of a cmdComanda_Dettaglio row sets
  	// Sync_dettaglio to 1 on its cmdComanda row; writes to cmdComanda_Dettaglio_temp are not
  	// watched by any trigger.
  	dbx.execSQL(cmdComanda_Dettaglio_trg_U); dbx.execSQL(cmdComanda_Dettaglio_trg_I); dbx.execSQL(cmdComanda_Dettaglio_trg_D);
  	// The index keys rows by Id_server first, then Id_cmdTavolo, then OraSeduta, so it helps most
  	// when a query filters on Id_server, or on Id_server and Id_cmdTavolo together.
  	dbx.execSQL("CREATE INDEX idx_comanda ON cmdComanda (Id_server,Id_cmdTavolo,OraSeduta)");
    //**********************************************************************************************************  cmdDefault
  	dbx.execSQL(cmdDefault); dbx.execSQL(Insert_cmdDefault);
  	
  }//Chiudo onCreate


  /**
   * Runs when the stored version is lower than DATABASE_VERSION. The table named by TABLE_COMMENTS
   * and every table that onCreate makes are dropped, with their triggers and index, so onCreate
   * builds and seeds the database again.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(SqlLiteHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    // IF EXISTS keeps this statement from failing when the file holds no such table.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
    // Tables are dropped children first: each one comes before every table its foreign keys point
    // at, e.g. cmdComanda before cmdTavolo and cmdCameriere, cmdVariante_Portata before cmdPortata
    // and cmdVariante. With foreign keys enforced, dropping a parent first runs an implicit delete
    // that can fail while child rows still reference it. IF EXISTS lets a partly built file be
    // cleared too.
    for (String table : new String[] {"cmdDefault", "cmdComanda_Dettaglio_temp", "cmdComanda_Dettaglio", "cmdComanda", "cmdTemp",
        "cmdVariante_Portata", "cmdPortata", "cmdVariante", "cmdTipoVariante", "cmdTipoPortata", "cmdPrenotazione", "cmdTavolo",
        "cmdStatoTavolo", "cmdSala", "cmdCameriere", "cmdStampante"})
      db.execSQL("DROP TABLE IF EXISTS " + table);
    // onCreate must follow the drops: its CREATE TRIGGER and CREATE INDEX statements have no IF
    // NOT EXISTS and would fail on a file that still held them, and the seed inserts with fixed
    // Ids would clash with surviving rows.
    onCreate(db);
  }


  /**
   * No rows are seeded. UNIQUE(Sequenza) with DEFAULT (1) means only one row can rely on the
   * default: a second insert that leaves Sequenza out also gets 1 and is rejected.
   */
  private String cmdStampante = " CREATE TABLE IF NOT EXISTS cmdStampante (                 " +
          "Id                 INTEGER PRIMARY KEY  NOT NULL,            "    +
          "CdcmdStampante     Char(6)              NOT NULL,			  "	 +
          "Descrizion         Varchar(50)          NOT NULL,			  "    +
          "Ip                 Varchar(50)              NULL,			  "    +
          "NomeStampante      Varchar(100)             NULL,			  "    +
          "DefaultBanco       Bit                  NOT NULL DEFAULT (0),"    +
          "Sequenza           int                  NOT NULL DEFAULT (1),"    +
    "UNIQUE(Sequenza)"+
          "						"                                              +
          ")";

  /**
   * CdcmdCameriere and CdCmdCameriere name the same column because SQLite ignores case in
   * identifiers, so the UNIQUE constraint applies to the code. Attivo starts at 1, Cassa and Extra
   * at 0, when an insert leaves them out.
   */
  private String cmdCameriere= " CREATE TABLE IF NOT EXISTS cmdCameriere (                                   " +
          "Id                 INTEGER PRIMARY KEY  NOT NULL,          "    +
          "CdcmdCameriere     CHAR(6)              NOT NULL,          "    +
          "Descrizion         VARCHAR(50)          NOT NULL,          "    +
          "Password           VARCHAR(20)              NULL,          "	 +
          "Attivo             BIT                  NOT NULL DEFAULT(1),"    +
          "Cassa              BIT                  NOT NULL DEFAULT(0),"	 +
          "Extra              BIT                  NOT NULL DEFAULT(0),"    +
          "Telefono           VARCHAR(30)              NULL,          "	 +
          "Cellulare          VARCHAR(30)              NULL,          " 	 +
          "Email              VARCHAR(50)              NULL,          "	 +
          "Localita           VARCHAR(50)              NULL,          "    +
          "UltimoServizio     DATETIME                 NULL,          "    +
	 	  "Mansione           INT                  NOT NULL DEFAULT(1),"	 +
		  "UNIQUE(CdCmdCameriere)"+
          "                                      )";  

  /**
   * Inserts four rows with codes '01' to '04'; Id is left out, so SQLite gives rowids 1 to 4 on
   * the empty table. Insert_cmdComanda and Insert_cmdDefault refer to cmdCameriere Id 1, which
   * exists only because this insert runs first. The aliases in the first SELECT are ignored:
   * INSERT ... SELECT fills the listed columns by position.
   */
  private String Insert_cmdCameriere="INSERT INTO cmdCameriere (CdCmdCameriere,Descrizion,Mansione) "+
                           		  "		Select '01' as CdCmdCameriere, 'Luca Bianchi' as Descrizion, 1 as Mansione UNION "+
									      " Select '02','Paolo Verdi',1 UNION "+
									      " Select '03','Luca Verdi',2 UNION "+
									      " Select '04','Marco Neri',3 ";
  
  /**
   * The uniqueness of CdcmdSala is what lets cmdTavolo's foreign key reference it. Asporto (0 or 1
   * in the seeds) decides which successor column the cmdComanda triggers read for tables of this
   * cmdSala.
   */
  private String cmdSala = " CREATE TABLE IF NOT EXISTS cmdSala (                             " +
          "Id              	     INTEGER PRIMARY KEY  NOT NULL,           "    +
          "CdcmdSala               CHAR(6) UNIQUE       NOT NULL,           "	 +
          "Descrizion              VARCHAR(50)          NOT NULL,           "    +
          "Coperti                 INT                  NOT NULL DEFAULT (1),"	 +
          "Asporto                 BIT                  NOT NULL DEFAULT (0),"	 +
		  "Attiva                  BIT                  NOT NULL DEFAULT (1),"    +
          "CdCmdPortata_Coperto    CHAR(6)                  NULL,            "	 +
          "Coperto_In_Percentuale  BIT                      NULL,            " 	 +
          "Coperto_Percentuale     CHAR(10)                 NULL,            "	 +
          "Offline                 BIT                  NOT NULL DEFAULT (0),"	 +
          "GUID_CmdDispositivo     VARCHAR(36)              NULL,            "    +
		  "UNIQUE(CdcmdSala)"+
		  "                                                )";  

  /**
   * Five rows, codes '00' to '04'; only '00' has Asporto 1, so only its tables would use
   * CdCmdStatoTavolo_Successivo_Asporto, and no seeded table belongs to it. The number 4 given for
   * GUID_CmdDispositivo is stored as text '4' because a VARCHAR column has TEXT affinity.
   */
  private String Insert_cmdSala="INSERT INTO cmdSala (CdCmdSala,Descrizion,Coperti,Asporto,Offline,GUID_CmdDispositivo) "+
          "		Select '00' as CdCmdSala, 'Banco (Asporto)' as Descrizion, 50 as Coperti, 1 as Asporto,1 As Offline, 4 as GUID_CmdDispositivo UNION "+
          " Select '01','Sala Principale',250,0,1,4 UNION "+
          " Select '02','Tavernetta',50,0,1,4 UNION "+
          " Select '03','Gazebo Esterno',150,0,1,4 UNION "+
          " Select '04','Sala Giardino',40,0,1,4 ";

  /**
   * CdcmdStatoTavolo is the code that cmdTavolo stores and that the trigger joins match; the two
   * successor columns are plain codes with no foreign key of their own.
   */
  private String cmdStatoTavolo= " CREATE TABLE IF NOT EXISTS cmdStatoTavolo (             " +
          "Id                                  INTEGER PRIMARY KEY  NOT NULL,"                     +
          "CdcmdStatoTavolo                    CHAR(6) UNIQUE       NOT NULL,"                     +
          "Descrizion                          VARCHAR(50)          NOT NULL,"                     +
          "CdColore                            CHAR(6)              NOT NULL,"                     +
		  "Img                                 Text                     NULL,"						 +
          "CdCmdStatoTavolo_Successivo         CHAR(6)                  NULL,"   				     +
          "CdCmdStatoTavolo_Successivo_Asporto CHAR(6)                  NULL,"   				     +
          "UNIQUE(CdcmdStatoTavolo)"							                                 +

          ")";

  /**
   * The successor codes are written as numbers, but CHAR(6) has TEXT affinity, so 2 is stored as
   * '2' and matches CdcmdStatoTavolo in the trigger joins. The chain runs '1' to '6' and back to
   * '1'; '7' leads to '2'. Tables of a takeaway sala follow the same chain. A doubled quote inside
   * a literal is an escaped apostrophe.
   */
  private String Insert_cmdStatoTavolo="INSERT INTO cmdStatoTavolo (CdcmdStatoTavolo,Descrizion,CdColore,CdCmdStatoTavolo_Successivo,CdCmdStatoTavolo_Successivo_Asporto) "+
          		                       "		Select '1' as CdcmdStatoTavolo, 'LIBERO' as Descrizion, '008000' as CdColore, 2 as CdCmdStatoTavolo_Successivo, 2 as CdCmdStatoTavolo_Successivo_Asporto UNION "+
                                         " Select '2','OCCUPATO GIA'' SERVITO',	'FF8000',3,3 UNION "+
                                         " Select '3','OCCUPATO DA SERVIRE', 'FF0000',4,4 UNION "+
                                         " Select '4','RICHIESTA CONTO', '80FFFF',5,5 UNION "+
                                         " Select '5','DA INCASSARE', '0000FF',6,6 UNION "+
                                         " Select '6','DA PULIRE', 'C0C0C0',1,1 UNION "+
                                         " Select '7','PRENOTATO', 'FFFF80',2,2 ";                                                        

  /**
   * A table code is unique only together with its cmdSala: '001' appears in '01' (Id 1) and again
   * in '02' (Id 21). When foreign keys are enforced, deleting a cmdSala row deletes its tables,
   * and CdcmdStatoTavolo must hold a code present in cmdStatoTavolo.
   */
  private String cmdTavolo ="                                        "+
          " CREATE TABLE IF NOT EXISTS cmdTavolo (                   "  +
          "Id                       INTEGER PRIMARY KEY  NOT NULL,            "+
          "CdcmdTavolo              CHAR(6)          	   NOT NULL,            "+
          "CdcmdSala                CHAR(6)          	   NOT NULL,            "+
          "Descrizion               VARCHAR(50)          NOT NULL,            "+
          "Coperti                  INT              	   NOT NULL DEFAULT (1),"+
          "Sequenza                 INT              	   NOT NULL DEFAULT(0), "+
          "CdcmdStatoTavolo         CHAR(6)          	   NOT NULL ,           " +
          "CdcmdStatoTavolo_Server  CHAR(6)							 \tNULL	DEFAULT (0),"+
          "Id_cmdTavolo_Master      INT              		   NULL,            "+
          "Forma                    INT              	   NOT NULL DEFAULT(1), "+
          "Note                     TEXT             		   NULL,            "+
          "UNIQUE(CdcmdTavolo,CdcmdSala),                                     "+
          "FOREIGN KEY(CdcmdSala) REFERENCES cmdSala(CdcmdSala) ON DELETE CASCADE,"+
          "FOREIGN KEY(CdCmdStatoTavolo) REFERENCES cmdStatoTavolo(CdCmdStatoTavolo)"+
          ")";

  /**
   * Ids are given explicitly, 1 to 20 in cmdSala '01' and 21 to 25 in '02', because
   * cmdPrenotazione and cmdComanda refer to tables by Id, not by code. Starting states vary: Id 5
   * starts at '4', and an insert on cmdComanda for it would move it to '5'. Every row of
   * Insert_cmdComanda points at one of these Ids.
   */
  private String Insert_cmdTavolo="INSERT INTO cmdTavolo (Id,CdcmdTavolo,CdcmdSala,Descrizion,Coperti,Sequenza,CdcmdStatoTavolo,Forma) "+
          		"		Select 1 as Id,'001' as CdcmdTavolo, '01' as CdcmdSala, 'Tav. 1' as Descrizion, 4 as Coperti, 1 as Sequenza, '1' as  CdcmdStatoTavolo, 1 as Forma UNION "+
                       " Select 2,'002','01', 'Tav. 2', 6, 2, '1',2 UNION "+
                       " Select 3,'003','01', 'Tav. 3', 4, 3, '1',5 UNION "+
                       " Select 4,'004','01', 'Tav. 4', 2, 4, '1',2 UNION "+
                       " Select 5,'005','01', 'Tav. 5', 2, 5, '4',2 UNION "+
                       " Select 6,'006','01', 'Tav. 6', 8, 6, '6',5 UNION "+
                       " Select 7,'007','01', 'Tav. 7', 4, 7, '6',2 UNION "+
                       " Select 8,'008','01', 'Tav. 8', 6, 8, '7',1 UNION "+
                       " Select 9,'009','01', 'Tav. 9', 6, 9, '1',2 UNION "+
                       " Select 10,'010','01', 'Tav. 10', 2, 10, '1',5 UNION "+
                       " Select 11,'011','01', 'Tav. 11', 2, 11, '1',1 UNION "+
                       " Select 12,'012','01', 'Tav. 12', 4, 12, '1',1 UNION "+
                       " Select 13,'013','01', 'Tav. 13', 4, 13, '5',5 UNION "+
                       " Select 14,'014','01', 'Tav. 14', 6, 14, '7',3 UNION "+
                       " Select 15,'015','01', 'Tav. 15', 8, 15, '6',3 UNION "+
                       " Select 16,'016','01', 'Tav. 16', 8, 16, '6',5 UNION "+
                       " Select 17,'017','01', 'Tav. 17', 2, 17, '5',5 UNION "+
                       " Select 18,'018','01', 'Tav. 18', 2, 18, '4',3 UNION "+
                       " Select 19,'019','01', 'Tav. 19', 4, 19, '1',1 UNION "+
                       " Select 20,'020','01', 'Tav. 20', 4, 20, '1',2 UNION "+

                       " Select 21,'001','02', 'Tav. 1_2', 6, 21, '1',3 UNION "+
                       " Select 22,'002','02', 'Tav. 2_2', 4, 22, '1',1 UNION "+
                       " Select 23,'003','02', 'Tav. 3_2', 4, 23, '7',1 UNION "+
                       " Select 24,'004','02', 'Tav. 4_2', 2, 24, '7',1 UNION "+
                       " Select 25,'005','02', 'Tav. 5_2', 2, 25, '1',3 ";

  /**
   * Each row belongs to one cmdTavolo Id and is removed with it when foreign keys are enforced.
   * DataPrenotazione defaults to SQLite's datetime(), the current UTC time as 'YYYY-MM-DD
   * HH:MM:SS'. No rows are seeded, and cmdComanda.Id_CmdPrenotazione has no foreign key back to
   * this table.
   */
  private String cmdPrenotazione="	CREATE TABLE IF NOT EXISTS cmdPrenotazione (     " +
          "Id                  INTEGER PRIMARY KEY  NOT NULL,                    "    +
          "CdcmdPrenotazione   CHAR(6)              NOT NULL,                    "	 +
          "Descrizion          VARCHAR(50)          NOT NULL,                    "	 +
          "Id_cmdTavolo        INT                  NOT NULL,                    "	 +
          "DataPrenotazione    DATETIME             NOT NULL DEFAULT(dateTime()),"	 +
          "Telefono            Varchar(20)              NULL,                    "    +
          "Coperti             INT                  NOT NULL DEFAULT(1),         "	 +
          "Servita             bit                  NOT NULL DEFAULT(0),         "	 +
          "Note                TEXT                     NULL,                    "   +
		   "UNIQUE(CdcmdPrenotazione),                                            "+
		   "FOREIGN KEY(Id_cmdTavolo) REFERENCES cmdTavolo(Id) ON DELETE CASCADE "+
          "  )";    
  
  /**
   * Sequenza sets the display order but is not unique; the seed gives 6 to two rows.
   * ArticoloObbligatorio and TipoVariante default to 0.
   */
  private String cmdTipoPortata= "  CREATE TABLE IF NOT EXISTS cmdTipoPortata (                 " +
          "Id                      INTEGER PRIMARY KEY  NOT NULL,           "    +
          "CdcmdTipoPortata        CHAR(6) UNIQUE       NOT NULL,           "	 +
          "Descrizion              VARCHAR(50)          NOT NULL,           "    +
          "Sequenza                INT                  NOT NULL DEFAULT(0),"	 +
          "ArticoloObbligatorio    BIT                  NOT NULL DEFAULT(0),"	 +
          "TipoVariante            INT                  NOT NULL DEFAULT(0),"    +
	 	  "UNIQUE(CdcmdTipoPortata)"+
	 	  ")";  

  /**
   * Twelve rows with text codes '1' to '12', which cmdPortata references through a cascading
   * foreign key. Codes '6' and '7' share Sequenza 6, and only '9' has ArticoloObbligatorio 1.
   * Because the codes are text, sorting by code puts '10' before '2'; Sequenza follows the numeric
   * order of the codes instead.
   */
  private String Insert_cmdTipoPortata="INSERT INTO cmdTipoPortata (CdcmdTipoPortata,Descrizion,Sequenza,ArticoloObbligatorio,TipoVariante) "+
          "		Select '1' as CdcmdTipoPortata, 'COPERTO' as Descrizion, 1 as Sequenza,0 as ArticoloObbligatorio,0 as TipoVariante UNION "+
                                            " Select '2','Antipasti',	2,0,5 UNION "+
                                            " Select '3','Primi',		3,0,2 UNION "+
                                            " Select '4','Secondi', 	4,0,6 UNION "+
                                            " Select '5','Contorni', 	5,0,0 UNION "+
                                            " Select '6','Dessert', 	6,0,0 UNION "+
                                            " Select '7','Frutta', 	6,0,0 UNION "+
                                            " Select '8','Pizze',		8,0,7 UNION "+
                                            " Select '9','Bevande', 	9,1,0 UNION "+
                                            " Select '10','Vini ROSSI', 	10,0,0 UNION "+
                                            " Select '11','Vini BIANCHI',	11,0,0 UNION "+
                                            " Select '12','Liquori', 		12,0,1 ";



  /**
   * TipoBinario defaults to 1; the codes are unique text, which lets cmdVariante's foreign key
   * reference them.
   */
  private String cmdTipoVariante= "  CREATE TABLE IF NOT EXISTS cmdTipoVariante (                                " +
          "Id                    INTEGER PRIMARY KEY  NOT NULL,           "    +
          "CdcmdTipoVariante     CHAR(6) UNIQUE       NOT NULL,           "	 +
          "Descrizion            VARCHAR(50)          NOT NULL,           "    +
          "TipoBinario           INT                  NOT NULL DEFAULT(1),"	 +

		  "UNIQUE(CdcmdTipoVariante)"						                                 +

          ")";

  /**
   * Five rows with codes '1', '2', '4', '5' and '6'; there is no '3'. Seeded cmdVariante rows
   * exist only for '1', '2' and '4'.
   */
  private String Insert_cmdTipoVariante="INSERT INTO cmdTipoVariante (CdcmdTipoVariante,Descrizion,TipoBinario) "+
          "		Select '1' as CdcmdTipoVariante, 'Formati' as Descrizion, 1 as TipoBinario UNION "+
                                          " Select '2','Cotture',		2 UNION "+
                                          " Select '4','Ingredienti',	4 UNION "+
                                          " Select '5','Ingredienti x Pizza',	4 UNION "+
                                          " Select '6','Cotture Carne',	2 ";

  /**
   * CdcmdVariante is not unique: the same code recurs under different types, so a row is
   * identified by Id, which is what cmdVariante_Portata references. Deleting a cmdTipoVariante row
   * deletes its variants when foreign keys are enforced.
   */
  private String cmdVariante=  "  CREATE TABLE IF NOT EXISTS cmdVariante (                           " +
          "Id                 INTEGER PRIMARY KEY   NOT NULL,           "    +
          "CdcmdVariante      CHAR(6)               NOT NULL,           " 	 +
          "Descrizion         VARCHAR(50)           NOT NULL,           "	 +
          "CdcmdTipoVariante  CHAR(6)               NOT NULL,           "    +
          "IsDefault          BIT                       NULL DEFAULT(0),"    +
          "Aggiunta_Prezzo    NUMERIC(18,6)         NOT NULL DEFAULT(0),"    +
          "Costo              NUMERIC(18,6)         NOT NULL DEFAULT(0),"    +
          "VarianteLibera     BIT                       NULL DEFAULT(0),"    +

		  "FOREIGN KEY(CdcmdTipoVariante) REFERENCES cmdTipoVariante(CdcmdTipoVariante) ON DELETE CASCADE"+
          ")";  

  /**
   * Explicit Ids 1 to 11 are needed because Insert_cmdVariante_Portata lists variants by Id. Code
   * '1' is used for Id 1 under type '1' and again for Id 4 under type '2'. Id 2 sets
   * Aggiunta_Prezzo to 2, and Id 11 sets both Aggiunta_Prezzo and Costo to 0.5.
   */
  private String Insert_cmdVariante="INSERT INTO cmdVariante (Id,CdcmdVariante,Descrizion,CdcmdTipoVariante,IsDefault,Aggiunta_Prezzo,Costo,VarianteLibera) "+
          "		Select 1 as Id,'1' as CdcmdVariante, 'Normale' as Descrizion, '1' as CdcmdTipoVariante,0 as IsDefault, 0 as Aggiunta_Prezzo, 0 as Costo, 0 as VarianteLibera UNION "+
                                    " Select 2,'2','Grande',	'1', 0, 2, 0,0 UNION "+
                                    " Select 3,'3','Picola',	'1', 0, 0, 0,0 UNION "+
                                    " Select 4,'1','Normale',	'2', 0, 0, 0,0 UNION "+
                                    " Select 5,'2','Ben Cotta',	'2', 0, 0, 0,0 UNION "+
                                    " Select 6,'3','Al Sangue',	'2', 0, 0, 0,0 UNION "+
                                    " Select 7,'01','POMODORI',	'4', 0, 1, 0,0 UNION "+
                                    " Select 8,'02','RUCOLA',	'4', 0, 3, 0,0 UNION "+
                                    " Select 9,'03','GRANA',	'4', 0, 5, 0,0 UNION "+
                                    " Select 10,'04','CARDONCELLI',	'4', 0, 0, 0,0 UNION "+
                                    " Select 11,'05','CAFFE',	'4', 0, 0.5, 0.5,0 ";
    
  /**
   * The price and cost columns are NUMERIC(18,6) with default 0, which SQLite treats as NUMERIC
   * affinity, so 12.00 is kept as integer 12 and 3.5 as a real. CdcmdPortata is unique, CdUM
   * defaults to 'NR', and deleting a cmdTipoPortata row deletes its items when foreign keys are
   * enforced.
   */
  private String cmdPortata= "  CREATE TABLE IF NOT EXISTS cmdPortata (                     " +		
          "Id                         INTEGER PRIMARY KEY NOT NULL,              "    +
          "CdcmdPortata          	  CHAR(6)        		   NOT NULL,              "+ 
          "Descrizion             	  VARCHAR(50)      	   NOT NULL,              "   +
          "Descrizione_Estesa     	  TEXT                 NULL,              "	  +
          "Descrizione_Breve      	  VARCHAR(20)          NULL,              "	  +
          
          "CdcmdTipoPortata        	  CHAR(6)          	   NOT NULL,              " +   
          "CdNeAr                  	  VARCHAR(20)          NULL,              " +      
          "DelGiorno              	  BIT             	   NOT NULL DEFAULT(0),   " + 
          
          "CdUM                     CHAR(6)        		   NOT NULL DEFAULT('NR'),"+ 
          
          "Servibile              	  BIT             	   NOT NULL DEFAULT(1),   "+ 
          "Prezzo1                  NUMERIC(18,6)   	   NOT NULL DEFAULT(0),   "+ 
          "Prezzo2                  NUMERIC(18,6)   	   NOT NULL DEFAULT(0),   "+ 
          "Prezzo3                  NUMERIC(18,6)   	   NOT NULL DEFAULT(0),   "+
          "Costo                   	NUMERIC(18,6)   	   NOT NULL DEFAULT(0),   "+
          "TipoVariante              INT            		   NOT NULL DEFAULT(0),   "+
    	  "StampanteComanda          INT         		   NOT NULL DEFAULT(1),   "+
    	  "Magazzino                  BIT             	   NOT NULL DEFAULT(0),   "+
    	  "Articolo_a_Peso           BIT              	   NOT NULL DEFAULT(0),   "+
    	  "Note                    	  TEXT            		   NULL,"+

	 	  "UNIQUE(CdcmdPortata),"+
          "FOREIGN KEY(CdcmdTipoPortata) REFERENCES cmdTipoPortata(CdcmdTipoPortata) ON DELETE CASCADE"+
		  ")";                                                

  /**
   * INSERT ... SELECT fills the listed columns by position, so the first SELECT's aliases,
   * including CdCdcmdPortata, do not matter; row 16 reads Costo 18, Prezzo1 30, Prezzo2 32,
   * Prezzo3 35, Servibile 1, TipoVariante 2, StampanteComanda 5. Ids are explicit because
   * cmdVariante_Portata and the detail seeds refer to them. CdNeAR matches CdNeAr since SQLite
   * ignores case. Ids 38 and 41 share a description but differ in Id and code, so UNION keeps
   * both.
   */
  private String Insert_cmdPortata="INSERT INTO cmdPortata (Id,CdcmdPortata,Descrizion,Descrizione_Estesa,Descrizione_Breve, "+
          "						 CdcmdTipoPortata,DelGiorno,CdNeAR,CdUM,Costo,Prezzo1,Prezzo2,Prezzo3, "+
          "						 Servibile,TipoVariante,StampanteComanda,Magazzino,Articolo_a_Peso ) "+
          "		Select 1 as Id,'2001' as CdCdcmdPortata, 'ANTIPASTO LUCULLIANO' as Descrizion, "+
          "			   'pasta di grano duro, basilico, sugo di pomodoro, cacioricotta' as Descrizione_Estesa, "+
          "              '' as Descrizione_Breve,'2' as CdcmdTipoPortata,0 as DelGiorno,'RIS003' as CdNeAR,'NR' as CdUM, "+
          "			   0 as Costo,10 as Prezzo1,15 as Prezzo2,20 as Prezzo3,1 as Servibile,0 as TipoVariante, "+
          "			   7 as StampanteComanda,1 as Magazzino,0 as Articolo_a_Peso "+
                                   " UNION Select 2,'000',	'COPERTO',	'',	'',	'1',	1,	'RIS001',	'NR',	0,	2,	2,	2,	1,	0,	1,	0,	0 "+
                                   " UNION Select 3,'1001',	'COPERTO',	'',	'',	'1',	1,	'RIS001',	'NR',	0,	1,	1,	1,	1,	0,	1,	0,	0 "+
                                   " UNION Select 4,'2006',	'CARPAC SALMONE MARINATO',	'',	'',	'2',	1,	'RIS002',	'NR',	0,	5,	5,	5,	1,	0,	1,	0,	0 "+
                                   " UNION Select 5,'2007',	'INSALATA POLPO & CALAMARI',	'',	'',	'2',	0,	'RIS002',	'NR',	0,	6,	6,	6,	1,	0,	1,	0,	0 "+
                                   " UNION Select 6,'2005',	'PEPATA COZZE',	'',	'',	'2',	1,	'RIS002',	'NR',	0,	3.5,3.5,3.5,1,	0,	1,	0,	0 "+
                                   " UNION Select 7,'2004',	'Tagl. Sal & Form GRANDE',	'',	'',	'2',	1,	'RIS002',	'NR',	0,	13,	13,	13,	1,	0,	1,	0,	0 "+
                                   " UNION Select 8,'2003',	'Tagl. Sal & Form MEDIO ',	'',	'',	'2',	1,	'RIS002',	'NR',	0,	9,	9,	9,	1,	0,	1,	0,	0 "+
                                   " UNION Select 9,'2002',	'Tagl. Sal & Form PICCOLO',	'',	'',	'2',	0,	'RIS002',	'NR',	0,	6,	6,	6,	1,	0,	1,	0,	0 "+
                                   " UNION Select 10,'3006',	'CAPUNTI con CREMA CECI',	'',	'',	'3',	0,	'RIS003',	'NR',	0,	7,	7,	7,	1,	0,	1,	0,	0 "+
                                   " UNION Select 11,'3004',	'FRICELLI al NEGROAMARO',	'',	'',	'3',	0,	'RIS003',	'NR',	0,	7,	7,	7,	1,	0,	1,	0,	0 "+
                                   " UNION Select 12,'3005',	'ORECCHIETTE GRANO ARSO ',	'',	'',	'3',	0,	'RIS003',	'NR',	0,	7,	7,	7,	1,	0,	1,	0,	0 "+
                                   " UNION Select 13,'3001',	'TAGLIOLINI NERI SCAMPI & ZUCC ',	'',	'',	'3',	0,	'RIS003',	'NR',	0,	7,	7,	7,	1,	4,	1,	0,	0 "+
                                   " UNION Select 14,'3003',	'TROCCOLI PESTO RUCOLA',	'',	'',	'3',	0,	'RIS003',	'NR',	0,	7,	7,	7,	0,	0,	1,	0,	0 "+
                                   " UNION Select 15,'4006',	'ARROSTO MISTO',	'',	'',	'4',	0,	'RIS004',	'NR',	4.5,12,13, 15,	1,	2,	1,	0,	0 "+
                                   " UNION Select 16,'4004',	'COSTATA ALLA FIORENTINA ',	'',	'',	'4',	0,	'RIS004',	'NR',	18, 30,32, 35,	1,	2,	5,	0,	0 "+
                                   " UNION Select 17,'4008',	'ENTRECOTE DI SCOTTONA',	'',	'',	'4',	0,	'RIS004',	'NR',	0, 12.00, 12.00, 12.00,	1,	0,	1,	0,	1 "+
                                   " UNION Select 18,'4003',	'ENTRECOTE MANZO',	'',	'',	'4',	0,	'RIS004',	'NR',	0, 10.00, 10.00, 10.00,	1,	1,	1,	0,	0 "+
                                   " UNION Select 19,'4011',	'SECONDO DI PESCE',	'',	'',	'4',	0,	'RIS004',	'NR',	7,  18,18, 18,	1,	6,	4,	1,	0 "+
                                   " UNION Select 20,'5004',	'INSALATA MISTA',	'',	'',	'5',	0,	'RIS005',	'NR',	0,  2,  2,  2,	1,	0,	1,	0,	0 "+
                                   " UNION Select 21,'5001',	'PATATE FRITTE',	'',	'',	'5',	0,	'RIS005',	'NR',	0,  2,  2,  2,	1,	0,	1,	0,	0 "+
                                   " UNION Select 22,'5002',	'PATATE ROSMARINO',	'',	'',	'5',	0,	'RIS005',	'NR',	0,2.5,2.5,2.5,  1,	0,	1,	0,	0 "+
                                   " UNION Select 23,'5005',	'TRIS VERDURE GRIGLIATE',	'',	'',	'5',	0,	'RIS005',	'NR',	0,2.5,2.5,2.5,	1,	0,	1,	0,	0 "+
                                   " UNION Select 24,'6006',	'SEMIFREDDO AL CAFFE'' ',	'',	'',	'6',	0,	'RIS006',	'NR',	0,  3,  3,  3,	1,	0,	1,	0,	0 "+
                                   " UNION Select 25,'6003',	'TARTUFO BIANCO CARTE D'' OR',	'',	'',	'6',	0,	'RIS006',	'NR',	0,  3,  3,  3,	1,	0,	1,	0,	0 "+
                                   " UNION Select 26,'6002',	'TARTUFO NERO CARTE D'' OR',	'',	'',	'6',	0,	'RIS006',	'NR',	0,  3,  3,  3,	1,	0,	1,	0,	0 "+
                                   " UNION Select 27,'6004',	'TIRAMISU'' CARTE D'' OR',	'',	'',	'6',	0,	'RIS006',	'NR',	0,  4,  4,  4,	1,	0,	1,	0,	0 "+
                                   " UNION Select 28,'6001',	'TORTINO CIOCCOLATO',	'',	'',	'6',	0,	'RIS006',	'NR',	0,  3,  3,  3,	1,	0,	1,	0,	0 "+
                                   " UNION Select 29,'7001',	'FRUTTA MISTA',	'',	'',	'7',	0,	'RIS007',	'NR',	0,  7,  7,  7,	1,	0,	1,	0,	0 "+
                                   " UNION Select 30,'8001',	'PIZZA MARGHERITA',	'',	'',	'8',	0,	'RIS008',	'NR',	2,  4,  4,  4,	1,	7,	1,	0,	0 "+
                                   " UNION Select 31,'8002',	'PIZZA CAPRICCIOSA',	'',	'',	'8',	0,	'RIS008',	'NR',	2,  5,  5,  5,	1,	7,	2,	0,	0 "+
                                   " UNION Select 32,'8003',	'PIZZA FUME''',	'',	'',	'8',	0,	'RIS008',	'NR', 2.5,5.5,5.5,5.5,	1,	7,	2,	0,	0 "+
                                   " UNION Select 33,'8004',	'PIZZA WURSTEL',	'',	'',	'8',	0,	'RIS008',	'NR', 2.5,  5,  5,  5,	1,	7,	1,	0,	0 "+
                                   " UNION Select 34,'9004',	'ACQUA 1 lt FRIZZANTE',	'',	'',	'9',	1,	'RIS009',	'NR', 0.3,1.2,1.2,1.2,	1,	0,	1,	0,	0 "+
                                   " UNION Select 35,'9005',	'ACQUA 1 lt NATURALE',	'',	'',	'9',	1,	'RIS009',	'NR', 0.5,1.3,1.3,1.3,	1,	0,	1,	0,	0 "+
                                   " UNION Select 36,'9002',	'ACQUA 1 / 2 lt FRIZZANTE',	'',	'',	'9',	1,	'RIS009',	'NR', 0.1,0.8,0.8,0.8,	1,	0,	1,	0,	0 "+
                                   " UNION Select 37,'9003',	'ACQUA 1 / 2lt NATURALE',	'',	'',	'9',	1,	'RIS009',	'NR', 0.2,0.9,0.9,0.9,	1,	0,	1,	0,	0 "+
                                   " UNION Select 38,'9007',	'BIRRA 20 cl SPINA PICCOLA',	'',	'',	'9',	1,	'RIS009',	'NR',   0,  2,  2,  2,	1,	0,	1,	0,	0 "+
                                   " UNION Select 39,'9008',	'BIRRA 33 cl MENABREA',	'',	'',	'9',	1,	'RIS009',	'NR',   0,  4,  4,  4,	0,	0,	1,	0,	0 "+
                                   " UNION Select 40,'9009',	'COCA COLA LATTINA',	'',	'',	'9',	1,	'RIS009',	'NR',   0,1.5,1.5,1.5,	1,	0,	1,	0,	0 "+
                                   " UNION Select 41,'9010',	'BIRRA 20 cl SPINA PICCOLA',	'',	'',	'9',	1,	'RIS009',	'NR',   0,  2,  2,  2,	1,	0,	1,	0,	0 "+
                                   " UNION Select 42,'9011',	'COCA COLA VETRO',	'',	'',	'9',	1,	'RIS009',	'NR',   0,1.5,1.5,1.5,	1,	0,	1,	0,	0 "+
                                   " UNION Select 43,'10028',	'AGRICOLE VALLONE GRATTICCIAIA',	'',	'',	'10',	1,	'RIS010',	'NR',   0, 55, 55, 55,	1,	0,	1,	0,	0 "+
                                   " UNION Select 44,'10006',	'ALBERTO LONGO CAPOPOSTO',	'',	'',	'10',	1,	'RIS010',	'NR',   0, 12, 12, 12,	1,	0,	1,	0,	0 "+
                                   " UNION Select 45,'10065',	'ARNALDO CAPRAI SAGRANTINO COLLEPIANO',	'',	'',	'10',	1,	'RIS010',	'NR',   0, 38, 38, 38,	1,	0,	1,	0,	0 "+
                                   " UNION Select 46,'10058',	'BANFI CHIANTI CLASSICO',	'',	'',	'10',	1,	'RIS010',	'NR',   0,  9,  9,  9,	1,	0,	1,	0,	0 "+
                                   " UNION Select 47,'10050',	'DONNA FUGATA SEDARA',	'',	'',	'10',	1,	'RIS010',	'NR',   0, 12, 12, 12,	1,	0,	1,	0,	0 "+
                                   " UNION Select 48,'10070',	'HOFSTATTER CABERNET SAUVIGNON',	'',	'',	'10',	1,	'RIS010',	'NR',   0, 13, 13, 13,	1,	0,	1,	0,	0 "+
                                   " UNION Select 49,'11052',	'MARTINELLI MONTIANO',	'',	'',	'11',	1,	'RIS011',	'NR',   0, 35, 35, 35,	1,	0,	1,	0,	0 "+
                                   " UNION Select 50,'11075',	'POD.LUIGI EINAUDI BAROLO',	'',	'',	'11',	1,	'RIS011',	'NR',   0, 49, 49, 49,	0,	0,	1,	0,	0 "+
                                   " UNION Select 51,'11035',	'TAURINO PATRIGLIONE',	'',	'',	'11',	1,	'RIS011',	'NR',   0, 50, 50, 50,	1,	0,	1,	0,	0 "+
                                   " UNION Select 52,'11028',	'VILLA SCHINOSA NERO DI TROIA',	'',	'',	'11',	1,	'RIS011',	'NR',   0,  9,  9,  9,	1,	0,	1,	0,	0 "+
                                   " UNION Select 53,'12001',	'AMARO LUCANO (cicchetto)',	'',	'',	'12',	1,	'RIS012',	'NR',   0,  3,  3,  3,	1,	0,	1,	0,	0 "+
                                   " UNION Select 54,'12002',	'LIMOINCELLO (cicchetto)',	'',	'',	'12',	1,	'RIS012',	'NR',   0,  2,  2,  2,	1,	0,	1,	0,	0 ";
  
  /**
   * Links a cmdVariante row to a cmdPortata row by their Ids; both foreign keys cascade, so when
   * foreign keys are enforced, removing either side removes the link. CmdVariante and CmdPortata
   * name the same tables as cmdVariante and cmdPortata because SQLite ignores case.
   */
  private String cmdVariante_Portata= "  CREATE TABLE IF NOT EXISTS cmdVariante_Portata (                   " +
          "Id                 INTEGER PRIMARY KEY  NOT NULL,           "    +
          "Id_cmdVariante     INT                  NOT NULL,           "	 +
          "Id_cmdPortata      int                  NOT NULL,           "    +
          "Quantita           NUMERIC(18,6)        NOT NULL DEFAULT(0),"	 +
          "Prezzo             NUMERIC(18,6)        NOT NULL DEFAULT(0),"	 +
          "Sequenza           int                  NOT NULL DEFAULT(0),"	 +
		  "FOREIGN KEY(Id_cmdVariante) REFERENCES CmdVariante(Id) ON DELETE CASCADE,"                             +  
		  "FOREIGN KEY(Id_cmdPortata)  REFERENCES CmdPortata(Id)  ON DELETE CASCADE"	                          +
          ")";    

  /**
   * The column list puts the cmdPortata Id first and the cmdVariante Id second, so the first row
   * links item 17 to variant 4 with Sequenza 1. Items 15, 16 and 17 get variants 4 to 6 (type
   * '2'); item 18 gets 4 to 6 plus 7, 8 and 10; items 30 and 33 get 1 to 3 (type '1'). Sequenza
   * runs 1 to 21 across the 21 rows, and Id is left to SQLite.
   */
  private String Insert_cmdVariante_Portata="INSERT INTO cmdVariante_Portata (Id_cmdPortata,Id_cmdVariante,Quantita,Prezzo,Sequenza) "+
          "		Select 17 as Id_cmdPortata, 4 as Id_cmdVariante, 0 as Quantita, 0 as Prezzo, 1 as Sequenza UNION "+
                                          " Select 17,5,0,0,2 UNION "+
                                          " Select 17,6,0,0,3 UNION "+

                                          " Select 15,4,0,0,4 UNION "+
                                          " Select 15,5,0,0,5 UNION "+
                                          " Select 15,6,0,0,6 UNION "+

                                          " Select 16,4,0,0,7 UNION "+
                                          " Select 16,5,0,0,8 UNION "+
                                          " Select 16,6,0,0,9 UNION "+

                                          " Select 18,4,0,0,10 UNION "+
                                          " Select 18,5,0,0,11 UNION "+
                                          " Select 18,6,0,0,12 UNION "+
                                          " Select 18,7,0,0,13 UNION "+
                                          " Select 18,8,0,0,14 UNION "+
                                          " Select 18,10,0,0,15 UNION "+

                                          " Select 30,1,0,0,16 UNION "+
                                          " Select 30,2,0,0,17 UNION "+
                                          " Select 30,3,0,0,18 UNION "+
                                          
                                          " Select 33,1,0,0,19 UNION "+
                                          " Select 33,2,0,0,20 UNION "+
                                          " Select 33,3,0,0,21 ";

  /**
   * Scratch table shared by the three cmdComanda triggers: each one empties it, writes at most one
   * row, then reads that row back to update cmdTavolo. There can be no more than one row, because
   * the select filters cmdTavolo by its primary key and each join matches a unique code. It has no
   * foreign keys.
   */
  private String cmdTemp="  CREATE TABLE IF NOT EXISTS cmdTemp ("+

          "Id                    INTEGER PRIMARY KEY  NOT NULL ,          "    +
          "Id_cmdTavolo		     INT			            NULL,"    +
          "Id_cmdComanda		 INT						NULL,"    +
          "CdcmdStatoTavolo         CHAR(6)          	   NOT NULL,"    +
          "Id_cmdCameriere       int                     NULL)";

   /**
    * AUTOINCREMENT makes SQLite record the highest Id in sqlite_sequence and never reuse an Id, so
    * after the explicit seed Ids 1 to 8 the next generated Id is 9. Id_Server defaults to 0, the
    * value cmdComanda_trg_I tests for, and OraSeduta to the current UTC datetime. OraComanda and
    * OraConto start NULL, so their triggers act the first time each is set.
    */
   private String cmdComanda= " CREATE TABLE IF NOT EXISTS cmdComanda (                                                        "		  +
          "Id                     INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,               "			  +
		  "Id_Server				   INT				 			 NULL DEFAULT (0),         "  +
          "Sync_dettaglio        	BIT         		               NOT NULL DEFAULT (0),    "				  +    
          "Id_cmdCameriere     		INT         		               NOT NULL,                "       +    
          "Id_cmdTavolo        		INT         		               NOT NULL,                "       +    
          "Coperti             		INT         		               NOT NULL DEFAULT (1),    "         +    
          "OraSeduta           		DATETIME    			               NULL	DEFAULT (dateTime()),"          +    
          "OraComanda          		DATETIME    			               NULL,                    "          +    
          "OraConto            		DATETIME    			               NULL,                    "          +    
          "OraPagato           		DATETIME    			               NULL,                    "          +    
          "Chiusa             		BIT         		               NOT NULL DEFAULT (0),    "             +
          "TipoConto           		INT         		               NOT NULL DEFAULT (1),   "              +
          "TipoDocumento                INT        			               NOT NULL DEFAULT (1),    "   +   
          "Quote               		INT         		               NOT NULL DEFAULT (1),    "               +  
          "CdList             		CHAR(6)         			           NULL,               "                +
          "Data                		DATETIME    			               NULL,                "               +
          "Note                         TEXT            				   NULL,                " +
          "GUID_CmdDispositivo          VARCHAR(36)                          NULL,       "                 +
          "Id_CmdPrenotazione           int                                  NULL,       "                 +

             "FOREIGN KEY(Id_cmdCameriere) REFERENCES cmdCameriere(Id),"                   +
             "FOREIGN KEY(CdList) REFERENCES list(CdList),"                                 +
             "FOREIGN KEY(Id_cmdTavolo) REFERENCES cmdTavolo(Id)"                           +
             ")";
  
  /**
   * Trace: a row with Id_server 0 for cmdTavolo Id 1, in state '1' under cmdSala '01' (Asporto 0),
   * puts successor '2' into cmdTemp, and the UPDATE sets table 1 to '2'. If Id_server is nonzero
   * or NULL, or a join finds no match, cmdTemp stays empty, both subqueries yield NULL, id = NULL
   * matches nothing and the table keeps its state. The CASE reads the _Asporto column only when
   * Asporto is 1.
   */
  private String cmdComanda_trg_I="CREATE TRIGGER cmdComanda_trg_I AFTER INSERT ON cmdComanda BEGIN "+
                   " DELETE FROM cmdTemp ; "+
				   " INSERT INTO  cmdTemp (Id_cmdTavolo,Id_CmdComanda,Id_cmdCameriere,CdcmdStatoTavolo) "+
				   " Select new.id_cmdTavolo,new.id,new.Id_cmdCameriere, "+
		           " Case When CmdSala.Asporto = 1 then CmdStatoTavolo.CdCmdStatoTavolo_Successivo_Asporto ELSE "+
		           " CmdStatoTavolo.CdCmdStatoTavolo_Successivo END "+
                   " From CmdTavolo "+
				   " INNER JOIN CMDSala on CmdSala.CdCmdSala = CmdTavolo.CdCmdSala "+
				   " INNER JOIN CmdStatoTavolo ON CmdStatoTavolo.CdCmdStatoTavolo = CmdTavolo.CdCmdStatoTavolo "+
				   " Where CmdTavolo.id = new.id_cmdTavolo AND new.id_server=0; "+

                   " UPDATE CmdTavolo set cdCmdStatoTavolo = (Select CdcmdStatoTavolo From cmdTemp ) "+
				   " Where cmdTavolo.id = (Select Id_cmdTavolo From cmdTemp);"+
               "END;";

  /**
   * Advances the table only when OraComanda goes from NULL to a value: rewriting an already set
   * OraComanda leaves cmdTemp empty and the state unchanged, though cmdTemp is still cleared. It
   * does not check Id_server. Table 5 in state '4' would move to '5'. Updates that touch only
   * other cmdComanda columns, such as Sync_dettaglio, do not fire it, since it is declared UPDATE
   * OF OraComanda.
   */
  private String cmdComanda_trg_U_OraComanda="CREATE TRIGGER cmdComanda_trg_U_OraComanda update OF OraComanda ON CmdComanda  BEGIN"+
                  " DELETE FROM cmdTemp ; "+
				   " INSERT INTO  cmdTemp (Id_cmdTavolo,Id_CmdComanda,Id_cmdCameriere,CdcmdStatoTavolo) "+
				   " Select new.id_cmdTavolo,new.id,new.Id_cmdCameriere, "+
		           " Case When CmdSala.Asporto = 1 then CmdStatoTavolo.CdCmdStatoTavolo_Successivo_Asporto ELSE "+
		           " CmdStatoTavolo.CdCmdStatoTavolo_Successivo END "+
                   " From CmdTavolo "+
				   " INNER JOIN CMDSala on CmdSala.CdCmdSala = CmdTavolo.CdCmdSala "+
				   " INNER JOIN CmdStatoTavolo ON CmdStatoTavolo.CdCmdStatoTavolo = CmdTavolo.CdCmdStatoTavolo "+
				   " Where new.OraComanda is not NULL AND old.OraComanda is null AND cmdTavolo.id = new.id_cmdTavolo"+
				   " ; UPDATE CmdTavolo set cdCmdStatoTavolo = (Select CdcmdStatoTavolo From cmdTemp ) "+
				   " Where cmdTavolo.id = (Select Id_cmdTavolo From cmdTemp);"+
              "END;";

  /**
   * Same steps as the OraComanda trigger, keyed on OraConto's first change from NULL. If one
   * UPDATE sets both columns for the first time, both triggers run, each reading the state the
   * other may have just written, so the table advances two steps, e.g. '1' to '2' and then to '3'.
   */
  private String cmdComanda_trg_U_OraConto="CREATE TRIGGER cmdComanda_trg_U_OraConto update OF OraConto ON CmdComanda  BEGIN"+
                  " DELETE FROM cmdTemp ; "+
				   " INSERT INTO  cmdTemp (Id_cmdTavolo,Id_CmdComanda,Id_cmdCameriere,CdcmdStatoTavolo) "+
				   " Select new.id_cmdTavolo,new.id,new.Id_cmdCameriere, "+
		           " Case When CmdSala.Asporto = 1 then CmdStatoTavolo.CdCmdStatoTavolo_Successivo_Asporto ELSE "+
		           " CmdStatoTavolo.CdCmdStatoTavolo_Successivo END "+
                   " From CmdTavolo "+
				   " INNER JOIN CMDSala on CmdSala.CdCmdSala = CmdTavolo.CdCmdSala "+
				   " INNER JOIN CmdStatoTavolo ON CmdStatoTavolo.CdCmdStatoTavolo = CmdTavolo.CdCmdStatoTavolo "+
				   " Where new.OraConto is not NULL AND old.OraConto is null AND cmdTavolo.id = new.id_cmdTavolo"+

				   " ; UPDATE CmdTavolo set cdCmdStatoTavolo = (Select CdcmdStatoTavolo From cmdTemp ) "+
				   " Where cmdTavolo.id = (Select Id_cmdTavolo From cmdTemp);"+
              "END;";
   /**
    * Ids 1 to 8 are explicit and every row uses cmdCameriere Id 1; the cmdTavolo Ids are 4, 11,
    * 12, 23, 24, 6, 13 and 22. The fourth value has no alias but lands in Coperti by position.
    * Id_Server and OraSeduta take their defaults, and no cmdComanda trigger exists yet when this
    * runs.
    */
   private String Insert_cmdComanda="INSERT INTO cmdComanda (Id,Id_cmdCameriere,Id_cmdTavolo,Coperti) "+
		   "			    	Select 1 as Id,1 as Id_cmdCameriere,4 as Id_cmdTavolo, 4 UNION "+
                                     " Select 2,1,11,2 UNION "+
                                     " Select 3,1,12,6 UNION "+
                                     " Select 4,1,23,2 UNION "+
                                     " Select 5,1,24,4 UNION "+
                                     " Select 6,1,6,8 UNION "+
                                     " Select 7,1,13,6 UNION "+
                                     " Select 8,1,22,4 ";

  /**
   * Each row belongs to a cmdComanda row and is deleted with it when foreign keys are enforced;
   * Id_cmdPortata may be NULL. Confermata and Quantita start at 1, Stampata and Servita at 0.
   * Varianti is declared XML, an unknown type name that SQLite gives NUMERIC affinity, so text
   * that does not read as a number is kept as text.
   */
  private String cmdComanda_Dettaglio= " CREATE TABLE IF NOT EXISTS cmdComanda_Dettaglio (                "				  +
          "Id                     INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,         "				  +
          "Id_Server			  INT				 				         NULL DEFAULT (0),      "+
          "Id_cmdComanda          INT                               NOT NULL,         "               +
          "Id_cmdPortata          INT                                   NULL,         "               +
          "Sequenza               INT                               NOT NULL DEFAULT(0), "               +
          "Uscita                 INT                               NOT NULL DEFAULT(1), "               +
          "Varianti               XML                  			       NULL,         "               +
          "Aggiunta_Prezzo        NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Prezzo_Portata         NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Prezzo_Varianti        NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Quantita               NUMERIC(18,6)                     NOT NULL DEFAULT(1),"               +
          "Quantita_Fatturata     NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Servita                BIT                               NOT NULL DEFAULT(0),"               +
          "Prog_Comanda           INT                               NOT NULL DEFAULT(1),"               +
          "Confermata             BIT                               NOT NULL DEFAULT(1),"               +
          "Stampata               BIT                               NOT NULL DEFAULT(0),"               +
          "Note                   TEXT                                  NULL,           "               +
          "GUID_CmdDispositivo    VARCHAR(36)                           NULL,           "  +

          "FOREIGN KEY(Id_cmdComanda) REFERENCES cmdComanda(Id) ON DELETE CASCADE,    "+
          "FOREIGN KEY(Id_cmdPortata) REFERENCES cmdPortata(Id)        "+
          ")";

  /**
   * Has the same columns as cmdComanda_Dettaglio plus Id_cmdComanda_Dettaglio, default 0, and its
   * own AUTOINCREMENT Id. No trigger is defined on it, so writes here never touch Sync_dettaglio,
   * and no rows are seeded.
   */
  private String cmdComanda_Dettaglio_temp= " CREATE TABLE IF NOT EXISTS cmdComanda_Dettaglio_temp (  " +
          "Id                      INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,        "				  +
          "Id_Server			  	 INT				 				         NULL DEFAULT (0),      " +
          "Id_cmdComanda_Dettaglio INT			 				         NULL	DEFAULT (0) ,    " +
          "Id_cmdComanda           INT                               NOT NULL,        "               +
          "Id_cmdPortata           INT                                   NULL,        "               +
          "Sequenza                INT                               NOT NULL DEFAULT(0), "               +
          "Uscita                  INT                               NOT NULL DEFAULT(1), "               +
          "Varianti                XML                  			       NULL,        "               +
          "Aggiunta_Prezzo         NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Prezzo_Portata          NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Prezzo_Varianti         NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Quantita                NUMERIC(18,6)                     NOT NULL DEFAULT(1),"               +
          "Quantita_Fatturata      NUMERIC(18,6)                     NOT NULL DEFAULT(0),"               +
          "Servita                 BIT                               NOT NULL DEFAULT(0),"               +
          "Prog_Comanda            INT                               NOT NULL DEFAULT(1),"               +
          "Confermata              BIT                               NOT NULL DEFAULT(1),"               +
          "Stampata                BIT                               NOT NULL DEFAULT(0),"           	 +
		  "Note                    TEXT                                  NULL,       "      +
          "GUID_CmdDispositivo     VARCHAR(36)                           NULL,       "  +
          "FOREIGN KEY(Id_cmdComanda) REFERENCES cmdComanda(Id) ON DELETE CASCADE,    "+
          "FOREIGN KEY(Id_cmdPortata) REFERENCES cmdPortata(Id)         "           +
          ")";        

  /**
   * Fires on an update of any column of a detail row, even one that changes no value, and marks
   * the owning row through new.id_cmdComanda; if an update moves a line to another cmdComanda,
   * only the new one is marked.
   */
  private String cmdComanda_Dettaglio_trg_U="CREATE TRIGGER cmdComanda_Dettaglio_trg_U UPDATE ON cmdComanda_Dettaglio "+
		    "BEGIN "+
		    "UPDATE cmdComanda set Sync_dettaglio = 1 where id = new.id_cmdComanda;"+
		    "END;";
  
  /**
   * An insert marks the line's cmdComanda row; the seeded lines go in before this trigger exists
   * and so mark nothing.
   */
  private String cmdComanda_Dettaglio_trg_I="CREATE TRIGGER cmdComanda_Dettaglio_trg_I INSERT ON cmdComanda_Dettaglio "+
				    "BEGIN "+
		    "UPDATE cmdComanda set Sync_dettaglio = 1 where id = new.id_cmdComanda;"+
		    "END;";
  
  /**
   * Uses old.id_cmdComanda, the only row image a DELETE trigger has, to mark the cmdComanda row
   * that lost the line. None of the three detail triggers sets Sync_dettaglio back to 0.
   */
  private String cmdComanda_Dettaglio_trg_D="CREATE TRIGGER cmdComanda_Dettaglio_trg_D DELETE ON cmdComanda_Dettaglio  "+
  			"BEGIN "+
	    "UPDATE cmdComanda set Sync_dettaglio = 1 where id = old.id_cmdComanda;"+
	    "END;";

  /**
   * Twelve lines, four each for cmdComanda 6, 7 and 8; Id is left to AUTOINCREMENT and becomes 1
   * to 12. Columns fill by position, so in the first row item 2 gets Uscita 0, Sequenza 0,
   * Quantita 8 and Prezzo_Portata 2; each of the three starts with item 2 at Uscita 0. UNION keeps
   * all twelve because no two rows are identical.
   */
  private String Insert_cmdComanda_Dettaglio=" INSERT INTO cmdComanda_Dettaglio (Id_cmdComanda,Id_cmdPortata,Uscita,Sequenza,Quantita,Prezzo_Portata) "+
          "		Select 6 as Id_cmdComanda,2 as Id_cmdPortata, 0, 0, 8, 2 UNION "+
                                              " Select 6,34,1,1,2,1.2 UNION "+
                                              " Select 6,30,1,1,2,1.2 UNION "+
                                              " Select 6,16,2,2,1,30 UNION "+

                                              " Select 7,2,0,0,4,1.2 UNION "+
                                              " Select 7,39,1,0,2,4 UNION "+
                                              " Select 7,14,1,1,2,7 UNION "+
                                              " Select 7,13,1,1,4,7 UNION "+

                                              " Select 8,2,0,0,4,1.2 UNION "+
                                              " Select 8,39,1,0,2,4 UNION "+
                                              " Select 8,20,1,1,4,4 UNION "+
                                              " Select 8,12,2,2,4,7 ";    
  
  /**
   * One row per cmdCameriere, since Id_cmdCameriere is unique; Id_cmdSala holds a cmdSala Id, not
   * a code, and neither column has a foreign key. Timer_refresh_planning and Timeout_caricamento
   * default to 10000 and 20000, and CdCmdPortata_Coperto to 2.
   */
  private String cmdDefault= " CREATE TABLE IF NOT EXISTS cmdDefault ("+
          "Id      INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,         "				              +
          "Id_cmdCameriere         INT  UNIQUE       NOT NULL,          "         +
          "Id_cmdSala              INT    		   NOT NULL,          "         +
          "Timer_refresh_planning  NUMERIC(5,3)          NULL DEFAULT(10000),   " +
          "CdCmdPortata_Coperto    CHAR(6)               NULL DEFAULT(2),   "     +
          "Timeout_caricamento     NUMERIC(5,3)          NULL DEFAULT(20000),"    +
          "Wifi_attiva             BIT                   NULL DEFAULT(0)   "       +
          ") ";

  /**
   * Seeds one row for cmdCameriere Id 1 with cmdSala Id 2; the other columns take their defaults.
   * A second insert for Id 1 would break the UNIQUE constraint.
   */
  private String Insert_cmdDefault="INSERT INTO cmdDefault (Id_cmdCameriere,Id_cmdSala) "+
          "		Select 1 ,2";
}
