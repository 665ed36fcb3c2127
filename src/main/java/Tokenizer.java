// Splits a string into tokens on '|', '^' and '#' delimiters
public class Tokenizer{
    /**
     * Index where the next token starts.
     */
    int pos = 0;
    char[] chars;
    int length = 0;
    /**
     * Set when a scan stops at a higher-level delimiter; they are never cleared here.
     */
    boolean hasBarBreak, hasHashBreak;
    boolean atEnd;

    public Tokenizer(String str){
        chars = str.toCharArray();
        length = chars.length;
    }

    private Tokenizer(){}

    /**
     * '#' ends a scan for any of the three delimiters, and '|' also ends a '^' scan, so a token
     * never crosses a higher-level break; any other delim matches nothing.
     */
    boolean isDelimiterAt(char delim, int at){
        switch(delim){
            case '|':
                switch(chars[at]){
                    case '|':
                        return true;
                    case '#':
                        hasHashBreak = true;
                        return true;
                }
                return false;
            case '^':
                switch(chars[at]){
                    case '#':
                        hasHashBreak = true;
                        return true;
                    case '|':
                        hasBarBreak = true;
                        return true;
                    case '^':
                        return true;
                }
                return false;
            case '#':
                switch(chars[at]){
                    case '#':
                        return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Tracing "a^b|c" with '^' returns "a", then "b" (setting hasBarBreak), then "c" with atEnd
     * set.
     */
    String nextToken(char delim){
        int next = pos;
        String token = " ";
        while(next<chars.length && !isDelimiterAt(delim, next))next++;
        if(next>=chars.length){
            token = new String(chars,pos,chars.length-pos);
            pos = chars.length;
            atEnd = true;
        }else{
            token = new String(chars,pos,next-pos);
            // A trailing delimiter leaves pos at length, so the next call returns "" and sets
            // atEnd.
            pos = next+1;
        }
        return token;
    }
}
