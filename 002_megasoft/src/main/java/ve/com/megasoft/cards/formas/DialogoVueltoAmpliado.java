/*
 * Builds and shows a Swing dialog that gathers an identity number, a card number or its last
 * digits, a purchase amount and a currency, then lists the configured change ("vuelto") account
 * types in a table so the user can pick the account to credit. The constructor loads resources and
 * the currency keys, then calls construirPanelCampos, which lays out the fields and already runs
 * ejecutarConsulta to fill and show the account table. actionProcess and actionOK are the base
 * dialog's hooks: the first validates the fields and repeats the query, the second copies the
 * chosen account, currency and terminal into datosCards. Both share datosCards, banda and the
 * inherited widgets, and record failures in excDialogo instead of throwing.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.InputVerifier;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.procesos.ConsultaDineroCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Esta clase implementa un di&aacute;logo para solicitar los datos de
 * usuario y seleccionar la cuenta a la que se devuelve el vuelto
 *
 */

public class DialogoVueltoAmpliado extends AbstractDialogoAmpliado {

    private static final long serialVersionUID = -5620905963351485893L;

    private static final Logger log = LogManager.getLogger(DialogoVueltoAmpliado.class);
    /**
     * Card stripe data shared with ejecutarConsulta, which fills its track 2 from the typed card
     * number when it is empty and reads its card type to pick the auth name.
     */
    private Banda banda = null;

    /**
     * Does all the work of the dialog, ending with setVisible. Order matters: resources must be
     * loaded before construirPanelCampos reads the numbered keys, and tipoMonedaCardsModel must be
     * filled before the currency combo is populated from it.
     */
    public DialogoVueltoAmpliado(JFrame parent, ConfiguracionVU configuracion, Banda banda, DatosCards datosCards,
            String resourceFile, String tipoProceso) {
        super(parent, configuracion, datosCards, tipoProceso);
        log.info("constructor");

        // A failure here is not thrown; it is kept in excDialogo, so a caller learns of it only
        // through getExcDialogo after construction.
        try {
            this.banda = banda;

            this.resourceFile = resourceFile;
            resources = IntelligentResourceBundle.getIntelligentBundle(this.resourceFile, locale);

            this.datosCards = datosCards;
        } catch (Exception e) {
            this.excDialogo = new VPosException(e.getMessage());
        }

        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        try {

            // Copies only the keys of the currency map, in the map's iteration order, into an
            // array of the same size. These keys become the combo items, and actionOK later swaps
            // the chosen key for its mapped value.
            Iterator it = ConfiguracionCards.getTipoMonedaCards().keySet().iterator();
            tipoMonedaCardsModel = new String[ConfiguracionCards.getTipoMonedaCards().size()];
            String key = "";
            String value = "";
            int i = 0;
            while (it.hasNext()) {
                key = (String) it.next();
                tipoMonedaCardsModel[i] = key;
                i++;
            }
        } catch (Exception e) {

            // If reading the currency map throws, the constructor stops here: no panels are built,
            // no window is shown and excDialogo is left as it was.
            return;
        }
        this.lenNumeroTarjeta = 170;
        // The border and font are kept in fields so construirPanelCampos can style the read-only
        // amount and currency labels to look like the input fields; they must be set before that
        // call.
        bo = modelo.getBorder();
        fo = ThemeMetal.userFont;

        try {

            // Loads the help images that are picked further down by the keys "cedulaIdentidad",
            // "ultDigitosTarjeta" and "montoCompra", so it must run before the help icon is
            // chosen.
            cargaImagenesAyuda();

            construirPanelCampos();

            construirPanelBotones("Continuar", "Cancelar");

        } catch (Exception e) {
            this.excDialogo = new VPosException(e.getMessage());
        }

        ayudaPanel.setPreferredSize(new Dimension(267, 410));// ajusta el
                                                             // tama&ntilde;o del
                                                             // frame de ayuda
        ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        String title = "";

        // A missing "window.title" key leaves the title empty instead of aborting construction.
        try {
            title = this.resources.getString("window.title");
        } catch (Exception e) {

        }

        // Three-row grid: messages across both columns, then fields on the left and help on the
        // right, then buttons across both columns. The buttons use a literal gridy=2, which
        // matches pos after its two increments.
        jContentPane.setLayout(new GridBagLayout());

        int pos = 0;

        jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill="
                + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

        pos++;
        jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH,
                new Insets(0, 0, 0, 0)));
        jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH,
                new Insets(0, 0, 0, 0)));
        pos++;
        jContentPane.add(botonesPanel,
                UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

        setTitle(title);
        getContentPane().add(jContentPane, BorderLayout.CENTER);
        // Packing to preferred sizes must happen after every panel has been added and before the
        // dialog is placed over the parent.
        pack();

        FocusHack fh = new FocusHack(this);

        fh.start();
        // Puts the dialog's top-left corner on the parent's, so parent must not be null.
        setLocation(parent.getLocation().x, parent.getLocation().y);

        setAlwaysOnTop(true);

        // The OK button takes focus only when both hold: the process is not "tFisica" and an
        // identity number is already known. With "tFisica" the first flag stays false, so focus is
        // never moved here whatever the identity number holds.
        boolean indicaFocus1 = false;
        boolean indicaFocus2 = false;

        if (!tipoProceso.equals("tFisica"))
            indicaFocus1 = true;

        if (datosCards.getCedulaIdentidad().length() > 0)
            indicaFocus2 = true;

        if (indicaFocus1 && indicaFocus2)
            okButton.requestFocus();

        // The help icon follows the first missing datum: no identity number shows the identity
        // image; an identity but no card number shows the last-digits image; with both present the
        // amount image is shown and the amount field gets focus.
        if (datosCards.getCedulaIdentidad().length() == 0) {

            ayudaPanel.setIcon(imagenes.get("cedulaIdentidad"));
        }
        else if (datosCards.getNumeroTarjeta().length() == 0) {

            ayudaPanel.setIcon(imagenes.get("ultDigitosTarjeta"));
        }
        else {

            ayudaPanel.setIcon(imagenes.get("montoCompra"));
            montoCompra.requestFocus(true);
        }
        // The inactivity timer is started before the window is shown; actionProcess cancels it
        // once the user acts.
        TimerInactividadCards.start(this);
        TimerInactividadCards.init();
        setVisible(true);

    } // fin del constructor

    /**
     * Runs when the user continues: validates identity, then card number, then amount, stopping at
     * the first failure with the field painted cyan, focused and false returned so the dialog
     * stays open. It then runs the query; response "00" sends focus to the account table and keeps
     * the dialog open for a selection, while any other code or a VPosException returns true to
     * close it.
     */
    @Override
    protected boolean actionProcess() {
        // Timer
        TimerInactividadCards.cancel();

        InputVerifier verifier;

        // /////////////////////////////////////Verificacion de campo
        // Cedula//////////////////////////////////////////////
        if (this.cedulaIdentidad.getInputVerifier() != null) {

            verifier = this.cedulaIdentidad.getInputVerifier();
            if (!verifier.verify(this.cedulaIdentidad)) {

                this.cedulaIdentidad.setBackground(Color.CYAN);
                this.cedulaIdentidad.requestFocusInWindow();
                return false;
            }
            else {

                this.datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
            }
        }

        // /////////////////////////////////////Verificacion de campo
        // Numero Tarjeta o Ultimos digitos///////////////////////////////
        if (resourceFile.indexOf("TFisica") > -1)
            ;
        else {

            if (this.numeroTarjeta.getInputVerifier() != null) {

                verifier = this.numeroTarjeta.getInputVerifier();
                if (!verifier.verify(this.numeroTarjeta)) {

                    this.numeroTarjeta.setBackground(Color.CYAN);
                    this.numeroTarjeta.requestFocusInWindow();
                    return false;
                }
                else {

                    this.datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());
                }
            }
        }

        // /////////////////////////////////////Verificacion de campo monto
        // Transaccion////////////////////////////////////
        datosCards.setMontoCompra(0.00);
        // Since the amount was set to 0.00 just above, this test always passes; the amount is then
        // read from the field when it has a verifier, otherwise it stays 0.00.
        if (datosCards.getMontoCompra() == 0.00) {

            if (this.montoCompra.getInputVerifier() != null) {

                verifier = this.montoCompra.getInputVerifier();
                if (!verifier.verify(this.montoCompra)) {

                    this.montoCompra.setBackground(Color.CYAN);
                    this.montoCompra.requestFocusInWindow();
                    return false;
                }
                else {

                    this.datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
                }
            }
        }

        // After a successful validation the buttons are relabelled so the cancel button now reads
        // " Salir ".
        okButton.setText("Continuar");
        okButton.setActionCommand("cmd.ok");

        cancelButton.setText(" Salir ");

        try {

            // Card type 'Z' sets the auth name "P-Ticket" before the query, as in
            // construirPanelCampos.
            if (banda.getTipoTarjeta() == 'Z')
                datosCards.setAuthName("P-Ticket");

            this.ejecutarConsulta();

            // "00" is the response code that keeps the dialog open with the account table focused;
            // the code comes from datosCards as set by ejecutarConsulta.
            if (datosCards.getCodRespuesta().equals("00"))
                jtCuentas.requestFocus();
            else {

                return true; // return true to confirma Dialog
            }
        } catch (VPosException e) {
            // The error is kept for getExcDialogo and true is returned, so a failed query closes
            // the dialog.
            excDialogo = e;
            return true;
        }

        // Retorna false para que el cuadro de di&aacute;logo se
        // mantenga.
        return false;
    }

    /**
     * Confirms the choice: re-validates the amount, requires a chosen account row, copies that
     * row's values into datosCards, resolves the currency and, when sistConfiguracion is active,
     * the terminal id. Returns false with a notification when no account is chosen or the currency
     * is unknown, and true otherwise.
     */
    @Override
    protected boolean actionOK() {
        InputVerifier verifier;

        // ////////////////////////////////////Verificacion de Monto
        if (montoCompra != null && montoCompra.getInputVerifier() != null) {

            verifier = this.montoCompra.getInputVerifier();
            if (!verifier.verify(montoCompra)) {

                this.montoCompra.setBackground(Color.CYAN);
                this.montoCompra.requestFocusInWindow();
                return false;
            }
            else {

                this.datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
            }
        }

        // ////////////////////////////////////Verificacion de tipo de cuenta
        if (tipoCuentaSelecciona != -1) {
            tipoCuentaSelecciona = jtCuentas.getSelectedRow();
        }
        if (tipoCuentaSelecciona == -1) {
            this.mensajesPanel.setNotificacion("Debe seleccionar la cuenta a devolver.");
            return false;
        }
        else {
            // ////////////////////////////////////// Verificacion de tipo de
            // moneda para Saldo
            this.datosCards.setTipoCuenta(tipoCuentaVueltoValores[tipoCuentaSelecciona][0]);
            this.datosCards.setDescrCuenta(tipoCuentaVueltoValores[tipoCuentaSelecciona][1]);

            // Both an empty value and "0" count as no currency, and the combo selection is used.
            // The layout shows the combo for both values as well.
            if (this.datosCards.getTipoMoneda().equals("") || this.datosCards.getTipoMoneda().equals("0")) {

                String valorTipoMoneda = (String) comboTipoMoneda.getSelectedItem();
                this.datosCards.setTipoMoneda(valorTipoMoneda);

            }

            // The currency held in datosCards, either preset or taken from the combo, must be a
            // key of the configured currency map. It is then replaced by the key's mapped value;
            // any other key leaves the dialog open with a notification.
            if (ConfiguracionCards.getTipoMonedaCards().containsKey(datosCards.getTipoMoneda())) {

                datosCards.setTipoMoneda(ConfiguracionCards.getTipoMonedaCards().get(datosCards.getTipoMoneda()));

                // With sistConfiguracion active and no terminal id yet, the id is taken from the
                // InfoCombo selected in the terminal combo built by armarTVerminalASeleccionar.
                if (sistConfiguracion.isActivada()) {

                    if (datosCards.getVtId().length() == 0) {

                        {

                            InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
                            datosCards.setVtId(infoVTId.getValor());

                            if (excDialogo != null)
                                return true;
                        }
                    }
                }
                return true;
            }
            else {

                this.mensajesPanel.setNotificacion("Debe usar tipo de moneda v\u00E1lido");
                return false;
            }
        }
    }

    /**
     * Builds the field panel from numbered resource keys (1 identity, 2 last digits, 3 card
     * number, 4 amount, 5 currency). For each editable field, parmValidacion stores
     * "minsize,size". For example, minsize 6 and size 10 give "6,10" and sizeCampo 10. The method
     * then builds the account table, runs the query and assembles a GroupLayout that must list the
     * same components in both dimensions.
     */
    private void construirPanelCampos() {

        campo = resources.getString("1.campo");
        armarEncabezado(campo, resources.getString("1.label"));
        parmValidacion.put(campo, resources.getString("1.minsize") + "," + resources.getString("1.size"));
        sizeCampo = Integer.parseInt(resources.getString("1.size"));

        // campo Cedula Identidad
        if (this.datosCards.getCedulaIdentidad().length() == 0) {

            armarCampos(campo);
            armarAcciones(campo);
        }
        else {

            armarCampos("cedulaIdentidadT");
        }

        // Any process other than "tFisica" is rewritten to "numeroTarjeta" when the card number is
        // empty, or "numeroTarjetaT" when it is known. The switch and both layout groups below
        // test these values, while the constructor's focus check used the original argument.
        if (!this.tipoProceso.equals("tFisica")) {
            // numero de tarjeta no capturado
            if (this.datosCards.getNumeroTarjeta().length() == 0) {

                this.tipoProceso = "numeroTarjeta";
            }
            else {

                this.tipoProceso = "numeroTarjetaT";
            }
        }

        // "tFisica" builds the last-digits field from key 2 with actions. "numeroTarjeta" builds
        // the card field from key 3 without actions. "numeroTarjetaT" uses key 3's label and
        // limits but builds the "numeroTarjetaT" variant.
        switch (this.tipoProceso) {
            case "tFisica":

                campo = resources.getString("2.campo");
                armarEncabezado(campo, resources.getString("2.label"));
                parmValidacion.put(campo, resources.getString("2.minsize") + "," + resources.getString("2.size"));
                sizeCampo = Integer.parseInt(resources.getString("2.size"));
                armarCampos(campo);
                armarAcciones(campo);

                break;

            case "numeroTarjeta": // campo Numero Tarjeta

                campo = resources.getString("3.campo");
                armarEncabezado(campo, resources.getString("3.label"));
                parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
                sizeCampo = Integer.parseInt(resources.getString("3.size"));
                armarCampos(campo);

                break;
            case "numeroTarjetaT":

                campo = resources.getString("3.campo");
                armarEncabezado(campo, resources.getString("3.label"));
                parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
                sizeCampo = Integer.parseInt(resources.getString("3.size"));
                armarCampos(this.tipoProceso);

                break;
        }

        // campo Monto
        campo = resources.getString("4.campo");
        armarEncabezado(campo, resources.getString("4.label"));

        // An amount of 0.00 gets an editable masked field with actions. Any other amount is shown
        // in a white opaque label, 130 by 26, styled with the saved border and font, with the text
        // from getMontoCompra(true).
        if (this.datosCards.getMontoCompra() == 0.00) {

            parmValidacion.put(campo, resources.getString("4.minsize") + "," + resources.getString("4.size"));
            sizeCampo = Integer.parseInt(resources.getString("4.size"));
            armarCampos(campo);
            armarMascaraMonto();
            armarAcciones(campo);
        }
        else { // se muestra como un label

            this.montoCompraT.setName("montoCompra");
            this.montoCompraT.setBackground(Color.WHITE);
            this.montoCompraT.setHorizontalAlignment(SwingConstants.LEFT);
            this.montoCompraT.setBorder(bo);
            this.montoCompraT.setFont(fo);
            this.montoCompraT.setPreferredSize(new Dimension(130, 26));
            this.montoCompraT.setOpaque(true);

            this.montoCompraT.setText(this.datosCards.getMontoCompra(true));
        }

        // campo Tipo de Moneda
        campo = resources.getString("5.campo");
        armarEncabezado(campo, resources.getString("5.label"));

        // Both the currency label and the combo are prepared. The layout below picks the combo
        // only when the currency is empty or "0".
        this.tipoMonedaT.setName("tipoMoneda");
        this.tipoMonedaT.setBackground(Color.WHITE);
        this.tipoMonedaT.setHorizontalAlignment(SwingConstants.LEFT);
        this.tipoMonedaT.setBorder(bo);
        this.tipoMonedaT.setFont(fo);
        this.tipoMonedaT.setPreferredSize(new Dimension(130, 26));
        this.tipoMonedaT.setOpaque(true);

        this.tipoMonedaT.setText(this.datosCards.getTipoMoneda().toUpperCase());

        this.comboTipoMoneda.setName("tipoMoneda");
        this.comboTipoMoneda.setBackground(Color.WHITE);
        this.comboTipoMoneda.setFont(fo);
        this.comboTipoMoneda.setPreferredSize(new Dimension(130, 26));

        // The combo lists the currency keys gathered in the constructor, in the same order.
        for (int i = 0; i < this.tipoMonedaCardsModel.length; i++) {

            this.comboTipoMoneda.addItem(this.tipoMonedaCardsModel[i]);
        }

        /**** Se inicializa la tabla de cuentas **/
        tableModel = new DefaultTableModel(this.dataCtas, this.columnNamesVuelto) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {

                return false;
            }
        }; // TableModel
        jtCuentas = new JTable(tableModel);
        jtCuentas.setBackground(Color.white);

        jtCuentas.setFont(ThemeMetal.userFont);
        jtCuentas.setRowHeight(35);
        JTableHeader tblHdr = jtCuentas.getTableHeader();
        tblHdr.setFont(ThemeMetal.userFont);

        /*
         * Ajuste de los ancho de las columnas de la tabla de cuentas
         */
        TableColumnModel modelo = jtCuentas.getColumnModel();

        // Column 0 is 75 pixels wide. The viewport is 350 by 180 with 35-pixel rows, so about five
        // rows (180 / 35 = 5.1) fit before the vertical scroll bar is needed.
        TableColumn columna = modelo.getColumn(0); // Selecci&oacute;n
        columna.setPreferredWidth(75);

        jtCuentas.setPreferredScrollableViewportSize(new Dimension(350, 180));// ancho
                                                                              // y
                                                                              // alto
                                                                              // de
                                                                              // la
                                                                              // tabla

        scrollCuentas = new JScrollPane(jtCuentas);
        scrollCuentas.setBounds(jtCuentas.getBounds());

        scrollCuentas.getViewport().setBackground(Color.WHITE);

        scrollCuentas.setHorizontalScrollBar(null);
        scrollCuentas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Enter is consumed, records the selected row as the chosen account and moves focus to OK.
        // Tab moves the selection one row down and wraps: with 3 rows and row 2 selected, 2 + 1 ==
        // 3 sets pos to -1, then pos++ gives row 0. With no selection, -1 + 1 selects row 0.
        jtCuentas.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {

                int p = e.getKeyCode();
                if (p == KeyEvent.VK_ENTER) {
                    e.consume();
                    tipoCuentaSelecciona = jtCuentas.getSelectedRow();
                    okButton.requestFocus();
                }
                else if (p == KeyEvent.VK_TAB) {// TAB

                    int pos = 0;

                    pos = jtCuentas.getSelectedRow();

                    if (jtCuentas.getSelectedRow() + 1 == jtCuentas.getRowCount())
                        pos = -1;

                    pos++; // siguiente fila
                    jtCuentas.changeSelection(pos, 0, false, false);
                }
            }

            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        // A click records the clicked row as the chosen account and moves focus to OK, like Enter.
        jtCuentas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                tipoCuentaSelecciona = jtCuentas.getSelectedRow();
                okButton.requestFocus();
            }
        });
        // The table stays hidden until ejecutarConsulta has filled it and made it visible.
        jtCuentas.setVisible(false);

        // Construir combobox versus las terminales
        try {

            // If building the terminal combo fails, the error is recorded and the method returns
            // before any layout is added, leaving camposPanel empty.
            if (sistConfiguracion.isActivada()) {

                super.armarTVerminalASeleccionar();
            }
        } catch (Exception e) {
            this.excDialogo = new VPosException(e.getMessage());
            return;
        }

        JPanel panelTabla = new JPanel();
        panelTabla.add(scrollCuentas);

        JPanel panelVT = new JPanel();
        GroupLayout layout = new GroupLayout(panelVT);
        panelVT.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Generar enlaces de tama&ntilde;o entre los campos
        if (sistConfiguracion.isActivada() == false)
            layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta, eMontoCompra);
        else
            layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta, eMontoCompra, eVTerminal);

        // The balance query runs here while the panel is built, before the dialog is shown, with
        // the auth name set to "P-Ticket" for card type 'Z'. This fills the account table so it is
        // visible on first display. A failure only records the exception; construction continues.
        try {

            if (banda.getTipoTarjeta() == 'Z')
                datosCards.setAuthName("P-Ticket");

            this.ejecutarConsulta();

            if (datosCards.getCodRespuesta().equals("00"))
                ;
            else {

            }
            // The table gets the focus request whether or not the response code is "00".
            jtCuentas.requestFocus();
        } catch (VPosException e) {
            excDialogo = e;
        }

        /**** panel para armar al layout **/

        // crear un grupo horizontal paralelo para las filas
        ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

        SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();

        // inserta la fila 1
        sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila1.addGap(5);

        // The same identity test picks the field in both the horizontal and vertical groups.
        // GroupLayout needs every component in both dimensions, so these tests must stay in step.
        if (datosCards.getCedulaIdentidad().length() == 0) {

            sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        else {

            sequentialGroupFila1.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        // inserta la fila2
        SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
        sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);

        sequentialGroupFila2.addGap(5);
        if (this.tipoProceso.equals("tFisica")) {

            sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        else {

            if (this.tipoProceso.equals("numeroTarjeta")) {

                sequentialGroupFila2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
            }
            else {

                sequentialGroupFila2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
            }
        }

        // inserta la fila3
        SequentialGroup sequentialGroupFila3 = layout.createSequentialGroup();
        sequentialGroupFila3.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila3.addGap(5);

        if (datosCards.getMontoCompra() == 0.00) {

            sequentialGroupFila3.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        else {

            sequentialGroupFila3.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        // inserta la fila4
        SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();
        {
            // The terminal row is built inside this block but is added to the layout only when
            // sistConfiguracion is active.
            if (sistConfiguracion.isActivada()) {
                sequentialGroupFila4.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
                sequentialGroupFila4.addGap(5);
                sequentialGroupFila4.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }
        }

        // inserta la fila5
        SequentialGroup sequentialGroupFila5 = layout.createSequentialGroup();
        sequentialGroupFila5.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila5.addGap(5);

        if (datosCards.getTipoMoneda().equals("") || datosCards.getTipoMoneda().equals("0")) {

            sequentialGroupFila5.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        else {

            sequentialGroupFila5.addComponent(tipoMonedaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        // Grupo Horizontal Columna 1 Miembro 1: Grupo Paralelo
        ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

        parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila5);
        if (sistConfiguracion.isActivada()) {
            parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
        }

        // Grupo Secuencial
        javax.swing.GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
        sequentialGroupHorizontal.addGap(5);
        sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
        sequentialGroupHorizontal.addGap(5);
        parallelGroupA.addGroup(sequentialGroupHorizontal);

        layout.setHorizontalGroup(parallelGroupA);

        // Grupo Vertical

        ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

        // Grupo Secuencial Auxiliar para el Alineamiento Vertical Miembro 1
        // Columna1: Labels
        SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
        sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addGap(5);
        sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addGap(5);
        sequentialGroupColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        if (sistConfiguracion.isActivada()) {
            sequentialGroupColumna1.addGap(5);
            sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        // Grupo Secuencial Auxiliar para el Alineamiento Vertical Miembro 2
        // columna2: Campos TEXT
        SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();

        if (datosCards.getCedulaIdentidad().length() == 0) {

            sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        else {

            sequentialGroupColumna2.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        sequentialGroupColumna2.addGap(5);
        if (this.tipoProceso.equals("tFisica")) {

            sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        else {
            sequentialGroupColumna2.addGap(5);
            if (this.tipoProceso.equals("numeroTarjeta")) {

                sequentialGroupColumna2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
            }
            else {

                sequentialGroupColumna2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
            }
        }
        sequentialGroupColumna2.addGap(5);
        if (datosCards.getMontoCompra() == 0.00) {

            sequentialGroupColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        else {

            sequentialGroupColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        sequentialGroupColumna2.addGap(5);
        if (datosCards.getTipoMoneda().equals("") || datosCards.getTipoMoneda().equals("0")) {

            sequentialGroupColumna2.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        else {

            sequentialGroupColumna2.addComponent(tipoMonedaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }
        if (sistConfiguracion.isActivada()) {
            sequentialGroupColumna2.addGap(5);
            sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        // Grupo paralelo para alinear las columnas1 y 2
        ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
        parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

        SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();

        // inserta un gap antes del primer component
        sequentialGroupVertical.addGap(5);

        // inserta el grupo paralelo auxiliar2
        sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);

        // inserta un gap al final del ultimo component
        sequentialGroupVertical.addGap(5);

        parallelGroupB.addGroup(sequentialGroupVertical);

        layout.setVerticalGroup(parallelGroupB);

        // camposPanel holds the GroupLayout fields at row 0 and the account table at row 1,
        // indented 30 pixels on the left.
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        camposPanel.setSize(new Dimension(250, 250));

        camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
                new Insets(0, 0, 0, 25)));
        camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
                new Insets(0, 30, 0, 25)));
    }

    /**
     * When the stripe has no track 2, one is built from the typed card number and "9912". A
     * ConsultaDineroCards is then created, and each configured change account type is registered
     * in listaSaldosCards as [description, ""] and in listaDatos with datosConsulta, which is null
     * here. Finally one table row per entry is appended and the captured fields are locked.
     */
    private void ejecutarConsulta() throws VPosException {

        // obtener el track
        if (this.banda.getTrack2().length() == 0) {// trx

            // manual
            this.banda.setDatosTrack2(this.datosCards.getNumeroTarjeta(), "9912");
        }

        ConsultaDineroCards procesoTransaccion = null;
        String strIipoCuenta = "";
        DatosCards datosConsulta = null;
        double total = 0.0;
        try {

            procesoTransaccion = new ConsultaDineroCards(sistConfiguracion, this.banda, this.datosCards);
            // Map keys are turned into strings for listaSaldosCards and parsed back for lookups:
            // key 1 becomes "1" and then Integer.parseInt("1") gives 1.
            for (Map.Entry<Integer, String> entry : ConfiguracionCards.getTipoCuentaCardsVuelto().entrySet()) {

                strIipoCuenta = (entry.getKey()).toString();

                Object[] valores = new Object[2];
                valores[0] = ConfiguracionCards.getTipoCuentaCardsVuelto().get(Integer.parseInt(strIipoCuenta));
                valores[1] = "";
                listaSaldosCards.put(strIipoCuenta, valores);
                listaDatos.put(strIipoCuenta, datosConsulta);

            }

        } catch (VPosException e) {
            // A VPosException sets response code "VS" and its text from TablaMensajes, then
            // returns without touching the table, so the table stays hidden.
            log.error("", e);
            datosCards.setCodRespuesta("VS");
            datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
            return;
        } finally {
            if (procesoTransaccion != null) {
                procesoTransaccion = null;
            }
        }

        // Amarrar datos al Grid
        int i = 0;
        String descripcion = "";
        String monto = "";
        Object[][] datos = new Object[listaSaldosCards.size()][2];
        DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

        // Each description is prefixed with two spaces, written back into the entry and appended
        // as a row with only column 0 filled. Rows are appended to whatever the model already
        // holds.
        for (Map.Entry<String, Object[]> entry : listaSaldosCards.entrySet()) {

            descripcion = "  "
                    + ConfiguracionCards.getTipoCuentaCardsVuelto().get(Integer.valueOf(Integer.parseInt(entry.getKey())));
            entry.getValue()[0] = descripcion;
            datos[i][0] = descripcion;
            ((DefaultTableModel) this.jtCuentas.getModel()).addRow(datos[i]);
            i++;
        }

        // se monta la tabla

        jtCuentas.setVisible(true);

        // descativar campos
        this.cedulaIdentidad.setEnabled(false);

        if (this.ultDigitosTarjeta != null) {
            if (this.ultDigitosTarjeta.getText().length() > 0)
                this.ultDigitosTarjeta.setEnabled(false);
        }

        if (this.numeroTarjeta != null) {
            if (this.numeroTarjeta.getText().length() > 0)
                this.numeroTarjeta.setEnabled(false);
        }

    }

    /**
     * Returns the error recorded during construction or by the actions, if any, so the caller can
     * check it once the dialog is done.
     */
    @Override
    public VPosException getExcDialogo() {
        return this.excDialogo;
    }

}
