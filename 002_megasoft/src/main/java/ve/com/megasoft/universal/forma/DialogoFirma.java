/*
 * Shows a signature image read from a file path, stretched into a 350 by 200 label inside a scroll
 * pane, with OK and Cancel buttons on an absolute layout. The constructor builds and shows the
 * dialog itself. Any failure during that is logged and kept for getExcepcion rather than thrown.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.FocusHack;

public class DialogoFirma extends AbstractDialogoBase {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LogManager.getLogger(DialogoFirma.class);
    private final transient String archivo;
    /**
     * Exception raised while building or showing the dialog; null when it opened without error.
     */
    private transient Exception excepcion = null;
    private transient ImageIcon thumbnail = null;
    private final transient JLabel firma = new JLabel();

    public DialogoFirma(final JFrame parent, final boolean modal, final String archivo, final String titulo,
                        final ConfiguracionVU configuracion) {
        super(parent, modal, configuracion);
        log.info("constructor");
        if (log.isDebugEnabled()) {
            log.debug("archivo:" + archivo);
            log.debug("titulo:" + titulo);
        }
        this.archivo = archivo;
        setTitle(titulo);
        // Building, the focus helper and setVisible all run inside this try, so a failure in any
        // of them sets excepcion. For a modal dialog setVisible(true) blocks until it closes, so
        // the constructor returns only afterwards.
        try {
            jbInit();
            final FocusHack fh = new FocusHack(this);
            fh.start();
            setVisible(true);
        } catch (final Exception e) {
            log.fatal("error", e);
            excepcion = e;
        }
    }

    @Override
    protected boolean actionOK() {
        return true;
    }

    private void jbInit() {
        // A null layout means each component depends on the explicit bounds set below.
        getContentPane().setLayout(null);
        setSize(new Dimension(375, 300));

        cancelButton.setText("Cancelar");
        cancelButton.setBounds(new Rectangle(210, 230, 85, 25));

        firma.setBackground(Color.WHITE);
        firma.setPreferredSize(new Dimension(350, 200));
        final ImageIcon tmpIcon = new ImageIcon(archivo);
        if (tmpIcon != null) {
            // The image is scaled to exactly 350 by 200 whatever its size, so its aspect ratio is
            // not kept. The scroll pane is 355 by 205, slightly larger than the label.
            thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(350, 200,
                Image.SCALE_AREA_AVERAGING));
        }

        firma.setIcon(thumbnail);

        final JScrollPane scrollPane1 = new JScrollPane(firma);
        scrollPane1.setBounds(new Rectangle(7, 7, 355, 205));
        scrollPane1.setAutoscrolls(false);
        final AppJButton okButton = new AppJButton();
        okButton.setText("Aceptar");
        okButton.setActionCommand("cmd.ok");
        okButton.setBounds(new Rectangle(150, 230, 85, 25));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                windowAction(e);
            }
        });
        getContentPane().add(okButton);
        getContentPane().add(scrollPane1);
    }

    public Exception getExcepcion() {
        return excepcion;
    }
}
