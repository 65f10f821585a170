/*
 * Replaces the strokes of one memo record in a database file with strokes typed on standard input,
 * then writes the file back under the same name. The record is chosen by argument or prompt, and
 * the old record is parsed only for its page and uid. A new EMemoRecord is built with those values
 * and gets one stroke per input line. The new record is serialized and put in place of the old one
 * in the PalmPDB, and the sizes before and after are reported.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class ReplEM{

    private final static String SOURCE_NAME="ReplEM.nrx";

    public static void main(String[] argsString) throws FileNotFoundException,IOException,Exception {
        int US, UX;
        Rexx x1;
        
        Rexx argstr=new Rexx(argsString); // convert to Rexx
        Rexx pdbFname, recNo; {Rexx[] parsed=new Rexx[2];RexxParse.parse(argstr,PARSE_TEMPLATE,parsed);pdbFname=parsed[0];recNo=parsed[1];}
        // Unlike EMtoSVG, the first word is always the file name, even when it is a number.
        if(pdbFname.OpEq(null,EMPTY)) pdbFname=Rexx.toRexx("EMInk-EM10.pdb"); // default

        PalmPDB pdb=new PalmPDB(pdbFname.toString());        
        UX = pdb.recordCnt() - 1;
        // Accepts only 0 up to UX - 1; an empty answer ends the program with the file unchanged.
        while( (recNo.datatype(new Rexx('W'))).OpNot(null) | recNo.OpLt(null,ZERO) | recNo.OpGtEq(null,new Rexx(UX))){
            System.err.println();
            System.err.println( UX + " " + "レコードの手書きメモがあります。");
            // list the records; UX ends at its former value
            for( US= UX, UX=0; US > 0 ; US--,UX++){ byte[] temp=(byte[])pdb.records.elementAt(UX); System.err.println(UX + ": " + temp.length + " Bytes"); }
            System.err.print("[0-" + (UX-1) + "]: 書替えるのはどれ？");
            
            recNo=RexxIO.Ask();
            if(recNo.OpEq(null,EMPTY)){ System.exit(0); return; }
        }
        
        // orig is kept for its length, which the closing message reports.
        byte[] orig=(byte[])pdb.records.elementAt( recNo.toint() );
        EMemoRecord em=new EMemoRecord(new DataInputStream( new ByteArrayInputStream( orig )));

        // replacement record with the same page and uid
        EMemoRecord memoOutputRecord = new EMemoRecord(em.page,em.uid);

        Rexx lmd;
	Vector lx = new Vector(), ly = new Vector(); // Short
        int i1,i2;

    try{
    while(true){        // one stroke per input line of "x y" pairs
        lmd=RexxIO.Ask();
        // An empty line ends input, and strokes already added are kept.
        if((lmd.OpEqS(null,EMPTY))) break;
        
	lx = new Vector(); ly = new Vector();
	// A line such as "10 20 15 25" gives points (10, 20) and (15, 25); words alternate x and y,
	// and each must parse as a Short.
	i1 = lmd.words().toint(); 
	for( i2=1; i2 <= i1; i2+= 2){
	    x1=lmd.word(new Rexx(i2  )); lx.addElement(new Short(x1.toString()));
	    x1=lmd.word(new Rexx(i2+1)); ly.addElement(new Short(x1.toString()));
	}
	Short[] temp1=new Short[lx.size()]; lx.copyInto(temp1);
	Short[] temp2=new Short[ly.size()]; ly.copyInto(temp2);
        
        memoOutputRecord.addElement(temp1, temp2);
    }
    }catch(NullPointerException e){}    // end of input

	ByteArrayOutputStream out = new ByteArrayOutputStream(); memoOutputRecord.writeEMemo(new DataOutputStream(out));

        // Only the chosen record changes; the other records, the header and the info blocks are
        // written back as read, with offsets recomputed for the new size.
        pdb.records.setElementAt(out.toByteArray(), recNo.toint()); // replace the chosen record
        // Overwrites the input file.
        pdb.writePDB(pdbFname.toString());

        RexxIO.Say(Rexx.toRexx("レコード ")                // result
                      .OpCc(null,recNo)
                      .OpCc(null,OPEN_PAREN)
            
                      .OpCc(null,(new Rexx(orig.length)))
                      .OpCc(null,CLOSE_TEXT)                 // original size
            
                      .OpCc(null,(new Rexx(out.size())))
                      .OpCc(null,Rexx.toRexx(" Byteのデータで置き換えました。")));
    }
    
    // private
    private final static char[] PARSE_TEMPLATE={(char)0x01,(char)0x0a,(char)0x02,(char)0x00,(char)0x01,(char)0x00};    // parse template: two words
    private final static Rexx EMPTY=Rexx.toRexx(""),ZERO=new Rexx(0),
                              OPEN_PAREN=new Rexx('('), CLOSE_TEXT=Rexx.toRexx(") を ");
    private ReplEM(){ return; } // no instances
}
