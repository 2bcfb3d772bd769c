package ve.com.megasoft.reporte;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.OrdenarDetalle;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class ReporteMesero {
	// LOG
	private static final Logger log = LogManager.getLogger(ReporteMesero.class);

	protected String	archivo;
	protected String	vtId; 			// ID del punto de venta para el cual se saca el reporte	
	protected String 	archivoReporte;	// Archivo donde se guardar el reporte
	protected ConfiguracionVP sistConfiguracion;
	protected int 	mesero;			// Mesero para el cual se saca el reporte...
								// si es igual a CERO, se sacan todos
	protected int		tipo;			// Reporte Resumido o Detallado
	protected static final int TAGS= 31;
	protected Map<String,String> ajuste = new HashMap<String,String>();// Detalles de Ajustes
	protected Map<String,Vector<String[]>> detalleMesero = new HashMap<String,Vector<String[]>>();
																// Detalles de Cierre
	protected Map<String,Vector<String[]>> detalleMeseroBanco = new HashMap<String,Vector<String[]>>();
																// Detalles de Cierre
	public static final String WAITER_ROOT =  "reportesMesero";
		
	/**
	 * sistConfiguracion must be set before obtenerArchivo, which reads its path. The adjustments
	 * file must be loaded before initTransacciones, which looks up references in it.
	 */
	public ReporteMesero(ConfiguracionVP sistConfiguracion, String vtId, int mesero, int tipo) throws VPosException
	{
		this.sistConfiguracion = sistConfiguracion;
		// Manipular el nombre del archivo
		obtenerArchivo(vtId);
		this.mesero = mesero;
		this.vtId 	= vtId;
		this.tipo 	= tipo;
		//  Procesar las transacciones 
		UtilFile.initArchivo(archivo+".adj",ajuste);
		initTransacciones();
	}	
	
	/**
	 * Obtiene los nombres de los archivos a usar segun el id del PDV
	 * 
	 * @param vtId		ID del PDV
	 */
	private void obtenerArchivo(String vtId)
	{
		String retorno ="";
		
		retorno = sistConfiguracion.getPath();	
		if(sistConfiguracion.isActivada())
		{
			// When activated, each PDV gets its own subfolder. For example, a path of "/vp/" and
			// vtId "7" give "/vp/7/archivosControl/7.txt".
			retorno += vtId+File.separator;
		}
		archivo = retorno +"archivosControl"+ File.separator +vtId+".txt";
		archivoReporte = retorno +WAITER_ROOT +File.separator+ "Reporte_Mesero_Caja_" + vtId + ".txt";			
	}
	
	/**
	 * Procesa las transacciones relacionadas a meseros... 
	 * Las divide dependiendo del mesero y se calculan los 
	 * totales para cada uno de ellos.
	 * En el caso de las Anulaciones, la 136 no se procesa si tiene 
	 * su 181.  En caso contrario se procesa
	 * 
	 * @throws VPosException
	 */
	private void initTransacciones() throws VPosException
	{
		BufferedReader in = null;
		String transaccion = null;
		// Transacciones de 136
		String[] de = new String[TAGS];
		// Detalles de Cierre
		ArrayList<String> detalle = new ArrayList<String>();
		int i=0;
		try {
			// The "KD" code is two characters long, so the catch below rethrows it unchanged
			// instead of turning it into "KC".
			if (!UtilFile.existeArchivo(this.archivo)) throw new VPosException("KD");
			in = new BufferedReader(new FileReader(archivo));
			String registro;
			// Loop, pero grabando los registros en un vector para mezclarlos...
			while((registro = in.readLine()) != null)
			{
				detalle.add(registro);
			}
			//  Se ordena el detalle
			Comparator<String> comparador = null;
			if(sistConfiguracion.isTotalMarca())
			{
				comparador = new OrdenarDetalle(2, 4, 12, 13, 0);
			}
			else
			{
				comparador = new OrdenarDetalle(2, 12, 13, 0, 0);
			}
			Collections.sort(detalle,comparador);

			Iterator<String> alIt = detalle.iterator();
			while(alIt.hasNext())
			{
				transaccion = alIt.next();
				if (transaccion != null && !transaccion.equals(""))
				{
					// Tag k+1 is stored in de[k]. The array is reused across records, and every
					// slot is overwritten for each one.
					for(i=0;i<TAGS;i++)
					{
						de[i] =Util.tagMessage(transaccion, new Integer(i+1).toString());
					}
					// A 136 whose reference (tag 8) is a key in the adjustments map is skipped.
					// Every other record is passed on.
					if(!de[0].equals("136") || 
							(de[0].equals("136") && !ajuste.containsKey(de[7])))
					{
						actualizarDetalleMesero(de);
					}
				}
			}
		}
		catch(Exception e)
		{
			log.fatal("error", e);
			// Messages shorter than three characters are treated as error codes and passed
			// through. Any other failure becomes "KC".
			if(e.getMessage() != null && e.getMessage().length()<3)
			{
				throw new VPosException(e.getMessage());
			}
			else
			{
				throw new VPosException("KC");
			}
		}
		finally
		{
			try {
				if (in != null)
					in.close();

			} catch (IOException e) {
				log.fatal("error", e);
			}
		}
	}
	
	/**
	 * Actualiza la informacion relacionada con los meseros.  
	 * Recibe el parametro "Mesero" del detalle de la transaccion, y si 
	 * coincide con el Mesero que se procesa, graba la informacion del detalle...
	 * 
	 * @param de			Detalle transaccion
	 */
	protected void actualizarDetalleMesero(String[] de)
	{
		// Only 136, 181, and 163 records whose tag 15 is 136 or 181 are kept. datos holds the line
		// text, the amount, the base amount and the reference.
		if(de[0].equals("136") || de[0].equals("181") || 
			(de[0].equals("163") && (de[14].equals("136") || de[14].equals("181"))))
		{
			String[]datos = new String[4];
			datos[0] = de[22];
			datos[1] = de[4];  // Monto
			if (de[0].equals("181"))
			{	
				// For a 181, the adjustments map must hold tag 9, and its value must contain '|'.
				// The base amount is the text before '|'.
				String tmp = ajuste.get(de[8]);
				datos[2] = tmp.substring(0, tmp.indexOf('|')); // Monto
				datos[3] = de[8];
			}
			else if(de[0].equals("136"))
			{
				datos[2] = de[4]; // Monto
				datos[3] = de[7];
			}
			// The same datos array is stored in both maps.
			procesarTransaccion(de, detalleMesero, datos);
			procesarTransaccion(de, detalleMeseroBanco, datos);

		}
	}
	
	protected void procesarTransaccion(String[] de, 
			Map<String,Vector<String[]>> detalle, String[]datos)
	{
		boolean salir = false;
		int i=0;
		Vector<String[]> txnMesero = new Vector<String[]>();
		
		// A mesero of 0 takes every waiter. Otherwise tag 28 must parse as an int.
		if(mesero==0 || (mesero==Integer.parseInt(de[27])) )
		{
			if (detalle.containsKey(de[27]))
			{
				txnMesero = detalle.get(de[27]);
				// A 163 removes the first stored entry whose reference equals its tag 9. A
				// matching entry must exist, or get(i) throws once i passes the end.
				if(de[0].equals("163"))
				{
					while (!salir) 
					{
						String[] ref = txnMesero.get(i);	
						if(ref[3].equals(de[8]))
						{
							txnMesero.remove(i);
							salir=true;
						}
						i++;
					}
				}					
			}
			// A 163 adds nothing, but it still puts an empty list for an unseen waiter.
			if(!de[0].equals("163"))
			{
				txnMesero.add(datos);
			}
			detalle.put(de[27], txnMesero);
		
		}		
	}
	
	
	/**
	 * Encabezado del reporte...Nombre de la localidad, fecha y hora
	 * 
	 * @param titulo		Titulo del reporte
	 * @return				Cadena de texto con el encabezado del reporte
	 */
	protected String encabezado(String titulo)
	{
		Format fecha = new SimpleDateFormat("dd/MM/yyyy");
		Format hora = new SimpleDateFormat("HH:mm:ss a");
		
		String encabezado ="";
		
		// Every header line is fitted to the 32-character report width. If the RIF lookup fails,
		// that line is left out.
		encabezado += Util.formatMsg(sistConfiguracion.getEncabezado1(), " ", 32, 'R');
		encabezado += Util.formatMsg(sistConfiguracion.getLocalidad(), " ", 32, 'R');
		try {
			encabezado +=  Util.formatMsg(sistConfiguracion.isActivada()?sistConfiguracion.getRif(vtId):sistConfiguracion.getRif(),
					" ", 32, 'R');
		} catch (VPosException e) {
			log.fatal("error", e);
			encabezado += "";
		}
		encabezado +=  Util.formatMsg("CAJA ID: "+sistConfiguracion.getId(), 
				" ", 32, 'R') + Util.NEWLINE;
		
		Date fechaHoraActual = new Date();; 

		encabezado += titulo + Util.NEWLINE ;
		encabezado += "       FECHA: "+ fecha.format(fechaHoraActual) + Util.NEWLINE ;
		encabezado += "       HORA: "+ hora.format(fechaHoraActual) + Util.NEWLINE + Util.NEWLINE ;

		return encabezado;
	}
	
	/**
	 * Metodo que genera el reporte por mesero y lo guarda en el
	 * archivo de reporte.
	 * 
	 * @return              Ruta del archivo con el reporte
	 * @throws VPosException
	 */
	public String generarReporte() throws VPosException {
		NumberFormat formatterMesero = new DecimalFormat("0000");
		
		String detalle ="";
		String propina="";
		String mesero ="";
		double propinaTxn =0.0;
		double totalMesero = 0.0;
		double totalPropina = 0.0;
		Vector<String[]> txns = new Vector<String[]>();
		
		//  Encabezado
		
		if (tipo == 1)
		{
			detalle += encabezado("  REPORTE DETALLADO POR MESERO  ");
		}
		else 
		{
			detalle += encabezado("       RESUMEN POR MESERO       ");
		}
		detalle += "MESERO                       REF"+Util.NEWLINE;
		detalle += "PROPINA                    TOTAL"+Util.NEWLINE;
		detalle += "--------------------------------"+Util.NEWLINE+Util.NEWLINE;	
		
		DecimalFormat formatterMonto = ConfiguracionVP.getFormatoMonto();
		
		// TreeMap sorts waiter keys as strings, so "10" comes before "9".
		Map<String,Vector<String[]>> mapOrdenado = new TreeMap<String,Vector<String[]>>(detalleMesero);
		Set<String> referenciaMap = mapOrdenado.keySet();
		Iterator<String> it= referenciaMap.iterator();
		while (it.hasNext()) 
		{
			totalMesero = 0.0;
			mesero = it.next();
			txns = detalleMesero.get(mesero);
			int i;
			for(i=0;i<txns.size();i++)
			{
				String ref [] = txns.get(i); 
				// Formats to four digits, for example "7" becomes "0007". Re-parsing "0007" gives
				// 7 again, so repeating this on each pass is harmless.
				mesero =formatterMesero.format(Integer.parseInt(mesero));
				if(tipo == 1)
				{
					detalle +=  mesero + MyString.stringFormat(ref[0], 28)+ Util.NEWLINE;
				}
				// The tip is the amount minus the base. A 136 stores its amount as both, so its
				// tip is 0. A 181 of 115.00 on a base of 100.00 gives 15.00.
				propinaTxn = Double.parseDouble(ref[1])-Double.parseDouble(ref[2]);
				propina = formatterMonto.format(propinaTxn);
				totalMesero+=propinaTxn;
				if(tipo == 1)
				{
					// The transaction amount is right-aligned so the tip and the amount together
					// fill 32 characters.
					detalle += propina +
					MyString.stringFormat(formatterMonto.format(Double.parseDouble(ref[1])), 32-propina.length())+ 
					Util.NEWLINE+Util.NEWLINE;
				}
			}
			// Waiters left with an empty list by a 163 get no TOTAL line and add 0 to the grand
			// total.
			if(i>0)
			{
				detalle += "TOTAL "+mesero+"  Bs"+
				MyString.stringFormat(formatterMonto.format(totalMesero), 18)+Util.NEWLINE+Util.NEWLINE;
			}
			totalPropina+=totalMesero;
		}
		detalle += "MONTO TOTAL Bs" +
			MyString.stringFormat(formatterMonto.format(totalPropina), 18)+Util.NEWLINE+Util.NEWLINE;
				
		guardarReporte(detalle);
		return (this.archivoReporte);
	}

	/**
	 * Se encarga de guardar el archivo con el reporte por mesero
	 * 
	 * @param reporte      Cadena con el reporte	
	 * @throws VPosException
	 */
	private void guardarReporte(String reporte) throws VPosException
	{
		BufferedWriter out = null;
		try {
			// The previous report is overwritten. A write failure becomes "KC", while a close
			// failure is only logged.
			out = new BufferedWriter(new FileWriter(this.archivoReporte, false));
			out.write(reporte);
		}
		catch (Exception e) 
		{
			log.fatal("error", e);
			throw new VPosException("KC");
		}
		finally
		{
			try {
				if (out != null)
					out.close();

			} catch (IOException e) {
				log.fatal("error", e);
			}
		}
	}

}
