/*
 * Stand-in for the jTDS driver together with the back office's SQL Server (SGX_Retail), which no
 * registry serves. It accepts jdbc:jtds: URLs and hands the SQL on to one in-memory H2 database
 * (MODE=MSSQLServer) per JVM, created and seeded from sgx_retail.sql beside this file whenever its
 * tables are missing. It opens no socket. {call dbo.X(?,..)} runs this class's own procedures.
 */
package net.sourceforge.jtds.jdbc;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.RunScript;
import org.h2.tools.TriggerAdapter;

/**
 * Registers itself with DriverManager and, for jdbc:jtds: URLs, returns a proxy Connection over
 * one shared H2 database; prepareCall goes to procedure and run, and every other Connection call
 * passes straight to H2.
 */
public class Driver implements java.sql.Driver {

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		// Unlike jTDS, which opens a session to the server named in the URL and logs in with info,
		// this ignores both and always joins the same in-memory database.
		final Connection h2 = org.h2.Driver.load().connect("jdbc:h2:mem:sgx_retail;MODE=MSSQLServer;DB_CLOSE_DELAY=-1", new Properties());
		synchronized (Driver.class) {
			ResultSet r = h2.getMetaData().getTables(null, null, "CMDSALA", null);
			if (!r.next())
				RunScript.execute(h2, new InputStreamReader(Driver.class.getResourceAsStream("/sgx_retail.sql"), StandardCharsets.UTF_8));
		}
		return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, m, a) -> m.getName().equals("prepareCall") ? procedure(h2, (String) a[0]) : invoke(h2, m, a));
	}

	private static Object invoke(Object target, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** A CallableStatement over "{call dbo.Name(?,..)}": values by index in, OUT values by index out. */
	private static CallableStatement procedure(final Connection h2, String call) {
		final String name = call.substring(call.indexOf("dbo.") + 4, call.indexOf('('));
		final Map<Integer, Object> p = new HashMap<Integer, Object>();
		// Unlike jTDS, which sends the call to the server, only the set, execute and get methods
		// act here; registerOutParameter and other methods do nothing, and OUT values come back
		// from the same map.
		return (CallableStatement) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
				(proxy, m, a) -> {
					switch (m.getName()) {
					case "setInt": case "setString": case "setObject": p.put((Integer) a[0], a[1]); return null;
					case "execute": run(h2, name, p); return false;
					case "getInt": return ((Number) p.get(a[0])).intValue();
					case "getString": return p.get(a[0]) == null ? null : p.get(a[0]).toString();
					default: return null;
					}
				});
	}

	private static void run(Connection h2, String name, Map<Integer, Object> p) throws SQLException {
		if (name.equalsIgnoreCase("Tsp_Cmd_ApriComanda")) {
			// order, cover line in exit 0 (the room's cover dish), exit header 1, table to its next state
			PreparedStatement s = h2.prepareStatement("insert into cmdComanda (Id_cmdCameriere, Id_cmdTavolo, Coperti, OraSeduta) values (?,?,?,getDate())",
					Statement.RETURN_GENERATED_KEYS);
			s.setObject(1, p.get(2));
			s.setObject(2, p.get(1));
			s.setObject(3, p.get(3));
			s.executeUpdate();
			ResultSet k = s.getGeneratedKeys();
			k.next();
			int id = k.getInt(1);
			s = h2.prepareStatement("insert into cmdComanda_Dettaglio (Id_cmdComanda, Id_cmdPortata, Uscita, Sequenza, Quantita, Prezzo_Portata) "
					+ "select cast(? as int), P.Id, 0, 0, cast(? as int), P.Prezzo1 from cmdTavolo T join cmdSala S on S.CdcmdSala = T.CdcmdSala "
					+ "join cmdPortata P on P.CdcmdPortata = S.CdCmdPortata_Coperto where T.Id = ?");
			s.setInt(1, id);
			s.setObject(2, p.get(3));
			s.setObject(3, p.get(1));
			s.executeUpdate();
			s = h2.prepareStatement("insert into cmdComanda_Dettaglio (Id_cmdComanda, Uscita, Sequenza, Quantita) values (?, 1, 0, 0)");
			s.setInt(1, id);
			s.executeUpdate();
			s = h2.prepareStatement("update cmdTavolo set CdcmdStatoTavolo = (select CdcmdStatoTavolo_Successivo from cmdStatoTavolo S "
					+ "where S.CdcmdStatoTavolo = cmdTavolo.CdcmdStatoTavolo) where Id = ?");
			s.setObject(1, p.get(1));
			s.executeUpdate();
			p.put(4, id);
		} else if (name.equalsIgnoreCase("Tsp_Cmd_SyncRigaDettaglio_C2S")) {
			// inserts (Id <= 0) or updates the server line, priced from cmdPortata.Prezzo1
			boolean nuova = p.get(2) == null || ((Number) p.get(2)).intValue() <= 0;
			PreparedStatement s = h2.prepareStatement(nuova
					? "insert into cmdComanda_Dettaglio (Id_cmdPortata, Uscita, Sequenza, Quantita, Prezzo_Varianti, Servita, Confermata, Note, Varianti, GUID_CmdDispositivo, Prezzo_Portata, Id_cmdComanda) "
							+ "values (?,?,?,?,?,?,?,?,?,?,coalesce((select Prezzo1 from cmdPortata where Id = ?),0),?)"
					: "update cmdComanda_Dettaglio set Id_cmdPortata = ?, Uscita = ?, Sequenza = ?, Quantita = ?, Prezzo_Varianti = ?, Servita = ?, Confermata = ?, Note = ?, "
							+ "Varianti = ?, GUID_CmdDispositivo = ?, Prezzo_Portata = coalesce((select Prezzo1 from cmdPortata where Id = ?),0) where Id_cmdComanda = ? and Id = ?",
					Statement.RETURN_GENERATED_KEYS);
			for (int i = 4; i <= 13; i++)
				s.setObject(i - 3, p.get(i));
			s.setObject(11, p.get(4));
			s.setObject(12, p.get(1));
			if (!nuova)
				s.setObject(13, p.get(2));
			s.executeUpdate();
			if (nuova) {
				ResultSet k = s.getGeneratedKeys();
				k.next();
				p.put(2, k.getInt(1));
			}
		} else if (name.equalsIgnoreCase("Tsp_cmd_autenticazione_dispositivo")) {
			// a licence check: this stand-in always refuses
			p.put(4, 0);
		} else
			throw new SQLException("Could not find stored procedure '" + name + "'");
	}

	/** The server's rule for a bill asked (sgx_retail.sql): an order's first OraConto moves its table to RICHIESTA CONTO. */
	public static class Conto extends TriggerAdapter {
		public void fire(Connection h2, ResultSet old, ResultSet nuova) throws SQLException {
			if (old.getObject("OraConto") == null && nuova.getObject("OraConto") != null) {
				PreparedStatement s = h2.prepareStatement("update cmdTavolo set CdcmdStatoTavolo = '4' where Id = ?");
				s.setInt(1, nuova.getInt("Id_cmdTavolo"));
				s.executeUpdate();
			}
		}
	}

	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:jtds:");
	}

	/**
	 * No descriptors are returned, whereas jTDS describes its connection properties.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 3;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getLogger("net.sourceforge.jtds");
	}
}
