/*
 * Serves the terminal's configuration menu without reading a card. procesar is overridden to act
 * on the option number given to the constructor, and ejecutar does nothing. Option 1 opens printer
 * selection, option 2 checks credentials before opening the configuration wizard, and option 3
 * sends a product login. Any other number does nothing, and every path that does not throw returns
 * true.
 */
package ve.com.megasoft.universal.opcion;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.configuracion.DatosSeguridad;
import ve.com.megasoft.universal.configuracion.WizardConf;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.ConfiguracionImpresoras;
import ve.com.megasoft.universal.txn.LoginProductos;

public class ConfiguracionFront extends AbstractOpcion {

	/**
	 * Stays -1 unless set by the constructor; only 1, 2 and 3 select an action.
	 */
	private int opcion = -1;
	private String nombreRecurso;
	private boolean aceptar;
	private String codRespuesta = "";
	private String mensajeRespuesta;
 
	private static final Logger log = LogManager.getLogger(ConfiguracionFront.class);
	
	public ConfiguracionFront(JFrame parent, ConfiguracionVU configuracion, VPosInterna vpos, String nombreRecurso, int opcion) throws VposUniversalException {
		super(parent, vpos);
		log.info("constructor");
		this.vtId = vpos.getVtId();
		this.nombreRecurso = nombreRecurso;
		this.opcion = opcion;
		// Printing is disabled for every configuration option.
		flagImpresion = false;
	}
	
	@Override
	protected void ejecutar() throws VposUniversalException {
		
	}
	
	@Override
	public boolean procesar() throws VposUniversalException  {
		
		switch (this.opcion) {
			case 1: // Configuracion de Impresoras	
						// Replaces whatever resource name came in the constructor with the printer
						// selection bundle.
						nombreRecurso = "ve.com.megasoft.universal.resources.bundles.SeleccionarPrinter";
						ConfiguracionImpresoras confImpresoras = new ConfiguracionImpresoras(parent, vpos, configuracion, nombreRecurso);
						confImpresoras.enviar();
			break;
			case 2: // Gestion de Usuarios
				    Map<String, Object> ceMap = new HashMap<String, Object>();
					// Fourteen empty fields feed the security dialog, and field 6 gets a
					// CamposEspeciales entry through ceMap.
					String[] datos = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""}; 
					ceMap.put("6", new CamposEspeciales(" ", "No Aplica", 2));
					DatosSeguridad dialogo = new DatosSeguridad(parent, true, "ve.com.megasoft.universal.resources.bundles.Seguridad", ceMap, datos, configuracion);
					
					aceptar = dialogo.isButtonFlag();
					
					// Cancelling the dialog returns true without error and without opening the
					// wizard.
					if (!aceptar) {
						return true;
					}					
	
					// A failed login throws, so the wizard opens only after successful
					// authentication.
					if (!dialogo.isAutenticacionExitosa()) {
						log.fatal("USUARIO O PASSWORD INCORRECTO");
						throw new VposUniversalException("USUARIO O PASSWORD INCORRECTO");
					}
					new WizardConf(parent, true, configuracion);
					aceptar = false;
			break;
			case 3: 	// Login de Productos
						LoginProductos loginProductos = new LoginProductos(parent, vpos, configuracion, nombreRecurso);
						loginProductos.enviar();
			break;
		}
		return true;
	}
}
