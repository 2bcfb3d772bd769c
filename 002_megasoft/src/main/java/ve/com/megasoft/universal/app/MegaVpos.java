/*
 * Desktop launcher. main configures Log4j, turns the command-line arguments into a route string
 * and, only for tipo 1, builds a VPosUniversal on the Swing event thread. If building it fails, or
 * stores an error, or the system tray is inactive, the launcher calls System.exit(0).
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

public final class MegaVpos extends JFrame {

	private static final long serialVersionUID = 3149414853308545919L;

	private static final Logger log = LogManager.getLogger(MegaVpos.class);

	/**
	 * Parsed from the first argument by definirRuta; only the value 1 starts the GUI.
	 */
	private int tipo;
	private String ruta;
	private final String ESPACIO = " ";
	private VPosUniversal aux = null;

	private MegaVpos() {
		log.info("constructor");
	}

	private void createAndShowGUI(String ruta) {
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("ruta:" + ruta);

		String lookAndFeel = null;
		// Look-and-feel failures are only logged, and startup continues.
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
		// exc takes either the exception thrown by the constructor or one it stored while building
		// the menu dialog; either case exits with status 0.
		VposUniversalException exc = null;
		try {
			aux = new VPosUniversal(ruta);
			exc = aux.getExc();
		} catch (VposUniversalException e) {
			exc = e;
			// Messages of three characters or fewer are not logged, but the process still exits
			// below.
			if (e.getMessage().length() > 3) {
				log.fatal("error", e);
			}
		}

		if (exc != null) {
			System.exit(0);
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
		inicializarLog4j(arg);
		final MegaVpos vpos = new MegaVpos();
		vpos.setRuta(vpos.definirRuta(arg));
		// For any tipo other than 1, no GUI is scheduled and main returns after building the
		// route.
		if (vpos.getTipo() == 1)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					vpos.createAndShowGUI(vpos.getRuta());
				}

			});
	}

	private static void inicializarLog4j(String[] args) {
		String ruta = "";
		// The second argument is the configuration directory where log4j2.xml is looked up; with
		// fewer than two arguments ./conf is used.
		if (args != null && args.length > 1) {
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
				// A non-numeric first argument falls back to tipo 1 instead of failing.
				this.tipo = Integer.parseInt(args[0]);
			} catch (NumberFormatException e) {
				this.tipo = 1;
			}
		} else {
			this.tipo = 1;
		}
		if (args.length > 1) {
			// Every argument after the first is joined with single spaces, so a directory the
			// shell split at spaces is rebuilt, and the trailing space is removed below. For
			// example, {"1","C:/mi","conf"} gives ":1:C:/mi conf", and no arguments give
			// ":1:./conf/".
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
