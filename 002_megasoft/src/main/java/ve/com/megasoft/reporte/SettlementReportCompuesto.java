/*
 * Builds the detailed body of a settlement report from a transaction detail file, grouping records
 * by bank and lot and adding each record into many total arrays. contenido drives a run: it resets
 * totals, calls leerData to read and sort listaTrx, then walks the records and fills the shared
 * campos array for each one before infoAfil, actualizarTotales and detalleTransaccion read it.
 * actualizarTotales turns the record's code into a key for transCodeProceso, picks an amount and a
 * slot, and routes the amount to the matching arrays, with sumarizarDetalleMarca,
 * sumarizarCreditoDivisa and actualizarDonaciones splitting it further by card brand. The total
 * arrays are used in pairs, a sum at slot indice and its count at indice + 1.
 */
package ve.com.megasoft.reporte;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.OrdenarDetalle;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Report variant that keeps per-bank and overall totals side by side: most updates touch both an
 * array and its matching Banco array, so the Banco copy can be closed per bank while the other
 * keeps running for the whole report.
 */
public class SettlementReportCompuesto extends SettlementReport {

	private static final Logger log = LogManager
    .getLogger(SettlementReportCompuesto.class);

    /**
     * The superclass constructor runs first, then this class fills its own code table and reads
     * two display options from the configuration, so these settings are fixed for the life of the
     * object.
     */
    public SettlementReportCompuesto(ConfiguracionVP sistConfiguracion,
            String vtId) {
        super(sistConfiguracion, vtId);
        // Fills transCodeProceso before any record is read; actualizarTotales looks up every
        // record in it, so it must be ready before contenido is called.
        armarTiposTrx();
        this.totalCero = sistConfiguracion.isTotalCero();
        // finLinea is appended after separators and headings; when isEspacio is false it is empty
        // and adds nothing, otherwise it adds one extra line break.
        this.finLinea = sistConfiguracion.isEspacio() ? Util.NEWLINE : "";
   }

    /**
     * Coloca los datos del encabezado para precierres y cierres, tomados de
     * la configuracion del sistema
     * 
     * @param precierre
     *            indica si el reporte es de precierre
     * @return encabezado del reporte
     * @throws VPosException
     */
    public String encabezadoReporte(boolean precierre) throws VPosException {
        // Stored on the instance so the header text built below and later report parts can tell a
        // pre-close from a close.
        this.precierre = precierre;

        // Any exception while reading the configuration is ignored, so nombreEmpresa, localidad
        // and rif keep whatever values they held before and the header is still built.
        try {
            // When isActivada is true the three values are looked up for this terminal (vtId);
            // otherwise the single global values from the configuration are used, with
            // getEncabezado1 standing in for the company name.
            if ( sistConfiguracion.isActivada() ) {
                nombreEmpresa = sistConfiguracion.getNombreEmpresa(vtId);
                localidad = sistConfiguracion.getLocalidad(vtId);
                rif = sistConfiguracion.getRif(vtId);
            } else {
                nombreEmpresa = sistConfiguracion.getEncabezado1();
                localidad = sistConfiguracion.getLocalidad();
                rif = sistConfiguracion.getRif();
            }

        } catch (Exception e) {
        }
        // The returned text comes entirely from encabezadoReporteCompuesto, which runs after the
        // three fields above have been set or left unchanged.
        return encabezadoReporteCompuesto(1);
    }

    /**
     * Loads the same three header fields as encabezadoReporte but builds no text and does not
     * touch precierre; errors are ignored in the same way.
     */
    public void encabezadoSimple() throws VPosException {

        try {
            if ( sistConfiguracion.isActivada() ) {
                nombreEmpresa = sistConfiguracion.getNombreEmpresa(vtId);
                localidad = sistConfiguracion.getLocalidad(vtId);
                rif = sistConfiguracion.getRif(vtId);
            } else {
                nombreEmpresa = sistConfiguracion.getEncabezado1();
                localidad = sistConfiguracion.getLocalidad();
                rif = sistConfiguracion.getRif();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Crea el cuerpo del reporte
     * 
     * @param archivoDetalle
     *            Archivo con los datos del reporte
     * @param moneda
     *            Moneda de las transacciones
     * 
     * @return Cuerpo del reporte
     * @throws VPosException
     */
    public String contenido(String archivoDetalle, String moneda)
    throws VPosException {
    	// Returns the text accumulated in body; this method only appends to it, so whatever body
    	// already held stays at the front of the result.
    	log.info("inicio");
    	// moneda is kept on the instance because it appears in the currency heading below and may
    	// be read by the superclass helpers.
    	this.moneda = moneda;
        this.archivoDetalle = archivoDetalle;

        // Totals and lookup tables are reset before reading; a failure here is only logged, so the
        // run goes on with whatever state those calls left.
        try {
            initCorrespondencia();
            initTrxComplementos();
            inicializarTotales();
            inicializarTotalesCripto();
        } catch (Exception e) {
            log.error(e);
        }
        // With no detail file the body is returned as it stands, with no heading and no totals
        // added.
        if ( !UtilFile.existeArchivo(archivoDetalle) )
            return body.toString();

        // campo con el lote de remesa
        if ( sistConfiguracion.isRemesaActiva() )
           tipoReporte = 28;
        // Cleared before leerData so that the empty-list heading and the closing dash line after
        // the consolidated block depend on what this run sets.
        flagCambio = false;
        try {
            // leerData reads, sorts and counts lots; its VPosException is rethrown unchanged by
            // the catch below.
            leerData();
            // With no records the currency heading is added only when both flagMoneda and
            // flagCambio are set, and the method returns before any bank grouping.
            if ( listaTrx.isEmpty() ) {
                if ( flagMoneda && flagCambio) {
                    body.append(Util.NEWLINE
                            + Util.formatMsg("TRANSACCIONES EN " + this.moneda,
                                    " ", 32, 'R')
                                    + MyString.repeat('-', longGuiones) + finLinea);
                }
                return body.toString();
            }
            // Reached only when at least one record was read.
            flagEmpty = false;
        } catch ( VPosException e) {
            throw e;
        }

        // The currency heading is written once per call, before the first bank header.
        if ( flagMoneda) {
            body.append(Util.NEWLINE
                    + Util.formatMsg("TRANSACCIONES EN " + this.moneda, " ",
                            32, 'R') + MyString.repeat('-', longGuiones) + finLinea);
        }

        // nombreBanco and oldLote remember the previous record's bank and lot; firstBanco and
        // firstLote mark that a new header is due. Both flags start true so the first record opens
        // a bank and a lot.
        Iterator<String> alIt;
        String registro;
        int i;
        int numPayments = 0;
        boolean firstBanco = true;
        boolean firstLote = true;
        String nombreBanco = "";
        String oldLote = "";
        String lote = "";
        try {
            alIt = listaTrx.iterator();
            // aux holds the raw amount text for the zero test in the switch below.
            String aux = "";
            while ( alIt.hasNext() ) {
                registro = alIt.next();
                // Fills campos[0] to campos[39] from the record, each slot i read with tag i + 1;
                // so campos[13] comes from tag "14". The whole array is overwritten for every
                // record, so nothing carries over between records.
                for (i = 0; i < 40; i++) {
                    switch ( i ) {
                        // The bank name drops any "z_" or "y_" text, so "z_BANCO" becomes "BANCO"
                        // and groups with records already named "BANCO".
                        case 1:
                            campos[1] = Util.tagMessage(registro, "2");
                            campos[1] = Util.replace(campos[1], "z_", "");
                            campos[1] = Util.replace(campos[1], "y_", "");
                            break;
                        // "check" in any letter case is shown as "Cheque"; other values stay as
                        // read.
                        case 3:
                            campos[3] = Util.tagMessage(registro, "4");
                            campos[3] = campos[3].toUpperCase().equals(
                                    "CHECK") ? "Cheque" : campos[3];
                            break;
                        // For these five amount slots a value that parses to zero is stored as an
                        // empty string, so later tests such as campos[17].equals("") treat a zero
                        // amount as absent. If parsing fails, the raw tag text is kept.
                        case 4:
                        case 17:						
                        case 18:						
                        case 26:						
                        case 31:						
                            aux = Util.tagMessage(registro, new Integer(i + 1)
                                    .toString());
                            try {
                                double a = Conversion.formatMontoDouble(aux);
                                if ( a == 0 )
                                    campos[i] = "";
                                else
                                    campos[i] = Util.tagMessage(registro,
                                            new Integer(i + 1).toString());
                            } catch (Exception e) {
                                campos[i] = Util.tagMessage(registro, new Integer(
                                        i + 1).toString());
                            }

                            break;

                        default:
                            campos[i] = Util.tagMessage(registro, new Integer(
                                    i + 1).toString());
                            break;
                    }
                }

                // Underscores in the brand name become spaces, so "CREDITO_EPA" arrives at the
                // brand checks as "CREDITO EPA".
                campos[3] = campos[3].replace('_', ' ');

                // For these two codes the brand name is kept in tipoOtrosMedios; the value stays
                // until another such record replaces it.
                if ( campos[0].equals("205") || campos[0].equals("206") ) {
                    tipoOtrosMedios = campos[3];
                }

                // tomo en cuenta el caso en que los bancos sean
                // intercambiados.

                lote = sistConfiguracion.isRemesaPayment(campos[1]) ? String.valueOf(Integer.parseInt(campos[28]))
                : String.valueOf(Integer.parseInt(campos[13]));						 
                // lote above is parsed as an int and turned back into text, so "007" and "7" give
                // the same lot "7"; a non-numeric value throws and ends in VPosException "KA". A
                // change of bank name closes the previous group with pieBanco, but not on the
                // first record, where nombreBanco is still "". Groups form only between
                // consecutive records, so the sort in leerData decides them.
                if ( !nombreBanco.equals(campos[1]) && !firstBanco ) {
                    pieBanco(nombreBanco, oldLote, "");
                    firstBanco = true;
                }
                // A lot change only asks for a new lot line; it does not close the bank group.
                if ( !lote.equals(oldLote) ) {
                    firstLote = true;
                }
                // Opening a bank group counts it, remembers its name and lot, writes the bank
                // heading and the affiliate header, and loads numPayments for later detail lines.
                if ( firstBanco ) {
                    cantBancos++;
                    nombreBanco = campos[1];
                    oldLote = lote;
                    boolean conBanco = true;
                    // The heading says "RESUMEN DETALLADO BANCO" only when the configuration asks
                    // to print this bank and the name contains neither "CARDS" nor "PAGOS" in any
                    // case; otherwise it says "RESUMEN DETALLADO". The name line follows in both
                    // cases.
                    if (sistConfiguracion.isPrintBanco(nombreBanco) &&
                            nombreBanco.toUpperCase().indexOf("CARDS") == -1 && 
                            nombreBanco.toUpperCase().indexOf("PAGOS") == -1) {
                    } else
                        conBanco = false;
                    body
                    .append(Util.NEWLINE
    									+ (conBanco ? (Util.formatMsg("RESUMEN DETALLADO BANCO", " ", 32,
    													'R') + Util.formatMsg(nombreBanco, " ", 32, 'R')) : Util
    															.formatMsg("RESUMEN DETALLADO", " ", 32, 'R')
    															+ Util.formatMsg(nombreBanco, " ", 32, 'R')));
                    body.append(MyString.repeat('-', longGuiones) + Util.NEWLINE
                            + finLinea);
                    
                    // numPayments stays the same for every record of this bank and is passed to
                    // each detalleTransaccion call.
                    numPayments = sistConfiguracion.getCantPaymentBanco(campos[1]);
                    
                    body.append(encabezadoAfil(nombreBanco,lote,numPayments));

                    firstBanco = false;
                }
                // Lot lines are written only when transaction detail printing is on
                // (getImprimeTransacciones() == 1), which keeps them next to the detail lines they
                // head.
                if ( firstLote && sistConfiguracion.getImprimeTransacciones() == 1 ) {
                    // The lot label appears only when numeroLotes counted more than one lot for
                    // this bank; a bank missing from lotesMap would throw here and end the run
                    // with "KA".
                    if (lotesMap.get(nombreBanco) > 1 ) {
                        body.append("--- Lote: "
                                + String.valueOf(Integer.parseInt(campos[tipoReporte]))
                                + Util.NEWLINE);
                    }
                    // oldLote is updated here as well as at the bank header, so the next record's
                    // lot compare is against the lot just started.
                    oldLote = lote;
                    firstLote = false;
                }
                // nombreBanco equals campos[1] at this point, so the lot chosen here is the same
                // one computed for lote above.
                infoAfil(campos[3], transaccionMap, campos[21], campos[20],
                        sistConfiguracion.isRemesaPayment(nombreBanco) ? 
                        		String.valueOf(Integer.parseInt(campos[28])) : 
                        			String.valueOf(Integer.parseInt(campos[13])));
                        // Runs before detalleTransaccion, so any rewrite of campos[4] done inside
                        // actualizarTotales is already in place when the detail line is built.
                        actualizarTotales();
                        if ( sistConfiguracion.getImprimeTransacciones() == 1 ) {
                            body.append(detalleTransaccion(1,numPayments));
                        }
                        // Waiter totals are added only when the configuration asks for them and
                        // the code is "136" or "181", or "163" whose campos[14] is one of those
                        // two.
                        if (sistConfiguracion.isReporteDetalladoMesero() &&
                                (campos[0].equals("136") || campos[0].equals("181") ||
                                        (campos[0].equals("163") && 
                                                (campos[14].equals("136") || campos[14].equals("181"))))
                        ) {
                            actualizarTotalesMesero();
                        }
                        // Keeps the first non-empty campos[25] of the run; later records do not
                        // replace it.
                        if (fechaContable.equals("") && campos[25].length() > 0)
                            fechaContable = campos[25];
            }
            // After the loop the last bank is still open, so it is counted once more and closed
            // here; without this call the final bank would have no footer.
            cantBancos++;
            pieBanco(nombreBanco, oldLote, "");
            // cantBancos counts one per bank group plus one for the close above, and the
            // consolidated block needs that count above 2 and isConsolidado on.
            if ( cantBancos > 2 && sistConfiguracion.isConsolidado() ) {
                body.append(reporteConsolidado());
                if ( !flagCambio )
                    body.append(Util.NEWLINE + MyString.repeat('-', longGuiones));
            }

        } catch (Exception e) {
            // Any failure in the loop, including number parsing of lot or point fields, is logged
            // and turned into VPosException "KA"; body keeps what was appended before the failure.
            log.error("Exception", e);
            throw new VPosException("KA");
        }
        log.info("fin");
        return body.toString();
    }

    /* Lee el detalle, lo ordena y cuenta los lotes
     */
    protected void leerData() throws VPosException {
        // The superclass read comes first; the sort and lot count below work on the listaTrx it
        // leaves.
        super.leerData();
        try {
            Comparator<String> comparador;
            // Four sort orders depending on isTotalMarca and isRemesaActiva. Where a lot key is
            // needed, tipoReporte + 1 is passed, the same offset used when campos[i] is read from
            // tag i + 1.
            if ( sistConfiguracion.isTotalMarca() ) {
                if ( sistConfiguracion.isRemesaActiva() )
                    comparador = new OrdenarDetalle(2, 4, tipoReporte + 1, 12, 13);
                else
                    comparador = new OrdenarDetalle(2, 4, 12, 13, 0);

            } else if ( sistConfiguracion.isRemesaActiva() ) {
                comparador = new OrdenarDetalle(2, tipoReporte + 1, 12, 13, 0);
            } else {
                comparador = new OrdenarDetalle(2, 12, 13, 0, 0);
            }
            // contenido opens and closes bank and lot groups only where consecutive records
            // differ, so this order decides how the report is grouped.
            Collections.sort(listaTrx, comparador);
        } catch (Exception e) {
            // A comparator or sort failure stops the read with VPosException "KA".
            log.error("Comparator: Exception", e);

            throw new VPosException("KA");
        }
        try {
            // Fills the per-bank lot counts that contenido reads from lotesMap to decide whether
            // to print lot lines; it uses the same lot key as the sort.
            numeroLotes(tipoReporte + 1);
        } catch (Exception e) {
            log.error("numeroLotes: Exception", e);
            throw new VPosException("KA");
        }
    }

    /**
     * Maps each lookup key to the category name that actualizarTotales uses as renglon. Keys are
     * transaction codes, sometimes with a suffix that actualizarTotales adds, so a new suffix rule
     * there needs a matching key here.
     */
    protected void armarTiposTrx() {
    	transCodeProceso.put("132", "credito");
    	transCodeProceso.put("128", "veritrans");
	    transCodeProceso.put("135", "credito");
    	transCodeProceso.put("136", "credito");
        transCodeProceso.put("140", "credito");
        transCodeProceso.put("141", "credito");
        transCodeProceso.put("142", "credito");
        transCodeProceso.put("143", "credito");
        transCodeProceso.put("181", "credito");
        transCodeProceso.put("182", "credito");
        transCodeProceso.put("183", "credito");
        transCodeProceso.put("187", "credito");
        transCodeProceso.put("189", "credito");
        transCodeProceso.put("193", "credito");        
        transCodeProceso.put("197", "credito");
        transCodeProceso.put("139", "creditocuotas");
        transCodeProceso.put("240", "extracredito");
        transCodeProceso.put("133", "debito");
        transCodeProceso.put("144", "debito");
        transCodeProceso.put("145", "debito");
        transCodeProceso.put("146", "debito");
        transCodeProceso.put("184", "debito");
        transCodeProceso.put("188", "debito");
        transCodeProceso.put("190", "debito");
        transCodeProceso.put("194", "debito");		
        transCodeProceso.put("198", "debito");
        transCodeProceso.put("131", "cheque");
        transCodeProceso.put("138", "c2p");
        transCodeProceso.put("137", "p2c");
        // Keys such as "160928" are a base code followed by campos[15], built in actualizarTotales
        // as tipo + campos[15] for codes 159 and 160.
        transCodeProceso.put("160928", "librepagobs");
        transCodeProceso.put("160840", "librepagodo");
        transCodeProceso.put("160978", "librepagoeu");
        transCodeProceso.put("164", "zelle");
        // The "172" suffix is added in actualizarTotales to codes 138, 137 and 155 when campos[19]
        // contains "olbpos" in any case, giving these service keys.
        transCodeProceso.put("138172", "c2pservicios");
        transCodeProceso.put("137172", "p2cservicios");
        transCodeProceso.put("164", "zelle");
        transCodeProceso.put("147", "sodexho");
        transCodeProceso.put("149", "cestaticket");
        transCodeProceso.put("192", "recargaplata");
        transCodeProceso.put("196", "visaelectron");
        transCodeProceso.put("205", "otrosmedios");
        transCodeProceso.put("206", "otrosmedios");
        transCodeProceso.put("199", "biopago");
        transCodeProceso.put("155", "cripto");
        transCodeProceso.put("166", "petroapp");
        transCodeProceso.put("169", "petroqpon");
        transCodeProceso.put("155172", "criptoservicios");
        transCodeProceso.put("1590","presidentsbs");
        transCodeProceso.put("159840","presidentsdo");
        transCodeProceso.put("159978","presidentseu");
        transCodeProceso.put("315", "canjeproducto");
        transCodeProceso.put("319", "canjepuntos");
        transCodeProceso.put("318", "acreditacionpuntos");
        transCodeProceso.put("361", "devolucionacreditacionpuntos");
        transCodeProceso.put("1805","compracardsbs");
        transCodeProceso.put("1804","compracarddo");
        transCodeProceso.put("1809","compracardeu");
        // Keys ending in "V" or "T" come from actualizarTotales appending that letter when the
        // brand is "VISA ELECTRON".
        transCodeProceso.put("196V", "visaelectron");
        transCodeProceso.put("197V", "visaelectron");
        transCodeProceso.put("198V", "visaelectron");
        transCodeProceso.put("141V", "visaelectron");
        transCodeProceso.put("172", "creditoservicios");
        transCodeProceso.put("173", "debitoservicios");
        transCodeProceso.put("172V", "visaelectronservicios");
        transCodeProceso.put("173T", "visaelectronservicios");        
        // The superclass adds its own entries after this class's entries have been put.
        super.armarTiposTrx();
   }

	    /**
	     * Classifies the record in campos and adds it to the totals. Three steps: an if/else chain
	     * sets indice (the slot) and tipo (the lookup key); a second chain picks the amount; a
	     * third routes the amount by renglon, the category found for tipo. Sections that follow
	     * add loyalty, change-back, commission, service and donation amounts, each on its own
	     * test.
	     */
	    private void actualizarTotales() {
	        // indice stays 0 unless a branch below moves it; the totals are written at indice and
	        // indice + 1.
	        int indice = 0;
	        String tipo = campos[0];
	        // Only the first matching branch applies. For example code "135" gets indice 8 while
	        // tipo stays "135".
	        if ( campos[0].equals("135") )
	            indice += 8;

	        else if ( campos[0].equals("193") || campos[0].equals("194") )
	            indice = 4;

	        else if ( (campos[0].equals("183") || campos[0].equals("184")) &&
	                indice == 0 )
	            indice = 6;
	        else if (( tipo.equals ( "197") || tipo.equals ( "198") ) &&
	                campos[3].toUpperCase().equals("VISA ELECTRON") ) {
	            // Visa Electron purchases with codes 197 or 198 get a "V" suffix, so "197" becomes
	            // "197V" and looks up "visaelectron" instead of "credito".
	            indice = 0;
	            tipo +=  "V";
	        }
	        else if ( campos[0].equals("171") ) {
	            // For code 171 the lookup uses campos[14] as the code, with slot 12.
	            indice = 12;
	            tipo = campos[14];

	        }
	        else if ( campos[0].equals("163") || campos[0].equals("162") ||
	                campos[0].equals("161") ) {
	            // For 161, 162 and 163 the lookup uses campos[14], the code of the transaction the
	            // record refers to. Example: campos[0] "163" with campos[14] "135" gives indice 2
	            // + 8 = 10 and tipo "135", so the record is routed as "credito". With campos[14]
	            // "139" the slot becomes 20.
	            indice = 2;
	            tipo = campos[14];
	            if ( tipo.equals("135") )
	                indice += 8;
	            else if ( tipo.equals("139") )
	                indice = 20;
	            else if ( campos[3].toUpperCase().equals("VISA ELECTRON") )
	                tipo = tipo + "V";
	            else if ( tipo.equals("180") ) 
	                tipo = tipo + campos[30];

	            else if ( tipo.equals("159") || tipo.equals("160") ) {
	                // For 159 and 160 the key is the code joined with campos[15], matching keys
	                // such as "1590" in transCodeProceso.
	                tipo = tipo + campos[15];
	            }

	        }
	        else if ( campos[0].equals("240")) {
	            // 240, 164 and 139 each get fixed slots here, which keeps them out of the Visa
	            // Electron suffix at the end of the chain.
	            indice = 0;
	        }
	        else if (tipo.equals("164")) {
	            indice = 0;
	        }
	        else if (tipo.equals ( "172") && campos[3].toUpperCase ().equals("VISA ELECTRON") ) {
	            indice = 0;
	            tipo +=  "V";
	        }
	        else if (tipo.equals ( "173") && campos[3].toUpperCase ().equals("VISA ELECTRON") ) {
	            indice = 0;
	            // Code 173 with Visa Electron gets "T", not "V", giving key "173T".
	            tipo +=  "T";
	        }
	        else if (tipo.equals("139")) {
	            indice = 18;
	        }
	        else if (tipo.equals("318")) {
	            indice = 4;
	        }
	        else if (tipo.equals("361")) {
	            // Code 361 uses slot 6 but looks up campos[14]; tipo is replaced by that code.
	            indice = 6;
	            tipo = campos[14];
	        }

	        else if ( tipo.equals("180") )
	            tipo = tipo + campos[30];
	        else if ( tipo.equals("155") && campos[19].toLowerCase().indexOf("olbpos") > -1 )
	            tipo = tipo + "172";
	        else if ( (tipo.equals("138") || tipo.equals("137")) && campos[19].toLowerCase().indexOf("olbpos") > -1 )
	            tipo = tipo + "172";
	        else if ( tipo.equals("159") ) {
	            tipo = tipo + campos[15];
	        }
	        else if ( tipo.equals("160") ) {
	            tipo = tipo + campos[15];
	        }
	        else if ( campos[3].toUpperCase().equals("VISA ELECTRON") )
	            tipo = tipo + "V";
	        // A tipo missing from transCodeProceso leaves renglon empty, so no category branch
	        // below matches and only the later sections that test tipo or campos can add anything.
	        String renglon = "";
	        if ( transCodeProceso.containsKey(tipo) ) {
	            renglon = transCodeProceso.get(tipo);
	        }
	        // Amount choice, first match wins: loyalty records take campos[18]; otros medios take
	        // campos[4]; codes 142, 146, 189 and 190 take campos[17]; 161 to 163 add campos[4] and
	        // campos[26]; foreign currency takes campos[17]; the rest fall to the last block.
	        double amount = 0;
	        // Loyalty case: campos[19] not empty and not "BioPago", with a credit or debit
	        // category whose loyalty printing is off.
	        if ( !campos[19].equals("")
	                && !campos[19].equals("BioPago") &&
	                ( (renglon.equals("credito") &&
	                        !sistConfiguracion.isImprimeLealtadCredito()) ||
	                        (renglon.equals("debito") &&
	                                !sistConfiguracion.isImprimeLealtadDebito()) ) ) {
	            amount = Conversion.formatMontoDouble(campos[18]);
	        }
	        else if ( renglon.equals("otrosmedios") )
	            amount = Conversion.formatMontoDouble(campos[4]);

	        else if ( tipo.equals("142") || tipo.equals("146") ||
	                tipo.equals("189") || tipo.equals("190") ) {
	            amount = Conversion.formatMontoDouble(campos[17]);
	        }
	        else if ( campos[0].equals("161") ||
	                campos[0].equals("162") ||
	                campos[0].equals("163") ) {
	            // A foreign currency in campos[9] (not empty and not "VES") first replaces
	            // campos[4] with campos[17]. Example: campos[17] 50 and campos[26] 5 give
	            // campos[4] 50 and amount 55.
	            if ( !campos[9].equals("") && !campos[9].equals("VES") ) {
	                amount = Conversion.formatMontoDouble(campos[17]);
	                campos[4] = Conversion.formatMontoString(amount);
	            }
	            amount = Conversion.formatMontoDouble(campos[4]) +
	                    Conversion.formatMontoDouble(campos[26]);

	        }
	        else if ( !campos[9].equals("") && !campos[9].equals("VES") ) {
	            // Foreign currency amounts come from campos[17], and campos[4] is rewritten with
	            // that value so the detail line shows it.
	            amount = Conversion.formatMontoDouble(campos[17]);
	            campos[4] = Conversion.formatMontoString(amount);
	        }
	        else {
	            if (renglon.equals("zelle")) {
	            	// Zelle amounts also come from campos[17] and rewrite campos[4].
	            	amount = Conversion.formatMontoDouble(campos[17]);
	            	campos[4] = Conversion.formatMontoString(amount);

	    	    } else if (campos[0].equals("159")) {
	    	        amount = Conversion.formatMontoDouble(campos[4]);
	    	    } else if (campos[0].equals("155")) {
	    	        amount = Conversion.formatMontoDouble(campos[4]);
	    	    } else if (campos[0].equals("160")) {
	    	        amount = Conversion.formatMontoDouble(campos[4]);
	    	    } else if (campos[0].equals("137")) {
	    	        amount = Conversion.formatMontoDouble(campos[4]);
	    	    } else if (campos[0].equals("180")) {
	    	        amount = Conversion.formatMontoDouble(campos[4]);
	    	    } else {
	    	        // campos[17] is also empty when it parsed as zero, so a zero there falls back
	    	        // to campos[4]. Otherwise the amount is campos[17] plus campos[18], for
	    	        // example 100 plus 5 gives 105.
	    	        if (campos[17].equals(""))
	    	            amount = Conversion.formatMontoDouble(campos[4]);
	    	        else
	    	            amount = Conversion.formatMontoDouble(campos[17]) + Conversion.formatMontoDouble(campos[18]);
	    	    }
	        }
	        // Service keys keep campos[18] apart as amountServicios and reduce amount by it.
	        // Example: amount 110 and campos[18] 10 leave 100, and campos[4] is rewritten as 100.
	        // The service part is counted later into slot 6.
	        double amountServicios = 0;
	        if ( tipo.equals("172") || tipo.equals("173") || tipo.equals("138172") || tipo.equals("137172") ||
	        		tipo.equals("155172")) {
	            amountServicios = Conversion.formatMontoDouble(campos[18]);
	            amount -=  amountServicios;
	            campos[4] = Conversion.formatMontoString(amount);
                // Commas in the rewritten text become dots, so the stored campos[4] uses a dot as
                // decimal mark.
                campos[4] = campos[4].replace(',', '.');
	        }


	        // Extracredito, as the record's own code or as campos[14], is summed at indice + 14,
	        // for example slot 16 for a "163" reversal whose indice is 2.
	        if ( campos[0].equals("240") || campos[14].equals("240") ) {
	        	int index = indice + 14;
	        	sumarizarExtracreditoMarca(amount,index);

	        }
	        else if ( campos[3].toUpperCase().indexOf("CRIPTOMONEDA") > -1 ) {
	            sumarizarCriptomoneda(amount,indice,amountServicios);
	        }
	        else if ( campos[3].toUpperCase().equals("PETRO") ) {
	            sumarizarPetroApp(amount,indice,amountServicios);
	        }
	        else if ( campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1 ) {
	        	sumarizarDetalleMarca(amount,indice, campos[15],0);
	        }
	        else if (campos[3].toUpperCase().indexOf ( "LOCATEL" ) > -1 ||
	                campos[3].toUpperCase().indexOf ( "SAMBIL" ) > -1) {
	        	// Locatel and Sambil go to their own bank totals and also to the private credit
	        	// totals, then on to the brand split.
	        	if ( campos[3].toUpperCase().indexOf ( "LOCATEL" ) > -1 ) {
	                totalLocatelBanco[indice + 1]++;
	                totalLocatelBanco[indice] += amount;
	            } else {
	                totalSambilBanco[indice + 1]++;
	                totalSambilBanco[indice] += amount;
	            }
	        	totalCredPriv[indice+1]++;
	        	totalCredPriv[indice] += amount;
	        	totalCredPrivBanco[indice+1]++;
	        	totalCredPrivBanco[indice] += amount;
	        	sumarizarDetalleMarca(amount,indice,campos[15],0);
	        }
	        else if ( campos[3].toUpperCase().indexOf("GIFTCARDS") > -1 ) {
	        	// Gift cards use their own slots: 6 for code 192, 2 for 163 and 0 otherwise,
	        	// replacing the indice from the first chain.
	        	switch ( campos[0] ) {
		        	case "192" : indice = 6;break;
					case "163" : indice = 2;break;
					default    : indice = 0;break;
	        	}
	        	totalGiftCards[indice + 1]++;
                totalGiftCards[indice] += amount;
                totalGiftCardsBanco[indice + 1]++;
                totalGiftCardsBanco[indice] += amount;
                actualizarMontosRemesa(indice,amount,"recargaplata");
            }
	        else if ( renglon.equals("credito") ||  renglon.equals("creditoservicios")) {
	            // Counts and sums only move for a non-zero amount, but the brand split below runs
	            // even when the amount is zero.
	            if ( amount != 0.0 ) {
	                // campos[15] "C" or "V" counts as regular credit and feeds the remittance
	                // amounts; any other value goes to private credit.
	                if ( campos[15].equals("C") || campos[15].equals("V") ) {
	                    totalCredito[indice + 1]++;
	                    totalCredito[indice] += amount;
	                    totalCreditoBanco[indice + 1]++;
	                    totalCreditoBanco[indice] += amount;
	                    actualizarMontosRemesa(indice,amount,"credito");
	                }
	                else {
	                    totalCredPriv[indice + 1]++;
	                    totalCredPriv[indice] += amount;
	                    totalCredPrivBanco[indice + 1]++;
	                    totalCredPrivBanco[indice] += amount;
	                }
	                // Credit in a foreign currency is also added to the currency totals, which
	                // sumarizarCreditoDivisa splits by brand.
	                if ( !campos[9].equals("") && !campos[9].equals("VES") ) {
	                    totalCreditoDivisa[indice + 1]++;
	                    totalCreditoDivisa[indice] += amount;
	                    totalCreditoDivisaBanco[indice + 1]++;
	                    totalCreditoDivisaBanco[indice] += amount;
	                    sumarizarCreditoDivisa(amount,indice,renglon);
	                }
	            }
	            sumarizarDetalleMarca(amount,indice,campos[15],amountServicios);
	        }
	        else if ( renglon.equals("debito")  ||  renglon.equals("debitoservicios")) {
	            // Debit, like credit, ignores zero amounts; the currency test uses campos[9].
	            if ( amount != 0.0 ) {
	                totalDebito[indice + 1]++;
	                totalDebito[indice] += amount;
	                totalDebitoBanco[indice + 1]++;
	                totalDebitoBanco[indice] += amount;
	                actualizarMontosRemesa(indice,amount,"debito");
	                if ( !campos[9].equals("") && !campos[9].equals("VES") ) {
	                    totalDebitoDivisa[indice + 1]++;
	                    totalDebitoDivisa[indice] += amount;
	                    totalDebitoDivisaBanco[indice + 1]++;
	                    totalDebitoDivisaBanco[indice] += amount;
	                    sumarizarDebitoMoneda(amount,indice);
	                }
	            }
	        }
	        else if ( renglon.equals("veritrans")) {
	            if ( amount != 0.0 ) {
	                totalVerificacionTransf[indice + 1]++;
	                totalVerificacionTransf[indice] += amount;
	                totalVerificacionTransfBanco[indice + 1]++;
	                totalVerificacionTransfBanco[indice] += amount;
	                actualizarMontosRemesa(indice,amount,"veritrans");
                }
	        }
	        else if ( renglon.equals("cheque") ) {
	            // Cheques are counted even when the amount is zero.
	            totalCheque[indice + 1]++;
	            totalCheque[indice] += amount;
	            totalChequeBanco[indice + 1]++;
	            totalChequeBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"cheque");
	        }
	        else if ( renglon.equals("c2p") || renglon.equals("c2pservicios") ) {
	        	// amountTrx starts as the full amount for the main slot. For a service key (tipo
	        	// containing "172") indice and amountTrx then move to slot 6 and the service part,
	        	// so the currency totals below take that slot and part, while sumarizarC2P still
	        	// receives the full amount.
	        	double amountTrx = amount;
	            if ( amountTrx != 0.0 ) {
	                totalC2P[indice + 1]++;
	                totalC2P[indice] += amountTrx;
	                totalC2PBanco[indice + 1]++;
	                totalC2PBanco[indice] += amountTrx;
	                actualizarMontosRemesa(indice,amountTrx,"c2p");
	            }
				if ( tipo.indexOf("172") > -1 ) {
					indice = 6;
					amountTrx = amountServicios;
					totalC2P[indice + 1]++;
					totalC2P[indice] += amountTrx;
					totalC2PBanco[indice + 1]++;
					totalC2PBanco[indice] += amountTrx;
					actualizarMontosRemesa(indice,amountTrx,"c2p");
				}	            
	            // The currency test here is campos[17] not empty, which is false when it held
	            // zero.
	            if ( !campos[17].equals("") ) {
	                totalC2PDivisa[indice + 1]++;
	                totalC2PDivisa[indice] += amountTrx;
	                totalC2PDivisaBanco[indice + 1]++;
	                totalC2PDivisaBanco[indice] += amountTrx;
	                sumarizarC2P(amount,indice);
	            }
	        }
	        else if ( renglon.equals("p2c") || renglon.equals("p2cservicios") ) {
	        	// Same two-step pattern as C2P: the main slot with the full amount, then slot 6
	        	// with the service part for "172" keys.
	        	double amountTrx = amount;
	            if ( amountTrx != 0.0 ) {
	                totalP2C[indice + 1]++;
	                totalP2C[indice] += amountTrx;
	                totalP2CBanco[indice + 1]++;
	                totalP2CBanco[indice] += amountTrx;
	                actualizarMontosRemesa(indice,amountTrx,"p2c");
				}
				if ( tipo.indexOf("172") > -1 ) {
					indice = 6;
					amountTrx = amountServicios;
					totalP2C[indice + 1]++;
					totalP2C[indice] += amountTrx;
					totalP2CBanco[indice + 1]++;
					totalP2CBanco[indice] += amountTrx;
					actualizarMontosRemesa(indice,amountTrx,"p2c");
				}	            
	            if ( !campos[17].equals("") ) {
	                totalP2CDivisa[indice + 1]++;
	                totalP2CDivisa[indice] += amountTrx;
	                totalP2CDivisaBanco[indice + 1]++;
	                totalP2CDivisaBanco[indice] += amountTrx;
	                sumarizarP2C(amount,indice);
	                // p2cMoneda stays true for the rest of the run once any P2C record had a
	                // campos[17] value.
	                p2cMoneda = true;
	            }
	        }

	        else if ( renglon.equals("presidentsbs") ) {
	            // Bolivar records get only the base totals; the dollar and euro branches also call
	            // sumarizarPresidents.
	            totalPresidentsBs[indice + 1]++;
	            totalPresidentsBs[indice] += amount;
	            totalPresidentsBsBanco[indice + 1]++;
	            totalPresidentsBsBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"presidentsbs");
	        }
	        else if ( renglon.equals("presidentsdo") ) {
	            totalPresidentsDolar[indice + 1]++;
	            totalPresidentsDolar[indice] += amount;
	            totalPresidentsDolarBanco[indice + 1]++;
	            totalPresidentsDolarBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"presidentsdo");
	            sumarizarPresidents(amount,indice);
	        }
	        else if ( renglon.equals("presidentseu") ) {
	            totalPresidentsEuros[indice + 1]++;
	            totalPresidentsEuros[indice] += amount;
	            totalPresidentsEurosBanco[indice + 1]++;
	            totalPresidentsEurosBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"presidentseu");
	            sumarizarPresidents(amount,indice);
	        }
	        else if ( renglon.equals("librepagobs") ) {
	        	// Same pattern as Presidents: the base branch has no extra call, dollar and euro
	        	// call sumarizarLibrePago.
	        	totalLibrePagoBs[indice + 1]++;
	        	totalLibrePagoBs[indice] += amount;
	        	totalLibrePagoBsBanco[indice + 1]++;
	        	totalLibrePagoBsBanco[indice] += amount;
	        	actualizarMontosRemesa(indice,amount,"librepagobs");
	        }
	        else if ( renglon.equals("librepagodo") ) {
	        	totalLibrePagoDolar[indice + 1]++;
	        	totalLibrePagoDolar[indice] += amount;
	        	totalLibrePagoDolarBanco[indice + 1]++;
	        	totalLibrePagoDolarBanco[indice] += amount;
	        	actualizarMontosRemesa(indice,amount,"librepagodo");
	        	sumarizarLibrePago(amount,indice);
	        }
	        else if ( renglon.equals("librepagoeu") ) {
	        	totalLibrePagoEuros[indice + 1]++;
	        	totalLibrePagoEuros[indice] += amount;
	        	totalLibrePagoEurosBanco[indice + 1]++;
	        	totalLibrePagoEurosBanco[indice] += amount;
	        	actualizarMontosRemesa(indice,amount,"librepagoeu");
	        	sumarizarLibrePago(amount,indice);
	        }
	        else if (renglon.equals ( "zelle" ) ) {
	            totalZelle[indice + 1]++;
	            totalZelle[indice] += amount;
	            totalZelleBanco[indice + 1]++;
	            totalZelleBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"zelle");
	        }
	        else if ( renglon.equals("petroqpon")) {
	            totalPetroQpon[indice + 1]++;
	            totalPetroQpon[indice] += amount;
	            totalPetroQponBanco[indice + 1]++;
	            totalPetroQponBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"petroqpon");
	        }
	        else if ( renglon.equals("sodexho")) {
	            // Sodexho records go into the shared ticket totals and into their own Sodexho
	            // totals, with two remittance labels.
	            totalTicket[indice + 1]++;
	            totalTicket[indice] += amount;
	            totalTicketBanco[indice + 1]++;
	            totalTicketBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"ticket");
	            totalSodexho[indice + 1]++;
	            totalSodexho[indice] += amount;
	            totalSodexhoBanco[indice + 1]++;
	            totalSodexhoBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"sodexho");
	            if ( !campos[17].equals("") ) {
	                totalTicketDivisa[indice + 1]++;
	                totalTicketDivisa[indice] += amount;
	                totalTicketDivisaBanco[indice + 1]++;
	                totalTicketDivisaBanco[indice] += amount;
	                sumarizarTicketMoneda(amount,indice);

	                totalSodexhoDivisa[indice + 1]++;
	                totalSodexhoDivisa[indice] += amount;
	                totalSodexhoDivisaBanco[indice + 1]++;
	                totalSodexhoDivisaBanco[indice] += amount;
	                sumarizarSodexhoMoneda(amount,indice);
	            }
	        }
	        else if ( renglon.equals("cestaticket")) {
	            // Cesta ticket follows the Sodexho pattern with its own arrays.
	            totalTicket[indice + 1]++;
	            totalTicket[indice] += amount;
	            totalTicketBanco[indice + 1]++;
	            totalTicketBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"ticket");
	            totalCesta[indice + 1]++;
	            totalCesta[indice] += amount;
	            totalCestaBanco[indice + 1]++;
	            totalCestaBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"cesta ticket");
	            if ( !campos[17].equals("") ) {
	                totalTicketDivisa[indice + 1]++;
	                totalTicketDivisa[indice] += amount;
	                totalTicketDivisaBanco[indice + 1]++;
	                totalTicketDivisaBanco[indice] += amount;
	                sumarizarTicketMoneda(amount,indice);

	                totalCestaDivisa[indice + 1]++;
	                totalCestaDivisa[indice] += amount;
	                totalCestaDivisaBanco[indice + 1]++;
	                totalCestaDivisaBanco[indice] += amount;
	                sumarizarCestaMoneda(amount,indice);
	            }
	        }
	        else if ( renglon.equals("visaelectron")) {
	            totalVisaElectron[indice + 1]++;
	            totalVisaElectron[indice] += amount;
	            totalVisaElectronBanco[indice + 1]++;
	            totalVisaElectronBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"visa electron");
	            if ( !campos[17].equals("") ) {
	                totalVisaElectronDivisa[indice + 1]++;
	                totalVisaElectronDivisa[indice] += amount;
	                totalVisaElectronDivisaBanco[indice + 1]++;
	                totalVisaElectronDivisaBanco[indice] += amount;
	                sumarizarVisaElectronMoneda(amount,indice);
	            }
	        }
	        else if ( renglon.equals("biopago")) {
	            // Biopago ignores indice: slot 0, or slot 2 when campos[14] is "199".
	            int index = 0;
	            if ( campos[14].equals("199") ) {
	                index = 2;
	            }
	            totalBioPago[index + 1]++;
	            totalBioPago[index] += amount;
	            totalBioPagoBanco[index + 1]++;
	            totalBioPagoBanco[index] += amount;
	            actualizarMontosRemesa(index,amount,"biopago");
	        }
	        else if ( renglon.equals("recargaplata")) {
	            totalCards[indice + 1]++;
	            totalCards[indice] += amount;
	            totalCardsBanco[indice + 1]++;
	            totalCardsBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"recargaplata");
	        }
	        else if ( renglon.equals("creditocuotas")) {
	            totalCreditoCuotas[indice + 1]++;
	            totalCreditoCuotas[indice] += amount;
	            totalCreditoCuotasBanco[indice + 1]++;
	            totalCreditoCuotasBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"credito cuotas");
	            sumarizarDetalleMarca(amount,indice,renglon,0);
	        }
	        else if ( renglon.equals("canjepuntos") || renglon.equals("acreditacionpuntos") || renglon.equals("devolucionacreditacionpuntos") ) {
	            // Point operations add the amount to the canje debit totals and the points from
	            // campos[30] to the point totals; a non-numeric campos[30] throws and ends the
	            // report with "KA".
	            totalDebitoCanje[indice + 1]++;
	            totalDebitoCanje[indice] += amount;
	            totalDebitoCanjeBanco[indice + 1]++;
	            totalDebitoCanjeBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"debito canje");
	            int cant = Integer.parseInt(campos[30]);
	            totalPuntosCanje[indice + 1] += 1;
	            totalPuntosCanje[indice] += cant;
	            totalPuntosCanjeBanco[indice + 1] += 1;
	            totalPuntosCanjeBanco[indice] += cant;
	        }
	        else if ( renglon.equals("compracardsbs") ) {
	            totalPrepagoBs[indice + 1]++;
	            totalPrepagoBs[indice] += amount;
	            totalPrepagoBsBanco[indice + 1]++;
	            totalPrepagoBsBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"compracardsbs");
			} else if (renglon.equals("compracarddo")) {
				totalPrepagoDolar[indice + 1]++;
				totalPrepagoDolar[indice] += amount;
				totalPrepagoDolarBanco[indice + 1]++;
				totalPrepagoDolarBanco[indice] += amount;
				actualizarMontosRemesa(indice, amount,"compracarddo");
				sumarizarCards(amount,indice);
			} else if (renglon.equals("compracardeu")) {
				totalPrepagoEuros[indice + 1]++;
				totalPrepagoEuros[indice] += amount;
				totalPrepagoEurosBanco[indice + 1]++;
				totalPrepagoEurosBanco[indice] += amount;
				actualizarMontosRemesa(indice, amount,"compracardeu");
				sumarizarCards(amount,indice);
	        }
	        else if ( renglon.equals("acreditacion") || renglon.equals("devolucion")) {
	            totalCards[indice + 1]++;
	            totalCards[indice] += amount;
	            totalCardsBanco[indice + 1]++;
	            totalCardsBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"cards");
	        }
	        else if ( renglon.equals("compracardsbs") ) {
	            totalCards[indice + 1]++;
	            totalCards[indice] += amount;
	            totalCardsBanco[indice + 1]++;
	            totalCardsBanco[indice] += amount;
	            actualizarMontosRemesa(indice, amount,"compracardsbs");
	        } else if (renglon.equals("compracarddo")) {
	            totalCards[indice + 1]++;
	            totalCards[indice] += amount;
	            totalCardsBanco[indice + 1]++;
	            totalCardsBanco[indice] += amount;
	            actualizarMontosRemesa(indice, amount,"compracarddo");
	        }
	        else if ( renglon.equals("canjeproducto" )) {
	            // Points are the amount times 100, rounded to the nearest whole number.
	            // For example, 3.0 gives 300.0, which gives 300.
	            double cantidad = amount * 100;
	            int cantidadActual = (int) Math.round(cantidad);
	            // Product points go to both product tables, keyed by campos[27]; canjeProducto
	            // then stays true for the run.
	            actualizarProductos(totalProductos,cantidadActual,campos[27]);
	            actualizarProductos(totalProductosBanco,cantidadActual,campos[27]);
	            canjeProducto = true;
	        }
	        else if ( renglon.equals("otrosmedios" )) {
	            // Besides the base totals, the amount goes into the array that otrosMediosMap
	            // holds for campos[6], which needs an entry for that value.
	            totalOtrosMedios[indice + 1]++;
	            totalOtrosMedios[indice] += amount;
	            totalOtrosMediosBanco[indice + 1]++;
	            totalOtrosMediosBanco[indice] += amount;
	            actualizarMontosRemesa(indice,amount,"otros medios");
	            otrosMediosMap.get(campos[6])[indice] += amount;
	            otrosMediosMap.get(campos[6])[indice + 1]++;

	        }
	        // Loyalty totals use the same test as the loyalty amount choice above, without the
	        // campos[19] check, and receive the final tipo with any suffix.
	        if ( (renglon.equals("credito") && !sistConfiguracion.isImprimeLealtadCredito()) ||
	                (renglon.equals("debito") && !sistConfiguracion.isImprimeLealtadDebito()) ) {
	                    actualizarLealtad(indice,tipo);
	        }
	        // Change-back brand totals apply only to 197 and 198 keys that start with the record's
	        // own code, so a reversal that took its code from campos[14] is left out.
	        if ( (tipo.startsWith("197") || tipo.startsWith("198")) && tipo.startsWith(campos[0]))
	            actualizarCompraVueltoMarca(tipo);

	        // Cashback commission from campos[34] counts only when positive. It is negated when
	        // tipo does not start with campos[0]; for example campos[0] "163" with campos[14]
	        // "197" records minus the commission.
	        double mtoComision = Conversion.formatMontoDouble(campos[34]);
	        if ( ( tipo.startsWith("193") || tipo.startsWith("194") || tipo.startsWith("197") || tipo.startsWith("198")) && 
					mtoComision > 0) {
				if ( !tipo.startsWith(campos[0]))
					mtoComision *= -1;
				actualizarComisionCashback(tipo, mtoComision);
			}
	        // The service part of credit and debit service records is added at slot 6, except for
	        // the indice 2 case, which keeps it out of slot 6.
	        if ( renglon.equals("creditoservicios")  && indice != 2 ) {
				indice = 6;
				amount = amountServicios;
				totalCredito[indice + 1]++;
				totalCredito[indice] += amount;
				totalCreditoBanco[indice + 1]++;
				totalCreditoBanco[indice] += amount;
				actualizarMontosRemesa(indice,amount,"credito");
	        }
	        else if ( renglon.equals("debitoservicios")  && indice != 2 ) {
				indice = 6;
				amount = amountServicios;
				totalDebito[indice + 1]++;
				totalDebito[indice] += amount;
				totalDebitoBanco[indice + 1]++;
				totalDebitoBanco[indice] += amount;
				actualizarMontosRemesa(indice,amount,"debito");
	        }
	        
	        // Donations from campos[35] are handled only when donation options are active and the
	        // amount is non-zero.
	        double amountDonacion =Conversion.formatMontoDouble(campos[35]);
	        if ( DatosDonacion.isOpcionesActivas( ) && amountDonacion != 0) {
		        int indiceDonacion = INDICE_DONACIONES;
		        if ( amountDonacion != 0) {
		        	// Code "163", or a record whose own code equals campos[14], goes to the
		        	// donation reversal slot; others to the regular donation slot.
		        	if ( campos[0].equals("163") || campos[0].equals(campos[14]) ) {
		        		indiceDonacion = INDICE_DONACIONES_ANULACION;
			        }
		        	actualizarDonaciones ( tipo, indiceDonacion, amountDonacion );
		        }
	        }    
	    }

	    /*Coloca en el array totales los detalles por marca y consider lo servicios
	     * 
	     */
	    protected void sumarizarDetalleMarca(double amount,int indice,String modoPago,double amountServicios) {

	    	if ( campos[3].toUpperCase().equals("VISA") )
	    	{
	    	    totalVisa[indice] += amount;
	    	    totalVisa[indice + 1]++;
	    	    totalVisaBanco[indice] += amount;
	    	    totalVisaBanco[indice + 1]++;
				// For Visa, Mastercard, Diners and Amex a positive service part is counted again
				// at slots 6 and 7, except when indice is 2.
				if ( amountServicios > 0 && indice != 2) {
		    	    totalVisa[6] += amountServicios;
		    	    totalVisa[7]++;
		    	    totalVisaBanco[6] += amountServicios;
		    	    totalVisaBanco[7]++;	
				}
	    	    actualizarMontosRemesa(indice,amount,"credito visa");
	    	}
	    	else if ( campos[3].toUpperCase().equals("MASTERCARD"))
	    	{
	    	    totalMaster[indice] += amount;
	    	    totalMaster[indice + 1]++;
	    	    totalMasterBanco[indice] += amount;
	    	    totalMasterBanco[indice + 1]++;
	    	    actualizarMontosRemesa(indice,amount,"credito mastercard");
				if ( amountServicios > 0 && indice != 2) {
	    	    	totalMaster[6] += amountServicios;
	    	    	totalMaster[7]++;
	    	    	totalMasterBanco[6] += amountServicios;
	    	    	totalMasterBanco[7]++;	
				}
	    	}
	    	else if ( campos[3].toUpperCase().equals("DINERS"))
	    	{
	    	    totalDiners[indice] += amount;
	    	    totalDiners[indice + 1]++;
	    	    totalDinersBanco[indice] += amount;
	    	    totalDinersBanco[indice + 1]++;
				if ( amountServicios > 0 && indice != 2) {
					totalDiners[6] += amountServicios;
	    	    	totalDiners[7]++;
	    	    	totalDinersBanco[6] += amountServicios;
	    	    	totalDinersBanco[7]++;	
				}
	    	    actualizarMontosRemesa(indice,amount,"credito diners");
	    	}
	    	else if ( campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1 ) {
	    	    totalAmex[indice] += amount;
	    	    totalAmex[indice + 1]++;
	    	    totalAmexBanco[indice] += amount;
	    	    totalAmexBanco[indice + 1]++;
				if ( amountServicios > 0 && indice != 2) {
	    			totalAmex[6] += amountServicios;
	    			totalAmex[7]++;
	    			totalAmexBanco[6] += amountServicios;
	    			totalAmexBanco[7]++;	
				}
	    	    actualizarMontosRemesa(indice,amount,"amex");
	    	}
	    	else if ( campos[3].toUpperCase().indexOf("SAMBIL") > -1 ) {
	    	    totalCredSambil[indice] += amount;
	    	    totalCredSambil[indice + 1]++;
	    	    totalCredSambilBanco[indice] += amount;
	    	    totalCredSambilBanco[indice + 1]++;
	    	    actualizarMontosRemesa(indice,amount,"credito sambil");
	    	    actualizarMontosRemesa(indice,amount,"credito privado total");
	    	}
	    	else if ( campos[3].toUpperCase().indexOf("LOCATEL") > -1 ) {
	    	    totalCredLocatel[indice] += amount;
	    	    totalCredLocatel[indice + 1]++;
	    	    totalCredLocatelBanco[indice] += amount;
	    	    totalCredLocatelBanco[indice + 1]++;
	    	    actualizarMontosRemesa(indice,amount,"credito locatel");
	    	    actualizarMontosRemesa(indice,amount,"credito privado total");
	    	}
	    	else if ( campos[3].toUpperCase().equals("CREDITO SIGO") ) {
	    	    totalCredSigo[indice] += amount;
	    	    totalCredSigo[indice + 1]++;
	    	    totalCredSigoBanco[indice] += amount;
	    	    totalCredSigoBanco[indice + 1]++;
	    	    actualizarMontosRemesa(indice,amount,"credito sigo");
	    	    actualizarMontosRemesa(indice,amount,"credito privado total");
	    	}
	    	else if ( campos[3].toUpperCase().equals("CREDITO RATTAN") ) {
	    	    totalCredRattan[indice] += amount;
	    	    totalCredRattan[indice + 1]++;
	    	    totalCredRattanBanco[indice] += amount;
	    	    totalCredRattanBanco[indice + 1]++;
	    	    actualizarMontosRemesa(indice,amount,"credito rattan");
	    	    actualizarMontosRemesa(indice,amount,"credito privado total");
	    	}
	    	else if ( campos[3].toUpperCase().equals("CREDITO EPA") || campos[3].toUpperCase().equals("CREDITO_EPA") ) {
	    	    totalCredEpa[indice] += amount;
	    	    totalCredEpa[indice + 1]++;
	    	    totalCredEpaBanco[indice] += amount;
	    	    totalCredEpaBanco[indice + 1]++;
	    	    actualizarMontosRemesa(indice,amount,"credito epa");
	    	    actualizarMontosRemesa(indice,amount,"credito privado total");
	    	}

	    	else {
	    	    // flagOtros stays true for the run once any unmatched brand was seen;
	    	    // actualizarOtros keeps the total under the brand name, so "CREDITO XYZ" gets its
	    	    // own line.
	    	    flagOtros = true;
	    	    totalCredOtros[indice] += amount;
	    	    totalCredOtros[indice + 1]++;
	    	    totalCredOtrosBanco[indice] += amount;
	    	    totalCredOtrosBanco[indice + 1]++;
	    	    actualizarOtros(indice,amount,campos[3].toUpperCase() );
	    	    actualizarMontosRemesa(indice,amount,"credito privado total");
	    	}



	    }

	    /*Coloca el detalle de imprimir moneda en aray de totales divisas 
	     * 
	     */
	    protected void sumarizarCreditoDivisa(double amount,int indice,String renglon) {
	    	sumarizarCreditoMoneda(amount, indice);
	        if ( campos[3].toUpperCase().equals("VISA") )
	        {
	            totalVisaDivisa[indice] += amount;
	            totalVisaDivisa[indice + 1]++;
	            totalVisaDivisaBanco[indice] += amount;
	            totalVisaDivisaBanco[indice + 1]++;
	            sumarizarVisaMoneda(amount,indice);
	        }
	        else if ( campos[3].toUpperCase().equals("MASTERCARD"))
	        {
	            totalMasterDivisa[indice] += amount;
	            totalMasterDivisa[indice + 1]++;
	            totalMasterDivisaBanco[indice] += amount;
	            totalMasterDivisaBanco[indice + 1]++;
	            sumarizarMasterMoneda(amount,indice);
	        }


	    }

	    /**
	     * transCode is the tipo built in actualizarTotales, suffix included. For example a "198"
	     * Visa Electron record arrives as "198V", misses the debit list and is handled by the Visa
	     * Electron brand branch further down.
	     */
	    protected void actualizarDonaciones (String transCode,
	            int indiceDonacion, double amountDonacion) {
	       // Debit keys split by brand name: Visa Electron goes to its own totals, any other brand
	       // to the debit totals.
	       if ( transCode.equals("145") || transCode.equals("146") || transCode.equals("173") ||
	                transCode.equals("194") || transCode.equals("198") ) {
	            if ( !campos[3].toUpperCase().equals("VISA ELECTRON")) {
	                totalDebito[indiceDonacion + 1]++;
	                totalDebito[indiceDonacion] += amountDonacion;
	                totalDebitoBanco[indiceDonacion + 1]++;
	                totalDebitoBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"debito");

	            }
	            else {
	                totalVisaElectron[indiceDonacion] += amountDonacion;
	                totalVisaElectron[indiceDonacion + 1]++;
	                totalVisaElectronBanco[indiceDonacion + 1]++;
	                totalVisaElectronBanco[indiceDonacion] += amountDonacion;
	                actualizarComisionRemesa(indiceDonacion,amountDonacion,"visa electron");
	            }
	        }
	        else if (transCode.equals("199")) {
	        	totalBioPago[indiceDonacion + 1]++;
		        totalBioPago[indiceDonacion] += amountDonacion;
		        totalBioPagoBanco[indiceDonacion + 1]++;
		        totalBioPagoBanco[indiceDonacion] += amountDonacion;
		        actualizarMontosRemesa(indiceDonacion,amountDonacion,"biopago");
			} 
	        else if ( transCode.equals("172") && campos[3].toUpperCase ().equals("VISA ELECTRON") ) {
	        	totalCredOtros[indiceDonacion] += amountDonacion;
	    	    totalCredOtros[indiceDonacion + 1]++;
	    	    totalCredOtrosBanco[indiceDonacion] += amountDonacion;
	    	    totalCredOtrosBanco[indiceDonacion + 1]++;
	    	    actualizarOtros(indiceDonacion,amountDonacion,campos[3].toUpperCase() );
	    	    actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito privado total");
			}
	        else {
	            // Credit donations are split by the brand in campos[3]; Visa and Mastercard also
	            // add to the general credit totals and their remittance labels.
	            if ( campos[3].toUpperCase().equals("VISA") ) {

	                totalVisa[indiceDonacion + 1]++;
	                totalVisa[indiceDonacion] += amountDonacion;
	                totalVisaBanco[indiceDonacion + 1]++;
	                totalVisaBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito visa");
	                totalCredito[indiceDonacion + 1]++;
	                totalCredito[indiceDonacion] += amountDonacion;
	                totalCreditoBanco[indiceDonacion + 1]++;
	                totalCreditoBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito");

	            }
	            else if ( campos[3].toUpperCase().equals("MASTERCARD")) {
	                totalMaster[indiceDonacion] += amountDonacion;
	                totalMaster[indiceDonacion + 1]++;
	                totalMasterBanco[indiceDonacion] += amountDonacion;
	                totalMasterBanco[indiceDonacion + 1]++;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito mastercard");
	                totalCredito[indiceDonacion + 1]++;
	                totalCredito[indiceDonacion] += amountDonacion;
	                totalCreditoBanco[indiceDonacion + 1]++;
	                totalCreditoBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito");

	            }
	            else if ( campos[3].toUpperCase().equals("DINERS")) {
	                // Diners updates only the brand totals but records two remittance labels.
	                totalDiners[indiceDonacion + 1]++;
	                totalDiners[indiceDonacion] += amountDonacion;
	                totalDinersBanco[indiceDonacion + 1]++;
	                totalDinersBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito");
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito diners");
	            }
	            else if ( campos[3].toUpperCase().equals("VISA ELECTRON") ) {

	                totalVisaElectron[indiceDonacion + 1]++;
	                totalVisaElectron[indiceDonacion] += amountDonacion;
	                totalVisaElectronBanco[indiceDonacion + 1]++;
	                totalVisaElectronBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"visa electron");
	            }
	            else if ( campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1 ) {

	                totalAmex[indiceDonacion + 1]++;
	                totalAmex[indiceDonacion] += amountDonacion;
	                totalAmexBanco[indiceDonacion + 1]++;
	                totalAmexBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"amex");
	            }
	            else if ( campos[3].toUpperCase().indexOf("SAMBIL") > -1 ) {

	                totalCredSambil[indiceDonacion + 1]++;
	                totalCredSambil[indiceDonacion] += amountDonacion;
	                totalCredSambilBanco[indiceDonacion + 1]++;
	                totalCredSambilBanco[indiceDonacion] += amountDonacion;
	                totalSambilBanco[indiceDonacion + 1]++;
	                totalSambilBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito sambil");
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito privado total");
	            }
	            else if ( campos[3].toUpperCase().indexOf("LOCATEL") > -1 ) {

	                totalCredLocatel[indiceDonacion + 1]++;
	                totalCredLocatel[indiceDonacion] += amountDonacion;
	                totalCredLocatelBanco[indiceDonacion + 1]++;
	                totalCredLocatelBanco[indiceDonacion] += amountDonacion;
	                totalLocatelBanco[indiceDonacion + 1]++;
	                totalLocatelBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito locatel");
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito privado total");

	            }
	            else if ( campos[3].toUpperCase().equals("CREDITO SIGO") ) {

	                totalCredSigo[indiceDonacion + 1]++;
	                totalCredSigo[indiceDonacion] += amountDonacion;
	                totalCredSigoBanco[indiceDonacion + 1]++;
	                totalCredSigoBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito sigo");
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito privado total");
	            }
	            else if ( campos[3].toUpperCase().equals("CREDITO RATTAN") ) {

	                totalCredRattan[indiceDonacion + 1]++;
	                totalCredRattan[indiceDonacion] += amountDonacion;
	                totalCredRattanBanco[indiceDonacion + 1]++;
	                totalCredRattanBanco[indiceDonacion] += amountDonacion;
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito rattan");
	                actualizarMontosRemesa(indiceDonacion,amountDonacion,"credito privado total");
	            }
	            else if ( campos[3].toUpperCase().indexOf("CESTA") > -1 ) {

	                // Cesta donations go into both the cesta and the shared ticket totals.
	                totalCesta[indiceDonacion] += amountDonacion;
	                totalCesta[indiceDonacion + 1]++;
	                totalCestaBanco[indiceDonacion] += amountDonacion;
	                totalCestaBanco[indiceDonacion + 1]++;
	                totalTicket[indiceDonacion] += amountDonacion;
	                totalTicket[indiceDonacion + 1]++;
	                totalTicketBanco[indiceDonacion + 1]++;
	                totalTicketBanco[indiceDonacion] += amountDonacion;
	                actualizarComisionRemesa(indiceDonacion,amountDonacion,"ticket");
	            }
	            else if ( campos[3].toUpperCase().equals("SODEXHO") ) {
	                // Sodexho donations go into both the Sodexho and the shared ticket totals; no
	                // remittance amount is recorded for them.
	                totalSodexho[indiceDonacion + 1]++;
	                totalSodexho[indiceDonacion] += amountDonacion;
	                totalSodexhoBanco[indiceDonacion + 1]++;
	                totalSodexhoBanco[indiceDonacion] += amountDonacion;
	                totalTicket[indiceDonacion + 1]++;
	                totalTicket[indiceDonacion] += amountDonacion;
	                totalTicketBanco[indiceDonacion + 1]++;
	                totalTicketBanco[indiceDonacion] += amountDonacion;

	            }
	        }
	    }

}
