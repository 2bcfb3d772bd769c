/*
 * Reads a control file of transaction records line by line and groups them by acquirer for an
 * exchange report. obtenerAdquirientes must run first: it resolves the file path that every later
 * read reopens, builds the acquirer map ordered by numeric code and records which transaction
 * codes each acquirer has. The per-acquirer readers then fill listaTrans, which
 * clasificarTransSumatoria copies, sorts and totals into per-code sums and counts kept in the
 * three sumatoria maps. All fields are shared mutable state, so each call overwrites or extends
 * the results of earlier ones, and the getters hand out the live collections.
 */
package ve.com.megasoft.cambio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 *
 * Para clasificar las transacciones <code>:ClasificadorReporteCambio:</code>
 */

public class ClasificadorReporteCambio {

	private static final Logger log = LogManager.getLogger(ClasificadorReporteCambio.class);

  /**
   * Used only to resolve the control file name and to turn acquirer tags into numeric codes.
   */
  private ConfiguracionVP sistConfiguracion;
  private String vtId;

  /**
   * Empty until obtenerAdquirientes sets it; every other reading method opens this path.
   */
  private String archivoDetalle;
  private RegistroControlBean registroControlBean;

  /**
   * Maps a numeric acquirer code to the tag of the first record seen with that code; reordered
   * ascending by code once more than one record has been read.
   */
  private Map<Integer, String> listaAcqCode;
  /**
   * Maps a numeric acquirer code to a comma-separated list of "code-000" entries, or
   * "original-163" entries for reversals, with no entry repeated.
   */
  private Map<Integer, String> listaAcqCodeTransCode;
  /**
   * Filled by clasificarTransSumatoria and never cleared, so repeated calls add to the same
   * matrices.
   */
  private Map<String, Double[][]> sumatoriaTipoMoneda;
  /**
   * Per key, a pair of total amount and record count over every account type; cleared at the start
   * of each clasificarTransSumatoria call.
   */
  private HashMap<String, Double[]> sumatoriaBanco;
  /**
   * Foreign-currency totals under the same keys, updated alongside sumatoriaTipoMoneda and
   * likewise never cleared.
   */
  private Map<String, Double[][]> sumatoriaTipoMonedaDivisa;
  /**
   * Records of one acquirer from the latest obtenerDatosAdquiriente or obtenerTrxAdquiriente call;
   * each of those calls replaces it with a new list.
   */
  private List<RegistroControlBean> listaTrans;
  private List<RegistroControlBean> listaTransOrder;

  /**
   * Counts records with code 134, 192, 150 or 167 over all acquirers; only the constructor resets
   * it, so each obtenerAdquirientes call adds to it.
   */
  private int cantTransCodeCambio;

  /**
   * All collections start empty, so the getters return empty maps and lists before any reading
   * method runs.
   */
  public ClasificadorReporteCambio(ConfiguracionVP sistConfiguracion, String vtId) {
    this.sistConfiguracion = null;
    this.vtId = "";
    this.archivoDetalle = "";
    this.registroControlBean = null;
    this.listaAcqCode = new LinkedHashMap<Integer, String>();
    this.listaAcqCodeTransCode = new LinkedHashMap<Integer, String>();
    this.sumatoriaTipoMoneda = new HashMap<String, Double[][]>();
    this.sumatoriaBanco = new HashMap<String, Double[]>();
    this.sumatoriaTipoMonedaDivisa = new HashMap<String, Double[][]>();
    this.listaTrans = new ArrayList<RegistroControlBean>();
    this.listaTransOrder = new ArrayList<RegistroControlBean>();
    this.cantTransCodeCambio = 0;

    this.sistConfiguracion = sistConfiguracion;
    this.vtId = vtId;
  }

  public void obtenerAdquirientes() throws VPosException {

    // The path is stored even when the file is missing; in that case VPosException "AU" is thrown
    // before any collection is touched.
    this.archivoDetalle = ArchivoControl.nombreArchivo(this.sistConfiguracion, this.vtId);
    if (!UtilFile.existeArchivo(this.archivoDetalle)) {
      throw new VPosException("AU");
    }

    String registro = null;
    String adquirienteReg = "";
    Integer acqCode = 0;
    String transCodeReg = "";
    String aux = "";

    int cantTotal = 0;
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(this.archivoDetalle));
      while ((registro = in.readLine()) != null) {
        if (registro.length() == 0) {
          continue;
        }
        cantTotal++;
        // Tag "2" is the acquirer value that the per-acquirer readers compare against their
        // adquiriente argument.
        adquirienteReg = Util.tagMessage(registro, "2");

        // If the configuration lookup or the parse fails, the error is ignored and acqCode keeps
        // the previous record's value, or 0 for the first record.
        try {
          aux = this.sistConfiguracion.getBcoAcronimoAdquiriente(adquirienteReg);
          acqCode = Integer.parseInt(aux);
        } catch (Exception ex) {
        }

        // Only the first tag seen for a code is kept; later records mapping to the same code do
        // not replace it.
        if (!this.listaAcqCode.containsKey(acqCode))
          this.listaAcqCode.put(acqCode, adquirienteReg);

        transCodeReg = Util.tagMessage(registro, "1");
        // Counted for every acquirer and every program, before any filtering.
        if (transCodeReg.equals("134") ||
            transCodeReg.equals("192") ||
            transCodeReg.equals("150") ||
            transCodeReg.equals("167")) {
          this.cantTransCodeCambio++;
        }

        // For example, code 192 gives "192-000", while a 163 whose tag 15 is 134 gives "134-163".
        if (!transCodeReg.equals("163"))
          aux = transCodeReg + "-000";
        else {
          aux = Util.tagMessage(registro, "15") + "-163";
        }

        String valores = "";

        if (this.listaAcqCodeTransCode.containsKey(acqCode))
        {
          valores = this.listaAcqCodeTransCode.get(acqCode);
          // An entry already present skips the update; e.g. "134-000" followed by "192-000" yields
          // "134-000,192-000", and a second 134 adds nothing.
          if (valores.indexOf(aux) > -1) {
            continue;
          }
          valores = valores + "," + aux;
        } else {
          valores = valores + aux;
        }

        // The first entry for a code is stored on its own, with no leading comma.
        this.listaAcqCodeTransCode.put(acqCode, valores);
      }

      log.debug("Cant Reg   " + cantTotal);
      log.debug("Cant Lista " + this.listaAcqCode.size());
      log.debug("Cant Lista " + this.listaAcqCodeTransCode.size());
    }
    catch (IOException ioex) {
      log.error("obtenerAdquirientes: IOException", ioex);
      // Read errors are logged and rethrown as VPosException "KA"; the finally block closes the
      // reader either way.
      throw new VPosException("KA");
    } finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException closeException) {
        }
      }
    }
    // Copying into a TreeMap and back refills the LinkedHashMap in ascending code order, e.g. keys
    // 105, 102 become 102, 105; a single record needs no reordering.
    if (cantTotal > 1) {
  		Map<Integer, String> listaOrdenada = null;
			try
			{
				listaOrdenada = new TreeMap<Integer, String>(this.listaAcqCode);
				this.listaAcqCode.clear();
				this.listaAcqCode.putAll(listaOrdenada);
				listaOrdenada = null;
			}
			catch (Exception e) {
				throw new VPosException(e.getMessage());
			}
			finally
			{
				listaOrdenada = null;
			}
		}
  }

  /**
   * Collects one acquirer's exchange records: codes 134, 192, 150 and 167, or a 163 whose original
   * code in tag 15 is one of them, leaving out programs "prepago" and "canje" in any letter case.
   * transCodeEntry must be numeric, since it is parsed before the file is opened.
   */
  public void obtenerDatosAdquiriente(String adquiriente, String transCodeEntry) throws VPosException {
    int transCodeEntrySP = Integer.parseInt(transCodeEntry);
    String registro = null;
    String adquirienteReg = "";
    int transCodeReg = 0;
    int transCodeAnul = 0;
    String programa = "";

    int cantTotal = 0;
    int cantTrans = 0;
    BufferedReader in = null;
    // A fresh list, so records from an acquirer read earlier are never mixed in.
    this.listaTrans = new ArrayList<RegistroControlBean>();
    try {
      in = new BufferedReader(new FileReader(this.archivoDetalle));
      while ((registro = in.readLine()) != null) {
        if (registro.length() == 0) {
          continue;
        }
        cantTotal++;
        transCodeAnul = 0;

        adquirienteReg = Util.tagMessage(registro, "2");
        if (!adquiriente.equals(adquirienteReg)) {
          continue;
        }

        programa = Util.tagMessage(registro, "20");
        if (programa.equalsIgnoreCase("prepago") || programa.equalsIgnoreCase("canje")) {
          continue;
        }

        // A non-numeric tag 1 or tag 15 throws NumberFormatException, which only the IOException
        // handler surrounds and so escapes the method.
        transCodeReg = Integer.parseInt(Util.tagMessage(registro, "1"));
        // Solo se toman las transacciones de cambio (o sus anulaciones)
        if (transCodeReg == 163)
        {
          transCodeAnul = Integer.parseInt(Util.tagMessage(registro, "15"));
          if ((134 != transCodeAnul) && (192 != transCodeAnul) &&
            (150 != transCodeAnul) && (167 != transCodeAnul)) {
            continue;
          }
        }
        else if ((134 != transCodeReg) && (192 != transCodeReg) &&
          (150 != transCodeReg) && (167 != transCodeReg)) {
          continue;
        }

        // Each kept record gets its own bean parsed by extraerTag; afterwards the
        // registroControlBean field points at the last one kept.
        this.registroControlBean = new RegistroControlBean();
        this.registroControlBean.setTextoRegistro(registro);
        this.registroControlBean.extraerTag();

        this.listaTrans.add(this.registroControlBean);
        cantTrans++;
      }
    }
    catch (IOException ioex) {
      log.error("contenidoCompuesto: IOException", ioex);
      throw new VPosException("KA");
    } finally {
      if (in != null)
        try {
          in.close();
        }
        catch (IOException closeException) {
        }
    }
  }

  /**
   * Returns every record of the acquirer, whatever its transaction code, except repeated 134
   * records; the returned list is the listaTrans field itself.
   */
  public List<RegistroControlBean> obtenerTrxAdquiriente(String adquiriente) throws VPosException {
    String registro = null;
    String adquirienteReg = "";
    int transCodeReg = 0;
    int transCodeAnul = 0;

    int cantTotal = 0;
    int cantTrans = 0;
    BufferedReader in = null;
    this.listaTrans = new ArrayList<RegistroControlBean>();
    try {
      in = new BufferedReader(new FileReader(this.archivoDetalle));
      Boolean duplicado=false;
      while ((registro = in.readLine()) != null) {
    	  // Reset per line so a duplicate verdict never carries over to the next record.
    	  duplicado=false;
    	  if (registro.length() == 0) {
          continue;
        }
        cantTotal++;
        transCodeAnul = 0;

        adquirienteReg = Util.tagMessage(registro, "2");
        if (!adquiriente.equals(adquirienteReg)) {
          continue;
        }

        this.registroControlBean = new RegistroControlBean();
        this.registroControlBean.setTextoRegistro(registro);
        this.registroControlBean.extraerTag();
        // Descarta un 134 con la misma referencia que otro ya leido si los minutos difieren en menos de 5
        if (this.registroControlBean.getTransCode() == 134){
        	Iterator<RegistroControlBean> transAux = listaTrans.iterator();
        	RegistroControlBean registroAux=null;
            // Checked against every 134 already kept, so matching any single earlier record is
            // enough to drop this one.
            while (transAux.hasNext()) {
            	registroAux = transAux.next();
            	if (registroAux.getTransCode() == 134){
            		if (this.registroControlBean.getReferencia().equals(registroAux.getReferencia())){
            			// The minutes are the two characters after the first colon of getHora():
            			// 10:12 against an earlier 10:15 gives -3, inside the open range -5 to 5,
            			// so the record is dropped, while 10:58 against 11:01 gives 57 and the
            			// record is kept.
            			int horaAux=this.registroControlBean.getHora().indexOf(":");
                		String hora1Str=this.registroControlBean.getHora().substring(horaAux+1 , horaAux+3);
                		horaAux=registroAux.getHora().indexOf(":");
                		String hora2Str=registroAux.getHora().substring(horaAux+1 , horaAux+3);
                		int hora1=Integer.parseInt(hora1Str);
                		int hora2=Integer.parseInt(hora2Str);
                		int horaTope=5;
                		if ((hora1-hora2)<horaTope&&(hora1-hora2)>-horaTope){
                			duplicado=true;
                		}
            		}
            	}
            }
        }
        if (duplicado){
        	continue;
	    }
          this.listaTrans.add(this.registroControlBean);
          cantTrans++;

      }

    }
    catch (IOException ioex) {
      log.error("contenidoCompuesto: IOException", ioex);
      throw new VPosException("KA");
    } finally {
      if (in != null)
        try {
          in.close();
        }
        catch (IOException closeException) {
        }
    }
    // A later read replaces the field with a new list but leaves a list already returned to a
    // caller as it was.
    return this.listaTrans;
  }

  public void clasificarInfoBco()
    throws VPosException
  {
    this.listaTransOrder = new ArrayList<RegistroControlBean>();
    // The comparator orders records by the text terminal, dash, affiliation, compared as strings.
    Collections.sort(this.listaTransOrder, new Comparator<RegistroControlBean>()
    {
      public int compare(RegistroControlBean u1, RegistroControlBean u2)
      {
        String clave1 = u1.getTerminal() + "-" + u1.getAfiliacion();
        String clave2 = u2.getTerminal() + "-" + u2.getAfiliacion();
        return clave1.compareTo(clave2);
      }
    });
    log.info("");
    Iterator<RegistroControlBean> iListaTransOrder = this.listaTransOrder.iterator();
    RegistroControlBean registroControlBean = null;
    while (iListaTransOrder.hasNext()) {
      registroControlBean = iListaTransOrder.next();
      
    }
    log.info("");
  }

  /**
   * Returns a new list holding the given records in ascending getDate() order; the argument is
   * left unchanged and the copy is also stored in listaTransOrder.
   */
  public List<RegistroControlBean> clasificarDetalleTrans(List<RegistroControlBean> listaTrans) throws VPosException {
    this.listaTransOrder = new ArrayList<RegistroControlBean>();
    this.listaTransOrder.addAll(listaTrans);
    try
    {
      Collections.sort(this.listaTransOrder, new Comparator<RegistroControlBean>()
      {
        public int compare(RegistroControlBean u1, RegistroControlBean u2)
        {
          return u1.getDate() < u2.getDate() ? -1 : u1.getDate() == u2.getDate() ? 0 : 1;
        }
      });
    }
    catch (Exception e)
    {
      // If sorting throws, the stack trace is printed and the copy is returned in whatever order
      // it holds.
      e.printStackTrace();
    }
    Iterator<RegistroControlBean> iListaTransOrder = this.listaTransOrder.iterator();
    RegistroControlBean registroControlBean = null;
    while (iListaTransOrder.hasNext()) {
      registroControlBean = iListaTransOrder.next();
    }
    return this.listaTransOrder;
  }

  /**
   * Totals the current listaTrans for one crypto-currency value, skipping records whose
   * getTipoCriptomoneda() differs from moneda; it works on a sorted copy, so listaTrans keeps its
   * own order.
   */
  public void clasificarTransSumatoria(String moneda)
    throws VPosException
  {
    this.sumatoriaBanco.clear();

    this.listaTransOrder = new ArrayList<RegistroControlBean>();
    this.listaTransOrder.addAll(this.listaTrans);

    // Keys compare as text, code first and then payment mode, with mode 0 read as 160; e.g. code
    // 134 with mode 0 gives "134-160", which sorts before any "150-" key.
    Collections.sort(this.listaTransOrder, new Comparator<RegistroControlBean>()
    {
      public int compare(RegistroControlBean u1, RegistroControlBean u2)
      {
        String clave1 = u1.getTransCode() + "-" + (u1.getModoPago() == 0 ? 160 : u1.getModoPago());
        String clave2 = u2.getTransCode() + "-" + (u2.getModoPago() == 0 ? 160 : u2.getModoPago());
        return clave1.compareTo(clave2);
      }
    });
    Iterator<RegistroControlBean> iListaTransOrder = this.listaTransOrder.iterator();
    RegistroControlBean registroControlBean = null;
    while (iListaTransOrder.hasNext()) {
      registroControlBean = iListaTransOrder.next();
      if (!registroControlBean.getTipoCriptomoneda().equals(moneda)) {
        continue;
      }
    	  // For a crypto value other than empty or "VES", the discount amount replaces the
    	  // transaction amount on the bean itself, so the change is seen by every holder of that
    	  // record.
    	  if (!registroControlBean.getTipoCriptomoneda().equals("") && !registroControlBean.getTipoCriptomoneda().equals("VES")) {
    		  registroControlBean.setMontoTransaccion(registroControlBean.getMontoDescuento());
      }
      // montoTransaccion must parse as a number, while an empty montoDescuento counts as 0.0
      // toward the foreign-currency total.
      double montoTransaccion = (new Double(registroControlBean.getMontoTransaccion())).doubleValue();
      double montoDivisa = registroControlBean.getMontoDescuento().equals("") ? 0.0D : new Double(registroControlBean.getMontoDescuento()).doubleValue();
      
      
      // The key is the code, with "P" added for PETRO cards with code 150, that is "150P". In
      // montosTipoMoneda, row 0 holds sums and row 1 holds counts, with columns VES, USD and EUR.
      // In montosTipoMonedaDivisa, the columns are USD and EUR.
      if (this.sumatoriaTipoMoneda.containsKey(registroControlBean.getTransCode() + ((registroControlBean.getTransCode() == 150) && registroControlBean.getCardName().equals("PETRO") ? "P" : "")))
      {
        Double[][] montosTipoMoneda = this.sumatoriaTipoMoneda.get(registroControlBean.getTransCode() + ((registroControlBean.getTransCode() == 150) && registroControlBean.getCardName().equals("PETRO") ? "P" : ""));
        Double[][] montosTipoMonedaDivisa = this.sumatoriaTipoMonedaDivisa.get(registroControlBean.getTransCode() + ((registroControlBean.getTransCode() == 150) && registroControlBean.getCardName().equals("PETRO") ? "P" : ""));
        // Only account types "VES", "USD" and "EUR" add to a column; any other value leaves both
        // matrices unchanged but still counts in sumatoriaBanco below.
        switch (registroControlBean.getTipoCuenta()) {
        case "VES":
          montosTipoMoneda[0][0] += montoTransaccion; montosTipoMoneda[1][0] += 1.0D;
          break;
        case "USD":
          montosTipoMoneda[0][1] += montoTransaccion; montosTipoMoneda[1][1] += 1.0D;
          montosTipoMonedaDivisa[0][0] += montoDivisa; montosTipoMonedaDivisa[1][0] += 1.0D;
          break;
        case "EUR":
          montosTipoMoneda[0][2] += montoTransaccion; montosTipoMoneda[1][2] += 1.0D;
          montosTipoMonedaDivisa[0][1] += montoDivisa; montosTipoMonedaDivisa[1][1] += 1.0D;
          break;
        default:
          break;
        }

        // The matrices were changed in place, so this put stores the same arrays again under the
        // key they already have.
        if ((registroControlBean.getTransCode() == 150) && (registroControlBean.getCardName().equals("PETRO")))
        {
          this.sumatoriaTipoMoneda.put(registroControlBean.getTransCode() + "P", montosTipoMoneda);
          this.sumatoriaTipoMonedaDivisa.put(registroControlBean.getTransCode() + "P", montosTipoMonedaDivisa);
        } else {
          this.sumatoriaTipoMoneda.put(registroControlBean.getTransCode() + "", montosTipoMoneda);
          this.sumatoriaTipoMonedaDivisa.put(registroControlBean.getTransCode() + "", montosTipoMonedaDivisa);
        }
      } else {
        // First record for a key: both matrices start at zero and get this record's values, e.g. a
        // USD record of 10.0 with divisa 2.5 yields [[0,10,0],[0,1,0]] and [[2.5,0],[1,0]].
        Double[][] montosTipoMoneda = new Double[2][3];
        Double[][] montosTipoMonedaDivisa = new Double[2][2];
        int i;
        for (i = 0; i < 2; i++) {
          for (int j = 0; j < 3; j++) {
            montosTipoMoneda[i][j] = Double.valueOf(0.0D);
          }
        }
        for (i = 0; i < 2; i++) {
          for (int j = 0; j < 2; j++) {
            montosTipoMonedaDivisa[i][j] = Double.valueOf(0.0D);
          }
        }
        switch (registroControlBean.getTipoCuenta()) {
        case "VES":
          montosTipoMoneda[0][0] = Double.valueOf(montoTransaccion); montosTipoMoneda[1][0] += 1.0D;
          break;
        case "USD":
          montosTipoMoneda[0][1] = Double.valueOf(montoTransaccion); montosTipoMoneda[1][1] += 1.0D;
          montosTipoMonedaDivisa[0][0] = Double.valueOf(montoDivisa); montosTipoMonedaDivisa[1][0] += 1.0D;
          break;
        case "EUR":
          montosTipoMoneda[0][2] = Double.valueOf(montoTransaccion); montosTipoMoneda[1][2] += 1.0D;
          montosTipoMonedaDivisa[0][1] = Double.valueOf(montoDivisa); montosTipoMonedaDivisa[1][1] += 1.0D;
          break;
        default:
          break;
        }

        if ((registroControlBean.getTransCode() == 150) && (registroControlBean.getCardName().equals("PETRO")))
        {
          this.sumatoriaTipoMoneda.put(registroControlBean.getTransCode() + "P", montosTipoMoneda);
          this.sumatoriaTipoMonedaDivisa.put(registroControlBean.getTransCode() + "P", montosTipoMonedaDivisa);
        } else {
          this.sumatoriaTipoMoneda.put(registroControlBean.getTransCode() + "", montosTipoMoneda);
          this.sumatoriaTipoMonedaDivisa.put(registroControlBean.getTransCode() + "", montosTipoMonedaDivisa);
        }
      }
      // One [sum, count] pair per key across all account types; e.g. a VES 5.0 and a USD 10.0
      // under code 134 give [15.0, 2.0].
      if (this.sumatoriaBanco.containsKey(registroControlBean.getTransCode() + ((registroControlBean.getTransCode() == 150) && registroControlBean.getCardName().equals("PETRO") ? "P" : "")))
      {
        Double[] montosBanco = this.sumatoriaBanco.get(registroControlBean.getTransCode() + ((registroControlBean.getTransCode() == 150) && registroControlBean.getCardName().equals("PETRO") ? "P" : ""));
        montosBanco[0] += montoTransaccion; montosBanco[1] += 1.0D;
        if ((registroControlBean.getTransCode() == 150) && (registroControlBean.getCardName().equals("PETRO")))
        {
          this.sumatoriaBanco.put(registroControlBean.getTransCode() + "P", montosBanco);
        } else {
          this.sumatoriaBanco.put(registroControlBean.getTransCode() + "", montosBanco);
        }
      }
      else {
        // Both slots are zeroed first because += on a null Double element would fail when unboxed.
        Double[] montosBanco = new Double[2];
        for (int i = 0; i < 2; i++) {
          montosBanco[i] = Double.valueOf(0.0D);
        }

        montosBanco[0] = Double.valueOf(montoTransaccion); montosBanco[1] += 1.0D;
        if ((registroControlBean.getTransCode() == 150) && (registroControlBean.getCardName().equals("PETRO")))
        {
          this.sumatoriaBanco.put(registroControlBean.getTransCode() + "P", montosBanco);
        } else {
          this.sumatoriaBanco.put(registroControlBean.getTransCode() + "", montosBanco);
        }

      }

      log.debug(registroControlBean.getTransCode() + "\t" + registroControlBean.getTipoTarjeta() + "\t" + registroControlBean.getTipoCuenta() + "\t" + registroControlBean.getMontoTransaccion());
    }
    log.info("");
  }

  /**
   * These getters return the live fields, so callers see later changes and can alter this
   * instance's state.
   */
  public HashMap<String, Double[]> getSumatoriaBanco() {
    return this.sumatoriaBanco;
  }

  public Map<Integer, String> getListaAcqCode() {
    return this.listaAcqCode;
  }
  public Map<Integer, String> getListaAcqCodeTransCode() {
    return this.listaAcqCodeTransCode;
  }

  public List<RegistroControlBean> getListaTrans() {
    return this.listaTrans;
  }
  public Map<String, Double[][]> getSumatoriaTipoMoneda() {
    return this.sumatoriaTipoMoneda;
  }
  public Map<String, Double[][]> getSumatoriaTipoMonedaDivisa() {
    return this.sumatoriaTipoMonedaDivisa;
  }

  public int getCantTransCodeCambio() {
    return this.cantTransCodeCambio;
  }
}
