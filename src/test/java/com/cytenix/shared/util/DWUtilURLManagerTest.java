/*
 * Checks that DW sales data round-trips through a URL query string, and checks URLManager's
 * parsing and encoding. generaInfoDW appends the DWInfo2 fields as parameters and creaDWInfo reads
 * them back. creaDWInfo returns null when dwTipoProducto is missing or a numeric field is not a
 * number, and uses 0 for numbers that are absent.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytenix.shared.DWInfo2;

import org.junit.Test;

public class DWUtilURLManagerTest {

	@Test
	public void datosDWEnLaURL() throws Exception {
		DWInfo2 info = new DWInfo2(DWInfo2.TipoProducto.TP_SUSCRIPCIONES, 3, 7, 9, DWInfo2.TipoEnvio.TE_BULK, 2);
		URLManager url = new URLManager("pagina=1");
		DWUtil.generaInfoDW(url, info);
		DWInfo2 leido = DWUtil.creaDWInfo(new URLManager(url.toString()));
		assertEquals(info.toString(), leido.toString());
		assertEquals(DWInfo2.TipoEnvio.TE_BULK, leido.getDwTipoEnvio());

		assertNull(DWUtil.creaDWInfo(new URLManager("dwMedioId=7")));
		assertNull(DWUtil.creaDWInfo(new URLManager("dwTipoProducto=SUS&dwMedioId=siete")));
		DWInfo2 minimo = DWUtil.creaDWInfo(new URLManager("dwTipoProducto=ZZ"));
		// An unknown product code "ZZ" is kept as text, and every missing number becomes 0.
		assertEquals("DWInfo2{dwTipoProducto='ZZ', dwTipoProductoId=0, dwMedioId=0, dwInternoId=0, dwTipoEnvio='null', dwTipoEnvioId=0}", minimo.toString());

		URLManager vacia = new URLManager("a=1");
		// A null info adds no parameters.
		DWUtil.generaInfoDW(vacia, null);
		assertEquals("a=1", vacia.toString());

		assertEquals("&dwTipoProducto=SUS&dwTipoProductoId=3&dwMedioId=7&dwInternoId=9&dwTipoEnvio=BULK&dwTipoEnvioId=2",
				DWUtil.toURLStringForVentas(info));
		// With null product and send types, those two parameters are left out, while their ids are
		// still written, even when the id is 0.
		assertEquals("&dwTipoProductoId=3&dwMedioId=7&dwInternoId=9&dwTipoEnvioId=0",
				DWUtil.toURLStringForVentas(DWInfo2.createForServerPurposes(null, 3, 7, 9, null, 0)));
		assertNull(DWUtil.toURLStringForVentas(null));
	}

	@Test
	public void queryStrings() throws Exception {
		// Only the first '=' splits name from value, so "a=b=c" gives "b=c". %E9 decodes as the
		// single Latin-1 byte for é. A name without '=' reads as null, and one with nothing after
		// '=' reads as "". toString gives back the original text.
		URLManager url = new URLManager("a=b=c&n=Jos%E9+x&solo&a2=");
		assertEquals("b=c", url.getParameter("a"));
		assertEquals("Jos\u00e9 x", url.getParameter("n"));
		assertNull(url.getParameter("solo"));
		assertEquals("", url.getParameter("a2"));
		assertEquals("a=b=c&n=Jos%E9+x&solo&a2=", url.toString());

		URLManager nueva = new URLManager("k", "a b&\u00f1");
		nueva.addParameter("n", 5);
		// Encoding turns the space into '+', '&' into %26 and ñ into the single byte %F1, so the
		// value survives the parse on the next line.
		assertEquals("k=a+b%26%F1&n=5", nueva.toString());
		assertEquals("a b&\u00f1", new URLManager(nueva.toString()).getParameter("k"));
		assertEquals("5", nueva.getParameter("n"));
	}
}
