        CIERRE DE CAJA - SERVICIOS
RIF: ${rif!""}
CAJA: ${vtid!""}   ${id!""}
FECHA: ${fecha?string("dd/MM/yyyy HH:mm:ss")}
----------------------------------------
<#assign total = 0>
<#assign aprobadas = 0>
<#list transacciones as t>
${t.id} ${t.nombreProveedor!""} ${t.servicio!""} Bs. ${t.monto?string("0.00")} <#if (t.codigoRespuesta!"") == "00">APROBADA ${t.codigoAprobacion!""}<#assign total = total + t.monto><#assign aprobadas = aprobadas + 1><#else>RECHAZADA ${t.codigoRespuesta!""}</#if>
</#list>
----------------------------------------
TRANSACCIONES: ${transacciones?size}  APROBADAS: ${aprobadas}
TOTAL APROBADO: Bs. ${total?string("0.00")}
