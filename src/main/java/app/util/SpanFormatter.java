/*
 * Works like String.format but keeps styling. Replacements happen in place in a
 * SpannableStringBuilder, so the format's own spans survive, and a Spanned argument used with %s
 * keeps its spans.
 */
package app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ConstantConditions")
public class SpanFormatter {

    /**
     * Group 1 is an explicit index such as 2$, a <, or empty. Group 2 holds flags, width and
     * precision. Group 3 is the conversion: a single letter or %, or t/T followed by a letter.
     */
    public static final Pattern FORMAT_PATTERN = Pattern
            .compile("%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])");

    public static SpannedString formatSpanned(Locale locale, CharSequence format, Object... args) {
        SpannableStringBuilder out = new SpannableStringBuilder(format);
        int start;
        int cursor = 0;
        int argOffset = 0;
        for (int i = 0; i < out.length(); ) {
            // A new matcher is made on each pass because the previous replacement changed the
            // text.
            Matcher matcher = FORMAT_PATTERN.matcher(out);
            if (!matcher.find(i)) {
                break; //No more matches
            }
            start = matcher.start();
            cursor = matcher.end();

            String argIdxPart = matcher.group(1);
            String argFlagPart = matcher.group(2);
            String argTypePart = matcher.group(3);

            CharSequence argAsString = "%";

            switch (argTypePart) {
                case "%":
                    break;
                case "n":
                    argAsString = "\n";
                    break;
                default: {
                    Object arg;
                    int argIndex;

                    switch (argIdxPart) {
                        case "":
                            arg = args[argOffset];
                            argIndex = argOffset;
                            argOffset++;
                            break;
                        case "<":
                            // The < form reuses the last argument taken sequentially, not one
                            // chosen by an explicit index.
                            arg = args[argOffset - 1];
                            argIndex = argOffset - 1;
                            break;
                        default:
                            // For example, 2$ parses to 2 and becomes the zero-based index 1.
                            argIndex = Integer.parseInt(argIdxPart.substring(0, argIdxPart.length() - 1)) - 1;
                            arg = args[argIndex];
                            break;
                    }

                    if (argTypePart.equals("s") && arg instanceof Spanned) {
                        argAsString = (Spanned) arg;
                    } else {
                        // Any other argument is formatted on its own with its flags, so a Spanned
                        // used with a non-s conversion loses its spans.
                        argAsString = String.format(locale, "%" + argFlagPart + argTypePart, arg);
                    }

                    break;
                }
            }

            out.replace(start, cursor, argAsString);

            // Moves the cursor to the end of the inserted text, so inserted text is never
            // rescanned. For Hi %s! with Bob: 5 + 3 - 2 = 6.
            cursor += argAsString.length() - (cursor - start);
            i = cursor;
        }

        return new SpannedString(out);
    }
}
