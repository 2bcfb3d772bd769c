/*
 * Runs a credit sale under transcode 187 with processing code 11, a fixed authorizer name and no
 * plan, reusing the whole Credito flow. After the request is built, it labels the stored record
 * with a program name. After processing, it copies the difference and discount amounts from the
 * response into that record.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

public class CreditoBODescuentos extends Credito 
{
    private static final Logger log = LogManager.getLogger(CreditoBODescuentos.class);

    public CreditoBODescuentos(
            String paramVtId,
            int paramNumSeq,
            String paramAmount,
            String paramCvv2,
			String paramcedula,
            String paramAuthId,
            Banda buffBanda,
            ConfiguracionVP paramConfiguracion,
            String paramMode,
            Pinpad tarjeta) throws VPosException 
    {
        
        super( paramVtId, 
                paramNumSeq, 
                paramAmount, 
                paramCvv2,
				paramcedula,
                paramAuthId, 
                buffBanda, 
                paramConfiguracion, 
                "",
                paramMode,
                tarjeta);
		log.info("constructor");
        // These are set after the Credito constructor runs, so they replace its 141, "00" and
        // "Credito" defaults. Ib003 becomes "113000" when the account type is empty.
        transCode = 187;
        tipoTxn = "11";
        descTxn = "";
        authName="P-BodCredit";
    }
    
	@Override
	protected void preEnvio() throws VPosException
	{
        super.preEnvio();
        mensajeReg.setNombrePrograma("BODescuento");
    }

	@Override
	protected void postProceso() throws VPosException 
	{
        super.postProceso();
        // Both amounts come from the host response, reformatted as strings, and the stored name is
        // blanked.
        mensajeReg.setMontoDiferencia(Conversion.formatMontoString(mensajeIso.getMontoDiferencia()));
        mensajeReg.setMontoDescuento(Conversion.formatMontoString(mensajeIso.getMontoDescuento()));
        mensajeReg.setNombre("");
    }
}
