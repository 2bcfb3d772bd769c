/*
 * Runs a balance inquiry for the card just read. The constructor copies configuration and reader
 * data from VPosInterna, obtains a terminal id and builds the request DatosCards. enviar() first
 * checks for a pending transaction, then leerDatosCuentas() queries the host once per account type
 * and collects the accounts with a nonzero balance. With one such account its reply is used
 * directly; with several, the user picks one in CardsCuentasOptionPane. The chosen reply then
 * fills the DatosTransaccion, the voucher and the static DatosProcesosCards fields.
 */
package ve.com.megasoft.cards.txn;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.forma.CardsCuentasOptionPane;
import ve.com.megasoft.cards.procesos.ConsultaDineroCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;

public class TransaccionConsultaSaldo extends AbtractTransaccion {
	private static final Logger log = LogManager.getLogger(TransaccionConsultaSaldo.class);
	/**
	 * Maps each account-type code to the host's reply for that account. Insertion order follows
	 * the query order 5, 4, 9, and the keys match those put into the inherited listaSaldosCards in
	 * the same step.
	 */
	private Map<String, DatosCards> listaDatos = new LinkedHashMap<String, DatosCards>();

	private DatosTransaccion datosTransaccion = new DatosTransaccion();

	/**
	 * Read through isAceptar(); it is set false only when the user leaves the account dialog
	 * without choosing.
	 */
	private boolean aceptar = true;

	public TransaccionConsultaSaldo(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion,
			String monto,String cedula, String resource) throws VposUniversalException {
		super(parent, configuracion,null);
		log.info("constructor");
		String vtId = "";

		try {
			this.parent = parent;
			this.configuracion=configuracion;
			this.sistConfiguracion = vpos.getSistConfiguracion();
			this.tarjeta = vpos.getTarjeta();
			this.banda = vpos.getBanda();


			// Any failure in this setup block is logged and rethrown as VposUniversalException
			// carrying the original message.
			vtId= vpos.obtenerVtId("");
			vpos.setVtId(vtId);
		} catch (Exception e) {
			log.error("",e);
			throw new VposUniversalException(e.getMessage());
		}
		this.datosCards = new DatosCards();
		this.datosCards.setCedulaIdentidad(cedula);
		this.datosCards.setNumeroTarjeta(banda.getPan());
		this.datosCards.setFechaVcmto(banda.getFechaVenc());
		this.datosCards.setTipoTarjeta(banda.getTipoTarjeta()+"");
		this.datosCards.setVtId(vpos.getVtId());


		// modo de captura: 2 desmaterializada, 5 EMV, 0 banda
		if(DatosProcesosCards.isIndicaDesmaterializado()){
			datosCards.setModoCaptura(2);
		}else
			datosCards.setModoCaptura(banda.isEmvRead()?5:0);

	}

	public boolean enviar() throws VposUniversalException {

		PendienteMS pendienteMS = null;
		try {
			// A pending-transaction check runs before any balance query. Response codes VR or EL
			// stop the inquiry with that code and its table message.
			pendienteMS = new PendienteMS(datosCards.getVtId(),sistConfiguracion);
			pendienteMS.procesar();
			if (pendienteMS.getCodRespuesta().contentEquals("VR") ||
			    pendienteMS.getCodRespuesta().contentEquals("EL") ){
				datosTransaccion.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));

				return false;
			}
		} catch (Exception e){
			// Any failure of the pending check is treated as code VR and also makes enviar return
			// false.
			excTrx= new VPosException("VR");
			return false;
		}finally {
			pendienteMS = null;
		}

		// Fills listaDatos and listaSaldosCards, and leaves the overall result in datosCards and,
		// on a host error, in excTrx.
		leerDatosCuentas();
		// On the error path the response is built from whatever datosCards holds here: either the
		// failing host reply or the request object with CDM or VS set.
		if (excTrx != null || !datosCards.getCodRespuesta().equals("00")) {
			datosTransaccion = datosCards.rellenarRespuesta();

			DatosProcesosCards.setVoucher(datosCards.getReciboComercio());
			if(datosCards.getPathVoucher().length()>0){
				aceptar=true;
			}
			return false;
		}
		// A single account with a balance skips the selection dialog.
		if (listaSaldosCards.size() == 1) {
			try {
				// listaDatos holds the same keys as listaSaldosCards, so its only key is the
				// account that was found.
				String key= (String) listaDatos.keySet().toArray()[0];
				datosCards= listaDatos.get(key);
				this.voucher();
				datosTransaccion = datosCards.rellenarRespuesta();
				DatosProcesosCards.setSaldoDisponibleMto(datosTransaccion.getSaldoDisponibleCards());
				DatosProcesosCards.setTipoCuenta(Integer.parseInt(datosCards.getTipoCuenta()));
			} catch (VPosException e) {
				log.error("",e);
				excTrx = e;
				datosCards.setCodRespuesta("AI");
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			}
			return true;
		}
		CardsCuentasOptionPane dialogo = null;
		String tipoCuentaSeleccionado ="";
		try{
			dialogo = new CardsCuentasOptionPane(parent, configuracion, listaSaldosCards);
			if (excTrx != null) {
				datosTransaccion.setCodRespuesta(excTrx.getMessage());
				datosTransaccion.setMensajeRespuesta(TablaMensajes.getTextError(datosTransaccion.getCodRespuesta()));
				throw new VposUniversalException(excTrx.getMessage());
			}
			// "0" indica que el usuario no selecciono cuenta
			if(dialogo.getTipoCuentaSeleccionado().equals("0")) {
				aceptar=false;
				// B10 leaves enviar as an exception rather than as a false return.
				throw new VposUniversalException("B10");
			}
			tipoCuentaSeleccionado= dialogo.getTipoCuentaSeleccionado();
		}finally{
			dialogo = null;
		}
		try {
			datosCards=null;
			// The dialog returns an account-type key, so this lookup yields that account's stored
			// reply.
			datosCards= listaDatos.get(tipoCuentaSeleccionado);
			this.voucher();
			datosTransaccion = datosCards.rellenarRespuesta();
			DatosProcesosCards.setSaldoDisponibleMto(datosTransaccion.getSaldoDisponibleCards());
			DatosProcesosCards.setTipoCuenta(Integer.parseInt(datosCards.getTipoCuenta()));
		} catch (VPosException e) {
			log.error("",e);
			excTrx = e;
			datosCards.setCodRespuesta("AI");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
		}
		return true;
	}
	/**
	 * Queries the host for account types 5, 4 and 9, in that order, through a single
	 * ConsultaDineroCards process.
	 */
	private void leerDatosCuentas() throws VposUniversalException{
		ConsultaDineroCards procesoTransaccion = null;
		String[] strIipoCuenta = {"5","4","9"};

		try {
			procesoTransaccion = new ConsultaDineroCards(sistConfiguracion,banda,datosCards);

			DatosCards datosConsulta= null;
			double total= 0;
			for (int i = 0; i < strIipoCuenta.length;i++) {
				procesoTransaccion.enviarTrxHost(strIipoCuenta[i]);
				datosConsulta= new DatosCards();
				// The reply is cloned so that each stored entry keeps its own values across later
				// enviarTrxHost calls on the same process.
				datosConsulta= (DatosCards) procesoTransaccion.getDatosCards().clone();
				// A code starting with X or V aborts all remaining queries; the catch below sets
				// excTrx and rewrites the code to VS.
				if(datosConsulta.getCodRespuesta().startsWith("X") || datosConsulta.getCodRespuesta().startsWith("V")){
					datosCards = datosConsulta;
					throw new VPosException(datosConsulta.getCodRespuesta());
				}
				// Any other non-00 code stops the loop and leaves that reply as datosCards, so
				// enviar takes its error path with the entries gathered so far.
				if (!datosConsulta.getCodRespuesta().equals("00")){
					datosCards = datosConsulta;
					return;
				}
				// Accounts with a zero balance are left out of both maps and out of the total.
				if (datosConsulta
						.getSaldoCuenta().doubleValue() == 0)	continue;
				Object[] valores = new Object[2];
				// Each listaSaldosCards value is a pair: the configured account description and
				// the balance.
				valores[0]= ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(strIipoCuenta[i]));
				valores[1]= datosConsulta.getSaldoCuenta();
				listaSaldosCards.put(strIipoCuenta[i], valores);
				listaDatos.put(strIipoCuenta[i], datosConsulta);
				total +=datosConsulta.getSaldoMoneda();
			}
			// Example: if all three types reply 00 with a zero balance, each is skipped, total
			// stays 0, and the code becomes CDM.
			if (total==0){
				datosCards.setCodRespuesta("CDM");
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				return ;
			}
			// Success is marked on the request object datosCards, not on the stored replies.
			datosCards.setCodRespuesta("00");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
		} catch (VPosException e) {
			log.error("",e);
			excTrx = e;
			datosCards.setCodRespuesta("VS");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
		}
		finally{
			if(procesoTransaccion!=null)
				procesoTransaccion= null;
		}
	}
	public DatosTransaccion getDatosTransaccion() {
		return datosTransaccion;
	}
	public boolean isAceptar() {
		return aceptar;
	}





}
