/*
 * Loads an XML document once, from a resource path or a file, and looks up SQL definitions in it
 * by id through XPath. getQuery returns one query's name and text as an XPair, and getSp returns
 * every query of one sp element as a list of XPairs. Ids must be unique: more than one match
 * throws NonUniqueElement.
 */
package b2b.util.xmldb;

import b2b.util.Util;
import b2b.util.log.Message;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XMLquery implements IBase
{
  static Logger logger = LogManager.getLogger(XMLquery.class);

  /**
   * Root of the parsed document. Every lookup runs against it, so the file is read only in the
   * constructor.
   */
  Element root = null;
  private String fileName;

  public XMLquery(String path) throws Exception
  {
    if (logger.isDebugEnabled()) logger.debug(Message.format("parametros (String) path=" + path));
    fileName = path;
    root = (new Document(Util.getInputStreamFromResource(path))).getRoot();
  }

  public XMLquery(File xmlFile) throws Exception
  {
    fileName = xmlFile.getAbsolutePath();
    if (logger.isDebugEnabled()) logger.debug(Message.format("parametros (File) xmlFile="+fileName));
    root = (new Document(xmlFile)).getRoot();
  }

  public ArrayList getSp(String spId) throws Exception
  {
    Elements sps = root.getElements(new XPath("/db/sps/sp[@id='" + spId + "']"));
    if(sps == null)
      throw new Exception("XML Error: No se encontro el sp " + spId + " archivo " + fileName);
    if(sps.size() > 1)
      throw new NonUniqueElement();
    Element sp = sps.next();
    if(sp == null)
      throw new Exception("XML Error: Estructura incorrecta dentro del sp " + spId + " archivo " + fileName);
    Elements querys = sp.getElements(new XPath("./querys/query"));
    if(querys == null || querys.size() < 1)
      throw new Exception("XML Error: Estructura incorrecta en los querys del " + spId + " archivo " + fileName);
    // index 0 is left empty
    ArrayList array = new ArrayList();
    // For example, two query children give [null, pair1, pair2] with size 3, so callers read
    // indexes 1 to size minus 1.
    array.add(null);
    while (querys.hasMoreElements())
    {
      Element query = querys.next();
      // Each XPair holds the text of the query-name child and then the query-value child.
      array.add(new XPair(query.getTextString("query-name"), query.getTextString("query-value")));
      if (logger.isDebugEnabled()) logger.debug(Message.format("agregando query " + query.getTextString("query-value")));
    }
    return array;
  }

  public XPair getQuery(String queryId) throws Exception
  {
    final String METODO = "getQuery";
    // Standalone queries sit under /db/querys, apart from the ones nested in /db/sps/sp/querys
    // that getSp reads.
    Elements querys = root.getElements(new XPath("/db/querys/query[@id='" + queryId + "']"));
    if(querys == null)
      throw new Exception("XML Error: No se encontro el query " + queryId + " archivo " + fileName);
    if(querys.size() > 1)
      throw new NonUniqueElement();
    Element query = querys.next();
    if(query == null)
      throw new Exception("XML Error: Estructura incorrecta dentro del query " + queryId + " archivo " + fileName);
    // Pairs are built the same way as in getSp: name first, then value.
    return new XPair(query.getTextString("query-name"), query.getTextString("query-value"));
  }

  @Override
  public String toString()
  {
    return "XMLquery=" + fileName;
  }
}
