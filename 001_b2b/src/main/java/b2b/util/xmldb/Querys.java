package b2b.util.xmldb;

/**
 * Both statements take the table name as their only parameter, bound at index 1.
 */
public interface Querys
{
  //incrementa la secuencia
  public final static String INC_SECUENCIA = "Update sequence_numbers "+
  															 " set next_id = next_id + 1"+
  															 " where table_name = ?" ;

  //obtiene el siguiente número de la secuencia
  public final static String GET_SECUENCIA = "Select next_id "+
  															 "from sequence_numbers "+
  															 " where table_name = ?";
}
