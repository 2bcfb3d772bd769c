package ve.com.megasoft.cards.txn;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.forma.ImagenAccion;
import ve.com.megasoft.cards.formas.DialogoVuelto;
import ve.com.megasoft.cards.formas.DialogoVueltoAmpliado;
import ve.com.megasoft.cards.procesos.VueltoCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Aplica transaccion de VUELTO
 */

public class CardsVueltoTxn extends AbtractTransaccion {

	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(CardsDineroConsultaTxn.class);

	//Properties
	/** The resource file. */
	private String resourceFile = "ve.com.megasoft.cards.resources.VueltoCards";
	
	/** The indica SA. */
	private boolean  indicaSA = false;

	/** The imagen procesando. */
	private transient ImageIcon imagenProcesando = ConfiguracionVU.iProcesando;	
	
	/** The datos cards vuelto. */
	private DatosCards datosCardsVuelto = null;

	/**
	 * Constructor methods
	 * 
	 * @param parent the parent
	 * @param configuracion the configuracion
	 * @param datosCards the datos cards
	 * @param banda the banda
	 * @param tarjeta the tarjeta
	 * @param tipoProceso the tipo proceso
	 * @param indicaSA the indica SA
	 * 
	 * @throws VposUniversalException the vpos universal exception
	 */
	public CardsVueltoTxn(JFrame parent, ConfiguracionVU configuracion, DatosCards datosCards,
			Banda banda, Pinpad tarjeta, String tipoProceso, boolean indicaSA)
			throws VposUniversalException {
		super(parent, configuracion, datosCards);
		log.info("constructor");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		this.parent = parent;		
		this.configuracion = configuracion;
		this.tarjeta = tarjeta;
		this.banda = banda;
		this.datosCards = datosCards;
		this.tipoProceso = tipoProceso;
		this.indicaSA = indicaSA;
	}

	/**
	 * MEthod to load dialog to capture data and start the process
	 */
	public boolean enviar() throws VposUniversalException {
		dialogoCapturaDatos();

		// Any failure recorded by the capture dialog stops the flow before the pending-transaction
		// check. The message is filled from the response code before the exception is thrown.
		if (excTrx != null) {
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			throw new VposUniversalException(excTrx.getMessage());
		}

		//Verificar si hay una transaccion pendiente en la BD
		PendienteMS pendienteMS = null;
		try {
			// A pending "VR" or "EL" for this terminal blocks the new transaction. It returns
			// false with that code and its message copied onto datosCards.
			pendienteMS = new PendienteMS(datosCards.getVtId(), sistConfiguracion);
			pendienteMS.procesar();

			if (pendienteMS.getCodRespuesta().contentEquals("VR")
					|| pendienteMS.getCodRespuesta().contentEquals("EL")){
				datosCards.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));

				return false;				
			}
		} catch (Exception e) {
			//No fue posible comprobar transaccion pendiente
			//Se toma como rechazo por VR
			excTrx = new VPosException("VR");

			// If the pending check itself fails, this is treated as a "VR" rejection. Only excTrx
			// is set, so datosCards keeps its previous code and message.
			return false;
		} finally {
			pendienteMS = null;
		}

		//Start and ok / cancel using a dialog flag
		ImagenAccion img = null;
		try {
			img = new ImagenAccion(parent,
					"Transacción en proceso",
					imagenProcesando,
					new EjecutorProceso(datosCards),				
					configuracion.getTop(),
					configuracion.getLeft());
			// Read the activation failure right after construction. The cast assumes only
			// VPosException (or null) comes back.
			excTrx = (VPosException)img.getExcActivacion();
			img = null;
		} 
		catch (Throwable e) {
			img = null;
			throw e;
		} 	

		if (excTrx != null)
			throw new VposUniversalException(excTrx.getMessage());

		return true;
	}


	/**
	 * Dialogo captura datos.
	 */
	protected void dialogoCapturaDatos()
	{
		try
		{
			// The dialog class depends only on the extended mode. The SA flag picks types 2 and 4,
			// but they build the same dialogs as 1 and 3.
			int tipoDialogo = 0;


			// Clasica
			if(ConfiguracionVU.isModoAmpliado()==false && indicaSA == false)
				tipoDialogo = 1;
			else	// Clasica SA
				if(ConfiguracionVU.isModoAmpliado()==false && indicaSA == true)
					tipoDialogo = 2;	
				else	// MultiOperacion
					if(ConfiguracionVU.isModoAmpliado()==true && indicaSA == false)
						tipoDialogo = 3;
					else
						tipoDialogo = 4; // MultiOperacion SA


			//Instance the first required dialog
			switch (tipoDialogo) {
				case 1: 
									dialogo = new DialogoVuelto(parent,
											     configuracion,
											     banda,
											     datosCards,
												 resourceFile,
											     tipoProceso);

									break;
				case 2: 
									// Igual que el modo clasico
									dialogo = new DialogoVuelto(parent,
										     configuracion,
										     banda,
										     datosCards,
											 resourceFile,
										     tipoProceso);

									break;
				case 3: 
									dialogo = new DialogoVueltoAmpliado(parent,
										     configuracion,
										     banda,
										     datosCards,
											 resourceFile,
										     tipoProceso);

									break;
				default: 
									dialogo = new DialogoVueltoAmpliado(parent,
										     configuracion,
										     banda,
										     datosCards,
											 resourceFile,
										     tipoProceso);


			 }

			if (dialogo.getExcDialogo() != null) {
				excTrx = dialogo.getExcDialogo();
				return;
			}
			
			// Order matters: inactivity wins over any response code. Code "00" only fills the
			// message. Any other non-empty code becomes the exception. Only an empty code with an
			// accepted dialog reaches the final else, which keeps the query data.
			// datosCards.getCodRespuesta() must not be null here.
			aceptar = dialogo.isButtonFlag();

			//Detect inactivity or user cancellation
			if (TimerInactividadCards.isIndTimeInactividad()) {
				excTrx = new VPosException("AM");
			}
			else if (datosCards.getCodRespuesta().equals("00"))
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError("00"));

				 else if (datosCards.getCodRespuesta().length() > 0)
					      excTrx = new VPosException(datosCards.getCodRespuesta());

				  else if (!aceptar) {
					  	   // "B10" is the code used when the user closes the dialog without
					  	   // accepting.
					  	   datosCards.setCodRespuesta("B10");
					  	   excTrx = new VPosException(datosCards.getCodRespuesta());
					   }
			else
				datosCardsConsulta = dialogo.getDatosCardsConsulta();

		}
		finally
		{
			dialogo = null;
		}
	}
	
	
	
	/**
	 * The Class EjecutorProceso.
	 */
	class EjecutorProceso extends AbstractClaseGenerica {

		/**
		 * Instantiates a new ejecutor proceso.
		 * 
		 * @param datosCards the datos cards
		 */
		public EjecutorProceso(DatosCards datosCards) {
			super(datosCards);
		}

		/* (non-Javadoc)
		 * @see AbstractClaseGenerica#activar()
		 */
		public void activar() throws VPosException {
			VueltoCards procesoTransaccion = null;
			try {
				//Process the card payment
				procesoTransaccion =  new VueltoCards(sistConfiguracion, banda, datosCards);
				// Host failures are caught below and not rethrown. They reach the caller only as
				// the response code and message on datosCards, and datosCardsVuelto stays null.
				procesoTransaccion.enviarTrxHost();

				// Clone the current instance to return it to this class
				datosCardsVuelto = (DatosCards)procesoTransaccion.getDatosCards().clone();

			} catch (VPosException e) {
				log.error("", e);

				datosCards.setCodRespuesta(e.getMessage());
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));

			}finally {
				if (procesoTransaccion != null)
					procesoTransaccion = null;
			}
		} 
	}	
	
	/**
	 * Gets the datos cards.
	 * 
	 * @return the datos cards
	 */
	public DatosCards getDatosCards() {
		// Returns the copy taken after a successful host call, and otherwise the original data.
		if (datosCardsVuelto == null)
			return datosCards;
		else
			return datosCardsVuelto;
	}


	
	
}
