/*
 * Builds a Swing panel that shows the processing-confirmation icon, whose path comes from
 * ConfiguracionCripto, using a GridBagLayout. The constructor stores the configuration, loads the
 * image into a label, and then places that label in grid row 0 with a 1x1 rigid area in row 1
 * below it.
 */
package ve.com.megasoft.simuladores.payment.parametros;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.UtilFormas;

public class PanelConfirma extends AbstractPanel {
	private static final long serialVersionUID = -8962730492809780105L;

	private static final Logger log = LogManager.getLogger(PanelConfirma.class);
	private JPanel jpParametros = new JPanel();

	private ImageIcon imagenGif;
	protected transient JLabel jImagenGIF = new JLabel();

	public PanelConfirma(JFrame parent, ConfiguracionCripto configuracionCrypto) 
	{
		super(parent, configuracionCrypto);

		setLayout(new GridBagLayout());

		try 
		{
			this.configuracionCrypto = configuracionCrypto;
			imagenGif = new ImageIcon(ConfiguracionCripto.rutaIconProcesandoConfirmacion);
			jImagenGIF.setIcon(imagenGif);
		}
		catch (Exception e) 
		{
			// If loading the icon throws, the message is kept in excDialogo and the constructor
			// returns early, so no component is added and the panel stays empty.
			excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		jpParametros.setLayout(new GridBagLayout());
		add(jImagenGIF, UtilFormas.setGridContraints("gridx=0,gridy=0", 17, new Insets(10, 0, 0, 0)));
		add(Box.createRigidArea(new Dimension(1, 1)), UtilFormas.setGridContraints("gridx=0,gridy=1", 17, new Insets(0, 0, 0, 0)));
	}
}
