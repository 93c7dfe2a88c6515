/*
 * Integration test against the two databases configured in bd.properties, one under the default or
 * bd name and one under my. It also covers connections built from an explicit driver, host, port,
 * credentials and schema. The checks read back the session's search path, database name and server
 * process id. The process id shows the pool handing the same server session to the next caller
 * after closeConnection.
 */
package com.cytenix.shared.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.util.Configuracion;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBManagerTest {

	@BeforeClass
	public static void configurar() throws Exception {
		cargarConfiguracionDePrueba();
	}

	/** Carga bd.properties (PostgreSQL bajo "bd", MariaDB bajo "my") y crea el esquema de prueba. */
	public static void cargarConfiguracionDePrueba() throws Exception {
		Configuracion.cargarConfiguracion(DBManagerTest.class.getResource("/bd.properties").getPath());
		Connection c = DBManager.getConnection("bd");
		// Runs once per class, so the schema the configured connection expects exists before any
		// test opens one.
		c.createStatement().execute("CREATE SCHEMA IF NOT EXISTS pruebas");
		DBManager.closeConnection(c);
	}

	static String valor(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		// Assumes at least one row and reads only the first column of the first row.
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void conexionesDesdeLaConfiguracion() throws Exception {
		Connection c = DBManager.getConnection();
		assertEquals("pruebas", valor(c, "SHOW search_path"));
		String proceso = valor(c, "SELECT pg_backend_pid()");
		DBManager.closeConnection(c);
		assertTrue(c.isClosed());
		// The handle given out is closed, yet the next borrower gets the same backend process, so
		// the physical connection stays in the pool.
		Connection otra = DBManager.getConnection("bd");
		assertEquals("el pool reusa la conexion", proceso, valor(otra, "SELECT pg_backend_pid()"));
		DBManager.closeConnection(otra);

		Connection my = DBManager.getConnection("my");
		assertEquals("shared", valor(my, "SELECT DATABASE()"));
		DBManager.closeConnection(my);
	}

	@Test
	public void conexionesDesdeArgumentos() throws Exception {
		Connection pg = DBManager.getConnection(DBManager.DRIVER_POSTGRESQL, "127.0.0.1", 5432, "shared", "shared", "shared", "public", null);
		assertEquals("public", valor(pg, "SHOW search_path"));
		DBManager.closeConnection(pg);

		Connection my = DBManager.getConnection(DBManager.DRIVER_MYSQL, "127.0.0.1", 3306, "shared", "shared", "shared", "public", "my_args");
		assertEquals("shared", valor(my, "SELECT DATABASE()"));
		DBManager.closeConnection(my);
	}
}
