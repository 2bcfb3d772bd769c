/*
 * Builds and shows a C2P request dialog that collects identification, amounts, bank, phone,
 * operation code and, when terminal configuration is active, a virtual terminal, then copies the
 * verified values into the shared DatosOrigenDestino. The constructor loads the O2D configuration
 * and the C2P bank model, then calls construirPanelCampos to create and arrange the fields. It
 * then lays out the message, field, help and button panels, starts the inactivity timer and makes
 * the dialog visible as its last step. transOrigen decides which amount rows exist, and so which
 * numbered resource keys each later field reads. actionOK cancels the timer, checks the fields in
 * a fixed order and stops at the first one that fails.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Configuration, resources, panels and field components are inherited from the
 * AbstractDialogoAmpliado chain; this class only fills, arranges and reads them.
 */
public class DialogoSolicitudC2PAmpliado extends AbstractDialogoAmpliado {

    private static final long serialVersionUID = 3857567287965937597L;

    private static final Logger log = LogManager.getLogger(DialogoSolicitudC2PAmpliado.class);

    /**
     * Construction depends on order: transOrigen must be set before construirPanelCampos reads it
     * to pick the amount rows, and all components must exist before pack and setVisible.
     * Configuration errors are stored in excDialogo rather than thrown, so the dialog is still
     * built and shown.
     */
    public DialogoSolicitudC2PAmpliado(JFrame parent, ConfiguracionVU configuracion, String resourceFile,
                                       DatosOrigenDestino datosOrigenDestino, int transOrigen) {
        // Llamo al constructor del padre...
        super(parent, configuracion, datosOrigenDestino, resourceFile);
        log.info("constructor");

        // Inicializo la Configuracion
        try {
            configuracionO2D = ConfiguracionO2D.getInstance();

            // transOrigen is assigned only after getInstance returns; if the lookup throws, it
            // keeps its previous value and construirPanelCampos lays out rows from that value.
            this.transOrigen = transOrigen;
        }
        catch(Exception e) {
            // Only the message of e is kept in the stored exception.
            excDialogo = new VPosException(e.getMessage());
        }

        // Carga el modelo de bancos para C2P
        try {
            // If the configuration was not obtained above, this call can fail as well, and its
            // exception replaces the one stored before, since excDialogo keeps only the last
            // failure.
            bancoO2DModel = configuracionO2D.getBancoAcqcodec2p();
        }
        catch(Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }

        // Configuracion del layout del panel Campos
        camposPanel.setLayout(new GridBagLayout());
        // construirPanelCampos sets this same lowered etched border again before adding its
        // panels.
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Contruccion de los campos
        construirPanelCampos();


        // Construcción de los botones
        construirPanelBotones("Continuar", "Cancelar");

        // Recupera el título de la ventana desde los recursos
        String title = "";
        // A missing window.title key is swallowed and the dialog opens with an empty title.
        try {
            title = resources.getString("window.title");
        }
        catch(Exception ex) {
        }

        // Condiguracion del jContentPane
        jContentPane.setLayout(new GridBagLayout());

        // posición para adicionar los paneles al jContentPane
        int pos = 0;

        // Row 0: the message panel spans both columns and stretches horizontally.
        jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        pos++;

            // Row 1: fields in the left column and help in the right, both anchored NORTH so the
            // shorter one is not centred against the taller one.
            jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
            jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
            pos++;

        // The row is the literal 2 rather than pos; after the two increments pos also equals 2, so
        // inserting a row above means changing this literal too.
        jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
                         GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

        setTitle(title);
        getContentPane().add(jContentPane, BorderLayout.CENTER);
        setResizable(false);
        // pack computes the size from the layouts' preferred sizes, so it must follow every add
        // and come before setLocation and setVisible.
        pack();

        FocusHack fh = new FocusHack(this);
        fh.start();

        // The dialog opens at the parent's top-left corner; parent must be non-null here or
        // getLocation throws.
        setLocation(parent.getLocation().x, parent.getLocation().y);
        setAlwaysOnTop(true);
        
        // The inactivity timer is bound to this dialog and initialised before it is shown;
        // actionOK cancels it as its first step.
        TimerInactividadOrigenDestino.start(this);
        TimerInactividadOrigenDestino.init();
     
        // Shown only after layout, position and timer are in place.
        setVisible(true);
    }

    /**
     * Validates and copies the form into datosOrigenDestino in a fixed order: identification type,
     * ID number, purchase amount, bank, area code, phone number, operation code, terminal. The
     * first verifier that rejects its field paints it cyan, focuses it and makes the method return
     * false; values copied before that field stay in datosOrigenDestino. A field without a
     * verifier is skipped and its value is not copied.
     */
    @Override
    protected boolean actionOK() {
    	// Cancelled before any check runs.
    	TimerInactividadOrigenDestino.cancel();
        // The mode is written before validation, so it is stored even when the method later
        // returns false.
        datosOrigenDestino.setModo("2");
        
        
        // The selected text is not verified; configuracionO2D translates it into the value stored.
        String valor = (String) tipoIdentificacion.getSelectedItem();
        datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));

        if (cedulaIdentidad.getInputVerifier() != null) {
            if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
                cedulaIdentidad.setBackground(Color.CYAN);
                cedulaIdentidad.requestFocusInWindow();
                return false;
            }
            else {
                // Stored trimmed, so surrounding spaces never reach datosOrigenDestino.
                datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
            }
        }

        // For transOrigen 1722 no purchase amount row is built, so the amount already held in
        // datosOrigenDestino is left untouched.
        if (transOrigen != 1722) {
            // The field is read only when it was built editable (stored amount 0 at construction).
            // A preset amount is shown in the read-only montoCompraT and kept as it is.
            if(montoCompra != null) {
                if (montoCompra.getInputVerifier() != null) {
                    if (!montoCompra.getInputVerifier().verify(montoCompra)) {
                        montoCompra.setBackground(Color.CYAN);
                        montoCompra.requestFocusInWindow();
                        return false;
                    }
                    else {
                        // The trimmed text is converted by Conversion.formatMontoDouble before it
                        // is stored.
                        datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
                    }
                }
            }
        }
        
        // Verificar Campo Banco Origen
        if (bancoO2D.getInputVerifier() != null) {
            if (!bancoO2D.getInputVerifier().verify(bancoO2D)) {
                bancoO2D.setBackground(Color.CYAN);
                bancoO2D.requestFocusInWindow();
                return false;
            }
            else {
                // The displayed bank text is translated to its C2P acquirer code through
                // configuracionO2D, which also supplied the combo's bancoO2DModel.
                valor = (String) bancoO2D.getSelectedItem();
                datosOrigenDestino.setAcqCode(configuracionO2D.getCodigoAcqcodec2p(valor));
            }
        }
        
        // Verificar Campo ComboBox de Celular codigo Area
        if (codigoArea.getInputVerifier() != null) {
            if (!codigoArea.getInputVerifier().verify(codigoArea)) {
                codigoArea.setBackground(Color.CYAN);
                codigoArea.requestFocusInWindow();
                return false;
            }
            else {
                // The area code is stored exactly as the selected item's text.
                datosOrigenDestino.setAreaTelefono((String) codigoArea.getSelectedItem());
            }
        }

        // Verificar Campo Numero Telefono
        if (numeroTelefono.getInputVerifier() != null) {
            if (!numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
                numeroTelefono.setBackground(Color.CYAN);
                numeroTelefono.requestFocusInWindow();
                return false;
            }
            else {
                // Stored untrimmed, as is the operation code below, unlike the ID number and
                // amount.
                datosOrigenDestino.setNumeroTelefono(numeroTelefono.getText());
            }
        }
        
        // Verificar Campo Codigo de Operacion
        if (codigoOperacion.getInputVerifier() != null) {
            // construirPanelCampos installs a FormattedTextFieldVerifier on this field, so this
            // check runs unless that verifier is replaced elsewhere.
            if (!codigoOperacion.getInputVerifier().verify(codigoOperacion)) {
                codigoOperacion.setBackground(Color.CYAN);
                codigoOperacion.requestFocusInWindow();
                return false;
            }
            else {
                datosOrigenDestino.setCriptograma(codigoOperacion.getText());
            }
        }


// VERIFICAR si la terminal es seleccionada de un combo o ya viene especificada en datosVP
        if(sistConfiguracion.isActivada()) {
            // A terminal supplied in advance (non-empty vtId) is kept; only an empty vtId is
            // filled from the selection combo, which construirPanelCampos builds in that case.
            // getVtId must not return null here.
            if(datosOrigenDestino.getVtId().length() == 0) { 
                InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
                datosOrigenDestino.setVtId(infoVTId.getValor());
            }
        }

        // Reached only when every verifier present accepted its field.
        return true;
    }

    /**
     * Creates each field, reads its resource keys by position and groups the components into three
     * GroupLayout panels (client, amounts, fixed fields) stacked in camposPanel, plus an optional
     * terminal row. Keys are "N.campo" and "N.label", with N counted from 3 only over rows that
     * exist, so the resource file must number its entries to match transOrigen.
     */
    private void construirPanelCampos() {
        // Tipo de Identificacion
        campo = resources.getString("1.campo");
        // Each field repeats one sequence: its name is read from N.campo and passed to
        // armarEtiquetas, its label text is set from N.label, then armarCampos and, for fields
        // with actions, armarAcciones are called with that name.
        armarEtiquetas(campo);
        eTipoIdentificacion.setText(resources.getString("1.label"));
        
        armarCampos(campo, 1);
        armarAcciones(campo);

        // Cedula Identidad
        campo = resources.getString("2.campo");
        armarEtiquetas(campo);
        eCedulaIdentidad.setText(resources.getString("2.label"));
        
        armarCampos(campo, 2);
        armarAcciones(campo);

        // Worked numbering: transOrigen 141 gives purchase amount 3, bank 4, phone 5, operation
        // code 6; 1722 gives services 3, bank 4, phone 5, code 6; any other value gives purchase
        // 3, services 4, bank 5, phone 6, code 7.
        int pos = 3;
        // Monto Compra
        if(transOrigen != 1722) {
            campo = resources.getString(pos + ".campo");
            armarEtiquetas(campo);
            eMontoCompra.setText(resources.getString(pos + ".label"));
            // A stored amount of zero builds the editable field with actions; a positive amount
            // builds the "T" variant without actions, which the layout shows as montoCompraT when
            // montoCompra is null; a negative amount builds neither. getMontoTransaccion must be
            // non-null, since it is unboxed.
            if(datosOrigenDestino.getMontoTransaccion().doubleValue() == 0) {
                armarCampos(campo, pos);
                armarAcciones(campo);
            }
            else
                if(datosOrigenDestino.getMontoTransaccion() > 0)
                    armarCampos(campo + "T", pos);

            // pos advances even when no amount component was built, keeping the numbering in the
            // example above.
            pos++;
        }
        // Monto Servicios
        if(transOrigen != 141) {
            // The services amount gets no armarAcciones call, and actionOK never reads it.
            campo = resources.getString(pos + ".campo");
            armarEtiquetas(campo);
            eMontoServicios.setText(resources.getString(pos + ".label"));
            armarCampos(campo, pos);
            pos++;
        }

        // Banco
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eBancoO2D.setText(resources.getString(pos + ".label"));
        
        armarCampos(campo, pos);
        armarAcciones(campo);
        
        jpBancoO2D.setLayout(new GridBagLayout());
        jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,0)));
        jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,8,0,0)));
        
        
        // Advanced after the bank so the phone reads the next resource index.
        pos++;
        // Numero Telefono
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eNumeroTelefono.setText(resources.getString(pos + ".label"));
        
        armarCampos(campo, pos);
        // One resource entry covers two components, so their actions are wired by literal names
        // instead of by campo.
        armarAcciones("codigoArea");
        armarAcciones("numeroTelefono");
        
        // jpNumeroTelefono joins the area combo and the number with 6px between them and is placed
        // as a single cell in the fixed-fields panel.
        jpNumeroTelefono.setLayout(new GridBagLayout());
        jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 6)));
        jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        
        
        pos++;
        // Codigo de Operacion
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eCodigoOperacion.setText(resources.getString(pos + ".label"));
        
        armarCampos(campo, pos);
        armarAcciones(campo);
        
        // Set after armarAcciones so it replaces any verifier installed there, giving actionOK a
        // verifier to run for the operation code.
        codigoOperacion.setInputVerifier(new AbstractDialogoBase.FormattedTextFieldVerifier());
        
        
// Terminal Virtual para sistema con configuracion de Terminales
// si el parametro de terminales esta definido entonces crear el ComboBox para las terminales
// sino mostrar la suya
        try {
            // The terminal row exists only when terminal configuration is active: a preset vtId is
            // shown as a fixed value, otherwise a selection combo is built, which actionOK reads
            // only while vtId is empty.
            if(ConfiguracionVP.getInstance().isActivada()) {
                
                if(datosOrigenDestino.getVtId().length() > 0) { 
                    super.armarTVerminal();
                }
                else {
                    super.armarTVerminalASeleccionar();
                }
                jpVTerminal = new JPanel();
                jpVTerminal.setLayout(new GridBagLayout());
                jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
                
                if(datosOrigenDestino.getVtId().length() > 0) {
                    jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 8)));
                } else {
                    jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
                }
            }
        }
        catch(Exception e) {
            excDialogo = new VPosException(e.getMessage());
            // Returning here skips the client, amounts and fixed-field panels, so camposPanel gets
            // none of them and the error stays in excDialogo.
            return;
        }
        
    // Datos del cliente
        JPanel jpPanelCliente = new JPanel();
        // Client panel: two rows, identification type and ID number, each a label, an 8px gap and
        // the field at preferred size.
        GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
        jpPanelCliente.setLayout(layoutCliente);

        layoutCliente.setAutoCreateGaps(true);
        // Linking label heights keeps the rows aligned, because the vertical group stacks labels
        // and fields in separate columns.
        layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[] {eTipoIdentificacion, eCedulaIdentidad});
        // Creos los ClienteGrupos Horizontales
        GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
            sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupClienteFila1.addGap(8);
            sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
            sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupClienteFila2.addGap(8);
            sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
            parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
            parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);

        GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
            sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
        parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
        layoutCliente.setHorizontalGroup(parallelGroupClienteH);
        
        // Creo los ClienteGrupos verticales
        GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
        // Vertically, labels form one sequence and fields another, side by side in a parallel
        // group; rows line up only while heights match.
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
    
    
    // Montos
        JPanel jpPanelMontos = new JPanel();
        // Same two-row shape as the client panel, but each row is filled only when its transOrigen
        // condition holds; an excluded row stays an empty sequential group.
        GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
        jpPanelMontos.setLayout(layoutMontos);
    
        layoutMontos.setAutoCreateGaps(true);

        // link vertical
        if(transOrigen == 1721) {
            // Heights are linked only for 1721; with 141 or 1722 one of the two labels is not part
            // of this layout.
            layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[] {eMontoCompra, eMontoServicios});
        }
        // Creos los MontosGrupos Horizontales
        GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
            if(transOrigen != 1722) {
                sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                sequentialGroupMontosFila1.addGap(8);
                if(montoCompra != null)
                    sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                else
                    sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }
            
        GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
            if(transOrigen != 141) {
                sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                sequentialGroupMontosFila2.addGap(8);
                sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }

        GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
            parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
            parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

        GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
            sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
            // 30px trailing gap on the right, matching the fixed-fields panel.
            sequentialGroupMontosHorizontal.addGap(30);        
        parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
        layoutMontos.setHorizontalGroup(parallelGroupMontosH);
        
        // Creo los MontosGrupos verticales
        GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
            
            if(transOrigen != 1722) {
                sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }
            if(transOrigen != 141) {
                sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }

        GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
        // Same choice as the horizontal group, editable montoCompra when built and montoCompraT
        // otherwise, so the component appears in both dimensions as GroupLayout requires.
        if(transOrigen != 1722)
            if(montoCompra != null)
                sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            else
                sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        if(transOrigen != 141)
            sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
            parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
            parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

        GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
            // 5px gap above the amounts.
            sequentialGroupMontosV.addGap(5);
            sequentialGroupMontosV.addGroup(parallelGroupMontos2);

        parallelGroupMontosV.addGroup(sequentialGroupMontosV);
        layoutMontos.setVerticalGroup(parallelGroupMontosV);
        
    // Campos Fijos
        JPanel jpPanelFijos = new JPanel();
        GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
        jpPanelFijos.setLayout(layoutFijos);
    
        layoutFijos.setAutoCreateGaps(true);
        // The three labels share one height so each stays level with its field across the two
        // vertical columns.
        layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] {eBancoO2D, eNumeroTelefono, eCodigoOperacion});
        // Creos los FijosGrupos Horizontales
        GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
            sequentialGroupFijosFila1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupFijosFila1.addGap(8);
            sequentialGroupFijosFila1.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
            sequentialGroupFijosFila2.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            // The telephone row uses a 7px gap where the other rows use 8.
            sequentialGroupFijosFila2.addGap(7);
            sequentialGroupFijosFila2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
            sequentialGroupFijosFila3.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupFijosFila3.addGap(8);
            sequentialGroupFijosFila3.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
            parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
            parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
            parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);

        GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
            sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
            sequentialGroupFijosHorizontal.addGap(30);        
        parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
        layoutFijos.setHorizontalGroup(parallelGroupFijosH);
        
        // Creo los FijosGrupos verticales
        GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
            sequentialGroupFijosColumna1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupFijosColumna1.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            
        GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
            sequentialGroupFijosColumna2.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupFijosColumna2.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            
        GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
            parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
            parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);

        GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
            sequentialGroupFijosV.addGroup(parallelGroupFijos2);
            // 5px gap below the operation code.
            sequentialGroupFijosV.addGap(5);
        parallelGroupFijosV.addGroup(sequentialGroupFijosV);
        layoutFijos.setVerticalGroup(parallelGroupFijosV);
        
    // Panel de campos
        int xF = 15;
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // This size is replaced when pack in the constructor lays out the dialog from preferred
        // sizes.
        camposPanel.setSize(new Dimension(150, 250));
    
        // Panels are stacked in rows 0 to 2, left-aligned, with 10px above the client panel and
        // 5px below the amounts.
        camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10, 0, 0, xF)));
        camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, xF)));
        camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, 0, 0, xF)));
        try {
            // The terminal row is added under the same condition used to build jpVTerminal above;
            // an exception here is ignored and the row is left out.
            if(ConfiguracionVP.getInstance().isActivada()) {
                camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 50, 10, 0)));
            }
        }
        catch(Exception e) {
        }
    }
}
