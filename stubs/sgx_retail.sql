-- Data of the SQL Server stand-in (see net/sourceforge/jtds/jdbc/Driver.java): the back office's
-- SGX_Retail tables that the app reads and writes, BIT columns as INT, with a small seed.
create table cmdSala (Id int primary key, CdcmdSala varchar(6) not null, Descrizion varchar(50) not null, Coperti int default 1,
  Asporto int default 0, Attiva int default 1, CdCmdPortata_Coperto varchar(6), Offline int default 0, GUID_CmdDispositivo varchar(36));
create table cmdStatoTavolo (Id int primary key, CdcmdStatoTavolo varchar(6) not null, Descrizion varchar(50) not null, CdColore varchar(6) not null,
  CdcmdStatoTavolo_Successivo varchar(6), CdcmdStatoTavolo_Successivo_Asporto varchar(6));
create table cmdTavolo (Id int primary key, CdcmdTavolo varchar(6) not null, CdcmdSala varchar(6) not null, Descrizion varchar(50) not null,
  Coperti int default 1, Sequenza int default 0, CdcmdStatoTavolo varchar(6) not null, Id_cmdTavolo_Master int, Forma int default 1, Note varchar(200));
create table cmdComanda (Id int identity(1,1) primary key, Id_cmdCameriere int, Id_cmdTavolo int not null, Coperti int default 1,
  OraSeduta datetime, OraComanda datetime, OraConto datetime, OraPagato datetime, Chiusa int default 0, TipoConto int default 1,
  TipoDocumento int default 1, Quote int default 1, Data datetime, Note varchar(200));
create table cmdComanda_Dettaglio (Id int identity(1,1) primary key, Id_cmdComanda int not null, Id_cmdPortata int, Sequenza int default 0,
  Uscita int default 1, Varianti varchar(4000), Aggiunta_Prezzo decimal(18,6) default 0, Prezzo_Portata decimal(18,6) default 0,
  Prezzo_Varianti decimal(18,6) default 0, Quantita decimal(18,6) default 1, Quantita_Fatturata decimal(18,6) default 0, Servita int default 0,
  Prog_Comanda int default 1, Confermata int default 1, Stampata int default 0, Note varchar(4000), GUID_CmdDispositivo varchar(36));
create table cmdTipoPortata (Id int primary key, CdcmdTipoPortata varchar(6) not null, Descrizion varchar(50) not null, Sequenza int default 0,
  ArticoloObbligatorio int default 0, TipoVariante int default 0);
create table cmdTipoVariante (Id int primary key, CdcmdTipoVariante varchar(6) not null, Descrizion varchar(50) not null, TipoBinario int default 1);
create table cmdPortata (Id int primary key, CdcmdPortata varchar(6) not null, Descrizion varchar(50) not null, Descrizione_Estesa varchar(200),
  Descrizione_Breve varchar(20), CdcmdTipoPortata varchar(6) not null, CdNeAr varchar(20) not null, DelGiorno int default 0, CdUM varchar(6) default 'NR',
  Servibile int default 1, Prezzo1 decimal(18,6) default 0, Prezzo2 decimal(18,6) default 0, Prezzo3 decimal(18,6) default 0, Costo decimal(18,6) default 0,
  TipoVariante int default 0, StampanteComanda int default 1, Magazzino int default 0, Articolo_a_Peso int default 0, Note varchar(200));
create table cmdVariante (Id int primary key, CdcmdVariante varchar(6) not null, Descrizion varchar(50) not null, CdcmdTipoVariante varchar(6) not null,
  IsDefault int default 0, Aggiunta_Prezzo decimal(18,6) default 0, Costo decimal(18,6) default 0, VarianteLibera int default 0);
create table cmdVariante_Portata (Id int primary key, Id_cmdVariante int not null, Id_cmdPortata int not null, Quantita decimal(18,6) default 0,
  Prezzo decimal(18,6) default 0, Sequenza int default 0);
create table cmdCameriere (Id int primary key, CdcmdCameriere varchar(6) not null, Descrizion varchar(50) not null, Password varchar(20),
  Attivo int default 1, Cassa int default 0, Extra int default 0, Telefono varchar(30), Cellulare varchar(30), Email varchar(50),
  Localita varchar(50), UltimoServizio datetime, Mansione int default 1);
create table cmdStampante (Id int primary key, CdcmdStampante varchar(6) not null, Descrizion varchar(50) not null, Ip varchar(50),
  NomeStampante varchar(100), DefaultBanco int default 0, Sequenza int default 1);

create trigger cmdComanda_Conto after update on cmdComanda for each row call 'net.sourceforge.jtds.jdbc.Driver$Conto';

insert into cmdSala (Id, CdcmdSala, Descrizion, Coperti, Asporto, CdCmdPortata_Coperto, Offline, GUID_CmdDispositivo) values
  (1, '00', 'Banco (Asporto)', 50, 1, null, 1, '4'), (2, '01', 'Sala Principale', 250, 0, '000', 1, '4'), (3, '02', 'Tavernetta', 50, 0, null, 1, '4'),
  (4, '03', 'Gazebo Esterno', 150, 0, null, 1, '4'), (5, '04', 'Sala Giardino', 40, 0, null, 1, '4'), (6, '05', 'Terrazza', 30, 0, '000', 0, null);
insert into cmdStatoTavolo values (1, '1', 'LIBERO', '008000', '2', null), (2, '2', 'OCCUPATO GIA'' SERVITO', 'FF8000', '3', null),
  (3, '3', 'OCCUPATO DA SERVIRE', 'FF0000', '4', null), (4, '4', 'RICHIESTA CONTO', '80FFFF', '5', null), (5, '5', 'DA INCASSARE', '0000FF', '6', null),
  (6, '6', 'DA PULIRE', 'C0C0C0', '1', null), (7, '7', 'PRENOTATO', 'FFFF80', '2', null);
-- The device's own seed (SqlLiteHelper) with the same ids, then Terrazza's tables.
insert into cmdTavolo (Id, CdcmdTavolo, CdcmdSala, Descrizion, Coperti, Sequenza, CdcmdStatoTavolo, Forma) values
  (1, '001', '01', 'Tav. 1', 4, 1, '1', 1), (2, '002', '01', 'Tav. 2', 6, 2, '1', 2), (3, '003', '01', 'Tav. 3', 4, 3, '1', 5), (4, '004', '01', 'Tav. 4', 2, 4, '1', 2),
  (5, '005', '01', 'Tav. 5', 2, 5, '4', 2), (6, '006', '01', 'Tav. 6', 8, 6, '6', 5), (7, '007', '01', 'Tav. 7', 4, 7, '6', 2), (8, '008', '01', 'Tav. 8', 6, 8, '7', 1),
  (9, '009', '01', 'Tav. 9', 6, 9, '1', 2), (10, '010', '01', 'Tav. 10', 2, 10, '1', 5), (11, '011', '01', 'Tav. 11', 2, 11, '1', 1), (12, '012', '01', 'Tav. 12', 4, 12, '1', 1),
  (13, '013', '01', 'Tav. 13', 4, 13, '5', 5), (14, '014', '01', 'Tav. 14', 6, 14, '7', 3), (15, '015', '01', 'Tav. 15', 8, 15, '6', 3), (16, '016', '01', 'Tav. 16', 8, 16, '6', 5),
  (17, '017', '01', 'Tav. 17', 2, 17, '5', 5), (18, '018', '01', 'Tav. 18', 2, 18, '4', 3), (19, '019', '01', 'Tav. 19', 4, 19, '1', 1), (20, '020', '01', 'Tav. 20', 4, 20, '1', 2),
  (21, '001', '02', 'Tav. 1_2', 6, 21, '1', 3), (22, '002', '02', 'Tav. 2_2', 4, 22, '1', 1), (23, '003', '02', 'Tav. 3_2', 4, 23, '7', 1), (24, '004', '02', 'Tav. 4_2', 2, 24, '7', 1),
  (25, '005', '02', 'Tav. 5_2', 2, 25, '1', 3), (51, '051', '05', 'Terr. 1', 4, 51, '1', 1), (52, '052', '05', 'Terr. 2', 2, 52, '3', 1), (53, '053', '05', 'Terr. 3', 6, 53, '7', 1);
insert into cmdComanda (Id, Id_cmdCameriere, Id_cmdTavolo, Coperti, OraSeduta, OraComanda) values (100, 5, 52, 2, getDate(), getDate());
alter table cmdComanda alter column Id restart with 101;
insert into cmdComanda_Dettaglio (Id_cmdComanda, Id_cmdPortata, Uscita, Sequenza, Quantita, Prezzo_Portata, GUID_CmdDispositivo) values
  (100, 2, 0, 0, 2, 2, '7'), (100, null, 1, 0, 0, 0, '7'), (100, 12, 1, 1, 2, 7, '7');
insert into cmdTipoPortata values (1, '1', 'COPERTO', 1, 0, 0), (3, '3', 'Primi', 3, 0, 2), (9, '9', 'Bevande', 9, 1, 0), (6, '6', 'Dessert', 6, 0, 0);
insert into cmdTipoVariante values (1, '1', 'Formati', 1), (4, '4', 'Ingredienti', 4);
insert into cmdPortata (Id, CdcmdPortata, Descrizion, CdcmdTipoPortata, CdNeAr, Prezzo1, Prezzo2, Prezzo3) values
  (2, '000', 'COPERTO', '1', 'RIS001', 2, 2, 2), (12, '3005', 'ORECCHIETTE GRANO ARSO', '3', 'RIS003', 7, 7, 7),
  (34, '9004', 'ACQUA 1 lt FRIZZANTE', '9', 'RIS009', 1.2, 1.2, 1.2), (60, '6010', 'CANNOLO SICILIANO', '6', 'RIS006', 4.5, 4.5, 4.5);
insert into cmdVariante values (1, '1', 'Normale', '1', 0, 0, 0, 0), (2, '2', 'Grande', '1', 0, 2, 0, 0), (9, '03', 'GRANA', '4', 0, 1, 0, 0);
insert into cmdVariante_Portata values (1, 1, 12, 0, 0, 1), (2, 2, 12, 0, 0, 2), (3, 9, 12, 0, 0, 3);
insert into cmdCameriere (Id, CdcmdCameriere, Descrizion, Mansione) values (1, '01', 'Luca Bianchi', 1), (2, '02', 'Paolo Verdi', 1), (5, '05', 'Giulia Rossi', 1);
insert into cmdStampante (Id, CdcmdStampante, Descrizion, Ip, NomeStampante, Sequenza) values (1, 'CUC', 'Cucina', '127.0.0.1', 'Cucina', 1), (2, 'BAR', 'Bar', '127.0.0.1', 'Bar', 2);
