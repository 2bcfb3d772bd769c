/*
 * Shows a Swing dialog that collects an identification type and number, purchase and service
 * amounts, and a telephone area code and number, then copies the checked values into the shared
 * DatosCambio object. The constructor loads configuration and text resources and fills the
 * area-code model. It then builds the field panels through construirPanelCampos, lays out the
 * message, field and button panels, starts the inactivity timer and makes the dialog visible.
 * actionOK, the overridden hook behind the Continuar button, checks the fields in screen order
 * with their InputVerifiers and writes to datosCambio as it goes. The transOrigen code decides
 * which amount rows exist, and the field panel and actionOK must agree on that choice.
 */
package ve.com.megasoft.cambio.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Every field used here besides the logger is declared outside this class, including datosCambio,
 * configuracionCambio, resources, transOrigen, excDialogo and the panel and field components, so
 * their initial values come from the superclass chain.
 */
public class DialogoSolicitudPetroQponCambio extends AbstractDialogoBase {

    /**
     * @see java.io.Serializable#serialVersionUID
     */
    private static final long serialVersionUID = -4310676302455897355L;
    
    private static final Logger log = LogManager.getLogger(DialogoSolicitudPetroQponCambio.class);

    /**
     * transOrigen chooses the amount rows: 1722 drops the purchase-amount row, 143 drops the
     * services row, and any other value shows both. Failures while loading configuration or
     * filling the area-code list are not thrown; they end up stored in excDialogo. All layout is
     * finished before the closing setVisible(true).
     */
    public DialogoSolicitudPetroQponCambio(final JFrame parent, final ConfiguracionVU configuracion,
                                           final String resourceFile, final DatosCambio datosCambio,
                                           final int transOrigen) {
        super(parent, configuracion, datosCambio);
        log.info("constructor");
        // inicializar las configuraciones y aspectos regionales.
        try {
            // The loop in the next block reads its list from this configuration, so this block
            // must run first.
            configuracionCambio = ConfiguracionCambio.getInstance();
            resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
            this.transOrigen = transOrigen;
        }
        catch (final Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }

        // inicializar tablas y vectores requeridos.
        try {
            String key = "";
            // Each map value goes into the inherited CiTelfModel with a leading space added. Keys
            // serve only to look up values, so entries follow whatever order the map's key set
            // gives.
            for (final Iterator<String> it = configuracionCambio.getListaCITlf().keySet().iterator(); it.hasNext();) {
                key = it.next();
                super.CiTelfModel.addElement(" " + configuracionCambio.getListaCITlf().get(key));
            }
            lenJLabel = lenEtiqBancoTlf;
        }
        catch (final Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }

        // construir la interfaz de usuario.
        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        construirPanelCampos();
        construirPanelBotones("Continuar", "Cancelar");

        // If window.title is missing or the lookup fails, the exception is swallowed and the
        // dialog gets an empty title.
        String title = "";
        try {
            title = resources.getString("window.title");
        }
        catch (final Exception e) {}

        jContentPane.setLayout(new GridBagLayout());
        // Rows are messages at 0, fields at 1 and buttons at 2. The message and button rows span
        // two columns and stretch horizontally. The button row hard-codes gridy=2 instead of
        // reading pos, so inserting a row means changing both places.
        int pos = 0;
        jContentPane.add(mensajesPanel,
                         UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" +
                                                      GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                                      new Insets(0, 0, 0, 0)));
        pos++;
        jContentPane.add(camposPanel,
                         UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH,
                                                      new Insets(0, 0, 0, 0)));
        pos++;
        jContentPane.add(botonesPanel,
                         UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
                                                      GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

        // ubicar esta ventana de dialogo en la posicion de la ventana del padre
        // y mantenerla por encima del padre
        setTitle(title);
        getContentPane().add(jContentPane, BorderLayout.CENTER);
        setResizable(false);
        // pack sizes the dialog from the preferred sizes of the finished panels, so it must come
        // after construirPanelCampos and all the add calls above.
        pack();
        final FocusHack fh = new FocusHack(this);
        fh.start();
        // The dialog opens at the parent's top-left corner rather than centred, and setAlwaysOnTop
        // keeps it above the parent window.
        setLocation(parent.getLocation().x, parent.getLocation().y);
        setAlwaysOnTop(true);
        // Inicializar el Timer de Inactividad.
        TimerInactividadCambio.start(this);
        TimerInactividadCambio.init();
        setVisible(true);
    }

    /*
     * Acciones a realizar al oprimir el boton "Continuar"
     */
    @Override
    protected boolean actionOK() {
        // Cancelling comes before any check, so the timer is stopped on every call, including
        // those that return false after a failed field.
        TimerInactividadCambio.cancel();
        // definir y setear la informacion que se pasara a otra clase cliente
        // a partir de aqui.
        datosCambio.setModo("2");
        String valor = "";
        valor = (String)tipoIdentificacion.getSelectedItem();
        // The combo holds display strings, which are passed through the configuration's
        // getCodigoTipoIdentificacion before being stored.
        datosCambio.setTipoIdentificacion(configuracionCambio.getCodigoTipoIdentificacion(valor));

        // Each field follows the same pattern. A field with no InputVerifier is neither checked
        // nor copied. A failing field turns cyan, takes focus and makes actionOK return false. A
        // value is stored as soon as its field passes, so a failure on the telephone number leaves
        // the mode, type, identification and amount already written to datosCambio. The
        // identification number is trimmed before storing.
        if (cedulaIdentidad.getInputVerifier() != null) {
            if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
                cedulaIdentidad.setBackground(Color.CYAN);
                cedulaIdentidad.requestFocusInWindow();
                return false;
            }
            else
                datosCambio.setCedulaIdentidad(cedulaIdentidad.getText().trim());
        }
        // The amount is read only when the panel built it as an editable field: the row exists
        // (transOrigen is not 1722) and montoCompra was created. Otherwise the amount already in
        // datosCambio is kept.
        if ( transOrigen != 1722 && montoCompra != null){
            // Trimmed text goes through Conversion.formatMontoDouble before becoming the
            // transaction amount.
            if (montoCompra.getInputVerifier() != null) {
                if (!montoCompra.getInputVerifier().verify(montoCompra)) {
                    montoCompra.setBackground(Color.CYAN);
                    montoCompra.requestFocusInWindow();
                    return false;
                }
                else
                    datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
            }
        }

        // The area code is the combo's selected item cast to String. The phone number below is
        // stored without trimming, unlike the identification number.
        if (codigoArea.getInputVerifier() != null) {
            if (!codigoArea.getInputVerifier().verify(codigoArea)) {
                codigoArea.setBackground(Color.CYAN);
                codigoArea.requestFocusInWindow();
                return false;
            }
            else
                datosCambio.setAreaTelefono((String)codigoArea.getSelectedItem());
        }
        if (numeroTelefono.getInputVerifier() != null) {
            if (!numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
                numeroTelefono.setBackground(Color.CYAN);
                numeroTelefono.requestFocusInWindow();
                return false;
            }
            else
                datosCambio.setNumeroTelefono(numeroTelefono.getText());
        }

        // The currency code is a fixed literal for every request from this dialog, whatever the
        // user enters.
        datosCambio.setTipoMoneda("928");

        // tomar la terminal virtual seleccionada si aun no se tiene una.
        if (sistConfiguracion.isActivada() && datosCambio.getVtId().length() == 0) {
            // The combo items are InfoCombo objects, and the stored id is their getValor value,
            // not the shown text. Because of the empty-id condition, a terminal id already in
            // datosCambio when the dialog opened is kept.
            final InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
            datosCambio.setVtId(infoVTId.getValor());
        }
        
        return true;
    }

    /*
     * Construir el panel con los campos a llenar por el usuario, de una
     * forma generica y homogenea.
     */
    private void construirPanelCampos() {
        // definir etiquetas "label" y cajas de campos "text fields" ***********
        campo = resources.getString("1.campo");
        // For each row the resource file gives the field name under N.campo and the label text
        // under N.label. armarEtiquetas, armarCampos and armarAcciones are then called with that
        // name in that order, so each N.campo value must name a field those methods accept.
        armarEtiquetas(campo);
        eTipoIdentificacion.setText(resources.getString("1.label"));
        armarCampos(campo, 1);
        armarAcciones(campo);

        campo = resources.getString("2.campo");
        armarEtiquetas(campo);
        eCedulaIdentidad.setText(resources.getString("2.label"));
        armarCampos(campo, 2);
        armarAcciones(campo);

        // Rows after the first two are numbered one after another, so the resource keys shift with
        // transOrigen. With 1722 the services row reads key 3 and the phone row key 4. With 143
        // the amount row reads 3 and the phone row 4. Otherwise amount is 3, services 4 and phone
        // 5, and the resource file must define the keys for the case in use.
        int pos = 3;
        if (transOrigen != 1722) {
            campo = resources.getString(pos + ".campo");
            armarEtiquetas(campo);
            eMontoCompra.setText(resources.getString(pos + ".label"));
            // si ya se tiene el monto este no se declara como campo
            // editable, se muestra como etiqueta.
            if ( datosCambio.getMontoTransaccion().doubleValue() == 0) {
                // Only a zero amount is editable and gets actions. A positive amount is shown
                // read-only through the "T" variant of the field, with no actions attached. This
                // matches actionOK, which reads montoCompra only when it was built as editable.
                armarCampos(campo, pos);
                armarAcciones(campo);
            } else if (datosCambio.getMontoTransaccion().doubleValue() > 0){
                // A negative amount matches neither branch, so no amount field is built here, and
                // the layout below uses montoCompraT whenever montoCompra is still null.
                armarCampos(campo + "T", pos);
            }
            pos++;
        }

        if( transOrigen != 143) {
            campo = resources.getString(pos + ".campo");
            armarEtiquetas(campo);
            eMontoServicios.setText(resources.getString(pos + ".label"));
            // The services field is built without an armarAcciones call, unlike the amount field
            // in its editable case.
            armarCampos(campo, pos);
            pos++;
        }

        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eNumeroTelefono.setText(resources.getString(pos + ".label"));
        armarCampos(campo, pos);
        // The phone row holds two components, so actions are attached through their literal field
        // names instead of the name read from the resources.
        armarAcciones("codigoArea");
        armarAcciones("numeroTelefono");

        // layout ****************************
        jpNumeroTelefono.setLayout(new GridBagLayout());
        // Area code and number share one sub-panel, with an 8-pixel gap after the area code, so
        // the phone layout further down treats the pair as a single component.
        jpNumeroTelefono.add(codigoArea,
                         UtilFormas.setGridContraints("gridx=0,gridy=0",
                                                      GridBagConstraints.WEST, new Insets(0, 0, 0, 8)));
        jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST,
                                                                          new Insets(0, 0, 0, 0)));
        try {
            // With the VP configuration active, a terminal id already in datosCambio is shown
            // through vtIdSeleccionado. An empty id instead builds the vtIdASeleccionar selector
            // that actionOK reads from.
            if (ConfiguracionVP.getInstance().isActivada()) {
                // mostrar la terminal virtual que debe usar
                if (datosCambio.getVtId().length() > 0)
                    super.armarTVerminal();
                else
                    super.armarTVerminalASeleccionar();
                jpVTerminal = new JPanel();
                jpVTerminal.setLayout(new GridBagLayout());
                jpVTerminal.add(eVTerminal,
                                UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0,
                                                                                                                    45,
                                                                                                                    10,
                                                                                                                    8)));
                if (datosCambio.getVtId().length() > 0)
                    jpVTerminal.add(vtIdSeleccionado,
                                    UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST,
                                                                 new Insets(0, 0, 10, 0)));
                else
                    jpVTerminal.add(vtIdASeleccionar,
                                    UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST,
                                                                 new Insets(0, 0, 10, 0)));
            }
        }
        catch (final Exception e) {
            // A failure here records excDialogo and returns early, so none of the client, amount
            // or phone sub-panels get added to camposPanel.
            excDialogo = new VPosException(e.getMessage());
            return;
        }

        // morfologia del panel de datos del cliente
        final JPanel jpPanelCliente = new JPanel();
        GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
        jpPanelCliente.setLayout(layoutCliente);
        layoutCliente.setAutoCreateGaps(true);

        // The vertical group below stacks the label column and the field column on their own, so
        // rows line up only as far as heights match; this link gives both labels the same height.
        layoutCliente.linkSize(SwingConstants.VERTICAL, eTipoIdentificacion, eCedulaIdentidad);

        // definir grupo horizontal simetrico
        GroupLayout.ParallelGroup groupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);

        // definir filas de medio para arriba
        GroupLayout.SequentialGroup addClienteH1 = layoutCliente.createSequentialGroup();
        // Horizontally each row is label, 8-pixel gap, then field, all at preferred size. The two
        // rows sit in a LEADING parallel group so both start at the same x.
        addClienteH1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);
        addClienteH1.addGap(8);
        addClienteH1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);

        // definir filas de medio para abajo
        GroupLayout.SequentialGroup addClienteH2 = layoutCliente.createSequentialGroup();
        addClienteH2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);
        addClienteH2.addGap(8);
        addClienteH2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);

        // empezar formacion del bloque arriba/abajo
        GroupLayout.ParallelGroup addClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
        // cargar cada fila segmentada
        addClienteH.addGroup(addClienteH1);
        addClienteH.addGroup(addClienteH2);

        // empezar formacion del bloque izquierda / derecha
        final GroupLayout.SequentialGroup groupClienteH1 = layoutCliente.createSequentialGroup();
        groupClienteH1.addGroup(addClienteH);
        // agregado el bloque arriba / abajo
        groupClienteH.addGroup(groupClienteH1);
        // cargado la morfologia horizontal
        layoutCliente.setHorizontalGroup(groupClienteH);

        // definir grupo vertical.
        GroupLayout.ParallelGroup groupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);

        // fila hacia abajo de la columna a la izquierda
        GroupLayout.SequentialGroup addClienteV1 = layoutCliente.createSequentialGroup();
        // Vertically the labels form one sequence and the fields another, set side by side in a
        // TRAILING parallel group.
        addClienteV1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);
        addClienteV1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);

        // fila hacia abajo de la columna a la derecha
        GroupLayout.SequentialGroup addClienteV2 = layoutCliente.createSequentialGroup();
        addClienteV2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);
        addClienteV2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.PREFERRED_SIZE);

        // empezar formacion del bloque izquierda / derecha
        GroupLayout.ParallelGroup addClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
        // cargar cada columna segmentada
        addClienteV.addGroup(addClienteV1);
        addClienteV.addGroup(addClienteV2);

        // empezar formacion del bloque arriba / abajo
        final GroupLayout.SequentialGroup groupClienteV1 = layoutCliente.createSequentialGroup();
        groupClienteV1.addGroup(addClienteV);
        // agregado el bloque izquierda / derecha
        groupClienteV.addGroup(groupClienteV1);

        // cargado la morfologia vertical
        layoutCliente.setVerticalGroup(groupClienteV);

        // definir la morfologia del panel de montos
        final JPanel jpPanelMontos = new JPanel();
        GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
        jpPanelMontos.setLayout(layoutMontos);
        layoutMontos.setAutoCreateGaps(true);
        // Only code 1721 links the two amount labels' heights. Both rows exist for 1721, while
        // other codes keep each label at its own height.
        if( transOrigen == 1721 )
            layoutMontos.linkSize(SwingConstants.VERTICAL, eMontoCompra, eMontoServicios);

        GroupLayout.ParallelGroup groupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);

        // A row is added only when its field was built above. When montoCompra was never created,
        // montoCompraT takes its place, matching the T variant chosen in the amount branch of this
        // method.
        GroupLayout.SequentialGroup addMontosH1 = layoutMontos.createSequentialGroup();
        if (transOrigen != 1722) {
            addMontosH1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE);
            addMontosH1.addGap(8);
            if (montoCompra != null)
                addMontosH1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                         GroupLayout.PREFERRED_SIZE);
            else
                addMontosH1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                         GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.SequentialGroup addMontosH2 = layoutMontos.createSequentialGroup();
        if( transOrigen != 143) {
            addMontosH2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE);
            addMontosH2.addGap(8);
            addMontosH2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.ParallelGroup addMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
        addMontosH.addGroup(addMontosH1);
        addMontosH.addGroup(addMontosH2);

        final GroupLayout.SequentialGroup groupMontosH1 = layoutMontos.createSequentialGroup();
        groupMontosH1.addGroup(addMontosH);
        // The 30-pixel trailing gap pads the amount block on the right; the vertical group adds a
        // 5-pixel gap above it.
        groupMontosH1.addGap(30);

        groupMontosH.addGroup(groupMontosH1);

        layoutMontos.setHorizontalGroup(groupMontosH);

        GroupLayout.ParallelGroup groupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);

        GroupLayout.SequentialGroup addMontosV1 = layoutMontos.createSequentialGroup();
        // The vertical groups repeat the transOrigen and null checks of the horizontal groups.
        // GroupLayout needs every component in both dimensions, so a change to one set of
        // conditions must be copied to the other.
        if( transOrigen != 1722)
            addMontosV1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE);
        if( transOrigen != 143)
            addMontosV1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup addMontosV2 = layoutMontos.createSequentialGroup();
        if (transOrigen != 1722) {
            if (montoCompra != null)
                addMontosV2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                         GroupLayout.PREFERRED_SIZE);
            else
                addMontosV2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                         GroupLayout.PREFERRED_SIZE);
        }
        if( transOrigen != 143)
            addMontosV2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup addMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        addMontosV.addGroup(addMontosV1);
        addMontosV.addGroup(addMontosV2);

        final GroupLayout.SequentialGroup groupMontosV1 = layoutMontos.createSequentialGroup();
        groupMontosV1.addGap(5);
        groupMontosV1.addGroup(addMontosV);
        groupMontosV.addGroup(groupMontosV1);

        layoutMontos.setVerticalGroup(groupMontosV);

        // definir la morfologia del panel del telefono
        final JPanel jpPanelFijos = new JPanel();
        // The phone block puts the area/number sub-panel beside its label as one component, with
        // 20 pixels trailing and 5 pixels above and below.
        GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
        jpPanelFijos.setLayout(layoutFijos);
        layoutFijos.setAutoCreateGaps(true);

        layoutFijos.linkSize(SwingConstants.VERTICAL, eNumeroTelefono);

        GroupLayout.ParallelGroup groupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);

        GroupLayout.SequentialGroup addFijosH = layoutFijos.createSequentialGroup();
        addFijosH.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                               GroupLayout.PREFERRED_SIZE);
        addFijosH.addGap(8);
        addFijosH.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                               GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup addFijosH1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
        addFijosH1.addGroup(addFijosH);

        final GroupLayout.SequentialGroup groupFijosH1 = layoutFijos.createSequentialGroup();
        groupFijosH1.addGroup(addFijosH1);
        groupFijosH1.addGap(20);
        groupFijosH.addGroup(groupFijosH1);
        layoutFijos.setHorizontalGroup(groupFijosH);

        GroupLayout.ParallelGroup groupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);

        GroupLayout.SequentialGroup addFijosV1 = layoutFijos.createSequentialGroup();
        addFijosV1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE);

        GroupLayout.SequentialGroup addFijosV2 = layoutFijos.createSequentialGroup();
        addFijosV2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE);

        GroupLayout.ParallelGroup addFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        addFijosV.addGroup(addFijosV1);
        addFijosV.addGroup(addFijosV2);

        final GroupLayout.SequentialGroup groupFijosV1 = layoutFijos.createSequentialGroup();
        groupFijosV1.addGap(5);
        groupFijosV1.addGroup(addFijosV);
        groupFijosV1.addGap(5);
        groupFijosV.addGroup(groupFijosV1);

        layoutFijos.setVerticalGroup(groupFijosV);

        // definir panel unificador de todos los sub-paneles
        int xI = 0, xF = 15;
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        camposPanel.setSize(new Dimension(250, 250));
        camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
                                                                     new Insets(10, xI, 0, xF)));
        camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
                                                                    new Insets(0, xI, 0, xF)));
        camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST,
                                                                   new Insets(0, xI, 0, xF)));
        // The terminal row uses gridy=4, leaving row 3 empty. GridBagLayout gives an empty row no
        // height, so the terminal row sits right under the phone block. A failure in the
        // configuration check is ignored here, and the row is simply left out.
        try {
            if (ConfiguracionVP.getInstance().isActivada())
                camposPanel.add(jpVTerminal,
                                UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0,
                                                                                                                    2,
                                                                                                                    10,
                                                                                                                    0)));
        }
        catch (final Exception e) {}
    }
}
