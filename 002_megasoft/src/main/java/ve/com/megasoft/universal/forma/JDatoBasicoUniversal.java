/*
 * Adds field setup on top of JDatoBasico: the security-code length chosen from the card's leading
 * digits, an instalment combo filled from the extra-financing plans, and number formatters for
 * amount fields. These methods cast jCampo to JComboBox or AppJFormattedTextField, so it must
 * already hold that type when they are called. Lengths come from
 * configuracion.getSizeCodigoSeguridad, a map from numeric prefixes to sizes that both length
 * methods walk in its iteration order.
 */
package ve.com.megasoft.universal.forma;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;

public abstract class JDatoBasicoUniversal extends JDatoBasico {

	private static final long serialVersionUID = 1979500673213586091L;
	
	private static final Logger log = LogManager.getLogger(JDatoBasicoUniversal.class);

	// formato para el maximo monto que puede ingresar
	public static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");

	protected ItemListener itemListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent evento) {
		
		}
	};

	/* Metodo para asignar dinamicamente el size del Codigo de Seguridad, por defecto sera 3 */
	protected Integer asignarSizeCVV(String numeroTarjeta) {

		Set setSizeCVV = this.configuracion.getSizeCodigoSeguridad().keySet();
		Iterator itSizeCVV = setSizeCVV.iterator();

		Integer binCE = new Integer(0);
		Integer binTarjeta = new Integer(0);
		Integer size = new Integer(3);
		try {

			while (itSizeCVV.hasNext()) {

				binTarjeta = (Integer) itSizeCVV.next();

				binCE = new Integer(numeroTarjeta.substring(0, binTarjeta.toString().length()));

				int compare = binTarjeta.compareTo(binCE);
				if (compare == 0) {

					size = this.configuracion.getSizeCodigoSeguridad().get(binTarjeta);
					break;
				}
			}
		} catch (Exception e) {

			log.fatal("error", e);
		}
		return size;
	}

	/* Metodo para asignar dinamicamente el size del Codigo de Seguridad, por defecto sera 3 */
	protected void solaparSizeCodigoSeguridad() {

		// buscar el valor asignado como si fuera un parametro de logica
		if (this.validacion.get("binTarjeta") == null)
			return;

		Set setSizeCVV = this.configuracion.getSizeCodigoSeguridad().keySet();
		Iterator itSizeCVV = setSizeCVV.iterator();

		CamposEspeciales ce = (CamposEspeciales) this.validacion.get("binTarjeta");
		Integer binCE = new Integer(0);
		Integer binTarjeta = new Integer(0);
		Integer size = new Integer(3);

		try {
			while (itSizeCVV.hasNext()) {

				binTarjeta = (Integer) itSizeCVV.next();
				binCE = new Integer(ce.getValor().substring(0, binTarjeta.toString().length()));
				int compare = binTarjeta.compareTo(binCE);

				if (compare == 0) {
					size = this.configuracion.getSizeCodigoSeguridad().get(binTarjeta);
					break;
				}
			}
		} catch (Exception e) {

			log.fatal("error", e);
		}

		if (size.intValue() == -1) {
			return;
		}

		this.size = size;
		this.minsize = this.size;
	}

	/* asigna los planes de extrafinanciamiento de las tarjetas, para el combo de cuotas de credito*/
	protected void armarCuotasExtracredito() {
		jCampo.setName("cuotasExtracredito");
		LinkedHashMap planes = ExtrafinanciamientoBean.getPlanes();
		Iterator iterator = planes.keySet().iterator();

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			((JComboBox) jCampo).addItem(key);
		}

		((JComboBox) jCampo).addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
				TimerInactividadUniversal.init();
			}
		});

	}

	/* Mascara del monto segun el formato configurado */
	protected void armarMascaraMonto() {
		// formato para el maximo monto que puede ingresar
		DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		NumberFormatter enFormat = new NumberFormatter(formatoMonto);
		enFormat.setAllowsInvalid(false);
		formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
		dnFormat.setMinimum(new Double(.01));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(false);
		enFormat.setMinimum(new Double(.01));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);
		currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
		((AppJFormattedTextField) this.jCampo).setFormatterFactory(currFactory);
	}

	/**
	 * Mascara provisional del monto, solo con enteros
	 */
	protected void armarMascaraMontoProvisional() {
		// formato para el maximo monto que puede ingresar
		String txtMascara = "#############";
		Locale loc = new Locale("de", "FB");
		NumberFormat formato = NumberFormat.getNumberInstance(loc);
		DecimalFormat formatoMto = (DecimalFormat) formato;
		formatoMto.applyPattern(txtMascara);
		NumberFormatter enFormat = new NumberFormatter(formatoMto);
		enFormat.setAllowsInvalid(true);
		enFormat.setMinimum(new Double(0));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);
		NumberFormatter dnFormat = new NumberFormatter(formatoMto);
		dnFormat.setMinimum(new Double(0));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(true);
		DefaultFormatterFactory currFactoryMto = new DefaultFormatterFactory(dnFormat, enFormat);
		((AppJFormattedTextField) this.jCampo).setFormatterFactory(currFactoryMto);
	}

}
