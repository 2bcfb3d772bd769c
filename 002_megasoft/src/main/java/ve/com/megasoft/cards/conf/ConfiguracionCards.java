package ve.com.megasoft.cards.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;

/**
 * Mantiene la configuración de acceso para Chipcard en un Bean
 *
 */
public class ConfiguracionCards {

    /**
     * Modo de pago correspondiente a Cards
     */
    public static final int modoPayment = 4;
    /**
     * Atributo que contiene el ini con la configuración de cards
     */
    private static IniFile cardsConf;
    /**
     * Indica si la configuración de Cards ya fue cargada
     */
    public static boolean activo = false;
    /**
     * Holds the VPosException from the last failed load. It is not cleared when a later load
     * succeeds, and stays null if loading never failed.
     */
    public static VPosException exc = null;

    /**
     * Insertion-ordered map from section name to enabled flag, filled only by the constructor; it
     * stays empty until a load gets past reading the ini values.
     */
    private static Map<String, Boolean> opciones = new LinkedHashMap<>();
    /**
     * Atributo control de tipo de cuenta
     */
    private static Map<Integer, String> tipoCuentaCards = new LinkedHashMap<Integer, String>();
    /**
     * Atributo control de vuelto
     */
    private static Map<Integer, String> tipoCuentaCardsVuelto = new LinkedHashMap<Integer, String>();
    /**
     * Atributo control de tipo de moneda
     */
    private static Map<String, String> tipoMonedaCards = new LinkedHashMap<String, String>();
    private static Map<String, String> codigoMonedaCards = new LinkedHashMap<String, String>();
    /*Atributos para la validación de la cedula*/
    private static String formatoCedula = new String();
    private static int tipoValor = 0;
    /**
     * Atributo para la plantilla de enmascaramiento del PAN para el caso de Algoritmo
     */
    private static String plantillaPAN = new String();
    /**
     * Imagen del botón comprar
     */
    private static ImageIcon imagenCompra = null;
    /**
     * Imagen del botón imprimir
     */
    private static ImageIcon imagenImprime = null;

    /**
     * Construir objeto con los datos de configuración
     *
     * @param rutaConf Ruta del directorio de configuración
     */
    public ConfiguracionCards(String rutaConf) {
        /*Si ya está cargado simplemente lo vuelvo a devolver*/
        if (activo) {
            // All state is static, so once a load has succeeded, later constructions with any path
            // return without reading anything.
            return;
        }

        try {
            // Only a VPosException is caught below. Parse or index errors in the lists propagate
            // out of the constructor and leave activo false.
            cardsConf = new IniFile(rutaConf + "vposcards.ini");

            /*Cargar administración de tipo de cuenta para los mensajes de compra*/
            String[] tipoCtaCardsAux = cardsConf.getString("parmCardsProcesos", "tipoCuentaCards", "").split(",");
            String[] tipoCtaCardsValor = cardsConf.getString("parmCardsProcesos", "tipoCuentaCardsValor", "").split(",");
            for (int i = 0; i < tipoCtaCardsAux.length; i++) {
                // Names and values are parallel comma lists matched by position, e.g. names
                // "Ahorro,Corriente" with values "1,2" give {1=Ahorro, 2=Corriente}. The values
                // list needs at least as many entries as the names list, and an empty value list
                // fails in parseInt.
                tipoCuentaCards.put(Integer.parseInt(tipoCtaCardsValor[i].trim()), tipoCtaCardsAux[i].trim());
            }

            /*Cargar administración de tipo de cuenta para los mensajes de vuelto*/
            String[] tipoCtaCardsVueltoAux = cardsConf.getString("parmCtaCardsVuelto", "tipoCuentaCardsVuelto", "").split(",");
            String[] tipoCtaCardsVueltoValor = cardsConf.getString("parmCtaCardsVuelto", "tipoCuentaCardsVueltoValor", "").split(",");
            for (int i = 0; i < tipoCtaCardsVueltoAux.length; i++) {
                tipoCuentaCardsVuelto.put(Integer.parseInt(tipoCtaCardsVueltoValor[i].trim()), tipoCtaCardsVueltoAux[i].trim());
            }

		    /*Cargar administración de el tipo de moneda con respecto al tipo de moneda a recolectar*/
            String[] tipoMonedaCardsAux = cardsConf.getString("parmMonedaCardsVuelto", "tipoMonedaCards", "").split(",");
            String[] tipoMonedaCardsValor = cardsConf.getString("parmMonedaCardsVuelto", "tipoMonedaCardsValor", "").split(",");
            // The currency lists are also paired by position; an empty setting produces a single
            // "" to "" entry.
            for (int i = 0; i < tipoMonedaCardsAux.length; i++) {
                tipoMonedaCards.put(tipoMonedaCardsAux[i].trim(), tipoMonedaCardsValor[i].trim());
                // Inverse of the map above; if several names share a code, the last one read wins.
                codigoMonedaCards.put(tipoMonedaCardsValor[i].trim(), tipoMonedaCardsAux[i].trim());
            }

            /*Cargar valores a ser utilizados en la plantilla de validación de la cedula*/
            formatoCedula = cardsConf.getString("parmCardsProcesos", "formatoCedula", "");
            tipoValor = cardsConf.getInt("parmCardsProcesos", "tipoValor", 0);
            /*Cargar valores a ser utilizados en la plantilla de validación de la cedula*/
            formatoCedula = cardsConf.getString("parmCardsProcesos", "formatoCedula", "");
            tipoValor = cardsConf.getInt("parmCardsProcesos", "tipoValor", 0);
            /*Cargar valores a ser utilizados en la plantilla de validación de la cedula*/
            formatoCedula = cardsConf.getString("formatosProcesos", "formatoCedula", "");
            // This read runs last, so the format and type kept come from formatosProcesos, the
            // same section setFormatoCedula writes to.
            tipoValor = cardsConf.getInt("formatosProcesos", "tipoValor", 0);

			/* Plantilla para el enmascaramiento del PAN */
            plantillaPAN = cardsConf.getString("datosAlgoritmoCards", "plantillaPAN", "");

			/*Cargar la imagen del botón comprar y del botón imprimir*/
            imagenCompra = new ImageIcon(rutaConf + "Imagenes/btn_compra.jpg");
            // ImageIcon does not throw for a missing file, so absent images do not stop the load.
            imagenImprime = new ImageIcon(rutaConf + "Imagenes/btn_imprimir.jpg");

            // An option is enabled only when its section's activo is exactly 1; a missing key
            // reads as 0 and disables it.
            int opcionActiva = cardsConf.getInt("CARDS", "activo", 0);
            if (opcionActiva == 1) {
                opciones.put("CARDS", true);
            } else {
                opciones.put("CARDS", false);
            }

            opcionActiva = cardsConf.getInt("CARDS-CONSULTA", "activo", 0);
            if (opcionActiva == 1) {
                opciones.put("CARDS-CONSULTA", true);
            } else {
                opciones.put("CARDS-CONSULTA", false);
            }

            opcionActiva = cardsConf.getInt("GIFTCARDS", "activo", 0);
            if (opcionActiva == 1) {
                opciones.put("GIFTCARDS", true);
            } else {
                opciones.put("GIFTCARDS", false);
            }

            opcionActiva = cardsConf.getInt("CARDS-PIN", "activo", 0);
            if (opcionActiva == 1) {
                opciones.put("CARDS-PIN", true);
            } else {
                opciones.put("CARDS-PIN", false);
            }

            opcionActiva = cardsConf.getInt("CARDS-PROCESOS", "activo", 0);
            if (opcionActiva == 1) {
                opciones.put("CARDS-PROCESOS", true);
            } else {
                opciones.put("CARDS-PROCESOS", false);
            }

            opcionActiva = cardsConf.getInt("CARDS-PROCESOS-PIN", "activo", 0);
            if (opcionActiva == 1) {
                opciones.put("CARDS-PROCESOS-PIN", true);
            } else {
                opciones.put("CARDS-PROCESOS-PIN", false);
            }

            opcionActiva = cardsConf.getInt("CARDS_PAGO_DINERO", "activo", 0);
            if (opcionActiva == 1) {
                opciones.put("CARDS_PAGO_DINERO", true);
            } else {
                opciones.put("CARDS_PAGO_DINERO", false);
            }

            // Set only after every step succeeded. After a failure, a new construction loads again
            // and overwrites entries already put in the maps.
            activo = true;

        } catch (VPosException e) {
			/*Se guarda la excepción encontrada en el proceso de inicio para consultarla con getExc()*/
            exc = e;
        }

    } //Fin ConfiguracionCards

    /**
     * Unknown names, and every name before a successful load, return false instead of null.
     */
    public static Boolean idOpcionActiva(String opcionSeleccionada) {
        if (opciones.containsKey(opcionSeleccionada)) {
            return opciones.get(opcionSeleccionada);
        } else {
            return false;
        }
    }

    /**
     * @return Retorna el archivo de configuración Cards
     */
    public static IniFile getCardsConf() {
        return cardsConf;
    }

    /**
     * @return Retorna el Atributo control de tipo de cuenta
     */
    public static Map<Integer, String> getTipoCuentaCards() {
        return tipoCuentaCards;
    }

    /**
     * @return Retorna el Atributo control de vuelto
     */
    public static Map<Integer, String> getTipoCuentaCardsVuelto() {
        return tipoCuentaCardsVuelto;
    }

    /**
     * @return Retorna el Atributo control de tipo de moneda
     */
    public static Map<String, String> getTipoMonedaCards() {
        return tipoMonedaCards;
    }

    /**
     * @return Retorna el mapa inverso del control de tipo de moneda
     */
    public static Map<String, String> getCodigoMonedaCards() {
        return codigoMonedaCards;
    }

    /**
     * @return Retorna el atributo formatoCedula para validar la cedula de identidad
     */
    public static String getFormatoCedula() {
        return formatoCedula;
    }

    /**
     * @param formatoCedulaEntry Establece el formato de la cedula de identidad
     */
    public static void setFormatoCedula(String formatoCedulaEntry) throws VPosException {
        try {
            /*Colocar el nuevo valor en los parámetros de chipcard*/
            formatoCedula = formatoCedulaEntry;
            //...colocar en el ini
            cardsConf.setString("formatosProcesos", "formatoCedula", formatoCedula);
            // The static field is assigned before the ini write and flush. If either one fails,
            // memory already holds the new format while the file and DatosProcesosCards do not.
            cardsConf.flush();
            //...colocar en la clase estática de parámetros del chipcard
            DatosProcesosCards.setFormatoCedula(formatoCedula);

        } catch (VPosException e) {
			/*Se relanza la excepción con su mensaje*/
            throw new VPosException(e.getMessage());
        }

    } //fin setFormatoCedula

    /**
     * @return Retorna el atributo tipoValor
     */
    public static int getTipoValor() {
        return tipoValor;
    }

    /**
     * @param tipoValorEntry Establece el atributo tipoValor
     */
    public static void setTipoValor(int tipoValorEntry) {
        // Changes only the in-memory value; it is neither written to the ini nor passed to
        // DatosProcesosCards.
        ConfiguracionCards.tipoValor = tipoValorEntry;
    }

    /**
     * @return Plantilla para el enmascaramiento del PAN
     */
    public static String getPlantillaPAN() {
        return plantillaPAN;
    }

    /**
     * @return Imagen del botón comprar
     */
    public static ImageIcon getImagenCompra() {
        return imagenCompra;
    }

    /**
     * @return Imagen del botón imprimir
     */
    public static ImageIcon getImagenImprime() {
        return imagenImprime;
    }

    public static VPosException getExc() {
        return exc;
    }


}
