/*
 * Runs the service-payment flow of the point of sale against an OLB REST server. A cart of service
 * transactions is filled, each entry can be checked with a query, and then all entries go out in
 * one payment request whose per-item answers are stored and turned into a receipt. Every cart
 * method works on the single shared CarritoServicios instance, and settings come from
 * ControladorOlb parameters. Removing or emptying cart entries sends an annulment for each entry
 * that names an annulment service. When a payment send fails with an exception, the failed
 * sequence is written to disk as a pending reverse and sent, and procesarCarrito replays any
 * reverse still on disk before it builds a new payment.
 */
package ve.com.megasoft.olbpos.modelos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.beans.DatosTransaccionReverso;
import ve.com.megasoft.olbpos.beans.Impresora;
import ve.com.megasoft.olbpos.beans.Proveedor;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.SecuenciaDao;
import ve.com.megasoft.olbpos.dao.TransaccionDao;
import ve.com.megasoft.olbpos.exceptions.OlbPosException;
import ve.com.megasoft.olbpos.net.rest.RestPostClient;
import ve.com.megasoft.olbpos.net.rest.bean.BeanItem;
import ve.com.megasoft.olbpos.net.rest.bean.BeanRestClientRequest;
import ve.com.megasoft.olbpos.net.rest.bean.BeanRestClientResponse;
import ve.com.megasoft.olbpos.transacciones.Transaccion;
import ve.com.megasoft.olbpos.transacciones.TransaccionData;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.olbpos.util.UtilImpresora;
import ve.com.megasoft.olbpos.util.UtilPos;

public class ModeloOlbServicio extends ModeloBasico {
	
	private static final Logger log = LogManager.getLogger(ModeloOlbServicio.class);
	/**
	 * Sent as acqInterface in every request built here: query, payment, annulment and reverse.
	 */
	private static final String OLBACQINTERFACE="I_SOAP";
	/**
	 * Parameter key under which a retried payment item carries the OLB id returned for that item
	 * on an earlier attempt.
	 */
	private static final String OLBRSSERIALREINTENTO = "rs_serial";
	/**
	 * Receipt text of the most recent procesarCarrito run. It is reset to an empty string at the
	 * start of that run and replaced by either generarRecibo overload.
	 */
	private String voucher=null;
	public ModeloOlbServicio() {
	}	

	/**
	 * Adds a transaction to the shared cart after two checks: no entry may already hold the same
	 * servicio and codigo, and the cart must be below the MAXIMO_RECARGAS limit. With
	 * MAXIMO_RECARGAS of 5 and five entries already present, the count reaches 5 and the sixth
	 * entry is rejected. A duplicate is reported before the limit, because the loop throws on it
	 * while counting.
	 */
	public void almacenarEnCarrito(TransaccionServicio transaccionServicio) throws OlbPosException{
		
		if(transaccionServicio==null)
			throw new OlbPosException("Transacci\u00c3\u00b3n de servicio nula");
		
		TransaccionServicio tscarrito;
		Iterator it;
		int cantidadRecargas=0;
		// The list is only read here; the actual adding goes through carrito.agregarTransaccion.
		ArrayList listaServicios  = verCarrito();

		it=listaServicios.iterator();
		while(it.hasNext()) {
			tscarrito=(TransaccionServicio) it.next();
			if ((tscarrito.getServicio().equals(transaccionServicio.getServicio())) && (tscarrito.codigo==transaccionServicio.codigo)){
				throw new OlbPosException("El n\u00c3\u00bamero de servicio ya se encuentra en el carrito de servicios");
			}
			cantidadRecargas++;
		}
		// At this point cantidadRecargas equals the cart size. A missing or non-numeric
		// MAXIMO_RECARGAS makes parseInt throw NumberFormatException rather than OlbPosException.
		if (cantidadRecargas >= Integer.parseInt(ControladorOlb.getValorParametro("MAXIMO_RECARGAS")))
			throw new OlbPosException("Se ha llegado al m" + ( "\u00e1") + "ximo de transacciones permitidas. [" + ControladorOlb.getValorParametro("MAXIMO_RECARGAS") +"]");
		
		log.info("Agregando transaccion [" + transaccionServicio.toString() + "]");
        CarritoServicios carrito;
      
        carrito=CarritoServicios.getInstance();
        carrito.agregarTransaccion(transaccionServicio);
		
	}// almacenarEnCarrito
	
	
	
	/**
	 * Removes one entry from the shared cart. When the entry names an annulment service, an
	 * annulment for its earlier query is sent first. procesarAnulacion logs its own errors and
	 * does not throw, so removal goes ahead whether or not the annulment was accepted.
	 */
	public void removerDelCarrito(Transaccion transaccionServicio) throws OlbPosException{
		
		if(transaccionServicio==null)
			throw new OlbPosException("Transacci\u00c3\u00b3n de servicio nula");
		 log.info("Removiendo transacci\u00c3\u00b3n [" + transaccionServicio.toString() + "]");
        CarritoServicios carrito;
        carrito=CarritoServicios.getInstance();
        // The cast throws ClassCastException for any Transaccion that is not a
        // TransaccionServicio.
        TransaccionServicio ts = (TransaccionServicio) transaccionServicio;
        //realizar anulacion de ser necesario
        if(!ts.getServicioProveedorAnulacion().equals("")) {
        	procesarAnulacion(ts);
        }
        
        // Runs after the annulment attempt, so the entry leaves the cart even when the server
        // rejected the annulment.
        carrito.removerTransaccion(transaccionServicio);
		
	}// removerDelCarrito
	
	 
	/**
	 * Retorna la lista de transacciones que contiene el carrito de compras de transacciones de servicios
	 * @return Lista de transacciones
	 */
	public ArrayList verCarrito(){
		
        CarritoServicios carrito;
        Iterator it;
        ArrayList lista;
        TransaccionServicio t;
        
        carrito=CarritoServicios.getInstance();
        lista = (ArrayList) carrito.ver();

        // The per-entry dump runs only with debug logging enabled; otherwise the method is a
        // single call to the cart.
        if (log.isDebugEnabled()){
        	log.debug("Lista de transacciones ");
        	
        	it = lista.iterator();
        	while(it.hasNext()){
        		t = (TransaccionServicio) it.next();
        		log.debug(t.toString());
        	}
        }
        return lista;
		
	}

	/**
	 * Metodo para vaciar las transacciones que estan en el carro de compras
	 */
	public void vaciarCarrito(){
		
        CarritoServicios carrito;
        int i;
        TransaccionServicio ts;
        
        carrito=CarritoServicios.getInstance();
        
        if(log.isDebugEnabled())
        	log.debug("Vaciando [" + carrito.totalServicios() + "] servicios del carrito");
        
        // Each entry with an annulment service is annulled before the cart is cleared. The index
        // loop rereads carrito.ver() and totalServicios() on every pass. Annulment failures are
        // only logged, so clearing follows even when annulments are rejected.
        for(i=0;i<carrito.totalServicios();i++) {
        	
        	ts = (TransaccionServicio) carrito.ver().get(i);
        	if(!ts.getServicioProveedorAnulacion().equals("")) {
        		procesarAnulacion(ts);
        	}
        }
              
        
        
        carrito.vaciar();
		
	}

	/**
	 * Retorna el monto acumulado por todo el carrito de compras
	 * @return Monto total acumulado
	 */
	public BigDecimal getMontoAcumulado(){
		// Starting at zero makes an empty cart yield 0. Each entry's getMonto is added as a
		// BigDecimal, so 10.50 and 5.25 give 15.75.
		BigDecimal montoTotal = new BigDecimal("0");
	    CarritoServicios carrito;
	    ArrayList lista;
	    TransaccionServicio t;
	    Iterator it;
	    
	    carrito = CarritoServicios.getInstance();
	    lista = (ArrayList) carrito.ver();
	    it = lista.iterator();
	    
	    while(it.hasNext()){
	    	t = (TransaccionServicio) it.next();
	    	montoTotal = montoTotal.add(t.getMonto());
	    }
		
		return montoTotal;
	}
	
	
	/***
	 * Aplica una anulacion contra el servidor OLB para una transaccion consultada previamente.
	 * Los errores se registran en el log y no se propagan.
	 * @param transaccionServicio transaccion a anular
	 */
	public void procesarAnulacion(TransaccionServicio transaccionServicio) {
		log.info("realizando anulacion de una transaccion");
		log.info("Transaccion: " + transaccionServicio);
		BeanRestClientRequest request;
		Date fechaTransaccion;
		BeanRestClientResponse response;
		BeanItem item;
		BeanItem[] items;
		String vtid;
		// The annulment takes its date, time and batch from new Date(). The query and the payment
		// take theirs from UtilPos.getDateByTimeZone with America/Caracas.
		fechaTransaccion = new Date();
	
		
		vtid = ControladorOlb.getValorParametro("CODIGO_VTID");
		try {
			//obtener la secuencia
			SecuenciaDao secuenciaDao  = (SecuenciaDao) FactoryDriver.getDao("SecuenciaDao");
			// A fresh sequence is drawn for the annulment itself; the query's sequence travels
			// separately as the original sequence below.
			int secuenciaReverso = secuenciaDao.obtenerSecuencia();
			
			//armar el objeto de anulacion con los datos de la consulta original
			request = new BeanRestClientRequest();
			
			request.setComId(ControladorOlb.getValorParametro("COMPANIA"));
			request.setAcqId(ControladorOlb.getValorParametro("ADQUIRIENTE"));
			request.setAcqChannel(ControladorOlb.getValorParametro("TRANSACCION_CANAL"));
			request.setAcqTerminal(vtid);
			request.setAcqInterface(OLBACQINTERFACE);
			// Office is the part of the VTID that ACQ_INICIO_FIN names, as in the query.
			request.setAcqOffice(getOficina(vtid));
			request.setTrxDate(UtilPos.DateToString(fechaTransaccion, "yyyy-MM-dd"));
			request.setTrxTime(UtilPos.DateToString(fechaTransaccion,"HH:mm:ss"));
			request.setTrxBatch(UtilPos.DateToString(fechaTransaccion, "yyyyMMdd"));
			request.setTrxSequence(String.valueOf(secuenciaReverso));

			// A TRANSACCION_ANULACION entry in the transaction's own parameters overrides the
			// global parameter of the same name, so each transaction can carry its own annulment
			// code.
			request.setTrxCode(transaccionServicio.getParametros().get("TRANSACCION_ANULACION") == null ? ControladorOlb.getValorParametro("TRANSACCION_ANULACION"):(String) transaccionServicio.getParametros().get("TRANSACCION_ANULACION"));

			request.setTrxAccountType("00");
			request.setTrxAccountCode("");
			// These original-* fields echo the TransaccionData that transaccionConsulta stored,
			// and they identify which query is being annulled.
			request.setTrxOriginalOLBId(transaccionServicio.getDatosConsulta().getOlbIdConsulta());
			request.setTrxOriginalSequence(transaccionServicio.getDatosConsulta().getSecuencia());
			request.setTrxOriginalDate(transaccionServicio.getDatosConsulta().getFecha());
			request.setTrxOriginalTime(transaccionServicio.getDatosConsulta().getHora());
			request.setTrxOriginalAuth("OK");
			
			BeanItem originalItem = new BeanItem();
			items = new BeanItem[1];			
			Proveedor proveedor = transaccionServicio.getProveedor();
			originalItem.setProviderId(proveedor.getNombre());
			originalItem.setProviderService(transaccionServicio.getServicioProveedorAnulacion());
			originalItem.setProviderItem(transaccionServicio.getServicio());
			originalItem.setProviderAmount(transaccionServicio.getMonto().toString());
			// The item sends the parameters the query response left on the transaction, because
			// transaccionConsulta replaced the transaction's parameters with those of the answered
			// item.
			originalItem.setParameters(transaccionServicio.getParametros());
			items[0] = originalItem;
			request.setItem(items);
			
			if(log.isDebugEnabled()) {
				log.debug("Salida Json: " + request.toJsonString());
				
				log.debug("Datos de la transacci\u00ef\u00bf\u00bdn");
				log.debug("Adquiriente [" + ControladorOlb.getValorParametro("ADQUIRIENTE") + "]");
				log.debug("Vtid [" + vtid+ "]");
				log.debug("Canal [" + ControladorOlb.getValorParametro("TRANSACCION_CANAL") +"]");
				log.debug("Transacci\u00ef\u00bf\u00bdn tipo [" + ControladorOlb.getValorParametro("TRANSACCION_TIPO") + "]");
				log.debug("Fecha [" + transaccionServicio.getDatosConsulta().getFecha() + "]");
				log.debug("Secuencia del reverso ["+ secuenciaReverso + "]");
			}
			
			RestPostClient client = new RestPostClient();
			response = client.sendMessage(ControladorOlb.getValorParametro("SERVER_REST_SERVICE"), request);
			
			// Two levels are checked: first the request status, then the status of the first item.
			// Any exception raised here lands in the catch at the end and is not propagated.
			if(!response.getTrxStatusCode().equals("00"))
			{
				log.error("anulacion no procesada, codigo: [" + response.getTrxStatusCode() + "], mensaje: [" + response.getTrxStatusMsg() +"]" );
				throw new Exception("No se ha podido aplicar la transacci" + ("\u00f3") + "n de anulaci" + ("\u00f3") +"n" + ((response.getTrxStatusMsg() != null && !response.getTrxStatusMsg().equals("")) ? ", " + response.getTrxStatusMsg() : ""));
				
			}
				
			if(response.getItem() == null || response.getItem().length <= 0)
				throw new Exception( "Error de transacci\u00c3\u00b3n de anulaci" + ("\u00f3") +"n n" + ("\u00fa") + "mero [" + transaccionServicio.getDatosConsulta().getSecuencia() + "]");
			
			item = response.getItem()[0];
			// "00" means the annulment was applied, and "OB20" is logged as not found on the
			// server; both end quietly. Any other item code raises an exception that the catch
			// only logs.
			if(item.getStatusCode().equals("00")) {
				log.info("Transaccion de anulacion procesada");
				
			}else if(item.getStatusCode().equals("OB20")) {
				log.info("Transaccion a anular no encontrada en el servidor OLB");
			}else {
				log.error("anulacion no procesado, codigo: [" + item.getStatusCode() + "], mensaje: [" + item.getStatusMsg() +"]" );
				throw new Exception("No se ha podido aplicar la transacci" + ("\u00f3") + "n de anulaci" + ("\u00f3") +"n" + ((item.getStatusMsg() != null && !item.getStatusMsg().equals("")) ? ", " + item.getStatusMsg() : ""));
			
				
			}
			
			
		}catch(Exception e) {
			// Logged at warn level and swallowed, so callers such as removerDelCarrito and
			// vaciarCarrito continue as if the annulment had been sent.
			log.warn("Ocurrio una excepcion en la transaccion de anulacion, error: ", e);
		}
		
		
		
	}
	
	
	/**
	 * Sends a query for one service and returns a clone of the input filled with the server's
	 * answer, leaving the input untouched. The clone receives response codes, balances, the item's
	 * parameters and a TransaccionData holding the query's OLB id, authorization, date, time and
	 * sequence. procesarAnulacion later reads that TransaccionData as the original transaction.
	 * Any rejection at request, service or provider level becomes an Exception that carries the
	 * server's message when one is given.
	 */
	public TransaccionServicio transaccionConsulta(TransaccionServicio transaccionServicio) throws Exception {
		log.info("Efectuando consulta de transaccion de servicio");
		BeanRestClientRequest request;
		Date fechaTransaccion;
		BeanRestClientResponse response;
		TransaccionServicio transaccionConsulta;
		BeanItem item;
		BeanItem[] beanItems;
		String vtid;
		int acq_inicio=0;
		int acq_fin=0;
		// The query date is taken in the America/Caracas zone and is also stored on the returned
		// transaction as its date.
		fechaTransaccion = UtilPos.getDateByTimeZone(TimeZone.getTimeZone("America/Caracas"));
		//generar objeto de consulta a partir de la transaccion
		transaccionConsulta = (TransaccionServicio) transaccionServicio.clone();
		
		vtid = ControladorOlb.getValorParametro("CODIGO_VTID");
		// ACQ_INICIO_FIN must hold two comma-separated integers, e.g. "2,5". The parts are parsed
		// as they stand, so spaces around a number make parseInt throw.
		acq_inicio=Integer.parseInt(ControladorOlb.getValorParametro("ACQ_INICIO_FIN").split(",")[0]);
		acq_fin=Integer.parseInt(ControladorOlb.getValorParametro("ACQ_INICIO_FIN").split(",")[1]);
			
		// A null or empty CODIGO_VTID skips the query and throws "No hay un VTID configurado".
		if(vtid!= null && !vtid.equals("")){
			try{
				SecuenciaDao secuenciaDao  = (SecuenciaDao) FactoryDriver.getDao("SecuenciaDao");
				//construir objeto de consulta
				request = new BeanRestClientRequest();
				request.setComId(ControladorOlb.getValorParametro("COMPANIA"));
				request.setAcqId(ControladorOlb.getValorParametro("ADQUIRIENTE"));
				request.setAcqTerminal(vtid);
				// substring throws StringIndexOutOfBoundsException when the VTID is shorter than
				// the end position. That exception propagates unchanged, since only ParseException
				// is caught below.
				request.setAcqOffice(vtid.substring(acq_inicio,acq_fin));
				request.setTrxBatch(UtilPos.DateToString(fechaTransaccion, "yyyyMMdd"));
				request.setAcqChannel(ControladorOlb.getValorParametro("TRANSACCION_CANAL"));
				request.setTrxCode(transaccionServicio.getParametros().get("TRANSACCION_CONSULTA") == null ? ControladorOlb.getValorParametro("TRANSACCION_CONSULTA"):(String) transaccionServicio.getParametros().get("TRANSACCION_CONSULTA") );
				request.setTrxDate(UtilPos.DateToString(fechaTransaccion, "yyyy-MM-dd"));
				request.setTrxTime(UtilPos.DateToString(fechaTransaccion,"HH:mm:ss"));
				request.setAcqInterface(OLBACQINTERFACE);
				// Each query consumes a new number from SecuenciaDao.
				request.setTrxSequence(String.valueOf(secuenciaDao.obtenerSecuencia()));
				request.setCustomerId(transaccionConsulta.getCedulaRif());
				request.setTrxPaySequence("");
				request.setTrxPayAuth("");
				request.setTrxAccountCode("");
				request.setTrxAccountType("00");
				transaccionConsulta.setFecha(fechaTransaccion);
				transaccionConsulta.setCodigoPuntoVenta(vtid);
				transaccionConsulta.setCodigoEntidad(ControladorOlb.getValorParametro("ADQUIRIENTE"));

				//preparo los items
				item = new BeanItem();
		        Proveedor proveedor = transaccionConsulta.getProveedor();
				item.setProviderId(proveedor.getNombre());
				item.setProviderService(transaccionConsulta.getServicioProveedorConsulta());
				item.setProviderItem(transaccionConsulta.getServicio());
				item.setProviderAmount(transaccionConsulta.getMonto().toString());
				// Amount type "T" is sent for every query and payment item built in this class.
				item.setProviderAmountType("T");
				beanItems= new BeanItem[1];
				beanItems[0]=item;
				request.setItem(beanItems);
				if(log.isDebugEnabled())
					log.debug("Consulta (JSON): " + request.toJsonString());
				
				RestPostClient client = new RestPostClient();
				response = client.sendMessage(ControladorOlb.getValorParametro("SERVER_REST_SERVICE"), request);
					
				// The checks run in order: the response must have items, the request status must
				// be "00", the item status must be "00", and the provider response must be "00".
				// The first check that fails decides the message.
				if(response == null || response.getItem() == null || response.getItem().length == 0){
					log.error("Error en el procesamiento de la respuesta. El objeto recibido es nulo o no presenta items");
					throw new Exception("Error en el procesamiento de la respuesta.");
				}
				
				//validar que los estatus esten correctos
				if(response.getTrxStatusCode() == null || !response.getTrxStatusCode().equals("00")){
					log.error("Transaccion rechazada, Codigo: " + response.getTrxStatusCode());
					if(response.getTrxStatusMsg() != null)
						throw new Exception(response.getTrxStatusMsg());
					throw new Exception("Transaccion rechazada por el OLB Server");
				}
					
				
				
				if(log.isDebugEnabled())
					log.debug("Response: " + response);
				
				item = response.getItem()[0];
				
				// A non-empty item code other than "00" reports the server message, or the code
				// itself when the message is empty. A null or empty code gets a generic message
				// instead.
				if(item.getStatusCode() == null || item.getStatusCode().equals("") || !item.getStatusCode().equals("00")){
						if(item.getStatusCode() != null && !item.getStatusCode().equals("")){
								log.error("servicio rechazado, Codigo: " + item.getStatusCode() + ", Mensaje: " + item.getStatusMsg() );
								throw new Exception(((item.getStatusMsg() != null && !item.getStatusMsg().equals("")) ? item.getStatusMsg() : item.getStatusCode()));
						}
						log.error("No se obtuvo respuesta por parte del servicio, Codigo de respuesta de servicio en null");
						throw new Exception("No se obtuvo respuesta por parte del facturador o servicio.");
				}
				
				//validar que la facturacion este correcta
				if(item.getProviderResponseCode() == null || item.getProviderResponseCode().equals("") || !item.getProviderResponseCode().equals("00")){
					if(item.getProviderResponseCode() != null && !item.getProviderResponseCode().equals("")){
						log.error("servicio rechazado, Codigo: " + item.getProviderResponseCode() + ", Mensaje: " + item.getProviderMessage());
						throw new Exception(((item.getProviderMessage() != null && !item.getProviderMessage().equals("")) ? item.getProviderMessage() : item.getProviderResponseCode()));
					}
					log.error("No se obtuvo respuesta por parte del facturador, Codigo de respuesta de facturador en null");
					throw new Exception("No se obtuvo respuesta por parte del facturador o servicio.");
				}
				
				transaccionConsulta.setCodigoRespuesta(item.getStatusCode());
				transaccionConsulta.setCodigoRespuestaProveedor(item.getProviderResponseCode());
				transaccionConsulta.setMotivoFalla(item.getStatusMsg());
				
				// The item's parameters replace those of the clone, so later annulment and payment
				// requests send what the server returned here.
				transaccionConsulta.setParametros(item.getParameters());
				transaccionConsulta.setBalanceOver(item.getProviderBalanceOver());
				transaccionConsulta.setBalancePartial(item.getProviderBalancePartial());
				transaccionConsulta.setBalanceTotal(item.getProviderBalanceTotal());
				
				TransaccionData consulta = new TransaccionData();
				consulta.setOlbIdConsulta(item.getOlbID());
				consulta.setCodigoAprobacionConsulta(item.getProviderAuth());
				consulta.setFecha(response.getTrxDate());
				consulta.setHora(response.getTrxTime());
				consulta.setSecuencia(response.getTrxSequence());
				consulta.setDataItem(item);
				transaccionConsulta.setDatosConsulta(consulta);
				

				return transaccionConsulta;
								
			}catch (ParseException e){
				// Only ParseException is rewrapped with a generic message; the Exceptions thrown
				// above keep the server's text for the caller.
				log.error("Error consultando transaccion [" + transaccionConsulta.toString() + "]", e);
				throw new Exception("Error consultando transacci\u00c3\u00b3n de servicio");
			}

		}else{
			throw new Exception("No hay un VTID configurado");
		}
		
	}
	
	
	/**
	 * Metodo para procesar las transacciones que estan en el carrito de compras
	 */
	public ArrayList procesarCarrito(CamposAdicionales camposAdicionales) throws Exception{
					
        ArrayList lista = new ArrayList();
        TransaccionDao tdao;
        TransaccionServicio transaccion;
        BeanItem item;
        BeanItem[] items;
        CarritoServicios carrito;
        Iterator iterator;
        ArrayList copiaLista;
        TransaccionServicio t;
        int pos;
        HashMap mapaTmp = new HashMap();
        String secuencia = null;
        SecuenciaDao secuenciaDao;
        Proveedor proveedor;
        // One Caracas-zone timestamp serves every attempt and every entry. It is also the original
        // date that a reverse refers to.
        Date fechaTransaccion =  UtilPos.getDateByTimeZone(TimeZone.getTimeZone("America/Caracas"));
        BeanRestClientRequest request = null;
        BeanRestClientResponse response;
        String vtid;
        BeanItem respItem = null;
        // True only while sendMessage is running. The catch uses it to decide whether the server
        // may have received a payment that needs a reverse.
        boolean enviando=false;
        // Passed to the error receipt as it stands; nothing in this method changes it.
        String codigoError = "";
        vtid = ControladorOlb.getValorParametro("CODIGO_VTID");
       
		if (log.isDebugEnabled())
			log.debug(camposAdicionales);
		
		// Runs before the try, so a failing pending reverse throws straight out. In that case no
		// payment is sent, no error receipt is made, and the finally block does not empty or print
		// the cart.
		procesarReversoPendiente();
		//hay que verificar si existe un reverso pendiente
		//si existe un reverso pendiente hay que procesarlo
		try {
			
			//construir objeto de request
			voucher = "";
			// Validation failures here are caught below like any other error. They therefore also
			// produce an error receipt and, in integrated mode, an emptied cart.
			if(vtid == null)
				throw new Exception("El identificador de caja no puede ser nulo");
			
			if(camposAdicionales.get("TIPO_CUENTA") == null)
				throw new Exception("El tipo de cuenta debe especificarse.");
			
			// TIPO_CUENTA must be exactly one of "00", "10", "20" or "30". Any other value, such
			// as "01", is rejected before anything is sent.
			if( !camposAdicionales.get("TIPO_CUENTA").equals("00") && 
				!camposAdicionales.get("TIPO_CUENTA").equals("10") &&
				!camposAdicionales.get("TIPO_CUENTA").equals("20") &&
				!camposAdicionales.get("TIPO_CUENTA").equals("30") )
				throw new Exception("El tipo de cuenta indicado no est\u00c3\u00a1 dentro de los esperados. Efectivo [00], Cta. Ahorro [10], Cta. Corriente [20], Cta. Credito [30]");
		
			
			tdao = (TransaccionDao) FactoryDriver.getDao("TransaccionDao");
			secuenciaDao  = (SecuenciaDao) FactoryDriver.getDao("SecuenciaDao");
			
			//obtener las transacciones que estan en el carrito
			carrito=CarritoServicios.getInstance();
			// The entries are copied into a local list, so later cart changes do not affect the
			// loop. The entry objects themselves are shared with the cart and are updated in
			// place.
			lista.addAll((ArrayList) carrito.ver());
			
			log.info("Procesando " + lista.size() + " transacciones de servicio");
			
			if(lista.size()>0){
				
		        // One sequence is drawn for the whole cart and reused on every retry. Retries
		        // therefore repeat the same payment sequence, and each stored entry gets that
		        // sequence as its id.
		        secuencia = String.valueOf(secuenciaDao.obtenerSecuencia());
				
				boolean reintentos = false;
				int cantidadReintentos = 0;
				int conteoReintento = 0;
				String valorParam = "";
				// Thread.sleep uses this value as milliseconds. A bad REINTENTOS_ESPERA keeps the
				// 3000 default.
				int reintentosEspera = 3000; //por defecto 3000 milisegundos
				//forma de chequeo por si la cantidad de reintentos es incorrecta
				try {
					// A missing, empty or non-numeric REINTENTOS leaves cantidadReintentos at 0,
					// which means one send and no retry.
					valorParam = ControladorOlb.getValorParametro("REINTENTOS");
					if(valorParam != null && !valorParam.equals("")) {
						cantidadReintentos = Integer.parseInt(valorParam);
						
						if(cantidadReintentos > 0) {
							log.info("Cantidad de reintentos [" + cantidadReintentos + "]");
						}
					}
				}catch (Exception e1) {
				
					log.warn("No fue posible convertir a n\u00c3\u00bamero la cantidad de reintentos del parametro [REINTENTOS], valor ["+ valorParam +"]");
				}
				
				//obtener la espera entre reintentos
				try {
					valorParam = ControladorOlb.getValorParametro("REINTENTOS_ESPERA");
					if(valorParam != null && !valorParam.equals("")) {
						reintentosEspera = Integer.parseInt(valorParam);
						
						if(reintentosEspera > 0) {
							log.info("Espera entre reintentos [" + reintentosEspera + "]");
						}
					}
				}catch (Exception e1) {
				
					log.warn("No fue posible convertir a n\u00c3\u00bamero la espera entre reintentos del parametro [REINTENTOS_ESPERA], valor ["+ valorParam +"]. se tomar\u00c3\u00a1 por defecto [" + reintentosEspera +"]");
				}
				
				// conteoReintento counts sends. The loop repeats while the count does not exceed
				// REINTENTOS and the last answer had a retry code. With REINTENTOS of 2, the
				// counter reaches 1, 2 and then 3 over three sends, and 3 <= 2 fails, so there are
				// at most three sends.
				do {//se reintenta mientras alguna respuesta este en CODIGOS_REINTENTOS
					conteoReintento++;
					
					//construir objeto de request
					request = new BeanRestClientRequest();
					// The request is rebuilt on each attempt, but its date, time, batch and
					// sequence keep the same values every time.
					request.setComId(ControladorOlb.getValorParametro("COMPANIA"));
					request.setAcqId(ControladorOlb.getValorParametro("ADQUIRIENTE"));
					request.setAcqTerminal(vtid);
					request.setAcqOffice(getOficina(vtid));
					request.setAcqChannel(ControladorOlb.getValorParametro("TRANSACCION_CANAL"));
					request.setTrxCode(ControladorOlb.getValorParametro("TRANSACCION_TIPO"));
					request.setTrxBatch(UtilPos.DateToString(fechaTransaccion, "yyyyMMdd"));
					request.setTrxDate(UtilPos.DateToString(fechaTransaccion, "yyyy-MM-dd"));
					request.setTrxTime(UtilPos.DateToString(fechaTransaccion,"HH:mm:ss"));
					request.setAcqInterface(OLBACQINTERFACE);
					request.setTrxSequence(secuencia);
					request.setCustomerId((String)camposAdicionales.get("CEDULA_CLIENTE"));
					request.setTrxPaySequence((String)camposAdicionales.get("CODIGO_SECUENCIA"));
					request.setTrxPayAuth((String)camposAdicionales.get("CODIGO_AUTORIZACION"));
					request.setTrxAccountType((String)camposAdicionales.get("TIPO_CUENTA"));
					if(log.isDebugEnabled())
						log.debug("Request: " + request.toString());
					
					iterator = lista.iterator();
					items = new BeanItem[lista.size()];
					pos = 0;
					
					while(iterator.hasNext()){
						transaccion = (TransaccionServicio) iterator.next();
						
						transaccion.setFecha(fechaTransaccion);
						transaccion.setCodigoPuntoVenta(vtid);
						transaccion.setCodigoEntidad(ControladorOlb.getValorParametro("ADQUIRIENTE"));
						
						// Entries an earlier attempt already approved with "00" are left out of
						// the request. Their date, point of sale and entity are still refreshed
						// above.
						if(transaccion.getCodigoRespuesta() != null && transaccion.getCodigoRespuesta().equals("00"))
							continue;//no tomar en cuenta la transaccion, ya fue procesada
						
						proveedor = transaccion.getProveedor();
						
						if(proveedor == null)	
							throw new Exception("El proveedor no ha sido encontrado bajo el c\u00c3\u00b3digo de transacci" + ("\u00f3") +"n [" + transaccion.getCodigo() + "]" );
						
						//creacion del item
						item = new BeanItem();
						item.setParameters(transaccion.getParametros());
						//en un reintento se envia el serial OLB obtenido previamente
						if(transaccion.getOlbid() > -1){
							item.addParameter(OLBRSSERIALREINTENTO, Long.toString(transaccion.getOlbid()));
						}
						
						item.setProviderId(proveedor.getNombre());
						item.setProviderService(transaccion.getServicioProveedorPago());
						item.setProviderItem(transaccion.getServicio());
						item.setProviderAmount(transaccion.getMonto().toString());
						item.setProviderAmountType("T");
						// The key joins provider id, service, item and amount, and the answer is
						// matched back to its entry by the same key. If two entries share all four
						// values, the key maps to the later one.
						mapaTmp.put(getHashCode(item), transaccion);
						
						items[pos] = item;
						pos++;
						
					}
				
					// Trims the trailing empty slots left by skipped entries; for example, three
					// entries with one already approved give an array of two.
					if(pos < items.length)
						items = Arrays.copyOf(items, pos);
					request.setItem(items);
					
					if(log.isDebugEnabled())
						log.debug("Final Request: " + request.toJsonString());
					
					// When every entry is already approved, nothing is sent and no entry changes
					// in this pass.
					if(items.length>0){
					RestPostClient client = new RestPostClient();
					enviando=true;
					response = client.sendMessage(ControladorOlb.getValorParametro("SERVER_REST_SERVICE"), request);
					enviando=false;
					if(response == null || response.getItem() == null || response.getItem().length == 0){
						log.error("Error en el procesamiento de la respuesta. El objeto recibido es nulo o no presenta items");
						throw new Exception("Error en el procesamiento de la respuesta. Respuesta o Items nulos");
					}else{//si la respuesta existe
						
						if(log.isDebugEnabled())
							log.debug("Response: "+response.toString());
						
						// A request-level rejection aborts the whole cart through the catch, with
						// the server message as the error text.
						if(!response.getTrxStatusCode().equals("00")){
							throw new Exception(response.getTrxStatusMsg());
						}else{
							
							String[] codigos;
							respItem = null;
							
							// Reset before each answer is read, so only codes in the current
							// answer can ask for another attempt.
							reintentos=false;
							
							for(int i=0; i<response.getItem().length; i++){	
						
								respItem = response.getItem()[i];
								// The lookup relies on the server echoing the same four provider
								// fields that built the key on the request side.
								transaccion = (TransaccionServicio) mapaTmp.get(getHashCode(respItem));
								
								// The OLB id is taken from the first answer only and kept across
								// retries.
								if(transaccion.getOlbid() == -1)
									transaccion.setOlbid(respItem.getOlbID());
								
								transaccion.setId(Integer.valueOf(secuencia));
								transaccion.setCodigoAprobacion(respItem.getProviderAuth());
								transaccion.setParametros(respItem.getParameters());
								// The response code is the provider code when present, otherwise
								// the item status, otherwise "99".
								transaccion.setCodigoRespuesta((respItem.getProviderResponseCode() != null) ? respItem.getProviderResponseCode() : respItem.getStatusCode() != null ? respItem.getStatusCode() : "99");
								transaccion.setMotivoFalla("");
								
								if(transaccion.getCodigoRespuesta() != null && !transaccion.getCodigoRespuesta().equals("00")){
									// The failure reason prefers the provider message, then the
									// status message, then a fixed text. The approval code is
									// cleared for any entry not answered with "00".
									transaccion.setMotivoFalla((respItem.getProviderMessage() != null && !respItem.getProviderMessage().equals("")) ? respItem.getProviderMessage() : ((respItem.getStatusMsg() != null && !respItem.getStatusMsg().equals("")) ? respItem.getStatusMsg() : "Transacci\u00c3\u00b3n no procesada"));
									transaccion.setCodigoAprobacion("");
									
									//logica de reintentos
									codigos = ControladorOlb.getValorParametro("CODIGOS_REINTENTOS").split(",");
									
									// CODIGOS_REINTENTOS is a comma-separated list compared by
									// exact match. For example, "05,91" retries an entry answered
									// with "91" but not one answered with " 91".
									for(String c: codigos){
										if(transaccion.getCodigoRespuesta().equals(c)){
											reintentos = true;
											break;
										}
									}
									
								}
								
								// A non-empty CEDULA_CLIENTE replaces the entry's identity
								// document and clears its letter before the entry is stored.
								if(camposAdicionales.get("CEDULA_CLIENTE") != null && !camposAdicionales.get("CEDULA_CLIENTE").equals("")){
									transaccion.setLetraCedulaRif(null);
									transaccion.setCedulaRif((String)camposAdicionales.get("CEDULA_CLIENTE")); //se usa la cedula del cliente indicada y no se maneja la letra.
								}
								
								// guardar is called for every answered entry on each attempt, so a
								// retried entry is saved again with its newer result.
								tdao.guardar(transaccion);
							}
						}
					}
					}
					// The wait happens only when another pass will follow, matching the loop
					// condition below.
					if(conteoReintento <= cantidadReintentos && reintentos){
					log.info("Haciendo una espera para reintentar la transaccion en [" + reintentosEspera + "] segundos ");
					Thread.sleep(reintentosEspera);
					
					log.info("Aplicando reintento de transacciones " + conteoReintento);
					}
				}while(conteoReintento<=cantidadReintentos && reintentos);
				
				//preparar el recibo y actualizar los datos
				try{
					// Receipt errors are only logged, so they cannot turn an already answered
					// payment into a failure. SECUENCIA_POS_OLB is set only after the receipt has
					// been built.
					generarRecibo(secuencia, camposAdicionales);
					camposAdicionales.put("SECUENCIA_POS_OLB", secuencia);
					
				}catch (Exception e) {
					log.error("Error en la generacion del recibo de transacciones", e);
				}
				
			}
			
		} catch (Exception e) {
			
			log.error("Error procesando las transacciones de servicio. Error [" + e.getMessage() + "]");
			// The error receipt gets the error text. secuencia is still null when the failure came
			// before it was drawn.
			generarRecibo(secuencia, e.getMessage(), codigoError, camposAdicionales); //generar recibo con el error correspondiente
			DatosTransaccionReverso reverso;
			// Only an exception thrown out of sendMessage leaves enviando true. Errors in
			// validation, request building or answer handling skip the reverse.
			if(enviando) {
				try {
					//notificar al OLB la secuencia fallida mediante una transaccion de reverso
					reverso = new DatosTransaccionReverso();
					reverso.setFecha(fechaTransaccion);
					reverso.setNumeroSecuencia( Integer.parseInt(request.getTrxSequence()));
					reverso.setVtid(request.getAcqTerminal());
					// The reverse is written to disk before it is sent. If sending fails, the file
					// stays and procesarReversoPendiente replays it on the next procesarCarrito.
					guardarDatosReverso(reverso);
					aplicarReverso(reverso);
			
				}catch (Exception e1) {
					// A reverse failure is rethrown here, which replaces the original error and
					// skips the cart log below.
					throw e1;
				}
			}
			imprimirTransacciones(lista);//se imprime el carrito de compras
			log.info(String.valueOf(request));
			throw e;
		}
		finally{	
				// Runs on success and on failure alike. Integrated mode empties the cart, which
				// also annuls entries that name an annulment service; other modes print the
				// voucher and keep the cart.
				if(ControladorOlb.getInstance().isIntegrada()){
					vaciarCarrito();
				}else{
					imprimirRecibo();
				}
		}
		
		//Regresar una copia de la lista final
		copiaLista = new ArrayList();
		
		
		// The caller gets clones, so changing them does not touch the entries shared with the
		// cart.
		iterator = lista.iterator();
		while(iterator.hasNext()){
			t = (TransaccionServicio) iterator.next();
			copiaLista.add(t.clone());
	
		}
				
		return copiaLista; 
			
	}//procesarCarrito.
	
	/**
	 * Prints the current voucher only when IMPRIMIR_RECIBO is "1" and the configured printer
	 * exists and is active. Print errors are logged, not thrown.
	 */
	protected void imprimirRecibo() throws Exception{
	
		if(ControladorOlb.getValorParametro("IMPRIMIR_RECIBO").equals("1")){
		
			try{
				
				Impresora impresora = ControladorOlb.getInstance().getImpresora();
				if(impresora!=null && impresora.isActiva()){
					UtilImpresora.printVoucher(voucher, impresora, false, false);
			
				}
				
			}catch (Exception e) {
				log.error("Error en la impresion del recibo", e);
			}
		}	
		
	}
	
	/**
	 * Metodo para imprimir el carrito de compras
	 * @param lista  carrito de compras
	 */
	private void imprimirTransacciones(ArrayList lista){
		
		Iterator it;
		TransaccionServicio t;
		
		if(lista != null){
			// Logged at error level because procesarCarrito calls this only from its failure path.
			log.error("Transacciones presentes en el carrito");
			it = lista.iterator();
			while(it.hasNext()){
				t =  (TransaccionServicio) it.next();
				log.error(t.toString());
			}
		}
		
	}//imprimirTransacciones
	
	/**
	 * Metodo para generar el recibo en un archivo de texto
	 * @throws Exception
	 */
	protected void generarRecibo(String secuencia, CamposAdicionales camposAdicionales) throws Exception{
	
	  		// Builds the receipt from the live cart rather than from procesarCarrito's local list,
	  		// and stores the result in voucher.
	  		Recibo recibo = new Recibo();
	  		voucher=recibo.generarRecibo(verCarrito(),secuencia,camposAdicionales);
		 
	}
	
	protected void generarRecibo(String secuencia , String mensajeError,  String codigoError, CamposAdicionales camposAdicionales) throws Exception{
		//recibo con el mensaje de error
	
			Recibo recibo = new Recibo();
			// This variant builds the receipt from the failure text and code; the cart is not
			// passed to it.
			voucher=recibo.generarRecibo(secuencia,mensajeError,codigoError, camposAdicionales);
			
	
	}
	
	/***
	 * obtiene el recibo generado en String. 
	 * @return texto del recibo generado
	 */
	public String obtenerRecibo() {
		// Returns null before any processing has run, and otherwise the last receipt, which may
		// describe an error.
		return voucher;
	}	
	 
	
	/**
	 * Obtenemos el recibo en string a partir del archivo
	 * @param path Ruta donde se encuentra el archivo con el recibo
	 * @return string con contenido del recibo
	 * @throws IOException
	 */
	public String obtenerTextoRecibo(String path) throws IOException {
		
		StringBuffer sb = new StringBuffer();
		ArchivoRecepcion ar;
		String linea = "";
		// A null or empty path yields an empty string without touching the file system.
		if (path==null || path.equals("")) {
			log.info("Path nulo");
			return sb.toString();
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Intentando consultar contenido del archivo [" + path + "]");
		}
		
		ar = new ArchivoRecepcion(new File(path));

		linea = ar.leerLinea();
		// Every line read is followed by "\n", including the last one, so lines "A" and "B" give
		// "A\nB\n".
		while(linea != null) {			
			sb.append(linea).append("\n");
			linea = ar.leerLinea();
		}
		return sb.toString();
	}
	
	/**
	 * The office (acqOffice) is the part of the VTID between the two positions of ACQ_INICIO_FIN,
	 * e.g. "2,5" on "AB123X" gives "123".
	 */
	private String getOficina(String vtid) {
		String[] posiciones = ControladorOlb.getValorParametro("ACQ_INICIO_FIN").split(",");
		// Spaces around the two numbers are trimmed here. A VTID shorter than the end position
		// makes substring throw.
		return vtid.substring(Integer.parseInt(posiciones[0].trim()), Integer.parseInt(posiciones[1].trim()));
	}

	private Integer getHashCode(BeanItem item) {
		// Null fields join as the text "null", so a key still forms when a field is missing. Equal
		// strings give equal keys, which the answer matching in procesarCarrito relies on.
		return new Integer((item.getProviderId() + item.getProviderService() + item.getProviderItem() + item.getProviderAmount()).hashCode());
		
	}//getHashCode
	
	/**
	 * Closes the register by building a closing voucher from the stored transactions of the
	 * configured VTID. Only after the voucher is built does it clear the stored transactions for
	 * that VTID. It returns null when the DAO gives back no list.
	 */
	public String cierreCaja() throws Exception{
		
		String voucherCierre = null;
		TransaccionDao tdao = (TransaccionDao) FactoryDriver.getDao("TransaccionDao");
		ArrayList lista=null;
		ArrayList listaFinal = new ArrayList();
		TransaccionServicio ts;
		Iterator it;
		String vtid = null;

		try{
			lista = tdao.obtenerTransacciones();
		}catch (Exception e1) {
			// The cause is dropped here; only a fixed message reaches the caller.
			throw new Exception( "Error obteniendo lista de transacciones");
		}
		vtid = ControladorOlb.getValorParametro("CODIGO_VTID");
		if(lista != null){
			// With no VTID configured, every stored transaction goes into the voucher, and null is
			// then passed to the cleanup.
			if(vtid != null){
				//filtrar los vtid
				it = lista.iterator();
				while(it.hasNext()){
					ts = (TransaccionServicio) it.next();
					// Matches exactly on the point-of-sale code that procesarCarrito set from
					// CODIGO_VTID.
					if(ts.getCodigoPuntoVenta().equals(vtid))
						listaFinal.add(ts);
				}
			}else{
				listaFinal = lista;
			}
			
			log.info("Generando voucher para el vtid [" + vtid +"]...");
	  		Recibo recibo = new Recibo();
	  		// If building the voucher throws, the exception propagates before the cleanup, so the
	  		// stored transactions stay for another attempt.
	  		voucherCierre=recibo.generarReciboCierre(listaFinal,ControladorOlb.camposAdicionales);
	  		log.info("Voucher generado");
	  		//limpiar solamente si se genero el recibo con exito
  			try {
  				
  				log.info("Limpiando archivo de transacciones...");
  				tdao.limpiarArchivoTransacciones(vtid);
  				log.info("Limpieza exitosa");
  				
  			}catch (Exception e) {
  				log.error("Error limpiando el archivo de transacciones");
				// Unlike the lookup failure above, this exception keeps its cause.
				throw new Exception("Error limpiando el archivo de transacciones", e);
			}
			
				
		}else{
		
			log.info("No existen transacciones para el cierre");
		}
		
		return voucherCierre;
		
	}//cierre de caja

	/**
	 * El metodo recibe un objeto de tipo DatosTransaccionReverso, que contiene la informacion suficiente para ejecutar una transaccion de reverso
	 * contra el servidor OLB.
	 * @param reverso Objeto tipo DatosTransaccionReverso
	 * @throws Exception Se dispara una excepcion cuando ocurre un error aplicando la operacion de reverso contra el servidor
	 */
	public void aplicarReverso(DatosTransaccionReverso reverso) throws Exception{
		BeanRestClientRequest request;
		Date fechaTransaccion;
		BeanRestClientResponse response;
		BeanItem item;
		// The reverse takes its date, time and batch from the current clock. The failed payment's
		// own date goes into the original fields.
		fechaTransaccion = new Date();
	
		
		try {
			//obtener la secuencia
			log.info("Aplicando la transaccion de reverso [" + reverso.toStrin() + "]");
			SecuenciaDao secuenciaDao  = (SecuenciaDao) FactoryDriver.getDao("SecuenciaDao");
			// The reverse uses its own new sequence; the failed payment's sequence travels as
			// trxOriginalSequence.
			int secuenciaReverso = secuenciaDao.obtenerSecuencia();
			
			//armar el objeto de la transaccion de reverso
			request = new BeanRestClientRequest();
			
			request.setComId(ControladorOlb.getValorParametro("COMPANIA"));
			request.setAcqId(ControladorOlb.getValorParametro("ADQUIRIENTE"));
			request.setAcqChannel(ControladorOlb.getValorParametro("TRANSACCION_CANAL"));
			request.setAcqTerminal(reverso.getVtid()); //se usa el vtid guardado en el reverso, no el de la configuracion
			request.setAcqInterface(OLBACQINTERFACE);
			// The office is cut from the stored VTID, so a reverse replayed after a VTID change
			// still names the terminal that sent the payment.
			request.setAcqOffice(getOficina(reverso.getVtid()));
			request.setTrxBatch(UtilPos.DateToString(fechaTransaccion, "yyyyMMdd"));
			request.setTrxDate(UtilPos.DateToString(fechaTransaccion, "yyyy-MM-dd"));
			request.setTrxTime(UtilPos.DateToString(fechaTransaccion,"HH:mm:ss"));
		
			request.setTrxSequence(String.valueOf(secuenciaReverso));
			// Unlike the annulment, the reverse code comes only from TRANSACCION_REVERSO, and no
			// item is attached.
			request.setTrxCode(ControladorOlb.getValorParametro("TRANSACCION_REVERSO"));
			request.setTrxOriginalSequence(Integer.toString(reverso.getNumeroSecuencia()));//secuencia de la transaccion fallida
			request.setTrxOriginalDate(UtilPos.DateToString(reverso.getFecha(), "yyyy-MM-dd") );//fecha de la transaccion fallida
			request.setTrxOriginalTime(UtilPos.DateToString(reverso.getFecha(),"HH:mm:ss") );

			if(log.isDebugEnabled()) {
				log.debug("Salida Json: " + request.toJsonString());
				
				log.debug("Datos de la transacci\u00ef\u00bf\u00bdn");
				log.debug("Adquiriente [" + ControladorOlb.getValorParametro("ADQUIRIENTE") + "]");
				log.debug("Vtid [" + reverso.getVtid() + "]");
				log.debug("Canal [" + ControladorOlb.getValorParametro("TRANSACCION_CANAL") +"]");
				log.debug("Transacci\u00ef\u00bf\u00bdn tipo [" + ControladorOlb.getValorParametro("TRANSACCION_TIPO") + "]");
				log.debug("Fecha [" + UtilPos.DateToString(reverso.getFecha(), "yyyy-MM-dd") + "]");
				log.debug("Secuencia del reverso ["+ secuenciaReverso + "]");
				
			}
			
			RestPostClient client = new RestPostClient();
			response = client.sendMessage(ControladorOlb.getValorParametro("SERVER_REST_SERVICE"), request);
			
			if(!response.getTrxStatusCode().equals("00"))
			{
				log.error("reverso no procesado, codigo: [" + response.getTrxStatusCode() + "], mensaje: [" + response.getTrxStatusMsg() +"]" );
				if(response.getTrxStatusMsg() != null && !response.getTrxStatusMsg().equals(""))
					throw new Exception("No se ha podido aplicar la transacci" + ("\u00f3") + "n pendiente de reverso, " + response.getTrxStatusMsg());
				else
					throw new Exception("No se ha podido aplicar la transacci" + ("\u00f3") + "n pendiente de reverso");
					
			}
				
			if(response.getItem() == null || response.getItem().length <= 0) {
				log.error("Error aplicando el reverso de la transacci\u00c3\u00b3n pendiente n\u00c3\u00bamero [" + reverso.getNumeroSecuencia() + "],no se recibio la respuesta esperada, respuesta: " + response );
				throw new Exception( "Error de transacci\u00c3\u00b3n de reverso n\u00c3\u00bamero [" + reverso.getNumeroSecuencia() + "]");
			}
			
			item = response.getItem()[0];
			// Both "00" and "OB20" delete the stored file, so a payment the server never recorded
			// is not reversed again.
			if(item.getStatusCode().equals("00")) {
				log.info("Transaccion de reverso procesada");
				
				borrarDatosReverso();
			}else if(item.getStatusCode().equals("OB20")) { //transaccion no encontrada en el OLB
				log.info("Transaccion de reverso no encontrada en el servidor OLB");
				borrarDatosReverso();
			}else {
				log.error("reverso no procesado, codigo: [" + item.getStatusCode() + "], mensaje: [" + item.getStatusMsg() +"]" );
				if(item.getStatusMsg() != null && !item.getStatusMsg().equals("")) 
					throw new Exception("No se ha podido aplicar la transacci" + ("\u00f3") + "n pendiente de reverso, " + item.getStatusMsg());
				else
					throw new Exception("No se ha podido aplicar la transacci" + ("\u00f3") + "n pendiente de reverso");
				
			}
			
			
		}catch(Exception e) {
			// Every failure, including those thrown above, is logged with its cause and replaced
			// by a generic message that names the original sequence. The file is kept, so the
			// reverse is tried again later.
			log.error("Error aplicando el reverso de la transacci\u00c3\u00b3n pendiente n\u00c3\u00bamero [" + reverso.getNumeroSecuencia() + "]" , e);
			throw new Exception( "Error de transacci" + ("\u00f3") +"n de reverso n" + ("\u00fa") + "mero [" + reverso.getNumeroSecuencia() + "]");
		}
		
		
		
	}

	/**
	 * El metodo toma un objeto que contiene la informacion necesaria para llevar a cabo una transaccion de reverso y lo serializa.
	 * @param reverso objeto de transaccion reverso.
	 * @throws Exception En caso de ocurrir un error al guardar los datos.
	 */
	public void guardarDatosReverso(DatosTransaccionReverso reverso) throws Exception{
		
		File fichero;
		ObjectOutputStream os;
		ControladorOlb.getInstance();
		// ruta_tablas is the directory for the pending-reverse file here, in borrarDatosReverso
		// and in getReversoPendiente. A missing trailing separator is appended.
		String ruta= ControladorOlb.getProdiedades().getProperty("ruta_tablas");
		
		if (!ruta.endsWith(File.separator))
			ruta += File.separatorChar;
	
		try{
			
			fichero = new File(ruta + reverso.getNombreArchivo());
			
			log.info("Guardando fichero con datos de reverso en " + ruta);
			// FileOutputStream replaces any file already at that path, so a newer pending reverse
			// overwrites an older one with the same file name.
			os = new ObjectOutputStream(new FileOutputStream(fichero));
			os.writeObject(reverso);
			os.close();
			
			if(log.isDebugEnabled())
				log.debug("Datos del reverso guardado [" + reverso + "]");
			
		}catch (Exception e) {
			log.error("Error guardando los datos del reverso", e);
			// The cause is logged above and dropped from the thrown exception.
			throw new Exception("Error guardando los datos del reverso");
		}
			
	}
	
	/**
	 * El metodo borrara el fichero que contenia los datos de una transaccion que no fue completada (reverso pendiente).
	 * @throws Exception En caso de ocurrir un error al borrar los datos.
	 */
	public void borrarDatosReverso() throws Exception{
		// The file name comes from a new, empty DatosTransaccionReverso, so the path does not
		// depend on which reverse was applied.
		DatosTransaccionReverso reverso = new DatosTransaccionReverso();
		File fichero;
		ControladorOlb.getInstance();
		String ruta= ControladorOlb.getProdiedades().getProperty("ruta_tablas");
		
		if (!ruta.endsWith(File.separator))
			ruta += File.separatorChar;
		
		try{
			
			fichero = new File(ruta + reverso.getNombreArchivo());
			log.info("Borrando la transaccion de reverso");
			// File.delete returns false without throwing when the file is absent, so deleting
			// twice is harmless. Its result is not checked.
			fichero.delete();
			
		}catch (Exception e) {
			log.error("Error borrando los datos del reverso", e);
			throw new Exception("Error borrando los datos del reverso");
		}
	}
	
	/**
	 * Metodo para recuperar los datos de un reverso pendiente guardado en disco.
	 * @return Retorna un objeto de tipo DatosTransaccionReverso con los datos de la transaccion pendiente, o null si no existe.
	 * @throws Exception En caso de no poder recuperar el objeto serializado.
	 */
	public DatosTransaccionReverso getReversoPendiente() throws Exception{
	
		String ruta = ControladorOlb.getProdiedades().getProperty("ruta_tablas");
		
		if (!ruta.endsWith(File.separator))
			ruta += File.separatorChar;
		
		// Reads the fixed name reverso.dat under ruta_tablas. No file means no pending reverse,
		// and null is returned.
		File fichero = new File(ruta +  "reverso.dat");
		DatosTransaccionReverso reverso=null;
		ObjectInputStream is;
		
		if(fichero.exists()) {
			
			log.info("Recuperando datos de la transaccion de reverso.");
			if(log.isDebugEnabled()) {
				log.debug("Ruta donde se buscan los datos del reverso [" + ruta +"]");
			}
			
			FileInputStream fis = new FileInputStream(fichero);
			try {
				is = new ObjectInputStream(fis);
				reverso = (DatosTransaccionReverso) is.readObject();
			} finally {
				// The input stream is closed in finally even when deserialization fails; that
				// failure reaches the caller as the declared exception.
				fis.close();
			}
			if(log.isDebugEnabled())
				log.debug("Datos del reverso recuperado [" + reverso + "]");
		}
		
		return reverso;
	}
	
	/**
	 * El metodo se encarga de recuperar un reverso pendiente y aplicar la transaccion.
	 * @throws Exception
	 */
	public void procesarReversoPendiente() throws Exception{
		DatosTransaccionReverso reverso = null;
		try{
			
			reverso = getReversoPendiente();
			
			if(reverso != null){
				// A failed reverse throws out of here and, through procesarCarrito, stops the new
				// payment. The file stays until a reverse is accepted or answered with "OB20".
				aplicarReverso(reverso);
			}
			
		}catch (Exception e) {
			throw e;
		}
		
	}

}
