/*
 * Shows a modal, non-resizable dialog while a transaction object's activar() runs on a separate
 * thread, stacking a header image, a bold read-only text built from a configured template and an
 * animated processing icon. The constructor builds the layout, hands the parent frame to the
 * transaction object, then blocks in setVisible(true) until the dialog is disposed. Opening the
 * window starts the worker, whose run() disposes the dialog when activar() ends and so releases
 * the caller. Failures from setup or from activar() land in one field the caller reads afterwards.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.txn.AbstractClaseGenerica;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.Util;

public class ImagenConfirmacionPago extends JDialog implements Runnable {
    private static final long serialVersionUID = -1234391141353503199L;
    private static final Logger log = LogManager.getLogger(ImagenConfirmacionPago.class);
    /**
     * Worker that executes run(); created before the dialog is shown and started only by the
     * windowOpened handler.
     */
    private Thread tr2 = null;

    protected JPanel jContentPane = new JPanel(new GridBagLayout());
    protected transient ImageIcon imagenEncab, imagenGif;
    protected transient JLabel jImagenEncab = new JLabel(), jImagenGIF = new JLabel();

    private JPanel templatePanel = new JPanel();
    private JTextArea templateProcesandoConfirmacion = null;
    private Font templateFont = null;

    protected transient AbstractClaseGenerica clase;
    /**
     * Null unless constructor setup or activar() threw, or a value came through
     * setExcepcionActivacion; the caller reads it through getExcActivacion().
     */
    protected Exception excepcionActivacion = null;

    public ImagenConfirmacionPago(JFrame parent, AbstractClaseGenerica clase, int x, int y) {
        super(parent, true);
        int cantCampos = 0;

        String template;
        try {
            imagenEncab = ConfiguracionVU.iConfirmacionPago;
            imagenGif = new ImageIcon(ConfiguracionPresidents.rutaIconProcesandoConfirmacion);

            jImagenEncab.setIcon(imagenEncab);
            jImagenGIF.setIcon(imagenGif);

            // inicializar template
            template = ConfiguracionPresidents.templateProcesandoConfirmacion;

            // Rows are counted on the raw template, before the markers are replaced:
            // "Procesando<LF>Espere" splits into 2 parts and gives 2 rows, while a trailing "<LF>"
            // adds none because split drops trailing empty strings.
            int cantLineas = template.split("<LF>").length;
            template = Util.replace(template, "|", " ");
            template = Util.replace(template, "<LF>", Util.NEWLINE);

            templateProcesandoConfirmacion = new JTextArea();

            templateFont = new Font(templateProcesandoConfirmacion.getFont().getFontName(), Font.BOLD, templateProcesandoConfirmacion.getFont().getSize());

            templateProcesandoConfirmacion.setPreferredSize(new Dimension(250, 140));
            templateProcesandoConfirmacion.setBackground(Color.WHITE);
            templateProcesandoConfirmacion.setRows(cantLineas);
            templateProcesandoConfirmacion.setColumns(1);
            templateProcesandoConfirmacion.setEditable(false);
            templateProcesandoConfirmacion.setFont(templateFont);
            templateProcesandoConfirmacion.append(template);

            templatePanel.setLayout(new GridBagLayout());
            templatePanel.setBackground(Color.WHITE);
            templatePanel.add(templateProcesandoConfirmacion, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER, new Insets(5, 10, 0, 5)));

            // pintando todo
            jContentPane.setBackground(Color.WHITE);
            jContentPane.setLayout(new GridBagLayout());

            // cantCampos is incremented before each add, so the header, the text panel and the
            // icon land in rows 1, 2 and 3 of one column.
            cantCampos++;
            jContentPane.add(jImagenEncab, UtilFormas.setGridContraints("gridx=0,gridy=" + (cantCampos), GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

            cantCampos++;
            jContentPane.add(templatePanel, UtilFormas.setGridContraints("gridx=0,gridy=" + (cantCampos), GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

            cantCampos++;
            jContentPane.add(jImagenGIF, UtilFormas.setGridContraints("gridx=0,gridy=" + (cantCampos), GridBagConstraints.CENTER, new Insets(5, 10, 10, 10)));

            setTitle("");
            this.getContentPane().add(jContentPane, BorderLayout.CENTER);
            this.clase = clase;
            this.clase.setFormDialogoBase(parent);
        }
        catch (Exception e) {
            // Returning here skips setVisible, so the dialog is never shown and activar() never
            // runs; the caller finds the cause through getExcActivacion().
            excepcionActivacion = e;
            return;
        }

        // Puts the dialog's top-left corner on the parent's top-left corner.
        setLocation(parent.getLocation().x, parent.getLocation().y);
        setAlwaysOnTop(false);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // A close request is ignored while the worker is alive, so the user cannot dismiss
                // the dialog while activar() runs.
                if (!tr2.isAlive()) dispose();
            }
            public void windowOpened(WindowEvent e) {
                tr2.start();
            }
        });

        // The worker is created before setVisible(true), because a modal dialog blocks here until
        // disposed, and starts once the dialog is open, so run() can always dispose it.
        tr2 = new Thread(this);

        setResizable(false);
        pack();

        FocusHack fh = new FocusHack(this);
        fh.start();
        this.setAlwaysOnTop(true);
        // Being modal, this call holds the constructor until the dialog is disposed.
        setVisible(true);
    }

    /**
     * Any exception is kept for getExcActivacion(); the dialog is disposed on every exit path so
     * the caller resumes.
     */
    public void run() {

        try {
            // Runs off the Swing event thread, so the dialog keeps repainting its animated icon
            // while activar() works.
            clase.activar();

        }
        catch (Exception e) {
            excepcionActivacion = e;
        }
        finally {
            if (isVisible()) {
                dispose();
            }
        }
    }

    public Exception getExcActivacion() {
        return excepcionActivacion;
    }

    public void setExcepcionActivacion(Exception excepcion) {
        this.excepcionActivacion = excepcion;
    }

    public AbstractClaseGenerica getClase() {
        return clase;
    }
}
