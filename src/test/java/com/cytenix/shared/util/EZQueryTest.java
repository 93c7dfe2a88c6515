/*
 * Tests EZQuery against a PostgreSQL database set up through DBManagerTest. It covers scalar
 * functions, a void function, ad hoc selects, refcursor and set-returning functions, and paging.
 * BeforeClass builds a producto table with five rows and the SQL functions the tests call. A
 * recurring check is who closes the connection. A query given a connection closes it once its rows
 * are read to the end, or on an error. Paging leaves it open, and a pooled connection goes back to
 * the pool.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytenix.shared.DWInfo2;
import com.cytenix.shared.db.DBManager;
import com.cytenix.shared.db.DBManagerTest;
import com.cytenix.shared.exception.DataBaseException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.junit.BeforeClass;
import org.junit.Test;

public class EZQueryTest {

	@BeforeClass
	public static void crearTablasYFunciones() throws Exception {
		// The test configuration must be loaded before getConnection so that DBManager knows which
		// pool to use.
		DBManagerTest.cargarConfiguracionDePrueba();
		Connection c = DBManager.getConnection();
		// One execute runs every statement. DROP with CASCADE and CREATE OR REPLACE let setup run
		// again over tables and functions left by an earlier run.
		c.createStatement().execute("DROP TABLE IF EXISTS producto CASCADE;"
				+ "CREATE TABLE producto (id int PRIMARY KEY, nombre text, precio double precision, creado date, visto timestamp);"
				+ "CREATE OR REPLACE FUNCTION suma(a int, b int) RETURNS int AS 'SELECT a + b' LANGUAGE sql;"
				+ "CREATE OR REPLACE FUNCTION describe(n text, d date, t timestamp, x double precision) RETURNS text"
				+ " AS $$ SELECT n || ' ' || d || ' ' || t || ' ' || x $$ LANGUAGE sql;"
				+ "CREATE OR REPLACE FUNCTION agrega(i int, n text) RETURNS void AS $$ INSERT INTO producto (id, nombre) VALUES (i, n) $$ LANGUAGE sql;"
				+ "CREATE OR REPLACE FUNCTION productos(desde int) RETURNS refcursor AS $$ DECLARE c refcursor; BEGIN"
				+ " OPEN c FOR SELECT * FROM producto WHERE id >= desde ORDER BY id; RETURN c; END $$ LANGUAGE plpgsql;"
				+ "CREATE OR REPLACE FUNCTION lista(desde int) RETURNS SETOF producto AS $$ SELECT * FROM producto WHERE id >= desde ORDER BY id $$ LANGUAGE sql;");
		PreparedStatement ps = c.prepareStatement("INSERT INTO producto VALUES (?, ?, ?, ?, ?)");
		// Row i gets the name p<i>, the price i*1.5 and the date 2024-03-0<i> at 10:11:12; row 4,
		// for example, has price 6.0 and date 2024-03-04.
		for (int i = 1; i <= 5; i++) {
			ps.setInt(1, i);
			ps.setString(2, "p" + i);
			ps.setDouble(3, i * 1.5);
			ps.setDate(4, Date.valueOf("2024-03-0" + i));
			ps.setTimestamp(5, Timestamp.valueOf("2024-03-0" + i + " 10:11:12"));
			ps.executeUpdate();
		}
		DBManager.closeConnection(c);
	}

	@Test
	public void funcionesEnteraTextoYVoid() {
		// The text is a function call with ? placeholders, and each setValue binds the next one in
		// order, so 2 and 40 give 42.
		EZQuery suma = new EZQuery(EZQuery.SELECT, "suma(?, ?)", EZQuery.INTEGER);
		suma.setValue(2);
		suma.setValue(40);
		assertEquals(42, suma.executeInt());

		EZQuery describe = new EZQuery(EZQuery.SELECT, "describe(?, ?, ?, ?)", EZQuery.STRING);
		describe.setValue("hola");
		describe.setValue(Date.valueOf("2024-01-02"));
		describe.setValue(Timestamp.valueOf("2024-01-02 03:04:05"));
		describe.setValue(2.5);
		assertEquals("hola 2024-01-02 2024-01-02 03:04:05 2.5", describe.executeString());

		// The row added here is named "nuevo", which the LIKE 'p%' filter in the paging test
		// leaves out, so the order in which tests run doesn't change that result.
		EZQuery agrega = new EZQuery(EZQuery.UPDATE, "agrega(?, ?)", EZQuery.VOID);
		agrega.setValue(99);
		agrega.setValue("nuevo");
		agrega.execute();
		// ADHOC takes a table with its WHERE clause instead of a function call, and the rows are
		// read with next and getters by column name.
		EZQuery leer = new EZQuery(EZQuery.SELECT, "producto WHERE id = ?", EZQuery.ADHOC);
		leer.setValue(99);
		leer.execute();
		assertTrue(leer.next());
		assertEquals("nuevo", leer.getString("nombre"));
		assertFalse(leer.next());
	}

	@Test
	public void cursorLeidoHastaElFinalCierraLaConexion() throws Exception {
		Connection c = DBManager.getConnection();
		// Passing c hands the connection to the query, which closes it once next returns false.
		// The cursor starts at id 4, so rows 4 and 5 come back.
		EZQuery q = new EZQuery(EZQuery.SELECT, "productos(?)", EZQuery.RESULTSET, c);
		q.setValue(4);
		q.execute();
		List<String> filas = new ArrayList<String>();
		while (q.next())
			filas.add(q.getInt("id") + " " + q.getString("nombre") + " " + q.getDouble("precio") + " " + q.getDate("creado") + " "
					+ q.getTimestamp("visto"));
		// The timestamps end in ".0" because Timestamp.toString always shows a fractional second.
		assertEquals(Arrays.asList("4 p4 6.0 2024-03-04 2024-03-04 10:11:12.0", "5 p5 7.5 2024-03-05 2024-03-05 10:11:12.0"), filas);
		assertTrue(c.isClosed());
	}

	@Test
	public void paginasDeFuncionYDeTabla() throws Exception {
		// The pool is fetched by name from the DBCP pooling driver so that active connections can
		// be counted before and after the paged read.
		ObjectPool pool = ((PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:")).getConnectionPool("pg");
		int activas = pool.getNumActive();
		// The first argument is the page and the second the page size: page 2 of size 2 over ids
		// from 1 gives 3 and 4.
		EZQuery funcion = new EZQuery(new Paginador(2, 2), "lista(?)");
		funcion.setValue(1);
		funcion.execute();
		List<Integer> ids = new ArrayList<Integer>();
		while (funcion.next())
			ids.add(funcion.getInt("id"));
		assertEquals(Arrays.asList(3, 4), ids);
		assertEquals("leida hasta el final, devuelve su conexion", activas, pool.getNumActive());

		Connection c = DBManager.getConnection();
		// Page 3 of size 2 over p1 to p5 holds only p5, so the second next returns false.
		EZQuery tabla = new EZQuery(new Paginador(3, 2), "producto WHERE nombre LIKE ? ORDER BY id", c);
		tabla.setValue("p%");
		tabla.execute();
		assertTrue(tabla.next());
		assertEquals("p5", tabla.getString("nombre"));
		assertFalse(tabla.next());
		assertFalse("el modo paginado deja la conexion abierta", c.isClosed());
		DBManager.closeConnection(c);
	}

	@Test
	public void erroresLanzanDataBaseException() throws Exception {
		// Asking a STRING query for an int fails before any value is bound, with a cause whose
		// message mentions ENTERO.
		EZQuery texto = new EZQuery(EZQuery.SELECT, "describe(?, ?, ?, ?)", EZQuery.STRING);
		try {
			texto.executeInt();
			fail();
		} catch (DataBaseException e) {
			assertTrue(e.getCause().getMessage().contains("ENTERO"));
		}
		Connection c = DBManager.getConnection();
		// A call to an unknown function fails in the driver. The SQLException is wrapped in
		// DataBaseException, and the connection that was passed in is closed.
		EZQuery malo = new EZQuery(EZQuery.SELECT, "no_existe(?)", EZQuery.INTEGER, c);
		malo.setValue(1);
		try {
			malo.executeInt();
			fail();
		} catch (DataBaseException e) {
			assertTrue(e.getCause() instanceof java.sql.SQLException);
		}
		assertTrue(c.isClosed());
	}

	@Test
	public void dwInfoDesdeUnaFila() throws Exception {
		Connection c = DBManager.getConnection();
		// The column aliases are the names creaDWInfo reads from a row; a null send type and id
		// come out as 'null' and 0.
		PreparedStatement ps = c.prepareStatement("SELECT ?::text AS dw_tipo_producto, ?::int AS dw_tipo_producto_id, ?::int AS dw_medio_id,"
				+ " ?::int AS dw_interno_id, ?::text AS dw_tipo_envio, ?::int AS dw_tipo_envio_id");
		Object[] valores = { "SUS", 3, 7, 9, null, null };
		for (int i = 0; i < valores.length; i++)
			ps.setObject(i + 1, valores[i]);
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertEquals("DWInfo2{dwTipoProducto='SUS', dwTipoProductoId=3, dwMedioId=7, dwInternoId=9, dwTipoEnvio='null', dwTipoEnvioId=0}",
				DWUtil.creaDWInfo(rs).toString());
		// Calling creaDWInfo a second time on the same row works, since it reads the current row
		// without moving the cursor.
		assertEquals(DWInfo2.TipoProducto.TP_SUSCRIPCIONES, DWUtil.creaDWInfo(rs).getDwTipoProducto());
		// An empty product type makes it return null, just as a missing one does in a URL.
		ps.setString(1, "");
		rs = ps.executeQuery();
		rs.next();
		assertNull(DWUtil.creaDWInfo(rs));
		DBManager.closeConnection(c);
	}
}
