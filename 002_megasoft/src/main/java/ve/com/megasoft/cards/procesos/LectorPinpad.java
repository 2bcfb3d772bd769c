/*
 * Reads the card track data from a serial pinpad and asks the user whether to retry when a read
 * fails. The constructor stores the frame, configuration and pinpad, and marks the shared pinpad
 * configuration with the EMV setting. activar runs the read loop and throws the pending error if
 * one remains. getBanda gives the result afterwards.
 */
package ve.com.megasoft.cards.procesos;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;

public class LectorPinpad extends AbstractClaseGenerica{
	
	public static final Logger log = LogManager.getLogger(LectorPinpad.class);
	private JFrame parent = null;
	private Pinpad pinpad = null;
	private Banda banda = null;
	private ConfiguracionVP sistConfiguracion = null;
	private ConfiguracionPinpad configuracionPinpad = null;
	
	public LectorPinpad(JFrame formDialogoBase, ConfiguracionVP sistConfiguracion, Pinpad pinpad) 
	{
		log.info("constructor");
		this.parent = formDialogoBase;
		this.sistConfiguracion = sistConfiguracion;
		this.pinpad = pinpad;
		
		try{
			// Any error while loading the pinpad configuration is swallowed, so the constructor
			// never throws and configuracionPinpad may stay null.
			this.configuracionPinpad = ConfiguracionPinpad.getInstance();
			this.configuracionPinpad.setEMV(sistConfiguracion.isEMV());
		}catch(Exception ex){}
	}

	@Override
	public void activar() throws VposUniversalException
	{
		log.info("inicio");
		
		VposUniversalException exc = null;
		int seleccion;
		
		// Reintenta la lectura mientras el usuario lo pida y no se agoten los reintentos
		for(int i=0;i<sistConfiguracion.getReintentos();i++)
		{
			exc = null;
			try
			{
				// A successful read leaves exc null, so the break ends the loop and activar
				// returns normally.
				banda = pinpad.obtenerTrack();
			}
			catch(SerialConnectionException e)
			{
				log.fatal("error", e);
				
				// Errors whose message contains "AM", "B10" or "NK" end the loop at once, with no
				// retry prompt.
				if (e.getMessage().indexOf("AM") > -1 || e.getMessage().indexOf("B10") > -1 || e.getMessage().indexOf("NK") > -1) {
					
					exc = new VposUniversalException(e.getMessage());
					
				} else {
					
					// The prompt appears only when the inherited vpos has no banda, or its banda
					// is neither AAC nor TC; otherwise exc stays null and activar returns without
					// error even though this read failed.
					if (vpos.getBanda() == null || 
						 (!vpos.getBanda().isAAC() && !vpos.getBanda().isTC())) 
					{	
						
						String[] nomOpciones={"Si", "No"};
						JLabel mensaje = new JLabel("<html>Fallo en la lectura<br>\u00bfDesea realizar un reintento de lectura?</html>");
						if(ThemeMetal.isModoAmpliado)
						mensaje.setFont(ThemeMetal.userFont);
						
						seleccion = OwnOptionPane.showOptionDialog(this.parent,
								mensaje,
								"VPos - Cards",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null,
								nomOpciones, "Si");	
						
						if (seleccion == JOptionPane.YES_OPTION) { exc = new VposUniversalException(e.getMessage()); continue; }
						else exc = new VposUniversalException(e.getMessage());
					}
					
				}
			}
			// Reached after a successful read or a final error. Only "Si" loops again, and at most
			// getReintentos() times. Running out of retries after "Si" throws the last read
			// error.
			break;
		}

		if(exc != null) 
		{
			log.fatal("error");
			throw exc;
		}

		log.info("fin");
	}

	/**
	 * Null until a read succeeds in activar; a failed read leaves the previous value.
	 */
	public Banda getBanda(){
		return this.banda;
	}
	
}
