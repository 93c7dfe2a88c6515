/*
 * Builds and sends a single SMTP message per send() call. The server settings are read from
 * Configuracion on each call, so configuration changes apply to the next send. Recipients are
 * collected with addDestinatario. send() converts them to addresses, fills in the message, and
 * opens and closes its own transport for that one message. Errors reach the caller as
 * RuntimeExceptions.
 */
package com.cytenix.shared.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMail {

    private String mensaje;
    private String titulo;
    private String fromCorreo;
    private String fromNombre;
    private ArrayList<String> destinatarios;
    private String contentType = "text/plain";
    private String charset = "iso_8859_1";

    /**
     * The subject and body are fixed here but can be replaced through the setters before send().
     */
    public SendMail(String nombreFrom, String correoFrom, String titulo, String mensaje) {
        this.mensaje = mensaje;
        this.titulo = titulo;
        this.fromCorreo = correoFrom;
        this.fromNombre = nombreFrom;
        this.destinatarios = new ArrayList<String>();
    }

    public void send() {

        Properties properties = new Properties();

        properties.put("mail.transport.protocol", "smtp");
        properties.put("mail.smtp.host", Configuracion.get("email.host"));
        properties.put("mail.smtp.port", Configuracion.get("email.port"));
        properties.setProperty("mail.user", Configuracion.get("email.user"));
        properties.setProperty("mail.password", Configuracion.get("email.pass"));

        // With no recipients, or when sending fails, this throws, where NewSendMail.send() returns
        // false.
        if (destinatarios.size() == 0) {
            throw new RuntimeException("No hay destinatarios para enviar email");
        }

        InternetAddress[] to = new InternetAddress[destinatarios.size()];

        try {
            for (int i = 0; i < destinatarios.size(); i++) {
                String destinatario = destinatarios.get(i);
                to[i] = new InternetAddress(destinatario);
            }
        } catch (AddressException e) {
            throw new RuntimeException(e);
        }

        // Each send gets its own session, so the properties built above always apply.
        Session ses = Session.getInstance(properties);
        Message message = new MimeMessage(ses);

        try {
            try {
                // An encoding failure is only printed, and the message then goes out without the
                // From address set here.
                message.setFrom(new InternetAddress(fromCorreo, fromNombre, charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            message.setRecipients(Message.RecipientType.TO, to);
            message.setSubject(titulo);
            message.setContent(mensaje, contentType);


            // Each send opens its own connection and closes it in the finally block, even when
            // sendMessage throws.
            Transport transport = ses.getTransport();
            transport.connect();
            try {
                transport.sendMessage(message, to);
            } finally {
                transport.close();
            }
        } catch (MessagingException e) {
            // A failed send reaches the caller, as a send without recipients does.
            throw new RuntimeException(e);
        }

    }

    /**
     * Only addresses that pass checkAddress are stored. The boolean result tells the caller
     * whether this one was added.
     */
    public boolean addDestinatario(String destinatario) {
        boolean correcto = checkAddress(destinatario);
        if (correcto) {
            destinatarios.add(destinatario);
        }
        return correcto;
    }

    private boolean checkAddress(String emailAddress) {
        int atIndex = emailAddress.indexOf("@");
        int dotIndex = emailAddress.lastIndexOf(".");
        return (((atIndex < dotIndex) && (atIndex > 0)) && (dotIndex < emailAddress.length()));
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getFromCorreo() {
        return fromCorreo;
    }

    public void setFromCorreo(String fromCorreo) {
        this.fromCorreo = fromCorreo;
    }

    public String getFromNombre() {
        return fromNombre;
    }

    public void setFromNombre(String fromNombre) {
        this.fromNombre = fromNombre;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
