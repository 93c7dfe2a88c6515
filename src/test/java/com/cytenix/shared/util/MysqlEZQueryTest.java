/*
 * Tests MysqlEZQuery against the MySQL connection that DBManager hands out under the name "my",
 * using a cliente table that is dropped and created again once before the tests run. Rows are
 * added through the static helper inserta, and the test treats its return value as the generated
 * id. An UPDATE then returns its affected-row count, and a SELECT returns its row count and is
 * read with next and the typed getters. Both tests also check that the query closes the connection
 * it was given, both after the rows run out and after a failing statement.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytenix.shared.db.DBManager;
import com.cytenix.shared.db.DBManagerTest;
import com.cytenix.shared.exception.DataBaseException;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

public class MysqlEZQueryTest {

	/**
	 * Runs once before all tests. The table is rebuilt so that no rows from earlier runs are left
	 * in it.
	 */
	@BeforeClass
	public static void crearTabla() throws Exception {
		// The test configuration is loaded first so that getConnection("my") below resolves
		// against it.
		DBManagerTest.cargarConfiguracionDePrueba();
		Connection c = DBManager.getConnection("my");
		// Dropping before creating lets the CREATE succeed even when a previous run left the table
		// behind.
		c.createStatement().execute("DROP TABLE IF EXISTS cliente");
		c.createStatement().execute("CREATE TABLE cliente (id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(50), activo INT, nacido DATE, visto DATETIME)");
		DBManager.closeConnection(c);
	}

	/**
	 * Inserts one row named nombre and returns what execute gives back. The test uses that value
	 * as the row's id.
	 */
	static int inserta(String nombre) throws Exception {
		MysqlEZQuery q = new MysqlEZQuery(MysqlEZQuery.Query.INSERT,
				"INSERT INTO cliente (nombre, activo, nacido, visto) VALUES (?, ?, ?, ?)", DBManager.getConnection("my"));
		q.setValue(nombre);
		// A boolean goes into the INT column activo; the SELECT below reads it back as 1.
		q.setValue(true);
		// Dates are passed as strings here and stored in the DATE and DATETIME columns.
		q.setValue("2000-01-02");
		q.setValue("2024-03-05 10:11:12");
		return q.execute();
	}

	@Test
	public void insertaActualizaYLee() throws Exception {
		int primero = inserta("ana");
		// Consecutive inserts must return consecutive ids, e.g. primero 1 gives 2 for luis.
		assertEquals(primero + 1, inserta("luis"));

		MysqlEZQuery update = new MysqlEZQuery(MysqlEZQuery.Query.UPDATE, "UPDATE cliente SET nombre = UPPER(nombre) WHERE id >= ?",
				DBManager.getConnection("my"));
		update.setValue(primero);
		// Both rows just inserted have id >= primero, so the UPDATE reports 2 affected rows.
		assertEquals(2, update.execute());

		Connection c = DBManager.getConnection("my");
		MysqlEZQuery select = new MysqlEZQuery(MysqlEZQuery.Query.SELECT, "SELECT * FROM cliente WHERE id = ?", c);
		select.setValue(primero);
		// For a SELECT, execute returns the number of rows found; id is the primary key, so at
		// most 1.
		assertEquals(1, select.execute());
		assertTrue(select.next());
		assertEquals("ANA", select.getString("nombre"));
		assertEquals(1, select.getInt("activo"));
		assertEquals("2000-01-02", select.getDate("nacido").toString());
		// The trailing ".0" is the fractional second that the returned value's toString adds.
		assertEquals("2024-03-05 10:11:12.0", select.getDateTime("visto").toString());
		assertFalse(select.next());
		// After next reports no more rows, the query has already closed the connection it was
		// handed.
		assertTrue(c.isClosed());
	}

	@Test
	public void unaSentenciaMalaLanzaDataBaseException() throws Exception {
		Connection c = DBManager.getConnection("my");
		try {
			// The table does not exist, so execute must throw DataBaseException. fail() catches
			// the case where it returns normally.
			new MysqlEZQuery(MysqlEZQuery.Query.UPDATE, "UPDATE no_existe SET a = 1", c).execute();
			fail();
		} catch (DataBaseException e) {
			// The connection is closed even when the statement fails.
			assertTrue(c.isClosed());
		}
	}
}
