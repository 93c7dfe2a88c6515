<%@ page import="com.cytenix.shared.util.NewJDynamiTe,com.cytenix.shared.servlet.BaseServlet,java.util.*" %><%
NewJDynamiTe t = (NewJDynamiTe) request.getAttribute(BaseServlet.TEMPLATE_OBJ_PATH_KEY);
Map<String, Object> vars = (Map<String, Object>) request.getAttribute(BaseServlet.TEMPLATE_VARS_VALUES);
t.setVariable("TITULO", vars.get("titulo"));
for (Object item : (List<?>) vars.get("items")) {
	t.setVariable("ITEM", item);
	t.parseDynElem("item");
}
try {
	vars.put("titulo", "cambiado");
	t.setVariable("MAPA", "modificable");
} catch (RuntimeException e) {
	t.setVariable("MAPA", "solo lectura");
}
%>
