package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel que muestra mensajes de notificacion sin necesidad de agregar o remover componentes visuales 
 */
public class JNotificacion extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField tf1; // Usado para mostrar la notificacion
    private Color defaultColor;
    private boolean customizable = false;
    
    /**
     * Constructor del panel con inicializacion de ancho de caracteres
     * @param pColor Color de fondo del panel. Null para default
     * @param pColumnNumber Numero de columnas del campo de texto
     */
    public JNotificacion(Color pColor, int pColumnNumber) {
        this.tf1 = new JTextField("", pColumnNumber);
        this.initNotificacion(pColor);
    }

    /**
     * Constructor del panel con inicializacion de ancho en pixeles
     * @param pColor Color del panel
     * @param pWidth Ancho total en pixeles
     * @param pHeight Alto total en pixeles
     */
    public JNotificacion(Color pColor, int pWidth, int pHeight) {
        this.tf1 = new JTextField("");
        this.tf1.setPreferredSize(new Dimension(pWidth, pHeight));
        this.initNotificacion(pColor);
    }

    /**
     * Metodo usado para establecer el texto de notificacion
     * @param pText Texto a mostrar
     */
    public void setNotificacion(String pText) {
        this.tf1.setText(pText);
        // Unless customizable, showing text turns field and panel black; deleteNotificacion
        // restores defaultColor. Customizable panels keep whatever colours the caller sets.
        if(!this.customizable){
        	this.tf1.setBackground(Color.BLACK);
        	this.setBackground(Color.BLACK);
        }
    }
    
    /**
     * Metodo utilizado para limpiar el texto de notificacion
     */
    public void deleteNotificacion() {
        this.tf1.setText("");
        if(!this.customizable){
        	this.tf1.setBackground(defaultColor);
        	this.setBackground(defaultColor);
        }
    }
    
    /**
     * Metodo para inicializar el panel
     * @param pColor Color de fondo del panel. Null para default
     */
    private void initNotificacion(Color pColor) {
    	// Null falls back to the background of a fresh JLabel, the look-and-feel default.
    	if(pColor == null)
    		this.defaultColor = (new JLabel()).getBackground();
    	else
    		this.defaultColor = pColor;
    	this.tf1.setEditable(false);
        // The field is disabled, so its text is drawn in the disabled text colour set below, not
        // the foreground.
        this.tf1.setEnabled(false);
        this.tf1.setBackground(this.defaultColor);
        this.tf1.setDisabledTextColor(Color.LIGHT_GRAY);
        this.tf1.setBorder(null);
        // These bounds only take effect when the parent has no layout manager.
        this.setBounds(new Rectangle(0, 0, 500, 2));
        this.setLayout(new BorderLayout());
        // WEST keeps the field at its preferred width instead of stretching it across the panel.
        this.add(tf1, BorderLayout.WEST);
    }
    
    public JTextField getInputText() {
		return tf1;
	}
    
	public boolean isCustomizable() {
		return customizable;
	}
	
	public void setCustomizable(boolean customizable) {
		this.customizable = customizable;
	}
}
