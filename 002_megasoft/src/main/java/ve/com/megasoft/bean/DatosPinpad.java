/*
 * Keeps two shared static maps of pinpad attributes, one persisted and one read from the device,
 * both keyed by the constants below, and decides whether they describe the same pinpad. Callers
 * must fill both maps before calling compararDatos, which walks six keys in a fixed order and
 * stops at the first key that is missing or unequal.
 */
package ve.com.megasoft.bean;

import java.io.Serializable;
import java.util.HashMap;

public class DatosPinpad implements Serializable
{
	private static final long serialVersionUID = -7752510723746194465L;

	// constantes para extraer los datos del pinpad
	public static final String SERIAL_PINPAD = "SerialElectronico";
	public static final String VERSION_SISTEMA_OPERATIVO = "VersionSO";
	public static final String VERSION_APLICACION = "versionAppPOS";
	public static final String VERSION_KERNEL_EMV = "VersionKernel";	// version del kernel EMV
	public static final String MARCA_PINPAD = "MarcaPOS";
	public static final String MODELO_PINPAD = "ModeloPOS";
	/**
	 * compararDatos never checks this key, so a pinpad whose communication type alone changed
	 * still compares as equal.
	 */
	public static final String TIPO_COMUNICACION = "TipoComunicacion";
	
	/**
	 * An empty map here makes compararDatos return false even when the read map is also empty.
	 */
	public static HashMap<String,String> datosPinpadPersistidos = new HashMap<String,String>();
	public static HashMap<String,String> datosPinpadLeidos = new HashMap<String,String>();
	
	/**
	 * Compara los datos del pinpad persistidos con los datos leidos del pinpad.
	 * Si alguno falta o difiere los datos se consideran distintos.
	 * 
	 * @return true si todos los datos existen y coinciden, false en caso contrario
	 */
	public static boolean compararDatos()
	{
		// With nothing persisted there is no reference to match against, so the device counts as
		// different.
		if(datosPinpadPersistidos.size() == 0)
			return false;
		
		String valorPersistido = "";
		String valorLeido = "";
		
		// The order is serial, application version, brand, model, OS version and then EMV kernel
		// version. A key absent from either map gives false. A key present in the persisted map
		// but mapped to null throws NullPointerException at equals.
		if(datosPinpadPersistidos.containsKey(SERIAL_PINPAD) && datosPinpadLeidos.containsKey(SERIAL_PINPAD))
		{
			valorPersistido = datosPinpadPersistidos.get(SERIAL_PINPAD);
			valorLeido = datosPinpadLeidos.get(SERIAL_PINPAD);
			
			// The comparison is exact and case-sensitive, so "1.0" and "1.0 " count as different
			// values.
			if(!valorPersistido.equals(valorLeido))
				return false;
			
			valorPersistido = "";
			valorLeido = "";
			
			if(datosPinpadPersistidos.containsKey(VERSION_APLICACION) && datosPinpadLeidos.containsKey(VERSION_APLICACION))
			{
				valorPersistido = datosPinpadPersistidos.get(VERSION_APLICACION);
				valorLeido = datosPinpadLeidos.get(VERSION_APLICACION);
				
				if(!valorPersistido.equals(valorLeido))
					return false;
				
				valorPersistido = "";
				valorLeido = "";
				
				if(datosPinpadPersistidos.containsKey(MARCA_PINPAD) && datosPinpadLeidos.containsKey(MARCA_PINPAD))
				{
					valorPersistido = datosPinpadPersistidos.get(MARCA_PINPAD);
					valorLeido = datosPinpadLeidos.get(MARCA_PINPAD);
					
					if(!valorPersistido.equals(valorLeido))
						return false;
					
					valorPersistido = "";
					valorLeido = "";
					
					if(datosPinpadPersistidos.containsKey(MODELO_PINPAD) && datosPinpadLeidos.containsKey(MODELO_PINPAD))
					{
						valorPersistido = datosPinpadPersistidos.get(MODELO_PINPAD);
						valorLeido = datosPinpadLeidos.get(MODELO_PINPAD);
						
						if(!valorPersistido.equals(valorLeido))
							return false;
						
						valorPersistido = "";
						valorLeido = "";
						
						if(datosPinpadPersistidos.containsKey(VERSION_SISTEMA_OPERATIVO) && datosPinpadLeidos.containsKey(VERSION_SISTEMA_OPERATIVO))
						{
							valorPersistido = datosPinpadPersistidos.get(VERSION_SISTEMA_OPERATIVO);
							valorLeido = datosPinpadLeidos.get(VERSION_SISTEMA_OPERATIVO);
							
							if(!valorPersistido.equals(valorLeido))
								return false;
							
							valorPersistido = "";
							valorLeido = "";
							
							if(datosPinpadPersistidos.containsKey(VERSION_KERNEL_EMV) && datosPinpadLeidos.containsKey(VERSION_KERNEL_EMV))
							{
								valorPersistido = datosPinpadPersistidos.get(VERSION_KERNEL_EMV);
								valorLeido = datosPinpadLeidos.get(VERSION_KERNEL_EMV);
								
								if(!valorPersistido.equals(valorLeido))
									return false;
							}
							else
								return false;
						}
						else
							return false;
					}
					else
						return false;
				}
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
		
		// This is reached only when all six checked keys exist in both maps with equal values.
		return true;
	}

}
