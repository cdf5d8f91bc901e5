package com.oblavan.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Spinner;

import com.oblavan.data.DataSource;
import com.oblavan.data.SqlLiteHelper;
import com.oblavan.utility.XWifiManager;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	String query(String sql) {
		DataSource local = new DataSource(app);
		local.open();
		Cursor c = local.doGenericQuery(sql);
		String value = c.moveToNext() ? c.getString(0) : null;
		local.close();
		return value;
	}
}
