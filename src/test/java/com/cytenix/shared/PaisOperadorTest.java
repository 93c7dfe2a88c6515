/*
 * Tests the lookups of Pais, Operador and TipoContenido, the per-country rewriting of phone
 * numbers into one full-length form, and the value types ServicioPrecio and DWInfo2. Unknown ids,
 * codes and numbers give null rather than an exception. Two unsupported cases throw
 * RuntimeExceptions whose messages are matched exactly. The last test runs Pais.main and looks for
 * three of its printed results.
 */
package com.cytenix.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PaisOperadorTest {

	@Test
	public void buscaPaisesYOperadores() {
		assertEquals(Pais.PERU, Pais.getPorId(2));
		// -1 is a valid key that maps to WAULANDIA, while an unused positive id gives null.
		assertEquals(Pais.WAULANDIA, Pais.getPorId(-1));
		assertNull(Pais.getPorId(99));
		assertEquals(Pais.ECUADOR, Pais.getPorCodigo("ec"));
		assertNull(Pais.getPorCodigo("xx"));
		assertEquals(Pais.PERU, Pais.getPorMovil("51987654321"));
		assertNull(Pais.getPorMovil("999"));
		// A null number is accepted and answered with null, not an exception.
		assertNull(Pais.getPorMovil(null));
		assertEquals(11, Pais.CHILE.getLargoTotal());

		assertEquals(Operador.CLARO_PERU, Operador.getOperadorPorIdBD(7));
		// Unlike in Pais, -1 is not a key here.
		assertNull(Operador.getOperadorPorIdBD(-1));
		assertNull(Operador.getOperadorPorIdBD(999));
		assertEquals(Operador.WAU_DE_WAULANDIA, Operador.getOperadorPorIdGMM(3));
		assertEquals(Operador.TIGO_COLOMBIA, Operador.getOperadorPorIdGMM(13));
		assertNull(Operador.getOperadorPorIdGMM(-1));

		assertEquals(TipoContenido.FULLTRACK, TipoContenido.getPorId(25));
		assertNull(TipoContenido.getPorId(23));
	}

	@Test
	public void aniCanonizadoPorPais() {
		// Surrounding spaces and a leading plus are dropped, and a number already in full form
		// comes back as is. A short local number is completed to the same eleven digits, while a
		// four-digit one yields null.
		assertEquals("56912345678", Pais.CHILE.getAniCanonizado(" +56912345678 "));
		assertEquals("56912345678", Pais.CHILE.getAniCanonizado("12345678"));
		assertNull(Pais.CHILE.getAniCanonizado("1234"));
		assertNull(Pais.CHILE.getAniCanonizado(null));
		// Leading zeros before the full form are removed.
		assertEquals("51987654321", Pais.PERU.getAniCanonizado("0051987654321"));

		// Ecuador's rule is not a plain prefix swap. 0751234567 becomes 593991234567, so digits
		// after the leading zero change as well.
		assertEquals("593991234567", Pais.ECUADOR.getAniCanonizado("0751234567"));
		assertEquals("593981234567", Pais.ECUADOR.getAniCanonizado("0981234567"));

		// Four differently written inputs all reduce to the same twelve-digit number, while 15123
		// is rejected with null.
		assertEquals("541112345678", Pais.ARGENTINA.getAniCanonizado("0111512345678"));
		assertEquals("541112345678", Pais.ARGENTINA.getAniCanonizado("+540111512345678"));
		assertEquals("541112345678", Pais.ARGENTINA.getAniCanonizado("3511512345678"));
		assertEquals("541112345678", Pais.ARGENTINA.getAniCanonizado("1512345678"));
		assertEquals("542211234567", Pais.ARGENTINA.getAniCanonizado("2211234567"));
		assertNull(Pais.ARGENTINA.getAniCanonizado("15123"));

		// WAULANDIA keeps letters, and only the spaces and the plus are removed.
		assertEquals("WAU123", Pais.WAULANDIA.getAniCanonizado(" +WAU123 "));
		try {
			Pais.DESCONOCIDO.getAniCanonizado("123");
			fail();
		} catch (RuntimeException e) {
			assertEquals("El pais no existe.", e.getMessage());
		}

		// Peru prepends 51 to a nine-digit number, while Chile throws because it has no such
		// conversion.
		assertEquals("51987654321", Pais.PERU.convertToNewFormat("987654321"));
		try {
			Pais.CHILE.convertToNewFormat("12345678");
			fail();
		} catch (RuntimeException e) {
			assertEquals("El pais solicitado no implementa este metodo.", e.getMessage());
		}
	}

	@Test
	public void servicioPrecioYDWInfo2() {
		// The input is trimmed and split at the slash, and toString joins the two parts again.
		// Text without a slash fails when the second part is read.
		ServicioPrecio sp = new ServicioPrecio(" 123/500 ");
		assertEquals("123", sp.getServicio());
		assertEquals("500", sp.getPrecio());
		assertEquals("123/500", sp.toString());
		try {
			new ServicioPrecio("sinbarra");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		assertEquals(DWInfo2.TipoProducto.TP_PPUSH, DWInfo2.TipoProducto.getByTipoProducto("PPUSH"));
		assertNull(DWInfo2.TipoProducto.getByTipoProducto(null));
		assertEquals(DWInfo2.TipoEnvio.TE_ACA, DWInfo2.TipoEnvio.getByTipoEnvio("ACA"));

		DWInfo2 info = new DWInfo2(DWInfo2.TipoProducto.TP_IVR, 1, 2, 3);
		assertEquals(DWInfo2.TipoProducto.TP_IVR, info.getDwTipoProducto());
		assertEquals("IVR", info.getDwTipoProductoForServerPurposes());
		// Without a send type, the getter gives null and the id defaults to 0.
		assertNull(info.getDwTipoEnvio());
		assertEquals(0, info.getDwTipoEnvioId());

		// The server-side factory keeps an unknown product code as text only, so the enum getter
		// gives null. A known send code still resolves to its constant.
		DWInfo2 servidor = DWInfo2.createForServerPurposes("ZZ", 4, 5, 6, "BC", 9);
		assertNull(servidor.getDwTipoProducto());
		assertEquals("ZZ", servidor.getDwTipoProductoForServerPurposes());
		assertEquals(DWInfo2.TipoEnvio.TE_BROADCAST, servidor.getDwTipoEnvio());
		assertEquals("DWInfo2{dwTipoProducto='ZZ', dwTipoProductoId=4, dwMedioId=5, dwInternoId=6, dwTipoEnvio='BC', dwTipoEnvioId=9}", servidor.toString());
	}

	@Test
	public void mainCorre() {
		String salida = Salida.capturar(() -> Pais.main(new String[0]));
		assertTrue(salida, salida.contains("canonizado = 593355322404"));
		assertTrue(salida, salida.contains("canonizado = 56955322404"));
		assertTrue(salida, salida.contains("canonizado = 593995322404"));
	}
}
