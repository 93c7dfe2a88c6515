/*
 * Builds and serializes DWInfo2 values carrying six fields: dwTipoProducto, dwTipoProductoId,
 * dwMedioId, dwInternoId, dwTipoEnvio and dwTipoEnvioId. One creaDWInfo reads them from a database
 * row using snake-case columns, and the other reads them from camel-case URL parameters.
 * generaInfoDW writes them back as URL parameters, and toURLStringForVentas renders them as a
 * query-string fragment.
 */
package com.cytenix.shared.util;

import com.cytenix.shared.DWInfo2;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DWUtil {

	private static final String BD_DwTipoProducto = "dw_tipo_producto";
	private static final String BD_DwTipoProductoId = "dw_tipo_producto_id";
	private static final String BD_DwMedioId = "dw_medio_id";
	private static final String BD_DwInternoId = "dw_interno_id";
	private static final String BD_DwTipoEnvio = "dw_tipo_envio";
	private static final String BD_DwTipoEnvioId = "dw_tipo_envio_id";
	
	private static final String DwTipoProducto = "dwTipoProducto";
	private static final String DwTipoProductoId = "dwTipoProductoId";
	private static final String DwMedioId = "dwMedioId";
	private static final String DwInternoId = "dwInternoId";
	private static final String DwTipoEnvio = "dwTipoEnvio";
	private static final String DwTipoEnvioId = "dwTipoEnvioId";

	public static DWInfo2 creaDWInfo(ResultSet rs) throws SQLException{
		DWInfo2 dwInfo = null;
		// A null or empty dw_tipo_producto makes the method return null without reading the other
		// five columns.
		String id = rs.getString(BD_DwTipoProducto);//TODO: revisar el nombre de las columnas

		if (id != null && !"".equals(id)) {
			// ResultSet.getInt returns 0 for SQL NULL, so a null numeric column becomes 0 rather
			// than failing.
			int tipoId = rs.getInt(BD_DwTipoProductoId);
			int medioId = rs.getInt(BD_DwMedioId);
			int internoId = rs.getInt(BD_DwInternoId);
			String tipoEnvio = rs.getString(BD_DwTipoEnvio);
			int tipoEnvioId = rs.getInt(BD_DwTipoEnvioId);
			dwInfo = DWInfo2.createForServerPurposes(id, tipoId, medioId, internoId, tipoEnvio, tipoEnvioId);
		}
		return dwInfo;
	}
	
	public static DWInfo2 creaDWInfo(URLManager url){
		DWInfo2 dwInfo = null;
		try {
			// The presence of dwTipoProducto gates the rest. An absent numeric parameter becomes 0
			// through getSafeInt, but non-numeric text throws NumberFormatException. The catch
			// below swallows that exception, so the method returns null.
			if (url.getParameter(DwTipoProducto) != null
					&& !"".equals(url.getParameter(DwTipoProducto))) {
				// ------------- dwInfo ---------------- //
				String ldwTipoProducto = url.getParameter(DwTipoProducto);
				int ldwTipoProductoId = getSafeInt(url.getParameter(DwTipoProductoId));
				int ldwMedioId = getSafeInt(url.getParameter(DwMedioId));
				int ldwInternoId = getSafeInt( url.getParameter(DwInternoId));
				String ldwTipoEnvio = url.getParameter(DwTipoEnvio);
				int ldwTipoEnvioId = getSafeInt(url.getParameter(DwTipoEnvioId));

				dwInfo = DWInfo2.createForServerPurposes(ldwTipoProducto,
						ldwTipoProductoId, ldwMedioId, ldwInternoId,
						ldwTipoEnvio, ldwTipoEnvioId);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return dwInfo;
	}

	public static void generaInfoDW(URLManager url, DWInfo2 dwInfo) throws Exception{
		try {
			if (dwInfo != null) {
				// Null string fields are written as "" here, whereas toURLStringForVentas omits
				// them instead.
				url.addParameter(DwTipoProducto, notNullString(dwInfo.getDwTipoProductoForServerPurposes()));
				url.addParameter(DwTipoProductoId, dwInfo.getDwTipoProductoId());
				url.addParameter(DwMedioId, dwInfo.getDwMedioId());
				url.addParameter(DwInternoId, dwInfo.getDwInternoId());
				url.addParameter(DwTipoEnvio, notNullString(dwInfo.getDwTipoEnvioForServerPurposes()));
				url.addParameter(DwTipoEnvioId, dwInfo.getDwTipoEnvioId());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public static String toURLStringForVentas(DWInfo2 dwInfo) {
		if (dwInfo == null)
			return null;
		// Every pair is prefixed with "&", so the result itself begins with "&", e.g.
		// "&dwTipoProducto=x&dwTipoProductoId=3&dwMedioId=0...". Null input or any failure returns
		// null.
		StringBuilder str = new StringBuilder("");
		try {
			if (dwInfo.getDwTipoProductoForServerPurposes() != null)
				str.append("&").append(DwTipoProducto).append("=").append(
						dwInfo.getDwTipoProductoForServerPurposes());
			str.append("&").append(DwTipoProductoId).append("=").append(
					dwInfo.getDwTipoProductoId());
			str.append("&").append(DwMedioId).append("=").append(
					dwInfo.getDwMedioId());
			str.append("&").append(DwInternoId).append("=").append(
					dwInfo.getDwInternoId());
			if (dwInfo.getDwTipoEnvioForServerPurposes() != null)
				str.append("&").append(DwTipoEnvio).append("=").append(
						dwInfo.getDwTipoEnvioForServerPurposes());
			str.append("&").append(DwTipoEnvioId).append("=").append(
					dwInfo.getDwTipoEnvioId());
			return str.toString();
		} catch (Throwable t) {
			System.out.println("Hubo un error en dwInfo..");
			t.printStackTrace();
			return null;
		}
	}

	private static String notNullString(String in){
		String out = "";
		if (in!=null)
			out = in;
		return out;
	}

	/**
	 * Null gives 0 and "42" gives 42, while "" or "abc" throw NumberFormatException.
	 */
	private static int getSafeInt(String valor) throws NumberFormatException{
		int i = 0;
		if( valor != null )
			i = Integer.valueOf(valor);
		return i;
	}
}
