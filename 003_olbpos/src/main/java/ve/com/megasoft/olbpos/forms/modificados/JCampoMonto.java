/*
 * An amount field with a numeric virtual keyboard and a grouped two-decimal display, whose text
 * getMonto turns into a BigDecimal using the default locale's separators.
 */
package ve.com.megasoft.olbpos.forms.modificados;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class JCampoMonto extends JCampoGenerico implements FocusListener{


	private DefaultFormatterFactory negativeFactory;
	private DefaultFormatterFactory positiveFactory;
	
	
	public JCampoMonto() {
		super();
		
		// teclado virtual numerico
		tipoTecladoVirtual = 3;
		
		DecimalFormat formatoMonto = new DecimalFormat("#,###,###,##0.00");
		NumberFormatter formatoMuestra = new NumberFormatter(formatoMonto);
		formatoMuestra.setMinimum(new Double(-1111111111));
		formatoMuestra.setMaximum(new Double(1111111111));
		// With invalid edits disallowed, typing that would leave an unparseable value or one
		// outside -1111111111 to 1111111111 is rejected as it happens.
		formatoMuestra.setAllowsInvalid(false);
        negativeFactory = new DefaultFormatterFactory(formatoMuestra);
        
        formatoMuestra = new NumberFormatter(formatoMonto);
		formatoMuestra.setMinimum(new Double(0));
		formatoMuestra.setMaximum(new Double(1111111111));
		formatoMuestra.setAllowsInvalid(false);
        positiveFactory = new DefaultFormatterFactory(formatoMuestra);
        
        setFormatterFactory(negativeFactory);
        setToolTipText("Ingrese monto");
        addFocusListener(this);
	
	}
	
	
	/**
	 * Re-setting the text and selecting all of it lets the next keystroke replace the whole
	 * amount.
	 */
	public void focusGained(FocusEvent e) {
		setText(getText());
		selectAll();
		
	}

	public void focusLost(FocusEvent e) {
	
	}
	
	public BigDecimal getMonto()
	{
		if(getText().equals(""))
			return new BigDecimal("0");
		
		DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
		// Separators come from the default locale and are escaped for the regex. Example: with ','
		// grouping and '.' decimal, "1,234.50" becomes "1234.50"; empty text returns 0.
		return new BigDecimal(getText().replaceAll("\\"+simbolo.getGroupingSeparator(), "")
				.replaceAll("\\"+String.valueOf(simbolo.getDecimalSeparator()), "."));
	}

	public void inicializar()
	{
		setValue(null);
		setText("0.00");
	}
	
}
