package com.cytenix.shared.conector;

import com.cytenix.shared.util.URLManager;

public interface Procesador {
	/**
	 * Hay tres tipos de objetos... los que: 
	 * 1) solo producen informacion, 
	 * 2) solo procesan informacion y 
	 * 3) los que procesan y producen informacion 
	 * 
	 * Esta clase se piensa para los objetos del tipo 2 y 3.
	 * 
	 * @return Identificador de clase
	 */
	public String queCosaProceso();

	public void procesa(URLManager url, String inyeccion) throws Exception;

	public Conector getConector();
}
