/*
 * Stand-in for the JDynamiTe template engine (not served): a block that can be repeated.
 */
package cb.jdynamite.analyser;

import cb.jdynamite.JDynamiTe;

public interface IDynamicElement extends ITemplateElement {

	/**
	 * Appends one rendering of the block, with the template's current variables, to its value.
	 */
	void parse(JDynamiTe template);

	void setValue(String value);
}
