package com.cytenix.shared;

import java.io.Serializable;

/**
 * Hierarchical id. The base may hold ':'-separated sub numbers, and each sub() adds one more
 * level.
 */
public class LinkID implements Serializable {
	private static final long serialVersionUID = 320406702578528163L;

	private String base;
	private long currentSub;

	/**
	 * Crea una nuevo objeto LinkID con un valor base generado de forma aleatoria.
	 */
	public LinkID() {
		// Base is the hex of a random number below 1e9 followed by the hex of the current time in
		// milliseconds.
		this(Long.toHexString((long)(Math.random() * 1e9)) + Long.toHexString(System.currentTimeMillis()), false);
	}

	/**
	 * Crea un LinkID a partir de la representacion de un link id base ya existente, usada tal cual como base.
	 *
	 * @param base Base del linkID
	 * @return LinkID nuevo con la base indicada.
	 */
	public static LinkID createFromStaticSource(String base) {
		return new LinkID(base, false);
	}

	/**
	 *
	 * @param base Base del linkID padre de este LinkID sub
	 * @param includeSubInfo Bandera para indicar si se debe extraer de la base el ID del Sub (lo que sigue al ultimo ':')
	 * @return LinkID nuevo con la base indicada
	 */
	public static LinkID createFromStaticSource(String base, boolean includeSubInfo) {
		return new LinkID(base, includeSubInfo);
	}

	/**
	 *
	 * @param base Base del linkID
	 * @return LinkID nuevo con la base indicada.
	 * @deprecated Usar <code>createFromStaticSource(String base)</code>.
	 */
	@Deprecated
	public static LinkID create(String base) {
		return new LinkID(base, false);
	}

	/**
	 *
	 * @return LinkID nuevo, en el contexto de esta instancia seguido de ':' y el siguiente numero de sub.
	 */
	public LinkID sub() {
		// The counter is on this instance. Calling sub() twice on base "abc" gives "abc:1" then
		// "abc:2", while the child starts its own count at 0.
		return new LinkID(base + ":" + (++currentSub), false);
	}

	public String getId() {
		// Only the returned text is upper-cased. base keeps its original case, so sub() builds on
		// the unconverted text.
		return base == null ? null : base.toUpperCase();
	}
	
	public String toString() {
		return base == null ? null : base.toUpperCase();
	}

	private LinkID(String base, boolean includeSubInfo) {
		this.base = base;
		this.currentSub = 0;

		if (!includeSubInfo || base == null)
			return;

		// Splits at the last ':'. "X:1:2" gives base "X:1" with counter 2, so the next sub() is
		// "X:1:3".
		int i = base.lastIndexOf(":");
		// A ':' in position 0 is not split, so ":5" stays whole with counter 0.
		if (i > 0) {
			try {
				this.base = base.substring(0, i);
				this.currentSub = Integer.valueOf(base.substring(i +1));
			} catch(Exception e) {
				this.base = base.substring(0, i);
				this.currentSub = 10;
			}
		}
	}

	/**
	 * Demonstration that prints sub ids, including bases parsed with and without sub info.
	 */
	public static void main(String[] args) {
		LinkID l = new LinkID();
		System.out.println(l);

		LinkID sub1 = l.sub();
		System.out.println("sub1 = " + sub1);
		System.out.println("1 = " + sub1.sub());
		System.out.println("1 = " + sub1.sub());
		System.out.println("sub1 = " + sub1);

		sub1 = sub1.sub();
		System.out.println("sub10 = " + sub1);

		String s = sub1.toString();
		System.out.println("s = " + s);

		LinkID tarak = LinkID.createFromStaticSource(s);
		System.out.println("tarak = " + tarak);
		System.out.println("tarak.sub() = " + tarak.sub());
		System.out.println("tarak.sub() = " + tarak.sub());
		System.out.println("tarak = " + tarak);
		tarak = tarak.sub();
		System.out.println("sapbe = " + tarak);
		System.out.println("10 = " + tarak.sub());
		System.out.println("10 = " + tarak.sub());
		System.out.println("-----------------");

		String linkid1 = "2352352342424";
		String linkid2 = "2352352342424:3";
		String linkid3 = "2352352342424:1:2";
		String linkid4 = "2352352342424:A";
		System.out.println(LinkID.createFromStaticSource(linkid1, true).sub());
		System.out.println(LinkID.createFromStaticSource(linkid2, true).sub());
		System.out.println(LinkID.createFromStaticSource(linkid3, true).sub());
		System.out.println(LinkID.createFromStaticSource(linkid4, true).sub());
		System.out.println("-----------------");

		l = new LinkID();
		for (int i = 0; i < 100; i++)
			System.out.println("sub " + l.sub());
	}
}
