/*
 * Lets the operator edit printer settings. The constructor fills ceMap with option lists and
 * preselected current values. These cover system print services plus configured extras, printer
 * kind, active flag, connection kind, serial ports and the fiscal file path. dialogo shows them
 * and captures datos, and accion writes datos back into ConfiguracionVU. In the shown mapping
 * ceMap key n describes datos[n-1] (key 6 is the port read from datos[5]), so both sides have to
 * change together.
 */
package ve.com.megasoft.universal.txn;

import gnu.io.CommPortIdentifier;

import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.print.PrintService;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;

/**
 * <p>Title:Configuracion de las impresoras</p>
 * <p>Description: Clase para la configuracion de las impresoras</p>
 */

public class ConfiguracionImpresoras extends AbstractTransaccion{
  
  private static final Logger log = LogManager.getLogger(ConfiguracionImpresoras.class);

  public ConfiguracionImpresoras(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String resource) throws VposUniversalException{
    super(parent, vpos, configuracion, resource,"","");
    log.info("constructor");
    // Runs before any dialog so ceMap is already filled when dialogo builds its window from it.
    obtenerPrinters();
  }

  @Override
  protected void dialogo() throws VposUniversalException{
    if (ConfiguracionVU.isTecladoVirtual())
        dialogo = new DialogoSolicitudTeclado(parent,true,resource,ceMap,datos,configuracion, vpos.isEMV());
    else        
        dialogo = new DialogoSolicitud(parent,true,resource,ceMap,datos,configuracion, vpos.isEMV());
    datos = dialogo.getDatosExternos();
    aceptar = dialogo.isButtonFlag();
  }

  @Override
  protected void accion() throws VposUniversalException{
    configuracion.setNombreImpresora(datos[0]);
    int tipoImpresora = 0;
    try{
      // A non-numeric kind falls back to 0 (Normal), and since tipoImpresora also stays 0 the file
      // path is cleared below.
      tipoImpresora = Integer.parseInt(datos[1]);
      configuracion.setImpresoraFiscal(tipoImpresora);
    }catch(Exception ex){
      configuracion.setImpresoraFiscal(0);
    }
    configuracion.setImpresoraActiva(datos[2].equals("1"));
    configuracion.setConexionLocal(datos[3].equals("1"));
    configuracion.setPuertoImpresoraFiscal(datos[5]);
    // For kind 2 (Fiscal Archivo) datos[6] overrides the port taken from datos[5] and also becomes
    // the trimmed file path.
    if (tipoImpresora==2) {
      configuracion.setPuertoImpresoraFiscal(datos[6]);
      configuracion.setPathArchivoFiscal(datos[6].trim());
    }
    else
      configuracion.setPathArchivoFiscal("");
  }

  private void obtenerPrinters() throws VposUniversalException{
    String impresoras = "";
    String impresoraActual = configuracion.getNombreImpresora();   
    String puertoActual = configuracion.getPuertoImpresoraFiscal().trim();
    int index = 0;
    StringTokenizer tokens;

    String impresorasExtras =  configuracion.getImpresorasExtras();
    String impresorasExtrasValores =  configuracion.getImpresorasExtrasValores();
    PrintService printServices[] = PrinterJob.lookupPrintServices();      
    // Starts the list with a blank entry; e.g. services A and B give " ,A,B,", and the trailing
    // comma is dropped only when there are no extra printers, so extra values append directly
    // after it.
    impresoras = impresoras + " ,";
    for(int i = 0; i < printServices.length; i++)
      impresoras = impresoras + printServices[i].getName() + ",";
    if (impresoras.endsWith(",") && impresorasExtras.trim().length()<=0)
      impresoras = impresoras.substring(0, impresoras.length()-1);

    tokens = new StringTokenizer(impresoras + impresorasExtrasValores, ",");
    // StringTokenizer yields the blank as token 0, so a saved printer that is not found also
    // selects the blank entry.
    index = findIndex(tokens,impresoraActual);
    index = (index==0)?0:index;
    ceMap.put("1",new CamposEspeciales(impresoras+impresorasExtrasValores, impresoras+impresorasExtras, 99, index));
    ceMap.put("2",new CamposEspeciales("0,1,2", "Normal,Fiscal,Fiscal Archivo", 99, configuracion.getImpresoraFiscal()));
    ceMap.put("3",new CamposEspeciales("0,1", "Inactiva,Activa", 99, configuracion.isImpresoraActiva()?1:0));
    ceMap.put("4",new CamposEspeciales("0,1", "Red,Local", 99, configuracion.isConexionLocal()?1:0));
    if (configuracion.getImpresoraFiscal()==2) 
     ceMap.put("7",new CamposEspeciales(configuracion.getPathArchivoFiscal(), 3));
    else
     ceMap.put("7",new CamposEspeciales(configuracion.getPathArchivoFiscal(), 0));
    

    int indexPort = -1;
    // Ports are listed only when extra printers are configured; otherwise key 6 gets a single No
    // Aplica option.
    if(!"".equals(impresorasExtras)){    //Sí es "No aplica" es vacío    
      int i=0;
      String portsNames = " ,";
      Enumeration ports = CommPortIdentifier.getPortIdentifiers();
      while(ports.hasMoreElements()){
        CommPortIdentifier ident = (CommPortIdentifier)ports.nextElement();
        // indexPort is the saved port's position among the enumerated ports and is set only when
        // the kind is not 2; the +1 below skips the leading blank, e.g. ports COM1, COM2 with
        // saved COM2 give " ,COM1,COM2," and selection 2.
        if ((puertoActual.length()!=0)&&(puertoActual.equals(ident.getName()))&&(configuracion.getImpresoraFiscal()!=2))
          indexPort = i;
        portsNames = portsNames + ident.getName() + ",";
        i++;
      }
      // With no ports found, a saved port (kind not 2) is still offered after the blank; indexPort
      // stays -1, so the +1 selects the blank.
      if (i==0) {
          if ((puertoActual.length()>0)&&(configuracion.getImpresoraFiscal()!=2))
              portsNames = portsNames + puertoActual + ","; 
          else
              portsNames = "No hay disponibles,";
      }
      if (configuracion.getImpresoraFiscal()!=2) {
          if (puertoActual.length()==0)
              ceMap.put("6",new CamposEspeciales(portsNames, portsNames, 99, indexPort ));
          else
              ceMap.put("6",new CamposEspeciales(portsNames, portsNames, 99, indexPort + 1));
      }  
      else
      ceMap.put("6",new CamposEspeciales(portsNames, portsNames, 99, indexPort));

    }
    else
      ceMap.put("6",new CamposEspeciales(" ", "No Aplica", 2));
  };

  /**
   * Counts tokens before the first exact match; returns 0 when none matches, which is also the
   * position of the leading blank.
   */
  private int findIndex(StringTokenizer printers, String impresoraActual){
    if (log.isDebugEnabled()) {
      log.debug("printers:"+printers);
      log.debug("impresoraActual:"+impresoraActual);
    }
    int result=0;
    boolean flag = false;
    while(printers.hasMoreTokens()){
      String printer= printers.nextToken();
      if(printer.equals(impresoraActual)){
        flag = true;
        break;
      }
      result++;
    }
    if(flag)
      return result;
    return 0;
  };
}
