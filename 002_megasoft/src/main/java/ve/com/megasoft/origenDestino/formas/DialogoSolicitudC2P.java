/*
 * Shows a Swing dialog that collects a customer's identification type and number, a purchase
 * amount, a bank, a phone number and an operation code, and copies the verified values into the
 * shared DatosOrigenDestino. The constructor loads the O2D configuration and a resource bundle,
 * builds the field panel and the button panel, stacks the messages, fields and buttons vertically,
 * starts the inactivity timer and shows the dialog. transOrigen decides which amount rows exist:
 * 1722 has no purchase amount and 141 has no services amount. actionOK overrides the base-class
 * hook: it checks the fields in a fixed order and writes each accepted value into
 * datosOrigenDestino.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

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
 * Dialogo de solicitudes de OR/DEST
 */
public class DialogoSolicitudC2P extends AbstractDialogoBase {
    
    private static final long serialVersionUID = -4310676302455897355L;

    private static final Logger log = 
            LogManager.getLogger(DialogoSolicitudC2P.class);

    /**
     * Constructor
     * 
     * @param parent
     * @param configuracion
     * @param resourceFile
     * @param datosOrigenDestino
     * @param transOrigen
     */
    public DialogoSolicitudC2P(JFrame parent, ConfiguracionVU configuracion, 
        String resourceFile, DatosOrigenDestino datosOrigenDestino, 
        int transOrigen) {
        // Failures while loading configuration are not thrown. They are stored in excDialogo, the
        // only place such a failure shows up; without the bundle the dialog is not shown.
        super(parent, configuracion, datosOrigenDestino);
        log.info("constructor");
        
        try {
            // If either call in this block throws, the remaining assignments are skipped, so the
            // bundle and transOrigen are left at their previous values and only excDialogo records
            // the problem.
            configuracionO2D = ConfiguracionO2D.getInstance();
            resources = IntelligentResourceBundle.getIntelligentBundle(
                resourceFile,locale);
            // transOrigen is set only after both lookups above succeed. The field construction and
            // actionOK branch on it to add or skip the amount rows.
            this.transOrigen = transOrigen;
        } catch (Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }

        try {
            // This lookup has its own try, so it is attempted even when the block above failed. A
            // failure here overwrites any excDialogo already stored, so only the later message
            // survives.
            bancoO2DModel = configuracionO2D.getBancoAcqcodec2p();
        } catch (Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }

        // The layout and border are set before the early return below, so camposPanel always has a
        // GridBagLayout. construirPanelCampos relies on that when it adds its sub-panels with grid
        // constraints.
        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.createEtchedBorder(
            EtchedBorder.LOWERED));

        // With no bundle the dialog is left unbuilt, unpacked and invisible. Callers can detect
        // this only through excDialogo.
        if (resources == null)
            return;
        construirPanelCampos();
        // The button captions are literal strings and are not read from the resource bundle.
        construirPanelBotones("Continuar","Cancelar");
        String title = "";
        try {
            // A missing or failing window.title key is swallowed, and the dialog gets an empty
            // title.
            title = resources.getString("window.title");
        } catch (Exception e) {
        }
        jContentPane.setLayout(new GridBagLayout());
        // pos is the content-pane row. Messages go in row 0 across two columns and fields go in
        // row 1.
        int pos = 0;
        jContentPane.add(mensajesPanel, UtilFormas.setGridContraints(
            "gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + 
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 
            new Insets(0, 0, 0, 0)));
        pos++;
        jContentPane.add(camposPanel, UtilFormas.setGridContraints(
            "gridx=0,gridy=" + pos, GridBagConstraints.NORTH,
            new Insets(0,0,0,0)));
        // pos reaches 2 here, which matches the fixed gridy=2 used for the button row below.
        pos++;
        jContentPane.add(botonesPanel, UtilFormas.setGridContraints(
            "gridx=0,gridy=2,gridwidth=2,fill="+
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            new Insets(0, 0, 0, 0)));
        setTitle(title);
        getContentPane().add(jContentPane,BorderLayout.CENTER);
        setResizable(false);
        // pack must follow all the add calls because it sizes the dialog to the preferred size of
        // the finished content pane.
        pack();

        FocusHack fh = new FocusHack(this);
        fh.start();        
        // The dialog opens at the parent's top-left corner. parent must not be null, or
        // getLocation throws a NullPointerException.
        setLocation(parent.getLocation().x, parent.getLocation().y);
        setAlwaysOnTop(true);
        // The timer is bound to this dialog and then initialised, in that order. actionOK cancels
        // it as its first step.
        TimerInactividadOrigenDestino.start(this);
        TimerInactividadOrigenDestino.init();
        setVisible(true); //Esta instrucción inicia el dialogo
    }

    /**
     * Si la accion es aceptar se vacia datosOrigenDestino en modelo y se
     * verifican los campos
     * 
     * @return 
     */
    @Override
    protected boolean actionOK() {
        // The timer is cancelled on every press of the accept action, even when a field then
        // fails. Nothing in this method restarts it.
        TimerInactividadOrigenDestino.cancel();
        // The mode is written on every attempt, before any field is checked.
        datosOrigenDestino.setModo("2");
        // The identification type is never verified. Its displayed text is translated to a code by
        // configuracionO2D and stored.
        String valor = (String)tipoIdentificacion.getSelectedItem();
        datosOrigenDestino.setTipoIdentificacion(
            configuracionO2D.getCodigoTipoIdentificacion(valor));
        // Each field follows the same rule. A field without an InputVerifier is skipped entirely,
        // so its value is not copied. A failing field turns cyan, takes the focus and makes the
        // method return false at once. Values accepted before the failure stay written in
        // datosOrigenDestino.
        if(cedulaIdentidad.getInputVerifier() != null ) {
            if(!(cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad))){
                cedulaIdentidad.setBackground(Color.CYAN); 
                cedulaIdentidad.requestFocusInWindow();
                return false;
            } else {
                // The identification number is stored trimmed.
                datosOrigenDestino.setCedulaIdentidad(
                        cedulaIdentidad.getText().trim());
            }
        }
        // There is no purchase amount field for transOrigen 1722. A nonzero preset amount is kept,
        // so the field is read only when it was built (preset amount zero).
        if (transOrigen != 1722) {
            // montoCompra is null when the preset amount was positive, since the read-only variant
            // was built instead. In that case the preset amount is kept.
            if (montoCompra != null) {
                if(montoCompra.getInputVerifier() != null ) {
                    if(!(montoCompra.getInputVerifier().verify(montoCompra))){
                        montoCompra.setBackground(Color.CYAN); 
                        montoCompra.requestFocusInWindow();
                        return false;
                    } else {
                        // The trimmed text is converted to the numeric amount by
                        // Conversion.formatMontoDouble before it is stored.
                        datosOrigenDestino.setMontoTransaccion(
                        Conversion.formatMontoDouble(montoCompra.getText().trim()));
                    }
                }
            }
        }
        if(bancoO2D.getInputVerifier() != null ) {
            if(!(bancoO2D.getInputVerifier().verify(bancoO2D))){
                bancoO2D.setBackground(Color.CYAN); 
                bancoO2D.requestFocusInWindow();
                return false;
            } else {
                // valor is reused. The bank's displayed name is mapped to its acquirer code
                // through configuracionO2D.
                valor = (String)bancoO2D.getSelectedItem();
                datosOrigenDestino.setAcqCode(
                    configuracionO2D.getCodigoAcqcodec2p(valor));
            }
        }
        if(codigoArea.getInputVerifier() != null ) {
            if(!(codigoArea.getInputVerifier().verify(codigoArea))){
                codigoArea.setBackground(Color.CYAN); 
                codigoArea.requestFocusInWindow();
                return false;
            } else {
                // The area code is stored exactly as the selected combo item.
                datosOrigenDestino.setAreaTelefono(
                    (String)codigoArea.getSelectedItem());
            }
        }
        if(numeroTelefono.getInputVerifier() != null ) {
            if(!(numeroTelefono.getInputVerifier().verify(numeroTelefono))){
                numeroTelefono.setBackground(Color.CYAN); 
                numeroTelefono.requestFocusInWindow();
                return false;
            } else {
                // The phone number is stored as typed, without the trim applied to the
                // identification number.
                datosOrigenDestino.setNumeroTelefono(numeroTelefono.getText());
            }
        }
        // codigoOperacion always has a verifier here, because construirPanelCampos installs a
        // FormattedTextFieldVerifier on it.
        if(codigoOperacion.getInputVerifier() != null ) {
            if(!(codigoOperacion.getInputVerifier().verify(codigoOperacion))){
                codigoOperacion.setBackground(Color.CYAN); 
                codigoOperacion.requestFocusInWindow();
                return false;
            } else {
                // The operation code is stored as the criptograma of datosOrigenDestino.
                datosOrigenDestino.setCriptograma(codigoOperacion.getText());
            }
        }
        // This runs only after every verified field has passed. A VtId already present is left
        // unchanged, and otherwise the value of the InfoCombo chosen in vtIdASeleccionar is
        // stored. getVtId must not return null.
        if (sistConfiguracion.isActivada() && 
                datosOrigenDestino.getVtId().length() == 0) {
            InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
            datosOrigenDestino.setVtId(infoVTId.getValor());
        }
        // Returning true means every field that has a verifier passed and was copied.
        return true;
    }

    /**
     * Se arman los campos de la forma
     */
    private void construirPanelCampos() {

        //Tipo de identificacion
        campo = resources.getString("1.campo");
        // Each field follows the same steps. The bundle key N.campo gives the field name passed to
        // armarEtiquetas, armarCampos(campo, N) and usually armarAcciones, and N.label gives the
        // label text.
        armarEtiquetas(campo);
        eTipoIdentificacion.setText(resources.getString("1.label"));
        armarCampos(campo, 1);
        armarAcciones(campo);

        //Cédula del cliente
        campo = resources.getString("2.campo");
        armarEtiquetas(campo);
        eCedulaIdentidad.setText(resources.getString("2.label"));
        armarCampos(campo, 2);
        armarAcciones(campo);

        //Monto de la compra
        int pos = 3;
        // Omitted rows do not use a number, so the bundle keys shift with transOrigen. For 1722
        // the services amount is 3, the bank 4, the phone 5 and the operation code 6. For 141 the
        // purchase amount is 3, the bank 4, the phone 5 and the code 6. For any other value, such
        // as 1721, the purchase amount is 3, the services amount 4, the bank 5, the phone 6 and
        // the code 7.
        if (transOrigen != 1722) {
            campo = resources.getString(pos + ".campo");
            armarEtiquetas(campo);
            eMontoCompra.setText(resources.getString(pos + ".label"));
            // A zero preset amount builds the editable field with its actions. A positive amount
            // builds the campo+"T" variant with no actions, which leaves montoCompra null for the
            // layout and for actionOK. A negative amount builds neither. getMontoTransaccion must
            // not return null.
            if(datosOrigenDestino.getMontoTransaccion().doubleValue() == 0) {
                armarCampos(campo, pos);
                armarAcciones(campo);
            } else if (datosOrigenDestino.getMontoTransaccion()
                    .doubleValue() > 0) {
                armarCampos(campo + "T", pos);
            }
            pos++;
        }
        
        //Monto de los servicios
        if (transOrigen != 141) {
            campo = resources.getString(pos + ".campo");
            armarEtiquetas(campo);
            eMontoServicios.setText(resources.getString(pos + ".label"));
            // The services amount gets no armarAcciones call, and actionOK never reads it.
            armarCampos(campo, pos);
            pos++;
        }
        
        //Banco para Origen/Destino C2P
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eBancoO2D.setText(resources.getString(pos + ".label"));
        armarCampos(campo, pos);
        armarAcciones(campo);

        // jpBancoO2D places the bank label and combo side by side with an 8-pixel gap. The
        // fixed-data layout below places eBancoO2D and bancoO2D directly.
        jpBancoO2D.setLayout(new GridBagLayout());
        jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints(
            "gridx=0,gridy=0", GridBagConstraints.WEST,
            new Insets(0, 0, 0, 0)));
        jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints(
            "gridx=1,gridy=0", GridBagConstraints.WEST,
            new Insets(0, 8, 0, 0)));

        pos++;
        //Numero de teléfono del cliente
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eNumeroTelefono.setText(resources.getString(pos + ".label"));
        armarCampos(campo, pos);
        // Both phone widgets come from one bundle entry, so their actions are wired by the literal
        // names codigoArea and numeroTelefono rather than by campo.
        armarAcciones("codigoArea");
        armarAcciones("numeroTelefono");

        // jpNumeroTelefono puts the area-code combo 8 pixels to the left of the number field. The
        // fixed-data layout uses it as a single phone cell.
        jpNumeroTelefono.setLayout(new GridBagLayout());
        jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints(
            "gridx=0,gridy=0", GridBagConstraints.WEST,
            new Insets(0, 0, 0, 8)));
        jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints(
            "gridx=1,gridy=0", GridBagConstraints.WEST,
            new Insets(0, 0, 0, 0)));

        pos++;
        //Código de operación
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eCodigoOperacion.setText(resources.getString(pos + ".label"));
        armarCampos(campo, pos);
        armarAcciones(campo);
        // Installing the verifier here replaces any verifier set while the field was built, so
        // actionOK always checks the operation code.
        codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());

        //Equipo asociado
        try {
            // A preset VtId gets the fixed vtIdSeleccionado display. Otherwise the
            // vtIdASeleccionar selector is built, and actionOK later reads it. The ipadx values
            // widen each widget by a different amount.
            if (ConfiguracionVP.getInstance().isActivada()) {
                if (datosOrigenDestino.getVtId().length() > 0)
                    super.armarTVerminal();
                else
                    super.armarTVerminalASeleccionar();
                jpVTerminal = new JPanel();
                jpVTerminal.setLayout(new GridBagLayout());
                jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints(
                    "gridx=0,gridy=0", GridBagConstraints.EAST,
                    new Insets(0, 0, 10, 8)));
                if (datosOrigenDestino.getVtId().length() > 0)
                    jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints( 
                        "gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST,
                        new Insets(0, 0, 10, 0)));
                else
                    jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints(
                        "gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST,
                        new Insets(0, 0, 10, 0)));
            }
        } catch (Exception e) {
            // Returning here skips every sub-panel below, so camposPanel is left empty and
            // excDialogo carries the cause.
            excDialogo = new VPosException(e.getMessage());
            return;
        }

        // Panel identificando al cliente
        JPanel jpPanelCliente = new JPanel();
        // GroupLayout requires each component to appear in both the horizontal and the vertical
        // group. Each block below therefore lists the same components once per axis.
        GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
        jpPanelCliente.setLayout(layoutCliente);
        // Generacion automatica de espacio entre componentes
        layoutCliente.setAutoCreateGaps(true);

        // Armado del alto de los labels
        layoutCliente.linkSize(SwingConstants.VERTICAL, eTipoIdentificacion, 
                eCedulaIdentidad);
        
        // Organizacion del eje horizontal
        GroupLayout.ParallelGroup parallelGroupClienteH = 
            layoutCliente.createParallelGroup(
            GroupLayout.Alignment.TRAILING);

        // Horizontally, each row is a label, an 8-pixel gap and its field, and the rows are
        // stacked in a leading-aligned parallel group.
        GroupLayout.SequentialGroup sequentialGroupClienteFila1 = 
            layoutCliente.createSequentialGroup();
        sequentialGroupClienteFila1
            .addComponent(eTipoIdentificacion,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE)
            .addGap(8)
            .addComponent(tipoIdentificacion,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup sequentialGroupClienteFila2 = 
            layoutCliente.createSequentialGroup();
        sequentialGroupClienteFila2
            .addComponent(eCedulaIdentidad,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE)
            .addGap(8)
            .addComponent(cedulaIdentidad,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup parallelGroupCliente1 = 
            layoutCliente.createParallelGroup(
            GroupLayout.Alignment.LEADING);
        parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
        parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);

        GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = 
            layoutCliente.createSequentialGroup();

        sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);

        parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);

        layoutCliente.setHorizontalGroup(parallelGroupClienteH);

        // Organizacion del eje vertical
        GroupLayout.ParallelGroup parallelGroupClienteV = 
            layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);

        GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = 
            layoutCliente.createSequentialGroup();
        // Vertically, the labels and the fields form two separate columns. A label lines up with
        // its field only as far as their heights match.
        sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = 
            layoutCliente.createSequentialGroup();
        sequentialGroupClienteColumna2.addComponent(tipoIdentificacion,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteColumna2.addComponent(cedulaIdentidad,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup parallelGroupCliente2 = 
            layoutCliente.createParallelGroup(
                GroupLayout.Alignment.TRAILING);
        parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
        parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

        GroupLayout.SequentialGroup  sequentialGroupClienteV = 
               layoutCliente.createSequentialGroup();
        sequentialGroupClienteV.addGroup(parallelGroupCliente2);

        parallelGroupClienteV.addGroup(sequentialGroupClienteV);

        layoutCliente.setVerticalGroup(parallelGroupClienteV);

        // Panel identificando los montos
        JPanel jpPanelMontos = new JPanel();
        GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
        jpPanelMontos.setLayout(layoutMontos);
        // Generacion automatica de espacio entre componentes
        layoutMontos.setAutoCreateGaps(true);

        // Armado del alto de los labels
        if (transOrigen == 1721) {
            // The two amount labels share a height only for 1721. For the other types one row is
            // missing, so there is no pair to link.
            layoutMontos.linkSize(SwingConstants.VERTICAL, eMontoCompra, 
                eMontoServicios);
        }

        // Organizacion del eje horizontal
        GroupLayout.ParallelGroup parallelGroupMontosH = 
            layoutMontos.createParallelGroup(
            GroupLayout.Alignment.TRAILING);

        GroupLayout.SequentialGroup sequentialGroupMontosFila1 = 
            layoutMontos.createSequentialGroup();
        if (transOrigen != 1722) {
            sequentialGroupMontosFila1
                .addComponent(eMontoCompra,
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE)
                .addGap(8);
            // The same null test is repeated in the vertical group. Both axes must receive the
            // same amount widget, or GroupLayout rejects the component found in only one of them.
            if (montoCompra != null) {
                sequentialGroupMontosFila1
                    .addComponent(montoCompra,
                        GroupLayout.PREFERRED_SIZE, 
                        GroupLayout.PREFERRED_SIZE, 
                        GroupLayout.PREFERRED_SIZE);
            } else {
                sequentialGroupMontosFila1
                    .addComponent(montoCompraT,
                        GroupLayout.PREFERRED_SIZE, 
                        GroupLayout.PREFERRED_SIZE, 
                        GroupLayout.PREFERRED_SIZE);
            }
        }
        
        GroupLayout.SequentialGroup sequentialGroupMontosFila2 = 
            layoutMontos.createSequentialGroup();
        // For 141 this row stays an empty sequential group. It is still added to the parallel
        // group, where it takes no space.
        if (transOrigen != 141) {
            sequentialGroupMontosFila2
                .addComponent(eMontoServicios,
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE)
                .addGap(8)
                .addComponent(montoServicios,
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE);
        }
        
        GroupLayout.ParallelGroup parallelGroupMontos1 = 
            layoutMontos.createParallelGroup(
            GroupLayout.Alignment.LEADING);
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

        GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = 
            layoutMontos.createSequentialGroup();

        sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
        // The 30-pixel trailing gap keeps the amount rows away from the panel's right edge. The
        // fixed-data panel uses 20 pixels.
        sequentialGroupMontosHorizontal.addGap(30);

        parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);

        layoutMontos.setHorizontalGroup(parallelGroupMontosH);

        // Organizacion del eje vertical
        GroupLayout.ParallelGroup parallelGroupMontosV = 
            layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);

        GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = 
            layoutMontos.createSequentialGroup();
        if (transOrigen != 1722) {
            sequentialGroupMontosColumna1.addComponent(eMontoCompra,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        if (transOrigen != 141) {
            sequentialGroupMontosColumna1.addComponent(eMontoServicios,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = 
            layoutMontos.createSequentialGroup();
        if (transOrigen != 1722) {
            // This must make the same choice between montoCompra and montoCompraT as the
            // horizontal group above.
            if (montoCompra != null) {
                sequentialGroupMontosColumna2.addComponent(montoCompra,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
            } else {
                sequentialGroupMontosColumna2.addComponent(montoCompraT,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
            }
        }
        if (transOrigen != 141) {
            sequentialGroupMontosColumna2.addComponent(montoServicios,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        GroupLayout.ParallelGroup parallelGroupMontos2 = 
            layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
        parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

        GroupLayout.SequentialGroup sequentialGroupMontosV = 
            layoutMontos.createSequentialGroup();
        // The 5-pixel top gap separates the amounts from the customer rows above them.
        sequentialGroupMontosV.addGap(5);
        sequentialGroupMontosV.addGroup(parallelGroupMontos2);
                
        parallelGroupMontosV.addGroup(sequentialGroupMontosV);

        layoutMontos.setVerticalGroup(parallelGroupMontosV);        

        // Panel identificados los datos fijos de compra
        JPanel jpPanelFijos = new JPanel();
        GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
        jpPanelFijos.setLayout(layoutFijos);
        // Generacion automatica de espacio entre componentes
        layoutFijos.setAutoCreateGaps(true);

        // Armado del alto de los labels
        layoutFijos.linkSize(SwingConstants.VERTICAL, eBancoO2D, 
            eNumeroTelefono, eCodigoOperacion);

        // Organizacion del eje horizontal
        GroupLayout.ParallelGroup parallelGroupFijosH = 
            layoutFijos.createParallelGroup(
            GroupLayout.Alignment.TRAILING);

        GroupLayout.SequentialGroup sequentialGroupFijosFila1 = 
            layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila1
            .addComponent(eBancoO2D,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE)
            .addGap(8)
            .addComponent(bancoO2D,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup sequentialGroupFijosFila2 = 
            layoutFijos.createSequentialGroup();
        // The phone cell is the jpNumeroTelefono panel, so the area combo and the number move
        // together in this layout.
        sequentialGroupFijosFila2
            .addComponent(eNumeroTelefono,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE)
            .addGap(8)
            .addComponent(jpNumeroTelefono,
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE, 
                GroupLayout.PREFERRED_SIZE);
        
        GroupLayout.SequentialGroup sequentialGroupFijosFila3 = 
            layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila3
        .addComponent(eCodigoOperacion,
            GroupLayout.PREFERRED_SIZE, 
            GroupLayout.PREFERRED_SIZE, 
            GroupLayout.PREFERRED_SIZE)
        .addGap(8)
        .addComponent(codigoOperacion,
            GroupLayout.PREFERRED_SIZE, 
            GroupLayout.PREFERRED_SIZE, 
            GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup parallelGroupFijos1 = 
            layoutFijos.createParallelGroup(
            GroupLayout.Alignment.LEADING);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);

        GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = 
            layoutFijos.createSequentialGroup();

        sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
        sequentialGroupFijosHorizontal.addGap(20);

        parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);

        layoutFijos.setHorizontalGroup(parallelGroupFijosH);

        // Organizacion del eje vertical
        GroupLayout.ParallelGroup parallelGroupFijosV = 
            layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);

        GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = 
            layoutFijos.createSequentialGroup();
        sequentialGroupFijosColumna1.addComponent(eBancoO2D,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna1.addComponent(eNumeroTelefono,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna1.addComponent(eCodigoOperacion,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = 
            layoutFijos.createSequentialGroup();
        sequentialGroupFijosColumna2.addComponent(bancoO2D,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        // jpNumeroTelefono appears here too, matching the horizontal group, as GroupLayout
        // requires.
        sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna2.addComponent(codigoOperacion,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup parallelGroupFijos2 = 
            layoutFijos.createParallelGroup(
                GroupLayout.Alignment.TRAILING);
        parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
        parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);

        GroupLayout.SequentialGroup  sequentialGroupFijosV = 
               layoutFijos.createSequentialGroup();
        // The 5-pixel gaps above and below separate the fixed-data rows from the amount rows and
        // the terminal row.
        sequentialGroupFijosV.addGap(5);
        sequentialGroupFijosV.addGroup(parallelGroupFijos2);
        sequentialGroupFijosV.addGap(5);
        
        parallelGroupFijosV.addGroup(sequentialGroupFijosV);

        layoutFijos.setVerticalGroup(parallelGroupFijosV);    
        
        // Organizacion del panel camposPanel
        int xI = 0;
        // xI and xF are the left and right insets shared by the three sub-panels. The 15-pixel
        // right inset spaces them from the etched border.
        int xF = 15;
        camposPanel.setBorder(BorderFactory.createEtchedBorder(
            EtchedBorder.LOWERED));
        camposPanel.setSize(new Dimension(250, 250));
        // The customer, amount and fixed-data panels fill grid rows 0 to 2 in order. Only the
        // first row gets a 10-pixel top inset.
        camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints(
            "gridx=0,gridy=0", GridBagConstraints.WEST,
            new Insets(10, xI, 0, xF)));
        camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints(
            "gridx=0,gridy=1", GridBagConstraints.WEST,
            new Insets(0, xI, 0, xF)));
        camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints(
            "gridx=0,gridy=2", GridBagConstraints.WEST,
            new Insets(0, xI, 0, xF)));
        try {
            // Row 3 holds the terminal panel built above under the same ConfiguracionVP check. Any
            // exception from this check is ignored and simply leaves the row out.
            if (ConfiguracionVP.getInstance().isActivada()) {
                camposPanel.add(jpVTerminal, UtilFormas.setGridContraints(
                    "gridx=0,gridy=3", GridBagConstraints.WEST,
                    new Insets(0, 2, 10, 0)));
            }
        } catch (Exception e) {
        }
    }
}
