/*
 * Builds three modal dialogs on one Dialog subclass. Each x method looks up views by id, so the
 * matching layout must already be the dialog's content when it runs. xcustom_login fills waiter
 * and room spinners from the local database; on confirm it writes the pair into cmdDefault and the
 * static AMain session fields, then enables the main menu buttons. xvariante_libera appends a
 * free-text variant to a VComanda and redraws its whole list in a ScrollView. xset_custom_coperti
 * edits a table's cover count and records the seating locally and through AsyncClientServer.
 * MyCustomAdapter tags each spinner row with its id, and the login confirm reads that tag back.
 */
package com.oblavan.components;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblavan.application.AElencoTavoli;
import com.oblavan.application.AMain;
import com.oblavan.application.APreferenze;
import com.oblavan.application.ESala;
import com.oblavan.application.R;
import com.oblavan.application.VComanda;
import com.oblavan.data.DataSource;
import com.oblavan.utility.AsyncClientServer;
import com.oblavan.utility.Utility_generiche;

import java.util.ArrayList;

public class C_customDialog extends Dialog {

	private C_cmdPlusMinus cmdPlus;
	private C_cmdPlusMinus cmdMinus;
	private TextView txtValue;
	private Button cmdConferma;
	private Button cmdAnnulla;
	/**
	 * Points to this dialog so the anonymous click listeners can dismiss it.
	 */
	private Dialog xDialog;
	private EditText txtVarianteLibera;
	Context context;
	private Spinner spnCameriere;
	private Spinner spnSala;
	private ImageView arwCameriere;
	private ImageView arwSala;
	/**
	 * Used only by the login flow; cnLocalDB below is used only by the covers flow.
	 */
	private DataSource local;
	private DataSource cnLocalDB = new DataSource(getContext());

	public C_customDialog(Context context, int backColor) {
		super(context);
		this.context = context;
		// backColor is a drawable resource id used as the window background.
		getWindow().setBackgroundDrawableResource(backColor);
		xDialog = this;
		local = new DataSource(this.getContext());
	}

	public void xcustom_login() {
		cmdConferma = (Button) findViewById(R.id.cmdConferma_login);
		cmdAnnulla = (Button) findViewById(R.id.cmdAnnulla_login);
		// select dal db
		local.open();
		String[] column = { "Descrizion,id" };
		Cursor c = local.doSelect("cmdCameriere", column, null, null, null,
				null, null);
		ArrayList<String[]> camerieri = new ArrayList<String[]>();
		// Each row becomes a {label, id} pair, the shape MyCustomAdapter expects: index 0 is shown
		// and index 1 becomes the row tag.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToNext();
			String[] cameriere = new String[2];
			cameriere[0] = (Utility_generiche.padding(c.getString(0), ' ', 30,
					1));
			cameriere[1] = c.getString(1);
			camerieri.add(cameriere);
		}
		c.close();

		ESala E_sala = new ESala(context);
		// Room rows arrive as {id, name} and are swapped into the same {label, id} order as the
		// waiter rows.
		ArrayList<String[]> sale = E_sala.get();
		ArrayList<String[]> list_sale = new ArrayList<String[]>();

		for (int i = 0; i < sale.size(); i++) {
			String[] sala = new String[2];
			sala[0] = Utility_generiche.padding(sale.get(i)[1], ' ', 30, 1);
			sala[1] = sale.get(i)[0];
			list_sale.add(sala);
		}
		// The connection is closed here and reopened by the confirm listener.
		local.close();

		spnCameriere = (Spinner) findViewById(R.id.spnCameriere);
		spnSala = (Spinner) findViewById(R.id.spnSala);

		arwCameriere = (ImageView) findViewById(R.id.arwspnCameriere);
		arwSala = (ImageView) findViewById(R.id.arwspnSala);

		ArrayAdapter<String[]> adapterCameriere = new ArrayAdapter<String[]>(
				getContext(), R.layout.riga_login, camerieri);
		adapterCameriere.setDropDownViewResource(R.layout.riga_login);
		// The spinner uses MyCustomAdapter, so its selected view carries the id tag that confirm
		// reads back.
		spnCameriere.setAdapter(new MyCustomAdapter(this.getContext(),
				R.layout.riga_login, camerieri));

		ArrayAdapter<String[]> adapterSale = new ArrayAdapter<String[]>(
				getContext(), R.layout.riga_login, list_sale);
		adapterSale.setDropDownViewResource(R.layout.riga_login);
		spnSala.setAdapter(new MyCustomAdapter(this.getContext(),
				R.layout.riga_login, list_sale));

		setTitle("LOGIN");
		// The arrow images open the matching spinner's dropdown.
		arwCameriere.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spnCameriere.performClick();
			}
		});

		arwSala.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spnSala.performClick();
			}
		});

		cmdConferma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty spinner getSelectedView returns null, so this line throws.
				String id_cameriere = spnCameriere.getSelectedView()
						.getTag(R.string.id_login).toString();
				String id_sala = spnSala.getSelectedView()
						.getTag(R.string.id_login).toString();
				local.open();
				// Ids are put into the SQL unquoted, so they must be numeric. Each subquery copies
				// a setting from this waiter's cmdDefault row, turning a null column, or a missing
				// row (through the left join), into 5000, 135, 20000 or 0.
				local.doQuery("INSERT OR REPLACE INTO cmdDefault (Id,Id_cmdCameriere,Id_cmdSala,Timer_refresh_planning,CdCmdPortata_Coperto,Timeout_caricamento,Wifi_attiva) VALUES (NULL,"
						+ id_cameriere
						+ ","
						+ id_sala
						+ ", (select case when Timer_refresh_planning is null then 5000 else Timer_refresh_planning end as Timer_refresh_planning  from (select 1) left join cmdDefault on id_cmdCameriere="
						+ id_cameriere
						+ "),(select case when CdCmdPortata_Coperto is null then 135 else CdCmdPortata_Coperto  end as CdCmdPortata_Coperto  from (select 1) left join cmdDefault on id_cmdCameriere="
						+ id_cameriere
						+ "),(select case when Timeout_caricamento is null then 20000 else Timeout_caricamento end as Timeout_caricamento  from (select 1) left join cmdDefault on id_cmdCameriere="
						+ id_cameriere
						+ "),(select case when Wifi_attiva is null then 0 else Wifi_attiva end as Wifi_attiva from (select 1) left join cmdDefault on id_cmdCameriere="
						+ id_cameriere + "));");
				// registro l'id dell'utente corrente
				AMain.current_id_cmdCameriere = id_cameriere;
				// These static fields hold the session's waiter and room; the offline insert in
				// xset_custom_coperti reads current_id_cmdCameriere.
				AMain.current_id_cmdSala = id_sala;
				// chiudo modal
				xDialog.dismiss();
				// abilito menu'
				AMain.cmdMenuTavoli.setEnabled(true);
				// The menu buttons become usable only after a login is confirmed.
				AMain.cmdMenuTavoli.setBackgroundResource(R.drawable.btnsale2);
				AMain.cmdMenuPref.setEnabled(true);
				AMain.cmdMenuPref.setBackgroundResource(R.drawable.btnpref);
				local.close();
			}
		});

		cmdAnnulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// chiudo modal
				xDialog.dismiss();

			}
		});
	}

	/**
	 * Requires the free-variant layout as content. On confirm, the typed text is added to
	 * comanda.varianti and bottomBar is rebuilt from the full list.
	 */
	public void xvariante_libera(final VComanda comanda,
			final ScrollView bottomBar) {
		cmdConferma = (Button) findViewById(R.id.cmdConfermaVarLibera);
		cmdAnnulla = (Button) findViewById(R.id.cmdAnnullaVarLibera);
		txtVarianteLibera = (EditText) findViewById(R.id.txtVarLibera);
		cmdConferma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// conferma variante
				String[] variante = new String[6];
				// The entry is {text, price, kind, -, sub-kind, label}. With index 2 set to "0",
				// the render loop shows it as text followed by 0.00.
				variante[0] = txtVarianteLibera.getText().toString();
				variante[1] = "0.00";
				variante[2] = "0";
				variante[3] = "0";
				variante[4] = "5";
				variante[5] = "Variante Libera";
				comanda.varianti.add(variante);
				// The bar is cleared and rebuilt from the whole list rather than appended to.
				bottomBar.removeAllViews();
				LinearLayout l = new LinearLayout(v.getContext());
				l.setOrientation(LinearLayout.VERTICAL);
				String testoVarianti = "";
				// testoVarianti keeps growing while l is emptied on each pass. After two variants,
				// l holds a single TextView with both lines.
				for (int i = 0; i < comanda.varianti.size(); i++) {

					l.removeAllViews(); // prima di settare resetto la vista

					TextView txtVarianti = new TextView(v.getContext());
					txtVarianti.setTextSize(14);
					txtVarianti.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lastTxtParams.setMargins(0, 0, 0, 50);
					txtVarianti.setLayoutParams(lastTxtParams);
					// For kind "4", sub-kind "1" prints PIU with the price formatted to two
					// decimals.
					if (comanda.varianti.get(i)[4].toString().equals("1")
							&& comanda.varianti.get(i)[2].toString()
									.equals("4"))
						testoVarianti += "   PIU "
								+ comanda.varianti.get(i)[0]
								+ "    "
								+ Utility_generiche.formatta_numero(
										Double.parseDouble(comanda.varianti
												.get(i)[1]), "0.00") + "\n";
					// POCO and SENZA print no price, and they also overwrite the stored price with
					// "0" in comanda's own list.
					if (comanda.varianti.get(i)[4].toString().equals("2")
							&& comanda.varianti.get(i)[2].toString()
									.equals("4")) {
						testoVarianti += "   POCO "
								+ comanda.varianti.get(i)[0] + "\n";
						comanda.varianti.get(i)[1] = "0";
					}
					if (comanda.varianti.get(i)[4].toString().equals("3")
							&& comanda.varianti.get(i)[2].toString()
									.equals("4")) {
						testoVarianti += "   SENZA "
								+ comanda.varianti.get(i)[0] + "\n";
						comanda.varianti.get(i)[1] = "0";
					}
					// Any entry whose kind is not "4" prints its name and price. A kind "4" entry
					// with a sub-kind outside 1 to 3 prints nothing. A price that does not parse
					// as a double throws.
					if (!comanda.varianti.get(i)[2].toString().equals("4"))
						testoVarianti += "   "
								+ comanda.varianti.get(i)[0]
								+ "    "
								+ Utility_generiche.formatta_numero(
										Double.parseDouble(comanda.varianti
												.get(i)[1]), "0.00") + "\n";

					txtVarianti.setText(testoVarianti);

					l.addView(txtVarianti);

				}

				bottomBar.addView(l);
				xDialog.dismiss();

			}
		});

		cmdAnnulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// chiudo modal
				xDialog.dismiss();

			}
		});
	}

	/**
	 * xParametri holds table code at 0, covers at 1, table id at 2 and the offline flag at 4;
	 * index 3 is not read here.
	 */
	public void xset_custom_coperti(final AElencoTavoli AElencoTavoli,
			ArrayList<Object> xParametri) {

		String CdCmdTavolo = String.valueOf(xParametri.get(0));
		int Coperti = Integer.parseInt(String.valueOf(xParametri.get(1)));
		final int Id_cmdTavolo = Integer.parseInt(String.valueOf(xParametri
				.get(2)));
		final boolean offline;
		// Only "0" means online; any other value is treated as offline.
		if (String.valueOf(xParametri.get(4)).equals("0"))
			offline = false;
		else
			offline = true;

		setTitle("TAVOLO " + CdCmdTavolo.trim() + "  -  COPERTI");

		txtValue = (TextView) findViewById(R.id.txtValue);
		// The field is disabled, so the count changes only through the plus and minus buttons.
		txtValue.setEnabled(false);
		txtValue.setGravity(Gravity.CENTER);
		txtValue.setText(String.valueOf(Coperti));

		cmdPlus = (C_cmdPlusMinus) findViewById(R.id.cmdPlus);
		cmdPlus.txtToAdd = txtValue;
		cmdPlus.Type = true;
		// The covers range is 1 to 30. cmdPlus's minValue and cmdMinus's maxValue stay 0, but each
		// button only checks the bound for its own direction.
		cmdPlus.maxValue = 30;

		cmdMinus = (C_cmdPlusMinus) findViewById(R.id.cmdMinus);
		cmdMinus.txtToAdd = txtValue;
		cmdMinus.Type = false;
		cmdMinus.minValue = 1;

		cmdConferma = (Button) findViewById(R.id.cmdConferma);

		cmdAnnulla = (Button) findViewById(R.id.cmdAnnulla);

		cmdConferma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// attivo si lo facciamo sedere

				cnLocalDB.open();
				// se disabilitato allora non deve exe query
				if (!offline) {
					// Online: resets the table's server status column to 0 and writes nothing else
					// locally.
					cnLocalDB
							.doQuery("Update cmdTavolo set cdCmdStatoTavolo_server = 0 Where Id = "
									+ Id_cmdTavolo);
				}
				// se è offline si poggia sul db
				if (offline) {
					// Offline: creates the order row with the logged-in waiter, the table, the
					// covers and the database's current time.
					cnLocalDB
							.doQuery("Insert INTO  cmdcomanda (Id_cmdCameriere,Id_cmdTavolo,Coperti,OraSeduta) Values("
									+ AMain.current_id_cmdCameriere
									+ ","
									+ String.valueOf(Id_cmdTavolo)
									+ ","
									+ txtValue.getText().toString().trim()
									+ ",DateTime())");
					// max(id) is taken as the id just inserted, which holds only if nothing else
					// inserted into cmdComanda in between.
					Cursor c = cnLocalDB
							.doGenericQuery("Select max(id) from cmdComanda");
					c.moveToNext();
					int id_cmdComanda = c.getInt(0);
					c.close();
					// The UNION inserts two detail rows. One is a placeholder with no dish, Uscita
					// 1 and quantity 0. The other is the cover dish from APreferenze with quantity
					// equal to the covers and price 1. With 4 covers that second row is (id, cover
					// code, 0, 0, 4, 1, 4).
					cnLocalDB
							.doQuery("Insert INTO  cmdcomanda_Dettaglio (Id_cmdComanda,Id_cmdPortata,Uscita,Sequenza,Quantita,Prezzo_Portata,GUID_CmdDispositivo) Select "
									+ id_cmdComanda
									+ " as Id_cmdComanda,null as Id_cmdPortata,1 as Uscita, 0 as Sequenza, 0 as Quantita, 0 as Prezzo_Portata,4 as GUID_CmdDispositivo  UNION Select "
									+ id_cmdComanda
									+ ","
									+ APreferenze
											.get_CdCmdPortata_Coperto(AElencoTavoli)
									+ ",0,0,"
									+ txtValue.getText().toString().trim()
									+ ",1,4");
				}
				// Closed before the server call, which runs in both modes and gets the offline
				// flag.
				cnLocalDB.close();

				AsyncClientServer asyncClientServer = new AsyncClientServer();
				// Called in both modes, after the local writes that its answer reads and updates;
				// the offline flag is passed along.
				asyncClientServer.seduta(Id_cmdTavolo, txtValue.getText()
						.toString().trim(), v.getContext(), offline);

				xDialog.dismiss();
				// Reloads the tables of the room whose id is stored as a tag on the list's title.
				AElencoTavoli.load_tavoli(v.getContext(), false,
						AElencoTavoli.txtTitle.getTag(R.string.Id_Sala)
								.toString());
			}
		});

		cmdAnnulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xDialog.dismiss();
			}
		});

	}

	/**
	 * Renders {label, id} rows for both login spinners. Each view shows index 0 and stores index 1
	 * as the R.string.id_login tag, which the login confirm reads from the selected view.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String[]> {

		private Context context;
		private ArrayList<String[]> items;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<String[]> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.riga_login, parent,
					false);
			TextView label = (TextView) row.findViewById(R.id.rowLogin);

			label.setText(items.get(position)[0]);
			row.setTag(R.string.id_login, items.get(position)[1]);

			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.riga_login, parent,
					false);
			TextView label = (TextView) row.findViewById(R.id.rowLogin);

			label.setText(items.get(position)[0]);
			row.setTag(R.string.id_login, items.get(position)[1]);

			return row;
		}
	}

}
