/*
 * Joins strings with a separator, comma by default, and returns an empty string for a null or
 * empty list.
 */
package unnamed;

import java.util.List;

public class StringListJoiner {

    public static String join(List<String> stringList) {
        return join(stringList, ",");
    }

    public static String join(List<String> stringList, String separator) {
        if (stringList == null || stringList.isEmpty()) {
            return "";
        }

        // A null separator becomes empty, so the trailing delete removes nothing.
        if (separator == null) {
            separator = "";
        }

        StringBuilder strBuilder = new StringBuilder();

        for(String item : stringList) {
            strBuilder.append(item);
            strBuilder.append(separator);
        }

        // Removes the separator appended after the last item. For example, ["a","b"] with ","
        // builds "a,b," and becomes "a,b".
        strBuilder.delete(strBuilder.length() - separator.length(), strBuilder.length());

        return strBuilder.toString();
    }
}
