package b2b.util;

import java.util.ArrayList;

/** 
 * CLASE PARA MANEJO DE BUFFERS
 *
 * Esta clase maneja un buffer interno de tamaño dado.
 *  y implementa funcionalidades de agregar informacion, extraerla, obtener un
 *  conjunto de ellas a partir de una firma dada, un delimitador en especificio
 *  y el tan afamado getField.
 * 
 * 
 */
public class Buffer {

  /**
   * Circular buffer. idxo is the slot just before the oldest byte and idxf is the slot of the
   * newest. When they are equal, the buffer is either empty or holds bufferSize bytes; bufferFull
   * and bufferEmpty tell which.
   */
  private byte[] buffer = null; // Buffer interno 
  private int idxo = 0; // base de buffer interno
  private int idxf = 0; // tope de buffer interno
  private int bufferSize = 0; // dimension del buffer
  private boolean bufferFull = false; // Para determinar si el buffer esta lleno
  private boolean bufferEmpty = true; // Para determinar si el buffer esta vacio

  //--------------------------------------------------------------------------------------------
  
  /**
   * Constructor
   *
   * Se toma el paramatro para dar un tamano al buffer
   */
  public Buffer(int size) throws Exception {
    if (size < 1) {
      throw new Exception("Inválida size");
    }

    bufferSize = size;
    buffer = new byte[bufferSize];
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Constructor
   *
   * Se toma el arreglo existente como buffer lleno
   */
  public Buffer(byte[] array) throws Exception {
    // The array is used in place, not copied, and counts as full. Setting both indexes to the last
    // slot makes the first read start at index 0. A null array throws NullPointerException.
    bufferSize = array.length;
    buffer = array;
    bufferFull = true;
    bufferEmpty = false;
    idxo = bufferSize - 1;
    idxf = idxo;
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * 
   * Agrega el array de bytes al buffer
   * WARNING: Este procedimiento puede regresar un indice diferente a array.length
   */
  public int add(byte[] array) {
    // Returns how many bytes were stored. It stops at the first byte that does not fit, so a short
    // count means the buffer filled. null stores nothing.
    if(array == null)
      return 0;
    
    int i;
    for (i = 0; i < array.length; i++) {
      if (this.add(array[i]) == false) {
        break;
      }
    }
    return i;
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Agrega el byte al buffer
   */
  synchronized public boolean add(byte unbyte) {
    if (bufferFull) {
      return false;
    }

    bufferEmpty = false;

    // Advance first, then write, so idxf always points at the newest byte. Reaching idxo means
    // every slot is taken, e.g. four adds into a size-4 buffer.
    idxf = ++idxf % bufferSize;
    if (idxf == idxo) {
      bufferFull = true;
    }

    buffer[idxf] = unbyte;
    
    return true;
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Toma size bytes de la cola del buffer
   *
   * WARNING:  Retorna null si el buffer está vacio o no contiene suficientes datos
   */
  synchronized public byte[] sub(int size) {
    byte temp[] = null;
    
    // Asking for more than is stored gives null and consumes nothing. A request of 0 gives an
    // empty array when data is present, but null on an empty buffer.
    if (bufferEmpty || (size > getDataSize())) {
      return null;
    }

    temp = new byte[size];

    if (size == 0) {
      return temp;
    }

    bufferFull = false;

    for (int j = 0; j < size; j++) {
      idxo = ++idxo % bufferSize;
      if (idxf == idxo) {
        bufferEmpty = true;
      }
      temp[j] = buffer[idxo];
    }

    return temp;
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Se substrae del buffer todo el conjunto de bytes hasta
   * encontrar un caracter de marca, la información es consumida
   * y la marca se incluye en la salida
   *
   * WARNING:
   * Si el buffer está vacio retorna null, Si no se encuentra la marca
   * retorna null
   */
  synchronized public byte[] sub(byte[] marca) {
    return sub(marca, true);
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Se substrae del buffer todo el conjunto de bytes hasta
   * encontrar un caracter de marca, boolean indica si la marca se incluye
   * o no en la salida; la marca siempre se consume del buffer
   *
   * WARNING:
   * Si el buffer está vacio retorna null, Si no se encuentra la marca
   * retorna null, Si la marca se encuentra al principio del buffer
   * y no se incluye, retorna un array de tamaño 0
   */
  synchronized public byte[] sub(byte[] marca, boolean addMarca) {
    // Scans from the oldest byte and stops at the newest. marca must hold at least one byte. Data
    // and mark are consumed only when the mark is found; otherwise the buffer is untouched.
    if (bufferEmpty) {
      return null;
    }
    
    byte[] tmp = null;

    int i = 0;
    int idxt = idxo;
    for (int j = 0; j < bufferSize; j++) {
      idxt++;
      idxt %= bufferSize;

      if (buffer[idxt] == marca[i]) {
        if (i == marca.length - 1) {
          if(addMarca)
            return sub(j + 1);
          else {
            // j + 1 counts bytes up to and including the mark's last byte. For example, "ab|c"
            // with mark "|" ends at j = 2: with the mark 3 bytes are taken; without it 2 are taken
            // and the mark is then discarded.
            tmp = sub(j + 1 - marca.length);
            sub(marca.length);
            return tmp;
          }
        } else {
          i++;
        }
      } else {
        idxt = (idxt - i + bufferSize) % bufferSize;
        j -= i;
        i = 0;
      }
      if (idxf == idxt) {
        break;
      }
    }
    return null;
  }

  //--------------------------------------------------------------------------------------------
   
  /** Regresa los bloques de bytes delimitados por una marca, la marca es excluida
   *
   * ArrayList - Lista de arreglos de bytes delimitados por la marca; el resto
   *                   del buffer se agrega como ultimo bloque
   */
  public ArrayList split(byte[] marca) {

    //Bloque a regresar
    byte[] bloque = null;
    // Marks are dropped. Two consecutive marks yield an empty block, and bytes after the last mark
    // form the final block. The buffer ends up empty.
    int len = 0;

    //Tabla a regresar con los bloques leidos
    ArrayList tabla = new ArrayList();

    //Iteración extrayendo la información 
    while ((bloque = sub(marca, false)) != null) {
      tabla.add(bloque);
    }

    //Extracción de la información restante
    if ( (len = getDataSize()) > 0 )
      tabla.add(sub(len));
      
    return tabla;
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Extrae del buffer el siguiente campo delimitado por la marca, sin incluirla.
   *
   * Si la marca está al principio regresa null; si no se encuentra la marca
   * regresa el resto del buffer
   */
  public byte[] getField(byte[] marca) {
    // null has two meanings: an empty buffer, or an empty field whose mark was still consumed.
    // Without a mark, the rest of the buffer is returned.
    byte[] tmp = null;
    int len = 0;
    
    tmp = sub(marca, false);
    if( tmp == null ) {
      //Al buffer le falta una marca, probablemente es el ultimo campo
      if ( (len = getDataSize()) > 0 )
        tmp = sub(len);

    } else if( tmp.length == 0 )
      tmp = null;

    return tmp;
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Obtiene el número de bytes contenidos en el buffer interno
   */
  public int getDataSize() {
    // Example: bufferSize 8, idxo 6, idxf 2 gives 8 + (2 - 6) = 4 bytes.
    int s = idxf - idxo;
    if( s > 0 )
      return s;
    else if( s < 0)
        return bufferSize + s;
    else if ( bufferFull )
        return bufferSize; // Calcula informacion hasta el final del array
  
    return 0;
  }

  //--------------------------------------------------------------------------------------------
  
  /**
   * Obtiene todo el conjunto de datos sin retirarlos del buffer
   */
  public byte[] getData() {
    // Reads everything out and writes it back, leaving the same bytes in the same order. The
    // method is not synchronized as a whole, so another thread may act between the two steps.
    // Returns null when empty.
    byte[] temp = null;
    int size = getDataSize();
    
    if (size > 0) {
      temp = sub(size);
      add(temp);
    }

    return temp;
  }
}
