/*
 * Turns one transaction, given as a String array of field values, into fixed-width receipt text in
 * one of several layouts, one per payment kind. Each armarPlantilla method walks its layout's
 * template lines in a fixed order, calls formatear on each, and appends the result plus
 * Util.NEWLINE to a buffer. Optional lines such as donation, commission, amounts and date/time are
 * added only when the flags or values call for them. formatear replaces every @name@ placeholder
 * with the array entry at the 1-based position listaCampos gives for that name, then generarLinea
 * places the text by its [n] column markers into a 41-character line. An exception inside an armar
 * method's try is logged, and that method then returns an empty string for the whole receipt.
 */
package ve.com.megasoft.reporte;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * The templates are per-instance strings and the constructor fills listaCampos, so one instance
 * can format many receipts. listaCampos is public, so any change made to it by other code alters
 * every later formatear call.
 */
public class FormateadorTransacciones {

	private Logger log = LogManager.getLogger(FormateadorTransacciones.class);

	/**
	 * Width of the scratch buffer in generarLinea. Column 0 is dropped afterwards, so printed
	 * lines are 41 characters wide and markers [1] to [41] address visible columns.
	 */
	public final static int CANT_MAX_CARACT = 42;
	public final static int LONG_MAX_CAMPO = 15;
	public final static int CANT_TAG = 105;

	private String 	PLANTILLA_1_LINEA_1 									= "[1]Tarjeta:[10]@cuentaEnmascarada@",
					PLANTILLA_1_LINEA_2 									= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_1_LINEA_3 									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_1_LINEA_4 									= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_1_LINEA_5 									= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId@";

	/**
	 * Same layout as the first group, except that the Monto line prints montoCompraAvance,
	 * position 101.
	 */
	private String 	PLANTILLA_2_LINEA_1 									= "[1]Tarjeta:[10]@cuentaEnmascarada@",
					PLANTILLA_2_LINEA_2 									= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_2_LINEA_3 									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_2_LINEA_4 									= "[1]Monto:[9]@montoCompraAvance@ @nombre@",
					PLANTILLA_2_LINEA_5 									= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId@";

	/**
	 * Keeps the combined montoCompraAvance line and adds separate Compra (position 5) and Avance
	 * (position 27) lines before the Ref/Autor line.
	 */
	private String 	PLANTILLA_3_LINEA_1 									= "[1]Tarjeta:[10]@cuentaEnmascarada@",
					PLANTILLA_3_LINEA_2 									= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_3_LINEA_3 									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_3_LINEA_4 									= "[1]Monto:[9]@montoCompraAvance@ @nombre@",
					PLANTILLA_3_LINEA_5 									= "[1]Compra:[9]@montoCompra@ @nombre@",
					PLANTILLA_3_LINEA_6 									= "[1]Avance:[9]@montoAvance@ @nombre@",
					PLANTILLA_3_LINEA_7 									= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId@";

	/**
	 * The "Monto Dcto" line prints montoDsctoPayment (slot 32) and the "PL" line prints
	 * montoDescuento (slot 18).
	 */
	private String 	PLANTILLA_4_LINEA_1 									= "[1]Tarjeta:[10]@cuentaEnmascarada@",
					PLANTILLA_4_LINEA_2 									= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_4_LINEA_3 									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_4_LINEA_4 									= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_4_LINEA_D 									= "[1]Monto Dcto:[13]@montoDsctoPayment@ @nombre@",
					PLANTILLA_4_LINEA_5 									= "[1]PL:[9]@montoDescuento@ @nombre@",
					PLANTILLA_4_LINEA_6 									= "[1]Dif:[9]@montoDiferencia@ @nombre@",
					PLANTILLA_4_LINEA_7 									= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId@";

	/**
	 * Adds a Cuotas line from position 31, which listaCampos also assigns to puntosCanje and
	 * tipoCuenta, so all three print the same array entry.
	 */
	private String 	PLANTILLA_5_LINEA_1 									= "[1]Tarjeta:[10]@cuentaEnmascarada@",
					PLANTILLA_5_LINEA_2 									= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_5_LINEA_3 									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_5_LINEA_4 									= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_5_LINEA_5 									= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId@",
					PLANTILLA_5_LINEA_6 									= "[1]Cuotas:[9]@cuotas@";

	/**
	 * The Cheque and Efectivo first lines both print cuentaEnmascarada under different labels, and
	 * armarPlantilla6 picks one of them. The OtrosMedios line is the first line of
	 * armarPlantillaOMP.
	 */
	private String 	PLANTILLA_6_LINEA_Cheque 								= "[1]Cheque:[10]@cuentaEnmascarada@",
					PLANTILLA_6_LINEA_Efectivo 								= "[1]Id. :[7]@cuentaEnmascarada@",
					PLANTILLA_6_LINEA_OtrosMedios 							= "[1]Tipo:[7]@tipoOtrosMedios@",
					PLANTILLA_6_LINEA_2 									= "[1]Tipo:[7]@cardName@",
					PLANTILLA_6_LINEA_3 									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_6_LINEA_4 									= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_6_LINEA_5 									= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId@";

	/**
	 * Product receipt: codigoProducto comes from position 28 and cantidadProducto from position
	 * 103, and no amount line appears.
	 */
	private String 	PLANTILLA_7_LINEA_1 									= "[1]Tarjeta:[10]@cuentaEnmascarada@",
					PLANTILLA_7_LINEA_2 									= "[1]Producto:[11]@codigoProducto@",
					PLANTILLA_7_LINEA_3 									= "[1]Seq:[6]@seqNum@[11]Cantidad:[21]@cantidadProducto@",
					PLANTILLA_7_LINEA_4 									= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId@";

	//plantillas para recibo de tarjetas presentes
	private String 	PLANTILLA_CARDSP_LINEA_1 								= "[1]Tarjeta:[10]@cuentaEnmascarada@[28]@abrev@",
					PLANTILLA_CARDSP_LINEA_2 								= "[1]Seq:[6]@seqNum@",
					PLANTILLA_CARDSP_LINEA_3 								= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_CARDSP_LINEA_41 								= "[1]Ptos:[7]@puntosCanje@",			//Tajeta con monedero
					PLANTILLA_CARDSP_LINEA_42 								= "[1]Programa:[11]@programa@",			//Tajeta con divisa
					PLANTILLA_CARDSP_LINEA_5 								= "[1]Ref:[6]@numeroReferencia@[15]Autor:[24]@authId@",
					PLANTILLA_CARDSP_LINEA_6 								= "[1]Monto Divisa:[15]@montoDescuento@ @nombre@";

	/**
	 * Unlike the card groups, the Autor field uses authId17 (position 17). In LINEA_3_1 the prefix
	 * "Pago OLBPos: " fills columns 1-13 and the amount starts at 14. A later marker can move the
	 * cursor back, so an amount longer than 8 characters has its tail overwritten by the [22]
	 * space and the name. For example, "1.234,56" fills columns 14-21 exactly, and the name starts
	 * at 23.
	 */
	private String 	PLANTILLA_C2P_LINEA_1 									= "[1]Banco:[8]@nombreBancoCo@[24]@abrev@",
					PLANTILLA_C2P_LINEA_1_PROD 								= "[1]Banco:[8]@nombreBancoCo@[24]@cardName@ @abrev@",
					PLANTILLA_C2P_LINEA_2 									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_C2P_LINEA_3 									= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_C2P_LINEA_3_1 								= "[1]Pago OLBPos: @montoDiferencia@[22] @nombre@",
					PLANTILLA_C2P_LINEA_4 									= "[1]Ref:[6]@numeroReferencia@[19]Autor:[25]@authId17@",
					PLANTILLA_C2P_LINEA_5 									= "[1]Telefono:[11]@telefonoEnmascarado@";

	/**
	 * Zelle layout: the PROD variant inserts cardName before abrev at column 26, and the Ref line
	 * carries no Autor field.
	 */
	private String 	PLANTILLA_ZELLE_LINEA_1 								= "[1]Banco:[8]@nombreBancoCo@[26]@abrev@",
					PLANTILLA_ZELLE_LINEA_1_PROD 							= "[1]Banco:[8]@nombreBancoCo@[26]@cardName@ @abrev@",
					PLANTILLA_ZELLE_LINEA_2 								= "[1]Seq:[6]@seqNum@",
					PLANTILLA_ZELLE_LINEA_3 								= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_ZELLE_LINEA_4 								= "[1]Ref:[6]@numeroReferencia@";

	/**
	 * Uses nombreBancoCl (position 37) instead of nombreBancoCo. The client and merchant phone
	 * lines read positions 39 and 40.
	 */
	private String 	PLANTILLA_P2C_LINEA_1									= "[1]Banco:[8]@nombreBancoCl@[24]@abrev@",
					PLANTILLA_P2C_LINEA_2									= "[1]Seq:[6]@seqNum@",
					PLANTILLA_P2C_LINEA_3									= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_P2C_LINEA_3_1 								= "[1]Pago OLBPos: @montoDiferencia@ @nombre@",
					PLANTILLA_P2C_LINEA_4 									= "[1]Ref:[6]@numeroReferencia@[19]Autor:[25]@authId@",
					PLANTILLA_P2C_LINEA_5 									= "[1]Telef Cl:[11]@telefonoClEnmascarado@",
					PLANTILLA_P2C_LINEA_6 									= "[1]Telef Co:[11]@telefonoCoEnmascarado@";

	/**
	 * The Cuenta Orig and Cuenta Dest lines reuse the phone placeholders, so they print positions
	 * 39 and 40.
	 */
	private String 	PLANTILLA_TRANSF_LINEA_1 								= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_TRANSF_LINEA_2 								= "[1]Seq:[6]@seqNum@",
					PLANTILLA_TRANSF_LINEA_3 								= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_TRANSF_LINEA_4 								= "[1]Cuenta Orig:[14]@telefonoClEnmascarado@",
					PLANTILLA_TRANSF_LINEA_5								= "[1]Cuenta Dest:[14]@telefonoCoEnmascarado@";

	//plantillas para recibo de Biopagos
	private String 	PLANTILLA_BIOPAGO_LINEA_1 								= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_BIOPAGO_LINEA_2 								= "[1]Seq:[6]@seqNum@",
					PLANTILLA_BIOPAGO_LINEA_3 								= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_BIOPAGO_LINEA_4 								= "[1]Ref:[6]@numeroReferencia@[15]Autor:[22]@authId17@",
					PLANTILLA_BIOPAGO_LINEA_5 								= "[1]Origen de Fondos:",
					PLANTILLA_BIOPAGO_LINEA_6 								= "[1]Banco: [8]@bancoOrigenFondos@",
					PLANTILLA_BIOPAGO_LINEA_7 								= "[1]Cuenta:[8]@tipoCuentaDesc@";

	//plantillas para recibo de Criptopago
	private String 	PLANTILLA_CRIPTO_LINEA_1 								= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_CRIPTO_LINEA_2 								= "[1]Seq:[6]@seqNum@",
					PLANTILLA_CRIPTO_LINEA_3 								= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_CRIPTO_LINEA_4 								= "[1]Ref:",
					PLANTILLA_CRIPTO_LINEA_5								= "[1]@numeroReferencia@",
					PLANTILLA_CRIPTO_LINEA_6								= "[1]Criptomoneda utilizada: @tipoCriptomoneda@",
					PLANTILLA_CRIPTO_LINEA_7 								= "[1]Monto:[9]@donacion@",
					PLANTILLA_CRIPTO_LINEA_8								= "[1]Pago OLBPos: @montoDiferencia@";

	/**
	 * No Ref line here; the authorization prints alone from authId17, followed by the masked phone
	 * from position 39.
	 */
	private String 	PLANTILLA_LIBREPAGO_LINEA_1 							= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_LIBREPAGO_LINEA_2 							= "[1]Seq:[6]@seqNum@",
					PLANTILLA_LIBREPAGO_LINEA_3 							= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_LIBREPAGO_LINEA_4 							= "[1]Autor:[9]@authId17@",
					PLANTILLA_LIBREPAGO_LINEA_5 							= "[1]Telefono:[11]@telefonoEnmascarado@";

	/**
	 * Same as the LibrePago layout without the phone line.
	 */
	private String 	PLANTILLA_PRESIDENTS_LINEA_1 							= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_PRESIDENTS_LINEA_2 							= "[1]Seq:[6]@seqNum@",
					PLANTILLA_PRESIDENTS_LINEA_3 							= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_PRESIDENTS_LINEA_4 							= "[1]Autor:[9]@authId17@";

	/**
	 * The line set matches the LibrePago layout line for line.
	 */
	private String 	PLANTILLA_PETROQPON_LINEA_1 							= "[1]Tipo:[7]@cardName@[24]@abrev@",
					PLANTILLA_PETROQPON_LINEA_2 							= "[1]Seq:[6]@seqNum@",
					PLANTILLA_PETROQPON_LINEA_3 							= "[1]Monto:[9]@montoCompra@ @nombre@",
					PLANTILLA_PETROQPON_LINEA_4 							= "[1]Autor:[9]@authId17@",
					PLANTILLA_PETROQPON_LINEA_5 							= "[1]Telefono:[11]@telefonoEnmascarado@";

	//Linea donde se muestra la comision
	private String 	PLANTILLA_LINEA_Comision								= "[1]Com:[6]@comisionCashback@";

	//Linea donde se muestra la donacion
	private String 	PLANTILLA_LINEA_Donacion								= "[1]Donacion:[11]@donacion@";

	//Linea donde se muestra la fecha
	private String 	PLANTILLA_LINEA_F 										= "[1]Fecha:[8]@fechaMS@[19]Hora:[25]@horaMS@";

	/**
	 * Maps each placeholder name to a 1-based position in valoresTag, and formatear reads index
	 * position-1. Insertion order is kept, and that order is the order in which formatear
	 * substitutes. Positions reach 104, so an array must have at least 104 entries for every
	 * placeholder to resolve.
	 */
	public Map<String, Integer> listaCampos 								= new LinkedHashMap<String, Integer>();

	/**
	 * Fills listaCampos. Several names share a position: 10, 11, 19, 31, 37 and 39 each serve two
	 * or three names. Changing a position here changes every template that uses any name on that
	 * position.
	 */
	public FormateadorTransacciones()
	{
		//Ejemplo para los campos [X] significa que se encutra en la posicion X en el array
		//Campo                     				[X]
		listaCampos.put("cuentaEnmascarada", 		new Integer("3"));
		listaCampos.put("cardName", 	 			new Integer("4"));
		listaCampos.put("seqNum", 		 			new Integer("8"));
		listaCampos.put("montoCompra", 				new Integer("5"));
		listaCampos.put("montoAvance", 				new Integer("27"));
		listaCampos.put("montoDescuento", 			new Integer("18"));
		listaCampos.put("montoDiferencia", 			new Integer("19"));
		listaCampos.put("montoDsctoPayment", 		new Integer("32"));
		listaCampos.put("numeroReferencia", 		new Integer("23"));
		listaCampos.put("authId", 		 			new Integer("24"));
		listaCampos.put("fechaMS", 		 			new Integer("12"));
		listaCampos.put("horaMS", 		 			new Integer("13"));
		listaCampos.put("codAfiliacion", 			new Integer("22"));
		listaCampos.put("terminalID", 		 		new Integer("21"));
		listaCampos.put("codigoProducto", 	 		new Integer("28"));
		listaCampos.put("cuotas", 				 	new Integer("31"));
		listaCampos.put("comisionCashback", 		new Integer("35"));	//opcion para publicar o no
		listaCampos.put("donacion", 		 		new Integer("36"));	//opcion para publicar o no
		listaCampos.put("tipoTarjeta", 		 		new Integer("16"));
		listaCampos.put("authId17", 		 		new Integer("17"));
		listaCampos.put("telefonoEnmascarado", 		new Integer("39"));
		listaCampos.put("telefonoCoEnmascarado",	new Integer("40"));
		// Same position as telefonoEnmascarado, so the P2C client phone and the C2P phone print
		// the same entry.
		listaCampos.put("telefonoClEnmascarado",	new Integer("39"));
		listaCampos.put("nombreBanco", 		 		new Integer("37"));
		listaCampos.put("nombreBancoCo", 		 	new Integer("11"));
		listaCampos.put("nombreBancoCl", 		 	new Integer("37"));
		listaCampos.put("bancoOrigenFondos", 		new Integer("11"));
		listaCampos.put("nombre", 		 			new Integer("10"));
		listaCampos.put("tipoCuentaDesc", 			new Integer("7"));
		listaCampos.put("puntosCanje",				new Integer("31"));	//Puntos de canje
		listaCampos.put("tipoTarjetaDesc", 			new Integer("10"));
		listaCampos.put("tipoCriptomoneda", 		new Integer("38")); //tipo de criptomoneda utilizada al momento del pago.
		// Positions 100 to 104 sit past the other fields, so arrays shorter than 104 entries make
		// formatear return "" for any line using these names.
		listaCampos.put("abrev",					new Integer("100"));
		listaCampos.put("montoCompraAvance",		new Integer("101"));
		listaCampos.put("montoCompraDcto",			new Integer("102"));
		listaCampos.put("cantidadProducto",			new Integer("103"));
		listaCampos.put("tipoOtrosMedios",			new Integer("104"));
		listaCampos.put("programa",					new Integer("20"));
		listaCampos.put("tipoCuenta",				new Integer("31"));	//cuenta de tarjeta de divisas
		listaCampos.put("montoServicios",			new Integer("19"));
	}

	/**
	 * Prints the five card lines, then a donation line whenever DatosDonacion.isOpcionesActivas()
	 * is true, without checking the donation value, and the date/time line only when indicaFecha
	 * is set.
	 */
	public String armarPlantilla1(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_1_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_1_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_1_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_1_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_1_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas()) {
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			// formatear and generarLinea catch their own failures, so this is reached only by code
			// outside them. The partial buffer is discarded, so the caller gets "" rather than a
			// truncated receipt.
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * indicaBiopago drops the Tarjeta line. indicaComision adds the commission line from position
	 * 35. The donation line needs active options and a non-empty entry at index 35. A null there
	 * throws NullPointerException, and the whole receipt becomes "".
	 */
	public String armarPlantilla2(boolean indicaFecha, String [] valoresTag, boolean indicaComision, boolean indicaBiopago) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			if(!indicaBiopago){
				//genera primera linea
				linea = formatear(PLANTILLA_2_LINEA_1, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}
			//genera segunda linea
			linea = formatear(PLANTILLA_2_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_2_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_2_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_2_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			if(indicaComision){	//para las trx de Cashback
				//genera linea de comision
				linea = formatear(PLANTILLA_LINEA_Comision, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && valoresTag[35].length() > 0){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * The commission line, when indicaComision is set, is placed between the Avance line and the
	 * Ref/Autor line, not at the end.
	 */
	public String armarPlantilla3(boolean indicaFecha, String [] valoresTag, boolean indicaComision) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_3_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_3_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_3_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_3_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_3_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera sexta linea
			linea = formatear(PLANTILLA_3_LINEA_6, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			if(indicaComision){	//para las trx de Cashback
				//genera linea de comision
				linea = formatear(PLANTILLA_LINEA_Comision, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera septima linea
			linea = formatear(PLANTILLA_3_LINEA_7, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && valoresTag[35].length() > 0){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * With isDescuentoPayment, the "Monto Dcto" line is inserted right after Monto and before the
	 * PL line. The donation line appears only when Conversion.formatMontoDouble gives a nonzero
	 * value for index 35.
	 */
	public String armarPlantilla4(boolean indicaFecha, String [] valoresTag, boolean isDescuentoPayment) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_4_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_4_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_4_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_4_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//descuento payment agrega una nueva linea
			if (isDescuentoPayment){
				linea = formatear(PLANTILLA_4_LINEA_D, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera quinta linea
			linea = formatear(PLANTILLA_4_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera sexta linea
			linea = formatear(PLANTILLA_4_LINEA_6, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera septima linea
			linea = formatear(PLANTILLA_4_LINEA_7, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && Conversion.formatMontoDouble(valoresTag[35]) != 0d){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Card layout with an extra Cuotas line after Ref/Autor. The donation line is gated on a
	 * nonzero parsed amount at index 35.
	 */
	public String armarPlantilla5(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_5_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_5_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_5_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_5_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_5_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera sexta linea
			linea = formatear(PLANTILLA_5_LINEA_6, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && Conversion.formatMontoDouble(valoresTag[35]) != 0d){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * indicaCheque takes precedence when both flags are true. When neither is true, linea keeps
	 * its initial "" and the receipt starts with a blank line.
	 */
	public String armarPlantilla6(boolean indicaFecha, String [] valoresTag, boolean indicaCheque, boolean indicaEfectivo) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			if (indicaCheque)
				linea = formatear(PLANTILLA_6_LINEA_Cheque, valoresTag);
			else if (indicaEfectivo)
				linea = formatear(PLANTILLA_6_LINEA_Efectivo, valoresTag);

			// Appended even when neither branch above ran, which keeps the line count the same for
			// every flag combination.
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_6_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_6_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_6_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_6_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && Conversion.formatMontoDouble(valoresTag[35]) != 0d){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Product layout with no amount line. The donation line follows the same nonzero-amount rule
	 * as armarPlantilla4.
	 */
	public String armarPlantilla7(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_7_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_7_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_7_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_7_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && Conversion.formatMontoDouble(valoresTag[35]) != 0d){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * The fourth line depends on the first array entry. A value starting with "3" prints
	 * redemption points (position 31). Any other value prints the programa name (position 20) with
	 * a currency suffix chosen by tipoCuenta (position 31).
	 */
	public String armarPlantillaCards(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		int indice 									= 0;
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_CARDSP_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_CARDSP_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_CARDSP_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			if(valoresTag[0].startsWith("3")){			//monedero
				linea = formatear(PLANTILLA_CARDSP_LINEA_41, valoresTag);
			}else{										//divisas
				// pos is reused: first it locates tipoCuenta, then programa. After this block it
				// still points at programa, which is the slot overwritten in the copy.
				int pos = listaCampos.get("tipoCuenta")-1;
				String tipoCuenta = valoresTag[pos];
				pos = listaCampos.get("programa")-1;
				String programa = valoresTag[pos];
				// Example: tipoCuenta "4" and programa "Oro" give "Oro Dólares". Any code other
				// than "5" or "4", including an empty one, gets " Euros". A null tipoCuenta throws
				// and empties the receipt.
				if(tipoCuenta.equals("5")){
					programa = programa + " Bs.";
				}else if(tipoCuenta.equals("4")){
					programa = programa + " Dólares";
				}else{
					programa = programa + " Euros";
				}
				// The suffixed value goes into a copy, so the caller's array keeps the original.
				String[] valoresLinea = valoresTag.clone();
				valoresLinea[pos] = programa;
				linea = formatear(PLANTILLA_CARDSP_LINEA_42, valoresLinea);
			}
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_CARDSP_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			indice = listaCampos.get("nombre")-1;

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && Conversion.formatMontoDouble(valoresTag[35]) != 0d){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * The output matches armarPlantilla1 line for line, including a donation line whenever options
	 * are active, whatever the amount.
	 */
	public String armarPlantillaPrepago(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_1_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_1_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_1_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_1_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_1_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas()){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		}  catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Starts with the tipoOtrosMedios line (position 104) instead of a card or cheque line, then
	 * continues with Seq, Monto and Ref/Autor from the sixth group.
	 */
	public String armarPlantillaOMP(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_6_LINEA_OtrosMedios, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_6_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_6_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_6_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas() && Conversion.formatMontoDouble(valoresTag[35]) != 0d){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * The Monto line appears only when the amount at index 4 (montoCompra) is nonzero. The "Pago
	 * OLBPos" difference line, borrowed from the crypto layout, appears only when index 18
	 * (montoDiferencia) is strictly positive, so a negative difference prints nothing.
	 */
	public String armarPlantillaOLB(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_1_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_1_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_1_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			double dbAux = Conversion.formatMontoDouble(valoresTag[4]);
			// A zero amount skips the line entirely instead of printing a zero; for example,
			// "0,00" would be skipped if it parses to 0.
			if (dbAux != 0d){
				linea = formatear(PLANTILLA_1_LINEA_4, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}
			// diferencia de pago
			dbAux = Conversion.formatMontoDouble(valoresTag[18]);
			// Uses > 0, unlike the != 0 test on the amount above, so a negative montoDiferencia
			// prints no difference line.
			if (dbAux > 0){
				linea = formatear(PLANTILLA_CRIPTO_LINEA_8, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera quinta linea
			linea = formatear(PLANTILLA_1_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas()){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
            if (indicaFecha){
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
            }

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * The length check reads index 8, so a null there throws NullPointerException and the catch
	 * returns an empty receipt. Both branches format the same first line.
	 */
	public String armarPlantillaBiopago(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			if(valoresTag[8].length() == 0){
				//genera primera linea
				linea = formatear(PLANTILLA_BIOPAGO_LINEA_1, valoresTag);
			}else{
				//genera primera linea
				linea = formatear(PLANTILLA_BIOPAGO_LINEA_1, valoresTag);
			}
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_BIOPAGO_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_BIOPAGO_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_BIOPAGO_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			// The "Origen de Fondos" header and the bank line are added only when index 10
			// (bancoOrigenFondos, position 11) is non-empty. The account-type line after them is
			// always printed.
			if(!valoresTag[10].equals("")){			//si el banco de origen viene se agrega la linea de origen de fondos
				//genera quinta linea
				linea = formatear(PLANTILLA_BIOPAGO_LINEA_5, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);

				//genera sexta linea
				linea = formatear(PLANTILLA_BIOPAGO_LINEA_6, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera linea de la cuenta
			linea = formatear(PLANTILLA_BIOPAGO_LINEA_7, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera linea de donacion
			if (DatosDonacion.isOpcionesActivas()){
				linea = formatear(PLANTILLA_LINEA_Donacion, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Output starts with an empty line. The first text line uses the PROD template, which adds
	 * cardName, when the first entry is exactly "161" or when index 19 contains "OLBPOS" in any
	 * letter case. Otherwise it uses the plain bank line. No donation line is produced in this
	 * layout.
	 */
	public String armarPlantillaC2P(boolean indicaFecha, String [] valoresTag, boolean indicaCheque, boolean indicaEfectivo) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea en blanco
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera siguiente linea	OLBPOS
			if (valoresTag[0].equals("161"))
				linea = formatear(PLANTILLA_C2P_LINEA_1_PROD, valoresTag);
			else if(valoresTag[19].toUpperCase().indexOf("OLBPOS") > -1)		//plantilla PagoMovil OLB
				linea = formatear(PLANTILLA_C2P_LINEA_1_PROD, valoresTag);
			else											//plantilla normal
				linea = formatear(PLANTILLA_C2P_LINEA_1, valoresTag);
			// Index 19 is the slot listaCampos assigns to programa. Both OLBPOS tests rely on
			// toUpperCase, so "OlbPos" and "olbpos" also match.
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_C2P_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			// si hay monto se agrega la linea
			double dbAux = Conversion.formatMontoDouble(valoresTag[4]);
			// Omits the Monto line for a zero amount. The Ref/Autor and phone lines are still
			// printed.
			if (dbAux != 0d){
				//genera tercera linea
				linea = formatear(PLANTILLA_C2P_LINEA_3, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}
			// When the OLBPOS marker is present, the adjustment line with montoDiferencia
			// (position 19) follows the amount line, even if the amount line was skipped.
			if(valoresTag[19].toUpperCase().indexOf("OLBPOS") > -1){	//si es una transacción de PagoMovil OlbPoss entonces muestra el monto de ajuste que se realizó.
				linea = formatear(PLANTILLA_C2P_LINEA_3_1, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera cuarta linea
			linea = formatear(PLANTILLA_C2P_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_C2P_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Same first-line choice and zero-amount rule as armarPlantillaC2P. There is no adjustment
	 * line, and the Ref line has no authorization code.
	 */
	public String armarPlantillaZelle(boolean indicaFecha, String [] valoresTag, boolean indicaCheque, boolean indicaEfectivo) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		try{
			//genera primera linea en blanco
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera siguiente linea	OLBPOS
			if (valoresTag[0].equals("161"))
				linea = formatear(PLANTILLA_ZELLE_LINEA_1_PROD, valoresTag);
			else if(valoresTag[19].toUpperCase().indexOf("OLBPOS") > -1)		//plantilla PagoMovil OLB
				linea = formatear(PLANTILLA_ZELLE_LINEA_1_PROD, valoresTag);
			else											//plantilla normal
				linea = formatear(PLANTILLA_ZELLE_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_ZELLE_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			// si hay monto se agrega la linea
			double dbAux = Conversion.formatMontoDouble(valoresTag[4]);
			if (dbAux != 0d){
				//genera tercera linea
				linea = formatear(PLANTILLA_ZELLE_LINEA_3, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera cuarta linea
			linea = formatear(PLANTILLA_ZELLE_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * The bank line is always the plain client-bank variant. The OLBPOS adjustment line follows
	 * the same case-insensitive index 19 test as in armarPlantillaC2P, and two phone lines close
	 * the body.
	 */
	public String armarPlantillaP2C(boolean indicaFecha, String [] valoresTag, boolean indicaCheque, boolean indicaEfectivo) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		int indice 									= 0;
		try{
			//genera primera linea en blanco
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera siguiente linea
			linea = formatear(PLANTILLA_P2C_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_P2C_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			// si hay monto se agrega la linea
			double dbAux = Conversion.formatMontoDouble(valoresTag[4]);
			if (dbAux != 0d){
				//genera tercera linea
				linea = formatear(PLANTILLA_P2C_LINEA_3, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}
			if(valoresTag[19].toUpperCase().indexOf("OLBPOS") > -1){	//si es una transacción de PagoMovil OlbPoss entonces muestra el monto de ajuste que se realizó.
				linea = formatear(PLANTILLA_P2C_LINEA_3_1, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera cuarta linea
			linea = formatear(PLANTILLA_P2C_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_P2C_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera sexta linea
			linea = formatear(PLANTILLA_P2C_LINEA_6, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			indice = listaCampos.get("tipoTarjeta")-1;

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Begins with an empty line. The amount line is dropped for a zero amount, and the origin and
	 * destination lines print positions 39 and 40 through the phone placeholders.
	 */
	public String armarPlantillaTransferencia(boolean indicaFecha, String [] valoresTag, boolean indicaCheque, boolean indicaEfectivo) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		int indice 									= 0;
		try{
			//genera primera linea en blanco
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera siguiente linea
			linea = formatear(PLANTILLA_TRANSF_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_TRANSF_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			// si hay monto se agrega la linea
			double dbAux = Conversion.formatMontoDouble(valoresTag[4]);
			if (dbAux != 0d){
				//genera tercera linea
				linea = formatear(PLANTILLA_TRANSF_LINEA_3, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera cuarta linea
			linea = formatear(PLANTILLA_TRANSF_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_TRANSF_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			indice = listaCampos.get("tipoTarjeta")-1;

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * The amount line needs a strictly positive amount, unlike the != 0 rule elsewhere. The
	 * difference line appears when montoDiferencia is positive. The reference is split into a
	 * label line and a value line, so a long reference gets up to 41 columns of its own.
	 */
	public String armarPlantillaCripto(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		// These two reads run before the try. A short array, or an exception from
		// Conversion.formatMontoDouble, therefore propagates to the caller instead of producing an
		// empty receipt.
		double dbAux = Conversion.formatMontoDouble(valoresTag[4]);
		double dbAuxS = Conversion.formatMontoDouble(valoresTag[18]);
		try{
			// A null at index 8 throws NullPointerException inside the try and empties the
			// receipt. Either branch prints the same first line.
			if(valoresTag[8].length() == 0){
				//genera primera linea
				linea = formatear(PLANTILLA_CRIPTO_LINEA_1, valoresTag);
			}else{
				//genera primera linea
				linea = formatear(PLANTILLA_CRIPTO_LINEA_1, valoresTag);
			}
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_CRIPTO_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			// si hay monto se agrega la linea
			if (dbAux > 0d){
				//genera tercera linea
				linea = formatear(PLANTILLA_CRIPTO_LINEA_3, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}
			//diferencia de pago
			if (dbAuxS > 0){
				linea = formatear(PLANTILLA_CRIPTO_LINEA_8, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

			//genera cuarta linea
			linea = formatear(PLANTILLA_CRIPTO_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_CRIPTO_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera sexta linea
			linea = formatear(PLANTILLA_CRIPTO_LINEA_6, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera septima linea
			linea = formatear(PLANTILLA_CRIPTO_LINEA_7, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Four fixed lines and the optional date. No amount test and no donation line apply here.
	 */
	public String armarPlantillaPresidents(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		int indice 									= 0;
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_PRESIDENTS_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_PRESIDENTS_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_PRESIDENTS_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_PRESIDENTS_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			indice = listaCampos.get("tipoTarjeta")-1;

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Five fixed lines ending with the masked phone, plus the optional date/time line.
	 */
	public String armarPlantillaLibrePago(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		int indice 									= 0;
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_LIBREPAGO_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_LIBREPAGO_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_LIBREPAGO_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_LIBREPAGO_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_LIBREPAGO_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			indice = listaCampos.get("tipoTarjeta")-1;

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}

	/**
	 * Same line sequence as armarPlantillaLibrePago: type, sequence, amount, authorization and
	 * phone, then the optional date.
	 */
	public String armarPlantillaPetroQpon(boolean indicaFecha, String [] valoresTag) {
		StringBuffer trxFormateada 					= new StringBuffer();
		String linea 								= "";
		int indice 									= 0;
		try{
			//genera primera linea
			linea = formatear(PLANTILLA_PETROQPON_LINEA_1, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera segunda linea
			linea = formatear(PLANTILLA_PETROQPON_LINEA_2, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera tercera linea
			linea = formatear(PLANTILLA_PETROQPON_LINEA_3, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera cuarta linea
			linea = formatear(PLANTILLA_PETROQPON_LINEA_4, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera quinta linea
			linea = formatear(PLANTILLA_PETROQPON_LINEA_5, valoresTag);
			trxFormateada.append(linea).append(Util.NEWLINE);

			//genera ultima linea
			if (indicaFecha) {
				linea = formatear(PLANTILLA_LINEA_F, valoresTag);
				trxFormateada.append(linea).append(Util.NEWLINE);
			}

		} catch (Exception e) {
			log.error("", e);
			trxFormateada 							= new StringBuffer("");
		}
		return trxFormateada.toString();
	}
	public String formatear(String lineaFormatear, String [] valoresTag) {
		String linea = "";
		try {
			String campo 							= "";
			String valor 							= "";
			for (Map.Entry<String, Integer> entry : listaCampos.entrySet()) {
		        campo 								= "@" + entry.getKey() + "@";
		        // Skipping absent placeholders before touching the array means a short array fails
		        // only for names the template actually uses.
		        if(lineaFormatear.indexOf(campo) == -1){
		        	continue;
		        }
		        // Position minus one gives the index; for example, seqNum at position 8 reads
		        // valoresTag[7]. An index past the end throws, and the catch below returns "" for
		        // the line. The calling method still appends that "" with a newline, which leaves
		        // a blank line.
		        valor 								= valoresTag[entry.getValue().intValue()-1];
		        // A null entry leaves the literal @name@ text in the line, and it is then printed
		        // like ordinary template text.
		        if (valor == null) {
		        	continue;
		        }
		        // Values are trimmed, so padding in the source array never shifts the columns set
		        // by the markers.
		        lineaFormatear 						= Util.replace(lineaFormatear, campo, valor.trim());
			}
		}catch(Exception e){
			log.error("",e);
			return "";
		}
		try{
			// generarLinea catches its own errors and returns "", so this catch seldom fires. The
			// result here is either a 41-character line or "".
			linea = generarLinea(lineaFormatear);
		}catch(Exception e){
			log.error("",e);
		}
		return linea;
	}

	/**
	 * Renders one substituted template into a 42-character buffer prefilled with underscores. Each
	 * [n] sets the write cursor, and every other character is written at the cursor, which then
	 * advances. Column 0 is cut off and underscores become spaces, so the result is always 41
	 * characters or "" on error.
	 */
	private String generarLinea(String lineaFormatear) {
		String linea 								= "";
		boolean tag 								= false;
		int posLinea								= 0;
		int index 									= 0;
		String posc 								= "";
		try{
			// Only the whole template is trimmed, so leading blanks before the first marker are
			// removed and inner spaces are kept.
			char[] aux 								= lineaFormatear.trim().toCharArray();
			// The underscore fill marks cells never written. This lets unwritten cells become
			// spaces at the end while a written space stays a space.
			char[] charLinea 						= new char[CANT_MAX_CARACT];
			for (index=0; index < CANT_MAX_CARACT; index++) {
				charLinea[index] 					= '_';
			}

			linea 									= "";
			for (index=0; index < aux.length; index++) {
				// The bracket tests run before the width test. After the cursor passes column 41,
				// the next non-bracket character, even a marker digit, hits the break, so the rest
				// of the template is dropped and no later marker can bring the cursor back.
				if (aux[index] == '[') {
					tag 							= true;
					posc 							= "";
					continue;

				} else if (aux[index] == ']') {
					tag 							= false;
					// A marker may move the cursor backwards and overwrite earlier text. An empty
					// or non-numeric marker such as "[]" throws NumberFormatException, and the
					// method returns "".
					posLinea 						= Integer.parseInt(posc);
					continue;

				} else if (posLinea >= CANT_MAX_CARACT) {
					// se trunca el texto que excede el ancho de la linea
					break;
				}

				if (tag) {
					// Spaces inside a marker are dropped, so "[ 9]" acts as [9]. Any other
					// non-digit makes parseInt fail.
					posc 							+= String.valueOf(aux[index]).trim();
				} else {
					// Writes happen only while posLinea is below 42, because the width test above
					// breaks first. A negative marker would throw here, and the method would
					// return "".
					charLinea[posLinea] 			= aux[index];
					posLinea++;
				}
			}
			linea 									= String.valueOf(charLinea);
			// Dropping index 0 shifts everything left by one, so marker [1] becomes the first
			// printed character. For example, "[1]Ref:" starts the printed line with "Ref:".
			linea 									= linea.substring(1);
			// This also turns any underscore that came from a field value into a space, not only
			// the unwritten cells.
			linea 									= Util.replace(linea, "_", " ");
		}catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
		return linea;
	}

}
