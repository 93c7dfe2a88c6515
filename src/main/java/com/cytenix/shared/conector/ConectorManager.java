package com.cytenix.shared.conector;

public abstract class ConectorManager {
	/**
	 * Se ejecuta cuando un nuevo conector se registra en el contenedor.
	 * 
	 * @param conector
	 */
	public abstract void nuevoConector(Conector conector);
	
	/**
	 * Se ejecuta cuando un conector se desrregistra del contenedor.
	 * 
	 * @param conector
	 */
	public abstract void desregistrarConector(Conector conector);
	
	/**
	 * Registra el productor
	 * @param productor
	 * @param productorId - tipo del productor
	 * @param productorNombre - nombre del productor (ej: Cliente)
	 */
	public abstract void registraNuevoProductor(KeepAliveServer productor, String productorId, String productorNombre);
	
	/**
	 * Registra un nuevo procesador
	 * @param procesador
	 * @param procesadorId - tipo de procesador
	 * @param procesadorAlgo - identificador de lo que procesa
	 * @param procesadorNombre - nombre del procesador (ej: Servidor)
	 */
	public abstract void registraNuevoProcesador(KeepAliveServer procesador, String procesadorId, String procesadorAlgo, String procesadorNombre);
}
