/*
 * Test helper: writes small memo records and databases byte by byte in their file layouts, and
 * runs a program's main with standard input and output set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.PrintStream;

class MemoFiles{

    interface Main{ void run() throws Exception; }

    // standard output of main, with input as standard input
    static String run(String input, Main main) throws Exception {
        InputStream in = System.in; PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(bytes, true));
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try{ main.run(); }finally{ System.setIn(in); System.setOut(out); System.setErr(err); }
        return bytes.toString();
    }

    // each stroke is start x, start y, then x and y deltas
    static byte[] memo(int page, int uid, int[]... strokes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0xf0); out.writeShort(page); out.writeInt(uid);
        for(int[] stroke : strokes){
            out.writeByte(0xa1); out.writeShort(stroke.length / 2);
            for(int i = 0; i < 2; i++){ out.writeByte(stroke[i] % 128); out.writeByte(stroke[i] / 128); }
            for(int i = 2; i < stroke.length; i++) out.writeByte(stroke[i] < 0 ? 0x80 | -stroke[i] : stroke[i]);
        }
        out.writeByte(0xf1);
        return bytes.toByteArray();
    }

    // attribute bit 0x0001 makes a resource database
    static byte[] database(int attributes, byte[] appInfo, byte[]... records) throws IOException {
        boolean resource = (attributes & 1) != 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write("MemoTest".getBytes()); out.write(new byte[24]);     // name
        out.writeShort(attributes); out.writeShort(1);                  // attributes, version
        out.writeInt(0x7a000000); out.write(new byte[12]);              // dates, modification number
        int offset = 78 + records.length * (resource ? 10 : 8) + 2;
        out.writeInt(appInfo == null ? 0 : offset); out.writeInt(0);     // app info, sort info
        if(appInfo != null) offset += appInfo.length;
        out.write("DATAtest".getBytes()); out.write(new byte[8]);        // type, creator, seed, next list
        out.writeShort(records.length);
        for(int i = 0; i < records.length; i++){
            if(resource){ out.write("tSTR".getBytes()); out.writeShort(1000 + i); out.writeInt(offset); }
            else{ out.writeInt(offset); out.writeInt(0x40000000 | i + 1); }   // attributes, unique id
            offset += records[i].length;
        }
        out.writeShort(0);                                               // gap
        if(appInfo != null) out.write(appInfo);
        for(byte[] record : records) out.write(record);
        return bytes.toByteArray();
    }
}
