package ve.com.megasoft.olbpos.modelos;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.beans.Impresora;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.exceptions.OlbPosException;
import ve.com.megasoft.olbpos.forms.PantallaPrincipal;
import ve.com.megasoft.olbpos.forms.secundarias.PantallaCarritoFinalizar;
import ve.com.megasoft.olbpos.forms.secundarias.PantallaConfiguracion;
import ve.com.megasoft.olbpos.transacciones.Transaccion;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;

/**
 * <p>
 * Se encarga de llevar a cabo operaciones principales del producto
 * </p>
 */

public class ControladorOlb {

	/**
	 * logger.
	 */
	private static final Logger log = LogManager
			.getLogger(ControladorOlb.class);

	/**
	 * Refresh interval in minutes, used when MINUTOS_ACTUALIZACION is null or empty.
	 */
	private final static int DEFAULT_MINUTOS_ACTUALIZACION = 5;

	/**
	 * instancia del controlador
	 */
	private static ControladorOlb instance = null;

	/**
	 * Set only by the three-argument getInstance, before the first instance is built, so
	 * inicializar can copy it into the properties.
	 */
	private static String vtid;

	/**
	 * Contiene los parametros de la aplicacion.
	 */
	public static HashMap parametros = null;

	/**
	 * contiene propiedades.
	 */
	private static Properties propiedades = new Properties();

	/**
	 * Time of the last parameter load. checkUpdateParams compares it against now minus the refresh
	 * interval.
	 */
	private static Calendar lastUpdate;

	/**
	 * Indica si el producto debe ser presentado a traves de la integrada.
	 */
	private boolean integrada;

	/**
	 * Contiene los campos adicionales enviados por la integrada.
	 */
	public static CamposAdicionales camposAdicionales = null;

	/**
	 * Built on the first call to armarVentana and reused after that, so later parent windows and
	 * coordinates are ignored.
	 */
	private PantallaPrincipal pantalla = null;

	/**
	 * Replaced after each successful procesarTransacciones run. It holds TransaccionServicio
	 * items.
	 */
	private static ArrayList ultimasTransacciones = null;

	/**
	 * Ruta al archivo de propiedades olbpos.properties.
	 */
	public String rutaProperties = null;

	/**
	 * Nombre del archivo de propiedades del sistema.
	 */
	private final String ARCHIVO_PROPIEDADES = "olbpos.properties";

	/**
	 * Constructor privado.
	 */
	private ControladorOlb(String ruta) {
		log.info("Buscando archivo de " + "propiedades en la ruta ["
				+ ruta + "]");
		// A null route falls back to the relative "conf/". The route is joined directly to the
		// file name, so it must end with a separator: "conf/" + "olbpos.properties" gives
		// "conf/olbpos.properties".
		this.rutaProperties = (ruta == null) ? "conf/" : ruta;
	}

	/**
	 * Constructor.
	 */
	public ControladorOlb() {
		// The field starts as null, so this constructor always uses "conf/". It does not run
		// inicializar.
		this.rutaProperties = (this.rutaProperties == null) ? "conf/"
				: this.rutaProperties;
	}

	/**
	 * obtiene una instancia de ControladorOlb. metodo mantenido por compatibilidad con
	 * las versiones anteriores
	 *
	 * @return la instancia de ControladorOlb.
	 * @throws Exception
	 */
	@Deprecated
	public static ControladorOlb getInstance() throws Exception {
		// The first call wins. Later calls return the same instance whatever route or vtid they
		// pass.
		if (instance == null) {
			instance = new ControladorOlb(null);
			instance.inicializar();
		}

		return instance;
	}
	
	/**
	 * obtiene una instancia de ControladorOlb.
	 *
	 * @param ruta la ruta del properties
	 *
	 * @return la instancia de ControladorOlb.
	 * @throws Exception
	 */
	public static ControladorOlb getInstance(String ruta) throws Exception {
		// Once an instance exists, the route is ignored.
		if (instance == null) {
			instance = new ControladorOlb(ruta);
			instance.inicializar();
		}

		return instance;
	}


	/**
	 * obtiene una instancia de ControladorOlb.
	 *
	 * @param ruta ruta la ruta del properties
	 *
	 * @return la instancia de ControladorOlb.
	 * @throws Exception
	 */
	public static ControladorOlb getInstance(String ruta, String vtid)
			throws Exception {
		// The vtid is stored before construction because inicializar reads it. It is ignored once
		// an instance exists.
		if (instance == null) {
			ControladorOlb.vtid = vtid;
			instance = new ControladorOlb(ruta);
			instance.inicializar();
		}

		return instance;
	}
	
	/**
	 * Reloads the parameter map once MINUTOS_ACTUALIZACION minutes have passed since lastUpdate.
	 * With 5 minutes and a last load at 10:00, a call at 10:06 checks 10:01, which is after 10:00,
	 * so it reloads. A call at 10:04 checks 09:59 and does nothing. A non-numeric value throws
	 * NumberFormatException. Unlike the first load, this does not run comprobarParametros.
	 */
	public static void checkUpdateParams() throws Exception {
		String minutosString = getValorParametro("MINUTOS_ACTUALIZACION");
		int minutos = (minutosString == null || minutosString.equals("")) ? DEFAULT_MINUTOS_ACTUALIZACION
				: Integer.parseInt(minutosString);

		Calendar now = Calendar.getInstance();

		now.add(Calendar.MINUTE, (minutos * (-1)));

		if (now.after(lastUpdate)) {
			log.info("Actualizando parametros de la plataforma");

			// In REST mode the remote configuration is fetched again before the parameters are
			// read.
			if (FactoryDriver.tipoAcceso.equals("rest")) {
				ModeloConfiguracionRest mcr = new ModeloConfiguracionRest();
				mcr.prepararConfiguracion();
			}

			ModeloParametros modelo = new ModeloParametros();
			parametros = modelo.obtenerParametrosHashMap();

			// The map is replaced by a fresh DAO result, so CODIGO_VTID from the properties has to
			// be added again on every reload.
			parametros.put("CODIGO_VTID", propiedades.get("vtid"));

			lastUpdate = Calendar.getInstance();

			log.info("Parametros actualizados");
		}
	}

	/**
	 * Inicializa el productos de acuerdo a los proveedores de datos disponibles.
	 *
	 * @throws Exception
	 */
	private void inicializar() throws Exception {
		// Order matters. The properties file supplies the vtid, the log4j path and tipo_acceso,
		// and inicializarParametros depends on tipoAcceso.
		try {
			inicializarArchivoConfiguracion();

			if (vtid != null && !vtid.equals("")) {
				log.info("Estableciendo el VTID [" + vtid + "]");

				// A vtid given to getInstance overrides any vtid in the file.
				propiedades.put("vtid", vtid);
			}

			// ruta_configuracion is joined directly to "log4j.xml", so it must end with a
			// separator.
			Log4JConfigurator.configure(propiedades
					.getProperty("ruta_configuracion") + "log4j.xml");

			log.info("Inicializando log4j");

			log.debug("timezone: " + System.getProperty("user.timezone"));
			if (!System.getProperty("user.timezone").equals("America/Caracas")) {
				System.setProperty("user.timezone", "America/Caracas");
			}

			// This static value must be set before inicializarParametros, which branches on it.
			FactoryDriver.tipoAcceso = propiedades
					.getProperty("tipo_acceso");

			log.info("Tipo de acceso obtenido [" + FactoryDriver.tipoAcceso
					+ "]");

			inicializarParametros();

			// These are created only after the parameters pass the check.
			camposAdicionales = new CamposAdicionales();
			ultimasTransacciones = new ArrayList();
		} catch (Exception e) {
			log.error("Error inicializando el controlador del sistema", e);
			throw new Exception("Error inicializando el controlador del sistema",
				e);
		}
	}

	/**
	 * inicializa los parametros generales del sistema.
	 *
	 * @throws Exception en caso de algun problema.
	 */
	private void inicializarParametros() throws Exception {
		log.info("Inicializando los par"+ '\u00ef'+'\u00bf'+'\u00bd' +"metros del sistema...");

		// In REST mode the remote configuration must be loaded before the parameter DAO is read.
		if (FactoryDriver.tipoAcceso.equals("rest")) {
			ModeloConfiguracionRest mcr = new ModeloConfiguracionRest();
			mcr.prepararConfiguracion();
		}

		ModeloParametros modelo = new ModeloParametros();
		parametros = modelo.obtenerParametrosHashMap();

		log.info("Par"+ '\u00ef'+'\u00bf'+'\u00bd' +"metros inicializados");

		// CODIGO_VTID is required below and comes from the properties, not the DAO, so it is added
		// before the check. The key counts as present even when its value is null.
		parametros.put("CODIGO_VTID", propiedades.get("vtid"));

		// se verifica que todos los parametros esten presentes
		comprobarParametros();

		// Set only after every required parameter has been found.
		lastUpdate = Calendar.getInstance();
	}

	/**
	 * Comprueba la existencia de parametros necesarios para el correcto funcionamiento del
	 * producto.
	 *
	 * @throws Exception en caso de que no exista un parametro necesario para el
	 *                   funcionamiento del producto.
	 */
	private void comprobarParametros() throws Exception {
		log.info("Comprobando par" + '\u00ef' + '\u00bf' + '\u00bd' + "metros del sistema...");

		// Only the presence of each key is checked, so values may still be empty or null.
		String[] parametrosNecesarios = {
			"MAXIMO_RECARGAS", "TECLADO_VIRTUAL", "ADQUIRIENTE", "CODIGO_VTID",
			"SERVER_PROTOCOLO", "SERVER_HOST", "SERVER_PORT",
			"SERVER_REST_SERVICE", "SERVER_TIMEOUT", "COLUMNAS_RECIBO",
			"RUTA_RECIBO", "RUTA_RECIBO_CIERRE", "INTEGRADA", "IMPRIMIR_RECIBO",
			"MAXIMO_COLUMNAS", "TRANSACCION_CANAL", "TRANSACCION_CONSULTA",
			"TRANSACCION_REVERSO", "TRANSACCION_ANULACION",
			"TRANSACCION_TIPO", "TIPOS_PERSONAS", "TIPOS_CUENTAS",
			"RIF_ENTIDAD", "TIEMPO_ESPERA", "EJEX", "EJEY",
			"MINUTOS_ACTUALIZACION", "ACQ_INICIO_FIN"
		};

		// Stops at the first missing name, so only that name is reported.
		for (int i = 0; i < parametrosNecesarios.length; i++) {
			if (!parametros.containsKey(parametrosNecesarios[i])) {
				throw new Exception("El parametro [" + parametrosNecesarios[i]
					+
					"] es necesario para el correcto funcionamiento del producto. Agregarlo en la tabla de parametros.");
			}
		}

		log.info("Par" + '\u00ef' + '\u00bf' + '\u00bd' + "metros comprobados");
	}

	/**
	 * Inicializa a partir del archivo de propiedades olbpos.properties los parametros
	 * del sistema.
	 *
	 * @throws Exception en caso de algun error de acceso/lectura al archivo olbpos.properties.
	 */
	public void inicializarArchivoConfiguracion() throws Exception {
		InputStream entrada = null;

		try {
			// The properties object is static, so the file is read only once per JVM. Later calls
			// keep those values even when a different route is given.
			if (propiedades.isEmpty()) {
				System.out.println("Inicializando la carga de propiedades del archivo [" +
					rutaProperties + ARCHIVO_PROPIEDADES + "]");

				entrada = new FileInputStream(rutaProperties +
						ARCHIVO_PROPIEDADES);

				// cargamos un properties
				propiedades.load(entrada);
			}
		} catch (final IOException ex) {
			log.error("Error al intentar procesar el archivo de propiedades [" +
				rutaProperties + ARCHIVO_PROPIEDADES + "]", ex);

			// A missing file is an IOException too, so it is logged and rethrown.
			throw ex;
		} finally {
			if (entrada != null) {
				try {
					entrada.close();
				} catch (IOException e) {
					log.error("Error cerrando el archivo de propiedades");
				}
			}
		}
	}

	/**
	 * Muestra el olbpos
	 *
	 * @throws Exception
	 */
	public void mostrarVentanaPrincipal() throws Exception {
		// A null parent makes the window independent, placed at 0,0.
		armarVentana(null, 0, 0);
	}

	/**
	 * Muestra el olbpos
	 *
	 * @throws Exception
	 */
	public void mostrarVentanaPrincipal(JFrame ventanaPadre)
			throws Exception {
		armarVentana(ventanaPadre, 0, 0);
	}

	/**
	 * Muestra el olbpos
	 *
	 * @throws Exception
	 */
	public void mostrarVentanaPrincipal(int ejeX, int ejeY) throws Exception {
		armarVentana(null, ejeX, ejeY);
	}

	/**
	 * Muestra el olbpos para su captura.
	 *
	 * @param ventanaPadre      la ventanaPadre
	 * @param valoresAdicionales campos adicionales necesarios para el proceso de la
	 *                          transaccion.
	 *
	 * @throws Exception
	 */
	public void mostrarVentanaProceso(JDialog ventanaPadre,
		CamposAdicionales valoresAdicionales, int ejeX, int ejeY)
		throws Exception {
		// Replaces the shared static fields that procesarTransacciones sends to the cart.
		camposAdicionales = valoresAdicionales;

		PantallaCarritoFinalizar pcf = new PantallaCarritoFinalizar(
				ventanaPadre, ejeX, ejeY);
		pcf.mostrar();
	}

	/**
	 * Muestra el olbpos para su captura.
	 *
	 * @param ventanaPadre      la ventanaPadre
	 * @param valoresAdicionales campos adicionales necesarios para el proceso de la
	 *                          transaccion.
	 *
	 * @throws Exception
	 */
	public void mostrarVentanaProceso(JFrame ventanaPadre,
		CamposAdicionales valoresAdicionales, int ejeX, int ejeY)
		throws Exception {
		camposAdicionales = valoresAdicionales;

		PantallaCarritoFinalizar pcf = new PantallaCarritoFinalizar(
				ventanaPadre, ejeX, ejeY);
		pcf.mostrar();
	}

	public void cerrarPantallaPrincipal() {
		if (pantalla != null) {
			pantalla.dispose();
		}
	}

	/**
	 * Arma la ventana.
	 *
	 * @param ventana la ventana padre, si es null entonces la ventana es independiente.
	 * @param ejeX
	 * @param ejeY
	 *
	 * @throws Exception en caso de algun problema.
	 */
	private void armarVentana(JFrame ventana, int ejeX, int ejeY)
			throws Exception {
		if (pantalla == null) {
			// INTEGRADA is read only when the screen is first built. "1" means integrated mode,
			// and any other value means standalone.
			integrada = getValorParametro("INTEGRADA").equals("1");
			pantalla = new PantallaPrincipal(ventana, integrada, ejeX,
					ejeY);
		}

		// In integrated mode, a single button skips the menu and opens that option directly.
		if (integrada && pantalla.getListaBotones() != null &&
				(pantalla.getListaBotones().size() == 1)) {
			pantalla.mostrarOpcionActiva();
		} else {
			pantalla.mostrar();
			pantalla.requestFocus();
		}
	}

	public void escribirNotificacion(String mensaje) {
		if (pantalla != null) {
			pantalla.escribirNotificacion(mensaje);
		}
	}

	/**
	 * Obtiene el monto acumulado del periodo.
	 *
	 * @return el monto acumulado del periodo.
	 *
	 * @throws OlbPosException Error al consultar el monto acumulado del periodo
	 */
	public BigDecimal getMontoAcumulado() throws OlbPosException {
		ModeloOlbServicio modelo = new ModeloOlbServicio();

		return modelo.getMontoAcumulado();
	}

	/**
	 * Obtiene el monto acumulado de las transacciones aprobadas.
	 *
	 * @return el monto acumulado de las transacciones aprobadas.
	 */
	public BigDecimal getMontoAprobadas() {
		// Only response code "00" is summed. For example, 10.00 with "00" plus 5.00 with "05"
		// gives 10.00. An empty list gives 0.
		BigDecimal monto = new BigDecimal("0");

		Iterator it = ultimasTransacciones.iterator();

		while (it.hasNext()) {
			TransaccionServicio ts = (TransaccionServicio) it.next();

			if (ts.getCodigoRespuesta() != null &&
					ts.getCodigoRespuesta().equals("00")) {
				monto = monto.add(ts.getMonto());
			}
		}

		return monto;
	}

	/**
	 * Agrega una transaccion al carrito.
	 *
	 * @param transaccionServicio la transaccion.
	 *
	 * @throws OlbPosException Error al agregar la transaccion al carrito.
	 */
	public void almacenarTransaccion(TransaccionServicio transaccionServicio)
		throws OlbPosException {
		ModeloOlbServicio modelo = new ModeloOlbServicio();

		modelo.almacenarEnCarrito(transaccionServicio);
	}

	/**
	 * Elimina del carrito la transaccion indicada.
	 *
	 * @param transaccionServicio la transacción.
	 *
	 * @throws OlbPosException en caso de algun problema.
	 */
	public void removerTransaccion(Transaccion transaccionServicio)
		throws OlbPosException {
		ModeloOlbServicio modelo = new ModeloOlbServicio();

		modelo.removerDelCarrito(transaccionServicio);
	}

	/**
	 * Obtiene el carrito.
	 *
	 * @return el carrito.
	 *
	 * @throws OlbPosException en caso de algun problema.
	 */
	public ArrayList verCarrito() throws OlbPosException {
		ModeloOlbServicio modelo = new ModeloOlbServicio();

		return modelo.verCarrito();
	}

	/**
	 * Vacia el carrito.
	 */
	public void vaciarCarrito() {
		ModeloOlbServicio modelo = new ModeloOlbServicio();
		modelo.vaciarCarrito();
	}

	/**
	 * Obtiene el valor de un parámetro
	 *
	 * @param nombreParametro el nombre del parametro a consultar
	 *
	 * @return el valor del parametro
	 */
	public static String getValorParametro(String nombreParametro) {
		// Returns null for an unknown name. The map must already be loaded.
		return (String) parametros.get(nombreParametro);
	}

	/**
	 * Procesa todas las transacciones almacenadas en el carrito de compras.
	 *
	 * @return la respuesta de las transacciones.
	 *
	 * @throws Exception en caso de algun problema.
	 */
	public ArrayList procesarTransacciones() throws Exception {
		ModeloOlbServicio modelo = new ModeloOlbServicio();

		ArrayList lista = null;

		try {
			log.info("Ejecutando transacciones");

			lista = modelo.procesarCarrito(camposAdicionales);

			// The list is rebuilt only after procesarCarrito returns, so on failure the previous
			// transactions stay.
			ultimasTransacciones = new ArrayList();
			ultimasTransacciones.addAll(lista);
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs in finally, so the receipt path is saved even when processing throws.
			String ultimoRecibo = modelo.obtenerRecibo();

			guardarRutaReciboGenerado(ultimoRecibo);
		}

		return lista;
	}

	/**
	 * Asigna los valores adicionales, los cuales definen variables de ambiente necesarias
	 * para la correcta ejecución de las transacciones.
	 *
	 * @param camposAdicionales campos adicionales que definen el ambiente de la transacción.
	 */
	public void setCamposAdicionales(CamposAdicionales camposAdicionales) {
		this.camposAdicionales = camposAdicionales;
	}

	/**
	 * Obtiene la lista de transacciones de servicio.
	 *
	 * @return un java.util.List o null si aun no se ha ejecutado el método procesarTransacciones
	 */
	public List getListaTransaccionesServicio() {
		// Returns the held list itself, not a copy.
		return ultimasTransacciones;
	}

	/**
	 * Obtiene el nombre del fichero del ultimo recibo generado.
	 *
	 * @return la ruta del recibo. null si aun no existe un recibo generado.
	 */
	public String getUltimoRecibo() {
		// Written by guardarRutaReciboGenerado into the properties file, so the value is still
		// there after a restart.
		return propiedades.getProperty("ultimo_recibo");
	}

	/**
	 * Almacena en el archivo de propiedades el nombre del ultimo archivo que contiene
	 * el recibo de la transaccion.
	 *
	 * @param ruta la ruta.
	 */
	private void guardarRutaReciboGenerado(String ruta) {
		// Rewrites the whole properties file from memory, including a vtid passed to getInstance.
		// Errors are only logged and never reach the caller.
		FileOutputStream salida = null;

		try {
			// se guarda la ruta del ultimo recibo generado; una ruta nula falla aqui, antes de
			// abrir (y vaciar) el archivo
			propiedades.setProperty("ultimo_recibo", ruta);

			salida = new FileOutputStream(rutaProperties +
					ARCHIVO_PROPIEDADES);

			propiedades.store(salida, "propiedades");
		} catch (Exception e) {
			// solo registramos el error
			log.error("Error guardando la ruta del ultimo recibo generado", e);
		} finally {
			if (salida != null) {
				try {
					salida.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Determina si el producto debe presentarse a traves de la integrada.
	 *
	 * @return <b>true</b> m&oacute;dulo integrado
	 *         <b>false</b> m&oacute;dulo aut&oacute;nomo
	 */
	public boolean isIntegrada() {
		return integrada;
	}
	
	/**
	 * 
	 * @return las propiedades del archivo de configuracion
	 */
	public static Properties getProdiedades(){
		return propiedades;
	}
	
	/**
	 * Muestra la pantalla de configuracion
	 * @param ventanaPadre
	 * @return la pantalla de configuracion
	 */
	public JDialog mostrarPantallaConfiguracion(JDialog ventanaPadre)
	{
		PantallaConfiguracion pantallaConf=new PantallaConfiguracion(ventanaPadre, "Configuraci"+'\u00f3'+"n", true);
		pantallaConf.mostrar();
		pantallaConf.requestFocus();
		return pantallaConf;
	}
	
	/**
	 * Realiza el cierre de caja.
	 *
	 * @return el resultado del cierre de caja.
	 *
	 * @throws Exception en caso de algun problema.
	 */
	public String cierreCaja() throws Exception {
		log.info("Ejecutando cierre de caja");
		ModeloOlbServicio modelo=new ModeloOlbServicio();
		
		return modelo.cierreCaja();		
	
	} 
	
	
	
	/**
	 * Obtiene los datos de la impresora a partir de los parametros de la aplicacion.
	 * @return la impresora configurada o null si no hay ninguna
	 */
	public Impresora getImpresora()
	{
		Impresora impresora = null;
		
		// A printer is built only when NOMBRE_IMPRESORA is non-empty. UBICACION_IMPRESORA and
		// ESTADO_IMPRESORA are then compared case-sensitively with "Local" and "Activa".
		if(getValorParametro("NOMBRE_IMPRESORA")!=null && !getValorParametro("NOMBRE_IMPRESORA").equals(""))
		{
			impresora = new Impresora();
		
			impresora.setNombre(getValorParametro("NOMBRE_IMPRESORA"));
			impresora.setClase(getValorParametro("CLASE_IMPRESORA"));
			impresora.setConexionLocal(getValorParametro("UBICACION_IMPRESORA").equals("Local"));
			impresora.setActiva(getValorParametro("ESTADO_IMPRESORA").equals("Activa"));
			impresora.setTipo(getValorParametro("TIPO_IMPRESORA"));
			impresora.setPuerto(getValorParametro("PUERTO_IMPRESORA"));
		}
		
		return impresora;
	}
	
}
