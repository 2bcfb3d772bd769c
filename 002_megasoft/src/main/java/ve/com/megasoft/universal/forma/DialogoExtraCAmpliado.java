/*
 * Builds the expanded extra-data dialog inside the initComponentes override. It titles the window
 * from the resource bundle plus external datum 12 and creates five resource-driven input fields on
 * a GridBag panel. A donation field is spliced in at a configured position, and one more field is
 * added in multi-company mode. It then hides conditional fields, lays out the message, fields,
 * help and buttons, and starts the inactivity timer, using the panels, buttons, resources and
 * field list inherited from DialogoAmpliado.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class DialogoExtraCAmpliado extends DialogoAmpliado {

    private static final long serialVersionUID = 8672306500538810156L;
    private static final Logger log = LogManager.getLogger(DialogoExtraCAmpliado.class);

    public DialogoExtraCAmpliado(final JFrame parent, final boolean modal, final String resourceFile, final Map validacion,
                                 final String[] datos, final ConfiguracionVU configuracion, final boolean isEMV, final boolean multiEmpresa) {
        super(parent, modal, resourceFile, validacion, datos, configuracion, isEMV, multiEmpresa);
        log.info("constructor");
    }

    @Override
    protected void initComponentes() throws Exception {
        final GridBagLayout grid = new GridBagLayout();
        final JPanel jpCampos = new JPanel();

        final JPanel jContentPane = new JPanel();
        jContentPane.setLayout(new GridBagLayout());

        jpCampos.setLayout(grid);
        mensajesPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        String title;
        // A missing "window.title" key is tolerated and leaves the title as just
        // datosExternos[12]; the button labels further down are read without such a fallback.
        try {
            title = resources.getString("window.title");
        } catch (final Exception e1) {
            title = "";
        }
        title += datosExternos[12];
        this.setTitle(title);

        jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
        jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        cargaImagenesAyuda();

        // i counts the five regular fields while j is the position in camposForma and on the
        // panel, so j runs ahead of i once a donation field is inserted. Example with
        // posCampoDonacion 2: i=0 and i=1 take positions 0 and 1; at i=2 the donation field takes
        // 2 and regular field 3 takes 3, ending with j=6. If posCampoDonacion never matches j at
        // the top of an iteration, no donation field is made.
        int i, j;
        for (i = 0, j = 0; i < 5; i++) {
            try {

                JDatoAmpliado campoForma;
                if (j == posCampoDonacion) {
                    campoForma = new JDatoAmpliado(parent, resourceDonacion, 1, j, jpCampos, validacion, datosExternos,
                        mensajesPanel, configuracion, emv, helpLabel, listaImagenesAsistente);
                    camposForma.add(j, campoForma);
                    j++;

                }

                campoForma = new JDatoAmpliado(parent, resources, (i + 1), j, jpCampos, validacion, datosExternos, mensajesPanel,
                    configuracion, emv, helpLabel, listaImagenesAsistente);

                camposForma.add(j, campoForma);
                j++;

            } catch (final Exception e) {
                // A field that fails is only printed and the loop goes on; j is not advanced for
                // it, so the next field takes its position.
                e.printStackTrace();
            }

        }
        // After the loop i is 5, so this field reads resource item 6; it is appended at list index
        // j, the current end of camposForma, while j+1 is passed as its position.
        if (multiEmpresa) {
            final JDatoAmpliado campoForma = new JDatoAmpliado(parent, resources, (i + 1), j + 1, jpCampos,
                validacion, datosExternos, mensajesPanel, configuracion, emv, helpLabel, listaImagenesAsistente);
            camposForma.add(j, campoForma);
        }

        buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),
            UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
        buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // OK goes to windowAction as "cmd.ok". Input verification on focus is on for OK and off
        // for Cancel, so Cancel can be pressed while a field fails its verifier.
        okButton = new AppJButton();
        okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
        okButton.setText(resources.getString("okButton.label"));
        okButton.setActionCommand("cmd.ok");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                windowAction(e);
            }
        });
        okButton.setVerifyInputWhenFocusTarget(true);
        buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1",
            GridBagConstraints.WEST, null));
        buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
            UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
        cancelButton.setText(resources.getString("cancelButton.label"));
        cancelButton.setVerifyInputWhenFocusTarget(false);
        buttonPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1",
            GridBagConstraints.EAST, null));
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
            UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, null));

        // Every field is attached to this dialog. Fields with condicional 1 start hidden, along
        // with their combo panel when there is one or their plain input otherwise.
        for (i = 0; i < camposForma.size(); i++) {
            final JDatoAmpliado campoForma = (JDatoAmpliado) camposForma.get(i);
            campoForma.setParent(this);
            if (campoForma.condicional == 1) {
                campoForma.etiqueta.setVisible(false);
                if (campoForma.panelCombos != null) {
                    campoForma.panelCombos.setVisible(false);
                } else {
                    campoForma.jCampo.setVisible(false);
                }
            }
        }

        int pos = 0;
        jContentPane.add(mensajesPanel,
            UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill="
                + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0,
                0, 0)));
        // With soloBotones equal to 1 the fields and help panel are left out. The button panel is
        // always placed at grid row 2.
        if (soloBotones != 1) {
            pos++;
            jContentPane.add(jpCampos, UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
                GridBagConstraints.NORTH, new Insets(10, 0, 0, 0)));
            jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy="
                + pos, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

        }
        pos++;
        jContentPane.add(buttonPanel, UtilFormas.setGridContraints(
            "gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
            GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
        setContentPane(jContentPane);

        // The inactivity timer runs for every resource file whose name does not contain
        // "SeleccionarPrinter"; start receives this dialog before init is called.
        if (resourceFile.indexOf("SeleccionarPrinter") == -1) {
            TimerInactividadUniversal.start(this);
            TimerInactividadUniversal.init();
        }
    }

}
