/*
 * Builds and validates a data-entry dialog whose fields come from resource bundles, then copies
 * the entered values back into the data array. The constructor stores its inputs and loads
 * resources. When mostrarDialogo allows, it lays out the fields, buttons and message panel in
 * initComponentes and shows the dialog. Fields are built as JDato objects in camposForma, with the
 * donation field inserted at posCampoDonacion among the reference and original fields. actionOK
 * verifies the visible fields and writes each value to datosExternos or parametrosAdicionales
 * according to its position.
 */
package ve.com.megasoft.cards.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoSolicitud extends DialogoSolicitudBase {

  private static final long serialVersionUID = -2510625645203705133L;

  public static final Logger log = LogManager.getLogger(DialogoSolicitud.class);

  public DialogoSolicitud(JFrame parent, boolean modal, String resourceFile, Map validacion, String[] datos, ConfiguracionVU configuracion) {
    super(parent, modal, resourceFile, validacion, datos, configuracion);
    log.info("constructor");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        windowAction("cmd.cancel");
      }
    });
    // The fields are set again after super. At this point datosExternos refers to the caller's own
    // array, not a copy.
    this.resourceFile = resourceFile;
    this.validacion = validacion;
    datosExternos = datos;
    recuperarRecursos();

    // A resource-loading error is replaced by a fixed message and shown, but construction still
    // goes on to mostrarDialogo.
    if (!mensajeError.equals("")) {
      mensajeError = "Transacci\u00f3n no definida. Favor verificar archivo de recursos correspondiente.";
      OwnOptionPane.showMessageDialog(this, mensajeError, "VPos - Cards", JOptionPane.ERROR_MESSAGE);
    }
    // When the dialog is not to be shown, only buttonFlag is set and nothing is laid out.
    if (mostrarDialogo()) {
      log.debug("inicializar componentes");
      GridBagLayout grid1 = new GridBagLayout();
      buttonPanel = new JPanel();
      buttonPanel.setLayout(grid1);
      initComponentes();
      pack();
      FocusHack fh = new FocusHack(this);
      fh.start();
      // Blocks here until the dialog is disposed when it was created modal.
      setVisible(true);
    } else {
      log.debug("NO inicializar");
      buttonFlag = true;
    }
  }

  protected void initComponentes() {
    GridBagLayout grid = new GridBagLayout();
    JPanel jpCampos = new JPanel();
    JPanel jContentPane = new JPanel();
    jContentPane.setLayout(new BorderLayout());
    jpCampos.setLayout(grid);

    // The title comes from index 12 of the external data array, so that array needs at least 13
    // entries.
    String title = datosExternos[12];

    setTitle(title);
    jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
    jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    JDato campoForma;
    // j is the overall row and list index shared by both loops.
    int j = 0;
    for (int i = 0; i < maxRef; i++) {
      try {
        // Before a field is placed, the donation field is inserted when j reaches
        // posCampoDonacion, pushing later fields down one row. Example: with posCampoDonacion 1,
        // reference field 1 goes to row 0, the donation field to row 1 and reference field 2 to
        // row 2. A position at or beyond the total field count never matches, so no donation field
        // is built.
        if (j == posCampoDonacion) {
          campoForma = new JDato(resourceDonacion, 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion);
          camposForma.add(j, campoForma);
          j++;
        }
        campoForma = new JDato(resourceReferencia, i + 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion);
        camposForma.add(j, campoForma);
        j++;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Original fields are numbered from maxRef + 1 within resources, continuing after the
    // reference field numbers.
    for (int i = maxRef; i < maxRef + maxOrig; i++) {
      try {
        if (j == posCampoDonacion) {
          campoForma = new JDato(resourceDonacion, 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion);
          camposForma.add(j, campoForma);
          j++;
        }
        campoForma = new JDato(resources, i + 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion);
        camposForma.add(j, campoForma);
        j++;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
    buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    okButton = new AppJButton();
    okButton.setText(resources.getString("okButton.label"));
    okButton.setActionCommand("cmd.ok");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent nevent) {
        windowAction(nevent);
      }
    });
    // Moving focus to OK runs the focused field's InputVerifier first. Cancel skips that check, so
    // the dialog can be left with invalid input.
    okButton.setVerifyInputWhenFocusTarget(true);
    buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, null));
    buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
    // cancelButton is only labelled and placed here, not created.
    cancelButton.setText(resources.getString("cancelButton.label"));
    cancelButton.setVerifyInputWhenFocusTarget(false);
    buttonPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.EAST, null));
    buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)), UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, null));
    // Gives every component collected in buttons the largest preferred size, then empties the
    // list.
    buttons.add(okButton);
    equalizeComponentSizes(buttons);
    buttons.removeAllElements();

    for (int i = 0; i < camposForma.size(); i++) {
      campoForma = (JDato) camposForma.get(i);
      campoForma.setParent(this);
      // Fields with condicional 1 start hidden, label and input alike.
      if (campoForma.condicional == 1) {
        campoForma.etiqueta.setVisible(false);
        campoForma.jCampo.setVisible(false);
      }
    }
    jContentPane.add(mensajesPanel, BorderLayout.NORTH);
    jContentPane.add(jpCampos, BorderLayout.CENTER);
    jContentPane.add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(jContentPane);
  }

  /**
   * This method gives all the Components in the List the same size--the
   * preferred width and height of the widest/tallest Component.
   *
   * @param components the List in question
   */
  private void equalizeComponentSizes(List components) {
    int i = 0;
    Dimension maxPreferred = new Dimension(0, 0);
    JComponent oneComponent = null;
    Dimension thisPreferred = null;
    // The first pass finds the widest and tallest preferred size; an empty list leaves every size
    // untouched.
    for (i = 0; i < components.size(); i++) {
      oneComponent = (JComponent) components.get(i);
      thisPreferred = oneComponent.getPreferredSize();
      maxPreferred.width = Math.max(maxPreferred.width, (int) thisPreferred.getWidth());
      maxPreferred.height = Math.max(maxPreferred.height, (int) thisPreferred.getHeight());
    }
    for (i = 0; i < components.size(); i++) {
      oneComponent = (JComponent) components.get(i);
      // Each component gets its own clone, so changing one component's Dimension later does not
      // resize the others.
      oneComponent.setPreferredSize((Dimension) maxPreferred.clone());
      oneComponent.setMaximumSize((Dimension) maxPreferred.clone());
    }
  }

  @Override
  protected boolean actionOK() {
    if (log.isDebugEnabled()) {
      log.debug("inicio-actionOK");
    }
    String dato = "";
    String datoAux = "";
    JComponent ftf = null;
    JComponent ftfAux = null;
    JDato campoForma;
    for (int i = 0; i < camposForma.size(); i++) {
      campoForma = (JDato) camposForma.get(i);
      if (campoForma.jCampo instanceof AppJFormattedTextField) {
        ftf = (AppJFormattedTextField) campoForma.jCampo;
        dato = ((AppJFormattedTextField) ftf).getText().trim();
      } else if (campoForma.jCampo instanceof JComboBox) {
        ftf = (JComboBox) campoForma.jCampo;
        if (campoForma.jCampoAuxiliar != null) {
          ftfAux = (JComboBox) campoForma.jCampoAuxiliar;
          // The auxiliary combo's text loses its first two characters before it is appended to the
          // main selection. Example: main "A" and auxiliary "0712" give "A12".
          datoAux = (((JComboBox) ftfAux).getSelectedItem() + "").substring(2);
          dato = ((JComboBox) ftf).getSelectedItem() + datoAux;
        } else {
          try {
            Object seleccion = ((JComboBox) ftf).getSelectedItem();
            if (seleccion instanceof String) {
              dato = (String) seleccion;
            } else {
              // A non-string item is treated as an InfoCombo and yields its valor. A null
              // selection throws inside the try and yields an empty string.
              dato = ((InfoCombo) ((JComboBox) ftf).getSelectedItem()).getValor();
            }
          } catch (Exception e) {
            dato = "";
          }
        }
      } else {
        dato = "";
      }
      if (campoForma.visible && ftf.isEnabled()) {
        // Se verifica componente visible
        if (ftf.getInputVerifier() != null && !ftf.getInputVerifier().verify(ftf)) {
          // The rejected input is painted blue and focused for correction.
          ftf.setBackground(Color.BLUE);
          ftf.requestFocusInWindow();
          return false;
        }
        // se verifica componente auxiliar
        if (ftfAux != null && ftfAux.getInputVerifier() != null && !ftfAux.getInputVerifier().verify(ftfAux)) {
          ftfAux.setBackground(Color.BLUE);
          ftfAux.requestFocusInWindow();
          return false;
        }
      } else {
        if (dato == null || "".equals(dato)) {
          // Si el dato esta vacio se toma el valor por defecto del campo
          dato = campoForma.valValue;
        }
      }
      // Position -1 marks a field that is read and verified but never stored.
      if (campoForma.posicion != -1) {
        // An additional field is stored only when parametrosAdicionales exists, and then only for
        // subPosicion 99, which needs an array of at least 100 entries. An additional field with
        // no such array falls through to datosExternos.
        if (campoForma.adicional && parametrosAdicionales != null) {
          if (campoForma.subPosicion == 99) {
            // The amount is formatted for DatosDonacion, while the raw text goes into the array.
            DatosDonacion.setMontoDonacion(Conversion.formatMontoEntero(dato));
            parametrosAdicionales[campoForma.subPosicion] = dato;
          }
        } else {
          // Currency fields are formatted by Conversion before they are stored. Positions are
          // 1-based, so position 3 writes datosExternos[2].
          if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0")) {
            datosExternos[campoForma.posicion - 1] = Conversion.formatMontoString(dato);
          } else {
            datosExternos[campoForma.posicion - 1] = dato;
          }
        }
      }
    }
    if (log.isDebugEnabled()) {
      log.debug("fin-actionOK");
    }
    return true;
  }
}
