/*
 * Drives the NewJDynamiTe template wrapper over a fixed template. The template has one variable
 * TITULO, a block fila with marca nested inside it, a si/no pair, and two blocks op_1 and op_2
 * that share the name op. Each test fills variables and blocks, then calls pagina, which renders
 * the whole template, so every assertion sees the state built up so far. The tests cover appending
 * rows, copies made with getCopy, conditional and grouped helpers, and NewJDynamiteCache
 * re-reading a template file after it changes on disk.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class NewJDynamiTeTest {

	/**
	 * The single {N} variable is used by fila and by both op blocks, so its current value shows
	 * wherever those blocks are parsed.
	 */
	static final String PLANTILLA = "<h1>{TITULO}</h1>"
			+ "<!-- BEGIN DYNAMIC : fila -->[{N}:<!-- BEGIN DYNAMIC : marca -->*<!-- END DYNAMIC : marca -->]<!-- END DYNAMIC : fila -->"
			+ "<!-- BEGIN DYNAMIC : si -->S<!-- END DYNAMIC : si --><!-- BEGIN DYNAMIC : no -->N<!-- END DYNAMIC : no -->"
			+ "<!-- BEGIN DYNAMIC : op_1 -->a{N}<!-- END DYNAMIC : op_1 --><!-- BEGIN DYNAMIC : op_2 -->b{N}<!-- END DYNAMIC : op_2 -->";

	static NewJDynamiTe plantilla() throws Exception {
		NewJDynamiTe t = new NewJDynamiTe();
		// The bytes are encoded as ISO-8859-1, matching the charset the engine decodes with.
		t.setInput(new ByteArrayInputStream(PLANTILLA.getBytes("ISO-8859-1")));
		return t;
	}

	/**
	 * Renders the whole template and returns its text; blocks keep what was parsed into them, so
	 * this can be called repeatedly.
	 */
	static String pagina(NewJDynamiTe t) {
		t.parse();
		return t.toString();
	}

	@Test
	public void listaConBloquesAnidadosYCopias() throws Exception {
		NewJDynamiTe t = plantilla();
		t.setVariable("TITULO", "Lista");
		for (int i = 1; i <= 3; i++) {
			t.setVariable("N", i);
			// Without this clear, the "*" parsed into marca on row 2 would stay and row 3 would
			// render as "[3:*]".
			t.clearDynElemValue("marca");
			// marca is parsed only when i is 2, so fila picks it up as "[2:*]".
			t.parseDynElemIf(i == 2, "marca");
			t.parseDynElem("fila");
		}
		assertEquals("<h1>Lista</h1>[1:][2:*][3:]", pagina(t));

		NewJDynamiTe copia = t.getCopy();
		// The copy keeps TITULO but starts with no parsed fila rows.
		assertEquals("<h1>Lista</h1>", pagina(copia));
		copia.setVariable("TITULO", "Otra");
		copia.setVariable("N", 7);
		copia.parseDynElem("fila");
		assertEquals("<h1>Otra</h1>[7:]", pagina(copia));
		NewJDynamiTe copiaDeCopia = copia.getCopy();
		copiaDeCopia.parseDynElem("fila");
		// Parsing fila once gives a single "[7:]": the copy kept N=7 and TITULO "Otra" but not
		// copia's parsed row.
		assertEquals("<h1>Otra</h1>[7:]", pagina(copiaDeCopia));
		// Work done on the copies leaves the original's rows untouched.
		assertEquals("<h1>Lista</h1>[1:][2:*][3:]", pagina(t));
	}

	@Test
	public void ayudantesCondicionalesYGrupos() throws Exception {
		NewJDynamiTe t = plantilla();
		// With a false condition the second value, 2, is used as the title.
		t.setVariableCond("TITULO", false, 1, 2);
		// A null value is rendered as the text "null", as the op blocks show below.
		t.setVariable("N", (Object) null);
		// A null condition is treated like false, so the second block, no, is parsed.
		t.parseDynElemCond((Boolean) null, "si", "no");
		t.parseDynElemIf(Boolean.TRUE, "si");
		assertEquals("<h1>2</h1>SN", pagina(t));

		// si is parsed again, which appends a second "S", and no is cleared.
		t.parseFirstDynElemAndClearSecond("si", "no");
		assertEquals("<h1>2</h1>SS", pagina(t));
		// si is cleared and then parsed once, leaving a single "S".
		t.clearAndParseDynElemValue("si");
		assertEquals("<h1>2</h1>S", pagina(t));

		// "op" matches op_1 and op_2. "fila" matches nothing, not even the block named fila, so
		// only blocks named with a suffix after the name are counted.
		assertEquals(2, t.getAllDynElems("op").length);
		assertEquals(0, t.getAllDynElems("fila").length);
		t._parseAllDynElemsIf(true, "op");
		// Each op block renders its letter followed by N, which is "null" here.
		assertEquals("<h1>2</h1>Sanullbnull", pagina(t));
		t._setAllDynElemValuesIf(Boolean.TRUE, "op", "-");
		// Setting the values to "-" replaced the earlier text, and a null condition parses
		// nothing, so each op block shows only "-".
		t._parseAllDynElemsIf((Boolean) null, "op");
		assertEquals("<h1>2</h1>S--", pagina(t));
		assertNull(t.getDynElem("nada"));
	}

	@Test
	public void laCacheReleeUnArchivoEditado() throws Exception {
		// A temporary file is used so that it can be rewritten and the cache refresh observed.
		File f = File.createTempFile("plantilla", ".thtml");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("v1 {X}");
		w.close();
		NewJDynamiTe a = NewJDynamiteCache.get().getJDynamite(f.getPath());
		a.setVariable("X", "x");
		NewJDynamiTe b = NewJDynamiteCache.get().getJDynamite(f.getPath());
		// The cache hands out a separate instance on each call.
		assertNotSame(a, b);
		// X was set only on a, so b renders it as empty.
		assertEquals("v1 ", pagina(b));

		w = new FileWriter(f);
		w.write("v2 {X}");
		w.close();
		// The timestamp is moved 2 seconds ahead so that the cache sees a newer file. Otherwise
		// the rewrite could fall within the same timestamp as the first write.
		f.setLastModified(f.lastModified() + 2000);
		assertEquals("v2 ", pagina(NewJDynamiteCache.get().getJDynamite(f.getPath())));
	}
}
