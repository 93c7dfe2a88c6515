/*
 * Wraps one JDBC statement on a single connection, binding parameters as strings in the order they
 * were added. The constructor turns auto-commit off for SELECT and on otherwise, and execute
 * prepares and binds the query. INSERT and UPDATE close everything before returning, while SELECT
 * keeps the result set open so the caller iterates with next and reads columns with the getters
 * until next returns false or close is called. On SQLException the methods close the connection
 * through DBManager and rethrow it as DataBaseException.
 */
package com.cytenix.shared.util;

import com.cytenix.shared.db.DBManager;
import com.cytenix.shared.exception.DataBaseException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

public class MysqlEZQuery {

	public static enum Query {
		SELECT,
		INSERT,
		UPDATE
	}
	
	private Query tipo;
	private String consulta;

	/**
	 * Parameter values, bound to placeholders 1..n in the order setValue was called.
	 */
	ArrayList<String> values;
	ResultSet rs;
	Connection conn;
	Statement stmt;
	PreparedStatement preStmt;
	
	public MysqlEZQuery( Query tipo, String consulta, Connection conn ) {
		this.tipo = tipo;
		this.consulta = consulta;
		
		this.values = new ArrayList<String>(10);
		this.conn = conn;
		
		try {
			if (this.tipo == Query.SELECT) {
				conn.setAutoCommit(false);
			} else {
				conn.setAutoCommit(true);
			}

			this.stmt = conn.createStatement();
		} catch (SQLException e) {
			DBManager.closeConnection(conn);
			throw new DataBaseException(e);
		}
	}
	
	public MysqlEZQuery( Query tipo, String consulta ) throws SQLException {
		this(tipo, consulta, DBManager.getConnection());
	}
	
	public void setValue( boolean valor ) {
		// Booleans go in as 1 or 0 and are then stored as the text "1" or "0".
		setValue(valor ? 1 : 0);
	}
	
	public void setValue( int valor ) {
		setValue(String.valueOf(valor));
	}
	
	public void setValue( String valor ) {
		values.add(valor);
	}
	
	/**
	 * Ejecuta la consulta.
	 * @return en INSERT la clave generada (o las filas afectadas si no hay clave),
	 * en UPDATE las filas afectadas y en SELECT 1.
	 */
	public int execute( ) {
		try {
			// An INSERT asks for the generated keys that it reads back below.
			preStmt = this.tipo == Query.INSERT ? conn.prepareStatement(this.consulta, Statement.RETURN_GENERATED_KEYS)
					: conn.prepareStatement(this.consulta);
	
			for(int i=0; i<values.size(); i++) {
				// Every value is bound with setString, so ints and booleans reach the query as
				// text.
				preStmt.setString(i+1, values.get(i));
			}
			
			if (this.tipo == Query.INSERT) {
				int res = preStmt.executeUpdate();
				// With at least one row inserted, the first generated key replaces the row count,
				// so one row that gets id 42 returns 42; if no key comes back the count is
				// returned.
				if (res > 0) {
					ResultSet rs = preStmt.getGeneratedKeys();
					if (rs.next())
						res = rs.getInt(1);
					rs.close();
				}
				
				this.close();
				return res;
			} else if (this.tipo == Query.UPDATE) {
				int res = preStmt.executeUpdate();
				
				this.close();
				return res;
			} else { // SELECT
				rs = preStmt.executeQuery();
				// The connection stays open here; the caller must call next until it returns
				// false, or call close, to release it.
				return 1;
			}
		} catch (SQLException e) {
			DBManager.closeConnection(conn);
			throw new DataBaseException(e);
		}
	}
	
	/**
	 * Avanza a la siguiente fila; al no haber mas filas cierra la consulta.
	 * @return true si hay una fila disponible
	 */
	public boolean next( ) {
		try {
			// When execute has produced no result set, next closes and reports that there are no
			// rows.
			if (rs == null) {
				this.close();
				return false;
			}
			
			boolean res = rs.next();
			if (!res) {
				this.close();
			}
			
			return res;
		} catch (SQLException e) {
			DBManager.closeConnection(conn);
			throw new DataBaseException(e);
		}
	}
	
	/**
	 * The result set and statements are closed first, and the finally still closes the connection,
	 * so a failure closing a statement releases it before the DataBaseException propagates.
	 */
	public void close() {
		try {
			if(rs!=null)        rs.close();
			if(stmt!=null)      stmt.close();
			if(preStmt!=null)   preStmt.close();
		} catch(SQLException e1) {
			throw new DataBaseException(e1);
		} finally {
			try {
				if ( !conn.isClosed() ) {
					DBManager.closeConnection(conn);
				}
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * The column getters read the current row, so they are meaningful only after next has returned
	 * true.
	 */
	public String getString (String nombreCampo) {
		try {
			return rs.getString(nombreCampo);
		} catch (SQLException e) {
			DBManager.closeConnection(conn);
			throw new DataBaseException(e);
		}
	}
	
	public int getInt (String nombreCampo) {
		try {
			return rs.getInt(nombreCampo);
		} catch (SQLException e) {
			DBManager.closeConnection(conn);
			throw new DataBaseException(e);
		}
	}
	
	public Date getDate (String nombreCampo) {
		try {
			return rs.getDate(nombreCampo);
		} catch (SQLException e) {
			DBManager.closeConnection(conn);
			throw new DataBaseException(e);
		}
	}

	public Timestamp getDateTime (String nombreCampo) {
		try {
			return rs.getTimestamp(nombreCampo);
		} catch (SQLException e) {
			DBManager.closeConnection(conn);
			throw new DataBaseException(e);
		}
	}

	@Override
	public String toString( ) {
		return "consulta = " + this.consulta + " , rs = " + this.rs;
	}
}
