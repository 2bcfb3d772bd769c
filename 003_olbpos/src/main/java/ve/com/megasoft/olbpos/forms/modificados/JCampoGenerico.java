/*
 * An abstract formatted text field that listens to its own mouse and key events. A click can open
 * the shared virtual keyboard, set up with the field's name, keyboard type and mask. A key release
 * either moves focus on Enter or notifies the inactivity timer. Subclasses set tipoTecladoVirtual
 * and may install a mask with setMascara before the keyboard is opened.
 */
package ve.com.megasoft.olbpos.forms.modificados;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import ve.com.megasoft.olbpos.beans.DatosTeclado;
import ve.com.megasoft.olbpos.forms.TecladoVirtual;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.util.TimerInactividadOlbPos;

public abstract class JCampoGenerico extends JFormattedTextField 
	implements MouseListener, KeyListener {
	  
	private static final long serialVersionUID = 5621513253469237825L;
	 protected MaskFormatter mascara = null;
	/**
	 * Keyboard type passed to TecladoVirtual; stays 0 unless a subclass assigns it, as JCampoMonto
	 * does.
	 */
	protected int tipoTecladoVirtual = 0;
	
	/**
	 * This constructor registers neither listener, so clicks and key releases are handled only for
	 * fields built with the no-argument constructor.
	 */
	public JCampoGenerico(String titulo, int columnas) {
		  super();
		  setColumns(columnas);
		  setText(titulo);
	}
	
	public JCampoGenerico()
	{
		addMouseListener(this);
		addKeyListener(this);
	}
	
	/**
	 * If the pattern is invalid, the exception is printed and the current formatter is kept. The
	 * protected mascara field is set only for a valid pattern, so on failure the virtual keyboard
	 * still receives its previous value.
	 */
	public void setMascara(String mascara)
	{
		try {
			MaskFormatter displayMascara = new MaskFormatter(mascara);
			 DefaultFormatterFactory currFactory = new DefaultFormatterFactory(displayMascara);
			 setFormatterFactory(currFactory);
			 this.mascara = displayMascara;
			 
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
		// The keyboard opens only when the TECLADO_VIRTUAL parameter is exactly "1"; a null field
		// name is sent as an empty string.
		if(ControladorOlb.getValorParametro("TECLADO_VIRTUAL").equals("1"))
		{
			DatosTeclado dt = new DatosTeclado(true, true, true, null, 0);
			TecladoVirtual tv = TecladoVirtual.getInstance(true, dt, getName() == null ? "" : getName(), tipoTecladoVirtual, this, mascara);
			if(!tv.isVisible())
				tv.setVisible(true);
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Enter moves focus to the next component and skips the inactivity timer call; every other
		// released key calls it.
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			nextFocus();
		}
		else
		{
			TimerInactividadOlbPos.initFormaAppl();
		}
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
		
	}
}
