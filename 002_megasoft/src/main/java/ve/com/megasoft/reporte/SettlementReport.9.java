package ve.com.megasoft.reporte;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

/**
 * Base for settlement reports. It sums each transaction into 30-slot arrays where an even slot
 * holds an amount and the next odd slot holds its count, then prints the totals with
 * renglonTotales.
 */
public abstract class SettlementReport {
	
	 private static final Logger log = LogManager.getLogger(SettlementReport.class);
	 
	 protected String espacioEntreCampo = " ";
	 protected int longMaxDeCampo = 17;
	 protected int longMaxDeTexto = 11;
	 protected String moneda;
	 protected String finLinea = "";
	 protected String[] campos = new String[40];
	 private boolean tituloPrincipal = false;
	 
	//Totales únicos generales Criptomonedas
	 protected double[] totalCripto = new double[30];
	 protected double[] totalCriptoBanco = new double[30];
	 
	//Totales únicos generales PetroApp
	 protected double[] totalPetro = new double[30];
	 protected double[] totalPetroBanco = new double[30];

	//variable para validar si hubo transacciones en Petros o Criptos
	public boolean flagCripto = false;
	public boolean flagPetro = false;
	
	//Totales por marca y moneda
	 protected Map<String,double[]> totalCreditoMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalCreditoMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalDebitoMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalDebitoMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalVisaMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalVisaMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalMasterMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalMasterMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalCestaMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalCestaMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalTicketMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalTicketMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalVisaElectronMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalVisaElectronMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalSodexhoMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalSodexhoMonedaBanco = new LinkedHashMap<String,double[]>();
	 /**
	  * These crypto and PetroApp maps are HashMaps, so their currencies have no set order, unlike
	  * the LinkedHashMaps above, which keep the order in which each currency first appeared.
	  */
	 protected Map<String,double[]> totalCriptoMoneda = new HashMap<String,double[]>();
	 protected Map<String,double[]> totalCriptoMonedaBanco = new HashMap<String,double[]>();
	 /**
	  * Both sumarizarCriptomoneda and sumarizarPetroApp add into this one map, so a currency used
	  * by both holds their combined totals.
	  */
	 protected Map<String,double[]> totalCriptoGeneral = new HashMap<String,double[]>();
	 protected Map<String,double[]> totalPetroMoneda = new HashMap<String,double[]>();
	 protected Map<String,double[]> totalPetroMonedaBanco = new HashMap<String,double[]>();
	 protected Map<String,double[]> totalPresidentsMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalPresidentsMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalLibrePagoMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalLibrePagoMonedaBanco = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalCardsMoneda = new LinkedHashMap<String,double[]>();
	 protected Map<String,double[]> totalCardsMonedaBanco = new LinkedHashMap<String,double[]>();
	 
	

	/**
	 * @param amount Monto de la venta Criptomoneda
	 * @param indice Indica el indice de posicion del arreglo (compra, anulacion, etc)
	 * @param amountServicios Monto de servicios
	 * */
	 protected void sumarizarCriptomoneda(double amount, int indice, double amountServicios) {
			
		// The amount parameter only feeds the general totals and the remittance amounts. The
		// per-currency maps below take their amount from campos[35] instead.
		if (amount > 0) {
			// The count goes in indice+1 and the amount in indice, so indice must be even and at
			// most 28.
			totalCripto[indice+1]++;
			totalCripto[indice] += amount;
			totalCriptoBanco[indice+1]++;
			totalCriptoBanco[indice] += amount;
		
			actualizarMontosRemesa(indice, amount,"criptomoneda");
		}
		if (amountServicios > 0) {
			// Service charges always go in slots 6 and 7, whatever indice is, and are passed to
			// the remittance as index 4.
			totalCripto[7]++;
			totalCripto[6] += amountServicios;
			totalCriptoBanco[7]++;
			totalCriptoBanco[6] += amountServicios;
			actualizarMontosRemesa(4, amountServicios,"criptomoneda");
		}
		
		double totales[] = null;
		
		// The currency key is campos[37]. A parse failure on campos[35] is not caught here and
		// stops the method partway through, so some maps are updated and others are not.
		if (totalCriptoMonedaBanco.containsKey(campos[37])) {
			totales = totalCriptoMonedaBanco.get(campos[37]);
		} else {
			// A new array starts at all zeros. It goes into the map with put, so the next call for
			// the same currency finds it.
			totales = new double[30];
			System.arraycopy(totales, 0, totales, 0, 30);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		// The count is raised even when amount was zero or negative and the general totals were
		// skipped.
		totales[indice + 1]++;
		totalCriptoMonedaBanco.put(campos[37], totales);

		if (totalCriptoMoneda.containsKey(campos[37])) {
			totales = totalCriptoMoneda.get(campos[37]);
		} else {
			totales = new double[30];
			System.arraycopy(totales, 0, totales, 0, 30);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalCriptoMoneda.put(campos[37], totales);
		
		if (totalCriptoGeneral.containsKey(campos[37])) {
			totales = totalCriptoGeneral.get(campos[37]);
		} else {
			totales = new double[30];
			System.arraycopy(totales, 0, totales, 0, 30);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalCriptoGeneral.put(campos[37], totales);
		
		//se marca que hubo transacciones en criptomonedas
		if(!flagCripto) {
			flagCripto = true;
		}
	}

	/**
	 * @param amount Monto de la venta PetroApp
	 * @param indice Indica el indice de posicion del arreglo (compra, anulacion, etc)
	 * @param amountServicios Monto de servicios
	 * */
	 protected void sumarizarPetroApp(double amount, int indice, double amountServicios) {
			
		// Same layout and rules as sumarizarCriptomoneda. The per-currency totals come from
		// campos[35] under key campos[37].
		if (amount > 0) {
			totalPetro[indice+1]++;
			totalPetro[indice] += amount;
			totalPetroBanco[indice+1]++;
			totalPetroBanco[indice] += amount;
			actualizarMontosRemesa(indice, amount,"petroapp");
		}
		if (amountServicios > 0) {
			totalPetro[7]++;
			totalPetro[6] += amountServicios;
			totalPetroBanco[7]++;
			totalPetroBanco[6] += amountServicios;
			actualizarMontosRemesa(4, amountServicios,"petroapp");
		}
		
		double totales[] = null;
		
		if (totalPetroMonedaBanco.containsKey(campos[37])) {
			totales = totalPetroMonedaBanco.get(campos[37]);
		} else {
			totales = new double[30];
			System.arraycopy(totales, 0, totales, 0, 30);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalPetroMonedaBanco.put(campos[37], totales);

		if (totalPetroMoneda.containsKey(campos[37])) {
			totales = totalPetroMoneda.get(campos[37]);
		} else {
			totales = new double[30];
			System.arraycopy(totales, 0, totales, 0, 30);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalPetroMoneda.put(campos[37], totales);
		
		// PetroApp amounts also land in the map shared with crypto, as noted on the field.
		if (totalCriptoGeneral.containsKey(campos[37])) {
			totales = totalCriptoGeneral.get(campos[37]);
		} else {
			totales = new double[30];
			System.arraycopy(totales, 0, totales, 0, 30);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalCriptoGeneral.put(campos[37], totales);
		
		//se marca que hubo transacciones en PetroApp
		if(!flagPetro) {
			flagPetro = true;
		}		
		
	}
	
	 /**
	  * The amount parameter is not read. The amount is campos[17] and the currency key is
	  * campos[9]. The same pattern is used by every card-brand method below.
	  */
	 protected void sumarizarPresidents(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalPresidentsMonedaBanco.containsKey(campos[9])) {
				totales = totalPresidentsMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			// A value that fails to parse, including null, is logged and counted as 0. The
			// transaction count is still raised, so the count can grow while the amount stays the
			// same.
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			// The Banco map and the plain map get separate arrays, so a change to one never shows
			// in the other.
			totalPresidentsMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalPresidentsMoneda.containsKey(campos[9])) {
				totales = totalPresidentsMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalPresidentsMoneda.put(campos[9], totales);
	 }
	 
	 protected void sumarizarTicketMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalTicketMonedaBanco.containsKey(campos[9])) {
				totales = totalTicketMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalTicketMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalTicketMoneda.containsKey(campos[9])) {
				totales = totalTicketMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalTicketMoneda.put(campos[9], totales);
	 }
	 
	 protected void sumarizarCestaMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalCestaMonedaBanco.containsKey(campos[9])) {
				totales = totalCestaMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCestaMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalCestaMoneda.containsKey(campos[9])) {
				totales = totalCestaMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalCestaMoneda.put(campos[9], totales);
	 }
	 
	 protected void sumarizarVisaElectronMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalVisaElectronMonedaBanco.containsKey(campos[9])) {
				totales = totalVisaElectronMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalVisaElectronMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalVisaElectronMoneda.containsKey(campos[9])) {
				totales = totalVisaElectronMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalVisaElectronMoneda.put(campos[9], totales);
	 }
	 
	 protected void sumarizarSodexhoMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalSodexhoMonedaBanco.containsKey(campos[9])) {
				totales = totalSodexhoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalSodexhoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalSodexhoMoneda.containsKey(campos[9])) {
				totales = totalSodexhoMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalSodexhoMoneda.put(campos[9], totales);
	 }
	 
	 protected void sumarizarCreditoMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalCreditoMonedaBanco.containsKey(campos[9])) {
				totales = totalCreditoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCreditoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalCreditoMoneda.containsKey(campos[9])) {
				totales = totalCreditoMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCreditoMoneda.put(campos[9], totales);
		}
	 
	 protected void sumarizarDebitoMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalDebitoMonedaBanco.containsKey(campos[9])) {
				totales = totalDebitoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalDebitoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalDebitoMoneda.containsKey(campos[9])) {
				totales = totalDebitoMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}

			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalDebitoMoneda.put(campos[9], totales);
		}
	 
	 protected void sumarizarVisaMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalVisaMonedaBanco.containsKey(campos[9])) {
				totales = totalVisaMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalVisaMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalVisaMoneda.containsKey(campos[9])) {
				totales = totalVisaMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalVisaMoneda.put(campos[9], totales);
		}
	 
	 protected void sumarizarMasterMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalMasterMonedaBanco.containsKey(campos[9])) {
				totales = totalMasterMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalMasterMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalMasterMoneda.containsKey(campos[9])) {
				totales = totalMasterMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalMasterMoneda.put(campos[9], totales);
		}
	 
	 protected void sumarizarLibrePago(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalLibrePagoMonedaBanco.containsKey(campos[9])) {
				totales = totalLibrePagoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				// An empty campos[17] is skipped without logging and adds 0. A null still raises
				// an exception, which is caught and logged.
				if(!campos[17].equals("")) {
					dbAux = Double.parseDouble(campos[17]);
				}
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalLibrePagoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalLibrePagoMoneda.containsKey(campos[9])) {
				totales = totalLibrePagoMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalLibrePagoMoneda.put(campos[9], totales);
		}
	 
	 protected void sumarizarCards(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalCardsMonedaBanco.containsKey(campos[9])) {
				totales = totalCardsMonedaBanco.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCardsMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalCardsMoneda.containsKey(campos[9])) {
				totales = totalCardsMoneda.get(campos[9]);
			} else {
				totales = new double[30];
				System.arraycopy(totales, 0, totales, 0, 30);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCardsMoneda.put(campos[9], totales);
		}

	/**
	 * Does nothing in this class.
	 */
	protected void sumarizarDetalleMarca(double amount, int indice, String modoPago, double amountServicios) {
		
	}
	
	

	 /**
	  * Builds the text block for one total array. It returns "" when all 30 slots, amounts and
	  * counts together, add up to zero. An array that was never touched prints nothing.
	  */
	 protected String renglonTotales(String titulo, String pago, double[] total) {
		// Counts print with at least four digits, e.g. 7 becomes "0007". Counts above 9999 print
		// in full.
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		double mtoTotal = 0;
		for(int i = 0; i < total.length; i++) {
			mtoTotal += total[i];
		}
		if(mtoTotal == 0) {
			return "";
		}
		double cantTotal = 0;
		// The sum above was only the emptiness test. From here mtoTotal is rebuilt as the net
		// amount.
		mtoTotal = 0;
		// Set as a side effect whenever a block is printed.
		tituloPrincipal = true;
		renglon.append(pago + Util.NEWLINE);

		renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto) + espacioEntreCampo +
				formatter.format(total[1])
				+ espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto()
				.format(total[0])
				+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		// Counts of purchases and voids are both added, but void amounts are subtracted. E.g. 3
		// purchases for 150.00 and 1 void for 20.00 give a count of 4 and a net of 130.00.
		cantTotal += total[1];
		mtoTotal += total[0];

		renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto) + espacioEntreCampo +
		formatter.format(total[3]) + espacioEntreCampo + MyString.stringFormat("-"
				+ ConfiguracionVP.getFormatoMonto().format(total[2]) + espacioEntreCampo + moneda, longMaxDeCampo) 
				+ Util.NEWLINE);
		cantTotal += total[3];
		mtoTotal -= total[2];
		// The sign is chosen from the count before the donation rows are added. It then prefixes
		// the printed net amount.
		String signo = " ";
		if (cantTotal < 0)
			signo = "-";
		
		//DONACIONES
		if(total[27] > 0) {
		renglon.append(TextoEncabezado.DONACION.texto(longMaxDeTexto) + espacioEntreCampo
					+ formatter.format(total[27]) + espacioEntreCampo +
					MyString.stringFormat(ConfiguracionVP.getFormatoMonto().
							format(total[26]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
			cantTotal += total[27];
			mtoTotal += total[26];
		}
		
		//ANUL DONACIONES
		if(total[29] > 0) {
			renglon.append(TextoEncabezado.DONACION_ANUL.texto(longMaxDeTexto) + espacioEntreCampo
						+ formatter.format(total[29]) + espacioEntreCampo +
						MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[28]) 
						+ espacioEntreCampo + moneda, longMaxDeCampo)
						+ Util.NEWLINE);
				cantTotal += total[29];
				mtoTotal -= total[28];
			}

		renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto) + espacioEntreCampo +
			formatter.format(cantTotal) + espacioEntreCampo + 
			MyString.stringFormat(signo + ConfiguracionVP.getFormatoMonto().
					format(mtoTotal) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		
		// finLinea is empty by default. It is appended once, after the totals line.
		renglon.append(finLinea);
		return renglon.toString();
	}
	 
}
