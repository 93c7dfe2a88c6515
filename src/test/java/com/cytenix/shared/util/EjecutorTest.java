/*
 * Tests running commands through Ejecutor: it returns the exit code and keeps stdout and stderr as
 * lists of lines, replaced on each run. The array form can also take environment entries and a
 * working directory.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class EjecutorTest {

	@Test
	public void capturaSalidaErroresYCodigo() throws Exception {
		Ejecutor e = new Ejecutor();
		assertEquals(0, e.ejecutar("printf uno\\ndos\\n"));
		assertEquals(Arrays.asList("uno", "dos"), e.getOutputs());
		assertEquals(0, e.getErrors().size());

		assertEquals(3, e.ejecutar(new String[] { "sh", "-c", "echo malo >&2; exit 3" }));
		assertEquals(Arrays.asList("malo"), e.getErrors());
		assertEquals(0, e.getOutputs().size());

		// The canonical path is used because pwd prints the resolved directory, for instance when
		// tmpdir is a symbolic link.
		File dir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		assertEquals(0, e.ejecutar(new String[] { "sh", "-c", "echo $VALOR; pwd" }, new String[] { "VALOR=42" }, dir));
		assertEquals(Arrays.asList("42", dir.getPath()), e.getOutputs());
	}
}
