package ve.com.megasoft.simuladores.payment.opciones;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.simuladores.payment.SimuladorPayment;
import ve.com.megasoft.simuladores.payment.parametros.DialogoParametros;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.util.Util;

/**
 * Administra las opciones.
 */
abstract public class AbstractOpciones {
	
	/**
	 * Logger for this class.
	 */
	private static final Logger log = LogManager.getLogger( AbstractOpciones.class );
	/**
	 * Componente Principal.
	 */
	protected JFrame frame = null;
	/**
	 * Atributos para realizar los pagos.
	 */
	protected VPos vpos = null;
	
	/**
	 * Objeto padre que administra las funciones.
	 */
	protected SimuladorPayment vposUtility = null;
	
	/**
	 * Dialogo para capturar los parametros de la transaccion de pago.
	 */
	protected DialogoParametros dialogoCapturaParmetros = null;
	/**
	 * Datos de la respuesta del pago.
	 */
	protected String logBuffer = "";
	
	/**
	 * Constructor por defecto.
	 * 
	 * @param frame - Componente principal.
	 * @param vpos - Atributos para realizar los pagos.
	 * @param vposUtility - Objeto padre.
	 */
	public AbstractOpciones( JFrame frame , VPos vpos , SimuladorPayment vposUtility ) {
		// The three references are shared with subclasses, which use them to open dialogs and
		// reach the parent's result area.
		this.frame = frame;
		this.vpos = vpos;
		this.vposUtility = vposUtility;
	}
	
	/**
	 * Dibujar el panel con las opciones.
	 * 
	 * @return JPanel.
	 * @exception Exception.
	 */
	abstract public JPanel armarOpciones() throws Exception;
	
	/**
	 * Inicializar el boton.
	 * 
	 * @param etiqueta - Etiqueta.
	 * @param command - Comando a enviar cuando se presiona el boton.
	 * 
	 * @return JButton.
	 */
	protected JButton initJButton( String etiqueta , String command ) {
        // The label is both the visible text and the component name, so a button can be found by
        // its label.
        JButton jrOpcion = new JButton( etiqueta );

        // The fixed font and 200x35 size keep every option button the same size when stacked in
        // one column.
        jrOpcion.setFont(new Font( "Arial" , Font.BOLD , 10 ));
        jrOpcion.setPreferredSize(new Dimension( 200 , 35 ));
        jrOpcion.setName( etiqueta );
        // Listeners and the parameter dialog both receive this command string, so it must match
        // one of the commands the dialog knows.
        jrOpcion.setActionCommand( command );

        return jrOpcion;
    }
	
	/**
	 * Desplegar en el area de texto los resultados basicos.
	 * 
	 * @param vpos - Objeto con los datos del pago.
	 */
	protected void imprimirResultBase( VPosUniversal vpos ) {
        // Datos basicos de la operacion.
        logBuffer = Util.NEWLINE +
                "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE +
                "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE +
                "     Tipo Txn: " + vpos.getTipoTransaccion() + Util.NEWLINE +
                "    Fecha Txn: " + vpos.getFechaTransaccion() + Util.NEWLINE +
                "     Hora Txn: " + vpos.getHoraTransaccion() + Util.NEWLINE +
                "    Monto Txn: " + vpos.getMontoTransaccion() ;

        // Datos que envia el Payment 
        logBuffer +=          
        		Util.NEWLINE +
        		"  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE +
        		"#Autorización: " + vpos.getNumeroAutorizacion() + Util.NEWLINE +
        		"Cod. Acquirer: " + vpos.getCodigoAdquiriente() + Util.NEWLINE +
        		"  Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE +
        		"       # Lote: " + vpos.getNumeroLote() + Util.NEWLINE +
        		" # Referencia: " + vpos.getNumeroReferencia()  + Util.NEWLINE +
        		"         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE +
        		"   Afiliación: " + vpos.getCodigoAfiliacion() + Util.NEWLINE +
        		"          TID: " + vpos.getTID() + Util.NEWLINE;
    }
	
	/**
	 * Replaces the whole result area with logBuffer, whereas the failure and cancel paths append
	 * to it; call this only after logBuffer holds the full text.
	 */
	protected void setResultado() {
		vposUtility.resultado.setText( logBuffer );
	}

}
