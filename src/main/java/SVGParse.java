import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxParse;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SVGParse{
   private static final Rexx ZERO = Rexx.toRexx("0");
   private static final Rexx SIGN_AND_POINT = Rexx.toRexx(".+-");
   private static final Rexx EXPONENT_MARKS = Rexx.toRexx(".eE");

   private static final Rexx D_ATTR = new Rexx('d');
   private static final Rexx EMPTY = Rexx.toRexx("");
   // Parse template that splits the title text at ':' into page number and memo UID
   private static final char[] PARSE_TEMPLATE = new char[]{
 '\u0002', '\u0003', ':', ' ',
 'P', '\u0001', '\n', '\u0002',
 '\0', '\u0001', '\0'
      };
   private static final String SOURCE_NAME = "SVGParse.nrx";
   protected short pageNumber;
   protected int memoUid;
   protected Vector coordX = new Vector();
   protected Vector coordY = new Vector();
   protected Vector tempX = new Vector();
   protected Vector tempY = new Vector();
   // "0123456789.+-": characters that may start a number
   protected static final Rexx NUMBER_START_CHARS = ZERO.sequence(new Rexx((byte) 9)).OpCc(null, SIGN_AND_POINT);
   // "0123456789.eE": characters that may continue a number
   protected static final Rexx NUMBER_CHARS = ZERO.sequence(new Rexx((byte) 9)).OpCc(null, EXPONENT_MARKS);

   public  short getPageNumber(){
return pageNumber;
}

   public  int getMemoUid(){
return memoUid;
}

   public  int getCoordCnt(){
return coordX.size();
}

   public  Short[] getCoordX(int n){
return (Short[])coordX.elementAt(n);
}

   public  Short[] getCoordY(int n){
return (Short[])coordY.elementAt(n);
}

   public SVGParse(String fileName)throws SAXException, IOException{
DOMParser parser;

      parser=new DOMParser();
      parser.setEntityResolver(new EntityResolver(){
         public InputSource resolveEntity(String publicId, String systemId){
            return new InputSource(new StringReader(""));
         }
      });
      parser.parse(fileName);
      this.traverse(parser.getDocument());
      return ;
}

   /**
    * Moves the collected points of the current stroke into the coordinate lists.
    */
   public  void addCoordElement(){
      if (this.tempX.size() == 0){
          return;
      }
      Short[] sX= new Short[this.tempX.size()];
      Short[] sY= new Short[this.tempY.size()];
      this.tempX.copyInto(sX);
      this.tempY.copyInto(sY);
      this.tempX.removeAllElements();
      this.tempY.removeAllElements();
      this.coordX.addElement(sX);
      this.coordY.addElement(sY);
      return ;
}

   /**
    * Reads the point pairs of the "d" attribute of a path element; each 'M' command starts a new stroke.
    * @param path the path element
    */
   public  void parsePathElement(Node path){
      String spec_d;
      StringTokenizer st;
      String xPoint;
      String yPoint;
      char c = '\u0000';
      int len;
      int i;
      NamedNodeMap attributes;

      attributes = path.getAttributes();
      if (attributes==null){
            return;
      }
      for (i=0,len= attributes.getLength();len>0;len--,i++){
            if (Rexx.toRexx(attributes.item(i).getNodeName()).OpEq(null, D_ATTR)){
                  spec_d=attributes.item(i).getNodeValue();
                  st=new StringTokenizer(spec_d," \t\r\n,");
                  while(st.hasMoreTokens()){
                        xPoint=st.nextToken();
                        if (new Rexx(xPoint.charAt(0)).datatype(new Rexx('M')).toboolean()) {
                              c=xPoint.charAt(0);
                              xPoint=xPoint.substring(1);
                              if (Rexx.toRexx(xPoint).OpEq(null, EMPTY)){
                                    xPoint=st.nextToken();
                              }
                        }
                        switch(c){
                          case 'M':{
                                if (this.tempX.size()>0){
                                      this.addCoordElement();
                                }
                                c='L';
                                break;}

                          default:
                        }
                        yPoint=st.nextToken();
                        this.tempX.addElement(new Short(xPoint));
                        this.tempY.addElement(new Short(yPoint));
                  }
                  if (this.tempX.size()>0){
                        this.addCoordElement();
                  }
            }
      }
      return ;
}

   /**
    * Walks the DOM tree, reading page number and memo UID from the title and points from path elements.
    * @param node the node to start from
    */
   public  void traverse(Node node){
      NodeList nl;
      int len;
      int i;

      if (node==null){
            return;
      }
      switch(node.getNodeType()){
        case Node.ELEMENT_NODE:{
            if (node.getNodeName().equals("path")){
                  this.parsePathElement(node);
            }
            nl=node.getChildNodes();
            if (nl!=null){
                  if (node.getNodeName().equals("title")){
                        if (nl.item(0).getNodeType() == Node.TEXT_NODE){
Rexx[] parse_val=new Rexx[2];

RexxParse.parse(Rexx.toRexx(nl.item(0).getNodeValue()),PARSE_TEMPLATE,parse_val);

pageNumber=parse_val[0].toshort();
memoUid=parse_val[1].x2d().toint();

                        }
                  }
                  for (i=0,len= nl.getLength();len>0;len--,i++){
                        this.traverse(nl.item(i));
                  }
            }
            break;}

        case Node.ENTITY_REFERENCE_NODE:{

            nl=node.getChildNodes();
            if (nl!=null){
                  for (i=0,len= nl.getLength();len>0;len--,i++){
                        this.traverse(nl.item(i));
                  }
            }
            break;}

        case Node.DOCUMENT_NODE:{
            this.traverse(((Document)node).getDocumentElement());
            break;}

        default:
      }
      return ;
}
}
