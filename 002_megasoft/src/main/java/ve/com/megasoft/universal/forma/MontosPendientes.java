package ve.com.megasoft.universal.forma;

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
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.EMVTypeTransaction;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialog form whose input fields depend on typeTransaction. When the user accepts, actionOK copies
 * the values back into datosExternos and parametrosAdicionales.
 */
public class MontosPendientes extends DialogoSolicitudBase
{
	public static final Logger log = LogManager.getLogger(MontosPendientes.class);
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values 0, 9 and -10 show field 1, and values 1 and 9 show field 2. Any other value shows
	 * neither, leaving only the donation field when it is active.
	 */
	private int typeTransaction = 0;

	public MontosPendientes(JFrame parent, boolean modal, String resourceFile, Map validacion, String[] datos, ConfiguracionVU configuracion, int typeTransaction)
	{
		super(parent, modal, resourceFile, validacion, datos, configuracion);

		log.info("constructor");
		this.typeTransaction = typeTransaction;

		// A zero or negative timeout starts no Reminder.
		if (configuracion.getTimeoutDatos() > 0)
		{
			new Reminder(configuracion.getTimeoutDatos());
		}
		// Closing the window goes through the same path as the cancel button.
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				windowAction("cmd.cancel");
			}
		});

		this.resourceFile = resourceFile;
		this.validacion = validacion;
		this.datosExternos = datos;

		recuperarRecursos();

		// Any non-empty error from recuperarRecursos is replaced by this generic text.
		// Construction then continues to mostrarDialogo.
		if (!mensajeError.equals(""))
		{
			mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos", JOptionPane.ERROR_MESSAGE);
		}

		if (mostrarDialogo())
		{
			log.debug("inicializar componentes");

			// Crear Formulario
			GridBagLayout buttonGridLayout = new GridBagLayout();
			buttonPanel = new JPanel();
			buttonPanel.setLayout(buttonGridLayout);

			initComponentes();
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();

			// Shown from inside the constructor, so when modal is true the constructor only
			// returns after the dialog is closed.
			setVisible(true);
		}
		else
		{
			log.debug("NO inicializar");
			buttonFlag = true;
		}
	}
	
	protected void initComponentes()
	{
		GridBagLayout grid = new GridBagLayout();
		/**
		 * Este panel es el panel donde se colocarán todos los datos adquiridos de
		 * manera temporal
		 */
		JPanel jpCampos = new JPanel();
		/**
		 * Este panel es el panel total de la forma, contiene todos los paneles
		 */
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		
		jpCampos.setLayout(grid);

		String title;
		try
		{
			title = resources.getString("window.title");
		}
		catch (Exception e1)
		{
			title = "";
		}
		
		// datosExternos must hold at least 13 entries. Index 12 is appended to the title, so a
		// missing "window.title" resource leaves just that entry as the title.
		title += datosExternos[12];
		setTitle(title);
		
		jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
		jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// j counts the fields added here. It is the row passed to each field and its index in
		// camposForma.
		int j = 0;
		try
		{
			// Type 9 passes both this check and the next, so it gets fields 1 and 2.
			if (typeTransaction == EMVTypeTransaction.SALE_TRANSACTION || typeTransaction == EMVTypeTransaction.SALE_CASHBACK_TRANSACTION || typeTransaction == EMVTypeTransaction.OLBPos_COMPRA_TRANSACTION) 
			{
				if ( ConfiguracionVU.isTecladoVirtual() )
				{
					JDatoTeclado campoForma = new JDatoTeclado(parent, resources, 1, j, jpCampos, validacion, datosExternos, mensajesPanel,configuracion, false);
					camposForma.add(j, campoForma);
					j++;
				}
				else 
				{
					JDato campoForma = new JDato(resources, 1, j, jpCampos, validacion, datosExternos, mensajesPanel,configuracion, false);
					camposForma.add(j, campoForma);
					j++;
				}
			}
			if (typeTransaction == EMVTypeTransaction.CASHBACK_TRANSACTION || typeTransaction == EMVTypeTransaction.SALE_CASHBACK_TRANSACTION)
			{
				if ( ConfiguracionVU.isTecladoVirtual() )
				{
					JDatoTeclado campoForma = new JDatoTeclado(parent, resources, 2, j, jpCampos, validacion, datosExternos, mensajesPanel,configuracion, false);
					camposForma.add(j, campoForma);
					j++;
				}
				else 
				{
					JDato campoForma = new JDato(resources, 2, j, jpCampos, validacion, datosExternos, mensajesPanel,configuracion, false);
					camposForma.add(j, campoForma);
					j++;
				}
			}
			// The donation field comes from resourceDonacion and is always the last row, so j is
			// not advanced after it.
			if (ve.com.megasoft.bean.DatosDonacion.isOpcionesActivas()) 
			{
				JDato campoForma = new JDato(resourceDonacion, 1, j, jpCampos, validacion, datosExternos, mensajesPanel,configuracion, false);
				camposForma.add(j, campoForma);
			}
		}
		catch (Exception e)
		{
			// A failure while building fields is only printed. The dialog is still shown with the
			// fields created before the failure.
			e.printStackTrace();
		}

		// buttonPanel
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		okButton = new AppJButton();
		okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				windowAction(event);
			}
		});
		// Focusing OK first runs the verifier of the field losing focus. Cancel turns this off, so
		// it can be pressed while a field holds invalid input.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel.add(okButton,
				UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
				UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(cancelButton,
				UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.EAST, null));
		// buttonPanel
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
				UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, null));

		if (!ConfiguracionVU.isModoAmpliado())
		{
			// buttons only ever holds okButton here. It is emptied right after sizing so a later
			// call starts from an empty list.
			buttons.add(okButton);
			equalizeComponentSizes(buttons);
			buttons.removeAllElements();
		}
		else
		{
			okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		}
		/**
		 * Se agregan los paneles al panel principal
		 */
		jContentPane.add(mensajesPanel, BorderLayout.NORTH);
		jContentPane.add(jpCampos, BorderLayout.CENTER);
		jContentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		/**
		 * Se agregan todos los paneles al panel principal
		 */
		getContentPane().add(jContentPane);

		/*
		 * Timer Inactividad
		 */
		TimerInactividadUniversal.start(this);
		TimerInactividadUniversal.init();		
	}
	
	/**
	 * Dar a todos los componentes de la lista el mismo tamaño preferido y
	 * máximo, el mayor entre ellos.
	 * 
	 * @param components
	 */
	private void equalizeComponentSizes(List components)
	{
		// An empty list changes nothing. Every element must be a JComponent, or the cast fails.
		int i = 0;
		Dimension maxPreferred = new Dimension(0, 0);
		JComponent oneComponent = null;
		Dimension thisPreferred = null;
		for (i = 0; i < components.size(); i++)
		{
			oneComponent = (JComponent) components.get(i);
			thisPreferred = oneComponent.getPreferredSize();
			maxPreferred.width = Math.max(maxPreferred.width, (int) thisPreferred.getWidth());
			maxPreferred.height = Math.max(maxPreferred.height, (int) thisPreferred.getHeight());
		}
		for (i = 0; i < components.size(); i++)
		{
			oneComponent = (JComponent) components.get(i);
			// Each component gets its own Dimension copy, so a later change to one does not resize
			// the others.
			oneComponent.setPreferredSize((Dimension) maxPreferred.clone());
			oneComponent.setMaximumSize((Dimension) maxPreferred.clone());
		}
	}
	
	/**
	 * Copies each non-notification field into the transaction data. Visible, enabled fields must
	 * pass their input verifier. Hidden or disabled fields left empty take valValue. A posicion of
	 * -1 means the value is not stored. Additional fields go to
	 * parametrosAdicionales[subPosicion], except subPosicion 99, which goes to the last slot and
	 * also sets the donation amount. If parametrosAdicionales is null, additional fields fall
	 * through to datosExternos. Other fields go to datosExternos[posicion - 1], so posicion 3
	 * writes index 2. Values of type moneda and moneda0 pass through formatMontoString first.
	 */
	protected boolean actionOK()
	{
		log.info("inicio-actionOK");
		String dato = "";
		JComponent ftf    = null, ftfAux    = null;
		for (int i = 0;i < camposForma.size();i++)
		{
			// The global flag decides the cast, so every entry in camposForma must be of the
			// matching class.
			if ( ConfiguracionVU.isTecladoVirtual() )
			{
				JDatoTeclado campoForma = (JDatoTeclado)camposForma.get(i);
				if ( !campoForma.tipo.equals("notificacion") )
				{
					if ( campoForma.jCampo instanceof AppJFormattedTextField )
					{
						ftf = (AppJFormattedTextField)campoForma.jCampo;
						dato = ((AppJFormattedTextField)ftf).getText().trim();
					}
					else
					{
						ftf = null;
						dato = "";
					}
	
					// verifico si es visible
					if ( campoForma.visible && ftf != null && ftf.isEnabled() )
					{
						// si el componente tiene verificador y este
						// no verifica, se marca el campo
						if ( ( ftf.getInputVerifier() != null && !ftf.getInputVerifier().verify(ftf) ) )
						{
							// Stops at the first rejected field, marking it cyan and focusing it.
							// Fields earlier in camposForma have already been written, so a false
							// return can leave partial data.
							ftf.setBackground(Color.CYAN);
							ftf.requestFocusInWindow();
							return false;
						}
	
						// si ftfAux no es null
						if ( ftfAux != null )
						{
							// verifico si es null el inputVerifier o si este es
							// diferente de null le pregunto si verifica
							if ( ( ftfAux.getInputVerifier() != null && !ftfAux.getInputVerifier().verify(ftfAux) ) )
							{
								ftfAux.setBackground(Color.CYAN);
								ftfAux.requestFocusInWindow();
								return false;
							}
						}
	
					}
					else
					{
						// si dato es null o si esta vacio
						// recupero el valor deafult del componente
						if ( dato == null || "".equals(dato) )
							dato = campoForma.valValue;
					}
	
					// si la posicion es diferente de -1 reviso mas cosas
					if ( campoForma.posicion != -1 )
					{
						// si es adicional
						if ( campoForma.adicional && parametrosAdicionales != null )
						{
							// si la posicion del componente es la de donacion
							// debo tomar los valores para determinar si debe o
							// no haber donacion
							if ( campoForma.subPosicion == 99 )
							{
								// coloco el valor de la donacion dentro de
								// DatosDonacion
								DatosDonacion.setMontoDonacion(Conversion.formatMontoEntero(dato));
	
								// coloco dentro del arreglo el valor de donacion
								// dato
								parametrosAdicionales[parametrosAdicionales.length - 1] = dato;
	
							}
							else
								parametrosAdicionales[campoForma.subPosicion] = dato;
	
						}
						// verifico si el tipo se moneda
						else if ( campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0") )
							datosExternos[campoForma.posicion - 1] = Conversion.formatMontoString(dato); // el
																										// -1
																										// es
																										// debido
																										// a
																										// que
																										// el
																										// arreglo
																										// empieza
																										// en
																										// posicion
																										// 0
						else
							datosExternos[campoForma.posicion - 1] = dato; // el -1
																		// es
																		// debido
																		// a que
																		// el
																		// arreglo
																		// empieza
																		// en
																		// posicion
																		// 0
					}
				}
			}
			else
			{
				// Same rules as the virtual keyboard branch above, applied to JDato fields.
				JDato campoForma = (JDato)camposForma.get(i);
				if ( !campoForma.tipo.equals("notificacion") )
				{
					if ( campoForma.jCampo instanceof AppJFormattedTextField )
					{
						ftf = (AppJFormattedTextField)campoForma.jCampo;
						dato = ((AppJFormattedTextField)ftf).getText().trim();
					}
					else
					{
						ftf = null;
						dato = "";
					}
	
					// verifico si es visible
					if ( campoForma.visible && ftf != null && ftf.isEnabled() )
					{
						// si el componente tiene verificador y este
						// no verifica, se marca el campo
						if ( ( ftf.getInputVerifier() != null && !ftf.getInputVerifier().verify(ftf) ) )
						{
							ftf.setBackground(Color.CYAN);
							ftf.requestFocusInWindow();
							return false;
						}
	
						// si ftfAux no es null
						if ( ftfAux != null )
						{
							// verifico si es null el inputVerifier o si este es
							// diferente de null le pregunto si verifica
							if ( ( ftfAux.getInputVerifier() != null && !ftfAux.getInputVerifier().verify(ftfAux) ) )
							{
								ftfAux.setBackground(Color.CYAN);
								ftfAux.requestFocusInWindow();
								return false;
							}
						}
	
					}
					else
					{
						// si dato es null o si esta vacio
						// recupero el valor deafult del componente
						if ( dato == null || "".equals(dato) )
							dato = campoForma.valValue;
					}
	
					// si la posicion es diferente de -1 reviso mas cosas
					if ( campoForma.posicion != -1 )
					{
						// si es adicional
						if ( campoForma.adicional && parametrosAdicionales != null )
						{
							// si la posicion del componente es la de donacion
							// debo tomar los valores para determinar si debe o
							// no haber donacion
							if ( campoForma.subPosicion == 99 )
							{
								// coloco el valor de la donacion dentro de
								// DatosDonacion
								DatosDonacion.setMontoDonacion(Conversion.formatMontoEntero(dato));
	
								// coloco dentro del arreglo el valor de donacion
								// dato
								parametrosAdicionales[parametrosAdicionales.length - 1] = dato;
	
							}
							else
								parametrosAdicionales[campoForma.subPosicion] = dato;
	
						}
						// verifico si el tipo se moneda
						else if ( campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0") )
							datosExternos[campoForma.posicion - 1] = Conversion.formatMontoString(dato); // el
																										// -1
																										// es
																										// debido
																										// a
																										// que
																										// el
																										// arreglo
																										// empieza
																										// en
																										// posicion
																										// 0
						else
							datosExternos[campoForma.posicion - 1] = dato; // el -1 es
																		// debido
																		// a que
																		// el
																		// arreglo
																		// empieza
																		// en
																		// posicion
																		// 0
					}
				}
			}
		}
		log.info("fin-actionOK");
		return true;
	}
}
