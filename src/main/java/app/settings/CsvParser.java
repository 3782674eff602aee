/*
 * Splits CSV text lines into field arrays. parseLines first picks ',' or ';' by inspecting at most
 * the first eight lines and stores it in a field that splitLine reads, so splitLine depends on
 * parseLines having set it for the current input. Lines without quotes, backslashes or line breaks
 * are split directly; others go through a character scan that honors quoting and backslash-escaped
 * quotes.
 */
package app.settings;

import app.core.TextUtils2;

import java.util.ArrayList;

class CsvParser {

    private final char quote = '"';
    private final char escape = '\\';
    private char separator = ',';

    /**
     * A line with only one of the two characters decides: comma if it has one, otherwise
     * semicolon, so a line with neither also yields ';'. Lines containing both are skipped; if
     * every checked line has both, ';' is returned.
     */
    private char detectSeparator(ArrayList<String> lines){
        for (int i = 0; i < lines.size(); i++) {
            if(i >= 8)
                break;

            boolean hasComma = lines.get(i).indexOf(',') != -1;
            boolean hasSemicolon = lines.get(i).indexOf(';') != -1;

            if(!hasComma || !hasSemicolon) {

                if (hasComma)
                    return ',';

                else return ';';

            }
        }

        return ';';
    }

    private String[] splitLine(String line) {

        if(!needsQuoting(line)){
            return TextUtils2.splitByChar(line, separator);
        }

        ArrayList<String> items = new ArrayList<String>();

        boolean quoteClosed = true;
        StringBuilder stringBuilder = new StringBuilder();

        // Quotes toggle the in-quotes state and are dropped, separators inside quotes stay as
        // text, and backslash plus quote adds one literal quote, e.g. a,"b,c",\"d gives [a] [b,c]
        // ["d].
        for (int i = 0; i < line.length(); i++) {

            char currentChar = line.charAt(i);

            if(currentChar == escape && i + 1 < line.length() && line.charAt(i+1) == quote){
                stringBuilder.append(quote);
                i++;
            }
            else if (currentChar == quote) {
                quoteClosed = !quoteClosed;
            }
            else if (currentChar == separator && quoteClosed) {
                items.add(stringBuilder.toString());
                stringBuilder = new StringBuilder();
            }
            else {
                stringBuilder.append(currentChar);
            }

        }

        // The last field is added after the loop, so a line ending in a separator yields a
        // trailing empty field.
        items.add(stringBuilder.toString());

        return items.toArray(new String[0]);
    }

    private boolean needsQuoting(String line){

        if(line.indexOf('\"') != -1)
            return true;

        if(line.indexOf('\\') != -1)
            return true;

        if(line.indexOf('\n') != -1)
            return true;

        if(line.indexOf('\r') != -1)
            return true;

        return false;

    }

    ArrayList parseLines(ArrayList<String> lines){
        separator = detectSeparator(lines);

        ArrayList values = new ArrayList<String[]>();

        for(String string:lines) {
            String[] parts = splitLine(string);
            values.add(parts);
        }

        return values;
    }

}
