/*
 * Holds one handwritten memo record as a page number, an id and a list of strokes, and converts it
 * to and from a byte format. Each stroke is a start point plus per-step x and y deltas, kept in
 * four parallel vectors indexed by stroke. The stream constructor parses that format, and
 * writeEMemo emits the same layout. addElement builds a stroke from absolute points by turning
 * them into deltas that each fit one signed byte.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netrexx.lang.Rexx;

public class EMemoRecord{     // Decrio EMemo record
    
    private static final Rexx ZERO=new Rexx(0), ONE=new Rexx(1);// NetRexx constants
    private final static String SOURCE_NAME="EMemoRecord.nrx";
    
    protected short page;
    protected int uid;
    /**
     * Entry i of sx, sy, nx and ny all belong to stroke i; the parser and addElement both append
     * to all four, so they stay the same length.
     */
    protected Vector sx = new Vector(), sy = new Vector(); // start_x, start_y // Integer
    protected Vector nx = new Vector(), ny = new Vector(); // next_x,  next_y  // byte[]

    public Rexx getStartPosCnt(){  return new Rexx(sx.size());  }
    public int  getStartPosX(int i){  return ((Integer)sx.elementAt(i)).intValue();  }
    public int  getStartPosY(int i){  return ((Integer)sy.elementAt(i)).intValue();  }
         
    /**
     * Number of deltas in stroke i, which is one less than the point count stored in the record.
     */
    public Rexx getNextPosCnt(int i){  return new Rexx(((byte[])nx.elementAt(i)).length);  }    
    public byte[]  getNextPosX(int i){  return (byte[])nx.elementAt(i);  }
    public byte[]  getNextPosY(int i){  return (byte[])ny.elementAt(i);  }

    public EMemoRecord(){
    }

    public EMemoRecord(short page, int uid){
	setPagenum(page,uid);
    }

    // parse one record from its raw bytes
    public EMemoRecord(DataInputStream ds) throws Exception, IOException {
	int UC,US,UI;           // marker byte / x delta / y delta
	int UX;                 // index into tnx, tny
	
	int nxlen;              // number of deltas in the stroke
	byte[] tnx,tny;         // temporary nx,ny
	
	UC = ds.readUnsignedByte();
	if(UC != 0xf0)
	    throw new Exception("First(0xf0)->" + UC); // first 1byte

	page= ds.readShort(); // signed short-> 2byte
	uid = ds.readInt();            // signed int  -> 4byte

	while((UC=ds.readUnsignedByte()) == 0xa1){
	    nxlen = ds.readUnsignedShort() -1;  // count includes the start point
	    // Each coordinate is two unsigned bytes, low part first, read as low + 128 * high; for
	    // example, bytes 44 and 2 give 300.
	    sx.addElement(new Integer(ds.readUnsignedByte() + 128 * ds.readUnsignedByte()));
	    sy.addElement(new Integer(ds.readUnsignedByte() + 128 * ds.readUnsignedByte()));
	    tnx = new byte[nxlen]; tny = new byte[nxlen];
	    for( UX=0; nxlen > 0; nxlen--, UX++ ){
		US=ds.readUnsignedByte(); UI=ds.readUnsignedByte(); // unsigned byte each
		// Deltas use sign and magnitude, not two's complement: byte 0x85 decodes to -5, so each
		// delta lies in -127..127.
		if((US & 0x80) == 0x80) US = -(US & 0x7f);  // sign bit + 7 bit magnitude
		if((UI & 0x80) == 0x80) UI = -(UI & 0x7f);
		tnx[UX]=(byte)US;
		tny[UX]=(byte)UI;
	    }
	    nx.addElement(tnx);
	    ny.addElement(tny);
	}
	// The loop stops at the first byte that is not a stroke marker, and that byte must be the end
	// marker or the record is rejected.
	if(UC != 0xf1)
	    throw new Exception("Last(0xf1)->" + UC);  // last 1byte
    }

    // write the record in the same format it is read
    public void writeEMemo(DataOutputStream ds) throws IOException {
	int UX,US,UC;   // stroke index / counters
	int IX,IY;      // deltas
	int nxlen;      // number of deltas in the stroke
	int startlen;   // strokes left
	byte[] nnx,nny;
	
	ds.writeByte(0xf0);              // first 1byte
	ds.writeShort(this.page);        // 2byte
	ds.writeInt(this.uid);           // 4byte

	for( startlen=getStartPosCnt().toint(), UX=0; startlen > 0; startlen--, UX++ ){
	    ds.writeByte(0xa1);          // stroke marker
	    nxlen = this.getNextPosCnt(UX).toint();
	    ds.writeShort(nxlen + 1);    // count includes the start point
	    US=getStartPosX(UX);
	    UC=getStartPosY(UX);
	    // Inverse of the reader's low + 128 * high, so 300 is written as 44 then 2.
	    ds.writeByte(US % 128); ds.writeByte(US / 128);  // low 7 bits, then the rest
	    ds.writeByte(UC % 128); ds.writeByte(UC / 128);
	    nnx = getNextPosX(UX); nny = getNextPosY(UX);
	    for( US=nxlen, UC=0; US > 0; US--, UC++ ){
		IX=nnx[UC]; IY=nny[UC];
		// A negative delta becomes its magnitude with the top bit set, so -5 is written as 0x85,
		// matching the decoding in the stream constructor.
		if(IX < 0) IX = -IX | 0x80; // sign bit + 7 bit magnitude
		if(IY < 0) IY = -IY | 0x80;
		ds.writeByte(IX); ds.writeByte(IY);
	    }
	}
	ds.writeByte(0xf1);             // last 1byte
	ds.flush(); 
    }
       
    public void setPagenum(short page, int uid){
	this.page=page; this.uid=uid;
    }

    // add one stroke; deltas beyond 127 are split into several steps
    public void addElement(Short[] bx, Short[] by){

	int onex=0,oney=0,IX,IY,threex,boxx,boxy,step,cnt,stepx,stepy;
	ByteArrayOutputStream bts = new ByteArrayOutputStream(), btt = new ByteArrayOutputStream();  // temporal

	// Deltas are taken between consecutive points, so n points give n-1 deltas, or more when long
	// jumps are split; a single point gives an empty delta array.
	threex = bx.length - 1;
	for(IX=1; IX <= threex; IX++){
	    onex = bx[IX].intValue() - bx[IX - 1].intValue();
	    oney = by[IX].intValue() - by[IX - 1].intValue();

	    // boxx is the larger absolute component, and it alone decides whether the delta exceeds
	    // the one-byte range.
	    boxx=Math.max(Math.abs(onex), Math.abs(oney));
	    if(boxx == 0) continue;   // skip repeated points
	    if(boxx > 127){
		boxy = Math.min(Math.abs(onex), Math.abs(oney));
		// largest step that keeps the minor axis an exact integer
		for(step=127 ; step >= 1 && (step * boxy) % boxx != 0; step--);

		// For delta (300, 100), 126 is the largest step with 126*100 divisible by 300, so the
		// minor step is 42 and cnt is 2: two (126, 42) steps are written here and the final write
		// carries the rest, (48, 16).
		if(step >  0){                       // equal steps along the line
		    stepx = step; stepy = step;
		    if(Math.abs(onex) < Math.abs(oney)){ stepx = step * boxy / boxx; }
		    else{ stepy = step * boxy / boxx; }
		    cnt =(boxx + step -1)/step -1;  // roundup
		    stepx = sign(onex) * stepx; stepy = sign(oney) * stepy;
		    onex -= stepx * cnt; oney -= stepy * cnt;

		    for( IY=cnt; IY > 0; IY-- ){
			bts.write(stepx);
			btt.write(stepy);
		    }
		}
		else{
		    // When no step from 1 to 127 divides evenly, as with (200, 199), the delta is cut into
		    // cnt = 2 parts at rounded fractions: (100, 99) is written here and (100, 100) is left
		    // for the final write, so the parts still sum exactly.
		    cnt = (boxx + 127 -1)/127;  // roundup
		    stepx=0; stepy=0;           // previous partial position

		    for( IY=1; IY <= cnt -1; IY++ ){
			boxx=IY * onex/cnt; boxy=IY * oney/cnt;
			bts.write(boxx - stepx); btt.write(boxy - stepy);
			stepx=boxx; stepy=boxy;
		    }
		    onex -= stepx; oney -= stepy;
		}
	    }
	    // ByteArrayOutputStream keeps only the low 8 bits, so a negative step is stored as a Java
	    // byte of the same value.
	    bts.write(onex); btt.write(oney);  // remaining delta
	}

	// The first point becomes the stroke start and is stored unsplit; bx and by need at least one
	// element and equal lengths.
	this.sx.addElement(new Integer(bx[0].intValue())); this.sy.addElement(new Integer(by[0].intValue()));
	this.nx.addElement(bts.toByteArray());  this.ny.addElement(btt.toByteArray());
    }
    
    // sgn()
    private static int sign(int x1){ return (new Rexx(x1).OpLt(null,ZERO)) ?ONE.OpMinus(null).toint() :(new Rexx(x1).OpGt(null,ZERO) ?1 :0); }
}
