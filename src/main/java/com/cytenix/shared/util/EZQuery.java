/*
 * Wraps one JDBC call in a short-lived object. A constructor obtains a connection and prepares one
 * of three things: a stored-procedure call with a return value, a "SELECT * FROM" statement, or a
 * paginated query description. The setValue calls bind parameters in order, one execute method
 * runs the query, and next plus the typed getters read rows. Which branch each method takes
 * depends on whether descriptorConsulta is set and on outParameter, compared by reference against
 * the shared constants. Failure paths call close before rethrowing as DataBaseException, so calls
 * must follow the order construct, bind, execute, read.
 */
package com.cytenix.shared.util;

import com.cytenix.shared.db.DBManager;
import com.cytenix.shared.exception.DataBaseException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

public class EZQuery
{
	/**
	 * Construction time in milliseconds; it is both the log prefix and the base for the elapsed
	 * sesionTime printed in each log line.
	 */
	Long session;
	String sessionQuery;
	
	private static final Logger logger = Logger.getLogger(EZQuery.class);
	
	private Connection conn;
	/**
	 * Next bind position, starting at 1. ADHOC statements use it and then increment, so the first
	 * value goes to index 1. Calls pre-increment, so their first value goes to index 2, after the
	 * return value registered at index 1.
	 */
	private int conditionCount;
	private ResultType outParameter;
	private ResultSet rs;
	private Paginador paginador;
	private Paginador.DescriptorConsulta descriptorConsulta;
	private CallableStatement callableSt;
	private PreparedStatement statement;
	private String queryStatement;
	private boolean autoClose;

    /**
     * ResultType has no equality of its own, so these constants are matched by identity; the ids
     * of VOID and ADHOC are never registered with the driver.
     */
    public static final ResultType RESULTSET= new ResultType(Types.OTHER);
    public static final ResultType INTEGER= new ResultType(Types.INTEGER);
    public static final ResultType VOID= new ResultType(-4848);
    public static final ResultType STRING= new ResultType(Types.VARCHAR);
    public static final ResultType ADHOC= new ResultType(0);
    
    /**
     * QueryType discards its char, so these four constants differ only as instances, and only
     * SELECT is tested in this class.
     */
    public static final QueryType SELECT = new QueryType('s');
    public static final QueryType UPDATE = new QueryType('u');
    public static final QueryType INSERT = new QueryType('i');
    public static final QueryType DELETE = new QueryType('d');

    public String getSesionString()
    {
    	return session + "::";
    }
    
	public EZQuery(QueryType queryType, String storedProcedureName, ResultType outParameter)
	{
		init(queryType, storedProcedureName, outParameter, null);
	}
	
	/**
	 * init still sets autoClose to true, so the first close hands this caller-supplied connection
	 * to DBManager unless setAutoClose(false) is called after construction.
	 */
	public EZQuery(QueryType queryType, String storedProcedureName, ResultType outParameter, Connection connection)
	{
		init(queryType, storedProcedureName, outParameter, connection);
	}
	
	private void init(QueryType queryType, String storedProcedureName, ResultType outParameter, Connection connection)
	{
		session=System.currentTimeMillis();
		sessionQuery = storedProcedureName;
		
		loggerDebug("INIT " + sessionQuery);
		
		this.outParameter=outParameter;
		this.conditionCount = 1;
		autoClose = true;
		
		conn = null;
		rs = null;
		
		try
		{
			conn = connection == null ? DBManager.getConnection() : connection;
			//Solo si es un select se necesita un conn.setAutoCommit(false)
			if(queryType == SELECT) conn.setAutoCommit(false);
			queryStatement = storedProcedureName;
			
			if (outParameter == ADHOC)
			{
				// The name becomes the whole FROM clause, so any ? placeholders it contains are
				// the ones later bound by setValue.
				queryStatement = "SELECT * FROM " + storedProcedureName;
				statement = conn.prepareStatement(queryStatement);
			}
			else
			{
				// VOID calls still register a return slot, typed Types.OTHER, because the call
				// escape below always has one.
				int outId = outParameter == VOID ? Types.OTHER : outParameter.getId(); 
				// Only the return placeholder is added, so the name must carry its own parameter
				// list, e.g. "fn(?, ?)", for setValue to have positions to bind.
				callableSt = conn.prepareCall("{ ? = call " + storedProcedureName +" }");
				callableSt.registerOutParameter(1, outId);
			}
		} 
		catch (SQLException e)
		{
			// If DBManager.getConnection threw, conn is still null here and close skips releasing
			// it.
			close(e);
			throw new DataBaseException(e);
		}
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}
	
	/**
	 * This constructor fetches its own connection, so close() releases it. The one that takes a
	 * connection leaves autoClose false and keeps it open unless setAutoClose(true) is called.
	 */
	public EZQuery(Paginador paginador, String storedProcedureName)
	{
		session=System.currentTimeMillis();
		sessionQuery = storedProcedureName;
		
		loggerDebug("INIT paginador " + sessionQuery);
		
		outParameter=RESULTSET;
		conditionCount = 1;
		
		conn = null;
		rs = null;
		
		try
		{
			conn = DBManager.getConnection();
			autoClose = true;
			this.paginador = paginador;
			// No statement is prepared; parameters collect in descriptorConsulta until execute
			// passes it to paginador.init.
			descriptorConsulta = new Paginador.DescriptorConsulta(storedProcedureName);
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public EZQuery(Paginador paginador, String storedProcedureName, Connection connection)
	{
		session=System.currentTimeMillis();
		sessionQuery = storedProcedureName;
		
		loggerDebug("INIT paginador " + sessionQuery);
		
		outParameter=RESULTSET;
		conditionCount = 1;
		
		conn = connection;
		rs = null;
		
		this.paginador = paginador;
		descriptorConsulta = new Paginador.DescriptorConsulta(storedProcedureName);
	}

	/**
	 * Paginated queries append the value to the descriptor; others bind at the next position. For
	 * example, a call given two strings binds indexes 2 and 3.
	 */
	public void setValue(String valor)
	{
		try
		{
			if (descriptorConsulta!=null)
			{
				descriptorConsulta.addParametro(valor);
			}
			else if (outParameter == ADHOC)
			{
				statement.setString(conditionCount++, valor);
			}
			else
			{
				callableSt.setString(++conditionCount,valor);
			}
		}
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public void setValue(int valor)
	{
		try
		{
			if (descriptorConsulta!=null)
			{
				descriptorConsulta.addParametro(valor);
			}
			else if (outParameter == ADHOC)
			{
				statement.setInt(conditionCount++, valor);
			}
			else
			{
				callableSt.setInt(++conditionCount,valor);
			}
		}
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public void setValue(double valor)
	{
		try
		{
			if (descriptorConsulta!=null)
			{
				// Paginated queries have no double route. This exception is not an SQLException,
				// so it leaves the method without passing through the catch below.
				throw new DataBaseException(new RuntimeException("No existe paginador.addParametro(DOUBLE)"));
			}
			else if (outParameter == ADHOC)
			{
				statement.setDouble(conditionCount++, valor);
			}
			else
			{
				callableSt.setDouble(++conditionCount,valor);
			}
		}
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}

	public void setValue(Date valor)
	{
		try
		{
			if (descriptorConsulta!=null)
			{
				descriptorConsulta.addParametro(valor);
			}
			else if (outParameter == ADHOC)
			{
				statement.setDate(conditionCount++, valor);
			}
			else
			{
				callableSt.setDate(++conditionCount,valor);
			}
		}
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}

	public void setValue(Timestamp valor)
	{
		try
		{
			if (descriptorConsulta!=null)
			{
				descriptorConsulta.addParametro(valor);
			}
			else if (outParameter == ADHOC)
			{
				statement.setTimestamp(conditionCount++, valor);
			}
			else
			{
				callableSt.setTimestamp(++conditionCount,valor);
			}
		}
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}

	public int executeInt()
	{
		// Checked before touching callableSt, so ADHOC and paginated queries, which have none,
		// fail here after close releases the connection.
		if (outParameter != INTEGER)
		{
			DataBaseException t = new DataBaseException(new RuntimeException("No puede pedir un ENTERO si la consulta no devuelve un entero."));
			close(t);
			throw t;
		}

		try
		{
			long start = System.currentTimeMillis();
						
			callableSt.execute();
			
			loggerDebug("EXEC " + sessionQuery + " = " + (System.currentTimeMillis() - start) + "ms");
			
			// The return value is read from index 1 before close releases the connection.
			int anInt = callableSt.getInt(1);
			
			close();
			
			return anInt;
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public String executeString()
	{
		if (outParameter != STRING)
		{
			DataBaseException t = new DataBaseException(new RuntimeException("No puede pedir un STRING si la consulta no devuelve un string."));
			close(t);
			throw t;
		}
		
		try
		{
			long start = System.currentTimeMillis();
			
			callableSt.execute();
			
			loggerDebug("EXEC " + sessionQuery + " = " + (System.currentTimeMillis() - start) + "ms");
			
			String aString = callableSt.getString(1);
			
			close();
			
			return aString;
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public void execute()
	{
		try
		{
			long start = System.currentTimeMillis();
						
			// paginador.init runs the described query on conn and exposes its rows; the connection
			// stays open so next can read them.
			if (paginador!=null)
			{
				paginador.init(descriptorConsulta, conn);
				rs = paginador.getResultSet();
						
				loggerDebug("EXEC paginador " + sessionQuery + " = " + (System.currentTimeMillis() - start) + "ms");
			}
			else
			{
				if (outParameter == ADHOC)
				{
					rs = statement.executeQuery();
				}
				else
				{
					// VOID yields no rows, so it closes at once; a later next sees rs null and
					// closes again. For STRING and INTEGER nothing runs in this branch, so
					// executeString or executeInt must be used instead.
					if (outParameter == VOID)
					{
						callableSt.execute();
						close();
					}
					else if (outParameter == RESULTSET)
					{
						callableSt.execute();
						// The cursor comes from the return slot and stays open until next returns
						// false or close is called.
						rs  = (ResultSet)callableSt.getObject(1);
					}
				}
				loggerDebug("EXEC " + sessionQuery + " = " + (System.currentTimeMillis() - start) + "ms");
			}
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	/**
	 * Reaching the end, or having no result set, closes automatically, so a plain while(next())
	 * loop releases the connection; stopping early leaves the close to the caller.
	 */
	public boolean next()
	{
		try
		{
			if (rs==null)
			{
				close();
				return false;
			}
			else
			{
				boolean res=rs.next();
				if (!res)
				{
					close();
				}
				return res;
			}
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	/**
	 * Getters read the current row by column name, so they need a successful next first; on error
	 * they close and rethrow.
	 */
	public String getString(String nombreCampo)
	{
		try
		{
			return rs.getString(nombreCampo);
		} 
		catch (SQLException e)
		{
			close();
			throw new DataBaseException(e);
		}
	}
	
	public int getInt(String nombreCampo)
	{
		try
		{
			return rs.getInt(nombreCampo);
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public Timestamp getTimestamp(String nombreCampo)
	{
		try
		{
			return rs.getTimestamp(nombreCampo);
		} 
		catch (SQLException e)
		{
			close();
			throw new DataBaseException(e);
		}
	}
	
	public Date getDate(String nombreCampo)
	{
		try
		{
			return rs.getDate(nombreCampo);
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public double getDouble(String nombreCampo)
	{
		try
		{
			return rs.getDouble(nombreCampo);
		} 
		catch (SQLException e)
		{
			close(e);
			throw new DataBaseException(e);
		}
	}
	
	public void close()
	{
		close(null);
	}
	
	/**
	 * The result set is closed first. The connection check runs in finally, so it is attempted
	 * even if that close fails, and it is skipped when the connection is already closed or
	 * autoClose is false. A non-null t only adds a debug line.
	 */
	public void close(Throwable t)
	{
		if (t!=null)
		{
			loggerDebug("CLOSE " + sessionQuery + ": Cerrando debido a excepcion : " + t.getMessage());
		}
		
		try
		{
			if (rs!=null) rs.close();
		}
		catch (SQLException e)
		{
			loggerError("CLOSE " + sessionQuery + ": Error al cerrar resultset", e);
		}
		finally
		{
			try
			{
				if (conn != null && conn.isClosed()==false && autoClose) DBManager.closeConnection(conn);
			} 
			catch (SQLException e)
			{
				loggerError("CLOSE " + sessionQuery + ": Error al cerrar conexion", e);
			}
		}
		loggerDebug("CLOSE END " + sessionQuery);
	}

	public void loggerDebug(String mensaje)
	{
		logger.debug(getSesionString() + " " + mensaje + " - sesionTime = " + (System.currentTimeMillis() - session) + "ms");
	}
	
	public void loggerError(String mensaje, Throwable t)
	{
		logger.error(getSesionString() + " " + mensaje + " - sesionTime = " + (System.currentTimeMillis() - session) + "ms", t);
	}

	/**
	 * Carries the java.sql.Types code that init registers for the return value.
	 */
	private static class ResultType
	{
		private int id;
		ResultType(int id)
		{
			this.id = id;
		}
		public int getId()
		{
			return id;
		}
	}
	
	private static class QueryType
	{
		QueryType(char id)
		{
			//Esta implementacion es una simpleza
		}
	}
	
}
