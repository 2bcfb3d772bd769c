        PAGO DE SERVICIOS
RIF: ${rif!""}
CAJA: ${vtid!""}   SECUENCIA: ${secuencia!""}
FECHA: ${fecha?string("dd/MM/yyyy HH:mm:ss")}
----------------------------------------
<#list transacciones as t>
${t.nombreProveedor!""} ${t.tipo!""}
SERVICIO  : ${t.servicio!""}
MONTO     : Bs. ${t.monto?string("0.00")}
<#if (t.codigoRespuesta!"") == "00">
APROBADA  : ${t.codigoAprobacion!""}
<#else>
RECHAZADA : ${t.codigoRespuesta!""} ${t.motivoFalla!""}
</#if>
----------------------------------------
</#list>
