/*
 * Builds and shows a Swing dialog that collects identification, amounts, bank, phone, an optional
 * operation code, currency and, when enabled, a virtual terminal, then copies the validated values
 * into the shared DatosOrigenDestino. The constructor loads ConfiguracionO2D and the resource
 * bundle and fills the bank-phone and currency models. Next, construirPanelCampos creates each
 * field from numbered resource keys and lays them out, and the constructor adds the buttons,
 * starts the inactivity timer and shows the dialog. actionOK validates the fields in a fixed order
 * and writes each value as it passes. An optional Reminder issues a cancel after the data timeout,
 * and dispose stops it.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Most fields used here (camposPanel, resources, bancoTelfModel, configuracionO2D, the field
 * components and labels) are inherited from AbstractDialogoBase. The constructor assigns several
 * of them before construirPanelCampos reads them, so that order must be kept.
 */
public class DialogoSolicitudP2C extends AbstractDialogoBase {
	private static final long serialVersionUID = -4310676302455897355L;

	private static final Logger log = LogManager.getLogger(DialogoSolicitudP2C.class);

    /**
     * tipoOrigenTrans is stored in transOrigen, and its values 1722 and 141 decide which amount
     * rows exist. Failures in the first two try blocks only record excDialogo and construction
     * goes on, but a failure while reading the currency map returns before any layout is done.
     */
    public DialogoSolicitudP2C(JFrame owner, ConfiguracionVU configuracion,  String resourceName, DatosOrigenDestino datosOrigenDestino, int tipoOrigenTrans) {
		super(owner, configuracion, datosOrigenDestino);
		log.info("constructor");
		// A timeout of zero or less creates no Reminder, so the dialog never cancels itself on its
		// own and dispose finds reminder null.
		if (configuracion.getTimeoutDatos() > 0) {
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}
        try {
            // If this block fails, the exception is kept in excDialogo, and a failure in the next
            // block replaces it, so only the last error survives.
            configuracionO2D = ConfiguracionO2D.getInstance();
            resources = IntelligentResourceBundle.getIntelligentBundle(resourceName, locale);
            transOrigen = tipoOrigenTrans;
        } catch(Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }
        try {
            String codigoBanco = "";
            bancoO2DModel = configuracionO2D.getBancoAcqcodep2c();
            // Each bank-phone description is added with a leading space. actionOK trims the
            // selected text before the reverse lookup, so the space never reaches getCodigoBcoTlf.
            for (Iterator i = configuracionO2D.getListaBcoTlf().keySet().iterator(); i.hasNext();) {
                codigoBanco = (String)i.next();
                bancoTelfModel.addElement(" " + configuracionO2D.getListaBcoTlf().get(codigoBanco));
            }
            lenJLabel = lenEtiqBancoTlf;
        } catch (Exception e)
        {
            excDialogo = new VPosException(e.getMessage());
        }
        try {
            String codigo;
            Iterator it = ConfiguracionO2D.getTipoMonedaP2C().keySet().iterator();
            // The array is sized to the map and filled with its keys in the map's iteration order.
            // actionOK later translates the chosen key back through the same map.
            tipoMonedaP2CModel = new String[ConfiguracionO2D.getTipoMonedaP2C().size()];
            codigo = "";
            for (int item = 0; it.hasNext(); item++) {
                codigo = (String)it.next();
                tipoMonedaP2CModel[item] = codigo;
            }
        }
        catch (Exception e) {
            // This returns before any layout, title or setVisible, so the dialog is never shown,
            // while a Reminder created above stays scheduled until dispose.
            return;
        }
        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        construirPanelCampos();
        String titulo = "";
        construirPanelBotones("Continuar", "Cancelar");
        // If the title key is missing, the exception is swallowed and the window keeps an empty
        // title.
        try {
            titulo = resources.getString("window.title");
        } catch (Exception e) {
        }
        jContentPane.setLayout(new GridBagLayout());
        int y = 0;
        // The layout has three rows: messages at row 0, fields at row 1 and buttons at row 2. The
        // button row uses a literal gridy=2, which equals y at that point.
        jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + y + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        y++;
        jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + y, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
        y++;
        jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
        setTitle(titulo);
        this.getContentPane().add(jContentPane, BorderLayout.CENTER);
        setResizable(false);
        pack();
        FocusHack fh = new FocusHack(this);
        fh.start();
        // Places the dialog at the owner's top-left corner, not centred on it.
        setLocation(owner.getLocation().x, owner.getLocation().y);
        setAlwaysOnTop(true);
		// The inactivity timer starts only once the dialog is fully built. actionOK cancels it on
		// each confirm attempt.
		TimerInactividadOrigenDestino.start(this);
		TimerInactividadOrigenDestino.init();
		// Made visible last, after the layout, the timers and the always-on-top flag are set.
		setVisible(true);
    }

    /**
     * Checks the fields in this order: identification, purchase amount, bank, area code, phone,
     * then the operation code. The first field that fails turns cyan, takes focus and makes the
     * method return false. Fields that passed earlier have already been written to
     * datosOrigenDestino, so a failed attempt can leave partial data, which the next attempt
     * overwrites. The inactivity timer is cancelled first, even when validation then fails. The
     * method returns true only after every value, including currency and terminal, has been set.
     */
    @Override
    protected boolean actionOK() {
		TimerInactividadOrigenDestino.cancel();
		// The mode is set to "2" on every attempt, before any check runs.
		datosOrigenDestino.setModo("2");
        String valor = (String)tipoIdentificacion.getSelectedItem();
        // Converts the displayed identification type into its configured code.
        datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));
        // If the field has no verifier, nothing is checked, but the cedula is not copied either.
        if (cedulaIdentidad.getInputVerifier() != null) {
            if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
                cedulaIdentidad.setBackground(Color.CYAN);
                cedulaIdentidad.requestFocusInWindow();
                return(false);
            } else {
                datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
            }
        }
        // The purchase amount is skipped for 1722, which matches construirPanelCampos building no
        // purchase row for that origin. montoCompra can be null when a preset amount was shown
        // through the montoCompraT variant, and then the preset amount is kept.
        if (transOrigen != 1722) {
            if (montoCompra != null && montoCompra.getInputVerifier() != null) {
                if (!montoCompra.getInputVerifier().verify(montoCompra)) {
                    montoCompra.setBackground(Color.CYAN);
                    montoCompra.requestFocusInWindow();
                    return(false);
                } else {
                    // Converts the field's text into the numeric amount with
                    // Conversion.formatMontoDouble.
                    datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
                }
            }
        }
        if (bancoO2D.getInputVerifier() != null) {
            if (!bancoO2D.getInputVerifier().verify(bancoO2D)) {
                bancoO2D.setBackground(Color.CYAN);
                bancoO2D.requestFocusInWindow();
                return(false);
            } else {
                valor = (String)bancoO2D.getSelectedItem();
                // Maps the displayed bank name to its code through getCodigoAcqcodep2c and stores
                // it as the issuer code.
                datosOrigenDestino.setIssuerCode(configuracionO2D.getCodigoAcqcodep2c(valor));
            }
        }
        // The area code and phone are only validated here. Their values are combined further down,
        // after the operation code is handled.
        if (codigoArea.getInputVerifier() != null && !codigoArea.getInputVerifier().verify(codigoArea)) {
            codigoArea.setBackground(Color.CYAN);
            codigoArea.requestFocusInWindow();
            return(false);
        }
        if (numeroTelefono.getInputVerifier() != null && !numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
            numeroTelefono.setBackground(Color.CYAN);
            numeroTelefono.requestFocusInWindow();
            return(false);
        }
        // Three cases for the operation code. If it is required, it must pass the verifier that
        // construirPanelCampos installed. If it is optional but shown, empty text becomes "000000"
        // and any other text is stored untrimmed. If it is not shown, "000000" is always stored.
        if (ConfiguracionO2D.getRequiredOTPP2C())
        {
	        if (codigoOperacion.getInputVerifier() != null) {
	            if (!codigoOperacion.getInputVerifier().verify(codigoOperacion)) {
	                codigoOperacion.setBackground(Color.CYAN);
	                codigoOperacion.requestFocusInWindow();
	                return(false);
	            } else {
	                datosOrigenDestino.setCriptograma(codigoOperacion.getText());
	            }
	        }
        }
        else
        {
	        if (ConfiguracionO2D.getCampoOTPP2C())
	        {
	        	if (codigoOperacion.getText().equals(""))
	        		datosOrigenDestino.setCriptograma("000000");
	        	else
	                datosOrigenDestino.setCriptograma(codigoOperacion.getText());
	        }
	        else
	        	datosOrigenDestino.setCriptograma("000000");
        }
        // bancoTelf is a list, so the selection comes from getSelectedValue. Trimming removes the
        // leading space added when the model was filled in the constructor.
        valor = (String)bancoTelf.getSelectedValue();

		// El dato del banco viene como "acqCode#telefonoComercio"
		String datos = configuracionO2D.getCodigoBcoTlf(valor.trim());
		// For a value "acqCode#telefonoComercio", tokens[0] is the acquirer code and tokens[1] the
		// merchant phone. A value with no '#' yields a single token, and reading tokens[1] then
		// throws ArrayIndexOutOfBoundsException.
		String[] tokens = datos.split("#");

        datosOrigenDestino.setAcqCode(tokens[0]);

        String telefono;
        // The area code and number are joined with no separator: area "0414" and number "1234567"
        // give "04141234567".
        telefono = (String)codigoArea.getSelectedItem() + numeroTelefono.getText();
        datosOrigenDestino.setTelefono(telefono);
        datosOrigenDestino.setTelefonoComercio(tokens[1]);

		// The combo is read only when no currency was preset, the same test the layout uses to
		// show comboTipoMoneda. The selected key goes into tipoCuenta, not tipoMoneda.
		if (datosOrigenDestino.getTipoMoneda().equals("")) {
	        String valorTipoMoneda = (String)comboTipoMoneda.getSelectedItem();
            datosOrigenDestino.setTipoCuenta(valorTipoMoneda);
		}
        // If tipoCuenta is a key of the P2C currency map, it is replaced by that key's value.
        // Otherwise it is left as it was, so a preset account type passes through unchanged unless
        // it happens to be a key.
        if (ConfiguracionO2D.getTipoMonedaP2C().containsKey(datosOrigenDestino.getTipoCuenta()))
        	datosOrigenDestino.setTipoCuenta(ConfiguracionO2D.getTipoMonedaP2C().get(datosOrigenDestino.getTipoCuenta()));
        // The origin currency is the first value of the O2D currency map in iteration order. An
        // empty map throws IndexOutOfBoundsException here. After this step tipoMoneda is never
        // empty.
        String monedaOrigen = (String)new ArrayList(ConfiguracionO2D.getTipoMonedaO2D().values()).get(0);
        datosOrigenDestino.setTipoMoneda(monedaOrigen);
        // The terminal is taken from the combo only when virtual configuration is active and no
        // vtId was preset. That is the same case in which construirPanelCampos built
        // vtIdASeleccionar.
        if (sistConfiguracion.isActivada() && datosOrigenDestino.getVtId().length() == 0) {

			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosOrigenDestino.setVtId(infoVTId.getValor());
        }
        return(true);
    }

    /**
     * Construye el panel de Campos, aqui se centraliza toda la creacion
     * de los componentes, etiquetas, labels que se pondran en la ventana
     * definiendo mediante un LayoutManager su posicion
     */

    private void construirPanelCampos() {
        // Resource keys are read as "N.campo" and "N.label", with N advanced by x. Every skipped
        // row must still move x in step with the resource file. Worked numbers: identification is
        // 1 and cedula is 2. For 1722, services is 3, bank 4, phone 5, OTP 6, bank-phone 7 and
        // currency 8. For 141, purchase is 3 and bank is 4. For any other origin, purchase is 3,
        // services 4, bank 5, phone 6, OTP 7, bank-phone 8 and currency 9.
        campo = resources.getString("1.campo");
        armarEtiquetas(campo);
        eTipoIdentificacion.setText(resources.getString("1.label"));
        armarCampos(campo, 1);
        armarAcciones(campo);
        campo = resources.getString("2.campo");
        armarEtiquetas(campo);
        eCedulaIdentidad.setText(resources.getString("2.label"));
        armarCampos(campo, 2);
        armarAcciones(campo);
        int x = 3;

        if (transOrigen != 1722) {
            campo = resources.getString(x + ".campo");
            armarEtiquetas(campo);
            eMontoCompra.setText(resources.getString(x + ".label"));
            // A preset amount of zero builds the editable field with its actions. A positive
            // amount builds the campo+"T" variant with no actions. A negative amount builds
            // neither.
            if (datosOrigenDestino.getMontoTransaccion().doubleValue() == 0D) {
                armarCampos(campo, x);
                armarAcciones(campo);
            } else if (datosOrigenDestino.getMontoTransaccion() > 0D){
                armarCampos(campo + "T", x);
            }
            x++;
        }
        if (transOrigen != 141) {
            campo = resources.getString(x + ".campo");
            armarEtiquetas(campo);
            // The services amount gets a field but no armarAcciones call.
            eMontoServicios.setText(resources.getString(x + ".label"));
            armarCampos(campo, x);
            x++;
        }

        campo = resources.getString(x + ".campo");
        armarEtiquetas(campo);
        eBancoO2D.setText(resources.getString(x + ".label"));
        armarCampos(campo, x);
        armarAcciones(campo);
        jpBancoO2D.setLayout(new GridBagLayout());
        jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
        x++;
        campo = resources.getString(x + ".campo");
        armarEtiquetas(campo);
        eNumeroTelefono.setText(resources.getString(x + ".label"));
        armarCampos(campo, x);
        // The phone row registers actions under the fixed names "codigoArea" and "numeroTelefono"
        // instead of campo, because the row holds two components.
        armarAcciones("codigoArea");
        armarAcciones("numeroTelefono");
        jpNumeroTelefono.setLayout(new GridBagLayout());
        jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 6)));
        jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        x++;
        // The condition reduces to required OR field enabled. The field is built in either case,
        // but only the required case adds the verifier and OTP mask. Otherwise the text is free,
        // and actionOK turns an empty value into "000000".
        if (ConfiguracionO2D.getRequiredOTPP2C() || !ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C())
        {
	        campo = resources.getString(x + ".campo");
	        armarEtiquetas(campo);
	        eCodigoOperacion.setText(resources.getString(x + ".label"));
	        armarCampos(campo, x);
	        armarAcciones(campo);
        	if (ConfiguracionO2D.getRequiredOTPP2C())
        	{
		        codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());
		        armarMascaraOTP();
        	}
	        x++;
        }
        else
        {
        	// Sin campo OTP se salta su posicion en el archivo de recursos
        	x++;
        }
        campo = resources.getString(x + ".campo");
        armarEtiquetas(campo);
        eBancoTelf.setText(resources.getString(x + ".label"));
        armarCampos(campo, x);
        armarAcciones(campo);
        jpBancoTelf.setLayout(new GridBagLayout());
        jpBancoTelf.add(eBancoTelf, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        jpBancoTelf.add(bancoTelf, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
        x++;
        // The currency row takes the next resource index, computed after the OTP slot.
        super.armarTipoMonedaP2C(x);
        try {
            if (ConfiguracionVP.getInstance().isActivada()) {
				// The terminal label width is set from lenEtiqBancoTlf before the armar helpers
				// run.
				lenEtiqVTId = lenEtiqBancoTlf - 1;

				// A preset vtId is only displayed. Without one, a selectable combo is built, and
				// actionOK reads it.
				if(datosOrigenDestino.getVtId().length() > 0) {
					super.armarTVerminal();
				} else {
					super.armarTVerminalASeleccionar();
				}

				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());

				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));

				if(datosOrigenDestino.getVtId().length() > 0) {
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				} else {
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
            }
        }
		catch (Exception e) {
            // A failure here records excDialogo and returns before any sub-panel is added, so
            // camposPanel stays empty.
            excDialogo = new VPosException(e.getMessage());
			return;
        }

		// In each GroupLayout, the horizontal group lists rows as label, 7-pixel gap, field. The
		// vertical group stacks labels and fields as two side-by-side columns. GroupLayout
		// requires every component to appear in both groups. linkSize gives both labels the same
		// height.
		JPanel jpPanelCliente = new JPanel();
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);
		layoutCliente.linkSize(SwingConstants.VERTICAL,  new Component[]{eTipoIdentificacion, eCedulaIdentidad});

		GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
		GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
		layoutCliente.setHorizontalGroup(parallelGroupClienteH);
		GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);
		GroupLayout.SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);
		layoutCliente.setVerticalGroup(parallelGroupClienteV);

		// The amount panel repeats the row conditions: 1722 has no purchase row and 141 has no
		// services row. The horizontal and vertical groups must use identical conditions, or a
		// component ends up in only one dimension. The labels are height-linked only for 1721.
		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);
		if (transOrigen == 1721)
			layoutMontos.linkSize(SwingConstants.VERTICAL,  new Component[]{eMontoCompra, eMontoServicios});
		GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(7);
			// Uses the editable montoCompra when it was built, otherwise the montoCompraT variant,
			// as chosen in the purchase-amount step above.
			if (montoCompra != null)
				sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		if (transOrigen != 141) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
		GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		layoutMontos.setHorizontalGroup(parallelGroupMontosH);
		GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722)
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (transOrigen != 141)
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722)
			if (montoCompra != null)
				sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (transOrigen != 141)
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);
		GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		// Adds a 5-pixel gap above the amount rows.
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		layoutMontos.setVerticalGroup(parallelGroupMontosV);

		// The fixed panel has bank, phone, optional operation code and currency rows.
		// eCodigoOperacion joins the height-linked labels only when its row is shown, using the
		// same OTP condition as above.
		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);
		if (ConfiguracionO2D.getRequiredOTPP2C() || !ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C())
			layoutFijos.linkSize(SwingConstants.VERTICAL,  new Component[]{eBancoO2D, eNumeroTelefono, eCodigoOperacion, eTipoMoneda});
		else
			layoutFijos.linkSize(SwingConstants.VERTICAL,  new Component[]{eBancoO2D, eNumeroTelefono, eTipoMoneda});
		GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila2.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila2.addGap(7);
		sequentialGroupFijosFila2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
		if ((ConfiguracionO2D.getRequiredOTPP2C() || !ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C())) {
			sequentialGroupFijosFila3.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFijosFila3.addGap(7);
			sequentialGroupFijosFila3.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.SequentialGroup sequentialGroupFijosFila4 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila4.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila4.addGap(7);
        // Shows the currency combo only when no currency is preset, otherwise the fixed tipoMoneda
        // display. actionOK makes the same choice.
        if (datosOrigenDestino.getTipoMoneda().equals(""))
            sequentialGroupFijosFila4.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupFijosFila4.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila4);
		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);
		GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if ((ConfiguracionO2D.getRequiredOTPP2C() || !ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C()))
			sequentialGroupFijosColumna1.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna1.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna2.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if ((ConfiguracionO2D.getRequiredOTPP2C() || !ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C()))
			sequentialGroupFijosColumna2.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        if (datosOrigenDestino.getTipoMoneda().equals(""))
            sequentialGroupFijosColumna2.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupFijosColumna2.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
		GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);
		layoutFijos.setVerticalGroup(parallelGroupFijosV);

    	// Every row added to camposPanel uses left inset xI (0) and right inset xF (30).
    	int xI = 0, xF = 30;

        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        camposPanel.setSize(new Dimension(550, 250));
        // Rows 0 to 3 hold the client, amounts, fixed and bank-phone panels. Row 4 holds the
        // terminal panel when virtual configuration is active.
        camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10, xI, 0, xF)));
        camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
        camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
        camposPanel.add(jpBancoTelf, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, xI, 10, xF)));
        try {
            // isActivada is checked a second time here. Any exception is swallowed, and the
            // terminal row is simply left out.
            if (ConfiguracionVP.getInstance().isActivada()) {
                camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4",
                        GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
            }
        }
        catch (Exception e) {
        }
    }

	/**
	 * Stays null when the data timeout is zero or less.
	 */
	private transient Reminder reminder;

	/**
	 * Cancels the pending timer before disposal. Without this, the task would still call
	 * windowAction("cmd.cancel") after the dialog is gone, and the non-daemon timer thread would
	 * keep running until then.
	 */
	@Override
	public void dispose() {
		if (reminder != null)
			reminder.timer.cancel();
		super.dispose();
	}

	/**
	 * One-shot cancel after the data timeout. It uses a non-daemon java.util.Timer thread, which
	 * stays alive until the task has run or the dialog is disposed.
	 */
	public class Reminder {
		/**
		 * Each Reminder owns its own Timer and therefore its own background thread.
		 */
		private final transient Timer timer = new Timer();

		/**
		 * The delay comes from getTimeoutDatos, in milliseconds, and the task is scheduled to run
		 * once.
		 */
		public Reminder(int miliseconds ) {
			timer.schedule(new RemindTask(), miliseconds );
		}

		/**
		 * run executes on the Timer's thread, not on the Swing event thread.
		 */
		class RemindTask extends TimerTask {
			@Override
			public void run() {
				// Issues the same "cmd.cancel" command as a user cancel, then cancels the timer so
				// its thread can end.
				windowAction("cmd.cancel");
				timer.cancel();
			}
		}
	}
}
