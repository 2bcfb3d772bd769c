/*
 * Shared constants with no methods: int codes for transaction kinds, one-character mode strings,
 * and two-character approval codes with matching cryptogram names.
 */
package ve.com.megasoft.util;

/**
 * Interface fields are implicitly public static final, so implementing classes can use them
 * unqualified.
 */
public interface EMVTypeTransaction {
	public static final int SALE_TRANSACTION = 0;

	public static final int CASHBACK_TRANSACTION = 1;

	public static final int SALE_CASHBACK_TRANSACTION = 9;

	public static final int PSEUDO_TRANSACTION = -1;

	/**
	 * The OLBPos codes are negative, like PSEUDO_TRANSACTION, so they never collide with the sale
	 * and cashback codes.
	 */
	public static final int OLBPos_COMPRA_TRANSACTION = -10;

	public static final int OLBPos_PAGO_TRANSACTION = -11;

	/**
	 * Mode codes are Strings, so compare them with equals, not ==.
	 */
	public final static String modeIb020 = "0";

	public final static String modeIb025 = "5";

	public final static String modeIb028 = "8";

	public final static String modeIb022 = "2";

	public final static String modeIb024 = "4";

	// ARQC
	public final static String typeApproval_ARQC = "10";

	// TC
	public final static String typeApproval_TC = "01";

	// AAC
	public final static String typeApproval_AAC = "00";

	// ARQC
	public final static String ARQC = "ARQC";

	// TC
	public final static String TC = "TC";

	// AAC
	public final static String AAC = "AAC";
}
