import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class SVGtoEM{
   // Parse template splitting the arguments into SVG file, PDB file and record number
   private static final char[] PARSE_TEMPLATE = new char[]{'\u0001', '\n', '\u0003', '\0', 
'\u0001', '\u0002', '\0'};
   private static final Rexx EMPTY = Rexx.toRexx("");
   private static final Rexx ZERO = new Rexx(0);
   private static final Rexx OPEN_PAREN = new Rexx('(');
   private static final Rexx CLOSE_TEXT = Rexx.toRexx(") を ");
   private static final String SOURCE_NAME = "SVGtoEM.nrx";
   public static void main(String[] args)throws java.lang.Exception, IOException{
Rexx svgFname;
Rexx pdbFname;
Rexx recNo;
SVGParse svgBuf;
PalmPDB pdbBuf;
int pdbRecordCnt;
short pageNumber;
int memoUid;
byte[] recordByte;
EMemoRecord memoRecord;
EMemoRecord memoOutputRecord;
ByteArrayOutputStream bao;
int i;
int j;

{Rexx[] parse_val=new Rexx[3];

RexxParse.parse(new Rexx(args),PARSE_TEMPLATE,parse_val);

svgFname=parse_val[0];
pdbFname=parse_val[1];
recNo=parse_val[2];}

bao=null;
pdbBuf=null;
recordByte=null;
memoRecord=null;
memoOutputRecord=null;
pdbRecordCnt=0;
pageNumber=0;
memoUid=0;
i=0;
j=0;
        
        if (pdbFname.datatype(new Rexx('W')).toboolean()) {
              recNo=pdbFname;
              pdbFname=Rexx.toRexx("");
        }
        if (pdbFname.OpEq(null, EMPTY)) {
              pdbFname=Rexx.toRexx("EMInk-EM10.pdb");
        }
        try {
              svgBuf=new SVGParse(Rexx.toString(svgFname));
              pageNumber=svgBuf.getPageNumber();
              memoUid=svgBuf.getMemoUid();
              pdbBuf=new PalmPDB(Rexx.toString(pdbFname));
              pdbRecordCnt=pdbBuf.recordCnt()-1;
        }
        catch (Exception e) {
              e.printStackTrace();

              System.exit(1);
              return ;
        }
        if (recNo.datatype(new Rexx('W')).OpNot(null)) {
              for ( i=0, j=pdbRecordCnt;j>0;j--,i++) {
                    recordByte=((byte[])pdbBuf.records.elementAt(i));
                    memoRecord=new EMemoRecord(new DataInputStream(new ByteArrayInputStream(recordByte)));
                    if (memoRecord.page == pageNumber && memoRecord.uid == memoUid) {
                          recNo=new Rexx(i);
                          break ;
                    }
              }

        }

        try {
while (recNo.datatype(new Rexx('W')).OpNot(null) | recNo.OpLt(null, ZERO) | recNo.OpGtEq(null, new Rexx(pdbRecordCnt))) {

                    System.err.println();
                    System.err.println(pdbRecordCnt + " レコードの手書きメモがあります。");
                    for ( i=0, j=pdbRecordCnt;j>0;j--,i++) {
                          recordByte=((byte[])pdbBuf.records.elementAt(i));
                          System.err.println(i + ": " + recordByte.length + " Bytes");
                    }
                    System.err.print("[0-" + (pdbRecordCnt-1) + "]: 書替えるのはどれ？ ");
                    recNo=RexxIO.Ask();
                    if (recNo.OpEq(null, EMPTY)) {
                          System.exit(0);
                          return ;
                    }

}

        }
        finally{
              recordByte=((byte[])pdbBuf.records.elementAt(recNo.toint()));
              memoRecord=new EMemoRecord(new DataInputStream(new ByteArrayInputStream(recordByte)));
              RexxIO.Say(Rexx.toRexx("PageNo.=" + memoRecord.page + ", UID=").OpCc(null, new Rexx(memoRecord.uid).d2x()));
        }
        memoOutputRecord=new EMemoRecord(memoRecord.page, memoRecord.uid);
        for ( i=0, j=svgBuf.getCoordCnt();j>0;j--,i++) {
              memoOutputRecord.addElement(svgBuf.getCoordX(i), svgBuf.getCoordY(i));
        }
        bao=new ByteArrayOutputStream();
        memoOutputRecord.writeEMemo(new DataOutputStream(bao));
        pdbBuf.records.setElementAt(bao.toByteArray(), recNo.toint());
        pdbBuf.writePDB(Rexx.toString(pdbFname));
        RexxIO.Say(Rexx.toRexx("レコード ").OpCc(null, recNo).OpCc(null, OPEN_PAREN).OpCc(null, new Rexx(recordByte.length)).OpCc(null, CLOSE_TEXT).OpCc(null, new Rexx(bao.size())).OpCc(null, Rexx.toRexx(" Byteのデータで置き換えました。")));
      return ;
}

   private SVGtoEM(){
      return;
}
}
