/*
 * Launcher like MegaVpos but tied to the conf_visanet configuration directory, with the real
 * command line ignored. Its error handling differs: only an exception thrown by the VPosUniversal
 * constructor, or an inactive system tray, ends the process. An error the constructor stores for
 * the menu dialog does not end it.
 */
package ve.com.megasoft.universal.app;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;

public final class MegaVposVisanet extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager.getLogger(MegaVposVisanet.class);

	private int tipo;
	private String ruta;
	private final String ESPACIO = " ";
	private VPosUniversal aux;

	private MegaVposVisanet() {
		log.info("constructor");
	}

	private void createAndShowGUI(String ruta) {
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("ruta:" + ruta);

		String lookAndFeel = null;
		lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
		JFrame.setDefaultLookAndFeelDecorated(true);
		try {
			UIManager.setLookAndFeel(lookAndFeel);
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (ClassNotFoundException e1) {
			log.fatal("error", e1);
		} catch (InstantiationException e1) {
			log.fatal("error", e1);
		} catch (Exception e1) {
			log.fatal("error", e1);
		}
		// getExc() is not checked here, so a menu dialog failure recorded by the constructor
		// leaves the application running when the tray is active.
		try {
			aux = new VPosUniversal(ruta);
		} catch (VposUniversalException e) {
			log.fatal("error", e);
		}

		// The application only stays running in the system tray
		if (aux == null || (aux != null && !(aux.getConfiguracion().isSystemTrayActive()))) {
			log.fatal("Se sale por !(aux != null && aux.getSistConfiguracion().isSystemTrayActive())");
			log.fatal(aux);
			System.exit(0);
		}
		log.info("fin");
	}

	public static void main(final String[] arg) {
		// Command line arguments are ignored; the Visanet configuration is fixed
		final String[] args = {"", "./conf_visanet/"};
		// With these fixed arguments, Log4j reads log4j2.xml from the ./conf_visanet/ directory.
		inicializarLog4j(args);
		final MegaVposVisanet vpos = new MegaVposVisanet();
		// The empty first element fails Integer.parseInt, so tipo falls back to 1 and the route
		// becomes ":1:./conf_visanet/"; the GUI is therefore always scheduled.
		vpos.setRuta(vpos.definirRuta(args));
		if (vpos.getTipo() == 1)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					vpos.createAndShowGUI(vpos.getRuta());
				}

			});
	}

	private static void inicializarLog4j(String[] args) {
		String ruta = "";
		// Relies on the fixed two-element array from main, whose args[1] is the conf_visanet
		// directory.
		if (args != null && args.length > 0) {
			ruta = args[1] + File.separator + "log4j2.xml";
		} else {
			ruta = "./conf" + File.separator + "log4j2.xml";
		}
		Log4JConfigurator.configure(ruta);
		log.info("log4j inicializado");
	}

	/**
	 * Builds the route as ":tipo:" followed by the configuration path
	 * given in the arguments, or the default one.
	 */
	private String definirRuta(String[] args) {
		StringBuffer argumentosRuta = new StringBuffer();
		StringBuffer ruta = new StringBuffer();
		if (args.length > 0) {
			try {
				this.tipo = Integer.parseInt(args[0]);
			} catch (NumberFormatException e) {
				this.tipo = 1;
			}
		} else {
			this.tipo = 1;
		}
		if (args.length > 1) {
			for (int i = 1; i < args.length; i++) {
				argumentosRuta.append(args[i] + ESPACIO);
			}
		}
		if (this.tipo == 1) {
			ruta.append(":1:");
		} else {
			ruta.append(":-99:");
		}
		if (args.length > 1) {
			// Removes the trailing space left by the joining loop, so ":1:" is followed directly
			// by "./conf_visanet/".
			ruta.append(argumentosRuta.toString().substring(0, argumentosRuta.length() - 1));
		} else {
			ruta.append("./conf/");
		}
		return ruta.toString();
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getRuta() {
		return ruta;
	}

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public VPosUniversal getAux() {
		return aux;
	}

	public void setAux(VPosUniversal aux) {
		this.aux = aux;
	}

}
