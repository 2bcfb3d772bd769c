package ve.com.megasoft.reporte;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettlementUtil {
	// LOG
	private static final Logger log = LogManager.getLogger(SettlementUtil.class);

	/**
	 * auxCP and auxOtros must be at least as long as auxCPT. If auxCPT plus auxOtros sums to 0, as
	 * with {0,0} and {0,0}, the result is a copy of auxCP.
	 */
	public static double[] calcularMontoCP(double[]auxCPT,double[]auxCP, double []auxOtros)
	{
		double[] totales = new double[auxCPT.length];
		double sumatoria = 0.0;
		// Se Acumulan el monto de Compra de las Promociones 
		// con los montos de Devoluciones y avance de las propinas
		for (int i=0;i<auxCPT.length;i++)
		{
			totales[i] = auxCPT[i] + auxOtros[i];
			sumatoria += totales[i]; 
		}
		// Si las promociones del dia fueron 0, se usa el acumulado
		// de las propinas
		if(sumatoria == 0.0)
		{
			System.arraycopy(auxCP, 0, totales, 0, auxCPT.length);
		}
		return totales;
	}
	// FIN DE LA FUNCION
	
	public static boolean verificarImpresionCompraCanje(double[]auxCompra,double[]canje)
	{
		double sumatoria = 0.0;
		// canje must be at least as long as auxCompra. Negative values can cancel positive ones.
		for (int i=0;i<auxCompra.length;i++)
		{
			sumatoria += auxCompra[i] + canje[i]; 
		}
		// Se imprime si la suma de compras y canjes es mayor a 0
		if(sumatoria>0.0)
		{
			return true;
		}
		return false;
	}
	// FIN DE LA FUNCION

	public static boolean verificarImpresionRenglon(double[]totales)
	{
		double sumatoriaCa = 0.0;
		double sumatoriaMto= 0.0;
		// Se verifica si todo el vector de promociones es Cero,  
		// para no imprimir el renglon
		int resto	 	= 0; // Resto de dividir entre 2
		int numero 	= 2; // Numero para dividir entre 2
		// Index 0 and even indices are amounts, and odd indices are counts. Only the amounts
		// decide the result.
		for (int i=0;i<totales.length;i++)
		{
			if(i==0)
			{
				// Caso especial, Compra
				sumatoriaMto += totales[i];
			}
			else
			{
				resto = i % numero;	
				// Si es impar, debe ser Cantidad
				if (resto == 1)
				{
					sumatoriaCa += sumatoriaCa + totales[i];
				}
				else
				{
					sumatoriaMto += totales[i];
				}

			}
		}
		if(sumatoriaMto>0.0)
		{
			return true;
		}
		return false;
	}
	// FIN DE LA FUNCION

}
