/*
 * Base for cryptocurrency transaction processes built on Transaccion: its own lifecycle hooks are
 * empty, and subclasses drive the host exchange from enviarTrxHost. Two shared services follow
 * that exchange. registrarMontoTxn copies the amounts and host data held in datosCriptomoneda into
 * a RegistroControlBean and writes it through ArchivoControl. voucher and voucherError build the
 * merchant and client receipts, either from the host's voucher text or from a local template
 * (voucherManual), then save them with VoucherConstructor. Both rely on the inherited fields
 * voucher, respCode, numSeq and vtId, so a subclass must fill these from the host reply before
 * calling them.
 */
package ve.com.megasoft.criptomonedas.procesos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

public class AbstractProceso  extends Transaccion {

    private static final Logger log = LogManager.getLogger(AbstractProceso.class);
    /**
     * Written as the card name of every control record this class produces.
     */
    public static final String productoCrypto = "CRIPTOMONEDA";
    public static final int transCode154 = 154;
    /**
     * Transaction code stamped on the control record and used as transCode by
     * CompraCriptoConfirma.
     */
    public static final int transCode155 = 155;
    /**
     * Mode value sent in ISO field Ib022 and also stored in the control record.
     */
    public static final String modeIb022 = "2";

    protected JFrame parent = null;

    protected ConfiguracionVP sistConfiguracion = null;
    protected ConfiguracionVU configuracion = null;

    protected ConfiguracionCripto configuracionCrypto = null;

    protected DatosCriptomoneda datosCriptomoneda = null;

    /**
     * Holds whichever format clone registrarMontoTxn used last; each amount gets a fresh clone of
     * a shared format.
     */
    private DecimalFormat df = null;


    public AbstractProceso(ConfiguracionVP sistConfiguracion, DatosCriptomoneda datosCriptomoneda) throws VPosException {

        // Passes the configuration up to Transaccion; vtId is then taken from datosCriptomoneda
        // instead of from these arguments.
        super("", 0, sistConfiguracion);

        // Any failure is only logged, so the constructor still returns; a null datosCriptomoneda,
        // for example, leaves datosCriptomoneda and vtId unset.
        try {
            this.sistConfiguracion = sistConfiguracion;

            this.configuracionCrypto = ConfiguracionCripto.getInstance();

            this.datosCriptomoneda =  datosCriptomoneda;

            this.vtId = datosCriptomoneda.getVtId();

        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Does nothing here; subclasses put the whole send-and-evaluate sequence in this method.
     */
    public void enviarTrxHost() throws VPosException {

    }

    @Override
    protected void preProceso() throws VPosException {
    }

    @Override
    protected void preEnvio() throws VPosException {
    }

    @Override
    protected void enviar() throws VPosException {
    }
    @Override
    protected void postEnvio() throws VPosException {
    }

    /**
     * Builds one control record from datosCriptomoneda and appends it for vtId. Failures while
     * formatting or copying individual fields are swallowed or printed, so the record is still
     * written. Only a failure in building the tag or writing it raises VPosException.
     */
    public void registrarMontoTxn() throws VPosException {
		String data = "";
		RegistroControlBean registroControlBean = new RegistroControlBean();

		registroControlBean.setTransCode(transCode155);
		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosCriptomoneda.getAuthName()));
		registroControlBean.setCardName(productoCrypto);


		try {
			// Formats the amount with the configured decimal format and turns a comma separator
			// into a dot, so "12,50" becomes "12.50".
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosCriptomoneda.getMontoTransaccion());
			data = data.replace(',', '.');
		} catch (Exception e) {}

		// If formatting threw, data still holds its previous value, here the empty string.
		registroControlBean.setMontoTransaccion(data);

		try {
			registroControlBean.setTipoTarjeta(datosCriptomoneda.getTipoMoneda() + "");
			registroControlBean.setNombre(datosCriptomoneda.getDescrMoneda());
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			// The foreign-currency amount is stored in the bean's montoDescuento field. If
			// formatting fails, the transaction amount formatted above is carried over.
			data = df.format(datosCriptomoneda.getMontoDivisa());
			data = data.replace(',', '.');
		} catch (Exception e) {}

		registroControlBean.setMontoDescuento(data);

		try {
			// The crypto amount uses the crypto numeric format and is stored in the montoDonacion
			// field.
			df = (DecimalFormat)ConfiguracionCripto.getFormatoNumericoCripto().clone();
			data = df.format(datosCriptomoneda.getMontoCriptomoneda());
			data = data.replace(',', '.');
		} catch (Exception e) {}

		registroControlBean.setMontoDonacion(data);
		
		try {
			registroControlBean.setTipoCuenta( datosCriptomoneda.getTipoCriptomoneda() + "" );
			registroControlBean.setTipoCuentaDesc( datosCriptomoneda.getDescrCriptomoneda() );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		registroControlBean.setNumSeq(datosCriptomoneda.getNumSeq());
		registroControlBean.setFecha(datosCriptomoneda.getFechaMs());
		registroControlBean.setHora(datosCriptomoneda.getHoraMs());

		int batchNum = 0;
		
		try {
			// The batch value goes through its string form before parsing, so any value with a
			// numeric text is accepted. On a parse failure the stack trace is printed and Lote
			// stays unset.
			batchNum = Integer.parseInt(datosCriptomoneda.getLote() + "");
			registroControlBean.setLote( RegistroControlBean.formatterLoteRemesa.format(batchNum) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		registroControlBean.setTerminal(datosCriptomoneda.getTerminal());
		registroControlBean.setAfiliacion(datosCriptomoneda.getAfiliacion());
		registroControlBean.setReferencia( datosCriptomoneda.getReferenciaCripto() );
		
		registroControlBean.setMode(modeIb022);
		
		// "Compra" is the default program name. With a service amount above zero, a fiat amount of
		// zero gives "PagoOLBPos" and any other fiat amount gives "CompraOLBPos". For example,
		// montoServicios 5.0 with montoFiat 0 yields "PagoOLBPos".
		String nombrePrograma = "Compra";
		
		if (datosCriptomoneda.getMontoServicios() > 0) {
			try {
				df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
				data = df.format(datosCriptomoneda.getMontoServicios());
				data = data.replace(',', '.');
			} catch (Exception e) {}

			registroControlBean.setMontoServicios(data);

			if (datosCriptomoneda.getMontoFiat().doubleValue() == 0) {
				nombrePrograma = "PagoOLBPos";
			}else{
				nombrePrograma = "CompraOLBPos";
			}
		}

		registroControlBean.setNombrePrograma(nombrePrograma);
		

		try {

			// Serialises the bean and writes it for this terminal; any failure here is logged and
			// rethrown as VPosException.
			String registro = registroControlBean.armarTag();
			ArchivoControl archivoControl = new ArchivoControl();

			archivoControl.registrarTrx(this.sistConfiguracion, vtId, registro);

			archivoControl = null;
		} catch (Exception e) {
			log.error("registrarMontoTxn -  Exception ", e);
			throw new VPosException(e);
		}
    }

    @Override
    protected void voucher() throws VPosException {

        log.info("Inicio de proceso de generar los voucher de la transaccion");

        String[] vouchers = null;

        try {
            String contenido = new String();

            int index = voucher.indexOf("<P1>");
            // The closing tag must appear after position 0, but its position is not compared with
            // the opening tag's.
            if ((index >= 0) && (voucher.indexOf("</P1>") > 0)) {
                contenido = voucher.substring(index);
            }

            // Empty content means no usable host voucher, so the local template is filled instead.
            if (contenido.equals("")) {
                vouchers = voucherManual();
            } else {
                vouchers = VoucherConstructor.voucherRecibido(contenido);
            }
        } catch (VPosException e) {
            log.fatal("error", e);
            throw new VPosException(e.getMessage());
        }

        reciboComercio = vouchers[0];
        reciboCliente = vouchers[1];

        Object[] valores = null;

        try {
            valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, respCode, soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, true);

            // When the third returned flag is true only crearMarca runs, and datosCriptomoneda
            // keeps its previous receipt, path and client-only values.
            if (((Boolean) valores[2]).booleanValue()) {
                crearMarca();

            } else {
                datosCriptomoneda.setReciboComercio(vouchers[0]);
                datosCriptomoneda.setPathVoucher((String) valores[0]);
                datosCriptomoneda.setSoloVoucherCliente(((Boolean) valores[1]).booleanValue());

            }
        } catch (VPosException e) {
            log.fatal("error", e);

            throw new VPosException(e.getMessage());
        } finally {
            log.info("Final de proceso de generar los voucher de la transaccion");
        }
    }

    @Override
    public void voucherError(int detalle, boolean opcion, String codResp) throws VPosException {
        String[] vouchers = null;

        try {
            String contenido = new String();
            int index = voucher.indexOf("<P1>");

            if ((index >= 0) && (voucher.indexOf("</P1>") > 0)) {
                contenido = voucher.substring(index);
            }

            if (contenido.equals("")) {
                vouchers = voucherManual();
            } else {
                vouchers = VoucherConstructor.voucherRecibido(banda, contenido, null);
            }
        } catch (VPosException e) {
            log.fatal("error", e);
            throw new VPosException(e.getMessage());
        }

        Object[] valores = null;

        try {
            valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, respCode, soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, opcion);

            if (((Boolean) valores[2]).booleanValue()) {
               
                crearMarca();
            } else {
            	datosCriptomoneda.setReciboComercio(vouchers[0]);
            	datosCriptomoneda.setPathVoucher((String) valores[0]);
            	datosCriptomoneda.setSoloVoucherCliente(((Boolean) valores[1]).booleanValue());

            }
        } catch (VPosException e) {
            log.fatal("error", e);
            throw new VPosException(e.getMessage());
        } finally {
            if (log.isDebugEnabled())
                log.debug("fin");
        }
    }


    private String[] voucherManual() throws VPosException {

        String voucher = "";
        boolean voucherAprobada = true;

        try {
            if (!respCode.equals("00")) {
                voucherAprobada = false;
            }
			
            voucher = configuracionCrypto.getVoucherManual(voucherAprobada);
        } catch (Exception e) {
            throw new VPosException(e);
        }

        SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
        Date date = null;

        // Uses the host's date and time, parsed as "yyyyMMddHHmmss", and falls back to the current
        // time when either part is null.
        if ((mensajeIso.getFecha() != null) && (mensajeIso.getHora() != null)) {
            date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
        } else {
            date = new Date();
        }

        DecimalFormat df = null;

        String dataMontoFiat = "";

        try {
            // A formatting failure leaves the placeholder value empty, so the receipt shows a
            // blank amount.
            df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
            dataMontoFiat = df.format(datosCriptomoneda.getMontoFiat());
        } catch (Exception e) {
        }

        String dataMontoCriptomoneda = "";

        try {
            df = (DecimalFormat) ConfiguracionCripto.getFormatoMontoCripto().clone();
            dataMontoCriptomoneda = df.format(datosCriptomoneda.getMontoCriptomoneda());
        } catch (Exception e) {
        }

        String valor = "";

        // Fills the @name@ placeholders one by one; @localidad@ receives the same header text as
        // @encabezado1@.
        voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());
        voucher = Util.replace(voucher, "@fechaMs@", fecha.format(date));
        voucher = Util.replace(voucher, "@horaMs@", hora.format(date));
        voucher = Util.replace(voucher, "@localidad@", sistConfiguracion.getEncabezado1());
        // An activated configuration looks up the RIF per terminal; otherwise the single
        // configured RIF is used.
        valor = (sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId) : sistConfiguracion.getRif());
        voucher = Util.replace(voucher, "@rif@", valor);
        voucher = Util.replace(voucher, "@vtId@", datosCriptomoneda.getVtId());
        voucher = Util.replace(voucher, "@numSeq@", datosCriptomoneda.getNumSeq() +"");
        voucher = Util.replace(voucher, "@numeroReferencia@", datosCriptomoneda.getReferenciaCripto());
        voucher = Util.replace(voucher, "@montoFiat@", dataMontoFiat);
        voucher = Util.replace(voucher, "@descrMonedaFiat@", datosCriptomoneda.getDescrMonedaFiat());
        voucher = Util.replace(voucher, "@montoCriptomoneda@", dataMontoCriptomoneda);
        voucher = Util.replace(voucher, "@descrCriptomoneda@", datosCriptomoneda.getDescrCriptomoneda());
        
        
        // Only declined receipts carry a response code and detail. A missing message is looked up
        // by code and stored back into datosCriptomoneda, so callers see it too.
        if (!voucherAprobada) {
            voucher = Util.replace(voucher, "@respCode@", datosCriptomoneda.getCodRespuesta());

            if (datosCriptomoneda.getMensajeRespuesta().length() == 0) {
                datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
            }

            voucher = Util.replace(voucher, "@detalle@", datosCriptomoneda.getMensajeRespuesta());
        }

        // Pipes become spaces, double quotes become underscores and "<LF>" markers become real
        // line breaks.
        voucher = Util.replace(voucher, "|", " ");
        voucher = voucher.replace('"', '_');
        voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);

        reciboComercio = voucher;
        reciboCliente = voucher;
        // Both copies start from the same text; swapping the tag arguments between the two calls
        // yields the merchant copy and the client copy.
        reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
        reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");

        String[] vouchers = { reciboComercio, reciboCliente };

        return vouchers;
    }

    
	public DatosCriptomoneda getDatosCriptomoneda() {
		return datosCriptomoneda;
	}

}
