package ve.com.megasoft.simuladores.payment.parametros;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialogo utilizado para mostrar los datos o componentes de captura que
 * requiere el aplicativo para su funcionamiento
 */
public class DialogoParametros extends JDialog {
	
	private static final long serialVersionUID = -2394894187423717546L;

	private static final Logger log = LogManager.getLogger(DialogoParametros.class);
	
	private Exception excDialogo = null;
	private VPos vpos = null;
	private DatosCriptomoneda datosCriptomoneda = null;
	private String datosCapturar = "";
	private AbstractPanel jpMostrar = null;
	private boolean cancelado = false;

	protected JButton okButton = new JButton();
	protected JButton cancelButton = new JButton();
	protected JPanel buttonPanel = new JPanel();

	/**
	 * Constructor dialogoParametros
	 * 
	 * @param parent
	 * @param datosCapturarEntry
	 * @param configuracionCrypto
	 */
	public DialogoParametros(JFrame parent,
			String datosCapturarEntry, ConfiguracionCripto configuracionCrypto) {
		// Modal. setVisible(true) at the end of the setup blocks until the dialog is disposed, so
		// the constructor returns only after the user closes it.
		super(parent, true);
		// This constructor leaves vpos and datosCriptomoneda null. Only "captura" mode can yield
		// data; other modes end with the resulting exception stored in excDialogo.
		dialogoParametrosConstructor(parent,datosCapturarEntry, configuracionCrypto);
	}

	/**
	 * Constructor : carga los datos solicitados en ejecutarOperacion
	 * 
	 * @param parent
	 * @param datosCapturarEntry
	 * @param configuracionCrypto
	 * @param vpos
	 * @param datosCriptomoneda
	 */
	public DialogoParametros(JFrame parent,
			String datosCapturarEntry, ConfiguracionCripto configuracionCrypto,
			VPos vpos, DatosCriptomoneda datosCriptomoneda) {
		super(parent, true);

		// These must be assigned before the shared setup runs. That setup shows the modal dialog,
		// and the button handlers use these fields.
		this.vpos = vpos;
		this.datosCriptomoneda = datosCriptomoneda;
		dialogoParametrosConstructor( parent, datosCapturarEntry,
				configuracionCrypto);
	}

	/**
	 * Cargo los datos según DatosCapturar
	 * 
	 * @param parent
	 * @param datosCapturarEntry
	 * @param configuracionCrypto
	 */
	private void dialogoParametrosConstructor(final JFrame parent,
			final String datosCapturarEntry, final ConfiguracionCripto configuracionCrypto) {

		// parent must not be null. The dialog opens at the parent's top-left corner.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());

	    /** Construyo los botones para el dialogo */
	    construirPanelBotones(datosCapturarEntry);
	    
	    /** Ubico el metodo que se usara para mostrar los datos requeridos */
	    datosCapturar = datosCapturarEntry;
		// Any value other than "captura", including "preautoriza", shows PanelMerchantServer. A
		// null value makes the switch throw NullPointerException.
		switch(datosCapturar) {
		case "captura":
			jpMostrar = new PanelCapturaDatos( parent, configuracionCrypto);
			break;

		default:
			jpMostrar = new PanelMerchantServer(parent, configuracionCrypto);
			break;
		}
		
		jContentPane.add(jpMostrar, java.awt.BorderLayout.CENTER);
		jContentPane.add(buttonPanel, java.awt.BorderLayout.SOUTH);
	
		getContentPane().add(jContentPane);
		
	    // Closing from the title bar marks the dialog as cancelled, as Escape and F12 do.
	    addWindowListener(new WindowAdapter() {
	    	@Override
	    	public void windowClosing(WindowEvent evt) {
	    		cancelado = true;
	    		removeAll();
	    		dispose();
	    	}
	    });

	    pack();
		
		// Started before setVisible, because on a modal dialog setVisible does not return until
		// the dialog closes.
		FocusHack fh = new FocusHack(this);
		fh.start();
		
		setVisible(true);
	    
	}
	
	/*
     * Ahora crear el KeyStroke para registrar el comportamiento.
     * Hacer Key para procesar la tecla Escape y F12
     */
    @Override
	protected JRootPane createRootPane() {
    	
        // JDialog calls this from its own constructor, before this class's fields are initialized.
        // Escape and F12 mark the dialog as cancelled and dispose it without touching
        // datosCriptomoneda or excDialogo.
        KeyStroke stroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0);
        KeyStroke stroke2= KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F12, 0);
        
        JRootPane rootPane = new JRootPane();
        ActionListener actionListener = new ActionListener() {
        	@Override
			public void actionPerformed(ActionEvent actionEvent) {
        		cancelado = true;
        		removeAll();
        		dispose();
			}
        };
        
        // WHEN_IN_FOCUSED_WINDOW makes both keys work whichever component inside the dialog has
        // focus.
        rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(actionListener, stroke2, JComponent.WHEN_IN_FOCUSED_WINDOW);

    	return rootPane;
    }

    /**
     * Inicializo botones para comunicar con aplicativo armado de acuerdo a lo
     * establecido en el archivo de configuracion para la clase respectiva
     * 
     * @param textoPrimerBoton
     */
	protected void construirPanelBotones(String textoPrimerBoton) {

		buttonPanel.setLayout(new java.awt.GridBagLayout());

		okButton.setText("Procesar");
		okButton.setActionCommand("cmd.ok");

		okButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Read at click time, so datosCapturar only has to be set before the dialog is
				// shown.
				switch(datosCapturar) {
				case "captura":
					// Takes the panel's object as it is. It holds user values only if the panel's
					// save button was used to confirm them.
					datosCriptomoneda = jpMostrar.getDatosCriptomoneda();
					break;
				case "preautoriza":
					try {

						ejecutarPreautoriza();

					} catch (Exception ex) {
						// Errors do not keep the dialog open. They are logged, stored for
						// getExcDialogo, and the dialog still closes.
						log.error(ex.getMessage());
						excDialogo = ex;
					}
	
					break;

				default:
					try {
						
						ejecutarConfirma();

					} catch (Exception ex) {
						log.error(ex.getMessage());
						excDialogo = ex;
					}
	
					break;
				}
				
				// Cleared even when processing failed, so callers must check getExcDialogo as well
				// as isCancelado.
				cancelado = false;
				
	    		removeAll();
	    		dispose();
				
			}
			
		});

		cancelButton.setText("Cancelar");
		cancelButton.setActionCommand("cmd.cancel");
		  
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelado = true;
	    		removeAll();
	    		dispose();
				
			}

		});

		buttonPanel.add(cancelButton, UtilFormas
				.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
						null));

		// Keeps 8 pixels between Cancelar and Procesar. The 15-pixel spacer on row 2 leaves a
		// bottom margin.
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
				UtilFormas.setGridContraints("gridx=1,gridy=1",
						GridBagConstraints.CENTER, null));

		buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=2,gridy=1",
				GridBagConstraints.EAST, null));

		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
				UtilFormas.setGridContraints("gridx=0,gridy=2",
						GridBagConstraints.CENTER, null));

	}

	/**
	 * Proceso de  preautorizacion de transaccion
	 * 
	 * @throws VPosException
	 */
	private void ejecutarPreautoriza() throws VPosException {

		log.info(datosCriptomoneda.getMontoFiat());
		
		try {

			// Set first because the code is sent to vpos as a string built from getTransCode.
			datosCriptomoneda.setTransCode(154);
			
			vpos.datosCriptomonedas(
					datosCriptomoneda.getTransCode() + "",
					Conversion.formatMontoEntero(datosCriptomoneda.getMontoFiat()),
					datosCriptomoneda.getTipoMonedaFiat(), 
					datosCriptomoneda.getTipoCriptomoneda(), 
					Conversion.formatMontoEntero(datosCriptomoneda.getMontoCriptomoneda()), 
					datosCriptomoneda.getReferenciaCripto(),
					datosCriptomoneda.getVtId());
			
			// The engine's answer; a declined one carries none of the fields below.
			datosCriptomoneda.setCodRespuesta(vpos.getCodRespuesta());
			datosCriptomoneda.setMensajeRespuesta(vpos.getMensajeRespuesta());
			if (!vpos.getCodRespuesta().equals("00"))
				return;
			// A non-numeric or null amount from vpos throws an unchecked exception that this catch
			// does not handle. It reaches the button handler's catch instead.
			datosCriptomoneda.setMontoCriptomoneda(Double.parseDouble(vpos.getMontoCriptomoneda()));
			datosCriptomoneda.setReferenciaCripto(vpos.getNumeroReferencia());
			datosCriptomoneda.setQrURL(vpos.getQrURL());
			datosCriptomoneda.setNumSeq(vpos.getNumSeq());
			datosCriptomoneda.setFechaMs(vpos.getFechaTransaccion());
			datosCriptomoneda.setHoraMs(vpos.getHoraTransaccion());

		} catch (VPosException e) {
			
			log.error(e.getMessage());
			
			throw e;
		}
		

	}
	
	/**
	 * Procso para la confirmacion de la transaccion
	 * 
	 * @throws VPosException
	 */
	private void ejecutarConfirma() throws VPosException {

		log.info(datosCriptomoneda.getMontoFiat());
		
		try {

			datosCriptomoneda.setTransCode(155);
			
			String strMonto = "";
			
			// If formatting fails, the error is dropped and strMonto is sent still holding the
			// empty string it started with.
			try {
				strMonto = ConfiguracionCripto.getFormatoMontoCripto().format(datosCriptomoneda.getMontoCriptomoneda());
				// Forces a dot as the decimal separator, whatever the format produced. For
				// example, 0,00012345 becomes 0.00012345.
				strMonto = strMonto.replace(',', '.');
				
			} catch (Exception e) {
			}
			
			// Here the crypto amount goes out in decimal form, while preauthorization passes it
			// through Conversion.formatMontoEntero.
			vpos.datosCriptomonedas(
					datosCriptomoneda.getTransCode() + "",
					Conversion.formatMontoEntero(datosCriptomoneda.getMontoFiat()),
					datosCriptomoneda.getTipoMonedaFiat(), 
					datosCriptomoneda.getTipoCriptomoneda(), 
					strMonto, 
					datosCriptomoneda.getReferenciaCripto(),
					datosCriptomoneda.getVtId());
			
			datosCriptomoneda.setCodRespuesta(vpos.getCodRespuesta());
			datosCriptomoneda.setMensajeRespuesta(vpos.getMensajeRespuesta());
			if (!vpos.getCodRespuesta().equals("00"))
				return;
			datosCriptomoneda.setAfiliacion(vpos.getCodigoAfiliacion());
			datosCriptomoneda.setTerminal(vpos.getNumeroTerminal());
			datosCriptomoneda.setAuthName(vpos.getCodigoAdquiriente());
			datosCriptomoneda.setNombreAdquiriente(vpos.getNombreAutorizador());
			datosCriptomoneda.setLote(vpos.getNumeroLote());
			datosCriptomoneda.setMontoCriptomoneda(Double.parseDouble(vpos.getMontoCriptomoneda()));
			datosCriptomoneda.setReferenciaCripto(vpos.getNumeroReferencia());
			datosCriptomoneda.setQrURL(vpos.getQrURL());
			datosCriptomoneda.setNumSeq(vpos.getNumSeq());
			datosCriptomoneda.setFechaMs(vpos.getFechaTransaccion());
			datosCriptomoneda.setHoraMs(vpos.getHoraTransaccion());

		} catch (VPosException e) {
			
			log.error(e.getMessage());

			throw e;
		}
		

	}

	/**
	 * @return the cancelado
	 */
	public boolean isCancelado() {
		return cancelado;
	}

	/**
	 * @return the datosCriptomoneda
	 */
	public DatosCriptomoneda getDatosCriptomoneda() {
		return datosCriptomoneda;
	}

	/**
	 * @return the excDialogo
	 */
	public Exception getExcDialogo() {
		return excDialogo;
	}

}
