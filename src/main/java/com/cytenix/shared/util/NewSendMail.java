/*
 * Sends SMTP mail through one session and one transport that the constructor opens and every later
 * send reuses. The host, port, user and password come either from Configuracion keys or from
 * constructor arguments, and both constructors end in inicializarSesion. A caller fills the
 * recipient list with addDestinatario, sets the subject, body and content type, and then calls
 * send(). The send(to, mensaje) form replaces the recipient list before sending. Failures are
 * printed or logged and reported as a false result, and finalizar() closes the shared transport
 * once the caller is done sending.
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

public class NewSendMail {

    private String mensaje;
    private String motivo;
    private String fromCorreo;
    private String fromNombre;
    private String replyCorreo;
    private String replyNombre;
    private ArrayList<String> destinatarios;
    private String contentType = "text/plain";
    /**
     * Charset used to encode the display names of the From and Reply-To addresses, not the message
     * body.
     */
    private String charset = "iso_8859_1";
    private Session session;
    private Transport transport;

    /**
     * Takes the server settings from the "email.host", "email.port", "email.user" and "email.pass"
     * configuration keys.
     */
    public NewSendMail(String nombreFrom, String correoFrom, String nombreReply, String correoReply) {
        this.fromCorreo = correoFrom;
        this.fromNombre = nombreFrom;
        this.replyCorreo = correoReply;
        this.replyNombre = nombreReply;
        this.destinatarios = new ArrayList<String>();
        String host = Configuracion.get("email.host");
        String port = Configuracion.get("email.port");
        String user = Configuracion.get("email.user");
        String pass = Configuracion.get("email.pass");
        inicializarSesion(host, port, user, pass);
    }

    public NewSendMail(String nombreFrom, String correoFrom, String nombreReply, String correoReply, String host, String port, String user, String password) {
        this.fromCorreo = correoFrom;
        this.fromNombre = nombreFrom;
        this.replyCorreo = correoReply;
        this.replyNombre = nombreReply;
        this.destinatarios = new ArrayList<String>();
        inicializarSesion(host, port, user, password);
    }

    private void inicializarSesion(String host, String port, String user, String password) {
        Properties properties = new Properties();
        properties.put("mail.transport.protocol", "smtp");
        properties.put("mail.smtp.host", host);
        properties.put("mail.smtp.port", port);
        properties.setProperty("mail.user", user);
        properties.setProperty("mail.password", password);
        try {
            // Each sender gets its own session, so the server given here is the one it uses.
            session = Session.getInstance(properties);
            // Debug output for every send made on this session goes to the session's debug stream.
            session.setDebug(true);
            transport = session.getTransport();
            // The transport is connected once here and reused by every send() until finalizar().
            // Any failure is only printed and the constructor still returns; send() then returns
            // false.
            transport.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param to
     * @param mensaje, Junto con el tipo de conerido: '{@code
     * setContentType(String)}'
     * @return Si envio el mail exitoso o no
     */
    public boolean send(String to, String mensaje) {
        // Clearing first means only `to` receives this message, and recipients added earlier are
        // dropped. If `to` fails validation, the list stays empty and send() logs and returns
        // false.
        destinatarios.clear();
        addDestinatario(to);
        setMensaje(mensaje);
        return send();
    }

    /**
     *
     * @return Si envio el mail exitoso o no
     */
    public boolean send() {

        boolean envioExitoso = true;

        // An empty list is logged and reported as false before any message is built.
        if (destinatarios.size() == 0) {
            Log.get().log("send", "No hay destinatarios para enviar email", NewSendMail.class.getName());
            return false;
        }

        InternetAddress[] to = new InternetAddress[destinatarios.size()];

        try {
            for (int i = 0; i < destinatarios.size(); i++) {
                String destinatario = destinatarios.get(i);
                to[i] = new InternetAddress(destinatario);
            }
        } catch (AddressException ex) {
            envioExitoso = false;
            ex.printStackTrace();
        }

        Message message = new MimeMessage(session);

        try {
            try {
                message.setFrom(new InternetAddress(fromCorreo, fromNombre, charset));
                // Reply-To is set only when both the address and the name are non-null; otherwise
                // this code sets no Reply-To.
                if (replyCorreo != null && replyNombre != null) {
                    message.setReplyTo(new InternetAddress[]{new InternetAddress(replyCorreo, replyNombre, charset)});
                }
            } catch (UnsupportedEncodingException ex) {
                envioExitoso = false;
                ex.printStackTrace();
            }
            message.setRecipients(Message.RecipientType.TO, to);
            // The subject is null unless setAsunto was called, and the body is whatever setMensaje
            // or send(to, mensaje) last stored.
            message.setSubject(motivo);
            message.setContent(mensaje, contentType);
            // This goes through the transport opened in the constructor, so every send from this
            // instance uses that one connection.
            transport.sendMessage(message, to);
        } catch (Exception ex) {
            envioExitoso = false;
            ex.printStackTrace();
        }

        return envioExitoso;
    }
    
    /**
     * Closes the shared transport and drops the session, so it should be the last call on this
     * instance.
     */
    public void finalizar() {
        try {
            transport.close();
            session = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    

    public void borrarDestinatarios() {
        destinatarios.clear();
    }

    /**
     * An address is accepted only if Util.isEmailValido passes it, and duplicates are not
     * filtered, so adding the same address twice lists it twice.
     */
    public boolean addDestinatario(String destinatario) {

        boolean correcto = Util.isEmailValido(destinatario);
        if (correcto) {
            destinatarios.add(destinatario);
        }
        return correcto;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setAsunto(String titulo) {
        this.motivo = titulo;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
