package com.cytenix.shared.wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.Operador;
import com.cytenix.shared.Salida;

import org.junit.Test;

public class WapUtilTest {

	@Test
	public void operadorPorIp() {
		assertEquals(Operador.ENTEL, WapUtil.getOperador("164.77.210.106"));
		assertEquals(Operador.TIGO_COLOMBIA, WapUtil.getOperador("186.97.70.1"));
		assertEquals(Operador.MOVISTAR_ARGENTINA, WapUtil.getOperador("1.2.3.4, 200.49.193.196"));
		assertNull(WapUtil.getOperador("198.51.100.7"));
		String salida = Salida.capturar(() -> WapUtil.main(new String[0]));
		assertTrue(salida, salida.contains("operador = CLARO_ECUADOR"));
	}

	@Test
	public void escapeWML() {
		assertEquals("a&lt;b&gt;&amp;&quot;&#39;&#36;&#123;x&#125;", WMLEscape.safeString("a<b>&\"'${x}"));
		assertEquals("linea", WMLEscape.safeString("li\tne\na`"));
		assertEquals("ni&#241;o &#8364;", WapUtil.safeString("ni\u00f1o \u20ac"));
		assertEquals("&#241;x", WMLEscape.safeString("\u00c3\u00b1\u00c2x"));
		assertEquals("a&#195;", WMLEscape.safeString("a\u00c3"));
		assertNull(WMLEscape.safeString(null));
	}
}
