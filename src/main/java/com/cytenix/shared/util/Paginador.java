/*
 * Stores a page number and a page size, then lets init run the query that a DescriptorConsulta
 * describes. init binds the descriptor's values first and the limit and offset after them. The
 * result set it opens stays in the object and is read with getResultSet, which returns null until
 * init has run.
 */
package com.cytenix.shared.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Reads one page of a table or set-returning function: "SELECT * FROM nombre LIMIT ? OFFSET ?",
 * with the parameters bound in order before the page size and offset. Pages count from 1.
 */
public class Paginador
{
	private int pagina;
	private int registrosPorPagina;
	private ResultSet rs;
	
	public Paginador(int pagina, int registrosPorPagina)
	{
		this.pagina = pagina;
		this.registrosPorPagina = registrosPorPagina;
	}
	
	public void init(DescriptorConsulta descriptor, Connection conn) throws SQLException
	{
		PreparedStatement statement = conn.prepareStatement("SELECT * FROM " + descriptor.nombre + " LIMIT ? OFFSET ?");
		int i = 1;
		for (Object parametro : descriptor.parametros)
		{
			statement.setObject(i++, parametro);
		}
		// The limit takes the slot right after the last descriptor value. With two values, it is
		// bound at index 3 and the offset at index 4.
		statement.setInt(i++, registrosPorPagina);
		// The offset skips every earlier page. For example, page 3 with 20 rows per page gives (3
		// - 1) * 20 = 40.
		statement.setInt(i, (pagina - 1) * registrosPorPagina);
		rs = statement.executeQuery();
	}
	
	public ResultSet getResultSet()
	{
		return rs;
	}
	
	/**
	 * Holds the source name and its arguments in the order they were added, which is the order
	 * init binds them in.
	 */
	public static class DescriptorConsulta
	{
		private String nombre;
		private ArrayList<Object> parametros = new ArrayList<Object>();
		
		public DescriptorConsulta(String nombre)
		{
			this.nombre = nombre;
		}
		
		public void addParametro(String valor)
		{
			parametros.add(valor);
		}
		
		public void addParametro(int valor)
		{
			parametros.add(valor);
		}
		
		public void addParametro(Date valor)
		{
			parametros.add(valor);
		}
		
		public void addParametro(Timestamp valor)
		{
			parametros.add(valor);
		}
	}
}
