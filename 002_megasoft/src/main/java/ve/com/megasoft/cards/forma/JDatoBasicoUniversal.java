/*
 * Abstract base between JDatoBasico and the form fields, adding a shared amount ceiling,
 * account-table slots and a default combo item listener.
 */
package ve.com.megasoft.cards.forma;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.forma.JDatoBasico;
import ve.com.megasoft.util.Conversion;

public abstract class JDatoBasicoUniversal extends JDatoBasico{
	private static final long serialVersionUID = 1979500673213586091L;
	private static final Logger log = LogManager.getLogger(JDatoBasicoUniversal.class);
	
	/**
	 * Static and public, so every amount formatter built afterwards uses whatever value it holds.
	 */
	public static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");
	
	protected JTable jtCuentas = null;
	protected DefaultTableModel modelCuentas;
	

	
	/**
	 * Ignores every selection change. JDato attaches it to combos for action 10 and in the default
	 * case.
	 */
	protected ItemListener itemListener = new ItemListener(){
		public void itemStateChanged(ItemEvent arg0){
		}		
	};
	
	
	
}
