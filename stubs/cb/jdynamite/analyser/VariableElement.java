/*
 * Stand-in for the JDynamiTe template engine (not served): a variable {key}, empty when unset.
 */
package cb.jdynamite.analyser;

import cb.jdynamite.JDynamiTe;

public class VariableElement implements ITemplateElement {

	public String key;

	public VariableElement(String key) {
		this.key = key;
	}

	public String getValue(JDynamiTe template) {
		String valor = template.getVariable(key);
		return valor == null ? "" : valor;
	}
}
