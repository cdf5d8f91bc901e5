package com.oblavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblavan.data.DataSource;
import com.oblavan.data.SqlLiteHelper;
import com.oblavan.utility.XWifiManager;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts each test on a new demo device: Wi-Fi connected, seeded local DB, seeded server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	Context app;

	@Before
	public void newDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new XWifiManager(app);
		// AMain's statics and the database path outlive a test
		AMain.id_device = 4;
		AMain.current_id_cmdSala = "";
		AMain.current_id_cmdCameriere = null;
		AMain.file_dir = app.getExternalFilesDir(null).toString();
		Field name = SqlLiteHelper.class.getDeclaredField("DATABASE_NAME");
		name.setAccessible(true);
		File db = new File((String) name.get(null));
		db.getParentFile().mkdirs();
		db.delete();
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
		DriverManager.getConnection("jdbc:jtds:sqlserver://localhost/SGX_Retail").createStatement().execute("drop all objects");
	}

	AMain start() {
		return Robolectric.buildActivity(AMain.class).setup().get();
	}

	/** Login as the user does: waiter and room chosen by spinner position, then Conferma. */
	AMain login(int cameriere, int sala) {
		AMain main = start();
		main.findViewById(R.id.cmdLogin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.spnCameriere)).setSelection(cameriere);
		((Spinner) d.findViewById(R.id.spnSala)).setSelection(sala);
		idle();
		d.findViewById(R.id.cmdConferma_login).performClick();
		return main;
	}

	/** The activity that from started last, run as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	ActivityController<AElencoTavoli> sala;

	AElencoTavoli tavoli() {
		return tavoli(0);
	}

	/** The first waiter's tables in the room at spinner position sala. */
	AElencoTavoli tavoli(int sala) {
		AMain main = login(0, sala);
		main.findViewById(R.id.cmdMenuTavoli2).performClick();
		this.sala = Robolectric.buildActivity(AElencoTavoli.class, shadowOf(main).getNextStartedActivity()).setup();
		return this.sala.get();
	}

	/** Back on the tables from another screen. */
	AElencoTavoli ritorno() {
		return sala.pause().stop().restart().resume().get();
	}

	/** Taps the tile of table num; returns it. */
	static View tap(AElencoTavoli tavoli, String num) {
		GridView grid = (GridView) tavoli.findViewById(R.id.grdTavoli);
		for (int i = 0; i < grid.getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (num.equals(tile.getTag(R.string.NumTavolo))) {
				grid.performItemClick(tile, i, 0);
				idle();
				return tile;
			}
		}
		throw new AssertionError("no table " + num);
	}

	/** Picks item in the list dialog shown last. */
	static void choose(String item) {
		pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
	}

	/** Taps the row of list that shows text. */
	static void pick(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row).getText().toString().trim())) {
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Siedi on table num, Conferma with its covers. */
	static void siedi(AElencoTavoli tavoli, String num) {
		tap(tavoli, num);
		choose("Siedi");
		ShadowDialog.getLatestDialog().findViewById(R.id.cmdConferma).performClick();
		idle();
	}

	static int art(View tile) {
		return shadowOf(tile.getBackground()).getCreatedFromResId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, bounded, for what a background SqlRemoteDb task does, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue(done.getAsBoolean());
	}

	/** First value that the server stand-in answers to sql. */
	static String server(String sql) {
		try (Connection c = DriverManager.getConnection("jdbc:jtds:sqlserver://localhost/SGX_Retail")) {
			ResultSet r = c.createStatement().executeQuery(sql);
			return r.next() ? r.getString(1) : null;
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}

	String query(String sql) {
		DataSource local = new DataSource(app);
		local.open();
		Cursor c = local.doGenericQuery(sql);
		String value = c.moveToNext() ? c.getString(0) : null;
		local.close();
		return value;
	}
}
