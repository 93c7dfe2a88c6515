/*
 * Stand-in for the JDynamiTe template engine (not served): a dynamic block, its elements in order
 * and the value built by parsing it.
 */
package cb.jdynamite.analyser;

import cb.jdynamite.JDynamiTe;

import java.util.Vector;

public class DefaultDynamicElement implements IDynamicElement {

	public Vector<ITemplateElement> templateDef = new Vector<ITemplateElement>();

	public String name;

	protected String value = "";

	public DefaultDynamicElement() {
	}

	public void addElement(ITemplateElement element) {
		templateDef.add(element);
	}

	protected String render(JDynamiTe template) {
		StringBuilder sb = new StringBuilder();
		for (ITemplateElement element : templateDef)
			sb.append(element.getValue(template));
		return sb.toString();
	}

	public void parse(JDynamiTe template) {
		value = value + render(template);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue(JDynamiTe template) {
		return value;
	}
}
