package ve.com.megasoft.olbpos.transacciones;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.Proveedor;
import ve.com.megasoft.olbpos.beans.Servicio;
import ve.com.megasoft.olbpos.beans.ServicioPropiedad;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.ProveedorDao;
import ve.com.megasoft.olbpos.dao.ServicioDao;
import ve.com.megasoft.olbpos.interfaces.IClaseProcesarInformacion;
import ve.com.megasoft.olbpos.interfaces.IClaseValidacion;
import ve.com.megasoft.olbpos.interfaces.IRespuestaMensaje;
import ve.com.megasoft.olbpos.util.UtilPos;

/**
 * Esta clase define todos los datos de una transaccion de servicio.
 * @see Transaccion
 *
 */

public class TransaccionServicio extends Transaccion implements IRespuestaMensaje, IClaseValidacion, IClaseProcesarInformacion {

	/** Logger para registro de eventos de la clase */
	private static final Logger log = LogManager.getLogger(TransaccionServicio.class);
							
	// Propiedades del servicio para el proveedor de este ------------------------------------------------
	//Mensaje que contiene el detalle de la motivo de la transaccion
	private static final String SERVICIO_PROVEEDOR_CONSULTA = "SERVICIO_PROVEEDOR_CONSULTA";

	//[01]amount,[02]amount+ref,[03]fecha/hora+amount,[04]comprobante,codigo seguridad,[05]comprobante,codigo seguridad,cta,fecha/hora
	private static final String SERVICIO_PROVEEDOR_PAGO = "SERVICIO_PROVEEDOR_PAGO";

	//Codigo de aprobacion para reversar proveedor
	private static final String SERVICIO_PROVEEDOR_REVERSO = "SERVICIO_PROVEEDOR_REVERSO";

	//Codigo del proveedor para hacer anulacion
	private static final String SERVICIO_PROVEEDOR_ANULACION = "SERVICIO_PROVEEDOR_ANULACION";
	
	//Texto por defecto si no existe ayuda para el servicio
	protected static final String TEXTO_SIN_AYUDA = "Sin ayuda disponible";
	
	public TransaccionServicio() {
	}
	
	/**
	 * Loads the service, its provider and its properties from the database. Any failure, including
	 * an unknown code, is logged and swallowed, so the object is still built with the lookup
	 * fields at their defaults.
	 */
	public TransaccionServicio(int codigo) {
		//Crear instancia de BigDecimal
		monto = new BigDecimal("0");
		
		//Aignar codigo al objeto
		this.codigo = codigo;
	
		//E intentar reconstruir los datos que le pertenecen
		try {
			//Reconstruir datos del servicio y su proveedor
			this.getServicioDb();
			// codigo must already be assigned, since both lookups read it. getProveedor repeats
			// the service lookup and fills nombreProveedor.
			this.getProveedor();
			
			//Reconstruir datos del detalle de la transaccion del proveedor
			List propiedades = this.getPropiedadesServicio();
			// A null property list makes iterator() throw, which the catch below logs.
			Iterator i = propiedades.iterator();
			while (i.hasNext()) {
				ServicioPropiedad propiedad = (ServicioPropiedad) i.next();
				// The "" initializers of these fields run before this body, so names not found
				// keep "". A repeated name keeps the last value.
				if (propiedad.getNombre().equals(SERVICIO_PROVEEDOR_CONSULTA))
					servicioProveedorConsulta = propiedad.getValor();
				if (propiedad.getNombre().equals(SERVICIO_PROVEEDOR_PAGO))
					servicioProveedorPago = propiedad.getValor();
				if (propiedad.getNombre().equals(SERVICIO_PROVEEDOR_REVERSO))
					servicioProveedorReverso = propiedad.getValor();
				if (propiedad.getNombre().equals(SERVICIO_PROVEEDOR_ANULACION))
					servicioProveedorAnulacion = propiedad.getValor();
			}
		} catch (Exception e) {
			log.error("Error instanciando la clase", e);
		}
	}
	
	//Mensaje que contiene el detalle de la motivo de la transaccion
	private String servicioProveedorConsulta = "";
	
	//[01]amount,[02]amount+ref,[03]fecha/hora+amount,[04]comprobante,codigo seguridad,[05]comprobante,codigo seguridad,cta,fecha/hora
	private String servicioProveedorPago = "";
	
	//Codigo de aprobacion para reversar proveedor
	private String servicioProveedorReverso = "";
	
	//Codigo del proveedor para hacer anulacion
	private String servicioProveedorAnulacion = "";
	
	//Codigo de la transaccion
	public int codigo;
	
	//Nombre del servicio
	public String nombre;
	
	//Codigo de respuesta
	public String codigoRespuesta;
	
	//Codigo de respuesta del proveedor
	public String codigoRespuestaProveedor;

	//Codigo de aprobacion (Para Aprobadas)
	public String codigoAprobacion;
	
	//Motivo de la falla (Diferente de Aprobadas)
	public String motivoFalla;
	
	//Monto de la transaccion
	public BigDecimal monto;
	
	//Nombre del proveedor del servicio
	public String nombreProveedor;
	
	//Numero de servicio (Telefono, RIF, Cuenta, Poliza, Otros)
	public String servicio;

	//Letra de la cedula del cliente
	public String letraCedulaRif;

	//Cedula del cliente
	public String cedulaRif;

	//Tipo de persona
	public String tipoPersona;
	
	//Codigo del pueno de venta
	public String codigoPuntoVenta;

	//Codigo de la entidad del pos
	public String codigoEntidad;

	//Codigo de pago para los reversos de los pagos de servicio.
	public long olbid = -1;
	
	//Parametros necesarios para realizar la previa del servicio
	public Map parametros;

	//Datos extraidos de la consulta del servicio
	public TransaccionData datosConsulta;
	
	//Indicador que determina si es una consulta de servicio
	public boolean consulta;
	
	//Indicador que determina si es un reverso
	public boolean reverso;
	
	//Manejo de los mensajes de error de multi-servicios
	protected String balanceOver;
	protected String balancePartial;
	protected String balanceTotal;
	
	//Contenedor de los campos para realizar la validacion del servicio
	protected HashMap campos;
	
	/**
	 * Método que devuelve el nombre del servicio.
	 * @return String con el nombre del servicio.
	 */
	public String getNombre() {
		return nombre;
	}
	
	/**
	 * Método que define el nombre del servicio.
	 * @param nombre String con el nombre del servicio.
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	/**
	 * Metodo que devuelve el código de respuesta de la base de datos.
	 * @return String con el código de la respuesta.
	 */
	public String getCodigoRespuesta() {
		return codigoRespuesta;
	}

	/**
	 * Método que define el código de respuesta de la base de datos.
	 * @param codigoRespuesta String con el código de respuesta a definir.
	 */
	public void setCodigoRespuesta(String codigoRespuesta) {
		this.codigoRespuesta = codigoRespuesta;
	}
	
	/**
	 * Metodo que devuelve el código de respuesta del proveedor.
	 * @return String con el código de la respuesta.
	 */
	public String getCodigoRespuestaProveedor() {
		return codigoRespuestaProveedor;
	}

	/**
	 * Método que define el código de respuesta del proveedor.
	 * @param codigoRespuestaProveedor String con la respuesta del proveedor a definir.
	 */
	public void setCodigoRespuestaProveedor(String codigoRespuestaProveedor) {
		this.codigoRespuestaProveedor = codigoRespuestaProveedor;
	}
	
	/**
	 * Método que devuelve el código de aprobación de la transacción.
	 * @return String con el código.
	 */
	public String getCodigoAprobacion() {
		return codigoAprobacion;
	}

	/**
	 * Método que define el código de aprobación de la transacción.
	 * @param codigoAprobacion String con el código de aprobación a definir.
	 */
	public void setCodigoAprobacion(String codigoAprobacion) {
		this.codigoAprobacion = codigoAprobacion;
	}
	
	/**
	 * Método que devuelve el motivo de fallo de la transacción.
	 * @return String con el motivo de la falla.
	 */
	public String getMotivoFalla() {
		return motivoFalla;
	}

	/**
	 * Método que define el motivo de fallo de la transacción.
	 * @param motivoFalla String con el motivo de fallo a definir.
	 */
	public void setMotivoFalla(String motivoFalla) {
		// Stored after UtilPos.reemplazarAcentos, so the getter may not return the exact argument.
		this.motivoFalla = UtilPos.reemplazarAcentos(motivoFalla);
	}	
	
	/**
	 * Método que devuelve el monto de la recarga.
	 * @return BigDecimal con el monto.
	 */
	public BigDecimal getMonto() {
		return monto;
	}
	
	/**
	 * Método que define el monto de la recarga.
	 * @param monto BigDecimal con el monto a definir.
	 */
	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}
	
	/**
	 * Método que define el monto de la recarga.
	 * @param monto int con el monto a definir.
	 */
	public void setMonto(int monto) {
		this.monto = new BigDecimal(monto);
	}
	
	/**
	 * Método que define el monto de la recarga.
	 * @param monto long con el monto a definir.
	 */
	public void setMonto(long monto) {
		this.monto = new BigDecimal(monto);
	}
	
	/**
	 * Método que define el monto de la recarga.
	 * @param monto double con el monto a definir.
	 */
	public void setMonto(double monto) {
		this.monto = BigDecimal.valueOf(monto);
	}

	/**
	 * Método que devuelve el servicio.
	 * @return String con el numero de servicio.
	 */
	public String getServicio() {
		return servicio;
	}

	/**
	 * Método que define el servicio.
	 * @param servicio String con el numero de servicio.
	 */
	public void setServicio(String servicio) {
		this.servicio = servicio;
	}

	/**
	 * Método que devuelve el nombre del proveedor del servicio.
	 * @return String con el nombre del proveedor del servicio.
	 */
	public String getNombreProveedor() {
		return nombreProveedor;
	}
	
	/**
	 * Método que define el nombre del proveedor del servico.
	 * @param nombreProveedor String con el nombre del proveedor.
	 */
	public void setNombreProveedor(String nombreProveedor) {
		this.nombreProveedor = nombreProveedor;
	}
	
	/**
	 * Metodo que devuelve la letra de la cedula o rif del cliente con el que esta vinculado el servicio
	 * @return
	 */
	public String getLetraCedulaRif() {
		return letraCedulaRif;
	}

	/**
	 * Metodo que define la letra de la cedula o rif del cliente con el que esta vinculado el servicio
	 * @param letraCedulaRif
	 */
	public void setLetraCedulaRif(String letraCedulaRif) {
		this.letraCedulaRif = letraCedulaRif;
	}

	/**
	 * Metodo que devuelve la cedula o rif del cliente con el que esta vinculado el servicio
	 * @return
	 */
	public String getCedulaRif() {
		return cedulaRif;
	}

	/**
	 * Metodo que define la cedula o rif del cliente con el que esta vinculado el servicio
	 * @param cedulaRif
	 */
	public void setCedulaRif(String cedulaRif) {
		this.cedulaRif = cedulaRif;
	}

	/**
	 * Metodo que devuelve el codigo del punto de venta
	 * @return
	 */
	public String getCodigoPuntoVenta() {
		return codigoPuntoVenta;
	}

	/**
	 * Metodo que define el codigo del punto de venta
	 * @param codigoPuntoVenta
	 */
	public void setCodigoPuntoVenta(String codigoPuntoVenta) {
		this.codigoPuntoVenta = codigoPuntoVenta;
	}

	/**
	 * Metodo que devuelve el codigo de la entidad del pos
	 * @return
	 */
	public String getCodigoEntidad() {
		return codigoEntidad;
	}

	/**
	 * Metodo que define el codigo de la entidad del pos
	 * @param codigoEntidad
	 */
	public void setCodigoEntidad(String codigoEntidad) {
		this.codigoEntidad = codigoEntidad;
	}
	
	/**
	 * Método que devuelve el codigo del servicio solicitado.
	 * @return int con el codigo de servicio.
	 */
	public int getCodigo() {
		return codigo;
	}

	/**
	 * Método que define el codigo del servicio solicitado.
	 * @param codigo int con el codigo del servicio solicitado.
	 */
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	/**
	 * Metodo que devuelve los datos de la consulta del servicio.
	 * @return
	 */
	public TransaccionData getDatosConsulta() {
		return datosConsulta;
	}

	/**
	 * Metodo que define los datos de la consulta del servicio.
	 * @param datosConsulta
	 */
	public void setDatosConsulta(TransaccionData datosConsulta) {
		this.datosConsulta = datosConsulta;
	}

	/**
	 * Metodo que obtiene los parametros que identifican el producto.
	 * @return
	 */
	public Map getParametros() {
		return parametros;
	}

	/**
	 * Metodo que define los parametros que identifican el producto.
	 * @param parametros
	 */
	public void setParametros(Map parametros) {
		this.parametros = parametros;
	}

	/**
	 * Metodo que obtiene el codigo de consulta del servicio con el proveedor
	 * @return
	 */
	public String getServicioProveedorConsulta() {
		return servicioProveedorConsulta;
	}

	/**
	 * Metodo que define el codigo de consulta del servicio con el proveedor
	 * @param servicioProveedorConsulta
	 */
	public void setServicioProveedorConsulta(String servicioProveedorConsulta) {
		this.servicioProveedorConsulta = servicioProveedorConsulta;
	}

	/**
	 * Metodo que obtiene el codigo de pago del servicio con el proveedor
	 * @return
	 */
	public String getServicioProveedorPago() {
		return servicioProveedorPago;
	}

	/**
	 * Metodo que define el codigo de pago del servicio con el proveedor
	 * @param servicioProveedorPago
	 */
	public void setServicioProveedorPago(String servicioProveedorPago) {
		this.servicioProveedorPago = servicioProveedorPago;
	}
	
	/**
	 * Metodo que devuelve el codigo de aprobacion usado en los reversos del servicio
	 * @return String
	 */
	public String getServicioProveedorReverso() {
		return servicioProveedorReverso;
	}

	/**
	 * Metodo que define el codigo de aprobacion usado en los reversos del servicio
	 * @param servicioProveedorReverso String
	 */
	public void setServicioProveedorReverso(String servicioProveedorReverso) {
		this.servicioProveedorReverso = servicioProveedorReverso;
	}

	public String getServicioProveedorAnulacion() {
		return servicioProveedorAnulacion;
	}

	public void setServicioProveedorAnulacion(String servicioProveedorAnulacion) {
		this.servicioProveedorAnulacion = servicioProveedorAnulacion;
	}

	/**
	 * Metodo que indica si la transaccion es una consulta de servicio.
	 */
	public boolean isConsulta() {
		return consulta;
	}

	/**
	 * Metodo que define si la transaccion es una consulta de servicio.
	 */
	public void setConsulta(boolean consulta) {
		this.consulta = consulta;
	}
	
	public boolean isReverso() {
		return reverso;
	}

	public void setReverso(boolean reverso) {
		this.reverso = reverso;
	}

	/**
	 * Método que devuelve el detalle de la transacción del servicio.
	 * @return String con los datos de la transacción.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Transacci"+"\u00f3"+"n de servicio [" + servicio + "], monto [" + monto + "], proveedor [" + nombreProveedor + "]");
		return sb.toString();
	}
	
	/**
	 * Metodo que se encarga de realizar las validaciones del servicio
	 */
	public String validar(boolean validarMonto) throws Exception {
		
		// campos is rebuilt on every call. Subclasses read it after calling this method, so
		// super.validar must run before their own checks. MONTO is added only when validarMonto is
		// true, so every amount check below is skipped otherwise.
		String mensaje = null;
		campos = new HashMap();

		//Agregar valores generales
		if (validarMonto)
			campos.put("MONTO", monto);
		// These keys are put even when their values are null, so the NUMERO_SERVICIO checks below
		// are gated only by their property keys.
		campos.put("CODIGO_SERVICIO", new Integer(codigo));
		campos.put("LETRA_CEDULA_RIF", this.letraCedulaRif);
		campos.put("CEDULA_RIF", this.cedulaRif);
		campos.put("VTID", this.codigoPuntoVenta);
		campos.put("CODIGO_ENTIDAD", this.codigoEntidad);
		campos.put("NUMERO_SERVICIO", this.servicio);
		
		//Agregar parametros asociados al servicio
		campos.putAll(getPropiedadesServicioHashMap());
		
		// Service properties were added last, so a property with the same name as a general key,
		// such as MONTO, replaces the object's value. The map always holds the general keys, so
		// this block always runs. The first failing check returns its message and later checks are
		// not reached.
		if (campos != null && campos.size() > 0) {

			//Validacion 1: Validar que sea mayor a la longitud minima del campo por servicio
			if (campos.containsKey("LONGITUD_MINIMA") && campos.containsKey("NUMERO_SERVICIO")) {
				String servicio = (String) campos.get("NUMERO_SERVICIO");
				// LONGITUD_MINIMA must be a whole-number string; otherwise NumberFormatException
				// leaves validar. The same holds for LONGITUD_MAXIMA below.
				int longitud = new Integer((String) campos.get("LONGITUD_MINIMA"));
				if (servicio.length() < longitud) {
					mensaje = "El numero de servicio debe ser m"+"\u00ed"+"nimo de " + longitud + " caracteres";
					return mensaje;
				}
			}
			
			//Validacion 2: Validar que sea menor a la longitud maxima del campo por servicio
			if (campos.containsKey("LONGITUD_MAXIMA") && campos.containsKey("NUMERO_SERVICIO")) {
				String servicio = (String) campos.get("NUMERO_SERVICIO");
				int longitud = new Integer((String) campos.get("LONGITUD_MAXIMA"));
				if (servicio.length() > longitud) {
					mensaje = "El numero de servicio debe ser m"+"\u00e1"+"ximo de " + longitud + " caracteres";
					return mensaje;
				}
			}
			
			//Validacion 3: Validar monto minimo de la recarga por servicio
			if (campos.containsKey("MTO_MINIMO") && campos.containsKey("MONTO")) {
				// MTO_MINIMO, MTO_MAXIMO and MTO_INTERVALO pass through UtilPos.comaPorPunto
				// before parsing.
				BigDecimal montoMinimo = new BigDecimal( UtilPos.comaPorPunto(campos.get("MTO_MINIMO").toString()) );
				BigDecimal monto = (BigDecimal) campos.get("MONTO");
				// Comparing through doubleValue ignores scale, so 10.0 and 10.00 are equal.
				if (mensaje == null && monto.doubleValue() < montoMinimo.doubleValue()) {
					mensaje = "El monto m"+"\u00ed"+"nimo de recarga es ["+montoMinimo+"] bolivares";
					return mensaje;
				}
			}
			
			//Validacion 4: Validar monto maximo de la recarga por servicio
			if (campos.containsKey("MTO_MAXIMO") && campos.containsKey("MONTO")) {
				BigDecimal montoMaximo = new BigDecimal( UtilPos.comaPorPunto(campos.get("MTO_MAXIMO").toString()) );
				BigDecimal monto = (BigDecimal) campos.get("MONTO");
				if (mensaje == null && monto.doubleValue() > montoMaximo.doubleValue()) {
					mensaje = "El monto m"+"\u00e1"+"ximo de recarga es ["+montoMaximo+"] bolivares";
					return mensaje;
				}
			}
			
			//Validacion 5: Validar que el intervalo de la recarga sea correcto
			if (campos.containsKey("MTO_INTERVALO") && campos.containsKey("MONTO")) {
				BigDecimal intervaloRecarga = new BigDecimal( UtilPos.comaPorPunto(campos.get("MTO_INTERVALO").toString()) );
				BigDecimal monto = (BigDecimal) campos.get("MONTO");
				// e.g. with interval 10, 30 passes and 25 fails with remainder 5. An interval of 0
				// makes remainder throw ArithmeticException.
				if (mensaje == null && monto.remainder(intervaloRecarga).doubleValue() != 0) {
					mensaje = "El monto de recarga debe ser en intervalos de ["+intervaloRecarga+"] bolivares";
					return mensaje;
				}
			}
			
			//Validacion 6: Validar que el monto sea mayor a la cantidad mas minima [0.01]
			if (campos.containsKey("MONTO")) {
				BigDecimal montoMinimoUniversal = new BigDecimal( "0.01" );
				BigDecimal monto = (BigDecimal) campos.get("MONTO");
				// Rejects zero and negative amounts; 0.01 itself passes.
				if (mensaje == null && monto.doubleValue() < montoMinimoUniversal.doubleValue()) {
					mensaje = "El monto m"+"\u00ed"+"nimo de recarga es de ["+montoMinimoUniversal+"] bolivar";
					return mensaje;
				}
			}
			
			//Validacion 7: Validar que los prefijos sean validos
			if (campos.containsKey("PREFIJOS_VALIDOS") && campos.containsKey("NUMERO_SERVICIO")) {			
				String codigosPosibles = (String) campos.get("PREFIJOS_VALIDOS");
				if (codigosPosibles != null) {
					boolean codigoValido = false;
					// PREFIJOS_VALIDOS is a comma list. Both sides are trimmed and one startsWith
					// match is enough, e.g. "0412, 0414" accepts "04141234567".
					String areas[] = codigosPosibles.split(",");
					for (int i = 0 ; i < areas.length ; i++) {
						String nroServicio = (String) campos.get("NUMERO_SERVICIO");
						if (nroServicio.trim().startsWith(areas[i].trim()))
							codigoValido = true;
					}
					if (!codigoValido) {
						mensaje = "Los c"+"\u00f3"+"digos de "+"\u00e1"+"rea validos son ["+codigosPosibles+"]";
						return mensaje;
					}
				}
			}
			
			//Validacion 8: Validacion por tipo de dato del servicio (NUMERICO,ALFANUMERICO,etc)
			if (campos.containsKey("TIPO_DATO_SERVICIO") && campos.containsKey("NUMERO_SERVICIO")) {
				String servicio = (String) campos.get("NUMERO_SERVICIO");
				// Values other than NUMERICO, ALFANUMERICO and CEDULA apply no format check. Each
				// pattern needs at least one character, so an empty number fails.
				if (campos.get("TIPO_DATO_SERVICIO").equals("NUMERICO")) {
					Pattern pat = Pattern.compile("[0-9]+");
					Matcher mat = pat.matcher (servicio);
					if (!mat.matches()){
						mensaje = "Nro. Servicio debe ser numerico";
						return mensaje;
					}
				} else if (campos.get("TIPO_DATO_SERVICIO").equals("ALFANUMERICO")) {
					Pattern pat = Pattern.compile("[a-zA-Z0-9]+");
					if (!pat.matcher(servicio).matches()) {
						mensaje = " Nro. Servicio solo puede contener letras y numeros";
						return mensaje;
					}
				} else if (campos.get("TIPO_DATO_SERVICIO").equals("CEDULA")) {
					// One document letter followed by digits, e.g. "V12345678".
					Pattern pat = Pattern.compile("^([VEJGP]{1})([0-9]+)$");
					if (!pat.matcher(servicio).matches()) {
						pat = Pattern.compile("^[0-9]+$");
						// The message depends on what follows the first character: "X123" is
						// reported as a bad document type and "V12A" as not numeric. An empty
						// number makes substring throw.
						return "Cedula o RIF " + (!pat.matcher(servicio.substring(1)).matches()?"debe ser numerico":"incorrecto, tipo de documento invalido");
					}
				}
			}
			
			//Validacion 9: Validar que el monto coincida con los montos permitidos
			if (mensaje == null && campos.containsKey("MONTOS_PERMITIDOS") && campos.containsKey("MONTO")) {
				// The failure message is preset and cleared only on a match, so this block always
				// returns. e.g. "10, 20,50" with amount 20.00 matches 20 through doubleValue. A
				// non-numeric entry throws NumberFormatException.
				mensaje = "El monto ingresado no corresponde a ninguno de los montos permitidos";
				String permitidosString = (String) campos.get("MONTOS_PERMITIDOS");
				BigDecimal monto = (BigDecimal) campos.get("MONTO");
				String permitidosArreglo[] = permitidosString.split(",");
				BigDecimal montoPermitido = null;
				for (int i = 0; i < permitidosArreglo.length; i++) {
					montoPermitido = new BigDecimal(permitidosArreglo[i].trim());
					if (montoPermitido.doubleValue() == monto.doubleValue()) {
						mensaje = null;
						return mensaje;
					}
				}
				return mensaje;
			}
		}		
		return mensaje;
	}
	
	/**
	 * Metodo para modificar los parametros del servicio. Sin implementacion por defecto.
	 */
	public void modificarParametros() throws Exception {}

	/**
	 * Metodo para restaurar los parametros del servicio. Sin implementacion por defecto.
	 */
	public void restaurarParametros() throws Exception {}

	/**
	 * Metodo que recibe la transaccion y le aplica los procesos que requiere antes de ser
	 * procesada. Sin implementacion por defecto.
	 * @throws Exception
	 */
	public void preProcesarInformacion() throws Exception {
	}
	
	/**
	 * Metodo que recibe la transaccion y le aplica los procesos que requiere despues de ser
	 * procesada. Si el servicio tiene la propiedad PRE_VALUE_GSM, reemplaza el primer
	 * caracter del numero de servicio por ese valor.
	 * @throws Exception
	 */
	public void procesarInformacion() throws Exception {
		// Reads the stored properties again rather than campos, so it does not depend on validar
		// having run.
		Map campos = getPropiedadesServicioHashMap();
		if (campos.containsKey("PRE_VALUE_GSM")) {
			String value = (String) campos.get("PRE_VALUE_GSM");
			// e.g. PRE_VALUE_GSM "58" turns "04141234567" into "584141234567". servicio must hold
			// at least one character or substring throws.
			if (value != null && !value.equals(""))
				servicio = value + servicio.substring(1);
		}
	}
	
	/**
	 * Evento utilizado para obtener las propiedades de un servicio.
	 * @throws Exception Si ocurre un error desconocido.
	 */
	protected List getPropiedadesServicio() throws Exception {
		//Instanciar DAO del Servicio
		ServicioDao servicioDao = (ServicioDao) FactoryDriver.getDao("ServicioDao");
		// Returns null when no service exists for the code, so callers must handle a null list.
		Servicio servicio = servicioDao.obtenerServicio(getCodigo(), true);
		if (servicio != null)
			return servicio.getListaPropiedades();
		return null;
	}
	
	protected HashMap getPropiedadesServicioHashMap() throws Exception {
		
		//Crear un mapa con los valores obtenidos desde la bd
		HashMap mapa = new HashMap();
		// The DAO list must be an ArrayList for this cast. A repeated property name keeps the last
		// value, and no service gives an empty map.
		ArrayList lista = (ArrayList) this.getPropiedadesServicio();
		
		if (lista != null) {
			Iterator it = lista.iterator();
			while (it.hasNext()) {
				ServicioPropiedad sp = (ServicioPropiedad) it.next();
				mapa.put(sp.getNombre(), sp.getValor());
			}
		}
		
		return mapa;
	}
	
	/**
	 * Devuelve la referencia del proveedor del Servicio.
	 * @return Referencia del proveedor del Servicio.
	 * @throws Exception Si no se encuentra el servicio u ocurre un error desconocido.
	 */
	public Proveedor getProveedor() throws Exception {
		//Obtener servicio de la base de datos
		Servicio servicio = getServicioDb();
		
		//Validar si se obtuvo
		if (servicio != null) {
			// The service lookup above also sets tipo. A missing provider returns null and leaves
			// nombreProveedor unchanged.
			ProveedorDao proveedorDao = (ProveedorDao) FactoryDriver.getDao("ProveedorDao");
			Proveedor proveedor = proveedorDao.obtenerProveedor(servicio.getCodigoProveedor(), false, false);
			if (proveedor != null)
				this.setNombreProveedor(proveedor.getNombre());
			return proveedor;
		}
		
		//Lanzar una exepcion si no se encontro el servicio
		throw new Exception("El servicio no ha sido encontrado por el codigo ["+codigo+"]");
	}
	
	/**
	 * Devuelve la referencia del Servicio.
	 * @return Referencia del Servicio.
	 * @throws Exception Si ocurre un error desconocido.
	 */
	public Servicio getServicioDb() throws Exception {
		//Instanciar DAO del Servicio
		ServicioDao servicioDao = (ServicioDao) FactoryDriver.getDao("ServicioDao");
		Servicio servicio = servicioDao.obtenerServicio(codigo, false);
		if (servicio != null)
			this.setTipo(servicio.getDescripcion());
		return servicio;
	}	
	
	/**
	 * Clona el objeto actual.
	 * @return Una instancia del objeto con todas las propiedades clonadas.
	 */
	public Object clone() throws CloneNotSupportedException {
		
		// Built with the no-argument constructor, so no database lookups run. monto and parametros
		// are shared with this object, not copied. codigoRespuestaProveedor, tipoPersona, the
		// balance fields, datosConsulta and campos are left unset in the copy.
		TransaccionServicio ts = new TransaccionServicio();
		
		ts.setId(this.id);
		ts.setTipo(this.tipo);
		ts.setFecha(this.fecha);
		ts.setDescripcion(this.descripcion);
		
		ts.setNombre(this.nombre);
		ts.setCodigo(this.codigo);
		ts.setCodigoRespuesta(codigoRespuesta);
		ts.setCodigoAprobacion(codigoAprobacion);
		ts.setMotivoFalla(motivoFalla);
		ts.setMonto(this.monto);
		ts.setNombreProveedor(this.nombreProveedor);
		ts.setServicio(this.servicio);
		ts.setLetraCedulaRif(this.letraCedulaRif);
		ts.setCedulaRif(this.cedulaRif);
		ts.setCodigoPuntoVenta(this.codigoPuntoVenta);
		ts.setCodigoEntidad(this.codigoEntidad);
		ts.setConsulta(consulta);
		ts.setReverso(reverso);
		ts.setServicioProveedorConsulta(this.servicioProveedorConsulta);
		ts.setServicioProveedorPago(this.servicioProveedorPago);
		ts.setServicioProveedorReverso(this.servicioProveedorReverso);
		ts.setServicioProveedorAnulacion(this.servicioProveedorAnulacion);
		
		//Datos para reverso/anulacion
		ts.setOlbid(this.olbid);
		
		//Campos dinamicos parametrizados
		ts.setParametros(this.parametros);
		
		return ts;
	}
	
	/**
	 * Método que devuelve la información de las propiedades activas del Servicio.
	 * @return String con la ayuda para el servicio.
	 */
	public String ayudaServicio() {
		StringBuffer sb = new StringBuffer();
		
		try {
			// A null list throws here. The catch logs it, and the help text then falls back to
			// TEXTO_SIN_AYUDA.
			ArrayList propiedades = (ArrayList) getPropiedadesServicio();
			
			Iterator it = propiedades.iterator();
			while (it.hasNext()) {
				ServicioPropiedad sp = (ServicioPropiedad) it.next();
				if (sp.isAyudaActiva()) {
					if (sb.length() > 0)
						sb.append(", ");
					// Active entries read as "texto [valor] " joined by ", ", e.g. "Min [10] , Max
					// [500] ".
					sb.append(sp.getTextoAyuda() + " [" + sp.getValor() + "] ");
				}
			}
		} catch (Exception e) {
			log.error("Error obteniendo ayuda del servicio", e);
		}
		
		if (sb.length() == 0)
			sb.append(TransaccionServicio.TEXTO_SIN_AYUDA);		
		
		return sb.toString();
	}
	
	/**
	 * Metodo que obtiene el Id del oltp de los pagos de servicio para reversarlo.
	 * @return
	 */
	public long getOlbid() {
		// Stays -1 until setOlbid is called; clone carries the value over.
		return olbid;
	}

	/**
	 * Metodo que define el Id del oltp de los pagos de servicio para reversarlo.
	 * @param olbid
	 */
	public void setOlbid(long olbid) {
		this.olbid = olbid;
	}

	/**
	 * Read as a number by TransaccionPrevioPago.validar when overdue payment is enforced.
	 */
	public String getBalanceOver() {
		return balanceOver;
	}

	public void setBalanceOver(String balanceOver) {
		this.balanceOver = balanceOver;
	}

	public String getBalancePartial() {
		return balancePartial;
	}

	public void setBalancePartial(String balancePartial) {
		this.balancePartial = balancePartial;
	}

	public String getBalanceTotal() {
		return balanceTotal;
	}

	public void setBalanceTotal(String balanceTotal) {
		this.balanceTotal = balanceTotal;
	}

	public String getTipoPersona() {
		return tipoPersona;
	}

	public void setTipoPersona(String tipoPersona) {
		this.tipoPersona = tipoPersona;
	}	
	
}
