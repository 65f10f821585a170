/*
 * Replacement for the NetRexx runtime class netrexx.lang.RexxIO, written for this project: only
 * the line input and output that its sources call, on System.in and System.out as they are at the
 * call.
 */
package netrexx.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class RexxIO{

    // one line of standard input without its line end, or null at end of input; reads no further
    public static Rexx Ask(){
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        try{
            while((c = System.in.read()) >= 0 && c != '\n') line.write(c);
        }catch(IOException e){ throw new UncheckedIOException(e); }
        if(c < 0 && line.size() == 0) return null;
        String s = line.toString();
        return Rexx.toRexx(s.endsWith("\r") ? s.substring(0, s.length() - 1) : s);
    }

    // a line ending in the NUL character is written without it and without a line end
    public static void Say(String line){
        if(line == null) System.out.println();
        else if(line.endsWith("\0")) System.out.print(line.substring(0, line.length() - 1));
        else System.out.println(line);
    }

    public static void Say(Rexx line){ Say(line == null ? null : line.toString()); }
}
