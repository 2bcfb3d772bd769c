package ve.com.megasoft.olbvpos.recursos;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

abstract public class VoucherServicios {

  /**
   * Construir un voucher con el listado de transacciones
   * @param listaTransacciones la lista de objetos TransaccionServicio
   * @return ruta del archivo del voucher, o "" si no hay configuracion
   */
 

  public static String construir(List listaTransacciones)
  {
  	// If the configuration cannot be loaded, "" is returned and no file is written.
  	ConfiguracionVP sistConfiguracion = null;
  	try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			return "";
		}
    SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");

    SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
    String reciboComercio = "";
    reciboComercio = "";

    reciboComercio += "ULTIMA TRANS SERVICIOS PROCESADA" + Util.NEWLINE;
    reciboComercio += "NO SE IMPRIMIO VOUCHER ORIG" + Util.NEWLINE
        + Util.NEWLINE;
    reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE;
    reciboComercio += "FECHA    : " + fecha.format(new Date()) + " " +
        hora.format(new Date()) + Util.NEWLINE;

    reciboComercio += "LOCALIDAD: " + sistConfiguracion.getLocalidad() +
        Util.NEWLINE;
    reciboComercio += "RIF      : " + ControladorOlb.getValorParametro("RIF_ENTIDAD") +
        Util.NEWLINE;
    reciboComercio += "CAJA SERV: " +
        ControladorOlb.getValorParametro("CODIGO_VTID") + Util.NEWLINE +
        Util.NEWLINE;
    int tamanoLista = listaTransacciones.size();
    // With an empty list the transactions block is left out, but the notice is still saved.
    if (tamanoLista > 0) {
      reciboComercio += "     TRANSACCIONES      " + Util.NEWLINE +
          Util.NEWLINE;
      TransaccionServicio transaccionServicio = null;
      for (int i = 0; i < tamanoLista; i++) {
        transaccionServicio = (TransaccionServicio) listaTransacciones.get(i);
        reciboComercio += "PROVEEDOR   :" +
            transaccionServicio.getNombreProveedor() + Util.NEWLINE;
        reciboComercio += "TIPO        :" + transaccionServicio.getTipo() +
            Util.NEWLINE;
        reciboComercio += "SERVICIO    :" + transaccionServicio.getServicio() +
            Util.NEWLINE;
        reciboComercio += "MONTO       :" +
            transaccionServicio.getMonto() + Util.NEWLINE;
        // A non-null failure reason takes the place of the approval code.
        if ( transaccionServicio.getMotivoFalla() != null) {
          reciboComercio += "FALLA       :" + transaccionServicio.getMotivoFalla() +
              Util.NEWLINE;
        }
        else {
          reciboComercio += "APROBACION  :" + transaccionServicio.getCodigoAprobacion() +
              Util.NEWLINE;

        }

      }
    }

    reciboComercio += Util.NEWLINE;
    reciboComercio += "NO SE ENCONTRO VOUCHER ASIGNADO" + Util.NEWLINE +
        "PARA ESTA TRANSACCION, FAVOR" + Util.NEWLINE +
        "REPORTAR AL 0000.000.00.00" + Util.NEWLINE + Util.NEWLINE +
        Util.NEWLINE;

    return guardarVoucher(reciboComercio);
  }


  /**
   * Guarda en un archivo las trazas de un voucher
   * @param voucher
   * @return ruta del archivo donde se guardo el voucher
   */
 

  protected static String guardarVoucher(String voucher)
  {
    String archivo = "";

    try
    {
      // RUTA_RECIBO is treated as a file path whose name is replaced, e.g. "/a/b/r.txt" becomes
      // "/a/b/ultVoucherProcesadoVPos.txt". A value without '/' names the working directory.
      String rutaFinal = ControladorOlb.getValorParametro("RUTA_RECIBO");
      int pos = rutaFinal.lastIndexOf("/");
      rutaFinal = pos < 0 ? "." : rutaFinal.substring(0, pos);
      // evaluar path
      UtilFile.evaluarPath(rutaFinal);
      archivo = rutaFinal +  "/ultVoucherProcesadoVPos.txt";

      UtilFile.writeFile(archivo,false,voucher,"AA");

    }
    catch (VPosException e)
    {
      e.printStackTrace();
      archivo = "";
      
    }

    return archivo;
  }


  /**
   * Construir un voucher de cierre de servicios
   * @return ruta del archivo del voucher, o null si no se pudo guardar
   * @throws VposUniversalException
   */

  public static String construir() throws VposUniversalException
  {
  	// Unlike the list version, a configuration failure here is thrown rather than returned as "".
  	ConfiguracionVP sistConfiguracion = null;
  	try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (VPosException e) {
			throw new VposUniversalException(e.getMessage());
		}
    SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");

    SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
    String reciboComercio = "";
    reciboComercio = "";

    reciboComercio += "CIERRE SERVICIOS OLB" + Util.NEWLINE;
    reciboComercio += "NO SE IMPRIMIO VOUCHER ORIG" + Util.NEWLINE
        + Util.NEWLINE;
    reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE;
    reciboComercio += "FECHA    : " + fecha.format(new Date()) + " " +
        hora.format(new Date()) + Util.NEWLINE;

    reciboComercio += "NO SE PUDO GENERAR " + Util.NEWLINE;
    reciboComercio += "VOUCHER DE CIERRE DE SERVICIOS" + Util.NEWLINE + Util.NEWLINE;
    reciboComercio += Util.NEWLINE;


    return guardarVoucherCierre(reciboComercio);
  }


/**
 * Guarda en un archivo el voucher de cierre
 * @param reciboComercio
 * @return ruta absoluta del archivo, o null si ocurre un error
 */


	private static String guardarVoucherCierre(String reciboComercio) {
		try {

			String rutaFinal = ControladorOlb
					.getValorParametro("RUTA_RECIBO_CIERRE");
			// "%f" is replaced by the current date, "%h" by the time (as the closing receipt of
			// olbpos does) and "%v" by the VTID. replaceAll treats '$' and '\' in those values as
			// replacement syntax.
			rutaFinal = rutaFinal.replaceAll("%f", Util.getFechaActual());
			rutaFinal = rutaFinal.replaceAll("%h", new SimpleDateFormat("HHmmss").format(new Date()));
			rutaFinal = rutaFinal.replaceAll("%v", ControladorOlb
					.getValorParametro("CODIGO_VTID"));
			File archivo = new File(rutaFinal);
			rutaFinal = archivo.getAbsolutePath();
			File directorioPadre = archivo.getAbsoluteFile().getParentFile();
			if (!directorioPadre.exists()) {
				// The mkdirs result is ignored. If the directory is missing, the FileWriter fails
				// and null is returned.
				directorioPadre.mkdirs();
			}
			Writer fileWriter = new FileWriter(archivo);
			// The writer is closed even when write throws.
			try {
				fileWriter.write(reciboComercio);
			} finally {
				fileWriter.close();
			}

			return rutaFinal;

		} catch (Exception e) {
			return null;
		}
	}

}
