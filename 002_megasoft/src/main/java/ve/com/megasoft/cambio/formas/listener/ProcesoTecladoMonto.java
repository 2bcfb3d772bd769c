/*
 * Restarts the inactivity timer as keys are pressed in an amount field. Backspace on blank text
 * does nothing; Backspace on other text and Delete/Clear restart the timer only while contClean is
 * below maxClean, and any other key always restarts it.
 */
package ve.com.megasoft.cambio.formas.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.cambio.util.TimerInactividadCambio;

public class ProcesoTecladoMonto extends  KeyAdapter{


    private JTextField field;
    private int contClean=0;
    private int maxClean=2;

    public ProcesoTecladoMonto(JTextField ifield){
        this.field=ifield;
    }

  /** Handle the key pressed event from the text field. */
  @Override
  public void keyPressed(KeyEvent e) {
      
	  String data= this.field.getText();
      int key = e.getKeyCode();
      

      switch(key){
    	  
      /* si selecciono la tecla backspace = 8 */
      case KeyEvent.VK_BACK_SPACE:{
        	  
    	  String text= this.field.getText().trim();    	  
    	  
    	  if(text.length()==0){	    	    		      		    	    		  
    		  break;
    	  }
    	  
    	  // contClean is never reset in this class, so only the first Backspace on non-blank text
    	  // restarts the timer (1 < 2); the second reaches 2 and stops it.
    	  contClean++;
		  
		  if(contClean < maxClean){ // iniciar timer
			  TimerInactividadCambio.init();
		  }	    	  
		  
		  break;
      }
            
      
      /* si selecciono la tecla limpiar o suprimir */
      case KeyEvent.VK_CLEAR:
      case KeyEvent.VK_DELETE:{
  		  // Delete and Clear leave "1" in the field, not an empty string.
  		  this.field.setText("1");
    	  
    	  if(contClean < maxClean){ // iniciar timer
    		  TimerInactividadCambio.init();
    	  }	    	  
			 
		  break;
	  		  	   		          
      }
      
      default:{    	  	    	    	  	    	  	    	   
    	  TimerInactividadCambio.init();
    	  break;
	      } 

      }    
  }
  
}
