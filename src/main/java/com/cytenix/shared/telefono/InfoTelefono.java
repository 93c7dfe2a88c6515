/*
 * Holds one phone's profile as resolved by a remote lookup: identity, validity, user agent, brand,
 * model, WAP level, network technology and one descriptor per media type. The constructor fills
 * the identity fields and starts every media descriptor at its type's default. The protected
 * setters then let code in the same package replace the technology or any media descriptor. Two
 * nested enums turn raw text into WAP and technology values, falling back to a fixed constant on
 * unknown or null input.
 */
package com.cytenix.shared.telefono;

import com.cytenix.shared.telefono.medios.FullTrack;
import com.cytenix.shared.telefono.medios.Imagen;
import com.cytenix.shared.telefono.medios.Java;
import com.cytenix.shared.telefono.medios.Poli;
import com.cytenix.shared.telefono.medios.Real;
import com.cytenix.shared.telefono.medios.Tema;
import com.cytenix.shared.telefono.medios.Video;

public class InfoTelefono {

	private String id;
	private boolean esValido;
	private String userAgent;
	private String marca;
	private String modelo;
	private Wap wap;
	private Tecnologia tecnologia;

	/**
	 * Each media descriptor starts as its type's getPorDefecto value until a setter replaces it.
	 */
	private FullTrack fulltrack;
	private Imagen imagen;
	private Java java;
	private Poli poli;
	private Real real;
	private Tema tema;
	private Video video;

	@Override
	public String toString() {
		return "" + id + " " + esValido + "/" + userAgent + "/" + marca + "/" + modelo + "" + wap
				+ "/" + tecnologia + "/" + fulltrack
				+ "/" + imagen + "/" + java + "/" + poli + "/" + real + "/" + tema + "/" + video;
	}

	public InfoTelefono(String id, boolean esValido, String userAgent, String marca, String modelo,
			Wap w, Tecnologia tec) {
		super();
		this.id = id;
		this.esValido = esValido;
		this.userAgent = userAgent;
		this.marca = marca;
		this.modelo = modelo;
		this.wap = w;
		this.tecnologia = tec;
		this.fulltrack = FullTrack.getPorDefecto();
		this.imagen = Imagen.getPorDefecto();
		this.java = Java.getPorDefecto();
		this.poli = Poli.getPorDefecto();
		this.real = Real.getPorDefecto();
		this.tema = Tema.getPorDefecto();
		this.video = Video.getPorDefecto();
	}

	public String getId() {
		return id;
	}

	public boolean esValido() {
		return esValido;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getMarca() {
		return marca;
	}

	public String getModelo() {
		return modelo;
	}

	public Wap getWap() {
		return wap;
	}

	public Tecnologia getTecnologia() {
		return tecnologia;
	}

	/**
	 * Only WAP 2.0 counts as XHTML-capable, so W1_0 and W1_2 both give false.
	 */
	public boolean soportaXHTML() {
		return wap == Wap.W2_0;
	}

	public FullTrack getFulltrack() {
		return fulltrack;
	}

	public Imagen getImagen() {
		return imagen;
	}

	public Java getJava() {
		return java;
	}

	public Poli getPoli() {
		return poli;
	}

	public Real getReal() {
		return real;
	}

	public Tema getTema() {
		return tema;
	}

	public Video getVideo() {
		return video;
	}

	protected void setTecnologia(Tecnologia tecnologia) {
		this.tecnologia = tecnologia;
	}

	protected void setFulltrack(FullTrack fulltrack) {
		this.fulltrack = fulltrack;
	}

	protected void setImagen(Imagen imagen) {
		this.imagen = imagen;
	}

	protected void setJava(Java java) {
		this.java = java;
	}

	protected void setPoli(Poli poli) {
		this.poli = poli;
	}

	protected void setReal(Real real) {
		this.real = real;
	}

	protected void setTema(Tema tema) {
		this.tema = tema;
	}

	protected void setVideo(Video video) {
		this.video = video;
	}

	public static enum Wap {
		W1_0, W1_2, W2_0;

		/**
		 * Maps text such as "2.0" to W2_0 by prefixing W and turning dots into underscores. A
		 * null, unknown or malformed value, for example "3.0", makes the lookup throw and yields
		 * W1_0.
		 */
		public static Wap getByTexto(String name) {
			try {
				return Wap.valueOf("W" + name.replace(".", "_"));
			} catch (Exception e) {
				return Wap.W1_0;
			}
		}
	}

	public static enum Tecnologia {
		CDMA, GSM, TDMA, NEXTEL;

		/**
		 * Needs the exact constant name, case included. Anything else, null among them, falls back
		 * to CDMA.
		 */
		public static Tecnologia getByName(String name) {
			try {
				return Tecnologia.valueOf(name);
			} catch (Exception e) {
				return Tecnologia.CDMA;
			}
		}
	}
}
