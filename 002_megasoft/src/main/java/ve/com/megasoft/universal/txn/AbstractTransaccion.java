package ve.com.megasoft.universal.txn;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoAmpliado;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudBase;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;

/**
 * Base for a banking operation. enviar() shows the data dialog, then runs the subclass's accion().
 * The captured values go in datos, and special pre-filled fields go in ceMap.
 */
public abstract class AbstractTransaccion {

	private static final Logger log = LogManager.getLogger(AbstractTransaccion.class);

	/**
	 * Cantidad de elementos del arreglo de datos de la transacción
	 */
	protected static final int MAXIMO = 13;

	public static final String CLOSING_ROOT = "cierres";



	/**
	 * Configuración del punto de venta
	 */
	protected ConfiguracionVU configuracion;


	protected ConfiguracionVP sistConfiguracion = null;
	/**
	 * Configuración del pinpad.
	 */
	protected ConfiguracionPinpad configuracionPinpad = null;


	/**
	 * Referencia a la clase VPosInterna, clase que expone el API de VPos.
	 */
	protected transient VPosInterna vpos;


	/*
	 * Ventana padre, que se utilizará a la hora de desplegar la forma de la
	 * operación
	 */
	protected transient JFrame parent;

	/**
	 * Referencia al cuadro de diálogo de petición de datos de una operación
	 */
	protected transient DialogoSolicitudBase dialogo;


	/**
	 * Imagen que se muestra mientras se procesa la operación
	 */
	protected transient ImageIcon imagenEspera;

	/** Datos de la transacción */
	protected DatosTransaccion datosTransaccion = null;

	/**
	 * Es el arreglo de strings para los datos enviados para la transacción.
	 * Estos datos vienen del diálogo.
	 */
	protected transient String[] datos;

	/**
	 * Mapa con los campos especiales
	 */
	protected transient Map<String, Object> ceMap = new HashMap<String, Object>();

	/**
	 * Son los parámetros adicionales que se envían a VPos.
	 */
	protected transient String[] parametrosAdicionales;

	/**
	 * Es el monto recibido como parámetro.
	 */
	protected transient String montoRecibido;


	/**
	 * Es el monto avance recibido.
	 */
	protected transient String montoAvanceRecibido = "";

	/** Cifra de control para transacciones de servicios */
	protected transient String montoServicios = "";

	/***
	 * Voucher para el OLB
	 */
	protected transient String voucherServiciosOLB = "";

	/**
	 * Es el código de usuario enviado como parámetro de la aplicación.
	 */
	protected transient String cedula;

	/**
	 * contiene los digitos de chequeo de una tarjeta.
	 */
	protected transient String digitosChequeo = "";

	/**
	 * Es la identificación del recurso.
	 */
	protected transient String resource = "";

	/**
	 * Contiene los id de los terminales separados por coma
	 **/
	protected transient String terminales = "";

	/**
	 * Contiene las descripciones de los terminales separadas por coma
	 **/
	protected transient String descripcion = "";

	/** Posición donde se colocará el id del terminal */
	protected transient String posVtid = "9";

	/**
	 * Posición donde se colocará los digitos de chequeo
	 */
	protected transient String posValidacion = "-1";

	/**
	 * Respuesta del servidor
	 */
	protected String respuesta = "";

	/**
	 * Nombre de archivo
	 */
	protected transient String archivo;

	protected transient String binTarjeta = "";
	protected transient char tipoTarjeta = ' ';
	protected transient String numeroCheque = "";
	protected transient String numeroCuenta = "";
	protected transient String bancoEmisorCheque = "";
	protected transient String numeroTarjeta = "";

	/**
	 * Indica si los datos de la transacción se tomarán desde el
	 * formulario(modo=0) o de forma manual (cualquier otro valor).
	 */
	protected transient int modo = 0;

	/**
	 * Indica si el usuario accionó el botón aceptar
	 */
	protected transient boolean aceptar;

	/**
	 * Indica si se envían datos adicionales o no.
	 */
	protected transient boolean enviarAdicionales = false;

	/**
	 * Indica si se muestra el diálogo de la aplicación
	 */
	protected transient boolean mostrarDialogo = true;

	/**
	 * Secuencial para el voucher
	 */
	protected transient String seqNum;

	/**
	 * Identifica la empresa selecionada
	 */
	protected transient String vtId = "";


	/**
	 * Fecha de expiración en la tarjeta.
	 */
	protected transient String fechaExpiracion = "";

	/**
	 * Indica si se realiza una carga manual
	 */
	protected boolean cargaManual = false;

	/**
	 * Imagen de pruebas
	 */
	protected String imagenTest = "";

	/***
	 * Indica si se puede imprimir el texto
	 */
	protected transient boolean flagImpresion = true;

	protected transient String btnDialogoPrecierre = "";

	protected boolean indicaConRegistro = true;

	protected String registroControl = "";

	protected String secuencia="";

	/** variable que almacena la opcion seleccionada con archivo oficial*/
	protected int opcionOpcion = 0;

	/**
	 * Es el constructor de la clase, ninguna subclase puede crear objetos sin
	 * utilizarlo.
	 *
	 * @param parent
	 *            formulario en el cual se creará la forma de la operación bancaria
	 * @param vpos
	 *            Objeto que da acceso a VPos
	 * @param configuracion
	 *            Configuración de la estación.
	 * @param resource
	 *            identificación del recurso
	 * @param monto
	 *            monto de la operación
	 * @param cedula
	 *            código de usuario
	 */
	public AbstractTransaccion(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion,
			final String resource, final String monto, final String cedula) {
		log.info("constructor");

		this.parent = parent;
		this.vpos = vpos;
		// If either configuration lookup throws, the error is logged and construction continues
		// with that configuration left null.
		try {
			this.configuracion = configuracion;
			this.configuracionPinpad = ConfiguracionPinpad.getInstance();
			sistConfiguracion = ConfiguracionVP.getInstance(ConfiguracionVU.getRutaConf());
		} catch (final Exception e) {
			log.error("", e);
		}
		this.resource = resource;

		montoRecibido = monto;

		this.cedula = cedula;

		// A null or empty cedula is not pushed to VPos.
		if ((cedula != null) && (cedula.length() > 0)) {
			vpos.setCedula(cedula);
		}

		if (this.vpos.isPinOnline()) {
			imagenEspera = ConfiguracionVU.iSolicitarPin;
		} else {
			imagenEspera = ConfiguracionVU.iProcesando;
		}

		// Any resource containing ".Consulta" is marked as a full transaction, so enviar() will
		// not cancel the card request before accion().
		if (resource.indexOf(".Consulta") > -1) {
			vpos.setFullTransaction();
		}

		// Every slot starts as "" so later equals() and length() checks on datos do not hit null.
		initDatos();
	}



	/**
	 * ceMap becomes null, so initCampos() cannot run again on this instance unless ceMap is
	 * reassigned.
	 */
	public void cancelar() throws VPosException {
		ceMap = null;
		dialogo = null;
	}

	/**
	 * Despliega el diálogo de solicitud de datos de la operación y recoge los
	 * datos capturados.
	 *
	 * @throws VposUniversalException
	 */
	protected void dialogo() throws VposUniversalException {
		// Se desplegará la forma de solicitud de datos de la operación
		initCampos();

		// Inicio el timer para que tome la inactividad como referencia de salida
		TimerInactividadUniversal.start();
		// The enlarged dialog takes precedence over the virtual keyboard setting.
		if (ConfiguracionVU.isModoAmpliado()) {
			// En esta circunstancia la invocación será al nuevo dialogo
			// ampliado
			dialogo = new DialogoAmpliado(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
		} else {
			if (ConfiguracionVU.isTecladoVirtual()) {
				dialogo = new DialogoSolicitudTeclado(parent, true, resource, ceMap, datos, configuracion,
						vpos.isEMV());
			} else {
				dialogo = new DialogoSolicitud(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
			}
		}

		datos = dialogo.getDatosExternos();
		aceptar = dialogo.isButtonFlag();
		// cedula must be non-null here. An empty cedula is replaced by what the user typed in slot
		// 0; a form without the ID field sends the caller's.
		if (aceptar && (cedula.length() == 0)) {
			cedula = datos[0];
		} else if (aceptar && (datos[0].length() == 0)) {
			datos[0] = cedula;
		}
		// In multi-company mode, a terminal already chosen overrides slot 8 from the dialog.
		if (vpos.getSistConfiguracion().isActivada() && seIndicoVtId()) {
			datos[8] = vtId;
		}
	}

	/**
	 * Muestra el diálogo de espera mientras se ejecuta la operación en VPos
	 * mediante la clase Proceso.
	 *
	 * @throws VposUniversalException
	 */
	protected void procesar() throws VposUniversalException {
		log.info("inicio");

		// Presentar el dialogo procesando.
		ImagenAccion img = new ImagenAccion(parent, "Transacci\u00f3n en proceso", imagenEspera, new Proceso(vpos),
				configuracion.getTop(), configuracion.getLeft());

		Exception exc = img.getExcActivacion();
		if (exc != null) {
			// Se propaga el mensaje de la excepción ocurrida durante la operación
			throw new VposUniversalException(exc.getMessage());
		}

		log.info("fin");
	}

	/**
	 * Este método se llama desde la ventana función y es el que se encarga de
	 * mostrar la ventana de solicitud de información de datos para la transacción
	 * y una vez cerrada la ventana realiza la acción de la transacción.
	 *
	 * @return Devuelve aceptar para indicar si se presionó Aceptar o Cancelar.
	 * @throws VposUniversalException
	 */
	public boolean enviar() throws VposUniversalException {
		if (mostrarDialogo) {
			dialogo();
		}

		// The operation goes ahead only if the inactivity timer has not fired and the user
		// accepted.
		if (!TimerInactividadUniversal.isIndTimeInactividad() && aceptar) {
			// Si es una transacción full cart (o shell de servicios), no debe
			// cancelarse el pedido de tarjeta
			if (!vpos.isFullTransaction() && !vpos.getBanda().isPinblockEMV()) {
				// A failure while cancelling the card request is ignored so the operation still
				// runs.
				try {
					vpos.removeCardProcess();
				} catch (Exception e) {

				}
			}

			try {
				accion();
			} catch (VposUniversalException e) {
				// Se registra el error
				if (e.getMessage().length() > 4) {
					log.error("", e);
				}
				throw e;
			}

			return aceptar;
		}

		// Al salir por inactividad o por cancelación se cancela el pedido de tarjeta
		try {
			vpos.removeCardProcess();
		} catch (Exception e) {

		}
		// "AM" means exit by inactivity and "B10" means user cancel. leerMontosPendiente() uses
		// the same codes.
		if (TimerInactividadUniversal.isIndTimeInactividad()) {
			throw new VposUniversalException("AM");
		} else {
			// El usuario canceló la operación
			throw new VposUniversalException("B10");
		}
	}

	/**
	 * Inicializa el arreglo de datos.
	 */
	private void initDatos() {
		datos = new String[AbstractTransaccion.MAXIMO];
		for (int i = 0; i < AbstractTransaccion.MAXIMO; i++) {
			datos[i] = "";
		}
	}

	/**
	 * Construye el arreglo de campos especiales.
	 *
	 */
	protected void initCampos() throws VposUniversalException {
		String montoFormateado;
		double montoAux;
		if (!("".equals(cedula))) {
			ceMap.put("1", new CamposEspeciales(cedula, 3));
		}

		// A zero amount adds no pre-filled field.
		montoAux = Conversion.formatMontoDouble(montoRecibido);
		if (montoAux != 0) {
			montoFormateado = Conversion.formatMontoString(montoAux);
			ceMap.put("2", new CamposEspeciales(montoFormateado, 0));
		}

		montoAux = Conversion.formatMontoDouble(montoAvanceRecibido);
		if (montoAux != 0) {
			montoFormateado = Conversion.formatMontoString(montoAux);
			// Key "12.0" is shared. The services amount overwrites the cash advance, and a product
			// exchange code overwrites both.
			ceMap.put("12.0", new CamposEspeciales(montoFormateado, 0));
		}

		montoAux = Conversion.formatMontoDouble(montoServicios);
		if (montoAux != 0) {
			montoFormateado = Conversion.formatMontoString(montoAux);
			ceMap.put("12.0", new CamposEspeciales(montoFormateado, 0));
		}

		if (DatosDonacion.isOpcionesActivas() && !DatosDonacion.isCapturarMonto()) {
			montoFormateado = Conversion.formatMontoString(DatosDonacion.getDbMontoDonacion());
			/* 12.99 es cuando se selecciona una donacion con monto predeterminado */
			ceMap.put("12.99", new CamposEspeciales(montoFormateado, 0));
		}

		if (!"".equals(digitosChequeo)) {
			// posValidacion is "-1" unless a subclass sets it, so the check digits go under that
			// key.
			ceMap.put(posValidacion, new CamposEspeciales(digitosChequeo, 1));
		}

		if (!"".equals(numeroCuenta)) {
			ceMap.put("7", new CamposEspeciales(numeroCuenta, 0));
		}

		if (!"".equals(numeroCheque)) {
			ceMap.put("6", new CamposEspeciales(numeroCheque, 0));
		}

		if (!"".equals(binTarjeta)) {
			ceMap.put("binTarjeta", new CamposEspeciales(binTarjeta, 0));
		}

		// indexOf > 0 matches only when "CanjeProducto" is not at the very start of resource.
		if (resource.indexOf("CanjeProducto") > 0) {
			String codigo = vpos.getSistConfiguracion().getCodigoLealtad();
			// This local descripcion hides the field only inside this block. The assignment below
			// writes the field.
			String descripcion = vpos.getSistConfiguracion().getDescripcionLealtad();
			if ("".equals(codigo)) {
				OwnOptionPane.showMessageDialog(parent,
						"NO HAY PRODUCTOS DISPONIBLES PARA REALIZAR EL CANJE.",
						configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("CDH");
			}
			ceMap.put("12.0", new CamposEspeciales(codigo, descripcion, 2));

		}

		if (vpos.getSistConfiguracion().isActivada()) {
			terminales = vpos.getSistConfiguracion().getTermCod();
			descripcion = vpos.getSistConfiguracion().getDescripcion();

			StringTokenizer valor = new StringTokenizer(terminales, ",");
			StringTokenizer desc = new StringTokenizer(descripcion, ",");

			// Terminal codes and descriptions are paired by position, so their comma counts must
			// match. An empty code list is also rejected, so the next check is always true.
			if (("".equals(terminales)) || (valor.countTokens() != desc.countTokens())) {
				OwnOptionPane.showMessageDialog(parent,
						"Error en archivo de configuraci\u00f3n (vposconf.ini).Por favor verifique la secci\u00f3n multiempresa.", "Vpos", JOptionPane.ERROR_MESSAGE);

				throw new VposUniversalException("Error en archivo de configuraci\u00f3n");
			}

			if (!"".equals(terminales)) {
				if (seIndicoVtId()) {
					if ("".equals(datos[8])) {
						datos[8] = vtId;
					}
				}

				/* Llamada para coincidir las empresas leidas contra la empresa seleccionada */
				int indice = indiceEmpresa(terminales);

				// A known terminal is sent as one fixed value. Otherwise the full code/description
				// list is offered for selection.
				if (indice > -1) {
					ceMap.put(posVtid, new CamposEspeciales(vtId, 21));
				} else {
					ceMap.put(posVtid, new CamposEspeciales(terminales, descripcion, 2));
				}

			}
		}
	}

	/**
	 * Returns the position of the selected terminal in a comma list, or -1 if no terminal is
	 * selected or it is not listed. For example, valor "A1,B2" with "B2" selected gives 1.
	 */
	protected int indiceEmpresa(String valor) {

		String vtidTmp = "";
		boolean found = false;

		if (modo == 0) {// datos tomados del formulario
			if (!"".equals(datos[8])) {
				vtidTmp = datos[8];
			}
		} else { // datos manuales
			if (!"".equals(datos[6])) {
				vtidTmp = datos[6];
			}
		}
		int index = -1;
		if (!"".equals(vtidTmp)) {
			String valores[] = valor.split(",");

			for (int i = 0; i < valores.length; i++) {
				if (valores[i].equals(vtidTmp)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Es la acción de la operación bancaria a implementar en las subclases.
	 */

	protected abstract void accion() throws VposUniversalException;

	/**
	 * Indica si se accionó el botón aceptar.
	 *
	 * @return Devuelve aceptar.
	 */
	public boolean isAceptar() {
		return aceptar;
	}

	/**
	 * Clase interna que hace el llamado a la operación de VPosInterna
	 *
	 */
	class Proceso extends AbstractClaseGenerica {

		public Proceso(final VPosInterna vpos) throws VposUniversalException {
			super(vpos);
			AbstractTransaccion.log.info("constructor");
		}

		@Override
		public void activar() throws VposUniversalException {
			Throwable exc = null;

			vpos.setFormDialogoBase(this.formDialogoBase);

			try {
				// Se decidirá que datos se enviará a VPos de acuerdo al modo
				// con el que se desea la operación
				if ((datos[4]).equals("122")) {
					vpos.datosCompraFinanciada(datos[0], datos[1], datos[2], datos[3], datos[4], datos[8]);
					AbstractTransaccion.this.vtId = datos[8];
				} // Datos tomados del formulario
				else if (modo == 0) {
					if (enviarAdicionales) {
						vpos.datosExternos(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6],
								datos[7], datos[8], datos[9], datos[10], parametrosAdicionales);
					} else {
						vpos.datosExternos(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6],
								datos[7], datos[8], datos[9], datos[10]);
					}
					AbstractTransaccion.this.vtId = datos[8];
				} // Datos manuales
				else {
					if (enviarAdicionales) {
						vpos.datosManuales(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6],
								datos[7], datos[8], datos[9], datos[10], 2, parametrosAdicionales);
					}
					else {
						vpos.datosManuales(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6],
								datos[7], datos[8], datos[9], datos[10], 2);
					}
					// In manual mode the terminal id comes from slot 6.
					AbstractTransaccion.this.vtId = datos[6];
					// Se invierte el orden de las partes de la fecha de expiraci\u00f3n
					if ((datos[5] != null) && (datos[5].length() > 1)) {
						// Swaps the first two characters with the rest. For example, "2512"
						// becomes "1225". A single character is left as it is.
						fechaExpiracion = datos[5].substring(2) + datos[5].substring(0, 2);
					}

				}

				// When no amount was received, the amount sent to VPos is kept for later use.
				if (montoRecibido.length() == 0) {
					montoRecibido = datos[1];
				}

			} catch (Throwable e) {
				exc = e;
			}

			if (exc != null) {
				// Se propaga el mensaje de la excepción ocurrida durante la operación
				throw new VposUniversalException(exc.getMessage());
			}
		}
	}

	/**
	 * Clase interna que hace el llamado al intercambio de llaves de
	 * VPosInterna
	 *
	 */
	class ProcesoIntercambioLlaves extends AbstractClaseGenerica {

		public ProcesoIntercambioLlaves(final VPosInterna vpos, final String vtid) throws VposUniversalException {
			super(vpos, vtid);
			AbstractTransaccion.log.info("constructor");
		}

		@Override
		public void activar() throws VposUniversalException {
			Throwable exc = null;
			try {
				// Keys are read before they are loaded into the PIN pad. The reload flag is
				// cleared only if both steps succeed.
				vpos.lecturaLLavesPublicaEMV();
				vpos.cargarLlavesAlPINPad();
				vpos.getSistConfiguracion().setMarcaCargaLLaves(false);

			} catch (Throwable e) {
				exc = e;
			}
			if (exc != null) {
				// Se propaga el mensaje de la excepción ocurrida durante la operación
				throw new VposUniversalException(exc.getMessage());
			}
		}
	}

	/**
	 * Clase interna que hace el llamado al cierre o al voucher de precierre
	 *
	 */
	class ProcesoCierreVPos extends AbstractClaseGenerica {

		private boolean procesoCierre = false;

		public ProcesoCierreVPos(final VPosInterna vpos, final String vtid, boolean procesoCierre) throws VposUniversalException {
			super(vpos, vtid);
			AbstractTransaccion.log.info("constructor");
			// The terminal is set on VPos before activar() runs the close or pre-close voucher.
			vpos.setVtId(vtid);
			this.procesoCierre = procesoCierre;
		}

		@Override
		public void activar() throws VposUniversalException {
			try {
				if (procesoCierre) {
					vpos.cierre();
				} else {
					vpos.voucherPrecierre(vtId);
				}
			} catch (VPosException e) {
				throw new VposUniversalException(e.getMessage());
			}
		}
	}

	/**
	 * Clase interna que hace el llamado al logon del pinpad
	 *
	 */
	class ProcesoLogonPinpad extends AbstractClaseGenerica {

		private String usuario = "";

		private String password = "";

		public ProcesoLogonPinpad(final VPosInterna vpos, final String vtid,
				final String usuario, final String password) throws VposUniversalException {
			super(vpos, vtid);
			this.usuario = usuario;
			this.password = password;
			AbstractTransaccion.log.info("constructor");

		}

		@Override
		public void activar() throws VposUniversalException {
			try {
				// An empty user name marks the PIN pad logon as already authenticated.
				if (usuario.length() == 0) {
					vpos.setIndicaAutenticadoLP(true);
				} else {
					vpos.setIndicaAutenticadoLP(false);
				}

				vpos.logonPinpad(usuario, password);

			} catch (VPosException e) {
				throw new VposUniversalException(e.getMessage());
			}
		}
	}

	protected void actualizarDatosTarjeta() {
		String tarjeta = vpos.getNumeroTarjeta();
		if ((tarjeta != null) && (!"".equals(tarjeta))) {
			// The card number needs at least 6 characters, or substring throws. For example,
			// "4000001234567899" gives check digits "7899" and BIN "400000".
			digitosChequeo = tarjeta.substring(tarjeta.length() - 4);
			binTarjeta = tarjeta.substring(0, 6);
			tipoTarjeta = vpos.getTipoTarjeta();
			numeroTarjeta = tarjeta;
		}
	}

	/**
	 * Returns, rather than throws, the inactivity ("AM") or cancel ("B10") result so the caller
	 * decides. codRet must be non-null.
	 */
	protected Exception leerMontosPendiente() throws VposUniversalException {
		Exception exc = null;

		// Se lee los datos de los montos pendientes.
		try {
			LecturaMontosPendientes lmontos = new LecturaMontosPendientes(parent);
			String codRet = lmontos.pedirMontos(0, montoRecibido, "");

			if (codRet.equals("AM") || (codRet.equals("B10"))) {
				exc = new VposUniversalException(codRet);
			}

			// "CHANGE" replaces the amount only when none was received.
			if (codRet.equals("CHANGE") && (montoRecibido.length() == 0)) {
				montoRecibido = lmontos.getMontoRecibido();
			}
		} catch (VposUniversalException e) {
			throw e;
		}
		return exc;

	}

	public String getMonto() {
		return montoRecibido;
	}

	public VPosInterna getVpos() {
		return vpos;
	}

	public String getBinTarjeta() {
		return binTarjeta;
	}

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public char getTipoTarjeta() {
		return tipoTarjeta;
	}

	public void setModo(final int modo) {
		this.modo = modo;
	}

	/**
	 * Clase interna para la operación de firmar
	 *
	 */
	class SolicitarFirma extends AbstractClaseGenerica {

		public SolicitarFirma(final VPosInterna vpos) throws VposUniversalException {
			super(vpos);
		}

		@Override
		public void activar() throws VposUniversalException {
		}
	}

	/**
	 * Clase interna de prueba la cual no realiza la llamada a VPos, solo
	 * espera el tiempo de retardo configurado.
	 *
	 */

	class Test extends AbstractClaseGenerica {

		public Test(final VPosInterna vpos) throws VposUniversalException {
			super(vpos);
		}

		@Override
		public void activar() throws VposUniversalException {
			// Only waits the configured delay, with no VPos call.
			sleep(configuracion.getDelay());
		}
	}


	/**
	 * Hace una pausa de duración milisegundos
	 *
	 * @param tiempoEspera
	 *            cantidad de milisegundos que debe durar la pausa
	 */
	protected void sleep(final int tiempoEspera) {
		try {
			// An interrupt ends the pause early, and the thread's interrupted status is left
			// cleared.
			Thread.sleep(tiempoEspera);
		} catch (final InterruptedException e) {
		}
	}

	/**
	 * EL BANCO EMISOR DEL CHEQUE
	 */
	public String getBancoEmisorCheque() {
		return bancoEmisorCheque;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public void setMontoAvance(final String montoAvance) {
		// Null becomes "" so initCampos() always formats a string.
		if (montoAvance == null) {
			montoAvanceRecibido = "";
		} else {
			montoAvanceRecibido = montoAvance;
		}
	}

	/**
	 * Null becomes "" for the same reason as setMontoAvance.
	 */
	public void setMontoServicios(final String montoServicios) {
		if (montoServicios == null) {
			this.montoServicios = "";
		} else {
			this.montoServicios = montoServicios;
		}
	}

	public String getCedula() {
		return cedula;
	}

	public String getFechaExpiracion() {
		return fechaExpiracion;
	}

	public boolean seIndicoVtId() {
		// A blank or whitespace-only id counts as not set.
		return ((vtId != null) && (!vtId.trim().equals("")));
	}

	public String getSeqNum() {
		return seqNum;
	}

	public boolean getIndicaConRegistro() {
		return indicaConRegistro;
	}



	public String getVtId() {
		return vtId;
	}

	/**
	 * Asigna el VtID
	 */
	public void setVtId(final String vtid) {
		vtId = vtid;
	}

	public void setAceptar(final boolean aceptar) {
		this.aceptar = aceptar;
	}

	public boolean isFlagImpresion() {
		return flagImpresion;
	}

	public void setFlagImpresion(final boolean flagImpresion) {
		this.flagImpresion = flagImpresion;
	}

	public String getVoucherServiciosOLB() {
		return voucherServiciosOLB;
	}

	public void setVoucherServiciosOLB(final String voucherServiciosOLB) {
		this.voucherServiciosOLB = voucherServiciosOLB;
	}

	public String getRegistroControl() {
		return registroControl;
	}



	public void setRegistroControl(final String registroControl) {
		this.registroControl = registroControl;
	}

	public int getOpcionOpcion() {

		return opcionOpcion;

	}

	public String getBtnDialogoPrecierre() {
		return btnDialogoPrecierre;
	}

	public DatosTransaccion getDatosTransaccion() {
		return datosTransaccion;
	}

}
