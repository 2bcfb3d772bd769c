/*
 * Builds a settings panel where an operator views and edits transaction options, grouped in titled
 * boxes: closing (cierre), manual reversal, automatic test timing, and expiry-date validation for
 * open-keyboard entry. Each group is built lazily by a getter that creates its controls once,
 * seeds them from the ConfiguracionVU and ConfiguracionVP singletons, and pairs them with one
 * toggle button. Every toggle button routes through windowAction, which uses the button's disabled
 * icon as its state flag: the first click enables the group's controls, and the second writes them
 * back through the configuration objects or the vposconf ini handle and disables them again. The
 * constructor places only the closing, reversal and test groups on the panel. It must build each
 * group before disabling it, because the controls exist only after their getter has run.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

/**
 * Descripcion: Panel para el manejo de la Configuración de las Transacciones de la aplicación Universal Vpos
 */
public class PanelTransacciones extends JPanel
{
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

  /** The Constant log. */
    private static final Logger log =
        LogManager.getLogger(PanelTransacciones.class );

    // Atributos Swing
    /** The parent. */
    private JFrame parent;

    // Iconos de Configuración
    /** The Constant IMAGEN_GUARDAR. */
    private static final ImageIcon IMAGEN_GUARDAR    = ConfiguracionVU.iGuardar;

    /** The Constant IMAGEN_EDITAR. */
    private static final ImageIcon IMAGEN_EDITAR     = ConfiguracionVU.iEditar;

    // Información Genereal
    /** The configuracion. */
    private ConfiguracionVU configuracion = null;

    /** The sist configuracion. */
    private ConfiguracionVP  sistConfiguracion = null;

    /** The vpos file. */
    private IniFile vposFile = null;

    /** The mascara. */
    private transient MaskFormatter      mascara;

    /** The info cierre. */
    private transient JPanel    infoCierre = null;

    /** The cb pagos otros medios. */
    private transient JCheckBox cbPagosOtrosMedios = null;

    /** The jl alarma. */
    private transient JLabel    jlAlarma = null;

    /** The cb persistent settlement. */
    private transient JCheckBox cbPersistentSettlement = null;

    /** The cb confirmacion settlement. */
    private transient JCheckBox cbConfirmacionSettlement = null;

    /** The cb mostrar precierre. */
    private transient JCheckBox cbMostrarPrecierre = null;

    /** The info seguridad. */
    private transient JPanel    infoSeguridad = null;

    /** The info test. */
    private transient JPanel    infoTest = null;

    /** The info teclado abierto. */
    private transient JPanel    infoTecladoAbierto = null;

    // Componentes de Configuración de Reverso
    /** The cb reverso manual. */
    private transient JCheckBox     cbReversoManual = null;

    // Componentes de Configuración de Teclado Abierto
    /** The cb fecha vencimiento. */
    private transient JCheckBox     cbFechaVencimiento = null;

    // Componentes de Configuración de Test
    /** The jl frecuencia. */
    private transient JLabel         jlFrecuencia = null;

    /** The jl timeout. */
    private transient JLabel         jlTimeout = null;

    /** The jl frecuencia info. */
    private transient JLabel         jlFrecuenciaInfo = null;

    /** The alarma. */
    private transient AppJFormattedTextField      alarma = null;

    /** The js frecuencia. */
    private transient JSpinner      jsFrecuencia = null;

    /** The js time out. */
    private transient JSpinner      jsTimeOut = null;

    /** The save cierre. */
    private transient AppJButton saveCierre = null;
    
    /** The save seguridad. */
    private transient AppJButton saveSeguridad = null;

    /** The save test. */
    private transient AppJButton saveTest = null;
    
    /** The save teclado abierto. */
    private transient AppJButton saveTecladoAbierto = null;
    
    /** The Constant EDIT_CIERRE. */
    private static final String  EDIT_CIERRE = "editCierre";
    
    /** The Constant EDIT_SEGURIDAD. */
    private static final String  EDIT_SEGURIDAD = "editSeguridad";
    
    /** The Constant EDIT_TEST. */
    private static final String  EDIT_TEST = "editTest";
    
    /** The Constant EDIT_TECLADO. */
    private static final String  EDIT_TECLADO = "editTecladoAbierto";


    /**
     * Creando el panel.
     *
     * @param parent the parent
     */
    public PanelTransacciones( JFrame parent )
    {
        // GridBagLayout stacks the groups in a single column, one group per gridy row, each filled
        // horizontally (fill=2).
        super( new GridBagLayout() );
        this.parent = parent;

        // Both singletons are fetched before any widget is built, because every getter reads its
        // initial values from them. If either lookup throws, the error is logged and the
        // constructor returns with the panel empty, and vposFile and every control field stay
        // null.
        try
        {
            configuracion      = ConfiguracionVU.getInstance();
            sistConfiguracion  = ConfiguracionVP.getInstance();
        }
        catch( Exception e )
        {
            log.fatal( "error",e );
            return;
        }

        // The ini handle is kept only for the reversal save, which writes its key directly into
        // the file instead of going through a configuration setter.
        vposFile = sistConfiguracion.getVposConf();

        // Panel Cierre
        add(  getInfoCierre(), UtilFormas.setGridContraints( "gridx=0,gridy=0,fill=2",
                                  GridBagConstraints.CENTER,
                                  new Insets( 20,5,0,5) ));

        // Must follow getInfoCierre, because the four checkboxes and the alarm field are created
        // inside that getter; calling this first would dereference null fields.
        desactivarCamposCierre();

        // Panel Reverso
        add(  getInfoSeguridad(), UtilFormas.setGridContraints( "gridx=0,gridy=1,fill=2",
                               GridBagConstraints.CENTER,
                               new Insets( 20,5,0,5) ) );

        // Disabled right after creation so the reversal group opens in view mode, which matches
        // the edit icon its toggle button starts with.
        desactivarCamposSeguridad();

        // Panel Test
        add(  getInfoTest(), UtilFormas.setGridContraints( "gridx=0,gridy=2,fill=2",
                           GridBagConstraints.CENTER,
                           new Insets( 20,5,150,5) ) );

        // The test spinners also start disabled. The bottom inset of 150 on this last group leaves
        // empty space below it, which keeps the three groups toward the top of the panel.
        desactivarCamposTest();
    }

    /**
     * Obtiene el/la info seguridad.
     *
     * @return el atributo info seguridad
     */
    private JPanel getInfoSeguridad(){
        // Built only on the first call, so later calls return the same panel and never re-read the
        // configuration. The panel holds one row: the checkbox, a blank spacer and the toggle
        // button.
        if ( infoSeguridad == null )
        {
            infoSeguridad = new JPanel();
            infoSeguridad.setLayout( new GridBagLayout() );
            
            TitledBorder titledBorder =
                    BorderFactory.createTitledBorder( 
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED ),
                        " Reverso ",
                        TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION,
                        new java.awt.Font("Dialog", java.awt.Font.BOLD, 11),
                        java.awt.Color.BLACK);
            
            infoSeguridad.setBorder( titledBorder );
            
            // Column 0 of row 0 holds the checkbox. Its right inset of 180, together with the
            // spacer's inset of 100, pushes the button in column 2 toward the east edge.
            infoSeguridad.add( getCbReversoManual(), UtilFormas.setGridContraints( "gridx=0,gridy=0",
                    GridBagConstraints.WEST,
                    new Insets( 0, 0 ,2,180) ) );
            
            // A label made only of spaces acts as a fixed-width spacer. Its width comes from the
            // font and the number of spaces, not from any layout weight.
            JLabel jlEspacioSeguridad = new JLabel();
            jlEspacioSeguridad.setText(  "                       " );
            
            infoSeguridad.add( jlEspacioSeguridad, UtilFormas.setGridContraints( "gridx=1,gridy=0",
                    GridBagConstraints.WEST,
                    new Insets( 0, 0 ,5,100) ) );
            
            infoSeguridad.add( getSaveSeguridad(), UtilFormas.setGridContraints( "gridx=2,gridy=0",
                    GridBagConstraints.EAST,
                    new Insets( 0, 0 ,2,5) ) );
        }
                
        if ( log.isDebugEnabled() )
        {
            log.debug( "infoSeguridad:" + infoSeguridad );
        }

        return infoSeguridad;
    }

    /**
     * Obtiene el/la info cierre.
     *
     * @return el atributo info cierre
     */
    private JPanel getInfoCierre(){
        // Built once. The closing checkboxes and the alarm field each take the ConfiguracionVP
        // value that is current when they are created.
        if ( infoCierre == null )
        {
            infoCierre = new JPanel();
            infoCierre.setLayout( new GridBagLayout() );
            
            TitledBorder titledBorder =
                    BorderFactory.createTitledBorder( 
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED ),
                        " Cierre ",
                        TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION,
                        new java.awt.Font("Dialog", java.awt.Font.BOLD, 11),
                        java.awt.Color.BLACK);
            
            infoCierre.setBorder( titledBorder );

            // gridwidth=2 lets the checkbox span both the label column and the button column in
            // row 0.
            infoCierre.add( getCbPagosOtrosMedios(),
                            UtilFormas.setGridContraints( "gridx=0,gridy=0,gridwidth=2",
                                                          GridBagConstraints.WEST,
                                                          new Insets( 0, 8, 0, 0 ) ) );

            // The label must exist before getAlarma runs, because getAlarma binds it to the field
            // with setLabelFor. Moving this after the getAlarma call would dereference a null
            // label.
            jlAlarma = new JLabel();
            jlAlarma.setText(  "Alarma:" );
            jlAlarma.setToolTipText(  "" );
            // Once setLabelFor has linked the label to the alarm field, the A mnemonic moves
            // keyboard focus to that field.
            jlAlarma.setDisplayedMnemonic( KeyEvent.VK_A );
            jlAlarma.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
            infoCierre.add( jlAlarma, UtilFormas.setGridContraints( "gridx=0,gridy=1",
            GridBagConstraints.WEST,
            new Insets( 5, 8 ,5, 10) ));

            // The field shares cell (0,1) with the label. Its left inset of 60 shifts it right so
            // it sits after the Alarma text instead of over it.
            infoCierre.add( getAlarma(),
                            UtilFormas.setGridContraints( "gridx=0,gridy=1",
                                                          GridBagConstraints.WEST,
                                                          new Insets( 5, 60,1, 0) ));

            infoCierre.add( getCbPersistentSettlement(), UtilFormas.setGridContraints( "gridx=0,gridy=2",
                                                             GridBagConstraints.WEST,
                                                             new Insets( 5,5,0,0) ) );

            infoCierre.add( getCbConfirmacionSettlement(), UtilFormas.setGridContraints( "gridx=0,gridy=3",
                                                                GridBagConstraints.WEST,
                                                                new Insets( 5,5,0,0) ) );

            infoCierre.add( getCbMostrarPrecierre(), UtilFormas.setGridContraints( "gridx=0,gridy=4",
                                                             GridBagConstraints.WEST,
                                                             new Insets( 5,5,0,0) ) );

            // The toggle button sits in column 1 of row 2, beside the persistent-settlement
            // checkbox. A left inset of 105 pushes it toward the right.
            infoCierre.add( getSaveCierre(), UtilFormas.setGridContraints("gridx=1,gridy=2",
                                                      GridBagConstraints.EAST,
                                                      new Insets( 5,105, 0, 0 )));
        }
        
        if ( log.isDebugEnabled() )
        {
            log.debug( "infoCierre:" + infoCierre );
        }

        return infoCierre;
    }

    /**
     * Obtiene el/la info test.
     *
     * @return el atributo info test
     */
    private JPanel getInfoTest(){
        // Built once. The frequency and timeout labels are created before their spinners, because
        // getFrecuencia and getTimeOut call setLabelFor on them.
        if ( infoTest == null )
        {
            infoTest = new JPanel();
            infoTest.setLayout( new GridBagLayout() );
            
            TitledBorder titledBorder =
                    BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED ),
                        " Test Automático ",
                        TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION,
                        new java.awt.Font("Dialog", java.awt.Font.BOLD, 11),
                        java.awt.Color.BLACK);
            
            infoTest.setBorder( titledBorder );

            jlFrecuencia = new JLabel();
            jlFrecuencia.setText(  "  Frecuencia: " );
            jlFrecuencia.setFont( new java.awt.Font("Dialog", java.awt.Font.BOLD, 12) );
            jlFrecuencia.setDisplayedMnemonic( KeyEvent.VK_F );
            jlFrecuencia.setHorizontalAlignment( SwingConstants.LEFT );
            // This plain font replaces the bold one set a few steps earlier; only the last setFont
            // call applies to the label.
            jlFrecuencia.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
            infoTest.add( jlFrecuencia, UtilFormas.setGridContraints( "gridx=0,gridy=0",
                           GridBagConstraints.WEST,
                           new Insets( 0,2,5,10) ) );
            infoTest.add( getFrecuencia(), UtilFormas.setGridContraints( "gridx=1,gridy=0",
                                                                 GridBagConstraints.WEST,
                                                                 new Insets( 0,0,2,68) ) );

            jlTimeout = new JLabel();
            jlTimeout.setText(  "Timeout: " );
            jlTimeout.setFont( new java.awt.Font("Dialog", java.awt.Font.BOLD, 12) );
            jlTimeout.setDisplayedMnemonic( KeyEvent.VK_T );
            jlTimeout.setHorizontalAlignment( SwingConstants.LEFT );
            jlTimeout.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );

            // The restart notice is placed in row 1 and spans the four columns under the controls,
            // so it lines up beneath both spinners.
            jlFrecuenciaInfo = new JLabel();
            jlFrecuenciaInfo.setText(  "Para que estos cambios tomen efecto es necesario reiniciar la aplicación" );
            jlFrecuenciaInfo.setFont( new java.awt.Font("Dialog", java.awt.Font.BOLD, 12) );

            infoTest.add( jlTimeout, UtilFormas.setGridContraints( "gridx=2,gridy=0",
                           GridBagConstraints.WEST,
                           new Insets( 0,2,5,10) ) );
            // The right inset of 160 opens a gap between the timeout spinner and the toggle button
            // in column 4.
            infoTest.add( getTimeOut(), UtilFormas.setGridContraints( "gridx=3,gridy=0",
                                                              GridBagConstraints.WEST,
                                                              new Insets( 0,0,2,160) ) );
            infoTest.add( getSaveTest(), UtilFormas.setGridContraints("gridx=4,gridy=0",
                                                                     GridBagConstraints.WEST,
                                                                     new Insets( 5,0,5,6) ));

            infoTest.add( jlFrecuenciaInfo, UtilFormas.setGridContraints("gridx=0,gridy=1,gridwidth=4",
                                                                 GridBagConstraints.WEST,
                                                                 new Insets( 2,2,5,10)) );
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "infoTest:" + infoTest );
        }

        return infoTest;
    }

    /**
     * Obtiene el/la cb reverso manual.
     *
     * @return el atributo cb reverso manual
     */
    private JCheckBox getCbReversoManual(){
        // The initial state comes from ConfiguracionVP.isReversoManual and is read only once, when
        // the checkbox is first created.
        if (cbReversoManual == null)
        {
            cbReversoManual = new JCheckBox( "Permitir reverso manual" );
            cbReversoManual.setSelected( sistConfiguracion.isReversoManual() );
            cbReversoManual.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "cbReversoManual:" + cbReversoManual );
        }

        return cbReversoManual;
    }
    
    /**
     * Obtiene el/la save Seguridad.
     *
     * @return el atributo save reverso
     */
    private JButton getSaveSeguridad()
    {
        // The button starts with the edit icon shown and the save icon stored as its disabled
        // icon. windowAction reads that disabled icon to tell view mode from edit mode, so these
        // two assignments set the starting state.
        if (saveSeguridad == null)
        {
            saveSeguridad = new AppJButton();
            saveSeguridad.setPreferredSize(new Dimension(25, 20));
            saveSeguridad.setIcon(IMAGEN_EDITAR);
            saveSeguridad.setDisabledIcon(IMAGEN_GUARDAR);
            // All four toggle buttons share windowAction and are told apart only by the action
            // command each one sets.
            saveSeguridad.addActionListener(new java.awt.event.ActionListener(){

                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    windowAction( event );
                }
                });

            // This string must match the EDIT_SEGURIDAD branch in windowAction, or clicks on this
            // button fall through every branch.
            saveSeguridad.setActionCommand(EDIT_SEGURIDAD);
        }

        if ( log.isDebugEnabled() )
        {
            log.debug("saveSeguridad:"+ saveSeguridad);
        }

        return saveSeguridad;
    }

  /**
   * Desactivar campos seguridad.
   */
  private void desactivarCamposSeguridad()
  {
    // Relies on getCbReversoManual having run. Called from the constructor and again after each
    // save.
    cbReversoManual.setEnabled( false );
  }

  /**
   * Activar campos seguridad.
   */
  private void activarCamposSeguridad()
  {
    cbReversoManual.setEnabled( true );
    // Focus moves to the only editable control so the user can toggle it from the keyboard right
    // away.
    cbReversoManual.requestFocusInWindow();
  }

  /**
   * Guardar campos seguridad.
   */
  private void guardarCamposSeguridad()
  {
    // Actualizando Archivo de configuración vpos
    try
    {
      // The ini key reverso/manual receives 1 when the box is checked and 0 otherwise, and flush
      // then persists the file. The in-memory flag is updated only after both steps succeed, so a
      // failed write leaves ConfiguracionVP holding its old value.
      vposFile.setInt( "reverso" , "manual", cbReversoManual.isSelected()? 1 : 0 );
      vposFile.flush();
      sistConfiguracion.setReversoManual( cbReversoManual.isSelected() );
    }
    catch( VPosException e )
    {
      // After the error dialog, windowAction still returns the group to view mode, so the checkbox
      // goes on showing the choice that was not stored.
      log.fatal( "error",e );
      OwnOptionPane.showMessageDialog( parent,
                                      "Error al intentar actualizar archivo de configuración vposconf.ini",
                                      "Configuración Vpos", JOptionPane.ERROR_MESSAGE );
    }
  }

    /**
     * Desactivar campos cierre.
     */
    private void desactivarCamposCierre()
    {
        // All five closing controls are disabled together. The toggle button itself stays enabled
        // so it can switch the group back to edit mode.
        cbPagosOtrosMedios.setEnabled( false );
        alarma.setEnabled( false );
        cbPersistentSettlement.setEnabled( false );
        cbConfirmacionSettlement.setEnabled( false );
        cbMostrarPrecierre.setEnabled( false );
    }

  /**
   * Activar campos cierre.
   */
  private void activarCamposCierre()
  {
    cbPagosOtrosMedios.setEnabled( true );
    alarma.setEnabled( true );
    cbPersistentSettlement.setEnabled( true );
    cbConfirmacionSettlement.setEnabled( true );
    cbMostrarPrecierre.setEnabled( true );
    // Focus lands on the first checkbox of the group after all the controls are enabled.
    cbPagosOtrosMedios.requestFocusInWindow();
  }

    /**
     * Guardar campos cierre.
     */
    private void guardarCamposCierre()
    {
        // Actualizando Archivo de configuración vposconf
        try
        {
            // Values are pushed one at a time through ConfiguracionVP setters, and each setter can
            // throw VPosException. If one throws, the setters after it are skipped, so a failure
            // can leave the configuration partly updated.
            sistConfiguracion.setPagosOtrosMedios( cbPagosOtrosMedios.isSelected() );
            // The mask pads unused positions with its placeholder (a space by default), so trim
            // drops that padding. For example, a typed "Falta monto" followed by spaces is stored
            // as "Falta monto".
            sistConfiguracion.setAlerta( alarma.getText().trim() );
            sistConfiguracion.setPersistentSettlement( cbPersistentSettlement.isSelected() );
            sistConfiguracion.setConfirmacionSettlement( cbConfirmacionSettlement.isSelected() );
            sistConfiguracion.setMostrarBotonImprimirPreCierre( cbMostrarPrecierre.isSelected() );
        }
        catch( VPosException e )
        {
            log.fatal( "error",e );
            OwnOptionPane.showMessageDialog( parent,
                                          "Error al intentar actualizar archivo de configuración vposconf.ini",
                                          "Configuración Vpos",
                                          JOptionPane.ERROR_MESSAGE );
        }
    }


    /**
     * Creates the checkbox once, checked according to ConfiguracionVP.isPagosOtrosMedios at that
     * moment.
     */
    private JCheckBox getCbPagosOtrosMedios(){
        if (cbPagosOtrosMedios == null)
        {
            cbPagosOtrosMedios = new JCheckBox( "Procesar Pagos Otros Medios General" );
            cbPagosOtrosMedios.setSelected( sistConfiguracion.isPagosOtrosMedios() );
            cbPagosOtrosMedios.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "cbPagosOtrosMedios:" + cbPagosOtrosMedios );
        }

        return cbPagosOtrosMedios;
    }

    /**
     * Creates the alarm field once, constrained by a mask made only of '*' placeholders. In
     * MaskFormatter, '*' accepts any character, so the mask limits only the length of the text. If
     * the mask fails to parse, the error is logged, alarma stays null, and this method returns
     * null.
     */
    private AppJFormattedTextField getAlarma(){
        if ( alarma == null )
        {
            try
            {
                mascara = new MaskFormatter( "****************************************************************************************************" );

                alarma = new AppJFormattedTextField();
                // install attaches the mask to the field before the stored alert text is loaded
                // into it.
                mascara.install( alarma );

                // The 30 columns set only the visible width; the mask, not this value, decides how
                // much text the field can hold.
                alarma.setColumns( 30 );
                alarma.setToolTipText( "Indique el mensaje de alarma que será mostrado cuando no sea introducido el monto corresponde a los Pagos Otros Medios realizados." );
                alarma.setText( sistConfiguracion.getAlerta() );
                alarma.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
                jlAlarma.setLabelFor( alarma );
            }
            catch( java.text.ParseException e )
            {
                log.fatal( "error",e );
            }
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "alarma:" + alarma );
        }

        return alarma;
    }

    /**
     * Creates the checkbox once, checked according to ConfiguracionVP.isPersistentSettlement.
     */
    private JCheckBox getCbPersistentSettlement(){
        if ( cbPersistentSettlement  == null )
        {
            cbPersistentSettlement   = new JCheckBox( "Generar archivos por cada cierre ejecutado" );
            cbPersistentSettlement.setSelected( sistConfiguracion.isPersistentSettlement() );
            cbPersistentSettlement.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "cbPersistentSettlement:" + cbPersistentSettlement );
        }

        return cbPersistentSettlement;
    }

    /**
     * Created on the first call and checked according to ConfiguracionVP.isConfirmacionSettlement.
     * Later calls return the same box.
     */
    private JCheckBox getCbConfirmacionSettlement(){
        if ( cbConfirmacionSettlement  == null )
        {
            cbConfirmacionSettlement   = new JCheckBox( "Solicitar Confirmacion de ejecucion del Cierre" );
            cbConfirmacionSettlement.setSelected( sistConfiguracion.isConfirmacionSettlement() );
            cbConfirmacionSettlement.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
        }

        return cbConfirmacionSettlement;
    }

    /**
     * Created on the first call and checked according to
     * ConfiguracionVP.isMostrarBotonImprimirPreCierre.
     */
    private JCheckBox getCbMostrarPrecierre(){
        if ( cbMostrarPrecierre  == null )
        {
            cbMostrarPrecierre   = new JCheckBox( "Mostrar Boton Imprimir en Reporte de Precierre" );
            cbMostrarPrecierre.setSelected( sistConfiguracion.isMostrarBotonImprimirPreCierre() );
            cbMostrarPrecierre.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
        }

        return cbMostrarPrecierre;
    }

    /**
     * Same toggle setup as getSaveSeguridad: it starts in view mode and answers to EDIT_CIERRE.
     */
    private JButton getSaveCierre()
    {
        if (saveCierre == null)
        {
            saveCierre = new AppJButton();
            saveCierre.setPreferredSize(new Dimension(25, 20));
            saveCierre.setIcon(IMAGEN_EDITAR);
            saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
            saveCierre.addActionListener(new java.awt.event.ActionListener(){

                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    windowAction( event );
                }
                });

            saveCierre.setActionCommand(EDIT_CIERRE);
        }

        if ( log.isDebugEnabled() )
        {
            log.debug("saveCierre:"+ saveCierre);
        }

        return saveCierre;
    }

    /**
     * The spinner runs from 0 up to the upper bound of the configured frequency range (index 1 of
     * getRangoTestFrecuencia) in steps of 1. It starts at the stored frequency divided by 1000
     * using integer division, so 30000 shows as 30 and 1500 shows as 1.
     */
    private JSpinner getFrecuencia(){
        if ( jsFrecuencia == null )
        {
            int min       = 0;
            int max       = configuracion.getRangoTestFrecuencia()[ 1 ];
            int step      = 1;
            int initValue = configuracion.getFrecuencia() / 1000;

            // SpinnerNumberModel rejects an initial value outside min..max with
            // IllegalArgumentException, so a stored frequency whose quotient exceeds the range
            // maximum stops this getter.
            SpinnerModel model = new SpinnerNumberModel( initValue, min, max, step );

            jsFrecuencia = new JSpinner( model );

             // The minimum of 0 lets the user pick the value that the tooltip describes as turning
             // the test off.
             jsFrecuencia.setToolTipText(  "Indique la frecuencia de envío de los mensajes de Test. El valor 0 desactivará esta opción." );
             // Requires jlFrecuencia to exist already; getInfoTest creates it before calling this
             // getter.
             jlFrecuencia.setLabelFor( jsFrecuencia );
             jsFrecuencia.setPreferredSize( new Dimension(65, 20) );
             jsFrecuencia.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
       }

        if ( log.isDebugEnabled() )
        {
            log.debug( "jsFrecuencia:" + jsFrecuencia );
        }

        return jsFrecuencia;
    }

    /**
     * Same scheme as getFrecuencia: the range is 0 up to index 1 of getRangoTestTimeout, and the
     * start value is the stored timeout divided by 1000, so 45000 gives 45.
     */
    private JSpinner getTimeOut(){
        if ( jsTimeOut == null )
        {
            int min       = 0;
            int max       = configuracion.getRangoTestTimeout()[ 1 ];
            int step      = 1;
            int initValue = configuracion.getTimeout() / 1000;

            SpinnerModel model = new SpinnerNumberModel( initValue, min, max, step );

            jsTimeOut = new JSpinner( model );

             jsTimeOut.setToolTipText(  "Indique el tiempo máximo de espera por recepción de respuesta del Merchant Server" );
             // jlTimeout is created in getInfoTest before this getter is called, so the label link
             // is valid.
             jlTimeout.setLabelFor( jsTimeOut );
             jsTimeOut.setPreferredSize( new Dimension(65, 20) );
             jsTimeOut.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
         }

        if ( log.isDebugEnabled() )
        {
            log.debug( "jsTimeOut:" + jsTimeOut );
        }

        return jsTimeOut;
    }

    /**
     * Obtiene el/la save Test.
     *
     * @return el atributo save test
     */
    private JButton getSaveTest()
    {
        // Same toggle setup as the other buttons: it starts in view mode and answers to EDIT_TEST.
        if (saveTest == null)
        {
            saveTest = new AppJButton();
            saveTest.setPreferredSize(new Dimension(25, 20));
            saveTest.setIcon(IMAGEN_EDITAR);
            saveTest.setDisabledIcon(IMAGEN_GUARDAR);
            saveTest.addActionListener(new java.awt.event.ActionListener(){

                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    windowAction( event );
                }
                });

            saveTest.setActionCommand(EDIT_TEST);
        }

        if ( log.isDebugEnabled() )
        {
            log.debug("saveTest:"+ saveTest);
        }

        return saveTest;
    }

    /**
     * Requires getInfoTest to have created both spinners first.
     */
    private void desactivarCamposTest()
    {
        jsFrecuencia.setEnabled( false );
        jsTimeOut.setEnabled( false );
    }

  /**
   * Activar campos test.
   */
  private void activarCamposTest()
  {
    jsFrecuencia.setEnabled( true );
    jsTimeOut.setEnabled( true );
    jsFrecuencia.requestFocusInWindow();
  }

    /**
     * Reads both spinners and stores them through ConfiguracionVU. Whenever it returns, it returns
     * true, including after the error dialog, so windowAction leaves edit mode every time this
     * completes.
     */
    private boolean guardarCamposTest()
    {
        boolean retorno = true;

        // Actualizando Archivo de configuración vposuniversal
        try
        {
            // getValue returns the model's Number, and toString followed by parseInt turns it back
            // into an int; for example, Integer 45 becomes 45.
            int timeout          = Integer.parseInt( jsTimeOut.getValue().toString()    );
            int timeoutFrecuencia = Integer.parseInt( jsFrecuencia.getValue().toString() );

            // The frequency is stored before the timeout, so if setFrecuencia throws, setTimeout
            // is never reached and the timeout keeps its old value.
            configuracion.setFrecuencia( timeoutFrecuencia );
            configuracion.setTimeout( timeout );
        }
        catch( VposUniversalException e )
        {
            log.fatal( "error",e );
            OwnOptionPane.showMessageDialog( parent,
                                          "Error al intentar actualizar archivo de configuración vposuniversal.ini",
                                          "Configuración Vpos",
                                          JOptionPane.ERROR_MESSAGE );
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "retorno:" + retorno );
        }

        return retorno;
    }

  /**
   * Obtiene el/la info teclado abierto.
   *
   * @return el atributo info teclado abierto
   */
  protected JPanel getInfoTecladoAbierto()
  {
    // Built once, with the expiry-date checkbox, a spacer label and its toggle button in one row.
    // Unlike the other groups, it is exposed as protected, and the constructor does not add it to
    // this panel.
    if ( infoTecladoAbierto == null )
    {
      infoTecladoAbierto = new JPanel();
      infoTecladoAbierto.setLayout( new GridBagLayout() );
      
      TitledBorder titledBorder =
              BorderFactory.createTitledBorder( 
                  BorderFactory.createEtchedBorder(EtchedBorder.LOWERED ),
                  " Teclado Abierto ",
                  TitledBorder.DEFAULT_JUSTIFICATION,
                  TitledBorder.DEFAULT_POSITION,
                  new java.awt.Font("Dialog", java.awt.Font.BOLD, 11),
                  java.awt.Color.BLACK);
      
      infoTecladoAbierto.setBorder( titledBorder );
      
      infoTecladoAbierto.add( getCbFechaVencimiento(), UtilFormas.setGridContraints( "gridx=0,gridy=0",
              GridBagConstraints.WEST,
              new Insets( 0, 0 ,2,100) ) );
      
      JLabel  jlEspacioTecladoAbierto   = new JLabel();
      jlEspacioTecladoAbierto.setText(  "                       " );
      
      infoTecladoAbierto.add( jlEspacioTecladoAbierto, UtilFormas.setGridContraints( "gridx=1,gridy=0",
              GridBagConstraints.WEST,
              new Insets( 0, 0 ,5,153) ) );
      
      infoTecladoAbierto.add( getSaveTecladoAbierto(), UtilFormas.setGridContraints( "gridx=2,gridy=0",
              GridBagConstraints.EAST,
              new Insets( 0, 0 ,2,5) ) );
    }
            
    if ( log.isDebugEnabled() )
    {
        log.debug( "infoTecladoAbierto:" + infoTecladoAbierto );
    }

    return infoTecladoAbierto;
  }
  
  /**
   * Obtiene el/la cb fecha vencimiento.
   *
   * @return el atributo cb fecha vencimiento
   */
  private JCheckBox getCbFechaVencimiento()
  {
      if (cbFechaVencimiento == null)
      {
          cbFechaVencimiento = new JCheckBox( "Validar fecha de vencimiento" );
          // Seeded from ConfiguracionVU, not from ConfiguracionVP as the reversal and closing
          // checkboxes are.
          cbFechaVencimiento.setSelected( configuracion.isFechaVencimiento() );
          cbFechaVencimiento.setFont( new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) );
      }

      if ( log.isDebugEnabled() )
      {
          log.debug( "cbFechaVencimiento:" + cbFechaVencimiento );
      }

      return cbFechaVencimiento;
    }
  
  /**
   * Obtiene el/la save Teclado Abierto.
   *
   * @return el atributo save teclado abierto
   */
  private JButton getSaveTecladoAbierto()
  {
      // Same toggle setup as the other buttons: it starts in view mode and answers to
      // EDIT_TECLADO.
      if (saveTecladoAbierto == null)
      {
          saveTecladoAbierto = new AppJButton();
          saveTecladoAbierto.setPreferredSize(new Dimension(25, 20));
          saveTecladoAbierto.setIcon(IMAGEN_EDITAR);
          saveTecladoAbierto.setDisabledIcon(IMAGEN_GUARDAR);
          saveTecladoAbierto.addActionListener(new java.awt.event.ActionListener(){

              public void actionPerformed( java.awt.event.ActionEvent event )
              {
                  windowAction( event );
              }
              });

          saveTecladoAbierto.setActionCommand(EDIT_TECLADO);
      }

      if ( log.isDebugEnabled() )
      {
          log.debug("saveTecladoAbierto:"+ saveTecladoAbierto);
      }

      return saveTecladoAbierto;
  }

  /**
   * Desactivar campos teclado abierto.
   */
  private void desactivarCamposTecladoAbierto()
  {
    // Needs getCbFechaVencimiento to have run first; otherwise cbFechaVencimiento is null.
    cbFechaVencimiento.setEnabled( false );
  }
  
  /**
   * Activar campos Teclado Abierto.
   */
  private void activarCamposTecladoAbierto()
  {
    cbFechaVencimiento.setEnabled( true );
    cbFechaVencimiento.requestFocusInWindow();
  }
  
  /**
   * Guardar campos Teclado Abierto.
   */
  private void guardarCamposTecladoAbierto()
  {
    // Actualizando Archivo de configuración vpos
    try
    {
      // Writes through ConfiguracionVU. A VposUniversalException is logged and shown in a dialog,
      // and the group still returns to view mode afterward.
      configuracion.setFechaVencimiento( cbFechaVencimiento.isSelected() );      
    }
    catch( VposUniversalException e )
    {
      log.fatal( "error",e );
      OwnOptionPane.showMessageDialog( parent,
                                      "Error al intentar actualizar archivo de configuración vposconf.ini",
                                      "Configuración Vpos", JOptionPane.ERROR_MESSAGE );
    }
  }

  /**
   * Ventana action.
   * 
   * @param actionCommand
   *          the action command
   */
  private void windowAction( Object actionCommand )
  {
    if ( log.isDebugEnabled() )
    {
      log.debug( "actionCommand:" + actionCommand );
    }

    // cmd stays null only when actionCommand is null. The button listeners always pass their
    // ActionEvent, so the command string set on the clicked button is what the branches below
    // compare.
    String cmd = null;

    if ( actionCommand != null )
    {
      if ( actionCommand instanceof ActionEvent )
      {
        cmd = ( (ActionEvent) actionCommand ).getActionCommand();
      }
      else
      {
        cmd = actionCommand.toString();
      }
    }

    if ( log.isDebugEnabled() )
    {
      log.debug( "cmd:" + cmd );
    }

    // Each branch uses its button's disabled icon as a two-state flag, compared by reference.
    // Reference comparison works because the getters and these branches only ever assign the same
    // two static ImageIcon instances.
    if ( cmd.equals( EDIT_SEGURIDAD ) )
    {
      // First click: the disabled icon is IMAGEN_GUARDAR, so the icons swap to show save, and the
      // fields are enabled. Second click: the disabled icon is now IMAGEN_EDITAR, so the else
      // branch saves.
      if ( saveSeguridad.getDisabledIcon() == IMAGEN_GUARDAR )
      {
        saveSeguridad.setDisabledIcon( IMAGEN_EDITAR );
        saveSeguridad.setIcon( IMAGEN_GUARDAR );
        activarCamposSeguridad();
      }
      else
      {
        // The icons are reset before saving, so the group ends in view mode even when the save
        // fails.
        saveSeguridad.setDisabledIcon( IMAGEN_GUARDAR );
        saveSeguridad.setIcon( IMAGEN_EDITAR );
        guardarCamposSeguridad();
        desactivarCamposSeguridad();
      }
    }
    else if ( cmd.equals( EDIT_CIERRE ) )
    {
      if ( saveCierre.getDisabledIcon() == IMAGEN_GUARDAR )
      {
        saveCierre.setDisabledIcon( IMAGEN_EDITAR );
        saveCierre.setIcon( IMAGEN_GUARDAR );
        activarCamposCierre();
      }
      else
      {
        saveCierre.setDisabledIcon( IMAGEN_GUARDAR );
        saveCierre.setIcon( IMAGEN_EDITAR );
        // The save runs before the fields are disabled, and both steps run whether or not the save
        // succeeded.
        guardarCamposCierre();
        desactivarCamposCierre();
      }
    }
    else if ( cmd.equals( EDIT_TEST ) )
    {
      if ( saveTest.getDisabledIcon() == IMAGEN_GUARDAR )
      {
        saveTest.setDisabledIcon( IMAGEN_EDITAR );
        saveTest.setIcon( IMAGEN_GUARDAR );
        activarCamposTest();
      }
      else
      {
        // Only this branch checks the save result before leaving edit mode. guardarCamposTest
        // returns true whenever it returns, so the icons and spinners are reset each time.
        if ( guardarCamposTest() )
        {
          saveTest.setDisabledIcon( IMAGEN_GUARDAR );
          saveTest.setIcon( IMAGEN_EDITAR );
          desactivarCamposTest();
        }
      }
    }
    else if ( cmd.equals( EDIT_TECLADO ) )
    {
      if ( saveTecladoAbierto.getDisabledIcon() == IMAGEN_GUARDAR )
      {
        saveTecladoAbierto.setDisabledIcon( IMAGEN_EDITAR );
        saveTecladoAbierto.setIcon( IMAGEN_GUARDAR );
        activarCamposTecladoAbierto();
      }
      else
      {
        // Same order as the other branches: the icons revert, then the expiry-date flag is saved,
        // then the checkbox is disabled.
        saveTecladoAbierto.setDisabledIcon( IMAGEN_GUARDAR );
        saveTecladoAbierto.setIcon( IMAGEN_EDITAR );
        guardarCamposTecladoAbierto();
        desactivarCamposTecladoAbierto();
      }
    }
  }
}
