/*
 * Adapts any JDBC class named at construction to the DataSource interface. Each constructor loads
 * the class by name, builds it with its no-argument constructor and files it under the first of
 * ConnectionPoolDataSource, DataSource or Driver that it implements; the array constructor first
 * calls setters on it by reflection. When the class matches one of these, exactly one of cpds, ds
 * and d is non-null, and every connection, timeout and log-writer call branches on which one it
 * is. Pooled connections are handed out as logical connections whose physical connection is closed
 * along with them.
 */
package b2b.util.xmldb;

import b2b.util.log.Message;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DSource implements DataSource
{
  static Logger logger = LogManager.getLogger(DSource.class);

  /**
   * Only the Driver path uses these: getConnection passes them to DriverManager. The array
   * constructor fills them from the setURL, setUser and setPassword triples.
   */
  protected String url, user, password;
  /**
   * At most one of these three is non-null; getConnection tests d first, then ds, then cpds.
   */
  protected ConnectionPoolDataSource cpds;
  protected DataSource ds;
  protected Driver d;

  public DSource(String driver, String url, String user, String password) throws Exception
  {
    cpds = null;
    ds = null;
    d = null;

    if (logger.isDebugEnabled()) logger.debug(Message.format("Cargando driver jdbc [" + driver + "]"));
    // The class needs a public no-argument constructor, and a class that can't be found raises
    // ClassNotFoundException out of the constructor.
    Object obj = Class.forName(driver).newInstance();
    // The order of the tests matters: a class that implements both ConnectionPoolDataSource and
    // DataSource is used as a pool source.
    if (obj instanceof ConnectionPoolDataSource)
    	cpds = (ConnectionPoolDataSource) obj;
    else
    if (obj instanceof DataSource)
    	ds = (DataSource) obj;
    else
    if (obj instanceof Driver)
    	d = (Driver) obj;

    if (logger.isDebugEnabled()) logger.debug(Message.format("Conectando con url " + url));
    this.url = url;
    this.user = user;
    this.password = password;    
  }
  
  // args come in triples: setter name, type code, value
  public DSource(String driver, String[] args) throws Exception
  {
    cpds = null;
    ds = null;
    d = null;
    if (logger.isDebugEnabled()) logger.debug(Message.format("Cargando driver [" + driver + "] con " + args.length + " argumentos "));

    for(int x = 0; x < args.length; x++)
    	if (logger.isDebugEnabled()) logger.debug(Message.format("argumentos recibidos [" +args[x] + "]"));

    Object obj = Class.forName(driver).newInstance();
    if (logger.isDebugEnabled()) logger.debug(Message.format("instanciando driver=" + driver));

    Method metodo = null;
    Class[] tipoParametros = new Class[1];
    String nombreMetodo = null;
    Object[] valores = new Object[1];
    // Each pass uses three entries, because x is advanced twice inside the body. args.length must
    // therefore be a multiple of three, or the trailing partial triple makes args[x] throw
    // ArrayIndexOutOfBoundsException. For example, {"setPortNumber", "I", "5000"} calls
    // setPortNumber(int) with 5000.
    for(int x = 0; x < args.length; x++)
    {
      nombreMetodo = args[x];
      if (logger.isDebugEnabled()) logger.debug(Message.format("nombre del metodo [" + nombreMetodo + "]"));
      x++;
      String strClase = args[x];
      x++;
      String strValue = args[x];
      // A plain Driver has no setters: its url and account go to DriverManager in getConnection.
      if (nombreMetodo.equals("setURL")) url = strValue;
      else if (nombreMetodo.equals("setUser")) user = strValue;
      else if (nombreMetodo.equals("setPassword")) password = strValue;
      
      tipoParametros[0] = getClase(strClase);
      if (logger.isDebugEnabled()) logger.debug(Message.format("tipo de argumento [" + tipoParametros[0].getName() + "]"));
      valores[0] = getValor(strClase, tipoParametros[0], strValue);
      if (logger.isDebugEnabled()) logger.debug(Message.format("valor de argumento [" + valores[0] + "]"));

      try
      {
        if (logger.isDebugEnabled()) logger.debug(Message.format("tratando de invocar metodo [" + nombreMetodo + "]"));
      	metodo = obj.getClass().getMethod(nombreMetodo, tipoParametros);
      	metodo.invoke(obj, valores);
      }
      catch (Exception ex)
      {
        logger.error(Message.format("invocando al metodo " + nombreMetodo), ex);
      }
    }
    // The class is sorted only after the setters have run, and the same configured instance is
    // what gets stored.
    if (obj instanceof ConnectionPoolDataSource)
    	cpds = (ConnectionPoolDataSource) obj;
    else
    if (obj instanceof DataSource)
    	ds = (DataSource) obj;
    else
    if (obj instanceof Driver)
    	d = (Driver) obj;
    if (logger.isDebugEnabled()) logger.debug(Message.format("Creado datasource"));

    this.user 		= user;
  	this.password = password;    
  }
  
  /**
   * Turns the text into an object of the type given by the first character of param_type. Numeric
   * codes parse through the wrapper's String constructor and throw NumberFormatException on bad
   * text. C keeps only the first character and throws on an empty value. Z gives true only for
   * "true" in any letter case. L calls the public String constructor of cls. Any other code
   * throws.
   */
  private Object getValor(String param_type, Class cls, String valor) throws Exception
  {
    Object o = null;
    if (logger.isDebugEnabled()) logger.debug(Message.format("Tratando de instanciar objeto tipo [" + param_type + "] usando [" + valor + "] en su constructor"));
    switch(param_type.charAt(0))
    {
      case 66: // 'B'
        o = new Byte(valor); 
        break;
      case 67: // 'C'
        o = new Character(valor.charAt(0)); 
        break;
      case 68: // 'D'
        o = new Double(valor); 
        break;
      case 70: // 'F'
        o = new Float(valor); 
        break;
      case 73: // 'I'
        o = new Integer(valor); 
        break;
      case 74: // 'J'
        o = new Long(valor); 
        break;
      // For L, cls comes from getClase; for example, Ljava.lang.String with value abc builds a new
      // String holding abc.
      case 76: // 'L'
        Constructor con = cls.getConstructor(new Class[] {
          java.lang.String.class
        });
        o = con.newInstance(new Object[] {
          valor
        });
       
        break;
      case 83: // 'S'
        o = new Short(valor); 
        break;
      case 90: // 'Z'
        o = new Boolean(valor);
        break;
      case 69: // 'E'
      case 71: // 'G'
      case 72: // 'H'
      case 75: // 'K'
      case 77: // 'M'
      case 78: // 'N'
      case 79: // 'O'
      case 80: // 'P'
      case 81: // 'Q'
      case 82: // 'R'
      case 84: // 'T'
      case 85: // 'U'
      case 86: // 'V'
      case 87: // 'W'
      case 88: // 'X'
      case 89: // 'Y'
      default:
        logger.warn(Message.format("creando objeto"));
        throw new Exception("tipo de objeto incorrecto");
    }
    
    return o;
  }

  // type codes follow JVM descriptors; 'L' is followed by the class name
  private Class getClase(String param_type) throws Exception
  {
    Class cls = null;
    
    if (logger.isDebugEnabled()) logger.debug(Message.format("Tratando de crear clase [" + param_type + "]"));
    // Array codes are refused up front, because neither this method nor getValor can build an
    // array value.
    if(param_type.startsWith("["))
    {
    	logger.warn(Message.format("parametro no puede ser un arreglo! " + param_type));
      throw new Exception("parametro no puede ser un arreglo! " + param_type);
    }
    switch(param_type.charAt(0))
    {
      case 66: // 'B'
        cls = Byte.TYPE;
        break;
      case 67: // 'C'
        cls = Character.TYPE;
        break;
      case 68: // 'D'
        cls = Double.TYPE;
        break;
      case 70: // 'F'
        cls = Float.TYPE;
        break;
      case 73: // 'I'
        cls = Integer.TYPE;
        break;
      case 74: // 'J'
        cls = Long.TYPE;
        break;
      case 76: // 'L'
        // Everything after L goes to Class.forName unchanged, so it must be a dotted name with no
        // trailing semicolon; for example, Ljava.lang.String loads java.lang.String.
        cls = Class.forName(param_type.substring(1));
        break;
      case 83: // 'S'
        cls = Short.TYPE;
        break;
      case 90: // 'Z'
        cls = Boolean.TYPE;
        break;
      case 69: // 'E'
      case 71: // 'G'
      case 72: // 'H'
      case 75: // 'K'
      case 77: // 'M'
      case 78: // 'N'
      case 79: // 'O'
      case 80: // 'P'
      case 81: // 'Q'
      case 82: // 'R'
      case 84: // 'T'
      case 85: // 'U'
      case 86: // 'V'
      case 87: // 'W'
      case 88: // 'X'
      case 89: // 'Y'
      default:
        logger.warn(Message.format("Tipo de objeto no identificado, debe ser B,C,F,I,J,S,Z,L"));
      	break;
    }
    
    return cls;
  }
  // The physical connection is closed when its logical connection is closed or fails.
  private static Connection conexionLogica(final PooledConnection pc) throws SQLException
  {
    // The listener is registered before pc.getConnection() so that no event is missed. If
    // getConnection itself fails, pc is closed here and the SQLException is rethrown.
    pc.addConnectionEventListener(new ConnectionEventListener()
    {
      public void connectionClosed(ConnectionEvent event) { cerrarFisica(pc); }
      public void connectionErrorOccurred(ConnectionEvent event) { cerrarFisica(pc); }
    });
    try { return pc.getConnection(); }
    catch (SQLException ex) { cerrarFisica(pc); throw ex; }
  }
  private static void cerrarFisica(PooledConnection pc)
  {
    // Close errors are only logged, because this runs inside listener callbacks and on a path that
    // is already throwing.
    try { pc.close(); }
    catch (SQLException ex) { logger.error(Message.format("cerrando conexion"), ex); }
  }
  @Override
  public Connection getConnection() throws SQLException
  {
  	if (logger.isDebugEnabled()) logger.debug(Message.format("get conn"));
    // d only selects this path: DriverManager picks a registered driver by url and does not use d
    // directly. On the pool path, cpds is asked for a fresh PooledConnection on every call.
    if(d != null)
  			return DriverManager.getConnection(url, user, password);
  	else if(ds!=null)
				return ds.getConnection();
  	else
        return conexionLogica(cpds.getPooledConnection());
    
  }
  @Override
  public Connection getConnection(String username, String password)
      throws SQLException
  {
  	if (logger.isDebugEnabled()) logger.debug(Message.format("get conn"));
  // The given account replaces the stored user and password for this call only; the Driver path
  // still uses the stored url.
  if(d != null)
  	return DriverManager.getConnection(url, username, password);
  else if(ds!=null)
    return ds.getConnection(username, password);
  else
    return conexionLogica(cpds.getPooledConnection(username, password));
  }
  /**
   * Timeout and log writer go to ds or cpds, whichever was set, and to DriverManager
   * otherwise.
   */
  @Override
  public int getLoginTimeout() throws SQLException
  {
    if (ds != null) return ds.getLoginTimeout();
    if (cpds != null) return cpds.getLoginTimeout();
    return DriverManager.getLoginTimeout();
  }
  @Override
  public PrintWriter getLogWriter() throws SQLException
  {
    if (ds != null) return ds.getLogWriter();
    if (cpds != null) return cpds.getLogWriter();
    return DriverManager.getLogWriter();
  }
  @Override
  public void setLoginTimeout(int seconds) throws SQLException
  {
    // In Driver mode the timeout and log writer are DriverManager's JVM-wide settings, so changing
    // them affects every DriverManager connection, not just this source's.
    if (ds != null) ds.setLoginTimeout(seconds);
    else if (cpds != null) cpds.setLoginTimeout(seconds);
    else DriverManager.setLoginTimeout(seconds);
  }
  @Override
  public void setLogWriter(PrintWriter out) throws SQLException
  {
    if (ds != null) ds.setLogWriter(out);
    else if (cpds != null) cpds.setLogWriter(out);
    else DriverManager.setLogWriter(out);
  }
@Override
public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
	// Returns null instead of throwing SQLFeatureNotSupportedException.
	return null;
}
@Override
public <T> T unwrap(Class<T> iface) throws SQLException {
	// Returns null for every interface and does not expose ds, cpds or d.
	return null;
}
@Override
public boolean isWrapperFor(Class<?> iface) throws SQLException {
	// Always false, which agrees with unwrap never returning a wrapped object.
	return false;
}

}
