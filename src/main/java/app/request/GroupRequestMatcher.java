/*
 * Turns tokens of the form groupStart_<name>_<value>_groupEnd into replacement text. replaceMatch
 * strips the markers and splits the rest at its first underscore into a rule name, prefixed with
 * "group_", and a value expression. It evaluates the expression with resolveValue. Once setRules
 * has supplied a MappingRules, it passes the name and the evaluated value to rules.getTargetValue
 * and returns that result. The matcher takes no MatchProvider and does no whole-text replacement:
 * both of those calls throw.
 */
package app.request;

import android.content.Context;

import com.transsion.jsonMapping.utils.DateUtil;
import com.transsion.jsonMapping.utils.MappingLog;

import java.util.Map;

import encoding.EncoderUtil;
import mapping.MappingRules;

public class GroupRequestMatcher implements RequestMatcher {
    /**
     * Stays null until setRules runs; while it is null, replaceMatch returns the evaluated value
     * as is.
     */
    private MappingRules rules;

    @Override
    public void init(Context context) {
    }

    @Override
    public void setMatchProvider(MatchProvider matchProvider) {
        throw new IllegalArgumentException("Invalid call!");
    }

    @Override
    public String getPattern() {
        // The lazy group stops at the first "_groupEnd", so two group tokens in one text match
        // separately.
        return "groupStart_(.+?)_groupEnd";
    }

    @Override
    public String replaceMatch(String key) {
        String key1 = extractKey(key);
        // Example: "groupStart_city_@spliceA_add@B_groupEnd" gives key1 "city_@spliceA_add@B",
        // operator "group_city" and value "@spliceA_add@B". A key with no underscore gives index
        // -1, and substring then throws.
        int index = key1.indexOf("_");
        String operator = "group_" + key1.substring(0, index);
        String value = key1.substring(index + 1);
        MappingLog.d("GroupMapping, name is " + operator + ",value is " + value);
        String s = resolveValue(value);
        if (rules != null) {
            s = (String) rules.getTargetValue(operator, s);
            MappingLog.d("GroupMapping, name is " + operator + ",after mapping value is " + s);
        }
        return s;
    }

    private String resolveValue(String value) {
        try {
            if (value.startsWith("@")) {
                if (value.startsWith("@encrypt")) {
                    // Example: "@encryptM_method@abc" splits into ["M", "@abc"], the inner value
                    // resolves to "abc", and encode("abc", "M") is returned. Without "_method",
                    // split[1] throws, so the catch returns the raw expression.
                    String[] split = value.substring("@encrypt".length()).split("_method");
                    String s = resolveValue(split[1]);
                    MappingLog.d("GroupMapping EncoderUtil original value is " + s);
                    return EncoderUtil.encode(s, split[0]);
                } else if (value.startsWith("@dateTimeFormat")) {
                    String[] split2 = value.substring("@dateTimeFormat".length()).split("_method");
                    // Only the text before any "_method" is used as the date pattern.
                    return DateUtil.getDateToString(System.currentTimeMillis(), split2[0]);
                } else if (value.startsWith("@splice")) {
                    // Example: "@spliceA_add@B" splits into ["A", "@B"] and resolves to "A" + "B"
                    // = "AB"; parts without "@" stay literal.
                    String[] split3 = value.substring("@splice".length()).split("_add");
                    StringBuilder builder = new StringBuilder();
                    for (String s : split3) {
                        builder.append(resolveValue(s));
                    }
                    return builder.toString();
                }
                return value.substring("@".length());
            }
            return value;
        } catch (Exception e) {
            MappingLog.e("GroupMapping getResultValue Exception: " + e);
            return value;
        }
    }

    @Override
    public String replaceWithMap(String source, Map<String, String> map) {
        throw new IllegalArgumentException("Invalid call!");
    }

    @Override
    public void setRules(Object obj) {
        if (!(obj instanceof MappingRules)) {
            throw new IllegalArgumentException("The incoming parameter should be Rules!");
        }
        this.rules = (MappingRules) obj;
    }

    public String extractKey(String str) {
        // The +1 skips the underscore after "groupStart"; the end is the first "_groupEnd", not
        // the last.
        return str.substring("groupStart".length() + 1, str.indexOf("_groupEnd"));
    }
}
