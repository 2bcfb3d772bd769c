/*
 * Builds a Swing settings panel that shows the point-of-sale configuration and lets the user edit
 * it one titled section at a time: merchant server address and TPDU, VTID and till id, amount
 * separators, security flags, window coordinates, and timeouts with the client port. The
 * constructor calls a lazy get* builder for each section and then disables that section's fields,
 * so every section starts read-only. Each section has one toggle button whose clicks all go to
 * windowAction. The first click enables the fields; the next click calls the matching guardar
 * method and disables them again. Values in vposconf.ini are written through the IniFile held by
 * ConfiguracionVP, flushed, then reloaded, while window, timeout and port settings go through
 * ConfiguracionVU setters.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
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
 * Declares ComponentListener and ItemListener, but every callback at the end of the class has an
 * empty body. All behaviour comes from the anonymous ActionListeners on the section buttons.
 */
public class PanelGeneral extends JPanel implements ComponentListener,ItemListener
{
    private static final long serialVersionUID = 1L;
    private static final Logger log=LogManager.getLogger(PanelGeneral.class);    
    private JFrame parent;

    /**
     * The two icons double as each toggle button's mode flag. windowAction compares the button's
     * disabled icon with these constants by reference, so both buttons and comparisons must use
     * these exact shared instances.
     */
    private static final ImageIcon IMAGEN_GUARDAR =ConfiguracionVU.iGuardar;
    private static final ImageIcon IMAGEN_EDITAR =ConfiguracionVU.iEditar;
    
    /**
     * Singleton holding window coordinates, timeouts and the client port; set once in the
     * constructor and read by several builders and save methods.
     */
    ConfiguracionVU configuracion;
    /**
     * Singleton that supplies the stored host, port, TPDU, ids and flags, and the vposconf IniFile
     * that the save methods write to.
     */
    ConfiguracionVP sistConfiguracion;
    /**
     * Scratch formatter shared by every text-field builder. Each builder replaces it with a new
     * mask before installing it, so no two fields share a formatter.
     */
    MaskFormatter mascara;

    /**
     * Holds the up to four dot-separated parts of the stored host. getIpPart1 fills it and the
     * other three IP builders read from it, so getIpPart1 must run first. Slots that the host does
     * not fill stay as empty strings.
     */
    String direccionIP[]={"","","",""};
    /**
     * Only printed by the debug log in getUrl; nothing in this class assigns it after this point.
     */
    String msurl="";
    /**
     * Backing file for the merchant server, TPDU, VTID, currency separators and security flags.
     * Every write to it is followed by flush so the change reaches disk.
     */
    IniFile vposFile;
    /**
     * Passed to ConfiguracionVU when the window coordinates are saved.
     */
    IniFile vposUniversalFile;

    private JPanel commMS = null;
    private JPanel commMSUrl = null;
    private JPanel infoVtid1 = null;
    private JPanel infoFormato = null;
    private JPanel infoPantalla = null;
    private JPanel jpTpdu=null;

    private AppJButton saveMS = null;
    private AppJButton saveMSUrl = null;
    private AppJButton saveVtid = null;
    private AppJButton saveMonto = null;
    private AppJButton savePantalla = null;

    private JSpinner top = null;
    private JSpinner left = null;
    private JSpinner jsTimeOut = null;
    private JSpinner jsTimeInactividad = null;
    private JLabel jlIP = null;
    private JLabel jlUrl =null;
    private JLabel jlPuerto = null;
    private JLabel jlPuertoUrl = null;
    private JLabel jlTPDU = null;
    private JLabel jlOrigen = null;
    private JLabel jlDestino = null;
    private JLabel jlPunto1 = null;
    private JLabel jlPunto2 = null;
    private JLabel jlPunto3 = null;
    private JLabel jlVtid1 = null;
    private JLabel jlIdCaja1 = null;
    private JLabel jlMiles = null;
    private JLabel jlDecimales = null;
    private JLabel jlTop = null;
    private JLabel jlLeft = null;
    private JLabel jlTimeout = null;
    private JLabel jlTimeInactividad=null;
    private AppJFormattedTextField ipPart1 = null;
    private AppJFormattedTextField ipPart2 = null;
    private AppJFormattedTextField ipPart3 = null;
    private AppJFormattedTextField ipPart4 = null;
    private AppJFormattedTextField puerto = null;
    private AppJFormattedTextField puertoUrl = null;
    private AppJFormattedTextField tpdu = null;
    private AppJFormattedTextField origen = null;
    private AppJFormattedTextField destino = null;
    private AppJFormattedTextField url = null;
    private AppJFormattedTextField vtid = null;
    private AppJFormattedTextField idCaja = null;
    private AppJFormattedTextField miles = null;
    private AppJFormattedTextField decimales = null;
    private JPanel infoCierre = null;
    private JPanel infoSeguridad = null;
    private JCheckBox cbDatosAdicionales = null;
    private JCheckBox cbLogon=null;
    private JCheckBox cbUltDigito =null;
    private AppJButton saveSeguridad = null;
    private JLabel jlComunicacion = null;
    private AppJFormattedTextField puertoCommClient = null;
    private AppJButton saveCierre = null;
    /**
     * Action commands that each section button carries. windowAction matches the incoming command
     * against these strings with equals to choose the section to toggle.
     */
    protected String EDIT_SEGURIDAD="editSeguridad";
    protected String EDIT_CIERRE="editCierre";
    protected String EDIT_MS="editMS";
    protected String EDIT_MSURL="editMSUrl";
    protected String EDIT_VTID="editVtid";
    protected String EDIT_MONTO="editMonto";    
    protected String EDIT_PANTALLA="editPantalla";
    /**
     * Copy of the logon value read from sistConfiguracion when the logon checkbox is first built.
     */
    private int logon;

    /**
     * If either configuration singleton cannot be obtained, the constructor returns early and
     * leaves the panel empty. Otherwise it adds the sections in grid rows 0 and 2 to 6, leaving
     * row 1 free. After each add it disables that section's fields, because those fields exist
     * only once the section's builder has run.
     */
    public PanelGeneral(JFrame parent)
    {        
        super(new GridBagLayout());
        if(log.isDebugEnabled())
        {
            log.debug("configuracion:"+configuracion);
            log.debug("sistConfiguracion:"+sistConfiguracion);
        }
        this.parent =parent;
        try
        {
            // Both singletons are needed before any builder runs, since the builders read their
            // initial values from them.
            configuracion = ConfiguracionVU.getInstance();
            sistConfiguracion = ConfiguracionVP.getInstance();
        }
        catch (Exception e) 
        { 
            // Any failure here leaves vposFile, vposUniversalFile and every widget null, and
            // nothing is added to the panel.
            return; 
        }
        
        // Builders and save methods share this reference, so the later flushes write to the same
        // file object that ConfiguracionVP holds.
        vposFile =sistConfiguracion.getVposConf();
        
        vposUniversalFile = configuracion.getVposUniversal();
              
        // getCommMS creates the URL, IP, port and TPDU fields as a side effect, which is why
        // desactivarCamposMS can safely follow it.
        add(getCommMS(), UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=2", GridBagConstraints.WEST,new Insets(20,5,0,5)));
        
        // Disables the url, IP, port and TPDU fields. The saveMS button itself stays enabled so
        // the user can enter edit mode.
        desactivarCamposMS();
        
        add(getInfoVtid1(), UtilFormas.setGridContraints("gridx=0,gridy=2,fill=2",GridBagConstraints.CENTER, new Insets(20,5,0,5)));
        
        desactivarCamposVtid();        
        
        add(getInfoFormato(), UtilFormas.setGridContraints("gridx=0,gridy=3,fill=2",GridBagConstraints.CENTER, new Insets(20,5,0,5)));
        
        desactivarCamposMonto();

        // The security section must be built before the screen section, because getInfoPantalla
        // adds a spacer label to infoSeguridad and would dereference a null panel if this call
        // came later.
        add(getInfoSeguridad(), UtilFormas.setGridContraints("gridx=0,gridy=4,ipadx=14,fill=2",GridBagConstraints.CENTER, new Insets(20,5,0,5)));
        
        desactivarCamposSeguridad();
        
        // getInfoPantalla also creates the top and left spinners that desactivarCamposPantalla
        // disables next.
        add(getInfoPantalla(), UtilFormas.setGridContraints("gridx=0,gridy=5,fill=2",GridBagConstraints.CENTER, new Insets(20,5,0,5)));
        
        desactivarCamposPantalla();        
        
        // Builds the timeout spinners and the client port field; desactivarCamposCierre depends on
        // all three already existing.
        add(this.getInfoCierre(), UtilFormas.setGridContraints("gridx=0,gridy=6,ipadx=14,fill=2",GridBagConstraints.CENTER, new Insets(20,5,0,5)));
        
        desactivarCamposCierre();
    }

    /**
     * Lazily builds the one-row subpanel with TPDU, Origen and Destino, each label followed by its
     * field. The merchant server toggle button sits at the end of this row. Each label is created
     * before its field's getter runs, because that getter calls setLabelFor on the label.
     */
    private JPanel getPanelTpdu()
    {     
        if(jpTpdu==null)
        {
            jpTpdu        = new JPanel();
        
            jpTpdu.setLayout(new GridBagLayout());        
            
            jlTPDU             = new JLabel();
            jlTPDU.setText("TPDU:");
            jlTPDU.setToolTipText("Introduzca el TPDU de comunicación");
            jlTPDU.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_U);          
            jlTPDU.setFont(new Font("Dialog", Font.PLAIN, 12));                        
            
            // The left inset of 80 shifts the row right so it lines up under the IP row of the
            // enclosing panel.
            jpTpdu.add(jlTPDU, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER,new Insets(5,80,5,12)));            
            jpTpdu.add(getTPDU(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST,new Insets(5,0,5,27)));             

            jlOrigen           = new JLabel();
            jlOrigen.setText("Origen:");
            jlOrigen.setToolTipText("Introduzca el Origen de comunicación");
            jlOrigen.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_O);          
            jlOrigen.setFont(new Font("Dialog", Font.PLAIN, 12));
            
            jpTpdu.add(jlOrigen, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.CENTER,new Insets(5,0,5,10))); 
            jpTpdu.add(getOrigen(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST,new Insets(5,0,5,27)));
                          
            jlDestino          = new JLabel();
            jlDestino.setText("Destino:");
            jlDestino.setToolTipText("Introduzca el Destino de comunicación");
            jlDestino.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_S);          
            jlDestino.setFont(new Font("Dialog", Font.PLAIN, 12));                        
            
            jpTpdu.add(jlDestino, UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.CENTER,new Insets(5,0,5,10))); 
            jpTpdu.add(getDestino(), UtilFormas.setGridContraints("gridx=5,gridy=0", GridBagConstraints.WEST,new Insets(5,0,5,25))); 
            // The merchant server section's edit/save button sits in this TPDU row, at column 6,
            // rather than in the IP row.
            jpTpdu.add(getSaveMS(), UtilFormas.setGridContraints("gridx=6,gridy=0", GridBagConstraints.WEST, new Insets(5,85,5,0)));                                                  
        }           
        if(log.isDebugEnabled())
            log.debug("jpTpdu:"+jpTpdu);
        return jpTpdu;
    }
    
    /**
     * Lazily builds a titled panel with a URL label, the shared url field and the saveMSUrl toggle
     * button. getUrl caches a single field, so this panel and getCommMS both place that same
     * instance.
     */
    private JPanel getCommMSUrl()
    {
        if(commMSUrl==null)
        {
            commMSUrl = new JPanel();

            commMSUrl.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(BevelBorder.LOWERED), " Url Merchant Server", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);

            titledBorder.setTitle("Url Merchant Server ");                    
            titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));         
            
            commMSUrl.setBorder(titledBorder);

            jlUrl= new JLabel();
            jlUrl.setText(" Url Merchant Server: ");
            jlUrl.setFont(new Font("Dialog", Font.BOLD, 12));
            jlUrl.setToolTipText("");
            jlUrl.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_I);
            jlUrl.setHorizontalAlignment(SwingConstants.LEFT);
            jlUrl.setFont(new Font("Dialog", Font.PLAIN, 12));            

            commMSUrl.add(jlUrl, UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, new Insets(0,8, 5, 2)));            
            commMSUrl.add(getUrl(), UtilFormas.setGridContraints("gridx=1,gridy=0,gridwidth=10",GridBagConstraints.WEST,new Insets(0, 8,5,12)));
            // A gridx of 10000 puts the button after every other column in the row, whatever the
            // url field's gridwidth is.
            commMSUrl.add(getSaveMSUrl(), UtilFormas.setGridContraints("gridx=10000,gridy=0",GridBagConstraints.WEST, new Insets(0,0,5,0)));
        }
        if(log.isDebugEnabled())
            log.debug("commMSUrl"+commMSUrl);
        return commMSUrl;
    }
    
    /**
     * Lazily creates the host field with a 20-position mask of '*', which accepts any character,
     * and seeds it with the stored host. On a ParseException the error is logged and url stays
     * null, so a later call retries.
     */
    private AppJFormattedTextField getUrl()
    {
        if(url==null)
        {
            try
            {
                // Twenty '*' positions limit the host text to 20 characters of any kind.
                mascara              = new MaskFormatter("********************");
                url        = new AppJFormattedTextField();
                mascara.install(url);
                url.setColumns(17);
                url.setToolTipText("Indique la dirección url del Merchant Server");
                url.setHorizontalAlignment(SwingConstants.CENTER);
                url.setText(sistConfiguracion.getHost());
                url.setFont(new Font("Dialog", Font.PLAIN, 12));
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }
        }
        if(log.isDebugEnabled())
            log.debug("url"+msurl);        
        return url;
    }

    /**
     * Lazily builds the merchant server section. Row 0 holds the URL and IP labels, four
     * three-digit IP parts separated by dot labels in columns 2, 4 and 6, and the port in columns
     * 8 and 9. Row 1 holds the TPDU subpanel spanning ten columns.
     */
    private JPanel getCommMS()
    {
        if(commMS==null)
        {
            commMS = new JPanel();

            commMS.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(BevelBorder.LOWERED), "Merchant Server", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);

            titledBorder.setTitle(" Merchant Server ");                    
            titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));         
            
            commMS.setBorder(titledBorder);

            // This label is a new object assigned to jlUrl, replacing any label getCommMSUrl may
            // have created earlier.
            jlUrl= new JLabel();
            jlUrl.setText(" Url Merchant Server: ");
            jlUrl.setFont(new Font("Dialog", Font.BOLD, 12));
            jlUrl.setToolTipText("");
            jlUrl.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_I);
            jlUrl.setHorizontalAlignment(SwingConstants.LEFT);
            jlUrl.setFont(new Font("Dialog", Font.PLAIN, 12));            

            commMS.add(jlUrl, UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, new Insets(50,1, 0, 10)));            
            commMS.add(getUrl(), UtilFormas.setGridContraints("gridx=1,gridy=0,gridwidth=10",GridBagConstraints.WEST,new Insets(50, 1,0,0)));

            // jlIP must exist before getIpPart1 runs, because that getter calls jlIP.setLabelFor.
            jlIP               = new JLabel();
            jlIP.setText("IP Merchant Server: ");
            jlIP.setFont(new Font("Dialog", Font.BOLD, 12));
            jlIP.setToolTipText("");
            jlIP.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_I);
            jlIP.setHorizontalAlignment(SwingConstants.LEFT);
            jlIP.setFont(new Font("Dialog", Font.PLAIN, 12));
            
            commMS.add(jlIP, UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, new Insets(0,10, 5, 10)));            
            // getIpPart1 is called before parts 2 to 4 because it is the one that splits the host
            // into direccionIP.
            commMS.add(getIpPart1(), UtilFormas.setGridContraints("gridx=1,gridy=0",GridBagConstraints.CENTER,new Insets(0, 0,5,0)));
            
            // Each dot label gets a fixed 15x20 preferred size so the separators stay the same
            // width between the IP parts.
            jlPunto1        = new JLabel(".");
            jlPunto1.setHorizontalAlignment(SwingConstants.CENTER);
            jlPunto1.setHorizontalTextPosition(SwingConstants.CENTER);
            jlPunto1.setPreferredSize(new Dimension(15,20));
            jlPunto1.setFont(new Font("Dialog", Font.BOLD, 12));            
            commMS.add(jlPunto1, UtilFormas.setGridContraints("gridx=2,gridy=0",GridBagConstraints.CENTER,new Insets(0, 0,5,0)));
          
            commMS.add(getIpPart2(), UtilFormas.setGridContraints("gridx=3,gridy=0",GridBagConstraints.CENTER,new Insets(0, 0,5,0)));
            
            jlPunto2             = new JLabel(".");
            jlPunto2.setHorizontalAlignment(SwingConstants.CENTER);
            jlPunto2.setHorizontalTextPosition(SwingConstants.CENTER);
            jlPunto2.setFont(new Font("Dialog", Font.BOLD, 12));
            jlPunto2.setPreferredSize(new Dimension(15,20));
            commMS.add(jlPunto2, UtilFormas.setGridContraints("gridx=4,gridy=0",GridBagConstraints.CENTER,new Insets(0, 0,5, 0)));
            
            commMS.add(getIpPart3(), UtilFormas.setGridContraints("gridx=5,gridy=0",GridBagConstraints.CENTER,new Insets(0, 0,5,0)));
            
            jlPunto3            = new JLabel(".");
            jlPunto3.setHorizontalAlignment(SwingConstants.CENTER);
            jlPunto3.setHorizontalTextPosition(SwingConstants.CENTER);
            jlPunto3.setFont(new Font("Dialog", Font.BOLD, 12));
            jlPunto3.setPreferredSize(new Dimension(15,20));
            commMS.add(jlPunto3, UtilFormas.setGridContraints("gridx=6,gridy=0",GridBagConstraints.CENTER, new Insets(0, 0,5,0)));
          
            commMS.add(getIpPart4(), UtilFormas.setGridContraints("gridx=7,gridy=0",GridBagConstraints.CENTER, new Insets(0, 0,5,21)));

            // jlPuerto is created here, just before getPuerto, which links it to the field with
            // setLabelFor.
            jlPuerto           = new JLabel();
            jlPuerto.setText("Puerto:");
            jlPuerto.setToolTipText("Introduzca el puerto de comunicación");
            jlPuerto.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_P);
            jlPuerto.setFont(new Font("Dialog", Font.PLAIN, 12));
            
            commMS.add(jlPuerto, UtilFormas.setGridContraints("gridx=8,gridy=0", GridBagConstraints.CENTER,new Insets(0,10, 5, 10)));
            commMS.add(getPuerto(), UtilFormas.setGridContraints("gridx=9,gridy=0",GridBagConstraints.WEST, new Insets(0,0,5,15)));
            // The TPDU subpanel, including the saveMS button, spans the ten columns below the
            // address row.
            commMS.add(getPanelTpdu(), UtilFormas.setGridContraints("gridx=0,gridy=1,,gridwidth=10",GridBagConstraints.WEST, new Insets(0,0,5,0)));            
        }
        if(log.isDebugEnabled())
            log.debug("commMS:"+commMS);
        return commMS;
    }

    /**
     * Lazily creates the first IP octet field with a three-digit mask. It also splits the stored
     * host on '.' into direccionIP for the other three part builders. On a ParseException nothing
     * is split, and parts 2 to 4 then show empty strings.
     */
    private AppJFormattedTextField getIpPart1()
    {
        if(ipPart1==null)
        {
            try
            {
                mascara              = new MaskFormatter("###");
                ipPart1        = new AppJFormattedTextField();
                mascara.install(ipPart1);
                ipPart1.setColumns(3);
                ipPart1.setToolTipText("Indique la dirección IP del Merchant Server");
                ipPart1.setHorizontalAlignment(SwingConstants.CENTER);
                ipPart1.setFont(new Font("Dialog", Font.PLAIN, 12));
                StringTokenizer partes=new StringTokenizer(sistConfiguracion.getHost(),".");
                int indice=0;
                while(partes.hasMoreTokens() && indice<direccionIP.length)
                {
                    direccionIP[indice]=partes.nextToken();
                    indice++;
                }
                // Only the first slot is shown here; getIpPart2 to getIpPart4 read slots 1 to 3.
                ipPart1.setText(direccionIP[0]);    
                jlIP.setLabelFor(ipPart1);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
       }
       if(log.isDebugEnabled())
            log.debug("ipPart1:"+ipPart1);
       return ipPart1;
   }

    /**
     * Shows direccionIP[1]. It relies on getIpPart1 having already split the host, otherwise the
     * slot is still the initial empty string.
     */
    private AppJFormattedTextField getIpPart2()
    {
         if(ipPart2==null)
         {
              try
              {
                  mascara              = new MaskFormatter("###");
                ipPart2        = new AppJFormattedTextField();
                mascara.install(ipPart2);
                ipPart2.setColumns(3);
                ipPart2.setToolTipText("Indique la dirección IP del Merchant Server");
                ipPart2.setHorizontalAlignment(SwingConstants.CENTER);
                ipPart2.setText(direccionIP[1]);
                ipPart2.setFont(new Font("Dialog", Font.PLAIN, 12));
                
            }
             catch(ParseException e)
             {
                 log.fatal("error",e);
             }             
        }
        if(log.isDebugEnabled())
            log.debug("ipPart2:"+ipPart2);
        return ipPart2;
    }

    /**
     * Shows direccionIP[2], using the same three-digit mask and the same ordering dependency on
     * getIpPart1.
     */
    private AppJFormattedTextField getIpPart3()
    {
        if(ipPart3==null)
        {
            try
            {
                mascara              = new MaskFormatter("###");    
                ipPart3        = new AppJFormattedTextField();
                mascara.install(ipPart3);
                ipPart3.setColumns(3);
                ipPart3.setToolTipText("Indique la dirección IP del Merchant Server");
                ipPart3.setHorizontalAlignment(SwingConstants.CENTER);
                ipPart3.setText(direccionIP[2]);
                ipPart3.setFont(new Font("Dialog", Font.PLAIN, 12));
            }                
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
        }
        if(log.isDebugEnabled())
            log.debug("ipPart3:"+ipPart3);
        return ipPart3;
    }

    /**
     * Shows direccionIP[3], the last octet. Its field gets a right inset of 21 in getCommMS to
     * separate it from the port label.
     */
    private AppJFormattedTextField getIpPart4()
    {
         if(ipPart4==null)
         {
              try
              {
                  mascara              = new MaskFormatter("###");
                  ipPart4        = new AppJFormattedTextField();
                  mascara.install(ipPart4);
                  ipPart4.setColumns(3);
                  ipPart4.setToolTipText("Indique la dirección IP del Merchant Server");
                  ipPart4.setHorizontalAlignment(SwingConstants.CENTER);
                  ipPart4.setText(direccionIP[3]);
                  ipPart4.setFont(new Font("Dialog", Font.PLAIN, 12));                  
              }                
              catch(ParseException e)
              {
                  log.fatal("error",e);
              }
          }
          if(log.isDebugEnabled())
              log.debug("ipPart4:"+ipPart4);
          return ipPart4;
    }

    /**
     * Ten-digit mask for the port, seeded from sistConfiguracion.getPort() converted to text.
     * jlPuerto must already exist because of setLabelFor.
     */
    private AppJFormattedTextField getPuerto()
    {
        if(puerto==null)
        {
            try
            {
                mascara              = new MaskFormatter("##########");
                puerto        = new AppJFormattedTextField();
                mascara.install(puerto);
                puerto.setColumns(7);
                puerto.setToolTipText("Indique el número de puerto de comunicación");
                puerto.setText(sistConfiguracion.getPort()+"");
                puerto.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlPuerto.setLabelFor(puerto);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
       }
       if(log.isDebugEnabled())
            log.debug("puerto:"+puerto);
       return puerto;
    }
    
    /**
     * Two-digit mask for the TPDU message value, seeded from the stored TPDU. Its label jlTPDU is
     * created first in getPanelTpdu.
     */
    private AppJFormattedTextField getTPDU()
    {
        if(tpdu==null)
        {
            try
            {
                mascara              = new MaskFormatter("##");
                tpdu        = new AppJFormattedTextField();
                mascara.install(tpdu);
                tpdu.setColumns(2);
                tpdu.setToolTipText("Indique el número de TPDU de comunicación");
                tpdu.setText(sistConfiguracion.getTPDU()+"");
                tpdu.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlTPDU.setLabelFor(tpdu);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
       }
       if(log.isDebugEnabled())
            log.debug("tpdu:"+tpdu);
       return tpdu;
    }    

    /**
     * Four-digit mask for the origin value, seeded from the stored origen; the save methods write
     * it to the TPDU section of vposconf.
     */
    private AppJFormattedTextField getOrigen()
    {
        if(origen==null)
        {
            try
            {
                mascara              = new MaskFormatter("####");
                origen        = new AppJFormattedTextField();
                mascara.install(origen);
                origen.setColumns(3);
                origen.setToolTipText("Indique el número de TPDU de comunicación");
                origen.setText(sistConfiguracion.getOrigen()+"");
                origen.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlOrigen.setLabelFor(origen);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
       }
       if(log.isDebugEnabled())
            log.debug("origen:"+origen);
       return origen;
    }   

    /**
     * Four-digit mask for the destination value, seeded from the stored destino and saved
     * alongside origen.
     */
    private AppJFormattedTextField getDestino()
    {
        if(destino==null)
        {
            try
            {
                mascara              = new MaskFormatter("####");
                destino        = new AppJFormattedTextField();
                mascara.install(destino);
                destino.setColumns(3);
                destino.setToolTipText("Indique el número de Destino de comunicación");
                destino.setText(sistConfiguracion.getDestino()+"");
                destino.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlDestino.setLabelFor(destino);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
       }
       if(log.isDebugEnabled())
            log.debug("destino:"+destino);
       return destino;
    }         
       
    /**
     * Lazily creates the merchant server toggle button. It starts in view mode: it shows the edit
     * icon, and its disabled icon is the save icon.
     */
    private AppJButton getSaveMS()
    {
        if(saveMS==null)
        {
            saveMS = new AppJButton();
            saveMS.setPreferredSize(new Dimension(25, 20));
            saveMS.setIcon(IMAGEN_EDITAR);
            // The disabled icon is never displayed while the button is enabled. windowAction uses
            // it only as the mode flag: IMAGEN_GUARDAR means not editing.
            saveMS.setDisabledIcon(IMAGEN_GUARDAR);
            saveMS.addActionListener(new java.awt.event.ActionListener()
            {
                  public void actionPerformed(java.awt.event.ActionEvent event)
                  {
                      windowAction(event);
                  }
            });
           // Routes clicks to the EDIT_MS branch of windowAction.
           saveMS.setActionCommand(EDIT_MS);            
       }
       if(log.isDebugEnabled())
            log.debug("saveMS:"+saveMS);
        return saveMS;
    }
    
    /**
     * Same view-mode setup as saveMS, carrying EDIT_MSURL so windowAction toggles the URL-only
     * field set.
     */
    private AppJButton getSaveMSUrl()
    {
        if(saveMSUrl==null)
        {
            saveMSUrl = new AppJButton();
            saveMSUrl.setPreferredSize(new Dimension(25, 20));
            saveMSUrl.setIcon(IMAGEN_EDITAR);
            saveMSUrl.setDisabledIcon(IMAGEN_GUARDAR);
            saveMSUrl.addActionListener(new java.awt.event.ActionListener()
            {
                  public void actionPerformed(java.awt.event.ActionEvent event)
                  {
                      windowAction(event);
                  }
            });
           saveMSUrl.setActionCommand(EDIT_MSURL);            
       }
       if(log.isDebugEnabled())
            log.debug("saveMSUrl:"+saveMSUrl);
        return saveMSUrl;
    }    
        
    /**
     * Lazily builds the VTerminal section: the VTID field at column 1, the till id at column 4,
     * and the saveVtid toggle at column 5. Column 2 is left empty.
     */
    private JPanel getInfoVtid1()
    {
        if(infoVtid1==null)
        {
            infoVtid1 = new JPanel();

            infoVtid1.setLayout(new GridBagLayout());

            TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(BevelBorder.LOWERED), " VTerminal ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);

            titledBorder1.setTitleColor(Color.BLACK);
            titledBorder1.setTitleFont(new java.awt.Font("Dialog", Font.BOLD, 11));
            infoVtid1.setBorder(titledBorder1);

            jlVtid1 = new JLabel();
            jlVtid1.setText("VTID: ");
            jlVtid1.setToolTipText("");
            jlVtid1.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_V);
            jlVtid1.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoVtid1.add( jlVtid1, UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST ,new Insets(0, 8, 5, 2)));
            infoVtid1.add(getVtid(), UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2",GridBagConstraints.WEST, new Insets(0,0, 5,12)));         

            jlIdCaja1 = new JLabel();
            jlIdCaja1.setText("Identificador de Caja: ");
            jlIdCaja1.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_C);
            jlIdCaja1.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoVtid1.add(jlIdCaja1, UtilFormas.setGridContraints("gridx=3,gridy=0",GridBagConstraints.WEST, new Insets(0,5,5,2)));
            infoVtid1.add(getIdCaja(), UtilFormas.setGridContraints("gridx=4,gridy=0,fill=2",GridBagConstraints.WEST, new Insets(0,0,5,15)));
            infoVtid1.add(getSaveVtid(), UtilFormas.setGridContraints("gridx=5,gridy=0,gridwidth=2",GridBagConstraints.WEST, new Insets(0,0,5,0)));
        }
        if(log.isDebugEnabled())
            log.debug("infoVtid1:"+infoVtid1);
        return infoVtid1;
    }

    /**
     * Twenty-position '*' mask, so the VTID accepts any 20 characters; seeded from
     * sistConfiguracion.getVtId().
     */
    private AppJFormattedTextField getVtid()
    {
        if(vtid==null)
        {
            try
            {
                mascara              = new MaskFormatter("********************");
                vtid                   = new AppJFormattedTextField();
                mascara.install(vtid);
                vtid.setToolTipText("Indique el VTID de la caja");
                vtid.setColumns(18);
                vtid.setText(sistConfiguracion.getVtId());
                vtid.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlVtid1.setLabelFor(vtid);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
        }
        if(log.isDebugEnabled())
            log.debug("vtid:"+vtid);
        return vtid;
    }  
    
    /**
     * MaskFormatter 'A' accepts letters or digits, so the till id takes up to 20 alphanumeric
     * characters, seeded from sistConfiguracion.getId().
     */
    private AppJFormattedTextField getIdCaja()
    {
        if(idCaja==null)
        {
            try
            {
                mascara              = new MaskFormatter("AAAAAAAAAAAAAAAAAAAA");
                idCaja                   = new AppJFormattedTextField();
                mascara.install(idCaja);
                idCaja.setToolTipText("Indique el número o Id. de la caja");
                idCaja.setColumns(9);
                idCaja.setText(sistConfiguracion.getId());
                idCaja.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlIdCaja1.setLabelFor(idCaja);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
        }
        if(log.isDebugEnabled())
            log.debug("idCaja:"+idCaja);
        return idCaja;
    }   

    /**
     * Toggle for the VTID and till id fields; it starts in view mode and sends EDIT_VTID.
     */
    private AppJButton getSaveVtid()
    {
        if(saveVtid==null)
        {
            saveVtid = new AppJButton();
            saveVtid.setPreferredSize(new Dimension(25, 20));
            saveVtid.setHorizontalTextPosition(SwingConstants.CENTER);
            saveVtid.setIcon(IMAGEN_EDITAR);
            saveVtid.setDisabledIcon(IMAGEN_GUARDAR);
            saveVtid.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });
            saveVtid.setActionCommand(EDIT_VTID);            
        }
        if(log.isDebugEnabled())
            log.debug("saveVtid:"+saveVtid);
        return saveVtid;
    }  
    
    /**
     * Lazily builds the amount format section, with the thousands separator, the decimal separator
     * and the saveMonto toggle in one row.
     */
    private JPanel getInfoFormato()
    {
        if(infoFormato==null)
        {
            infoFormato = new JPanel();

            infoFormato.setLayout(new GridBagLayout());

            infoFormato.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)," Formato Monto ",TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,new java.awt.Font("Dialog", Font.BOLD, 11),Color.BLACK));

            jlMiles            = new JLabel();
            jlMiles.setText("Separador de Miles: ");
            jlMiles.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_M);
            jlMiles.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoFormato.add(jlMiles, UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, new Insets(0,8, 5, 8)));
            infoFormato.add(getMiles(), UtilFormas.setGridContraints("gridx=1,gridy=0,fill=0",GridBagConstraints.WEST, new Insets(0,0, 5,60)));

            jlDecimales        = new JLabel();
            jlDecimales.setText("Separador de Decimales: ");
            jlDecimales.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_D);
            jlDecimales.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoFormato.add(jlDecimales, UtilFormas.setGridContraints("gridx=3,gridy=0",GridBagConstraints.WEST,new Insets(0,0,5,10)));
            infoFormato.add(getDecimales(), UtilFormas.setGridContraints("gridx=4,gridy=0,fill=0",GridBagConstraints.WEST, new Insets(0,0,5,15)));
            infoFormato.add(getSaveMonto(), UtilFormas.setGridContraints("gridx=5,gridy=0",GridBagConstraints.WEST, new Insets(0,0,5,0)));
        }
        if(log.isDebugEnabled())
            log.debug("infoFormato:"+infoFormato);
        return infoFormato;
    }

    /**
     * One '*' position, so the thousands separator is exactly one character of any kind. The
     * initial value comes from the static ConfiguracionVP.getMiles().
     */
    private AppJFormattedTextField getMiles()
    {
        if(miles==null)
        {
            try
            {
                mascara              = new MaskFormatter("*");
                miles        = new AppJFormattedTextField();
                mascara.install(miles);
                miles.setHorizontalAlignment(SwingConstants.CENTER);
                miles.setToolTipText("Indique el caracter delimitador de miles");
                miles.setColumns(6);
                miles.setText(ConfiguracionVP.getMiles());
                miles.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlMiles.setLabelFor(miles);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
       }
       if(log.isDebugEnabled())
            log.debug("miles:"+miles);
       return miles;
   }
    
    /**
     * One-character decimal separator, seeded from the instance getter
     * sistConfiguracion.getDecimales().
     */
    private AppJFormattedTextField getDecimales()
    {
        if(decimales==null)
        {
            try
            {
                mascara              = new MaskFormatter("*");
                decimales        = new AppJFormattedTextField();
                mascara.install(decimales);
                decimales.setColumns(6);
                decimales.setToolTipText("Indique el caracter delimitador de decimales");
                decimales.setHorizontalAlignment(SwingConstants.CENTER);
                decimales.setText(sistConfiguracion.getDecimales());
                decimales.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlDecimales.setLabelFor(decimales);
            }
            catch(ParseException e)
            {
                log.fatal("error",e);
            }            
       }
       if(log.isDebugEnabled())
            log.debug("decimales:"+decimales);
       return decimales;
   }  
   
    /**
     * Toggle for the two separator fields; it starts in view mode and sends EDIT_MONTO.
     */
    private AppJButton getSaveMonto()
    {
        if(saveMonto==null)
        {
            saveMonto = new AppJButton();
            saveMonto.setPreferredSize(new Dimension(25, 20));
            saveMonto.setIcon(IMAGEN_EDITAR);
            saveMonto.setDisabledIcon(IMAGEN_GUARDAR);
            saveMonto.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });
            saveMonto.setActionCommand(EDIT_MONTO);            
        }
        if(log.isDebugEnabled())
            log.debug("saveMonto:"+saveMonto);
        return saveMonto;
    }      
    
    /**
     * Shared click handler for every section button. It reads the command from the ActionEvent, or
     * uses toString for any other object, and picks the section. The button's disabled icon tells
     * the mode: IMAGEN_GUARDAR means view mode, so the click swaps the icons and enables the
     * fields. Otherwise it swaps them back, saves and disables the fields.
     */
    private void windowAction(Object actionCommand)
    {
        if(log.isDebugEnabled())
            log.debug("actionCommand:"+actionCommand);
        // The command stays null only when the argument is null; every button listener passes a
        // non-null ActionEvent.
        String cmd=null;
        if(actionCommand!=null) {
            if(actionCommand instanceof ActionEvent)
                cmd=((ActionEvent)actionCommand).getActionCommand();
            else
                cmd=actionCommand.toString();
        }
        if(log.isDebugEnabled())
            log.debug("cmd:"+cmd);
        if(cmd.equals(EDIT_MS)) {
            
            // Reference comparison is enough because both icons are the shared static instances
            // set in each button's getter.
            if(saveMS.getDisabledIcon()==IMAGEN_GUARDAR) {                
                saveMS.setDisabledIcon(IMAGEN_EDITAR);
                // While editing, the button shows the save icon, so the next click reads as
                // "save".
                saveMS.setIcon(IMAGEN_GUARDAR);                
                activarCamposMS();
            }
            else {
                // Saving happens before the fields are disabled, so guardarCamposMS still reads
                // the values the user typed.
                saveMS.setDisabledIcon(IMAGEN_GUARDAR);
                saveMS.setIcon(IMAGEN_EDITAR);
                guardarCamposMS();
                desactivarCamposMS();
            }
        }                    
        else if(cmd.equals(EDIT_MSURL)) {
            
            if(saveMSUrl.getDisabledIcon()==IMAGEN_GUARDAR) {                
                saveMSUrl.setDisabledIcon(IMAGEN_EDITAR);
                saveMSUrl.setIcon(IMAGEN_GUARDAR);                
                activarCamposMSUrl();
            }
            else {
                saveMSUrl.setDisabledIcon(IMAGEN_GUARDAR);
                saveMSUrl.setIcon(IMAGEN_EDITAR);
                // In this branch the fields are disabled first and saved afterwards;
                // guardarCamposUrl reads only their text, which disabling does not change.
                desactivarCamposMSUrl();
                guardarCamposUrl();
            }
        } 
        else if(cmd.equals(EDIT_VTID)) {
            
            if(saveVtid.getDisabledIcon()==IMAGEN_GUARDAR) {                
                saveVtid.setDisabledIcon(IMAGEN_EDITAR);
                saveVtid.setIcon(IMAGEN_GUARDAR);                
                activarCamposVtid();
            }
            else {
                saveVtid.setDisabledIcon(IMAGEN_GUARDAR);
                saveVtid.setIcon(IMAGEN_EDITAR);
                guardarCamposVtid();
                desactivarCamposVtid();
            }
        }   
        else if(cmd.equals(EDIT_MONTO)) {
            
            if(saveMonto.getDisabledIcon()==IMAGEN_GUARDAR) {                
                saveMonto.setDisabledIcon(IMAGEN_EDITAR);
                saveMonto.setIcon(IMAGEN_GUARDAR);                
                activarCamposMonto();
            }
            else {
                saveMonto.setDisabledIcon(IMAGEN_GUARDAR);
                saveMonto.setIcon(IMAGEN_EDITAR);
                guardarCamposMonto();
                desactivarCamposMonto();
            }
        }              
        else if(cmd.equals(EDIT_PANTALLA)) {
            
            if(savePantalla.getDisabledIcon()==IMAGEN_GUARDAR) {                
                savePantalla.setDisabledIcon(IMAGEN_EDITAR);
                savePantalla.setIcon(IMAGEN_GUARDAR);                
                activarCamposPantalla();
            }
            else {
                savePantalla.setDisabledIcon(IMAGEN_GUARDAR);
                savePantalla.setIcon(IMAGEN_EDITAR);
                guardarCamposPantalla();
                desactivarCamposPantalla();
            }
        }
        else if(cmd.equals(EDIT_SEGURIDAD)) {
            
            if(saveSeguridad.getDisabledIcon()==IMAGEN_GUARDAR) {                
                saveSeguridad.setDisabledIcon(IMAGEN_EDITAR);
                saveSeguridad.setIcon(IMAGEN_GUARDAR);                
                activarCamposSeguridad();
            }
            else {
                saveSeguridad.setDisabledIcon(IMAGEN_GUARDAR);
                saveSeguridad.setIcon(IMAGEN_EDITAR);
                guardarCamposSeguridad();
                desactivarCamposSeguridad();
            }
        }
        else if(cmd.equals(EDIT_CIERRE)) {
            
            if(saveCierre.getDisabledIcon()==IMAGEN_GUARDAR) {                
                saveCierre.setDisabledIcon(IMAGEN_EDITAR);
                saveCierre.setIcon(IMAGEN_GUARDAR);                
                activarCamposCierre();
            }
            else {
                // The closing section leaves edit mode only when validation and saving succeed. On
                // false, the icons and enabled fields stay as they are so the user can correct the
                // input.
                if(guardarCamposCierre()) {
                    saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
                    saveCierre.setIcon(IMAGEN_EDITAR);
                    desactivarCamposCierre();
                }
            }
        }        
    }

    /**
     * Enables the URL, all four IP parts, the port and the TPDU fields, and puts focus on the
     * first IP part.
     */
    private void activarCamposMS() {
        url.setEnabled(true);        
        ipPart1.setEnabled(true);
        ipPart2.setEnabled(true);
        ipPart3.setEnabled(true);
        ipPart4.setEnabled(true);
        puerto.setEnabled(true);
        tpdu.setEnabled(true);
        origen.setEnabled(true);
        destino.setEnabled(true);
        ipPart1.requestFocusInWindow();
    }
    
    /**
     * Reverses activarCamposMS for the same nine fields. It runs both at startup and after each
     * save.
     */
    private void desactivarCamposMS() {
        url.setEnabled(false);             
        ipPart1.setEnabled(false);
        ipPart2.setEnabled(false);
        ipPart3.setEnabled(false);
        ipPart4.setEnabled(false);
        puerto.setEnabled(false);
        tpdu.setEnabled(false);
        origen.setEnabled(false);
        destino.setEnabled(false);
    }   
    
    /**
     * Enables the URL, port and TPDU fields but leaves the IP parts unchanged, and focuses the
     * URL.
     */
    private void activarCamposMSUrl() {
        url.setEnabled(true);
        puerto.setEnabled(true);
        tpdu.setEnabled(true);
        origen.setEnabled(true);
        destino.setEnabled(true);
        url.requestFocusInWindow();
    }
    
    /**
     * Disables the same five fields that activarCamposMSUrl enables.
     */
    private void desactivarCamposMSUrl() {
        url.setEnabled(false);
        puerto.setEnabled(false);        
        tpdu.setEnabled(false);
        origen.setEnabled(false);
        destino.setEnabled(false);
    }
    
    /**
     * Writes the merchant server settings to vposconf. If all four IP parts are blank, the URL
     * text becomes the host and the IP parts are cleared; otherwise the joined IP becomes the host
     * and the URL is cleared. Then it writes the port, the TPDU values, flushes and reloads. A
     * VPosException is logged and reported in a dialog.
     */
    private void guardarCamposMS() {
        String ip="";
        try
        {
            ip =ipPart1.getText().trim()+"."+
                ipPart2.getText().trim()+"."+
                ipPart3.getText().trim()+"."+
                ipPart4.getText().trim();

            // Exactly "..." means all four parts were blank after trim, so the address is taken
            // from the URL field instead.
            if(ip.equals("...")) {
                vposFile.setString("server","host",url.getText().trim());
                ipPart1.setText(null);
                ipPart2.setText(null);
                ipPart3.setText(null);
                ipPart4.setText(null);
            }
            else {
                vposFile.setString("server","host",ip);
                // The host is stored either as an IP or as a URL, never both, so the field that
                // was not used is blanked to match what was saved.
                url.setText(null);
            }
            vposFile.setString("server","port",puerto.getText().trim());
            vposFile.setString("TPDU","tmessage",tpdu.getText().trim());
            vposFile.setString("TPDU","origen",origen.getText().trim());
            vposFile.setString("TPDU","destino",destino.getText().trim());
            // flush writes the IniFile to disk, and reloadData then refreshes ConfiguracionVP so
            // later readers see the new host, port and TPDU.
            vposFile.flush();
            ConfiguracionVP.reloadData();
        } catch(VPosException e)
        {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposconf.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Enables the VTID and till id fields and focuses the VTID.
     */
    private void activarCamposVtid() {
        vtid.setEnabled(true);
        idCaja.setEnabled(true);         
        vtid.requestFocusInWindow();
    }
    
    private void desactivarCamposVtid() {
        vtid.setEnabled(false);
        idCaja.setEnabled(false);
    }
    
    /**
     * Writes the VTID and till id under the vtid section, flushes, and reloads ConfiguracionVP.
     * Any VPosException is logged and shown in an error dialog, with the fields left as typed.
     */
    private void guardarCamposVtid() {
        try
        {
            vposFile.setString("vtid","vtid",vtid.getText().trim());
            vposFile.setString("vtid","id",idCaja.getText().trim());
            vposFile.flush();
            ConfiguracionVP.reloadData();
        } catch(VPosException e)
        {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposconf.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Enables both separator fields and focuses the thousands separator.
     */
    private void activarCamposMonto() {
        miles.setEnabled(true);
        decimales.setEnabled(true);         
        miles.requestFocusInWindow();
    }
    
    private void desactivarCamposMonto() {
        miles.setEnabled(false);
        decimales.setEnabled(false);
    }
    
    /**
     * Writes both separators under the moneda section and flushes. It then copies them into the
     * running configuration with the setters instead of calling reloadData.
     */
    private void guardarCamposMonto() {
        try
        {
            vposFile.setString("moneda","miles",miles.getText().trim());
            vposFile.setString("moneda","decimales",decimales.getText().trim());
            vposFile.flush();
            // These setters run only if flush succeeded, because a VPosException jumps straight to
            // the catch block.
            sistConfiguracion.setDecimales(decimales.getText().trim());
            sistConfiguracion.setMiles(miles.getText().trim());
        } catch(VPosException e)
        {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposconf.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Lazily builds the window position section: the X spinner in column 1, the Y spinner in
     * column 3, and the savePantalla toggle in column 4. It also adds a blank spacer to
     * infoSeguridad, so getInfoSeguridad must already have run.
     */
    private JPanel getInfoPantalla()
    {
        if(infoPantalla==null)
        {
            infoPantalla = new JPanel();

            infoPantalla.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(BevelBorder.LOWERED), " Coordenada de ubicación de las ventanas de la aplicación ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);

            titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));

            infoPantalla.setBorder(titledBorder);

            jlLeft    = new JLabel();
            jlLeft.setText("Eje X: ");
            jlLeft.setFont(new Font("Dialog", Font.BOLD, 12));
            jlLeft.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_X);
            jlLeft.setHorizontalAlignment(SwingConstants.LEFT);
            jlLeft.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoPantalla.add(jlLeft, UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST ,new Insets(0,8, 5, 20)));
            infoPantalla.add(getLeft(), UtilFormas.setGridContraints("gridx=1,gridy=0",GridBagConstraints.WEST,new Insets(0,0, 5, 110)));

            jlTop     = new JLabel();
            jlTop.setText("Eje Y: ");
            jlTop.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_Y);
            jlTop.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoPantalla.add(jlTop, UtilFormas.setGridContraints("gridx=2,gridy=0",GridBagConstraints.WEST, new Insets(0,0,5,10)));
            infoPantalla.add(getTop(), UtilFormas.setGridContraints("gridx=3,gridy=0",GridBagConstraints.WEST, new Insets(0,0,5,120)));
            
            JLabel jlAux15 = new JLabel();
            jlAux15.setText("   ");
            // This spacer goes into the security panel, at gridx 1 and gridy 1, not into
            // infoPantalla. That is the ordering constraint on the constructor.
            infoSeguridad.add(jlAux15, UtilFormas.setGridContraints("gridx=1,gridy=1",GridBagConstraints.WEST, new Insets(0,0,5,15)));
            infoPantalla.add(getSavePantalla(), UtilFormas.setGridContraints("gridx=4,gridy=0",GridBagConstraints.WEST, new Insets(0,0,5,0)));
        }
        if(log.isDebugEnabled())
            log.debug("infoPantalla:"+infoPantalla);
        return infoPantalla;
    }

    /**
     * Lazily creates the spinner labelled "Eje Y", with a range of 0 to 1440 and a step of 1.
     * SpinnerNumberModel throws IllegalArgumentException if the initial value falls outside that
     * range.
     */
    private JSpinner getTop()
    {
        if(top==null)
        {
            int min=0;
            int max=1440;
            int step=1;
            // The top spinner is seeded from configuracion.getLeft(), and guardarCamposPantalla
            // writes it back with setLeft, so the value returns to the same setting.
            int initValue=configuracion.getLeft();
            SpinnerModel model=new SpinnerNumberModel(initValue,min,max,step);                   
            top          = new JSpinner(model);
            top.setPreferredSize(new Dimension(80, 21));
            top.setToolTipText("Indique el tiempo máximo de espera para que el usuario comience a firmar");
            top.setFont(new Font("Dialog", Font.PLAIN, 12));
            jlTop.setLabelFor(top);
       }
       if(log.isDebugEnabled())
            log.debug("top:"+top);
       return top;
    }

    /**
     * Lazily creates the spinner labelled "Eje X", with a range of 0 to 900. It is seeded from
     * configuracion.getTop() and saved through setTop, which mirrors the top spinner's pairing.
     */
    private JSpinner getLeft()
    {
        if(left==null)
        {
            int min=0;
            int max=900;
            int step=1;
            int initValue=configuracion.getTop();
            SpinnerModel model=new SpinnerNumberModel(initValue,min,max,step);
            left         = new JSpinner(model);
            left.setPreferredSize(new Dimension(80, 21));
            left.setToolTipText("Indique el tiempo máximo que la aplicación esperará después que el usuario termine de firmar");
            left.setFont(new Font("Dialog", Font.PLAIN, 12));
            jlLeft.setLabelFor(left);
      }
      if(log.isDebugEnabled())
            log.debug("left:"+left);
      return left;
    }    
    
    private AppJButton getSavePantalla()
    {
        if(savePantalla==null)
        {
            savePantalla = new AppJButton();
            savePantalla.setPreferredSize(new Dimension(25, 20));
            savePantalla.setIcon(IMAGEN_EDITAR);
            savePantalla.setDisabledIcon(IMAGEN_GUARDAR);
            savePantalla.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });
            savePantalla.setActionCommand(EDIT_PANTALLA);            
        }
        if(log.isDebugEnabled())
            log.debug("savePantalla:"+savePantalla);
        return savePantalla;
    }      
    
    /**
     * Enables both coordinate spinners and focuses the X spinner.
     */
    private void activarCamposPantalla() {
        left.setEnabled(true);
        top.setEnabled(true);
        left.requestFocusInWindow();
    }
    
    private void desactivarCamposPantalla() {
        left.setEnabled(false);
        top.setEnabled(false);
    }
    
    /**
     * Saves both spinner values through ConfiguracionVU into the vposuniversal file. A
     * NumberFormatException or a VposUniversalException is logged and shown in the same error
     * dialog.
     */
    private void guardarCamposPantalla() {

        try
        {
            // The spinner models hold Integer values, so toString followed by parseInt gives back
            // the same number, for example 120 stays 120.
            configuracion.setLeft(vposUniversalFile,Integer.parseInt(top.getValue().toString())); 
            configuracion.setTop(vposUniversalFile,Integer.parseInt(left.getValue().toString()));
        }
        catch(NumberFormatException e)
        {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposuniversal.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
        catch(VposUniversalException e) {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposuniversal.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Lazily builds the "Otros" section. Row 0 holds the data-entry timeout, the client port, a
     * spacer and the saveCierre toggle; row 1 holds the inactivity timeout. Each label is created
     * before the getter that calls setLabelFor on it.
     */
    private JPanel getInfoCierre() {
        if(infoCierre==null)
        {
            infoCierre = new JPanel();

            infoCierre.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(BevelBorder.LOWERED), " Otros ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 11), Color.BLACK);

            infoCierre.setBorder(titledBorder);

            jlTimeout = new JLabel();
            jlTimeout.setText(" Timeout Entrada Datos: ");
            jlTimeout.setFont(new Font("Dialog", Font.BOLD, 12));
            jlTimeout.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_T);
            jlTimeout.setHorizontalAlignment(SwingConstants.LEFT);
            jlTimeout.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoCierre.add(jlTimeout, UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST,new Insets(0, 2, 5, 5)));
            infoCierre.add(getTimeOut(), UtilFormas.setGridContraints("gridx=1,gridy=0",GridBagConstraints.WEST, new Insets(0, 2, 5, 43)));

            jlComunicacion     = new JLabel();
            jlComunicacion.setText("Puerto VposClient:");
            jlComunicacion.setToolTipText("");
            jlComunicacion.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_A);
            jlComunicacion.setFont(new Font("Dialog", Font.PLAIN, 12));

            infoCierre.add(jlComunicacion, UtilFormas.setGridContraints("gridx=2,gridy=0",GridBagConstraints.WEST,new Insets(5,2, 5, 5)));
            infoCierre.add(getComunicacion(), UtilFormas.setGridContraints("gridx=3,gridy=0",GridBagConstraints.WEST,new Insets(5,2,5,30)));

            JLabel jlAux14 = new JLabel();
            jlAux14.setText("   ");
            infoCierre.add(jlAux14, UtilFormas.setGridContraints("gridx=4,gridy=0",GridBagConstraints.WEST,new Insets(0,2,5,5)));

            infoCierre.add(getSaveCierre(), UtilFormas.setGridContraints("gridx=5,gridy=0",GridBagConstraints.WEST, new Insets(5,2, 5, 0)));
            
            jlTimeInactividad= new JLabel();
            jlTimeInactividad.setText(" Timeout Inactividad Ley: ");
            jlTimeInactividad.setFont(new Font("Dialog", Font.BOLD, 12));
            jlTimeInactividad.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_T);
            jlTimeInactividad.setHorizontalAlignment(SwingConstants.LEFT);
            jlTimeInactividad.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoCierre.add(jlTimeInactividad, UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST,new Insets(0, 2, 5, 5)));
            infoCierre.add(getTimeInactividad(), UtilFormas.setGridContraints("gridx=1,gridy=1",GridBagConstraints.WEST, new Insets(0, 2, 5, 43)));
        }
        if(log.isDebugEnabled())
            log.debug("infoCierre:"+infoCierre);
        return infoCierre;
    }   
    
    /**
     * Disables all three security checkboxes; the saveSeguridad button stays enabled.
     */
    private void desactivarCamposSeguridad() {
        cbDatosAdicionales.setEnabled(false);
        cbLogon.setEnabled(false);
        cbUltDigito.setEnabled(false);
    }
    
    /**
     * The box starts checked when sistConfiguracion.isDatosAdicionales() is true; saving maps it
     * to 1 or 0 under the anulacion section.
     */
    private JCheckBox getCbDatosAdicionales() {
        if(cbDatosAdicionales == null)
        {
            cbDatosAdicionales = new JCheckBox("Solicitar PIN y Dígitos de Chequeo en Anulaciones");
            cbDatosAdicionales.setSelected(sistConfiguracion.isDatosAdicionales());
            cbDatosAdicionales.setFont(new Font("Dialog", Font.PLAIN, 12));            
        }
        if(log.isDebugEnabled())
            log.debug("cbDatosAdicionales:"+cbDatosAdicionales);
        return cbDatosAdicionales;
    }
    
    /**
     * The box is checked only when the stored logon equals 1; any other value, such as 0 or 2,
     * leaves it unchecked.
     */
    private JCheckBox getCbLogon() {
        if(cbLogon == null)
        {
            cbLogon = new JCheckBox("Logon");
            cbLogon.setSelected(sistConfiguracion.getLogon() == 1);
            logon=sistConfiguracion.getLogon();
            cbLogon.setFont(new Font("Dialog", Font.PLAIN, 12));            
        }
        if(log.isDebugEnabled())
            log.debug("cbLogon"+cbLogon);
        return cbLogon;
    }

    /**
     * Starts from sistConfiguracion.isUltDigito(); saving writes 1 or 0 to the ultdigito entry.
     */
    private JCheckBox getCbUltDigito() {
        if(cbUltDigito == null)
        {
            cbUltDigito = new JCheckBox("Solicitar Dígitos de Chequeo en Compras");
            cbUltDigito.setSelected(sistConfiguracion.isUltDigito());
            cbUltDigito.setFont(new Font("Dialog", Font.PLAIN, 12));            
        }
        if(log.isDebugEnabled())
            log.debug("cbUltDigito:"+cbUltDigito);
        return cbUltDigito;
    }   
    
    /**
     * Toggle for the three security checkboxes; it starts in view mode and sends EDIT_SEGURIDAD.
     */
    private AppJButton getSaveSeguridad() {
        if (saveSeguridad == null)
        {
            saveSeguridad = new AppJButton();
            saveSeguridad.setPreferredSize(new Dimension(25, 20));
            saveSeguridad.setIcon(IMAGEN_EDITAR);
            saveSeguridad.setDisabledIcon(IMAGEN_GUARDAR);
            saveSeguridad.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });
            saveSeguridad.setActionCommand(EDIT_SEGURIDAD);
        }
        if(log.isDebugEnabled())
            log.debug("saveSeguridad:"+saveSeguridad);
        return saveSeguridad;
    }  
    
    /**
     * Lazily builds the security section. Row 0 holds the additional-data and logon checkboxes and
     * a spacer; row 1 holds the last-digit checkbox, a wide spacer, and the saveSeguridad button
     * anchored east.
     */
    private JPanel getInfoSeguridad()     
    {
        if(infoSeguridad==null)
        {
            infoSeguridad = new JPanel();
            infoSeguridad.setLayout(new GridBagLayout());
            TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), " Seguridad ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 11), Color.BLACK);
            infoSeguridad.setBorder(titledBorder);
            infoSeguridad.add(getCbDatosAdicionales(), UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST,new Insets(0, 0, 2, 10)));
            infoSeguridad.add(getCbLogon(), UtilFormas.setGridContraints("gridx=1,gridy=0",GridBagConstraints.WEST,new Insets(0, 0, 2, 0))); 
            
            JLabel jlAux11 = new JLabel();
            jlAux11.setText("   ");
            infoSeguridad.add(jlAux11, UtilFormas.setGridContraints("gridx=2,gridy=0",GridBagConstraints.WEST,new Insets(0, 0, 5, 10)));            
            
            infoSeguridad.add(getCbUltDigito(), UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST,new Insets(0, 0, 2, 10))); 

            JLabel jlAux13 = new JLabel();
            jlAux13.setText("                          ");
            // The run of spaces plus a right inset of 130 widens row 1 so the save button lands at
            // the panel's right edge.
            infoSeguridad.add(jlAux13, UtilFormas.setGridContraints("gridx=1,gridy=1,gridwidth=2",GridBagConstraints.WEST,new Insets(0, 0, 5, 130)));   
            

            infoSeguridad.add(getSaveSeguridad(),UtilFormas.setGridContraints("gridx=2,gridy=1,gridwidth=2", GridBagConstraints.EAST,new Insets(0, 0, 2, 0)));            
        }
        if(log.isDebugEnabled())
            log.debug("infoSeguridad:"+infoSeguridad);
        return infoSeguridad;
    }

    /**
     * Enables all three checkboxes and focuses the additional-data box.
     */
    private void activarCamposSeguridad() {
        cbDatosAdicionales.setEnabled(true);
        cbLogon.setEnabled(true);
        cbUltDigito.setEnabled(true);
        cbDatosAdicionales.requestFocusInWindow();
    }
        
    /**
     * Same write sequence as guardarCamposMS, but the host always comes from the URL field and the
     * IP fields are not touched.
     */
    private void guardarCamposUrl()
    {
        try
        {
            vposFile.setString("server","host",url.getText().trim());
            vposFile.setString("server","port",puerto.getText().trim());
            vposFile.setString("TPDU","tmessage",tpdu.getText().trim());
            vposFile.setString("TPDU","origen",origen.getText().trim());
            vposFile.setString("TPDU","destino",destino.getText().trim());
            vposFile.flush();
            ConfiguracionVP.reloadData();
        } catch(VPosException e)
        {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposconf.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Writes the two check flags as 1 or 0. It writes logon only when the checkbox differs from
     * the file value, then flushes and reloads. After the general reload, it also calls
     * reloadDataLogon when logon changed.
     */
    private void guardarCamposSeguridad() {
        try
        {
            int datosAdicionales=cbDatosAdicionales.isSelected()?1:0;
            int ultDigito=cbUltDigito.isSelected()?1:0;
            vposFile.setInt("anulacion","datosAdicionales",datosAdicionales);
            vposFile.setInt("ultdigito","ultdigito",ultDigito);

            int logonPanel=cbLogon.isSelected()?1:0;
            // A missing logon entry counts as 1, so an unchecked box against a missing entry
            // counts as a change.
            int logonArchivo=vposFile.getInt("logon","logon",1);
            
            // Example: box unchecked (0) and file value 1, so 0 is written here and
            // reloadDataLogon runs after the reload. Equal values skip both the write and the
            // logon reload.
            if(logonPanel!=logonArchivo) {                
                vposFile.setInt("logon","logon",cbLogon.isSelected() ? 1 : 0);
            }
            vposFile.flush();
            ConfiguracionVP.reloadData();
            
            if(logonPanel!=logonArchivo) {
                // This runs after flush and reloadData, so the logon reload sees the value just
                // written to the file.
                ConfiguracionVP.reloadDataLogon("") ;
            }
        } catch(VPosException e) {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposconf.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
    } 
    
    /**
     * Data-entry timeout spinner, shown in seconds with the stored value divided by 1000 (30000
     * shows as 30). Its maximum is the second entry of getRangoEntDatosTimeout(), and the initial
     * value must lie between 0 and that maximum, or the model throws.
     */
    private JSpinner getTimeOut()
    {
        if(jsTimeOut==null)
        {
            int min=0;
            int max=configuracion.getRangoEntDatosTimeout()[1];
            int step=1;
            int initValue=configuracion.getTimeoutDatos()/1000;
            SpinnerModel model=new SpinnerNumberModel(initValue,min,max,step);            
            jsTimeOut  = new JSpinner(model);
            jsTimeOut.setToolTipText("Indique el tiempo máximo de espera para el ingreso de datos");
            jlTimeout.setLabelFor(jsTimeOut);
            jsTimeOut.setPreferredSize(new Dimension(65, 20));
            jsTimeOut.setFont(new Font("Dialog", Font.PLAIN, 12));
       }
       if(log.isDebugEnabled())
            log.debug("jsTimeOut:"+jsTimeOut);
       return jsTimeOut;
    }

    /**
     * Inactivity timeout spinner, ranging from 0 to 20. Its initial value is the stored value
     * divided by 1000, so 15000 shows as 15.
     */
    private JSpinner getTimeInactividad()
    {
        if(jsTimeInactividad==null)
        {
            int min=0;
            int max=20;
            int step=1;
            int initValue=ConfiguracionVU.getTimeoutInactividad()/1000;
            SpinnerModel model=new SpinnerNumberModel(initValue,min,max,step);            
            jsTimeInactividad  = new JSpinner(model);
            jsTimeInactividad.setToolTipText("Indique el tiempo máximo de inactividad");
            jlTimeInactividad.setLabelFor(jsTimeInactividad);
            jsTimeInactividad.setPreferredSize(new Dimension(65, 20));
            jsTimeInactividad.setFont(new Font("Dialog", Font.PLAIN, 12));
       }
       if(log.isDebugEnabled())
            log.debug("jsTimeInactividad:"+jsTimeInactividad);
       return jsTimeInactividad;
    }
    
    /**
     * Client port field with a ten-digit mask, seeded from configuracion.getPuerto(). A
     * ParseException is ignored here without logging, leaving the field null.
     */
    private AppJFormattedTextField getComunicacion()
    {
        if(puertoCommClient==null)
        {
            try
            {
                mascara              = new MaskFormatter("##########");
                puertoCommClient        = new AppJFormattedTextField();
                mascara.install(puertoCommClient);
                puertoCommClient.setColumns(7);
                puertoCommClient.setToolTipText("Indique el número de puerto de comunicación con el VposClient");
                puertoCommClient.setText(configuracion.getPuerto()+"");
                puertoCommClient.setFont(new Font("Dialog", Font.PLAIN, 12));
                jlComunicacion.setLabelFor(puertoCommClient);
            }
            catch(ParseException e) {}            
       }
       if(log.isDebugEnabled())
            log.debug("puertoCommClient:"+puertoCommClient);
       return puertoCommClient;
   }  

    /**
     * Toggle for the closing section; it starts in view mode and sends EDIT_CIERRE, the one branch
     * whose exit depends on a boolean save result.
     */
    private AppJButton getSaveCierre()
    {
        if(saveCierre==null)
        {
            saveCierre = new AppJButton();
            saveCierre.setPreferredSize(new Dimension(25, 20));
            saveCierre.setIcon(IMAGEN_EDITAR);
            saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
            saveCierre.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });
            saveCierre.setActionCommand(EDIT_CIERRE);            
        }
        if(log.isDebugEnabled())
            log.debug("saveCierre:"+saveCierre);
        return saveCierre;
    }    

    /**
     * Disables both timeout spinners and the client port field.
     */
    private void desactivarCamposCierre()
    {
        jsTimeOut.setEnabled(false);
        puertoCommClient.setEnabled(false);        
        jsTimeInactividad.setEnabled(false);
    }

    /**
     * Enables both timeout spinners and the client port field, and focuses the data-entry timeout.
     */
    private void activarCamposCierre()
    {
        jsTimeOut.setEnabled(true);
        puertoCommClient.setEnabled(true);        
        jsTimeInactividad.setEnabled(true);
        jsTimeOut.requestFocusInWindow();
    }

    /**
     * Validates and stores the "Otros" section. Returns false when the data timeout is below
     * the minimum or the client port is not a valid number, and windowAction then keeps the
     * section editable.
     */
    private boolean guardarCamposCierre()
    {
        // Starts as true, so only the minimum-timeout check or a port parse failure can return
        // false.
        boolean retorno=true;
        try
        {
            //validar tiempo mínimo
            int timeout=Integer.parseInt(jsTimeOut.getValue().toString());
            // Zero is always accepted. Otherwise the value must reach the range minimum: with a
            // minimum of 5, a value of 3 returns false and keeps focus here, while 0 or 5
            // continue.
            if(!(timeout==0) && timeout<configuracion.getRangoEntDatosTimeout()[0]) {                
                jsTimeOut.requestFocusInWindow();
                retorno=false;                
            }
            else {
                // The port is parsed first, so a blank or non-numeric port throws
                // NumberFormatException before setTimeoutDatos runs.
                configuracion.setPuerto(Integer.parseInt(puertoCommClient.getText().trim()));                
                configuracion.setTimeoutDatos(Integer.parseInt(jsTimeOut.getValue().toString()));
                retorno=true;
            }
            // The inactivity timeout is handled even when the data timeout failed validation, and
            // it is written only when the value differs from
            // ConfiguracionVU.getTimeoutInactividad().
            timeout=Integer.parseInt(jsTimeInactividad.getValue().toString());
            if(timeout!=ConfiguracionVU.getTimeoutInactividad())
                configuracion.setTimeInactividad(Integer.parseInt(jsTimeInactividad.getValue().toString()));
            
        }
        catch(VposUniversalException e) {
            log.fatal("error",e);
            OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposuniversal.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
        }
        catch(NumberFormatException e) {
            // A parse failure can only come from the port text, because the spinner values are
            // Integers. Focus moves to the port field and the method returns false.
            log.fatal("error",e);
            puertoCommClient.requestFocusInWindow();
            OwnOptionPane.showMessageDialog(parent,"Indique un número de puerto válido para el VposClient","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
            retorno=false;
        }

        if(log.isDebugEnabled())
            log.debug("retorno:"+retorno);
        return retorno;
    } 
    
   /**
    * The component callbacks and itemStateChanged have empty bodies, so these events leave the
    * panel unchanged.
    */
   @Override
    public void componentHidden(ComponentEvent e)
    {}

    @Override
    public void componentMoved(ComponentEvent e)
    {}

    @Override
    public void componentResized(ComponentEvent e)
    {}

    @Override
    public void componentShown(ComponentEvent e)
    {}

    @Override
    public void itemStateChanged(ItemEvent e)
    {}    
}
