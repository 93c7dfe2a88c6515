/*
 * Stand-in for the JDynamiTe template engine (not served): one piece of a template.
 */
package cb.jdynamite.analyser;

import cb.jdynamite.JDynamiTe;

public interface ITemplateElement {

	/**
	 * The element's text, taking the variables of the template being parsed.
	 */
	String getValue(JDynamiTe template);
}
