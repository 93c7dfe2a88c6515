/*
 * Tests SendMail and NewSendMail against a GreenMail SMTP server on a free local port. The
 * settings go into a configuration set named mail, which becomes the default through
 * Configuracion.DEFAULT_IDEN, the set the mail classes read. One test points the default at a port
 * with no server to check failures, and AfterClass restores the default name. Messages are found
 * by subject, since the server keeps all of them until it is reset.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import com.cytenix.shared.http.FakeServletTest;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailTest {

	static GreenMail smtp;
	static int puerto;

	@BeforeClass
	public static void iniciar() throws Exception {
		puerto = FakeServletTest.puertoLibre();
		smtp = new GreenMail(new ServerSetup(puerto, "127.0.0.1", "smtp"));
		smtp.start();
		configurar("mail", puerto);
		// DEFAULT_IDEN is static, so the change holds for every later test in this JVM until
		// detener restores it.
		Configuracion.DEFAULT_IDEN = "mail";
	}

	static void configurar(String iden, int puerto) throws Exception {
		File f = ConfiguracionTest.archivo("email.host=127.0.0.1\nemail.port=" + puerto + "\nemail.user=prueba\nemail.pass=secreto\n");
		Configuracion.cargarConfiguracion(iden, f.getPath());
	}

	@AfterClass
	public static void detener() {
		Configuracion.DEFAULT_IDEN = "DEFAULTCONF";
		smtp.stop();
	}

	/**
	 * Waits up to 5,000 ms until the server holds at least cuantos messages, then returns the one
	 * with the given subject. cuantos counts everything received since the last reset.
	 */
	static MimeMessage recibido(int cuantos, String asunto) throws Exception {
		assertTrue(smtp.waitForIncomingEmail(5000, cuantos));
		for (MimeMessage m : smtp.getReceivedMessages())
			if (asunto.equals(m.getSubject()))
				return m;
		throw new AssertionError("no llego " + asunto);
	}

	@Test
	public void sendMailEnviaUnaVez() throws Exception {
		// Reset clears messages left by other tests so that the counts start from zero.
		smtp.reset();
		SendMail mail = new SendMail("Ana", "ana@example.com", "Aviso", "<b>hola</b>");
		mail.setContentType("text/html");
		// Sending with no recipients throws before the server is contacted.
		try {
			mail.send();
			fail();
		} catch (RuntimeException e) {
			assertEquals("No hay destinatarios para enviar email", e.getMessage());
		}
		// An address without '@' is refused and not added, so the valid address is the only
		// recipient.
		assertFalse(mail.addDestinatario("sin-arroba.example"));
		assertTrue(mail.addDestinatario("luis@example.com"));
		mail.send();
		MimeMessage m = recibido(1, "Aviso");
		assertEquals(new InternetAddress("ana@example.com", "Ana"), m.getFrom()[0]);
		assertEquals("luis@example.com", m.getRecipients(Message.RecipientType.TO)[0].toString());
		assertTrue(m.getContentType(), m.getContentType().startsWith("text/html"));
		assertEquals("<b>hola</b>", m.getContent().toString().trim());

		// The new set names a free port where nothing listens. Switching the default makes the
		// same object's next send fail, a RuntimeException wrapping a MessagingException, so the
		// settings are read at send time.
		configurar("sinServidor", FakeServletTest.puertoLibre());
		Configuracion.DEFAULT_IDEN = "sinServidor";
		try {
			mail.send();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof MessagingException);
		} finally {
			// The default is restored in finally so that later tests keep the working server.
			Configuracion.DEFAULT_IDEN = "mail";
		}
	}

	@Test
	public void newSendMailReusaElTransporte() throws Exception {
		smtp.reset();
		NewSendMail mail = new NewSendMail("Ana", "ana@example.com", "Soporte", "soporte@example.com");
		mail.setAsunto("Primero");
		// With no recipients, send returns false instead of throwing as SendMail does, and an
		// address with no dot after '@' is refused.
		assertFalse(mail.send());
		assertFalse(mail.addDestinatario("a@example"));
		assertTrue(mail.send("luis@example.com", "uno"));
		MimeMessage m = recibido(1, "Primero");
		// Reply-To carries the support name and address given to the constructor.
		assertEquals(new InternetAddress("soporte@example.com", "Soporte"), m.getReplyTo()[0]);
		assertTrue(m.getContentType(), m.getContentType().startsWith("text/plain"));
		assertEquals("uno", m.getContent().toString().trim());

		mail.setAsunto("Segundo");
		assertTrue(mail.send("eva@example.com", "dos"));
		assertEquals("dos", recibido(2, "Segundo").getContent().toString().trim());
		// finalizar is called only after both sends on this object.
		mail.finalizar();

		// Host, port, user and password are passed directly instead of read from configuration.
		// With null reply-to fields, Reply-To falls back to the sender.
		NewSendMail argumentos = new NewSendMail("Ana", "ana@example.com", null, null, "127.0.0.1", String.valueOf(puerto), "u", "p");
		argumentos.setAsunto("Tercero");
		assertTrue(argumentos.send("luis@example.com", "tres"));
		MimeMessage tercero = recibido(3, "Tercero");
		assertEquals(new InternetAddress("ana@example.com", "Ana"), tercero.getReplyTo()[0]);
		argumentos.finalizar();

		NewSendMail sinServidor = new NewSendMail("Ana", "ana@example.com", null, null, "127.0.0.1", String.valueOf(FakeServletTest.puertoLibre()), "u", "p");
		// When the server can't be reached, send returns false instead of throwing.
		assertFalse(sinServidor.send("luis@example.com", "cuatro"));
	}
}
