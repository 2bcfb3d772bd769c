/*
 * Runs a coupon purchase. The constructor loads the shared configuration. enviar then does three
 * steps in order: it captures terminal and purchase data through a dialog, checks for a pending
 * transaction on that terminal with PendienteMS, and sends the purchase through CompraPetroQpon.
 * Failures are recorded in datosPetro as a response code plus a TablaMensajes message, and also in
 * excCripto. Callers must read excCripto through getExcCripto, because host errors still return
 * true.
 */
package ve.com.megasoft.petro.txn;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.AbstractDialogoBasePetro;
import ve.com.megasoft.petro.forma.DialogoSolicitudPetroQpon;
import ve.com.megasoft.petro.forma.DialogoSolicitudPetroQponAmpliado;
import ve.com.megasoft.petro.procesos.CompraPetroQpon;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.Util;

public class CompraPetroQponTxn 
{

	private static final Logger log = LogManager.getLogger(CompraPetroQponTxn.class);

	private JFrame parent = null;

	private AbstractDialogoBasePetro dialogo = null;

	private String resourceFile = "";

	protected VPosException excCripto = null;

	protected ConfiguracionVU configuracion;
	
	protected ConfiguracionVP sistConfiguracion;
	
	protected ConfiguracionPetro configuracionPetro;

	protected DatosPetro datosPetro = new DatosPetro();

	protected boolean aceptar;
	
	private int transOrigen = -1;

	/**
	 * If either configuration singleton fails to load, the error is kept in excCripto and the
	 * remaining fields keep their defaults; enviar then rejects the call with code MAP.
	 */
	public CompraPetroQponTxn(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro) 
	{
		log.info("constructor");
		try 
		{
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.configuracionPetro = ConfiguracionPetro.getInstance();
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
			excCripto = new VPosException("Error en archivo de configuraci\u00f3n");
			return;
		}

		this.parent = parent;

		this.configuracion = configuracion;
		this.datosPetro = datosPetro;
	}

	/**
	 * Returns false only when the pending check answers VR or EL, while host errors caught as
	 * VPosException return true and are reported through excCripto. Configuration and dialog
	 * failures are thrown instead, carrying the excCripto message.
	 */
	public boolean enviar() throws VposUniversalException 
	{
		if(sistConfiguracion == null || configuracionPetro == null) 
		{
			datosPetro.setCodRespuesta("MAP");
			datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
			throw new VposUniversalException(excCripto.getMessage());
		}
		try 
		{
			dialogoCapturaDatos();

			// An inactivity timeout takes precedence over a cancelled dialog: a timeout gives code
			// AM, a cancel gives B10, and either becomes the response code.
			if(TimerInactividadPetro.isIndTimeInactividad() || !aceptar) 
			{
				if(TimerInactividadPetro.isIndTimeInactividad()) 
				{
					excCripto = new VPosException("AM");
				} 
				else 
				{
					excCripto = new VPosException("B10");
				}

				datosPetro.setCodRespuesta(excCripto.getMessage());
			}

			if(excCripto != null) 
			{
				// Errors raised inside dialogoCapturaDatos leave the response code as it was, so
				// an empty code falls back to MAP before the message is looked up.
				if(datosPetro.getCodRespuesta().equals("")) 
				{
					datosPetro.setCodRespuesta("MAP");
				}
				datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
				throw new VposUniversalException(excCripto.getMessage());
			}
		} 
		finally 
		{
			if(dialogo != null) 
			{
				dialogo = null;
			}
		}

		PendienteMS pendienteMS = null;
				
		try{				
			// Any VPosException from the pending check is rethrown as VR rather than being
			// reported through datosPetro.
			pendienteMS = new PendienteMS(datosPetro.getVtId(), sistConfiguracion);
				
			pendienteMS.procesar();
				
			if(pendienteMS.getCodRespuesta().contentEquals("VR") 
					|| pendienteMS.getCodRespuesta().contentEquals("EL")){

				datosPetro.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));			
				return false;			
			}
		}
		catch(VPosException e){
			
			throw new VposUniversalException("VR");
			
		}
		CompraPetroQpon procesoTransaccion = null;
		try 
		{
			procesoTransaccion = new CompraPetroQpon(sistConfiguracion, datosPetro);

			procesoTransaccion.enviarTrxHost();

			datosPetro = procesoTransaccion.getDatosPetro();
			// Response codes starting with X or V are recorded in excCripto yet still return true,
			// leaving the caller to inspect getExcCripto.
			if (datosPetro.getCodRespuesta().startsWith("X") || datosPetro.getCodRespuesta().startsWith("V")){
				excCripto = new VPosException(datosPetro.getCodRespuesta());
				return true;
			}
			

			if(excCripto != null) 
			{
				if(datosPetro.getCodRespuesta().equals("")) 
				{
					datosPetro.setCodRespuesta("MAP");
				}
				datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
				throw new VposUniversalException(excCripto.getMessage());
			}
		} 
		catch(VPosException e) 
		{
			log.error(e.getMessage());
			// Messages of at most four characters are used as the response code, and longer
			// free-text messages become MAP. The message text is still looked up with the raw
			// exception message.
			if (e.getMessage().length() > 4){
				datosPetro.setCodRespuesta("MAP");
			}else{
				datosPetro.setCodRespuesta(e.getMessage());
			}
			datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(e.getMessage()));
			excCripto = new VPosException(datosPetro.getCodRespuesta());
			
			return true;
		}
		finally 
		{
			procesoTransaccion = null;
		}
		return true;
	}

	/**
	 * In multi-company mode the dialog receives the terminal field through
	 * valoresEspecialesDialogo. That is either the preset vtId or the comma-separated terminal
	 * codes with their descriptions. Otherwise the single configured vtId goes straight into
	 * datosPetro. Configuration errors show a message box, set excCripto and return before any
	 * dialog is built.
	 */
	protected void dialogoCapturaDatos() 
	{
		Map<String, CamposEspeciales> valoresEspecialesDialogo = new HashMap<String, CamposEspeciales>();
		if(sistConfiguracion.isActivada()) 
		{
			if (datosPetro.getVtId().length() > 0){
				valoresEspecialesDialogo.put("vtId", new CamposEspeciales(datosPetro.getVtId(), 21));
			} else {
				String terminales = sistConfiguracion.getTermCod();
				String descripcion = sistConfiguracion.getDescripcion();
				StringTokenizer valor = new StringTokenizer(terminales, ",");
				StringTokenizer desc = new StringTokenizer(descripcion, ",");

				// Codes and descriptions pair up by position, so "01,02" with "A,B" passes while
				// "01,02" with "A" is rejected; an empty code list is rejected too.
				if ("".equals(terminales) || valor.countTokens() != desc.countTokens()) {
					OwnOptionPane.showMessageDialog(parent,
							"Error en archivo de configuraci\u00f3n (vposconf.ini).Por favor verifique la secci\u00f3n multiempresa.","VPos", JOptionPane.ERROR_MESSAGE);
					excCripto = new VPosException("Error en archivo de configuraci\u00f3n");
					return;
				}

				valoresEspecialesDialogo.put("vtId", new CamposEspeciales(terminales, descripcion, 2));
			}
		} 
		else 
		{
			String vtId = sistConfiguracion.getVtId();
			if(vtId.equals("")) 
			{
				OwnOptionPane.showMessageDialog(parent, "Error, no hay VTerminal configurado. "
						+Util.NEWLINE+" Por favor verifique la secci\u00f3n vtId.", "VPos",JOptionPane.ERROR_MESSAGE);
				excCripto = new VPosException("EA");
				return;
			} 
			else 
			{
				datosPetro.setVtId(vtId);
			}
		}
		
		resourceFile ="ve.com.megasoft.petro.resources.bundles.CompraPetroQpon";

		// Only the extended dialog is given the special-field map; the standard dialog gets
		// datosPetro alone.
		if (ConfiguracionVU.isModoAmpliado()) 
		{
			dialogo = new DialogoSolicitudPetroQponAmpliado(parent, configuracion, resourceFile, datosPetro, 172, valoresEspecialesDialogo);
		}else{			
			dialogo = new DialogoSolicitudPetroQpon(parent, configuracion, resourceFile,datosPetro, 172);
		}
		

		// enviar relies on both the edited data and the accept flag read back here.
		datosPetro = dialogo.getDatosPetro();

		aceptar = dialogo.isButtonFlag();
	}

	public VPosException getExcCripto() 
	{
		return excCripto;
	}

	public DatosPetro getDatosPetro() 
	{
		return datosPetro;
	}
}
