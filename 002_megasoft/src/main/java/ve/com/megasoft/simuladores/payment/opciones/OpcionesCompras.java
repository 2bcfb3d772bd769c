/*
 * Builds a Swing panel of three buttons that run a cryptocurrency payment in steps: data capture,
 * payment creation and payment confirmation. Each button clears the parent's result area, opens a
 * DialogoParametros for its own command, formats the returned DatosCriptomoneda into logBuffer and
 * shows it through setResultado. The crypto configuration loaded in the constructor is handed to
 * every dialog. The datosCriptomoneda field is shared state between the steps: each step stores
 * what its dialog returned, and the creation and confirmation dialogs receive that value together
 * with the VPos object, which is null until a dialog has returned data.
 */
package ve.com.megasoft.simuladores.payment.opciones;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.simuladores.payment.SimuladorPayment;
import ve.com.megasoft.simuladores.payment.parametros.DialogoParametros;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Util;

/**
 * Administra las opciones de compras.
 */
public class OpcionesCompras extends AbstractOpciones {
	
	private static final Logger log = LogManager.getLogger( OpcionesCompras.class );
	/**
	 * These strings become the buttons' action commands through initJButton, and the same string
	 * is passed to DialogoParametros to tell it which step it is serving.
	 */
	public static final String CAPTURA_DATOS_COMMAND = "captura";
	public static final String PREAUTORIZA_COMMAND = "preautoriza";
	public static final String RECIBE_PAGO_COMMAND = "confirma";
	// Dibujo de las opciones. 
	private JPanel funcionesCompras = new JPanel();
	/**
	 * The buttons are created in armarOpciones rather than in the constructor, so they stay null
	 * until that method has run.
	 */
	private JButton capturaDatosButton;
	private JButton preautorizacionButton;
    private JButton confirmacionButton;
	/**
	 * Configuracion de cripto.
	 */
	private ConfiguracionCripto configuracionCrypto = null;
	/**
	 * Datos de la respuesta de cripto.
	 */
	private DatosCriptomoneda datosCriptomoneda = null;

	/**
	 * Constructor por defecto.
	 * 
	 * @param frame - Componente principal.
	 * @param vpos - Atributos para realizar los pagos.
	 * @param vposUtility - Objeto padre.
	 */
	public OpcionesCompras( JFrame frame , VPos vpos , SimuladorPayment vposUtility ) {
		// The parent constructor stores frame, vpos and vposUtility first, because the
		// configuration load below reads its path from vpos.
		super( frame , vpos , vposUtility );
		
		// Cargar la configuracion
		try {
			// If loading throws, the error is only logged; configuracionCrypto stays null, and
			// that null is what every later dialog receives.
			configuracionCrypto = new ConfiguracionCripto( vpos.getRutaConfiguracion() );
		} catch( Exception e1 ) {
			log.error( "Cargar configuracion cripto" , e1 );
			
		}
	}

	/* (non-Javadoc)
	 * @see ve.com.megasoft.simuladores.payment.opciones.AbstractOpciones#armarOpciones()
	 */
	@Override
	public JPanel armarOpciones() throws Exception {
        // Opciones para cripto.
        capturaDatosButton = initJButton( "Captura de Datos" , CAPTURA_DATOS_COMMAND );
        // Capture step: its dialog gets only the configuration, not vpos or earlier crypto data.
        capturaDatosButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Clearing first means the append calls on the failure and cancel paths leave only
            	// this run's message in the area.
            	vposUtility.resultado.setText( "" );
            	
                // Capturar los datos
            	dialogoCapturaParmetros = new DialogoParametros( frame , CAPTURA_DATOS_COMMAND , configuracionCrypto );

                // Dialogo fallo.
                if (dialogoCapturaParmetros.getExcDialogo() != null) {
                	// A dialog that holds an exception ends the step here, before
                	// datosCriptomoneda is reassigned, so data from an earlier step is kept.
                	logBuffer = Util.NEWLINE + "Proceso con incidencia" + Util.NEWLINE +
                		dialogoCapturaParmetros.getExcDialogo().getMessage() + Util.NEWLINE;
                	vposUtility.resultado.append( logBuffer );
					return;
				}
                // The data is read before the cancel check, so a cancelled dialog still replaces
                // the stored data with whatever the dialog holds.
                datosCriptomoneda = dialogoCapturaParmetros.getDatosCriptomoneda();
                // Proceso Cancelado.
                if ( dialogoCapturaParmetros.isCancelado() ) {
                	logBuffer = Util.NEWLINE + "Proceso cancelado" + Util.NEWLINE;
                	vposUtility.resultado.append( logBuffer );
					return;
                }
                
        		// Capture output lists the fiat amount but only the crypto type and description,
        		// without a crypto amount or reference.
        		try {
        			// Mostrar la respuesta.
        			logBuffer = Util.NEWLINE +
            				"      Cod. Resp.: " + datosCriptomoneda.getCodRespuesta() + Util.NEWLINE +
            				"     Desc. Resp.: " + datosCriptomoneda.getMensajeRespuesta() + Util.NEWLINE +
            				"            VTID: " + datosCriptomoneda.getVtId() + Util.NEWLINE +
            				"Monto A Pagar: " + Util.NEWLINE +
                    		"         # Monto: " + datosCriptomoneda.getMontoFiat() + Util.NEWLINE +
                    		"          # Tipo: " + datosCriptomoneda.getTipoMonedaFiat() + Util.NEWLINE +
                    		"   # Descripcion: " + datosCriptomoneda.getDescrMonedaFiat() + Util.NEWLINE +
                    		"Monto Criptomoneda: " + Util.NEWLINE +
                    		"          # Tipo: " + datosCriptomoneda.getTipoCriptomoneda() + Util.NEWLINE +
                    		"   # Descripcion: " + datosCriptomoneda.getDescrCriptomoneda() + Util.NEWLINE ;
				} catch (Exception e1) {
					log.error( "Captura de Datos" , e1 );
					// Messages shorter than 4 characters are shown as they are; longer ones are
					// replaced by the response code and description from datosCriptomoneda. For
					// example, a message "05" has length 2 and is printed alone on its line.
					if( e1.getMessage().length() < 4 ) {
						logBuffer = Util.NEWLINE +
								e1.getMessage() + Util.NEWLINE;
					} else {
						logBuffer = Util.NEWLINE +
		    					"   Cod. Resp.: " + datosCriptomoneda.getCodRespuesta() + Util.NEWLINE +
		    					"  Desc. Resp.: " + datosCriptomoneda.getMensajeRespuesta()  ;
					}
				}

        		// setResultado replaces the whole text area with logBuffer instead of appending to
        		// it.
        		setResultado();
            }
        });
        
        // Preautorizacion
        preautorizacionButton = initJButton( "Creacion del Pago" , PREAUTORIZA_COMMAND );
        // Creation step: unlike capture, its dialog also receives vpos and the data stored by the
        // previous step.
        preautorizacionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	vposUtility.resultado.setText( "" );
            	
                // Capturar los datos
            	dialogoCapturaParmetros = new DialogoParametros( frame , PREAUTORIZA_COMMAND , configuracionCrypto ,
            			vpos , datosCriptomoneda );

                // Dialogo fallo.
                if (dialogoCapturaParmetros.getExcDialogo() != null) {
                	logBuffer = Util.NEWLINE + "Proceso con incidencia" + Util.NEWLINE +
                		dialogoCapturaParmetros.getExcDialogo().getMessage() + Util.NEWLINE;
                	vposUtility.resultado.append( logBuffer );
					return;
				}
                // Same order as in capture: the stored data is replaced before the cancel check.
                datosCriptomoneda = dialogoCapturaParmetros.getDatosCriptomoneda();
                // Proceso Cancelado.
                if ( dialogoCapturaParmetros.isCancelado() ) {
                	logBuffer = Util.NEWLINE + "Proceso cancelado" + Util.NEWLINE;
                	vposUtility.resultado.append( logBuffer );
					return;
                }
                
        		try {
        			// Mostrar la respuesta.
        			logBuffer = Util.NEWLINE +
            				"      Cod. Resp.: " + datosCriptomoneda.getCodRespuesta() + Util.NEWLINE +
            				"     Desc. Resp.: " + datosCriptomoneda.getMensajeRespuesta() + Util.NEWLINE +
            				"            VTID: " + datosCriptomoneda.getVtId() + Util.NEWLINE +
            				"Monto A Pagar: " + Util.NEWLINE +
                    		"         # Monto: " + datosCriptomoneda.getMontoFiat() + Util.NEWLINE +
                    		"          # Tipo: " + datosCriptomoneda.getTipoMonedaFiat() + Util.NEWLINE +
                    		"   # Descripcion: " + datosCriptomoneda.getDescrMonedaFiat() + Util.NEWLINE ;
        			// The extra fields depend on the response code held by the VPos object, not
        			// the one in datosCriptomoneda. With "00" the output gains date, time,
        			// sequence, and crypto amount, type, description and reference; any other code
        			// shows only the fiat block.
        			if( vpos.getCodRespuesta().equals( "00" ) ) {
        				logBuffer += Util.NEWLINE + 
        						"       Fecha Txn: " + datosCriptomoneda.getFechaMs() + Util.NEWLINE +
        						"        Hora Txn: " + datosCriptomoneda.getHoraMs() + Util.NEWLINE +
        						"     # Secuencia: " + datosCriptomoneda.getNumSeq() + Util.NEWLINE +
        						"Monto Criptomoneda: " + Util.NEWLINE +
        						"         # Monto: " + datosCriptomoneda.getMontoCriptomoneda() + Util.NEWLINE +
        						"          # Tipo: " + datosCriptomoneda.getTipoCriptomoneda() + Util.NEWLINE +
        						"   # Descripcion: " + datosCriptomoneda.getDescrCriptomoneda() + Util.NEWLINE +
        						"    # Referencia: " + datosCriptomoneda.getReferenciaCripto() + Util.NEWLINE ;
        			}
				} catch (Exception e1) {
					log.error( "Preautorizacion" , e1 );
					// Same short-message rule as capture: under 4 characters the message itself is
					// shown, otherwise the codes from datosCriptomoneda.
					if( e1.getMessage().length() < 4 ) {
						logBuffer = Util.NEWLINE +
								e1.getMessage() + Util.NEWLINE;
					} else {
						logBuffer = Util.NEWLINE +
		    					"   Cod. Resp.: " + datosCriptomoneda.getCodRespuesta() + Util.NEWLINE +
		    					"  Desc. Resp.: " + datosCriptomoneda.getMensajeRespuesta()  ;
					}
				}

				setResultado();
            }
        });
        
        // Confirmation step: it always lists every crypto field, including amount, reference,
        // date, time and sequence.
        confirmacionButton = initJButton( "Confirmación del Pago" , RECIBE_PAGO_COMMAND ) ;
        confirmacionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	vposUtility.resultado.setText( "" );
            	
                // Capturar los datos
            	dialogoCapturaParmetros = new DialogoParametros( frame , RECIBE_PAGO_COMMAND , configuracionCrypto ,
            			vpos , datosCriptomoneda );

                // Dialogo fallo.
                if (dialogoCapturaParmetros.getExcDialogo() != null) {
                	logBuffer = Util.NEWLINE + "Proceso con incidencia" + Util.NEWLINE +
                		dialogoCapturaParmetros.getExcDialogo().getMessage() + Util.NEWLINE;
                	vposUtility.resultado.append( logBuffer );
					return;
				}
                // Same order as the other steps: the stored data is replaced before the cancel
                // check.
                datosCriptomoneda = dialogoCapturaParmetros.getDatosCriptomoneda();
                // Proceso Cancelado.
                if ( dialogoCapturaParmetros.isCancelado() ) {
                	logBuffer = Util.NEWLINE + "Proceso cancelado" + Util.NEWLINE;
                	vposUtility.resultado.append( logBuffer );
					return;
                }
                
        		try {
        			// Mostrar la respuesta.
        			logBuffer = Util.NEWLINE +
            				"      Cod. Resp.: " + datosCriptomoneda.getCodRespuesta() + Util.NEWLINE +
            				"     Desc. Resp.: " + datosCriptomoneda.getMensajeRespuesta() + Util.NEWLINE +
            				"            VTID: " + datosCriptomoneda.getVtId() + Util.NEWLINE +
            				"Monto A Pagar: " + Util.NEWLINE +
                    		"         # Monto: " + datosCriptomoneda.getMontoFiat() + Util.NEWLINE +
                    		"          # Tipo: " + datosCriptomoneda.getTipoMonedaFiat() + Util.NEWLINE +
                    		"   # Descripcion: " + datosCriptomoneda.getDescrMonedaFiat() + Util.NEWLINE +
                    		"Monto Criptomoneda: " + Util.NEWLINE +
                    		"         # Monto: " + datosCriptomoneda.getMontoCriptomoneda() + Util.NEWLINE +
                    		"          # Tipo: " + datosCriptomoneda.getTipoCriptomoneda() + Util.NEWLINE +
                    		"   # Descripcion: " + datosCriptomoneda.getDescrCriptomoneda() + Util.NEWLINE +
                    		"    # Referencia: " + datosCriptomoneda.getReferenciaCripto() + Util.NEWLINE +
                    		"       Fecha Txn: " + datosCriptomoneda.getFechaMs() + Util.NEWLINE +
                    		"        Hora Txn: " + datosCriptomoneda.getHoraMs() + Util.NEWLINE +
        					"     # Secuencia: " + datosCriptomoneda.getNumSeq() + Util.NEWLINE ;
        			// Again gated on the VPos response code; "00" appends affiliation, terminal,
        			// acquirer, authorizer and batch.
        			if( vpos.getCodRespuesta().equals( "00" ) ) {
        				logBuffer += Util.NEWLINE +
        						"      Afiliación: " + datosCriptomoneda.getAfiliacion() + Util.NEWLINE +
        						"             TID: " + datosCriptomoneda.getTerminal() + Util.NEWLINE +
        						"   Cod. Acquirer: " + datosCriptomoneda.getAuthName() + Util.NEWLINE +
        						"     Autorizador: " + datosCriptomoneda.getNombreAdquriente() + Util.NEWLINE +
        						"          # Lote: " + datosCriptomoneda.getLote() + Util.NEWLINE ;
        			}
				} catch (Exception e1) {
					log.error( "Tarjeta" , e1 );
					// This step branches on the text "VPOS_ERROR" instead of message length:
					// without it the message is shown; with it, the code and description come from
					// vpos rather than datosCriptomoneda.
					if( e1.getMessage().indexOf( "VPOS_ERROR" ) == -1 ) {
						logBuffer = Util.NEWLINE + e1.getMessage() + Util.NEWLINE;
					} else {
						logBuffer = Util.NEWLINE +
		    					"   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE +
		    					"  Desc. Resp.: " + vpos.getMensajeRespuesta()  ;
					}
				}

        		setResultado();
            }
        });

		// Each button goes in column 0 on the next row, so the three get "gridx=0,gridy=0",
		// "gridx=0,gridy=1" and "gridx=0,gridy=2" and stack vertically, anchored WEST with 2-pixel
		// top and bottom and 20-pixel side insets.
		int index = 0;
		// Armar el panel con las opciones. 
		funcionesCompras.setLayout( new GridBagLayout() );
		
		// Botones.
		funcionesCompras.add( capturaDatosButton , 
				UtilFormas.setGridContraints( "gridx=" + "0" + ",gridy=" + index , GridBagConstraints.WEST , new Insets( 2 , 20 , 2 , 20 ) ) );
		index++;
		funcionesCompras.add( preautorizacionButton , 
				UtilFormas.setGridContraints( "gridx=" + "0" + ",gridy=" + index , GridBagConstraints.WEST , new Insets( 2 , 20 , 2 , 20 ) ) );
		index++;
		funcionesCompras.add( confirmacionButton , 
				UtilFormas.setGridContraints( "gridx=" + "0" + ",gridy=" + index , GridBagConstraints.WEST , new Insets( 2 , 20 , 2 , 20 ) ) );

		// The panel is the single instance created with the object, so the returned panel is that
		// same field with the three buttons added.
		return funcionesCompras;
	}

}
