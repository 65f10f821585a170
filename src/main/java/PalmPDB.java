/*
 * Loads a Palm database file into memory and writes it back out. readPDB keeps the fixed header
 * bytes, the application and sort info blocks, and each record as separate byte arrays. It also
 * keeps the part of every record list entry other than the offset. writePDB rebuilds the layout
 * from those pieces and recomputes each offset from the current block and record lengths, so
 * records can be replaced or resized between the two calls. main copies a file named on standard
 * input to temp.pdb.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

public class PalmPDB{
    
    private final static String SOURCE_NAME="PalmPDB.nrx";
    /**
     * Header size up to and including the two-byte record count at offset 76.
     */
    protected final static int HEADER_LENGTH=78;
    
    // PDB storage area with byte
    protected byte[] header=new byte[HEADER_LENGTH];
    /**
     * Either info block stays null when its header offset is zero.
     */
    protected byte[] app_info, sort_info;
    /**
     * records holds each record's bytes; rec_entry_header holds, at the same index, the entry
     * bytes other than the offset, which are 4 for records and 6 for resources.
     */
    protected Vector records = new Vector(), rec_entry_header = new Vector();
    protected boolean isPDB; // false if attribute bit 0x0001 (resource database) is set
    
    public static void main(String[] argsString) throws FileNotFoundException,IOException {

	new PalmPDB(RexxIO.Ask().toString()).writePDB("temp.pdb");

    }

    // constructor
    public PalmPDB(String infn) throws FileNotFoundException,IOException {        // file       
	readPDB(infn);
    }
    
    // read a whole database file into header, info blocks and records
    public void readPDB(String infn) throws FileNotFoundException,IOException {
	DataInputStream in=null; // file
	int i, j, attr=0, listnum=0, sort_info_offset=0, app_info_offset=0;

	 try{
	    in = new DataInputStream(new FileInputStream(infn));
	    // The file is read into one array sized by available(), and all later parsing works on
	    // that copy.
	    i = in.available(); byte[] temp = new byte[i];
	    in.read(temp); in.close();
	    in = new DataInputStream(new ByteArrayInputStream(temp));
	    in.skipBytes(32);
	                                                         
	    // Header fields sit at fixed offsets: attributes at 32, info offsets at 52 and 56, and the
	    // record count at 76.
	    attr=in.readShort();         // attributes
	    in.skipBytes(18);
	    app_info_offset=in.readInt(); sort_info_offset=in.readInt();  // header offsets of the info blocks
	    in.skipBytes(16);
	    listnum =in.readUnsignedShort();         // number of records

	    // The extra slot holds the file length so the last record runs to the end of the file.
	    int[] offset=new int[listnum+1]; offset[listnum]= temp.length;
		
	    // Takes the lowest bit of attr: attr is formatted as four hex digits and expanded to 16
	    // bits, then the sixteenth is read, so 0x0001 makes isPDB false.
	    isPDB = (new Rexx(attr)).d2x(new Rexx((byte)4)).x2b().substr(new Rexx((byte)16),new Rexx((byte)1)).OpNot(null);
	    if(isPDB)
		for( i=0; i < listnum; i++){
		    offset[i] = in.readInt();
		    byte[] temp2=new byte[4]; in.read(temp2);  // rest of the entry
		    rec_entry_header.addElement(temp2);
		}
	    else
		for( i=0; i < listnum; i++){
		    byte[] temp2=new byte[6]; in.read(temp2);  // entry part before the offset
		    rec_entry_header.addElement(temp2);
		    offset[i] = in.readInt();
		}

	    System.arraycopy(temp,0,header,0,header.length);
	    // Info blocks are cut backwards from the first record offset: sort_info ends where records
	    // start and app_info ends where sort_info starts, so app_info is expected to come first.
	    j=offset[0];  // end of the info blocks
	    if(sort_info_offset > 0){ sort_info = new byte[j-sort_info_offset];
	                      System.arraycopy(temp,sort_info_offset,sort_info,0,sort_info.length); j=sort_info_offset;}
	    if(app_info_offset > 0){  app_info = new byte[j-app_info_offset];
	                      System.arraycopy(temp,app_info_offset,app_info,0,app_info.length);}
	    // data area
	    for( i=listnum; i > 0 ; i--){
		// listnum - i counts up from 0, so record n spans offset[n] to offset[n+1].
		byte[] temp2 = new byte[offset[listnum -i+1] -offset[listnum -i]];
		System.arraycopy(temp,offset[listnum -i],temp2,0,temp2.length);
		records.addElement(temp2);
	    }

	 // close
	}finally{ if(in != null) in.close(); }
    }
    
    // write header, entry list, info blocks and records to outfn
    public void writePDB(String outfn) throws IOException {
        DataOutputStream out=null; // file
	int i, j, k, listnum=0;
	   
	 try{
	    out = new DataOutputStream(new FileOutputStream(outfn));
	    
	    // first data offset: header, entry list (10 bytes per resource, 8 per record) and 2-byte gap
	    i=recordCnt(); listnum=i; j=0; k=HEADER_LENGTH
                   +(i*Rexx.toRexx("10 8").word(new Rexx(1+(isPDB ?1 :0))).toint()) +2;
	    
	    // k starts past the header, the entry list and the 2-byte gap; for three data records it
	    // is 78 + 3*8 + 2 = 104. Header bytes 0-51 are copied unchanged, while the info offsets
	    // are recomputed.
	    out.write(header,0,52);
	    // An info offset is written only for a non-empty block, and k then advances by its length
	    // so the next block or record starts after it.
	    if(app_info != null && app_info.length != 0){ out.writeInt(k); k+=app_info.length; } else out.writeInt(0);
	    if(sort_info != null && sort_info.length != 0){ out.writeInt(k); k+=sort_info.length; }   else out.writeInt(0);
	    out.write(header,60,16); out.writeShort(listnum);

	    // entry list
	    if(isPDB)
		for( i=listnum; i > 0; i--){
		    // Each entry gets the running offset k, which grows by each record's length in list
		    // order, matching the order the data is written below.
		    out.writeInt(k); out.write((byte[])rec_entry_header.elementAt(j)); j=j+1;
		    k=k+((byte[])records.elementAt(j -1)).length;
		}
	    else
		for( i=listnum; i > 0; i--){
		    out.write((byte[])rec_entry_header.elementAt(j)); out.writeInt(k); j=j+1;
		    k=k+((byte[])records.elementAt(j -1)).length;
		}
	    out.write(new byte[2]);                                                                   // gap
	    if(app_info != null) out.write(app_info);
	    if(sort_info != null) out.write(sort_info);
	    // record data
	    j=0;
	    for( i=listnum; i > 0; i--){
		byte[] temp2 = (byte[])records.elementAt(j); j=j+1; out.write( temp2, 0, temp2.length);
	    }
	    
	 // close
	}finally{ if(out != null) out.close(); }
    }

    public int recordCnt(){
	return records.size();
    }
}
