/*
 * Base dialog for the extended flow that fills two image maps for form fields and styles the
 * header labels. cargaImagenesAyuda first loads every configured image into listaImagenes under
 * its own key, then picks one image per field listed in the resource bundle and stores it in
 * imagenes. armarEncabezado writes a value into the header label that matches a field name.
 * actionOK never accepts here, so subclasses that need an OK action override it.
 */
package ve.com.megasoft.cards.formas;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;

public class AbstractDialogoAmpliado extends AbstractDialogoBase {

	private static final long serialVersionUID = -6789073727813791887L;

	private static final Logger log = LogManager.getLogger(AbstractDialogoAmpliado.class);

	public AbstractDialogoAmpliado(JFrame parent, ConfiguracionVU configuracion, DatosCards datosCards,
			String tipoProceso) {
		super(parent, configuracion, tipoProceso, datosCards);

	}

	public AbstractDialogoAmpliado(JFrame parent, ConfiguracionVU configuracion, ConfiguracionVP sistConfiguracion,
			DatosCards datosCards, boolean indicaSA, boolean anula) {

		super(parent, configuracion, sistConfiguracion, datosCards, indicaSA);

	}

	@Override
	protected boolean actionOK() {
		return false;
	}

	protected void cargaImagenesAyuda() {
		int i = 0;
		String claveImagen = "";
		String campo;
		String[] tokens;
		// The count comes from section "camposAsistente", key "cantCampos"; when the key is absent
		// the default "0" makes the loop run zero times.
		int cantCampos = new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0"));
		campo = "";
		for (i = 0; i < cantCampos; i++) {
			try {
				// Each entry "campo1", "campo2", … is read as "key,imagePath"; an entry without a
				// comma throws on tokens[1], and that entry is only logged by index and skipped.
				campo = configuracion.getVposAmpliado().getString("camposAsistente",
						"campo" + String.valueOf(i + 1), "0");
				tokens = campo.split(",");
				ImageIcon imagenAux = new ImageIcon(tokens[1]);
				listaImagenes.put(tokens[0], imagenAux);
			} catch (Exception e) {
				log.error("pos " + i);
			}
		}

		// imagenes aplicadas a campos
		i = 0;
		claveImagen = "";
		// The loop reads entries 1 to window.campos − 1: with window.campos = 5, maxRef is 4 and
		// keys "1.campo" to "4.campo" are read.
		int maxRef = Integer.parseInt(resources.getString("window.campos")) - 1;
		for (i = 0; i < maxRef; i++) {
			try {
				campo = resources.getString(i + 1 + ".campo");
				claveImagen = campo;
				// The two card fields look up the "Cards" variant of their key, so "numeroTarjeta"
				// takes the image stored as "numeroTarjetaCards".
				switch (campo) {
				case "ultDigitosTarjeta":
				case "numeroTarjeta":
					claveImagen = claveImagen + "Cards";
					break;
				default:
					break;
				}
				if (listaImagenes.containsKey(claveImagen)) {
					imagenes.put(campo, listaImagenes.get(claveImagen));
				} else {
					// A field with no image of its own gets the shared "imagenNula" image.
					imagenes.put(campo, listaImagenes.get("imagenNula"));
				}

			} catch (Exception e) {
				// Only the last failure is kept, because each one replaces excDialogo.
				excDialogo = new VPosException(e.getMessage());
			}
		}
		// These two keys are copied by name with no "imagenNula" fallback.
		campo = "vterminalSeleccionado";
		imagenes.put(campo, listaImagenes.get(campo));

		campo = "prepagoBotones";
		imagenes.put(campo, listaImagenes.get(campo));
	}

	/**
	 * An unknown campo matches no case and changes nothing; each matched label gets the theme
	 * font, the value and a 230×26 preferred size.
	 */
	protected void armarEncabezado(String campo, String valor) {

		fo = ThemeMetal.labelFont;

		switch (campo) {
		case "numeroSecuencia":
		case "numeroSecuenciaT":
			eNumeroSecuencia.setFont(fo);
			eNumeroSecuencia.setText(valor);
			eNumeroSecuencia.setPreferredSize(new Dimension(230, 26));
			break;
		case "cedulaIdentidad":
			eCedulaIdentidad.setFont(fo);
			eCedulaIdentidad.setText(valor);
			eCedulaIdentidad.setPreferredSize(new Dimension(230, 26));
			break;
		case "ultDigitosTarjeta":
		case "numeroTarjeta":
		case "numeroTarjetaT":
			ePANTarjeta.setFont(fo);
			ePANTarjeta.setText(valor);
			ePANTarjeta.setPreferredSize(new Dimension(230, 26));
			break;

		case "numeroAutorizacion":
			eNumeroAutorizacion.setFont(fo);
			eNumeroAutorizacion.setText(valor);
			eNumeroAutorizacion.setPreferredSize(new Dimension(230, 26));
			break;
		case "montoCompra":
			eMontoCompra.setFont(fo);
			eMontoCompra.setText(valor);
			eMontoCompra.setPreferredSize(new Dimension(230, 26));
			// Only the amount header also sets lenMonto, to 130.
			lenMonto = 130;
			break;
		case "tipoMonedaT":
		case "tipoCuenta":
			eTipoMoneda.setFont(fo);
			eTipoMoneda.setText(valor);
			eTipoMoneda.setPreferredSize(new Dimension(230, 26));
			break;

		}

	}

}
