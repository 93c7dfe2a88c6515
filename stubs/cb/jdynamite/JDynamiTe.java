/*
 * Stand-in for the JDynamiTe template engine (not served). Variables are written {NAME};
 * dynamic blocks stand between "<!-- BEGIN DYNAMIC : name -->" and "<!-- END DYNAMIC : name -->"
 * and may nest.
 */
package cb.jdynamite;

import cb.jdynamite.analyser.ConstantElement;
import cb.jdynamite.analyser.DefaultDynamicElement;
import cb.jdynamite.analyser.IDynamicElement;
import cb.jdynamite.analyser.VariableElement;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDynamiTe extends DefaultDynamicElement {

	private static final Pattern MARCA = Pattern
			.compile("\\{([\\w.-]+)\\}|<!--\\s*(BEGIN|END)\\s+DYNAMIC\\s*:\\s*([\\w.-]+)\\s*-->");

	protected Hashtable<String, String> variables = new Hashtable<String, String>();

	protected Hashtable<String, IDynamicElement> dynamics = new Hashtable<String, IDynamicElement>();

	public void setInput(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		analizar(bytes.toString("ISO-8859-1"));
	}

	public void setInput(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			setInput(in);
		} finally {
			in.close();
		}
	}

	private void analizar(String texto) throws IOException {
		templateDef.clear();
		dynamics.clear();
		Stack<DefaultDynamicElement> abiertos = new Stack<DefaultDynamicElement>();
		abiertos.push(this);
		Matcher m = MARCA.matcher(texto);
		int desde = 0;
		while (m.find()) {
			if (m.start() > desde)
				abiertos.peek().addElement(new ConstantElement(texto.substring(desde, m.start())));
			desde = m.end();
			if (m.group(1) != null) {
				abiertos.peek().addElement(new VariableElement(m.group(1)));
			} else if (m.group(2).equals("BEGIN")) {
				DefaultDynamicElement bloque = new DefaultDynamicElement();
				bloque.name = m.group(3);
				abiertos.peek().addElement(bloque);
				dynamics.put(bloque.name, bloque);
				abiertos.push(bloque);
			} else if (abiertos.size() > 1 && m.group(3).equals(abiertos.peek().name)) {
				abiertos.pop();
			} else {
				throw new IOException("END DYNAMIC sin BEGIN: " + m.group(3));
			}
		}
		if (abiertos.size() > 1)
			throw new IOException("BEGIN DYNAMIC sin END: " + abiertos.peek().name);
		if (desde < texto.length())
			addElement(new ConstantElement(texto.substring(desde)));
	}

	public void setVariable(String key, String value) {
		variables.put(key, value);
	}

	public String getVariable(String key) {
		return variables.get(key);
	}

	public void parseDynElem(String name) {
		dynamics.get(name).parse(this);
	}

	public void setDynElemValue(String name, String value) {
		dynamics.get(name).setValue(value);
	}

	public IDynamicElement getDynElem(String name) {
		return dynamics.get(name);
	}

	public void parse() {
		value = render(this);
	}

	@Override
	public String toString() {
		return value;
	}
}
