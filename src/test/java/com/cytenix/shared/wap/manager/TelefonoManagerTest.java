/*
 * Starts the local phone-information HTTP service from InfoTelefonoManagerTest, initialises
 * TelefonoManager with "prueba", and looks phones up by user agent. The cases are a full device
 * (its media with and without DRM, wallpaper and video sizes, tone and full-track types, and WAP
 * version), a device with no DRM media and no full-track type, a known device with no media, and
 * null for an unknown or blank agent. The service is stopped in finally so that it does not
 * outlive the test.
 */
package com.cytenix.shared.wap.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytenix.shared.telefono.InfoTelefonoManagerTest;
import com.cytenix.shared.wap.Telefono;

import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TelefonoManagerTest {

	@Test
	public void telefonoPorUserAgent() throws Exception {
		HttpServer servicio = InfoTelefonoManagerTest.iniciarServicio();
		try {
			TelefonoManager.init("prueba");
			Telefono t = TelefonoManager.getPorUserAgent("Nokia6600/1.0 (4.09.1)");
			assertEquals("Nokia 6600 Nokia6600/1.0 (4.09.1)", t.getMarca() + " " + t.getModelo() + " " + t.getUserAgent());
			// The lists are compared in order, so TelefonoManager must return the media in this
			// order.
			assertEquals(Arrays.asList(Telefono.Medio.POLIFONICO, Telefono.Medio.TRUETONE, Telefono.Medio.IMAGEN, Telefono.Medio.VIDEO,
					Telefono.Medio.FULLTRACK), t.getMedios());
			assertEquals(Arrays.asList(Telefono.Medio.POLIFONICO, Telefono.Medio.TRUETONE, Telefono.Medio.IMAGEN, Telefono.Medio.ANIMACION),
					t.getMediosDRM());
			assertEquals(Telefono.TamanoFondo.G, t.getTamanoFondo());
			assertEquals(Telefono.TamanoVideo.QCIF, t.getTamanoVideo());
			assertEquals(Telefono.TipoTruetone.MP3, t.getTipoTruetone());
			assertEquals(Telefono.TipoFullTrack.ACCPLUS, t.getTipoFullTrack());
			assertEquals(Telefono.Wap._2_0, t.getWap());

			Telefono k750 = TelefonoManager.getPorUserAgent("SonyEricssonK750i/R1A");
			assertEquals(Arrays.asList(Telefono.Medio.POLIFONICO, Telefono.Medio.TRUETONE, Telefono.Medio.IMAGEN, Telefono.Medio.ANIMACION),
					k750.getMedios());
			// A device without DRM media gets an empty list, not null.
			assertEquals(0, k750.getMediosDRM().size());
			assertEquals(Telefono.TipoTruetone.AMR, k750.getTipoTruetone());
			assertNull(k750.getTipoFullTrack());

			// A known agent with no media gives an empty list. An unknown one, below, gives null.
			assertEquals(0, TelefonoManager.getPorUserAgent("Basico/1.0").getMedios().size());
			assertNull(TelefonoManager.getPorUserAgent("Desconocido/1.0"));
			// A blank agent is treated like an unknown one.
			assertNull(TelefonoManager.getPorUserAgent(" "));
		} finally {
			// stop(0) closes the service at once, without waiting for open exchanges.
			servicio.stop(0);
		}
	}
}
