/*
 * Shows a modal grid of image buttons, one for each active purchase option in the configuration,
 * and records which option the user picks. The constructor reads the option count and lets
 * initComponents lay out the grid. It builds each button through armarBotones and armarOtrosDatos,
 * then blocks in setVisible until the dialog is disposed. The buttons, their "row,column" names
 * and the key map transMap are shared with three inner actions: one clicks a fixed cell, one
 * clicks by hot key and one moves focus by arrow. After construction the caller reads
 * getOpcionSeleccionada and getExcMenu to learn the outcome.
 */
package ve.com.megasoft.cards.forma;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

/**
 * Modulo que maneja el despliegue de opciones de compra.
 */
public class DialogoOpcionCompra extends JDialog {

  private static final long serialVersionUID = -3886497234608849870L;

  private static final Logger log = LogManager.getLogger(DialogoOpcionCompra.class);

  /**
   * Configuration section key used for every lookup of the option count, activity, key, type and
   * image.
   */
  public static final String OPCION_COMPRA = "CARDS-COMPRA";

  /**
   * These values are compared case-insensitively with each option's configured type, and the
   * matching one becomes opcionSeleccionada when its button is clicked.
   */
  public static final String OPCION_COMPRA_CARDS = "CompraCards";
  public static final String OPCION_CANJE_PRODUCTO = "CanjeProducto";
  public static final String OPCION_CANJE_PUNTOS = "CanjePuntos";

  private ConfiguracionVU configuracion = null;
  /**
   * Outcome error read through getExcMenu. It stays null after a button choice, is set to AY when
   * nothing can be shown, and is set to B10 when the window is closed from its frame.
   */
  protected VposUniversalException excMenu;

  private String titulo = "";
  /**
   * Number of configured options, active or not, so option indexes run from 0 to cantProd - 1.
   */
  private int cantProd = 0;
  /**
   * Column count of the grid. It starts as the configured maximum and shrinks to the number of
   * active options when that is smaller.
   */
  private int max = 0;
  /**
   * Row capacity of botones, computed in initComponents.
   */
  private int filas = 0;

  /**
   * Buttons indexed by [row][column]. Each button's name is "row,column", which is how the key and
   * arrow actions find a cell again.
   */
  private JButton[][] botones = null;
  
  /**
   * Maps each option's configured key text to the "row,column" name of its button. A repeated key
   * keeps only the last button put.
   */
  private Map<String,String> transMap = new HashMap<String,String>();

  protected JPanel jContentPane = new JPanel();
  protected JPanel botonesPanel = new JPanel(new FlowLayout());

  /**
   * Empty until a button is clicked, then one of the three option constants.
   */
  private String opcionSeleccionada = "";

  public DialogoOpcionCompra(JFrame parent, ConfiguracionVU configuracion) throws VposUniversalException {
    super(parent, true);
    try {
      this.configuracion = configuracion;
      // Created before initComponents, which reads the static TraductorKeyEvent.teclas and flechas
      // maps to bind keys.
      new TraductorKeyEvent();
      titulo = configuracion.getTitulo();
      cantProd = configuracion.getNroProducto(OPCION_COMPRA);
      // With no products configured, or none active, the dialog is never shown. The constructor
      // returns normally and reports the error only through excMenu with code AY.
      if (cantProd == 0 || !initComponents()) {
        log.error("AY");
        RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
        OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
        excMenu = new VposUniversalException("AY");
        return;
      }  
      setTitle(titulo);
      setLocation(configuracion.getTop(), configuracion.getLeft());
      setBackground(Color.WHITE);
      // Closing from the frame disposes the dialog and marks the outcome B10, leaving
      // opcionSeleccionada empty.
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            windowAction("cmd.cancel");
            excMenu = new VposUniversalException("B10");
        }
      });
      setAlwaysOnTop(true);
      setResizable(false);
      pack();
      FocusHack fh = new FocusHack(this);
      fh.start();
      // The dialog is modal, so this call blocks until a button click or the frame's close
      // disposes it; only then does the constructor return.
      setVisible(true);
    } catch (Exception e) {
      throw new VposUniversalException(e.getMessage());
    }
  }

  /**
   * Takes the action command from an ActionEvent, or the toString of any other object. Only
   * cmd.cancel removes the children and disposes the dialog, and any other command leaves it open.
   * Button clicks and the frame close both come through here.
   */
  public void windowAction(Object actionCommand) {
    boolean closeWindow = false;
    try {
      String cmd = null;
      if (actionCommand != null) {
        if (actionCommand instanceof ActionEvent) {
          cmd = ((ActionEvent) actionCommand).getActionCommand();
        } else {
          cmd = actionCommand.toString();
        }
      }
      if (cmd.equals("cmd.cancel")) {
        closeWindow = true;
      }
    } finally {
      if (closeWindow) {
        removeAll();
        dispose();
      }
    }
  }

  /**
   * Builds the button grid and returns false when no option is active.
   */
  protected boolean initComponents() {
    String tecla = "";
    max = configuracion.getMaxCol();
    int base = 80 + (configuracion.getFactor() * 5);
    int totalBase = base * max;
    // Rows are the quotient plus the remainder, which always covers the rows actually filled.
    // Example: 5 options and 3 columns give 1 + 2 = 3 rows, though only 2 are used. With 10
    // options, 7 active and 20 columns, max later shrinks to 7, and 0 + 10 = 10 rows leave room
    // for the single row used.
    filas = cantProd / max;
    int remainder = cantProd % max;
    filas += remainder;
    int activos = 0;
    for (int i = 0; i < cantProd; i++) {
      if (configuracion.isOpcionActiva(OPCION_COMPRA, i)) {
        activos++;
      }
    }
    // With fewer active options than columns, the grid shrinks to activos columns.
    if (activos == 0) {
      return false;
    }
    if (activos < max) {
      max = activos;
    }
    
    int fila = 0;
    int columna = 0;
    // Allocated after the shrink, so each row has exactly max cells.
    botones = new JButton[filas][max];
    
    // Zero rows lets GridLayout add rows as needed. Buttons enter the panel in the same row-major
    // order as the cells of botones.
    botonesPanel.setLayout(new GridLayout(0, max));
    botonesPanel.setBackground(Color.WHITE);
    ImageIcon[] iArray;
    ImageIcon icono;
    // Option index i selects the key, image and type, while fila and columna advance only over
    // active options. A cell's position therefore differs from its option index whenever inactive
    // options come before it.
    for (int i = 0; i < cantProd; i++) {
      if (configuracion.isOpcionActiva(OPCION_COMPRA, i)) {
        tecla = configuracion.getTecla(OPCION_COMPRA, "tecla" + i);
        iArray = ConfiguracionVU.hmImagenes.get(OPCION_COMPRA);
        // The image array is indexed by option index, not by cell.
        icono = iArray[i];
        // A failure building one button is logged. Its cell is still consumed but stays null,
        // and MoverAction skips it.
        try {
          armarBotones(fila, columna, i, tecla, icono);
        } catch (Exception e) {
          log.error("Error armando la opcion " + i, e);
        }
        columna++;
        if (columna == max) {
          fila++;
          columna = 0;
        }
      }
    }
    jContentPane.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.ipady = 0;
    c.ipadx = 0;
    // The button panel spans the whole row of the outer GridBagLayout.
    c.gridwidth = GridBagConstraints.REMAINDER;
    jContentPane.add(botonesPanel, c);
    setContentPane(jContentPane);

    return true;
  }

  /**
   * Creates the button for one cell according to the option's configured type. If the type matches
   * none of the three constants, nothing is built or added to the panel and the cell stays null.
   */
  private void armarBotones(int fila, int columna, int i, String tecla, ImageIcon iconoOriginal) throws Exception {

    // Escalamos imagenes al tamano establecido
    int sizeWidht = configuracion.getBotonMenuWidth();
    int sizeHeigth = configuracion.getBotonMenuHeight();
    ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(sizeWidht, sizeHeigth, Image.SCALE_SMOOTH));
    // The branches differ only in the constant stored on click. Each click then closes the dialog
    // through windowAction, so excMenu stays null for a chosen option.
    if (configuracion.getTipoTxn(OPCION_COMPRA, "tipo" + i).equalsIgnoreCase(OPCION_COMPRA_CARDS)) {
      botones[fila][columna] = new JButton();
      botones[fila][columna].setName(fila + "," + columna);
      botones[fila][columna].setIcon(iconoEscalado);
      botones[fila][columna].addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent nevent) {
          opcionSeleccionada = OPCION_COMPRA_CARDS; 
          windowAction("cmd.cancel");
        }
      });
      armarOtrosDatos(fila, columna, tecla);
      botonesPanel.add(botones[fila][columna]);
    } else if (configuracion.getTipoTxn(OPCION_COMPRA, "tipo" + i).equalsIgnoreCase(OPCION_CANJE_PRODUCTO)) {
      botones[fila][columna] = new JButton();
      botones[fila][columna].setName(fila + "," + columna);
      botones[fila][columna].setIcon(iconoEscalado);
      botones[fila][columna].addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent nevent) {
          opcionSeleccionada = OPCION_CANJE_PRODUCTO;
          windowAction("cmd.cancel");
        }
      });
      armarOtrosDatos(fila, columna, tecla);
      botonesPanel.add(botones[fila][columna]);
    } else if (configuracion.getTipoTxn(OPCION_COMPRA, "tipo" + i).equalsIgnoreCase(OPCION_CANJE_PUNTOS)) {
      botones[fila][columna] = new JButton();
      botones[fila][columna].setName(fila + "," + columna);
      botones[fila][columna].setIcon(iconoEscalado);
      botones[fila][columna].addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent nevent) {
          opcionSeleccionada = OPCION_CANJE_PUNTOS;
          windowAction("cmd.cancel");
        }
      });
      armarOtrosDatos(fila, columna, tecla);
      botonesPanel.add(botones[fila][columna]);
    }
  }

  /**
   * Sizes the button like its icon and binds its keys. The bindings go into the button's focused
   * input map, so the keys act only while one of these buttons holds focus.
   */
  private void armarOtrosDatos(int fila, int columna, String tecla) {
    
    int sizeHeight = configuracion.getBotonMenuHeight();
    int sizeWidth = configuracion.getBotonMenuWidth();
    
    botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));
    botones[fila][columna].setBackground(Color.WHITE);
    botones[fila][columna].setText("");

    // Enter clicks this same button, whose cell is fixed when the binding is made.
    botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila, columna));
    botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila, columna));
    botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
    botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
    botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
    botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));
    botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");
    // Every key in teclas triggers the same lookup action, which chooses the button by the key
    // pressed, not by the button holding focus.
    for (Integer key : TraductorKeyEvent.teclas.keySet()) { 
      botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key, 0), "ejecutarTecla");
    }
    // Each arrow key's value in flechas is used directly as the action name, so it must equal one
    // of the four names registered above to move focus.
    for (Integer key : TraductorKeyEvent.flechas.keySet()) {
      botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key, 0), TraductorKeyEvent.flechas.get(key));
    }
    // Keys are stored as configured, but EjecutarTeclaAction looks them up upper-cased, so only
    // upper-case key text can match.
    transMap.put(tecla,botones[fila][columna].getName());    
  }

  /**
   * Clicks a fixed cell. Despite the field names, the two values are the button's own row and
   * column, not offsets.
   */
  private class EjecutarAction extends AbstractAction {

    private static final long serialVersionUID = 4104062357976527671L;
    private int filDelta;
    private int colDelta;

    public EjecutarAction(int filDelta, int colDelta) {
      this.filDelta = filDelta;
      this.colDelta = colDelta;
    }

    public int getFilDelta() {
      return filDelta;
    }

    public int getColDelta() {
      return colDelta;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      int fil = getFilDelta();
      int col = getColDelta();
      botones[fil][col].doClick();
    }
  }
  /**
   * Ignores its stored cell and clicks the button whose key text equals the event's action command
   * upper-cased. Example: a command of "b" looks up "B", splits a name such as "1,0" and clicks
   * botones[1][0]. Unknown keys do nothing, and any exception is only logged.
   */
  private class EjecutarTeclaAction extends AbstractAction {

    private static final long serialVersionUID = 4104062357976527671L;
    private int filDelta;
    private int colDelta;

    public EjecutarTeclaAction(int filDelta, int colDelta) {
      this.filDelta = filDelta;
      this.colDelta = colDelta;
    }

    public int getFilDelta() {
      return filDelta;
    }

    public int getColDelta() {
      return colDelta;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        String tecla = e.getActionCommand().toUpperCase();
        if (transMap.containsKey(tecla)) {
          int fil = 0; 
          int col = 0;
          String[] tokens = transMap.get(tecla).split(",");
          fil = Integer.parseInt(tokens[0]);
          col = Integer.parseInt(tokens[1]);
          botones[fil][col].doClick();
        }
      } catch (Exception e1) {
        log.fatal("error", e1);
      }
    }
  }

  /**
   * Moves focus from the focused button by a row and column offset, without wrapping around.
   */
  private class MoverAction extends AbstractAction {

    private static final long serialVersionUID = 4104062357976527671L;
    private int filDelta;
    private int colDelta;

    public MoverAction(int filDelta, int colDelta) {
      this.filDelta = filDelta;
      this.colDelta = colDelta;
    }

    public int getFilDelta() {
      return filDelta;
    }

    public int getColDelta() {
      return colDelta;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      int fil;
      int col;

      Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      if (owner instanceof JButton) {
        // The focused button's name gives its current cell.
        String[] tokens = owner.getName().split(",");
        fil = Integer.parseInt(tokens[0]) + this.getFilDelta();
        col = Integer.parseInt(tokens[1]) + this.getColDelta();
        // The bounds are inclusive, so a target equal to filas or max passes the check but throws
        // ArrayIndexOutOfBoundsException, which the catch swallows. Example: with 3 columns,
        // moving right from "0,2" targets column 3, and focus stays where it is.
        if (fil >= 0 && fil <= filas) {
          if (col >= 0 && col <= max) {
            try {
              // Null cells, from failed or unmatched options or unfilled positions, are skipped.
              if (botones[fil][col] != null) {
                botones[fil][col].requestFocusInWindow();
              }
            } catch (Exception ex) {
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Null when an option was chosen; otherwise AY or B10, as set in the constructor.
   */
  public VposUniversalException getExcMenu() {
    return excMenu;
  }

  /**
   * Empty string when the dialog closed without a choice or was never shown.
   */
  public String getOpcionSeleccionada() {
    return opcionSeleccionada;
  }
}
