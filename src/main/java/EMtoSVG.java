/*
 * Prints one memo record of a database file as an SVG document on standard output. It takes a file
 * name and a record index from the command line and keeps prompting on standard error until the
 * index is valid. It then parses the chosen record with EMemoRecord. Each stroke becomes a path
 * that moves to its start point and draws a line to each running sum of its deltas.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class EMtoSVG{
    
    private final static String SOURCE_NAME="EMtoSVG.nrx";

    public static void main(String[] argsString) throws FileNotFoundException,IOException,Exception {

        int i1,i2,i3;  // primitive data
        int pdbRecordCnt, startlen;
        int x,y;
        
        Rexx argstr=new Rexx(argsString); // convert to Rexx
        Rexx pdbFname, recNo; {Rexx[] parsed=new Rexx[2];RexxParse.parse(argstr,PARSE_TEMPLATE,parsed);pdbFname=parsed[0];recNo=parsed[1];}
        // A single numeric argument is taken as the record index, so the file falls back to the
        // default name.
        if( pdbFname.datatype(new Rexx('W')).toboolean() ){        // a lone number is the record index
            recNo=pdbFname;
            pdbFname=Rexx.toRexx("");}
        if(pdbFname.OpEq(null,EMPTY)) pdbFname=Rexx.toRexx("EMInk-EM10.pdb"); // default

        PalmPDB pdb=new PalmPDB(pdbFname.toString());        
        pdbRecordCnt = pdb.recordCnt() - 1;
        // The prompt repeats until recNo is a whole number from 0 up to pdbRecordCnt - 1, that is,
        // recordCnt() - 2.
        while( (recNo.datatype(new Rexx('W'))).OpNot(null) | recNo.OpLt(null,ZERO) | recNo.OpGtEq(null,new Rexx(pdbRecordCnt))){
            System.err.println();
            System.err.println(pdbRecordCnt + " レコードの手書きメモがあります。");
            System.err.print("[0-" + (pdbRecordCnt -1) + "]: ");
            recNo=RexxIO.Ask();
        }
        
        EMemoRecord em=new EMemoRecord(new DataInputStream( new ByteArrayInputStream( (byte[])pdb.records.elementAt( recNo.toint() ))));

        RexxIO.Say("<?xml version = \"1.0\" standalone = \"no\"?>");
        RexxIO.Say("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 20001102//EN\"");
        RexxIO.Say("  \"http://www.w3.org/TR/2000/CR-SVG-20001102/DTD/svg-20001102.dtd\">");
        // Stroke coordinates are in viewBox units, 5080 by 7112, scaled to the 500 by 700 pixel
        // size.
        RexxIO.Say("<svg width=\"500px\" height=\"700px\" viewBox=\"0, 0, " + 5080 + ", " + 7112 + "\">");
        // The title shows the page number, then the uid as eight hex digits padded with zeros; for
        // example, uid 255 gives 000000FF.
        RexxIO.Say( Rexx.toRexx("<title>decrio EMemo: P" + em.page).OpCcblank(null, 
             (new Rexx(em.uid)).d2x().right(new Rexx((byte)8),new Rexx((byte)0)) ).OpCc(null, TITLE_END));

        RexxIO.Say("<g style=\"fill:none; stroke:black; stroke-width:5\">");
        for( startlen =em.getStartPosCnt().toint(), i1=0; startlen > 0 ; startlen--, i1++){
            
            x=em.getStartPosX(i1); y=em.getStartPosY(i1);
            RexxIO.Say("  <path d=\"M " + x + "," + y + " " + '\0');
            
            byte[] ux=em.getNextPosX(i1);
            byte[] uy=em.getNextPosY(i1);
            i2=0;
            for( i3=em.getNextPosCnt(i1).toint(); i3 > 0 ; i3--, i2++){
                // Deltas are relative, so x and y accumulate across the stroke to give absolute
                // line endpoints.
                x=x+ux[i2]; y=y+uy[i2];
                RexxIO.Say("L " + x + "," + y + " " + '\0');
            }
            RexxIO.Say("\"/>");
        }
        
        RexxIO.Say("</g>");
        RexxIO.Say("</svg>");
        RexxIO.Say("");
    }
    
    // private
    private final static char[] PARSE_TEMPLATE={(char)0x01,(char)0x0a,(char)0x02,(char)0x00,(char)0x01,(char)0x00};    // parse template: two words
    private final static Rexx EMPTY=Rexx.toRexx(""),ZERO=new Rexx(0),TITLE_END=Rexx.toRexx("</title>");
    
    private EMtoSVG(){ return; } // no instances
}
