/*
 * Extends the JDynamiTe template engine with a copy operation and convenience methods. getCopy
 * rebuilds the template's element tree so that a cached template can give each caller an
 * independent instance. The other methods turn numbers and objects into strings before setting
 * variables, pick dynamic elements by a condition, where a null Boolean counts as false, and act
 * on numbered families of dynamic elements named base_1, base_2 and so on, as found by
 * getAllDynElems.
 */
package com.cytenix.shared.util;

import cb.jdynamite.JDynamiTe;
import cb.jdynamite.analyser.ConstantElement;
import cb.jdynamite.analyser.DefaultDynamicElement;
import cb.jdynamite.analyser.IDynamicElement;
import cb.jdynamite.analyser.ITemplateElement;
import cb.jdynamite.analyser.VariableElement;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class NewJDynamiTe extends JDynamiTe implements Cloneable {
    
    private static final long serialVersionUID = -7704625626832682393L;

    /**
     * Retains the template definition and the variables but not the dynamic element values
     */
    public NewJDynamiTe getCopy() {
        NewJDynamiTe copy = new NewJDynamiTe();

		HashMap<String, DefaultDynamicElement> newDynamics = new HashMap<String, DefaultDynamicElement>(10);
		
		// The template itself is passed as the root element; copyDDE fills newDynamics with every
		// copied dynamic element, keyed by name.
		DefaultDynamicElement defaultDynamicElement = copyDDE(this, newDynamics);
		
		copy.templateDef = defaultDynamicElement.templateDef;
		// Variables go into a new table, so setting one on the copy leaves the source untouched;
		// dynamic element values are not carried over.
		copy.variables = new Hashtable<>(this.variables);
		copy.dynamics = new Hashtable<>();
		
		// Each dynamic name of the source is pointed at its copy, so parsing on the copy changes
		// the copied tree, not the cached one.
		Enumeration<String> en = this.dynamics.keys();
		while(en.hasMoreElements()) {
			String key = en.nextElement();
			copy.dynamics.put(key, newDynamics.get(key));
		}
		
		return copy;
    }

	/**
	 * Rebuilds a dynamic element recursively: constant elements are reused as they are, variable
	 * elements are recreated from their key, nested dynamic elements are copied by recursion, and
	 * elements of any other kind are left out of the copy.
	 */
	private DefaultDynamicElement copyDDE(
			DefaultDynamicElement orig,
			HashMap<String, DefaultDynamicElement> dynamics) {
		
		int i;
    	ITemplateElement ie;
		DefaultDynamicElement copy = new DefaultDynamicElement();
		copy.name = orig.name;
		
	    for (i = 0; i < orig.templateDef.size(); i++) {
	    	ie = (ITemplateElement) orig.templateDef.get(i);
	    	if (ie instanceof ConstantElement) {
	    		copy.addElement(ie);
	    	} else if(ie instanceof VariableElement) {
	    		VariableElement ve = (VariableElement)ie;
	    		copy.addElement(new VariableElement(ve.key));
	    	} else if(ie instanceof DefaultDynamicElement) {
	    		copy.addElement(copyDDE((DefaultDynamicElement) ie, dynamics));
	    	}
	    }
	    
		// Registered after its children, so nested elements are already in the map when the parent
		// is added.
		dynamics.put(orig.name, copy);
		
	    return copy;
	}
	
    // si la variable que se setea es un double, es mejor convertir a String
	public void setVariable(String key, double value) {
		super.setVariable(key, String.valueOf(value));
	}
	
    // si la variable que se setea es un int, es mejor convertir a String
	public void setVariable(String key, int value) {
		super.setVariable(key, String.valueOf(value));
	}

    // si la variable que se setea es un Object, es mejor convertir a String
	public void setVariable(String key, Object value) {
		super.setVariable(key, String.valueOf(value));
	}

	// Una variable en vacio
	public void clearVariable(String key) {
		this.setVariable(key, "");
	}
   
	public void setVariableCond(String key, boolean condicion, String value1, String value2) {
		this.setVariable(key, condicion ? value1 : value2);
	}

	public void setVariableCond(String key, boolean condicion, int value1, int value2) {
		// The ternary yields an int, so this goes to setVariable(String, int) and stores 5 as "5".
		this.setVariable(key, condicion ? value1 : value2);
	}
	
	public void parseFirstDynElemAndClearSecond(String dynElema, String dynElemb) {
		super.parseDynElem(dynElema);
		
		// The first element is parsed before the second is emptied.
		this.clearDynElemValue(dynElemb);
	}

	public void parseDynElemCond(boolean condicion, String dynElem1, String dynElem2) {
		if (condicion)
			super.parseDynElem(dynElem1);
		else
			super.parseDynElem(dynElem2);
	}

	public void parseDynElemCond(Boolean condicion, String dynElem1, String dynElem2) {
		this.parseDynElemCond((condicion == null ? false : condicion.booleanValue()), dynElem1, dynElem2);
	}

	public void parseDynElemIf(boolean condicion, String dynElem) {
		if (condicion)
			super.parseDynElem(dynElem);
	}
	
	public void parseDynElemIf(Boolean condicion, String dynElem) {
		this.parseDynElemIf((condicion == null ? false : condicion.booleanValue()), dynElem);
	}
	
	public void clearDynElemValue(String dynElem) {
		this.setDynElemValue(dynElem, "");
	}
	
	public void clearAndParseDynElemValue(String dynElem) {
		this.setDynElemValue(dynElem, "");
		this.parseDynElem(dynElem);
	}
	
	// recupera nombreDynElem_1, nombreDynElem_2, ... hasta el primero que no exista
	public IDynamicElement[] getAllDynElems(String nombreDynElem) {
		IDynamicElement de;
		String nombreCompleto;
		int i;
		IDynamicElement[] res;			
		
		// Probes base_1, base_2, ... until a name is missing; with fila_1 and fila_2 present and
		// fila_3 absent the loop stops at i = 3, giving 3 - 1 = 2 slots. A gap ends the search, so
		// fila_4 is not reached if fila_3 is absent, and with no fila_1 the array is empty.
		for(i = 1; ; i++) {
			nombreCompleto = nombreDynElem + "_" + i;
			de = this.getDynElem(nombreCompleto);
			if (de == null) break;
		}
		
		res = new IDynamicElement[i-1];
		// A second pass looks up the same names again to fill the array sized above.
		for(i = 1; i <= res.length; i++) {
			nombreCompleto = nombreDynElem + "_" + i;
			de = this.getDynElem(nombreCompleto);
			res[i-1] = de;
		}
		
		return res;
	}
	
	public void _parseAllDynElems(String nombreDynElem) {
		IDynamicElement[] elems = this.getAllDynElems(nombreDynElem);
		IDynamicElement de;
		
		for(int i = 0; i < elems.length; i++) {
			de = elems[i];
			// Each element parses itself against this template.
			de.parse(this);
		}
	}
	
	public void _parseAllDynElemsIf(boolean condicion, String nombreDynElem) {
		if (condicion)
			this._parseAllDynElems(nombreDynElem);
	}
	
	public void _parseAllDynElemsIf(Boolean condicion, String nombreDynElem) {
		this._parseAllDynElemsIf((condicion == null ? false : condicion.booleanValue()), nombreDynElem);
	}
	
	public void _setAllDynElemValues(String nombreDynElem, String value) {
		IDynamicElement[] elems = this.getAllDynElems(nombreDynElem);
		IDynamicElement de;
		
		for(int i = 0; i < elems.length; i++) {
			de = elems[i];
			de.setValue(value);
		}
	}
	
	public void _setAllDynElemValuesIf(boolean condicion, String nombreDynElem, String value) {
		if (condicion)
			this._setAllDynElemValues(nombreDynElem, value);
	}
	
	public void _setAllDynElemValuesIf(Boolean condicion, String nombreDynElem, String value) {
		this._setAllDynElemValuesIf((condicion == null ? false : condicion.booleanValue()), nombreDynElem, value);
	}
}
