/*
 * Carries the data of one transaction for display or printing: card or cheque identity, holder,
 * payment mode, amounts and a plan description. Fields default to empty strings, pan to "0", monto
 * to "0.00" and fecha to the creation time. The constructors fill different subsets: card only,
 * cheque and account, a full set of card and amount values, or card plus a numeric plan code that
 * selects a plan name and a formatted text from ConfiguracionVP. descPlan and textoPlan have no
 * setters, so only that plan constructor fills them. Several getters turn null into an empty
 * string and store it.
 */
package ve.com.megasoft.bean;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.util.Util;

public class Mensaje {
		
	private static final Logger log = LogManager.getLogger(Mensaje.class);
	/**
	 * Default "0"; the cheque constructor overwrites it with the cheque number.
	 */
	private String pan = "0";
	private String cheque = "";
	private String secOrig = "";
	private String nombre = "";
	private String cedula = "";
	private String fechaVenc = "";
	private String modoPago = "";
	private String tipoTarjeta = "";
	private String tipo = "";
	private String tipoCuentaCards = "";
	private String descPlan = "";
	/**
	 * Set to the instant the object is built unless setFecha replaces it.
	 */
	private Date fecha = new Date();
	private String nombrePrograma = "";
	private String tituloPrograma = "";
	private String origAuthId = "";
	private String textoPlan = "";
	private String panEncriptado = "";
	private int transcode = 0;
	private String numeroCuenta = "";
	private String cuentaSinEnm = "";
	private String monto = "0.00";
	private String montoDescuento = "";
	private String montoDiferencia = "";
	private String montoCanje = "";
			
	
	/*
	 * Constructores
	 */
	public Mensaje() {
		
	}
	/**
	 * Asigna la descripcion y el texto del plan segun tipoPlan
	 * @param pan
	 * @param nombre
	 * @param fechaVenc
	 * @param tipoTarjeta
	 * @param tipoPlan
	 * @param sistema
	 */
	public Mensaje(String pan, String nombre, String fechaVenc, char tipoTarjeta, 
			   String tipoPlan, ConfiguracionVP sistema) {
				this.pan = pan;
				this.nombre = nombre;
				this.fechaVenc = fechaVenc;
				// The one-character card type is kept as a string.
				this.tipoTarjeta = Character.toString(tipoTarjeta);
				try {
					// Plan codes map as: 0 ROTATIVO, 2 "3 CUOTAS", 4 through 34 CUOTAS FIJAS, 40
					// MESES DE GRACIA. Others such as 1, 3 or 35 leave the description and the
					// text empty. For "12" the text comes from sistema.getFijo().
					int plan = Integer.parseInt(tipoPlan);
					if (plan == 0) {
						descPlan = "ROTATIVO";
						textoPlan = sistema.getRotativo();
					} else if (plan == 2) {
						descPlan = "3 CUOTAS";
						textoPlan = sistema.getTrimestral();
					} else if (plan > 3 && plan < 35) {
						descPlan = "CUOTAS FIJAS";
						textoPlan = sistema.getFijo();
					} else if (plan == 40) {
						descPlan = "MESES DE GRACIA";
						textoPlan = sistema.getMesesGracia();
					} else {
						descPlan = "";
					}
					// Non-empty plan text is passed through Util.formatMsg with width 33 and 'L',
					// and then two Util.NEWLINE are appended.
					if (!textoPlan.equals(""))
						textoPlan = Util.formatMsg(textoPlan, " ", 33, 'L') + Util.NEWLINE + Util.NEWLINE;
				} catch (NumberFormatException e) {
					descPlan = "";
					tipoPlan = "";
				}
			}

	public Mensaje(String pan, String nombre, String fechaVenc) {
		this.pan = pan;
		this.nombre = nombre;
		this.fechaVenc = fechaVenc;
	}
	public Mensaje(String cheque, String numeroCuenta) {
		this.cheque = cheque;
		pan = cheque; // Quemando cheque a pan que son diferentes pero me sirve para 
					  // meter en el campo pan
		this.numeroCuenta = numeroCuenta;
	}
	/**
	 * Stores each argument as given, nulls included; the getters that check for null turn those
	 * into empty strings. cedula, monto and the other fields not passed keep their defaults.
	 */
	public Mensaje(
		String pan,
		String cheque,
		String secOrig,
		String nombre,
		String fechaVenc,
		String modoPago,
		String tipoTarjeta,
		String origAuthId,
		String montoDescuento,
		String montoDiferencia,
		String nombrePrograma) {
			this.pan = pan;
			this.cheque = cheque;
			this.secOrig = secOrig;
			this.nombre = nombre;
			this.fechaVenc = fechaVenc;
			this.modoPago = modoPago;
			this.tipoTarjeta = tipoTarjeta;
			this.origAuthId = origAuthId;
			this.montoDescuento = montoDescuento;
			this.montoDiferencia = montoDiferencia;
			this.nombrePrograma = nombrePrograma;
		}

	/*
	 * MetodosGet & Set
	 */

	public String getCheque() {
		// Null becomes an empty string and is stored, so callers of these getters never receive
		// null.
		if (cheque == null)
			cheque = "";
		return cheque;
	}
	
	public String getFechaVenc() {
		if (fechaVenc == null)
		fechaVenc = "";
		return fechaVenc;
	}
	
	public String getModoPago() {
		if (modoPago == null)
		modoPago = "";
		return modoPago;
	}
	
	public String getNombre() {
		if (nombre == null)
		nombre = "";
		return nombre;
	}
	
	public String getPan() {
		if (pan == null)
		pan = "";
		return pan;
	}
	
	public String getSecOrig() {
		if (secOrig == null)
		secOrig = "";
		return secOrig;
	}
	
	public String getTipoTarjeta() {
		if (tipoTarjeta == null)
		tipoTarjeta = "";
		return tipoTarjeta;
	}
	
	public void setCheque(String string) {
		cheque = string;
	}
	public void setFechaVenc(String string) {
		fechaVenc = string;
	}
	public void setModoPago(String string) {
		modoPago = string;
	}
	public void setNombre(String string) {
		nombre = string;
	}
	public void setPan(String string) {
		pan = string;
	}
	public void setSecOrig(String string) {
		secOrig = string;
	}
	public void setTipoTarjeta(String string) {
		tipoTarjeta = string;
	}

	/**
	 * Returns the stored Date object itself, so changing it changes this message's date.
	 */
	public Date getFecha() {
		return fecha;
	}

	public String getTipo() {
		return tipo;
	}

	public void setFecha(Date date) {
		fecha = date;
	}

	public void setTipo(String string) {
		tipo = string;
	}

	public String getMonto() {
		return monto;
	}

	public void setMonto(String string) {
		monto = string;
	}
	
	/**
	 * Empty unless the plan constructor matched a known plan code.
	 */
	public String getDescPlan() {
		return descPlan;
	}

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	public String getMontoDescuento() {
		return montoDescuento;
	}

	public void setMontoDescuento(String montoDescuento) {
		this.montoDescuento = montoDescuento;
	}

	public String getMontoDiferencia() {
		return montoDiferencia;
	}

	public void setMontoDiferencia(String montoDiferencia) {
		this.montoDiferencia = montoDiferencia;
	}

	public String getNombrePrograma() {
		return nombrePrograma;
	}

	public void setNombrePrograma(String nombrePrograma) {
		this.nombrePrograma = nombrePrograma;
	}
	/**
	 * @return Returns the tituloPrograma.
	 */
	public String getTituloPrograma() {
		return tituloPrograma;
	}
	/**
	 * @param tituloPrograma The tituloPrograma to set.
	 */
	public void setTituloPrograma(String tituloPrograma) {
		this.tituloPrograma = tituloPrograma;
	}

	public String getOrigAuthId() {
		return origAuthId;
	}

	public String getTextoPlan() {
		return textoPlan;
	}

	public String getPanEncriptado() {
		return panEncriptado;
	}
	/**
	 * @param panEncriptado The panEncriptado to set.
	 */
	public void setPanEncriptado(String panEncriptado) {
		this.panEncriptado = panEncriptado;
	}
	public int getTranscode() {
		return transcode;
	}

	public void setTranscode(int transcode) {
		this.transcode = transcode;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}
	/**
	 * @return the cuentaSinEnm
	 */
	public String getCuentaSinEnm() {
		return cuentaSinEnm;
	}

	/**
	 * @param cuentaSinEnm the cuentaSinEnm to set
	 */
	public void setCuentaSinEnm(String cuentaSinEnm) {
		this.cuentaSinEnm = cuentaSinEnm;
	}

	/**
	 * @return the montoCanje
	 */
	public String getMontoCanje() {
		return montoCanje;
	}

	/**
	 * @param montoCanje the montoCanje to set
	 */
	public void setMontoCanje(String montoCanje) {
		this.montoCanje = montoCanje;
	}

	/**
	 * @return the tipoCuentaCards
	 */
	public String getTipoCuentaCards() {
		return tipoCuentaCards;
	}

	/**
	 * @param tipoCuentaCards the tipoCuentaCards to set
	 */
	public void setTipoCuentaCards(String tipoCuentaCards) {
		this.tipoCuentaCards = tipoCuentaCards;
	}


}
