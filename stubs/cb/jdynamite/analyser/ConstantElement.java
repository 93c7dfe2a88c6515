/*
 * Stand-in for the JDynamiTe template engine (not served): literal template text.
 */
package cb.jdynamite.analyser;

import cb.jdynamite.JDynamiTe;

public class ConstantElement implements ITemplateElement {

	private final String texto;

	public ConstantElement(String texto) {
		this.texto = texto;
	}

	public String getValue(JDynamiTe template) {
		return texto;
	}
}
