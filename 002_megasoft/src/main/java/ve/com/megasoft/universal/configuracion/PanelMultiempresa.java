/*
 * A Swing panel for setting up multi-company mode: a checkbox turns the mode on or off, a form
 * adds companies (VTID, description, voucher header, locality, RIF), and a table lists the
 * configured terminals. The constructor loads the configuration singletons, builds the three
 * sub-panels and fills the table from the comma-separated code and description lists plus each
 * terminal's own ini file. Table edits stay in memory until the save button writes the activation
 * flag and lists to the main ini and writes each terminal's ini. Saving also deletes the folders
 * of removed terminals and reloads ConfiguracionVP. The save button's disabled icon serves as an
 * edit/save state flag shared by windowAction, eliminarEmpresas and guardarCamposEmpresa.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.VposMap;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.UtilFile;

/**
 *  Panel para configurar el modo multi-empresa
 */
public class PanelMultiempresa extends JPanel {
	private static final long serialVersionUID = 1L;
    private final static Logger log = LogManager.getLogger(PanelMultiempresa.class);
    /**
     * Owner window for every dialog this panel shows.
     */
    private JFrame parent = null;
    /**
     * These two icons are swapped between the save button's icon and disabled icon. When the
     * disabled icon is IMAGEN_GUARDAR, the next click enters edit mode. Otherwise the next click
     * saves.
     */
    private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;
    private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;
    private static final ImageIcon IMAGEN_INSERTAR = ConfiguracionVU.iInsertar;
    /**
     * Source of the activation flag, the terminal code list, the description list and the main
     * IniFile. The save step reloads it.
     */
    private ConfiguracionVP sistConfiguracion = null;
    /**
     * Main configuration file; the save step writes the "multiempresa" section (activada, codigo,
     * descripcion) here.
     */
    private transient IniFile vposFile = null;
    private transient JPanel infoGeneral = null;
    private transient JPanel infoVtid = null;
    private transient JPanel infoEmpresa = null;
    private transient AppJButton saveGeneral = null;
    private transient AppJButton insertEmpresa = null;
    private transient JCheckBox cbMultiempresa = null;
    private transient JLabel jlVtid = null;
    private transient JLabel jlDescripcion = null;
    private transient JLabel jlRif = null;
    private transient JLabel jlNombreEmpresa = null;
    private transient JLabel jlLocalidad = null;
    private transient JTable jtTerminales = null;
    private transient JLabel jlApoyo = null;
    private transient AppJFormattedTextField vtid = null;
    private transient AppJFormattedTextField descripcion = null;
    private transient AppJFormattedTextField rif = null;
    private transient AppJFormattedTextField nombreEmpresa = null;
    private transient AppJFormattedTextField localidad = null;
    /**
     * Action commands that windowAction compares against to route button clicks.
     */
    private static final String EDIT_GENERAL = "editGeneral";
    private static final String INSERT_EMPRESA = "insertEmpresa";
    protected transient JScrollPane scrollTerminales;
    /**
     * Column order is 0 VTID, 1 description, 2 voucher header, 3 locality, 4 RIF; both the save
     * and load code index by these positions.
     */
    private transient ModeloTabla modelTerminales;
    /**
     * VTIDs removed from the table since the last successful save. Their folders are deleted on
     * save and the array is then emptied.
     */
    private transient String[] vtidEliminado = new String[0];
    /**
     * Creates a terminal's configuration file when the save step finds it missing.
     */
    private transient VposMap vmap = null;
    /**
     * Supplies getRutaConf(), the root path under which each terminal has a folder named after its
     * VTID.
     */
    private transient ConfiguracionVU configuracion = null;

    /**
     * Crea el panel de configuracion para el modo multiempresa
     * @param parent
     */
    public PanelMultiempresa(JFrame parent) {
        // If either configuration singleton fails to load, an error dialog is shown and the
        // constructor returns before adding any sub-panel, so the panel stays empty.
        super(new GridBagLayout());
        this.parent = parent;
        try {
            configuracion = ConfiguracionVU.getInstance();
            sistConfiguracion = ConfiguracionVP.getInstance();
        } catch (Exception e) {
            log.fatal("error", e);
            OwnOptionPane.showMessageDialog(parent,
                    "Error al cargar la configuraci\u00f3n.",
                    "Configuraci\u00f3n Vpos",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        vposFile = sistConfiguracion.getVposConf();
        vmap = new VposMap(configuracion.getRutaConf());
        // getinfoGeneral must run before desactivarCamposGeneral because the checkbox is created
        // lazily inside it.
        add(getinfoGeneral(),
            UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=2",
                    10, new Insets(20, 5, 0, 5)));
        // The checkbox starts disabled; the user must press the edit button in windowAction to
        // change it.
        desactivarCamposGeneral();
        add(getinfoEmpresa(),
            UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill=2",
                    10, new Insets(20, 5, 0, 5)));
        // Both getinfoEmpresa and getinfoVtid must run before the activar/desactivar calls below,
        // which use the form fields and table they create.
        add(getinfoVtid(),
            UtilFormas.setGridContraints("gridx=0,gridy=2,ipadx=14,fill=2",
                    10, new Insets(20, 5, 50, 5)));
        // Sets the initial enabled state of the company form, because the checkbox's setSelected
        // call does not fire its action listener.
        if (sistConfiguracion.isActivada()) {
            activarCamposEmpresa();
        } else {
            desactivarCamposEmpresa();
        }
    }

    /**
     * Panel de configuracion general
     * @return
     */
    private JPanel getinfoGeneral() {
        // Built only on the first call; later calls return the same panel.
        if (infoGeneral == null) {
            infoGeneral = new JPanel();
            infoGeneral.setLayout(new GridBagLayout());
            TitledBorder titledBorder =
                BorderFactory.createTitledBorder(BorderFactory
                                                 .createEtchedBorder(EtchedBorder.LOWERED),
                                                 " Activaci\u00f3n ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
                                                 Color.BLACK);
            titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
            infoGeneral.setBorder(titledBorder);
            infoGeneral.add(getCbMultiempresa(),
                            UtilFormas.setGridContraints("gridx=0,gridy=0",
                                                         17,
                                                         new Insets(2, 0, 5, 0)));
            infoGeneral.add(getsaveGeneral(),
                            UtilFormas.setGridContraints("gridx=4,gridy=0",
                                                         13,
                                                         new Insets(2, 367, 5, 0)));
        }
        if (log.isDebugEnabled()) {
            log.debug("infoGeneral:" + infoGeneral);
        }
        return infoGeneral;
    }

    /**
     * Casilla de activacion del modo multiempresa
     * @return
     */
    private JCheckBox getCbMultiempresa() {
        if (cbMultiempresa == null) {
            cbMultiempresa = new JCheckBox("Modo Multiempresa");
            cbMultiempresa.setToolTipText("Indique si ser\u00e1 habilitado el modo multiempresa");
            cbMultiempresa.setFont(new Font("Dialog", Font.PLAIN, 12));
            // The listener only enables or disables the company form; the selection reaches the
            // ini file only when guardarCamposGeneral runs.
            cbMultiempresa.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (cbMultiempresa.isSelected()) {
                        activarCamposEmpresa();
                    } else {
                        desactivarCamposEmpresa();
                    }
                }
            });
            // Set after the listener is attached; programmatic setSelected does not fire
            // ActionEvents, so the constructor handles the matching field state.
            cbMultiempresa.setSelected(sistConfiguracion.isActivada());
        }
        if (log.isDebugEnabled()) {
            log.debug("cbMultiempresa:" + cbMultiempresa);
        }
        return cbMultiempresa;
    }

    /**
     * Boton salvar general
     * @return
     */
    private AppJButton getsaveGeneral() {
        if (saveGeneral == null) {
            saveGeneral = new AppJButton();
            saveGeneral.setPreferredSize(new Dimension(25, 20));
            // Starts in the "edit" state: IMAGEN_EDITAR shown and IMAGEN_GUARDAR as the disabled
            // icon, so the first click in windowAction enables the checkbox.
            saveGeneral.setIcon(IMAGEN_EDITAR);
            saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
            saveGeneral.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    windowAction(event);
                }
            });
            saveGeneral.setActionCommand(EDIT_GENERAL);
        }
        if (log.isDebugEnabled()) {
            log.debug("saveGeneral:" + saveGeneral);
        }
        return saveGeneral;
    }

    /**
     * Activa configuracion general
     */
    private void activarCamposGeneral() {
        cbMultiempresa.setEnabled(true);
        // Moves focus to the checkbox so the user can toggle it right after pressing edit.
        cbMultiempresa.requestFocusInWindow();
    }

    /**
     * Desactiva configuracion general
     */
    private void desactivarCamposGeneral() {
        cbMultiempresa.setEnabled(false);
    }

    /**
     * Guardar configuracion multiempresa
     */
    private void guardarCamposGeneral() {
        // Accumulates the comma-joined code and description lists; both start empty, so a table
        // with no rows writes empty values.
        String sCodigos = "";
        String sDescripciones = "";
        String separador = "";
        String sVtid = "";
        String sFile = "";
        try {
            // Stores the checkbox state as the text "si" or "no".
            vposFile.setString("multiempresa", "activada", (cbMultiempresa.isSelected())?"si":"no");
            for (int i = 0; i < modelTerminales.getRowCount(); i++) {
                // The separator is empty until the first code has been appended. For example, rows
                // A1/Shop and B2/Store give codigo "A1,B2" and descripcion "Shop,Store".
                separador = (("".equals(sCodigos))?"":",");
                sVtid = (String) modelTerminales.getValueAt(i, 0);
                sCodigos +=  separador + sVtid;
                sDescripciones += separador + modelTerminales.getValueAt(i, 1);
                // The terminal file lives in a folder named after the VTID. For VTID A1, the path
                // is getRutaConf() + "A1\A1.ini".
                sFile = configuracion.getRutaConf() +
                        sVtid + "\\" + sVtid + ".ini";
                // When the file is missing, VposMap creates it. If that fails, an error dialog is
                // shown and the loop still goes on to open and write the file.
                if (!UtilFile.existeArchivo(sFile)) {
                    try {
                        vmap.setConfMap(sVtid);
                    } catch (VPosException e) {
                        log.fatal("error", e);
                        OwnOptionPane.showMessageDialog(parent,
                                "Error al intentar crear archivo de configuraci\u00f3n " + sVtid + ".ini.",
                                "Configuraci\u00f3n Vpos",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                // Columns 2, 3 and 4 go into the terminal's own "multiempresa" section. The key
                // "Localidad" is spelled the same way mostrarTerminales reads it back.
                IniFile iniFile = new IniFile(sFile);
                iniFile.setString("multiempresa", "nombreEmpresa",
                                    (String) modelTerminales.getValueAt(i, 2));
                iniFile.setString("multiempresa", "Localidad",
                                    (String) modelTerminales.getValueAt(i, 3));
                iniFile.setString("multiempresa", "rif",
                                    (String) modelTerminales.getValueAt(i, 4));
                iniFile.flush();
            }
            // The lists are written only after every terminal file has been written, and a single
            // flush persists all three main-file keys.
            vposFile.setString("multiempresa", "codigo", sCodigos);
            vposFile.setString("multiempresa", "descripcion", sDescripciones);
            vposFile.flush();
            // Folder deletion happens only after the main file is flushed. If a VPosException is
            // thrown earlier, the catch skips this step and vtidEliminado keeps its entries for
            // the next save.
            for (int i=0; i<vtidEliminado.length; i++) {
                UtilFile.borrarDirectorio(new File(configuracion.getRutaConf()+
                        vtidEliminado[i]+"\\"));
            }
            vtidEliminado = new String[0];
            // Reloads the shared configuration so that later reads of codes, descriptions and
            // activation see the saved values.
            ConfiguracionVP.reloadData();
        } catch (VPosException e) {
            log.fatal("error", e);
            OwnOptionPane.showMessageDialog(parent,
                                        "Error al intentar actualizar archivo de configuraci\u00f3n vposconf.ini",
                                        "Configuraci\u00f3n Vpos",
                                        JOptionPane.ERROR_MESSAGE);
        }
    }
    

    /**
     * Tabla de terminales configurados
     * @return
     */
    private JScrollPane getJtTerminales() {
        if (jtTerminales == null) {
        	// The model must exist before mostrarTerminales, which adds rows to it.
        	modelTerminales = new ModeloTabla();
        	modelTerminales.addTableModelListener(null);
        	modelTerminales.setColumnIdentifiers(new String[] { "VTID",
                    "Empresa", "Encabezado ", "Localidad", "RIF" });
            jtTerminales = new JTable(modelTerminales);
            jtTerminales.setRowHeight(20);
            jtTerminales.setPreferredScrollableViewportSize(new Dimension(480,
                    170));
            jtTerminales.setFont(new Font("Dialog", Font.PLAIN, 12));
            JTableHeader tblHdr = jtTerminales.getTableHeader();
            tblHdr.setFont(new Font("Dialog", Font.BOLD, 12));
            scrollTerminales = new JScrollPane(jtTerminales);
            scrollTerminales.setMinimumSize(new Dimension(480, 170));
            scrollTerminales.setMaximumSize(new Dimension(480, 170));
            mostrarTerminales();
            // Key presses on the table are routed to eliminarEmpresas, which acts only on the
            // delete character.
            jtTerminales.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    eliminarEmpresas(e);
                }
            });
        }
        if (log.isDebugEnabled()) {
            log.debug("scrollTerminales:" + scrollTerminales);
        }
        // Returns the scroll pane wrapping the table, not the table itself; callers add this to
        // the layout.
        return scrollTerminales;
    }


    /**
     * Elimina empresas seleccionadas
     * @param e tecla presionada
     */
    private void eliminarEmpresas(KeyEvent e) {
        if (log.isDebugEnabled()) {
            log.debug("e:" + e);
        }
        // 127 = tecla Suprimir
        if (e.getKeyChar() == 127) {
            // Nothing happens when no row is selected.
            if (jtTerminales.getSelectedRowCount() > 0) {
                String[] nomOpciones = { "Si", "No" };
                int seleccion =
                    OwnOptionPane.showOptionDialog(parent,
                                                "\u00bfDesea eliminar las empresas seleccionadas?",
                                                "Vpos Universal",
                                                JOptionPane.YES_NO_CANCEL_OPTION,
                                                JOptionPane.WARNING_MESSAGE,
                                                null, nomOpciones, "si");
                // Index 0 is the first option, "Si"; "No" or closing the dialog gives another
                // value and leaves the table unchanged.
                if (seleccion == 0) {
                	// The VTIDs are copied while the selected indices still match the rows, before
                	// any removal shifts them.
                	int[] indices = jtTerminales.getSelectedRows(); 
                	int base = vtidEliminado.length;
                	// Grows the pending-deletion array and appends to its end. With 1 pending VTID
                	// and 2 selected rows, the length becomes 3 and the new VTIDs go to slots 1
                	// and 2.
                	vtidEliminado = Arrays.copyOf(vtidEliminado, base + indices.length);
                	for (int i = 0; i < indices.length; i++) {
                		vtidEliminado[base + i] = (String)modelTerminales.getValueAt(indices[i], 0);
					}
                    // Removes the first selected row each time; removing a row shifts the rows
                    // below it, so the loop re-reads the selection until it is empty.
                    while (jtTerminales.getSelectedRowCount() > 0) {
                        modelTerminales.removeRow(jtTerminales
                                .getSelectedRow());
                    }
                    // Puts the save button in the "save" state so the next click persists the
                    // removal and deletes the folders.
                    saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
                    saveGeneral.setIcon(IMAGEN_GUARDAR);
                    saveGeneral.requestFocusInWindow();
                }

            }
        }
    }

    /**
     * Muestra los terminales configurados
     */
    private void mostrarTerminales() {
        // A single array is refilled for each terminal; DefaultTableModel.addRow copies the values
        // into a new row.
        Object[] empresas = new Object[5];
        String codigos = sistConfiguracion.getTermCod();
        // A missing code list becomes empty, so the loop adds no rows.
        codigos = (codigos == null)?"":codigos;
        String descripciones = sistConfiguracion.getDescripcion();
        descripciones = (descripciones == null)?"":descripciones;
        // Codes and descriptions are read in parallel, pairing the n-th description with the n-th
        // code.
        StringTokenizer vtid = new StringTokenizer(codigos, ",");
        StringTokenizer descripcion = new StringTokenizer(descripciones, ",");
        String rifTerminal, nombreEmpresa, localidad;
        while (vtid.hasMoreTokens()) {
            String terminalFile = vtid.nextToken();
            Properties p = new Properties();
            // The terminal ini is loaded as plain Properties, so rif, nombreEmpresa and Localidad
            // are found by key name whatever section they sit in. A missing key yields null in
            // that column.
            try (FileInputStream in = new FileInputStream(configuracion.getRutaConf() +
                        terminalFile + "\\" + terminalFile + ".ini")) {
                p.load(in);

                rifTerminal = p.getProperty("rif");              
                nombreEmpresa = p.getProperty("nombreEmpresa");
                localidad = p.getProperty("Localidad");
                
            } catch (FileNotFoundException e) {
                log.fatal("error", e);
                rifTerminal = "";              
                nombreEmpresa = "";
                localidad = "";
            } catch (IOException e) {
                log.fatal("error", e);
                rifTerminal = "";
                nombreEmpresa = "";
                localidad = "";
            }
            // If there are fewer descriptions than codes, the extra terminals get an empty
            // description.
            String descTmp = (descripcion.hasMoreTokens())?descripcion.nextToken():"";
            empresas[0] = terminalFile;
            empresas[1] = descTmp;
            empresas[2] = nombreEmpresa;
            empresas[3] = localidad;
            empresas[4] = rifTerminal;

            modelTerminales.addRow(empresas);
        }
    }

    /**
     * Panel con la tabla de terminales configurados
     * @return
     */
    private JPanel getinfoVtid() {
        // Built once; wraps the terminal table, which also loads the stored rows on first
        // creation.
        if (infoVtid == null) {
            infoVtid = new JPanel();
            infoVtid.setLayout(new GridBagLayout());
            TitledBorder titledBorder =
                BorderFactory.createTitledBorder(BorderFactory
                                                 .createEtchedBorder(EtchedBorder.LOWERED),
                                                 " Empresas Configuradas ", TitledBorder.DEFAULT_JUSTIFICATION,
                                                TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
            titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
            infoVtid.setBorder(titledBorder);
            infoVtid.add(getJtTerminales(),
                         UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2",
                                                      17,
                                                      new Insets(0, 0, 7, 0)));
        }
        if (log.isDebugEnabled()) {
            log.debug("infoVtid:" + infoVtid);
        }
        return infoVtid;
    }


    /**
     * Accepts either an ActionEvent, whose action command is used, or any other object, whose
     * toString() is taken as the command.
     */
    private void windowAction(Object actionCommand) {
        if (log.isDebugEnabled()) {
            log.debug("actionCommand:" + actionCommand);
        }
        String cmd = null;
        if (actionCommand != null) {
            if (actionCommand instanceof java.awt.event.ActionEvent)
                cmd = ((ActionEvent)actionCommand).getActionCommand();
            else cmd = actionCommand.toString();
        }
        if (log.isDebugEnabled()) {
            log.debug("cmd:" + cmd);
        }
        // Routes by command: the edit/save button toggles between states, and the insert button
        // adds a row.
        if (cmd.equals(EDIT_GENERAL)) {
            // In the "edit" state, the click swaps the icons and enables the checkbox. In the
            // "save" state, the click writes everything to disk and disables the checkbox again.
            if (saveGeneral.getDisabledIcon() == IMAGEN_GUARDAR) {
                saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
                saveGeneral.setIcon(IMAGEN_GUARDAR);
                activarCamposGeneral();
            } else {
                saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
                saveGeneral.setIcon(IMAGEN_EDITAR);
                // Saving runs before the checkbox is disabled, so the selected value is the one
                // written.
                guardarCamposGeneral();
                desactivarCamposGeneral();
            }
        } else if(cmd.equals(INSERT_EMPRESA)) {
            // Only adds a row to the in-memory table; nothing is written until the save button is
            // used.
            guardarCamposEmpresa();
        }
    }

    /**
     * Panel con los campos para insertar datos del terminal
     * @return
     */
    private JPanel getinfoEmpresa() {
        // Built once; lays out the form for new company entries.
        if (infoEmpresa == null) {
            infoEmpresa = new JPanel();
            infoEmpresa.setLayout(new GridBagLayout());
            TitledBorder titledBorder =
                BorderFactory.createTitledBorder(BorderFactory
                                                 .createEtchedBorder(EtchedBorder.LOWERED),
                                                 " Agregar Empresa ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                                                 null, Color.BLACK);
            titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
            infoEmpresa.setBorder(titledBorder);
            // Each label is created before its field's getter runs, because the getter calls
            // setLabelFor on that label; reversing the order would leave the label null.
            jlVtid = new JLabel();
            jlVtid.setText("Vtid: ");
            jlVtid.setFont(new Font("Dialog", Font.BOLD, 12));
            jlVtid.setDisplayedMnemonic(KeyEvent.VK_V);
            jlVtid.setHorizontalAlignment(SwingConstants.LEFT);
            jlVtid.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoEmpresa.add(jlVtid,
                            UtilFormas.setGridContraints("gridx=0,gridy=0",
                                                         17,
                                                         new Insets(5, 0, 5, 5)));
            infoEmpresa.add(getVtid(),
                            UtilFormas.setGridContraints("gridx=1,gridy=0",
                                                         17,
                                                         new Insets(5, 0, 5,
                                                                    15)));
            jlDescripcion = new JLabel();
            jlDescripcion.setText("Empresa: ");
            jlDescripcion.setDisplayedMnemonic(KeyEvent.VK_E);
            jlDescripcion.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoEmpresa.add(jlDescripcion,
                            UtilFormas.setGridContraints("gridx=2,gridy=0",
                                                         17,
                                                         new Insets(5, 0, 5, 5)));
            infoEmpresa.add(getDescripcion(),
                            UtilFormas.setGridContraints("gridx=3,gridy=0",
                                                         17,
                                                         new Insets(5, 0, 5,
                                                                    15)));
            // Caption spanning two columns above the voucher-header fields in row 2.
            jlApoyo = new JLabel();
            jlApoyo.setText("Datos del Encabezado del Voucher");
            jlApoyo.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoEmpresa.add(jlApoyo,
                            UtilFormas.setGridContraints("gridx=0,gridy=1,gridwidth=2",
                                                         17,
                                                         new Insets(5, 0, 5, 5)));
            jlNombreEmpresa = new JLabel();
            jlNombreEmpresa.setText("Encabezado: ");
            jlNombreEmpresa.setDisplayedMnemonic(KeyEvent.VK_N);
            jlNombreEmpresa.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoEmpresa.add(jlNombreEmpresa,
                            UtilFormas.setGridContraints("gridx=0,gridy=2",
                                                         17,
                                                         new Insets(5, 0, 5, 5)));
            infoEmpresa.add(getNombreEmpresa(),
                            UtilFormas.setGridContraints("gridx=1,gridy=2",
                                                         17,
                                                         new Insets(5, 0, 5,
                                                                    15)));
            jlLocalidad = new JLabel();
            jlLocalidad.setText("Localidad: ");
            jlLocalidad.setDisplayedMnemonic(KeyEvent.VK_L);
            jlLocalidad.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoEmpresa.add(jlLocalidad,
                            UtilFormas.setGridContraints("gridx=2,gridy=2",
                                                         17,
                                                         new Insets(5, 0, 5, 5)));
            infoEmpresa.add(getLocalidad(),
                            UtilFormas.setGridContraints("gridx=3,gridy=2",
                                                         17,
                                                         new Insets(5, 0, 5,
                                                                    15)));
            jlRif = new JLabel();
            jlRif.setText("R.I.F.: ");
            jlRif.setDisplayedMnemonic(KeyEvent.VK_R);
            jlRif.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoEmpresa.add(jlRif,
                            UtilFormas.setGridContraints("gridx=4,gridy=2",
                                                         17,
                                                         new Insets(5, 0, 5, 5)));
            infoEmpresa.add(getRif(),
                            UtilFormas.setGridContraints("gridx=5,gridy=2",
                                                         17,
                                                         new Insets(5, 0, 5,
                                                                    15)));
            // The insert button sits in row 0 at columns 4-5, to the right of the company field.
            infoEmpresa.add(getInsertEmpresa(),
                            UtilFormas.setGridContraints("gridx=4,gridy=0,gridwidth=2",
                                                         13,
                                                         new Insets(5, 30, 5,
                                                                    15)));
        }
        if (log.isDebugEnabled()) {
            log.debug("infoEmpresa:" + infoEmpresa);
        }
        return infoEmpresa;
    }

    /**
     * Campo para ingresar el valor del VTID
     * @return
     */
    private AppJFormattedTextField getVtid() {
        // Built once; the setLabelFor call links the "Vtid" label's mnemonic to this field.
        if (vtid == null) {
            vtid = new AppJFormattedTextField();
            vtid.setColumns(8);
            vtid.setToolTipText("Indique el identificador del terminal virtual");
            vtid.setHorizontalAlignment(SwingConstants.LEFT);
            vtid.setFont(new Font("Dialog", Font.PLAIN, 12));
            jlVtid.setLabelFor(vtid);
        }
        if (log.isDebugEnabled()) {
            log.debug("vtid:" + vtid);
        }
        return vtid;
    }

    /**
     * Campo para ingresar el valor del terminales Descripcion del terminal
     * @return
     */
    private AppJFormattedTextField getDescripcion() {
        // The text typed here becomes column 1 and goes into the comma-separated descripcion list,
        // which is why guardarCamposEmpresa rejects commas.
        if (descripcion == null) {
            descripcion = new AppJFormattedTextField();
            descripcion.setColumns(8);
            descripcion.setToolTipText("Indique el nombre de la empresa");
            descripcion.setHorizontalAlignment(SwingConstants.LEFT);
            descripcion.setFont(new Font("Dialog", Font.PLAIN, 12));
            jlDescripcion.setLabelFor(descripcion);
        }
        if (log.isDebugEnabled()) {
            log.debug("descripcion:" + descripcion);
        }
        return descripcion;
    }

    /**
     * Campo para ingresar el valor del terminales rif
     * @return
     */
    private AppJFormattedTextField getRif() {
        // Becomes column 4 of the new row and is saved as the "rif" key of the terminal's ini.
        if (rif == null) {
            rif = new AppJFormattedTextField();
            rif.setColumns(8);
            rif.setToolTipText("Indique la el R.I.F. de la empresa");
            rif.setHorizontalAlignment(SwingConstants.LEFT);
            rif.setFont(new Font("Dialog", Font.PLAIN, 12));
            jlRif.setLabelFor(rif);
        }
        if (log.isDebugEnabled()) {
            log.debug("rif:" + rif);
        }
        return rif;
    }
    
    /**
     * Campo para ingresar el encabezado del voucher
     * @return
     */
    private AppJFormattedTextField getNombreEmpresa() {
    	// Becomes column 2, the voucher header, saved as the "nombreEmpresa" key of the terminal's
    	// ini.
    	if (nombreEmpresa == null) {
    		nombreEmpresa = new AppJFormattedTextField();
    		nombreEmpresa.setColumns(8);
    		nombreEmpresa.setToolTipText("Indique el encabezado del voucher");
            nombreEmpresa.setHorizontalAlignment(SwingConstants.LEFT);
            nombreEmpresa.setFont(new Font("Dialog", Font.PLAIN, 12));
            jlNombreEmpresa.setLabelFor(nombreEmpresa);
        }
        if (log.isDebugEnabled()) {
            log.debug("nombreEmpresa:" + nombreEmpresa);
        }
        return nombreEmpresa;
    }


    /**
     * Campo para ingresar la localidad de la empresa
     * @return
     */
    private AppJFormattedTextField getLocalidad() {
    	// Becomes column 3, saved as the "Localidad" key of the terminal's ini.
    	if (localidad == null) {
    		localidad = new AppJFormattedTextField();
    		localidad.setColumns(8);
    		localidad.setToolTipText("Indique la localidad donde se ubica la empresa");
            localidad.setHorizontalAlignment(SwingConstants.LEFT);
            localidad.setFont(new Font("Dialog", Font.PLAIN, 12));
            jlLocalidad.setLabelFor(localidad);
        }
        if (log.isDebugEnabled()) {
            log.debug("localidad:" + localidad);
        }
        return localidad;
    }
    
    /**
     * Boton insertar empresa
     * @return
     */
    private AppJButton getInsertEmpresa() {
        if (insertEmpresa == null) {
            insertEmpresa = new AppJButton();
            insertEmpresa.setPreferredSize(new Dimension(25, 20));
            insertEmpresa.setIcon(IMAGEN_INSERTAR);
            insertEmpresa.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    windowAction(event);
                }
            });
            // Routed through windowAction under INSERT_EMPRESA, which calls guardarCamposEmpresa.
            insertEmpresa.setActionCommand(INSERT_EMPRESA);
        }
        if (log.isDebugEnabled()) {
            log.debug("insertEmpresa:" + insertEmpresa);
        }
        return insertEmpresa;
    }

    /**
     * Activa los campos para agregar empresa
     */
    private void activarCamposEmpresa() {
        // Requires getinfoEmpresa and getinfoVtid to have run first; otherwise these fields are
        // still null.
        vtid.setEnabled(true);
        descripcion.setEnabled(true);
        rif.setEnabled(true);
        insertEmpresa.setEnabled(true);
        jtTerminales.setEnabled(true);
    }

    /**
     * Desactiva los campos para agregar empresa
     */
    private void desactivarCamposEmpresa() {
        // Called from the constructor and the checkbox listener when multi-company mode is off; it
        // has the same precondition as activarCamposEmpresa.
        vtid.setEnabled(false);
        descripcion.setEnabled(false);
        rif.setEnabled(false);
        insertEmpresa.setEnabled(false);
        jtTerminales.setEnabled(false);
    }

    /**
     * Agrega una nueva empresa a la tabla
     */
    private void guardarCamposEmpresa() {
        String sVtid = vtid.getText().trim();
        // Descriptions are stored as one comma-separated list, so a comma would split one
        // description into two when the list is read back.
        if (descripcion.getText().indexOf(',') >= 0) {
            OwnOptionPane.showMessageDialog(parent, "El nombre de la empresa no puede contener comas.",
                                        "Nueva Empresa",
                                        JOptionPane.WARNING_MESSAGE);
            return;
        }
        // All five values must be non-blank after trimming; otherwise a warning is shown and the
        // fields are kept for correction.
        if (!"".equals(sVtid) &&
            !descripcion.getText().trim().equals("") &&
            !rif.getText().trim().equals("") &&
            !nombreEmpresa.getText().trim().equals("") &&
            !localidad.getText().trim().equals("")) {
            // Values are trimmed and ordered to match the table columns: VTID, description,
            // header, locality, RIF.
            Object[] test = { vtid.getText().trim(),
                              descripcion.getText().trim(),
                              nombreEmpresa.getText().trim(),
                              localidad.getText().trim(),
                              rif.getText().trim() };
            // The row lives only in the model until the save button writes it.
            modelTerminales.addRow(test);
            // Clearing the fields and refocusing the VTID field lets the user enter the next
            // company right away.
            vtid.setText("");
            descripcion.setText("");
            rif.setText("");
            nombreEmpresa.setText("");
            localidad.setText("");
            vtid.requestFocusInWindow();
            // Switches the save button to the "save" state so the next click persists the new row.
            saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
            saveGeneral.setIcon(IMAGEN_GUARDAR);
            // Also enables the checkbox, so the activation flag can be changed in the same save.
            cbMultiempresa.setEnabled(true);
        } else {
            OwnOptionPane.showMessageDialog(parent, "Por favor complete los datos.",
                                        "Nueva Empresa",
                                        JOptionPane.WARNING_MESSAGE);
        }
    }

	/**Clase para crear el modelo de la tabla*/
	class ModeloTabla extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		/**
		 * Cells cannot be edited in the table, so rows change only through the insert and delete
		 * paths in this panel.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

}
