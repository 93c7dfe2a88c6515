/*
 * Hands out JDBC connections from Apache DBCP pools, one pool per pool name. The first request for
 * a name loads the driver, builds and registers the pool, and records the name in estadoPools.
 * Later requests reuse it through the pooling driver URL. Connection settings can come from
 * Configuracion keys under a prefix, or from a host and port, or from a full JDBC URL. All three
 * overloads end in the same method, and each connection gets its search_path set to the schema
 * before it is returned.
 */
package com.cytenix.shared.db;

import com.cytenix.shared.util.Configuracion;
import com.cytenix.shared.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DBManager {

	public static final String	DRIVER_POSTGRESQL	= "org.postgresql.Driver";
	public static final String	DRIVER_MYSQL		= "com.mysql.jdbc.Driver";

	private DBManager() {
	}

	/**
	 * Names of pools already built; guarded by synchronizing on itself so two threads cannot both
	 * build the same pool.
	 */
	private static HashMap<String, Boolean>	estadoPools	= new HashMap<String, Boolean>(2);

	public static Connection getConnection() throws SQLException {
		// Uses the settings under the bd prefix, for example bd.url and bd.user.
		return getConnection("bd");
	}

	public static Connection getConnection(String prefijo) throws SQLException {
		String driver, url, user, pass, schema, poolName;

		driver = Configuracion.get(prefijo + ".driver");
		url = Configuracion.get(prefijo + ".url");
		user = Configuracion.get(prefijo + ".user");
		// The password is read from prefix.pass, then from prefix.password; the pool name likewise
		// from prefix.poolName, then from prefix.pool.
		pass = Configuracion.get(prefijo + ".pass") != null ? Configuracion.get(prefijo + ".pass") : Configuracion.get(prefijo + ".password");
		String _schema = Configuracion.get(prefijo + ".schema");
		schema = _schema != null ? _schema : "public";
		poolName = Configuracion.get(prefijo + ".poolName") != null ? Configuracion.get(prefijo + ".poolName") : Configuracion.get(prefijo + ".pool");
		
		return getConnection(driver, url, user, pass, schema, poolName);
	}

	public static Connection getConnection(String driver, String host, int port, String dbname, String user, String pass, String schema, String poolName)
			throws SQLException {
		String url = "";
		// For any other driver the URL stays empty.
		if (driver.equals(DRIVER_POSTGRESQL)) {
			url = "jdbc:postgresql://" + host + ":" + port + "/" + dbname;
		} else if (driver.equals(DRIVER_MYSQL)) {
			url = "jdbc:mysql://" + host + ":" + port + "/" + dbname;
		}
		return getConnection(driver, url, user, pass, schema, poolName);
	}

	public static Connection getConnection(String driver, String url, String user, String pass, String schema, String poolName) throws SQLException {

		poolName = (poolName != null ? poolName : url.substring(url.lastIndexOf("/") + 1) + "_pool");

		synchronized (estadoPools) {
			if (estadoPools.get(poolName) == null) {
				try {
					Class.forName(driver);
					initPool(poolName, url, user, pass);
					// Marked only after initPool succeeds; on failure the error is logged and the
					// name stays unmarked, so a later call tries to build the pool again.
					estadoPools.put(poolName, true);
				} catch (Exception e) {
					e.printStackTrace();
					Log.get().fatal("Inicializando la BD", "", DBManager.class.getName(), e);
				}
			}
		}

		Log.debug("BEGIN: DBManager.getConnection...");
		// Goes through the PoolingDriver registered in initPool, which serves connections from the
		// pool with this name.
		Connection connection = DriverManager.getConnection("jdbc:apache:commons:dbcp:" + poolName, user, pass);
		// Failures while setting the schema are ignored, and the connection is returned anyway.
		try {
			Statement stmt = connection.createStatement();
			stmt.execute("SET search_path = " + schema);
			stmt.close();
		} catch (Throwable e) {
		}
		Log.debug("FINISH: DBManager.getConnection OK");
		return connection;
	}

	/**
	 * Null is ignored; closing a pooled connection hands it back to its pool.
	 */
	public static void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
				Log.get().fatal("Cerrando coneccion", "", DBManager.class.getName(), e);
			}
		}
	}

	private static void initPool(String nombrePool, String url, String user, String pass) throws Exception {
		ObjectPool connectionPool = new GenericObjectPool(null);
		ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(url, user, pass);
		// se asocia al pool al construirse
		new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, true);
		// Loading the class registers the pooling driver with DriverManager, so getDriver can find
		// it by its URL prefix.
		Class.forName("org.apache.commons.dbcp.PoolingDriver");
		PoolingDriver driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
		driver.registerPool(nombrePool, connectionPool);

	}
}
