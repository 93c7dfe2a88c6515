/*
 * Checks that the captcha service is one shared instance, that it renders a non-empty image for a
 * session id, and that it rejects a wrong answer for that id.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class CaptchaServiceSingletonTest {

	@Test
	public void desafioDeImagenYRespuestaErronea() {
		assertSame(CaptchaServiceSingleton.getInstance(), CaptchaServiceSingleton.getInstance());
		BufferedImage imagen = CaptchaServiceSingleton.getInstance().getImageChallengeForID("sesion-1");
		assertTrue(imagen.getWidth() > 0 && imagen.getHeight() > 0);
		assertFalse(CaptchaServiceSingleton.getInstance().validateResponseForID("sesion-1", "respuesta-mala"));
	}
}
