/*
 * Replacement for the NetRexx runtime class netrexx.lang.RexxParse, written for this project: it
 * reads the parse templates that its sources hold. 2 is a literal (its length, then its
 * characters) that the cursor moves past; 1 is a word list (10, a count, then the target indexes)
 * over the rest, where the last target takes what remains; 0 ends the template.
 */
package netrexx.lang;

public class RexxParse{

    public static void parse(Rexx source, char[] template, Rexx[] targets){
        String s = source.toString();
        int cursor = 0, t = 0;
        while(template[t] != 0){
            if(template[t] == 2){
                String literal = new String(template, t + 2, template[t + 1]);
                int at = s.indexOf(literal, cursor);
                cursor = at < 0 ? s.length() : at + literal.length();
                t += 2 + template[t + 1];
            }else{
                int count = template[t + 2];
                for(int k = 0; k < count; k++){
                    while(cursor < s.length() && s.charAt(cursor) == ' ') cursor++;
                    int end = k == count - 1 ? -1 : s.indexOf(' ', cursor);
                    if(end < 0) end = s.length();
                    targets[template[t + 3 + k]] = Rexx.toRexx(s.substring(cursor, end));
                    cursor = end;
                }
                t += 3 + count;
            }
        }
    }
}
