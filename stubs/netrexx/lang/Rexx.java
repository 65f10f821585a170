/*
 * Replacement for the NetRexx runtime class netrexx.lang.Rexx, written for this project: it holds
 * only the members that the project's sources call. A Rexx is a string, read as a number where it
 * is one. The unused first argument of the Op methods stands for NetRexx's RexxSet.
 */
package netrexx.lang;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Rexx{

    private final String value;

    private Rexx(String value){ this.value = value; }
    public Rexx(String[] words){ this(String.join(" ", words)); }   // command-line words
    public Rexx(int number){ this(String.valueOf(number)); }
    public Rexx(byte number){ this(String.valueOf(number)); }
    public Rexx(char c){ this(String.valueOf(c)); }

    public static Rexx toRexx(String s){ return new Rexx(s); }
    public static String toString(Rexx r){ return r.value; }
    public String toString(){ return value; }

    public int toint(){ return number().intValueExact(); }
    public short toshort(){ return number().shortValueExact(); }
    public boolean toboolean(){ return value.equals("1"); }

    private BigDecimal number(){ return new BigDecimal(value.trim()); }

    private BigDecimal numberOrNull(){
        try{ return number(); }catch(NumberFormatException e){ return null; }
    }

    // numeric when both sides are numbers, else as strings with outer blanks ignored
    private int compare(Rexx other){
        BigDecimal a = numberOrNull(), b = other.numberOrNull();
        if(a != null && b != null) return a.compareTo(b);
        return value.trim().compareTo(other.value.trim());
    }

    public boolean OpEq(Object set, Rexx other){ return compare(other) == 0; }
    public boolean OpLt(Object set, Rexx other){ return compare(other) < 0; }
    public boolean OpGt(Object set, Rexx other){ return compare(other) > 0; }
    public boolean OpGtEq(Object set, Rexx other){ return compare(other) >= 0; }
    public boolean OpEqS(Object set, Rexx other){ return value.equals(other.value); }
    public boolean OpNot(Object set){ return !toboolean(); }

    public Rexx OpMinus(Object set){ return new Rexx(number().negate().toPlainString()); }
    public Rexx OpCc(Object set, Rexx other){ return new Rexx(value + other.value); }
    public Rexx OpCcblank(Object set, Rexx other){ return new Rexx(value + " " + other.value); }

    // "W": a whole number; "M": letters only
    public Rexx datatype(Rexx type){
        BigDecimal n = numberOrNull();
        boolean is = type.value.equals("W") ? n != null && n.stripTrailingZeros().scale() <= 0
                                            : value.matches("[A-Za-z]+");
        return new Rexx(is ? '1' : '0');
    }

    private String[] wordList(){
        String s = value.trim();
        return s.isEmpty() ? new String[0] : s.split(" +");
    }

    public Rexx words(){ return new Rexx(wordList().length); }

    public Rexx word(Rexx n){
        String[] list = wordList();
        int i = n.toint();
        return new Rexx(i <= list.length ? list[i - 1] : "");
    }

    public Rexx right(Rexx length, Rexx pad){
        int n = length.toint(), have = value.length();
        return new Rexx(have >= n ? value.substring(have - n) : pad.value.repeat(n - have) + value);
    }

    public Rexx substr(Rexx start, Rexx length){
        int from = start.toint() - 1;
        return new Rexx(value.substring(from, from + length.toint()));
    }

    public Rexx sequence(Rexx end){
        StringBuilder s = new StringBuilder();
        for(char c = value.charAt(0); c <= end.value.charAt(0); c++) s.append(c);
        return new Rexx(s.toString());
    }

    public Rexx d2x(){ return new Rexx(number().toBigIntegerExact().toString(16).toUpperCase()); }

    // two's complement in the given number of hex digits
    public Rexx d2x(Rexx digits){
        BigInteger modulus = BigInteger.ONE.shiftLeft(4 * digits.toint());
        return new Rexx(number().toBigIntegerExact().mod(modulus).toString(16).toUpperCase()).right(digits, new Rexx('0'));
    }

    public Rexx x2b(){
        return new Rexx(new BigInteger(value, 16).toString(2)).right(new Rexx(4 * value.length()), new Rexx('0'));
    }

    public Rexx x2d(){ return new Rexx(new BigInteger(value, 16).toString()); }
}
