package ve.com.megasoft.cambio.formas.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.cambio.util.TimerInactividadCambio;

/**
 * Key listener for a text field that restarts the inactivity timer on each keystroke, with special
 * handling for Backspace, Clear and Delete.
 */
public class ProcesoTeclado extends  KeyAdapter{


    private JTextField field;
    private int contClean=0;
    private int maxClean=2;

    public ProcesoTeclado(JTextField ifield){
        this.field=ifield;
    }

  /** Handle the key pressed event from the text field. */
  @Override
  public void keyPressed(KeyEvent e) {
      
	  // The switch below decides whether the key restarts the inactivity timer; a key that does
	  // not leaves it running.
	  
      int key = e.getKeyCode();
      

      switch(key){
    	  
	      /* si selecciono la tecla backspace = 8 */
	      case KeyEvent.VK_BACK_SPACE:{
	    	  
	    	  String text= this.field.getText().trim();    	  
	    	  
	    	  if(text.length()==0){	    	    		  
	    		  //si no hay data, entonces nada que borrar
	    		  TimerInactividadCambio.init();
	    		  break;
	    	  }
	    	  
	    	  // contClean is not reset here. With maxClean = 2, only the first Backspace on
	    	  // non-empty text (1 < 2) restarts the timer; later ones do not until another key is pressed.
	    	  contClean++;
			  
			  if(contClean < maxClean){ // iniciar timer
				  TimerInactividadCambio.init();
			  }	    	  
			  
			  break;
	      }
            
        // Tab falls through into default and so restarts the timer.
        case KeyEvent.VK_TAB: {
        	int i = 0;
        }
        
        
	      // Case order does not matter for default: Clear and Delete below still match their own
	      // labels.
	      default:{
	    	  contClean = 0;
	    	  TimerInactividadCambio.init();
	    	  break;
	      } 
	      
	      /* si selecciono la tecla limpiar o suprimir */
	      case KeyEvent.VK_CLEAR:
	      case KeyEvent.VK_DELETE:{
	  		  this.field.setText("");
	    	  
	    	  if(contClean < maxClean){ // iniciar timer
	    		  TimerInactividadCambio.init();
	    	  }	    	  
				 
    		  break;
	  		  	   		          
	      }

      }    
  }
  
}
