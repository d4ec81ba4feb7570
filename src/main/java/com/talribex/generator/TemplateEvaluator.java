/*
 * Renders the key, value and Kafka record headers for generated records from text templates whose
 * ${...} placeholders hold a small expression language. createRecord first scans the key, value
 * and header templates and evaluates every top-level name=expression assignment into one variable
 * map. It then renders the key and value, as UTF-8 text or, for hex types, as whitespace-free text
 * passed to HexString.hexToBuffer, and renders each header line through evaluate. evaluate finds
 * each balanced placeholder and hands its text to ExpressionParser, a recursive-descent parser
 * over Value objects that reads the sequence, topic, partition, clocks, the shared Random and the
 * variables. Assigned values carry the short literal run written just before them, which later
 * references either repeat or trim where the same run already precedes them.
 */
package com.talribex.generator;

import com.talribex.common.HexString;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the shared Random as instance state; contexts, parsers and variable maps are built or
 * passed in per call, and createRecord makes a new variable map for each record.
 */
public class TemplateEvaluator {
    private static final Logger LOG = LoggerFactory.getLogger(TemplateEvaluator.class);

    /**
     * Shared by all random.* functions, random.boolean and enum for every record this instance
     * renders; it is created without a seed, so output differs between runs.
     */
    private final Random random = new Random();

    /**
     * Generate a record from template data.
     * @param settings generate data settings
     * @param sequence sequence
     * @param partitionId partition id, or null
     * @return generated data
     * @throws Exception on error
     */
    public GeneratedRecord createRecord(GenerateDataSettings settings, long sequence, Integer partitionId) throws Exception {
        try {
            // The topic name is looked up only when a topic is set; a null topic or partition
            // later makes the topic and partition identifiers render as empty text.
            EvaluationContext context = new EvaluationContext(sequence,
                    settings.getTopic() == null ? null : settings.getTopic().getName(), partitionId);
            Map<String, String> variables = new HashMap<String, String>();
            // All three assignment passes run before any rendering, so a variable assigned in the
            // value template is already known when the key template, rendered first, refers to it.
            // With key ${id} and value {"id":"${id=uuid}"}, id is drawn once here and key and
            // value show the same UUID.
            populateAssignments(settings.getKeyTemplate(), context, variables);
            populateAssignments(settings.getValueTemplate(), context, variables);
            populateAssignments(settings.getHeaderTemplate(), context, variables);
            // Key, value and headers share one context and one variable map, so a value assigned
            // in one template is seen by the others.
            byte [] key = generateBytes(settings.getKeyType(), settings.getKeyTemplate(), context, variables);
            byte [] value = generateBytes(settings.getValueType(), settings.getValueTemplate(), context, variables);
            List<Header> headers = generateHeaders(settings.getHeaderTemplate(), context, variables);

            return new GeneratedRecord(sequence, partitionId, key, value, headers);
        } catch (Exception ex) {
            // The failure is logged with the sequence number and rethrown unchanged to the caller.
            LOG.error("Error creating generated record " + sequence, ex);
            throw ex;
        }
    }

    /**
     * Generate byte array from template.
     * @param type type
     * @param template template
     * @param context evaluation context
     * @param variables variables
     * @return byte array
     * @throws Exception on error
     */
    private byte[] generateBytes(GenerateDataType type, String template, EvaluationContext context,
            Map<String, String> variables) throws Exception {
        // A null type, or one whose generates() is false, yields a null array rather than an empty
        // one.
        if (type != null && type.generates()) {
            String generated = evaluate(template, context, variables);
            if (type.requiresHexTemplate()) {
                // Every kind of whitespace, line breaks included, is removed first so hex can be
                // laid out across lines; "0A 1B\n2C" is passed on as "0A1B2C".
                return HexString.hexToBuffer(generated.replaceAll("\\s", ""));
            } else {
                return generated.getBytes(StandardCharsets.UTF_8);
            }
        } else {
            return null;
        }
    }

    /**
     * Generate headers from template.
     * @param template template
     * @param context evaluation context
     * @param variables variables
     * @return headers
     * @throws Exception on error
     */
    private List<Header> generateHeaders(String template, EvaluationContext context,
            Map<String, String> variables) throws Exception {
        List<Header> ret = new ArrayList<Header>();
        // A null or blank template gives an empty, modifiable list, never null.
        if (template == null || template.trim().length() < 1) {
            return ret;
        }
        // Splits on LF or CRLF; blank lines are skipped below.
        String [] lines = template.split("\\r?\\n");
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.length() >= 1) {
                int separator = trimmed.indexOf('=');
                // A line with no '=' (index -1) or one starting with '=' (index 0) has no name and
                // fails the whole record through an IllegalArgumentException. The first '=' splits
                // the line, so a header name cannot contain '=' while the value template may.
                if (separator < 1) {
                    throw runtimeException("Invalid header template line: " + line);
                }
                String name = trimmed.substring(0, separator).trim();
                // The name is trimmed but the value keeps the spaces after '=': the line "h =
                // ${seq}" at sequence 7 gives name "h" and value " 7".
                String value = trimmed.substring(separator + 1);
                // Each line becomes its own header in line order, so repeated names produce
                // repeated headers.
                ret.add(new RecordHeader(name, evaluate(value, context, variables).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return ret;
    }

    /**
     * Evaluate all variable assignments in a template.
     * @param template template
     * @param context evaluation context
     * @param variables variables collected so far
     */
    private void populateAssignments(String template, EvaluationContext context, Map<String, String> variables) {
        if (template == null) {
            return;
        }
        int index = 0;
        int lastAppendPosition = 0;
        // Uses the same scan as evaluate but renders nothing; it stops at the first placeholder
        // whose braces never balance and ignores the rest of the template.
        while (index < template.length()) {
            int start = template.indexOf("${", index);
            if (start < 0) {
                break;
            }
            int end = findTemplateExpressionEnd(template, start + 2);
            if (end < 0) {
                break;
            }
            String expression = template.substring(start + 2, end).trim();
            int assignment = assignmentOperator(expression);
            // Only an expression whose top-level '=' has at least one character before it is
            // evaluated here; every other placeholder is left for the rendering pass.
            if (assignment > 0) {
                // The literal prefix is only the text since the previous placeholder ended, not
                // since the start of the template.
                String literalPrefix = template.substring(lastAppendPosition, start);
                // If the name already holds a value, the right-hand side is not evaluated again
                // and the held value is reused.
                String replacement = evaluateAssignmentToken(expression, context, variables);
                storeAssignmentValue(expression, literalPrefix, replacement, variables);
            }
            // Scanning resumes after the closing brace, so placeholders nested inside this one are
            // not visited on their own.
            index = end + 1;
            lastAppendPosition = index;
        }
    }

    /**
     * Evaluate a template.
     * @param template template
     * @param sequence sequence
     * @param variables variables
     * @return result
     */
    String evaluate(String template, long sequence, Map<String, String> variables) {
        // Renders without topic or partition, so those identifiers render empty. No assignment
        // pass runs here, so a variable is known only after the placeholder that assigns it has
        // been rendered.
        return evaluate(template, new EvaluationContext(sequence, null, null), variables);
    }

    /**
     * Evaluate a template.
     * @param template template
     * @param sequence sequence
     * @param topicName topic, or null
     * @param partitionId partition id, or null
     * @param variables variables
     * @return result
     */
    String evaluate(String template, long sequence, String topicName, Integer partitionId,
            Map<String, String> variables) {
        // The caller's map receives every assignment made while rendering and can be passed to
        // later calls.
        return evaluate(template, new EvaluationContext(sequence, topicName, partitionId), variables);
    }

    /**
     * Evaluate a template.
     * @param template template
     * @param context evaluation context
     * @param variables variables
     * @return result
     */
    private String evaluate(String template, EvaluationContext context, Map<String, String> variables) {
        // A null template renders as empty text, which generateBytes then turns into an empty
        // array.
        if (template == null) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        int index = 0;
        int lastAppendPosition = 0;
        while (index < template.length()) {
            // Text outside placeholders is copied unchanged. An unclosed ${ stops the scan, and
            // the final append copies everything from the previous placeholder's end onward, the
            // ${ included.
            int start = template.indexOf("${", index);
            if (start < 0) {
                break;
            }
            int end = findTemplateExpressionEnd(template, start + 2);
            if (end < 0) {
                break;
            }
            String expression = template.substring(start + 2, end).trim();
            String replacement;
            // Taken before the append below because adjustVariableReplacement and
            // storeAssignmentValue both need the literal that immediately precedes this
            // placeholder.
            String literalPrefix = template.substring(lastAppendPosition, start);
            try {
                replacement = evaluateToken(expression, context, variables);
                // For a bare variable reference, or an assignment to a name already set, any start
                // of the value that repeats the end of the preceding literal is dropped. If x
                // holds ID-7 and the template reads "ref":"ID-${x}, the literal ends in ID-, so
                // only 7 is inserted.
                replacement = adjustVariableReplacement(expression, literalPrefix, replacement, variables);
            } catch (RuntimeException ex) {
                LOG.warn("Error evaluating generate data expression: " + expression, ex);
                throw ex;
            }
            ret.append(template, lastAppendPosition, start);
            ret.append(replacement);
            // Runs after rendering so an assignment met here for the first time is stored for
            // later placeholders. For a name already set, the entry is rewritten as the trimmed
            // value plus the prefix taken from this placeholder's literal; ID-7 trimmed to 7 after
            // a literal ending in "ID- is stored again as ID-7.
            storeAssignmentValue(expression, literalPrefix, replacement, variables);
            index = end + 1;
            lastAppendPosition = index;
        }
        ret.append(template.substring(lastAppendPosition));
        return ret.toString();
    }

    /**
     * Find the end of a placeholder expression, including nested dollar-brace expressions.
     * @param template template
     * @param start start index of expression content
     * @return closing brace index, or -1
     */
    private int findTemplateExpressionEnd(String template, int start) {
        // The depth starts at 1 for the ${ already read; each further ${ adds one and each }
        // removes one, so ${a${b}c} ends at its last brace. Quoted text, plain or
        // backslash-escaped, is skipped, so in ${if(seq>1,"}","x")} the quoted brace does not
        // close the expression.
        int level = 1;
        int i = start;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (isJsonEscapedQuoteStart(template, i)) {
                i = skipJsonEscapedQuoted(template, i);
            } else if (c == '"' || c == '\'') {
                i = skipQuoted(template, i);
            } else if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '{') {
                level++;
                // Steps over the '{' of the pair so it is not read again as a plain character.
                i++;
            } else if (c == '}') {
                level--;
                if (level == 0) {
                    return i;
                }
            }
            i++;
        }
        // The braces never balanced; callers then treat the rest as literal text.
        return -1;
    }

    /**
     * Skip a quoted string.
     * @param text text to parse
     * @param quoteStart index of the quote character
     * @return index of the closing quote character or the last character index if closing quote is not found
     */
    private int skipQuoted(String text, int quoteStart) {
        char quote = text.charAt(quoteStart);
        int i = quoteStart + 1;
        while (i < text.length()) {
            char c = text.charAt(i);
            // A backslash skips the next character, so \" inside a double-quoted string does not
            // end it.
            if (c == '\\') {
                i++;
            } else if (c == quote) {
                return i;
            }
            i++;
        }
        // For an unterminated string the last index is returned, so the caller's next step moves
        // past the end and its scan stops.
        return text.length() - 1;
    }

    /**
     * Check whether the current position starts a JSON-escaped quote, such as \" or \'.
     * @param text text to parse
     * @param position current position
     * @return true if the value is a JSON-escaped quote start, false otherwise
     */
    private boolean isJsonEscapedQuoteStart(String text, int position) {
        // Callers test this before the plain-quote case, so a quote after a backslash opens an
        // escaped string instead of a plain one; this lets placeholders sit inside JSON string
        // values where quotes are written as \".
        return text.charAt(position) == '\\'
                && position + 1 < text.length()
                && (text.charAt(position + 1) == '"' || text.charAt(position + 1) == '\'');
    }

    /**
     * Skip a quoted string with JSON escaping, such as \"text\".
     * @param text text to parse
     * @param escapeStart index of the backslash
     * @return index of the closing backslash-quote group or the last character index if the closing group is not found
     */
    private int skipJsonEscapedQuoted(String text, int escapeStart) {
        // The closing group must repeat the opening quote, so \' inside \"...\" does not end it.
        // The result points at the quote of the closing pair, so the caller's next step lands just
        // after it.
        char quote = text.charAt(escapeStart + 1);
        int i = escapeStart + 2;
        // Stops one short of the end because each test also reads the character at i + 1.
        while (i < text.length() - 1) {
            if (text.charAt(i) == '\\' && text.charAt(i + 1) == quote) {
                return i + 1;
            }
            i++;
        }
        return text.length() - 1;
    }

    /**
     * Remove a matching literal prefix when a variable was assigned earlier with the same literal prefix.
     * @param expression expression
     * @param literalPrefix literal prefix before the expression
     * @param replacement replacement value
     * @param variables variables collected so far
     * @return replacement without the repeated literal prefix
     */
    private String adjustVariableReplacement(String expression, String literalPrefix, String replacement,
            Map<String, String> variables) {
        // For an assignment the name before '=' is looked up; any other expression is looked up as
        // its whole text, so a bare name such as x can match while x + 1 never does.
        int assignment = assignmentOperator(expression);
        String variableName = assignment > 0 ? expression.substring(0, assignment).trim() : expression;
        if (!variables.containsKey(variableName)) {
            return replacement;
        }
        // A value that starts with no tail of the literal is kept whole.
        int prefixLength = matchingPrefixSuffixLength(literalPrefix, replacement);
        if (prefixLength > 0) {
            return replacement.substring(prefixLength);
        } else {
            return replacement;
        }
    }

    /**
     * Return the longest suffix of prefix that is also a prefix of replacement.
     * @param literalPrefix previous literal
     * @param replacement replacement
     * @return number of repeated characters
     */
    private int matchingPrefixSuffixLength(String literalPrefix, String replacement) {
        // Tries the longest candidate first, so the largest overlap is removed. With literal
        // "ref":"ID- and value ID-7 the limit is 4: the tail "ID- fails and the tail ID- matches,
        // giving 3. An empty literal or value gives 0.
        int maxLength = Math.min(literalPrefix.length(), replacement.length());
        for (int length = maxLength; length > 0; length--) {
            if (replacement.startsWith(literalPrefix.substring(literalPrefix.length() - length))) {
                return length;
            }
        }
        return 0;
    }

    /**
     * Store an assignment value in the variable collection.
     * @param expression expression
     * @param literalPrefix literal prefix before the expression
     * @param replacement replacement value
     * @param variables variables collected so far
     */
    private void storeAssignmentValue(String expression, String literalPrefix, String replacement,
            Map<String, String> variables) {
        // Stores only for a top-level '=' with a non-blank name on its left; an expression such as
        // =5, with '=' at index 0, stores nothing.
        int assignment = assignmentOperator(expression);
        if (assignment <= 0) {
            return;
        }
        String name = expression.substring(0, assignment).trim();
        if (name.length() < 1) {
            return;
        }
        // The stored text is the token written just before the placeholder plus the rendered
        // value: {"id":"ID-${x=seq}"} at sequence 7 stores x as ID-7, so a later ${x} after just
        // "ref":" renders ID-7 in full.
        variables.put(name, assignmentPrefix(literalPrefix) + replacement);
    }

    /**
     * Return the literal prefix that immediately precedes an assignment expression.
     * @param literalPrefix literal prefix before the expression
     * @return token prefix suitable for prepending to later uses of the assigned variable
     */
    private String assignmentPrefix(String literalPrefix) {
        // Walks back from the end of the literal to the nearest delimiter and keeps what follows.
        // {"id":"ID- yields ID-, stopping at the quote; a literal ending in a quote, space or
        // colon yields empty text; a literal with no delimiter is returned whole.
        int index = literalPrefix.length() - 1;
        while (index >= 0 && !isAssignmentPrefixDelimiter(literalPrefix.charAt(index))) {
            index--;
        }
        return literalPrefix.substring(index + 1);
    }

    /**
     * Check whether a character can delimit the start of a reusable assignment prefix.
     * @param c character
     * @return true if the character can delimit, false otherwise
     */
    private boolean isAssignmentPrefixDelimiter(char c) {
        // The quotes, separators and brackets of JSON and key=value text, plus any whitespace, end
        // the reusable prefix.
        return c == '"' || c == '\'' || c == '=' || c == ':' || c == ',' || c == '|' || c == '{' || c == '['
                || Character.isWhitespace(c);
    }

    /**
     * Evaluate an expression token without braces.
     * @param expression expression
     * @param context evaluation context
     * @param variables variables collected so far
     * @return result
     */
    private String evaluateToken(String expression, EvaluationContext context, Map<String, String> variables) {
        // Nested ${...} becomes a parenthesised group first, so ${a + ${b}} is parsed as a + (b).
        expression = unwrapNestedPlaceholders(expression);
        int assignment = assignmentOperator(expression);
        // An assignment renders its right side, or the value held for its name; any other
        // expression goes to a new parser, whose missing result renders as empty text.
        if (assignment > 0) {
            return evaluateAssignmentToken(expression, context, variables);
        }
        return new ExpressionParser(expression, context, variables).parse().render();
    }

    /**
     * Evaluate a token that contains a variable assignment.
     * @param expression expression
     * @param context evaluation context
     * @param variables variables collected so far
     * @return result
     */
    private String evaluateAssignmentToken(String expression, EvaluationContext context, Map<String, String> variables) {
        int assignment = assignmentOperator(expression);
        // Both callers require the operator index to be above 0, so the name has at least one
        // character before trimming.
        String name = expression.substring(0, assignment).trim();
        // During rendering this returns what the assignment pass stored, prefix included;
        // adjustVariableReplacement then trims that prefix where the literal already shows it.
        if (variables.containsKey(name)) {
            return variables.get(name);
        }
        // The right side goes back through evaluateToken, so a = b = seq renders the sequence, but
        // at this level only a is stored.
        return evaluateToken(expression.substring(assignment + 1).trim(), context, variables);
    }

    /**
     * Convert nested dollar-brace expressions embedded inside parsed operands to grouped expressions.
     * @param expression expression
     * @return expression without expression placeholder syntax
     */
    private String unwrapNestedPlaceholders(String expression) {
        // Each nested placeholder becomes a bracketed group and is unwrapped recursively:
        // upper(${x}) + ${len(${y})} becomes upper((x)) + (len((y))). An unbalanced ${ leaves the
        // remaining text as it is.
        StringBuilder ret = new StringBuilder();
        int index = 0;
        while (index < expression.length()) {
            int start = expression.indexOf("${", index);
            if (start < 0) {
                ret.append(expression.substring(index));
                break;
            }
            int end = findTemplateExpressionEnd(expression, start + 2);
            if (end < 0) {
                ret.append(expression.substring(index));
                break;
            }
            ret.append(expression, index, start);
            ret.append('(');
            ret.append(unwrapNestedPlaceholders(expression.substring(start + 2, end)));
            ret.append(')');
            index = end + 1;
        }
        return ret.toString();
    }

    /**
     * Return the index of a top-level assignment operator.
     * @param expression expression
     * @return assignment operator index, or -1
     */
    private int assignmentOperator(String expression) {
        // Brackets of all three kinds and quoted text hide '=' from the top level, and an '='
        // beside another '=' or after !, < or > belongs to a comparison. x = a == b returns 2; a
        // == b returns -1.
        int parenLevel = 0;
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            if (isJsonEscapedQuoteStart(expression, i)) {
                i = skipJsonEscapedQuoted(expression, i);
            } else if (c == '"' || c == '\'') {
                i = skipQuoted(expression, i);
            } else if (c == '(' || c == '[' || c == '{') {
                parenLevel++;
            } else if ((c == ')' || c == ']' || c == '}') && parenLevel > 0) {
                parenLevel--;
            } else if (c == '=' && parenLevel == 0) {
                // A neighbour beyond either end reads as character 0, which matches none of the
                // tested operators.
                char before = i > 0 ? expression.charAt(i - 1) : 0;
                char after = i + 1 < expression.length() ? expression.charAt(i + 1) : 0;
                if (before != '=' && before != '!' && before != '<' && before != '>' && after != '=') {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the exception and logs it at warn level, leaving the throw to the caller.
     */
    private RuntimeException runtimeException(String message) {
        RuntimeException ret = new IllegalArgumentException(message);
        LOG.warn(message, ret);
        return ret;
    }

    /**
     * Count number of decimal places.
     * @param value numeric expression
     * @return decimal places
     */
    private int countDecimals(String value) {
        // Counts the characters after the first dot, measured on the trimmed length; callers pass
        // trimmed text. 1.50 gives 2, 10 gives 0 and 1e-3 gives 0.
        int index = value.indexOf('.');
        if (index < 0) {
            return 0;
        }
        return value.trim().length() - index - 1;
    }

    /**
     * Per-record inputs read by identifiers and functions; topic name and partition may be null.
     */
    private static class EvaluationContext {
        private final long sequence;
        private final String topicName;
        private final Integer partitionId;

        private EvaluationContext(long sequence, String topicName, Integer partitionId) {
            this.sequence = sequence;
            this.topicName = topicName;
            this.partitionId = partitionId;
        }
    }

    /**
     * MISSING marks an unknown name, a wrong argument count or a failed parse; it renders as empty
     * text and fails any numeric use.
     */
    private enum ValueType {
        NUMBER,
        STRING,
        BOOLEAN,
        MISSING
    }

    /**
     * A tagged value whose fields are set according to its type; for numbers and booleans text
     * also holds the rendering. Number text keeps the source spelling, so the literal 007 renders
     * 007 and 1e3 renders 1e3.
     */
    private static class Value {
        private final ValueType type;
        private final double number;
        private final String text;
        private final boolean bool;

        private Value(ValueType type, double number, String text, boolean bool) {
            this.type = type;
            this.number = number;
            this.text = text;
            this.bool = bool;
        }

        /**
         * Renders with Double.toString, so whole results keep a fraction: math.sqrt(4) renders
         * 2.0.
         */
        private static Value number(double value) {
            return number(value, Double.toString(value));
        }

        private static Value number(double value, String text) {
            return new Value(ValueType.NUMBER, value, text, false);
        }

        private static Value calculatedNumber(double value) {
            // Whole results within long range drop the fraction: 2 + 3 renders 5, while 7 / 2
            // renders 3.5. 1e20 * 10 lies beyond long range and renders 1.0E21, and 1 / 0 is not
            // finite and renders Infinity.
            if (Double.isFinite(value) && value == Math.rint(value)
                    && value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
                return number(value, Long.toString((long) value));
            }
            return number(value);
        }

        private static Value string(String value) {
            return new Value(ValueType.STRING, 0.0, value, false);
        }

        private static Value bool(boolean value) {
            return new Value(ValueType.BOOLEAN, 0.0, Boolean.toString(value), value);
        }

        private static Value missing() {
            return new Value(ValueType.MISSING, 0.0, "", false);
        }

        private String render() {
            if (type == ValueType.MISSING) {
                return "";
            } else if (type == ValueType.BOOLEAN) {
                return Boolean.toString(bool);
            } else {
                return text;
            }
        }

        /**
         * Strings, variable values included, are parsed with Double.parseDouble; a missing value
         * renders as empty text, whose parse throws, so arithmetic or comparison touching a
         * missing or non-numeric value makes the whole expression missing through the catch in
         * parse.
         */
        private double asNumber() {
            if (type == ValueType.NUMBER) {
                return number;
            } else if (type == ValueType.BOOLEAN) {
                return bool ? 1.0 : 0.0;
            } else {
                return Double.parseDouble(render());
            }
        }

        /**
         * Truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3.
         */
        private long asLong() {
            return (long) asNumber();
        }

        private int asInt() {
            return (int) asNumber();
        }

        /**
         * Numbers are true when non-zero; strings are true only for the text true in any letter
         * case, and a missing value is false.
         */
        private boolean asBoolean() {
            if (type == ValueType.BOOLEAN) {
                return bool;
            } else if (type == ValueType.NUMBER) {
                return number != 0.0;
            } else {
                return Boolean.parseBoolean(render());
            }
        }

        private boolean isMissing() {
            return type == ValueType.MISSING;
        }

        /**
         * Only real strings count, and variables are read as strings, so with x holding 5, x + 1
         * gives 51 while x * 1 + 1 gives 6.
         */
        private boolean isStringLike() {
            return type == ValueType.STRING;
        }

        /**
         * Strings that parse as doubles count, so "5" and a variable holding 5 compare as numbers
         * in equalsValue.
         */
        private boolean isNumberLike() {
            if (type == ValueType.NUMBER || type == ValueType.BOOLEAN) {
                return true;
            } else if (type == ValueType.STRING) {
                try {
                    Double.parseDouble(text);
                    return true;
                } catch (NumberFormatException ex) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Evaluates while it reads, from the lowest precedence || through &&, == and !=, comparisons,
     * + and -, * / % and the prefix operators down to primaries; each binary level loops, so
     * operators of one level associate to the left. position is the only mutable state, and every
     * function argument gets a parser of its own.
     */
    private class ExpressionParser {
        private final String expression;
        private final EvaluationContext context;
        private final Map<String, String> variables;
        private int position;

        private ExpressionParser(String expression, EvaluationContext context, Map<String, String> variables) {
            this.expression = expression;
            this.context = context;
            this.variables = variables;
        }

        /**
         * Unread text, as in 1 2 or a single |, marks the expression invalid, as does any runtime
         * failure; both give a missing value, which the caller renders as empty text rather than
         * failing the record.
         */
        private Value parse() {
            try {
                Value ret = parseOr();
                skipWhitespace();
                if (position != expression.length()) {
                    return Value.missing();
                }
                return ret;
            } catch (RuntimeException ex) {
                LOG.debug("Invalid generate data expression: " + expression, ex);
                return Value.missing();
            }
        }

        private Value parseOr() {
            Value left = parseAnd();
            while (true) {
                skipWhitespace();
                // Both sides are parsed and evaluated every time with no short-circuit, so random
                // functions on the right still draw.
                if (!match("||")) {
                    return left;
                }
                Value right = parseAnd();
                left = Value.bool(left.asBoolean() || right.asBoolean());
            }
        }

        private Value parseAnd() {
            Value left = parseEquality();
            while (true) {
                skipWhitespace();
                if (!match("&&")) {
                    return left;
                }
                Value right = parseEquality();
                left = Value.bool(left.asBoolean() && right.asBoolean());
            }
        }

        private Value parseEquality() {
            Value left = parseComparison();
            while (true) {
                skipWhitespace();
                // Equality binds more loosely than comparison, so 1 < 2 == true compares true with
                // true.
                if (match("==")) {
                    Value right = parseComparison();
                    left = Value.bool(equalsValue(left, right));
                } else if (match("!=")) {
                    Value right = parseComparison();
                    left = Value.bool(!equalsValue(left, right));
                } else {
                    return left;
                }
            }
        }

        private Value parseComparison() {
            Value left = parseAdditive();
            while (true) {
                skipWhitespace();
                // Two-character operators are tried first so >= is not read as > followed by =.
                // Both sides are compared as numbers, so a non-numeric string makes the expression
                // missing.
                if (match(">=")) {
                    Value right = parseAdditive();
                    left = Value.bool(left.asNumber() >= right.asNumber());
                } else if (match("<=")) {
                    Value right = parseAdditive();
                    left = Value.bool(left.asNumber() <= right.asNumber());
                } else if (match(">")) {
                    Value right = parseAdditive();
                    left = Value.bool(left.asNumber() > right.asNumber());
                } else if (match("<")) {
                    Value right = parseAdditive();
                    left = Value.bool(left.asNumber() < right.asNumber());
                } else {
                    return left;
                }
            }
        }

        private Value parseAdditive() {
            Value left = parseMultiplicative();
            while (true) {
                skipWhitespace();
                if (match("+")) {
                    Value right = parseMultiplicative();
                    // Concatenates when either side is a real string and works left to right: "a"
                    // + 1 gives a1 and 1 + 2 + "x" gives 3x. Otherwise it adds numerically, with
                    // booleans counted as 1 and 0.
                    if (left.isStringLike() || right.isStringLike()) {
                        left = Value.string(left.render() + right.render());
                    } else {
                        left = Value.calculatedNumber(left.asNumber() + right.asNumber());
                    }
                } else if (match("-")) {
                    Value right = parseMultiplicative();
                    // Subtraction is numeric only, so "a" - 1 makes the expression missing.
                    left = Value.calculatedNumber(left.asNumber() - right.asNumber());
                } else {
                    return left;
                }
            }
        }

        private Value parseMultiplicative() {
            Value left = parseUnary();
            while (true) {
                skipWhitespace();
                if (match("*")) {
                    Value right = parseUnary();
                    left = Value.calculatedNumber(left.asNumber() * right.asNumber());
                } else if (match("/")) {
                    Value right = parseUnary();
                    left = Value.calculatedNumber(left.asNumber() / right.asNumber());
                } else if (match("%")) {
                    Value right = parseUnary();
                    // Java's double remainder keeps the sign of the left side: -7 % 3 gives -1.
                    left = Value.calculatedNumber(left.asNumber() % right.asNumber());
                } else {
                    return left;
                }
            }
        }

        private Value parseUnary() {
            skipWhitespace();
            // Prefix operators recurse, so !!x and --5 apply twice; -0 renders 0 because
            // calculatedNumber prints whole values as longs.
            if (match("!")) {
                return Value.bool(!parseUnary().asBoolean());
            } else if (match("-")) {
                return Value.calculatedNumber(-parseUnary().asNumber());
            } else if (match("+")) {
                return Value.calculatedNumber(parseUnary().asNumber());
            } else {
                return parsePrimary();
            }
        }

        private Value parsePrimary() {
            skipWhitespace();
            // End of input yields missing without moving; in 1 + the right side is missing, so the
            // addition fails and the whole expression is missing.
            if (position >= expression.length()) {
                return Value.missing();
            }
            char c = expression.charAt(position);
            if (isJsonEscapedQuoteStart(expression, position)) {
                return Value.string(parseJsonEscapedString());
            } else if (c == '"' || c == '\'') {
                return Value.string(parseString());
            } else if (c == '(') {
                // A missing closing parenthesis is tolerated, so (1 + 2 evaluates to 3.
                position++;
                Value ret = parseOr();
                skipWhitespace();
                if (position < expression.length() && expression.charAt(position) == ')') {
                    position++;
                }
                return ret;
            } else if (isNumberStart(c)) {
                return parseNumber();
            } else if (isIdentifierStart(c)) {
                String identifier = parseIdentifier();
                skipWhitespace();
                // An identifier followed by an opening parenthesis, whitespace allowed between, is
                // a function call; otherwise it is a variable or a built-in name.
                if (position < expression.length() && expression.charAt(position) == '(') {
                    return evaluateFunction(identifier, parseRawArguments());
                }
                return identifierValue(identifier);
            }
            // Any other character yields missing without advancing, which parse then rejects as
            // unread text.
            return Value.missing();
        }

        private Value parseNumber() {
            // Reads digits and dots, then an optional exponent; a leading sign belongs to
            // parseUnary. Text such as 1.2.3 fails in Double.parseDouble and the expression
            // becomes missing.
            int start = position;
            while (position < expression.length()) {
                char c = expression.charAt(position);
                if (Character.isDigit(c) || c == '.') {
                    position++;
                } else {
                    break;
                }
            }
            if (position < expression.length() && (expression.charAt(position) == 'e' || expression.charAt(position) == 'E')) {
                position++;
                if (position < expression.length() && (expression.charAt(position) == '+' || expression.charAt(position) == '-')) {
                    position++;
                }
                while (position < expression.length() && Character.isDigit(expression.charAt(position))) {
                    position++;
                }
            }
            String text = expression.substring(start, position);
            return Value.number(Double.parseDouble(text), text);
        }

        private String parseString() {
            // Handles \n, \r and \t; any other escaped character is taken as it stands, and an
            // unterminated string takes the rest of the expression.
            char quote = expression.charAt(position++);
            StringBuilder ret = new StringBuilder();
            while (position < expression.length()) {
                char c = expression.charAt(position++);
                if (c == quote) {
                    break;
                } else if (c == '\\' && position < expression.length()) {
                    char escaped = expression.charAt(position++);
                    if (escaped == 'n') {
                        ret.append('\n');
                    } else if (escaped == 'r') {
                        ret.append('\r');
                    } else if (escaped == 't') {
                        ret.append('\t');
                    } else {
                        ret.append(escaped);
                    }
                } else {
                    ret.append(c);
                }
            }
            return ret.toString();
        }

        private String parseJsonEscapedString() {
            // Opens at a backslash-quote pair and closes at the next backslash followed by the
            // same quote; the other quote kind escaped inside is kept as a plain character, and
            // \n, \r and \t work as in parseString.
            char quote = expression.charAt(position + 1);
            StringBuilder ret = new StringBuilder();
            position += 2;
            while (position < expression.length()) {
                char c = expression.charAt(position++);
                if (c != '\\' || position >= expression.length()) {
                    ret.append(c);
                    continue;
                }
                char escaped = expression.charAt(position++);
                if (escaped == quote) {
                    break;
                } else if (escaped == 'n') {
                    ret.append('\n');
                } else if (escaped == 'r') {
                    ret.append('\r');
                } else if (escaped == 't') {
                    ret.append('\t');
                } else {
                    ret.append(escaped);
                }
            }
            return ret.toString();
        }

        private String parseIdentifier() {
            // The caller has already checked the first character; dots belong to the name, so
            // timestamp.iso and math.pi are read as single identifiers.
            int start = position++;
            while (position < expression.length()) {
                char c = expression.charAt(position);
                if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                    position++;
                } else {
                    break;
                }
            }
            return expression.substring(start, position);
        }

        private List<String> parseRawArguments() {
            // Starts with position on the opening parenthesis and scans to the matching one,
            // skipping quoted text, leaving position just past it. Without a match, position ends
            // at the end of the text and the call gets no arguments.
            int level = 1;
            position++;
            int start = position;
            while (position < expression.length()) {
                char c = expression.charAt(position);
                if (isJsonEscapedQuoteStart(expression, position)) {
                    position = skipJsonEscapedQuoted(expression, position) + 1;
                    continue;
                }
                if (c == '"' || c == '\'') {
                    position = skipQuoted(expression, position) + 1;
                    continue;
                } else if (c == '(') {
                    level++;
                } else if (c == ')') {
                    level--;
                    if (level == 0) {
                        String raw = expression.substring(start, position);
                        position++;
                        return splitRawArguments(raw);
                    }
                }
                position++;
            }
            return new ArrayList<String>();
        }

        /**
         * Splits at commas outside parentheses and quotes; square and curly brackets are not
         * counted. Blank text gives no arguments, while f(a,) gives two, a and an empty string.
         */
        private List<String> splitRawArguments(String raw) {
            List<String> ret = new ArrayList<String>();
            int start = 0;
            int level = 0;
            if (raw.trim().length() < 1) {
                return ret;
            }
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (isJsonEscapedQuoteStart(raw, i)) {
                    i = skipJsonEscapedQuoted(raw, i);
                } else if (c == '"' || c == '\'') {
                    i = skipQuoted(raw, i);
                } else if (c == '(') {
                    level++;
                } else if (c == ')' && level > 0) {
                    level--;
                } else if (c == ',' && level == 0) {
                    ret.add(raw.substring(start, i));
                    start = i + 1;
                }
            }
            ret.add(raw.substring(start));
            return ret;
        }

        private Value evaluateFunction(String name, List<String> rawArgs) {
            // Every argument is evaluated up front by its own parser, even for if, so both
            // branches of if run and random functions in the unused branch still draw.
            List<Value> args = new ArrayList<Value>();
            for (String rawArg : rawArgs) {
                args.add(new ExpressionParser(rawArg.trim(), context, variables).parse());
            }
            try {
                if ("if".equals(name)) {
                    return ifValue(args);
                } else if ("seq.hex".equals(name)) {
                    return sequenceHexValue(args);
                } else if ("timestamp.iso".equals(name)) {
                    // The timestamp functions read raw argument text, as do random.double for its
                    // decimals and enum for bare words, since an instant, a date pattern or a bare
                    // word does not evaluate as an expression.
                    return timestampIsoValue(rawArgs);
                } else if ("timestamp.format".equals(name)) {
                    return timestampFormatValue(rawArgs);
                } else if ("random.int".equals(name)) {
                    return randomIntegerValue(args, true);
                } else if ("random.long".equals(name)) {
                    return randomIntegerValue(args, false);
                } else if ("random.double".equals(name)) {
                    return randomDoubleValue(args, rawArgs);
                } else if ("random.string".equals(name)) {
                    return randomStringValue(args);
                } else if ("random.hexString".equals(name)) {
                    return randomHexStringValue(args);
                } else if ("enum".equals(name)) {
                    return enumValue(args, rawArgs);
                } else if ("len".equals(name)) {
                    return lengthValue(args);
                } else if ("upper".equals(name)) {
                    return upperValue(args);
                } else if ("lower".equals(name)) {
                    return lowerValue(args);
                } else if (name.startsWith("math.")) {
                    return mathFunctionValue(name.substring("math.".length()), args);
                }
            } catch (RuntimeException ex) {
                LOG.debug("Invalid function call in generate data expression: " + name, ex);
                return Value.missing();
            }
            return Value.missing();
        }

        private Value identifierValue(String identifier) {
            // Variables are checked first, so a variable named seq or uuid hides the built-in, and
            // its value is read as a string even when it looks numeric.
            if (variables.containsKey(identifier)) {
                return Value.string(variables.get(identifier));
            } else if ("seq".equals(identifier)) {
                // The sequence renders in plain decimal, 42 rather than 42.0.
                return Value.number(context.sequence, Long.toString(context.sequence));
            } else if ("topic".equals(identifier)) {
                return context.topicName == null ? Value.missing() : Value.string(context.topicName);
            } else if ("partition".equals(identifier)) {
                return context.partitionId == null ? Value.missing() : Value.number(context.partitionId, context.partitionId.toString());
            } else if ("true".equals(identifier)) {
                return Value.bool(true);
            } else if ("false".equals(identifier)) {
                return Value.bool(false);
            } else if ("uuid".equals(identifier)) {
                // uuid and the timestamp names are read anew at each use, so two uses in one
                // record may differ; assigning once, as in id=uuid, keeps one value for the
                // record.
                return Value.string(UUID.randomUUID().toString());
            } else if ("timestamp.iso".equals(identifier)) {
                return Value.string(Instant.now().toString());
            } else if ("timestamp.millis".equals(identifier)) {
                long millis = System.currentTimeMillis();
                return Value.number(millis, Long.toString(millis));
            } else if ("timestamp.seconds".equals(identifier)) {
                long seconds = Instant.now().getEpochSecond();
                return Value.number(seconds, Long.toString(seconds));
            } else if ("random.boolean".equals(identifier)) {
                return Value.bool(random.nextBoolean());
            } else if ("math.pi".equals(identifier)) {
                return Value.number(Math.PI);
            } else if ("math.e".equals(identifier)) {
                return Value.number(Math.E);
            }
            return Value.missing();
        }

        private Value ifValue(List<Value> args) {
            // Needs exactly three arguments; the condition goes through asBoolean, so 0, empty
            // text, missing and any string other than true select the third.
            if (args.size() != 3) {
                return Value.missing();
            }
            return args.get(0).asBoolean() ? args.get(1) : args.get(2);
        }

        private Value sequenceHexValue(List<Value> args) {
            int width = 0;
            if (args.size() == 1) {
                width = args.get(0).asInt();
            }
            // Upper-case hex of the sequence, left-padded with zeros to the width: sequence 255
            // with seq.hex(6) gives 0000FF, and with no width or a width of 2 or less it gives FF.
            String value = Long.toHexString(context.sequence).toUpperCase(Locale.US);
            if (width <= value.length()) {
                return Value.string(value);
            }
            StringBuilder ret = new StringBuilder(width);
            for (int i = value.length(); i < width; i++) {
                ret.append('0');
            }
            ret.append(value);
            return Value.string(ret.toString());
        }

        private Value timestampIsoValue(List<String> rawArgs) {
            // With two raw arguments, an ISO instant written without quotes and a step in
            // milliseconds, the result is start plus (sequence - 1) steps; sequence 3 with a 1000
            // ms step gives start plus 2 seconds. Any other count, a quoted start or a bad number
            // gives the current time.
            if (rawArgs.size() != 2) {
                return Value.string(Instant.now().toString());
            }
            try {
                Instant start = Instant.parse(rawArgs.get(0).trim());
                long incrementMillis = Long.parseLong(rawArgs.get(1).trim());
                return Value.string(start.plusMillis((context.sequence - 1) * incrementMillis).toString());
            } catch (Exception ex) {
                LOG.debug("Invalid timestamp.iso expression, using current timestamp: " + expression, ex);
                return Value.string(Instant.now().toString());
            }
        }

        private Value timestampFormatValue(List<String> rawArgs) {
            // The pattern is the raw argument text, formatted in the system default time zone; no
            // argument, a blank one, a pattern that splits at a top-level comma or an invalid
            // pattern all fall back to the current ISO instant.
            if (rawArgs.size() != 1 || rawArgs.get(0).trim().length() < 1) {
                return Value.string(Instant.now().toString());
            }
            try {
                return Value.string(DateTimeFormatter.ofPattern(rawArgs.get(0).trim())
                        .withZone(ZoneId.systemDefault())
                        .format(Instant.now()));
            } catch (Exception ex) {
                LOG.debug("Invalid timestamp.format expression, using ISO timestamp: " + expression, ex);
                return Value.string(Instant.now().toString());
            }
        }

        private Value randomIntegerValue(List<Value> args, boolean intRange) {
            long min = 0;
            // Any argument count other than two keeps the defaults, 0 up to Integer.MAX_VALUE or
            // Long.MAX_VALUE; fractional bounds are truncated by asLong.
            long max = intRange ? Integer.MAX_VALUE : Long.MAX_VALUE;
            if (args.size() == 2) {
                min = args.get(0).asLong();
                max = args.get(1).asLong();
            }
            // Inclusive range. For example, random.int(1, 6) gives bound 6 and a result in 1..6.
            // An inverted range returns min. A range too wide for the bound (such as the default
            // long range) draws full longs until one falls within min..max.
            long bound = max - min + 1;
            if (bound <= 0) {
                if (max < min) {
                    return Value.number(min, Long.toString(min));
                }
                long wide;
                do {
                    wide = random.nextLong();
                } while (wide < min || wide > max);
                return Value.number(wide, Long.toString(wide));
            }
            // The remainder lies strictly between -bound and bound, so its absolute value falls in
            // 0..bound-1 before min is added.
            long value = min + Math.abs(random.nextLong() % bound);
            return Value.number(value, Long.toString(value));
        }

        private Value randomDoubleValue(List<Value> args, List<String> rawArgs) {
            // The defaults draw from 0 up to 1 with two decimals. With two arguments the decimals
            // are the most written in either raw argument: random.double(1.5, 10.25) gives two,
            // random.double(1, 10) gives none, so the text looks like 7.
            double min = 0;
            double max = 1;
            int decimals = 2;
            if (args.size() == 2) {
                min = args.get(0).asNumber();
                max = args.get(1).asNumber();
                decimals = Math.max(countDecimals(rawArgs.get(0).trim()), countDecimals(rawArgs.get(1).trim()));
            }
            // Locale.US keeps a dot as the decimal mark so the text parses back; rounding in the
            // format can reach max itself, and the value keeps the formatted text, trailing zeros
            // included, such as 3.10.
            String text = String.format(Locale.US, "%." + decimals + "f",
                    min + (random.nextDouble() * (max - min)));
            return Value.number(Double.parseDouble(text), text);
        }

        private Value randomStringValue(List<Value> args) {
            int min = 8;
            int max = 8;
            if (args.size() == 1) {
                min = args.get(0).asInt();
                max = min;
            } else if (args.size() == 2) {
                min = args.get(0).asInt();
                max = args.get(1).asInt();
            }
            // One argument fixes the length and two give an inclusive range; a max below min makes
            // nextInt reject its bound, which evaluateFunction turns into missing.
            int length = min + random.nextInt(max - min + 1);
            String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            StringBuilder ret = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                ret.append(chars.charAt(random.nextInt(chars.length())));
            }
            return Value.string(ret.toString());
        }

        private Value randomHexStringValue(List<Value> args) {
            // Needs exactly one argument; a wrong count or a negative length gives empty text
            // rather than missing. Each character is one upper-case hex digit, so
            // random.hexString(4) gives text like 3F0A.
            if (args.size() != 1) {
                return Value.string("");
            }
            int length = args.get(0).asInt();
            if (length < 0) {
                return Value.string("");
            }
            StringBuilder ret = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                ret.append(Integer.toHexString(random.nextInt(16)).toUpperCase(Locale.US));
            }
            return Value.string(ret.toString());
        }

        private Value enumValue(List<Value> args, List<String> rawArgs) {
            List<String> choices = new ArrayList<String>();
            for (int i = 0; i < rawArgs.size(); i++) {
                Value arg = args.get(i);
                // A choice that does not evaluate falls back to its raw text, so enum(red, green)
                // works without quotes unless a variable named red exists; blank choices are
                // dropped, and with none left the result is empty text.
                String value = arg.isMissing() ? rawArgs.get(i).trim() : arg.render();
                if (value.length() > 0) {
                    choices.add(value);
                }
            }
            if (choices.size() < 1) {
                return Value.string("");
            }
            return Value.string(choices.get(random.nextInt(choices.size())));
        }

        private Value lengthValue(List<Value> args) {
            if (args.size() != 1) {
                return Value.missing();
            }
            // Counts the rendered text, so len(123) is 3, len(true) is 4 and a missing argument
            // gives 0.
            String value = args.get(0).render();
            return Value.number(value.length(), Integer.toString(value.length()));
        }

        private Value upperValue(List<Value> args) {
            if (args.size() != 1) {
                return Value.missing();
            }
            // Locale.US fixes case mapping regardless of the platform default.
            return Value.string(args.get(0).render().toUpperCase(Locale.US));
        }

        private Value lowerValue(List<Value> args) {
            if (args.size() != 1) {
                return Value.missing();
            }
            return Value.string(args.get(0).render().toLowerCase(Locale.US));
        }

        /**
         * Receives the name after math.; unaryMath and binaryMath return missing on a wrong
         * argument count. Results go through Value.number, so math.floor(2.7) renders 2.0, while
         * round renders a long, so math.round(2.5) renders 3.
         */
        private Value mathFunctionValue(String name, List<Value> args) {
            if ("sin".equals(name)) {
                return unaryMath(args, Math::sin);
            } else if ("cos".equals(name)) {
                return unaryMath(args, Math::cos);
            } else if ("tan".equals(name)) {
                return unaryMath(args, Math::tan);
            } else if ("asin".equals(name)) {
                return unaryMath(args, Math::asin);
            } else if ("acos".equals(name)) {
                return unaryMath(args, Math::acos);
            } else if ("atan".equals(name)) {
                return unaryMath(args, Math::atan);
            } else if ("toRadians".equals(name)) {
                return unaryMath(args, Math::toRadians);
            } else if ("toDegrees".equals(name)) {
                return unaryMath(args, Math::toDegrees);
            } else if ("sqrt".equals(name)) {
                return unaryMath(args, Math::sqrt);
            } else if ("abs".equals(name)) {
                return unaryMath(args, Math::abs);
            } else if ("ceil".equals(name)) {
                return unaryMath(args, Math::ceil);
            } else if ("floor".equals(name)) {
                return unaryMath(args, Math::floor);
            } else if ("round".equals(name)) {
                if (args.size() != 1) {
                    return Value.missing();
                }
                return Value.number(Math.round(args.get(0).asNumber()), Long.toString(Math.round(args.get(0).asNumber())));
            } else if ("log".equals(name)) {
                return unaryMath(args, Math::log);
            } else if ("log10".equals(name)) {
                return unaryMath(args, Math::log10);
            } else if ("exp".equals(name)) {
                return unaryMath(args, Math::exp);
            } else if ("pow".equals(name)) {
                return binaryMath(args, Math::pow);
            } else if ("min".equals(name)) {
                return binaryMath(args, Math::min);
            } else if ("max".equals(name)) {
                return binaryMath(args, Math::max);
            } else if ("atan2".equals(name)) {
                return binaryMath(args, Math::atan2);
            }
            return Value.missing();
        }

        private Value unaryMath(List<Value> args, DoubleUnaryOperator function) {
            if (args.size() != 1) {
                return Value.missing();
            }
            return Value.number(function.applyAsDouble(args.get(0).asNumber()));
        }

        private Value binaryMath(List<Value> args, DoubleBinaryOperator function) {
            if (args.size() != 2) {
                return Value.missing();
            }
            return Value.number(function.applyAsDouble(args.get(0).asNumber(), args.get(1).asNumber()));
        }

        private boolean equalsValue(Value left, Value right) {
            // Missing equals only missing. Two number-like sides compare with Double.compare, so 5
            // == "5.0" and 1 == true hold; next, a boolean on either side compares as booleans, so
            // "TRUE" == true holds; everything else compares rendered text exactly.
            if (left.isMissing() || right.isMissing()) {
                return left.isMissing() && right.isMissing();
            } else if (left.isNumberLike() && right.isNumberLike()) {
                return Double.compare(left.asNumber(), right.asNumber()) == 0;
            } else if (left.type == ValueType.BOOLEAN || right.type == ValueType.BOOLEAN) {
                return left.asBoolean() == right.asBoolean();
            }
            return left.render().equals(right.render());
        }

        private boolean match(String value) {
            // Skips whitespace itself and consumes the text only on a match, leaving position
            // unchanged otherwise.
            skipWhitespace();
            if (!expression.startsWith(value, position)) {
                return false;
            }
            position += value.length();
            return true;
        }

        private void skipWhitespace() {
            while (position < expression.length() && Character.isWhitespace(expression.charAt(position))) {
                position++;
            }
        }

        private boolean isNumberStart(char c) {
            // A leading dot starts a number, so .5 reads as 0.5.
            return Character.isDigit(c) || c == '.';
        }

        private boolean isIdentifierStart(char c) {
            return Character.isLetter(c) || c == '_';
        }
    }
}
