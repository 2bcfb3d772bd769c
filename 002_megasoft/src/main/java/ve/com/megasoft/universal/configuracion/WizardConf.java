/*
 * Builds and shows the configuration assistant: seven tab pages (general, transactions, devices,
 * signature capture, vouchers, multi-company and special fields) are created from the parent frame
 * and placed in one tabbed pane that fills the dialog. All the work happens in the constructor.
 * The base dialog is modal, so the final setVisible call blocks until the dialog is closed.
 * actionOK always returns false, so an OK command sent through the base windowAction never closes
 * the window.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AbstractDialogoBase;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class WizardConf extends AbstractDialogoBase {
	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager
			.getLogger(WizardConf.class);

	public WizardConf(JFrame parent, boolean modal,
			ConfiguracionVU configuracion) {
		super(parent, modal, configuracion);
		log.info("constructor");
		TimerInactividadUniversal.start();

		if (log.isDebugEnabled()) {
			log.debug("parent:"+parent);
			log.debug("modal:"+modal);
			log.debug("configuracion:"+configuracion);
		}
		JPanel general=null;
		JPanel dispositivos=null;
		JPanel firma=null;
		JPanel vouchers=null;
		JPanel multiempresa=null;
		JPanel transacciones=null;
		JPanel camposEspeciales=null;
		setTitle("Vpos Universal: Asistente de Configuración");
		JTabbedPane tabbedPane = new JTabbedPane();
		// If any panel constructor throws, the exception is logged and shown in an error box, and
		// construction goes on with the panels already created.
		try {
			general = new PanelGeneral(parent);
			transacciones = new PanelTransacciones(parent);
			dispositivos = new PanelDispositivos(parent);
			firma = new PanelFirma(parent);
			vouchers = new PanelVouchers(parent);
			multiempresa = new PanelMultiempresa(parent);
			camposEspeciales = new PanelCamposEspeciales(parent);
		} catch (Exception e) {
			log.error("Error al crear los paneles de configuración", e);
			JOptionPane.showMessageDialog(parent,
					"Error al cargar la configuración: " + e.getMessage(),
					"Vpos Universal", JOptionPane.ERROR_MESSAGE);
		}
		tabbedPane.setBounds(new Rectangle(0, 0, 550, 245));
		tabbedPane.addTab("General", general);
		tabbedPane.addTab("Transacciones", transacciones);
		tabbedPane.addTab("Dispositivos", dispositivos);
		tabbedPane.addTab("Captura de Firma", firma);
		tabbedPane.addTab("Vouchers", vouchers);
		tabbedPane.addTab("Multiempresa", multiempresa);
		tabbedPane.addTab("Campos Especiales", camposEspeciales);
		tabbedPane.setFont(new Font("Dialog", Font.BOLD, 13));
		
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		pack();

		Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension ventana = getSize();
		// This centres the dialog vertically on the screen. With a 768-pixel screen and a
		// 400-pixel dialog, height is 368 and the top edge goes to y=184; the x position follows
		// the parent frame.
		int height = pantalla.height
		- ventana.height;

		setLocation(parent.getLocation().x, height / 2);
		setVisible(true);
	}
	
	/**
	 * Returning false makes the base windowAction keep the window open on OK and leave buttonFlag
	 * false.
	 */
	protected boolean actionOK(){
		return false;
	}


}
